/*
 * Study tab page: a ParentListFragment created with its list url stored in the arguments under
 * "url". It adds no views of its own and reports page start and end to the analytics agent.
 */
package com.norlano.fragment;

import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.norlano.common.ParentListFragment;

public class StudyListFragment extends ParentListFragment {

    public static StudyListFragment newInstanceWithUrl(String url) {

        StudyListFragment fragment = new StudyListFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StudyListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("StudyListFragment");
    }
}
