/*
 * Sends JSON POSTs, uploads and downloads through the shared NoHttp queues and acts as its own
 * response listener. Its callbacks read the listener, URL helper and cache key stored by the
 * latest send call, so one instance carries one call's state, and a second send replaces it. A
 * reply with state 0 is cached and passed on as success. Any other state, and any transport
 * failure, goes first to the listener's onFailed. If the listener does not claim it, the helper
 * falls back to a toast, a login or upgrade screen, or an error dialog.
 */
package com.norlano.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.ErrorDialogActivity;
import com.norlano.activity.LoginActivity;
import com.norlano.activity.UpgradeActivity;
import com.norlano.common.ActivityStack;
import com.norlano.common.LocalJsonCache;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.NotFoundCacheError;
import com.yolanda.nohttp.error.ParseError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

import java.io.File;
import java.net.ProtocolException;

import org.json.JSONObject;

public class HttpHelper implements OnResponseListener<JSONObject> {

    /**
     * Handed to the queue as the request's code; onSucceed compares the code it gets back against
     * 11 to route upload results.
     */
    private int requestCode = 0;
    /**
     * Used as the cancel sign of every request and as the launch context for the login, upgrade
     * and error screens.
     */
    private Context context = null;
    private HttpListener listener = null;
    private UrlHelper urlHelper = null;
    /**
     * Key under which a successful reply is saved; every send method except download sets it.
     */
    private String cacheKey;

    public HttpHelper(int requestCode, Context context) {
        this.requestCode = requestCode;
        this.context = context;
    }

    public HttpHelper(Context context) {
        this(0, context);
    }

    public void sendRequest(int requestCode, Request request, OnResponseListener listener) {
        // Type 0 selects the request queue; sendDownload uses type 1 for the download queue.
        HttpQueueHelper.getInstanceForType(0).addRequest(requestCode, request, listener);
    }

    @Override
    public void onStart(int reqCode) {
    }

    /**
     * Handles a reply that arrived but carries a nonzero state. hasCache is true only when
     * LocalJsonCache holds a non-empty entry for urlHelper, so the listener can fall back to
     * cached data. If the listener returns true nothing else happens. Otherwise state 1 shows msg,
     * 2 logs out and opens login, 4 opens the upgrade screen, 5 opens an error dialog, and any
     * other state is ignored.
     */
    protected void handleState(int reqCode, Response<JSONObject> response) {
        boolean handled = false;
        JsonObject json = new JsonObject(response.get());
        if (listener != null) {
            boolean cacheAvailable = false;
            if (urlHelper != null) {
                LocalJsonCache.CacheData cache = LocalJsonCache.getCache(urlHelper);
                if (cache != null) {
                    JSONObject cacheJson = cache.toJson();
                    if (cacheJson != null)
                        cacheAvailable = cacheJson.length() > 0;
                }
            }
            handled = listener.onFailed(json, reqCode, cacheAvailable);
        }
        if (!handled) {
            int state = json.getInt("state");
            String msg = json.getString("msg");
            switch (state) {
                case 1:
                    CustomToast.show(msg);
                    break;
                case 2:
                    HSApplication.logout();
                    CustomToast.show(msg);
                    Intent login = new Intent(context, LoginActivity.class);
                    // An Activity starts login for result with request code 100; any other context
                    // needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(login, 100);
                    } else {
                        context.startActivity(login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                case 4:
                    CustomToast.show(msg);
                    Intent upgrade = new Intent(context, UpgradeActivity.class);
                    // Same pattern as login, with request code 101.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(upgrade, 101);
                    } else {
                        context.startActivity(upgrade.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                case 5:
                    // A context other than an Activity starts the dialog in a new task, and only an
                    // Activity context is pushed onto ActivityStack.
                    Intent errorDialog = new Intent(context, ErrorDialogActivity.class);
                    if (!(context instanceof Activity)) {
                        errorDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    errorDialog.putExtra("msg", msg);
                    // action, action_url, cancel and close are forwarded for the dialog to act on;
                    // a missing cancel or close flag reads as false.
                    String action = json.getString("action");
                    String actionUrl = json.getString("action_url");
                    boolean cancel = json.getFlag("cancel");
                    boolean close = json.getFlag("close");
                    errorDialog.putExtra("action", action);
                    errorDialog.putExtra("action_url", actionUrl);
                    errorDialog.putExtra("cancel", cancel);
                    errorDialog.putExtra("close", close);
                    context.startActivity(errorDialog);

                    if (context instanceof Activity) {
                        ActivityStack.push((Activity) context);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void sendDownload(int requestCode, String tag, DownloadRequest request, DownloadListener listener) {
        HttpQueueHelper.getInstanceForType(1).addDownload(requestCode, tag, request, listener);
    }

    /**
     * Stores url and listener for the callbacks, then POSTs url's params plus the common device
     * fields. The context is the cancel sign, so HttpQueueHelper.cancelRequest(context) drops this
     * request.
     */
    public void postJson(UrlHelper url, HttpListener listener) {
        this.urlHelper = url;
        this.cacheKey = url.getCacheKey();
        this.listener = listener;
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(url.getRequestUrl(), RequestMethod.POST);
        request.add(url.getParams());
        request.setCancelSign(context);
        sendRequest(requestCode, request, this);
    }

    /**
     * Like postJson, this sets cacheKey, so a success is cached under the upload's own key.
     */
    public void uploadFile(UrlHelper url, String file, HttpListener listener) {
        this.urlHelper = url;
        this.cacheKey = url.getCacheKey();
        this.listener = listener;
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(url.getRequestUrl(), RequestMethod.POST);
        request.add(url.getParams());
        File f = new File(file);
        request.add("file", new FileBinary(f));
        request.setCancelSign(context);
        sendRequest(requestCode, request, this);
    }

    private String filePath;
    private UploadListener uploadListener;

    /**
     * Sets only cacheKey, uploadListener and filePath; urlHelper and listener keep whatever an
     * earlier call left. A success reaches uploadListener only if this helper was built with
     * request code 11; otherwise it goes to listener.
     */
    public void uploadFileWithListener(UrlHelper url, String file, UploadListener listener) {
        this.cacheKey = url.getCacheKey();
        this.uploadListener = listener;
        this.filePath = file;
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(url.getRequestUrl(), RequestMethod.POST);
        request.add(url.getParams());
        File f = new File(filePath);
        request.add("file", new FileBinary(f));
        request.setCancelSign(context);
        sendRequest(requestCode, request, this);
    }

    /**
     * Saves into Utils.getCacheDir() with tag as the file name and as the key in the application's
     * download map, which cancelDownload looks up as sign plus ".hs". The referer header is the
     * download URL itself.
     */
    public void download(UrlHelper url, String tag, DownloadListener listener) {
        DownloadRequest request = NoHttp.createDownloadRequest(
                url.getUrl(),
                Utils.getCacheDir(),
                tag,
                true,
                false);
        request.setHeader("referer", url.getUrl());
        sendDownload(requestCode, tag, request, listener);
    }

    @Override
    public void onSucceed(int reqCode, Response<JSONObject> response) {
        // Only state 0 counts as success; any other state is handed to handleState and nothing is
        // cached.
        JsonObject json = new JsonObject(response.get());
        Logger.i(json.toString());
        int state = json.getInt("state");
        if (state != 0) {
            handleState(reqCode, response);
            return;
        }

        // cache_sec is capped at one day: 172800 becomes 86400, while 600 stays 600.
        final int ONE_DAY = 24 * 60 * 60;
        int cacheSec = json.getInt("cache_sec");
        cacheSec = cacheSec > ONE_DAY ? ONE_DAY : cacheSec;
        // The raw reply is encoded and saved before any listener runs, so a listener that reads
        // the cache already sees this reply.
        LocalJsonCache.saveCache(cacheKey, Utils.encodeWithHeader(response.get().toString()), cacheSec);
        // Code 11 routes success to uploadListener with the server's file_name; every other code
        // goes to listener.
        if (reqCode == 11) {
            if (uploadListener != null) {
                String fileName = json.getString("file_name");
                uploadListener.onUploadSucceed(fileName, reqCode, filePath);
            }
        } else {
            if (listener != null) {
                listener.onSucceed(json, reqCode);
            }
        }
    }

    /**
     * Called on transport failure. The listener's onFailed is asked first, with hasCache worked
     * out as in handleState. If an uploadListener is set, its answer alone decides whether the
     * error is claimed; otherwise the listener's answer decides. With neither set, the toast
     * always shows.
     */
    @Override
    public void onFailed(int reqCode, Response<JSONObject> response) {
        boolean handled = false;

        if (listener != null) {
            LocalJsonCache.CacheData data;
            JSONObject cacheJson;
            if (null != urlHelper
                    && null != (data = LocalJsonCache.getCache(urlHelper))
                    && null != (cacheJson = data.toJson())
                    && cacheJson.length() > 0) handled = true;
            JsonObject json = new JsonObject(response.get());
            handled = listener.onFailed(json, reqCode, handled);
        }

        boolean claimed;
        if (null != uploadListener) {
            claimed = uploadListener.onUploadFailed(reqCode, filePath);
        } else {
            claimed = handled;
        }
        if (!claimed) {
            // Maps the NoHttp exception type to a message string; ProtocolException stands for an
            // unsupported request method, and anything unrecognized gets the generic message.
            Exception exception = response.getException();
            if (exception instanceof NetworkError) {
                CustomToast.show(context, R.string.error_please_check_network);
            } else if (exception instanceof TimeoutError) {
                CustomToast.show(context, R.string.error_timeout);
            } else if (exception instanceof UnKnownHostError) {
                CustomToast.show(context, R.string.error_not_found_server);
            } else if (exception instanceof URLError) {
                CustomToast.show(context, R.string.error_url_error);
            } else if (exception instanceof NotFoundCacheError) {
                CustomToast.show(context, R.string.error_not_found_cache);
            } else if (exception instanceof ProtocolException) {
                CustomToast.show(context, R.string.error_system_unsupport_method);
            } else if (exception instanceof ParseError) {
                CustomToast.show(context, R.string.error_parse_data_error);
            } else {
                CustomToast.show(context, R.string.error_unknow);
            }
        }
    }

    @Override
    public void onFinish(int reqCode) {
        if (listener != null) {
            // The boolean from onFinish is ignored.
            listener.onFinish(reqCode);
        }
    }

    /**
     * onFailed is called both for transport failures and nonzero states; returning true
     * suppresses the toast or navigation.
     */
    public interface HttpListener {
        /**
         * Receives only replies with state 0, after they have been cached.
         */
        public void onSucceed(JsonObject json, int reqCode);

        public boolean onFailed(JsonObject json, int reqCode, boolean hasCache);

        public boolean onFinish(int reqCode);
    }

    /**
     * Used by uploadFileWithListener; onUploadFailed returning true suppresses the error toast.
     */
    public interface UploadListener {
        /**
         * fileName is the server's file_name field and filePath the local path that was uploaded.
         */
        public void onUploadSucceed(String fileName, int reqCode, String filePath);

        public boolean onUploadFailed(int reqCode, String filePath);
    }
}
