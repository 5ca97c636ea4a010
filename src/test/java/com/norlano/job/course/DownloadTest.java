/*
 * Drives the whole download flow against the test server. The real DownloadService is bound, the
 * network is faked as Wi-Fi, and a catalog row's button downloads video 3 into the temp directory,
 * after which the same row plays the local file. The file is then followed through the video
 * manager, the per-course list, the player and delete-all. The other tests cover the stored size
 * of an unfinished row, a switch to mobile data, and the cache screen; shared state lives in the
 * download table, the application's request map and the preferences.
 */
package com.norlano.job.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.CacheManageActivity;
import com.norlano.activity.CourseDetailActivity;
import com.norlano.activity.DialogActivity;
import com.norlano.activity.VideoFinishActivity;
import com.norlano.activity.VideoManageActivity;
import com.norlano.activity.VideoPlayActivity;
import com.norlano.database.DBHelperVideoDownload;
import com.norlano.fragment.CourseCatalogFragment;
import com.norlano.service.DownloadService;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/** Job 18: download a course video, list it in the video cache, play it offline, delete it. */
public class DownloadTest extends WithServer {

  /**
   * Installs a connected NetworkInfo of the given type as the active network. The type name is
   * also set by reflection, so code reading getTypeName sees WIFI or MOBILE.
   */
  private static void setNetwork(int type) {
    Application app = RuntimeEnvironment.getApplication();
    NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
        NetworkInfo.State.CONNECTED);
    ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
  }

  /**
   * Reads the URI handed to the first VideoView under the activity's window, taken from its
   * private mUri field.
   */
  private static String playing(Activity activity) {
    return ReflectionHelpers.getField(Videos.videoOf(activity.getWindow().getDecorView()), "mUri").toString();
  }

  /**
   * Finds a pager page by the tag FragmentPagerAdapter gives its fragments, so the page must
   * already have been created.
   */
  private static Fragment page(FragmentActivity activity, int pager, int index) {
    return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + index);
  }

  @Test
  public void downloadsPlaysOfflineListsAndDeletes() {
    Application app = RuntimeEnvironment.getApplication();
    // Binding to this component is routed to the service instance created here, so the app's
    // bindService reaches a live service.
    DownloadService service = Robolectric.setupService(DownloadService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
        service.onBind(new Intent(app, DownloadService.class)));
    setNetwork(ConnectivityManager.TYPE_WIFI);
    login();

    CourseDetailActivity course = open(CourseDetailActivity.class,
        new Intent().putExtra("url", HSApplication.getApiBaseUrl() + "course/detail?course_id=2"));
    ((ViewPager) course.findViewById(R.id.vp_container)).setCurrentItem(1);
    // Page 1 was selected just above, so the pager has created this fragment; its videos field
    // stays null until the catalog has loaded.
    CourseCatalogFragment catalog = (CourseCatalogFragment) page(course, R.id.vp_container, 1);
    waitUntil("catalog", () -> catalog.videos != null);
    ListView rows = catalog.getView().findViewById(R.id.clv_detail_container);
    View row = rows.getAdapter().getView(0, null, rows);
    row.findViewById(R.id.pb_download_video).performClick();

    File file = new File(Utils.getAppTempDir() + "3.hs");
    // Passes only when the file exists and the table row for video 3 has reached state "2" as
    // well.
    waitUntil("download", () -> file.exists() && "2".equals(Videos.state("3")));
    assertTrue(file.length() > 0);

    // A downloaded video plays from the local file.
    row.findViewById(R.id.pb_download_video).performClick();
    assertEquals(file.getPath(), playing(course));

    VideoManageActivity manage = open(VideoManageActivity.class, new Intent());
    Fragment finished = page(manage, R.id.vp_fragment_container, 1);
    assertTrue(texts(finished.getView()).contains("考研政治速成课"));
    assertFalse(texts(page(manage, R.id.vp_fragment_container, 0).getView()).contains("马克思主义"));
    ListView courses = finished.getView().findViewById(R.id.lv_download_container);
    // Clicking the first finished course starts the per-course list, with uid "2", the course id
    // the detail page was opened with.
    courses.performItemClick(courses.getAdapter().getView(0, null, courses), 0, 0);
    Intent videos = shadowOf(manage).getNextStartedActivity();
    assertEquals("2", videos.getStringExtra("uid"));

    VideoFinishActivity local = open(VideoFinishActivity.class, videos);
    assertTrue(((TextView) local.findViewById(R.id.tv_sdcard_total)).getText().toString().startsWith("全部："));
    ListView list = local.findViewById(R.id.lv_download_container);
    assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("第1讲 马克思主义基本原理"));
    // The row's size text must equal the downloaded file's length as formatted by
    // Utils.formatByteSize.
    assertTrue(texts(list.getAdapter().getView(0, null, list)).contains(Utils.formatByteSize(file.length())));
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    VideoPlayActivity player = open(VideoPlayActivity.class, shadowOf(local).getNextStartedActivity());
    player.findViewById(R.id.rl_video_cover).performClick();
    assertEquals(file.getPath(), Uri.parse(playing(player)).getPath());

    // Delete-all asks first; only the positive button removes the file, the table row and the list
    // entries.
    local.findViewById(R.id.tv_delete_all).performClick();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitUntil("deleted", () -> !file.exists());
    assertEquals(null, Videos.state("3"));
    assertEquals(0, list.getAdapter().getCount());
  }

  @Test
  public void pausedDownloadShowsItsSize() {
    DBHelperVideoDownload db = DBHelperVideoDownload.getInstance();
    // A state "1" row with a videoSize of 5000000 bytes shows on page 0 as 5000000 / 1048576 ≈
    // 4.768, which is "4.77 MB".
    db.insertVideo(new String[]{"1", "7", "课程", "", "", "1", "71", "", "视频71", "", "0", "0", "0", "1", ""});
    ContentValues size = new ContentValues();
    size.put("videoSize", 5000000L);
    db.updateVideo(size, "71");
    VideoManageActivity manage = open(VideoManageActivity.class, new Intent());
    assertTrue(texts(page(manage, R.id.vp_fragment_container, 0).getView()).contains("4.77 MB"));
  }

  @Test
  public void switchingToMobileStopsDownloadsAndAsks() {
    DownloadRequest pending = NoHttp.createDownloadRequest(HSApplication.getApiBaseUrl() + "files/video_1.avi",
        Utils.getCacheDir(), "1.hs", true, false);
    // Registers a pending request under its file name in the application-wide map, so the
    // connectivity broadcast has a request to cancel.
    HSApplication.getDownloadRequests().put("1.hs", pending);
    try {
      setNetwork(ConnectivityManager.TYPE_MOBILE);
      Application app = RuntimeEnvironment.getApplication();
      app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      idleBriefly();
      // The switch to mobile must cancel the request, read from its private canceled flag, and
      // start DialogActivity to ask.
      assertTrue((Boolean) ReflectionHelpers.getField(pending, "canceled"));
      Intent ask = shadowOf(app).getNextStartedActivity();
      assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());

      open(DialogActivity.class, ask);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertTrue(texts(dialog.getWindow().getDecorView()).contains("当前为移动网络"));
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idleBriefly();
      // Accepting the dialog stores today's date, in yyyy-MM-dd form, under
      // key_network_temp_download_date.
      assertEquals(Utils.formatDate(new Date(), "yyyy-MM-dd"),
          PrefHelper.getString("key_network_temp_download_date"));
    } finally {
      // The map is shared across the whole application, so it is emptied even when an assertion
      // fails.
      HSApplication.getDownloadRequests().clear();
    }
  }

  @Test
  public void cacheScreenShowsAndClearsTheCache() throws Exception {
    // A 2048-byte cache file must read as "2 KB" (2048 / 1024); clearing deletes it and the label
    // drops to "0 B".
    File cached = new File(Utils.getCacheDir() + "9.hs");
    try (FileOutputStream out = new FileOutputStream(cached)) {
      out.write(new byte[2048]);
    }
    CacheManageActivity screen = open(CacheManageActivity.class, new Intent());
    assertEquals("2 KB", ((TextView) screen.findViewById(R.id.cache_size)).getText().toString());
    screen.findViewById(R.id.clear).performClick();
    assertFalse(cached.exists());
    assertEquals("0 B", ((TextView) screen.findViewById(R.id.cache_size)).getText().toString());
  }
}
