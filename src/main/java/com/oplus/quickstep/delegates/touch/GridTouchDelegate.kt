/*
 * Extends the shared task drag delegate for the grid layout and listens to its own scroll
 * controller. One static flag marks a grid drag in progress: onDragStart raises it, and clearState
 * or the scroll controller's onScrollEnd lowers it. The offset arrays and the dismissed-index list
 * are made lazily as tasks are dismissed. resetAdaptiveWidthInfo zeroes the two row widths.
 */
package com.oplus.quickstep.delegates.touch

import com.android.launcher3.BaseDraggingActivity
import com.android.quickstep.uioverrides.touchcontrollers.OplusTaskViewTouchControllerImpl
import com.android.quickstep.uioverrides.touchcontrollers.controller.ScrollController
import com.android.quickstep.uioverrides.touchcontrollers.controller.ScrollControllerListener

/**
 * Task view dragging in the grid layout, where dismissing a task moves the tasks of its row; the
 * scroll controller scrolls the grid after a dismissal to keep it filled.
 */
class GridTouchDelegate<T : BaseDraggingActivity>(controller: OplusTaskViewTouchControllerImpl<T>) :
    TaskTouchControllerDelegate<T>(controller), ScrollControllerListener {

    /**
     * Created with this delegate as its listener, so its scroll end reaches onScrollEnd here.
     */
    val scrollController = ScrollController(this)

    /** The horizontal offset of each grid task view when the drag started. */
    var originHorizontalOffset: FloatArray? = null

    /** How far each grid task view moves horizontally after the dismissal. */
    var horizontalMoveOffset: FloatArray? = null

    /** The indexes of the task views dismissed by the drag. */
    var dismissIdxArr: ArrayList<Int>? = null

    /** The grid task view under the finger (the one the controller drags), if any. */
    val touchingTaskView: com.android.quickstep.views.OplusTaskViewImpl?
        get() = mController.mTaskBeingDragged as? com.android.quickstep.views.OplusTaskViewImpl

    var firstRowAccumulatedWidth = 0f
    var secondRowAccumulatedWidth = 0f

    /**
     * Before the grid fills in after the dismissal of the task view at [dismissedIndex]: makes the
     * move offsets (one per task view, none moved yet) unless there are some, and notes the index.
     */
    fun initHorizontalFillOffsetIfNeeded(dismissedIndex: Int) {
        if (horizontalMoveOffset == null) {
            // Sized to cover every origin offset and the dismissed index. With no origin offsets
            // and index 3 the array holds 4 zeroes; with 6 origin offsets and index 2 it holds 6.
            horizontalMoveOffset = FloatArray(maxOf(originHorizontalOffset?.size ?: 0, dismissedIndex + 1))
        }
        val dismissed = dismissIdxArr ?: ArrayList<Int>().also { dismissIdxArr = it }
        // Each index is kept once, however often the same task is reported.
        if (!dismissed.contains(dismissedIndex)) {
            dismissed.add(dismissedIndex)
        }
    }

    /** Forgets the widths the rows added up (task views of adaptive width). */
    fun resetAdaptiveWidthInfo() {
        firstRowAccumulatedWidth = 0f
        secondRowAccumulatedWidth = 0f
    }

    override fun clearState() {
        super.clearState()
        isHandlingGridTaskViewTouch = false
    }

    override fun onDragStart(start: Boolean, startDisplacement: Float) {
        // Raised before the base drag start runs, so it already reads true there.
        isHandlingGridTaskViewTouch = true
        super.onDragStart(start, startDisplacement)
    }

    override fun onScrollEnd() {
        isHandlingGridTaskViewTouch = false
    }

    /**
     * Static, so every grid delegate shares the flag, and one instance's clearState lowers it for
     * all of them.
     */
    companion object {
        /** Whether a grid task view is being dragged, when the panel does not scroll. */
        @JvmStatic
        var isHandlingGridTaskViewTouch = false
    }
}
