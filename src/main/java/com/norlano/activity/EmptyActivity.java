/*
 * Sends one JSON POST to the url passed in the launching intent while a progress dialog shows,
 * shows any returned msg as a toast, and closes itself when the request finishes. Without a
 * non-empty url extra it finishes at once and sends nothing.
 */
package com.norlano.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.widget.CustomProgress;
import com.norlano.widget.CustomToast;

public class EmptyActivity extends Activity implements HttpHelper.HttpListener {
    private UrlHelper urlHelper;
    private CustomProgress progressDialog;

    @Override
    public void onSucceed(JsonObject result, int seq) {
        String message = result.getString("msg");
        // A reply with a missing or empty msg shows no toast.
        if (!TextUtils.isEmpty(message)) {
            CustomToast.show(message);
        }
    }

    @Override
    public boolean onFinish(int seq) {
        // Dismisses the dialog only when it exists and is still showing, then closes the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        finish();
        return false;
    }

    @Override
    public boolean onFailed(JsonObject result, int seq, boolean hasCache) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("url"))) {
            String url = intent.getStringExtra("url");
            urlHelper = new UrlHelper(url);
            new HttpHelper(this).postJson(urlHelper, this);
            progressDialog = new CustomProgress.Builder(this).create();
            progressDialog.show();
        } else {
            finish();
        }
    }
}
