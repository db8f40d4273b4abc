package com.android.launcher3;

import android.content.Context;

import com.android.launcher3.icons.IconCache;

/** Maintains in-memory state of the Launcher and loads it from the database. */
public class LauncherModel {

    protected final LauncherAppState mApp;
    protected final Context mContext;

    public LauncherModel(Context context, LauncherAppState app, IconCache iconCache,
            AppFilter appFilter, boolean isPrimaryInstance) {
        mApp = app;
        mContext = context;
    }

    /** A task run on the main thread with the current callbacks. */
    public interface CallbackTask {
        void execute(com.android.launcher3.model.BgDataModel.Callbacks callbacks);
    }

    /** A transaction of a loader run: the loader stays current until it is closed. */
    public class LoaderTransaction implements AutoCloseable {
        @Override
        public void close() {
        }
    }
}
