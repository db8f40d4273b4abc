/*
 * Builds and drives the slide-down animation of a TaskView as one PendingAnimation. A scale
 * animator runs from the given start to 1.04, and a displacement animator runs to where the view's
 * bottom meets the drag layer's bottom. Each frame's raw value is remapped linearly onto a mapped
 * range and may be dropped by an AnimUpdateInterceptor. Otherwise it is stored as the actual value
 * and handed to every registered SlideAnimLifecycleListener. A listener added at construction
 * rewrites the mapped scale range when the automatic animation starts and restores it on end or
 * pause.
 */
package com.android.quickstep.uioverrides.touchcontrollers

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context

import com.android.launcher3.anim.PendingAnimation
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil

/**
 * animInitValues must hold at least two values, scale at index 0 and displacement at index 1;
 * fewer throws ArrayIndexOutOfBoundsException during construction.
 */
class SlideDownValueAnim(
    caller: String,
    context: Context,
    taskView: TaskView,
    vararg animInitValues: Float
) : SlideValueAnim("$caller@${SlideDownValueAnim::class.simpleName}", taskView) {

    // SlideDownValueAnim动画初始值
    var initScale = animInitValues[SCALE_ANIM_INIT_VALUE_INDEX]
        private set
    /**
     * The mapped range starts equal to the raw range; onAutoAnimStart may move it, and end or
     * pause put it back.
     */
    var mappedInitScale = initScale
        private set
    var targetScale = SLIDE_DOWN_SCALE_TARGET_VALUE
        private set
    var mappedTargetScale = SLIDE_DOWN_SCALE_TARGET_VALUE
        private set

    // SlideDownValueAnim动画实时值
    var updatedScale = -1f
        private set
    var mappedUpdatedScale = -1f
        private set
    /**
     * Changes only when the interceptor lets a frame through, so it holds the last value actually
     * delivered to listeners.
     */
    var actualUpdatedScale = -1f
        private set

    // SlideDownValueAnim动画更新拦截器
    var scaleUpdateInterceptor: AnimUpdateInterceptor? = null
    fun setDisplacementUpdateInterceptor(value: AnimUpdateInterceptor?) {
        displacementUpdateInterceptor = value
    }

    @set:JvmName("setDisplacementUpdateInterceptorProp")
    var displacementUpdateInterceptor: AnimUpdateInterceptor? = null

    companion object {
        const val SLIDE_DOWN_SCALE_ANIM = "slide_down_scale_anim"
        const val SLIDE_DOWN_DISPLACEMENT_ANIM = "slide_down_displacement_anim"
        private const val SCALE_ANIM_INIT_VALUE_INDEX = 0
        private const val DISPLACEMENT_ANIM_INIT_VALUE_INDEX = 1
        private const val SLIDE_DOWN_SCALE_TARGET_VALUE = 1.04f
        private const val MAPPED_DISPLACEMENT_TARGET_VALUE_COEFFICIENT = 0.3f
        const val DEFAULT_STIFFNESS = 194.96f
        const val DEFAULT_DAMPING_RATIO = 0.99f
        private const val DURATION_COEFFICIENT = 2L

        /**
         * 1.Scale动画更新处理方法
         */
        private fun onScaleAnimUpdate(slideAnim: SlideDownValueAnim, anim: ValueAnimator) {
            val retrievedValue = anim.animatedValue
            // A non-Float animatedValue ends the frame without changing any state.
            val updatedScale = (retrievedValue as? Float) ?: return
            slideAnim.updatedScale = updatedScale
            // 实时scale值映射
            val mappedUpdatedScale = mappingUpdatedValue(
                slideAnim.initScale, slideAnim.targetScale,
                slideAnim.mappedInitScale, slideAnim.mappedTargetScale,
                updatedScale
            )
            slideAnim.mappedUpdatedScale = mappedUpdatedScale
            // 更新动画拦截机制
            val isIntercept = slideAnim.scaleUpdateInterceptor?.isIntercept(mappedUpdatedScale)
            // An intercepted frame keeps the new updatedScale and mappedUpdatedScale but leaves
            // actualUpdatedScale unchanged and notifies no listener.
            if (true == isIntercept) {
                return
            }
            // 预处理较以上步骤已经更新
            slideAnim.actualUpdatedScale = slideAnim.mappedUpdatedScale
            slideAnim.getAnimLifecycleListeners().forEach { listener ->
                listener.onAnimUpdate(
                    slideAnim, anim, slideAnim.actualUpdatedScale
                )
            }
        }

        /**
         * 2.Displacement动画更新处理方法
         */
        private fun onDisplacementAnimUpdate(slideAnim: SlideDownValueAnim, anim: ValueAnimator) {
            // Same pipeline as scale: store the raw value, map it, consult the interceptor, then
            // deliver the actual value.
            val updatedValue = anim.animatedValue
            val updatedDisplacement = (updatedValue as? Float) ?: return
            slideAnim.updatedDisplacement = updatedDisplacement
            // 实时displacement值映射
            val mappedUpdatedDisplacement = mappingUpdatedValue(
                slideAnim.initDisplacement, slideAnim.targetDisplacement,
                slideAnim.mappedInitDisplacement, slideAnim.mappedTargetDisplacement,
                updatedDisplacement
            )
            slideAnim.mappedUpdatedDisplacement = mappedUpdatedDisplacement
            // 更新动画拦截机制
            val isIntercept =
                slideAnim.displacementUpdateInterceptor?.isIntercept(mappedUpdatedDisplacement)
            if (true == isIntercept) {
                return
            }
            // 预处理较以上步骤已经更新
            slideAnim.actualUpdatedDisplacement = slideAnim.mappedUpdatedDisplacement
            slideAnim.getAnimLifecycleListeners().forEach { listener ->
                listener.onAnimUpdate(
                    slideAnim, anim, slideAnim.actualUpdatedDisplacement
                )
            }
        }

        /**
         * 3.动画结束时将TaskView的multiAlpha[6]设为1
         */
        private fun setTaskMultiAlpha(taskView: TaskView, animOut: Boolean?) {
            val animator = taskView.multiAlpha[6]
            animator.value = 1f
        }

        /**
         * 4.动画时长，为DragLayer高度的DURATION_COEFFICIENT倍
         */
        private fun getDuration(view: TaskView): Long {
            val recentsView = view.parent as? RecentsView<*, *> ?: return 0L
            val dragLayer = recentsView.mActivity?.dragLayer ?: return 0L
            // E.g. a measured height of 2400 gives 4800; a parent that is not a RecentsView, or a
            // missing drag layer, gives 0.
            return dragLayer.measuredHeight * DURATION_COEFFICIENT
        }

        /**
         * 5.Displacement的实际目标值，保证缩放后的TaskView处于桌面最底部
         */
        private fun getDisplacementTargetValue(view: TaskView): Float {
            val recentsView = view.parent as? RecentsView<*, *>
            val dragLayer = recentsView?.mActivity?.dragLayer ?: return 0f
            val oplusTaskView = view as? OplusTaskViewImpl ?: return 0f
            // E.g. a drag layer 2400 high and a TaskView 1600 high at top 300 give 500, which
            // moves the view's bottom onto the layer's bottom; a view that is not an
            // OplusTaskViewImpl gives 0.
            return (dragLayer.measuredHeight - oplusTaskView.measuredHeight - oplusTaskView.top).toFloat()
        }

        /**
         * 6.Displacement的映射目标值，为TaskView高度的MAPPED_DISPLACEMENT_TARGET_VALUE_COEFFICIENT倍
         */
        private fun getMappedDisplacementTargetValue(view: TaskView): Float {
            // E.g. a 1600-high TaskView gives 480: with init 0 and raw target 500, a raw 250 maps
            // to 480 - 480*250/500 = 240.
            return view.measuredHeight * MAPPED_DISPLACEMENT_TARGET_VALUE_COEFFICIENT
        }

        /**
         * 7.映射更新值，将实际拖拽值通过比例映射出到mappedTargetValue的恢复值mappedUpdatedValue
         * 映射公式：(mappedTargetValue-mappedUpdatedValue)/(mappedTargetValue-mappedInitValue)
         * ===(targetValue-updatedValue)/(targetValue-initValue)
         */
        private fun mappingUpdatedValue(
            initValue: Float, targetValue: Float,
            mappedInitValue: Float, mappedTargetValue: Float, updatedValue: Float
        ): Float {
            // Linear interpolation between the mapped ends by the raw progress, e.g. init 0.9,
            // target 1.04, mapped 1 to 1.04, updated 0.97 gives 1.04 - 0.04*0.07/0.14 = 1.02. When
            // targetValue equals initValue the divisor is zero, and Float arithmetic yields NaN or
            // an infinity rather than throwing.
            return mappedTargetValue - (mappedTargetValue - mappedInitValue) *
                    (targetValue - updatedValue) / (targetValue - initValue)
        }
    }

    init {
        // Duration and displacement targets are read once from current measurements, so the view
        // and drag layer need to be laid out before construction.
        val duration = getDuration(taskView)
        initDisplacement = animInitValues[DISPLACEMENT_ANIM_INIT_VALUE_INDEX]
        mappedInitDisplacement = initDisplacement
        targetDisplacement = getDisplacementTargetValue(taskView)
        mappedTargetDisplacement = getMappedDisplacementTargetValue(taskView)
        LogUtils.i(
            tag, "init($duration), " + this
        )
        val animSet = PendingAnimation(duration)
        val scaleAnim = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat(SLIDE_DOWN_SCALE_ANIM, initScale, targetScale)
        ).apply {
            interpolator = COUIMoveEaseInterpolator()
            addUpdateListener { onScaleAnimUpdate(this@SlideDownValueAnim, it) }
        }
        animSet.add(scaleAnim)

        val displacementAnim = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat(
                SLIDE_DOWN_DISPLACEMENT_ANIM, initDisplacement, targetDisplacement
            )
        ).apply {
            interpolator = COUIMoveEaseInterpolator()
            addUpdateListener { onDisplacementAnimUpdate(this@SlideDownValueAnim, it) }
        }
        animSet.addEndListener { setTaskMultiAlpha(taskView, it) }
        animSet.add(displacementAnim)

        // Hands the built set to the base SlideValueAnim.
        this@SlideDownValueAnim.animSet = animSet
        addSlideAnimLifecycleListener(object : SlideAnimLifecycleListener {
            override fun onAnimUpdate(
                anim: SlideValueAnim, updatedAnim: ValueAnimator, animatedValue: Float
            ) {
                //Empty
            }

            override fun onAutoAnimStart(anim: SlideValueAnim) {
                // -1 means no frame has been delivered yet, so the start value stands in for the
                // current one.
                val nearlyUpdatedScale = if (actualUpdatedScale == -1f) {
                    initScale
                } else {
                    actualUpdatedScale
                }
                // E.g. initScale 0.9 with the current scale at 1.02: the range becomes 1 to 1.04,
                // so raw 0.9 maps to 1 and the delivered scale no longer drops below 1.
                if (nearlyUpdatedScale > 1f && initScale > 0f && initScale < 1f) {
                    // 初始值在(0,1)之间而当前值已大于1时，映射初始值改为1
                    mappedInitScale = 1f
                    mappedTargetScale = targetScale
                } else if (nearlyUpdatedScale > 0f && nearlyUpdatedScale < 1f) {
                    // 当前值在(0,1)之间时，映射为从nearlyUpdatedScale到nearlyUpdatedScale
                    mappedInitScale = nearlyUpdatedScale
                    // With equal mapped ends mappingUpdatedValue returns that value for every
                    // frame, e.g. 0.95 stays 0.95, holding the scale still.
                    mappedTargetScale = nearlyUpdatedScale
                } else {
                    // 其他场景使用最初值initScale、targetScale给动画
                    mappedInitScale = initScale
                    mappedTargetScale = targetScale
                }
            }

            override fun onAutoAnimEnd(anim: SlideValueAnim) {
                // 自动动画结束时恢复初始映射值
                mappedInitScale = initScale
                mappedTargetScale = targetScale
            }

            override fun onAutoAnimPause(anim: SlideValueAnim) {
                // 自动动画暂停时恢复初始映射值
                mappedInitScale = initScale
                mappedTargetScale = targetScale
            }
        })
    }

    override fun toString(): String {
        return "initScale=${initScale}, mappedInitScale=${mappedInitScale}, " +
                "targetScale=${targetScale}, mappedTargetScale=${mappedTargetScale}, " +
                "updatedScale=${updatedScale}, mappedUpdatedScale=${mappedUpdatedScale}, " +
                "actualUpdatedScale=${actualUpdatedScale}, " + super.toString()
    }

    /**
     * Passes this animation's controller and targetDisplacement to RecentsViewAnimUtil along with
     * the caller's velocity, stiffness and damping.
     */
    fun changeInterceptorAndDuration(
        activity: Context, recentView: RecentsView<*, *>, velocity: Float, stiffness: Float,
        damping: Float
    ) {
        RecentsViewAnimUtil.changeInterceptorAndDuration(
            activity, recentView, velocity, stiffness,
            damping, controller, targetDisplacement
        )
    }

}
