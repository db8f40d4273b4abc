/*
 * Tracks apps that an app store, game center or package installer is downloading or installing,
 * and mirrors their state on launcher icons. Store callbacks arrive as ContentValues, are
 * converted to an internal interest state and filtered, and then either create a record or update
 * one. Records live in a list guarded by a read-write lock and are written to the database on a
 * serial background queue. Changed records collect in mUpdateInfoMap until a MSG_UPDATE_APPS
 * message on the main-looper handler pushes them to LauncherModel. init() must finish its
 * background load before the create and update paths act, and startStoreService sends requests
 * back to the store.
 */
package com.android.launcher.download;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.android.common.config.FeatureOption;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.IconUtils;
import com.android.common.util.PackageCompatUtils;
import com.android.common.util.PackageUtils;
import com.android.common.util.SplitScreenUtils;
import com.android.common.util.ToastUtils;
import com.android.launcher.ILauncherLifecycleObserver;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.model.ChildrenModeManager;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.cdo.oaps.bc_2;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.SignCheckUtils;
import com.android.common.util.StaticHandler;
import com.oplus.dispatch.OCDHandler;
import com.oplus.dispatch.OCDMessageQueue;
import com.oplus.dispatch.QueueAttr;
import com.oplus.dispatch.QueueManager;
import com.oplus.launchercommon.statistics.StatisticsHelper;

import java.io.PrintWriter;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import marketlauncher.MarketOpStoreParams;
import storelauncher.DefaultStoreParams;
import storelauncher.EncodedStringUtils;
import storelauncher.MarketStoreParams;
import storelauncher.PackageCheckUtils;

/**
 * Manages the downloading and installing app icons shown on the launcher.
 */
public class DownloadAppsManager implements ILauncherLifecycleObserver {
    private static final String TAG = "DownloadAppsManager";
    private static final boolean DEBUG = false;

    private static final String KEY_DOWNLOAD_APP_NAME = "appName";
    public static final String APK_PATH = "apkPath";
    public static final String APK_PACKAGENAME = "packageName";
    private static final String ICON_RESOURCE_URI = "iconResourceUri";
    public static final String ICON_RESOURCE = "iconResource";
    private static final String KEY_DOWNLOAD_CHANNEL = "downloadChannel";
    private static final String KEY_WARNING_ID = "warningId";
    private static final String KEY_FLOW_SIZE = "flowSize";
    private static final String KEY_APP_HAS_INC_DOWNLOAD = "appHasIncDownload";

    private static final String PAK_NAME_PACK_INSTALLER = "com.android.packageinstaller";
    private static final String PAK_NAME_GOOGLE_PACK_INSTALLER
            = "com.google.android.packageinstaller";
    public static final String SAU_PACKAGENAME = "com.oplus.sau";
    public static final String INSTALLER_PACKAGENAME = "installerPackageName";
    public static final String DOWNLOAD_APP_CLASSNAME = "downloadAppClassName";

    /**
     * Compared with the raw "installState" value in onDownloadInfoChange and with the converted
     * interest state in createOrUpdateDownloadApp.
     */
    private static final int APP_INSTALLED = 5;

    /**
     * Works out to 120000 ms. addUpdateAppInstallState restarts this timer on every add, so the
     * whole set is cleared two minutes after the most recent add.
     */
    private static final long UPDATE_APP_INSTALL_STATE_DELAY_TIME = 2 * 60 * 1000L;//2 min

    // Start for behavior statistics
    static final int DOWNLOAD_FROM_STORE = 1;
    /**
     * Interest-state values, not message ids. handleGenericInterestState consumes them:
     * DOWNLOAD_ALIVE restarts the clear-animation timer and SERIOUS_ERROR clears every download
     * icon of the source. They share a numeric range with MSG_UPDATE_APPS but never reach the
     * handler's switch.
     */
    static final int DOWNLOAD_ALIVE = 1000;
    static final int SERIOUS_ERROR = 1001;
    // End for behavior statistics

    static final int WARNING_ID_STORAGE_LOW = 1;
    /**
     * handleDownloadWarningId attaches the flow-size bundle to the dialog message only for this
     * id.
     */
    static final int WARNING_ID_DATA_NETWORK_DOWNLOAD = 2;

    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile DownloadAppsManager sInstance;
    public static final float MAX_DOWNLOAD_PROGRESS_FLOAT = 1.0f;
    /**
     * Minimum progress step that triggers a refresh when the state is unchanged. For example, 40
     * to 41 is dropped and 40 to 42 is sent.
     */
    private static final int PROGRESS_CHANGE_UPDATE_INTERVAL = 2;
    /**
     * Handler message ids chained from 1000, so the values run from 1000 for MSG_UPDATE_APPS to
     * 1008 for MSG_EXPANSIONS_DOWNLOADING_INIT_TIMEOUT and never collide.
     */
    private static final int MSG_UPDATE_APPS = 1000;
    /**
     * How long after a DOWNLOAD_ALIVE signal the downloading animation of that source is cleared,
     * unless another signal restarts the timer.
     */
    private static final int DEFAULT_CLEAR_DOWNLOADING_ANIMATION_DELAY = 5000;
    // downloading icon clear animation delay when launcher reload
    private static final int LAUNCHER_RELOAD_CLEAR_DOWNLOADING_ANIMATION_DELAY = 7000;
    /**
     * Batching delay for progress refreshes, so several progress callbacks within 100 ms reach the
     * model as one MSG_UPDATE_APPS.
     */
    private static final int UPDATE_DOWNLOAD_INFO_DELAY = 100;
    /**
     * Delay of MSG_UPDATE_APPS_TO_PENDING_STATE, used in updateDownloadingApp when a record moves
     * to interest state 1 from a non-pending state.
     */
    private static final int UPDATE_DOWNLOAD_INFO_WITH_PENDDING_STATE_DELAY = 300;
    private static final int MSG_DELETE_APP = MSG_UPDATE_APPS + 1;
    /**
     * Sent as arg2 of the warning-dialog message. In startStoreService a depth equal to this value
     * means no "dtp" parameter is added.
     */
    private static final int DOWNLOAD_INVALID_TYPE = 0;

    /**
     * Passing -1 as interestState to startStoreService leaves out the "dst" parameter.
     */
    private static final int DOWNLOAD_INVALID_STATE = -1;

    private static final int MSG_SHOW_WARNNING_DIALOG = MSG_DELETE_APP + 1;
    private static final int MSG_CLEAR_APP_STORE_DOWNLOADING_ANIMATION =
            MSG_SHOW_WARNNING_DIALOG + 1;
    private static final int MSG_CLEAR_GAME_CENTER_DOWNLOADING_ANIMATION =
            MSG_CLEAR_APP_STORE_DOWNLOADING_ANIMATION + 1;
    // 整包下载完成的消息10s内没有到达的话强制结束增量下载
    private static final int MSG_FORCE_MAKE_EXPANSIONS_DOWNLOAD_FINISH =
            MSG_CLEAR_GAME_CENTER_DOWNLOADING_ANIMATION + 1;
    // 60s之后自动移除分集的记录
    private static final int MSG_NEW_INSTALL_TYPE_PKG_TIMEOUT =
            MSG_FORCE_MAKE_EXPANSIONS_DOWNLOAD_FINISH + 1;
    private static final int MSG_UPDATE_APPS_TO_PENDING_STATE =
            MSG_NEW_INSTALL_TYPE_PKG_TIMEOUT + 1;
    private static final int MSG_EXPANSIONS_DOWNLOADING_INIT_TIMEOUT =
            MSG_UPDATE_APPS_TO_PENDING_STATE + 1;
    /**
     * After removePackage, a new-install-type entry stays in mNewInstallTypeInfoMap for this long
     * before MSG_NEW_INSTALL_TYPE_PKG_TIMEOUT drops it.
     */
    private static final long NEW_INSTALL_TYPE_PKG_ALIVE_TIME = 60 * 1000;
    private static final int FORCE_MAKE_EXPANSIONS_DOWNLOAD_FINISH_DELAY = 10 * 1000;
    //after received expansions download init, wait 20s
    private static final int EXPANSIONS_DOWNLOADING_INIT_TIMEOUT_DELAY = 20 * 1000;

    /**
     * Paths that use tryLock give up after this many seconds and then behave as if no record was
     * found.
     */
    private static final int TRY_LOCK_TIMEOUT_SECONDS = 3;
    /**
     * Static and shared with the static helpers below. It maps a package to the component used by
     * initInstallState to load a morph icon for items with extended grids, and removePackage
     * clears the entry.
     */
    private static final ConcurrentHashMap<String, ComponentName>
            mRestoreInstallingComponentName = new ConcurrentHashMap<>();

    /**
     * The application context, so the process-wide singleton does not keep a shorter-lived context
     * alive.
     */
    private final Context mContext;
    /**
     * Bound to the main looper, so every MSG_* message and every runnable posted here runs on the
     * main thread.
     */
    private final Handler mDownloadHandler;
    /**
     * Serial IO queue (concurrent false), so database add, update and delete calls run in the
     * order they were posted.
     */
    private final Handler mDownloadWorkHandler;

    /**
     * The live download records. Every read or change goes through the lock pair below, except the
     * single adds made while the write lock is held.
     */
    private final List<OplusPackageInstallInfo> mDownloadAppInfoList =
            new ArrayList<>();
    /**
     * The fair flag (true) grants the lock roughly in arrival order, so a steady stream of readers
     * cannot starve a writer.
     */
    private final ReadWriteLock
            mDownloadAppInfoListLock = new ReentrantReadWriteLock(true);
    private final Lock mDownloadAppInfoListReadLock =
            mDownloadAppInfoListLock.readLock();
    private final Lock mDownloadAppInfoListWriteLock =
            mDownloadAppInfoListLock.writeLock();

    /**
     * Records waiting to be pushed to the model, keyed by package. Update paths fill it, and the
     * handler drains and clears it on MSG_UPDATE_APPS and MSG_UPDATE_APPS_TO_PENDING_STATE.
     */
    private final Map<String, OplusPackageInstallInfo> mUpdateInfoMap =
            new ConcurrentHashMap<>();
    /**
     * Records whose state is a new-installing type. handleIncrementDownloadChanged and
     * updateDownloadExpansions consult it to decide whether to build an expansions record.
     */
    private final Map<String, OplusPackageInstallInfo> mNewInstallTypeInfoMap
            = new ConcurrentHashMap<>();
    /**
     * Packages reported with interest state 8 and removed again on 16. clickUpdatingAppPrompts
     * checks it to show the "updating, please wait" toast.
     */
    private final Set<String> mUpdateAppInstallStateSet = Collections.synchronizedSet(new HashSet<>());
    private final Runnable mRemoveUpdateAppInstallStateRunnable = mUpdateAppInstallStateSet::clear;
    private final DownloadAppDialogManager mDownloadAppDialogManager;
    /**
     * Written on the caller's thread in init and again in handleIncrementDownloadChanged before
     * initialization ends, so volatile keeps reads on other threads current.
     */
    private volatile boolean mIsOplusMarketInstalled;
    /**
     * false when the market package is missing or explicitly disabled. onAppInstallStarted and
     * isDownloadProgressSupported read it.
     */
    private boolean mShowInstallProgressSupportted = true;
    /**
     * Cached network state. It is refreshed on a click and when it was false, and it chooses
     * between a 100 ms and a 0 ms refresh delay.
     */
    private boolean mIsNetworkAvailable = false;

    /**
     * Set only at the end of initInBackground, after the database records are in memory.
     */
    private volatile boolean mInitialized;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private DownloadAppsManager(Context context) {
        mContext = context.getApplicationContext();
        mDownloadAppDialogManager = new DownloadAppDialogManager(mContext);
        mDownloadHandler = new DownloadAppsManagerHandler(this, Looper.getMainLooper());
        // Non-concurrent, IO and timed queue attributes make this a single-threaded queue that
        // also accepts delayed posts.
        OCDMessageQueue queue = QueueManager.messageQueueCreate(
                "download", new QueueAttr.Builder()
                        .setConcurrent(false)
                        .setIoQueue(true)
                        .setIsTimeQueue(true)
                        .build(),
                null);
        mDownloadWorkHandler = new OCDHandler(queue);
        LogUtils.d("InstallApp", "DownloadAppsManager init");
    }

    /**
     * Idempotent once initInBackground has run. When the market package is absent, nothing is
     * posted and mInitialized stays false, so each later call repeats the installed check.
     */
    public void init() {
        if (mInitialized) {
            return;
        }
        mIsOplusMarketInstalled = PackageUtils.isPackageInstalled(mContext,
                PackageCompatUtils.getMarketPackage(), Process.myUserHandle());
        if (mIsOplusMarketInstalled) {
            // Any enabled setting other than DISABLED, including the default one, counts as
            // enabled.
            boolean isMarketPkgEnabled = PackageUtils.getApplicationEnabledSetting(
                    mContext, PackageCompatUtils.getMarketPackage())
                    != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

            mShowInstallProgressSupportted = isMarketPkgEnabled;
            // Posted at the front so the database load runs before any database writes already
            // queued on the same serial queue.
            mDownloadWorkHandler.postAtFrontOfQueue(() -> initInBackground());
        } else {
            mShowInstallProgressSupportted = false;
        }

        LogUtils.i("InstallApp", "init: isOplusMarketInstalled: "
                + mIsOplusMarketInstalled + ", mShowInstallProgressSupportted: "
                + mShowInstallProgressSupportted);
    }

    /**
     * Loads every stored record under the write lock and sorts them. New-installing records whose
     * package is already installed are collected into tempList and removed. The others go into
     * mNewInstallTypeInfoMap, expansions records start their 20 s init timeout, and every kept
     * record is queued in mUpdateInfoMap so the first MSG_UPDATE_APPS refreshes its icon.
     */
    private void initInBackground() {
        if (!mInitialized) {
            List<OplusPackageInstallInfo> tempList = null;
            try {
                mDownloadAppInfoListWriteLock.lock();
                mDownloadAppInfoList.addAll(
                        DownloadDatabaseUtils.loadAllDownloadAppInfos(mContext));

                for (OplusPackageInstallInfo info : mDownloadAppInfoList) {
                    // An installed new-installing package jumps to the next record through
                    // continue, so it never enters mUpdateInfoMap and its icon is not refreshed
                    // from this stale record.
                    if (info.mState.isNewInstallingType()) {
                        boolean installed =
                                PackageUtils.isPackageInstalled(mContext, info.mPackageName);
                        LogUtils.d("InstallApp", TAG,
                                String.format("[init]add new installType,installed=%s,info=%s",
                                        installed, info));
                        if (installed) {
                            if (tempList == null) {
                                tempList = new ArrayList<>();
                            }
                            tempList.add(info);
                            continue;
                        }
                        mNewInstallTypeInfoMap.put(info.mPackageName, info);
                    } else if (info.mState.isOplusExpansionsType()) {
                        // Restarts the init timeout. If no progress callback removes it within 20
                        // s, the handler forces the expansions download to finish.
                        onExpansionsDownloadInit(info.mInstallSource, info.mPackageName);
                    }
                    mUpdateInfoMap.put(info.mPackageName, info);
                }

                if (tempList != null) {
                    for (OplusPackageInstallInfo info : tempList) {
                        // removePackage drops the record from the list and its database row, so
                        // the list is emptied of them only after. It takes the write lock again.
                        // This is allowed because ReentrantReadWriteLock is reentrant for the
                        // thread that already holds the write lock.
                        removePackage(info.mPackageName);
                    }
                    mDownloadAppInfoList.removeAll(tempList);
                }
            } finally {
                mDownloadAppInfoListWriteLock.unlock();
            }
            // Set after the write lock is released, so once create and update paths see true, the
            // list holds the loaded records.
            mInitialized = true;
            // Sent only when none is queued, to avoid a second refresh of the same map.
            if (!mDownloadHandler.hasMessages(MSG_UPDATE_APPS)) {
                mDownloadHandler.sendEmptyMessage(MSG_UPDATE_APPS);
            }
            LogUtils.i("InstallApp", TAG, "DownloadAppInfo is initialized");
        }
    }

    private boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Blocks uninstall only for a new-installing record with an incremental download that is
     * installing or merging its package. An unknown package, or one whose lookup timed out, is
     * allowed.
     */
    public boolean checkUninstallState(String pkgName) {
        OplusPackageInstallInfo info = getDownloadInfoByPkgName(pkgName);
        boolean allowUninstall = true;
        if (info != null) {
            if (info.mState.isNewInstallingType() && info.isHasIncDownload()
                    && (info.mState.isInstallingState() || info.mState.isMergePackageState())) {
                allowUninstall = false;
            }

            LogUtils.d("InstallApp", TAG, "[checkUninstallState]result="
                    + allowUninstall + ",info=" + info);
        }


        return allowUninstall;
    }

    /**
     * True when the launcher-apps service lists at least one activity for the package for the
     * current user. A null list counts as absent.
     */
    public boolean isPackageExistOnLauncher(String packageName) {
        List<LauncherActivityInfo> acitvitiesList = OplusLauncherAppsCompat.getInstance(mContext).
                getActivityList(packageName, Process.myUserHandle());
        return (acitvitiesList != null && acitvitiesList.size() > 0);
    }

    /**
     * Sends a type-2 request to the store. interestState -1 omits "dst" and depth 0 omits "dtp",
     * so only the source, package and type are sent.
     */
    public static void deleteDownloadPackageFromLauncher(Context context,
            String downloadSource, String pkgName) {
        boolean result = startStoreService(context, downloadSource, pkgName, -1, 0, 2);
        LogUtils.d("InstallApp", TAG,
                "deleteDownloadPackageFromLauncher downloadSource=" + downloadSource
                        + " pkgName " + pkgName + " result = " + result);
    }

    /**
     * Deleting downloading apps was rolled back and the model reloads: the download updates still
     * queued for the old views are dropped.
     */
    public static void clearListCacheList() {
        // No-op before getInstance has ever been called.
        if (sInstance != null) {
            sInstance.mUpdateInfoMap.clear();
        }
    }

    /**
     * Double-checked locking: the synchronized block is entered only while the instance is still
     * null.
     */
    public static DownloadAppsManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadAppsManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadAppsManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Decides whether an item change needs the download animation. Either item null gives true.
     * Items not from the store, or with different target packages, give false. Otherwise the
     * result is true unless both share an install state and, for two WorkspaceItemInfo, the same
     * progress or, for two PromiseAppInfo, the same level. For example, state equal with progress
     * 40 and 40 gives false, and 40 and 42 gives true.
     */
    public static boolean checkNeedDownloadAnimation(final ItemInfo newItem, ItemInfo oldItem) {
        LogUtils.isLoggableDebug();

        if (newItem == null || oldItem == null) {
            return true;
        }

        if (!newItem.mInstallState.isFromOplusAppStore()
                && !oldItem.mInstallState.isFromOplusAppStore()) {
            return false;
        }
        if (newItem.getTargetPackage() != null && !newItem.getTargetPackage()
                .equals(oldItem.getTargetPackage())) {
            LogUtils.isLoggableDebug();
            return false;
        }
        boolean result = true;
        // Items of the same install state but of mixed or other types keep result true.
        if (newItem.mInstallState.equals(oldItem.mInstallState)) {
            if (newItem instanceof WorkspaceItemInfo
                    && oldItem instanceof WorkspaceItemInfo) {
                WorkspaceItemInfo newInfo = (WorkspaceItemInfo) newItem;
                WorkspaceItemInfo oldInfo = (WorkspaceItemInfo) oldItem;
                result = newInfo.getInstallProgress() != oldInfo.getInstallProgress();
            } else if (newItem instanceof PromiseAppInfo
                    && oldItem instanceof PromiseAppInfo) {
                PromiseAppInfo newInfo = (PromiseAppInfo) newItem;
                PromiseAppInfo oldInfo = (PromiseAppInfo) oldItem;
                result = newInfo.level != oldInfo.level;
            }
        } else {
            LogUtils.isLoggableDebug();
        }

        return result;
    }

    /**
     * Dispatches the messages this class posts on the main looper. StaticHandler passes the owning
     * manager into handleMessage.
     */
    public static class DownloadAppsManagerHandler extends StaticHandler<DownloadAppsManager> {

        public DownloadAppsManagerHandler(DownloadAppsManager ctxOwner, Looper looper) {
            super(ctxOwner, looper);
        }

        @Override
        public void handleMessage(Message msg, DownloadAppsManager ctxOwner) {
            switch (msg.what) {
                case MSG_UPDATE_APPS:
                case MSG_UPDATE_APPS_TO_PENDING_STATE:
                    // Returns without clearing mUpdateInfoMap, so updates received in children
                    // mode wait for the next update message after the mode ends.
                    if (ChildrenModeManager.getInstance(ctxOwner.mContext).isInChildrenMode()) {
                        LogUtils.d("InstallApp", TAG,
                                "MSG_UPDATE_APPS in children mode, ignore update message");
                        return;
                    }
                    // Notifies first and then clears, so every entry present when the message ran
                    // is pushed to the model once.
                    ctxOwner.notifyDownloadAppsUpdated(ctxOwner.mUpdateInfoMap);
                    ctxOwner.mUpdateInfoMap.clear();
                    break;
                case MSG_DELETE_APP:
                    ctxOwner.notifyDownloadAppDeleted((OplusPackageInstallInfo) msg.obj);
                    break;
                // arg1 carries the warning id, and the optional bundle carries the flow size that
                // handleDownloadWarningId added for the data-network warning.
                case MSG_SHOW_WARNNING_DIALOG: {
                    OplusPackageInstallInfo targetInfo = (OplusPackageInstallInfo) msg.obj;
                    Bundle bundle = msg.getData();
                    String flowSize =
                            (bundle != null) ? bundle.getString(KEY_FLOW_SIZE) : null;
                    // Currently, flow size only is supported
                    ctxOwner.mDownloadAppDialogManager.showDownloadAppWarningDialog(
                            msg.arg1, flowSize, targetInfo);
                }
                break;
                case MSG_CLEAR_APP_STORE_DOWNLOADING_ANIMATION:
                    ctxOwner.clearDownloadingAnim(PackageCompatUtils.getMarketPackage());
                    break;
                case MSG_CLEAR_GAME_CENTER_DOWNLOADING_ANIMATION:
                    ctxOwner.clearDownloadingAnim(PackageCompatUtils.getGameCenterPackage());
                    break;
                // Both the 10 s forced-finish timeout and the 20 s init timeout end in a forced
                // finish with isCallback true.
                case MSG_FORCE_MAKE_EXPANSIONS_DOWNLOAD_FINISH:
                    String pkg = (String) msg.obj;
                    LogUtils.d("InstallApp", TAG,
                            "MSG_MAKE_EXPANSIONS_DOWNLOAD_FINISH,pkg=" + pkg);
                    ctxOwner.makeExpansionsDownloadFinish(pkg, true, true);
                    break;
                case MSG_NEW_INSTALL_TYPE_PKG_TIMEOUT:
                    pkg = (String) msg.obj;
                    LogUtils.d("InstallApp", TAG,
                            "MSG_NEW_INSTALL_TYPE_PKG_TIMEOUT,pkg=" + pkg);
                    // Fires 60 s after removePackage, when that package was in the new-install
                    // map.
                    ctxOwner.removePackageFromNewInstallSetNow(pkg);
                    break;
                case MSG_EXPANSIONS_DOWNLOADING_INIT_TIMEOUT:
                    pkg = (String) msg.obj;
                    LogUtils.d("InstallApp", TAG,
                            "MSG_EXPANSIONS_DOWNLOADING_INIT_TIMEOUT,pkg=" + pkg);
                    ctxOwner.makeExpansionsDownloadFinish(pkg, true, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Converts a percent into a fraction. For example, 55 becomes 0.55f.
     */
    public boolean handleIncrementDownloadChanged(String downloadPackage,
            UserHandle user, int progress) {
        return handleIncrementDownloadChanged(downloadPackage, user, progress / 100.0f);
    }

    /**
     * Returns whether the caller should intercept the increment broadcast. A package already in
     * the list gives true. A package not in the list or the new-install map, with the market
     * installed, also gives true, which drops the broadcast. Otherwise the result equals the
     * new-install-map check, and when that is true a record is built on the main thread.
     */
    public boolean handleIncrementDownloadChanged(String downloadPackage,
            UserHandle user, float progressFloat) {
        // Any progress counts as the expansions download having started, so the 20 s init timeout
        // is cancelled.
        mDownloadHandler.removeEqualMessages(MSG_EXPANSIONS_DOWNLOADING_INIT_TIMEOUT,
                downloadPackage);

        final boolean existInDownloadList = isPkgExistInDownloadAppList(downloadPackage);
        boolean interceptBroadcast = true;
        if (existInDownloadList) {
            //存在已经创建的图标，后续广播正常刷新即可
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("InstallApp", TAG,
                        "[handleIncrementDownloadChanged] existInDownloadList. pkg="
                                + downloadPackage);
            }
        } else {
            final boolean existInNewInstallMap = isPkgExistInNewInstallMap(downloadPackage);
            if (!isInitialized()) {
                //当市场初始化流程还没有结束，重新获取最新的市场状态
                LogUtils.isLoggableDebug();
                // Before init completes, the market flag may be stale, so it is re-read for the
                // user that sent the broadcast.
                mIsOplusMarketInstalled = PackageUtils.isPackageInstalled(mContext, PackageCompatUtils.getMarketPackage(),
                        user);
            }

            if (!existInNewInstallMap && mIsOplusMarketInstalled) {
                //从oplus市场下载的,并且不存在已经创建的图标，丢弃分集类型的广播
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("InstallApp", TAG,
                            "[handleIncrementDownloadChanged] not in newInstallMap, "
                                    + "but Oplus market installed. pkg=" + downloadPackage);
                }
            } else {
                interceptBroadcast = existInNewInstallMap;
                if (existInNewInstallMap) {
                    //new install type,未收到消息，手动创建下载记录
                    mDownloadHandler.post(() -> {
                        OplusPackageInstallInfo info =
                                mNewInstallTypeInfoMap.get(downloadPackage);

                        if (info != null) {
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d("InstallApp", TAG,
                                        "create expansions download record manually,info=" + info);
                            }
                            float finalProgress;
                            // Maps the fraction back to a percent and snaps values within 0.001 of
                            // 1.0 to 100. For example, 0.5f becomes 50 and 0.9995f becomes 100.
                            if (MAX_DOWNLOAD_PROGRESS_FLOAT - progressFloat > 0.001f) {
                                finalProgress = progressFloat * 100;
                            } else {
                                finalProgress = 100;
                            }
                            // Goes through the 8-argument overload, so innerInstallState is
                            // MIN_VALUE and the finish check cannot pass. With hasIncDownload
                            // false, the record is stored and persisted, but no UI refresh is
                            // queued.
                            updateDownloadExpansions(info.mInstallSource,
                                    info.mPackageName, 11000,
                                    info.mTitle, (int) finalProgress,
                                    0, null, false);
                        } else {
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.i("InstallApp", TAG,
                                        "create expansions download record manually, "
                                        + "but installInfo not found!");
                            }
                        }
                    });
                }
            }
        }

        return interceptBroadcast;
    }

    /**
     * Returns Integer.MIN_VALUE when the "installState" key is missing or DownloadAppUtils maps
     * the value to a negative state. Because that is negative, handleGenericInterestState treats
     * the event as consumed and the callers stop.
     */
    private int convertAppStoreState(ContentValues values) {
        if (!values.containsKey("installState")) {
            Throwable throwable = new IllegalArgumentException("Key[installState] not found");
            LogUtils.e("InstallApp", TAG, throwable.getMessage(), throwable);
            return Integer.MIN_VALUE;
        }
        int appStoreState = values.getAsInteger("installState");
        int interestState = DownloadAppUtils.appStoreState2InterestState(appStoreState);
        if (interestState < 0) {
            Throwable throwable = new IllegalArgumentException(
                    "Unknown appStore state:" + appStoreState);
            LogUtils.e("InstallApp", TAG,
                    "convertAppStoreState ignore appStoreState = "
                            + appStoreState, throwable);
            return Integer.MIN_VALUE;
        }
        LogUtils.isLoggableDebug();

        return interestState;
    }

    /**
     * Start for updating download info change
     *
     * @param values
     *            the download info change info from appstore
     * @param downloadSource
     *            appstore package
     */
    public void onDownloadInfoChange(final ContentValues values, final String downloadSource) {
        LogUtils.isLoggableDebug();

        int interestState = convertAppStoreState(values);

        final String pkgName = values.getAsString(APK_PACKAGENAME);
        int state = values.getAsInteger("installState");
        // Compares the raw store value, not the converted one. Removing the record here means the
        // later create or update path starts from a list without it.
        if (APP_INSTALLED == state) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("InstallApp", TAG, "app installed, removePackage");
            }
            removePackage(pkgName);
        }
        if (handleGenericInterestState(interestState, pkgName, downloadSource)) {
            LogUtils.isLoggableDebug();
            return;
        }

        if (!checkPackageVisibilityForDownload(pkgName)) {
            return;
        }

        if (!shouldHandlePackageForAddOrUpdate(pkgName, downloadSource)) {
            LogUtils.d("InstallApp", TAG,
                    "createOrUpdateDownloadApp - don't handle package "
                            + pkgName + ", from " + downloadSource);
            return;
        }

        String iconResourceUri = null;
        // A value under the URI key takes precedence over one under the resource key.
        if (values.containsKey(ICON_RESOURCE_URI)) {
            iconResourceUri = values.getAsString(ICON_RESOURCE_URI);
        } else if (values.containsKey(ICON_RESOURCE)) {
            iconResourceUri = values.getAsString(ICON_RESOURCE);
        }
        int downprogress = values.getAsInteger("downloadProgress");
        Integer downloadChannel = values.getAsInteger(KEY_DOWNLOAD_CHANNEL);
        if (downloadChannel == null) {
            // A missing channel defaults to 1, the same default the 8-argument
            // updateDownloadExpansions overload uses.
            downloadChannel = 1;
        }
        String appName = "";
        if (values.containsKey(KEY_DOWNLOAD_APP_NAME)) {
            appName = values.getAsString(KEY_DOWNLOAD_APP_NAME);
        }

        int warningId = 0;
        if (values.containsKey(KEY_WARNING_ID)) {
            warningId = values.getAsInteger(KEY_WARNING_ID);
        }
        String flowSize = "";
        if (values.containsKey(KEY_FLOW_SIZE)) {
            flowSize = values.getAsString(KEY_FLOW_SIZE);
        }
        boolean appHasIncDownload = false;
        if (values.containsKey(KEY_APP_HAS_INC_DOWNLOAD)) {
            // getAsBoolean can return null for a value it cannot convert, so null keeps the false
            // default.
            Boolean value = values.getAsBoolean(KEY_APP_HAS_INC_DOWNLOAD);
            if (value != null) {
                appHasIncDownload = value;
            }
        }
        createOrUpdateDownloadApp(downloadSource, pkgName, appName,
                iconResourceUri, interestState, downprogress, downloadChannel,
                warningId, flowSize, appHasIncDownload);
    }
    // End for updating download info change

    public void onExpansionDownloadInfoChange(final ContentValues values,
            final String downloadSource) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("InstallApp", TAG,
                    "onExpansionDownloadInfoChange");
        }

        int interestState = convertAppStoreState(values);
        final String pkgName = values.getAsString(APK_PACKAGENAME);


        if (handleGenericInterestState(interestState, pkgName,
                downloadSource)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("InstallApp", TAG, "state handled by handleGenericInterestState");
            }
            return;
        }

        if (!checkPackageVisibilityForDownload(pkgName)) {
            return;
        }

        if (!shouldHandlePackageForAddOrUpdate(pkgName, downloadSource)) {
            LogUtils.d("InstallApp", TAG,
                    "createOrUpdateDownloadApp - don't handle package "
                            + pkgName + ", from " + downloadSource);
            return;
        }
        int innerInstallState = values.getAsInteger("installState");

        int downprogress = values.getAsInteger("downloadProgress");
        final int downloadChannel = values.getAsInteger(KEY_DOWNLOAD_CHANNEL);
        String appName = "";
        if (values.containsKey(KEY_DOWNLOAD_APP_NAME)) {
            appName = values.getAsString(KEY_DOWNLOAD_APP_NAME);
        }

        int warningId = 0;
        if (values.containsKey(KEY_WARNING_ID)) {
            warningId = values.getAsInteger(KEY_WARNING_ID);
        }
        String flowSize = "";
        if (values.containsKey(KEY_FLOW_SIZE)) {
            flowSize = values.getAsString(KEY_FLOW_SIZE);
        }
        updateDownloadExpansions(downloadSource, pkgName,
                interestState, innerInstallState, appName, downprogress,
                downloadChannel,
                warningId, flowSize, true);
    }

    // Start for updating download apps info when add or removing.
    private void removePackageInDownloadAppList(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        String packageToRemove = null;
        try {
            mDownloadAppInfoListWriteLock.lock();
            Iterator<OplusPackageInstallInfo> iterator =
                    mDownloadAppInfoList.iterator();
            while (iterator.hasNext()) {
                OplusPackageInstallInfo installInfo = iterator.next();
                if (!pkgName.equals(installInfo.mPackageName)) {
                    continue;
                }
                LogUtils.d("InstallApp", TAG,
                        "removePackageInDownloadAppList -- pkgName " + pkgName);
                iterator.remove();
                packageToRemove = installInfo.mPackageName;
                break;
            }
        } finally {
            mDownloadAppInfoListWriteLock.unlock();
        }

        if (!TextUtils.isEmpty(packageToRemove)) {
            final String fromWhere = Debug.getCallers(10);
            final String queueName = fromWhere;
            final String packageToDelete = packageToRemove;

            mDownloadWorkHandler.post(() -> DownloadDatabaseUtils.
                    deleteDownloadItem(mContext, packageToDelete, queueName));
        }
    }

    private void removePackageInUpdateInfoMap(String pkgName) {
        mUpdateInfoMap.remove(pkgName);
    }

    /**
     * Removes every record whose source equals downloadSource, not only those named in pkgNames,
     * and deletes the same rows from the database. It then clears the update-map and
     * new-install-map entries for each name in pkgNames.
     */
    private void removePackagesWhenStoreClearData(
            final List<String> pkgNames, final String downloadSource) {
        if (TextUtils.isEmpty(downloadSource) || pkgNames == null || pkgNames.isEmpty()) {
            LogUtils.d("InstallApp", TAG,
                    "removePackagesWhenStoreClearData return for installSource = "
                            + downloadSource + " packageNames = " + pkgNames);
            return;
        }
        final List<String> deleteSucessPkgNames = new ArrayList<>();
        try {
            mDownloadAppInfoListWriteLock.lock();
            Iterator<OplusPackageInstallInfo> iterator =
                    mDownloadAppInfoList.iterator();
            while (iterator.hasNext()) {
                OplusPackageInstallInfo installInfo = iterator.next();
                if (downloadSource.equals(installInfo.mInstallSource)) {
                    iterator.remove();
                    deleteSucessPkgNames.add(installInfo.mPackageName);
                }
            }
        } finally {
            mDownloadAppInfoListWriteLock.unlock();
        }

        if (!deleteSucessPkgNames.isEmpty()) {
            final String fromWhere = Debug.getCallers(10);
            final String queueName = fromWhere;
            mDownloadWorkHandler.post(() -> DownloadDatabaseUtils.deleteDownloadItems(
                    mContext, deleteSucessPkgNames, queueName));
        }

        for (String pkgName : pkgNames) {
            removePackageInUpdateInfoMap(pkgName);
            removePackageFromNewInstallSetNow(pkgName);
        }
    }

    /**
     * Also cancels any pending 60 s timeout, so an entry removed now is not removed again later.
     */
    private void removePackageFromNewInstallSetNow(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        mDownloadHandler.removeEqualMessages(MSG_NEW_INSTALL_TYPE_PKG_TIMEOUT, pkgName);
        if (mNewInstallTypeInfoMap.containsKey(pkgName)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("InstallApp", TAG, "[removePackageFromNewInstallSet]"
                        + "pkg=" + pkgName);
            }
            mNewInstallTypeInfoMap.remove(pkgName);
        }
    }

    /**
     * Ends an expansions download. Without force, the call sets the finish flag selected by
     * isCallback and returns until both flags are set. For example, one call with true and one
     * with false complete it. Then the model gets onPackageChanged for each added multi-app user
     * and the main user, and the record is removed.
     */
    private void makeExpansionsDownloadFinish(String pkg, boolean forceFinish, boolean isCallback) {
        LogUtils.d("InstallApp", TAG, "[makeExpansionsDownloadFinish]info=" + pkg);
        OplusPackageInstallInfo installInfo = getDownloadInfoByPkgName(pkg);
        if (installInfo == null) {
            LogUtils.i("InstallApp", TAG, "[makeExpansionsDownloadFinish] installInfo = null");
            return;
        }
        LogUtils.d("InstallApp", TAG,
                "[makeExpansionsDownloadFinish] find target=" + installInfo);
        // The init timeout no longer matters once finish handling has found the record.
        mDownloadHandler.removeEqualMessages(MSG_EXPANSIONS_DOWNLOADING_INIT_TIMEOUT, pkg);

        // If LauncherAppState has not been created, the record and its flags are left untouched.
        final LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        if (app != null) {
            if (!installInfo.mState.isOplusExpansionsType()) {
                LogUtils.i("InstallApp", TAG, "[makeExpansionsDownloadFinish] is not expansions type");
                return;
            }
            if (LogUtils.isLoggableDebug()) {
                boolean oplusExpansionsDownloadFinish = installInfo.isOplusExpansionsDownloadFinish();
                boolean googleExpansionsDownloadFinish = installInfo.isGoogleExpansionsDownloadFinish();
                LogUtils.d("InstallApp", TAG, "[makeExpansionsDownloadFinish]"
                        + "fromOplus="
                        + isCallback
                        + ",oplusFinish=" + oplusExpansionsDownloadFinish
                        + ",googleFinish=" + googleExpansionsDownloadFinish
                        + ",force=" + forceFinish);
            }
            // When both flags are already set, the inner branch is skipped and the method goes
            // straight to the notification.
            if (!forceFinish) {
                if (!installInfo.isGoogleExpansionsDownloadFinish()
                        || !installInfo.isOplusExpansionsDownloadFinish()) {
                    if (isCallback) {
                        installInfo.setOplusExpansionsDownloadFinish(true);
                    } else {
                        installInfo.setGoogleExpansionsDownloadFinish(true);
                    }
                    if (!installInfo.isOplusExpansionsDownloadFinish() ||
                            !installInfo.isGoogleExpansionsDownloadFinish()) {
                        return;
                    }
                }
            }
            //不管是强制结束还是正常流程走完，都应该先做广播的动作，再移除记录
            List<Integer> integers = MultiAppManager.getInstance().isMultiAppAdded(installInfo.mPackageName);

            if (FeatureOption.isSupportMultiApp && !integers.isEmpty()) {
                LogUtils.i("InstallApp", TAG, "[makeExpansionsDownloadFinish]handle multi app");
                for (int userId: integers) {
                    UserHandle userHandle = MultiAppManager.getInstance().getUserHandleById(userId);
                    app.getModel().onPackageChanged(userHandle,
                            installInfo.mPackageName);
                }
            }
            app.getModel().onPackageChanged(Process.myUserHandle(),
                    installInfo.mPackageName);

            // removePackage may schedule the 60 s new-install timeout, and the next call removes
            // the entry and that message at once.
            removePackage(installInfo.mPackageName);
            removePackageFromNewInstallSetNow(installInfo.mPackageName);
        } else {
            LogUtils.i("InstallApp", TAG, "[makeExpansionsDownloadFinish] app = null;");
        }
    }
    // End for updating download apps info when add or removing.

    private boolean isPkgExistInNewInstallMap(String pkgName) {
        boolean exist = mNewInstallTypeInfoMap.containsKey(pkgName);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("InstallApp", TAG,
                    "[isPkgExistInNewInstallSet]pkg:" + pkgName + ",exist:" + exist);
        }
        return exist;
    }

    /**
     * A read-lock timeout makes this return false, the same as an absent package.
     */
    public boolean isPkgExistInDownloadAppList(String pkgName) {
        final boolean result = getDownloadInfoByPkgName(pkgName) != null;
        LogUtils.isLoggableDebug();
        return result;
    }

    // Add a downloading item into the download app list.
    private void createOrUpdateDownloadApp(String downloadSource,
            String pkgName, String appName, String iconResPath, int interestState,
            int downloadProgress, int downloadChannel, int warningId, String flowSize, boolean appHasIncDownload) {
        // Triggers initialization and drops this event, because the list may not yet hold the
        // stored records.
        if (!isInitialized()) {
            LogUtils.isLoggableDebug();
            init();
            return;
        }

        boolean add = true;
        OplusPackageInstallInfo installInfo = null;
        // Make the running time as short as possible which means run this
        // lock as quick as possible.
        mDownloadAppInfoListReadLock.lock();
        try {
            Iterator<OplusPackageInstallInfo> iterator =
                    mDownloadAppInfoList.iterator();
            while (iterator.hasNext()) {
                installInfo = iterator.next();
                // installInfo keeps the last record checked even when none matches. On the add
                // path it is replaced by addDownloadAppInfo or the method returns.
                if (installInfo.mPackageName.equals(pkgName)) {
                    add = false;
                    break;
                }
            }
        } finally {
            mDownloadAppInfoListReadLock.unlock();
        }

        // Need to add this item.
        if (add) {
            // Check the calling application.
            boolean isCaller = SignCheckUtils.INSTANCE
                    .checkCallingPackagePermission(mContext, downloadSource);
            if (!isCaller) {
                // Propagates to the caller, and nothing is added to the list or the database.
                throw new SecurityException(
                        "Illegal application intends to add a "
                                + "downloading package!");
            }

            boolean existOnLauncher = isPackageExistOnLauncher(pkgName);
            if (existOnLauncher) {
                //包安装过程中不需要显示icon的情况
                if (interestState == APP_INSTALLED) {
                    LogUtils.d("InstallApp", TAG,
                            "createOrUpdateDownloadApp this is a new reserved task for upgrading, "
                                    + "don't show the icon until the download start!");
                    return;
                }
            }

            installInfo = addDownloadAppInfo(downloadSource, pkgName,
                    appName, interestState, downloadProgress,
                    existOnLauncher, iconResPath, appHasIncDownload);

        } else if(installInfo != null){
            // An update can switch the incremental flag on an existing record, which
            // checkUninstallState reads.
            installInfo.setHasIncDownload(appHasIncDownload);
        }

        if (installInfo != null) {
            // Checked after an add too. A freshly stored record whose state fails this test stays
            // in the list and the database, but no icon is created.
            if (!installInfo.mState.isInstallingOrUpgradingApp()) {
                LogUtils.i("InstallApp", TAG,
                        "download type error!,installInfo=" + installInfo);
                return;
            }
            if (add) {

                LogUtils.d(TAG, "createOrUpdateDownloadApp: downloadChannel = " + downloadChannel);
                // Filter out the package already occupied on FolderRecommendDrawer
                FolderRecommendUtils.filterDownloadChannel(mContext, pkgName, downloadChannel);
                createDownloadingApp(installInfo);
            } else {
                updateDownloadingApp(installInfo, interestState,
                        downloadProgress, iconResPath, warningId, flowSize, appHasIncDownload);
            }
        }
    }

    /**
     * Overload that sets innerInstallState to MIN_VALUE and the channel to 1, so the finish
     * condition can never hold through it.
     */
    private void updateDownloadExpansions(String downloadSource, String pkgName,
            int interestState, String appName, int downloadProgress, int warningId, String flowSize, boolean hasIncDownload) {
        updateDownloadExpansions(downloadSource, pkgName, interestState,
                Integer.MIN_VALUE, appName, downloadProgress, 1, warningId, flowSize, hasIncDownload);
    }

    /**
     * Handles expansions progress. A missing record is created only if the package is already on
     * the launcher. An existing expansions record gets its warning, state and progress updated and
     * persisted. A finished download, at progress 100 or more with inner state 11004, goes to
     * notifyExpansionsDownloadFinish instead.
     */
    private void updateDownloadExpansions(String downloadSource, String pkgName,
            int interestState, int innerInstallState, String appName, int downloadProgress, int downloadChannel, int
            warningId, String flowSize, boolean hasIncDownload) {
        LogUtils.isLoggableDebug();
        if (!isInitialized()) {
            LogUtils.isLoggableDebug();
            return;
        }

        boolean add = true;
        OplusPackageInstallInfo installInfo = null;
        // Make the running time as short as possible which means run this
        // lock as quick as possible.
        mDownloadAppInfoListReadLock.lock();
        try {
            Iterator<OplusPackageInstallInfo> iterator =
                    mDownloadAppInfoList.iterator();
            while (iterator.hasNext()) {
                installInfo = iterator.next();
                if (installInfo.mPackageName.equals(pkgName)) {
                    add = false;
                    LogUtils.isLoggableDebug();
                    break;
                }
            }
        } finally {
            mDownloadAppInfoListReadLock.unlock();
        }

        //此处分集仅做progress == 100的情况下直接处理
        final boolean finish =
                (downloadProgress >= 100 && innerInstallState == 11004);

        // When the download is already finished and no record exists, nothing is created and
        // control falls to the finish notification below.
        if ((add && !finish)) {
            if (isPackageExistOnLauncher(pkgName)) {
                LogUtils.isLoggableDebug();
                FolderRecommendUtils.filterDownloadChannel(mContext, pkgName, downloadChannel);

                installInfo = new OplusPackageInstallInfo(appName, pkgName,
                        interestState, downloadProgress, downloadSource, "");


                boolean existsInNewInstallSet = mNewInstallTypeInfoMap.containsKey(pkgName);

                // Records already present in the new-install map get type 65536 and others get
                // 131072. This lets later checks on the record's state tell the two kinds apart.
                installInfo.mState.setType(existsInNewInstallSet
                        ? 65536
                        : 131072);

                LogUtils.i("InstallApp", TAG,"[updateDownloadExpansions]"
                        + "InstallInfo not found from DownloadAppInfoList, create a new one."
                        + "isNewExpansionType="+existsInNewInstallSet);

                // Added directly rather than through addDownloadAppInfo, so mNewInstallTypeInfoMap
                // and the type bits set by that method are not involved.
                mDownloadAppInfoListWriteLock.lock();
                try {
                    mDownloadAppInfoList.add(installInfo);
                } finally {
                    mDownloadAppInfoListWriteLock.unlock();
                }

                final String fromWhere = Debug.getCallers(10);
                final OplusPackageInstallInfo createdInfo = installInfo;
                mDownloadWorkHandler.post(() -> DownloadDatabaseUtils.addDownloadItem(
                        mContext, createdInfo, fromWhere));
            } else {
                LogUtils.i("InstallApp", TAG,
                        "[updateDownloadExpansions] pkg[" + pkgName + "] is not installed!");
                return;
            }
        }

        if (installInfo != null && !finish) {
            // A record created by the normal download path is left alone here.
            if (!installInfo.mState.isOplusExpansionsType()) {
                LogUtils.isLoggableDebug();
                return;
            }
            // 分集类型已收到回调，移除超时消息
            mDownloadHandler.removeEqualMessages(MSG_EXPANSIONS_DOWNLOADING_INIT_TIMEOUT,
                    pkgName);
            handleDownloadWarningId(warningId, installInfo, flowSize);


            boolean innerPendingState = interestState == 5;
            if (!installInfo.mState.isReservedState() && innerPendingState) {
                // Show a reserved state as paused.
                LogUtils.i("InstallApp", TAG, "[updateDownloadExpansions]State change to RESERVED, "
                        + "current state->paused");
                interestState = 2;
            }
            // For example, a stored 40 and an incoming 41 give a change of 1, which is below the
            // interval, so without a state change or a new record nothing is sent.
            int progressChange = Math.abs(downloadProgress - installInfo.mProgress);
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("InstallApp", TAG, String.format("[updateDownloadExpansions]"
                        + "final installInfo=%s,progressChange=%d", installInfo, progressChange));
            }
            boolean stateChanged = installInfo.mState.getInstallState() != interestState;

            if (progressChange >= PROGRESS_CHANGE_UPDATE_INTERVAL || stateChanged || add) {
                installInfo.mState.setInstallState(interestState);
                installInfo.mProgress = downloadProgress;
                final String fromWhere = Debug.getCallers(10);
                final OplusPackageInstallInfo updatedInfo = installInfo;
                mDownloadWorkHandler.post(() -> DownloadDatabaseUtils.update(
                        mContext, updatedInfo, fromWhere));
                // The database row is updated either way, but without an incremental download the
                // icon is not refreshed.
                if (!hasIncDownload) {
                    return;
                }
                mUpdateInfoMap.put(installInfo.mPackageName, installInfo);


                // A state change replaces any pending refresh and sends one at once. Plain
                // progress is batched into a single refresh 100 ms later, unless one is already
                // queued.
                if (!mDownloadHandler.hasMessages(MSG_UPDATE_APPS)
                        || stateChanged) {
                    long delay = (stateChanged ? 0 : UPDATE_DOWNLOAD_INFO_DELAY);

                    if (stateChanged) {
                        mDownloadHandler.removeMessages(MSG_UPDATE_APPS);
                    }
                    mDownloadHandler.sendEmptyMessageDelayed(MSG_UPDATE_APPS, delay);
                }
            }
            return;
        }
        // 这里做完成的临界判断


        LogUtils.isLoggableDebug();
        // Reached only when finish is true, because every path with finish false has already
        // returned.
        notifyExpansionsDownloadFinish(pkgName, true);
    }

    /**
     * Arms a 10 s forced finish and then tries a normal finish, using isPostDelay as isCallback.
     * If the normal finish completes, it removes the record, so the later forced message finds
     * nothing and returns.
     */
    public void notifyExpansionsDownloadFinish(final String pkg, final boolean isPostDelay) {
        mDownloadHandler.removeEqualMessages(MSG_FORCE_MAKE_EXPANSIONS_DOWNLOAD_FINISH, pkg);
        Message message = mDownloadHandler.
                obtainMessage(MSG_FORCE_MAKE_EXPANSIONS_DOWNLOAD_FINISH, pkg);
        mDownloadHandler.sendMessageDelayed(message, FORCE_MAKE_EXPANSIONS_DOWNLOAD_FINISH_DELAY);
        makeExpansionsDownloadFinish(pkg, false, isPostDelay);
    }

    /**
     * Uses tryLock with a 3 s limit so callers on the main thread cannot wait forever. A timeout
     * or interrupt returns null, which callers cannot tell apart from an unknown package. An empty
     * package name also returns null.
     */
    public OplusPackageInstallInfo getDownloadInfoByPkgName(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            boolean lockSucc = false;
            try {
                lockSucc = mDownloadAppInfoListReadLock.tryLock(
                        TRY_LOCK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                if (lockSucc) {
                    if (!mDownloadAppInfoList.isEmpty()) {
                        for (OplusPackageInstallInfo installInfo : mDownloadAppInfoList) {
                            if (pkgName.equals(installInfo.mPackageName)) {
                                return installInfo;
                            }
                        }
                    }
                } else {
                    LogUtils.w("InstallApp", TAG, "getDownloadInfoByPkgName can not get "
                            + "mDownloadAppInfoListReadLock");
                }
            } catch (InterruptedException ie) {
                LogUtils.w(TAG, " getDownloadInfoByPkgName lock error", ie);
            } finally {
                if (lockSucc) {
                    mDownloadAppInfoListReadLock.unlock();
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the list is empty, and otherwise a new list that may itself be empty when
     * no record has this source.
     */
    private ArrayList<OplusPackageInstallInfo> getDownloadInfoBySource(String source) {
        mDownloadAppInfoListReadLock.lock();
        try {
            if (!mDownloadAppInfoList.isEmpty()) {
                final ArrayList<OplusPackageInstallInfo> downloadAppInfoList =
                        new ArrayList<>();
                for (OplusPackageInstallInfo info : mDownloadAppInfoList) {
                    if (info.mInstallSource.equals(source)) {
                        downloadAppInfoList.add(info);
                    }
                }
                return downloadAppInfoList;
            }
        } finally {
            mDownloadAppInfoListReadLock.unlock();
        }
        return null;
    }

    /**
     * Builds the install type by OR-ing 16384, or 32768 for a package already on the launcher,
     * with the interest state. For example, a new package with interest state 1 gets 16385. The
     * record is appended under the write lock, indexed in the new-install map when that type
     * applies, and persisted on the work queue.
     */
    private OplusPackageInstallInfo addDownloadAppInfo(String installerPackageName,
            String downloadPackageName, String appName, int interestState,
            int downprogress, boolean existOnLauncher, String iconResource, boolean hasIncDownload) {
        LogUtils.i("InstallApp", TAG, "addDownloadAppInfo: pkgName: " + downloadPackageName
                + ", appName: " + appName + ", isExist: " + existOnLauncher
                + ",hasIncDownload:" + hasIncDownload + ",caller:" + Debug.getCallers(7));

        int install = 16384;
        if (existOnLauncher) {
            install = 32768;
        }
        int installType = install | interestState;
        OplusPackageInstallInfo installInfo =
                new OplusPackageInstallInfo(appName, downloadPackageName,
                        installType, downprogress, installerPackageName, iconResource);

        installInfo.setHasIncDownload(hasIncDownload);

        try {
            mDownloadAppInfoListWriteLock.lock();
            mDownloadAppInfoList.add(installInfo);
        } finally {
            mDownloadAppInfoListWriteLock.unlock();
        }
        // Checked after the list add. A reader can therefore briefly see the record in the list
        // before it appears in mNewInstallTypeInfoMap.
        if (installInfo.mState.isNewInstallingType()) {
            mNewInstallTypeInfoMap.put(installInfo.mPackageName, installInfo);
        }

        final String fromWhere = Debug.getCallers(10);
        mDownloadWorkHandler.post(() -> DownloadDatabaseUtils.addDownloadItem(
                mContext, installInfo, fromWhere));
        return installInfo;
    }
    // End for updating download apps info when add or removing.

    // Communicating with app store or packageInstaller
    private void onDownloadAlive(String downloadPackage, int delay) {
        LogUtils.isLoggableDebug();
        if (PackageCompatUtils.getMarketPackage().equals(downloadPackage)) {
            clearAndSendMessageDelay(MSG_CLEAR_APP_STORE_DOWNLOADING_ANIMATION, delay);
        } else if (PackageCompatUtils.getGameCenterPackage().equals(downloadPackage)) {
            clearAndSendMessageDelay(MSG_CLEAR_GAME_CENTER_DOWNLOADING_ANIMATION, delay);
        }
    }

    public void onSeriousError(String downloadPackage) {
        LogUtils.isLoggableDebug();
        DownloadAppUtils.clearAllDownloadIcons(mContext, downloadPackage);
    }

    /**
     * Removing first turns the send into a restart, so repeated alive signals keep pushing the
     * clear further out.
     */
    private void clearAndSendMessageDelay(int msg, int delay) {
        if (mDownloadHandler.hasMessages(msg)) {
            mDownloadHandler.removeMessages(msg);
        }
        mDownloadHandler.sendEmptyMessageDelayed(msg, delay);
    }

    /**
     * Runs on the main handler when a clear-animation timer fires. Non-expansions records of this
     * source that are downloading or pending are set to state 2 under their state's monitor and
     * queued for a refresh. Then one statistics event is sent per key in mUpdateInfoMap at that
     * moment.
     */
    private void clearDownloadingAnim(String installSource) {
        LogUtils.isLoggableDebug();
        if (ChildrenModeManager.getInstance(mContext).isInChildrenMode()) {
            LogUtils.d("InstallApp", TAG,
                    "clearDownloadingAnim childred mode, we don't reset state to "
                            + "pause, icon is not created!");
            return;
        }
        boolean lockSucc = false;
        Map<String, OplusPackageInstallInfo> updateItems = new HashMap<>(4);
        try {
            lockSucc = mDownloadAppInfoListReadLock.tryLock(TRY_LOCK_TIMEOUT_SECONDS,
                    TimeUnit.SECONDS);
            if (lockSucc) {
                for (OplusPackageInstallInfo downloadInfo : mDownloadAppInfoList) {
                    if ((downloadInfo.mState.isDownloadingState()
                            || downloadInfo.mState.isPendingState())
                            && downloadInfo.mInstallSource.equals(installSource)
                            && downloadInfo.mState.isOplusExpansionsType() == false) {
                        LogUtils.isLoggableDebug();
                        synchronized (downloadInfo.mState) {
                            downloadInfo.mState
                                    .setInstallState(2);
                        }
                        updateItems.put(downloadInfo.mPackageName, downloadInfo);
                    }
                }
            } else {
                LogUtils.w("InstallApp", TAG,
                        "clearDownloadingAnim can not get mDownloadAppInfoListReadLock");
            }
        } catch (InterruptedException ie) {
            LogUtils.w(TAG, "lock error", ie);
        } finally {
            if (lockSucc) {
                mDownloadAppInfoListReadLock.unlock();
            }
        }

        // If the read lock could not be taken, updateItems is empty and only the already-pending
        // entries are refreshed.
        mUpdateInfoMap.putAll(updateItems);

        if (!mDownloadHandler.hasMessages(MSG_UPDATE_APPS)) {
            mDownloadHandler.sendEmptyMessage(MSG_UPDATE_APPS);
        }
        if (mUpdateInfoMap.size() > 0) {
            for (Map.Entry<String, OplusPackageInstallInfo> entry : mUpdateInfoMap
                    .entrySet()) {
                statsDownloadingToPausedByMarket(entry.getKey());
            }
        }
    }

    /**
     * Returns true when the state is fully handled here and the caller must stop. Negative values,
     * the alive and serious-error signals and states 8 and 16 are consumed. Any other state
     * returns false.
     */
    private boolean handleGenericInterestState(int interestState,
            String downloadPackage, String downloadSource) {
        LogUtils.isLoggableDebug();

        if (interestState < 0) {
            //There isn't care state
            return true;
        }

        if (interestState == DOWNLOAD_ALIVE) {
            //Clear the downloading status
            onDownloadAlive(downloadSource, DEFAULT_CLEAR_DOWNLOADING_ANIMATION_DELAY);
            return true;
        }

        if (interestState == SERIOUS_ERROR) {
            //Clear all the downloading icons
            onSeriousError(downloadSource);
            return true;
        }

        if (interestState == 8) {
            addUpdateAppInstallState(downloadPackage);
            return true;
        }
        if (interestState == 16) {
            removeUpdateAppInstallState(downloadPackage);
            return true;
        }
        return false;
    }

    /**
     * Only positive ids post a dialog message. The flow size travels in a bundle only for the
     * data-network warning and only when it is not empty.
     */
    private void handleDownloadWarningId(int warningId, OplusPackageInstallInfo installInfo,
            String flowSize) {
        if (warningId > 0) {
            LogUtils.d("InstallApp", TAG, "updateDownloadingApp -- warningId = " + warningId);
            Message message = mDownloadHandler.obtainMessage(
                    MSG_SHOW_WARNNING_DIALOG, warningId, DOWNLOAD_INVALID_TYPE);
            message.obj = installInfo;
            if (warningId == DownloadAppsManager.WARNING_ID_DATA_NETWORK_DOWNLOAD
                    && !TextUtils.isEmpty(flowSize)) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_FLOW_SIZE, flowSize);
                message.setData(bundle);
            }
            mDownloadHandler.sendMessage(message);
        }
    }

    /**
     * Compares the new state with the record's current one, so it must run before the state is
     * stored. onAppInstallStarted and updateDownloadingApp call it before setInstallState for that
     * reason. Only a change to state 4 or 100 is reported.
     */
    private void statsDownloadStateChange(int interestState,
            OplusPackageInstallInfo installInfo) {
        boolean isInstalling =
                interestState == 4
                        || interestState == 100;
        boolean isStateChangeTo = false;
        if (interestState != installInfo.mState.getInstallState()) {
            if (isInstalling) {
                isStateChangeTo = true;
            }
        }

        if (isStateChangeTo) {
            AppIconShortcutStatisticsManager.getInstance()
                    .statsAppChangedToInstalling(installInfo.mPackageName);
        }
    }

    private void statsDownloadingToPausedByMarket(String pkgName) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("packageName", pkgName);
        StatisticsHelper.getInstance(mContext)
                .onEvent("downloading_to_paused_by_market", paramMap, true);
    }

    /**
     * Hidden packages are rejected before any record is created or updated.
     */
    private boolean checkPackageVisibilityForDownload(String pkgName) {
        // In case of illegal apps
        boolean show = OplusAppFilter.newInstance(mContext).shouldShowApp(pkgName, Process.myUserHandle());
        if (!show) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("InstallApp", TAG, "App[" + pkgName + "] is hidden, return");
            }
            return false;
        }
        return true;
    }

    /**
     * Refreshes the cached network flag that later picks refresh delays. State 100 is sent to the
     * store as 4, as a type-0 request with depth 0.
     */
    private void onDownloadPackageClick(Context context, String downloadSource,
            String pkgName, int interestState) {
        mIsNetworkAvailable = DownloadAppUtils.isNetworkAvailable(mContext);
        if (interestState == 100) {
            interestState = 4;
        }
        boolean result = startStoreService(context, downloadSource, pkgName, interestState, 0, 0);
        LogUtils.d("InstallApp", TAG, "onDownloadPackageClick downloadSource="
                + downloadSource + " pkgName = " + pkgName + " installState = " +
                interestState + " result = " + result);
    }

    /**
     * @param downloadSource: now only can be market and gamecenter
     */
    public static void downloadNowOrByAppointment(Context context,
            String downloadSource, String pkgName, int interestState) {
        startStoreService(context, downloadSource, pkgName, -1, interestState, 1);
        LogUtils.isLoggableDebug();
    }

    /**
     * @param downloadSource: now only can be market and gamecenter
     */
    public static void cleanStorageSpace(Context context, String downloadSource) {
        boolean result = startStoreService(context, downloadSource, null, -1, 0, 3);
        LogUtils.i("InstallApp", TAG, "cleanStorageSpace: downloadSource: " + downloadSource
                + ", result: " + result);
    }

    /**
     * Looks for the record in the download list and, failing that, in the launcher model. If one
     * is found, it removes the package and posts MSG_DELETE_APP so the main thread updates the
     * icon. It returns 1 when found and 0 when not. downloadSource is only logged.
     */
    private int deleteDownloadAppBySourceInner(
            String downloadSource, String packageName) {
        LogUtils.i("InstallApp", TAG,
                "deleteDownloadAppBySource: downloadSource: "
                        + downloadSource + ", pkgName: " + packageName);
        OplusPackageInstallInfo installInfo = getDownloadInfoByPkgName(packageName);
        // try to find data in launcher
        if (null == installInfo) {
            installInfo = findInstallInfoByPackageName(packageName);
        }
        if (null != installInfo) {
            removePackage(packageName);
            Message message = Message.obtain(mDownloadHandler, MSG_DELETE_APP);
            message.obj = installInfo;
            mDownloadHandler.sendMessage(message);
            return 1;
        }

        LogUtils.i("InstallApp", TAG,
                "deleteDownloadAppBySource -- can not find package info in download list!");
        return 0;
    }

    /**
     * Only a caller that passes the signature check for downloadSource may delete. Otherwise a
     * SecurityException reaches the binder caller.
     */
    public int deleteDownloadAppBySource(
            String downloadSource, String packageName) {
        boolean isCaller = SignCheckUtils.INSTANCE
                .checkCallingPackagePermission(mContext, downloadSource);
        if (!isCaller) {
            throw new SecurityException(
                    "Illegal application intends to delete the downloading package!");
        }

        return deleteDownloadAppBySourceInner(downloadSource, packageName);
    }

    /**
     * Scans the model's items under the BgDataModel monitor for a shortcut of the current user
     * whose class name equals DOWNLOAD_APP_CLASSNAME and whose package matches. It builds a
     * temporary record with progress 0 from that item. Unlike the other model lookups here, it
     * uses getInstance, which creates LauncherAppState if needed.
     */
    private OplusPackageInstallInfo findInstallInfoByPackageName(String pkgName) {
        OplusPackageInstallInfo resultInfo = null;
        LauncherModel model = LauncherAppState.getInstance(mContext).getModel();
        BgDataModel dataModel = model.mBgDataModel;
        synchronized (dataModel) {
            ItemInfo findItem = null;
            for (ItemInfo shortcut : dataModel.itemsIdMap) {
                ComponentName cn = shortcut.getTargetComponent();
                if (cn == null) {
                    continue;
                }
                String className = cn.getClassName();
                if (DOWNLOAD_APP_CLASSNAME.equals(className)
                        && pkgName.equals(cn.getPackageName())
                        && Process.myUserHandle().equals(shortcut.user)) {
                    findItem = shortcut;
                    LogUtils.d(TAG,
                            " findInstantShortcutByPackageName item = " + shortcut);
                    break;
                }
            }

            if (null != findItem) {
                resultInfo = new OplusPackageInstallInfo(findItem.title.toString(),
                        findItem.getTargetComponent().getPackageName(),
                        findItem.mInstallState.getInstallState(), 0,
                        findItem.mInstallSource, findItem.mIconPath);
            }
        }
        return resultInfo;
    }

    /**
     * Empty names are ignored. The stored component lets initInstallState draw a
     * restore-installing morph icon for this package.
     */
    public static void saveRestoreInstallingComponentName(String pkgName, ComponentName cn) {

        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        mRestoreInstallingComponentName.put(pkgName, cn);
    }

    public static ComponentName getRestoreInstallingComponentName(
            String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }

        // The containsKey check returns null for unknown keys, the same as a plain get would.
        if (mRestoreInstallingComponentName.containsKey(pkgName)) {
            return mRestoreInstallingComponentName.get(pkgName);
        }

        return null;
    }

    public static void removeRestoreInstallingComponentName(String pkgName) {
        LogUtils.i("DownloadAppsManager",
                "removeRestoreInstallingComponentName packageName:" + pkgName);
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        mRestoreInstallingComponentName.remove(pkgName);
    }
    // End for communicating with app store or packageInstaller

    // Start for updating downloading apps
    public void finishBindingItems() {
        onDownloadAlive(PackageCompatUtils.getMarketPackage(),
                LAUNCHER_RELOAD_CLEAR_DOWNLOADING_ANIMATION_DELAY);
        onDownloadAlive(PackageCompatUtils.getGameCenterPackage(),
                LAUNCHER_RELOAD_CLEAR_DOWNLOADING_ANIMATION_DELAY);

        LogUtils.isLoggableDebug();
        if (mUpdateInfoMap.size() > 0) {
            if (!mDownloadHandler.hasMessages(MSG_UPDATE_APPS)) {
                mDownloadHandler.sendEmptyMessageDelayed(
                        MSG_UPDATE_APPS, UPDATE_DOWNLOAD_INFO_DELAY);
            }
        }
    }

    /**
     * Applies a new state and progress to an existing record. It posts warnings and statistics,
     * reloads the icon of a new-installing record when needed, and skips changes under two points
     * unless the state changed or progress reached 100. It persists the record the first time it
     * enters mUpdateInfoMap and then chooses the refresh message and its delay.
     */
    private void updateDownloadingApp(OplusPackageInstallInfo installInfo,
            int interestState, int downProgress, String iconResource,
            int warningId, String flowSize, boolean appHasIncDownload) {
        if (LogUtils.isLoggableDebug()) {
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("updateDownloadingApp -- ")
                    .append("appInfo: ")
                    .append(installInfo.mPackageName)
                    .append(", appInfo.title = ")
                    .append(installInfo.mTitle)
                    .append(", install state = ")
                    .append(installInfo.mState)
                    .append(", state: ")
                    .append(interestState)
                    .append(", progress: ")
                    .append(downProgress)
                    .append(", warningId: ")
                    .append(warningId)
                    .append(", flowSize: ")
                    .append(flowSize)
                    .append(",hasInc:")
                    .append(appHasIncDownload);
            LogUtils.d("InstallApp", TAG, logBuilder.toString());
        }

        handleDownloadWarningId(warningId, installInfo, flowSize);
        statsDownloadStateChange(interestState, installInfo);
        boolean ensureUpdate = false;

        // Only update icon when it is needed.
        if (installInfo.mState.isNewInstallingType()
                && !TextUtils.isEmpty(iconResource)) {
            // Update this icon.
            if (!iconResource.equals(installInfo.mIconPath)
                    || installInfo.mIcon == null
                    || DownloadAppUtils.isDefaultDownloadIcon(installInfo.mIcon)) {

                ensureUpdate = true;
                installInfo.mIconPath = iconResource;
                installInfo.setIcon(DownloadAppUtils.loadIconFromIconPath(
                        mContext, iconResource, true));
            }
        }

        if (!installInfo.mState.isReservedState()
                && interestState == 5) {
            // Show a reserved state as paused.
            statsDownloadingToPausedByMarket(installInfo.mPackageName);
            interestState = 2;
        }
        int progressChange = Math.abs(downProgress - installInfo.mProgress);

        // Progress of 100 or more is always pushed, even when it differs from the stored value by
        // less than the interval.
        if (downProgress >= 100) {
            ensureUpdate = true;
        }
        boolean stateChanged = installInfo.mState.getInstallState() != interestState;
        if (!ensureUpdate && !stateChanged
                && Math.abs(progressChange) < PROGRESS_CHANGE_UPDATE_INTERVAL) {
            return;
        }

        boolean needDelayToUpdate;
        // True only when moving into interest state 1 from a non-pending state. That case gets the
        // delayed pending message instead of an immediate refresh.
        needDelayToUpdate = !installInfo.mState.isPendingState() &&
                (interestState == 1);

        installInfo.mState.setInstallState(interestState);
        installInfo.mProgress = downProgress;

        // The database row is written only when the package enters the pending map. Further
        // changes before the map is drained update the shared record in memory without another
        // database write.
        if (!mUpdateInfoMap.containsKey(installInfo.mPackageName)) {
            mUpdateInfoMap.put(installInfo.mPackageName, installInfo);
            final String fromWhere = Debug.getCallers(10);
            mDownloadWorkHandler.post(() -> DownloadDatabaseUtils.update(
                    mContext, installInfo, fromWhere));
        }

        if (needDelayToUpdate) {
            LogUtils.isLoggableDebug();
            // Cancels any queued progress refresh so the pending-state message, 300 ms later, is
            // the one that pushes this record.
            mDownloadHandler.removeMessages(MSG_UPDATE_APPS);
            mDownloadHandler.sendEmptyMessageDelayed(MSG_UPDATE_APPS_TO_PENDING_STATE,
                    UPDATE_DOWNLOAD_INFO_WITH_PENDDING_STATE_DELAY);
        } else if (!mDownloadHandler.hasMessages(MSG_UPDATE_APPS) || stateChanged) {
            //The priority of state is higher than progress
            boolean isNetworkAvailable = mIsNetworkAvailable;
            if (!isNetworkAvailable) {
                mIsNetworkAvailable = DownloadAppUtils.isNetworkAvailable(mContext);
                isNetworkAvailable = mIsNetworkAvailable;
            }
            // For example, with the network available and no state change the delay is 100 ms.
            // With no network it is 0. It is also 0 when a pending-state message was cancelled or
            // the state changed.
            long delay = isNetworkAvailable ?
                    UPDATE_DOWNLOAD_INFO_DELAY : 0;
            if (mDownloadHandler.hasMessages(MSG_UPDATE_APPS_TO_PENDING_STATE)) {
                mDownloadHandler.removeMessages(MSG_UPDATE_APPS_TO_PENDING_STATE);
                delay = 0;
            }
            delay = stateChanged ? 0 : delay;
            if (stateChanged) {
                mDownloadHandler.removeMessages(MSG_UPDATE_APPS);
            }
            LogUtils.isLoggableDebug();
            mDownloadHandler.sendEmptyMessageDelayed(MSG_UPDATE_APPS, delay);
        }
    }

    /**
     * Called on resume. Queues every downloading, merging or installing record that is not already
     * pending and asks for a refresh 100 ms later. No hasMessages check is made, and a duplicate
     * message only finds an already cleared map.
     */
    public void updateDownloadingAppsProgress() {
        boolean lockSucc = false;
        try {
            lockSucc = mDownloadAppInfoListReadLock.tryLock(
                    TRY_LOCK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (lockSucc) {
                for (OplusPackageInstallInfo downloadInfo :
                        mDownloadAppInfoList) {
                    if (downloadInfo.mState.isDownloadingState()
                            || downloadInfo.mState.isMergePackageState()
                            || downloadInfo.mState.isInstallingState()) {
                        if (!mUpdateInfoMap.containsKey(downloadInfo.mPackageName)) {
                            mUpdateInfoMap.put(downloadInfo.mPackageName,
                                    downloadInfo);
                        }
                    }
                }
            } else {
                LogUtils.w("InstallApp", TAG, "updateDownloadingAppsProgress can not get mDownloadAppInfoListReadLock");
            }
        } catch (InterruptedException ie) {
            LogUtils.e(TAG, " updateDownloadingAppsProgress lock error", ie);
        } finally {
            if (lockSucc) {
                mDownloadAppInfoListReadLock.unlock();
            }
        }

        if (mUpdateInfoMap.size() > 0) {
            LogUtils.d("InstallApp", TAG, "mUpdateInfoMap = " + mUpdateInfoMap);
            mDownloadHandler.sendEmptyMessageDelayed(MSG_UPDATE_APPS, UPDATE_DOWNLOAD_INFO_DELAY);
        }
    }

    /**
     * Pushes each record to the model. When the model has not finished loading, each push is
     * posted to the main handler instead and runs the same update call later. Nothing happens
     * before LauncherAppState exists.
     */
    public void notifyDownloadAppsUpdated(Map<String, OplusPackageInstallInfo> infoMap) {
        final LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        if (app != null) {
            final LauncherModel model = app.getModel();
            if (infoMap != null) {
                for (Map.Entry<String, OplusPackageInstallInfo> entry :
                        infoMap.entrySet()) {
                    if (model.isModelLoaded()) {
                        model.updateInstallStateChangedPackage(entry.getValue());
                    } else {
                        mDownloadHandler.post(() -> {
                            notifyModelInstallStateChanged(model, entry);
                        });
                    }
                }
            }
        }
    }

    private static void notifyModelInstallStateChanged(
            LauncherModel model, Map.Entry entry) {
        model.updateInstallStateChangedPackage(
                (OplusPackageInstallInfo) entry.getValue());
    }

    /**
     * Loads the icon of a new-installing record before announcing it. In children mode the record
     * is kept but no icon is created.
     */
    private void createDownloadingApp(OplusPackageInstallInfo installInfo) {
        LogUtils.d("InstallApp", TAG,
                "createDownloadingApp: appInfo: " + installInfo);
        if (installInfo.mState.isNewInstallingType()) { // Create a new one
            installInfo.setIcon(DownloadAppUtils.loadIconFromIconPath(
                    mContext, installInfo.mIconPath, true));
        }

        // Only create the icon in the workspace if current device is not in
        // children mode.
        if (!ChildrenModeManager.getInstance(mContext).isInChildrenMode()) {
            notifyDownloadAppCreated(installInfo);
        }
    }

    /**
     * A new-installing app has no real install behind it, so its icon is removed. Otherwise the
     * package is reported as changed so the installed app's icon is redrawn.
     */
    private void notifyDownloadAppDeleted(OplusPackageInstallInfo installInfo) {
        if (installInfo != null) {
            LogUtils.i("InstallApp", TAG,
                    "notifyDownloadAppDeleted: appInfo: "
                            + installInfo);
            LauncherAppState billboardState = LauncherAppState.getInstanceNoCreate();
            if (billboardState != null) {
                if (installInfo.mState.isNewInstallingType()) {
                    billboardState.getModel().onPackageRemoved(
                            installInfo.mPackageName, Process.myUserHandle());
                } else {
                    billboardState.getModel().onPackageChanged(
                            Process.myUserHandle(), installInfo.mPackageName);
                }
            } else {
                LogUtils.w("InstallApp", TAG,
                        "notifyDownloadAppDeleted: launcherAppState is null!");
            }
        }
    }

    /**
     * A new-installing app becomes an install session in the model, unless cloud recovery has
     * started or the package already sits in the recommend folder. In those cases, and for
     * upgrades, it is added as a promise app in all-apps and drawer mode and its state is pushed
     * directly.
     */
    private void notifyDownloadAppCreated(OplusPackageInstallInfo installInfo) {
        LauncherAppState billboardState = LauncherAppState.getInstanceNoCreate();
        if (billboardState != null) {
            boolean startCloudRecovery = billboardState.getModel().isCloudRecoveryStarted();
            boolean existOnRecommend = FolderRecommendUtils.isExistOnRecommendFolder(installInfo.mPackageName);
            LogUtils.d(TAG, "notifyDownloadAppCreated -- isCloudRecoveryStarted = " + startCloudRecovery);

            if (installInfo.mState.isNewInstallingType() && !startCloudRecovery && !existOnRecommend) {
                billboardState.getModel().onInstallSessionCreated(installInfo);
            } else {
                Map<String, OplusPackageInstallInfo> notifyApps = new HashMap<>();
                notifyApps.put(installInfo.mPackageName, installInfo);

                // Append the package installer icon to the Promise apps.
                billboardState.getModel().mBgAllAppsList.addPromiseApp(mContext, installInfo);
                FolderRecommendUtils.addToDrawerMode(billboardState.getModel(), installInfo);
                notifyDownloadAppsUpdated(notifyApps);
            }
        }
    }

    public void dismissMobileNetworkAndStorageSpaceDialog() {
        // Only dismiss but not other action.
        mDownloadAppDialogManager.dismissMobileNetworkDialog();
        mDownloadAppDialogManager.dismissStorageSpaceDialog();
    }

    /**
     * Get the download app info list.
     *
     * @return list of OplusPackageInstallInfo.
     */
    public ArrayList<OplusPackageInstallInfo> getDownloadApps() {
        mDownloadAppInfoListReadLock.lock();
        try {
            return new ArrayList<>(mDownloadAppInfoList);
        } finally {
            mDownloadAppInfoListReadLock.unlock();
        }
    }

    /**
     * Walks the workspace and hotseat cell layouts and drops each record whose package matches a
     * shortcut view's target, stopping once every record is matched. It works on a copy, so the
     * caller's list is not changed.
     */
    private void dumpDownloadIcons(OplusWorkspace workspace,
            List<OplusPackageInstallInfo> downloadAppInfoList) {
        if (downloadAppInfoList.size() == 0) {
            LogUtils.i(TAG,
                    "dumpDownloadIcons -- downloadAppInfoList size is"
                            + " 0, no downloading icons");
            return;
        }
        ArrayList<OplusPackageInstallInfo> storedList =
                new ArrayList<OplusPackageInstallInfo>(downloadAppInfoList);
        CellLayout[] cellLayouts =
                workspace.getWorkspaceAndHotseatCellLayouts();
        for (CellLayout cellLayout : cellLayouts) {
            ViewGroup layout = cellLayout.getShortcutsAndWidgets();
            for (int i = 0, count = layout.getChildCount(); i < count; i++) {
                View view = layout.getChildAt(i);
                Object tag = view.getTag();
                if (tag instanceof WorkspaceItemInfo) {
                    WorkspaceItemInfo info = (WorkspaceItemInfo) tag;
                    // Iterates backwards so removing the current element does not shift the ones
                    // still to visit.
                    for (int j = storedList.size() - 1; j >= 0; j--) {
                        OplusPackageInstallInfo appInfo = storedList.get(j);
                        ComponentName targetComponent = info.getTargetComponent();
                        if (targetComponent != null &&
                                targetComponent.getPackageName().equals(appInfo.mPackageName)) {
                            storedList.remove(appInfo);
                        }
                    }
                }
                if (storedList.size() == 0) {
                    break;
                }
            }
            if (storedList.size() == 0) {
                break;
            }
        }
    }

    /**
     * Prints every record under the read lock and then the pending update entries. A null writer
     * prints nothing but still takes the lock.
     */
    public void dumpDownloadAppInfo(String prefix, PrintWriter writer) {
        if (writer != null) {
            writer.println(prefix + "DownloadAppInfo:");
        }
        try {
            mDownloadAppInfoListReadLock.lock();
            for (OplusPackageInstallInfo downloadInfo : mDownloadAppInfoList) {
                if (writer != null) {
                    writer.println(prefix + "\tdownload info " + downloadInfo);
                }
            }
        } finally {
            mDownloadAppInfoListReadLock.unlock();
        }
        for (Map.Entry<String, OplusPackageInstallInfo> entry : mUpdateInfoMap
                .entrySet()) {
            if (writer != null) {
                writer.println(prefix + "\tupdate key = " + entry.getKey()
                        + " appInfo = " + entry.getValue());
            }
        }
    }

    /**
     * Called while the launcher loads an item. It returns whether the item should be enabled: an
     * empty name, a null item or a non-new-installing item gives true, and otherwise the package
     * must be installed. Records that are installing or merging are considered done and removed.
     * Other matching records copy their state, source, progress and icon path into the item, and
     * the icon is loaded when asked.
     */
    public boolean initInstallState(String pkgName, WorkspaceItemInfo newItemInfo,
            boolean loadIcon) {
        if (TextUtils.isEmpty(pkgName)) {
            return true;
        }
        boolean enable = newItemInfo == null || !newItemInfo.mInstallState.isNewInstallingType();
        if (!enable) {
            enable = PackageUtils.isPackageInstalled(mContext, pkgName);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("InstallApp", TAG,
                        String.format("[initInstallState]pkg:%s,newInstallState:%s,installed:%s",
                                pkgName, newItemInfo.mInstallState, enable));
            }
        }
        final List<String> removeSuccessPkgs = new ArrayList<>();
        try {
            mDownloadAppInfoListWriteLock.lock();
            Iterator<OplusPackageInstallInfo> iterator = mDownloadAppInfoList.iterator();
            while (iterator.hasNext()) {
                OplusPackageInstallInfo installInfo = iterator.next();
                if (pkgName.equals(installInfo.mPackageName)) {
                    if (installInfo.mState.isInstallingState() || installInfo.mState.isMergePackageState()) {
                        iterator.remove();
                        removeSuccessPkgs.add(installInfo.mPackageName);
                        removePackageInUpdateInfoMap(installInfo.mPackageName);
                    } else {
                        if (newItemInfo != null) {
                            newItemInfo.mInstallState.reset(installInfo.mState.value());
                            newItemInfo.mInstallSource = installInfo.mInstallSource;
                            newItemInfo.setInstallProgress(installInfo.mProgress);
                            newItemInfo.mIconPath = installInfo.mIconPath;
                        }
                        if (loadIcon && installInfo.mState.isNewInstallingType()
                                && newItemInfo != null) {
                            Bitmap bitmap;
                            // Items larger than one cell use the restore-installing morph icon
                            // when a component was saved for the package, and otherwise the plain
                            // icon.
                            if (newItemInfo.hasExtendedGrids()) {
                                ComponentName restoreInstallingCN = getRestoreInstallingComponentName(newItemInfo.getTargetPackage());
                                Bitmap originBitmap;
                                if (restoreInstallingCN != null) {
                                    bitmap = IconUtils.loadRestoreInstallingMorphIcon(
                                            mContext, newItemInfo.getSpanX(), newItemInfo.getSpanY(),
                                            restoreInstallingCN);
                                    originBitmap = DownloadAppUtils.loadIconFromIconPath(mContext,
                                            newItemInfo.mIconPath, true);
                                } else {
                                    bitmap = DownloadAppUtils.loadIconFromIconPath(mContext,
                                            newItemInfo.mIconPath, true);
                                    originBitmap = bitmap;
                                }
                                // Cache the plain icon as the 1x1 morph icon
                                if (originBitmap != null) {
                                    newItemInfo.updateMorphIconCache(1, 1,
                                            BitmapInfo.fromBitmap(originBitmap));
                                }
                            } else {
                                bitmap = DownloadAppUtils.loadIconFromIconPath(mContext,
                                        newItemInfo.mIconPath, true);
                            }

                            if (bitmap != null) {
                                newItemInfo.bitmap = BitmapInfo.fromBitmap(bitmap);
                            }
                        }
                    }
                }
            }
        } finally {
            mDownloadAppInfoListWriteLock.unlock();
        }
        // The database rows are deleted after the write lock is released, on the serial work
        // queue.
        if (!removeSuccessPkgs.isEmpty()) {
            final String queueName = Debug.getCallers(10);
            mDownloadWorkHandler.post(() -> DownloadDatabaseUtils.deleteDownloadItems(
                    mContext, removeSuccessPkgs, queueName));
        }
        return enable;
    }

    /**
     * Installer callback when an install begins. It returns at once when progress display is off,
     * derives a missing package name from the APK path and drops hidden apps. An existing record
     * is moved to state 4 and pushed to the model directly rather than through the handler.
     * Without a record, one is created only when the APK has a launcher icon, unless the package
     * is already shown and the source is one of the two platform installer packages.
     */
    public void onAppInstallStarted(String pkgName,
            String downloadSource, String path) {
        if (!mShowInstallProgressSupportted) {
            return;
        }
        if(TextUtils.isEmpty(pkgName) && path != null){
            pkgName = DownloadAppUtils.getApkPackageName(mContext, path);
        }

        if (!checkPackageVisibilityForDownload(pkgName)) {
            LogUtils.isLoggableDebug();
            return;
        }
        LogUtils.isLoggableDebug();

        final OplusPackageInstallInfo info = getDownloadInfoByPkgName(pkgName);
        OplusPackageInstallInfo exinfo = null;
        String finalPackageName = pkgName;
        if (info != null) {
            if (ChildrenModeManager.getInstance(mContext).isInChildrenMode()) {
                // In children mode an upgrade record still moves to state 4 and is persisted, but
                // no icon update is sent.
                if (!info.mState.isInstallingState()
                        && info.mState.isUpgradingType()) {
                    info.mState
                            .setInstallState(4);
                    final String fromWhere = Debug.getCallers(5);
                    mDownloadWorkHandler.post(() -> DownloadDatabaseUtils.update(mContext, info, fromWhere));
                }
                LogUtils.d("InstallApp", TAG,
                        "onAppInstallStarted -- in ChildrenMode just return!");
                return;
            }
            statsDownloadStateChange(4, info);
            info.mState.setInstallState(4);
            info.mInstallSource = downloadSource;
            Map<String, OplusPackageInstallInfo> updateInfoMap =
                    new HashMap<String, OplusPackageInstallInfo>(4);
            updateInfoMap.put(finalPackageName, info);
            notifyDownloadAppsUpdated(updateInfoMap);
        } else {
            if (ChildrenModeManager.getInstance(mContext).isInChildrenMode()) {
                LogUtils.d("InstallApp", TAG,
                        "onAppInstallStarted -- in childred mode2 "
                                + "just return");
                return;
            }

            // Action during new package installing
            if (DownloadAppUtils.isPackageLaunchOnScreen(path)) {
                boolean existOnLauncher = isPackageExistOnLauncher(pkgName);

                if (existOnLauncher && isPlatformPackageInstallerSource(downloadSource)) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i("InstallApp", TAG,
                                "onAppInstallStarted -- skip install progress: " +
                                "pkg already on launcher, platform package " +
                                "installer, pkg=" + pkgName);
                    }
                    return;
                }

                // Created with state 4, progress 0, no title, no icon path and no incremental
                // download. For a new-installing type the icon is then taken from the APK file.
                exinfo = addDownloadAppInfo(downloadSource,
                        finalPackageName, "",
                        4,
                        0, existOnLauncher, null, false);

                if (exinfo.mState.isNewInstallingType()) {
                    exinfo.setIcon(DownloadAppUtils.getApkIcon(mContext, path));
                }

                notifyDownloadAppCreated(exinfo);
            } else {
                LogUtils.d("InstallApp", TAG,
                        "onAppInstallStarted -- The package has no "
                                + "icon in launcher, don't show the installing progress!");
            }
        }
    }

    /**
     * True only for the two platform package-installer package names. An empty source gives false.
     */
    private boolean isPlatformPackageInstallerSource(final String downloadSource) {
        if (TextUtils.isEmpty(downloadSource)) {
            return false;
        }
        return PAK_NAME_PACK_INSTALLER.equals(downloadSource)
                || PAK_NAME_GOOGLE_PACK_INSTALLER.equals(downloadSource);
    }

    /**
     * Does nothing while the list is empty. For a package already on the launcher, the record is
     * marked installed and removed, and the model redraws the existing app. Otherwise the record
     * is fetched before removePackage, because removal would make the lookup fail, and its icon is
     * then deleted through MSG_DELETE_APP.
     */
    public void onAppInstallFailed(String pkgName, String downloadSource) {
        int downloadListSize = 0;

        mDownloadAppInfoListReadLock.lock();
        try {
            downloadListSize = mDownloadAppInfoList.size();
        } finally {
            mDownloadAppInfoListReadLock.unlock();
        }

        LogUtils.d("InstallApp", TAG,
                "onAppInstallFailed: downloadAppListSize: " + downloadListSize +
                ", pkgName: " + pkgName + ", installSource: " + downloadSource);

        if (downloadListSize > 0) {
            final boolean existOnLauncher = isPackageExistOnLauncher(pkgName);
            LogUtils.i("InstallApp", TAG,
                    "onAppInstallFailed: isPackageExistOnLauncher: "
                            + existOnLauncher);
            if (existOnLauncher) {
                //Action during update installing.
                final OplusPackageInstallInfo info = getDownloadInfoByPkgName(pkgName);
                LogUtils.d("InstallApp", TAG, "updateDownloadApp appInfo = " + info);
                if (info != null) {
                    info.mState.markInstalled();
                    removePackage(pkgName);
                    LauncherAppState app = LauncherAppState.getInstanceNoCreate();
                    if (app != null) {
                        app.getModel()
                                .onPackageChanged(Process.myUserHandle(), pkgName);
                    }
                }
            } else {
                final OplusPackageInstallInfo info
                        = getDownloadInfoByPkgName(pkgName);
                removePackage(pkgName);//这里要删除原来的item
                if (info != null) {
                    Message message = Message.obtain(mDownloadHandler, MSG_DELETE_APP);
                    message.obj = info;
                    mDownloadHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Sorts the cleared source's records into the caller's lists, which this method fills.
     * Upgrades and expansions are marked installed and go to installedPkgNames, new-installing
     * expansions are also listed in newExpansionsPkgNames, and any other record goes to
     * removedPkgNames. Finally every record of the source is dropped from memory and the database.
     */
    public void onAppStoreOrGameCenterDataCleared(String dataClearedAppPkg,
            List<String> installedPkgNames, List<String> removedPkgNames,
            List<String> newExpansionsPkgNames) {
        LogUtils.d("InstallApp", TAG,
                "onAppStoreOrGameCenterDataCleared dataClearedAppPkg = " + dataClearedAppPkg);
        ArrayList<OplusPackageInstallInfo> downloadInfos = getDownloadInfoBySource(dataClearedAppPkg);
        if (downloadInfos != null && !downloadInfos.isEmpty()) {
            for (OplusPackageInstallInfo info : downloadInfos) {
                if (info.mState.isUpgradingType()) {
                    info.mState.markInstalled();
                    LogUtils.d("InstallApp", TAG,
                            "[onAppStoreOrGameCenterDataCleared]process upgrade type." + info);
                    installedPkgNames.add(info.mPackageName);
                    continue;
                }
                if (info.mState.isOplusExpansionsType()) {
                    LogUtils.d("InstallApp", TAG,
                            "[onAppStoreOrGameCenterDataCleared]process expansions type." + info);
                    if (info.mState.isNewInstallingExpansionsType()) {
                        newExpansionsPkgNames.add(info.mPackageName);
                    }
                    installedPkgNames.add(info.mPackageName);
                    info.mState.markInstalled();
                    continue;
                }
                LogUtils.d("InstallApp", TAG,
                        "[onAppStoreOrGameCenterDataCleared]process remove type." + info);
                removedPkgNames.add(info.mPackageName);
            }
            ArrayList<String> allPkgNames = new ArrayList<>();
            allPkgNames.addAll(installedPkgNames);
            allPkgNames.addAll(removedPkgNames);
            // The removal covers every record of this source, and the combined names also clear
            // their update-map and new-install-map entries.
            removePackagesWhenStoreClearData(allPkgNames, dataClearedAppPkg);
        }
    }

    /**
     * Clicks on an icon still downloading are sent to the store on an AsyncTask thread, because
     * onDownloadPackageClick checks the network and starts a service. Clicks during downloading or
     * paused states also record statistics. Clicks while installing are only logged.
     */
    public void onClickDownloadApp(final ItemInfoWithIcon appInfo) {
        if (appInfo.mInstallState.isStillInDownloading()) {
            AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadPackageClick(mContext,
                                appInfo.mInstallSource,
                                appInfo.getTargetComponent().getPackageName(),
                                appInfo.mInstallState.getInstallState());
                    }
                });

            if (appInfo.mInstallState.isDownloadingState()) {
                AppIconShortcutStatisticsManager.getInstance(
                ).statsClickInstallIconInDownloading(
                        appInfo.getTargetComponent().getPackageName());
            } else if (appInfo.mInstallState.isPausedState()) {
                AppIconShortcutStatisticsManager.getInstance(
                ).statsClickInstallIconInPaused(
                        appInfo.getTargetComponent().getPackageName());
            }
        } else if (appInfo.mInstallState.isInstallingState()) {
            LogUtils.i("InstallApp", TAG,
                    "onClickDownloadApp ignore click event for the app"
                            + " is installing now");
        }
    }

    /**
     * Requeues active downloads on resume, except while the workspace is loading, when a refresh
     * could reach icons that are not bound yet.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        LogUtils.d("InstallApp", TAG, "onResume");
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        if (app != null) {
            Launcher launcher = app.getModel().getLauncher();
            if (launcher != null && !launcher.isWorkspaceLoading()) {
                updateDownloadingAppsProgress();
            } else {
                LogUtils.d("InstallApp", TAG,
                        "workspace loading, launcher null:" + (launcher == null));
            }
        }
    }

    /**
     * Asks the app store to handle a download request.
     *
     * @param context
     *            The package context
     * @param downloadSource
     *            Market package or gamecenter package
     * @param pkgName
     *            The package name be downloaded
     * @param interestState
     *            The download state
     * @param downloadDeepth
     *            The download depth
     * @param type
     *            The request type
     */
    private static boolean startStoreService(
            Context context, String downloadSource, String pkgName,
            int interestState, int downloadDeepth, int type) {
        if (context == null) {
            LogUtils.w("InstallApp", TAG, "startStoreService fail for context = null");
            return false;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        Reference<Map<String, Object>> paramMap = new WeakReference<Map<String, Object>>(params);
        Map<String, Object> trans = paramMap.get();
        if (trans != null) {
            trans.put("scheme", "oaps");
        }
        if (PackageCompatUtils.getMarketPackage().equals(downloadSource)) {
            trans = paramMap.get();
            if (trans != null) {
                trans.put("host", "mk");
            }
        } else if (PackageCompatUtils.getGameCenterPackage().equals(downloadSource)) {
            trans = paramMap.get();
            if (trans != null) {
                trans.put("host", "gc");
            }
        } else {
            LogUtils.i("InstallApp", TAG,
                    "startStoreService for invalid downloadSource = " +
                            downloadSource);
            return false;
        }
        trans = paramMap.get();
        if (trans != null) {
            trans.put("path", "/deskdown");
        }

        paramMap = new WeakReference<Map<String, Object>>(params);
        trans = paramMap.get();
        if (trans != null) {
            trans.put("enterId", "10");
        }

        if (!TextUtils.isEmpty(pkgName)) {
            trans = paramMap.get();
            if (trans != null) {
                trans.put("pkg", pkgName);
            }
        }

        if (interestState != DOWNLOAD_INVALID_STATE) {
            Integer downloadState = DownloadAppUtils.state2AppStoreState(interestState);
            trans = paramMap.get();
            if (trans != null) {
                trans.put("dst", downloadState);
            }
        }

        trans = paramMap.get();
        if (trans != null) {
            trans.put("tp", type);
        }

        if (downloadDeepth != DOWNLOAD_INVALID_TYPE) {
            trans = paramMap.get();
            if (trans != null) {
                trans.put("dtp", downloadDeepth);
            }
        }

        context = context.getApplicationContext();
        WeakReference<Map<String, Object>> weakMap = new WeakReference<>(params);
        String downLaunchpackage = "";
        try {
            Map<String, Object> weakHost = weakMap.get();
            Object o = null;
            if (weakHost != null) {
                o = weakHost.get("host");
                if (o == null) {
                    // host is always set at this point, because sources other than the market and
                    // game center returned false earlier.
                    throw new bc_2("host");
                }
            }
            downLaunchpackage = (String) o;
        } catch (bc_2 e) {

        }
        // Only a market host is re-resolved. It falls back to "mk" when none of the three checked
        // packages is installed.
        if (!TextUtils.isEmpty(downLaunchpackage)
                && ("mk".equals(downLaunchpackage) || "mk_op".equals(downLaunchpackage))) {
            if (PackageCheckUtils.isInstalled(context, EncodedStringUtils.decode("Y29tLm9wcG8ubWFya2V0"))) {
                downLaunchpackage = "mk";
            } else if (PackageCheckUtils.isInstalled(context, EncodedStringUtils.decode("Y29tLmhleXRhcC5tYXJrZXQ="))) {
                downLaunchpackage = "mk";
            } else if (PackageCheckUtils.isInstalled(context, EncodedStringUtils.decode("Y29tLm9uZXBsdXMubWFya2V0"))) {
                downLaunchpackage = "mk_op";
            } else {
                downLaunchpackage = "mk";
            }
        }
        Map<String, Object> hostMap = weakMap.get();
        if (hostMap != null) {
            hostMap.put("host", downLaunchpackage);
        }
        weakMap = new WeakReference<>(params);
        try {
            Map<String, Object> weakHost = weakMap.get();
            Object o = null;
            if (weakHost != null) {
                o = weakHost.get("host");
                if (o == null) {
                    throw new bc_2("host");
                }
            }
            downLaunchpackage = (String) o;
        } catch (bc_2 e) {

        }
        // Any host other than the three known values would use the default params class.
        return ("mk".equals(downLaunchpackage) ? new MarketStoreParams()
                : "gc".equals(downLaunchpackage) ? new GameCenterStoreParams()
                : "mk_op".equals(downLaunchpackage) ? new MarketOpStoreParams()
                : new DefaultStoreParams())
                .start(context, params);
    }

    /**
     * Removing the last package also cancels the two-minute clear, since there is nothing left to
     * expire.
     */
    public void removeUpdateAppInstallState(String pkgName) {
        LogUtils.toFile(TAG, "package: " + pkgName + ", remove from the updateAppInstallStateSet "
                + mUpdateAppInstallStateSet);
        if (mUpdateAppInstallStateSet.size() <= 0) {
            return;
        }
        if (mUpdateAppInstallStateSet.contains(pkgName)) {
            mUpdateAppInstallStateSet.remove(pkgName);
            if (mUpdateAppInstallStateSet.size() == 0) {
                mDownloadHandler.removeCallbacks(
                        mRemoveUpdateAppInstallStateRunnable);
            }
        }
    }

    /**
     * Restarts the two-minute timer on every add, so earlier packages stay in the set as long as
     * new ones keep arriving.
     */
    private void addUpdateAppInstallState(String pkgName) {
        LogUtils.toFile(TAG, "package: " + pkgName + ", join the updateAppInstallStateSet "
                + mUpdateAppInstallStateSet);
        mDownloadHandler.removeCallbacks(
                mRemoveUpdateAppInstallStateRunnable);
        mUpdateAppInstallStateSet.add(pkgName);
        mDownloadHandler.postDelayed(
                mRemoveUpdateAppInstallStateRunnable, UPDATE_APP_INSTALL_STATE_DELAY_TIME);
    }

    /**
     * For a split-screen combination shortcut (itemType 1), it checks each package in the
     * shortcut's "pkgNames" extra and stops at the first one being updated. A missing shortcut
     * info, extras or array gives false. Any other item checks its target package.
     */
    public boolean clickUpdatingAppPrompts(ItemInfo itemInfo) {

        if (itemInfo == null) {
            return false;
        }

        if (itemInfo.itemType == 1
                && itemInfo instanceof WorkspaceItemInfo
                && SplitScreenUtils.isCombination((WorkspaceItemInfo)itemInfo)) {
            WorkspaceItemInfo workspaceItemInfo = (WorkspaceItemInfo) itemInfo;
            if (workspaceItemInfo.getShortcutInfo() == null
                    || workspaceItemInfo.getShortcutInfo().getExtras() == null) {
                LogUtils.i("DownloadAppsManager",
                        "clickUpdatingAppPrompts shortcutInfo is null or extras is null");
                return false;
            }
            final String[] packageNames = workspaceItemInfo.getShortcutInfo().getExtras().getStringArray("pkgNames");
            if (packageNames == null) {
                LogUtils.i("DownloadAppsManager",
                        "clickUpdatingAppPrompts packageNames is null");
                return false;
            }
            for (String pkgName : packageNames) {
                if (clickUpdatingAppPrompts(pkgName)) {
                    return true;
                }
            }
            return false;
        }

        return clickUpdatingAppPrompts(itemInfo.getTargetPackage());
    }

    /**
     * Returns true right away for a package in the update set. The label lookup runs on the utils
     * executor and the toast is posted to the main executor. A package the PackageManager cannot
     * find is only logged.
     */
    public boolean clickUpdatingAppPrompts(String packageName) {

        if (packageName == null  || mUpdateAppInstallStateSet.size() == 0) {
            LogUtils.i("DownloadAppsManager",
                    "clickUpdatingAppPrompts packageName is null or mUpdateAppInstallStateSet.size = 0");
            return false;
        }

        if (mUpdateAppInstallStateSet.contains(packageName)) {
            OplusExecutors.INSTANCE.getUTILS_EXECUTOR().execute(() -> {
                try {
                    PackageManager packageManager = mContext.getPackageManager();
                    String appName = packageManager.getApplicationLabel(
                            packageManager.getApplicationInfo(packageName, 0)).toString();
                    Executors.MAIN_EXECUTOR.execute(() -> ToastUtils.toastSingle(mContext,
                            String.format(mContext.getString(R.string.app_update_installing_wait_toast),
                                    appName)));
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.e(TAG, "clickUpdatingAppPrompts, failed to get appName", e);
                }
            });
            return true;
        } else {
            LogUtils.i("DownloadAppsManager",
                    "clickUpdatingAppPrompts, packageName: " + packageName
                    + ", mUpdateAppInstallStateSet " + mUpdateAppInstallStateSet);
            return false;
        }
    }

    /**
     * Message types 1 and 2 both drop the download record, and any other type is ignored.
     */
    public void onPackageUpdateTask(int messageType, String pkgName) {
        switch (messageType) {
        case 1:
            removePackage(pkgName);
            break;
        case 2:
            removePackage(pkgName);
            break;
        default:
            // Noting to do
            break;
        }
    }

    /**
     * Clears the package from the list and database, the pending updates and the restore component
     * map. Its new-install-map entry is kept and expires 60 s later, with the timer restarted on
     * each call, so late increment broadcasts during that window are still recognized.
     */
    public void removePackage(String pkgName){
        if (!TextUtils.isEmpty(pkgName)) {
            removePackageInDownloadAppList(pkgName);
            removePackageInUpdateInfoMap(pkgName);
            removeRestoreInstallingComponentName(pkgName);
            if (mNewInstallTypeInfoMap.containsKey(pkgName)) {
                mDownloadHandler.removeEqualMessages(MSG_NEW_INSTALL_TYPE_PKG_TIMEOUT, pkgName);
                Message message = mDownloadHandler.
                        obtainMessage(MSG_NEW_INSTALL_TYPE_PKG_TIMEOUT, pkgName);
                mDownloadHandler.sendMessageDelayed(message, NEW_INSTALL_TYPE_PKG_ALIVE_TIME);
            }
        }
    }

    /**
     * Restarts the 20 s init timeout. Progress callbacks cancel it, and otherwise the handler
     * forces the download to finish.
     */
    private void onExpansionsDownloadInit(String downloadSource, String pkgName) {
        LogUtils.isLoggableDebug();
        mDownloadHandler.removeEqualMessages(MSG_EXPANSIONS_DOWNLOADING_INIT_TIMEOUT,
                pkgName);

        Message message = Message.obtain(mDownloadHandler,
                MSG_EXPANSIONS_DOWNLOADING_INIT_TIMEOUT, pkgName);
        mDownloadHandler.sendMessageDelayed(message, EXPANSIONS_DOWNLOADING_INIT_TIMEOUT_DELAY);
    }

    /**
     * Returns true when no record exists for the package, or when the existing record came from
     * the same source. For example, a package stored from the game center and reported by the
     * market gives false. Null arguments also give false.
     */
    private boolean shouldHandlePackageForAddOrUpdate(String pkgName, String installSource) {
        if (pkgName == null || installSource == null) {
            LogUtils.i("InstallApp", TAG,
                    "shouldHandlePackageForAddOrUpdate return pkgName " + pkgName
                    + ", source = " + installSource);
            return false;
        }
        mDownloadAppInfoListReadLock.lock();
        try {
            if (mDownloadAppInfoList.size() == 0) {
                return true;
            }
            Iterator<OplusPackageInstallInfo> iterator =
                    mDownloadAppInfoList.iterator();
            while (iterator.hasNext()) {
                OplusPackageInstallInfo installInfo = iterator.next();
                if (pkgName.equals(installInfo.mPackageName)) {
                    LogUtils.isLoggableDebug();

                    if (!installSource.equals(installInfo.mInstallSource)) {
                        return false;
                    }
                    return true;
                }
            }
        } finally {
            mDownloadAppInfoListReadLock.unlock();
        }
        return true;
    }

    public void setIsSupportDownloadProgress(boolean supported) {
        mShowInstallProgressSupportted = supported;
    }

    /**
     * The feature switch overrides the market-derived flag, so either one can turn progress
     * display off.
     */
    public boolean isDownloadProgressSupported() {
        boolean supported = !FeatureOption.INSTANCE.isDisableDownloadProgress() &&
                mShowInstallProgressSupportted;
        LogUtils.isLoggableDebug();
        return supported;
    }

    /**
     * An empty name, an unknown package or a lookup timeout all give false.
     */
    public boolean isOplusExpansionsDownloadType(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        OplusPackageInstallInfo info = getDownloadInfoByPkgName(packageName);
        if (info != null) {
            return info.mState.isOplusExpansionsType();
        }
        return false;
    }


    /**
     * Shows the "installing, please wait" toast and consumes the long press only when the item's
     * package is installing or merging.
     */
    public boolean longPressInstallingPrompts(Context context, Object itemObject) {
        if (itemObject instanceof ItemInfo && isInInstallingState((ItemInfo) itemObject)) {
            ToastUtils.toastSingle(context, R.string.app_installing_wait_toast);
            return true;
        }
        return false;
    }

    /**
     * Items without a target component, and packages without a record, are not considered
     * installing.
     */
    public boolean isInInstallingState(ItemInfo item){
        ComponentName targetComponentName = item.getTargetComponent();
        if (targetComponentName != null) {
            OplusPackageInstallInfo installInfo = getDownloadInfoByPkgName(
                    targetComponentName.getPackageName()
            );
            if (installInfo != null) {
                boolean result = installInfo.mState.isInstallingState()
                        || installInfo.mState.isMergePackageState();
                LogUtils.d("InstallApp", TAG, "[isInInstallingState]result="
                        + result + ",info=" + installInfo);
                return result;
            }
        }
        return false;
    }
}
