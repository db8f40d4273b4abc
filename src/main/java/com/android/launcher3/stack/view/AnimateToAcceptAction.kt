/*
 * Plays the dest view accept animation for a stack being created. AnimateToAcceptAction is a
 * function object called with a carousel item container. It clears a non-stack occupant from the
 * target cell and stores the resolved dest view in a shared Ref. It then either builds and plays
 * the animator at once or hands off to DestViewGlobalLayoutListener when the view has no height
 * yet. Both paths require background.mState to be 0 and write the animator into the shared
 * destViewAnimator Ref, so the caller sees whichever path produced it.
 */
package com.android.launcher3.stack.view

import android.view.View
import android.view.ViewTreeObserver
import com.android.common.config.AnimLogPrinter
import com.android.common.config.DumpSizeLogHelper
import com.android.launcher.Launcher
import com.android.launcher3.CellLayout
import com.android.launcher3.stack.view.edit.StackEditAnimationSet
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import kotlin.jvm.internal.Ref
import garsatia.appplugin.groupcard.widget.carousel.CarouselItemContainerView

/**
 * Runs from the animator's start callback. The carousel layout manager flag is set only when the
 * invalidate delegate is a StackGroupView; the background flag is set either way.
 */
private fun markStackCreating(background: StackGroupBackground) {
    (background.accessMInvalidateDelegate() as? StackGroupView)?.setCarouselLayoutManagerIsStackCreateAnimRunning(true)
    background.setStackCreating(true)
}

/**
 * Binds the dest view for the accept animation and plays it, waiting for a layout pass if the dest view has no height yet.
 */
internal class AnimateToAcceptAction(
    private val cl: CellLayout?,
    private val cellX: Int,
    private val cellY: Int,
    private val destView: Ref.ObjectRef<View?>,
    private val background: StackGroupBackground,
    private val dragOverView: View,
    private val destViewAnimator: Ref.ObjectRef<StackEditAnimationSet?>,
    private val launcher: Launcher,
) : (CarouselItemContainerView) -> Unit {

    override fun invoke(itemContainerView: CarouselItemContainerView) {
        // Whatever sits at (cellX, cellY) is removed from the cell layout unless it is a
        // StackGroupView, so only a stack view can stay in that cell during the accept animation.
        val childAt = cl?.getChildAt(cellX, cellY)
        if (childAt !is StackGroupView) {
            cl?.removeView(childAt)
        }
        // The background's dest view for dragOverView wins; the container passed to invoke is used
        // only when that lookup returns null.
        destView.element = background.getDestView(dragOverView) ?: itemContainerView
        // A height of 0 means the view has not been laid out yet, and selects the deferred branch
        // below.
        val destViewHeight = destView.element?.height
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d(
                "STACK-StackGroupBackground",
                "animateToAccept destView:${destView.element}, destViewHeight:$destViewHeight" +
                    ", onBind itemContainerView:$itemContainerView, mState:${background.mState}"
            )
        }
        // Any state other than 0 returns before an animator is built, leaving destViewAnimator and
        // any earlier value in it untouched.
        if (background.mState != 0) {
            AnimLogPrinter.printLog("animateToAccept return, mState:", background.mState, " is not STATE_ACCEPT!",
                "STACK-StackGroupBackground")
            return
        }
        if (destViewHeight != 0) {
            // If mStackCreateAnimHelper is null, the Ref is set to null and
            // playDestViewAcceptAnimator is handed null.
            destViewAnimator.element = background.mStackCreateAnimHelper?.getDestViewAnimator(
                launcher, destView.element, true, onStart = { markStackCreating(background) }
            )
            background.playDestViewAcceptAnimator(destViewAnimator.element)
        } else {
            // The dest view is not measured yet, play the animator after the next layout pass
            val onGlobalLayoutListener = DestViewGlobalLayoutListener(destView, background, destViewAnimator, launcher)
            // The listener removes itself on its first callback, so the animator is built at most
            // once per registration.
            destView.element?.viewTreeObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }
}

/**
 * Deferred half of AnimateToAcceptAction. It holds the same Refs, so the animator it builds lands
 * where the caller already looks.
 */
internal class DestViewGlobalLayoutListener(
    private val destView: Ref.ObjectRef<View?>,
    private val background: StackGroupBackground,
    private val destViewAnimator: Ref.ObjectRef<StackEditAnimationSet?>,
    private val launcher: Launcher,
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Unregistering comes first, so the callback stays one-shot even when the state check
        // below returns early.
        destView.element?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        if (LogUtilsConfig.DEBUG_STACK) {
            DumpSizeLogHelper.appendAndLog(
                StringBuilder("animateToAccept destView:").append(destView.element)
                    .append(", new destViewHeight:").append(destView.element?.height).append(", mState:"),
                background.mState, "STACK-StackGroupBackground"
            )
        }
        // State is checked again because the layout pass comes later than the check made when the
        // listener was registered.
        if (background.mState != 0) {
            AnimLogPrinter.printLog("animateToAccept return, mState:", background.mState, " is not STATE_ACCEPT!",
                "STACK-StackGroupBackground")
            return
        }
        destViewAnimator.element = background.mStackCreateAnimHelper?.getDestViewAnimator(
            launcher, destView.element, true, onStart = { markStackCreating(background) }
        )
        background.playDestViewAcceptAnimator(destViewAnimator.element)
    }
}
