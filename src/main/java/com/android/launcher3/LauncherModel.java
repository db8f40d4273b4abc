/*
 * Keeps the in-memory workspace items and app list, the registered bind callbacks and the loader
 * lifecycle. startLoader builds results and a task for the current callbacks and passes them to
 * startLoaderForResults. The task wraps its run in a LoaderTransaction: opening it marks the task
 * running, commit sets the loaded flag and flushes queued runnables, and close clears the current
 * task. mLock guards the loader fields and the pending runnables, and mCallbacksList is guarded by
 * its own monitor. Package and configuration events mostly end in forceReload, while update tasks
 * and database writes are posted to MODEL_EXECUTOR.
 */
package com.android.launcher3;

import static com.android.launcher3.util.Executors.MAIN_EXECUTOR;
import static com.android.launcher3.util.Executors.MODEL_EXECUTOR;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.UserHandle;
import android.util.Pair;

import com.android.launcher.powersave.SuperPowerSaveModeLauncher;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BaseModelUpdateTask;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.LoaderTask;
import com.android.launcher3.model.ModelWriter;
import com.android.launcher3.model.OplusAllAppsList;
import com.android.launcher3.model.PackageUpdatedTask;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.PackageUserKey;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * Maintains in-memory state of the Launcher: the loaded items (BgDataModel) and the installed
 * apps (AllAppsList). Changes run as tasks on the model thread and are bound to the callbacks.
 */
public class LauncherModel {

    public static final String TAG = "Launcher.Model";
    public static final String ROM_UPDATE_CONFIG_SUCCESS = "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS";
    /** Lock of the loader: a new loader waits until the previous one was stopped. */
    public static final Object LOCK = new Object();

    protected final LauncherAppState mApp;
    protected final Context mContext;
    /**
     * Guards mLoaderTask, mIsLoaderTaskRunning, mModelLoaded and mOnModelLoadedRunnables; the
     * callbacks list uses its own monitor instead.
     */
    protected final Object mLock = new Object();
    /**
     * The current loader. A transaction proceeds only while its task is still this one, so
     * replacing it or setting it to null cancels older loaders.
     */
    protected LoaderTask mLoaderTask;
    /**
     * True from the opening of a LoaderTransaction until its close.
     */
    protected boolean mIsLoaderTaskRunning;
    protected boolean mModelLoaded;
    /**
     * Holds no duplicates, since addCallbacks checks contains first; readers take a copy through
     * getCallbacks.
     */
    protected final ArrayList<BgDataModel.Callbacks> mCallbacksList = new ArrayList<>(1);
    /**
     * Actions waiting for the next commit, which posts them all to the model thread and empties
     * the list.
     */
    private final ArrayList<Runnable> mOnModelLoadedRunnables = new ArrayList<>();

    /** All apps of the device (the model thread owns it). */
    public final AllAppsList mBgAllAppsList;
    /** All the items bound to the workspace (the model thread owns it). */
    public final BgDataModel mBgDataModel = new BgDataModel();
    protected final com.android.launcher3.model.ModelDelegate mModelDelegate =
            new com.android.launcher3.model.ModelDelegate();

    public LauncherModel(Context context, LauncherAppState app, IconCache iconCache,
            AppFilter appFilter, boolean isPrimaryInstance) {
        mApp = app;
        mContext = context;
        // The apps list is always built as the subclass, from the icon cache and app filter passed
        // in.
        mBgAllAppsList = new OplusAllAppsList(iconCache, appFilter);
    }

    /** A task run on the main thread with the current callbacks. */
    public interface CallbackTask {
        void execute(BgDataModel.Callbacks callbacks);
    }

    // ---------------------------------------------------------------- callbacks

    public void addCallbacks(BgDataModel.Callbacks callbacks) {
        synchronized (mCallbacksList) {
            // The contains check makes registration idempotent: adding the same callbacks twice
            // leaves one entry.
            if (!mCallbacksList.contains(callbacks)) {
                mCallbacksList.add(callbacks);
            }
        }
    }

    /** Adds the callbacks and loads the model, binding it to them; false when nothing starts. */
    public boolean addCallbacksAndLoad(BgDataModel.Callbacks callbacks) {
        addCallbacks(callbacks);
        // A full load always starts, even when the model is already loaded. This returns true
        // unless another thread removes the callbacks between the two calls.
        return startLoader();
    }

    public void removeCallbacks(BgDataModel.Callbacks callbacks) {
        synchronized (mCallbacksList) {
            mCallbacksList.remove(callbacks);
        }
    }

    public BgDataModel.Callbacks[] getCallbacks() {
        synchronized (mCallbacksList) {
            // Returns a copy, so callers can iterate without holding the lock and are not
            // disturbed by later adds or removes.
            return mCallbacksList.toArray(new BgDataModel.Callbacks[0]);
        }
    }

    /** The launcher activity bound to this model, or null. */
    public com.android.launcher.Launcher getLauncher() {
        // The first match in registration order wins.
        for (BgDataModel.Callbacks cb : getCallbacks()) {
            if (cb instanceof com.android.launcher.Launcher) {
                return (com.android.launcher.Launcher) cb;
            }
        }
        return null;
    }

    /** The launcher of the super power save mode bound to this model, or null. */
    public SuperPowerSaveModeLauncher getSuperPowerSaveModeLauncher() {
        for (BgDataModel.Callbacks cb : getCallbacks()) {
            if (cb instanceof SuperPowerSaveModeLauncher) {
                return (SuperPowerSaveModeLauncher) cb;
            }
        }
        return null;
    }

    public ModelWriter getWriter(boolean verifyChanges, boolean forceBindHotseat,
            BgDataModel.Callbacks owner) {
        return new ModelWriter(mApp.getContext(), this, mBgDataModel, verifyChanges,
                forceBindHotseat, owner);
    }

    public AllAppsList getBgAllAppsList() {
        return mBgAllAppsList;
    }

    // ---------------------------------------------------------------- loading

    public boolean isModelLoaded() {
        synchronized (mLock) {
            // The model counts as loaded only when the last commit set the flag and no loader is
            // still current. A committed transaction that has not closed yet still reads as not
            // loaded.
            return mModelLoaded && mLoaderTask == null;
        }
    }

    public void resetLoadedFlag() {
        synchronized (mLock) {
            mModelLoaded = false;
        }
    }

    /** Whether a loader task is set up but has not started running yet. */
    public boolean loaderTaskReadying() {
        synchronized (mLock) {
            // True in the window after startLoaderForResults sets the task and before that task
            // opens its transaction on the model thread.
            return mLoaderTask != null && !mIsLoaderTaskRunning;
        }
    }

    /** Stops the running loader; returns whether one was running. */
    public boolean cancelLastLoader() {
        synchronized (mLock) {
            // mLoaderTask is set to null before stopLocked, so a transaction the old task has not
            // yet begun throws CancellationException. stopLocked is called with mLock held.
            LoaderTask oldTask = mLoaderTask;
            mLoaderTask = null;
            if (oldTask != null) {
                oldTask.stopLocked();
                return true;
            }
            return false;
        }
    }

    /** Stops the running loader, if any. */
    public void stopLoader() {
        cancelLastLoader();
    }

    /** Reloads the workspace items from the database and binds them again. */
    public void forceReload() {
        synchronized (mLock) {
            // Stop any existing loaders first, so they don't set mModelLoaded to true later
            cancelLastLoader();
            // Cleared in the same lock as the cancel, so no reader sees the model as loaded
            // between the cancel and the restart.
            mModelLoaded = false;
        }
        // Called outside mLock; startLoader takes the lock itself and loads nothing when no
        // callbacks are registered.
        rebindCallbacks();
    }

    /** Binds the loaded model again to every callbacks (a reload when it is not loaded). */
    public void rebindCallbacks() {
        // In this code a rebind is always a full load, even when the model is already loaded.
        startLoader();
    }

    /** Marks the loader as the current one until the transaction is closed. */
    public LoaderTransaction beginLoader(LoaderTask task) throws CancellationException {
        // Throws CancellationException when the task is no longer current; use try-with-resources
        // so that close always runs.
        return new LoaderTransaction(task);
    }

    /** A transaction of a loader run: the loader stays current until it is closed. */
    public class LoaderTransaction implements AutoCloseable {

        private final LoaderTask mTask;

        private LoaderTransaction(LoaderTask task) throws CancellationException {
            synchronized (mLock) {
                // If startLoader ran twice, task A was replaced by task B, so A's transaction
                // throws here and only B goes on.
                if (mLoaderTask != task) {
                    throw new CancellationException("Loader already stopped");
                }
                mTask = task;
                mIsLoaderTaskRunning = true;
                // Cleared again in case an earlier commit set it, so the model reads as not loaded
                // until this run commits.
                mModelLoaded = false;
            }
        }

        public void commit() {
            ArrayList<Runnable> pending;
            synchronized (mLock) {
                // Everything loaded bind the data.
                mModelLoaded = true;
                // Copies and clears the list under the lock, then posts outside it. Later
                // runOnModelLoaded calls, which now see the flag set, go straight to the executor.
                pending = new ArrayList<>(mOnModelLoadedRunnables);
                mOnModelLoadedRunnables.clear();
            }
            for (Runnable r : pending) {
                // Posted instead of run inline, so each runs after the current loader step on the
                // model thread.
                MODEL_EXECUTOR.execute(r);
            }
        }

        @Override
        public void close() {
            synchronized (mLock) {
                // If we are still the last one to be scheduled, remove ourselves.
                if (mLoaderTask == mTask) {
                    // When a newer loader has replaced this one, that newer loader is left in
                    // place.
                    mLoaderTask = null;
                }
                // Cleared even when a newer loader is current, so loaderTaskReadying then reports
                // that newer one as waiting to start.
                mIsLoaderTaskRunning = false;
            }
        }
    }

    /**
     * Loads the model again from the database and binds it to the registered callbacks; false
     * when there is no callbacks to bind to.
     */
    public boolean startLoader() {
        BgDataModel.Callbacks[] callbacks = getCallbacks();
        if (callbacks.length == 0) {
            // With no callbacks nothing changes, not even the loaded flag.
            return false;
        }
        synchronized (mLock) {
            // Cleared before the task is built, so runOnModelLoaded queues new work until this
            // load commits.
            mModelLoaded = false;
        }
        // The results keep this snapshot of callbacks; callbacks added after this point are not
        // bound by this load.
        com.android.launcher3.model.LoaderResults results =
                com.android.launcher3.model.OplusLoaderFactory.getLoaderResults(
                        mApp, mBgDataModel, mBgAllAppsList, 0, callbacks);
        startLoaderForResults(com.android.launcher3.model.OplusLoaderFactory.getLoaderTask(
                mApp, mBgAllAppsList, mBgDataModel, mModelDelegate, results));
        return true;
    }

    /** Makes the task the current loader and runs it on the model thread. */
    public void startLoaderForResults(LoaderTask task) {
        synchronized (mLock) {
            // cancelLastLoader takes mLock again on the same thread, which Java monitors allow,
            // and stops the previous task before the new one becomes current.
            cancelLastLoader();
            mLoaderTask = task;
            // Posting while the lock is held keeps the queue order in line with which task is
            // current when two threads start loaders at once.
            MODEL_EXECUTOR.execute(task);
        }
    }

    // ---------------------------------------------------------------- tasks

    /** Gives the task the current model state (before it runs elsewhere). */
    public void initTask(BaseModelUpdateTask task) {
        // Only initializes the task; the caller decides where and when it runs.
        task.init(mApp, this, mBgDataModel, mBgAllAppsList, MAIN_EXECUTOR);
    }

    /** Runs the action on the model thread once the model is loaded (at once if it is). */
    public void runOnModelLoaded(Runnable r) {
        synchronized (mLock) {
            // Checks only the flag, unlike isModelLoaded, which also requires that no loader is
            // current.
            if (!mModelLoaded) {
                mOnModelLoadedRunnables.add(r);
                return;
            }
        }
        // Posted outside the lock; the runnable runs later on the model thread even when the model
        // is already loaded.
        MODEL_EXECUTOR.execute(r);
    }

    /** The shortcuts of the package changed: its widgets and shortcuts are bound again. */
    public void onShortcutsChanged(String packageName, List<android.content.pm.ShortcutInfo> shortcuts,
            UserHandle user) {
        // The shortcut list is not used; any change ends in a full reload through
        // refreshAndBindWidgetsAndShortcuts.
        refreshAndBindWidgetsAndShortcuts(
                new com.android.launcher3.util.PackageUserKey(packageName, user));
    }

    /**
     * Adds a batch of items (pairs of item and extra data) to the workspace from the preferred
     * screen on, then runs the task with each callback (for example to show the page).
     */
    public void batchAndBindAddedWorkspaceItems(ArrayList<Pair<ItemInfo, Object>> itemList,
            CallbackTask task, int[] preferScreenIndex) {
        // A null or empty array gives screen 0; the array {3, 5} gives 3, and later entries are
        // ignored.
        int screen = preferScreenIndex != null && preferScreenIndex.length > 0
                ? preferScreenIndex[0] : 0;
        addAndBindAddedWorkspaceItems(itemList, screen);
        if (task != null) {
            // Posted through the model thread first, so it runs after the add task queued just
            // before on the same executor; it then moves to the main thread to call each callback.
            // With an empty item list no add is queued, but the task still runs.
            MODEL_EXECUTOR.execute(() -> MAIN_EXECUTOR.execute(() -> {
                for (BgDataModel.Callbacks cb : getCallbacks()) {
                    task.execute(cb);
                }
            }));
        }
    }

    /** Runs the task on the model thread with the current model state. */
    public void enqueueModelUpdateTask(BaseModelUpdateTask task) {
        // Initialized before it is queued, so the task has the model state when it runs.
        task.init(mApp, this, mBgDataModel, mBgAllAppsList, MAIN_EXECUTOR);
        MODEL_EXECUTOR.execute(task);
    }

    /** Like enqueueModelUpdateTask, but runs the task ahead of the tasks already queued. */
    public void enqueueModelUpdateTaskImmediately(BaseModelUpdateTask task) {
        task.init(mApp, this, mBgDataModel, mBgAllAppsList, MAIN_EXECUTOR);
        // Posted at the front of the handler queue, so it runs ahead of anything already queued,
        // including a loader task.
        MODEL_EXECUTOR.getHandler().postAtFrontOfQueue(task);
    }

    public void runOnModelThread(Runnable r) {
        MODEL_EXECUTOR.execute(r);
    }

    public static void runOnWorkerThread(Runnable r) {
        MODEL_EXECUTOR.execute(r);
    }

    public static void runOnWorkerThreadDelayed(Runnable r, long delayMillis) {
        MODEL_EXECUTOR.getHandler().postDelayed(r, delayMillis);
    }

    public static void runOnWorkerThreadAtFrontOfQueue(Runnable r) {
        MODEL_EXECUTOR.getHandler().postAtFrontOfQueue(r);
    }

    /**
     * Removes pending posts of that runnable from the model thread's handler queue.
     */
    public static void removeCallback(Runnable r) {
        MODEL_EXECUTOR.getHandler().removeCallbacks(r);
    }

    // ---------------------------------------------------------------- package events

    public void onPackageAdded(String packageName, UserHandle user) {
        // The package name and user are ignored. Any add causes a full reload, but only when the
        // model counts as loaded; while a load is running or before any finished, the event is
        // dropped.
        forceReloadIfLoaded();
    }

    public void onPackageChanged(String packageName, UserHandle user) {
        forceReloadIfLoaded();
    }

    public void onPackageChanged(UserHandle user, String... packages) {
        for (String packageName : packages) {
            onPackageChanged(packageName, user);
        }
    }

    public void onPackageRemoved(String packageName, UserHandle user) {
        // Passes the single name as the varargs of onPackagesRemoved.
        onPackagesRemoved(user, packageName);
    }

    public void onPackagesRemoved(UserHandle user, String... packages) {
        // Like onPackageAdded, this reloads everything when the model is loaded and ignores the
        // package names.
        forceReloadIfLoaded();
    }

    public void onPackageLoadingProgressChanged(String packageName, UserHandle user,
            float progress) {
    }

    /** A broadcast the model listens to (locale, user or config changes). */
    public void onBroadcastIntent(Intent intent) {
        final String action = intent.getAction();
        // Every other action is ignored here.
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            // If we have changed locale we need to clear out the labels in all apps/workspace.
            forceReload();
        }
    }

    /** The app configuration changed (density or locale): the items are loaded again. */
    public void handleAppConfigChange(Configuration oldConfig, Configuration newConfig) {
        // A missing configuration on either side changes nothing.
        if (oldConfig == null || newConfig == null) {
            return;
        }
        // Density 420 to 480 dpi, or locale en-US to fr-FR, causes a reload; a change in
        // orientation alone does not.
        if (oldConfig.densityDpi != newConfig.densityDpi
                || !oldConfig.getLocales().equals(newConfig.getLocales())) {
            forceReload();
        }
    }

    /** The loader refreshed the icons of these packages: their items take the new icons. */
    public void onPackageIconsUpdated(HashSet<String> updatedPackages, UserHandle user) {
        // Unlike the other package events, this queues an incremental update task instead of a
        // full reload; the set is copied into an array.
        enqueueModelUpdateTask(new PackageUpdatedTask(PackageUpdatedTask.OP_UPDATE, user,
                updatedPackages.toArray(new String[0])));
    }

    /** Reloads the widgets and shortcuts of the package (all when null). */
    public void refreshAndBindWidgetsAndShortcuts(PackageUserKey packageUser) {
        // packageUser is not used; every package gets the same full rebind.
        rebindCallbacks();
    }

    /** Tells the installing state of a package to the views that show it. */
    public void updateInstallStateChangedPackage(Object installInfo) {
        // installInfo is not used; any install state change causes a full rebind.
        rebindCallbacks();
    }

    /** A new install session started (an app being downloaded): the items are bound again. */
    public void onInstallSessionCreated(com.android.launcher.download.OplusPackageInstallInfo info) {
        updateInstallStateChangedPackage(info);
    }

    /** Adds the items on the workspace and binds them, on any screen with room. */
    public void addAndBindAddedWorkspaceItems(List<? extends Pair<ItemInfo, ?>> itemList) {
        // Unlike batchAndBindAddedWorkspaceItems, whose default is screen 0, this passes -1.
        addAndBindAddedWorkspaceItems(itemList, -1);
    }

    /** Adds the items on the workspace and binds them, starting at the screen position. */
    public void addAndBindAddedWorkspaceItems(List<? extends Pair<ItemInfo, ?>> itemList,
            int screenPosition) {
        // A null or empty list queues no task at all.
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        // The cast goes through List<?> to reuse the caller's list without a copy, so the task
        // sees whatever the list holds when it runs.
        enqueueModelUpdateTask(new com.android.launcher3.model.OplusAddWorkspaceItemsTask(
                (List<Pair<ItemInfo, Object>>) (List<?>) itemList, screenPosition));
    }

    private void forceReloadIfLoaded() {
        // Requires that no loader is current, so an event that arrives during a load causes no
        // second reload.
        if (isModelLoaded()) {
            forceReload();
        }
    }

    public void dumpState(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        // Prints the size of the apps list and whether the model counts as loaded.
        writer.println(prefix + "All apps list: size=" + mBgAllAppsList.data.size());
        writer.println(prefix + "Model loaded: " + isModelLoaded());
    }

    // ---------------------------------------------------------------- database

    /** The screen ids in order, read from the workspace screens table. */
    public static IntArray loadWorkspaceScreensDb(Context context) {
        IntArray screenIds = new IntArray();
        // Rows come back ordered by screenRank ascending, so the returned ids follow the screen
        // order.
        try (Cursor c = context.getContentResolver().query(
                com.android.launcher.WorkspaceScreens.CONTENT_URI, null, null, null,
                "screenRank")) {
            if (c != null) {
                // If the column or table is missing, the exception is caught below and the ids
                // read so far are returned, possibly none.
                int idIndex = c.getColumnIndex("_id");
                while (c.moveToNext()) {
                    screenIds.add(c.getInt(idIndex));
                }
            }
        } catch (Exception e) {
            // No screens table yet: no screens.
        }
        return screenIds;
    }

    /**
     * Writes the order of the screens to the screen table (of the current mode), and gives the
     * model the same screens (the loader keeps those that hold items).
     */
    public static void updateWorkspaceScreenOrder(Context context, IntArray screens) {
        // Copied now, so changes the caller makes to screens afterwards do not reach the worker's
        // write.
        final IntArray screensCopy = screens.clone();
        runOnWorkerThread(() -> {
            android.net.Uri uri = com.android.launcher.WorkspaceScreens.CONTENT_URI;
            android.content.ContentResolver cr = context.getContentResolver();
            // Deletes every row, then inserts them again with rank equal to the index: screens [7,
            // 2, 9] become the rows (7, 0), (2, 1) and (9, 2).
            cr.delete(uri, null, null);
            for (int i = 0; i < screensCopy.size(); i++) {
                ContentValues v = new ContentValues();
                v.put("_id", screensCopy.get(i));
                v.put("screenRank", i);
                cr.insert(uri, v);
            }
            // Avoids creating the app state from the worker; when it does not exist, only the
            // database is updated.
            LauncherAppState app = LauncherAppState.getInstanceNoCreate();
            if (app != null) {
                BgDataModel dataModel = app.getModel().mBgDataModel;
                // Replaces the model's screen list under the data model's monitor, keeping the
                // same order as the database.
                synchronized (dataModel) {
                    dataModel.mBgDataModelHelper.workspaceScreens.clear();
                    dataModel.mBgDataModelHelper.workspaceScreens.addAll(screensCopy);
                }
            }
        });
    }

    /** Removes the item from the database. */
    public static void deleteItemsFromDatabase(Context context, ItemInfo item) {
        // The id is read now, so later changes to the item do not change which row is deleted.
        final int id = item.id;
        runOnWorkerThread(() -> context.getContentResolver().delete(
                LauncherSettings.Favorites.getContentUri(id), null, null));
    }

    /** Writes the position and size of the item to the database. */
    public static void updateItemInDatabase(Context context, ItemInfo item) {
        // Values are read on the calling thread, so the write stores the item's position as it was
        // at call time.
        final ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites.CONTAINER, item.container);
        values.put(LauncherSettings.Favorites.SCREEN, item.screenId);
        values.put(LauncherSettings.Favorites.CELLX, item.cellX);
        values.put(LauncherSettings.Favorites.CELLY, item.cellY);
        values.put(LauncherSettings.Favorites.SPANX, item.spanX);
        values.put(LauncherSettings.Favorites.SPANY, item.spanY);
        final int id = item.id;
        runOnWorkerThread(() -> context.getContentResolver().update(
                LauncherSettings.Favorites.getContentUri(id), values, null, null));
    }
}
