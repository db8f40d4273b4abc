// Stand-in for the phone maker's framework parcel com.oplus.app.OplusAccessControlInfo: one app
// under access control (hidden or encrypted), its user and its state flags.
package com.oplus.app;

public class OplusAccessControlInfo {
    /** The app is encrypted (locked behind the privacy password). */
    public static final int FLAG_ENCRYPTED = 1;
    /** The app's icon is hidden. */
    public static final int FLAG_HIDE_ICON = 1 << 1;

    /** Package name. */
    public String mName;
    public int mFlags;
    /** User the app belongs to. */
    public int userId;

    public OplusAccessControlInfo(String name, int flags) {
        this(name, flags, 0);
    }

    public OplusAccessControlInfo(String name, int flags, int userId) {
        mName = name;
        mFlags = flags;
        this.userId = userId;
    }

    /** The state flags, as callers that read the entry as a number take them. */
    public int toInt() {
        return mFlags;
    }

    public boolean isEncrypted() {
        return (mFlags & FLAG_ENCRYPTED) != 0;
    }

    public boolean isHideIcon() {
        return (mFlags & FLAG_HIDE_ICON) != 0;
    }
}
