/*
 * Decides whether launcher apps, shortcuts, widgets and badges are shown. It merges hide lists
 * loaded from resources, feature settings and provisioning state with live checks from the
 * deep-protected apps manager, the game acceleration helper, the uninstall list and
 * activity-enabled lookups. newInstance builds one shared instance, and its constructor loads the
 * permanent, drawer-only and shortcut lists. init() must then run on the UI thread and
 * initFilteredAppsList() on a worker thread so that the protected and game lists are ready. The
 * shouldShowApp overloads answer plain visibility, shouldShowInLayout adds uninstall and enabled
 * checks, and shouldShowAppByItemType lets certain item types through even when a package is
 * hidden.
 */
package com.android.launcher3;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.res.Resources;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.OplusOSTelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.android.common.config.DebugLog2;
import com.android.common.config.FeatureOption;
import com.android.common.rus.CanAddIconToLauncherManager;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.PackageUtils;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.filter.GameAccelerationBoxHelper;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.pkg.PackageDeleteManager;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.util.SettingsCache;
import com.android.launcher3.widget.WidgetFilter;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Overrides the single-argument shouldShowApp(ComponentName) of AppFilter. The rest of the class
 * adds overloads keyed by package, user and item type.
 */
public class OplusAppFilter extends AppFilter {
    public static final String REASON_HIDDEN_BUG = "hidden_by_bug";
    private static final String CLOUD_PACKAGE_NAME = "com.heytap.cloud";

    private static final String HIDE_APP_LIST_KEY = "blacklist";
    public static final String HIDE_LAUNCHER_APP_NAME_CHANGED = "com.android.launcher.action.HIDE_LAUNCHER_APP_CLOUD_LIST_CHANGE";
    /**
     * Fallback returned by getNotShowReason when none of its specific checks match.
     */
    private static final String REASON_HIDDEN_OTHER = "other_reason";
    // App is hidden because its component is in the hiddenApps list
    private static final String REASON_HIDDEN_LIST = "hidden_by_list";
    // App is hidden because its package is encrypted
    private static final String REASON_HIDDEN_BY_ENCRYPT = "hidden_by_encrypt";
    // App is hidden because its package is in the GameList
    private static final String REASON_HIDDEN_GAME_REQUEST = "hidden_by_game_request";
    // App is hidden because it is disabled
    private static final String REASON_HIDDEN_DISABLED = "hidden_by_disabled";
    // App is hidden because it is uninstalling
    private static final String REASON_HIDDEN_UNINSTALLING = "hidden_by_uninstalling";
    private static final String TAG = "OplusAppFilter";
    /**
     * Volatile so that the double-checked locking in newInstance never publishes a half-built
     * instance to another thread.
     */
    private static volatile OplusAppFilter sInstance;
    /**
     * Static and shared by all instances. It stays null until isHideDot first calls
     * initDotHideAppList.
     */
    private static ArrayList<ComponentName> sHideDotComponents;
    private final Context mContext;
    private final GameAccelerationBoxHelper mGameAccelerationBoxHelper;
    private final DeepProtectedAppsManager mDeepProtectedAppsManager;
    /**
     * Filled from CanAddIconToLauncherManager and consulted by isHideInDrawerOnly only while the
     * launcher is in drawer mode.
     */
    private final List<String> mHideInDrawerOnlyPackages = new ArrayList<String>();
    private final WidgetFilter mWidgetFilter;
    private final List<String> mShortcutSupportLocate = new ArrayList<>();
    private final List<String> mShortcutWithoutBadge = new ArrayList<>();
    /**
     * Stays null until hideBadgeOnShortcutIcon loads it lazily from resources on its first call.
     */
    private ArrayList<String> mHideShortcutBadgePackages = null;

    /**
     * Rebuilt by initPermanentHidePackages and extended by addHidePackage.
     * getPermanentHidePackages and shouldShowWidget hand out this same list object, so callers see
     * later changes.
     */
    private final List<String> mPermanentHidePackages = new ArrayList<String>();
    private final List<ComponentName> mPermanentHideComponents = new ArrayList<>();
    /**
     * Refilled only on managed, exp builds. isNeedHiddenPackageInWork matches it only for users
     * whose profile is managed.
     */
    private final List<String> mNeedHidePackagesInWorks = new ArrayList<String>();

    public OplusAppFilter(Context context) {
        super(context);
        mContext = context;
        // The hide lists are built before the helper managers are fetched, because they do not
        // depend on them. initSupportLocateShortcuts reads mContext, so that field must be
        // assigned first.
        initDefaultHiddenApps(context);
        initSupportLocateShortcuts();
        mDeepProtectedAppsManager = DeepProtectedAppsManager.getInstance(context);
        mGameAccelerationBoxHelper = GameAccelerationBoxHelper.getInstance(context);
        // Created last because it needs the deep-protected manager assigned on the line above.
        mWidgetFilter = new WidgetFilter(context, mDeepProtectedAppsManager);
    }

    /**
     * Returns null until newInstance has run, so callers must handle a missing instance.
     */
    public static OplusAppFilter getInstanceNoCreate() {
        return sInstance;
    }

    /**
     * Each entry has the form "package/class". An entry that splits into anything other than two
     * parts is logged and skipped, and duplicates are dropped. For example, "a.b/a.b.Main" becomes
     * the component with package a.b and class a.b.Main.
     */
    private static void initDotHideAppList(Context context) {
        String[] hideComponents = context.getResources().getStringArray(R.array.hide_dot_components);
        if (hideComponents != null) {
            // Each call builds a new list that replaces the earlier one.
            sHideDotComponents = new ArrayList<>();
            for (String component : hideComponents) {
                String[] cn = component.split("/");
                if (cn.length == 2) {
                    ComponentName hdc = new ComponentName(cn[0], cn[1]);
                    if (!sHideDotComponents.contains(hdc)) {
                        sHideDotComponents.add(hdc);
                    }
                } else {
                    LogUtils.i(TAG, "initDotHideAppList. The hide component is error! "
                            + "component = " + component);
                }
            }
        } else {
            LogUtils.w(TAG, "initDotHideAppList. The hideComponents is null!");
        }
    }

    /**
     * Exp builds read hide_components and split each entry on "/". Other builds read the operator
     * list only on an operator single-card device, parsing it with unflattenFromString, which also
     * accepts the short "pkg/.Class" form. In any other case the list stays empty.
     */
    private void initPermanentHideComponents(Context context) {
        Preconditions.assertNotNull(context);
        // Cleared first so that running the method again replaces the list rather than adding to
        // it.
        mPermanentHideComponents.clear();
        if (FeatureOption.isExp) {
            final String[] hideComponents = context.getResources()
                    .getStringArray(R.array.hide_components);
            for (String component : hideComponents) {
                String[] cn = component.split("/");
                if (cn.length == 2) {
                    ComponentName hdc = new ComponentName(cn[0], cn[1]);
                    if (!mPermanentHideComponents.contains(hdc)) {
                        mPermanentHideComponents.add(hdc);
                    }
                } else {
                    LogUtils.e(TAG, "initPermanentHideComponents: "
                            + "Incorrect component config: " + component);
                }
            }
        } else if (isOperatorSingleCard(context)) {
            String[] hideComponents = context.getResources().
                    getStringArray(R.array.operator_single_card_hide_components);
            for (String component : hideComponents) {
                ComponentName hideCom = ComponentName.unflattenFromString(component);
                if (!mPermanentHideComponents.contains(hideCom)) {
                    mPermanentHideComponents.add(hideCom);
                    LogUtils.i(TAG, "initHideComponents  hideComponent " + hideCom);
                }
            }
        }
        LogUtils.d(TAG, "initPermanentHideComponents: " + mPermanentHideComponents.size()
                + "-" + mPermanentHideComponents);
    }

    /**
     * Builds the list in a fixed order: the resource list, the cloud package on exp builds,
     * AppFeatureUtils extras, then the packages hidden before setup. The AER show list is removed
     * last, so those packages stay visible on managed devices even when an earlier step added
     * them.
     */
    private void initPermanentHidePackages(Context context) {
        mPermanentHidePackages.clear();
        Resources resources = context.getResources();
        String[] hidePackages = resources.getStringArray(R.array.hide_app_packagename);
        mPermanentHidePackages.addAll(Arrays.asList(hidePackages));
        if (FeatureOption.isExp) {
            mPermanentHidePackages.add(CLOUD_PACKAGE_NAME);
        }
        final AppFeatureUtils appFeatureUtils = AppFeatureUtils.INSTANCE;
        List<String> extraPackages = appFeatureUtils.getPackgesToHide();
        if (extraPackages.size() > 0) {
            mPermanentHidePackages.addAll(extraPackages);
        }
        // Applies while the user_setup_complete setting reads false (0 when absent), or while the
        // stored preference flag is still set. Nothing here clears that flag, so these packages
        // stay hidden on later rebuilds.
        if (!SettingsCache.INSTANCE.get(context).getValue(Settings.Secure.getUriFor(
                "user_setup_complete"), 0)
                || LauncherSharedPrefs.isHidePackageBeforeSuw(context)) {
            // Hide package before SUW finished.
            List<String> hiddenPackages = appFeatureUtils.getPackagesToHideBeforeSuw();
            if (!hiddenPackages.isEmpty()) {
                // The flag is stored only when there is at least one package to hide.
                LauncherSharedPrefs.setHidePackageBeforeSuw(context, true);
                mPermanentHidePackages.addAll(hiddenPackages);
            }
        }
        final boolean isManaged = ProvisionManager.getInstance().isManage();
        DebugLog2.logBoolean("initPermanentHidePackages, isManaged: ", TAG, isManaged);
        // Non-exp managed builds keep whatever mNeedHidePackagesInWorks already holds. Here it is
        // never filled there.
        if (isManaged) {
            if (FeatureOption.isExp) {
                mNeedHidePackagesInWorks.clear();
                mNeedHidePackagesInWorks.addAll(Arrays.asList(
                        resources.getStringArray(R.array.hide_app_packagename_work)));
            }
            final String[] aerAppsPkgNames = resources
                    .getStringArray(R.array.show_aer_app_packagename);
            LogUtils.d(TAG, "initPermanentHidePackages, aerAppsPkgNames: "
                    + Arrays.toString(aerAppsPkgNames)
                    + ", mNeedHidePackagesInWorks = " + mNeedHidePackagesInWorks);
            // removeAll drops every occurrence, including duplicates added by several earlier
            // sources.
            mPermanentHidePackages.removeAll(Arrays.asList(aerAppsPkgNames));
        }
        LogUtils.d(TAG, "initPermanentHidePackages: " + mPermanentHidePackages.size()
                + "-" + mPermanentHidePackages);
    }

    /**
     * Gets the package from the component, defaults a null user to the calling process's user, and
     * hides the app if it is protected or hidden by the game helper. A null component or an empty
     * package yields false.
     */
    private boolean isFilteredApp(ComponentName cn, UserHandle user) {
        String pkgName = null;
        if (cn != null) {
            pkgName = cn.getPackageName();
        }
        if (!TextUtils.isEmpty(pkgName)) {
            if (user == null) {
                user = Process.myUserHandle();
            }
            boolean filtered = mDeepProtectedAppsManager.isPackageProtected(pkgName, user)
                    || mGameAccelerationBoxHelper.isGamePackageHide(pkgName);
            if (filtered) {
                LogUtils.d(TAG, "isFilteredApp: " + pkgName + " user: " + user);
            }
            return filtered;
        }
        return false;
    }

    /**
     * Loads the static list on first use. A null component returns false only after that loading
     * has run.
     */
    public static boolean isHideDot(Context context, ComponentName cn) {
        if (null == sHideDotComponents) {
            initDotHideAppList(context);
        }
        if (cn == null) {
            return false;
        }
        return sHideDotComponents.contains(cn);
    }

    /**
     * Returns false for a null context or when no telephony manager is available.
     */
    public static boolean isOperatorSingleCard(Context context) {
        if (context == null) {
            return false;
        }
        OplusOSTelephonyManager teleManager = OplusOSTelephonyManager.getDefault(context);
        return teleManager != null && teleManager.isOplusSingleSimCard();
    }

    /**
     * Re-reads the hide-icon list from PackageUtils on every call, so changes to it apply at once.
     * An empty or null name is never treated as hidden.
     */
    private boolean isPermanentHiddenPackage(String packageName) {
        List<String> lowAppPkg = PackageUtils.getInstance().getHideIconList();
        return !TextUtils.isEmpty(packageName) && (mPermanentHidePackages.contains(packageName)
                || lowAppPkg.contains(packageName));
    }

    /**
     * Double-checked locking: the context is used only by the first successful call, and later
     * calls return the existing instance and ignore their argument.
     */
    public static OplusAppFilter newInstance(final Context context) {
        if (sInstance == null) {
            synchronized (OplusAppFilter.class) {
                if (sInstance == null) {
                    sInstance = new OplusAppFilter(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Appends without removing duplicates. The entries last until initPermanentHidePackages clears
     * and rebuilds the list.
     */
    public void addHidePackage(List<String> pkgs) {
        if (mPermanentHidePackages != null) {
            mPermanentHidePackages.addAll(pkgs);
        }
    }

    public ArrayList<ComponentName> getCardStoreWidgets() {
        return mWidgetFilter.getMCardStoreWidgets();
    }

    /**
     * Adds up five list sizes with no de-duplication, so a package held in two lists counts twice.
     * initFilteredAppsList uses the total for logging.
     */
    public int getHidePackageSize() {
        List<String> lowAppPkg = PackageUtils.getInstance().getHideIconList();
        int totalHideSize = mPermanentHidePackages.size()
                + lowAppPkg.size()
                + mPermanentHideComponents.size()
                + mGameAccelerationBoxHelper.getHiddenGameAppSize()
                + mDeepProtectedAppsManager.getProtectHideAppSize();

        return totalHideSize;
    }

    /**
     * Returns the reason why the given component is not shown.
     */
    public String getNotShowReason(ComponentName cn, UserHandle user) {
        // The checks run in order and the first match wins. A package that is both protected and
        // being uninstalled reports the encrypt reason. The component must not be null, since the
        // later checks call getPackageName on it directly.
        if (isHiddenComponent(cn)) {
            return REASON_HIDDEN_LIST;
        }
        if (mDeepProtectedAppsManager.isPackageProtected(cn.getPackageName(), user)) {
            return REASON_HIDDEN_BY_ENCRYPT;
        }
        if (mGameAccelerationBoxHelper.isGamePackageHide(cn.getPackageName())) {
            return REASON_HIDDEN_GAME_REQUEST;
        }
        if (PackageDeleteManager.getInstance(mContext)
                .inUninstallList(cn.getPackageName(), user)) {
            return REASON_HIDDEN_UNINSTALLING;
        }
        if (!OplusLauncherAppsCompat.getInstance(mContext)
                .isActivityEnabledForProfile(cn, user)) {
            return REASON_HIDDEN_DISABLED;
        }
        return REASON_HIDDEN_OTHER;
    }

    public List<String> getPermanentHidePackages() {
        return mPermanentHidePackages;
    }

    /**
     * Returns a boolean value whether the shortcut badge needs to be hidden.
     * @param pkg the package name of shortcut badge icon.
     * @return whether need to hide.
     */
    public boolean hideBadgeOnShortcutIcon(String pkg) {
        // Loaded once. Later resource changes do not apply until a new instance is created.
        if (mHideShortcutBadgePackages == null) {
            mHideShortcutBadgePackages = new ArrayList<>();
            String[] cn = mContext.getResources()
                    .getStringArray(R.array.hide_shortcut_badge_icon_pkg);
            Collections.addAll(mHideShortcutBadgePackages, cn);
        }
        return mHideShortcutBadgePackages.contains(pkg);
    }

    public void init() {
        // Only prepares the two helper managers. Their list loading happens later in
        // initFilteredAppsList on a worker thread.
        Preconditions.assertUIThread();
        mDeepProtectedAppsManager.init();
        mGameAccelerationBoxHelper.init();
    }

    public void initDefaultHiddenApps(Context context) {
        LogUtils.d(TAG, "initDefaultHiddenApps");
        initPermanentHidePackages(context);
        initPermanentHideComponents(context);
        initHideInDrawerOnlyPackages();
    }

    public void initFilteredAppsList() {
        Preconditions.assertWorkerThread();
        long startTime = System.currentTimeMillis();
        // Each list is loaded only if it is not loaded yet, so repeated calls skip the cost and
        // just log the current size.
        if (!mDeepProtectedAppsManager.isProtectedAppsInitiated()) {
            mDeepProtectedAppsManager.initProtectedAppList();
        } else {
            LogUtils.d(TAG, "initFilteredAppsList protectedApp.length: "
                    + mDeepProtectedAppsManager.getProtectHideAppSize());
        }
        if (!mGameAccelerationBoxHelper.isHiddenGameAppsInitiated()) {
            mGameAccelerationBoxHelper.initGameSpaceAppList();
        } else {
            LogUtils.d(TAG, "initFilteredAppsList gameSpaceApp.length: "
                    + mGameAccelerationBoxHelper.getHiddenGameAppSize());
        }
        // Runs on every call, even when both lists were already loaded.
        mWidgetFilter.updateWidgetFilterPackageListToGlobalSettings();
        LogUtils.d(TAG, "initFilteredAppsList: cost: "
                + (System.currentTimeMillis() - startTime)
                + " ms. totalHideSize: " + getHidePackageSize());
    }

    public void initHideInDrawerOnlyPackages() {
        // Cleared first so that calling the method again replaces the list.
        mHideInDrawerOnlyPackages.clear();
        List<String> list = CanAddIconToLauncherManager.getInstance().getCanAddList();
        if (!list.isEmpty()) {
            mHideInDrawerOnlyPackages.addAll(list);
        }
        LogUtils.d(TAG, "initHideInDrawerOnlyPackages: " + mHideInDrawerOnlyPackages.size()
                + "-" + mHideInDrawerOnlyPackages);
    }

    /**
     * Loads the shortcut lists that support locating or show no badge from resources.
     */
    public final void initSupportLocateShortcuts() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "initSupportLocateShortcuts");
        }
        // Both lists are cleared before loading, so calling this again reloads them from resources
        // rather than adding duplicates.
        if (mShortcutSupportLocate != null) {
            mShortcutSupportLocate.clear();
            String[] cn = mContext.getResources()
                    .getStringArray(R.array.shortcutIcon_support_locate);
            Collections.addAll(mShortcutSupportLocate, cn);
        }
        if (mShortcutWithoutBadge != null) {
            mShortcutWithoutBadge.clear();
            String[] cn = mContext.getResources()
                    .getStringArray(R.array.shortcutIcon_without_badge);
            Collections.addAll(mShortcutWithoutBadge, cn);
        }
    }

    public boolean isCarrierShortCutWithUri(int itemType, Intent intent) {
        final AppFeatureUtils appFeatureUtils = AppFeatureUtils.INSTANCE;
        if (appFeatureUtils.isSupportShortcutUri()) {
            // Returns true only when the feature is enabled, the item type is 6, the intent has
            // data, and that data as a whole matches the web URL pattern. Any other case returns
            // false.
            if (6 == itemType) {
                if (intent != null && null != intent.getData()) {
                    if (Patterns.WEB_URL.matcher(intent.getData().toString()).matches()) {
                        LogUtils.d(TAG, "isCarrierShortCutWithUri:" + intent);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isHiddenComponent(ComponentName cn) {
        return (cn != null && mPermanentHideComponents.contains(cn));
    }

    public boolean isHideInDrawerOnly(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Outside drawer mode this always returns false, even for listed packages.
        if (LauncherModeManager.getInstance().isInDrawerMode()) {
            return mHideInDrawerOnlyPackages.contains(packageName);
        }
        return false;
    }

    public boolean isShortcutSupportLocate(String pkg) {
        if (pkg != null && mShortcutSupportLocate != null) {
            return mShortcutSupportLocate.contains(pkg);
        }
        return false;
    }

    public boolean isShortcutWithoutBadge(ShortcutInfo info) {
        if (info != null && mShortcutWithoutBadge != null) {
            // Matches on the shortcut id, not on its package, unlike isShortcutSupportLocate.
            return mShortcutWithoutBadge.contains(info.getId());
        }
        return false;
    }

    @Override
    public boolean shouldShowApp(ComponentName cn) {
        // This returns false, so the app is hidden, when the package is in the need-hide-icon
        // list. The later filters are not needed for that package.
        if (cn != null && cn.getPackageName() != null
                && PackageUtils.getInstance().isNeedHideIcon(cn.getPackageName())) {
            return false;
        }

        // Passes a null user, which shouldShowApp(ComponentName, UserHandle) replaces with the
        // calling process's user.
        return this.shouldShowApp(cn, null);
    }

    public boolean shouldShowAppByItemType(String packageName, UserHandle user, int itemType) {
        if (user == null) {
            // The user default is set before the checks because the final shouldShowApp call
            // passes it on to the protected-app lookup.
            user = Process.myUserHandle();
        }
        // if the app needs to be hidden, it can be seen at the desktop or workspace.
        if (!TextUtils.isEmpty(packageName) && PackageUtils.getInstance().isNeedHideIcon(packageName)
                && (itemType == 1
                        || itemType == 6
                        || itemType == 100
                        || itemType == 5
                        || itemType == 99
                        || itemType == 202)) {
            // For the listed item types this returns true before any permanent, protected or game
            // check runs.
            return true;
        }

        // apps hidden by the game acceleration box are still shown for these item types.
        if (mGameAccelerationBoxHelper.isGamePackageHide(packageName)
                && (itemType == 99
                        || itemType == 5)) {
            // Item types 99 and 5 skip the later checks for game-hidden packages. Other item types
            // reach shouldShowApp, where isFilteredApp with item type -1 hides them.
            return true;
        }

        return this.shouldShowApp(packageName, user);
    }

    public boolean shouldShowInLayout(String packageName, UserHandle user, int itemType) {
        // Uses the item-type overload, so the game-hidden exemption for types 100, 99 and 5 also
        // applies to layout decisions.
        if (!shouldShowApp(packageName, user, itemType)) {
            return false;
        }
        if (PackageDeleteManager.getInstance(mContext).inUninstallList(
                packageName, user)) {
            return false;
        }
        
        // Disabled packages are hidden from the layout even when every list check passes.
        if (!PackageUtils.isPackageEnabled(mContext, packageName, user)) {
            return false;
        }
        return true;
    }

    public boolean shouldShowWidget(AppWidgetProviderInfo widget) {
        return mWidgetFilter.shouldShowWidget(widget,
                mPermanentHidePackages,
                PackageUtils.getInstance().getHideIconList(), mDeepProtectedAppsManager);
    }

    public void updatePackageProtectedList() {
        mWidgetFilter.updateWidgetFilterPackageListToGlobalSettings();
    }

    private boolean isNeedHiddenPackageInWork(String packageName, UserHandle user) {
        // Without a user the profile cannot be checked, so the package is treated as not hidden.
        if (user == null) {
            LogUtils.d(TAG, "isNeedHiddenPackageInWork: user is null");
            return false;
        }
        return !TextUtils.isEmpty(packageName)
                && ProvisionManager.getInstance().isProfileManaged(user.getIdentifier())
                && mNeedHidePackagesInWorks.contains(packageName);
    }

    public boolean shouldShowApp(String packageName, UserHandle user, int itemType) {
        // Hides the app when it is on a permanent list or filtered for this item type. Unlike the
        // ComponentName overloads, this skips the component and work-profile checks.
        return !isPermanentHiddenPackage(packageName) && !isFilteredApp(packageName, user, itemType);
    }

    public boolean shouldShowInLayout(ComponentName cn, UserHandle user) {
        // Runs the list checks first. Only apps that pass them are checked against the uninstall
        // list and activity-enabled state.
        if (!shouldShowApp(cn, user)) {
            return false;
        }
        if (PackageDeleteManager.getInstance(mContext).inUninstallList(
                cn.getPackageName(), user)) {
            return false;
        }
        if (!OplusLauncherAppsCompat.getInstance(mContext).isActivityEnabledForProfile(cn, user)) {
            return false;
        }
        return true;
    }

    public boolean shouldShowApp(String packageName, UserHandle user) {
        // Item type -1 matches none of the exemptions in isFilteredApp, so game-hidden packages
        // are always filtered here.
        return !isPermanentHiddenPackage(packageName) && !isFilteredApp(packageName, user, -1);
    }

    public boolean shouldShowApp(ComponentName cn, UserHandle user) {
        if (cn == null) {
            LogUtils.w(TAG, "cn is null!");
            return false;
        }
        if (user == null) {
            user = Process.myUserHandle();
        }
        // The only overload that checks the hidden component list and the managed-profile list as
        // well as the package lists.
        return !isPermanentHiddenPackage(cn.getPackageName()) && !isHiddenComponent(cn)
                && !isFilteredApp(cn, user)
                && !isNeedHiddenPackageInWork(cn.getPackageName(), user);
    }

    private boolean isFilteredApp(String packageName, UserHandle user, int itemType) {
        if (!TextUtils.isEmpty(packageName)) {
            // && binds tighter than ||, so a protected package is filtered for every item type. A
            // game-hidden package is filtered unless the item type is 100, 99 or 5. For example, a
            // game-hidden package with item type 99 gives false, while a protected one with item
            // type 99 gives true.
            boolean filtered = mDeepProtectedAppsManager.isPackageProtected(packageName, user)
                    || mGameAccelerationBoxHelper.isGamePackageHide(packageName)
                    && !(itemType == 100
                            || itemType == 99
                            || itemType == 5);
            if (filtered) {
                LogUtils.d(TAG, "isFilteredApp: " + packageName + ", user = " + user);
            }
            return filtered;
        }
        return false;
    }
}
