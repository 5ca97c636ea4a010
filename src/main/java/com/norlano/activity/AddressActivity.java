/*
 * Lists the user's shipping addresses from address/list and lets each one be picked, made the
 * default, edited or deleted, with a header menu for adding. Rows are bound in createItemView
 * through a recycled ViewHolder, and each row's listeners capture that row's JsonObject.
 * Set-default posts use code 3 and delete posts use code 2; on success, onSucceed reloads the list
 * for both. onResume reloads it on every return. Tapping a row sends its id, receiver line and
 * address back to the caller with result code 9 and closes the screen.
 */
package com.norlano.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.common.CommonListActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;

public class AddressActivity extends CommonListActivity implements View.OnClickListener, HttpHelper.HttpListener {

    private UrlHelper listUrl;

    /**
     * The header "新添" text. onClick compares against it by identity.
     */
    private TextView menuView;

    /**
     * The add menu's action, URL and object are filled from the first page's "menu" object. They
     * stay null until that page arrives.
     */
    private String menuAction;
    private String menuActionUrl;
    private JsonObject menuObject;

    private void showAddMenu() {
        menuView = (TextView) findViewById(R.id.menu_text);
        // The more icon is hidden so that only the text menu shows in the header.
        findViewById(R.id.menu_more).setVisibility(View.GONE);
        menuView.setVisibility(View.VISIBLE);
        menuView.setText("新添");
        menuView.setOnClickListener(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.common_swipe_activity;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, final JsonObject js) {
        ViewHolder viewHolder = null;
        // Views are looked up once per inflated row and cached in the tag. Recycled rows skip the
        // findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this).inflate(R.layout.item_addressee_layout, null);

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_addressee_name);
            viewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_addressee_phone);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.tv_addressee_address);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check_box);
            viewHolder.defaultView = (TextView) convertView.findViewById(R.id.tv_default_text);
            viewHolder.deleteView = convertView.findViewById(R.id.iv_delete_address);
            viewHolder.editView = convertView.findViewById(R.id.iv_edit_address);
            viewHolder.checkLayout = convertView.findViewById(R.id.ll_check_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(js.getString("true_name"));
        viewHolder.phoneView.setText(js.getString("user_tel"));
        viewHolder.addressView.setText(js.getString("address"));

        // The is_default flag drives the checkbox, the label text and the label color together.
        if (js.getFlag("is_default")) {
            viewHolder.checkBox.setChecked(true);
            viewHolder.defaultView.setText("默认地址");
            viewHolder.defaultView.setTextColor(getResources().getColor(R.color.common_header_bg));
        } else {
            viewHolder.checkBox.setChecked(false);
            viewHolder.defaultView.setText("设为默认");
            viewHolder.defaultView.setTextColor(getResources().getColor(R.color.black));
        }
        // Listeners are set again on every bind, so a recycled row always acts on the JsonObject
        // it currently shows.
        viewHolder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDefault = js.getFlag("is_default");
                String uid = js.getString("uid");
                // Tapping a row that is already the default sends nothing.
                if (!isDefault) {
                    UrlHelper updateUrl = new UrlHelper("address/setDefault");
                    updateUrl.putParam("address_id", uid);
                    // Request code 3 makes onSucceed reload the list.
                    new HttpHelper(3, AddressActivity.this).postJson(updateUrl, AddressActivity.this);
                }
            }
        });

        viewHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit opens the row's own "menu" object, not the header menu.
                JsonObject menu = js.getObject("menu");
                String action = menu.getString("action");
                String actionUrl = menu.getString("action_url");
                Utils.openUrlWithObject(AddressActivity.this, action, actionUrl, menu);
            }
        });

        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled, so it closes only through "否" or "是". Only "是"
                // sends the delete request.
                new CustomDialog.Builder(AddressActivity.this)
                        .setCancelable(false)
                        .setMessage("确定要删除？")
                        .setNegativeButton("否", null)
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String addressId = js.getString("uid");
                                UrlHelper addressDelUrl = new UrlHelper("address/delete");
                                addressDelUrl.putParam("address_id", addressId);
                                new HttpHelper(2, AddressActivity.this).postJson(addressDelUrl, AddressActivity.this);
                            }
                        })
                        .create()
                        .show();
            }
        });
        return convertView;
    }

    @Override
    public void onListItemClick(View v, int position, long id, JsonObject js) {
        Intent intent = new Intent();
        intent.putExtra("address_id", js.getString("uid"));
        // Name and phone are joined with one space, for example "Ann 123".
        intent.putExtra("receiver", js.getString("true_name") + " " + js.getString("user_tel"));
        intent.putExtra("address", js.getString("address"));
        // The caller receives result code 9 and the three extras, and this screen then finishes.
        setResult(9, intent);
        finish();
    }

    @Override
    public void onSucceed(JsonObject json, int requestCode) {
        // The base class handles the reply first; codes 2 and 3 then trigger a reload.
        super.onSucceed(json, requestCode);
        if (requestCode == 2) {
            requestData(false);
        } else if (requestCode == 3) {
            requestData(false);
        }
    }

    @Override
    public void requestData(boolean isMore) {
        // Always posts the same listUrl, whether or not isMore is set.
        new HttpHelper(this).postJson(listUrl, this);
    }

    @Override
    public UrlHelper createUrlHelper() {
        // Gives the base class the same helper that requestData posts.
        return listUrl;
    }

    @Override
    public void onFirstPageData(JsonObject firstPageJson) {
        menuObject = firstPageJson.getObject("menu");
        menuAction = menuObject.getString("action");
        menuActionUrl = menuObject.getString("action_url");
    }

    @Override
    public void onClick(View v) {
        if (v == menuView) {
            Utils.openUrlWithObject(this, menuAction, menuActionUrl, menuObject);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的收货地址");
        setEmptyText("没有收货地址，请添加收货地址！");
        showAddMenu();
        setDividerHeight(10);
        setDividerVisible(true);
        listUrl = new UrlHelper("address/list");
        // The cached list shows first. onResume, which runs right after onCreate, then sends a
        // fresh request.
        loadJsonCached(listUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestData(false);
    }

    static class ViewHolder {
        private TextView nameView;
        private TextView phoneView;
        private TextView addressView;
        private TextView defaultView;
        private CheckBox checkBox;
        private View checkLayout;
        private View editView;
        private View deleteView;
    }

}
