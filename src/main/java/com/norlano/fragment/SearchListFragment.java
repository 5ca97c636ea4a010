/*
 * Loads a list from a URL stored in the arguments by newInstance, using ParentListFragment's
 * paging. When the loaded JSON carries post_url, a button appears that opens TopicPostActivity
 * with it. Reply code 5 also opens that screen. Other replies go to the parent first, and then the
 * show_search flag sets the search box of a hosting SearchListActivity. The fragment receives
 * OrderEvent through EventBus between onCreate and onDestroy.
 */
package com.norlano.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.activity.SearchListActivity;
import com.norlano.activity.TopicPostActivity;
import com.norlano.common.ParentListFragment;
import com.norlano.event.OrderEvent;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchListFragment extends ParentListFragment {

	private String postUrl;

	private ImageView newTopicButton;

	public static SearchListFragment newInstance(String url) {
		SearchListFragment f = new SearchListFragment();
		Bundle b = new Bundle();
		b.putString("url", url);
		f.setArguments(b);
		return f;
	}
	@Override
	protected void initView(View view) {
		setEmptyText("没有数据，请刷新后重试！");
		newTopicButton = (ImageView)view.findViewById(R.id.new_topic);
	}

	/**
	 * Called by EventBus for each posted OrderEvent while the fragment is registered.
	 */
	@Subscribe
	public void handleRefresh(OrderEvent event) {
		setLoading(false);
	}

	@Override
	public void onListItemClick(View view, int position, long id, JsonObject json) {
	}

	@Override
	protected void onLazyLoad() {
		setLoading(true);
	}

	@Override
	protected UrlHelper createFirstPageUrlHelper() {
		return new UrlHelper(url, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.topic_list_fragment_view;
	}
	@Override
	public void onJsonLoaded(JsonObject json) {
		super.onJsonLoaded(json);
		postUrl = json.getString("post_url");
		// An empty or missing post_url hides the button again, so a reload without it removes a
		// button left from an earlier load.
		if (!TextUtils.isEmpty(postUrl)) {
			newTopicButton.setVisibility(View.VISIBLE);
			newTopicButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), TopicPostActivity.class);
					intent.putExtra("url", postUrl);
					startActivity(intent);
				}
			});
		}else{
			newTopicButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSucceed(JsonObject json, int what) {
		if (what == 5){
			Intent intent = new Intent(getActivity(), TopicPostActivity.class);
			intent.putExtra("url", json.getString("post_url"));
			startActivity(intent);
		}else {
			super.onSucceed(json, what);
			// The search toggle applies only when the host is SearchListActivity; other hosts are
			// left alone.
			if (getActivity() instanceof SearchListActivity) {
				((SearchListActivity) getActivity()).setSearchVisible(json.getFlag("show_search"));
			}
		}
	}

	@Override
	public boolean onFinish(int what) {
		// Code 5 is handled here by hiding the progress and returning true; every other code goes
		// to the parent.
		if (what == 5){
			hideProgress();
			return true;
		}else {
			return super.onFinish(what);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with the unregister in onDestroy so that events stop after
		// the fragment is destroyed.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchListFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchListFragment");
	}
}
