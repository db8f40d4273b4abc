/*
 * Ties a ripple animation to launcher state. On start it applies the scene's clipping setup and
 * registers for lifecycle and launcher-state events, and on end it undoes both. While registered,
 * a launcher stop ends the ripple and clears pending card info. A move to the toggle bar or
 * all-apps state ends a running page indicator animation. The launcher is looked up through the
 * activity tracker on every call, so when none exists the callbacks do nothing.
 */
package com.android.launcher3.anim.ripple

import android.animation.Animator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.statemanager.StateManager
import com.oplus.basecommon.log.LogUtils

open class ItemsRippleAnimatorListener(
    private val animatorScene: ItemsRippleAnimatorScene
) : AutoRemoveAnimatorListener(), StateManager.StateListener<LauncherState>, LifecycleEventObserver {

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        getLauncher()?.let {
            handleRippleStartClippingSetting(it, animatorScene)
            // add lifecycle observer
            it.lifecycle.addObserver(this)
            // add state lister
            it.stateManager?.addStateListener(this)
        }
    }

    /**
     * Clipping is undone and both registrations are dropped only when a launcher is found.
     */
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        getLauncher()?.let {
            handleRippleEndClippingSetting(it, animatorScene)
            // remove lifecycle observer
            it.lifecycle.removeObserver(this)
            // remove state lister
            it.stateManager?.removeStateListener(this)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_STOP is acted on: the observer removes itself first, then the ripple is ended
        // and the widget card info queued for rippling is cleared.
        if (event == Lifecycle.Event.ON_STOP) {
            // remove lifecycle observer
            getLauncher()?.lifecycle?.removeObserver(this)
            LogUtils.i("ItemsRippleAnimatorListeners", "launcher stop")
            ItemsRippleAnimator.endIfPlaying()
            ItemsRippleAnimator.clearWidgetCardViewInfoNeedRippling()
        }
    }

    override fun onStateTransitionStart(toState: LauncherState?) {
        if (toState == LauncherState.TOGGLE_BAR) {
            cancelPageIndicatorAnimatorIfNeed()
        } else if (toState == LauncherState.ALL_APPS) {
            ItemsRippleAnimator.clearPendingPinchRecoverActions()
            //页面指示器显示动画 page indicator show
            cancelPageIndicatorAnimatorIfNeed()
        }
    }

    private fun getLauncher(): Launcher? {
        return Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
    }

    /**
     * Returns at the first missing piece and acts only while the indicator animation is running.
     * The state listener is dropped before end() so no further transition callbacks reach it.
     */
    private fun cancelPageIndicatorAnimatorIfNeed() {
        val launcher = getLauncher() ?: return
        val work = launcher.workspace ?: return
        val pageIndicator = work.pageIndicator as OplusPageIndicator? ?: return
        val pageIndicatorAnim = ItemsRippleAnimator.viewAnimator(pageIndicator) ?: return
        if (pageIndicatorAnim.isRunning) {
            launcher.stateManager?.removeStateListener(this)
            LogUtils.i("ItemsRippleAnimatorListeners", "enter TOGGLE_BAR state: cancel page indicator animation")
            pageIndicatorAnim.end()
        }
    }
}
