// Stand-in for the NoHttp library (com.yolanda.nohttp.PosterHandler): the Handler on the main
// looper through which the queues deliver their callbacks.
package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

public class PosterHandler extends Handler {

    private static PosterHandler instance;

    private PosterHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized PosterHandler getInstance() {
        if (instance == null) {
            instance = new PosterHandler();
        }
        return instance;
    }
}
