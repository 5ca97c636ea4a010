/*
 * Sets up a two-tab pager with received ("0") and sent ("1") tabs. CommonPagerActivity builds each
 * tab by calling createFragment with that tab's type. When asked, the tabs' cached lists are
 * cleared first.
 */
package com.norlano.activity;

import android.os.Bundle;

import com.norlano.R;
import com.norlano.common.CommonFragment;
import com.norlano.common.CommonPagerActivity;
import com.norlano.common.LocalJsonCache;
import com.norlano.fragment.MessageListFragment;
import com.norlano.network.UrlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Message centre: one MessageListFragment tab per message type. With the "refresh" extra (new
 * messages arrived) the cached lists are dropped so each tab loads from the server.
 */
public class MessageListActivity extends CommonPagerActivity {

    @Override
    public int getLayoutId() {
        return R.layout.common_pager_activity_view;
    }

    @Override
    public CommonFragment createFragment(String type) {
        return MessageListFragment.newInstance(false, type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_item_message);

        List<PagerItem> tabs = new ArrayList<>();
        tabs.add(new PagerItem("收到的", "0"));
        tabs.add(new PagerItem("发出的", "1"));
        // Cache removal runs before buildTabs, so no tab fragment is created while its old list is
        // still cached. Without the extra, the cached lists are kept and shown as they are.
        if (getIntent().getBooleanExtra("refresh", false)) {
            for (PagerItem tab : tabs) {
                // Same key as the fragment's own request: message/list with its type.
                UrlHelper helper = new UrlHelper("message/list", 300);
                helper.putParam("type", tab.getUrl());
                LocalJsonCache.removeCache(helper);
            }
        }
        buildTabs(tabs);
    }
}
