/*
 * Shows a course's chapters as an expandable list of groups and section rows, and lets the user
 * cache the whole chapter for offline use. onCreate requests the chapter JSON from the intent's
 * url. The reply arrives in onSucceed, which hands it to onJsonLoaded to build the adapter, the
 * optional favor header and the cache bar. Caching runs in two phases that share the counters
 * totalCount, processedCount, cachedCount and failedCount: startCache checks or sends one request
 * per section through loadData, and the request-code-1 callbacks count the results. Once every
 * section is cached, startDownload fetches the latex file, which fills the second half of the
 * progress bar, and updateCacheState maps the caching flag and the cache file's existence onto the
 * bar's views.
 */
package com.norlano.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.adapter.FavorCourseAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.common.LocalJsonCache;
import com.norlano.network.HttpHelper;
import com.norlano.network.HttpQueueHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomListView;
import com.norlano.widget.CustomToast;
import com.norlano.widget.ImageTextView;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 章节列表
 */
public class ChapterActivity extends CommonActivity implements HttpHelper.HttpListener {

    /**
     * Expandable chapter list; its adapter is replaced on each onJsonLoaded, and the favor header
     * is attached to it at most once.
     */
    private ExpandableListView chapterList;
    /**
     * List view inside the favor header; onJsonLoaded reassigns it to the list of each newly
     * inflated header view.
     */
    private CustomListView favorList;
    /**
     * Current chapter adapter; startCache walks its groups and children to build one request per
     * section.
     */
    private CustomExpandAdapter adapter;
    /**
     * Cache bar; shown only when the response has a non-empty latex_url and an empty notice, and
     * its click chooses between login, cancel, update and download.
     */
    private View cacheLayout;
    private ProgressBar progressBar;
    private TextView loadingText;
    private TextView dataCountView;
    /**
     * Chapter-list request built in onCreate from the intent url; setLoading posts it again.
     */
    private UrlHelper requestHelper;

    /**
     * Both come from the chapter response and are passed on when the data count view opens
     * SearchListActivity.
     */
    private String topicUrl;
    private String title;
    /**
     * Ensures the favor header is added to the list only once, even when onJsonLoaded runs again,
     * and is removed again when a reload has no favor courses.
     */
    private boolean headerAdded = false;
    private View favorHeader;
    /**
     * Part of latexUrl after its last slash; the download is saved under this name.
     */
    private String fileName;
    private String latexUrl;
    /**
     * Local latex file in Utils.getLatexDir(); its existence means the chapter is cached.
     * onJsonLoaded must set it before updateCacheState or the confirm dialogs use it.
     */
    private File cacheFile;
    /**
     * True from startCache until the download finishes, errors or is cancelled; the completion
     * callbacks start the download only while it is true.
     */
    private boolean caching;
    /**
     * totalCount is the number of sections, processedCount counts those finished either way, and
     * cachedCount and failedCount split that number; a run is complete when processedCount reaches
     * totalCount. startDownload sets cachedCount and failedCount to -1 when offline.
     */
    private int totalCount;
    private int processedCount;
    private int cachedCount;
    private int failedCount;

    /**
     * Created anew for each download and null until the first one, hence the null check in
     * confirmCancel.
     */
    private DownloadQueue downloadQueue;

    /**
     * A section with questions opens the practice screen with its uid, action_url and index_mode;
     * a section with zero questions opens its topic search list instead.
     */
    private void openAction(final JsonObject json) {
        if (json.getInt("question_count") > 0) {
            Intent intent = new Intent(getHostContext(), QuestionShowActivity.class);
            intent.putExtra("uid", json.getString("uid"));
            intent.putExtra("url", json.getString("action_url"));
            intent.putExtra("index_mode", json.getInt("index_mode"));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getHostContext(), SearchListActivity.class);
            intent.putExtra("url", json.getString("topic_url"));
            startActivity(intent);
        }
    }

    /**
     * Asks before stopping a cache run. On yes it cancels this context's pending HTTP requests and
     * any download, then deletes the possibly partial file so updateCacheState does not report it
     * as cached. It also resets the bar and closes the screen when goback is true, which is what
     * goBack passes.
     */
    private void confirmCancel(final boolean goback) {
        String message = getString(R.string.ask_cancle_question);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HttpQueueHelper.getInstance().cancelRequest(getHostContext());
                if (downloadQueue != null)
                    downloadQueue.cancelAll();
                if (cacheFile.exists())
                    cacheFile.delete();
                caching = false;
                updateCacheState();
                if (goback)
                    finish();
            }
        });
        builder.create().show();
    }

    /**
     * Re-caches a chapter that is already cached; the old file is deleted first, so
     * updateCacheState inside startCache shows progress rather than the cached state.
     */
    private void confirmUpdate() {
        String message = getString(R.string.ask_update_question);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cacheFile.exists())
                    cacheFile.delete();
                startCache();
            }
        });
        builder.create().show();
    }

    /**
     * First-time cache confirmation; the dialog is dismissed before startCache begins the run.
     */
    private void confirmDownload() {
        String message = getString(R.string.ask_download_question);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startCache();
            }
        });
        builder.create().show();
    }

    /**
     * 开始缓存章节
     */
    private void startCache() {
        // When offline nothing is sent, and the bar goes back to its idle or cached state.
        if (!Utils.isNetworkAvailable(this)) {
            CustomToast.show(R.string.error);
            caching = false;
            updateCacheState();
        } else {
            // The counters are reset and totalCount is summed over all groups before any request
            // goes out, because loadData can finish a section at once from the local cache and
            // compares processedCount with totalCount immediately. For example, groups with 3 and
            // 2 sections give a totalCount of 5.
            failedCount = processedCount = cachedCount = 0;
            totalCount = 0;
            caching = true;
            int count = adapter.getGroupCount();
            for (int i = 0; i < count; ++i) {
                totalCount += adapter.getChildrenCount(i);
            }
            updateCacheState();

            // One request per section, built from its action_url; each result comes back through
            // loadData's cache path or through the code-1 callbacks.
            for (int i = 0; i < count; ++i) {
                int childCount = adapter.getChildrenCount(i);
                for (int j = 0; j < childCount; ++j) {
                    JsonObject obj = adapter.getChildItem(i, j);
                    loadData(new UrlHelper(obj.getString("action_url"), 300));
                }
            }
        }
    }

    /**
     * Sets the cache bar's views from the caching flag and the cache file. The three checks run in
     * order and the file check comes last, so an existing file wins: the cached label shows and
     * the progress row stays hidden even while caching is true.
     */
    private void updateCacheState() {
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        TextView startCacheView = (TextView) findViewById(R.id.start_cache);
        TextView cachedView = (TextView) findViewById(R.id.data_cached);
        if (caching) {
            startCacheView.setVisibility(View.GONE);
            cachedView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (!caching) {
            startCacheView.setVisibility(View.VISIBLE);
            cachedView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        }
        if (cacheFile.exists()) {
            cachedView.setVisibility(View.VISIBLE);
            startCacheView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        }
    }

    /**
     * Second phase, reached once every section is cached. When offline it marks both counters -1
     * and ends the run. When Utils.shouldDownloadNow() is false it does nothing further. Otherwise
     * it downloads latexUrl, resolved to a full URL, into the latex directory as fileName.
     */
    private void startDownload() { // 下载并解压章节缓存文件
        if (!Utils.isNetworkAvailable(this)) {
            cachedCount = failedCount = -1;
            CustomToast.show(R.string.error);
            caching = false;
            updateCacheState();
        } else if (Utils.shouldDownloadNow()) {
            updateCacheState();
            String fullUrl = Utils.resolveUrl(latexUrl);
            DownloadRequest request = NoHttp.createDownloadRequest(fullUrl, Utils.getLatexDir(), fileName, true, true);
            downloadQueue = NoHttp.newDownloadQueue();
            // The request is queued with what code 0; the listener below ends the run on error,
            // finish or cancel.
            downloadQueue.add(0, request, new DownloadListener() {
                @Override
                public void onDownloadError(int what, Exception exception) { // 下载失败
                    CustomToast.show(getHostContext(), "缓存失败，请重试！");
                    caching = false;
                    updateCacheState();
                }

                @Override
                public void onFinish(int what, String filePath) {
                    hideLoading();
                    caching = false;
                    updateCacheState();
                    // Only a .zip result is unpacked into the latex directory, and this happens
                    // after the bar has been reset.
                    if (filePath.endsWith(".zip")) {
                        Utils.unzipToTemp(new File(filePath), Utils.getLatexDir());
                    }
                }

                @Override
                public void onProgress(int what, int progress, long fileCount) {
                    // The bar is split into halves: the sections give up to 50 and the download's
                    // 0–100 progress gives up to 50 more. With 4 of 4 sections processed and
                    // download progress 60, this is 50 + 30 = 80.
                    progressBar.setProgress((int) (processedCount * 1.0 / totalCount * 50) + progress / 2);
                }

                @Override
                public void onStart(int what, boolean isResume, long beforeLength, Headers responseHeaders, long allCount) {
                }

                @Override
                public void onCancel(int what) {
                    // Only the flag is reset here; the bar is redrawn by whoever cancelled, as
                    // confirmCancel does.
                    caching = false;
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.chapter_view;
    }

    @SuppressLint("InflateParams")
    public View createSectionView(final JsonObject obj, final boolean sub) {
        View view = getInflater().inflate(R.layout.list_line_section, null, false);
        TextView text = (TextView) view.findViewById(R.id.title);
        TextView count = (TextView) view.findViewById(R.id.count);
        View download = view.findViewById(R.id.iv_download);

        text.setText(obj.getString("title"));
        // With questions, the count uses the show_material_count format inside a stroked badge;
        // with none, it shows a hint in the note colour with no background.
        int questionCount = obj.getInt("question_count");
        if (questionCount > 0) {
            count.setText(Html.fromHtml(String.format(getString(R.string.show_material_count), questionCount)));
            applyStrokeStyle(count, R.drawable.stroke_corner_common_bg, getResources().getColor(R.color.material_question_count_color), false);
        } else {
            count.setText(R.string.section_no_question_hint);
            count.setTextColor(getResources().getColor(R.color.text_color_note));
            count.setBackgroundColor(Color.TRANSPARENT);
        }

        ImageTextView topic = (ImageTextView) view.findViewById(R.id.topic);
        // The topic button shows topic_count followed by 帖 and opens that section's topic list
        // with its title.
        topic.setNormalState(R.drawable.material_topic, obj.getString("topic_count") + "帖",
                R.color.text_color_note, 0);
        topic.setOnClickListener(new View.OnClickListener() { //查看对应课件帖子
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostContext(), SearchListActivity.class);
                intent.putExtra("url", obj.getString("topic_url"));
                intent.putExtra("title", obj.getString("title"));
                startActivity(intent);
            }
        });

        // The download icon shows only when the section has a file_url, and it opens the file
        // screen with that URL.
        final String fileUrl = obj.getString("file_url");
        if (TextUtils.isEmpty(fileUrl)) {
            download.setVisibility(View.GONE);
        } else // 下载文件
        {
            download.setVisibility(View.VISIBLE);
        }
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //查看课件文件
                Intent intent = new Intent(getHostContext(), FileDownloadActivity.class);
                intent.putExtra("url", fileUrl);
                startActivity(intent);
            }
        });

        view.setOnClickListener(new View.OnClickListener() { //去做题
            @Override
            public void onClick(View v) {
                openAction(obj);
            }
        });
        if (sub) // 子项
            view.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_normal), 0, 0, 0);
        return view;
    }

    // 展开的节点界面
    public class CustomExpandAdapter extends BaseExpandableListAdapter {

        /**
         * Each group is a chapter JSON object whose getList() holds its section objects;
         * getChildrenCount and getChildItem read that list on each call.
         */
        private List<JsonObject> items;

        public CustomExpandAdapter(List<JsonObject> groups) {
            items = groups;
        }

        public JsonObject getGroupItem(int group) {
            return items.get(group);
        }

        public JsonObject getChildItem(int group, int child) {
            JsonObject obj = getGroupItem(group);
            return obj.getList().get(child);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, in line with hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return createSectionView(getChildItem(groupPosition, childPosition), true);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            JsonObject obj = getGroupItem(groupPosition);
            return obj.getList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // A null group list counts as zero groups.
            return items == null ? 0 : items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final JsonObject obj = getGroupItem(groupPosition);
            // A group flagged single that has at least one section is drawn as its first section's
            // row instead of a chapter header; with an empty list it falls back to the header.
            if (obj.getFlag("single")) {
                final List<JsonObject> array = obj.getList();
                if (array.size() > 0)
                    return createSectionView(array.get(0), false);
            }

            View view = getInflater().inflate(R.layout.list_line_chapter, parent, false);
            TextView head = (TextView) view.findViewById(R.id.title);
            head.setText(obj.getString("title"));

            ImageView expanded = (ImageView) view.findViewById(R.id.expanded);
            // isExpanded picks the arrow image.
            expanded.setBackgroundResource(isExpanded ? R.drawable.arrow_close_gray : R.drawable.arrow_open_gray);

            // A chapter with its own url hides the arrow and opens that page in WebViewActivity;
            // the row's click listener takes the tap, so the group does not expand.
            final String url = obj.getString("url");
            if (!TextUtils.isEmpty(url)) {
                expanded.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getHostContext(), WebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                });
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    @Override
    public void onJsonLoaded(final JsonObject json) { //可以缓存
        dataCountView.setVisibility(View.VISIBLE);

        View view = LayoutInflater.from(this).inflate(R.layout.item_recommend_course, null);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        favorList = (CustomListView) view.findViewById(R.id.clv_favor_container);
        favorList.setFocusable(false);

        // This local favorList holds the favor JSON items and shadows the field; this.favorList
        // below refers to the list view.
        ArrayList<JsonObject> favorList = (ArrayList) json.getJsonList("favor");
        title = json.getString("title");
        if (!TextUtils.isEmpty(title))
            setTitle(title);
        topicUrl = json.getString("topic_url");

        latexUrl = json.getString("latex_url");
        // Keeps the text after the last slash, so a/b/ch1.zip gives ch1.zip; without a slash,
        // lastIndexOf returns -1 and the whole string is kept.
        fileName = latexUrl.substring(latexUrl.lastIndexOf("/") + 1);
        cacheFile = new File(Utils.getLatexDir() + fileName);

        String notice = json.getString("notice");

        List<JsonObject> items = json.getList();
        // Caching is offered only for a chapter that has a latex_url and no notice.
        boolean canCache = !TextUtils.isEmpty(latexUrl) && TextUtils.isEmpty(notice);
        cacheLayout.setVisibility(canCache ? View.VISIBLE : View.GONE);

        adapter = new CustomExpandAdapter(json.getList());
        // With favor items, the header list is filled and the header is attached once. Without
        // them, a previously attached header is removed, which keeps headerAdded in step with the
        // list.
        if (favorList != null && favorList.size() > 0) {
            FavorCourseAdapter adapter = new FavorCourseAdapter(this, favorList);
            this.favorList.setAdapter(adapter);
            if (!headerAdded) {
                this.chapterList.addHeaderView(view, null, false);
                favorHeader = view;
                headerAdded = true;
            }
        } else {
            if (headerAdded) {
                this.chapterList.removeHeaderView(favorHeader);
                headerAdded = false;
            }
        }
        this.chapterList.setAdapter(adapter);

        if (items.size() == 0) {
            CustomToast.show(R.string.empty_section_message);
        }

        // Runs last because cacheFile has just been set for this response.
        updateCacheState();
    }

    @Override
    public void onSucceed(JsonObject json, int reqCode) { // 缓存章节
        // Code 1 marks a section-caching response. Any other code is the chapter list itself.
        if (reqCode == 1) // 内容
        {
            // Each success counts as cached. On the last section, the download starts only if
            // every section is cached and no cancel has turned caching off; otherwise the toast
            // reports failedCount. For example, totalCount 5 with one failure ends at cachedCount
            // 4 and shows 失败1个.
            cachedCount++;
            if (++processedCount >= totalCount) {
                if (cachedCount >= totalCount) {
                    if (caching)
                        startDownload();
                } else
                    CustomToast.show("缓存完毕，失败" + failedCount + "个，请重试");
                updateCacheState();
            }
        } else
            onJsonLoaded(json);
    }

    /**
     * 缓存
     *
     * @param request
     */
    public void loadData(UrlHelper request) {
        // A section with a non-empty, unexpired local cache is finished at once, advancing the bar
        // and the counters without a network call. Otherwise it is posted with request code 1 and
        // finished in onSucceed or onFailed.
        LocalJsonCache.CacheData cacheData = LocalJsonCache.getCache(request);
        JsonObject cache = new JsonObject(cacheData.toJson());
        if (cache.getLength() > 0 && !cacheData.isExpired()) {
            request.putParam("data_ver", cache.getString("data_ver"));
            // For example, the 3rd of 4 sections gives 3 / 4 * 50 = 37.5, which is truncated to
            // 37.
            progressBar.setProgress((int) (++processedCount * 1.0 / totalCount * 50));

            cachedCount++;
            if (processedCount >= totalCount) {
                if (cachedCount >= totalCount)
                    startDownload();
                else
                    CustomToast.show("缓存完毕，失败" + failedCount + "个，请重试");
                updateCacheState();
            }
        } else
            new HttpHelper(1, getHostContext()).postJson(request, this);
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        if (loading) {
            requestHelper.putIntParam("data_ver", 0);
        }
        new HttpHelper(this).postJson(requestHelper, this);
    }

    @Override
    public boolean onFinish(int reqCode) {
        stopLoading();
        if (reqCode == 1) {
            progressBar.setProgress((int) (processedCount * 1.0 / totalCount * 50)); // 最高占50%
        }
        return false;
    }

    @Override
    public boolean onFailed(JsonObject json, int reqCode, boolean hasCache) {
        if (reqCode == 1) {
            failedCount++;
            if (++processedCount >= totalCount) {
                if (cachedCount >= totalCount) {
                    if (caching)
                        startDownload();
                } else
                    CustomToast.show("缓存完毕，失败" + failedCount + "个，请重试");
                updateCacheState();
            }
            return true;
        } else
            return false;
    }

    @Override
    public void goBack() {
        // While caching, back asks first and passes true, so a confirmed cancel also closes the
        // screen.
        if (caching)
            confirmCancel(true);
        else
            super.goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("章节列表");
        dataCountView = (TextView) findViewById(R.id.data_count);
        dataCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostContext(), SearchListActivity.class);
                intent.putExtra("url", topicUrl);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
        dataCountView.setVisibility(View.GONE);
        chapterList = (ExpandableListView) findViewById(R.id.list);
        chapterList.setGroupIndicator(null);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        loadingText = (TextView) findViewById(R.id.tv_loadingIamge);
        cacheLayout = findViewById(R.id.layout_cache);
        cacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to login. Otherwise the action follows the state:
                // cancel while caching, update when the file exists, and download when it does
                // not.
                if (!HSApplication.isLoggedIn()) {
                    startActivity(new Intent(getHostContext(), LoginActivity.class));
                } else if (caching)
                    confirmCancel(false);
                else if (cacheFile.exists())
                    confirmUpdate();
                else
                    confirmDownload();
            }
        });
        String url = getIntent().getStringExtra("url");
        requestHelper = new UrlHelper(url, 300);
        loadJson(requestHelper, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChapterActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChapterActivity");
        MobclickAgent.onResume(this);
    }
}
