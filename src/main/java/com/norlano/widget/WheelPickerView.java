/*
 * Shows a list of strings in a NumberPicker as values 0 to size-1. setSelectedItem moves to a
 * string's index, and the listener turns each new value back into its index and string; wrapping
 * stays off throughout.
 */
package com.norlano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel that picks one of a list of strings and reports each newly selected item.
 */
public class WheelPickerView extends NumberPicker {

    public interface OnScrollListener {
        void onSelected(int selectedIndex, String item);
    }

    private List<String> items = new ArrayList<String>();

    public WheelPickerView(Context context) {
        this(context, null);
    }

    public WheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    public void setItems(List<String> items) {
        this.items = items;
        // Clearing the old names first keeps a shorter old array from meeting a larger range while
        // min and max change.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(items.size() - 1, 0));
        setDisplayedValues(items.isEmpty() ? null : items.toArray(new String[items.size()]));
        // Changing the range can switch wrapping back on, so it is turned off again afterwards.
        setWrapSelectorWheel(false);
    }

    public void setSelectedItem(String item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            setValue(index);
        }
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal indexes items directly because the range starts at 0; a programmatic
                // setValue, as in setSelectedItem, does not call this.
                listener.onSelected(newVal, items.get(newVal));
            }
        });
    }
}
