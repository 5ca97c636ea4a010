/*
 * Gives ButterKnife a factory that wires the views of WordSettingActivity by constructing a
 * WordSettingActivity_ViewBinding for the target and source.
 */
package com.norlano.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WordSettingActivity_ViewBinder implements ViewBinder<WordSettingActivity> {
  @Override public Unbinder bind(Finder finder, WordSettingActivity target, Object source) {
    return new WordSettingActivity_ViewBinding<>(target, finder, source);
  }
}
