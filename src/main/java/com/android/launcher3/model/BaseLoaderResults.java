/*
 * Binds loader output to every registered callbacks object on the main executor. Each bind method
 * takes a snapshot of the background data on the calling thread, under the model lock where shown.
 * It then queues one task per callbacks through executeCallbacksTask, which captures mMyBindingId
 * and drops the task if the id has changed before it runs. Subclasses supply bindWorkspace,
 * sortWorkspaceItemsSpatially gives the order for it, and waitForIdle lets a background thread
 * pause until the main queue goes idle.
 */
package com.android.launcher3.model;

import android.os.Looper;
import android.os.MessageQueue;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LooperExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Binds the results of a loader run (workspace, all apps, widgets, shortcuts) to the model's
 * callbacks on the UI thread.
 */
public abstract class BaseLoaderResults {

    protected static final String TAG = "LoaderResults";
    protected static final int INVALID_SCREEN_ID = -1;
    protected static final int ITEMS_CHUNK = 6; // batch size for the workspace icons

    protected final LooperExecutor mUiExecutor;
    protected final LauncherAppState mApp;
    protected final BgDataModel mBgDataModel;
    protected final AllAppsList mBgAllAppsList;
    protected final BgDataModel.Callbacks[] mCallbacksList;
    /**
     * A task queued under one value of this id is dropped if the id has changed by the time the
     * task runs.
     */
    protected int mMyBindingId;

    public BaseLoaderResults(LauncherAppState app, BgDataModel dataModel,
            AllAppsList allAppsList, BgDataModel.Callbacks[] callbacksList) {
        mUiExecutor = Executors.MAIN_EXECUTOR;
        mApp = app;
        mBgDataModel = dataModel;
        mBgAllAppsList = allAppsList;
        mCallbacksList = callbacksList;
    }

    /** Binds the workspace: the screens, then the items, then the end of binding. */
    public abstract void bindWorkspace(boolean incrementBindId, long startTime);

    /** Binds the deep shortcut counts. */
    public void bindDeepShortcuts() {
        final HashMap<ComponentKey, Integer> shortcutMapCopy;
        // Copying under the model lock gives the UI thread a snapshot, not a map the loader may
        // still be changing.
        synchronized (mBgDataModel) {
            shortcutMapCopy = new HashMap<>(mBgDataModel.deepShortcutMap);
        }
        executeCallbacksTask(c -> c.bindDeepShortcutMap(shortcutMapCopy), mUiExecutor);
    }

    /** Binds all the apps, from now. */
    public void bindAllApps() {
        bindAllApps(System.currentTimeMillis());
    }

    /**
     * Binds the given apps; on the original (first) pass the launcher itself is skipped, as it
     * binds them in batches.
     */
    public void bindAllApps(AppInfo[] apps, boolean origin, long startTime) {
        // The flags are read once on the calling thread, so every callbacks object gets the same
        // value.
        int flags = mBgAllAppsList.getFlags();
        executeCallbacksTask(c -> {
            // On the origin pass only the Launcher callback is skipped; the other callbacks still
            // get the apps.
            if (origin && c instanceof com.android.launcher3.Launcher) {
                return;
            }
            c.bindAllApplications(apps, flags);
        }, mUiExecutor);
    }

    /** Binds all the apps. */
    public void bindAllApps(long startTime) {
        // shallow copy
        AppInfo[] apps = mBgAllAppsList.copyData();
        // The flags are read after the copy, on the calling thread, and shared by all the queued
        // tasks.
        int flags = mBgAllAppsList.getFlags();
        executeCallbacksTask(c -> c.bindAllApplications(apps, flags), mUiExecutor);
    }

    /** Binds the widgets that were restored, and the installed widgets the picker lists. */
    public void bindWidgets() {
        final ArrayList<LauncherAppWidgetInfo> widgets;
        synchronized (mBgDataModel) {
            widgets = new ArrayList<>(mBgDataModel.appWidgets);
        }
        executeCallbacksTask(c -> c.bindWidgetsRestored(widgets), mUiExecutor);
        // The picker list is fetched outside the model lock, unlike the restored widgets above.
        final java.util.List<com.android.launcher3.widget.model.WidgetsListBaseEntry> all =
                mBgDataModel.widgetsModel.getWidgetsListForPicker();
        executeCallbacksTask(c -> c.bindAllWidgets(all), mUiExecutor);
    }

    /**
     * Sorts the items by container, screen and cell, so that they are bound top-left first:
     * desktop before hotseat, then screen, then row and column.
     */
    public static void sortWorkspaceItemsSpatially(InvariantDeviceProfile profile,
            ArrayList<ItemInfo> workspaceItems) {
        // The position key is screen times cells plus row times columns plus column. On a grid of
        // 4 columns and 5 rows (20 cells), screen 1 at row 2, column 3 gives 20 + 8 + 3 = 31,
        // which sorts before screen 2, cell 0 at 40.
        final int screenCols = profile.numColumns;
        final int screenCellCount = profile.numColumns * profile.numRows;
        Collections.sort(workspaceItems, (lhs, rhs) -> {
            if (lhs.container == rhs.container) {
                // Within containers, order by their spatial position in that container
                switch (lhs.container) {
                    case LauncherSettings.Favorites.CONTAINER_DESKTOP: {
                        int lr = (lhs.screenId * screenCellCount + lhs.cellY * screenCols
                                + lhs.cellX);
                        int rr = (rhs.screenId * screenCellCount + +rhs.cellY * screenCols
                                + rhs.cellX);
                        return Integer.compare(lr, rr);
                    }
                    case LauncherSettings.Favorites.CONTAINER_HOTSEAT: {
                        // We currently use the screen id as the rank
                        return Integer.compare(lhs.screenId, rhs.screenId);
                    }
                    // Items in other containers tie. Collections.sort is stable, so they keep
                    // their input order.
                    default:
                        return 0;
                }
            } else {
                // Between containers, order by hotseat, desktop
                return Integer.compare(lhs.container, rhs.container);
            }
        });
    }

    /** Runs the task with each callbacks on the executor, unless a newer bind started. */
    public void executeCallbacksTask(LauncherModel.CallbackTask task, Executor executor) {
        // The id is captured when the task is queued, so a later change cancels every task queued
        // before it.
        final int bindingId = mMyBindingId;
        for (BgDataModel.Callbacks cb : mCallbacksList) {
            executor.execute(() -> {
                if (mMyBindingId != bindingId) {
                    return;
                }
                task.execute(cb);
            });
        }
    }

    /** Waits (up to a second) until the UI thread is idle. */
    public void waitForIdle() {
        // On the main thread this returns at once, since waiting there would block the very queue
        // that has to go idle.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        // The idle handler is added on the main thread itself, and returning false removes it
        // after the first idle.
        mUiExecutor.execute(() -> Looper.myQueue().addIdleHandler(() -> {
            latch.countDown();
            return false;
        }));
        try {
            // This gives up after one second and returns either way; the result of the await is
            // not checked.
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The interrupt status is restored so that callers further up can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
