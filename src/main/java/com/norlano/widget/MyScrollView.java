/*
 * ScrollView with an on/off switch: while scrollEnabled is false both touch hooks return false, so
 * it neither takes touches from children nor scrolls; true restores normal ScrollView behaviour.
 */
package com.norlano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off, e.g. while a row inside it is dragged.
 */
public class MyScrollView extends ScrollView {

    private boolean scrollEnabled = true;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && skips the super call when disabled, so ScrollView's own gesture tracking does not
        // run either.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
