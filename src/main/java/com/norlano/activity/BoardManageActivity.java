/*
 * Loads the selectable boards from board/manage for the intent's "type", shows them as checkable
 * rows and posts the checked uids to board/save. The list request uses the default request id and
 * is handled by CommonListActivity. Only the save uses id 1, which onSucceed intercepts to toast,
 * broadcast and finish. Check state lives in each row's is_selected flag, so the list data itself
 * is what save reads. CourseManageActivity reuses the whole flow with its own URLs and broadcast.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.common.CommonListActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.widget.CustomToast;

/**
 * Chooses the boards shown as tabs: forum boards, or news boards with "type" 1. Rows are checked
 * on and off and the menu saves them (request 1); the tab pagers are then told to reload.
 */
public class BoardManageActivity extends CommonListActivity {

    /**
     * Built once in onCreate and reused by every reload, so it must exist before the first
     * setLoading call.
     */
    private UrlHelper urlHelper;
    protected int type;
    /**
     * The row most recently checked on, so a pager can open on it.
     */
    protected String lastCheckedId;

    @Override
    public int getLayoutId() {
        return R.layout.common_swipe_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before createUrlHelper, which copies it into the request; when the extra is absent
        // it is 0, the forum boards.
        type = getIntent().getIntExtra("type", 0);
        setTitle("版面管理");
        setMenuText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        urlHelper = createUrlHelper();
        setLoading(true);
    }

    @Override
    public void setLoading(boolean reset) {
        super.setLoading(reset);
        // data_ver is set to 0 on every load, not only on reset, so each load asks for the full
        // list again.
        urlHelper.putIntParam("data_ver", 0);
        new HttpHelper(this).postJson(urlHelper, this);
    }

    @Override
    public UrlHelper createUrlHelper() {
        UrlHelper helper = new UrlHelper("board/manage");
        helper.putIntParam("type", type);
        return helper;
    }

    protected UrlHelper createSaveUrlHelper() {
        UrlHelper helper = new UrlHelper("board/save");
        helper.putIntParam("type", type);
        return helper;
    }

    /**
     * Runs after a successful save.
     */
    protected void onSaved() {
        // Type 1 refreshes the news tabs and any other type the forum tabs. The second broadcast
        // carries lastCheckedId, which stays null if no row was checked on in this screen.
        sendBroadcast(new Intent(type == 1 ? "com.zalsaro.anim_broadcast.update_forum_news_top"
                : "com.zalsaro.anim_broadcast.update_forum_top"));
        Intent intent = new Intent("com.zalsaro.anim_broadcast.update_forum_tab_content");
        intent.putExtra("uid", lastCheckedId);
        sendBroadcast(intent);
    }

    /**
     * Joins the uids of checked rows in list order with commas. For example, uid 3 checked, 4
     * unchecked and 7 checked give "3,7"; with nothing checked, ids is sent as an empty string.
     */
    private void save() {
        StringBuilder ids = new StringBuilder();
        for (JsonObject item : getDataList()) {
            if (item.getFlag("is_selected")) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(item.getString("uid"));
            }
        }
        UrlHelper helper = createSaveUrlHelper();
        helper.putParam("ids", ids.toString());
        showLoading();
        new HttpHelper(1, this).postJson(helper, this);
    }

    @Override
    public void onSucceed(JsonObject res, int requestId) {
        if (requestId == 1) {
            CustomToast.show(res.getString("msg"));
            onSaved();
            finish();
        } else {
            super.onSucceed(res, requestId);
        }
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, JsonObject item) {
        // A recycled row is reused only if it has the check box, because the list may hand back a
        // row inflated from another layout.
        if (convertView == null || convertView.findViewById(R.id.check) == null) {
            convertView = getInflater().inflate(R.layout.list_line_select, parent, false);
        }
        String title = item.getString("title");
        ((TextView) convertView.findViewById(R.id.name)).setText(TextUtils.isEmpty(title) ? item.getString("name") : title);
        ((CheckBox) convertView.findViewById(R.id.check)).setChecked(item.getFlag("is_selected"));
        return convertView;
    }

    @Override
    public void onListItemClick(View v, int position, long id, JsonObject item) {
        // Toggles the flag stored in the row itself. Unchecking leaves lastCheckedId on whatever
        // row was checked on before.
        boolean checked = !item.getFlag("is_selected");
        item.putBoolean("is_selected", checked);
        if (checked) {
            lastCheckedId = item.getString("uid");
        }
        // Redraws the list so createItemView shows the new check state.
        getDataAdapter().notifyDataSetChanged();
    }
}
