/*
 * Drives VideoDetailActivity through its lifecycle controller. Playback uses the server URL,
 * pausing saves the position in preferences under the video id, and completion shows the end
 * notice and removes the saved position. In the like test, each like or withdrawal changes the
 * count at once and posts video/like, while a dislike is posted only after the report screen
 * returns. Reopening the page shows the counts the server kept.
 */
package com.norlano.job.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.SuggestionActivity;
import com.norlano.activity.VideoDetailActivity;
import com.norlano.util.PrefHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** Job 19: the video page: play to the end, like and dislike. */
public class VideoDetailTest extends WithServer {

  /**
   * Opens the page for the video id and waits until the detail has loaded, recognised by the
   * course title the server returns.
   */
  private ActivityController<VideoDetailActivity> openVideo(String videoId) {
    Intent intent = new Intent().putExtra("url", HSApplication.getApiBaseUrl() + "video/detail?video_id=" + videoId);
    ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
    waitUntil("video page", () -> shown(controller.get()).contains("考研英语全程班"));
    return controller;
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void playsKeepsThePositionAndShowsTheEndNotice() {
    login();
    ActivityController<VideoDetailActivity> controller = openVideo("1");
    VideoDetailActivity page = controller.get();
    page.findViewById(R.id.rl_video_cover).performClick();
    VideoView video = Videos.videoOf(page.findViewById(R.id.ijk_video_view));
    Uri uri = ReflectionHelpers.getField(video, "mUri");
    assertEquals(HSApplication.getApiBaseUrl() + "files/video_1.avi", uri.toString());

    // Seeking to 7000 ms and then pausing must store 7000 under the key "1", the video id.
    video.seekTo(7000);
    controller.pause();
    assertEquals(7000, PrefHelper.getInt("1"));
    controller.resume();

    // Completion is fired by hand through the shadow's listener.
    shadowOf(video).getOnCompletionListener().onCompletion(null);
    assertEquals(View.VISIBLE, page.findViewById(R.id.ll_complete_notice).getVisibility());
    assertFalse(HSApplication.getPrefs().contains("1"));
  }

  @Test
  public void likesWithdrawsAndDislikesAfterTheReport() {
    login();
    VideoDetailActivity page = openVideo("2").get();
    assertEquals("1", text(page, R.id.tv_like_num));

    page.findViewById(R.id.ll_like_layout).performClick();
    assertEquals("2", text(page, R.id.tv_like_num));
    // Each click posts video/like. The running count of served requests (1, 2, then 3 after the
    // dislike) checks that none is skipped or doubled.
    waitForPath("video/like", 1);
    assertTrue(page.findViewById(R.id.ll_like_layout).isEnabled());

    page.findViewById(R.id.ll_like_layout).performClick();
    assertEquals("1", text(page, R.id.tv_like_num));
    waitForPath("video/like", 2);

    // A dislike is sent only once the report screen comes back done.
    page.findViewById(R.id.ll_dislike_layout).performClick();
    ShadowActivity.IntentForResult report = shadowOf(page).getNextStartedActivityForResult();
    assertEquals(SuggestionActivity.class.getName(), report.intent.getComponent().getClassName());
    // The count is still 2 while the report screen is open, so no dislike has been sent yet.
    assertEquals(2, Collections.frequency(server.getServed(), "video/like"));
    shadowOf(page).receiveResult(report.intent, Activity.RESULT_OK, new Intent());
    assertEquals("1", text(page, R.id.tv_dislike_num));
    waitForPath("video/like", 3);

    VideoDetailActivity again = openVideo("2").get();
    assertEquals("1", text(again, R.id.tv_like_num));
    assertEquals("1", text(again, R.id.tv_dislike_num));
  }
}
