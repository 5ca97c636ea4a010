/*
 * Binds the views of a DownloadWordsActivity layout to the activity's fields and routes cancel
 * clicks to its onViewClicked, then undoes all of it on unbind. The constructor resolves every
 * view through the Finder against the given source, so the layout must contain each listed id with
 * the matching widget type. Unbind may run only once after construction; a second call throws
 * because target has already been cleared.
 */
package com.norlano.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.norlano.R;

public class DownloadWordsActivity_ViewBinding<T extends DownloadWordsActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from target.tvCancel so unbind can still detach the click listener after the
   * target's fields are nulled.
   */
  private View tvCancelView;

  public DownloadWordsActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the quoted field when the id is missing or the view
    // has another type, so a layout change surfaces here at bind time.
    target.backImage = finder.findRequiredViewAsType(source, R.id.back_image, "field 'backImage'", ImageView.class);
    target.pageTitle = finder.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitle'", TextView.class);
    target.menuText = finder.findRequiredViewAsType(source, R.id.menu_text, "field 'menuText'", TextView.class);
    target.menuImage = finder.findRequiredViewAsType(source, R.id.menu_image, "field 'menuImage'", ImageView.class);
    target.menuMore = finder.findRequiredViewAsType(source, R.id.menu_more, "field 'menuMore'", ImageView.class);
    target.noticeText = finder.findRequiredViewAsType(source, R.id.notice_text, "field 'noticeText'", TextView.class);
    target.noticeDel = finder.findRequiredViewAsType(source, R.id.notice_del, "field 'noticeDel'", TextView.class);
    target.noticeLayout = finder.findRequiredViewAsType(source, R.id.notice_layout, "field 'noticeLayout'", LinearLayout.class);
    target.topBar = finder.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", LinearLayout.class);
    target.tvProgress = finder.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.imageView = finder.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    view = finder.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = finder.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    // The debouncing listener drops further taps until the current one has been dispatched, then
    // calls onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.backImage = null;
    target.pageTitle = null;
    target.menuText = null;
    target.menuImage = null;
    target.menuMore = null;
    target.noticeText = null;
    target.noticeDel = null;
    target.noticeLayout = null;
    target.topBar = null;
    target.tvProgress = null;
    target.progressBar = null;
    target.imageView = null;
    target.tvCancel = null;

    // Removing the listener drops the anonymous class, and with it the view's reference to the
    // captured target.
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;

    this.target = null;
  }
}
