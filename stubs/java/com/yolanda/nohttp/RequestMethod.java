// Stand-in for the NoHttp library (com.yolanda.nohttp.RequestMethod): the HTTP method of a request.
package com.yolanda.nohttp;

public enum RequestMethod {
    /**
     * Only POST exists here, while NoHttp's enum also has GET, PUT, DELETE, HEAD and other
     * methods.
     */
    POST
}
