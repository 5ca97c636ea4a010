// Stand-in for the NoHttp library (com.yolanda.nohttp.error.StorageReadWriteError): a download could not be written to its file.
package com.yolanda.nohttp.error;

public class StorageReadWriteError extends Exception {

    public StorageReadWriteError(String message) {
        super(message);
    }
}
