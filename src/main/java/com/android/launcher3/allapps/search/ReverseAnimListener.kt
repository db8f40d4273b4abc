/*
 * Same layout handling as NormalAnimListener, used for reverse animations: flags, search view
 * visibility and collapse handling follow isExpand, and start, cancel or end go to optional
 * callbacks. It differs only in clearing the layout's lowEndLargeScreenReverseTarget once the
 * animation ends, whether cancelled or not.
 */
package com.android.launcher3.allapps.search

import android.view.View
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation

/**
 * 做反向动画时使用的监听，监听动画开始，动画结束，动画被取消
 */
class ReverseAnimListener(
    private val isExpand: Boolean,
    private val layout: LauncherAppsSearchContainerLayout,
    private val startCallback: (() -> Unit)?,
    private val cancelCallback: (() -> Unit)?,
    private val endCallback: (() -> Unit)?
) : ResizeSpringAnimationSet.AnimListener {
    /**
     * On collapse, the search view is made visible and mNeedResetSubButtonsAfterCollapseAnim is
     * set before startCallback runs.
     */
    override fun onAnimStart() {
        super.onAnimStart()
        if (isExpand) {
            layout.mIsColorFilterExpandAnimRunning = true
        } else {
            layout.mIsColorFilterCollapseAnimRunning = true
            //恢复显示搜索视图
            layout.mSearchViewAnimate.visibility = View.VISIBLE
            layout.mNeedResetSubButtonsAfterCollapseAnim = true
        }
        startCallback?.invoke()
    }

    override fun onAnimEnd(
        couiDynamicAnimation: COUIDynamicAnimation<*>,
        cancel: Boolean,
        value: Float,
        velocity: Float
    ) {
        super.onAnimEnd(couiDynamicAnimation, cancel, value, velocity)
        if (isExpand) {
            layout.mIsColorFilterExpandAnimRunning = false
            layout.hideSearchBox()
        } else {
            layout.mIsColorFilterCollapseAnimRunning = false
            layout.handleCollapseAnimEnd(cancel)
        }
        if (layout.isLowEndLargeScreen() && !cancel) {
            layout.snapLowEndLargeScreenToStableState(isExpand)
        }
        // Cleared on both cancel and normal end, after the snap and before either callback runs.
        layout.lowEndLargeScreenReverseTarget = null
        if (cancel) {
            cancelCallback?.invoke()
        } else {
            endCallback?.invoke()
        }
    }
}
