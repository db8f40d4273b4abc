// Stand-in for the phone maker's framework class com.oplus.miragewindow.OplusMirageWindowManager
// (the mirage, i.e. mirrored cast, window service). No mirage window shows here.
package com.oplus.miragewindow;

public class OplusMirageWindowManager {
    private static final OplusMirageWindowManager sInstance = new OplusMirageWindowManager();

    public static OplusMirageWindowManager getInstance() {
        return sInstance;
    }

    public boolean isMirageWindowShow() {
        return false;
    }
}
