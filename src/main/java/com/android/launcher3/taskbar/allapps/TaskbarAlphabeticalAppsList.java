package com.android.launcher3.taskbar.allapps;

import android.content.Context;

import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.allapps.AlphabeticalAppsList;
import com.android.launcher3.allapps.WorkAdapterProvider;

/** The alphabetical app list of the taskbar's all-apps window. */
public class TaskbarAlphabeticalAppsList extends AlphabeticalAppsList<TaskbarAllAppsContext> {

    public TaskbarAlphabeticalAppsList(Context context, AllAppsStore appsStore,
            WorkAdapterProvider adapterProvider) {
        super(context, appsStore, adapterProvider);
    }
}
