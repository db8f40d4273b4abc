/*
 * Turns touches on a launcher page indicator into press feedback, drag-to-switch-page and
 * tap-to-launch behaviour. dispatchTouchEvent is the entry point: on each down it picks the
 * indicator of the open folder or else of the workspace, runs its own down, move and up handling,
 * then passes the event to a GestureDetector. That detector's show-press callback starts press
 * dragging, and its single-tap callback may launch the indicator entry's app. The chosen folder,
 * the saved events and the dragging flags persist across calls within one gesture and are cleared
 * on up or cancel.
 */
package com.android.launcher.pageindicators

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.core.view.iterator

import com.android.common.config.FeatureOption
import com.android.common.util.StartActivityCookieHelper
import com.android.common.util.VibrationUtils
import com.android.launcher.Launcher
import com.android.launcher.widget.RemoveWidgetDialog
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseActivity
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.folder.Folder
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.views.BlockableListenerView
import com.android.statistics.ButtonGesturesStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.ClickUtils
import com.oplus.quickstep.utils.OplusAnimManager

/**
 * Acts as both gesture and double-tap listener for its own detector, so detector callbacks run
 * inside dispatchTouchEvent.
 */
class PageIndicatorTouchHelper(context: Context) : GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener {

    /**
     * Makes the dragging statistic fire at most once per gesture; reset in onActionUp.
     */
    private var mDraggingEventReported = false
    /**
     * Set on the first move past touch slop; while true, further moves can switch pages and up
     * commits the active marker.
     */
    private var mStartDragging = false
    private val mLauncher: Launcher
    /**
     * Refreshed on every down; when non-null, page switches target the folder content and the
     * floating-view check is skipped.
     */
    private var mOpenFolder: Folder? = null
    private var mPageIndicator: OplusPageIndicator? = null

    private val mGestureDetector: GestureDetector
    private val mContext: Context
    /**
     * Copy of the down event; onActionMove measures the first slop crossing from it and
     * dereferences it with !!.
     */
    private var mTouchDownEvent: MotionEvent? = null
    /**
     * Point of the last page switch; later switches need slop distance from here, not from the
     * down point.
     */
    private var mLastMoveEvent: MotionEvent? = null
    private val mTouchSlopSquare: Int

    init {
        mContext = context
        mLauncher = BaseActivity.fromContext(context)
        val touchSlop: Int = ViewConfiguration.get(context).getScaledTouchSlop()
        // Squared so distances compare without a square root, e.g. a touch slop of 8 gives 64.
        mTouchSlopSquare = touchSlop * touchSlop
        mGestureDetector = GestureDetector(context, this)
        mGestureDetector.setOnDoubleTapListener(this)
    }

    /**
     * Resolves the indicator lazily; the !! calls elsewhere throw if neither a folder nor the
     * workspace supplies one.
     */
    private fun getPageIndicator(): OplusPageIndicator? {
        if (mPageIndicator == null) {
            updateCurrentPageIndicator()
        }
        return mPageIndicator
    }

    /**
     * Deltas are truncated to Int before squaring, and the test is strictly greater: with slop 8
     * (64), offsets of 6,6 give 72 and pass, while 5,5 give 50 and fail.
     */
    private fun moveEnoughDistance(firstEvent: MotionEvent, currentEvent: MotionEvent): Boolean {
        val deltaX = (firstEvent.getX() - currentEvent.getX()).toInt()
        val deltaY = (firstEvent.getY() - currentEvent.getY()).toInt()
        if (deltaX * deltaX + deltaY * deltaY > mTouchSlopSquare) {
            return true
        }
        return false
    }

    private fun onActionDown(ev: MotionEvent) {
        // Copied before any early return, because onActionMove needs the down point even when
        // press feedback is skipped; obtain makes a separate copy from the event passed in.
        mTouchDownEvent = MotionEvent.obtain(ev)
        if (!getPageIndicator()!!.isInView(ev)) {
            return
        }
        if (hasFloatingViewToIgnoreTouchEvent()) {
            LogUtils.d(TAG, "onActionDown ignore, has floating view")
            return
        }
        if (OplusPopupContainerWithArrow.getPopupContainer(mLauncher) != null) {
            LogUtils.d(TAG, "onActionDown ignore, has popu view")
            return
        }
        val pressFeedbackHelper = getPageIndicator()!!.getPressFeedbackHelper()
        // No press animation without a helper, in the toggle bar state, or while the workspace is
        // switching state or scaling.
        if (pressFeedbackHelper == null || mLauncher.isInState(LauncherState.TOGGLE_BAR) ||
            mLauncher.getWorkspace().isSwitchingState() || mLauncher.getToggleBarManager()
                .getWorkSpaceScaling()
        ) {
            return
        }
        // The running animation is cancelled before the pivot is reset, so the new press starts
        // from a fresh state.
        pressFeedbackHelper.cancelPressAnimation(true)
        getPageIndicator()!!.resetPivot()
        pressFeedbackHelper.initPressAnimation()
        pressFeedbackHelper.animatePress()
    }

    private fun onActionMove(ev: MotionEvent) {
        var needSwitchPage = false
        // The first crossing of slop from the down point both starts dragging and forces an
        // immediate page switch.
        if (!mStartDragging && moveEnoughDistance(mTouchDownEvent!!, ev)) {
            needSwitchPage = true
            mStartDragging = true
            mPageIndicator?.getIndicatorEntry()
                ?.doReplaceAnimation(false, false, 4, false)
        }
        if (!mStartDragging) {
            return
        }
        // After that, a switch happens only once the finger has moved past slop from the last
        // switch point, so small jitters do not flip pages.
        if (!needSwitchPage && mLastMoveEvent != null) {
            needSwitchPage = moveEnoughDistance(mLastMoveEvent!!, ev)
        }
        if (needSwitchPage) {
            mLastMoveEvent = MotionEvent.obtain(ev)
            switchPage(ev)
            if (!mDraggingEventReported) {
                ButtonGesturesStatisticsManager.getInstance()
                    .statUsingPageIndicatorPressDragging()
                mDraggingEventReported = true
            }
        }
    }

    /**
     * Also serves ACTION_CANCEL and the non-normal-state path in dispatchTouchEvent, so every
     * gesture end goes through this cleanup.
     */
    private fun onActionUp() {
        if (isIndicatorPressedDragging()) {
            getPageIndicator()!!.cancelPressDragging()
        }
        val pageIndicator = getPageIndicator()
        val pressFeedbackHelper = pageIndicator!!.getPressFeedbackHelper()
        if (pressFeedbackHelper != null && pressFeedbackHelper.isPressingAnim()
            && !mLauncher.isInState(LauncherState.TOGGLE_BAR)
        ) {
            getPageIndicator()?.resetPivot()
            pressFeedbackHelper.startAnimateNormalAnim()
        }
        mOpenFolder = null
        mLastMoveEvent = null
        // Only a gesture that really dragged commits the active marker and ends the workspace page
        // transition.
        if (mStartDragging) {
            getPageIndicator()!!.setCurrentActiveMarker()
            mStartDragging = false
            mDraggingEventReported = false
            mLauncher.getWorkspace().onPageEndTranstion()
        }
    }

    private fun switchPage(ev: MotionEvent): Boolean {
        // -1 stands for no indicator or no target page.
        var panelNum = getPageIndicator()?.getSwitchTargetPage(ev) ?: -1
        // A fully transparent indicator never switches pages.
        if (panelNum != -1 && getPageIndicator()?.alpha != 0f) {
            if (mOpenFolder == null) {
                // Integer division maps the current page to its panel group, e.g. page 4 with a
                // panel count of 2 is group 2; targeting that group returns false without moving.
                if (mLauncher.getWorkspace().getCurrentPage() / mLauncher.getWorkspace()
                        .getPanelCount() == panelNum
                ) {
                    LogUtils.i(
                        TAG, "switchPage return , currentPage ${mLauncher.getWorkspace()
                            .getCurrentPage()} , panelCount ${mLauncher.getWorkspace()
                            .getPanelCount()} , p $panelNum "
                    )
                    return false
                }
                // Turns the group back into its first page, e.g. target 3 with a panel count of 2
                // gives page 6.
                panelNum *= mLauncher.getWorkspace().getPanelCount()
                mLauncher.getWorkspace().setCurrentPage(panelNum)
                mLauncher.getWorkspace().updatePageAlphaValues(false)
                mLauncher.getWorkspace().forEachVisiblePage { view ->
                    val cellLayout = view as? CellLayout
                    cellLayout?.getShortcutsAndWidgets()?.updatePageContentScale()
                }
            } else {
                // Inside a folder the target index is used unchanged.
                mOpenFolder?.getContent()?.setCurrentPage(panelNum)
            }
            VibrationUtils.vibrate(mContext, 0)
            return true
        }
        return false
    }


    private fun updateCurrentPageIndicator() {
        mOpenFolder = AbstractFloatingView.getOpenFolder(mLauncher)
        mPageIndicator = if (mOpenFolder != null) {
            mOpenFolder!!.getContent().getPageIndicator()
        } else {
            mLauncher.getWorkspace().getPageIndicator()
        }
    }

    fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        // Outside the normal and toggle bar states, events are not consumed, but up or cancel
        // still clean up so no drag state is left behind.
        if (!mLauncher.isInState(LauncherState.NORMAL)
            && !mLauncher.isInState(LauncherState.TOGGLE_BAR)
        ) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                onActionUp()
            }
            return false
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // Re-resolving on each down picks up a folder that was opened or closed between
            // gestures.
            updateCurrentPageIndicator()
        }
        if (!getPageIndicator()!!.supportQuickDrag()) {
            return false
        }
        when (action) {
            MotionEvent.ACTION_DOWN ->
                if (FeatureOption.isRLMDevice) {
                    mTouchDownEvent = MotionEvent.obtain(event)
                } else {
                    onActionDown(event)
                }

            // Moves count only after onShowPress has started press dragging on the indicator.
            MotionEvent.ACTION_MOVE -> if (isIndicatorPressedDragging()) {
                onActionMove(event)
            }

            MotionEvent.ACTION_UP -> onActionUp()
            MotionEvent.ACTION_CANCEL -> onActionUp()
            else -> {}
        }
        // The result is whatever the detector reports; of the callbacks here, only onDoubleTap
        // returns true.
        return mGestureDetector.onTouchEvent(event)
    }

    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    /**
     * Called by the detector when the finger rests briefly; starting press dragging here is what
     * lets later moves switch pages.
     */
    override fun onShowPress(e: MotionEvent) {
        if (hasFloatingViewToIgnoreTouchEvent()) {
            LogUtils.d(TAG, "onShowPress ignore, has floating view")
            return
        }
        LogUtils.d(TAG, "onShowPress ")
        if (getPageIndicator()!!.isInView(e)) {
            getPageIndicator()!!.startPressDragging()
        }
    }

    override fun onLongPress(e: MotionEvent) {
        LogUtils.d(TAG, "onLongPress ")
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return false
    }

    /**
     * Every path returns false, so a tap is never reported as consumed, even when it launches an
     * app.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        if (hasFloatingViewToIgnoreTouchEvent()) {
            LogUtils.d(TAG, "onSingleTapUp ignore, has floating view")
            return false
        }

        if (AbstractFloatingView.getAnyStack(mLauncher) != null) {
            LogUtils.d(TAG, "onSingleTapUp ignore, has stack")
            return false
        }

        LogUtils.d(TAG, "onSingleTapUp ")
        if (OplusPopupContainerWithArrow.getPopupContainer(mLauncher) != null) {
            LogUtils.d(TAG, "onActionDown ignore, has popu view")
            return false
        }
        val eventOverView =
            mPageIndicator?.let { mLauncher.getDragLayer().isEventOverView(it, e) } == true
        mPageIndicator?.let {
            // When the indicator uses the tap to reverse a recents animation, nothing else
            // happens.
            if (eventOverView && it.clickForRecentAnimReverse()) {
                return false
            }
        }

        // Quickly tap indicators to start the corresponding app.
        if (mPageIndicator?.isIndicatorEntryEnable() == true &&
            mLauncher.isInState(LauncherState.NORMAL) &&
            eventOverView &&
            (mPageIndicator?.visibility == View.VISIBLE || mPageIndicator?.getIndicatorVisible() == false)
        ) {
            // Scans the drag layer's direct children for an open remove-widget dialog, which
            // blocks the launch.
            val removeWidgetDialog: Any? =
                mLauncher.dragLayer.iterator().asSequence().find { view ->
                    view is RemoveWidgetDialog
                }
            if (removeWidgetDialog != null) {
                LogUtils.d(TAG, "startIndicatorApp failed because RemoveDialog exist")
                return false
            }
            if (ClickUtils.isFastClick()) {
                LogUtils.d(TAG, "startIndicatorApp failed because isFastClick")
                return false
            }
            LogUtils.d(TAG, "startIndicatorApp by gesture detector")
            // Clears the stored start item and, unless the transition animation is supported, ends
            // any running app transition before launching.
            StartActivityCookieHelper.mStartItemInfo = null
            if (!OplusAnimManager.supportBreenoTransitionAnim()) {
                mLauncher.getAppTransitionManager().endAppTransition(false, null)
            }
            mPageIndicator!!.getIndicatorEntry().startIndicatorApp(null)
            return false
        }
        // Logs why the launch conditions failed, only when debug logging is on.
        if (LogUtils.isLoggableDebug()) {
            val formatText = "mPageIndicator != null=%s,mPageIndicator?.alpha=%s,mPageIndicator?.visibility == View.VISIBLE=%s," +
                    "mPageIndicator!!.isIndicatorEntryEnable=%s,mLauncher.dragLayer.isEventOverView=%s,startSearchAppEnable=false"
            val msg = String.format(
                formatText, mPageIndicator != null,
                mPageIndicator?.alpha,
                mPageIndicator?.let { it.visibility == View.VISIBLE },
                mPageIndicator?.isIndicatorEntryEnable(),
                eventOverView
            )
            LogUtils.d(TAG, msg)
        }
        return false
    }

    /**
     * Reports double taps as handled; no other action is taken.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        return true
    }


    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return false
    }


    /**
     * True only when no folder was found at the last refresh and the top open floating view is not
     * a BlockableListenerView.
     */
    public fun hasFloatingViewToIgnoreTouchEvent(): Boolean {
        val openView = AbstractFloatingView.getTopOpenView(mLauncher)
        if (this.mOpenFolder == null && openView != null && openView !is BlockableListenerView) {
            LogUtils.i(TAG, "hasFloatingViewToIgnoreTouchEvent")
            return true
        }
        return false
    }

    fun isInView(event: MotionEvent): Boolean {
        return getPageIndicator()?.isInView(event) ?: false
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return false
    }

    /**
     * Throws via !! when no indicator can be resolved.
     */
    fun isIndicatorPressedDragging(): Boolean {
        return getPageIndicator()!!.isPressDragging()
    }

    fun isStartDragging(): Boolean {
        return mStartDragging
    }

    companion object {
        private const val TAG = "PageIndicatorTouchHelper"
    }
}
