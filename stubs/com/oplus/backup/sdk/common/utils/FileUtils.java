// Stand-in for the phone maker's backup SDK file helpers.
package com.oplus.backup.sdk.common.utils;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes the file, or the folder with everything in it. @return whether it is gone */
    public static boolean deleteFileOrFolder(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFileOrFolder(child);
            }
        }
        return file.delete();
    }
}
