// Stand-in for the NoHttp library (com.yolanda.nohttp.error.ServerError): the server answered with an HTTP status of 400 or more.
package com.yolanda.nohttp.error;

public class ServerError extends Exception {

    public ServerError(String message) {
        super(message);
    }
}
