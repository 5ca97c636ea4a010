// Stand-in for the XG push SDK (com.tencent.android.tpush.XGBasicPushNotificationBuilder): the
// notification style handed to XGPushManager; the stand-in shows no notifications itself.
package com.tencent.android.tpush;

public class XGBasicPushNotificationBuilder {

    /**
     * The icon and flags are dropped here, while the XG SDK applies them to the notifications it
     * shows.
     */
    public void setIcon(int icon) {
    }

    public void setFlags(int flags) {
    }
}
