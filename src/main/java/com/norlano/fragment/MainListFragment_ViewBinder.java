/*
 * Factory ButterKnife calls to create the MainListFragment_ViewBinding that fills a fragment's
 * fields from a view source.
 */
package com.norlano.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MainListFragment_ViewBinder implements ViewBinder<MainListFragment> {
  @Override public Unbinder bind(Finder finder, MainListFragment target, Object source) {
    return new MainListFragment_ViewBinding<>(target, finder, source);
  }
}
