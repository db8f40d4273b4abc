/*
 * Runs a spring from 0 to 1 that shrinks the page indicator's temporary background from an
 * enlarged size to the view's own size, while sliding the view down from 174 pixels above into
 * place. The value holder built in init passes each frame's value to onUpdate, which maps it onto
 * the three ranges. Callers begin the motion with start and can jump it to its end with end.
 */
package com.android.launcher3.search

import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.Utilities
import com.android.quickstep.views.TaskView

class SwipeUpSearchAppSpringAnim(private val mView: OplusPageIndicator) {
    private var mStartTransY = 0f
    private var mEndTransY = 0f
    private var mStartBgWidth = 0f
    private var mEndBgWidth = 0f
    private var mStartBgHeight = 0f
    private var mEndBgHeight = 0f
    private val mSpringAnimation: SpringAnimation

    init {
        mStartTransY = -TRANS_Y
        mEndTransY = 0f
        // The sizes are read once, here, so a view that has not been measured yet gives 0 for
        // every background size; a width of 100 gives a start width of 271 that settles to 100.
        mStartBgWidth = mView.width * BG_WIDTH_FACTOR
        mEndBgWidth = mView.width.toFloat()
        mStartBgHeight = mView.height * BG_HEIGHT_FACTOR
        mEndBgHeight = mView.height.toFloat()
        // SpringAnimation writes each frame's value through setValue, so overriding it is the only
        // hook that turns every frame into an onUpdate call.
        val value = object : FloatValueHolder(0f) {
            override fun setValue(value: Float) {
                super.setValue(value)
                onUpdate(value)
            }
        }
        mSpringAnimation = SpringAnimation(value, 1f).also {
            // A damping ratio below 1 lets the progress overshoot 1 briefly, so the background
            // dips under the view's size and the translation passes 0 before settling.
            it.spring.setDampingRatio(DAMPING_RATIO)
            it.spring.setStiffness(STIFFNESS)
            it.setMinimumVisibleChange(0.00390625f)
        }
    }

    private fun onUpdate(progress: Float) {
        val tempBgWidth = Utilities.mapRange(progress, mStartBgWidth, mEndBgWidth)
        mView.setTempBgWidth(tempBgWidth)

        val tempBgHeight = Utilities.mapRange(progress, mStartBgHeight, mEndBgHeight)
        mView.setTempBgHeight(tempBgHeight)

        val translationY = Utilities.mapRange(progress, mStartTransY, mEndTransY)
        mView.translationY = translationY
    }

    fun end() {
        // Jumping a running spring to its final value of 1 leaves the end sizes and zero
        // translation applied.
        mSpringAnimation.skipToEnd()
    }

    fun start() {
        // The safe call skips the cancel when the view has no indicator entry.
        mView.getIndicatorEntry()?.cancelReplaceAnimation()
        mSpringAnimation.start()
    }

    companion object {
        private const val DISABLE = true
        private const val BG_WIDTH_FACTOR = 2.71f
        private const val BG_HEIGHT_FACTOR = 1.37f
        private const val TRANS_Y = 174f
        private const val STIFFNESS = 200f
        private const val DAMPING_RATIO = 0.74f

        @JvmStatic
        fun isDockSearch(runningTaskView: TaskView?): Boolean {
            return false
        }
    }
}
