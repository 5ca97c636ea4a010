/*
 * Fills the four view fields of a ViewedWordListFragment from the inflated layout and clears them
 * again on unbind. Each lookup is required, so a layout missing one of these ids fails during
 * binding.
 */
package com.norlano.fragment;

import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.norlano.R;

public class ViewedWordListFragment_ViewBinding<T extends ViewedWordListFragment> implements Unbinder {
  protected T target;

  public ViewedWordListFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.tvWordCount = finder.findRequiredViewAsType(source, R.id.tv_word_count, "field 'tvWordCount'", TextView.class);
    target.tvStudyDays = finder.findRequiredViewAsType(source, R.id.tv_study_days, "field 'tvStudyDays'", TextView.class);
    target.tvStudyDaysNum = finder.findRequiredViewAsType(source, R.id.tv_study_days_num, "field 'tvStudyDaysNum'", TextView.class);
    target.listView = finder.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws here, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvWordCount = null;
    target.tvStudyDays = null;
    target.tvStudyDaysNum = null;
    target.listView = null;

    this.target = null;
  }
}
