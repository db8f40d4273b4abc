/*
 * Adapts a no-argument callback to the three-argument update signature used with
 * StackEditAnimationWrapper. The wrapper and both translation values are ignored.
 */
package com.android.launcher3.stack.view

import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper

/**
 * 这是一个Kotlin函数类，用于在堆叠视图的编辑动画中执行更新操作。
 *
 * 无返回值。
 *
 * @property onUpdate 实际执行更新操作的回调函数。
 */
internal class AnimationWrapperUpdateAction(
    private val onUpdate: () -> Unit
) : (StackEditAnimationWrapper, Float, Float) -> Unit {
    override fun invoke(
        stackEditAnimationWrapper: StackEditAnimationWrapper,
        translationX: Float,
        translationY: Float
    ) {
        onUpdate()
    }
}
