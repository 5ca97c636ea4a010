package com.norlano.job.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.QuestionShowActivity;
import com.norlano.activity.SearchListActivity;
import com.norlano.activity.SuggestionActivity;
import com.norlano.activity.VideoDetailActivity;
import com.norlano.database.QuestionAnswerDBHelper;
import com.norlano.fragment.QuestionContentFragment;
import com.norlano.util.PrefHelper;
import com.norlano.widget.ImageTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 9: do a question paper, answers kept in QuestionChoice.db, resume point, local grading. */
public class QuestionPaperTest extends StudyScreens {

  @Test
  public void answerIsStoredAndSubmitGradesItAndShowsTheAnswer() {
    PrefHelper.putBoolean("show_answer", false);
    QuestionShowActivity screen = openPaper();
    View question = questionPage(screen);
    assertEquals(View.GONE, question.findViewById(R.id.extra_layout).getVisibility());
    String formula = HSApplication.getApiBaseUrl() + "latex_q2.png";
    waitUntil("formula picture", () -> ImageLoader.getInstance().getDiskCache().get(formula) != null);

    choose(question, 0);
    waitUntil("next page", () -> pager(screen).getCurrentItem() == 1);
    assertEquals("A", storedAnswer("2"));
    assertEquals("1||0", PrefHelper.getString("2"));

    screen.findViewById(R.id.index_image).performClick();
    idleBriefly();
    assertEquals(R.drawable.question_index_chosed_bg, cellBackground(screen));
    int before = server.getServed().size();
    screen.findViewById(R.id.submit_answer).performClick();
    confirm();
    waitForRequests(before, 1);
    assertEquals(View.VISIBLE, questionPage(screen).findViewById(R.id.extra_layout).getVisibility());
    assertNotNull(find(questionPage(screen).findViewById(R.id.answer), "B"));
    screen.findViewById(R.id.index_image).performClick();
    idleBriefly();
    assertEquals(R.drawable.question_index_error_bg, cellBackground(screen));
  }

  @Test
  public void reopeningOffersTheResumePointAndRestoresTheChoice() {
    QuestionAnswerDBHelper.getInstance(RuntimeEnvironment.getApplication()).insertAnswer(new String[] {"2", "B", "C"});
    PrefHelper.putString("2", "1||0");
    QuestionShowActivity screen = openPaper();
    confirm();
    waitUntil("resumed", () -> pager(screen).getCurrentItem() == 1);
    View c = ((ViewGroup) questionPage(screen).findViewById(R.id.choice)).getChildAt(2);
    assertEquals(R.drawable.question_choice_radio_checked,
        shadowOf(((ViewGroup) c.findViewById(R.id.choice_image)).getChildAt(0).getBackground()).getCreatedFromResId());

    // clearing the record drops the stored answers and the resume point
    screen.findViewById(R.id.index_image).performClick();
    screen.findViewById(R.id.delete_answer).performClick();
    confirm();
    assertFalse(QuestionAnswerDBHelper.getInstance(screen).queryUserAnswer(new String[] {"2"}).moveToFirst());
    assertTrue(PrefHelper.getString("2").isEmpty());
  }

  @Test
  public void markingAQuestionSticksWhenThePaperIsOpenedAgain() {
    login();
    View question = questionPage(openPaper());
    question.findViewById(R.id.mark_layout).performClick();
    waitUntil("marked", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(((ImageTextView) question.findViewById(R.id.mark)).getFocused());

    View again = questionPage(openPaper());
    assertTrue(((ImageTextView) again.findViewById(R.id.mark)).getFocused());
  }

  @Test
  public void questionLinksOpenItsVideoTopicsAndReport() {
    View question = questionPage(openPaper("1", "question/paper?section_id=1", "1/n"));
    question.findViewById(R.id.iv_answer_img).performClick();
    assertTrue(started(VideoDetailActivity.class).getStringExtra("url").endsWith("video/detail?video_id=4"));
    question.findViewById(R.id.redirect_layout).performClick();
    assertEquals("topic/list?question_id=1", started(SearchListActivity.class).getStringExtra("url"));
    question.findViewById(R.id.report_layout).performClick();
    Intent report = started(SuggestionActivity.class);
    assertEquals("21", report.getStringExtra("type"));
    assertEquals("1", report.getStringExtra("refer_id"));
  }

  private QuestionShowActivity openPaper() {
    return openPaper("2", "question/paper?section_id=2", "sin x / x");
  }

  private QuestionShowActivity openPaper(String uid, String path, String text) {
    Intent intent = new Intent().putExtra("uid", uid).putExtra("index_mode", 0)
        .putExtra("url", HSApplication.getApiBaseUrl() + path);
    QuestionShowActivity screen = open(QuestionShowActivity.class, intent);
    waitUntil("question", () -> questionPage(screen) != null && find(questionPage(screen), text) != null);
    return screen;
  }

  private static ViewPager pager(QuestionShowActivity screen) {
    return (ViewPager) screen.findViewById(R.id.pager);
  }

  private static View questionPage(QuestionShowActivity screen) {
    for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
      if (f instanceof QuestionContentFragment && f.getView() != null) {
        return f.getView();
      }
    }
    return null;
  }

  private static void choose(View page, int option) {
    ((ViewGroup) page.findViewById(R.id.choice)).getChildAt(option).findViewById(R.id.choice_item).performClick();
    idleBriefly();
  }

  /** The background of the answer card's first cell. */
  private static int cellBackground(QuestionShowActivity screen) {
    View cell = cell(screen.findViewById(R.id.gridview));
    return shadowOf(cell.getBackground()).getCreatedFromResId();
  }

  private static View cell(View view) {
    if (view.getId() == R.id.index) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = cell(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static String storedAnswer(String questionId) {
    Cursor c = QuestionAnswerDBHelper.getInstance(RuntimeEnvironment.getApplication())
        .queryUserAnswer(new String[] {questionId});
    assertTrue(c.moveToFirst());
    String answer = c.getString(0);
    c.close();
    return answer;
  }
}
