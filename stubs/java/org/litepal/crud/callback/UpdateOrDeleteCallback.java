// Stand-in for the LitePal ORM (org.litepal.crud.callback.UpdateOrDeleteCallback): told on the main
// looper how many rows an async update changed.
package org.litepal.crud.callback;

public interface UpdateOrDeleteCallback {

    void onFinish(int rowsAffected);
}
