package com.norlano.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.fragment.OrderListFragment;

/**
 * Hosts an OrderListFragment that loads the "order/list" endpoint.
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
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		OrderListFragment recordListFragment = OrderListFragment.newInstance("order/list");
		// The fragment is added on every onCreate and goes into fl_fragment_container from the
		// layout.
		transaction.add(R.id.fl_fragment_container, recordListFragment);
		transaction.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume and onPause pass the same class simple name.
		MobclickAgent.b(OrderListActivity.class.getSimpleName());
		MobclickAgent.a(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.a(OrderListActivity.class.getSimpleName());
		MobclickAgent.b(this);
	}
}
