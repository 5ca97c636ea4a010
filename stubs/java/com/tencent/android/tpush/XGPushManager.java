// Stand-in for the XG push SDK (com.tencent.android.tpush.XGPushManager): no push host here, so
// registration is a no-op and no registration result is reported.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    /**
     * The builder is discarded here, while XG keeps it under builderId for the notifications it
     * shows later.
     */
    public static void setPushNotificationBuilder(Context context, int builderId, XGBasicPushNotificationBuilder builder) {
    }

    public static void registerPush(Context context, String account) {
    }
}
