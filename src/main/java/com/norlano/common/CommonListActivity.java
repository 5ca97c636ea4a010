/*
 * Shows server JSON as a paged list inside an activity. The first page fills the adapter through
 * onJsonLoaded, and later pages are appended when the user scrolls to the bottom or taps the
 * footer. onScroll sets a flag when the end is reached, and the following idle scroll state calls
 * loadNextPage, which posts a request tagged 999 carrying the last item's id. onSucceed routes
 * replies by request id. setLastData decides whether the footer shows its end row, is removed or
 * is attached, and refreshAdapter swaps in an empty-state adapter when there is nothing to show.
 * The list, footer and adapter are created in onCreate, so the other methods depend on it having
 * run.
 */
package com.norlano.common;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlano.R;
import com.norlano.adapter.AppendDataAdapter;
import com.norlano.adapter.EmptyDataAdapter;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;

import java.util.List;

public abstract class CommonListActivity extends CommonActivity implements
        HttpHelper.HttpListener {

    private ListView listView;
    private String emptyText;
    private View footerView;
    private CustomAdapter adapter;
    /**
     * When true and the adapter holds no items, refreshAdapter shows an EmptyDataAdapter with
     * emptyText in place of the list.
     */
    private boolean emptyViewEnabled = true;
    private boolean dividerVisible = true;
    /**
     * Divider height in dp. The value 0 means a plain 1 px divider, and any other value goes
     * through Utils.dpToPx.
     */
    private int dividerHeight;
    /**
     * Set by onScroll when the last row is visible, and cleared once the idle state starts a load,
     * so one scroll to the end issues one request.
     */
    private boolean scrolledToBottom = false;
    /**
     * True once the server sent last_data or an empty page. It blocks scroll-triggered loads, but
     * taps on the footer still call loadNextPage.
     */
    private boolean lastData = false;

    /**
     * Rows are built by the subclass's createItemView, which is given the JSON item at that
     * position.
     */
    public class CustomAdapter extends AppendDataAdapter {
        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            return createItemView(position, convertView, parent, getJsonItem(position));
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Header rows shift ListView positions, so the index is rebased onto the adapter's
                // data, and a tap on a header gives a negative value that is ignored. With one
                // header, tapping ListView position 3 opens data item 2.
                position -= getListView().getHeaderViewsCount();
                if (position >= 0) {
                    JsonObject item = getDataAdapter().getJsonItem(position);
                    if (item != null) {
                        onListItemClick(view, position, id, item);
                    }
                }
            }
        });

        // footer view
        footerView = getInflater().inflate(R.layout.list_line_last_append,
                null, false);
        // Tapping either the fail row or the end row issues another 999 request through
        // loadNextPage.
        View failView = footerView.findViewById(R.id.fail);
        View lastView = footerView.findViewById(R.id.last);
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });
        lastView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load starts only when scrolling comes to rest, not on every onScroll callback.
                // Resetting the flag means the list must reach the bottom again before the next
                // request.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && scrolledToBottom && !lastData) {
                    loadNextPage();
                    scrolledToBottom = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The bottom is reached when the visible rows end at the last row, e.g. first 10 +
                // 5 visible == 15 total. The total counts header and footer rows, and the > 0
                // check keeps an empty list from counting as the bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount > 0) {
                    scrolledToBottom = true;
                }
                onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        adapter = new CustomAdapter();
        // Each data-set change the adapter reports is forwarded to onDataChanged with the current
        // item list.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                onDataChanged(getDataList());
            }
        });
    }

    /**
     * Resets the ListView adapter on every call, and is only called from onJsonLoaded, so appended
     * pages reuse the adapter already set.
     */
    private void refreshAdapter() {
        if (emptyViewEnabled && adapter.getCount() == 0) {
            listView.setAdapter(new EmptyDataAdapter(getHostContext(), emptyText));
            listView.setDividerHeight(0);
        } else {
            listView.setAdapter(adapter);
            if (dividerHeight == 0) {
                listView.setDividerHeight(dividerVisible ? 1 : 0);
            } else {
                listView.setDividerHeight(dividerVisible ? Utils.dpToPx(this, dividerHeight) : 0);
            }
        }
    }

    public void onListScroll(int firstVisibleItem, int visibleItemCount,
                          int totalItemCount) {

    }

    public void onDataChanged(List<JsonObject> data_list) {
    }

    public abstract void onListItemClick(View v, int position, long id, JsonObject item);

    public void onFirstPageData(JsonObject data) {
    }

    @Override
    public void onJsonLoaded(JsonObject json) {
        // A null or zero-length response is dropped without touching the adapter or footer, so the
        // previous list stays on screen.
        if (json == null || json.getLength() == 0) {
            return;
        }

        onFirstPageData(json);

        List<JsonObject> list = json.getList();
        // An empty page counts as the last one. This runs after setData, so hasItems() inside
        // setLastData sees the new contents.
        adapter.setData(list);
        setLastData(json.getFlag("last_data") || json.getList().size() <= 0);
        refreshAdapter();
    }

    public AppendDataAdapter getDataAdapter() {
        return adapter;
    }

    public void setEmptyText(String text) {
        emptyText = text;
    }

    public void setEmptyTextResource(int resId) {
        setEmptyText(getString(resId));
    }

    public void setEmptyViewEnabled(boolean enabled) {
        emptyViewEnabled = enabled;
    }

    public ListView getListView() {
        return listView;
    }

    public void onMoreDataReceived(JsonObject res) {

    }

    @Override
    public void onSucceed(JsonObject res, int requestId) {
        // Read here for the two next-page branches. The first-page branch reads the flag again
        // inside onJsonLoaded.
        boolean last_data = res.getFlag("last_data");

        // 0: first page, 999: next page, 998: next page and scroll to the end
        if (requestId == 0) {
            // Only the first page stops the loading indicator here. onFinish also stops it for
            // every request.
            stopLoading();
            onJsonLoaded(res);
        } else if (requestId == 999) {
            // Pages are appended to the existing items, and an empty page ends paging just as the
            // last_data flag does.
            adapter.appendData(res.getList());
            setLastData(last_data || res.getList().size() <= 0);
            onMoreDataReceived(res);
        } else if (requestId == 998) {
            adapter.appendData(res.getList());
            setLastData(last_data || res.getList().size() <= 0);

            // The ListView count includes header and footer rows, so this selects the final
            // ListView row, which is the footer when one is attached.
            listView.setSelection(listView.getCount() - 1);
            onMoreDataReceived(res);
        }
    }

    @Override
    public boolean onFinish(int requestId) {
        stopLoading();
        return false;
    }

    @Override
    public boolean onFailed(JsonObject res, int requestId, boolean hasCache) {
        // Only a plain next-page request (999) failing with no cache switches the footer to the
        // retry row. True is returned just in that case.
        if (requestId == 999 && !hasCache) {
            showLoadState(1);
            return true;
        }

        return false;
    }

    public abstract UrlHelper createUrlHelper();

    public abstract View createItemView(int position, View view,
                                        ViewGroup parent, JsonObject item);

    public void setDividerHeight(int height) {
        this.dividerHeight = height;
    }

    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
    }

    /**
     * Footer states are 0 for the progress row, 1 for the fail row and 2 for the end row. Any
     * other value hides all three.
     */
    public void showLoadState(int state) {
        View progress = footerView.findViewById(R.id.progress);
        View failView = footerView.findViewById(R.id.fail);
        View lastView = footerView.findViewById(R.id.last);

        progress.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        failView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        lastView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Only place that attaches the footer, which first happens when a page that is not the last
     * arrives.
     */
    public void setLastData(boolean last_data) {
        this.lastData = last_data;
        if (lastData) {
            // When paging ends with items, the footer stays as the end row. With no items, it is
            // removed so an empty list shows no footer.
            if (adapter.hasItems())
                showLoadState(2);
            else
                listView.removeFooterView(footerView);
        } else {
            // Any existing footer blocks the add, so the footer is never attached twice.
            if (listView.getFooterViewsCount() <= 0) {
                listView.addFooterView(footerView, null, false);
            }
        }
    }

    public void requestData(boolean scrollToEnd) {
        UrlHelper url = createUrlHelper();
        if (url != null) {
            // Sends the adapter's last id so the server can return the page after it. When
            // createUrlHelper returns null, nothing is sent and the footer is left as it was.
            url.putParam("last_id", getLastId());
            // scrollToEnd true maps to 998 (append, then jump to the end). False maps to 999 (append
            // only). Neither issues id 0.
            HttpHelper http = new HttpHelper(scrollToEnd ? 998 : 999,
                    getHostActivity());
            http.postJson(url, this);
            showLoadState(0);
        }
    }

    public List<JsonObject> getDataList() {
        return adapter.getItems();
    }

    public String getLastId() {
        return adapter.getLastId();
    }

    public boolean isLastData() {
        return lastData;
    }

    public void loadNextPage() {
        requestData(false);
    }
}
