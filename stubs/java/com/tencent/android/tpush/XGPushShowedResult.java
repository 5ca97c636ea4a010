// Stand-in for the XG push SDK (com.tencent.android.tpush.XGPushShowedResult): the stand-in shows
// no notifications, so it never produces one; its values are empty.
package com.tencent.android.tpush;

public class XGPushShowedResult {

    public String getTitle() {
        return null;
    }

    public String getContent() {
        return null;
    }

    public String getCustomContent() {
        return null;
    }
}
