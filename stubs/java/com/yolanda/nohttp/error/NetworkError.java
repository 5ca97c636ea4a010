// Stand-in for the NoHttp library (com.yolanda.nohttp.error.NetworkError): the network failed (connection refused, reset, other I/O).
package com.yolanda.nohttp.error;

public class NetworkError extends Exception {

    public NetworkError(String message) {
        super(message);
    }
}
