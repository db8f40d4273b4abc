package com.android.launcher.settings

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.widget.Toast
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.android.common.config.FeatureOption
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.OplusFoldStateHelper
import com.android.launcher.bottomsearch.BottomSearchJumpUtils
import com.android.launcher.guide.tabletupgrade.TabletUpgradeNewLayoutHelper
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher.sellmode.SaleModeGenerateXmlUtils
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.allapps.AllAppsRecyclerView
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.basecommon.log.LogUtils
import java.util.ArrayList

class LauncherSettingsFragment : BaseSettingsFragment(), Preference.c_2, OplusFoldStateHelper.OnFoldStateChangeCallback {
    private var mDockerBGPreference: COUIJumpPreference? = null
    private var mLauncherGestureCategory: PreferenceCategory? = null
    private var mPageTurnSettingJump: COUIJumpPreference? = null
    private var mLauncherLayoutEntry: COUIJumpPreference? = null
    private var mLaucherSlideListPreference: COUIMenuPreference? = null
    private var mTabletLayoutUpgradeGuidePreference: Preference? = null

    internal var mSlideDownItemList = ArrayList<PopupListItem>()

    lateinit var mContext: Context

    private var isCompactArrangementting = false

    private fun onPageTurnSettingsClick(
        fragment: LauncherSettingsFragment,
        state: LauncherAppState?,
        preference: Preference
    ): Boolean {
        // Super power mode blocks layout changes; true consumes the click without navigating.
        if (SuperPowerModeManager.getInstance(mContext).isInSuperPowerMode()) {
            LogUtils.i(TAG, "super power mode not support change layout when page turn")
            return true
        }
        // While compact arrangement is switching, a layout change is refused; returning true
        // consumes the click so the preference's intent is not launched.
        if (isCompactArrangementting) {
            LogUtils.i(TAG, "switching icon auto fill when page turn, please wait...")
            return true
        }
        // Only when opened from the main settings page is a back_action added, so going back
        // returns to the category settings screen. The extra is written into the preference's own
        // intent, so it persists for later clicks.
        activity?.intent?.extras?.let { extras ->
            if (extras.getBoolean(":settings:oplus_from_main_page")) {
                mPageTurnSettingJump?.intent?.let { intent ->
                    intent.putExtra(
                        "back_action",
                        "com.android.launcher.action.CATEGORY_SETTINGS"
                    )
                }
            }
        }

        val displayManager = context?.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        val displays = displayManager?.getDisplays()
        val allAppsRecyclerView: AllAppsRecyclerView? =
            state?.getModel()?.getLauncher()?.getAppsView()?.activeSearchRecyclerView
        // An active search list is reset first, so the launcher is not left mid-search when the
        // settings screen opens.
        if (allAppsRecyclerView != null) {
            LogUtils.d(TAG, "reset search before open turn settings.")
            state?.getModel()?.getLauncher()?.getAppsView()?.getSearchUiManager()?.resetSearch()
        }
        // With more than one display, launch explicitly on display 0 and return true so the
        // preference's own intent is not fired a second time; on a single display, returning false
        // lets the preference start its intent normally.
        if (displays != null && displays.size > 1) {
            LogUtils.d(
                TAG,
                "LauncherSettingsFragment displays0 : " + displays[0].displayId + " , displays1 : " + displays[1].displayId
            )
            val options = ActivityOptions.makeBasic()
            options.setLaunchDisplayId(0)
            startActivity(mPageTurnSettingJump?.getIntent(), options.toBundle())
            return true
        }
        return false
    }

    private fun onBrowserSettingsClick(fragment: LauncherSettingsFragment,preference: Preference): Boolean {
        val intent = BottomSearchJumpUtils.getOplusBrowserSettingIntent()
        intent?.putExtra("source", "systemSetting")
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        // Returns false after starting the activity itself; the preference has no intent of its
        // own to launch here, so nothing opens twice.
        return false
    }

    private fun onDockerBgClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        // Opening the dock background page clears its red dot for good; the flag is written with a
        // commit so it is stored before the new activity starts.
        mDockerBGPreference?.setEndRedDotMode(0)
        mDockerBGPreference?.dismissEndRedDot()
        LauncherSharedPrefs.putBooleanCommit(fragment.requireActivity(), "key_docker_bg_switch_red_dot", false)
        val intent = Intent(ACTION_LAUNCHER_SETTINGS_HOTSEAT_BG)
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        return false
    }

    private fun onQsbSettingsClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        val intent = Intent(ACTION_LAUNCHER_QSB_SETTINGS)
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        return false
    }

    private fun onLauncherModeClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        // A locked launcher shows a toast and consumes the click so the mode screen does not open.
        if(LauncherSettingsUtils.checkLauncherLockedAndToast(fragment.context)){
            return true
        }
        val intent = Intent(ACTION_LAUNCHER_MODE_SETTINGS)
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        return false
    }

    private fun onIconFallenClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        val intent = Intent(ACTION_LAUNCHER_ICON_FALLEN)
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        return false
    }

    private fun onDockExpandClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        val intent = Intent(ACTION_LAUNCHER_DOCK_EXPAND)
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        return false
    }

    private fun onLayoutSettingsClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        //销售模式下不支持更改桌面布局
        if (SaleModeGenerateXmlUtils.isSupportSaleModeCustomLayout()) {
            Toast.makeText(
                fragment.context,
                R.string.sell_mode_not_support_this_function, Toast.LENGTH_SHORT).show()
            LogUtils.i(TAG, "saleMode not support change layout.")
            return true
        }
        if (LauncherSettingsUtils.checkLauncherLockedAndToast(fragment.context)) {
            LogUtils.i(TAG, "The desktop is locked and toasted.")
            return true
        }
        if (SuperPowerModeManager.getInstance(mContext).isInSuperPowerMode()) {
            LogUtils.i(TAG, "super power mode not support change layout")
            return true
        }
        if (isCompactArrangementting) {
            LogUtils.i(TAG, "switching icon auto fill, please wait...")
            return true
        }
        activity?.intent?.extras?.let { extras ->
            if (extras.getBoolean(":settings:oplus_from_main_page")) {
                mLauncherLayoutEntry?.getIntent()?.let { intent ->
                    intent.putExtra(
                        "back_action",
                        "com.android.launcher.action.CATEGORY_SETTINGS"
                    )
                }
            }
        }
        // Same display handling as page-turn settings: with several displays the layout screen is
        // forced onto display 0.
        val displayManager = context?.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        val displays = displayManager?.getDisplays()
        if (displays != null && displays.size > 1) {
            LogUtils.d(
                TAG, "initPreferences : LauncherSettingsFragment displays0 : " + displays[0].displayId + " , displays1 : " + displays[1].displayId)
            val options = ActivityOptions.makeBasic()
            options.setLaunchDisplayId(0)
            startActivity(mLauncherLayoutEntry?.getIntent(), options.toBundle())
            return true
        }
        return false
    }

    private fun onStartUpSpeedClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        val intent = Intent(ACTION_LAUNCHER_START_UP_SPEED)
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        return false
    }

    private fun onMaterialBlurClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        val intent = Intent(ACTION_JUMP_TO_MATERIAL_BLUR_SETTING)
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        return false
    }

    internal fun initSlideDownState(context: Context) {
        // Uses mContext for the item list but the context parameter for the customisation checks,
        // so mContext must be initialised before this is called.
        mSlideDownItemList = getSlideDownItemList(mContext)
        val mark =
            arrayOfNulls<CharSequence>(mSlideDownItemList.size)
        for (i in mSlideDownItemList.indices) {
            // Labels are copied in list order, so index i of mark matches item i of
            // mSlideDownItemList.
            mSlideDownItemList[i].k.let { mark[i] = it }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "entryArray:" + mark.contentToString())
        }
        mLaucherSlideListPreference?.let {
            it.d(mark)
        }
        mLaucherSlideListPreference?.let {
            it.e(mark)
        }
        mLaucherSlideListPreference?.let {
            it.f(mSlideDownItemList)
        }
        // Runs before the disabled checks below, so those checks see the preference after any
        // reset.
        resetPrefIfGlobalSearchDisabled()
        //是否去除搜索和通知中心下拉
        val searchDisabled = LauncherSettingsUtils.isCustomSearchGlobalDisabled(context)
        val notificationDisabled = LauncherSettingsUtils.isCustomNotificationCenterDisabled(context)
        // When both search and notification pull-down are disabled, or the status bar is the
        // default slide target, the whole slide-down choice is removed rather than disabled, since
        // no alternative remains to pick.
        if ((searchDisabled && notificationDisabled) || FeatureOption.isSlideStatusBarAsDefault()) {
            LogUtils.i(TAG, "customize both search and notification disabled ")
            mLauncherGestureCategory?.removePreference(mLaucherSlideListPreference)
        } else if (notificationDisabled) { //只去除通知中心，显示disable通知中心
            LogUtils.i(TAG, "customize notification disabled ")
            if (mLaucherSlideListPreference != null) {
                mLaucherSlideListPreference!!.isEnabled = false
            }
            // mark[mark.size - 2] assumes the slide-down list has at least two entries; with fewer
            // the index is negative and this throws. The preference is disabled and pinned to that
            // entry, and type 5 is stored so the stored value matches what is shown.
            mLaucherSlideListPreference?.setAssignment(mark[mark.size - 2])
            LauncherSharedPrefs.putInt(mContext,
                   "launcher_slide_down_type", 5)
        }
    }

    private fun initTabletLayoutUpgradeGuide() {
        // The key lookup tells whether the guide is already on screen, so repeated calls never add
        // it twice.
        val isGuideAdded = preferenceScreen.findPreference<Preference>("launcher_tablet_layout_upgrade_guide_settings") != null
        if (!isGuideAdded && TabletUpgradeNewLayoutHelper.isNeedShowUpgradeGuide()) {
            mTabletLayoutUpgradeGuidePreference = COUIPreference(mContext).apply {
                setBackgroundAnimationEnabled(false)
            }

            mTabletLayoutUpgradeGuidePreference?.key =
                "launcher_tablet_layout_upgrade_guide_settings"
            mTabletLayoutUpgradeGuidePreference?.layoutResource =
                R.layout.pref_tablet_layout_upgrade_settings
            // Order 1 places the guide near the top of the screen.
            mTabletLayoutUpgradeGuidePreference?.order = 1
            preferenceScreen.addPreference(mTabletLayoutUpgradeGuidePreference)
            return
        }
        // Guide absent and not needed: nothing to add or remove.
        if (!isGuideAdded) return

        // Once the new layout is active the guide is removed; it is removed only if this instance
        // created it, because the field is null otherwise.
        if (TabletUpgradeNewLayoutHelper.isNewLayout() && mTabletLayoutUpgradeGuidePreference != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "remove tablet layout upgrade guide preference")
            }
            preferenceScreen.removePreference(mTabletLayoutUpgradeGuidePreference)
        }
    }

    private fun runHighlightCheck(fragment: LauncherSettingsFragment) {
        val adapter = fragment.listView?.adapter
        // Highlighting runs only when the adapter is the highlightable type and reports a pending
        // highlight; other adapters are ignored.
        val adapterWrapper = (adapter as? HighlightablePreferenceGroupAdapter)?.takeIf { it.needHighlight() }
        if (adapterWrapper != null) {
            LogUtils.d(TAG, "checkHighlightDelayIfNeed execute task")
            fragment.highlightPreferenceIfNeeded()
        }
    }

    companion object {
        private const val TAG = "LauncherSettingsFragment"

        private const val ACTION_LAUNCHER_MODE_SETTINGS = "com.android.launcher.action.LAUNCHER_MODE_SETTINGS"
        private const val ACTION_LAUNCHER_ICON_FALLEN = "com.android.launcher.action.LAUNCHER_ICON_FALLEN"
        private const val ACTION_LAUNCHER_DOCK_EXPAND = "com.android.launcher.action.LAUNCHER_DOCK_EXPAND"
        private const val ACTION_LAUNCHER_QSB_SETTINGS = "com.android.launcher.action.LAUNCHER_QSB_SETTINGS"
        private const val ACTION_LAUNCHER_SETTINGS_HOTSEAT_BG = "com.android.launcher.action.LAUNCHER_SETTINGS_HOTSEAT_BG"
        private const val ACTION_LAUNCHER_START_UP_SPEED = "com.android.launcher.action.LAUNCHER_START_UP_SPEED"
        private const val ACTION_JUMP_TO_MATERIAL_BLUR_SETTING ="com.oplus.uxdesign.action.JUMP_TO_MATERIAL_BLUR_SETTING"

        /**
         * Static entry point that forwards to the private handler, so callers outside the class
         * can open icon-fallen settings.
         */
        @JvmStatic
        fun openIconFallenSettings(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
            return fragment.onIconFallenClick(fragment, preference)
        }

        /**
         * Static entry point that forwards to the guide click handler.
         */
        @JvmStatic
        fun openTabletLayoutUpgradeGuide(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
            return fragment.onTabletLayoutUpgradeGuideClick(fragment, preference)
        }

    }
}
