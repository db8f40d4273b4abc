package com.android.launcher3.anim

import android.animation.Animator
import android.view.View
import com.android.common.util.OplusAppWidgetUtils
import com.android.launcher.Launcher
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.viewmodel.GestureViewModel
import com.oplus.basecommon.log.LogUtils

private const val TAG: String = "OplusLauncherAppTransitionHelper"
internal class AppCloseWindowAnimListener (private val appIconView: View?, private val helper: OplusLauncherAppTransitionHelper?) : NullableAnimatorListenerAdapter() {
    override fun onAnimationEnd(animator: Animator) {
        OplusAppWidgetUtils.updateAppWidgetBlurBg(true, appIconView, helper!!.mLauncher?.takeIf { it is Launcher } as Launcher?, true, false)
        // The icon layer is released only if the record accepts this animation id; otherwise the
        // result is false, including when there is no record.
        val result = helper!!.mAppCloseAnimRecord?.releaseIconLayerIfNeeded(animationId) ?: false
        LogUtils.i(
            TAG,
            "App close animator set end. #" + animationId + ", result: " + result
                    + ", mAppCloseAnimRecord will be reset: " + helper!!.mAppCloseAnimRecord
        )
        // The record is cleared and the taskbar told only on release, so a newer close animation
        // keeps its record.
        if (result) {
            TaskbarUtils.getTaskbarLauncherStateController()?.iconAlignmentRunnerInterface?.onAppCloseAnimEnd("app_close_animator_set_end");
            helper!!.mAppCloseAnimRecord = null
        }
        (helper!!.mLauncher as BaseQuickstepLauncher?)!!.appTransitionManager.setIsAppCloseAsyncAniRunning(false)
        val gestureViewModel = GestureViewModel.get(helper!!.mLauncher as BaseQuickstepLauncher?)
        if (gestureViewModel != null) {
            gestureViewModel.setToHomeGestureCommonAnimRunning(false)
        }
        // Async close and to-home gesture flags are cleared on every end, whatever the release
        // result.
        helper!!.mAppTransitionAnim = null
    }
}
