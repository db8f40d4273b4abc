/*
 * Builds, for each mode, the list of apps that may be assigned to the home key, and decides
 * whether a given app is assignable. NORMAL mode lists the default app plus launcher activities
 * whose package declares a boolean manifest metadata flag set to true. UI_CHANGE mode derives its
 * list from the priority app list, converting each shortcut into an app info. isAllocatable
 * dispatches on mode, and the UI_CHANGE check rebuilds that list on every call and matches by
 * package name. The remaining helpers turn intent URIs and shortcuts into app infos and compare
 * two app infos.
 */
package com.android.launcher2.customhomekey;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher2.priorityapp.PriorityAppRemoteReceiver;
import com.android.launcher2.priorityapp.pref.PriorityAppPreferenceActivity;
import com.android.launcher2.priorityapp.pref.PriorityAppPreferenceActivity.ShortcutInfo;
import com.android.launcher2.utils.PackageUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Utility class of homekey custom.
 *
 */
public class HomekeyUtil {
    private static final String TAG = "Launch:HKUtl";
    /**
     * Manifest metadata key read in isNormalModeAllocatable; only a true boolean value makes a
     * package assignable in NORMAL mode.
     */
    private static final String METADATA_ALLOCATABLE_APP =
            "jp.co.ricoh.isdk.sdkservice.system.enable_homekey_allocation";

    /**
     * @param context Context instance
     * @param mode whose app
     * @return allocatable app list
     */
    public static List<HomeKeyAppInfo> getAllocatableAppList(Context context, HomekeyMode mode) {
        List<HomeKeyAppInfo> appList;
        // A null context or mode yields an empty, modifiable list instead of an exception.
        if (context != null && mode != null) {
            switch (mode) {
                case NORMAL:
                    appList = getNormalModeAllocatableAppList(context);
                    break;
                case UI_CHANGE:
                    appList = getUiChangeModeAllocatableAppList(context);
                    break;
                default:
                    Log.e(TAG, "invalid mode:" + mode);
                    appList = new ArrayList<HomeKeyAppInfo>();
                    break;
            }
        } else {
            Log.e(TAG, "param is null");
            appList = new ArrayList<HomeKeyAppInfo>();
        }
        return appList;
    }

    /**
     * @param context Context instance
     * @return list of allocatable applications in normal mode
     */
    private static List<HomeKeyAppInfo> getNormalModeAllocatableAppList(Context context) {
        // The default app is added first without any metadata check, so this list always has at
        // least one entry.
        List<HomeKeyAppInfo> appInfoList = new ArrayList<HomeKeyAppInfo>();

        // 通常モードデフォルトアプリ（ランチャー）をリストに追加
        appInfoList.add(HomeKeyAppInfo.getDefaultAppInfo());

        // Queries every MAIN/LAUNCHER activity; each one is turned into an explicit component
        // intent and kept only if its package passes the NORMAL metadata check, so several
        // activities of one flagged package each produce an entry.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(intent, 0/* flags */);
        if (resolveInfos == null) {
            Log.i(TAG, "getAndroidAppList resolveInfos is null");
        } else {
            for (ResolveInfo info : resolveInfos) {
                // Entries missing the activity, its application info or its class name are
                // skipped.
                if (info == null || info.activityInfo == null ||
                        info.activityInfo.applicationInfo == null || info.activityInfo.name == null) {
                    continue;
                } else {
                    // The launcher's own app-settings activity is excluded by matching both its
                    // class name and this package.
                    String packageName = info.activityInfo.packageName;
                    String className = info.activityInfo.name;

                    // アプリ設定だけはアプリリストから除外する
                    if (className.equals(PriorityAppPreferenceActivity.class.getName()) &&
                            packageName.equals(context.getPackageName())) {
                        // アプリ設定はリストに追加しない
                        continue;
                    }
                    Intent priIntent = createNativeAppIdIntent(packageName, className);
                    HomeKeyAppInfo appInfo = new HomeKeyAppInfo(priIntent);
                    if (HomekeyUtil.isAllocatable(context, appInfo, HomekeyMode.NORMAL)) {
                        appInfoList.add(appInfo); // 通常モードの許可アプリリストに追加
                    }
                }
            }
        }
        return appInfoList;
    }

    /**
     * @param context Context instance
     * @return list of allocatable applications in UI change mode
     */
    private static List<HomeKeyAppInfo> getUiChangeModeAllocatableAppList(Context context) {
        // Each priority app entry is converted; shortcuts without a usable intent or component
        // convert to null and are dropped.
        List<ShortcutInfo> priorityAppList = PriorityAppRemoteReceiver.getAppList(context);
        List<HomeKeyAppInfo> appList = new ArrayList<HomeKeyAppInfo>();
        for (ShortcutInfo shortcutInfo : priorityAppList) {
            HomeKeyAppInfo appinfo = convertShortcutInfoToAppInfo(shortcutInfo);
            if (appinfo != null) {
                appList.add(appinfo);
            }
        }
        return appList;
    }

    /**
     * @param context Context instance
     * @param appInfo appInfo
     * @param mode mode
     * @return true:allocatable, false:reject
     */
    public static boolean isAllocatable(Context context, HomeKeyAppInfo appInfo, HomekeyMode mode) {
        boolean isAllocatable;
        // mode must be non-null, because switching on a null enum reference throws
        // NullPointerException.
        switch (mode) {
            case NORMAL:
                isAllocatable = isNormalModeAllocatable(context, appInfo);
                break;
            case UI_CHANGE:
                isAllocatable = isUiChangeModeAllocatable(context, appInfo);
                break;
            default:
                Log.e(TAG, "isAllocatable invalid param:" + mode);
                isAllocatable = false;
                break;
        }
        return isAllocatable;
    }

    /**
     * @param context Context instance
     * @param appInfo appInfo
     * @return true:allocatable, false:reject
     */
    private static boolean isNormalModeAllocatable(Context context, HomeKeyAppInfo appInfo) {
        boolean isAllocatable = false;
        try {
            PackageManager pm = context.getPackageManager();
            // Looks the package up with GET_META_DATA; an unknown package (NameNotFoundException),
            // a missing metadata bundle or an absent key all give false, since Bundle.getBoolean
            // defaults to false.
            ApplicationInfo ai = pm.getApplicationInfo(appInfo.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData == null) {
                Log.d(TAG, "appInfo not found");
            } else {
                isAllocatable = metaData.getBoolean(METADATA_ALLOCATABLE_APP);
            }
        } catch (NameNotFoundException e) {
            Log.e(TAG, "appInfo not found", e);
        }
        return isAllocatable;
    }

    /**
     * @param context Context instance
     * @param appInfo appInfo
     * @return true:allocatable, false:reject
     */
    private static boolean isUiChangeModeAllocatable(Context context, HomeKeyAppInfo appInfo) {
        // The UI_CHANGE list is rebuilt from the priority app list on each call and compared by
        // package name only, so any activity of a listed package matches.
        List<HomeKeyAppInfo> uiChangeModeAllocatbleAppList = getAllocatableAppList(context,
                HomekeyMode.UI_CHANGE);
        for (HomeKeyAppInfo allocatableApp : uiChangeModeAllocatbleAppList) {
            if (allocatableApp.getPackageName().equals(appInfo.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param intentUri Intent uri
     * @return converted app info
     */
    public static HomeKeyAppInfo convertIntentUriToAppInfo(String intentUri) {
        // Null or empty input, or a URI that Intent.parseUri rejects, yields the default app info
        // rather than null.
        HomeKeyAppInfo appInfo = HomekeyCustomManager.DEF_VALUE_APP_INFO;
        if (!TextUtils.isEmpty(intentUri)) {
            try {
                appInfo = new HomeKeyAppInfo(Intent.parseUri(intentUri, 0));
            } catch (URISyntaxException e) {
                Log.e(TAG, "URISyntaxException");
                appInfo = HomekeyCustomManager.DEF_VALUE_APP_INFO;
            }
        }
        return appInfo;
    }

    /**
     * @param shortcutInfo ShortcutInfo instance
     * @return converted app info
     */
    private static HomeKeyAppInfo convertShortcutInfoToAppInfo(ShortcutInfo shortcutInfo) {
        // Returns null when the intent, component, package name or class name is missing, so
        // callers must filter out nulls.
        HomeKeyAppInfo appInfo = null;
        Intent priIntent = shortcutInfo.getIntent();
        if (priIntent == null) {
            Log.e(TAG, "convertShortcutInfoToAppInfo priIntent is null");
            return appInfo;
        }

        ComponentName com = priIntent.getComponent();
        if (com == null) {
            Log.e(TAG, "convertShortcutInfoToAppInfo component is null");
            return appInfo;
        }

        String packageName = com.getPackageName();
        String className = com.getClassName();
        if (packageName == null || className == null) {
            Log.e(TAG, "convertShortcutInfoToAppInfo param is null");
            return appInfo;
        }

        // Launcher packages map to the fixed launcher start intent and legacy packages keep the
        // shortcut's full intent. Other apps get a bare explicit intent carrying only package and
        // class, which drops any action, data or extras.
        if (PackageUtil.isLauncher(packageName)) {
            appInfo = new HomeKeyAppInfo(HomeKeyAppInfo.LAUNCHER_START_INTENT);
        } else if (PackageUtil.isLegacy(packageName)) {
            appInfo = new HomeKeyAppInfo(priIntent);
        } else {
            appInfo = new HomeKeyAppInfo(createNativeAppIdIntent(packageName, className));
        }

        return appInfo;
    }

    /**
     * @param pkg package name
     * @param cls class name
     * @return created intent instance
     */
    private static Intent createNativeAppIdIntent(String pkg, String cls) {
        Intent intent = new Intent();
        intent.setClassName(pkg, cls);
        return intent;
    }

    /**
     * @param appInfo1 Target app information
     * @param appInfo2 Target app information
     * @return true:same app false:different app
     */
    public static boolean isSameApp(HomeKeyAppInfo appInfo1, HomeKeyAppInfo appInfo2) {
        // Null package names give false. Two legacy apps match only when their full intents
        // serialise to the same URI, and two non-legacy apps match when their package names are
        // equal, whatever the class. A legacy and non-legacy pair never matches.
        boolean isSameApp = false;
        String pkgName1 = appInfo1.getPackageName();
        String pkgName2 = appInfo2.getPackageName();
        Intent intent1 = appInfo1.getIntent();
        Intent intent2 = appInfo2.getIntent();
        if (pkgName1 == null || pkgName2 == null) {
            Log.e(TAG, "isSameApp fail: param is null");
        } else if (PackageUtil.isLegacy(pkgName1) && PackageUtil.isLegacy(pkgName2)) {
            // レガシーアプリの場合
            isSameApp = intent1 != null && intent2 != null &&
                            intent1.toUri(0).equals(intent2.toUri(0));
        } else if (!PackageUtil.isLegacy(pkgName1) && !PackageUtil.isLegacy(pkgName2)) {
            // ネイティブアプリの場合
            isSameApp = TextUtils.equals(pkgName1, pkgName2);
        }
        return isSameApp;
    }
}
