// Stand-in for the NoHttp library (com.yolanda.nohttp.rest.RequestQueue): runs requests on a pool
// of background threads and delivers onStart, then onSucceed or onFailed, then onFinish on the
// main looper. A request cancelled by its sign gets no further callbacks.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.PosterHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class RequestQueue {

    private final ExecutorService executor;
    private final List<Request<?>> unfinished = new ArrayList<>();

    public RequestQueue(int threadPoolSize) {
        // Requests start running as soon as add queues them, while a NoHttp queue dispatches only
        // after start(), which NoHttp.newRequestQueue calls for it.
        executor = NoHttp.newExecutor(threadPoolSize, "NoHttp-request");
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        request.canceled = false;
        synchronized (unfinished) {
            unfinished.add(request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!request.canceled) {
                    PosterHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!request.canceled) {
                                listener.onStart(what);
                            }
                        }
                    });
                    final Response<T> response = request.execute();
                    PosterHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!request.canceled) {
                                if (response.isSucceed()) {
                                    listener.onSucceed(what, response);
                                } else {
                                    listener.onFailed(what, response);
                                }
                                listener.onFinish(what);
                            }
                        }
                    });
                }
                synchronized (unfinished) {
                    unfinished.remove(request);
                }
            }
        });
    }

    public void cancelBySign(Object sign) {
        synchronized (unfinished) {
            for (Request<?> request : unfinished) {
                if (sign != null && sign.equals(request.cancelSign)) {
                    request.canceled = true;
                }
            }
        }
    }
}
