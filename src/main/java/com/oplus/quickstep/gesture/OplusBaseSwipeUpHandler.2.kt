package com.oplus.quickstep.gesture

import android.content.Context
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.FloatProperty
import com.android.launcher3.DeviceProfile
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager
import com.android.launcher3.capsule.CapsuleAnimationController
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.util.DisplayController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.ISwipeUpHandlerExt
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.AnimatedFactorsSpringAnimation
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.statistics.RecentStatisticsManager
import com.android.systemui.shared.system.InputConsumerController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.ext.core.ExtLoader
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.AppWindowHelper
import com.oplus.quickstep.utils.SystemBarHelper
import java.util.ArrayList
import java.util.function.Consumer

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>?, out BaseState<*>?>?, S : BaseState<S>>
constructor(
    context: Context, deviceState: RecentsAnimationDeviceState,
    taskAnimationManager: TaskAnimationManager,
    gestureState: GestureState?, touchTimeMs: Long,
    continuingLastGesture: Boolean,
    inputConsumer: InputConsumerController?
) : AbsSwipeUpHandler<T, Q, S>(
    context, deviceState, taskAnimationManager, gestureState,
    touchTimeMs, continuingLastGesture, inputConsumer
), OplusRecentsViewImpl.OnApplyLoadPlanListener {

    /**
     * The hash code in the tag tells apart log lines from handlers that overlap in time.
     */
    protected val TAG = "OplusBaseSwipeUpHandler#" + hashCode()

    private var isInSplitScreenMode: Boolean? = null

    private var canSupportedRapidReaction: Boolean? = null

    private var canSupportedOnePutt: Boolean? = null

    private var endTarget: GestureState.GestureEndTarget? = null

    /**
     * The extension is required; construction fails if the loader returns null.
     */
    private val mSwipeUpHandlerExt = ExtLoader.type(ISwipeUpHandlerExt::class.java)
        .base(this).create()!!

    private val cancelInvalidAnimationTask = Runnable { this.cancelInvalidAnimation() }

    /**
     * Icon surfaces are used only when the activity is a Launcher; otherwise this stays null.
     */
    private val iconSurfaceManager: IconSurfaceManager? by lazy {
        if (mActivity is Launcher) IconSurfaceManager.INSTANCE.get() else null
    }

    private val mCapsuleAnimationController: CapsuleAnimationController by lazy {
        CapsuleAnimationController(mActivity)
    }

    private var shouldHideClient = true

    private val panoramaWindowAnimRunner = PanoramaUtil.getPanoramaAnimRunner()

    private var dragLengthFactorStartPullback = 1.0f

    private var dragLengthFactorMaxPullback = 1.0f

    protected var currentProgress = 0f

    protected var gpuBoostFd: Long = -1

    private var realScreenSize = Point()

    private var isSplitAndFloatTriggerPanel = true

    private var currentPreWindowCropRect = Rect()

    private var shouldIncrement = true

    protected var isFirstSnapToNextTask = true

    protected var newPageByQuickSwitch = -1

    private var releaseRemoteAnimationViewInfo = true

    private val recentViewScaleSpring = AnimatedFactorsSpringAnimation(
        this,
        OplusBaseSwipeUpHandler.RECENTS_VIEW_SCALE_PROGRESS,
        RECENTS_VIEW_ALPHA_MULTIPLIER
    )

    private var mResumeLastTaskTask = Runnable {
        val endTarget = mGestureState.endTarget
        val hasResumeLastTask = mStateCallback.hasStates(STATE_RESUME_LAST_TASK)
        val hasHandlerInvalidated = mStateCallback.hasStates(STATE_HANDLER_INVALIDATED)
        LogUtils.i(
            "", TAG,
            "resumeLastTaskTask, endTarget=" +
                    endTarget + ", hasResumeLast=" +
                    hasResumeLastTask + ", hasInvalidted=" +
                    hasHandlerInvalidated
        )
        // The resume state is set only once, only if the handler has not been invalidated, and
        // only when the gesture still ends on the last task.
        if (!hasResumeLastTask && !hasHandlerInvalidated &&
            endTarget == GestureState.GestureEndTarget.LAST_TASK
        ) {
            mStateCallback.setState(STATE_RESUME_LAST_TASK)
        }
    }

    private val noPendingApplyLoadPlanRunnableList: ArrayList<Runnable> = ArrayList()

    /**
     * The launch animation speed level is clamped to 0 or 1.
     */
    private var mAnimSpeedLevel = Utilities.boundToRange(
        AppLaunchAnimSpeedHandler.sSpeedLevel, 0,
        1
    )

    private var mWrapperVelocity = PointF()

    private val mSwipeUpVelocityParam by lazy { OplusRecentsViewUtils.mSwipeUpVelocityParam }

    private var mMergeBackAnimationToRecentsTaskId = -1

    private val mFoldStateChangeCallback = Consumer<Boolean> { isFolded -> onFoldStateChanged(isFolded) }

    private var quickSwitchTimestamp = -1L

    private val rvPageScrollTimeOutRunnable = Runnable {
        // If scrolling has not finished by the timeout, the view jumps to its target page and the
        // finished state is set so waiting callbacks can proceed.
        if (mGestureState?.hasState(
                GestureState.STATE_RECENTS_SCROLLING_FINISHED
            ) != true
        ) {
            if (mRecentsView != null) {
                mRecentsView.setCurrentPage(
                    mRecentsView
                        .nextPage
                )
            }
            mGestureState.setState(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
        }
    }

    private var isLandscape = false

    private val mGoHomeRegion: RectF

    private val forceToRecents: Boolean

    private val minProgressForOverviewInSwipeSide: Double

    private val pendingApplyLoadPlanHandler: Handler

    private val backBlockableAnimHandler: Handler

    init {
        var deviceProfile: DeviceProfile =
            InvariantDeviceProfile.INSTANCE[mContext].getDeviceProfile(mContext)
        // The longer side is taken as width and the shorter as height, so the go-home region is
        // computed the same way whatever the current orientation.
        var widthPx = if (deviceProfile.config().widthPx > deviceProfile.config().heightPx) deviceProfile.config().widthPx else deviceProfile.config().heightPx
        var heightPx =if (deviceProfile.config().widthPx < deviceProfile.config().heightPx) deviceProfile.config().widthPx else deviceProfile.config().heightPx
        isLandscape = mSwipeUpHandlerExt.isLandscape
        RecentStatisticsManager.getInstance().setToggleClickedTime(touchTimeMs)
        mGoHomeRegion = mSwipeUpHandlerExt.getGoHomeRegion(widthPx, heightPx)
        val currentSize = DisplayController.INSTANCE[context].info.currentSize
        realScreenSize.set(
            currentSize.x,
            currentSize.y
        )
        // Resolve split screen and feature support flags off the UI thread
        OplusExecutors.getUI_HELPER_EXECUTOR().execute {
            isInSplitScreenMode = inSplitScreenMode()
            canSupportedRapidReaction = canSupportedRapidReaction()
            canSupportedOnePutt = canSupportedOnePutt()
        }
        // Shared window-helper state is static, so it is reset at the start of every handler to
        // avoid carrying progress over from an earlier gesture.
        SystemBarHelper.notifyStatusBarHidden(false)
        AppWindowHelper.updateParamsNextFrame = false
        AppWindowHelper.currentProgress = 0.0f
        AppWindowHelper.currentScrollOffset = 0.0f
        // The transition counts as coming from the menu key for button navigation, simulated or
        // forced recents, but never while a simulated up-slide is in progress.
        transitionFromMenuKey =
            (mDeviceState.isButtonNavMode or isSimulateToRecents or (mGestureState is OplusGestureState &&
                    (mGestureState as OplusGestureState)
                        .forceToRecents)) &&
                    !(mGestureState is OplusGestureState &&
                            (mGestureState as OplusGestureState).isSimulateUpSlide)
        forceToRecents = (mGestureState is OplusGestureState &&
                (mGestureState as OplusGestureState)
                    .simulateSlideToRecents)
        // A stiff spring (5000) with damping 1.5 settles the recents scale quickly without
        // overshoot; changes under 0.002 are ignored to avoid redundant frames.
        recentViewScaleSpring
            .updateSpringFactors(5000.0f, 1.5f)
        recentViewScaleSpring
            .setMinimumVisibleChange(0.002f)
        // The gesture state keeps its own copy of the orientation so later stages read the value
        // computed here.
        if (mGestureState is OplusGestureState) {
            (mGestureState as OplusGestureState).isLandScape = isLandscape
        }
        // Landscape lowers the progress threshold for reaching overview in a side swipe: 0.4 of
        // the drag instead of 0.7 in portrait.
        minProgressForOverviewInSwipeSide = if (isLandscape) 0.4 else 0.7
        // Times out a pending apply-load plan
        pendingApplyLoadPlanHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == 123) {
                    var obj: Any? = msg.obj
                    // A message without an Int payload is treated as request id -1, so the timeout
                    // still completes the pending plan instead of failing the cast below.
                    if (obj !is Int) {
                        obj = -1
                    }
                    LogUtils.i("", TAG, "MSG_PENDING_APPLY_LOAD_TIMEOUT. RequestLoadId=" + obj)
                    onApplyLoadPlanExecuted(obj as Int)
                }
            }
        }
        // Handles the delayed back key event that triggers the gesture
        backBlockableAnimHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == 100) {
                    LogUtils.i(TAG, "BACK_DOWN_TO_TRIGGER_GESTURE_DELAY handled event#" + msg.obj)
                    // Removing other queued messages with the same what and obj makes each back
                    // event trigger the intercept at most once.
                    removeEqualMessages(msg.what, msg.obj)
                    handleInterceptKeyEvent(null, true, true)
                }
            }
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "", TAG,
                "init: transitionFromMenuKey = " + transitionFromMenuKey + ", isButtonNavMode=" + mDeviceState
                    .isButtonNavMode + ", isLandscape = " +
                        isLandscape + ", forceToRecents=" +
                        (if (mGestureState is OplusGestureState) (mGestureState as OplusGestureState)
                            .forceToRecents else null) + ", mGoHomeRegion = " + mGoHomeRegion.toShortString() + ", mAnimSpeedLevel: " + mAnimSpeedLevel + ", swipeUpHandler=" +
                        hashCode()
            )
        }
    }

    companion object {
        private val RECENTS_VIEW_SCALE_PROGRESS = object :
            FloatProperty<OplusBaseSwipeUpHandler<*, *, *>>("OplusBaseSwipeUpHandler#RECENTS_VIEW_SCALE_PROGRESS_PROPERTY") {
            override fun setValue(
                handler: OplusBaseSwipeUpHandler<*, *, *>,
                scale: Float
            ) {
                var factor = scale
                // In landscape the scale factor is floored at the negated recent-page Y offset
                // progress, so the recents page cannot be scaled past its vertical offset; a
                // factor above 1.0 passes through unchanged.
                if (handler.isLandscape &&
                    factor < (-AppWindowHelper.getRecentPageYOffsetProgress())
                ) {
                    factor =
                        if (factor > 1.0f) factor
                        else -AppWindowHelper.getRecentPageYOffsetProgress()
                }
                handler.mRecentsViewScale.factor = factor
                // The page offset is recomputed from the same clamped factor that was stored, so
                // scale and offset stay in step.
                handler.updateRecentsPageOffset(factor)
            }

            override fun get(handler: OplusBaseSwipeUpHandler<*, *, *>): Float {
                return handler.mRecentsViewScale
                    .value
            }
        }
        private const val RECENTS_VIEW_ALPHA_MULTIPLIER = 0.25f
    }
}
