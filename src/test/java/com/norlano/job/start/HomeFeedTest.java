/*
 * Drives the home tab of MainActivity against the test server and checks what each tapped row,
 * link or search box starts. Each test begins only after the feed has shown the course row. Rows
 * are found by the private row helpers, which look up the MainFragment's view once, keep it in
 * home, then build each adapter row fresh and match it by its visible text. The search test goes
 * on into SearchListActivity: it waits for the hot words, then types a query and waits for the
 * results.
 */
package com.norlano.job.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.CourseDetailActivity;
import com.norlano.activity.LoginActivity;
import com.norlano.activity.MainActivity;
import com.norlano.activity.RememberActivity;
import com.norlano.activity.SearchListActivity;
import com.norlano.fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the home tab's feed (main/tabs, then main/list per tab) and opening what a row points at. */
public class HomeFeedTest extends WithServer {
  private MainActivity main;
  /**
   * Root view of the MainFragment, set lazily by row(String) and reused after that; while the
   * fragment has no view it stays null, so row returns null and the feed wait keeps polling. JUnit
   * makes a new instance per test, so the cache never carries over between tests.
   */
  private View home;

  @Before
  public void openHome() {
    // job 1 covers the config fetch; here it would add the upgrade prompt
    HSApplication.setTimestamp(System.currentTimeMillis());
    main = open(MainActivity.class, new Intent());
    // Every test relies on this wait, so the feed's rows already exist when the test body runs.
    waitUntil("home feed", () -> row("考研英语全程班") != null);
  }

  @Test
  public void courseRowOpensTheCourse() {
    // The countdown header row is found by its countdown text and must also name the exam year.
    String head = texts(row("距离考研还有"));
    assertTrue(head, head.contains("2027考研"));

    row("考研英语全程班").performClick();

    Intent next = startedBy(main, CourseDetailActivity.class);
    // The url is checked by suffix only, so the API base can differ while the course id must be 1.
    assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("course/detail?course_id=1"));
  }

  @Test
  public void goalLinkSendsAnonymousUserToLogin() {
    TextView goal = (TextView) row("距离考研还有").findViewById(R.id.tv_goal1);
    assertEquals("设置目标院校", goal.getText().toString());

    goal.performClick();

    // With no one logged in, tapping the goal link gives this toast and starts LoginActivity.
    assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
    assertEquals(LoginActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void wordTrainerLinkOpensTheTrainer() {
    find(row("背单词"), "背单词").performClick();
    startedBy(main, RememberActivity.class);
  }

  @Test
  public void courseSearchShowsHotWordsAndFindsTheTypedText() {
    ListView feed = home.findViewById(R.id.list);
    View box = null;
    // Scans adapter positions until a built row contains the searchView and stops at the first
    // hit.
    for (int i = 0; box == null && i < feed.getAdapter().getCount(); i++) {
      box = feed.getAdapter().getView(i, null, feed).findViewById(R.id.searchView);
    }
    box.performClick();

    // The click only records the start, so the recorded intent is replayed into a real
    // SearchListActivity.
    SearchListActivity search = open(SearchListActivity.class, startedBy(main, SearchListActivity.class));
    waitUntil("hot words", () -> find(search.findViewById(R.id.hotwords), "政治") != null);
    // Reaches the EditText by position: the search container's first child group, then that
    // group's second child. This depends on the layout's child order.
    EditText text = (EditText) ((ViewGroup) ((ViewGroup) search.findViewById(R.id.search)).getChildAt(0)).getChildAt(1);
    text.setText("英语");
    // Sends the keyboard's search action, as pressing search on the IME would.
    text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    waitUntil("found", () -> shown(search).contains("考研英语全程班"));
    // The results are filtered: a course whose title lacks the typed text must not appear.
    assertFalse(shown(search).contains("高等数学精讲"));
    assertEquals(View.VISIBLE, search.findViewById(R.id.search).getVisibility());
  }

  /** The home feed's row (or header) showing the text, built as the list builds it. */
  private View row(String text) {
    // Only a MainFragment with a view counts; if several match, the last one in the manager's list
    // wins.
    if (home == null) {
      for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
        if (fragment instanceof MainFragment && fragment.getView() != null) {
          home = fragment.getView();
        }
      }
    }
    return home == null ? null : row(home, text);
  }

  private static View row(View view, String text) {
    // An AdapterView's rows are built with getView(i, null, parent) and matched by their joined
    // text, so rows not laid out yet are still found. The first matching row is returned.
    if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
      Adapter adapter = ((AdapterView<?>) view).getAdapter();
      for (int i = 0; i < adapter.getCount(); i++) {
        View row = adapter.getView(i, null, (ViewGroup) view);
        if (texts(row).contains(text)) {
          return row;
        }
      }
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = row(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    // Leaf views, AdapterViews without an adapter and unmatched lists all end here with null.
    return null;
  }
}
