/*
 * Scroll listener that asks for the next page when a linear list is scrolled to its end. The
 * loading flag blocks repeat requests until the item count grows past the total seen when the last
 * request was made. Lists with fewer than 20 items never trigger it.
 */
package com.norlano.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private boolean loading;
    private int previousTotal = 0;

    private LinearLayoutManager layoutManager;

    private int visibleItemCount, totalItemCount, firstVisibleItem;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (layoutManager == null) {
            // Taken from the RecyclerView on the first scroll and cast, so the list must use a
            // LinearLayoutManager.
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        totalItemCount = layoutManager.getItemCount();
        if (totalItemCount >= 20) {//当集合数据>=20 时才触发加载更多
            visibleItemCount = recyclerView.getChildCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (loading) {
                // A larger item count means the last page arrived, so requests are allowed again
                // from the new total.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // Fires when the first visible position has reached the item count minus the visible
            // children. For example, with 20 items and 5 children, position 15 triggers it.
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem)) {
                // End has been reached
                onLoadMore();

                loading = true;
            }
        }
    }


    public abstract void onLoadMore();
}
