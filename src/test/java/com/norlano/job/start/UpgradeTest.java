/*
 * Covers both halves of the upgrade flow. UpgradeActivity finds version 1.1, downloads its APK
 * into the APK directory and records the version in PrefHelper. MainActivity finds a recorded
 * version whose file is present and offers to install it. message returns the latest alert
 * dialog's text, or an empty string while none has been shown, so a wait can poll it before any
 * dialog exists.
 */
package com.norlano.job.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.norlano.WithServer;
import com.norlano.activity.MainActivity;
import com.norlano.activity.UpgradeActivity;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;


/** Job 23: checking for a newer version, downloading its APK and offering to install it. */
public class UpgradeTest extends WithServer {
  @Test
  public void newerVersionIsDownloadedIntoTheApkDir() throws Exception {
    // The file name is built from the version the server offers.
    File apk = new File(Utils.getApkDir() + "Norlano_1.1.apk");
    UpgradeActivity upgrade = open(UpgradeActivity.class, new Intent());
    waitUntil("upgrade prompt", () -> message().contains("发现新版本1.1"));

    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The activity finishes once the download has been written.
    waitUntil("apk downloaded", () -> upgrade.isFinishing());

    assertTrue(apk.length() > 0);
    assertEquals("1.1", PrefHelper.getString("apk_version_code"));
  }

  @Test
  public void downloadedApkIsOfferedForInstallAtStart() throws Exception {
    // This test writes the version and a one-byte file itself, so it does not depend on the
    // download test.
    PrefHelper.putString("apk_version_code", "1.1");
    File apk = new File(Utils.getApkDir() + "Norlano_1.1.apk");
    Files.write(apk.toPath(), new byte[] {1});

    MainActivity main = open(MainActivity.class, new Intent());
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(message().contains("已在WIFI状态下载完毕"));
    prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleBriefly();

    Intent install = shadowOf(main).getNextStartedActivity();
    // The install intent views the recorded file's path with the APK MIME type.
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals(apk.getAbsolutePath(), install.getData().getPath());
  }

  private static String message() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Before any dialog has been shown there is none to read.
    if (dialog == null) {
      return "";
    }
    return texts(dialog.getWindow().getDecorView());
  }
}
