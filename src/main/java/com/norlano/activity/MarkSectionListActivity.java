/*
 * Lists sections fetched from the path given in the launching intent, whose title extra becomes
 * the screen title. Each row shows chapter, section and question count, and a tap opens
 * QuestionShowActivity at the row's action_url. Loading goes through the CommonListActivity base:
 * loadJsonCached in onCreate, then setLoading posts the same urlHelper.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonListActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;

public class MarkSectionListActivity extends CommonListActivity {

	private UrlHelper urlHelper;
	private String url;

	@Override
	public int getLayoutId() {
		return R.layout.common_swipe_activity;
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent, JsonObject itemData) {
		// Rows are inflated only when no view is recycled; every call rebinds all three text
		// views.
		if (convertView == null) {
			convertView = this.getInflater().inflate(
					R.layout.list_line_selection, parent, false);
		}
		TextView chapterTitle = (TextView) convertView
				.findViewById(R.id.chapter);
		TextView questionTitle = (TextView) convertView
				.findViewById(R.id.question);
		TextView questionCount = (TextView) convertView
				.findViewById(R.id.count);
		chapterTitle.setText(itemData.getString("chapter_title"));
		questionTitle.setText(itemData.getString("section_title"));
		questionCount.setText(itemData.getString("question_count")+"道题");
		applyStrokeStyle(questionCount,R.drawable.stroke_corner_common_bg,getResources().getColor(R.color.material_question_count_color),false);
		return convertView;
	}

	@Override
	public void onListItemClick(View v, int position, long id, JsonObject itemData) {
		Intent intent = new Intent(this, QuestionShowActivity.class);
		intent.putExtra("url", itemData.getString("action_url"));
		startActivity(intent);
	}

	@Override
	public void setLoading(boolean reset) {
		super.setLoading(reset);
		// On reset data_ver is put to 0 before posting; the request reuses the urlHelper built in
		// onCreate, not one from createUrlHelper.
		if (reset) {
			urlHelper.putIntParam("data_ver", 0);
		}
		new HttpHelper(this).postJson(this.urlHelper, this);
	}

	@Override
	public UrlHelper createUrlHelper() {
		// Builds a fresh helper from the same path each call, separate from the urlHelper field.
		return new UrlHelper(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		setTitle(intent.getStringExtra("title"));
		
		// Must be set before loadJsonCached and any setLoading call, since both use this object.
		urlHelper = new UrlHelper(url);

		this.loadJsonCached(urlHelper);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MarkSectionListActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MarkSectionListActivity");
		MobclickAgent.onResume(this);
	}
}
