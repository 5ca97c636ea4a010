/*
 * Shows courses related to a given course as a list that loads lazily and can be refreshed by
 * swiping. onLazyLoad builds the course/relate request from the uid argument once the view exists
 * and the page is visible. Each swipe refresh posts that request again through setLoading with
 * request code 1. Successful responses go through onJsonLoaded to showList, which builds a
 * FavorCourseAdapter from the list array or shows the empty view.
 */
package com.norlano.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.norlano.R;
import com.norlano.adapter.FavorCourseAdapter;
import com.norlano.common.CommonLazyLoadFragment;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomListView;

import java.util.ArrayList;

public class CourseDataFragment extends CommonLazyLoadFragment {

    @BindView(R.id.swipe_container) SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.empty_view) View mEmptyView;
    @BindView(R.id.content_view) View mContentView;
    @BindView(R.id.ll_recommend_course) View mFavorListLayout;
    @BindView(R.id.clv_favor_container) CustomListView mFavorListView;

    /**
     * Built in onLazyLoad and posted again by each refresh.
     */
    private UrlHelper request;

    /**
     * Stores the course id under the key uid, which onLazyLoad reads back.
     */
    public static CourseDataFragment newInstance(String courseId) {
        CourseDataFragment fragment = new CourseDataFragment();
        Bundle args = new Bundle();
        args.putString("uid", courseId);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        TextView emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyText.setText(R.string.text_empty_notice);

        mSwipeLayout.setColorSchemeResources(R.color.swipe_scheme_color);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                setLoading(true);
            }
        });
    }

    private void showData(JsonObject object){
        showList(object);
    }

    private void showList(JsonObject object){
        // A missing list and an empty list are handled the same way: the list is hidden and the
        // empty view is shown.
        ArrayList<JsonObject> objects = (ArrayList<JsonObject>) object.getJsonList("list");
        if(objects != null && objects.size() > 0) {
            // Each successful load builds a new adapter that replaces the previous one.
            FavorCourseAdapter adapter = new FavorCourseAdapter(getContext(), objects);
            mFavorListView.setAdapter(adapter);
            mFavorListLayout.setVisibility(View.VISIBLE);
        }else {
            mFavorListLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onJsonLoaded(JsonObject object) {
        // Resets the empty view first so showList can show it again for an empty response.
        if(mEmptyView.getVisibility() == View.VISIBLE){
            mEmptyView.setVisibility(View.GONE);
        }
        if(mContentView.getVisibility() == View.GONE){
            mContentView.setVisibility(View.VISIBLE);
        }
        showData(object);
        stopLoading();
    }

    private HttpHelper.HttpListener httpListener = new HttpHelper.HttpListener(){

        @Override
        public void onSucceed(JsonObject jsonObject, int requestCode) {
            // This fragment uses only code 1, for both the first load and refreshes.
            if(requestCode == 1){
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

    @Override
    public void setLoading(boolean active) {
        showLoading();
        HttpHelper httpHelper = new HttpHelper(1, getContext());
        httpHelper.postJson(request, httpListener);
    }

    @Override
    public void stopLoading() {
        if(mSwipeLayout != null) mSwipeLayout.setRefreshing(false);
        hideLoading();
    }

    @Override
    public void showLoading() {
        // Skipped while a swipe already shows the indicator. Otherwise the indicator is placed 50
        // dp down so it appears without a pull.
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
        // All three flags must be true; clearing needLoad keeps later calls from loading again.
        if (viewCreated && needLoad && visibleToUser) {
            String uid = getArguments().getString("uid");
            request = new UrlHelper("course/relate");
            request.putParam("course_id", uid);
            loadJson(request);
            needLoad = false;
            Logger.i("Course Data Fragment Lazy Load");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_data, container, false);
        // Binding must come before initViews, which configures the bound swipe layout. viewCreated
        // is set last, so onLazyLoad waits until the views exist.
        ButterKnife.bind(this, view);
        initViews(view);
        viewCreated = true;
        return view;
    }
}
