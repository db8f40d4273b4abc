package com.android.launcher3.allapps;

import android.content.Context;

import com.android.launcher3.Launcher;

/**
 * The apps list of the launcher's all apps, its category view and its colour filter pages.
 */
public class LauncherAlphabeticalAppsList extends OplusAlphabeticalAppsList<Launcher> {

    protected final boolean mUsingTabs;
    protected final boolean mHasWorkProfile;

    public LauncherAlphabeticalAppsList(Context context, AllAppsStore appsStore,
            WorkAdapterProvider adapterProvider, boolean usingTabs, boolean hasWorkProfile,
            boolean isColor) {
        super(context, appsStore, adapterProvider, isColor);
        mUsingTabs = usingTabs;
        mHasWorkProfile = hasWorkProfile;
    }
}
