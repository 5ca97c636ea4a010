// Stand-in for the Heepay payment SDK (com.junnet.heepay.service.HeepayServiceHelper): there is no
// Heepay payment service here, so binding finds none and never answers "ready to pay", and a payment
// is never made or reported paid.
package com.junnet.heepay.service;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class HeepayServiceHelper {

    public HeepayServiceHelper(Activity activity) {
    }

    public void bindPayService(Handler handler) {
    }

    public void pay(Bundle payArgs, Handler handler, int requestCode) {
    }
}
