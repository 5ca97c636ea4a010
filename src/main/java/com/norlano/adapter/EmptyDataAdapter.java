/*
 * Shows one disabled row whose getView builds a new centred TextView on every call, with 40 dp of
 * padding converted by Utils.dpToPx. Because isEnabled returns false, the row cannot be tapped or
 * selected.
 */
package com.norlano.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlano.util.Utils;

/**
 * One row holding the "empty list" message, shown by the list screens in place of their data
 * adapter while there is no data.
 */
public class EmptyDataAdapter extends BaseAdapter {
    private Context context;
    private String text;

    public EmptyDataAdapter(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Every position returns the message.
        return text;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new view is built each time; with only one row the cost is
        // small.
        TextView textView = new TextView(context);
        int padding = Utils.dpToPx(context, 40);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        // ListView rows need AbsListView.LayoutParams, so this type is used rather than a generic
        // one.
        textView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        textView.setText(text);
        return textView;
    }
}
