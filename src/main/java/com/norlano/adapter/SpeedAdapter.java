/*
 * Shows a list of media quality labels, one text row per string.
 */
package com.norlano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlano.R;

import java.util.List;

public class SpeedAdapter extends BaseAdapter
{

    private Context context;
    private List<String> qualities;

    public SpeedAdapter(Context context, List<String> qualities)
    {
        this.context = context;
        this.qualities = qualities;
    }

    public String getQuality(int position)
    {
        return qualities.get(position);
    }

    @Override
    public int getCount()
    {
        // The list must not be null.
        return qualities.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getQuality(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflating with the parent and attachToRoot false lets the row take layout parameters
        // from the parent without being added to it. A new row is made on every call and
        // convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_media_quality, parent, false);
        TextView tvQuality = (TextView) view.findViewById(R.id.tv_media_quality);
        tvQuality.setText(qualities.get(position));
        return view;
    }

}
