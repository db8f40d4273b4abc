package com.android.launcher.settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Debug
import android.text.TextUtils
import android.widget.Toast
import androidx.preference.Preference
import com.android.common.LauncherApplication
import com.android.common.config.Constants
import com.android.common.debug.DebugLog2
import com.android.common.util.BrandComponentUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.PackageUtils
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.touch.BasePullDownContent
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.search.IndicatorEntry
import com.android.statistics.WidgetCardStatisticsManager
import com.garberex.appcompat.couiswitch.COUISwitch
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUISwitchLoadingPreference
import com.heytap.browser.LauncherStatistics
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import feature.BrowserFeatureFlags

class LauncherSettingsFragment : BaseSettingsFragment(),
    Preference.c_2,
    OplusFoldStateHelper.OnFoldStateChangeCallback {
    private var mResetPullDownHintDialog: androidx.appcompat.app.f_2? = null
    private var isCompactArrangementting = false

    lateinit var mContext: Context
    private var mFrom: String? = null
    private var mFromMainPage = false
    private var mLauncherArrangementModeSwitch: COUISwitchLoadingPreference? = null

    @JvmField
    var mLauncherIndicatorEntryMenu: COUIMenuPreference? = null

    @JvmField
    var mSlideDownItemList = ArrayList<PopupListItem>()
    private var mLaucherSlideListPreference: COUIMenuPreference? = null
    private var mHighLightRunnable: Runnable? = null

    private fun onClickIndicatorEntryMenu(
        newValue: String
    ): Boolean {
        // Unmatched labels fall back to 2, the same code as the breeno label, so an unknown value
        // never turns the entry off.
        val indicatorEntryType = when (newValue) {
            getString(R.string.launcher_bottom_button_breeno) -> 2
            getString(R.string.launcher_bottom_button_search) -> 1
            getString(R.string.launcher_bottom_button_none) -> 0
            else -> 2
        }
        mLauncherIndicatorEntryMenu?.setAssignment(newValue)
        val launcherAppState = LauncherAppState.getInstanceNoCreate()
        // Safe-call chain plus nullable cast: with no app state, model or launcher, or with an
        // indicator of another type, indicatorEntry is null and is still passed on.
        val oplusPageIndicator = launcherAppState?.model?.launcher?.workspace?.pageIndicator as OplusPageIndicator?
        val indicatorEntry = oplusPageIndicator?.indicatorEntry
        IndicatorEntry.setIndicatorEntryType(mContext, indicatorEntryType, indicatorEntry)
        WidgetCardStatisticsManager.getInstance().statsClickIndicatorEntrySwitch(indicatorEntryType)
        return true
    }

    private fun onClickSlideDownPopMenuList(newValue: String): Boolean {
        val hiAssistantStr = mContext.resources.getString(R.string.pull_down_dialog_hiassistant)
        // Both assistant and shelf choices are refused while the first popup item's flag is false;
        // returning false keeps the assignment and the stored type unchanged.
        if (hiAssistantStr == newValue && !mSlideDownItemList[0].o) {
            return false
        }
        val pullDownDialogShelfStr = mContext.resources.getString(R.string.pull_down_dialog_shelf)
        if (pullDownDialogShelfStr == newValue && !mSlideDownItemList[0].o) {
            return false
        }
        // Stored codes: notification/control center 6, shelf 4, assistant 7, anything else 5.
        val slideDownType = when (newValue) {
            mContext.resources.getString(R.string.notification_and_control_center) -> 6
            pullDownDialogShelfStr -> 4
            hiAssistantStr -> 7
            else -> 5
        }
        mLaucherSlideListPreference?.setAssignment(newValue)
        // Simple mode keeps its own key, so choosing here never overwrites the normal-mode
        // slide-down type.
        val currentSlideDownTypeName: String =
            if (LauncherModeManager.getInstance().isInSimpleMode) {
                "launcher_slide_down_type_simple"
            } else {
                "launcher_slide_down_type"
            }
        LauncherSharedPrefs.putInt(mContext, currentSlideDownTypeName, slideDownType)
        return true
    }

    private fun onClickSlideUpPopMenuList(newValue: String): Boolean {
        // With no attached context nothing is saved or reported, yet true is still returned.
        context?.let {
            // Only an exact match with the second option's label turns news off; any other value,
            // including a new label, turns it on.
            val open = !TextUtils.equals(it.getString(R.string.browser_news_switch_select_two), newValue)
            val openValue = if (open) 1 else 0
            LogUtils.i(TAG, "onClickSlideUpPopMenuList selected:$open")
            BrowserFeatureFlags.setNewsSwitch(openValue)
            val from = if (mFromMainPage) 1 else 0
            LogUtils.d("LauncherStatistics", "statEventBrowserNewsSwitch isOpen:$open form:$from")
            val map = HashMap<String, String>()
            map["event_browser_news_switch"] = openValue.toString()
            map["event_browser_news_switch_from"] = from.toString()
            LauncherStatistics.statEvent("event_id_browser_news_switch", map)
            updateBrowserNewsSwitch()
        }
        return true
    }

    private fun resetPrefIfGlobalSearchDisabled() {
        // Stored preference is kept while either search package is enabled; only when both are
        // disabled is it checked.
        if (PackageUtils.isPackageEnabled(
                mContext,
                Constants.Packages.CONSTANTS_PACKAGE_GLOBAL_SEARCH
            ) || PackageUtils.isPackageEnabled(
                mContext,
                Constants.Packages.CONSTANTS_PACKAGE_QUICK_SEARCH
            )
        ) {
            LogUtils.i(
                TAG,
                " resetPrefIfGlobalSearchDisabled, the global search or quick search package is enabled, so return."
            )
            return
        }
        // Type 5 is the fallback code from the slide-down menu; removing the key affects only the
        // normal-mode key, not the simple-mode one.
        if (SlideDownTypeHelper.getSlideDownTypeWithCheck(mContext) == 5) {
            LogUtils.i(TAG, "remove global search pref.")
            LauncherSharedPrefs.getLauncherPrefs(mContext).edit()
                .remove("launcher_slide_down_type").apply()
        }
    }

    private fun resetSlideDownState(showShowDialog: Boolean) {
        if (!LauncherSettingsUtils.isCustomSearchGlobalDisabled(mContext.applicationContext) && showShowDialog) {
            // Flags are set before the post, so they hold even if the dialog is later never shown.
            SlideDownTypeHelper.setSlideDownDialogHasShowed(mContext, true)
            BasePullDownContent.setSIsFirstPullInExpVersion(true)
            // Posting runs the builder on the main thread; the dialog is kept in a field so it can
            // be reached after showing.
            Executors.MAIN_EXECUTOR.post {
                mResetPullDownHintDialog = COUIAlertDialogBuilder(mContext)
                    .setTitle(getString(R.string.reset_pull_down_content))
                    .setPositiveButton(
                        getString(R.string.reset_pull_down_content_ok),
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                        })
                    .create()
                mResetPullDownHintDialog?.show()
            }
        }
    }

    private fun rmCheckHighlightDelayIfNeed() {
        if (mHighLightRunnable != null) {
            LogUtils.d(TAG, "rmCheckHighlightDelayIfNeed")
            // Removal goes through the activity's handler; when detached the callback cannot be
            // removed here, but the field is cleared regardless.
            getActivity()?.mainThreadHandler?.removeCallbacks(mHighLightRunnable!!)
        }
        mHighLightRunnable = null
    }

    private fun startActivitySafely(intent: Intent?) {
        if (intent == null) {
            LogUtils.i(TAG, "startActivitySafely: intent == null..")
            return
        }
        try {
            // The empty check stops an empty brand string from matching an empty or unset mFrom.
            if (!TextUtils.isEmpty(VALUE_WALLPAPER_SETTING)
                && TextUtils.equals(VALUE_WALLPAPER_SETTING, mFrom)
            ) {
                // Coming from wallpaper settings, the task is cleared so the new activity starts a
                // fresh stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            startActivity(intent)
        } catch (activityNotFoundException: ActivityNotFoundException) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show()
            LogUtils.e(
                TAG,
                "startActivitySafely:Unable to launch. ActivityNotFoundException intent= $intent"
            )
        }
    }

    private fun stopLoading(switchPreference: COUISwitchLoadingPreference?) {
        val view = switchPreference?.d
        if (view is COUISwitch) {
            val loading = view
            if (loading.d) {
                // The one-second delay keeps the loading state visible; the flag is cleared only
                // inside the delayed block, so it stays set if loading was not active.
                loading.postDelayed({
                    loading.f()
                    isCompactArrangementting = false
                }, 1000)
            }
        }
    }

    private fun syncLauncherArrangementModeStatus() {
        // Any failure is logged and swallowed so a toggle cannot crash the fragment.
        runCatching {
            // Inverted current check state: the value is read before the switch toggles, so this
            // is the new state.
            val isArrangement = !(mLauncherArrangementModeSwitch?.isChecked ?: false)
            LauncherAppState.getInstanceNoCreate()?.run {
                if (this.model.launcher != null) {
                    val launcher = this.model.launcher as com.android.launcher3.Launcher
                    // State change is sent to the main thread; the rest of this block does not
                    // wait for it.
                    Executors.MAIN_EXECUTOR.execute {
                        if (!launcher.isInState(LauncherState.NORMAL)) {
                            LogUtils.i(
                                TAG,
                                "syncLauncherArrangementModeStatus, the launcher's status is synchronized to NORMAL."
                            )
                            launcher.stateManager.goToState(LauncherState.NORMAL)
                        }
                    }
                }
            }
            if (isArrangement) {
                // Turning arrangement on clears rotation state and starts the auto-fill task;
                // turning it off only saves compact as false.
                ScreenRotationHelper.getInstance().clear(Debug.getCallers(3))
                LayoutUtilsManager.AutoFillTask(LauncherApplication.getAppContext()).execute()
            } else {
                LayoutUtilsManager.saveIsCompact(context, false)
            }
            LogUtils.i(
                TAG,
                "syncLauncherArrangementModeStatus isArrangement = $isArrangement"
            )
        }.onFailure { e ->
            DebugLog2.logException(
                "syncLauncherArrangementModeStatus,Exception :",
                TAG,
                e
            )
        }
    }

    companion object {
        private const val TAG = "LauncherSettingsFragment"
        /**
         * Read once when the companion is first used, not per call.
         */
        private val VALUE_WALLPAPER_SETTING = BrandComponentUtils.getString(
            BrandComponentUtils.LAUNCHERSETTINGSFRAGMENT_VALUE_WALLPAPER_SETTING
        )
    }
}
