/*
 * Single no-argument callback, onShare, that implementers run to start sharing.
 */
package com.norlano.interfaces;

public interface OnShareListener {
    void onShare();
}
