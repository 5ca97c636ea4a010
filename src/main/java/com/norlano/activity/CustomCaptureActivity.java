/*
 * Hosts the QR library's CaptureFragment and sends each decoded text to qrcode/scan. The reply's
 * action and action_url go to Utils.openUrlWithObject together with the whole reply, and the
 * scanner then closes. A failed decode only shows a toast.
 */
package com.norlano.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * QR scanner. The camera and decoding are the QR library's CaptureFragment; the decoded text goes
 * to the backend (qrcode/scan), whose action and action_url open the answer page, the web login
 * or the play code screen.
 */
public class CustomCaptureActivity extends CommonActivity implements HttpHelper.HttpListener {

    @Override
    public int getLayoutId() {
        return R.layout.capture_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_item_qrcode);
        CaptureFragment captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap bitmap, String result) {
                // The loading dialog stays up until onFinish hides it when the request ends.
                showLoading();
                UrlHelper helper = new UrlHelper("qrcode/scan");
                helper.putParam("code", result);
                new HttpHelper(CustomCaptureActivity.this).postJson(helper, CustomCaptureActivity.this);
            }

            @Override
            public void onAnalyzeFailed() {
                CustomToast.show("未识别到二维码");
            }
        });
        // replace rather than add keeps a single capture fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
    }

    @Override
    public void onSucceed(JsonObject json, int reqCode) {
        // Opening the target and finishing happen together, so one successful scan leads to one
        // screen.
        Utils.openUrlWithObject(this, json.getString("action"), json.getString("action_url"), json);
        finish();
    }

    @Override
    public boolean onFailed(JsonObject json, int reqCode, boolean hasCache) {
        return false;
    }

    @Override
    public boolean onFinish(int reqCode) {
        hideLoading();
        return false;
    }
}
