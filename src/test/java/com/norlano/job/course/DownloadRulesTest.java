/*
 * Checks the download table's state rules directly through the database helper. Rows are inserted
 * with fixed states, then complete, queue and delete calls are applied, and each row's state is
 * read back through Videos.state, which returns null once a row is gone.
 */
package com.norlano.job.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norlano.WithServer;
import com.norlano.database.DBHelperVideoDownload;

import org.junit.Test;

import java.util.Arrays;

/** The rules downloads rest on: the download states. */
public class DownloadRulesTest extends WithServer {

  /**
   * Builds the positional row that insertVideo expects. Only the user id, course id, video id and
   * the state in the fourteenth slot vary between rows.
   */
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
    // completeVideo moved only the row that started at "0", to "2"; the row at "1" was left
    // unchanged.
    assertEquals("2", Videos.state("72"));

    // Pausing requeues running or failed rows, never finished ones.
    db.queueVideo("72");
    db.queueVideo("73");
    assertEquals("2", Videos.state("72"));
    // queueVideo turned "3" into "1" but left the finished "2" as it was.
    assertEquals("1", Videos.state("73"));

    // Deleting a course's downloads keeps its unfinished rows.
    db.deleteDownloadedCourses(Arrays.asList("7"));
    assertNull(Videos.state("72"));
    assertEquals("1", Videos.state("71"));
    assertEquals("1", Videos.state("73"));
  }
}
