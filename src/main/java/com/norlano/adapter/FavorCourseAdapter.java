/*
 * Feeds a list widget with course JSON objects, one row per entry in the caller's list. Row views
 * come from Utils.createShowTypeView, which receives the recycled view, so any reuse is decided
 * there.
 */
package com.norlano.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norlano.network.JsonObject;
import com.norlano.util.Utils;

import java.util.ArrayList;

public class FavorCourseAdapter extends BaseAdapter
{

    private Context context;
    private ArrayList<JsonObject> courses;

    public FavorCourseAdapter(Context context, ArrayList<JsonObject> courses)
    {
        this.context = context;
        this.courses = courses;
    }

    /**
     * There is no bounds check, so the position must be below getCount(), which is the range the
     * list widget asks for.
     */
    public JsonObject getCourse(int position)
    {
        return courses.get(position);
    }

    @Override
    public int getCount()
    {
        // A null list is swapped for a new empty list. An empty list stays the caller's, so items
        // added to it later are shown.
        if(courses == null)
        {
            courses = new ArrayList<JsonObject>();
            return 0;
        }
        else
            return courses.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getCourse(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is just the position, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return Utils.createShowTypeView(context, convertView, parent, getCourse(position));
    }

}
