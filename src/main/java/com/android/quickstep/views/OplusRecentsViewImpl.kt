package com.android.quickstep.views

import android.content.Context
import android.util.AttributeSet
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.BaseActivityInterface
import android.animation.AnimatorSet
import android.graphics.Point
import android.graphics.Rect
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.Interpolator
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.util.IntArray
import com.android.quickstep.util.TaskViewSimulator
import com.android.systemui.shared.recents.model.Task
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.quickstep.delegates.GridRecentsViewDelegate
import com.oplus.quickstep.delegates.LayoutType
import com.oplus.quickstep.delegates.RecentsViewUtils
import com.oplus.quickstep.delegates.StackRecentsViewDelegate
import com.oplus.quickstep.delegates.TileRecentsViewDelegate
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import com.oplus.quickstep.views.StackChildLayoutParams
import com.oplus.quickstep.views.StackPagedViewEx

/**
 * The overview panel with the phone maker's behaviour on top of [RecentsView]: stack, grid and
 * tile layouts through a layout delegate, quick switch, the swipe-to-recents animation and the
 * listeners the gesture handlers hook into.
 */
abstract class OplusRecentsViewImpl<T : StatefulActivity<STATE_TYPE>, STATE_TYPE : BaseState<STATE_TYPE>>(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    sizeStrategy: BaseActivityInterface<STATE_TYPE, T>
) : RecentsView<T, STATE_TYPE>(context, attrs, defStyleAttr, sizeStrategy) {

    companion object {
        /** Set by the swipe-to-recents touch controller when the next update follows the assistant screen. */
        @JvmStatic
        var needUpdateWithAssistant: Boolean = false
    }

    /** Told when a requested load plan of task data has been applied. */
    interface OnApplyLoadPlanListener {
        fun onApplyLoadPlanExecuted(requestLoadId: Int)
    }

    /** Told when the current scroll of the panel changes. */
    interface OnCurrentScrollChangeListener {
        fun onScrollChange()
    }

    /** Told when the next task of a quick switch has appeared. */
    interface QuickSwitchToNextListener {
        fun onTaskAppeared()
    }

    /** Runs the animations of a swipe from the workspace into recents. */
    interface SwipeToRecentAnimationController {
        fun cancelAnimationIfNeed()
        fun endAllAnimationIfNeed()
        fun cancelAllAnimationIfNeed()
        fun onGoHome(updateStartBlur: Boolean, referrer: String?)
        fun updateWhenResetTaskVisuals()
    }

    init {
        mBooster = com.oplus.quickstep.utils.RecentsBooster(this)
        mRelayInteraction = com.oplus.quickstep.relay.RecentRelayInteraction(this)
        mRecentInterruptSpringCtrl = com.oplus.quickstep.utils.TaskViewInterruptSpringAnimController(this)
    }

    /** Sets the dock shown under the cards, with the controller that animates it. */
    fun setDockView(dockView: com.oplus.quickstep.dock.DockView<*>?) {
        mDockView = dockView
        mDockViewController = dockView?.let { com.oplus.quickstep.dock.DockViewController(this, it) }
    }

    private var mOnApplyLoadPlanListener: OnApplyLoadPlanListener? = null
    private var mOnCurrentScrollChangeListener: OnCurrentScrollChangeListener? = null
    private var mQuickSwitchToNextListener: QuickSwitchToNextListener? = null

    open fun setOnApplyLoadPlanListener(listener: OnApplyLoadPlanListener?) {
        mOnApplyLoadPlanListener = listener
    }

    open fun setOnCurrentScrollChangeListener(listener: OnCurrentScrollChangeListener?) {
        mOnCurrentScrollChangeListener = listener
    }

    open fun setQuickSwitchToNextListener(listener: QuickSwitchToNextListener?) {
        mQuickSwitchToNextListener = listener
    }

    /** Tells the load-plan listener that the plan with [requestLoadId] was applied. */
    protected fun notifyApplyLoadPlanExecuted(requestLoadId: Int) {
        onApplyLoadPlanSuccess()
        mOnApplyLoadPlanListener?.onApplyLoadPlanExecuted(requestLoadId)
    }

    protected fun notifyCurrentScrollChanged() {
        mOnCurrentScrollChangeListener?.onScrollChange()
    }

    protected fun notifyQuickSwitchTaskAppeared() {
        mQuickSwitchToNextListener?.onTaskAppeared()
    }

    /** Whether a swipe-up gesture into this view has started and not yet ended or cancelled. */
    private var mGestureStart = false
    /** The package of the app the current gesture closes. */
    private var mClosingPkg: String? = null

    fun setGestureStart(started: Boolean) {
        mGestureStart = started
    }

    fun isGestureStart(): Boolean = mGestureStart

    fun setClosingPkg(pkg: String?) {
        mClosingPkg = pkg
    }

    fun getClosingPkg(): String? = mClosingPkg

    /** Drops the listener told of scroll changes. */
    fun removeCurrentScrollChangeListener() {
        mOnCurrentScrollChangeListener = null
    }

    /** The scroll state for logs: scroll, current page and the page scrolled to. */
    fun logCurrentScroll(): String =
        "scrollX=$scrollX, currentPage=${getCurrentPage()}, nextPage=${getNextPage()}"

    private val mStackDelegate: StackRecentsViewDelegate by lazy { StackRecentsViewDelegate(this) }
    private val mGridDelegate: GridRecentsViewDelegate by lazy { GridRecentsViewDelegate(this) }
    private val mTileDelegate: TileRecentsViewDelegate by lazy { TileRecentsViewDelegate(this) }

    /** The delegate of the layout chosen in the settings: stack, grid or tile. */
    override fun currentDelegate(): IRecentsViewDelegate = when (RecentsViewUtils.getCurrentLayoutType()) {
        LayoutType.STACK -> mStackDelegate
        LayoutType.GRID -> mGridDelegate
        LayoutType.TILE -> mTileDelegate
    }
}
