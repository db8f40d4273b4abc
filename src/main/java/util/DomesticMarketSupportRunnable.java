/*
 * Checks the cloud package two ways: isSupported looks for it on the device, and
 * isCloudServiceCall checks whether a uid belongs to it.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Cloud sync runs only where the cloud app is installed, and only the cloud app may call in.
 */
public class DomesticMarketSupportRunnable {
    public static final String CLOUD_PACKAGE_NAME = "com.heytap.cloud";

    public static boolean isSupported(Context context) {
        try {
            // The lookup throws NameNotFoundException when the package is absent, which means
            // false.
            context.getPackageManager().getPackageInfo(CLOUD_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isCloudServiceCall(Context context, int uid) {
        // Several packages can share one uid, so any match counts; an unknown uid gives null and
        // falls through to false.
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        if (packages != null) {
            for (String pkg : packages) {
                if (CLOUD_PACKAGE_NAME.equals(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }
}
