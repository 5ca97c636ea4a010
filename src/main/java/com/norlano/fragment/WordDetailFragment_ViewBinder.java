/*
 * Creates the WordDetailFragment_ViewBinding that binds the fragment's views and click handlers.
 */
package com.norlano.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WordDetailFragment_ViewBinder implements ViewBinder<WordDetailFragment> {
  @Override public Unbinder bind(Finder finder, WordDetailFragment target,
      Object source) {
    return new WordDetailFragment_ViewBinding<>(target, finder, source);
  }
}
