package com.android.launcher;

import com.android.launcher3.LauncherFiles;

/**
 * To store all the constants related to launcher stored in files and sharedPreferences
 */
public class OpLauncherFiles extends LauncherFiles {
    /**
     * File and preference names used by the launcher, added on top of the inherited ones.
     */
    public static final String CATEGORY_DB = "category.db";

    /**
     * Kept apart from the main preferences so its values are left out when data is restored.
     */
    public static final String SHARED_PREFERENCES_NO_RESTORE = "com.oneplus.launcher.prefs_no_restore";

    public static final String LAUNCHER_SETTINGS_SHARED_PREFERENCES_KEY = "gesture_settings";

}
