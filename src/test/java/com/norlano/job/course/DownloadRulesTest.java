package com.norlano.job.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norlano.WithServer;
import com.norlano.activity.MainActivity;
import com.norlano.database.DBHelperVideoDownload;
import com.norlano.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The rules downloads rest on: the download states, and expired courses' videos removed at start. */
public class DownloadRulesTest extends WithServer {

  private static void insert(String userId, String courseId, String videoId, String state) {
    DBHelperVideoDownload.getInstance().insertVideo(new String[]{userId, courseId, "课程", "", "", "1", videoId,
        "", "视频" + videoId, "", "0", "0", "0", state, ""});
  }

  @Test
  public void statesMoveOnlyFromTheStateTheyExpect() {
    DBHelperVideoDownload db = DBHelperVideoDownload.getInstance();
    insert("1", "7", "71", "1");
    insert("1", "7", "72", "0");
    insert("1", "7", "73", "3");

    // Only a running (0) download can finish.
    db.completeVideo("71");
    db.completeVideo("72");
    assertEquals("1", Videos.state("71"));
    assertEquals("2", Videos.state("72"));

    // Pausing requeues running or failed rows, never finished ones.
    db.queueVideo("72");
    db.queueVideo("73");
    assertEquals("2", Videos.state("72"));
    assertEquals("1", Videos.state("73"));

    // Deleting a course's downloads keeps its unfinished rows.
    db.deleteDownloadedCourses(Arrays.asList("7"));
    assertNull(Videos.state("72"));
    assertEquals("1", Videos.state("71"));
    assertEquals("1", Videos.state("73"));
  }

  @Test
  public void videosOfAnExpiredCourseAreRemovedAtStart() throws Exception {
    // The stored purchase of course 2 by user 1 has run out.
    JSONObject store = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(server, "api"), "store"), "db");
    store.getJSONArray("user_courses").getJSONObject(0).put("expire_time", 1);
    insert("1", "2", "3", "2");
    insert("1", "1", "1", "2");
    Utils.getCacheDir(); // creates the folder
    File expired = new File(Utils.getAppTempDir() + "3.hs");
    File kept = new File(Utils.getAppTempDir() + "1.hs");
    try (FileOutputStream out = new FileOutputStream(expired)) {
      out.write(1);
    }
    try (FileOutputStream out = new FileOutputStream(kept)) {
      out.write(1);
    }

    open(MainActivity.class, new Intent());
    waitUntil("cleanup", () -> Videos.state("3") == null && !expired.exists());
    assertEquals("2", Videos.state("1"));
    assertTrue(kept.exists());
  }
}
