/*
 * Fills OrderDetailActivity's tvDelete and tvCharge with the TextViews under their ids, failing if
 * a view is missing or of another type. unbind nulls both fields and drops the target, so a second
 * unbind throws IllegalStateException.
 */
package com.norlano.activity;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.norlano.R;

public class OrderDetailActivity_ViewBinding<T extends OrderDetailActivity> implements Unbinder {
  protected T target;

  public OrderDetailActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.tvDelete = finder.findRequiredViewAsType(source, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    target.tvCharge = finder.findRequiredViewAsType(source, R.id.tv_charge, "field 'tvCharge'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDelete = null;
    target.tvCharge = null;

    this.target = null;
  }
}
