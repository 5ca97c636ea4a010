/*
 * Drives the course detail page against the local server: audition playback of an unbought course,
 * the cart, the info, catalog and related tabs, and the catalog's paging. It also covers a
 * downloaded video picked while an ad plays. Some tests rewrite the server's data first and
 * restart it with restartServer before opening the page. Private player and page fields are read
 * with ReflectionHelpers to check which URI is playing and which state the page keeps. The last
 * test checks two list adapters directly without a server call.
 */
package com.norlano.job.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.VideoView;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.CourseDetailActivity;
import com.norlano.activity.ShopCartActivity;
import com.norlano.activity.VideoDetailActivity;
import com.norlano.adapter.FavorCourseAdapter;
import com.norlano.adapter.VideoListAdapter;
import com.norlano.database.DBHelperVideoDownload;
import com.norlano.entity.VideoEntity;
import com.norlano.fragment.CourseCatalogFragment;
import com.norlano.network.JsonObject;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

/** Job 12: the course page, its audition playback and the cart. */
public class CourseDetailTest extends WithServer {

  /**
   * Returns the controller rather than the activity so tests can pause and resume it. The wait
   * ends once the loaded detail shows its validity label.
   */
  private ActivityController<CourseDetailActivity> openCourse(String courseId) {
    Intent intent = new Intent().putExtra("url", HSApplication.getApiBaseUrl() + "course/detail?course_id=" + courseId);
    ActivityController<CourseDetailActivity> controller = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup();
    waitUntil("course page", () -> shown(controller.get()).contains("有效期"));
    return controller;
  }

  @Test
  public void auditionPlaysWithRefererKeepsPositionAndStopsAtTheLimit() {
    login();
    ActivityController<CourseDetailActivity> controller = openCourse("1");
    CourseDetailActivity page = controller.get();
    waitUntil("title and price", () -> shown(page).contains("考研英语全程班") && shown(page).contains("¥599.00"));

    page.findViewById(R.id.rl_video_cover).performClick();
    VideoView video = Videos.videoOf(page.findViewById(R.id.ijk_video_view));
    // mUri and mHeaders are VideoView's private fields for the source set on it, so this checks
    // exactly what the page handed to the player.
    Uri uri = ReflectionHelpers.getField(video, "mUri");
    Map<String, String> headers = ReflectionHelpers.getField(video, "mHeaders");
    assertEquals(HSApplication.getApiBaseUrl() + "files/video_1.avi", uri.toString());
    assertEquals(uri.toString(), headers.get("Referer"));

    video.seekTo(5000);
    // Pausing stores the position under the pref key "1", the course id here.
    controller.pause();
    assertEquals(5000, PrefHelper.getInt("1"));
    controller.resume();

    // The course is not bought: past the 60 s audition the player stops and asks to buy.
    video.seekTo(61000);
    // Lets the page's position check run on the looper so the dialog is shown.
    idleBriefly();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertTrue(texts(dialog.getWindow().getDecorView()).contains("试听结束"));
    assertFalse(video.isPlaying());

    // Completion is simulated through the listener the page registered. Afterwards the position
    // key "1" is gone from prefs.
    shadowOf(video).getOnCompletionListener().onCompletion(null);
    assertEquals(View.VISIBLE, page.findViewById(R.id.ll_complete_notice).getVisibility());
    assertFalse(HSApplication.getPrefs().contains("1"));
  }

  @Test
  public void addsToCartAndOpensTheCart() {
    login();
    CourseDetailActivity page = openCourse("1").get();
    page.findViewById(R.id.tv_add_cart).performClick();
    waitForPath("cart/add", 1);
    assertTrue(ShadowToast.showedToast("已加入购物车"));

    page.findViewById(R.id.ll_bottom_cart).performClick();
    Intent next = startedBy(page, ShopCartActivity.class);
    ShopCartActivity cart = open(ShopCartActivity.class, next);
    waitUntil("cart", () -> shown(cart).contains("考研英语全程班"));
  }

  @Test
  public void tabsShowInfoCatalogAndRelatedCourses() {
    CourseDetailActivity page = openCourse("1").get();
    waitUntil("info tab", () -> shown(page).contains("每周二、四晚八点直播") && shown(page).contains("已更新2讲"));
    ((ViewPager) page.findViewById(R.id.vp_container)).setCurrentItem(1);
    waitUntil("catalog tab", () -> shown(page).contains("第2讲 长难句分析"));
    ((ViewPager) page.findViewById(R.id.vp_container)).setCurrentItem(2);
    waitUntil("related tab", () -> shown(page).contains("考研政治速成课"));
    assertFalse(shown(page).contains("高等数学精讲"));
  }

  @Test
  public void videoRowOpensTheVideoPage() {
    login();
    CourseDetailActivity page = openCourse("1").get();
    ((ViewPager) page.findViewById(R.id.vp_container)).setCurrentItem(1);
    waitUntil("catalog tab", () -> shown(page).contains("第2讲 长难句分析"));
    tap(page, "第2讲 长难句分析");
    assertTrue(startedBy(page, VideoDetailActivity.class).getStringExtra("url").endsWith("video/detail?video_id=2"));
  }

  @Test
  public void aDownloadedVideoPickedDuringTheAdPlaysAloneAndSeekable() throws Exception {
    JSONObject data = serverData();
    // The first video gets an ad URL, and a user_courses row ties user 1 to course 1, so the page
    // treats the course as owned.
    data.getJSONArray("videos").getJSONObject(0).put("url_prefix", "https://v.example/ad.mp4");
    data.getJSONArray("user_courses").put(new JSONObject().put("uid", "9").put("user_id", "1")
        .put("course_id", "1").put("is_free", 0).put("expire_time", 1893456000));
    restartServer(data);
    // A download record is put straight into the download database, and a one-byte file is written
    // at the cached name for video 2. The player is only checked for being pointed at that path.
    DBHelperVideoDownload.getInstance().insertVideo(new String[] {"1", "1", "考研英语全程班", "", "", "2", "2", "",
        "第2讲 长难句分析", "", "100", "60", "10", "2", ""});
    File cached = new File(Utils.getAppTempDir() + Utils.toEncryptedName("2"));
    cached.getParentFile().mkdirs();
    Files.write(cached.toPath(), new byte[] {1});
    login();
    CourseDetailActivity page = openCourse("1").get();
    View player = page.findViewById(R.id.ijk_video_view);
    VideoView video = Videos.videoOf(player);

    page.findViewById(R.id.rl_video_cover).performClick();
    // The cover click plays the ad URL first.
    assertEquals("https://v.example/ad.mp4", ReflectionHelpers.getField(video, "mUri").toString());
    ((ViewPager) page.findViewById(R.id.vp_container)).setCurrentItem(1);
    CourseCatalogFragment catalog = (CourseCatalogFragment) page.getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.vp_container + ":1");
    waitUntil("catalog", () -> catalog.videos != null);
    ListView rows = catalog.getView().findViewById(R.id.clv_detail_container);
    // Row 1's download button, clicked while the ad plays, switches the player straight to the
    // cached file and enables seeking.
    rows.getAdapter().getView(1, null, rows).findViewById(R.id.pb_download_video).performClick();
    assertEquals(cached.getPath(), ReflectionHelpers.getField(video, "mUri").toString());
    assertTrue(((SeekBar) ReflectionHelpers.getField(player, "mSeekBar")).isEnabled());

    shadowOf(video).getOnCompletionListener().onCompletion(null);
    // After completion the player stays on the cached file rather than returning to the ad.
    assertEquals(cached.getPath(), ReflectionHelpers.getField(video, "mUri").toString());
    assertEquals(View.VISIBLE, page.findViewById(R.id.ll_complete_notice).getVisibility());
  }

  @Test
  public void catalogPagesSurviveARefreshAndANewView() throws Exception {
    // course 1 with 13 videos: two pages of the catalogue
    JSONObject data = serverData();
    // Eleven copies of the first video, numbered 5 to 15, are added to the videos the data file
    // already has, giving the 13 the page reports.
    for (int i = 5; i <= 15; i++) {
      data.getJSONArray("videos").put(new JSONObject(data.getJSONArray("videos").getJSONObject(0).toString())
          .put("uid", String.valueOf(i)).put("name", "第" + i + "讲"));
    }
    restartServer(data);

    CourseDetailActivity page = openCourse("1").get();
    ((ViewPager) page.findViewById(R.id.vp_container)).setCurrentItem(1);
    waitUntil("catalog tab", () -> shown(page).contains("13个视频，分为2页"));
    Fragment catalog = ReflectionHelpers.getField(page, "catalogFragment");
    Spinner pages = catalog.getView().findViewById(R.id.spinner_page_container);
    pages.setSelection(1);
    waitUntil("page 2", () -> shown(page).contains("第15讲"));

    // a swipe reloads page 1, and the spinner goes back to it
    ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
        catalog.getView().findViewById(R.id.swipe_container), "mListener")).onRefresh();
    // Three course/video answers in total: the first page, page 2 and the reload after the swipe.
    waitForPath("course/video", 3);
    assertEquals(0, pages.getSelectedItemPosition());
    pages.setSelection(1);
    // A fourth request after choosing page 2 again proves the spinner really went back to 0, since
    // reselecting the current item would fire nothing.
    waitForPath("course/video", 4);

    // the catalogue's view made again while the fragment lives on
    page.getSupportFragmentManager().beginTransaction().detach(catalog).commitNow();
    page.getSupportFragmentManager().beginTransaction().attach(catalog).commitNow();
    assertTrue(catalog.getView().isShown());
  }

  @Test
  public void listsFilledAfterTheirAdapterIsBuiltAreShown() {
    // Items are added to the lists after the adapters are built. The counts show each adapter
    // reads the caller's list, not a copy taken in its constructor.
    ArrayList<VideoEntity> videos = new ArrayList<>();
    VideoListAdapter videoAdapter = new VideoListAdapter(RuntimeEnvironment.getApplication(), videos, null);
    ArrayList<JsonObject> courses = new ArrayList<>();
    FavorCourseAdapter courseAdapter = new FavorCourseAdapter(RuntimeEnvironment.getApplication(), courses);
    assertEquals(0, videoAdapter.getCount() + courseAdapter.getCount());

    videos.add(new VideoEntity());
    courses.add(new JsonObject(new JSONObject()));
    videoAdapter.notifyDataSetChanged();
    courseAdapter.notifyDataSetChanged();
    assertEquals(1, videoAdapter.getCount());
    assertEquals(1, courseAdapter.getCount());
  }
}
