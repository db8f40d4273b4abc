/*
 * Runs the two-panel extrusion of one item as a pair of fades. The fade-out animator stored in
 * mAnim takes the item from alpha 1 to 0. Once the item has been added to the later page,
 * onPostAddToAfterPage hides it and plays a 0-to-1 fade-in. Both fades last 200 ms after the given
 * delay and, when they end, refresh the page preview's drag visuals if the launcher is in
 * PAGE_PREVIEW. If the add fails, the page is not visible or the fade-in is already running, the
 * view is restored to full alpha instead.
 */
package com.android.launcher3.card.reorder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import com.android.launcher.Launcher
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.card.LauncherCardView

/**
 * 这里二面板的挤压逻辑做特殊的处理
 * 先从前屏吐到下一屏后，做一个alpha为0的动画
 * 然后等运行完回调的时候，把下一屏当前屏的控件alpha设回1，
 * 在前屏做一个alpha变成1的动画。
 */
class TwoPanelExtrusionItemAnimation (
    mLauncher: Launcher,
    mCellLayout: CellLayout,
    item: ExtrusionItem,
    delay: Long) : ExtrusionItemAnimation(mLauncher, mCellLayout, item, 0.0f, delay) {
    private companion object {
        private const val TAG = "LCR_TwoPanelExtrusionItemAnimation"
        private const val ADD_TO_NEXT_PAGE_SHOWING_DURATION = 200L
    }

    private val mAddToNextPageShowingAnim: ValueAnimator

    init {
        val animator = ObjectAnimator.ofFloat(item.extrusionView, View.ALPHA, 1f, 0f)
        animator.startDelay = delay
        animator.duration = ADD_TO_NEXT_PAGE_SHOWING_DURATION
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
                    mLauncher.pagePreviewManager?.pagePreviewLayout?.notifyDragVisualizeDrop()
                }
            }
        })
        mAnim = animator

        val displayPageViewAnimView = ObjectAnimator.ofFloat(item.extrusionView, View.ALPHA, 0f, 1f)
        displayPageViewAnimView.startDelay = delay
        displayPageViewAnimView.duration = ADD_TO_NEXT_PAGE_SHOWING_DURATION
        displayPageViewAnimView.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                item.extrusionView.visibility = View.VISIBLE
            }
            override fun onAnimationEnd(animation: Animator) {
                if (mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
                    mLauncher.pagePreviewManager?.pagePreviewLayout?.notifyDragVisualizeDrop()
                }
            }
        })
        // For a LauncherCardView, invalidates once, on the first frame whose alpha is above 0, so
        // the card redraws as it starts to appear.
        displayPageViewAnimView.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            var hasInvalidate = false
            var isLauncherCardView: Boolean
            override fun onAnimationUpdate(animation: ValueAnimator) {
                if (!hasInvalidate && isLauncherCardView) {
                    if (animation.animatedValue as Float > 0) {
                        item.extrusionView.invalidate()
                        hasInvalidate = true
                    }
                }
            }

            init {
                isLauncherCardView = item.extrusionView is LauncherCardView
            }
        })
        mAddToNextPageShowingAnim = displayPageViewAnimView
    }

    override fun onPostAddToAfterPage(success: Boolean) {
        super.onPostAddToAfterPage(success)
        // The view is set invisible before the fade-in; the fade-in's start listener sets it
        // visible again.
        if (success && mLauncher.workspace.isVisible(mCellLayout) && !mAddToNextPageShowingAnim.isRunning) {
            item.extrusionView.visibility = View.INVISIBLE
            mAddToNextPageShowingAnim.start()
        } else {
            restoreExtrusionView()
        }
    }

    /**
     * Forces alpha 1 and visibility back, in case the fade-out or the hiding in
     * onPostAddToAfterPage left the view transparent or invisible.
     */
    override fun restoreExtrusionView() {
        super.restoreExtrusionView()
        item.extrusionView.alpha = 1f
        item.extrusionView.visibility = View.VISIBLE
    }
}
