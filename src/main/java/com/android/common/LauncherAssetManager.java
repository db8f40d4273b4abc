/*
 * Loads and keeps in memory per-package launcher data: an app-category table parsed from a
 * category file, an extra category list from a Rus config, a carrier category map, a badge support
 * package list and per-package launch counts read from an asset. Category and launch-count data
 * live in lists of Pairs, each guarded by synchronizing on the list itself, with static helpers
 * giving them map-like get, put and remove. The singleton's constructor starts an IO-queue task
 * that loads configs, the badge list, the category map and the launch counts, and it registers for
 * Rus config changes to refresh the extra categories. Category map loads carry a version number: a
 * newer request bumps mLoadCategoryMapVersion so older loads stop at their next checkpoint, and -1
 * marks a finished load. Per-package add and remove methods patch the lists one package at a time,
 * reading the category file text from a cache dropped 10 seconds after its last use.
 */
package com.android.common;

import android.content.ComponentName;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.android.common.config.FeatureOption;
import com.android.common.rus.CanAddIconToLauncherManager;
import com.android.common.rus.ExtraAppCategoryManager;
import com.android.common.rus.LauncherCommonConfigManager;
import com.android.common.rus.ParallelAnimShortcutRusManager;
import com.android.common.rus.PreStartActivityBlackAppManager;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.BrandComponentUtils;
import com.android.launcher.backup.rus.DynamicShortcutSupportManager;
import com.android.launcher.badge.NotificationBadgeManager;
import com.android.launcher.breeno.DynamicBreenoSupportManager;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.uninstall.ForbiddenUninstallAppManager;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.allapps.appcategory.AppCategoryType;
import com.android.launcher3.allapps.appcategory.CategoryType;
import com.android.launcher3.allapps.categoryfolder.CategoryMoveHelper;
import com.android.launcher3.card.appsuggestnopadding.AppSuggestNoPaddingRusConfigManager;
import com.android.launcher3.model.LoaderTask;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.popup.deepshortcutfilter.ForbiddenDeepShortcutLabelManager;
import com.android.launcher3.stack.rus.WidgetCanSlideListManager;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.taskbar.taskbarfilter.HideTaskbarAppListManager;
import com.android.launcher3.viewcontainer.PresetShortcutsInSCRusManager;
import com.android.launcher3.widget.WidgetControlConfigManager;
import com.android.launcher3.widget.rus.WidgetOptimizeDisableManager;
import com.android.rusconfig.RusBaseConfigManager;
import com.android.rusconfig.RusBaseTxtConfigManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.FileOperationUtils;
import com.oplus.dispatch.QueueAttr;
import com.oplus.dispatch.QueueManager;
import com.oplus.dispatch.WorkDispatch;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only getInstance creates the instance. Implementing the Rus listener lets the extra category
 * manager call onRusConfigChanged, which rebuilds the extra list and, when the full map is live,
 * merges it into mAllAppCategoryList.
 */
public final class LauncherAssetManager implements RusBaseConfigManager.RusConfigChangedListener {
    public static final String VERSION_SHORTCUT_BLACKLIST = "shortcut_blacklist_version";
    public static final String VERSION_SHORTCUT_WHITELIST = "shortcut_whitelist_version";
    public static final String ASSETS_MAIN_APP_CATEGORY_NAME = "app_category";
    public static final String FILE_EXTRA_APP_CATEGORY_NAME = "extra_app_category";
    private static final String ASSETS_DEFAULT_BADGE_SUPPORT_LIST_NAME = "default_badge_support_list";
    private static final String VERSION_BADGE_SUPPORT_LIST = "badge_support_list_version";
    private static final String TAG = "LauncherAssetManager";
    private static final String FORMAT_US_ASCII = "US-ASCII";
    private static final String FORMAT_UTF8 = "UTF-8";
    /**
     * Checked with contains, so any package name that holds this text anywhere falls back to the
     * games type when no category value is known for it.
     */
    private static final String PACKAGE_NAME_GAME = "gamecenter";
    /**
     * Number of leading bytes dropped before decoding UTF-8 input in loadListData and loadMapData;
     * UTF-8 input of this length or shorter is not decoded at all.
     */
    private static final int UTF8_FILE_HEAD_LENGTH = 3;
    /**
     * Delay after the last file lookup in addInstalledAppCategory before mClearCacheRunnable drops
     * the cached category file text.
     */
    private static final long CACHE_CLEAR_DELAY_MS = 10000;
    private static final String APP_LAUNCHER_TIMES = "app_launcher_times";
    private static final String APP_LAUNCHER_TIMES_EXP = "app_launcher_times_exp";
    /**
     * Used by parseIntFromSubstring to build the value digit by digit, e.g. "42" gives 0*10+4=4,
     * then 4*10+2=42.
     */
    private static final int DECIMAL_BASE = 10;
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance published by
     * another thread.
     */
    private static volatile LauncherAssetManager sInstance;
    /**
     * Filled by loadListData with the first token of each two-token line; getBadgeSupportList
     * hands out this same list instance.
     */
    private final ArrayList<String> mBadgeSupportList = new ArrayList<>();
    /**
     * Package-to-category pairs. Writes through categoryListPut keep one pair per package, and
     * loadMapData refills it from a HashMap, so keys stay unique; every access locks this list.
     */
    private final List<Pair<String, Integer>> mAllAppCategoryList = new ArrayList<>();
    /**
     * Package-to-category pairs taken from the Rus config by updateExtraAppCategoryData;
     * getRecommendFolderNameId reads it before the main list, and loads merge it over the main
     * list so its values win.
     */
    private final List<Pair<String, Integer>> mExtraAppCategoryList = new ArrayList<>();
    /**
     * Package-to-launch-count pairs from the launch-count asset, pruned and filled with zeros by
     * clearInvalidAppLaunchCountImpl; all access locks this list.
     */
    private final List<Pair<String, Double>> mAppLaunchCountsList = new ArrayList<>();
    /**
     * Created lazily by loadCarrierAppMap and null until then, so every reader checks for null;
     * when present its entries take precedence in getRecommendCategoryType and getAllCategoryMap.
     */
    private ConcurrentHashMap<String, Integer> mCarrierCategoryAppMap = null;
    /**
     * Volatile so the unlocked fast path in getCachedAppCategoryFileContent sees text published
     * under mCategoryFileCacheLock.
     */
    private volatile String mCachedAppCategoryFileContent = null;
    private final Object mCategoryFileCacheLock = new Object();
    /**
     * Posted on the main executor's handler by scheduleCacheClearIfNeeded and removed by
     * clearCategoryMap, so the same instance must be used for both post and remove.
     */
    private final Runnable mClearCacheRunnable = new Runnable() {
        @Override
        public void run() {
            clearAppCategoryFileCache();
        }
    };
    /**
     * Looks up launch counts for single packages in addInstalledAppLaunchCount; clearCategoryMap
     * cancels and clears it.
     */
    private AppLauncherTimesFileCache mAppLauncherTimesFileCache;
    /**
     * True at start and after clearCategoryMap; loadCategoryMap and reloadCategoryMapIfNeeded set
     * it false when they claim a version, and updateExtraAppCategoryData only touches
     * mAllAppCategoryList while it is false.
     */
    private volatile boolean mAllCategoryMapCleared = true;
    /**
     * Set false after an unfiltered load, meaning mAllAppCategoryList may still hold packages that
     * are not installed until clearInvalidAppCategoryImpl prunes it.
     */
    private volatile boolean mInvalidCategoryMapCleared = true;
    /**
     * Set false by loadValidAppLauncherCount after reloading counts from the asset, so the next
     * clearInvalidAppLaunchCountImpl call prunes and fills the list even when not forced.
     */
    private volatile boolean mInvalidLaunchCountMapCleared = true;
    /**
     * 0 before any load, the positive number of the running load while one is in progress, and -1
     * after a load completes; the next request takes the previous value plus one, or 1 after -1.
     */
    private volatile int mLoadCategoryMapVersion = 0;
    private final Object mLoadCategoryMapLock = new Object();
    /**
     * Installed packages stored by clearInvalidAppCategory for loads that start later; unfiltered
     * category and launch-count loads prune with it, and loadValidAppLauncherCount sets it back to
     * null.
     */
    private volatile HashSet<String> mInstalledAppSet = null;
    private volatile boolean mIsBadgeSupportListLoadedFromAsset = false;
    private Context mContext = null;

    private LauncherAssetManager(Context context) {
        // The application context is kept because this process-wide singleton outlives the context
        // of whichever caller created it.
        mContext = context.getApplicationContext();
        mAppLauncherTimesFileCache = new AppLauncherTimesFileCache(mContext);
        // Loading runs on an IO dispatch queue so the constructor returns at once; until the task
        // finishes, the lists read by the getters may still be empty.
        WorkDispatch.dispatchAsync(QueueManager.queueCreate(
                "launcher_initAssetData",
                QueueAttr.QUEUE_IO), () -> initAssetDataInternal(context), "launcher_initAssetData");
        // From here on, Rus config changes for extra categories reach onRusConfigChanged.
        ExtraAppCategoryManager.getInstance().registerRusConfigChangedListener(this);
    }

    private static void categoryListClear(List<Pair<String, Integer>> categoryList) {
        // The list itself is the lock, matching every other helper that touches it.
        synchronized (categoryList) {
            categoryList.clear();
        }
    }

    /**
     * Values are always stored from an int, so a null from categoryListGet means only that the key
     * is absent.
     */
    private static boolean categoryListContainsKey(List<Pair<String, Integer>> categoryList, String key) {
        return categoryListGet(categoryList, key) != null;
    }

    /**
     * Linear scan from the end under the list's lock; the key must be non-null because key.equals
     * is called on it.
     */
    private static Integer categoryListGet(List<Pair<String, Integer>> categoryList, String key) {
        synchronized (categoryList) {
            for (int i = categoryList.size() - 1; i >= 0; --i) {
                Pair<String, Integer> p = categoryList.get(i);
                if (key.equals(p.first)) {
                    return p.second;
                }
            }
            return null;
        }
    }

    /**
     * Replaces the first pair with this key in place, otherwise appends, so the list keeps one
     * pair per key and its order; e.g. [(a,1)] with put(a,5) becomes [(a,5)], and put(b,2) then
     * gives [(a,5),(b,2)].
     */
    private static void categoryListPut(List<Pair<String, Integer>> categoryList, String key, int value) {
        synchronized (categoryList) {
            for (int i = 0; i < categoryList.size(); ++i) {
                Pair<String, Integer> p = categoryList.get(i);
                if (key.equals(p.first)) {
                    categoryList.set(i, Pair.create(key, value));
                    return;
                }
            }
            categoryList.add(Pair.create(key, value));
        }
    }

    /**
     * Copies source under its own lock, then puts each pair into target after releasing it, so the
     * two lists' locks are never held together here; source values override target, e.g. target
     * [(a,1)] and source [(a,5),(b,2)] give [(a,5),(b,2)].
     */
    private static void categoryListPutAll(List<Pair<String, Integer>> target, List<Pair<String, Integer>> source) {
        Pair<String, Integer>[] pairs;
        synchronized (source) {
            pairs = source.toArray(new Pair[0]);
        }
        for (Pair<String, Integer> p : pairs) {
            categoryListPut(target, p.first, p.second);
        }
    }

    /**
     * Removes the last pair with this key and returns its value, or returns null when the key is
     * absent and leaves the list unchanged.
     */
    private static Integer categoryListRemove(List<Pair<String, Integer>> categoryList, String key) {
        synchronized (categoryList) {
            for (int i = categoryList.size() - 1; i >= 0; --i) {
                Pair<String, Integer> p = categoryList.get(i);
                if (key.equals(p.first)) {
                    categoryList.remove(i);
                    return p.second;
                }
            }
            return null;
        }
    }

    /**
     * Drops every pair whose package is not in installedAppSet; the set must be non-null.
     */
    private static void categoryListRemoveIfNotInstalled(List<Pair<String, Integer>> categoryList, HashSet<String> installedAppSet) {
        synchronized (categoryList) {
            categoryList.removeIf(pair -> !installedAppSet.contains(pair.first));
        }
    }

    /**
     * Same lookup as categoryListGet for the launch-count list: scans from the end and returns
     * null when absent.
     */
    private static Double launchCountListGet(List<Pair<String, Double>> launchCountList, String key) {
        synchronized (launchCountList) {
            for (int i = launchCountList.size() - 1; i >= 0; --i) {
                Pair<String, Double> p = launchCountList.get(i);
                if (key.equals(p.first)) {
                    return p.second;
                }
            }
            return null;
        }
    }

    /**
     * Replaces the first pair with this key in place, otherwise appends, keeping one pair per
     * package.
     */
    private static void launchCountListPut(List<Pair<String, Double>> launchCountList, String key, double value) {
        synchronized (launchCountList) {
            for (int i = 0; i < launchCountList.size(); ++i) {
                Pair<String, Double> p = launchCountList.get(i);
                if (key.equals(p.first)) {
                    launchCountList.set(i, Pair.create(key, value));
                    return;
                }
            }
            launchCountList.add(Pair.create(key, value));
        }
    }

    /**
     * Returns the existing count without changing it, or appends the new pair and returns null;
     * e.g. on [(a,3.0)], putIfAbsent(a,0) returns 3.0 and putIfAbsent(b,0) adds (b,0.0) and
     * returns null.
     */
    private static Double launchCountListPutIfAbsent(List<Pair<String, Double>> launchCountList, String key, double value) {
        synchronized (launchCountList) {
            for (int i = 0; i < launchCountList.size(); ++i) {
                Pair<String, Double> p = launchCountList.get(i);
                if (key.equals(p.first)) {
                    return p.second;
                }
            }
            launchCountList.add(Pair.create(key, value));
            return null;
        }
    }

    /**
     * Removes the last pair with this key and returns its count, or null when there is none.
     */
    private static Double launchCountListRemove(List<Pair<String, Double>> launchCountList, String key) {
        synchronized (launchCountList) {
            for (int i = launchCountList.size() - 1; i >= 0; --i) {
                Pair<String, Double> p = launchCountList.get(i);
                if (key.equals(p.first)) {
                    launchCountList.remove(i);
                    return p.second;
                }
            }
            return null;
        }
    }

    /**
     * Drops every launch count whose package is not in installedAppSet; the set must be non-null.
     */
    private static void launchCountListRemoveIfNotInstalled(List<Pair<String, Double>> launchCountList, HashSet<String> installedAppSet) {
        synchronized (launchCountList) {
            launchCountList.removeIf(p -> !installedAppSet.contains(p.first));
        }
    }

    /**
     * Double-checked locking on the class; the context argument only matters for the call that
     * creates the instance, later calls ignore it.
     */
    public static LauncherAssetManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LauncherAssetManager.class) {
                if (sInstance == null) {
                    sInstance = new LauncherAssetManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs on the thread pool from reloadCategoryMapIfNeeded with a version already claimed; the
     * caller stack is captured only when info logging is on, for the load's log lines.
     */
    private void loadCategoryMapInBackground(HashSet<String> installedAppSet, int version) {
        String caller = "";
        if (LogUtils.isLoggableInfo()) {
            caller = Debug.getCallers(5);
        }
        loadCategoryMapImpl(installedAppSet, version, caller);
    }

    /**
     * Order matters: loadCategoryMap(null) runs before loadValidAppLauncherCount because both
     * prune with mInstalledAppSet, and loadValidAppLauncherCount sets it to null when done, which
     * would leave the category load with nothing to prune.
     */
    private void initAssetDataInternal(Context context) {
        ParallelAnimShortcutRusManager.INSTANCE.get().loadAppList(context);
        PresetShortcutsInSCRusManager.INSTANCE.get().loadPresetAppList(context);
        NotificationBadgeManager.getInstance().initAllInstalledPackages(context);
        loadBadgeSupportListFromAssets();
        loadLauncherConfigListFromRusOrAssets();
        loadCategoryMap(null);
        loadValidAppLauncherCount();
        loadHideTaskbarAppListData();
    }

    private void clearInvalidAppCategoryImpl(HashSet<String> installedAppSet, boolean hasAppInfos) {
        // Runs when an earlier unfiltered load left stale entries, or whenever the caller forces
        // it with hasAppInfos; the flag is set first so a second call does not repeat the pruning.
        if (!mInvalidCategoryMapCleared || hasAppInfos) {
            mInvalidCategoryMapCleared = true;
            long currentTimeMillis = 0;
            long beforeSize = -1;
            long endSize;
            long installedSize;
            long cost;
            if (LogUtils.isLoggableDebug()) {
                beforeSize = mAllAppCategoryList.size();
                currentTimeMillis = System.currentTimeMillis();
            }
            // Shortcut and deep-shortcut target packages from the workspace are added to the
            // caller's set, which may be mInstalledAppSet itself, so their categories survive the
            // pruning.
            installedAppSet.addAll(getInstalledShortCut(CommonUtils.getLauncher()));
            categoryListRemoveIfNotInstalled(mAllAppCategoryList, installedAppSet);
            if (LogUtils.isLoggableDebug()) {
                endSize = mAllAppCategoryList.size();
                installedSize = installedAppSet.size();
                cost = System.currentTimeMillis() - currentTimeMillis;
                LogUtils.d(TAG, "clearInvalidAppCategoryImpl beforeSize:" + beforeSize
                        + "->endSize:" + endSize
                        + ", installedSize:" + installedSize
                        + ", [cost]:" + cost + "ms"
                        + "  caller: " + Debug.getCallers(5));
            }
        }
    }

    private void clearInvalidAppLaunchCountImpl(HashSet<String> installedAppSet, boolean hasAppInfos) {
        // Runs under the same condition as clearInvalidAppCategoryImpl; after it the list holds
        // exactly one count per package in the set, e.g. counts {a:3, x:1} with set {a, b} become
        // {a:3, b:0}.
        if (!mInvalidLaunchCountMapCleared || hasAppInfos) {
            mInvalidLaunchCountMapCleared = true;
            long currentTimeMillis = 0;
            long beforeSize = -1;
            long endSize;
            long installedSize;
            long cost;
            if (LogUtils.isLoggableDebug()) {
                beforeSize = mAppLaunchCountsList.size();
                currentTimeMillis = System.currentTimeMillis();
            }
            // Shortcut target packages count as installed, so they keep or get a launch count.
            installedAppSet.addAll(getInstalledShortCut(CommonUtils.getLauncher()));
            launchCountListRemoveIfNotInstalled(mAppLaunchCountsList, installedAppSet);
            long validDataCount = mAppLaunchCountsList.size();
            long missingCount = 0;
            // Each installed package without a count gets 0; missingCount only feeds the debug
            // log.
            for (String pkg : installedAppSet) {
                if (launchCountListPutIfAbsent(mAppLaunchCountsList, pkg, 0) == null) {
                    missingCount++;
                }
            }
            if (LogUtils.isLoggableDebug()) {
                endSize = mAppLaunchCountsList.size();
                installedSize = installedAppSet.size();
                cost = System.currentTimeMillis() - currentTimeMillis;
                LogUtils.d(TAG, "clearInvalidAppLaunchCountImpl beforeSize:" + beforeSize
                        + "->endSize:" + endSize
                        + ", installedSize:" + installedSize
                        + ", validDataCount:" + validDataCount
                        + ", missingCount:" + missingCount
                        + ", [cost]:" + cost + "ms"
                        + "  caller: " + Debug.getCallers(5));
            }
        }
    }

    /**
     * True when another request has claimed a newer version, or when mLoadCategoryMapVersion is -1
     * because a load has finished; read without the lock, so loads stop at their next checkpoint
     * rather than at once.
     */
    private boolean isCancelled(int version) {
        return version != mLoadCategoryMapVersion;
    }

    /**
     * Runs on the caller's thread. It clears the main list, fills it from the category file
     * (filtered or not), merges the extra list, loads the carrier map when needed, and finally
     * marks the version finished; each checkpoint returns early once a newer version exists.
     */
    private void loadCategoryMapImpl(HashSet<String> installedAppSet, int version, String caller) {
        long currentTimeMillis;
        currentTimeMillis = System.currentTimeMillis();
        categoryListClear(mAllAppCategoryList);
        // Shortcut targets join the installed set so the filtered parse keeps their categories as
        // well.
        HashSet<String> installedShortCut = getInstalledShortCut(CommonUtils.getLauncher());
        if (installedAppSet != null) {
            installedAppSet.addAll(installedShortCut);
        }
        // A null or empty set both lead to the unfiltered asset load.
        boolean hasAppInfos = installedAppSet != null && !installedAppSet.isEmpty();
        if (hasAppInfos) {
            loadMainAppCategoryDataWithFilter(installedAppSet, mAllAppCategoryList, version);
        } else {
            // The unfiltered load may bring in packages that are not installed; if
            // clearInvalidAppCategory has stored a set, pruning follows at once with it, otherwise
            // the flag leaves pruning to the next clearInvalidAppCategory call.
            mInvalidCategoryMapCleared = false;
            loadMainAppCategoryDataFromAssets(version);
            if (mInstalledAppSet != null && !mInstalledAppSet.isEmpty()) {
                clearInvalidAppCategoryImpl(mInstalledAppSet, true);
            }
        }

        if (isCancelled(version)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "loadCategoryMapImpl stopped1: "
                        + ", [cost]:" + (System.currentTimeMillis() - currentTimeMillis)
                        + ", version " + version + " superseded by " + mLoadCategoryMapVersion
                        + ", caller:" + caller);
            }
            return;
        }
        // The extra list is loaded from the Rus config or its local file only when empty, e.g. on
        // first load or after clearCategoryMap emptied it.
        if (mExtraAppCategoryList.isEmpty()) {
            loadExtraAppCategoryDataFromRusOrFile();
        }
        // Merged after the main file so a package listed in both ends up with its extra value.
        categoryListPutAll(mAllAppCategoryList, mExtraAppCategoryList);
        if (isCancelled(version)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "loadCategoryMapImpl stopped2: "
                        + ", [cost]:" + (System.currentTimeMillis() - currentTimeMillis)
                        + ", version " + version + " superseded by " + mLoadCategoryMapVersion
                        + ", caller:" + caller);
            }
            return;
        }
        if (isCancelled(version)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "loadCategoryMapImpl stopped3: "
                        + ", [cost]:" + (System.currentTimeMillis() - currentTimeMillis)
                        + ", version " + version + " superseded by " + mLoadCategoryMapVersion
                        + ", caller:" + caller);
            }
            return;
        }
        // The carrier map is only needed in drawer mode with drawer categories enabled, and is
        // loaded only if not already filled.
        if (FeatureOption.isSupportDrawerCategory() && LauncherModeManager.getInstance().isInDrawerMode()) {
            if (mCarrierCategoryAppMap == null || mCarrierCategoryAppMap.isEmpty()) {
                loadCarrierAppMap();
            }
        }
        // Marks the load as finished, unless a newer request has claimed a version meanwhile, so
        // isCancelled() is true for every positive version from here on and loadCategoryMap()
        // treats the map as loaded.
        synchronized (mLoadCategoryMapLock) {
            if (isCancelled(version)) {
                return;
            }
            mLoadCategoryMapVersion = -1;
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(LoaderTask.TAG, "loadCategoryMapImpl [cost]:" + (System.currentTimeMillis() - currentTimeMillis)
                    + ", version:" + version + ", caller:" + caller);
        }
    }

    /**
     * The extra list is rebuilt only when the manager reports a successful load; otherwise it
     * stays as it was.
     */
    private void loadExtraAppCategoryDataFromRusOrFile() {
        if (ExtraAppCategoryManager.getInstance().loadAndParserLocalConfigData(mContext)) {
            updateExtraAppCategoryData();
        }
    }

    private void loadHideTaskbarAppListData() {
        HideTaskbarAppListManager.loadHideTaskbarNewestList(mContext);
    }

    /**
     * Each manager reads and keeps its own Rus config; nothing they return is stored here.
     */
    private void loadLauncherConfigListFromRusOrAssets() {
        // 添加黑名单
        ForbiddenUninstallAppManager.getInstance().loadAndParserRusConfigData(mContext);
        ForbiddenDeepShortcutLabelManager.getInstance().loadAndParserRusConfigData(mContext);

        // 添加数据
        LauncherCommonConfigManager.getInstance().loadAndParserRusConfigData(mContext);
        DynamicShortcutSupportManager.getInstance().loadAndParserRusConfigData(mContext);
        WidgetControlConfigManager.getInstance().loadAndParserRusConfigData(mContext);
        WidgetOptimizeDisableManager.getInstance().loadAndParserRusConfigData(mContext);
        DynamicBreenoSupportManager.getInstance().loadAndParserRusConfigData(mContext);

        PreStartActivityBlackAppManager.getInstance().loadAndParserRusConfigData(mContext);

        WidgetCanSlideListManager.getInstance().loadAndParserRusConfigData(mContext);
        CanAddIconToLauncherManager.getInstance().loadAndParserRusConfigData(mContext);
        AppSuggestNoPaddingRusConfigManager.getInstance().loadAndParserRusConfigData(mContext);
    }

    /**
     * Reads lines of the form "package value" and keeps only the package of lines with exactly two
     * space-separated tokens, e.g. "a 3", "b", "c 1 2" give [a]. The list is cleared only after
     * decoding succeeded, so bad input keeps the previous contents; the loaded flag is set even
     * when no line matched.
     */
    private void loadListData(byte[] jsonData, ArrayList<String> list, String formatType) {
        if (jsonData == null || jsonData.length == 0) {
            LogUtils.e(TAG, "loadListData failed, data is null!");
            return;
        }

        try {
            String jsonString = null;
            // 归一化处理, 先处理UTF-8和US-ASCII格式
            if (FORMAT_UTF8.equals(formatType) && jsonData.length > UTF8_FILE_HEAD_LENGTH) {
                // Drops the first UTF8_FILE_HEAD_LENGTH bytes before decoding.
                jsonString = new String(jsonData, UTF8_FILE_HEAD_LENGTH, jsonData.length - UTF8_FILE_HEAD_LENGTH, StandardCharsets.UTF_8);
            } else if (FORMAT_US_ASCII.equals(formatType)) {
                // Decoding by charset name may throw, which the catch below only logs, leaving the
                // list unchanged.
                jsonString = new String(jsonData, formatType);
            }

            if (jsonString != null) {
                list.clear();
                // Lines are split on the platform line separator.
                String[] lines = jsonString.split(System.getProperty("line.separator"));
                for (String line : lines) {
                    String[] split = line.split(" ");
                    if (split.length == 2) {
                        String packageName = split[0];
                        String category = split[1];
                        list.add(packageName);
                    }
                }
                LogUtils.i(TAG, "loadListData From Asset successfully !!");
                mIsBadgeSupportListLoadedFromAsset = true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "loadListData e = ", e);
        }
    }

    /**
     * 从资源文件加载主分类数据
     *
     */
    private void loadMainAppCategoryDataFromAssets(int version) {
        if (FeatureOption.isAutonameFolderDisabled) {
            return;
        }
        byte[] jsonData;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "loadMainAppCategoryDataFromAssets load data from assets");
        }
        jsonData = FileOperationUtils.getCategoryMapBytes(mContext, ASSETS_MAIN_APP_CATEGORY_NAME);
        loadMapData(jsonData, mAllAppCategoryList, FORMAT_US_ASCII, version);
    }

    /**
     * Single pass over space-separated tokens that alternate package and value. Only packages in
     * installedAppSet are parsed and stored, written into targetMap as they are found, so a
     * cancelled run leaves a partial list. Only the space character separates tokens; any other
     * character is part of a token, and a value with a non-digit is dropped. E.g. "a 1 b 2 c x"
     * with set {a, c} gives [(a,1)]: b is never parsed and c's value fails.
     */
    private void loadMainAppCategoryDataWithFilter(HashSet<String> installedAppSet, List<Pair<String, Integer>> targetMap, int version) {
        categoryListClear(targetMap);
        byte[] jsonData = FileOperationUtils.getCategoryMapBytes(mContext, ASSETS_MAIN_APP_CATEGORY_NAME);
        if (jsonData == null || jsonData.length == 0) {
            LogUtils.e(TAG, "loadMainAppCategoryDataWithFilter failed, data is null!");
            return;
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "loadMainAppCategoryDataWithFilter load data from assets");
        }

        try {
            String jsonString = new String(jsonData, StandardCharsets.US_ASCII);
            if (jsonString.isEmpty()) {
                LogUtils.w(TAG, "Empty file content after decoding");
                return;
            }

            int length = jsonString.length();
            int i = 0;
            int state = 0; // 0: reading key, 1: reading value
            String currentPkg = null;
            int startPos = 0;

            while (i < length) {
                // Cancellation is checked before each character so a superseded load stops
                // mid-file.
                if (isCancelled(version)) {
                    LogUtils.i(TAG, "loadMainAppCategoryDataWithFilter stopped: version " + version + " superseded by " + mLoadCategoryMapVersion);
                    return;
                }

                char ch = jsonString.charAt(i);
                if (ch == ' ') {
                    if (state == 0) {
                        // 完成key的读取，切换到value读取模式
                        currentPkg = jsonString.substring(startPos, i);
                        startPos = i + 1;
                        state = 1;
                    } else {
                        // 完成key-value对的读取
                        if (installedAppSet.contains(currentPkg)) {
                            int categoryValue = parseIntFromSubstring(jsonString, startPos, i);
                            if (categoryValue >= 0) {
                                categoryListPut(targetMap, currentPkg, categoryValue);
                            }
                        }
                        state = 0;
                        currentPkg = null;
                        startPos = i + 1;
                    }
                }
                i++;
            }

            // 处理最后一个value
            if (state != 0 && startPos < length && currentPkg != null) {
                if (installedAppSet.contains(currentPkg)) {
                    int categoryValue = parseIntFromSubstring(jsonString, startPos, length);
                    if (categoryValue >= 0) {
                        categoryListPut(targetMap, currentPkg, categoryValue);
                    }
                }
            }

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "loadMainAppCategoryDataWithFilter targetMapSize:" + targetMap.size()
                        + ", installedAppSetSize:" + installedAppSet.size());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Error parsing map data with filter", e);
        }
    }

    /**
     * Same tokenizer as loadMainAppCategoryDataWithFilter without the installed filter, but pairs
     * collect in a local HashMap, so a repeated package keeps its last value and the final order
     * follows the map, not the file.
     */
    private void loadMapData(byte[] jsonData, List<Pair<String, Integer>> targetMap, String formatType, int version) {
        // This return is before the try, so targetMap is left untouched when there are no bytes.
        if (jsonData == null || jsonData.length == 0) {
            LogUtils.e(TAG, "loadMapData failed, data is null!");
            return;
        }

        HashMap<String, Integer> map = new HashMap<>();
        String jsonString = null;

        try {
            // 归一化处理, 先处理UTF-8和US-ASCII格式
            if (FORMAT_UTF8.equals(formatType) && jsonData.length > UTF8_FILE_HEAD_LENGTH) {
                jsonString = new String(jsonData, UTF8_FILE_HEAD_LENGTH, jsonData.length - UTF8_FILE_HEAD_LENGTH, StandardCharsets.UTF_8);
            } else if (FORMAT_US_ASCII.equals(formatType)) {
                jsonString = new String(jsonData, StandardCharsets.US_ASCII);
            }

            // From here on, returns and exceptions still pass through the finally block, so empty,
            // cancelled or failed parses replace targetMap with whatever was parsed so far,
            // possibly nothing.
            if (jsonString == null || jsonString.isEmpty()) {
                LogUtils.w(TAG, "Empty file content after decoding");
                return;
            }

            int length = jsonString.length();
            int i = 0;
            int state = 0; // 0: reading key, 1: reading value
            String currentKey = null;
            int startPos = 0;

            while (i < length) {
                if (isCancelled(version)) {
                    LogUtils.i(TAG, "loadMapData stopped: version " + version + " superseded by " + mLoadCategoryMapVersion);
                    return;
                }

                char ch = jsonString.charAt(i);
                if (ch == ' ') {
                    if (state == 0) {
                        // 完成key的读取，切换到value读取模式
                        currentKey = jsonString.substring(startPos, i);
                        startPos = i + 1;
                        state = 1;
                    } else {
                        // 完成key-value对的读取
                        processKeyValuePair(map, currentKey, jsonString, startPos, i);
                        state = 0;
                        currentKey = null;
                        startPos = i + 1;
                    }
                }
                i++;
            }

            // 处理最后一个value
            if (state != 0 && startPos < length) {
                processKeyValuePair(map, currentKey, jsonString, startPos, length);
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "Error parsing map data", e);
        } finally {
            // 原子地更新这些值
            synchronized (targetMap) {
                targetMap.clear();
                for (Map.Entry<String, Integer> entry : map.entrySet()) {
                    targetMap.add(Pair.create(entry.getKey(), entry.getValue()));
                }
            }
        }
    }

    // 快速解析子字符串中的整数
    private int parseIntFromSubstring(String s, int start, int end) {
        if (start >= end) {
            return -1;
        }

        int result = 0;
        for (int i = start; i < end; i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                LogUtils.e(TAG, "Invalid character '" + c + "' at position " + i);
                return -1; // 无效字符
            }
            result = result * DECIMAL_BASE + (c - '0');
        }
        return result;
    }

    // 处理key-value对
    private void processKeyValuePair(Map<String, Integer> map, String key, String data, int start, int end) {
        try {
            int value = parseIntFromSubstring(data, start, end);
            if (value >= 0) {
                map.put(key, value);
            } else {
                LogUtils.w(TAG, "Invalid value for package: " + key + ", start=" + start + ", end=" + end);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Error processing key-value pair: " + key, e);
        }
    }

    // 重新调度缓存清理
    private void scheduleCacheClearIfNeeded() {
        Handler handler = Executors.MAIN_EXECUTOR.getHandler();
        handler.removeCallbacks(mClearCacheRunnable);
        // 重新启动10秒定时器
        handler.postDelayed(mClearCacheRunnable, CACHE_CLEAR_DELAY_MS);
    }

    /**
     * Extra list first, then the main list; -1 when neither has the package. An extra value of -1
     * is treated as absent and falls through to the main list.
     */
    public int getRecommendFolderNameId(String packageName) {
        int nameId = -1;
        Integer getValue = categoryListGet(mExtraAppCategoryList, packageName);
        if (getValue != null)  {
            nameId = getValue;
        }
        if (-1 == nameId) {
            getValue = categoryListGet(mAllAppCategoryList, packageName);
            if (getValue != null) {
                nameId = getValue;
            }
        }
        return nameId;
    }

    public boolean isBadgeSupportListLoadedFromAsset() {
        return mIsBadgeSupportListLoadedFromAsset;
    }

    /**
     * Public so the badge list can be reloaded; each call reads the asset again and replaces the
     * list only when decoding succeeds.
     */
    public void loadBadgeSupportListFromAssets() {
        byte[] data;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "loadBadgeSupportListFromAssets load data from assets");
        }
        data = FileOperationUtils.getAssetBytes(mContext, ASSETS_DEFAULT_BADGE_SUPPORT_LIST_NAME);
        loadListData(data, mBadgeSupportList, FORMAT_US_ASCII);
    }

    /**
     * Holds the extra list's lock throughout; inner calls take mAllAppCategoryList's lock while it
     * is held. When the full map is live, the old extra packages are first removed from it, the
     * extra list is rebuilt from the changed config, and then merged back; a package dropped from
     * the config has no entry in the main list until the next full load.
     */
    private void updateExtraAppCategoryData() {
        // 如果有全部分类的数据，把全部分类中的数据去除，后面拿到扩展的分类数据之后再填充回去
        synchronized (mExtraAppCategoryList) {
            if (!mAllCategoryMapCleared && !mExtraAppCategoryList.isEmpty()) {
                for (Pair<String, Integer> pair : mExtraAppCategoryList) {
                    categoryListRemove(mAllAppCategoryList, pair.first);
                }
            }
            categoryListClear(mExtraAppCategoryList);
            RusBaseTxtConfigManager.RusTxtConfig config = ExtraAppCategoryManager.getInstance().getChangedRusConfig();
            for (RusBaseTxtConfigManager.ItemArray item : config.getItemArrays()) {
                categoryListPut(mExtraAppCategoryList, item.getName(), item.getStatus());
            }
            // When the map is cleared, merging is left to loadCategoryMapImpl on the next load.
            if (!mAllCategoryMapCleared) {
                categoryListPutAll(mAllAppCategoryList, mExtraAppCategoryList);
            }
        }
    }

    /**
     * Every listed package gets the fixed value 50; the map is cleared before refilling, but an
     * empty app list leaves any existing map untouched.
     */
    public void loadCarrierAppMap() {
        if (AppFeatureUtils.INSTANCE.getHasCarrierCategoryFolder()) {
            List<String> apps = AppFeatureUtils.INSTANCE.getCarrierCategoryFolderApps();
            if (!apps.isEmpty()) {
                if (mCarrierCategoryAppMap == null) {
                    mCarrierCategoryAppMap = new ConcurrentHashMap<>(apps.size());
                }
                mCarrierCategoryAppMap.clear();
                for (String app : apps) {
                    LogUtils.d(TAG, "loadCarrierAppMap, pkg=" + app);
                    mCarrierCategoryAppMap.put(app, 50);
                }
            }
        }
    }

    /**
     * Called through the listener registered in the constructor, on whatever thread the manager
     * notifies from.
     */
    @Override
    public void onRusConfigChanged() {
        updateExtraAppCategoryData();
    }

    /**
     * Empties both category lists and the manager's data and marks the map cleared, so the next
     * loadCategoryMap or reloadCategoryMapIfNeeded rebuilds it. The carrier map and the
     * launch-count list stay; only their file caches are dropped.
     */
    public void clearCategoryMap() {
        categoryListClear(mAllAppCategoryList);
        categoryListClear(mExtraAppCategoryList);
        ExtraAppCategoryManager.getInstance().clearData();
        mAllCategoryMapCleared = true;
        // 清理延迟释放缓存的任务
        Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(mClearCacheRunnable);
        clearAppCategoryFileCache();
        if (mAppLauncherTimesFileCache != null) {
            mAppLauncherTimesFileCache.cancelAndClear();
        }
    }

    /**
     * Lookup order: carrier map, then the main list (which holds merged extra values), then a name
     * check. E.g. a package whose name contains the games substring and has no stored value gives
     * the games alias; an empty name gives the other alias.
     */
    public String getRecommendCategoryType(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return CategoryType.TYPE_OTHER.getAliasName();
        }

        int categoryValue = -1;
        if (this.mCarrierCategoryAppMap != null) {
            Integer categoryValueObj = mCarrierCategoryAppMap.get(packageName);
            if (categoryValueObj != null) {
                categoryValue = categoryValueObj;
            }
        }
        if (-1 == categoryValue) {
            Integer categoryValueObj = categoryListGet(mAllAppCategoryList, packageName);
            if (categoryValueObj != null) {
                categoryValue = categoryValueObj;
            }
        }
        if (categoryValue != -1) {
            return AppCategoryType.folderTypeToEnumCategoryType(categoryValue);
        }

        if (packageName.contains(PACKAGE_NAME_GAME)) {
            return CategoryType.TYPE_GAMES.getAliasName();
        } else {
            return CategoryType.TYPE_OTHER.getAliasName();
        }
    }

    /**
     * No-op for a null or empty app list. Prunes categories and launch counts only if an earlier
     * unfiltered load left them stale, then stores the installed set, shortcuts included, for
     * later loads.
     */
    public void clearInvalidAppCategory(ArrayList<AppInfo> allAppsList) {
        HashSet<String> installedAppSet = getInstalledAppSet(allAppsList);
        if (installedAppSet == null || installedAppSet.isEmpty()) {
            return;
        }
        clearInvalidAppCategoryImpl(installedAppSet, false);
        clearInvalidAppLaunchCountImpl(installedAppSet, false);
        installedAppSet.addAll(getInstalledShortCut(CommonUtils.getLauncher()));
        mInstalledAppSet = installedAppSet;
    }

    /**
     * Copies the pairs under the lock and builds the map outside it; carrier entries are added
     * last, so they override main-list values for the same package. The result is a new map each
     * call.
     */
    public HashMap<String, Integer> getAllCategoryMap() {
        HashMap<String, Integer> map = new HashMap<>();
        ArrayList<Pair<String, Integer>> snapshot;
        synchronized (mAllAppCategoryList) {
            snapshot = new ArrayList<>(mAllAppCategoryList.size());
            for (int i = 0; i < mAllAppCategoryList.size(); ++i) {
                Pair<String, Integer> p = mAllAppCategoryList.get(i);
                snapshot.add(Pair.create(p.first, p.second));
            }
        }
        for (int i = 0; i < snapshot.size(); ++i) {
            Pair<String, Integer> p = snapshot.get(i);
            map.put(p.first, p.second);
        }

        if (mCarrierCategoryAppMap != null && !mCarrierCategoryAppMap.isEmpty()) {
            map.putAll(mCarrierCategoryAppMap);
        }
        return map;
    }

    /**
     * Returns the live list, not a copy, so callers see later reloads.
     */
    public ArrayList<String> getBadgeSupportList() {
        return mBadgeSupportList;
    }

    /**
     * Returns null for a null or empty list, otherwise the set of non-empty target packages. The
     * list is copied first so iteration runs over a snapshot.
     */
    private HashSet<String> getInstalledAppSet(ArrayList<AppInfo> allAppsList) {
        if (allAppsList == null || allAppsList.isEmpty()) {
            return null;
        }
        HashSet<String> installedAppSet = new HashSet<>();
        // 使用快照避免并发问题
        ArrayList<AppInfo> snapshot = new ArrayList<>(allAppsList);
        for (ItemInfo info : snapshot) {
            if (info != null) {
                String pkg = info.getTargetPackage();
                if (!TextUtils.isEmpty(pkg)) {
                    installedAppSet.add(pkg);
                }
            }
        }
        return installedAppSet;
    }

    /**
     * Returns null when the launcher, its model or the background app list is missing.
     */
    private HashSet<String> getInstalledAppSet(Launcher launcher) {
        if (launcher != null && launcher.getModel() != null && launcher.getModel().getBgAllAppsList() != null) {
            return getInstalledAppSet(launcher.getModel().getBgAllAppsList().data);
        } else {
            return null;
        }
    }

    /**
     * Collects target packages of shortcut and deep-shortcut items on the workspace and one level
     * inside folders; never returns null, an empty set when the model is unavailable.
     */
    private HashSet<String> getInstalledShortCut(Launcher launcher) {
        HashSet<String> installedAppSet = new HashSet<>();
        if (launcher != null && launcher.getModel() != null && launcher.getModel().mBgDataModel != null) {
            launcher.getModel().mBgDataModel.workspaceItems.forEach(item -> {
                if (item != null) {
                    if ((item.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT || item.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) && item.getTargetPackage() != null) {
                        installedAppSet.add(item.getTargetPackage());
                        // Returning from the lambda only moves on to the next workspace item.
                        return;
                    }
                }
                if (item != null && item.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER && item instanceof FolderInfo) {
                    CopyOnWriteArrayList<WorkspaceItemInfo> workspaceItemInfos = ((FolderInfo) item).contents;
                    if (workspaceItemInfos != null) {
                        workspaceItemInfos.forEach(folderItem -> {
                            if (folderItem != null) {
                                if ((folderItem.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT || folderItem.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT)
                                        && folderItem.getTargetPackage() != null) {
                                    installedAppSet.add(folderItem.getTargetPackage());
                                }
                            }
                        });
                    }
                }
            });
        }
        return installedAppSet;
    }

    /**
     * Never null: an unknown package gives 0.0.
     */
    public Double getPackageLaunchCount(String pkg) {
        Double launchCount = launchCountListGet(mAppLaunchCountsList, pkg);
        return launchCount != null ? launchCount : 0;
    }

    /**
     * Reloads counts from the asset, then prunes and fills them with the set stored by
     * clearInvalidAppCategory if there is one; the stored set is used once and then cleared.
     */
    public void loadValidAppLauncherCount() {
        mInvalidLaunchCountMapCleared = false;
        loadAppLauncherCount();
        if (mInstalledAppSet != null && !mInstalledAppSet.isEmpty()) {
            clearInvalidAppLaunchCountImpl(mInstalledAppSet, true);
        }
        mInstalledAppSet = null;
    }

    /**
     * The asset holds whitespace-separated "package count" pairs, counts parsed as double. Pairs
     * with a bad number are skipped and an odd trailing token is ignored, e.g. "a 3 b 1.5 c" gives
     * {a:3.0, b:1.5}.
     */
    public void loadAppLauncherCount() {
        try {
            String fileName = FeatureOption.isExp ? APP_LAUNCHER_TIMES_EXP : APP_LAUNCHER_TIMES;
            byte[] data = FileOperationUtils.getAssetBytes(mContext, fileName);
            if (data == null || data.length == 0) {
                LogUtils.e(TAG, "loadAppLauncherCount failed, data is null or empty!");
                return;
            }

            String dataString = new String(data, StandardCharsets.US_ASCII);
            String[] split = dataString.split("\\s+");

            // 检查分割后的数组是否有效
            if (split.length == 0) {
                LogUtils.w(TAG, "loadAppLauncherCount: entries array is empty");
                return;
            }

            // 验证数组长度是否为偶数（用于解析键值对）
            if (split.length % 2 != 0) {
                LogUtils.w(TAG, "loadAppLauncherCount: entries array length is odd ("
                        + split.length + "), the last entry will be ignored. "
                        + "Last entry: " + split[split.length - 1]);
            }

            // 过滤掉不完整的键值对，只处理偶数长度部分
            HashMap<String, Double> launchCountsMap = new HashMap<>();
            // Stopping at length - 1 keeps i + 1 in range when the token count is odd.
            for (int i = 0; i < split.length - 1; i += 2) {
                String pkg = split[i];
                String countStr = split[i + 1];
                try {
                    double count = Double.parseDouble(countStr);
                    launchCountsMap.put(pkg, count);
                } catch (NumberFormatException e) {
                    LogUtils.e(TAG, "Invalid number format for package: " + pkg + ", count: " + countStr);
                }
            }
            // Replaced wholesale under the lock; any failure before this point keeps the previous
            // counts.
            synchronized (mAppLaunchCountsList) {
                mAppLaunchCountsList.clear();
                for (Map.Entry<String, Double> entry : launchCountsMap.entrySet()) {
                    mAppLaunchCountsList.add(Pair.create(entry.getKey(), entry.getValue()));
                }
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "loadAppLauncherCount successfully loaded " + mAppLaunchCountsList.size() + " entries");
            }
        } catch (Exception e) {
            if (LogUtils.isLoggableError()) {
                LogUtils.e(TAG, "loadAppLauncherCount e : ", e);
            }
        }
    }

    /**
     * Adds a count for one package: skipped when present, otherwise looked up in the launch-times
     * file cache and stored, or 0 when not found. If another thread stored a value between the
     * check and the put-if-absent, the file value overwrites it when they differ.
     */
    public void addInstalledAppLaunchCount(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (launchCountListGet(mAppLaunchCountsList, pkg) != null) {
            // Already have, skip
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "addInstalledAppLaunchCount: " + pkg + " already exists");
            }
            return;
        }
        long startTime = 0;
        try {
            if (LogUtils.isLoggableDebug()) {
                startTime = System.currentTimeMillis();
                LogUtils.d(TAG, "addInstalledAppLaunchCount begin: " + pkg);
            }
            if (mAppLauncherTimesFileCache == null) {
                LogUtils.w(TAG, "addInstalledAppLaunchCount: mAppLauncherTimesFileCache is null"+pkg);
                return;
            }
            Double count = mAppLauncherTimesFileCache.searchLaunchCount(pkg);
            if (count != null) {
                Double existing = launchCountListPutIfAbsent(mAppLaunchCountsList, pkg, count);
                if (existing != null) {
                    // Already present -> check if mismatch
                    if (!existing.equals(count)) {
                        launchCountListPut(mAppLaunchCountsList, pkg, count);
                    }
                }
                if (LogUtils.isLoggableInfo()) {
                    long cost = System.currentTimeMillis() - startTime;
                    LogUtils.i(TAG, "addInstalledAppLaunchCount: " + pkg + " -> " + count + ", cost: " + cost + "ms");
                }
            } else {
                launchCountListPutIfAbsent(mAppLaunchCountsList, pkg, 0);
                if (LogUtils.isLoggableInfo()) {
                    long cost = System.currentTimeMillis() - startTime;
                    LogUtils.i(TAG, "addInstalledAppLaunchCount: " + pkg + " not found, cost: " + cost + "ms");
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "addInstalledAppLaunchCount error for package: " + pkg + " error "+e);
        }
    }

    /**
     * Removes the package's count; absent packages are ignored.
     */
    public void removeInstalledAppLaunchCount(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        Double removed = launchCountListRemove(mAppLaunchCountsList, pkg);
        if (removed != null && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "removeInstalledAppLaunchCount: " + pkg + ", removed count: " + removed);
        }
    }

    /**
     * Clears under the same lock getCachedAppCategoryFileContent loads under, so a load in
     * progress and a clear do not interleave.
     */
    private void clearAppCategoryFileCache() {
        synchronized (mCategoryFileCacheLock) {
            if (mCachedAppCategoryFileContent != null) {
                mCachedAppCategoryFileContent = null;
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "clearAppCategoryFileCache");
                }
            }
        }
    }

    /**
     * Lookup order for one new package: a carrier-map package is left alone, an extra-list package
     * gets its extra value, otherwise the cached category file is searched. A result equal to
     * TYPE_OTHER's index, which is also what a failed search returns, is not stored, so readers
     * use their own fallback.
     */
    public void addInstalledAppCategory(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        long startTime = 0;
        if (LogUtils.isLoggableDebug()) {
            startTime = System.currentTimeMillis();
            LogUtils.d(TAG, "addInstalledAppCategory begin: " + pkg);
        }
        if (mCarrierCategoryAppMap != null && mCarrierCategoryAppMap.containsKey(pkg)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "addInstalledAppCategory: " + pkg + " found in carrier map");
            }
            return;
        }
        if (categoryListContainsKey(mExtraAppCategoryList, pkg)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "addInstalledAppCategory: " + pkg + " found in extra map");
            }
            categoryListPut(mAllAppCategoryList, pkg, categoryListGet(mExtraAppCategoryList, pkg));
            return;
        }
        try {
            String fileContent = getCachedAppCategoryFileContent();
            if (fileContent == null || fileContent.isEmpty()) {
                LogUtils.w(TAG, "addInstalledAppCategory: app_category file is empty");
                return;
            }
            int categoryValue = searchCategoryInFile(fileContent, pkg);
            if (categoryValue != CategoryType.TYPE_OTHER.getIndex()) {
                categoryListPut(mAllAppCategoryList, pkg, categoryValue);
            }
            if (LogUtils.isLoggableDebug()) {
                long endTime = System.currentTimeMillis();
                LogUtils.d(TAG, "addInstalledAppCategory: " + pkg + " -> " + categoryValue
                        + ", cost: " + (endTime - startTime) + "ms");
            }
            // Reached only after a non-empty file was read, so each use restarts the 10-second
            // countdown.
            scheduleCacheClearIfNeeded();
        } catch (Exception e) {
            LogUtils.e(TAG, "addInstalledAppCategory error for package: " + pkg + " error "+e);
        }
    }

    /**
     * Double-checked caching: the volatile field is read without the lock first, then checked
     * again under it. A missing or empty file returns null without caching, so the next call tries
     * again.
     */
    private String getCachedAppCategoryFileContent() {
        String content = mCachedAppCategoryFileContent;
        if (content != null) {
            return content;
        }
        synchronized (mCategoryFileCacheLock) {
            if (mCachedAppCategoryFileContent != null) {
                return mCachedAppCategoryFileContent;
            }
            long startTime = System.currentTimeMillis();
            try {
                byte[] fileData = FileOperationUtils.getCategoryMapBytes(mContext, ASSETS_MAIN_APP_CATEGORY_NAME);
                if (fileData == null || fileData.length == 0) {
                    LogUtils.w(TAG, "getCachedAppCategoryFileContent: app_category file is empty");
                    return null;
                }
                String fileContent = new String(fileData, StandardCharsets.US_ASCII);
                mCachedAppCategoryFileContent = fileContent;
                if (LogUtils.isLoggableInfo()) {
                    long endTime = System.currentTimeMillis();
                    LogUtils.i(TAG, "cached app_category file, " + (endTime - startTime) + "ms");
                }
                return fileContent;
            } catch (Exception e) {
                LogUtils.e(TAG, "Error loading app_category file", e);
                return null;
            }
        }
    }

    /**
     * Finds the package followed by a space and preceded by the start or a space, then reads the
     * value up to the next space. E.g. in "xa.b 5 a.b 3", pkg "a.b" first matches at 1 but follows
     * 'x', so the search resumes and matches at 7, giving 3. No match, no value or a non-digit
     * value gives TYPE_OTHER's index.
     */
    private int searchCategoryInFile(String fileContent, String pkg) {
        if (fileContent == null || fileContent.isEmpty()) {
            return CategoryType.TYPE_OTHER.getIndex();
        }
        // 构造搜索模式：包名 + 空格
        String searchPattern = pkg + " ";
        int length = fileContent.length();
        // 使用indexOf搜索包名位置
        int pos = 0;
        while (pos < length) {
            // 寻找下一个匹配的包名
            pos = fileContent.indexOf(searchPattern, pos);
            if (pos == -1) {
                // 没有找到包名，返回默认值
                return CategoryType.TYPE_OTHER.getIndex();
            }
            // 检查是否是有效的包名匹配（前面是开头或空格）
            if (pos == 0 || fileContent.charAt(pos - 1) == ' ') {
                // 跳过包名和空格，找到数字开始位置
                int numStart = pos + searchPattern.length();
                // 跳过可能的额外空格
                while (numStart < length && fileContent.charAt(numStart) == ' ') {
                    numStart++;
                }
                if (numStart >= length) {
                    // 到达末尾，返回默认值
                    return CategoryType.TYPE_OTHER.getIndex();
                }
                // 解析数字
                int numEnd = numStart;
                while (numEnd < length && fileContent.charAt(numEnd) != ' ') {
                    numEnd++;
                }
                int categoryValue = parseIntFromSubstring(fileContent, numStart, numEnd);
                return (categoryValue >= 0) ? categoryValue : CategoryType.TYPE_OTHER.getIndex();
            }
            // 包名不匹配，继续搜索
            pos++;
        }
        return CategoryType.TYPE_OTHER.getIndex();
    }

    /**
     * Runs the load on the caller's thread. It returns at once when the map is live and the last
     * load finished; otherwise it claims the next version, e.g. 1 after 0 or -1, or 4 while
     * version 3 runs, which makes that load stop at its next checkpoint.
     */
    public void loadCategoryMap(ArrayList<AppInfo> allAppsList) {
        int version;
        synchronized (mLoadCategoryMapLock) {
            if (!mAllCategoryMapCleared && mLoadCategoryMapVersion < 0) {
                return;
            }
            version = mLoadCategoryMapVersion >= 0 ? mLoadCategoryMapVersion + 1 : 1;
            mLoadCategoryMapVersion = version;
            mAllCategoryMapCleared = false;
        }
        // A null or empty app list leads to the unfiltered load in loadCategoryMapImpl.
        HashSet<String> installedAppSet = getInstalledAppSet(allAppsList);
        String caller = "";
        if (LogUtils.isLoggableInfo()) {
            caller = Debug.getCallers(5);
        }
        loadCategoryMapImpl(installedAppSet, version, caller);
    }

    /**
     * Only reloads after clearCategoryMap or before any load has claimed a version; the version is
     * claimed here, under the lock, and the load itself runs on the thread pool.
     */
    public void reloadCategoryMapIfNeeded(Launcher launcher) {
        HashSet<String> installedAppSet = getInstalledAppSet(launcher);
        // 检查是否需要重新加载
        int version;
        synchronized (mLoadCategoryMapLock) {
            if (!mAllCategoryMapCleared) {
                return;
            }
            version = mLoadCategoryMapVersion >= 0 ? mLoadCategoryMapVersion + 1 : 1;
            mLoadCategoryMapVersion = version;
            mAllCategoryMapCleared = false;
        }
        Executors.THREAD_POOL_EXECUTOR.execute(() -> loadCategoryMapInBackground(installedAppSet, version));
    }

    /**
     * Removes the package's category from the main list only; extra and carrier entries stay.
     */
    public void removeInstalledAppCategory(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        Integer removedCategory = categoryListRemove(mAllAppCategoryList, pkg);
        if (removedCategory != null && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "removeInstalledAppCategory: " + pkg + ", removed category: " + removedCategory);
        }
    }

    public void updateCarrierAppMap() {
        if (AppFeatureUtils.INSTANCE.getHasCarrierCategoryFolder()) {
            loadCarrierAppMap();
        }
    }

    /**
     * aliasName holds a category value, with -1 meaning none; the fallback matches
     * getRecommendCategoryType's name check.
     */
    public String getCategoryType(int aliasName, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return CategoryType.TYPE_OTHER.getAliasName();
        }
        if (aliasName != -1) {
            return AppCategoryType.folderTypeToEnumCategoryType(aliasName);
        } else {
            if (packageName.contains(PACKAGE_NAME_GAME)) {
                return CategoryType.TYPE_GAMES.getAliasName();
            } else {
                return CategoryType.TYPE_OTHER.getAliasName();
            }
        }
    }

    /**
     * The component string is passed on only for the contacts package from BrandComponentUtils,
     * otherwise null. A non-empty answer from CategoryMoveHelper wins; else the recommended type
     * from getRecommendCategoryType is returned.
     */
    public String getUserDbOrRecommendedCategoryType(String pkg, ComponentName componentName) {
        if (TextUtils.isEmpty(pkg)) {
            return CategoryType.TYPE_OTHER.getAliasName();
        }
        String targetClass = null;
        if (componentName != null) {
            targetClass = componentName.flattenToString();
        }
        if (pkg.equals(BrandComponentUtils.getString(BrandComponentUtils.OPLUS_CONTACTS_PACKAGENAME)) && targetClass != null && !targetClass.isEmpty()) {
            targetClass = targetClass;
        } else {
            targetClass = null;
        }
        String categoryType = CategoryMoveHelper.getCategoryFromMap(pkg, targetClass);
        if (!TextUtils.isEmpty(categoryType)) {
            return categoryType;
        }
        return getRecommendCategoryType(pkg);
    }
}
