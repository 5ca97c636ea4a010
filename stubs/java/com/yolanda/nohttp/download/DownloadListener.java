// Stand-in for the NoHttp library (com.yolanda.nohttp.download.DownloadListener): the callbacks of
// a queued download, delivered on the main looper. progress is a percentage, fileCount the bytes
// written so far, allCount the whole file's size (0 when the server does not say).
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;

public interface DownloadListener {

    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    void onProgress(int what, int progress, long fileCount);

    void onFinish(int what, String filePath);

    void onDownloadError(int what, Exception exception);

    void onCancel(int what);
}
