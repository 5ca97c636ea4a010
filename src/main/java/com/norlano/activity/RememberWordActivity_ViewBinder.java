/*
 * Lets Butter Knife bind RememberWordActivity: each bind call is handed to a new
 * RememberWordActivity_ViewBinding, which holds the views until unbind.
 */
package com.norlano.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RememberWordActivity_ViewBinder implements ViewBinder<RememberWordActivity> {
    @Override
    public Unbinder bind(Finder finder, RememberWordActivity target, Object source) {
        return new RememberWordActivity_ViewBinding<>(target, finder, source);
    }
}
