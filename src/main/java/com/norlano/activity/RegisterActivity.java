/*
 * Drives one phone-verification form through up to three requests that share this activity as
 * listener, told apart by request code. Code 1 fetches the image code, code 2 asks for the SMS
 * code, and the submit request posts the form to user/register. The isReg and reg_type extras are
 * read independently, and together they decide the title, whether the password field shows, and
 * the steps taken after success. The image-code row appears only when the key_image_code_register
 * pref is set. Only the submit path shows the spinner, but onFinish hides it after every request.
 */
package com.norlano.activity;

import android.content.Context;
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
 * Phone verification screen. reg_type 1 registers a new account (isReg true), 2 resets the
 * password and 3 binds a new phone number. Request 1 loads the image code, 2 sends the SMS code.
 */
public class RegisterActivity extends CommonActivity implements HttpHelper.HttpListener {

    private boolean isReg;
    private int regType;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText imageCodeInput;
    private ImageView imageCodeView;

    /**
     * Copies every bundle entry into the intent, so callers set isReg and reg_type there. Missing
     * entries fall back to false and 1 in onCreate.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.register_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isReg = getIntent().getBooleanExtra("isReg", false);
        regType = getIntent().getIntExtra("reg_type", 1);
        // Title trace: isReg true gives 注册. Otherwise reg_type 3 gives 更换手机号, and any other value,
        // including the default 1, gives 找回密码.
        setTitle(isReg ? "注册" : (regType == 3 ? "更换手机号" : "找回密码"));
        phoneInput = (EditText) findViewById(R.id.phone);
        codeInput = (EditText) findViewById(R.id.code);
        passwordInput = (EditText) findViewById(R.id.password);
        imageCodeInput = (EditText) findViewById(R.id.image_code);
        imageCodeView = (ImageView) findViewById(R.id.image_code_image);
        // Binding a new phone keeps the current password.
        if (regType == 3) {
            passwordInput.setVisibility(View.GONE);
        }
        // The image code is fetched once here and again on every tap of the image.
        if (PrefHelper.getBoolean("key_image_code_register", false)) {
            findViewById(R.id.image_code_layout).setVisibility(View.VISIBLE);
            imageCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadImageCode();
                }
            });
            loadImageCode();
        }
        findViewById(R.id.send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void loadImageCode() {
        UrlHelper helper = new UrlHelper("user/imageCode");
        helper.putParam("type", "register");
        // Request code 1 sends the reply to the branch of onSucceed that displays the image.
        new HttpHelper(1, this).postJson(helper, this);
    }

    private void sendCode() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            CustomToast.show("请输入手机号");
            return;
        }
        UrlHelper helper = new UrlHelper("user/sendCode");
        helper.putParam("user_tel", phone);
        helper.putIntParam("reg_type", regType);
        // Sent even when the image row is hidden; the field is then empty.
        helper.putParam("image_code", imageCodeInput.getText().toString().trim());
        // Request code 2: success only toasts the server message, and no spinner is shown for this
        // request.
        new HttpHelper(2, this).postJson(helper, this);
    }

    private void submit() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // The password is required except for reg_type 3, where its field is hidden.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)
                || (regType != 3 && TextUtils.isEmpty(password))) {
            CustomToast.show("请填写完整");
            return;
        }
        showLoading();
        UrlHelper helper = new UrlHelper("user/register");
        helper.putParam("user_tel", phone);
        helper.putParam("code", code);
        // The password is posted for every reg_type, 3 included.
        helper.putParam("password", password);
        helper.putIntParam("reg_type", regType);
        new HttpHelper(this).postJson(helper, this);
    }

    @Override
    public void onSucceed(JsonObject json, int reqCode) {
        if (reqCode == 1) {
            imageLoader.displayImage(json.getString("image"), imageCodeView);
        } else if (reqCode == 2) {
            CustomToast.show(json.getString("msg"));
        } else {
            // Reached by the submit request, whose HttpHelper is created without a request code.
            CustomToast.show(json.getString("msg"));
            // A password reset only confirms; registering and binding return the user fields.
            if (regType != 2) {
                HSApplication.updateUserInfo(json);
            }
            // Only a new registration posts LoginEvent(1) and opens BasicSettingActivity with
            // initialize true. After that, every success path returns RESULT_OK and closes.
            if (isReg) {
                EventBus.getDefault().post(new LoginEvent(1));
                // A new account fills in its basic profile before anything else.
                Intent intent = new Intent(this, BasicSettingActivity.class);
                intent.putExtra("initialize", true);
                startActivity(intent);
            }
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
        hideLoading();
        return false;
    }
}
