/*
 * Adds a step to the api library's folder helpers that makes the ad video folder together with its
 * .nomedia file.
 */
package com.tortafen.ads.utils;

import java.io.File;
import java.io.IOException;

/**
 * The api library's folder helpers, plus the ad video store's .nomedia file.
 */
public class FileApi extends com.tortafen.api.utility.FileApi {

    /** Makes the folder and a .nomedia file in it, so the gallery leaves the videos out. */
    public static void createNoMediaFile(String folder) {
        createFolderIfNotExist(folder);
        try {
            // createNewFile returns false without throwing when the file already exists, so
            // repeated calls change nothing.
            new File(folder, ".nomedia").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
