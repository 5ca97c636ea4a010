// Stand-in for the XG push SDK (com.tencent.android.tpush.XGPushConfig): no push host here, so the
// setting is a no-op.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
    }
}
