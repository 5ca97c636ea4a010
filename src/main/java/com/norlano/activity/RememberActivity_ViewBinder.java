/*
 * Hands ButterKnife a new RememberActivity_ViewBinding for the target, which does the view lookups
 * and serves as the returned Unbinder.
 */
package com.norlano.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RememberActivity_ViewBinder implements ViewBinder<RememberActivity> {
  @Override
  public Unbinder bind(Finder finder, RememberActivity target, Object source) {
    return new RememberActivity_ViewBinding<>(target, finder, source);
  }
}
