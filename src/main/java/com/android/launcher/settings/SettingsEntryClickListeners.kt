package com.android.launcher.settings

import androidx.preference.Preference

// The settings page's entries that open another settings screen; each hands the click to the page.

class IconFallenClickListener(private val fragment: LauncherSettingsFragment) :
    Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean =
        fragment.onIconFallenClick(fragment, preference)
}

class StartupSpeedClickListener(private val fragment: LauncherSettingsFragment) :
    Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean =
        fragment.onStartUpSpeedClick(fragment, preference)
}

class MaterialBlurJumpClickListener(private val fragment: LauncherSettingsFragment) :
    Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean =
        fragment.onMaterialBlurClick(fragment, preference)
}

/** The search style entry opens the browser's search box settings. */
class SearchStyleClickListener(private val fragment: LauncherSettingsFragment) :
    Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean =
        fragment.onBrowserSettingsClick(fragment, preference)
}

class DockSearchQsbClickListener(private val fragment: LauncherSettingsFragment) :
    Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean =
        fragment.onQsbSettingsClick(fragment, preference)
}
