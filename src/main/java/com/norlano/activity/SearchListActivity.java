/*
 * Shows a list of results in a SearchListFragment built from the URL passed in the intent, with an
 * optional search box, a panel of server-supplied hot words and a per-page search history stored
 * in SQLite. In search mode, initViews requests the hot words and loads the history. Otherwise it
 * calls onNewIntent at once, which rebuilds the fragment from the intent URL plus the keyword,
 * type and sort parameters. performSearch updates the keyword, records it and calls onNewIntent
 * again. When a topic id is stored under "move_id" and the page is a topic list, a copy/move bar
 * appears; replies to request code 1 clear it, and replies to code 2 fill the hot words.
 */
package com.norlano.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.database.DBHelper;
import com.norlano.fragment.SearchListFragment;
import com.norlano.network.HttpHelper;
import com.norlano.network.HttpQueueHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CommonSearchView;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomToast;
import com.norlano.widget.FlowViewGroup;
import com.yolanda.nohttp.PosterHandler;

import java.util.ArrayList;
import java.util.List;

public class SearchListActivity extends CommonActivity implements HttpHelper.HttpListener {
    private CommonSearchView searchView;
    private ScrollView hotWordsScroll;
    private TextView hotTitle;
    private FlowViewGroup hotWordsLayout;
    private RecyclerView historyList;
    private MyAdapter historyAdapter;
    private List<String> historyItems;
    private String url;
    /**
     * Each of these holds a "name=value" fragment that onNewIntent splits on "=" and adds to the
     * list URL; only keywordParam is reassigned here, by performSearch.
     */
    private String sortParam = "";
    private String typeParam = "";
    private String keywordParam = "";
    /**
     * Hot word taps set this before posting searchRunnable, so the runnable reads the value
     * current at run time.
     */
    private String keyword;//搜索的关键字
    private UrlHelper urlHelper;
    private String pageType;
    private SQLiteDatabase database;
    /**
     * The trailing space matters: the per-item delete appends "AND value =?" directly to this
     * string.
     */
    private String historyWhere;
    private int hotWordPaddingH;
    private int hotWordPaddingV;
    private int hotWordMargin;
    private LinearLayout.LayoutParams hotWordParams;
    private boolean searchMode;
    private Intent intent;
    private Drawable arrowDrawable;


    private View moveLayout;

    /**
     * Posted through PosterHandler so a hot word tap runs its search on a later turn of the
     * handler rather than inside the click.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            performSearch(keyword);
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_list;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field; performSearch and onSucceed later pass this same intent back into
        // onNewIntent.
        intent = getIntent();
        setTitle(getIntent().getStringExtra("title"));
        initViews();
    }

    /**
     * Also called directly from initViews, performSearch and onSucceed to rebuild the list
     * fragment with the current keyword, type and sort parameters.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // This local shadows the field, so in search mode the field keeps pointing at the
        // hot-words request while the list URL is built here from the intent's own url extra.
        UrlHelper urlHelper = new UrlHelper(intent.getStringExtra("url"));
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // For example "keyword=cats" splits to ["keyword", "cats"] and becomes keyword=cats;
        // "keyword=" splits to ["keyword"], so the else branch adds keyword with an empty value.
        String[] keywords = keywordParam.split("=");
        String[] types = typeParam.split("=");
        String[] sorts = sortParam.split("=");

        if (keywords.length > 1) {
            urlHelper.putParam(keywords[0], keywords[1]);
        } else {
            urlHelper.putParam(keywords[0], "");
        }
        if (types.length > 1) {
            urlHelper.putParam(types[0], types[1]);
        } else {
            urlHelper.putParam(types[0], "");
        }
        if (sorts.length > 1) {
            urlHelper.putParam(sorts[0], sorts[1]);
        } else {
            urlHelper.putParam(sorts[0], "");
        }
        SearchListFragment searchFragment = SearchListFragment.newInstance(urlHelper.getUrlWithParams());
        // The bar is shown again on each rebuild while a move id is still stored, because only a
        // successful move or the close button clears it.
        if (urlHelper.getUrlWithParams().contains("topic/list") && !TextUtils.isEmpty(PrefHelper.getString("move_id"))) {
            setupMoveLayout();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Using replace rather than add drops the previous results fragment, so each search shows
        // a single list.
        searchFragment.setUserVisible(true);
        transaction.replace(R.id.container, searchFragment);
        transaction.commit();
    }

    private void initViews() {
        hotWordsScroll = (ScrollView) findViewById(R.id.hot_words_history);
        hotTitle = (TextView) findViewById(R.id.hot_title);
        hotWordsLayout = (FlowViewGroup) findViewById(R.id.hotwords);
        historyList = (RecyclerView) findViewById(R.id.history);

        historyAdapter = new MyAdapter();
        historyList.setAdapter(historyAdapter);
        historyList.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) historyList.getItemAnimator()).setSupportsChangeAnimations(false);
        historyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchView = (CommonSearchView) findViewById(R.id.search);

        arrowDrawable = getResources().getDrawable(R.drawable.arrow_open_blue);
        arrowDrawable.setBounds(0, 0, Utils.dpToPx(this, 15.0F), Utils.dpToPx(this, 15.0F));

        // The url extra is required: the contains call below would throw if it were absent.
        url = intent.getStringExtra("url");
        if (url.contains("topic/list")) {
            String moveId = PrefHelper.getString("move_id");
            if (!TextUtils.isEmpty(moveId)) {
                setupMoveLayout();
            }
        }
        urlHelper = new UrlHelper(url);
        pageType = urlHelper.getUrl();
        // pageType keeps only the text before the first "?", e.g. "topic/list?id=3" gives
        // "topic/list". It is the key for both the hot-words request and the history rows.
        String[] split = pageType.split("[?]");
        if (split.length > 1) {
            pageType = split[0];
        }
        searchMode = intent.getBooleanExtra("search", false);
        if (searchMode) {
            hotWordPaddingH = Utils.dpToPx(this, 10.0F);
            hotWordMargin = Utils.dpToPx(this, 5.0F);
            hotWordPaddingV = Utils.dpToPx(this, 6.0F);
            hotWordParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            hotWordParams.rightMargin = hotWordMargin;
            hotWordParams.bottomMargin = hotWordMargin;
            hotWordsScroll.setVisibility(View.VISIBLE);
            // The field urlHelper is repointed at the hot-words endpoint; setLoading later reposts
            // whatever this field holds.
            urlHelper.setUrl("config/hotWords");
            urlHelper.putParam("url", pageType);

            loadJsonCached(urlHelper);
            loadHistory();

        } else {
            hotWordsScroll.setVisibility(View.GONE);
            // Outside search mode the list is built immediately. In search mode no list fragment
            // exists until performSearch runs.
            onNewIntent(intent);
        }
        setSearchVisible(searchMode);
    }

    /**
     * Reads the 50 newest entries for this page type (highest _id first) into a fresh list. It
     * also keeps the database handle that the adapter's delete handlers use.
     */
    private void loadHistory() {
        database = DBHelper.getInstance().getReadableDatabase();
        historyWhere = "type = ? ";
        Cursor cursor = database.query("search_history", new String[]{"value"},
                historyWhere, new String[]{pageType}, null, null, "_id desc", "50");
        historyItems = new ArrayList<>();
        if (cursor != null) {

            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                historyItems.add(value);
            }
            cursor.close();
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * isCopy true copies the stored topic, false moves it. The target is this page's URL. Request
     * code 1 routes the reply to onSucceed.
     */
    private void moveTopic(boolean isCopy) {
        UrlHelper urlHelper = new UrlHelper("topic/move");
        urlHelper.putParam("topic_id", PrefHelper.getString("move_id"));
        urlHelper.putBoolParam("is_copy", isCopy);
        // The move target is the current intent's url extra, so the topic lands on the page now
        // shown.
        urlHelper.putParam("url", getIntent().getStringExtra("url"));
        new HttpHelper(1, this).postJson(urlHelper, this);
    }

    /**
     * Can run again on each rebuild; it only makes the bar visible and sets the click listeners
     * again, so nothing builds up.
     */
    private void setupMoveLayout() {
        moveLayout = findViewById(R.id.ll_move_layout);
        moveLayout.setVisibility(View.VISIBLE);
        Button copyButton = (Button) findViewById(R.id.copy_btn_id);
        Button cutButton = (Button) findViewById(R.id.cut_btn_id);

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTopic(true);
            }
        });

        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTopic(false);
            }
        });

        ImageButton closeImg = (ImageButton) findViewById(R.id.close_tv_id);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveLayout.setVisibility(View.GONE);
                // Clearing the stored id stops later rebuilds from showing the bar again.
                PrefHelper.putString("move_id", "");
            }
        });
    }

    /**
     * Lists one row per history entry followed by a single "clear history" row.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // the last row is the "clear history" item
        @Override
        public int getItemViewType(int position) {
            // With three entries, positions 0 to 2 are entry rows (type 0) and position 3 is the
            // clear row (type 1).
            return position == historyItems.size() ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.list_item_history, parent, false);
                holder = new Holder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_clear, parent, false);
                holder = new DeleteHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof Holder) {
                Holder hd = (Holder) holder;
                hd.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the one captured at bind time; this is correct only
                        // because deletions below force a full rebind.
                        performSearch(historyItems.get(position));
                    }
                });
                final String value = historyItems.get(position);
                hd.titleView.setText(value);
                hd.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry leaves the in-memory list and the table together.
                        // notifyDataSetChanged then rebinds every row, so the captured positions
                        // match the list again.
                        historyItems.remove(position);
                        historyAdapter.notifyItemRemoved(position);
                        String where = historyWhere + "AND value =?";
                        database.delete("search_history", where, new String[]{pageType, value});
                        historyAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                DeleteHolder deleteHolder = (DeleteHolder) holder;
                deleteHolder.clearView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CustomDialog.Builder(getHostContext()).setMessage("您确定要删除历史记录吗？").
                                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes every row for this page type only, then reloads;
                                        // the empty list makes getItemCount return 0, so the clear
                                        // row disappears as well.
                                        database.delete("search_history", historyWhere, new String[]{pageType});
                                        loadHistory();
                                    }
                                }).setNegativeButton("取消", null).create().show();
                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            // An empty history returns 0 rather than 1, so a lone "clear history" row is never
            // shown.
            return historyItems == null || historyItems.size() == 0 ? 0 : historyItems.size() + 1;
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView titleView;
            View deleteView;

            public Holder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
                deleteView = itemView.findViewById(R.id.delete);
            }
        }

        class DeleteHolder extends RecyclerView.ViewHolder {
            TextView clearView;

            public DeleteHolder(View itemView) {
                super(itemView);
                clearView = (TextView) itemView.findViewById(R.id.clear);
            }
        }
    }


    @Override
    public void onSucceed(JsonObject jsonObject, int reqCode) {
        // Code 2 is the hot-words request from setLoading; code 1 is the copy/move request from
        // moveTopic.
        if (reqCode == 2) {
            onJsonLoaded(jsonObject);
        } else if (reqCode == 1) {
            PrefHelper.putString("move_id", "");
            // moveLayout is set at this point because moveTopic can only be triggered from buttons
            // that setupMoveLayout wired up.
            moveLayout.setVisibility(View.GONE);
            // Rebuilds the list so the copied or moved topic appears.
            onNewIntent(intent);
            CustomToast.show(jsonObject.getString("msg"));
        }
    }

    @Override
    public void onJsonLoaded(JsonObject result) {
        stopLoading();
        String title = result.getString("title");
        if (!TextUtils.isEmpty(title)) {
            hotTitle.setText(title);
        }
        // Old chips are removed first, so a reload replaces the panel instead of adding to it.
        List<JsonObject> items = result.getList();
        hotWordsLayout.removeAllViews();
        for (JsonObject hotItem : items) {
            TextView textView = new TextView(this);
            // Uses the padding and layout params set in initViews, which are only set in search
            // mode, the only mode that requests hot words.
            textView.setPadding(hotWordPaddingH, hotWordPaddingV, hotWordPaddingH, hotWordPaddingV);
            final String value = hotItem.getString("value");
            textView.setText(value);
            textView.setTextSize(14.0F);
            textView.setLayoutParams(hotWordParams);
            textView.setBackgroundResource(R.drawable.show_type_labels_selector);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.setKeyword(value);
                    keyword = value;
                    // Removing any pending runnable first means quick repeated taps run a single
                    // search with the last tapped word.
                    PosterHandler.getInstance().removeCallbacks(searchRunnable);
                    PosterHandler.getInstance().post(searchRunnable);
                }
            });
            hotWordsLayout.addView(textView);
        }
    }


    @Override
    public boolean onFinish(int reqCode) {
        // Returning false leaves any further handling of the finish to HttpHelper.
        hideLoading();
        return false;
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        // Request code 2 sends the reply to onJsonLoaded via onSucceed.
        HttpHelper httpHelper = new HttpHelper(2, getHostContext());
        // data_ver is set to 0 before each post of the hot-words request.
        urlHelper.putIntParam("data_ver", 0);
        httpHelper.postJson(urlHelper, this);
    }

    @Override
    public boolean onFailed(JsonObject jsonObject, int reqCode, boolean hasCache) {

        // Failures get no handling here; returning false leaves them to HttpHelper.
        return false;
    }

    /**
     * Drives every search: the box's search and delete listeners, history rows and hot word taps
     * all end up here.
     */
    private void performSearch(String text) {
        // Cancels requests queued for this activity so a stale reply cannot arrive after the new
        // search starts.
        HttpQueueHelper.getInstance().cancelRequest(this);
        keyword = text.trim();
        searchView.setKeyword(keyword);
        keywordParam = "keyword=" + keyword;
        // An empty keyword (for example after the box is cleared) brings back the hot words and
        // refreshes the history in search mode. The list is still rebuilt, with an empty keyword
        // parameter.
        if (TextUtils.isEmpty(keyword)) {
            if (searchMode) {
                hotWordsScroll.setVisibility(View.VISIBLE);
                loadHistory();
            }
            onNewIntent(intent);
        } else {
            hotWordsScroll.setVisibility(View.GONE);
            // Only non-empty keywords are recorded, so blank searches never enter the history.
            saveSearchHistory(keyword);
            onNewIntent(intent);
        }
    }

    private void saveSearchHistory(String value) {
        // Deleting before inserting gives a repeated keyword a new, higher _id, which moves it to
        // the top of loadHistory's newest-first order. The table never holds two copies of the
        // same keyword for one page.
        SQLiteDatabase database = DBHelper.getInstance().getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", pageType);
        values.put("value", value);
        //先删除重复项
        database.delete("search_history", "type = ? AND value = ?",
                new String[]{pageType, value});
        //再添加
        database.insert("search_history", null, values);
    }

    public void setSearchVisible(boolean visible) {
        // When hidden, no listeners are attached, so performSearch can only be reached through hot
        // words or history.
        if (!visible) {
            searchView.setVisibility(View.GONE);
        } else {
            searchView.setHint(R.string.search_hint_topic_activity);
            searchView.setVisibility(View.VISIBLE);
            searchView.setOnSearchListener(new CommonSearchView.OnSearchListener() {
                @Override
                public void onSearch(String text) {
                    performSearch(text);
                }
            });
            searchView.setOnDeleteListener(new CommonSearchView.OnDeleteListener() {
                @Override
                public void onDelete() {
                    performSearch("");
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page session started in onResume, so each visible period is timed as
        // one page view.
        MobclickAgent.onPageEnd(SearchListActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SearchListActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }
}
