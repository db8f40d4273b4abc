/*
 * Runs as a no-argument callback once a recents transition ends, but only when the target state is
 * not NORMAL and a running task view exists. In that case it forces the running task's header
 * shown from zero alpha, unless that task is being removed. In stack layout it then fades in the
 * snapshot shadow of the task just before the centred page. TvHeaderAnimListener reports that fade
 * through RecentsViewAnimUtil.isTvHeaderAnimRunning.
 */
package com.oplus.quickstep.utils

import android.animation.ObjectAnimator
import android.view.View
import com.android.launcher3.LauncherState
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.OplusTaskViewImpl
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy

internal class ExecuteEndAction(
    private val bai: BaseActivityInterface<out BaseState<*>, out StatefulActivity<*>>,
    private val recentsView: OplusRecentsViewImpl<*, *>,
    private val rv: OplusRecentsViewImpl<*, *>,
    private val isStartFromStackLayout: Boolean
) : kotlin.Function0<kotlin.Unit> {

    override fun invoke() {
        // Any target state other than NORMAL counts as overview here.
        val isOverViewState = bai.getTargetState() != LauncherState.NORMAL
        if (isOverViewState && recentsView.runningTaskView != null) {
            val runningTaskView = recentsView.runningTaskView as? OplusTaskViewImpl
            val headerView: View? = runningTaskView?.headerView
            //check if mRemovingTaskId equals taskID
            val task = recentsView.runningTaskView?.task
            val taskID = task?.key?.id
            // The header reset is skipped only when the running task's id equals
            // RecentsViewAnimUtil.mRemovingTaskId, so a task being dismissed keeps its header
            // alpha.
            if (recentsView.runningTaskView == null
                || task == null
                || taskID == null
                || RecentsViewAnimUtil.mRemovingTaskId != taskID
            ) {
                headerView?.setAlpha(0f)
                (recentsView.runningTaskView as? OplusTaskViewImpl)?.makeTaskHeaderForceShown()
            }

            // While scrolling, the page nearest the screen centre replaces currentPage, and the
            // child one index before it is checked; index 3 gives child 2.
            val index = if (rv.isScrolling()) rv.pageNearestToCenterOfScreen else rv.currentPage
            val taskView = rv.getChildAt(index - 1)
            if (TaskStackLayoutAlgorithm.mIsTransToStackLayout && CommonSettingsValueProxy.isStackLayout()
                && (isStartFromStackLayout)
                && (taskView is OplusStackTaskView)
            ) {
                // The shadow is zeroed first only for the running task, so its fade starts from
                // invisible.
                if (taskView.taskViewId == recentsView.runningTaskViewId) {
                    (taskView as? OplusStackTaskView)?.addSnapshotShadow(0f)
                }
                val headerAlphaAnim =
                    ObjectAnimator.ofFloat(taskView, OplusStackTaskView.SHADOW_ALPHA, 1f)
                headerAlphaAnim.setDuration(300L)
                headerAlphaAnim.addListener(TvHeaderAnimListener())
                headerAlphaAnim.start()
            }
        }
    }
}
