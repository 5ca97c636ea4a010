/*
 * Builds one lettered option of a question, showing a letter label next to the option's content.
 * initView inflates the layout, puts the label in the choice_image area and has
 * QuestionViewBuilder fill the choice_text area from the options list. A tap on the row or on the
 * content flips checked, restyles the label and reports the new state to OnChoiceListener. The
 * style is a white or header-colored letter on radio or checkbox drawables, chosen by the radio
 * flag. Calling setChecked from outside changes only the look and never invokes the listener.
 */
package com.norlano.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.util.Utils;

import java.util.List;

class ChoiceItem {
    private OnChoiceListener listener;
    private View view;
    private TextView label;

    /**
     * The defaults are always overwritten by the constructor.
     */
    private boolean checked = false, radio = true;
    private Context context;
    private int textSize;
    private char letter;
    private List<Object> options;

    public ChoiceItem(Context context, char letter, List<Object> options, boolean radio, boolean checked, OnChoiceListener listener, int textSize) {
        this.checked = checked;
        this.listener = listener;
        this.letter = letter;
        this.radio = radio;
        this.textSize = textSize;
        this.context = context;
        this.options = options;
        // initView runs last because setChecked, which it calls, reads context, radio and label.
        initView();
    }

    public String getLetter() {
        return Utils.toSafeString(letter);
    }

    private void initView() {
        // The layout is inflated with no parent, so the root's layout parameters are ignored until
        // the caller adds the view somewhere.
        this.view = LayoutInflater.from(context).inflate(R.layout.question_choice_item_view, null);
        LinearLayout choiceItemLayout = (LinearLayout) view.findViewById(R.id.choice_item);
        LinearLayout choiceImageLayout = (LinearLayout) view.findViewById(R.id.choice_image);
        // Clears whatever the layout placed in the image area, so the label added at the end is
        // the only child there.
        choiceImageLayout.removeAllViews();

        label = new TextView(context);
        label.setClickable(false);
        label.setFocusable(false);
        label.setGravity(Gravity.CENTER);
        choiceItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles even in radio mode, so tapping a checked radio option unchecks it.
                checked = !checked;
                label.setText(String.valueOf(letter));
                setChecked(checked);
                if (listener != null) {
                    // The listener gets the new state after the label has been restyled.
                    listener.onChoiceChanged(checked);
                }
            }
        });
        label.setText(String.valueOf(letter));
        // Draws the initial state passed to the constructor without notifying the listener.
        setChecked(this.checked);

        LinearLayout choiceTextLayout = (LinearLayout) view.findViewById(R.id.choice_text);
        // textSize is passed to QuestionViewBuilder to build the option's content.
        new QuestionViewBuilder(context, textSize).addSpans(choiceTextLayout, options, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                label.setText(String.valueOf(letter));
                setChecked(checked);
                if (listener != null) {
                    listener.onChoiceChanged(checked);
                }
            }
        });
        choiceImageLayout.addView(label);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Text color follows the state: white on the checked drawable, header color on the
        // unchecked one.
        if (checked) {
            label.setTextColor(context.getResources().getColor(R.color.common_white_bg));
        } else {
            label.setTextColor(context.getResources().getColor(R.color.common_header_bg));
        }
        // radio picks the drawable set: true uses the round radio images, false the box images.
        if (radio) {
            if (this.checked) {
                label.setBackgroundResource(R.drawable.question_choice_radio_checked);
            } else {
                label.setBackgroundResource(R.drawable.question_choice_radio_uncheck);
            }
        } else {
            if (this.checked) {
                label.setBackgroundResource(R.drawable.question_choice_box_checked);
            } else {
                label.setBackgroundResource(R.drawable.question_choice_box_uncheck);
            }
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Returns the view inflated by initView; the caller must add it to a layout for it to appear.
     */
    public View getView() {
        return view;
    }

    /**
     * Called after each tap with the option's new checked state.
     */
    public interface OnChoiceListener {
        void onChoiceChanged(boolean checked);
    }
}
