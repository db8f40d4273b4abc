/*
 * Loader results that add nothing of their own: the constructor passes every argument to
 * OplusStandardLoaderResults, so binding follows that class's taskbar check.
 */
package com.android.launcher.model;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;

public class OplusSimpleLoaderResults extends OplusStandardLoaderResults {
    public OplusSimpleLoaderResults(LauncherAppState app, BgDataModel dataModel,
                                    AllAppsList allAppsList, int pageToBindSync,
                                    BgDataModel.Callbacks[] cbs) {
        super(app, dataModel, allAppsList, pageToBindSync, cbs);
    }
}
