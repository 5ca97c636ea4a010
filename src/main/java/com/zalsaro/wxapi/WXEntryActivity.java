/*
 * Handles WeChat messages through the ShareSDK handler activity. A request from WeChat launches
 * this app, and a shown app-extend message displays its extInfo in a toast. Pause and resume
 * report the "WXEntry" page to Umeng analytics.
 */
package com.zalsaro.wxapi;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.umeng.analytics.MobclickAgent;
import com.norlano.widget.CustomToast;

public class WXEntryActivity extends WechatHandlerActivity {

    /** 微信消息回调 */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // 启动本应用
        if (null != msg) {
            // The launcher intent of this app's own package is started as it is.
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Messages with any other kind of media object are ignored without a toast.
        if (msg != null && msg.mediaObject != null && msg.mediaObject instanceof WXAppExtendObject) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            CustomToast.show(this, obj.extInfo);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WXEntry");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WXEntry");
        MobclickAgent.onResume(this);
    }
}
