// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls):
// the "multi-system" users (a second full system on the phone). This host has none.
package com.oplus.multiuser;

import android.os.UserHandle;

public class OplusMultiUserManager {
    private static final OplusMultiUserManager sInstance = new OplusMultiUserManager();

    public static OplusMultiUserManager getInstance() {
        return sInstance;
    }

    /** The id of the multi-system user; UserHandle.USER_NULL as there is none. */
    public int getMultiSystemUserId() {
        return UserHandle.USER_NULL;
    }

    /** Whether the user is the multi-system user; never, as there is none. */
    public boolean isMultiSystemUserId(int userId) {
        return false;
    }
}
