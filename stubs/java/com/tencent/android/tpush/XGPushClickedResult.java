// Stand-in for the XG push SDK (com.tencent.android.tpush.XGPushClickedResult): the stand-in shows
// no notifications, so it never produces one; its values are empty.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    public long getActionType() {
        return 0L;
    }

    public String getCustomContent() {
        return null;
    }
}
