/*
 * Tracks the final in-place rotation animation of the recents view: on start it stores the
 * animator set in mRotateAnimation, and on end it clears it. At the end it shows the phone manager
 * entrance tip when the conditions hold. Otherwise it logs the task view count if info logging is
 * enabled.
 */
package com.android.quickstep.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.Surface
import com.android.common.util.DisplayDensityLogger
import com.android.launcher3.LauncherState
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceGuide
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceManger

class RotationInPlaceAnimatorListener constructor(viewImpl: OplusRecentsViewImpl<*, *>, newRotation: Int, otherRecentsView: OplusRecentsViewImpl<*, *>, animatorSet: AnimatorSet) :
    Animator.AnimatorListener {
    private val newRotation: Int = newRotation
    private val animatorSet: AnimatorSet = animatorSet
    private val viewImpl: OplusRecentsViewImpl<*, *> = viewImpl
    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        LogUtils.d(
            "",
            "OplusRecentsView",
            "animateRecentsRotationInPlace: final rotation anim end"
        )
        viewImpl.mRotateAnimation = null
        // The tip needs the entrance to be due and no guide shown yet. It also needs the new
        // rotation to be ROTATION_0, the launcher to be in OVERVIEW, the view alpha to be above
        // 0.5 and at least one task view.
        if (PhoneManagerEntranceManger.needShowPhoneManagerEntranceAtLast()
            && !PhoneManagerEntranceGuide.hasShowGuide()
            && newRotation == Surface.ROTATION_0 && viewImpl.mActivity?.stateManager?.state == LauncherState.OVERVIEW && viewImpl.alpha > 0.5f && viewImpl.taskViewCount > 0
        ) {
            PhoneManagerEntranceGuide.showPhoneManagerEntranceTip(
                viewImpl.clearAllButton.mCleanStorage
            )
            // Showing the tip skips the task count log below.
            return
        }
        if (LogUtils.isLoggableInfo()) {
            DisplayDensityLogger.logValue(viewImpl.taskViewCount, "animateRecentsRotationInPlace taskViewCount:", "OplusRecentsView")
        }
    }

    override fun onAnimationStart(animator: Animator) {
        LogUtils.d(
            "",
            "OplusRecentsView",
            "animateRecentsRotationInPlace: final rotation anim start"
        )
        // This stays set until onAnimationEnd sets it back to null.
        viewImpl.mRotateAnimation = animatorSet
    }
}
