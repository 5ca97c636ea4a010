/*
 * Keeps the rows of a paged JsonObject list in one private list. getCount, getItem and getLastId
 * all read that list, and setData and appendData change it. Both change methods accept a null page
 * and always notify the attached view.
 */
package com.norlano.adapter;

import android.widget.BaseAdapter;

import com.norlano.network.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list adapter over JsonObject rows. setData puts the first page, appendData adds the next
 * ones, and getLastId gives the "uid" of the last row as the cursor for the next page. Subclasses
 * only build the row views.
 */
public abstract class AppendDataAdapter extends BaseAdapter {
    /**
     * The list object is never replaced, only cleared and refilled, so a reference obtained from
     * getItems stays live across setData.
     */
    private List<JsonObject> items = new ArrayList<JsonObject>();

    public void setData(List<JsonObject> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void appendData(List<JsonObject> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The live row list: rows removed from it show after notifyDataSetChanged.
     */
    public List<JsonObject> getItems() {
        return items;
    }

    public boolean hasItems() {
        return items.size() > 0;
    }

    public JsonObject getJsonItem(int position) {
        // Out-of-range positions, including -1, give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Null while the list is empty, so no last_id is sent for the first page.
     */
    public String getLastId() {
        // Example: rows with uids "9", "7", "4" give "4", and the next page is requested after
        // that row.
        return items.isEmpty() ? null : items.get(items.size() - 1).getString("uid");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getJsonItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, not the row's uid.
        return position;
    }
}
