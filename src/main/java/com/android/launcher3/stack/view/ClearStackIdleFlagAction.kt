/*
 * Wraps a call that removes idle flag value 8 from the view's stack. It does nothing while mStack
 * is null.
 */
package com.android.launcher3.stack.view

/**
 * 该类的作用是清除堆叠视图的空闲标志。
 *
 * @property stackGroupView 需要清除空闲标志的StackGroupView对象。
 */
internal class ClearStackIdleFlagAction(
    private val stackGroupView: StackGroupView
) : () -> Unit {
    override fun invoke() {
        stackGroupView.mStack?.removeIdleFlag(8)
    }
}
