/*
 * Runs when a launch window animation finishes. If the helper's app-open record is null or has no
 * next connected record, it resets the task view's alignment unless that view is the running task,
 * and it ends the stack-to-tile spring. In every case it then hands the CPU release to the UX task
 * executor.
 */
package com.android.launcher3.anim

import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.LauncherBooster

class LaunchWindowAnimCompletion(
    private val transitionHelper: OplusLauncherAppTransitionHelper,
    private val recentsView: RecentsView<*, *>,
    private val view: TaskView?
) : () -> Unit {

    override fun invoke() {
        updateTaskViewAfterLaunch()
    }

    companion object {
        /**
         * 释放打开应用时申请的CPU资源
         */
        private fun releaseCpuForLaunch() {
            LauncherBooster.getCpu().releaseCpuResources(2002)
        }
    }

    fun updateTaskViewAfterLaunch() {
        // 没有后续衔接的动画记录时才处理
        if (transitionHelper.mAppOpenAnimRecord?.nextConnectRecord == null) {
            // 当前运行的任务不是该view时，重置其对齐参数
            val isViewNeedReset = recentsView.runningTaskIndex != recentsView.indexOfChild(view)
            if (isViewNeedReset) {
                view?.resetAlignmentParams()
            }
            // 执行StackToTile动画结束逻辑
            recentsView.interruptSpringCtrl.stackToTileSpringAnim?.end()
        }
        // 在UX线程释放CPU
        OplusExecutors.UX_TASK_EXECUTOR.execute { releaseCpuForLaunch() }
    }

}
