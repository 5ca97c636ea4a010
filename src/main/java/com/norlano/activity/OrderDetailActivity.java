/*
 * Loads one order's detail from the url extra and fills a column of label rows, each shown only
 * when its field has a value, plus a goods list and two action buttons. The detail and delete
 * requests both report to this activity and are told apart by type: 1 for the detail, 2 for the
 * delete. A delete reply shows its message, posts an OrderEvent on the default EventBus and closes
 * the screen. A detail failure without cache shows the empty view in place of the content.
 */
package com.norlano.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norlano.R;
import com.norlano.adapter.FavorCourseAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.event.OrderEvent;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomListView;
import com.norlano.widget.CustomToast;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class OrderDetailActivity extends CommonActivity implements HttpHelper.HttpListener {
	/**
	 * url comes from the intent; uid is set from each detail reply and sent as order_id by the
	 * delete button.
	 */
	private String url, uid;
	/**
	 * Each row layout pairs with the TextView of the same name; the layout is hidden when its
	 * value is empty.
	 */
	private View nameLayout, orderNumLayout, timeLayout, stateLayout, priceLayout,payMethodLayout, goodListLayout;
    private View  contentView, emptyView;
    private TextView nameView, orderNumView, timeView, stateView, priceView,payMethodView;
	private CustomListView goodList;
	@BindView(R.id.tv_delete)
	TextView tvDelete;
	@BindView(R.id.tv_charge)
	TextView tvCharge;

	@Override
	public int getLayoutId() {
		return R.layout.activity_order_detail;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills tvDelete and tvCharge before any reply handler can use them.
		ButterKnife.bind(this);
		setTitle("订单详情");
		url = getIntent().getStringExtra("url");
		// Views are looked up before the first request so the reply handlers find them set.
		initViews();
		loadDetail();
	}

	/**
	 * Whatever value reset has, each call also requests the detail again.
	 */
	@Override
	public void setLoading(boolean reset) {
		super.setLoading(reset);
		loadDetail();
	};

	private void loadDetail() {
		showLoading();
		UrlHelper helper = new UrlHelper(url);
		// Type 1 routes the reply to the detail branches of onSucceed and onFailed.
		new HttpHelper(1, this).postJson(helper, this);
	}

	/**
	 * method desc：初始化UI
	 */
	private void initViews() {
		contentView = findViewById(R.id.content_view);
		emptyView = findViewById(R.id.empty_view);
		nameLayout = findViewById(R.id.ll_order_name);
		nameView = (TextView) findViewById(R.id.tv_order_name);
		orderNumLayout = findViewById(R.id.ll_order_num);
		orderNumView = (TextView) findViewById(R.id.tv_order_num);
		timeLayout = findViewById(R.id.ll_order_time);
		timeView = (TextView) findViewById(R.id.tv_order_time);
		stateLayout = findViewById(R.id.ll_order_state);
		stateView = (TextView) findViewById(R.id.tv_order_state);
		priceLayout = findViewById(R.id.ll_order_price);
		priceView = (TextView) findViewById(R.id.tv_order_price);
		payMethodLayout=findViewById(R.id.ll_order_pay_method);
		payMethodView=(TextView) findViewById(R.id.tv_order_pay_method);
		TextView listTitle = (TextView) findViewById(R.id.tv_list_title);
		listTitle.setText("商品列表");
		goodListLayout = findViewById(R.id.ll_good_list);
		goodList = (CustomListView) findViewById(R.id.clv_detail_container);
	}

	@Override
	public boolean onFinish(int type) {
		stopLoading();
		return false;
	}

	@Override
	public boolean onFailed(JsonObject json, int type, boolean hasCache) {
		if (type == 1) {
			// Only a failed detail load with hasCache false swaps the content for the empty view.
			// Other failures leave the views unchanged.
			if (!hasCache) {
				if (emptyView.getVisibility() == View.GONE) {
					emptyView.setVisibility(View.VISIBLE);
				}
				if (contentView.getVisibility() == View.VISIBLE) {
					contentView.setVisibility(View.GONE);
				}
			}
		}
		return false;
	}
	@Override
	public void onSucceed(final JsonObject json, int type) {
		if(type == 2){
			CustomToast.show(json.getString("msg"));
			EventBus.getDefault().post(new OrderEvent());
			finish();
		}else if (type == 1) {
			uid = json.getString("uid");
			if (emptyView.getVisibility() == View.VISIBLE) {
				emptyView.setVisibility(View.GONE);
			}
			// A successful detail reply always swaps the empty view back for the content, undoing
			// an earlier failure.
			if (contentView.getVisibility() == View.GONE) {
				contentView.setVisibility(View.VISIBLE);
			}
			String name = json.getString("name");
			if (!TextUtils.isEmpty(name)) {
				nameView.setText(name);
				nameLayout.setVisibility(View.VISIBLE);
			} else {
				nameLayout.setVisibility(View.GONE);
			}
			String orderNum = json.getString("order_number");
			if (!TextUtils.isEmpty(orderNum)) {
				orderNumView.setText(orderNum);
				orderNumLayout.setVisibility(View.VISIBLE);
			} else {
				orderNumLayout.setVisibility(View.GONE);
			}
			// Zero or negative add_time hides the time row; a positive value is passed as its
			// decimal string to Utils.formatTimestamp.
			int time = json.getInt("add_time");
			if (time > 0) {
				timeView.setText(Utils.formatTimestamp(String.valueOf(time)));
				timeLayout.setVisibility(View.VISIBLE);
			} else {
				timeLayout.setVisibility(View.GONE);
			}
			String payType = json.getString("pay_type");
			if (!TextUtils.isEmpty(payType)) {
				// pay_type must be numeric, as Integer.valueOf throws NumberFormatException
				// otherwise. Values 0 to 3 each set a fixed label; any other number keeps the
				// view's earlier text while the row is still shown.
				Integer payTypeInteger = Integer.valueOf(payType);
				if(payTypeInteger==0){
					payMethodView.setText("未支付");
				}else if(payTypeInteger==1){
					payMethodView.setText("支付宝支付");
				}else if(payTypeInteger==2){
					payMethodView.setText("微信支付");
				}else if(payTypeInteger==3){
					payMethodView.setText("银行卡支付");
				}
				payMethodLayout.setVisibility(View.VISIBLE);
			} else {
				payMethodLayout.setVisibility(View.GONE);
			}
			String status = json.getString("pay_status");
			if (!TextUtils.isEmpty(status)) {
				stateView.setText(status);
				stateLayout.setVisibility(View.VISIBLE);
			} else {
				stateLayout.setVisibility(View.GONE);
			}
			String price = json.getString("money");
			if (!TextUtils.isEmpty(price)) {
				priceView.setText(price);
				priceLayout.setVisibility(View.VISIBLE);
			} else {
				priceLayout.setVisibility(View.GONE);
			}
			ArrayList<JsonObject> list = (ArrayList<JsonObject>) json.getList();
			// A null or empty list hides the goods section; otherwise a new FavorCourseAdapter
			// replaces any earlier one.
			if (list != null && list.size() > 0) {
				FavorCourseAdapter adapter = new FavorCourseAdapter(this, list);
				goodList.setAdapter(adapter);
				goodListLayout.setVisibility(View.VISIBLE);
			} else {
				goodListLayout.setVisibility(View.GONE);
			}
			// The delete button shows only when can_del is set; its click posts order/delete with
			// the current uid and shows the loading indicator.
			if (json.getFlag("can_del")) {
				tvDelete.setVisibility(View.VISIBLE);
				tvDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UrlHelper helper = new UrlHelper("order/delete");
						helper.putParam("order_id", uid);
						// Type 2 routes the reply to the delete branch of onSucceed.
						new HttpHelper(2, getHostContext()).postJson(helper, OrderDetailActivity.this);
						showLoading();
					}
				});
			} else {
				tvDelete.setVisibility(View.GONE);
			}
			// A missing right object or an empty title hides tvCharge; otherwise its click opens
			// the action and action_url, read from rightObject at click time.
			final JsonObject rightObject = json.getObject("right");
			if (rightObject != null) {
				String title = rightObject.getString("title");
				if (TextUtils.isEmpty(title)) {
					tvCharge.setVisibility(View.GONE);
				} else {
					tvCharge.setVisibility(View.VISIBLE);
					tvCharge.setText(title);
					tvCharge.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.openUrlDefault(getHostContext(), rightObject.getString("action"), rightObject.getString("action_url"));
						}
					});
				}
			} else {
				tvCharge.setVisibility(View.GONE);
			}
		}
	}
}
