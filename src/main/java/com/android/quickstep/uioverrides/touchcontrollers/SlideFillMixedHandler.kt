/*
 * Combines a vertical fill move with either a slide-up or slide-down dismiss move into one
 * secondary dismiss translation on a task view, while the horizontal fill move is applied on its
 * own. Each vertical setter stores its distance and then recomputes the sum, so the stored
 * distances and direction flags at that moment decide the result. The two direction flags exclude
 * each other, and the fill count flips which row a task view is treated as belonging to. reset
 * returns every distance, flag, counter and identifier to its starting value.
 */
package com.android.quickstep.uioverrides.touchcontrollers

import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView

class SlideFillMixedHandler {
    /**
     * Last distances passed to the move setters; updateDismissTranslationY adds at most one of the
     * slide distances to verticalFillDistance.
     */
    private var slideDownDistance = 0f
    private var slideUpDistance = 0f
    private var verticalFillDistance = 0f
    fun getFillCount(): Int = fillCount

    fun setFillCount(value: Int) {
        fillCount = value
    }

    @get:JvmName("fillCountProp")
    @set:JvmName("setFillCountProp")
    var fillCount = 0
    var fillControllerIdentifies = ""
    fun setDismissed(value: Boolean) {
        isDismissed = value
    }

    @set:JvmName("setDismissedProp")
    var isDismissed = false
    fun setSlidingDown(value: Boolean) {
        isSlidingDown = value
    }

    /**
     * Setting true also clears isSlidingUp, so only one direction stays active; setting false
     * leaves the other flag as it was.
     */
    @set:JvmName("setSlidingDownProp")
    var isSlidingDown = false
        set(isSlidingDown) {
            field = isSlidingDown
            if (isSlidingDown) {
                isSlidingUp = false
            }
        }
    fun setSlidingUp(value: Boolean) {
        isSlidingUp = value
    }

    @set:JvmName("setSlidingUpProp")
    var isSlidingUp = false
        set(isSlidingUp) {
            field = isSlidingUp
            if (isSlidingUp) {
                isSlidingDown = false
            }
        }
    var slideControllerIdentifies = ""

    private fun updateDismissTranslationY(taskView: OplusTaskViewImpl) {
        // If both flags are set, the translation is left unchanged.
        if (isSlidingUp && isSlidingDown) {
            return
        }
        // Example: fill 40 and slide-up -120 give a translation of -80; the slide-down distance is
        // ignored while sliding up.
        if (isSlidingUp) {
            taskView.secondaryDissmissTranslationProperty
                .setValue(taskView, verticalFillDistance + slideUpDistance)
        } else if (isSlidingDown) {
            taskView.secondaryDissmissTranslationProperty
                .setValue(taskView, verticalFillDistance + slideDownDistance)
        } else {
            // With neither direction active, the state comes from the created launcher activity;
            // if there is no activity or state, the translation falls back to the fill distance
            // alone.
            val state = Launcher.ACTIVITY_TRACKER.getCreatedActivity()?.stateManager?.state
            // A dismissed task keeps its slide-up offset while the launcher is in one of these states
            if (state != null && (state == LauncherState.NORMAL
                        || state == LauncherState.ALL_APPS
                        || state == LauncherState.TOGGLE_BAR) && isDismissed) {
                taskView.secondaryDissmissTranslationProperty
                    .setValue(taskView, verticalFillDistance + slideUpDistance)
            } else {
                taskView.secondaryDissmissTranslationProperty.setValue(taskView, verticalFillDistance)
            }
        }
    }

    /**
     * Example: a task view in the top-row id set reports true with fillCount 2 and false with
     * fillCount 3; a negative odd count also flips it, since its remainder is -1.
     */
    fun isTopRowTaskViewCurrent(taskView: OplusTaskViewImpl, recentView: RecentsView<*, *>): Boolean {
        var contains = recentView.mTopRowIdSet.contains(taskView.taskViewId)
        // an odd number of fills swaps the task view into the other row
        if (fillCount % 2 != 0) {
            contains = !contains
        }
        return contains
    }

    fun reset() {
        slideControllerIdentifies = ""
        fillControllerIdentifies = ""
        fillCount = 0
        isSlidingUp = false
        isSlidingDown = false
        verticalFillDistance = 0f
        slideDownDistance = 0f
        slideUpDistance = 0f
        isDismissed = false
    }

    /**
     * The horizontal distance is written directly to the primary property and is not stored, so
     * reset does not clear it.
     */
    fun setFillHorizontalMove(taskView: OplusTaskViewImpl, moveValue: Float) {
        taskView.primaryDismissTranslationProperty.setValue(taskView, moveValue)
    }

    fun setFillVerticalMove(taskView: OplusTaskViewImpl, moveValue: Float) {
        verticalFillDistance = moveValue
        updateDismissTranslationY(taskView)
    }

    fun setSlideDownMove(taskView: OplusTaskViewImpl, moveValue: Float) {
        slideDownDistance = moveValue
        updateDismissTranslationY(taskView)
    }

    fun setSlideUpDismissMove(taskView: OplusTaskViewImpl, moveValue: Float) {
        slideUpDistance = moveValue
        updateDismissTranslationY(taskView)
    }
}
