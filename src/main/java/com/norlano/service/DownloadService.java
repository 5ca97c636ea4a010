/*
 * Bound service that starts, pauses and tracks video downloads. It mirrors each task's state into
 * the video download database and posts each download callback as a sticky DownloadEvent on
 * EventBus. startDownloads assigns a new task id, maps it to the video id in taskVideoIds and
 * hands the request to HttpHelper with the shared listener. The listener then resolves each
 * callback's taskId through that map to update the right row. onCreate creates the binder,
 * database helper and map, so it must run before any bind or callback.
 */
package com.norlano.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseIntArray;

import com.orhanobut.logger.Logger;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.database.DBHelperVideoDownload;
import com.norlano.event.DownloadEvent;
import com.norlano.event.OnCancelEvent;
import com.norlano.event.OnDownloadErrorEvent;
import com.norlano.event.OnFinishEvent;
import com.norlano.event.OnProgressEvent;
import com.norlano.event.OnStartEvent;
import com.norlano.network.HttpHelper;
import com.norlano.network.HttpQueueHelper;
import com.norlano.network.UrlHelper;
import com.norlano.widget.CustomToast;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.StorageReadWriteError;
import com.yolanda.nohttp.error.StorageSpaceNotEnoughError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：下载服务
 */
public class DownloadService extends Service {
    /**
     * Task id to video id, filled by startDownloads and read by every listener callback. No code
     * here removes entries, so earlier task ids stay resolvable.
     */
    public Map<Integer, String> taskVideoIds;
    /**
     * Starts at -1 so the first task id is 0. Ids only increase and key taskVideoIds.
     */
    private int taskCounter = -1;
    private DownloadBinder binder;
    private DBHelperVideoDownload dbHelper = null;

    private int nextTaskId() {
        taskCounter++;
        return taskCounter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class DownloadBinder extends Binder {
        /**
         * A null bundle is ignored. A missing or empty value array only shows a toast and consumes
         * no task id.
         */
        public void startDownloads(Bundle bundle) {
            if (bundle != null) {
                if (dbHelper == null) {
                    dbHelper = DBHelperVideoDownload.getInstance();
                }
                final String[] value = bundle.getStringArray("value");
                if (value == null || value.length == 0) {
                    CustomToast.show("加载数据失败，请稍后刷新重试！");
                } else {
                    int taskId = nextTaskId();
                    UrlHelper url = new UrlHelper(bundle.getString("url"));
                    HttpHelper helper = new HttpHelper(taskId, DownloadService.this);
                    // The two callers use different array layouts. Detail entries hold the video
                    // id at 6 and a state at 13 and are inserted. Other entries hold the video id
                    // at 2 and a state at 0 and are updated.
                    if (bundle.getBoolean("from_detail", false)) {
                        final String videoId = value[6];
                        // When three or more requests are already registered, the state slot is
                        // overwritten with 3 before the row is saved, and the user is told the
                        // task waits. The download call below still runs.
                        if (HSApplication.getDownloadRequests().size() >= 3) {
                            CustomToast.show("可同时进行三个下载任务！已添加至下载等待区！");
                            value[13] = String.valueOf(3);
                        } else {
                            CustomToast.show("开始下载");
                        }
                        // The detail branch inserts a new row, while the other branch only updates
                        // existing rows through updateDownloadStates.
                        dbHelper.insertVideo(value);
                        // The mapping is stored before download is called, so any callback for
                        // this taskId can find its video id.
                        taskVideoIds.put(taskId, videoId);
                        helper.download(url, videoId + ".hs", listener);
                    } else {
                        final String videoId = value[2];
                        if (HSApplication.getDownloadRequests().size() >= 3) {
                            CustomToast.show("可同时进行三个下载任务！已添加至下载等待区！");
                            value[0] = String.valueOf(3);
                        } else {
                            CustomToast.show("开始下载");
                        }
                        dbHelper.updateDownloadStates(value);
                        taskVideoIds.put(taskId, videoId);
                        // These downloads follow the same file-naming rule.
                        helper.download(url, videoId + ".hs", listener);
                    }
                }
            }
        }

        /**
         * Cancels by video id in the type 1 queue helper, then marks the row through queueVideo.
         * dbHelper was set in onCreate.
         */
        public void pauseDownload(String id) {
            HttpQueueHelper.getInstanceForType(1).cancelDownload(id);
            dbHelper.queueVideo(id);
            CustomToast.show("暂停下载");
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        if (binder == null) {
            binder = new DownloadBinder();
        }
        dbHelper = DBHelperVideoDownload.getInstance();
        taskVideoIds = new HashMap<>();
    }


    /**
     * The last percentage each task reported, by task id; a task not yet reported counts as 0.
     */
    private SparseIntArray lastProgress = new SparseIntArray();
    /**
     * One listener serves every task started through the binder and tells tasks apart only by
     * taskId. Every event is a DownloadEvent told apart by its title. Because EventBus keeps one
     * sticky event per class, a late subscriber sees only the latest event, whatever its title.
     */
    private DownloadListener listener = new DownloadListener() {

        @Override
        public void onCancel(int taskId) {
            // Cancel and error write the same state pair for the video. Cancel also calls
            // cancelDownload for that video id in the type 1 queue helper, as onFinish does.
            dbHelper.updateDownloadState(taskVideoIds.get(taskId), "1", "0");
            HttpQueueHelper.getInstanceForType(1).cancelDownload(taskVideoIds.get(taskId));
            DownloadEvent<OnCancelEvent> event = new DownloadEvent<>();
            event.setTitle("on_cancel");
            // The full id map goes with every event so subscribers can resolve taskId to a video
            // id.
            event.setParams(taskVideoIds);
            event.setData(new OnCancelEvent(taskId));
            EventBus.getDefault().postSticky(event);
        }

        @Override
        public void onDownloadError(int taskId, Exception e) {
            Logger.i(e.toString());
            String err = null;
            String format = getString(R.string.download_error);
            if (e instanceof ServerError) {
                err = getString(R.string.download_error_server);
            } else if (e instanceof NetworkError) {
                err = getString(R.string.download_error_network);
            } else if (e instanceof StorageReadWriteError) {
                err = getString(R.string.download_error_storage);
            } else if (e instanceof StorageSpaceNotEnoughError) {
                err = getString(R.string.download_error_space);
            } else if (e instanceof TimeoutError) {
                err = getString(R.string.download_error_timeout);
            } else if (e instanceof UnKnownHostError) {
                err = getString(R.string.download_error_un_know_host);
            } else if (e instanceof URLError) {
                err = getString(R.string.download_error_url);
            } else {
                err = getString(R.string.download_error_un);
            }

            CustomToast.show(String.format(Locale.getDefault(), format, err));
            dbHelper.updateDownloadState(taskVideoIds.get(taskId), "1", "0");
            DownloadEvent<OnDownloadErrorEvent> event = new DownloadEvent<>();
            event.setTitle("on_error");
            event.setParams(taskVideoIds);
            event.setData(new OnDownloadErrorEvent(taskId, e));
            EventBus.getDefault().postSticky(event);
        }

        @Override
        public void onFinish(int taskId, String filePath) {
            Logger.d("local video path  ==> " + filePath);
            CustomToast.show("下载完成！");
            dbHelper.completeVideo(taskVideoIds.get(taskId));
            HttpQueueHelper.getInstanceForType(1).cancelDownload(taskVideoIds.get(taskId));
            DownloadEvent<OnFinishEvent> event = new DownloadEvent<>();
            event.setTitle("on_finish");
            event.setParams(taskVideoIds);
            event.setData(new OnFinishEvent(taskId, filePath));
            EventBus.getDefault().postSticky(event);
        }

        @Override
        public void onProgress(int taskId, int progress, long fileCount) {
            //只有进度不同的时候才更新数据库和发送EventBus消息
            if (lastProgress.get(taskId) != progress) {
                dbHelper.updateVideoProgress(taskVideoIds.get(taskId), String.valueOf(progress));
                lastProgress.put(taskId, progress);
                DownloadEvent<OnProgressEvent> event = new DownloadEvent<>();
                event.setTitle("on_progress");
                event.setParams(taskVideoIds);
                event.setData(new OnProgressEvent(taskId, progress, fileCount));
                EventBus.getDefault().postSticky(event);
            }
        }

        @Override
        public void onStart(int taskId, boolean isResume, long rangeSize, Headers headers, long allCount) {
            // Stores the reported total size as videoSize and sets downloadState to 0 for the
            // video before posting the start event.
            ContentValues values = new ContentValues();
            values.put("videoSize", allCount);
            values.put("downloadState", 0);
            dbHelper.updateVideo(values, taskVideoIds.get(taskId));
            DownloadEvent<OnStartEvent> event = new DownloadEvent<>();
            event.setTitle("on_start");
            event.setParams(taskVideoIds);
            event.setData(new OnStartEvent(taskId, isResume, rangeSize, headers, allCount));
            EventBus.getDefault().postSticky(event);
        }
    };
}
