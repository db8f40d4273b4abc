/*
 * Checks by package name whether an app is installed, and answers false rather than throwing on
 * missing input.
 */
package storelauncher;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package checks of the app store launch path.
 */
public final class PackageCheckUtils {

    private PackageCheckUtils() {
    }

    /** Whether a package of that name is installed for the current user. */
    public static boolean isInstalled(Context context, String packageName) {
        // A null context or a null or empty name skips the lookup.
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        // getPackageInfo throws NameNotFoundException for an unknown package, which becomes false;
        // flags 0 asks for no extra info.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
