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

/**
 * A [TaskView] for the recents list that handles task clicks, touches and the lock state.
 */
open class OplusTaskViewImpl : TaskView, View.OnTouchListener,
    OplusBasePagedOrientationHandler.PageCallbacks {
    companion object {
        private const val TAG: String = "OplusTaskView"

        /**
         * Shared by all task views in the process, not per instance.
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
         * Spring-animation property that drives the dismiss translation rather than the view's own
         * translationY. A null view reads as 0.
         */
        private val TRANSLATION_Y = object : FloatPropertyCompat<TaskView>("translationY") {
            override fun getValue(taskView: TaskView?): Float {
                return taskView?.mDismissTranslationY ?: 0f
            }

            override fun setValue(taskView: TaskView?, value: Float) {
                taskView?.setDismissTranslationY(value)
            }
        }

        private val TRANSLATION_X = object : FloatPropertyCompat<TaskView>("translationX") {
            override fun getValue(taskView: TaskView?): Float {
                return taskView?.mDismissTranslationX ?: 0f
            }

            override fun setValue(taskView: TaskView?, value: Float) {
                taskView?.setDismissTranslationX(value)
            }
        }

        /**
         * Uses the dismiss translation for a TaskView and the plain view translation for any other
         * view. This lets one animator move mixed views.
         */
        private val COMPAT_DISMISS_TRANS_X = object : FloatProperty<View>("COMPAT_DISMISS_TRANS_X") {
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
         * Ease-in-out curve: for input 0, 0.5 and 1 it gives 0, 0.5 and 1, and the slope is zero
         * at both ends.
         */
        private val CURVE_INTERPOLATOR = TimeInterpolator { value ->
            // Using a simple cosine function, we want to translate by PI radians, scaled to [0, 1].
            (-cos(value * PI)).toFloat() / 2.0f + 0.5f
        }

        /**
         * 是否需要缩放动画
         */
        var mNeedScaleAnimate: Boolean = true
    }

    @Volatile
    private var appIconAlarmClock: Drawable? = null

    @Volatile
    private var appIconCalendar: Drawable? = null

    private val mLogTag: String = this.debugFormat()
    /**
     * Not synchronized, so it must be used only from the thread that creates it, normally the UI
     * thread.
     */
    private val mLockManager by lazy(LazyThreadSafetyMode.NONE) { LockManager() }
    private var mCurveScale = -1f
    var mActivePointerId: Int = -1
    var isEnterStateAnimRunningCache: Boolean = false
    var lockStableAlpha: Boolean = false
    private var mLockEventListener: LockEventListener? = null

    private var menuView: OplusTaskMenuViewImpl? = null
    private val mIconDefaultSize = 24

    private var mPackageNameCalendar: List<String> = listOf()
    /**
     * Starts as the same empty list as the calendar list. The constructor replaces both with
     * resource arrays.
     */
    private var mPackageNameAlarm: List<String> = mPackageNameCalendar

    var thumbnailTopMargin: Int = 0
    private var mTouchSlop: Int = 0

    private var mPressedAnimation: TaskViewPressedAnimation? = null
    private var headerAnimation: TaskHeaderViewAnimation? = null

    var mIsTaskViewDragging: Boolean = false // 触摸滑动相关

    private val mixedHandler by lazy { MixedHandler() }

    private var parentScale = 0f
    private var minDismissScale = 0f
    private var maxDismissScale = 0f

    @ViewDebug.ExportedProperty(category = "launcher")
    private var dispatchDrawVisible = false

    /**
     * Whether the enter animation into recents is running.
     */
    var isEnterAnimationRunning: Boolean = false
        private set

    var isTaskLaunchAnimationRunning: Boolean = false
        private set

    private var isGridTaskDragAnimatorRunning = false
    private var isInAdjacentPageAnimation = false
    private var mAdjacentTranslationValid = false
    private var mChangeTranslationX = 0f
    private var mHadAdjacentTransXReset = false
    private var mLastMotion = 0f
    private var mWorkspaceItemInfo: WorkspaceItemInfo? = null
    private var onGlobalLayoutListener: WeakReferenceViewTreeObserver? = null

    private var scaleAnimatorForGridRecentView: PendingAnimation? = null
    private var mShadowAlpha = 0f

    /**
     * 置首标记
     */
    var isThumbnailViewInAlignment: Boolean = false

    private val taskVisibilityUpdateParams = TaskVisibilityUpdateParams()

    private var lastOnClickTimeMillis: Long = 0

    /**
     * 锁定事件的监听
     */
    class LockEventListener(val taskView: OplusTaskViewImpl) {
        /**
         * The lock state is refreshed before the header icon, so the icon reads the new isLocked()
         * value.
         */
        fun onBusEvent(event: UpdateLockViewEvent) {
            LogUtils.d("", TAG, "got bus event: " + event)

            taskView.embeddedRuler.updateLockState()

            taskView.mHeader.updateLockIconVisibility(taskView.isLocked(), true, taskView)
        }
    }

    /**
     * Provider built with no params, so it gives no outline and ignores updates. A view using it
     * draws no outline clip.
     */
    class OplusTaskOutlineProvider : TaskView.TaskOutlineProvider(null, null, 0) {
        // Intentionally empty: this provider sets no outline.
        override fun getOutline(view: View?, outline: Outline?) {
        }

        // Intentionally empty: the parameters are not used by this provider.
        override fun updateParams(params: TaskView.FullscreenDrawParams?, topMargin: Int) {
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setOnClickListener(View.OnClickListener { view: View? ->
            RecentsViewAnimUtil.clickTaskTime = System.currentTimeMillis()
            if (this.recentsView != null) {
                (this.recentsView as? OplusRecentsViewImpl)?.closeRelayTips()
            }

            // Clicks within 100 ms of a recents or back click are dropped, so the same touch never
            // also launches a task.
            if (abs(System.currentTimeMillis() - RecentsViewAnimUtil.clickRecentTime) < 100
                || abs(System.currentTimeMillis() - RecentsViewAnimUtil.clickBackTime) < 100
            ) {
                return@OnClickListener
            }
            // A fast click counts as a duplicate only while a click-launched window animation is
            // still running; otherwise it falls through to the checks below.
            if (ClickUtils.isFastClick()
                && (this.recentsView as? OplusRecentsViewImpl)?.isClickTaskLaunchWindowAnimationRunning() == true
            ) {
                LogUtils.i("", TAG, "onClick, task=" + this.task + ", isFastClick return")
                return@OnClickListener
            }
            // The minimum interval between two launches from the same card is 1000 ms under
            // adaptive low animation and 200 ms otherwise.
            val taskClickTooFastMillis: Long =
                if (LauncherAnimConfig.isAdaptiveLowAnimation()) 1000 else 200

            // Uptime is used for this interval because it does not jump when the wall clock
            // changes. abs() also rejects a stored time that lies ahead of now.
            val currentTimeMillis = SystemClock.uptimeMillis()
            if (abs(currentTimeMillis - this.lastOnClickTimeMillis) < taskClickTooFastMillis) {
                LogUtils.i("", TAG, "onClick, task=" + this.task + ", taskClickTooFast return")
                return@OnClickListener
            }
            // The timestamp is stored before the null-task and state checks, so a click that is
            // rejected later still restarts the interval.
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
                    val myThreadPool = Executors.THREAD_POOL_EXECUTOR
                    myThreadPool.execute(
                        AiFastStartTask(1, engine, packageName)
                    )
                }
            }
            val recentsView = this.recentsView
            // Rotation only blocks a click in full-window landscape (90 or 270) when recents
            // cannot rotate and the display has no large-display features. Even then it blocks
            // only while the rotate animation of OplusRecentsViewImpl has not ended.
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
                            + (if (recentsView != null) (recentsView as? OplusRecentsViewImpl)?.isRotateAnimationEnd else null)
                )
            }
            val rotateHelperHolder = SystemAutoRotateHelper.INSTANCE
            // No launch is made while the system orientation is still changing, whatever the
            // rotation check above decided.
            if ((rotateHelperHolder.get() as SystemAutoRotateHelper).mIsOrientationChange) {
                LogUtils.i("", TAG, "onClick, orientation is changing, return")
                return@OnClickListener
            }
            // During a backup from an old phone the click is refused with a toast, but only when
            // the activity is a Launcher. Any other activity carries on launching.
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
            // The rotation block applies only when system auto-rotate is on.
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
            // If the recents animation is settling on the last task, that app is already in front,
            // so launching it again is skipped.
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
            // The card is treated as being in the small-window list while recents is animating in
            // from an app or from the desktop, but not while the recents animation itself runs.
            val inSmallWindowList =
                !RecentsViewAnimUtil.isRecentsAnimationRunning()
                        && (RecentsViewAnimUtil.isInGoRecentsAnim()
                        || RecentsViewAnimUtil.isDeskGoRecentsAnim())
            // In stack layout, a card that is still fully transparent during that entry animation
            // cannot be seen, so it does not respond.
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

            val runnable = Runnable { launchTasks() }
            // While a task view is being removed or a grid touch is being handled, the launch
            // waits for the state animation. The end action is set before end() is called, so the
            // launch runs once that animation has finished.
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
                // Without a playback controller there is nothing to wait for, so the launch runs
                // at once.
                runnable.run()
            } else {
                runnable.run()
            }
        })
        // The provider is kept in mOutlineProvider as well as set on the view, so both refer to
        // the same instance.
        setOutlineProvider(OplusTaskOutlineProvider().also {
            this.mOutlineProvider = it
        })
        this.mCurrentFullscreenParams = OplusFullscreenDrawParams(context)
        this.mPressedAnimation = TaskViewPressedAnimation(this)
        this.headerAnimation = TaskHeaderViewAnimation(this)
        setOnTouchListener(this)
        // In grid recents the touch slop is doubled, so a tap on a grid card is less easily taken
        // for a drag.
        val slop =
            if (OplusGridRecentsConfig.isEnable()) ViewConfiguration.get(mActivity).getScaledTouchSlop() * 2 else ViewConfiguration.get(
                mActivity
            ).getScaledTouchSlop()
        mTouchSlop = slop

        mLockEventListener = LockEventListener(this)

        val calendarPackageNames =
            context.resources.getStringArray(R.array.recent_calendar_icon_package_name)
        mPackageNameCalendar = calendarPackageNames.toList()
        val alarmPackageNames =
            context.resources.getStringArray(R.array.recent_alarm_icon_package_name)
        mPackageNameAlarm = alarmPackageNames.toList()
    }
}
