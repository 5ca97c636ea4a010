// Stand-in for the LitePal ORM (org.litepal.crud.async.UpdateOrDeleteExecutor): an update waiting
// for listen(), which runs it on a background thread and reports the changed rows to the callback on
// the main looper.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

import java.util.concurrent.Callable;

public class UpdateOrDeleteExecutor {

    private final Callable<Integer> update;

    public UpdateOrDeleteExecutor(Callable<Integer> update) {
        this.update = update;
    }

    public void listen(final UpdateOrDeleteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int rowsAffected;
                try {
                    rowsAffected = update.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(rowsAffected);
                        }
                    });
                }
            }
        }).start();
    }
}
