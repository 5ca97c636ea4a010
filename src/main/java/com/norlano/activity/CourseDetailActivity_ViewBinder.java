/*
 * Butter Knife binder that, when binding, creates a CourseDetailActivity_ViewBinding for the given
 * target, finder and source.
 */
package com.norlano.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CourseDetailActivity_ViewBinder implements ViewBinder<CourseDetailActivity> {
    @Override
    public Unbinder bind(Finder finder, CourseDetailActivity target, Object source) {
        return new CourseDetailActivity_ViewBinding<>(target, finder, source);
    }
}
