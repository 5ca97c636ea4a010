// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): base of the requests sent to
// WeChat; the stand-in never delivers any back.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
