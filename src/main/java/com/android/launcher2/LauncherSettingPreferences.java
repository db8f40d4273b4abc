/*
 * Stores three launcher settings in the private SharedPreferences file "LauncherSetting": whether
 * the default is in use, a default launcher package name, and whether a customizable launcher
 * exists. Each setter opens the file and writes one key with a blocking commit. Each getter reads
 * one key with its own fallback value. exists() checks the backing XML by a fixed absolute path,
 * so it tells whether the preference file has been created yet.
 */
package com.android.launcher2;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class LauncherSettingPreferences {

    /**
     * This must be the file that SharedPreferences creates for PREFERENCE_LAUNCHER_SETTING in this
     * app's data directory. If the app package or the preference name changes, exists() looks at a
     * different file.
     */
    private static final String PREFERENCE_PATH = "/data/data/com.android.launcher/shared_prefs/LauncherSetting.xml";
    private static final String PREFERENCE_LAUNCHER_SETTING = "LauncherSetting";
    private static final String PREFERENCE_KEY_IS_DEFAULT = "isDefault";
    private static final String PREFERENCE_KEY_DEFALUT_LAUNCHER_PACKAGE_NAME = "defaultLauncherPackageName";
    private static final String PREFERENCE_KEY_CUSTOMIZABLE_LAUNCHER_EXISTS = "customizableLauncherExists";

    public static boolean exists() {
        File file = new File(PREFERENCE_PATH);
        return file.exists();
    }
    
    public static void setIsDefault(Context context, boolean isDefault) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_LAUNCHER_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putBoolean(PREFERENCE_KEY_IS_DEFAULT, isDefault);
        // commit() returns only after the write reaches disk, so exists() is true right after the
        // first setter call.
        spEditor.commit();
    }
    
    public static boolean isDefault(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_LAUNCHER_SETTING, Context.MODE_PRIVATE);
        // The fallback is true, so before anything is stored the launcher counts as default.
        return sp.getBoolean(PREFERENCE_KEY_IS_DEFAULT, true);
    }

    public static void setDefaultLauncherPackageName(Context context, String packageName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_LAUNCHER_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putString(PREFERENCE_KEY_DEFALUT_LAUNCHER_PACKAGE_NAME, packageName);
        spEditor.commit();
    }

    public static String getDefaultLauncherPackageName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_LAUNCHER_SETTING, Context.MODE_PRIVATE);
        // When no name has been stored, this app's own package name is returned.
        return sp.getString(PREFERENCE_KEY_DEFALUT_LAUNCHER_PACKAGE_NAME, context.getPackageName());
    }

    public static void setCustomizableLauncherExists(Context context, boolean exists) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_LAUNCHER_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putBoolean(PREFERENCE_KEY_CUSTOMIZABLE_LAUNCHER_EXISTS, exists);
        spEditor.commit();
    }

    public static boolean customizableLauncherExists(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_LAUNCHER_SETTING, Context.MODE_PRIVATE);
        // The fallback is false until setCustomizableLauncherExists has written the key.
        return sp.getBoolean(PREFERENCE_KEY_CUSTOMIZABLE_LAUNCHER_EXISTS, false);
    }
    
}
