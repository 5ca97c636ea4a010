/*
 * Covers the searchable topic list. Its hot words start a search, and each search keyword goes
 * into a history that a new search screen offers again. A keyword typed in the box runs on the
 * keyboard's search action. A search with no matches shows the empty message, and a keyword with
 * "&" is sent whole.
 */
package com.norlano.job.forum;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.norlano.R;
import com.norlano.activity.SearchListActivity;

import org.junit.Test;

import java.util.Collections;

/** Job 26: a searchable list with hot words, history and keyword search. */
public class SearchListTest extends ForumScreens {

  @Test
  public void hotWordSearchesAndIsKeptInHistory() {
    SearchListActivity search = openSearch();
    // "择校" is one of the hot words; seeing it means they have loaded.
    waitShown(search, "择校");
    assertTrue(shown(search).contains("英语"));
    tap(search, "数学");
    waitShown(search, "跨专业考计算机难吗？");
    // The "数学" results hold only the matching topic.
    assertFalse(shown(search).contains("每天背多少单词合适？"));

    SearchListActivity again = openSearch();
    waitShown(again, "择校");
    // The new screen finds "数学" in its history row, kept from the search above.
    tap(again.findViewById(R.id.history), "数学");
    waitShown(again, "跨专业考计算机难吗？");
  }

  @Test
  public void typedKeywordWithoutMatchesShowsTheEmptyList() {
    SearchListActivity search = openSearch();
    waitShown(search, "择校");
    // The text box sits as the second child of the first child of the search view.
    EditText box = (EditText) ((ViewGroup) ((ViewGroup) search.findViewById(R.id.search))
        .getChildAt(0)).getChildAt(1);
    box.setText("单词");
    // The keyboard's search action runs the search; setting the text alone does not.
    box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    waitShown(search, "每天背多少单词合适？");

    box.setText("保研");
    box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    waitShown(search, "没有数据，请刷新后重试！");
    assertFalse(shown(search).contains("每天背多少单词合适？"));

    // "&" is part of the keyword: no topic has "数学&英语", though one has "数学"
    int searches = Collections.frequency(server.getServed(), "topic/list");
    box.setText("数学&英语");
    box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    waitForPath("topic/list", searches + 1);
    assertFalse(shown(search).contains("跨专业考计算机难吗？"));
  }

  /**
   * Opens the topic list in search mode with a title; no login is needed.
   */
  private static SearchListActivity openSearch() {
    Intent intent = new Intent();
    intent.putExtra("url", "topic/list");
    intent.putExtra("search", true);
    intent.putExtra("title", "搜索帖子");
    return open(SearchListActivity.class, intent);
  }
}
