package com.tortafen.ads.utils;

import java.io.File;
import java.io.IOException;

/**
 * Folder helpers for the ad video store.
 */
public class FileApi {

    /** The folder path under the parent, ending in a separator. */
    public static String connectFolder(String parent, String folder) {
        String path = parent.endsWith(File.separator) ? parent + folder : parent + File.separator + folder;
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /** Makes the folder and a .nomedia file in it, so the gallery leaves the videos out. */
    public static void createNoMediaFile(String folder) {
        File dir = new File(folder);
        dir.mkdirs();
        try {
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
