// Stand-in for the NoHttp library (com.yolanda.nohttp.cache.DBCacheStore): the replacement keeps no
// HTTP cache (the app caches its JSON itself), so the switch is accepted and not used.
package com.yolanda.nohttp.cache;

import android.content.Context;

public class DBCacheStore {

    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        return this;
    }
}
