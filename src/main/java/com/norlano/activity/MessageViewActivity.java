/*
 * Builds one request when created and loads it through the cached path. Later refreshes go through
 * setLoading, which posts the same request again. Every successful reply goes to onJsonLoaded,
 * which fills in the title, the sender plus time and the HTML content. It also adds a reply menu
 * when the message names a user.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;

/**
 * One message: from the message list ("uid", "type") or from the message_detail action ("url").
 * A message from a user can be answered with a private message.
 */
public class MessageViewActivity extends CommonActivity implements HttpHelper.HttpListener {

    /**
     * Kept as a field so that setLoading can repost the same request, with its params, on every
     * refresh.
     */
    private UrlHelper urlHelper;

    @Override
    public int getLayoutId() {
        return R.layout.text_detail_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("消息详情");
        String url = getIntent().getStringExtra("url");
        // A non-empty url extra is used unchanged as the request path and gets no extra params.
        // Only the list route adds message_id and type.
        urlHelper = new UrlHelper(TextUtils.isEmpty(url) ? "message/view" : url);
        if (TextUtils.isEmpty(url)) {
            urlHelper.putParam("message_id", getIntent().getStringExtra("uid"));
            urlHelper.putParam("type", getIntent().getStringExtra("type"));
        }
        loadJsonCached(urlHelper);
    }

    @Override
    public void onJsonLoaded(JsonObject json) {
        ((TextView) findViewById(R.id.title)).setText(json.getString("title"));
        ((TextView) findViewById(R.id.time)).setText(json.getString("nick_name") + "  " + json.getTimeText("edit_time"));
        ((TextView) findViewById(R.id.content)).setText(json.getHtml("content"));
        final String userId = json.getString("user_id");
        // The reply menu appears only when the reply carries a non-empty user_id. It passes that
        // id to MessagePostActivity as user_read.
        if (!TextUtils.isEmpty(userId)) {
            setMenuText("回复", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostContext(), MessagePostActivity.class);
                    intent.putExtra("user_read", userId);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void setLoading(boolean reset) {
        super.setLoading(reset);
        if (reset) {
            // Only a reset adds data_ver 0. Either way, the request is posted again.
            urlHelper.putIntParam("data_ver", 0);
        }
        new HttpHelper(this).postJson(urlHelper, this);
    }

    @Override
    public void onSucceed(JsonObject json, int reqCode) {
        onJsonLoaded(json);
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
