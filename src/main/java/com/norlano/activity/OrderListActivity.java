package com.norlano.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.fragment.SearchListFragment;

/**
 * Hosts a SearchListFragment that loads the "order/list" endpoint.
 */
public class OrderListActivity extends CommonActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_order_list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("订单列表");
		// The fragment is added on the first onCreate only (a recreated screen gets it back from the
		// saved state) and goes into fl_fragment_container from the layout.
		if (savedInstanceState == null) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();

			SearchListFragment orderListFragment = SearchListFragment.newInstance("order/list");
			transaction.add(R.id.fl_fragment_container, orderListFragment);
			transaction.commit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume and onPause pass the same class simple name.
		MobclickAgent.onPageEnd(OrderListActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(OrderListActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}
}
