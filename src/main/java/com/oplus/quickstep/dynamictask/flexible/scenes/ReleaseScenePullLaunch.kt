/*
 * When released, this scene gets a bitmap on the dynamic-task executor and stores it in the
 * thumbnail data on the view's thread. It then redraws the thumbnail and starts the attached task
 * from recents once the next frame is drawn. launchTask sends startActivityFromRecents to the
 * executor. Success is signalled through the custom-animation callback, and failure is posted back
 * to the main thread. release returns false and does nothing when there is no attached task view
 * or its thumbnail is not an OplusTaskThumbnailViewImpl.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import android.app.ActivityOptions
import android.graphics.Bitmap
import android.view.Display
import com.android.common.config.DebugLogger
import com.android.common.debug.LogUtils
import com.android.launcher3.util.Executors
import com.android.quickstep.OplusViewUtils
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskThumbnailViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskThumbnailView
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.android.systemui.shared.system.ActivityOptionsCompat
import com.oplus.launcher.lifecycle.LauncherOccludesActivityWatchEvent
import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper
import com.oplus.util.OplusExecutors

class ReleaseScenePullLaunch(
    wrapper: FlexibleTaskViewWrapper
) : FlexibleTaskReleaseScene(wrapper) {

    companion object {
        private const val TAG: String = "RFT_ReleaseScene_PullLaunch"
    }

    private fun launchTask(
        recentsView: OplusRecentsViewImpl<*, *>,
        taskView: OplusTaskViewImpl
    ) {
        // This is the single end path for both outcomes: it resets ignoreResetScale and
        // translationZ on the task view, then hands the result to recentsView.
        val onEnd: ((Boolean) -> Unit) = {
            DebugLogger.logBoolean("launchTask(), onEnd, success=", it, TAG)
            taskView.ignoreResetScale = false
            taskView.translationZ = 0f
            recentsView.onTaskLaunchAnimationEnd(it)
        }
        val task: Task? = taskView.task
        // A null task means there is nothing to start, so the launch ends at once as a failure.
        if (task != null) {
            LauncherOccludesActivityWatchEvent.launchFromRecent = true
            // The enter and exit resource ids are 0. The callback, run through the main handler,
            // is the only place where onEnd(true) is called.
            val options: ActivityOptions = ActivityOptionsCompat.makeCustomAnimation(
                recentsView.context,
                0,
                0,
                { onEnd(true) },
                Executors.MAIN_EXECUTOR.getHandler()
            )
            val display: Display? = recentsView.getDisplay()
            // If the view has no display, the launch falls back to display 0.
            options.setLaunchDisplayId(display?.displayId ?: 0)
            
            // This is set before the launch is queued, so it is already true whenever the executor
            // runs the start call.
            wrapper.skipDisassociate = true
            // The launch call runs off the main thread; on failure onEnd is posted back to the
            // main thread.
            OplusExecutors.DYNAMIC_TASK_EXECUTOR.execute {
                val success: Boolean = ActivityManagerWrapper.getInstance().startActivityFromRecents(task.key, options)
                // Only a failed start is handled here, because the success path depends on the
                // animation callback.
                if (!success) {
                    Executors.MAIN_EXECUTOR.execute {
                        taskView.notifyTaskLaunchFailed(TAG)
                        onEnd(false)
                    }
                }
            }
        } else {
            onEnd(false)
        }
    }

    override fun release(recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        LogUtils.d(TAG, "release(), attachedTaskView=${wrapper.attachedTaskView}")
        // Without an attached task view, false is returned and no work is queued.
        val targetTaskView: OplusTaskViewImpl = wrapper.attachedTaskView ?: return false
        val thumbnailView: TaskThumbnailView? = targetTaskView.thumbnail
        // The smart cast is what allows mThumbnailData, setOnlyDrawDimming and setWaitNextDraw to
        // be reached below.
        if (thumbnailView !is OplusTaskThumbnailViewImpl) {
            return false
        }
        val taskViewImpl: OplusTaskViewImpl = targetTaskView

        OplusExecutors.DYNAMIC_TASK_EXECUTOR.execute {
            val thumbnailBmp: Bitmap? = getThumbnailBySnapshot()
            thumbnailView.post {
                // The bitmap is swapped in only when both the new bitmap and the thumbnail data
                // are present; otherwise refresh redraws the existing data.
                if (thumbnailBmp != null && thumbnailView.mThumbnailData != null) {
                    thumbnailView.mThumbnailData!!.thumbnail = thumbnailBmp
                }
                LogUtils.d(TAG, "release(), refresh")
                thumbnailView.setOnlyDrawDimming(false)
                
                thumbnailView.setWaitNextDraw(true)
                thumbnailView.refresh()
                // If postNextDraw returns false, no draw callback will fire, so the task is
                // launched right away. Either way launchTask runs once.
                if (!OplusViewUtils.postNextDraw(thumbnailView) { launchTask(recentsView, taskViewImpl) }) {
                    launchTask(recentsView, taskViewImpl)
                }
            }
        }
        return true
    }
}
