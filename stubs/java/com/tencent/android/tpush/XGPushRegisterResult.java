// Stand-in for the XG push SDK (com.tencent.android.tpush.XGPushRegisterResult): the stand-in
// never registers, so it never produces one; the account is empty.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    public String getAccount() {
        return null;
    }
}
