/*
 * Binds VideoPlayActivity's cover, player, title and completion-notice views by id into the
 * activity's fields. Taps on the cover call playEvent, and taps on the replay notice call
 * replayEvent. The two clickable views are kept here so unbind can remove their listeners before
 * it nulls the activity's fields. Unbind works once and throws if called again.
 */
package com.norlano.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.zalsaro.ijkplayer.media.IjkPlayerView;
import com.norlano.R;

public class VideoPlayActivity_ViewBinding<T extends VideoPlayActivity> implements Unbinder {
  protected T target;

  private View videoCoverView;

  private View replayNoticeView;

  public VideoPlayActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The cover is both a field and a click target, so one lookup serves both uses. Every lookup
    // is required and makes construction fail if the id is absent.
    view = finder.findRequiredView(source, R.id.rl_video_cover, "field 'mVideoCover' and method 'playEvent'");
    target.mVideoCover = view;
    videoCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playEvent();
      }
    });
    target.mVideoView = finder.findRequiredViewAsType(source, R.id.ijk_video_view, "field 'mVideoView'", IjkPlayerView.class);
    target.mCourseName = finder.findRequiredViewAsType(source, R.id.tv_course_name, "field 'mCourseName'", TextView.class);
    target.mCompleteNoticeView = finder.findRequiredView(source, R.id.ll_complete_notice, "field 'mCompleteNoticeView'");
    view = finder.findRequiredView(source, R.id.tv_notice_replay, "method 'replayEvent'");
    replayNoticeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.replayEvent();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mVideoCover = null;
    target.mVideoView = null;
    target.mCourseName = null;
    target.mCompleteNoticeView = null;

    // The listeners are detached so these views no longer call back into the activity.
    videoCoverView.setOnClickListener(null);
    videoCoverView = null;
    replayNoticeView.setOnClickListener(null);
    replayNoticeView = null;

    this.target = null;
  }
}
