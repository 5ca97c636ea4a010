/*
 * Gives ButterKnife a factory that wires the views of WordsListActivity by constructing a
 * WordsListActivity_ViewBinding for the target and source.
 */
package com.norlano.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WordsListActivity_ViewBinder implements ViewBinder<WordsListActivity> {
  @Override public Unbinder bind(Finder finder, WordsListActivity target, Object source) {
    return new WordsListActivity_ViewBinding<>(target, finder, source);
  }
}
