// Stand-in for the NoHttp library (com.yolanda.nohttp.FileBinary): a file sent as a multipart part.
package com.yolanda.nohttp;

import java.io.File;

public class FileBinary {

    private final File file;

    public FileBinary(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
