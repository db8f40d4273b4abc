/*
 * Handles the end of a dragged view's translation to a position or destination view. It restores
 * the stack's content after a create animation and reapplies the switch state.
 */
package com.android.launcher3.stack.view

import android.view.View

import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.oplus.basecommon.log.config.LogUtilsConfig

import logging.FloatHashCombiner

/**
 * 拖动视图到目标位置或目标视图的平移动画完成时触发的动作。
 *
 * @param srcView 被拖动的源视图。
 * @param stackGroupView 堆叠视图组。
 */
internal class SrcViewDropAnimCompletionAction(
    private val srcView: View,
    private val stackGroupView: StackGroupView
) : (Boolean, Boolean) -> Unit {
    override fun invoke(toPosition: Boolean, cancel: Boolean) {
        // Both flags are only logged, so the steps below run the same way whether the translation
        // finished or was canceled.
        if (LogUtilsConfig.DEBUG_STACK) {
            FloatHashCombiner.log(
                "onDragViewToPositionOrDestViewTranslationDone! toPosition:",
                toPosition,
                ", cancel:",
                cancel,
                "STACK-StackGroupView"
            )
        }
        // Non-widget sources with a pending post-create animation hide the recycler view and force
        // the carousel layout manager to lay out its children. They then run the inflate
        // animation. Widget host views skip all three steps.
        if (srcView !is LauncherAppWidgetHostView && stackGroupView.mNeedRunAfterCreateAnimation) {
            stackGroupView.mStackRecyclerView?.let {
                it.alpha = 0.0f
            }
            stackGroupView.setCarouselLayoutManagerForceLayoutChildren()
            stackGroupView.runInflateViewAfterCreateAnimation()
        }
        // In toggle-bar or page-preview state, the switch state is applied twice with 0, first
        // with false and false, then with true and true.
        if (stackGroupView.isInToggleBarOrPagePreViewState()) {
            stackGroupView.applySwitchState(false, 0, false)
            stackGroupView.applySwitchState(true, 0, true)
        }
    }
}
