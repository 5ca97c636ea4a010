/*
 * Drives the UI for an APK download through NoHttp's download callbacks. The constructor builds a
 * progress dialog that cannot be cancelled by the user, with two buttons: one stops the download
 * and closes the screen, the other stops it and opens the URL in a browser. onStart shows the
 * dialog and records the download in PrefHelper, onProgress moves the bar, onFinish clears the
 * running flag and closes the screen, and onDownloadError shows a failure dialog. The context must
 * be an Activity, because it is cast to one to set a result and to finish.
 */
package com.norlano.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.norlano.util.PrefHelper;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomProgressDialog;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;

public class ApkDownloadListener implements DownloadListener {

    private Context context;
    private CustomProgressDialog progressDialog;
    private String url;
    private String fileName;

    public ApkDownloadListener(final Context context, String fileName, final String url, final boolean forceUpdate) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        // forceUpdate decides the result: when it is false, RESULT_OK is set before finishing, and
        // when it is true, the screen finishes without setting a result.
        progressDialog = new CustomProgressDialog.Builder(context)
                .setCancelable(false)
                .setMessage("正在下载最新版本")
                .setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancels the downloads in NoHttp's queue whose sign is this context.
                        NoHttp.getDownloadQueueInstance().cancelBySign(context);
                        if (!forceUpdate) {
                            ((Activity) context).setResult(Activity.RESULT_OK);
                        }
                        progressDialog.dismiss();
                        ((Activity) context).finish();
                    }
                })
                .setBrowserClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoHttp.getDownloadQueueInstance().cancelBySign(context);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        progressDialog.dismiss();
                        // The progress dialog is dismissed before the browser is launched, and the
                        // download has already been cancelled above, so the app and the browser do
                        // not download at the same time.
                        context.startActivity(intent);
                        if (!forceUpdate) {
                            // In the optional case the screen stays open until the user confirms
                            // with the exit button, then finishes with RESULT_OK.
                            new CustomDialog.Builder(context)
                                    .setMessage("请等待浏览器下载完毕后手动安装")
                                    .setGravity(Gravity.CENTER)
                                    .setCancelable(false)
                                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((Activity) context).setResult(Activity.RESULT_OK);
                                            ((Activity) context).finish();
                                        }
                                    }).create().show();
                        } else {
                            ((Activity) context).finish();
                        }
                    }
                }).create();
    }

    /**
     * Prepare to download.
     */

    @Override
    public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
        progressDialog.show();
        // key_download_id is 1 while a download is in progress; only onFinish sets it back to 0,
        // so it stays 1 after an error or a cancel.
        PrefHelper.putInt("key_download_id", 1);
        PrefHelper.putString("key_download_url", url);
        PrefHelper.putString("apk_download_name", fileName);
    }

    /**
     * Download progress.
     */
    @Override
    public void onProgress(int what, int progress, long fileCount) {
        // The value passed on is NoHttp's progress figure for the download.
        progressDialog.setProgress(progress);
    }

    /**
     * Download completed.
     */
    @Override
    public void onFinish(int what, String filePath) {
        PrefHelper.putInt("key_download_id", 0);
        // The activity finishes before the dialog is dismissed; the null checks cover a listener
        // built with a null context.
        if (context != null) {
            ((Activity) context).finish();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Download error.
     */
    @Override
    public void onDownloadError(int what, Exception exception) {
        Logger.i("DownloadError");
        if (context != null) {
            // The progress dialog stays on screen behind this message until the button is pressed,
            // which then dismisses it and finishes the screen with RESULT_OK.
            new CustomDialog.Builder(context).setMessage("下载失败，请重试！")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.dismiss();
                            ((Activity) context).setResult(Activity.RESULT_OK);
                            ((Activity) context).finish();
                        }
                    }).create().show();
        }
    }

    @Override
    public void onCancel(int what) {
        // Cancelling only logs; the button handlers above already close the dialog and the screen.
        Logger.i("Cancel");
    }

}
