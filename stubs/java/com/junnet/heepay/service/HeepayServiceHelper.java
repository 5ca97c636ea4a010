// Stand-in for the Heepay payment SDK (com.junnet.heepay.service.HeepayServiceHelper): no payment is
// ever made or reported paid. Without the Heepay app on the device (package com.junnet.heepay) it
// stays silent; with it, binding answers that the pay screen can start (1048581) and paying answers
// the result (1048579) as JSON text in obj: unpaid (bill_status -1) with its third_status text.
package com.junnet.heepay.service;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

public class HeepayServiceHelper {

    private final Activity activity;

    public HeepayServiceHelper(Activity activity) {
        this.activity = activity;
    }

    public void bindPayService(Handler handler) {
        if (heepayInstalled()) {
            handler.sendEmptyMessage(1048581);
        }
    }

    public void pay(Bundle payArgs, Handler handler, int requestCode) {
        if (heepayInstalled()) {
            handler.obtainMessage(1048579,
                    "{\"bill_status\":-1,\"pay_amt\":\"0\",\"third_status\":\"支付未完成\"}").sendToTarget();
        }
    }

    private boolean heepayInstalled() {
        try {
            activity.getPackageManager().getPackageInfo("com.junnet.heepay", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
