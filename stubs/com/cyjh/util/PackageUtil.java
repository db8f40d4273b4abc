// Stand-in for the cyjh util library (com.cyjh.util), not served by a registry.
package com.cyjh.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;

public class PackageUtil {
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /** Silent uninstall through the device's package manager command. */
    public static void uninstallPackage(String packageName) {
        try {
            Runtime.getRuntime().exec(new String[] {"pm", "uninstall", packageName});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
