// Stand-in for the phone maker's wrapper SDK class over the framework UserHandle.
package com.oplus.wrapper.os;

public class UserHandle {
    /** The user this process runs as. */
    public static int myUserId() {
        return android.os.UserHandle.myUserId();
    }
}
