// Stand-in for the NoHttp library (com.yolanda.nohttp.rest.Response): the parsed result of a
// request, or the error it failed with.
package com.yolanda.nohttp.rest;

public class Response<T> {

    private final T result;
    private final Exception exception;

    Response(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    boolean isSucceed() {
        return exception == null;
    }
}
