/*
 * Caches bitmaps as PNG files in the app images directory, through one shared instance. On
 * creation it trims the directory: if the .cache files exceed the size cap or free external space
 * is low, it deletes the oldest files. saveBitmap writes a bitmap under a caller-supplied name,
 * into either the cache directory or the external app directory.
 */
package com.norlano.common;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.norlano.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageFileCache {

    private static ImageFileCache instance;

    public static ImageFileCache getInstance() {
        synchronized (ImageFileCache.class) {
            if (instance == null) {
                // 209715200 bytes is 200 × 1024 × 1024, the cap on the total size of .cache files.
                instance = new ImageFileCache(Utils.getImagesDir(), 209715200L);
            }
        }
        return instance;
    }

    private String cacheDir;

    public ImageFileCache(String cacheDir, final long maxDirSize) {
        this.cacheDir = cacheDir;
        File[] files = new File(this.cacheDir).listFiles();
        // A missing, unreadable or empty directory leaves nothing to trim.
        if (files == null || files.length <= 0) {
            return;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            long dirSize = 0;
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".cache")) {
                    dirSize += files[i].length();
                }
            }
            // 52428800 bytes is 50 × 1024 × 1024 of free external storage.
            if (dirSize > maxDirSize || getAvailableSize() < 52428800L) {
                // Computed from all files, not only .cache ones. With 10 files the 6 oldest are
                // checked, and any non-.cache file among them is kept.
                int removeCount = (int) (0.5 * files.length + 1);
                // Ascending by last-modified time, so the oldest files come first.
                Arrays.sort(files, new LastModifyComparator());
                for (int i = 0; i < removeCount; i++) {
                    if (files[i].getName().endsWith(".cache")) {
                        files[i].delete();
                    }
                }
            }
        }
    }

    private long getAvailableSize() {
        File storageDir = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(storageDir.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        // Free space is the count of available blocks times the block size.
        return availableBlocks * blockSize;
    }

    /**
     * Returns null when the bitmap or name is missing or writing fails. Only non-external files
     * get the .cache suffix that the constructor trims. The returned path joins pathDir and
     * imageName without adding a separator.
     */
    public String saveBitmap(String imageUrl, Bitmap image, boolean external) {
        String filepath = null;
        if (image != null && !TextUtils.isEmpty(imageUrl)) {
            String imageName;
            String pathDir = cacheDir;
            if (external) {
                imageName = imageUrl;
                pathDir = Utils.getExternalAppDir();
            } else {
                imageName = imageUrl + ".cache";
            }
            File pathFile = new File(pathDir);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            File file = new File(pathDir, imageName);
            try {
                file.createNewFile();
                OutputStream outStream = new FileOutputStream(file);
                image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                outStream.close();
                filepath = pathDir + imageName;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filepath;
    }

    private class LastModifyComparator implements Comparator {

        /**
         * Orders files by lastModified, giving 1, 0 or −1.
         */
        public int compareByModified(File file1, File file2) {
            return (file1.lastModified() > file2.lastModified()) ? 1
                    : ((file1.lastModified() == file2.lastModified()) ? 0 : -1);
        }

        @Override
        public int compare(Object first, Object second) {
            return compareByModified((File) first, (File) second);
        }

    }
}
