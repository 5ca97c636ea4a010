package com.norlano.job.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.widget.TextView;

import com.norlano.HSApplication;
import com.norlano.WithServer;
import com.norlano.activity.MainActivity;
import com.norlano.activity.UpgradeActivity;
import com.norlano.network.HttpQueueHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** Job 23: checking for a newer version, downloading its APK and offering to install it. */
public class UpgradeTest extends WithServer {
  @Before
  public void signedOutWithFreshPrefs() {
    // HSApplication keeps one prefs object for the whole run: start each test from none, signed out
    HSApplication.getPrefs().edit().clear().putString("api_host", server.getHost()).commit();
    HSApplication.logout();
    HSApplication.setTimestamp(0);
  }


  @Test
  public void newerVersionIsDownloadedIntoTheApkDir() throws Exception {
    mountStorage();
    File apk = new File(Utils.getApkDir() + "Norlano_1.1.apk");
    UpgradeActivity upgrade = open(UpgradeActivity.class, new Intent());
    waitUntil("upgrade prompt", () -> message().contains("发现新版本1.1"));

    // the APK host is one the device trusts (the app pins its certificate for API calls only)
    SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
    HttpsURLConnection.setDefaultSSLSocketFactory(HttpQueueHelper.createSslContext().getSocketFactory());
    try {
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      waitUntil("apk downloaded", () -> upgrade.isFinishing());
    } finally {
      HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
    }

    assertTrue(apk.length() > 0);
    assertEquals("1.1", PrefHelper.getString("apk_version_code"));
  }

  @Test
  public void downloadedApkIsOfferedForInstallAtStart() throws Exception {
    mountStorage();
    PrefHelper.putString("apk_version_code", "1.1");
    File apk = new File(Utils.getApkDir() + "Norlano_1.1.apk");
    Files.write(apk.toPath(), new byte[] {1});

    MainActivity main = open(MainActivity.class, new Intent());
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(message().contains("已在WIFI状态下载完毕"));
    prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleBriefly();

    Intent install = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals(apk.getAbsolutePath(), install.getData().getPath());
  }

  private static String message() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    if (dialog == null) {
      return "";
    }
    StringBuilder out = new StringBuilder();
    collect(dialog.getWindow().getDecorView(), out);
    return out.toString();
  }

  private static void collect(android.view.View view, StringBuilder out) {
    if (view instanceof TextView) {
      out.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
        collect(((android.view.ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  /** A mounted primary volume (Robolectric starts with none), taken as the app's storage. */
  private static void mountStorage() throws Exception {
    File root = Files.createTempDirectory("sdcard").toFile();
    StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.STORAGE_SERVICE);
    shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", root, "sdcard",
        android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
    HSApplication.setStorageDir(true);
  }
}
