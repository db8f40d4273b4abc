/*
 * Runs a recents task view inside an OplusPanoramaLayout, and uses that parent for its recents
 * view, panorama launches and per-task sizing. Clicks and animated launches of panorama tasks go
 * to the parent's launchPanoramaTasksAnimatedIfNeed. Other tasks, or a failed parent launch, use
 * the inherited behaviour. Inflation collapses the header and sets thumbnail fit flags, and
 * updateTaskSize takes the size from the parent's taskRectMap.
 */
package com.android.quickstep.views

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.android.launcher.backup.statistics.ResultLogger
import com.android.statistics.RecentStatisticsRecorder
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.RunnableList
import com.oplus.quickstep.panorama.PanoramaTaskManager

class OplusPanoramaTaskView : OplusTaskViewImpl {
    companion object {
        private const val TAG = "OplusPanoramaTaskView"
    }

    /**
     * Stays -1 until assigned, and only code in this module can assign it.
     */
    var panoramaTaskViewId: Int = -1
        internal set

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Returns null when the parent is not an OplusPanoramaLayout, so the startHome callbacks below
     * do nothing.
     */
    override fun getRecentsView(): RecentsView<*, *>? {
        return (parent as? OplusPanoramaLayout)?.recentsView
    }

    override fun getMenuBtnPosition(): Point? {
        // Without an orientation handler this returns a point at 0,0 instead of null.
        val handler = pagedOrientationHandler ?: return Point()
        // The view's own bounds give the size, so left 100 and right 500 give w = 400.
        val rectTemp = Rect(left, top, right, bottom)
        val w = rectTemp.width()
        val h = rectTemp.height()

        return Point(
            handler.getOplusTaskMenuBtnX(mStackMenuBtn, mHeader, w),
            handler.getOplusTaskMenuBtnY(mStackMenuBtn, mSnapshotView, h)
        )
    }

    override fun getViewOnClickListener(): View.OnClickListener {
        val oriListener = super.getViewOnClickListener()
        return View.OnClickListener { v ->
            if (isAnimatingToDismiss) {
                ResultLogger.log(
                    task?.id,
                    "animating to dismiss, ignore click, ",
                    TAG
                )
                return@OnClickListener
            }
            if (PanoramaTaskManager.isTaskInPanoramaState(task)) {
                val parent = parent as OplusPanoramaLayout
                // The parent may call startHome itself; false means it did not launch, so the
                // default click handling runs instead.
                val isSuccess = parent.launchPanoramaTasksAnimatedIfNeed(
                    { recentsView?.startHome() }, task?.id
                )
                if (isSuccess) {
                    LogUtils.i(TAG, "PanoramaTaskView Clicked. Task:" + task?.id + " is in panorama state")
                } else {
                    oriListener.onClick(v)
                }
            } else {
                oriListener.onClick(v)
            }
            // Runs after either launch path, but not for a click ignored during the dismiss
            // animation.
            RecentStatisticsRecorder.updateTaskClickRecord(this)
        }
    }

    override fun launchTaskAnimated(): RunnableList? {
        // The default launch is used only when the task is not in panorama state and is either
        // null or not the model's panorama full-screen task.
        if (!PanoramaTaskManager.isTaskInPanoramaState(task) &&
            (task == null || task?.key?.id != recentsView?.mModel?.getPanoramaFullScreenTaskId())) {
            return super.launchTaskAnimated(null)
        }

        val parent = parent as OplusPanoramaLayout
        parent.launchPanoramaTasksAnimatedIfNeed(
            { recentsView?.startHome() }, task?.id
        )
        // Nothing is added to the returned list, whatever the parent did.
        return RunnableList()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Collapse the header view to zero size
        val params = mHeader.layoutParams
        params.width = 0
        params.height = 0
        mHeader.layoutParams = params

        setThumbnailTopMargin(0)
        mKeepPivotCenter = true
        thumbnail.mFitSnapshotSize = true
    }

    override fun onTaskListVisibilityChanged(visible: Boolean, changes: Int) {
        // The incoming changes value is dropped; the superclass always gets 2.
        super.onTaskListVisibilityChanged(visible, 2)
    }

    fun resetNoGridTaskPanoramaTransX() {
        // The offset is cleared before translation is reapplied, so the old panorama shift no
        // longer counts.
        mNoGridTaskPanoramaTransX = 0f
        applyTranslationX()
    }

    override fun updateTaskSize() {
        val taskView = parent as? OplusPanoramaLayout

        if (taskView == null) {
            LogUtils.i(TAG, "updateTaskSize: parent is not OplusPanoramaLayout")
            return
        }

        // With no entry for this task, the current size is kept.
        val taskSize = taskView.taskRectMap[task] as Rect?
        if (taskSize == null) {
            LogUtils.i(TAG, "updateTaskSize: taskRectMap[" + task?.packageName + "] is null")
            return
        }

        val width = taskSize.width()
        val height = taskSize.height()

        val params = layoutParams
        // The layout params are reassigned only when a dimension changes, so a relayout is
        // requested only then.
        if (params.width != width || params.height != height) {
            params.width = width
            params.height = height
            layoutParams = params

            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG, "updateTaskSize: task=" + mTask?.packageName + " taskWidth = " + layoutParams.width +
                            ", taskHeight = " + layoutParams.height)
            }
        }
    }
}
