/*
 * Runs VideoPlayActivity on a server URL passed in the intent. Tapping the cover plays that URL, a
 * pause at 5000 ms stores the position under the video id "2", and completion shows the end notice
 * and drops that preference.
 */
package com.norlano.job.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.VideoPlayActivity;
import com.norlano.util.PrefHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The plain player screen (web pages and downloads open it): play, keep the position, finish. */
public class VideoPlayTest extends WithServer {

  @Test
  public void playsKeepsThePositionAndClearsItAtTheEnd() {
    String url = HSApplication.getApiBaseUrl() + "files/video_2.avi";
    // The video_id extra is the key the position is saved under, as the assertions below show.
    ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class,
        new Intent().putExtra("url", url).putExtra("video_id", "2").putExtra("name", "第一讲")).setup();
    VideoPlayActivity player = controller.get();
    player.findViewById(R.id.rl_video_cover).performClick();
    VideoView video = Videos.videoOf(player.findViewById(R.id.ijk_video_view));
    assertEquals(url, ReflectionHelpers.<Uri>getField(video, "mUri").toString());

    // The position comes from the seek alone, and completion is triggered through the shadow's
    // listener.
    video.seekTo(5000);
    controller.pause();
    assertEquals(5000, PrefHelper.getInt("2"));
    controller.resume();

    shadowOf(video).getOnCompletionListener().onCompletion(null);
    assertEquals(View.VISIBLE, player.findViewById(R.id.ll_complete_notice).getVisibility());
    assertFalse(HSApplication.getPrefs().contains("2"));
  }
}
