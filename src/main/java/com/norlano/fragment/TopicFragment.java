/*
 * The forum pager. Its parent loads the tab list from "board/tabs" and calls createFragment to
 * make a TopicListFragment for each tab url. initViews points the action button at board
 * management and rebuilds the overflow menu with entries for my topics, my replies, marked topics
 * and help. A broadcast for the forum update action drops the cached tab list, flags the pager for
 * reloading and reruns initViews, and it loads at once only if the page is visible. onResume and
 * onPause mark the start and end of the page for analytics.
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

public class TopicFragment extends CommonPagerFragment {

    /**
     * Stores the title under the "title" key of the arguments.
     */
    public static TopicFragment newInstance(String title) {
        TopicFragment f = new TopicFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getUrl() {
        return "board/tabs";
    }

    @Override
    protected CommonFragment createFragment(String url) {
        // Each tab url from the server becomes its own list page.
        return TopicListFragment.newInstance(url);
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.fragment_title_forum);
    }

    @Override
    protected void initViews() {
        setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BoardManageActivity.class));
            }
        });

        // The menu is cleared first because the receiver calls initViews again, and without this
        // the items would be added twice.
        clearMenu();
        addMenuItem(R.string.menu_item_my_topic, R.drawable.tiwen, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three list entries open the same search list screen and differ only in the
                // title and in the query of the list url.
                Intent intent = new Intent(getActivity(), SearchListActivity.class);
                intent.putExtra("title", getString(R.string.topic_list_title_mine));
                intent.putExtra("url", "topic/list?my_pub=1");
                startActivity(intent);
            }
        });
        addMenuItem(R.string.menu_item_my_reply, R.drawable.menu_image_reply, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchListActivity.class);
                intent.putExtra("title", getString(R.string.topic_list_title_reply));
                intent.putExtra("url", "topic/list?my_reply=1");
                startActivity(intent);
            }
        });
        addMenuItem(R.string.setting_item_mark, R.drawable.menu_image_star, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),SearchListActivity.class);
                intent.putExtra("title" , "我收藏的帖子");
                intent.putExtra("url" , "topic/list?my_mark=1");
                startActivity(intent);

            }
        });
        addMenuItem(R.string.help_center, R.drawable.menu_image_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help entry opens the topic guide article rather than a list.
                Intent intent = new Intent(getContext(), ArticleViewActivity.class);
                intent.putExtra("url","article/guide?type=topic");
                startActivity(intent);
            }
        });
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.zalsaro.anim_broadcast.update_forum_top")) {
                    // Removing the cached response makes the next load fetch a fresh tab list
                    // instead of reading the stale copy.
                    LocalJsonCache.removeCache(urlHelper);

                    needLoad = true;
                    initViews();
                    // When the page is hidden, only needLoad is left set and nothing is loaded
                    // now.
                    if (visibleToUser)
                        onLazyLoad();
                }
            }
        };
    }

    @Override
    protected IntentFilter createIntentFilter() {
        return new IntentFilter("com.zalsaro.anim_broadcast.update_forum_top");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same page name, so the time spent visible
        // is measured.
        MobclickAgent.onPageEnd("TopicFragment"); //统计页面
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TopicFragment");
    }
}
