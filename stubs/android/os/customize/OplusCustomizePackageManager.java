// Stand-in for the phone maker's framework class android.os.customize.OplusCustomizePackageManager:
// package rules an enterprise (customized device) policy sets. No policy is set here, so no
// package is kept from being uninstalled.
package android.os.customize;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OplusCustomizePackageManager {
    private static OplusCustomizePackageManager sInstance;

    public static synchronized OplusCustomizePackageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OplusCustomizePackageManager();
        }
        return sInstance;
    }

    /** Packages the policy forbids to uninstall. */
    public List<String> getDisallowUninstallPackageList() {
        return new ArrayList<>();
    }
}
