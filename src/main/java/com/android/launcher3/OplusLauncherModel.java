/*
 * Extends the launcher's base model with device-specific handling of package events, user unlocks,
 * broadcasts and config updates, and offers blocking lookups over the background data model. Most
 * lookups submit a callable to mWorkHandleExecutor, which runs on the model executor's looper.
 * They wait up to 4 seconds on the main thread or 20 seconds elsewhere, and return a default value
 * on failure. Package callbacks first read or update the restore install reasons kept in
 * mPackageUserInstallReasonMap, then queue OplusPackageUpdatedTask instances through
 * enqueueModelUpdateTask. User unlock work waits on the static LOCK until finishBindFirstScreen
 * marks the first screen bound, for at most ten seconds, then runs.
 */
package com.android.launcher3;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.MutableInt;

import browserlauncher.BrowserLauncherCycleCallbacks;

import com.android.common.config.FeatureOption;
import com.android.common.logcontroller.GoogleRestoreLogController;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.rus.CanAddIconToLauncherManager;
import com.android.common.rus.ExtraAppCategoryManager;
import com.android.common.rus.LauncherCommonConfigManager;
import com.android.common.rus.ParallelAnimShortcutRusManager;
import com.android.common.rus.PreStartActivityBlackAppManager;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.IconUtils;
import com.android.common.util.PackageUtils;
import com.android.launcher.AppLimitedStartUpManager;
import com.android.launcher.DefaultWorkspaceHelper;
import com.android.launcher.NewUpdatedAppsManager;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher.backup.backrestore.restore.ShortcutRestoreHelper;
import com.android.launcher.backup.rus.DynamicShortcutSupportManager;
import com.android.launcher.backup.statistics.BRShortStatistics;
import com.android.launcher.badge.BadgeDataProviderCompat;
import com.android.launcher.breeno.DynamicBreenoSupportManager;
import com.android.launcher.custom.OplusGameBounceUtils;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.folder.download.model.MarketItemUpdateTask;
import com.android.launcher.folder.recommend.FolderRecommendHelper;
import com.android.launcher.layout.CustomLayoutHelper;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.pkg.PackageDeleteManager;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher.shimmer.IconShimmerManager;
import com.android.launcher.uninstall.ForbiddenUninstallAppManager;
import com.android.launcher.widget.AddWidgetProviderCallable;
import com.android.launcher.widget.AddWidgetProviderCallableResult;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.card.CardPermissionManager;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.appsuggestnopadding.AppSuggestNoPaddingRusConfigManager;
import com.android.launcher3.card.seed.SeedCardClient;
import com.android.launcher3.hotseat.HotseatDividerHelper;
import com.android.launcher3.hotseat.HotseatItemUtils;
import com.android.launcher3.hotseat.expand.ExpandDataManager;
import com.android.launcher3.hotseat.subscribe.SubscribeSwitchHelper;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.LoaderResults;
import com.android.launcher3.model.LoaderTask;
import com.android.launcher3.model.OplusBaseLoaderResults;
import com.android.launcher3.model.OplusLoaderFactory;
import com.android.launcher3.model.OplusModelWriter;
import com.android.launcher3.model.OplusPackageUpdatedTask;
import com.android.launcher3.model.OplusShortcutsUserUnlockedTask;
import com.android.launcher3.model.OplusUserUnlockedTask;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.InstallSessionHelper;
import com.android.launcher3.pm.PackageInstallInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.popup.deepshortcutfilter.ForbiddenDeepShortcutLabelManager;
import com.android.launcher3.popup.taskbarcompatiblefilter.TaskbarCompatibleToastManager;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.stack.mode.StackInfo;
import com.android.launcher3.stack.rus.WidgetCanSlideListManager;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.taskbar.filemanager.FileManagerUtils;
import com.android.launcher3.taskbar.taskbarfilter.HideTaskbarAppListManager;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSparseArrayMap;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.util.ShortcutUtil;
import com.android.launcher3.viewcontainer.PresetShortcutsInSCRusManager;
import com.android.launcher3.widget.LauncherAppWidgetHost;
import com.android.launcher3.widget.WidgetControlConfigManager;
import com.android.launcher3.widget.rus.WidgetOptimizeDisableManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.LooperExecutor;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.IntentUtils;
import com.oplus.card.manager.domain.CardManager;
import com.oplus.icon.OplusUxIconManager;
import com.oplus.quickstep.views.OplusTaskHeaderView;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Also receives green point app add and remove callbacks from NewUpdatedAppsManager, registered in
 * the constructor, and turns them into package update tasks through onGreenPointAppsUpdate.
 */
public class OplusLauncherModel extends LauncherModel implements NewUpdatedAppsManager.IGreenPointAppsUpdateCallback {

    /**
     * Lower bound of the multi-app unlock polling interval: checkMultiAppUnlock shrinks
     * mQueryDelay by 1000 ms per run but never below this value.
     */
    private static final long MIN_QUERY_USER_UNLOCK_DELAY = 1000L;
    /**
     * Total polling budget in milliseconds: once the summed delays in mQueryTimes pass 30000,
     * checkMultiAppUnlock stops rescheduling itself.
     */
    private static final long QUERY_TIMES_LIMIT = 30000L;
    private static final String TAG = "OplusLauncherModel";

    /**
     * Returns the id of the user currently in the foreground, as reported by ActivityManager, not
     * necessarily the user this process runs as.
     */
    public static int getCurrentUserId() {
        return android.app.ActivityManager.getCurrentUser();
    }

    /** Whether this launcher runs as an ordinary installed app rather than as the system's own launcher. */
    public static boolean isOpenLauncher(Context context) {
        // Tests the FLAG_SYSTEM bit of this app's own ApplicationInfo: with the bit set the result
        // is false, without it true.
        return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0;
    }
    /**
     * Extra key of ROM_UPDATE_CONFIG_SUCCESS broadcasts that holds the list of updated config
     * names; each name is handled by updateRusConfigListFromRus.
     */
    private static final String ROM_UPDATE_CONFIG_LIST = "ROM_UPDATE_CONFIG_LIST";
    public static final String ROM_UPDATE_CONFIG_SUCCESS = "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS";
    public static final String ACTION_COTA_MOUNT_COMPLETED = "oplus.intent.action.COTA_MOUNT_COMPLETED";
    /**
     * Monitor shared by executeUserUnlockedTask, which waits on it, and markFirstScreenLoaded,
     * which sets isAlreadyLoadFirstScreen and notifies. It is static, so every model instance
     * shares it.
     */
    public static final Object LOCK = new Object();
    public static final String UXDESIGN_PKG_NAME = "com.oplus.uxdesign";
    public static final String UXDESIGN_ACTION_ICON_UPDATED = "com.oplus.uxdesign.action.ICON_UPDATED";
    public static final String UXDESIGN_ACTION_ICON_LAUNCH = "com.oplus.uxdesign.action.ICON_LAUNCH";
    public static final String SPLITSCREEN_RUSFILE_CHANGED = "android.intent.action.RUS_FILE_CHANGED";
    /**
     * Longest time in milliseconds that a user unlock task waits for the first screen to be bound
     * before it runs anyway.
     */
    private static final Long WAIT_LOAD_FIRST_SCREEN = 10000L;
    /**
     * Future timeouts picked by getTimeOutSeconds: the short one limits how long the main thread
     * can be blocked; the long one applies on any other thread.
     */
    private static final int MAIN_THREAD_TIME_OUT_SECOND = 4;
    private static final int WORK_THREAD_TIME_OUT_SECOND = 20;
    /**
     * Referrer extra put on the new-app intent in callNotifyUxdesignNewAppAdded.
     */
    private static final String UX_DESIGN_ICON_LAUNCH_REFERRER_NEW_APP_ADDED = "olauncher/new_app_add";
    /**
     * This value is used to mark whether apps are being restored
     */
    private boolean mIsAppRestoring = false;
    /**
     * 标记是否已开始云恢复
     */
    private boolean mIsCloudRecoveryStarted = false;
    /**
     * Used to listen for updates of green point apps
     */
    private NewUpdatedAppsManager mNewUpdatedAppsManager = null;
    /**
     * Explicit service intent, built once under synchronized(this) and then reused. Each call
     * overwrites its package and referrer extras before starting the service.
     */
    private Intent mIconLaunchServiceIntent;
    /**
     * The value is used to mark and record the state of PowerSaveMode.
     */
    private Boolean mIsPowerSaveMode = null;
    /**
     * Install reasons of packages being restored, keyed by package and user.
     */
    private final ConcurrentHashMap<PackageUserKey, Integer> mPackageUserInstallReasonMap = new ConcurrentHashMap<>();
    /**
     * Runs submitted work on the model executor's looper. Lookups and clones therefore read
     * mBgDataModel in sequence with other work posted to that looper, rather than concurrently
     * with it.
     */
    private final ExecutorService mWorkHandleExecutor;
    /**
     * Five minutes (5 * 60 * 1000 = 300000 ms) between collecting keys in
     * removePackagesInstallReasonDelay and removing them from the map.
     */
    private static final int CLEAR_PACKAGE_INSTALL_REASON_DELAY = 5 * 60 * 1000;
    /**
     * One hour (3600000 ms) from the moment the dump map is created until
     * clearDumpPackageUserInstallReason drops it.
     */
    private static final int CLEAR_DUMP_PACKAGE_INSTALL_REASON_DELAY = 60 * 60 * 1000;
    private static final String LOG_USER = " , user = ";
    /**
     * Set under LOCK by markFirstScreenLoaded, and read under LOCK by executeUserUnlockedTask,
     * which resets it to false after every task it runs.
     */
    public boolean isAlreadyLoadFirstScreen = false;
    /**
     * Current polling delay of checkMultiAppUnlock, starting at 4000 ms. Neither it nor
     * mQueryTimes is reset anywhere in this class, so a later unlock resumes from the values left
     * by an earlier one.
     */
    private long mQueryDelay = 4000L;
    private long mQueryTimes = 0L;
    /**
     * Clears mDumpPackageUserInstallReasonMap CLEAR_DUMP_PACKAGE_INSTALL_REASON_DELAY after it was created,
     * to avoid keeping old data.
     */
    private final Runnable mClearDumpPackageUserInstallReasonTask = this::clearDumpPackageUserInstallReason;
    /**
     * This map record the recent callback install reason, and this is for dump use
     */
    private ConcurrentHashMap<PackageUserKey, Integer> mDumpPackageUserInstallReasonMap = null;

    /**
     * Initialises the startup white list and, when the filter is an OplusAppFilter, the filter
     * itself. It then registers this model as the green point callback and creates the work
     * executor on the model looper, which every Future based lookup below depends on.
     */
    public OplusLauncherModel(Context app, LauncherAppState appState,
                              IconCache iconCache, AppFilter appFilter, boolean launcherLessMode) {
        super(app, appState, iconCache, appFilter, launcherLessMode);
        // Load white list for limiting auto startup
        AppLimitedStartUpManager appLimitedStartUpManager =
                AppLimitedStartUpManager.getInstance(app);
        appLimitedStartUpManager.init();
        if (appFilter instanceof OplusAppFilter) {
            ((OplusAppFilter) appFilter).init();
        }
        //Register green point apps update broadcast
        mNewUpdatedAppsManager = NewUpdatedAppsManager.getInstance();
        mNewUpdatedAppsManager.setCallback(this);
        mWorkHandleExecutor = new LooperExecutor(OplusExecutors.getMODEL_EXECUTOR().getLooper());
    }

    /**
     * @param key record the recent package install reason
     * This is maybe just a part of all package install reason map, dump this only for debug
     */
    private void addDumpPackageUserInstallReason(PackageUserKey key, int installReason) {
        // There is no good way to avoid old data left without Time
        // so we handle it as below
        if (mDumpPackageUserInstallReasonMap == null) {
            // The first record after creation or after a clear creates the map and schedules a
            // one-hour clear. Removing any pending clear first keeps at most one scheduled. Later
            // records do not push it back, so entries last at most one hour after the map was
            // created.
            mDumpPackageUserInstallReasonMap = new ConcurrentHashMap<>();
            OplusExecutors.getMODEL_EXECUTOR().getHandler().removeCallbacks(mClearDumpPackageUserInstallReasonTask);
            OplusExecutors.getMODEL_EXECUTOR().postDelayed(mClearDumpPackageUserInstallReasonTask,
                    CLEAR_DUMP_PACKAGE_INSTALL_REASON_DELAY);
        }
        if (mDumpPackageUserInstallReasonMap != null) {
            mDumpPackageUserInstallReasonMap.put(key, installReason);
        }
    }

    /**
     * Records the install reason of a package when it is installed by a restore.
     */
    private void addPackageInstallReason(String packageName, UserHandle user, int reason, boolean needLog) {
        // Only reasons that InstallSessionHelper counts as a restore are kept; any other reason
        // leaves both maps untouched.
        if (InstallSessionHelper.isRestoreByInstallReason(reason)) {
            PackageUserKey key = new PackageUserKey(packageName, user);
            // Checked before the put. The first record of a key is always logged to file, while
            // updates to an existing key are logged only at debug level and only when the caller
            // passes needLog.
            boolean newKey = null == mPackageUserInstallReasonMap.get(key);
            mPackageUserInstallReasonMap.put(key, reason);
            //for dump use
            addDumpPackageUserInstallReason(key, reason);
            if (newKey) {
                LogUtils.toFile(TAG, "addPackageInstallReason new key:" + key
                        + ", installReason:" + reason
                        + ", added size:" + mPackageUserInstallReasonMap.size());
            } else if (needLog && LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "addPackageInstallReason key:" + key
                        + ", installReason:" + reason
                        + ", added size:" + mPackageUserInstallReasonMap.size());
            }
        }
    }

    /**
     * Asserts that the item is properly bound to the item in memory.
     */
    public static void checkItemInfo(ItemInfo item) {
        // The stack trace is captured here, on the caller's thread, so the error logged later
        // points at whoever passed the item rather than at the worker thread. The id is also read
        // now, at call time.
        final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        final int itemId = item.id;
        runOnWorkerThread(() -> checkItemInfoLocked(itemId, item, stackTrace));
    }

    private static void checkItemInfoLocked(final int itemId, final ItemInfo item,
                                            final StackTraceElement[] stackTrace) {
        // Extra trace logging happens only when running under a test harness on a debug device.
        if (Utilities.IS_RUNNING_IN_TEST_HARNESS && Utilities.IS_DEBUG_DEVICE) {
            Log.d("b/117332845", "Checking item: " + Log.getStackTraceString(new Throwable()));
        }
        // Looks up the model's own object with the same id. A null result means the item is not in
        // the model, and nothing is reported for it.
        ItemInfo modelItem = LauncherAppState.getInstanceNoCreate().getModel()
                .mBgDataModel.itemsIdMap.get(itemId);
        // With taskbar support, the check stops unless HotseatItemUtils treats both the model item
        // and the passed item as normal items.
        if (FeatureOption.getSIsSupportTaskBar()) {
            if (!HotseatItemUtils.isNormalItem(modelItem) || !HotseatItemUtils.isNormalItem(item)) {
                return;
            }
        }
        com.android.launcher.Launcher launcher =
                (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        // No check is made while the toggle bar is being arranged.
        if (launcher != null && launcher.inToggleBarArrangeState()) {
            return;
        }
        // Reports only when the model holds a different object under this id. For example, two
        // WorkspaceItemInfo objects with equal titles and filter-equal intents but cellX 1 and 2
        // are logged, while an object that differs from the model item only by identity is not.
        if (modelItem != null && item != modelItem) {
            // A copy with the same content and position is not reported
            if (!(modelItem instanceof WorkspaceItemInfo) || !(item instanceof WorkspaceItemInfo)
                    || TextUtils.isEmpty(((WorkspaceItemInfo) modelItem).title)
                    || TextUtils.isEmpty(((WorkspaceItemInfo) item).title)
                    || !((WorkspaceItemInfo) modelItem).title.toString()
                            .equals(((WorkspaceItemInfo) item).title.toString())
                    || ((WorkspaceItemInfo) modelItem).intent == null
                    || !((WorkspaceItemInfo) modelItem).intent
                            .filterEquals(((WorkspaceItemInfo) item).intent)
                    || ((WorkspaceItemInfo) modelItem).id != ((WorkspaceItemInfo) item).id
                    || ((WorkspaceItemInfo) modelItem).itemType != ((WorkspaceItemInfo) item).itemType
                    || ((WorkspaceItemInfo) modelItem).container != ((WorkspaceItemInfo) item).container
                    || ((WorkspaceItemInfo) modelItem).screenId != ((WorkspaceItemInfo) item).screenId
                    || ((WorkspaceItemInfo) modelItem).getCellX() != ((WorkspaceItemInfo) item).getCellX()
                    || ((WorkspaceItemInfo) modelItem).getCellY() != ((WorkspaceItemInfo) item).getCellY()
                    || ((WorkspaceItemInfo) modelItem).getSpanX() != ((WorkspaceItemInfo) item).getSpanX()
                    || ((WorkspaceItemInfo) modelItem).getSpanY()
                            != ((WorkspaceItemInfo) item).getSpanY()) {
                String msg = "item: " + ((item != null) ? item : "null")
                        + ", modelItem: " + ((modelItem != null) ? modelItem : "null")
                        + ", Error: ItemInfo passed to checkItemInfo doesn't match original";
                // A fresh Throwable carries the caller's saved stack, so Log.e prints where
                // checkItemInfo was called. Nothing is thrown; the mismatch is only logged.
                Throwable e = new Throwable();
                e.setStackTrace(stackTrace);
                Log.e(TAG, "checkItemInfoLocked Failed: " + msg, e);
            }
        }
    }

    /**
     * This func is to check multi-user unlock state once user unlock occur.
     * The interval of every query is reduced after every query, down to MIN_QUERY_USER_UNLOCK_DELAY.
     */
    private void checkMultiAppUnlock(final Context context, int userId) {
        // Polling starts only for the unlock of user 0, and only when at least one multi-app user
        // has been added.
        if (userId != 0) {
            return;
        }
        if (MultiAppManager.getInstance().getAddedMultiAppMap().size() <= 0) {
            return;
        }
        LogUtils.d(TAG, "checkMultiAppUnlock: has added multi-App");
        final UserManager um = context.getSystemService(UserManager.class);
        // The anonymous Runnable reschedules itself, so "this" inside it refers to the Runnable.
        // removeCallback cancels the rerun it has just posted once an added multi-app user is
        // found unlocked.
        LauncherModel.runOnWorkerThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // Worked example from the initial 4000 ms delay: runs see mQueryTimes 4000, 7000,
                // 9000, 10000, then 11000 and so on in steps of 1000, while the delay goes 3000,
                // 2000, 1000. The run that reaches 31000 exceeds QUERY_TIMES_LIMIT and stops
                // without checking users or rescheduling.
                mQueryTimes = mQueryTimes + mQueryDelay;
                LogUtils.d(TAG, "run: mQueryTimes = " + mQueryTimes + ", mQueryDelay = " + mQueryDelay);
                if (mQueryTimes <= QUERY_TIMES_LIMIT) {
                    mQueryDelay = Math.max(MIN_QUERY_USER_UNLOCK_DELAY, mQueryDelay - 1000L);
                    // The next run is posted before the users are checked, which is why it has to
                    // be cancelled with removeCallback when an unlocked user turns up.
                    LauncherModel.runOnWorkerThreadDelayed(this, mQueryDelay);
                    for (Integer id :
                            MultiAppManager.getInstance().getAddedMultiAppMap().keySet()) {
                        // Every unlocked multi-app user has its widgets and shortcuts loaded. The
                        // loop goes on over the remaining ids, so several unlocked users can be
                        // loaded in one run.
                        if (um.isUserUnlocked(id)) {
                            LogUtils.d(TAG, "run: MULTI_USER_ID " + id + " is unlocked");
                            loadWidgetAndShortcuts(MultiAppManager.getInstance().getUserHandleById(id));
                            LauncherModel.removeCallback(this);
                        }
                    }
                }
            }
        }, mQueryDelay);
    }

    /**
     * Returns null when no restore install reason is recorded for this package and user.
     */
    private Integer getPackageInstallReason(String packageName, UserHandle user) {
        PackageUserKey key = new PackageUserKey(packageName, user);
        Integer installReason = mPackageUserInstallReasonMap.get(key);
        return installReason;
    }

    /**
     * Chooses the wait limit of the blocking lookups by comparing the calling thread's looper with
     * the main looper.
     */
    private int getTimeOutSeconds() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return MAIN_THREAD_TIME_OUT_SECOND;
        }
        return WORK_THREAD_TIME_OUT_SECOND;
    }

    /**
     * Maps a missing install reason to 0, the value that updatePackageInstallReason treats as not
     * yet known.
     */
    private int getValidPackageInstallReason(Integer installReason) {
        return installReason != null ? installReason : 0;
    }

    /**
     * Builds a new BgDataModel whose collections hold the same ItemInfo objects as mBgDataModel.
     * Callers get lists that model updates will not change, but edits to the items themselves
     * reach the live model. It is meant to run on the work looper so the copy is not taken midway
     * through work queued there.
     */
    private BgDataModel cloneBgDataModelInWorkHandlerLocked() throws Exception {
        BgDataModel dataModel = new BgDataModel();
        for (ItemInfo itemInfo : mBgDataModel.itemsIdMap) {
            dataModel.itemsIdMap.put(itemInfo.id, itemInfo);
        }
        dataModel.workspaceItems.addAll(mBgDataModel.workspaceItems);
        dataModel.appWidgets.addAll(mBgDataModel.appWidgets);
        for (FolderInfo folderInfo : mBgDataModel.folders) {
            dataModel.folders.put(folderInfo.id, folderInfo);
        }
        for (ShortcutContainerInfo shortcutContainerInfo : mBgDataModel.viewContainers) {
            dataModel.viewContainers.put(shortcutContainerInfo.id, shortcutContainerInfo);
        }
        dataModel.mBgDataModelHelper.workspaceScreens.addAll(
                mBgDataModel.mBgDataModelHelper.workspaceScreens);
        for (FolderInfo folderInfo : mBgDataModel.folders) {
            dataModel.folders.put(folderInfo.id, folderInfo);
        }
        for (ShortcutContainerInfo shortcutContainerInfo : mBgDataModel.viewContainers) {
            dataModel.viewContainers.put(shortcutContainerInfo.id, shortcutContainerInfo);
        }
        dataModel.mBgDataModelHelper.pinnedShortcutCounts.putAll(
                mBgDataModel.mBgDataModelHelper.pinnedShortcutCounts);
        dataModel.deepShortcutMap.putAll(mBgDataModel.deepShortcutMap);
        dataModel.lastBindId = mBgDataModel.lastBindId;
        LogUtils.d(TAG, "cloneBgDataModelInWorkHandler: mBgDataModel.lastBindId=" + mBgDataModel.lastBindId);
        return dataModel;
    }

    /**
     * True for a shortcut-type item whose target package and pinned shortcut id both equal the
     * key's. An item without a target component never matches.
     */
    private static boolean matchesShortcutKey(ShortcutKey key, ItemInfo itemInfo) {
        return itemInfo.getTargetComponent() != null
                && itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                && key.getPackageName().equals(itemInfo.getTargetComponent().getPackageName())
                && key.getId().equals(ShortcutUtil.getShortcutIdIfPinnedShortcut(itemInfo));
    }

    /**
     * Tells the uxdesign service that a new app was added.
     */
    private void callNotifyUxdesignNewAppAdded(String pkgName) {
        // The whole notification is wrapped in a catch, so a failure while building the intent or
        // starting the service is only logged.
        try {
            if (mApp == null || mApp.getContext() == null) {
                LogUtils.e(TAG, "notifyUxdesignNewAppAdded. mApp = " + mApp);
                return;
            }
            Context context = mApp.getContext();
            // The lazy creation is synchronized because notifyUxdesignNewAppAdded runs this on a
            // thread pool, where two calls can race to build the intent.
            synchronized (this) {
                if (mIconLaunchServiceIntent == null) {
                    // create service intent
                    Intent intent = new Intent(UXDESIGN_ACTION_ICON_LAUNCH);
                    intent.setPackage(UXDESIGN_PKG_NAME);
                    mIconLaunchServiceIntent = PackageUtils.getExplicitIntent(context, intent);
                }
            }
            // If getExplicitIntent produced no intent, the field stays null and the next call
            // tries to build it again.
            if (null != mIconLaunchServiceIntent) {
                mIconLaunchServiceIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, pkgName);
                mIconLaunchServiceIntent.putExtra(Intent.EXTRA_REFERRER_NAME,
                        UX_DESIGN_ICON_LAUNCH_REFERRER_NEW_APP_ADDED);
                context.startService(mIconLaunchServiceIntent);
                LogUtils.d(TAG, "notifyUxdesignNewAppAdded."
                        + " Start uxdesignService success. packageName = " + pkgName);
            } else {
                LogUtils.w(TAG, "notifyUxdesignNewAppAdded."
                        + " mIconLaunchServiceIntent = " + mIconLaunchServiceIntent);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "notifyUxdesignNewAppAdded. e = " + e);
        }
    }

    /**
     * Hands the service start to the shared thread pool so the package callback does not wait for
     * it.
     */
    private void notifyUxdesignNewAppAdded(String pkgName) {
        Executors.THREAD_POOL_EXECUTOR.execute(() -> callNotifyUxdesignNewAppAdded(pkgName));
    }

    /**
     * Drops the cached icons of every launcher activity of each package for the process user. It
     * then queues a single update task covering all the packages, so the new icons are loaded.
     */
    private void onAppIconUpdated(String... pkgNames) {
        LogUtils.d(TAG, "onAppIconUpdated. packageName = " + Arrays.toString(pkgNames));
        PackageManager packageManager = mApp.getContext().getPackageManager();
        OplusLauncherAppsCompat launcherApps = OplusLauncherAppsCompat.getInstance(mApp.getContext());
        for (String pkgName : pkgNames) {
            List<LauncherActivityInfo> matches =
                    launcherApps.getActivityList(pkgName, android.os.Process.myUserHandle());
            if (matches != null && matches.size() > 0) {
                for (LauncherActivityInfo activityInfo : matches) {
                    OplusUxIconManager.clearCachedIconForActivity(packageManager, activityInfo.getComponentName());
                }
            } else {
                LogUtils.i(TAG, "onAppIconUpdated. Has no launcher activity infos. pkg = " + pkgName
                        + ", matches = " + matches);
            }
        }
        enqueueModelUpdateTask(new OplusPackageUpdatedTask(OplusPackageUpdatedTask.OP_UPDATE,
                android.os.Process.myUserHandle(), pkgNames));
    }

    /**
     * @param packageUserKeyList record all callback keys
     * This is a safe way just call once every packages added/removed.
     */
    private void removePackageInstallReasons(List<PackageUserKey> packageUserKeyList, String reason) {
        // Called from the delayed task of removePackagesInstallReasonDelay with the keys that were
        // collected when the task was scheduled.
        for (PackageUserKey key : packageUserKeyList) {
            removePackageInstallReason(key, reason);
        }
    }

    /**
     * Returns a new OplusModelWriter on every call, bound to this model, mBgDataModel and the
     * given callbacks.
     */
    @Override
    public OplusModelWriter getWriter(boolean verifyChanges, boolean forceBindHotseat,
                                      BgDataModel.Callbacks oplusLauncher) {
        return new OplusModelWriter(mApp.getContext(), this, mBgDataModel,
                verifyChanges, forceBindHotseat, oplusLauncher);
    }

    /**
     * Before each load, turns off the hotseat expand flags, forgets the expand and subscribe
     * divider views and clears the subscribe switch flag, so the new loader run does not use them
     * from the previous bind. It then starts the loader as the base class does.
     */
    @Override
    public LoaderTransaction beginLoader(LoaderTask loaderTask)
            throws CancellationException {
        ExpandDataManager expandDataManager = ExpandDataManager.INSTANCE;
        expandDataManager.setEnableUpdateExpandFlag(false);
        expandDataManager.setLauncherFinishBindFlag(false);
        expandDataManager.setFinishedUpdateExpandFlag(false);
        HotseatDividerHelper.setExpandDividerView(null);
        HotseatDividerHelper.setSubscribeDividerView(null);
        SubscribeSwitchHelper.INSTANCE.setSwitchChangedDuringIdpNotMatchFlag(false);
        LogUtils.d("Hotseat_expand", "beginLoader setEnableUpdateExpandFlag:false");
        return super.beginLoader(loaderTask);
    }

    /**
     * Run by the one-hour delayed task. It drops the dump map entirely, so the next record creates
     * a new map and schedules a new clear.
     */
    public void clearDumpPackageUserInstallReason() {
        if (mDumpPackageUserInstallReasonMap != null) {
            LogUtils.toFile(TAG, "clearDumpPackageUserInstallReason, caller:" + Debug.getCallers(3));
            mDumpPackageUserInstallReasonMap.clear();
            mDumpPackageUserInstallReasonMap = null;
        }
    }

    /**
     * Blocks the caller until the clone has run on the work looper, for at most 4 or 20 seconds.
     * Timeouts, interruptions and exceptions from the clone all return null, so callers must
     * handle null.
     */
    public BgDataModel cloneBgDataModelInWorkHandler() {
        Future<BgDataModel> future = mWorkHandleExecutor.submit(() -> {
            return cloneBgDataModelInWorkHandlerLocked();
        });
        try {
            return future.get(getTimeOutSeconds(), TimeUnit.SECONDS);
        } catch (Exception e) {
            LogUtils.e(TAG, "cloneBgDataModelInWorkHandler, exception = " + e);
        }
        return null;
    }

    /**
     * Same pattern as cloneBgDataModelInWorkHandler, but the new model holds only the stacks map,
     * keyed by stack id and pointing at the same StackInfo objects; it also returns null on
     * failure.
     */
    public BgDataModel cloneStackInfosInWorkHandler() {
        Future<BgDataModel> future = mWorkHandleExecutor.submit(() -> {
            BgDataModel dataModel = new BgDataModel();
            for (StackInfo stackInfo : mBgDataModel.stacks) {
                dataModel.stacks.put(stackInfo.id, stackInfo);
            }
            return dataModel;
        });
        try {
            return future.get(getTimeOutSeconds(), TimeUnit.SECONDS);
        } catch (Exception e) {
            LogUtils.e(TAG, "cloneStackInfosInWorkHandler, exception = " + e);
        }
        return null;
    }

    /**
     * @param prefix PrintWriter prefix
     * @param pw output PrintWriter
     * For debug use, to dump the package user installReason which with RESTORE flag, it's the current state.
     */
    public void dumpPackageUserInstallReasonMap(String prefix, PrintWriter pw) {
        // mPackageUserInstallReasonMap shows the restore reasons still recorded. The dump map also
        // keeps reasons that have since been removed, for up to an hour after it was created,
        // because removals touch only the first map.
        if (pw == null) {
            return;
        }
        if (mPackageUserInstallReasonMap != null && !mPackageUserInstallReasonMap.isEmpty()) {
            pw.println(prefix + "PackageUserInstallReasonMap:");
            for (Map.Entry<PackageUserKey, Integer> entry : mPackageUserInstallReasonMap.entrySet()) {
                pw.println(prefix + "\tkey:" + entry.getKey() + " installReason=" + entry.getValue());
            }
        }
        if (mDumpPackageUserInstallReasonMap != null && !mDumpPackageUserInstallReasonMap.isEmpty()) {
            pw.println(prefix + "DumpPackageUserInstallReasonMap:");
            for (Map.Entry<PackageUserKey, Integer> entry : mDumpPackageUserInstallReasonMap.entrySet()) {
                pw.println(prefix + "\tkey:" + entry.getKey() + " installReason=" + entry.getValue());
            }
        }
    }

    /**
     * Prints the all-apps list before the base model state and the grid statistics after it.
     */
    @Override
    public void dumpState(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        mBgAllAppsList.dump(prefix, writer);
        super.dumpState(prefix, fd, writer, args);
        BRShortStatistics.INSTANCE.recordBgDataGridData(mBgDataModel, prefix, writer);
    }

    /**
     * Runs on the work looper and posts runnable to the main thread once for each card of the
     * given type that sits on a listed workspace screen. The runnable may therefore run several
     * times or not at all.
     */
    public void findScreenIndexForCard(final int type, final Runnable runnable) {
        mWorkHandleExecutor.execute(() -> {
            for (LauncherCardInfo cardInfo : mBgDataModel.cards) {
                if (cardInfo.mCardType == type
                        && mBgDataModel.mBgDataModelHelper.workspaceScreens
                                .indexOf(cardInfo.screenId) >= 0) {
                    Executors.MAIN_EXECUTOR.execute(runnable);
                }
            }
        });
    }

    /**
     * Return widget screen index if exist;OR else return -1
     */
    public int findScreenIndexForWidget(final ComponentName componentName) {
        // A null provider is answered at once with -1, without involving the work looper.
        if (null == componentName) {
            return -1;
        }
        // The first widget in allAppWidgets with this provider decides the result. A stack member
        // reports its stack's screen index; a plain widget reports its own screen's index, which
        // is -1 if that screen is not in workspaceScreens. A stack member whose stack cannot be
        // resolved is skipped, and the search goes on.
        Future<Integer> future = mWorkHandleExecutor.submit(() -> {
            com.android.launcher.Launcher launcher = getLauncher();
            for (LauncherAppWidgetInfo widgetInfo : mBgDataModel.allAppWidgets) {
                if (componentName.equals(widgetInfo.providerName)) {
                    if (widgetInfo.mIsStackItem) {
                        ItemInfo stackInfo = StackUtils.Views.getStackInfo(launcher, widgetInfo);
                        if (stackInfo != null) {
                            return mBgDataModel.mBgDataModelHelper.workspaceScreens
                                    .indexOf(stackInfo.screenId);
                        }
                    } else {
                        return mBgDataModel.mBgDataModelHelper.workspaceScreens
                                .indexOf(widgetInfo.screenId);
                    }
                }
            }
            return -1;
        });
        try {
            // Timeouts and exceptions are logged and answered with -1, the same value returned for
            // a missing widget.
            return future.get(getTimeOutSeconds(), TimeUnit.SECONDS);
        } catch (Exception e) {
            LogUtils.w(TAG, "findScreenIndexForWidget, exception = " + e
                    + ", provider = " + componentName);
        }
        return -1;
    }

    /**
     * Unlike the blocking overload, searches appWidgets rather than allAppWidgets and does not
     * resolve stacks. It posts runnable to the main thread once for each matching widget on a
     * listed screen.
     */
    public void findScreenIndexForWidget(final ComponentName componentName, final Runnable runnable) {
        if (null == componentName) {
            return;
        }
        mWorkHandleExecutor.execute(() -> {
            for (LauncherAppWidgetInfo widgetInfo : mBgDataModel.appWidgets) {
                if (componentName.equals(widgetInfo.providerName)
                        && mBgDataModel.mBgDataModelHelper.workspaceScreens
                                .indexOf(widgetInfo.screenId) >= 0) {
                    Executors.MAIN_EXECUTOR.execute(runnable);
                }
            }
        });
    }

    /**
     * Returns the first widget in appWidgets with this provider. It returns null for a null
     * provider, no match, a timeout or an exception.
     */
    public ItemInfo findWidgetInfoInWorkHandler(final ComponentName componentName) {
        if (null == componentName) {
            return null;
        }
        Future<ItemInfo> future = mWorkHandleExecutor.submit(() -> {
            for (LauncherAppWidgetInfo widgetInfo : mBgDataModel.appWidgets) {
                if (componentName.equals(widgetInfo.providerName)) {
                    return widgetInfo;
                }
            }
            return null;
        });
        try {
            return future.get(getTimeOutSeconds(), TimeUnit.SECONDS);
        } catch (Exception e) {
            LogUtils.w(TAG, "findWidgetInfoInWorkHandler, exception = " + e
                    + ", provider = " + componentName);
        }
        return null;
    }

    /**
     * Same lookup keyed by app widget id; returns null when no widget in appWidgets has that id or
     * the wait fails.
     */
    public ItemInfo findWidgetInfoInWorkHandler(final int appWidgetId) {
        Future<ItemInfo> future = mWorkHandleExecutor.submit(() -> {
            for (LauncherAppWidgetInfo widgetInfo : mBgDataModel.appWidgets) {
                if (appWidgetId == widgetInfo.appWidgetId) {
                    return widgetInfo;
                }
            }
            return null;
        });
        try {
            return future.get(getTimeOutSeconds(), TimeUnit.SECONDS);
        } catch (Exception e) {
            LogUtils.w(TAG, "findWidgetInfoInWorkHandler, exception = " + e
                    + ", appWidgetId = " + appWidgetId);
        }
        return null;
    }

    /**
     * Collects every widget in appWidgets with this provider. A null provider or a failed wait
     * returns the empty list created up front rather than null.
     */
    public List<ItemInfo> findWidgetInfoList(final ComponentName componentName) {
        List<ItemInfo> itemInfos = new ArrayList<>();
        if (null == componentName) {
            return itemInfos;
        }
        Future<List<ItemInfo>> future = mWorkHandleExecutor.submit(() -> {
            List<ItemInfo> widgetInfos = new ArrayList<>();
            for (LauncherAppWidgetInfo widgetInfo : mBgDataModel.appWidgets) {
                if (componentName.equals(widgetInfo.providerName)) {
                    widgetInfos.add(widgetInfo);
                }
            }
            return widgetInfos;
        });
        try {
            return future.get(getTimeOutSeconds(), TimeUnit.SECONDS);
        } catch (Exception e) {
            LogUtils.w(TAG, "findWidgetInfoList, exception = " + e
                    + ", provider = " + componentName);
        }
        return itemInfos;
    }

    /**
     * Marks the first screen as bound, which wakes a user unlock task waiting in
     * executeUserUnlockedTask, and lets OplusUserUnlockedTask notify the clock now that the first
     * bind is done.
     */
    public void finishBindFirstScreen() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "finishBindFirstScreen");
        }
        // markFirstScreenLoaded takes LOCK. executeUserUnlockedTask holds LOCK for as long as it
        // runs its task, so posting to the pool keeps this caller from blocking on it.
        Executors.THREAD_POOL_EXECUTOR.execute(this::markFirstScreenLoaded);
        OplusUserUnlockedTask.notifyClockAfterFirstBind(mApp.getContext(), mBgDataModel, this);
    }

    /**
     * The function is used to get the state of PowerSaveMode.
     */
    public boolean getIsPowerSaveModeState() {
        // Read once from PowerManager and then cached. onBroadcastIntent refreshes the cache on
        // ACTION_POWER_SAVE_MODE_CHANGED, so the value is only as current as the last such
        // broadcast.
        if (mIsPowerSaveMode == null) {
            Context context = mApp.getContext();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mIsPowerSaveMode = powerManager.isPowerSaveMode();
        }
        return mIsPowerSaveMode;
    }

    public NewUpdatedAppsManager getNewUpdatedAppsManager() {
        return mNewUpdatedAppsManager;
    }

    /**
     * Unlike the other work-looper lookups, this waits with no timeout, so the caller blocks until
     * the work looper runs the query. It returns -1 when the id is not a listed screen or the wait
     * throws.
     */
    public int getScreenIndexById(int id) {
        Future<Integer> future = mWorkHandleExecutor.submit(() -> {
            return mBgDataModel.mBgDataModelHelper.workspaceScreens.indexOf(id);
        });
        try {
            return future.get();
        } catch (Exception e) {
            LogUtils.w(TAG, "getScreenIndexById, exception = " + e + ", screenId = " + id);
        }
        return -1;
    }

    /**
     * Returns what FileManagerUtils reports for the first pinned shortcut item whose shortcut id
     * equals requestFilterInfoId, or 0 when no item matches.
     */
    public int getShortcutExistFromItemsIdMapPosition(String requestFilterInfoId) {
        int id = 0;
        IntSparseArrayMap<ItemInfo> tempItemsIdMap = new IntSparseArrayMap<>();
        // itemsIdMap is cloned while holding its monitor, and the snapshot is scanned without the
        // lock, so a long scan does not block other code that synchronizes on the map.
        synchronized (mBgDataModel.itemsIdMap) {
            tempItemsIdMap = mBgDataModel.itemsIdMap.clone();
        }
        for (ItemInfo itemInfo : tempItemsIdMap) {
            if (itemInfo.getTargetComponent() != null
                    && itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
                String shortcutId = ShortcutUtil.getShortcutIdIfPinnedShortcut(itemInfo);
                if (requestFilterInfoId.equals(shortcutId)) {
                    id = FileManagerUtils.getInstance().getShortcutInDesktopOrHotseat(mBgDataModel, itemInfo);
                    break;
                }
            }
        }
        return id;
    }

    public boolean isCloudRecoveryStarted() {
        return mIsCloudRecoveryStarted;
    }

    public boolean isLoaderTaskRunning() {
        // Reads the base class flag under mLock, the same lock startBindHotseatForFoldStateChange
        // holds while reading it.
        synchronized (mLock) {
            return mIsLoaderTaskRunning;
        }
    }

    /**
     * Answers from the pinned shortcut counts: true only when the count for the item's ShortcutKey
     * is above zero. An empty count map answers false without building a key.
     */
    public boolean isShortcutExist(ItemInfo itemInfo) {
        boolean isExist = false;
        if (!mBgDataModel.mBgDataModelHelper.pinnedShortcutCounts.isEmpty()) {
            ShortcutKey shortcutKey = ShortcutKey.fromItemInfo(itemInfo);
            MutableInt mutableInt = mBgDataModel.mBgDataModelHelper.pinnedShortcutCounts.get(shortcutKey);
            if (mutableInt != null && mutableInt.value > 0) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Scans workspaceItems directly on the calling thread for a shortcut that matches the key's
     * package and id. A null key returns false.
     */
    public boolean isShortcutExist(ShortcutKey key) {
        if (key == null) {
            return false;
        }
        return mBgDataModel.workspaceItems.stream().anyMatch(itemInfo -> matchesShortcutKey(key, itemInfo));
    }

    /**
     * Same match as isShortcutExist(ShortcutKey), but over a snapshot of itemsIdMap taken under
     * its lock; the outcome is logged either way.
     */
    public boolean isShortcutExistFromItemsIdMap(ShortcutKey key) {
        if (key == null) {
            return false;
        }
        IntSparseArrayMap<ItemInfo> tempItemsIdMap = new IntSparseArrayMap<>();
        synchronized (mBgDataModel.itemsIdMap) {
            tempItemsIdMap = mBgDataModel.itemsIdMap.clone();
        }

        for (ItemInfo itemInfo : tempItemsIdMap) {
            if (itemInfo.getTargetComponent() != null
                    && itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
                String packageName = itemInfo.getTargetComponent().getPackageName();
                String id = ShortcutUtil.getShortcutIdIfPinnedShortcut(itemInfo);
                if (key.getPackageName().equals(packageName) && key.getId().equals(id)) {
                    LogUtils.d(TAG, "isShortcutExistFromItemsIdMap = true, " + key);
                    return true;
                }
            }
        }
        LogUtils.d(TAG, "isShortcutExistFromItemsIdMap = false, " + key);
        return false;
    }

    /**
     * Matches by shortcut id alone, ignoring the package. With no matching item it falls back to
     * the shortcut ids recorded by IconUtils, and returns false when there is no app or context to
     * read them from.
     */
    public boolean isShortcutExistFromItemsIdMap(String shortcutId) {
        if (TextUtils.isEmpty(shortcutId)) {
            return false;
        }
        IntSparseArrayMap<ItemInfo> tempItemsIdMap = new IntSparseArrayMap<>();
        synchronized (mBgDataModel.itemsIdMap) {
            tempItemsIdMap = mBgDataModel.itemsIdMap.clone();
        }
        for (ItemInfo itemInfo : tempItemsIdMap) {
            if (itemInfo.getTargetComponent() != null
                    && itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                    && shortcutId.equals(ShortcutUtil.getShortcutIdIfPinnedShortcut(itemInfo))) {
                return true;
            }
        }
        if (mApp != null) {
            Context context = mApp.getContext();
            if (context != null) {
                return IconUtils.getAddIconShortcutIdSet(context).contains(shortcutId);
            }
        }
        return false;
    }

    /**
     * Starts unlock work for one user along two paths. The task runs directly on the thread pool
     * once the first screen is bound, or after at most ten seconds. The same task, plus a
     * shortcuts task, is also queued as model updates: right away if the model is loaded,
     * otherwise once loading finishes.
     */
    public void loadWidgetAndShortcuts(UserHandle user) {
        // register Card callback
        if (!AppFeatureUtils.INSTANCE.isLightOSDisableCard()) {
            // Card registration is posted to the main thread unless the light OS feature disables
            // cards.
            Executors.MAIN_EXECUTOR.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "loadWidgetAndShortcuts registerCardCallback");
                    SeedCardClient.INSTANCE.onUserUnlock();
                    CardManager.getInstance().registerCardCallback(mApp.getContext());
                }
            });
        }
        OplusUserUnlockedTask oplusUserUnlockedTask = new OplusUserUnlockedTask(user);
        // The task is initialised once here and then shared by the direct run and the queued run.
        initTask(oplusUserUnlockedTask);
        Executors.THREAD_POOL_EXECUTOR.execute(() -> executeUserUnlockedTask(oplusUserUnlockedTask));
        if (isModelLoaded()) {
            enqueueModelUpdateTask(new OplusShortcutsUserUnlockedTask(user));
            enqueueModelUpdateTask(oplusUserUnlockedTask);
        } else {
            // runOnModelLoaded defers the queuing until the model has finished loading.
            runOnModelLoaded(() -> loadWidgetAndShortcutsOnLoaded(user, oplusUserUnlockedTask));
        }
    }

    public boolean isAppRestoring() {
        return mIsAppRestoring;
    }

    @Override
    public void onAddGreenPointApps(ArrayList<String> addAppList) {
        // Green point additions are ignored while an app restore is running, a window marked by
        // the restore start and end broadcasts. Op 16 is passed through unchanged.
        if (!mIsAppRestoring) {
            onGreenPointAppsUpdate(addAppList, 16, null);
        }
    }

    /**
     * The renamed app is re-sorted only in drawer mode with a live launcher; otherwise nothing
     * happens.
     */
    public void onAppLabelRenamed(String packageName) {
        if (LauncherModeManager.getInstance().isInDrawerMode() && getLauncher() != null) {
            getLauncher().getAppsView().getAppsStore().updateAppForSort(packageName);
        }
    }

    @Override
    public void onBroadcastIntent(Intent intent) {
        // Lets the base model handle the intent first, then acts on the actions listed below. An
        // action matching none of them gets no extra handling here.
        if (intent == null) {
            LogUtils.d(TAG, "onBroadcastIntent, intent == null, return");
            return;
        }
        String action = intent.getAction();
        Context context = mApp.getContext();
        LogUtils.d(TAG, "onReceive, action = " + action);
        super.onBroadcastIntent(intent);
        if ("oplus.intent.action.MULTI_APP_RENAME".equals(action)) {
            String pkg = intent.getStringExtra("pkg");
            // A rename without a user extra falls back to user id 999, read through IntentUtils.
            int userId = IntentUtils.getIntExtra(intent, Intent.EXTRA_USER_HANDLE, 999);
            onMultiAppPackageRenamed(pkg, userId);
        } else if (OplusLauncherModel.ROM_UPDATE_CONFIG_SUCCESS.equals(action)) {
            ArrayList<String> configList = intent.getStringArrayListExtra(ROM_UPDATE_CONFIG_LIST);
            if (configList != null) {
                // Each config name in the list is handled separately; updateRusConfigListFromRus
                // queues each one on the thread pool.
                for (int i = 0; i < configList.size(); i++) {
                    updateRusConfigListFromRus(context, configList.get(i));
                }
            }
        } else if ("com.oplus.notificationmanager.action.UPDATE_NOTIFICATION_INFO"
                .equals(action)) {//Refresh Badge Status
            BadgeDataProviderCompat.getInstance(context)
                    .onNotificationCenterSettingChange(intent);
        } else if (Intent.ACTION_USER_UNLOCKED.equals(action)) {
            // A missing user extra counts as user 0. Re-pinning shortcuts from parsed XML happens
            // only for other users, while widget and shortcut loading runs for the unlocked user
            // and also for the work profile when one exists.
            int userId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, 0);
            LogUtils.d(TAG, "unlocked user = " + userId);
            if (userId != 0) {
                Executors.THREAD_POOL_EXECUTOR.execute(
                        () -> ShortcutRestoreHelper.rePinShortcutForXmlParse(context));
            }
            SuperPowerModeManager.getInstance(context).recordUnlockTime();
            loadWidgetAndShortcuts(new UserHandle(userId));
            if (UserCache.INSTANCE.get(context).hasWorkProfile()) {
                loadWidgetAndShortcuts(UserCache.INSTANCE.get(context).getProfileUserHandler());
            }
            // Multi-app polling starts only for user 0, because checkMultiAppUnlock returns early
            // for any other id.
            checkMultiAppUnlock(context, userId);
            CardPermissionManager.getInstance().syncCardPermissionState(context,
                    "Unlocked user:" + userId);
            Launcher launcher = getLauncher();
            if (launcher != null) {
                // The browser overlay manager is cast to BrowserLauncherCycleCallbacks, so it must
                // implement that interface or a ClassCastException is thrown.
                BrowserLauncherCycleCallbacks browserLauncherCycleCallbacks =
                        (BrowserLauncherCycleCallbacks) launcher.getBrowserOverlayManager();
                browserLauncherCycleCallbacks.onUserUnlocked();
            } else {
                LogUtils.e(TAG, "launcher is null");
            }
        } else if ("com.oplus.backuprestore.restore_app_start".equals(action)) {
            // This flag, cleared again by the restore end broadcast, gates onAddGreenPointApps.
            mIsAppRestoring = true;
        } else if ("com.oplus.backuprestore.restore_app_end".equals(action)) {
            mIsAppRestoring = false;
        } else if (UXDESIGN_ACTION_ICON_UPDATED.equals(action)) {
            ArrayList<String> packages = intent.getStringArrayListExtra("android.intent.extra.PACKAGES");
            LogUtils.i(TAG, "onReceive. packages = " + packages);
            if (packages != null && !packages.isEmpty()) {
                String[] pkgNames = new String[packages.size()];
                packages.toArray(pkgNames);
                onAppIconUpdated(pkgNames);
            }
        } else if (DevicePolicyManager.ACTION_PROVISIONING_SUCCESSFUL.equals(action)
                || DevicePolicyManager.ACTION_MANAGED_PROFILE_PROVISIONED.equals(action)) {
            LogUtils.d(TAG, "profile provision action: " + action);
            // On provisioning, the user cache is reset before ProvisionManager sees the new
            // managed state.
            UserCache.INSTANCE.get(context).enableAndResetCache();
            ProvisionManager.getInstance().onManagedStateChange(intent);
        } else if (ACTION_COTA_MOUNT_COMPLETED.equals(action)) {
            DefaultWorkspaceHelper.setCotaCustomizer(context);
        } else if (Intent.ACTION_MANAGED_PROFILE_UNLOCKED.equals(action)) {
            // A managed profile unlock loads only that profile; an intent without a user extra is
            // ignored.
            UserHandle profileUserHandle = intent.getParcelableExtra(Intent.EXTRA_USER);
            if (null != profileUserHandle) {
                LogUtils.d(TAG, "unlocked profile = " + profileUserHandle);
                loadWidgetAndShortcuts(profileUserHandle);
            }
        } else if (SPLITSCREEN_RUSFILE_CHANGED.equals(action)) {
            LogUtils.d(TAG, "SPLITSCREEN_RUSFILE_CHANGED broadcastreceiver");
            // Empties the map kept by OplusTaskHeaderView whenever the split screen file changes.
            OplusTaskHeaderView.Companion.getCanSplitMap().clear();
        } else if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(action)) {
            LogUtils.d(TAG, "ACTION_POWER_SAVE_MODE_CHANGED");
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Refreshes the cached value that getIsPowerSaveModeState returns.
            mIsPowerSaveMode = powerManager.isPowerSaveMode();
        }
    }

    public void onMarketRecommendDataAdd(String pkgName) {
        // Queues a market item task with op 1 for a single package, handing it the folders and the
        // market recommend model to work on.
        enqueueModelUpdateTask(
                new MarketItemUpdateTask(1, mBgDataModel.folders,
                        mBgDataModel.marketRecommendModel, pkgName));
    }

    public void onMarketRecommendDataUpdate() {
        // When FeatureOption.isRLMExpDevice is set, the op 2 task is queued only while folder
        // recommendation is enabled in settings; otherwise it is always queued.
        if (FeatureOption.isRLMExpDevice) {
            if (FolderRecommendHelper.INSTANCE.isSettingRecommendEnable()) {
                enqueueModelUpdateTask(
                        new MarketItemUpdateTask(2, mBgDataModel.folders,
                                mBgDataModel.marketRecommendModel, null));
            }
        } else {
            enqueueModelUpdateTask(new MarketItemUpdateTask(2,
                    mBgDataModel.folders, mBgDataModel.marketRecommendModel, null));
        }
    }

    public void onMarketUninstall() {
        // Queues op 4 with no package name, over the same folders and recommend model.
        enqueueModelUpdateTask(
                new MarketItemUpdateTask(4, mBgDataModel.folders,
                        mBgDataModel.marketRecommendModel, null));
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
        // Packages filtered by the extra layout are dropped right after logging. For ordinary
        // users the recorded restore reason, or 0, goes into the add task; multi-app users take
        // the multi-app add path instead. Icon shimmer is told in both cases.
        LogUtils.toFile(TAG, "onPackageAdded, packageName = " + packageName + LOG_USER + user + ",caller:"
                + Debug.getCallers(5));
        if (CustomLayoutHelper.getInstance().packageFilterForExtraLayout(packageName)) {
            return;
        }
        if (!MultiAppManager.getInstance().isMultiAppUserHandle(user)) {
            // The install reason must be read before removePackageInstallReason below; with the
            // order reversed, 0 would always be passed.
            Integer installReason = getPackageInstallReason(packageName, user);
            LogUtils.toFile(TAG, "onPackageAdded, packageName = " + packageName + LOG_USER + user
                    + ", installReason:" + installReason + ", current size:" + mPackageUserInstallReasonMap.size());
            onPackageAdded(packageName, user, getValidPackageInstallReason(installReason));
            removePackageInstallReason(packageName, user, "onPackageAdded");
            // With icon style support, the service named by UXDESIGN_PKG_NAME is told about the
            // new app from the thread pool.
            if (FeatureOption.INSTANCE.isSupportIconStyle()) {
                notifyUxdesignNewAppAdded(packageName);
            }
        } else {
            onMultiAppPackageAdded(packageName, false, user);
        }
        if (FeatureOption.isSupportIconShimmer) {
            IconShimmerManager.getInstance().sendMessage(2, packageName);
        }
    }

    /**
     * Treats an archived package as an icon change: clears its cached icons and queues an update,
     * refreshes widgets and shortcuts, then drops any recorded install reason. The reason read
     * here is only logged.
     */
    public void onPackageArchived(String packageName, UserHandle user) {
        LogUtils.toFile(TAG, "onPackageArchived, packageName = " + packageName + LOG_USER + user);
        if (CustomLayoutHelper.getInstance().packageFilterForExtraLayout(packageName)) {
            return;
        }
        Integer installReason = getPackageInstallReason(packageName, user);
        LogUtils.toFile(TAG, "onPackageArchived, packageName = " + packageName + LOG_USER + user
                + ", installReason:" + installReason + ", current size:" + mPackageUserInstallReasonMap.size());
        onAppIconUpdated(packageName);
        refreshAndBindWidgetsAndShortcuts(null);
        removePackageInstallReason(packageName, user, "onPackageRemoved");
    }

    @Override
    public void onPackageChanged(String packageName, UserHandle user) {
        // For ordinary users, only managed profile changes reach the base handling; any other
        // change, or a missing user, app or context, is logged and dropped. For multi-app users, a
        // change counts as an update unless the package is being uninstalled or is not added for
        // that user.
        LogUtils.d(TAG, "onPackageChanged, packageName = " + packageName + LOG_USER + user);
        if (CustomLayoutHelper.getInstance().packageFilterForExtraLayout(packageName)) {
            return;
        }
        if (!MultiAppManager.getInstance().isMultiAppUserHandle(user)) {
            // Only managed profiles are handled by the default implementation
            if (user != null && mApp != null) {
                Context context = mApp.getContext();
                if (context == null) {
                    LogUtils.i(TAG, "onPackageChanged skip managed profile check, context is null");
                    return;
                }
                UserCache userCache = UserCache.INSTANCE.get(context);
                if (userCache != null && userCache.isUserManagedProfiler(user)) {
                    super.onPackageChanged(packageName, user);
                }
            } else {
                LogUtils.i(TAG, "onPackageChanged skip managed profile check, user/app is null");
            }
        } else {
            // Ignore the callback while the package is being uninstalled
            if (PackageDeleteManager.getInstance(mApp.getContext()).isPackageUninstalling(packageName, user)) {
                LogUtils.i(TAG, "onPackageChanged for multi app package: "
                        + packageName + ", it is in uninstalling, so ignore this callback!");
                return;
            }
            if (!MultiAppManager.getInstance()
                    .isMultiAppAdded(packageName, user.getIdentifier())) {
                LogUtils.d(TAG, "onPackageChanged for multi app not added: " + packageName);
                return;
            }
            onMultiAppPackageAdded(packageName, true, user);
        }
    }

    public void onPackageInstallStateChanged(PackageInstallInfo installInfo) {
        // needLog follows the install info's own importance flag. A failed install forgets the
        // recorded reason; any other state records it, and addPackageInstallReason keeps only
        // restore reasons.
        boolean needLog = installInfo.isImportantLog();
        if (needLog) {
            LogUtils.toFile(TAG, "onPackageInstallStateChanged " + installInfo
                    + ", current size:" + mPackageUserInstallReasonMap.size());
        }
        if (installInfo.state == PackageInstallInfo.STATUS_FAILED) {
            removePackageInstallReason(installInfo.packageName, installInfo.user, "INSTALL_STATUS_FAILED");
        } else {
            addPackageInstallReason(installInfo.packageName, installInfo.user,
                    installInfo.installReason, needLog);
        }
    }

    @Override
    public void onPackageLoadingProgressChanged(String packageName, UserHandle user, float progress) {
        // Downloads that DownloadAppsManager handles stay with it and stop here, with progress of
        // 1 or more reported as finished. All other downloads go to the base class.
        if (DownloadAppsManager.getInstance(mApp.getContext())
                .handleIncrementDownloadChanged(packageName, user, progress)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("InstallApp", OplusLauncherModel.TAG, String.format(
                        "[onPackageLoadingProgressChanged]pkg:%s,user:%s,progress:%f,oplus download",
                        packageName, user, progress));
            }
            if (progress >= 1f) {
                DownloadAppsManager.getInstance(mApp.getContext()).
                        notifyExpansionsDownloadFinish(packageName, false);
            }
            return;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("InstallApp", OplusLauncherModel.TAG, String.format(
                    "[onPackageLoadingProgressChanged]pkg:%s,user:%s,progress:%f,google download",
                    packageName, user, progress));
        }
        super.onPackageLoadingProgressChanged(packageName, user, progress);
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
        // The install reason read here is only logged. Multi-app users take the multi-app remove
        // path, and others go through the base removal and a widget and shortcut refresh. Shimmer
        // and game bounce notices follow, and the recorded reason is dropped last.
        Integer installReason = getPackageInstallReason(packageName, user);
        LogUtils.toFile(TAG, "onPackageRemoved, packageName = " + packageName + LOG_USER + user
                + ", installReason:" + installReason + ", current size:" + mPackageUserInstallReasonMap.size());
        if (MultiAppManager.getInstance().isMultiAppUserHandle(user)) {
            onMultiAppPackageRemoved(packageName, user);
        } else {
            super.onPackageRemoved(packageName, user);
            refreshAndBindWidgetsAndShortcuts(null);
        }
        //remove the shimmering color accurately
        if (FeatureOption.isSupportIconShimmer) {
            IconShimmerManager.getInstance().sendMessage(3, packageName);
        }
        if (AppFeatureUtils.INSTANCE.isSupportGameBounce()) {
            OplusGameBounceUtils.sendRemovePackageBroadcast(mApp.getContext(), packageName);
        }
        removePackageInstallReason(packageName, user, "onPackageRemoved");
    }

    @Override
    public void onRemoveGreenPointApps(ArrayList<String> removeAppList) {
        // Op 15 for the process user; the overload below takes a user and also updates the drawer.
        onGreenPointAppsUpdate(removeAppList, 15, null);
    }

    public void onRemoveGreenPointApps(ArrayList<String> removeAppList, UserHandle user) {
        // In drawer mode, each package is first passed to notifyPackageRename, so the drawer store
        // sees the change before the update task is queued.
        if (LauncherModeManager.getInstance().isInDrawerMode() && getLauncher() != null) {
            for (String packageName : removeAppList) {
                getLauncher().getAppsView().getAppsStore().notifyPackageRename(packageName);
            }
        }
        onGreenPointAppsUpdate(removeAppList, 15, user);
    }

    public void onUninstallApps(UserHandle user, String... packageNames) {
        // Queues op 18 for all the given packages of one user in a single task.
        enqueueModelUpdateTask(new OplusPackageUpdatedTask(18,
                user,
                packageNames));
    }

    /**
     * Pre-adds a widget from AddWidgetProvider on the work handler.
     */
    public AddWidgetProviderCallableResult preAddWidgetProviderInWorkHandler(
            final ComponentName provider, final UserHandle userHandle,
            final LauncherAppWidgetHost appWidgetHost, boolean isFolder)
            throws ExecutionException, InterruptedException, TimeoutException {
        // Returns null without touching the work looper while the model is not loaded.
        if (!isModelLoaded()) {
            LogUtils.w(TAG, "launcher is loading, can't add any widget on workspace"
                    + ", provider = " + provider);
            return null;
        }
        AddWidgetProviderCallable callable = new AddWidgetProviderCallable(
                mApp, mBgDataModel, provider, userHandle, appWidgetHost, isFolder);
        Future<AddWidgetProviderCallableResult> future = mWorkHandleExecutor.submit(callable);
        // Unlike the other lookups, a timeout, an interruption or a failure inside the callable is
        // thrown to the caller rather than logged.
        return future.get(getTimeOutSeconds(), TimeUnit.SECONDS);
    }

    public void rebindWorkSpace(final ArrayList<ItemInfo> workspaceItems,
                                final ArrayList<LauncherAppWidgetInfo> appWidgets, IntArray orderedScreenIds,
                                ArrayList<BgDataModel.FixedContainerItems> extraItems, long numCorruptItemsToShowToast) {
        // Builds loader results over the currently registered callbacks and hands them the given
        // lists to rebind. The 0 is passed to OplusLoaderFactory unchanged.
        BgDataModel.Callbacks[] callbacks = getCallbacks();
        LoaderResults loaderResults =
                OplusLoaderFactory.getLoaderResults(mApp, mBgDataModel,
                        mBgAllAppsList, 0, callbacks);
        loaderResults.rebindWorkSpace(workspaceItems, appWidgets, orderedScreenIds,
                extraItems, numCorruptItemsToShowToast);
    }

    public void removePackageInstallReason(final String packageName, final UserHandle user, String reason) {
        // Skips building a key when nothing is recorded.
        if (mPackageUserInstallReasonMap.size() > 0) {
            PackageUserKey key = new PackageUserKey(packageName, user);
            removePackageInstallReason(key, reason);
        }
    }

    public void removePackagesInstallReasonDelay(String[] pkgs, UserHandle user, int op,
                                                 String reason) {
        // Keeps only keys that have a recorded reason right now and removes them five minutes
        // later on the model handler, so the reasons stay readable in the meantime. op and the
        // package list are only logged. A key that is recorded again within the window is still
        // removed, since removal goes by key. An empty selection schedules nothing.
        ArrayList<PackageUserKey> needRemovePackageUserKeys = new ArrayList<>();
        for (String pkg : pkgs) {
            PackageUserKey key = new PackageUserKey(pkg, user);
            if (mPackageUserInstallReasonMap.get(key) != null) {
                needRemovePackageUserKeys.add(key);
            }
        }
        // remove the install reasons after a delay
        if (!needRemovePackageUserKeys.isEmpty()){
            LogUtils.toFile(TAG, "removePackagesInstallReasonDelay" +
                    " needRemovePackageUserKeys.size:" + needRemovePackageUserKeys.size() +
                    ", current size:" + mPackageUserInstallReasonMap.size() +
                    ", packages:" + Arrays.toString(pkgs) +
                    ", user:" + user +
                    ", op:" + op +
                    ", needRemovePackageUserKeys:" + needRemovePackageUserKeys);
            OplusExecutors.getMODEL_EXECUTOR().getHandler().postDelayed( () -> {
                removePackageInstallReasons(needRemovePackageUserKeys, reason);
            }, CLEAR_PACKAGE_INSTALL_REASON_DELAY);
        }
    }

    public void setCloudRecoveryState(boolean state) {
        mIsCloudRecoveryStarted = state;
    }

    public void startBindHotseatForFoldStateChange(BgDataModel.Callbacks[] callbacks) {
        // Reads both loader flags under mLock. A direct bind needs no running loader task and a
        // loaded model; in that case the given callbacks are used unless the array is empty.
        // Otherwise the registered callbacks are chosen, but nothing is bound and the call is only
        // logged.
        synchronized (mLock) {
            boolean isBindingHotseatDirectly = !mIsLoaderTaskRunning && mModelLoaded;
            BgDataModel.Callbacks[] tmpCallbacks;
            if (!isBindingHotseatDirectly || callbacks.length == 0) {
                tmpCallbacks = getCallbacks();
            } else {
                tmpCallbacks = callbacks;
            }
            LoaderResults loaderResults =
                    OplusLoaderFactory.getLoaderResults(mApp, mBgDataModel,
                            mBgAllAppsList, 0, tmpCallbacks);
            LogUtils.d("Hotseat_expand", TAG, "startBindHotseatForFoldStateChange,bindDirectly:"
                    + isBindingHotseatDirectly + ",loaderResults:" + loaderResults);
            // Binding also requires OplusBaseLoaderResults, and the start, bind and finish calls
            // run in that order.
            if (isBindingHotseatDirectly && loaderResults instanceof OplusBaseLoaderResults) {
                ((OplusBaseLoaderResults) loaderResults).startHotseatBindingForFoldStateChange();
                ((OplusBaseLoaderResults) loaderResults).bindHotSeatItems(false, true);
                ((OplusBaseLoaderResults) loaderResults).finishBindHotseatForFoldStateChange(null);
            }
        }
    }

    /**
     * Fills appInfo.installReason from mPackageUserInstallReasonMap when it is unknown.
     */
    public void updatePackageInstallReason(AppInfo appInfo) {
        if (appInfo == null) {
            LogUtils.d(TAG, "updatePackageInstallReason, appInfo == null, return");
            return;
        }
        String packageName = "";
        final int srcInstallReason = appInfo.installReason;
        Integer installReason = null;
        // Only an install reason of 0 is filled in. The package comes from the target component,
        // or else from the target package. Example: installReason 0 with a recorded reason R for
        // that package and user becomes R; with no record it stays 0.
        if (appInfo.installReason == 0) {
            if (null != appInfo.getTargetComponent()) {
                packageName = appInfo.getTargetComponent().getPackageName();
            } else {
                packageName = (null != appInfo.getTargetPackage()) ? appInfo.getTargetPackage() : "";
            }
            installReason = getPackageInstallReason(packageName, appInfo.user);
            appInfo.installReason = getValidPackageInstallReason(installReason);
        }
        // srcInstallReason keeps the value from before the fill, so the log below covers reasons
        // that were originally 0, even when a record filled them. It fires only while the restore
        // log controller reports a restore running.
        if (srcInstallReason == 0) {
            if (GoogleRestoreLogController.getInstance().getGoogleRestoreRunning()) {
                LogUtils.toFile(TAG, "updatePackageInstallReason installReason" + installReason
                        + ", appInfo = "
                        + appInfo + ", pkg:" + packageName + ", left size:"
                        + mPackageUserInstallReasonMap.size());
            }
        }
    }

    private void onGreenPointAppsUpdate(ArrayList<String> appList, int op, UserHandle user) {
        // A null or empty list is logged and ignored.
        if (appList == null || appList.size() == 0) {
            LogUtils.w(TAG, "onGreenPointAppsUpdate pkgNames is invalid ");
            return;
        }

        // Queues one task with op for the given user, or for the process user when null, then one
        // more task per added multi-app user, holding only the packages added for that user.
        // Example: packages a and b, with multi-app user U having only a, give a task for [a, b]
        // and a task for user U with [a].
        UserHandle userHandle = (user == null) ? android.os.Process.myUserHandle() : user;
        String[] pkgNames = appList.toArray(new String[appList.size()]);
        enqueueModelUpdateTask(new OplusPackageUpdatedTask(op,
                userHandle,
                pkgNames));

        for (Integer userId : MultiAppManager.getInstance().getAddedMultiAppMap().keySet()) {
            ArrayList<String> pkgs = new ArrayList<String>();
            for (int i = 0; i < pkgNames.length; i++) {
                if (MultiAppManager.getInstance().isMultiAppAdded(pkgNames[i], userId)) {
                    pkgs.add(pkgNames[i]);
                }
            }
            if (pkgs.size() > 0) {
                enqueueModelUpdateTask(new OplusPackageUpdatedTask(op,
                        MultiAppManager.getInstance().getUserHandleById(userId),
                        pkgs.toArray(new String[pkgs.size()])));
            }
        }
    }

    public void onNewBannedAppsStarted(List<String>[] bannedApps) {
        // Expects exactly two lists: index 0 is queued as an add and index 1 as a remove, each for
        // the process user and only when non-empty. An array of any other shape is ignored.
        if (null == bannedApps || bannedApps.length != 2) {
            return;
        }

        List<String> addApps = bannedApps[0];
        List<String> removeApps = bannedApps[1];

        if (addApps != null && addApps.size() > 0) {
            LogUtils.toFile(TAG, "onNewBannedAppsStarted addAppList.size:" + addApps.size());
            enqueueModelUpdateTask(new OplusPackageUpdatedTask(OplusPackageUpdatedTask.OP_ADD,
                    android.os.Process.myUserHandle(),
                    addApps.toArray(new String[addApps.size()])));
        }
        if (removeApps != null && removeApps.size() > 0) {
            LogUtils.toFile(TAG, "onNewBannedAppsStarted hideAppList.size:" + removeApps.size());
            enqueueModelUpdateTask(new OplusPackageUpdatedTask(OplusPackageUpdatedTask.OP_REMOVE,
                    android.os.Process.myUserHandle(),
                    removeApps.toArray(new String[removeApps.size()])));
        }
    }

    private void onMultiAppPackageAdded(final String packageName,
                                        boolean isUpdated, final UserHandle user) {
        // Resets the user cache first. A change queues an update; a fresh add queues an add
        // instead and also tells MultiAppManager on the worker thread.
        UserCache.INSTANCE.get(mApp.getContext()).enableAndResetCache();
        Integer installReason = getPackageInstallReason(packageName, user);
        LogUtils.toFile(TAG, "onMultiAppPackageAdded, packageName = " + packageName
                + "; " + isUpdated + ", installReason:" + installReason
                + ", current size:" + mPackageUserInstallReasonMap.size());
        int op = OplusPackageUpdatedTask.OP_UPDATE;
        if (!isUpdated) {
            op = OplusPackageUpdatedTask.OP_ADD;
            LauncherModel.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    MultiAppManager.getInstance().onMultiPackageAdded(packageName, user);
                }
            });
        }
        enqueueModelUpdateTask(new OplusPackageUpdatedTask(op,
                user,
                new String[]{packageName}));
    }

    private void onMultiAppPackageRemoved(final String packageName, UserHandle user) {
        // Resets the user cache, queues the remove task, then tells MultiAppManager on the worker
        // thread.
        UserCache.INSTANCE.get(mApp.getContext()).enableAndResetCache();
        int op = OplusPackageUpdatedTask.OP_REMOVE;
        enqueueModelUpdateTask(new OplusPackageUpdatedTask(op,
                user,
                new String[]{packageName}));
        LauncherModel.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                MultiAppManager.getInstance().onMultiPackageRemoved(packageName, user);
            }
        });
    }

    private void onMultiAppPackageRenamed(String packageName, int userId) {
        // Resolves the multi-app user from its id and queues an update for the renamed package.
        UserHandle user = MultiAppManager.getInstance().getUserHandleById(userId);
        int op = OplusPackageUpdatedTask.OP_UPDATE;
        // need update name first to support sort and insert apps
        if (LauncherModeManager.getInstance().isInDrawerMode() && getLauncher() != null) {
            getLauncher().getAppsView().getAppsStore().updateAppForSort(packageName);
        }
        enqueueModelUpdateTask(new OplusPackageUpdatedTask(op,
                user,
                new String[]{packageName}));
    }

    private void removePackageInstallReason(PackageUserKey key, String reason) {
        // remove returns the old value, so one call both deletes the key and reveals whether it
        // existed. Found keys are logged to file together with what remains; missing keys are
        // logged only at debug level.
        Integer installReason = mPackageUserInstallReasonMap.remove(key);
        if (installReason != null) {
            LogUtils.toFile(TAG, "removePackageInstallReason exist key:"
                    + key + ", installReason:" + installReason
                    + ", reason:" + reason + ", left size:" + mPackageUserInstallReasonMap.size()
                    + ", left key:" + mPackageUserInstallReasonMap.keySet());
        } else if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "removePackageInstallReason key:"
                    + key + ", installReason:" + installReason
                    + ", reason:" + reason + ", left size:" + mPackageUserInstallReasonMap.size()
                    + ", left key:" + mPackageUserInstallReasonMap.keySet());
        }
    }

    /**
     * Reloads the app list for hiding the taskbar on a worker thread.
     */
    private void updateHideTaskbarAppListFromRus(final Context context) {
        LogUtils.d(TAG, "HideTaskbarAppList  updateHideTaskbarAppListFromRus");
        LauncherModel.runOnWorkerThread(() -> HideTaskbarAppListManager.loadHideTaskbarNewestList(context));
    }

    private void updateRusConfigListFromRus(final Context context, final String configName) {
        LogUtils.d(TAG, "updateRusConfigListFromRus: item " + configName);
        // Runs on the thread pool and compares configName with each manager's config name in this
        // order. The first match loads that manager's data and the rest are not checked; an
        // unknown name does nothing. The taskbar hide list is matched by a fixed name and is
        // handed on once more, to the worker thread.
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            if (configName.equals(ExtraAppCategoryManager.getInstance().getRusRomConfigName())) {
                ExtraAppCategoryManager.getInstance().loadAndParserRusConfigData(context);
            } else if (configName.equals(ForbiddenUninstallAppManager.getInstance().getRusRomConfigName())) {
                ForbiddenUninstallAppManager.getInstance().loadAndParserRusConfigData(context);
            } else if (configName.equals(ForbiddenDeepShortcutLabelManager.getInstance().getRusRomConfigName())) {
                ForbiddenDeepShortcutLabelManager.getInstance().loadAndParserRusConfigData(context);
            } else if (configName.equals(TaskbarCompatibleToastManager.INSTANCE.getRusRomConfigName())) {
                TaskbarCompatibleToastManager.INSTANCE.loadAndParserRusConfigData(context);
            } else if (configName.equals(LauncherCommonConfigManager.getInstance().getRusRomConfigName())) {
                LauncherCommonConfigManager.getInstance().loadAndParserRusConfigData(context);
            } else if (configName.equals(DynamicShortcutSupportManager.getInstance().getRusRomConfigName())) {
                DynamicShortcutSupportManager.getInstance().loadAndParserRusConfigData(context);
            } else if ("launcher_app_list_for_hide_taskbar_view_local".equals(configName)) {
                updateHideTaskbarAppListFromRus(context);
            } else if (configName.equals(WidgetControlConfigManager.getInstance().getRusRomConfigName())) {
                WidgetControlConfigManager.getInstance().loadAndParserRusConfigData(context);
            } else if (configName.equals(AppSuggestNoPaddingRusConfigManager.getInstance().getRusRomConfigName())) {
                AppSuggestNoPaddingRusConfigManager.getInstance().loadAndParserRusConfigData(context);
            } else if (configName.equals(WidgetOptimizeDisableManager.getInstance().getRusRomConfigName())) {
                WidgetOptimizeDisableManager.getInstance().loadAndParserRusConfigData(context);
            } else if (configName.equals(DynamicBreenoSupportManager.getInstance().getRusRomConfigName())) {
                DynamicBreenoSupportManager.getInstance().loadAndParserRusConfigData(context);
            } else if (configName.equals(ParallelAnimShortcutRusManager.INSTANCE.get().getRusRomConfigName())) {
                ParallelAnimShortcutRusManager.INSTANCE.get().loadAppList(context);
            } else if (configName.equals(PreStartActivityBlackAppManager.getInstance().getRusRomConfigName())) {
                PreStartActivityBlackAppManager.getInstance().loadAndParserRusConfigData(context);
            } else if (configName.equals(WidgetCanSlideListManager.getInstance().getRusRomConfigName())) {
                WidgetCanSlideListManager.getInstance().loadAndParserRusConfigData(context);
            } else if (configName.equals(PresetShortcutsInSCRusManager.INSTANCE.get().getRusRomConfigName())) {
                PresetShortcutsInSCRusManager.INSTANCE.get().loadPresetAppList(context);
            } else if (configName.equals(CanAddIconToLauncherManager.getInstance().getRusRomConfigName())) {
                CanAddIconToLauncherManager.getInstance().loadAndParserRusConfigData(context);
            }
        });
    }

    private void executeUserUnlockedTask(OplusUserUnlockedTask oplusUserUnlockedTask) {
        // Holds LOCK for the whole run. If the first screen is not bound yet, it waits up to ten
        // seconds, releasing LOCK meanwhile. The task runs whether the wait was notified, timed
        // out or interrupted. The flag is then reset, so the next unlock task waits for the next
        // first-screen bind, again up to ten seconds.
        synchronized (LOCK) {
            if (!isAlreadyLoadFirstScreen) {
                LogUtils.d(TAG, "wait execute loadWidgetAndShortcuts");
                try {
                    LOCK.wait(WAIT_LOAD_FIRST_SCREEN);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to THREAD_POOL_EXECUTOR loadWidgetAndShortcuts", e);
                }
                LogUtils.i(TAG, "start execute");
                oplusUserUnlockedTask.execute(mApp, mBgDataModel, mBgAllAppsList);
            } else {
                LogUtils.d(TAG, "start execute isAlreadyLoadFirstScreen");
                oplusUserUnlockedTask.execute(mApp, mBgDataModel, mBgAllAppsList);
            }
            isAlreadyLoadFirstScreen = false;
        }
    }

    private void loadWidgetAndShortcutsOnLoaded(UserHandle user, OplusUserUnlockedTask oplusUserUnlockedTask) {
        LogUtils.d(TAG, "loadWidgetAndShortcuts runOnModelLoaded");
        // Queues the shortcuts task before the unlock task, the same order used when the model is
        // already loaded.
        enqueueModelUpdateTask(new OplusShortcutsUserUnlockedTask(user));
        enqueueModelUpdateTask(oplusUserUnlockedTask);
    }

    /**
     * 标记首屏bind已经完成
     */
    private void markFirstScreenLoaded() {
        // notify wakes a single waiter on LOCK. Unless notified again, any other waiter runs its
        // task when its own ten-second wait ends.
        synchronized (OplusLauncherModel.LOCK) {
            isAlreadyLoadFirstScreen = true;
            // if isAlreadyLoadFirstScreen, notify to thread which is executing loadWidgetAndShortcuts
            OplusLauncherModel.LOCK.notify();
        }
    }

    public void onPackageAdded(final String packageName, UserHandle user, int installReason) {
        // The extra layout filter is repeated here, so direct callers of this overload are
        // filtered as well. The package is then queued as a single add task carrying the given
        // install reason.
        if (CustomLayoutHelper.getInstance().packageFilterForExtraLayout(packageName)) {
            return;
        }
        enqueueModelUpdateTask(new OplusPackageUpdatedTask(OplusPackageUpdatedTask.OP_ADD,
                user,
                true,
                installReason,
                new String[]{packageName}));
    }
}
