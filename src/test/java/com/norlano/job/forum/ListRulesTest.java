/*
 * Checks two list and editor rules. Lists load further pages by scrolling to the last row until a
 * short page ends them. Topic and reply drafts outlive their screen until the post goes out. The
 * paging test posts its own topics through HttpHelper first, then reopens the list so it is
 * fetched with all of them present. The draft tests close and reopen editors through Robolectric
 * controllers, so the saving done on pause, stop or destroy runs between the two screens.
 */
package com.norlano.job.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.norlano.R;
import com.norlano.activity.CommentPostActivity;
import com.norlano.activity.SearchListActivity;
import com.norlano.activity.TopicPostActivity;
import com.norlano.common.CommonListFragment;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The rules the lists and editors rest on: paging by last_id, and drafts kept until posted. */
public class ListRulesTest extends ForumScreens {

  @Test
  public void scrollingToTheEndLoadsTheNextPageOnceAndThenStops() {
    // The topics posted below go out as this user, and my_pub=1 lists them.
    login();
    // This first screen only serves as the context for the HttpHelper posts; it loaded its list
    // before any of them existed.
    SearchListActivity list = open(SearchListActivity.class, new Intent().putExtra("url", "topic/list?my_pub=1"));
    List<String> posted = new ArrayList<>();
    // Eleven new topics plus this user's two from the server data make 13: a full first page of 10
    // and a second page of 3, whose last row is the older "每天背多少单词合适？".
    for (int i = 1; i <= 11; i++) {
      UrlHelper url = new UrlHelper("topic/post?board_id=5");
      url.putParam("title", "分页" + i);
      url.putParam("content", "第" + i + "帖");
      new HttpHelper(list).postJson(url, new HttpHelper.HttpListener() {
        @Override
        public void onSucceed(JsonObject json, int reqCode) {
          posted.add(json.getString("topic_id"));
        }

        @Override
        public boolean onFailed(JsonObject json, int reqCode, boolean hasCache) {
          return false;
        }

        @Override
        public boolean onFinish(int reqCode) {
          return false;
        }
      });
      // The lambda needs a final copy of i. Waiting for each post before sending the next keeps
      // one request in flight, so the topics are created in order.
      final int count = i;
      waitUntil("topic " + i, () -> posted.size() == count);
    }
    
    // Reopened so the list is fetched after all eleven posts exist.
    list = open(SearchListActivity.class, new Intent().putExtra("url", "topic/list?my_pub=1"));
    CommonListFragment fragment =
        (CommonListFragment) list.getSupportFragmentManager().findFragmentById(R.id.container);
    waitUntil("first page", () -> fragment.getDataList().size() == 10);

    // Only the scroll asks for page two; the first page alone stops at 10.
    scrollToEnd(fragment.getListView());
    waitUntil("second page", () -> fragment.getDataList().size() == 13);
    assertEquals("每天背多少单词合适？", fragment.getDataList().get(12).getString("title"));
    // Three rows instead of ten end the list, so it is marked as holding the last data.
    assertTrue(fragment.isLastData());
    // the page arrived: the footer says there is no more, not that loading failed
    assertNotNull(find(footer(fragment.getListView()), string(R.string.label_no_more)));
    assertNull(find(footer(fragment.getListView()), string(R.string.label_load_fail)));

    // With the list complete, a second scroll to the end must send no request at all, so the
    // served count stays put and the rows stay at 13.
    int served = server.getServed().size();
    scrollToEnd(fragment.getListView());
    assertEquals(served, server.getServed().size());
    assertEquals(13, fragment.getDataList().size());
  }

  @Test
  public void aTopicDraftIsKeptWhenLeavingAndDroppedOncePosted() {
    login();
    Intent intent = new Intent().putExtra("url", "topic/post?board_id=5");
    ActivityController<TopicPostActivity> first = Robolectric.buildActivity(TopicPostActivity.class, intent).setup();
    ((EditText) first.get().findViewById(R.id.title)).setText("草稿标题");
    ((EditText) first.get().findViewById(R.id.content)).setText("草稿内容");
    first.pause().stop().destroy();

    ActivityController<TopicPostActivity> second = Robolectric.buildActivity(TopicPostActivity.class, intent).setup();
    assertEquals("草稿标题", ((EditText) second.get().findViewById(R.id.title)).getText().toString());
    assertEquals("草稿内容", ((EditText) second.get().findViewById(R.id.content)).getText().toString());
    second.get().findViewById(R.id.menu_text).performClick();
    waitToast("发布成功");
    second.pause().stop().destroy();

    TopicPostActivity third = open(TopicPostActivity.class, intent);
    assertEquals("", ((EditText) third.findViewById(R.id.title)).getText().toString());
    assertEquals("", ((EditText) third.findViewById(R.id.content)).getText().toString());
  }

  @Test
  public void editingAnExistingTopicOrReplyKeepsTheNewOnesDraft() {
    Intent newTopic = new Intent().putExtra("url", "topic/post?board_id=5");
    ActivityController<TopicPostActivity> topic = Robolectric.buildActivity(TopicPostActivity.class, newTopic).setup();
    ((EditText) topic.get().findViewById(R.id.title)).setText("草稿标题");
    ((EditText) topic.get().findViewById(R.id.content)).setText("草稿内容");
    topic.pause().stop().destroy();
    // An edit screen for topic 2 is opened and closed in between; its loaded title and body must
    // not overwrite the new-topic draft.
    Robolectric.buildActivity(TopicPostActivity.class, new Intent().putExtra("is_edit", true).putExtra("topic_id", "2")
        .putExtra("title", "跨专业考计算机难吗？").putExtra("value", "本科学数学")).setup().pause().stop().destroy();
    TopicPostActivity again = open(TopicPostActivity.class, newTopic);
    assertEquals("草稿标题", ((EditText) again.findViewById(R.id.title)).getText().toString());
    assertEquals("草稿内容", ((EditText) again.findViewById(R.id.content)).getText().toString());

    Intent newReply = new Intent().putExtra("url", "topic/reply").putExtra("refer_id", "2");
    ActivityController<CommentPostActivity> reply = Robolectric.buildActivity(CommentPostActivity.class, newReply).setup();
    ((EditText) reply.get().findViewById(R.id.content)).setText("回复草稿");
    reply.pause().stop().destroy();
    // The same for replies: editing reply 2 must leave the new reply's draft to refer_id 2 as it
    // was.
    Robolectric.buildActivity(CommentPostActivity.class, new Intent(newReply).putExtra("is_edit", true)
        .putExtra("reply_id", "2").putExtra("value", "谢谢老师！")).setup().pause().stop().destroy();
    CommentPostActivity replyAgain = open(CommentPostActivity.class, newReply);
    assertEquals("回复草稿", ((EditText) replyAgain.findViewById(R.id.content)).getText().toString());
  }

  /** What the list sees when the user scrolls to its last row and lets go. */
  private static void scrollToEnd(ListView list) {
    // Robolectric's shadow returns the listener the list registered, so the test drives it
    // directly instead of flinging the view.
    AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
    int count = list.getAdapter().getCount();
    // First visible 0 and visible count equal to the total tell the listener the last row is on
    // screen. This call comes before the idle state change, which is what starts the load.
    listener.onScroll(list, 0, count, count);
    listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    // Lets the request and its posted callbacks run before the caller checks the data.
    idleBriefly();
  }
}
