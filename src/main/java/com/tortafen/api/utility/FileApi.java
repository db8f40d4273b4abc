/*
 * Path and folder helpers. connectFolder adds separators only where they are missing, so "/a" with
 * "b" and "/a/" with "b/" both give "/a/b/".
 */
package com.tortafen.api.utility;

import java.io.File;

/**
 * Folder helpers.
 */
public class FileApi {

    /** The folder path under the parent, ending in a separator. */
    public static String connectFolder(String parent, String folder) {
        String path = parent.endsWith(File.separator) ? parent + folder : parent + File.separator + folder;
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    public static void createFolderIfNotExist(String folder) {
        // mkdirs also makes any missing parent folders; its false result when the folder already
        // exists is ignored.
        new File(folder).mkdirs();
    }
}
