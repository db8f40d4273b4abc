/*
 * Shows a tooltip over the first expand item in the launcher dock at most once per expand type,
 * and records each shown type in shared preferences. Callers set showExpandGuidTipType and then
 * call showExpandGuidIfNecessary, which either shows the tip at once or stores a pending runnable.
 * When the dock is later shown, checkExpandGuidState runs that runnable after a short delay; when
 * the dock is hidden, it dismisses the tip. All state lives in this object, so only one tip and
 * one pending request exist at any time.
 */
package com.android.launcher3.hotseat.expand

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.text.TextUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.utils.TracePrintUtil

object ExpandGuidHelper {

    private const val SHARE_PREFERENCE_MARK = "HOTSEAT_EXPAND_GUID_SHOWED_"
    private const val TAG = "ExpandGuidHelper"
    private const val SHOW_GUID_TIP_DELAY = 300L

    /**
     * Every show and lookup path reads this field. It stays -1 until a caller assigns a type, so
     * it must be set before showExpandGuidIfNecessary is called.
     */
    var showExpandGuidTipType: Int = -1
    private var showExpandTipRunnable: Runnable? = null
    private var expandGuidTip: COUIToolTips? = null

    /**
     * Maps an expand type to the name of a string resource inside the calling app.
     * getGuidTipString needs an entry here for every type except recent tasks.
     */
    val expandSourceTipResMap = hashMapOf<Int, String>()

    @JvmStatic
    fun checkExpandGuidState(isShow: Boolean) {
        if (!isShow) {
            dismissExpandGuidTip()
        } else {
            // The delayed lambda reads the field only when it fires, so a request replaced or
            // cleared during the 300 ms delay runs the newer request or nothing. Hiding the dock
            // does not clear the pending runnable, so it is kept for the next show.
            if (showExpandTipRunnable != null) {
                Executors.MAIN_EXECUTOR.handler.postDelayed(
                    { showExpandTipRunnable?.run() },
                    SHOW_GUID_TIP_DELAY
                )
            }
        }
    }

    @JvmStatic
    fun dismissExpandGuidTip() {
        if (expandGuidTip != null) {
            expandGuidTip!!.dismissImmediately()
            // Clearing the reference lets showExpandGuidTip build a fresh tooltip on its next
            // call.
            expandGuidTip = null
        }
    }

    @JvmStatic
    fun hasExpandGuidBeenShowed(context: Context, type: Int): Boolean {
        return LauncherSharedPrefs.getBoolean(
            context,
            SHARE_PREFERENCE_MARK + type,
            false
        )
    }

    @JvmStatic
    fun showExpandGuidIfNecessary(showImmediately: Boolean) {
        LogUtils.d(
            "Hotseat_expand", TAG, "showExpandGuidIfNecessary,tipType:" +
                    showExpandGuidTipType + ",showImmediately:" + showImmediately
        )
        // Any visible tip is removed first, so a new type never overlaps an old one. The method
        // then returns early if there is no launcher or if this type's preference flag is already
        // set.
        dismissExpandGuidTip()
        val appState = LauncherAppState.getInstanceNoCreate() ?: return
        val launcher: Launcher = appState.model.launcher ?: return
        if (hasExpandGuidBeenShowed(appState.context, showExpandGuidTipType)) return
        if (showImmediately && ExpandUtils.isHotseatVisible(launcher)) {
            showExpandGuidTip()
        } else {
            // Deferred until the hotseat is visible and no window animation is running
            showExpandTipRunnable =
                Runnable {
                    // The runnable clears itself only after it shows the tip. If the check fails,
                    // it stays stored and a later checkExpandGuidState(true) retries it.
                    if (ExpandUtils.isHotseatVisible(launcher) && !TracePrintUtil.isWindowAnimating()) {
                        showExpandGuidTip()
                        showExpandTipRunnable = null
                    }
                }
        }
    }

    @JvmStatic
    fun showExpandGuidTip() {
        // This method does not check the preference flag itself; the once-only rule is enforced by
        // showExpandGuidIfNecessary.
        if (expandGuidTip != null && expandGuidTip!!.isShowing()) return
        val appState = LauncherAppState.getInstanceNoCreate() ?: return
        val launcher = appState.model.launcher ?: return
        // The tip appears only in the normal launcher state, with an existing target expand item
        // and non-empty text. Any failing guard returns without marking the type as shown.
        if (launcher.stateManager.getState() != LauncherState.NORMAL) return
        val targetView = launcher.hotseat.getFirstExpandItem(showExpandGuidTipType) ?: return
        val tip = getGuidTipString(launcher, showExpandGuidTipType)
        if (TextUtils.isEmpty(tip)) return
        expandGuidTip = COUIToolTips(targetView.context)
        expandGuidTip!!.setContent(tip)
        expandGuidTip!!.showWithDirection(targetView, 4)
        LogUtils.d("Hotseat_expand", TAG, "showExpandGuidTip right now,tipType:$showExpandGuidTipType")
        // The flag is written only after the tip has been shown, and from then on
        // hasExpandGuidBeenShowed blocks further requests for this type.
        LauncherSharedPrefs.putBoolean(
            appState.context,
            SHARE_PREFERENCE_MARK + showExpandGuidTipType,
            true
        )
    }

    /**
     * Recent tasks use the launcher's own string, while other types load the named string from the
     * calling app's resources. A missing package or map entry yields null, as does a resource name
     * that getIdentifier cannot find, since it then returns 0 and getString throws
     * NotFoundException.
     */
    fun getGuidTipString(context: Context, expandType: Int): String? {
        if (expandType == ExpandConfig.EXPAND_TYPE_RECENT_TASK) {
            return context.getString(R.string.hotseat_recent_task_guid_tip)
        } else {
            val packageName = ExpandDataManager.expandSourceCallingPackageMap[expandType] ?: return null
            val tipResourceName = expandSourceTipResMap[expandType] ?: return null
            return try {
                val targetResources = context.packageManager.getResourcesForApplication(packageName)
                val tipResourceId = targetResources.getIdentifier(tipResourceName, "string", packageName)
                targetResources.getString(tipResourceId)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            } catch (e: Resources.NotFoundException) {
                null
            }
        }
    }
}
