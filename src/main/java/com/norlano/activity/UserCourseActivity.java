/*
 * Shows the user's courses in three fixed tabs: bought, claimed free and browsed. Each tab is a
 * CourseListFragment on its own endpoint. onCreate reads the "course_type" extra before it calls
 * setupTabs, which links the tabs to a ViewPager and uses that extra to choose the starting page.
 */
package com.norlano.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.adapter.CustomViewPagerAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.fragment.CourseListFragment;

import java.util.ArrayList;
import java.util.List;

/** 我的课程（已买、已免费领取、已浏览） */
public class UserCourseActivity extends CommonActivity
{
	private String courseType;      // myPlaycode : 我免费领取的，myBrowse : 我浏览过的

	/** 设置tabs */
	private void setupTabs()
	{
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tbl_indicator_container);
		// Fixed mode shows all three tabs at once, without scrolling.
		tabLayout.setTabMode(TabLayout.MODE_FIXED);

		List<String> titles = new ArrayList<>();
		titles.add("我购买的");
		titles.add("我领取的");
		titles.add("我浏览的");

		// setupWithViewPager later fills the tabs again from the adapter, which is why the adapter
		// also receives titles.
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));

		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_fragment_container);
		List<Fragment> fragments = new ArrayList<>();
		// The fragment order must match titles: index 0 is bought, 1 is free through is_free=1,
		// and 2 is browsed.
		fragments.add(CourseListFragment.newInstance("course/mycourse"));
		fragments.add(CourseListFragment.newInstance("course/mycourse?is_free=1"));
		fragments.add(CourseListFragment.newInstance("course/mybrowse"));
		CustomViewPagerAdapter fragmentPagerAdapter = new CustomViewPagerAdapter(getSupportFragmentManager(), titles, fragments);
		viewPager.setAdapter(fragmentPagerAdapter);
		// With three pages, a limit of 2 keeps every page's fragment attached from whichever page
		// is selected.
		viewPager.setOffscreenPageLimit(2);
		tabLayout.setupWithViewPager(viewPager);

		// 选中指定的项目
		if (TextUtils.equals(courseType, "myPlaycode"))
		{
			viewPager.setCurrentItem(1);
		}
		else if (TextUtils.equals(courseType, "myBrowse"))
		{
			viewPager.setCurrentItem(2);
		}

	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_viewpager_fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle("我的课程");

		// Read before setupTabs, because setupTabs needs it to choose the starting tab.
		courseType = getIntent().getStringExtra("course_type");

		setupTabs();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("UserCourseActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("UserCourseActivity");
		MobclickAgent.onResume(this);
	}
}
