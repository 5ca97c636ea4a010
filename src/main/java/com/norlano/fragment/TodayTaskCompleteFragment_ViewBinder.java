/*
 * Factory that ButterKnife.bind uses to build the TodayTaskCompleteFragment_ViewBinding that wires
 * the fragment's views.
 */
package com.norlano.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TodayTaskCompleteFragment_ViewBinder implements ViewBinder<TodayTaskCompleteFragment> {
  @Override public Unbinder bind(Finder finder, TodayTaskCompleteFragment target, Object source) {
    return new TodayTaskCompleteFragment_ViewBinding<>(target, finder, source);
  }
}
