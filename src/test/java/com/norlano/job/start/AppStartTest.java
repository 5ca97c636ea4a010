/*
 * Checks what the launcher screen does at start. It requests config/tabs, config/config,
 * config/startAd and order/expireVideo, then builds six tabs from the result. Parts of the config
 * go into PrefHelper, and a newer server version opens a cancelable upgrade prompt. Other tests
 * check that a rejected token logs the user out and that downloads of expired courses are deleted.
 * With the server down, the tabs offer a reload that works once the server returns.
 */
package com.norlano.job.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.MainActivity;
import com.norlano.activity.UpgradeActivity;
import com.norlano.database.DBHelperVideoDownload;
import com.norlano.network.JsonObject;
import com.norlano.server.Server;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job 1: the launcher screen loads its tabs, the app config, the start ad and the expired videos. */
public class AppStartTest extends WithServer {

  @Test
  public void startBuildsTabsStoresConfigAndOffersUpgrade() {
    MainActivity main = open(MainActivity.class, new Intent());
    // All four start requests must be served; their order is not fixed.
    waitUntil("start requests", () -> server.getServed().containsAll(java.util.Arrays.asList(
        "config/tabs", "config/config", "config/startAd", "order/expireVideo")));
    // Lets their responses be handled before the screen is read.
    idleBriefly();

    String screen = shown(main);
    for (String tab : new String[] {"首页", "资讯", "题库", "论坛", "学习", "我的"}) {
      assertTrue(tab + " in\n" + screen, screen.contains(tab));
    }
    assertEquals(6, ((android.view.ViewGroup) main.findViewById(R.id.ll_container)).getChildCount());
    // These three prefs come from config/config and config/startAd.
    assertTrue(PrefHelper.getBoolean("show_share_about", false));
    assertEquals("考研学习", PrefHelper.getString("water"));
    assertTrue(PrefHelper.getString("start_ad_image_datas").contains("start_ad.png"));

    // the server's 1.1 is newer than this 1.0: a cancelable prompt for it
    Intent upgrade = startedBy(main, UpgradeActivity.class);
    assertEquals("1.1", upgrade.getStringExtra("version"));
    assertTrue(upgrade.getBooleanExtra("cancelable", false));
    assertTrue(upgrade.getStringExtra("msg").contains("1.1"));
  }

  @Test
  public void tokenTheServerRejectsLogsOut() throws Exception {
    // A token the server does not accept; locally the user counts as logged in until a response
    // says otherwise.
    HSApplication.updateUserInfo(new JsonObject(new JSONObject().put("user_id", "1").put("token", "stale")));
    assertTrue(HSApplication.isLoggedIn());

    open(MainActivity.class, new Intent());
    waitForRequests(0, 4);

    // The server's rejection has cleared the stored login.
    assertFalse(HSApplication.isLoggedIn());
  }

  @Test
  public void downloadsOfExpiredCoursesAreDeleted() throws Exception {
    // the user's access to course 1 (videos 1 and 2) ended yesterday
    JSONObject data = serverData();
    // expire_time is in seconds: now minus 86400, one day ago.
    data.getJSONArray("user_courses").put(new JSONObject().put("uid", "9").put("user_id", "1")
        .put("course_id", "1").put("is_free", 0).put("expire_time", System.currentTimeMillis() / 1000 - 86400));
    restartServer(data);

    DBHelperVideoDownload db = DBHelperVideoDownload.getInstance();
    db.deleteAllVideos();
    // Two download rows, one from the expired course and one from another; their files are 1.hs
    // and 4.hs.
    db.insertVideo(new String[] {"1", "1", "考研英语全程班", "", "", "2", "1", "", "第一讲", "", "100", "60", "10", "2", ""});
    db.insertVideo(new String[] {"1", "3", "高等数学精讲", "", "", "1", "4", "", "第一讲", "", "100", "60", "10", "2", ""});
    File expired = new File(Utils.getAppTempDir() + "1.hs");
    File kept = new File(Utils.getAppTempDir() + "4.hs");
    // Creates the temp directory in case it does not exist yet.
    expired.getParentFile().mkdirs();
    Files.write(expired.toPath(), new byte[] {1});
    Files.write(kept.toPath(), new byte[] {1});

    open(MainActivity.class, new Intent());
    // Both the file and its row must go; "4" left means only the other course's row remains.
    waitUntil("expired video removed", () -> !expired.exists() && videoIds(db).equals("4"));

    // The download from the course still held is kept.
    assertTrue(kept.exists());
  }

  @Test
  public void tabsThatCannotLoadOfferReload() throws Exception {
    // The port is kept so the restarted server is reached by the same requests.
    int port = server.getPort();
    server.stop();

    MainActivity main = open(MainActivity.class, new Intent());
    View reload = main.findViewById(R.id.reload_view);
    waitUntil("reload view", () -> reload.getVisibility() == View.VISIBLE);
    // The failed start also shows the network error toast.
    assertEquals(main.getString(R.string.error_please_check_network), ShadowToast.getTextOfLatestToast());

    // Restarts the server from stubs/server on the same port.
    server = Server.start(new File("stubs/server"), port, true);
    reload.performClick();
    waitUntil("tabs", () -> shown(main).contains("论坛"));
    // Once the tabs load, the reload view hides again.
    assertEquals(View.GONE, reload.getVisibility());
  }

  /**
   * Joins every stored videoId into one string, so "4" means a single row with id 4.
   */
  private static String videoIds(DBHelperVideoDownload db) {
    StringBuilder ids = new StringBuilder();
    Cursor c = db.queryAllVideoIds();
    while (c.moveToNext()) {
      ids.append(c.getString(c.getColumnIndex("videoId")));
    }
    // Closed after reading so the cursor does not stay open.
    c.close();
    return ids.toString();
  }
}
