// Stand-in for the NoHttp library (com.yolanda.nohttp.Headers): the response headers handed to
// DownloadListener.onStart (name -> values, as HttpURLConnection reports them).
package com.yolanda.nohttp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Headers extends LinkedHashMap<String, List<String>> {

    public Headers(Map<String, List<String>> fields) {
        super(fields);
    }
}
