// Stand-in for the NoHttp library (com.yolanda.nohttp.download.DownloadRequest): one file to fetch
// into fileFolder/fileName. isRange resumes a part left by an earlier attempt; isDeleteOld fetches
// again over an existing file instead of reporting it as finished.
package com.yolanda.nohttp.download;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequest {

    final String url;
    final String fileFolder;
    final String fileName;
    final boolean isRange;
    final boolean isDeleteOld;
    final Map<String, String> headers = new LinkedHashMap<>();
    Object cancelSign;
    volatile boolean started;
    volatile boolean canceled;

    public DownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setCancelSign(Object sign) {
        cancelSign = sign;
    }

    /**
     * True from the moment the request is queued until it has finished, failed or been cancelled.
     */
    public boolean isStarted() {
        return started;
    }

    public void cancel() {
        canceled = true;
    }
}
