/*
 * Bound service that downloads one dictionary file, dict.hs, into the application storage path
 * through the NoHttp download queue, and republishes each download callback on the default
 * EventBus. Clients bind, receive the DownloadBinder and call startDownload. The binder both owns
 * the request and listens to the queue. The URL it remembers on the service is the cancel sign
 * that onDestroy uses.
 */
package com.norlano.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.orhanobut.logger.Logger;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.event.OnCancelEvent;
import com.norlano.event.OnDownloadErrorEvent;
import com.norlano.event.OnFinishEvent;
import com.norlano.event.OnProgressEvent;
import com.norlano.event.OnStartEvent;
import com.norlano.widget.CustomToast;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.StorageReadWriteError;
import com.yolanda.nohttp.error.StorageSpaceNotEnoughError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：下载数据字典
 */
public class DownLoadWordService extends Service {
    /**
     * Created once in onCreate and returned to every bind, so all clients drive the same download.
     */
    private DownloadBinder binder;
    String downloadUrl;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (binder == null)
            binder = new DownloadBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running download when the service goes away, using the cancel sign that
        // startDownload set.
        binder.cancelDownload();
    }

    public class DownloadBinder extends Binder implements DownloadListener {
        private DownloadQueue queue;
        /**
         * Set from allCount in onStart and attached to every progress event; it stays 0 until
         * onStart has run.
         */
        private long totalSize;
        DownloadRequest request;

        public void cancelDownload(){
            // 未开始过下载时队列为空
            if (queue != null)
                queue.cancelBySign(downloadUrl);
        }

        /**
         * Only the first call's URL counts. Later calls, with any URL, reuse the existing request
         * and add it to the queue again only while it is not started.
         */
        public void startDownload(String downloadUrl){
            // Kept on the service so cancelDownload, including the call in onDestroy, uses the
            // same sign as the one request, which the first call builds.
            if (request == null)
                DownLoadWordService.this.downloadUrl = downloadUrl;
            if(queue == null)
                queue = NoHttp.getDownloadQueueInstance();
            if(request == null){
                request = NoHttp.createDownloadRequest(DownLoadWordService.this.downloadUrl, HSApplication.getStoragePath(), "dict.hs", true, true);
                request.setCancelSign(DownLoadWordService.this.downloadUrl);
            }

            // Prevents enqueuing the same request twice. 0 is the id that the callbacks receive as
            // taskId.
            if (!request.isStarted()) {
                queue.add(0, request, this);
            }
        }

        @Override
        public void onCancel(int taskId) {
            EventBus.getDefault().post(new OnCancelEvent(taskId));
        }

        /**
         * Checks the error classes in order, so the first match wins and any other type gets the
         * unknown reason. The reason is placed into the download_error format for the toast, then
         * the error event is posted.
         */
        @Override
        public void onDownloadError(int taskId, Exception e) {
            Logger.i(e.toString());
            String format = getString(R.string.download_error);
            String msg = null;
            if(e instanceof ServerError) {
                msg = getString(R.string.download_error_server);
            } else if(e instanceof NetworkError) {
                msg = getString(R.string.download_error_network);
            } else if(e instanceof StorageReadWriteError) {
                msg = getString(R.string.download_error_storage);
            } else if(e instanceof StorageSpaceNotEnoughError) {
                msg = getString(R.string.download_error_space);
            } else if(e instanceof TimeoutError) {
                msg = getString(R.string.download_error_timeout);
            } else if(e instanceof UnKnownHostError) {
                msg = getString(R.string.download_error_un_know_host);
            } else if(e instanceof URLError) {
                msg = getString(R.string.download_error_url);
            } else {
                msg = getString(R.string.download_error_un);
            }
            CustomToast.show(String.format(Locale.getDefault(), format, msg));
            EventBus.getDefault().post(new OnDownloadErrorEvent(taskId, e));
        }

        @Override
        public void onFinish(int taskId, String filePath) {
            EventBus.getDefault().post(new OnFinishEvent(taskId, filePath));
        }

        @Override
        public void onProgress(int taskId, int progress, long fileCount) {
            // If onStart reported 2048, each later progress event carries 2048 as the total, next
            // to progress and fileCount.
            EventBus.getDefault().post(new OnProgressEvent(taskId, progress, fileCount, totalSize));
        }

        @Override
        public void onStart(int taskId, boolean isResume, long rangeSize, Headers headers, long allCount) {
            totalSize = allCount;
            EventBus.getDefault().post(new OnStartEvent(taskId, isResume, rangeSize, headers, allCount));
        }
    }

}
