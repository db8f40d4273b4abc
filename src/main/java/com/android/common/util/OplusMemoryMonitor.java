/*
 * Returns false whenever the app context or the activity manager is missing, so a true answer
 * always comes from the system's own low-RAM flag.
 */
package com.android.common.util;

import android.app.ActivityManager;
import android.content.Context;

import com.android.common.LauncherApplication;

/** Memory checks of the device. */
public class OplusMemoryMonitor {
    /** Whether the system reports itself as a low-RAM device. */
    public static boolean guessDeviceIsLowMemory() {
        Context context = LauncherApplication.getAppContext();
        ActivityManager am = context == null ? null : context.getSystemService(ActivityManager.class);
        return am != null && am.isLowRamDevice();
    }
}
