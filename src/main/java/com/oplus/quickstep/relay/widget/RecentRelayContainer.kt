/*
 * Shows a relay icon and a divider as one small row beside the recents dock view, and keeps that
 * row in step with the dock's scroll, alpha and item count. Callers attach it to a parent, then
 * drive it through show/hide, onDockViewScroll and onDockViewAlphaChange. Fade transitions are
 * delegated to RecentRelayAnimator, whose isShowing/isHiding state gates these calls. onMeasure
 * sizes the row to the dock icon height, and onLayout positions it from the recents view width and
 * the dock's y. The tips bubble is shown only when the row is fully opaque and any show animation
 * has ended, and is dismissed once alpha falls below 0.8.
 */
package com.oplus.quickstep.relay.widget

import android.view.Surface
import android.view.ViewGroup
import com.android.common.config.ScreenInfo
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.Utilities
import com.android.launcher3.anim.PendingAnimation
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.relay.RecentRelayInteraction
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import kotlin.math.abs
import kotlin.math.max

open class RecentRelayContainer(
    var mRecentsView: OplusRecentsViewImpl<*, *>,
    var interaction: RecentRelayInteraction
) : ViewGroup(mRecentsView.context) {
    /**
     * Not read anywhere in this class.
     */
    var originalZ = 0f
    var iconView: RecentRelayIconView = RecentRelayIconView(mContext, interaction)
    val mDividerView: RecentRelayDividerView = RecentRelayDividerView(mContext)

    /**
     * The same animator instance drives the container, the divider and the icon, so its running
     * state is shared by all of them.
     */
    val animator = RecentRelayAnimator(this, mDividerView, iconView)

    /**
     * The tips view is created on first access; hide and closeTipsWhenNeed also trigger this
     * creation. With NONE mode it must only be touched from one thread.
     */
    val tipsView by lazy(LazyThreadSafetyMode.NONE) {
        RecentRelayTipsView(mContext, iconView)
    }

    /**
     * Alpha is not applied at all while the recents view is rotated 90 or 270 degrees. When it is
     * applied, tips are dismissed below 0.8 and requested at exactly 1; for example 0.9 does
     * neither.
     */
    private fun changeAlpha(alpha: Float) {
        if (mRecentsView.pagedOrientationHandler.rotation == Surface.ROTATION_270 ||
            mRecentsView.pagedOrientationHandler.rotation == Surface.ROTATION_90
        ) { // Skipped while the orientation handler is rotated by 90 or 270 degrees
            return
        }
        // Returning on an unchanged value keeps repeated calls from re-requesting tips.
        if (this.alpha == alpha) return
        this.alpha = alpha
        if (this.alpha < ALPHA_DISMISS_TIPS) {
            tipsView.dismiss(false, false)
        }
        if (this.alpha == 1f) {
            showTips()
        }
        visibility = if (this.alpha > 0f) VISIBLE else INVISIBLE
        if (mRecentsView.dockView?.isCountZero == true) {
            // With an empty dock the icon is restored to its full scale
            LauncherAnimUtils.SCALE_PROPERTY.setValue(iconView, 1f)
        }
    }

    fun attach(parent: ViewGroup?) {
        if (parent == null) {
            if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "attach(), parent null, return.")
            return
        }
        // Adds the view only once, so repeated attach calls are harmless.
        if (parent.indexOfChild(this) == -1) {
            parent.addView(this)
            if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "attach(), $this")
        }
    }

    /**
     * Returns without dismissing when the request already matches the current state: show at alpha
     * 1, or hide at alpha 0. Any other case dismisses the tips.
     */
    fun closeTipsWhenNeed(show: Boolean) {
        if (show && alpha == 1f) {
            return
        }
        if (!show && alpha == 0f) {
            return
        }
        tipsView.dismiss(false, false)
    }

    open fun createLastDismissAnim(
        anim: PendingAnimation,
        taskCount: Int,
        dragIndex: Int,
        currentPage: Int
    ) {
        // This branch uses resource RTL, while the single-task branch uses isRecentRtl, which is
        // also flipped at 270 degrees rotation.
        val isRtl = Utilities.isRtl(resources)
        if (taskCount == 1) { // Only has one task
            animator.createLastDismissAnim(isRecentRtl(), mRecentsView.width, anim)
        } else if (taskCount > 1) { // 不止一个应用
            val dockView = mRecentsView.dockView
            val scrollX = dockView?.scrollX
            val maxScroll = dockView?.getMaxScroll()
            LogUtils.d(TAG, "createLastDismissAnim: scrollX:$scrollX,dockView?.getMaxScroll():$maxScroll" +
                    ",isRtl:$isRtl,dragIndex:$dragIndex ,currentPage:$currentPage")
            // Each test checks whether the dock is scrolled to its starting end: scrollX 0 in LTR,
            // or scrollX equal to its max scroll in RTL.
            val isLTR2Open = !isRtl && dockView?.scrollX == 0
            val isRTL2Open = isRtl && scrollX == maxScroll
            if (isLTR2Open || isRTL2Open || dragIndex < currentPage) {
                // The dock distance is refreshed before the per-page scroll diff is read for the
                // animation.
                dockView?.updateDockViewDistance()
                dockView?.let {
                    animator.createExceptLastDismissAnim(
                        isRtl,
                        anim,
                        taskCount,
                        it.getScrollDiffPerPage(mRecentsView.getTaskViewAt(0))
                    )
                }
            }
        }
    }

    fun detach() {
        // A running hide animation is cancelled, and its end action is replaced with one that
        // removes this view.
        if (animator.isHiding()) {
            animator.cancelAll()
            animator.hideEndAction = {
                val parent = parent as? ViewGroup
                if (parent != null) {
                    parent.removeView(this)
                    if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "detach after hide.")
                }
            }
        }
        val parent = parent as? ViewGroup
        if (parent != null) {
            parent.removeView(this)
            if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "detach")
        }
    }

    open fun setRelayContainerTranslationZ(isRecover: Boolean) {
    }

    /**
     * False when there is no dock view or the dock is empty.
     */
    val dividerShow: Boolean
        get() = mRecentsView.dockView?.isCountZero == false

    /**
     * Returning false lets the framework apply alpha without an offscreen layer.
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    fun hide(immediately: Boolean) {
        LogUtils.d(TAG, "-hide :$immediately")
        // Any running animation is cancelled first, even when the view is already hidden.
        animator.cancelAll()
        if (alpha == 0f && visibility == INVISIBLE) {
            return
        }
        if (immediately) {
            alpha = 0f
            visibility = INVISIBLE
            // The divider is forced invisible only when the dock is empty.
            if (!dividerShow) {
                mDividerView.visibility = INVISIBLE
            }
        } else {
            animator.startHide()
        }
        if (tipsView.isShowing) {
            tipsView.dismiss(false, false)
        }
    }

    open fun onDockViewAlphaChange(alpha: Float) {
        LogUtils.d(
            TAG,
            "onDockViewAlphaChange alpha:$alpha ,this.visibility:$visibility ,dividerShow:$dividerShow" +
                    ", isShowing:${animator.isShowing()}"
        )
        // Alpha updates from the dock are ignored while the show animation runs, so the two do not
        // compete.
        if (animator.isShowing()) {
            return
        }
        changeAlpha(alpha)
        // Restores a divider that was faded to 0 once the row is visible and the dock has items.
        if (visibility == VISIBLE && dividerShow && mDividerView.alpha == 0f) {
            LogUtils.d(TAG, "onDockViewAlphaChange show dividerView")
            mDividerView.alpha = 1f
        }
    }

    open fun onDockViewScroll() {
        val dockView = mRecentsView.dockView?: return
        dockView.updateRelay()
        if (!dockView.isCountZero) {
            // With an empty dock, the last translationX is kept.
            translationX = dockView.dockViewDistance
        }
        // Once the row has moved more than 10 px, the icon takes the dock's first-icon filter and
        // scale; near zero it gets no filter and scale 1.
        if (abs(translationX) > NEAR_ZERO_RAND) {
            iconView.onDockViewScroll(
                dockView.mFirstIconFilter,
                dockView.mFirstIconScale
            )
        } else {
            iconView.onDockViewScroll(null, 1f)
        }
        // The divider copies the icon's scale and alpha so the two render as one item.
        mDividerView.scaleX = iconView.scaleX
        mDividerView.scaleY = iconView.scaleY
        mDividerView.alpha = iconView.alpha
        // Tips appear only when the dock is at its start position, alpha is above 0.8, and no
        // drag-to-launch or dismiss animation is running.
        if (dockView.isLocateStartPositionAfterAnimation) {
            if (alpha > ALPHA_DISMISS_TIPS &&
                !RecentsViewAnimUtil.isDraggingTaskToLaunchAnimRunning &&
                !RecentsViewAnimUtil.isTaskDismissAnimRunning
            ) {
                showTips()
            }
        } else {
            tipsView.dismiss(false, false)
        }
    }

    /**
     * The bounds passed in by the parent are ignored. Position is computed from the recents view
     * instead, and children are laid out inside it.
     */
    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        try {
            val dockView = mRecentsView.dockView ?: return
            // Example, LTR, empty dock, recents width 1080, icon 120: left = 540 - 60 = 480, which
            // centres the icon. RTL with icon 120 and divider 40: left = 540 - 160 + 60 = 440, so
            // the icon spans 480 to 600, again centred.
            val cl: Int = if (isRecentRtl()) {
                if (!dividerShow && translationX == 0f) {
                    mRecentsView.width / 2 - measuredWidth + iconView.measuredWidth / 2
                } else {
                    (mRecentsView.getMeasuredWidth() + iconView.getMeasuredWidth()) / 2
                }
            } else {
                if (!dividerShow && translationX == 0f) {
                    mRecentsView.width / 2 - iconView.measuredWidth / 2
                } else {
                    mRecentsView.measuredWidth / 2 - measuredWidth - measuredHeight / 2
                }
            }
            // Before the dock has moved, the row sits above the clear-all button and the
            // navigation bar. Otherwise it follows the dock's y.
            val ct: Int = if (!dividerShow && translationY == 0f && dockView.y == 0f) {
                mRecentsView.height - (mRecentsView.clearAllButton.bottomMargin
                        + mRecentsView.clearAllButton.clearButtonHeight) -
                        iconView.measuredHeight -
                        ScreenInfo.getNavigationBarHeight(mContext, true)
            } else {
                dockView.y.toInt()
            }

            // Negative positions are clamped to 0, and right and bottom are derived from the
            // clamped left and top.
            setLeft(max(0, cl))
            setTop(max(0, ct))
            setRight(max(0, left + measuredWidth))
            setBottom(max(0, top + measuredHeight))
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG,
                    "onLayout(), x=" + x + ", y=" + y + ", transX=" + translationX + ", isRecentRtl=" + isRecentRtl() +
                            ", [" + left + ", " + top + ", " + right + ", " + bottom + "]"
                )
            }
            // In RTL the divider comes first and the icon follows it. In LTR the order is
            // reversed, so the divider always sits on the dock side.
            if (isRecentRtl()) {
                mDividerView.layout(
                    0,
                    0,
                    mDividerView.measuredWidth,
                    mDividerView.measuredHeight
                )
                iconView.layout(
                    mDividerView.right,
                    0,
                    mDividerView.right + iconView.measuredWidth,
                    iconView.measuredHeight
                )
            } else {
                iconView.layout(
                    0,
                    0,
                    iconView.measuredWidth,
                    iconView.measuredHeight
                )
                mDividerView.layout(
                    iconView.right,
                    0,
                    iconView.right + mDividerView.measuredWidth,
                    mDividerView.measuredHeight
                )
            }
        } catch (e: Throwable) {
            // Any failure, such as a missing clear-all button, is logged only in debug; the bounds
            // already set by that point stay in place.
            if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "onLayout(), e=$e")
        }
    }

    /**
     * Example: an LTR recents view at 270 degrees is treated as RTL. At 90 degrees it is not
     * flipped.
     */
    fun isRecentRtl(): Boolean {
        var isRtl = mRecentsView.layoutDirection == LAYOUT_DIRECTION_RTL
        if (mRecentsView.pagedOrientationHandler.rotation == Surface.ROTATION_270) {
            isRtl = !isRtl
        }
        return isRtl
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dockIconSize = OplusTaskUtils.getDockIconSize(resources)
        // Children get the parent's width spec but an exact dock-icon height. The divider ignores
        // the width spec, and if it was never added its measured width stays 0.
        measureChildren(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(dockIconSize, MeasureSpec.EXACTLY)
        )
        val dividerViewWidth = mDividerView.measuredWidth
        setMeasuredDimension(iconView.measuredWidth + dividerViewWidth, dockIconSize)
    }

    open fun show(immediately: Boolean) {
        // Only acts in the overview state. Alpha within 0.01 of 1, with both views visible, counts
        // as already shown.
        if (!mRecentsView.mActivity.isInState(LauncherState.OVERVIEW)) {
            return
        }
        if ((abs(alpha - 1f) < 0.01f) && (abs(iconView.alpha - 1f) < 0.01f) &&
            visibility == VISIBLE && iconView.visibility == VISIBLE
        ) {
            return  // Already fully shown
        }
        if (mRecentsView.getDockView()?.isCurrentSupported == false) {
            return
        }
        // Divider state is set before the dock-view null check, so it changes even if show then
        // returns.
        mDividerView.visibility = if (dividerShow) VISIBLE else INVISIBLE
        mDividerView.alpha = if (dividerShow) 1f else 0f
        val dockView = mRecentsView.dockView ?: return
        LogUtils.d(
            TAG, "show: dockView?.scrollX ：${dockView.scrollX}" +
                    " ,mScale：${animator.mScale}" +
                    " immediately:$immediately" +
                    " ,translationX:$translationX" +
                    ",mCurrentPage:${mRecentsView.currentPage}" +
                    "，alpha：$alpha" +
                    " ,iconView.alpha:${iconView.alpha}"
        )
        if (immediately) {
            animator.cancelAll()
            alpha = 1f
            visibility = VISIBLE
            if (dividerShow) {
                mDividerView.visibility = VISIBLE
            }
            // An immediate show also applies the animator's scale, which the animated path sets
            // itself.
            LauncherAnimUtils.SCALE_PROPERTY.setValue(this, animator.mScale)
        } else if (!animator.isShowing()) {
            animator.startShow()
        }
        // Every path that gets here refreshes the dock distance, replays a scroll update and
        // requests layout, so position and tips match the dock.
        dockView.updateDockViewDistance()
        mRecentsView.relayInteraction.onDockViewScroll()
        requestLayout()
    }

    fun showTips() {
        if (animator.isShowing()) {
            // During the show animation the tips request is deferred to its end, replacing any
            // earlier end action.
            animator.showEndAction = { showTipsAfterEnterAnimation() }
        } else if (alpha == 1f && visibility == VISIBLE && iconView.visibility == VISIBLE) {
            showTipsAfterEnterAnimation()
        }
    }

    open fun showTipsAfterEnterAnimation() {
        val dockView = mRecentsView.dockView?: return
        if (dockView.isLocateStartPositionAfterAnimation &&
            !tipsView.isShowing
        ) {
            tipsView.show()
        }
    }

    companion object {
        private const val TAG = "RecentRelayContainer"
        private const val MIN_LIMIT_NUM = 0.01f
        private const val ALPHA_DISMISS_TIPS = 0.8f
        /**
         * Pixel threshold on translationX, used by onDockViewScroll.
         */
        private const val NEAR_ZERO_RAND = 10f
        private const val DIVIDER_SCROLL_HIDE_RATIO = 0.5f
    }

    init {
        layoutDirection = mRecentsView.layoutDirection
        // Starts fully hidden; show or a dock alpha change makes it visible.
        alpha = 0f
        visibility = INVISIBLE
        // In stack layout the divider is never added, so the row holds only the icon.
        if (!CommonSettingsValueProxy.isStackLayout()) {
            if (!dividerShow) {
                mDividerView.visibility = INVISIBLE
            }
            addView(mDividerView)
        }
        addView(iconView)
    }
}
