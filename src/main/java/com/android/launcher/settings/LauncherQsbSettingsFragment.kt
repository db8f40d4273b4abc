/*
 * Shows the bottom search switch and a customization entry, and keeps the switch, a cached on/off
 * flag and the customization category's presence in step. setMIsLauncherQsbSwitchOn is the one
 * place that changes the flag; it also sets the switch and adds or removes the category. The flag
 * is reloaded from BottomSearchUtils at creation, on resume and on each EventBus UIRefreshEvent.
 * In simple mode the creation and resume paths instead leave the switch unchecked and disabled. A
 * switch click either toggles at once or first asks for confirmation, and an accepted toggle is
 * saved 200 ms later.
 */
package com.android.launcher.settings

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.preference.Preference

import com.android.launcher.bottomsearch.BottomSearchCompat
import com.android.launcher.bottomsearch.BottomSearchUtils
import com.android.launcher.bottomsearch.ExportBottomSearch
import com.android.launcher.breeno.UIRefreshEvent
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.R
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.ClickUtils
import com.oplus.quickstep.events.EventBus

class LauncherQsbSettingsFragment : BaseSettingsFragment() {
    private var mLauncherQsbHintPreference: LauncherQsbHintPreference? = null
    private var mLauncherQsbSwitchPreference: COUISwitchPreference? = null
    private var mLauncherQsbCustomCategory: COUIPreferenceCategory? = null
    private var mLauncherQsbCustomPreference: COUIJumpPreference? = null
    /**
     * Source of truth for toggling: clicks flip this value rather than reading the switch's
     * checked state.
     */
    private var mIsLauncherQsbSwitchOn: Boolean = false
    private var mLayoutCompatDialog: AlertDialog? = null

    private fun initPreference() {
        mLauncherQsbHintPreference = findPreference(KEY_LAUNCHER_QSB_HINT)
        mLauncherQsbSwitchPreference = findPreference(KEY_LAUNCHER_QSB_SWITCH)
        mLauncherQsbCustomCategory = findPreference(CATEGORY_KEY_LAUNCHER_QSB_CUSTOM)
        mLauncherQsbCustomPreference = findPreference(KEY_LAUNCHER_QSB_CUSTOM)
        // In simple mode the flag is not reloaded and the custom category stays on the screen,
        // only disabled.
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onControllerInterceptTouchEvent, isInSimpleMode return false")
            }
            mLauncherQsbSwitchPreference?.isChecked = false
            mLauncherQsbSwitchPreference?.isEnabled = false
            mLauncherQsbCustomCategory?.isEnabled = false
        } else {
            context?.let {
                setMIsLauncherQsbSwitchOn(BottomSearchUtils.isSearchSwitchOn(it))
            }
        }
    }

    /**
     * Reloads the stored state whenever the switch preference exists; unlike onResume this path
     * has no simple-mode check.
     */
    fun onBusEvent(event: UIRefreshEvent) {
        mLauncherQsbSwitchPreference?.let {
            activity?.let { activity ->
                setMIsLauncherQsbSwitchOn(BottomSearchUtils.isSearchSwitchOn(activity))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPreference()
        // initPreference runs first, so the flag and switch are set before any UIRefreshEvent is
        // delivered here.
        EventBus.getDefault().register(this)
    }

    override fun getTitle(): String {
        return activity?.title.toString()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.launcher_qsb_settings)
    }

    /**
     * Releases the hint preference, drops the references and unregisters from EventBus before the
     * base teardown.
     */
    override fun onDestroy() {
        mLauncherQsbHintPreference?.let {
            it.destroy()
        }
        mLauncherQsbHintPreference = null
        mLauncherQsbSwitchPreference = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        // Clicks rejected by the ClickUtils throttle are reported as unhandled.
        if (!ClickUtils.clickable()) {
            LogUtils.d(TAG, "onPreferenceTreeClick, !ClickUtils.clickable(), return")
            return false
        }

        if (preference == null) {
            LogUtils.d(TAG, "onPreferenceTreeClick, preference == null, return")
            return false
        }

        return when (preference.key) {
            // The click is consumed, and the switch's new state comes from showLayoutCompatDialog
            // and the flag, not from the click itself.
            KEY_LAUNCHER_QSB_SWITCH -> {
                showLayoutCompatDialog()
                true
            }

            // Records the customization click through BottomSearchCompat, then opens the
            // customization screen when an activity is attached.
            KEY_LAUNCHER_QSB_CUSTOM -> {
                BottomSearchCompat.onQsbWidgetCustomizationSettingsClicked()
                activity?.let { activity ->
                    ExportBottomSearch.launchQsbCustomActivity(activity)
                }
                true
            }

            else -> return false
        }
    }
    
    override fun getDefaultViewModelCreationExtras(): CreationExtras {
        return CreationExtras.Empty
    }

    override fun onResume() {
        super.onResume()
        // Reloads the stored state on every resume, which also picks up changes made while the
        // customization screen was open.
        highlightPreferenceIfNeeded()
        if (!LauncherModeManager.getInstance().isInSimpleMode()) {
            activity?.let { setMIsLauncherQsbSwitchOn(BottomSearchUtils.isSearchSwitchOn(it)) }
        }
    }

    private fun needShowLayoutCompatDialog(): Boolean {
        // Asks only when turning the switch on: with the flag false and needShowAlert() true the
        // dialog appears, but with the flag true the switch turns off without a prompt.
        return !mIsLauncherQsbSwitchOn && BottomSearchCompat.needShowAlert()
    }

    private fun setMIsLauncherQsbSwitchOn(isOn: Boolean) {
        LogUtils.d(TAG, "mIsLauncherQsbSwitchOn value change from $mIsLauncherQsbSwitchOn to $isOn")
        mIsLauncherQsbSwitchOn = isOn
        mLauncherQsbSwitchPreference?.setChecked(isOn)
        showOrHideQsbCustomPreference()
    }

    private fun showLayoutCompatDialog() {
        activity?.let {
            if (needShowLayoutCompatDialog()) {
                // The dialog is built once and reused; its button lambdas keep the activity from
                // that first build.
                if (mLayoutCompatDialog == null) {
                    mLayoutCompatDialog = COUIAlertDialogBuilder(it)
                        .setTitle(R.string.launcher_layout_compat_dock_search_dialog_title)
                        .setNegativeButton(R.string.alert_hide_cancel) { dialog, _ ->
                            dialog.dismiss()
                            // Cancel leaves the flag unchanged and puts the switch back to it,
                            // undoing any visual toggle.
                            mLauncherQsbSwitchPreference?.setChecked(mIsLauncherQsbSwitchOn)
                        }
                        .setPositiveButton(R.string.alert_hide_confirm) { dialog, _ ->
                            dialog.dismiss()
                            // Confirm flips the flag first, so the value that is stored is the new
                            // one.
                            setMIsLauncherQsbSwitchOn(!mIsLauncherQsbSwitchOn)
                            storeLauncherQsbSwitchState(it, mIsLauncherQsbSwitchOn)
                        }
                        .setCancelable(false)
                        .create()
                }
                mLayoutCompatDialog?.show()
            } else {
                // With no prompt needed, the toggle and save happen at once.
                setMIsLauncherQsbSwitchOn(!mIsLauncherQsbSwitchOn)
                storeLauncherQsbSwitchState(it, mIsLauncherQsbSwitchOn)
            }
        }
    }

    private fun showOrHideQsbCustomPreference() {
        // Without the category preference there is nothing to show or hide.
        val qsbCustomPreference = mLauncherQsbCustomCategory ?: return
        activity?.let {
            // The category appears only when the switch is on and ExportBottomSearch reports the
            // Google widget; otherwise it is removed from the screen.
            if (mIsLauncherQsbSwitchOn && ExportBottomSearch.isBottomSearchWidgetForGoogle(it)) {
                preferenceScreen.addPreference(qsbCustomPreference)
            } else {
                preferenceScreen.removePreference(qsbCustomPreference)
            }
        }
    }

    private fun storeLauncherQsbSwitchState(context: Context, isOn: Boolean) {
        // The save is posted on the decor view after DELAY_TIME (true is stored as 1, false as 0);
        // without an activity or window nothing is stored.
        activity?.window?.decorView?.postDelayed({
            BottomSearchUtils.saveSearchSwitch(context, if (isOn) 1 else 0)
        }, DELAY_TIME)
    }

    companion object {
        private const val TAG = "LauncherQsbSettingsFragment"
        private const val KEY_LAUNCHER_QSB_HINT = "key_launcher_qsb_hint"
        const val KEY_LAUNCHER_QSB_SWITCH = "key_launcher_qsb_switch"
        private const val CATEGORY_KEY_LAUNCHER_QSB_CUSTOM = "key_category_launcher_qsb_custom"
        const val KEY_LAUNCHER_QSB_CUSTOM = "key_launcher_qsb_custom"
        private const val DELAY_TIME = 200L
    }
}
