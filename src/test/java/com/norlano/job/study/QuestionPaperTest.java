/*
 * Drives QuestionShowActivity over papers either served by the server or preloaded into
 * LocalJsonCache. A chosen answer goes into QuestionAnswerDBHelper's table, and a resume value
 * goes into PrefHelper under the question's uid. The answer card's grid cells reveal each
 * question's chosen or wrong state through their background drawables. openPaper waits until a
 * QuestionContentFragment view shows the expected text. openCached seeds the cache with a paper
 * built by node() and row(). cellBackground walks the grid to read a cell's drawable id.
 */
package com.norlano.job.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.QuestionShowActivity;
import com.norlano.activity.SearchListActivity;
import com.norlano.activity.SuggestionActivity;
import com.norlano.activity.VideoDetailActivity;
import com.norlano.common.LocalJsonCache;
import com.norlano.database.QuestionAnswerDBHelper;
import com.norlano.fragment.QuestionContentFragment;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.ImageTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 9: do a question paper, answers kept in QuestionChoice.db, resume point, local grading. */
public class QuestionPaperTest extends StudyScreens {

  @Test
  public void answerIsStoredAndSubmitGradesItAndShowsTheAnswer() {
    // With show_answer off, extra_layout stays hidden until the paper is submitted.
    PrefHelper.putBoolean("show_answer", false);
    QuestionShowActivity screen = openPaper();
    View question = questionPage(screen);
    assertEquals(View.GONE, question.findViewById(R.id.extra_layout).getVisibility());
    String formula = HSApplication.getApiBaseUrl() + "latex_q2.png";
    // The question's formula picture lives at the API base URL, and seeing it in the image
    // loader's disk cache shows the page fetched it.
    waitUntil("formula picture", () -> ImageLoader.getInstance().getDiskCache().get(formula) != null);

    // Choosing option 0 ("A") stores it and moves the pager to item 1 by itself.
    choose(question, 0);
    waitUntil("next page", () -> pager(screen).getCurrentItem() == 1);
    assertEquals("A", storedAnswer("2"));
    // The resume value "1||0" is kept under uid "2". The reopening test seeds this same value and
    // expects the pager back on item 1.
    assertEquals("1||0", PrefHelper.getString("2"));

    screen.findViewById(R.id.index_image).performClick();
    idleBriefly();
    // Before grading, the first cell shows the chosen background.
    assertEquals(R.drawable.question_index_chosed_bg, cellBackground(screen));
    // Counting served requests first lets waitForRequests wait for exactly the one submit request.
    int before = server.getServed().size();
    screen.findViewById(R.id.submit_answer).performClick();
    confirm();
    waitForRequests(before, 1);
    // After grading, extra_layout shows and the answer area holds "B". The first cell turns to the
    // error background because "A" was chosen.
    assertEquals(View.VISIBLE, questionPage(screen).findViewById(R.id.extra_layout).getVisibility());
    assertNotNull(find(questionPage(screen).findViewById(R.id.answer), "B"));
    screen.findViewById(R.id.index_image).performClick();
    idleBriefly();
    assertEquals(R.drawable.question_index_error_bg, cellBackground(screen));

    // back closes the answer card, then leaves the answered paper
    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    // The first back press closes the answer card, and the second finishes the screen.
    screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
    screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
    assertTrue(screen.isFinishing());
  }

  @Test
  public void aGroupAfterASingleQuestionAndAnEmptyNodeShowEachStoredAnswer() throws Exception {
    // Only question 13 has a stored answer. The paper is node 1 with question 11, a type-2 node
    // with questions 12 and 13, then a type-2 node with no rows. Flattened, that is 11, 12, 13, so
    // 13's cell sits at place 2.
    QuestionAnswerDBHelper.getInstance(RuntimeEnvironment.getApplication()).insertAnswer(new String[] {"13", "C", "A"});
    QuestionShowActivity screen = openCached(new JSONArray()
        .put(node(1, row("11"))).put(node(2, row("12"), row("13"))).put(node(2)));
    screen.findViewById(R.id.index_image).performClick();
    idleBriefly();

    // the group's second question is the paper's third
    assertEquals(R.drawable.question_index_chosed_bg, cellBackground(screen, 2));
  }

  @Test
  public void aSettledSwipeLoadsThePagesAroundIt() throws Exception {
    JSONArray list = new JSONArray();
    // Five one-question nodes give pages for uids 11 to 15, with 15 on pager item 4.
    for (int i = 1; i <= 5; i++) {
      list.put(node(1, row("1" + i)));
    }
    QuestionShowActivity screen = openCached(list);
    ViewPager pager = pager(screen);
    // At first, page 15, four items away, has not been built.
    assertFalse(texts(pager).contains("题干15"));

    // The pager settles only when its scroller is stepped, so after the animated move
    // computeScroll is called by hand. Settling on item 2 must build page 15.
    pager.setCurrentItem(2, true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    pager.computeScroll(); // the last frames of the swipe
    pager.computeScroll();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(texts(pager).contains("题干15"));
  }

  @Test
  public void reopeningOffersTheResumePointAndRestoresTheChoice() {
    // A stored answer and the resume value "1||0" for uid 2. Confirming the resume offer must
    // bring the pager to item 1 with the choice at index 2 checked.
    QuestionAnswerDBHelper.getInstance(RuntimeEnvironment.getApplication()).insertAnswer(new String[] {"2", "B", "C"});
    PrefHelper.putString("2", "1||0");
    QuestionShowActivity screen = openPaper();
    confirm();
    waitUntil("resumed", () -> pager(screen).getCurrentItem() == 1);
    View c = ((ViewGroup) questionPage(screen).findViewById(R.id.choice)).getChildAt(2);
    // getCreatedFromResId gives the drawable resource the radio background was inflated from, so
    // it can be compared with R.drawable ids.
    assertEquals(R.drawable.question_choice_radio_checked,
        shadowOf(((ViewGroup) c.findViewById(R.id.choice_image)).getChildAt(0).getBackground()).getCreatedFromResId());

    // clearing the record drops the stored answers and the resume point
    screen.findViewById(R.id.index_image).performClick();
    // The delete button sits on the answer card opened just before, and the deletion runs only
    // after confirm().
    screen.findViewById(R.id.delete_answer).performClick();
    confirm();
    // An empty cursor means the stored answer row for uid 2 is gone.
    assertFalse(QuestionAnswerDBHelper.getInstance(screen).queryUserAnswer(new String[] {"2"}).moveToFirst());
    assertTrue(PrefHelper.getString("2").isEmpty());
  }

  @Test
  public void markingAQuestionSticksWhenThePaperIsOpenedAgain() {
    login();
    View question = questionPage(openPaper());
    // Marking needs a logged-in user, so login() comes first. The toast shows the server accepted
    // the mark.
    question.findViewById(R.id.mark_layout).performClick();
    waitUntil("marked", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(((ImageTextView) question.findViewById(R.id.mark)).getFocused());

    // A fresh screen loads the paper again, so the focused mark comes from the server's data, not
    // from the earlier view.
    View again = questionPage(openPaper());
    assertTrue(((ImageTextView) again.findViewById(R.id.mark)).getFocused());
  }

  @Test
  public void questionLinksOpenItsVideoTopicsAndReport() {
    // Paper 1's question shows "1/n" and carries a video link, topic search and report.
    View question = questionPage(openPaper("1", "question/paper?section_id=1", "1/n"));
    question.findViewById(R.id.iv_answer_img).performClick();
    assertTrue(started(VideoDetailActivity.class).getStringExtra("url").endsWith("video/detail?video_id=4"));
    question.findViewById(R.id.redirect_layout).performClick();
    assertEquals("topic/list?question_id=1", started(SearchListActivity.class).getStringExtra("url"));
    question.findViewById(R.id.report_layout).performClick();
    Intent report = started(SuggestionActivity.class);
    // Question reports use type "21" with the question uid as refer_id, while teacher reports use
    // "23".
    assertEquals("21", report.getStringExtra("type"));
    assertEquals("1", report.getStringExtra("refer_id"));
  }

  private QuestionShowActivity openPaper() {
    return openPaper("2", "question/paper?section_id=2", "sin x / x");
  }

  private QuestionShowActivity openPaper(String uid, String path, String text) {
    // The full URL is built from the API base, and index_mode is passed as 0.
    Intent intent = new Intent().putExtra("uid", uid).putExtra("index_mode", 0)
        .putExtra("url", HSApplication.getApiBaseUrl() + path);
    QuestionShowActivity screen = open(QuestionShowActivity.class, intent);
    waitUntil("question", () -> questionPage(screen) != null && find(questionPage(screen), text) != null);
    return screen;
  }

  /** Opens a paper that the device has kept from an earlier load. */
  private static QuestionShowActivity openCached(JSONArray list) throws Exception {
    String url = HSApplication.getApiBaseUrl() + "question/paper?section_id=9";
    // The body is stored under the UrlHelper's cache key, encoded by Utils.encodeWithHeader, with
    // 86400 as the third argument. The screen then reads this JSON without any request being
    // served.
    LocalJsonCache.saveCache(new UrlHelper(url).getCacheKey(), Utils.encodeWithHeader(new JSONObject().put("state", 0)
        .put("question_index", -1).put("partition_index", 0).put("list", list).toString()), 86400);
    // No uid is passed, so no resume value is looked up for this paper.
    QuestionShowActivity screen = open(QuestionShowActivity.class, new Intent().putExtra("url", url));
    idleBriefly();
    return screen;
  }

  private static JSONObject node(int type, JSONObject... rows) throws Exception {
    // Every node gets the same content text, and its rows become its "list"; with no rows the
    // node's list is empty.
    return new JSONObject().put("node_type", type).put("content", "阅读").put("list", new JSONArray(rows));
  }

  private static JSONObject row(String uid) throws Exception {
    // Every row has four choices, correct answer "C" and question text "题干" plus the uid, which
    // the swipe test searches for.
    return new JSONObject().put("uid", uid).put("title", "第" + uid + "题").put("question", "题干" + uid)
        .put("choice", "甲||乙||丙||丁").put("answer", "C").put("question_type", 1);
  }

  private static ViewPager pager(QuestionShowActivity screen) {
    return (ViewPager) screen.findViewById(R.id.pager);
  }

  private static View questionPage(QuestionShowActivity screen) {
    // Returns the view of the first QuestionContentFragment, in fragment manager order, that has a
    // view. It returns null while none is built, which is what openPaper's wait polls on.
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
    return cellBackground(screen, 0);
  }

  /** The background of the answer card's cell at that place. */
  private static int cellBackground(QuestionShowActivity screen, int place) {
    List<View> cells = new ArrayList<>();
    cells(screen.findViewById(R.id.gridview), cells);
    // Compares the cell background by the resource it was created from, as with the radio
    // drawable.
    return shadowOf(cells.get(place).getBackground()).getCreatedFromResId();
  }

  private static void cells(View view, List<View> cells) {
    // The walk is depth-first in child order, so places follow the grid's layout order and place 0
    // is the first cell.
    if (view.getId() == R.id.index) {
      cells.add(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        cells(((ViewGroup) view).getChildAt(i), cells);
      }
    }
  }

  private static String storedAnswer(String questionId) {
    Cursor c = QuestionAnswerDBHelper.getInstance(RuntimeEnvironment.getApplication())
        .queryUserAnswer(new String[] {questionId});
    // Fails at once when no row exists. Column 0 holds the stored choice, and the cursor is closed
    // before returning.
    assertTrue(c.moveToFirst());
    String answer = c.getString(0);
    c.close();
    return answer;
  }
}
