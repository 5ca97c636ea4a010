/*
 * Horizontal bar built in code. A weighted, rounded text box takes the spare width, followed by a
 * hidden count label and then the switch buttons in the order they were added. The box only looks
 * like an input: it is a TextView whose click goes to the edit listener. The switch buttons are
 * kept in switchViews in add order, and setItemIndex uses that order to select one and recolor the
 * text switches.
 */
package com.norlano.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom bar of a detail page: a box that opens the comment editor, the comment count and
 * switch buttons (text or icon); setItemIndex highlights one switch button.
 */
public class BottomCommentView extends LinearLayout {

    public interface OnBottomClickListener {
        void onClick();
    }

    /**
     * A text switch button: title is its label, and a null listener makes the button do nothing on
     * tap.
     */
    public static class SwitchText {
        public String title;
        public OnBottomClickListener listener;
    }

    /**
     * An icon switch button: iconRes is the drawable resource shown, and a null listener does
     * nothing on tap.
     */
    public static class SwitchImage {
        public int iconRes;
        public OnBottomClickListener listener;
    }

    private TextView editView;
    private TextView countView;
    /**
     * Holds only the switch buttons, in add order. The edit box and the count label are not in it,
     * so index 0 is the first switch added.
     */
    private List<View> switchViews = new ArrayList<View>();

    public BottomCommentView(Context context) {
        this(context, null);
    }

    public BottomCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Utils.dpToPx(context, 8);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.WHITE);

        editView = new TextView(context);
        editView.setSingleLine(true);
        editView.setTextSize(14);
        editView.setTextColor(getResources().getColor(R.color.text_color_note));
        editView.setPadding(padding, padding, padding, padding);
        GradientDrawable box = new GradientDrawable();
        box.setColor(getResources().getColor(R.color.activity_main_bg));
        box.setCornerRadius(Utils.dpToPx(context, 4));
        editView.setBackgroundDrawable(box);
        // A width of 0 with weight 1 gives the box all the width that the count label and switches
        // leave.
        addView(editView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        countView = new TextView(context);
        countView.setTextSize(14);
        countView.setTextColor(getResources().getColor(R.color.text_color_note));
        countView.setPadding(padding, 0, 0, 0);
        // Stays hidden until setCommentCount is first called.
        countView.setVisibility(GONE);
        addView(countView);
    }

    public void setCommentHint(String hint) {
        editView.setHint(hint);
    }

    public void setCommentCount(String count) {
        countView.setText(count);
        // The label stays visible from then on; an empty string leaves it blank but still taking
        // space.
        countView.setVisibility(VISIBLE);
    }

    public void setOnEditClickListener(final OnBottomClickListener listener) {
        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must not be null: it is called without a check when the box is
                // tapped.
                listener.onClick();
            }
        });
    }

    public void addSwitchText(SwitchText switchText) {
        TextView textView = new TextView(getContext());
        textView.setText(switchText.title);
        textView.setTextSize(14);
        textView.setTextColor(getResources().getColor(R.color.text_color_note));
        addSwitch(textView, switchText.listener);
    }

    public void addSwitchImage(SwitchImage switchImage) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(switchImage.iconRes);
        addSwitch(imageView, switchImage.listener);
    }

    private void addSwitch(View view, final OnBottomClickListener listener) {
        int padding = Utils.dpToPx(getContext(), 8);
        view.setPadding(padding, 0, padding, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        // Each switch goes into the list and the layout at the same time, so list order matches
        // on-screen order after the count label.
        switchViews.add(view);
        addView(view);
    }

    /** Highlights the switch button at index. */
    public void setItemIndex(int index) {
        for (int i = 0; i < switchViews.size(); i++) {
            View view = switchViews.get(i);
            // An index outside the list, e.g. -1, selects none and gives every text switch the
            // normal color. Image switches change only their selected state.
            view.setSelected(i == index);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(getResources().getColor(
                        i == index ? R.color.button_bg_blue_normal : R.color.text_color_note));
            }
        }
    }
}
