package com.norlano.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;

import java.util.List;

public class AboutUsActivity extends CommonActivity implements HttpHelper.HttpListener {

    private LinearLayout container;
    private UrlHelper aboutUsUrl;
    /**
     * Taken from the last loaded response and passed to the share popup. It is null until the
     * first load arrives.
     */
    private String uid;
    private TextView versionView;
    private TextView contentView;
    private TextView copyRightView;
    private View parentView;

    private void initViews() {
        parentView = findViewById(R.id.ll_parent_view);

        // The share menu appears only when the "show_share_about" pref is true. Its request code 7
        // routes the reply to the share popup in onSucceed.
        if (PrefHelper.getBoolean("show_share_about", false)) {
            // Each tap posts share/shareInfo again rather than reusing an earlier reply.
            setMenuTextRes(R.string.share, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UrlHelper share = new UrlHelper("share/shareInfo");
                    new HttpHelper(7, AboutUsActivity.this).postJson(share, AboutUsActivity.this);
                }
            });
        }
        versionView = (TextView) findViewById(R.id.version);
        contentView = (TextView) findViewById(R.id.content);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        container = (LinearLayout) findViewById(R.id.container);
        copyRightView = (TextView) findViewById(R.id.copy_right);
        showVersion();
    }

    private void showVersion() {
        // The "当前版本：" label plus the version name. The name is empty if the package lookup in the
        // application failed.
        versionView.setText("当前版本：" + HSApplication.getVersionName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_aboutus;
    }

    @Override
    public void onJsonLoaded(final JsonObject js) {
        uid = js.getString("uid");
        // No ImageGetter or TagHandler is passed, so image tags in the HTML body are not loaded.
        contentView.setText(Html.fromHtml(js.getString("content"),null,null));
        copyRightView.setText(js.getString("coryright"));

        // An empty contact list leaves the container with no rows and no dividers.
        final List<JsonObject> contacts = js.getJsonList("contact");
        final int padding = getResources().getDimensionPixelOffset(R.dimen.margin_normal);
        // Cleared first, so a reload replaces the rows instead of appending to them.
        container.removeAllViews();
        int i = 0;
        // A single LayoutParams instance is shared by every divider.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (final JsonObject contact : contacts) {
            // i counts rows so dividers go only between rows. For example, with 3 contacts,
            // dividers follow rows 1 and 2 but not row 3.
            i++;
            String title = contact.getString("title");
            String message = contact.getString("message");
            LinearLayout layout = new LinearLayout(getHostContext());
            layout.setPadding(padding, padding, padding, padding);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setBackgroundResource(R.drawable.setting_bg_selector);

            ImageView icon = new ImageView(this);
            icon.setImageResource(R.drawable.zixun);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    Utils.dpToPx(this,15.0f), Utils.dpToPx(this,15.0f));
            iconParams.gravity = Gravity.CENTER;
            iconParams.rightMargin = padding;
            icon.setLayoutParams(iconParams);

            TextView titleView = new TextView(getHostContext());
            titleView.setText(title);

            layout.addView(icon);
            // Width 0 with weight 1 lets the title take the leftover space, which pushes the
            // message to the row's right end.
            layout.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            TextView messageView = new TextView(getHostContext());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole response js is passed as the object, not the row's contact.
                    Utils.openUrlWithObject(AboutUsActivity.this, contact.getString("action"), contact.getString("action_url"), js);
                }
            });
            messageView.setText(message);
            messageView.setTextColor(getResources().getColor(R.color.gray));
            layout.addView(messageView);
            container.addView(layout);
            if (i < contacts.size()) {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.setting_divider);
                imageView.setLayoutParams(lp);
                container.addView(imageView);
            }
        }
    }

    @Override
    public void onSucceed(JsonObject json, int requestCode) {
        if (requestCode == 7) {
            Utils.showSharePopup(getHostContext(), parentView, json, this, "app", uid);
        } else if (requestCode == 123456) {
            CustomToast.show(json.getString("msg"));
        } else {
            onJsonLoaded(json);
        }
    }

    @Override
    public void setLoading(boolean reset) {
        super.setLoading(reset);
        // Only reset requests add data_ver 0.
        if (reset) {
            aboutUsUrl.putIntParam("data_ver", 0);
        }
        // Posts through a new HttpHelper on every call.
        new HttpHelper(this).postJson(aboutUsUrl, this);
    }

    @Override
    public boolean onFinish(int requestCode) {
        hideLoading();
        return false;
    }

    @Override
    public boolean onFailed(JsonObject errObj, int requestCode, boolean hasCache) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_about_us);
        initViews();
        aboutUsUrl = new UrlHelper("config/aboutUs", 60 * 5);
        loadJsonCached(aboutUsUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page and session tracking: onPageEnd and onPause here pair with onPageStart and onResume
        // in onResume.
        MobclickAgent.onPageEnd("AboutUsActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AboutUsActivity");
        MobclickAgent.onResume(this);
    }
}
