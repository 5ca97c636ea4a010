/*
 * Shows exercise lists in a tabbed pager, creating one ExerciseListFragment per tab from the tab's
 * type string. The system tab, typed read, is always present; the personal tab, typed send, is
 * added only for a logged-in user, so a guest sees a single tab. Page and session timing are
 * reported to the Umeng analytics agent on resume and pause.
 */
package com.norlano.activity;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.common.CommonFragment;
import com.norlano.common.CommonPagerActivity;
import com.norlano.fragment.ExerciseListFragment;

import java.util.ArrayList;
import java.util.List;

public class ExerciseListActivity extends CommonPagerActivity {
    @Override
    public int getLayoutId() {
        return R.layout.common_pager_activity_view;
    }

    @Override
    public CommonFragment createFragment(String type) {
        return ExerciseListFragment.newInstance(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_exercise_list);

        List<PagerItem> tabs = new ArrayList<>();
        tabs.add(new PagerItem(getString(R.string.exercise_tab_item_system), "read"));
        if (HSApplication.isLoggedIn()) {
            tabs.add(new PagerItem(getString(R.string.exercise_tab_item_personal), "send"));
        }
        buildTabs(tabs);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onPageStart in onResume so the two calls pair up.
        MobclickAgent.onPageEnd("ExerciseListActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ExerciseListActivity");
        MobclickAgent.onResume(this);
    }
}
