// Stand-in for the NoHttp library (com.yolanda.nohttp.download.DownloadQueue): runs downloads on a
// pool of background threads over HttpURLConnection, writing to <fileName>.nohttp and renaming it
// when complete, and delivers the DownloadListener callbacks on the main looper. A download
// cancelled while waiting is dropped silently; one cancelled while running reports onCancel and
// keeps its part for a later range resume.
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.PosterHandler;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.StorageReadWriteError;
import com.yolanda.nohttp.error.StorageSpaceNotEnoughError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class DownloadQueue {

    private final ExecutorService executor;
    private final List<DownloadRequest> unStarted = new ArrayList<>();
    private final List<DownloadRequest> unFinished = new ArrayList<>();

    public DownloadQueue(int threadPoolSize) {
        executor = NoHttp.newExecutor(threadPoolSize, "NoHttp-download");
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        request.canceled = false;
        request.started = true;
        synchronized (this) {
            unStarted.add(request);
            unFinished.add(request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadQueue.this) {
                    unStarted.remove(request);
                }
                if (!request.canceled) {
                    download(what, request, listener == null ? null : new MainThreadListener(listener));
                }
                request.started = false;
                synchronized (DownloadQueue.this) {
                    unFinished.remove(request);
                }
            }
        });
    }

    public synchronized void cancelBySign(Object sign) {
        for (DownloadRequest request : unFinished) {
            if (sign != null && sign.equals(request.cancelSign)) {
                request.cancel();
            }
        }
    }

    public synchronized void cancelAll() {
        for (DownloadRequest request : unFinished) {
            request.cancel();
        }
    }

    public synchronized int unStartSize() {
        return unStarted.size();
    }

    public synchronized int unFinishSize() {
        return unFinished.size();
    }

    private void download(int what, DownloadRequest request, DownloadListener listener) {
        File file = new File(request.fileFolder, request.fileName);
        File part = new File(request.fileFolder, request.fileName + ".nohttp");
        HttpURLConnection connection = null;
        try {
            if (file.exists()) {
                if (!request.isDeleteOld) {
                    if (listener != null) {
                        listener.onFinish(what, file.getAbsolutePath());
                    }
                    return;
                }
                file.delete();
            }
            if (!request.isRange) {
                part.delete();
            }
            long rangeSize = part.exists() ? part.length() : 0;
            connection = NoHttp.openConnection(request.url);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (rangeSize > 0) {
                connection.setRequestProperty("Range", "bytes=" + rangeSize + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416) {
                // The part on disk does not fit the file any more: start over next time.
                part.delete();
            }
            if (code >= 400) {
                throw new ServerError("HTTP " + code + " " + connection.getResponseMessage());
            }
            boolean isResume = code == 206;
            if (!isResume) {
                rangeSize = 0;
            }
            long length = connection.getContentLengthLong();
            long allCount = length < 0 ? 0 : rangeSize + length;
            OutputStream out;
            try {
                File folder = new File(request.fileFolder);
                folder.mkdirs();
                if (length > 0 && folder.getUsableSpace() < length) {
                    throw new StorageSpaceNotEnoughError(folder.getAbsolutePath());
                }
                out = new FileOutputStream(part, isResume);
            } catch (IOException e) {
                throw new StorageReadWriteError(e.getMessage());
            }
            if (listener != null) {
                listener.onStart(what, isResume, rangeSize, new Headers(connection.getHeaderFields()), allCount);
            }
            long fileCount = rangeSize;
            int lastProgress = -1;
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                int read;
                while (!request.canceled && (read = in.read(buffer)) != -1) {
                    try {
                        out.write(buffer, 0, read);
                    } catch (IOException e) {
                        throw new StorageReadWriteError(e.getMessage());
                    }
                    fileCount += read;
                    int progress = allCount > 0 ? (int) (fileCount * 100 / allCount) : 0;
                    if (progress != lastProgress && listener != null) {
                        lastProgress = progress;
                        listener.onProgress(what, progress, fileCount);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            if (request.canceled) {
                if (listener != null) {
                    listener.onCancel(what);
                }
                return;
            }
            if (!part.renameTo(file)) {
                throw new StorageReadWriteError(file.getAbsolutePath());
            }
            if (listener != null) {
                listener.onFinish(what, file.getAbsolutePath());
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onDownloadError(what, NoHttp.toError(e));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Hands each callback over to the main looper, in order.
     */
    private static class MainThreadListener implements DownloadListener {

        private final DownloadListener listener;

        MainThreadListener(DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStart(final int what, final boolean isResume, final long rangeSize, final Headers responseHeaders, final long allCount) {
            PosterHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(what, isResume, rangeSize, responseHeaders, allCount);
                }
            });
        }

        @Override
        public void onProgress(final int what, final int progress, final long fileCount) {
            PosterHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(what, progress, fileCount);
                }
            });
        }

        @Override
        public void onFinish(final int what, final String filePath) {
            PosterHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(what, filePath);
                }
            });
        }

        @Override
        public void onDownloadError(final int what, final Exception exception) {
            PosterHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadError(what, exception);
                }
            });
        }

        @Override
        public void onCancel(final int what) {
            PosterHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel(what);
                }
            });
        }
    }
}
