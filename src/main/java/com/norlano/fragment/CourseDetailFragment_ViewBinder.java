/*
 * Called by ButterKnife to bind CourseDetailFragment; it creates a
 * CourseDetailFragment_ViewBinding, whose unbind releases those bindings again.
 */
package com.norlano.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CourseDetailFragment_ViewBinder
        implements ViewBinder<CourseDetailFragment> {
    @Override
    public Unbinder bind(final Finder finder, final CourseDetailFragment target,
            Object source) {
        return new CourseDetailFragment_ViewBinding<>(target, finder, source);
    }
}
