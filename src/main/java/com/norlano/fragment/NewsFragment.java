/*
 * Shows news boards as pager tabs. The tab list comes from board/tabs?type=1, and each tab's URL
 * becomes a NewsListFragment. The action button opens board management with type 1. The menu is
 * cleared and rebuilt with a marked-items search and a help article. A broadcast drops the cached
 * tab list and forces a reload.
 */
package com.norlano.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.activity.BoardManageActivity;
import com.norlano.activity.ArticleViewActivity;
import com.norlano.activity.SearchListActivity;
import com.norlano.common.CommonFragment;
import com.norlano.common.CommonPagerFragment;
import com.norlano.common.LocalJsonCache;

public class NewsFragment extends CommonPagerFragment {
// ============================================================= Method ============================================
	public static NewsFragment newInstance(String title){
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected CommonFragment createFragment(String url){
		// Gets called with each tab's URL to build that tab's page.
		return NewsListFragment.newInstance(url);
	}

// ============================================================= Override Method ===================================
	@Override
	protected String getDefaultTitle(){
		return getString(R.string.fragment_title_news);
	}

	@Override
	protected void initViews(){
		setActionListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(getActivity(), BoardManageActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		// Clears any earlier menu first, so a second initViews call does not add the items twice.
		clearMenu();
		addMenuItem(R.string.setting_item_mark, R.drawable.menu_image_star, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(getActivity(), SearchListActivity.class);
				intent.putExtra("title", getString(R.string.setting_item_mark));
				intent.putExtra("url", "news/list?my_mark=1");
				startActivity(intent);
			}
		});
		addMenuItem(R.string.help_center, R.drawable.menu_image_help, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(getContext(), ArticleViewActivity.class);
				intent.putExtra("url", "article/guide?type=news");
				startActivity(intent);
			}
		});
	}

	@Override
	protected String getUrl(){
		return "board/tabs?type=1";
	}

	@Override
	protected BroadcastReceiver createReceiver(){
		return new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				// The cache is removed before setLoading, so the reload fetches the tabs again.
				LocalJsonCache.removeCache(urlHelper);
				setLoading(true);
			}
		};
	}

	@Override
	protected IntentFilter createIntentFilter(){
		// Only broadcasts with this exact action trigger the tab reload.
		return new IntentFilter("com.zalsaro.anim_broadcast.update_forum_news_top");
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("NewsFragment");
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("NewsFragment");
	}
}
