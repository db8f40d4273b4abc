/*
 * Builds the locked and unlocked app lists for a lock settings screen and loads each app's icon
 * for it. fetchData runs performFetchData on a one-thread pool. That method first unlocks locked
 * packages that are installed but have no launcher activity. It then classifies the current user's
 * launcher activities and, for user 0, those of each added clone user, sorts both lists with
 * AppNameComparator.COMPLEX_COMPARATOR and posts them to the listener on the main looper. Icon
 * requests become LoadIconRunnable tasks posted to the model executor's looper; each one reuses or
 * builds a drawable in mAppIconsMap and hands it to the main thread. On the main thread the
 * listener is called and the task leaves mLoadIconRunQDeque.
 */
package com.oplus.quickstep.locksetting.contract;

import android.app.ActivityManager;
import android.app.AppGlobals;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.fragment.app.LineAndLogHelper;

import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.IconUtils;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.icons.IconProvider;
import com.android.launcher3.pm.AppArchiveManager;
import com.android.quickstep.RecentsModel;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.sort.AppNameComparator;
import com.oplus.basecommon.thread.LooperExecutor;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.quickstep.applock.AppLockModel;
import com.oplus.quickstep.applock.OplusLockManager;
import com.oplus.quickstep.memory.OplusSpecialListHelper;
import com.oplus.quickstep.privacy.OplusPrivacyManager;

import util.DebugLogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LockSettingModel implements LockSettingContract.Model {
    private static final String TAG = "LockSettingModel";
    public static final String PKG_ONEKEYLOCKSCREEN = BrandComponentUtils.getString(BrandComponentUtils.LOCKSETTINGMODEL_PKG_ONEKEYLOCKSCREEN);
    public static final String ACTIVITY_STK_2 = BrandComponentUtils.getString(BrandComponentUtils.LOCKSETTINGMODEL_ACTIVITY_STK_2);
    public static final String ACTIVITY_DIALTACTSACTIVITYALIAS = "com.android.contacts.DialtactsActivityAlias";
    /**
     * Icon cache keyed by package name alone, so every user's copy of a package shares one
     * drawable. It is written from the worker looper, and nothing in this class removes entries.
     */
    protected final HashMap<String, Drawable> mAppIconsMap = new HashMap<>();
    /**
     * Snapshot of installed package names, taken once by the constructor. canExcludeApp drops any
     * package missing from it, so apps installed later stay hidden until a new model is created.
     */
    private final List<String> mInstalledAppPkgs = new ArrayList<>();
    /**
     * Packages with a launcher activity for the current user at construction time.
     * unlockUnsupportedApps treats locked packages absent from this list as having no launcher
     * entry.
     */
    private final List<String> mInLauncherApps = new ArrayList<>();
    /**
     * Icon tasks that are posted but not yet delivered. Tasks are added in loadApplicationIcon and
     * removed on the main looper in updateIcon, hence a concurrent deque.
     */
    private final ConcurrentLinkedDeque<LoadIconRunnable> mLoadIconRunQDeque = new ConcurrentLinkedDeque<>();
    /**
     * Cap on pending icon tasks; 0 disables the cap in loadApplicationIcon.
     */
    private volatile int mMaxShowCount = 0;
    /**
     * A single thread, so fetches run one at a time in submission order.
     */
    private final ExecutorService mIOExecutor = Executors.newFixedThreadPool(1);
    private final LooperExecutor mMainExecutor = new LooperExecutor(Looper.getMainLooper());
    private final Context mContext = AppGlobals.getInitialApplication().getApplicationContext();
    /**
     * Icon tasks run one after another on the model executor's looper.
     */
    private final Handler mWorker = new Handler(OplusExecutors.getMODEL_EXECUTOR().getLooper());
    private IconProvider mIconProvider = new IconProvider(mContext);

    /**
     * The package manager and launcher queries run synchronously on whichever thread constructs
     * the model.
     */
    public LockSettingModel() {
        loadAllInstalledApp();
    }

    @Override
    public void fetchData(OnFetchDataResultListener onFetchDataResultListener) {
        // After onDestroy has shut the pool down, a new execute call throws
        // RejectedExecutionException.
        mIOExecutor.execute(() -> performFetchData(onFetchDataResultListener));
    }

    public int getMaxShowCount() {
        return this.mMaxShowCount;
    }

    @Override
    public void loadApplicationIcon(OnIconLoadListener onIconLoadListener, String iconPackageName, LauncherActivityInfo launcherActivityInfo) {
        LoadIconRunnable loadIconRunnable = new LoadIconRunnable(onIconLoadListener, iconPackageName, launcherActivityInfo);
        // Evicts the oldest pending task once the queue holds more than the cap. For example, with
        // a cap of 10 and 11 pending tasks, the head's callback is removed and its listener
        // cleared before the new task is handled. Clearing the listener also silences a task that
        // is already running, because updateIcon skips a null listener. Each call evicts at most
        // one task.
        if (this.mMaxShowCount != 0 && this.mLoadIconRunQDeque.size() > this.mMaxShowCount) {
            LoadIconRunnable first = this.mLoadIconRunQDeque.getFirst();
            this.mWorker.removeCallbacks(first);
            LoadIconRunnable.clearListener(first);
            this.mLoadIconRunQDeque.remove(first);
        }
        // A package that is already pending is not queued twice, but its task is still posted
        // below. If the earlier task has filled mAppIconsMap by then, the new task takes the
        // cached icon.
        if (!contains(iconPackageName)) {
            this.mLoadIconRunQDeque.addLast(loadIconRunnable);
        }
        this.mWorker.post(loadIconRunnable);
    }

    @Override
    public void onDestroy() {
        // The deque's iterator is weakly consistent, so removing entries during this loop does not
        // throw.
        for (LoadIconRunnable loadIconRunnable : this.mLoadIconRunQDeque) {
            this.mLoadIconRunQDeque.remove(loadIconRunnable);
            this.mWorker.removeCallbacks(loadIconRunnable);
            LoadIconRunnable.clearListener(loadIconRunnable);
        }
        // shutdown refuses new fetches but lets fetches already submitted finish, and their
        // results still reach the main looper.
        this.mIOExecutor.shutdown();
    }

    public void setMaxShowCount(int maxShowCount) {
        this.mMaxShowCount = maxShowCount;
    }

    /**
     * Filter and mapper for the stream in loadAllInstalledApp; entries with a null package name
     * are dropped.
     */
    public static boolean isValidPackageInfo(PackageInfo packageInfo) {
        return (packageInfo == null || packageInfo.packageName == null) ? false : true;
    }

    public static String extractPackageName(PackageInfo packageInfo) {
        return packageInfo.packageName;
    }

    /**
     * Filter for the launcher-activity stream; it rejects entries without a component or a package
     * name.
     */
    public static boolean hasComponentPackage(LauncherActivityInfo launcherActivityInfo) {
        return (launcherActivityInfo == null || launcherActivityInfo.getComponentName() == null || launcherActivityInfo.getComponentName().getPackageName() == null) ? false : true;
    }

    public static String getPackageName2(LauncherActivityInfo launcherActivityInfo) {
        return launcherActivityInfo.getComponentName().getPackageName();
    }

    /**
     * Any exception is logged and turned into null, which both callers treat the same as an empty
     * list.
     */
    private List<LauncherActivityInfo> getActivityList(LauncherApps launcherApps, String queryPackage, UserHandle userHandle) {
        try {
            return launcherApps.getActivityList(queryPackage, userHandle);
        } catch (Exception e) {
            LineAndLogHelper.logWarning("getActivityList: ", TAG, e);
            return null;
        }
    }

    /**
     * Static bridges that the inner LoadIconRunnable uses to reach this model's private members.
     */
    public static void runFetchData(LockSettingModel lockSettingModel, OnFetchDataResultListener onFetchDataResultListener) {
        lockSettingModel.performFetchData(onFetchDataResultListener);
    }

    public static Context getAppContext(LockSettingModel lockSettingModel) {
        return lockSettingModel.mContext;
    }

    public static IconProvider getIconProvider(LockSettingModel lockSettingModel) {
        return lockSettingModel.mIconProvider;
    }

    /**
     * Linear scan of pending tasks, compared by package name only.
     */
    private boolean contains(String pendingPackage) {
        Iterator<LoadIconRunnable> it = this.mLoadIconRunQDeque.iterator();
        while (it.hasNext()) {
            if (LoadIconRunnable.getPackageName3(it.next()).equals(pendingPackage)) {
                return true;
            }
        }
        return false;
    }

    private void performFetchData(OnFetchDataResultListener onFetchDataResultListener) {
        LauncherApps launcherApps = (LauncherApps) this.mContext.getSystemService("launcherapps");
        OplusLockManager oplusLockManager = OplusLockManager.getInstance();
        // Unlocking runs before classification, so isAppLocking later sees the updated lock state.
        unlockUnsupportedApps(oplusLockManager);
        ArrayList<AppEntry> lockedApps = new ArrayList<>();
        ArrayList<AppEntry> unlockedApps = new ArrayList<>();
        // When the current user has no launcher activities, the listener has already been sent
        // (null, null), and the clone step and sorting are skipped.
        if (!classifyLauncherApps(launcherApps, oplusLockManager, lockedApps, unlockedApps, onFetchDataResultListener)) {
            return;
        }
        // Its result is not used; clone entries are appended to the same two lists before sorting.
        clasifyMultiApp(launcherApps, oplusLockManager, lockedApps, unlockedApps);
        Collections.sort(lockedApps, AppNameComparator.COMPLEX_COMPARATOR);
        Collections.sort(unlockedApps, AppNameComparator.COMPLEX_COMPARATOR);
        updateData(onFetchDataResultListener, lockedApps, unlockedApps);
    }

    private boolean clasifyMultiApp(LauncherApps launcherApps, OplusLockManager oplusLockManager, ArrayList<AppEntry> multiLocked, ArrayList<AppEntry> multiUnlocked) {
        int currentUser = ActivityManager.getCurrentUser();
        boolean foundCloneApps = false;
        // Clone users are only scanned when the foreground user is 0.
        if (currentUser != 0) {
            return false;
        }
        Iterator<Integer> it = MultiAppManager.getInstance().getAddedMultiAppMap().keySet().iterator();
        while (it.hasNext()) {
            int cloneUserId = it.next().intValue();
            List<LauncherActivityInfo> activityList = getActivityList(launcherApps, null, MultiAppManager.getInstance().getUserHandleById(cloneUserId));
            if (activityList != null && !activityList.isEmpty()) {
                // Clone activities are classified under the clone's user id, so the same package
                // can appear once for the owner and once for each clone.
                classifyApp(activityList, oplusLockManager, multiLocked, multiUnlocked, cloneUserId);
                foundCloneApps = true;
            }
        }
        return foundCloneApps;
    }

    private boolean classifyLauncherApps(LauncherApps launcherApps, OplusLockManager oplusLockManager, ArrayList<AppEntry> launcherLocked, ArrayList<AppEntry> launcherUnlocked, OnFetchDataResultListener onFetchDataResultListener) {
        // An empty or failed query reports (null, null) to the listener on the main thread.
        List<LauncherActivityInfo> activityList = getActivityList(launcherApps, null, Process.myUserHandle());
        if (activityList == null || activityList.isEmpty()) {
            LogUtils.d(TAG, "DesktopShortcutMenuAppFetcher -- doInBackground packages = null");
            updateData(onFetchDataResultListener, null, null);
            return false;
        }
        classifyApp(activityList, oplusLockManager, launcherLocked, launcherUnlocked, Process.myUserHandle().getIdentifier());
        return true;
    }

    /**
     * Entries whose package is locked for user id userId go to lockedList. All others go to
     * unlockedList.
     */
    private void classifyApp(List<LauncherActivityInfo> activities, OplusLockManager oplusLockManager, ArrayList<AppEntry> lockedList, ArrayList<AppEntry> unlockedList, int userId) {
        // A package with several launcher activities yields a single entry, because isRepeated
        // rejects later activities with the same package and user.
        for (LauncherActivityInfo launcherActivityInfo : activities) {
            String packageName = launcherActivityInfo.getComponentName().getPackageName();
            if (!canExcludeApp(launcherActivityInfo, userId, lockedList, unlockedList)) {
                AppEntry appEntry = new AppEntry(launcherActivityInfo, userId);
                // Lock state is checked per package and user id, so an owner copy and a clone copy
                // can land in different lists.
                if (oplusLockManager.isAppLocking(packageName, Integer.valueOf(userId))) {
                    appEntry.setLocked(true);
                    lockedList.add(appEntry);
                } else {
                    appEntry.setLocked(false);
                    unlockedList.add(appEntry);
                }
            }
        }
    }

    /**
     * Checks run in order and the first match excludes the activity. Only an activity that passes
     * all of them becomes an AppEntry.
     */
    private boolean canExcludeApp(LauncherActivityInfo launcherActivityInfo, int excludeUserId, ArrayList<AppEntry> listedLocked, ArrayList<AppEntry> listedUnlocked) {
        String packageName = launcherActivityInfo.getComponentName().getPackageName();
        String name = launcherActivityInfo.getName();
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        if (!this.mInstalledAppPkgs.contains(packageName)) {
            return true;
        }
        // These two activity names are excluded by name even when their package would otherwise be
        // listed.
        if (ACTIVITY_DIALTACTSACTIVITYALIAS.equals(name) || ACTIVITY_STK_2.equals(name)) {
            return true;
        }
        if (PKG_ONEKEYLOCKSCREEN.equals(packageName)) {
            return true;
        }
        // Rejects a package and user pair that is already in either list.
        if (isRepeated(packageName, listedLocked, listedUnlocked, excludeUserId)) {
            return true;
        }
        // The lock manager's support check and the app filter below are both queried with the
        // current user's handle, even when excludeUserId is a clone user.
        if (!OplusLockManager.getInstance().isAppSupportLock(packageName, String.valueOf(Process.myUserHandle()), null)) {
            return true;
        }
        if (OplusSpecialListHelper.getInstance().isForceExcludedTask(packageName, name)) {
            return true;
        }
        // The hidden-package check uses excludeUserId, so a package hidden only for a clone is
        // dropped only for that clone.
        if (OplusPrivacyManager.getInstance().isHiddenPkg(packageName, excludeUserId)) {
            return true;
        }
        if (!OplusAppFilter.newInstance(this.mContext).shouldShowApp(packageName, Process.myUserHandle())) {
            DebugLogHelper.logDebug("canExcludeApp: not show packageName = ", packageName, TAG);
            return true;
        }
        return false;
    }

    /**
     * Builds the same package-and-user key held in AppEntry.mPkgFormatStr and scans both lists
     * from the end. The cost is linear per call, so classifying n activities takes about n squared
     * comparisons.
     */
    private boolean isRepeated(String pkg, List<AppEntry> lockedEntries, List<AppEntry> unlockedEntries, int repeatUserId) {
        String pkgUserKey = AppLockModel.convertPackageNameUserIdToString(pkg, repeatUserId);
        for (int size = lockedEntries.size() - 1; size >= 0; size--) {
            if (pkgUserKey.equals(lockedEntries.get(size).mPkgFormatStr)) {
                return true;
            }
        }
        for (int size2 = unlockedEntries.size() - 1; size2 >= 0; size2--) {
            if (pkgUserKey.equals(unlockedEntries.get(size2).mPkgFormatStr)) {
                return true;
            }
        }
        return false;
    }

    private void loadAllInstalledApp() {
        // Flags 0 returns basic package info only; an empty result leaves mInstalledAppPkgs empty,
        // which excludes every app later.
        List<PackageInfo> installedPackages = this.mContext.getPackageManager().getInstalledPackages(0);
        if (installedPackages != null && !installedPackages.isEmpty()) {
            LogUtils.d(TAG, "loadAllInstalledApp() resolveInfos.size = " + installedPackages.size());
            installedPackages.stream().filter(LockSettingModel::isValidPackageInfo).map(LockSettingModel::extractPackageName).forEach(this.mInstalledAppPkgs::add);
        }
        // Only the current user's launcher activities are recorded. Clone-user lock keys in
        // unlockUnsupportedApps are therefore checked against this user's launcher packages.
        this.mContext.getSystemService(LauncherApps.class).getActivityList(null, Process.myUserHandle()).stream().filter(LockSettingModel::hasComponentPackage).map(LockSettingModel::getPackageName2).forEach(this.mInLauncherApps::add);
    }

    // Unlocks locked apps that are installed but have no launcher activity.
    private void unlockUnsupportedApps(OplusLockManager oplusLockManager) {
        // Each lock key is split by AppLockModel into the package (part 0) and the user id (part
        // 1); keys it cannot split are skipped.
        List<String> lockAppOfList = oplusLockManager.getLockAppOfList();
        if (lockAppOfList.isEmpty()) {
            return;
        }
        for (String lockKey : lockAppOfList) {
            String[] keyParts = AppLockModel.convertPackageNameUserIdToArray(lockKey);
            if (keyParts != null) {
                String lockedPackage = keyParts[0];
                // com.oplus.pscanvas is never unlocked here, even when it has no launcher
                // activity.
                if (!"com.oplus.pscanvas".equals(lockedPackage) && this.mInstalledAppPkgs.contains(lockedPackage) && !this.mInLauncherApps.contains(lockedPackage)) {
                    oplusLockManager.unlockApp(true, false, lockedPackage, Integer.parseInt(keyParts[1]));
                    DebugLogHelper.logDebug("unlock unsupported app : ", lockedPackage, TAG);
                }
            }
        }
    }

    /**
     * Results are delivered on the main looper. The lists are passed as they are, and both are
     * null when no launcher activities were found.
     */
    private void updateData(OnFetchDataResultListener onFetchDataResultListener, ArrayList<AppEntry> lockedResult, ArrayList<AppEntry> unlockedResult) {
        this.mMainExecutor.execute(() -> onFetchDataResultListener.onFetchDataResult(lockedResult, unlockedResult));
    }

    public static void deliverIcon(Drawable drawable, LoadIconRunnable loadIconRunnable, OnIconLoadListener onIconLoadListener, LockSettingModel lockSettingModel) {
        lockSettingModel.updateIcon(loadIconRunnable, drawable, onIconLoadListener);
    }

    /**
     * The listener is null when the task was evicted or destroyed. The task still leaves the deque
     * only after this main-thread step, so it counts toward the cap until then.
     */
    private void updateIcon(LoadIconRunnable loadIconRunnable, Drawable drawable, OnIconLoadListener onIconLoadListener) {
        this.mMainExecutor.execute(() -> {
            if (onIconLoadListener != null) {
                onIconLoadListener.onIconLoad(drawable);
            }
            this.mLoadIconRunQDeque.remove(loadIconRunnable);
        });
    }

    /**
     * One icon request. It holds the listener, the package used as the cache key, and the activity
     * whose icon is built.
     */
    public class LoadIconRunnable implements Runnable {
        private OnIconLoadListener mListener;
        private String mPackageName;
        private LauncherActivityInfo mInfo = null;

        public LoadIconRunnable(OnIconLoadListener onIconLoadListener, String runnablePackage, LauncherActivityInfo launcherActivityInfo) {
            this.mListener = onIconLoadListener;
            this.mPackageName = runnablePackage;
            this.mInfo = launcherActivityInfo;
        }

        /**
         * Cancels delivery without stopping a run in progress; the drawable is still cached.
         */
        public static void clearListener(LoadIconRunnable loadIconRunnable) {
            loadIconRunnable.mListener = null;
        }

        public static String getPackageName3(LoadIconRunnable loadIconRunnable) {
            return loadIconRunnable.mPackageName;
        }

        @Override
        public void run() {
            Drawable drawable;
            // Returns without delivering, so the task stays in the deque until it is evicted or
            // onDestroy runs.
            if (this.mInfo == null || LockSettingModel.getAppContext(LockSettingModel.this) == null) {
                LogUtils.d(LockSettingModel.TAG, "packageName:" + this.mPackageName + ",loadApplicationIcon -- info||mContext is null");
                return;
            }
            Drawable cachedDrawable = LockSettingModel.this.mAppIconsMap.get(this.mPackageName);
            if (cachedDrawable == null) {
                try {
                    // Both stay -1 when no cached bitmap is found, so the debug log shows -1x-1.
                    int width = -1;
                    int height = -1;
                    LauncherAppState instance = LauncherAppState.getInstance(LockSettingModel.getAppContext(LockSettingModel.this));
                    if (instance != null) {
                        IconCache iconCache = instance.getIconCache();
                        if (iconCache != null) {
                            Bitmap icon = iconCache.sOPlusIconCacheExtV2.getIcon(this.mInfo, false);
                            if (icon != null) {
                                width = icon.getWidth();
                                height = icon.getHeight();
                                cachedDrawable = new BitmapDrawable(LockSettingModel.getAppContext(LockSettingModel.this).getResources(), icon);
                            }
                        }
                    }
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(LockSettingModel.TAG, "run: componentName = " + this.mInfo.getComponentName() + " icon = " + cachedDrawable + ", of " + width + "x" + height);
                    }
                } catch (Exception e) {
                    LogUtils.d(LockSettingModel.TAG, "getApplicationIcon packageName = " + this.mPackageName + ", e = " + e);
                }
                // Builds the list icon from the IconProvider icon, turned into a BitmapInfo by the
                // recents icon cache. The cache uses the activity's user, the instant-app flag and
                // the archived-badge state, and the result is wrapped by IconUtils and cached
                // under the package name.
                ActivityInfo activityInfo = this.mInfo.getActivityInfo();
                drawable = IconUtils.getDrawableForListIcon(LockSettingModel.getAppContext(LockSettingModel.this), RecentsModel.INSTANCE.get(LockSettingModel.getAppContext(LockSettingModel.this)).getIconCache().getBitmapInfo(LockSettingModel.getIconProvider(LockSettingModel.this).getIcon(activityInfo), this.mInfo.getUser().getIdentifier(), 0, activityInfo.applicationInfo.isInstantApp(), AppArchiveManager.isShowAppArchivedBadge(this.mPackageName, this.mInfo.getUser())).newIcon(LockSettingModel.getAppContext(LockSettingModel.this)));
                LockSettingModel.this.mAppIconsMap.put(this.mPackageName, drawable);
            } else {
                drawable = cachedDrawable;
            }
            // Delivery happens on the main looper through updateIcon, which also drops this task
            // from the pending deque.
            LockSettingModel.deliverIcon(drawable, this, this.mListener, LockSettingModel.this);
        }
    }

    public interface OnFetchDataResultListener {
        /**
         * Called on the main thread; both lists are null when the current user has no launcher
         * activities.
         */
        void onFetchDataResult(ArrayList<AppEntry> lockedAppList, ArrayList<AppEntry> unlockedAppList);
    }

    public interface OnIconLoadListener {
        /**
         * Called on the main thread with the cached or newly built drawable.
         */
        void onIconLoad(Drawable drawable);
    }
}
