/*
 * Lists this process's thread directories under /proc/self/task and reads each thread's name. The
 * first thread named HeapTaskDaemon is reported to the launcher booster's CPU component as a key
 * thread. The directory name serves as its thread id.
 */
package com.android.common.util;

import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.LauncherBooster;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UxUtils {
    private static final String TAG = "UxUtils";
    /** The runtime's garbage-collection thread of this process. */
    private static final String HEAP_THREAD_NAME = "HeapTaskDaemon";

    /** Finds the heap task thread among this process's threads by name and reports it as a key thread. */
    public static void reportHeapKeyThreadInExp() {
        // listFiles returns null when the directory cannot be read, and then nothing is reported.
        File[] tasks = new File("/proc/self/task").listFiles();
        if (tasks == null) {
            return;
        }
        for (File task : tasks) {
            try {
                // A comm file holds the thread name followed by a newline, so trim is needed for
                // the exact match below.
                String name = new String(Files.readAllBytes(new File(task, "comm").toPath()),
                        StandardCharsets.UTF_8).trim();
                if (HEAP_THREAD_NAME.equals(name)) {
                    LauncherBooster.INSTANCE.getCpu().reportKeyThreadByFindName(name,
                            Integer.parseInt(task.getName()), LauncherBooster.DEFAULT_THREAD_EVENT_ID);
                    // Stops at the first match, so at most one thread is reported per call.
                    return;
                }
            } catch (IOException | NumberFormatException e) {
                // A thread that exits mid-scan or a non-numeric directory name is logged and
                // skipped, and the scan continues.
                LogUtils.e(TAG, "reportHeapKeyThreadInExp e " + e);
            }
        }
    }
}
