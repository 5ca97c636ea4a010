// Stand-in for the NoHttp library (com.yolanda.nohttp.URLConnectionNetworkExecutor): names the
// HttpURLConnection transport, which is the only one the replacement has.
package com.yolanda.nohttp;

public class URLConnectionNetworkExecutor {
}
