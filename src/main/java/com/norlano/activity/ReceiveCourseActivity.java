/*
 * Reads an optional code from the launching url. On submit it posts the trimmed code to
 * course/receive. A successful reply shows the server message, opens the action it carries and
 * closes the screen. onFinish hides the spinner whatever the outcome.
 */
package com.norlano.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;

/**
 * Redeems a play code to unlock a course. The "playcode" action may bring the code in its url
 * (code=...), which is filled in.
 */
public class ReceiveCourseActivity extends CommonActivity implements HttpHelper.HttpListener {

    private EditText codeInput;

    @Override
    public int getLayoutId() {
        return R.layout.receive_course_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default title is set only when the launcher passed none, so a title extra takes
        // precedence.
        if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            setTitle(R.string.Validation);
        }
        codeInput = (EditText) findViewById(R.id.code);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            // For a url ending in ?code=AB12 the field is filled with AB12. A url without a code
            // parameter leaves the field empty.
            codeInput.setText(Uri.parse(url).getQueryParameter("code"));
        }
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                // An empty or all-space code stops here, before showLoading, so no spinner is ever
                // left showing.
                if (TextUtils.isEmpty(code)) {
                    CustomToast.show("请输入播放码");
                    return;
                }
                showLoading();
                UrlHelper helper = new UrlHelper("course/receive");
                helper.putParam("code", code);
                new HttpHelper(ReceiveCourseActivity.this).postJson(helper, ReceiveCourseActivity.this);
            }
        });
    }

    @Override
    public void onSucceed(JsonObject json, int reqCode) {
        CustomToast.show(json.getString("msg"));
        // The reply may point at the unlocked course.
        Utils.openUrlWithObject(this, json.getString("action"), json.getString("action_url"), json);
        // finish runs after openUrlWithObject, so whatever that call opens is started from this
        // activity before it closes.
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
