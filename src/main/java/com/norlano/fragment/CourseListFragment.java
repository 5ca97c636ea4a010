/*
 * Course list screen built on ParentListFragment. It only adds a course-specific empty message and
 * reports page start and end to MobclickAgent as the fragment resumes and pauses.
 */
package com.norlano.fragment;

import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.norlano.common.ParentListFragment;

public class CourseListFragment extends ParentListFragment{

    /**
     * The url is stored in the arguments under the key "url".
     */
    public static CourseListFragment newInstance(String url) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        setEmptyText("没有找到相关课程，请尝试下拉刷新！");
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd in onPause pairs with onPageStart in onResume under the same page name.
        MobclickAgent.onPageEnd("CourseListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CourseListFragment");
    }

}
