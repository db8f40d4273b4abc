/*
 * Listens for package install, change, removal and data-clear broadcasts, plus install-progress,
 * app-restore and label-change broadcasts, and passes each one on to the launcher's caches,
 * download tracking, badges, folder recommendations and model. onReceive takes the package name
 * from the intent data and the user from its extras. It then runs shared cache and feature updates
 * chosen by action, and a switch does the per-action work; changed and replaced packages go
 * through handlePackageChanged. The restore start and end broadcasts toggle mIsAppRestoring, which
 * handlePackageChanged passes on, and the end broadcast schedules forceReload two seconds later.
 * Broadcasts reach onReceive only after registerPackageUpdateReceiver, and
 * unregisterPackageUpdateReceiver undoes both registrations.
 */
package com.android.launcher.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.os.Handler;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.common.config.Constants;
import com.android.common.config.ConfigLogUtils;
import com.android.common.config.DebugLog2;
import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.PackageCompatUtils;
import com.android.launcher.AppLimitedStartUpManager;
import com.android.launcher.LauncherSimpleModeHelper;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.badge.BadgeDataProviderCompat;
import com.android.launcher.download.DownloadAppUtils;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.download.OplusPackageInstallInfo;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.download.bean.MarketRecommendAppInfo;
import com.android.launcher.folder.download.db.FolderRecommendDbUtil;
import com.android.launcher.folder.recommend.RecommendContentSwitchHelper;
import com.android.launcher.pageindicators.SearchIndicatorEntryHelper;
import com.android.launcher.pkg.PackageDeleteManager;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.allapps.branch.BranchSearchHelper;
import com.android.launcher3.allapps.search.LauncherDmpManager;
import com.android.launcher3.card.CardPermissionManager;
import com.android.launcher3.hotseat.subscribe.SubscribePackageChangeHandler;
import com.android.launcher3.model.OplusPackageUpdatedTask;
import com.android.launcher3.pm.AppArchiveManager;
import com.android.launcher3.popup.FixedWidgetShortcutLoader;
import com.android.launcher3.shortcuts.NoBadgeShortcutHelper;
import com.android.launcher3.util.NoteWidgetOfflineHelper;
import com.android.launcher3.util.PackageUserKey;
import com.android.overlay.OverlayKeepAliveService;
import com.android.overlay.OverlayProxy;
import com.android.systemui.shared.recents.utilities.TaskDataRecorder;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.ContextExtKt;
import com.oplus.util.PackageCacheUtils;

import debuglog.DebugLogHelper;

import java.util.Iterator;
import java.util.List;

import kotlin.Pair;

import logutil.DomesticMarketSupportRunnable;

public class PackageUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "PackageUpdateReceiver";

    public static final String ACTION_OPLUS_START_INSTALL = "oplus.intent.action.OPLUS_START_INSTALL";
    public static final String ACTION_OPLUS_INSTALL_FAILED = "oplus.intent.action.OPLUS_INSTALL_FAILED";
    public static final String ACTION_TRIGGER_PACKAGE = "android.intent.action.TRIGGER_PACKAGE";
    public static final String PACKAGE_NOTIFICATION = "com.oplus.notificationmanager";
    /**
     * Delay before the install-failed callback runs on mPackageUpdateHandler; the install state is
     * removed at once and the callback follows 30 ms later.
     */
    private static final long INSTALL_FAILED_DELAY_MS = 30L;
    /**
     * Boolean extra on the start-install broadcast. When true, the apkPath extra is read and
     * install tracking starts; when false or absent, the broadcast can at most delete a launcher
     * download task.
     */
    private static final String EXTRA_IS_FROM_PACKAGEINSTALLER = "isFromPackageInstaller";

    /**
     * Set by the restore-start broadcast and cleared by restore-end; handlePackageChanged forwards
     * it so package-change handling knows whether an app restore is under way.
     */
    private boolean mIsAppRestoring = false;
    private final Context mContext;
    private final OplusLauncherModel mLauncherModel;
    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * creates the receiver; that thread must have a Looper or the constructor throws.
     */
    private final Handler mPackageUpdateHandler;

    /**
     * Wait between the restore-end broadcast and forceReload, which is posted on the main
     * executor's handler.
     */
    private static final long RELOAD_DELAY_AFTER_RESTORE_APP = 2000L;

    public static final String BACKUPRETORE_PROCESSNAME = BrandComponentUtils.getString(BrandComponentUtils.PACKAGEUPDATERECEIVER_BACKUPRETORE_PROCESSNAME);

    public PackageUpdateReceiver(Context context, OplusLauncherModel launcherModel) {
        // Keeps the application context, so registration, unregistration and later background work
        // don't hold on to the caller's context.
        mContext = context.getApplicationContext();
        mLauncherModel = launcherModel;
        mPackageUpdateHandler = new Handler();
    }

    /**
     * Runs on Executors.THREAD_POOL_EXECUTOR and is called from onReceive only for a non-empty
     * package name. The assist-screen and global-search install flags are refreshed only when
     * pkgName matches the overlay package or one of the two search packages, while the card
     * drag-sync option is refreshed for every package passed in.
     */
    private void updateFeatureOptionsForPackage(String pkgName) {
        if (TextUtils.equals(pkgName, OverlayProxy.getOverlayPackageName())) {
            FeatureOption.updateAssistScreenInstall(mContext);
        }

        if (TextUtils.equals(pkgName, Constants.Packages.CONSTANTS_PACKAGE_GLOBAL_SEARCH)
                || TextUtils.equals(pkgName, Constants.Packages.CONSTANTS_PACKAGE_QUICK_SEARCH)) {
            FeatureOption.updateGlobalSearchInstall(mContext);
        }
        FeatureOption.updateSupportCardSettingDragSync(mContext, pkgName);
    }

    /**
     * Posted on the UI helper executor when the quick search box package's data is cleared, so the
     * global search switch value is updated again.
     */
    private static void updateGlobalSearchSwitch(Context context) {
        BranchSearchHelper.updateGlobalSearchSwitchValue(context);
    }

    /**
     * Runs on the model executor when folder recommendations are supported but their switch is
     * off, removing stored market info for the package.
     */
    private static void deleteMarketInfo(String pkgName) {
        FolderRecommendDbUtil.Companion.getSInstance().deleteMarketInfoByPkg(pkgName, true);
    }

    /**
     * Runs on the main thread RELOAD_DELAY_AFTER_RESTORE_APP after the restore-end broadcast.
     * While a layout restore is in progress nothing happens. Otherwise the model is reloaded only
     * if no loader task is already running, but RestoreStateHelper is told a layout load started
     * in both cases.
     */
    private void forceReload() {
        LogUtils.toFile(TAG, "start forceReload"
                + ", isLayoutRestore: " + RestoreStateHelper.isLayoutRestore()
                + ", isRecovering: " + RestoreStateHelper.isRecovering()
                + "; loader running: " + mLauncherModel.isLoaderTaskRunning());
        if (!RestoreStateHelper.isLayoutRestore()) {
            if (!mLauncherModel.isLoaderTaskRunning()) {
                mLauncherModel.forceReload();
            }
            RestoreStateHelper.onLayoutLoadStartFromRestoreWhenApp();
        }
    }

    public boolean isAppRestoring() {
        return mIsAppRestoring;
    }

    /**
     * Register broadcast.
     */
    public void registerPackageUpdateReceiver() {
        // This filter has no data scheme, so it matches the data-less install-start, restore and
        // label-change broadcasts; an IntentFilter with a data scheme only matches intents whose
        // data uses that scheme.
        IntentFilter componentFilter = new IntentFilter();

        componentFilter.addAction(ACTION_OPLUS_START_INSTALL);
        componentFilter.addAction("com.oplus.backuprestore.restore_app_start");
        componentFilter.addAction("com.oplus.backuprestore.restore_app_end");
        // The label-change action is registered only when this flag is set, and onReceive checks
        // the same flag again before acting on it.
        if (FeatureOption.sIsSupportChangeStklableNew) {
            componentFilter.addAction("oplus.intent.action.CHANGE_STK_LABLE");
        }
        ContextExtKt.asyncRegisterReceiverPurely(mContext, this, componentFilter, "oplus.permission.OPLUS_COMPONENT_SAFE", null, 2);

        // Package broadcasts carry a package URI, so this filter adds the package scheme;
        // onReceive reads the package name back from the scheme-specific part of that URI.
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(ACTION_OPLUS_INSTALL_FAILED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);

        packageFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);

        packageFilter.addCategory("oplusBrEx@android.intent.action.PACKAGE_CHANGED@PACKAGE=IGNORE_WM_COMP");
        packageFilter.addDataScheme("package");
        ContextExtKt.asyncRegisterReceiverPurely(mContext, this, packageFilter, "oplus.permission.OPLUS_COMPONENT_SAFE", null, 2);
    }

    /**
     * Unregister broadcast.
     */
    public void unregisterPackageUpdateReceiver() {
        // One call covers both filters, because the same receiver instance was registered twice.
        ContextExtKt.asyncUnregisterReceiverPurely(mContext, this);
    }

    /**
     * Falls back to the calling process's own user when the intent is null or lacks the
     * user-handle extra, which is read with a default of -1. For example, an extra of 10 yields
     * UserHandle(10), and a missing extra yields myUserHandle().
     */
    private UserHandle getUserHandleByIntent(Intent intent) {
        UserHandle userHandle = android.os.Process.myUserHandle();
        if (intent != null) {
            int userId = intent.getIntExtra("android.intent.extra.user_handle", -1);
            if (userId != -1) {
                userHandle = new UserHandle(userId);
            }
        } else {
            LogUtils.d(TAG, "getUserHandleByIntent. The intent is null!");
        }
        return userHandle;
    }

    /**
     * Scans the running app processes in order and returns the name of the first one whose pid
     * matches. It returns null when context is null, when pid is negative or when no running
     * process has that pid.
     */
    public static String getProcessNameByPid(Context context, int pid) {
        String processName = null;
        if (context == null || pid < 0) {
            LogUtils.w(TAG, "getProcessNameByPid. context = " + context + " , pid = " + pid);
            return null;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo)iterator.next();
            if (process.pid == pid){
                processName = process.processName;
                break;
            }
        }
        DebugLogHelper.logProcessName("getProcessNameByPid -- processName = ", processName, "PackageUpdateReceiver");
        return processName;
    }

    /**
     * Derives the user id from the EXTRA_UID extra using Android's per-user uid range; for
     * example, uid 1010123 gives user 10. With no intent or no uid extra it returns the caller's
     * own user id, and onReceive uses the result only for logging.
     */
    private int getUserIdByIntent(Intent intent) {
        if (intent == null) {
            LogUtils.i(TAG, "getUserIdByIntent. The intent is null!");
            return UserHandle.myUserId();
        }
        int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
        ConfigLogUtils.logUserId(uid, "getUserIdByIntent uid = ", TAG);
        if (uid != -1) {
            return UserHandle.getUserId(uid);
        }
        return UserHandle.myUserId();
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Broadcasts without an action are dropped before any side effect.
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        OverlayKeepAliveService.notifyPackageChangedIfNecessary(intent);
        final UserHandle userHandle = getUserHandleByIntent(intent);
        String pkgName;
        // For package broadcasts the data is a package URI, so package:com.example.app yields
        // com.example.app. Broadcasts without data leave pkgName null, and several later branches
        // guard against that.
        if (intent.getData() != null) {
            pkgName = intent.getData().getSchemeSpecificPart();
        } else {
            pkgName = null;
        }
        LogUtils.i(TAG, "onReceive intent = " + intent + " userHandle = " + userHandle + ", id = " + getUserIdByIntent(intent) + ", package = " + pkgName);

        // Archive bookkeeping for a removed package runs before any other handling of the
        // broadcast.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !TextUtils.isEmpty(pkgName)) {
            AppArchiveManager.addAppToArchivedPackageNames(context, pkgName, mLauncherModel, userHandle);
        }

        // These three actions need a package to act on, so without one the whole broadcast is
        // dropped here, before TaskDataRecorder and the switch; removals and adds without a
        // package carry on.
        if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            if (TextUtils.isEmpty(pkgName)) {
                LogUtils.i(TAG, "Action: " + action + ", no package name found, do nothing.");
                return;
            }
        }

        TaskDataRecorder.INSTANCE.handlePackageChange(intent);

        // Cached package data is invalidated for adds, changes and replacements, but not for
        // removals.
        if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action) || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (!TextUtils.isEmpty(pkgName)) {
                PackageCacheUtils.invalidCache(pkgName);
            }
        }

        // Removals are included here, so shortcut and metadata caches are dropped for any package
        // that was added, changed, replaced or removed; the feature options are refreshed on the
        // thread pool rather than inline.
        if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action) || Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (!TextUtils.isEmpty(pkgName)) {
                if (FeatureOption.getSIsSupportTaskBar() && !AppFeatureUtils.INSTANCE.isTaskbarSubscribeDisable()) {
                    SubscribePackageChangeHandler.onSubscribeItemPackageChanged(intent);
                }

                FixedWidgetShortcutLoader.invalidCache(pkgName);
                LauncherSimpleModeHelper.getInstance().invalidMetaDataCache(pkgName);
                AppLimitedStartUpManager.getInstance(context).invalidMetaDataCache(pkgName);
                Executors.THREAD_POOL_EXECUTOR.execute(() -> updateFeatureOptionsForPackage(pkgName));
                NoteWidgetOfflineHelper.updateNoteAndCalendarWidget(context, pkgName);
            }
        }

        // Called for every action, including those where pkgName is null.
        SearchIndicatorEntryHelper.handlePackageBroadcastForSearchEntry(action, intent, pkgName);

        if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !TextUtils.isEmpty(pkgName)) {
            mLauncherModel.removePackageInstallReason(pkgName, userHandle, "ACTION_PACKAGE_REMOVED");
        }
        // Card permission is cancelled when the assistant screen package's data is cleared.
        if (FeatureOption.isSupportCard()) {
            if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
                String pkgAssist = CardPermissionManager.PACKAGE_ASSISTANT_SCREEN;
                if (!TextUtils.isEmpty(pkgAssist) && pkgName.equals(pkgAssist)) {
                    CardPermissionManager.getInstance().cardPermissionCancel("Assist app clear");
                }
            }
        }

        if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action) && pkgName.equals("com.oplus.game.empowerment.folder")) {
            NoBadgeShortcutHelper.INSTANCE.sendUpdateShortcutBroadcast();
        }
        if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action) && pkgName.equals("com.oplus.dmp")) {
            LauncherDmpManager.getInstance().reset(mContext);
        }
        if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action) && TextUtils.equals(BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_QUICK_SEARCH_BOX), pkgName)) {
            OplusExecutors.getUI_HELPER_EXECUTOR().execute(() -> updateGlobalSearchSwitch(context));
        }

        // Fetched once before the switch; the install-failed runnable captures this instance.
        final DownloadAppsManager downloadAppsManager = DownloadAppsManager.getInstance(context);
        switch (action) {
            case Intent.ACTION_PACKAGE_CHANGED:
            case Intent.ACTION_PACKAGE_REPLACED:
                handlePackageChanged(context, intent, userHandle, pkgName);
                break;

            // Both install actions share the recommendation cleanup below, and nothing at all is
            // done for them unless the download manager supports download progress.
            case ACTION_OPLUS_START_INSTALL:
            case ACTION_OPLUS_INSTALL_FAILED:
                if (downloadAppsManager.isDownloadProgressSupported()) {
                    final String installSource = intent.getStringExtra("installerPackageName");
                    // Installs whose installerPackageName equals this package are ignored
                    // entirely, before any recommendation cleanup.
                    if ("com.oplus.sau".equals(installSource)) {
                        LogUtils.d("InstallApp", TAG, "onReceive ignore for install from com.oplus.sau");
                        return;
                    }
                    // Decides whether a folder recommendation for the package should be removed.
                    // When FeatureOption.isExp is set, any installer other than the market package
                    // counts; otherwise it counts only when the launcher has no download record
                    // for the package.
                    boolean checkMarketRecommend;
                    final String packageName = intent.getStringExtra("packageName");
                    boolean isPackageNotDownloading = DownloadAppsManager.getInstance(context).getDownloadInfoByPkgName(packageName) == null;
                    if (FeatureOption.isExp) {
                        String pkgOplusMarket = BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_OPLUS_MARKET);
                        checkMarketRecommend = !TextUtils.equals(installSource, pkgOplusMarket);
                    } else {
                        checkMarketRecommend = isPackageNotDownloading;
                    }
                    // With recommendations supported and switched on, a matching recommendation is
                    // removed by item when the pair's first value is 0 and by package name
                    // otherwise. With the switch off, stored market info for the package is
                    // deleted on the model executor instead.
                    if (FeatureOption.getSIsSupportFolderContentRecommend() && checkMarketRecommend && RecommendContentSwitchHelper.isSwitchEnable()) {
                        Pair<Integer, MarketRecommendAppInfo> recommendInfoPair = FolderRecommendUtils.findRecommendInfo(packageName);
                        if (recommendInfoPair != null) {
                            LogUtils.d(TAG, "remove MarketRecommendAppInfo because Three-way download!!! " + recommendInfoPair);
                            if (recommendInfoPair.getFirst() == 0) {
                                FolderRecommendUtils.removeRecommendItem(recommendInfoPair.getSecond());
                            } else {
                                FolderRecommendUtils.removeMarketInfoByPkgName(packageName, true);
                            }
                        }
                    } else if (FeatureOption.getSIsSupportFolderContentRecommend() && !RecommendContentSwitchHelper.isSwitchEnable()) {
                        OplusExecutors.getMODEL_EXECUTOR().execute(() -> deleteMarketInfo(packageName));
                    }

                    LogUtils.d(TAG, "Action: " + action +
                            ", package: " + packageName + ", installSource: " + installSource);

                    if (ACTION_OPLUS_START_INSTALL.equals(action)) {
                        final boolean isFromPackageInstaller = intent.getBooleanExtra(EXTRA_IS_FROM_PACKAGEINSTALLER, false);
                        DebugLog2.logBoolean("isFromPackageInstaller: ", "PackageUpdateReceiver", isFromPackageInstaller);
                        // Installs from the package installer start tracking with the apk path.
                        // Otherwise the broadcast is ignored when the launcher has no download for
                        // the package or the install source is the market or game-center package.
                        // A remaining launcher download is deleted, using the install source
                        // stored with it.
                        if (isFromPackageInstaller) {
                            String path = intent.getStringExtra("apkPath");
                            downloadAppsManager.onAppInstallStarted(packageName, installSource, path);
                        } else {
                            final OplusPackageInstallInfo downloadingInfo = DownloadAppsManager.getInstance(mContext).getDownloadInfoByPkgName(packageName);
                            if (downloadingInfo == null || (PackageCompatUtils.getMarketPackage().equals(installSource)) || PackageCompatUtils.getGameCenterPackage().equals(installSource)) {
                                LogUtils.d("InstallApp", TAG, "Ignore package install message not from PackageInstaller and the package is not downloading.");
                            } else {
                                LogUtils.d("InstallApp", TAG, "Package install message not from PackageInstaller but the package is downloading , so delete download task");
                                DownloadAppsManager.deleteDownloadPackageFromLauncher(mContext, downloadingInfo.mInstallSource, packageName);
                            }
                        }
                    } else {
                        // The update install state is removed at once, while onAppInstallFailed
                        // runs INSTALL_FAILED_DELAY_MS later on mPackageUpdateHandler's thread.
                        DownloadAppsManager.getInstance(context).removeUpdateAppInstallState(packageName);
                        mPackageUpdateHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadAppsManager.onAppInstallFailed(packageName,
                                        installSource);
                            }
                        }, INSTALL_FAILED_DELAY_MS);
                    }
                }
                break;

            case Intent.ACTION_PACKAGE_DATA_CLEARED:
                // Reset the badge switch when the notification manager's data is cleared.
                if (PACKAGE_NOTIFICATION.equals(pkgName)) {
                    // Uses the user that sent the broadcast, not userHandle taken from the extras.
                    int userId = getSendingUserId();
                    LogUtils.d(TAG, "onReceive -ACTION_PACKAGE_DATA_CLEARED--> pkgName = PACKAGE_NOTIFICATION, userId= " + userId);
                    BadgeDataProviderCompat.getInstance(context).updateBadgeSwitch(true, userId);
                    // This break skips the download-icon and badge-count clearing below for the
                    // notification package.
                    break;
                }

                LogUtils.d(TAG, "onReceive -ACTION_PACKAGE_DATA_CLEARED--> pkgName = " + pkgName + ", userHandle = " + userHandle);
                DownloadAppUtils.clearAllDownloadIcons(context, pkgName);

                // The badge key takes its package name from the first launchable activity's
                // ApplicationInfo, so a package with no activities for this user keeps its badge
                // count.
                List<LauncherActivityInfo> apps = OplusLauncherAppsCompat.getInstance(context).getActivityList(pkgName, userHandle);
                if (apps != null && apps.size() > 0) {
                    ApplicationInfo info = apps.get(0).getApplicationInfo();
                    PackageUserKey packageUserKey = new PackageUserKey(info.packageName, userHandle);
                    BadgeDataProviderCompat.getInstance(context).clearBadgeNumberForPackageUser(context, packageUserKey, true);
                }
                break;

            case "com.oplus.backuprestore.restore_app_start":
                mIsAppRestoring = true;
                RestoreStateHelper.onAppRestoreStart();
                break;

            case "com.oplus.backuprestore.restore_app_end":
                mIsAppRestoring = false;
                RestoreStateHelper.onAppRestoreEnd();
                // forceReload waits RELOAD_DELAY_AFTER_RESTORE_APP ms on the main executor and
                // then still does nothing while a layout restore runs.
                Executors.MAIN_EXECUTOR.getHandler().postDelayed(() -> forceReload(), RELOAD_DELAY_AFTER_RESTORE_APP);
                break;

            case "oplus.intent.action.CHANGE_STK_LABLE":
                if (FeatureOption.sIsSupportChangeStklableNew) {
                    String[] stkPackages = {"com.android.stk", "com.mediatek.StkSelection"};
                    // Both listed packages are updated for the broadcast's user through a task
                    // queued on the model.
                    mLauncherModel.enqueueModelUpdateTask(new OplusPackageUpdatedTask(2, userHandle, stkPackages));
                }
                break;
        }

        // Runs after the switch, so a reinstalled archived package has its install state changed
        // only after all the handling above.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !TextUtils.isEmpty(pkgName) && AppArchiveManager.isAppArchived(pkgName)) {
            AppArchiveManager.changeInstalledAppInstallState(pkgName, userHandle);
        }
    }

    /**
     * Called for package-changed and package-replaced broadcasts. The pending update install state
     * is cleared first, even for a package being uninstalled; the rest is skipped for such a
     * package and otherwise passed on together with the current restore flag.
     */
    private void handlePackageChanged(Context context, final Intent intent, UserHandle userHandle, String pkgName) {
        DownloadAppsManager.getInstance(context).removeUpdateAppInstallState(pkgName);
        if (PackageDeleteManager.getInstance(context).isPackageUninstalling(pkgName, userHandle)) {
            DomesticMarketSupportRunnable.logPackageBroadcastIgnored("ACTION_PACKAGE_CHANGED for package: ", pkgName, ", it is in uninstalling, so ignore the broadcast!", "PackageUpdateReceiver");
            return;
        }
        PackageUpdateReceiverUtil.handlePackageChanged(context, intent, userHandle, pkgName, mLauncherModel, isAppRestoring());
    }
}
