/*
 * Answers questions about the current user by asking the UserManager system service, which each
 * method fetches again from the given Context.
 */
package com.android.common.util;

import android.content.Context;
import android.os.UserManager;

public class UserUtils {

    public static final int USER_ID_ORIGINAL = 0;

    public static final int USER_ID_MULTI_APP = 999;

    /**
     * True once the user has unlocked the device after boot, meaning credential-protected storage
     * is available.
     */
    public static boolean isUserUnlocked(Context context) {
        UserManager userManager = context.getSystemService(UserManager.class);
        return userManager.isUserUnlocked();
    }

    public static boolean isSystemUser(Context context) {
        UserManager userManager = context.getSystemService(UserManager.class);
        return userManager.isSystemUser();
    }

    public static boolean isGuestUser(Context context) {
        UserManager userManager = context.getSystemService(UserManager.class);
        return userManager.isGuestUser();
    }
}
