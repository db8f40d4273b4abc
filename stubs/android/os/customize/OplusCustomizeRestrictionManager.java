// Stand-in for the phone maker's framework class android.os.customize.OplusCustomizeRestrictionManager:
// restrictions an enterprise (customized device) policy puts on the launcher. No policy is set here,
// so nothing is restricted.
package android.os.customize;

import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OplusCustomizeRestrictionManager {
    private static OplusCustomizeRestrictionManager sInstance;

    public static synchronized OplusCustomizeRestrictionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OplusCustomizeRestrictionManager();
        }
        return sInstance;
    }

    /** The uninstallation policy mode (0 for none); it selects the package list. */
    public int getAppUninstallationPolicies() {
        return 0;
    }

    /** Packages the uninstallation policy of the given mode applies to. */
    public List<String> getAppUninstallationPackageList(int mode) {
        return new ArrayList<>();
    }

    /** Packages hidden in the launcher or the recent tasks, as selected by the flag. */
    public List<String> getApplicationDisabledInLauncherOrRecentTask(int flag) {
        return new ArrayList<>();
    }

    public boolean isTaskButtonDisabled() {
        return false;
    }

    /** Whether split screen is disabled for the component, or for all with null. */
    public boolean getSplitScreenDisable(ComponentName component) {
        return false;
    }

    public boolean isChangeWallpaperDisabled(ComponentName admin) {
        return false;
    }

    public boolean isNavigationBarDisabled() {
        return false;
    }
}
