/*
 * Opens MainActivity's last tab and checks what SettingFragment shows and starts, for a visitor
 * and for a logged-in user. openSettingTab waits for six tab views, clicks the sixth and waits for
 * the tab's content, so every test starts from a fully shown tab. The tests then follow the level
 * entry into the scores screen and its notice dialog, and the message entry and its flag in
 * PrefHelper. A last test checks an activity banner whose color string the app cannot read.
 */
package com.norlano.job.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.ErrorDialogActivity;
import com.norlano.activity.MainActivity;
import com.norlano.activity.MessageListActivity;
import com.norlano.activity.ProfileSettingActivity;
import com.norlano.activity.ScoreListActivity;
import com.norlano.fragment.SettingFragment;
import com.norlano.network.JsonObject;
import com.norlano.util.PrefHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 21: the "我的" tab, for a visitor and for a signed-in user (user/activity banners). */
public class SettingTabTest extends WithServer {

  @Before
  public void configFetchedToday() {
    // job 1 covers the config fetch; here it would add the upgrade prompt
    HSApplication.setTimestamp(System.currentTimeMillis());
  }

  @Test
  public void visitorSeesLoginAndNoOrders() {
    MainActivity main = openSettingTab();
    // Idling first means any start the tab triggers would be recorded before the null check.
    idleBriefly();

    String screen = shown(main);
    assertTrue(screen, screen.contains("登录"));
    assertFalse(screen, screen.contains("我的订单"));
    assertFalse(screen, screen.contains("积分"));
    // Opening the tab as a visitor starts nothing.
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void userSeesNameOrdersLevelAndScore() {
    login();
    MainActivity main = openSettingTab();
    // The score text is the one waited on; the remaining asserts read the same screen.
    waitUntil("level and score", () -> shown(main).contains("积分 132"));

    String screen = shown(main);
    assertTrue(screen, screen.contains("小张同学"));
    assertTrue(screen, screen.contains("我的订单"));
    assertTrue(screen, screen.contains("等级 Lv2"));
    assertTrue(screen, screen.contains("每日打卡领积分"));

    tap(main, "个人设置");
    assertEquals(ProfileSettingActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void levelNoticeLeadsToTheScores() {
    login();
    MainActivity main = openSettingTab();
    waitUntil("level", () -> shown(main).contains("等级 Lv2"));
    tap(main, "等级 Lv2");
    ScoreListActivity level = open(ScoreListActivity.class, startedBy(main, ScoreListActivity.class));
    // The scores screen starts the notice by itself. Peeking waits for it without taking it from
    // the queue, so startedBy can still read it.
    waitUntil("notice", () -> shadowOf(level).peekNextStartedActivity() != null);

    ErrorDialogActivity notice = open(ErrorDialogActivity.class, startedBy(level, ErrorDialogActivity.class));
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(find(dialog.getWindow().getDecorView(), "每满100积分升一级") != null);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleBriefly();
    // The notice's button opens the score list for user/score and closes the level screen.
    assertTrue(startedBy(notice, ScoreListActivity.class).getStringExtra("url").endsWith("user/score"));
    assertTrue(level.isFinishing());
  }

  @Test
  public void newMessagesOpenTheRefreshedListAndClearTheBadge() {
    // The flag is set before the tab is opened, so the tab sees unread messages.
    PrefHelper.putBoolean("key_message_update", true);
    MainActivity main = openSettingTab();
    tap(main, "我的消息");
    assertTrue(startedBy(main, MessageListActivity.class).getBooleanExtra("refresh", false));
    // Opening messages asks the list to refresh and clears the flag.
    assertFalse(PrefHelper.getBoolean("key_message_update", false));
  }

  @Test
  public void activityColorTheAppCannotReadKeepsTheTab() throws Exception {
    login();
    MainActivity main = openSettingTab();
    waitUntil("activity", () -> shown(main).contains("每日打卡领积分"));
    for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof SettingFragment) {
        ((SettingFragment) fragment).onJsonLoaded(new JsonObject(new JSONObject()
            .put("activity", new JSONObject().put("title", "新活动").put("color", "3F8FE0"))));
      }
    }
    assertTrue(shown(main).contains("新活动"));
  }

  private MainActivity openSettingTab() {
    MainActivity main = open(MainActivity.class, new Intent());
    ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_container);
    // The tab bar must hold six tabs; the settings tab is the last, at index 5.
    waitUntil("tabs", () -> tabs.getChildCount() == 6);
    tabs.getChildAt(5).performClick();
    waitUntil("setting tab", () -> shown(main).contains("关于我们"));
    return main;
  }

}
