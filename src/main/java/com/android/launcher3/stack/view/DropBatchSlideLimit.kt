/*
 * Shows the widget slide-limit hint for a batch drop into a stack. A destination item view is
 * passed only in one case.
 */
package com.android.launcher3.stack.view

import android.view.View

import com.android.launcher3.stack.mode.StackInfo
import garsatia.appplugin.groupcard.widget.carousel.CarouselItemContainerView

/**
 * 堆叠卡片批量入堆时的滑动限制处理。
 *
 * 当堆叠卡片中包含两项内容的时候，会被命中滑动限制策略。
 *
 * 无返回值。
 */
internal suspend fun StackGroupView.onDropBatchSlideLimit(
    stackInfo: StackInfo,
    originView: View?,
    destView: View
) {
    // Only a stack with exactly two contents whose destination is a CarouselItemContainerView
    // yields its itemView. Any other size or view type passes null.
    val view = if (stackInfo.contents.size == 2) {
        (destView as? CarouselItemContainerView)?.itemView
    } else {
        null
    }
    widgetSlideLimitToastIfNeed(originView, view)
}
