// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.oplus.wrapper.content.pm;

public class UserInfo {
    private final int mId;

    public UserInfo(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
