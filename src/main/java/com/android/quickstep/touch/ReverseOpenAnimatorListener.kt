/*
 * Logs the start and end of a reverse-open animation. On start it also notifies
 * FlexibleWindowReflectManager with fixed arguments and stamps the last task-launch time.
 */
package com.android.quickstep.touch

import android.animation.Animator
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager

/**
 * Animator listener for reverse-opening the last task.
 */
class ReverseOpenAnimatorListener : NullableAnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        LogUtils.i("TaskViewInterruptAnimTouchController", "findTaskViewToReverseOpen: reverseOpen launchEnd!")
    }

    override fun onAnimationStart(animation: Animator?) {
        FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(3, "quitRecentsFlag", 1)
        // The launch time is taken when the animation starts, not when it ends.
        AnimSeqTimeStamp.updateLastLaunchTaskTime()
        LogUtils.i("TaskViewInterruptAnimTouchController", "findTaskViewToReverseOpen: reverseOpen launchStarted!")
    }
}
