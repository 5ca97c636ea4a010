/*
 * Builds the personal settings screen as a column of SettingItem rows inside a container and keeps
 * it in step with the user info held by HSApplication. onCreate wires the back button and title,
 * then calls buildSettingItems, which clears the container and adds every row again. The same
 * rebuild runs when a child screen started with request code 0 returns, and after a successful
 * profile update. The major row is the exception: it opens a search screen with request code 101,
 * and onActivityResult posts the chosen major to the server. onSucceed then stores the reply and
 * rebuilds. Logout goes through a confirm dialog that clears the session, sends refresh broadcasts
 * and finishes with RESULT_OK.
 */
package com.norlano.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.entity.SelectResult;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomToast;
import com.norlano.widget.SettingItem;

import java.util.ArrayList;

/**********
 *  个人设置页
 * *********/
public class ProfileSettingActivity extends CommonActivity implements HttpHelper.HttpListener {

    private View backButton;
    private TextView titleView;
    private ViewGroup container;

    /**
     * View made for the top row, which is either the login row or the avatar row;
     * buildSettingItems sets it on every call and inserts it at index 0.
     */
    private View avatarItemView;

    /**
     * Assigned only in the logged-in branch of buildSettingItems and never cleared there, so it
     * keeps the value from the last build in which the user was logged in.
     */
    private SettingItem avatarItem;

    @Override
    public int getLayoutId() {
        return R.layout.profile_setting_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back just finishes, without setting a result for the caller.
        backButton = findViewById(R.id.back_image);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.page_title);
        titleView.setText("");

        // Runs after the views are found, because buildSettingItems fills the container from the
        // current user info.
        buildSettingItems();
    }

    /**
     * Each call first empties the container, so calling it again replaces the rows instead of
     * adding duplicates; the order of the addTo calls below is the order on screen.
     */
    private void buildSettingItems() {
        container = (ViewGroup) findViewById(R.id.container);
        container.removeAllViews();

        Button logoutButton = (Button) findViewById(R.id.exit_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /*** 退出登录 **/
                MobclickAgent.onProfileSignOff();
                showLogoutDialog();
            }
        });
        /**
         * 如果用户没有登录，显示登录选项 如果用户已经登录，则此选项隐藏
         */
        if (!HSApplication.isLoggedIn()) {
            SettingItem loginItem = new SettingItem(0, R.string.setting_item_login, null,
                    true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProfileSettingActivity.this,
                            LoginActivity.class);
                    // Request code 0 makes onActivityResult rebuild the rows on return; if the
                    // login worked, the rebuild takes the logged-in branch and shows the avatar
                    // row instead.
                    startActivityForResult(intent, 0);
                }
            });
            loginItem.setImageResource(R.drawable.default_profile);// 头像默认

            avatarItemView = loginItem.createView(container);

        } else {
            // 已登录
            avatarItem = new SettingItem(0,
                    R.string.setting_item_show_avatar, null, true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    ProfileSettingActivity.this,
                                    ChangeAvatarActivity.class);
                            // Opened through the base class helper launchIntent, with no request
                            // code of its own.
                            launchIntent(intent);
                        }
                    });
            // The default picture is set first and is replaced only when the stored avatar URL is
            // non-empty; that URL is passed through Utils.resolveUrl before it is loaded.
            avatarItem.setImageResource(R.drawable.default_profile);// 头像默认

            String imageUrl = HSApplication.getUserInfo().getAvatar();
            if (!TextUtils.isEmpty(imageUrl)) {
                avatarItem.setImageUrl(Utils.resolveUrl(imageUrl), imageLoader);
            }

            avatarItemView = avatarItem.createView(container);
        }
        // Index 0 keeps this row above the rows appended later by addTo; the container is empty at
        // this point because of removeAllViews.
        container.addView(avatarItemView, 0);
        // Null only if no logged-in build has happened yet on this screen.
        if (avatarItem != null) {
            avatarItem.bindToContainer(container, 0);
        }

		/*
         *  电话号码
		 */
        new SettingItem(0, R.string.setting_item_user_tel, HSApplication
                .getUserInfo().getUserTel(), false, new View.OnClickListener() {
            // Changing the phone number goes through a confirm dialog that starts registration in
            // a changing mode.
            @Override
            public void onClick(View v) {
                // 添加Dialog
                CustomDialog.Builder builder = new CustomDialog.Builder(
                        ProfileSettingActivity.this);
                builder.setMessage(getString(R.string.change_phone_dialog));
                // Not cancelable, so the dialog can only be closed with one of its two buttons.
                builder.setCancelable(false);
                builder.setNegativeButton("", null);
                builder.setPositiveButton("", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // isReg false and reg_type 3 are the extras this screen hands to
                        // RegisterActivity.start.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isReg", false);
                        bundle.putInt("reg_type", 3);
                        RegisterActivity.start(ProfileSettingActivity.this, bundle);
                        // Closes this screen, so the rows are built from fresh user info the next
                        // time it is opened.
                        finish();
                    }
                });
                builder.create().show();
            }
        }).addTo(container);
		/*
		 * 昵称
		 */
        new SettingItem(0, R.string.setting_item_nickname, HSApplication.getUserInfo()
                .getNickName(), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到基本信息设置页面
                Intent intent = new Intent(ProfileSettingActivity.this,
                        BasicSettingActivity.class);
                // The type extra picks which field BasicSettingActivity edits; in this file 0 is
                // nickname, 1 gender, 2 college and 3 exam year.
                intent.putExtra("type", 0);
                startActivityForResult(intent, 0);
            }
        }).addTo(container);
		/*
		 * 性别
		 */
        new SettingItem(0, R.string.setting_item_gender, getGenderText(),
                false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileSettingActivity.this,
                        BasicSettingActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 0);
            }
        }).addTo(container);

        // An exam year of 0 is treated as not set and shown with an empty value, not as the number
        // 0.
        int examYear = HSApplication.getUserInfo().getExamYear();
        new SettingItem(
                0,
                "" + "",
                examYear == 0 ? "" : examYear + "" + "", false,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProfileSettingActivity.this,
                                BasicSettingActivity.class);
                        intent.putExtra("type", 3);
                        startActivityForResult(intent, 0);
                    }
                }).addTo(container);

		/* 学校 */
        new SettingItem(0, R.string.setting_item_college, HSApplication
                .getUserInfo().getCollege(), true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ProfileSettingActivity.this,
                        BasicSettingActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, 0);
            }
        }).addTo(container);
        new SettingItem(0, "" + "" + "" + "",
                HSApplication.getUserInfo().getMajor(), false,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens a single-choice search with request code 101; the result goes to
                        // the else branch of onActivityResult, which posts it, not to the
                        // request-code-0 rebuild.
                        Intent intent = new Intent(ProfileSettingActivity.this,
                                SearchActivity.class);
                        intent.putExtra("url", "major/category?action=target");
                        intent.putExtra("title", "");
                        intent.putExtra("isSingle", true);
                        startActivityForResult(intent, 101);
                    }
                }).addTo(container);
        new SettingItem(0, "" + "", HSApplication.getUserInfo().getGoalSchool(),
                false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileSettingActivity.this,
                        GoalSchoolActivity.class);
                // Goal school is edited by a separate screen, given the "user/setting" endpoint;
                // request code 0 rebuilds the rows on return.
                intent.putExtra("url", "user/setting");
                startActivityForResult(intent, 0);
            }
        }).addTo(container);
    }

    /**
     * Turns the stored gender code 0, 1 or 2 into display text; any other code falls through to
     * default and returns str as it was first set.
     */
    private String getGenderText() {
        String str = "";
        switch (HSApplication.getUserInfo().getGender()) {
            case 0:
                str = "";
                break;
            case 1:
                str = "";
                break;
            case 2:
                str = "" + "" + "" + "" + "" + "";
                break;
            default:
                break;
        }
        return str;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 rebuilds the rows whatever the resultCode, so cancelled edits also redraw
        // the screen; every other request code is handled as a major selection.
        if (requestCode == 0) {// 刷新界面
            buildSettingItems();
        } else {
            // 选择目标专业
            if (resultCode == RESULT_OK && data != null) {
                // 接收返回值
                ArrayList<SelectResult> list = data
                        .getParcelableArrayListExtra("selectResult");
                String majorId = null;
                // Each SelectResult gets its own POST; with two results, two requests go out, each
                // reply calls onSucceed, and the rows are rebuilt twice. majorId keeps only the
                // last id.
                if (null != list && list.size() > 0) {
                    for (SelectResult result : list) {
                        majorId = result.getId();
                        // 发送请求
                        UrlHelper urlHelper = new UrlHelper("user/setting");
                        urlHelper.putParam("goal_major", majorId);
                        new HttpHelper(this).postJson(urlHelper, this);
                    }
                }
            }
        }
    }

    /**
     * 退出登录
     */
    private void showLogoutDialog() {
        // Confirming clears the login through HSApplication.logout; cancelling only closes the
        // dialog.
        String message = getString(R.string.dialog_logout_confirm);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message).setGravity(Gravity.CENTER)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HSApplication.logout();
                        // Three broadcasts tell other screens to refresh their top sections after
                        // the logout.
                        sendBroadcast(new Intent(
                                "com.zalsaro.anim_broadcast.update_forum_top"));
                        sendBroadcast(new Intent(
                                "com.zalsaro.anim_broadcast.update_material_top"));
                        sendBroadcast(new Intent(
                                "com.zalsaro.anim_broadcast.update_forum_news_top"));

                        // RESULT_OK lets the screen that started this one react to the logout
                        // before this screen closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    @Override
    public void onSucceed(JsonObject json, int reqCode) {// 修改个人信息
        // The server message is shown, the reply is stored as the new user info, and the rows are
        // rebuilt so they show the updated values; reqCode is not checked.
        CustomToast.show(json.getString("msg"));
        HSApplication.updateUserInfo(json);

        buildSettingItems();
    }

    @Override
    public boolean onFinish(int requestCode) {
        return false;
    }

    @Override
    public boolean onFailed(JsonObject json, int reqCode, boolean hasCache) {
        // Failures are not handled here, so the rows stay as they were when an update fails.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start here pairs with the page end in onPause for the analytics page timing.
        MobclickAgent.onPageStart("ProfileSettingActivity");
        MobclickAgent.onResume(this);// 在onResume方法里调用，用来统计Activity的生命周期。
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ProfileSettingActivity");
        MobclickAgent.onPause(this);
    }

}
