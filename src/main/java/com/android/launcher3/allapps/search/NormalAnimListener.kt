/*
 * Keeps the search layout's color-filter animation flags and views in step with one forward spring
 * animation set, then forwards start, cancel or end to optional callbacks. isExpand picks which
 * running flag is set on start and cleared on end. It also decides whether the end hides the
 * search box or passes the cancel flag to handleCollapseAnimEnd.
 */
package com.android.launcher3.allapps.search

import android.view.View
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation

/**
 * 正向动画监听，监听动画开始，动画结束，动画被取消
 */
class NormalAnimListener(
    private val isExpand: Boolean,
    private val layout: LauncherAppsSearchContainerLayout,
    private val startCallback: (() -> Unit)?,
    private val cancelCallback: (() -> Unit)?,
    private val endCallback: (() -> Unit)?
) : ResizeSpringAnimationSet.AnimListener {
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

    /**
     * Layout state is settled before either callback runs, so callbacks see the running flag
     * cleared. The low-end large-screen snap happens only on a normal end, and exactly one of
     * cancelCallback or endCallback is invoked.
     */
    override fun onAnimEnd(couiDynamicAnimation: COUIDynamicAnimation<*>, cancel: Boolean, value: Float, velocity: Float) {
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
        if (cancel) {
            cancelCallback?.invoke()
        } else {
            endCallback?.invoke()
        }
    }
}
