package com.norlano.job.study;

import static org.junit.Assert.assertEquals;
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
import com.norlano.database.QuestionAnswerDBHelper;
import com.norlano.fragment.QuestionContentFragment;
import com.norlano.util.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 9: do a question paper, answers kept in QuestionChoice.db, resume point, local grading. */
public class QuestionPaperTest extends StudyScreens {

  @Before
  public void noEarlierRecord() {
    PrefHelper.remove("2");
    PrefHelper.remove("show_answer");
    QuestionAnswerDBHelper.getInstance(RuntimeEnvironment.getApplication()).deleteAnswers(new String[] {"2"});
  }

  @Test
  public void answerIsStoredAndSubmitGradesItAndShowsTheAnswer() {
    PrefHelper.putBoolean("show_answer", false);
    QuestionShowActivity screen = openPaper();
    View question = questionPage(screen);
    assertEquals(View.GONE, question.findViewById(R.id.extra_layout).getVisibility());

    choose(question, 0);
    waitUntil("next page", () -> pager(screen).getCurrentItem() == 1);
    assertEquals("A", storedAnswer("2"));
    assertEquals("1||0", PrefHelper.getString("2"));

    screen.findViewById(R.id.index_image).performClick();
    idleBriefly();
    assertEquals(R.drawable.question_index_chosed_bg, cellBackground(screen));
    screen.findViewById(R.id.submit_answer).performClick();
    confirm();
    waitUntil("graded", () -> cellBackground(screen) == R.drawable.question_index_error_bg);
    waitUntil("answer shown", () -> questionPage(screen).findViewById(R.id.extra_layout).getVisibility() == View.VISIBLE);
    assertNotNull(find(questionPage(screen).findViewById(R.id.answer), "B"));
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
  }

  private QuestionShowActivity openPaper() {
    Intent intent = new Intent().putExtra("uid", "2").putExtra("index_mode", 0)
        .putExtra("url", HSApplication.getApiBaseUrl() + "question/paper?section_id=2");
    QuestionShowActivity screen = open(QuestionShowActivity.class, intent);
    waitUntil("question", () -> questionPage(screen) != null
        && find(questionPage(screen), "sin x / x") != null);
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
    View cell = find(screen.findViewById(R.id.gridview), "1");
    return shadowOf(cell.getBackground()).getCreatedFromResId();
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
