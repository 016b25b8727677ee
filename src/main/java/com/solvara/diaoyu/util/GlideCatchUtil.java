/*
 * Lazily created singleton that measures and empties the folder Glide uses for its disk cache,
 * found through the application context of Global.curr. getCacheSize adds up file lengths
 * recursively; cleanCatchDisk clears Glide's memory cache and then deletes the folder's contents.
 */
package com.solvara.diaoyu.util;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.config.Global;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of Glide's image cache on disk.
 */
public class GlideCatchUtil {
    private static GlideCatchUtil instance;

    public static synchronized GlideCatchUtil getInstance() {
        if (instance == null) {
            instance = new GlideCatchUtil();
        }
        return instance;
    }

    private File cacheDir() {
        return Glide.getPhotoCacheDir(Global.curr.getApplicationContext());
    }

    /**
     * The cache's size, such as "1.50MB".
     */
    public String getCacheSize() {
        double size = sizeOf(cacheDir());
        if (size < 1024) {
            return String.format(Locale.US, "%.0fB", size);
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024);
        }
        // For example, 1572864 bytes is not under 1048576, so it is shown as 1572864 / 1024 / 1024
        // = 1.50MB.
        return String.format(Locale.US, "%.2fMB", size / 1024 / 1024);
    }

    /**
     * Deletes the cached images now, so that a size read next is already the new one.
     */
    public boolean cleanCatchDisk() {
        // Glide requires clearMemory to be called on the main thread.
        Glide.get(Global.curr.getApplicationContext()).clearMemory();
        // The files are deleted directly rather than through Glide, and the cache folder itself is
        // kept.
        return delete(cacheDir());
    }

    private static long sizeOf(File file) {
        // A missing folder counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, and such a node adds
        // nothing.
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static boolean delete(File dir) {
        boolean ok = true;
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // A subdirectory is emptied first, because File.delete fails on a directory
                    // that is not empty.
                    ok &= delete(child);
                }
                // If any delete fails, ok becomes false, but the loop still tries every remaining
                // child.
                ok &= child.delete();
            }
        }
        return ok;
    }
}
