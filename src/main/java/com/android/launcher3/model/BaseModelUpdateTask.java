/*
 * Holds the base for model update tasks, which change the launcher data on the model thread and
 * then push the result to every registered UI callback through the UI executor. A caller must
 * first hand the task its app state, model, data model, app list and UI executor through init; run
 * then calls the subclass's execute with them. The bind helpers copy shared data under the data
 * model's lock before they post it, so the UI thread reads a snapshot rather than lists that the
 * model thread keeps changing.
 */
package com.android.launcher3.model;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A task that changes the model on the model thread and then binds the changes to the UI
 * callbacks on the main thread.
 */
public abstract class BaseModelUpdateTask implements Runnable {

    private static final String TAG = "BaseModelUpdateTask";

    protected LauncherAppState mApp;
    protected LauncherModel mModel;
    protected BgDataModel mDataModel;
    protected AllAppsList mAllAppsList;
    protected Executor mUiExecutor;

    /**
     * Must be called before run: until it is, mModel and mApp are null and run does nothing.
     */
    public void init(LauncherAppState app, LauncherModel model, BgDataModel dataModel,
            AllAppsList allAppsList, Executor uiExecutor) {
        mApp = app;
        mModel = model;
        mDataModel = dataModel;
        mAllAppsList = allAppsList;
        mUiExecutor = uiExecutor;
    }

    @Override
    public final void run() {
        // A task that was never initialised ends quietly here instead of failing inside execute.
        if (mModel == null || mApp == null) {
            return;
        }
        execute(mApp, mDataModel, mAllAppsList);
    }

    /** Changes the model; runs on the model thread. */
    public abstract void execute(LauncherAppState app, BgDataModel dataModel,
            AllAppsList apps);

    /** Runs the task with each of the model's callbacks on the UI thread. */
    public final void scheduleCallbackTask(final LauncherModel.CallbackTask task) {
        // Each callback gets its own UI task, so with two registered callbacks the same task runs
        // twice, once for each.
        for (final BgDataModel.Callbacks cb : mModel.getCallbacks()) {
            mUiExecutor.execute(() -> task.execute(cb));
        }
    }

    public ModelWriter getModelWriter() {
        // Updates from model task, do not deal with icon position in hotseat. Also no need to
        // verify changes as the ModelTasks always push the changes to callbacks
        return mModel.getWriter(false /* hasVerticalHotseat */, false /* verifyChanges */, null);
    }

    public void bindUpdatedWorkspaceItems(List<WorkspaceItemInfo> allUpdates) {
        // Bind workspace items
        final ArrayList<WorkspaceItemInfo> workspaceUpdates = new ArrayList<>();
        for (WorkspaceItemInfo info : allUpdates) {
            // Items still at NO_ID have no model id, so they are left out of the bind; if every
            // item is like that, nothing is posted.
            if (info.id != ItemInfo.NO_ID) {
                workspaceUpdates.add(info);
            }
        }
        if (!workspaceUpdates.isEmpty()) {
            scheduleCallbackTask(c -> c.bindWorkspaceItemsChanged(workspaceUpdates));
        }
    }

    public void bindUpdatedWidgets(BgDataModel dataModel, boolean force) {
        final ArrayList<LauncherAppWidgetInfo> widgets;
        // The copy is taken under the data model's lock so the UI gets a list that later model
        // changes cannot touch.
        synchronized (dataModel) {
            widgets = new ArrayList<>(dataModel.appWidgets);
        }
        scheduleCallbackTask(c -> c.bindWidgetsRestored(widgets));
    }

    public void bindDeepShortcuts(BgDataModel dataModel) {
        final HashMap<com.android.launcher3.util.ComponentKey, Integer> shortcutMapCopy;
        synchronized (dataModel) {
            shortcutMapCopy = new HashMap<>(dataModel.deepShortcutMap);
        }
        scheduleCallbackTask(callbacks -> callbacks.bindDeepShortcutMap(shortcutMapCopy));
    }

    public void bindApplicationsIfNeeded() {
        // The flag is read and reset in one call, so a second call with no change between binds
        // nothing.
        if (mAllAppsList.getAndResetChangeFlag()) {
            AppInfo[] apps = mAllAppsList.copyData();
            int flags = mAllAppsList.getFlags();
            scheduleCallbackTask(c -> c.bindAllApplications(apps, flags));
        }
    }

    /** Deletes the matching items from the database and the model, and tells the UI. */
    public void deleteAndBindComponentsRemoved(java.util.function.Predicate<ItemInfo> matcher,
            String reason) {
        java.util.List<ItemInfo> removed = new java.util.ArrayList<>();
        // The matching items are gathered under the lock; the database delete runs after it is
        // released.
        synchronized (mDataModel) {
            for (ItemInfo info : mDataModel.itemsIdMap) {
                if (matcher.test(info)) {
                    removed.add(info);
                }
            }
        }
        // The writer is asked to delete only when something matched, but the callback below is
        // scheduled either way, with the matcher itself rather than the collected list.
        if (!removed.isEmpty()) {
            getModelWriter().deleteItemsFromDatabase(removed, reason);
        }
        // Call the components-removed callback
        scheduleCallbackTask(c -> c.bindWorkspaceComponentsRemoved(matcher));
    }
}
