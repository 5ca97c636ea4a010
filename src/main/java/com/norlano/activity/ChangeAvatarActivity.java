/*
 * Lets the user pick one image, uploads it through the inherited upload flow, then posts the
 * returned server path to user/setting. The order is pick, upload, onUploadSucceed, settings
 * request, onSucceed. The settings reply replaces the stored user info, the avatar is redrawn from
 * it, and the result is set to RESULT_OK so the caller can refresh.
 */
package com.norlano.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.common.CommonUploadActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.widget.CustomToast;

/**
 * Picks one picture, uploads it through CommonUploadActivity (file/upload) and saves it as the
 * avatar with user/setting; the reply goes to HSApplication.updateUserInfo.
 */
public class ChangeAvatarActivity extends CommonUploadActivity implements HttpHelper.HttpListener {

    private ImageView avatarView;

    @Override
    public int getLayoutId() {
        return R.layout.change_avatar_view;
    }

    @Override
    public void onPrepare() {
        // No attachment strip: the upload shows the loading dialog instead.
        setEnabled(false);
        // The draft is kept under the avatar_ key, and maxCount 1 limits the pick to a single
        // image.
        setDraftKey("avatar_");
        maxCount = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_item_show_avatar);
        avatarView = (ImageView) findViewById(R.id.avatar);
        showAvatar();
        findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each pick replaces the previous one.
                clearDraft();
                pickImages();
            }
        });
    }

    private void showAvatar() {
        String avatar = HSApplication.getUserInfo().getAvatar();
        // With no avatar on record, the layout's default image stays.
        if (!TextUtils.isEmpty(avatar)) {
            loadImage(avatar, avatarView);
        }
    }

    @Override
    public void onUploadSucceed(String serverFilePath, int requestCode, String localFilePath) {
        // The parent's handling runs first; only then is the server path saved as the avatar.
        super.onUploadSucceed(serverFilePath, requestCode, localFilePath);
        UrlHelper helper = new UrlHelper("user/setting");
        helper.putParam("avatar", serverFilePath);
        new HttpHelper(this).postJson(helper, this);
    }

    @Override
    public void onSucceed(JsonObject json, int reqCode) {
        CustomToast.show(json.getString("msg"));
        // The reply holds the updated user, so the showAvatar call after it reads the new picture.
        HSApplication.updateUserInfo(json);
        showAvatar();
        setResult(RESULT_OK);
    }

    @Override
    public boolean onFailed(JsonObject json, int reqCode, boolean hasCache) {
        return false;
    }

    @Override
    public boolean onFinish(int reqCode) {
        // Hides the loading dialog when the settings request ends.
        hideLoading();
        return false;
    }
}
