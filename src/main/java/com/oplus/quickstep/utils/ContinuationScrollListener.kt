/*
 * Drives the recents view's scroll during the app-to-recents continuation: at start it moves
 * toward the helper's continuationScrollTargetPage, on success it commits that page as current,
 * and on success or cancel it clears the helper's scroll animation reference.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.Interpolators
import com.android.quickstep.views.RecentsView

class ContinuationScrollListener(private val recentView: RecentsView<*, *>) : AnimationSuccessListener() {


    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)

        // The saved scroll key is taken and nulled before use, so each key is used once and a
        // later start falls back to the plain snap.
        val oldScrollKey = AppSwipeToRecentContinuationHelper.commonScrollKeyData
        AppSwipeToRecentContinuationHelper.commonScrollKeyData = null

        recentView.setLimitedFreeScroll(true)
        // The plain snap runs when there is no saved key or when snapContinuationToPage returns
        // false, using the view's own scroller with the second-task interpolator and the
        // continuation duration.
        if (oldScrollKey == null || !recentView.snapContinuationToPage(
                AppSwipeToRecentContinuationHelper.continuationScrollTargetPage, oldScrollKey
            )
        ) {
            recentView.mScroller.setInterpolator(
                Interpolators.TOUCH_DEFAULT_SECOND_TASK_INTERPOLATOR
            )
            recentView.snapToPage(
                AppSwipeToRecentContinuationHelper.continuationScrollTargetPage,
                AppSwipeToRecentContinuationHelper.continuationAnimDuration.toInt(),
                recentView.mScroller
            )
        }
    }

    /**
     * Called only when the animation was not cancelled, so the target page becomes current only
     * after a full run.
     */
    override fun onAnimationSuccess(animation: Animator) {
        recentView.setCurrentPage(AppSwipeToRecentContinuationHelper.continuationScrollTargetPage)
        AppSwipeToRecentContinuationHelper.continuationScrollAnim = null
    }

    override fun onAnimationCancel(animation: Animator) {
        // The super call lets the base listener record the cancel, so onAnimationSuccess is not
        // reported afterwards.
        super.onAnimationCancel(animation)
        AppSwipeToRecentContinuationHelper.continuationScrollAnim = null
    }
}
