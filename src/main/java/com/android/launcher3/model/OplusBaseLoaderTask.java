/*
 * Runs one launcher load pass: run() calls prepare() to reset cached model state and migrate
 * layouts, loadAllApps() to list launchable activities for each user profile,
 * loadAndBindWorkspace() to bind the hotseat, the visible screens and then the rest, and finally
 * icon caching, deep shortcuts, widgets and pending static shortcuts. Model data shared with other
 * threads is changed inside synchronized (mBgDataModel) blocks. verifyNotStopped() sits between
 * steps so a stopped task leaves early without committing. When batch binding is allowed, the
 * all-apps list is bound in slices between workspace steps, tracked by the three mAllAppsBatch
 * counters. Subclasses supply the sort comparator and completion hooks.
 */
package com.android.launcher3.model;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Debug;
import android.os.Handler;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.MutableInt;
import android.util.Pair;
import android.util.TimingLogger;

import androidx.appcompat.widget.ErrorLogAndLayoutHelper;

import com.android.common.LauncherApplication;
import com.android.common.LauncherAssetManager;
import com.android.common.config.FeatureOption;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.rus.CanAddIconToLauncherManager;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.CacheUtils;
import com.android.common.util.ConfigurationWrapper;
import com.android.common.util.IconUtils;
import com.android.common.util.LauncherLayoutUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.common.util.TemporaryCacheHelper;
import com.android.common.util.UxConfigUtils;
import com.android.launcher.AppLimitedStartUpManager;
import com.android.launcher.LaunchComponentAliasVerifier;
import com.android.launcher.Launcher;
import com.android.launcher.NewUpdatedAppsManager;
import com.android.launcher.OplusFavoritesProvider;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher.backup.backrestore.restore.OplusLayoutCompatManager;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.backup.util.ShortcutUtils;
import com.android.launcher.custom.CustomizeRestrictionManager;
import com.android.launcher.db.DbTracker;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.layout.CustomLayoutHelper;
import com.android.launcher.layout.LayoutPrefsUtils;
import com.android.launcher.layout.LayoutUtilsManager;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.model.FindSpaceHelper;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.sellmode.SaleModeWidgetController;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.theme.OplusUIEngine;
import com.android.launcher3.AppFilter;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherProvider;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.OplusLauncherProvider;
import com.android.launcher3.Utilities;
import com.android.launcher3.aer.AerWorkIconManager;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.allapps.AllAppsLoaderHelper;
import com.android.launcher3.hotseat.HotseatItemUtils;
import com.android.launcher3.hotseat.expand.ExpandItemUpdateHelper;
import com.android.launcher3.hotseat.expand.ExpandSwitchHelper;
import com.android.launcher3.hotseat.expand.ExpandUtils;
import com.android.launcher3.hotseat.subscribe.SubscribeDataManager;
import com.android.launcher3.icons.BaseCachingLogic;
import com.android.launcher3.icons.ComponentWithLabelAndIcon;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.icons.OplusLauncherActivityCachingLogic;
import com.android.launcher3.icons.ShortcutKeyConsumer;
import com.android.launcher3.icons.cache.IconCacheUpdateHandler;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.ota.AddCardManager;
import com.android.launcher3.pm.AppArchiveManager;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.shortcuts.NoBadgeShortcutHelper;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSet;
import com.android.launcher3.util.OplusTwoPanelUtils;
import com.android.launcher3.util.OplusWSNAnimationHelper;
import com.android.launcher3.util.PackageManagerHelper;
import com.android.launcher3.util.PackageUserKey;
import com.android.quickstep.RecentsModel;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.ContextExtKt;
import com.oplus.basecommon.util.IOUtils;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.basecommon.util.TraceHelper;
import com.oplus.uxicon.ui.util.UxIconPackHelper;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kotlin.Triple;

public abstract class OplusBaseLoaderTask extends LoaderTask {

    /**
     * Text pieces reused when loadSpecificScreenItems builds its log lines and DbTracker reason
     * strings.
     */
    public static final String LOG_CONSTANT_LOAD_SPECIFIC = "loadSpecificScreenItems update ";
    public static final String LOG_CONSTANT_CONTAINER = " container:";
    /**
     * Shared-preference keys under which clearIconDbIfThemeChanged keeps the last theme flag,
     * dark-icon flag, theme icon color, icon style and icon pack name it saw; a stored value that
     * differs from the current configuration counts as a theme change.
     */
    public static final String PREF_THEME_CHANGE_FLAG = "theme_change_flag";
    public static final String PREF_DEVELOPMENT_MODE_FLAG = "development_mode_flag";
    public static final String PREF_ICON_DARK_FLAG = "icon_dark_flag";
    public static final String PREF_THEME_ICON_FLAG = "theme_icon_flag";
    public static final String PREF_ICON_STYLE_FLAG = "icon_style_flag";
    public static final String PREF_ICON_PKG_NAME = "icon_pkg_name";
    public static final String LOG_CONSTANT_SCREEN_ID = ",screenId:";
    /**
     * Used when the system setting holds no theme id, and as the default of the stored id; on a
     * device with neither set, both sides read "-1" and no uuid change is reported.
     */
    public static final String DEFAULT_THEME_UUID = "-1";
    /**
     * Default number of all-apps entries bound in one batch; loadAndBindWorkspace uses the total
     * app count instead when AllAppsLoaderHelper.noNeedBatchLoad() is true.
     */
    private static final int ALL_APPS_BATCH_SIZE = 24;
    /**
     * Marks mDarkIconFlagArray as not filled by clearIconDbIfThemeChanged, so inspectSwitch works
     * the flag out from the native configuration instead.
     */
    private static final int INVALID_DARKICON_FLAG = -1;
    /**
     * Stored icon version numbers, read only on an OTA update; a missing entry reads as -1, so the
     * first comparison after an OTA always sees a difference unless the current version is also
     * -1.
     */
    private static final String PREF_LAUNCHER_ICON_VERSION_FLAG = "launcher_icon_version_flag";
    public static final String THEME_UUID_KEY = BrandComponentUtils.getString(BrandComponentUtils.OPLUSBASELOADERTASK_THEME_UUID_KEY);
    private static final String PREF_UX_ICON_VERSION_FLAG = "ux_icon_version_flag";
    /**
     * Per-mode markers for swapAppPositionByFeature: 0 means the swap has not been scheduled in
     * that mode, 1 means it has.
     */
    private static final String PREF_STANDARD_MODE_SWAP_EXECUTED = "standard_mode_swap_executed";
    private static final String PREF_DRAWER_MODE_SWAP_EXECUTED = "drawer_mode_swap_executed";
    /**
     * Collator for the default locale, shared by every comparison in PACKAGE_CLASS_NAME_COMPARATOR
     * so names sort by locale rules rather than raw char codes.
     */
    private static final Collator sCollator = Collator.getInstance();

    private static final String LOAD_BIND_WORKSPACE_TAG = "loadAndBindWorkspace";
    /**
     * Columns read for each favorites row by OplusLoaderCursor; getSpecificScreenCursor may append
     * "recommendId" after the last entry, which leaves the indexes noted here unchanged.
     */
    private static final String[] PROJECTION = {
            "_id",                       // 0
            "title",                     // 1
            "intent",                    // 2
            "container",                 // 3
            "screen",                    // 4
            "cellX",                     // 5
            "cellY",                     // 6
            "spanX",                     // 7
            "spanY",                     // 8
            "itemType",                  // 9
            "appWidgetId",               // 10
            "appWidgetProvider",         // 11
            "iconPackage",               // 12
            "iconResource",              // 13
            "restored",                  // 14
            "profileId",                 // 15
            "rank",                      // 16
            "options",                   // 17
            "user_id",                   // 18
            "card_type",                 // 19
            "card_host_id",              // 20
            "service_id",                // 21
            "card_category",             // 22
            "editable_attributes",       // 23
            "theme_card_identification", // 24
            "vCellX",                    // 25
            "vCellY"                     // 26
    };
    /**
     * Orders items by user, then package, then class name, all compared as text with the shared
     * collator; a null item or one with no target component sorts before any complete item, and
     * two such items compare equal.
     */
    public static final Comparator<ItemInfo> PACKAGE_CLASS_NAME_COMPARATOR = new Comparator<ItemInfo>() {
        @Override
        public final int compare(ItemInfo a, ItemInfo b) {
            // Null checks come before component access; for example compare(null, x) returns -1
            // and compare(null, null) returns 0 without touching any field.
            if (a == null) {
                LogUtils.w(TAG, "PACKAGE_CLASS_NAME_COMPARATOR.compare. a = null, b = " + b);
                return b == null ? 0 : -1;
            } else if (b == null) {
                LogUtils.w(TAG, "PACKAGE_CLASS_NAME_COMPARATOR.compare. a = " + a + ", b = null");
                return 1;
            }

            // Items with no target component, such as ones not built from a component, are grouped
            // before component items instead of causing a NullPointerException further down.
            if (a.getTargetComponent() == null) {
                LogUtils.w(TAG, "PACKAGE_CLASS_NAME_COMPARATOR.compare. a.component = null, b = " + b);
                return b.getTargetComponent() == null ? 0 : -1;
            } else if (b.getTargetComponent() == null) {
                LogUtils.w(TAG, "PACKAGE_CLASS_NAME_COMPARATOR.compare. a = " + a + ", b.component = null");
                return 1;
            }

            // The user handles are compared through their string forms, so user order here is
            // collator text order, not numeric order.
            final int keyDiff = getCollator().compare(a.user.toString(), b.user.toString());

            // Package decides first; only equal packages fall through to the class name, e.g. two
            // activities of one package are ordered by class name alone.
            if (keyDiff == 0) {
                final int diffPackageName = getCollator().compare(
                        a.getTargetComponent().getPackageName(),
                        b.getTargetComponent().getPackageName()
                );
                if (diffPackageName == 0) {
                    return getCollator().compare(
                            a.getTargetComponent().getClassName(),
                            b.getTargetComponent().getClassName()
                    );
                } else {
                    return diffPackageName;
                }
            } else {
                return keyDiff;
            }
        }
    };
    /**
     * Static, so it survives across loader tasks in the same process; it turns false only after
     * the OTA branch of clearIconDbIfThemeChanged has cleared the icon database, which stops later
     * loads in this process from repeating that clear.
     */
    private static boolean sFirstLoad = true;
    /**
     * Pinned shortcuts reported by the system, filled in prepare() and extended with re-pinned
     * ones; the item processor and loadAndBindExtraPinnedShortcut look items up here by key.
     */
    private final Map<ShortcutKey, ShortcutInfo> mShortcutKeyToPinnedShortcuts = new HashMap<>();
    /**
     * Per-user tables keyed by long ids as filled by
     * ShortcutUtils.initAllUserPinnedShortcutsAndUnlockedUsers; mAllUsers is copied into every
     * cursor built by getSpecificScreenCursor.
     */
    private final LongSparseArray<UserHandle> mAllUsers = new LongSparseArray<>();
    private final LongSparseArray<Boolean> mQuietMode = new LongSparseArray<>();
    private final LongSparseArray<Boolean> mUnlockedUsers = new LongSparseArray<>();
    /**
     * Packages collected during item processing; if boot has not completed, finishLoadWorkspace
     * hands them to an SdCardAvailableReceiver.
     */
    private final Set<PackageUserKey> mPendingPackages = new HashSet<>();
    /**
     * Replaced in prepare() with the active install sessions at load start; the same map feeds the
     * icon session cache, the first-screen broadcast and the item processor.
     */
    private HashMap<PackageUserKey, PackageInstaller.SessionInfo> mInstallingPkgs = new HashMap<>();
    /**
     * One-slot array used as an out-parameter so the static clearIconDbIfThemeChanged can hand
     * back the dark-icon flag it computed; it holds -1 until that method fills it.
     */
    private final int[] mDarkIconFlagArray = new int[1];
    private final AppFilter mAppFilter;
    private final OplusLauncherAppsCompat mLauncherAppsCompat;
    private PackageManagerHelper mPmHelper;
    private boolean mIsSafeMode;
    private boolean mIsSdCardReady;
    /**
     * Result of the theme check in prepare(); when true, loadAndBindWorkspace notifies favorites
     * observers and inspectSwitch stores the new dark-icon flag. While icons are switching the
     * check is skipped and the value left by an earlier call stays.
     */
    private boolean mIsIconThemeChanged;
    private NewUpdatedAppsManager mNewUpdatedAppsManager = null;
    /**
     * Apps per all-apps batch; reset in loadAndBindWorkspace and changed by the two
     * refreshBatchSize methods, so mAllAppsBatchCount must be recomputed whenever this changes.
     */
    private int mAllAppsBatchSize = ALL_APPS_BATCH_SIZE;
    // index from zero
    private int mAllAppsBatchIndex = 0;
    // count from one, calculated by mAllAppsBatchSize
    private int mAllAppsBatchCount = 0;
    /**
     * The same object as mResults, typed as OplusBaseLoaderResults; the constructor cast throws
     * ClassCastException if another LoaderResults type is passed.
     */
    OplusBaseLoaderResults mColorLoaderResults;
    OplusLauncherModel mLauncherModel;
    /**
     * Writer that FindSpaceHelper uses to save positions found for extra and no-position items.
     */
    OplusModelWriter mModelWrite;

    /**
     * Takes the result object, the model and its writer from the app state; the loader is not
     * started here, run() does the work.
     */
    public OplusBaseLoaderTask(LauncherAppState app, AllAppsList bgAllAppsList,
                               BgDataModel bgModel, ModelDelegate modelDelegate, LoaderResults results) {
        super(app, bgAllAppsList, bgModel, modelDelegate, results);
        setTag("Base");
        mAppFilter = OplusAppFilter.newInstance(app.getContext());
        mColorLoaderResults = (OplusBaseLoaderResults) results;
        mLauncherModel = app.getModel();
        mModelWrite = mLauncherModel.getWriter(false, false, null);
        mLauncherAppsCompat = OplusLauncherAppsCompat.getInstance(mApp.getContext());
        // Starts the dark-icon slot at the invalid value so inspectSwitch can tell whether
        // clearIconDbIfThemeChanged filled it.
        mDarkIconFlagArray[0] = -1;
        if (LogUtilsConfig.DEBUG_ICON_CACHE) {
            LogUtils.toFile(TAG, "OplusBaseLoaderTask,start loader task,Caller=" +
                    Debug.getCallers(10));
        }
    }

    /**
     * Releases the morph, fancy and cluster icons held by an item, so prepare() can drop them
     * before the model is cleared.
     */
    public static void clearUpIcons(ItemInfo itemInfo) {
        clearUpItemIcon(itemInfo);
    }

    /**
     * Adds the shortcut key of one workspace item to the given set.
     */
    public static void addPinnedShortcutKey(HashSet<ShortcutKey> shortcutKeys, WorkspaceItemInfo item) {
        putShortcutKey(shortcutKeys, item);
    }

    /**
     * Adds keys for every shortcut item inside a container; a container with no shortcut list adds
     * nothing.
     */
    public static void addContainerShortcutKeys(HashSet<ShortcutKey> shortcutKeys, ShortcutContainerInfo container) {
        putContainerShortcutKeys(shortcutKeys, container);
    }

    public static Collator getCollator() {
        return sCollator;
    }

    /**
     * Adds the visible activities of every profile to mBgAllAppsList in loadAllAppsInner order,
     * records the slowest single add for the cost log, sets list flags and then runs the
     * onAllAppsLoaded hook; the returned activity list keeps the same order and later feeds the
     * icon-cache update in run().
     */
    @Override
    public List<LauncherActivityInfo> loadAllApps(List<Triple<WorkspaceItemInfo, AppInfo, LauncherActivityInfo>> outHidedAppList) {
        final List<LauncherActivityInfo> allActivityList = new ArrayList<>();
        final long t = System.currentTimeMillis();
        final Context context = mApp.getContext();
        DeepProtectedAppsManager appsManager = DeepProtectedAppsManager.getInstance(mApp.getContext());
        List<Triple<UserHandle, List<AppInfo>, List<LauncherActivityInfo>>> lists =
                loadAllAppsInner(
                        context,
                        mUserManager,
                        (OplusAppFilter) mAppFilter,
                        mLauncherAppsCompat,
                        appsManager,
                        mNewUpdatedAppsManager,
                        outHidedAppList
                );
        long itemLoadMaxTime = 0;
        CharSequence appLabel = null;

        for (Triple<UserHandle, List<AppInfo>, List<LauncherActivityInfo>> userApps : lists) {
            final List<AppInfo> apps = userApps.getSecond();
            final List<LauncherActivityInfo> activityInfoList = userApps.getThird();

            // The AppInfo and activity lists of one profile are parallel: entry i of each
            // describes the same activity.
            for (int i = 0; i < activityInfoList.size(); i++) {
                final AppInfo info = apps.get(i);
                final LauncherActivityInfo activityInfo = activityInfoList.get(i);

                // Each add is timed alone so the log can name the app whose add took longest.
                final long itemStart = System.currentTimeMillis();
                mBgAllAppsList.add(info, false/*isUpdate*/, activityInfo);
                onAddAppWhileLoad(info);
                allActivityList.add(activityInfo);
                final long itemTime = System.currentTimeMillis() - itemStart;
                if (itemTime > itemLoadMaxTime) {
                    appLabel = info.title;
                    itemLoadMaxTime = itemTime;
                }
            }
        }

        // Each call sets or clears one flag bit of the list from the boolean beside it: any
        // profile in quiet mode, the shortcut permission, and permission to change quiet mode.
        mBgAllAppsList.setFlags(2,
                mUserManagerState.isAnyProfileQuietModeEnabled());
        mBgAllAppsList.setFlags(1,
                PackageManagerHelper.hasShortcutsPermission(mApp.getContext()));
        mBgAllAppsList.setFlags(4,
                context.checkSelfPermission("android.permission.MODIFY_QUIET_MODE") == PackageManager.PERMISSION_GRANTED);
        // Replaces the list of apps recorded as added, so what the adds above put there is not
        // carried forward.
        mBgAllAppsList.added = new ArrayList<>();

        onAllAppsLoaded();

        final long loadAllCost = System.currentTimeMillis() - t;

        // An empty result is counted as 1 to keep the division safe; for 0 apps and 120 ms total
        // the log shows count 1 and average 120.
        final int listCostSize = allActivityList.isEmpty() ? 1 : allActivityList.size();
        final long loadAverageCost = loadAllCost / listCostSize;
        LogUtils.d(TAG, "[cost]loadAllApps: count: ", listCostSize,
                ", [cost]: ", loadAllCost,
                ", average: ", loadAverageCost,
                ", max: ", itemLoadMaxTime, " [", appLabel, "]"
        );

        return allActivityList;
    }

    /**
     * Builds, for each user profile with launchable activities, a triple of the user, its visible
     * AppInfo list and the matching activities. Activities banned by customization are dropped;
     * ones the app filter rejects are dropped too, and only if their package is deep-protected
     * does a hidden placeholder item go to outHidedAppList and the protected-apps manager. Returns
     * null when userManager is null; a profile with no activities gets no triple.
     */
    public static List<Triple<UserHandle, List<AppInfo>, List<LauncherActivityInfo>>> loadAllAppsInner(
            Context context,
            UserManager userManager,
            OplusAppFilter appFilter,
            OplusLauncherAppsCompat launcherAppsCompat,
            DeepProtectedAppsManager appsManager,
            NewUpdatedAppsManager newUpdatedAppsManager,
            List<Triple<WorkspaceItemInfo, AppInfo, LauncherActivityInfo>> outHidedAppList
    ) {
        // The list is cleared before the null-userManager return, so a caller never sees entries
        // from an earlier call.
        if (outHidedAppList != null) {
            // The caller receives the hidden app list through "outHidedAppList",
            // so it must be emptied first.
            outHidedAppList.clear();
        }

        if (userManager == null) {
            LogUtils.d(TAG, "loadAllAppsInner, userManager == null, return null");
            return null;
        }
        List<Triple<UserHandle, List<AppInfo>, List<LauncherActivityInfo>>> resultList = new ArrayList<>();
        final List<WorkspaceItemInfo> allHiddenItems = new ArrayList<>();
        for (UserHandle user : userManager.getUserProfiles()) {
            final List<AppInfo> apps = new ArrayList<>();
            final List<LauncherActivityInfo> orgActivityInfos = new ArrayList<>();

            // A null launcherAppsCompat gives every profile a null activity list, so no profile is
            // added.
            final List<LauncherActivityInfo> activities = launcherAppsCompat == null ? null :
                    launcherAppsCompat.getActivityList(null, user);

            LogUtils.toFile(TAG, "loadAllApps apps.size()= "
                    + (activities == null ? 0 : activities.size()));
            if (activities == null || activities.isEmpty()) {
                continue;
            }
            // Read once per profile and passed to each AppInfo so apps of a quiet profile are
            // built in that state.
            final boolean quiteModeEnabled = userManager.isQuietModeEnabled(user);
            for (int i = 0; i < activities.size(); i++) {
                LauncherActivityInfo activity = activities.get(i);
                ComponentName appComponentName = activity.getComponentName();
                // Customization bans win over everything else: such an activity gets neither a
                // visible entry nor a hidden placeholder.
                if (appComponentName != null &&
                        CustomizeRestrictionManager.isCustomizeIconBannedInLauncher(appComponentName.getPackageName())) {
                    LogUtils.toFile(TAG, "loadAllApps Filter, company customize icon banned in launcher package = " + appComponentName.getPackageName());
                    continue;
                }
                // An activity counts as filtered only when the filter rejects it and its package
                // is not one the user added an icon for; a null component never counts as filtered
                // and goes to the visible list.
                boolean isAppFilterHited =
                        appFilter != null && !appFilter.shouldShowApp(appComponentName, user)
                                && appComponentName != null
                                && !IconUtils.isUserAddedIcon(context, appComponentName.getPackageName());
                if (isAppFilterHited) {
                    String currentPackageName = appComponentName.getPackageName();
                    // Only a deep-protected package gets a placeholder item; other filtered
                    // activities are logged and skipped with nothing recorded.
                    if ((appsManager != null) &&
                            (appsManager.isPackageProtected(currentPackageName,
                                    user))) {
                        AppInfo protectedInfo = new AppInfo(context, activity, user);
                        // The placeholder copies the intent and user of the protected app and is
                        // marked as a hidden application item, so later code can match it without
                        // a screen position.
                        WorkspaceItemInfo hidedAppEmptyInfo = new
                                WorkspaceItemInfo();
                        hidedAppEmptyInfo.intent = protectedInfo.intent;
                        hidedAppEmptyInfo.user = user;
                        hidedAppEmptyInfo.mIsHiddenWorkSpaceItem = true;
                        hidedAppEmptyInfo.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
                        if (newUpdatedAppsManager != null) {
                            hidedAppEmptyInfo.mIsNewUpdated =
                                    newUpdatedAppsManager.isNewUpdatedApp(currentPackageName);
                        }

                        // Each triple keeps the placeholder, its AppInfo and the activity together
                        // so run() can fill title and icon after the workspace is bound.
                        if (outHidedAppList != null) {
                            outHidedAppList.add(new Triple<>(hidedAppEmptyInfo, protectedInfo, activity));
                        }

                        LogUtils.toFile(TAG, "loadAllApps need add hiddenItems = " +
                                currentPackageName);
                        allHiddenItems.add(hidedAppEmptyInfo);

                    }
                    LogUtils.toFile(TAG, "loadAllApps Filter, not shouldShowApp package = " +
                            currentPackageName);
                    continue;
                }
                AppInfo info = new AppInfo(activity, user, quiteModeEnabled);
                if ((newUpdatedAppsManager != null) && (appComponentName != null)) {
                    info.mIsNewUpdated = newUpdatedAppsManager.isNewUpdatedApp(appComponentName.getPackageName());
                }
                // The label is not read here; the title starts empty.
                info.title = "";
                apps.add(info);
                orgActivityInfos.add(activity);
            }

            resultList.add(new Triple<>(user, apps, orgActivityInfos));
        }
        // initItems receives the placeholders from all profiles in one call, and is also called
        // with an empty list when nothing is protected.
        if (appsManager != null) {

            LogUtils.i(TAG, "loadAllApps-allHiddenItems.size:" + allHiddenItems.size());
            appsManager.initItems(allHiddenItems);
        }

        return resultList;
    }

    /**
     * Compares the current theme settings with the values stored last time and returns whether any
     * differ. With clear set and a change found, it empties the launcher and recents icon caches
     * and stores the new values. Separately, on the first OTA load in the process, icon version
     * changes also clear the icon database. The computed dark-icon flag is written to
     * darkIconFlagArray[0] when the icon config is loaded.
     */
    public static boolean clearIconDbIfThemeChanged(Context context, IconCache iconCache, boolean clear, int[] darkIconFlagArray) {
        long startTime = System.currentTimeMillis();
        final ContentResolver resolver = context.getContentResolver();
        boolean changed = false;
        String lastThemeUUid = "";
        boolean themeUuidChange = false;
        String uuidKey = THEME_UUID_KEY;
        // The theme id comes from a system setting; an empty value is treated as
        // DEFAULT_THEME_UUID so it compares equal to the stored default.
        String currentTheme = Settings.System.getString(resolver, uuidKey);
        if (TextUtils.isEmpty(currentTheme)) {
            LogUtils.d(TAG, "clearIconDbIfThemeChanged currentTheme = " + currentTheme);
            currentTheme = DEFAULT_THEME_UUID;
        }
        Configuration configuration;
        try {
            // A RemoteException is rethrown unchecked, so a failed configuration read aborts the
            // load instead of guessing.
            configuration = ActivityManager.getService().getConfiguration();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        if (configuration == null) {
            LogUtils.i(TAG, "get configuration is null !");
            return false;
        }
        final String currentPkgName = UxIconPackHelper.getIconPackName(configuration);
        String lastPkgName = "";
        long lastIconStyle = 0;
        boolean iconStyleChange = false;
        long iconStyle = 0;
        long lastThemeIconColor = 0;
        boolean themeIconColorChange = false;
        long themeIconColor = 0;
        boolean isDefaultTheme = OplusUIEngine.isDefaultTheme();
        // Icon style and theme icon color are compared only under the default theme; under another
        // theme both stay 0 and never count as changed.
        if (isDefaultTheme) {
            lastIconStyle = LauncherSharedPrefs.getLong(context, PREF_ICON_STYLE_FLAG, 0);
            iconStyle = ConfigurationWrapper.getUxIconConfig(configuration);
            if (iconStyle != lastIconStyle) {
                iconStyleChange = true;
                changed = true;
            }
            lastThemeIconColor = LauncherSharedPrefs.getLong(context, PREF_THEME_ICON_FLAG, 0);
            themeIconColor = ConfigurationWrapper.getThemeIconColor(configuration);
            if (themeIconColor != lastThemeIconColor) {
                changed = true;
                themeIconColorChange = true;
            }
        }
        int lastDarkIconFlag = 0;
        int currentDarkIconFlag = 1;
        boolean darkIconFlagChange = false;
        // Without a loaded icon config the dark flag is neither compared nor reported, and
        // darkIconFlagArray keeps its prior value.
        if (LauncherIconConfig.getInstance().isIconConfigLoaded()) {
            lastDarkIconFlag = LauncherSharedPrefs.getInt(context, PREF_ICON_DARK_FLAG, 0);
            // The flag is 1 only when night mode is active and dark-mode icons are enabled; night
            // mode with dark icons off gives 0.
            currentDarkIconFlag = (configuration.isNightModeActive()
                    && LauncherIconConfig.isDarkModeIcon()) ? 1 : 0;
            if (darkIconFlagArray != null) {
                darkIconFlagArray[0] = currentDarkIconFlag;
            }
            if (currentDarkIconFlag != lastDarkIconFlag) {
                darkIconFlagChange = true;
                changed = true;
            }
        }

        int lastThemeFlag = LauncherSharedPrefs.getInt(
                context, PREF_THEME_CHANGE_FLAG, 0);
        int currentThemeFlag = ConfigurationWrapper.getThemeChanged(configuration);
        boolean themeFlagChange = false;
        if (currentThemeFlag != lastThemeFlag) {
            changed = true;
            themeFlagChange = true;
        }

        // With an empty key name the uuid comparison is skipped and the stored uuid is never
        // written.
        if (!TextUtils.isEmpty(uuidKey)) {
            lastThemeUUid = LauncherSharedPrefs.getString(context, uuidKey, DEFAULT_THEME_UUID);
            if (!lastThemeUUid.equals(currentTheme)) {
                changed = true;
                themeUuidChange = true;
            }
        }
        lastPkgName = LauncherSharedPrefs.getString(context, PREF_ICON_PKG_NAME, "");
        // The icon pack name is compared on every call, whatever the theme, so changing only the
        // pack still counts as a change.
        boolean pkgNameNotMatch = !lastPkgName.equals(currentPkgName);
        if (pkgNameNotMatch) {
            changed = true;
        }
        StringBuilder dbgInfo = new StringBuilder();
        dbgInfo.append("clearIconDbIfThemeChanged,CheckThemeStyle: changed:");
        dbgInfo.append(changed);
        dbgInfo.append(", clear:");
        dbgInfo.append(clear);
        dbgInfo.append(", DarkIconFlag: [");
        dbgInfo.append(lastDarkIconFlag);
        dbgInfo.append("-->");
        dbgInfo.append(currentDarkIconFlag);
        dbgInfo.append("], ThemeFlag: [");
        dbgInfo.append(lastThemeFlag);
        dbgInfo.append("-->");
        dbgInfo.append(currentThemeFlag);
        dbgInfo.append(", themeFlagChanged: ");
        dbgInfo.append(themeFlagChange);
        dbgInfo.append("], IconStyleFlag: [");
        dbgInfo.append(lastIconStyle);
        dbgInfo.append("-->");
        dbgInfo.append(iconStyle);
        dbgInfo.append(", styleChanged: ");
        dbgInfo.append(iconStyleChange);
        dbgInfo.append("], ThemeUuid: [");
        dbgInfo.append(lastThemeUUid);
        dbgInfo.append("-->");
        dbgInfo.append(currentTheme);
        dbgInfo.append(", themeUuidChanged: ");
        dbgInfo.append(themeUuidChange);
        dbgInfo.append("], ThemeIconFlag: [");
        dbgInfo.append(lastThemeIconColor);
        dbgInfo.append("-->");
        dbgInfo.append(themeIconColor);
        dbgInfo.append(", themeIconChanged: ");
        dbgInfo.append(themeIconColorChange);
        dbgInfo.append("], PkgName: [");
        dbgInfo.append(lastPkgName);
        dbgInfo.append("-->");
        dbgInfo.append(currentPkgName);
        dbgInfo.append("]");
        // Records whether the theme branch cleared the icon database, so the OTA branch below does
        // not clear it a second time.
        boolean bClear = false;
        LogUtils.toFile(TAG, dbgInfo.toString(), true);

        // Values are stored only when clearing was requested; with clear false the same change is
        // found and reported again next time.
        if (changed && clear) {
            if (iconCache != null) {
                iconCache.clearIconsCacheAndDb();
                bClear = true;
            }
            RecentsModel recentsModel =
                    RecentsModel.INSTANCE.getNoCreate();
            if (recentsModel != null) {
                recentsModel.getIconCache().clearCache();
            }
            if (darkIconFlagChange) {
                // Stores -1 rather than the new flag, so the next comparison differs until
                // inspectSwitch writes the real value; e.g. last 0, current 1 gives -1 here, then
                // inspectSwitch sees 1 against -1, stores 1 and flags recents.
                LauncherSharedPrefs.putInt(context, PREF_ICON_DARK_FLAG, -1);
            }
            if (iconStyleChange) {
                LauncherSharedPrefs.putLong(context, PREF_ICON_STYLE_FLAG, iconStyle);
            }
            if (themeIconColorChange) {
                LauncherSharedPrefs.putLong(context, PREF_THEME_ICON_FLAG, themeIconColor);
            }
            if (themeFlagChange) {
                LauncherSharedPrefs.putInt(context, PREF_THEME_CHANGE_FLAG, currentThemeFlag);
            }

            // The theme id is stored when either the theme flag or the id changed, so a flag-only
            // change also refreshes the stored id.
            if ((themeFlagChange || themeUuidChange) && !TextUtils.isEmpty(uuidKey)) {
                LauncherSharedPrefs.putString(context, uuidKey, currentTheme);
            }
            // The pack name is stored with any icon style or color change as well as with a pack
            // change.
            if (iconStyleChange || themeIconColorChange || pkgNameNotMatch) {
                LauncherSharedPrefs.putString(context, PREF_ICON_PKG_NAME, currentPkgName);
            }
        }
        // Runs whether or not a theme change was found. A clear is needed when the ux icon version
        // is -1 or differs from the stored one, or when the launcher icon version differs; e.g.
        // stored ux version -1 and current 5 leads to a clear and stores 5. A current value of -1
        // is never stored.
        if (LauncherModeManager.isOtaVersionUpdate()) {
            //when OTA system update,clear iconDB anyway
            if (iconCache != null && sFirstLoad) {
                LogUtils.d(TAG, " when OTA version update, clear IconDB anyway");
                int uxIconVersion = UxConfigUtils.getUxIconVersion();
                int localUxIconVersion = LauncherSharedPrefs.getInt(context, PREF_UX_ICON_VERSION_FLAG, -1);
                int launcherIconVersion = UxConfigUtils.getLauncherIconVersion(context);
                int localLauncherIconVersion = LauncherSharedPrefs.getInt(context, PREF_LAUNCHER_ICON_VERSION_FLAG, -1);
                if (LogUtils.isLoggableInfo()) {
                    StringBuilder logger = new StringBuilder("getUxIconVersion-");
                    logger.append("uxIconVersion:").append(uxIconVersion).append("-localUxIconVersion:").
                            append(localUxIconVersion).append("-launcherIconVersion:").
                            append(launcherIconVersion).append("-localLauncherIconVersion:").
                            append(localLauncherIconVersion);
                    LogUtils.i(TAG, logger.toString());
                }
                boolean needClear = false;
                if (uxIconVersion == -1 || uxIconVersion != localUxIconVersion) {
                    needClear = true;
                    if (uxIconVersion != -1) {
                        LauncherSharedPrefs.putInt(context, PREF_UX_ICON_VERSION_FLAG, uxIconVersion);
                    }
                }

                if (launcherIconVersion != localLauncherIconVersion) {
                    needClear = true;
                    LauncherSharedPrefs.putInt(context, PREF_LAUNCHER_ICON_VERSION_FLAG, launcherIconVersion);
                }

                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "clearIconDbIfThemeChanged-iconVersionChanged:" + needClear);
                }
                // sFirstLoad turns false only when this branch actually clears, so if the versions
                // match, or the theme branch already cleared, a later load in this process checks
                // again.
                if (needClear && !bClear) {
                    iconCache.clearIconsCacheAndDb();
                    sFirstLoad = false;
                }
            }
        }
        long endTime = System.currentTimeMillis();
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "clearIconDbIfThemeChanged [cost]: " + (endTime - startTime)
                    + ", changed = " + changed);
        }
        // The returned value reflects only the theme comparisons; a clear done by the OTA branch
        // does not make it true.
        return changed;
    }

    /**
     * Resets the task's cached state and readies the database before loading: the model is cleared
     * under its lock, layout migration and OTA layout changes run before default favorites, extra
     * favorites and position swaps follow, pinned shortcuts are read once user state is set up,
     * and the icon theme check comes last.
     */
    public void prepare(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        mPmHelper = new PackageManagerHelper(context);

        try {
            mIconCache.getUpdateHandler();
        } catch (Exception e) {
            LogUtils.toFile(TAG, "IconCache", e);
        }
        // Clear the cached data.
        synchronized (mBgDataModel) {
            // Cached tables from an earlier load are emptied under the model lock so other threads
            // never see old entries mixed with new ones.
            mShortcutKeyToPinnedShortcuts.clear();

            mAllUsers.clear();
            mQuietMode.clear();
            mUnlockedUsers.clear();

            mPendingPackages.clear();
            mInstallingPkgs.clear();
            // Icons are released from every loaded item before the model is cleared, since clear
            // drops the references to those items.
            mBgDataModel.itemsIdMap.forEach(itemInfo -> clearUpIcons(itemInfo));
            FolderRecommendUtils.removeFolderMarketRecommendAppInfo();
            // All-apps icon controls are kept when this load is about to end from a restore.
            if (!RestoreStateHelper.isLoaderTaskWillEndFromRestore()) {
                OplusUIEngine.clearAllAppsIconsCtrls();
            }
            mBgDataModel.clear();
            mBgAllAppsList.clear();
            // Set to null so the item processor starts without a provider map;
            // loadSpecificScreenItems stores the map the processor returns.
            mWidgetProvidersMap = null;

            mIsSafeMode = mPmHelper.isSafeMode();
            mIsSdCardReady = Utilities.isBootCompleted();
            // Store the set of current active sessions at the start of the load.
            mInstallingPkgs = mSessionHelper.getActiveSessions();

            IconCache iconCache = mApp.getIconCache();
            mInstallingPkgs.forEach(iconCache::updateSessionCache);
            // The first-screen broadcast is built from the same session snapshot that filled the
            // icon session cache, so both describe the same installs.
            mFirstScreenBroadcast = new FirstScreenBroadcast(mInstallingPkgs);
        }

        OplusLauncherModel appModel = mApp.getModel();
        if (appModel != null) {
            mNewUpdatedAppsManager = appModel.getNewUpdatedAppsManager();
            mNewUpdatedAppsManager.loadNewUpdatedAppPkgNames();
        }

        // Duplicate shortcuts are removed from the database before any layout step reads it.
        CanAddIconToLauncherManager.getInstance().
                removeDuplicateShortcutsPreferringApps(context);

        LogUtils.d(TAG, "prepare: doMigrate");
        OplusUnionGridCompatHelper.doMigrate(context);

        LogUtils.d(TAG, "prepare: switchCellsLayoutIfNeeded");
        // Grid migration and the OTA cell-layout switch run before default favorites, so favorites
        // are placed on the final grid.
        OplusLayoutCompatManager.switchCellsLayoutIfNeededForOta(mApp);

        // inject default favorites if need
        Log.d(TAG, "prepare: loading default favorites");
        // Asks the launcher provider to insert the default favorites if it needs them; extra
        // layouts below depend on this having run.
        LauncherSettings.Settings.call(resolver, "load_default_favorites");

        // Check for extra favorites since default one is loaded
        loadExtraLayoutIfNeeded(context);

        // Position swaps are scheduled after default and extra favorites exist, so the items to
        // swap are already in the database.
        swapAppPositionByFeature(context);

        if (AddCardManager.shouldAddWeatherStepCard(context)) {
            LogUtils.d(TAG, "prepare: ota add cards");
            LauncherSettings.Settings.call(resolver, "ota_add_cards");
        }

        LogUtils.d(TAG, "prepare: onOtaPrepareStart");
        AddCardManager.onOtaPrepareStart(context);

        LogUtils.d(TAG, "prepare: verify");
        // verify launch components
        LaunchComponentAliasVerifier.verify(context);

        LogUtils.d(TAG, "prepare: AppAddAERBage");
        AerWorkIconManager.AppAddAERBage(context, mBgDataModel);

        Map<String, List<String>> pendingMissingCanAddIconIdsPerPackage;

        // User state is set up first because the pinned-shortcut query below fills the per-user
        // tables that rely on it.
        synchronized (mBgDataModel) {
            mUserManagerState.init(mUserCache, mUserManager);

            ShortcutUtils.initAllUserPinnedShortcutsAndUnlockedUsers(TAG,
                    context, mUserManager,
                    true,
                    mShortcutKeyToPinnedShortcuts,
                    true,
                    mUnlockedUsers, mAllUsers,
                    mQuietMode
            );

            // Finds shortcut ids recorded in preferences for the current user that are missing
            // from the pinned set just read.
            pendingMissingCanAddIconIdsPerPackage =
                    ShortcutUtils.collectMissingCanAddIconShortcutIdsFromPrefs(
                            context,
                            Process.myUserHandle(),
                            mShortcutKeyToPinnedShortcuts.keySet()
                    );
        }
        if (!pendingMissingCanAddIconIdsPerPackage.isEmpty()) {
            // Re-pinning is attempted only while the current user is unlocked; otherwise it is
            // logged and skipped for this load.
            if (mUserManager.isUserUnlocked(Process.myUserHandle())) {
                // Re-pin the shortcuts that are missing from the pinned shortcut lists
                List<ShortcutInfo> repinedShortcuts =
                        ShortcutUtils.rePinMissingCanAddIconShortcuts(
                                context,
                                Process.myUserHandle(),
                                pendingMissingCanAddIconIdsPerPackage
                        );

                // Only shortcuts that were actually re-pinned are merged, under the model lock, so
                // the item processor can find them.
                if (!repinedShortcuts.isEmpty()) {
                    // Merge the re-pinned shortcuts into mShortcutKeyToPinnedShortcuts
                    synchronized (mBgDataModel) {
                        mergeCanAddIconShortcutsIntoPinnedMap(repinedShortcuts);
                    }
                }
            } else {
                LogUtils.i(TAG, "prepare: skip rePinMissingCanAddIconShortcuts, user locked");
            }
        }

        // If no icon config has been loaded yet, it is loaded now and the device profile's icon
        // and text sizes are recomputed from it.
        if (LauncherIconConfig.getInstance().getIconConfig() == null) {
            LauncherIconConfig.getInstance().update();
            DeviceProfile dp = mApp.getInvariantDeviceProfile().getDeviceProfile(context);
            if (dp != null) {
                dp.icon().updateIconSize();
                dp.icon().updateIconTextSize();
            }
        }
        // The theme check is skipped while icons are switching; the clear flag is true so a found
        // change also clears the caches.
        if (!mApp.isInSwitchingIcon()) {
            mIsIconThemeChanged = clearIconDbIfThemeChanged(mApp.getContext(),
                    mIconCache, true, mDarkIconFlagArray);
        }
    }

    /**
     * Runs the whole load; it returns at once if the task is already stopped or a restore is in
     * progress, and these early returns skip the load-state notifications and cleanup in the
     * finally block.
     */
    @Override
    public void run() {
        // mStopped is read under the task's own lock so the check agrees with whoever sets the
        // flag.
        synchronized (this) {
            if (mStopped) {
                LogUtils.toFile(TAG, "run mStopped return");
                return;
            }
            // While recovering, loading is not allowed,
            // so we return directly without further operations.
            if (RestoreStateHelper.isRecovering()) {
                LogUtils.toFile(TAG, "Load for " + LauncherModeManager.getInstance().getCurLauncherMode()
                        + " failed! when recovering", true);
                return;
            }
        }
        // Marks the layout load as started; the finally block below reports end or cancel with the
        // model.
        LoaderStateHelper.onLayoutLoadStart();
        TimingLogger logger = new TimingLogger(TAG, "run");
        final long startTime = System.currentTimeMillis();
        mLastTime = startTime;
        // Raises this thread's scheduling priority for the load; the finally block lowers it with
        // the same arguments.
        LauncherBooster.getCpu().setUxEnableAllPlatform(Process.myTid(), 2021);
        // Stopping and restarting the temporary cache gives this load an empty cache; it is
        // stopped again in finally.
        TemporaryCacheHelper.INSTANCE.stopTemporaryCache();
        TemporaryCacheHelper.INSTANCE.startTemporaryCache();
        MultiAppManager.getInstance().resetAddedMultiApp();
        logASplit(logger, "temporaryCache clear [cost]:" + getTimeCost());

        final Context context = mApp.getContext();

        final Launcher launcher = mApp.getModel().getLauncher();
        LogUtils.toFile(TAG, "\nrun Loader," +
                "Load for mode: " + LauncherModeManager.getInstance().getCurLauncherMode()
                + ", user: " + Process.myUserHandle().getIdentifier()
                + "; user unlocked=" + UserCache.INSTANCE.get(context).isUserUnlocked(Process.myUserHandle())
                + "; isInSwitchingIcon=" + mApp.isInSwitchingIcon()
                + "; isDarkIconActive=" + mApp.isDarkIconActive()
        );

        final OplusAppFilter oplusAppFilter = OplusAppFilter.newInstance(context);

        ProvisionManager.getInstance().init(context);
        ProvisionManager.getInstance().checkManagedStatus(oplusAppFilter);

        // register coreAnim listener
        AllAppsLoaderHelper.getInstance().registerCoreAnimListener();
        logASplit(logger, "appFilterAndProvision init [cost]:" + getTimeCost());

        // Trace of system trace.
        Object traceToken = TraceHelper.INSTANCE.beginSection(TAG);
        // The loader transaction is closed when the block exits; only the commit near the end
        // makes the load final, so a stop or error leaves it uncommitted.
        try (LauncherModel.LoaderTransaction transaction = mApp.getModel().beginLoader(this)) {
            LogUtils.toFile(TAG, "loader task start!");
            long t = System.currentTimeMillis();
            AppLimitedStartUpManager.getInstance(context).initLimitedAppsList();
            oplusAppFilter.initFilteredAppsList();
            logASplit(logger, "initFilteredAppsList [cost]:" + getTimeCost());

            verifyNotStopped();
            prepare(context);
            logASplit(logger, "prepare [cost]:" + getTimeCost());
            //Add for default empty folder
            FolderInfo virtualFolderInfo = DeepProtectedAppsManager.getInstance(context).
                    createVirtualFolder();
            logASplit(logger, "step 0-prepare complete 【step cost】:" + getTotalTimeCost(t));
            verifyNotStopped();

            t = System.currentTimeMillis();
            final List<Triple<WorkspaceItemInfo, AppInfo, LauncherActivityInfo>> hidedAppInfoList = new ArrayList<>();
            List<LauncherActivityInfo> allActivityList;
            try {
                // LoaderStateHelper.onAllAppsLoaded is reported on failure too before the error is
                // rethrown, so the helper is not left waiting.
                allActivityList = loadAllApps(hidedAppInfoList);
            } catch (Throwable e) {
                LoaderStateHelper.onAllAppsLoaded();
                throw e;
            }
            // The view pool is sized from the number of activities found.
            if (allActivityList != null) {
                mColorLoaderResults.updateViewPool(allActivityList.size());
            }
            LoaderStateHelper.onAllAppsLoaded();
            logASplit(logger, "loadAllApps [cost]:" + getTimeCost());

            verifyNotStopped();
            LoaderStateHelper.onPreLoadAndBindWorkspace(context);
            // In batch mode a snapshot of the app list is taken before the workspace loads; the
            // same array is used for every batch and compared again at the end.
            final boolean canBatchBindAllApps = AllAppsLoaderHelper.canBatchBindAllApps();
            AppInfo[] orgAllApps = null;
            if (canBatchBindAllApps) {
                orgAllApps = mBgAllAppsList.copyData();
            }
            loadAndBindWorkspace(context, launcher, orgAllApps, startTime);
            logASplit(logger, "loadAndBindWorkspace [cost]:" + getTimeCost());

            mColorLoaderResults.loadAndBindSuggestedFolder();
            logASplit(logger, "loadAndBindSuggestedFolder [cost]:" + getTimeCost());

            // Hidden-app placeholders get their title and icon after the workspace is bound, using
            // the activity saved for each.
            for (Triple<WorkspaceItemInfo, AppInfo, LauncherActivityInfo> hiddenInfoTriple : hidedAppInfoList) {
                // Update title and icon of hidden infos
                getHiddenAppTitleAndIcon(hiddenInfoTriple.getFirst(), hiddenInfoTriple.getSecond(),
                        hiddenInfoTriple.getThird(), mIconCache);
            }

            LoaderStateHelper.onWorkspaceLoadComplete(context);
            sendFirstScreenActiveInstallsBroadcast();
            logASplit(logger, "sendFirstScreenBroadcast [cost]:" + getTimeCost());
            // Wait until the either we're stopped or the other threads are done.
            waitForIdle();
            logASplit(logger, "waitForIdle [cost]:" + getTimeCost());

            logASplit(logger, "step 1-workspace complete 【step cost】:" + getTotalTimeCost(t));

            verifyNotStopped();
            t = System.currentTimeMillis();
            // With batching, the remaining batches are bound at once (force true), then the whole
            // list is bound again if the app count changed during the workspace load; without
            // batching, all apps are bound in one call.
            if (canBatchBindAllApps) {
                bindLeftAllAppsBatch(context, launcher, orgAllApps, logger, startTime, true);
                bindAllAppsWhenWorkspaceLoadEnd(orgAllApps, startTime);
                logASplit(logger, "bindLefAllApps [cost]:" + getTimeCost());
            } else {
                AllAppsLoaderHelper.getInstance().clear();
                mColorLoaderResults.preBindAllApps();
                verifyNotStopped();

                mResults.bindAllApps(startTime);
                logASplit(logger, "bindAllApps [cost]:" + getTimeCost());
            }

            verifyNotStopped();
            //Load and bind for default empty folder
            mColorLoaderResults.bindVirtualFolder(virtualFolderInfo);
            logASplit(logger, "loadAndbindVirtualFolder [cost]:" + getTimeCost());
            verifyNotStopped();
            // Icons of all loaded activities are refreshed in the cache; a failure is logged, and
            // if the handler was never obtained the widget icon update further down is skipped.
            IconCacheUpdateHandler updateHandler = null;
            try {
                updateHandler = mIconCache.getUpdateHandler();
                setIgnorePackages(updateHandler);
                final BaseCachingLogic logic =
                        new OplusLauncherActivityCachingLogic(mApp.isDarkIconActive());
                logic.setInSwitchingIcon(mApp.isInSwitchingIcon());
                // Packages whose icons changed are reported to the model through
                // onPackageIconsUpdated.
                updateHandler.updateIcons(allActivityList, logic,
                        mApp.getModel()::onPackageIconsUpdated);
            } catch (Exception e) {
                LogUtils.toFile(TAG, "IconCache: ", e);
            }
            logASplit(logger, "update icon cache [cost]:" + getTimeCost());

            waitForIdle();
            logASplit(logger, "waitForIdle [cost]:" + getTimeCost());
            if (canBatchBindAllApps) {
                logASplit(logger, "step 2-leftAllApps complete 【step cost】:" + getTotalTimeCost(t));
            } else {
                logASplit(logger, "step 2-allApps complete 【step cost】:" + getTotalTimeCost(t));
            }

            verifyNotStopped();
            t = System.currentTimeMillis();
            loadDeepShortcuts();
            logASplit(logger, "loadDeepShortcuts [cost]:" + getTimeCost());

            verifyNotStopped();
            mResults.bindDeepShortcuts();
            logASplit(logger, "bindDeepShortcuts [cost]:" + getTimeCost());

            waitForIdle();
            logASplit(logger, "waitForIdle [cost]:" + getTimeCost());

            logASplit(logger, "step 3-deepShortcuts complete 【step cost】:" + getTotalTimeCost(t));

            verifyNotStopped();
            t = System.currentTimeMillis();
            // Widget providers are reloaded, and the returned list is cached below for icons.
            List widgets = mBgDataModel.widgetsModel.update(mApp, null);
            logASplit(logger, "update widgets [cost]:" + getTimeCost());

            verifyNotStopped();
            mResults.bindWidgets();
            logASplit(logger, "bindWidgets [cost]:" + getTimeCost());

            verifyNotStopped();
            // The same update handler caches widget icons and is finished only here, so the finish
            // step depends on having obtained the handler.
            if (updateHandler != null) {
                try {
                    final BaseCachingLogic logic = new ComponentWithLabelAndIcon
                            .ComponentWithIconCachingLogic(
                            context,
                            true,
                            mApp.isDarkIconActive()
                    );
                    logic.setInSwitchingIcon(mApp.isInSwitchingIcon());
                    updateHandler.updateIcons(
                            widgets,
                            logic,
                            (packages, user) -> mApp.getModel().refreshAndBindWidgetsAndShortcuts(null)
                    );
                    updateHandler.finish();
                } catch (Exception e) {
                    LogUtils.toFile(TAG, "IconCache", e);
                }
            }

            logASplit(logger, "save widgets in icon cache [cost]:" + getTimeCost());
            logASplit(logger, "step 4-widgets complete 【step cost】:" + getTotalTimeCost(t));

            logASplit(logger, "finish icon update [cost]:" + getTimeCost());

            verifyNotStopped();

            t = System.currentTimeMillis();
            PendingStaticShortcutsManager.getInstance().startOrCreatePendingStaticShortcuts(
                    launcher, context
            );
            logASplit(logger, "pending static shortcuts [cost]:" + getTimeCost());
            logASplit(logger, "step 5-staticShortcuts complete 【step cost】:" + getTotalTimeCost(t));

            // Committing marks this load as the current model state; nothing before it is final.
            transaction.commit();

            logASplit(logger, "loader task Done!");
            // The icon-switching flag is cleared only after a completed load, so a cancelled load
            // leaves it set for the next one.
            if (mApp.isInSwitchingIcon()) {
                mApp.setIsInSwitchingIcon(false);
            }
        } catch (CancellationException e) {
            // Loader was cancelled
            logASplit(logger, "Cancelled!");
        } finally {
            // Cleanup runs on success, cancellation or error: observers are notified, the
            // temporary cache stopped, priority restored, load end reported and the animation
            // listener removed.
            context.getContentResolver().notifyChange(OplusFavoritesProvider.AUTHORITY_URI, null);
            TemporaryCacheHelper.INSTANCE.stopTemporaryCache();
            LauncherBooster.getCpu().setUxDisableAllPlatform(Process.myTid(), 2021);
            LoaderStateHelper.onLayoutLoadEndOrCancel(mBgDataModel);
            AllAppsLoaderHelper.getInstance().unregisterCoreAnimListener();
            // clear invalid category info
            LauncherAssetManager.getInstance(context).clearInvalidAppCategory(mBgAllAppsList.data);
            logDump(logger, "run Loader,[cost] time OplusBaseLoaderTask#run: " +
                    getTotalTimeCost(startTime));
        }
        TraceHelper.INSTANCE.endSection(traceToken);
    }

    /**
     * Loads the extra layout file into the database when it has not been loaded for the current
     * launcher mode, or when a COTA update needs it and the file path changed; in simple mode
     * nothing is loaded, and on an OTA boot it records the boot state instead. Where it returns
     * normally it also registers the path-change listener, except after a parse whose stored path
     * starts with "pai@".
     */
    private void loadExtraLayoutIfNeeded(Context context) {
        CustomLayoutHelper.getInstance();
        CustomLayoutHelper.setFilterLauncherIcon();
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            LogUtils.d(TAG, "don't load extra_workspace.xml because in smple mode.");
            return;
        }
        File extraFile = CustomLayoutHelper.getPreferredExtraLayoutFile();
        // With no extra file, only the path-change listener is registered so a file that appears
        // later can be picked up.
        if (extraFile == null) {
            LogUtils.d(TAG, "can not find extra file.");
            CustomLayoutHelper.getInstance().setOnExtraWorkspacePathChangedListener();
            return;
        }
        LauncherMode mCurLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        ContentResolver resolver = context.getContentResolver();
        String preExtraPath = LayoutPrefsUtils.getLoadedExtraLayoutPath(context, mCurLauncherMode);
        boolean extraLayoutFlag = LayoutPrefsUtils.getExtraLayoutFlag(context, mCurLauncherMode);
        LogUtils.d(TAG, "current=" + extraFile + ", loaded=" + preExtraPath);
        // Parses when the extra layout was never loaded in this mode, or when a COTA update needs
        // it, the device has no taskbar and the loaded path differs from the file found; e.g. flag
        // set, path "/a/x.xml" loaded and "/b/x.xml" found after COTA leads to a parse.
        if (!extraLayoutFlag
                || (CustomLayoutHelper.getInstance().needUpdateLayoutAfterCota(context)
                && !FeatureOption.getSIsSupportTaskBar()
                && !preExtraPath.equals(extraFile.getPath()))) {
            // layout xml may be changed.
            Log.d(TAG, "prepare: try loading extra favorites "
                    + mCurLauncherMode);
            LauncherSettings.Settings.call(resolver, "parse_extra_layout");

            // The stored path is read again because parsing may change it; a path with the "pai@"
            // prefix gets no listener.
            if (!LayoutPrefsUtils.getLoadedExtraLayoutPath(context, mCurLauncherMode).startsWith("pai@")) {
                CustomLayoutHelper.getInstance().setOnExtraWorkspacePathChangedListener();
            }
        } else {
            // A loaded path with the "pai@" prefix is kept as it is: no reparse and no listener.
            if (preExtraPath.startsWith("pai@")) {
                LogUtils.d(TAG, "already have extra_workspace.xml from pai.");
                return;
            }
            // On an OTA boot the status is recorded and nothing is parsed; while that status stays
            // set, the path-change reparse below is also skipped.
            if (LauncherModeManager.isOtaVersionUpdate()) {
                LayoutPrefsUtils.setOtaBootStatus(context, true);
                LogUtils.d(TAG, "OTA first boot, do not load extra_workspace.xml.");
                return;
            }

            // The stored path is compared with the absolute path here but with getPath() in the
            // first branch, so both forms must match for no reparse.
            if (!preExtraPath.equals(extraFile.getAbsolutePath())
                    && !LayoutPrefsUtils.getOtaBootStatus(context)) {
                // extra layout file path has changed, so reparse it.
                LogUtils.d(TAG, "pref exrta path not equal to the current one. Reload it.");
                LauncherSettings.Settings.call(resolver, "parse_extra_layout");
            }
            CustomLayoutHelper.getInstance().setOnExtraWorkspacePathChangedListener();
        }
    }

    /**
     * Rebinds the full current app list in one batch if it differs in length from the snapshot
     * taken before the workspace load; e.g. a snapshot of 100 and 102 apps now rebinds 0..102.
     * Lists of equal length are not rebound even if their entries differ.
     */
    private void bindAllAppsWhenWorkspaceLoadEnd(AppInfo[] orgApps, final long orgTaskStartTime) {
        AppInfo[] newApps = mBgAllAppsList.copyData();

        final boolean needResetAllApps = (orgApps == null && newApps != null)
                || (orgApps != null && newApps != null && orgApps.length != newApps.length);
        if (needResetAllApps) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "bindAllAppsWhenWorkspaceLoadEnd refresh again! newApps is not equals oldApps, newApps.length:" + newApps.length);
            }
            mColorLoaderResults.bindAllAppsBatch(newApps, 0, newApps.length, orgTaskStartTime);
        } else if (orgApps != null && newApps == null) {
            LogUtils.e(TAG, "bindAllAppsWhenWorkspaceLoadEnd error! newApps is not equals oldApps, newApps is null!");
        }
    }

    /**
     * Loads and binds the workspace in a set order: screen ids, start of binding, hotseat, the
     * current screens and then the others (with all-apps batches in between), extra pinned
     * shortcuts, promise apps, extra special items, folder updates, empty-screen removal,
     * unpinning and finish. Between steps bindLeftAllAppsBatch lets pending all-apps batches go
     * ahead.
     */
    private void loadAndBindWorkspace(Context context, Launcher launcher, AppInfo[] orgAllApps, final long orgTaskStartTime) {
        TimingLogger logger = new TimingLogger(LOAD_BIND_WORKSPACE_TAG, LOAD_BIND_WORKSPACE_TAG);
        // Load the workspace

        // Take a break
        verifyNotStopped();
        // Screen ids are read from the database in stored order and also appended to the model's
        // screen list.
        IntArray orderedScreenIds = loadWorkspaceScreens(context);
        logASplit(logger, "step[1]: loadWorkspaceScreens orderedScreenIds:" + orderedScreenIds.toConcatString() + ", [cost]:" + getTimeCost());

        verifyNotStopped();
        mColorLoaderResults.startBinding();
        logASplit(logger, "step[2]: startBinding [cost]:" + getTimeCost());

        verifyNotStopped();
        DownloadAppsManager.getInstance(context).init();
        FolderRecommendUtils.init(context, mBgDataModel.marketRecommendModel);
        logASplit(logger, "step[3]: downloadOrFolderRecmdInit [cost]:" + getTimeCost());


        verifyNotStopped();
        // Screens are bound before any items so items have pages to land on.
        mColorLoaderResults.bindWorkspaceScreen(orderedScreenIds);
        logASplit(logger, "step[4]: bindWorkspaceScreen [cost]:" + getTimeCost());

        // Load hotseat first.
        loadAndBindHotseat(context, launcher, logger);
        logASplit(logger, "step[5]: loadAndBindHotseat [total cost]:" + getTotalTimeCost(orgTaskStartTime));
        // Stays -1 when the launcher shows no current screen, which makes validFirstPage false and
        // keeps the stored screen order.
        int currentScreenId = -1;
        // Load the first screen right after hotseat.
        verifyNotStopped();

        IntSet currentScreenIds = mColorLoaderResults.getCurrentScreenIds(orderedScreenIds);
        if (!currentScreenIds.isEmpty()) {
            currentScreenId = currentScreenIds.getArray().get(0);
        }
        IntArray loadScreenIds = getLoadScreenIds(orderedScreenIds, currentScreenIds, currentScreenId);
        final boolean validFirstPage = currentScreenId != -1;

        int allAppsTotalCount = orgAllApps != null ? orgAllApps.length : 0;
        // Batch count is a rounded-up division; e.g. 50 apps with size 24 gives (50+23)/24 = 3
        // batches: 0..24, 24..48 and 48..50. With no batching the size is the total, giving 1
        // batch, and 0 apps gives size 0 and count 0.
        mAllAppsBatchSize = AllAppsLoaderHelper.noNeedBatchLoad() ? allAppsTotalCount : ALL_APPS_BATCH_SIZE;
        // the total count of all apps batch load
        mAllAppsBatchCount = mAllAppsBatchSize == 0 ? 0 : (allAppsTotalCount + mAllAppsBatchSize - 1) / mAllAppsBatchSize;
        // current batch index
        mAllAppsBatchIndex = 0;
        if (LogUtils.isLoggableInfo()) {
            logASplit(logger, "step[6]: " + OplusLauncherDbUtils.getCurrentItemTable() + " loadScreenIds " + loadScreenIds.toConcatString() + ", currentScreenIds:" + currentScreenIds + " validFirstPage:" + validFirstPage
                    + ", mAllAppsBatchCount:" + mAllAppsBatchCount + ", allAppsTotalCount:" + allAppsTotalCount);
        }
        loadAndBindWorkspaceOrAllApps(context, launcher, loadScreenIds, orderedScreenIds, validFirstPage, currentScreenIds, orgAllApps, logger, orgTaskStartTime);
        logASplit(logger, "step[6]: loadAndBindWorkspaceOrAllApps [total cost]:" + getTotalTimeCost(orgTaskStartTime));

        boolean isSimpleMode = LauncherModeManager.getInstance().isInSimpleMode();
        // Outside simple mode, extra pinned shortcuts are placed before promise apps; in simple
        // mode the same step runs after them.
        if (!isSimpleMode) {
            verifyNotStopped();
            String info = "step[7]: loadAndBindExtraPinnedShortcut size:" + mBgDataModel.mBgDataModelHelper.mExtraWorkspaceItemList.size();
            bindLeftAllAppsBatch(context, launcher, orgAllApps, logger, orgTaskStartTime, false);
            loadAndBindExtraPinnedShortcut(context, validFirstPage, currentScreenIds);
            logASplit(logger, info + ", [cost]:" + getTimeCost());
        }

        verifyNotStopped();
        // Promise apps with no stored position are collected; those with no component are dropped.
        List<AppInfo> nopositionApps = new ArrayList<>();
        mBgAllAppsList.addExtraPromissAppInfo(context, nopositionApps);

        List<AppInfo> filteredInfo = new ArrayList<>();
        for (AppInfo appInfo : nopositionApps) {
            if (appInfo.componentName != null) {
                String componentName = appInfo.componentName.getClassName();
                String pkgName = appInfo.componentName.getPackageName();
                // A download placeholder whose package is being recovered from an archive is left
                // out, so no second icon is created for it.
                if (componentName.endsWith("downloadAppClassName") && AppArchiveManager.isRecovering(pkgName)) {
                    // Filter when the icon with pkg is recovering
                    LogUtils.w(TAG, "loadAndBindWorkspace filter noPosition app pkgName:" +
                            pkgName + " componentName:" + componentName);
                } else {
                    filteredInfo.add(appInfo);
                }
            }
        }

        // The surviving promise apps join the no-position list under the model lock, before the
        // subclass hook that follows.
        synchronized (mBgDataModel) {
            mBgDataModel.mBgDataModelHelper.mNoPositionList.addAll(filteredInfo);
        }
        String info = "step[8]: loadAndBindNoPosition size:" + mBgDataModel.mBgDataModelHelper.mNoPositionList.size() + ", promiseAppInfos:" + filteredInfo;
        // Between steps, pending all-apps batches are bound only if the check reports all-apps
        // work not done, which without force means the current all-apps tab is not 0.
        bindLeftAllAppsBatch(context, launcher, orgAllApps, logger, orgTaskStartTime, false);
        onWorkspaceScreenBindCompleted(validFirstPage, currentScreenIds);
        logASplit(logger, info + ", [cost]:" + getTimeCost());
        if (isSimpleMode) {
            verifyNotStopped();
            info = "step[7]: loadAndBindExtraPinnedShortcut size:" + mBgDataModel.mBgDataModelHelper.mExtraWorkspaceItemList.size();
            loadAndBindExtraPinnedShortcut(context, validFirstPage, currentScreenIds);
            logASplit(logger, info + ", [cost]:" + getTimeCost());
        }
        verifyNotStopped();
        info = "step[9]: loadAndBindExtraSpecialItems size:" + mBgDataModel.mBgDataModelHelper.mExtraWorkspaceItemList.size();
        bindLeftAllAppsBatch(context, launcher, orgAllApps, logger, orgTaskStartTime, false);
        loadAndBindExtraSpecialItems(context, validFirstPage, currentScreenIds);
        logASplit(logger, info + ", [cost]:" + getTimeCost());

        // Empty space on the first screen is refilled only when that feature is on, the layout
        // came from the default XML and the load is not ending from a restore.
        if (!AppFeatureUtils.INSTANCE.isDisableFillEmptySpaceOnFirstScreenTail()
                && OplusLauncherProvider.isLoadingFromDefaultXml()
                && !RestoreStateHelper.isLoaderTaskWillEndFromRestore()) {
            verifyNotStopped();
            bindLeftAllAppsBatch(context, launcher, orgAllApps, logger, orgTaskStartTime, false);
            mColorLoaderResults.rebindForEmptySpaceOnFirstScreen();
            logASplit(logger, "step[10]: rebindForEmptySpaceOnFirstScreen [cost]:" + getTimeCost());
        }

        // Update the recommended apps of folders.
        if (FolderRecommendUtils.isSupportFolderContentRecommend()) {
            verifyNotStopped();
            bindLeftAllAppsBatch(context, launcher, orgAllApps, logger, orgTaskStartTime, false);
            FolderRecommendUtils.updateItemInfoByMarketInfo(mApp, LauncherApplication.getAppContext(), mBgDataModel, mBgDataModel.marketRecommendModel, false, 2);
            logASplit(logger, "step[11]: updateItemInfoByMarketInfo [cost]:" + getTimeCost());
        }

        verifyNotStopped();
        bindLeftAllAppsBatch(context, launcher, orgAllApps, logger, orgTaskStartTime, false);
        finishLoadWorkspace(context);
        logASplit(logger, "step[12]: finishLoadWorkspace [cost]:" + getTimeCost());

        // Take a break
        verifyNotStopped();
        mModelDelegate.loadStringCache(mBgDataModel.stringCache);

        // Take a break
        verifyNotStopped();
        bindLeftAllAppsBatch(context, launcher, orgAllApps, logger, orgTaskStartTime, false);
        // Shortcuts still waiting in the install queue are excluded from unpinning; if there is no
        // queue stream, nothing is unpinned.
        final Stream<ShortcutKey> pendingShortcuts =
                ItemInstallQueue.INSTANCE.get(context).getPendingShortcuts(
                        Process.myUserHandle());
        HashSet<ShortcutKey> keys = pendingShortcuts == null ? null :
                (HashSet<ShortcutKey>) pendingShortcuts.collect(Collectors.toSet());
        synchronized (mBgDataModel) {
            for (ShortcutKey key : mShortcutKeyToPinnedShortcuts.keySet()) {
                MutableInt numApps = mBgDataModel.mBgDataModelHelper.pinnedShortcutCounts.get(key);
                // A pinned shortcut that no workspace item uses and that is not pending leads to a
                // refresh of shortcut pin states in the model.
                if ((numApps == null || numApps.value == 0) && (keys != null && !keys.contains(key))) {
                    logASplit(logger, "unpinShortcuts key = " + key);
                    // Update the workspace to reflect the changes to updated shortcuts residing
                    // on it.
                    mBgDataModel.updateShortcutPinnedState(context);
                }
            }
        }
        // After a theme change, observers of both favorites URIs are told to reload so they see
        // the new icons.
        if (mIsIconThemeChanged) {
            context.getContentResolver().notifyChange(
                    LauncherSettings.Favorites.getContentUri(), null);
            context.getContentResolver().notifyChange(
                    OplusFavoritesProvider.AUTHORITY_URI, null);
        }
        logASplit(logger, "step[13]: unpinShortcuts [cost]:" + getTimeCost());

        verifyNotStopped();
        // The dark-icon flag is saved before finishBindWorkspace so bind callbacks read the new
        // value.
        inspectSwitch(context);
        mColorLoaderResults.finishBindWorkspace(validFirstPage, currentScreenIds, orgTaskStartTime);
        CustomLayoutHelper.getInstance().onFinishBindWorkspace();
        logASplit(logger, "step[14]: finishBindWorkspace [cost]:" + getTimeCost());
        logger.dumpToLog();
    }

    /**
     * Reads the ordered screen ids from the database under the model lock, appends them to the
     * model's screen list and returns the same ids.
     */
    private IntArray loadWorkspaceScreens(Context context) {
        IntArray orderedScreenIds = new IntArray();
        synchronized (mBgDataModel) {
            orderedScreenIds = LauncherModel.loadWorkspaceScreensDb(context);
            mBgDataModel.mBgDataModelHelper.workspaceScreens.addAll(orderedScreenIds);
            return orderedScreenIds;
        }
    }

    /**
     * Hands pending packages to a receiver that waits for boot completion when boot is not yet
     * complete, and removes screens that hold no desktop item. Example: screens [1,2,3] with
     * desktop items only on 1 and 3 removes 2 and saves the order [1,3]; hotseat or folder items
     * do not keep a screen.
     */
    private void finishLoadWorkspace(Context context) {
        synchronized (mBgDataModel) {
            // The receiver runs on the model executor's looper, so pending packages are handled on
            // the thread that owns the model.
            if (!mIsSdCardReady && !mPendingPackages.isEmpty()) {
                // Wait for boot completed before handling the pending packages
                ContextExtKt.asyncRegisterReceiverPurely(context,
                        new SdCardAvailableReceiver(mApp, mPendingPackages),
                        new IntentFilter("android.intent.action.BOOT_COMPLETED"), null,
                        new Handler(OplusExecutors.getMODEL_EXECUTOR().getLooper()));
            }
            // Remove the screens that have no desktop items
            IntArray emptyScreenIds = mBgDataModel.mBgDataModelHelper.workspaceScreens.clone();
            for (ItemInfo itemInfo : mBgDataModel.itemsIdMap) {
                int screenId = itemInfo.screenId;
                if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                        && emptyScreenIds.contains(screenId)) {
                    emptyScreenIds.removeValue(screenId);
                }
            }
            if (emptyScreenIds.size() != 0) {
                LogUtils.toFile(TAG, "finishLoadWorkspace: remove empty screens size = " + emptyScreenIds.size());
                mBgDataModel.mBgDataModelHelper.workspaceScreens.removeAllValues(emptyScreenIds);
                LauncherModel.updateWorkspaceScreenOrder(context, mBgDataModel.mBgDataModelHelper.workspaceScreens);
            }
        }
    }

    /**
     * After a theme change, saves the current dark-icon flag if it differs from the stored one and
     * tells the recents model the dark state changed. It uses the value from
     * clearIconDbIfThemeChanged when present, otherwise works it out from the native
     * configuration. Nothing happens unless the native configuration exists and the icon config is
     * loaded.
     */
    private void inspectSwitch(Context context) {
        if (mIsIconThemeChanged) {
            Configuration nativeConfiguration = CacheUtils.getNativeConfiguration();
            boolean iconConfigLoaded = LauncherIconConfig.getInstance().isIconConfigLoaded();
            if (nativeConfiguration != null && iconConfigLoaded) {
                int currentDarkIconFlag = 0;
                int lastDarkIconFlag = LauncherSharedPrefs.getInt(context, PREF_ICON_DARK_FLAG, 0);
                if (mDarkIconFlagArray[0] != INVALID_DARKICON_FLAG) {
                    LogUtils.i(TAG, "update from cache : " + mDarkIconFlagArray[0]);
                    currentDarkIconFlag = mDarkIconFlagArray[0];
                } else {
                    if (nativeConfiguration.isNightModeActive() && LauncherIconConfig.isDarkModeIcon()) {
                        currentDarkIconFlag = 1;
                    }
                    LogUtils.d(TAG, "update from current config : " + currentDarkIconFlag);
                }
                if (currentDarkIconFlag != lastDarkIconFlag) {
                    LauncherSharedPrefs.putInt(context, PREF_ICON_DARK_FLAG, currentDarkIconFlag);
                    RecentsModel recentsModel = RecentsModel.INSTANCE.getNoCreate();
                    if (recentsModel != null) {
                        recentsModel.setDarkModeAndDarkChanged(true);
                    }
                }
            }
        }
    }

    /**
     * Adds re-pinned shortcuts by key; entries missing package, user or id are skipped, and an
     * existing entry with the same key is replaced.
     */
    private void mergeCanAddIconShortcutsIntoPinnedMap(List<ShortcutInfo> shortcuts) {
        for (ShortcutInfo shortcutInfo : shortcuts) {
            if (shortcutInfo != null && shortcutInfo.getPackage() != null
                    && shortcutInfo.getUserHandle() != null && shortcutInfo.getId() != null) {
                mShortcutKeyToPinnedShortcuts.put(ShortcutKey.fromInfo(shortcutInfo), shortcutInfo);
            }
        }
    }

    /**
     * Adds the hotseat's expand items to the model's workspace items when the device supports
     * expand and its switch is on; an empty list adds nothing.
     */
    private void loadHotseatExpandItems(Launcher launcher) {
        if (!FeatureOption.getSIsSupportDockerExpandDevice()) {
            return;
        }
        if (!ExpandSwitchHelper.isSwitchOn()) {
            return;
        }
        CopyOnWriteArrayList<ItemInfo> hotseatExpandItems = ExpandItemUpdateHelper.buildLoadProcessHotseatExpandItems(launcher);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat_expand", TAG, "loadHotseatExpandItems size:" + hotseatExpandItems.size());
        }
        if (hotseatExpandItems.isEmpty()) return;
        OplusLauncherModel model = mApp.getModel();
        model.mBgDataModel.workspaceItems.addAll(hotseatExpandItems);
    }

    /**
     * Adds valid subscribe items to the model's workspace items on taskbar devices unless
     * subscribe is turned off.
     */
    private void loadHotseatSubscribeItems() {
        if (!FeatureOption.getSIsSupportTaskBar()) {
            return;
        }
        if (AppFeatureUtils.INSTANCE.isTaskbarSubscribeDisable()) {
            return;
        }
        ArrayList<WorkspaceItemInfo> subscribeItems =
                SubscribeDataManager.getValidSubscribeItems();

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Taskbar", TAG,
                    "loadHotseatSubscribeItems size:" + subscribeItems.size());
        }
        if (subscribeItems.isEmpty()) return;
        OplusLauncherModel model = mApp.getModel();
        model.mBgDataModel.workspaceItems.addAll(subscribeItems);
    }


    /**
     * Loads and processes the items of the given container and screen.
     */
    public void loadSpecificScreenItems(final Context context, int container, int screen, ContentResolver contentResolver) {
        // Loads one container's rows into the model under the model lock and commits the cursor's
        // deletions, restores and updates to the database. If stopped while reading, the whole
        // model is cleared and nothing is committed. Icon-load timing brackets the work.
        long startTime = SystemClock.uptimeMillis();
        mApp.getIconCache().calculateIconLoadTimeBegin();
        synchronized (mBgDataModel) {
            OplusLoaderCursor c = getSpecificScreenCursor(container, screen, contentResolver);
            if (c == null) {
                return;
            }

            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "loadSpecificScreenItems ------ begin ------ , container: ", container, ", screen: ", screen, ", count: ", c.getCount());
            }

            // One processor is built per call and reads the cursor row by row, sharing this task's
            // user, shortcut and package tables.
            WorkspaceItemProcessor workspaceItemProcessor = getWorkspaceItemProcessor(context, container, screen, contentResolver, c);
            try {
                // The stop flag is checked before each row, so a stop takes effect between items.
                while (!mStopped && c.moveToNext()) {
                    workspaceItemProcessor.processItem();
                }
            } finally {
                IOUtils.closeSilently(c);
            }

            // The processor's provider map is kept so the next call's processor starts with the
            // providers already seen.
            mWidgetProvidersMap = workspaceItemProcessor.getWidgetProvidersMap();

            if (!mStopped) {
                // For a desktop screen in compact arrangement with rotation layout switching, the
                // items of this screen are rearranged in vertical cell order.
                if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    if (LayoutUtilsManager.isCompactArrangement() && ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                        ArrayList<ItemInfo> itemInfos = new ArrayList<>();
                        for (ItemInfo itemInfo : mBgDataModel.itemsIdMap) {
                            if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP &&
                                    itemInfo.screenId == screen) {
                                itemInfos.add(itemInfo);
                            }
                        }
                        if (!itemInfos.isEmpty()) {
                            c.applyVerticalCompactArrangeInVCellOrder(screen, itemInfos);
                        }
                    }
                }
            } else {
                LogUtils.w(TAG, "loadSpecificScreenItems mStopped! container = " + container + ", screenId = " + screen);
                // A stopped load clears the whole model, not just this screen, so no partial model
                // is left behind.
                mBgDataModel.clear();
                return;
            }

            LauncherMode mode = LauncherModeManager.getInstance().getCurLauncherMode();
            // The delete reason is logged with the calling stack before the deletes are committed.
            if (c.hasItemsToRemove()) {
                String reason = "loadSpecificScreenItems delete " + mode + LOG_CONSTANT_CONTAINER + container + LOG_CONSTANT_SCREEN_ID + screen + " deadItems";
                DbTracker.i(TAG, DbTracker.getDbDeleteReason(reason, Debug.getCallers(10)));
            }
            // When rows were deleted, groups left with no children are removed from the database
            // and the model.
            if (c.commitDeleted()) {
                removeEmptyGroupItem(container, screen, contentResolver);
            }
            if (c.hasRestoredRows() || c.hasUpdateItem()) {
                String reason = LOG_CONSTANT_LOAD_SPECIFIC + mode + LOG_CONSTANT_CONTAINER + container + LOG_CONSTANT_SCREEN_ID + screen + " items:all restore or cellXY";
                DbTracker.i(TAG, DbTracker.getDbUpdateReason(reason, Debug.getCallers(10)));
            }
            // Restored rows and updated positions are written back after deletions.
            c.commitRestoredItems();
            c.commitUpdate();

            long costTime = SystemClock.uptimeMillis() - startTime;
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "--loadSpecificScreenItems: ------ end ------ , container: ", container, ", screen: ", screen, ", count: ", c.getCount(), ", [cost]: ", costTime, " ms.");
            }
        }

        mApp.getIconCache().calculateIconLoadTimeEnd();
    }

    /**
     * Builds the query for one container: the hotseat and positive container ids match by
     * container only, the desktop matches by screen and container. Rows are sorted by rank for
     * positive containers, by screen for the hotseat and by cellY then cellX otherwise; e.g.
     * container 5 gives "container=5" sorted by rank. Values go straight into the selection text.
     */
    private OplusLoaderCursor getSpecificScreenCursor(int container, int screenId, ContentResolver contentResolver) {
        final String where;
        StringBuilder selectionBuilder = new StringBuilder();
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT || container > 0) {
            selectionBuilder.append("container=")
                    .append(container);
        } else {
            selectionBuilder.append("screen=")
                    .append(screenId).append(" AND ")
                    .append("container=")
                    .append(container);
        }

        where = selectionBuilder.toString();

        final String sortOrder;
        if (container > 0) {
            sortOrder = "rank";
        } else if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            sortOrder = "screen";
        } else {
            sortOrder = "cellY, cellX";
        }
        // The default query runs first, so a result is available even if the query with the extra
        // column fails.
        Cursor defaultCursor = contentResolver.query(LauncherSettings.Favorites.CONTENT_URI,
                PROJECTION,
                where,
                null,
                sortOrder
        );
        // The recommendId query replaces the default cursor only when it succeeds; the default
        // cursor is closed then.
        if (FeatureOption.isSupportRecommendApp()) {
            // The extra column goes after the existing ones, keeping the other column indexes the
            // same.
            String[] newProjection = Arrays.copyOf(PROJECTION, PROJECTION.length + 1);
            newProjection[PROJECTION.length] = "recommendId";
            Cursor recommendAppCursor = null;
            try {
                recommendAppCursor = contentResolver.query(LauncherSettings.Favorites.CONTENT_URI,
                        newProjection,
                        where, null,
                        sortOrder
                );
            } catch (Exception e) {
                LogUtils.e(TAG, "loadSpecificScreenItems: query e: " + e);
            }
            // The default cursor is closed only when the replacement exists, so exactly one cursor
            // is left open.
            if (recommendAppCursor != null) {
                IOUtils.closeSilently(defaultCursor);
                defaultCursor = recommendAppCursor;
            }
        } else {
            LogUtils.d(TAG, "loadSpecificScreenItems: is not SupportRecommendApp");
        }

        // A null cursor makes the caller return without loading.
        if (defaultCursor == null) {
            LogUtils.e(TAG, "loadSpecificScreenItems error, defaultCursor is null!");
            return null;
        }
        final OplusLoaderCursor c = new OplusLoaderCursor(defaultCursor, mApp,
                mUserManagerState);
        // Each cursor gets its own copy of the user table filled in prepare().
        int usermpSize = mAllUsers.size();
        for (int i = 0; i < usermpSize; i++) {
            c.allUsers.put(mAllUsers.keyAt(i), mAllUsers.valueAt(i));
        }
        return c;
    }

    private WorkspaceItemProcessor getWorkspaceItemProcessor(Context context, int container, int screenId, ContentResolver contentResolver, OplusLoaderCursor oplusLoaderCursor) {
        // Passes this task's shared tables and flags, and the task itself, to the processor;
        // loadSpecificScreenItems relies on these being the same objects for every container.
        return new WorkspaceItemProcessor(
                container, screenId,
                context, contentResolver, oplusLoaderCursor,
                mQuietMode, mUnlockedUsers, mLauncherAppsCompat,
                mPendingPackages, mShortcutKeyToPinnedShortcuts,
                mApp, mBgAllAppsList, mBgDataModel,
                mWidgetProvidersMap, mInstallingPkgs,
                mIsSafeMode, mIsSdCardReady, mIsIconThemeChanged, mPmHelper,
                mNewUpdatedAppsManager, this
        );
    }

    /**
     * Removes groups that the layout utility deleted as empty from the model's workspace list and
     * its folder, stack and container maps; a group id is looked up in all three, and a lookup
     * that misses passes null to remove, which leaves the list unchanged.
     */
    private void removeEmptyGroupItem(int container, int screenId, ContentResolver contentResolver) {
        int[] emptyGroupIds = LauncherLayoutUtils.clearEmptyGroupItem(contentResolver, screenId, container);
        if (emptyGroupIds != null && emptyGroupIds.length > 0) {
            for (final int groupId : emptyGroupIds) {
                LogUtils.toFile(TAG, "loadSpecificScreenItems remove groupId = " + groupId, true);
                mBgDataModel.workspaceItems.remove(mBgDataModel.folders.get(groupId));
                mBgDataModel.workspaceItems.remove(mBgDataModel.stacks.get(groupId));
                mBgDataModel.workspaceItems.remove(mBgDataModel.viewContainers.get(groupId));
                mBgDataModel.folders.remove(groupId);
                mBgDataModel.stacks.remove(groupId);
                mBgDataModel.viewContainers.remove(groupId);
                mBgDataModel.itemsIdMap.remove(groupId);
            }
        }

    }

    /**
     * Schedules one swap of app positions per launcher mode when the feature lists positions to
     * swap. Before the user first enters the launcher it runs once if neither mode has run it;
     * afterwards it runs only when the current mode has not run it and the other mode has.
     * Example: entered, standard mode, standard 0 and drawer 1 runs it and sets standard to 1.
     * Simple mode and a null context skip it.
     */
    private void swapAppPositionByFeature(Context context) {
        List<String> swapAppPositions = AppFeatureUtils.INSTANCE.getSwapAppPosition();
        if (swapAppPositions == null || swapAppPositions.isEmpty()) {
            LogUtils.d(TAG, "swapAppPositionByFeature: no swapAppPosition feature, skip");
            return;
        }

        if (context == null) {
            LogUtils.w(TAG, "swapAppPositionByFeature: context is null, return");
            return;
        }
        LauncherModeManager modeManager = LauncherModeManager.getInstance();
        if (modeManager.isInSimpleMode()) {
            LogUtils.d(TAG, "swapAppPositionByFeature: simple mode, skip swap");
            return;
        }
        boolean hasEnterLauncher = LauncherSharedPrefs.getBoolean(context, "HasEnterLauncher", false /* default */);
        LogUtils.d(TAG, "swapAppPositionByFeature: hasEnterLauncher=" + hasEnterLauncher);
        int standardModeSwapExecuted = LauncherSharedPrefs.getInt(context, PREF_STANDARD_MODE_SWAP_EXECUTED, 0 /* default(not trigger yet) */);
        int drawerModeSwapExecuted = LauncherSharedPrefs.getInt(context, PREF_DRAWER_MODE_SWAP_EXECUTED, 0 /* default(not trigger yet) */);
        boolean isStandardMode = modeManager.isStandardMode();
        boolean isInDrawerMode = modeManager.isInDrawerMode();
        // True for a switch from drawer to standard, or from standard to drawer, where the new
        // mode has not swapped yet.
        boolean modeChangeSwap = (isStandardMode && standardModeSwapExecuted == 0 && drawerModeSwapExecuted == 1)
                || (isInDrawerMode && drawerModeSwapExecuted == 0 && standardModeSwapExecuted == 1);
        // skip swap: (1) hasEnterLauncher && !modeChangeSwap
        // mode change swap: (1) drawer -> standard, not executed; (2) standard -> drawer, not executed
        if (hasEnterLauncher && !modeChangeSwap) {
            LogUtils.d(TAG, "swapAppPositionByFeature: skip swap, hasEnterLauncher=" + hasEnterLauncher + ", modeChangeSwap=" + modeChangeSwap);
            return;
        }
        // Before the first launcher entry, a swap already scheduled in either mode blocks another.
        if (!hasEnterLauncher && (standardModeSwapExecuted == 1 || drawerModeSwapExecuted == 1)) {
            LogUtils.d(TAG, "swapAppPositionByFeature, already trigger swap, return.");
            return;
        }
        // If scheduling throws, no marker is stored, so the next load tries again.
        try {
            LauncherProvider.scheduleSwapAppPosition(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "swapAppPositionByFeature: failed to scheduleSwapAppPosition", e);
            return;
        }

        // The marker is set for whichever of the two modes is active; in any other mode neither is
        // set.
        if (isStandardMode) {
            LauncherSharedPrefs.putInt(context, PREF_STANDARD_MODE_SWAP_EXECUTED, 1);
        } else if (isInDrawerMode) {
            LauncherSharedPrefs.putInt(context, PREF_DRAWER_MODE_SWAP_EXECUTED, 1);
        }
    }

    /**
     * Loads one desktop screen from the database, then binds its items as a current screen.
     */
    private void loadAndBindSpecificScreenItems(int currentScreenId, boolean validFirstPage, Context context, TimingLogger logger) {
        verifyNotStopped();
        loadSpecificScreenItems(context, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                currentScreenId, context.getContentResolver());
        logASplit(logger, "loadSpecificScreenItems:" + currentScreenId + ", [cost]:" + getTimeCost());
        verifyNotStopped();

        mColorLoaderResults.bindWorkspaceItems(currentScreenId, false, validFirstPage, true);
        logASplit(logger, "bindWorkspaceItems:" + currentScreenId + ", [cost]:" + getTimeCost());
    }

    /**
     * Loads hotseat rows, then adds subscribe and expand items, corrects cell positions and grid
     * size, and only then binds, so the bound hotseat already holds every item.
     */
    private void loadAndBindHotseat(Context context, Launcher launcher, TimingLogger logger) {
        verifyNotStopped();
        loadSpecificScreenItems(context, LauncherSettings.Favorites.CONTAINER_HOTSEAT,
                -1, context.getContentResolver());
        logASplit(logger, "loadSpecificScreenItems hotseat:-1 [cost]:" + getTimeCost());
        verifyNotStopped();
        loadHotseatSubscribeItems();
        logASplit(logger, "loadHotseatSubscribeItems [cost]:" + getTimeCost());
        verifyNotStopped();
        loadHotseatExpandItems(launcher);
        logASplit(logger, "loadHotseatExpandItems [cost]:" + getTimeCost());
        verifyNotStopped();
        HotseatItemUtils.rectifyItemCellXIfNecessary(mBgDataModel);
        ExpandUtils.updateHotseatGridSizeIfNecessary(launcher);
        logASplit(logger, "updateHotseatInfo [cost]:" + getTimeCost());
        verifyNotStopped();
        // Screen 0 is passed with the hotseat flag set, so the screen argument does not pick a
        // desktop screen here.
        mColorLoaderResults.bindWorkspaceItems(0, true, false, true);
        logASplit(logger, "bindWorkspaceItems hotseat:-1 [cost]:" + getTimeCost());
        mColorLoaderResults.finishBindHotSeat();
    }

    /**
     * Makes room in the workspace for added cards, rebinds the widgets that moved, then places
     * each group of extra items on its preferred screen index, binding after each group.
     */
    private void loadAndBindExtraSpecialItems(Context context, boolean validFirstPage, IntSet currentScreenIds) {
        ArrayList<LauncherAppWidgetInfo> extraWidgetInfos;
        synchronized (mBgDataModel) {
            extraWidgetInfos =
                    AddCardManager.makeSpaceForBreenoUsCardFromClockInWorkspace(context, mBgDataModel);
        }
        mColorLoaderResults.rebindWidgets(extraWidgetInfos);
        ArrayList<Pair<Integer, List<ItemInfo>>> extraAddItemList = new ArrayList<>
                (AddCardManager.getExtraAddItems(context));
        if (!extraAddItemList.isEmpty()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "preferScreenIndexAndExtraAddItems size:", extraAddItemList.size());
            }
            // Each group is added to the extra list and bound before the next, so its preferred
            // screen index applies to that group only.
            for (Pair<Integer, List<ItemInfo>> entry : extraAddItemList) {
                synchronized (mBgDataModel) {
                    mBgDataModel.mBgDataModelHelper.mExtraWorkspaceItemList.addAll(entry.second);
                    LogUtils.toFile(TAG, "loadAndBindExtraSpecialItems: extra workspace size = " +
                            mBgDataModel.mBgDataModelHelper.mExtraWorkspaceItemList.size() +
                            ", preferScreenIndex:" + entry.first + ", extraAddItem:" +
                            Arrays.toString(entry.second.toArray()));
                }
                verifyNotStopped();
                bindExtraWorkspaceItemList(context, validFirstPage, entry.first, currentScreenIds);
            }
        }
    }

    /**
     * Turns pinned shortcuts that no workspace item uses into extra workspace items and binds
     * them. A shortcut is skipped if it is pending in the install queue, is a user-added id the
     * manager allows, or belongs to a view container; with no pending stream no shortcut
     * qualifies. Matching market items are then taken off the no-position list so the same app is
     * not placed twice.
     */
    private void loadAndBindExtraPinnedShortcut(Context context, boolean validFirstPage, IntSet currentScreenIds) {
        List<ShortcutInfo> extraPinnedShortcutInfos = new ArrayList<>();
        final Stream<ShortcutKey> pendingShortcuts =
                ItemInstallQueue.INSTANCE.get(context).getPendingShortcuts(
                        Process.myUserHandle());
        HashSet<ShortcutKey> keys = pendingShortcuts == null ? null :
                (HashSet<ShortcutKey>) pendingShortcuts.collect(Collectors.toSet());
        HashSet<ShortcutKey> viewKeys = new HashSet<ShortcutKey>();
        // Shortcuts inside view containers are gathered first so they are not placed again as
        // separate icons.
        if (!mBgDataModel.viewContainers.isEmpty()) {
            mBgDataModel.viewContainers.
                    forEach(container -> {
                        List<WorkspaceItemInfo> items = container.getShortCutItems();
                        if (items != null) {
                            items.forEach(item -> viewKeys.add(ShortcutKey.fromItemInfo(item)));
                        }
                    });
        }
        synchronized (mBgDataModel) {
            CanAddIconToLauncherManager canAddIconManager =
                    CanAddIconToLauncherManager.getInstance();
            Set<String> iconAddIds = IconUtils.getAddIconShortcutIdSet(context);
            LogUtils.toFile(TAG, "loadAndBindExtraPinnedShortcut: userAddedShortcutIdSet = "
                    + iconAddIds, true);
            for (ShortcutKey key : mShortcutKeyToPinnedShortcuts.keySet()) {
                boolean canAdd = iconAddIds.contains(key.getId())
                        && canAddIconManager.isCanAddIconToLauncherShortcut(key.getId());
                MutableInt numApps = mBgDataModel.mBgDataModelHelper.pinnedShortcutCounts.get(key);
                if ((numApps == null || numApps.value == 0) &&
                        (keys != null && !keys.contains(key)) && !canAdd &&
                        !viewKeys.contains(key)) {
                    LogUtils.toFile(TAG, "loadAndBindExtraPinnedShortcut: key = "
                            + key + ",pendingShortcuts = " + keys);
                    extraPinnedShortcutInfos.add(mShortcutKeyToPinnedShortcuts.get(key));
                }
            }
        }
        if (!extraPinnedShortcutInfos.isEmpty()) {
            List<ItemInfo> extraWorkspaceItemInfos = new ArrayList<>();
            for (ShortcutInfo shortcutInfo : extraPinnedShortcutInfos) {
                // Each extra item is built from its shortcut info, marked as loaded from the
                // service and given its icon before joining the list.
                final WorkspaceItemInfo itemInfo = new WorkspaceItemInfo(shortcutInfo, context);
                itemInfo.mIsShortcutsLoadedFrommService = true;
                mApp.getIconCache().getShortcutIcon(itemInfo, shortcutInfo);
                extraWorkspaceItemInfos.add(itemInfo);
            }
            synchronized (mBgDataModel) {
                mBgDataModel.mBgDataModelHelper.mExtraWorkspaceItemList.addAll(extraWorkspaceItemInfos);
                LogUtils.toFile(TAG, "loadAndBindExtraPinnedShortcut: extra workspace size = " +
                        mBgDataModel.mBgDataModelHelper.mExtraWorkspaceItemList.size());
                if (!extraWorkspaceItemInfos.isEmpty() && !mBgDataModel.mBgDataModelHelper.mNoPositionList.isEmpty()) {
                    List<ItemInfo> filteredHeytapMarketList = filterHeytapMarketItemsInNoPositionList(extraWorkspaceItemInfos, mBgDataModel.mBgDataModelHelper.mNoPositionList);
                    LogUtils.i(TAG, "loadAndBindExtraPinnedShortcut filter resultList:" + filteredHeytapMarketList);
                    if (!filteredHeytapMarketList.isEmpty()) {
                        mBgDataModel.mBgDataModelHelper.mNoPositionList.removeAll(filteredHeytapMarketList);
                    }
                }
            }
            verifyNotStopped();
            // Index -1 places the extra items without a preferred screen.
            bindExtraWorkspaceItemList(context, validFirstPage, -1, currentScreenIds);
        }
    }

    /**
     * Finds the no-position items whose component matches a Heytap market shortcut
     * among the extra workspace items.
     *
     * @param extraWorkspaceItemInfos extra workspace items
     * @param noPositionList          list of no-position items
     * @return list of matching no-position items
     */
    private List<ItemInfo> filterHeytapMarketItemsInNoPositionList(List<ItemInfo> extraWorkspaceItemInfos, List<ItemInfo> noPositionList) {
        // Builds a map from component to no-position item (a later item with the same component
        // replaces an earlier one), then returns the mapped items whose component matches a market
        // shortcut among the extra items.
        List<ItemInfo> noPositionListCopy = new ArrayList<>(noPositionList);
        List<ItemInfo> filteredHeytapMarketList = new ArrayList<>();
        Map<ComponentName, ItemInfo> noPositionListComponentNameMap = new HashMap<>();
        for (ItemInfo itemInfo: noPositionListCopy) {
            ComponentName componentName = itemInfo.getTargetComponent();
            if (componentName != null) {
                noPositionListComponentNameMap.put(componentName, itemInfo);
            }
        }

        for (ItemInfo itemInfo: extraWorkspaceItemInfos) {
            if (NoBadgeShortcutHelper.INSTANCE.isHeytapMarketShortcutItem(itemInfo)) {
                ComponentName componentName = itemInfo.getTargetComponent();
                if (componentName != null && noPositionListComponentNameMap.containsKey(componentName)) {
                    ItemInfo noPositionInfo = noPositionListComponentNameMap.get(componentName);
                    filteredHeytapMarketList.add(noPositionInfo);
                }
            }
        }

        return filteredHeytapMarketList;
    }

    /**
     * Alternates between all-apps batches and workspace screens until both are done, checking
     * again after each step. An all-apps batch goes first when one is requested; otherwise the
     * next current screens are loaded, with the first batch bound before them once the first
     * screens are done. The loop stops after 500 rounds.
     */
    private void loadAndBindWorkspaceOrAllApps(Context context, Launcher launcher, IntArray loadScreenIds, IntArray orderedScreenIds, boolean validFirstPage,
                                               IntSet currentScreenIds, AppInfo[] orgAllApps, TimingLogger logger, final long orgTaskStartTime) {

        Pair<Pair<Boolean, Boolean>, Pair<Triple<Integer, Integer, Locale>, Integer>> pairPair =
                getWorkspaceOrAllAppsLoadDone(context, launcher, orgAllApps, loadScreenIds, false);
        IntSet firstScreen = null;
        int loopCount = 0;

        while (pairPair.first.first || pairPair.first.second) {
            loopCount++;
            // Prevent infinite loop
            if (loopCount > 500) {
                LogUtils.e(TAG, "loadAndBindWorkspaceOrAllApps: loop count exceeded max limit, " +
                        "breaking to prevent infinite loop");
                break;
            }
            // Waits for a running core animation to end before each round, so binding does not
            // compete with it.
            AllAppsLoaderHelper.getInstance().waitUtilCoreAnimEndIfNeeded();

            boolean isWorkspaceNotDone = pairPair.first.first;
            boolean isAllAppsNotDone = pairPair.first.second;
            Triple<Integer, Integer, Locale> inAllAppsPageTriple = null;
            int leftSize = -1;
            if (pairPair.second != null) {
                inAllAppsPageTriple = pairPair.second.first;
                leftSize = pairPair.second.second;
            }
            final int normalTotalCount = orgAllApps != null ? orgAllApps.length : 0;
            // A full load is one where no size is left to report (-1) or nothing has been bound
            // yet; e.g. leftSize 50 of 50 apps is a full load.
            boolean isFullLoad = leftSize == -1 || leftSize == normalTotalCount;

            if (LogUtils.isLoggableDebug()) {
                StringBuilder builder = new StringBuilder();
                builder.append("loadAndBindWorkspaceOrAllApps loopCount:").append(loopCount).append(", isWorkspaceNotDone:").append(isWorkspaceNotDone).append(", isAllAppsNotDone:").append(isAllAppsNotDone)
                        .append(", leftSize:").append(leftSize).append(", needCheckBindBegan:").append(isFullLoad);
                builder.append(", loadScreenIds:").append(loadScreenIds.toConcatString()).append(", currentScreenIds:").append(currentScreenIds)
                        .append(", mAllAppsBatchSize:").append(mAllAppsBatchSize).append(", mAllAppsBatchIndex:").append(mAllAppsBatchIndex).append(", mAllAppsBatchCount:").append(mAllAppsBatchCount);
                LogUtils.d(TAG, builder.toString());
            }

            // Requested all-apps work takes this round; screens wait for a later one.
            if (isAllAppsNotDone && orgAllApps != null) {
                loadAndBindAllApps(context, launcher, orgAllApps, isFullLoad, inAllAppsPageTriple, false, leftSize, logger, orgTaskStartTime);
            } else {
                if (!isWorkspaceNotDone) {
                    LogUtils.w(TAG, "loadAndBindWorkspaceOrAllApps: both conditions false but loop continues, breaking. " +
                            "isWorkspaceNotDone:" + isWorkspaceNotDone + ", isAllAppsNotDone:" + isAllAppsNotDone);
                    return;
                }
                // After the first screens are bound and before any batch, the first batch is bound
                // so all apps gets data early.
                if (firstScreen != null && mAllAppsBatchIndex == 0 && orgAllApps != null) {
                    loadAndBindAllApps(context, launcher, orgAllApps, isFullLoad, inAllAppsPageTriple, false, leftSize, logger, orgTaskStartTime);
                }
                firstScreen = loadAndBindWorkspace(context, launcher, loadScreenIds, orderedScreenIds, validFirstPage, firstScreen, logger, orgTaskStartTime);
            }

            pairPair = getWorkspaceOrAllAppsLoadDone(context, launcher, orgAllApps, loadScreenIds, false);
        }
    }

    /**
     * Binds the next all-apps batch: on a full load it prepares binding and may shrink the first
     * batch, then binds the slice for the current index, moves the index on, and runs final
     * binding once every batch is done.
     */
    private void loadAndBindAllApps(Context context, Launcher launcher, AppInfo[] orgAllApps, boolean isFullLoad, Triple<Integer, Integer, Locale> inAllAppsPageTriple, boolean force, int leftSize, TimingLogger logger, final long orgTaskStartTime) {
        if (isFullLoad) {
            int size = bindAllAppsBegan(context, launcher, orgAllApps, inAllAppsPageTriple, force);
            refreshBatchSize(orgAllApps, size);
        }

        bindAllAppsBatch(mAllAppsBatchIndex, orgAllApps, leftSize, logger, orgTaskStartTime);
        mAllAppsBatchIndex++;
        bindAllAppsEnd(context, orgAllApps, orgTaskStartTime);
    }

    /**
     * Binds the slice of apps for one batch index; e.g. size 24, index 1 and 50 apps gives 24..48.
     * A positive leftSize within range moves the start to total minus leftSize, so leftSize 10
     * gives 40..48.
     */
    private void bindAllAppsBatch(int batchIndex, AppInfo[] orgAllApps, int leftSize, TimingLogger logger, final long orgTaskStartTime) {
        int startIndex = batchIndex * mAllAppsBatchSize;
        int endIndex = Math.min(startIndex + mAllAppsBatchSize, orgAllApps.length);

        verifyNotStopped();
        int normalTotalCount = orgAllApps.length;

        if (leftSize > 0 && leftSize <= normalTotalCount) {
            // index from zero.
            startIndex = normalTotalCount - leftSize;
        }

        mColorLoaderResults.preBindAllAppsBatch(orgAllApps, startIndex, endIndex);
        mColorLoaderResults.bindAllAppsBatch(orgAllApps, startIndex, endIndex, orgTaskStartTime);
        logASplit(logger, "bindAllAppsBatch:" + startIndex + "-" + endIndex + ", leftSize:" + leftSize + ", [cost]:" + getTimeCost());
    }

    /**
     * After the last batch, binds the full list once, clears the stored tab, sort rule and
     * category state, and caches the list.
     */
    private void bindAllAppsEnd(Context context, AppInfo[] orgAllApps, long orgTaskStartTime) {
        // bind all apps once every batch has been bound
        if (mAllAppsBatchIndex >= mAllAppsBatchCount) {
            mColorLoaderResults.bindAllApps(orgAllApps, true, orgTaskStartTime);
            AllAppsLoaderHelper.getInstance().clearLastCurrentTab();
            AllAppsLoaderHelper.getInstance().clearLastAppSortRule();
            AllAppsLoaderHelper.getInstance().clearLastIsCategoryPage();
            // batch bind completed.
            AllAppsLoaderHelper.getInstance().cacheAllApps(context, orgAllApps);
        }
    }

    /**
     * Makes the rest of the list one batch when apps are left; e.g. 50 apps, index 1, size 24
     * leaves 26, so size becomes 50, count 1 and index 0. Returns the count left before that
     * reset, which can be 0 or negative.
     */
    private int refreshBatchSize(AppInfo[] orgAllApps) {
        int leftSize = orgAllApps.length - mAllAppsBatchIndex * mAllAppsBatchSize;
        if (leftSize > 0) {
            // bind all remaining apps in a single batch
            mAllAppsBatchSize = orgAllApps.length;
            mAllAppsBatchCount = 1;
            mAllAppsBatchIndex = 0;
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "refreshBatchSize leftSize:" + leftSize + ", mAllAppsBatchSize:" + mAllAppsBatchSize
                    + ", mAllAppsBatchCount:" + mAllAppsBatchCount + ", mAllAppsBatchIndex:" + mAllAppsBatchIndex);
        }
        return leftSize;
    }

    /**
     * Shrinks the first batch by what beforeBindAllApps already covered; e.g. size 24 and leftSize
     * 10 gives size 14 and count (50+13)/14 = 4 for 50 apps. It acts only while no batch has been
     * bound, batching is real and 0 < leftSize < size.
     */
    private void refreshBatchSize(AppInfo[] orgAllApps, int leftSize) {
        if (mAllAppsBatchSize != orgAllApps.length
                && mAllAppsBatchIndex == 0
                && leftSize > 0
                && mAllAppsBatchSize > leftSize) {
            // refresh mAllAppsBatchCount and mAllAppsBatchSize if needed.
            mAllAppsBatchSize = mAllAppsBatchSize - leftSize;
            mAllAppsBatchCount = (orgAllApps.length + mAllAppsBatchSize - 1) / mAllAppsBatchSize;
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "refreshBatchSize mAllAppsBatchSize:" + mAllAppsBatchSize + ", mAllAppsBatchCount:" + mAllAppsBatchCount);
            }
        }
    }

    /**
     * Prepares all-apps binding only before the first batch, taking the tab position from the
     * caller or working it out; returns what beforeBindAllApps returns, or 0 once a batch has been
     * bound.
     */
    private int bindAllAppsBegan(Context context, Launcher launcher, AppInfo[] orgAllApps, Triple<Integer, Integer, Locale> inAllAppsPageTriple, boolean force) {
        if (mAllAppsBatchIndex == 0) {
            Triple<Integer, Integer, Locale> inAllAppsTripleIfNeeded = inAllAppsPageTriple != null ?
                    inAllAppsPageTriple : getInAllAppsPageTripleIfNeeded(context, launcher, orgAllApps, force).first;
            return mColorLoaderResults.beforeBindAllApps(orgAllApps, inAllAppsTripleIfNeeded);
        }
        return 0;
    }

    /**
     * Binds all-apps batches for as long as the check says work is left, at most 10 rounds; does
     * nothing without batch support or a snapshot. With force true every check counts as not done
     * until all batches are bound.
     */
    private void bindLeftAllAppsBatch(Context context, Launcher launcher, AppInfo[] orgAllApps, TimingLogger logger, final long orgTaskStartTime, boolean force) {
        if (!AllAppsLoaderHelper.canBatchBindAllApps() || orgAllApps == null) {
            return;
        }
        int loopCount = 0;
        Pair<Pair<Boolean, Boolean>, Pair<Triple<Integer, Integer, Locale>, Integer>> pairPair =
                getWorkspaceOrAllAppsLoadDone(context, launcher, orgAllApps, null, force);
        while (pairPair.first.second) {
            loopCount++;
            // Prevent infinite loop
            if (loopCount > 10) {
                LogUtils.e(TAG, "bindLeftAllAppsBatch: loop count exceeded max limit, " +
                        "breaking to prevent infinite loop");
                break;
            }

            Triple<Integer, Integer, Locale> currentTab = null;
            int leftSize = -1;
            if (pairPair.second != null) {
                currentTab = pairPair.second.first;
                leftSize = pairPair.second.second;
            }
            final int normalTotalCount = orgAllApps.length;
            boolean isFullLoad = leftSize == -1 || leftSize == normalTotalCount;

            if (LogUtils.isLoggableDebug()) {
                StringBuilder builder = new StringBuilder();
                builder.append("bindLeftAllAppsBatch loopCount:").append(loopCount).append(", force:").append(force).append(", isAllAppsNotDone:").append(pairPair.first.second)
                        .append(", leftSize:").append(leftSize).append(", needCheckBindBegan:").append(isFullLoad);
                builder.append(", mAllAppsBatchSize:").append(mAllAppsBatchSize).append(", mAllAppsBatchIndex:").append(mAllAppsBatchIndex).append(", mAllAppsBatchCount:").append(mAllAppsBatchCount);
                LogUtils.d(TAG, builder.toString());
            }
            loadAndBindAllApps(context, launcher, orgAllApps, isFullLoad, currentTab, force, leftSize, logger, orgTaskStartTime);
            pairPair = getWorkspaceOrAllAppsLoadDone(context, launcher, orgAllApps, null, force);
        }
    }

    /**
     * Finds space for the model's extra item list under the lock, saves and binds any new screens,
     * then binds the placed items; items that found no space stay in the list and are logged.
     */
    private void bindExtraWorkspaceItemList(Context context, boolean validFirstPage, int preferScreenIndex, IntSet currentScreenIds) {
        IntArray orderedScreenIds = new IntArray();
        IntArray newScreens = new IntArray();
        ArrayList<ItemInfo> filtered = new ArrayList<>();
        synchronized (mBgDataModel) {
            FindSpaceHelper.findSpaceForItems(mApp, mBgDataModel, mModelWrite, orderedScreenIds, newScreens,
                    mBgDataModel.mBgDataModelHelper.mExtraWorkspaceItemList, true, filtered, preferScreenIndex, true);
        }
        if (!newScreens.isEmpty()) {
            LogUtils.toFile(TAG, "added extra screens " + newScreens.toConcatString());

            LauncherModel.updateWorkspaceScreenOrder(context, orderedScreenIds);
            mColorLoaderResults.bindWorkspaceScreen(newScreens);
        }
        if (!filtered.isEmpty()) {
            LogUtils.toFile(TAG, "added extra ItemInfo " + filtered.size());
            // Placed items may be bound on the main executor when they land on a current screen
            // during setup; see needForceUseMainExecutor.
            mColorLoaderResults.bindWorkspaceItems(filtered,
                    mColorLoaderResults.getDeferredExecutor(validFirstPage, needForceUseMainExecutor(filtered, currentScreenIds)));
        }
        synchronized (mBgDataModel) {
            if (!mBgDataModel.mBgDataModelHelper.mExtraWorkspaceItemList.isEmpty()) {
                LogUtils.toFile(TAG, "still exist extra item list, size = "
                        + mBgDataModel.mBgDataModelHelper.mExtraWorkspaceItemList.size());
            }
        }
    }

    // Binds the items that have no position yet
    public void loadAndBindNoPositionItem(Context context, boolean validFirstPage, IntSet currentScreenIds) {
        // Places the no-position items under the model lock: application items first get their
        // titles and icons, then space is found on the screens and the new screens and items are
        // bound. Sale mode searches from the screen count, the prefer-second-screen feature from
        // screen 1, and otherwise the default search runs.
        synchronized (mBgDataModel) {
            InvariantDeviceProfile idp = mApp.getInvariantDeviceProfile();
            LogUtils.toFile(TAG, "loadAndBindNoPositionItem, count: " + mBgDataModel.mBgDataModelHelper.mNoPositionList.size()
                    + ", grid:" + idp.getNumColumns() + "-" + idp.getNumRows());
            if (!mBgDataModel.mBgDataModelHelper.mNoPositionList.isEmpty()) {
                for (ItemInfo item : mBgDataModel.mBgDataModelHelper.mNoPositionList) {
                    verifyNotStopped();
                    if ((item instanceof ItemInfoWithIcon) &&
                            (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION)) {
                        ItemInfoWithIcon appInfo = (ItemInfoWithIcon) item;
                        mIconCache.getTitleAndIcon(appInfo, false);
                    }
                }
                IntArray orderedScreenIds = new IntArray();
                IntArray newScreens = new IntArray();
                ArrayList<ItemInfo> filtered = new ArrayList<>();
                if (FeatureOption.isSellMode && SaleModeWidgetController.isSaleMode2020(context)) {
                    IntArray screenElements =
                            mBgDataModel.mBgDataModelHelper.workspaceScreens;
                    int screenSize = (screenElements != null) ? screenElements.size() : 0;
                    FindSpaceHelper.findSpaceForNoPositionItems(mApp, mBgDataModel,
                            mModelWrite, orderedScreenIds, newScreens, mBgDataModel.mBgDataModelHelper.mNoPositionList, filtered, screenSize);
                } else if (AppFeatureUtils.INSTANCE.getPreferSecondScreen()) {
                    FindSpaceHelper.findSpaceForNoPositionItems(mApp, mBgDataModel,
                            mModelWrite, orderedScreenIds, newScreens, mBgDataModel.mBgDataModelHelper.mNoPositionList, filtered, 1);
                } else {
                    FindSpaceHelper.findSpaceForNoPositionItems(mApp, mBgDataModel,
                            mModelWrite, orderedScreenIds, newScreens, mBgDataModel.mBgDataModelHelper.mNoPositionList, filtered);
                }

                if (!newScreens.isEmpty()) {
                    LogUtils.toFile(TAG, "loadAndBindNoPositionItem, added screenIds: " + newScreens.toConcatString());
                    verifyNotStopped();
                    LauncherModel.updateWorkspaceScreenOrder(context, orderedScreenIds);
                    mColorLoaderResults.bindWorkspaceScreen(newScreens);
                }

                if (!filtered.isEmpty()) {
                    LogUtils.toFile(TAG, "loadAndBindNoPositionItem, added itemInfos count: " + filtered.size());
                    verifyNotStopped();
                    mColorLoaderResults.bindWorkspaceItems(filtered,
                            mColorLoaderResults.getDeferredExecutor(validFirstPage, needForceUseMainExecutor(filtered, currentScreenIds)));
                }
                if (!mBgDataModel.mBgDataModelHelper.mNoPositionList.isEmpty()) {
                    LogUtils.toFile(TAG, "loadAndBindNoPositionItem, still exist no position item list, count: " + mBgDataModel.mBgDataModelHelper.mNoPositionList.size());
                }
            }
        }
    }

    /**
     * Returns true only when launched from setup and some placed item lands on one of the current
     * screens, so those items are not deferred while the first screens show.
     */
    private boolean needForceUseMainExecutor(ArrayList<ItemInfo> filtered, IntSet currentScreenIds) {
        if (!OplusWSNAnimationHelper.isStartFromSetupWizard()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "needForceUseMainExecutor false, not start from setup wizard");
            }
            return false;
        }
        if (currentScreenIds == null || currentScreenIds.size() == 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "needForceUseMainExecutor false, currentScreenIds is null or size is 0");
            }
            return false;
        }
        for (ItemInfo info : filtered) {
            for (int screenId : currentScreenIds) {
                if (screenId == info.screenId) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "needForceUseMainExecutor true" +
                                ", itemInfo package: " + info.getTargetPackage() +
                                " screenId: " + screenId);
                    }
                    return true;
                }
            }
        }
        return  false;
    }

    /**
     * Finishes binding one screen; current-screen finishing runs unless the current screen was a
     * fallback not in the set, and the first-screen callback runs only for the last screen of the
     * first set.
     */
    private void finishBindCurrentScreens(IntSet currentScreenIds, int currentScreenId, boolean useDefaultCurrentScreen, boolean isLastFirstCurrentScreenId, long orgTaskStartTime) {
        verifyNotStopped();
        // Bind first screen
        if (!useDefaultCurrentScreen || currentScreenIds.contains(currentScreenId)) {
            mColorLoaderResults.finishBindCurrentScreens(currentScreenId, orgTaskStartTime);
        }
        mColorLoaderResults.finishBindScreen(currentScreenId, orgTaskStartTime);
        if (isLastFirstCurrentScreenId) {
            mLauncherModel.finishBindFirstScreen();
        }
    }

    /**
     * Loads and binds the screens the launcher is showing (or the first remaining id if none),
     * taking each off loadScreenIds. The first call fixes the first set of current screens;
     * binding its last id finishes the first screen and empties the set, so the set returned
     * afterwards is empty but not null.
     */
    private IntSet loadAndBindWorkspace(Context context, Launcher launcher, IntArray loadScreenIds, IntArray orderedScreenIds, boolean validFirstPage,
                                        IntSet firstCurrentScreenIds, TimingLogger logger, final long orgTaskStartTime) {

        mColorLoaderResults.getCurrentScreenIds(orderedScreenIds);
        IntSet currentScreenIdsIndex = getCurrentScreenIdSet(launcher, loadScreenIds, orderedScreenIds);
        boolean useDefaultCurrentScreen = false;
        // When no shown screen is still waiting, the first remaining id is loaded and marked as a
        // fallback.
        if (currentScreenIdsIndex.size() <= 0) {
            if (!loadScreenIds.isEmpty()) {
                currentScreenIdsIndex.add(loadScreenIds.get(0));
            }
            useDefaultCurrentScreen = true;
        }
        if (firstCurrentScreenIds == null) {
            firstCurrentScreenIds = new IntSet();
            firstCurrentScreenIds.addAll(currentScreenIdsIndex);
        }

        for (int currentScreenId : currentScreenIdsIndex) {
            loadAndBindSpecificScreenItems(currentScreenId, validFirstPage, context, logger);
            loadScreenIds.removeValue(currentScreenId);
            final boolean isLastFirstCurrentScreenId;
            // The last id in the first set marks when the first visible page is fully bound; e.g.
            // first set {3,4} fires only after screen 4.
            if (!firstCurrentScreenIds.isEmpty() && firstCurrentScreenIds.getArray() != null && currentScreenId == firstCurrentScreenIds.getArray().get(firstCurrentScreenIds.size() - 1)) {
                isLastFirstCurrentScreenId = true;
            } else {
                isLastFirstCurrentScreenId = false;
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, String.format("loadAndBindWorkspace,isLastFirstCurrentScreenId=%b ,currentScreenIds=%s ,firstCurrentScreenIds=%s ", isLastFirstCurrentScreenId, currentScreenIdsIndex, firstCurrentScreenIds));
            }
            finishBindCurrentScreens(firstCurrentScreenIds, currentScreenId, useDefaultCurrentScreen, isLastFirstCurrentScreenId, orgTaskStartTime);
            if (isLastFirstCurrentScreenId) {
                firstCurrentScreenIds.clear();
            }
        }

        return firstCurrentScreenIds;
    }

    /**
     * Reads the all-apps page position and whether a full bind is needed. A full bind (or force)
     * turns the rest into one batch and returns the count left; otherwise it records the current
     * tab, and after the first batch also the sort rule and category state, and returns -1.
     */
    private Pair<Triple<Integer, Integer, Locale>, Integer> getInAllAppsPageTripleIfNeeded(Context context, Launcher launcher, AppInfo[] orgAllApps, boolean force) {
        Triple<Integer, Integer, Locale> currentTab = AllAppsLoaderHelper.getAllAppsPagePos(context, launcher);
        Triple<Boolean, Integer, Boolean> all = AllAppsLoaderHelper.isNeedFullBindAllApps(context, launcher, orgAllApps, currentTab);

        boolean isNeedFullBindAllApps = force || all.getFirst();

        int leftSize;
        if (isNeedFullBindAllApps) {
            leftSize = refreshBatchSize(orgAllApps);
        } else {
            // update lastest current tab.
            AllAppsLoaderHelper.getInstance().updateLastCurrentTab(currentTab.getSecond());
            if (mAllAppsBatchIndex > 0) {
                // mAllAppsBatchIndex > 0 means has loaded first all apps batch data.
                AllAppsLoaderHelper.getInstance().updateLastAppSortRule(all.getSecond());
                AllAppsLoaderHelper.getInstance().updateLastIsCategoryPage(all.getThird());
            }
            leftSize = -1;
        }
        return new Pair<>(currentTab, leftSize);
    }

    /**
     * Reports whether screens remain and whether all-apps batches remain, with the page position.
     * All-apps work counts as not done only when batching is on, batches are left and force is set
     * or the current tab's first value is not 0. Each check can change the batch counters through
     * getInAllAppsPageTripleIfNeeded.
     */
    private Pair<Pair<Boolean, Boolean>, Pair<Triple<Integer, Integer, Locale>, Integer>> getWorkspaceOrAllAppsLoadDone(Context context, Launcher launcher, AppInfo[] orgAllApps, IntArray loadScreenIds, boolean force) {
        boolean isWorkspaceNotDone = loadScreenIds != null && !loadScreenIds.isEmpty();
        if (AllAppsLoaderHelper.canBatchBindAllApps() && orgAllApps != null) {
            if (mAllAppsBatchIndex >= mAllAppsBatchCount) {
                // all batches are bound.
                return new Pair<>(new Pair<>(isWorkspaceNotDone, Boolean.FALSE), null);
            }
            Pair<Triple<Integer, Integer, Locale>, Integer> inAllAppsPageTriple =
                    getInAllAppsPageTripleIfNeeded(context, launcher, orgAllApps, force);
            int currentTab = inAllAppsPageTriple != null ? inAllAppsPageTriple.first.getFirst() : 0;
            boolean isAllAppsNotDone = force || currentTab != 0;
            return new Pair<>(new Pair<>(isWorkspaceNotDone, isAllAppsNotDone), inAllAppsPageTriple);
        }
        return new Pair<>(new Pair<>(isWorkspaceNotDone, Boolean.FALSE), null);
    }

    /**
     * Returns the screen shown by the launcher if it is still in orderedScreenIds, plus its pair
     * screen on two-panel layouts, found in the full list; with no launcher or workspace the set
     * is empty.
     */
    private IntSet getCurrentScreenIdSet(Launcher launcher, IntArray orderedScreenIds, IntArray duplicateOrderedScreenIds) {
        IntSet currentScreenIdsIndex = new IntSet();

        if (launcher != null && launcher.getWorkspace() != null) {
            int currentScreenId = launcher.getWorkspace().getScreenIdForPageIndex(launcher.getWorkspace().getCurrentPage());
            if (orderedScreenIds.indexOf(currentScreenId) >= 0) {
                currentScreenIdsIndex.add(currentScreenId);
            }
            int currentScreenIdPair = -1;
            if (launcher.getDeviceProfile() != null && launcher.getDeviceProfile().config() != null && ErrorLogAndLayoutHelper.isTwoPanels(launcher)) {
                currentScreenIdPair = OplusTwoPanelUtils.getScreenPair(currentScreenId, duplicateOrderedScreenIds);
                if (orderedScreenIds.indexOf(currentScreenIdPair) >= 0) {
                    // add to currentScreenIds
                    currentScreenIdsIndex.add(currentScreenIdPair);
                }
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getCurrentScreenIdIndexSet currentScreenIds:" + currentScreenIdsIndex + ", currentFirstScreenId:" + currentScreenId + ", currentPairScreenId:" + currentScreenIdPair);
            }
        }
        return currentScreenIdsIndex;
    }

    /**
     * Puts the current screens first when the current screen is not already first; e.g. ordered
     * [1,2,3,4] with current {3,4} and id 3 gives [3,4,1,2]. An empty list or a current screen
     * already first keeps the stored order.
     */
    private IntArray getLoadScreenIds(IntArray orderedScreenIds, IntSet currentScreenIdsIndex, int currentScreenId) {
        IntArray loadScreenIds = new IntArray();
        if (orderedScreenIds.isEmpty() || currentScreenId == orderedScreenIds.get(0)) {
            loadScreenIds.addAll(orderedScreenIds);
        } else {
            loadScreenIds.addAll(currentScreenIdsIndex.getArray());
            for (int screenId : orderedScreenIds) {
                if (!currentScreenIdsIndex.contains(screenId)) {
                    loadScreenIds.add(screenId);
                }
            }
        }
        return loadScreenIds;
    }

    /**
     * Binary search for the all-apps entry matching an application or market shortcut item, using
     * comparatorForAllApps, so allAppsInfo must be sorted by it. Returns null on bad input, a
     * stopped task or another item type; e.g. range 0..7 checks index 3, then 4..7 or 0..2.
     */
    public ItemInfo findShortcutInfo(WorkspaceItemInfo shortcutInfo, List<ItemInfo> allAppsInfo, int from, int to) {

        if (shortcutInfo == null || allAppsInfo == null || allAppsInfo.size() <= 0
                || from < 0 || to < 0 || from > to || mStopped) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Loader", TAG, "findShortcutInfo. The shortcutInfo is not found. ",
                        ", allAppsInfo.size = ", (allAppsInfo == null ? 0 : allAppsInfo.size()),
                        ", shortcutInfo = ", shortcutInfo,
                        ", from = ", from, ", to = ", to, ", mStopped = ", mStopped);
            }
            return null;
        }

        // If it is not an app, it will be returned directly.
        if (shortcutInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                && !NoBadgeShortcutHelper.INSTANCE.isHeytapMarketShortcutItem(shortcutInfo)) {
            LogUtils.d("Loader", TAG, "findShortcutInfo. Not app: ", shortcutInfo, ", return null.");
            return null;
        }
        // An end index past the list is cut back to the last entry.
        if (to >= allAppsInfo.size()) {
            // Prevent search ArrayIndexOutOfBoundException
            to = allAppsInfo.size() - 1;
        }
        final int mid = (from + to) >> 1;
        ItemInfo itemInfo = allAppsInfo.get(mid);
        int result = comparatorForAllApps().compare(shortcutInfo, itemInfo);
        if (result == 0) {
            return itemInfo;
        } else if (result > 0) {
            return findShortcutInfo(shortcutInfo, allAppsInfo, mid + 1, to);
        }
        return findShortcutInfo(shortcutInfo, allAppsInfo, from, mid - 1);
    }

    /**
     * Fills the title and icon of a hidden-app placeholder from the icon cache; without a cache
     * only the title is set, from the activity label, on both the placeholder and its AppInfo.
     */
    private static void getHiddenAppTitleAndIcon(WorkspaceItemInfo shortcutInfo,
                                                 AppInfo hidedAppInfo,
                                                 LauncherActivityInfo hidedActivityInfo,
                                                 IconCache iconCache) {
        if (iconCache != null) {
            iconCache.getTitleAndIcon(shortcutInfo, hidedActivityInfo, false);
        } else {
            shortcutInfo.title = hidedAppInfo.title = OplusLauncherActivityCachingLogic.getActivityLabel(hidedActivityInfo);
        }
    }

    /**
     * Returns the time since the last call and moves the mark; with info logging off it returns 0
     * and leaves the mark unchanged.
     */
    public long getTimeCost() {
        if (LogUtils.isLoggableInfo()) {
            final long currentTime = System.currentTimeMillis();
            final long cost = currentTime - mLastTime;
            mLastTime = currentTime;
            return cost;
        }
        return 0;
    }

    public long getTotalTimeCost(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    public abstract boolean allowDuplicatedAppIcons();

    public abstract boolean onAppOrShortInfoLoaded(WorkspaceItemInfo app);

    /**
     * Called once in loadAndBindWorkspace after promise apps join the no-position list.
     */
    public abstract void onWorkspaceScreenBindCompleted(boolean validFirstPage, IntSet currentScreenIds);

    /**
     * Called for each app added while loading all apps.
     */
    public void onAddAppWhileLoad(AppInfo app) {
    }

    /**
     * Sets the order used by findShortcutInfo; the list searched there must be sorted with this
     * comparator.
     */
    public abstract Comparator comparatorForAllApps();

    /**
     * Called at end of loading all apps
     * @see #loadAllApps
     */
    public abstract void onAllAppsLoaded();

    private static void putShortcutKey(HashSet<ShortcutKey> shortcutKeys, WorkspaceItemInfo item) {
        final ShortcutKey key = ShortcutKey.fromItemInfo(item);
        shortcutKeys.add(key);
    }

    /**
     * A container with no shortcut list adds no keys.
     */
    private static void putContainerShortcutKeys(HashSet<ShortcutKey> shortcutKeys, final ShortcutContainerInfo container) {
        if (container.getShortCutItems() != null) {
            container.getShortCutItems().forEach(new ShortcutKeyConsumer(shortcutKeys, 1));
        }
    }

    /**
     * Only items that carry icons hold these icons; other items are left unchanged.
     */
    private static void clearUpItemIcon(ItemInfo itemInfo) {
        if (itemInfo instanceof ItemInfoWithIcon) {
            ((ItemInfoWithIcon) itemInfo).clearUpAllMorphIcon();
            ((ItemInfoWithIcon) itemInfo).clearUpAllFancyIcon();
            ((ItemInfoWithIcon) itemInfo).clearUpAllClusterIcon();
        }
    }
}
