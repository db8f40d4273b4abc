/*
 * Implements IUpArrowItf as a singleton in which every action has an empty body and every Boolean
 * query returns false, so callers see the up arrow as unsupported, disabled and never showable.
 */
package com.android.launcher3.uparrow

import com.android.launcher.Launcher
import com.android.launcher3.LauncherState

object UpArrowHelper : IUpArrowItf {

    /**
     * The launcher passed in is not stored, so this call changes nothing for later calls.
     */
    fun setLauncher(context: Launcher) {
    }

    override fun onShowUpArrow() {
    }

    override fun showUpArrow() {
    }

    //hide up arrow when can not show
    override fun hideUpArrow() {
    }

    override fun reLayoutUpArrow() {
    }

    override fun setUpArrowAlpha(progress: Float) {
    }

    override fun readyGoToToggleBarState() {
    }

    override fun onShowPageIndicator() {
    }

    override fun hidePageIndicator() {
    }

    override fun addUpArrow() {
    }

    override fun removeUpArrow() {
    }

    /**
     * No state is tracked here, so this reports false whatever the launcher is doing.
     */
    override fun isNormalState(): Boolean = false

    override fun isSupportPullUp(): Boolean {
        return false
    }

    override fun onPageBeginTransitionForUpArrow() {
    }

    override fun onPageEndTransitionForUpArrow() {
    }

    override fun isEnableUpArrow(): Boolean = false

    override fun setIndicatorArrowVisibility(visibility: Int) {

    }

    override fun isCanShowUpArrow(): Boolean = false

    override fun hadInterruptShowPageIndicator(toState: LauncherState): Boolean = false

}
