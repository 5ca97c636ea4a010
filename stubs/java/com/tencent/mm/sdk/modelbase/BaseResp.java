// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp): base of WeChat's answers; the
// stand-in never produces one, since no payment is made.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public abstract int getType();
}
