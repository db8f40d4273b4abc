/*
 * Applies the show animation's start and end state for its owner. On start the container is made
 * visible at alpha 0, and the divider paint goes fully opaque if the divider should show. A cancel
 * sets a flag, so the onAnimationEnd that follows returns early and leaves alpha, the divider, the
 * callback and the window-animation fields as they are. Otherwise the end sets alpha to 1 where
 * allowed, updates divider visibility, runs showEndAction once and clears the recorded
 * window-animation package and component.
 */
package com.oplus.quickstep.relay.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil

internal class ShowAnimatorListener(private val owner: RecentRelayAnimator) :
    AnimatorListenerAdapter() {

    /**
     * Needed because Animator calls onAnimationEnd after onAnimationCancel. The flag is reset
     * there so the same listener works for each run of the reused set.
     */
    private var mIsCanceled = false

    override fun onAnimationStart(animation: Animator) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                RecentRelayAnimator.TAG,
                "show start, divider=${owner.container.dividerShow}, " +
                        "${owner.iconView.scaleX}"
            )
        }
        if (owner.container.dividerShow) {
            owner.divider.paintAlpha = RecentRelayAnimator.SHOW_ALPHA
        }
        // Alpha is set to 0 before the view becomes visible, so no fully opaque frame appears
        // before the update listener ramps it up.
        owner.container.alpha = RecentRelayAnimator.HIDE_ALPHA
        owner.container.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animator: Animator) {
        mIsCanceled = true
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(RecentRelayAnimator.TAG, "show cancel")
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        // 取消进场动画后，不置状态为 SHOW_ALPHA，保持状态不变。
        if (mIsCanceled) {
            mIsCanceled = false
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                RecentRelayAnimator.TAG,
                "show end, ${owner.showEndAction == null}, ${owner.container.dividerShow}, " +
                        "${owner.iconView.scaleX}"
            )
        }
        // A stack container is always set to 1. Any other container keeps the alpha the animation
        // left unless the dock view is fully opaque, and a null dock view also leaves it
        // unchanged.
        if (owner.container.alpha != RecentRelayAnimator.SHOW_ALPHA) {
            if (owner.container is OplusStackRecentRelayContainer) {
                owner.container.alpha = RecentRelayAnimator.SHOW_ALPHA
            }  else {
                val stackPagedView = owner.container.mRecentsView
                val dockView = stackPagedView.getDockView()
                if (dockView?.alpha == RecentRelayAnimator.SHOW_ALPHA) {
                    owner.container.alpha = RecentRelayAnimator.SHOW_ALPHA
                }
            }
        }
        owner.divider.changeVisibility(owner.container.dividerShow)
        owner.showEndAction?.invoke()
        owner.showEndAction = null

        RecentsViewAnimUtil.mWindowAnimationPkg = ""
        RecentsViewAnimUtil.mWindowAnimationTopActivityComponent = null
    }
}
