// Stand-in for the system UI shared library's KeyguardManagerCompat: whether the device is
// locked.
package com.android.systemui.shared.system;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Asks the platform KeyguardManager whether a given user's device is locked.
 */
public class KeyguardManagerCompat {
    private final KeyguardManager mKeyguardManager;

    public KeyguardManagerCompat(Context context) {
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public boolean isDeviceLocked(int userId) {
        return mKeyguardManager != null && mKeyguardManager.isDeviceLocked(userId);
    }
}
