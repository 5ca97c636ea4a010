/*
 * Creates the ButterKnife binding for VideoDetailActivity's @BindView fields and @OnClick handlers
 * and returns it as the Unbinder.
 */
package com.norlano.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VideoDetailActivity_ViewBinder implements ViewBinder<VideoDetailActivity> {
    @Override
    public Unbinder bind(Finder finder, VideoDetailActivity target, Object source) {
        return new VideoDetailActivity_ViewBinding<>(target, finder, source);
    }
}
