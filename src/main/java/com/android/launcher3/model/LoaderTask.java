/*
 * Runs on the loader thread inside a loader transaction from the model. It reads the user states,
 * fills the all-apps list from the launchable activities of every user profile and binds them,
 * then handles deep shortcuts and binds them, and finally commits the transaction. stopLocked can
 * be called from another thread: run checks the stop flag at the start, and verifyNotStopped
 * throws CancellationException between steps. run catches that exception and logs it, so the
 * transaction closes without a commit. The remaining protected helpers (timing logs, first screen
 * broadcast, icon cache ignore list, install sessions) are not called by run itself and are
 * available to subclasses.
 */
package com.android.launcher3.model;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInstaller;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;
import android.util.TimingLogger;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.icons.cache.IconCacheUpdateHandler;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.PackageManagerHelper;
import com.android.launcher3.util.PackageUserKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.Triple;

/**
 * Loads the launcher data into the background data model and binds it through the loader
 * results. This plain task (the secondary display's) loads and binds the apps of all users;
 * the launcher modes' subclasses load the workspace too.
 */
public class LoaderTask implements Runnable {

    public static final String TAG = "LoaderTask";

    protected final LauncherAppState mApp;
    protected final AllAppsList mBgAllAppsList;
    protected final BgDataModel mBgDataModel;
    protected final ModelDelegate mModelDelegate;
    protected final LoaderResults mResults;
    protected final IconCache mIconCache;
    protected final UserManager mUserManager;
    protected final UserCache mUserCache;
    /**
     * Filled by run through init before loadAllApps reads quiet mode from it.
     */
    protected final UserManagerState mUserManagerState = new UserManagerState();
    protected final InstallSessions mSessionHelper;

    /**
     * sendFirstScreenActiveInstallsBroadcast does nothing while this is null.
     */
    protected FirstScreenBroadcast mFirstScreenBroadcast;
    protected java.util.Map<com.android.launcher3.util.ComponentKey,
            android.appwidget.AppWidgetProviderInfo> mWidgetProvidersMap;
    /** When the loader last logged a step (for the cost of each). */
    protected long mLastTime;
    /**
     * Guarded by this object's monitor. stopLocked writes it, and run and verifyNotStopped read
     * it.
     */
    protected boolean mStopped;
    /**
     * Prefix for log lines. It is never null, because setTag turns null into "".
     */
    private String mTag = "";

    public LoaderTask(LauncherAppState app, AllAppsList bgAllAppsList, BgDataModel dataModel,
            ModelDelegate modelDelegate, LoaderResults results) {
        mApp = app;
        mBgAllAppsList = bgAllAppsList;
        mBgDataModel = dataModel;
        mModelDelegate = modelDelegate;
        mResults = results;
        Context context = app.getContext();
        mIconCache = app.getIconCache();
        mUserManager = context.getSystemService(UserManager.class);
        mUserCache = UserCache.INSTANCE.get(context);
        mSessionHelper = new InstallSessions(context);
    }

    @Override
    public void run() {
        // A task stopped before it runs does nothing, not even beginLoader.
        synchronized (this) {
            if (mStopped) {
                return;
            }
        }
        // try-with-resources closes the transaction on every exit; only a run that reaches the end
        // commits it.
        try (LauncherModel.LoaderTransaction transaction = mApp.getModel().beginLoader(this)) {
            long startTime = System.currentTimeMillis();
            // This must run before loadAllApps, which asks the user state whether each profile is
            // quiet.
            mUserManagerState.init(mUserCache, mUserManager);
            // The hidden-apps list is discarded, since this task hides nothing.
            loadAllApps(new ArrayList<>());
            // The stop checks sit between loading and binding, so a stop after loading skips the
            // bind.
            verifyNotStopped();
            mResults.bindAllApps(startTime);
            verifyNotStopped();
            loadDeepShortcuts();
            mResults.bindDeepShortcuts();
            transaction.commit();
        } catch (CancellationException e) {
            Log.d(TAG, mTag + " loader cancelled");
        }
    }

    /**
     * Puts the launchable activities of every user into the all apps list and returns them. The
     * hidden apps list is for the subclasses that hide apps; nothing is hidden here.
     */
    public List<LauncherActivityInfo> loadAllApps(
            List<Triple<WorkspaceItemInfo, AppInfo, LauncherActivityInfo>> outHidedAppList) {
        Context context = mApp.getContext();
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        List<LauncherActivityInfo> allActivityList = new ArrayList<>();
        // Cleared first so that a reload does not keep apps from an earlier load.
        mBgAllAppsList.clear();
        for (UserHandle user : mUserCache.getUserProfiles()) {
            boolean quietMode = mUserManagerState.isUserQuiet(user);
            // A null package asks for the activities of every package of that user.
            List<LauncherActivityInfo> apps = launcherApps.getActivityList(null, user);
            for (LauncherActivityInfo info : apps) {
                // Each app records whether its user was quiet at load time.
                mBgAllAppsList.add(new AppInfo(info, user, quietMode), info);
            }
            allActivityList.addAll(apps);
        }
        // flags: 2 quiet mode enabled, 1 shortcut permission, 4 quiet mode change permission
        mBgAllAppsList.setFlags(2, mUserManagerState.isAnyProfileQuietModeEnabled());
        mBgAllAppsList.setFlags(1, PackageManagerHelper.hasShortcutsPermission(context));
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held.
        mBgAllAppsList.setFlags(4,
                context.checkSelfPermission("android.permission.MODIFY_QUIET_MODE") == 0);
        mBgAllAppsList.getAndResetChangeFlag();
        return allActivityList;
    }

    /** Names the loader in its logs. */
    public void setTag(String tag) {
        mTag = tag == null ? "" : tag;
    }

    public String getTag() {
        return mTag;
    }

    /** Waits until the UI thread has nothing left to do, so that binding does not jank. */
    protected synchronized void waitForIdle() {
        // Wait until the either we're stopped or the other threads are done.
        // This way we don't start loading all apps until the workspace has settled
        // down.
        mResults.waitForIdle();
    }

    /** Throws when the loader was stopped, ending the run. */
    protected synchronized void verifyNotStopped() throws CancellationException {
        // The monitor is held while checking, so a stop set by stopLocked on another thread is
        // seen here.
        if (mStopped) {
            throw new CancellationException("Loader stopped");
        }
    }

    /** Stops the loader at the next check. */
    public synchronized void stopLocked() {
        mStopped = true;
        // Wakes one thread waiting on this task's monitor, so a waiting loader can see the stop.
        this.notify();
    }

    /** Tells the installers of the apps on the first screen about their items. */
    protected void sendFirstScreenActiveInstallsBroadcast() {
        if (mFirstScreenBroadcast != null) {
            mFirstScreenBroadcast.sendBroadcasts(mApp.getContext(), mBgDataModel.workspaceItems);
        }
    }

    /** Loads the deep shortcut counts of the apps into the model. */
    protected void loadDeepShortcuts() {
        // Without permission, the existing shortcut map is left as it is.
        if (!mModelDelegate.isShortcutsLoadAllowed(mApp.getContext())) {
            return;
        }
        mBgDataModel.deepShortcutMap.clear();
    }

    /** Keeps the icons of the packages being installed out of the cache clean up. */
    protected void setIgnorePackages(IconCacheUpdateHandler updateHandler) {
        // Ignore packages which have a promise icon.
        synchronized (mBgDataModel) {
            // Only promise items with a target package are ignored. itemsIdMap is read under the
            // model lock because the loader and the writers share it.
            for (com.android.launcher3.model.data.ItemInfo info : mBgDataModel.itemsIdMap) {
                if (info instanceof WorkspaceItemInfo && ((WorkspaceItemInfo) info).isPromise()
                        && info.getTargetPackage() != null) {
                    updateHandler.addPackagesToIgnore(info.user, info.getTargetPackage());
                }
            }
        }
    }

    /** Logs a split of the loading time. */
    protected void logASplit(TimingLogger logger, String label) {
        logger.addSplit(label);
        Log.d(TAG, mTag + " " + label);
    }

    /** Writes the timing of the run to the log. */
    protected void logDump(TimingLogger logger, String label) {
        Log.d(TAG, mTag + " " + label);
        logger.dumpToLog();
    }

    /** The install sessions running now, by package and user. */
    public static class InstallSessions {

        private final PackageInstaller mInstaller;

        InstallSessions(Context context) {
            mInstaller = context.getPackageManager().getPackageInstaller();
        }

        /**
         * Sessions without a package name are skipped, and a session without a user is filed under
         * this process's user. When two sessions share a package and user, the later one in the
         * list replaces the earlier one.
         */
        public HashMap<PackageUserKey, PackageInstaller.SessionInfo> getActiveSessions() {
            HashMap<PackageUserKey, PackageInstaller.SessionInfo> activePackages = new HashMap<>();
            List<PackageInstaller.SessionInfo> sessions = mInstaller.getAllSessions();
            for (PackageInstaller.SessionInfo info : sessions) {
                if (info.getAppPackageName() != null) {
                    UserHandle user = info.getUser() != null ? info.getUser()
                            : Process.myUserHandle();
                    activePackages.put(new PackageUserKey(info.getAppPackageName(), user), info);
                }
            }
            return activePackages;
        }
    }

    /** Whether the widget provider is known and names its component. */
    public static boolean isValidProvider(android.appwidget.AppWidgetProviderInfo provider) {
        // False for null info, a null component, or a component without a package name.
        return provider != null && provider.provider != null
                && provider.provider.getPackageName() != null;
    }
}
