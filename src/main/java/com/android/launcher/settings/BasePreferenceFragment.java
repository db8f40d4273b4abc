package com.android.launcher.settings;

/** The settings fragment base by its other name: LauncherDockExpandFragment's title, toolbar and layout. */
public abstract class BasePreferenceFragment extends BaseSettingsFragment {
}
