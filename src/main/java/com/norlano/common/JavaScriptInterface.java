/*
 * Methods that a WebView page's JavaScript can call to start phone, map, messaging, SMS and video
 * screens, or to read the current user id. Each call builds an intent and starts it with the
 * stored context. Dialogs and URL actions are posted through runOnUiThread, so the context must be
 * an Activity. Only methods annotated @JavascriptInterface are visible to the page.
 */
package com.norlano.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.norlano.HSApplication;
import com.norlano.activity.VideoPlayActivity;
import com.norlano.network.JsonObject;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {

    private Context context;

    public JavaScriptInterface(Context context) {
        this.context = context;
    }

    /**
     * Scans every installed package for an exact name match. It has no annotation, so the page
     * cannot call it.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> list = pm.getInstalledPackages(0);
        boolean isInstalled = false;
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).packageName.equals(packageName)) {
                    isInstalled = true;
                    break;
                }
            }
        }
        return isInstalled;
    }


    @JavascriptInterface
    public void call(String tel) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Uri uri = Uri.parse("tel:" + tel);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public String getUser() {
        return HSApplication.getUserInfo().getUserId();
    }

    @JavascriptInterface
    public void openMap(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = context.getPackageManager();
        // 判断 是否有安装这个应用场景
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() <= 0) {
            // Bridge calls come on a background thread; the dialog is shown on the main one.
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new CustomDialog.Builder(context)
                            .setCancelable(false)
                            .setMessage("您的设备尚未安装地图应用")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            });
        } else {
            context.startActivity(intent);
        }
    }


    @JavascriptInterface
    public void openQQ(String qq) {
        // The check stops at the first installed package of the four names.
        boolean qqInstalled = this.isAppInstalled(context, "com.tencent.mobileqq")
                || this.isAppInstalled(context, "com.tencent.mobileqqi")
                || this.isAppInstalled(context, "com.tencent.qqlite")
                || this.isAppInstalled(context, "com.tencent.hd.qq");
        if (qqInstalled) {
            // The number from the page is appended to the chat URI as uin.
            String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
            context.startActivity(intent);
        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new CustomDialog.Builder(context)
                            .setCancelable(false)
                            .setMessage("您还未安装QQ，或者当前版本过低")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            });
        }
    }

    @JavascriptInterface
    public void sendSms(String sms) {
        // The string from the page becomes the SMS recipient.
        Uri smsToUri = Uri.parse("smsto:" + sms);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        context.startActivity(intent);
    }


    @JavascriptInterface
    public void openVideo(String url, String name, String videoId) {
        // Passes the URL, name and id to the player screen as extras.
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("video_id", videoId);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void operation(String data) {
        try {
            // Expects JSON with "action" and "action_url". Malformed JSON is only logged.
            JSONObject obj = new JSONObject(data);
            JsonObject jObj = new JsonObject(obj);
            final String action = jObj.getString("action");
            final String actionUrl = jObj.getString("action_url");
            // An action this version lacks answers with a dialog, which needs the main thread.
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.openUrlDefault(context, action, actionUrl);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
