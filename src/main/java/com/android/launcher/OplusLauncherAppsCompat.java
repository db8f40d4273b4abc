/*
 * Wraps LauncherApps, PackageManager and OplusPackageManager behind one lazily created singleton.
 * It answers which launcher activities exist for a package and user, and whether an activity or
 * package counts as enabled. Requests for the clone-app user go through MultiAppManager, and only
 * get results on the system user with multi-app support on. Other users get a PackageManager
 * launcher-intent query whose package set filters the LauncherApps list. Every activity list comes
 * from getLauncherAppsActivityList, and the enabled checks can fall back to the freeze state when
 * that feature is on.
 */
package com.android.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.OplusPackageManager;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.multiapp.MultiAppManager;
import com.android.launcher.familyspace.FamilySpaceUtil;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.pm.AppArchiveManager;
import com.android.launcher3.pm.ShortcutConfigActivityInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.PackageUserKey;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.util.PackageCacheUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class OplusLauncherAppsCompat {
    private static final String TAG = "OplusLauncherAppsCompat";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor's writes are visible.
     */
    private static volatile OplusLauncherAppsCompat sInstance;
    private static final Object sInstanceLock = new Object();
    private final Context mContext;
    private final PackageManager mPackageManager;
    private final OplusPackageManager mOplusPackageManager;
    /**
     * Resolved by reflection on the first successful getMappingPackageName call and reused after;
     * it stays null if the lookup fails, so the lookup is retried on the next call.
     */
    private Method mMigMappingMethod = null;
    private final LauncherApps mLauncherApps;

    private OplusLauncherAppsCompat(Context context) {
        this.mContext = context;
        this.mPackageManager = context.getPackageManager();
        this.mOplusPackageManager = new OplusPackageManager();
        this.mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    /**
     * The context given on the first call is kept for the singleton's whole life; contexts passed
     * on later calls are ignored.
     */
    public static OplusLauncherAppsCompat getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new OplusLauncherAppsCompat(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * When packageName is empty and a component is given, the component's package is queried, so
     * component "a/.Main" alone searches package "a". The result is the first entry whose
     * component equals componentName; a null componentName never equals any entry, so it yields
     * null.
     */
    private LauncherActivityInfo getLauncherActivityInfo(UserHandle user, String packageName, ComponentName componentName) {
        List<LauncherActivityInfo> list = getLauncherAppsActivityList(
                TextUtils.isEmpty(packageName) && componentName != null
                        ? componentName.getPackageName(): packageName, user);

        for (LauncherActivityInfo launcherActivityInfo : list) {
            if (launcherActivityInfo.getComponentName().equals(componentName)) {
                return launcherActivityInfo;
            }
        }
        return null;
    }

    /**
     * Builds the clone user's full list from the packages MultiAppManager records for this user
     * id, skipping packages whose clone app is disabled. A user with no map entry gets an empty
     * list. Each lookup uses the handle from getUserHandleById, not the handle passed in.
     */
    private List<LauncherActivityInfo> getLauncherActivityInfos(UserHandle user) {
        ArrayList<LauncherActivityInfo> result = new ArrayList<>();
        List<String> multiList = MultiAppManager.getInstance().getAddedMultiAppMap()
                .get(user.getIdentifier());

        if (multiList != null) {
            for (String pkg : multiList) {
                //for app clone space
                if (FamilySpaceUtil.isCloneAppEnabled(this.mContext, pkg, user)) {
                    List<LauncherActivityInfo> appsList = getLauncherAppsActivityList(pkg,
                            MultiAppManager.getInstance().getUserHandleById(user.getIdentifier()));
                    result.addAll(appsList);
                    LogUtils.d(TAG, "getLauncherActivityInfos MULTI_USER_HANDLE " + pkg
                            + ", multiList size: " + result.size());
                }
            }
        }
        return result;
    }

    /**
     * Appends each listed package's activities under the handle mapped from the user id, without
     * the clone-enabled check used in getLauncherActivityInfos. It does nothing when any argument
     * is null.
     */
    private void handleNestedBranchDepth(List<String> list, List<LauncherActivityInfo> result, UserHandle user) {
        if (list != null && result != null && user != null) {
            for (String pkg : list) {
                List<LauncherActivityInfo> appsList = getLauncherAppsActivityList(pkg,
                        MultiAppManager.getInstance().getUserHandleById(user.getIdentifier()));
                result.addAll(appsList);
                LogUtils.d(TAG, "getActivityList SHOW_HIDDEN_ICON_APPS " + pkg + ", multiList size: "
                        + (appsList != null ? (Object) appsList.size() : "0"));
            }
        }
    }

    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        // The clone user is answered only from MultiAppManager's records; on a non-system user or
        // without multi-app support it always gets an empty list.
        if (MultiAppManager.getInstance().isMultiAppUserEquals(user)) {
            if (FeatureOption.isSupportMultiApp && UserCache.INSTANCE.get(this.mContext).isSystemUser()) {
                if (packageName == null) {
                    return getLauncherActivityInfos(user);
                }
                boolean isMultiAppAdded = MultiAppManager.getInstance().isMultiAppAdded(packageName, user.getIdentifier());
                LogUtils.d(TAG, "getActivityList MULTI_USER_HANDLE pkg:" + packageName + ", isMultiAppAdded: " + isMultiAppAdded);
                //for app clone space
                if (isMultiAppAdded && FamilySpaceUtil.isCloneAppEnabled(this.mContext, packageName, user)) {
                    List<LauncherActivityInfo> appsList = getLauncherAppsActivityList(packageName,
                            MultiAppManager.getInstance().getUserHandleById(user.getIdentifier()));
                    LogUtils.d(TAG, "getActivityList MULTI_USER_HANDLE " + packageName + ", list size: "
                            + (appsList != null ? (Object) appsList.size() : "0"));
                    return appsList;
                }
                // Reached when the package was never added as a clone or its clone app is
                // disabled.
                return Collections.EMPTY_LIST;
            }
            return Collections.EMPTY_LIST;
        }

        // setPackage(null) leaves the intent unrestricted, so a null packageName resolves launcher
        // activities across all packages.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);

        List<ResolveInfo> packageRIs;
        try {
            // Matching both direct-boot-aware and unaware components returns activities whether or
            // not the user's storage is unlocked.
            packageRIs = this.mPackageManager.queryIntentActivitiesAsUser(mainIntent,
                    PackageManager.MATCH_DIRECT_BOOT_UNAWARE
                            | PackageManager.MATCH_DIRECT_BOOT_AWARE, user.getIdentifier());
        } catch (Exception e) {
            LogUtils.e(TAG, "queryIntentActivitiesAsUser failed, fallback without ri filter, pkg="
                    + packageName + ", user=" + user, e);
            // If the query throws, the caller gets the LauncherApps list unfiltered rather than an
            // empty one.
            return getLauncherAppsActivityList(packageName, user);
        }

        // Distinct package names that really resolve a launcher intent for this user; the list's
        // contains check is linear, so cost grows with the number of packages.
        ArrayList<String> riPkgList = new ArrayList<>();
        for (ResolveInfo ri : packageRIs) {
            String riPkg = ri.activityInfo.packageName;
            if (!riPkgList.contains(riPkg)) {
                riPkgList.add(riPkg);
            }
        }

        // This is a fresh ArrayList copy, so removing entries below does not touch the cache
        // behind it.
        List<LauncherActivityInfo> launcherAppsList = getLauncherAppsActivityList(packageName, user);

        // Logs only when both sizes differ from 1, since a single launcher activity is the usual
        // case.
        if (packageRIs.size() != 1 && launcherAppsList.size() != 1) {
            LogUtils.d(TAG, "getActivityList " + packageName + ", ri size = " + packageRIs.size()
                    + ", lai size = " + launcherAppsList.size() + ", user = " + user);
        }

        // An entry survives only if its package resolved above, is the hidden-entry package, or is
        // archived. For example, if LauncherApps returns a/.Main and b/.Main but only "a"
        // resolved, b/.Main is dropped unless b is a hidden entry or archived. Iterator.remove is
        // needed because the list is changed while it is walked.
        Iterator<LauncherActivityInfo> iterator = launcherAppsList.iterator();
        while (iterator.hasNext()) {
            LauncherActivityInfo lai = iterator.next();
            String laiPkg = lai.getComponentName().getPackageName();
            if (!riPkgList.contains(laiPkg)) {
                if (!DeepProtectedAppsManager.isAppHiddenEntry(laiPkg) && !AppArchiveManager.isAppArchived(laiPkg)) {
                    iterator.remove();
                    LogUtils.w(TAG, "getActivityList " + packageName + ", remove invalid lai: " + lai.getComponentName());
                }
            }
        }
        return launcherAppsList;
    }

    /**
     * Called once before the grids of large and small screens are unified, to fix up app data of
     * the legacy layout. The system side of that fix is not part of this build: only the call is
     * logged.
     */
    public void fixUpAppData() {
        LogUtils.i(TAG, "fixUpAppData");
    }

    public List<PackageInstaller.SessionInfo> getAllPackageInstallerSessions() {
        return this.mLauncherApps.getAllPackageInstallerSessions();
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags, UserHandle user) {
        try {
            ApplicationInfo info = this.mLauncherApps.getApplicationInfo(packageName, flags, user);
            if (info == null) {
                Log.w("ColorLauncherAppsCompatVO", "getApplicationInfo:  info is null! pkg = " + packageName);
                return null;
            }
            // Bit 8388608 is 0x800000 (installed); the app counts as enabled only when that bit is
            // set and info.enabled is true.
            boolean isEnable = (8388608 & info.flags) != 0 && info.enabled;

            // A disabled app is still returned when the freeze feature is on and its freeze state
            // is 2. An app that is enabled but lacks the flag bit gets null whatever its freeze
            // state is.
            if (!isEnable) {
                if (!info.enabled && FeatureOption.isSupportFreezeApp) {
                    int freezeState = getOplusFreezePackageState(packageName, user.getIdentifier());
                    LogUtils.d(TAG, "getApplicationInfo, freezeState = " + freezeState);
                    if (freezeState == 2) {
                        return info;
                    }
                }
                return null;
            }
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public List<ShortcutConfigActivityInfo> getCustomShortcutActivityList(PackageUserKey pkgUser) {
        return Collections.emptyList();
    }

    /**
     * Returns the first activity the app filter allows to show, in getActivityList order, or null.
     * A new filter instance is built for each candidate.
     */
    public LauncherActivityInfo getLauncherActivityForPackage(String pkg, UserHandle user) {
        for (LauncherActivityInfo lai : getActivityList(pkg, user)) {
            if (OplusAppFilter.newInstance(LauncherApplication.getAppContext())
                    .shouldShowApp(lai.getComponentName(), user)) {
                return lai;
            }
        }
        return null;
    }

    public List<LauncherActivityInfo> getLauncherAppsActivityList(String packageName, UserHandle user) {
        // Copied into a new ArrayList so callers such as getActivityList can remove entries.
        ArrayList<LauncherActivityInfo> activityList =
                new ArrayList<>(PackageCacheUtils.getLauncherAppsActivityList(packageName, user, mLauncherApps));
        // The hidden-entry activity is appended for whole-user queries (null package) and for the
        // package that hosts it, and only when it resolves for this user.
        if (packageName == null || TextUtils.equals(packageName, "com.oplus.safecenter")) {
            LauncherActivityInfo appHiddenEntryActivityInfo =
                    DeepProtectedAppsManager.resolveAppHiddenEntryActivityInfo(this.mLauncherApps, user);
            if (appHiddenEntryActivityInfo != null) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "[getLauncherAppsActivityList] add appHiddenEntryActivityInfo to result");
                }
                activityList.add(appHiddenEntryActivityInfo);
            }
        }
        return activityList;
    }

    public String getMappingPackageName(boolean isOpenFreeform, String packageName) {
        try {
            if (this.mMigMappingMethod == null) {
                this.mMigMappingMethod = OplusPackageManager.class.getMethod(
                        "getMigMappingPkgName", Boolean.TYPE, String.class);
            }
            // Boxes isOpenFreeform and packageName into the reflective call. Any non-String
            // result, including null, returns null.
            Object invoke = this.mMigMappingMethod.invoke(this.mOplusPackageManager, isOpenFreeform, packageName);
            if (invoke instanceof String) {
                LogUtils.d(TAG, "getMappingPackageName " + packageName + ", " + invoke);
                return (String) invoke;
            }
            return null;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtils.w(TAG, "getMappingPackageName", e);
            return null;
        }
    }

    public int getOplusFreezePackageState(String packageName, int userId) {
        try {
            return this.mOplusPackageManager.getOplusFreezePackageState(packageName, userId);
        } catch (Exception e) {
            LogUtils.e(TAG, "getOplusFreezePackageState, e = " + e);
            return 0;
        }
    }

    public boolean isActivityEnabledForProfile(ComponentName componentName, UserHandle user) {
        if (componentName == null) {
            return false;
        }
        // For the clone user with support on the system user, a non-empty package is enabled only
        // if it is both added as a clone and enabled in LauncherApps. An empty package name falls
        // through to the normal checks below.
        if (MultiAppManager.getInstance().isMultiAppUserEquals(user)) {
            if (FeatureOption.isSupportMultiApp && UserCache.INSTANCE.get(this.mContext).isSystemUser()) {
                String packageName = componentName.getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    return MultiAppManager.getInstance().isMultiAppAdded(packageName, user.getIdentifier())
                            && this.mLauncherApps.isPackageEnabled(packageName, user);
                }
            } else {
                return false;
            }
        }
        // 检查Activity是否启用
        boolean result;
        try {
            // Prefers the enabled flag of the matching launcher activity. A component that is not
            // a launcher activity is checked through LauncherApps instead.
            LauncherActivityInfo record = getLauncherActivityInfo(user, componentName.getPackageName(), componentName);
            if (record != null) {
                result = record.getActivityInfo().enabled;
            } else {
                result = mLauncherApps.isActivityEnabled(componentName, user);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "unknown component:" + e.getMessage());
            result = false;
        }

        // An explicit ENABLED setting overrides a false result. For example, an activity that is
        // disabled in the manifest but enabled at runtime counts as enabled.
        if (!result) {
            try {
                result |= mPackageManager.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            } catch (Exception e) {
                LogUtils.e(TAG, "unknown component :" + e.getMessage());
                result = false;
            }
        }
        // Last fallback: a component still not enabled counts as enabled only when its package's
        // freeze state is 2.
        if (!result && FeatureOption.isSupportFreezeApp) {
            String packageName = componentName.getPackageName();
            int freezeState = getOplusFreezePackageState(packageName, user.getIdentifier());
            LogUtils.d(TAG, "isActivityEnabledForProfile, freezeState = " + freezeState);
            return freezeState == 2;
        }
        return result;
    }

    public boolean isPackageEnabledForProfile(String packageName, UserHandle user) {
        // Unlike isActivityEnabledForProfile, the clone user needs only the added record here, not
        // LauncherApps' enabled state.
        if (MultiAppManager.getInstance().isMultiAppUserEquals(user)) {
            if (FeatureOption.isSupportMultiApp && UserCache.INSTANCE.get(this.mContext).isSystemUser()) {
                if (!TextUtils.isEmpty(packageName)) {
                    return MultiAppManager.getInstance().isMultiAppAdded(packageName, user.getIdentifier());
                }
            } else {
                return false;
            }
        }

        // 检查包是否启用
        boolean result = this.mLauncherApps.isPackageEnabled(packageName, user);
        // Written to the log file on every call, not only in debug builds.
        LogUtils.toFile(TAG, "isPackageEnabledForProfile, isPackageEnable = " + result + ", packageName = " + packageName);
        if (!result && FeatureOption.isSupportFreezeApp) {
            int freezeState = getOplusFreezePackageState(packageName, user.getIdentifier());
            LogUtils.d(TAG, "isPackageEnabledForProfile, freezeState = " + freezeState);
            return freezeState == 2;
        }
        return result;
    }

    public LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
        if (intent == null) {
            LogUtils.d(TAG, "resolveActivity, intent == null, return null");
            return null;
        }
        // The package comes from the intent, or from its component when no package is set. An
        // intent with a package but no component always resolves to null, because the match needs
        // a non-null component.
        return getLauncherActivityInfo(user, intent.getPackage(), intent.getComponent());
    }
}
