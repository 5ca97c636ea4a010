/*
 * Hands ButterKnife a binding for FileDownloadActivity by creating a
 * FileDownloadActivity_ViewBinding, whose unbind releases the views again.
 */
package com.norlano.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FileDownloadActivity_ViewBinder implements ViewBinder<FileDownloadActivity> {
  @Override
  public Unbinder bind(Finder finder, FileDownloadActivity target, Object source) {
    return new FileDownloadActivity_ViewBinding<>(target, finder, source);
  }
}
