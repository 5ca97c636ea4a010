/*
 * Feeds push messages into the app as PUSH_MESSAGE broadcasts to its own package and checks what
 * the receiver does with them. A content push must post one notification and appear in
 * PushListActivity; tapping its row starts CourseDetailActivity with the action url. A logout push
 * naming another device must end the session and go through LogoutActivity's dialog to the login
 * screen. push idles after each broadcast, so the receiver's work is done before the asserts run.
 */
package com.norlano.job.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.CourseDetailActivity;
import com.norlano.activity.LoginActivity;
import com.norlano.activity.LogoutActivity;
import com.norlano.activity.PushListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 25: XG push messages (the flavor's MessageReceiver), the push history, the logout push. */
public class PushTest extends WithServer {
  @Test
  public void pushIsNotifiedListedAndOpensItsTarget() throws Exception {
    // nanoTime makes the title unique, so the history row that matches can only be this push.
    String title = "新课上线 " + System.nanoTime();
    push(title, "考研英语全程班开课了", new JSONObject().put("action", "course_detail")
        .put("action_url", HSApplication.getApiBaseUrl() + "course/detail?course_id=1"));

    NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    // This single broadcast must produce exactly one notification.
    assertEquals(1, shadowOf(notifications).getAllNotifications().size());

    PushListActivity list = open(PushListActivity.class, new Intent());
    ListView rows = (ListView) list.findViewById(R.id.lv_pushList);
    int position = -1;
    // If several rows match, the loop keeps the last matching position.
    for (int i = 0; i < rows.getAdapter().getCount(); i++) {
      if (texts(rows.getAdapter().getView(i, null, rows)).contains(title)) {
        position = i;
      }
    }
    assertTrue("pushed row listed", position >= 0);
    rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);

    Intent next = startedBy(list, CourseDetailActivity.class);
    assertTrue(next.getStringExtra("url").endsWith("course/detail?course_id=1"));
  }

  @Test
  public void logoutPushFromAnotherDeviceEndsTheSession() throws Exception {
    login();
    // The custom content names another device, the logged-in user id 1 and the message to show.
    push("", "", new JSONObject().put("action", "logout").put("action_url", "logout")
        .put("device_id", "another-device").put("user_id", "1").put("message", "您的账号已在其他设备登录"));

    assertFalse(HSApplication.isLoggedIn());
    // The receiver starts LogoutActivity without a screen, so it is found on the application's
    // shadow.
    Intent logout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(LogoutActivity.class.getName(), logout.getComponent().getClassName());

    LogoutActivity dialog = open(LogoutActivity.class, logout);
    // Confirming the logout dialog must start the login screen.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleBriefly();
    assertEquals(LoginActivity.class.getName(),
        shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
  }

  /** Delivers a push as the XG service does: a PUSH_MESSAGE broadcast to the app's receiver. */
  private static void push(String title, String content, JSONObject custom) {
    // Title, content and the custom JSON as a string ride as extras; setPackage limits delivery to
    // this app's receivers.
    Intent intent = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
        .setPackage(RuntimeEnvironment.getApplication().getPackageName())
        .putExtra("title", title).putExtra("content", content).putExtra("custom_content", custom.toString());
    RuntimeEnvironment.getApplication().sendBroadcast(intent);
    idleBriefly();
  }
}
