// Stand-in for the phone maker's backup SDK log helper (com.oplus.backup.sdk.common.utils.BRLog):
// paths in logs show only their last name, not the user's folders.
package com.oplus.backup.sdk.common.utils;

import java.io.File;

public class BRLog {
    public static String getModifiedFile(File file) {
        return file == null ? null : file.getName();
    }

    public static String getModifiedPath(String path) {
        return path == null ? null : new File(path).getName();
    }
}
