/*
 * Extends the taskbar all-apps window context with taskbar-context access, device-profile updates
 * and teardown, and nests a drag layer that routes touches. A touch reaching
 * OplusTaskbarAllAppsDragLayer first checks for a down on a hotseat subscribe item while the
 * slide-in view is not open, then offers the event to the touch helper, and otherwise closes the
 * panel on a down outside it before normal dispatch. Re-showing the window goes through a delayed
 * runnable that calls the context's window controller. The context's onDestroy also tears down
 * that drag layer before dropping its shared references.
 */
package com.android.launcher3.taskbar.allapps

import android.content.Context
import android.view.MotionEvent
import com.android.launcher.badge.BadgeDataProviderCompat
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.hotseat.subscribe.SubscribeUtils
import com.android.launcher3.taskbar.TaskbarStashController
import com.android.launcher3.taskbar.TaskbarTouchHelper
import com.android.launcher3.views.ActivityContext
import com.oplus.basecommon.thread.Executors

class OplusTaskbarAllAppsContext(
    taskbarActivityContext: ActivityContext,
    windowController: TaskbarAllAppsController<*>,
    taskbarStashController: TaskbarStashController
) : TaskbarAllAppsContext(taskbarActivityContext, windowController, taskbarStashController) {

    fun getActivityContext(): ActivityContext? {
        return mTaskbarContext
    }

    /**
     * Yields the taskbar context only when it is a Launcher; otherwise it falls back to this
     * all-apps context, so callers never get null.
     */
    fun getLauncherContextIfExist(): Context? {
        val taskbarContext = mTaskbarContext
        return if (taskbarContext is Launcher) {
            taskbarContext
        } else {
            this
        }
    }

    override fun getPopupDataProviderInjector(): BadgeDataProviderCompat? {
        return mTaskbarContext?.getPopupDataProviderInjector()
    }

    override fun updateDeviceProfile(dp: DeviceProfile) {
        // The new profile is stored before listeners are notified, so anything reading
        // mDeviceProfile during dispatch sees the updated value.
        mDeviceProfile = dp
        // Close all views on DP update.
        AbstractFloatingView.closeAllOpenViewsExcept(
            this,
            false,
            5087860
        )
        dispatchDeviceProfileChanged()
    }

    fun onDestroy() {
        mTaskbarContext = null
        mAllAppsViewController = null
        mDragController = null
        // The drag layer's own teardown runs before the reference is cleared, so its pending
        // re-show runnable is removed from the main handler.
        if (mDragLayer is OplusTaskbarAllAppsDragLayer) {
            (mDragLayer as OplusTaskbarAllAppsDragLayer).onDestroy()
        }
        mDragLayer = null
    }

    class OplusTaskbarAllAppsDragLayer(context: Context?) :
        TaskbarAllAppsDragLayer(context) {
        /**
         * Posted by showAllAppsAgainWhenClickOnClosing to reopen the all-apps window through the
         * window controller.
         */
        private var mShowAgainRunnable: Runnable? = Runnable {
            mActivity?.mWindowController?.show(true)
        }
        private var mTaskbarAllAppsTouchHelper: TaskbarAllAppsTouchHelper? =
            TaskbarAllAppsTouchHelper(mActivity as? OplusTaskbarAllAppsContext)

        /**
         * The gesture flag is reset on every event, and the hotseat check runs before the helper
         * so the helper receives its result.
         */
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            TaskbarTouchHelper.isTouchFromGesture = false
            val dragLayer = TaskbarAllAppsTouchHelper.getOplusDragLayer(mActivity)
            val clickOnClosing = showAllAppsAgainWhenClickOnClosing(ev, dragLayer)
            return if ((mTaskbarAllAppsTouchHelper?.interceptDispatchTouchEvent(
                    ev,
                    dragLayer,
                    clickOnClosing
                ) == true)
            ) {
                true
            } else if (clickOnClosing) {
                true
            } else {
                closeAllAppsWhenClickOutSidePanel(ev)
                super.dispatchTouchEvent(ev)
            }
        }

        private fun closeAllAppsWhenClickOutSidePanel(event: MotionEvent) {
            // 按下位置不在全应用面板上时关闭全应用
            if (event.action == MotionEvent.ACTION_DOWN) {
                val allAppsController = mActivity?.allAppsViewController
                if (allAppsController != null && !isEventOverView(allAppsController.slideInView, event)) {
                    allAppsController.close(true)
                }
            }
        }

        /**
         * 全应用正在关闭过程中，击了Hotseat的图标，则再次显示全应用
         */
        private fun showAllAppsAgainWhenClickOnClosing(
            event: MotionEvent, dragLayer: OplusDragLayer?
        ): Boolean {
            // Only a down landing over the hotseat is considered; moves and ups always fall
            // through with false.
            if (TaskbarAllAppsTouchHelper.isEventOverHotseat(event, dragLayer) && event.action == MotionEvent.ACTION_DOWN) {
                val isDownOverHotseatItem = SubscribeUtils.isEventOverHotseatSubscribeItem(
                    205, event, dragLayer
                )
                val activity = mActivity
                if (activity != null) {
                    val allAppsController = activity.allAppsViewController
                    // All three conditions must hold: a controller exists, its slide-in view is
                    // not open, and the down hit a subscribe item.
                    if (allAppsController != null && !allAppsController.isSlideInViewOpen && isDownOverHotseatItem) {
                        allAppsController.close(false)
                        // Removing before posting keeps at most one pending re-show, so rapid taps
                        // restart the 10 ms delay rather than stacking calls.
                        mShowAgainRunnable?.let { runnable ->
                            Executors.MAIN_EXECUTOR.handler?.removeCallbacks(runnable)
                            Executors.MAIN_EXECUTOR.handler?.postDelayed(runnable, 10)
                        }
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Pending callbacks are removed before the runnable is nulled; once nulled, later clicks
         * cannot schedule a new one.
         */
        fun onDestroy() {
            mShowAgainRunnable?.let { runnable ->
                Executors.MAIN_EXECUTOR.handler?.removeCallbacks(runnable)
            }
            mShowAgainRunnable = null
            mTaskbarAllAppsTouchHelper?.onDestroy()
            mTaskbarAllAppsTouchHelper = null
        }
    }
}
