/*
 * Extends the taskbar all-apps view controller. At construction it puts the taskbar stash
 * controller into the all-apps state and registers a close-begin listener on the slide-in panel.
 * The listener closes open floating containers and then posts a reset of in-app stashing. The
 * other methods adjust the panel: its size and bottom-left anchoring from the window controller's
 * panel dimensions, its vertical fading edge, and the work-mode switch's bottom margin when tabs
 * are shown. Construction needs an OplusTaskbarAllAppsController as the window controller.
 */
package com.android.launcher3.taskbar.allapps

import android.graphics.Point
import android.view.Gravity
import android.view.ViewGroup
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.taskbar.TaskbarStashController
import com.android.launcher3.views.BaseDragLayer
import com.oplus.basecommon.log.LogUtils

class OplusTaskbarAllAppsViewController(
    context: TaskbarAllAppsContext,
    slideInView: TaskbarAllAppsSlideInView,
    windowController: TaskbarAllAppsController<*>,
    taskbarStashController: TaskbarStashController
) : TaskbarAllAppsViewController(context, slideInView, windowController, taskbarStashController) {
    /**
     * Kept as the narrower type so updateSlideInViewParams can read the panel width, height and
     * padding; it is assigned once, in init.
     */
    private val mWindowController: OplusTaskbarAllAppsController<*>
    /**
     * Casts on every read, so it throws ClassCastException if the base slide-in view is of another
     * type.
     */
    val slideInView: OplusTaskbarAllAppsSlideInView
        get() = mSlideInView as OplusTaskbarAllAppsSlideInView

    val slideInViewParams: BaseDragLayer.LayoutParams
        get() = mSlideInView.layoutParams as BaseDragLayer.LayoutParams

    val isSlideInViewOpen: Boolean
        get() = mSlideInView.isOpen()

    fun isSlideInViewShow(): Boolean {
        return mSlideInView.isShown
    }

    init {
        // Unchecked cast, so any other window controller type fails here, before the close
        // listener is registered.
        mWindowController = windowController as OplusTaskbarAllAppsController<TaskbarAllAppsContext?>
        setUpTaskbarNotStashing()
    }

    /**
     * Stashing is moved using the all-apps transition duration. The reset inside the listener is
     * posted to the slide-in view's queue, so it runs only after the close-begin callback has
     * returned.
     */
    private fun setUpTaskbarNotStashing() {
        if (mTaskbarStashController != null) {
            mTaskbarStashController.applyState(LauncherState.ALL_APPS.getTransitionDuration(mContext, true).toLong())
        }
        mSlideInView.setOnCloseBeginListener {
            AbstractFloatingView.closeOpenContainer(mContext, 2)
            if (mTaskbarStashController != null) {
                mSlideInView.post { mTaskbarStashController.maybeResetStashedInAppAllApps() }
            }
        }
    }

    /**
     * Does nothing unless the slide-in view is the Oplus subtype.
     */
    fun closeWhenStartApp(animate: Boolean) {
        if (mSlideInView is OplusTaskbarAllAppsSlideInView) {
            (mSlideInView as OplusTaskbarAllAppsSlideInView).closeWhenStartApp(animate)
        }
    }

    /**
     * Changes the layout only for the Oplus container when it shows tabs, setting the switch's
     * bottom margin from a dimension resource.
     */
    fun resetWorkModeSwitchLocation() {
        if (mAppsView !is OplusTaskbarAllAppsContainerView) {
            return
        }
        val container = mAppsView as OplusTaskbarAllAppsContainerView
        if (!container.mUsingTabs) {
            return
        }
        val modeSwitch = container.workManager.workModeSwitch
        val switchBottomMargin = container.resources.getDimensionPixelSize(R.dimen.oplus_taskbar_allapps_work_profile_padding_bottom)
        try {
            val params = container.workManager.workModeSwitch.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = switchBottomMargin
            modeSwitch?.layoutParams = params
        } catch (e: ClassCastException) {
            LogUtils.e(TAG, "workModeSwitchLocationWrong - Failed to obtain layoutParams")
        }
    }

    /**
     * Writes and invalidates only when the value changes, so repeated calls with the same flag
     * cause no redraw.
     */
    fun setSlideInViewFadingEdge(fadingEnable: Boolean) {
        if (mSlideInView == null) return
        if (mSlideInView!!.isVerticalFadingEdgeEnabled != fadingEnable) {
            mSlideInView!!.isVerticalFadingEdgeEnabled = fadingEnable
            mSlideInView!!.invalidate()
        }
    }

    /**
     * This override only increments the onboarding count of all-apps visits.
     */
    public override fun setUpAppDivider() {
        mContext.getOnboardingPrefs().incrementEventCount("launcher.all_apps_visited_count")
    }

    /**
     * Anchors the panel at bottom-left. Example: a padding of (40, 120) puts its left edge 40 px
     * from the drag layer's left and its bottom 120 px above the drag layer's bottom. Reassigning
     * layoutParams makes the view lay out again.
     */
    fun updateSlideInViewParams() {
        val slideInViewWidth: Int = mWindowController.taskbarAllAppsPanelWidth
        val slideInViewHeight: Int = mWindowController.taskbarAllAppsPanelHeight
        val panelPosition: Point = mWindowController.taskbarAllAppsPanelPadding

        val slideInViewParams = mSlideInView.layoutParams as BaseDragLayer.LayoutParams
        slideInViewParams.width = slideInViewWidth
        slideInViewParams.height = slideInViewHeight
        slideInViewParams.gravity = Gravity.BOTTOM or Gravity.LEFT
        slideInViewParams.leftMargin = panelPosition.x
        slideInViewParams.bottomMargin = panelPosition.y
        mSlideInView.layoutParams = slideInViewParams
    }

    companion object {
        private const val TAG = "OplusTaskbarAllAppsViewController"
    }
}
