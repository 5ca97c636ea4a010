/*
 * Icon-and-label control with a normal and a focused look. Each setter stores the icon, label or
 * colour of one look and ends in updateView. updateView picks the focused look only when focused
 * and a focused icon is set, hides the icon when the chosen resource is 0, and leaves the label
 * colour alone when the colour is 0. The icon is added before the label, so the orientation
 * decides whether the label sits below or beside it.
 */
package com.norlano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlano.util.Utils;

/**
 * Icon with a label, in a normal and a focused look (bottom tabs, like / collect buttons).
 * The icon sits before the label in the layout's orientation (vertical for tabs).
 */
public class ImageTextView extends LinearLayout {

    private ImageView imageView;
    private TextView textView;
    /**
     * Own selection flag, separate from the View's input focus.
     */
    private boolean focused;
    /**
     * In this and the icon and colour fields below, 0 means unset.
     */
    private int normalIcon;
    private String normalText;
    private int normalColor;
    private int focusedIcon;
    private String focusedText;
    private int focusedColor;

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setTextSize(12);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Normal look: icon, label, label colour resource and the gap between icon and label in dp.
     * Without a focused look the normal look is shown in both states.
     */
    public void setNormalState(int iconRes, String text, int colorRes, int spacing) {
        normalIcon = iconRes;
        normalText = text;
        normalColor = colorRes;
        int gap = Utils.dpToPx(getContext(), spacing);
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        if (getOrientation() == VERTICAL) {
            // The gap goes on the label's side facing the icon: its top when stacked, its left
            // when side by side.
            params.topMargin = gap;
        } else {
            params.leftMargin = gap;
        }
        textView.setLayoutParams(params);
        updateView();
    }

    /** Focused look: icon, label and label colour resource. */
    public void setFocusedStyle(int iconRes, String text, int colorRes) {
        focusedIcon = iconRes;
        focusedText = text;
        focusedColor = colorRes;
        updateView();
    }

    /** Sets the label of both looks. */
    public void setText(String text) {
        normalText = text;
        focusedText = text;
        updateView();
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        updateView();
    }

    public boolean getFocused() {
        return focused;
    }

    private void updateView() {
        // Without a focused icon the normal look stays even while focused, label and colour
        // included.
        boolean showFocused = focused && focusedIcon != 0;
        int icon = showFocused ? focusedIcon : normalIcon;
        int color = showFocused ? focusedColor : normalColor;
        if (icon != 0) {
            imageView.setImageResource(icon);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
        textView.setText(showFocused ? focusedText : normalText);
        // Colour 0 keeps whatever colour the label had before.
        if (color != 0) {
            textView.setTextColor(getResources().getColor(color));
        }
    }
}
