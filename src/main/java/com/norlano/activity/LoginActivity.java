/*
 * Checks that phone and password are filled in, posts them with the image code to user/login, and
 * on success stores the returned user, posts LoginEvent(1) on EventBus and finishes with
 * RESULT_OK. When the key_image_code_login pref is on, the image code row is shown, and
 * user/imageCode (request 1) is loaded at start and on each tap of the image. Register and
 * forgotten password both open RegisterActivity with different flags.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.event.LoginEvent;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.widget.CustomToast;

import org.greenrobot.eventbus.EventBus;

/**
 * Phone and password login. The reply is saved through HSApplication.updateUserInfo and the screen
 * finishes with RESULT_OK; callers reload in onActivityResult. Request 1 loads the image code.
 */
public class LoginActivity extends CommonActivity implements HttpHelper.HttpListener {

    private EditText phoneInput;
    private EditText passwordInput;
    private EditText imageCodeInput;
    private ImageView imageCodeView;

    @Override
    public int getLayoutId() {
        return R.layout.login_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("登录");
        phoneInput = (EditText) findViewById(R.id.phone);
        passwordInput = (EditText) findViewById(R.id.password);
        imageCodeInput = (EditText) findViewById(R.id.image_code);
        imageCodeView = (ImageView) findViewById(R.id.image_code_image);
        // The server tells in config/config whether login needs an image code.
        if (PrefHelper.getBoolean("key_image_code_login", false)) {
            findViewById(R.id.image_code_layout).setVisibility(View.VISIBLE);
            imageCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadImageCode();
                }
            });
            // Loaded once at start so a code is on screen before the first attempt; each tap on
            // the image fetches a new one.
            loadImageCode();
        }
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register sends isReg true with reg_type 1; forgotten password sends false with
                // 2.
                openRegister(true, 1);
            }
        });
        findViewById(R.id.forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegister(false, 2);
            }
        });
    }

    /**
     * reg_type 1 registers a new account and 2 resets the password (3, changing the phone, comes
     * from ProfileSettingActivity).
     */
    private void openRegister(boolean isReg, int regType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReg", isReg);
        bundle.putInt("reg_type", regType);
        RegisterActivity.start(this, bundle);
    }

    private void loadImageCode() {
        UrlHelper helper = new UrlHelper("user/imageCode");
        helper.putParam("type", "login");
        new HttpHelper(1, this).postJson(helper, this);
    }

    private void login() {
        // The phone number is trimmed, but the password is sent as typed, spaces included.
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // Both fields are checked before the loading dialog appears, so an empty form never
        // reaches the server.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            CustomToast.show("请输入手机号和密码");
            return;
        }
        showLoading();
        UrlHelper helper = new UrlHelper("user/login");
        helper.putParam("user_tel", phone);
        helper.putParam("password", password);
        // Sent with every login, and empty when the code row is hidden.
        helper.putParam("image_code", imageCodeInput.getText().toString().trim());
        new HttpHelper(this).postJson(helper, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A registration finished from here logs the user in too.
        if (HSApplication.isLoggedIn()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onSucceed(JsonObject json, int reqCode) {
        if (reqCode == 1) {
            // Request 1 only redraws the code image; any other reply is the login result.
            imageLoader.displayImage(json.getString("image"), imageCodeView);
        } else {
            // User info is saved before the event is posted and the result is set, so listeners
            // and the caller see the new login.
            HSApplication.updateUserInfo(json);
            EventBus.getDefault().post(new LoginEvent(1));
            CustomToast.show(json.getString("msg"));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onFailed(JsonObject json, int reqCode, boolean hasCache) {
        return false;
    }

    @Override
    public boolean onFinish(int reqCode) {
        // Hides the dialog that login() showed; the image code request never shows one.
        hideLoading();
        return false;
    }
}
