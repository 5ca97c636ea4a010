// Stand-in for the NoHttp library (com.yolanda.nohttp.error.URLError): the URL is malformed.
package com.yolanda.nohttp.error;

public class URLError extends Exception {

    public URLError(String message) {
        super(message);
    }
}
