/*
 * Lets the user write a reply, optionally with uploaded images, posts it to the url passed in the
 * intent and returns the new reply_count to the caller. Outside edit mode the text is kept as a
 * draft under the reply_ prefix: it is loaded in onCreate, saved in onStop and cleared after a
 * successful post. Edit mode fills in the existing text and reply_id and hides the upload view.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonUploadActivity;
import com.norlano.common.DraftCache;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.widget.CustomToast;

import java.util.Timer;
import java.util.TimerTask;

public class CommentPostActivity extends CommonUploadActivity implements HttpHelper.HttpListener {

    private EditText contentInput;
    private String referId;
    private String replyId;
    private String targetUrl;
    private View uploadView;

    /**
     * Set in onPrepare; onCreate and onStop build the draft key from it, so they rely on onPrepare
     * having run first.
     */
    private String draftPrefix;

    @Override
    public int getLayoutId() {
        return R.layout.comment_post_view;
    }

    @Override
    public void onSucceed(JsonObject json, int reqCode) {
        resetList();
        // The field is emptied before finish because onStop saves its text as the draft; otherwise
        // the posted text would come back next time.
        contentInput.setText(null); // 清除内容
        CustomToast.show(json.getString("msg"));
        Intent intent = new Intent();
        // The caller receives the server's reply_count together with RESULT_OK.
        intent.putExtra("reply_count", json.getInt("reply_count"));
        setResult(RESULT_OK, intent);
        clearDraft();
        finish();
        overridePendingTransition(0, R.anim.exit_to_down);
    }

    @Override
    public boolean onFinish(int reqCode) {
        stopLoading();
        return false;
    }

    @Override
    public boolean onFailed(JsonObject json, int reqCode, boolean hasCache) {
        return false;
    }

    @Override
    public void goBack() {
        super.goBack();
        overridePendingTransition(0, R.anim.exit_to_down);
    }

    @Override
    public void onPrepare() {
        draftPrefix = "reply_";
        setDraftKey(draftPrefix);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        referId = intent.getStringExtra("refer_id");
        contentInput = (EditText) findViewById(R.id.content);
        uploadView = findViewById(R.id.upload_view);

        String hint = intent.getStringExtra("refer_text");
        targetUrl = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(hint))
            contentInput.setHint(hint);
        // In edit mode the existing text and reply_id come from the intent, and the draft is
        // neither loaded here nor saved in onStop.
        if (intent.getBooleanExtra("is_edit", false)) {
            uploadView.setVisibility(View.GONE);
            contentInput.setText(intent.getStringExtra("value"));
            replyId = intent.getStringExtra("reply_id");
        } else
            contentInput.setText(DraftCache.getDraft(draftPrefix + "content"));

        setMenuTextRes(R.string.submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs text or at least one uploaded URL and is refused while uploads
                // are running; reply_id stays null except in edit mode.
                if (TextUtils.isEmpty(contentInput.getText().toString())
                        && TextUtils.isEmpty(getUploadedUrls())) {
                    CustomToast.show(R.string.post_empty_content);
                } else if (isUploading()) {
                    CustomToast.show(R.string.toast_is_uploading);
                } else {
                    showLoading();
                    String content = contentInput.getText().toString();
                    UrlHelper request = new UrlHelper(targetUrl);
                    request.putParam("content", content);
                    request.putParam("refer_id", referId);
                    request.putParam("reply_id", replyId);
                    request.putParam("images", getUploadedUrls());

                    new HttpHelper(getHostActivity()).postJson(request, CommentPostActivity.this);
                }
            }
        });
        // Waits 300 ms before asking for the soft keyboard on the text field; the TimerTask runs
        // on the Timer's own thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(contentInput, 0);
            }
        }, 300);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly with the slide-down exit, the same animation used after a
        // successful post.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.exit_to_down);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommentPostActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CommentPostActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saved on every stop outside edit mode, whose text is an existing reply, not a draft.
        if (!getIntent().getBooleanExtra("is_edit", false))
            DraftCache.saveDraft(draftPrefix + "content", contentInput.getText().toString());
    }

}
