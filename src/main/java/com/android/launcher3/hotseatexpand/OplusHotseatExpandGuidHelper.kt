/*
 * Shows a one-time tooltip pointing at the dock's first expand item of type showExpandGuidTipType,
 * and records in shared preferences, keyed per type, that it was shown. showExpandGuidIfNecessary
 * either shows the tooltip at once or stores a runnable. handleHotseatVisibilityChanged runs that
 * runnable 300 ms after the dock becomes visible, and dismisses the tooltip when the dock hides.
 * For type 1 the text is a fixed launcher string; for other types it is looked up by name in
 * another package's resources through expandSourceCallingPackageMap and expandSourceTipResMap.
 */
package com.android.launcher3.hotseatexpand

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.text.TextUtils
import android.view.View

import com.android.common.debug.LogUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.util.Executors
import com.garberex.appcompat.tooltips.COUIToolTips

import java.util.HashMap

/**
 * hotseat 扩展区功能引导提示帮助类
 */
object OplusHotseatExpandGuidHelper {

    private const val TAG = "OplusHotseatExpandGuidHelper"

    /**
     * 用于将数据存入 SharePreference 时标记是哪个功能的 key
     */
    private const val SHARE_PREFERENCE_MARK = "HOTSEAT_EXPAND_GUID_SHOWED_"

    /**
     * The pending show action stays set until a later run finds the dock visible, so it can fire
     * on several visibility changes.
     */
    private var showExpandTipRunnable: Runnable? = null

    /**
     * Maps a type to a string resource name in that type's package, and a tip exists only when
     * both maps contain the type.
     */
    val expandSourceTipResMap: HashMap<Int, String> =
        HashMap()

    /**
     * 显示引导提示功能的类型，通过这个变量的值判断是哪个功能的引导提示
     */
    var showExpandGuidTipType = -1

    private const val SHOW_GUID_TIP_DELAY = 300L

    /**
     * The current tooltip is held so it can be dismissed and is not shown twice.
     */
    private var expandGuidTip: COUIToolTips? = null

    @JvmStatic
    fun dismissExpandGuidTip() {
        if (expandGuidTip != null) {
            expandGuidTip?.dismiss()
            expandGuidTip = null
        }
    }

    @JvmStatic
    fun handleHotseatVisibilityChanged(isVisible: Boolean) {
        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "handleHotseatVisibilityChanged,isVisible:$isVisible"
        )
        // Showing waits 300 ms, while hiding is posted with no delay. isVisible is captured when
        // posted and is not read again.
        val delay = if (isVisible) SHOW_GUID_TIP_DELAY else 0L
        Executors.MAIN_EXECUTOR.handler.postDelayed({
            if (isVisible) {
                // The runnable checks visibility itself, so if the dock has hidden again nothing
                // is shown and the runnable is kept.
                showExpandTipRunnable?.run()
            } else {
                dismissExpandGuidTip()
            }
        }, delay)
    }

    @JvmStatic
    fun hasExpandGuidBeenShowed(context: Context, type: Int): Boolean {
        // For example, type 1 reads the key HOTSEAT_EXPAND_GUID_SHOWED_1.
        return LauncherSharedPrefs.getBoolean(
            context,
            SHARE_PREFERENCE_MARK + type,
            false
        )
    }

    @JvmStatic
    fun showExpandGuidIfNecessary(showImmediately: Boolean) {
        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "showExpandGuidIfNecessary,tipType:$showExpandGuidTipType,showImmediately:$showImmediately"
        )

        // Any open tooltip is dismissed first, even when the method then returns early.
        dismissExpandGuidTip()
        val instance = LauncherAppState.getInstanceNoCreate() ?: return
        val launcher = instance.model.launcher ?: return

        val context = instance.context
        if (hasExpandGuidBeenShowed(context, showExpandGuidTipType)) return

        // Otherwise showing is deferred, and the new runnable replaces any earlier one.
        if (showImmediately && OplusHotseatExpandUtils.isHotseatVisible(launcher)) {
            showExpandGuidTip()
        } else {
            // 停靠栏可见时再显示引导提示
            showExpandTipRunnable = Runnable { showExpandGuidIfNecessaryLambda(launcher) }
        }
    }

    private fun showExpandGuidIfNecessaryLambda(launcher: Launcher) {
        if (OplusHotseatExpandUtils.isHotseatVisible(launcher)) {
            showExpandGuidTip()
            showExpandTipRunnable = null
        }
    }

    @JvmStatic
    fun showExpandGuidTip() {
        if (expandGuidTip != null && expandGuidTip!!.isShowing) return
        val instance = LauncherAppState.getInstanceNoCreate() ?: return
        val launcher = instance.model.launcher ?: return
        val stateManager = launcher.stateManager
        // The tooltip appears only in the NORMAL launcher state.
        if (stateManager.state != LauncherState.NORMAL) return
        val hotseat = launcher.hotseat
        val view: View =
            hotseat.getFirstExpandItem(showExpandGuidTipType) ?: return
        val tip = getGuidTipString(launcher, showExpandGuidTipType)
        if (TextUtils.isEmpty(tip)) return
        val tooltip = COUIToolTips(instance.context)
        tooltip.setContent(tip)
        tooltip.showWithDirection(view, 4)
        expandGuidTip = tooltip
        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "showExpandGuidTip right now,tipType:$showExpandGuidTipType"
        )
        // The type is marked as shown only after the tooltip is displayed, so every early return
        // leaves it eligible for a later attempt.
        LauncherSharedPrefs.putBoolean(
            instance.context,
            SHARE_PREFERENCE_MARK + showExpandGuidTipType,
            true
        )
    }

    fun getGuidTipString(context: Context, type: Int): String? {
        if (type == 1) {
            return context.getString(R.string.hotseat_recent_task_guid_tip)
        }
        val packageName: String = OplusHotseatExpandDataManager.expandSourceCallingPackageMap[type] ?: return null

        val idStr = expandSourceTipResMap[type] ?: return null

        val packageManager = context.packageManager
        // A package that is not installed, or a string it does not define, gives no tip.
        return try {
            val r = packageManager.getResourcesForApplication(packageName)
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws
            // Resources.NotFoundException.
            r.getString(r.getIdentifier(idStr, "string", packageName))
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } catch (e: Resources.NotFoundException) {
            null
        }
    }
}
