/*
 * Builds the launcher's all apps list on top of its parent list, adding two flags fixed at
 * construction, one for tabs and one for a work profile, and a map of search results keyed by
 * section. The map is created once, and the getter hands out that same mutable instance, so
 * callers fill and read it in place.
 */
package com.android.launcher3.allapps;

import android.content.Context;

import com.android.launcher3.Launcher;
import com.android.launcher3.allapps.branch.BranchCommonAppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The apps list of the launcher's all apps, its category view and its colour filter pages.
 */
public class LauncherAlphabeticalAppsList extends OplusAlphabeticalAppsList<Launcher> {

    protected final boolean mUsingTabs;
    protected final boolean mHasWorkProfile;
    /** The search service's results by section (suggested links, hints, suggestions, ...). */
    private final Map<Integer, BranchCommonAppInfo> mBranchDataMap = new HashMap<>();

    public LauncherAlphabeticalAppsList(Context context, AllAppsStore appsStore,
            WorkAdapterProvider adapterProvider, boolean usingTabs, boolean hasWorkProfile,
            boolean isColor) {
        super(context, appsStore, adapterProvider, isColor);
        mUsingTabs = usingTabs;
        mHasWorkProfile = hasWorkProfile;
    }

    public Map<Integer, BranchCommonAppInfo> getBranchDataMap() {
        return mBranchDataMap;
    }
}
