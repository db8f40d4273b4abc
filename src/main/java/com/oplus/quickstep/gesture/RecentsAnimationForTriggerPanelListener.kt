/*
 * Listens to the animation that enters or, when reverse is set, leaves a trigger-panel selection
 * in recents. At start it records the selection type, stops the offset spring, sets the
 * real-scroll mode, hides a non-running current card and locks or unlocks touch scrolling. On
 * success it commits the end progress, scale and scroll, and on a forward run it may snap to a
 * page. On end it clears the spring-scale flag and, for reverse, undoes the start-time state. The
 * Ref parameters are read when each callback runs, so the caller may fill them after construction.
 */
package com.oplus.quickstep.gesture

import android.animation.Animator
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import kotlin.jvm.internal.Ref

class RecentsAnimationForTriggerPanelListener(
    private val reverse: Boolean,
    private val selectedType: Int,
    private val handler: OplusBaseSwipeUpHandler<*, *, *>,
    private val rv: OplusRecentsViewImpl<*, *>,
    private val forceUseRealScroll: Boolean,
    private val currentTaskIsNotRunningTask: Boolean,
    private val currentTaskView: TaskView?,
    private val startScroll: Ref.IntRef,
    private val endScroll: Ref.IntRef,
    private val endProgress: Ref.FloatRef,
    private val startScaleProgress: Ref.FloatRef,
    private val endScaleProgress: Ref.FloatRef,
    private val updateWindowPosition: Boolean,
    private val index: Ref.IntRef
) : AnimationSuccessListener() {

    /**
     * super.onAnimationEnd is called last, so for an uncancelled run the reverse cleanup below
     * finishes before onAnimationSuccess is dispatched.
     */
    override fun onAnimationEnd(animation: Animator?) {
        handler.mIsChangingRvScaleBySpringInTrigger = false
        if (reverse) {
            handler.onTriggerPanelDismissedForCardFirst()
            handler.isInPreviewState = false;
            rv.disallowScrollByTouch(false)

            rv.forceUseRealScroll(false)

            (currentTaskView as? OplusTaskViewImpl)?.lockStableAlpha = false
            // If it is a privacy app, do not show alpha
            var privacyChanged = false
            // The privacy lookup runs only when the running task has a top task and the swipe is
            // not for staged split. The package comes from the intent's component, falling back to
            // the intent's package, and the user id defaults to 0.
            if (handler?.mGestureState?.runningTask?.topTask != null
                && handler?.mIsSwipeForStagedSplit == false
            ) {
                val ret = handler.mGestureState!!.runningTask?.topTask
                if (OplusPrivacyManager.getInstance()?.isHiddenPkg(
                        (ret?.baseIntent?.component?.packageName ?: ret?.baseIntent?.getPackage()),
                        (ret?.userId ?: 0)) == true) {
                    privacyChanged = true
                }
            }
            if (currentTaskIsNotRunningTask) {
                // A card hidden at start gets its alpha back only when it is not already 1 and the
                // app is not a hidden privacy package, so a hidden app's card stays transparent.
                if (currentTaskView?.stableAlpha != 1f && privacyChanged == false) {
                    currentTaskView?.stableAlpha = 1f
                }
            }
        }
        super.onAnimationEnd(animation)
    }

    override fun onAnimationStart(animation: Animator?) {
        // The interrupt helper is told about the selection only on a forward run with a non-zero
        // type.
        if (!reverse && selectedType != 0) {
            SlideUpInterruptManager.interruptHelper.onPanelSelectedShowWindowHideCards(
                TileCardFirstGestureContext.from(handler)
            )
        }

        // This flag is true only when recents uses absolute scrollX, and onAnimationEnd clears it.
        handler.mIsChangingRvScaleBySpringInTrigger = rv.isUseAbsoluteScrollX()
        val temp = rv.recentsViewOffsetXSpring
        // The offset spring is cancelled and its start velocity zeroed before the scroll mode is
        // switched.
        temp?.cancel()
        temp?.setStartVelocity(0f)
        rv.forceUseRealScroll(forceUseRealScroll)

        if (currentTaskIsNotRunningTask) {
            currentTaskView?.stableAlpha = 0f
            (currentTaskView as? OplusTaskViewImpl)?.lockStableAlpha = true
        }
        // The selected flag is true only for a forward run with a non-zero type.
        RecentsViewAnimUtil.isInSelected = !reverse && selectedType != 0
        handler.selectedOptionsType = selectedType
        // Type 2 is kept only on flip devices. For example, selectedType 2 on another device
        // stores 1 in the handler, while isInSelected stays true.
        if (selectedType == 2 && !AppFeatureUtils.isFlipDevice()) {
            handler.selectedOptionsType = 1
        }
        if (selectedType != 0) {
            // The stash animation is cancelled only for a transient taskbar, and any other taskbar
            // is dropped to null first.
            var taskbar = TaskbarUtils.getTaskbarActivityContext()
            if (taskbar?.isTransientTaskbar == false) {
                taskbar = null
            }
            taskbar?.taskbarStashController?.transitionCallback?.cancelActionToStashAnimated(
                true, false
            )
        }
        handler.isInPreviewState = true
        // Touch scrolling is locked for a forward run and released for reverse.
        if (reverse) {
            rv.disallowScrollByTouch(false)
        } else {
            rv.disallowScrollByTouch(true)
        }
        // Scroll is reported at fraction 0 here and at fraction 1 on success, spanning startScroll
        // to endScroll.
        handler.onViewScroll(rv, 0f, startScroll.element, endScroll.element)
        super.onAnimationStart(animation)
    }


    override fun onAnimationSuccess(animator: Animator?) {
        // End progress is applied here only if the launcher transition controller has not started.
        // It goes through the scale spring when absolute scrollX is used, and otherwise straight
        // into the controller's play fraction.
        if (!handler.hasLauncherTransitionControllerStarted) {
            handler.currentProgress = endProgress.element
            if (rv.isUseAbsoluteScrollX()) {
                handler.recentViewScaleSpring.animateToFinalPosition(handler.currentProgress)
            } else {
                handler.mLauncherTransitionController?.normalController?.setPlayFraction(
                    endProgress.element
                )
            }
        }
        handler.onSelectProgressChange(
            1f,
            startScaleProgress.element,
            endScaleProgress.element,
            updateWindowPosition
        )
        handler.onViewScroll(rv, 1f, startScroll.element, endScroll.element)
        // Only a forward run that forced real scroll snaps to the stored page index before turning
        // real scroll off again.
        if (!reverse) {
            if (forceUseRealScroll) {
                rv.setCurrentPage(index.element)
                rv.forceUseRealScroll(false)
            }
        }
    }
}
