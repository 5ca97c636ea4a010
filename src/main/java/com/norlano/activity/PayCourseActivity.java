/*
 * Runs the checkout screen for a course, bundle, goods item, existing order or cart, and pays for
 * it through Alipay, WeChat Pay or the Heepay service. onCreate picks the id out of the incoming
 * url, and loadOrderInfo fetches the order summary under request code 1; onSucceed then fills the
 * views and the pay-method list. The pay button posts "order/create" under code 3, 4, 5 or 7
 * (free). The matching onSucceed branch decrypts the returned credentials and starts the chosen
 * payment. Fields such as price, goodsName, orderNum, appId and notifyUrl are shared between these
 * steps, so an order-create response must arrive before a payment launcher reads them. Payment
 * results come back through payHandler.
 */
package com.norlano.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.PayResult;
import com.alipay.SignUtils;
import com.alipay.sdk.app.PayTask;
import com.junnet.heepay.service.HeepayServiceHelper;
import com.orhanobut.logger.Logger;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.adapter.PayMethodAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.entity.HeepayModel;
import com.norlano.entity.PayMethodEntity;
import com.norlano.event.DefaultNullEvent;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Encrypter;
import com.norlano.util.MyLog;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomListView;
import com.norlano.widget.CustomProgress;
import com.norlano.widget.CustomToast;
import com.norlano.wxapi.MD5;
import com.norlano.wxapi.WXUtil;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Listens for clicks on the pay button and receiver row, and receives every HttpHelper callback
 * for this screen. The reqCode tells which request finished: 1 order info, 3 Alipay order, 4
 * WeChat order, 5 Heepay order, 7 free order.
 */
public class PayCourseActivity extends CommonActivity implements View.OnClickListener, HttpHelper.HttpListener {

    // 微信支付需要常量和数据
    private String appId;
    /**
     * Set only from the decrypted "mchid" of a request-4 response. It is sent as mch_id in the
     * unified order and reused as partnerId in PayReq. appId above is shared by both channels:
     * request 3 stores the decrypted "partner" in it and request 4 stores "appid".
     */
    private String mchId;
    /**
     * Appended as "key=" at the end of every string buildWxSign hashes. It never appears as a
     * request parameter.
     */
    private String apiKey;                    /*商户号密钥*/
    /**
     * Created in submitPay only when the wxpay branch is taken; sendWxPayRequest depends on that
     * having happened first.
     */
    private IWXAPI wxApi;
    /**
     * Replaced with a fresh object for each prepay result, then filled and signed by
     * fillWxPayRequest.
     */
    private PayReq payReq;          // 微信支付的接收对象
    /**
     * Shared by the Alipay and WeChat paths and overwritten by whichever order-create response
     * arrives last.
     */
    private String notifyUrl;       // 支付结果回调链接
    /**
     * Created empty in submitPay's heepay branch so that the request-5 response can fill in its
     * token, agent and bill numbers before startHeepay reads them.
     */
    private HeepayModel heepayModel;
    private HeepayServiceHelper heepayHelper;
    private Bundle payArgs;
    /**
     * Parsed once in onCreate to find the purchase id, and posted as is by every loadOrderInfo
     * call.
     */
    private String url;             // 传进来的课程购买的URL
    /**
     * Regenerated by generateOrderNum on every paid submit and sent both to the server as
     * order_num and to the payment channel as out_trade_no.
     */
    private String orderNum;
    /**
     * Each order-create response overwrites this with the server's order_id, so a later submit
     * sends that id.
     */
    private String orderId;         // 后台带过来的订单id
    private String courseId;
    private String mealId;
    private String goodsId;
    private boolean isMail;         // 是否需要邮寄
    private String addressId;       // 要邮寄的地址
    private String cartIds;
    private String numbers;
    /**
     * Held in hundredths. It is sent unchanged as WeChat total_fee and divided by 100 for Alipay
     * and Heepay, so 1990 becomes "19.9". Zero or less routes the pay button to submitFreeOrder.
     */
    private int price;              // 费用总计

    // 支付宝支付需要的数据
    private String sellerId;
    /**
     * Comes from the "private_key_path" field of the request-3 response, decrypted, and is handed
     * to SignUtils.sign.
     */
    private String privateKey;

    // 选中的支付方式
    private String selectedPayType;

    // 要购买的课程信息
    private String goodsName;
    private TextView courseNameText;
    private TextView goodsPriceText;
    private TextView goodsSummaryText;

    // 支付方式
    private View payMethodLayout;
    private CustomListView payMethodList;
    private PayMethodAdapter payMethodAdapter;
    /**
     * Reused across reloads: bindPayMethods clears and refills it, and the item click listener
     * toggles the checked flag on its entries.
     */
    private ArrayList<PayMethodEntity> payMethods;
    /**
     * Flat map of the child elements of the unified-order reply; fillWxPayRequest reads only
     * "prepay_id".
     */
    private Map<String, String> prepayResult;
    private TextView totalPriceText;
    private Button payButton;
    private View contentView;
    private View emptyView;
    private View buyLayout;
    private TextView goodsNoticeText;
    private View goodsSummaryLayout;
    private View goodsPriceLayout;
    private View goodsNameLayout;
    private View goodsMessageLayout;
    private TextView goodsMessageText;
    private TextView receiverText;
    private View receiverArrow;
    private View addressLayout;

    // 支付渠道
    private String heepayPayType = "heepay";

    // 生成微信Prepayid
    private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {
        /**
         * Shown non-cancelable in onPreExecute and dismissed in handlePrepayResult whatever the
         * outcome, so the screen stays blocked for the whole prepay request.
         */
        private CustomProgress progressDialog;

        @Override
        protected void onPreExecute() {
            CustomProgress.Builder builder = new CustomProgress.Builder(PayCourseActivity.this);
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.show();
            CustomToast.show(R.string.getting_prepayid);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the main thread, which lets handlePrepayResult touch the dialog, the shared
         * fields and the SDK.
         */
        @Override
        protected void onPostExecute(Map<String, String> result) {
            handlePrepayResult(result);
        }

        /**
         * Keeps the blocking HTTP POST off the main thread.
         */
        @Override
        protected Map<String, String> doInBackground(Void... params) {
            return requestPrepayId(params);
        }

        private void handlePrepayResult(Map<String, String> result) {
            if (progressDialog != null) progressDialog.dismiss();
            // A null map (no response body, or XML that could not be parsed) and an empty map both
            // end here, and no payment request is sent.
            if (result == null || result.size() == 0) {
                CustomToast.show("服务器请求错误");
                return;
            }
            // payReq must exist before fillWxPayRequest writes into it, and prepayResult must be
            // set because fillWxPayRequest reads prepay_id from it.
            payReq = new PayReq();
            prepayResult = result;
            if (prepayResult != null) {
                fillWxPayRequest();
                sendWxPayRequest();
            }
        }

        /**
         * Posts the signed XML and parses the reply. It returns null when the response has no
         * bytes, so a network failure and a parse failure look the same to handlePrepayResult.
         */
        private Map<String, String> requestPrepayId(Void... params) {
            String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
            byte[] buf = WXUtil.httpPost(url, buildWxUnifiedOrderXml());
            Map<String, String> wxmap = null;
            if (buf != null && buf.length > 0) {
                // new String(byte[]) decodes with the platform default charset.
                String content = new String(buf);
                MyLog.debug("pay", "weixin content = " + content);
                wxmap = parseWxXmlResponse(content);
            }
            return wxmap;
        }
    }

    /**
     * Wraps each pair as an element, in list order, inside a root "xml" element. For example,
     * [(appid, a), (sign, S)] gives "<xml><appid>a</appid><sign>S</sign></xml>". Values are
     * written exactly as they are held.
     */
    private String toXml(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");
        for (int i = 0; i < params.size(); i++) {
            sb.append("<" + params.get(i).getName() + ">");
            sb.append(params.get(i).getValue());
            sb.append("</" + params.get(i).getName() + ">");
        }
        sb.append("</xml>");
        return sb.toString();
    }

    /**
     * Builds the body of the unified-order request. The pairs are added in ascending name order
     * because buildWxSign concatenates them in list order, and the signature is checked over keys
     * sorted that way. sign is added only after it is computed, so it is not part of its own
     * input. Any exception leaves the result null.
     */
    private String buildWxUnifiedOrderXml() {
        StringBuffer xmlSb = new StringBuffer();
        String resultXml = null;
        try {
            String totalFeeStr = String.valueOf(price);
            xmlSb.append("</xml>");
            String nonceStr = generateNonceStr();
            List<NameValuePair> packageParams = new LinkedList<>();
            packageParams.add(new BasicNameValuePair("appid", appId));
            packageParams.add(new BasicNameValuePair("body", goodsName));
            packageParams.add(new BasicNameValuePair("mch_id", mchId));
            packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
            packageParams.add(new BasicNameValuePair("notify_url", notifyUrl));
            packageParams.add(new BasicNameValuePair("out_trade_no", orderNum));
            packageParams.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
            packageParams.add(new BasicNameValuePair("total_fee", totalFeeStr));
            packageParams.add(new BasicNameValuePair("trade_type", "APP"));

            String sign = buildWxSign(packageParams);
            packageParams.add(new BasicNameValuePair("sign", sign));

            resultXml = new String(toXml(packageParams).getBytes(), "ISO8859-1");
        } catch (Exception e) {
        }

        return resultXml;
    }

    /**
     * Joins the pairs as name=value& in list order, appends key=apiKey, takes the MD5 hex and
     * upper-cases it. For example, [(a,1),(b,2)] with key K hashes "a=1&b=2&key=K". Pairs with
     * empty values are still included, as "name=&".
     */
    private String buildWxSign(List<NameValuePair> packageParams) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < packageParams.size(); i++) {
            sb.append(packageParams.get(i).getName());
            sb.append('=');
            sb.append(packageParams.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(apiKey);

        String packageSign = MD5.hexDigest(sb.toString().getBytes()).toUpperCase();
        return packageSign;
    }

    /**
     * Whole seconds since the epoch: 1234567890123 ms becomes 1234567890.
     */
    private long currentTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Registers with the same appId that was passed to WXAPIFactory.createWXAPI in submitPay
     * before it sends the signed request.
     */
    private void sendWxPayRequest() {
        wxApi.registerApp(appId);
        wxApi.sendReq(payReq);
    }

    /**
     * Returns the MD5 hex of a random decimal number from 0 to 9999, so only 10000 distinct nonces
     * are possible.
     */
    private String generateNonceStr() {
        Random random = new Random();
        return MD5.hexDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    /**
     * Signs the client-side request separately from the unified order. It uses its own fresh nonce
     * and timestamp, and six lowercase keys added in ascending order for buildWxSign. packageValue
     * is the fixed literal the SDK call expects.
     */
    private void fillWxPayRequest() {
        payReq.appId = appId;
        payReq.partnerId = mchId;
        payReq.prepayId = prepayResult.get("prepay_id");
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = generateNonceStr();
        payReq.timeStamp = String.valueOf(currentTimestamp());

        List<NameValuePair> signParams = new LinkedList<>();
        signParams.add(new BasicNameValuePair("appid", payReq.appId));
        signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
        signParams.add(new BasicNameValuePair("package", payReq.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));

        payReq.sign = buildWxSign(signParams);
    }

    /**
     * Created during construction on the main thread, so every message is handled there. what 6
     * carries the Alipay result posted by launchAlipay's worker thread. The other cases serve
     * messages from the Heepay helper, which receives this handler in startHeepay and
     * bindPayService.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1048579:  // 返回参数和支付结果回调信息
                    try {
                        String totalAmt = "";
                        String payAmt = "0";
                        // msg.obj is parsed as JSON. A missing total_amt gives "" and a missing
                        // pay_amt gives "0", but bill_status is read with getInt, so if it is
                        // absent a JSONException is thrown and caught below and the log line is
                        // skipped.
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        if (obj.has("total_amt")) {
                            totalAmt = obj.getString("total_amt");
                        }
                        if (obj.has("pay_amt")) {
                            payAmt = obj.getString("pay_amt");
                        }
                        if (obj.has("third_status")) {
                            String thirdStatus = obj.getString("third_status");
                            CustomToast.show(PayCourseActivity.this, thirdStatus);
                        }
                        Logger.i("HeePay", "totalAmt=" + totalAmt + "\npayAmt="
                                + payAmt + "\nstatus=" + obj.getInt("bill_status"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1048581: // 唤起支付界面
                    // Starts the payment using the tokens that the request-5 response stored in
                    // heepayModel.
                    startHeepay(heepayModel);
                    break;
                case 6:
                    // "9000" opens PaySuccessActivity and finishes this screen. "8000" only shows
                    // a toast and stays. Any other status opens PayFailActivity with the status as
                    // state_code and leaves this activity running beneath it.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    Logger.i("同步返回需要验证的信息" + " " + " resultInfo = " + resultInfo);
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        CustomToast.show("支付成功");
                        Intent intent = new Intent(PayCourseActivity.this, PaySuccessActivity.class);
                        startActivity(intent);
                        PayCourseActivity.this.finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        CustomToast.show("支付结果确认中");
                    } else {
                        CustomToast.show(PayCourseActivity.this, "支付失败");
                        Intent intent = new Intent(PayCourseActivity.this,
                                PayFailActivity.class);
                        intent.putExtra("state_code", resultStatus);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * Appended after the signature, so it is outside the signed content.
     */
    private String getAlipaySignType() {
        return "sign_type=\"RSA\"";
    }

    private String signContent(String content) {
        return SignUtils.sign(content, privateKey);
    }

    /**
     * Joins key="value" pairs with &, in a fixed order, with the values quoted but not
     * URL-encoded. appId is used as partner. For example, subject "A" at price "19.9" yields
     * ...&subject="A"&body="A"&total_fee="19.9"&notify_url=... This whole string is what
     * signContent signs, so any change to the order, quoting or values changes the signature.
     */
    public String buildAlipayOrderInfo(String subject, String body, String price) {
        String orderInfo = "partner=" + "\"" + appId + "\"";
        orderInfo += "&seller_id=" + "\"" + sellerId + "\"";
        orderInfo += "&out_trade_no=" + "\"" + orderNum + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";

        // 接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间：30分钟
        orderInfo += "&it_b_pay=\"30m\"";
        orderInfo += "&return_url=\"m.alipay.com\"";
        MyLog.debug("test", "oderInfo == " + orderInfo);

        return orderInfo;
    }

    /**
     * Packs the model into the Bundle keys the Heepay helper reads and starts payment with
     * payHandler as the callback. Integer.valueOf throws NumberFormatException if the agent id is
     * not numeric.
     */
    private void startHeepay(HeepayModel model) {

        payArgs = new Bundle();
        // 设置生成的tokenId
        payArgs.putString("tid", model.getTokenId());
        // 设置代理商号
        payArgs.putInt("aid", Integer.valueOf(model.getAgentId()));
        // 设置账单单号
        payArgs.putString("bn", model.getBillNo());
        // 隐藏Heepay Logo
        payArgs.putBoolean("hidden", true);
        heepayHelper = new HeepayServiceHelper(this);
        heepayHelper.pay(payArgs, payHandler, 1048578);
    }

    /**
     * Collects the text of every element except the root into a flat map, where a repeated tag
     * keeps its last value. For example,
     * "<xml><return_code>SUCCESS</return_code><prepay_id>P</prepay_id></xml>" gives
     * {return_code=SUCCESS, prepay_id=P}. nextText throws on nested elements, and any exception
     * returns null, which handlePrepayResult treats as a failed request.
     */
    public Map<String, String> parseWxXmlResponse(String xml) {
        Map<String, String> resultMap = null;
        try {
            resultMap = new HashMap<>();
            XmlPullParser pullParser = Xml.newPullParser();
            StringReader reader = new StringReader(xml);
            pullParser.setInput(reader);
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String tagName = pullParser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        if (!"xml".equals(tagName)) {
                            resultMap.put(tagName, pullParser.nextText());
                        }
                        break;
                    default:
                        break;
                }
                event = pullParser.next();
            }
        } catch (Exception e) {
            MyLog.debug("WXPAY", e.toString());
            resultMap = null;
        }
        return resultMap;
    }

    /**
     * Rebuilds the entries from the server's list with every method unchecked, then attaches a new
     * adapter so the list redraws from scratch.
     */
    private void bindPayMethods(List<JsonObject> payMethodJsonObjects) {
        if (payMethods != null) {
            payMethods.clear();
        } else {
            payMethods = new ArrayList<>();
        }
        for (JsonObject json : payMethodJsonObjects) {
            PayMethodEntity entity = new PayMethodEntity();
            entity.setName(json.getString("title"));
            entity.setIntroduction(json.getString("message"));
            entity.setIconUrl(json.getString("image"));
            entity.setPayType(json.getString("pay_type"));
            entity.setChecked(false);
            payMethods.add(entity);
        }
        payMethodAdapter = new PayMethodAdapter(PayCourseActivity.this, payMethods);
        payMethodList.setAdapter(payMethodAdapter);
    }

    /**
     * Keeps exactly one method checked: it clears all the flags, checks the clicked row and
     * records its pay type for submitPay.
     */
    private AdapterView.OnItemClickListener payMethodClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PayMethodEntity entity;
            for (Iterator i = payMethods.iterator(); i.hasNext(); ) {
                entity = (PayMethodEntity) i.next();
                entity.setChecked(false);
            }
            entity = payMethods.get(position);
            entity.setChecked(true);
            selectedPayType = entity.getPayType();
            payMethodAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_buy_course;
    }

    /**
     * The pay button needs at least one of the five ids. A user who is not logged in is sent to
     * LoginActivity with request 8 before any order is created. The receiver row opens
     * AddressActivity with request 9, which onActivityResult handles.
     */
    @Override
    public void onClick(View v) {
        if (v == payButton) {
            if (TextUtils.isEmpty(courseId) && TextUtils.isEmpty(mealId)
                    && TextUtils.isEmpty(goodsId) && TextUtils.isEmpty(orderId)
                    && TextUtils.isEmpty(cartIds)) {
                CustomToast.show(R.string.go_buy_toast);
                return;
            }
            if (!HSApplication.isLoggedIn()) {
                startActivityForResult(new Intent(this, LoginActivity.class), 8);
                return;
            }
            // price comes from the request-1 response, so a successful order-info load decides
            // whether the order is paid or free.
            if (price > 0) {
                submitPay();
            } else { // 免费课程，直接提交订单
                submitFreeOrder();
            }
        } else if (v == receiverText || v == receiverArrow) {
            startActivityForResult(new Intent(this, AddressActivity.class), 9);
        }
    }

    /**
     * Checks for a mailing address when one is needed, and for a chosen method, then generates
     * orderNum. It then posts "order/create" with the same ids, differing in pay_type and request
     * code (alipay 3, wxpay 4, heepay 5); only the heepay branch adds price, goods_name and
     * REMARK. A pay type matching none of the branches does nothing after the order number is set.
     */
    private void submitPay() {
        if (isMail && TextUtils.isEmpty(addressId)) {
            new CustomDialog.Builder(this)
                    .setMessage("请填写收件信息和收件地址！")
                    .setCancelable(false)
                    .setPositiveButton("好的", null)
                    .create()
                    .show();
            return;
        }

        if (TextUtils.isEmpty(selectedPayType)) {
            CustomToast.show("请选择一种支付方式");
            return;
        }

        orderNum = generateOrderNum();
        Logger.i("mOrderNumStr == " + orderNum);

        String payType;
        if (TextUtils.equals("alipay", selectedPayType)) {
            payType = "alipay";
            // Disabled until onFinish re-enables it when the response arrives, so a second tap
            // cannot post a duplicate order meanwhile.
            payButton.setEnabled(false);
            UrlHelper helper = new UrlHelper("order/create");
            helper.putParam("course_id", courseId);
            helper.putParam("meal_id", mealId);
            helper.putParam("goods_id", goodsId);
            helper.putParam("order_id", orderId);
            helper.putParam("pay_type", payType);
            helper.putParam("address_id", addressId);
            helper.putParam("order_num", orderNum);
            helper.putParam("cart_ids", cartIds);
            helper.putParam("numbers", numbers);
            new HttpHelper(3, this).postJson(helper, this);
        } else if (TextUtils.equals("wxpay", selectedPayType)) {
            payType = "wxpay";
            wxApi = WXAPIFactory.createWXAPI(this, appId);
            // 微信支付所需的最低版本
            boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
            // When WeChat is missing or too old, only a toast is shown and no order is created.
            if (isPaySupported) {
                payButton.setEnabled(false);
                UrlHelper helper = new UrlHelper("order/create");
                helper.putParam("course_id", courseId);
                helper.putParam("meal_id", mealId);
                helper.putParam("goods_id", goodsId);
                helper.putParam("order_id", orderId);
                helper.putParam("pay_type", payType);
                helper.putParam("address_id", addressId);
                helper.putParam("order_num", orderNum);
                helper.putParam("cart_ids", cartIds);
                helper.putParam("numbers", numbers);
                new HttpHelper(4, this).postJson(helper, this);
            } else {
                CustomToast.show("未安装微信或微信版本低，无法使用微信支付，请升级微信后重试");
            }
        } else if (TextUtils.equals(heepayPayType, selectedPayType)) {
            payType = heepayPayType;
            // With the Heepay package installed, the order is created first and heepayModel is
            // prepared for the response. Otherwise the helper binds the pay service directly,
            // without creating an order.
            if (isHeepayInstalled()) {
                // For example, price 1990 gives "19.9" and price 2000 gives "20.0".
                float fPrice = ((float)price) / 100;
                String priceStr = String.valueOf(fPrice);
                UrlHelper helper = new UrlHelper("order/create");
                helper.putParam("price", priceStr);
                // goods_name carries the shortened name, and REMARK carries the full one.
                String shortGoodsName = Utils.truncateWithSuffix(goodsName, 12, "...");
                helper.putParam("goods_name", shortGoodsName);
                helper.putParam("REMARK", goodsName);
                helper.putParam("course_id", courseId);
                helper.putParam("meal_id", mealId);
                helper.putParam("goods_id", goodsId);
                helper.putParam("order_id", orderId);
                helper.putParam("pay_type", payType);
                helper.putParam("address_id", addressId);
                helper.putParam("order_num", orderNum);
                helper.putParam("cart_ids", cartIds);
                helper.putParam("numbers", numbers);
                new HttpHelper(5, this).postJson(helper, this);
                heepayModel = new HeepayModel();
            } else {
                heepayHelper = new HeepayServiceHelper(this);
                heepayHelper.bindPayService(payHandler);
            }
        }

    }

    /**
     * Scans every installed package for the Heepay package name, ignoring case. An empty package
     * list returns false.
     */
    private boolean isHeepayInstalled() {
        boolean installed = false;
        // 获取全部已安装的包
        List<PackageInfo> packages = this.getPackageManager()
                .getInstalledPackages(0);
        // 遍历这些包名
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).packageName.equalsIgnoreCase("com.junnet.heepay")) {
                installed = true;
                break;
            } else {
                installed = false;
            }
        }
        return installed;
    }

    /**
     * Always sends pay_type "alipay" under request 7. The generated order number is not kept in
     * orderNum, and the pay button is not disabled here.
     */
    private void submitFreeOrder() {
        UrlHelper helper = new UrlHelper("order/create");
        helper.putParam("course_id", courseId);
        helper.putParam("meal_id", mealId);
        helper.putParam("goods_id", goodsId);
        helper.putParam("order_id", orderId);
        helper.putParam("pay_type", "alipay");
        helper.putParam("address_id", addressId);
        helper.putParam("cart_ids", cartIds);
        helper.putParam("numbers", numbers);
        helper.putParam("order_num", generateOrderNum());
        new HttpHelper(7, this).postJson(helper, this);
    }

    /**
     * Reposts the original purchase url under request 1. The loading state started here is cleared
     * by onFinish.
     */
    private void loadOrderInfo() {
        showLoading();
        UrlHelper helper = new UrlHelper(url);
        new HttpHelper(1, this).postJson(helper, this);
    }

    /**
     * Looks up every view and wires the listeners. The pay button starts disabled and is first
     * enabled by onFinish once the order-info request completes, successfully or not.
     */
    private void initViews() {
        contentView = findViewById(R.id.content_view);
        emptyView = findViewById(R.id.empty_view);
        buyLayout = findViewById(R.id.ll_for_buy);
        TextView emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setText(R.string.text_empty_notice);

        totalPriceText = (TextView) findViewById(R.id.tv_goods_totalPrice);
        payButton = (Button) findViewById(R.id.btn_to_pay);
        payButton.setText("确定");
        payButton.setOnClickListener(this);
        payButton.setEnabled(false);

        payMethodLayout = findViewById(R.id.ll_pay_method);
        payMethodList = (CustomListView) findViewById(R.id.lv_pay_method);
        payMethodList.setOnItemClickListener(payMethodClickListener);
        goodsNoticeText = (TextView) findViewById(R.id.tv_goods_notice);
        goodsMessageLayout = findViewById(R.id.ll_goods_message);
        goodsMessageText = (TextView) findViewById(R.id.tv_goods_message);
        courseNameText = (TextView) findViewById(R.id.tv_buyCourse_name);
        goodsNameLayout = findViewById(R.id.ll_goods_name);
        goodsSummaryLayout = findViewById(R.id.ll_goods_summary);
        goodsSummaryText = (TextView) findViewById(R.id.tv_goods_summary);
        goodsPriceLayout = findViewById(R.id.ll_goods_price);
        goodsPriceText = (TextView) findViewById(R.id.tv_goods_price);
        receiverText = (TextView) findViewById(R.id.tv_receiver_msg);
        receiverText.setOnClickListener(this);
        receiverArrow = findViewById(R.id.iv_receiver_arrow);
        receiverArrow.setOnClickListener(this);
        addressLayout = findViewById(R.id.ll_address_view);
    }

    /**
     * Every call, whatever the flag, also reposts the order-info request.
     */
    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        loadOrderInfo();
    }

    /**
     * Only the first key present, in the order course_id, meal_id, goods_id, order_id, cart_ids,
     * is kept. A url carrying both course_id and meal_id therefore sets only courseId. numbers is
     * read only together with cart_ids. initViews must run before loadOrderInfo because the
     * callbacks write into the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("购买");
        initViews();
        url = getIntent().getStringExtra("url");
        UrlHelper urlHelper = new UrlHelper(url);
        Map<String, String> params = urlHelper.getParams();
        if (params.containsKey("course_id")) {
            courseId = params.get("course_id");
        } else if (params.containsKey("meal_id")) {
            mealId = params.get("meal_id");
        } else if (params.containsKey("goods_id")) {
            goodsId = params.get("goods_id");
        } else if (params.containsKey("order_id")) {
            orderId = params.get("order_id");
        } else if (params.containsKey("cart_ids")) {
            cartIds = params.get("cart_ids");
            numbers = params.get("numbers");
        }
        loadOrderInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the address picker result is handled. An empty address_id keeps the previous one,
        // and the receiver text changes only when both receiver and address are present.
        if (requestCode == 9) {
            if (data != null) {
                String newAddressId = data.getStringExtra("address_id");
                String receiver = data.getStringExtra("receiver");
                String address = data.getStringExtra("address");
                if (!TextUtils.isEmpty(newAddressId)) {
                    addressId = newAddressId;
                }
                if (!TextUtils.isEmpty(receiver) && !TextUtils.isEmpty(address)) {
                    receiverText.setText(receiver + " " + address);
                    receiverText.setTextColor(getResources().getColor(R.color.black));
                }
                return;
            }
        }

    }

    /**
     * Each branch handles the response to the request whose code it checks. Codes 3, 4, 5 and 7
     * are all order-create calls.
     */
    @Override
    public void onSucceed(JsonObject returnObject, int reqCode) {
        if (reqCode == 1) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            if (buyLayout.getVisibility() == View.GONE) {
                buyLayout.setVisibility(View.VISIBLE);
            }
            if (contentView.getVisibility() == View.GONE) {
                contentView.setVisibility(View.VISIBLE);
            }

            // 该订单是否需要邮寄
            isMail = returnObject.getFlag("is_mail");
            if (isMail) {
                addressLayout.setVisibility(View.VISIBLE);
            } else {
                addressLayout.setVisibility(View.GONE);
            }
            // 收货人信息
            addressId = returnObject.getString("address_id");
            String receiver = returnObject.getString("receiver");
            String address = returnObject.getString("address");
            if (!TextUtils.isEmpty(addressId)) {
                receiverText.setText(receiver + " " + address);
                receiverText.setTextColor(getResources().getColor(R.color.black));
            } else {
                receiverText.setText(receiver + " " + address);
                receiverText.setTextColor(getResources().getColor(R.color.light_gray));
            }

            // 留言
            String message = returnObject.getString("message");
            if (!TextUtils.isEmpty(message)) {
                goodsMessageText.setText(message);
                goodsMessageLayout.setVisibility(View.VISIBLE);
            } else {
                goodsMessageLayout.setVisibility(View.GONE);
            }

            // 商品名称、提示文字和支付方式列表
            goodsName = returnObject.getString("name");
            if (!TextUtils.isEmpty(goodsName)) {
                courseNameText.setText(goodsName);
                goodsNameLayout.setVisibility(View.VISIBLE);
            } else {
                goodsNameLayout.setVisibility(View.GONE);
            }
            payMethodLayout.setVisibility(View.VISIBLE);
            // price drives the paid or free decision, while show_price is a separate display
            // string and is not derived from price.
            price = returnObject.getInt("price");
            if (price > 0) {
                payMethodList.setVisibility(View.VISIBLE);
                goodsNoticeText.setVisibility(View.GONE);
            } else {
                goodsNoticeText.setText("本订单无需付款，请直接点击“确定”！");
                goodsNoticeText.setVisibility(View.VISIBLE);
                payMethodList.setVisibility(View.GONE);
            }

            String showPrice = returnObject.getString("show_price");
            if (!TextUtils.isEmpty(showPrice)) {
                goodsPriceText.setText(showPrice);
                totalPriceText.setText("  总计： " + showPrice);
                goodsPriceLayout.setVisibility(View.VISIBLE);
            } else {
                goodsPriceLayout.setVisibility(View.GONE);
                totalPriceText.setText("");
            }

            String summary = returnObject.getString("summary");
            if (!TextUtils.isEmpty(summary)) {
                goodsSummaryText.setText(summary);
                goodsSummaryLayout.setVisibility(View.VISIBLE);
            } else {
                goodsSummaryLayout.setVisibility(View.GONE);
            }

            // Each element must carry title, message, image and pay_type for bindPayMethods.
            List<JsonObject> payMethods = returnObject.getList();
            bindPayMethods(payMethods);
        } else if (reqCode == 3) {
            // Posted sticky, so an EventBus subscriber that registers later still receives the
            // latest event.
            EventBus.getDefault().postSticky(new DefaultNullEvent());
            orderId = returnObject.getString("order_id");
            String appId = returnObject.getString("partner");
            String sellerId = returnObject.getString("seller_id");
            String privateKey = returnObject.getString("private_key_path");
            String notifyUrl = returnObject.getString("notify_url");
            // All four values must be non-empty before decryption and again after it, and every
            // value is decrypted with the same key string. Both failures show the same toast. The
            // decrypted values are already stored in the fields when the second check runs.
            if (!TextUtils.isEmpty(sellerId)
                    && !TextUtils.isEmpty(privateKey)
                    && !TextUtils.isEmpty(appId)
                    && !TextUtils.isEmpty(notifyUrl)) {
                this.notifyUrl = Encrypter.decrypt(notifyUrl, "ALIPAY_DECRYPT_KEY");
                this.appId = Encrypter.decrypt(appId, "ALIPAY_DECRYPT_KEY");
                this.sellerId = Encrypter.decrypt(sellerId, "ALIPAY_DECRYPT_KEY");
                this.privateKey = Encrypter.decrypt(privateKey, "ALIPAY_DECRYPT_KEY");
                if (TextUtils.isEmpty(this.appId)
                        || TextUtils.isEmpty(this.sellerId)
                        || TextUtils.isEmpty(this.privateKey)
                        || TextUtils.isEmpty(this.notifyUrl)) {
                    CustomToast.show("调用支付宝失败！");
                } else {
                    // Also reads price, goodsName and orderNum, which were set earlier by request
                    // 1 and submitPay.
                    launchAlipay();
                }
            } else {
                CustomToast.show("调用支付宝失败！");
            }
        } else if (reqCode == 4) {
            EventBus.getDefault().postSticky(new DefaultNullEvent());
            orderId = returnObject.getString("order_id");
            String appId = returnObject.getString("appid");
            String mchId = returnObject.getString("mchid");
            String apiKey = returnObject.getString("key");
            String notifyUrl = returnObject.getString("notify_url");
            // Follows the same two-stage check as the Alipay branch, with its own key string. On
            // success the prepay task runs the unified-order request and then launches WeChat.
            if (!TextUtils.isEmpty(appId)
                    && !TextUtils.isEmpty(mchId)
                    && !TextUtils.isEmpty(apiKey)
                    && !TextUtils.isEmpty(notifyUrl)) {
                this.notifyUrl = Encrypter.decrypt(notifyUrl, "WXPAY_DECRYPT_KEY");
                this.appId = Encrypter.decrypt(appId, "WXPAY_DECRYPT_KEY");
                this.mchId = Encrypter.decrypt(mchId, "WXPAY_DECRYPT_KEY");
                this.apiKey = Encrypter.decrypt(apiKey, "WXPAY_DECRYPT_KEY");
                if (TextUtils.isEmpty(this.appId)
                        || TextUtils.isEmpty(this.mchId)
                        || TextUtils.isEmpty(this.apiKey)
                        || TextUtils.isEmpty(this.notifyUrl)) {
                    CustomToast.show("调用微信失败！");
                } else {
                    new GetPrepayIdTask().execute();
                }
            } else {
                CustomToast.show("调用微信失败！");
            }
        } else if (reqCode == 5) {
            EventBus.getDefault().postSticky(new DefaultNullEvent());
            // The model is filled before the emptiness check. On success, binding the service
            // leads the helper to post to payHandler, whose case that calls startHeepay uses this
            // model.
            orderId = returnObject.getString("order_id");
            String tokenId = returnObject.getString("token_id");
            heepayModel.setTokenId(tokenId);
            String agentId = returnObject.getString("agent_id");
            heepayModel.setAgentId(agentId);
            String orderOn = returnObject.getString("order_on");
            heepayModel.setBillNo(orderOn);
            if (!TextUtils.isEmpty(tokenId)
                    && !TextUtils.isEmpty(agentId)
                    && !TextUtils.isEmpty(orderOn)) {
                heepayHelper = new HeepayServiceHelper(this);
                heepayHelper.bindPayService(payHandler);
            } else {
                CustomToast.show("调用银联失败！");
            }
        } else if (reqCode == 7) { // 免费课的提交
            EventBus.getDefault().postSticky(new DefaultNullEvent());
            // state 0 opens the success screen and finishes this one, and 1 opens the failure
            // screen. Any other value does nothing beyond the sticky event.
            int state = returnObject.getInt("state");
            if (state == 0) {
                CustomToast.show("购买成功");
                Intent intent = new Intent(this, PaySuccessActivity.class);
                startActivity(intent);
                PayCourseActivity.this.finish();
            } else if (state == 1) {
                CustomToast.show("购买失败");
                Intent intent = new Intent(this,
                        PayFailActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onFailed(JsonObject returnObject, int reqCode, boolean hasCache) {
        // Only a failed order-info load changes the screen, swapping the content for the empty
        // view. Failures of order-create requests show nothing here.
        if (reqCode == 1) {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (buyLayout.getVisibility() == View.VISIBLE) {
                buyLayout.setVisibility(View.GONE);
            }
            if (contentView.getVisibility() == View.VISIBLE) {
                contentView.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Runs after every request, successful or not, which re-enables the pay button that the
     * payment branches disabled.
     */
    @Override
    public boolean onFinish(int reqCode) {
        payButton.setEnabled(true);
        stopLoading();
        return false;
    }

    /**
     * Signs the order string with the decrypted private key, URL-encodes only the signature, then
     * appends the signature and sign_type. PayTask.pay blocks until the user finishes, so it runs
     * on a new thread and posts its result string to payHandler as what 6.
     */
    public void launchAlipay() {
        float fPrice = ((float)price) / 100;
        String priceStr = String.valueOf(fPrice);
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(sellerId)
                && !TextUtils.isEmpty(privateKey)) {
            String orderInfo = buildAlipayOrderInfo(goodsName, goodsName, priceStr);
            String sign = signContent(orderInfo);
            // An empty signature shows a toast, and no payment thread is started.
            if (TextUtils.isEmpty(sign)) {
                CustomToast.show("数据异常！请稍后重试！");
                return;
            }
            try {
                /**
                 * 仅需对sign 做URL编码
                 */
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // For example: orderInfo&sign="<encoded signature>"&sign_type="RSA".
            final String signedOrderInfo = orderInfo + "&sign=" + "\"" + sign
                    + "\"" + "&" + getAlipaySignType();

            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(PayCourseActivity.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(signedOrderInfo, true);
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = result;
                    payHandler.sendMessage(msg);
                }
            };
            // 在子线程中调用支付
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            // Reached when the credentials are missing; confirming the dialog closes the screen.
            new CustomDialog.Builder(this)
                    .setMessage("警告！\n 数据加载出错，请联系管理员！")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PayCourseActivity.this.finish();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * 生成订单编号：10位时间戳加上用户id与商品id的MD5前6位
     *
     * @return 订单编号字符串
     */
    private String generateOrderNum() {
        // The first ten digits of the millisecond clock (the seconds part) are followed by six hex
        // characters from MD5(userId + id), where id is courseId, else mealId, else goodsId. Order
        // and cart purchases hash the user id alone. For example, 1234567890123 ms gives
        // "1234567890" plus six hex characters, 16 in all. Two submits in the same second for the
        // same user and item give the same number. A logged-in user is needed, which onClick
        // checks before calling this.
        String courseOrder = String.valueOf(System.currentTimeMillis())
                .substring(0, 10);
        String id = "";
        if (!TextUtils.isEmpty(courseId)) {
            id = courseId;
        } else if (!TextUtils.isEmpty(mealId)) {
            id = mealId;
        } else if (!TextUtils.isEmpty(goodsId)) {
            id = goodsId;
        }
        courseOrder += MD5
                .hexDigest((HSApplication.getUserInfo().getUserId() + id)
                        .getBytes()).substring(0, 6);
        return courseOrder;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported with the same name in onResume and onPause so that the
        // analytics can pair them.
        MobclickAgent.onPageStart("PayCourseActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PayCourseActivity");
        MobclickAgent.onPause(this);
    }
}
