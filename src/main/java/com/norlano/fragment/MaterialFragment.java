/*
 * Study-material pager: tabs come from subject/tabs, each shown by a MaterialListFragment, with a
 * toolbar action and three menu entries built in initViews. A broadcast on the update_material_top
 * action drops the cached tab JSON and selects the tab for the sent subject_id. It then reloads at
 * once if visible, otherwise leaving needLoad set for the next lazy load.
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
import com.norlano.activity.CourseManageActivity;
import com.norlano.activity.CustomCaptureActivity;
import com.norlano.activity.ArticleViewActivity;
import com.norlano.activity.QuestionListActivity;
import com.norlano.common.CommonFragment;
import com.norlano.common.CommonPagerFragment;
import com.norlano.common.LocalJsonCache;

public class MaterialFragment extends CommonPagerFragment {

    public static MaterialFragment newInstance(String title) {
        MaterialFragment instance = new MaterialFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public CommonFragment createFragment(String url) {
        return MaterialListFragment.newInstance(url);
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.fragment_title_material);
    }

    @Override
    protected void initViews() {
        clearMenu();
        // The toolbar action opens course management; the menu entries follow in order: QR scan,
        // marked questions, help.
        setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CourseManageActivity.class));
            }
        });

        addMenuItem(R.string.setting_item_qrcode, R.drawable.study_saomajieda, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),CustomCaptureActivity.class);
                startActivity(intent);
            }
        });

        addMenuItem(R.string.setting_item_mark, R.drawable.menu_image_star, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marked questions reuse the generic question list, given its title and the
                // question/markList endpoint through extras.
                Intent intent = new Intent(getContext(), QuestionListActivity.class);
                intent.putExtra("title", getString(R.string.setting_item_mark_question));
                intent.putExtra("url", "question/markList");
                launchIntent(intent);
            }
        });

        addMenuItem(R.string.help_center,
                R.drawable.menu_image_help, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ArticleViewActivity.class);
                        // The guide article is chosen by the type=material query on the relative
                        // URL.
                        intent.putExtra("url", "article/guide?type=material");
                        startActivity(intent);
                    }
                });
    }

    @Override
    protected String getUrl() {
        return "subject/tabs";
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Removes the cached JSON for this pager's request before reloading.
                LocalJsonCache.removeCache(urlHelper);
                setSelectedUrl(intent.getStringExtra("subject_id"));
                // needLoad stays set when the pager is hidden, so the reload waits; when visible,
                // onLazyLoad runs right away.
                needLoad = true;
                if (visibleToUser)
                    onLazyLoad();
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MaterialFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MaterialFragment");
    }

    @Override
    protected IntentFilter createIntentFilter() {
        // Must match the action the subject update is sent with; MaterialListFragment listens on a
        // different action.
        return new IntentFilter("com.zalsaro.anim_broadcast.update_material_top");
    }
}
