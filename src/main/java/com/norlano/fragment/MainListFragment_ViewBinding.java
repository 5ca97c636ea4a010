/*
 * Binds MainListFragment's header fields to views found in a source, and clears them again. The
 * constructor looks up each id as a required view of the declared type. unbind nulls the same
 * fields and drops the target, so it can run only once.
 */
package com.norlano.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.norlano.R;

public class MainListFragment_ViewBinding<T extends MainListFragment> implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  protected T target;

  /**
   * A required lookup fails when the id is absent from the source or has another type; the quoted
   * field name goes into that error.
   */
  public MainListFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.tvNotice = finder.findRequiredViewAsType(source, R.id.tv_notice, "field 'tvNotice'", TextView.class);
    target.btShare = finder.findRequiredViewAsType(source, R.id.bt_share, "field 'btShare'", TextView.class);
    target.tvExamYear = finder.findRequiredViewAsType(source, R.id.tv_exam_year, "field 'tvExamYear'", TextView.class);
    target.tvMessage = finder.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    target.tvCountTitle = finder.findRequiredViewAsType(source, R.id.tv_count_title, "field 'tvCountTitle'", TextView.class);
    target.tvCountNum = finder.findRequiredViewAsType(source, R.id.tv_count_num, "field 'tvCountNum'", TextView.class);
    target.tvGoal1 = finder.findRequiredViewAsType(source, R.id.tv_goal1, "field 'tvGoal1'", TextView.class);
    target.tvGoal2 = finder.findRequiredViewAsType(source, R.id.tv_goal2, "field 'tvGoal2'", TextView.class);
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.imageView = finder.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvNotice = null;
    target.btShare = null;
    target.tvExamYear = null;
    target.tvMessage = null;
    target.tvCountTitle = null;
    target.tvCountNum = null;
    target.tvGoal1 = null;
    target.tvGoal2 = null;
    target.recyclerView = null;
    target.imageView = null;

    this.target = null;
  }
}
