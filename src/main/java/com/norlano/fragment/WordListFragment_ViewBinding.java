/*
 * Finds each view field of a WordListFragment in the given source and assigns it, then nulls those
 * same fields when unbind is called.
 */
package com.norlano.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.norlano.R;

public class WordListFragment_ViewBinding<T extends WordListFragment> implements Unbinder {
  protected T target;

  public WordListFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type fails here, with the quoted
    // field name in the message.
    target.tvWordCount = finder.findRequiredViewAsType(source, R.id.tv_word_count, "field 'tvWordCount'", TextView.class);
    target.tvStudyDays = finder.findRequiredViewAsType(source, R.id.tv_study_days, "field 'tvStudyDays'", TextView.class);
    target.tvStudyDaysNum = finder.findRequiredViewAsType(source, R.id.tv_study_days_num, "field 'tvStudyDaysNum'", TextView.class);
    target.tvStudyStarWord = finder.findRequiredViewAsType(source, R.id.tv_study_star_word, "field 'tvStudyStarWord'", TextView.class);
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A binding can be cleared only once; after the first unbind the target is null and a second
    // call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvWordCount = null;
    target.tvStudyDays = null;
    target.tvStudyDaysNum = null;
    target.tvStudyStarWord = null;
    target.recyclerView = null;

    this.target = null;
  }
}
