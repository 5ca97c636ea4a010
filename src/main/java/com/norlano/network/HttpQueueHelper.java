/*
 * Holds one NoHttp request queue and one download queue, each with three workers, in static fields
 * shared by every instance. The factory methods build a fresh instance on each call, and
 * constructing one lazily creates the queue it needs. Every request gets an SSL socket factory
 * that trusts the certificate bundled in the app's assets. Downloads are also recorded in the
 * application's download map under their tag, so cancelDownload can stop them by sign.
 */
package com.norlano.network;

import android.os.Build;

import com.norlano.HSApplication;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpQueueHelper {

    /**
     * Created on first need and kept for the life of the process; all instances share it.
     */
    private static RequestQueue requestQueue = null;
    private static DownloadQueue downloadQueue = null;

    private HttpQueueHelper() {
        requestQueue = getRequestQueue();
        downloadQueue = getDownloadQueue();
    }

    /**
     * Type 0 ensures the request queue and type 1 the download queue. Any other value creates
     * neither, so addRequest or addDownload then rely on a queue made earlier.
     */
    private HttpQueueHelper(int queueType) {
        if (queueType == 0) {
            requestQueue = getRequestQueue();
        } else if (queueType == 1) {
            downloadQueue = getDownloadQueue();
        }
    }

    public static synchronized HttpQueueHelper getInstance() {
        return new HttpQueueHelper();
    }

    public static synchronized HttpQueueHelper getInstanceForType(int queueType) {
        return new HttpQueueHelper(queueType);
    }

    /**
     * Reads the bundled X.509 certificate and stores it as the only entry of an empty in-memory
     * PKCS12 key store. Trust managers are built from that store, so server chains must lead to
     * this certificate. The store holds no private key, so no client certificate is offered. The
     * context is rebuilt on every call.
     */
    public static SSLContext createSslContext() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        InputStream caInputStream = HSApplication.getContext().getAssets().open("hs.cer");
        Certificate ca;
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        ca = cf.generateCertificate(caInputStream);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("trust", ca);
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, null);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
        return sslContext;
    }

    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            synchronized (RequestQueue.class) {
                if (requestQueue == null) {
                    // Three requests run at once; further ones wait in the queue.
                    requestQueue = NoHttp.newRequestQueue(3);
                }
            }
        }
        return requestQueue;
    }

    private synchronized DownloadQueue getDownloadQueue() {
        if (downloadQueue == null) {
            synchronized (DownloadQueue.class) {
                if (downloadQueue == null) {
                    downloadQueue = NoHttp.newDownloadQueue(3);
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            HSApplication.getContext().getExternalFilesDirs(null);
        }
        return downloadQueue;
    }

    /**
     * A new SSL context is built for each request. If building it throws, the error is printed and
     * the request is never queued, so its listener gets no callback.
     */
    public <T> void addRequest(int what, Request<T> request, OnResponseListener responseListener) {
        try {
            SSLContext sslContext = createSslContext();
            if (sslContext != null) {
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                request.setSSLSocketFactory(sslSocketFactory);
                requestQueue.add(what, request, responseListener);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public <T> void addDownload(int what, String url, DownloadRequest request, DownloadListener downloadListener) {
        downloadQueue.add(what, request, downloadListener);
        // url here is the download tag passed by HttpHelper.download, and it becomes the map key.
        HSApplication.getDownloadRequests().put(url, request);
    }

    /**
     * Cancels every queued or running request whose cancel sign is sign; HttpHelper uses its
     * context as the sign.
     */
    public void cancelRequest(Object sign) {
        if (requestQueue != null) {
            requestQueue.cancelBySign(sign);
        }
    }

    public void cancelDownload(Object sign) {
        if (downloadQueue != null) {
            downloadQueue.cancelBySign(sign);
        }
        // A download tagged name.hs is found from the sign name: cancelDownload("abc") cancels and
        // removes the entry keyed "abc.hs".
        String key = sign + ".hs";
        if (HSApplication.getDownloadRequests().containsKey(key)) {
            HSApplication.getDownloadRequests().get(key).cancel();
            HSApplication.getDownloadRequests().remove(key);
        }
    }
}
