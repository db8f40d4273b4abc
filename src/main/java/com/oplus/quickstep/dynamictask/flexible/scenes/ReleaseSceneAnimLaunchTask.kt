/*
 * Releases a flexible task view at the end of a gesture by launching its task from recents.
 * release either detaches at once, when the wrapper is showing without task info, or hands off to
 * launchByAsync. That path records launch statistics, captures a snapshot on the dynamic-task
 * executor and redraws the thumbnail on the main handler. Only after the next draw, or at once
 * when that post fails, does it start the activity asynchronously. Other helpers offer alternative
 * paths: a launch driven by the adjacent-page animation, one run in the activity's lifecycle
 * coroutine scope, and plain snapshot or release paths that show the thumbnail and return false.
 * Launch results come back through callbacks that report failure on the task view or clear the
 * task's recorder entry.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import android.animation.Animator
import android.content.Context
import android.os.Trace
import androidx.lifecycle.lifecycleScope
import com.android.common.debug.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.android.quickstep.OplusViewUtils
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskThumbnailViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.statistics.LauncherStatistics
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.launcher.lifecycle.LauncherOccludesActivityWatchEvent
import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.util.OplusExecutors
import kotlinx.coroutines.launch

class ReleaseSceneAnimLaunchTask(wrapper: FlexibleTaskViewWrapper) :
    FlexibleTaskReleaseScene(wrapper) {

    override fun release(recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        LogUtils.d(
            TAG, "release(), " +
                    "attachedTaskView=${wrapper.attachedTaskView}, isLandscape=${wrapper.isLandscape}"
        )

        // Showing with no flexible task info leaves nothing to launch, so detach(false) ends the
        // scene and true is returned without starting any activity.
        if (wrapper.isShowing && wrapper.flexibleTaskInfo == null) {
            LogUtils.d(TAG, "release(), start but no reparent.")
            wrapper.detach(false)
            return true
        }

        // Every other case returns launchByAsync's result, which is false when there is no
        // attached view or no suitable thumbnail.
        return launchByAsync(recentsView)
    }

    /**
     * Launches once the adjacent-page animation ends. The wrapper stays releasing for the
     * animation's duration, and the clear-all button plays its exit when the animation starts. On
     * end the task is started synchronously by flexibleTaskId. Returns false only when there is no
     * attached task view.
     */
    private fun launchTaskByView(recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        val taskView = wrapper.attachedTaskView ?: return false

        wrapper.setReleasing(true)

        val adjacentAnim = recentsView.createAdjacentPageAnimForTaskLaunch(taskView, null)
        adjacentAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                recentsView.mClearAllButton.playExitAnimator(
                    false,
                    "$TAG-launchTaskByView"
                )
            }

            override fun onAnimationEnd(animation: Animator) {
                wrapper.setReleasing(false)
                val result = ActivityManagerWrapper.getInstance()
                    .startActivityFromRecents(wrapper.flexibleTaskId, null)
                LogUtils.d(TAG, "startLaunchAnim(), onEnd, result=$result")
                if (result) {
                    // A task with no key yields -1 as the id passed to clearTaskRecorderIfNeeded.
                    val id = taskView.task?.key?.id ?: -1
                    OplusSpecialListHelper.getInstance().clearTaskRecorderIfNeeded(id)

                    // 当前最近任务需要开启动画的情况才需要置为 true
                    if (recentsView.springAnimToRecent) {
                        recentsView.setWaitTaskAnimationStart(true)
                    }
                } else {
                    taskView.notifyTaskLaunchFailed("startLaunchAnim")
                }

                // Detach runs whether the start succeeded or failed, so the scene ends once the
                // animation finishes.
                wrapper.detach()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        adjacentAnim.start()
        return true
    }

    /**
     * The launch runs in the activity's lifecycleScope, so it is tied to the activity's lifecycle.
     * Both the view and its task key must exist, or false is returned before anything is
     * scheduled.
     */
    private fun launchTaskByDelay(recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        val taskView = wrapper.attachedTaskView ?: return false
        val key = taskView.task?.key ?: return false
        recentsView.mActivity.lifecycleScope.launch {
            wrapper.setReleasing(true)

            // The base scene's release runs before the launch options are built.
            super.release(recentsView)

            LogUtils.d(TAG, "launchTaskByDelay(), start tasks.")
            val laun = recentsView.mActivity.getActivityLaunchOptions(taskView, null)
            // A view with no display falls back to display id 0.
            laun.options.setLaunchDisplayId(taskView.display?.displayId ?: 0)

            val asyncResultCallback: (Boolean) -> Unit = {
                if (!it) {
                    taskView.notifyTaskLaunchFailed("startLaunchAnim")
                } else {
                    OplusSpecialListHelper.getInstance().clearTaskRecorderIfNeeded(key.id)
                }
            }

            ActivityManagerWrapper.getInstance()
                .startActivityFromRecentsAsyncByClick(
                    key,
                    laun.options,
                    { asyncResultCallback(it) },
                    taskView.handler
                )
        }

        return true
    }

    /**
     * Precondition: the attached view's thumbnail must be an OplusTaskThumbnailViewImpl, because
     * waitNextDraw and onlyDrawDimming are set on it below.
     */
    private fun launchByAsync(recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        val taskView = wrapper.attachedTaskView ?: return false
        val thumbView = taskView.thumbnail as? OplusTaskThumbnailViewImpl
        if (thumbView == null) {
            return false
        }

        // Statistics, the last-started package and the launchFromRecent flag are set on the
        // caller's thread before any background work starts.
        launchTaskSetup(recentsView.context, taskView.task)
        OplusExecutors.DYNAMIC_TASK_EXECUTOR.execute {
            // The snapshot is taken off the main thread, and the view changes below are posted
            // back to the main handler.
            val snapshot = getThumbnailBySnapshot()
            wrapper.mainHandler.post {
                LogUtils.d(TAG, "launchByAsync(), refresh.")
                // A null snapshot keeps the current thumbnail bitmap, but the refresh still runs.
                if (snapshot != null) {
                    thumbView.mThumbnailData?.thumbnail = snapshot
                }
                // These flags are set before refresh() so that the redraw triggered below sees
                // them.
                thumbView.waitNextDraw = true
                thumbView.onlyDrawDimming = false
                Trace.traceBegin(
                    Trace.TRACE_TAG_VIEW,
                    "$TAG#refresh"
                )
                thumbView.refresh()
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                val posted = OplusViewUtils.postNextDraw(
                    thumbView
                ) {
                    startTask(recentsView, taskView)
                }
                // If the next-draw callback could not be posted, the task starts immediately, so
                // the launch does not depend on a draw happening.
                if (!posted) {
                    startTask(recentsView, taskView)
                }
            }
        }

        // True means the launch was scheduled, not that it succeeded; the outcome arrives through
        // startTask's callback.
        return true
    }

    /**
     * Builds launch options for taskView and starts its task on the dynamic-task executor; it
     * returns silently when the task has no key.
     */
    private fun startTask(
        recentsView: OplusRecentsViewImpl<*, *>,
        taskView: TaskView
    ) {
        val laun = recentsView.mActivity.getActivityLaunchOptions(taskView, null)
        val key = taskView.task?.key ?: return
        LogUtils.d(TAG, "startTask(), refresh.")
        laun.options.setLaunchDisplayId(taskView.display?.displayId ?: 0)
        val asyncResultCallback: (Boolean) -> Unit = {
            if (!it) {
                taskView.notifyTaskLaunchFailed("startLaunchAnim")
            } else {
                // 开启一个任务后，释放掉一次监听的限制
                OplusSpecialListHelper.getInstance().clearTaskRecorderIfNeeded(key.id)
            }

            if (it && recentsView.springAnimToRecent) {
                recentsView.setWaitTaskAnimationStart(true)
            }
        }

        // The system call runs off the main thread, and its result callback is delivered on
        // taskView.handler.
        OplusExecutors.DYNAMIC_TASK_EXECUTOR.execute {
            ActivityManagerWrapper.getInstance()
                .startActivityFromRecentsAsyncByClick(
                    key, laun.options,
                    { asyncResultCallback(it) }, taskView.handler
                )
        }
    }

    /**
     * Applies a fresh snapshot to the thumbnail when one is captured, then shows the thumbnail
     * view and detaches. It launches nothing and returns false, even though releasing is set to
     * true.
     */
    private fun launchBySnapshot(): Boolean {
        wrapper.setReleasing(true)
        val snapshot = getThumbnailBySnapshot()
        if (snapshot != null) {
            wrapper.attachedTaskView?.thumbnail?.apply {
                mThumbnailData?.thumbnail = snapshot
                refresh()
            }
        }

        showThumbnailView()
        wrapper.detach()

        return false
    }

    /**
     * Only shows the thumbnail view, leaving the wrapper attached, and returns false.
     */
    private fun launchJustRelease(): Boolean {
        showThumbnailView()
        return false
    }

    /**
     * Records a start-from-task statistic and passes the task's package to the GPU booster; the
     * package is null when the task or its key is missing. It also sets the global
     * launchFromRecent flag.
     */
    private fun launchTaskSetup(context: Context, task: Task?) {
        val statistics = LauncherStatistics.getInstance(context)
        statistics.statStartAppFromTask()

        // 设置最后一个启动的 App 包名
        val launcherBooster = LauncherBooster.gpu
        launcherBooster.setStartAppPackage(task?.key?.packageName)
        // 通过多任务启动应用
        LauncherOccludesActivityWatchEvent.launchFromRecent = true
    }

    companion object {
        private const val TAG: String = "RFT_ReleaseScene_AnimLaunchTask"
    }
}
