/*
 * Builds a drop-down-looking field in code: a single-line text that fills the free width, followed
 * by a small arrow icon. The class only shows the text or hint; the screen attaches its own click
 * listener to open a picker and writes the chosen value back with setText.
 */
package com.norlano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.util.Utils;

/**
 * Form field that looks like a drop-down: the chosen text (or a hint) and an arrow. The screen
 * opens its picker from the click listener.
 */
public class DropdownLayout extends LinearLayout {

    private TextView textView;

    public DropdownLayout(Context context) {
        this(context, null);
    }

    public DropdownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(context);
        textView.setTextSize(16);
        textView.setSingleLine(true);
        textView.setTextColor(getResources().getColor(R.color.text_color_default));
        // Width 0 with weight 1 gives the text all space left after the arrow, keeping the arrow
        // at the right edge.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView arrow = new ImageView(context);
        arrow.setImageResource(R.drawable.arrow_down);
        // One 15-unit size from Utils.dpToPx serves as both width and height of the arrow.
        int size = Utils.dpToPx(context, 15);
        addView(arrow, new LayoutParams(size, size));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setHint(int hintRes) {
        textView.setHint(hintRes);
    }
}
