/*
 * Fills LitePal with five words in different study states before each test and opens
 * WordsListActivity. Each tab's page is found by fragment class and its key_type argument. The
 * tests read counts and rows and tap the per-row toggles, checking both the stored word and the
 * refreshed list.
 */
package com.norlano.job.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.WordsListActivity;
import com.norlano.fragment.ViewedWordListFragment;
import com.norlano.fragment.WordListFragment;
import com.norlano.util.PrefHelper;

import org.junit.Before;
import org.junit.Test;

/** Job 20 word lists: viewed words by date, unlearned / killed / marked lists and their toggles. */
public class WordsListTest extends WithServer {
  private WordsListActivity list;

  @Before
  public void words() {
    PrefHelper.putInt("plan_number", 20);
    // Unlearned: abandon, ability; killed: abstract; marked: ability, accelerate; viewed on two
    // different days: academic, then accelerate later.
    Words.add("abandon", "", false, false);
    Words.add("ability", "", false, true);
    Words.add("abstract", "", true, false);
    Words.add("academic", "2026-01-02", false, false);
    Words.add("accelerate", "2026-01-03", false, true);
    list = open(WordsListActivity.class, new Intent());
  }

  @Test
  public void killingAnUnlearnedWordMovesItToTheKilledList() {
    TabLayout tabs = list.findViewById(R.id.tab_layout);
    assertEquals("已学单词|未学单词|已斩单词|收藏的单词", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText()
        + "|" + tabs.getTabAt(2).getText() + "|" + tabs.getTabAt(3).getText());
    // Type 0 is the unlearned list, abandon and ability, with the star-study link hidden.
    View page = page(WordListFragment.class, 0);
    assertEquals("单词个数：2", text(page, R.id.tv_word_count));
    assertEquals(View.GONE, page.findViewById(R.id.tv_study_star_word).getVisibility());
    RecyclerView rows = page.findViewById(R.id.recycler_view);
    assertEquals("abandon", text(rows.getChildAt(0), R.id.tv_name));
    // In this list iv_mark kills the word; the row leaves and the count drops from 2 to 1.
    rows.getChildAt(0).findViewById(R.id.iv_mark).performClick();
    idleBriefly();
    assertTrue(Words.get("abandon").getKilled());
    assertEquals("单词个数：1", text(page, R.id.tv_word_count));
    assertEquals(1, rows.getAdapter().getItemCount());
  }

  @Test
  public void scrollingLoadsTheNextWordsByName() {
    // Added from word20 down, so insertion order is the reverse of name order.
    for (int i = 20; i >= 1; i--) {
      Words.add(String.format("word%02d", i), "", false, false);
    }
    list = open(WordsListActivity.class, new Intent());
    RecyclerView rows = page(WordListFragment.class, 0).findViewById(R.id.recycler_view);
    // 22 unlearned words in all; the first load shows 20 by name: abandon, ability, word01 to
    // word18.
    assertEquals(20, rows.getAdapter().getItemCount());
    rows.scrollBy(0, 100000);
    idleBriefly();
    assertEquals(22, rows.getAdapter().getItemCount());
    rows.scrollBy(0, 100000);
    idleBriefly();
    // A second scroll brings the end into view, and the last row is word20, the greatest name.
    assertEquals("word20", text(rows.getChildAt(rows.getChildCount() - 1), R.id.tv_name));
  }

  @Test
  public void unmarkingInTheMarkedListDropsTheWord() {
    // Type 2 is the marked list, ability and accelerate, where the star-study link shows;
    // unstarring ability removes it.
    View page = page(WordListFragment.class, 2);
    assertEquals("单词个数：2", text(page, R.id.tv_word_count));
    assertEquals(View.VISIBLE, page.findViewById(R.id.tv_study_star_word).getVisibility());
    RecyclerView rows = page.findViewById(R.id.recycler_view);
    rows.getChildAt(0).findViewById(R.id.iv_star).performClick();
    idleBriefly();
    assertFalse(Words.get("ability").getMarked());
    assertEquals("单词个数：1", text(page, R.id.tv_word_count));
    assertEquals(1, rows.getAdapter().getItemCount());
  }

  @Test
  public void viewedWordsAreGroupedByDateNewestFirstAndCanBeKilled() {
    // -1 accepts the viewed-words fragment without reading key_type; its two words fall on two
    // days, hence two groups and 2 study days.
    View page = page(ViewedWordListFragment.class, -1);
    assertEquals("单词个数：2", text(page, R.id.tv_word_count));
    assertEquals("2", text(page, R.id.tv_study_days_num));
    ExpandableListView groups = page.findViewById(R.id.listView);
    assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
    // Group 0 is the newer day, accelerate's.
    assertEquals("2026-01-03", text(groups.getChildAt(0), R.id.textview));
    groups.expandGroup(0);
    idleBriefly();
    // With group 0 expanded, child 1 of the list view is that group's first word row, right under
    // its header.
    View row = groups.getChildAt(1);
    assertEquals("accelerate", text(row, R.id.tv_name));
    row.findViewById(R.id.iv_mark).performClick();
    waitUntil("killed", () -> Words.get("accelerate").getKilled());
  }

  /** The view of the page showing fragment cls (of list type, for WordListFragment). */
  private View page(Class<? extends Fragment> cls, int type) {
    for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
      // A negative type matches by class alone and never reads the arguments.
      if (cls.isInstance(fragment)
          && (type < 0 || fragment.getArguments().getInt("key_type") == type)) {
        return fragment.getView();
      }
    }
    throw new AssertionError("no page " + cls.getSimpleName() + " " + type);
  }

  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }
}
