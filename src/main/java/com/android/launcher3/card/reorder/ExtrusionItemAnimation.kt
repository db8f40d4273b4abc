/*
 * Slides one reorder item sideways inside a CellLayout and can undo that slide. A ValueAnimator
 * running from 0 to 1 blends the item's layout-param x between its grid x and that x plus
 * finalTranslationX, and requests a layout on every frame. startExtrusion unlocks the item from
 * the grid and plays the animator forward. revertExtrusion either reverses it after a delay or
 * cancels it and snaps the item back. Each direction first clears all listeners and then attaches
 * only its own, so at most one end handler reacts. A request to move the item to the following
 * page is held back until the forward run ends if that run has already started.
 */
package com.android.launcher3.card.reorder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.view.View
import com.android.common.config.ConfigLogger
import com.android.common.config.DebugLog2
import com.android.common.util.StateSwitchUtils
import com.android.launcher.Launcher
import com.android.launcher.pagepreview.PagePreviewRoot
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.stack.view.StackGroupView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.card.util.LogD

/**
 * Open so that subclasses can override restoreExtrusionView and onPostAddToAfterPage; the delay
 * only postpones the first forward start.
 */
open class ExtrusionItemAnimation(
    val mLauncher: Launcher,
    val mCellLayout: CellLayout,
    val item: ExtrusionItem,
    finalTranslationX: Float,
    delay: Long
) {
    var mAnim: ValueAnimator
    /**
     * Set by addToAfterPage while the forward animator is started; mExtrusionListener consumes it,
     * and restoreExtrusionView clears it.
     */
    private var mNeedAddAfterExtrusionAnimEnd = false
    private var mNeedResetParentClip = false

    private val mReverseListener: AnimatorListenerAdapter = object : AnimatorListenerAdapter() {
        // After a reverse, the item is shown again and locked back to its grid cell before the
        // selection state is reapplied.
        override fun onAnimationEnd(animation: Animator) {
            if (LogUtilsConfig.DEBUG_ICON_DELIVER_S) {
                LogUtils.d(TAG, "mReverseListener,onAnimationEnd")
            }
            item.extrusionView.visibility = View.VISIBLE
            item.lp.isLockedToGrid = true
            // The selection state is skipped only while in page preview with a drag in progress.
            if (!mLauncher.isInState(LauncherState.PAGE_PREVIEW) || !mLauncher.getDragController().isDragging) {
                applySwitchStateForView()
            }
            if (mNeedResetParentClip) {
                mNeedResetParentClip = false
            }
            if (mLauncher.getDeviceProfile().config().isTwoPanels && mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
                val root: PagePreviewRoot? = mLauncher.getPagePreviewManager()?.getPagePreviewLayout()
                root?.notifyDragVisualizeDrop()
            }
            // Reattaches the stack indicator that startExtrusion detached.
            val stackIndicatorHelper = (item.extrusionView as? StackGroupView)?.indicatorHelper
            stackIndicatorHelper?.onStackGroupAttach()
            item.setUseTmpCoords(false)
        }
    }

    private val mExtrusionListener: AnimatorListenerAdapter = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            if (LogUtilsConfig.DEBUG_ICON_DELIVER_S) {
                DebugLog2.logFlag(
                    "mExtrusionListener,onAnimationEnd,mNeedAddAfterExtrusionAnimEnd=",
                    TAG,
                    mNeedAddAfterExtrusionAnimEnd
                )
            }
            // A revert or restore relocks the item, so an item still unlocked here has finished
            // sliding out and is hidden.
            if (!item.lp.isLockedToGrid) {
                LogUtils.toFile(
                    TAG,
                    "mExtrusionListener,item:" + item.info?.title + ",onAnimationEnd set as INVISIBLE"
                )
                item.extrusionView.visibility = View.INVISIBLE
            }
            // Runs the page move that addToAfterPage put off because the animator was already
            // started.
            if (mNeedAddAfterExtrusionAnimEnd) {
                mNeedAddAfterExtrusionAnimEnd = false
                val result = item.addToAfterPage()
                val stackIndicatorHelper = (item.extrusionView as? StackGroupView)?.indicatorHelper
                stackIndicatorHelper?.onStackGroupAttach()
                onPostAddToAfterPage(result)
            }
            if (mLauncher.getDeviceProfile().config().isTwoPanels && mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
                val root: PagePreviewRoot? = mLauncher.getPagePreviewManager()?.getPagePreviewLayout()
                root?.notifyDragVisualizeDrop()
            }
        }

        override fun onAnimationStart(animation: Animator) {
            // Stops the stack's own animations so they do not run during the slide.
            if (item.extrusionView is StackGroupView) {
                val stack = (item.extrusionView as StackGroupView).stack
                stack?.cancelRunningAnimations()
            }
        }
    }

    /**
     * The animator wrote lp.x on every frame, so copying item.x and item.y back puts the view on
     * its grid cell again.
     */
    open fun restoreExtrusionView() {
        mNeedAddAfterExtrusionAnimEnd = false
        val tmp = item
        tmp.lp.x = item.x
        tmp.lp.y = item.y
        item.lp.isLockedToGrid = true
        item.extrusionView.requestLayout()
        if (LogUtilsConfig.DEBUG_ICON_DELIVER_S) {
            ConfigLogger.logPair(item.x, item.y, "restoreExtrusionView,mNeedAddAfterExtrusionAnimEnd=false x/y=", "/", TAG)
        }
        applySwitchStateForView()
    }

    private fun applySwitchStateForView() {
        val state = mLauncher.getStateManager().getState()
        StateSwitchUtils.applySwitchStateForView(
            item.extrusionView,
            (state as LauncherState).supportIconSelected(mLauncher),
            0,
            true
        )
    }

    fun addToAfterPage() {
        // isStarted is also true during the start delay. A call made 100 ms into a 300 ms delay
        // therefore still defers the move to the end of the animation.
        mNeedAddAfterExtrusionAnimEnd = mAnim.isStarted
        if (LogUtilsConfig.DEBUG_ICON_DELIVER_S) {
            DebugLog2.logFlag("addToAfterPage,mNeedAddAfterExtrusionAnimEnd=", TAG, mNeedAddAfterExtrusionAnimEnd)
        }
        if (!mNeedAddAfterExtrusionAnimEnd) {
            val result = item.addToAfterPage()
            val stackIndicatorHelper = (item.extrusionView as? StackGroupView)?.indicatorHelper
            stackIndicatorHelper?.onStackGroupAttach()
            onPostAddToAfterPage(result)
        }
    }

    open fun onPostAddToAfterPage(success: Boolean) {
        LogD.log("onPostAddToAfterPage,success=$success,item=$item")
    }

    fun revertExtrusion(anim: Boolean, resetClip: Boolean) {
        mNeedResetParentClip = resetClip
        // Removing mExtrusionListener first keeps the forward end handler from hiding the view or
        // moving it to the next page when the animator is reversed or cancelled.
        mAnim.removeAllListeners()
        mCellLayout.markCellsAsOccupiedForView(item.extrusionView)
        item.extrusionView.visibility = View.VISIBLE
        if (LogUtilsConfig.DEBUG_ICON_DELIVER_S) {
            DebugLog2.logFlag("start revertExtrusion,anim=", TAG, anim)
        }
        if (anim) {
            val animator = mAnim
            // The 200 ms delay stays set on mAnim after this call.
            animator.setStartDelay(REVERSE_ANIM_DELAY)
            mAnim.addListener(mReverseListener)
            mAnim.reverse()
            return
        }
        // cancel reports an end, but no listener is attached, so the reverse cleanup is done
        // inline below.
        mAnim.cancel()
        restoreExtrusionView()
        val stackIndicatorHelper = (item.extrusionView as? StackGroupView)?.indicatorHelper
        stackIndicatorHelper?.onStackGroupAttach()
        item.setUseTmpCoords(false)
    }

    fun startExtrusion() {
        // Unlocking lets the animated lp.x decide the view's position instead of its grid cell.
        item.lp.isLockedToGrid = false
        mAnim.removeAllListeners()
        mAnim.addListener(mExtrusionListener)
        if (LogUtilsConfig.DEBUG_ICON_DELIVER_S) {
            LogUtils.d(TAG, "startExtrusion,mAnim")
        }
        val stackIndicatorHelper = (item.extrusionView as? StackGroupView)?.indicatorHelper
        stackIndicatorHelper?.onStackGroupDetach()
        mAnim.start()
    }

    fun endExtrusion() {
        if (LogUtilsConfig.DEBUG_ICON_DELIVER_S) {
            DebugLog2.logFlag("endExtrusion,mAnim.isRunning=", TAG, mAnim.isRunning)
        }
        // end jumps to the final value and calls mExtrusionListener at once, so a pending page
        // move happens now.
        if (mAnim.isRunning) {
            mAnim.end()
        }
    }

    companion object {
        private const val ANIM_DURATION = 400L
        private const val REVERSE_ANIM_DELAY = 200L
        private const val TAG = "LCR_ExtrusionItemAnimation"
    }

    init {
        val from = item.x
        // With item.x = 2 and finalTranslationX = 4, to is 6. At a value of 0.5, lp.x is 6 × 0.5 +
        // 2 × 0.5 = 4, and toInt truncates any fraction.
        val to = item.x + finalTranslationX
        val anim = ValueAnimator.ofFloat(0f, 1f)
        anim.setStartDelay(delay)
        anim.setDuration(ANIM_DURATION)
        anim.setInterpolator(CardReorderInject.extrusionPathInterpolator)
        // Moves the item's layout x from its grid position towards the extruded position.
        anim.addUpdateListener(AnimatorUpdateListener { animation ->
            val value = animation.getAnimatedValue() as Float
            item.lp.x = (to * value + from * (1F - value)).toInt()
            val view = item.extrusionView
            // Area widgets get the raw 0 to 1 fraction as well, not the pixel x.
            if (view is IAreaWidget) {
                (view as IAreaWidget).setLayoutAnimValue(value)
            }
            item.extrusionView.requestLayout()
        })
        mAnim = anim
    }
}
