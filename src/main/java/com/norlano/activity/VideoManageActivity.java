/*
 * Shows two swipeable pages under a fixed tab bar: unfinished downloads first, then finished ones.
 * initTabs builds the titles, one fragment per title in the same order, and a pager adapter from
 * both lists. The pager keeps both pages alive, and the tab bar follows the pager. Pause and
 * resume report this page to Umeng analytics.
 */
package com.norlano.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.adapter.CustomViewPagerAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.fragment.VideoFinishFragment;
import com.norlano.fragment.VideoUnFinishFragment;

import java.util.ArrayList;
import java.util.List;

public class VideoManageActivity extends CommonActivity {

    private void initTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tbl_indicator_container);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        List<String> titles = new ArrayList<>();
        titles.add("未完成");
        titles.add("已完成");
        tabLayout.addTab(
                tabLayout.newTab()
                        .setText(titles.get(0))
        );
        tabLayout.addTab(
                tabLayout.newTab()
                        .setText(titles.get(1))
        );

        ViewPager mainViewPager = (ViewPager) findViewById(R.id.vp_fragment_container);

        List<Fragment> fragmentList = new ArrayList<>();
        //未完成
        fragmentList.add(new VideoUnFinishFragment());
        //已完成
        fragmentList.add(new VideoFinishFragment());

        CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(getSupportFragmentManager(), titles, fragmentList);
        mainViewPager.setAdapter(adapter);
        // A limit of 2 keeps both fragments, the only two pages, alive off screen, so switching
        // tabs does not recreate them.
        mainViewPager.setOffscreenPageLimit(2);

        // setupWithViewPager rebuilds the tabs from the pager adapter, so the two tabs added above
        // are replaced. Tab selection then stays in sync with swiping.
        tabLayout.setupWithViewPager(mainViewPager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_viewpager_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("视频缓存");

        initTabs();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoManageActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoManageActivity");
        MobclickAgent.onResume(this);
    }
}
