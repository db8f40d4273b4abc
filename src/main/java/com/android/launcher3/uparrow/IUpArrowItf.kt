package com.android.launcher3.uparrow

import com.android.launcher3.LauncherState

/**
 * Callbacks and queries for the up arrow shown with the page indicator.
 */
interface IUpArrowItf {
    fun onShowUpArrow()

    fun showUpArrow()

    //hide up arrow when can not show
    fun hideUpArrow()

    fun reLayoutUpArrow()

    fun setUpArrowAlpha(progress: Float)

    fun readyGoToToggleBarState()

    fun onShowPageIndicator()

    fun hidePageIndicator()

    fun addUpArrow()

    fun removeUpArrow()

    fun isNormalState(): Boolean

    //judging up arrow is support
    fun isSupportPullUp(): Boolean

    fun onPageBeginTransitionForUpArrow()

    fun onPageEndTransitionForUpArrow()

    //enable to interactive of up arrow
    fun isEnableUpArrow(): Boolean

    fun setIndicatorArrowVisibility(visibility: Int)

    fun isCanShowUpArrow(): Boolean

    /**
     * The parameter is the state being entered.
     */
    fun hadInterruptShowPageIndicator(state: LauncherState): Boolean
}
