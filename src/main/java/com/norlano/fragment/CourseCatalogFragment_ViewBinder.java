/*
 * Creates the binding that fills CourseCatalogFragment's view fields from source and attaches its
 * two click handlers; the returned Unbinder undoes this.
 */
package com.norlano.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CourseCatalogFragment_ViewBinder implements ViewBinder<CourseCatalogFragment> {
  @Override public Unbinder bind(Finder finder, CourseCatalogFragment target, Object source) {
    return new CourseCatalogFragment_ViewBinding<>(target, finder, source);
  }
}
