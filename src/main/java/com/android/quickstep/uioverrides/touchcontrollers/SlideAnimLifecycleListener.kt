/*
 * Callbacks a SlideValueAnim sends to its listeners: each delivered per-frame value, plus start,
 * end and pause of its automatic run.
 */
package com.android.quickstep.uioverrides.touchcontrollers

import android.animation.ValueAnimator

/**
 * describe:处理TaskView下滑回最近任务时的各种动画生命周期建口
 */
interface SlideAnimLifecycleListener {
    fun onAnimUpdate(anim: SlideValueAnim, updatedAnim: ValueAnimator, animatedValue: Float)
    fun onAutoAnimStart(anim: SlideValueAnim)
    fun onAutoAnimEnd(anim: SlideValueAnim)
    fun onAutoAnimPause(anim: SlideValueAnim)
}
