// Stand-in for the NoHttp library (com.yolanda.nohttp.error.StorageSpaceNotEnoughError): a download does not fit in the free space of its folder.
package com.yolanda.nohttp.error;

public class StorageSpaceNotEnoughError extends Exception {

    public StorageSpaceNotEnoughError(String message) {
        super(message);
    }
}
