package com.norlano.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.widget.CustomToast;

/**
 * Writes a private message to the user in the "user_read" extra. RESULT_OK once posted.
 */
public class MessagePostActivity extends CommonActivity implements HttpHelper.HttpListener {

    private EditText contentInput;

    @Override
    public int getLayoutId() {
        return R.layout.text_post_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("发私信");
        contentInput = (EditText) findViewById(R.id.content);
        setMenuText("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    CustomToast.show(R.string.post_empty_content);
                    return;
                }
                showLoading();
                UrlHelper helper = new UrlHelper("message/post");
                helper.putParam("user_id", getIntent().getStringExtra("user_read"));
                helper.putParam("content", content);
                new HttpHelper(MessagePostActivity.this).postJson(helper, MessagePostActivity.this);
            }
        });
    }

    @Override
    public void onSucceed2(JsonObject json, int reqCode) {
        CustomToast.show(json.getString("msg"));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onFailed2(JsonObject json, int reqCode, boolean hasCache) {
        return false;
    }

    @Override
    public boolean onFinish2(int reqCode) {
        hideLoading();
        return false;
    }
}
