package com.android.launcher.util;

import android.util.Log;

import com.android.launcher.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends a record (type, source, message) to a log file in the app's files folder.
 */
public class DoFileUtils {
    public static void save2Local(String type, String source, String message) {
        File file = new File(BaseApplication.getApplication().getFilesDir(), "record.log");
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(System.currentTimeMillis() + " " + type + " " + source + " " + message + "\n");
        } catch (IOException e) {
            Log.w("DoFileUtils", "save failed: " + e);
        }
    }
}
