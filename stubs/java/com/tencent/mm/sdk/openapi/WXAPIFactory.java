// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): there is no WeChat app
// here, so the handle it gives reports WeChat pay as not supported (API level 0), sends nothing and
// finds no WeChat answer in any intent. No payment ever succeeds.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // This always answers false here, while the WeChat SDK answers true once the app
                // id is registered.
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
