/*
 * Profile form that posts to "user/setting". The intent's "type" extra (default -1) decides which
 * fields onCreate shows and which fields submit validates and sends: -1 covers nickname, college,
 * gender and exam year; 0 the nickname; 1 gender; 2 college; 3 exam year. Types 1 and 2 also show
 * the nickname field when the stored nickname is empty. The college arrives from SearchActivity
 * via onActivityResult, the exam year comes from a wheel-picker dialog, and gender comes from two
 * toggle layouts. On success the reply updates the app's user info, its "msg" is shown and the
 * screen closes.
 */
package com.norlano.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.entity.SelectResult;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.widget.CustomToast;
import com.norlano.widget.DropdownLayout;
import com.norlano.widget.WheelPickerView;

import java.util.ArrayList;
import java.util.List;

public class BasicSettingActivity extends CommonActivity implements
        View.OnClickListener, HttpHelper.HttpListener {
    private EditText nickNameInput;
    private DropdownLayout collegeLayout;
    private LinearLayout genderLayout;
    private LinearLayout maleLayout;
    private LinearLayout femaleLayout;
    private Button submitButton;
    /**
     * College, collegeId and examYear start from the stored user info in onCreate and are then
     * changed by the search result and the picker.
     */
    private String college;
    private String collegeId;
    private String examYear;
    /**
     * Built once in onCreate; each submit puts the current values into this same object before
     * posting it.
     */
    private UrlHelper settingRequest;
    private boolean initialize;
    private List<String> yearItems;
    private DropdownLayout examYearLayout;

    private int type = -1;
    /**
     * 0 means no choice, 1 male, 2 female, matching the highlighting in onClick and onCreate.
     */
    private int gender = 0;

    @Override
    public int getLayoutId() {
        return R.layout.basic_setting_view;
    }

    @Override
    public void onSucceed(JsonObject responseJson, int requestCode) {
        HSApplication.updateUserInfo(responseJson);
        CustomToast.show(responseJson.getString("msg"));
        finish();
    }

    @Override
    public boolean onFinish(int requestCode) {
        // Hides the indicator that submit shows before posting.
        hideLoading();
        return false;
    }

    @Override
    public boolean onFailed(JsonObject responseJson, int requestCode, boolean hasCache) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<SelectResult> results = data
                    .getParcelableArrayListExtra("selectResult");
            if (results != null && results.size() > 0) {
                for (SelectResult result : results) {
                    collegeId = result.getId();
                    college = result.getName();
                    collegeLayout.setText(college);
                }
            }
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public void onClick(View v) {
        switch (v.getId()) {
            // The two gender layouts act as a pair: the chosen one gets the pressed background and
            // the other goes back to the selector.
            case R.id.male:
                femaleLayout.setBackgroundResource(R.drawable.text_types_bg_selector);
                maleLayout.setBackgroundResource(R.drawable.text_types_bg_pressed);
                gender = 1;
                break;
            case R.id.female:
                maleLayout.setBackgroundResource(R.drawable.text_types_bg_selector);
                femaleLayout.setBackgroundResource(R.drawable.text_types_bg_pressed);
                gender = 2;
                break;
            case R.id.exam_year:
                View view = LayoutInflater.from(this).inflate(
                        R.layout.wheel_view, null);
                WheelPickerView picker = (WheelPickerView) view
                        .findViewById(R.id.wheel_view_wv);
                picker.setItems(yearItems);
                // examYear changes only when the wheel scrolls. It starts as the displayed year
                // (set in onCreate), so pressing OK without scrolling keeps that value.
                picker.setSelectedItem(examYearLayout.getText().toString());
                picker.setOnScrollListener(new WheelPickerView.OnScrollListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        examYear = item;
                    }
                });
                // The OK button only updates the label, falling back to the first (latest) year
                // when examYear is empty; the value that is sent is whatever the scroll listener
                // last stored.
                new AlertDialog.Builder(this,
                        AlertDialog.THEME_HOLO_LIGHT).setView(view)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                examYearLayout
                                        .setText(TextUtils.isEmpty(examYear) ? yearItems
                                                .get(0) : examYear);
                            }
                        }).show();
                break;
            case R.id.college:
                // Opens a single-select search over "college/search"; the choice comes back
                // through onActivityResult.
                Intent collegeIntent = new Intent(this, SearchActivity.class);
                collegeIntent.putExtra("title",
                        getString(R.string.search_title_college));
                collegeIntent.putExtra("hint",
                        getString(R.string.search_hint_college));
                collegeIntent.putExtra("isSingle", true);
                collegeIntent.putExtra("url", "college/search");
                launchIntent(collegeIntent);
                break;
            case R.id.submit:
                // Type -1 sends the trimmed nickname, while types 0 to 2 send the raw text after a
                // trimmed emptiness check. Types 1 and 2 add the nickname only when it isn't
                // blank, and type 3 sends the exam year unchecked. Any other type adds nothing but
                // still posts.
                switch (type) {
                    case -1:
                        if (TextUtils.isEmpty(nickNameInput.getText().toString().trim())) {
                            CustomToast.show(R.string.toast_empty_username);
                            return;
                        }
                        if (TextUtils.isEmpty(collegeId)) {
                            CustomToast.show(R.string.toast_empty_college);
                            return;
                        }
                        settingRequest.putParam("nick_name", nickNameInput
                                .getText().toString().trim());
                        settingRequest.putParam("college_id", collegeId);
                        settingRequest.putIntParam("gender", gender);
                        settingRequest.putParam("exam_year", examYear);
                        break;
                    case 0:
                        if (TextUtils.isEmpty(nickNameInput.getText().toString().trim())) {
                            CustomToast.show(R.string.toast_empty_username);
                            return;
                        }

                        settingRequest.putParam("nick_name", nickNameInput
                                .getText().toString());
                        break;
                    case 1:
                        settingRequest.putIntParam("gender", gender);
                        if (!TextUtils.isEmpty(nickNameInput.getText().toString().trim()))
                            settingRequest.putParam("nick_name", nickNameInput
                                    .getText().toString());
                        break;
                    case 2:
                        if (TextUtils.isEmpty(collegeId)) {
                            CustomToast.show(R.string.toast_empty_college);
                            return;
                        }
                        settingRequest.putParam("college_id", collegeId);
                        if (!TextUtils.isEmpty(nickNameInput.getText().toString()
                                .trim()))
                            settingRequest.putParam("nick_name", nickNameInput
                                    .getText().toString());
                        break;
                    case 3:
                        settingRequest.putParam("exam_year", examYear);
                        break;
                }
                // The loading indicator is hidden again in onFinish.
                showLoading();
                new HttpHelper(this).postJson(settingRequest, this);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_basic_setting);
        college = HSApplication.getUserInfo().getCollege();
        collegeId = HSApplication.getUserInfo().getCollegeId();
        nickNameInput = (EditText) findViewById(R.id.nick_name);
        // Nicknames are capped at 10 characters as they are typed.
        nickNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        collegeLayout = (DropdownLayout) findViewById(R.id.college);
        if (TextUtils.isEmpty(college)) {
            collegeLayout.setHint(R.string.edit_hint_college);
        } else {
            collegeLayout.setText(college);
        }
        collegeLayout.setOnClickListener(this);

        Time time = new Time();
        time.setToNow();
        int thisYear = time.year;
        // For current year Y the list runs from Y+5 down to Y-4, ten entries, newest first.
        yearItems = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            yearItems.add(String.valueOf(thisYear + 5 - i));
        }
        examYearLayout = (DropdownLayout) findViewById(R.id.exam_year);
        examYearLayout.setHint(R.string.edit_hint_examyear);
        int year = HSApplication.getUserInfo().getExamYear();
        // A stored exam year of 0 means unset, so the current year is shown and sent by default.
        examYear = year == 0 ? "" + thisYear : "" + year;
        examYearLayout.setText(examYear);
        examYearLayout.setOnClickListener(this);

        genderLayout = (LinearLayout) findViewById(R.id.genderlayout);
        maleLayout = (LinearLayout) findViewById(R.id.male);
        maleLayout.setOnClickListener(this);
        femaleLayout = (LinearLayout) findViewById(R.id.female);
        femaleLayout.setOnClickListener(this);
        // Only 0, 1 and 2 are handled; any other stored value leaves both layouts with their
        // layout backgrounds.
        gender = HSApplication.getUserInfo().getGender();
        if (gender == 2) {
            femaleLayout.setBackgroundResource(R.drawable.text_types_bg_pressed);
            maleLayout.setBackgroundResource(R.drawable.text_types_bg_selector);
        } else if (gender == 1) {
            femaleLayout.setBackgroundResource(R.drawable.text_types_bg_selector);
            maleLayout.setBackgroundResource(R.drawable.text_types_bg_pressed);
        } else if (gender == 0) {
            femaleLayout.setBackgroundResource(R.drawable.text_types_bg_selector);
            maleLayout.setBackgroundResource(R.drawable.text_types_bg_selector);
        }

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        settingRequest = new UrlHelper("user/setting");
        type = getIntent().getIntExtra("type", -1);
        String name = HSApplication.getUserInfo().getNickName();
        // Only the chosen type's fields are made visible here; the rest keep their layout
        // visibility. Only type 0 prefills the nickname, so in types 1 and 2 it appears empty.
        switch (type) {
            case -1:
                genderLayout.setVisibility(View.VISIBLE);
                collegeLayout.setVisibility(View.VISIBLE);
                nickNameInput.setVisibility(View.VISIBLE);
                examYearLayout.setVisibility(View.VISIBLE);
                break;
            case 0:
                nickNameInput
                        .setText(HSApplication.getUserInfo().getNickName());
                nickNameInput.setVisibility(View.VISIBLE);
                break;
            case 1:
                genderLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(name)) {
                    nickNameInput.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                collegeLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(name)) {
                    nickNameInput.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                examYearLayout.setVisibility(View.VISIBLE);
                break;
        }
        // During initial setup the back arrow is hidden and onKeyDown swallows the back key, so
        // the form can't be left that way without a successful submit.
        initialize = getIntent().getBooleanExtra("initialize", false);
        setBackVisible(!initialize);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity is not finished.
        if (keyCode == KeyEvent.KEYCODE_BACK && initialize) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BasicSettingActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BasicSettingActivity");
        MobclickAgent.onResume(this);
    }
}
