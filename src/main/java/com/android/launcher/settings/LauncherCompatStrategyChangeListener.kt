/*
 * Rebuilds the bottom-search entries of the settings fragment's launcher category whenever the
 * bottom-search compatibility strategy changes. The callback moves onto the main executor, and a
 * static helper then edits the fragment's preference fields directly. Each handled branch first
 * removes the bottom-search entry. It adds the entry back only when the feature is supported and
 * simple mode is off, so it never shows twice.
 */
package com.android.launcher.settings

import com.android.launcher.bottomsearch.BottomSearchDecoupleFeature.CompatStrategy
import com.android.launcher.bottomsearch.BottomSearchDecoupleFeature.CompatStrategyChangeListener
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.R
import com.oplus.basecommon.thread.Executors

class LauncherCompatStrategyChangeListener(private val fragment: LauncherSettingsFragment) : CompatStrategyChangeListener {
    companion object {
        /**
         * Kept static and stateless; if mLauncherCategory is null, every edit is skipped through
         * the safe calls.
         */
        private fun applyCompatStrategyChange(compatStrategy: CompatStrategy, fragment: LauncherSettingsFragment) {
            when (compatStrategy) {
                // Launcher-only strategies show the entry with the dock title and hide the
                // standalone search switch; unsupported devices just lose the entry.
                CompatStrategy.LAUNCHER, CompatStrategy.LAUNCHER_BROWSER -> {
                    if (BottomSearchManager.oplusFeatureSupport(fragment.mContext)) {
                        fragment.mLauncherCategory?.removePreference(fragment.mOpenBottomSearchBoxEntry)
                        // Because the entry is removed first and re-added only here, simple mode
                        // never shows it and other modes show at most one copy.
                        if (!LauncherModeManager.getInstance().isInSimpleMode()) {
                            fragment.mOpenBottomSearchBoxEntry?.setTitle(R.string.launcher_dock_bottom_search_entry)
                            fragment.mLauncherCategory?.addPreference(fragment.mOpenBottomSearchBoxEntry)
                        }
                        fragment.mLauncherCategory?.removePreference(fragment.mLauncherSearchEntryEnableSwitch)
                    } else {
                        fragment.mLauncherCategory?.removePreference(fragment.mOpenBottomSearchBoxEntry)
                    }
                }
                // Same as the plain case, but the breeno switch and the indicator menu are removed
                // as well.
                CompatStrategy.LAUNCHER_BREENO -> {
                    if (BottomSearchManager.oplusFeatureSupport(fragment.mContext)) {
                        fragment.mLauncherCategory?.removePreference(fragment.mOpenBottomSearchBoxEntry)
                        if (!LauncherModeManager.getInstance().isInSimpleMode()) {
                            fragment.mOpenBottomSearchBoxEntry?.setTitle(R.string.launcher_dock_bottom_search_entry)
                            fragment.mLauncherCategory?.addPreference(fragment.mOpenBottomSearchBoxEntry)
                        }
                        fragment.mLauncherCategory?.removePreference(fragment.mLauncherSearchEntryEnableSwitch)
                        fragment.mLauncherCategory?.removePreference(fragment.mLauncherBreenoEntryEnableSwitch)
                        fragment.mLauncherCategory?.removePreference(fragment.mLauncherIndicatorEntryMenu)
                    } else {
                        fragment.mLauncherCategory?.removePreference(fragment.mOpenBottomSearchBoxEntry)
                    }
                }
                // Uses a different title and leaves the other switches in place.
                CompatStrategy.LAUNCHER_BREENO_BROWSER -> {
                    if (BottomSearchManager.oplusFeatureSupport(fragment.mContext)) {
                        fragment.mLauncherCategory?.removePreference(fragment.mOpenBottomSearchBoxEntry)
                        if (!LauncherModeManager.getInstance().isInSimpleMode()) {
                            fragment.mOpenBottomSearchBoxEntry?.setTitle(R.string.launcher_bottom_dock_search)
                            fragment.mLauncherCategory?.addPreference(fragment.mOpenBottomSearchBoxEntry)
                        }
                    } else {
                        fragment.mLauncherCategory?.removePreference(fragment.mOpenBottomSearchBoxEntry)
                    }
                }
                else -> {}
            }
        }
    }

    override fun onCompatStrategyChanged(compatStrategy: CompatStrategy) {
        // Preference edits touch UI, so they run on the main executor whatever thread delivered
        // the change.
        Executors.MAIN_EXECUTOR.execute {
            applyCompatStrategyChange(compatStrategy, fragment)
        }
    }
}
