/*
 * Reads the article request from the host activity's intent, loads it through HttpHelper, and on
 * success lays out title and content and passes the reply to the listener. The activity must set
 * the data change listener before the reply arrives; refreshContent redraws with the stored text
 * size, so setTextSize followed by refreshContent resizes the text.
 */
package com.norlano.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.NewsViewActivity;
import com.norlano.adapter.BaseComplexTextAdapter;
import com.norlano.common.CommonFragment;
import com.norlano.common.QuestionViewBuilder;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;

/**
 * Page 0 of NewsViewActivity: the article at the activity's "url" extra, with its "title" and
 * "content" HTML laid out like ArticleViewActivity does. The loaded JSON goes to the data change
 * listener, which reads reply_count, is_marked, share_title and share_url.
 */
public class NewsViewFragment extends CommonFragment implements HttpHelper.HttpListener {
	private TextView titleView;
	private LinearLayout contentContainer;
	private UrlHelper urlHelper;
	private String replyUrl;
	private JsonObject newsJson;
	private int textSize;
	private NewsViewActivity.DataChangeListener dataChangeListener;

	public void setDataChangeListener(NewsViewActivity.DataChangeListener listener) {
		this.dataChangeListener = listener;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * The comment post url: the "reply_url" extra the news list passes, else the news id's reply
	 * url as NewsCommentFragment builds it.
	 */
	public String getUrl() {
		return replyUrl;
	}

	/**
	 * Lays the loaded article out again, at the current text size.
	 */
	public void refreshContent() {
		// Called before the view exists or before any reply, the method does nothing.
		if (newsJson == null || contentContainer == null) {
			return;
		}
		titleView.setText(newsJson.getString("title"));
		// Old views are removed first so a redraw at a new size does not append a second copy.
		contentContainer.removeAllViews();
		new QuestionViewBuilder(getContext(), textSize).addSpans(contentContainer,
				BaseComplexTextAdapter.toSpans(newsJson.getString("content")));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_view_fragment, container, false);
		bindViews(view);
		titleView = (TextView) view.findViewById(R.id.title);
		contentContainer = (LinearLayout) view.findViewById(R.id.container);
		// The zoom level adds 5 pixels per step before HSApplication.pxToDp converts the sum, e.g.
		// a 30 px normal size at level 2 gives pxToDp(40).
		textSize = HSApplication.pxToDp(getResources().getDimensionPixelSize(R.dimen.text_size_normal)
				+ PrefHelper.getInt("key_news_zoom_level", 0) * 5);

		Intent intent = getActivity().getIntent();
		String url = intent.getStringExtra("url");
		String newsId = intent.getStringExtra("uid");
		if (!TextUtils.isEmpty(url)) {
			urlHelper = new UrlHelper(url, 300);
			// When a url is given, the news id in its news_id parameter replaces the uid extra, so
			// the reply url matches the loaded article.
			newsId = urlHelper.getParams().get("news_id");
		}
		replyUrl = intent.getStringExtra("reply_url");
		if (TextUtils.isEmpty(replyUrl)) {
			replyUrl = "news/reply?news_id=" + newsId;
		}
		if (urlHelper != null) {
			// Without a url nothing is loaded; setLoading also returns early in that case.
			loadJson(urlHelper);
		}
		return view;
	}

	@Override
	public void setLoading(boolean pull) {
		super.setLoading(pull);
		if (urlHelper == null) {
			stopLoading();
			return;
		}
		// A pull-to-refresh skips the cached version.
		if (pull) {
			urlHelper.putIntParam("data_ver", 0);
		}
		// The reply comes back to onSucceed, and onFinish ends the loading state.
		new HttpHelper(getActivity()).postJson(urlHelper, this);
	}

	@Override
	public void onJsonLoaded(JsonObject json) {
		newsJson = json;
		refreshContent();
		if (dataChangeListener != null) {
			// The listener gets the whole reply after the article is drawn; without a listener the
			// reply is only shown.
			dataChangeListener.onDataChanged(json);
		}
	}

	@Override
	public void onSucceed(JsonObject json, int requestId) {
		onJsonLoaded(json);
	}

	@Override
	public boolean onFinish(int requestId) {
		stopLoading();
		return false;
	}

	@Override
	public boolean onFailed(JsonObject json, int requestId, boolean hasCache) {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsViewFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewsViewFragment");
	}
}
