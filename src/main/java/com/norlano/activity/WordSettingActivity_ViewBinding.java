/*
 * Connects the @BindView fields and click handler of WordSettingActivity to its views. The
 * constructor looks each id up in the source, casts the view to the field's type and assigns it.
 * It also gives the backup and recovery rows click listeners that forward to onViewClicked. unbind
 * undoes all of this and may be called only once.
 */
package com.norlano.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.suke.widget.SwitchButton;
import com.norlano.R;

public class WordSettingActivity_ViewBinding<T extends WordSettingActivity> implements Unbinder {
  /**
   * Cleared by unbind, which is how a second unbind call is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener this row was given.
   */
  private View viewBackup;

  private View viewRecovery;

  /**
   * target is final because the anonymous listeners below capture it; if an id is missing, the
   * required-view lookup fails with the quoted field name in its message.
   */
  public WordSettingActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.backImage = finder.findRequiredViewAsType(source, R.id.back_image, "field 'backImage'", ImageView.class);
    target.pageTitle = finder.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitle'", TextView.class);
    target.menuText = finder.findRequiredViewAsType(source, R.id.menu_text, "field 'menuText'", TextView.class);
    target.menuImage = finder.findRequiredViewAsType(source, R.id.menu_image, "field 'menuImage'", ImageView.class);
    target.menuMore = finder.findRequiredViewAsType(source, R.id.menu_more, "field 'menuMore'", ImageView.class);
    target.noticeText = finder.findRequiredViewAsType(source, R.id.notice_text, "field 'noticeText'", TextView.class);
    target.noticeDel = finder.findRequiredViewAsType(source, R.id.notice_del, "field 'noticeDel'", TextView.class);
    target.noticeLayout = finder.findRequiredViewAsType(source, R.id.notice_layout, "field 'noticeLayout'", LinearLayout.class);
    target.topBar = finder.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", LinearLayout.class);
    target.switchButton = finder.findRequiredViewAsType(source, R.id.switchButton, "field 'switchButton'", SwitchButton.class);
    view = finder.findRequiredView(source, R.id.ll_backup, "field 'llBackup' and method 'onViewClicked'");
    // The backup row is looked up once and used both for the field and for the listener.
    target.llBackup = finder.castView(view, R.id.ll_backup, "field 'llBackup'", LinearLayout.class);
    viewBackup = view;
    // Both rows get a debouncing listener, so repeated clicks in quick succession do not all reach
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_recovery, "field 'llRecovery' and method 'onViewClicked'");
    target.llRecovery = finder.castView(view, R.id.ll_recovery, "field 'llRecovery'", LinearLayout.class);
    viewRecovery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently doing nothing.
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
    target.switchButton = null;
    target.llBackup = null;
    target.llRecovery = null;

    // The listeners are removed so the views no longer reach the activity through the captured
    // target.
    viewBackup.setOnClickListener(null);
    viewBackup = null;
    viewRecovery.setOnClickListener(null);
    viewRecovery = null;
  }
}
