/*
 * Chooses which loader results and loader task run a model load, based on the display the
 * callbacks belong to and the launcher's current mode. Both methods query SuperPowerModeManager
 * and ChildrenModeManager at call time and otherwise defer to LauncherModeManager, so a mode
 * change applies from the next load on.
 */
package com.android.launcher3.model;

import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.model.ChildrenModeLoaderTask;
import com.android.launcher.model.ChildrenModeManager;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher.powersave.SuperPowerSaveModeLoaderTask;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.secondarydisplay.SecondaryDisplayLauncher;
import com.android.launcher3.secondarydisplay.SecondaryLoaderResults;

public class OplusLoaderFactory {
    /**
     * Any callback that is a SecondaryDisplayLauncher takes precedence over every mode and yields
     * secondary-display results; otherwise super power saving is checked before children mode,
     * which gets the plain LoaderResults.
     */
    public static LoaderResults getLoaderResults(LauncherAppState launcherAppState, BgDataModel bgDataModel, AllAppsList allAppsList, int option, BgDataModel.Callbacks[] callbacksArray) {
        for (BgDataModel.Callbacks callbacks : callbacksArray) {
            if (callbacks instanceof SecondaryDisplayLauncher) {
                return new SecondaryLoaderResults(launcherAppState, bgDataModel, allAppsList, callbacksArray);
            }
        }
        boolean isInSuperPowerMode = SuperPowerModeManager.getInstance(launcherAppState.getContext()).isInSuperPowerMode();
        return isInSuperPowerMode ? new OplusSuperPowerSaveLoaderResults(launcherAppState, bgDataModel, allAppsList, option, callbacksArray) : ChildrenModeManager.getInstance(launcherAppState.getContext()).isInChildrenMode() ? new LoaderResults(launcherAppState, bgDataModel, allAppsList, callbacksArray) : LauncherModeManager.getInstance().getLoaderResults(launcherAppState, bgDataModel, allAppsList, option, callbacksArray);
    }

    /**
     * Modes are checked before the results type, so super power saving or children mode returns
     * its own task even for secondary-display results; otherwise secondary results get the base
     * LoaderTask.
     */
    public static LoaderTask getLoaderTask(LauncherAppState launcherAppState, AllAppsList allAppsList, BgDataModel bgDataModel, ModelDelegate modelDelegate, LoaderResults loaderResults) {
        boolean isInSuperPowerMode = SuperPowerModeManager.getInstance(launcherAppState.getContext()).isInSuperPowerMode();
        if (isInSuperPowerMode) {
            return new SuperPowerSaveModeLoaderTask(launcherAppState, allAppsList, bgDataModel, modelDelegate, loaderResults);
        }
        if (ChildrenModeManager.getInstance(launcherAppState.getContext()).isInChildrenMode()) {
            return new ChildrenModeLoaderTask(launcherAppState, allAppsList, bgDataModel, modelDelegate, loaderResults);
        }
        return loaderResults instanceof SecondaryLoaderResults ? new LoaderTask(launcherAppState, allAppsList, bgDataModel, modelDelegate, loaderResults) : LauncherModeManager.getInstance().getLoadertask(launcherAppState, allAppsList, bgDataModel, modelDelegate, loaderResults);
    }
}
