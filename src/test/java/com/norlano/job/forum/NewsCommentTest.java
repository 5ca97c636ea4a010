/*
 * Covers a news item's comment list. It opens the item, switches the bottom bar to comments, then
 * likes, posts, quotes and deletes comments. Each post goes through CommentPostActivity, and
 * returnResult hands its result back so the news screen reloads the list and its count. Other
 * cases cover an item with no comments and an author whose level_color is empty.
 */
package com.norlano.job.forum;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.norlano.R;
import com.norlano.activity.CommentPostActivity;
import com.norlano.activity.NewsViewActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Job 4: a news item's comments: list, like, post (bottom bar and quote), delete own. */
public class NewsCommentTest extends ForumScreens {
  /**
   * The only comment on news 1, by 小张同学.
   */
  private static final String FIRST = "终于公布了，准备报名！";

  @Test
  public void likesPostsAndDeletesComments() {
    login();
    NewsViewActivity news = openComments();
    View decor = news.getWindow().getDecorView();

    // The row is looked up again after each action because the list may have rebuilt it.
    click(row(decor, FIRST).findViewById(R.id.like));
    waitToast("点赞成功");
    // The like count inside the like button goes from 1 to 2.
    assertNotNull(find(row(decor, FIRST).findViewById(R.id.like), "2"));

    ((ViewGroup) news.findViewById(R.id.comment)).getChildAt(0).performClick();
    CommentPostActivity post = next(news, CommentPostActivity.class);
    ((EditText) post.findViewById(R.id.content)).setText("我也准备报名了");
    post.findViewById(R.id.menu_text).performClick();
    waitToast("回复成功");
    assertTrue(post.isFinishing());
    // Hands the composer's result to the news screen, which then reloads its comments.
    returnResult(news, post);
    waitShown(news, "我也准备报名了");
    // The count goes from one to two.
    assertTrue(shown(news).contains("2条评论"));

    click(row(decor, "我也准备报名了").findViewById(R.id.delete));
    // Deleting asks first; confirm accepts the dialog.
    confirm();
    waitToast("已删除");
    assertNull(find(decor, "我也准备报名了"));
    assertTrue(shown(news).contains("1条评论"));
  }

  @Test
  public void quotedReplyIsListedWithItsQuote() {
    login();
    NewsViewActivity news = openComments();
    // The row's reply button opens the composer with that comment quoted.
    click(row(news.getWindow().getDecorView(), FIRST).findViewById(R.id.reply));
    CommentPostActivity post = next(news, CommentPostActivity.class);
    ((EditText) post.findViewById(R.id.content)).setText("同去同去");
    post.findViewById(R.id.menu_text).performClick();
    waitToast("回复成功");
    returnResult(news, post);
    waitShown(news, "同去同去");
    // The new comment shows its quote as the quoted author's name followed by the quoted text.
    assertTrue(shown(news).contains("引用 小张同学：" + FIRST));
  }

  @Test
  public void anEmptyListSaysSoAndTheFirstCommentIsThenListed() {
    login();
    // News 2 has no comments, so the empty message stands where the first row would be.
    NewsViewActivity news = openComments("2", "0条评论", string(R.string.empty_comment_message));
    ((ViewGroup) news.findViewById(R.id.comment)).getChildAt(0).performClick();
    CommentPostActivity post = next(news, CommentPostActivity.class);
    ((EditText) post.findViewById(R.id.content)).setText("沙发");
    post.findViewById(R.id.menu_text).performClick();
    waitToast("回复成功");
    returnResult(news, post);
    waitShown(news, "沙发");
    assertNull(find(news.getWindow().getDecorView(), string(R.string.empty_comment_message)));
    assertTrue(shown(news).contains("1条评论"));
    // the empty list's footer is back under the comment
    ListView list = (ListView) row(news.getWindow().getDecorView(), "沙发").getParent();
    assertNotNull(find(footer(list), string(R.string.label_no_more)));
  }

  @Test
  public void anAuthorWithoutLevelColorIsListed() throws Exception {
    JSONObject data = serverData();
    // Users index 0 is 小张同学, the author of FIRST; an empty colour must not stop the list from
    // showing.
    data.getJSONArray("users").getJSONObject(0).put("level_color", ""); // 小张同学
    restartServer(data);
    NewsViewActivity news = openComments();
    assertTrue(shown(news).contains("小张同学"));
  }

  private NewsViewActivity openComments() {
    return openComments("1", "1条评论", FIRST);
  }

  /**
   * Waits for the item's comment count in the header, taps the bottom bar's comment label, then
   * waits for the first expected row, so callers start on a loaded list.
   */
  private NewsViewActivity openComments(String id, String count, String first) {
    Intent intent = new Intent();
    intent.putExtra("uid", id);
    intent.putExtra("url", "news/view?news_id=" + id);
    NewsViewActivity news = open(NewsViewActivity.class, intent);
    waitShown(news, count);
    tap(news.findViewById(R.id.comment), string(R.string.news_bottom_comment_text));
    waitShown(news, first);
    return news;
  }
}
