// Stand-in for the NoHttp library (com.yolanda.nohttp.cookie.DBCookieStore): the app turns cookie
// storage off and the replacement keeps no cookies, so the switch is accepted and not used.
package com.yolanda.nohttp.cookie;

import android.content.Context;

public class DBCookieStore {

    public DBCookieStore(Context context) {
    }

    public DBCookieStore setEnable(boolean enable) {
        return this;
    }
}
