/*
 * The entry point is `showStashedHandleViewGuideIfNecessary`. It closes any current tip and stops
 * if the preference flag is already set. Otherwise `showStashedHandleGuidTip` stops early in
 * small-screen mode, when the launcher is missing, or when the launcher is not in its NORMAL
 * state; in those cases the flag stays unset, so a later call can try again. When it goes ahead,
 * the tooltip is anchored to the view only when the drag layer's long-press hot-area animation
 * starts. The flag is written as soon as that setup finishes, not when the tip actually appears.
 */
package com.android.launcher3.taskbar

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.PopupWindow
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.basecommon.log.LogUtils

/**
 * Shows a one-time tooltip that guides the user to the stashed taskbar handle and records in
 * shared preferences that it has been shown.
 */
object StashedHandleViewGuidHelper {

    private const val SHARE_PREFERENCE_KEY = "STASHED_HANDLE_GUID_SHOWED"
    private const val TAG: String = "StashedHandleViewGuidHelper"

    /**
     * The most recently created tip. Its dismiss listener and the entry point both clear it.
     */
    private var mStashedHandleViewGuidTip: PopupWindow? = null

    @JvmStatic
    fun dismissStashedHandleGuidTip() {
        mStashedHandleViewGuidTip?.dismiss()
        if(mStashedHandleViewGuidTip != null){
          LogUtils.d(TAG,"dismissStashedHandleGuidTip,mStashedHandleViewGuidTip=null")
          mStashedHandleViewGuidTip = null
        }
    }

    @JvmStatic
    fun hasStashedHandleGuidBeenShowed(context: Context): Boolean {
        // Defaults to false, so the tip is offered when the key has never been written.
        return LauncherSharedPrefs.getBoolean(
            context,
            SHARE_PREFERENCE_KEY,
            false
        )
    }

    private fun getGuidTipString(context: Context): String {
        return if (AppFeatureUtils.isTablet())
            context.getString(R.string.to_show_taskbar_for_tablet)
        else context.getString(R.string.to_show_taskbar)
    }

    @JvmStatic
    private fun showStashedHandleGuidTip(view: View) {
        if (mStashedHandleViewGuidTip != null){
            if (mStashedHandleViewGuidTip?.isShowing == true){
               LogUtils.d(TAG,"mStashedHandleViewGuidTip?.isShowing == true")
               return
             }
        }

        // The check only applies when a taskbar activity context and profile exist. Without them
        // it does not block showing the tip.
        if(TaskbarUtils.getTaskbarActivityContext()?.getTaskbarProfile()
          ?.let { OplusTaskbarManager.isSmallScreenMode(it) } == true){
          LogUtils.d(TAG,"showStashedHandleGuidTip  isSmallScreenMode：true")
           return
        }

        val app: LauncherAppState? = LauncherAppState.getInstanceNoCreate()
        if (app == null) return
        val launcher: Launcher? = app.model.launcher
        if (launcher == null) return
        // Returning here skips the preference write, so the tip remains pending.
        if (launcher.getStateManager().getState()
            != LauncherState.NORMAL)
            return

        val context: Context = app.context

        val guidTipString = getGuidTipString(context)
        LogUtils.d(TAG,"showStashedHandleView isVisible:" + (view.visibility == View.VISIBLE))

        val showCountTip = COUIToolTips(launcher)
        showCountTip.setContent(guidTipString)
        showCountTip.setDismissOnTouchOutside(true)

        val topMargin: Int = view.resources.getDimensionPixelSize(R.dimen.taskbar_stashed_guide_tips_top_margin)

        // If the drag layer is not an `OplusTaskbarDragLayer`, or it has no animation, no listener
        // is added and the tooltip is never shown.
        val longPressHotAreaAnim = (TaskbarUtils.getTaskbarActivityContext()?.dragLayer as? OplusTaskbarDragLayer)?.longPressHotAreaAnim
        longPressHotAreaAnim?.addListener(object :Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {
                // Anchors the tip to the view, shifted up by the top-margin dimension, and only at
                // animation start. The end, cancel and repeat callbacks do nothing.
                showCountTip.showWithDirection(view,
                    4,
                    true,
                    0,
                    -topMargin,
                    true)
            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })

        longPressHotAreaAnim?.start()

        // Closing the tip by touching outside clears the stored reference through
        // `dismissStashedHandleGuidTip`.
        showCountTip.setOnDismissListener { dismissStashedHandleGuidTip() }

        mStashedHandleViewGuidTip = showCountTip

        // setting launch guidance has been launched to share preference file
        LauncherSharedPrefs.putBoolean(
            app.context,
            SHARE_PREFERENCE_KEY,
            true
        )
    }

    @JvmStatic
    fun showStashedHandleViewGuideIfNecessary(view: View) {
        LogUtils.d(TAG,"showStashedHandleViewIfNecessary")
        // Runs before the flag check, so an existing tip is closed even when no new one will be
        // shown.
        dismissStashedHandleGuidTip()
        val context = view.context
        if (hasStashedHandleGuidBeenShowed(context)){
            return
        }
        showStashedHandleGuidTip(view)
    }
}
