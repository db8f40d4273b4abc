// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
// The game performance service is not on this host: it knows no installed games.
package com.oplus.oiface;

public class OifaceManager {
    private final String mPackageName;

    private OifaceManager(String packageName) {
        mPackageName = packageName;
    }

    public static OifaceManager getInstance(String packageName) {
        return new OifaceManager(packageName);
    }

    /** Null: the service gave no list, so callers fall back to the list they saved. */
    public String[] getInstalledGameList() {
        return null;
    }
}
