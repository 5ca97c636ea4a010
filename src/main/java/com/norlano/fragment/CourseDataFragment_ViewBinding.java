/*
 * Finds the five views CourseDataFragment uses by resource id and assigns them to its fields, with
 * no click handlers. unbind sets those fields and its own target to null, so a second call throws
 * IllegalStateException.
 */
package com.norlano.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.norlano.R;
import com.norlano.widget.CustomListView;

public class CourseDataFragment_ViewBinding<T extends CourseDataFragment> implements Unbinder {
  protected T target;

  public CourseDataFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each required lookup throws when its id is absent from the inflated layout.
    target.mSwipeLayout = finder.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mEmptyView = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mContentView = finder.findRequiredView(source, R.id.content_view, "field 'mContentView'");
    target.mFavorListLayout = finder.findRequiredView(source, R.id.ll_recommend_course, "field 'mFavorListLayout'");
    target.mFavorListView = finder.findRequiredViewAsType(source, R.id.clv_favor_container, "field 'mFavorListView'", CustomListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeLayout = null;
    target.mEmptyView = null;
    target.mContentView = null;
    target.mFavorListLayout = null;
    target.mFavorListView = null;

    this.target = null;
  }
}
