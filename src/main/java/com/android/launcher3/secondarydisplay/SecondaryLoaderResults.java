/*
 * Passes the app state, data model, all-apps list and callbacks unchanged to LoaderResults, which
 * does all the binding; this subclass adds no behaviour of its own.
 */
package com.android.launcher3.secondarydisplay;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.LoaderResults;

/** Binds the results of a loader to the secondary display launcher. */
public class SecondaryLoaderResults extends LoaderResults {

    public SecondaryLoaderResults(LauncherAppState app, BgDataModel dataModel,
            AllAppsList allAppsList, BgDataModel.Callbacks[] callbacks) {
        super(app, dataModel, allAppsList, callbacks);
    }
}
