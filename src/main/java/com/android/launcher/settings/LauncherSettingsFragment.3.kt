package com.android.launcher.settings

import android.content.Intent
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.android.common.config.ErrorLogger2
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.OplusFoldStateHelper
import com.android.launcher.bottomsearch.BottomSearchDecoupleFeature
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.custom.OplusToolUtils
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.launcher3.widget.WidgetAlignUtils
import com.garberex.appcompat.couiswitch.COUISwitch
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUISwitchLoadingPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.basecommon.log.LogUtils

/**
 * Settings screen for the launcher: binds each preference by key, attaches its listener and
 * removes entries that the device features or build options do not support.
 */
class LauncherSettingsFragment : BaseSettingsFragment(), Preference.OnPreferenceChangeListener,
    OplusFoldStateHelper.OnFoldStateChangeCallback {

    private val mCompatStrategyChangeListener: CompatStrategyChangeListener = CompatStrategyChangeListener()
    private var mLauncherGestureCategory: PreferenceCategory? = null
    private var mLauncherModelEntry: COUIJumpPreference? = null
    private var mLauncherIconFallenEntry: COUIJumpPreference? = null
    private var mLauncherLayoutEntry: COUIJumpPreference? = null
    private var mLauncherDockExpandEntry: COUIJumpPreference? = null
    private var mLauncherArrangementModeSwitch: COUISwitchLoadingPreference? = null
    private var mAppStartupSpeedPreference: COUIJumpPreference? = null
    private var mLauncherDoubleClickLockSwitch: COUISwitchPreference? = null
    internal var mLauncherSearchEntryEnableSwitch: COUISwitchPreference? = null
    private var mLauncherLockedSwitch: COUISwitchPreference? = null
    private var mLauncherFingerClearDotSwitch: COUISwitchPreference? = null
    private var mLauncherWidgetOptimizeSwitch: COUISwitchPreference? = null
    internal var mLauncherCategory: PreferenceCategory? = null
    private var mLauncherMoreCategory: PreferenceCategory? = null
    internal var mLauncherIndicatorEntryMenu: COUIMenuPreference? = null
    private var mLaucherSlideListPreference: COUIMenuPreference? = null
    internal var mLauncherBreenoEntryEnableSwitch: COUISwitchPreference? = null
    private var mSystemMaterialBlurSettingJump: COUIJumpPreference? = null
    private var mPageTurnSettingJump: COUIJumpPreference? = null
    private var isCompactArrangementting: Boolean = false
    private var mDynamicController: LauncherSettingsDynamicController? = null
    private var mDockerBGPreference: COUIJumpPreference? = null
    private var mDockSearchBoxForQSB: COUIJumpPreference? = null
    internal var mOpenBottomSearchBoxEntry: COUIJumpPreference? = null

    /**
     * Every lookup below tolerates a missing key, so each preference field may stay null and is
     * only used through safe calls or explicit null checks.
     */
    private fun initPreferences() {
        // A failure while creating the dynamic controller is logged and swallowed, so the static
        // preferences below are still bound.
        runCatching {
            mDynamicController = LauncherSettingsDynamicController(
                context, getHandlerThread().threadHandler
            ).also {
                it.onCreatePreference(preferenceScreen)
            }
        }.onFailure {
            ErrorLogger2.logError("initPreferences error = ", it.message, "LauncherClient-ShelfService")
        }
        mLauncherCategory =
            preferenceScreen.findPreference("category_launcher_layout") as PreferenceCategory?
        mLauncherGestureCategory =
            preferenceScreen.findPreference("category_launcher_gesture") as PreferenceCategory?
        mLauncherMoreCategory =
            preferenceScreen.findPreference("category_launcher_vfx") as PreferenceCategory?
        mLauncherModelEntry =
            findPreference("launcher_mode") as COUIJumpPreference?
        if (mLauncherModelEntry != null) {
            mLauncherModelEntry!!.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    if (!ClickUtils.isFastClick()) {
                        ClickUtils.jumpToLauncherMode(
                            context
                        )
                    }
                    true
                }
        }
        mLauncherIconFallenEntry = findPreference("key_icon_fallen") as COUIJumpPreference?
        mLauncherIconFallenEntry?.onPreferenceClickListener = IconFallenClickListener(this)

        mLauncherDockExpandEntry = findPreference("key_dock_expand") as COUIJumpPreference?
        mLauncherDockExpandEntry?.run {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                if (!ClickUtils.isFastClick()) {
                    startActivity(Intent("com.android.launcher.action.LAUNCHER_DOCK_EXPAND").apply {
                        setPackage(ClickUtils.getLauncherPkgName(context))
                    })
                }
                return@OnPreferenceClickListener true
            }
        }
        mLauncherArrangementModeSwitch =
            findPreference("launcher_is_compact_arrangement") as COUISwitchLoadingPreference?
        mLauncherArrangementModeSwitch?.b(object : COUISwitch.OnLoadingStateChangedListener {
            // A locked launcher rejects the change with a toast and returns before the flag is
            // set, so no status sync is done while the layout is locked.
            override fun onStartLoading() {
                if (LauncherSettingsUtils.checkLauncherLockedAndToast(context)) {
                    (mLauncherArrangementModeSwitch?.d as? COUISwitch)?.f()
                    return
                }
                // The flag marks a compact arrangement change in progress from here until
                // onStopLoading clears it.
                isCompactArrangementting = true
                syncLauncherArrangementModeStatus()
                stopLoading(mLauncherArrangementModeSwitch)
            }

            override fun onStopLoading() {
                // While the launcher is locked, the switch's checked state is inverted again on
                // stop, so a change made during loading does not stay visible.
                if (mLauncherLockedSwitch?.isChecked == true) {
                    val b = mLauncherArrangementModeSwitch?.isChecked ?: false
                    mLauncherArrangementModeSwitch?.isChecked = !b
                }
                isCompactArrangementting = false
            }
        })
        mLauncherLayoutEntry = findPreference("launcher_layout") as COUIJumpPreference?
        mLauncherLayoutEntry?.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                val intent = Intent(Constants.ACTION_LAUNCHER_LAYOUT)
                intent.`package` = ClickUtils.getLauncherPkgName(context)
                startActivity(intent)
                true
            }
        initBrowserNewsSwitch()
        mLauncherLockedSwitch =
            findPreference("launcher_locked") as COUISwitchPreference?
        mLauncherLockedSwitch?.onPreferenceChangeListener = this
        mLauncherWidgetOptimizeSwitch =
            findPreference("launcher_widget_optimize_setting_entry") as COUISwitchPreference?
        if (!WidgetAlignUtils.shouldShowWidgetOptimizeOption()) {
            mLauncherMoreCategory?.removePreference(mLauncherWidgetOptimizeSwitch)
        }
        mLauncherWidgetOptimizeSwitch?.onPreferenceChangeListener = this
        mLaucherSlideListPreference =
            preferenceManager.findPreference("launcher_slide_down") as COUIMenuPreference?
        if (mLaucherSlideListPreference != null) {
            mLaucherSlideListPreference?.onPreferenceChangeListener = this
        }
        mAppStartupSpeedPreference = preferenceScreen.findPreference("app_startup_anim_speed") as COUIJumpPreference?
        if (AppFeatureUtils.isHummingEnabled()) {
            mAppStartupSpeedPreference?.title = context?.getString(R.string.humming_anim_preview)
            mAppStartupSpeedPreference?.summary = context?.getString(R.string.humming_anim_summary)
        }
        mAppStartupSpeedPreference?.onPreferenceChangeListener = this
        mAppStartupSpeedPreference?.onPreferenceClickListener = StartupSpeedClickListener(this)
        // The layout entry is hidden on 5x4 layout builds or when layout upgrade has removed
        // layout settings, even though its click listener is already attached.
        if (FeatureOption.isLayout5x4() || LayoutUpgradeSwitchManager.isRemoveLayoutSettings()) {
            mLauncherCategory?.removePreference(mLauncherLayoutEntry)
        }
        mLauncherSearchEntryEnableSwitch =
            findPreference("launcher_search_entry_enable") as COUISwitchPreference?
        mLauncherBreenoEntryEnableSwitch =
            findPreference("launcher_breeno_entry_enable") as COUISwitchPreference?

        mLauncherIndicatorEntryMenu = findPreference("launcher_indicator_entry") as COUIMenuPreference?
        val indicatorEntryState = IndicatorEntry.indicatorEntryState
        // Exactly one search entry control survives: the indicator menu when it is supported, the
        // assistant switch when the entry state is BREENO, or otherwise the search switch, which
        // is also removed when indicator entry is unsupported.
        if (IndicatorEntry.isSupportIndicatorEntryMenu) {
            // Support IndicatorEntryMenu
            initIndicatorEntryMenu()
            // The menu state is read before the two switches are removed, and its change listener
            // is attached only in this branch.
            updateIndicatorEntryMenuState()
            mLauncherCategory?.removePreference(mLauncherSearchEntryEnableSwitch)
            mLauncherCategory?.removePreference(mLauncherBreenoEntryEnableSwitch)
            mLauncherIndicatorEntryMenu?.onPreferenceChangeListener = this
        } else if (indicatorEntryState == IndicatorEntry.EntryState.BREENO){
            // Not support IndicatorEntryMenu but EntryState is BREENO
            mLauncherCategory?.removePreference(mLauncherSearchEntryEnableSwitch)
            mLauncherCategory?.removePreference(mLauncherIndicatorEntryMenu)
            mLauncherBreenoEntryEnableSwitch?.onPreferenceChangeListener = this
        } else {
            // All other cases
            mLauncherCategory?.removePreference(mLauncherBreenoEntryEnableSwitch)
            mLauncherCategory?.removePreference(mLauncherIndicatorEntryMenu)
            if (!IndicatorEntry.isSupportIndicatorEntry) {
                mLauncherCategory?.removePreference(mLauncherSearchEntryEnableSwitch)
            }
            mLauncherSearchEntryEnableSwitch?.onPreferenceChangeListener = this
        }

        mSystemMaterialBlurSettingJump = findPreference("system_material_blur_jump") as COUIJumpPreference?
        mSystemMaterialBlurSettingJump?.onPreferenceClickListener = MaterialBlurJumpClickListener(this)
        // The blur jump needs both the jump support and the vision blur switch; if either is
        // missing the entry is removed.
        if (!OplusBlurProperties.isMaterialBlurJumpSupported || !OplusBlurProperties.noVisionBlurSwitchExists) {
            mLauncherMoreCategory?.removePreference(mSystemMaterialBlurSettingJump)
        }

        mPageTurnSettingJump = findPreference("page_turn_jump") as COUIJumpPreference?
        val launcherAppState = LauncherAppState.getInstanceNoCreate()
        mPageTurnSettingJump?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            startActivity(Intent(Constants.ACTION_LAUNCHER_PAGE_TURN_SETTING).apply {
                ClickUtils.getLauncherPkgName(context)?.let {
                    setPackage(it)
                }
                // In safe mode the current launcher's page turn grid is passed along: the first
                // value of the pair goes out as rows and the second as columns.
                if (LauncherSettingsUtils.isGlobalSafeMode()) {
                    val grid = launcherAppState.invariantDeviceProfile!!
                        .getGridForPageTurn(LauncherSettingsUtils.getCurrentLauncherName())
                    putExtra("portrait_rows", grid.first)
                    putExtra("portrait_columns", grid.second)
                }
            })
            true
        }
        mLauncherDoubleClickLockSwitch =
            findPreference("launcher_double_click_lock") as COUISwitchPreference?
        mLauncherDoubleClickLockSwitch?.onPreferenceChangeListener = this
        // Devices with the newer double click lock gesture drop this switch from the gesture
        // category; its change listener is still attached beforehand.
        if (LauncherSettingsUtils.isGestureNewDoubleClickLockSupport()) {
            if (mLauncherGestureCategory != null) {
                mLauncherGestureCategory!!.removePreference(mLauncherDoubleClickLockSwitch)
            }
        }
        mLauncherFingerClearDotSwitch =
            findPreference("launcher_finger_clear_dot") as COUISwitchPreference?
        mLauncherFingerClearDotSwitch?.onPreferenceChangeListener = this

        mOpenBottomSearchBoxEntry = findPreference("launcher_search_style_setting_entry") as COUIJumpPreference?
        mOpenBottomSearchBoxEntry?.onPreferenceClickListener = SearchStyleClickListener(this)

        mDockerBGPreference = findPreference("key_docker_bg_switch") as COUIJumpPreference?
        if (FeatureOption.isRLMDevice && AppFeatureUtils.getSupportDockerBg()) {
            mDockerBGPreference?.title = context?.getString(OplusToolUtils.getStringId(context, 1))
            mLauncherMoreCategory?.addPreference(mDockerBGPreference)
            // The red dot defaults to shown until the entry is opened once; the click below stores
            // false so it stays dismissed from then on.
            if (LauncherSharedPrefs.getBoolean(requireActivity(), "key_docker_bg_switch_red_dot", true)) {
                mDockerBGPreference?.setEndRedDotMode(1)
                mDockerBGPreference?.showEndRedDot()
            } else {
                mDockerBGPreference?.setEndRedDotMode(0)
                mDockerBGPreference?.dismissEndRedDot()
            }
            mDockerBGPreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                startActivity(Intent(ACTION_DOCKER_BG_SETTING).apply {
                    val launcherName = LauncherSettingsUtils.getCurrentLauncherName()
                    setPackage(launcherName)
                })
                // The dot is cleared in the UI and in shared prefs on every click, not only the
                // first one.
                mDockerBGPreference?.setEndRedDotMode(0)
                mDockerBGPreference?.dismissEndRedDot()
                LauncherSharedPrefs.putBoolean(requireActivity(), "key_docker_bg_switch_red_dot", false)
                return@OnPreferenceClickListener true
            }
        } else {
            mLauncherMoreCategory?.removePreference(mDockerBGPreference)
        }

        mDockSearchBoxForQSB =
            findPreference("launcher_dock_search_for_qsb") as COUIJumpPreference?
        mDockSearchBoxForQSB?.onPreferenceClickListener = DockSearchQsbClickListener(this)
        // Export builds always hide the bottom search style entry and keep the dock QSB entry only
        // when the feature is supported; other builds always hide the QSB entry.
        if (FeatureOption.isExp) {
            mLauncherCategory?.removePreference(mOpenBottomSearchBoxEntry)
            if (!BottomSearchManager.oplusFeatureSupport(context)) {
                mLauncherCategory?.removePreference(mDockSearchBoxForQSB)
            }
        } else {
            mLauncherCategory?.removePreference(mDockSearchBoxForQSB)
            val searchFeature = BottomSearchDecoupleFeature
            // The strategy is refreshed and the listener is fed the current value right away,
            // before it is registered, so the UI reflects the state without waiting for a change.
            searchFeature.updateCompatStrategy(true)
            mCompatStrategyChangeListener.onCompatStrategyChanged(
                searchFeature.compatStrategy
            )
            searchFeature.addCompatStrategyChangeListener(
                mCompatStrategyChangeListener
            )
        }

        // These run after every preference above is bound and pruned, so the slide down,
        // recommendation and enablement checks see the final set of entries.
        initSlideDownState(context)
        initRecommended()
        checkPreferenceEnable()
        LogUtils.printContextLocal(context, "\u8bbe\u7f6e")
    }
}
