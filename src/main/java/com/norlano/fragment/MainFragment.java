/*
 * Home-screen pager: the base class loads its tab list from main/tabs and builds a
 * MainListFragment for each tab URL, with a fixed default title.
 */
package com.norlano.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.norlano.common.CommonFragment;
import com.norlano.common.CommonPagerFragment;

public class MainFragment extends CommonPagerFragment {

    public static MainFragment newInstance(String title) {
        MainFragment mainFragment = new MainFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        mainFragment.setArguments(bundle);
        return mainFragment;
    }

    @Override
    protected CommonFragment createFragment(String url) {
        return MainListFragment.newInstance(url);
    }

    @Override
    protected String getDefaultTitle() {
        return "主页";
    }

    /**
     * Nothing to set up beyond what the base class does.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected String getUrl() {
        return "main/tabs";
    }

    /**
     * Supplies no receiver, and createIntentFilter below supplies no filter either.
     */
    @Override
    protected BroadcastReceiver createReceiver() {
        return null;
    }

    @Override
    protected IntentFilter createIntentFilter() {
        return null;
    }
}
