/*
 * Sends one piece of text from this form to "suggestion/post", either as general feedback or as a
 * report on a single item. The submit menu item checks the trimmed text, shows loading, gets the
 * request from createPostUrl (which a subclass can override), adds the content and posts it with
 * this activity as the listener. On success the server's "msg" is toasted, RESULT_OK is set and
 * the screen closes. The screen finishes only in onSucceed, so after a failure the form stays open
 * with its text.
 */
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
 * Feedback form. With "type" and "refer_id" it reports an item (topic 11, reply 12, question 21,
 * news 22, teacher 23, video 41); without them it is general feedback. RESULT_OK once posted.
 */
public class SuggestionActivity extends CommonActivity implements HttpHelper.HttpListener {

    private EditText contentInput;

    @Override
    public int getLayoutId() {
        return R.layout.text_post_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whether "type" is absent or empty decides the title: general feedback gets the feedback
        // title and any other value gets the report title.
        setTitle(TextUtils.isEmpty(getIntent().getStringExtra("type")) ? "意见反馈" : "举报");
        contentInput = (EditText) findViewById(R.id.content);
        setMenuText("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentInput.getText().toString().trim();
                // Whitespace-only input counts as empty after the trim, so nothing is sent and no
                // loading view is shown.
                if (TextUtils.isEmpty(content)) {
                    CustomToast.show(R.string.post_empty_content);
                    return;
                }
                showLoading();
                UrlHelper helper = createPostUrl();
                helper.putParam("content", content);
                new HttpHelper(SuggestionActivity.this).postJson(helper, SuggestionActivity.this);
            }
        });
    }

    /**
     * The request the form posts; the typed content is added to it.
     */
    protected UrlHelper createPostUrl() {
        UrlHelper helper = new UrlHelper("suggestion/post");
        // Both extras are read from the intent at submit time; for general feedback neither extra
        // is set.
        helper.putParam("type", getIntent().getStringExtra("type"));
        helper.putParam("refer_id", getIntent().getStringExtra("refer_id"));
        return helper;
    }

    @Override
    public void onSucceed(JsonObject json, int reqCode) {
        CustomToast.show(json.getString("msg"));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onFailed(JsonObject json, int reqCode, boolean hasCache) {
        return false;
    }

    @Override
    public boolean onFinish(int reqCode) {
        // Hides the loading view that the submit click showed.
        hideLoading();
        return false;
    }
}
