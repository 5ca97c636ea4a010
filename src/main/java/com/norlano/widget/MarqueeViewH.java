/*
 * Joins notice titles into one line and scrolls it endlessly as a TextView marquee, which runs
 * only while the view is selected.
 */
package com.norlano.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norlano.network.JsonObject;

import java.util.List;

/**
 * One-line notice ticker: the notices' titles scroll horizontally while the view is selected.
 */
public class MarqueeViewH extends TextView {

    public MarqueeViewH(Context context) {
        this(context, null);
    }

    public MarqueeViewH(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
    }

    public void setList(List<JsonObject> list) {
        StringBuilder text = new StringBuilder();
        for (JsonObject item : list) {
            // Eight spaces separate titles, with none before the first; an empty list gives empty
            // text.
            if (text.length() > 0) {
                text.append("        ");
            }
            text.append(item.getString("title"));
        }
        setText(text);
    }
}
