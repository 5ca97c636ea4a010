/*
 * Lets ButterKnife bind a SettingFragment: each bind call creates a SettingFragment_ViewBinding,
 * which looks up the views and is returned as the Unbinder that undoes the binding.
 */
package com.norlano.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SettingFragment_ViewBinder implements ViewBinder<SettingFragment> {
  @Override
  public Unbinder bind(Finder finder, SettingFragment target, Object source) {
    return new SettingFragment_ViewBinding<>(target, finder, source);
  }
}
