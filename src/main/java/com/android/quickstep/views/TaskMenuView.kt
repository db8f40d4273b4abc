package com.android.quickstep.views

import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.android.launcher3.AbstractFloatingView
import android.view.ViewGroup
import com.android.launcher3.BaseActivity
import com.android.launcher3.BaseDraggingActivity

/**
 * The menu of actions shown over a task's card. It is opened for one task container, placed
 * around its task view and closed when touched outside.
 */
open class TaskMenuView(context: Context, attrs: AttributeSet?) : AbstractFloatingView(context, attrs) {

    @JvmField
    protected val mActivity: BaseDraggingActivity = BaseActivity.fromContext(context)

    @JvmField
    protected var mTaskView: TaskView? = null

    @JvmField
    protected var mTaskContainer: TaskView.TaskIdAttributeContainer? = null

    @JvmField
    protected var mOpenCloseAnimator: AnimatorSet = AnimatorSet()

    override fun isOfType(type: Int): Boolean = (type and TYPE_TASK_MENU) != 0

    override fun handleClose(animate: Boolean) {
        if (animate) {
            animateOpenOrClosed(true)
        } else {
            closeComplete()
        }
    }

    override fun onControllerInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (!isEventOverMenu(ev)) {
                close(true)
                return true
            }
        }
        return false
    }

    override fun onControllerTouchEvent(ev: MotionEvent): Boolean = false

    private fun isEventOverMenu(ev: MotionEvent): Boolean {
        val loc = IntArray(2)
        getLocationOnScreen(loc)
        return ev.rawX >= loc[0] && ev.rawX < loc[0] + width && ev.rawY >= loc[1] && ev.rawY < loc[1] + height
    }

    /** Shows the menu for [taskContainer]; false when there is nothing to show. */
    open fun populateAndShowForTask(taskContainer: TaskView.TaskIdAttributeContainer): Boolean {
        if (isAttachedToWindow) return false
        mTaskContainer = taskContainer
        mTaskView = taskContainer.taskView
        (mActivity.getDragLayer() as ViewGroup).addView(this)
        if (!populateAndLayoutMenu()) return false
        orientAroundTaskView(taskContainer)
        animateOpen()
        return true
    }

    open fun populateAndLayoutMenu(): Boolean {
        val container = mTaskContainer ?: return false
        addMenuOptions(container)
        return true
    }

    open fun addMenuOptions(taskContainer: TaskView.TaskIdAttributeContainer) {}

    /** Places the menu over the task view's top-left corner. */
    open fun orientAroundTaskView(taskContainer: TaskView.TaskIdAttributeContainer) {
        val tv = taskContainer.taskView
        val loc = IntArray(2)
        tv.getLocationInWindow(loc)
        setPosition(loc[0].toFloat(), loc[1].toFloat(), 0)
    }

    open fun setPosition(originalX: Float, originalY: Float, overscrollShift: Int) {
        x = originalX + overscrollShift
        y = originalY
    }

    open fun animateOpen() {
        animateOpenOrClosed(false)
        mIsOpen = true
    }

    open fun animateOpenOrClosed(closing: Boolean) {
        if (mOpenCloseAnimator.isRunning) mOpenCloseAnimator.end()
        alpha = if (closing) 0f else 1f
        if (closing) closeComplete()
    }

    /** Removes the menu from its parent once it is closed. */
    open fun closeComplete() {
        mIsOpen = false
        (parent as? ViewGroup)?.removeView(this)
    }

    open fun onRotationChanged() {
        if (mOpenCloseAnimator.isRunning) mOpenCloseAnimator.end()
        if (mIsOpen) {
            mTaskContainer?.let { orientAroundTaskView(it) }
        }
    }

    open fun onScrollChanged() {
        mTaskContainer?.let { orientAroundTaskView(it) }
    }

    /** Where the open animation grows from, as a share of the menu's size. */
    open fun getPivotFactor(): Float = 0f
}
