package com.android.launcher.settings

import android.content.Context
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ScreenUtils
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.R
import com.android.launcher3.allapps.branch.BranchManager
import com.android.launcher3.allapps.branch.BranchSearchHelper
import com.android.launcher3.widget.WidgetAlignUtils
import com.android.overlay.OverlayUtils
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.basecommon.log.LogUtils

class LauncherSettingsFragment : BaseSettingsFragment(),
    Preference.OnPreferenceChangeListener, OplusFoldStateHelper.OnFoldStateChangeCallback {

    // 桌面模式
    private var mCurLauncherMode = 0

    private lateinit var mContext: Context

    private var mLauncherCategory: PreferenceCategory? = null
    private var mLauncherMoreCategory: PreferenceCategory? = null

    private var mPageTurnSettingJump: COUIJumpPreference? = null
    private var mLaucherSlideListPreference: COUIMenuPreference? = null
    private var mLauncherWidgetOptimizeSwitch: COUISwitchPreference? = null

    private var mBranchPreferenceForRLM: COUISwitchPreference? = null

    private var mLayoutUpgradeGuidePreference: Preference? = null

    override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

    override fun getTitle() = getActionbarTitle(false)

    /**
     * Mode is refreshed first so the mode-dependent updates that follow, including
     * generateBranchPreference, which checks mCurLauncherMode, see the current value.
     */
    private fun updateLauncherStateInfo() {
        updateLauncherMode()
        updateLauncherModeRelatedView()
        updateIconFallenEntry()
        updatePageTurnEntry()
        updateWidgetOptimizeEntry()
        updateExpandDockEntry()
        updateAnimSpeed()
        syncStatus("layout")
        syncStatus("layout_is_compact")
        syncStatus("is_launcher_layout_locked")
        syncStatus("is_show_indicated_app_for_drawer_mode")
        syncStatus("is_add_app_to_workspace_for_drawer_mode")
        syncStatus("is_drawer_app_global_search")
        syncStatus("is_double_click_lock")
        syncStatus("is_finger_clear_dot")
        syncStatus("is_optimize_widget")
        syncStatus("is_search_entry_enable")
        syncStatus("is_breeno_entry_enable")
        syncStatus("key_indicator_entry_type")
        syncStatus("is_show_bottom_search_box")
        // Simple mode keeps its slide-down setting under a separate key, so only the key for the
        // current mode is synced.
        syncStatus(
            if (LauncherModeManager.getInstance().isInSimpleMode()) "launcher_slide_down_type_simple"
            else "launcher_slide_down_type"
        )
        generateBranchPreference()
        updateBrowserNewsSwitch()
    }

    private fun updatePageTurnEntry() {
        LogUtils.d("LauncherSettingsFragment", "updatePageTurnEntry ")
        // The page-turn entry is shown only when the fold screen is not expanded.
        if (ScreenUtils.isFoldScreenExpanded()) {
            LogUtils.i("LauncherSettingsFragment", "updatePageTurnEntry removePreference.")
            mLauncherMoreCategory?.removePreference(mPageTurnSettingJump)
        } else {
            mLauncherMoreCategory?.addPreference(mPageTurnSettingJump)
        }
        // Visibility follows the child count, so the category is hidden once every entry in it has
        // been removed and shown again when one is added back. The same rule runs after the
        // page-turn and widget-optimize updates because either one can empty or refill the
        // category.
        mLauncherMoreCategory?.isVisible = !(mLauncherMoreCategory != null &&
                mLauncherMoreCategory!!.preferenceCount == 0)
    }

    internal fun updateSlideDownState(context: Context) {
        val customizeTitle: String
        val res = mContext.resources
        // Slide-down types 5 and 6 map straight to their titles. Types 4 and 7 get their own
        // titles only when the matching feature is supported and the app is enabled, and otherwise
        // use the global search title. Any other type also uses the global search title.
        when (SlideDownTypeHelper.getSlideDownTypeWithCheck(mContext)) {
            5 -> customizeTitle =
                res.getString(R.string.search_global)

            6 -> customizeTitle =
                res.getString(R.string.notification_and_control_center)
            4 -> customizeTitle =
                if (FeatureOption.getSIsShelfSupport() && mIsShelfAppEnable &&
                    OverlayUtils.shouldShowSwipeDownShelfItem()
                ) {
                    res.getString(R.string.pull_down_dialog_shelf)
                } else {
                    res.getString(R.string.search_global)
                }
            7 ->
                customizeTitle =
                    if (FeatureOption.getSIsHiAssistantPullDownSupport() && mIsHiAssistantAppEnable) {
                        res.getString(R.string.pull_down_dialog_hiassistant)
                    } else {
                        res.getString(R.string.search_global)
                    }

            else -> customizeTitle =
                res.getString(R.string.search_global)
        }
        LogUtils.d("LauncherSettingsFragment", "dev, customize notification:$customizeTitle")
        // The same title string is passed as the default value, through g, and as the assignment,
        // so all three stay in step with the resolved slide-down type.
        mLaucherSlideListPreference?.setDefaultValue(customizeTitle)
        mLaucherSlideListPreference?.g(customizeTitle)
        mLaucherSlideListPreference?.setAssignment(customizeTitle)
    }

    private fun updateWidgetOptimizeEntry() {
        LogUtils.d("LauncherSettingsFragment", "updateWidgetOptimizeEntry ")
        // The widget-optimize switch stays in the category only while
        // shouldShowWidgetOptimizeOption allows it.
        if (!WidgetAlignUtils.shouldShowWidgetOptimizeOption()) {
            LogUtils.i("LauncherSettingsFragment", " updateWidgetOptimizeEntry removePreference.")
            mLauncherMoreCategory?.removePreference(mLauncherWidgetOptimizeSwitch)
        } else {
            mLauncherMoreCategory?.addPreference(mLauncherWidgetOptimizeSwitch)
        }
        mLauncherMoreCategory?.isVisible = !(mLauncherMoreCategory != null &&
                mLauncherMoreCategory!!.preferenceCount == 0)
    }

    fun generateBranchPreference() {
        // The switch is created only once and kept in the field, so turning the mode away and back
        // reattaches the same instance instead of building another one.
        if (FeatureOption.isRLMDevice && BranchManager.isVodafoneChannel() && mCurLauncherMode == 2) {
            if (mBranchPreferenceForRLM == null) {
                LogUtils.i("LauncherSettingsFragment", " generateBranchPreference mBranchPreferenceForRLM == null")
                val switchPreference = COUISwitchPreference(activity)
                switchPreference.order = 35
                switchPreference.title = getString(R.string.smart_search_settings_title)
                switchPreference.key = "global_search_setting_entrance_preference_vodafone"
                switchPreference.isChecked =
                    BranchSearchHelper.getBranchSearchValue(mContext) == 1
                switchPreference.setOnPreferenceChangeListener { preference, o ->
                    onBranchPreferenceChanged(
                        switchPreference,
                        this,
                        preference,
                        o
                    )
                }
                mBranchPreferenceForRLM = switchPreference
            }
            val group: PreferenceGroup? = mLauncherCategory
            group?.addPreference(mBranchPreferenceForRLM)
        } else {
            // Removal only needs the cached instance. If it was never created, there is nothing in
            // the category to take out.
            if (mBranchPreferenceForRLM != null) {
                val group: PreferenceGroup? = mLauncherCategory
                group?.removePreference(mBranchPreferenceForRLM)
            }
        }
    }

    fun initLayoutUpgradeGuide() {
        // Whether the guide is currently on the screen is read from the screen itself by key, so
        // the add and remove below depend on the live hierarchy and not on the cached field.
        val isShowGuidePreference =
            preferenceScreen.findPreference<Preference>("launcher_layout_upgrade_guide_settings") != null

        // The guide is added only when the old layout is in use and the guide is not already
        // shown. This keeps repeated calls from adding it a second time.
        if (LayoutUpgradeSwitchManager.isUsingOldLayout() && !isShowGuidePreference) {
            if (mLayoutUpgradeGuidePreference == null) {
                val layoutUpgradeGuidePref = COUIPreference(mContext)
                mLayoutUpgradeGuidePreference = layoutUpgradeGuidePref
                layoutUpgradeGuidePref.key = "launcher_layout_upgrade_guide_settings"
                layoutUpgradeGuidePref.layoutResource = R.layout.pref_layout_upgrade_settings
                // Order 1 places the guide near the top of the screen, ahead of entries with
                // larger order values.
                layoutUpgradeGuidePref.order = 1
                val messageStr =  if (AppFeatureUtils.isTablet()) {
                    this.getString(R.string.layout_upgrade_guide_settings_message_pad)
                } else {
                    this.getString(R.string.two_panel_guide_settings_message)
                }
                layoutUpgradeGuidePref.summary = messageStr
                val clickListener = Preference.OnPreferenceClickListener { preference ->
                    onInitPreferenceClick(this, preference)
                }
                layoutUpgradeGuidePref.onPreferenceClickListener = clickListener
            }
            preferenceScreen.addPreference(mLayoutUpgradeGuidePreference as Preference)
        } else if (!LayoutUpgradeSwitchManager.isUsingOldLayout() && isShowGuidePreference) {
            LogUtils.i("LauncherSettingsFragment", "remove layout upgrade guide preference")
            if (mLayoutUpgradeGuidePreference != null) {
                preferenceScreen.removePreference(mLayoutUpgradeGuidePreference as Preference)
            }
        }
    }
}
