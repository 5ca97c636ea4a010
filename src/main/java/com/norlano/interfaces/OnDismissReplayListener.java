/*
 * Single no-argument callback, onDismiss, for implementers to react to a dismissal.
 */
package com.norlano.interfaces;

public interface OnDismissReplayListener {
    void onDismiss();
}
