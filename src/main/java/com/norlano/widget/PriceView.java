/*
 * TextView that always draws its text struck through.
 */
package com.norlano.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Original price, struck through.
 */
public class PriceView extends TextView {

    public PriceView(Context context) {
        this(context, null);
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ORs the flag in so that paint flags already set are kept.
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
