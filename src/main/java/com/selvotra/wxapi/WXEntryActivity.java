/*
 * Handles callbacks that WeChat sends through ShareSDK's WechatHandlerActivity. A request from
 * WeChat that carries a message relaunches the app through its launcher intent. A show-message
 * request with an app-extend payload toasts that payload's extInfo. onResume and onPause report
 * this screen to Umeng analytics.
 */
package com.selvotra.wxapi;

import android.content.Intent;
import android.content.pm.PackageManager;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.umeng.analytics.MobclickAgent;
import com.norlano.widget.CustomToast;

public class WXEntryActivity extends WechatHandlerActivity {

    /**
     * 微信发出的请求将回调到该方法
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null) {
            PackageManager packageManager = getPackageManager();
            String packageName = getPackageName();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            startActivity(intent);
        }
    }

    /**
     * 微信请求展示消息时回调，显示其中的扩展信息
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
            CustomToast.show(this, ((WXAppExtendObject) msg.mediaObject).extInfo);
        }
    }

    /**
     * 分析统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // The page name given to onPageStart must match the one given to onPageEnd in onPause, so
        // the two calls pair up.
        MobclickAgent.onPageStart("WXEntry");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WXEntry");
        MobclickAgent.onPause(this);
    }
}
