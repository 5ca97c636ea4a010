/*
 * TextView that shows at most three lines until setExpanded(true) lifts the limit; the expanded
 * flag is only stored and reported, while the line limit does the actual collapsing.
 */
package com.norlano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text that shows a few lines when collapsed and all of it when expanded.
 */
public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_LINES = 3;

    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Integer.MAX_VALUE as maxLines means no practical limit, so all text shows.
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    /** True while expanded. */
    public boolean isExpanded() {
        return expanded;
    }
}
