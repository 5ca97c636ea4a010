/*
 * Binds the detail screen's views into a VideoDetailActivity. The constructor looks up the player
 * view and the share button by id and stores them in the activity's fields. It then attaches click
 * listeners that forward taps on share, back and the replay notice to the activity's shareEvent,
 * exitEvent and replayEvent methods. The three clicked views are also kept here so that unbind can
 * detach their listeners. Unbind works only once, and afterwards the activity's bound fields are
 * null.
 */
package com.norlano.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.zalsaro.ijkplayer.media.IjkPlayerView;
import com.norlano.R;

public class VideoDetailActivity_ViewBinding<T extends VideoDetailActivity> implements Unbinder {
  protected T target;

  private View shareButtonView;

  private View backButtonView;

  private View replayNoticeView;

  /**
   * Every lookup is a required one, so a layout that lacks any of these ids makes construction
   * fail instead of leaving a field null.
   */
  public VideoDetailActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mVideoView = finder.findRequiredViewAsType(source, R.id.ijk_video_view, "field 'mVideoView'", IjkPlayerView.class);
    view = finder.findRequiredView(source, R.id.iv_share_outside, "field 'mShareButton' and method 'shareEvent'");
    target.mShareButton = view;
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareEvent();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_back_outside, "method 'exitEvent'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exitEvent();
      }
    });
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
    // A second unbind finds target already null and throws here, before any listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mVideoView = null;
    target.mShareButton = null;

    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    replayNoticeView.setOnClickListener(null);
    replayNoticeView = null;

    this.target = null;
  }
}
