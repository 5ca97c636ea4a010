/*
 * Waits for an explicit choice. Confirm shows the spinner and posts to the url extra. Cancel
 * closes the screen without sending any request. A successful reply toasts the server message and
 * closes. onFinish hides the spinner after either outcome, and in the shown code only success
 * closes the screen.
 */
package com.norlano.activity;

import android.os.Bundle;
import android.view.View;

import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.widget.CustomToast;

/**
 * Confirms a web login after a QR scan: the "url" of the web_login action is posted on confirm.
 */
public class ScanLoginActivity extends CommonActivity implements HttpHelper.HttpListener {

    @Override
    public int getLayoutId() {
        return R.layout.scan_login_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫码登录");
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // The url extra is the whole request; no params are added to it.
                new HttpHelper(ScanLoginActivity.this).postJson(new UrlHelper(getIntent().getStringExtra("url")), ScanLoginActivity.this);
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSucceed(JsonObject json, int reqCode) {
        CustomToast.show(json.getString("msg"));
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
