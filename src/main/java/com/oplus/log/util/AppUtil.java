/*
 * Static helpers that look up the current Application, its version name and its process name.
 */
package com.oplus.log.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/** The running app's context and version, for log and statistics records. */
public class AppUtil {
    public static Context getAppContext() {
        try {
            // ActivityThread.currentApplication is static and hidden, so it is reached by
            // reflection and invoked with a null target; any failure gives null.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            // An unknown package gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The name of the process this app runs in. */
    public static String myProcessName(Context context) {
        // Application.getProcessName exists from API level 28 on.
        return Application.getProcessName();
    }
}
