/*
 * Adds two bindings for the power saving desktop on top of the base loader results. Both post to
 * mUiExecutor and reach only callbacks that are SuperPowerSaveModeLauncher instances; other
 * callbacks are skipped, and with none registered the posted task does nothing.
 */
package com.android.launcher3.model;

import com.android.launcher.powersave.SuperPowerSaveModeLauncher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.data.AppInfo;

import java.util.ArrayList;

/**
 * The loader results in super power saving mode: besides the normal binding, the few apps of the
 * power saving desktop go to the power saving launcher, and it is told when the mode starts.
 */
public class OplusSuperPowerSaveLoaderResults extends OplusBaseLoaderResults {

    public OplusSuperPowerSaveLoaderResults(LauncherAppState appState, BgDataModel bgDataModel,
            AllAppsList allAppsList, int bgPageStart, BgDataModel.Callbacks[] callbacks) {
        super(appState, bgDataModel, allAppsList, bgPageStart, callbacks);
    }

    /** Gives the power saving desktop its apps, on the main thread. */
    public void bindSuperPowerDesktopApps(ArrayList<AppInfo> apps) {
        // Copied before posting, since the bind runs later on the UI thread and later changes to
        // the caller's list must not reach it.
        final ArrayList<AppInfo> copy = new ArrayList<>(apps);
        mUiExecutor.execute(() -> {
            for (BgDataModel.Callbacks cb : mCallbacksList) {
                if (cb instanceof SuperPowerSaveModeLauncher) {
                    ((SuperPowerSaveModeLauncher) cb).bindSuperPowerDesktopApps(copy);
                }
            }
        });
    }

    /** Tells the power saving launcher that the mode was entered (or left). */
    public void notifySuperPowerInit(boolean isEnter) {
        // isEnter is captured as passed, and each matching callback gets the same value.
        mUiExecutor.execute(() -> {
            for (BgDataModel.Callbacks cb : mCallbacksList) {
                if (cb instanceof SuperPowerSaveModeLauncher) {
                    ((SuperPowerSaveModeLauncher) cb).notifySuperPowerInit(isEnter);
                }
            }
        });
    }
}
