package com.android.launcher.settings

import android.content.Context
import android.os.HandlerThread
import android.os.Process
import androidx.preference.Preference
import com.android.common.debug.DebugLog2
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.OplusFoldStateHelper
import com.android.launcher.UiConfig
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.allapps.branch.BranchSearchHelper
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.widget.WidgetAlignUtils
import com.android.statistics.WidgetCardStatisticsManager
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUISwitchLoadingPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.basecommon.log.LogUtils

import java.util.ArrayList

class LauncherSettingsFragment : BaseSettingsFragment(),
    Preference.OnPreferenceChangeListener, OplusFoldStateHelper.OnFoldStateChangeCallback {
    lateinit var mContext: Context

    /**
     * The thread is created and started only on first access and runs at background priority.
     */
    private val handlerThreadDelegate: Lazy<HandlerThread> = lazy({
        val handlerThread = HandlerThread("settings_handler_thread",
            Process.THREAD_PRIORITY_BACKGROUND)
        handlerThread.start()
        handlerThread
    })
    private val handlerThread: HandlerThread
        get() = handlerThreadDelegate.value

    private var mLauncherLayoutEntry: COUIJumpPreference? = null
    private var mLauncherModelEntry: COUIJumpPreference? = null

    //新桌面模式切换
    private var mLauncherArrangementModeSwitch: COUISwitchLoadingPreference? = null

    private var mLauncherLockedSwitch: COUISwitchPreference? = null
    private var mLauncherDoubleClickLockSwitch: COUISwitchPreference? = null
    var mLauncherSearchEntryEnableSwitch: COUISwitchPreference? = null
    var mLauncherBreenoEntryEnableSwitch: COUISwitchPreference? = null
    private var mLauncherFingerClearDotSwitch: COUISwitchPreference? = null
    private var mLauncherWidgetOptimizeSwitch: COUISwitchPreference? = null

    private var mHighLightRunnable: Runnable? = null

    // Flips the switch that belongs to the given key and stores or applies its new state.
    private fun changeStatus(spKey: String, newValue: String?): Unit = run {
        try {
            when (spKey) {
                "is_double_click_lock" -> {
                    val tempDoubleLockState: Boolean =
                        !(mLauncherDoubleClickLockSwitch?.isChecked() ?: false)
                    mLauncherDoubleClickLockSwitch?.setChecked(tempDoubleLockState)
                    LauncherSharedPrefs.putBoolean(mContext, spKey, tempDoubleLockState)
                    LauncherSettingsUtils.setOplusCustomizeGestureDoubleTouchOffLauncher(
                        tempDoubleLockState
                    )
                }

                "is_search_entry_enable" -> {
                    val searchEntryEnabled: Boolean =
                        !(mLauncherSearchEntryEnableSwitch?.isChecked() ?: false)
                    mLauncherSearchEntryEnableSwitch?.setChecked(searchEntryEnabled)
                    val instanceNoCreate = LauncherAppState.getInstanceNoCreate()
                    IndicatorEntry.setSearchSwitchEnable(
                        mContext,
                        searchEntryEnabled,
                        (instanceNoCreate?.getModel()?.getLauncher()
                            ?.getWorkspace()?.getPageIndicator() as OplusPageIndicator?)?.getIndicatorEntry()
                    )
                    WidgetCardStatisticsManager.getInstance()
                        .statsClickSearchEntrySwitch(searchEntryEnabled)
                }

                "is_finger_clear_dot" -> {
                    val fingerClearDotEnabled: Boolean =
                        !(mLauncherFingerClearDotSwitch?.isChecked() ?: false)
                    mLauncherFingerClearDotSwitch?.setChecked(fingerClearDotEnabled)
                    LauncherSharedPrefs.putBoolean(
                        mContext,
                        spKey,
                        fingerClearDotEnabled
                    )
                }

                "is_breeno_entry_enable" -> {
                    val breenoEntryEnabled: Boolean =
                        !(mLauncherBreenoEntryEnableSwitch?.isChecked() ?: false)
                    mLauncherBreenoEntryEnableSwitch?.setChecked(breenoEntryEnabled)
                    val instanceNoCreate = LauncherAppState.getInstanceNoCreate()
                    IndicatorEntry.setBreenoSwitchEnable(
                        mContext,
                        breenoEntryEnabled,
                        (instanceNoCreate?.getModel()?.getLauncher()
                            ?.getWorkspace()?.getPageIndicator() as OplusPageIndicator?)?.getIndicatorEntry()
                    )
                    WidgetCardStatisticsManager.getInstance()
                        .statsClickIndicatorBreenoEntrySwitch(breenoEntryEnabled)
                }

                "is_optimize_widget" -> {
                    val b: Boolean = !(mLauncherWidgetOptimizeSwitch?.isChecked() ?: false)
                    mLauncherWidgetOptimizeSwitch?.setChecked(b)
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("LauncherSettingsFragment", "changeStatus b :" + b)
                    }
                    LauncherSharedPrefs.putBoolean(mContext, spKey, b)
                    WidgetAlignUtils.onOptimizeWidget(b)
                }

                "is_launcher_layout_locked" -> {
                    val layoutLocked: Boolean = !(mLauncherLockedSwitch?.isChecked() ?: false)
                    mLauncherLockedSwitch?.setChecked(layoutLocked)
                    LauncherSettingsUtils.setLauncherLayoutLocked(
                        mContext,
                        layoutLocked
                    )
                }

                else -> {
                }
            }
        } catch (e: Throwable) {
            // Any failure in one branch is logged and swallowed, so the switch may already show
            // the new state while the stored or applied value has not changed.
            DebugLog2.logError("setButtonStatus :", "LauncherSettingsFragment", e)
        }
    }

    private fun checkHighlightDelayIfNeed(): Unit = run {
        val highLightRunnable = mHighLightRunnable
        if (highLightRunnable != null) {
            LogUtils.d("LauncherSettingsFragment", "checkHighlightDelayIfNeed start")
            // The highlight runs 300 ms after posting on the main thread and is skipped when no
            // runnable is set or the fragment has no activity.
            activity?.getMainThreadHandler()?.postDelayed(highLightRunnable, 300L)
        }
    }

    private fun checkPreferenceEnable(): Unit = run {
        if (LauncherSettingsUtils.isLauncherLayoutLocked(
                mContext
            )
        ) {
            LogUtils.i(
                "LauncherSettingsFragment",
                " checkPreferenceEnable, the system desktop is locked."
            )
            // While the layout is locked the arrangement switch stays selectable even though
            // disabled, so it can still receive clicks; the two jump entries are only disabled.
            mLauncherArrangementModeSwitch?.setEnabled(false)
            mLauncherArrangementModeSwitch?.setSelectable(true)
            mLauncherLayoutEntry?.setEnabled(false)
            mLauncherModelEntry?.setEnabled(false)
        } else {
            mLauncherArrangementModeSwitch?.setEnabled(true)
            mLauncherLayoutEntry?.setEnabled(true)
            mLauncherModelEntry?.setEnabled(true)
        }
    }

    // Called when the branch search entry switch changes; the switch state is flipped by hand.
    private fun onBranchEntryPreferenceChange(
        switchPreference: COUISwitchPreference,
        preference: Preference?,
        newValue: Any?
    ): Boolean = run {
        // Returning false below keeps the preference framework from applying newValue itself, so
        // the check state is flipped here and the stored value is read back from the switch after
        // the flip.
        switchPreference.setChecked(!switchPreference.isChecked())
        BranchSearchHelper.setBranchSearchValue(
            mContext,
            if (switchPreference.isChecked()) 1 else 0
        )
        // False tells the framework the change was handled; returning true would apply newValue on
        // top of the manual flip.
        false
    }

    private fun getAppStartupAnimSpeedStatusText(index: Int): String? {
        val stringArray: Array<String> =
            mContext.getResources().getStringArray(R.array.app_startup_anim_speed_settings)
        // An index past the end of the array yields null instead of throwing, so callers must
        // handle a missing label.
        return if (stringArray.size > index) stringArray[index] else null
    }

    //设置指示器入口菜单
    var mLauncherIndicatorEntryMenu: COUIMenuPreference? = null

    private var mLauncherBottomButtonItemList: ArrayList<PopupListItem> = ArrayList<PopupListItem>()

    private fun initIndicatorEntryMenu(): Unit = run {
        // The order here is the menu order (breeno, search, none), which differs from the numeric
        // order of entry types used in getIndicatorEntryTitle.
        val entries: Array<Int> = arrayOf(
            R.string.launcher_bottom_button_breeno,
            R.string.launcher_bottom_button_search,
            R.string.launcher_bottom_button_none
        )
        val items = arrayOfNulls<String>(entries.size)
        for (i in entries.indices) {
            val similarOptionsName: String = getString(entries[i])
            // Items are appended on every call, so calling this twice leaves duplicate entries in
            // the popup list.
            mLauncherBottomButtonItemList.add(PopupListItem(similarOptionsName, 0, false, true))
            items[i] = similarOptionsName
        }
        mLauncherIndicatorEntryMenu?.d(items)
        mLauncherIndicatorEntryMenu?.e(items)
        mLauncherIndicatorEntryMenu?.f(mLauncherBottomButtonItemList)
        val type = getIndicatorEntryTitle()
        // The menu is preselected by title text, so the selected entry depends on the same strings
        // added to the list above.
        mLauncherIndicatorEntryMenu?.setAssignment(type)
    }

    private fun getIndicatorEntryTitle(): String {
        val entryType: Int = IndicatorEntry.getIndicatorEntryType(
            mContext
        )
        val title: String?
        title = when (entryType) {
            0 -> {
                getString(R.string.launcher_bottom_button_none)
            }

            1 -> {
                getString(R.string.launcher_bottom_button_search)
            }

            2 -> {
                getString(R.string.launcher_bottom_button_breeno)
            }

            else -> {
                getString(R.string.launcher_bottom_button_breeno)
            }
        }
        // Every branch returns a string from getString, so the assertion does not fail.
        return title!!
    }

    private fun getLayoutFromSharedPrefs(): IntArray {
        val defaultLayout: IntArray = UiConfig.getDefaultLayout()
        // The result has the default layout's length but only the first two cells are read from
        // preferences; any further cells stay 0, and a default shorter than two throws.
        val layout = IntArray(defaultLayout.size)
        // Stored x and y cell counts override the defaults independently, so one can come from
        // preferences and the other from the default.
        layout[0] = LauncherSharedPrefs.getInt(mContext, "layout_cellcount_x", defaultLayout[0])
        layout[1] = LauncherSharedPrefs.getInt(mContext, "layout_cellcount_y", defaultLayout[1])
        return layout
    }

    // Opens the layout upgrade guide page when its entry is clicked.
    private fun onLayoutUpgradeGuideClick(
        preference: Preference?
    ): Boolean = run {
        // Returning true reports the click as handled, so no further click processing runs.
        LayoutUpgradeSwitchManager.showLayoutUpgradeGuidePage(mContext, true)
        true
    }
}
