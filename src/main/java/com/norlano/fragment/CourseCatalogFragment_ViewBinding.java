/*
 * Finds each view CourseCatalogFragment needs by resource id and assigns it to the fragment's
 * fields. It also attaches click handlers for the cache button and the video-list header. The
 * constructor does all lookups at once. unbind reverses them and then clears target, so a second
 * unbind throws.
 */
package com.norlano.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.norlano.R;
import com.norlano.widget.CustomListView;

public class CourseCatalogFragment_ViewBinding<T extends CourseCatalogFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener attached to it; videoListView is kept for the
   * same reason.
   */
  private View cacheButtonView;

  private View videoListView;

  public CourseCatalogFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // A required lookup throws an exception naming the field when its id is missing from the
    // layout, so the layout and the fields must match.
    target.mSwipeLayout = finder.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mContentView = finder.findRequiredView(source, R.id.content_view, "field 'mContentView'");
    target.mEmptyView = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mCourseListLayout = finder.findRequiredView(source, R.id.ll_course_list, "field 'mCourseListLayout'");
    target.mCourseContainer = finder.findRequiredView(source, R.id.ll_course_container, "field 'mCourseContainer'");
    target.mPageContainer = finder.findRequiredViewAsType(source, R.id.ll_page_container, "field 'mPageContainer'", LinearLayout.class);
    target.mPageTitle = finder.findRequiredViewAsType(source, R.id.tv_page_title, "field 'mPageTitle'", TextView.class);
    target.mSpinner = finder.findRequiredViewAsType(source, R.id.spinner_page_container, "field 'mSpinner'", Spinner.class);
    target.mVideoTitleArrow = finder.findRequiredViewAsType(source, R.id.iv_list_arrow, "field 'mVideoTitleArrow'", ImageView.class);
    target.mCourseListView = finder.findRequiredViewAsType(source, R.id.clv_detail_container, "field 'mCourseListView'", CustomListView.class);
    view = finder.findRequiredView(source, R.id.ll_cache_btn, "method 'toCacheEvent'");
    cacheButtonView = view;
    // DebouncingOnClickListener ignores clicks that come too soon after one already handled, so
    // rapid taps open the cache screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.toCacheEvent();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_video_list, "method 'showListEvent'");
    videoListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.showListEvent();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is set to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeLayout = null;
    target.mContentView = null;
    target.mEmptyView = null;
    target.mCourseListLayout = null;
    target.mCourseContainer = null;
    target.mPageContainer = null;
    target.mPageTitle = null;
    target.mSpinner = null;
    target.mVideoTitleArrow = null;
    target.mCourseListView = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the fragment.
    cacheButtonView.setOnClickListener(null);
    cacheButtonView = null;
    videoListView.setOnClickListener(null);
    videoListView = null;

    this.target = null;
  }
}
