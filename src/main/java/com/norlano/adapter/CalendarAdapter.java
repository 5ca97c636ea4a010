/*
 * Binds a list of CalendarEntity days to a RecyclerView, one inflated item_calendar cell per day.
 * The holder keeps the two text views, so binding only sets the text and the colour. The list is
 * kept by reference, and a null list counts as empty.
 */
package com.norlano.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.entity.CalendarEntity;

import java.util.List;

/**
 * Week strip of the home header: one cell per day with its week name and day number, on the
 * background colour the server gives for that day.
 */
public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CalendarEntity> days;

    public CalendarAdapter(List<CalendarEntity> days) {
        this.days = days;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells, so onBindViewHolder never reads it.
        return (days == null) ? 0 : days.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot false lets the RecyclerView attach the cell itself, while the
        // parent still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CalendarEntity day = days.get(position);
        Holder cHolder = (Holder) holder;
        cHolder.weekText.setText(day.getWeek());
        cHolder.dayText.setText(day.getDay());
        // An empty colour leaves the cell on the layout's background.
        if (!TextUtils.isEmpty(day.getBackgroundColor())) {
            // Color.parseColor accepts forms such as "#rrggbb" and "#aarrggbb" and throws
            // IllegalArgumentException for any other non-empty string.
            cHolder.dayText.setBackgroundColor(Color.parseColor(day.getBackgroundColor()));
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        TextView weekText;
        TextView dayText;

        Holder(View itemView) {
            super(itemView);
            // The holder looks up the two views once, so each bind does no findViewById.
            weekText = (TextView) itemView.findViewById(R.id.tv_calendar_week);
            dayText = (TextView) itemView.findViewById(R.id.tv_calendar_day);
        }
    }
}
