// Stand-in for the phone maker's framework class android.os.customize.OplusCustomizeSettingsManager:
// settings an enterprise (customized device) policy sets. No policy is set here, so notifications
// are not intercepted.
package android.os.customize;

import android.content.Context;

public class OplusCustomizeSettingsManager {
    private static OplusCustomizeSettingsManager sInstance;

    public static synchronized OplusCustomizeSettingsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OplusCustomizeSettingsManager();
        }
        return sInstance;
    }

    /** Whether the policy hides all notifications from the user. */
    public boolean shouldInterceptAllNotifications() {
        return false;
    }
}
