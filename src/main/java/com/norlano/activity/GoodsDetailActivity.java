/*
 * Loads one goods page from the intent's url, fills the fixed views and one row per list item, and
 * wires the buy button to the reply's action. loadJsonCached starts the load and onJsonLoaded
 * fills the screen; reloads through setLoading use request 2, which onSucceed also sends to
 * onJsonLoaded. uid is only set in onJsonLoaded, so sharing through share/shareInfo is possible
 * only after the first page arrives. Subclasses can override getCategory to reuse the page for
 * another share category.
 */
package com.norlano.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;

/**
 * Goods (book, material) detail from the "url" of the goods_detail action: image, name, price,
 * description, show_type rows, and a buy button through the reply's action. Sharing is offered
 * when the show_share_goods pref is on. Request 1 is the share lookup, 2 the page.
 */
public class GoodsDetailActivity extends CommonActivity implements HttpHelper.HttpListener {

    private UrlHelper urlHelper;
    private String uid;

    @Override
    public int getLayoutId() {
        return R.layout.goods_detail_view;
    }

    /**
     * Share category: also names the pref show_share_<category> and the param <category>_id.
     */
    protected String getCategory() {
        return "goods";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With getCategory "goods" this reads show_share_goods. If that pref is off or missing, no
        // share menu is added.
        if (PrefHelper.getBoolean("show_share_" + getCategory(), false)) {
            setMenuTextRes(R.string.share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // uid is empty until the first page has loaded, so an early tap only asks the
                    // user to wait.
                    if (TextUtils.isEmpty(uid)) {
                        CustomToast.show("请耐心等待数据加载完毕！");
                    } else {
                        UrlHelper share = new UrlHelper("share/shareInfo");
                        // For "goods" the parameter is goods_id.
                        share.putParam(getCategory() + "_id", uid);
                        new HttpHelper(1, GoodsDetailActivity.this).postJson(share, GoodsDetailActivity.this);
                    }
                }
            });
        }
        urlHelper = new UrlHelper(getIntent().getStringExtra("url"));
        loadJsonCached(urlHelper);
    }

    @Override
    public void onJsonLoaded(final JsonObject json) {
        uid = json.getString("uid");
        setTitle(json.getString("name"));
        ((TextView) findViewById(R.id.name)).setText(json.getString("name"));
        ((TextView) findViewById(R.id.price)).setText(json.getString("show_price"));
        ((TextView) findViewById(R.id.description)).setText(json.getHtml("description"));
        loadImage(json.getString("image"), (ImageView) findViewById(R.id.image));
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        // Cleared first so a reload replaces the rows instead of appending a second set.
        container.removeAllViews();
        for (JsonObject item : json.getList()) {
            container.addView(Utils.createShowTypeView(this, null, container, item));
        }
        TextView buyButton = (TextView) findViewById(R.id.buy);
        // Hidden when the reply has no action. json is final, so a click opens the action from the
        // page that set this listener.
        buyButton.setVisibility(TextUtils.isEmpty(json.getString("action")) ? View.GONE : View.VISIBLE);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openUrlWithObject(GoodsDetailActivity.this, json.getString("action"), json.getString("action_url"), json);
            }
        });
    }

    @Override
    public void setLoading(boolean reset) {
        super.setLoading(reset);
        if (reset) {
            // Only a reset asks for data_ver 0; other loads keep whatever version urlHelper
            // already holds.
            urlHelper.putIntParam("data_ver", 0);
        }
        new HttpHelper(2, this).postJson(urlHelper, this);
    }

    @Override
    public void onSucceed(JsonObject json, int reqCode) {
        // Request 1 opens the share popup, anchored on the page root, with the reply and uid.
        // Request 123456 only shows its message, and anything else is page data.
        if (reqCode == 1) {
            Utils.showSharePopup(getHostContext(), findViewById(R.id.ll_parent_view), json, this, getCategory(), uid);
        } else if (reqCode == 123456) {
            CustomToast.show(json.getString("msg"));
        } else {
            onJsonLoaded(json);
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
