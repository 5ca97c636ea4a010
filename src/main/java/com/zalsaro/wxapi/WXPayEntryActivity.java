/*
 * Receives WeChat payment results: onCreate and onNewIntent pass the incoming intent to the
 * IWXAPI, which calls back onReq or onResp on this handler. A response of type 5 opens
 * PaySuccessActivity for error code 0, or PayFailActivity with the code otherwise, and the
 * activity finishes either way. Other response types leave it open, and pause and resume report
 * the "WXPayEntry" page to Umeng analytics.
 */
package com.zalsaro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.orhanobut.logger.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.activity.PayFailActivity;
import com.norlano.activity.PaySuccessActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onReq(BaseReq req) {
		// Requests are only logged.
		Logger.i("s == " + req.transaction, new Object[0]);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == 5) { // 微信支付回调
			int code = resp.errCode;
			if (code == 0) { // 支付成功
				startActivity(new Intent(this, PaySuccessActivity.class));
				finish();
			} else if (code != 0) { // 支付失败
				Intent intent = new Intent(this, PayFailActivity.class);
				// The code travels as a String under "state_code", so -2 becomes "-2".
				intent.putExtra("state_code", String.valueOf(code));
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused activity does not run onCreate again, so the new intent is stored for
		// getIntent() and handed to the API here.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WXPayEntry");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WXPayEntry");
		MobclickAgent.onResume(this);
	}
}
