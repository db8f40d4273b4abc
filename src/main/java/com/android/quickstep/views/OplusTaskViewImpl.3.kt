package com.android.quickstep.views

import android.os.SystemClock
import android.view.View
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.backup.util.BackupRestorePeriodDisableAppsHelper
import com.android.launcher3.AiEngineFastStart
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.util.DisplayController
import com.android.quickstep.GestureState
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.ClickUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.delegates.touch.GridTouchDelegate
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil

@Suppress("PROPERTY_HIDES_JAVA_FIELD")
open class OplusTaskViewImpl : TaskView, View.OnTouchListener, OplusBasePagedOrientationHandler.PageCallbacks {
    companion object {
        protected const val TAG = "OplusTaskView"

        /**
         * Runs after an animated launch. Returns early when this task or a task view already
         * drives the open animation; goes home when a panoramic target already has a task view.
         */
        private fun launchTaskAnimatedAsyncCallback(taskView: OplusTaskViewImpl) {
            val appTransitionManager = (taskView.mActivity as? BaseQuickstepLauncher)
                ?.getAppTransitionManager()
            val appOpenAnimRecord = appTransitionManager?.getAppOpenAnimRecord()
            // (1)Whether the task launched is in the target list
            appOpenAnimRecord?.animTaskIds?.forEach { id ->
                if (taskView.getTask()?.id == id) {
                    return
                }
            }
            // (2)Whether the running open animation was started from a task view
            if (appOpenAnimRecord?.mIsTaskView == true) {
                return
            }
            // (3)Whether a panoramic app target already has a task view in the panorama layout
            val isLauncherAlreadyLaunched = appOpenAnimRecord?.targets?.panoramicApps?.any { panoramicApps ->
                taskView.getRecentsView()?.getPanoramaLayout()
                    ?.getTaskViewByTaskId(panoramicApps.taskId) != null
            } ?: false
            // False when the record, its targets or its panoramic app list is null.
            if (isLauncherAlreadyLaunched) {
                LogUtils.i(TAG, "launchPanoramTask unexcepted.")
                taskView.getRecentsView()?.startHome()
            }
        }

        private fun onViewClick(taskView: OplusTaskViewImpl, view: View) {
            RecentsViewAnimUtil.clickTaskTime = System.currentTimeMillis()
            (taskView.getRecentsView() as? OplusRecentsViewImpl)?.let { recentsView ->
                recentsView.closeRelayTips()
            }
            // A click within 100 ms of a recents or back press is treated as part of that press
            // and ignored.
            if (Math.abs(System.currentTimeMillis() - RecentsViewAnimUtil.clickRecentTime) < 100 ||
                Math.abs(System.currentTimeMillis() - RecentsViewAnimUtil.clickBackTime) < 100) {
                return
            }
            val isFastClick = ClickUtils.isFastClick()
            if (isFastClick) {
                // A fast click is dropped only while a click-started launch window animation is
                // still running; otherwise it continues.
                val isClickTaskLaunchWindowAnimationRunning = taskView.getRecentsView() is OplusRecentsViewImpl &&
                        (taskView.getRecentsView() as OplusRecentsViewImpl).isClickTaskLaunchWindowAnimationRunning()
                if (isClickTaskLaunchWindowAnimationRunning) {
                    LogUtils.i("", TAG, "onClick, task=" + taskView.getTask() + ", isFastClick return")
                    return
                }
            }
            val currentRecentsView = taskView.getRecentsView()
            if (currentRecentsView != null && currentRecentsView.isRecentsAnimRunning()) {
                val interruptAnimTouchController =
                    (taskView.getRecentsView() as? LauncherRecentsView)?.getTaskViewInterruptAnimTouchController()
                if (interruptAnimTouchController?.interceptNormalClickProcessor(taskView) == true) {
                    LogUtils.i(
                        "", TAG, "onClick, task=" + taskView.getTask() +
                                ", interceptNormalClickProcessor return, handle by TaskViewInterruptAnimTouchController."
                    )
                    return
                }
                if (AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
                    LogUtils.i(
                        "", TAG, "onClick, task=" + taskView.getTask() +
                                ", recents running return, handle by TaskViewInterruptAnimTouchController."
                    )
                    // With the spring rect animation on, a click during the recents animation is
                    // dropped unless the temporary disable is active and the panorama layout is
                    // empty.
                    if (!AppFeatureUtils.disableRecentsViewSpringRectAnimTemporary()) {
                        return
                    }
                    val panoramaLayout = taskView.getRecentsView()?.getPanoramaLayout()
                    if (panoramaLayout != null && panoramaLayout.childCount != 0) {
                        return
                    }
                }
            }
            // Minimum gap between two accepted clicks on this task view: 1000 ms under adaptive
            // low animation, otherwise 200 ms. A second click 150 ms after the first is dropped at
            // 200 ms.
            val clapThreshold = if (LauncherAnimConfig.isAdaptiveLowAnimation()) 1000L else 200L
            // Uptime is used here so wall clock changes cannot shorten or stretch the gap; the
            // earlier checks compare wall clock times kept in RecentsViewAnimUtil.
            val currentTimeMillis = SystemClock.uptimeMillis()
            if (Math.abs(currentTimeMillis - taskView.lastOnClickTimeMillis) < clapThreshold) {
                LogUtils.i("", TAG, "onClick, task=" + taskView.getTask() + ", taskClickTooFast return")
                return
            }
            // Recorded only after the click has passed every earlier guard, so rejected clicks do
            // not restart the gap.
            taskView.lastOnClickTimeMillis = currentTimeMillis
            val rotation = DisplayController.INSTANCE.get(taskView.getContext()).getInfo().rotation
            val alpha = taskView.getAlpha()
            LogUtils.i("", TAG, "onClick, task=" + taskView.getTask() + ", rotation=" + rotation + ", alpha=" + alpha)
            if (taskView.getTask() == null) {
                return
            }

            if (taskView.confirmSecondSplitSelectApp()) {
                return
            }

            if (FeatureOption.isRLMDevice && AppFeatureUtils.isSupportAiEngine()) {
                val aiEngineFastStart = AiEngineFastStart.getInstance(LauncherApplication.getAppContext())
                val pkgName = taskView.mTask?.key?.packageName
                if (pkgName != null && aiEngineFastStart.isInCommonPkgList(pkgName)) {
                    // Fast start is entered on the thread pool so the click path does not wait on
                    // it.
                    Executors.THREAD_POOL_EXECUTOR.execute {
                        aiEngineFastStart.enterFastStart(pkgName)
                    }
                }
            }

            val recentsView = taskView.getRecentsView()
            // True only in single-window landscape (rotation 1 or 3) on a regular display, with
            // recents activity rotation not allowed and the rotate animation known to be
            // unfinished; a null result from the cast counts as false.
            val isHorizontalInRegularDisplay = recentsView != null &&
                    !taskView.mActivity.getDeviceProfile().config().isMultiWindowMode &&
                    !recentsView.getPagedViewOrientedState().isRecentsActivityRotationAllowed() &&
                    (rotation == 1 || rotation == 3) &&
                    !ScreenUtils.hasLargeDisplayFeatures() &&
                    (recentsView as? OplusRecentsViewImpl)?.isRotateAnimationEnd() == false

            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "", TAG, "isMultiWindowMode:" + taskView.mActivity.getDeviceProfile().config().isMultiWindowMode +
                            ",isRecentsActivityRotationAllowed:" +
                            recentsView?.getPagedViewOrientedState()?.isRecentsActivityRotationAllowed() +
                            ",isRotateAnimationEnd=" + (recentsView as? OplusRecentsViewImpl)?.isRotateAnimationEnd()
                )
            }

            // Clicks are ignored for the whole orientation change so the launch does not start
            // against a layout that is still rotating.
            if (SystemAutoRotateHelper.INSTANCE.get().mIsOrientationChange) {
                LogUtils.i("", TAG, "onClick, orientation is changing, return")
                return
            }

            val backupRestorePeriodDisableAppsHelper = BackupRestorePeriodDisableAppsHelper
            // The toast is shown only when the activity is a Launcher; on other hosts the check
            // does not block the click.
            if (backupRestorePeriodDisableAppsHelper.isNotSupportClickAppsWhenOldPhoneBackingup(taskView.mTask) &&
                taskView.mActivity is Launcher) {
                backupRestorePeriodDisableAppsHelper.showToast(taskView.mActivity, true)
                LogUtils.i("", TAG, "onClick, isNotSupportClickAppsWhenOldPhoneBackingup, return")
                return
            } else if (isHorizontalInRegularDisplay && SystemAutoRotateHelper.INSTANCE.get().isAutoRotateOn()) {
                LogUtils.i("", TAG, "onClick(), landscape and !canRecentsActivityRotate, return.")
                return
            } else if (RecentsViewAnimUtil.allTaskDismissRunning) {
                LogUtils.i("", TAG, "onClick, all task dismiss anim is running, return.")
                return
            } else if (RecentsViewAnimUtil.isTaskDismissAnimRunning()) {
                LogUtils.i("", TAG, "onClick, task dismiss anim is running, return.")
                return
            } else if (RecentsViewAnimUtil.isQuickSwitchStateAnimationRunning) {
                LogUtils.i("", TAG, "onClick, QuickSwitch state anim is running, return.")
                return
            } else if (OplusAnimManager.getAnimController().isOpeningAnim()) {
                LogUtils.i("", TAG, "onClick, App opening anim is running, return.")
                return
            }
            val instance = OplusBaseTouchInteractionService.getInstance()
            val taskAnimationManager = instance?.mTaskAnimationManager
            LogUtils.i(
                "", TAG, "onClick, taskAnimationManager=" + taskAnimationManager +
                        " isRecentsAnimationRunning=" + taskAnimationManager?.isRecentsAnimationRunning()
            )
            // The app being returned to after the gesture is already open
            val isQuickstepAnimationRunning = taskAnimationManager?.isRecentsAnimationRunning() == true &&
                    (recentsView as? OplusRecentsViewImpl)?.getOplusSwipeUpHandler()?.getGestureState()?.let { gestureState ->
                        AppFeatureUtils.isAdaptiveSmoothAnim() &&
                                gestureState.getEndTarget() == GestureState.GestureEndTarget.LAST_TASK
                    } == true
            if (isQuickstepAnimationRunning) {
                LogUtils.i("", TAG, "onClick, App is already open, return.")
                return
            }

            val isInGoRecentsAnim = !RecentsViewAnimUtil.isRecentsAnimationRunning() &&
                    (RecentsViewAnimUtil.isInGoRecentsAnim() || RecentsViewAnimUtil.isDeskGoRecentsAnim())
            // In stack layout, a task view still fully transparent during the go-to-recents
            // animation is not yet visible, so the click is dropped.
            if (CommonSettingsValueProxy.isStackLayout() &&
                isInGoRecentsAnim &&
                taskView.getAlpha() == 0f) {
                LogUtils.i("", TAG, "onClick, task is go to recent click alpha is 0.")
                return
            }
            recentsView?.let { currentView ->
                (currentView as? OplusRecentsViewImpl)?.let {
                    // Cleared before launching so this launch is not treated as one started from
                    // the show-next-task path.
                    it.setLaunchTaskFromShowNextTask(false)
                    it.endScrollTagIfNeed()
                }
            }
            val executor = Runnable { taskView.launchTaskAnimatedAsync() }
            if (RecentsViewAnimUtil.removingTaskView || GridTouchDelegate.isHandlingGridTaskViewTouch) {
                LogUtils.d("OplusTaskView", "taskview is removing when click taskview")
                // Defer the launch until the running state animation has ended
                val playbackController = (taskView.mActivity as? Launcher)?.getStateManager()?.mConfig?.playbackController
                if (playbackController != null) {
                    // The launch runs only from the playback end action, and end() is called right
                    // after so that action fires at once instead of when the state animation would
                    // finish on its own.
                    playbackController.setEndAction { executor.run() }
                    playbackController.getAnimationPlayer().end()
                    return
                }
                // With no launcher state playback to wait on, the launch goes ahead immediately
                // even though a task view is being removed or a grid touch is in progress.
                executor.run()
            } else {
                executor.run()
            }
        }

    }

    var isTaskLaunchAnimationRunning: Boolean = false
    var isInAdjacentPageAnimation: Boolean = false

    /**
     * The C animation level always turns dimming off. Views other than OplusGroupedTaskView always
     * dim; grouped views dim only while neither a launch nor an adjacent page animation is
     * running.
     */
    private val isNeedDimAlpha: Boolean
        get() {
            if (AppFeatureUtils.isCAnimationLevelEnabled()) {
                return false
            }
            if (this !is OplusGroupedTaskView) {
                return true
            }
            return !isTaskLaunchAnimationRunning && !isInAdjacentPageAnimation
        }
    /**
     * Zero lets the first click always pass the uptime gap check.
     */
    private var lastOnClickTimeMillis = 0L
}
