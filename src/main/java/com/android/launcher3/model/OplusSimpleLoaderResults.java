/*
 * Adds nothing to `OplusStandardLoaderResults`; the constructor passes every argument straight to
 * it.
 */
package com.android.launcher3.model;

import com.android.launcher3.LauncherAppState;

public class OplusSimpleLoaderResults extends OplusStandardLoaderResults {
    public OplusSimpleLoaderResults(LauncherAppState launcherAppState, BgDataModel bgDataModel, AllAppsList allAppsList, int bgPageStart, BgDataModel.Callbacks[] callbacks) {
        super(launcherAppState, bgDataModel, allAppsList, bgPageStart, callbacks);
    }
}
