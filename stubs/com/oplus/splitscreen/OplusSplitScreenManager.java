// Stand-in for the phone maker's system service client com.oplus.splitscreen.OplusSplitScreenManager.
// Its calls are reached by reflection; this host has no split screen service behind them.
package com.oplus.splitscreen;

import android.content.Intent;
import android.os.Bundle;

import com.oplus.app.IOplusSplitScreenObserver;

public class OplusSplitScreenManager {
    private static final OplusSplitScreenManager sInstance = new OplusSplitScreenManager();

    public static OplusSplitScreenManager getInstance() {
        return sInstance;
    }

    /** Split screen state of an app: this host has no split screen, so never "supported" (1001). */
    public static final int SPLIT_SCREEN_STATE_UNSUPPORTED = 1002;

    public int getSplitScreenState(Intent intent) {
        return SPLIT_SCREEN_STATE_UNSUPPORTED;
    }

    public int getTopAppSplitScreenState() {
        return SPLIT_SCREEN_STATE_UNSUPPORTED;
    }

    public boolean isInSplitScreenMode() {
        return false;
    }

    public boolean dismissSplitScreenMode(int exitScene) {
        return false;
    }

    /** Whether the recent task may go to split screen; none may here. */
    public boolean splitScreenForRecentTasks(int taskId) {
        return false;
    }

    public void notifySplitScreenStateChanged(String state, Bundle information, boolean needSnapshot) {
    }

    /** Observers get no events from this host; registration is refused. */
    public boolean registerSplitScreenObserver(IOplusSplitScreenObserver observer) {
        return false;
    }

    public boolean unregisterSplitScreenObserver(IOplusSplitScreenObserver observer) {
        return false;
    }
}
