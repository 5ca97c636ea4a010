/*
 * Lets ButterKnife bind a WordListFragment: bind returns a WordListFragment_ViewBinding that fills
 * and later clears its view fields.
 */
package com.norlano.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WordListFragment_ViewBinder implements ViewBinder<WordListFragment> {
  @Override
  public Unbinder bind(Finder finder, WordListFragment target, Object source) {
    return new WordListFragment_ViewBinding<WordListFragment>(target, finder, source);
  }
}
