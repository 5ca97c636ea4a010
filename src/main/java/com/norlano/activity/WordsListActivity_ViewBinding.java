/*
 * Assigns each @BindView field of WordsListActivity by looking its id up in the source and casting
 * the view to the field's type, and unbind sets all of them back to null. No click listeners are
 * attached here, so unbind only has to clear fields.
 */
package com.norlano.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.norlano.R;

public class WordsListActivity_ViewBinding<T extends WordsListActivity> implements Unbinder {
  /**
   * Set to null by unbind so that a second call can be detected and rejected.
   */
  protected T target;

  /**
   * If an id is missing from the layout, the required-view lookup fails and names the field in its
   * message.
   */
  public WordsListActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.backImage = finder.findRequiredViewAsType(source, R.id.back_image, "field 'backImage'", ImageView.class);
    target.pageTitle = finder.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitle'", TextView.class);
    target.menuText = finder.findRequiredViewAsType(source, R.id.menu_text, "field 'menuText'", TextView.class);
    target.menuImage = finder.findRequiredViewAsType(source, R.id.menu_image, "field 'menuImage'", ImageView.class);
    target.menuMore = finder.findRequiredViewAsType(source, R.id.menu_more, "field 'menuMore'", ImageView.class);
    target.noticeText = finder.findRequiredViewAsType(source, R.id.notice_text, "field 'noticeText'", TextView.class);
    target.noticeDel = finder.findRequiredViewAsType(source, R.id.notice_del, "field 'noticeDel'", TextView.class);
    target.noticeLayout = finder.findRequiredViewAsType(source, R.id.notice_layout, "field 'noticeLayout'", LinearLayout.class);
    target.topBar = finder.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", LinearLayout.class);
    target.tabLayout = finder.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = finder.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backImage = null;
    target.pageTitle = null;
    target.menuText = null;
    target.menuImage = null;
    target.menuMore = null;
    target.noticeText = null;
    target.noticeDel = null;
    target.noticeLayout = null;
    target.topBar = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.recyclerView = null;
  }
}
