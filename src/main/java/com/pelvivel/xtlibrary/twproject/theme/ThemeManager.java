/*
 * A process-wide holder created by init: it keeps the host context and the current ThemePlugin,
 * and getThemeContext hands out that plugin's context. get returns null until init has run, and
 * each init call replaces the instance, dropping any loaded theme.
 */
package com.pelvivel.xtlibrary.twproject.theme;

import android.content.Context;

import java.io.File;

/**
 * Holds the host context and the theme in use: the host's own resources until a theme apk is
 * loaded.
 */
public class ThemeManager {
    private static volatile ThemeManager sInstance;
    private final Context mHostContext;
    private ThemePlugin mThemePlugin;

    private ThemeManager(Context context) {
        // The application context is kept when there is one, so the manager holds no activity
        // alive.
        mHostContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mThemePlugin = ThemePlugin.createLocal(this);
    }

    public static void init(Context context) {
        synchronized (ThemeManager.class) {
            sInstance = new ThemeManager(context);
        }
    }

    public static ThemeManager get() {
        return sInstance;
    }

    public Context getHostContext() {
        return mHostContext;
    }

    /** Switches to the theme in the apk; a theme that cannot be read keeps the current one. */
    public boolean loadTheme(File apk) {
        ThemePlugin plugin = ThemePlugin.create(this, mHostContext, apk);
        if (plugin != null) {
            mThemePlugin = plugin;
        }
        return plugin != null;
    }

    public Context getThemeContext() {
        return mThemePlugin.getPluginContext();
    }
}
