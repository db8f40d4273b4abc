/*
 * Builds the slide-up dismiss animation for a task view as one PendingAnimation holding two value
 * animators: alpha from a caller-supplied start value to 0, and displacement from a
 * caller-supplied start value to a target derived from the view's height, top and current row.
 * Each animator records its latest value, lets an optional interceptor suppress it, and otherwise
 * forwards it to the lifecycle listeners held by the SlideValueAnim base. Row membership comes
 * from the task view's mixed handler, so the fill count at construction time fixes both target and
 * duration. The finished set is stored in animSet.
 */
package com.android.quickstep.uioverrides.touchcontrollers

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import com.android.launcher3.R
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.SpringProperty
import com.android.launcher3.util.DynamicResource
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.plugins.ResourceProvider
import com.oplus.basecommon.log.LogUtils

/**
 * The base tag is the caller name joined to the class name with '@'. animInitValues must hold
 * alpha at index 0 and displacement at index 1; with fewer values, init throws
 * ArrayIndexOutOfBoundsException.
 */
class SlideUpDismissValueAnim (caller: String, context: Context,
                                              taskView: TaskView, vararg animInitValues: Float
): SlideValueAnim("$caller@${SlideUpDismissValueAnim::class.simpleName}", taskView) {

    companion object {
        private const val SLIDE_UP_ALPHA_TARGET_VALUE = 0f
        const val SLIDE_UP_DISMISS_ALPHA_ANIM = "slide_up_dismiss_alpha_anim"
        const val SLIDE_UP_DISMISS_DISPLACEMENT_ANIM = "slide_up_dismiss_displacement_anim"
        private const val ALPHA_ANIM_INIT_VALUE_INDEX = 0
        private const val DISPLACEMENT_ANIM_INIT_VALUE_INDEX = 1
        private const val DEFAULT_DAMPING_RATIO = 0.99f
        private const val DEFAULT_STIFFNESS = 246.74f

        // The top row and the bottom row duration coefficient
        private const val TOP_ROW_DURATION_COEFFICIENT = 2L
        private const val BOTTOM_ROW_DURATION_COEFFICIENT = 2L
        /**
         * Negates the distance so the target translation points upward in view coordinates.
         */
        private const val DISPLACEMENT_TARGET_VALUE_COEFFICIENT = -1


        /**
         * Returns 0 when the view is not an OplusTaskViewImpl or its parent is not a RecentsView.
         * Example: height 600 and top 200 give -800 in the top row, and -900 outside it with a row
         * height difference of 100.
         */
        private fun getDisplacementTargetValue(taskView: TaskView): Float {
            val oplusTaskView = taskView as? OplusTaskViewImpl ?: return 0f
            var recentsView: RecentsView<*, *>? = null
            if (oplusTaskView.parent is RecentsView<*, *>) {
                recentsView = oplusTaskView.parent as RecentsView<*, *>
            }
            if (recentsView == null) {
                return 0f
            }
            val isTopRow = oplusTaskView.mixedHandler.isTopRowTaskViewCurrent(
                    oplusTaskView, recentsView)
            // a task view outside the top row also travels the row height difference
            val height = oplusTaskView.measuredHeight
            val y = oplusTaskView.top.toFloat()
            val diff = recentsView.mTopBottomRowHeightDiff.toFloat()
            return (height.toFloat() + y + if (isTopRow) 0f else diff) *
                    DISPLACEMENT_TARGET_VALUE_COEFFICIENT

        }

        /**
         * Uses the same guards as the displacement target and returns 0 ms for them. Outside the
         * top row, a measured height of 600 gives 1200 ms; in the top row the constant 2 is
         * returned.
         */
        private fun getDuration(taskView: TaskView): Long {
            val oplusTaskView = taskView as? OplusTaskViewImpl ?: return 0
            var recentsView: RecentsView<*, *>? = null
            if (oplusTaskView.parent is RecentsView<*, *>) {
                recentsView = oplusTaskView.parent as RecentsView<*, *>
            }
            if (recentsView == null) {
                return 0
            }
            val isTopRow = oplusTaskView.mixedHandler.isTopRowTaskViewCurrent(
                    oplusTaskView, recentsView)
            // if the task view is currently in bottom row
            return if (!isTopRow) oplusTaskView.measuredHeight * BOTTOM_ROW_DURATION_COEFFICIENT
                                    else TOP_ROW_DURATION_COEFFICIENT
        }
    }

    fun setAlphaUpdateInterceptor(value: AnimUpdateInterceptor?) {
        alphaUpdateInterceptor = value
    }

    /**
     * Renamed so Java sees this property setter and the explicit setAlphaUpdateInterceptor under
     * different names.
     */
    @set:JvmName("setAlphaUpdateInterceptorProp")
    var alphaUpdateInterceptor: AnimUpdateInterceptor? = null
    fun setDisplacementUpdateInterceptor(value: AnimUpdateInterceptor?) {
        displacementUpdateInterceptor = value
    }

    @set:JvmName("setDisplacementUpdateInterceptorProp")
    var displacementUpdateInterceptor: AnimUpdateInterceptor? = null

    /**
     * -1 marks that no alpha value has yet passed the interceptor.
     */
    var actualUpdatedAlpha = -1f
    var initAlpha = 0f
        private set
    var targetAlpha = 0f
        private set
    /**
     * Holds every animated alpha, including intercepted ones, while actualUpdatedAlpha changes
     * only for values that pass.
     */
    var updatedAlpha = -1f
        private set

    init {
        // Row-dependent target and duration are computed once here, so later fill changes do not
        // alter a running animation.
        val duration = getDuration(taskView)
        initAlpha = animInitValues[ALPHA_ANIM_INIT_VALUE_INDEX]
        targetAlpha = SLIDE_UP_ALPHA_TARGET_VALUE
        initDisplacement = animInitValues[DISPLACEMENT_ANIM_INIT_VALUE_INDEX]
        targetDisplacement = getDisplacementTargetValue(taskView)
        LogUtils.i(tag, "init($duration), $this")

        // Both animators share this duration, and each is added with its own SpringProperty.
        val slideUpDismissAnim = PendingAnimation(duration)

        // slide up alpha animations
        val alphaAnimator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat(
                SLIDE_UP_DISMISS_ALPHA_ANIM, initAlpha, targetAlpha))
        alphaAnimator.interpolator = Interpolators.ACCEL_2
        // Non-Float animated values are ignored. An intercepted value is kept in updatedAlpha but
        // is neither stored as actual nor sent to listeners.
        alphaAnimator.addUpdateListener { anim ->
            val value = anim.animatedValue as? Float
            if (value != null) {
                updatedAlpha = value
                val interceptor = alphaUpdateInterceptor
                if (interceptor != null && interceptor.isIntercept(updatedAlpha)) {
                    return@addUpdateListener
                }
                actualUpdatedAlpha = updatedAlpha
                for (listener in animLifecycleListeners) {
                    listener.onAnimUpdate(this, anim, actualUpdatedAlpha)
                }
            }
        }
        slideUpDismissAnim.add(alphaAnimator, SpringProperty.DEFAULT)

        // slide up displacement animations
        val valueAnimator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat(SLIDE_UP_DISMISS_DISPLACEMENT_ANIM,
                initDisplacement, targetDisplacement))
        // slide up dismiss animation interpolator is linear
        valueAnimator.interpolator = Interpolators.LINEAR
        valueAnimator.addUpdateListener { anim ->
            val value = anim.animatedValue as? Float
            if (value != null) {
                updatedDisplacement = value
                val interceptor = displacementUpdateInterceptor
                if (interceptor != null && interceptor.isIntercept(updatedDisplacement)) {
                    // keep the first intercepted value so the actual displacement is never left unset
                    if (actualUpdatedDisplacement == -1f) {
                        actualUpdatedDisplacement = updatedDisplacement
                    }
                    return@addUpdateListener
                }
                // Listeners receive only values that passed the interceptor, with the animator
                // that produced them.
                actualUpdatedDisplacement = updatedDisplacement
                for (listener in animLifecycleListeners) {
                    listener.onAnimUpdate(this, anim, actualUpdatedDisplacement)
                }
            }
        }
        // restore the task view's alpha once the animation ends
        slideUpDismissAnim.addEndListener { taskView.multiAlpha.get(6).value = 1f }
        // Damping and stiffness come from dynamic resources when a provider and value exist,
        // otherwise from the defaults 0.99 and 246.74.
        val oplusSpringProperty = SpringProperty(2)
        val res: ResourceProvider? = DynamicResource.provider(context)
        oplusSpringProperty.setDampingRatio(res?.getFloat(
                R.dimen.dismiss_task_trans_y_damping_ratio) ?: DEFAULT_DAMPING_RATIO)
        oplusSpringProperty.setStiffness(res?.getFloat(
                R.dimen.oplus_dismiss_task_trans_y_stiffness) ?: DEFAULT_STIFFNESS)
        slideUpDismissAnim.add(valueAnimator, oplusSpringProperty)
        // animSet is assigned only after both animators and the end listener are attached.
        animSet = slideUpDismissAnim
    }

    /**
     * The displacement target and the updated displacement values are not printed by this
     * override.
     */
    override fun toString(): String {
        return "initAlpha=${initAlpha}, targetAlpha=${targetAlpha}, " +
                "initDisplacement=${initDisplacement}, " +
                "updatedAlpha=${updatedAlpha}, actualUpdatedAlpha=${actualUpdatedAlpha}" +
                ", ${super.toString()}"
    }

}
