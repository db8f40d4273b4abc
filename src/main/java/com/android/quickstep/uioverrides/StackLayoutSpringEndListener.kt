/*
 * Handles the end of the stack-layout exit spring. The single callback fires for both finish and
 * cancel. It clears the go-home task animation mark, removes the optional scroll listener and, in
 * stack layout, walks every task view of the controller's recents view. The first view's shadow
 * alpha is zeroed. Scale and dim alpha are reset only when the drag layer is neither dragging nor
 * animating to overview and the launcher is not in OVERVIEW. The listener then unregisters itself
 * from the spring.
 */
package com.android.quickstep.uioverrides

import android.view.ViewTreeObserver

import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.LauncherState
import com.android.quickstep.util.animation.DynamicAnimation
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusStackTaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.utils.RecentsViewAnimUtil

class StackLayoutSpringEndListener(
    private val recentView: LauncherRecentsView,
    private val recentViewScrollChangeListener: ViewTreeObserver.OnScrollChangedListener?,
    private val impl: OplusRecentsViewStateControllerImpl,
    private val anim: SpringAnimation
) : DynamicAnimation.OnAnimationEndListener {

    override fun onAnimationEnd(
        dyn: DynamicAnimation<*>?,
        canceled: Boolean,
        value: Float,
        velocity: Float
    ) {
        LogUtils.i(
            "OplusRecentsViewStateController",
            "StackLayoutExitAnim onAnimationEnd canceled = $canceled"
        )
        RecentsViewAnimUtil.setRecentGoHomeTaskAnimRunning(false)
        recentViewScrollChangeListener?.let { recentView.removeOnScrollChangedListener(it) }
        if (CommonSettingsValueProxy.isStackLayout()) {
            // The range bound is evaluated once, so the loop covers only the task views present at
            // its start.
            for (i in 0 until (impl.mRecentsView as LauncherRecentsView).getTaskViewCount()) {
                val taskView = (impl.mRecentsView as LauncherRecentsView).getTaskViewAt(i)
                if (taskView != null) {
                    if (i == 0) {
                        OplusStackTaskView.SHADOW_ALPHA.setValue(
                            taskView as OplusStackTaskView,
                            0f
                        )
                    }
                    // `!= true` treats a null launcher or drag layer as not dragging; the OVERVIEW
                    // check here is the extra condition the animator listener lacks.
                    if (
                        (
                                (impl.mRecentsView as LauncherRecentsView).mActivity
                                        as? BaseQuickstepLauncher
                                )
                            ?.dragLayer
                            ?.isDraggingStateOrAnimatingToOverview != true &&
                        !impl.mLauncher.isInState(LauncherState.OVERVIEW)
                    ) {
                        (impl.mRecentsView as LauncherRecentsView).updateScaleDimAlpha(
                            taskView, 1f, 0f, taskView.getStackCachedAlpha(), 0f, 0f
                        )
                    }
                }
            }
        }
        // Removing itself inside the callback means each registration fires at most once; a later
        // spring run needs the listener added again.
        anim.removeEndListener(this)
    }

}
