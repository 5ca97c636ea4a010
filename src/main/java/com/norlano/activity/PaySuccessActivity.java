/*
 * Shows the payment success screen: onCreate sends one broadcast with a fixed action, and both the
 * back button and the go-to-course text open UserCourseActivity.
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

public class PaySuccessActivity extends CommonActivity implements View.OnClickListener {

	private Button backButton;
	private TextView goCourseView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_pay_success;
	}

	@Override
	public void onClick(View v) {
		// The back button also finishes this screen; the go-to-course text leaves it on the stack
		// beneath the course list.
		if (v == backButton) {
			startActivity(new Intent(this, UserCourseActivity.class));
			finish();
		} else if (v == goCourseView) {
			startActivity(new Intent(PaySuccessActivity.this, UserCourseActivity.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("支付成功");
		// Sent on every onCreate, including each time the activity is recreated.
		Intent intent = new Intent("com.zalsaro.anim_broadcast.buy_success");
		sendBroadcast(intent);
		goCourseView = (TextView) findViewById(R.id.tv_goto_myCourse);
		goCourseView.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.btn_over_back);
		backButton.setOnClickListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PaySuccessActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PaySuccessActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}
}
