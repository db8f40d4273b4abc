/*
 * Wraps the stack view's updateViewsForScale so it can be passed as a no-argument action.
 */
package com.android.launcher3.stack.view

/**
 * 更新图标缩放的操作类。
 *
 * @property icon StackGroupView的实例，即需要进行缩放操作的目标视图。
 */
internal class UpdateViewsForScaleAction(
    private val icon: StackGroupView
) : () -> Unit {
    override fun invoke() {
        icon.updateViewsForScale()
    }
}
