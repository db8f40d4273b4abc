package com.android.launcher.settings;

/** A settings screen built from preferences: the settings fragment with its toolbar and title. */
public abstract class BasePreferenceFragment extends BaseSettingsFragment {
}
