// Stand-in for ShareSDK's WeChat entry screen (cn.sharesdk.wechat.utils.WechatHandlerActivity):
// there is no WeChat here to bring a message, so it hands none to the callbacks and closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public abstract class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
