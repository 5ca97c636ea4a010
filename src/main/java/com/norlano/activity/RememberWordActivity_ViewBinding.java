/*
 * Looks up ten views by id in the given source and stores them in RememberWordActivity's fields,
 * then clears those same fields on unbind. The constructor does every lookup at once, so all the
 * fields are set before bind returns. A non-null stored target is what marks the binding as not
 * yet unbound.
 */
package com.norlano.activity;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.norlano.R;

public class RememberWordActivity_ViewBinding<T extends RememberWordActivity> implements Unbinder {
  protected T target;

  /**
   * findRequiredViewAsType fails when an id is absent or the view is not of the named type. The
   * quoted field name goes into that error message. Every id here must therefore exist in the
   * bound layout.
   */
  public RememberWordActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.backImage = finder.findRequiredViewAsType(source, R.id.back_image, "field 'backImage'", ImageView.class);
    target.menuImage = finder.findRequiredViewAsType(source, R.id.menu_image, "field 'menuImage'", ImageView.class);
    target.menuMore = finder.findRequiredViewAsType(source, R.id.menu_more, "field 'menuMore'", ImageView.class);
    target.menuText = finder.findRequiredViewAsType(source, R.id.menu_text, "field 'menuText'", TextView.class);
    target.noticeDel = finder.findRequiredViewAsType(source, R.id.notice_del, "field 'noticeDel'", TextView.class);
    target.noticeText = finder.findRequiredViewAsType(source, R.id.notice_text, "field 'noticeText'", TextView.class);
    target.noticeLayout = finder.findRequiredViewAsType(source, R.id.notice_layout, "field 'noticeLayout'", LinearLayout.class);
    target.pageTitle = finder.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitle'", TextView.class);
    target.topBar = finder.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", LinearLayout.class);
    target.viewPager = finder.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so unbind must run at most once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.backImage = null;
    target.menuImage = null;
    target.menuMore = null;
    target.menuText = null;
    target.noticeDel = null;
    target.noticeText = null;
    target.noticeLayout = null;
    target.pageTitle = null;
    target.topBar = null;
    target.viewPager = null;

    this.target = null;
  }
}
