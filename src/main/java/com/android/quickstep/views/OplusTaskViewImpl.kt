/*
 * Implements a recents card on top of TaskView. It filters taps through a chain of guards before
 * launching the task, drives pressed-scale and header animations from touch events, and turns
 * scroll progress or benchmark translations into scale, dim, alpha and shadow for the grid, curve
 * and stack layouts. Launch paths share the time-gap check and last-launch time kept in
 * RecentsViewAnimUtil, and they set the static sIsTaskViewLaunchWithoutDrag flag that the nested
 * OplusFullscreenDrawParams reads when it computes corner radius and weight. List visibility
 * changes toggle dispatchDrawVisible and start background thumbnail and icon loads, keeping
 * dynamic alarm and calendar icons per view. Lock state follows an event-bus listener that is
 * registered on attach and removed on detach.
 */
package com.android.quickstep.views

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.AttributeSet
import android.util.FloatProperty
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewDebug
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.backup.util.BackupRestorePeriodDisableAppsHelper
import com.android.launcher3.AiEngineFastStart
import com.android.launcher3.R
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.util.DisplayController
import com.android.quickstep.AiFastStartTask
import com.android.quickstep.GestureState
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.ClickUtils
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.anim.TaskHeaderViewAnimation
import com.oplus.quickstep.anim.TaskViewPressedAnimation
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.delegates.touch.GridTouchDelegate
import com.oplus.quickstep.events.ui.UpdateLockViewEvent
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import kotlin.LazyThreadSafetyMode
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import com.android.launcher3.LauncherAppState
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.TaskSizeRecorder
import com.oplus.quickstep.applock.OplusLockManager
import com.android.launcher3.BaseQuickstepLauncher
import android.os.Debug
import android.os.Handler
import com.android.launcher3.util.ActivityOptionsWrapper
import com.android.quickstep.TaskViewUtils
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.quickstep.panorama.PanoramaUtil
import java.util.function.Consumer
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.text.TextUtils
import android.view.ViewOutlineProvider
import colors.withAlpha
import com.android.common.util.IconUtils
import com.android.launcher3.Utilities
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.TaskUtils
import com.android.quickstep.uioverrides.touchcontrollers.SlideFillMixedHandler
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable
import com.oplus.quickstep.dock.DockIconView
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.views.OplusTaskHeaderView
import com.oplus.quickstep.views.StackChildLayoutParams
import com.oplus.quickstep.views.StackPagedViewEx
import android.os.Bundle
import android.view.MotionEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.android.common.util.DisplayDensityUtils
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.compat.AccessibilityManagerCompat
import com.android.launcher3.util.ProgressUpdateListener
import com.android.quickstep.touch.SwipeToRecentTouchController
import com.oplus.basecommon.util.RunnableList
import com.oplus.quickstep.events.EventBus
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.quickstep.utils.StackRecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchSession
import android.util.Log
import android.widget.FrameLayout
import com.android.quickstep.util.RecentsOrientedState
import com.oplus.basecommon.util.isKeyAlphaValue
import com.oplus.quickstep.utils.OplusCameraLaunchUtil
import android.content.res.Configuration
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.widget.Toast
import com.android.launcher3.LauncherState
import com.android.launcher3.statemanager.StateManager
import com.android.statistics.ButtonGesturesStatisticsManager
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher.pagepreview.AnimSkipToEndTask
import com.android.quickstep.TaskAnimationManager
import com.android.statistics.AppIconShortcutStatisticsManager
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.util.LauncherBooster
import com.android.overlay.OverlayUtils
import com.oplus.launcher.lifecycle.LauncherOccludesActivityWatchEvent
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.hooks.OplusCameraSceneHooks
import com.oplus.quickstep.memory.OplusSpecialListHelper
import java.util.function.Supplier
import mathutil.MathUtil
import android.view.ViewTreeObserver
import com.android.launcher3.DeviceProfile
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.util.SmoothRoundedManager
import com.android.quickstep.RecentsModel
import com.android.systemui.shared.recents.model.ThumbnailData
import com.oplus.quickstep.utils.RoundCornerLoader
import java.lang.ref.WeakReference

/**
 * A [TaskView] for the recents list that handles task clicks, touches and the lock state.
 */
open class OplusTaskViewImpl : TaskView, View.OnTouchListener,
    OplusBasePagedOrientationHandler.PageCallbacks {
    /**
     * Static state here is shared by every card: the drag-launch flag, the press-scale flag and
     * the click filter that getViewOnClickListener wraps. A write from one card is therefore seen
     * by all the others.
     */
    companion object {

        private const val TAG: String = "OplusTaskView"

        /**
         * Set to true after launchTaskAnimated returns a remote animation, and after
         * launchTaskAnimatedAsync when no app-swipe continuation is running.
         * OplusFullscreenDrawParams.setProgress reads it to choose its weight and radius curves.
         * Because it is static, the last launch from any card decides the value.
         */
        @JvmField
        var sIsTaskViewLaunchWithoutDrag = false

        private const val MAX_SCALE_VALUE = 0.985f
        private const val ALPHA_MENU_MIN = 0f

        // 相邻卡片出现时的可见度
        const val ALPHA_VISIBLE_MIN = 0.03f
        const val LANDSCAPE_ALPHA_VISIBLE_MIN = 0.06f

        // corner radius多少高于1再响应，过滤系统动画后期很小的浮点抖动
        private const val CORNER_RADIUS_CHANGED_THRESHOLD = 0.99f
        private const val FOLD_SCREEN_CORNER_RADIUS_CHANGED_THRESHOLD = 0.8f

        // Allow space for scale dimension rounding errors. 允许计算时空间有少量舍入误差
        const val EDGE_SCALE_DOWN_FACTOR = 0.03f

        // 任务缩略图亮度处理阈值
        private const val TASK_THUMBNAIL_VIEW_BRIGHTNESS_THRESHOLD = 0.76f

        // 小数点保留1位的阈值
        private const val ONE_DECIMAL_PLACE = 10

        /**
         * Spring property that reads and writes TaskView's dismiss translation Y instead of the
         * view's own translationY. A null view reads as 0 and ignores writes.
         */
        val TRANSLATION_Y = object : FloatPropertyCompat<TaskView>("translationY") {
            override fun getValue(taskView: TaskView?): Float {
                return taskView?.mDismissTranslationY ?: 0f
            }

            override fun setValue(taskView: TaskView?, value: Float) {
                taskView?.setDismissTranslationY(value)
            }
        }

        /**
         * Same as TRANSLATION_Y but for the dismiss translation X, so springs move the card
         * without touching its layout translationX.
         */
        val TRANSLATION_X = object : FloatPropertyCompat<TaskView>("translationX") {
            override fun getValue(taskView: TaskView?): Float {
                return taskView?.mDismissTranslationX ?: 0f
            }

            override fun setValue(taskView: TaskView?, value: Float) {
                taskView?.setDismissTranslationX(value)
            }
        }

        /**
         * Works on any View. A TaskView gets its dismiss translation X and any other view gets
         * plain translationX, so one animator can drive a mixed set of children. A null view reads
         * as 0.
         */
        val COMPAT_DISMISS_TRANS_X = object : FloatProperty<View>("COMPAT_DISMISS_TRANS_X") {
            override fun get(view: View?): Float {
                return if (view is TaskView) {
                    view.mDismissTranslationX
                } else {
                    view?.translationX ?: 0f
                }
            }

            override fun setValue(view: View?, value: Float) {
                if (view is TaskView) {
                    view.setDismissTranslationX(value)
                } else {
                    view?.translationX = value
                }
            }
        }

        /**
         * Y counterpart of COMPAT_DISMISS_TRANS_X: dismiss translation for a TaskView, plain
         * translationY for other views, 0 for null.
         */
        private val COMPAT_DIMISS_TRANS_Y = object : FloatProperty<View>("COMPAT_DIMISS_TRANS_Y") {
            override fun get(view: View?): Float {
                return if (view is TaskView) {
                    view.mDismissTranslationY
                } else {
                    view?.translationY ?: 0f
                }
            }

            override fun setValue(view: View?, value: Float) {
                if (view is TaskView) {
                    view.setDismissTranslationY(value)
                } else {
                    view?.translationY = value
                }
            }
        }

        /**
         * Cosine ease-in-out over [0, 1]. For example 0 maps to 0, 0.25 maps to about 0.146, 0.5
         * maps to 0.5 and 1 maps to 1. onPageScroll feeds its bounded scroll progress through this
         * before deriving scale, dim and menu alpha.
         */
        private val CURVE_INTERPOLATOR = TimeInterpolator { value ->
            // Using a simple cosine function, we want to translate by PI radians, scaled to [0, 1].
            (-cos(value * PI)).toFloat() / 2.0f + 0.5f
        }

        /**
         * 是否需要缩放动画
         */
        var mNeedScaleAnimate: Boolean = true

        /**
         * The return inside forEach is a non-local return that ends the whole function. The
         * function exits early if this card's task id is among the running open animation's task
         * ids, or if that animation was started from a task view. Only when some panoramic target
         * already has a card in the panorama layout does it send recents home.
         */
        internal fun launchTaskAnimatedAsyncCallback(taskView: OplusTaskViewImpl) {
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
            if (isLauncherAlreadyLaunched) {
                LogUtils.i(TAG, "launchPanoramTask unexcepted.")
                taskView.getRecentsView()?.startHome()
            }
        }

        /**
         * Click filter used through getViewOnClickListener, which onAttachedToWindow installs.
         * Each guard that fails logs and drops the click, and only a click passing every guard
         * reaches handleTaskLaunch. clickTaskTime is stamped before any guard, so even rejected
         * clicks update it.
         */
        private fun onViewClick(taskView: OplusTaskViewImpl, view: View) {
            RecentsViewAnimUtil.clickTaskTime = System.currentTimeMillis()
            (taskView.getRecentsView() as? OplusRecentsViewImpl<*, *>)?.let { recentsView ->
                recentsView.closeRelayTips()
            }
            // Drops a tap within 100 ms of a recents-button or back press, comparing wall-clock
            // timestamps kept in RecentsViewAnimUtil. abs also rejects a timestamp up to 100 ms in
            // the future.
            if (Math.abs(System.currentTimeMillis() - RecentsViewAnimUtil.clickRecentTime) < 100 ||
                Math.abs(System.currentTimeMillis() - RecentsViewAnimUtil.clickBackTime) < 100) {
                return
            }
            val isFastClick = ClickUtils.isFastClick()
            // A fast click is only rejected while a click-launched window animation is still
            // running. Otherwise it falls through to the per-view debounce below.
            if (isFastClick) {
                val isClickTaskLaunchWindowAnimationRunning = taskView.getRecentsView() is OplusRecentsViewImpl &&
                        (taskView.getRecentsView() as OplusRecentsViewImpl<*, *>).isClickTaskLaunchWindowAnimationRunning()
                if (isClickTaskLaunchWindowAnimationRunning) {
                    LogUtils.i("", TAG, "onClick, task=" + taskView.getTask() + ", isFastClick return")
                    return
                }
            }
            val currentRecentsView = taskView.getRecentsView()
            // While the recents animation runs, the interrupt controller can claim the click
            // first. With the spring-rect animation enabled, the click is dropped unless the
            // temporary-disable flag is on and the panorama layout is absent or empty.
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
                    if (!AppFeatureUtils.disableRecentsViewSpringRectAnimTemporary()) {
                        return
                    }
                    val panoramaLayout = taskView.getRecentsView()?.getPanoramaLayout()
                    if (panoramaLayout != null && panoramaLayout.childCount != 0) {
                        return
                    }
                }
            }
            // Per-view debounce on uptime: 200 ms normally, 1000 ms under adaptive low animation.
            // With the last accepted click at 5000 and now at 5150, the gap of 150 is under 200,
            // so the click is dropped. The stamp is not updated on a drop, so the window is always
            // measured from the last accepted click.
            val clapThreshold = if (LauncherAnimConfig.isAdaptiveLowAnimation()) 1000L else 200L
            val currentTimeMillis = SystemClock.uptimeMillis()
            if (Math.abs(currentTimeMillis - taskView.lastOnClickTimeMillis) < clapThreshold) {
                LogUtils.i("", TAG, "onClick, task=" + taskView.getTask() + ", taskClickTooFast return")
                return
            }
            taskView.lastOnClickTimeMillis = currentTimeMillis
            val rotation = DisplayController.INSTANCE.get(taskView.getContext()).getInfo().rotation
            val alpha = taskView.getAlpha()
            LogUtils.i("", TAG, "onClick, task=" + taskView.getTask() + ", rotation=" + rotation + ", alpha=" + alpha)
            if (taskView.getTask() == null) {
                return
            }

            // When this returns true, the click is treated as completing a split selection and no
            // launch follows.
            if (taskView.confirmSecondSplitSelectApp()) {
                return
            }

            // The AI-engine warm start is posted to the thread pool, so the click path does not
            // wait on it.
            if (FeatureOption.isRLMDevice && AppFeatureUtils.isSupportAiEngine()) {
                val aiEngineFastStart = AiEngineFastStart.getInstance(LauncherApplication.getAppContext())
                val pkgName = taskView.mTask?.key?.packageName
                if (pkgName != null && aiEngineFastStart.isInCommonPkgList(pkgName)) {
                    Executors.THREAD_POOL_EXECUTOR.execute {
                        aiEngineFastStart.enterFastStart(pkgName)
                    }
                }
            }

            val recentsView = taskView.getRecentsView()
            // True only in single-window mode, with recents rotation not allowed, at rotation 1 or
            // 3 (Surface.ROTATION_90 or ROTATION_270), without large-display features, and when
            // the Oplus recents view reports its rotate animation unfinished. A non-Oplus recents
            // view yields null, which is not equal to false, so the result is false.
            val isHorizontalInRegularDisplay = recentsView != null &&
                    !taskView.mActivity.getDeviceProfile().config().isMultiWindowMode &&
                    !recentsView.getPagedViewOrientedState().isRecentsActivityRotationAllowed() &&
                    (rotation == 1 || rotation == 3) &&
                    !ScreenUtils.hasLargeDisplayFeatures() &&
                    (recentsView as? OplusRecentsViewImpl<*, *>)?.isRotateAnimationEnd() == false

            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "", TAG, "isMultiWindowMode:" + taskView.mActivity.getDeviceProfile().config().isMultiWindowMode +
                            ",isRecentsActivityRotationAllowed:" +
                            recentsView?.getPagedViewOrientedState()?.isRecentsActivityRotationAllowed() +
                            ",isRotateAnimationEnd=" + (recentsView as? OplusRecentsViewImpl<*, *>)?.isRotateAnimationEnd()
                )
            }

            if (SystemAutoRotateHelper.INSTANCE.get().mIsOrientationChange) {
                LogUtils.i("", TAG, "onClick, orientation is changing, return")
                return
            }

            // Else-if chain in which the first matching state drops the click. The backup branch
            // needs both an unsupported app and a Launcher activity. When the activity is not a
            // Launcher, the remaining checks still run.
            val backupRestorePeriodDisableAppsHelper = BackupRestorePeriodDisableAppsHelper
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
                    (recentsView as? OplusRecentsViewImpl<*, *>)?.oplusSwipeUpHandler?.getGestureState()?.let { gestureState ->
                        AppFeatureUtils.isAdaptiveSmoothAnim() &&
                                gestureState.getEndTarget() == GestureState.GestureEndTarget.LAST_TASK
                    } == true
            if (isQuickstepAnimationRunning) {
                LogUtils.i("", TAG, "onClick, App is already open, return.")
                return
            }

            // In stack layout, a card that is still fully transparent during the go-to-recents
            // animation cannot be clicked. This applies only while the recents animation itself is
            // not running.
            val isInGoRecentsAnim = !RecentsViewAnimUtil.isRecentsAnimationRunning() &&
                    (RecentsViewAnimUtil.isInGoRecentsAnim() || RecentsViewAnimUtil.isDeskGoRecentsAnim())
            if (CommonSettingsValueProxy.isStackLayout() &&
                isInGoRecentsAnim &&
                taskView.getAlpha() == 0f) {
                LogUtils.i("", TAG, "onClick, task is go to recent click alpha is 0.")
                return
            }
            // Clears the show-next-task launch flag and any scroll tag before the launch, so the
            // launch is not handled as a show-next-task launch.
            recentsView?.let { currentView ->
                (currentView as? OplusRecentsViewImpl<*, *>)?.let {
                    it.setLaunchTaskFromShowNextTask(false)
                    it.endScrollTagIfNeed()
                }
            }
            val executor = Runnable { taskView.handleTaskLaunch() }
            // While a card is being removed or a grid touch is being handled, the launch is
            // chained as the end action of the launcher state playback controller, which is then
            // ended at once, so the launch runs after it finishes. Without a controller, the
            // launch runs immediately.
            if (RecentsViewAnimUtil.removingTaskView || GridTouchDelegate.isHandlingGridTaskViewTouch) {
                LogUtils.d("OplusTaskView", "taskview is removing when click taskview")
                // Defer the launch until the running state animation has ended
                val playbackController = (taskView.mActivity as? Launcher)?.getStateManager()?.mConfig?.playbackController
                if (playbackController != null) {
                    playbackController.setEndAction { executor.run() }
                    playbackController.getAnimationPlayer().end()
                    return
                }
                executor.run()
            } else {
                executor.run()
            }
        }

        /**
         * Compact log form of a task: "null", or "task(" + id + "#" + title + ")". A task with id
         * 42 and title Mail gives task(42#Mail).
         */
        @JvmStatic
        fun Task?.simpleDesc(): String {
            return if (this == null) "null" else "task(" + this.id + "#" + this.title + ")"
        }

        /** The same description in the call form most callers use. */
        @JvmStatic
        @JvmName("simpleDescOf")
        fun simpleDesc(task: Task?): String = task.simpleDesc()

        /**
         * Maps curve progress 0..1 to scale 1..0.97. A progress of 0.5 gives 1 − 0.015 = 0.985.
         */
        fun getCurveScaleForCurveInterpolation(
            curveInterpolation: Float
        ): Float = 1 - curveInterpolation * 0.03f
}

    @Volatile
    private var appIconAlarmClock: Drawable? = null

    /**
     * Calendar counterpart of appIconAlarmClock, with the same writers, readers and release in
     * clearAppIcon.
     */
    @Volatile
    private var appIconCalendar: Drawable? = null

    private val mLogTag: String = this.debugFormat()
    /**
     * Created on the first isLocked read. LazyThreadSafetyMode.NONE does no locking.
     */
    private val mLockManager by lazy(LazyThreadSafetyMode.NONE) { OplusTaskViewLockManagerProvider() }
    /**
     * −1 means setCurveScale has never run. onTouch seeds the pressed animation's normal scale
     * only after a real value has been stored.
     */
    private var mCurveScale = -1f
    var mActivePointerId: Int = -1
    /**
     * When true and the enter state animation has stopped, the next setAdjacentTranslationX call
     * takes its argument as the baseline to subtract. That call and resetViewTransforms clear it.
     */
    var isEnterStateAnimRunningCache: Boolean = false
    fun setLockStableAlpha(value: Boolean) {
        lockStableAlpha = value
    }

    fun getLockStableAlpha(): Boolean = lockStableAlpha

    /**
     * When true, setStableAlpha ignores every call, which freezes the card's stable alpha.
     * resetViewTransforms sets it back to false.
     */
    @set:JvmName("setLockStableAlphaValue")
    @get:JvmName("lockStableAlphaProp")
    var lockStableAlpha: Boolean = false
    private var mLockEventListener: LockEventListener? = null

    var menuView: OplusTaskMenuViewImpl? = null
    /**
     * Passed as both the width and the height to loadFancyIconForRecent in getAppIcon.
     */
    private val mIconDefaultSize = 24

    /**
     * Starts empty. The constructor replaces it with the calendar package array from resources.
     */
    private var mPackageNameCalendar: List<String> = listOf()
    /**
     * Starts as the same empty list as mPackageNameCalendar. The constructor replaces it with the
     * alarm package array, so the two lists are separate after construction.
     */
    private var mPackageNameAlarm: List<String> = mPackageNameCalendar

    fun getThumbnailTopMargin(): Int = thumbnailTopMargin

    fun setThumbnailTopMargin(value: Int) {
        thumbnailTopMargin = value
    }

    /**
     * Set from resources in onFinishInflate. setOrientationState uses it to place the snapshot and
     * to centre the header.
     */
    @get:JvmName("thumbnailTopMarginProp")
    @set:JvmName("setThumbnailTopMarginProp")
    var thumbnailTopMargin: Int = 0
    /**
     * The system touch slop, doubled when the grid layout is on. onTouch compares pointer travel
     * against it to cancel the pressed scale.
     */
    protected var mTouchSlop: Int = 0

    var mPressedAnimation: TaskViewPressedAnimation? = null
    var headerAnimation: TaskHeaderViewAnimation? = null

    var mIsTaskViewDragging: Boolean = false // 触摸滑动相关

    val mixedHandler by lazy { OplusTaskViewMixedHandlerProvider() }

    /**
     * Parent scale given with the last setFullscreenProgress(progress, parentScale) call. Zero
     * means none has been given, and updateCurrentFullscreenParams then uses the base
     * implementation even in stack layout.
     */
    private var parentScale = 0f
    /**
     * Lower and upper scale bounds used by mappingDismissScaleWhenDragToDown. They are set through
     * the two setters below.
     */
    private var minDismissScale = 0f
    private var maxDismissScale = 0f

    /** The smallest and largest scale a card reaches while dragged down to dismiss. */
    fun setMinDismissScale(scale: Float) {
        minDismissScale = scale
    }

    fun setMaxDismissScale(scale: Float) {
        maxDismissScale = scale
    }

    /**
     * Drawing switch toggled by onTaskListVisibilityChanged. While false, dispatchDraw skips all
     * children, setFullscreenProgress stores the progress but does nothing else, and onPageScroll
     * may return early.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    var dispatchDrawVisible = false

    /**
     * Whether the enter animation into recents is running.
     */
    fun setEnterAnimationRunning(value: Boolean) {
        isEnterAnimationRunning = value
    }

    /**
     * The explicit setEnterAnimationRunning function above and this property's setter would share
     * one JVM name, so the setter is renamed. Outside code goes through the function because the
     * setter is private.
     */
    @set:JvmName("setEnterAnimationRunningProp")
    var isEnterAnimationRunning: Boolean = false
        private set

    fun setTaskLaunchAnimationRunning(value: Boolean) {
        isTaskLaunchAnimationRunning = value
    }

    /**
     * While true, onPageScroll leaves the curve scale alone, and grouped views lose their dim
     * alpha through isNeedDimAlpha.
     */
    @set:JvmName("setTaskLaunchAnimationRunningValue")
    var isTaskLaunchAnimationRunning: Boolean = false

    var isGridTaskDragAnimatorRunning = false
    var isInAdjacentPageAnimation = false
    /**
     * Becomes true once setAdjacentTranslationX has captured a baseline. Until then that method
     * leaves translationX unchanged.
     */
    private var mAdjacentTranslationValid = false
    /**
     * Baseline that setAdjacentTranslationX subtracts. resetViewTransforms sets it to −1 until a
     * new baseline is captured.
     */
    private var mChangeTranslationX = 0f
    /**
     * Once set, setAdjacentTranslationX passes its values through unchanged until
     * resetViewTransforms clears the flag.
     */
    private var mHadAdjacentTransXReset = false
    private var mLastMotion = 0f
    /**
     * Cache used by getItemInfo. It is rebuilt when the task's launch package stops matching the
     * cached target package.
     */
    private var mWorkspaceItemInfo: WorkspaceItemInfo? = null
    /**
     * Listener added by updateTitle. It clears this field itself after one global layout, and
     * onDetachedFromWindow removes it if it is still set.
     */
    private var onGlobalLayoutListener: WeakReferenceViewTreeObserver? = null
    fun setOnGlobalLayoutListener(listener: WeakReferenceViewTreeObserver?) { onGlobalLayoutListener = listener }

    private var scaleAnimatorForGridRecentView: PendingAnimation? = null
    /**
     * Last shadow alpha applied to the snapshot. addSnapshotShadow does nothing for an equal
     * value, and clearSnapshotShadow resets it to 0.
     */
    protected var mShadowAlpha = 0f

    /**
     * 置首标记
     */
    var isThumbnailViewInAlignment: Boolean = false

    /**
     * Visibility and load flags from the last visibility change that was acted on.
     * onTaskListVisibilityChanged compares against it to skip repeated calls.
     */
    private val taskVisibilityUpdateParams = TaskVisibilityUpdateParams()

    /**
     * Uptime of the last accepted click. Both click handlers read and update it for their
     * debounce.
     */
    var lastOnClickTimeMillis: Long = 0

    /**
     * 锁定事件的监听
     */
    class LockEventListener(val taskView: OplusTaskViewImpl) {
        fun onBusEvent(event: UpdateLockViewEvent) {
            LogUtils.d("", TAG, "got bus event: " + event)

            taskView.embeddedRuler.updateLockState()

            taskView.mHeader.updateLockIconVisibility(taskView.isLocked(), true, taskView)
        }
    }

    /**
     * Installed in the constructor as both the view outline provider and mOutlineProvider. As a
     * result, the updateParams and invalidateOutline calls in setFullscreenProgress leave the
     * outline untouched.
     */
    class OplusTaskOutlineProvider : TaskView.TaskOutlineProvider(null, null, 0) {
        // Intentionally empty: this provider sets no outline.
        override fun getOutline(view: View?, outline: Outline?) {
        }

        // Intentionally empty: the parameters are not used by this provider.
        override fun updateParams(params: TaskView.FullscreenDrawParams?, topMargin: Int) {
        }
    }

    /**
     * Sets up click, outline, fullscreen draw params, press and header animations, touch listener,
     * touch slop, lock listener and the icon package lists. The click listener set here is
     * replaced in onAttachedToWindow and cleared on detach.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Runs the same guards as onViewClick in much the same order but ends in launchTasks
        // rather than handleTaskLaunch. It is in effect only until the view is first attached.
        setOnClickListener(View.OnClickListener { view: View? ->
            RecentsViewAnimUtil.clickTaskTime = System.currentTimeMillis()
            if (this.recentsView != null) {
                (this.recentsView as? OplusRecentsViewImpl<*, *>)?.closeRelayTips()
            }

            if (abs(System.currentTimeMillis() - RecentsViewAnimUtil.clickRecentTime) < 100
                || abs(System.currentTimeMillis() - RecentsViewAnimUtil.clickBackTime) < 100
            ) {
                return@OnClickListener
            }
            if (ClickUtils.isFastClick()
                && (this.recentsView as? OplusRecentsViewImpl<*, *>)?.isClickTaskLaunchWindowAnimationRunning() == true
            ) {
                LogUtils.i("", TAG, "onClick, task=" + this.task + ", isFastClick return")
                return@OnClickListener
            }
            // Same per-view debounce as onViewClick: 200 ms normally, 1000 ms under adaptive low
            // animation, measured from lastOnClickTimeMillis in uptime.
            val taskClickTooFastMillis: Long =
                if (LauncherAnimConfig.isAdaptiveLowAnimation()) 1000 else 200

            val currentTimeMillis = SystemClock.uptimeMillis()
            if (abs(currentTimeMillis - this.lastOnClickTimeMillis) < taskClickTooFastMillis) {
                LogUtils.i("", TAG, "onClick, task=" + this.task + ", taskClickTooFast return")
                return@OnClickListener
            }
            this.lastOnClickTimeMillis = currentTimeMillis
            val rotation: Int = DisplayController.INSTANCE.get(context).info.rotation
            LogUtils.i(
                "", TAG, "onClick, task=" + this.task + ", rotation="
                        + rotation + ", alpha=" + this.alpha
            )
            if (this.task == null) {
                return@OnClickListener
            }
            if (confirmSecondSplitSelectApp()) {
                return@OnClickListener
            }
            if (FeatureOption.isRLMDevice && AppFeatureUtils.isSupportAiEngine) {
                val engine = AiEngineFastStart.getInstance(LauncherApplication.getAppContext())
                val packageName = mTask?.key?.packageName
                // 通常就走线程池
                if (packageName != null && engine.isInCommonPkgList(packageName)) {
                    // Posts an AiFastStartTask to the shared pool, so the click thread does not
                    // wait for the engine.
                    val myThreadPool = Executors.THREAD_POOL_EXECUTOR
                    myThreadPool.execute(
                        AiFastStartTask(1, engine, packageName)
                    )
                }
            }
            val recentsView = this.recentsView
            // Same landscape test as in onViewClick. A recents view that is not an
            // OplusRecentsViewImpl gives false here.
            val needCheckOrientationRotate =
                if (recentsView != null
                    && !mActivity.deviceProfile.config().isMultiWindowMode
                    && !recentsView.pagedViewOrientedState.isRecentsActivityRotationAllowed
                    && (rotation == Surface.ROTATION_90
                            || rotation == Surface.ROTATION_270)
                    && !ScreenUtils.hasLargeDisplayFeatures()
                ) {
                    if (recentsView is OplusRecentsViewImpl) {
                        !recentsView.isRotateAnimationEnd
                    } else {
                        false
                    }
                } else {
                    false
                }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "",
                    TAG,
                    "isMultiWindowMode:" + mActivity.deviceProfile.config().isMultiWindowMode
                            + ",isRecentsActivityRotationAllowed:" + recentsView?.pagedViewOrientedState?.isRecentsActivityRotationAllowed
                            + ",isRotateAnimationEnd="
                            + (if (recentsView != null) (recentsView as? OplusRecentsViewImpl<*, *>)?.isRotateAnimationEnd else null)
                )
            }
            val rotateHelperHolder = SystemAutoRotateHelper.INSTANCE
            if ((rotateHelperHolder.get() as SystemAutoRotateHelper).mIsOrientationChange) {
                LogUtils.i("", TAG, "onClick, orientation is changing, return")
                return@OnClickListener
            }
            // The backup toast and the drop happen only when the activity is a Launcher. Otherwise
            // the click continues to the rotation and animation checks.
            if (BackupRestorePeriodDisableAppsHelper.isNotSupportClickAppsWhenOldPhoneBackingup(
                    this.mTask
                )
            ) {
                val activity = mActivity
                if (activity is Launcher) {
                    BackupRestorePeriodDisableAppsHelper.showToast(activity, true)
                    LogUtils.i("", TAG, "onClick, isNotSupportClickAppsWhenOldPhoneBackingup, return")
                    return@OnClickListener
                }
            }
            if (needCheckOrientationRotate
                && (rotateHelperHolder.get() as SystemAutoRotateHelper).isAutoRotateOn
            ) {
                LogUtils.i("", TAG, "onClick(), landscape and !canRecentsActivityRotate, return.")
                return@OnClickListener
            } else if (RecentsViewAnimUtil.allTaskDismissRunning) {
                LogUtils.i("", TAG, "onClick, all task dismiss anim is running, return.")
                return@OnClickListener
            } else if (RecentsViewAnimUtil.isTaskDismissAnimRunning()) {
                LogUtils.i("", TAG, "onClick, task dismiss anim is running, return.")
                return@OnClickListener
            }

            if (RecentsViewAnimUtil.isQuickSwitchStateAnimationRunning) {
                LogUtils.i("", TAG, "onClick, QuickSwitch state anim is running, return.")
                return@OnClickListener
            } else if (OplusAnimManager.getAnimController().isOpeningAnim()) {
                LogUtils.i("", TAG, "onClick, App opening anim is running, return.")
                return@OnClickListener
            }
            // While the recents animation runs towards the last task, that app is already open.
            val touchInteractionService =
                OplusBaseTouchInteractionService.getInstance()
            val taskAnimationManager = touchInteractionService?.mTaskAnimationManager
            LogUtils.i(
                "", TAG, "onClick, taskAnimationManager=" + taskAnimationManager
                        + " isRecentsAnimationRunning=" + taskAnimationManager?.isRecentsAnimationRunning
            )
            // Drops the click when the running recents animation is already taking the gesture
            // back to the last task under adaptive smooth animation.
            if (taskAnimationManager?.isRecentsAnimationRunning() == true) {
                val recentsViewImpl =
                    recentsView as? OplusRecentsViewImpl
                val absSwipeUpHandler = recentsViewImpl?.oplusSwipeUpHandler
                val gestureState = absSwipeUpHandler?.gestureState
                if (gestureState != null && AppFeatureUtils.isAdaptiveSmoothAnim()
                    && gestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK
                ) {
                    LogUtils.i("", TAG, "onClick, App is already open, return.")
                    return@OnClickListener
                }
            }
            // True during a go-to-recents animation while the recents animation itself is not
            // running. Combined with stack layout and zero alpha, it blocks clicks on cards that
            // cannot yet be seen.
            val inSmallWindowList =
                !RecentsViewAnimUtil.isRecentsAnimationRunning()
                        && (RecentsViewAnimUtil.isInGoRecentsAnim()
                        || RecentsViewAnimUtil.isDeskGoRecentsAnim())
            if (CommonSettingsValueProxy.isStackLayout() && inSmallWindowList
                && this.alpha == 0.0f
            ) {
                LogUtils.i("", TAG, "onClick, task is go to recent click alpha is 0.")
                return@OnClickListener
            }

            if (recentsView is OplusRecentsViewImpl) {
                recentsView.setLaunchTaskFromShowNextTask(false)
                recentsView.endScrollTagIfNeed()
            }

            // Same deferral as onViewClick: while a card is being removed or a grid touch is
            // handled, launchTasks waits for the state playback controller to end.
            val runnable = Runnable { launchTasks() }
            if (RecentsViewAnimUtil.removingTaskView
                || GridTouchDelegate.isHandlingGridTaskViewTouch
            ) {
                LogUtils.d("OplusTaskView", "taskview is removing when click taskview")
                val launcher = mActivity as? Launcher
                val playbackController = launcher?.stateManager?.mConfig?.playbackController
                if (playbackController != null) {
                    // Launch once the running state animation has ended.
                    playbackController.setEndAction { runnable.run() }
                    playbackController.animationPlayer.end()
                    return@OnClickListener
                }
                runnable.run()
            } else {
                runnable.run()
            }
        })
        // also stores the provider in mOutlineProvider before setOutlineProvider receives it, so
        // both refer to one instance.
        setOutlineProvider(OplusTaskOutlineProvider().also {
            this.mOutlineProvider = it
        })
        // Replaces the base draw params with the Oplus version, whose setProgress computes corner
        // radius and weight.
        this.mCurrentFullscreenParams = OplusFullscreenDrawParams(context)
        this.mPressedAnimation = TaskViewPressedAnimation(this)
        this.headerAnimation = TaskHeaderViewAnimation(this)
        setOnTouchListener(this)
        // The grid layout doubles the scaled system slop, so a system slop of 24 px becomes 48 px
        // of travel before a press is cancelled.
        val slop =
            if (OplusGridRecentsConfig.isEnable()) ViewConfiguration.get(mActivity).getScaledTouchSlop() * 2 else ViewConfiguration.get(
                mActivity
            ).getScaledTouchSlop()
        mTouchSlop = slop

        mLockEventListener = LockEventListener(this)

        // Package lists that decide which tasks get the dynamic calendar or alarm icon in
        // setAppIcon, getAppIcon and the icon load.
        val calendarPackageNames =
            context.resources.getStringArray(R.array.recent_calendar_icon_package_name)
        mPackageNameCalendar = calendarPackageNames.toList()
        val alarmPackageNames =
            context.resources.getStringArray(R.array.recent_alarm_icon_package_name)
        mPackageNameAlarm = alarmPackageNames.toList()
    }



    // Click handling of the task menu button.
    private fun createMenuBtnOnClickListenerAction(
            taskView: OplusTaskViewImpl,
            v: View?,
    ) {
        // Menu-button click handling. A fast click is dropped. In stack layout the current page is
        // recentred first, and a card that is not the current page gets a normal click instead of
        // a menu. During the recents animation the menu waits for STATE_HANDLER_INVALIDATED;
        // during a fling it is queued as a runner; otherwise it shows at once.
        if (ClickUtils.isFastClick()) {
            LogUtils.d("OplusTaskView", "onClick(), isFastClick, return.")
            return
        }

        if (com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy.isStackLayout()) {
            val recentsViewTmp = taskView.getRecentsView()
            if (recentsViewTmp is OplusRecentsViewImpl<*, *>) {
                recentsViewTmp.updateCurrentPageAsPageNearestToCenter()
            }
        }

        val swipeUpHandler = taskView.getRecentsView()?.oplusSwipeUpHandler
        // A missing handler or callback makes this false, because null == false is false, so the
        // menu then shows without waiting for the invalidated state.
        val isHandlerValid: Boolean = swipeUpHandler?.getStateCallback()
                ?.hasStates(AbsSwipeUpHandler.STATE_HANDLER_INVALIDATED) == false

        if (CommonSettingsValueProxy.isStackLayout()) {
            val currentPageTaskView = taskView.getRecentsView()?.currentPageTaskView
            if (currentPageTaskView != taskView) {
                LogUtils.i("OplusTaskView", "menuBtn onClick: task is not in current page, return")
                taskView.performClick()
                return
            }
        }

        LogUtils.i("OplusTaskView", "menuBtn onClick: isScrolling=" + taskView.getRecentsView()?.getScroller()?.isInFling() + ", isHandlerValid = " + isHandlerValid)

        // Defers the menu until the swipe handler is invalidated, so it does not open in the
        // middle of the gesture animation.
        if (RecentsViewAnimUtil.isRecentsAnimationRunning && isHandlerValid) {
            swipeUpHandler?.getStateCallback()?.runOnceAtState(AbsSwipeUpHandler.STATE_HANDLER_INVALIDATED) {
                taskView.showTaskMenu(taskView.mIconView)
            }
            return
        }

        // While the scroller flings, the menu is handed to the recents view as a runner instead of
        // being shown at the card's moving position.
        if ((taskView.getRecentsView()?.getScroller()?.isInFling() == true)
                && taskView.getRecentsView() is OplusRecentsViewImpl<*, *>
        ) {
            (taskView.getRecentsView() as OplusRecentsViewImpl<*, *>).setShowTaskMenuRunner {
                taskView.showTaskMenu(taskView.mIconView)
            }
            return
        }

        taskView.showTaskMenu(taskView.mIconView)

    }

    /**
     * At info log level, builds a detailed dump with transforms, translation parts and alpha
     * parts, and also writes it to the debug log. Otherwise it builds a short form with the task
     * key id and dim alpha. toString uses this, so every toString at info level logs a line.
     */
    private fun dumpProperties(): String {
        val sb = StringBuilder()
        if (LogUtils.isLoggableInfo()) {
            sb.run {
                append("task=").run {
                    append(mTask?.simpleDesc())
                    append(" dispatchDrawVisible=").append(dispatchDrawVisible)
                    append(" alpha=").append(alpha)
                    append(" scale=[scaleX=").append(scaleX).append(", scaleY=").append(scaleY).append("],")
                    append(" transXY=[").append(translationX).append(", ").append(translationY).append("],")
                    append(" transX={").append(printTranslationX()).append("}")
                    append(" transY={").append(printTranslationY()).append("}\n")
                    append(" {").append(printMultiAlpha()).append("}}")
                }
            }
            return sb.toString().also {
                LogUtils.d("OplusTaskView", "dumpProperties: $it")
            }
        } else {
            sb.run {
                append("task=").append(mTask?.key?.id)
                append(" dispatchDrawVisible=").append(dispatchDrawVisible)
                append(" alpha=").append(alpha)
                append(" dimAlpha=").append(mSnapshotView.dimAlpha)
            }
        }

        return sb.toString()
    }

    // Result is rounded to one decimal place.
    private fun getCurveAlphaForCurveInterpolation(curveInterpolation: Float, minAlpha: Float): Float {
        // Interpolates from minAlpha up to 1, then rounds to tenths with rint, which rounds halves
        // to even. With minAlpha 0 and curve 0.37, 10 × 0.37 = 3.7, which rounds to 4, giving 0.4.
        // A curve of 0.25 gives 2.5, which rounds to 2, giving 0.2.
        return Math.rint((10F * (minAlpha + ((1F - minAlpha) * curveInterpolation))).toDouble()).toFloat() / 10F
    }

    /**
     * Loads a dynamic icon at most once per cache slot. The alarm list is checked first, so a
     * package listed in both lists only fills the alarm slot.
     */
    private fun getAppIcon(pkg: String) {
        val iconCache = LauncherAppState.getInstance(mContext).iconCache
        if (mPackageNameAlarm.contains(pkg)) {
            if (appIconAlarmClock == null) {
                appIconAlarmClock = com.android.launcher3.icons.IconCache.sOPlusIconCacheExtV2.loadFancyIconForRecent(pkg, mIconDefaultSize, mIconDefaultSize)
                LogUtils.i("OplusTaskView", "getAppIcon dynamic alarmclock icon pkg=$pkg appIconAlarmClock=${appIconAlarmClock?.hashCode() ?: 0}")
            }
        } else if (mPackageNameCalendar.contains(pkg) && appIconCalendar == null) {
            appIconCalendar = com.android.launcher3.icons.IconCache.sOPlusIconCacheExtV2.loadFancyIconForRecent(pkg, mIconDefaultSize, mIconDefaultSize)
            LogUtils.i("OplusTaskView", "getAppIcon dynamic calendar icon pkg=$pkg appIconAlarmClock=${appIconCalendar?.hashCode() ?: 0}")
        }
    }

    /**
     * When TaskSizeRecorder holds a ratio for this task, the width becomes (height − overview
     * thumbnail top margin) × ratio and the height stays the same. With height 1000, margin 100
     * and ratio 0.5, the result is 450 × 1000. A null id or missing ratio returns the defaults.
     */
    private fun adjustWidthByRealBounds(taskId: Int?, defaultWidth: Int, defaultHeight: Int): Pair<Int, Int> {
        val ratio = taskId?.let { TaskSizeRecorder.getSizeRatio(it) } ?: return Pair(defaultWidth, defaultHeight)
        return Pair(((defaultHeight - mActivity.deviceProfile.overview().overviewTaskThumbnailTopMarginPx) * ratio).toInt(), defaultHeight)
    }

    /**
     * The property below would also compile to isNeedDimAlpha(), so this function is renamed to
     * needDimAlpha on the JVM.
     */
    @JvmName("needDimAlpha")
    private fun isNeedDimAlpha(): Boolean = isNeedDimAlpha

    /**
     * False whenever the C animation level is on. Otherwise it is true for any view that is not a
     * grouped view, and true for a grouped view only while neither a launch nor an adjacent-page
     * animation runs.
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
     * Stores the scale for onTouch, which seeds the pressed animation's normal scale from it, and
     * applies it to both axes.
     */
    private fun setCurveScale(curveScale: Float) {
        mCurveScale = curveScale
        scaleX = curveScale
        scaleY = curveScale
    }

    // Replaces the task icon with the dynamic clock or calendar icon when one has been loaded
    private fun setAppIcon(task: Task) {
        if (mPackageNameAlarm.contains(task.packageName)) {
            if (appIconAlarmClock != null) {
                LogUtils.i(TAG, "set dynamic alarmclock icon")
                task.icon = appIconAlarmClock
                return
            }
            LogUtils.i(TAG, "no dynamic alarmclock icon")
        } else if (mPackageNameCalendar.contains(task.packageName)) {
            if (appIconCalendar != null) {
                LogUtils.i(TAG, "set dynamic calendar icon")
                task.icon = appIconCalendar
                return
            }
            LogUtils.i(TAG, "no dynamic calendar icon")
        }
    }

    /**
     * Skips setImageResource when the resource id equals the last one set, so repeated updates do
     * not reload the drawable. logMsg only appears in the verbose log.
     */
    private fun setTaskMenuBtnSrc(resId: Int, logMsg: String? = null) {
        if (LogUtils.isLoggableVerbose()) {
            val task = getTask()
            LogUtils.v(TAG, "setTaskMenuBtnSrc:" + task?.packageName + ", " + logMsg)
        }
        if (resId == mStackMenuBtnResId) {
            return
        }
        mStackMenuBtn?.setImageResource(resId)
        mStackMenuBtnResId = resId
    }

    /**
     * Panoramic devices use the panorama overload with the flexible task ids; the panoramic branch
     * passes neither the fold flag nor the async flag. That call waits for the recents animation
     * to really finish when one is running. Other devices start at once with the fold and async
     * flags. mTask must be non-null, because !! throws otherwise.
     */
    private fun startActivityFromRecentsAsyncByClick(
        opts: ActivityOptionsWrapper,
        callback: Consumer<Boolean>,
        judgeSplitScreenTaskInFolded: Boolean,
        resultCallbackHandler: Handler? = null,
        asyncStartActivity: Boolean
    ) {
        if (PanoramaUtil.supportPanoramic()) {
            val runnable = Runnable {
                ActivityManagerWrapper.getInstance().startActivityFromRecentsAsyncByClick(
                    mTask!!.key,
                    2,
                    getRecentsView()?.mModel?.getPanoramaFlexibleTaskIdArray(),
                    opts.options,
                    callback,
                    resultCallbackHandler
                )
            }
            val oplusRecentsView = getOplusRecentsView()
            if (oplusRecentsView != null && oplusRecentsView.isRecentsAnimRunning()) {
                // Defer the launch until the recents animation has really finished
                getOplusRecentsView()?.swipeUpHandler?.get()?.taskAnimationManager
                    ?.runOnceOnRecentsAnimRealFinish(runnable)
            } else {
                runnable.run()
            }
        } else {
            ActivityManagerWrapper.getInstance().startActivityFromRecentsAsyncByClick(
                mTask!!.key,
                opts.options,
                judgeSplitScreenTaskInFolded,
                callback,
                resultCallbackHandler,
                asyncStartActivity
            )
        }
    }

    /**
     * Calls the recents view unless the card is invisible to the user and its stable alpha already
     * equals the target alpha. A change in alpha, or a visible card, always goes through. Without
     * a recents view nothing happens.
     */
    private fun updateScaleDimAlphaIfNeed(
        scale: Float,
        dimAlpha: Float,
        alpha: Float,
        titleAlpha: Float,
        menuBtnAlpha: Float
    ) {
        val recentsView = getRecentsView() ?: return
        if (stableAlpha != alpha || !TaskViewUtils.isTaskViewInvisibleToUser(this, recentsView)) {
            recentsView.updateScaleDimAlpha(this, scale, dimAlpha, alpha, titleAlpha, menuBtnAlpha)
        }
    }

    /**
     * Registers a one-shot layout listener that fixes the title ellipsis after the next layout,
     * then removes itself and clears the field.
     */
    private fun updateTitle() {
        val viewTreeObserver = viewTreeObserver
        onGlobalLayoutListener = WeakReferenceViewTreeObserver(this)
        viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    /**
     * Applies a stack-layout snapshot shadow whose colour alpha is shadowAlpha × 0.4 × 255,
     * truncated to an int, so 0.5 gives 51 and 1 gives 102. The call is skipped while an app-swipe
     * continuation runs, and does nothing for an unchanged alpha. An alpha of 0 also sets both
     * elevations to 0.
     */
    fun addSnapshotShadow(shadowAlpha: Float) {
        if (AppSwipeToRecentContinuationHelper.isContinuationHandling() ||
            AppSwipeToRecentContinuationHelper.isContinuationScrollAnimRunning()
        ) {
            return
        }
        val radius: Float = resources.getDimensionPixelSize(R.dimen.thumbnail_shadow_radius).toFloat()
        val elevation: Float = resources.getDimensionPixelSize(
            R.dimen.thumbnail_shadow_elevation_for_stack
        ).toFloat()
        val range = resources.getDimensionPixelSize(R.dimen.thumbnail_shadow_range)
        if (shadowAlpha == mShadowAlpha) {
            return
        }
        mShadowAlpha = shadowAlpha
        val ambientColor = mActivity.getColor(R.color.thumbnail_shadow_color_for_stack)
        val newColor = ambientColor.withAlpha((shadowAlpha * 0.4 * 255).toInt())
        if ((shadowAlpha == 0f || shadowAlpha == 1f) && LogUtils.isLoggableDebug()) {
            val task: Task? = task
            val callers: String? = Debug.getCallers(5)
            LogUtils.d(TAG, "addSnapshotShadow: $shadowAlpha, $newColor, $task$callers")
        }

        // The outline is resolved when it is drawn, using the recents view's orientation handler.
        // Width and height are both scaled by the snapshot's scaleX. Without a recents view or
        // handler, the outline is left unset.
        mSnapshotView.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View?, outline: Outline?) {
                if (v == null || outline == null) return

                val recentsView: StackPagedViewEx = this@OplusTaskViewImpl.recentsView ?: return
                val handler: PagedOrientationHandler = recentsView.mOrientationHandler ?: return
                val rtl: Boolean = Utilities.isRtl(resources)
                handler.setSnapshotShadowRoundRect(outline, rtl, range, radius, (width * v.scaleX).toInt(), (height * v.scaleX).toInt())
            }
        }
        mSnapshotView.outlineSpotShadowColor = newColor
        mSnapshotView.outlineAmbientShadowColor = newColor
        mSnapshotView.elevation = if (shadowAlpha == 0f) 0f else elevation
        mStackMenuBtn?.elevation = if (shadowAlpha == 0f) 0f else elevation
    }

    /**
     * Also resets mShadowAlpha to 0, so a later addSnapshotShadow(0) is treated as no change.
     */
    fun clearSnapshotShadow() {
        mSnapshotView.elevation = 0f
        mStackMenuBtn?.elevation = 0f
        mSnapshotView.outlineSpotShadowColor = Color.TRANSPARENT
        mSnapshotView.outlineAmbientShadowColor = Color.TRANSPARENT
        mShadowAlpha = 0f
    }

    val curveScale: Float
        get() = mCurveScale

    /**
     * Scale is the persistent scale times the dismiss scale. In the grid layout this is the
     * grid-mapped persistent scale. The self-comparison is false only for NaN, which then leaves
     * the scale unchanged. The header icon is forced back to 1 on every apply, and the snapshot
     * radius updates even in the NaN case.
     */
    override fun applyScale() {
        val adjustedScale = (1f * getPersistentScale()) * mDismissScale
        if (adjustedScale == adjustedScale) { // false when adjustedScale is NaN
            scaleX = adjustedScale
            scaleY = adjustedScale

            mHeader?.taskIcon?.scaleX = 1f
            mHeader?.taskIcon?.scaleY = 1f
        }

        updateSnapshotRadius()
    }

    /**
     * Returns a pressed card, or one with the grid press scale, to its normal scale. This is
     * called when a page scroll starts to move the card.
     */
    fun animateToNormalIfNeed() {
        mPressedAnimation?.also {
            if (it.isPressed || it.isPressScaleForGridRecentView()) {
                it.animateToNormal()
            }
        }
    }

    fun cancelAllAnimation() {
        mPressedAnimation?.cancelAllAnimator()
    }

    fun cancelLightningAnimation() {
        (mSnapshotView as? OplusTaskThumbnailViewImpl)?.cancelLightningAnimation()
    }

    fun getFullscreenParams(): TaskView.FullscreenDrawParams {
        return mCurrentFullscreenParams
    }

    /**
     * Each call creates a new listener that forwards to createMenuBtnOnClickListenerAction for
     * this card.
     */
    fun createMenuBtnOnClickListener(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                this@OplusTaskViewImpl.createMenuBtnOnClickListenerAction(this@OplusTaskViewImpl, view)
            }
        }
    }

    /**
     * While dispatchDrawVisible is false, children are not drawn, but the view itself still takes
     * part in layout and touch.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (dispatchDrawVisible) {
            super.dispatchDraw(canvas)
        }
    }

    /**
     * Updates the fancy-icon state of each cached dynamic icon, then drops it. After this, the
     * next visible icon load counts as needing the special icon again.
     */
    fun clearAppIcon() {
        if (null != appIconAlarmClock) {
            IconUtils.updateFancyIconState(3, appIconAlarmClock as? IconFancyDrawable)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "clearAppIcon appIconAlarmClock")
            }
            appIconAlarmClock = null
        }
        if (null != appIconCalendar) {
            IconUtils.updateFancyIconState(3, appIconCalendar as? IconFancyDrawable)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "clearAppIcon appIconCalendar")
            }
            appIconCalendar = null
        }
    }

    /**
     * A task with embedded tasks reports only the non-null keys of those tasks and leaves out its
     * own key. An empty embedded list therefore gives an empty list. A plain task gives its own
     * key, and no task gives an empty list.
     */
    open fun getAllTaskKeysIncluded(): List<Task.TaskKey> {
        val list = ArrayList<Task.TaskKey>()
        // A task with embedded tasks reports the keys of those instead of its own
        mTask?.takeIf { it.hasEmbedded }?.let { embeddingTask ->
            for (embeddedTask in embeddingTask.embeddedTasks) {
                embeddedTask?.key?.let { list.add(it) }
            }
            return list
        }
        mTask?.key?.let { list.add(it) }
        return list
    }

    override fun getDismissScale(): Float = dismissScale

    @get:JvmName("dismissScaleValue")
    val dismissScale: Float
        get() = mDismissScale

    /**
     * Null while the recents view hides the dock. Otherwise it is the dock icon that the Oplus
     * recents dock holds for this task, or null when there is none.
     */
    val dockIconView: DockIconView?
        /**
         * get DockIconView
         *
         * @return dockIconView
         */
        get() {
            if (recentsView?.isDockViewHide() == true) {
                return null
            }
            return (recentsView as? OplusRecentsViewImpl<*, *>)?.dockView?.getDockIconView(mTask)
        }

    @get:JvmName("headerViewProp")
    val headerView: OplusTaskHeaderView get() = getHeaderView()

    fun getHeaderView(): OplusTaskHeaderView {
        return mHeader
    }

    /**
     * In the grid layout, moves linearly from 0 at grid progress 0 to endTranslation at 1. A
     * progress of 0.25 with an end of 400 gives 100.
     */
    override fun getGridTrans(endTranslation: Float): Float {
        if (!OplusGridRecentsConfig.isEnable()) return super.getGridTrans(endTranslation)

        return Utilities.mapRange(mGridProgress, 0f, endTranslation)
    }

    /**
     * In the grid layout, runs from mNonGridScale at progress 0 to 1 at full grid progress, so a
     * grid card ends at its natural size.
     */
    override fun getPersistentScale(): Float {
        if (!OplusGridRecentsConfig.isEnable()) return super.getPersistentScale()

        return Utilities.mapRange(mGridProgress, mNonGridScale, 1f)
    }

    /**
     * Reuses the cached info while the task's launch component has the same package as the cached
     * target package. A package change, or a task with no launch component key, rebuilds it from
     * the base class. task is read as non-null here.
     */
    override fun getItemInfo(): WorkspaceItemInfo {
        if (mWorkspaceItemInfo == null) {
            mWorkspaceItemInfo = super.getItemInfo()
        } else {
            val task: Task = task
            val launchComponentKeyForTask = TaskUtils.getLaunchComponentKeyForTask(task.key)
            if (launchComponentKeyForTask != null) {
                if (!TextUtils.equals(
                        mWorkspaceItemInfo?.targetPackage,
                        launchComponentKeyForTask.componentName.packageName
                    )
                ) {
                    mWorkspaceItemInfo = super.getItemInfo()
                }
            } else {
                mWorkspaceItemInfo = super.getItemInfo()
            }
        }
        return mWorkspaceItemInfo!!
    }

    /**
     * The thumbnail size comes from one of three sources: the layout params minus the top margin
     * under adaptive width, the last grid task size in the grid layout, or the last task size
     * otherwise. A missing recents view or handler returns Point(0, 0).
     */
    override fun getMenuBtnPosition(): Point? {
            val pagedOrientationHandler: OplusBasePagedOrientationHandler? = getPagedOrientationHandler()
            if (recentsView != null && pagedOrientationHandler != null) {
                val thumbnailSize =
                    if (PanoramaUtil.supportTaskAdaptiveWidth()) {
                        Rect(
                            0, 0, layoutParams.width,
                            layoutParams.height - mActivity.deviceProfile.overview()
                                .overviewTaskThumbnailTopMarginPx
                        )
                    } else {
                        if (OplusGridRecentsConfig.isEnable()) {
                            getRecentsView()?.lastComputedGridTaskSize ?: Rect()
                        } else {
                            getRecentsView()?.lastComputedTaskSize ?: Rect()
                        }
                    }
                return Point(
                        pagedOrientationHandler.getOplusTaskMenuBtnX(mStackMenuBtn, mHeader, thumbnailSize.width()),
                        pagedOrientationHandler.getOplusTaskMenuBtnY(mStackMenuBtn, mSnapshotView, thumbnailSize.height())
                )
            }
            return Point()
        }

    /**
     * Adds oldOffset − newOffset to a non-zero alignment translation on the axis that matches the
     * orientation. An alignment of 50 with offsets moving from 20 to 30 becomes 40. Nothing
     * changes while the interrupt-spring align animator is running or when the interrupt spring is
     * disabled.
     */
    fun completeAlignmentTransIfNeed(
        newOffset: Float, oldOffset: Float,
        isPortrait: Boolean, isLandscape: Boolean
    ) {
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return
        }
        getRecentsView()?.interruptSpringCtrl?.runningTaskViewAlignAnimator?.takeIf { it.isRunning }?.run {
            return
        }
        if (alignmentTranslationX != 0f && isPortrait) {
            alignmentTranslationX = alignmentTranslationX + oldOffset - newOffset
        }
        if (alignmentTranslationY != 0f && isLandscape) {
            alignmentTranslationY = alignmentTranslationY + oldOffset - newOffset
        }
    }

    /**
     * Default hooks for stack dynamic layout: alpha 1, title alpha 1 and dim 0. Scale comes from
     * the recents general layout for the focus page, or is 1 without an Oplus recents view.
     * Subclasses can override each of them.
     */
    open fun getTaskViewAlphaInDynamic(
        getBenchmarkTransXMethod: () -> Float,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        return 1f
    }

    open fun getTaskViewScaleInDynamic(
        getBenchmarkTransXMethod: () -> Float,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        val recentsView: OplusRecentsViewImpl<*, *> = recentsView as? OplusRecentsViewImpl<*, *> ?: return 1f
        return recentsView.getTaskViewScaleInGeneralLayout(recentsView.getToRecentsFocusPage(), this@OplusTaskViewImpl)
    }

    open fun getTaskViewTitleAlphaInDynamic(
        getBenchmarkTransXMethod: () -> Float,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        return 1f
    }

    open fun getTaskViewDimAlphaInDynamic(
        getBenchmarkTransXMethod: () -> Float,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        return 0f
    }

    /**
     * Default translation suppliers return 0. Subclasses that track a translation during animation
     * override them.
     */
    open fun getValidTranslationForAttrs(): () -> Float {
        return { 0f }
    }

    open fun getValidTranslationInAnim(
        rv: OplusRecentsViewImpl<*, *>,
        orientationHandler: PagedOrientationHandler,
        delta: Int,
        taskViewIndex: Int,
        pageOffsets: Array<StackChildLayoutParams>,
        scroll: Float
    ): () -> Float {
        return { 0f }
    }

    override fun getOplusRecentsView(): OplusRecentsViewImpl<*, *>? =
        recentsView as? OplusRecentsViewImpl<*, *>

    /**
     * Each call returns a new listener that runs the companion's onViewClick for this card.
     */
    override fun getViewOnClickListener(): View.OnClickListener = View.OnClickListener { view -> onViewClick(this, view) }

    /**
     * With the shell-transition recents animation running, registers a task-state listener instead
     * of launching directly. Under the multi-tap menu with button navigation, it also sets a
     * quick-switch listener. Otherwise it launches now, or after 100 ms when the screen is
     * horizontal with the multi-tap menu and the window animation ended under 100 ms ago. For
     * example, an end at 10000 with now at 10040 gives a gap of 60, so the launch is delayed.
     */
    fun handleTaskLaunch() {
        val shellTransitionRecentSupported =
            mActivity.takeIf { activity -> activity is Launcher }
                ?.let { activity ->
                    LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(activity as BaseQuickstepLauncher)
                } == true
        val isHorizontal =
            getRecentsView()?.mOrientationHandler
                ?.let { handler ->
                    val rotation: Int = handler.rotation
                    rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
                } == true
        val isCurrentTaskHorizontal =
            DisplayController.INSTANCE.get(mActivity).info.rotation.let { rotation ->
                rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
            }
        val isHorizontalScreen = AppFeatureUtils.isSupportMultiTapMenu()
                && (isHorizontal || isCurrentTaskHorizontal)
        if (shellTransitionRecentSupported) {
            val listener = OplusTaskViewTaskStateListener(this, isHorizontalScreen)
            TaskStateHelper.addGlobalTaskStateChangeListener(listener)
            getOplusRecentsView()
                ?.takeIf { view ->
                    AppFeatureUtils.isSupportMultiTapMenu()
                            && DisplayController.getNavigationMode(mContext) !== DisplayController.NavigationMode.NO_BUTTON
                }?.let { view ->
                    view.setQuickSwitchToNextListener(OplusTaskViewQuickSwitchListener(listener, view))
                }
        } else {
            val timeGap = SystemClock.uptimeMillis() - RecentsViewAnimUtil.endRunningWindowAnimTime
            if (isHorizontalScreen && timeGap < 100L) {
                postDelayed({ launchTaskAnimatedAsync() }, 100L)
            } else {
                launchTaskAnimatedAsync()
            }
        }
    }

    /**
     * Without a recents view, layout is never intercepted.
     */
    override fun interceptOnLayout(): Boolean = getRecentsView()?.interceptOnLayout(this) ?: false

    open override fun isDispatchDrawVisible(): Boolean = dispatchDrawVisible

    /**
     * With the grid layout enabled, every card counts as a grid task, whatever the base class
     * decides.
     */
    override fun isGridTask(): Boolean {
        if (OplusGridRecentsConfig.isEnable()) {
            return true
        }
        return super.isGridTask()
    }

    fun isLocked(): Boolean = isLocked

    @get:JvmName("isLockedProp")
    val isLocked: Boolean
        get() = mLockManager.isAppsExistLocking(this)

    /**
     * Always false, so base-class logic never handles this card as the running task.
     */
    override fun isRunningTask(): Boolean = false

    fun isSupportQuickStartup(): Boolean = mTask?.isSupportQuickStartup == true

    /** Whether this view shows the live (embedded) window of its task in recents. */
    val isDesktopEmbedViewInRecents: Boolean
        get() = (getRecentsView() as? OplusRecentsViewImpl<*, *>)?.dynamicTaskCallback?.isDynamicTaskView(this) == true

    val isTaskViewDragging: Boolean
        get() = mIsTaskViewDragging

    val isViewPressed: Boolean
        get() = mPressedAnimation?.isPressed() == true

    /**
     * Drops a launch that comes too soon after the previous one, or that the tile card-first
     * session blocks, and reports false to both callbacks. run is inline, so the return inside it
     * exits launchTask. Only an accepted launch records the launch time before delegating.
     */
    override fun launchTask(
        startCallback: Consumer<Boolean>?,
        endCallback: Consumer<Boolean>,
    ) {
        // Launches arriving too soon after the previous one are dropped and report failure to
        // both callbacks.
        if (!RecentsViewAnimUtil.checkLaunchTaskViewTimeGap()) {
            startCallback?.accept(false)
            endCallback.accept(false)
            return
        }
        TileCardFirstLaunchGate.session(this.getRecentsView())
            ?.run<TileCardFirstLaunchSession, Unit> {
                if (shouldBlockLaunchTask()) {
                    LogUtils.i(
                        "",
                        "OplusTaskView",
                        "launchTask: blocked tile card-first ${debugStateString()}",
                    )
                    startCallback?.accept(false)
                    endCallback.accept(false)
                    return
                }
            }
        RecentsViewAnimUtil.setLastLaunchTaskTime(SystemClock.uptimeMillis())
        super.launchTask(startCallback, endCallback)
    }

    /**
     * Panoramic devices pass a panorama bundle carrying the flexible task ids. Other devices, or a
     * card without a recents view, launch with no extras.
     */
    override fun launchTaskAnimated(): RunnableList? {
        if (PanoramaUtil.supportPanoramic() && getRecentsView() != null) {
            val options: Bundle =
                ActivityManagerWrapper.getInstance().createPanoramaBundle(
                    2,
                    getRecentsView()?.mModel?.getPanoramaFlexibleTaskIdArray(),
                )
            return launchTaskAnimated(options)
        }
        return launchTaskAnimated(null)
    }

    /**
     * Shows the header without checking whether it is hidden. The methods below check isHidden
     * first, so they do not restart an animation already at its target.
     */
    fun makeTaskHeaderForceShown() {
        headerAnimation?.animateToShow()
    }

    fun makeTaskHeaderHidden() {
        LogUtils.d("", "OplusTaskView", "makeTaskHeaderHidden()")
        headerAnimation?.takeIf { taskHeaderViewAnimation ->
            !taskHeaderViewAnimation.isHidden
        }?.animateToHide()
    }

    fun makeTaskHeaderHideWithoutAnimation() {
        LogUtils.d("", "OplusTaskView", "makeTaskHeaderHideWithoutAnimation()")
        headerAnimation?.takeIf { taskHeaderViewAnimation ->
            !taskHeaderViewAnimation.isHidden
        }?.hideHeaderWithoutAnimation()
    }

    fun makeTaskHeaderQuickHidden() {
        LogUtils.d("", "OplusTaskView", "makeTaskHeaderQuickHidden()")
        headerAnimation?.takeIf { taskHeaderViewAnimation ->
            !taskHeaderViewAnimation.isHidden
        }?.animateToHide(true)
    }

    fun makeTaskHeaderShown() {
        LogUtils.d("", "OplusTaskView", "makeTaskHeaderShown()")
        headerAnimation?.takeIf { taskHeaderViewAnimation -> taskHeaderViewAnimation.isHidden }
            ?.animateToShow()
    }

    /**
     * Clears the force-not-show flag first, so the header can be shown even when it was forced
     * hidden before.
     */
    fun makeTaskHeaderShownWithoutAnimation() {
        LogUtils.d("", "OplusTaskView", "makeTaskHeaderShownWithoutAnimation()")
        headerAnimation?.apply {
            setForceNotShowHeader(false)
            if (isHidden) {
                showHeaderWithoutAnimation()
            }
        }
    }

    /**
     * The third argument is (max − 1) / (max − min). With max 1.2 and min 0.8 it is 0.5. Both
     * bounds must be set and differ, or the denominator is zero.
     */
    fun mappingDismissScaleWhenDragToDown(curScale: Float): Float =
        ProgressUpdateListener.interpolate(
            maxDismissScale,
            curScale,
            (maxDismissScale - 1) / (maxDismissScale - minDismissScale),
            maxDismissScale,
        )

    open override fun offerTouchToChildren(event: MotionEvent): Boolean = false

    /**
     * Replaces the constructor's click listener with the onViewClick-based one and subscribes to
     * lock events. onDetachedFromWindow reverses both and also drops the pending layout listener
     * and dynamic icons.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setOnClickListener(viewOnClickListener)
        EventBus.getDefault().register(mLockEventListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(mLockEventListener)
        if (onGlobalLayoutListener != null) {
            viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        }
        clearAppIcon()
        setOnClickListener(null)
    }

    /**
     * Binds the header and the stack menu button. Hover backgrounds are attached only on tablets
     * when accessibility is off at inflate time. The hover callback rechecks accessibility on each
     * event and declines once it is on. The thumbnail top margin is converted from a dp integer on
     * fold screens and read as a truncated dimension elsewhere.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mHeader = findViewById(R.id.oplus_task_header)
        mStackMenuBtn = findViewById(R.id.oplus_task_header_menu_button_stack)
        if (AppFeatureUtils.isTablet() &&
            !AccessibilityManagerCompat.isAccessibilityEnabled(mContext)
        ) {
            mHeader.menuBtn.setOnHoverListener(
                object : View.OnHoverListener {
                    override fun onHover(
                        view: View?,
                        event: MotionEvent?,
                    ): Boolean {
                        if (AccessibilityManagerCompat.isAccessibilityEnabled(mContext)) {
                            return false
                        }
                        LogUtils.d("OplusTaskView", "view=$view, event=$event")
                        when (event?.action) {
                            MotionEvent.ACTION_HOVER_ENTER -> {
                                view?.background =
                                    if (WallpaperResolver.isWorkspaceWpBright) {
                                        mContext.getDrawable(R.drawable.recent_task_menu_hover_bg)
                                    } else {
                                        mContext.getDrawable(R.drawable.recent_task_menu_hover_bg_dark_wallpaper)
                                    }
                                return true
                            }
                            MotionEvent.ACTION_HOVER_EXIT -> {
                                view?.background = mContext.getDrawable(R.drawable.oplus_task_shortcut_bg)
                                return true
                            }
                            else -> return false
                        }
                    }
                },
            )
        }
        DisplayDensityUtils.getFixedDensityContext(context)
        thumbnailTopMargin =
            if (AppFeatureUtils.isFoldScreen()) {
                OplusTaskUtils.convertDpToPixel(
                    context.resources,
                    context.resources.getInteger(R.integer.color_task_thumbnail_top_margin_dp),
                )
            } else {
                context.resources.getDimension(R.dimen.color_task_thumbnail_top_margin).toInt()
            }
    }

    /**
     * While the Oplus recents view or its dock is scrolling, returns without calling super, so the
     * node info is not filled for this card.
     */
    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        if (getRecentsView() != null) {
            val oplusRecentsViewImpl = getRecentsView() as? OplusRecentsViewImpl<*, *>
            if (oplusRecentsViewImpl != null) {
                if (oplusRecentsViewImpl.isScrolling) {
                    return
                }
                if (oplusRecentsViewImpl.dockView?.isScrolling == true) {
                    return
                }
            }
        }
        super.onInitializeAccessibilityNodeInfo(info)
    }

    /**
     * Each scroll drives pressed-state reset, stack-transition updates, or the curve scale, dim
     * and menu alpha from the scroll progress. A modal card, or a card that is not drawn, returns
     * early. In stack layout, a card that is not drawn still updates when the card before it in
     * the recents view is drawn.
     */
    override fun onPageScroll(
        scrollState: OplusBasePagedOrientationHandler.ScrollState,
        gridEnabled: Boolean,
    ) {
        if (mModalness > 0) return
        if (!dispatchDrawVisible &&
            (
                !CommonSettingsValueProxy.isStackLayout ||
                    (getRecentsView()?.getChildAt(taskViewIndex - 1) as? OplusTaskViewImpl)?.dispatchDrawVisible != true
            )
        ) {
            return
        }
        animateToNormalIfNeed()
        // Tablets only reset the pressed state and take none of the curve effects below.
        if (AppFeatureUtils.isTablet()) {
            return
        } else if ((
                AppSwipeToRecentContinuationHelper.isContinuationHandling ||
                    AppSwipeToRecentContinuationHelper.isContinuationScrollAnimRunning
            ) &&
            taskViewIndex == 0
        ) {
            // don't respond to the pagescroll event of background taskview when
            // appswipe transition in progress.
            return
        }

        // while switching to the stack layout, size and alpha follow the current translation
        if (CommonSettingsValueProxy.isStackLayout &&
            TaskStackLayoutAlgorithm.getIsTransToStackLayout()
        ) {
            // During the enter-state animation with virtual buttons, the benchmark translations
            // leave out the task offset translation. Otherwise the regular stack update runs.
            if (StackRecentsViewAnimUtil.isEnterStateAnimRunningInVirtualBtn(mActivity)) {
                updateTaskViewSizeAndAlphaInDynamic(
                    getBenchmarkTransXMethod = {
                        translationX.minus(taskOffsetTranslationX)
                    },
                    getBenchmarkTransYMethod = {
                        translationY.minus(taskOffsetTranslationY)
                    },
                )
            } else {
                updateTaskViewSizeAndAlpha(false)
            }
            return
        }

        if (CommonSettingsValueProxy.isStackLayout) return
        // A bounded progress of 0.5 gives curve 0.5, so scale 0.985, dim 0.4 × 0.5 = 0.2 and menu
        // alpha rint(5) / 10 = 0.5.
        val boundedProgress = scrollState.linearInterpolation
        val curveInterpolation = CURVE_INTERPOLATOR.getInterpolation(boundedProgress)
        val scale: Float = getCurveScaleForCurveInterpolation(curveInterpolation)
        if (isNeedDimAlpha()) {
            val startDimAlpha = 0.4f
            mSnapshotView.setDimAlpha(startDimAlpha * curveInterpolation)
        } else {
            mSnapshotView.setDimAlpha(0f)
            mHeader?.taskIcon?.setDimAlpha(0f)
        }
        // While the pressed animation's return to normal is running, its target scale is updated
        // instead of setting the scale directly.
        if (mPressedAnimation?.isNormalStarted() == true) {
            mPressedAnimation!!.setNormalScale(scale)
        } else {
            val controller =
                (
                    getRecentsView()?.mActivity?.dragLayer as? OplusDragLayer
                )?.findTouchController(SwipeToRecentTouchController::class.java)
            // The curve scale is not applied while swipe-to-recents is dragging or a launch
            // animation runs. The C animation level pins it at 1.
            if ((controller?.isDraggingState != true) && !isTaskLaunchAnimationRunning) {
                if (AppFeatureUtils.isCAnimationLevelEnabled()) {
                    setCurveScale(1f)
                } else {
                    setCurveScale(scale)
                }
            }
        }
        updateCurveInterpolation(curveInterpolation)
    }

    /**
     * Resets multiAlpha index 3 and the app-to-recents translation before the base recycle, so a
     * reused view starts from those defaults.
     */
    override fun onRecycle() {
        resetMultiAlphaPanoramaGesture()
        setAppToRecentsTranslationX(0f)
        super.onRecycle()
    }

    /**
     * Always returns false, so click and long-press handling still get the events. Only
     * ACTION_DOWN reaches the press code after the branch; the other actions return inside it. A
     * missing pressed animation, or a remote recents animation running with the spring-rect
     * animation off, ignores touches.
     */
    override fun onTouch(v: View, ev: MotionEvent): Boolean {
        if (mPressedAnimation == null)
            return false

        if (!AppFeatureUtils.enableRecentsViewSpringRectAnim() && RecentsViewAnimUtil.isRemoteRecentsAnimationRunning) {
            LogUtils.i("OplusTaskView", "onTouch, intercept by isTaskLaunchAnimRunning =" + RecentsViewAnimUtil.isRemoteRecentsAnimationRunning)
            return false
        }

        val action = ev.getActionMasked()
        if (action == MotionEvent.ACTION_DOWN) {
            // 非全面屏手势导航下，按钮启动动画仍在运行时先将其结束
            val isLaunchFromButtonRunning =
                DisplayController.getNavigationMode(mContext) != DisplayController.NavigationMode.NO_BUTTON &&
                        RecentsViewAnimUtil.isLaunchFromButtonRunning
            LogUtils.d("OplusTaskView", "onTouch: isLaunchRunning: $isLaunchFromButtonRunning")
            if (isLaunchFromButtonRunning && RecentsViewAnimUtil.recentLaunchFromButtonAnimatorSet != null &&
                RecentsViewAnimUtil.recentLaunchFromButtonAnimatorSet!!.isRunning()
            ) {
                LogUtils.d("OplusTaskView", "onTouch: will end RecentLaunchFromButtonAnimatorSet")
                RecentsViewAnimUtil.recentLaunchFromButtonAnimatorSet!!.end()
            }
            val orientationHandler = pagedOrientationHandler
            // Stores the down position along the paged axis and the first pointer's id for the
            // slop and pointer checks that follow.
            mLastMotion = orientationHandler.getPrimaryDirection(ev, 0)
            mActivePointerId = ev.getPointerId(0)
            if (mCurveScale != -1.0f) {
                mPressedAnimation!!.setNormalScale(mCurveScale)
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // 移动超过 touchSlop 后恢复按压缩放
            if (mPressedAnimation!!.isPressed()) {
                val pointIndex = ev.findPointerIndex(mActivePointerId)
                if (pointIndex == -1) return false
                val primaryDirection =
                    pagedOrientationHandler.getPrimaryDirection(ev, pointIndex)
                val diff = abs(primaryDirection - mLastMotion).toInt()
                // With a slop of 16 and 20 px of travel, the press is released to normal scale. A
                // pointer missing from the event gives index −1 and is ignored.
                if (diff > mTouchSlop) {
                    Log.i(
                        "SNAPSHOT_SCALE",
                        "onTouch to normal, diff = $diff, mTouchSlop = $mTouchSlop"
                    )
                    mPressedAnimation!!.animateToNormal()
                    return false
                }
            }
            return false
        } else {
            // Up, cancel or a second pointer down release the press, unless the card is being
            // dragged or the tracked pointer is missing from the event.
            if (mPressedAnimation!!.isPressed() && !mIsTaskViewDragging) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_DOWN) {
                    if (ev.findPointerIndex(mActivePointerId) == -1) return false
                    mPressedAnimation!!.animateToNormal()
                }
            }
            return false
        }

        // 记录任务是否需要缩放
        mNeedScaleAnimate = scaleX > 0.985f

        // mNeedScaleAnimate, written on the line above, is true when scaleX is above 0.985. For
        // example, a curve scale of 0.97 makes it false, so a phone outside grid layout presses to
        // 0.9409; every other case uses the animation's default target.
        LogUtils.d("OplusTaskView", "mNeedScaleAnimate:$mNeedScaleAnimate ,scaleX:$scaleX")

        if (!mNeedScaleAnimate && !OplusGridRecentsConfig.isEnable() && !ScreenUtils.isTablet()) {
            mPressedAnimation!!.animateToPressed(0.9409f)
        } else {
            mPressedAnimation!!.animateToPressed()
        }

        // Under adaptive animation, a press resumes the camera preview for the task's package.
        if (LauncherAnimConfig.isAdaptiveAnimation()) {
            val packageName = mTask?.key?.topComponent?.getPackageName()
            if (packageName != null) {
                OplusCameraLaunchUtil.previewResume(packageName)
            }
        }
        return false
    }

    /**
     * Returns early when the card already has identity alignment (scale 1, translation 0). After
     * the base reset, stack layout recomputes dynamic size and alpha from the default benchmarks,
     * and the tile layout refreshes curve properties.
     */
    override fun resetAlignmentParams() {
        // 非对齐状态无需处理任务 translation和scale
        if (alignmentScaleX == 1f && alignmentScaleY == 1f && alignmentTranslationX == 0f && alignmentTranslationY == 0f) {
            return
        }

        super.resetAlignmentParams()

        val recentsView = this.recentsView as? OplusRecentsViewImpl ?: run { return }
        if (CommonSettingsValueProxy.isStackLayout()) {
            updateTaskViewSizeAndAlphaInDynamic()
        } else if (recentsView.isTile()) {
            recentsView.updateCurveProperties()
        }
    }

    fun resetMultiAlphaPanoramaGesture() {
        multiAlpha.get(3).setValue(1.0f)
    }

    /**
     * Cancels the pressed animators first, so they cannot write a scale over the 1 set here.
     */
    fun resetPressedScaleIfNeed() {
        cancelAllAnimation()
        scaleX = 1f
        scaleY = 1f
    }

    /**
     * The header is reset only when there is no header animation or it cannot show the header
     * without animation. The adjacent-translation state and the stable-alpha lock are cleared for
     * the next use.
     */
    override fun resetViewTransforms() {
        super.resetViewTransforms()

        if (headerAnimation == null || !headerAnimation!!.showHeaderWithoutAnimation()) {
            mHeader.reset()
        }
        mChangeTranslationX = -1.0f
        mHadAdjacentTransXReset = false
        isEnterStateAnimRunningCache = false
        mAdjacentTranslationValid = false
        lockStableAlpha = false
    }

    // 扣除 mChangeTranslationX 后设置 translationX
    fun setAdjacentTranslationX(translationX: Float) {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                "",
                "OplusTaskView",
                "setAdjacentTranslationX(), changeTransX=" + mChangeTranslationX
                    + ", curTransX=" + this.translationX + ", transX=" + translationX
                    + ", isEnterStateCache=" + isEnterStateAnimRunningCache
                    + ", mHadAdjacentReset=" + mHadAdjacentTransXReset
                    + ", adjacentTransValid=" + mAdjacentTranslationValid
            )
        }

        if (mHadAdjacentTransXReset) {
            this.translationX = translationX
            return
        }

        // 进入动画结束，记录此时的 transX 作为扣除值，并开始使用 adjacentTransX
        if (isEnterStateAnimRunningCache && !RecentsViewAnimUtil.isEnterStateAnimRunning) {
            mChangeTranslationX = translationX
            mAdjacentTranslationValid = true
            isEnterStateAnimRunningCache = false
        }

        if (!mAdjacentTranslationValid) {
            return
        }

        if (translationX >= mChangeTranslationX) {
            val adjacentTransX = translationX - mChangeTranslationX
            this.translationX = adjacentTransX
        } else {
            this.translationX = 0f
            mHadAdjacentTransXReset = translationX <= 1f
        }
    }

    /**
     * Logs with 15 callers only when the alpha changes and the old or new value passes
     * isKeyAlphaValue. Every value still reaches the base setter.
     */
    override fun setAlpha(alpha: Float) {
        val oldAlpha = getAlpha()
        if (oldAlpha != alpha && (isKeyAlphaValue(oldAlpha) || isKeyAlphaValue(alpha))) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    mLogTag,
                    "${simpleDesc(task)} setAlpha old: $oldAlpha, new: $alpha, ${printMultiAlpha()}, ${
                        Debug.getCallers(
                            15
                        )
                    }"
                )
            }
        }
        super.setAlpha(alpha)
    }

    /**
     * The progress is clamped to [0, 1], so 1.3 becomes 1 and hides the icon. It is stored even
     * when the card is not drawn, and the icon, overlay, radius and outline updates then wait for
     * a later call.
     */
    override fun setFullscreenProgress(progress: Float) {
        val fullscreenProgress: Float =
            Utilities.boundToRange(progress, 0f, 1f)

        mFullscreenProgress = fullscreenProgress
        if (!dispatchDrawVisible) return

        mIconView.setVisibility(if (fullscreenProgress < 1) VISIBLE else INVISIBLE)

        mSnapshotView.getTaskOverlay().setFullscreenProgress(fullscreenProgress)
        updateSnapshotRadius()
        mOutlineProvider.updateParams(
            mCurrentFullscreenParams,
            mActivity.deviceProfile.overview().overviewTaskThumbnailTopMarginPx
        )
        invalidateOutline()
    }

    /**
     * Skips the base setter when the grid progress is unchanged.
     */
    fun setGridProgressLight(gridProgress: Float) {
        if (mGridProgress == gridProgress) return
        super.setGridProgress(gridProgress)
    }

    /**
     * Large-display devices outside multi-window mode let the header resolve the icon from the
     * task. Embedded tasks in stack layout get the stack icon background colour. Other cases set
     * the icon directly and clear its dim outside stack layout.
     */
    override fun setIcon(iconView: IconView?, icon: Drawable?) {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("", "OplusTaskView", "setIcon(), task=$mTask, icon=$icon")
        }
        if (ScreenUtils.hasLargeDisplayFeatures() &&
            !mActivity.deviceProfile.config().isMultiWindowMode
        ) {
            mHeader.setIcon(this.task, this)
        } else if (this.task?.hasEmbedded == true && CommonSettingsValueProxy.isStackLayout()) {
            mHeader.setIcon(icon,
                context.getColor(R.color.oplus_stack_layout_ps_task_top_icon_bg_color))
        } else {
            mHeader.setIcon(icon)
            if (!CommonSettingsValueProxy.isStackLayout()) {
                mHeader.taskIcon.setDimAlpha(0f)
            }
        }
    }

    /**
     * Replaces the base implementation without calling super. The header's centre offset is height
     * / 2 − margin / 2, so 800 and 40 give 380. Without a recents view the call is only logged.
     */
    override fun setOrientationState(orientationState: RecentsOrientedState) {
        val recentsView = recentsView
        if (recentsView == null) {
            LogUtils.e(
                "OplusTaskView",
                "recentsView is null，not response taskView setOrientationState")
            return
        }
        val orientationHandler =
            orientationState.orientationHandler
        val size = recentsView.lastComputedTaskSize
        val width = size.right - size.left
        val height = size.bottom - size.top

        run {
            val snapshotParams =
                (mSnapshotView.layoutParams as FrameLayout.LayoutParams)
            val headerParams = mHeader.getLayoutParams() as FrameLayout.LayoutParams
            orientationHandler.setLayoutParamsForSnapshotView(snapshotParams,
                thumbnailTopMargin)

            orientationHandler.setLayoutParamsForTaskHeader(
                headerParams,
                height,
                width,
                (height / 2 - thumbnailTopMargin / 2),
                Utilities.isRtl(resources)
            )
            mSnapshotView.setLayoutParams(snapshotParams)
            mHeader.setLayoutParams(headerParams)
            mHeader.setRotation(orientationHandler.getDegreesRotated())
            (mSnapshotView as? OplusTaskThumbnailViewImpl)?.onRotationChanged(
                orientationHandler.getRotation()
            )
        }
        if (!ScreenUtils.hasLargeDisplayFeatures()) {
            orientationHandler.setPrimaryTranslate(this, 0f, orientationHandler.getRotation())
        }
    }

    override fun setStableAlpha(parentAlpha: Float) {
        if (lockStableAlpha) return

        super.setStableAlpha(parentAlpha)
    }

    fun setTaskViewIsDragging(isDragging: Boolean) {
        mIsTaskViewDragging = isDragging
    }

    /**
     * The content description falls back to the task's title description when the header title is
     * empty, then to "". A one-shot layout pass then fixes the title ellipsis.
     */
    fun setTitle(task: Task?) {
        mHeader.setTitle(task)
        var labelTv = mHeader.titleTv.getText()
        if (labelTv.length == 0) {
            labelTv = if (mTask != null) mTask!!.titleDescription else null
            if (labelTv == null) {
                labelTv = ""
            }
        }
        contentDescription = labelTv
        updateTitle()
    }

    override fun setTranslationX(translationX: Float) {
        super.setTranslationX(translationX)
    }

    override fun setTranslationY(translationY: Float) {
        super.setTranslationY(translationY)
    }

    /**
     * Logs only real visibility changes. Hiding also records five callers.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility != getVisibility() && LogUtils.isLoggableInfo()) {
            if (visibility != VISIBLE) {
                LogUtils.i(mLogTag, "${simpleDesc(this.task)} setVisible: false, ${Debug.getCallers(5)}")
            } else {
                LogUtils.i(mLogTag, "${simpleDesc(this.task)} setVisible: true")
            }
        }
        super.setVisibility(visibility)
    }

    fun showLightningAnimation() {
        (mSnapshotView as? OplusTaskThumbnailViewImpl)?.showLightningAnimation()
    }

    fun showQuickStartupExitToastIfNeed() {
        LogUtils.d(
            "", "OplusTaskView", "showQuickStartupExitToastIfNeed(), task=${
                mTask
            }, isSupportQuickStartup=${
                mTask?.isSupportQuickStartup
            }"
        )

        // The toast is shown when there is no task or when the task supports quick startup.
        val task = mTask
        if (task == null || task.isSupportQuickStartup) {
            Toast.makeText(
                mContext,
                R.string.oplus_close_lightning_start,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Declines when the recents view is not an Oplus implementation or a pending animation is
     * running. A missing recents view does not block, and the click statistic is counted only when
     * the menu attempt goes ahead.
     */
    override fun showTaskMenu(iconView: IconView?): Boolean {
        val rv = recentsView
        if (rv != null) {
            val impl = rv as? OplusRecentsViewImpl ?: return false
            if (impl.runningPendingAnimation() != null) {
                return false
            }
        }
        ButtonGesturesStatisticsManager.getInstance().statEventClickTaskMenuView()
        return showTaskMenuWithContainer(iconView)
    }

    override fun showTaskMenuWithContainer(iconView: IconView?): Boolean {
        // The main icon view picks container 0 and any other icon view picks container 1. A
        // missing container makes !! throw.
        val idx = if (iconView === mIconView) {
            0
        } else {
            1
        }
        val taskContainer = mTaskIdAttributeContainer[idx]
        return OplusTaskMenuViewImpl.showForTask(taskContainer!!)
    }

    override fun toString(): String {
        return "${super.toString()} OplusTaskView(${dumpProperties()})"
    }

    override fun updateCurrentFullscreenParams(previewPositionHelper: TaskThumbnailView.PreviewPositionHelper) {
        if (recentsView == null) return
        // A stored parent scale of 0 means none was given, so the base computation is used.
        if (CommonSettingsValueProxy.isStackLayout() && parentScale != 0.0f) {
            mCurrentFullscreenParams.setProgress(
                mFullscreenProgress,
                parentScale,
                scaleX,
                width,
                mActivity.deviceProfile,
                previewPositionHelper
            )
        } else {
            super.updateCurrentFullscreenParams(previewPositionHelper)
        }
    }

    /**
     * The menu button alpha follows the curve rounded to tenths, with a floor of 0.
     */
    internal fun updateCurveInterpolation(curveInterpolation: Float) {
        mHeader.menuBtn.alpha = getCurveAlphaForCurveInterpolation(curveInterpolation, 0.0f)
    }

    override fun updateSnapshotRadius() {
        super.updateSnapshotRadius()
        (mSnapshotView as? OplusTaskThumbnailViewImpl)?.setFullscreenProgress(
            mFullscreenProgress
        )
    }

    /**
     * Runs only for the grid or stack layout. The icon is chosen in this order: privacy, content
     * protection, windowing mode 100 outside grid, no thumbnail, then window appearance.
     * Brightness above 0.76 counts as light, so 0.8 gets the dark icon.
     */
    fun updateTaskMenuBtnSrc() {
        var curveRecentsEnable = OplusGridRecentsConfig.isEnable()
        if (!curveRecentsEnable) {
            // Reads the stack config's delegated mEnable value by calling the delegate's getValue
            // directly.
            curveRecentsEnable =
                OplusStackRecentsConfig.mEnable.getValue(this, OplusStackRecentsConfig::mEnable) as Boolean
        }
        if (!curveRecentsEnable) {
            return
        }
        val thumbnail: TaskThumbnailView = getThumbnail() ?: return
        var isNightMode = false // 夜间模式
        val resources = resources ?: return
        val configuration: Configuration? = resources.configuration
        if (configuration != null) {
            isNightMode = configuration.isNightModeActive
        }
        if ((thumbnail as? OplusTaskThumbnailViewImpl)?.isPrivacy == true) {
            // 隐私模式
            if (isNightMode) {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_light_icon,
                    "Privacy, isNightMode = $isNightMode"
                )
            } else {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_dark_icon,
                    "Privacy, isNightMode = $isNightMode"
                )
            }
        } else if ((thumbnail as? OplusTaskThumbnailViewImpl)?.isContentProtection == true) {
            if (isNightMode) {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_light_icon,
                    "ContentProtection, isNightMode = $isNightMode"
                )
            } else {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_dark_icon,
                    "ContentProtection, isNightMode = $isNightMode"
                )
            }
        } else if (!OplusGridRecentsConfig.isEnable() && thumbnail.mThumbnailData?.windowingMode == 100) {
            // 缩放模式
            val isLightBackground = thumbnail.backgroundBrightness > 0.76f
            if (!isLightBackground) {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_light_icon,
                    "zoom mode, isLightBackground = $isLightBackground"
                )
            } else {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_dark_icon,
                    "zoom mode, isLightBackground = $isLightBackground"
                )
            }
        } else if (thumbnail.mThumbnailData?.thumbnail == null) {
            // thumbnail 为空时，通过背景亮度确定 icon。
            val isLightBackground = thumbnail.backgroundBrightness > 0.76f
            if (isLightBackground) {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_dark_icon,
                    "null thumbnail, isLightBackground = $isLightBackground"
                )
            } else {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_light_icon,
                    "null thumbnail, isLightBackground = $isLightBackground"
                )
            }
        } else {
            val contentInsets =
                thumbnail.mThumbnailData?.appearance
            val stableInsets =
                thumbnail.mThumbnailData?.insets

            // A zero appearance with no stable insets gets the default icon. A null appearance
            // skips this branch and is later treated as a light status bar.
            if (contentInsets == 0 && (stableInsets == null || stableInsets.isEmpty)) {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_default_icon,
                    "null contentInsets"
                )
            } else {
                if ((thumbnail.mThumbnailData?.isTranslucent == true)) {
                    //icon灰色：透明窗口
                    setTaskMenuBtnSrc(
                        R.drawable.oplus_task_stack_pop_menu_default_icon,
                        "translucent window"
                    )
                    return
                }

                if (thumbnail.mThumbnailData?.snapshotStatusBartMode == 1) {
                    //icon灰色：使用应用自身的主题
                    setTaskMenuBtnSrc(
                        R.drawable.oplus_task_stack_pop_menu_default_icon,
                        "snapshot app theme"
                    )
                } else {
                    //其他情况:拿状态栏字体颜色来处理
                    val isLightStatusBar =
                        contentInsets == null ||
                            (contentInsets and WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0
                    if (isLightStatusBar) {
                        setTaskMenuBtnSrc(
                            R.drawable.oplus_task_stack_pop_menu_dark_icon,
                            "isLightStatusBar = $isLightStatusBar"
                        )
                    } else {
                        setTaskMenuBtnSrc(
                            R.drawable.oplus_task_stack_pop_menu_light_icon,
                            "isLightStatusBar = $isLightStatusBar"
                        )
                    }
                }
            }
        }
    }

    /**
     * On tablets or in the grid layout, the size starts from the last task size, or the grid size
     * when the card is not focused, with the top margin added to the height. With a task size of
     * 600 × 1000 and margin 50, a focused card gives 600 × 1050, translationY 0 and scale 1. An
     * unfocused 300 × 500 grid card gives 300 × 550, translationY (550 − 50 − 1000) / 2 = −250 and
     * scale 2.
     */
    override fun updateTaskSize() {
        val rv: RecentsView<*, *>? = recentsView
        if (rv == null) {
            return
        }
        var taskWidth = ViewGroup.LayoutParams.MATCH_PARENT
        var taskHeight = ViewGroup.LayoutParams.MATCH_PARENT
        val lp = layoutParams

        val deviceProfile = mActivity.deviceProfile

        val scale: Float
        val translationY: Float
        if (deviceProfile.config().isTablet || OplusGridRecentsConfig.isEnable()) {
            val taskThumbnailTopMargin =
                deviceProfile.overview().overviewTaskThumbnailTopMarginPx
            val size = rv.lastComputedTaskSize
            var taskWidthForScale = size.width()
            var taskHeightForScale = size.height()
            if (!isFocusedTask()) {
                val gridSize = rv.lastComputedGridTaskSize
                taskWidthForScale = gridSize.width()
                taskHeightForScale = gridSize.height()
            }

            taskHeightForScale += taskThumbnailTopMargin

            val pairValue = adjustWidthByRealBounds(
                mTask?.id,
                taskWidthForScale, taskHeightForScale
            )
            taskWidth = pairValue.first
            taskHeight = pairValue.second

            translationY = ((taskHeight - taskThumbnailTopMargin) - size.height()) / 2f
            scale = size.width() / taskWidthForScale.toFloat()
        } else {
            scale = 1F
            translationY = 0F
        }

        // During a tile-to-stack transition, only the snapshot radius is refreshed and the
        // non-grid scale is left alone.
        if (CommonSettingsValueProxy.isStackLayout() &&
            (TaskStackLayoutAlgorithm.mIsTransToStackLayout || rv.interruptSpringCtrl.isTileOrStackTransitionAnimRunning)
        ) {
            // stack模式获取圆角
            updateSnapshotRadius()
        } else {
            setNonGridScale(scale)
        }

        setBoxTranslationY(if (OplusGridRecentsConfig.isEnable()) 0f else translationY)
        if (OplusGridRecentsConfig.isEnable()) {
            updateCurveInterpolation(0.0f)
        }
        // Layout params are reassigned only when a dimension changed, avoiding a layout request
        // when nothing moved.
        if (lp.width != taskWidth || lp.height != taskHeight) {
            lp.width = taskWidth
            lp.height = taskHeight
            layoutParams = lp
        }
    }

    /**
     * 对taskView的size和alpha做动态调整。
     * @param dynamicAttr true:动态中的调用， false: 静止
     */
    fun updateTaskViewSizeAndAlpha(dynamicAttr: Boolean) {

        // Returns early outside stack layout and without a recents view. A single card gets scale
        // 1, no dim and full title and menu alpha. Aligned cards and running tile-stack
        // transitions are skipped.
        if (!CommonSettingsValueProxy.isStackLayout()) {
            return
        }
        val rv = recentsView
        if (rv == null) {
            LogUtils.e("OplusTaskView", "recentsView is null ,not response updateTaskViewSizeAndAlpha")
            return
        }
        val alpha: Float = mStackCachedAlpha
        // 只有一张卡片 不用缩放
        if (rv.taskViewCount == 1) {
            rv.updateScaleDimAlpha(
                this,
                1.0f,
                0.0f,
                alpha,
                1.0f,
                1.0f
            )
            return
        }


        if (isThumbnailViewInAlignment) {
            return
        }

        if (rv.interruptSpringCtrl.isTileOrStackTransitionAnimRunning) return

        val launcherStateManager: StateManager<LauncherState>? =
            (mActivity as? Launcher)?.getStateManager()
        val launcherState: LauncherState? = launcherStateManager?.state
        // A static update outside an overview state is skipped. Dynamic calls still go on.
        if (!dynamicAttr && launcherState != null && !launcherState.overviewUi) {
            //非最近任务界面
            return
        }

        // With the interrupt spring disabled, the dynamic update runs only in OVERVIEW or during a
        // dynamic pull-down with non-zero translation. With it enabled, it always runs.
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            if (
                launcherState == LauncherState.OVERVIEW ||
                (dynamicAttr && getPrimaryPullDownTranslationProperty()[this] as Float != 0f)
            ) {
                updateTaskViewSizeAndAlphaInDynamic()
            }
        } else {
            // 适配中断动画场景
            updateTaskViewSizeAndAlphaInDynamic()
        }
    }

    /**
     * 动态静止卡片群动态视觉效果调整
     */
    fun updateTaskViewSizeAndAlphaInDynamic(
        getBenchmarkTransXMethod: () -> Float = { mXBenchmarkTransProperty[this].toFloat() },
        getBenchmarkTransYMethod: () -> Float = { mYBenchmarkTransProperty[this].toFloat() }
    ) {
        val recentView: StackPagedViewEx =
            getRecentsView() ?: run {
                LogUtils.e("OplusTaskView", "updateTaskViewSizeAndAlphaInDynamic fail, recentView is null")
                return
            }
        val isRtl = Utilities.isRtl(resources)
        val rotation = recentView.mOrientationHandler.rotation
        val anOtherTypeRotation = rotation == Surface.ROTATION_270
        val isDirectlyInUpDirection = (isRtl && anOtherTypeRotation.not()) || (anOtherTypeRotation && isRtl.not())
        val directFactor: Int = if (isDirectlyInUpDirection) -1 else 1
        val isRtlReuse = (isRtl && anOtherTypeRotation.not()) || (anOtherTypeRotation && isRtl.not())
        var shadowAlpha = 0.0f
        if (recentView.mOrientationHandler == PagedOrientationHandler.PORTRAIT) {
            shadowAlpha = updateTaskViewSizeAndAlphaX(isRtlReuse, directFactor, getBenchmarkTransXMethod)
        } else {
            shadowAlpha = updateTaskViewSizeAndAlphaY(isRtlReuse, directFactor, getBenchmarkTransYMethod)
        }
        if (shadowAlpha != mShadowAlpha && !RecentsViewAnimUtil.isTvHeaderAnimRunning) {
            addSnapshotShadow(shadowAlpha)
        }
    }

    /**
     * 按水平方向的基准位移调整卡片的缩放、遮罩和透明度，返回快照阴影的透明度。
     */
    fun updateTaskViewSizeAndAlphaX(
        isRtl: Boolean,
        scrollFactor: Int,
        getBenchmarkTransXMethod: () -> Float
    ): Float {
        var shadowAlpha = 0.0f
        val rv: View = getRecentsView() ?: return 0.0f
        val alpha: Float = mStackCachedAlpha
        val benchmarkTransX = getBenchmarkTransXMethod()
        if (!isRtl && benchmarkTransX <= measuredWidth * -1 * 0.35f ||
            isRtl && benchmarkTransX >= measuredWidth * 0.35f
        ) {
            // Beyond the far band, cards past index 2 are fully transparent and the others keep
            // their cached stack alpha.
            updateScaleDimAlphaIfNeed(0.884736f, 0.2f, if (taskViewIndex > 2) 0.0f else alpha, 0.0f, 0.0f)
        } else if (!isRtl && benchmarkTransX <= measuredWidth * -1 * 0.30843f ||
            isRtl && benchmarkTransX >= measuredWidth * 0.30843f
        ) {
            val scrolled = scrollFactor * benchmarkTransX
            val progress = (measuredWidth * 0.35f + scrolled) / (measuredWidth * 0.04152f)
            val scale = progress * 0.045264f + 0.884736f
            val cardAlpha = if (progress > 0.03f) progress else 0.0f
            updateScaleDimAlphaIfNeed(scale, 0.2f, if (taskViewIndex > 2) cardAlpha else alpha, 0.0f, 0.0f)
        } else if (!isRtl && benchmarkTransX <= measuredWidth * -0.24436f ||
            isRtl && benchmarkTransX >= measuredWidth * 0.24436f
        ) {
            val scrolled = scrollFactor * benchmarkTransX
            val progress = (measuredWidth * 0.30843f + scrolled) / (measuredWidth * 0.06407f)
            updateScaleDimAlphaIfNeed(
                progress * 0.029999971f + 0.93f,
                0.2f - progress * 0.1f,
                if (taskViewIndex >= 2) 1.0f else alpha,
                0.0f,
                0.0f
            )
        } else if (!isRtl && benchmarkTransX <= 0.0f || isRtl && benchmarkTransX >= 0.0f) {
            val scrolled = scrollFactor * benchmarkTransX
            val progress = (measuredWidth * 0.24436f + scrolled) / (measuredWidth * 0.24436f)
            val scale: Double = progress * 0.04f + 0.96
            val dimAlpha: Double = 0.1 - progress * 0.1f
            updateScaleDimAlphaIfNeed(
                scale.toFloat(),
                dimAlpha.toFloat(),
                if (taskViewIndex >= 2) 1.0f else alpha,
                progress,
                progress
            )
        } else if (!isRtl && benchmarkTransX > 0.0f || isRtl && benchmarkTransX < 0.0f) {
            val base = 1.0
            val scrolled = (scrollFactor * benchmarkTransX).toDouble()
            val progress = scrolled / (rv.paddingLeft * 185.0 / 75.0)
            // 进度最大为 1
            val cappedProgress = if (1.0 > progress) progress else 1.0
            val scale = cappedProgress * 0.02f + base
            val titleAlpha = (base - cappedProgress).toFloat()
            updateScaleDimAlphaIfNeed(
                scale.toFloat(),
                0.0f,
                if (taskViewIndex >= 2) 1.0f else alpha,
                titleAlpha,
                titleAlpha
            )
            shadowAlpha = cappedProgress.toFloat()
        }
        return shadowAlpha
    }


    /**
     * Two-argument XML constructor with a default style attribute of 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Ignores attrs and both style arguments and builds the view as the one-argument constructor
     * does.
     */
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int,
        defStyleRes: Int,
    ) : this(context)

    /**
     * Bands follow transY against the landscape layout offsets at indexes 0 to 4, in descending
     * order for LTR. With offset 0 at 100, offset 1 at 0 and transY 50, the second band gives
     * fraction 0.5, scale 0.98, dim 0.05 and title alpha 0.5. Only the first band returns a
     * non-zero shadow progress.
     */
    fun updateTaskViewSizeAndAlphaY(
        isRtl: Boolean, scrollFactor: Int,
        getBenchmarkTransYMethod: Function0<Float>,
    ): Float {
        val stackCachedAlpha = mStackCachedAlpha
        val transY = getBenchmarkTransYMethod()
        var progress = 0f
        // Each band between two layout offsets interpolates scale, dim and alpha
        if ((!isRtl && transY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0]
                || isRtl && transY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0])
        ) {
            val scrolled = transY * scrollFactor
            val scale = MathUtil.bound(1f, scrolled / (measuredHeight * .8677f)) * .02f + 1
            val dimAlpha = 0f
            updateScaleDimAlphaIfNeed(
                scale, dimAlpha, 1f, 1f, (1 - scrolled / (measuredHeight * .8677f)).let {
                    if (it > .03f) it else 0f
                }
            )
            progress = MathUtil.bound(1f, scrolled / (measuredHeight * .8677f))
        } else if ((!isRtl && transY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1]
                ||
                isRtl && transY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])
        ) {
            val scale =
                ((transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])) * .04f + .96f //缩放
            var scale4Alpha = 0.10f - (transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1]) * 0.10f / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])
            // A dim of 0.03 or below is treated as 0. The title alpha below uses the same 0.03
            // floor.
            scale4Alpha = if (scale4Alpha > .03f) scale4Alpha else 0f
            val offsetAlpha = ((transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])) //alpha
            val offsetAlpha4Title = if (offsetAlpha > 0.03f) offsetAlpha else 0f
            updateScaleDimAlphaIfNeed(
                scale, scale4Alpha, 1f, offsetAlpha4Title, offsetAlpha4Title
            )
        } else if ((!isRtl && transY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2]
                ||
                isRtl && transY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2])
        ) {
            val scale =
                ((transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2])) * 0.038399994f + .9216f //缩放
            val scale4Alpha = 0.20f - (transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2]) * 0.10f / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2])
            updateScaleDimAlphaIfNeed(
                scale, scale4Alpha, 1f, 0f, 0f
            )
        } else if ((!isRtl && transY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3]
                ||
                isRtl && transY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3])
        ) {
            val scale =
                ((transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3])) * 0.036864042f + 0.88473594f //缩放
            val contentAlpha =
                ((transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3])) * .8f + .2f
            // Cards after the first follow contentAlpha, which rises from 0.2 to 1 across this
            // band. The first card keeps its cached stack alpha.
            updateScaleDimAlphaIfNeed(
                scale, .20f, if (getTaskViewIndex() > 0) contentAlpha else stackCachedAlpha, 0f, 0f
            )
        } else if ((!isRtl && transY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4]
                ||
                isRtl && transY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4])
        ) {
            val scale =
                ((transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4])) * 0.035389483f + 0.84934646f
            var scale4Alpha =
                (transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4]) * 0.20f / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4])
            scale4Alpha = if (scale4Alpha > 0.06F) scale4Alpha else 0f
            updateScaleDimAlphaIfNeed(
                scale, .2f, if (getTaskViewIndex() > 0) scale4Alpha else stackCachedAlpha, 0f, 0f
            )
        } else {
            updateScaleDimAlphaIfNeed(
                0.84934646f, .2f, if (getTaskViewIndex() > 0) 0f else stackCachedAlpha, 0f, 0f
            )
        }

        return progress
    }

    /**
     * Gives up when there is no recents view or no task, reporting launch failure for a null task.
     * It also gives up for the quick-search-box package, or when the time gap since the last
     * launch is too short. Otherwise it records the launch, builds options for the card's display
     * (0 without one), and lets the camera helper try first. When that helper does not start it,
     * the line-hold delay, a deferral to the real end of the recents animation, or an immediate
     * start is used.
     */
    open fun launchTaskAnimatedAsync() {
        if (recentsView == null) {
            LogUtils.e(TAG, "recentsView is null，not response taskView click event")
            return
        }

        (recentsView as? OplusRecentsViewImpl<*, *>)?.removeRelayLaunchRunnable()
        AnimSeqTimeStamp.updateLastStartAppTime()
        AnimSeqTimeStamp.updateLastLaunchTaskTime()
        if (mTask == null) {
            (recentsView as? OplusRecentsViewImpl<*, *>)?.doInjectEventWhenLaunchFailedIfNeed()
            return
        }
        if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mTask)) {
            return
        }
        var recentsViewAnimUtil = RecentsViewAnimUtil

        if (!recentsViewAnimUtil.checkLaunchTaskViewTimeGap()) {
            return
        }
        val packageName = mTask?.key?.topComponent?.packageName
        OplusCameraSceneHooks.onTaskViewLaunchFromRecentsPreviewIfCamera(packageName)
        recentsViewAnimUtil.setLastLaunchTaskTime(SystemClock.uptimeMillis())

        AppIconShortcutStatisticsManager.getInstance().statStartAppFromTask()
        LauncherBooster.getGpu().setStartAppPackage(mTask?.key?.packageName)
        var opts = mActivity.getActivityLaunchOptions(this, null)
        opts.options.launchDisplayId = getDisplay()?.getDisplayId() ?: 0

        LauncherOccludesActivityWatchEvent.launchFromRecent = true
        // Adds an AnimSkipToEndTask to the options' start callbacks, so it runs when the activity
        // start is reported.
        opts.onStartCallback
            ?.add(AnimSkipToEndTask(this, 4))
        if (OverlayUtils.isSupportAssistantSwipeUp()) {
            (mActivity as? Launcher)?.getOverlayManager()
                ?.let {
                    if (it is LauncherCallbacksImp) {
                        it.closeAlphaOverlay()
                    }
                }
        }
        (recentsView as? OplusRecentsViewImpl<*, *>)?.removeQuickSearchWhenLaunchTask()
        val callback = Consumer<Boolean> { }


        // Counts as split when a grouped view has a second task or the task has embedded tasks.
        // The recents view uses this to set its split observer.
        var isSplitOld =
            this is OplusGroupedTaskView && this.mSecondaryTask != null || mTask?.hasEmbedded == true
        (recentsView as? OplusRecentsViewImpl<*, *>)?.setSplitObserverWhenClickIfNeeded(isSplitOld)
        (recentsView as? OplusRecentsViewImpl<*, *>)?.relayInteraction?.mRelayContainer?.setRelayContainerTranslationZ(
            false
        )
        recentsView?.mClearAllButton?.setClearAllPanelViewTranslationZ(
            false,
            "launchTaskAnimatedAsync"
        )
        val isTaskViewFold =
            (mTask?.hasEmbedded == true && ScreenUtils.isFoldScreenFolded())
        if (!OplusCameraLaunchUtil.startActivityFromRecents(
                mContext,
                mTask?.key?.topComponent?.packageName,
                mTask!!.key,
                opts.options,
                isTaskViewFold,
                callback,
                null
            )
        ) {
            val isContinuationScene: Boolean =
                (recentsView as? OplusRecentsViewImpl<*, *>)?.swipeUpHandler?.get()
                    ?.let { it as? OplusBaseSwipeUpHandler<*, *, *> }
                    ?.isRecentContinuationScene() == true
            val isFromMultiTapMenu = AppFeatureUtils.isSupportMultiTapMenu()
                    && (OplusAnimManager.getAnimController().isOverviewToggleRecentsRunning() ||
                    OplusAnimManager.getAnimController()
                        .isSimulateSlideToRecentsIsRunning())
            val isAppToRecentsRunning: Boolean =
                AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning()
            // Returns true when the controller takes over and starts the activity itself later.
            // The branches below then do not start it again.
            val isLineHoldRunning = OplusAnimManager.getAnimController()
                .delayStartActivityIfNeed(context, null, Supplier {
                    isContinuationScene
                }, Runnable {
                    startActivityFromRecentsAsyncByClick(
                        opts, callback, isTaskViewFold, null,
                        isAppToRecentsRunning
                    )
                })
            var animManager: TaskAnimationManager? = null
            val instance = OplusBaseTouchInteractionService.getInstance()
            if (instance != null) {
                animManager = instance.mTaskAnimationManager
            }

            // Under the multi-tap menu with the recents animation running, the start waits until
            // that animation really finishes.
            if (!isLineHoldRunning && isFromMultiTapMenu
                && animManager != null
                && animManager.isRecentsAnimationRunning()
            ) {
                animManager.runOnceOnRecentsAnimRealFinish(Runnable {
                    startActivityFromRecentsAsyncByClick(
                        opts, callback, isTaskViewFold, null,
                        isAppToRecentsRunning
                    )
                })
            } else if (!isLineHoldRunning) {
                this.startActivityFromRecentsAsyncByClick(
                    opts, callback, isTaskViewFold, null,
                    isAppToRecentsRunning
                )
            }
        }

        sIsTaskViewLaunchWithoutDrag =
            !AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning()
    }

    /**
     * Same fallback as the single-task setTitle: the header title, then the task's title
     * description, then "". A one-shot layout pass follows.
     */
    fun setTitle(task: Task?, secondaryTask: Task?) {
        mHeader.setTitle(task, secondaryTask)
        var contentDescription = mHeader.titleTv.text
        if (contentDescription.length == 0) {
            contentDescription = if (mTask != null) mTask?.titleDescription else null
            if (contentDescription == null) {
                contentDescription = ""
            }
        }

        setContentDescription(contentDescription)
        updateTitle()
    }

    /**
     * Statistics, the GPU package hint and both timestamps are recorded before the gate checks, so
     * a blocked launch still records them. A blocked launch returns null and leaves
     * sIsTaskViewLaunchWithoutDrag unchanged.
     */
    override fun launchTaskAnimated(extras: Bundle?): RunnableList? {
        //数值上报
        AppIconShortcutStatisticsManager.getInstance().statStartAppFromTask()
        LauncherBooster.getGpu().setStartAppPackage(mTask?.key?.packageName)

        LauncherOccludesActivityWatchEvent.launchFromRecent = true
        AnimSeqTimeStamp.updateLastStartAppTime()
        AnimSeqTimeStamp.updateLastLaunchTaskTime()
        val recentsViewAnimUtil = RecentsViewAnimUtil
        if (!recentsViewAnimUtil.checkLaunchTaskViewTimeGap()) {
            return null
        }
        val session = TileCardFirstLaunchGate.session(recentsView)
        if (session != null && session.shouldBlockLaunchTask()) {
            LogUtils.i("", TAG,
                "launchTaskAnimated: blocked tile card-first ${session.debugStateString()}")
            return null
        }
        recentsViewAnimUtil.setLastLaunchTaskTime(SystemClock.uptimeMillis())
        val remoteAnimation = super.launchTaskAnimated(extras)
        sIsTaskViewLaunchWithoutDrag = remoteAnimation != null
        return remoteAnimation
    }

    constructor(context: Context) : this(context, null) {
    }

    /**
     * hasChange is true when visibility differs or either load flag is requested. With a stored
     * visible of true, a call of (true, false, false) is skipped and (true, true, false) goes
     * ahead.
     */
    class TaskVisibilityUpdateParams {
        var visible = false
        var updateThumb = false
        var updateIcon = false
        fun hasChange(visible: Boolean, updateThumb: Boolean, updateIcon: Boolean): Boolean {
            return this.visible != visible || updateThumb || updateIcon
        }

        fun update(visible: Boolean, updateThumb: Boolean, updateIcon: Boolean) {
            this.visible = visible
            this.updateThumb = updateThumb
            this.updateIcon = updateIcon
        }

        override fun toString(): String {
            return "TaskVisibilityUpdateParams(visible=" + visible + ", updateThumb=" + updateThumb + ", updateIcon=" + updateIcon + ")"
        }
    }
    /**
     * A quick-search-box task that becomes visible is ignored. Changing the draw state reapplies
     * translations and the stable alpha. During a tile-to-stack spring that is being dragged or
     * flung, it also reruns the dynamic stack update.
     */
    override fun onTaskListVisibilityChanged(visible: Boolean, changes: Int) {
        if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(task) && visible) {
            return
        }
        var fullInvalidate = false
        if (dispatchDrawVisible != visible) {
            fullInvalidate = true
            dispatchDrawVisible = visible
            if (dispatchDrawVisible) {
                applyTranslationX()
                applyTranslationY()
                val recentsView = recentsView
                if (recentsView != null
                    && recentsView.interruptSpringCtrl != null
                    && recentsView.interruptSpringCtrl!!.tileToStackSpringAnim != null
                    && recentsView.interruptSpringCtrl!!.tileToStackSpringAnim!!.isRunning()
                ) {
                    val v = recentsView
                    if (v.isBeingDragged
                        || v.mScroller != null && v.mScroller.isInFling
                    ) {
                        updateTaskViewSizeAndAlphaInDynamic()
                    }
                }
                // During a stack transition or outside stack layout the stable alpha is reapplied.
                // Otherwise the cached stack alpha is used.
                setStableAlpha(
                    if (TaskStackLayoutAlgorithm.mIsTransToStackLayout
                        || !CommonSettingsValueProxy.isStackLayout()
                    ) stableAlpha else stackCachedAlpha, true
                )
            }
            invalidate()
        }
        if (mTask == null) {
            return
        }

        // Flag 2 in changes asks for a thumbnail load and flag 1 for an icon load.
        val update = needsUpdate(changes, 2)
        val updateIcon = needsUpdate(changes, 1)

        if (LogUtils.isLoggableInfo()) {
            val t = mTask
            val v = dispatchDrawVisible
            val a = alpha
            val sa = stackCachedAlpha
            val p = taskVisibilityUpdateParams
            val iv = if (mTask != null) mTask!!.isVisible else null
            LogUtils.i("OplusTaskView",
                "onTaskListVisibilityChanged: " + t + ", update[" + update + ", " + updateIcon + "], " +
                        "visible=" + visible + ", draw=" + v + ", alpha=" + a + ", stackCachedAlpha=" + sa
                        + ", curUpdateParams=" + p + ", isVisible: " + iv + " , callers: " + Debug.getCallers(
                    5
                )
            )
        }

        // Unchanged visibility with no load request returns before any cancel, load or release.
        if (!taskVisibilityUpdateParams.hasChange(visible, update, updateIcon)) {
            return
        }
        taskVisibilityUpdateParams.update(visible, update, updateIcon)
        // Pending loads are cancelled before new requests, so an older result cannot overwrite a
        // newer one.
        cancelPendingLoadTasks()
        visibility = if (visible) View.VISIBLE else View.INVISIBLE
        if (visible) {
            mHeader.updateLockIconVisibility(isLocked, false, this)
            val model = RecentsModel.INSTANCE.get(context)
            val thumbnailCache = model.thumbnailCache
            val iconCache = model.iconCache
            if (update) {
                mThumbnailLoadRequest =
                    thumbnailCache.updateThumbnailInBackground(mTask, mSnapshotView::setThumbnail)
            }
            if (updateIcon) {
                // True while the alarm clock or calendar app still lacks its dynamic icon
                val needLoadSpecialIcon =
                    mPackageNameAlarm.contains(mTask!!.packageName) && appIconAlarmClock == null
                            || mPackageNameCalendar.contains(mTask!!.packageName) && appIconCalendar == null
                mIconLoadRequest = iconCache.updateIconInBackground(
                    mTask, needLoadSpecialIcon,
                    { task: Task? ->
                        mHandler.post(Runnable {
                            // The result is posted to the view's handler and ignored if the view
                            // has since been bound to another task.
                            if (mTask !== task) {
                                return@Runnable
                            }
                            val packageName = task?.packageName
                            val icon = task?.icon
                            if (appIconAlarmClock != null && mPackageNameAlarm.contains(packageName)) {
                                setIcon(mIconView, appIconAlarmClock)
                            } else if (appIconCalendar != null && mPackageNameCalendar.contains(packageName)) {
                                setIcon(mIconView, appIconCalendar)
                            } else {
                                setIcon(mIconView, icon)
                            }
                            setTitle(task)
                            if (task?.contentDescription != null) {
                                mTitleView.contentDescription = task.contentDescription
                            }
                            setDrawableIconColor(mTitleView, mIconView.resources)
                        })
                    },
                    { icon: Drawable? ->
                        // Keeps the loaded dynamic icon of the alarm clock or calendar app
                        val packageName = mTask?.packageName
                        if (mPackageNameAlarm.contains(packageName)) {
                            appIconAlarmClock = icon
                        } else if (mPackageNameCalendar.contains(packageName)) {
                            appIconCalendar = icon
                        }
                    }
                )
            }
            if (fullInvalidate) {
                val needUpdateSnapShotView = (mSnapshotView.mFullscreenParams.mFullscreenProgress
                        != mFullscreenProgress)
                if (needUpdateSnapShotView) {
                    updateSnapshotRadius()
                }
            }
        } else {
            // Hiding with update flags releases the thumbnail from the view, the thumbnail data
            // and the task, then clears the icon and title. mTask was checked non-null above.
            if (update) {
                mSnapshotView.setThumbnail(null, null, false)
                ThumbnailData.updateThumbnail(mTask!!.thumbnail, null)
                mTask!!.thumbnail = null
            }
            if (updateIcon) {
                setIcon(mIconView, null)
                setTitle(null as Task?)
            }
        }
        mHeader.updateHintPointVisibility(false, false)
    }

    /**
     * Holds the view weakly, so a pending listener does not keep the view alive. After the first
     * global layout it unregisters itself, clears the view's field and fixes the header title
     * ellipsis.
     */
    class WeakReferenceViewTreeObserver(view: OplusTaskViewImpl) :
        ViewTreeObserver.OnGlobalLayoutListener {
        private val viewRef = WeakReference(view)

        override fun onGlobalLayout() {
            viewRef.get()?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            viewRef.get()?.setOnGlobalLayoutListener(null)
            viewRef.get()?.mHeader?.fixEllipsizeForTV()
        }
    }

    /**
     * Corner radius starts at 0. The window and split-screen radii come from RoundCornerLoader,
     * and the drawn radius starts at the window radius.
     */
    class OplusFullscreenDrawParams(context: Context) : FullscreenDrawParams(context) {
        private var fromSimulator = false
        private val mContext: Context = context
        private var forceUseSplitScreenWindowCornerRadius = false
        private val splitScreenWindowCornerRadius: Float

        init {
            mCornerRadius = 0f
            mWindowCornerRadius = RoundCornerLoader.get(context).screenRoundCornerRadiusPx.toFloat()
            splitScreenWindowCornerRadius =
                RoundCornerLoader.get(context).splitScreenWindowRoundCornerRadiusPx.toFloat()
            mCurrentDrawnCornerRadius = mWindowCornerRadius
        }

        /**
         * Sets the flag once with no way to clear it, so every later setProgress may use the
         * split-screen radius.
         */
        fun forceUseSplitScreenCornerRadius() {
            forceUseSplitScreenWindowCornerRadius = true
        }

        override fun setProgress(
            fullscreenProgress: Float,
            parentScale: Float,
            taskViewScale: Float,
            previewWidth: Int,
            dp: DeviceProfile,
            pph: TaskThumbnailView.PreviewPositionHelper?
        ) {
            // Compared before the base setProgress runs, so it reflects whether this call changed
            // the progress.
            val progressTheSame = mFullscreenProgress == fullscreenProgress
            super.setProgress(
                fullscreenProgress,
                parentScale,
                taskViewScale,
                previewWidth,
                dp,
                pph
            )
            // The weight is fixed when smooth-corner start and end are equal. After a launch
            // without drag, it maps progress 0..0.1 from 1.1 to the non-window weight and holds
            // from there. Otherwise it runs linearly from 1.1 to the full-window weight.
            mCurrentTaskViewWeight = if (SmoothRoundedManager.isStartAndEndEqual()) {
                SmoothRoundedManager.getTaskViewWeight()
            } else if (sIsTaskViewLaunchWithoutDrag) {
                Utilities.boundToRange(
                    Utilities.mapToRange(
                        fullscreenProgress, 0f, 0.1f, 1.1f,
                        SmoothRoundedManager.getNonWindowWeight(), Interpolators.LINEAR
                    ),
                    1.1f, SmoothRoundedManager.getNonWindowWeight()
                )
            } else {
                Utilities.mapRange(fullscreenProgress, 1.1f, SmoothRoundedManager.getFullWindowWeight())
            }

            // A window radius of 0 is replaced with the created launcher activity's window corner.
            if (mWindowCornerRadius == 0f) {
                mWindowCornerRadius =
                    LauncherRemoteAnimUtil.getWindowCorner(com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity)
            }
            // Multi-window outside an expanded fold uses a square fullscreen corner. Smooth corner
            // V2 scales the radius by 1.25, so 40 becomes 50.
            var fullscreenCornerRadius = if (dp.config().isMultiWindowMode()
                && !ScreenUtils.isFoldScreenExpanded()
            ) 0f else mWindowCornerRadius
            if (SmoothRoundedManager.useSmoothCornerV2()) {
                fullscreenCornerRadius *= 1.25f
            }
            // Tablets map the task radius to the fullscreen radius and divide by parentScale,
            // returning before the split-screen and logging steps.
            if (AppFeatureUtils.isTablet()) {
                mCurrentDrawnCornerRadius = Utilities.mapRange(
                    fullscreenProgress,
                    SmoothRoundedManager.getTaskViewRadius(),
                    fullscreenCornerRadius
                ) / parentScale
                return
            }
            // With the split flag forced, the split radius is used once progress passes 0.99, or
            // 0.8 on an expanded fold. A fold blends the two over 0.8..1, so 0.9 lands midway.
            val useSplitScreenCornerRadius =
                fullscreenProgress > 0.99f || ScreenUtils.isFoldScreenExpanded() && fullscreenProgress > 0.8f
            if (forceUseSplitScreenWindowCornerRadius && useSplitScreenCornerRadius) {
                fullscreenCornerRadius =
                    if (ScreenUtils.isFoldScreenExpanded()) Utilities.mapRange(
                        Utilities.mapBoundToRange(
                            fullscreenProgress, 0.8f,
                            1f, 0f, 1f, Interpolators.LINEAR
                        ), fullscreenCornerRadius, splitScreenWindowCornerRadius
                    ) else splitScreenWindowCornerRadius
            }

            // Non-fold devices scale the starting task radius by parentScale, which the later
            // division undoes at progress 0.
            val startCornerRadius = if (ScreenUtils.isFoldScreenExpanded()) {
                SmoothRoundedManager.getTaskViewRadius()
            } else {
                SmoothRoundedManager.getTaskViewRadius() * parentScale
            }
            mCurrentDrawnCornerRadius =
                if (SmoothRoundedManager.isStartAndEndEqual()) {
                    SmoothRoundedManager.getTaskViewRadius()
                } else {
                    // With a start radius of 20, a full radius of 50, progress 0.5 and parentScale
                    // 1, the drawn radius is 35. parentScale must be non-zero;
                    // updateCurrentFullscreenParams calls with the stored parentScale only when it
                    // is non-zero.
                    if (!sIsTaskViewLaunchWithoutDrag) {
                        fullscreenCornerRadius *= SmoothRoundedManager.getFullWindowRadiusRatio()
                    }
                    Utilities.mapRange(fullscreenProgress, startCornerRadius, fullscreenCornerRadius) / parentScale
                }

            // Logs only at key progress values that changed this call, and only when the caller
            // marked the params as coming from the simulator.
            if (OplusTaskUtils.isKeyValue(fullscreenProgress) && !progressTheSame && fromSimulator) {
                if (LogUtils.isLoggableInfo()) {
                    val r = mCurrentDrawnCornerRadius
                    val w = mCurrentTaskViewWeight
                    val f = fullscreenProgress
                    val rr = mWindowCornerRadius
                    LogUtils.i(
                        "OplusTaskView", "mCurrentDrawnCornerRadius: " + r + ", " +
                                "mCurrentTaskViewWeight: " + w + ", fullscreenProgress: "
                                + f + ", mWindowCornerRadius: " + rr + ", fullscreenCornerRadius: "
                                + fullscreenCornerRadius + ", parentScale: " + parentScale + ", "
                                + "sIsTaskViewLaunchWithoutDrag: " + sIsTaskViewLaunchWithoutDrag
                    )
                }
            }
        }

        fun setSourceSimulator(fromSimulator: Boolean) {
            this.fromSimulator = fromSimulator
        }
    }

    /**
     * Stores parentScale for updateCurrentFullscreenParams before applying the progress.
     */
    fun setFullscreenProgress(progress: Float, parentScale: Float) {
        this.parentScale = parentScale
        setFullscreenProgress(progress)
    }
}
