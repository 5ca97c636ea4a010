/*
 * Builds in code a white, padded row of a title that fills the width and a grey ">" at the right.
 * setup sets the title and makes the whole row respond to the given click listener.
 */
package com.norlano.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.util.Utils;

/**
 * Clickable row "label &gt;" that leads to another screen.
 */
public class RedirectView extends LinearLayout {

    private TextView titleView;

    public RedirectView(Context context) {
        this(context, null);
    }

    public RedirectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // One 15-unit value from Utils.dpToPx pads all four sides.
        int padding = Utils.dpToPx(context, 15);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(getResources().getColor(R.color.text_color_default));
        // Width 0 with weight 1 gives the title all space left after the arrow, keeping the arrow
        // at the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView arrow = new TextView(context);
        arrow.setText(">");
        arrow.setTextSize(16);
        arrow.setTextColor(getResources().getColor(R.color.text_color_note));
        addView(arrow);
    }

    public void setup(String title, OnClickListener listener) {
        titleView.setText(title);
        setOnClickListener(listener);
    }
}
