// Stand-in for the NoHttp library (com.yolanda.nohttp.Logger): the replacement writes no log, so
// the debug switch is a no-op.
package com.yolanda.nohttp;

public class Logger {

    public static void setDebug(boolean debug) {
    }
}
