/*
 * Covers news reading. One test goes from the 资讯 tab's board list to an article, where the marks
 * menu toggles the mark off and on. Others cover the text-size popup, whose setting persists into
 * the next article screen, and the error report, which opens SuggestionActivity with the article's
 * id. The board manager's save reloads the tabs and the news shown.
 */
package com.norlano.job.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.norlano.R;
import com.norlano.activity.BoardManageActivity;
import com.norlano.activity.MainActivity;
import com.norlano.activity.NewsViewActivity;
import com.norlano.activity.SuggestionActivity;
import com.norlano.fragment.NewsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 3: news by board, the article page, its mark, text size and error report (job 32). */
public class NewsTest extends ForumScreens {
  /**
   * Text from the article body; waiting for it means the page has loaded.
   */
  private static final String ARTICLE = "基础阶段背单词";

  @Test
  public void readsNewsOfABoardAndTogglesItsMark() {
    login();
    MainActivity main = openMain();
    View page = openTab(main, "资讯", NewsFragment.class, "考研英语复习规划建议");
    tap(page, "考研英语复习规划建议");
    NewsViewActivity news = next(main, NewsViewActivity.class);
    waitShown(news, ARTICLE);
    assertTrue(shown(news).contains("0条评论"));

    // the article is already in this user's marks: the first tap takes it out, the next puts it back
    menu(news, string(R.string.news_menu_item_mark));
    waitToast("已取消收藏");
    menu(news, string(R.string.news_menu_item_mark));
    waitToast("收藏成功");
  }

  @Test
  public void textSizeChangesTheArticleAndIsKeptForTheNextOne() {
    NewsViewActivity news = openNews("2");
    // Measures the article text before the popup changes it.
    float before = find(news.getWindow().getDecorView(), ARTICLE).getTextSize();

    menu(news, string(R.string.news_menu_item_font));
    // The font menu item opens a popup; Robolectric's shadow keeps the latest one shown.
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    ((SeekBar) popup.getContentView().findViewById(R.id.seekbar)).setProgress(5);
    idleBriefly();
    float bigger = find(news.getWindow().getDecorView(), ARTICLE).getTextSize();
    assertTrue(bigger > before);

    NewsViewActivity again = openNews("2");
    // A new screen for the same article starts at the stored larger size, compared within 0.01.
    assertEquals(bigger, find(again.getWindow().getDecorView(), ARTICLE).getTextSize(), 0.01);
  }

  @Test
  public void reportsAnErrorInTheArticle() {
    NewsViewActivity news = openNews("2");
    menu(news, string(R.string.news_menu_item_error));
    SuggestionActivity report = next(news, SuggestionActivity.class);
    // The report screen gets a fixed type code and the article's id as refer_id.
    assertEquals("22", report.getIntent().getStringExtra("type"));
    assertEquals("2", report.getIntent().getStringExtra("refer_id"));
    ((EditText) report.findViewById(R.id.content)).setText("报名时间写错了");
    report.findViewById(R.id.menu_text).performClick();
    waitToast("感谢您的反馈");
    assertTrue(report.isFinishing());
  }

  @Test
  public void boardManagementChangesTheNewsTabs() {
    login();
    MainActivity main = openMain();
    View page = openTab(main, "资讯", NewsFragment.class, "院校信息");
    // The tab page's action image opens the board manager.
    page.findViewById(R.id.image_action).performClick();
    BoardManageActivity manage = next(main, BoardManageActivity.class);
    waitShown(manage, "院校信息");
    // Tapping a board in the manager switches it out of the tabs before saving.
    tap(manage, "院校信息");
    manage.findViewById(R.id.menu_text).performClick();
    waitToast("保存成功");
    // Saving reloads the tabs, so the removed board's tab disappears and another board's news
    // fills the page.
    waitUntil("tabs reloaded", () -> find(page, "院校信息") == null);
    waitUntil("board list", () -> find(page, "考研英语复习规划建议") != null);
    // The removed board's item must no longer be listed.
    assertNull(find(page, "武汉大学2027年招生简章"));
  }

  /**
   * Opens an article without logging in and waits until its body is shown.
   */
  private NewsViewActivity openNews(String id) {
    Intent intent = new Intent();
    intent.putExtra("uid", id);
    intent.putExtra("url", "news/view?news_id=" + id);
    NewsViewActivity news = open(NewsViewActivity.class, intent);
    waitShown(news, ARTICLE);
    return news;
  }
}
