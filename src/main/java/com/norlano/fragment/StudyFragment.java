/*
 * Supplies the study pager's hooks to CommonPagerFragment: a default title from a string resource,
 * a menu with four entries, a null filter and receiver, and page start and end events for the
 * analytics agent. A fragment made with newInstanceWithTitle carries its title in the arguments
 * bundle. initViews rebuilds the menu from scratch, and every entry opens its own activity.
 */
package com.norlano.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.activity.CustomCaptureActivity;
import com.norlano.activity.ArticleViewActivity;
import com.norlano.activity.ReceiveCourseActivity;
import com.norlano.activity.UserCourseActivity;
import com.norlano.common.CommonFragment;
import com.norlano.common.CommonPagerFragment;

/**
 * Pager of study tabs. The tab list comes from "study/tabs", and each tab url becomes a
 * StudyListFragment.
 */
public class StudyFragment extends CommonPagerFragment {

    /**
     * The title travels in the arguments bundle under the "title" key.
     */
    public static StudyFragment newInstanceWithTitle(String title) {

        StudyFragment fragment = new StudyFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CommonFragment createFragment(String url) {
        // Each call returns a new StudyListFragment that holds url in its arguments.
        return StudyListFragment.newInstanceWithUrl(url);
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.fragment_title_study);
    }

    @Override
    protected void initViews() {
        // The menu is cleared first, so repeated initViews calls don't stack duplicate entries.
        clearMenu();
        addMenuItem(R.string.more_cache_my_course, R.drawable.wodekecheng, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserCourseActivity.class);
                // UserCourseActivity gets the same string as the menu label for its title extra.
                intent.putExtra("title", getString(R.string.more_cache_my_course));
                startActivity(intent);
            }
        });
        addMenuItem(R.string.setting_item_qrcode, R.drawable.study_saomajieda, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The capture screen is started with no extras.
                Intent intent = new Intent(getActivity(), CustomCaptureActivity.class);
                startActivity(intent);
            }
        });
        addMenuItem(R.string.Validation, R.drawable.lingqukecheng, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ReceiveCourseActivity.class);
                // ReceiveCourseActivity likewise receives its menu label as the title extra.
                intent.putExtra("title", getString(R.string.Validation));
                startActivity(intent);
            }
        });
        addMenuItem(R.string.help_center, R.drawable.menu_image_help, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ArticleViewActivity.class);
                // The help entry opens ArticleViewActivity on the study guide url.
                intent.putExtra("url", "article/guide?type=study");
                startActivity(intent);
            }
        });
    }

    /**
     * Both hooks return null: this pager supplies no intent filter and no receiver.
     */
    @Override
    protected IntentFilter createIntentFilter() {
        return null;
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        return null;
    }

    @Override
    protected String getUrl() {
        return "study/tabs";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end and start are reported under the same page name.
        MobclickAgent.onPageEnd("StudyFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("StudyFragment");
    }
}
