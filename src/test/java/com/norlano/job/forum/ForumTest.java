/*
 * Uses MainActivity's forum tab as a logged-in user. Its menu opens the user's topics, replies and
 * marked topics in SearchListActivity, and each list is checked for what it includes and what it
 * leaves out. Board management deselects a board and saves, and the tab then reloads without that
 * board.
 */
package com.norlano.job.forum;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norlano.R;
import com.norlano.activity.BoardManageActivity;
import com.norlano.activity.MainActivity;
import com.norlano.activity.SearchListActivity;
import com.norlano.fragment.TopicFragment;

import org.junit.Test;

/** Job 5: forum boards, the user's own topic lists, and board management. */
public class ForumTest extends ForumScreens {

  @Test
  public void boardListsAndMyTopicsRepliesAndMarks() {
    login();
    MainActivity main = openMain();
    View page = openTab(main, "论坛", TopicFragment.class, "跨专业考计算机难吗？");
    assertTrue(find(page, "论坛发帖规范") != null);

    // Each menu item starts a new SearchListActivity from MainActivity, which next() picks out and
    // opens.
    menu(page, string(R.string.menu_item_my_topic));
    SearchListActivity mine = next(main, SearchListActivity.class);
    waitShown(mine, "每天背多少单词合适？");
    assertTrue(shown(mine).contains("跨专业考计算机难吗？"));
    assertFalse(shown(mine).contains("论坛发帖规范"));

    menu(page, string(R.string.menu_item_my_reply));
    SearchListActivity replied = next(main, SearchListActivity.class);
    waitShown(replied, "跨专业考计算机难吗？");
    assertFalse(shown(replied).contains("每天背多少单词合适？"));

    menu(page, string(R.string.setting_item_mark));
    SearchListActivity marked = next(main, SearchListActivity.class);
    waitShown(marked, "跨专业考计算机难吗？");
    assertFalse(shown(marked).contains("极限这道题怎么做？"));
  }

  @Test
  public void boardManagementChangesTheForumTabs() {
    login();
    MainActivity main = openMain();
    View page = openTab(main, "论坛", TopicFragment.class, "英语交流");

    page.findViewById(R.id.image_action).performClick();
    BoardManageActivity manage = next(main, BoardManageActivity.class);
    waitShown(manage, "英语交流");
    // Tapping the board toggles it before saving; after the save toast, the manage screen
    // finishes.
    tap(manage, "英语交流");
    manage.findViewById(R.id.menu_text).performClick();
    waitToast("保存成功");
    assertTrue(manage.isFinishing());

    // Waits first for the board tab to vanish, then for the list to show topics again, before
    // checking that the other topic is absent.
    waitUntil("tabs reloaded", () -> find(page, "英语交流") == null);
    waitUntil("board list", () -> find(page, "跨专业考计算机难吗？") != null);
    assertNull(find(page, "每天背多少单词合适？"));
  }
}
