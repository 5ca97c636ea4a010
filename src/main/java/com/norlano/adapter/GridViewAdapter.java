/*
 * Fills a grid of numbered question cells from JSON entries, each with a type, a name and a value.
 * getView turns the type into a cell style, puts the name in the index cell and puts the value in
 * the position label.
 */
package com.norlano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.network.JsonObject;

import java.util.List;

public class GridViewAdapter  extends BaseAdapter
{
    private Context context;
    private List<JsonObject> items;
    private LayoutInflater inflater;

    public GridViewAdapter(Context context, List<JsonObject> items)
    {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public JsonObject getEntry(int position)
    {
        return items.get(position);
    }

    @Override
    public int getCount()
    {
        // Throws if the list given to the constructor was null.
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new view is inflated on every call and convertView is never reused. If the inflater is
        // missing, the method returns null.
        View view = null;
        if(inflater != null)
        {
            view = inflater.inflate(R.layout.question_index_item, null);
            TextView index = (TextView) view.findViewById(R.id.index);
            TextView label = (TextView) view.findViewById(R.id.position);

            JsonObject entry = getEntry(position);
            String type = entry.getString("type");
            // Types "2", "-1" and "1" each pick their own background with white text, so type "-1"
            // gets the error background. Any other type gets the plain background and keeps the
            // layout's text colour.
            if(type.equals("2"))
            {
                index.setBackgroundResource(R.drawable.question_index_chosed_bg);
                index.setTextColor(context.getResources().getColor(R.color.white));
            }
            else if(type.equals("-1"))
            {
                index.setBackgroundResource(R.drawable.question_index_error_bg);
                index.setTextColor(context.getResources().getColor(R.color.white));
            }
            else if(type.equals("1"))
            {
                index.setBackgroundResource(R.drawable.question_index_right_bg);
                index.setTextColor(context.getResources().getColor(R.color.white));
            }
            else
                index.setBackgroundResource(R.drawable.question_index_text_bg);

            index.setText(entry.getString("name"));
            label.setText(entry.getString("value"));
        }

        return view;
    }

}
