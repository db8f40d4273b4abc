/*
 * Turns a configuration-change bit mask into a readable list of the flags that require a recreate,
 * for logging.
 */
package com.android.launcher3.taskbar;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.JvmStatic;

public final class TaskbarDebugUtil {
    public static final TaskbarDebugUtil INSTANCE = new TaskbarDebugUtil();

    private TaskbarDebugUtil() {
    }

    @JvmStatic
    public static final String getDiffForConfigsRequiringRecreate(int diff) {
        List arrayList = new ArrayList();
        if ((diff & Integer.MIN_VALUE) != 0) {
            arrayList.add("ActivityInfo.CONFIG_ASSETS_PATHS");
        }
        if ((diff & 8192) != 0) {
            arrayList.add("ActivityInfo.CONFIG_LAYOUT_DIRECTION");
        }
        if ((diff & 512) != 0) {
            arrayList.add("ActivityInfo.CONFIG_UI_MODE");
        }
        if ((diff & 1024) != 0) {
            arrayList.add("ActivityInfo.CONFIG_SCREEN_SIZE");
        }
        return arrayList.toString();
    }
}
