/*
 * Single no-argument callback that implementers run when the audition action fires.
 */
package com.norlano.interfaces;

/**
 * 试听回调
 */
public interface OnAuditionListener {
    void onAudition();
}
