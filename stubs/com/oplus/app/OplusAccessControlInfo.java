// Stand-in for the phone maker's framework parcel com.oplus.app.OplusAccessControlInfo: one app
// under access control (hidden or encrypted) and its state flags.
package com.oplus.app;

public class OplusAccessControlInfo {
    /** Package name. */
    public String mName;
    public int mFlags;

    public OplusAccessControlInfo(String name, int flags) {
        mName = name;
        mFlags = flags;
    }
}
