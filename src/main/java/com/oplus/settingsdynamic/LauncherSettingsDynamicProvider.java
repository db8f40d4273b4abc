/*
 * Fills each SettingsDynamicProvider hook with an empty answer under its own authority.
 */
package com.oplus.settingsdynamic;

import android.os.Bundle;

import java.util.Collections;
import java.util.List;

/**
 * The launcher's dynamic settings provider: it offers no category or preference of its own.
 */
public class LauncherSettingsDynamicProvider extends SettingsDynamicProvider {
    static final String AUTHORITY = "com.android.launcher.settingsdynamic";

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as started; it holds no state to set up.
        return true;
    }

    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public List<PreferenceBean> getAllPreference() {
        // This is an empty list rather than null, and getPreference gives null for every key.
        return Collections.emptyList();
    }

    @Override
    public PreferenceBean getPreference(String key) {
        return null;
    }

    @Override
    public Bundle onCreateFragment() {
        return null;
    }
}
