package com.android.launcher3.allapps;

/**
 * Keeps the apps of all apps and tells its listeners when they change.
 */
public class AllAppsStore {

    public AllAppsStore() {
    }
}
