/*
 * Turns gesture callbacks into a click-or-scroll outcome on a shared ClickDetector. A single tap
 * marks it successful and posts its click action. Any scroll marks it failed and hands its scroll
 * action to the main executor.
 */
package com.android.quickstep.touch

import android.view.GestureDetector
import android.view.MotionEvent
import com.android.common.util.AppFeatureUtils
import com.oplus.basecommon.thread.Executors

class ClickDetectorGestureListener(
    private val detector: TaskViewInterruptAnimTouchController.ClickDetector
) : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        Executors.MAIN_EXECUTOR.post { detector.doOnClick?.run() }
        detector.state = TaskViewInterruptAnimTouchController.ClickDetector.STATE_SUCCESS
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        detector.state = TaskViewInterruptAnimTouchController.ClickDetector.STATE_FAILED
        // With the spring-interrupt feature on, the scroll action goes through execute instead of
        // post, and false is returned, so the scroll is not reported as consumed.
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            Executors.MAIN_EXECUTOR.execute { detector.doOnScroll?.run() }
            return false
        } else {
            Executors.MAIN_EXECUTOR.post { detector.doOnScroll?.run() }
            return true
        }
    }
}
