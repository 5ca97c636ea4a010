/*
 * Provides static helpers the course tests share: a search for a VideoView inside a view tree, and
 * a read of one video's downloadState.
 */
package com.norlano.job.course;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.norlano.database.DBHelperVideoDownload;

/** The VideoView inside the app's player view, which the course tests drive, and the download table. */
final class Videos {
  private Videos() {
  }

  /**
   * Searches depth-first in child order. It returns the view itself if it is a VideoView,
   * otherwise the first one found below it, or null when the tree has none.
   */
  static VideoView videoOf(View view) {
    if (view instanceof VideoView) {
      return (VideoView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        VideoView found = videoOf(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The video's download state in the app's download table, or null without a row. */
  static String state(String videoId) {
    // Only the first matching row is read, and the cursor is closed on every path.
    Cursor cursor = DBHelperVideoDownload.getInstance().queryVideo(videoId);
    try {
      return cursor.moveToNext() ? cursor.getString(cursor.getColumnIndex("downloadState")) : null;
    } finally {
      cursor.close();
    }
  }
}
