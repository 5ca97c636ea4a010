/*
 * Creates the binding that fills CourseDataFragment's five view fields from source; the returned
 * Unbinder clears them.
 */
package com.norlano.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CourseDataFragment_ViewBinder implements ViewBinder<CourseDataFragment> {
  @Override public Unbinder bind(Finder finder, CourseDataFragment target, Object source) {
    return new CourseDataFragment_ViewBinding<>(target, finder, source);
  }
}
