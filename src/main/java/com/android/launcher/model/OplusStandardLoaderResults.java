/*
 * Loader results for standard mode, where all-apps binding depends on
 * FeatureOption.getSIsSupportTaskBar(). When the taskbar is not supported, bindAllApps only logs
 * and preBindAllApps does nothing. Otherwise both defer to the base class, and preBindAllApps
 * first loads titles and icons into the icon cache.
 */
package com.android.launcher.model;

import com.android.common.config.FeatureOption;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.OplusBaseLoaderResults;
import com.android.launcher3.model.data.AppInfo;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;

public class OplusStandardLoaderResults extends OplusBaseLoaderResults {
    private static final String TAG = "ColorStandardLoaderResults";

    public OplusStandardLoaderResults(LauncherAppState app, BgDataModel dataModel,
                                      AllAppsList allAppsList, int pageToBindSync,
                                      BgDataModel.Callbacks[] cbs) {
        super(app, dataModel, allAppsList, pageToBindSync, cbs);
    }

    @Override
    public void bindAllApps() {
        if (FeatureOption.getSIsSupportTaskBar()) {
            super.bindAllApps();
        } else {
            LogUtils.d(TAG, "bindAllApps: Do NOT bind all apps in standard mode.");
        }
    }

    @Override
    public void preBindAllApps() {
        if (FeatureOption.getSIsSupportTaskBar()) {
            // ArrayList.clone makes a shallow copy, so changes to the list during the loop don't
            // affect the iteration, while the AppInfo objects are still shared.
            final ArrayList<AppInfo> allAppsCopy = (ArrayList<AppInfo>)mBgAllAppsList.data.clone();
            // Update the icon cache with the new icons for the app
            IconCache iconCache = mApp.getIconCache();
            for (final AppInfo info : allAppsCopy) {
                // Passing false asks for full-resolution icons, filling the title and icon on each
                // shared AppInfo.
                iconCache.getTitleAndIcon(info, false /* useLowResIcon */);
            }
        }
    }
}
