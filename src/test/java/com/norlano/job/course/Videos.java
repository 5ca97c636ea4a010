package com.norlano.job.course;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

/** The VideoView inside the app's player view, which the course tests drive. */
final class Videos {
  private Videos() {
  }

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
}
