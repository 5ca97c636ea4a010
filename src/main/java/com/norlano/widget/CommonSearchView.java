/*
 * Builds its row in code. An outer padded layout holds a rounded, bordered box with the search
 * icon, a weighted EditText and a clear icon that stays hidden while the text is empty. The search
 * key, the search icon and the clear icon all go through listeners set up in the constructor,
 * which read searchListener and deleteListener at tap time, so those can be set at any time.
 * setClickMode turns the field into a non-focusable button by replacing the click handling of the
 * field, the search icon and the whole view.
 */
package com.norlano.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.util.Utils;

/**
 * Search box: a text field with a search and a clear button. The search key or button reports
 * the text to the search listener; the clear button empties the box and tells the delete
 * listener. In click mode the whole box is a button and takes no input.
 */
public class CommonSearchView extends LinearLayout {

    public interface OnSearchListener {
        void onSearch(String text);
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    private EditText editText;
    private ImageView clearButton;
    private ImageView searchButton;
    private OnSearchListener searchListener;
    private OnDeleteListener deleteListener;

    public CommonSearchView(Context context) {
        this(context, null);
    }

    public CommonSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Utils.dpToPx(context, 6);
        setPadding(padding, padding, padding, padding);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(R.color.common_white_bg));
        background.setStroke(1, getResources().getColor(R.color.light_gray));
        background.setCornerRadius(Utils.dpToPx(context, 4));
        box.setBackgroundDrawable(background);
        // The box fills the width inside the outer padding.
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        searchButton = new ImageView(context);
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        box.addView(searchButton, new LayoutParams(Utils.dpToPx(context, 32), Utils.dpToPx(context, 32)));

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setTextSize(14);
        // Removes the EditText's own background so that the box's drawable is the only border.
        editText.setBackgroundDrawable(null);
        // Gives the soft keyboard a search action, which the editor listener below handles.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Weight 1 lets the field take all the width between the two 32 dp icons.
        box.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Hidden at first because the field starts empty.
        clearButton.setVisibility(GONE);
        box.addView(clearButton, new LayoutParams(Utils.dpToPx(context, 32), Utils.dpToPx(context, 32)));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText from setKeyword and from the clear button also passes through here, so
                // the button follows every change.
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft keyboards send the action with a null event. A hardware Enter sends a down
                // and an up, and only the down searches, so one press runs one search.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                }
                // Returning true consumes every action, including the key-up, so the keyboard does
                // nothing further with it.
                return true;
            }
        });
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText triggers afterTextChanged, which hides the clear button before the
                // delete listener runs.
                editText.setText("");
                if (deleteListener != null) {
                    deleteListener.onDelete();
                }
            }
        });
    }

    private void search() {
        if (searchListener != null) {
            // Reports the text as typed: not trimmed, and possibly empty.
            searchListener.onSearch(editText.getText().toString());
        }
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setHint(int hintRes) {
        editText.setHint(hintRes);
    }

    /** Shows the keyword in the box without starting a search. */
    public void setKeyword(String keyword) {
        editText.setText(keyword);
        // Moves the cursor after the last character; skipped for null or empty, where there is
        // nothing to move past.
        if (!TextUtils.isEmpty(keyword)) {
            editText.setSelection(keyword.length());
        }
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    /** Makes the box a button that runs the listener instead of taking input. */
    public void setClickMode(OnClickListener listener) {
        // Both flags are off so that neither touch nor keyboard focus reaches the field and no
        // keyboard opens.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setOnClickListener(listener);
        // This replaces the icon's own handler, so in click mode the icon no longer calls search.
        searchButton.setOnClickListener(listener);
        // Also covers taps on the padding around the box.
        setOnClickListener(listener);
    }
}
