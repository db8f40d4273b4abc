/*
 * Applies restored launcher settings, given as key and value strings, to the matching
 * PreferencesHelper setters. Boolean and integer settings are parsed from the string first, while
 * wallpaper-tile and minus-one-screen values are stored as raw strings. Keys not handled here go
 * to the base injector. prepare and restore add nothing and simply delegate to the base class.
 */
package com.android.launcher.backup;

import android.content.Context;

import com.android.launcher.PreferencesHelper;
import com.oplus.backup.sdk.component.plugin.AbstractPlugin;
import com.android.launcher3.backup.OplusBaseCustomLauncherRestorePluginInjector;

public class OplusCustomLauncherRestorePluginInjector extends OplusBaseCustomLauncherRestorePluginInjector {
    private static final String TAG = "OplusCustomLauncherRestorePluginInjector";


    @Override
    public void prepare(Context context, AbstractPlugin launcherRestorePlugin) {
        super.prepare(context, launcherRestorePlugin);
    }

    @Override
    public void readLauncherSettings(Context context, String key, String value) {
        // Boolean.parseBoolean yields true only for "true" in any letter case, so any other text
        // sets the option to false. Integer.parseInt throws NumberFormatException on non-numeric
        // text, and nothing here catches it.
        switch (key) {
            case "pref_lock_wallpaper_tile":
                PreferencesHelper.setLockWallpaperTile(value);
                break;
            case "custom_page_enabled_saved":
                PreferencesHelper.setMinusOneScreenEnabled(Boolean.parseBoolean(value));
                break;
            case "all_apps_search_mode":
                PreferencesHelper.setSearchModeType(context, Integer.parseInt(value));
                break;
            case "swipe_down_access_type":
                PreferencesHelper.setSwipeDownAccessType(context, Integer.parseInt(value));
                break;
            case "pref_add_icon_to_home":
                PreferencesHelper.setAddAppToWorkspaceForDrawerEnable(context, Boolean.parseBoolean(value));
                break;
            case "hide_workspace_icon_label_enabled_saved":
                PreferencesHelper.setHideLabelEnabled(context, Boolean.parseBoolean(value));
                break;
            case "pref_wallpaper_tile":
                PreferencesHelper.setWallpaperTile(value);
                break;
            // Workspace rows map to the Y grid dimension, and workspace_columns below maps to the
            // X dimension.
            case "workspace_rows":
                PreferencesHelper.setGridY(context, Integer.parseInt(value));
                break;
            case "left_most_screen_type_saved":
                PreferencesHelper.setMinusOneScreen(value);
                break;
            case "swipe_down_enabled_saved":
                PreferencesHelper.setSwipeDownEnabled(context, Boolean.parseBoolean(value));
                break;
            case "workspace_columns":
                PreferencesHelper.setGridX(context, Integer.parseInt(value));
                break;
            // Any key not listed above, including unknown ones, is passed on unchanged so the base
            // injector can handle it.
            default:
                super.readLauncherSettings(context, key, value);
                break;
        }
    }

    @Override
    public void restore(AbstractPlugin launcherRestorePlugin, Context context) {
        super.restore(launcherRestorePlugin, context);
    }
}
