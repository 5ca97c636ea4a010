/*
 * One forum tab's topic list. The parent list fragment loads pages from the "url" argument, and
 * each loaded response is checked for a "post_url". When it is present the new-topic button is
 * shown and opens the post screen, and when it is absent the button is hidden. Replies with work
 * id 5 also open the post screen using the url from the server and hide the progress, while other
 * ids go to the parent. initView registers a receiver for the tab content update action on the
 * context, and onDestroy unregisters it.
 */
package com.norlano.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.activity.TopicPostActivity;
import com.norlano.common.ParentListFragment;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;

public class TopicListFragment extends ParentListFragment {

    private String postUrl;
    private ImageView newTopicButton;

    /**
     * The url is stored under "url" in the arguments.
     */
    public static TopicListFragment newInstance(String url) {
        TopicListFragment f = new TopicListFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }

    /**
     * Listens for the tab content update action that initView registers.
     */
    private BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zalsaro.anim_broadcast.update_forum_tab_content")) {
                intent.getStringExtra("uid");
            }
        }
    };

    @Override
    public void onJsonLoaded(JsonObject jsonObject) {
        super.onJsonLoaded(jsonObject);
        postUrl = jsonObject.getString("post_url");
        // An empty or null post_url hides the button. postUrl is kept in a field, so a click
        // always uses the url from the latest response.
        if (!TextUtils.isEmpty(postUrl)) {
            newTopicButton.setVisibility(View.VISIBLE);
            newTopicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), TopicPostActivity.class);
                    intent.putExtra("url", postUrl);
                    startActivity(intent);
                }
            });
        } else {
            newTopicButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSucceed(JsonObject jsonObject, int workId) {
        // Work id 5 is handled here entirely and is not passed to the parent.
        if (workId == 5) {
            Intent intent = new Intent(getActivity(), TopicPostActivity.class);
            intent.putExtra("url", jsonObject.getString("post_url"));
            startActivity(intent);
        } else {
            super.onSucceed(jsonObject, workId);
        }
    }

    @Override
    public boolean onFinish(int workId) {
        if (workId == 5) {
            hideProgress();
            // Hides the progress itself and returns true without asking the parent.
            return true;
        } else {
            return super.onFinish(workId);
        }
    }

    @Override
    protected void initView(View view) {
        // onJsonLoaded dereferences this button, so it must be found before the first response
        // arrives.
        newTopicButton = (ImageView) view.findViewById(R.id.new_topic);
        IntentFilter filter = new IntentFilter("com.zalsaro.anim_broadcast.update_forum_tab_content");
        // The receiver is registered on getContext(), and onDestroy unregisters it through the
        // same call.
        getContext().registerReceiver(contentUpdateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentUpdateReceiver != null)
            getContext().unregisterReceiver(contentUpdateReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TopicListFragment"); //统计页面
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TopicListFragment");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topic_list_fragment_view;
    }

    @Override
    protected UrlHelper createFirstPageUrlHelper() {
        return new UrlHelper(url, 300);
    }
}
