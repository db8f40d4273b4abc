/*
 * Declares what a task view touch controller hands to a layout's delegate: intercepted and plain
 * touch events, the start, moves and end of a drag, the end of the current animation with its task
 * id, and a task launch animation built from a duration and an interpolator.
 */
package com.oplus.quickstep.delegates.interfaces

import android.view.MotionEvent
import android.view.animation.Interpolator
import com.android.launcher3.anim.PendingAnimation

/**
 * What the task view touch controller asks of the layout when a task view is dragged up (dismiss)
 * or down (launch).
 */
interface ITaskTouchDelegate {

    fun clearState()

    fun abortRecentsScroll()

    fun createTaskLaunchAnimation(duration: Long, interpolator: Interpolator): PendingAnimation

    fun onControllerInterceptTouchEvent(ev: MotionEvent?): Boolean

    fun onControllerTouchEvent(ev: MotionEvent?): Boolean

    fun onCurrentAnimationEnd(wasSuccess: Boolean, taskId: Int)

    fun onDrag(displacement: Float): Boolean

    fun onDragStart(start: Boolean, startDisplacement: Float)

    fun onDragEnd(v: Float)

    fun onTaskViewDragEnd(v: Float, goingToEnd: Boolean, animationDuration: Long)
}
