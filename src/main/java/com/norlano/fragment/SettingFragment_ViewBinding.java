/*
 * Binds the eight @BindView fields of a SettingFragment to views in the given source, and clears
 * them again on unbind. The constructor looks up each id through the Finder, requires a view of
 * the declared type and assigns the field. unbind nulls every field and drops the target, so a
 * second unbind fails.
 */
package com.norlano.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.norlano.R;

public class SettingFragment_ViewBinding<T extends SettingFragment> implements Unbinder {
  protected T target;

  public SettingFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or has another type, and the quoted field
    // name is used in that error.
    target.tvActivity = finder.findRequiredViewAsType(source, R.id.tv_activity, "field 'tvActivity'", TextView.class);
    target.tvLevel = finder.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
    target.tvScore = finder.findRequiredViewAsType(source, R.id.tv_score, "field 'tvScore'", TextView.class);
    target.llLevelScore = finder.findRequiredViewAsType(source, R.id.ll_level_score, "field 'llLevelScore'", LinearLayout.class);
    target.ivLevel = finder.findRequiredViewAsType(source, R.id.iv_level, "field 'ivLevel'", ImageView.class);
    target.llLevel = finder.findRequiredViewAsType(source, R.id.ll_level, "field 'llLevel'", LinearLayout.class);
    target.ivScore = finder.findRequiredViewAsType(source, R.id.iv_score, "field 'ivScore'", ImageView.class);
    target.llScore = finder.findRequiredViewAsType(source, R.id.ll_score, "field 'llScore'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so repeating it throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvActivity = null;
    target.tvLevel = null;
    target.tvScore = null;
    target.llLevelScore = null;
    target.ivLevel = null;
    target.llLevel = null;
    target.ivScore = null;
    target.llScore = null;

    this.target = null;
  }
}
