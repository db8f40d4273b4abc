/*
 * Taskbar all-apps version of the alphabetical list. It adds only a cached flag, read from
 * launcher settings, for whether an all-apps header goes above the list.
 */
package com.android.launcher3.taskbar.allapps;

import android.content.Context;

import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.allapps.AlphabeticalAppsList;
import com.android.launcher3.allapps.WorkAdapterProvider;

/** The alphabetical app list of the taskbar's all-apps window. */
public class TaskbarAlphabeticalAppsList extends AlphabeticalAppsList<TaskbarAllAppsContext> {
    private boolean mNeedAddAllAppsHeader;

    public TaskbarAlphabeticalAppsList(Context context, AllAppsStore appsStore,
            WorkAdapterProvider adapterProvider) {
        super(context, appsStore, adapterProvider);
    }

    /**
     * Whether the "all apps" header goes above the list, which is when the predicted-app row is
     * shown above it. The answer is also kept for later reads.
     */
    public boolean isNeedAddAllAppsHeader() {
        // Rereads the setting on every call and stores the result, so getNeedAddAllAppsHeader can
        // be stale if the setting has changed since then.
        mNeedAddAllAppsHeader =
                LauncherSettingsUtils.isShowIndicateAppIndrawerMode(mActivityContext);
        return mNeedAddAllAppsHeader;
    }

    /** The answer of the last {@link #isNeedAddAllAppsHeader()}. */
    public boolean getNeedAddAllAppsHeader() {
        // Stays false until isNeedAddAllAppsHeader has run once.
        return mNeedAddAllAppsHeader;
    }
}
