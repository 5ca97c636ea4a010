/*
 * Carries one path string, set at construction and read through getPath.
 */
package com.norlano.event;

public class BackupEvent {

    private String path;

    public BackupEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
