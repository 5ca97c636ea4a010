// Stand-in for the NoHttp library (com.yolanda.nohttp.error.NotFoundCacheError): no cached response was found (the replacement keeps no cache, so it is never raised).
package com.yolanda.nohttp.error;

public class NotFoundCacheError extends Exception {
}
