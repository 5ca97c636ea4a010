// Stand-in for the NoHttp library (com.yolanda.nohttp.error.UnKnownHostError): the host name could not be resolved.
package com.yolanda.nohttp.error;

public class UnKnownHostError extends Exception {

    public UnKnownHostError(String message) {
        super(message);
    }
}
