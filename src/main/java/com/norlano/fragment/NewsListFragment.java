/*
 * A single news board's list. The URL goes into the arguments under "url" for the
 * ParentListFragment base, and each resume and pause starts and ends analytics page tracking.
 */
package com.norlano.fragment;

import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.norlano.common.ParentListFragment;

public class NewsListFragment extends ParentListFragment {
// ============================================================= Method ========================================================
	public static NewsListFragment newInstance(String url){
		// The URL is kept in the fragment arguments under "url".
		NewsListFragment fragment = new NewsListFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

// ============================================================= Override Method ===============================================
	@Override
	protected void initView(View view) {

	}


	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("NewsListFragment");
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("NewsListFragment");
	}
}
