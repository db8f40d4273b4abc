package com.android.launcher3.model;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.IntSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The loader of the standard mode, where the home screen holds every app once (there is no
 * drawer): after all apps are loaded, each app that has no place on the home screen yet is put
 * on a free cell when the first screens are bound.
 */
public class OplusStandardLoaderTask extends OplusBaseLoaderTask {

    public OplusStandardLoaderTask(LauncherAppState launcherAppState, AllAppsList allAppsList,
            BgDataModel bgDataModel, ModelDelegate modelDelegate, LoaderResults loaderResults) {
        super(launcherAppState, allAppsList, bgDataModel, modelDelegate, loaderResults);
        setTag("Standard");
    }

    /** Each app has one icon on the home screen. */
    @Override
    public boolean allowDuplicatedAppIcons() {
        return false;
    }

    /** An app found on the home screen has its place: it leaves the list of apps without one. */
    @Override
    public boolean onAppOrShortInfoLoaded(WorkspaceItemInfo item) {
        synchronized (mBgDataModel) {
            List<ItemInfo> noPosition = mBgDataModel.mBgDataModelHelper.mNoPositionList;
            ItemInfo app = findShortcutInfo(item, noPosition, 0, noPosition.size());
            if (app != null) {
                noPosition.remove(app);
            }
        }
        return true;
    }

    @Override
    public Comparator comparatorForAllApps() {
        return PACKAGE_CLASS_NAME_COMPARATOR;
    }

    /** Every app starts without a place; placing the home screen's items takes the placed out. */
    @Override
    public void onAllAppsLoaded() {
        synchronized (mBgDataModel) {
            List<ItemInfo> noPosition = mBgDataModel.mBgDataModelHelper.mNoPositionList;
            noPosition.clear();
            noPosition.addAll(mBgAllAppsList.data);
            Collections.sort(noPosition, comparatorForAllApps());
        }
    }

    /** Once the first screens are bound, the apps without a place are put on free cells. */
    @Override
    public void onWorkspaceScreenBindCompleted(boolean validFirstPage, IntSet currentScreenIds) {
        loadAndBindNoPositionItem(mApp.getContext(), validFirstPage, currentScreenIds);
    }
}
