/*
 * Shows one course's video catalog, split into pages chosen from a spinner, and passes download
 * updates from EventBus to the list. onLazyLoad builds the course/video request once the view
 * exists and the page is visible. Responses reach onJsonLoaded through httpListener, and
 * showPageInfo rebuilds the page spinner and starts a ReadDataThread. That thread turns each
 * record into a VideoEntity, merges saved progress from the download database and posts the list
 * to handler, which builds the adapter. Picking another page posts the same URL again with
 * page_num, and a swipe refresh posts the first request again.
 */
package com.norlano.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.VideoManageActivity;
import com.norlano.adapter.VideoListAdapter;
import com.norlano.common.CommonLazyLoadFragment;
import com.norlano.database.DBHelperVideoDownload;
import com.norlano.entity.VideoEntity;
import com.norlano.event.DownloadEvent;
import com.norlano.interfaces.PlayVideoListener;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseCatalogFragment extends CommonLazyLoadFragment {

    /**
     * Message code ReadDataThread uses to hand a parsed list to handler; handleMessage ignores any
     * other code.
     */
    private static final int JSON_LOADED = 4;

    @BindView(R.id.swipe_container) SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.content_view) View mContentView;
    @BindView(R.id.empty_view) View mEmptyView;
    @BindView(R.id.ll_course_list) View mCourseListLayout;
    @BindView(R.id.clv_detail_container) CustomListView mCourseListView;
    @BindView(R.id.ll_course_container) View mCourseContainer;
    @BindView(R.id.ll_page_container) LinearLayout mPageContainer;
    @BindView(R.id.tv_page_title) TextView mPageTitle;
    @BindView(R.id.spinner_page_container) Spinner mSpinner;
    @BindView(R.id.iv_list_arrow) ImageView mVideoTitleArrow;

    private VideoListAdapter adapter;

    private ArrayAdapter<String> pageAdapter;
    private ArrayList<String> pageTitles;

    private AdapterView.OnItemClickListener itemClickListener;
    private PlayVideoListener playListener;

    /**
     * The page shown now, counted from 1. loadPage compares against it, so choosing the page
     * already shown sends nothing.
     */
    private int currentPage = 1;
    /**
     * Taken from the response's course_id only when the response has more than one page. loadPage
     * sends it with each page request.
     */
    private String courseId;

    /**
     * Replaced as a whole by each JSON_LOADED message, so it holds only the videos of the latest
     * response.
     */
    public ArrayList<VideoEntity> videos;
    /**
     * Base request built in onLazyLoad. setLoading posts it again and loadPage copies its URL, so
     * both need onLazyLoad to have run first.
     */
    private UrlHelper request;

    public CourseCatalogFragment() {

    }

    /**
     * Stores the course id under the key uid, which onLazyLoad reads back when it builds the first
     * request.
     */
    public static CourseCatalogFragment newInstance(String courseId) {
        CourseCatalogFragment fragment = new CourseCatalogFragment();
        Bundle args = new Bundle();
        args.putString("uid", courseId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Example: on page 1 the user picks the third spinner entry, so current is 3. currentPage
     * becomes 3, and a copy of the base URL gets page_num 3 and course_id before it is posted.
     * Because currentPage is updated before posting, choosing 3 again returns early.
     */
    private void loadPage(String courseId, int current){
        if(current != currentPage){
            currentPage = current;
            UrlHelper nextPage = new UrlHelper(request.getRequestUrl());
            nextPage.putIntParam("page_num", current);
            nextPage.putParam("course_id", courseId);
            // Request code 2 marks page requests. onSucceed accepts 1 and 2 alike, so page
            // results also end in onJsonLoaded.
            HttpHelper nextRequest = new HttpHelper(2, getContext());
            nextRequest.postJson(nextPage, httpListener);
            // Shows the refresh indicator; onFinish clears it when the request ends.
            mSwipeLayout.setRefreshing(true);
        }
    }

    /**
     * Must run after ButterKnife.bind because it configures bound views. itemClickListener is
     * copied onto the list here, so setOnItemClickListener must be called before the view is
     * created to take effect.
     */
    private void initViews(View view) {
        TextView emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyText.setText(R.string.text_empty_notice);

        mCourseListView.setOnItemClickListener(itemClickListener);

        mSwipeLayout.setColorSchemeResources(R.color.swipe_scheme_color);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // The refresh loads page 1, so the spinner goes back to it.
                currentPage = 1;
                // currentPage is already 1, so any selection callback this triggers calls loadPage
                // with 1 and returns early. setLoading's request is then the only one sent.
                mSpinner.setSelection(0);
                setLoading(true);
            }
        });
        // The adapter wraps this same list, so showPageInfo changes it in place and then calls
        // notifyDataSetChanged.
        pageTitles = new ArrayList<>();
        pageAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, pageTitles);
        pageAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
        mSpinner.setAdapter(pageAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions count from 0 and pages from 1, so position 2 asks for page 3.
                loadPage(courseId, position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Example: total_page 3 and total_count 25 give titles for pages 1 to 3 and a header reporting
     * 25 videos in 3 pages. A total_page of 1 hides the page bar, and a value of 0 or less also
     * shows the empty view. Parsing starts in every case, even when the page count is 0.
     */
    private void showPageInfo(JsonObject object){
        int pageCount = object.getInt("total_page");
        if(pageCount > 1) {
            if(pageTitles == null) pageTitles = new ArrayList<>();
            else pageTitles.clear();
            for(int i = 0; i < pageCount; i++){
                pageTitles.add("第 " + String.valueOf(i + 1) + " 页");
            }
            int count = object.getInt("total_count");
            this.courseId = object.getString("course_id");
            mPageTitle.setText(count + "个视频，分为" + pageCount + "页");
            pageAdapter.notifyDataSetChanged();
            mPageContainer.setVisibility(View.VISIBLE);
        }else {
            mPageContainer.setVisibility(View.GONE);
        }
        if(pageCount <= 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // Parsing and the database lookups run on a separate thread; the result comes back through
        // handler.
        ReadDataThread readDataThread = new ReadDataThread(object);
        readDataThread.start();
    }

    /**
     * The no-argument Handler attaches to the looper of the thread that creates the fragment, so
     * handleMessage runs there and not on ReadDataThread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case JSON_LOADED:
                    // The cast depends on ReadDataThread sending an ArrayList of VideoEntity with
                    // JSON_LOADED.
                    videos = (ArrayList<VideoEntity>) msg.obj;
                    if(videos != null && videos.size() > 0) {
                        // Each load builds a new adapter, so state held by the previous adapter is
                        // dropped. An empty result hides the list but leaves the previous adapter
                        // in the adapter field.
                        adapter = new VideoListAdapter(getContext(), videos, playListener);
                        mCourseListView.setAdapter(adapter);
                        mCourseListLayout.setVisibility(View.VISIBLE);
                    }else {
                        mCourseListLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onJsonLoaded(JsonObject data) {
        // Clears the empty view first so showPageInfo can show it again when the response has no
        // pages, then makes sure the content is visible.
        if(mEmptyView.getVisibility() == View.VISIBLE){
            mEmptyView.setVisibility(View.GONE);
        }
        if(mContentView.getVisibility() == View.GONE){
            mContentView.setVisibility(View.VISIBLE);
        }
        showPageInfo(data);
        // The indicator is stopped right after parsing starts, so it can go off before the list
        // appears.
        stopLoading();
    }

    private HttpHelper.HttpListener httpListener = new HttpHelper.HttpListener(){

        @Override
        public void onSucceed(JsonObject jsonObject, int requestCode) {
            if(requestCode == 1 || requestCode == 2){
                onJsonLoaded(jsonObject);
            }
        }

        @Override
        public boolean onFailed(JsonObject jsonObject, int requestCode, boolean hasCache) {
            return false;
        }

        @Override
        public boolean onFinish(int requestCode) {
            stopLoading();
            return false;
        }
    };


    /**
     * Holds one response so it can be parsed off the thread that received it; each load starts a
     * new thread.
     */
    class ReadDataThread extends Thread {
        private JsonObject object;
        ReadDataThread(JsonObject jsonObject) {
            this.object = jsonObject;
        }

        @Override
        public void run() {
            super.run();
            ArrayList<VideoEntity> videos = parseVideos(object);
            // The list travels in obj with what set to JSON_LOADED and is delivered to
            // handleMessage on the handler's looper.
            handler.obtainMessage(JSON_LOADED, videos)
                    .sendToTarget();
        }
    }

    /**
     * Course fields come from the top level of the response and video fields from each record of
     * data.getList(), so every entity repeats the course id, name, image and team.
     */
    private ArrayList<VideoEntity> parseVideos(JsonObject data) {
        ArrayList<VideoEntity> videoList = new ArrayList<> ();
        DBHelperVideoDownload db = DBHelperVideoDownload.getInstance();
        // When getDownloadRequests holds no requests, resumeAllVideos is called on the database
        // before any row is read.
        if (HSApplication.getDownloadRequests().size() == 0) {
            db.resumeAllVideos();
        }
        ArrayList<JsonObject> records = (ArrayList<JsonObject>) data.getList();
        for (JsonObject jsonObject : records) {
            VideoEntity video = new VideoEntity();
            video.setMessage(jsonObject.getString("message"));
            video.setAction(jsonObject.getString("action"));
            video.setActionUrl(jsonObject.getString("action_url"));
            // 课程
            video.setCourseId(data.getString("uid"));
            video.setCourseName(data.getString("name"));
            video.setCourseImage(data.getString("image"));
            video.setTeamName(data.getString("team_name"));
            // This is the number of records in this response, so with paging it is the size of the
            // current page, not of the whole course.
            video.setVideoCount(data.getList().size());
            String uid = jsonObject.getString("uid");
            video.setVideoId(uid);
            video.setFileKey(jsonObject.getString("file_key"));
            video.setUrl(jsonObject.getString("url"));
            // 视频
            video.setUrlPrefix(jsonObject.getString("url_prefix"));
            video.setUrlSuffix(jsonObject.getString("url_suffix"));
            video.setVideoName(jsonObject.getString("name"));
            video.setWaterHide(jsonObject.getInt("water_hide"));
            video.setWaterShow(jsonObject.getInt("water_show"));
            video.setVideoImage(jsonObject.getString("image"));

            video.setIsLive(jsonObject.getInt("is_live"));
            // Scaled by 1000, so an audition_time of 30 is stored as 30000.
            video.setAuditionTime(jsonObject.getInt("audition_time") * 1000);

            int videoProgress = 0;
            int downloadState;
            // Example: a saved row with videoProgress 120 and downloadState 3 sets both values.
            // With no row, progress stays 0 and the state is 1.
            Cursor cursor = db.queryVideoProgress(uid);
            if(cursor != null && cursor.moveToNext()){
                videoProgress = cursor.getInt(cursor.getColumnIndex("videoProgress"));
                downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
            }else{
                downloadState = 1;
            }
            // Closed on both paths; a null cursor is treated like a missing row.
            if(cursor != null) cursor.close();
            video.setProgress(videoProgress);
            // Download progress and size restart at 0 on every parse; only the stored progress and
            // state carry over.
            video.setDownloadProgress(0);
            video.setDownloadedSize(0L);
            video.setDownloadState(downloadState);
            video.setDownloadable(jsonObject.getFlag("is_download"));

            videoList.add(video);
        }
        return videoList;
    }

    /**
     * Takes effect only if called before onCreateView, because initViews copies the listener onto
     * the list once.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * Read each time handler builds a new adapter, so a change applies from the next load on.
     */
    public void setPlayVideoListener(PlayVideoListener playVideoListener) {
        this.playListener = playVideoListener;
    }

    @Override
    public void setLoading(boolean active) {
        showLoading();
        HttpHelper httpHelper = new HttpHelper(1, getContext());
        httpHelper.postJson(request, httpListener);
    }

    @Override
    public void stopLoading() {
        // The null checks cover calls that arrive before the views are bound or after they are
        // cleared.
        if(mSwipeLayout != null) mSwipeLayout.setRefreshing(false);
        hideLoading();
    }

    @Override
    public void showLoading() {
        // Skipped while a swipe already shows the indicator. Otherwise the indicator is placed 50
        // dp down, converted to pixels, so it appears without a pull.
        if(mSwipeLayout != null && ! mSwipeLayout.isRefreshing()){
            mSwipeLayout.setProgressViewOffset(false, 0, Utils.dpToPx(getContext(), 50));
            mSwipeLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideLoading() {
        if(mSwipeLayout != null) mSwipeLayout.setRefreshing(false);
    }

    @Override
    protected void onLazyLoad() {
        // All three flags must be true, and needLoad is cleared after the request is built and
        // loaded, so later calls do not load again.
        if (viewCreated && needLoad && visibleToUser) {
            String uid = getArguments().getString("uid");
            request = new UrlHelper("course/video");
            request.putParam("course_id", uid);
            loadJson(request);
            needLoad = false;
            Logger.i("Course Catalog Fragment Lazy Load");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        // Views are bound before initViews, which uses the bound fields. viewCreated is set last,
        // so onLazyLoad does nothing until the views exist.
        View view = inflater.inflate(R.layout.fragment_course_catalog, container, false);
        ButterKnife.bind(this, view);
        initViews(view);
        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Because the subscription is sticky, the last posted DownloadEvent arrives as soon as the
     * fragment registers. Events that arrive while no adapter exists are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(DownloadEvent event) {
        if (adapter != null) {
            adapter.onDownloadEvent(event);
        }
    }


    @OnClick(R.id.rl_video_list) void showListEvent() {
        // The arrow is chosen after the toggle, so it shows the new state: the open arrow when the
        // list is now visible.
        mCourseContainer.setVisibility(mCourseContainer.getVisibility() == View.VISIBLE
                ? View.GONE : View.VISIBLE);
        mVideoTitleArrow.setImageResource(mCourseContainer.getVisibility() == View.VISIBLE ?
                R.drawable.arrow_open_blue : R.drawable.arrow_close_blue);
    }

    @OnClick(R.id.ll_cache_btn) void toCacheEvent() {
        Intent intent = new Intent(getContext(), VideoManageActivity.class);
        startActivity(intent);
    }
}
