/*
 * Covers the about page and sharing the app from it. The page is filled from config/aboutUs. The
 * share sheet appears when the show_share_about pref is on and WeChat is installed. A share the
 * host cancels fetches share/shareInfo but never records share/post. A completed share records it,
 * and the user's score on the last tab shows the result.
 */
package com.norlano.job.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.AboutUsActivity;
import com.norlano.activity.MainActivity;
import com.norlano.util.PrefHelper;

import cn.sharesdk.framework.Platform;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 22 and 31: "about us" from config/aboutUs, and sharing the app from it. */
public class AboutUsTest extends WithServer {
  @Test
  public void showsVersionTextAndContacts() {
    AboutUsActivity about = open(AboutUsActivity.class, new Intent());
    waitUntil("about us", () -> shown(about).contains("版权所有"));

    String screen = shown(about);
    assertTrue(screen, screen.contains("当前版本：1.0"));
    assertTrue(screen, screen.contains("专注考研辅导"));
    assertTrue(screen, screen.contains("客服电话"));
    assertTrue(screen, screen.contains("400-000-0000"));
  }

  @Test
  public void shareThatTheShareHostCancelsIsNotRecorded() {
    // Without completeNextShareForTest the share host reports a cancel.
    PopupWindow sheet = shareToWechat();

    assertFalse(sheet.isShowing());
    assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
    // Share info is fetched before sharing, but only a completed share is recorded.
    assertTrue(server.getServed().contains("share/shareInfo"));
    assertFalse(server.getServed().contains("share/post"));
  }

  @Test
  public void completedShareIsRecordedAndScored() {
    login();
    // Makes the next share report success.
    Platform.completeNextShareForTest();
    shareToWechat();
    waitUntil("share record", () -> server.getServed().contains("share/post"));
    // Lets the app handle the record's response before the main screen opens.
    idleBriefly();

    // the stored share adds its point to the user's score on the "我的" tab
    MainActivity main = open(MainActivity.class, new Intent());
    ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_container);
    // Six tabs; index 5 is "我的".
    waitUntil("tabs", () -> tabs.getChildCount() == 6);
    tabs.getChildAt(5).performClick();
    waitUntil("score", () -> shown(main).contains("积分 133"));
  }

  /** Opens the about page's share sheet (switched on by config/config, WeChat installed) and taps WeChat. */
  private PopupWindow shareToWechat() {
    // Set here directly, since no config/config response is waited for.
    PrefHelper.putBoolean("show_share_about", true);
    PackageInfo wechat = new PackageInfo();
    wechat.packageName = "com.tencent.mm";
    wechat.applicationInfo = new ApplicationInfo();
    wechat.applicationInfo.packageName = "com.tencent.mm";
    // Robolectric's package manager now reports WeChat, so the sheet offers it.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

    AboutUsActivity about = open(AboutUsActivity.class, new Intent());
    waitUntil("about us", () -> shown(about).contains("版权所有"));
    about.findViewById(R.id.menu_text).performClick();
    // The sheet appears only after the page data loads, so the test waits for it.
    waitUntil("share sheet", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

    PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    sheet.getContentView().findViewById(R.id.ll_share_wechat).performClick();
    idleBriefly();
    return sheet;
  }
}
