/*
 * Binds CourseDetailActivity's views to its fields and connects five clickable views to its
 * handler methods, each through a DebouncingOnClickListener. Every view is looked up as required,
 * so a layout missing any of these ids fails at binding time with a message naming the field or
 * method. The clickable views are also kept in this binding so unbind can detach their listeners.
 * unbind clears the target's fields and may run only once.
 */
package com.norlano.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.zalsaro.ijkplayer.media.IjkPlayerView;
import com.norlano.R;
import com.norlano.widget.PriceView;

public class CourseDetailActivity_ViewBinding<T extends CourseDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener; the same holds for the other view fields
   * below.
   */
  private View bottomCartView;

  private View shareButtonView;

  private View addCartView;

  private View backButtonView;

  private View replayNoticeView;

  public CourseDetailActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Typed lookup, so a view of another class under this id fails here rather than at first use.
    target.mVideoView = finder.findRequiredViewAsType(source, R.id.ijk_video_view, "field 'mVideoView'", IjkPlayerView.class);
    view = finder.findRequiredView(source, R.id.ll_bottom_cart, "field 'mBottomCartView' and method 'toShopCartEvent'");
    target.mBottomCartView = view;
    bottomCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toShopCartEvent();
      }
    });
    target.mBottomPriceView = finder.findRequiredView(source, R.id.ll_bottom_price, "field 'mBottomPriceView'");
    view = finder.findRequiredView(source, R.id.iv_share_outside, "field 'mShareButton' and method 'shareEvent'");
    target.mShareButton = view;
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareEvent();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add_cart, "field 'mAddCart' and method 'toAddCart'");
    target.mAddCart = view;
    addCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toAddCart();
      }
    });
    target.mBottomPriceTV = finder.findRequiredViewAsType(source, R.id.tv_bottom_price, "field 'mBottomPriceTV'", TextView.class);
    target.mBottomOriginPrice = finder.findRequiredViewAsType(source, R.id.pv_bottom_origin_price, "field 'mBottomOriginPrice'", PriceView.class);
    // The back and replay views have click handlers but no field on the target, so only this
    // binding holds them.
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
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mVideoView = null;
    target.mBottomCartView = null;
    target.mBottomPriceView = null;
    target.mShareButton = null;
    target.mAddCart = null;
    target.mBottomPriceTV = null;
    target.mBottomOriginPrice = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the activity.
    bottomCartView.setOnClickListener(null);
    bottomCartView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    addCartView.setOnClickListener(null);
    addCartView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    replayNoticeView.setOnClickListener(null);
    replayNoticeView = null;

    this.target = null;
  }
}
