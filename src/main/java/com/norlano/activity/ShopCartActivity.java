/*
 * Lists the cart from cart/list and keeps a local selection of rows, which drives the total, the
 * delete request and the checkout. Every reload through setLoading empties the selection first, so
 * a selection never outlives a reload. Delete posts with request code 1 and reloads on success.
 * Checkout hands the selection to PayCourseActivity and reloads when that screen returns. All
 * other replies go to CommonListActivity's list handling.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.common.CommonListActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shopping cart (cart/list). Checked rows are bought together through PayCourseActivity
 * (cart_ids + numbers) or removed with the menu (cart/delete, request 1).
 */
public class ShopCartActivity extends CommonListActivity {

    private UrlHelper urlHelper;
    /**
     * Order matters here: joinSelected walks the list in insertion order for both ids and numbers,
     * so the nth cart id pairs with the nth number.
     */
    private List<JsonObject> selected = new ArrayList<>();
    private TextView totalView;

    @Override
    public int getLayoutId() {
        return R.layout.shop_cart_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("购物车");
        setEmptyText("购物车是空的");
        totalView = (TextView) findViewById(R.id.total);
        setMenuText("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the delete menu does nothing and shows no message.
                if (!selected.isEmpty()) {
                    UrlHelper helper = new UrlHelper("cart/delete");
                    helper.putParam("cart_ids", joinSelected("uid"));
                    new HttpHelper(1, ShopCartActivity.this).postJson(helper, ShopCartActivity.this);
                }
            }
        });
        findViewById(R.id.checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.isEmpty()) {
                    CustomToast.show("请选择商品");
                    return;
                }
                Intent intent = new Intent(getHostContext(), PayCourseActivity.class);
                // With uids 5 and 9 selected, holding numbers 1 and 2, the url becomes
                // order/purchase?cart_ids=5,9&numbers=1,2.
                intent.putExtra("url", "order/purchase?cart_ids=" + joinSelected("uid")
                        + "&numbers=" + joinSelected("number"));
                startActivityForResult(intent, 0);
            }
        });
        urlHelper = createUrlHelper();
        setLoading(true);
    }

    /**
     * Joins the key's value from each selected row with commas, leaving no trailing comma. An
     * empty selection gives an empty string.
     */
    private String joinSelected(String key) {
        StringBuilder sb = new StringBuilder();
        for (JsonObject item : selected) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(item.getString(key));
        }
        return sb.toString();
    }

    private void updateTotal() {
        int total = 0;
        for (JsonObject item : selected) {
            // Worked example: a price of 1990 with number 2 adds 3980 to the total, which is shown
            // as 39.80.
            total += item.getInt("price") * item.getInt("number");
        }
        // price is in cents
        totalView.setText(String.format(Locale.getDefault(), "合计：¥%.2f", total / 100.0));
    }

    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        // Clearing the selection here stops it from pointing at rows the new reply replaces.
        // updateTotal then shows 0.00 until rows are picked again.
        selected.clear();
        updateTotal();
        // data_ver 0 is sent on every reload, whatever isLoading says.
        urlHelper.putIntParam("data_ver", 0);
        new HttpHelper(this).postJson(urlHelper, this);
    }

    @Override
    public UrlHelper createUrlHelper() {
        return new UrlHelper("cart/list");
    }

    @Override
    public void onSucceed(JsonObject res, int requestId) {
        if (requestId == 1) {
            CustomToast.show(res.getString("msg"));
            // A successful delete reloads the list, which also clears the selection.
            setLoading(true);
        } else {
            super.onSucceed(res, requestId);
        }
    }

    /**
     * Runs for any request and result code, so the cart also reloads when the purchase screen is
     * closed without paying.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bought rows leave the cart, so it is loaded again.
        setLoading(true);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, JsonObject item) {
        // A recycled row without a number view was not inflated from list_line_cart, so it is
        // replaced.
        if (convertView == null || convertView.findViewById(R.id.number) == null) {
            convertView = getInflater().inflate(R.layout.list_line_cart, parent, false);
        }
        ((CheckBox) convertView.findViewById(R.id.check)).setChecked(selected.contains(item));
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getString("name"));
        ((TextView) convertView.findViewById(R.id.price)).setText(item.getString("show_price"));
        ((TextView) convertView.findViewById(R.id.number)).setText("x" + item.getInt("number"));
        loadImage(item.getString("image"), (ImageView) convertView.findViewById(R.id.image));
        return convertView;
    }

    @Override
    public void onListItemClick(View v, int position, long id, JsonObject item) {
        // Works as a toggle: remove returns false for an unselected row, which is then added. The
        // total and the row checkboxes are redrawn afterwards.
        if (!selected.remove(item)) {
            selected.add(item);
        }
        updateTotal();
        getDataAdapter().notifyDataSetChanged();
    }
}
