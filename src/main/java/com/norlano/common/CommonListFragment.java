/*
 * Shows server JSON as a paged list inside a lazily loaded fragment. bindViews wires the list,
 * footer, scroll trigger and adapter. The first page arrives through onJsonLoaded, and later pages
 * are appended by requests tagged 999 or 998. The footer is attached up front, and setLastData
 * then keeps it, turns it into the end row or removes it, depending on whether paging ended and
 * whether any items exist. A failed 999 request switches the footer to a retry row, and onDestroy
 * cancels this fragment's queued requests. The views and adapter are created in bindViews, so the
 * other methods depend on it having run.
 */
package com.norlano.common;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlano.R;
import com.norlano.adapter.AppendDataAdapter;
import com.norlano.adapter.EmptyDataAdapter;
import com.norlano.network.HttpHelper;
import com.norlano.network.HttpQueueHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;

import java.util.List;

public abstract class CommonListFragment extends CommonLazyLoadFragment
        implements HttpHelper.HttpListener {

    private ListView listView;
    private String emptyText;
    private View footerView;
    private CustomAdapter adapter;
    private boolean emptyViewEnabled = true;
    private boolean dividerVisible = true;
    /**
     * Set when the last row becomes visible, and cleared once the idle scroll state has started a
     * load.
     */
    private boolean scrolledToBottom = false;
    /**
     * True after last_data or an empty page. It stops scroll-triggered loads, though footer taps
     * still call loadMore.
     */
    private boolean lastData = false;

    /**
     * Builds each row through the subclass's createItemView with the JSON item at that position.
     */
    public class CustomAdapter extends AppendDataAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent, getJsonItem(position));
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions are rebased past header rows, and a tap on a header gives a negative
                // index that is skipped. With two headers, position 5 is data item 3.
                position -= getListView().getHeaderViewsCount();
                if (position >= 0) {
                    JsonObject item = getAdapter().getJsonItem(position);
                    if (item != null) {
                        onListItemClick(view, position, id, item);
                    }
                }
            }
        });

        // footer view
        footerView = getInflater().inflate(R.layout.list_line_last_append,
                null, false);
        View failView = footerView.findViewById(R.id.fail);
        View lastView = footerView.findViewById(R.id.last);
        // The fail row and the end row both retry by posting a new 999 request.
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        lastView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // The footer is attached when the views are bound. setLastData removes it for an empty
        // last page and puts it back for the next page that is not.
        listView.addFooterView(footerView, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading waits for scrolling to stop. Clearing the flag makes the list reach the
                // bottom again before another request.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && scrolledToBottom && !lastData) {
                    loadMore();
                    scrolledToBottom = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True when the visible range ends at the final row, e.g. 8 + 4 == 12. An empty
                // list never counts as the bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount > 0) {
                    scrolledToBottom = true;
                }
                onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        adapter = new CustomAdapter();
        // Each adapter change is passed to onDataChanged with the full current item list.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                onDataChanged(getDataList());
            }
        });
    }

    public abstract View createItemView(int position, View view,
                                        ViewGroup parent, JsonObject item);

    public void onListScroll(int firstVisibleItem, int visibleItemCount,
                          int totalItemCount) {

    }

    public void onDataChanged(List<JsonObject> data_list) {
    }

    public abstract void onListItemClick(View v, int position, long id,
                                         JsonObject item);

    public void onFirstPageData(JsonObject data) {
    }

    @Override
    public void onJsonLoaded(JsonObject json) {
        // A null or zero-length reply leaves the list, footer and adapter untouched.
        if (json == null || json.getLength() == 0)
            return;
        onFirstPageData(json);
        List<JsonObject> list = json.getList();
        // An empty page is treated as the last one. This runs after setData, so hasItems() sees
        // the new contents.
        adapter.setData(list);
        setLastData(json.getFlag("last_data") || json.getList().size() <= 0);
        refreshAdapter();
    }

    public void setEmptyText(String text) {
        emptyText = text;
    }

    public void setEmptyTextResource(int resId) {
        setEmptyText(getContext().getString(resId));
    }

    public void setEmptyViewEnabled(boolean enabled) {
        emptyViewEnabled = enabled;
    }

    public ListView getListView() {
        return listView;
    }

    public void onMoreDataReceived(JsonObject json) {

    }

    @Override
    public void onSucceed(JsonObject json, int requestId) {
        // Used only by the 999 and 998 branches. The first-page path reads the flag inside
        // onJsonLoaded.
        boolean last_data = json.getFlag("last_data");

        // 0: first page, 999: next page, 998: next page and scroll to the end
        if (requestId == 0) {
            onJsonLoaded(json);
        } else if (requestId == 999) {
            // New items go after the existing ones, and an empty page ends paging like the
            // last_data flag.
            adapter.appendData(json.getList());
            setLastData(last_data || json.getList().size() <= 0);
            onMoreDataReceived(json);
        } else if (requestId == 998) {
            adapter.appendData(json.getList());
            setLastData(last_data || json.getList().size() <= 0);
            // The position is the adapter's item count minus one, while ListView positions count
            // header rows first. With one header and 10 items, it selects position 9, which holds
            // data item 8.
            listView.setSelection(adapter.getCount() - 1);
            onMoreDataReceived(json);
        }
    }

    /**
     * Called only after the first page. When items exist, the divider is a fixed 1 px, or 0 when
     * hidden.
     */
    private void refreshAdapter() {
        // refresh empty view
        if (emptyViewEnabled && adapter.getCount() == 0) {
            listView.setAdapter(new EmptyDataAdapter(getContext(), emptyText));
            listView.setDividerHeight(0);
        } else {
            listView.setAdapter(adapter);
            listView.setDividerHeight(dividerVisible ? 1 : 0);
        }
    }

    @Override
    public boolean onFailed(JsonObject json, int requestId,
                             boolean hasCache) {
        // A failed request 999 puts the footer into the fail state; the failure itself is left
        // to the caller.
        handleLoadError(requestId);
        return false;
    }

    @Override
    public boolean onFinish(int requestId) {
        stopLoading();
        return false;
    }

    /**
     * Returns true only for 999. onFailed ignores the result and returns false regardless.
     */
    private boolean handleLoadError(int requestId) {
        switch (requestId) {
            case 999:
                showLoadState(1);
                return true;
            default:
                return false;
        }
    }

    public abstract UrlHelper createUrlHelper();

    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
    }

    /**
     * 0 shows the progress row, 1 the fail row and 2 the end row. Any other value hides all three.
     */
    public void showLoadState(int state) {
        View progress = footerView.findViewById(R.id.progress);
        View failView = footerView.findViewById(R.id.fail);
        View lastView = footerView.findViewById(R.id.last);

        progress.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        failView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        lastView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    public void setLastData(boolean last_data) {
        this.lastData = last_data;
        if (lastData) {
            // With items, the footer becomes the end row. With none, it is removed, and the check
            // below keeps it off because both of its conditions are false.
            if (adapter.hasItems())
                showLoadState(2);
            else
                listView.removeFooterView(footerView);
        }
        // Any other page puts back a footer that an empty last page removed, only when the list
        // has no footer at all, so it is never added twice.
        if ((!lastData || adapter.hasItems()) && listView.getFooterViewsCount() <= 0) {
            listView.addFooterView(footerView, null, false);
        }
    }

    public void requestData(boolean scrollToEnd) {
        UrlHelper url = createUrlHelper();
        if (url != null) {
            // The adapter's last id tells the server where the next page starts. A null helper
            // sends nothing and leaves the footer unchanged.
            url.putParam("last_id", getLastId());
            // scrollToEnd true uses id 998 (append and scroll to the end), false uses 999. Neither
            // sends id 0.
            HttpHelper http = new HttpHelper(scrollToEnd ? 998
                    : 999, getContext());
            http.postJson(url, this);
            showLoadState(0);
        }
    }

    public AppendDataAdapter getAdapter() {
        return adapter;
    }

    public List<JsonObject> getDataList() {
        return adapter.getItems();
    }

    public String getLastId() {
        return adapter.getLastId();
    }

    /**
     * Asks the shared request queue to cancel requests tied to this fragment as it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpQueueHelper.getInstance().cancelRequest(this);
    }

    public boolean isLastData() {
        return lastData;
    }

    public void loadMore() {
        requestData(false);
    }
}
