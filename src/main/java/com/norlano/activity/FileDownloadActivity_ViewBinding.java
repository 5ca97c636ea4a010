/*
 * Binds FileDownloadActivity's three text views, download button and parent layout to its fields
 * and routes download-button clicks to onViewClicked. Every id must exist in the layout with the
 * listed widget type, or binding fails naming the field. unbind clears those fields, detaches the
 * click listener and may run only once; a second call throws.
 */
package com.norlano.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.norlano.R;

public class FileDownloadActivity_ViewBinding<T extends FileDownloadActivity> implements Unbinder {
  protected T target;

  private View btDownloadView;

  public FileDownloadActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvFileName = finder.findRequiredViewAsType(source, R.id.tv_file_name, "field 'tvFileName'", TextView.class);
    target.tvDownloadDescription = finder.findRequiredViewAsType(source, R.id.tv_download_description, "field 'tvDownloadDescription'", TextView.class);
    target.tvFileDescription = finder.findRequiredViewAsType(source, R.id.tv_file_description, "field 'tvFileDescription'", TextView.class);
    view = finder.findRequiredView(source, R.id.bt_download, "field 'btDownload' and method 'onViewClicked'");
    target.btDownload = finder.castView(view, R.id.bt_download, "field 'btDownload'", Button.class);
    // The button view is kept here so unbind can remove its listener after the target field is
    // nulled.
    btDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    // The parent layout is bound after the button; the order only affects which missing view is
    // reported first.
    target.mParentView = finder.findRequiredViewAsType(source, R.id.ll_parent_view, "field 'mParentView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvFileName = null;
    target.tvDownloadDescription = null;
    target.tvFileDescription = null;
    target.btDownload = null;
    target.mParentView = null;

    btDownloadView.setOnClickListener(null);
    btDownloadView = null;

    this.target = null;
  }
}
