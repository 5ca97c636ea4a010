// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): there is no Alipay here, so every
// payment answers "cancelled by the user" (resultStatus 6001) and nothing is paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={};result={}";
    }
}
