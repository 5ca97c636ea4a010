/*
 * Lets the refresh gesture keep vertical pulls while children such as pagers keep horizontal
 * drags. onInterceptTouchEvent records the down point, then on each move compares horizontal and
 * vertical travel against the system touch slop. Once a drag is judged sideways the flag stays set
 * until the next ACTION_DOWN, so the rest of that gesture is never intercepted.
 */
package com.norlano.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves sideways drags to its children (pagers inside it).
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Scaled touch slop in pixels; horizontal travel must exceed it before a drag counts as
     * sideways.
     */
    private int touchSlop;
    private float startX;
    private float startY;
    /**
     * Set once the current gesture is judged horizontal; reset only on ACTION_DOWN.
     */
    private boolean sideways;

    public CustomSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                sideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (sideways) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // Example: slop 8, moved 20 right and 5 down: 20 > 8 and 20 > 5, so the drag is
                // sideways.
                if (dx > touchSlop && dx > dy) {
                    sideways = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
