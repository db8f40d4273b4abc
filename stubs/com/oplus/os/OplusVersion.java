// Stand-in for the phone maker's OS version entry (an OS or theme version a caller compares with);
// without that OS the version is 0 and no theme is set.
package com.oplus.os;

public class OplusVersion {
    /** The theme version 3.0.0 as a comparable number. */
    public static final int VERSION_3_0_0 = 3;

    private final int mVersion;
    private final String mTheme;

    public OplusVersion(int version, String theme) {
        mVersion = version;
        mTheme = theme;
    }

    public boolean isGE(int version) {
        return mVersion >= version;
    }

    public boolean isTheme(String theme) {
        return mTheme != null && mTheme.equals(theme);
    }
}
