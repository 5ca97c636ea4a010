/*
 * Keeps an adapter's items in its own list and answers count, item and id from it, leaving row
 * views to subclasses.
 */
package com.zalsaro.ijkplayer.media;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有上下文和数据列表，子类只需实现 getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDataList = new ArrayList<>();

    public BaseListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the whole list and redraws.
     */
    public void updateItems(List<T> items) {
        mDataList.clear();
        // The items are copied, so later changes to the caller's list show only after the next
        // update.
        mDataList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes whenever the list does.
        return position;
    }
}
