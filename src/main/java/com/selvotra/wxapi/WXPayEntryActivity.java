/*
 * Receives WeChat Pay results and sends the user to a success or failure screen. onCreate builds
 * the IWXAPI and passes it the launching intent; handleIntent then calls back onReq or onResp on
 * this activity. onNewIntent does the same for intents delivered to an existing instance. onResp
 * acts only on responses of type 5. Error code 0 opens PaySuccessActivity, any other code opens
 * PayFailActivity with the code as a string, and the activity finishes in both cases.
 */
package com.selvotra.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvotra.R;
import com.orhanobut.logger.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.norlano.activity.PayFailActivity;
import com.norlano.activity.PaySuccessActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pay_result);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest one instead
        // of the launch intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are only logged with their transaction; no screen is opened.
        Logger.i("s == " + req.transaction, new Object[0]);
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付的响应类型
        if (resp.getType() == 5) {
            int errorCode = resp.errCode;
            switch (errorCode) {
                case 0:
                    // 支付成功
                    startActivity(new Intent(this, PaySuccessActivity.class));
                    // Finishing removes this result-layout screen, so pressing back does not
                    // return to it.
                    finish();
                    break;
                default:
                    if (errorCode != 0) {
                        // 支付失败
                        Intent failIntent = new Intent(this, PayFailActivity.class);
                        // The code is sent as text, so an errCode of -2 arrives at PayFailActivity
                        // as "-2".
                        failIntent.putExtra("state_code", String.valueOf(errorCode));
                        startActivity(failIntent);
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WXPayEntry");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WXPayEntry");
        MobclickAgent.onPause(this);
    }
}
