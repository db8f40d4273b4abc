package com.android.quickstep.views

import android.content.Context
import android.util.AttributeSet
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.BaseActivityInterface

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
        mOnApplyLoadPlanListener?.onApplyLoadPlanExecuted(requestLoadId)
    }

    protected fun notifyCurrentScrollChanged() {
        mOnCurrentScrollChangeListener?.onScrollChange()
    }

    protected fun notifyQuickSwitchTaskAppeared() {
        mQuickSwitchToNextListener?.onTaskAppeared()
    }
}
