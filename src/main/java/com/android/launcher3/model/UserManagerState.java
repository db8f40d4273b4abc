/*
 * init fills two tables from UserManager: users by serial number, and quiet mode by the user's
 * hashCode. The queries only read these tables, so init must run before querying and again to pick
 * up changes.
 */
package com.android.launcher3.model;

import android.os.UserHandle;
import android.os.UserManager;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;

import com.android.launcher3.pm.UserCache;

/** The quiet mode (paused work profile) of every user, read once per load. */
public class UserManagerState {

    public final LongSparseArray<UserHandle> allUsers = new LongSparseArray<>();
    private final SparseBooleanArray mQuietUsersHashCodeMap = new SparseBooleanArray();

    /** Reads the users and their quiet mode. */
    public void init(UserCache userCache, UserManager userManager) {
        // Clearing first drops users removed since the previous init.
        allUsers.clear();
        mQuietUsersHashCodeMap.clear();
        for (UserHandle user : userManager.getUserProfiles()) {
            long serialNo = userManager.getSerialNumberForUser(user);
            boolean isUserQuiet = userManager.isQuietModeEnabled(user);
            allUsers.put(serialNo, user);
            mQuietUsersHashCodeMap.put(user.hashCode(), isUserQuiet);
        }
    }

    /** Whether the user is in quiet mode. */
    public boolean isUserQuiet(long serialNo) {
        UserHandle user = allUsers.get(serialNo);
        // An unknown serial number counts as not quiet.
        return user != null && isUserQuiet(user);
    }

    public boolean isUserQuiet(UserHandle user) {
        // A user missing from the table gives false, the SparseBooleanArray default.
        return mQuietUsersHashCodeMap.get(user.hashCode());
    }

    /** Whether any profile is in quiet mode. */
    public boolean isAnyProfileQuietModeEnabled() {
        // Any true entry returns at once, and an empty table gives false.
        for (int i = mQuietUsersHashCodeMap.size() - 1; i >= 0; i--) {
            if (mQuietUsersHashCodeMap.valueAt(i)) {
                return true;
            }
        }
        return false;
    }
}
