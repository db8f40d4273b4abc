// Stand-in for the cyjh util library (com.cyjh.util), not served by a registry.
package com.cyjh.util;

import java.io.File;

public class FileUtils {
    /** Deletes everything under the folder, keeping the folder. */
    public static void delAllFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) delAllFile(f.getPath());
            f.delete();
        }
    }

    public static boolean delFile(String path) {
        return path != null && new File(path).delete();
    }
}
