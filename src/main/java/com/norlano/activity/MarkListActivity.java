/*
 * Shows a menu of the user's marked content: a title and notice above redirect rows for questions,
 * topics and news, each opening a list screen with its title and a server path in the intent
 * extras.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.widget.RedirectView;

public class MarkListActivity extends CommonActivity {

	@Override
	public int getLayoutId() {
		return R.layout.mark_type_view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.title_mark_list);
		
		showNotice(getString(R.string.notice_mark_list),false);

		RedirectView questionView = (RedirectView) findViewById(R.id.mark_question);
		RedirectView topicView = (RedirectView) findViewById(R.id.mark_topic);
		RedirectView newsView = (RedirectView) findViewById(R.id.mark_news);
		RedirectView classesView = (RedirectView) findViewById(R.id.mark_class);
		questionView.setup(getString(R.string.setting_item_mark_question), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getHostContext(), QuestionListActivity.class);
				intent.putExtra("title", getString(R.string.setting_item_mark_question));
				// The question row opens its own list screen through launchIntent on the host
				// context, with a path that carries no query.
				intent.putExtra("url", ("question/markList"));
				launchIntent(intent);	
			}
		});
		topicView.setup(getString(R.string.setting_item_mark_topic) ,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getHostActivity(), SearchListActivity.class);
				intent.putExtra("title",
						getString(R.string.setting_item_mark_topic));

				StringBuilder url = new StringBuilder();
				// Topics and news share SearchListActivity and the same my_mark=1 query; only the
				// path and the title differ, and both start through startActivity.
				url.append("topic/list").append("?").append("my_mark=1");
				intent.putExtra("url", url.toString());
				startActivity(intent);
			}
		});
		newsView.setup(getString(R.string.setting_item_mark_news) ,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getHostActivity(), SearchListActivity.class);
				intent.putExtra("title", getString(R.string.setting_item_mark_news));

				StringBuilder url = new StringBuilder();
				url.append("news/list").append("?").append("my_mark=1");
				intent.putExtra("url", url.toString());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics page and session tracking, paired with the calls in onResume.
		MobclickAgent.onPageEnd("MarkListActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MarkListActivity");
		MobclickAgent.onResume(this);
	}
}
