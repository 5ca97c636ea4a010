// Stand-in for the NoHttp library (com.yolanda.nohttp.NoHttp), which no registry serves: a small
// working replacement over HttpURLConnection. It makes the request and download queues and the
// requests, opens every connection with the configured timeouts and makes the queues' thread pools.
package com.yolanda.nohttp;

import android.content.Context;

import com.yolanda.nohttp.cache.DBCacheStore;
import com.yolanda.nohttp.cookie.DBCookieStore;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NoHttp {

    private static int connectTimeout = 10 * 1000;
    private static int readTimeout = 10 * 1000;
    private static DownloadQueue downloadQueue;

    public static void initialize(Context context, Config config) {
        connectTimeout = config.connectTimeout;
        readTimeout = config.readTimeout;
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static DownloadQueue newDownloadQueue() {
        return newDownloadQueue(3);
    }

    public static DownloadQueue newDownloadQueue(int threadPoolSize) {
        return new DownloadQueue(threadPoolSize);
    }

    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (downloadQueue == null) {
            downloadQueue = newDownloadQueue();
        }
        return downloadQueue;
    }

    public static Request<JSONObject> createJsonObjectRequest(String url, RequestMethod method) {
        return new Request<JSONObject>(url, method) {
            @Override
            protected JSONObject parse(String body) throws Exception {
                return new JSONObject(body);
            }
        };
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, fileName, isRange, isDeleteOld);
    }

    /**
     * Opens a connection to url with the configured timeouts (used by the queues).
     */
    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return connection;
    }

    /**
     * A pool of threadPoolSize daemon threads named name (used by the queues).
     */
    public static ExecutorService newExecutor(int threadPoolSize, final String name) {
        return Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Maps a failure to NoHttp's error types (used by the queues). ProtocolException and the
     * library's own errors pass through unchanged.
     */
    public static Exception toError(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return new TimeoutError(e.getMessage());
        } else if (e instanceof UnknownHostException) {
            return new UnKnownHostError(e.getMessage());
        } else if (e instanceof MalformedURLException) {
            return new URLError(e.getMessage());
        } else if (e instanceof IOException && !(e instanceof ProtocolException)) {
            return new NetworkError(e.getMessage());
        }
        return e;
    }

    /**
     * Global settings. Responses and cookies are not stored by this replacement (the app keeps its
     * own JSON cache), so the stores and the executor are accepted and not used.
     */
    public static class Config {

        private int connectTimeout = 10 * 1000;
        private int readTimeout = 10 * 1000;

        public Config setConnectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Config setReadTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }

        public Config setCacheStore(DBCacheStore cacheStore) {
            return this;
        }

        public Config setCookieStore(DBCookieStore cookieStore) {
            return this;
        }

        public Config setNetworkExecutor(URLConnectionNetworkExecutor executor) {
            return this;
        }
    }
}
