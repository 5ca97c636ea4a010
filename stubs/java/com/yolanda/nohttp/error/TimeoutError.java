// Stand-in for the NoHttp library (com.yolanda.nohttp.error.TimeoutError): connecting or reading timed out.
package com.yolanda.nohttp.error;

public class TimeoutError extends Exception {

    public TimeoutError(String message) {
        super(message);
    }
}
