package com.android.launcher.settings

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import browser.BrowserFeatureFlags
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.OplusFoldStateHelper
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.togglebar.adapter.ToggleBarDialogLayoutAdapter
import com.android.launcher.togglebar.controller.ToggleBarLayoutUIController
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.search.IndicatorEntry
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUISwitchLoadingPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.basecommon.log.LogUtils

class LauncherSettingsFragment : BaseSettingsFragment(), Preference.c, OplusFoldStateHelper.OnFoldStateChangeCallback {
    lateinit var mContext: Context

    var mLauncherCategory: PreferenceCategory? = null
    private var mLauncherGestureCategory: PreferenceCategory? = null

    private var mLauncherLockedSwitch: COUISwitchPreference? = null
    private var mLauncherDoubleClickLockSwitch: COUISwitchPreference? = null


    private var mLauncherLayoutEntry: COUIJumpPreference? = null
    private var mLauncherModelEntry: COUIJumpPreference? = null

    private var mCurLauncherMode = 0

    private var mLauncherArrangementModeSwitch: COUISwitchLoadingPreference? = null

    private var mLauncherFingerClearDotSwitch: COUISwitchPreference? = null

    var mLauncherIndicatorEntryMenu: COUIMenuPreference? = null
    var mLauncherSearchEntryEnableSwitch: COUISwitchPreference? = null
    var mLauncherBreenoEntryEnableSwitch: COUISwitchPreference? = null

    private var mSlideUpItemList: ArrayList<PopupListItem> = ArrayList()

    private var mLauncherDockExpandEntry: COUIJumpPreference? = null

    private var mBrowserNewsSwitch: COUIMenuPreference? = null

    private var mLauncherIconFallenEntry: COUIJumpPreference? = null
    private var mAppStartupSpeedPreference: COUIJumpPreference? = null

    private var mLauncherWidgetOptimizeSwitch: COUISwitchPreference? = null

    // Refreshes the preference bound to the given shared-preference key.
    private fun syncStatus(spKey: String) {
        // Any exception from a branch is caught and logged, so one failing preference refresh
        // never aborts the caller. Keys with no branch are ignored.
        kotlin.runCatching {
            when (spKey) {
                "is_launcher_layout_locked" -> {
                    mLauncherLockedSwitch?.isChecked =
                        LauncherSharedPrefs.getBoolean(mContext, spKey, false)
                }

                "is_double_click_lock" -> {
                    mLauncherDoubleClickLockSwitch?.isChecked =
                        LauncherSharedPrefs.getBoolean(mContext, spKey, false)
                }

                "layout" -> {
                    val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher
                    val layoutValues = getLayoutFromSharedPrefs()
                    // Only the first two entries of the stored layout are read. The first is the
                    // column count, the second the row count.
                    val layout = Pair(layoutValues[0], layoutValues[1])
                    val sb: StringBuilder = StringBuilder()
                    // A wordless-only device shows a mode name instead of a grid size.
                    if (ToggleBarDialogLayoutAdapter.isWordlessOnlyDevice()) {
                        val topState = launcher?.toggleBarManager?.topState
                        // While the toggle bar layout panel is on top, its pending wordless switch
                        // state is shown in place of the saved profile value. That keeps the
                        // summary in step with choices not yet applied.
                        val isWordlessMode = if (topState is ToggleBarLayoutState && (topState.uiController is ToggleBarLayoutUIController)) {
                            val temporaryWordlessDesktopState = (topState.uiController as ToggleBarLayoutUIController).temporaryWordlessDesktopState
                            temporaryWordlessDesktopState.switchStateFromUX || temporaryWordlessDesktopState.switchStateFromLauncher
                        } else {
                            // With no launcher instance, the summary falls back to standard
                            // desktop.
                            launcher?.deviceProfile?.config()?.isTextFreeMode ?: false
                        }
                        sb.append(resources.getString(if (isWordlessMode) R.string.no_word_desktop else R.string.standard_desktop))
                    } else if (!AppFeatureUtils.isFoldScreen() && (AppFeatureUtils.isTablet() || LauncherModeManager.getInstance().getShouldUsedLayout() == 3)) {
                        sb.append(layout.first)
                        // The left-to-right mark keeps the number before the text in right-to-left
                        // locales. The no-break space stops the count wrapping away from its
                        // label.
                        sb.append("\u200E\u00A0")
                        sb.append(resources.getString(R.string.toggle_bar_settings_column))
                    } else {
                        sb.append(layout.first)
                        // For the usual grid, e.g. 4 and 6 give "4×6". The mark keeps the column
                        // count first in right-to-left locales.
                        sb.append("\u200E")
                        sb.append(context?.getString(R.string.layout_name_multiple_sign))
                        sb.append(layout.second)
                    }

                    val description = sb.toString()
                    // An empty summary leaves the previous one in place rather than blanking the
                    // entry.
                    if (!TextUtils.isEmpty(description)) {
                        mLauncherLayoutEntry?.assignment = description
                    }
                }

                "layout_is_compact" -> {
                    mLauncherArrangementModeSwitch?.isChecked =
                        LauncherSharedPrefs.getBoolean(mContext, spKey, false)
                }

                "is_optimize_widget" -> {
                    mLauncherWidgetOptimizeSwitch?.isChecked =
                        LauncherSharedPrefs.getBoolean(mContext, spKey, true)
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("LauncherSettingsFragment","syncStatus mLauncherWidgetOptimizeSwitch?.isChecked :${mLauncherWidgetOptimizeSwitch?.isChecked}")
                    }
                }

                "is_finger_clear_dot" -> {
                    mLauncherFingerClearDotSwitch?.isChecked =
                        LauncherSharedPrefs.getBoolean(mContext, spKey, false)
                }

                "key_indicator_entry_type" -> {
                    updateIndicatorEntryMenuState()
                }

                "is_search_entry_enable" -> {
                    mLauncherSearchEntryEnableSwitch?.isChecked =
                        IndicatorEntry.isSearchSwitchEnable(mContext)
                }

                "is_breeno_entry_enable" -> {
                    mLauncherBreenoEntryEnableSwitch?.isChecked =
                        IndicatorEntry.isBreenoSwitchEnable(mContext)
                }

                "launcher_slide_down_type","launcher_slide_down_type_simple" -> {
                    updateSlideDownState(mContext)
                }
            }
        }.exceptionOrNull()?.let {
            Log.e("LauncherSettingsFragment", "syncShowDousyncButtonStatuson :$it")
        }
    }

    private fun updateAnimSpeed() {
        val appStartupAnimSpeed = Settings.Secure.getString(mContext.contentResolver, "setting_app_startup_anim_speed")
        // The raw secure setting may be null or malformed. parseSpeedLevel turns it into a
        // position for the status text.
        val position = AppLaunchAnimSpeedHandler.parseSpeedLevel(mContext, appStartupAnimSpeed, true)
        mAppStartupSpeedPreference?.assignment = getAppStartupAnimSpeedStatusText(position)
    }

    private fun updateBrowserNewsSwitch() {
        val ctx = context ?: return
        // The menu needs at least two slide-up items, since index 0 stands for enabled browser
        // news and index 1 for disabled.
        if (BrowserFeatureFlags.isBrowserNewsSupported(ctx) && mSlideUpItemList.size > 1) {
            mBrowserNewsSwitch?.isVisible = true
            val key = mSlideUpItemList[if (BrowserFeatureFlags.isBrowserNewsEnabled(ctx)) 0 else 1].k
            mBrowserNewsSwitch?.defaultValue = key
            // Default value, selection and summary are all set to the same key so the menu and its
            // summary never disagree.
            mBrowserNewsSwitch?.g(key)
            mBrowserNewsSwitch?.assignment = key
            LogUtils.d("LauncherSettingsFragment","updateBrowserNewsSwitch content:$key")
        } else {
            mBrowserNewsSwitch?.isVisible = false
        }
    }

    private fun updateExpandDockEntry() {
        LogUtils.d("LauncherSettingsFragment", "updateExpandDockEntry ")
        // Dock expansion is offered only on devices that support it and have no taskbar.
        if (FeatureOption.sIsSupportDockerExpandDevice && !FeatureOption.sIsSupportTaskBar) {
            mLauncherCategory?.addPreference(mLauncherDockExpandEntry)
        } else {
            LogUtils.i("LauncherSettingsFragment", " updateExpandDockEntry removePreference.")
            mLauncherCategory?.removePreference(mLauncherDockExpandEntry)
        }
    }

    private fun updateIconFallenEntry() {
        LogUtils.d("LauncherSettingsFragment", "updateIconFallenEntry ")
        // Mode type 3 hides the icon fallen entry even where the feature is supported.
        if (mCurLauncherMode != 3 && FeatureOption.isSupportIconFallen) {
            mLauncherGestureCategory?.addPreference(mLauncherIconFallenEntry)
        } else {
            LogUtils.i("LauncherSettingsFragment", " updateIconFallenEntry removePreference.")
            mLauncherGestureCategory?.removePreference(mLauncherIconFallenEntry)
        }
        // The gesture category is hidden when removals leave it empty, so no bare header is shown.
        mLauncherGestureCategory?.let {
            it.isVisible = !(it.preferenceCount == 0)
        }
    }

    private fun updateIndicatorEntryMenuState() {
        val title = getIndicatorEntryTitle()
        // Default value, selection and summary are set to the same title so the menu shows the
        // current entry type.
        mLauncherIndicatorEntryMenu?.defaultValue = title
        mLauncherIndicatorEntryMenu?.g(title)
        mLauncherIndicatorEntryMenu?.assignment = title
    }

    private fun updateLauncherMode() {
        val description = LauncherModeManager.getInstance().getLauncherModeForString()
        // mCurLauncherMode is read by updateIconFallenEntry and updateLauncherModeRelatedView. It
        // has to be refreshed here before either runs, or they act on the previous mode.
        mCurLauncherMode = LauncherModeManager.getInstance().getCurrentLauncherModeType()
        if (!TextUtils.isEmpty(description)) {
            mLauncherModelEntry?.assignment = description
        }
        LogUtils.d("LauncherSettingsFragment", "updateLauncherStateInfo onPostExecute mCurLauncherMode = $mCurLauncherMode")
    }

    private fun updateLauncherModeRelatedView() {
        LogUtils.d("LauncherSettingsFragment", "updateLauncherModeRelatedView")
        // The layout entry is removed in mode type 3, on 5x4 layouts, and when layout upgrade
        // removes layout settings.
        if ( mCurLauncherMode!= 3 && !FeatureOption.isLayout5x4() && !LayoutUpgradeSwitchManager.isRemoveLayoutSettings()) {
            mLauncherCategory?.addPreference(mLauncherLayoutEntry)
        } else {
            LogUtils.i("LauncherSettingsFragment", " updateLauncherModeRelatedView removePreference.")
            mLauncherCategory?.removePreference(mLauncherLayoutEntry)
        }
    }
}
