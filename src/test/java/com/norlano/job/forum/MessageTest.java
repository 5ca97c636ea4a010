/*
 * Covers a user profile, a private message sent from it, and both message lists. The first test
 * goes from the profile button to the composer, then checks the "sent" tab. The second opens a
 * received message from the list, checks its unread mark clears, and checks that a reply from the
 * message view is addressed back to the sender.
 */
package com.norlano.job.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norlano.R;
import com.norlano.activity.MessageListActivity;
import com.norlano.activity.MessagePostActivity;
import com.norlano.activity.MessageViewActivity;
import com.norlano.activity.UserInfoActivity;

import org.junit.Test;

/** Jobs 28 and 29: a user's profile, a private message to them, and the message lists. */
public class MessageTest extends ForumScreens {
  /**
   * A message from 李老师 in the server data, received by the logged-in user and still unread.
   */
  private static final String RECEIVED = "你好，帖子里的问题已经回复了。";

  @Test
  public void messagesAnotherUserFromTheirProfile() {
    login();
    Intent intent = new Intent();
    intent.putExtra("url", "user/userInfo?user_id=2");
    UserInfoActivity user = open(UserInfoActivity.class, intent);
    waitShown(user, "李老师");
    assertTrue(shown(user).contains("北京大学"));

    user.findViewById(R.id.send_message).performClick();
    MessagePostActivity post = next(user, MessagePostActivity.class);
    ((EditText) post.findViewById(R.id.content)).setText("老师好，想请教择校问题");
    post.findViewById(R.id.menu_text).performClick();
    waitToast("发送成功");
    // A successful send closes the composer.
    assertTrue(post.isFinishing());

    MessageListActivity messages = open(MessageListActivity.class, new Intent());
    // Switches the list to sent messages, where the new one must appear.
    tap(messages, "发出的");
    waitShown(messages, "老师好，想请教择校问题");
  }

  @Test
  public void opensAReceivedMessageWhichThenReadsAsRead() {
    login();
    MessageListActivity messages = open(MessageListActivity.class, new Intent());
    waitShown(messages, RECEIVED);
    View row = row(messages.getWindow().getDecorView(), RECEIVED);
    assertTrue(shown(messages).contains("来自：李老师"));
    // A visible indicator marks the row as unread.
    assertEquals(View.VISIBLE, row.findViewById(R.id.indicator).getVisibility());

    tap(messages, RECEIVED);
    MessageViewActivity view = next(messages, MessageViewActivity.class);
    waitShown(view, RECEIVED);
    // The same list row, not reloaded, loses its indicator once the message is opened.
    assertEquals(View.GONE,
        row(messages.getWindow().getDecorView(), RECEIVED).findViewById(R.id.indicator).getVisibility());

    view.findViewById(R.id.menu_text).performClick();
    MessagePostActivity reply = next(view, MessagePostActivity.class);
    // The reply composer gets the sender's user id, 2, under user_read.
    assertEquals("2", reply.getIntent().getStringExtra("user_read"));
  }
}
