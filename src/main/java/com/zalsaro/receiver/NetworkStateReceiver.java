/*
 * Reacts to network changes by managing downloads held both in the application's request map and
 * in the NoHttp download queue. It picks a branch from the integer returned by
 * Utils.getNetworkType. State -1 cancels everything and shows a toast. State 0 may open
 * DialogActivity and resumes a pending APK download. State 1 cancels downloads and may open
 * DialogActivity, which gets the state under the "type" extra.
 */
package com.zalsaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.DialogActivity;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        HSApplication.getDownloadRequests();
        int netWorkState = Utils.getNetworkType(context);
        Intent broadcastIntent;
        // Cancelling happens only when something is tracked, waiting or unfinished, so the toast
        // is not shown when nothing was downloading.
        if (netWorkState == -1) {
            Map<String, DownloadRequest> requests = HSApplication.getDownloadRequests();
            if (requests.size() > 0
                    || NoHttp.getDownloadQueueInstance().unStartSize() > 0
                    || NoHttp.getDownloadQueueInstance().unFinishSize() > 0) {
                // The queue is cleared first, then each request in the map is cancelled one by one
                // through its key.
                NoHttp.getDownloadQueueInstance().cancelAll();
                Iterator<String> iterator = requests.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    DownloadRequest request = requests.get(key);
                    request.cancel();
                }
                CustomToast.show("网络不可用，已暂停所有下载！");
            }
        } else if (netWorkState == 0) {
            if (HSApplication.getDownloadRequests().size() > 0
                    || NoHttp.getDownloadQueueInstance().unStartSize() > 0
                    || NoHttp.getDownloadQueueInstance().unFinishSize() > 0) {
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // activity.
                broadcastIntent = new Intent(context, DialogActivity.class);
                broadcastIntent.putExtra("type", netWorkState);
                broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(broadcastIntent);
            }
            // A positive stored id marks an APK download still owed. The file name is the app
            // name, an underscore, the version code and ".apk", so version 12 gives Name_12.apk in
            // the APK directory.
            int apkId = PrefHelper.getInt("key_download_id");
            if (apkId > 0) {
                String versionCode = PrefHelper.getString("apk_version_code");
                String apkName = context.getString(R.string.app_name) + "_" + versionCode + ".apk";
                String apkPath = Utils.getApkDir() + apkName;
                File apkFile = new File(apkPath);
                // Only a missing file starts a new download. An existing file resets the id to 0,
                // so this check is skipped on later changes.
                if (!apkFile.exists()) {
                    Utils.downloadApk(context,
                            PrefHelper.getString("key_download_url"),
                            versionCode,
                            true,
                            true);
                } else {
                    PrefHelper.putInt("key_download_id",0);
                }
            }
        } else if (netWorkState == 1) {
            // Unlike state -1, this branch cancels the queue and the tracked requests in separate
            // checks and shows no toast.
            if (NoHttp.getDownloadQueueInstance().unFinishSize() > 0 ||
                    NoHttp.getDownloadQueueInstance().unStartSize() > 0) {
                NoHttp.getDownloadQueueInstance().cancelAll();
            }
            Map<String, DownloadRequest> netWorkStateRequests = HSApplication.getDownloadRequests();
            if (netWorkStateRequests.size() > 0) {
                Iterator<String> iterator = netWorkStateRequests.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    DownloadRequest request = netWorkStateRequests.get(key);
                    request.cancel();
                }
            }
            // This check runs after the cancels above, so the dialog opens only if the map or
            // queue still reports entries.
            if (netWorkStateRequests.size() > 0
                    || NoHttp.getDownloadQueueInstance().unStartSize() > 0
                    || NoHttp.getDownloadQueueInstance().unFinishSize() > 0) {
                broadcastIntent = new Intent(context, DialogActivity.class);
                broadcastIntent.putExtra("type", netWorkState);
                broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(broadcastIntent);
            }
        }
    }
}
