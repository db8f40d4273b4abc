package com.oplus.quickstep.gesture

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.ComponentName
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.util.FloatProperty
import android.view.Choreographer
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.ISwipeUpHandlerExt
import com.android.quickstep.util.AnimatedFactorsSpringAnimation
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.FlexibleWindowAnimatorSet
import com.android.quickstep.util.animation.HandFollowSpringAnimProxy
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.util.SingleOnDrawListener
import com.oplus.quickstep.integration.GestureToClientHomeAnimWrapper
import com.oplus.quickstep.panorama.IAnimFactory
import com.oplus.quickstep.rapidreaction.OnePuttData
import com.oplus.quickstep.rapidreaction.SplitScreenData
import com.oplus.quickstep.rapidreaction.ZoomWindowData
import com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView
import java.util.ArrayList
import java.util.function.Consumer

/**
 * Base swipe-up handler that adds per-gesture state on top of AbsSwipeUpHandler; it also listens
 * for load-plan application from OplusRecentsViewImpl, so a gesture can wait until the recents
 * view has applied its load plan.
 */
abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<*, *>, S : BaseState<S>> :
    AbsSwipeUpHandler<T, Q, S>, OplusRecentsViewImpl.OnApplyLoadPlanListener {
    @JvmField
    val TAG: String = "OplusBaseSwipeUpHandler#" + hashCode()
    private val mSwipeUpHandlerExt: ISwipeUpHandlerExt
    /**
     * Lazy, so the singleton is only fetched from mContext the first time a gesture needs it,
     * after the superclass has set mContext.
     */
    private val iconSurfaceManager by lazy { IconSurfaceManager.getInstance(mContext) }
    private var isSwipeUpFromJustExitZoomTask = false
    private val mCapsuleAnimationController by lazy { CapsuleAnimationController.getInstance(mContext) }
    private var shouldHideClient = false
    private val panoramaWindowAnimRunner: IAnimFactory
    private var dragLengthFactorStartPullback = 0f
    private var dragLengthFactorMaxPullback = 0f
    private var animateToFloatWindow = false
    private var animateToSplitWindow = false
    private var animateToExternalScreen = false

    @JvmField
    var gpuBoostFd: Long = 0

    @JvmField
    var isWindowFirstMove = false
    private var realScreenSize: Point? = null
    private var isSplitAndFloatTriggerPanel = false

    @JvmField
    var flexibleWindowAnim: FlexibleWindowAnimatorSet? = null
    private var currentPreWindowCropRect: Rect? = null
    private var shouldIncrement = false
    private var defferExecuteAnimation = false
    /**
     * Counts animations whose start has been deferred; it pairs with defferExecuteAnimation and
     * deferStartAnimationCallback, so each deferred start is expected to lower it again.
     */
    private var pendingDeferAnimCount = 0

    @JvmField
    var isFirstSnapToNextTask = false

    private var triggerPanelTransitionController: AnimatorPlaybackController? = null
    private val recentViewScaleSpring: AnimatedFactorsSpringAnimation<OplusBaseSwipeUpHandler<*, *, *>>

    /**
     * Nullable Boolean starting at false, so null is a third state distinct from false and checks
     * against it must handle all three.
     */
    @JvmField
    var mAssistantStartAndFinish: Boolean? = false

    /**
     * Holds one of the TARGET_* values from the companion; TARGET_UNSET (0) means no page has been
     * picked by a quick switch yet.
     */
    @JvmField
    var newPageByQuickSwitch: Int = TARGET_UNSET

    @JvmField
    var alreadyDrawFirst: Boolean = false
    private var releaseRemoteAnimationViewInfo = false
    private var triggerPanelSelectAnimation: ValueAnimator? = null
    /**
     * Null means support has not been checked yet for this handler; the same tri-state applies to
     * canSupportedRapidReaction and isInSplitScreenMode.
     */
    private var canSupportedOnePutt: Boolean? = null
    private var canSupportedRapidReaction: Boolean? = null
    private var mResumeLastTaskTask: Runnable? = null
    private var deferStartAnimationCallback: Choreographer.FrameCallback? = null
    private val noPendingApplyLoadPlanRunnableList: ArrayList<Runnable>
    private var mAnimSpeedLevel = 0
    private var mWrapperVelocity: PointF? = null
    private val mSwipeUpVelocityParam by lazy {
        SwipeUpVelocityParamWrapper(mContext)
    }
    private var mDontResumeLastTask: Boolean = false
    private var mAppTransitionManager: QuickstepTransitionManager? = null
    private var scrimFadeAnim: Animator? = null
    private var depthBlurAnim: ValueAnimator? = null
    private var closingTarget: RemoteAnimationTargetCompat? = null
    private val cancelInvalidAnimationTask: Runnable

    private var mMergeBackAnimationToRecentsTaskId: Int = 0
    private val mFoldStateChangeCallback: Consumer<Boolean>
    private var isLandscape = false
    private var forceToRecents = false
    private val minProgressForOverviewInSwipeSide: Double
    private val pendingApplyLoadPlanHandler: Handler
    private val backBlockableAnimHandler: Handler
    private val rvPageScrollTimeOutRunnable: Runnable
    private var quickSwitchTimestamp: Long = 0
    private val mGoHomeRegion: RectF

    private var currentDelayInterceptKeyEventTimes = 0

    @JvmField
    var currentProgress = 0f
    private var dragLayerOnDrawListener: SingleOnDrawListener? = null
    private var endTarget: GestureState.GestureEndTarget? = null
    private var forceNotChangeStateToQuickSwitch = false

    @JvmField
    var forceToHome = false
    private var gestureEndAnimRunning = false

    /**
     * Volatile because this flag may be written and read from different threads, so each read sees
     * the latest write.
     */
    @Volatile
    @JvmField
    var goBackToHomeIfPossible = false
    private var hasAppOpeningAnim = false

    @JvmField
    var hasLauncherTransitionControllerStarted = false
    private var hasNotifyWindowDodge = false
    private var hasTaskViewOpeningAnim = false
    private var hasTriggerPanelTransitionControllerStarted = false
    private var interceptToRecentAnimByFinish = false
    private var isDragging = false
    private var isFirstMenuKeyQuickSwitch = false
    private var isFromSpruce = false
    private var isFullScreenAppHidden = false

    @JvmField
    var isInPreviewState = false
    private var isInSplitScreenMode: Boolean? = null
    private var isInterceptByHomeKeyPressed = false
    private var isInterceptByQuickSwitchInButtonNavMode = false
    private var isLastTaskViewOpenHideTarget = false
    private var isMultiInterruptionScene = false
    private var isPassedSwipeThresholdToHome = false
    private var isScreenshotCapturedCompleted = false

    @JvmField
    var isSetAdjustWindowMatrixAfterGestureEnd = false
    private var isStatusBarHidden = false
    private var isTaskbarStashedOnGestureStarted = false
    private var isToRecentsConnectToBreakOpen = false
    private var isUpdatingThumbnail = false
    private var lastShift = 0f

    @JvmField
    var mAppToHomeAnimRecord: AnimationRecord? = null

    @JvmField
    var mAppToHomeWindowMapping: Matrix? = null

    @JvmField
    var mBreakOpenAnimRecord: AnimationRecord? = null
    private var mFoldStateHasChanged = false
    private var mFreezeSFFramePkgName: String? = null

    @JvmField
    var mIsChangingRvScaleBySpringInTrigger = false

    /**
     * Volatile for the same cross-thread visibility as goBackToHomeIfPossible.
     */
    @Volatile
    private var mIsNotifyHideZoomWindow = false
    private var mIsStartFromBottomSearch = false

    @JvmField
    var mLaunched = false
    private var mMultiAppOpening = false

    /**
     * Volatile so a screenshot callback on another thread and the gesture-end path agree on
     * whether finishing to recents is still waiting.
     */
    @Volatile
    private var mPendingFinishToRecentsWaitingScreenshot = false
    private var mQuickSearchBoxBlurAnimEndCallback: Runnable? = null
    private var mRecentsViewSearchBoxAlphaProgress = 0f
    private var mSetResumeStateRunnable: Runnable? = null
    private var mToAssistantScreen = false

    @JvmField
    var mToRecentsAnimRecord: ToRecentsAnimationRecord? = null
    private var mUpPos: PointF? = null
    private var onApplyLoadPlanExecuteListener: Runnable? = null
    private var onePuttData: OnePuttData? = null
    private var previousDisplacement = 0f
    private var recentsAnimatoinCancelled = false
    private var selectedOptionsType = 0
    private var shouldCancelRecentsAnimaiton = false
    private var simulateSlide = false
    private var splitScreenData: SplitScreenData? = null
    private var thumbnailUpdateCompleteListener: Runnable? = null
    private var toAssistantAnim = false
    private var toClientAnim = false

    @JvmField
    var toClientHomeAnimWrapper: GestureToClientHomeAnimWrapper? = null
    private var toHomeAnim = false
    private var triggerPanel: OplusBaseTriggerPanelView? = null
    private var windowAnimListener: AnimationSuccessListener? = null
    private var windowAnimationEnded = false

    @JvmField
    var windowCropProgress = 0f
    private var zoomWindowData: ZoomWindowData? = null

    /**
     * Members here are shared by every handler instance rather than reset per gesture, so any
     * state stored in them carries over from one gesture to the next.
     */
    companion object {
        private const val ACTION_ENTER_RECENTS_APP = "com.android.launcher.action.ACTION_ENTER_RECENTS_APP"
        const val UNKNOWN_APK = "unknown"
        /**
         * Static, so a split-window-to-home animation started by one handler is visible to the
         * next handler created during it.
         */
        private var mIsCreatingSplitWindowAnimationToHome = false
        private val GALLERY_COMPONENT_NAME: String = ComponentName(
            "com.coloros.gallery3d",
            "com.oplus.gallery.sharepage.ScreenShotShareActivity"
        ).flattenToShortString()
        private val CDS_COMPONENT_NAME: String = ComponentName(
            "com.coloros.colordirectservice",
            "com.oplus.infocollection.activity.CollectInfoActivity"
        ).flattenToShortString()
        /**
         * Values for newPageByQuickSwitch.
         */
        private const val TARGET_UNSET = 0
        private const val TARGET_ASSISTANT_SCREEN = 5
        /**
         * Fraction of the drag that must be passed before releasing the gesture counts toward
         * overview.
         */
        private const val OPLUS_MIN_PROGRESS_FOR_OVERVIEW = 0.14f
        private const val OPLUS_MIN_PROGRESS_FOR_OVERVIEW_IN_CALL_OUT_TB = 0.8f

        /**
         * Minimum progress for overview when swiping in from the side; portrait needs 0.7 and
         * landscape 0.4, so landscape commits to overview sooner.
         */
        private const val PORTRAIT_MIN_PROGRESS_FOR_OVERVIEW_IN_SWIPE_SIDE = 0.7

        private const val LANDSCAPE_MIN_PROGRESS_FOR_OVERVIEW_IN_SWIPE_SIDE = 0.4
        private const val RECENTS_KEY = "recents_key"
        private const val OPLUS_GESTURE_STATE_TYPE_FLOATING_WINDOW = 0
        private const val OPLUS_GESTURE_STATE_TYPE_SPLIT_SCREEN = 1
        private const val DISPLAY_ID_LISTEN_EPISODE_MODE: Int = 10000
        private const val RECENTS_ENTER = 1
        /**
         * Delays are in milliseconds; for example, checking key interception every 15 ms at most 3
         * times gives up after about 45 ms.
         */
        private const val BACK_DOWN_TO_TRIGGER_GESTURE_DELAY: Long = 100
        private const val CHECK_INTERCEPT_KEY_EVENT_DELAY: Long = 15
        private const val CHECK_INTERCEPT_KEY_EVENT_MAX_TIMES = 3
        private const val RV_PAGE_SCROLL_TIMEOUT: Long = 500
        /**
         * Matches MSG_PENDING_APPLY_LOAD_TIMEOUT; if the load plan is not applied within 500 ms,
         * the timeout message is posted so the gesture does not wait forever.
         */
        private const val PENDING_APPLY_LOAD_TIMEOUT_MILLISECONDS: Long = 500
        private const val MSG_PENDING_APPLY_LOAD_TIMEOUT = 123
        private const val QUICK_SWITCH_ANIM_DURATION: Long = 350
        private const val SCREENSHOT_CAPTURED_TIMEOUT: Long = 100
        private const val RESUME_LAST_TASK_TIMEOUT: Long = 50

        /**
         * Card width in pixels, used when no measured width is available for the assistant screen.
         */
        private const val ASSISTANT_SCREEN_CARD_DEFAULT_WIDTH = 478f
        private const val APP_TO_RECENT_CLEAR_ALL_ENTER_DELAY: Long = 150
        private const val SCRIM_ALPHA_DURATION_MS: Long = 350

        private const val SCRIM_ALPHA_OVERVIEW_DURATION_MS: Long = 350

        /**
         * Static, so the last closing package and component survive across gestures and handler
         * instances.
         */
        private var mLastClosingPkg: String? = null
        private var mLastClosingTopActivityComponent: ComponentName? = null
        private const val SPLIT_SCREEN_PACKAGE = "com.oplus.pscanvas"
        /**
         * Spring settings for recentViewScaleSpring; a damping ratio of 1.5 is above 1, so the
         * spring is overdamped and settles without overshoot.
         */
        private const val DEFAULT_SCALE_STIFFNESS = 5000f

        private const val DEFAULT_SCALE_DAMPINGRATIO = 1.5f

        private const val DEFAULT_SCALE_FINAL_POSITION = 0.25f

        // Animatable properties that drive the recents view scale and search box alpha springs.
        private val RECENTS_VIEW_SCALE_PROGRESS: FloatProperty<OplusBaseSwipeUpHandler<*, *, *>> = object : FloatProperty<OplusBaseSwipeUpHandler<*, *, *>>("recentsViewScaleProgressSpring") {
            override fun get(handle: OplusBaseSwipeUpHandler<*, *, *>): Float {
                return handle.getRecentsViewScaleProgress()
            }

            override fun setValue(handle: OplusBaseSwipeUpHandler<*, *, *>, progress: Float) {
                handle.updateRecentsViewScaleProgress(progress)
            }
        }
        private val RECENTS_VIEW_SEARCH_BOX_ALPHA_PROGRESS: FloatProperty<OplusBaseSwipeUpHandler<*, *, *>> = object : FloatProperty<OplusBaseSwipeUpHandler<*, *, *>>("recentsViewSearchBoxAlphaProgressSpring") {
            override fun get(handle: OplusBaseSwipeUpHandler<*, *, *>): Float {
                return handle.getRecentsViewSearchBoxAlphaProgress()
            }

            override fun setValue(handle: OplusBaseSwipeUpHandler<*, *, *>, progress: Float) {
                handle.updateRecentsViewSearchBoxAlphaProgress(progress)
            }
        }
        private var appearedLaunchCount = 0
        private var mQuickSearchBoxBlurAnim: HandFollowSpringAnimProxy? = null
        /**
         * Starts true, so the first gesture forces a reload; because it is static, clearing it
         * affects every later handler.
         */
        private var mNeedForceReload = true
    }
}
