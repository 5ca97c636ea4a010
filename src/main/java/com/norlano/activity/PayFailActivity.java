/*
 * Shows a payment failure screen for the state_code extra: a known code picks a fixed message for
 * stateView, the raw code goes into errorView, and the back button only finishes the activity.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.util.MyLog;

public class PayFailActivity extends CommonActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_pay_fail;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("支付失败");
		Intent intent = getIntent();
		String stateCode = intent.getStringExtra("state_code");
		final TextView stateView = (TextView) findViewById(R.id.buy_course_fail);
		TextView errorView = (TextView) findViewById(R.id.error_code_id);
		Button backButton = (Button) findViewById(R.id.btn_back_up);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayFailActivity.this.finish();
			}
		});
		MyLog.debug("pay", "resultStatus = " + stateCode);
		// Each code is compared as a string with the constant first, so a null extra matches none
		// of them and no exception is thrown.
		if ("4000".equals(stateCode)) {
			stateView.setText("订单支付失败！");
		} else if ("6001".equals(stateCode)) {
			stateView.setText("您取消了购买课程！");
		} else if ("6002".equals(stateCode)) {
			stateView.setText("购买过程中网络连接中断！");
		} else if ("6004".equals(stateCode)) {
			stateView.setText("支付结果未知（有可能已经支付成功），请联系我们查询订单的支付状态！");
		} else if ("1234".equals(stateCode)) {
			stateView.setText("您选择的支付方式出错！请选择其中一种支付方式！");
		} else if ("-1".equals(stateCode)) {
			stateView.setText("未知原因，订单支付失败！请联系管理员！");
		} else if ("-2".equals(stateCode)) {
			// Any other code, including null, leaves the layout's default text in stateView.
			stateView.setText("用户取消支付，订单支付失败！");
		}
		// The raw code is shown whether or not it matched a branch; a null code leaves errorView
		// empty.
		errorView.setText(stateCode);

	}

	@Override
	public void onPause() {
		// Ends the page and session timing started in onResume, using the class's simple name as
		// the page name.
		super.onPause();
		MobclickAgent.onPageEnd(PayFailActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PayFailActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}
}
