/*
 * Creates the ViewedWordListFragment_ViewBinding that binds the fragment's fields to the given
 * view source.
 */
package com.norlano.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ViewedWordListFragment_ViewBinder implements ViewBinder<ViewedWordListFragment> {
  @Override public Unbinder bind(Finder finder, ViewedWordListFragment target,
      Object source) {
    return new ViewedWordListFragment_ViewBinding<>(target, finder, source);
  }
}
