/*
 * Picks which home-screen activity Android treats as the preferred HOME handler, and keeps a
 * cached copy of that choice. Each entry point queries every ACTION_MAIN/CATEGORY_HOME activity.
 * It narrows them to packages whose manifest metadata marks them as both default and customizable
 * launchers, plus this app itself. When exactly two candidates remain, it picks the other one if
 * its metadata says it is a default launcher; otherwise it falls back to this app's Launcher
 * activity. The chosen component is registered with PackageManager, after the previously saved
 * launcher package's preference is cleared, and saveLauncherSetting writes the result to
 * LauncherSettingPreferences and the static fields. The getters read the store once and then serve
 * the static copy, so every change must go through saveLauncherSetting to keep the two in step.
 */
package com.android.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.android.launcher2.custom.CustomLauncherPrefs;
import com.android.launcher2.customhomekey.HomekeyCustomManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PreferenceActivitySetting {
    /**
     * Compile-time switch for putDebugLog and the component dump in
     * setPreferredActivityToPackageManager; while false, those messages are never built or
     * written.
     */
    private static final boolean isDebug = false;
    private static final String TAG = PreferenceActivitySetting.class
            .getSimpleName();
    private static final String METADATA_KEY_IS_DEFAULT_LAUNCHER = "isDefaultLauncher";
    private static final String METADATA_KEY_IS_CUSTOMIZABLE_LAUNCHER = "isCustomizableLauncher";

    /**
     * Each cached value below is paired with an Initialized flag. While the flag is false, the
     * next getter call loads the value from LauncherSettingPreferences. saveLauncherSetting sets
     * the flag to true after writing, so later reads come from the field.
     */
    private static boolean isDefaultInitialized = false;

    /**
     * Holds true only until the first load or save replaces it.
     */
    private static boolean isDefault = true;
    private static boolean isCustomizableLauncherExistsInitialized = false;

    private static boolean customizableLauncherExists = false;

    private static boolean isDefaultLauncherPackageNameInitialized = false;

    private static String defaultLauncherPackageName = null;

    public static void putDebugLog(String log) {
        if (isDebug) {
            Log.i(TAG, log);
        }
    }

    // /////////////////////////////////////////////////////////////
    // Public access
    // /////////////////////////////////////////////////////////////

    /**
     * Return whether this launcher is the default launcher.
     * 
     * @param context
     *            Context
     * @return boolean.
     */
    public static boolean isDefault(Context context) {
        // Lazy load: only the first call reads the persisted value, and every later call returns
        // the cached field until saveLauncherSetting overwrites it.
        if (isDefaultInitialized == false) {
            isDefault = LauncherSettingPreferences.isDefault(context);
            isDefaultInitialized = true;
            putDebugLog("isDefault is initialized");
        }
        putDebugLog("isDefault[" + isDefault + "]");
        return isDefault;
    }

    public static boolean customizableLauncherExists(Context context) {
        if (isCustomizableLauncherExistsInitialized == false) {
            customizableLauncherExists = LauncherSettingPreferences
                    .customizableLauncherExists(context);
            isCustomizableLauncherExistsInitialized = true;
            putDebugLog("customizableLauncherExists is initialized");
        }
        putDebugLog("customizableLauncherExists[" + customizableLauncherExists
                + "]");
        return customizableLauncherExists;
    }

    /**
     * Unlike the other getters, this always logs at info level.
     * setPreferredActivityToPackageManager calls it to learn which package's preference to clear,
     * so it must still return the previous choice at that point.
     */
    public static String getDefaultLauncherPackageName(Context context) {
        if (isDefaultLauncherPackageNameInitialized == false) {
            defaultLauncherPackageName = LauncherSettingPreferences
                    .getDefaultLauncherPackageName(context);
            isDefaultLauncherPackageNameInitialized = true;
            putDebugLog("defaultLauncherPackageName is initialized");
        }
        Log.i(TAG, "getDefaultLauncherPackageName[" + defaultLauncherPackageName
                + "]");
        return defaultLauncherPackageName;
    }


    /**
     * Makes packageName the preferred HOME handler without the metadata checks the other entry
     * points apply. The result is saved with isDefault false. If packageName has several home
     * activities, the last one listed becomes appName. If it has none, appName stays empty.
     */
    public static void setDefaultLauncherSetting(Context context,
            String packageName) {
        Log.i(TAG, "setDefaultLauncherSetting packageName[" + packageName + "]");
        if (context == null || packageName == null)
            return;
        String appName = "";
        List<ResolveInfo> launcherActivityList = getHomeActivityList(context);
        // The array holds every home activity, so the preference is registered against the full
        // set of alternatives the system would otherwise offer.
        ComponentName[] componentNames = new ComponentName[launcherActivityList
                .size()];
        int cnt = 0;
        for (ResolveInfo resolveInfo : launcherActivityList) {
            Log.i(TAG, "resolveInfo");
            Log.i(TAG, "packageName[" + resolveInfo.activityInfo.packageName + "]");
            Log.i(TAG, "activityName["
                    + resolveInfo.activityInfo.name + "]");
            componentNames[cnt] = new ComponentName(
                    resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name);
            cnt++;

            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                appName = resolveInfo.activityInfo.name;
            }
        }
        Log.i(TAG, " appName[" + appName + "]");
        ComponentName defaultLauncherComponentName = new ComponentName(
                packageName, appName);
        setPreferredActivityToLauncher(context, componentNames,
                defaultLauncherComponentName);
        return;
    }

    /**
     * Runs the same selection as setDefaultLauncher, but builds the candidate list inline. When
     * isInstall is true and packageName offers no home activity, nothing changes. When isInstall
     * is false, the preference is recomputed even though packageName is no longer a HOME handler.
     */
    public static void setPreferenceHomeSetting(Context context,
            String packageName, boolean isInstall) {
        Log.i(TAG, "setPreferenceHomeSetting packageName[" + packageName + "]");
        if (context == null || packageName == null)
            return;
        List<ResolveInfo> launcherList = new ArrayList<ResolveInfo>();

        List<ResolveInfo> launcherActivityList = getHomeActivityList(context);
        putDebugLog("launcherActivityList size[" + launcherActivityList.size()
                + "]");

        /* Get launcherList */
        {
            for (Iterator iterator = launcherActivityList.iterator(); iterator.hasNext();) {
                ResolveInfo tmpresolveInfo = (ResolveInfo) iterator.next();
                // A package is a candidate only if its metadata carries both launcher flags. This
                // app is kept even without them, so it is normally one of the entries.
                if (isLauncherApp(context, tmpresolveInfo.activityInfo.packageName)) {
                    Log.i(TAG,"ADD : " + tmpresolveInfo.activityInfo.packageName);
                    launcherList.add(tmpresolveInfo);
                } else {
                    if (tmpresolveInfo.activityInfo.packageName.equals(context
                            .getPackageName())) {
                        Log.i(TAG,"ADD : " + tmpresolveInfo.activityInfo.packageName);
                        launcherList.add(tmpresolveInfo);
                    }
                }
            }
        }

        // Unlike the filtered launcherList, this loop covers every home activity, both to build
        // the alternative set and to detect whether packageName is a HOME handler.
        ComponentName[] componentNames = new ComponentName[launcherActivityList.size()];
        int cnt = 0;
        boolean isLauncher = false;
        for (Iterator iterator = launcherActivityList.iterator(); iterator.hasNext();) {
            ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
            putDebugLog("resolveInfo");
            putDebugLog("packageName[" + resolveInfo.activityInfo.packageName + "]");
            putDebugLog("activityName[" + resolveInfo.activityInfo.name + "]");
            componentNames[cnt] = new ComponentName(
                    resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name);
            cnt++;
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                isLauncher = true;
            }
        }
        // Early exit for an installed package that is not a launcher, so installing an ordinary
        // app leaves the current preference alone.
        if (isLauncher == false && isInstall == true) {
            Log.i(TAG, "isLauncher:false");
            return;
        }

        ComponentName defaultLauncherComponentName = null;
        // Only a list of exactly two candidates can select another launcher. For example, [this
        // app, X] tests X, and [X, this app] tests X through the else branch. With one candidate,
        // or three or more, the default stays null and the fallback applies.
        if (launcherList.size() == 2) {
            if (launcherList.get(0).activityInfo.packageName.equals(context
                    .getPackageName())) {
                ComponentName componentName = convertResolveInfoToComponentMane(launcherList
                        .get(1));
                // isLauncherApp already required this flag for entries other than this app, so
                // this mainly guards the case where the list holds two foreign packages.
                if (isDefaultLauncher(context, componentName.getPackageName())) {
                    defaultLauncherComponentName = componentName;
                }
            } else {
                ComponentName componentName = convertResolveInfoToComponentMane(launcherList
                        .get(0));
                if (isDefaultLauncher(context, componentName.getPackageName())) {
                    defaultLauncherComponentName = componentName;
                }
            }
        }

        // Fallback: this app's Launcher activity becomes preferred and is saved with isDefault
        // true and no customizable launcher.
        if (defaultLauncherComponentName == null) {
            defaultLauncherComponentName = getRicohLauncherComponentName(context);
            setPreferredActivityToRicohLauncher(context, componentNames,
                    defaultLauncherComponentName);
        } else {
            setPreferredActivityToLauncher(context, componentNames,
                    defaultLauncherComponentName);
        }
        return;
    }

    /**
     * Returns candidates in the order queryIntentActivities gives them; the two-entry rule depends
     * on this order to find this app's position. Each entry costs two getApplicationInfo lookups
     * through isLauncherApp.
     */
    public static List<ResolveInfo> getLauncherList(Context context) {
        List<ResolveInfo> launcherList = new ArrayList<ResolveInfo>();

        List<ResolveInfo> launcherActivityList = getHomeActivityList(context);
        putDebugLog("launcherActivityList size[" + launcherActivityList.size()
                + "]");

        /* Get launcherList */
        {
            for (Iterator iterator = launcherActivityList.iterator(); iterator.hasNext();) {
                ResolveInfo tmpresolveInfo = (ResolveInfo) iterator.next();
                if (isLauncherApp(context, tmpresolveInfo.activityInfo.packageName)) {
                    Log.i(TAG,"ADD : " + tmpresolveInfo.activityInfo.packageName);
                    launcherList.add(tmpresolveInfo);
                } else {
                    if (tmpresolveInfo.activityInfo.packageName.equals(context
                            .getPackageName())) {
                        Log.i(TAG,"ADD : " + tmpresolveInfo.activityInfo.packageName);
                        launcherList.add(tmpresolveInfo);
                    }
                }
            }
        }
        return launcherList;
    }


   
    /**
     * Public entry that ignores null arguments before running the full selection in
     * setDefaultLauncher.
     */
    public static void setPreferenceActivitySetting(Context context,
            String packageName, boolean isInstall) {
        Log.i(TAG, "setPreferenceActivitySetting packageName[" + packageName
                + "]");
        if (context == null || packageName == null) {
            return;
        }
        setDefaultLauncher(context, packageName, isInstall);
        return;
    }

    // /////////////////////////////////////////////////////////////
    // Internal access
    // /////////////////////////////////////////////////////////////

    /**
     * Set this launcher for default launcher.
     */
    private static void setDefaultLauncher(Context context, String packageName,
            boolean isInstall) {
        putDebugLog("setDefaultLauncher");
        ComponentName defaultLauncherComponentName = null;
        // The unfiltered home list supplies the alternative set for addPreferredActivity and tells
        // whether packageName is itself a HOME handler.
        List<ResolveInfo> launcherActivityList = getHomeActivityList(context);
        putDebugLog("launcherActivityList size[" + launcherActivityList.size()
                + "]");

        ComponentName[] componentNames = new ComponentName[launcherActivityList
                .size()];
        int cnt = 0;
        boolean isLauncher = false;
        for (ResolveInfo resolveInfo : launcherActivityList) {
            putDebugLog("resolveInfo");
            putDebugLog("packageName[" + resolveInfo.activityInfo.packageName
                    + "]");
            putDebugLog("activityName[" + resolveInfo.activityInfo.name + "]");
            componentNames[cnt] = new ComponentName(
                    resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name);
            cnt++;
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                isLauncher = true;
            }
        }
        // Same install guard as setPreferenceHomeSetting: a newly installed non-launcher package
        // causes no change.
        if (isLauncher == false && isInstall == true) {
            Log.i(TAG, "isLauncher:false");
            return;
        }

        // Candidates are filtered separately, so componentNames keeps every home activity while
        // only metadata-qualified packages and this app compete for the choice.
        List<ResolveInfo> launcherList = getLauncherList(context);

        if (launcherList.size() == 2) {
            if (launcherList.get(0).activityInfo.packageName.equals(context
                    .getPackageName())) {
                ComponentName componentName = convertResolveInfoToComponentMane(launcherList
                        .get(1));
                if (isDefaultLauncher(context, componentName.getPackageName())) {
                    defaultLauncherComponentName = componentName;
                }
            } else {
                ComponentName componentName = convertResolveInfoToComponentMane(launcherList
                        .get(0));
                if (isDefaultLauncher(context, componentName.getPackageName())) {
                    defaultLauncherComponentName = componentName;
                }
            }
        }

        if (defaultLauncherComponentName == null) {
            defaultLauncherComponentName = getRicohLauncherComponentName(context);
            setPreferredActivityToRicohLauncher(context, componentNames,
                    defaultLauncherComponentName);
        } else {
            setPreferredActivityToLauncher(context, componentNames,
                    defaultLauncherComponentName);
        }
        return;
    }

    /**
     * Resolves every activity that answers ACTION_MAIN with CATEGORY_HOME, using flags 0. The list
     * includes this app's own home activity when the manifest declares one.
     */
    private static List<ResolveInfo> getHomeActivityList(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final List<ResolveInfo> launcherActivityList = packageManager
                .queryIntentActivities(intent, 0);
        return launcherActivityList;
    }

    /**
     * Fallback target: this app's package paired with the Launcher class name.
     */
    private static ComponentName getRicohLauncherComponentName(Context context) {
        ComponentName ricohLauncherComponentName = new ComponentName(
                context.getPackageName(), Launcher.class.getName());
        return ricohLauncherComponentName;
    }

    /**
     * Returns null when the ResolveInfo, its activityInfo, or either name is missing; otherwise it
     * returns the package/class pair.
     */
    private static ComponentName convertResolveInfoToComponentMane(
            ResolveInfo resolveInfo) {
        ComponentName componentName = null;
        if (resolveInfo == null || resolveInfo.activityInfo == null
                || resolveInfo.activityInfo.packageName == null
                || resolveInfo.activityInfo.name == null) {
            componentName = null;
        } else {
            componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        }
        return componentName;
    }


    /**
     * Records this app as default, with its own package name and no customizable launcher.
     */
    private static void setPreferredActivityToRicohLauncher(Context context,
            ComponentName[] componentNames,
            ComponentName preferredActivityComponentName) {
        setPreferredActivityToPackageManager(context, componentNames,
                preferredActivityComponentName);
        saveLauncherSetting(context, true, context.getPackageName(), false);
    }

    /**
     * Records another launcher: isDefault is false, and the customizable flag is read from the
     * chosen package's metadata.
     */
    private static void setPreferredActivityToLauncher(Context context,
            ComponentName[] componentNames,
            ComponentName preferredActivityComponentName) {
        setPreferredActivityToPackageManager(context, componentNames,
                preferredActivityComponentName);
        boolean customizableLauncherExists = isCustomizableLauncher(context,
                preferredActivityComponentName.getPackageName());
        saveLauncherSetting(context, false,
                preferredActivityComponentName.getPackageName(),
                customizableLauncherExists);
    }

    /**
     * Writes each value first to LauncherSettingPreferences and then to its static mirror, marking
     * it initialized, so the getters never need to reload after a save.
     */
    private static void saveLauncherSetting(Context context, boolean isDefault,
            String defaultLauncherPackageName,
            boolean isCustomizableLauncherExists) {
        Log.i(TAG, "saveLauncherSetting isDefault[" + isDefault
                + " defaultLauncherPackageName[" + defaultLauncherPackageName
                + "] isCustomizableLauncherExists["
                + isCustomizableLauncherExists + "]");

        // isDefault.
        LauncherSettingPreferences.setIsDefault(context, isDefault);
        PreferenceActivitySetting.isDefault = isDefault;
        PreferenceActivitySetting.isDefaultInitialized = true;

        // defaultLauncherPackageName.
        LauncherSettingPreferences.setDefaultLauncherPackageName(context,
                defaultLauncherPackageName);
        PreferenceActivitySetting.defaultLauncherPackageName = defaultLauncherPackageName;
        PreferenceActivitySetting.isDefaultLauncherPackageNameInitialized = true;

        // customizableLauncherExists.
        LauncherSettingPreferences.setCustomizableLauncherExists(context,
                isCustomizableLauncherExists);
        PreferenceActivitySetting.customizableLauncherExists = isCustomizableLauncherExists;
        PreferenceActivitySetting.isCustomizableLauncherExistsInitialized = true;

        // Fires on every save that reports a customizable launcher, including those from
        // restoreSharedPreference, not only on a change.
        if (isCustomizableLauncherExists) {
            HomekeyCustomManager.getInstance().onCustomLauncherInstalled(
                    context);
        }
    }

    /**
     * Set prefered activity to package manager.
     */
    private static void setPreferredActivityToPackageManager(Context context,
            ComponentName[] set,
            ComponentName preferredActivityComponentName) {
        putDebugLog("setPreferredActivityToPackageManager");
        putDebugLog("packageName["
                + preferredActivityComponentName.getPackageName()
                + "] activityName["
                + preferredActivityComponentName.getClassName() + "]");

        final PackageManager packageManager = context.getPackageManager();
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_HOME);

        // for debug.
        if (isDebug) {
            for (ComponentName appInfo : set) {
                putDebugLog("packageName[" + appInfo.getPackageName()
                        + "] className[" + appInfo.getClassName() + "]");
            }
        }

        // Reads the cached previous launcher before the caller's saveLauncherSetting replaces it.
        // That clears the old package's preferred activities so its earlier HOME preference cannot
        // compete with the new one. Saving first would clear the new package instead.
        String defaultLauncherPackageName = getDefaultLauncherPackageName(context);
        if (defaultLauncherPackageName != null) {
            packageManager.clearPackagePreferredActivities(defaultLauncherPackageName);
        }

        // Registers the chosen component as preferred for MAIN/DEFAULT/HOME intents, with set
        // listing every home activity it is preferred over.
        packageManager.addPreferredActivity(filter,
                IntentFilter.MATCH_CATEGORY_EMPTY, set,
                preferredActivityComponentName);
    }

    /**
     * Check whether the input package name is default launcher or not.
     */
    private static boolean isDefaultLauncher(Context context, String packageName) {
        // An unknown package logs a warning and yields false, as do a package without metadata and
        // one without the key.
        boolean result = false;
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            Log.w(TAG, "", e);
        }
        if (applicationInfo != null && applicationInfo.metaData != null) {
            result = applicationInfo.metaData.getBoolean(
                    METADATA_KEY_IS_DEFAULT_LAUNCHER, false);
        }
        return result;
    }

    /**
     * Check whether the input package name is customizable launcher or not.
     */
    private static boolean isCustomizableLauncher(Context context,
            String packageName) {
        // Same lookup as isDefaultLauncher, but for the customizable key. A missing package,
        // missing metadata or missing key each gives false.
        boolean result = false;
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            Log.w(TAG, "", e);
        }
        if (applicationInfo != null && applicationInfo.metaData != null) {
            result = applicationInfo.metaData.getBoolean(
                    METADATA_KEY_IS_CUSTOMIZABLE_LAUNCHER, false);
        }
        return result;
    }

    /**
     * Rebuilds the saved launcher setting without touching PackageManager preferences. A non-empty
     * update name from CustomLauncherPrefs is taken as the launcher package as-is. Otherwise the
     * same two-candidate rule as setDefaultLauncher picks the package.
     */
    public static void restoreSharedPreference(Context context) {
        Log.i(TAG, "restoreSharedPreference");
        String defaultLauncherPackageName = null;

        String UpdateNameStr = CustomLauncherPrefs.getUpdateName();
        Log.i(TAG,"UpdateNameStr= "+ UpdateNameStr);
        if(UpdateNameStr==null || UpdateNameStr.equals("")){
            List<ResolveInfo> launcherActivityList = getHomeActivityList(context);
            ComponentName[] componentNames = new ComponentName[launcherActivityList
                    .size()];
            int cnt = 0;
            for (ResolveInfo resolveInfo : launcherActivityList) {
                componentNames[cnt] = new ComponentName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                cnt++;
            }

            ComponentName defaultLauncherComponentName = null;
            List<ResolveInfo> launcherList = getLauncherList(context);
            Log.i(TAG,"size= "+ launcherList.size());
            // For example, candidates [this app, X] with X carrying the default flag yield X, and
            // any other count falls back to this app's package.
            if (launcherList.size() == 2) {
                if (launcherList.get(0).activityInfo.packageName.equals(context.getPackageName())) {

                    ComponentName componentName = convertResolveInfoToComponentMane(launcherList.get(1));
                    if (isDefaultLauncher(context, componentName.getPackageName())) {
                        defaultLauncherComponentName = componentName;
                    }
                } else {
                    ComponentName componentName = convertResolveInfoToComponentMane(launcherList.get(0));
                    if (isDefaultLauncher(context, componentName.getPackageName())) {
                        defaultLauncherComponentName = componentName;
                    }
                }
            }

            if (defaultLauncherComponentName == null) {
                defaultLauncherComponentName = getRicohLauncherComponentName(context);
            }
            defaultLauncherPackageName = defaultLauncherComponentName.getPackageName();
        }else{
            defaultLauncherPackageName = UpdateNameStr;
        }

        // This app's own package is saved as default with no customizable launcher. Any other
        // package is saved with the customizable flag set to true, without reading its metadata,
        // which also triggers the HomekeyCustomManager notification.
        if (defaultLauncherPackageName.equals(context.getPackageName())) {
            saveLauncherSetting(context, true, defaultLauncherPackageName,
                    false);
        } else {
            saveLauncherSetting(context, false, defaultLauncherPackageName,
                    true);
        }

        return;
    }

        // 検査は、isCustomizableLauncherとisDefaultLauncherを同時にチェックする必要がある
    public static boolean isLauncherApp(Context context, String packageName) {
        boolean bIsLauncher = false;
        boolean bDefaultRet = isDefaultLauncher(context, packageName);
        boolean bCustomizableRet = isCustomizableLauncher(context, packageName);
        Log.i(TAG, "bDefaultRet : " + bDefaultRet + " bCustomizableRet : " + bCustomizableRet);

        // For example, a package with isDefaultLauncher true but isCustomizableLauncher absent is
        // not a launcher here.
        if (bDefaultRet == true && bCustomizableRet == true) {
            bIsLauncher = true;
        }
        return bIsLauncher;
        
    }

}
