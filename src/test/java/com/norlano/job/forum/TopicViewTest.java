/*
 * Covers the topic page. Topic 2 has its header row and two replies: 李老师's, with "数据结构", and the
 * author's own "谢谢老师！". Tests reach it from the marked-topics list or directly by url. They toggle
 * the mark, like the topic, delete and add replies, edit or delete the topic, and reload replies
 * with the author-only and reverse-order switches. The logged-in user is the author of topic 2 and
 * of "谢谢老师！".
 */
package com.norlano.job.forum;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norlano.R;
import com.norlano.activity.CommentPostActivity;
import com.norlano.activity.SearchListActivity;
import com.norlano.activity.TopicPostActivity;
import com.norlano.activity.TopicViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 7: a topic page: header and replies, mark, like, delete, reply. */
@Config(qualifiers = "h1200dp") // the topic's header and its replies on one screen
public class TopicViewTest extends ForumScreens {
  /**
   * Topic 2's title, shown in its header row.
   */
  private static final String TITLE = "跨专业考计算机难吗？";

  @Test
  public void showsTheTopicAndItsRepliesAndTogglesMarkLikeAndDeletesOwnReply() {
    login();
    Intent intent = new Intent();
    // Topic 2 is among this user's marked topics, so it is listed here.
    intent.putExtra("url", "topic/list?my_mark=1");
    SearchListActivity marked = open(SearchListActivity.class, intent);
    waitShown(marked, TITLE);
    tap(marked, TITLE);
    TopicViewActivity topic = next(marked, TopicViewActivity.class);
    waitShown(topic, "本科学数学，想跨考计算机");
    assertTrue(shown(topic).contains("数据结构"));
    assertTrue(shown(topic).contains("谢谢老师！"));
    // The header counts both replies.
    assertTrue(shown(topic).contains("2条回复"));

    // Already marked: the first tap unmarks, the second marks again.
    menu(topic, string(R.string.topic_menu_item_mark));
    waitToast("已取消收藏");
    menu(topic, string(R.string.topic_menu_item_mark));
    waitToast("收藏成功");

    View decor = topic.getWindow().getDecorView();
    click(row(decor, TITLE).findViewById(R.id.like));
    waitToast("点赞成功");
    // The like count inside the header's like button goes from 1 to 2.
    assertNotNull(find(row(decor, TITLE).findViewById(R.id.like), "2"));

    // The user's own reply has a delete button; after confirming, its row is gone and the count
    // drops to one.
    click(row(decor, "谢谢老师！").findViewById(R.id.delete));
    confirm();
    waitToast("已删除");
    assertNull(find(decor, "谢谢老师！"));
    assertTrue(shown(topic).contains("1条回复"));
  }

  @Test
  public void repliesAndDeletesOwnTopic() {
    login();
    TopicViewActivity topic = openTopic("2");
    ((ViewGroup) topic.findViewById(R.id.comment)).getChildAt(0).performClick();
    CommentPostActivity post = next(topic, CommentPostActivity.class);
    ((EditText) post.findViewById(R.id.content)).setText("先把数据结构和操作系统看完");
    post.findViewById(R.id.menu_text).performClick();
    waitToast("回复成功");
    returnResult(topic, post);
    waitShown(topic, "先把数据结构和操作系统看完");
    // The new reply raises the count from two to three.
    assertTrue(shown(topic).contains("3条回复"));

    // the new reply was scrolled into view: back to the top for the topic's own buttons
    ((ViewGroup) topic.findViewById(R.id.comment)).getChildAt(2).performClick();
    // Lets the scroll to the top finish before looking up the header row.
    idleBriefly();
    click(row(topic.getWindow().getDecorView(), TITLE).findViewById(R.id.delete));
    confirm();
    waitToast("帖子已删除");
    // Deleting the topic closes its page.
    assertTrue(topic.isFinishing());
  }

  @Test
  public void editsOwnTopic() {
    login();
    TopicViewActivity topic = openTopic("2");
    click(row(topic.getWindow().getDecorView(), TITLE).findViewById(R.id.itv_edit_btn));
    TopicPostActivity edit = next(topic, TopicPostActivity.class);
    EditText content = (EditText) edit.findViewById(R.id.content);
    // The editor opens with the topic's current text.
    assertTrue(content.getText().toString().contains("本科学数学"));
    content.setText("本科学数学，已决定跨考计算机。");
    edit.findViewById(R.id.menu_text).performClick();
    waitToast("发布成功");
    // The edit's result makes the topic page reload its header.
    returnResult(topic, edit);
    waitShown(topic, "已决定跨考计算机");
  }

  @Test
  public void onlyTheAuthorsRepliesAndReverseOrderReloadTheReplies() {
    TopicViewActivity topic = openTopic("2");
    View decor = topic.getWindow().getDecorView();
    click(decor.findViewById(R.id.only_author));
    // Only the author's reply, "谢谢老师！", remains.
    waitUntil("only the author's", () -> topic.getDataList().size() == 1);
    assertTrue(topic.getDataList().get(0).getString("content").contains("谢谢老师！"));

    // A second click turns the filter off, and oldest first puts 李老师's reply first.
    click(decor.findViewById(R.id.only_author));
    waitUntil("all again", () -> topic.getDataList().size() == 2);
    assertTrue(topic.getDataList().get(0).getString("content").contains("数据结构"));
    // Reverse order puts the newest reply first.
    click(decor.findViewById(R.id.reverse));
    waitUntil("newest first",
        () -> topic.getDataList().get(0).getString("content").contains("谢谢老师！"));
    assertTrue(topic.getDataList().get(1).getString("content").contains("数据结构"));
  }

  @Test
  public void anAuthorWithoutLevelColorIsShownInTheHeaderAndTheReplies() throws Exception {
    JSONObject data = serverData();
    // Users index 1 is 李老师, who wrote a reply on topic 2 and topic 1 itself.
    data.getJSONArray("users").getJSONObject(1).put("level_color", ""); // 李老师
    restartServer(data);
    TopicViewActivity topic = openTopic("2");
    waitShown(topic, "数据结构");
    assertTrue(shown(topic).contains("李老师"));

    // Topic 1 is by 李老师, so here the empty colour is in the header row.
    TopicViewActivity rules = open(TopicViewActivity.class, new Intent().putExtra("url", "topic/view?topic_id=1"));
    waitShown(rules, "论坛发帖规范");
    assertTrue(shown(rules).contains("李老师"));
  }

  /**
   * Opens a topic by id without logging in and waits for TITLE, so it only fits topic 2.
   */
  private TopicViewActivity openTopic(String id) {
    Intent intent = new Intent();
    intent.putExtra("url", "topic/view?topic_id=" + id);
    TopicViewActivity topic = open(TopicViewActivity.class, intent);
    waitShown(topic, TITLE);
    return topic;
  }
}
