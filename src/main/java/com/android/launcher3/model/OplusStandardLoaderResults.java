/*
 * Gates all-apps binding on taskbar support reported by `FeatureOption`. Without it, neither the
 * bind nor the pre-bind icon loading happens.
 */
package com.android.launcher3.model;

import com.android.common.config.FeatureOption;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.data.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class OplusStandardLoaderResults extends OplusBaseLoaderResults {
    private static final String TAG = "ColorStandardLoaderResults";

    public OplusStandardLoaderResults(LauncherAppState launcherAppState, BgDataModel bgDataModel, AllAppsList allAppsList, int bgPageStart, BgDataModel.Callbacks[] callbacks) {
        super(launcherAppState, bgDataModel, allAppsList, bgPageStart, callbacks);
    }

    @Override
    public void bindAllApps(AppInfo[] appInfoArr, boolean flag, long value) {
        // With no taskbar support the call does nothing, so no all-apps list is bound from these
        // results.
        if (FeatureOption.getSIsSupportTaskBar()) {
            super.bindAllApps(appInfoArr, flag, value);
        }
    }

    @Override
    public void preBindAllApps() {
        if (FeatureOption.getSIsSupportTaskBar()) {
            this.mBgAllAppsList.updateItemInfoStateIfArchive(this.mBgAllAppsList.data);
            // `ArrayList.clone` is shallow, so icons load onto the same `AppInfo` objects the live
            // list holds, while the loop runs over the copy.
            ArrayList appsCopy = (ArrayList) this.mBgAllAppsList.data.clone();
            IconCache iconCache = mApp.getIconCache();
            Iterator it = appsCopy.iterator();
            while (it.hasNext()) {
                iconCache.getTitleAndIcon((AppInfo) it.next(), false);
            }
        }
    }
}
