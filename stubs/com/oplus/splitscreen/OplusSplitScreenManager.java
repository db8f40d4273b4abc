// Stand-in for the phone maker's system service client com.oplus.splitscreen.OplusSplitScreenManager.
// Its calls are reached by reflection; this host has no split screen service behind them.
package com.oplus.splitscreen;

public class OplusSplitScreenManager {
    private static final OplusSplitScreenManager sInstance = new OplusSplitScreenManager();

    public static OplusSplitScreenManager getInstance() {
        return sInstance;
    }
}
