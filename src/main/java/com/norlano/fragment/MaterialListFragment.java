/*
 * One material tab's list, loaded by the base class from its url argument. While it lives it
 * listens for the update_material broadcast, which drops the cached JSON for its request and
 * starts a fresh load.
 */
package com.norlano.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.norlano.common.LocalJsonCache;
import com.norlano.common.ParentListFragment;

public class MaterialListFragment extends ParentListFragment {

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalJsonCache.removeCache(urlHelper);
            setLoading(true);
        }
    };

    public static MaterialListFragment newInstance(String url) {
        MaterialListFragment materialListFragment = new MaterialListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        materialListFragment.setArguments(bundle);
        return materialListFragment;
    }

    @Override
    protected void initView(View view) {
        // Registered here and unregistered in onDestroy; the two must stay paired, since
        // unregistering a receiver that was never registered throws.
        IntentFilter intentFilter = new IntentFilter("com.zalsaro.anim_broadcast.update_material");
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MaterialListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MaterialListFragment");
    }
}
