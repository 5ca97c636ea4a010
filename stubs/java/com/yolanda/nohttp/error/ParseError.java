// Stand-in for the NoHttp library (com.yolanda.nohttp.error.ParseError): the response body could not be parsed.
package com.yolanda.nohttp.error;

public class ParseError extends Exception {

    public ParseError(String message) {
        super(message);
    }
}
