/*
 * Reacts to connectivity broadcasts by pausing or cancelling pending downloads and prompting the
 * user. It reads the network type from Utils.getNetworkType, then acts on two download sets: the
 * request map held by HSApplication and NoHttp's shared download queue. With no network both sets
 * are cancelled and a toast is shown. On mobile data a DialogActivity is started if work is
 * pending, and a recorded APK download is restarted when its file is absent. On wifi both sets are
 * cancelled before the same dialog check runs.
 */
package com.selvotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvotra.R;
import com.norlano.HSApplication;
import com.norlano.activity.DialogActivity;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.Map;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, DownloadRequest> downloadQueue = HSApplication.getDownloadRequests();
        int networkState = Utils.getNetworkType(context);
        if (networkState == -1) {// 没有网
            downloadQueue = HSApplication.getDownloadRequests();
            // Pending work in either set triggers the pause: entries in the application map, or
            // queued NoHttp requests that have not started or not finished.
            if (downloadQueue.size() > 0 || NoHttp.getDownloadQueueInstance().unStartSize() > 0 || NoHttp.getDownloadQueueInstance().unFinishSize() > 0) {
                NoHttp.getDownloadQueueInstance().cancelAll();// 断网让所有下载暂停，提示连接网络
                for (String k : downloadQueue.keySet()) {
                    downloadQueue.get(k).cancel();
                }
                CustomToast.show("网络不可用，已暂停所有下载！");
            }
        } else if (networkState == 0) {// 移动网络
            if (HSApplication.getDownloadRequests().size() > 0 || NoHttp.getDownloadQueueInstance().unStartSize() > 0 || NoHttp.getDownloadQueueInstance().unFinishSize() > 0) {
                Intent dialogIntent = new Intent(context, DialogActivity.class);
                dialogIntent.putExtra("type", networkState);
                // The receiver's context is not an Activity, so Android requires a new task to
                // start the dialog from here.
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialogIntent);
            }
            int downloadId = PrefHelper.getInt("key_download_id");
            // A stored id above 0 marks an APK download as begun earlier; 0 means none is
            // recorded.
            if (downloadId > 0) {// 相当于曾经我们下载了新版本
                String versionCode = PrefHelper.getString("apk_version_code");
                // With versionCode "12", the name is the APK directory plus the app name, then
                // "_12.apk".
                String fileName = Utils.getApkDir() + context.getString(R.string.app_name) + "_" + versionCode + ".apk";
                File file = new File(fileName);
                if (!file.exists()) {
                    Utils.downloadApk(context, PrefHelper.getString("key_download_url"), versionCode, true, true);
                } else {
                    // The APK is already on disk, so the id is reset to 0 and later mobile
                    // broadcasts skip this block.
                    PrefHelper.putInt("key_download_id", 0);
                }
            }
        } else if (networkState == 1) {// wifi
            if (NoHttp.getDownloadQueueInstance().unFinishSize() > 0 || NoHttp.getDownloadQueueInstance().unStartSize() > 0) {
                NoHttp.getDownloadQueueInstance().cancelAll();// 让所有下载取消
            }
            downloadQueue = HSApplication.getDownloadRequests();
            if (downloadQueue.size() > 0) {
                for (String k : downloadQueue.keySet()) {
                    downloadQueue.get(k).cancel();
                }
            }
            if (downloadQueue.size() > 0 || NoHttp.getDownloadQueueInstance().unStartSize() > 0 || NoHttp.getDownloadQueueInstance().unFinishSize() > 0) {
                // Same dialog launch as the mobile branch, but the extra carries type 1 instead of
                // 0.
                Intent dialogIntent = new Intent(context, DialogActivity.class);
                dialogIntent.putExtra("type", networkState);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialogIntent);
            }
        }
    }
}
