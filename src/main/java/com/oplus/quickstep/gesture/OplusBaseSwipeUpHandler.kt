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
import android.content.Context
import android.os.Looper
import android.os.Message
import com.android.launcher3.DeviceProfile
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher.Launcher
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager
import com.android.launcher3.capsule.CapsuleAnimationController
import com.android.launcher3.util.DisplayController
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.TaskAnimationManager
import com.android.statistics.RecentStatisticsManager
import com.android.systemui.shared.system.InputConsumerController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.ext.core.ExtLoader
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.AppWindowHelper
import com.oplus.quickstep.utils.SystemBarHelper
import android.os.Trace
import android.view.Display.DEFAULT_DISPLAY
import android.view.Display.INVALID_DISPLAY
import android.view.animation.Interpolator
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.states.OPlusBaseState
import com.android.quickstep.GestureState.GestureEndTarget
import com.android.quickstep.RecentsAnimationTargets
import com.android.quickstep.RemoteTargetGluer
import com.android.quickstep.fallback.RecentsState
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusTaskViewImpl
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.delegates.interfaces.IRecentsViewCompat
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.rapidreaction.utils.RapidReactionUtils
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.zoomwindow.OplusZoomWindowManager
import android.os.Debug
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.PausedAppCacheUtil
import com.android.launcher3.capsule.CapsuleManager
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.systemui.shared.system.RemoteAnimationUtil
import android.os.Bundle
import com.android.launcher3.R
import com.android.launcher3.allapps.categoryfolder.CategoryFolder
import com.android.launcher3.folder.Folder
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.TaskViewSimulator
import com.oplus.quickstep.rapidreaction.utils.OplusRapidReactionAnimator
import android.view.Surface
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher as OplusLauncher
import com.android.launcher3.uioverrides.states.OplusDepthController
import com.android.launcher3.util.SmoothRoundedManager
import com.android.quickstep.util.ActivityInitListener
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.AbsAnimation
import com.android.quickstep.util.animation.AnimInfo
import com.android.quickstep.util.animation.AnimationImpl
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.quickstep.rapidreaction.ZoomWindowType
import com.oplus.quickstep.rapidreaction.utils.OplusRapidReactionSpringAnim
import com.oplus.quickstep.rapidreaction.utils.RapidReactionSpringAnimParam
import com.oplus.systemui.shared.panoramic.AnimationFlag
import android.view.OplusScreenDragUtil
import android.view.SurfaceControl
import androidx.fragment.app.ValueDebugLogs
import com.android.common.config.FeatureOption
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher3.anim.radius.AnimationSceneForRadius
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.InputConsumer
import com.android.quickstep.util.OplusRectFSpringAnim
import com.android.quickstep.util.RectFSpringAnim
import com.android.quickstep.util.TransformParams
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.heytap.assist.AssistantScreenState
import com.oplus.quickstep.utils.RoundCornerLoader
import kotlin.jvm.internal.Ref
import android.app.WindowConfiguration
import android.util.Log
import com.android.launcher3.card.CardPermissionManager
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.touch.TaskWindowSpringScrollController
import com.android.quickstep.util.ActiveGestureLog
import com.oplus.quickstep.rapidreaction.utils.OnePuttUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.quickstep.views.StackPagedViewEx
import java.util.HashMap
import kotlin.math.abs
import android.app.ActivityManager
import androidx.collection.PrefixedValue
import com.android.quickstep.touch.TaskViewInterruptAnimTouchController
import com.android.quickstep.util.animation.AnimParamProvider
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.util.VelocityUtils
import com.oplus.quickstep.panorama.PanoramaToastManager
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper
import com.oplus.quickstep.utils.AnimationFeatureHelper
import com.oplus.quickstep.utils.OplusAnimManager
import logging.DebugLogger
import android.view.RemoteAnimationTarget
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.views.OplusGroupedTaskView
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils
import android.app.TaskInfo
import android.view.View
import android.window.IRemoteTransitionFinishedCallback
import com.android.common.config.AnimLogPrinter
import com.android.common.debug.DebugLog2
import com.android.common.util.DisplayDensityLogger
import com.android.launcher.LauncherLog
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.statemanager.StateManager
import com.android.quickstep.RecentsModel
import com.android.systemui.plugins.shared.LauncherOverlayManager
import com.oplus.app.OplusHansFreezeManager
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.utils.ListenRecentAnimSurfaceControl
import com.oplus.systemui.shared.system.RemoteAnimInflectUtil
import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import com.android.common.debug.DebugLogHelper
import com.android.common.util.DisplayUtils
import com.android.common.util.LauncherJankManager
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.TopTaskTracker
import com.android.common.util.ColorUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.anim.QuickSearchBoxAnim
import com.oplus.quickstep.utils.GestureBooster
import com.oplus.quickstep.utils.OplusCameraLaunchUtil
import java.lang.ref.WeakReference
import com.android.common.util.VibrationUtils
import com.android.launcher3.TaskViewAlphaHelper
import com.oplus.quickstep.utils.FingerPrintUtils
import com.oplus.quickstep.utils.RemoteReflectUtil
import com.android.launcher3.ViewHelper
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.TopTaskTracker.CachedTaskInfo
import com.android.quickstep.util.animation.SpringAnimConstants.ReasonEndTransition
import com.android.systemui.shared.recents.model.ThumbnailData
import com.oplus.quickstep.utils.OplusSimulateEventUtil
import android.app.ActivityManager.RunningTaskInfo
import com.android.common.util.CallerLogUtils
import com.android.common.util.DebugLogUtils
import com.android.launcher3.anim.RemoteAnimInterrupter
import com.android.quickstep.util.animation.DynamicAnimation
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.SwipeToAssistantScreenHelper
import com.android.launcher3.LauncherAppState
import com.android.quickstep.AppToOverviewAnimationProvider
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.os.IBinder
import com.android.launcher.togglebar.ToggleBarHookTransitionController
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.taskbar.TaskbarUtils
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.layout.grid.multirow.OplusTaskAnimationBuilderMutliRowImpl
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.utils.hideRunningTaskAndEndStackToTileAnim
import com.oplus.quickstep.utils.TracePrintUtil
import android.annotation.SuppressLint
import android.app.WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW
import android.view.Display
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher3.anim.light.Utils
import com.android.quickstep.GestureState.STATE_END_TARGET_ANIMATION_FINISHED
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.viewmodel.GestureViewModel
import com.oplus.quickstep.integration.IntegrationRemoteAnimUtil
import com.oplus.quickstep.utils.AnimationController.AnimationState.MULTI_OPEN
import com.oplus.quickstep.utils.AnimationController.AnimationState.MULTI_REVERSE_OPEN
import com.oplus.quickstep.utils.AnimationController.AnimationState.MULTI_WAITING
import com.oplus.quickstep.utils.AnimationController.AnimationState.NONE
import com.oplus.quickstep.utils.AnimationController.AnimationState.REVERSE_OPEN
import com.oplus.quickstep.utils.AnimationController.AnimationState.SWIPE_UP_TO_SPLIT_OR_FLOATING
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil
import com.android.quickstep.AnimatedFloat
import com.android.quickstep.OplusViewUtils
import com.oplus.quickstep.receiver.OplusHoraeThermalHelper
import delegate.LazyValue
import kotlin.LazyDelegates
import android.view.InputEvent
import android.view.WindowManager
import com.android.common.util.FoldStateMonitor
import com.android.launcher3.TaskViewAlphaUtils
import com.android.quickstep.LauncherActivityInterface
import com.android.quickstep.RotationTouchHelper
import com.android.quickstep.util.animation.SpringAnimConstants
import java.util.HashSet
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.TaskUtils
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.multiwindow.embeded.isNormalContainerAccessControlAppear
import com.android.common.config.LogMessageBuilder
import com.android.common.util.FreezeSFFrameUtils
import com.android.quickstep.inputconsumers.NonDownEventInputConsumer
import com.android.quickstep.util.AnimatorControllerWithResistance
import com.oplus.quickstep.rapidreaction.widget.MultiTriggerPanelView
import java.util.function.Function
import android.view.MotionEvent
import android.view.ViewTreeObserver
import logging.FloatHashCombiner
import com.android.common.config.DumpSizeLogHelper
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.views.BaseDragLayer
import com.oplus.basecommon.util.TraceHelper
import androidx.collection.IndicatorClickListener
import com.android.common.config.ConfigLogUtils2
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate
import android.window.TransitionInfo
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil
import com.oplus.systemui.shared.system.RemoteAnimFrameRateManager
import android.os.SystemClock
import com.oplus.quickstep.gesture.helper.PhoneStateMonitorHelper
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.utils.PanoramaBooster
import com.oplus.remoteanim.RemoteAnimationUtils
import com.android.launcher3.taskbar.LauncherTaskbarUIController
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat
import com.android.common.config.AnimDebugLogger
import com.android.launcher.UiConfig
import com.android.launcher3.config.FeatureFlags
import com.android.quickstep.MultiStateCallback
import com.android.quickstep.OplusBaseActivityInterface
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.util.animation.SpringForce
import com.oplus.quickstep.utils.shouldInterruptAppOpenToRecents
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchSession
import android.content.pm.ActivityInfo
import java.lang.reflect.InvocationTargetException
import android.view.KeyEvent
import com.android.quickstep.OplusOverviewCommandHelperImpl
import com.oplus.quickstep.utils.DefaultAnimationController
import com.oplus.remoteanim.OtherAppsRemoteAnimationProxy
import kotlin.math.max
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.oplus.remoteanim.data.RemoteAnimationViewInfo
import android.animation.ObjectAnimator
import com.android.launcher3.OplusLauncherAppTransitionValueAnimator
import com.android.launcher3.graphics.Scrim
import com.oplus.quickstep.utils.convertPortraitRectToLandscapeIfNeed
import com.android.launcher3.OplusWorkspace
import com.android.quickstep.ViewUtils
import com.android.quickstep.interrupt.helper.BaseInterruptHelper
import com.android.quickstep.util.animation.DepthAnimImpl
import com.oplus.basecommon.thread.LooperExecutor
import com.oplus.quickstep.utils.RecentsBooster
import com.oplus.quickstep.utils.TaskViewInterruptSpringAnimController
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.capsule.CapsuleAnimationRecord
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.quickstep.util.animation.RotationConversion
import com.oplus.quickstep.integration.ClientAnimationRecord
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.shouldCorrectRotation
import android.util.MathUtils
import android.os.UserHandle
import com.android.launcher.LogConcatHelper
import com.android.launcher.custom.CustomizeRestrictionManager
import com.android.systemui.shared.system.RunningTaskInfoExt
import com.android.launcher.locateaction.RecreateOnLauncherDestroyRunnable
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import android.view.animation.DecelerateInterpolator
import com.android.common.config.LogBuilderAppender
import com.android.common.util.FloatLogHelper
import com.android.launcher.FormatUtils
import com.android.launcher3.taskbar.OplusTaskbarStashController
import com.android.quickstep.util.OplusBaseTaskViewSimulator
import com.android.quickstep.util.RecentsOrientedState
import com.oplus.basecommon.util.WindowBounds
import com.android.common.config.BooleanLogHelper
import com.android.common.util.OplusFoldStateHelper
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.android.common.util.OplusAppWidgetUtils
import com.android.common.util.TransitionJankTracker
import com.android.common.util.VRRServiceHelper
import com.android.launcher.backup.statistics.ResultLogger
import com.android.launcher3.BaseActivity
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.anim.radius.IconRadiusConfig
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.search.BreenoIndicatorAnimationRunner
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.android.launcher.controller.DualBoolLogHelper
import com.android.launcher3.taskbar.inputconsumer.UnstashSwipeUpDetector
import java.util.function.Predicate
import com.android.launcher3.anim.OplusBaseAppTransitionHelper
import com.android.launcher3.morphicon.IMorphIconView
import com.android.quickstep.util.animation.IconLayerUpdater
import com.oplus.quickstep.integration.IconSurfaceInfoWrapper
import com.android.launcher3.anim.OplusLauncherRadiusWeightHelper

/**
 * Base swipe-up handler that adds per-gesture state on top of AbsSwipeUpHandler; it also listens
 * for load-plan application from OplusRecentsViewImpl, so a gesture can wait until the recents
 * view has applied its load plan.
 */

// Base handler for the swipe-up gesture: split-window and assistant-screen transitions,
// deferred start of animations, and ending of the recents and app transitions.

/**
 * Base swipe-up handler that adds home-key interruption, recents launch finishing and start-rect
 * computation on top of AbsSwipeUpHandler. Type parameters follow the superclass: T is the
 * activity, Q its recents view, S the state type.
 */

/**
 * Swipe-up handler whose gesture-end path also drives window records, recents layout, the parallel
 * launcher animation and the trigger panel. It reports back through the load-plan listener.
 */

/**
 * Base swipe-up handler that decides, at gesture end, which window animation carries the running
 * app: to another window (float, split, external screen, capsule), to capsule, home, a client, the
 * assistant screen, bracket space, picture-in-picture or split-task home.
 */

/**
 * Base swipe-up handler that also listens for load-plan application on OplusRecentsViewImpl, so
 * subclasses can tie the gesture's end animation to that callback.
 */

/**
 * Swipe-up handler that continues an animation already in flight instead of starting a new one,
 * and can shrink the running task into a minimized split window.
 */

/**
 * Base for swipe-up handlers that also receives load-plan callbacks from the recents view;
 * subclasses must supply the workspace lookup.
 */

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<*, *>, S : BaseState<S>>(
    context: Context, deviceState: RecentsAnimationDeviceState,
    taskAnimationManager: TaskAnimationManager,
    gestureState: GestureState?, touchTimeMs: Long,
    continuingLastGesture: Boolean,
    inputConsumer: InputConsumerController?
) :
    AbsSwipeUpHandler<T, Q, S>(
        context, deviceState, taskAnimationManager, gestureState,
        touchTimeMs, continuingLastGesture, inputConsumer
    ), OplusRecentsViewImpl.OnApplyLoadPlanListener {
    // State of the app the gesture closes and of the gesture's helpers; the split parts read and
    // write these, so they are declared once here.
    @JvmField
    var mClosingPkg: String? = null

    /** Set by the input consumer when it starts this gesture for a flexible (zoomed) window. */
    var newOtherActivityConsumeForFlexibleWindow: Boolean = false

    /** Set once the gesture's window animation ends in a floating or zoom window. */
    var isInfloatingWindow: Boolean = false

    /** The client's icon surface that the closing app is connected to, while reused. */
    var connectClientIconSf: IconSurfaceInfoWrapper? = null

    /** Finishes the recents animation to home for a transition proxy end reason. */
    private val mFinishRecentsController = Consumer<ReasonEndTransition> { reason ->
        LogUtils.i(TAG, "finishRecent: $reason")
        finishRecentsControllerToHome { mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED) }
    }

    /** Ends the running window animations, keeping the launcher content animation or not. */
    private val mEndRunningWindows = Consumer<Boolean> { keepContentAnim ->
        endRunningAnimForInterruptSecene(keepContentAnim)
    }

    /** Whether the gesture's window goes into the capsule. */
    val toCapsuleAnim: Boolean
        get() = mCapsuleAnimationController.state.isToCapsuleAnim

    /** Takes the client animation proxy that the gesture state now holds. */
    fun onClientProxySettled() {
        mClientAnimProxy = mGestureState.clientAnimProxy
    }

    /** Whether no requested load plan is still waiting to be applied. */
    @get:JvmName("nonPendingApplyData")
    val isNonPendingApplyData: Boolean
        get() = !mPendingApplyLoadPlanMap.containsValue(true)

    fun isNonPendingApplyData(): Boolean = isNonPendingApplyData

    /** Runs the action for every remote target handle of the gesture. */
    fun runActionOnRemoteHandles(action: Consumer<RemoteTargetGluer.RemoteTargetHandle>) {
        mRemoteTargetHandles?.forEach { action.accept(it) }
    }

    // Some listeners keep shared values in refs, as closures do; these wrap the handler's values.
    private fun <V> objRef(value: V): Ref.ObjectRef<V> = Ref.ObjectRef<V>().apply { element = value }
    private fun boolRef(value: Boolean): Ref.BooleanRef = Ref.BooleanRef().apply { element = value }

    /** Whether the assistant screen is what shows beside the closing app. */
    fun isAssistantScreenVisiable(): Boolean = AssistantScreenState.isOnAssistantScreen()

    /** Has the assistant screen animate its own alpha to shown or hidden. */
    fun startAlphaAnima(show: Boolean) {
        AssistantScreenState.setAlpha(if (show) 1f else 0f, true)
    }

    @JvmField
    var mClosingTopActivityComponent: ComponentName? = null

    @JvmField
    var mClosingAppUserId: Int = -1

    /** Whether the gesture started from the recents (menu) key rather than a swipe. */
    @JvmField
    var transitionFromMenuKey = false

    /** The client the window animates into when it goes to the client's home. */
    @JvmField
    var mClientAnimProxy: IBlockAnimClient? = null

    @JvmField
    var mTaskWindowSpringScrollController: TaskWindowSpringScrollController? = null

    /** Load plans of the recents view by request id, and whether each was applied. */
    @JvmField
    val mPendingApplyLoadPlanMap = java.util.concurrent.ConcurrentHashMap<Int, Boolean>()

    @JvmField
    var mPanoramaLayout: com.android.quickstep.views.OplusPanoramaLayout? = null

    /** Whether the window follows the recents view's scroll. */
    @JvmField
    var mRecentsViewScrollLinked = false

    /**
     * Includes the hash code so logs from overlapping handlers can be told apart.
     */
    open val TAG: String = PrefixedValue.withPrefix(hashCode(), "OplusBaseSwipeUpHandler#")

    /**
     * The extension is required; construction fails if the loader returns null.
     */
    private val mSwipeUpHandlerExt = ExtLoader.type(ISwipeUpHandlerExt::class.java)
        .base(this).create()!!

    /**
     * Icon surfaces are used only when the activity is a Launcher; otherwise this stays null.
     */
    internal val iconSurfaceManager: IconSurfaceManager? by lazy {
        if (mActivity is Launcher) IconSurfaceManager.INSTANCE.get() else null
    }

    /** The icon surface manager, or null when the activity is not a Launcher. */
    fun getIconSurfaceManager(): IconSurfaceManager? = iconSurfaceManager

    var isSwipeUpFromJustExitZoomTask = false

    val mCapsuleAnimationController: CapsuleAnimationController
        get() = mCapsuleAnimationControllerDelegate.getValue() as CapsuleAnimationController

    private var shouldHideClient = false

    private val panoramaWindowAnimRunner: IAnimFactory = PanoramaUtil.getPanoramaAnimRunner()

    private var dragLengthFactorStartPullback = 1.0f

    private var dragLengthFactorMaxPullback = 1.0f

    private var animateToFloatWindow = false

    private var animateToSplitWindow: Boolean = false

    private var animateToExternalScreen = false

    @JvmField
    var gpuBoostFd: Long = 0L

    @JvmField
    var isWindowFirstMove: Boolean = false

    private var realScreenSize: Point = Point()

    private var isSplitAndFloatTriggerPanel = false

    @JvmField
    var flexibleWindowAnim: FlexibleWindowAnimatorSet? = null

    private var currentPreWindowCropRect: Rect = Rect()

    private var shouldIncrement = false

    private var defferExecuteAnimation: Boolean = false

    /**
     * Counts animations whose start has been deferred; it pairs with defferExecuteAnimation and
     * deferStartAnimationCallback, so each deferred start is expected to lower it again.
     */
    private var pendingDeferAnimCount = 0

    @JvmField
    internal var isFirstSnapToNextTask = false

    private var triggerPanelTransitionController: AnimatorPlaybackController? = null

    val recentViewScaleSpring = AnimatedFactorsSpringAnimation(
        this,
        OplusBaseSwipeUpHandler.RECENTS_VIEW_SCALE_PROGRESS,
        RECENTS_VIEW_ALPHA_MULTIPLIER
    )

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

    private var releaseRemoteAnimationViewInfo: Boolean = false

    private var triggerPanelSelectAnimation: ValueAnimator? = null

    /**
     * Null means support has not been checked yet for this handler; the same tri-state applies to
     * canSupportedRapidReaction and isInSplitScreenMode.
     */
    private var canSupportedOnePutt: Boolean? = null

    /**
     * Null means rapid reaction support has not been decided yet; initTransitionEndpoints may set
     * it to false.
     */
    private var canSupportedRapidReaction: Boolean? = null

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

    private var deferStartAnimationCallback: Choreographer.FrameCallback? = null

    private val noPendingApplyLoadPlanRunnableList: ArrayList<Runnable> = ArrayList()

    /**
     * The launch animation speed level is clamped to 0 or 1.
     */
    private var mAnimSpeedLevel = Utilities.boundToRange(
        AppLaunchAnimSpeedHandler.sSpeedLevel, 0,
        1
    )

    private lateinit var mWrapperVelocity: PointF

    private val mSwipeUpVelocityParam: AnimParamProvider.SwipeUpVelocityParam by lazy {
        AnimParamProvider.getSwipeUpVelocityParam()
    }

    private var mDontResumeLastTask: Boolean = false

    /** The app transition manager. */
    var mAppTransitionManager: QuickstepTransitionManager? = null

    private var scrimFadeAnim: Animator? = null

    private var depthBlurAnim: ValueAnimator? = null

    var closingTarget: RemoteAnimationTargetCompat? = null

    // Posted at the front of the main queue or run directly by postCancelInvalidAnimation. It
    // returns early when interruption is supported and the gesture already ended somewhere other
    // than LAST_TASK, or when the current task has already finished.
    private val cancelInvalidAnimationTask = Runnable {
        val endTarget = mGestureState.endTarget
        if (OplusAnimManager.supportInterruption()
            && endTarget != null
            && endTarget != GestureState.GestureEndTarget.LAST_TASK
        ) {
            // already canceled
            LogUtils.i(TAG, "invalid animation check, endTarget: $endTarget")
            return@Runnable
        }
        LogUtils.i(TAG, "check invalid animation, currentState: " + mGestureState.state + ", endTarget: " + endTarget)
        // current task finished, do not cancel animation
        if (mStateCallback.hasAnyState(STATE_CURRENT_TASK_FINISHED)) {
            return@Runnable
        }
        // clear view animations
        setTaskViewVisibility(View.VISIBLE)
        (mActivityInterface?.launcher?.depthController?.depthAnimImpl as? SwipeUpDepthAnimImpl)?.run {
            resetBackgroundViewAlpha()
            resetBlurView()
        }
        skipPendingAnimation()
        resetState()
        // A LAST_TASK end target keeps the reset state without a new animation; any other target,
        // including null, animates to HOME for MAX_SWIPE_DURATION.
        if (endTarget != GestureState.GestureEndTarget.LAST_TASK) {
            // animate from scaled recents view
            animateToNewEndTarget(GestureState.GestureEndTarget.HOME, MAX_SWIPE_DURATION)
        }
    }

    private var mMergeBackAnimationToRecentsTaskId: Int = 0

    /**
     * The trigger panel's window flags change with the cover state of the fold. Flags are
     * reapplied only when the panel exists and has WindowManager layout params.
     */
    private val mFoldStateChangeCallback = Consumer<Boolean> { isCovered ->
        if (triggerPanel != null) {
            var panel: WindowManager.LayoutParams? =
                triggerPanel!!.layoutParams as WindowManager.LayoutParams
            if (panel != null) {
                if (isCovered) {
                    panel.flags = 664
                } else {
                    panel.flags = 16777448
                }
                triggerPanel!!.setInnerLayoutParams(panel)
                LogUtils.i(
                    TAG,
                    "mFoldStateChangeCallback updateViewLayout. isCovered:$isCovered, mTriggerPanel:$triggerPanel"
                )
            }

        }
    }

    var isLandscape = false

    var forceToRecents: Boolean = false

    private var minProgressForOverviewInSwipeSide = MIN_PROGRESS_FOR_OVERVIEW.toDouble()

    private lateinit var pendingApplyLoadPlanHandler: Handler

    private val backBlockableAnimHandler: Handler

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

    private var quickSwitchTimestamp: Long = 0

    private var mGoHomeRegion: RectF =
        RectF(

        )

    private var currentDelayInterceptKeyEventTimes = 0

    @JvmField
    var currentProgress = 1.0f

    private var dragLayerOnDrawListener: SingleOnDrawListener? = null

    @get:JvmName("getEndTargetProp")
    var endTarget: GestureState.GestureEndTarget? = null

    private var forceNotChangeStateToQuickSwitch: Boolean = false

    @JvmField
    var forceToHome = false

    var gestureEndAnimRunning: Boolean = false

    /**
     * Volatile because this flag may be written and read from different threads, so each read sees
     * the latest write.
     */
    @Volatile
    @JvmField
    var goBackToHomeIfPossible = false

    private var hasAppOpeningAnim = false

    internal var hasLauncherTransitionControllerStarted: Boolean = false

    private var hasNotifyWindowDodge = false

    var hasTaskViewOpeningAnim = false
        set(value) {
            field = value
            if (LogUtils.isLoggableInfo()) {
                DebugLogUtils.log("change hasTaskViewOpeningAnim ", TAG, value)
            }
        }

    private var hasTriggerPanelTransitionControllerStarted = false

    fun setInterceptToRecentAnimByFinish(value: Boolean) {
        interceptToRecentAnimByFinish = value
    }

    @set:JvmName("setInterceptToRecentAnimByFinishProp")
    var interceptToRecentAnimByFinish = false

    private var isDragging = false

    var isFirstMenuKeyQuickSwitch = false

    /**
     * 最近任务是否刚刚从spruce back
     */
    private var isFromSpruce = false

    private var isFullScreenAppHidden: Boolean = false

    var isInPreviewState = false

    private var isInSplitScreenMode: Boolean? = null

    private var isInterceptByHomeKeyPressed = false

    var isInterceptByQuickSwitchInButtonNavMode: Boolean = false

    private var isLastTaskViewOpenHideTarget = false

    private var isMultiInterruptionScene = false

    private var isPassedSwipeThresholdToHome: Boolean = false

    @get:JvmName("isScreenshotCapturedCompletedProp")
    var isScreenshotCapturedCompleted = false
        private set

    internal var isSetAdjustWindowMatrixAfterGestureEnd: Boolean = false

    private var isStatusBarHidden = false

    private var isTaskbarStashedOnGestureStarted = false

    internal var isToRecentsConnectToBreakOpen = false

    private var isUpdatingThumbnail = false

    private var lastShift = 0f

    @JvmField
    var mAppToHomeAnimRecord: AnimationRecord? = null

    @JvmField
    var mAppToHomeWindowMapping: Matrix? = null

    /** The animation record for breaking taskview open. */
    @JvmField
    var mBreakOpenAnimRecord: AnimationRecord? = null

    private var mFoldStateHasChanged = false

    private var mFreezeSFFramePkgName: String? = null

    internal var mIsChangingRvScaleBySpringInTrigger: Boolean = false

    /**
     * Volatile for the same cross-thread visibility as goBackToHomeIfPossible.
     */
    @Volatile
    private var mIsNotifyHideZoomWindow = false

    var mIsStartFromBottomSearch = false

    @JvmField
    var mLaunched: Boolean = false

    private var mMultiAppOpening = false

    /**
     * Volatile so a screenshot callback on another thread and the gesture-end path agree on
     * whether finishing to recents is still waiting.
     */
    @Volatile
    private var mPendingFinishToRecentsWaitingScreenshot = false

    // Stores a callback which, when set, will be run at the end of the active
    // mQuickSearchBoxBlurAnim and then cleared.
    private var mQuickSearchBoxBlurAnimEndCallback: Runnable? = null

    private var mRecentsViewSearchBoxAlphaProgress = 1.0f

    private var mSetResumeStateRunnable: Runnable? = null

    private var mToAssistantScreen = false

    /** The animation record for the swipe to recents. */
    @JvmField
    var mToRecentsAnimRecord: ToRecentsAnimationRecord? = null

    private var mUpPos: PointF? = null

    private var onApplyLoadPlanExecuteListener: Runnable? = null

    private var onePuttData: OnePuttData? = null

    private var previousDisplacement = 0f

    private var recentsAnimatoinCancelled: Boolean = false

    var selectedOptionsType: Int = 0

    private var shouldCancelRecentsAnimaiton = false

    fun getSimulateSlide(): Boolean = simulateSlide

    @get:JvmName("simulateSlideProp")
    var simulateSlide = false

    private var splitScreenData: SplitScreenData? = null

    private var thumbnailUpdateCompleteListener: Runnable? = null

    var toAssistantAnim = false;

    private var toClientAnim = false;

    @JvmField
    var toClientHomeAnimWrapper: GestureToClientHomeAnimWrapper? = null

    var toHomeAnim = false;

    private var triggerPanel: OplusBaseTriggerPanelView? = null

    private var windowAnimListener: AnimationSuccessListener? = null

    private var windowAnimationEnded = false

    @JvmField
    var windowCropProgress = 0f

    private var zoomWindowData: ZoomWindowData? = null

    init {
        var deviceProfile: DeviceProfile =
            InvariantDeviceProfile.INSTANCE[mContext].getDeviceProfile(mContext)
        // The longer side is taken as width and the shorter as height, so the go-home region is
        // computed the same way whatever the current orientation.
        var widthPx = if (deviceProfile.config().widthPx > deviceProfile.config().heightPx) deviceProfile.config().widthPx else deviceProfile.config().heightPx
        var heightPx =if (deviceProfile.config().widthPx < deviceProfile.config().heightPx) deviceProfile.config().widthPx else deviceProfile.config().heightPx
        isLandscape = mSwipeUpHandlerExt.isLandscape()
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
            (mDeviceState.isButtonNavMode() or isSimulateToRecents() or (mGestureState is OplusGestureState &&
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
                if (msg.what == MSG_PENDING_APPLY_LOAD_TIMEOUT) {
                    var timeoutRequestId: Any? = msg.obj
                    // A message without an Int payload is treated as request id -1, so the timeout
                    // still completes the pending plan instead of failing the cast below.
                    if (timeoutRequestId !is Int) {
                        timeoutRequestId = -1
                    }
                    LogUtils.i("", TAG, "MSG_PENDING_APPLY_LOAD_TIMEOUT. RequestLoadId=" + timeoutRequestId)
                    onApplyLoadPlanExecuted(timeoutRequestId as Int)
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
                    .isButtonNavMode() + ", isLandscape = " +
                        isLandscape + ", forceToRecents=" +
                        (if (mGestureState is OplusGestureState) (mGestureState as OplusGestureState)
                            .forceToRecents else null) + ", mGoHomeRegion = " + mGoHomeRegion.toShortString() + ", mAnimSpeedLevel: " + mAnimSpeedLevel + ", swipeUpHandler=" +
                        hashCode()
            )
        }
    }

    private fun addPageTranstionEndCallback(r: Runnable) {
        val isPageInTransition = if (mActivity is Launcher) {
            (mActivity as Launcher).workspace?.isPageInTransition
        } else {
            false
        }
        // Wait for the workspace page transition to end before running
        if (isPageInTransition == true) {
            (mActivity as Launcher).workspace.addPageTransitionEndCallback(
                "OplusBaseSwipeUpHandler#addWorkSpacePageTranstionEndCallback",
                Runnable { postRunnableAtFrontOfQueue(r) }
            )
        } else {
            r.run()
        }
    }

    private fun postRunnableAtFrontOfQueue(r: Runnable) {
        Utilities.postAtFrontOfQueue(Executors.MAIN_EXECUTOR.handler, r, true)
    }

    private fun alignRunningTaskViewWhenGoHome() {
        val record = mToRecentsAnimRecord ?: return
        val recentsView = mRecentsView as? OplusRecentsViewImpl<*, *> ?: return
        // Alignment only applies while the rect spring animation is still running and the
        // interrupt spring feature is enabled.
        if (!record.isRectFSpringAnimRunning) {
            return
        }
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return
        }
        // After all targets were hidden, alignment waits until the running task's thumbnail view
        // is itself aligned.
        if (record.hasHideAllTargets) {
            val runningTaskView = record.runningTaskView as? OplusTaskViewImpl
            if (runningTaskView != null && !runningTaskView.isThumbnailViewInAlignment) {
                return
            }
        }
        if (!isInterceptByQuickSwitchInButtonNavMode) {
            val showRunningTaskActWithSequenceGuarded = recentsView.showRunningTaskActWithSequenceGuarded
            val swipeUpHandler = recentsView.oplusSwipeUpHandler
            if (swipeUpHandler != null) {
                val stateCallback = swipeUpHandler.stateCallback
                val screenshotCapturedState = AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED
                // If the screenshot is neither captured nor completed, one is requested and
                // alignment is deferred until STATE_SCREENSHOT_CAPTURED, so the task view is not
                // aligned against a missing thumbnail.
                if (!stateCallback.hasStates(screenshotCapturedState) && !swipeUpHandler.isScreenshotCapturedCompleted()) {
                    swipeUpHandler.screenshotForInterrupt(false)
                    swipeUpHandler.stateCallback.runOnceAtState(
                        screenshotCapturedState,
                        runAfterScreenshotCaptured(record, recentsView, showRunningTaskActWithSequenceGuarded)
                    )
                } else {
                    record.addDetectedInteractionFlag(128)
                    recentsView.recentInterruptSpringCtrl.alignRunningTaskViewWithAnimation(record)?.start()
                    showRunningTaskActWithSequenceGuarded.run()
                }
            }
        }
    }

    private fun runAfterScreenshotCaptured(
        toRecentsAnimationRecord: ToRecentsAnimationRecord,
        recentsView: OplusRecentsViewImpl<*, *>,
        showRunningTaskActWithSequenceGuarded: Runnable?
    ): Runnable {
        return Runnable {
            toRecentsAnimationRecord.addDetectedInteractionFlag(128)
            recentsView.recentInterruptSpringCtrl.alignRunningTaskViewWithAnimation(toRecentsAnimationRecord)?.start()
            showRunningTaskActWithSequenceGuarded?.run()
        }
    }

    /**
     * Every precondition failure is logged and returns before any view or window state is touched;
     * the executed flag is set before the eliminate animation starts.
     */
    private fun alignRunningTaskWindow(remoteHandle: RemoteTargetGluer.RemoteTargetHandle) {
        val appSwipeToRecentContinuationHelper = AppSwipeToRecentContinuationHelper
        if (!appSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning) {
            LogUtils.i(TAG, "alignRunningTaskWindow fail, noAppSwipeToAppContinuationRunning")
            return
        }
        if (appSwipeToRecentContinuationHelper.isAlignEliminateAnimRunning()) {
            LogUtils.i(TAG, "alignRunningTaskWindow fail, isAlignEliminateAnimRunning")
            return
        }
        if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(this.mClosingPkg, this.mClosingTopActivityComponent)) {
            LogUtils.i(TAG, "alignRunningTaskWindow fail, isQuickSearchBoxPkg")
            return
        }
        val recentsView = mRecentsView
        alignRunningTaskView()
        setClipRatioForBreakAnim(recentsView)
        switchWindowToTaskViewIfNeed()
        appSwipeToRecentContinuationHelper.isAlignEliminateAnimAlreadyExecuted = true
        appSwipeToRecentContinuationHelper.startAlignEliminateAnim(recentsView, remoteHandle)
    }

    private fun animateToProgressDeferred(
        start: Float,
        end: Float,
        duration: Long,
        interpolator: Interpolator?,
        endTarget: GestureEndTarget?,
        velocityPxPerMs: PointF,
        isFling: Boolean,
        disableReverse: Boolean
    ) {
        // The flag is only true for the duration of animateToProgressInternal, so any end-target
        // runner invoked synchronously inside it skips its own
        // dispatchOnStart/dispatchOnMove/animateToProgress; the flag is cleared right after so
        // later runners animate normally.
        defferExecuteAnimation = true
        animateToProgressInternal(start, end, duration, interpolator, endTarget, velocityPxPerMs, isFling, disableReverse)
        defferExecuteAnimation = false
    }

    private fun animateToNewEndTarget(newEndTarget: GestureEndTarget, duration: Long): Long {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#animateToNewEndTarget($newEndTarget, $duration)")
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "animateToNewEndTarget: endTarget=$newEndTarget, duration=$duration")
        }
        if (!newEndTarget.isLauncher) {
            // Input consumption is turned off only for non-launcher targets and only once both the
            // recents animation and launcher are bound.
            runOnRecentsAnimationAndLauncherBound(Runnable { disableInputConsumer() })
        }
        // The shift is captured before the end target changes so the new animation starts exactly
        // where the gesture left off.
        val currentShift = mCurrentShift.value
        setSearchBoxAnim(newEndTarget)
        mGestureState.setEndTarget(newEndTarget, false)
        mAnimationFactory.setEndTarget(newEndTarget)
        mTaskWindowSpringScrollController?.handleNormalGestureEnd(false, newEndTarget, false)
        // HOME and other launcher targets animate the shift to 1, everything else back to 0; for
        // example a current shift of 0.4 ending at RECENTS animates from 0.4 to 0.
        val endShift = if (newEndTarget.isLauncher) 1f else 0f
        val interpolator: Interpolator = Interpolators.DEACCEL
        TaskStackLayoutAlgorithm.setIsTransToStackLayout(
            newEndTarget == GestureEndTarget.RECENTS && CommonSettingsValueProxy.isStackLayout()
        )
        val recentsViewImpl = mRecentsView as? OplusRecentsViewImpl<*, *>
        // Scroll bounds are recomputed only once page scrolls exist, otherwise min and max scrollX
        // would be derived from unset positions.
        recentsViewImpl?.runOnPageScrollsInitialized(Runnable { updateScrollBounds(recentsViewImpl) })
        // Launcher hosts map to LauncherState and fallback recents hosts to RecentsState; any
        // target other than RECENTS or HOME is treated as returning to the app.
        val targetLauncherState: OPlusBaseState = when (newEndTarget) {
            GestureEndTarget.RECENTS ->
                if (mActivity is Launcher) LauncherState.OVERVIEW else RecentsState.DEFAULT
            GestureEndTarget.HOME ->
                if (mActivity is Launcher) LauncherState.NORMAL else RecentsState.HOME
            else ->
                if (mActivity is Launcher) LauncherState.BACKGROUND_APP else RecentsState.BACKGROUND_APP
        }
        OPlusBaseState.setTargetLauncherState(targetLauncherState)
        if (newEndTarget != GestureEndTarget.RECENTS) {
            setControlViewInvisible()
        }
        val runner = newEndTargetRunner(
            newEndTarget = newEndTarget,
            handler = this,
            duration = duration,
            startShift = currentShift,
            endShift = endShift,
            interpolator = interpolator
        )

        // The runner needs scroll positions, so with a recents view it waits until page scrolls
        // are initialized; without one it runs at once. Both paths return the same duration.
        val recentsViewCompat: IRecentsViewCompat? = mRecentsView
        if (recentsViewCompat != null) {
            recentsViewCompat.runOnPageScrollsInitialized(Runnable { invokeRunner(runner) })
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return duration
        }
        runner()
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        return duration
    }

    private fun newEndTargetRunner(
        newEndTarget: GestureEndTarget,
        handler: OplusBaseSwipeUpHandler<*, *, *>,
        duration: Long,
        startShift: Float,
        endShift: Float,
        interpolator: Interpolator
    ): () -> Unit {
        return {
            if (newEndTarget == GestureEndTarget.HOME) {
                handler.optimizeSurfaceForEnteringLauncher()
                (handler.mRecentsView as? LauncherRecentsView)?.let { handleKeyBackInRecentEndTarget() }
            }
            // When the runner is reached from animateToProgressDeferred the animation is already
            // driven by the caller, so starting it again here would run it twice.
            if (!defferExecuteAnimation) {
                handler.dispatchOnStart(startShift > 0, duration)
                handler.dispatchOnMove(startShift)
                handler.animateToProgress(
                    startShift,
                    endShift,
                    duration,
                    interpolator,
                    newEndTarget
                )
            }
        }
    }

    private fun disableInputConsumer() {
        val proxy = mInputConsumerProxy
        proxy?.disable()
    }

    private fun updateScrollBounds(recentsViewImpl: OplusRecentsViewImpl<*, *>) {
        recentsViewImpl.updateMinAndMaxScrollX()
    }

    private fun invokeRunner(newEndTargetRunner: () -> Unit) {
        newEndTargetRunner()
    }

    private fun canSupportedOnePutt(): Boolean {
        return false
    }

    private fun canSupportRapidReactionForSplitAndFloat(targets: RecentsAnimationTargets?): Boolean {
        // A missing running task or top task counts as not on the default display; INVALID_DISPLAY
        // is accepted alongside DEFAULT_DISPLAY.
        val isDefaultDisplay =
            mGestureState.runningTask?.topTask?.let { it.displayId == DEFAULT_DISPLAY || it.displayId == INVALID_DISPLAY }
                ?: false
        val isInPocketStudioSplitScreenMode = isInSplitScreenMode(targets)
        LogUtils.i(
            TAG,
            ("canSupportRapidReactionForSplitAndFloat: mGestureState.runningTask=" + mGestureState.runningTask
                    + ", !isDefault=" + !isDefaultDisplay + ", isInPocketStudioSplitScreenMode=" + isInPocketStudioSplitScreenMode
                    + ", inSingleHandMode()=" + RapidReactionUtils.inSingleHandMode() + ", hasEmbeddedTask=" + PocketStudioLocal.hasEmbeddedTask(
                mGestureState.runningTask?.topTask?.baseIntent)
                    + "")
        )
        // The split-screen result is recorded on the gesture state even when rapid reaction ends
        // up unsupported.
        updateGestureState(
            1,
            isInPocketStudioSplitScreenMode
        )
        // Rapid reaction needs a running task on the default display, no split screen, no
        // single-hand mode and no embedded task.
        return mGestureState.runningTask != null && isDefaultDisplay && !isInPocketStudioSplitScreenMode && !RapidReactionUtils.inSingleHandMode() && !PocketStudioLocal.hasEmbeddedTask(
            mGestureState.runningTask?.topTask?.baseIntent)
    }

    /**
     * The scrim updates only after the launcher has started, on the first window move, outside a
     * menu-key transition, and while the gesture is neither cancelled nor the handler invalidated.
     */
    private fun canUpdateScrim(): Boolean {
        return mRecentsView != null && isWindowFirstMove && !transitionFromMenuKey && mStateCallback.hasStates(
            AbsSwipeUpHandler.STATE_LAUNCHER_STARTED
        ) && !mStateCallback.hasStates(
            AbsSwipeUpHandler.STATE_GESTURE_CANCELLED or AbsSwipeUpHandler.STATE_HANDLER_INVALIDATED
        )
    }

    private fun hideZoomWindowIfNeeded() {
        // The volatile flag is read without locking, so it can be set from another thread; once it
        // is set, no further hide request is sent.
        if (!mIsNotifyHideZoomWindow) {
            OplusZoomWindowManager.getInstance().hideZoomWindow(12)
        }
    }

    private fun cancelAnimation() {
        LogUtils.i("RapidReaction", TAG, "cancelAnimation")
        triggerPanelSelectAnimation?.cancel()
    }

    /**
     * 取消正在进行的最近任务反向打开动画、卡片打开动画以及应用打开动画
     */
    private fun cancelBreakOpenAnimIfNeeded() {
        // The recents reverse-open spring is cancelled only when it is both marked reverse-to-open
        // and still running.
        val currentReverseOpenAnimator =
            mAppTransitionManager?.recentAnimRecord?.animatorSet?.rectFSpringAnim
        if (currentReverseOpenAnimator != null && currentReverseOpenAnimator.isReverseToOpen()) {
            val recentReverseAnim = mAppTransitionManager?.recentAnimRecord?.animatorSet
            if (recentReverseAnim?.rectFSpringAnim?.isRunning() == true) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "cancelRecentReverseOpenAnimIfNeeded, Callers: " + Debug.getCallers(10)
                    )
                }
                mAppTransitionManager?.recentAnimRecord?.animatorSet?.cancel(15)
            }
        }
        val preBreakOpenAnimRecord = mBreakOpenAnimRecord
        if (preBreakOpenAnimRecord?.animatorSet?.isRunning == true) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "cancelBreakOpenAnimIfNeeded, Callers: " + Debug.getCallers(10)
                )
            }
            mBreakOpenAnimRecord?.animatorSet?.cancel(15)
        }

        // Only the non-spring parts of the app open animation are cancelled, so the running spring
        // keeps its current position and velocity.
        val mAnimationRecord = mAppTransitionManager?.appOpenAnimRecord
        if (mAnimationRecord != null && mAnimationRecord.isRectFSpringAnimRunning) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "cancelAppOpenAnimIfNeeded, Callers: " + Debug.getCallers(10)
                )
            }
            mAppTransitionManager?.appOpenAnimRecord?.animatorSet?.cancelAllAnimExceptSpringAnim()
        }
        // An integration open animation is cancelled only when a client animation proxy exists.
        if (mClientAnimProxy != null) {
            val runningAnimRecord =
                IntegrationRemoteAnimManager.INSTANCE.get().runningOpenAnimRecord
            if (runningAnimRecord != null) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "cancelAppOpenAnimIfNeeded Integration, Callers: " + Debug.getCallers(10)
                    )
                }
                runningAnimRecord.animatorSet?.cancelAllAnimExceptSpringAnim()
            }
        }
        // The app-to-home mapping belongs to the cancelled animation, so it is dropped to keep the
        // next animation from reusing it.
        mAppToHomeWindowMapping = null
    }

    private fun cancelDepthBlurAnim(caller: String) {
        LogUtils.i(
            TAG,
            "$caller cancel depthBlurAnim-${this.debugFormat()}" +
                "-${depthBlurAnim?.isRunning}-${dragLayerOnDrawListener?.isDestroyed}"
        )
        // Cancelling first lets listeners finish before the field is cleared; the draw listener is
        // destroyed only once.
        depthBlurAnim?.takeIf { it.isRunning }?.cancel()
        depthBlurAnim = null
        dragLayerOnDrawListener?.takeUnless { it.isDestroyed }?.destroyListen()
        dragLayerOnDrawListener = null
    }

    internal fun cancelScrimFadeAnimIfNeed() {
        scrimFadeAnim?.takeIf { it.isRunning }?.also {
            LogUtils.i("", TAG, "cancelScrimFadeAnimIfNeed")
            it.cancel()
        }
    }

    /**
     * mActivity 为空时无法执行回桌面动画，延迟恢复桌面状态并返回 false
     */
    private fun checkAnimToHomePremise(): Boolean {
        if (mActivity == null) {
            // The desktop state is restored after 100 ms rather than at once; the handler itself
            // is passed so the posted reset can reach its context and TAG.
            Executors.MAIN_EXECUTOR.postDelayed({ checkAnimToHomePremiseFailed(this) }, 100L)
            return false
        }
        return true
    }

    /**
     * 堆叠布局下卡片打开动画进行中时，根据缩略图是否与窗口对齐，切换运行中任务与动画目标的显示
     */
    /** The same check for callers outside the handler, passing the params. */
    @JvmName("checkIntersectionForStackBreakOpenWithParams")
    internal fun checkIntersectionForStackBreakOpen(
        params: RectTransformHelper.TransformParams, isStackLayout: Boolean,
        recentsView: RecentsView<*, *>?, runningTaskView: TaskView?,
        curDisplayWindowRectF: RectF, isMaxTranslationZ: Boolean
    ) = params.checkIntersectionForStackBreakOpen(
        isStackLayout, recentsView, runningTaskView, curDisplayWindowRectF, isMaxTranslationZ
    )

    internal fun RectTransformHelper.TransformParams.checkIntersectionForStackBreakOpen(
        isStackLayout: Boolean,
        recentsView: RecentsView<*, *>?,
        runningTaskView: TaskView?,
        curDisplayWindowRectF: RectF,
        isMaxTranslationZ: Boolean
    ) {
        // Only acts while a task view open animation is in flight in the stacked layout; otherwise
        // the target and thumbnail visibility is left alone.
        if (!hasTaskViewOpeningAnim || !isStackLayout) {
            return
        }
        if (alpha != 1.0f) {
            LogUtils.i(TAG, "checkIntersectionForStackBreakOpen: alpha is $alpha")
        }
        if (recentsView !is OplusRecentsViewImpl<*, *>) {
            return
        }
        val interruptSpringCtrl = recentsView.interruptSpringCtrl
        if (interruptSpringCtrl?.isTileOrStackTransitionAnimRunning() != true) {
            return
        }
        if (runningTaskView !is OplusTaskViewImpl) {
            return
        }
        // Visibility of views is switched below, so anything not on the main thread returns
        // without touching them.
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            return
        }
        if (recentsView.mScroller?.isInFling == true) {
            return
        }
        // Once the interaction record reports any of the flags in mask 98, the thumbnail is marked
        // out of alignment and no target swap is attempted for this frame.
        if (mToRecentsAnimRecord?.hasAnyDetectedInteractionFlag(98) == true) {
            runningTaskView.isThumbnailViewInAlignment = false
            return
        }
        val thumbnailAligned = alignThumbnailViewOnFrame(
            runningTaskView.recentsView, runningTaskView, isMaxTranslationZ, curDisplayWindowRectF
        )
        if (thumbnailAligned) {
            // When the previous open hid the target, aligned frames show the running task tile
            // again and hide the animated target by setting its alpha to 0.
            if (isLastTaskViewOpenHideTarget) {
                if (recentsView.runningTaskTileHidden) {
                    recentsView.switchTargetsVisibilityForToRecents(false)
                }
                this.alpha = 0.0f
            } else {
                val showRunningTaskActReverse =
                    recentsView.showRunningTaskActWithSequenceGuarded
                // Hiding the target before a screenshot exists would leave nothing to show, so a
                // screenshot is requested and the swap is rechecked once STATE_SCREENSHOT_CAPTURED
                // is reached.
                if (!getStateCallback().hasStates(STATE_SCREENSHOT_CAPTURED)
                    && !isScreenshotCapturedCompleted()
                ) {
                    screenshotForInterrupt(false)
                    // 等待截图完成后再判断
                    getStateCallback().runOnceAtState(STATE_SCREENSHOT_CAPTURED) {
                        // Alignment is read again inside the callback because the thumbnail may
                        // have moved while the screenshot was being taken.
                        if (runningTaskView.isThumbnailViewInAlignment) {
                            if (recentsView.runningTaskTileHidden) {
                                showRunningTaskActReverse.run()
                            }
                            this.alpha = 0.0f //不展示
                        }
                    }
                } else if (runningTaskView.isThumbnailViewInAlignment) {
                    if (recentsView.runningTaskTileHidden) {
                        showRunningTaskActReverse.run()
                    }
                    this.alpha = 0.0f //不展示
                }
            }
            // Records alignment so later frames and the screenshot callback see the current
            // result.
            runningTaskView.isThumbnailViewInAlignment = true
        } else if (!recentsView.runningTaskTileHidden || runningTaskView.alpha != 0.0f) {
            // The interrupt helper can require the card to stay visible first, in which case
            // nothing is switched this frame.
            if (SlideUpInterruptManager.getInterruptHelper()
                    .shouldBlockShowTargetsForCardFirst(recentsView)
            ) {
                return
            }
            recentsView.setRunningTaskHidden(true)
            recentsView.switchTargetsVisibilityForToRecents(true)
            runningTaskView.isThumbnailViewInAlignment = false
        }
    }

    /**
     * 遍历动画目标：跳过 mMergeBackAnimationToRecentsTaskId 对应的任务，其余任务立即暂停，
     * 最后重置 mMergeBackAnimationToRecentsTaskId
     */
    private fun checkPauseAppList() {
        mRecentsAnimationTargets?.let { recentsAnim ->
            if (null == recentsAnim.apps) {
                return@let
            }
            recentsAnim.apps.forEach { targetCompat ->
                val taskInfo = targetCompat?.taskInfo
                // The merged-back task is skipped once and the id is cleared at once, so a second
                // target with the same id would be paused.
                if (taskInfo != null && taskInfo.taskId == mMergeBackAnimationToRecentsTaskId) {
                    mMergeBackAnimationToRecentsTaskId = -1
                } else {
                    PausedAppCacheUtil.needPauseImmediately(
                        targetCompat?.taskInfo?.baseIntent,
                        targetCompat?.taskInfo?.taskId
                    )
                }
            }
        }
        // Reset even when there are no targets, so a stale id never exempts a task in a later
        // pass.
        mMergeBackAnimationToRecentsTaskId = -1
    }

    /**
     * 自适应动画下，关闭的应用支持胶囊时通知显示状态栏
     */
    private fun checkSupportCapsuleShowStatusBar() {
        if (LauncherAnimConfig.isAdaptiveAnimation()) {
            val apps =
                mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps
            var info = TaskViewCommonUtils.findClosingAppInfo(apps)
            // With no closing app found, the running task id is used with no package and user -1.
            if (info == null) {
                info = TaskViewCommonUtils.ClosingAppInfo(null, -1, mGestureState.getRunningTaskId())
            }
            val curRotation =
                if (null == mContext) -1 else DisplayController.INSTANCE.get(mContext).info.rotation
            if (mCapsuleAnimationController.isSupportCapsule(
                    info.pkgName, info.taskId, info.userId, curRotation, mActivity
                )
            ) {
                CapsuleManager.notifyShowStatusBar()
            }
        }
    }

    /**
     * 重置所有 TaskView 的 appToRecentsTranslationX 为0
     */
    private fun clearAppToRecentsTranslationX() {
        getRemoteTaskViewSimulator()?.resetGridTasksAppToRecentsTranslationX()
        val recentsView = mRecentsView ?: return
        for (i in 0 until recentsView.taskViewCount) {
            val taskView = recentsView.getTaskViewAt(i)
            // Only views with a non-zero offset are written, which avoids redundant property
            // updates.
            if (taskView != null && taskView.getAppToRecentsTranslationX() != 0F) {
                taskView.setAppToRecentsTranslationX(0F)
            }
        }
    }

    /**
     * 启动信息不属于下一张卡片时清空
     */
    internal fun clearLaunchViewInfo() {
        if (!RemoteAnimationUtil.isNextCardLauncherViewInfo) {
            RemoteAnimationUtil.clearLaunchViewInfo()
        }
    }

    /**
     * 关闭Client侧的触发的动画
     *
     * @return 已处理关闭client时返回true
     */
    private fun closeClientIfNeeded(): Boolean {
        // A close is only considered when a block client proxy exists and a close spring is
        // running forward with no open spring running.
        var isClient = IntegrationRemoteAnimManager.INSTANCE.get().blockAnimClientProxy != null
        val isCloseAnimRunning = IntegrationRemoteAnimManager.INSTANCE.get().gestureToClientAnimRecord?.let {
            it.isRectFSpringAnimRunning && !it.isRectFSpringAnimReverseToOpen
        } ?: false
        val isOpenAnimRunning = IntegrationRemoteAnimManager.INSTANCE.get().runningOpenAnimRecord?.let {
            it.isRectFSpringAnimRunning
        } ?: false

        val needClose = !isOpenAnimRunning && isCloseAnimRunning
        LogUtils.i(
            TAG,
            "closeClientIfNeeded, isClient=$isClient, isCloseAnimRunning=$isCloseAnimRunning" +
                ", isOpenAnimRunning=$isOpenAnimRunning"
        )
        if (isClient && needClose) {
            val gapTime = AnimSeqTimeStamp.getTimeGapToLastStartAppTime()
            // If a start was recorded less than 300 ms ago, the earlier animation is not ready, so
            // the timestamp is reset and the gesture is reported as handled without closing the
            // UI.
            if (gapTime < 300L) {
                AnimSeqTimeStamp.resetLastStartAppTime()
                LogUtils.i(TAG, "closeClientIfNeeded, not close client UI, CAUSE pre-anim not ready!")
                return true
            }

            // A flexible task view is closed by the integration UI back handling; otherwise the
            // launcher overlay is closed.
            if (SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
                (mActivity as? com.android.launcher.Launcher)?.let {
                    it.integrationUIManager?.onBackPressed()
                }
            } else {
                (mActivity as? Launcher)?.closeOverlay()
            }
            return true
        }
        return false
    }

    /**
     * 如果文件夹开着需要将其关闭
     */
    private fun closeOpenFolderIfNeeded(openFolder: Folder) {
        val r = Runnable {
            LogUtils.i(TAG, "Key intercept, folder is open, close it.")
            // CategoryFolder needs closeQuitAllApp instead of the plain close.
            if (openFolder is CategoryFolder) {
                openFolder.closeQuitAllApp(true)
            } else {
                openFolder.close(true)
            }
        }
        // Folder close must run on the main thread: it runs at once when already there, otherwise
        // it is posted and happens after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run()
        } else {
            Executors.MAIN_EXECUTOR.execute(r)
        }
    }

    /**
     * 如果有正在执行的动画就从其当前位置继续，返回true
     */
    private fun continueLastAnimIfNeeded(startRectF: RectF): Boolean {
        // Four running animations can hand over a start rect; when two run at once, the order of
        // the branches below decides which wins: third-party first, then break-open, then
        // reverse-to-open, then app-open.
        val isBreakOpenAnimRunning =
            mBreakOpenAnimRecord != null && mBreakOpenAnimRecord!!.isRectFSpringAnimRunning
        val isAppOpenAnimRunning =
            mAppTransitionManager?.appOpenAnimRecord?.isRectFSpringAnimRunning == true
        val isThirdPartyAnimRunning =
            mClientAnimProxy != null && IntegrationRemoteAnimManager.INSTANCE_PROVIDER.get()
                .runningOpenAnimRecord != null
        val rectFSpringAnim = mAppTransitionManager?.recentAnimRecord?.animatorSet?.rectFSpringAnim
        val isReverseToOpenRunning =
            rectFSpringAnim != null && rectFSpringAnim.isReverseToOpen() && rectFSpringAnim.isRunning()
        if (!isBreakOpenAnimRunning && !isAppOpenAnimRunning && !isThirdPartyAnimRunning && !isReverseToOpenRunning) {
            return false
        }
        val startRect =
            if (isThirdPartyAnimRunning) {
                IntegrationRemoteAnimManager.INSTANCE_PROVIDER.get()
                    .runningOpenAnimRecord!!.animatorSet.rectFSpringAnim!!.currentRectF
            } else if (isBreakOpenAnimRunning) {
                mBreakOpenAnimRecord!!.animatorSet.rectFSpringAnim!!.currentRectF
            } else if (isReverseToOpenRunning) {
                // 如果是反向动画，则继续执行动画
                rectFSpringAnim!!.currentRectF
            } else {
                // Reached only when isAppOpenAnimRunning is true, so appOpenAnimRecord is non-null
                // here; the deeper animatorSet and rectFSpringAnim are still forced with !!.
                mAppTransitionManager!!.appOpenAnimRecord!!.animatorSet!!.rectFSpringAnim!!.currentRectF
            }
        // startRectF is an out-parameter; it is written only when the method returns true and left
        // untouched when it returns false.
        startRectF.set(startRect)
        // Runs after the current rect is copied, so cancelling cannot move the captured start
        // position.
        cancelBreakOpenAnimIfNeeded()
        return true
    }

    /**
     * Builds a new matrix with every NaN entry replaced by 0; the input matrix is left unchanged.
     */
    private fun copyForNoNaNMatrix(matrix: Matrix): Matrix {
        val values = FloatArray(9)
        matrix.getValues(values)
        for (i in values.indices) {
            if (java.lang.Float.isNaN(values[i])) {
                values[i] = 0f
            }
        }
        val outMatrix = Matrix()
        outMatrix.setValues(values)
        return outMatrix
    }

    private fun createAnimateToExternalScreen(
        startBounds: RectF,
        homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
    ): OplusRapidReactionAnimator {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, TAG + "#createAnimateToExternalScreen")
        // Only the first remote target handle drives this animation; the list must not be empty.
        val taskViewSimulator: TaskViewSimulator = mRemoteTargetHandles[0].taskViewSimulator
        val transformParams = mRemoteTargetHandles[0].transformParams
        val outCheckBounds = PointF()
        val tmpTransformMatrix = Matrix()
        val previewInsets = Rect()
        var thumbnailPosition = RectF(taskViewSimulator.mThumbnailPosition)
        // 缩略图位置为空时使用屏幕尺寸
        if (thumbnailPosition.isEmpty) {
            val displayInfo = DisplayController.INSTANCE[mContext].info
            val currentSize = displayInfo.currentSize
            thumbnailPosition.right = currentSize.x.toFloat()
            thumbnailPosition.bottom = currentSize.y.toFloat()
        }
        val targetBounds = RectF()
        val recentAppWindowMatrix = Matrix()
        val copyForNoNaNMatrix = Matrix()
        val previewRect = RectF()
        taskViewSimulator.applyWindowToHomeRotation(recentAppWindowMatrix)
        // Stores the inverse of the window-to-home rotation; if the matrix cannot be inverted,
        // invert returns false and the target is not updated.
        recentAppWindowMatrix.invert(copyForNoNaNMatrix)
        val maxDimension =
            mContext.resources.getDimension(R.dimen.one_putt_window_shortest_side_size)
        val offsetLeft =
            mContext.resources.getDimension(R.dimen.one_putt_window_left_side_offset)
        // 目标窗口短边固定，长边按起始边界的长宽比计算
        val height: Float
        val width: Float
        if (startBounds.width() < startBounds.height()) {
            height = startBounds.height()
            width = startBounds.width()
        } else {
            height = startBounds.width()
            width = startBounds.height()
        }
        // Keeps the start bounds' aspect ratio with the short side fixed at maxDimension, e.g.
        // bounds 1080x2400 and maxDimension 300 give 2400/1080*300 ≈ 667 for the long side; a
        // zero-width start rect divides by zero.
        val maxLongSideSize = height / width * maxDimension
        val targetLeft = offsetLeft
        // The target rect sits above the origin: top is the negative long side and bottom is 0, so
        // the window ends up in portrait orientation whatever the start bounds' orientation.
        val targetBottom = -maxLongSideSize
        targetBounds.set(targetLeft, targetBottom, maxDimension, 0f)

        taskViewSimulator.orientationState.orientationHandler
            .calculateRapidReactionWindowRadius(
                thumbnailPosition, targetBounds,
                outCheckBounds, mContext.resources
            )

        // Replaces the x value written by calculateRapidReactionWindowRadius with the simulator's
        // current corner radius, so only y from that call is kept.
        outCheckBounds.x = taskViewSimulator.currentCornerRadius
        onePuttData = OnePuttData(
            mGestureState.runningTaskId, 11000,
            taskViewSimulator.orientationState.displayRotation, Rect(), Bundle()
        )
        // Cancels the home animation factory before createActivityAnimationToHome builds a new
        // launcher animation.
        homeAnimationFactory.onCancel(3)
        // run animator to Home
        val launcherStartAnim: AnimatorPlaybackController = homeAnimationFactory.createActivityAnimationToHome()
        val unfilteredApps = transformParams.targetSet.unfilteredApps
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "", TAG, "createAnimateToExternalScreen: " +
                        ", startBounds = " + startBounds.toShortString() +
                        ", targetBounds = " + targetBounds.toShortString() +
                        ", displayRotation = " + taskViewSimulator.orientationState.displayRotation
            )
        }
        val rapidReactionAnimator = OplusRapidReactionAnimator(startBounds, targetBounds, false)
        rapidReactionAnimator.addUpdateListener(
            ExternalScreenUpdateListener(
                launcherStartAnim,
                unfilteredApps, recentAppWindowMatrix, previewRect,
                tmpTransformMatrix, thumbnailPosition, outCheckBounds, previewInsets, transformParams
            )
        )
        // The reset listener gets this handler and the launcher animation so it can restore state
        // when the animator ends.
        rapidReactionAnimator.animator.addListener(
            ExternalScreenResetListener(
                this,
                launcherStartAnim
            )
        )
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        return rapidReactionAnimator
    }

    private fun createAnimateToFloatOrMiniWindow(
        startBounds: RectF,
        homeAnimFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
        runningTaskTarget: RemoteAnimationTargetCompat?
    ): OplusRapidReactionAnimator {
        (mActivity as? OplusLauncher)?.workspaceScrim?.resetIconBlur()
        val taskView = mRemoteTargetHandles[0].taskViewSimulator
        val transformParams = mRemoteTargetHandles[0].transformParams
        val currentOrientation = taskView.orientationState.displayRotation
        // Only phones count here; tablets and expanded fold screens are never treated as phone
        // landscape, even when rotated 90 or 270.
        val isPhoneLandscape =
            (!ScreenUtils.isTablet() && !ScreenUtils.isFoldScreenExpanded()) && (currentOrientation == Surface.ROTATION_90 || currentOrientation == Surface.ROTATION_270)
        val topLeft = PointF()
        val matrix = Matrix()
        val currentRect = Rect()
        val closeRect = RectF(taskView.mThumbnailPosition)
        // With no thumbnail position yet, the close rect falls back to the full display size so
        // the matrix and crops below have a non-empty source.
        if (closeRect.isEmpty) {
            val displaySize = DisplayController.INSTANCE.get(mContext).info.currentSize
            closeRect.right = displaySize.x.toFloat()
            closeRect.bottom = displaySize.y.toFloat()
        }
        val targetRecent = RectF(closeRect)
        val preWindowCropRect = Rect() // 动画进入多窗的前景预览兼容图的前一次 WindowCrop
        val afterAnimWindowCrop = Rect() // 动画进入多窗的前景预览兼容图的最终 WindowCrop
        val isTaskLandscape = mSwipeUpHandlerExt.isTaskLandscape()

        // Held in an array so the ext call below can change the rotation angle in place; it is
        // read later inside the update listener.
        val angle = floatArrayOf(90f)

        closeRect.roundOut(afterAnimWindowCrop)

        val zoomWindowRect = mSwipeUpHandlerExt.getZoomWindowRectByZoomWindowManager()
        val staticTaskWidth = zoomWindowRect.width()
        val staticTaskHeight = zoomWindowRect.height()
        val topOffset = zoomWindowRect.top
        val rightOffset = mSwipeUpHandlerExt.getRightOffsetInCreateAnimateMiniWindow()

        mSwipeUpHandlerExt.updateTargetCropRectInCreateAnimateMiniWindow(
            afterAnimWindowCrop,
            closeRect,
            staticTaskWidth,
            staticTaskHeight
        )
        mSwipeUpHandlerExt.updateTargetBoundsInCreateAnimateMiniWindow(
            targetRecent,
            closeRect,
            staticTaskWidth,
            staticTaskHeight,
            angle,
            topOffset,
            rightOffset
        )
        // The first animation starts its crop from the final crop; later ones continue from the
        // crop kept in currentPreWindowCropRect so the preview does not jump.
        if (currentPreWindowCropRect.isEmpty) {
            preWindowCropRect.set(afterAnimWindowCrop)
        } else {
            preWindowCropRect.set(currentPreWindowCropRect)
        }
        val orientationHandler = taskView.orientationState.orientationHandler
        orientationHandler.calculateRapidReactionWindowRadius(
            closeRect,
            targetRecent,
            topLeft,
            mContext.resources
        )
        // The start corner radius is taken from the task view's current radius, overriding
        // whatever calculateRapidReactionWindowRadius wrote into x; y stays as the target radius.
        topLeft.x = taskView.currentCornerRadius
        val targetRectFF = Rect()
        targetRecent.roundOut(targetRectFF)
        mSwipeUpHandlerExt.updateZoomWindowRectInCreateAnimateMiniWindow(
            afterAnimWindowCrop,
            targetRecent,
            targetRectFF,
            closeRect,
            staticTaskWidth,
            staticTaskHeight,
            topOffset,
            rightOffset
        )

        val runningTaskId = mGestureState.runningTaskId
        val recentContainer = (mActivity as? OplusLauncher)?.recentContainer
        val runningTaskView = recentContainer?.getTaskViewByTaskId(runningTaskId)
        val baseComponent =
            runningTaskTarget?.taskInfo?.baseActivity ?: runningTaskTarget?.taskInfo?.baseIntent?.component
        val isForceExcluded =
            OplusSpecialListHelper.getInstance()
                .isForceExcludedTaskByBaseComponent(baseComponent)
        val isHiddenPkg =
            OplusPrivacyManager.getInstance().isHiddenPkg(mClosingPkg, mClosingAppUserId)
        // If the running task still has a task view, is force excluded, or belongs to a hidden
        // package, the id comes from the running task itself: the remote target's id unless it is
        // -1, otherwise the gesture's running task id.
        val newTaskId = when {
            (runningTaskView != null || isForceExcluded || isHiddenPkg) -> {
                when {
                    runningTaskTarget != null -> {
                        if (runningTaskTarget.taskId != -1) runningTaskTarget.taskId else runningTaskId
                    }

                    else -> {
                        runningTaskId
                    }
                }
            }

            else -> {
                // Otherwise the recents view's current task wins, then the remote target's id,
                // then the gesture's running task id, skipping any value of -1.
                getRecentsView()?.currentTaskId?.takeIf { it != -1 }
                    ?: (runningTaskTarget?.taskId?.takeIf { it != -1 }
                        ?: runningTaskId)
            }
        }
        zoomWindowData = ZoomWindowData(
            newTaskId,
            ZoomWindowType.MINI_WINDOW,
            targetRectFF,
            currentOrientation,
            Bundle()
        )
        val foregroundTaskAlpha =
            taskView.getCurrentFullscreenParams().mCurrentTaskViewWeight
        // The home animation is cancelled with reason 4 before the launcher animation is created,
        // and that animation is then driven by spring progress instead of time.
        homeAnimFactory.onCancel(4)

        val launcherAnim =
            homeAnimFactory.createActivityAnimationToHome()
        val targetList = transformParams?.targetSet?.unfilteredApps
        val animFloatToFloatSpringParam =
            RapidReactionSpringAnimParam.getRapidToFloatWindow(currentOrientation)

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                "createAnimateToFloatOrMiniWindow(${staticTaskWidth}-${staticTaskHeight}): " +
                        ", closeWindowRect = ${closeRect.toShortString()}, targetBounds = ${targetRecent.toShortString()}" +
                        ", zoomWindowRect = ${targetRectFF.toShortString()}, displayRotation = ${taskView.orientationState.displayRotation}" +
                        ", topOffset = ${topOffset}, rightOffset = ${rightOffset}" +
                        ", runningTaskView == null = ${runningTaskView == null}" +
                        ", taskId=$newTaskId <- [${runningTaskTarget?.taskId}, $runningTaskId, ${getRecentsView()?.currentTaskId}]" +
                        ", isForceExcluded=$isForceExcluded" +
                        ", baseComponent=$baseComponent" +
                        ", isHiddenPkg=$isHiddenPkg" +
                        ", animToFloatSpringParam=$animFloatToFloatSpringParam"
            )
        }

        // In landscape a portrait start rect is transposed (left/top and right/bottom swapped) so
        // the spring starts from a rect in the same orientation as the target; e.g. 0,0,400,800
        // becomes 0,0,800,400.
        val mStartRect = if (isLandscape && startBounds.height() > startBounds.width()) {
            val start = RectF()
            start.left = startBounds.top
            start.top = startBounds.left
            start.right = startBounds.bottom
            start.bottom = startBounds.right
            LogUtils.d(TAG, "createAnimateToFloatOrMiniWindow newStart:$start")
            start
        } else startBounds

        val currentRectCreator =
            OplusRapidReactionSpringAnim(mStartRect, targetRecent, animFloatToFloatSpringParam)
        currentRectCreator.initFlexibleWindowAnim(
            AnimationFlag.SWIPE_TO_MINI,
            transformParams?.targetSet?.panoramicApps,
            transformParams?.applier
        )
        val rectUpdateListener =
            OplusRapidReactionAnimator.OnUpdateListener { currentRectOption, progress ->

                (mGestureState as? OplusGestureState)?.currentRect = currentRectOption
                launcherAnim.setPlayFraction(progress)
                val tx =
                    SurfaceTransaction()
                // Without a target set there is nothing to move, so the frame returns after only
                // updating the current rect and launcher fraction.
                targetList ?: return@OnUpdateListener
                targetList.forEach { app ->
                    val builder =
                        tx.forSurface(app.leash)
                    var alpha = 1.0f
                    var cornerRadius = 0f
                    app.let {
                        var currentWeight = foregroundTaskAlpha
                        when (it.mode) {
                            RemoteAnimationTargetCompat.MODE_CLOSING -> {
                                // On a phone in landscape the closing window fades out over the
                                // last 60% of progress: alpha stays 1 up to 0.4, then 0.7 gives
                                // 0.5 and 1.0 gives 0.
                                if (isPhoneLandscape) {
                                    alpha = 1 - Utilities.mapBoundToRange(
                                        progress,
                                        0.4f,
                                        1.0f,
                                        0.0f,
                                        1.0f,
                                        Interpolators.LINEAR
                                    )
                                }
                                taskView.orientationState.orientationHandler.calculatePreviewCurrentCropRect(
                                    currentRect,
                                    preWindowCropRect,
                                    afterAnimWindowCrop,
                                    progress
                                )
                                // The closing window is scaled from its close rect onto the
                                // spring's current rect, then rotated about that rect's centre
                                // when the phone is in landscape.
                                matrix.setRectToRect(
                                    closeRect,
                                    currentRectOption,
                                    Matrix.ScaleToFit.FILL
                                )
                                if (isLandscape && !ScreenUtils.isTablet()) {
                                    matrix.postRotate(
                                        angle[0],
                                        currentRectOption.centerX(),
                                        currentRectOption.centerY()
                                    )
                                }
                                val targetAlpha = SmoothRoundedManager.getFloatingWindowWeight()
                                // The smoothing weight and the corner radius both move linearly
                                // from their start values at progress 0 to the floating window
                                // values at progress 1.
                                currentWeight = Utilities.mapToRange(
                                    progress,
                                    0.0f,
                                    1.0f,
                                    foregroundTaskAlpha,
                                    targetAlpha,
                                    Interpolators.LINEAR
                                )
                                cornerRadius = Utilities.mapToRange(
                                    progress,
                                    0.0f,
                                    1.0f,
                                    topLeft.x,
                                    topLeft.y,
                                    Interpolators.LINEAR
                                )
                            }

                            else -> {
                                // Targets that are not closing keep their own position and source
                                // bounds, with alpha 1 and no corner radius.
                                val position =
                                    app.position
                                matrix.setTranslate(
                                    position.x.toFloat(),
                                    position.y.toFloat()
                                )
                                currentRect.set(app.sourceContainerBounds)
                            }
                        }
                        // The crop, matrix and alpha are shared objects, so each target must be
                        // written into the transaction before the next one overwrites them.
                        builder.setAlpha(alpha)
                            .setWindowCrop(currentRect)
                            .setMatrix(matrix)
                            .setCornerRadius(cornerRadius, currentWeight)
                    }
                }
                transformParams.applySurfaceParams(tx)
            }
        currentRectCreator.addUpdateListener(rectUpdateListener)
        startWallpaperAnimation("app_exit")
        // The listener gets the launcher animation and factory so it can finish them when the
        // spring ends.
        currentRectCreator.animator.addListener(
            AnimateToFloatOrMiniWindowListener(
                this,
                launcherAnim,
                homeAnimFactory
            )
        )
        return currentRectCreator
    }

    /**
     * The blur animation is held in the companion object, so it is shared by all handlers and
     * built at most once while it is set.
     */
    private fun createQuickSearchBoxBlurAnimIfNeeded() {
        if (mQuickSearchBoxBlurAnim != null) {
            return
        }
        val launcher = mActivity as? Launcher
        launcher?.let {
            val blurDepthController: OplusDepthController = launcher.depthController
            val info = AnimInfo(0.0f, 1.0f)
                .setStrategy(AnimationImpl.Strategy.ANYWAY_NEW)
                .setSceneFlag(128)
            // The swipe-up hand-follow scene is set unless the multi-tap menu is supported and
            // button navigation is active.
            if (!AppFeatureUtils.isSupportMultiTapMenu() || !mDeviceState.isButtonNavMode()) {
                info.setHandFollowScene(AbsAnimation.HandFollowScene.SWIPE_UP_OTHER)
            }
            val flingDampingRatio = 1.0f
            // A gesture from the menu key gets a stiffer spring (500 against 100), so the blur
            // settles faster; the damping ratio of 1 keeps it from overshooting.
            val flingStiffness = if (transitionFromMenuKey) 500f else 100f
            mQuickSearchBoxBlurAnim =
                blurDepthController.depthAnimImpl.createWallpaperBlurHandFollowAnim(info)

            mQuickSearchBoxBlurAnim?.apply {
                springAnimation?.spring?.setDampingRatio(flingDampingRatio)?.setStiffness(flingStiffness)
                // The spring stops once a change is below 0.002 of the 0 to 1 range, which is
                // finer than the default visible change.
                springAnimation?.setMinimumVisibleChange(0.002f)
                springAnimation?.addEndListener { _, _, value, _ ->
                    if (closingTarget != null && closingTarget!!.leash != null) {
                        // When the blur ends almost unblurred, below 0.1, the closing app's leash
                        // is raised to the top layer so it is drawn above home.
                        if (value < 0.1f) {
                            mRecentsView?.let {
                                val applier = SurfaceTransactionApplier(it)
                                val closeHomeTransaction =
                                    SurfaceTransaction()
                                closeHomeTransaction.forSurface(closingTarget?.leash)
                                    .setLayer(Int.MAX_VALUE)
                                applier.scheduleApply(closeHomeTransaction)
                            }
                        }
                    }
                    // The end callback runs once and is then cleared, so a later end of the same
                    // shared animation does not repeat it.
                    mQuickSearchBoxBlurAnimEndCallback?.run {
                        this.run()
                        mQuickSearchBoxBlurAnimEndCallback = null
                    }
                }
            }
        }
    }

    private fun createSplitWindowAnimationToHome(startProgress: Float, homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory): Array<RectFSpringAnim> {
        // Moves each playback controller to the gesture's start point. The shift is divided by
        // mDragLengthFactor to get a play fraction, so startProgress 0.6 with a factor of 2 plays
        // at 0.3.
        mRemoteTargetHandles.forEach { handler ->
            handler.playbackController?.normalController?.setPlayFraction(startProgress / mDragLengthFactor)
        }
        // The flag is set only for the duration of the super call, so anything the call reaches
        // can see that it comes from the split-window path. It lives in the companion object, so
        // every handler instance shares it.
        mIsCreatingSplitWindowAnimationToHome = true
        val forceHidden = Ref.BooleanRef()
        val mCurTaskSimulator: TaskViewSimulator = this.mRemoteTargetHandles[0].taskViewSimulator
        val recentsView = mRecentsView
        if (recentsView != null) {
            val index = recentsView.getTaskIndexForId(mGestureState.runningTaskId)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "createSplitWindowAnimationToHome: current running index is $index")
            }
            var currentPage = -1
            if (index != -1) {
                currentPage = mRecentsView?.currentPage ?: -1
                // The running task is not on the visible page: move the simulator to the current page's offset
                if (Math.abs(currentPage - index) > 0) {
                    val scrollOffset = mRecentsView?.getScrollOffset(currentPage) ?: 0
                    mCurTaskSimulator.setScroll(scrollOffset.toFloat())
                    forceHidden.element = true
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "createSplitWindowAnimationToHome: running index is $index, current page is $currentPage. so we should set scroll offset to $scrollOffset, and force invisible recents view")
                    }
                }
            }
        }
        ValueDebugLogs.logFloat("createSplitWindowAnimationToHome, startProgress: ", startProgress, TAG)
        val splitWindowAnims = super.createWindowAnimationToHome(startProgress, homeAnimationFactory)
        splitWindowAnims[0].addAnimatorListener(SplitWindowAnimateEndListener(forceHidden, this, homeAnimationFactory))
        mIsCreatingSplitWindowAnimationToHome = false
        return splitWindowAnims
    }

    private fun createRecentsAnimationForTriggerPanelStep(updateSwipeUpOrientationEarly: Boolean, endProgress: Ref.FloatRef, handler: OplusBaseSwipeUpHandler<*, *, *>, endScroll: Ref.IntRef, rv: OplusRecentsViewImpl<*, *>, startProgress: Ref.FloatRef, startScaleProgress: Ref.FloatRef, endScaleProgress: Ref.FloatRef, updateWindowScaleWhenScrollToRunningTaskEnd: Boolean, startScroll: Ref.IntRef, it: ValueAnimator) {
        val animatedFraction = it.animatedFraction
        if (updateSwipeUpOrientationEarly) {
            // With early orientation update, the end progress and end scroll are recomputed on
            // every frame from the live shift and scroll, not fixed when the animation starts.
            endProgress.element = handler.mCurrentShift.value / handler.mDragLengthFactor
            endScroll.element = if (rv.isUseAbsoluteScrollX()) rv.swipeUpScrollX else rv.currentScroll
        }
        // Once the launcher transition controller has started, currentProgress stops changing and
        // this animator no longer drives scale or play fraction.
        if (!handler.hasLauncherTransitionControllerStarted) {
            handler.currentProgress = Utilities.mapRange(animatedFraction, startProgress.element, endProgress.element)
            val progress = handler.currentProgress
            // With absolute scroll X, the scale follows a spring toward the progress. Otherwise
            // the progress is written directly as the launcher controller's play fraction.
            if (rv.isUseAbsoluteScrollX()) {
                handler.recentViewScaleSpring.animateToFinalPosition(handler.currentProgress)
            } else {
                handler.mLauncherTransitionController?.normalController?.setPlayFraction(progress)
            }
        }
        handler.mRecentsView?.interruptSpringCtrl?.onRecentsAnimationForTriggerPanelUpdated(handler, if (updateSwipeUpOrientationEarly) handler.mCurrentShift.value else handler.currentProgress, handler.hasLauncherTransitionControllerStarted)
        handler.onSelectProgressChange(animatedFraction, startScaleProgress.element, endScaleProgress.element, updateWindowScaleWhenScrollToRunningTaskEnd)
        handler.onViewScroll(rv, animatedFraction, startScroll.element, endScroll.element)
        // Fraction 0 is the first update. The running-task flag is raised there only if the view
        // actually has to scroll.
        if (animatedFraction == 0.0f && startScroll.element != endScroll.element) {
            rv.scrolledToRunningTaskOfTriggerPanelView = true
        }
    }

    private fun createWindowAnimationToAssistantScreen(startProgress: Float, homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory): Array<OplusRectFSpringAnim> {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#createWindowAnimationToAssistantScreen")
        updateScrimIfNeed(false, false)
        val launcherCallbacksImp = (mActivity as? Launcher)?.overlayManager as? LauncherCallbacksImp
        // The overlay alpha is cleared here only when the alpha animation version is below 1.
        // Other versions leave it alone.
        if (FeatureOption.getSAssistantAlphaAnimationVersion() < 1 && AssistantScreenState.isAssistantScreenEnabled() && launcherCallbacksImp != null) {
            launcherCallbacksImp.onViewAlphaChanged(0f)
        }
        if (AssistantScreenState.isAssistantScreenEnabled()) {
            (mActivity as com.android.launcher.Launcher).workspace.scrollToAssistantScreenWithoutScroll()
        }
        val activityHomeAnim = homeAnimationFactory.createActivityAnimationToHome()
        val animStartRect = RectF()
        val primaryTransformParams: TransformParams = this.mRemoteTargetHandles[0].transformParams
        val curTaskSimulator: TaskViewSimulator = this.mRemoteTargetHandles[0].taskViewSimulator
        val remoteTargetCompats = this.mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps
        val animEndRect = Ref.ObjectRef<RectF>()
        animEndRect.element = RemoteAnimationUtil.getTargetRectByTargets(remoteTargetCompats)
        // Falls back to the factory's window target rect when the remote targets give no usable
        // rect.
        if ((animEndRect.element as RectF).isEmpty) {
            animEndRect.element = homeAnimationFactory.getWindowTargetRect()
        }
        val hasClosingApp: Boolean = hasClosingApps(remoteTargetCompats)
        val openingAppsLeash = TaskViewCommonUtils.getOpeningAppsLeash(remoteTargetCompats)

        val iconLeash: SurfaceControl? = RemoteAnimationUtil.getIconLeash(remoteTargetCompats)
        if (iconLeash != null) {
            val transaction = SurfaceControl.Transaction()
            // The icon leash is reparented only under a valid opening-app leash. Otherwise it
            // keeps its current parent.
            if (openingAppsLeash != null && openingAppsLeash.isValid) {
                transaction.reparent(iconLeash, openingAppsLeash)
            }
            transaction.setVisibility(iconLeash, true)
            // The icon is placed on top and made visible, but at alpha 0, so it stays unseen until
            // the update listener raises its alpha.
            transaction.setLayer(iconLeash, Int.MAX_VALUE)
            transaction.setAlpha(iconLeash, 0f)
            transaction.apply()
        }
        val animInfo = Matrix()
        val animEndInfo = Matrix()
        val startOffsetRect = RectF()
        val animState = RectF()
        val closingSourceWinBounds = getClosingSourceWinBounds(remoteTargetCompats)
        val isSnapshotAnim = Ref.BooleanRef()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "createWindowAnimationToAssistantScreen: startProgress = $startProgress")
        }
        // When a previous animation is continued, its rect is reused and isSnapshotAnim stays
        // false.
        if (!continueLastAnimIfNeeded(animStartRect)) {
            isSnapshotAnim.element = getAnimStartRectF(animStartRect, animInfo, animEndInfo, startProgress, primaryTransformParams, curTaskSimulator, homeAnimationFactory)
        }
        val rectFSpringAnim = OplusRectFSpringAnim(animStartRect, animEndRect.element, mContext, mDp, true)
        val currentClipRect = Rect()
        val iconInfo = Matrix()
        val iconEndInfo = Matrix()
        val iconAnimState = Rect()
        val offsetRect = RectF()
        val startWindowFlingTangent = PointF()
        // Half the height gap between the closing window and the end rect once the end rect is
        // scaled to the closing window's width. For a 1080x2400 closing window and a 540x600 end
        // rect, 600 * 1080 / 540 = 1200, and (2400 - 1200) / 2 = 600.
        val heightReduceValue: Float = Math.abs((closingSourceWinBounds.height() - animEndRect.element!!.height() * closingSourceWinBounds.width() / animEndRect.element!!.width()) / 2)
        val transferToWidthFactor = floatArrayOf(0f, 0f, 0f)
        transferToWidthFactor[0] = if (iconLeash != null) iconLeash.width.toFloat() else 478.0f
        val smoothCornerHelper = OplusDynamicSmoothCornerHelper(AnimationSceneForRadius.ASSISTANT_SCREEN_CLOSING)
        transferToWidthFactor[1] = smoothCornerHelper.getIconRadius(mContext, iconLeash != null)
        transferToWidthFactor[2] = mContext?.resources?.getDimensionPixelSize(com.android.launcher3.R.dimen.assistant_screen_card_padding)!!.toFloat()
        // When the end rect is narrower than the icon leash, the icon width is clamped to the end
        // rect width.
        if (java.lang.Float.compare(animEndRect.element!!.width(), transferToWidthFactor[0]) < 0 && iconLeash != null) {
            LogUtils.i("", TAG, "createWindowAnimationToAssistantScreen: icon width greater than the float icon width")
            transferToWidthFactor[0] = animEndRect.element!!.width()
        }
        // In offset state the window corners are square; otherwise the screen's corner radius is
        // used, or 0 without a context.
        val windowRadius = if (OplusScreenDragUtil.isOffsetState()) 0f else mContext?.let {
            RoundCornerLoader.get(it).screenRoundCornerRadiusPx
        } ?: 0f
        smoothCornerHelper.setWindowRadiusByScene(true, mContext)
        val pagedOrientationHandler = mSwipeUpHandlerExt.getPagedOrientationHandler(animStartRect)
        val animOrientationHandler = mSwipeUpHandlerExt.getAnimOrientationHandler(closingSourceWinBounds, animStartRect, animEndRect.element!!)
        val isSnapShotPortraitOrientation = animOrientationHandler.first == PagedOrientationHandler.PORTRAIT
        smoothCornerHelper.setRadiusByOrientation(false, pagedOrientationHandler, closingSourceWinBounds, transferToWidthFactor[0], transferToWidthFactor[1])
        val isLandscape = animOrientationHandler.first == PagedOrientationHandler.LANDSCAPE || animOrientationHandler.first == PagedOrientationHandler.SEASCAPE
        val isTriggerBubble = Ref.BooleanRef()
        val isStartSnapShotAnim = Ref.BooleanRef()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "createWindowAnimationToAssistantScreen: prepare" + "\ndefferExecuteAnimation: " + defferExecuteAnimation + "\ntargetRect: " + animEndRect.element!!.toShortString() + "\nstartRect: " + animStartRect.toShortString() + "\ncloseWindowRect: " + closingSourceWinBounds.toShortString() + "\niconRadius: " + transferToWidthFactor[1] + "\nwinRadius: " + windowRadius + "\niconSize: "
                    + transferToWidthFactor[0] + "\nprogressWindowRadius: " + smoothCornerHelper.endRadius + "\nisLandscape: " + isLandscape + ", delta = " + heightReduceValue)
        }
        // Only a closing quick search box with no icon leash takes the special path.
        val isQuickSearchBoxClosing = OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent) && iconLeash == null
        val assistantScreenAnim = AssistantScreenUpdateListener(launcherCallbacksImp, this, rectFSpringAnim, activityHomeAnim, transferToWidthFactor, animInfo, startOffsetRect, smoothCornerHelper, animEndRect, animStartRect, remoteTargetCompats, animOrientationHandler, closingSourceWinBounds, startWindowFlingTangent, isQuickSearchBoxClosing, 0.9f, isSnapShotPortraitOrientation, currentClipRect, heightReduceValue, iconInfo, animState, isLandscape, offsetRect, iconLeash, hasClosingApp, isTriggerBubble, primaryTransformParams, iconEndInfo, pagedOrientationHandler, iconAnimState, isStartSnapShotAnim, homeAnimationFactory)
        rectFSpringAnim.addOnUpdateListener(assistantScreenAnim)
        rectFSpringAnim.addAnimatorListener(AssistantScreenAnimatorListener(this, iconLeash, launcherCallbacksImp, isSnapshotAnim, activityHomeAnim, hasClosingApp, homeAnimationFactory))
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        return arrayOf(rectFSpringAnim)
    }

    private fun deferStartAnimation(progress: Float, end: Float, duration: Long, interpolator: Interpolator?, target: GestureState.GestureEndTarget?, velocityPxPerMs: PointF) {
        // If the recents animation already finished, the handler is reset and no frame callback is
        // posted.
        if (mTaskAnimationManager.isRecentsAnimationAlreadyFinished()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "deferStartAnimation return because recent animation has finished")
            }
            reset()
            return
        }
        // Each call raises the pending count and replaces the stored callback, so only the latest
        // callback stays referenced.
        pendingDeferAnimCount++
        deferStartAnimationCallback = Choreographer.FrameCallback { frameTimeNanos ->
            onDeferStartAnimationFrame(target, progress, end, duration, interpolator, velocityPxPerMs, frameTimeNanos)
        }
        Choreographer.getInstance().postFrameCallback(deferStartAnimationCallback!!)
    }

    private fun endRectSpringAnim(animatorSet: MultiAnimatorSet?, panoramicAnimContinue: Boolean) {
        if (animatorSet != null && animatorSet.isRunning) {
            val rectFSpringAnim = animatorSet.rectFSpringAnim
            // && binds tighter than ||, so panoramicAnimContinue alone takes the notify branch. If
            // the spring is null there, the safe call does nothing and the set keeps running.
            if (rectFSpringAnim != null && rectFSpringAnim.isReverseToOpen() || panoramicAnimContinue) {
                rectFSpringAnim?.justNotifyEndCallback()
            } else {
                animatorSet.end(4)
            }
        }
    }

    fun endAppTransition() {
        // Without a launcher the app transition is not ended, but the running window animation is
        // still ended below.
        com.android.launcher.Launcher.getLauncher(recentsView?.context)?.let {
            it.appTransitionManager?.endAppTransition(false) {
                onEndAppTransitionResult(it)
            }
        }
        endRunningWindowAnim(false)
    }

    private fun onEndAppTransitionResult(transitionResult: Boolean?) {

    }

    /**
     * Computed once on first read and cached; the nullable cache means null still triggers a retry
     * if the check itself returns null.
     */
    private val onePuttSupported: Boolean?
        get() {
            if (canSupportedOnePutt == null) {
                canSupportedOnePutt = canSupportedOnePutt()
            }
            return canSupportedOnePutt
        }

    /**
     * Same lazy caching as onePuttSupported.
     */
    private val rapidReactionSupported: Boolean?
        get() {
            if (canSupportedRapidReaction == null) {
                canSupportedRapidReaction = canSupportedRapidReaction()
            }
            return canSupportedRapidReaction
        }

    /**
     * Clears mLaunched first, then ends the running window animation and both spring rect
     * animations so neither home nor recents animation keeps driving surfaces after the consumer
     * switch.
     */
    private fun endRunningAnimForConsumerSwitch(fromBack: Boolean = false, panoramicAnimContinue: Boolean = false) {
        LogUtils.i("", TAG, "endRunningAnimForConsumerSwitch. panoramicAnimContinue:$panoramicAnimContinue, fromBack:$fromBack")
        mLaunched = false
        super.endRunningWindowAnim(true)
        endRectSpringAnim(mAppToHomeAnimRecord?.animatorSet, panoramicAnimContinue)
        endRectSpringAnim(mToRecentsAnimRecord?.animatorSet, panoramicAnimContinue)
    }

    /**
     * Shows opening and changing targets at full alpha and hides closing ones in a single
     * vsync-bound transaction, then either ends the app transition or posts the recents finish.
     */
    private fun executeFinishRecentsAfterLaunchTaskAppeared(appearedTaskTargets: Array<RemoteAnimationTargetCompat>) {
        val surfaceTransactionApplier = SurfaceTransaction()
        for (appearedTaskTarget in appearedTaskTargets) {
            when (appearedTaskTarget.mode) {
                RemoteAnimationTargetCompat.MODE_OPENING, RemoteAnimationTargetCompat.MODE_CHANGING -> {
                    // Targets restored to fullscreen also get an identity matrix and a crop of (0,
                    // 0, -1, -1), which undoes any scale or crop left from the gesture; other
                    // targets keep their geometry.
                    val isRestoreToFullscreen = appearedTaskTarget.windowConfiguration != null && appearedTaskTarget.windowConfiguration.windowingMode == WindowConfiguration.WINDOWING_MODE_FULLSCREEN
                    val builder = surfaceTransactionApplier.forSurface(appearedTaskTarget.leash)
                    if (isRestoreToFullscreen) {
                        val changeLeashMatrix = Matrix()
                        changeLeashMatrix.setTranslate(0f, 0f)
                        changeLeashMatrix.setScale(1f, 1f)
                        builder.setMatrix(changeLeashMatrix).setWindowCrop(Rect(0, 0, -1, -1))
                    }
                    builder.setAlpha(1f).setShow()
                }
                RemoteAnimationTargetCompat.MODE_CLOSING -> surfaceTransactionApplier.forSurface(
                    appearedTaskTarget.leash
                ).setHide()
            }
        }
        surfaceTransactionApplier.setVsyncId()
        SurfaceTransactionApplier.apply(surfaceTransactionApplier)

        // Any activity that is not the launcher, or a null transition manager, counts as no app
        // transition running.
        val isAppTransitionRunning = when (val launcher =  mActivity) {
            is com.android.launcher.Launcher -> launcher.appTransitionManager?.isRecentAnimRunning
            else -> null
        } ?: false
        // When the assistant screen is visible and a recents app transition runs while no gesture
        // is in progress (not started, or already completed), the transition is ended directly
        // instead of merging the finish.
        if (isAssistantScreenVisiable() && isAppTransitionRunning && (!mStateCallback.hasStates(STATE_GESTURE_STARTED) || mStateCallback.hasStates(STATE_GESTURE_COMPLETED))) {
            Log.i(
                TAG,
                "executeFinishRecentsAfterLaunchTaskAppeared: not merge isAssistantScreenVisiable"
            )
            endAppTransition()
            return
        }
        // Posted at the front of the queue so the finish runs before other pending main thread
        // work that could observe the half-finished state.
        Executors.MAIN_EXECUTOR.handler.postAtFrontOfQueue(
            /* r = */ { executeFinishRecentsLaunchTaskAction(this) },
        )
        ActiveGestureLog.INSTANCE.addLog("finishRecentsAnimation swipeUpHandler.hash=${this.hashCode()}", false)
    }

    fun fetchClientIconSfIfNeeded(targets: Array<RemoteAnimationTargetCompat?>?) {
        if (mClientAnimProxy != null && targets != null) {
            isSimulateToRecents()
        }
    }

    private fun getAnimStartRectF(
        startRectF: RectF,
        homeToWindowPositionMap: Matrix,
        windowToHomePositionMap: Matrix,
        startProgress: Float,
        transformParams: TransformParams,
        taskViewSimulator: TaskViewSimulator,
        homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
    ): Boolean {
        var forceUI = false
        // Only the first remote target handle drives the play fraction. The fraction divides by
        // mDragLengthFactor, e.g. progress 0.6 with factor 2 plays the controller at 0.3.
        val currentRemoteHandler = mRemoteTargetHandles[0]?.playbackController
        currentRemoteHandler?.normalController?.setPlayFraction(
            startProgress / mDragLengthFactor
        )
        val currentScroll = taskViewSimulator.recentsViewScroll.value
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "getAnimStartRectF: mRecentsViewScrollLinked = $mRecentsViewScrollLinked" +
                    ", defferExecuteAnimation = $defferExecuteAnimation, currentScroll = $currentScroll"
            )
        }
        // With linked scrolling and a deferred animation the simulator is measured from scroll 0;
        // the real scroll is restored at the end of this method.
        if (mRecentsViewScrollLinked && defferExecuteAnimation && mRecentsView != null) {
            taskViewSimulator.setScroll(0f)
        }
        mSwipeUpHandlerExt.setTaskViewSimulatorScroll()
        mRecentsView?.let {
            val runningTaskIndex = it.getTaskIndexForId(this.mGestureState.runningTaskId)
            if (LogUtils.isLoggableInfo()) {
                val currentScrollInfo = (it as? OplusRecentsViewImpl<*, *>)?.logCurrentScroll() ?: ""
                LogUtils.i("", TAG, "getAnimStartRectF: current running index is $runningTaskIndex, $currentScrollInfo")
            }
            // A running task not found in recents (-1) leaves the scroll untouched.
            if (runningTaskIndex != -1) {
                val currentViewIndex = (mRecentsView as? StackPagedViewEx)?.currentPage ?: -1
                val nextViewIndex = (mRecentsView as? StackPagedViewEx)?.nextPage ?: -1
                // After a menu key transition the target page is the next page, otherwise the
                // current page. If that page differs from the running task index, the simulator
                // scroll is moved to that page's offset and forceUI is returned true.
                val viewPagePosition = if (transitionFromMenuKey && abs(
                        nextViewIndex - runningTaskIndex
                    ) > 0
                ) nextViewIndex else currentViewIndex
                if (transitionFromMenuKey && abs(nextViewIndex - runningTaskIndex) > 0 || !transitionFromMenuKey && abs(
                        currentViewIndex - runningTaskIndex
                    ) > 0
                ) {
                    mRecentsView?.let {
                        val newScroll = it.getScrollOffset(viewPagePosition)
                        taskViewSimulator.setScroll(newScroll.toFloat())
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i("", TAG, "getAnimStartRectF: running index is $runningTaskIndex" +
                                    ", current page is $viewPagePosition" +
                                    ". so we should set scroll offset to $newScroll" +
                                    ", and force invisible recents view"
                            )
                        }
                    }
                    forceUI = true
                }
            }
        }

        // The crop rect is mapped through the simulator matrix, copied to avoid NaN entries, then
        // through the inverted home-to-window map, so startRectF ends in home coordinates.
        // windowToHomePositionMap is written here as an output.
        taskViewSimulator.apply(transformParams.setProgress(startProgress))
        val rectF = RectF(taskViewSimulator.currentCropRect)
        taskViewSimulator.applyWindowToHomeRotation(homeToWindowPositionMap)
        startRectF.set(rectF)
        val currentMatrix = taskViewSimulator.currentMatrix
        copyForNoNaNMatrix(currentMatrix).mapRect(startRectF)
        homeToWindowPositionMap.invert(windowToHomePositionMap)
        windowToHomePositionMap.mapRect(startRectF)
        homeAnimationFactory.applyTaskFullRect(windowToHomePositionMap)
        if (mRecentsViewScrollLinked && defferExecuteAnimation) {
            taskViewSimulator.setScroll(currentScroll)
        }
        return forceUI
    }

    /**
     * Mode 1 is matched as the closing target; the first match wins and null means none was found.
     */
    fun getClosingAppTarget(targets: Array<RemoteAnimationTargetCompat?>): RemoteAnimationTargetCompat? {
        for (target in targets) {
            if (target?.mode == 1) {
                return target
            }
        }
        return null
    }

    /**
     * Falls back to the full display size from mDp when no target has mode 1. Otherwise the source
     * container bounds are moved to the target position, keeping their size.
     */
    private fun getClosingSourceWinBounds(targets: Array<RemoteAnimationTargetCompat?>): RectF {
        val rectF = RectF(0f, 0f, mDp.config().widthPx.toFloat(), mDp.config().heightPx.toFloat())
        for (target in targets) {
            if (target?.mode == 1) {
                rectF.set(target.sourceContainerBounds)
                LogUtils.i("", TAG, "getClosingSourceWinBounds: x = ${target.position.x}, y = ${target.position.y}, bounds = $rectF")
                rectF.offsetTo(
                    target.position.x.toFloat(),
                    target.position.y.toFloat()
                )
                return rectF
            }
        }
        return rectF
    }

    @get:JvmName("getCurrentShiftValueProp")
    private val currentShiftValue: Float
        get() {
            // While the spring scroll controller is enabled, attached and running, its final Y
            // spring position is used instead of the raw shift so callers see where the spring
            // will settle.
            return if (TaskWindowSpringScrollController.isEnabled() &&
                mTaskWindowSpringScrollController?.isAttached == true &&
                mTaskWindowSpringScrollController?.isRunning() == true) {
                mTaskWindowSpringScrollController?.getFinalPositionOfScrollYSpring()!!
            } else {
                mCurrentShift.value
            }
        }

    /**
     * Any activity that is not the launcher reports NORMAL.
     */
    private val currentState: LauncherState
        get() = if (mActivity is com.android.launcher.Launcher) {
            (mActivity as com.android.launcher.Launcher).stateManager.state
        } else LauncherState.NORMAL

    /**
     * 控制动画过程中下划的动画位置.
     *
     * @param homeAnimationFactory：home 动画回调
     * @return Float
     */
    fun getDrawerSearchRecyclerViewScrollY(homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory): Float {
        return if(!homeAnimationFactory.isDrawerIcon) 0f else TransitionManager.getDrawerSearchRecyclerViewScrollY(mActivity as? com.android.launcher.Launcher)
    }

    /**
     * Compute the endTarget depend on current float window state.
     */
    private fun getEndTargetForTilingState(): GestureState.GestureEndTarget {
        return if (isNextFloatWindowInTilingState(this.mRecentsView?.nextPage)) GestureState.GestureEndTarget.LAST_TASK
        else GestureState.GestureEndTarget.NEW_TASK
    }

    private fun getEndTargetStateNumber(target: GestureState.GestureEndTarget?, isLeashNull: Boolean): Int {
        // A missing end target maps to 0, so callers always get a number.
        if (target == null) {
            return 0
        }
        val number = target.protoEndTarget.number
        // A non-null target whose proto number is 1 is reported as 5 when a leash is present; with
        // no leash, or any other number, the proto number passes through unchanged.
        return if (isLeashNull || number != 1) {
            number
        } else 5
    }

    /**
     * 根据 useWrapperVelocity 选择速度来源，再按 swipeUpVelocityParam 缩放并限制 Y 方向速度
     * @param velocityPxPerMs PointF
     */
    private fun getFlexibleWindowAnimYVelocity(velocityPxPerMs: PointF): Float {
        // The Y velocity comes from the wrapper when useWrapperVelocity allows it, is scaled by
        // the yVelocityScale range at 0.1, and is then clamped to the maxYVelocity range at the
        // same scale.
        return VelocityUtils.limitVelocity(
            (if (useWrapperVelocity(velocityPxPerMs.y)) mWrapperVelocity else velocityPxPerMs).y * (getVelocityWithScale(mSwipeUpVelocityParam.yVelocityScale[0],
                mSwipeUpVelocityParam.yVelocityScale[1], 0.1f)),
            getVelocityWithScale(mSwipeUpVelocityParam.maxYVelocity[0], mSwipeUpVelocityParam.maxYVelocity[1], 0.1f))
    }

    /**
     * @return Pair<recentsOpenAnimationRecord, openingProgress>
     */
    private val openingRecordAndProgress: Pair<AnimationRecord?, Float?>
        get() {
            // The result of this call is discarded; the record actually used is chosen below.
            if (OplusAnimManager.isReverseToOpenAnimRunning()) {
                mAppTransitionManager?.getAppCloseAnimRecord()
            }

            // The recents record is preferred only while its spring animation is reversing to
            // open; otherwise the app-open record supplies the progress.
            val usingRecord: AnimationRecord? = if (mAppTransitionManager?.getRecentAnimRecord()?.getAnimatorSet()?.rectFSpringAnim?.isReverseToOpen() == true) {
                LogUtils.d(TAG, "getOpeningRecordAndProgress, use recents record due to reverse open");
                mAppTransitionManager?.getRecentAnimRecord()
            } else {
                LogUtils.d(TAG, "getOpeningRecordAndProgress, use app open record")
                mAppTransitionManager?.getAppOpenAnimRecord()
            }

            val recentsAnimRecordId: Int? = mAppTransitionManager?.getRecentAnimRecord()?.animationId
            val appOpenAnimRecordId: Int? = mAppTransitionManager?.getAppOpenAnimRecord()?.animationId
            val progress = usingRecord?.animatorSet?.rectFSpringAnim?.openingWindowProgress
            LogUtils.d(TAG, "getOpeningRecordAndProgress, progress: $progress, recentsAnimRecordId: $recentsAnimRecordId, appOpenAnimRecord: $appOpenAnimRecordId, used record: $usingRecord")

            // If the app-open record was chosen but its animation id is lower than the recents
            // record id, the pair is treated as stale and both values come back null, so callers
            // see no progress and skip the interrupt path.
            if (appOpenAnimRecordId != null && recentsAnimRecordId != null && usingRecord == mAppTransitionManager?.getAppOpenAnimRecord() && appOpenAnimRecordId < recentsAnimRecordId) {
                LogUtils.w(TAG, "getOpeningRecordAndProgress, unexpected record, will try later")
                return Pair(null, null)
            }
            return Pair(usingRecord, progress)
        }

    /**
     * 1. 根据手势state和系统返回的锚点信息设置当前皮套模式下的关闭动画标识，后续用于判断
     * 2. 根据PanoramaToastManager相应动画，用于实现第一次下划走ear动效展示的逻辑。
     */
    private fun getPanoramicAnimFlag(panoramaTargets: Array<RemoteAnimationTargetCompat>): AnimationFlag? {
        val linkAppTarget: RemoteAnimationTargetCompat? = panoramaTargets.firstOrNull()
        var panoramicAnimFlag: AnimationFlag
        // window state 8: the flexible window is in ear state
        val flexibleWindowEndState = linkAppTarget?.panoramicAppInfo?.windowState == 8
        // A simulated slide from back always launches to stand, regardless of the window state.
        if (isSimulateSlideFromBack()) {
            panoramicAnimFlag = AnimationFlag.ICON_LAUNCH_TO_STAND
        } else if (mGestureState.lastTaskTargetChangeToHome) {
            panoramicAnimFlag = if (flexibleWindowEndState) {
                AnimationFlag.SWIPE_TO_EAR
            } else {
                AnimationFlag.TASK_VIEW_LAUNCH_TO_STAND
            }
        } else {
            panoramicAnimFlag = if (flexibleWindowEndState) {
                AnimationFlag.SWIPE_TO_GONE
            } else {
                AnimationFlag.SWIPE_TO_EAR
            }
        }

        val windowAnimatorSet: FlexibleWindowAnimatorSet? = panoramaWindowAnimRunner.getWindowAnimatorSet()
        // A drag animation that has already started forces the ear flag even when the toast path
        // would otherwise return null.
        val forceToEar =
            windowAnimatorSet != null && windowAnimatorSet.animSceneFlag == AnimationFlag.SWIPE_TO_DRAG && windowAnimatorSet.hasEverStarted

        if (LogUtils.isLoggableInfo()) {
            DebugLogger.printLog(
                TAG,
                StringBuilder("GetPanoramicAnimFlag endTarget:").append(mGestureState.getEndTarget())
                    .append(", hasPanoramicWindow():").append(PanoramaUtil.hasPanoramicWindow())
                    .append(", flexibleWindowEarState:").append(flexibleWindowEndState)
                    .append(",panoramicAnimFlag:").append(panoramicAnimFlag).append(",forceToEar:"),
                forceToEar
            )
        }
        // The swipe-up toast logic runs only for a home end target with a panoramic window on V3;
        // in every other case the stored swipe-up time is reset to 0.
        if (PanoramaUtil.supportPanoramicV3() && mGestureState.getEndTarget() === GestureState.GestureEndTarget.HOME
            && PanoramaUtil.hasPanoramicWindow()) {
            val current: Long = System.currentTimeMillis()
            if (flexibleWindowEndState && panoramicAnimFlag === AnimationFlag.SWIPE_TO_GONE) {
                LogUtils.d(
                    TAG,
                    "GetPanoramicAnimFlag current:" + current + ", doubleTapInterval:2500"
                )
                // When the toast is shown for this swipe, the window is left alone (null) unless a
                // drag animation already started, in which case it is still sent to the ear.
                if (PanoramaToastManager.tryShowSwipeUpToastForCurrent(mContext, current)) {
                    return if (forceToEar) AnimationFlag.SWIPE_TO_EAR else null
                }
            } else if (panoramicAnimFlag === AnimationFlag.SWIPE_TO_EAR) {
                // Going to the ear records the current time as the last swipe-up, so a later swipe
                // from the ear state can be measured against it.
                PanoramaToastManager.forceSetSwipeUpTime(current)
                PanoramaToastManager.showToast(mContext, 0)
                return panoramicAnimFlag
            }
        } else {
            PanoramaToastManager.forceSetSwipeUpTime(0L)
        }
        // Once the window is sent away, any pending toast is cancelled.
        if (panoramicAnimFlag === AnimationFlag.SWIPE_TO_GONE) {
            PanoramaToastManager.cancel()
        }
        return panoramicAnimFlag
    }

    // Wraps the target's task info as a single-element task array, or returns null when the target
    // has no task info.
    private fun RemoteAnimationTargetCompat.getRunningTasks(): Array<Task>? {
        val task: ActivityManager.RunningTaskInfo? = this.taskInfo
        if (task != null) {
            return arrayOf(Task.from(Task.TaskKey(task), task, false));
        }
        return null;
    }

    private fun handleInterceptKeyEvent(progress: Float?, needReviseProgress: Boolean = false,
        isFromDown: Boolean = false): Boolean {
        var progress = progress
        LogUtils.d(TAG, "handleInterceptKeyEvent called, raw progress: $progress")
        // The work is posted to the main thread, so the true returned below only means the key
        // event was consumed, not that a revert happened.
        Executors.MAIN_EXECUTOR.execute {
            // A canceled or invalidated handler can no longer revert, unless the device has a
            // navigation bar.
            if ((mCanceled || mStateCallback.hasStates(STATE_HANDLER_INVALIDATED)) && !DisplayController.hasNavigationBar()) {
                LogUtils.e(TAG, "Cannot revert animation for key event as the handler is invalidate")
                return@execute
            }
            val intToRecentsAnimRecord: OplusAnimManager = OplusAnimManager
            // When the multi-app open animation cannot be prepared, the event falls back to a
            // plain back key, except for events that come from a key-down.
            if (!intToRecentsAnimRecord.getMultiAppAnimMergeHelper().prepareMultiAppOpenAnim()) {
                if (!isFromDown) {
                    intToRecentsAnimRecord.getInterceptKeyHelper()
                        .sendBackKeyEvent(mContext)
                }
                return@execute
            }
            // The passed progress can be replaced here by the progress of the current opening
            // record, and that value may be null.
            if (needReviseProgress) {
                progress = openingRecordAndProgress.second
                LogUtils.d(TAG, "handleInterceptKeyEvent, revised progress: $progress")
            }
            // Above the interrupt threshold the running window and opening animations are ended,
            // and a listener waits for the task state to change; at or below it, the client
            // animation proxy is blocked and the current animation is reverted.
            if (progress != null && progress!! > AnimationFeatureHelper.getInstance().getInterruptThreshold()) {
                val openingRecordAndProgress = openingRecordAndProgress
                if (openingRecordAndProgress != null) {
                    val openingRecord = openingRecordAndProgress.first
                    if (openingRecord != null) {
                        val animationRecord = openingRecord.getAnimatorSet()
                        if (animationRecord != null) {
                            val openingSpringAnim: CustomRectFSpringAnim? = animationRecord.rectFSpringAnim
                            if (openingSpringAnim != null) {
                                openingSpringAnim.isReverseToOpen()
                            }
                        }
                    }
                }
                intToRecentsAnimRecord.getMultiAppAnimMergeHelper().multiAppOpenAnimStart()
                TaskStateHelper.addGlobalTaskStateChangeListener(
                    InterceptKeyEventTaskStateListener(
                        this@OplusBaseSwipeUpHandler))
                endRunningWindowAnim(false)
                endOpeningAnim()
            } else {
                mGestureState.setClientAnimProxy(
                    IntegrationRemoteAnimManager.INSTANCE.get()
                        .blockAnimClientProxy)
                onClientProxySettled()
                revertCurrentAnimationIfNeed()
                intToRecentsAnimRecord.getMultiAppAnimMergeHelper().multiAppOpenAnimStart()
            }
        }
        return true
    }

    private fun getVelocityWithScale(min: Float, max: Float, scale: Float): Float {
        return VelocityUtils.getVelocityWithScale(min, max, scale)
    }

    private fun handleKeyBackInRecentEndTarget(): Boolean {
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            val recentsView = getRecentsView()
            val launcherRecentsView: LauncherRecentsView? = if (recentsView is LauncherRecentsView) recentsView else null
            if (launcherRecentsView != null) {
                val runningTaskView: TaskView? = launcherRecentsView.getRunningTaskView()
                val keyTask: Task.TaskKey? = runningTaskView?.mTask?.key
                if (keyTask != null) {
                    // An id of -1 means no task is being removed; only the running task that is
                    // being removed takes this path.
                    if (RecentsViewAnimUtil.mRemovingTaskId == keyTask.id && RecentsViewAnimUtil.mRemovingTaskId != -1) {
                        val taskAnimationManager: TaskAnimationManager? = mTaskAnimationManager
                        if (taskAnimationManager != null && taskAnimationManager.isRecentsAnimationRunning()) {
                            // Home is started only after the recents animation has really
                            // finished, so the launch does not race the running transition.
                            taskAnimationManager.runOnceOnRecentsAnimRealFinish {
                                launcherRecentsView.startHomeFromRecents()
                            }
                            val controller: TaskViewInterruptAnimTouchController? = launcherRecentsView.getTaskViewInterruptAnimTouchController()
                            controller?.finishToRecentsAnimation(this@OplusBaseSwipeUpHandler, getActivityInterface())
                            return true
                        }
                    }
                }
                // Otherwise the running task view is reversed back toward its task; the key is
                // consumed only when a reverse runnable exists.
                val reverseRunnable: TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable? = launcherRecentsView.getTaskViewInterruptAnimTouchController()
                    ?.taskViewReverseAnimRunnable(false, launcherRecentsView.getRunningTaskView(), mToRecentsAnimRecord, getActivityInterface(), this@OplusBaseSwipeUpHandler)
                reverseRunnable?.apply {
                    run()
                    return true
                }
            }

        }
        return false
    }

    init {
        mWrapperVelocity = PointF()
    }

    private fun handleSpecialTaskQuickSwitch(
        isFirstQuickSwitch: Boolean,
        isTopTaskQuickSearch: Boolean,
        isInvalidRunningTask: Boolean
    ) {
        // Runs only on the first quick switch in button-nav mode toward a new task, and only when
        // the normal focus-to-next-page animation can't be used: the top task is quick search, the
        // running task is invalid, or no such animation exists.
        if (isInterceptByQuickSwitchInButtonNavMode && isFirstQuickSwitch && (isTopTaskQuickSearch || isInvalidRunningTask || RecentsViewAnimUtil.focusToNextPageAnim == null) && mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK) {
            val stackPagedViewEx = mRecentsView as? OplusRecentsViewImpl<*, *>
            val nextPage = stackPagedViewEx?.nextPage ?: 0
            // The snap is deferred until page scrolls are initialized, so it isn't computed
            // against stale scroll positions. With no recents view the runnable never queues, so
            // the snap happens at once instead.
            mRecentsView?.runOnPageScrollsInitialized(
                Runnable { this@OplusBaseSwipeUpHandler.snapToNewPage(nextPage) })
            if (mRecentsView == null) {
                snapToNewPage(nextPage)
            }
            // An invalid running task still has a visible surface; it is hidden so it doesn't
            // linger while the new page is shown.
            if (isInvalidRunningTask) {
                hideCurrentSurface()
            }
            // Records the target page and, for the extended recents view, the task id at that page
            // (-1 when no task view is there).
            newPageByQuickSwitch = nextPage
            mRecentsView?.run {
                if (this is OplusRecentsViewImpl<*, *>) {
                    val taskViewAt = mRecentsView?.getTaskViewAt(nextPage)
                    val taskId = taskViewAt?.task?.id ?: -1
                    this.setLastQuickSwitchWithMenuTaskId(taskId)
                }
            }
        }
    }

    private fun hasClosingApps(appTargets: Array<RemoteAnimationTargetCompat>): Boolean {
        return appTargets.any { it.mode == RemoteAnimationTarget.MODE_CLOSING }
    }

    /**
     * In stack layout, when the last task view opened with its target hidden, the window of the
     * running task is made fully transparent before the break-open animation. Null targets or apps
     * end this quietly.
     */
    private fun hideWindowForStackLayoutBeforeBreakOpen(targets: RecentsAnimationTargets?) {
        if (isLastTaskViewOpenHideTarget && CommonSettingsValueProxy.isStackLayout()) {
            val mTargets = targets ?: return
            val apps = mTargets.apps ?: return
            val appsTargetList = apps.filterNotNull().toCollection(ArrayList())
            var targetApp: RemoteAnimationTargetCompat? = null

            // Matches the app target whose task id equals the running task view's key id. If any
            // link in that chain is null, the id stays null and nothing matches.
            for (appCompat in appsTargetList) {
                var taskViewTaskId: Int? = null
                mRecentsView?.also { mView ->
                    mView.runningTaskView?.also { runningTaskView ->
                        runningTaskView.mTask?.also { mTask ->
                            mTask.key?.also {
                                taskViewTaskId = it.id
                            }
                        }
                    }
                }
                if (appCompat.taskId == taskViewTaskId) {
                    targetApp = appCompat
                    break
                }
            }

            targetApp?.also { app ->
                SurfaceControl.Transaction().apply {
                    setAlpha(app.leash, 0f)
                    apply()
                }
            }
        }
    }

    /**
     * Takes the gesture velocity, or the wrapper velocity when useWrapperVelocity allows it, and
     * scales it by how large the window currently is on screen. Each axis is then clamped to its
     * own maximum.
     */
    private fun initAnimStartVelocity(
        anim: CustomRectFSpringAnim, velocityPxPerMs: PointF
    ) {
        val shouldUseWrapperVelocity = useWrapperVelocity(velocityPxPerMs.y)
        val x = if (shouldUseWrapperVelocity) mWrapperVelocity.x else velocityPxPerMs.x
        val scale = anim.getScaleInScreen(mDp.config().heightPx)
        val xVelocityScale = getVelocityWithScale(
            mSwipeUpVelocityParam.xVelocityScale[0],
            mSwipeUpVelocityParam.xVelocityScale[1],
            scale
        )
        val maxXVelocity = getVelocityWithScale(
            mSwipeUpVelocityParam.maxXVelocity[0],
            mSwipeUpVelocityParam.maxXVelocity[1],
            scale
        )
        val finalXVelocity = VelocityUtils.limitVelocity(xVelocityScale * x, maxXVelocity)
        val y = if (shouldUseWrapperVelocity) mWrapperVelocity.y else velocityPxPerMs.y
        val yVelocityScale = getVelocityWithScale(
            mSwipeUpVelocityParam.yVelocityScale[0],
            mSwipeUpVelocityParam.yVelocityScale[1],
            scale
        )
        val maxYVelocity = getVelocityWithScale(
            mSwipeUpVelocityParam.maxYVelocity[0],
            mSwipeUpVelocityParam.maxYVelocity[1],
            scale
        )
        val finalYVelocity = VelocityUtils.limitVelocity(yVelocityScale * y, maxYVelocity)

        // The width velocity uses 1 - scale, so it gets its weight from how far the window has
        // shrunk rather than its remaining size. It is derived from the clamped Y velocity, not
        // from X.
        val widthVelocityScale = getVelocityWithScale(
            mSwipeUpVelocityParam.widthVelocityStrategy[0],
            mSwipeUpVelocityParam.widthVelocityStrategy[1],
            1 - scale
        )
        val finalWidthVelocity = VelocityUtils.limitVelocity(
            finalYVelocity * widthVelocityScale,
            mSwipeUpVelocityParam.maxWidthVelocity
        )
        Log.i(
            TAG,
            "scale：$scale" + " xVelocityScale:" + xVelocityScale + " maxXVelocity:" + maxXVelocity +
                    "yVelocityScale：" + yVelocityScale + " maxYVelocity：" + maxYVelocity + " widthVelocityStrategy：" + widthVelocityScale + " maxWidthVelocity：" + mSwipeUpVelocityParam.maxWidthVelocity
        )
        // The fourth component is passed as zero. The radius velocity is mapped from the final
        // width velocity.
        anim.setVelocity(
            finalXVelocity,
            finalYVelocity,
            finalWidthVelocity,
            0f,
            anim.mapRatioVelocity(
                finalWidthVelocity,
                mSwipeUpVelocityParam.maxRadioVelocity
            )
        )
    }

    /**
     * Maps a scale to drag progress through mDragLengthFactor. Example: a scale of 0.5 with a
     * factor of 2 gives 1.0.
     */
    private fun initTransitionEndpointsScale(scale: Float): Float {
        return scale * mDragLengthFactor
    }

    private fun initTriggerPanelTransition() {
        val triggerPanel = triggerPanel
        val transitionFromMenuKey = transitionFromMenuKey
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "RapidReaction",
                TAG,
                "initTriggerPanelTransition: triggerPanel = $triggerPanel, transitionFromMenuKey = $transitionFromMenuKey"
            )
        }
        // Grouped (split) task views never get a trigger panel transition.
        if ((mRecentsView as? OplusRecentsViewImpl<*, *>)?.currentPageTaskView is OplusGroupedTaskView) {
            return
        }

        // The panel is skipped when the transition came from the menu key.
        if (triggerPanel != null && !transitionFromMenuKey) {
            // 2 when both one-putt and rapid reaction are offered, otherwise 1
            val type = if (isSplitAndFloatTriggerPanel) 1 else {
                if (canSupportedOnePutt == true && canSupportedRapidReaction == true) {
                    2
                } else {
                    1
                }
            }
            val triggerPanelMode =
                if (canSupportedRapidReaction == true) OnePuttUtils.SingleOptionsType.FLOATING_WINDOW else OnePuttUtils.SingleOptionsType.ONE_PUTT
            triggerPanel.apply {
                this.refreshRotationIfNeed()
                this.updateRotationIfAppRotationChange(
                    mRemoteTargetHandles[0].taskViewSimulator.orientationState.recentsActivityRotation,
                    mRemoteTargetHandles[0].taskViewSimulator.orientationState.touchRotation
                )
                this.initAnimation(
                    TriggerPanelTransitionCallback(this@OplusBaseSwipeUpHandler), type,
                    triggerPanelMode
                )
                // The animation lasts twice the transition drag length. Its interpolator is scaled
                // by mDragLengthFactor so that panel progress follows the drag factor. Example: a
                // factor of 0.5 makes full drag reach a panel progress of 0.5.
                triggerPanelTransitionController =
                    PendingAnimation((mTransitionDragLength * 2).toLong()).apply {
                        addFloat(
                            triggerPanel,
                            AnimationUtils.Properties.TRIGGER_PANEL_ENTER,
                            0f,
                            1f,
                            Interpolators.LINEAR
                        )
                    }.createPlaybackController()
                triggerPanelTransitionController?.dispatchSetInterpolator {
                    mDragLengthFactor * it
                }
                triggerPanelTransitionController?.dispatchOnStart()
                updateTriggerPanelTransitionProgress()
                // Resets the panel once the handler is invalidated, so a stale panel state doesn't
                // outlive the gesture.
                mStateCallback.runOnceAtState(STATE_HANDLER_INVALIDATED) {
                    resetTriggerPanelOnStateInvalidated()
                }
            }
        }
    }

    private fun resetTriggerPanelOnStateInvalidated() {
        resetTriggerPanel()
    }

    /**
     * Despite its name, this returns the open folder, or null. It falls back to the created
     * activity when mActivity isn't a Launcher.
     */
    private fun isFolderOpenForKeyIntercept(): Folder? {
        var launcher = mActivity as? Launcher
        if (launcher == null) {
            launcher = mActivityInterface.getCreatedActivity() as? Launcher
            if (launcher == null) {
                return null
            }
        }
        return Folder.getOpen(launcher)
    }

    /**
     * Computed lazily on the first call and then cached for the life of the handler.
     */
    private fun isInSplitScreenMode(): Boolean? {
        if (isInSplitScreenMode == null) {
            isInSplitScreenMode = this.inSplitScreenMode()
        }
        return isInSplitScreenMode
    }

    private fun endWindowAnimOnLauncherBack() {
        endRunningWindowAnim(false)
    }

    private fun keepTaskIdAndFinishToApp(
        keepTaskId: Ref.IntRef,
        controller: RecentsAnimationController
    ) {
        OplusAnimManager.getMultiOpenPreStartHelper().setKeepTaskId(keepTaskId.element)
        controller.finishAnimationToApp()
    }

    /**
     * Any NaN edge makes the rect invalid; infinities are not checked.
     */
    fun isInvalidRectF(rectF: RectF): Boolean {
        return rectF.left.isNaN() || rectF.top.isNaN() || rectF.right.isNaN() || rectF.bottom.isNaN()
    }

    private fun isSimulateToRecents(): Boolean {
        val isSimulateToRecents =
            (mGestureState as? OplusGestureState)?.simulateSlideToRecents ?: false
        LogUtils.d("", TAG, "isSimulateToRecents: $isSimulateToRecents")
        return isSimulateToRecents
    }

    private fun isUpInGoHomeRegion(upPos: PointF?): Boolean {
        return upPos != null && mGoHomeRegion.contains(upPos.x, upPos.y)
    }

    /**
     * The taskbar overview threshold applies only to a non-fling, unpaused gesture in fully
     * gestural mode, with a transient taskbar that was stashed when the gesture began.
     */
    private fun isUseTaskbarOverviewThreshold(isFlingY: Boolean): Boolean {
        return !isFlingY && mDeviceState.isFullyGesturalNavMode && !mIsMotionPaused && TaskbarStateUtils.isTransientTaskbarPresent() && this.isTaskbarStashedOnGestureStarted
    }

    /**
     * A fold change cancels or settles the gesture according to its current end target. With no
     * target yet, a started gesture goes back to the app. For NEW_TASK, it goes back to the app
     * only if the page didn't move and no new task was started. For RECENTS, it finishes to
     * recents and detaches recents from the app window.
     */
    private fun onFoldStateChanged(isFold: Boolean?) {
        mFoldStateHasChanged = true
        LogUtils.i("", TAG, "mFoldStateChangeCallback, endTarget=$endTarget, remove STATE_START_NEW_TASK")
        when (endTarget) {
            null -> {
                if (hasGestureStart()) {
                    mRecentsAnimationController?.finish(false, null)
                }
            }
            GestureState.GestureEndTarget.NEW_TASK -> {
                if (RecentsViewAnimUtil.isRecentsAnimationRunning) {
                    val stackRecentsView = mRecentsView
                    stackRecentsView?.let {
                        val nextPage = it.nextPage
                        val lastAppearedPage = getLastAppearedTaskIndex()
                        val hasStartedNewTask = this.hasStartedNewTask()
                        if (nextPage == lastAppearedPage && !hasStartedNewTask) {
                            mRecentsAnimationController?.finish(false, null)
                        }
                    }
                }
            }
            GestureState.GestureEndTarget.RECENTS -> {
                mRecentsAnimationController?.finish(true, null)
                mAnimationFactory?.setRecentsAttachedToAppWindow(false, false)
            }
            else -> {}
        }
        // Always drops any pending start of a new task after a fold change, so no launch runs
        // against the changed display.
        mStateCallback?.apply {
            if (hasStates(STATE_START_NEW_TASK)) {
                clearState(STATE_START_NEW_TASK)
            }
        }
    }

    /**
     * Finishes the pending remote transition when the targets contain a task that needs closing.
     * @return true if such a closing target was found and handled
     */
    private fun mergeClosingAnimation(targets: Array<RemoteAnimationTarget>, finishedCallback: IRemoteTransitionFinishedCallback?): kotlin.Boolean {
        val closingTarget: RemoteAnimationTarget? = getNeedClosingTargets(targets)
        if (closingTarget != null) {
            LogUtils.d(TAG, "mergeClosingAnimation: taskId=" + closingTarget.taskId)
            // Checked before the opening case, so a task whose closing animation already ended is
            // finished without touching the multi-app merge helper.
            if (OplusAnimManager.getAnimController().isClosingAnimAndAnimClosed()) {
                val runningTaskInfo: TaskInfo? = OplusAnimManager.getAnimController().getRunningTaskInfo()
                if (runningTaskInfo != null && runningTaskInfo.taskId == closingTarget.taskId) {
                    LogUtils.d(TAG, "recents animation isClosingAnimAndAnimClosed")
                    ListenRecentAnimSurfaceControl.revertModifiedSC()
                    needFinishRemoteTransitionForPreStart(finishedCallback)
                    mAppToHomeAnimRecord?.getIconLayerHolder()?.resetRecentReverseOpts()
                    return true
                }
            }
            if (OplusAnimManager.getAnimController().isOpeningAnim()) {
                val runningTaskInfo: TaskInfo? = OplusAnimManager.getAnimController().getRunningTaskInfo()
                if (runningTaskInfo != null && runningTaskInfo.taskId == closingTarget.taskId) {
                    // If the multi-app open animation cannot be prepared, the remote transition is
                    // not finished here, unlike the other branches; only the modified surface
                    // controls are reverted.
                    if (!OplusAnimManager.getMultiAppAnimMergeHelper().prepareMultiAppOpenAnim()) {
                        // Every path through this method that finds a closing target calls
                        // revertModifiedSC and returns true; the caller treats true as "transition
                        // consumed", so the only false result is when no closing target exists.
                        ListenRecentAnimSurfaceControl.revertModifiedSC()
                        LogUtils.d(TAG, "recents animation had finished")
                        return true
                    }
                    // Remembers which task's opening animation is being merged back to recents;
                    // the order below matters: surfaces are reverted and the remote transition
                    // finished before the current animation is reverted and the multi-app open
                    // animation starts.
                    mMergeBackAnimationToRecentsTaskId = closingTarget.taskId
                    DisplayDensityLogger.log(mMergeBackAnimationToRecentsTaskId, "revert opening animation mMergeBackAnimationToRecents :", TAG)
                    ListenRecentAnimSurfaceControl.revertModifiedSC()
                    needFinishRemoteTransitionForPreStart(finishedCallback)
                    revertCurrentAnimationIfNeed(true)
                    OplusAnimManager.getMultiAppAnimMergeHelper().multiAppOpenAnimStart()
                    return true
                }
            }
            // Reached when the closing target matches neither the running closing nor opening
            // animation; the transition is still finished so the caller is never left waiting on
            // it.
            LogUtils.d(TAG, "no Task opening!!")
            ListenRecentAnimSurfaceControl.revertModifiedSC()
            needFinishRemoteTransitionForPreStart(finishedCallback)
            return true
        }
        return false
    }

    private fun mergeTaskIfNeeded(openTarget: RemoteAnimationTarget?, finishedCallback: IRemoteTransitionFinishedCallback?): kotlin.Boolean {
        if (!RemoteAnimInflectUtil.needMergeTask(openTarget)) {
            return false
        }
        // needMergeTask returned true, so the target is treated as non-null from here on.
        openTarget!!

        val taskLeash: SurfaceControl? = RemoteAnimInflectUtil.getTaskLeashFromRemoteTarget(openTarget)
        LogUtils.d(
            "",
            TAG, "onTaskAppeared, just merge the task leash: " + taskLeash
        )
        mGestureState.updateLastStartedTaskId(openTarget.taskId)
        // Uses a fresh transaction for the merge and applies it before finishing the transition,
        // so the leash change is committed first.
        val t: SurfaceControl.Transaction = SurfaceControl.Transaction()
        OplusAnimManager.getMultiAppAnimMergeHelper().mergeTaskChange(
            t,
            openTarget.taskId,
            taskLeash,
            mRemoteTargetHandles[0].getTransformParams().getTargetSet().unfilteredApps
        )
        t.apply()
        needFinishRemoteTransitionForPreStart(finishedCallback)
        return true
    }

    /**
     * With no callback from the transition, completion is routed through the multi-open pre-start
     * helper instead; exactly one of the two is signalled.
     */
    private fun needFinishRemoteTransitionForPreStart(finishedCallback: IRemoteTransitionFinishedCallback?) {
        if (finishedCallback != null) {
            finishedCallback.onTransitionFinished(null, null)
        } else {
            OplusAnimManager.getMultiOpenPreStartHelper().invokeMultiOpenRemoteFinishCb(true)
        }
    }

    private fun notifyAssistantScreenRecentsAnimationFinished() {
        // Runs at most once per start: the flag is cleared before any work, and a null or false
        // flag returns early.
        if (mAssistantStartAndFinish != true) {
            if (LogUtils.isLoggableInfo()) {
                AnimLogPrinter.log("notifyAssistantScreenRecentsAnimationFinished return, caller:", Debug.getCallers(5), TAG)
            }
            return
        }
        mAssistantStartAndFinish = false
        val iconLeash: SurfaceControl? = mRemoteTargetHandles?.get(0)?.getTransformParams()?.getTargetSet()?.unfilteredApps?.let { RemoteAnimationUtil.getIconLeash(it) }
        var viewLeash: SurfaceControl? = iconLeash
        // An invalid leash is passed on as null, which also changes the end-target number computed
        // from it.
        if (iconLeash == null || !iconLeash.isValid()) {
            viewLeash = null
        }
        val endTargetNumber: kotlin.Int = getEndTargetStateNumber(endTarget, viewLeash == null)
        if (LogUtils.isLoggableInfo()) {
            LauncherLog.log("notifyAssistantScreenRecentsAnimationFinished(), endTarget:", endTargetNumber, "", TAG)
        }
        val recentsAnimationFinishedBundle: Bundle = Bundle()
        recentsAnimationFinishedBundle.putObject("viewLeash", viewLeash)
        recentsAnimationFinishedBundle.putInt("endTarget", endTargetNumber)
        val overlayManager: LauncherOverlayManager? = (mActivity as? Launcher)?.getOverlayManager()
        // End target 5 is delivered synchronously on the calling thread; all others are posted to
        // the UI helper executor, and leash removal is then posted back to the main executor.
        if (endTargetNumber == 5) {
            // A false result means the overlay did not take the leash, so it is removed here; a
            // null result (no overlay of that type) removes nothing.
            if ((overlayManager as? LauncherCallbacksImp)?.onRecentsAnimationFinished(recentsAnimationFinishedBundle) == false) {
                removeViewLeash(viewLeash)
            }
        } else {
            OplusExecutors.getUI_HELPER_EXECUTOR().post {
                if ((overlayManager as? LauncherCallbacksImp)?.onRecentsAnimationFinished(recentsAnimationFinishedBundle) == false) {
                    Executors.MAIN_EXECUTOR.post { removeViewLeash(viewLeash) }
                }
            }
        }
    }

    // Back key while the overview toggle's recents animation is still running.
    private fun onBackKeyWhenOverviewToggleRunning(launcher: Launcher) {
        val nextPageTaskView: TaskView? = mRecentsView?.getNextPageTaskView()
        val recentsAnimRunning: Boolean? = mTaskAnimationManager?.isRecentsAnimationRunning()
        LogUtils.i(
            TAG,
            "notifyInterceptKeyEvent. overviewToggleRecentsRunning!recentsAnimRunning:" + recentsAnimRunning + ", nextPageTaskView:"
                    + nextPageTaskView + ", endTarget:" + endTarget
        )
        if (recentsAnimRunning != true) {
            return
        }
        val currentEndTarget: GestureState.GestureEndTarget? = endTarget
        // Because RECENTS already excludes NEW_TASK, this only proceeds when the end target is
        // RECENTS and handleKeyBackInRecentEndTarget did not consume the key.
        if ((currentEndTarget != GestureState.GestureEndTarget.NEW_TASK || nextPageTaskView == null)
            && currentEndTarget == GestureState.GestureEndTarget.RECENTS && !handleKeyBackInRecentEndTarget()
        ) {
            // Hides the remote task surfaces only once both the screenshot is captured and its
            // view is shown.
            mStateCallback.runOnceAtState(
                AbsSwipeUpHandler.STATE_CAPTURE_SCREENSHOT or AbsSwipeUpHandler.STATE_SCREENSHOT_VIEW_SHOWN
            ) {
                val remoteTaskViewSimulators: Array<TaskViewSimulator>? = getRemoteTaskViewSimulators()
                remoteTaskViewSimulators?.forEach { simulator ->
                    endLauncherTransitionController(true)
                    simulator.setNeedHideSurface(true)
                }
            }
            onSettledOnEndTarget()
            // The back press is deferred until the recents animation really finishes, and only
            // applied if the launcher is then in OVERVIEW.
            mTaskAnimationManager?.runOnceOnRecentsAnimRealFinish {
                val stateManager: StateManager<LauncherState>? = launcher.getStateManager()
                val state: LauncherState? = stateManager?.getState()
                if (state == LauncherState.OVERVIEW) {
                    LauncherState.OVERVIEW.onBackPressed(launcher)
                } else {
                    LogUtils.w(
                        TAG,
                        "notifyInterceptKeyEvent. onBackPressed when recents anim finished, but invalidated launcher state!"
                    )
                }
            }
        }
    }

    private fun endAppTransitionAndSendBackKey() {
        val recentsView: View? = getRecentsView()
        val launcher: BaseQuickstepLauncher = com.android.launcher.Launcher.getLauncher(recentsView?.getContext())
        val appTransitionManager: QuickstepTransitionManager? = launcher.getAppTransitionManager()
        // The back key is sent from the transition-end callback, so it follows the end of the app
        // transition rather than racing it.
        appTransitionManager?.endAppTransition(false) { _ ->
            OplusAnimManager.getInterceptKeyHelper().sendBackKeyEvent(mContext)
        }
        endRunningWindowAnim(false)
    }

    private fun onKeyInterceptWithoutLaunchAnim() {
        LogUtils.d(TAG, "Key intercept, No launch anim running.")
        val openFolder: Folder? = isFolderOpenForKeyIntercept()
        if (openFolder != null) {
            closeOpenFolderIfNeeded(openFolder)
        }
        // In a flexible task view the window animation is ended before the back key is sent.
        if (SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
            endRunningWindowAnim(false)
            OplusAnimManager.getInterceptKeyHelper().sendBackKeyEvent(mContext)
        }
    }

    private fun scaleByDragLengthFactor(progress: Float): Float {
        // Example: progress 0.5 with a drag length factor of 2 gives 1.0.
        return progress * mDragLengthFactor
    }

    private fun onDisplacementBeginMoving() {
        // The zoom window is hidden at most once per handler: the flag is set after hiding, on the
        // background executor, and it is volatile because it is read on another thread.
        if (!PanoramaUtil.supportPanoramic() && !mIsNotifyHideZoomWindow) {
            OplusExecutors.getBACKGROUND_EXECUTOR().execute {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onDisplacementBeginMoving, hideZoomWindow.....")
                }
                OplusZoomWindowManager.getInstance().hideZoomWindow(12)
                setNotifyHideZoomWindow(true)
            }
        }
        // Movement while a swipe is still being detected restarts the intercept helper's timeout
        // so detection is not abandoned mid-gesture.
        if (OplusInputInterceptHelper.INSTANCE.get().gestureState
            == OplusInputInterceptHelper.State.SWIPE_DETECTING
        ) {
            OplusInputInterceptHelper.INSTANCE.get().rescheduleTimeoutRunnable()
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onDisplacementBeginMoving...")
        }
    }

    private fun exitFastFreezerOnGestureCancelled() {
        // Failures from exiting the fast freezer are logged and swallowed so they never abort
        // gesture cancellation.
        val result = runCatching {
            OplusHansFreezeManager.getInstance().exitFastFreezer(mContext, "OLauncher-onGestureCancelled")
        }
        result.exceptionOrNull()?.let { DebugLog2.log("exitFastFreezer cancel error: ", TAG, it) }
    }

    private fun exitFastFreezerOnGestureEnded() {
        // Same as the cancelled path, with a distinct reason string and log message for the ended
        // gesture.
        val result = runCatching {
            OplusHansFreezeManager.getInstance().exitFastFreezer(mContext, "OLauncher-onGestureEnded")
        }
        result.exceptionOrNull()?.let { DebugLog2.log("exitFastFreezer end error: ", TAG, it) }
    }

    private fun enterFastFreezer() {
        runCatching {
            // Asks for a fast freeze with a 1500 ms duration. A failure is only logged, so gesture
            // start is never interrupted.
            OplusHansFreezeManager.getInstance().enterFastFreezer(mContext, null, 1500L, "OLauncher-onGestureStarted")
        }.onFailure {
            DebugLog2.logError("enterFastFreezer error: ", TAG, it)
        }
    }

    private fun sendRecentsBroadcastIfOshare() {
        val topTask = TopTaskTracker.INSTANCE.get(mContext).getCachedTopTask(false).topTask
        val lastTopActivity = topTask?.topActivity

        val componentName = ComponentName("com.coloros.oshare", "com.oplus.oshare.ui.ShareActivity")

        LogUtils.d("", TAG, "lastTopActivity:$lastTopActivity ,componentName :$componentName")

        // The broadcast is sent only when the cached top activity is exactly the share activity.
        if (componentName == lastTopActivity) {
            val intent = Intent("com.android.launcher.action.ACTION_ENTER_RECENTS_APP").apply {
                `package` = "com.coloros.oshare"
                putExtra("recents_key", 1)
            }
            LogUtils.d("", TAG, "lastTopActivity sendRecentsAppBroadcast: send ACTION_ENTER_RECENTS_APP")
            mContext.sendBroadcast(intent)
        }
    }

    private fun handleRecentsAnimationStart(runOnStateGestureStarted: Runnable, targets: RecentsAnimationTargets) {
        runOnStateGestureStarted.run()

        DebugLogHelper.log("quansoumh: mClosingPkg=", mClosingPkg, "", TAG)

        (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setClosingPkg(mClosingPkg)

        val secondTaskView = getRecentsView()?.getTaskViewAt(1)
        val secondTaskPkg = secondTaskView?.task?.packageName
        val secondTaskComp = secondTaskView?.task?.topActivity

        // Reload when the closing app or the previous one is a quick search box and the next task is one too
        mNeedForceReload = !(!mNeedForceReload && mLastClosingPkg == mClosingPkg) &&
                (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent) ||
                        OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mLastClosingPkg, mLastClosingTopActivityComponent)) &&
                OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(secondTaskPkg, secondTaskComp)

        // The last closing package and component are recorded only after the reload decision
        // above, because that decision compares the new values against the previous gesture's
        // values.
        mLastClosingPkg = mClosingPkg
        mLastClosingTopActivityComponent = mClosingTopActivityComponent

        if (mNeedForceReload) mRecentsView?.forceReload()

        if ((OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent) ||
                OplusSpecialListHelper.getInstance().isSupportTranslucentPkg(mClosingPkg, mClosingTopActivityComponent) ||
                OplusSpecialListHelper.getInstance().isBrowserSearchPkg(mClosingPkg, mClosingTopActivityComponent)) &&
            mRecentsView != null) {
            QuickSearchBoxAnim().startHideAssistantScreen(targets, mRecentsView!!, mClosingPkg ?: "")

            if (mIsLikelyToStartNewTask) {
                createQuickSearchBoxBlurAnimIfNeeded()
                mQuickSearchBoxBlurAnim?.animateToFinalPosition(1.0f)

                // A quick search box leash goes to the bottom layer and the other special packages
                // go to the top layer. Nothing is scheduled when there is no closing leash.
                if (closingTarget?.leash != null) {
                    val applier = SurfaceTransactionApplier(this.mRecentsView)
                    val transaction = SurfaceTransaction()
                    if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent)) {
                        transaction.forSurface(closingTarget?.leash).setLayer(Int.MIN_VALUE)
                    } else {
                        transaction.forSurface(closingTarget?.leash).setLayer(Int.MAX_VALUE)
                    }
                    applier.scheduleApply(transaction)
                }
            }
        }
    }

    fun onSelectProgressChange(fraction: Float, startScale: Float, endScale: Float, updateWindowPosition: Boolean) {
    }

    private fun addSchedAssistEndCallback() {
        addPageTranstionEndCallback(Runnable {
            LauncherBooster.getCpu().exitSetSchedAssistScene()
        })
    }

    private fun maybeUpdateRecentsAttachedStateOnEnd() {
        maybeUpdateRecentsAttachedState(false)
    }

    private fun setPipAnimationTypeToAlpha() {
        SystemUiProxy.INSTANCE.get(this.mContext).setPipAnimationTypeToAlpha()
    }

    private fun notifySwipeToRecentFinished() {
        SystemUiProxy.INSTANCE.get(this.mContext).notifySwipeToRecentFinished()
    }

    private fun runSetResumeState() {
        mSetResumeStateRunnable?.run()
    }

    /**
     * Runs the pending listener at most once and then clears it, so a later completion cannot
     * replay it.
     */
    private fun handleThumbnailUpdateComplete(taskId: Long) {
        LogUtils.i(TAG, "onThumbnailUpdateComplete($taskId) execute listener")
        isUpdatingThumbnail = false
        thumbnailUpdateCompleteListener?.run()
        thumbnailUpdateCompleteListener = null
    }

    private fun handleThumbnailUpdateStart() {
        LogUtils.i(TAG, "onThumbnailUpdateStart")

        if (isRecentEndTarget()) {
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setSwipeUpHandler(WeakReference(this))
        }

        // The flag is set after the handler is registered with the recents view. Registration
        // happens only when the gesture ends in recents.
        isUpdatingThumbnail = true
    }

    private fun setStateCurrentTaskFinished() {
        mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED)
    }

    fun onViewScroll(rv: OplusRecentsViewImpl<*, *>, fraction: Float, start: Int, end: Int) {
        // Current-scroll updates are blocked while the translation is set directly and are always
        // re-enabled afterwards.
        rv.disallowUpdateCurrentScroll(true)
        // Interpolates linearly between start and end. For example, start 0, end 200 and fraction
        // 0.25 give 50.
        val scrollValue = start + (end - start) * fraction
        orientationHandler.setPrimary(rv, PagedOrientationHandler.STACK_CONTAINER_TRANS_TO, scrollValue)
        rv.disallowUpdateCurrentScroll(false)
    }

    private fun handleWindowAnimationEnd() {
        if (mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK) {
            LogUtils.i("", TAG, "bottom swipe to switch apps")

            val info = mGestureState.homeIntent.component

            val processName = "com.android.launcher"
            val isFromDesktop = TextUtils.equals(info?.packageName, processName)

            if (isFromDesktop) {
                // The launcher can be gone by the time the window animation ends. In that case the
                // system UI state is left unchanged.
                if (recentsView == null || recentsView?.context !is com.android.launcher.Launcher) {
                    LogUtils.i("", TAG, "launcher has destroyed")
                } else {
                    val launcher = com.android.launcher.Launcher.getLauncher(recentsView?.context)
                    // uiMode is masked to its night bits so the other mode flags do not affect the
                    // comparison.
                    val isNightMode = (launcher.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    val finalColor = launcher.getColor(R.color.launcher_navigation_background_color)
                    // Light system bar icons are requested only when the navigation background
                    // color is light and night mode is off.
                    launcher.systemUiController.updateUiState(0, !(ColorUtils.isColorDark(finalColor) || isNightMode))
                }
            }
        }

        // On tablets with the light OS feature, a swipe home from a camera package also notifies
        // the CPU booster.
        if (mGestureState.endTarget == GestureState.GestureEndTarget.HOME) {
            val lastPkg = mGestureState?.runningTask?.topTask?.topActivity?.packageName
            if (OplusCameraLaunchUtil.isCameraPackage(lastPkg) && AppFeatureUtils.isLightOSTablet()) {
                LauncherBooster.getCpu().notifyWhenSwipeToHome(lastPkg, false)
            }
        }

        if (mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK && SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
            val launcher = mActivity as? com.android.launcher.Launcher
            launcher?.integrationUIManager?.closeAnimResetContainerAlpha()
        }

        mRecentsView?.alpha = 1.0f
        mActivity?.stateManager?.clearSkipDrawWorkspaceFlags()

        if (mRecentsView is OplusRecentsViewImpl<*, *> && mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS && !LauncherAnimConfig.isLevelBOrBPlus()) {
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setControlViewVisibleWithAnimation(2)
        }

        AppSwipeToRecentContinuationHelper.pendingExecuteAfterContinuation {
            resetTriggerPanelOnEnd()
        }

        // The status bar is shown again unless the gesture went to recents or an
        // app-to-home-to-recents animation is still running.
        if (mGestureState.endTarget != GestureState.GestureEndTarget.RECENTS && !RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning) {
            SystemBarHelper.notifyStatusBarHidden(false)
        }

        (mRecentsView as? OplusRecentsViewImpl<*, *>)?.booster?.setIsGestureRunning(false)

        if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
            // Boosts surface composition for 600 ms when the gesture ends in recents.
            GestureBooster.openSf(600, true)
        }

        // windowAnimationEnded makes the assistant-screen finish notification fire at most once
        // per handler, even if this end path runs again.
        if (RemoteAnimationUtil.isBackToAssistantSupported() && !windowAnimationEnded) {
            windowAnimationEnded = true
            notifyAssistantScreenRecentsAnimationFinished()
        }

        if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
            LauncherJankManager.gfxEnd(LauncherJankManager.JankScene.ENTER_RECENTS_FROM_APP)
        }

        val configurationRunnable = WindowAnimationEndRunnable(this)
        val isPageInTransitionValue = (mActivity as? Launcher)?.workspace?.isPageInTransition ?: false

        // When the workspace is mid page transition, the end work waits for that transition to
        // finish. Otherwise it waits for the swipe-to-recents continuation.
        if (isPageInTransitionValue) {
            (mActivity as Launcher).workspace.addPageTransitionEndCallback("OpluseBaseSwipeUpHandler#onWindowAnimationEnd2") {
                configurationRunnable.run()
            }
        } else {
            AppSwipeToRecentContinuationHelper.pendingExecuteAfterContinuation {
                configurationRunnable.run()
            }
        }

        // This flag is cleared, and the spring scroll controller detached, only after all the end
        // callbacks above have been queued.
        DisplayUtils.isRemoteAnimationRunning = false

        mTaskWindowSpringScrollController?.detach(this, false)
        mRecentsView?.setWindowAnimationRunning(false)
    }

    private fun resetTriggerPanelOnEnd() {
        resetTriggerPanel()
    }

    private val PAGE_SCROLL_RESET_TIMEOUT_MS = 500L

    private fun pauseLastStartingNewTask(
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        lastStartingTaskId: Int?,
        cancelAnim: Boolean = true
    ) {
        PausedAppCacheUtil.pauseLastStartingNewTask(swipeUpHandler, lastStartingTaskId, cancelAnim)
    }

    /**
     * 震动反馈
     */
    private fun realPerformHapticFeedback() {
        // Devices that support the Luxun vibrator use effect 367; all others fall back to effect
        // 1.
        val code = if (FeatureOption.getSIsSupportLuxunVirbrator()) 367 else 1
        VibrationUtils.vibrate(mContext, code)
    }

    private fun removeViewLeash(connectClientIconSf: SurfaceControl?) {
        LogUtils.i("", TAG, "remove viewLeash by self")
        // A null leash means there is nothing to remove; logging happens first, so the call is
        // recorded either way.
        if (connectClientIconSf == null) {
            return
        }
        // Reparenting to null, hiding and removing are batched in one transaction, so the leash
        // leaves the hierarchy in a single frame.
        val tx = SurfaceControl.Transaction()
        tx.reparent(connectClientIconSf, null)
        tx.hide(connectClientIconSf)
        tx.remove(connectClientIconSf)
        tx.apply()
    }

    private fun resetClientAppState(animate: Boolean) {
        LogUtils.i("", TAG, "resetClientAppState, animate=$animate")
        IntegrationRemoteAnimManager.INSTANCE.get().clientIconSfHelper.notifyToHideIconSurface(
            connectClientIconSf, false, mClientAnimProxy, null
        )
    }

    // Clears the end-target animation state and detaches the listeners of the running window animations
    private fun resetCurrentAnimationState() {
        mGestureState.clearStateIfNeed(GestureState.STATE_END_TARGET_ANIMATION_FINISHED)
        mRecentsView?.setWindowAnimationRunning(false)

        mRunningWindowAnim?.forEach {
            it?.removeAllListeners()
        }

    }

    /**
     * RecentsView 滚动结束后/超时后的状态设置
     */
    fun resetPageScrollState() {
        val finishing = mActivity?.isFinishing == true || mActivity?.isDestroyed == true
        // The activity is going away: just mark scrolling as finished if it isn't yet
        if (finishing) {
            // If the activity is finishing and scrolling is already marked finished, execution
            // falls through and re-arms the timeout and callbacks like the normal path.
            if (!mGestureState.hasState(GestureState.STATE_RECENTS_SCROLLING_FINISHED)) {
                mGestureState.setState(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
                // Returning here skips the timeout and page transition callback, because a
                // finishing activity will not deliver a page transition end.
                return
            }
        }
        // Clearing first makes the runOnceAtState below wait for a new finish instead of firing at
        // once on a stale state.
        mGestureState.clearStateIfNeed(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
        // Removing before posting keeps at most one pending timeout, so repeated calls restart the
        // 500 ms window rather than stacking runnables.
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(rvPageScrollTimeOutRunnable)
        Executors.MAIN_EXECUTOR.handler.postDelayed(rvPageScrollTimeOutRunnable, PAGE_SCROLL_RESET_TIMEOUT_MS)
        // Whichever path sets the finished state first (page transition end, timeout or the null
        // view branch) cancels the pending timeout here.
        mGestureState.runOnceAtState(GestureState.STATE_RECENTS_SCROLLING_FINISHED) {
            resetPageScrollStateRemoveCallback(this)
        }

        mRecentsView?.let {
            // The page transition end is the normal way scrolling finishes; the posted runnable
            // only covers the case where it never arrives.
            it.setOnPageTransitionEndCallback { resetPageScrollStateFinish(this) }
        } ?: run {
            // Without a recents view no page transition will end, so finish scrolling right away
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(rvPageScrollTimeOutRunnable)
            mGestureState.setState(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
        }
    }

    private fun resetPageScrollStateRemoveCallback(handler: OplusBaseSwipeUpHandler<*, *, *>) {
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(handler.rvPageScrollTimeOutRunnable)
    }

    private fun resetPageScrollStateFinish(handler: OplusBaseSwipeUpHandler<*, *, *>) {
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(handler.rvPageScrollTimeOutRunnable)
        handler.mGestureState.setState(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
    }

    private fun resetStateNotQuickSwitch() {
        // The flag is only true for the duration of this synchronous call, so
        // resetStateForAnimationCancel can see it and it never leaks into later resets.
        forceNotChangeStateToQuickSwitch = true
        resetStateForAnimationCancel()
        forceNotChangeStateToQuickSwitch = false
    }

    /**
     * 重置TriggerPanel
     */
    private fun resetTriggerPanel() {
        LogUtils.i(
            "", TAG, "resetTriggerPanel() mCanceled=${mCanceled}")
        triggerPanel?.let { triggerPanel ->
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.removeCurrentScrollChangeListener()
            // While a card is selected, the trigger panel recents animation is rebuilt before
            // scrolling is handed back to touch.
            if (RecentsViewAnimUtil.isInSelected) {
                createRecentsAnimationForTriggerPanel(true, false, 0, 0)
            }
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.disallowScrollByTouch(false)
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.forceUseRealScroll(false)
            triggerPanel.notifyWindowAnimationStateChange(false)
            // A canceled gesture leaves the panel's own state untouched; only the window animation
            // state change is still sent.
            if (!mCanceled) {
                triggerPanel.reset()
            }
            if (!RecentsViewAnimUtil.isInSelected) {
                onTriggerPanelDismissedForCardFirst()
            }
        }
    }

    private fun resetUseRecordXState() {
        val handles = mRemoteTargetHandles
        // Every remote target handle stops using the recorded X offset, so none keeps a stale
        // position.
        for (i in handles.indices) {
            handles[i].taskViewSimulator.needUseRecordX = false
        }
    }

    /**
     * Releases the window animation CPU boost, after the workspace page transition if one is running
     */
    fun resolveHomeAnimEnd(homeAnim: AnimatorPlaybackController?) {
        // The value is null when the activity is not a Launcher or has no workspace, and both
        // cases release the boost at once.
        val pageInTransition = when (val activity = mActivity) {
            is Launcher -> (activity as Launcher).workspace?.let { workspace ->
                workspace.isPageInTransition
            }
            else -> null
        }

        // While a workspace page is still in transition, the boost is held until that transition
        // ends.
        if (pageInTransition != null && pageInTransition) {
            (mActivity as Launcher).workspace.addPageTransitionEndCallback(
                "OplusBaseSwipeUpHandler#resolveHomeAnimEnd"
            ) { resolveHomeAnimEndLambda() }
        } else {
            LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, false)
        }
    }

    private fun resolveSpruceScene(
        appearedTaskTarget: Array<RemoteAnimationTarget>
    ): Boolean {
        // An appeared target from spruce always makes the caller return early; the recents
        // animation is only canceled when the end target is unset, a new task or the last task.
        if (RemoteReflectUtil.isFromSpruce(appearedTaskTarget)) {
            if (mGestureState?.endTarget == null ||
                mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK ||
                mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK) {
                // This flag stays set, so a later new-task target for the same appearance also
                // returns early in the branch below.
                isFromSpruce = true
                // The controller finishes to home before the local animation is canceled and the
                // cancel callback runs with an empty thumbnail map.
                mRecentsAnimationController?.finishAnimationToHome(true)
                cancelCurrentAnimation()
                onRecentsAnimationCanceled(HashMap())
                // Both early returns end the trace section opened by the tasks-appeared callback
                // and undo its surface control changes.
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)

                LogUtils.i(TAG, "onTasksAppearedCallback cancel recents animation because isFromSpruce")
            }
            LogUtils.i(TAG, "onTasksAppearedCallback return because isFromSpruce")
            ListenRecentAnimSurfaceControl.revertModifiedSC()
            return true
        } else if (mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK && isFromSpruce) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            LogUtils.i(TAG, "onTasksAppearedCallback return because isFromSpruce when new task")
            ListenRecentAnimSurfaceControl.revertModifiedSC()
            return true
        }
        return false
    }

    private fun revertCurrentAnimationIfNeed(
        disableReverse: Boolean = false
    ) {
        // With a real simulated up from the back key, a synthetic swipe is injected and none of
        // the state rebuilding below runs.
        if (OplusSimulateEventUtil.realSimulateUpSupportedFromBackKey()) {
            LogUtils.i(TAG, "revertCurrentAnimationIfNeed by real Simulate")
            OplusBaseTouchInteractionService.getInstance()?.simulateUserSwipeGesture(9216)
        } else if (mGestureState is OplusGestureState) {
            LogUtils.i(TAG, "revertCurrentAnimationIfNeed")
            (mGestureState as OplusGestureState).continueLastTaskRecents = (
                (mGestureState as OplusGestureState).getEndTarget() == GestureEndTarget.LAST_TASK || (mGestureState as OplusGestureState).lastTaskTargetChangeToHome
            )
            val service = OplusBaseTouchInteractionService.getInstance()
            service?.createGestureState(
                service.mOverviewComponentObserver, true
            )
            // The running animation must end before the new gesture starts so that the consumer
            // switch does not leave two animations driving the window.
            endRunningAnimForConsumerSwitch(true)
            OplusAnimManager.getAnimController()
                .setOnceGestureProcessing(mGestureState as OplusGestureState)
            mRunningWindowAnim = null
            // forceToHome and simulateSlide mark the following synthetic gesture end as simulated
            // and home-bound.
            forceToHome = true
            simulateSlide = true
            mTaskAnimationManager.notifyRecentsAnimationState(this)
            onGestureStarted(false, false)
            (mGestureState as OplusGestureState).rawActivityInterface.setRecentProxy(object :
                QuickstepTransitionManager.RecentTransitionProxy {
                override fun isBreenoOrSharePage(userId: Int, ignoreUser: Boolean): Boolean {
                    val ci = ((mGestureState as OplusGestureState).runningTask
                        ?: return false)
                    val topTask = ci.topTask ?: return false
                    return (topTask.baseActivity ?: return false).flattenToShortString().let { name ->
                        if (ignoreUser)
                            // With ignoreUser the match is by component name alone; otherwise the
                            // user must also match the closing app, and a closing user id of -1
                            // matches any user.
                            TextUtils.equals(GALLERY_COMPONENT_NAME, name) || TextUtils.equals(CDS_COMPONENT_NAME, name)
                        else
                            (TextUtils.equals(
                                GALLERY_COMPONENT_NAME, name
                            ) || TextUtils.equals(CDS_COMPONENT_NAME, name)
                                    ) && (userId == mClosingAppUserId || mClosingAppUserId == -1)
                    }
                }

                override fun isSameApp(
                    pkgName: String, userId: Int, ignoreUser: Boolean
                ): Boolean {
                    return if (ignoreUser) {
                        TextUtils.equals(pkgName, mClosingPkg)
                    } else {
                        TextUtils.equals(
                            pkgName, mClosingPkg
                        ) && (userId == mClosingAppUserId || mClosingAppUserId == -1)
                    }
                }

                override fun isParallelOpenDisabled(): Boolean {
                    return mGestureState.isFlexibleAnimateToGone || isAnimatingToZoomWindow() || toCapsuleAnim
                }

                override fun finishRecent(
                    reason: ReasonEndTransition, keepContentAnim: Boolean
                ) {
                    if (mDeviceState.isFullyGesturalNavMode || OplusSimulateEventUtil.realSimulateUpSupportedFromHomeKey()) {
                        // Only starting a new app, an overview-consumer touch or a scroll to the
                        // assistant screen finishes the recents animation; every other reason, and
                        // every case outside full gesture navigation without a real simulated home
                        // key, ends the running windows instead, passing keepContentAnim through.
                        if (reason == ReasonEndTransition.START_NEW_APP || reason == ReasonEndTransition.HANDLE_OVERVIEW_CONSUMER_TOUCH || reason == ReasonEndTransition.SCROLL_TO_ASSISTANT_SCREEN) {
                            mFinishRecentsController.accept(reason)
                        } else {
                            mEndRunningWindows.accept(keepContentAnim)
                        }
                    } else {
                        mEndRunningWindows.accept(keepContentAnim)
                    }
                }
            })
            // A negative fling threshold speed simulates a fast upward fling with empty velocity
            // and position points, so the end target is chosen as for a real swipe up.
            onGestureEnded(
                -mContext.resources.getDimension(R.dimen.quickstep_fling_threshold_speed),
                PointF(),
                PointF(),
                true,
                true,
                false,
                disableReverse
            )
            // Input consumption is re-enabled so touches reach the handler while the simulated
            // gesture finishes.
            mInputConsumerProxy.enable(true)
            if (mRecentsAnimationController != null) {
                mRecentsAnimationController.enableInputConsumer()
            }
            if (mActivity != null) {
                // The back arrow is force-hidden so it does not appear during the simulated
                // return.
                (mActivity.rootView as? com.android.launcher3.LauncherRootView)?.setForceHideBackArrow(true)
            }
        }
    }

    /**
     * Runs [action] once the screenshot is captured, taking the screenshot first if needed.
     */
    private fun runAfterScreenshotCaptured(
        scaleDown: Boolean = false,
        action: () -> Unit
    ) {
        // The action waits for STATE_SCREENSHOT_CAPTURED only when that state is not yet set and
        // either no interrupt screenshot has completed or a scaled-down capture is requested;
        // otherwise it runs at once, on the caller's thread.
        if (!getStateCallback().hasStates(STATE_SCREENSHOT_CAPTURED) && (!isScreenshotCapturedCompleted() || scaleDown)) {
            screenshotForInterrupt(scaleDown)
            // runOnceAtState fires the action a single time when the state is reached, so a
            // repeated call before capture registers a second, separate action.
            getStateCallback().runOnceAtState(STATE_SCREENSHOT_CAPTURED) { action() }
        } else {
            action()
        }
    }

    // 当前运行任务的顶层Activity是否在半透明Activity列表中
    private fun runningTaskIsTranslucent(): Boolean {
        val className = mGestureState.runningTask?.topTask?.topActivity?.className
        // False when there is no top activity or no transition manager.
        return className != null && mAppTransitionManager?.isTranslucentActivityFromClassList(className) == true
    }

    /**
     * 进入最近任务之前截取当前运行任务(分屏时还有另一个任务)的缩略图,并更新到最近任务视图.
     */
    private fun screenshotBeforeToRecent(isQuickSearchBoxPkg: Boolean) {
        // Nothing is captured without animation targets or a controller, or when a snapshot
        // already exists.
        if (!hasTargets()) {
            return
        }
        if (mRecentsAnimationController == null) {
            return
        }
        if (mTaskSnapshot == null) {
            // With interrupt spring animation enabled, capture goes through screenshotForInterrupt
            // instead.
            if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                LogUtils.i(TAG, "enableTaskViewInterruptSpringAnim")
                return
            }
            if (CommonSettingsValueProxy.isStackLayout()) {
                //当已经划到目的地页面或者相差一页的时候,直接返回.
                if (mRecentsView != null) {
                    // A runningTaskIndex of -1 means the running task has no view, and the
                    // stack-layout early exit is skipped.
                    if (mRecentsView.runningTaskIndex != -1) {
                        val runningIndex = mRecentsView.runningTaskIndex.coerceAtLeast(0)
                        // In stack layout no screenshot is taken when the running task is the
                        // first page or the next page is exactly one past it, e.g. runningIndex 2
                        // and nextPage 3.
                        if (runningIndex == 0 || mRecentsView.nextPage - runningIndex == 1) {
                            LogUtils.i(
                                TAG,
                                "screenshotBeforeToRecent(), nextPage=${mRecentsView?.nextPage}, runningTaskIndex=${mRecentsView?.runningTaskIndex}"
                            )
                            return
                        }
                    }
                }
            }

            //如果当前应用是隐藏应用,直接返回.
            if (OplusPrivacyManager.getInstance().isHiddenPkg(mClosingPkg, mClosingAppUserId)) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "screenshotBeforeToRecent(), isHiddenPkg, return. pkg=$mClosingPkg, userId=$mClosingAppUserId"
                    )
                }
                return
            }
            //获取对应的任务ID
            val taskId = mGestureState.runningTaskId
            //分屏时取另一个任务的ID
            var secondTaskId = -1
            val taskView: TaskView? = mRecentsView?.getTaskViewByTaskId(taskId)
            (taskView as? OplusGroupedTaskView)?.getOtherTask(taskId)?.key?.id?.let {
                secondTaskId = it
            }
            // The preview flag is read now, before the background capture, so the main-thread
            // update uses the value from when the screenshot was requested.
            val preStartNewTask = isInPreviewState
            LauncherBooster.getCpu().requestCpuResources(2018)
            LogUtils.i("",
                TAG, """
            screenshotBeforeToRecent(), $taskId, ${secondTaskId}, preIsInPreviewState=$preStartNewTask, nextPage=${mRecentsView?.nextPage}, runningIndex=${mRecentsView?.runningTaskIndex}
            """.trimIndent()
            )
            OplusExecutors.URGENT_TRANSACTION_EXECUTOR.execute {
                // The controller may be cleared between posting and running, so it is checked
                // again on the worker thread.
                if (mRecentsAnimationController == null) {
                    return@execute
                }
                LogUtils.i("", TAG, "screenshotBeforeToRecent(), start")
                val taskSnapshot: ThumbnailData? =
                    mRecentsAnimationController?.screenshotTask(taskId)
                var desTaskSnapshot: ThumbnailData? = null
                if (secondTaskId != -1) {
                    desTaskSnapshot = mRecentsAnimationController?.screenshotTask(secondTaskId)
                }
                val tempSnapshot = taskSnapshot
                // When there is no second task, the second snapshot falls back to the first, so
                // both updateThumbnail calls below always get a snapshot of the same capture.
                val tempDesSnapshot = desTaskSnapshot ?: taskSnapshot
                Executors.MAIN_EXECUTOR.execute {
                    LogUtils.i(
                        "",
                        TAG,
                        "screenshotBeforeToRecent(), update, mRecentsView null ? ${mRecentsView == null}, endTarget=${mGestureState.getEndTarget()}"
                    )
                    ThumbnailData.updateThumbnail(mTaskSnapshot, tempSnapshot)
                    mTaskSnapshot = tempSnapshot
                    mRecentsView?.let {
                        if (CommonSettingsValueProxy.isStackLayout()) {
                            (it.mOrientationHandler == PagedOrientationHandler.PORTRAIT).let { isPortrait ->
                                it.setSwitchToTaskView(preStartNewTask)
                                it.setSwitchToRecents(true)
                                // The switch offset is taken along the paging axis: mTransX in
                                // portrait, mTransY otherwise.
                                it.setTransAtSwitchToTaskView(if (isPortrait) it.mTransX else it.mTransY)
                            }
                        }
                        it.setRunningTaskHidden(false)
                        if (!isQuickSearchBoxPkg) {
                            // The live surface is left visible for the quick search box package.
                            hideCurrentSurface()
                        }
                        it.updateThumbnail(taskId, tempSnapshot, true)
                        // secondTaskId stays -1 outside a grouped task view; that id is still
                        // passed here together with the fallback snapshot.
                        it.updateThumbnail(secondTaskId, tempDesSnapshot, true)
                    }
                }
                // The CPU request made before posting is released here on the worker thread, right
                // after the main-thread update is queued, not after it runs. If the controller was
                // already null, the early return skips this release.
                LauncherBooster.getCpu().releaseCpuResources(2018)
            }
        }
    }

    private fun screenshotBeforeToRecentForInterrupt() {
        if (hasTargets() && mRecentsAnimationController != null && mTaskSnapshot == null) {
            if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                // The interrupt screenshot marks the captured state only when the light interrupt
                // card first-launch feature is on.
                screenshotForInterrupt(AppFeatureUtils.enableLightInterruptCardFirstLaunch())
            } else {
                LogUtils.i(TAG, "screenshotBeforeToRecentForInterrupt skip, not in interrupt process")
            }
        }
    }

    // 截取分屏两个任务的缩略图,并在主线程更新
    private fun screenshotGroupTask(
        taskId: Int, desTaskId: Int
    ) {
        // Both captures run on the caller's thread before the main-thread update is posted.
        val taskSnapshot = mRecentsAnimationController?.screenshotTask(taskId)
        val desTaskSnapshot = mRecentsAnimationController?.screenshotTask(desTaskId)
        Executors.MAIN_EXECUTOR.execute {
            ThumbnailData.updateThumbnail(mTaskSnapshot, taskSnapshot)
            mTaskSnapshot = taskSnapshot
            val update = updateThumbnail(taskId, true)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "",
                    TAG,
                    "screenshotGroupTask(), update=$update, taskIds=[$taskId, $desTaskId], taskSnapshot null ? ${taskSnapshot == null}"
                )
            }
            // The second task's thumbnail is applied only when the gesture ends at home, a new
            // task or recents, and only if it was captured.
            if ((mGestureState.endTarget == GestureEndTarget.HOME || mGestureState.endTarget == GestureEndTarget.NEW_TASK || mGestureState.endTarget == GestureEndTarget.RECENTS) && desTaskSnapshot != null) {
                mRecentsView?.updateThumbnail(desTaskId, desTaskSnapshot, true)
            }
            // When updateThumbnail reports no update, the captured state is set here so anything
            // waiting on STATE_SCREENSHOT_CAPTURED is not left pending.
            if (!update) {
                setScreenshotCapturedState()
            }
            onThumbnailUpdateComplete("screenshotGroupTask updateThumbnail")
        }
    }

    /**
     * With markScreenshotCaptured false, only isScreenshotCapturedCompleted is set and
     * mTaskSnapshot keeps its old value, so waiters on STATE_SCREENSHOT_CAPTURED are not released.
     * Neither flag changes if mRecentsView is null when the update runs.
     */
    fun screenshotForInterrupt(markScreenshotCaptured: Boolean = false) {
        val taskId = mGestureState.runningTaskId
        val switchToTaskView = isInPreviewState
        LauncherBooster.getCpu().requestCpuResources(2018)
        OplusExecutors.URGENT_TRANSACTION_EXECUTOR.execute {
            if (mRecentsAnimationController == null) {
                return@execute
            }
            LogUtils.i(TAG, "screenshotForInterrupt(), start")
            val taskSnapshot = mRecentsAnimationController?.screenshotTask(taskId)
            Executors.MAIN_EXECUTOR.execute {
                LogUtils.i(
                    TAG,
                    "screenshotForInterrupt(), update, mRecentsView null ? ${mRecentsView == null}, endTarget=${mGestureState.getEndTarget()}"
                )
                ThumbnailData.updateThumbnail(mTaskSnapshot, taskSnapshot)
                if (markScreenshotCaptured) {
                    mTaskSnapshot = taskSnapshot
                }
                mRecentsView?.let {
                    it.setSwitchToTaskView(switchToTaskView)
                    it.updateThumbnail(taskId, taskSnapshot, true)
                    if (markScreenshotCaptured) {
                        setScreenshotCapturedState()
                    } else {
                        isScreenshotCapturedCompleted = true
                    }
                }
                mActivityInterface?.appTransitionManager?.lastToRecentsAnimRecord?.launchTaskViews?.allViews?.forEach {
                    // Resets property 5 to 1.0f on every task view in the last to-recents
                    // animation record once the interrupt screenshot is applied.
                    ViewHelper.setTaskViewProperty(it, 5, 1.0f)
                }
            }
            LauncherBooster.getCpu().releaseCpuResources(2018)
        }
    }

    internal fun sendIconSurfaceToAssistantScreen() {
        LogUtils.i("", TAG, "sendIconSurfaceToAssistantScreen()")
        val unfilteredApps = mRemoteTargetHandles?.get(0)?.transformParams?.targetSet?.unfilteredApps
        val iconLeash = if (unfilteredApps != null) {
            RemoteAnimationUtil.getIconLeash(unfilteredApps)
        } else {
            null
        }
        // An invalid leash is sent as null, so the overlay gets either a usable surface or
        // nothing.
        val notFloatIconTarget = iconLeash?.takeIf { it.isValid }
        val bundle = Bundle()
        bundle.putObject("viewLeash", notFloatIconTarget)
        val launcherCallback =
            (mActivity as? Launcher)?.overlayManager as? LauncherCallbacksImp
        launcherCallback?.onRecentsAnimationSurfaceSave(bundle)
        // Ending the window animation and the launcher transition waits for the assistant screen
        // helper, so both run after it calls back, not here.
        SwipeToAssistantScreenHelper.get().setDeferredCallback {
            this.endRunningWindowAnim(
                mGestureState.endTarget == GestureState.GestureEndTarget.HOME
            )
            endLauncherTransitionController()
        }
    }

    private fun setControlViewInvisible() {
        (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setControlViewInvisibleWithAnimation(2)
        (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setControlViewInvisibleWithAnimation(1)
    }

    private fun setClipRatioForBreakAnim(recentView: RecentsView<*, *>?) {
        val recentsView = getRecentsView()
        // The break animation clip ratio applies only in portrait; any other orientation resets it
        // to 0 so an old ratio is not reused.
        if (recentsView?.mOrientationHandler != PagedOrientationHandler.PORTRAIT) {
            recentView?.runningTaskView?.thumbnail?.mVerticalClipRatioForBreakAnim = 0f
            return
        }
        val currentVisibleClip = mRemoteTargetHandles?.get(0)?.taskViewSimulator
            ?.takeIf { !it.needHideSurface }?.adjustedWindowClipRect
        val realWindowRect = mRemoteTargetHandles?.get(0)?.taskViewSimulator
            ?.takeIf { !it.needHideSurface }?.realWindowRect
        // Ratio is the extra height of the visible clip over the real window, relative to the real
        // window. For example, a clip of 1200 px over a 1000 px window gives 0.2. It falls back to
        // 0 when the surface is to be hidden or either rect is missing or empty, which also keeps
        // the division off a zero height.
        recentView?.runningTaskView?.thumbnail?.mVerticalClipRatioForBreakAnim =
            if (currentVisibleClip != null && realWindowRect != null && !currentVisibleClip.isEmpty && !realWindowRect.isEmpty) {
                (currentVisibleClip.height()
                        - realWindowRect.height()).toFloat() / realWindowRect.height()
            } else 0f
    }

    private fun setWindowCropProgress(value: Float) {
        windowCropProgress = value
        RemoteAnimInterrupter.get().setSwipeSceneAnimaProgress(value)
    }

    private fun shouldSkipDeferAnimation(endTarget: GestureState.GestureEndTarget?): Boolean {
        // Skips the deferred animation only when the multi-tap menu is supported and the gesture
        // came from the menu key, and then only if home was pressed or a go-home request meets a
        // RECENTS end target; the && binds tighter than ||, so goBackToHomeIfPossible counts only
        // with RECENTS.
        return AppFeatureUtils.isSupportMultiTapMenu() && transitionFromMenuKey && (isInterceptByHomeKeyPressed || goBackToHomeIfPossible && endTarget == GestureState.GestureEndTarget.RECENTS)
    }

    internal fun snapToNewPage(newPage: Int) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#snapToNewPage($newPage)")
        val recentsView = mRecentsView as? OplusRecentsViewImpl<*, *>
        if (recentsView != null) {
            recentsView.mScroller.setInterpolator(Interpolators.TOUCH_DEFAULT_SECOND_TASK_INTERPOLATOR)
            // Snaps over 350 ms with the second-task interpolator set on the shared scroller
            // before the snap starts.
            recentsView.snapToPage(newPage, 350, recentsView.mScroller)
            val taskView = recentsView.getPageAt(newPage) as? TaskView
            if (taskView != null) {
                // Only a TaskView page has its properties reset; other page types are left as they
                // are.
                recentsView.resetTaskViewPropertyToNormal(taskView)
            }
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    private fun startWallpaperAnimation(type: String, skipIfSameState: Boolean = false) {
        if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation()) {
            LogUtils.d(TAG, "startWallpaperAnimation fail, system animation is disabled")
            return
        }
        if (mActivity is com.android.launcher.Launcher && LauncherAnimConfig.isNewWallPaperAnimationEnable()) {
            val depthController = (mActivity as com.android.launcher.Launcher).depthController
            // With skipIfSameState, an animation is skipped when the wallpaper scale is already
            // 1.0.
            if (skipIfSameState && depthController.currentWallpaperScale == 1.0f) {
                LogUtils.d("", TAG, "Skip wallpaper anim.")
            } else {
                depthController.startWallpaperAnimation(false, type)
            }
        }
    }

    /**
     * Whether the app on screen is still showing its open animation without touch interaction,
     * so the launch may be injected; also tells the transition manager the result.
     */
    private fun supportAppLaunchCanInject(): Boolean {
        val animState = OplusAnimManager.getAnimController().animState
        val isReverseOpenMode = animState == AnimationController.AnimationState.REVERSE_OPEN
                || animState == AnimationController.AnimationState.MULTI_OPEN
                || animState == AnimationController.AnimationState.MULTI_REVERSE_OPEN
        val runningAppProgress = mAppToHomeAnimRecord?.animatorSet?.rectFSpringAnim
        val appOpenAnimRecord =
            (mActivity as? com.android.launcher.Launcher)?.appTransitionManager?.appOpenAnimRecord
        val runningTaskAppAnimInfo = appOpenAnimRecord?.animatorSet?.rectFSpringAnim
        // Injection needs a reverse or multi open state plus one of two records past 0.98 window
        // progress: the app-to-home record reversing back to open, or an app open record that did
        // not start from a task view. A missing open progress counts as 0, which never passes.
        val appLaunchInject = isReverseOpenMode &&
                ((runningAppProgress != null && runningAppProgress.isReverseToOpen()
                        && runningAppProgress.openingWindowProgress > 0.98f)
                        || (appOpenAnimRecord != null && !appOpenAnimRecord.mIsTaskView
                        && (runningTaskAppAnimInfo?.openingWindowProgress ?: 0.0f) > 0.98f))
        (mActivity as? com.android.launcher.Launcher)?.appTransitionManager?.setPanoramicDragAreaNeedInject(
            appLaunchInject
        )
        return appLaunchInject
    }

    private fun switchWindowToTaskViewIfNeed() {
        if (!AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning) {
            LogUtils.i(TAG, "switchWindowToTaskViewIfNeed fail, noAppSwipeToAppContinuationRunning")
            return
        }
        // Swapping the live surface for the task view before its screenshot exists would show an
        // empty thumbnail, so this waits for capture.
        if (!isScreenshotCapturedCompleted) {
            LogUtils.i(TAG, "switchWindowToTaskViewIfNeed fail, is no ScreenshotCapturedCompleted")
            return
        }
        // The current surface is hidden first, then the stable alpha lock is released and the
        // running task view is shown.
        hideCurrentSurface()
        (mRecentsView?.runningTaskView as? OplusTaskViewImpl)?.lockStableAlpha = false
        mRecentsView?.setRunningTaskHidden(false)
    }

    private fun setLastTaskViewOpenHideTarget(newValue: Boolean) {
        isLastTaskViewOpenHideTarget = newValue
        if (LogUtils.isLoggableInfo()) {
            DebugLogUtils.i("change isLastTaskViewOpenHideTarget ", TAG, newValue)
        }
    }

    private fun setNotifyHideZoomWindow(newValue: Boolean) {
        // Repeated writes of the same value return early, so only real changes are logged with
        // their callers.
        if (mIsNotifyHideZoomWindow == newValue) {
            return
        }
        if (LogUtils.isLoggableInfo()) {
            CallerLogUtils.i(
                Debug.getCallers(3), TAG,
                "setNotifyHideZoomWindow last state:"
                        + mIsNotifyHideZoomWindow
                        + ", update state:"
                        + newValue + ", callers:"
            )
        }
        mIsNotifyHideZoomWindow = newValue
    }

    private fun setStatusBarHiddenIfNeed(progress: Float) {
        val displayRotation: Int = mDeviceState.displayRotation
        // Hides the status bar once per handler, only in rotations other than 1 and 3, after
        // progress reaches 0.7, and not for menu-key transitions or cancelled recents animations.
        // The flag is set only when the launcher is in BACKGROUND_APP, so a later call can still
        // hide it.
        if (!isStatusBarHidden && !transitionFromMenuKey
            && displayRotation != 1
            && displayRotation != 3 && !(progress < 0.7f)
            && !recentsAnimatoinCancelled
        ) {
            if (mActivity?.stateManager?.state == LauncherState.BACKGROUND_APP) {
                isStatusBarHidden = true
                SystemBarHelper.notifyStatusBarHidden(true)
            }
            LogUtils.i(
                "RapidReaction",
                TAG,
                "setStatusBarHiddenIfNeed: progress = $progress"
            )
        }
    }

    private fun tryHideClientUI(animate: Boolean, isIntercept: Boolean) {
        // When intercepted, the client stays visible unless the assistant alpha animation is
        // supported, the task is opaque and the capsule is not in break-merge state.
        if (isIntercept && !(LauncherAnimConfig.isSupportSwipeUpAssistantAlphaAnima()
                    && !runningTaskIsTranslucent() && !CapsuleManager.capsuleAnimState
                .isBreakMergeState())
        ) {
            return
        }
        if (mClientAnimProxy == null || !shouldHideClient) {
            return
        }
        // Cleared before the alpha change so the client leash is faded at most once per request.
        shouldHideClient = false
        // Animates only if asked to, and only when an opening animation exists or the assistant
        // alpha animation is unsupported; otherwise the alpha drops to 0 at once.
        val needAnima =
            animate && (hasAppOpeningAnim || !LauncherAnimConfig.isSupportSwipeUpAssistantAlphaAnima())
        IntegrationRemoteAnimManager.INSTANCE.get().setClientAppLeashAlpha(0f, needAnima)
    }

    private fun updateGestureState(type: Int, newState: Boolean) {
        if (mGestureState !is OplusGestureState) {
            return
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                "updateGestureState: type = $type, newState = $newState"
            )
        }
        // Type 0 updates floating window support and type 1 updates split screen mode; other types
        // are ignored. Nothing happens unless the gesture state is an OplusGestureState.
        when (type) {
            0 -> {
                (mGestureState as OplusGestureState).isSupportFloatingWindow = newState
            }
            1 -> {
                (mGestureState as OplusGestureState).isInSplitScreenMode = newState
            }
            else -> {}
        }
    }

    private fun updateLayoutRotation() {
        if (SystemAutoRotateHelper.INSTANCE.get().supportChangeOrientation() && mRecentsView != null) {
            // Returns early when no launcher app state, model or launcher exists yet.
            LauncherAppState.getInstanceNoCreate()?.model?.launcher ?: return
            val recentsViewRotation = mRecentsView?.pagedOrientationHandler?.rotation ?: 0
            val orientationHandlerRotation = mRecentsView?.pagedViewOrientedState?.orientationHandler?.rotation ?: 0
            LogUtils.d(
                TAG,
                "animateToProgressInternal: recentsViewRotation: $recentsViewRotation, orientationHandlerRotation: $orientationHandlerRotation"
            )

            val systemAutoRotateHelper = SystemAutoRotateHelper.INSTANCE.get()
            val topTaskInfo = mGestureState.runningTask
            // Portrait apps that disable orientation force layout rotation 0 while keeping the
            // display rotation. Equal rotations skip the update and the simulator sync below.
            if (systemAutoRotateHelper.isPortraitAppDisableOrientation(topTaskInfo?.topTask?.topActivityInfo)) {
                mRecentsView?.let {
                    val displayRotation = it.pagedViewOrientedState?.displayRotation ?: 0
                    it.setLayoutRotation(0, displayRotation)
                }
            } else {
                if (recentsViewRotation == orientationHandlerRotation) {
                    return
                }
                mRecentsView?.let {
                    val displayRotation = it.pagedViewOrientedState?.displayRotation ?: 0
                    it.setLayoutRotation(recentsViewRotation, displayRotation)
                    // Translation is cleared after a layout rotation change so the old offset does
                    // not carry into the new orientation.
                    it.translationX = 0f
                    it.translationY = 0f
                }
            }
            updateTaskViewSimulatorOrientationState()
        }
    }

    private fun updateTaskViewSimulatorOrientationState() {
        val recentsViewRotation = mRecentsView?.pagedOrientationHandler?.rotation ?: 0
        val simulatorRotation =
            mRemoteTargetHandles?.get(0)?.taskViewSimulator?.orientationState?.orientationHandler?.rotation ?: 0
        // Only the first remote handle's rotation is compared, but every handle gets the recents
        // view orientation state. The scale pivot is then recomputed for that state.
        if (recentsViewRotation != simulatorRotation) {
            LogUtils.d(TAG, "updateTaskViewSimulatorOrientationState:$recentsViewRotation")
            runActionOnRemoteHandles {
                it.taskViewSimulator.orientationState = mRecentsView?.pagedViewOrientedState
            }
            AppToOverviewAnimationProvider.setRunningTaskViewScalePivot(true, recentsView, this)
        }
    }

    private fun updateTriggerPanelTransitionProgress() {
        if (hasTriggerPanelTransitionControllerStarted) {
            return
        }
        // Nothing to drive unless the panel is split-and-float or a rapid-reaction or one-putt
        // mode is supported. A null from either support check does not count as false, so it does
        // not return here.
        if (!isSplitAndFloatTriggerPanel && (canSupportedRapidReaction == false && canSupportedOnePutt == false)) {
            return
        }
        // While pending apply data exists, the panel is driven only for hidden packages. A missing
        // running task or top task stops the update.
        if (!isNonPendingApplyData()) {
            if (mGestureState.runningTask == null || mGestureState.runningTask.topTask == null) {
                LogUtils.d("", TAG, "mGestureState.runningTask:${mGestureState.runningTask}")
                return
            }
            val taskKey = Task.TaskKey(mGestureState.runningTask.topTask)
            if (!OplusPrivacyManager.getInstance().isHiddenPkg(taskKey.packageName, taskKey.userId)) {
                return
            }
            LogUtils.i("", TAG, "HiddenPkg: ${taskKey.packageName}")
        }
        val currentShift = mCurrentShift.value
        // Progress is the shift scaled by the drag length factor. For example, a shift of 0.6 with
        // a factor of 2 gives a play fraction of 0.3.
        val progress = currentShift / mDragLengthFactor
        // Horizontal offset follows the recents scroll only while it handles move events. The
        // negated scrollOffset is the fallback when the view is not an OplusRecentsViewImpl.
        mRecentsView?.let {
            if (it.isHandleMoveEvent) {
                // Prefer the trigger-specific scroll offset when the view provides one
                (it as? OplusRecentsViewImpl<*, *>)?.let { recentsViewImpl ->
                    triggerPanel?.updateHorizontalOffset(recentsViewImpl.getScrollOffsetForTrigger(true))
                } ?: triggerPanel?.updateHorizontalOffset(-(mRecentsView?.scrollOffset ?: 0))
            }
        }
        triggerPanelTransitionController?.setPlayFraction(progress)
        setStatusBarHiddenIfNeed(mCurrentShift.value)
    }

    private fun wrapRapidReactionAnimator(controller: OplusRapidReactionAnimator): SwipeUpAnimationLogic.RunningWindowAnim {
        return object : SwipeUpAnimationLogic.RunningWindowAnim {
            override fun end() {
                controller.end()
            }

            override fun cancel() {
                controller.getAnimator().cancel()
            }
        }
    }

    private fun useWrapperVelocity(currentWrapperVelocity: Float): Boolean {
        // Speeds below 6 in magnitude never use the wrapper velocity. The stored velocity is used
        // only when its y component is negative.
        if (abs(currentWrapperVelocity) < 6f) {
            return false
        }
        val preWrapperVelocity = mWrapperVelocity
        if (preWrapperVelocity.y >= 0) {
            return false
        }
        LogUtils.i("", TAG, "use wrapper velocity: $preWrapperVelocity")
        return true
    }

    fun alignRunningTaskView() {
        // Copies the simulator's thumbnail rect into a new RectF, so later conversion works on the
        // copy. It is null when the simulator hides its surface or no remote handle exists.
        val recentsView = mRecentsView
        val thumbnailRectF = mRemoteTargetHandles?.get(0)?.taskViewSimulator
            ?.takeIf { !it.needHideSurface }
            ?.thumbnailPositionAfterMatrix
            ?.let { RectF().apply { set(it) } }
        // The rect is passed on only when convertLandscapeWindowRectToPortrait returns true;
        // otherwise alignment gets null.
        AppSwipeToRecentContinuationHelper.alignRunningTaskView(
            recentsView,
            thumbnailRectF.takeIf {
                AppSwipeToRecentContinuationHelper.convertLandscapeWindowRectToPortrait(
                    thumbnailRectF,
                    mDp,
                    recentsView?.mOrientationHandler
                )
            }
        )
    }

    fun alignThumbnailViewOnFrame(
        recentsView: RecentsView<*, *>?,
        taskView: TaskView?,
        isMaxTranslationZ: Boolean,
        curDisplayWindowRectF: RectF
    ): Boolean {
        if (recentsView == null || isMaxTranslationZ || taskView == null) {
            return false
        }
        var baseTaskViewIndex = recentsView.indexOfChild(taskView)
        // Index 0 has no preceding child to compare against, and -1 means the task view is not a
        // child, so both return false.
        if (baseTaskViewIndex <= 0) {
            return false
        }
        var baseTaskView = recentsView.getTaskViewAt(--baseTaskViewIndex) ?: return false
        val baseBound = Rect()
        baseTaskView.getBoundsOnScreen(baseBound)

        val endingRectRounded = Rect()
        // Rounds the float window rect to integers so it can be tested against the integer screen
        // bounds of the previous task view.
        curDisplayWindowRectF.round(endingRectRounded)
        // On overlap the running task view is aligned to the window rect. Without overlap its
        // alignment params are reset, so a stale offset from an earlier frame is not kept.
        return Rect.intersects(endingRectRounded, baseBound).also {
            when (it) {
                true -> AppSwipeToRecentContinuationHelper.alignRunningTaskView(recentsView, curDisplayWindowRectF, taskView)
                else -> taskView.resetAlignmentParams()
            }
        }
    }

    internal fun animateToNewEndTargetForTileCardFirst() {
        // Ends at NEW_TASK using the tap-to-new-task duration instead of a velocity-based
        // duration.
        animateToNewEndTarget(GestureState.GestureEndTarget.NEW_TASK, getTapToNewTaskDuration())
    }

    // Runs once when the gesture is released and starts every animation toward the chosen end
    // target. It resets per-gesture state first, then branches on HOME versus the other targets,
    // and it always ends the trace section it opens, even on the early return.
    override fun animateToProgressInternal(start: Float, end: Float, duration : Long, interpolator: Interpolator?, target: GestureState.GestureEndTarget?, velocityPxPerMs: PointF, isFling: Boolean, disableReverse : Boolean) {
        // The parameter is copied into a local so the multi-tap-menu branch can force reverse off
        // before the home animation is built.
        var disableReverse = disableReverse
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "${TAG}#animateToProgressInternal(${start},${end},${target},${isFling})")
        if (target != endTarget) {
            LogUtils.w(TAG, "animateToProgressInternal: target($target) != endTarget($endTarget)")
        }
        // Deferred animations counted during the drag no longer apply once the end animation
        // starts.
        pendingDeferAnimCount = 0
        gestureEndAnimRunning = true
        // The window matrix is adjusted after release only without the grid recents layout, or
        // when recents is forced. The checks below can only narrow this.
        isSetAdjustWindowMatrixAfterGestureEnd = !OplusGridRecentsConfig.isEnable() ||
                forceToRecents
        if (isSetAdjustWindowMatrixAfterGestureEnd) {
            // This keeps the flag only while a break-open spring is still running toward RECENTS.
            // In every other case the matrix is left alone.
            if (mBreakOpenAnimRecord != null &&
                    mBreakOpenAnimRecord!!.isRectFSpringAnimRunning&&
                    mGestureState.endTarget ==
                    GestureState.GestureEndTarget.RECENTS) {
                isSetAdjustWindowMatrixAfterGestureEnd = true
            } else {
                isSetAdjustWindowMatrixAfterGestureEnd = false
            }
        }
        // Without auto-focus to the next page, a pending page scroll would move the target card,
        // so the matrix is adjusted only when the next page equals the current page.
        if (!AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState()) {
            isSetAdjustWindowMatrixAfterGestureEnd = (isSetAdjustWindowMatrixAfterGestureEnd &&
                    (mRecentsView?.nextPage == mRecentsView?.currentPage))
        }
        // The spring-rect animation places the window itself, so it always overrides the
        // adjustment.
        if (AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
            isSetAdjustWindowMatrixAfterGestureEnd = false
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "animateToProgressInternal: start = $start, end = $end, "
                    + "duration=$duration, target = $target, velocity=$velocityPxPerMs,"
                    + " isSetNeedAdjustWindowMatrixAfterGestureEnd:"
                    + "$isSetAdjustWindowMatrixAfterGestureEnd,"
                    + " isRecentsAttachedToAppWindow=${mAnimationFactory!!.isRecentsAttachedToAppWindow}")
        }
        // With a panoramic window and a simulated swipe to recents, the alpha fade of the exiting
        // task view is cancelled so it does not fight the recents animation.
        if (PanoramaUtil.hasPanoramicWindow() && isSimulateToRecents() &&
                target == GestureState.GestureEndTarget.RECENTS) {
            val quickstepLauncher =
                mActivity as? BaseQuickstepLauncher
            quickstepLauncher?.appTransitionManager?.cancelAlphaAnimForNeedExitTaskView()
        }
        // The simulator is re-applied when its layout is invalid or a simulated or interrupt
        // animation may have left it stale. This happens before any animation reads its transform.
        if (isSimulateToRecents() || AppFeatureUtils.enableTaskViewInterruptSpringAnim() ||
                mRemoteTargetHandles?.getOrNull(0)?.taskViewSimulator
                ?.isLayoutValid == false) {
            mRemoteTargetHandles?.getOrNull(0)?.taskViewSimulator?.apply(null)
        }
        var isScreenShotTransform = false
        // The following block removes the blur layered on a background app when it returns to the
        // home screen.
        if (target == GestureState.GestureEndTarget.HOME) {
            mRecentsView?.setSwitchToHome(true)
            // [TaskViewInterrupt]
            if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                // A rect spring still running means the window is shown by a screenshot transform.
                // In that case recents must not be attached below.
                isScreenShotTransform = getLastAnimRecord(true)?.isRectFSpringAnimRunning ?: false
                mRecentsView?.let { hideRunningTaskAndEndStackToTileAnim(it,
                    activityInterface?.getAppTransitionManager()?.getLastToRecentsAnimRecord()) }
            }
            // 后台应用回到桌面时，去掉叠加的模糊效果
            cancelDepthBlurAnim("animateToProgressInternal")
            updateScrimIfNeed(false, false)
        }
        // From the menu key, recents stays attached only for HOME. Otherwise it stays attached
        // without the grid layout unless the target is HOME on a detached window, and with the
        // grid layout only for panoramic RECENTS. A screenshot transform always forces it
        // detached.
        maybeUpdateRecentsAttachedState((if
            (AppFeatureUtils.isSupportMultiTapMenu() && transitionFromMenuKey)
            (target == GestureState.GestureEndTarget.HOME)
            else (!OplusGridRecentsConfig.isEnable() &&
                    ((target != GestureState.GestureEndTarget.HOME) ||
                            mAnimationFactory!!.isRecentsAttachedToAppWindow)
                    || OplusGridRecentsConfig.isEnable() && PanoramaUtil.hasPanoramicWindow() &&
                    target == GestureState.GestureEndTarget.RECENTS)) && !isScreenShotTransform)
        // For launcher targets the parallel animation is built here. For HOME it is started only
        // later, after the home window animation exists.
        if (mGestureState.endTarget.isLauncher) {
            //支持4层窗口的需要传递flexibleValue
            mParallelRunningAnim = mActivityInterface.getParallelAnimationToLauncher(mGestureState.endTarget, duration, mTaskAnimationManager.currentCallbacks, newOtherActivityConsumeForFlexibleWindow)
            mParallelRunningAnim?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    LogUtils.i(TAG, "ParallelRunningAnim onStart!")
                    recentViewScaleSpring.cancel()
                }

                // Clearing the reference and posting the state lets the handler finish only after
                // the parallel animation ends.
                override fun onAnimationEnd(animation: Animator) {
                    mParallelRunningAnim = null
                    LogUtils.i(TAG, "ParallelRunningAnim onEnd!")
                    mStateCallback.setStateOnUiThread(AbsSwipeUpHandler.STATE_PARALLEL_ANIM_FINISHED)
                }
            })
            if (mGestureState.endTarget != GestureState.GestureEndTarget.HOME) {
                mParallelRunningAnim?.start()
            }
        }
        // The window manager is told whether the matrix will be adjusted, as 1 or 0. This runs off
        // the UI thread because the call is reflective and may block.
        if (!PanoramaUtil.supportPanoramic() &&
                (mGestureState.endTarget == GestureState.GestureEndTarget.HOME ||
                mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "endTarget=${mGestureState.endTarget}, mIsNotifyHideZoomWindow=$mIsNotifyHideZoomWindow")
            }
            Executors.THREAD_POOL_EXECUTOR.execute{FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(FlexibleWindowReflectManager.FLEXIBLE_STR_HOME_ANIM, "endFlag", if (isSetAdjustWindowMatrixAfterGestureEnd) 1 else 0)}
        }
        // The following block builds the home animation for the closing app.
        if (mGestureState.endTarget == GestureState.GestureEndTarget.HOME) {
            mTaskWindowSpringScrollController?.endScrollerYAnim()
            var targetApp: RemoteAnimationTargetCompat? = null
            // The running task is looked up first. If it is not found, any closing app target is
            // used, so targetApp may still be null.
            if (mRecentsAnimationTargets != null) {
                targetApp = mRecentsAnimationTargets!!.findTask(mGestureState.getRunningTaskId())
                if (targetApp == null) {
                    targetApp = getClosingAppTarget(mRecentsAnimationTargets!!.unfilteredApps)
                }
            }
            val targetTaskInfo = targetApp?.taskInfo
            // A missing task falls back to an empty list, so the home animation factory never gets
            // null cookies.
            val launchCookies = if (targetTaskInfo != null) targetTaskInfo.launchCookies else ArrayList<IBinder>()
            val isTranslucent = targetApp != null && targetApp.isTranslucent
            val pipParams = targetApp?.taskInfo?.pictureInPictureParams
            // Auto-enter PiP needs all of these: no PiP already active, an app that allows it, and
            // auto-enter enabled in its params.
            val shouldEnterPip = (!mDeviceState.isPipActive && targetApp != null
                    && targetApp.allowEnterPip && pipParams != null
                    && pipParams.isAutoEnterEnabled)
            val runningAnim =
                getLastRunningAnimRecord(true)
            val topTaskId: Int
            // MIN_VALUE marks "no top task" when there is no last animation or it came from a task
            // view.
            topTaskId = if (runningAnim != null && runningAnim.mIsTaskView
                    || runningAnim == null
            ) {
                Int.MIN_VALUE
            } else {
                runningAnim.animTopTaskId
            }
            val mAppWindowAnim = createHomeAnimationFactory(launchCookies,
                    duration, isTranslucent, shouldEnterPip, targetApp, topTaskId)
            // Started here, after the home factory is created, because it was skipped earlier for
            // HOME.
            mParallelRunningAnim?.start()
            // An open stack would cover the home animation. It is closed without animation after
            // moving the state to NORMAL.
            val stack = AbstractFloatingView.getAnyStack(mActivity)
            if (stack != null) {
                LogUtils.i(TAG, "Stack is open, close it without animation, stack: $stack")
                (mActivity as? Launcher)?.stateManager?.goToState(LauncherState.NORMAL)
                stack.close(/* animate= */ false)
            }
            (mActivity as? com.android.launcher.Launcher)?.let { backgroundLauncher ->
                if (backgroundLauncher.isInState(LauncherState.BACKGROUND_APP)) {
                    ToggleBarHookTransitionController(backgroundLauncher)
                            .hideToggleBarBottom("Back to home")
                }
            }
            // 快捷/模拟上滑进行中回到桌面时，禁用inputConsumer，不触发输入事件
            if (AppFeatureUtils.isSupportMultiTapMenu()) {
                val gestureState = mGestureState
                if (gestureState.overviewToggleRecentsRunning ||
                        gestureState.isSimulateSlideToRecents) {
                    LogUtils.i(TAG, "OverviewToggleRecents/SimulateSlideToRecents running , toHome, disable inputConsumer ")
                    mRecentsAnimationController?.disableInputConsumer()
                    disableReverse = true
                }
            }
            // This always takes the non-null assertion, so createHomeAnimationFactory must return
            // non-null here.
            createAnimateToHome(start, velocityPxPerMs, mAppWindowAnim!!, targetApp, shouldEnterPip, disableReverse)
        } else {
            // This branch covers the non-HOME targets.
            GestureBooster.openSf(duration.toInt(), true)
            // The following block triggers the wallpaper effect whenever the running app enters
            // recents.
            if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
                FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(2, "endFlag", 4)
                OPlusBaseState.setTargetLauncherState(LauncherState.OVERVIEW)
                // 当前运行应用进入最近任务时，都触发一次壁纸动效
                startWallpaperAnimation("app_recent_enter")
                if (TaskbarStateUtils.isTransientTaskbarPresent()) {
                    TaskbarUtils.getTaskbarActivityContext()?.getTaskbarStashController()
                            ?.updateAndAnimateTransientTaskbar(true /* show */)
                }
                OplusTaskAnimationBuilderMutliRowImpl.isGridRecntViewFillInAnimatorRunning = false
                // [TaskViewInterrupt]
                screenshotBeforeToRecentForInterrupt()
            }
            // The menu key is checked before the plain RECENTS case, so menu-driven transitions
            // trace as MENU_TO_RECENTS.
            val type = if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS &&
                transitionFromMenuKey) {
                TracePrintUtil.Type.MENU_TO_RECENTS
            } else if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
                TracePrintUtil.Type.GESTURE_TO_RECENTS
            } else if (mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK) {
                TracePrintUtil.Type.GESTURE_TO_NEW_TASK
            } else if (mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK) {
                // [AppQuickSwitch]
                TracePrintUtil.Type.GESTURE_TO_LAST_TASK
            } else {
                TracePrintUtil.Type.NONE
            }
            // 快速到最近任务数据白名单,toRecents时截图快速显示
            val isQuickSearchBoxPkg =
                    OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg,
                            mClosingTopActivityComponent)
            // For stack layout or quick search box packages, a screenshot is taken before going to
            // recents so recents can show it quickly.
            if (CommonSettingsValueProxy.isStackLayout() ||
                    isQuickSearchBoxPkg /*[BlurryViewFix]*/) {
                if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
                    screenshotBeforeToRecent(isQuickSearchBoxPkg)
                }
            }

            windowAnimListener = AnimateToProgressInternalListener(this,
                    type, duration, target)
            // [ToRecentsFix] 根据runningTaskView获取数据
            var runningTaskView: TaskView? = null
            // The spring-rect record needs the running task view. If it is missing, the cached top
            // task is searched instead, except for hidden packages.
            if (AppFeatureUtils.enableRecentsViewSpringRectAnim() &&
                target == GestureState.GestureEndTarget.RECENTS &&
                mAppTransitionManager != null) {
                val recentContainer = (mActivity as? com.android.launcher.Launcher)
                    ?.getRecentContainer()
                runningTaskView = recentContainer?.getRunningTaskView()
                if (runningTaskView == null &&
                    !OplusPrivacyManager.getInstance().isHiddenPkg(mClosingPkg, mClosingAppUserId)) {
                    // 未找到运行中的TaskView时，按缓存的顶部任务重新查找
                    val cachedTopTask = TopTaskTracker.INSTANCE.get(mContext).getCachedTopTask(false)
                    if (cachedTopTask != null) {
                        runningTaskView = recentContainer?.getTaskViewByTaskId(cachedTopTask.taskId)
                    }
                    LogUtils.i(TAG, "createToRecentsAnimRecord but runningTask NotFound, re find top taskView:$runningTaskView")
                }
                // On grid layout with no view, a closing app with no task view marks the
                // full-screen app hidden, unless recents is a grid that still has tasks and the
                // hidden package has no panoramic apps.
                if (OplusGridRecentsConfig.isEnable() && runningTaskView == null) {
                    val remoteTargetHandles = mRemoteTargetHandles
                    if (remoteTargetHandles != null && remoteTargetHandles.isNotEmpty()) {
                        val unfilteredApps = remoteTargetHandles[0].transformParams.targetSet.unfilteredApps
                        unfilteredApps.forEach {
                            if (it.mode == RemoteAnimationTargetCompat.MODE_CLOSING &&
                                mRecentsView?.getTaskViewByTaskId(it.taskId) == null) {
                                val panoramicApps = mRecentsAnimationTargets?.panoramicApps
                                val isGridHiddenWithTasks = panoramicApps != null && panoramicApps.isEmpty() &&
                                        recentsView?.isGrid() == true &&
                                        OplusPrivacyManager.getInstance().isHiddenPkg(mClosingPkg, mClosingAppUserId) &&
                                        (recentsView as? OplusRecentsViewImpl<*, *>)?.taskViewCount != 0
                                isFullScreenAppHidden = !isGridHiddenWithTasks
                            }
                        }
                    }
                }
                mToRecentsAnimRecord =
                        mAppTransitionManager!!.getAppTransitionHelper().createToRecentsAnimRecord(
                                mBreakOpenAnimRecord,
                                runningTaskView,
                                mRemoteTargetHandles,
                                mAppToHomeWindowMapping,
                                mRecentsAnimationController,
                                isFullScreenAppHidden,
                            mRecentsView as? LauncherRecentsView,
                            this)
            }else if (isInterceptByQuickSwitchInButtonNavMode) {
                mToRecentsAnimRecord = mAppTransitionManager?.
                    appTransitionHelper?.toRecentsAnimRecord
            } else {
                mToRecentsAnimRecord = null
            }
            val windowAnim: AnimatorSet
            val tileCardFirstGestureContext = TileCardFirstGestureContext.from(this@OplusBaseSwipeUpHandler)
            // The window spring scroller runs unless the interrupt helper says to skip it for a
            // new task. It may still be null.
            val windowSpringScrollerAnim= if (!SlideUpInterruptManager.getInterruptHelper()
                        .shouldSkipWindowSpringForNewTask(tileCardFirstGestureContext
                            ,target) && mTaskWindowSpringScrollController != null) {
                mTaskWindowSpringScrollController!!
                    .animateToProgressInternal(this@OplusBaseSwipeUpHandler, target,
                    start, end, mBreakOpenAnimRecord, velocityPxPerMs, isFling,
                    windowAnimListener)
            } else {
                null
            }
            mRecentsView?.interruptSpringCtrl?.animateToProgressInternal(
                this@OplusBaseSwipeUpHandler ,mToRecentsAnimRecord, start, end, target,
                windowSpringScrollerAnim)
            windowAnim = AnimatorSet()
            // With a record, the shift animator joins the record's set, which owns the listener
            // and start. windowAnim holds it only when the set was already started.
            if (mToRecentsAnimRecord != null) {
                val transformDragLayerAnim = mCurrentShift.animateToValue(start, end)
                transformDragLayerAnim.setDuration(duration).interpolator = interpolator
                transformDragLayerAnim.addUpdateListener {
                   updateAdjustWindowMatrixLocked(it.animatedValue as Float)
                }
                if (mToRecentsAnimRecord?.animatorSet?.mStarted == true) {
                    windowAnim.play(transformDragLayerAnim)
                }
                mRunningWindowAnim = arrayOf(SwipeUpAnimationLogic.RunningWindowAnim.wrap(windowAnim))
                mToRecentsAnimRecord!!.animatorSet.play(false, transformDragLayerAnim)
                mToRecentsAnimRecord!!.animatorSet.addListener(windowAnimListener)
                mToRecentsAnimRecord!!.animatorSet.start()
            } else if (windowSpringScrollerAnim != null) {
                mRunningWindowAnim = arrayOf(SwipeUpAnimationLogic.RunningWindowAnim.wrap(windowSpringScrollerAnim))
            } else {
                // This fallback plain shift animation carries the completion listener.
                val transformDragLayerAnim = mCurrentShift.animateToValue(start, end)
                transformDragLayerAnim.setDuration(duration).interpolator = interpolator
                transformDragLayerAnim.addUpdateListener {
                    updateAdjustWindowMatrixLocked(it.animatedValue as Float)
                }
                transformDragLayerAnim.addListener(windowAnimListener)

                windowAnim.play(transformDragLayerAnim)
                mRunningWindowAnim = arrayOf(SwipeUpAnimationLogic.RunningWindowAnim.wrap(windowAnim))
            }
            // The grid layout animates task views in step with the window, using the same duration
            // and interpolator.
            if (OplusGridRecentsConfig.isEnable()) {
                val taskViewAnimatorSet = AnimatorSet()
                taskViewAnimatorSet.duration = duration
                taskViewAnimatorSet.interpolator = interpolator
                if (mRecentsView != null) {
                    LogUtils.i("", TAG, "onPrepareGestureEndAnimation: ${mRecentsView?.showAsGrid()} ")
                    mRecentsView?.onPrepareGestureEndAnimation(taskViewAnimatorSet, mGestureState.endTarget, getRemoteTaskViewSimulators())
                }
                updateLayoutRotation()
                windowAnim.play(taskViewAnimatorSet)
            } else {
                updateTaskViewSimulatorOrientationState()
            }

            // Transform Animations
            if (windowAnim.childAnimations.isNotEmpty()) {
                windowAnim.start()
            }
        }

        // If no parallel animation started, the finished state is posted now so the state machine
        // does not wait for it.
        if (mParallelRunningAnim?.isStarted != true) {
            mStateCallback?.setStateOnUiThread(AbsSwipeUpHandler.STATE_PARALLEL_ANIM_FINISHED)
        }
        if (transitionFromMenuKey) {
            updateScrimIfNeed(target != GestureState.GestureEndTarget.HOME, false)
        }

        // Client app state is reset here only when no client-home wrapper handles it.
        if (toClientHomeAnimWrapper == null) {
            resetClientAppState(true)
        }

        //交给动效工具做初始化
        startLauncherTransitionAnimation(start, end, duration, interpolator)
        val oplusRecentsView =
            (mRecentsView as? OplusRecentsViewImpl<*, *>)
        // Tilt settings used during the drag are reset for the next gesture.
        oplusRecentsView?.setApproximateLineTiltAngle(null)
        oplusRecentsView?.setUseLooseTiltAngleThreshold(false)

        if (triggerPanelTransitionController == null) {
            LogUtils.d("", TAG, "triggerPanelTransitionController is null")
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return
        }

        // Maps progress 0..1 onto start..1. For example, start 0.4 and progress 0.5 give 0.7.
        val triggerPanelAnimInterpolator: (Float) -> Float = { progress -> start + (1f - start) * progress }
        val finalShift: Float = end

        // A zero-length or zero-distance animation jumps straight to end.
        if (start == end || duration <= 0) {
            triggerPanelTransitionController?.dispatchSetInterpolator { finalShift }
        } else {
            triggerPanelTransitionController?.dispatchSetInterpolator { progressF -> triggerPanelAnimInterpolator(progressF) }
        }

        // Going HOME with the panel hidden runs in 0 ms. A negative duration is clamped to 0.
        val tacticsAnimationDuration =
            if (target == GestureState.GestureEndTarget.HOME &&
                (triggerPanel?.isPanelShow() != true)) 0L else Math.max(0L, duration)

        triggerPanelTransitionController?.animationPlayer?.setDuration(tacticsAnimationDuration)
        // 施放start相关事件，提前弹窗
        triggerPanelTransitionController?.dispatchOnStart()
        triggerPanelTransitionController?.animationPlayer?.start()
        hasTriggerPanelTransitionControllerStarted = true
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    internal fun clearRvPageScrollTimeoutRunnable(){
        // Removes the pending page-scroll timeout from the main handler so it does not run after
        // it is no longer wanted.
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(rvPageScrollTimeOutRunnable)
    }

    internal fun attachRecentsToAppWindowForTileCardFirst() {
        mAnimationFactory?.setRecentsAttachedToAppWindow(
            true /* attached */,
            false /* animate */
        )
    }

    // oplus add start
    @SuppressLint("RestrictedApi")
    open fun canSupportedRapidReaction(): Boolean {
        // Only flip devices can use rapid reaction; every other device returns false before
        // anything is logged or the gesture state is touched.
        if (!AppFeatureUtils.isFlipDevice) return false
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                "canSupportedRapidReaction: " + mGestureState.runningTask?.topTask?.baseActivity?.flattenToShortString()
            )
        }
        // 与手势切换做兼容
        if (mGestureState is OplusGestureState && (mGestureState as OplusGestureState).continueLastGesture) {
            return (mGestureState as OplusGestureState).isSupportFloatingWindow
        }
        // Resets the gesture-state flag to false before evaluating, so a stale true from an
        // earlier check is not seen while the conditions below are read.
        updateGestureState(
            0,
            false
        )
        // A display id of INVALID_DISPLAY also counts as the default display, so a task with no
        // display set still qualifies.
        val isHome =
            (mGestureState.runningTask?.topTask?.displayId == Display.INVALID_DISPLAY || mGestureState.runningTask?.topTask?.displayId == Display.DEFAULT_DISPLAY)
        val splitScreenInfoProvider = MultiWindowManager.getSplitScreenInfoProvider()
        val isInPocketStudioSplitScreen =
            splitScreenInfoProvider.isSystemSupportPSSplitScreen() && splitScreenInfoProvider.isInSplitScreenMode(
                mActivity?.displayId,
                false
            )

        val isMultiWindow =
            mGestureState.runningTask?.topTask?.configuration?.windowConfiguration?.windowingMode == WINDOWING_MODE_MULTI_WINDOW
        val canSupportedRapidReaction =
            !AppFeatureUtils.isLightWeightOS && isInSplitScreenMode() != true   // 是否在分屏模式下
                    && mGestureState.runningTask != null
                    && isHome // 任务在默认显示屏上
                    && !isInPocketStudioSplitScreen // 在口袋分身分屏下
                    // 是否支持 zoom window 模式
                    && RapidReactionUtils.isSupportZoomWindowMode() && (!isMultiWindow || !ScreenUtils.isFoldScreenExpanded())
                    && !RapidReactionUtils.inSingleHandMode()  // 不支持一手模式
                    && !PocketStudioLocal.hasEmbeddedTask(
                mGestureState.runningTask?.topTask?.baseIntent
            )  // 是否是口袋 分身
        // The final result is written back into the gesture state, and the same value is returned.
        updateGestureState(
            0,
            canSupportedRapidReaction
        )
        return canSupportedRapidReaction
    }

    // oplus add end

    // Builds and starts the end-of-gesture window animation. Chooses between the selected-option
    // path (animate into another window) and the home-style paths, then tidies overlay, client
    // input and recents-end state based on the flags set along the way.
    fun createAnimateToHome(
            startProgress: Float,
            velocityPxPerMs: PointF,
            homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
            runningTaskTarget: RemoteAnimationTargetCompat?,
            appCanEnterPip: Boolean,
            disableReverse: Boolean
    ) {
        getOrientationHandler().adjustFloatingIconStartVelocity(velocityPxPerMs)
        // These flags are reset on every call because the cleanup at the end of this method reads
        // them to decide what still needs closing.
        toHomeAnim = false
        toAssistantAnim = false
        mCapsuleAnimationController.state.isToCapsuleAnim = false

        val inSplitScreenMode = inSplitScreenMode()
        // The selected-option path is taken only outside split screen; in split screen the gesture
        // falls through to the home-style branches even when an option is selected.
        val shouldAnimateToOtherWindow =
            (RecentsViewAnimUtil.isInSelected && !inSplitScreenMode)
        mSwipePipToHomeAnimator = null
        var endRect: RectF
        if (shouldAnimateToOtherWindow) {
            endRect = RectF()
            val runningTaskViewSimulator = mRemoteTargetHandles[0].taskViewSimulator
            // When a previous animation can be continued, endRect is filled from it; otherwise the
            // task's current rect is the starting point.
            if (!continueLastAnimIfNeeded(endRect)) {
                endRect.set(runningTaskViewSimulator.currentRect)
            }
            runningTaskViewSimulator.currentCropRect.roundOut(currentPreWindowCropRect)
            val controller = OplusAnimManager.getAnimController()
            val animationState = controller.animState
            // Reverse-open and multi-open or waiting states mean the window was heading to full
            // screen, so a fixed taskbar may still be mid icon alignment.
            val isToFullScreen =
                animationState === REVERSE_OPEN || animationState === MULTI_REVERSE_OPEN || animationState === MULTI_OPEN || animationState === MULTI_WAITING
            if (TaskbarStateUtils.isTaskbarPresent() && !TaskbarUtils.isTransientTaskbar() && isToFullScreen) {
                val taskbarControllerAlignIconSuccess = TaskbarUtils.getTaskbarLauncherStateController()
                if (taskbarControllerAlignIconSuccess != null) {
                    // Alignment is treated as unfinished while it animates or its value is not yet
                    // 1f; it is forced to finish and the hotseat hidden so icons do not show
                    // twice.
                    val needAlignIcon =
                        taskbarControllerAlignIconSuccess.isIconAlignmentAnimating() || taskbarControllerAlignIconSuccess.getIconAlignment().value != 1f
                    if (needAlignIcon) {
                        taskbarControllerAlignIconSuccess.finishIconAlignmentAnimation()
                        (mActivityInterface.createdActivity as? Launcher)?.getHotseat()?.setVisibleForTaskbarIconAlign(false)
                    }
                }
            }
        } else {
            endRect = RectF()
        }

        LogUtils.i("", TAG, "createAnimateToHome: isInSelected=${RecentsViewAnimUtil.isInSelected}" +
                ", !inSplitScreenMode()=${!inSplitScreenMode}" +
                ", shouldAnimateToOtherWindow=${shouldAnimateToOtherWindow}}")
        val window: Any?
        if (shouldAnimateToOtherWindow && !endRect.isEmpty) {
            // selectedOptionsType picks the target: 2 external screen, 1 float or mini window, 3
            // split window, 4 capsule; any other value uses the float or mini window animation.
            when (selectedOptionsType) {
                2 -> {
                    animateToExternalScreen = true
                    window = createAnimateToExternalScreen(endRect, homeAnimationFactory)
                }
                1 -> {
                    animateToFloatWindow = true
                    FlexibleWindowReflectManager
                        .notifyWmsLauncherStatusForPanorama(
                            2,
                            "endFlag",
                            3)

                    //add for flexible view
                    if (SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
                        (mActivity as? com.android.launcher.Launcher)?.getIntegrationUIManager()?.swipeUpToDesktop()
                    }

                    mGestureState.animateToMiniWindow = true
                    window = createAnimateToFloatOrMiniWindow(
                        endRect,
                        homeAnimationFactory,
                        runningTaskTarget
                    )
                }
                3 -> {
                    animateToSplitWindow = true
                    FlexibleWindowReflectManager
                        .notifyWmsLauncherStatusForPanorama(
                            2,
                            "endFlag",
                            1)

                    //add for flexible view
                    if (SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
                        (mActivity as? com.android.launcher.Launcher)?.getIntegrationUIManager()?.swipeUpToDesktop()
                    }
                    window = createAnimateToSplitScreenWindow(endRect, homeAnimationFactory, runningTaskTarget)
                }
                4 -> {
                    FlexibleWindowReflectManager
                        .notifyWmsLauncherStatusForPanorama(
                            2,
                            "endFlag",
                            2)
                    // The status bar is shown again before the capsule animation runs.
                    SystemBarHelper.notifyStatusBarHidden(false)
                    window = mCapsuleAnimationController.createAnimateToCapsuleRapid(
                        createCapsuleAnimationHandlerParams(homeAnimationFactory, velocityPxPerMs),
                        endRect, runningTaskTarget
                    )
                    (mActivity as? com.android.launcher.Launcher)?.let {
                        it.contentViewAnimManager?.startLauncherContentAnimForCapsule(
                            velocityPxPerMs.y,
                            MultiAnimatorSet(CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME), getClosingAppTarget(mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps), true
                        )
                    }
                }
                else -> {// default
                    window = createAnimateToFloatOrMiniWindow(
                        endRect,
                        homeAnimationFactory,
                        runningTaskTarget
                    )
                }
            }
            // Reports the swipe-to-split-or-floating state to the taskbar controller for the
            // length of the animation, going back to NONE when it ends.
            val separateEndAnimListener: AnimationSuccessListener = object : AnimationSuccessListener() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    TaskbarUtils.getTaskbarLauncherStateController()?.onAnimStateChanged(
                        OplusAnimManager.getAnimController().animState,
                        SWIPE_UP_TO_SPLIT_OR_FLOATING, null, false, false
                    )
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    TaskbarUtils.getTaskbarLauncherStateController()?.onAnimStateChanged(
                        SWIPE_UP_TO_SPLIT_OR_FLOATING,
                        NONE, null, false, false
                    )
                }

                override fun onAnimationSuccess(animator: Animator) {
                    // When the recents animation controller is already gone, the end state is not
                    // set on the gesture.
                    if (mRecentsAnimationController == null) {
                        return
                    }
                    mGestureState.setState(STATE_END_TARGET_ANIMATION_FINISHED)
                }
            }
            // Only these two animation kinds are started here; any other result is logged and
            // nothing runs, so mRunningWindowAnim keeps its old value.
            if (window is OplusRectFSpringAnim) {
                window.addAnimatorListener(separateEndAnimListener)
                // Starts at zero velocity, so the gesture's fling speed does not carry into the
                // other-window animation; only the atomic launcher animation gets velocity y.
                window.start(PointF(0f, 0f))
                homeAnimationFactory.playAtomicAnimation(velocityPxPerMs.y)
                mRunningWindowAnim =
                    arrayOf(
                        SwipeUpAnimationLogic.RunningWindowAnim.wrap(window)
                    )
            } else if (window is OplusRapidReactionAnimator) {
                window.animator.addListener(separateEndAnimListener)
                window.start()
                homeAnimationFactory.playAtomicAnimation(velocityPxPerMs.y)
                mRunningWindowAnim =
                    arrayOf(
                        wrapRapidReactionAnimator(window)
                    )
            } else {
                LogUtils.w(TAG, "createWindowAnimationToHome: unknown anim type, anim=$window")
            }
            mLauncherTransitionController = null
        } else {
            FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(2, "endFlag", 5)
            val remoteTargetHandles = mRemoteTargetHandles
            val hasSplitTasks = remoteTargetHandles.size > 1
            // Staged-split swipes never go to picture-in-picture, whatever the caller passed.
            val appCanEnterPip = !mIsSwipeForStagedSplit && appCanEnterPip
            mIsSwipingPipToHome = appCanEnterPip
            // More than one remote target means split tasks, which take the split-to-home path
            // below along with picture-in-picture.
            if (!hasSplitTasks && !mIsSwipingPipToHome) {
                val appTargets = mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps
                val isAppStartFromAssistantScreen = isAppStartFromAssistantScreen(appTargets)
                val isAppStartFromBracketSpace = TaskViewCommonUtils.canGoBackToTaskView(mActivity)
                val existingAnimClient = ((mActivity as? com.android.launcher.Launcher)?.getIntegrationUIManager()?.isInExiting() == true)
                val isAppStartFromLauncherOverlay = ((mActivity as? Launcher)?.overlayManager as? LauncherCallbacksImp)?.isOverlayInExiting() == true
                val toggleOverviewWithRecentsAnim = AppFeatureUtils.isSupportMultiTapMenu() && mDeviceState.isButtonNavMode()
                        && (mGestureState?.overviewToggleRecentsRunning == true || mGestureState?.isSimulateSlideToRecents() == true)
                // Returning to a client needs a client proxy, a Launcher activity and a block
                // proxy, and no client exit or overlay exit already in progress.
                val isAppStartFromClient = (mClientAnimProxy != null) && !existingAnimClient && !isAppStartFromLauncherOverlay && (mActivity is Launcher) && IntegrationRemoteAnimManager.INSTANCE.get().blockAnimClientProxy != null
                val toClientHomePanorama = (mClientAnimProxy != null) && PanoramaUtil.isOnlyPanoramaTasks(mRemoteTargetHandles[0].transformParams.targetSet) && !mGestureState.lastTaskTargetChangeToHome
                LogUtils.i(TAG, "existingAnimClient=${isAppStartFromClient}, isAppStartFromAssistantScreen=${isAppStartFromAssistantScreen}, isAppStartFromBracketSpace=${isAppStartFromBracketSpace} " +
                        ", toClientHomePanorama = $toClientHomePanorama, toggleOverviewWithRecentsAnim=${toggleOverviewWithRecentsAnim}, " +
                        " ${Utils.getRemoteTargetsString(appTargets)}" +
                        " mActivity: ${mActivity} ")

                val animatedTargets: RemoteAnimationTargets = mRemoteTargetHandles[0].transformParams.targetSet
                var closingAppInfo = TaskViewCommonUtils.findClosingAppInfo(animatedTargets.unfilteredApps)
                // When no closing app is found, a placeholder with a null package, user -1 and the
                // running task id is used so the capsule check can still run.
                if (closingAppInfo == null) {
                    val taskId = mGestureState.getRunningTaskId()
                    closingAppInfo = TaskViewCommonUtils.ClosingAppInfo(null, -1, taskId)
                }
                // Rotation is -1 when there is no context.
                val rotation = if (mContext != null) DisplayController.INSTANCE.get(mContext).info.rotation else -1
                val isSupportCapsule = mCapsuleAnimationController.isSupportCapsule(closingAppInfo.pkgName,
                    closingAppInfo.taskId, closingAppInfo.userId, rotation, mActivity)

                val windowAnim: Any?
                if (!isAppStartFromBracketSpace && isSupportCapsule && !AppFeatureUtils.isHomeGestureLightAnimation()) {
                    SystemBarHelper.notifyStatusBarHidden(false)
                    windowAnim = mCapsuleAnimationController.createCapsuleAnimationForSwipeUp(
                        createCapsuleAnimationHandlerParams(homeAnimationFactory, velocityPxPerMs),
                        startProgress,
                        false
                    )
                } else if ((!isAppStartFromAssistantScreen && !isAppStartFromBracketSpace && !isAppStartFromClient) || toClientHomePanorama) {
                    // If the home animation's precondition fails, the method returns here and
                    // skips all the cleanup at the end of it.
                    if (!checkAnimToHomePremise()) {
                        return
                    }
                    toHomeAnim = true;
                    if (toClientHomePanorama) {
                        IntegrationRemoteAnimUtil.closeClientIfNeeded(mActivity as? com.android.launcher.Launcher)
                    }
                    windowAnim = createAppToHomeAnimation(
                        startProgress, velocityPxPerMs,
                        homeAnimationFactory, disableReverse
                    )
                } else {
                    // Bracket-space return drops the input consumer proxy and the recents proxy
                    // before building its animation.
                    if (isAppStartFromBracketSpace) {
                        mInputConsumerProxy.destroy()
                        mActivityInterface.setRecentProxy(null)
                        releaseRemoteAnimationViewInfo = false
                        windowAnim = createWindowAnimationToBracketSpace(
                            startProgress, homeAnimationFactory
                        )!![0] as OplusRectFSpringAnim
                    } else if (isAppStartFromClient) {
                        toClientAnim = true
                        // Progress is not checked when the closing app is a hidden target.
                        val lastRunningAnimRecord = getLastRunningAnimRecord(checkApp = true, checkProgress = !DeepProtectedAppsManager.isAppHiddenTargetCompat(mContext, appTargets), mClientAnimProxy)
                        val animatorPlaybackController = homeAnimationFactory.createActivityAnimationToHome()
                        homeAnimationFactory.setReverseDisable(disableReverse)
                        homeAnimationFactory.setDisableReturnToViewPosition(toggleOverviewWithRecentsAnim)
                        val iconSf = connectClientIconSf
                        toClientHomeAnimWrapper = GestureToClientHomeAnimWrapper(this@OplusBaseSwipeUpHandler, startProgress, velocityPxPerMs, lastRunningAnimRecord,
                            iconSf, homeAnimationFactory, mActivity as? BaseQuickstepLauncher, animatorPlaybackController, mClientAnimProxy!!,
                            mRemoteTargetHandles[0].transformParams.targetSet, mDp).apply {
                            mAppToHomeAnimRecord = this.animRecord
                        }
                        // Ties the launcher playback controller to the client animation: it is
                        // started with it and ended on success.
                        toClientHomeAnimWrapper?.addAnimatorListener(object : AnimationSuccessListener() {
                            override fun onAnimationStart(animation: Animator) {
                                super.onAnimationStart(animation)
                                animatorPlaybackController.dispatchOnStart()
                            }

                            override fun onAnimationSuccess(animator: Animator) {
                                animatorPlaybackController.animationPlayer.end()
                            }
                        })
                        windowAnim = toClientHomeAnimWrapper
                    } else {
                        mInputConsumerProxy.destroy()
                        // Anim type 1 is set before the assistant-screen animations are built.
                        homeAnimationFactory.setAnimType(1)
                        toAssistantAnim = true;
                        windowAnim =
                                if (AssistantScreenRemoteAnimUtil.supportAssistantSpringAnima(mActivity)) {
                                    createWindowAnimationToAssistantScreen(
                                        startProgress, velocityPxPerMs, homeAnimationFactory)
                                } else {
                                    createWindowAnimationToAssistantScreen(
                                        startProgress, homeAnimationFactory)!![0] as OplusRectFSpringAnim
                                }
                    }
                }

                // Shared end listener for the home-style window animations; it also drives the
                // window start and end callbacks.
                val separateEndAnimListener = object : AnimationSuccessListener() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        onWindowAnimationStart()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onWindowAnimationEnd(animationId)
                        super.onAnimationEnd(animation)
                    }

                    override fun onAnimationSuccess(animator: Animator) {
                        if (mRecentsAnimationController == null) {
                            return
                        }
                        mGestureState.setState(STATE_END_TARGET_ANIMATION_FINISHED)
                    }
                }

                if (windowAnim is OplusRectFSpringAnim) {
                    windowAnim.addAnimatorListener(separateEndAnimListener)
                    // Fling velocity is used only when the animation can land on a workspace item
                    // view; otherwise it starts from rest.
                    if (homeAnimationFactory.canUseWorkspaceItemView()) {
                        windowAnim.start(velocityPxPerMs)
                    } else {
                        windowAnim.start(PointF(0f, 0f))
                    }
                    mRunningWindowAnim =
                        arrayOf(SwipeUpAnimationLogic.RunningWindowAnim.wrap(windowAnim))
                    homeAnimationFactory.playAtomicAnimation(velocityPxPerMs.y)
                } else if (mCapsuleAnimationController.state.isToCapsuleAnim) {
                    (windowAnim as? CustomRectFSpringAnim)?.let { customRectFSpringAnim ->
                        initAnimStartVelocity(customRectFSpringAnim, velocityPxPerMs)
                        customRectFSpringAnim.addAnimatorListener(separateEndAnimListener)
                        customRectFSpringAnim.start()
                        mRunningWindowAnim = arrayOf(SwipeUpAnimationLogic.RunningWindowAnim.wrap(customRectFSpringAnim))
                        (mActivity as? com.android.launcher.Launcher)?.contentViewAnimManager?.startLauncherContentAnimForCapsule(velocityPxPerMs.y,
                            MultiAnimatorSet(CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME), getClosingAppTarget(appTargets), true)
                    }
                } else if (toHomeAnim) {
                    //start the anim contain launcher and app
                    val animRecord = homeAnimationFactory.animRecord
                    val animatorSet = animRecord?.animatorSet
                    (animatorSet?.rectFSpringAnim)?.addAnimatorListener(separateEndAnimListener)
                    homeAnimationFactory.playAtomicAnimation(velocityPxPerMs.y)
                    // If no MultiAnimatorSet was created, the plain window animation is started
                    // alone so the gesture still ends.
                    animatorSet?.start() ?: let {
                        LogUtils.i(
                            "",
                            TAG,
                            "MultiAnimatorSet had not created."
                        )
                        (windowAnim as? CustomRectFSpringAnim)?.apply {
                            addAnimatorListener(separateEndAnimListener)
                            start()
                        }
                    }
                } else if (toAssistantAnim && AssistantScreenRemoteAnimUtil.supportAssistantSpringAnima(mActivity)) {
                    (windowAnim as? CustomRectFSpringAnim)?.apply {
                        addAnimatorListener(separateEndAnimListener)
                        start()
                        mRunningWindowAnim =
                            arrayOf(SwipeUpAnimationLogic.RunningWindowAnim.wrap(this))
                        homeAnimationFactory?.playAtomicAnimation(velocityPxPerMs.y)
                    }
                } else {
                    // Client content is played together with the launcher set when one exists, so
                    // both finish together.
                    if (toClientHomeAnimWrapper != null) {
                        homeAnimationFactory.playClientContentAnim(
                            mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps,
                            mRemoteTargetHandles[0].transformParams.targetSet.panoramicApps);
                        val animRecord = homeAnimationFactory.animRecord
                        val animatorSet = animRecord?.animatorSet
                        toClientHomeAnimWrapper!!.addAnimatorListener(separateEndAnimListener)
                        // play the client anim together with the launcher anim set when there is one
                        animatorSet?.let {
                            animatorSet.play(toClientHomeAnimWrapper!!)
                            animatorSet.start();
                        } ?: let {
                            toClientHomeAnimWrapper!!.start();
                        }
                        IntegrationRemoteAnimManager.INSTANCE.get()
                            .gestureToClientAnimRecord = toClientHomeAnimWrapper!!.animRecord;
                    }
                }
                // With multi-tap menu in button navigation mode, a launcher transition still
                // running is ended so it does not fight the new animation.
                val controller = mLauncherTransitionController?.normalController?.animationPlayer
                val wasAnimating = controller?.isRunning
                if (AppFeatureUtils.isSupportMultiTapMenu() && mDeviceState.isButtonNavMode() && wasAnimating == true) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i("", TAG, "end mLauncherTransitionController.normalController.animationPlayer")
                    }
                    controller?.end()
                }
                mLauncherTransitionController = null

                // With animations turned off (duration scale 0), window animations are ended at
                // once, except CustomRectFSpringAnim, which is left to run.
                if (AppLaunchAnimSpeedHandler.sDurationScale == 0f && windowAnim !is CustomRectFSpringAnim) {
                    endRunningWindowAnim(false)
                }
            } else {
                val windowAnim: Array<out RectFSpringAnim?>
                if (mIsSwipingPipToHome) {
                    getLastRunningAnimRecord(checkApp = true)?.apply {
                        this.animatorSet?.apply {
                            if (this.isGestureToDrag) {
                                this.cancelAllAnimExceptSpringAnim()
                            }
                        }
                    }
                    mSwipePipToHomeAnimator = createWindowAnimationToPip(
                        homeAnimationFactory, runningTaskTarget, startProgress
                    )
                    startWallpaperAnimation("app_exit")
                    // Slot 0 of the shared picture-in-picture array is overwritten with the new
                    // animator.
                    mSwipePipToHomeAnimators[0] = mSwipePipToHomeAnimator
                    windowAnim = mSwipePipToHomeAnimators
                } else {
                    windowAnim = createSplitWindowAnimationToHome(
                        startProgress, homeAnimationFactory
                    )
                    // Cancel also sets the end state here, so split-task home never waits on a
                    // cancelled animation.
                    windowAnim[0].addAnimatorListener(object : AnimationSuccessListener() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            onWindowAnimationStart()
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            onWindowAnimationEnd(animationId)
                            super.onAnimationEnd(animation)
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            super.onAnimationCancel(animation)
                            if (mRecentsAnimationController != null) {
                                mGestureState.setState(STATE_END_TARGET_ANIMATION_FINISHED)
                            }
                        }

                        override fun onAnimationSuccess(animator: Animator) {
                            if (mRecentsAnimationController == null) {
                                return
                            }
                            mGestureState.setState(STATE_END_TARGET_ANIMATION_FINISHED)
                        }
                    })
                }
                // Null entries stay null in mRunningWindowAnim at the same index, so slots line up
                // with windowAnim.
                mRunningWindowAnim = arrayOfNulls(windowAnim.size)
                var i = 0
                for (anim in windowAnim) {
                    if (anim != null) {
                        if (anim is OplusRectFSpringAnim) {
                            anim.start(velocityPxPerMs)
                        } else {
                            anim.start(mContext, velocityPxPerMs)
                        }
                        mRunningWindowAnim[i] =
                            SwipeUpAnimationLogic.RunningWindowAnim.wrap(anim)
                    }
                    i++
                }
                homeAnimationFactory?.playAtomicAnimation(velocityPxPerMs.y)
                mLauncherTransitionController = null
                mRecentsView?.onPrepareGestureEndAnimation(
                    null, mGestureState.getEndTarget(), getRemoteTaskViewSimulators()
                )
                // With duration scale 0, split and picture-in-picture animations are ended
                // straight away.
                if (AppLaunchAnimSpeedHandler.sDurationScale == 0f) {
                    endRunningWindowAnim(false)
                }
            }
        }
        // Without a home or client animation, the recents animation is marked ended now and the
        // shared to-home animation flag cleared.
        if (!toHomeAnim && toClientHomeAnimWrapper == null) {
            OplusAnimManager.getMultiAppAnimMergeHelper().setRecentsAnimEndState(true, "no to home")
            GestureViewModel.get(mActivity)?.setToHomeGestureCommonAnimRunning(false)
        }

        // The assistant overlay is closed only when no assistant, client or capsule animation is
        // using it.
        if (!toAssistantAnim && isAssistantScreenVisiable() && toClientHomeAnimWrapper == null && !mCapsuleAnimationController.state.isToCapsuleAnim) {
            mActivityInterface.closeOverlay(true);
            clearLaunchViewInfo();
        }

        if (toClientHomeAnimWrapper == null) {
            if (!mCapsuleAnimationController.state.isToCapsuleAnim) {
                // Client input stays enabled only while a client or capsule animation runs.
                IntegrationRemoteAnimManager.INSTANCE.get().setClientInputConsumerEnable(false)
            }
        }
    }

    private val mCapsuleAnimationControllerDelegate: LazyValue<CapsuleAnimationController?>

    private val iconSurfaceManagerDelegate: LazyValue<IconSurfaceManager>

    val activity: T
        get() = mActivity

    val breakAppOpenAnimRecord: AnimationRecord?
        get() = mBreakOpenAnimRecord

    @get:JvmName("getCurrentShiftProp")
    val currentShift: AnimatedFloat
        get() = mCurrentShift

    @get:JvmName("getDevicesStateProp")
    val devicesState: RecentsAnimationDeviceState
        get() = mDeviceState

    fun endOpeningAnim() {
        val animatorSet: MultiAnimatorSet? = mAppTransitionManager?.getAppOpenAnimRecord()?.getAnimatorSet()
        if (animatorSet != null && animatorSet.isRunning) {
            animatorSet.end(4)
        }
    }

    override fun ensureAnimateToProgressInternalReady(): Boolean {
        // Detects a recents animation that finished without targets while Launcher is present and
        // bound: Launcher is restored to Overview or Normal according to the end target, and false
        // stops the progress animation from running on the broken state.
        if (mRecentsAnimationTargets == null
            && mGestureState.hasState(GestureState.STATE_RECENTS_ANIMATION_FINISHED)
            && mStateCallback.hasStates(STATE_LAUNCHER_PRESENT or STATE_LAUNCHER_BIND_TO_SERVICE)
        ) {
            val createdActivity = mGestureState.rawActivityInterface.createdActivity
            if (createdActivity != null && (createdActivity.isInState(LauncherState.BACKGROUND_APP)
                        || createdActivity.isInState(LauncherState.NORMAL))
            ) {
                // Reset comes before the state change so the restored state is not overridden by
                // leftover handler state.
                reset()
                val state: LauncherState = when (mGestureState.endTarget) {
                    GestureEndTarget.RECENTS -> LauncherState.OVERVIEW
                    else -> LauncherState.NORMAL
                }
                LogUtils.e(TAG, "RecentsAnimation finished incorrectly! Restore launcherState to=$state")
                mGestureState.rawActivityInterface.createdActivity?.stateManager?.goToState(state, true)
                return false
            }
        }
        return true
    }

    /**
     * For a new task started from a tile card, Launcher must be in BACKGROUND_APP or OVERVIEW; if
     * not, it is moved there without animation and the normal controller is re-synced to the
     * gesture's current progress.
     */
    internal fun ensureLauncherStateForTileCardFirstNewTask() {
        val launcher: com.android.launcher.Launcher? = (mActivity as? com.android.launcher.Launcher)
        if (launcher == null) {
            return
        }
        if (launcher.isInState(LauncherState.BACKGROUND_APP) || launcher.isInState(LauncherState.OVERVIEW)) {
            // do nothing
        } else {
            launcher.stateManager.goToState(LauncherState.BACKGROUND_APP, false /* animated */)
            mLauncherTransitionController?.normalController?.setPlayFraction(currentProgress)
        }
    }

    override fun finishCurrentTransitionToHome() {
        LogUtils.i(TAG, "finishCurrentTransitionToHome")
        if (DisplayController.INSTANCE.get(mContext).isInThreeButtonMode()) {
            val launcher: Launcher? = (mActivity as? Launcher)
            val stateManager: StateManager<LauncherState>? = launcher?.getStateManager()
            val currentState = stateManager?.getState()
            val touchInteractionService: OplusBaseTouchInteractionService? =
                OplusBaseTouchInteractionService.getInstance()
            val currentGestureState: GestureState? = touchInteractionService?.mGestureState
            // In three-button mode a newer gesture may already be taking Launcher to Overview;
            // finishing this older gesture to home would pull Launcher away from it, so only the
            // task-finished state is set and the transition is left alone.
            if (currentState == LauncherState.OVERVIEW && currentGestureState != null && mGestureState != null
                && currentGestureState !== mGestureState
                && (currentGestureState.endTarget == GestureEndTarget.RECENTS || currentGestureState.isSimulateSlideToRecents)
            ) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "finishCurrentTransitionToHome skipped: another gesture to RECENTS is active, currentGS=${currentGestureState.hashCode()}, myGS=${mGestureState.hashCode()}")
                }
                mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED)
                return
            }
        }

        // Each special finish (split screen, zoom window, external screen, home with swipe
        // cleanup) sets STATE_CURRENT_TASK_FINISHED from its own callback and returns; only the
        // paths that set needDefaultEndFinish fall through to the base finish.
        if (hasTargets() && mRecentsAnimationController != null) {
            var needDefaultEndFinish: Boolean = false
            if (animateToSplitWindow && splitScreenData != null) {
                finishRecentsControllerToSplitScreen(splitScreenData!!, mGestureState?.endTarget, {
                    mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED)
                })
            } else if (isAnimatingToZoomWindow()) {
                val zoomData: ZoomWindowData = zoomWindowData!!
                finishRecentsControllerToZoom(zoomData, {
                    mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED)
                })
            } else {
                // A rapid capsule transition with a pin parameter is finished by the default path,
                // so external-screen handling is skipped for it.
                if (!mCapsuleAnimationController.state.isToRapidCapsule || mCapsuleAnimationController.state.pinParam == null) {
                    if (animateToExternalScreen && onePuttData != null) {
                        // Without card permission, or once the thermal level is reached, the
                        // external-screen request falls back to an ordinary finish to home.
                        if (CardPermissionManager.getInstance().isPermissionAllowed() && !OplusHoraeThermalHelper.isThermalLevelReached10()) {
                            val data: OnePuttData = onePuttData!!
                            finishRecentsControllerToExternalScreen(data, {
                                mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED)
                            })
                        } else {
                            maybeFinishSwipeToHome()

                            finishRecentsControllerToHome({
                                mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED)
                            })
                        }
                    } else {
                        needDefaultEndFinish = true
                    }
                } else {
                    needDefaultEndFinish = true
                }
            }
            // Logged as HOME even when the window ends in split, zoom or an external screen.
            doLogGesture(GestureEndTarget.HOME, null)
            // finish by appointed end action,ignore default end control
            if (!needDefaultEndFinish) {
                return
            }
        }
        super.finishCurrentTransitionToHome()
    }

    /**
     * The input proxy is destroyed first so touches stop reaching the finishing gesture; with no
     * controller the callback never runs and the task-finished state is never set.
     */
    open fun finishRecentsControllerToZoom(data: ZoomWindowData, callback: Runnable) {
        mInputConsumerProxy.destroy()
        if (mRecentsAnimationController != null) {
            mRecentsAnimationController!!.finishZoomController(true, callback, true, data)
        }
    }

    open fun finishRecentsControllerToExternalScreen(data: OnePuttData, callback: Runnable) {
        mInputConsumerProxy.destroy()
        if (mRecentsAnimationController != null) {
            mRecentsAnimationController!!.finishOnePuttController(true, callback, true, data)
        }
    }

    open fun finishRecentsControllerToSplitScreen(
        data: SplitScreenData,
        endTarget: GestureEndTarget?, callback: Runnable
    ) {
        // Surfaces are released even when there is no controller to finish.
        if (mRecentsAnimationController != null) {
            mRecentsAnimationController!!.finishSplitScreenController(
                true, callback, true, mFoldStateOnStart,
                data, endTarget!!
            )
        }
        releaseTransitionInfoAllSurfaces()
    }

    override fun finishCurrentTransitionToRecents() {
        val lastToRecentsRecord: ToRecentsAnimationRecord? =
            getActivityInterface()?.getAppTransitionManager()?.getLastToRecentsAnimRecord()
        // The record's own targets are consulted, not this handler's: a live record flagged with
        // interaction bit 128 means another flow owns the finish, so the default finish is skipped
        // entirely.
        LogUtils.i("", TAG, "finishCurrentTransitionToRecents(), lastToRecentsRecord:$lastToRecentsRecord")

        // Must run before the super finish, because its result decides whether that finish is
        // deferred until after the next draw.
        val oplusRecentsView: OplusRecentsViewImpl<*, *>? = (mRecentsView as? OplusRecentsViewImpl<*, *>)
        val isNeedsSetRunningTaskHidden: Boolean? = oplusRecentsView?.setRunningTaskHiddenWhenNeed(false)

        OplusAnimManager.getAnimController().setOnceGestureProcessing(null)
        OplusAnimManager.getAnimController().setBetweenTransitionEndAndFinish(true)
        if (lastToRecentsRecord != null) {
            val recentsAnimationTargets: RemoteAnimationTargets? =
                lastToRecentsRecord.getTargets()
            if (recentsAnimationTargets == null || recentsAnimationTargets.isReleased()) {
                // ignore
            } else {
                if (lastToRecentsRecord.hasAnyDetectedInteractionFlag(128)) {
                    return
                }
            }
        }
        LogUtils.i(TAG, "finishCurrentTransitionToRecents(), readyFinishController() isNeedsSetRunningTaskHidden = $isNeedsSetRunningTaskHidden")
        // When the running task was just hidden, finishing is posted after a draw so the hidden
        // state is on screen first; the post runs only while a recents controller still exists.
        if (mRecentsView != null && isNeedsSetRunningTaskHidden == true) {
            OplusViewUtils.postDrawWithLog(mRecentsView!!, {
                super.finishCurrentTransitionToRecents()
            }, {
                mRecentsAnimationController != null
            })
        } else {
            super.finishCurrentTransitionToRecents()
        }
    }

    fun finishRecentAnimationIfNeed() {
        val type: GestureEndTarget? = mGestureState.endTarget
        // Only a cancelled gesture heading to a new task that never reached STATE_START_NEW_TASK,
        // while recents is still running, leaves an orphaned recents animation to finish here.
        if (type === GestureEndTarget.NEW_TASK && !mStateCallback.hasStates(STATE_START_NEW_TASK) && mTaskAnimationManager.isRecentsAnimationRunning && mCanceled) {
            LogUtils.i(TAG, "finishRecentAnimationIfNeed")
            resetStateNotQuickSwitch()
            mTaskAnimationManager.finishRunningRecentsAnimation(false)
        }
    }

    fun forceFinishRecentAnimation() {
        if (mTaskAnimationManager.isRecentsAnimationRunning) {
            LogUtils.i(TAG, "forceFinishRecentAnimation")
            resetStateNotQuickSwitch()
            mTaskAnimationManager.finishRunningRecentsAnimation(false)
        }
    }

    /**
     * With toHome, a broken open animation takes precedence over the transition manager's last
     * record.
     */
    fun getLastAnimRecord(toHome: Boolean): AnimationRecord? {
        if (toHome && mBreakOpenAnimRecord != null) {
            LogUtils.i("", TAG, "Found break open animation.")
            return mBreakOpenAnimRecord
        } else if (mAppTransitionManager?.getLastAnimRecord() != null) {
            LogUtils.i("", TAG, "Found last animation.")
            return mAppTransitionManager?.getLastAnimRecord()
        }
        LogUtils.i(
            "", TAG,
            "Failed to find any animation record, toHome:$toHome"
        )
        return null
    }

    /**
     * Without forceFinish this acts only for a transition started from the menu key on devices
     * supporting multi-tap menu.
     */
    fun finishRecentsAnimationWhenGoHomeIfPossible(forceFinish: Boolean) {
        val notFromMenuKey = !(transitionFromMenuKey && AppFeatureUtils.isSupportMultiTapMenu)
        if (notFromMenuKey && !forceFinish) {
            return
        }
        alignRunningTaskViewWhenGoHome()

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "finishRecentsAnimationIfPossible: ")
        }
        mRecentsView?.let {
            // A missing scroller is also treated as unfinished, so the abort call is made in that
            // case as well.
            if (it.mScroller == null || !it.mScroller.isFinished()) {
                it.abortScrollerAnimation()
            }
        }
        endRunningWindowAnim(false)
        endLauncherTransitionController()
        // Recents can be finished only after the app controller was received and the controller
        // still exists; otherwise there is nothing to finish.
        shouldCancelRecentsAnimaiton =
            mStateCallback.hasStates(STATE_APP_CONTROLLER_RECEIVED) and (mRecentsAnimationController != null)
        if (!shouldCancelRecentsAnimaiton) {
            return
        }
        runOnRecentsAnimationAndLauncherBound {
            // The flag passed is true only in the forced, non-menu-key case.
            mTaskAnimationManager.finishRunningRecentsAnimation(notFromMenuKey)
        }
    }

    override fun endRunningAnimForInterruptSecene(keepContentAnim: Boolean) {
        LogUtils.i("", TAG, "endRunningAnimForInterruptSecene")
        // A capsule still in its close animation is moved to state 2 so it does not keep running
        // after the interrupt.
        val capsuleState = CapsuleManager.capsuleAnimState
        if (capsuleState.isCloseState()) {
            CapsuleManager.updateAnimState(2)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "endRunningWindowAnim mIsRunningCapsuleAnim is false call=" + Debug.getCallers(5))
            }
        }
        mLaunched = false
        super.endRunningWindowAnim(false)
        // The finish reason tells listeners whether content animation is kept (13) or everything
        // is ended (15).
        val finishReason = if (keepContentAnim) 13 else 15
        val runningAnimSet: MultiAnimatorSet? = mAppToHomeAnimRecord?.getAnimatorSet()
        if (runningAnimSet?.isRunning == true) {
            runningAnimSet.end(finishReason)
        }
    }

    override fun endLauncherTransitionController() {
        endLauncherTransitionController(false)
    }

    internal fun executeFinishRecentsAfterLaunchAppearedInternal(appearedTaskTargets: Array<RemoteAnimationTargetCompat>) {
        executeFinishRecentsAfterLaunchTaskAppeared(appearedTaskTargets)
    }

    fun endRunningWindowAnim() {
        endRunningWindowAnim(false)
    }

    fun getLastClosingActName(): String? {
        return if (mLastClosingTopActivityComponent != null) mLastClosingTopActivityComponent!!.className else null
    }

    /**
     * Both cancel flags are ignored: the launcher controller and window animation are always
     * ended, but only once STATE_START_NEW_APP_OR_SHORTCUT is reached, while the completion
     * runnable is posted right away and does not wait for that state.
     */
    override fun endTransitionAndRunningWindowAnim(
        isCancelRunningWindowAnim: Boolean,
        isCancelTransition: Boolean,
        onCompleteRunnable: Runnable?
    ) {
        val runs = Runnable {
            endLauncherTransitionController()
            endRunningWindowAnim(false)
        }
        mStateCallback.runOnceAtState(STATE_START_NEW_APP_OR_SHORTCUT, runs)
        if (onCompleteRunnable != null) {
            Executors.MAIN_EXECUTOR.execute(onCompleteRunnable)
        }
    }

    init {
        iconSurfaceManagerDelegate = kotlin.LazyDelegates.initializedOnFirstUse { IconSurfaceManager() }
        this.mCapsuleAnimationControllerDelegate =
            kotlin.LazyDelegates.initializedOnFirstUse { CapsuleAnimationController(mActivity) }
    }

    /**
     * This only acts for a gesture that came from the menu key on devices that support multi-tap
     * menu.
     */
    fun goBackToHomeIfPossible() {
        if (!transitionFromMenuKey || !AppFeatureUtils.isSupportMultiTapMenu()) {
            return
        }
        LogUtils.i(
            TAG,
            "goBackToHomeIfPossible: endTarget=" + mGestureState.endTarget
        )
        // The gesture is already headed home or to recents, so there is nothing to redirect.
        if (mGestureState.endTarget == GestureState.GestureEndTarget.HOME
            || mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS
        ) {
            return
        }
        // Any of these states means the swipe is already resolving to a task, home or recents, or
        // the handler is invalidated. Redirecting it here would race that work.
        val isStartTaskLaunch: Boolean = mStateCallback
            .hasAnyState(
                AbsSwipeUpHandler.STATE_RESUME_LAST_TASK
                        or AbsSwipeUpHandler.STATE_SCALED_CONTROLLER_HOME
                        or AbsSwipeUpHandler.STATE_SCALED_CONTROLLER_RECENTS
                        or AbsSwipeUpHandler.STATE_HANDLER_INVALIDATED
            )
        if (!mTaskAnimationManager.isRecentsAnimationRunning || isStartTaskLaunch) {
            return
        }
        // The current animation is reset first, so the new end target starts from a clean state.
        resetCurrentAnimationState()
        // A new-task launch that is still pending is cancelled. The window transition and the
        // recents animation are finished only after both the end-target animation and the recents
        // scroll complete.
        if (mStateCallback.hasStates(AbsSwipeUpHandler.STATE_START_NEW_TASK)) {
            mStateCallback.clearState(AbsSwipeUpHandler.STATE_START_NEW_TASK)
            mGestureState.runOnceAtState(
                GestureState.STATE_END_TARGET_ANIMATION_FINISHED or GestureState.STATE_RECENTS_SCROLLING_FINISHED
            ) {
                mWindowTransitionController.finishTransition(false, false)
                mRecentsAnimationController?.finish(
                    false,
                    null, true
                )
            }
        }
        // The new end target is HOME, animated over 250.
        animateToNewEndTarget(GestureState.GestureEndTarget.HOME, 250)
    }

    fun getRecentsViewSearchBoxAlphaProgress(): Float {
        return mRecentsViewSearchBoxAlphaProgress
    }

    fun getToRecentsAnimRecord(): ToRecentsAnimationRecord? {
        return mToRecentsAnimRecord
    }

    // Property form for Kotlin callers; the JVM name keeps clear of the function above.
    @get:JvmName("toRecentsAnimRecordOf")
    val toRecentsAnimRecord: ToRecentsAnimationRecord?
        get() = mToRecentsAnimRecord

    override fun getRemoteTargetHandles(): Array<RemoteTargetGluer.RemoteTargetHandle?> {
        return mRemoteTargetHandles
    }

    /**
     * This is 0 while there is no launcher transition controller or normal controller.
     */
    val recentsViewScaleProgress: Float
        get() = mLauncherTransitionController?.normalController?.progressFraction ?: 0f

    fun getRotationTouchHelper(): RotationTouchHelper? {
        return if (mDeviceState == null) null else mDeviceState.rotationTouchHelper
    }

    /**
     * This returns the first simulator, or null when there are none.
     */
    fun getRemoteTaskViewSimulator(): TaskViewSimulator? {
        return if (remoteTaskViewSimulators.isNotEmpty()) remoteTaskViewSimulators.get(0) else null
    }

    open fun handleActionDownInRecentEndTarget(lastConsumer: InputConsumer, prevGestureState: GestureState, inputEvent: InputEvent, isCreatedOverviewConsumer: Boolean): Boolean {
        // In non-gesture navigation, a back key while heading to RECENTS is handled first; all
        // other checks are skipped if it consumes the key.
        if (!getDevicesState().isGesturalNavMode() && inputEvent is KeyEvent && inputEvent.keyCode == KeyEvent.KEYCODE_BACK && endTarget == GestureState.GestureEndTarget.RECENTS
                && handleKeyBackInRecentEndTarget()) {
            return true
        }

        if (AppFeatureUtils.enableRecentsViewSpringRectAnim() && tryReverseOpenOnActionDownInRecentEndTarget(lastConsumer, prevGestureState, inputEvent, isCreatedOverviewConsumer, false) != null) {
            return true
        }

        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return false
        }
        // The remaining checks gate the continuation: interruption must be supported, the stack
        // layout active, gesture nav or the tap menu present, and the launcher transition still
        // running.
        if (!OplusAnimManager.supportInterruption()) {
            return false
        }
        if (!CommonSettingsValueProxy.isStackLayout()) {
            return false
        }
        if (!mDeviceState.isFullyGesturalNavMode() && !AppFeatureUtils.isSupportMultiTapMenu()) {
            return false
        }
        val normalController = mLauncherTransitionController?.normalController
        if (normalController == null) {
            LogUtils.i(TAG, "handleActionDownInRecentEndTarget fail, launcherTransitionController is null")
            return false
        }
        if (!normalController.animationPlayer.isRunning()) {
            LogUtils.i(TAG, "handleActionDownInRecentEndTarget fail, launcherTransitionController is no running")
            return false
        }
        val isTouchDown = inputEvent is MotionEvent && inputEvent.actionMasked == MotionEvent.ACTION_DOWN
        val isBackPressed = inputEvent is KeyEvent && inputEvent.keyCode == KeyEvent.KEYCODE_BACK

        if (!isTouchDown && !isBackPressed) {
            return false
        }
        val launcherTransitionController = mLauncherTransitionController
        LogUtils.i(TAG, "handleActionDownInRecentEndTarget: " + (if (launcherTransitionController != null) launcherTransitionController.debugFormat() else null)
                + ", isTouchDown = " + isTouchDown + ", isBackPressed = " + isBackPressed)
        val recentsView = getRecentsView() ?: return false

        (mGestureState as? OplusGestureState)?.isContinuationHandling = true
        AppSwipeToRecentContinuationHelper.isContinuationHandling = true

        val traceType = TracePrintUtil.Type.CONTINUE_HANDLING_APP_TO_RECENTS
        TracePrintUtil.asyncTraceBegin(traceType)

        val handle = mRemoteTargetHandles?.get(0)

        val windowExpectedFinalMatrix = handle?.taskViewSimulator?.windowExpectedFinalMatrix
        AppSwipeToRecentContinuationHelper.isAdjustedWindowMatrixBeforeContinue = windowExpectedFinalMatrix != null
        AppSwipeToRecentContinuationHelper.bind(recentsView, normalController, mParallelRunningAnim, handle?.taskViewSimulator, handle?.transformParams)
        val controller: DefaultAnimationController = OplusAnimManager.getAnimController()
        controller.setOnceGestureProcessing(mGestureState as? OplusGestureState)

        // With auto focus to next page, a RECENTS target is treated like HOME, which makes the
        // window animation below cancel rather than end.
        var shouldEndToHome = mGestureState.endTarget == GestureState.GestureEndTarget.HOME
        if (AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState()) {
            shouldEndToHome = shouldEndToHome or (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS)
        }

        // In button navigation with the tap menu, scrolling is marked finished so that state
        // waiting on it is not left pending once the transition is ended early.
        if (AppFeatureUtils.isSupportMultiTapMenu() && !mDeviceState.isFullyGesturalNavMode()) {
            val scrollingFinished = GestureState.STATE_RECENTS_SCROLLING_FINISHED
            if (!mGestureState.hasState(scrollingFinished)) {
                mGestureState.setState(scrollingFinished)
            }
        }
        // Running animations are stopped and listeners reset before the helper is initialised, so
        // the continuation starts from settled positions.
        endRunningWindowAnim(shouldEndToHome)
        endLauncherTransitionController()
        resetLauncherListeners()
        RecentsViewAnimUtil.endRunningWindowAnimTime = SystemClock.uptimeMillis()
        AppSwipeToRecentContinuationHelper.init(recentsView)
        AppSwipeToRecentContinuationHelper.isContinueInitiatedOnDownEvent = true

        // The running task view is hidden and its alpha locked so the continuation animation owns
        // how the task looks.
        mRecentsView?.setRunningTaskHidden(true)

        val oplusTaskView = mRecentsView?.runningTaskView as? OplusTaskViewImpl
        oplusTaskView?.lockStableAlpha = true
        // For the quick search box package, the continuation starts without aligning the task view
        // to the window.
        if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent)) {
            AppSwipeToRecentContinuationHelper.start()
            (mGestureState as? OplusGestureState)?.isContinuationHandling = false
            AppSwipeToRecentContinuationHelper.isContinuationHandling = false
            TracePrintUtil.asyncTraceEnd(traceType)
            return true
        }

        var windowRect: RectF? = null
        // A simulator whose surface must be hidden yields no window rect; the rect stays null and
        // the helper then works without one.
        val simulator = handle?.taskViewSimulator?.takeIf { !it.needHideSurface }
        val thumbnailPosition = simulator?.thumbnailPositionAfterMatrix
        if (thumbnailPosition != null) {
            windowRect = RectF()
            windowRect.set(thumbnailPosition)
        }
        // If the landscape rect cannot be converted to portrait, it is dropped instead of being
        // used in the wrong orientation.
        if (!AppSwipeToRecentContinuationHelper.convertLandscapeWindowRectToPortrait(windowRect, mDp, recentsView.mOrientationHandler)) {
            windowRect = null
        }

        if (!AppSwipeToRecentContinuationHelper.shouldSkipAlignEliminate(recentsView, windowRect, mDp)) {
            AppSwipeToRecentContinuationHelper.alignRunningTaskView(recentsView, windowRect)
            handle?.let { alignRunningTaskWindow(it) }
        }
        AppSwipeToRecentContinuationHelper.start()
        (mGestureState as? OplusGestureState)?.isContinuationHandling = false
        AppSwipeToRecentContinuationHelper.isContinuationHandling = false
        TracePrintUtil.asyncTraceEnd(traceType)
        return true
    }

    /**
     * The fold callback is removed, and the trigger panel and reapply runnable are dropped, so
     * neither keeps the destroyed activity alive. The scroll controller is detached before the
     * reference to it is cleared.
     */
    override fun handleActivityDestroyed() {
        super.handleActivityDestroyed()
        triggerPanel = null
        FoldStateMonitor.getInstance(mContext)
            .removeCallbackFromWeakRefs(mFoldStateChangeCallback)
        if (mActivityInterface is LauncherActivityInterface) {
            (mActivityInterface as LauncherActivityInterface).mReapplyRunnable = null
        }

        mTaskWindowSpringScrollController?.detach(this, true)
        mTaskWindowSpringScrollController = null
    }

    /**
     * The record comes from the app transition manager. Each missing link (interface, manager,
     * record) ends the method early.
     */
    override fun handleHideTargetsForTaskViewInterrupt() {
        var toRecentsRecord: ToRecentsAnimationRecord? = null
        if (activityInterface != null) {
            val transitionManager: QuickstepTransitionManager? =
                activityInterface.getAppTransitionManager()
            if (transitionManager != null) {
                toRecentsRecord = transitionManager.lastToRecentsAnimRecord
            }
        }
        // Nothing is done without a last to-recents record, or when the interrupt spring animation
        // is disabled.
        if (toRecentsRecord == null || !AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return
        }

        if (toRecentsRecord.animEndReason
            == SpringAnimConstants.ReasonEndTransition.TASK_VIEW_NOT_SUPPORT_INTERRUPT_ANIM
        ) {
            LogUtils.i(
                TAG,
                "handleHideTargetsForTaskViewInterrupt: not support interrupt anim, return"
            )
            return
        }
        // Interrupt alpha is reset before the targets are hidden, so the task view is not left
        // partly transparent.
        resetTaskViewInterruptAlphaIfNeeded()
        toRecentsRecord.hideAllTargets(true, mRecentsView)
    }

    override fun handleHideToRecentsTargets(): Boolean {
        super.handleHideToRecentsTargets()
        // A one-element array holds the callback flag, so it can be set inside the try block and
        // read again later.
        val recentsRecord = booleanArrayOf(true)
        var toRecentsRecord: ToRecentsAnimationRecord? = null
        try {
            var transitionManager: QuickstepTransitionManager? = null
            if (activityInterface != null) {
                transitionManager =
                    activityInterface.getAppTransitionManager()
            }
            if (transitionManager != null) {
                toRecentsRecord = transitionManager.lastToRecentsAnimRecord
            }
            recentsRecord[0] =
                toRecentsRecord?.animatorSet?.rectFSpringAnim?.isJustNotifyEndCallback() == true
            val canHideToRecentsTargets =
                mStateCallback.hasAnyState(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "handleHideToRecentsTargets. canHideToRecentsTargets:$canHideToRecentsTargets"
                            + ", isJustNotifyEndCallback:" + recentsRecord[0]
                            + ", toRecentsRecord:" + toRecentsRecord
                )
            }
            // Only a record that ended with TASK_VIEW_NOT_SUPPORT_INTERRUPT_ANIM is handled here.
            // Any other end reason, or no record, yields false.
            if (toRecentsRecord == null
                || toRecentsRecord.animEndReason
                != SpringAnimConstants.ReasonEndTransition.TASK_VIEW_NOT_SUPPORT_INTERRUPT_ANIM
            ) {
                return false
            }

            // Targets of this record were already hidden once
            if (toRecentsRecord.hasDetectedInteractionFlag(128)) {
                return true
            }
            val launcherRecentsView: OplusRecentsViewImpl<*, *>? =
                if (mRecentsView is LauncherRecentsView) mRecentsView as LauncherRecentsView else null
            if (canHideToRecentsTargets) {
                // The flag is set before the targets are hidden, so a call re-entered from the
                // steps below returns early.
                toRecentsRecord.addDetectedInteractionFlag(128)
                val allViews: List<TaskView>? = toRecentsRecord.launchTaskViews?.allViews
                if (allViews != null) {
                    // Multi-alpha channel 4 is forced to 1 for every launched task view, so they
                    // are fully visible before the targets are hidden.
                    for (taskView in allViews) {
                        taskView.multiAlpha
                            .get(4).value = 1.0f
                    }
                }
                mStateCallback.setState(AbsSwipeUpHandler.STATE_SCREENSHOT_VIEW_SHOWN)
                if (launcherRecentsView != null) {
                    launcherRecentsView.setRunningTaskHidden(false)
                }
                // The running window animation is ended before the targets are hidden, so the two
                // do not animate the same surfaces.
                endRunningWindowAnim(false)
                toRecentsRecord.hideAllTargets(true, launcherRecentsView)
                // The flag is copied into a local value so the posted runnable logs the value from
                // this call.
                val isJustNotifyEndCallback = recentsRecord[0]
                val runnable = Runnable {
                    LogUtils.i(
                        TAG,
                        "handleHideToRecentsTargets: targets hidden. isJustNotifyEndCallback:$isJustNotifyEndCallback"
                                + ", toRecentsRecord:" + toRecentsRecord
                    )
                }
                // Without a launcher recents view, or when post-draw is canceled, the log runs on
                // the main executor instead of waiting for a draw.
                if (launcherRecentsView == null || this.isPostDrawCanceled()) {
                    Executors.MAIN_EXECUTOR.post(runnable)
                } else {
                    OplusViewUtils.postDrawWithLog(
                        launcherRecentsView,
                        1,
                        runnable
                    ) { mRecentsView?.post(runnable) == true }
                }
                return true
            }
            return false
        } finally {
            val taskViews: List<TaskView> =
                mRecentsView?.getAllTaskViews() ?: ArrayList()
            val mPanoramaLayoutTaskViews: List<TaskView> =
                mPanoramaLayout?.allTaskViews ?: ArrayList()
            val toRecentsTaskViews: List<TaskView> =
                toRecentsRecord?.launchTaskViews?.allViews ?: ArrayList<TaskView>()
            val waitFinishedTaskViews: MutableSet<TaskView?> = HashSet()
            waitFinishedTaskViews.addAll(taskViews)
            waitFinishedTaskViews.addAll(mPanoramaLayoutTaskViews)
            waitFinishedTaskViews.addAll(toRecentsTaskViews)

            // Restore task views still hidden through multi-alpha channel 5
            val alphaChangedTaskViews: MutableList<TaskView> = ArrayList()
            // Every task view gathered from the recents view, the panorama layout and the record
            // is checked, so channel 5 is reset to 1 even when the method returns early or throws.
            // The set drops a view that appears in more than one source.
            for (taskView in waitFinishedTaskViews) {
                if (taskView!!.multiAlpha.get(5).value == 0.0f) {
                    alphaChangedTaskViews.add(taskView)
                }
            }
            // Matches are gathered first and changed in a second loop, so the set is not read
            // while alphas are being written.
            for (taskView in alphaChangedTaskViews) {
                TaskViewAlphaUtils.setMultiAlpha(
                    taskView,
                    5,
                    1f
                )
            }
        }
    }

override fun handleNormalGestureEnd(
endVelocity: Float,
isFling: Boolean,
velocity: PointF?,
isCancel: Boolean,
forceToHome: Boolean,
forceToRecents: Boolean,
disableReverse: Boolean
) {
// An invalidated handler ignores the gesture end entirely, so none of the state below is touched.
if (mStateCallback.hasStates(STATE_HANDLER_INVALIDATED)) {
return
}
if (forceToHome) {
mRecentsView?.setContentAlpha(0.0f)
}
if (AppFeatureUtils.isSupportMultiTapMenu() && transitionFromMenuKey) {
runOnRecentsAnimationAndLauncherBound { maybeUpdateRecentsAttachedStateOnEnd() }
}
this.forceToHome = forceToHome
simulateSlide = forceToHome
if (forceToHome) {
val appCloseAnimRecord = mAppTransitionManager?.appCloseAnimRecord
val springAnim = appCloseAnimRecord?.animatorSet
val customRectF = springAnim?.rectFSpringAnim
// This is null unless the record, its animator set and its spring rect animation all exist. A null
// counts as not reversing, so the cancel branch runs.
val isReverse = if (appCloseAnimRecord != null && springAnim != null && customRectF != null) {
customRectF.isReverseToOpen()
} else {
null
}
LogUtils.d(
TAG,
"handleNormalGestureEnd, appCloseAnimRecord: $appCloseAnimRecord, isReverseToOpen: $isReverse"
)
// When the close animation is reversing to open, it is left running so it can finish once the
// connection arrives. Otherwise everything but the spring animation is cancelled.
if (isReverse == true) {
LogUtils.d(TAG, "handleNormalGestureEnd, delay end closing anim until connecting")
} else {
appCloseAnimRecord?.animatorSet?.cancelAllAnimExceptSpringAnim()
}
}
// The field copy of forceToHome is true only while the superclass handles the end. It is cleared
// right after, so later gestures do not inherit it.
super.handleNormalGestureEnd(
endVelocity,
isFling,
velocity,
isCancel,
forceToHome,
forceToRecents,
disableReverse
)
this.forceToHome = false
// The status bar is hidden only when the gesture ends in recents while the activity is still in
// the background-app state, for either launcher or fallback recents.
if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
if (mActivity?.stateManager?.state == LauncherState.BACKGROUND_APP ||
mActivity?.stateManager?.state == RecentsState.BACKGROUND_APP
) {
SystemBarHelper.notifyStatusBarHidden(true)
}
}
if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
IntegrationRemoteAnimManager.INSTANCE.get().clientInputConsumerEnable = false
}
val topWindowSupportZoom = PanoramaUtil.supportPanoramic() && ZoomWindowChangeObserver.topWindowZoom
// The async close of system windows runs only for a panoramic zoomed top window, a minimized
// activity and a HOME end target.
if (topWindowSupportZoom && mActivity?.isInMinimize() == true &&
mGestureState.endTarget == GestureState.GestureEndTarget.HOME
) {
LogUtils.d(TAG, "handleNormalGestureEnd closeSystemWindowsAsync.")
TaskUtils.closeSystemWindowsAsync("homekeyFlexible")
}
}

override fun initToRecentsState() {
initUseRecordXState(false)
}

override fun initUseRecordXState(isSetValue: Boolean) {
initUseRecordXState(isSetValue, null)
}

override fun handleShowTargetsForTaskViewInterrupt(): Boolean {
val activityInterface: BaseActivityInterface<S, T>? = getActivityInterface()
val appTransitionManager = activityInterface?.appTransitionManager
val toRecentsAppRecord = appTransitionManager?.lastToRecentsAnimRecord
// With no last to-recents record, or with the interrupt spring feature off, targets are never
// shown and the result is false.
if (toRecentsAppRecord != null && AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
if (SlideUpInterruptManager.interruptHelper
.shouldBlockShowTargetsForCardFirst(mRecentsView)
) {
LogUtils.i(TAG, "handleShowTargetsForTaskViewInterrupt: card-only mode, skip show targets")
return false
}
if (toRecentsAppRecord.hasAnyDetectedInteractionFlag(ToRecentsAnimationRecord.MASK_ANY_INTERACTION)) {
LogUtils.i(TAG, "handleShowTargetsForTaskViewInterrupt: detected state is not default")
return false
}
if (toRecentsAppRecord.animEndReason === SpringAnimConstants.ReasonEndTransition.TASK_VIEW_NOT_SUPPORT_INTERRUPT_ANIM) {
LogUtils.i(TAG, "handleShowTargetsForTaskViewInterrupt: ToRecents anim is finishing...")
return false
}
if (LogUtils.isLoggableInfo()) {
LogUtils.i(TAG, "handleShowTargetsForTaskViewInterrupt")
}
// A true result means all targets were shown. Each earlier false return leaves them hidden.
toRecentsAppRecord.showAllTargets(true, mRecentsView)
return true
}
return false
}

    open fun hideDragLayer(animate: Boolean, isIntercept: Boolean) {
        // After the recents animation was cancelled outside an overview state, the drag layer
        // stays visible.
        if (recentsAnimatoinCancelled && !getCurrentState().overviewUi) {
            LogUtils.i(TAG, "When the recent animation is canceled and the current state is not overView then do not hide DragLayer")
            return
        }
        val launcher = mActivity as? Launcher
        launcher?.contentViewAnimManager?.startHideDragLayerOnGestureStart(animate)
        tryHideClientUI(animate, isIntercept)
    }

fun inSplitScreenMode(): Boolean {
// A continuing gesture reuses the split-screen value recorded on the gesture state rather than
// querying again.
if (mGestureState is OplusGestureState &&
(mGestureState as OplusGestureState).continueLastGesture
) {
LogUtils.d(
"",
TAG,
"inSplitScreenMode: mGestureState.isInSplitScreenMode=" +
(mGestureState as OplusGestureState).isInSplitScreenMode
)
return (mGestureState as OplusGestureState).isInSplitScreenMode
}
LogUtils.d(
"",
TAG,
"inSplitScreenMode: mActivity?.deviceProfile?.isMultiWindowMode=" +
mActivity?.deviceProfile?.config()?.isMultiWindowMode
)
// Multi-window mode in the device profile counts as split screen. It is recorded on the gesture
// state before returning.
if (mActivity?.deviceProfile?.config()?.isMultiWindowMode == true) {
updateGestureState(1, true)
return true
}
try {
val inSplitScreenMode = mActivity?.isInSplitScreenMode()
?: MultiWindowManager.isInSplitScreenMode(mActivity?.displayId)
updateGestureState(1, inSplitScreenMode)
return inSplitScreenMode
} catch (e: Throwable) {
// On any failure the gesture state is not updated and the result is false.
LogUtils.w("", TAG, "inSplitScreenMode failed to get dock side e = $e")
return false
}
}

override fun isAnimatingToZoomWindow(): Boolean {
// A float-window animation counts only once zoom window data is present.
return animateToFloatWindow && zoomWindowData != null
}

override fun handleTaskAppeared(appearedTaskTarget: Array<RemoteAnimationTargetCompat>?): Boolean {
// The id list is built only when debug logging is on. Otherwise it stays null.
val appearTaskIds: String? = if (appearedTaskTarget == null || !LogUtils.isLoggableDebug()) {
null
} else {
val sb = StringBuilder("[")
for (remoteTarget in appearedTaskTarget) {
sb.append(remoteTarget.taskId.toString() + " ")
}
sb.append("]").toString()
}
// A cancelled or invalidated handler, or one already heading HOME, never claims appeared tasks.
if (mCanceled || mStateCallback.hasStates(STATE_HANDLER_INVALIDATED) ||
mGestureState.endTarget == GestureState.GestureEndTarget.HOME
) {
if (LogUtils.isLoggableDebug()) {
LogUtils.d("", TAG, "handleTaskAppeared(), invalidated, return. " +
"target: ${mGestureState.endTarget}"
)
}
return false
}
val startingTaskId = mGestureState.lastStartedTaskId
val lastStartedSecondTaskId = mGestureState.lastStartedSecondTaskId
val instantPausedStartingNewTaskId = PausedAppCacheUtil.getInstantPausedStartingNewTaskId(this)
val context = TileCardFirstGestureContext.from(this)
val taskAppearedDecision = SlideUpInterruptManager.interruptHelper.evaluateHandleTaskAppeared(
context,
startingTaskId
)
val taskAppearedCardFirstState = taskAppearedDecision.state
val cardFirstRealLaunch = taskAppearedCardFirstState.tileCardFirstRealLaunch
val cardFirstLaunchingTaskId = taskAppearedCardFirstState.cardFirstLaunchingTaskId
var isTargetValid = false
if (appearedTaskTarget != null) {
for (remoteTarget in appearedTaskTarget) {
val taskId = remoteTarget.taskId
val isRestartToFullRecents = remoteTarget.isTaskRestartBecauseRemovedInRecents
val requestTransitionTaskId = remoteTarget.requestTransitionTaskId
val taskIdStartFromRecents = remoteTarget.taskIdStartFromRecents
LogUtils.i("", TAG, "handleTaskAppeared " +
"taskId: $taskId, instantPausedLastStartingTaskId: " +
"$instantPausedStartingNewTaskId, isTaskRestartBecauseRemovedInRecents: " +
"$isRestartToFullRecents, requestTransitionTaskId: $requestTransitionTaskId, " +
"taskIdStartFromRecents: $taskIdStartFromRecents, " +
"tileCardFirstRealLaunch=$cardFirstRealLaunch, " +
"cardFirstLaunchingTaskId=$cardFirstLaunchingTaskId")
// A task counts as coming from search control when both ids are positive and different, a new task
// start is pending, and the target records that it was started from recents by the starting task.
val isTaskFromSearchControl = remoteTarget.taskId.let {
it > 0 && startingTaskId > 0 && it != startingTaskId &&
mStateCallback.hasStates(STATE_START_NEW_TASK) &&
remoteTarget.taskIdStartFromRecents == startingTaskId
}
// The checks run in order and any match accepts the target. A target whose id matches the started
// task is still rejected when it equals the instant-paused new task id, unless a later check
// accepts it.
val isValidTaskId =
if (taskAppearedDecision.matchesCardFirstAppearedTask(remoteTarget)) {
true
} else if ((remoteTarget.taskId == startingTaskId ||
remoteTarget.taskId == lastStartedSecondTaskId) &&
remoteTarget.taskId != instantPausedStartingNewTaskId
) {
true
} else if (remoteTarget.isTaskRestartBecauseRemovedInRecents) {
true
} else if (mStateCallback.hasStates(STATE_START_NEW_TASK) &&
remoteTarget.requestTransitionTaskId == startingTaskId
) {
true
} else if (isTaskFromSearchControl) {
true
} else {
isNormalContainerAccessControlAppear(remoteTarget, startingTaskId)
}
// One accepted target is enough, so the scan stops there.
if (isValidTaskId) {
isTargetValid = true
break
}
}
}
val endTask = mRecentsView?.getTaskViewAt((mRecentsView)!!.mNextPage)?.task
// This is -1 when there is no task view at the next page. Targets with id -1 are excluded below,
// so they never match it.
val nextPageTaskViewId = endTask?.id ?: -1
var isTargetNextPage = false
if (appearedTaskTarget != null) {
for (remoteTarget in appearedTaskTarget) {
if (remoteTarget.taskId != -1 && remoteTarget.taskId == nextPageTaskViewId) {
isTargetNextPage = true
break
}
}
}
// A gesture counts as unfinished when it has started but has not completed.
val isGestureNotFinish = mStateCallback.hasStates(STATE_GESTURE_STARTED) &&
!mStateCallback.hasStates(STATE_GESTURE_COMPLETED)
val tileCardFirstAppearedMatch = taskAppearedDecision.includeCardFirstInHandled
// A valid target is only claimed while a new task start is pending, the target is the next page's
// task, the gesture is unfinished, or the card-first decision asks for it.
val handled = if (mStateCallback.hasStates(STATE_START_NEW_TASK)
|| isTargetNextPage || isGestureNotFinish ||
tileCardFirstAppearedMatch
) isTargetValid else false
if (LogUtils.isLoggableInfo()) {
val currentPage = mRecentsView?.currentPage
val nextPage = mRecentsView?.mNextPage
LogUtils.i("", TAG,
"handleTaskAppeared, Appear: $appearTaskIds, LastStarted: $startingTaskId - " +
"${lastStartedSecondTaskId}, $isTargetValid, NextStart: " +
"$nextPageTaskViewId, $isTargetNextPage, isGestureNotFinish: $isGestureNotFinish, " +
"tileCardFirstRealLaunch: $cardFirstRealLaunch, Page: mCur=" +
"$currentPage, mNext$nextPage, Handled=$handled")
}
// The handler is reset only when it claims the appeared task.
if (handled) {
reset()
}
return handled
}

fun hideCurrentSurface() {
if (AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
return
}
if (isCurrentTaskFinished()) {
LogUtils.i(TAG, "hideCurrentSurface fail; because task already finished")
return
}
runCatching {
mRemoteTargetHandles?.let { remoteTargetHandles ->
remoteTargetHandles.forEach {
it.taskViewSimulator?.setNeedHideSurface(true)
it.taskViewSimulator?.apply(it.transformParams)
}
}
LogUtils.i(TAG, "hideCurrentSurface success")
}.onFailure {
LogUtils.e(TAG, "hideCurrentSurface fail", it)
}
}

override fun hasTaskPreviouslyAppeared(taskId: Int): Boolean {
var result = super.hasTaskPreviouslyAppeared(taskId)
if (result) {
return true
}
val runningTaskId = mGestureState.runningTaskId
// The last closing app in the unfiltered target set is taken. Its id is -1 if there is none.
val closingTargetTaskId = mRemoteTargetHandles[0].transformParams?.targetSet?.unfilteredApps
?.lastOrNull { it.mode == RemoteAnimationTargetCompat.MODE_CLOSING }?.taskId ?: -1
// A task id of -1 never matches, even if the running or closing id is also -1.
result = (closingTargetTaskId == taskId || runningTaskId == taskId) && taskId != -1
var topTaskId = -1
val context = mContext
// The cached top task is consulted only as a last resort. It needs a context and a real task id.
if (!result && context != null && taskId != -1) {
topTaskId = TopTaskTracker.INSTANCE.get(context).getCachedTopTask(false).taskId
result = taskId == topTaskId
}
LogUtils.i("", TAG,
"hasTaskPreviouslyAppeared: force = $result " +
"taskId = $taskId, closingTaskId = $closingTargetTaskId, " +
"runningTaskId = $runningTaskId, topTaskId=$topTaskId")
return result
}

    fun isAppStartFromAssistantScreen(targets: Array<RemoteAnimationTargetCompat>): Boolean {
        // A simulated up slide must not return true just because mToAssistantScreen is set; only a
        // direct match in the targets counts for it.
        val simulateUpSLide = (mGestureState as? OplusGestureState)?.isSimulateUpSlide == true
        if (!RemoteAnimationUtil.isBackToAssistantSupported()) {
            return false
        }
        var isAssistantApp = false
        if ((mActivity as? com.android.launcher.Launcher)?.isAssistScreenConnected == true) {
            // 当前要跳转的App正是助手已起际跳转的App
            val baseIntent = mGestureState.runningTask?.topTask?.baseIntent
            val packageName = baseIntent?.component?.packageName ?: baseIntent?.`package`
            // True when a non-closing target was started from the assistant screen and its launch
            // package matches the running task's package (component package first, else the intent
            // package).
            if (targets.any { target ->
                    target.mode != RemoteAnimationTarget.MODE_CLOSING
                            && target.startFromAssistScreen && packageName == target.launchPkg
                }) {
                return true
            }
            if (!simulateUpSLide) {
                isAssistantApp = mToAssistantScreen
            }
        }
        return isAssistantApp
    }

    fun isBreakOpenSpringBlockingTaskViewSimulatorApply(): Boolean {
        // With no break-open record there is nothing to block, so the simulator may apply.
        val breakOpenAnimRecord = mBreakOpenAnimRecord ?: return false

        return SlideUpInterruptManager.getInterruptHelper()
            .isBreakOpenSpringBlockingTvsApply(
                TileCardFirstGestureContext.from(this),
                breakOpenAnimRecord
            )
    }

    fun isCurrentTaskFinished(): Boolean {
        return mStateCallback.hasStates(STATE_CURRENT_TASK_FINISHED)
    }

    fun isGoingToNewTaskOrLastTask(): Boolean {
        return (mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK)
                || (mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK)
    }

    fun isHiddenAppOnSwipeUp(runningTaskId: Int? = null): Boolean {
        // Passes false and the running task id to the two-argument check and negates its result.
        return !isNotHiddenAppOnSwipeUp(false, runningTaskId)
    }

    fun isInAppToRecentsDraggingState(): Boolean {
        // True only between gesture start and gesture completion; a null callback gives false.
        return mStateCallback?.hasStates(STATE_GESTURE_STARTED) == true &&
                mStateCallback?.hasStates(STATE_GESTURE_COMPLETED) == false
    }

    /**
     * Resets the interrupted task leash and finishes the recents animation back to the app.
     */
    override fun isInterruptByLauncherBack(
        rc: RecentsAnimationController?,
        finishedCallback: IRemoteTransitionFinishedCallback?
    ) {
        // Two transactions carry the break parameters: tmpTransaction is applied here to the
        // leash, while atomic is handed to the transition finish callback so the shell applies the
        // same state when the transition ends.
        val tmpTransaction = SurfaceControl.Transaction()
        val atomic = SurfaceControl.Transaction()
        val animBreak: RemoteAnimationTargetCompat.BreakParam? =
            OplusAnimManager.getAnimController().recentsAnimBreakParam
        // In multi-open mode the target comes from the merge helper's appeared task instead of
        // closingTarget, and ending the window animation is posted to the main thread first.
        val newData =
            (if (OplusAnimManager.getAnimController().isMultiOpen()) {
                Executors.MAIN_EXECUTOR.execute { endWindowAnimOnLauncherBack() }
                OplusAnimManager.getMultiAppAnimMergeHelper().onTaskAppearedTarget
            } else {
                closingTarget
            })
        LogUtils.d(
            TAG,
            "isInterruptByLauncherBack called, " +
                    "multi open: ${OplusAnimManager.getAnimController().isMultiOpen()}, " +
                    "$newData-${newData?.taskLeash}-${newData?.mTaskLayerRestored}"
                    + ", ${animBreak}, $rc"
        )
        newData?.let {
            animBreak?.applyToTaskLeashForBreak(newData.taskLeash, tmpTransaction)
            animBreak?.applyToTaskLeashForBreak(newData.taskLeash, atomic)
            animBreak?.remoteFinish = true
            animBreak?.needForBidUpdate = true
            // Resets the leash to identity: unit scale, no translation, an empty crop rect
            // (Rect(0, 0, -1, -1)), no corner radius and full alpha, so the app window shows
            // untransformed after the interrupted animation.
            newData.leash?.let { s ->
                tmpTransaction.apply {
                    Matrix().apply {
                        val values = FloatArray(9)
                        setScale(1f, 1f)
                        postTranslate(0f, 0f)
                        setMatrix(s, this, values)
                        setWindowCrop(s, Rect(0, 0, -1, -1))
                        setCornerRadius(s, 0f)
                        setAlpha(s, 1f)
                    }
                }
            }
            tmpTransaction.apply()
        }

        // Runs even when there is no target, so the remote transition is always released.
        finishedCallback?.onTransitionFinished(null, atomic)

        rc?.let {
            // Stays -1 when the controller has no running task info; keepTaskId then receives -1.
            var taskId = -1
            OplusAnimManager.getAnimController().runningTaskInfo?.let { taskInfo ->
                taskId = taskInfo.taskId
                OplusAnimManager.getAnimController().removeTasksInRecents(taskId, rc)
            }
            val executor = Executors.MAIN_EXECUTOR
            // keepTaskId must be set just before finishAnimationToApp, both on the main thread;
            // off the main looper the pair is posted together so the order still holds.
            if (Looper.myLooper() == executor.looper) {
                OplusAnimManager.getMultiOpenPreStartHelper().setKeepTaskId(taskId)
                rc.finishAnimationToApp()
            } else {
                Utilities.postAsyncCallback(executor.handler) {
                    OplusAnimManager.getMultiOpenPreStartHelper().setKeepTaskId(taskId)
                    rc.finishAnimationToApp()
                }
            }
        }
    }

    override fun isLastAnimRecordTaskViewOpen(): Boolean {
        return hasTaskViewOpeningAnim
    }

    fun isNextFloatWindowInTilingState(nextPageIndex: Int?): Boolean {
        var result = false
        nextPageIndex ?: return result
        mRecentsView?.getTaskViewAt(nextPageIndex)?.task?.let {
            // Needs both a floating-window task at that page and a window dodge that was already
            // notified.
            result = (RapidReactionUtils.isInFloatWindowState(it) && hasNotifyWindowDodge)
            if (LogUtils.isLoggableInfo()) {
                DebugLogUtils.logFlag("isNextFloatWindowInTilingState:", TAG, result)
            }
        }
        return result
    }

    fun isNotHiddenAppOnSwipeUp(): Boolean {
        return isNotHiddenAppOnSwipeUp(false)
    }

    fun isOpenAnimNotRunning(): Boolean {
        val record: AnimationRecord? =
            if (mAppTransitionManager?.recentAnimRecord?.animatorSet?.rectFSpringAnim?.isReverseToOpen() == true) {
                LogUtils.d(
                    TAG,
                    "isOpenAnimNotRunning, use recents record due to reverse open"
                )
                mAppTransitionManager?.recentAnimRecord
            } else {
                LogUtils.d(TAG, "isOpenAnimNotRunning, use app open record")
                mAppTransitionManager?.appOpenAnimRecord
            }
        val openAnimRunning = record?.isRectFSpringAnimRunning == true
        val openingAnim = OplusAnimManager.getAnimController().isOpeningAnim()
        LogUtils.d(
            TAG,
            "isOpenAnimNotRunning: running: $openAnimRunning, state: $openingAnim, anim record: ${record?.animationId}"
        )
        // Not running means neither the spring animation nor the controller's opening flag is
        // active.
        return !openAnimRunning && !openingAnim
    }

    fun isPanelOverridingCardOnlyVisibility(): Boolean {
        return RecentsViewAnimUtil.isInSelected || triggerPanelSelectAnimation?.isRunning == true
    }

    val isPanelSelectionActive get() = RecentsViewAnimUtil.isInSelected

    fun isPendingFinishToRecentsWaitingScreenshot(): Boolean {
        return mPendingFinishToRecentsWaitingScreenshot
    }

    fun isPostDrawCanceled(): Boolean {
        val rc = mTaskAnimationManager.controller
        LogUtils.i("", TAG, "isPostDrawCanceled:${isCanceled()}-$mRecentsAnimationController-$rc")
        // Also counts as canceled when a newer controller has replaced the one this handler holds;
        // both must be non-null and differ.
        return isCanceled() || rc != mRecentsAnimationController && rc != null && mRecentsAnimationController != null
    }

    fun isRecentContinuationScene(): Boolean {
        // Besides the continuation helper, stack layout with a live controller counts while a
        // screenshot was requested but not yet captured.
        return AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning ||
                ((CommonSettingsValueProxy.isStackLayout() && mRecentsAnimationController != null)
                        && (mStateCallback.hasStates(STATE_CAPTURE_SCREENSHOT) &&
                        !mStateCallback.hasStates(STATE_SCREENSHOT_CAPTURED)))
    }

    fun isRecentEndTarget(): Boolean {
        return mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS
    }

    fun isScreenshotCapturedCompleted(): Boolean {
        return isScreenshotCapturedCompleted
    }

    fun isSpeechAssistantNoTarget(): Boolean {
        val closingAppTarget =
            mRecentsAnimationTargets?.let { targets ->
                targets.findTask(mGestureState.runningTaskId)
                    ?: getClosingAppTarget(targets.unfilteredApps)
            }
        val closingAppTargetTaskInfo = closingAppTarget?.taskInfo
        // True when the closing package is a supported translucent one and no workspace view
        // matches its launch cookies; a null task info is checked with an empty cookie list.
        return (OplusSpecialListHelper.getInstance()
            .isSupportTranslucentPkg(
                mClosingPkg,
                mClosingTopActivityComponent
            )
                && mRecentsView?.runningTaskView?.let { findWorkspaceView(
            if (closingAppTargetTaskInfo != null) closingAppTargetTaskInfo.launchCookies else arrayListOf(),
            it
        ) } == null)
    }

    fun isSplitFloatPanelInteractionActive() = isPanelSelectionActive

    fun isToRecentsConnectToBreakOpen(): Boolean {
        return isToRecentsConnectToBreakOpen
    }

    fun justWaitForScreenShot(): Boolean {
        // Only a recents end target with a requested but still uncaptured screenshot counts.
        return mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS &&
                mStateCallback.hasStates(STATE_CAPTURE_SCREENSHOT) &&
                !mStateCallback.hasStates(STATE_SCREENSHOT_CAPTURED)
    }

    override fun linkRecentsViewScroll() {
        super.linkRecentsViewScroll()
        // The extra scroll handling needs the Oplus recents view; other views keep only the base
        // behaviour.
        if (mRecentsView !is OplusRecentsViewImpl<*, *>) return
        val oplusRecentsView = mRecentsView as OplusRecentsViewImpl<*, *>
        oplusRecentsView.disallowScrollByTouch(false)
        oplusRecentsView.forceUseRealScroll(false)
        // A null canSupportedRapidReaction still adds the listener; only an explicit false or
        // a menu-key transition skips it.
        if (canSupportedRapidReaction != false && !transitionFromMenuKey) {
            oplusRecentsView.setOnCurrentScrollChangeListener(
                object : OplusRecentsViewImpl.OnCurrentScrollChangeListener {
                    override fun onScrollChange() {
                        // While dragging, the touch path drives the window, so scroll changes are
                        // ignored to avoid double updates.
                        if (isDragging) {
                            return
                        }
                        if (moveWindowWithRecentsScroll()) {
                            updateFinalShift()
                        }
                    }
                })
            LogUtils.i("", TAG, "linkRecentsViewScroll: current scroll change listener added")
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "",
                    TAG,
                    "linkRecentsViewScroll: ignore add current scroll change listener, " +
                            "because the transitionFromMenuKey is $transitionFromMenuKey and " +
                            "the canSupportedRapidReaction is ${canSupportedRapidReaction}"
                )
            }
        }
    }

    override fun maybeUpdateRecentsAttachedState(
        animate: Boolean,
        moveFocusedTask: Boolean
    ): Boolean {
        val maybeUpdateRecentsAttachedState =
            super.maybeUpdateRecentsAttachedState(animate, moveFocusedTask)
        val state = mActivity?.stateManager?.state
        val oplusGestureState = mGestureState as? OplusGestureState
        if (maybeUpdateRecentsAttachedState) {
            // The drag layer is hidden only when the base call reports a change and the state
            // shows overview UI; a likely new task uses the first flag set, a forced or toggled
            // recents the second.
            if (state is LauncherState && state.overviewUi) {
                if (mIsLikelyToStartNewTask) {
                    hideDragLayer(true, false)
                } else if (mGestureState.overviewToggleRecentsRunning ||
                    oplusGestureState?.getForceToRecents() == true
                ) {
                    hideDragLayer(false, false)
                }
            }
        }
        return maybeUpdateRecentsAttachedState
    }

    override fun moveWindowWithRecentsScroll(): Boolean {
        // Before the gesture starts there is no window to move, so the base class is not asked.
        if (!mStateCallback.hasStates(STATE_GESTURE_STARTED)) {
            return false
        }
        return super.moveWindowWithRecentsScroll()
    }

    fun notifyDragging(dragging: Boolean) {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("", TAG, "notifyDragging: $dragging")
        }
        // With a taskbar present isDragging is never updated, so scroll changes keep moving the
        // window.
        if (!TaskbarStateUtils.isTaskbarPresent()) {
            isDragging = dragging
        }
    }

    override fun onActivityInit(alreadyOnHome: Boolean?): Boolean {
        val activity = mActivityInterface.createdActivity
        if (activity is Launcher) {
            activity.getOverviewPanel<android.view.View>()?.let {
                if (it is OplusRecentsViewImpl<*, *>) {
                    FoldStateMonitor.getInstance(mContext)
                        .addCallbackInWeakRefs(mFoldStateChangeCallback)
                    it.setOnApplyLoadPlanListener(this)
                    it.isSetRotationByActivityInit = true
                    // Fallback recents keeps its own layout rotation; every other case syncs the
                    // overview with the current touch and display rotation.
                    if (!(mGestureState is OplusGestureState && (mGestureState as OplusGestureState).isFallbackRecents)) {
                        it.setLayoutRotation(
                            mDeviceState.rotationTouchHelper.currentActiveRotation,
                            mDeviceState.rotationTouchHelper.displayRotation
                        )
                    }
                    // This flag brackets only the setLayoutRotation call above, so it is true only
                    // while activity init is applying rotation.
                    it.isSetRotationByActivityInit = false
                    it.setSwipeUpHandler(WeakReference(this))
                }
            }
            triggerPanel = activity.triggerPanel
            isSplitAndFloatTriggerPanel = triggerPanel is MultiTriggerPanelView
            triggerPanel?.setSwipeUpHandler(this)
            mAppTransitionManager = activity.appTransitionManager
        }
        val lastRunningAnimRecord = getLastRunningAnimRecord(false)
        hasAppOpeningAnim = lastRunningAnimRecord != null
        // A to-recents animation whose rect spring is reversing back to open counts as an app
        // opening, even if its logic has otherwise ended.
        val appOpening = (lastRunningAnimRecord as? ToRecentsAnimationRecord)?.animatorSet?.getRectFSpringAnim()?.isReverseToOpen() ?: false
        val shouldTreatCardFirst = SlideUpInterruptManager.getInterruptHelper().shouldTreatCardFirstAsTaskViewOpening(mRecentsView)
        // A task view is treated as opening when the last record is a task view whose spring has
        // not finished logically, when the to-recents animation is reversing to open, or when the
        // interrupt helper says the first card should count as an opening.
        hasTaskViewOpeningAnim = (
            (lastRunningAnimRecord != null && lastRunningAnimRecord.mIsTaskView && !lastRunningAnimRecord.isRectFSpringAnimLogicEnd) || appOpening || shouldTreatCardFirst
        )
        setLastTaskViewOpenHideTarget(
            (lastRunningAnimRecord?.mIsTaskViewAppTargetHidden == true)
        )

        mToRecentsAnimRecord?.clearAllDetectedInteractionFlags()

        val isRecentsParallelOpening = lastRunningAnimRecord?.animatorSet?.let {
            it.isRunning && it.recentsParallelOpen
        } ?: false

        mIsRecentsParallelOpening = isRecentsParallelOpening
        mDeviceState.setHasAppOpeningAnim(hasAppOpeningAnim)
        // Client UI is hidden unless the gesture is already on home and a panoramic window exists.
        if (alreadyOnHome != true || !PanoramaUtil.hasPanoramicWindow()) {
            tryHideClientUI(alreadyOnHome == true, true)
        }
        // The non-down consumer is attached only after super.onActivityInit, so it uses the
        // recents view that the base class has set up.
        return super.onActivityInit(alreadyOnHome).also {
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.let { recentsView ->
                mInputConsumerProxy?.setNonDownMotionEventConsumer(
                    NonDownEventInputConsumer(recentsView)
                )
            }
            AnimLogPrinter.appendAndLog(
                StringBuilder("onActivityInit: mActivity = ").append(mActivity)
                    .append(", activity = ").append(activity)
                    .append(", alreadyOnHome = ").append(alreadyOnHome)
                    .append(", lastRunningAnimRecord = ").append(lastRunningAnimRecord)
                    .append(", mIsRecentsParallelOpening = "),
                this.isRecentsParallelOpening(),
                "",
                TAG
            )
        }
    }

    override fun onAnimatorPlaybackControllerCreated(anim: AnimatorControllerWithResistance) {
        mLauncherTransitionController = anim
        LogUtils.i(
            TAG,
            "onAnimatorPlaybackControllerCreated;"
                    + " mLauncherTransitionController:" + mLauncherTransitionController.debugFormat()
                    + "; NormalController:" + mLauncherTransitionController.normalController?.let { it.debugFormat() }
        )
        mLauncherTransitionController.normalController.dispatchSetInterpolator { f: Float ->
            getLauncherTransitionInterpolation(
                this,
                f
            )
        }
        mLauncherTransitionController.normalController.dispatchOnStart()
        mLauncherTransitionController.normalController.animationPlayer
            .addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "mLauncherTransitionController animation end.")
                    }
                    // The controller is released on animation end only for a simulated swipe to
                    // recents; otherwise the reference is kept.
                    if (isSimulateToRecents()) {
                        mLauncherTransitionController = null
                    }
                }
            })
        updateLauncherTransitionProgress()
    }

    override fun onApplyLoadPlanExecuted(requestLoadId: Int) {
        onApplyLoadPlanExecuteListener?.run()
        mTaskWindowSpringScrollController?.onApplyLoadPlanExecuted()
        mPendingApplyLoadPlanMap[requestLoadId] = false
        // Once a request is answered it is no longer pending, so any queued message 123 for this
        // same request id is dropped; other ids keep their pending messages.
        pendingApplyLoadPlanHandler.removeEqualMessages(123, requestLoadId)
        // Finds the largest request id still recorded in the map, or falls back to this id when
        // the map is empty. Example: map keys {3, 5} with requestLoadId 5 gives maxRequestId 5, so
        // the map is cleared; with requestLoadId 3 it gives 5, so entry 5 stays pending.
        val maxRequestId = mPendingApplyLoadPlanMap.entries.stream()
            .max(java.util.Map.Entry.comparingByKey<Int, Boolean>())
            .map(Function<MutableMap.MutableEntry<Int, Boolean>, Int> { entry -> entry.key })
            .orElse(requestLoadId)
        // A positive id clears the map only when no newer request is recorded. A zero or negative
        // id always clears it, whatever is still outstanding.
        if (requestLoadId > 0) {
            if (maxRequestId <= requestLoadId) mPendingApplyLoadPlanMap.clear()
        } else {
            mPendingApplyLoadPlanMap.clear()
        }
        // Deferred runnables run only when there is no pending apply data. They run in insertion
        // order and the list is emptied afterwards, so each runs at most once.
        if (isNonPendingApplyData) {
            if (noPendingApplyLoadPlanRunnableList.isNotEmpty()) {
                for (runnable in noPendingApplyLoadPlanRunnableList) {
                    runnable.run()
                }
                noPendingApplyLoadPlanRunnableList.clear()
            }
        }
        // The listener is one-shot: it has already run above and is dropped here, so a later load
        // plan does not trigger it again.
        onApplyLoadPlanExecuteListener = null
        LogUtils.i(
            "",
            TAG,
            "onApplyLoadPlanExecuted,requestLoadId=" + requestLoadId + " (pending=false),maxRequestId=" + maxRequestId + ",curPendingMap=" + mPendingApplyLoadPlanMap
        )
    }

    override fun onConsumerAboutToBeSwitched() {
        // When the gesture was heading back to the last task, the pending resume task and
        // resume-state runnable are dropped so they cannot fire after the consumer switches.
        if (mGestureState.getEndTarget() == GestureState.GestureEndTarget.LAST_TASK) {
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(mResumeLastTaskTask)
            mSetResumeStateRunnable = null
        }
        if (mActivity != null) {
            mActivity.clearRunOnceOnStartCallback()
            resetLauncherListeners()
        }

        (mActivity as? Launcher)?.integrationUIManager?.onGestureEnded(
            mGestureState?.getEndTarget(),
            mClientAnimProxy != null
        )

        if (mBreakOpenAnimRecord != null && mBreakOpenAnimRecord!!.isRectFSpringAnimRunning) {
            cancelBreakOpenAnimIfNeeded()
        }

        val panoramicAnimContinue = !mGestureState.isFlexibleAnimateToGone &&
                PanoramaUtil.isDraggingPanoramaWindowsWithoutFullScreen(this)
        // Panoramic dragging may continue when the service instance exists and is not in the
        // hot-area avoid zone, or when app launch injection is not supported. A null instance with
        // injection supported blocks it.
        val panoramicDragHotAreaCanContinue = run {
            val instance = OplusBaseTouchInteractionService.getInstance()
            (instance != null && !instance.mIsPanoramicHotAreaAvoidZone) || !supportAppLaunchCanInject()
        }
        // The running animation is carried across the switch only for a non-launcher end target,
        // or a launcher target with a panoramic drag still active, and only when the hot-area
        // check above allows it.
        val maybeContinueAnim = mGestureState.isRecentsAnimationRunning &&
                mGestureState.getEndTarget() != null &&
                (!mGestureState.getEndTarget().isLauncher || panoramicAnimContinue) &&
                panoramicDragHotAreaCanContinue
        AnimLogPrinter.appendAndLog(
            LogMessageBuilder.appendFlags(
                "onConsumerAboutToBeSwitched(). panoramicAnimContinue:", panoramicAnimContinue,
                ", maybeContinueAnim:", maybeContinueAnim,
                ", panoramicDragHotAreaCanContinue:"
            ),
            panoramicDragHotAreaCanContinue,
            "",
            TAG
        )
        if (maybeContinueAnim) {
            // With a transient taskbar and a LAST_TASK target, the stash controller flag decides
            // whether resuming the last task is suppressed. A missing taskbar context or
            // controller leaves it false.
            if (TaskbarStateUtils.isTransientTaskbarPresent()
                && mGestureState.getEndTarget() == GestureState.GestureEndTarget.LAST_TASK) {
                val activityContext = TaskbarUtils.getTaskbarActivityContext()
                val taskbarStashController = activityContext?.getTaskbarStashController()
                mDontResumeLastTask = activityContext != null && taskbarStashController != null
                        && taskbarStashController.hasAnyFlag(
                    67108864L
                )
            }
            cancelCurrentAnimation()
            if (mQuickSearchBoxBlurAnim != null) {
                mQuickSearchBoxBlurAnim!!.springAnimation?.cancel()
            }
            // The blur animation lives in the companion object, so it is shared by all handler
            // instances. It is cleared here after being cancelled so no other instance can reuse a
            // stale one.
            mQuickSearchBoxBlurAnim = null
            val isTaskViewOpening = mToRecentsAnimRecord?.animatorSet?.getRectFSpringAnim()?.isReverseToOpen() == true
            val isAppToHomeOpening = mAppToHomeAnimRecord?.animatorSet?.getRectFSpringAnim()?.isReverseToOpen() == true
            // Animations are skipped only when something is reversing back to open (task view, app
            // to home, or multi-app opening) and the gesture may reverse.
            val skipAnim = (isTaskViewOpening || isAppToHomeOpening || mMultiAppOpening) &&
                    ((mGestureState as? OplusGestureState)?.maybeReverseGestureAnimation == true)

            if (skipAnim || panoramicAnimContinue) {
                (mRecentsView as? StackPagedViewEx)?.setOnPageTransitionEndCallback(null)
                // This overwrites the earlier taskbar-based value: resume is suppressed only if
                // recents scrolling already finished. The state is then cleared so it does not
                // leak into the next gesture.
                mDontResumeLastTask = mGestureState.hasState(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
                mGestureState.clearStateIfNeed(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
                endLauncherTransitionController()
                endRunningAnimForConsumerSwitch(
                    panoramicAnimContinue = panoramicAnimContinue
                )
            }
        } else {
            // Assistant-screen cleanup runs only when no recents animation is running. The alpha
            // animation is either skipped, when system animations are disabled, or started if it
            // was requested or pending. The state is then reset.
            if (RemoteAnimationUtil.isBackToAssistantSupported() &&
                !mGestureState.isRecentsAnimationRunning
            ) {
                notifyAssistantScreenRecentsAnimationFinished()
                if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation() && AssistantScreenState.sIsAlphaAnimation) {
                    AssistantScreenState.skipAlphaAnimation()
                } else if (AssistantScreenState.isAlphaAnimationRequested() || AssistantScreenState.isAlphaAnimationPending()) {
                    startAlphaAnima(false)
                }
                AssistantScreenState.resetState()
            }
            if ((mRecentsView as? StackPagedViewEx)?.isWindowAnimationRunning == true && OplusGridRecentsConfig.isEnable()) {
                hideCurrentSurface()
            }
            reset()
        }
    }

    override fun onFirstMotionPaused() {
        super.onFirstMotionPaused()
        val runningTask = mGestureState?.runningTask
        val topTask = runningTask?.getTopTask()
        val componentName = topTask?.topActivity
        val packageName = componentName?.packageName
        AnimLogPrinter.logValue("onFirstMotionPaused; packageName=", packageName, TAG);
        checkPauseAppList()
        // The surface frame is frozen only when the top task has a known package. The name is
        // stored so the freeze can later be matched to that package.
        packageName?.let {
            FreezeSFFrameUtils.freezeSFFrame(packageName, true, FreezeSFFrameUtils.FreezeScene.SCENE_SWIPE_TO_RECENT)
            mFreezeSFFramePkgName = packageName
        }
    }

    override fun onGestureCancelled() {
        super.onGestureCancelled()
        OplusInputInterceptHelper.INSTANCE.get().resetState()
        (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setGestureStart(false)
        // Folder conversion runs off the main thread on the background executor after the gesture
        // is cancelled.
        OplusExecutors.getBACKGROUND_EXECUTOR().execute { exitFastFreezerOnGestureCancelled() }
        mRecentsView?.updateUseAbsoluteScrollX(false)
        // recentViewScaleSpring is lateinit, so it must have been assigned before a cancel reaches
        // here, or this line throws.
        recentViewScaleSpring.cancel()
    }

    override fun onLauncherStart() {
        val activity = mActivityInterface.createdActivity
        activity as BaseDraggingActivity
        AnimLogPrinter.c(
            StringBuilder("onLauncherStart: mActivity = ").append(mActivity).append(", activity = ").append(activity)
                .append(", mWasLauncherAlreadyVisible="),
            mWasLauncherAlreadyVisible, "", TAG
        )
        // Only the activity this handler was bound to may drive the gesture. Any other created
        // activity is ignored.
        if (mActivity !== activity) {
            return
        }
        // An invalidated handler must not touch the launcher or its state callbacks again.
        if (mStateCallback.hasStates(STATE_HANDLER_INVALIDATED)) {
            return
        }
        if (ScreenUtils.hasLargeDisplayFeatures()) {
            // Keep each simulator's recents rotation in line with the current display rotation.
            for (handle in mRemoteTargetHandles) {
                val taskViewSimulator = handle.taskViewSimulator
                if (taskViewSimulator != null) {
                    val currentDisplayRotation = ScreenUtils.currentDisplayRotation
                    taskViewSimulator.orientationState?.setRecentsRotation(currentDisplayRotation)
                }
            }
        }
        // Runs the recents setup unless the gesture ends at home with the launcher already resting
        // in a normal state; ending at home over ALL_APPS or TOGGLE_BAR still takes this path.
        // Because && binds tighter than ||, the second clause only adds those two states.
        if (mGestureState.getEndTarget() != GestureEndTarget.HOME || mGestureState.getEndTarget() == GestureEndTarget.HOME
            && (mActivity.stateManager.state == LauncherState.ALL_APPS || mActivity.stateManager.state == LauncherState.TOGGLE_BAR)
        ) {
            if (mRecentsView is OplusRecentsViewImpl<*, *>) {
                for (handle in mRemoteTargetHandles) {
                    handle.taskViewSimulator.adjustTransYPropertyState(false)
                }
                (mRecentsView as? OplusRecentsViewImpl<*, *>)?.adjustTransYPropertyState(
                    false
                )
            }

            // Prepares the recents UI and the trigger panel transition.
            val runnable = Runnable {
                mAnimationFactory = mActivityInterface.prepareRecentsUI(
                    mDeviceState,
                    mWasLauncherAlreadyVisible, InitAnimFactory(this@OplusBaseSwipeUpHandler)
                )
                if (AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
                    if (activity is com.android.launcher.Launcher) {
                        val appTransitionManager = activity.appTransitionManager
                        if (appTransitionManager != null) {
                            val appTransitionHelper = appTransitionManager.appTransitionHelper
                            if (appTransitionHelper != null) {
                                val appOpenAnimRecord = appTransitionHelper.appOpenAnimRecord
                                if (appOpenAnimRecord != null
                                    && appOpenAnimRecord.mIsTaskView
                                ) {
                                    val displayOverviewTasksAsGrid = ((activity as OplusLauncher).stateManager.state as LauncherState).displayOverviewTasksAsGrid(
                                        activity.deviceProfile
                                    )
                                    mRecentsView?.setOverviewGridEnabled(displayOverviewTasksAsGrid)
                                }
                            }
                        }
                    }
                }
                mDeviceState.setHasAppOpeningAnim(false)
                maybeUpdateRecentsAttachedState(false)
                val oplusGestureState =
                    (if (mGestureState is OplusGestureState) mGestureState as OplusGestureState? else null)
                // A simulated up slide and forced recents both skip the trigger panel. In split
                // and float mode the panel is set up without checking rapid reaction or one putt
                // support; otherwise at least one of them must be supported.
                if (oplusGestureState == null || !oplusGestureState.isSimulateUpSlide) {
                    if (!forceToRecents) {
                        if (!isSplitAndFloatTriggerPanel) {
                            if (canSupportedRapidReaction == true || canSupportedOnePutt == true) {
                                initTriggerPanelTransition()
                            }
                        } else {
                            initTriggerPanelTransition()
                        }
                    }
                }
                // The factory is built fresh on each run, so an end target chosen before this
                // point has to be copied into it.
                if (mGestureState.getEndTarget() != null) {
                    mAnimationFactory.setEndTarget(mGestureState.getEndTarget())
                }
            }

            // Hide the drag layer behind recents while the search entry is opening or the top task is the search box.
            if (mGestureState.getEndTarget() != GestureEndTarget.HOME && activity.isOplusLauncher) {
                // isOplusLauncher is taken to mean this cast to the launcher class holds.
                val launcher: Launcher = activity as com.android.launcher.Launcher
                val taskViewAt =
                    (mRecentsView as? OplusRecentsViewImpl<*, *>)?.getTaskViewAt(0)
                val task = if (taskViewAt != null) (taskViewAt as TaskView).task else null
                val isEntrySearchOpenRunning =
                    launcher.workspace.mPageIndicator.getIndicatorEntry()
                        .isEntrySearchOpenRunning()
                // call finishIconAlignmentAnimation() to handle launcher's taskbar state
                val isFromSearchBox =
                    OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(task)
                // The drag layer is hidden at once, without animation, so home content does not
                // show behind recents. Taskbar icon alignment is finished so the pinned taskbar
                // settles into the launcher state.
                if (isEntrySearchOpenRunning || isFromSearchBox) {
                    if (launcher.dragLayer.alpha > 0) {
                        FloatHashCombiner.c(
                            "hide draglayer for recents  isEntrySearchOpenRunning=", isEntrySearchOpenRunning,
                            " isFromSearchBox=", isFromSearchBox, TAG
                        )
                        // The value is only written when the layer is still visible, which avoids
                        // a repeated write and a log line.
                        launcher.dragLayer.animationImpl.setAlphaWithoutAnim(0f, 1 shl 4)
                    }
                    if (TaskbarStateUtils.isPinnedTaskbarPresent()
                        && TaskbarUtils.isIconAlignmentAnimRunning()
                    ) {
                        TaskbarUtils.getTaskbarLauncherStateController()
                            ?.finishIconAlignmentAnimation()
                    }
                }
            }
            // When the launcher was already visible, the setup waits for STATE_GESTURE_STARTED so
            // it runs once per gesture. Otherwise it runs right away, because the launcher is only
            // now coming up.
            if (mWasLauncherAlreadyVisible) {
                // Defer until the gesture has started.
                mStateCallback.runOnceAtState(STATE_GESTURE_STARTED, runnable)
            } else {
                runnable.run()
            }
        }

        // take care of recents view state.
        if (mGestureState.getEndTarget() == GestureEndTarget.HOME && (mRecentsView is OplusRecentsViewImpl<*, *>)) {
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.visibility =
                View.INVISIBLE
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setControlViewVisible(
                false,
                "onLauncherStart"
            )
        }
        // Every open floating view is closed except those matching the type mask. The second
        // argument is mWasLauncherAlreadyVisible.
        AbstractFloatingView.closeAllOpenViewsExcept(
            activity, mWasLauncherAlreadyVisible, 67109120
        )
        var dragLayer: BaseDragLayer<*>? = null

        val context = DeepProtectedAppsManager.getInstance(mContext)
        context.onSwipeUpToHome()
        // The draw listener gets only a weak reference, so a pending listener does not keep the
        // activity alive.
        val ref = WeakReference(activity)
        val launcher = ref.get()
        dragLayer = launcher?.dragLayer
        if (mWasLauncherAlreadyVisible) {
            // Record the first draw, then detach the listener.
            if (dragLayer != null) {
                val observer = dragLayer.viewTreeObserver
                if (observer != null) {
                    val dragLayer = dragLayer
                    observer.addOnDrawListener(object : ViewTreeObserver.OnDrawListener {
                        override fun onDraw() {
                            alreadyDrawFirst = true
                            if (dragLayer != null) {
                                val drawListener = this
                                // The listener cannot remove itself while the tree is dispatching
                                // draws, so removal is posted to the next loop pass.
                                // alreadyDrawFirst is set before that removal happens.
                                dragLayer.post(object : Runnable {
                                    override fun run() {
                                        if (dragLayer != null) {
                                            val observer = dragLayer.viewTreeObserver
                                            observer?.removeOnDrawListener(drawListener)
                                        }
                                    }
                                })
                            }
                        }
                    })
                }
            }
            // The launcher already has content on screen, so STATE_LAUNCHER_DRAWN is set now
            // instead of waiting for a draw. If the launcher was not visible, the draw listener
            // sets this state later.
            mStateCallback.setState(STATE_LAUNCHER_DRAWN)
        } else {
            // Wait for the launcher's first draw.
            val wtsInit = TraceHelper.beginSection("WTS-init")
            if (dragLayer != null) {
                val observer = dragLayer.viewTreeObserver
                observer?.addOnDrawListener(
                    OnLauncherStartDrawListener(
                        this, wtsInit, dragLayer, ref
                    )
                )
            }
        }
        // Insets go to this handler while the gesture is active.
        activity.rootView?.setOnApplyWindowInsetsListener(this)
        // STATE_LAUNCHER_STARTED is set last, so callbacks that wait on it see the recents setup
        // and listeners already in place.
        mStateCallback.setState(STATE_LAUNCHER_STARTED)
    }

    override fun onMotionEvent(ev: MotionEvent?) {
        if (ev == null) {
            return
        }
        // Horizontal offset follows the finger only while the split and float trigger panel is
        // active. A null event is ignored.
        if (isSplitAndFloatTriggerPanel) {
            triggerPanel?.updateHorizontalOffset(ev)
        }
    }

    /**
     * Called when the recents animation is canceled
     */
    override fun onRecentsAnimationCanceled(thumbnailDatas: HashMap<Int, ThumbnailData>) {
        LogUtils.i(
            "",
            DumpSizeLogHelper.a(TAG, "(", Integer.toHexString(System.identityHashCode(this)), ")"),
            "onRecentsAnimationCanceled: gpuBoostFd=" + this.gpuBoostFd
        )
        // Cancel a pending stash of the transient taskbar if the gesture started but did not complete.
        if ((mStateCallback.hasStates(STATE_GESTURE_STARTED)
                    && !mStateCallback.hasStates(STATE_GESTURE_COMPLETED))
        ) {
            val tac = TaskbarUtils.getTaskbarActivityContext()
            val activityContext =
                if (tac != null && tac.isTransientTaskbar) tac else null
            val taskbarStashController = activityContext?.taskbarStashController
            if (taskbarStashController != null) {
                taskbarStashController.transitionCallback
                    .cancelActionToStashAnimated(taskbarStashController.isStashed, true)
            }
        }
        var appTransitionManager: QuickstepTransitionManager? = null
        val activityInterface = this.activityInterface
        if (activityInterface != null) {
            appTransitionManager = activityInterface.appTransitionManager
        }
        if (appTransitionManager != null && appTransitionManager.lastToRecentsAnimRecord != null) {
            val animatorSet = appTransitionManager.lastToRecentsAnimRecord!!.animatorSet
            // The last to-recents animation is ended rather than cancelled, so its listeners still
            // run their end state.
            animatorSet?.end(15)
        }
        if (mAppTransitionManager != null && mAppTransitionManager!!.appCloseAnimRecord != null
        ) {
            val record: AnimationRecord = mAppTransitionManager!!.appCloseAnimRecord!!
            LogUtils.i(TAG, "onRecentsAnimationCanceled, close recordId: " + record.animationId)
            // A close animation that is reversing its spring back to open keeps running. Otherwise
            // everything except the spring animation is cancelled.
            if (record.animatorSet.isRunning && !record.isRectFSpringAnimReverseToOpen) {
                record.animatorSet.cancelAllAnimExceptSpringAnim()
            }
        }
        clearAppToRecentsTranslationX()
        cancelDepthBlurAnim("onRecentsAnimationCanceled")
        GestureBooster.removeExtendTimeCallbacks()
        restoreSfFrameIfNeed()
        SystemBarHelper.notifyStatusBarHidden(false)
        // -1 marks that no GPU boost is held. It is reset after closing so a later cancel or
        // finish does not close it twice. The field starts at 0, not -1, so the first cancel
        // always calls closeAction.
        if (this.gpuBoostFd != -1L) {
            LauncherBooster.getGpu().closeAction(this.gpuBoostFd)
            this.gpuBoostFd = -1L
        }
        updateScrimIfNeed(false, false)
        if (mRecentsView is OplusRecentsViewImpl<*, *>) {
            (mRecentsView as OplusRecentsViewImpl<*, *>).setTaskViewHiddenIfNeeded(
                false
            )
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.booster?.setIsGestureRunning(false)
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.resetTouchState()
        }
        // The running flags for recents and remote animations are cleared so later launches are
        // not blocked as if an animation were still running.
        RecentsViewAnimUtil.updateRecentsOrRemoteAnimationRunningFlags(3, false)
        RecentsViewAnimUtil.setSplitTaskLaunchRunning(false)
        // This is set before super runs, so code reached from the base cancel path sees the
        // cancelled state.
        recentsAnimatoinCancelled = true
        notifyAssistantScreenRecentsAnimationFinished()
        // Gesture-wide singletons are reset only after super has handled the cancel, so base-class
        // cleanup still sees the gesture state as it was.
        super.onRecentsAnimationCanceled(thumbnailDatas)

        // reset gesture related state
        OplusInputInterceptHelper.INSTANCE.get().resetState()
        RemoteAnimInterrupter.INSTANCE.get().reset()
        DisplayUtils.isRemoteAnimationRunning = false
        SystemAutoRotateHelper.INSTANCE.get().requestOrientation(2)
        // The input consumer is disabled so touches are no longer taken by the cancelled
        // animation.
        if (mRecentsAnimationController != null) {
            mRecentsAnimationController.disableInputConsumer()
        }
        if (mActivity != null) {
            // The panoramic tasks gathered from the remote handle belong to this gesture. They are
            // cleared and filtering is turned back on for the next task list load. The finished
            // path does the same.
            RecentsModel.INSTANCE.get(mActivity).mTaskList.panoramaTasksFromRemoteHandle
                .clear()
            RecentsModel.INSTANCE.get(mActivity).mTaskList.setSkipFilterPanoramaTasks(false)
        }
    }

    /**
     * Called when the recents animation finishes
     */
    override fun onRecentsAnimationFinished(controller: RecentsAnimationController) {
        LogUtils.i(
            "",
            DumpSizeLogHelper.a(TAG, "(", Integer.toHexString(System.identityHashCode(this)), ")"),
            "onRecentsAnimationFinished"
        )
        // Transition surfaces are released before super completes the finish.
        releaseTransitionInfoAllSurfaces()
        super.onRecentsAnimationFinished(controller)
        clearAppToRecentsTranslationX()
        RemoteAnimInterrupter.INSTANCE.get().reset()
        restoreSfFrameIfNeed()

        if (mActivity != null) {
            RecentsModel.INSTANCE.get(mActivity).mTaskList.panoramaTasksFromRemoteHandle
                .clear()
            RecentsModel.INSTANCE.get(mActivity).mTaskList.setSkipFilterPanoramaTasks(false)
        }
    }

    override fun onRecentsViewScroll() {
        if (moveWindowWithRecentsScroll()) {
            val gestureState: GestureState? = mGestureState
            var oplusGestureState: OplusGestureState? = null as OplusGestureState?
            if (gestureState is OplusGestureState) {
                oplusGestureState = gestureState
            }
            // Shift is not recomputed while a reverse gesture animation may be running; a plain
            // GestureState always updates.
            if (oplusGestureState == null || !oplusGestureState.maybeReverseGestureAnimation) {
                updateFinalShift()
            }
        }
    }

    override fun onRestartPreviouslyAppearedTask() {
        LogUtils.i("", TAG, "onRestartPreviouslyAppearedTask")
        super.onRestartPreviouslyAppearedTask()
    }

    override fun onSetupInputProxy() {
        // Marks the recents or remote animation as running under flag 2 once the input proxy is
        // set up.
        RecentsViewAnimUtil.updateRecentsOrRemoteAnimationRunningFlags(2, true)
    }

    override fun onStartNewTaskFailed() {
        LogUtils.i("", TAG, "onStartNewTaskFailed")
    }

    override fun onTasksAppeared(appearedTaskTargets: Array<RemoteAnimationTargetCompat>): Boolean {
        // Clears the last start, launch and recents-finish timestamps once tasks appear, before
        // the decision and finish logic below.
        AnimSeqTimeStamp.resetLastStartAppTime()
        AnimSeqTimeStamp.resetLastLaunchTaskTime()
        AnimSeqTimeStamp.resetLastRecentFinishTime()
        ConfigLogUtils2.log(
            StringBuilder("onTaskAppeared: appearedTaskTarget = ").append(Utils.getRemoteTargetsString(appearedTaskTargets))
                .append(", lastStartedTaskId = ").append(mGestureState?.lastStartedTaskId).append(" - ")
                .append(mGestureState?.lastStartedSecondTaskId).append(", endTarget=").append(mGestureState?.endTarget)
                .append(", tileCardFirst="),
            TileCardFirstLaunchGate.session(mRecentsView)?.debugStateString(), "", TAG
        )
        // The same context is passed to both the appeared-decision and the finish call so both see
        // one gesture's state.
        val altContext = TileCardFirstGestureContext.from(this)
        val decision = SlideUpInterruptManager.interruptHelper.onTasksAppeared(altContext, appearedTaskTargets)
        // A stale decision returns true without touching the controller, so the appeared targets
        // are treated as consumed and no finish step runs.
        if (decision.ignoreStale) {
            LogUtils.i("", TAG, "onTaskAppeared: ignore stale tile card-first (gesture re-enter recents or aborted)")
            return true
        }
        mRecentsView?.let { recentsView ->
            (recentsView as? OplusRecentsViewImpl<*, *>)?.notifyTaskAppeared()
        }
        // With no animation controller, nothing is handled or finished, and the method still
        // returns true.
        if (mRecentsAnimationController != null) {
            val taskAppearedHandled = handleTaskAppeared(appearedTaskTargets)
            // Finishing runs when either the helper forces it or handleTaskAppeared accepted the
            // targets; if neither holds, returns false and skips executeFinishAfterLaunchAppeared.
            if (decision.forceFinishRecents || taskAppearedHandled) {
                if (decision.forceFinishRecents) {
                    // When finish is forced but handleTaskAppeared declined the targets, reset()
                    // runs so the handler is not left mid-gesture before the finish step.
                    if (!taskAppearedHandled) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i("", TAG, "onTaskAppeared: force finish recents for tile card-first (recents launch appeared)")
                        }
                        reset()
                    }
                }
            } else {
                return false
            }
            SlideUpInterruptManager.interruptHelper.executeFinishAfterLaunchAppeared(altContext, appearedTaskTargets)
        }
        return true
    }

    // Routes newly appeared task targets to the stale, forced-finish, merge, spruce or parallel-open path.
    override fun onTasksAppearedCallback(
        appearedTaskTarget: Array<RemoteAnimationTarget>,
        info: TransitionInfo?,
        finishedCallback: IRemoteTransitionFinishedCallback?
    ): Boolean {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "onTasksAppeared")
        val appearedTaskTargets: Array<RemoteAnimationTargetCompat> = RemoteAnimationTargetCompat.wrap(appearedTaskTarget)
        val evaluation = SlideUpInterruptManager.interruptHelper.onTasksAppearedCallback(
            TileCardFirstGestureContext.from(this), appearedTaskTargets)
        // A stale tile card-first event is consumed without running any other handling.
        if (evaluation.ignoreStale) {
            LogUtils.i("", TAG, "onTasksAppearedCallback: ignore stale tile card-first")
            needFinishRemoteTransitionForPreStart(finishedCallback)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return true
        }
        // A forced finish requires a live recents controller. State is reset before finishing
        // recents so the appeared targets are not treated as pending.
        if (evaluation.forceFinishRecents && mRecentsAnimationController != null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "onTasksAppearedCallback: force finish recents for tile card-first")
            }
            reset()
            executeFinishRecentsAfterLaunchTaskAppeared(appearedTaskTargets)
            mGestureState.clearPreviouslyNonHandledAppearedTargets()
            needFinishRemoteTransitionForPreStart(finishedCallback)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return true
        }
        // The order matters: the merge-close and spruce paths consume the event before
        // running-task tracking or parallel launch is considered.
        if (mergeClosingAnimation(appearedTaskTarget, finishedCallback)) {
            LogUtils.i("", TAG, "onTasksAppearedCallback for merge close anim..")
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return true
        }
        if (resolveSpruceScene(appearedTaskTarget)) {
            LogUtils.i("", TAG, "onTasksAppearedCallback for spruce.")
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return true
        }

        val tasksAppearedHandled = this.onTasksAppeared(appearedTaskTargets)
        val localTransInfo = OplusAnimManager.getAnimController().localTransInfo
        val openTarget: RemoteAnimationTarget? = RemoteAnimationUtil.findAppearedAppTarget(appearedTaskTarget)
        var isRecentsViewMultiRectAnimInterrupt = false
        if (AppFeatureUtils.enableRecentsViewMultiSpringRectAnim()) {
            val endTarget = mGestureState?.getEndTarget()
            // An interrupt is recognised only while a task view animates toward recents and the
            // opening task matches that view's task.
            if (endTarget == GestureState.GestureEndTarget.RECENTS && localTransInfo != null && localTransInfo.isTaskViewAnim()) {
                val appIcon = localTransInfo.appIcon
                if ((appIcon as? TaskView)?.task?.id == openTarget?.taskId) {
                    isRecentsViewMultiRectAnimInterrupt = true
                }
            }
        }
        // Parallel handling is used only when interruption is supported, and only when the gesture
        // ends at home or a recents task view animation is being interrupted.
        val multiInterruptionHandle = if (OplusAnimManager.supportInterruption()) {
            val interruptEndTarget = mGestureState?.getEndTarget()
            interruptEndTarget === GestureState.GestureEndTarget.HOME || isRecentsViewMultiRectAnimInterrupt
        } else {
            false
        }
        isMultiInterruptionScene = multiInterruptionHandle
        OplusAnimManager.getAnimController().updateRunningTask(openTarget?.taskInfo)
        // A null finished callback marks a pre-start transition, which counts as launched from the
        // launcher further down.
        val preStart = finishedCallback == null
        if (LogUtils.isLoggableInfo()) {
            val taskId = openTarget?.taskId
            val mToRecentsAnimRecord = mToRecentsAnimRecord
            val sb = StringBuilder()
            sb.append("onTasksAppearedCallback, multiInterruptionHandle: ")
            sb.append(multiInterruptionHandle)
            sb.append(", openAppTaskId: ")
            sb.append(taskId)
            sb.append(", preStart=")
            sb.append(preStart)
            sb.append(", isRecentsViewMultiRectAnimInterrupt:")
            sb.append(isRecentsViewMultiRectAnimInterrupt)
            sb.append(", localTransInfo:")
            sb.append(localTransInfo)
            sb.append(", mToRecentsAnimRecord:")
            sb.append(mToRecentsAnimRecord)
            LogUtils.i("", TAG, sb.toString())
        }
        // Targets hidden by a running spring animation are restored first, so the opening app is
        // not left invisible.
        if (openTarget != null && mToRecentsAnimRecord?.isRectFSpringAnimRunning == true) {
            mToRecentsAnimRecord?.restoreTargetsVisibility(true, mRecentsView)
        }
        // A merged task consumes the event before any parallel open is attempted.
        if (mergeTaskIfNeeded(openTarget, finishedCallback)) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return true
        }
        if (!tasksAppearedHandled && multiInterruptionHandle) {
            var handled = false
            if (openTarget != null) {
                val isLaunchTransitionFromApp = RemoteReflectUtil.isLaunchTransitionFromApp(openTarget)
                val isLaunchTransitionFromLauncher = preStart || RemoteReflectUtil.isLaunchTransitionFromLauncher(openTarget)
                if (LogUtils.isLoggableInfo()) {
                    val remoteTargetsString = Utils.getRemoteTargetsString(appearedTaskTarget)
                    val parallelAnimLog = StringBuilder()
                    parallelAnimLog.append("onTasksAppearedCallback, try parallel anim. launchFromApp=")
                    parallelAnimLog.append(isLaunchTransitionFromApp)
                    parallelAnimLog.append(", launchFromLauncher=")
                    parallelAnimLog.append(isLaunchTransitionFromLauncher)
                    parallelAnimLog.append(", ")
                    parallelAnimLog.append(remoteTargetsString)
                    LogUtils.i("", TAG, parallelAnimLog.toString())
                }
                // A launch from an app, or one with no local transition info, gets no parallel
                // animation. The pending transition is finished and the modified surfaces are
                // reverted.
                if (isLaunchTransitionFromApp || localTransInfo == null) {
                    needFinishRemoteTransitionForPreStart(finishedCallback)
                    ListenRecentAnimSurfaceControl.revertModifiedSC()
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                    return true
                }
                // If the multi-app merge cannot be prepared, the surfaces are reverted but the
                // transition is not finished here.
                if (!OplusAnimManager.getMultiAppAnimMergeHelper().prepareMultiAppOpenAnim()) {
                    ListenRecentAnimSurfaceControl.revertModifiedSC()
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                    return true
                }
                GestureViewModel.get(mActivity)?.setToHomeGestureCommonAnimRunning(false)
                if (isRecentsViewMultiRectAnimInterrupt) {
                    val mRecentsView = mRecentsView
                    if (mRecentsView is LauncherRecentsView) {
                        val showRunningTaskAction = mRecentsView.getShowRunningTaskActWithSequenceGuarded()
                        val delayShow = AppFeatureUtils.enableTaskViewInterruptSpringAnim()
                        // The running task may only be revealed once a screenshot exists, or was
                        // already captured when delayed show is on. Otherwise the reveal is
                        // deferred until the screenshot state is reached.
                        if (stateCallback.hasStates(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED) ||
                            (isScreenshotCapturedCompleted && delayShow)) {
                            mToRecentsAnimRecord?.animTaskIds?.forEach { taskId ->
                                (mActivity as? Launcher)?.recentContainer?.getTaskViewByTaskId(taskId)
                                    ?.multiAlpha?.get(4)?.setValue(1f)
                            }
                            if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                                mToRecentsAnimRecord?.addDetectedInteractionFlag(2)
                                val springAnimation = recentsView?.interruptSpringCtrl
                                    ?.alignRunningTaskViewWithAnimation(mToRecentsAnimRecord)
                                if (springAnimation != null) {
                                    springAnimation.start()
                                    showRunningTaskAction.run()
                                } else if (isHiddenAppOnSwipeUp()) {
                                    showRunningTaskAction.run()
                                }
                            } else {
                                showRunningTaskAction.run()
                            }
                            needFinishRemoteTransitionForPreStart(finishedCallback)
                        } else {
                            // This is requested before registering the state callback, so the
                            // deferred block runs when the capture completes.
                            this.screenshotForInterrupt(!delayShow)
                            stateCallback.runOnceAtState(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED) {
                                mToRecentsAnimRecord?.animTaskIds?.forEach { taskId ->
                                    (mActivity as? Launcher)?.recentContainer?.getTaskViewByTaskId(taskId)
                                        ?.multiAlpha?.get(4)?.setValue(1f)
                                }
                                if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                                    mToRecentsAnimRecord?.addDetectedInteractionFlag(2)
                                    val springAnimation = recentsView?.interruptSpringCtrl
                                        ?.alignRunningTaskViewWithAnimation(mToRecentsAnimRecord)
                                    if (springAnimation != null) {
                                        springAnimation.start()
                                        showRunningTaskAction.run()
                                    } else if (isHiddenAppOnSwipeUp()) {
                                        showRunningTaskAction.run()
                                    }
                                } else {
                                    showRunningTaskAction.run()
                                }
                                needFinishRemoteTransitionForPreStart(finishedCallback)
                            }
                        }
                    } else {
                        needFinishRemoteTransitionForPreStart(finishedCallback)
                    }
                } else {
                    needFinishRemoteTransitionForPreStart(finishedCallback)
                }
                var panoramicTargets =
                    mRemoteTargetHandles[0].transformParams.targetSet.panoramicApps
                PanoramicReflectUtil.parseExceedLimitPanoramicAppsIfNeed(info, appearedTaskTarget, panoramicTargets)
                if (openTarget.leash != null && openTarget.leash.isValid()) {
                    appearedLaunchCount++
                    val transaction: SurfaceControl.Transaction = SurfaceControl.Transaction()
                    val widget: Int = mRecentsAnimationController?.infoSnapshot?.targetCount ?: 10
                    // Layer base is three slots per known target plus a per-instance counter, so
                    // each later launch sits above the earlier ones. With 4 targets on the second
                    // launch this gives 4 * 3 + 2 = 14, and with no snapshot 10 targets are
                    // assumed.
                    val aboveLayers = widget * 3 + appearedLaunchCount
                    var layerOpen: Int
                    if (PanoramicReflectUtil.isFlexibleApp(openTarget.taskInfo)) {
                        layerOpen = aboveLayers
                    } else {
                        // A non-flexible app gives up one layer per panoramic target, so it sits
                        // under the panoramic windows stacked on top. With aboveLayers 14 and 2
                        // panoramic targets it gets 12, while the panoramic ones get 14 and 13.
                        layerOpen = aboveLayers - panoramicTargets.size
                    }
                    transaction.show(openTarget.leash)
                        .setAlpha(openTarget.leash, 0.0f)
                        .setLayer(openTarget.leash, layerOpen)
                    for (i in panoramicTargets.indices) {
                        transaction.setLayer(panoramicTargets.get(i).leash, aboveLayers - i)
                    }
                    LogUtils.d("", TAG, "set Layer($layerOpen) for ${openTarget.taskId}, aboveLayers:$aboveLayers, ")
                    transaction.apply()
                }
                mGestureState.updateLastStartedTaskId(openTarget.taskId)
                val LAST_TASK = GestureState.GestureEndTarget.LAST_TASK
                // The end target is switched to the last task, because the gesture now resolves
                // into the newly opened app rather than home or recents.
                mGestureState.setEndTarget(LAST_TASK, false)
                val endTargetRecentsView: RecentsView<*, *>? = recentsView
                if (endTargetRecentsView != null) {
                    endTargetRecentsView.mCurrentGestureEndTarget = LAST_TASK
                }
                mGestureState.setOpenAnimState(true)
                var reverseGestureState = mGestureState as? OplusGestureState
                reverseGestureState?.setMaybeReverseGestureAnimation(true)
                val activity = mActivity
                val launcherActivity = activity as? Launcher
                if (launcherActivity == null) {
                    LogUtils.e(TAG, "Invalid launcher. $activity")
                }
                // Input is handed back from the gesture to the launching app, so further touches
                // no longer drive the swipe.
                mInputConsumerProxy.destroy()
                mRecentsAnimationController?.disableInputConsumer()
                mLaunched = true
                RemoteAnimFrameRateManager.setFrameRateTarget(-1, 20201)
                OplusAnimManager.getAnimController()
                    .setRecentsAnimBreakParam(RemoteAnimationTargetCompat.BreakParam())
                OplusAnimManager.getAnimController().removeTasksOnRealStart()
                if (isSimulateSlideFromBack()) {
                    // For a simulated slide from back, panoramic targets are left out of the
                    // window-state change and of the parallel animation.
                    panoramicTargets = emptyArray<RemoteAnimationTargetCompat>()
                }
                for (task in panoramicTargets!!.indices) {
                    val wrappedTarget = panoramicTargets.get(task)
                    if (wrappedTarget != null) {
                        wrappedTarget.panoramicAppInfo?.changeWindowStateByLauncher()
                    }
                }
                // A client app animation uses the integration runner, which requires clientReqInfo
                // to be non-null. Otherwise the launcher's transition manager builds the runner
                // from the app icon.
                if (localTransInfo.isClientAppAnim()) {
                    IntegrationRemoteAnimManager.INSTANCE.get().createRunnerForOnTaskAppeared(
                        localTransInfo.client,
                        localTransInfo.clientReqInfo!!
                    ).startParallelOpenAnim(1, appearedTaskTarget, panoramicTargets, info, finishedCallback)
                } else {
                    if (launcherActivity != null) {
                        val appTransitionManager: QuickstepTransitionManager? = localTransInfo.let { launcherActivity.getAppTransitionManager() }
                        if (appTransitionManager != null) {
                            val runnerCompat = appTransitionManager.createAppLaunchAnimRunner(localTransInfo.appIcon, false)
                            if (runnerCompat != null) {
                                runnerCompat.startParallelOpenAnim(1, appearedTaskTarget, panoramicTargets, info, finishedCallback)
                            }
                        }
                    }
                }

                val openTaskId = openTarget.taskId
                // When the opening task is the same one that is closing, both animations cannot
                // run together. The app-to-home animator set is ended so the open animation owns
                // the surface.
                if (mGestureState.runningTaskId == openTaskId || mAppToHomeAnimRecord?.animTaskIds?.contains(openTaskId) == true) {
                    val runningTaskId = mGestureState.runningTaskId
                    val mAppToHomeAnimRecord = mAppToHomeAnimRecord
                    var taskIds: List<*>? = null
                    if (mAppToHomeAnimRecord != null) {
                        taskIds = mAppToHomeAnimRecord.animTaskIds
                    }
                    val sameTaskLog = StringBuilder()
                    sameTaskLog.append("Not support parallel anim as same taskId. openTaskId=")
                    sameTaskLog.append(openTaskId)
                    sameTaskLog.append(", closingTaskId=")
                    sameTaskLog.append(runningTaskId)
                    sameTaskLog.append(", ")
                    sameTaskLog.append(taskIds)
                    LogUtils.d("", TAG, sameTaskLog.toString())
                    this.mAppToHomeAnimRecord?.animatorSet?.end(4)
                }
                mMultiAppOpening = true
                if (launcherActivity != null) {
                    launcherActivity.getRootView()?.setForceHideBackArrow(false)
                }
                val recentsAnimationController = mRecentsAnimationController
                if (recentsAnimationController != null) {
                    // This marks the event as handled only when a recents controller exists, so
                    // without one the transition is finished below.
                    recentsAnimationController.setWillFinishToHome(false)
                    handled = true
                }
            }
            // Without a target or a recents controller, the pending transition is finished here.
            if (!handled) {
                needFinishRemoteTransitionForPreStart(finishedCallback)
                ListenRecentAnimSurfaceControl.revertModifiedSC()
            }
        } else {
            if (LogUtils.isLoggableDebug()) {
                val appearedLog = StringBuilder()
                appearedLog.append("onTaskAppeared, multiInterruptionHandle: ")
                appearedLog.append(multiInterruptionHandle)
                appearedLog.append(", openTarget: ")
                appearedLog.append(openTarget?.taskInfo)
                LogUtils.d("", TAG, appearedLog.toString())
            }
            // Targets the gesture could not handle are kept for later, and are cleared once
            // handling happens.
            if (tasksAppearedHandled || multiInterruptionHandle) {
                mGestureState.clearPreviouslyNonHandledAppearedTargets()
            } else {
                mGestureState.updatePreviouslyNonHandledAppearedTargets(appearedTaskTarget)
            }
            needFinishRemoteTransitionForPreStart(finishedCallback)
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        return true
    }

    override fun onThumbnailUpdateComplete(callReason: String) {
        val updateTimeUptimeMillis = SystemClock.uptimeMillis()
        LogUtils.i(TAG, "onThumbnailUpdateComplete($updateTimeUptimeMillis); $callReason")
        Executors.MAIN_EXECUTOR.execute(Runnable {
            // Snapshot shifting applies only when the gesture ends at HOME; it runs on the main
            // executor, so endTarget is read at run time, not when the update completes.
            if (this.mGestureState.endTarget == GestureState.GestureEndTarget.HOME) {
                this.mRecentsView?.shiftAllTaskViewSnapshot()
                // -1 means no top-on-capture value was recorded.
                if (RecentsView.APP_CAPTURE_DELAY && this.mGestureState.mTopOnCapture != -1) {
                    if (DEBUG) Log.d(TAG, "onThumbnailUpdateComplete setTopOnCapture ${this.mGestureState.mTopOnCapture}")
                    this.mRecentsView?.setTopOnCapture(this.mGestureState.mTopOnCapture)
                }
                // Reports how long the main-thread work took, measured from when the update
                // completed, so time spent queued on the executor is included.
                if (DEBUG) DebugLogUtils.r(TAG, StringBuilder("onThumbnailUpdateComplete, take ").append(SystemClock.uptimeMillis() - updateTimeUptimeMillis).append("ms"))
            }
        })
    }

    override fun onThumbnailUpdateStart() {
        Executors.MAIN_EXECUTOR.execute { handleThumbnailUpdateStart() }
    }

    fun onTriggerPanelDismissedForCardFirst() {
        SlideUpInterruptManager.getInterruptHelper().onPanelDismissedDeferCardFirst(TileCardFirstGestureContext.from(this))
    }

    override fun onTryFinishRecentsForSpecialScene(reason: SpringAnimConstants.ReasonEndTransition): Boolean {
        return if (isAnimatingToZoomWindow()) {
            LogUtils.d(TAG, "onTryFinishRecentsForSpecialScene: finishForToZoomWindowScene")
            // isAnimatingToZoomWindow() is expected to mean zoomWindowData is set; "!!" throws
            // otherwise.
            finishRecentsControllerToZoom(this.zoomWindowData!!) { setStateCurrentTaskFinished() }
            true
        } else {
            super.onTryFinishRecentsForSpecialScene(reason)
        }
    }

    override fun onWindowAnimationEnd(animationId: Int) {
        // Null when there is no record or its animator set, spring or flag is missing; the checks
        // below compare with "!= true", so null counts the same as false.
        val isJustNotifyEndCallback = this.mAppToHomeAnimRecord?.animatorSet?.rectFSpringAnim?.isJustNotifyEndCallback()
        LogUtils.i("", TAG, "#$animationId onWindowAnimationEnd(), isJustNotifyEndCallback: $isJustNotifyEndCallback")
        // Clears the record when this end callback matches the tracked app-to-home animation id,
        // or when no record is tracked here but the transition manager still holds one. A callback
        // flagged isJustNotifyEndCallback never clears either record.
        if ((this.mAppToHomeAnimRecord != null && isJustNotifyEndCallback != true && OplusAnimManager.matchAnimationId(animationId, this.mAppToHomeAnimRecord!!.animationId)) || (this.mAppToHomeAnimRecord == null && this.mAppTransitionManager?.recentAnimRecord != null && isJustNotifyEndCallback != true)) {
            this.mAppToHomeAnimRecord?.releaseIconLayerIfNeeded(animationId)
            this.mAppTransitionManager?.setRecentAnimRecord(null)
            this.mAppToHomeAnimRecord = null
        }
        // The booster's extend-time callbacks are removed on every window animation end, whether
        // or not the record was cleared.
        PanoramaBooster.removeExtendTimeCallbacks()
        (this.mActivity as? Launcher)?.workspace?.addSwipeUpEndPendingCallback("OplusBaseSwipeUpHandler#onWindowAnimationEnd", Runnable { handleWindowAnimationEnd() })
    }

    override fun onWindowAnimationStart() {
        LogUtils.i("", TAG, "onWindowAnimationStart()")
        if (this.mGestureState.endTarget == GestureState.GestureEndTarget.HOME || this.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
            if (FeatureOption.isRLMDevice() && this.mRecentsAnimationController != null) {
                LogUtils.d("", TAG, "onWindowAnimationStart(),target home/recents,ready to start broardcast")
                OplusExecutors.getUI_HELPER_EXECUTOR().post { sendGestureTargetHomeBroadcast(this) }
            }
            if (this.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
                LauncherJankManager.gfxBegin(LauncherJankManager.JankScene.ENTER_RECENTS_FROM_APP)
                if (CommonSettingsValueProxy.isStackLayout()) {
                    TaskStackLayoutAlgorithm.setIsTransToStackLayout(true)
                }
            }
            resetDownForceEndWindowAnimJudgment()
        }
        if (this.mGestureState.endTarget == GestureState.GestureEndTarget.HOME && RecentsViewAnimUtil.isInSelected) {
            cancelAnimation()
        }
        val mRecentsView = this.mRecentsView
        // When the new task is the only task view, the break-open animation is left running, just
        // as for LAST_TASK.
        val isSingleNewTask = this.mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK && mRecentsView != null && mRecentsView.getTaskViewCount() == 1
        LogUtils.i("", TAG, "TaskCount: " + this.mRecentsView?.getTaskViewCount())
        if (this.mGestureState.endTarget != GestureState.GestureEndTarget.LAST_TASK && !isSingleNewTask) {
            cancelBreakOpenAnimIfNeeded()
        }
        triggerPanel?.notifyWindowAnimationStateChange(true)
        // recentViewScaleSpring is lateinit; it must be assigned before the window animation
        // starts, or this throws.
        recentViewScaleSpring.cancel()
        if (this.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS && this.mRecentsView is OplusRecentsViewImpl<*, *>) {
            // Both the simulators and the recents view switch translation-Y state together when
            // entering recents, so they stay consistent.
            for (remoteTargetHandle in this.mRemoteTargetHandles) {
                remoteTargetHandle.taskViewSimulator.adjustTransYPropertyState(true)
            }
            (this.mRecentsView as? OplusRecentsViewImpl<*, *>)?.adjustTransYPropertyState(true)
        }
        if (this.mGestureState.endTarget == GestureState.GestureEndTarget.HOME) {
            // selectedOptionsType 1 with a selected option skips pausing apps entirely, and type 3
            // skips only checkPauseAppList.
            if (RecentsViewAnimUtil.isInSelected && this.selectedOptionsType == 1) {
                Log.d(TAG, "onWindowAnimationStart: will not pause app when entering float window.")
            } else {
                if (this.selectedOptionsType != 3) {
                    checkPauseAppList()
                }
                val mGestureState = this.mGestureState
                val hasNewTaskStarting = if (mGestureState is OplusGestureState) {
                    mGestureState.hasNewTaskStarting()
                } else {
                    false
                }
                LogUtils.i(TAG, "onWindowAnimationStart: hasNewTaskStarting: $hasNewTaskStarting")
                if (hasNewTaskStarting) {
                    var mStartingNewTaskId = if (this.mGestureState is OplusGestureState) {
                        (this.mGestureState as OplusGestureState).startingNewTaskId
                    } else {
                        null
                    }
                    LogUtils.i(TAG, "onWindowAnimationStart: mStartingNewTaskId: $mStartingNewTaskId")
                    // -1 means no starting task; it is mapped to null so that no task is removed
                    // below.
                    if (mStartingNewTaskId == -1) {
                        mStartingNewTaskId = null
                    }
                    var cancelAnim = true
                    if (OplusAnimManager.getAnimController() is AnimationController) {
                        val animController = OplusAnimManager.getAnimController() as AnimationController
                        val runningTaskInfo = animController.runningTaskInfo
                        LogUtils.i(TAG, "onWindowAnimationStart: mStartingNewTaskId: $mStartingNewTaskId , runningTaskInfo = $runningTaskInfo , isReverseAnimRunning = " + animController.isReverseAnimRunning())
                        // While a reverse animation runs for a known task, cancel it only if that
                        // task is the one starting now. Otherwise cancelAnim stays true.
                        if (animController.isReverseAnimRunning() && runningTaskInfo != null) {
                            cancelAnim = mStartingNewTaskId != null && runningTaskInfo.taskId == mStartingNewTaskId
                        }
                    }
                    pauseLastStartingNewTask(this, mStartingNewTaskId, cancelAnim)
                    // The task is removed only when the starting animation is being cancelled; a
                    // surviving reverse animation keeps its task.
                    if (mStartingNewTaskId != null && cancelAnim) {
                        LogUtils.i(TAG, "onWindowAnimationStart: removeTask " + mStartingNewTaskId + " ,mRecentsAnimationController == null " + (this.mRecentsAnimationController == null))
                        this.mRecentsAnimationController?.removeTaskByTaskId(mStartingNewTaskId)
                    }
                }
            }
            checkSupportCapsuleShowStatusBar()
            val phoneStateMonitorHelper = PhoneStateMonitorHelper.INSTANCE.get(this.mContext) as PhoneStateMonitorHelper
            // The "!!" throws when the helper holds no gesture state or the flag is null, so HOME
            // here assumes both are set.
            if (phoneStateMonitorHelper.mGestureState?.mSystemWindowClosed!!) {
                TaskUtils.closeSystemWindowsAsync("homekey", true)
                (PhoneStateMonitorHelper.INSTANCE.get(this.mContext) as PhoneStateMonitorHelper).mGestureState?.mSystemWindowClosed = false
            }
            if (NavigationController.INSTANCE.get().isSwipeUpGesture && !RecentsViewAnimUtil.isInSelected) {
                performHapticFeedback()
            }
        } else if (this.mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK) {
            // Pause the previous gesture's starting task unless it is the next page task
            if (this.mGestureState is OplusGestureState && (this.mGestureState as OplusGestureState).isPreviousGestureToNewTask) {
                val hasLastNewTaskStarting = if (this.mGestureState is OplusGestureState) {
                    (this.mGestureState as OplusGestureState).hasLastNewTaskStarting()
                } else {
                    false
                }
                LogUtils.i(TAG, "onWindowAnimationStart NEW_TASK: hasLastNewTaskStarting: $hasLastNewTaskStarting")
                if (hasLastNewTaskStarting) {
                    var mLastStartingNewTaskId = if (this.mGestureState is OplusGestureState) {
                        (this.mGestureState as OplusGestureState).lastStartingNewTaskId
                    } else {
                        null
                    }
                    LogUtils.i(TAG, "onWindowAnimationStart NEW_TASK: mLastStartingNewTaskId: $mLastStartingNewTaskId")
                    // -1 means no earlier starting task, the same as for the current gesture.
                    if (mLastStartingNewTaskId == -1) {
                        mLastStartingNewTaskId = null
                    }
                    if (mLastStartingNewTaskId != null) {
                        val intValue = mLastStartingNewTaskId
                        val nextTaskView = this.mRecentsView?.nextPageTaskView
                        if (nextTaskView != null) {
                            val task = nextTaskView.task
                            // Skip pausing only when the next page's task is the one started by
                            // the previous gesture, since this NEW_TASK gesture is switching to
                            // it. A next page with no task still pauses.
                            if (task == null || intValue != task.id.toInt()) {
                                pauseLastStartingNewTask(this, intValue)
                            }
                        } else {
                            // With no next page view there is nothing to match against, so the
                            // earlier task is always paused.
                            pauseLastStartingNewTask(this, mLastStartingNewTaskId)
                        }
                    }
                }
            }
        }
        if (this.mRecentsView is OplusRecentsViewImpl<*, *> && this.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
            // The view restore runs 150 ms after the window animation starts, on the main looper.
            Handler(Looper.getMainLooper()).postDelayed({ showOplusRecentsControlViews(this) }, 150L)
        }
        if (this.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
            checkPauseAppList()
            LogUtils.i("", TAG, "checkPauseAppList")
        }
        GestureBooster.removeExtendTimeCallbacks()
        PanoramaBooster.openSf()
        (this.mActivity as? com.android.launcher.Launcher)?.clearOplusOnResumeCallback()
        // The shared remote animation view info is cleared only for HOME or RECENTS, and only when
        // releaseRemoteAnimationViewInfo is set.
        if (releaseRemoteAnimationViewInfo && (this.mGestureState.endTarget == GestureState.GestureEndTarget.HOME || this.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS)) {
            RemoteAnimationUtils.setRemoteAnimationViewInfo(null)
        }
    }

    override fun pendingApplyLoadPlan(requestLoadId: Int) {
        // Only the first request for a non-negative id schedules a message; a repeated or negative
        // id changes no state and is only logged.
        if (this.mPendingApplyLoadPlanMap.get(requestLoadId) == null && requestLoadId >= 0) {
            this.mPendingApplyLoadPlanMap.put(requestLoadId, true)
            // Results from an earlier request are cleared before marking INIT, so a stale SUCCESS
            // or DONE_INVALIDATED cannot be read as this request's outcome.
            this.mGestureState.clearStateIfNeed(GestureState.STATE_PENDING_APPLY_LOAD_PLAN_SUCCESS)
            this.mGestureState.clearStateIfNeed(GestureState.STATE_PENDING_APPLY_LOAD_PLAN_DONE_INVALIDATED)
            this.mGestureState.setState(GestureState.STATE_PENDING_APPLY_LOAD_PLAN_INIT)
            val timeoutMessage = Message()
            timeoutMessage.what = MSG_PENDING_APPLY_LOAD_TIMEOUT
            timeoutMessage.obj = requestLoadId
            // The handler gets the request id in obj and what = 123 after 500 ms; it must be
            // initialised before this call, or the lateinit access throws.
            this.pendingApplyLoadPlanHandler.sendMessageDelayed(timeoutMessage, PENDING_APPLY_LOAD_TIMEOUT_MILLISECONDS)
        }
        LogUtils.i("", TAG, "pendingApplyLoadPlan(),requestLoadId=" + requestLoadId + " (pending=" + this.mPendingApplyLoadPlanMap.get(requestLoadId) + "),curPendingMap=" + this.mPendingApplyLoadPlanMap)
    }

    // Without full gestural navigation the vibration fires at once. Otherwise it fires only once
    // the tilt angle allows recents or the shift reaches the overview threshold. If neither holds
    // yet, the check is deferred to the recents view's tilt-angle listener.
    override fun performHapticFeedback() {
        // 如果支持最近任务优化，则跳过震动
        if (AppFeatureUtils.isSupportRecentOptimization()) {
            LogUtils.i(TAG, "support recents_ux_optimization, avoid vibration")
            return
        }
        val recentView = mRecentsView as? OplusRecentsViewImpl<*, *>
        when {
            !mDeviceState.isFullyGesturalNavMode -> {
                LogUtils.i(TAG, "no FullyGesturalNavMode so performHapticFeedback")
                realPerformHapticFeedback()
            }
            // The rapid trigger panel has already vibrated for this gesture, so no second
            // vibration is sent.
            triggerPanel?.hasVibrated == true -> {
                LogUtils.i(TAG, "rapid trigger panel has vibrated, avoid vibrate again")
            }
            recentView == null -> {
                LogUtils.i(TAG, "recentView is null so performHapticFeedback")
                realPerformHapticFeedback()
            }
            recentView.isAllowGoingToRecentByTiltAngle -> {
                LogUtils.i(TAG, "AllowGoingToRecentByTiltAngle so performHapticFeedback")
                realPerformHapticFeedback()
            }
            getCurrentShiftValue() >= minProgressForOverviewInSwipeSide -> {
                LogUtils.i(
                    TAG,
                    "${getCurrentShiftValue()} >= $minProgressForOverviewInSwipeSide so performHapticFeedback"
                )
                realPerformHapticFeedback()
            }
            else -> {
                // 手势停顿时，等待倾斜角度变化后再触发震动
                val runnable = Runnable {
                    if (mIsMotionPaused) {
                        when {
                            recentView.isAllowGoingToRecentByTiltAngle -> {
                                LogUtils.i(TAG, "AllowGoingToRecentByTiltAngle delay performHapticFeedback")
                                realPerformHapticFeedback()
                                recentView.setApproximateLineTiltAngleChangeListener(null)
                            }
                            getCurrentShiftValue() >= minProgressForOverviewInSwipeSide -> {
                                LogUtils.i(
                                    TAG,
                                    "${getCurrentShiftValue()} >= $minProgressForOverviewInSwipeSide" +
                                            " delay performHapticFeedback"
                                )
                                realPerformHapticFeedback()
                                recentView.setApproximateLineTiltAngleChangeListener(null)
                            }
                        }
                    }
                }
                recentView.setApproximateLineTiltAngleChangeListener(runnable)
            }
        }
    }

    // Any earlier pending cancel is removed first, so at most one cancel task is queued at a time.
    fun postCancelInvalidAnimation() {
        removeInvalidAnimationTask()
        val isMainThread = Looper.myLooper() == Executors.MAIN_EXECUTOR.handler.looper
        LogUtils.i(
            TAG,
            "postCancelInvalidAnimation isMainThread=$isMainThread caller=${Debug.getCallers(5)}"
        )
        // run directly on the main thread unless the gesture is going to a task
        if (!isMainThread
            || mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK
            || mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK
        ) {
            Executors.MAIN_EXECUTOR.handler.postAtFrontOfQueue(cancelInvalidAnimationTask)
        } else {
            cancelInvalidAnimationTask.run()
        }
    }

    fun releaseTransitionInfoAllSurfaces() {
        mRecentsAnimationTargets?.transitionInfo?.run {
            // Releasing is done under the shared surface release lock, so it cannot run at the
            // same time as other releases that take that lock.
            synchronized(RemoteAnimationRunnerCompat.SURFACE_RELEASE_LOCK) {
                releaseAllSurfaces()
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "releaseTransitionInfoAllSurfaces, debugId: $debugId, caller = ${Debug.getCallers(5)}"
                    )
                }
            }
        }
    }

    // Returns true only when a queued cancel task was actually removed. The finish listener is
    // removed in either case.
    fun removeInvalidAnimationTask(): Boolean {
        val handler = Executors.MAIN_EXECUTOR.handler
        mTaskAnimationManager.removeFinishListener()
        if (handler.hasCallbacks(cancelInvalidAnimationTask)) {
            LogUtils.i("", TAG, "removeInvalidAnimationTask")
            handler.removeCallbacks(cancelInvalidAnimationTask)
            return true
        }
        return false
    }

    override fun reset() {
        FoldStateMonitor.getInstance(mContext).removeCallbackFromWeakRefs(mFoldStateChangeCallback)
        mMultiAppOpening = false
        // appearedLaunchCount and mQuickSearchBoxBlurAnim live in the companion, so they are
        // shared by all handler instances, and resetting one handler clears them for every
        // handler.
        appearedLaunchCount = 0
        val state = (mActivity as? Launcher)?.stateManager?.state
        if (state?.overviewUi == false) {
            updateScrimIfNeed(false, false)
        }
        LogUtils.i("", TAG, "reset(). LauncherState = $state")
        (mActivity as? Launcher)?.let {
            it.depthController?.depthAnimImpl?.let { anim ->
                anim.clearWallpaperBlurHandFollowFlag(
                    AbsAnimation.HandFollowScene.SWIPE_UP_OTHER
                )
            }
        }
        // The spring is jumped to its end before the reference is dropped, so it does not leave
        // the blur halfway.
        mQuickSearchBoxBlurAnim?.springAnimation?.skipToEnd()
        mQuickSearchBoxBlurAnim = null
        if (AppFeatureUtils.enableRecentsViewSpringRectAnim().not()) {
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setSwipeUpHandler(null)
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setOnApplyLoadPlanListener(null)
        }
        GestureBooster.removeExtendTimeCallbacks()
        forceNotChangeStateToQuickSwitch = false
        if (!PanoramaUtil.supportPanoramicFoldTablet()) {
            mTaskAnimationManager.runOnceOnRecentsAnimRealFinish {
            }
        }


        // cancel frame callback if needed
        deferStartAnimationCallback?.let { callback ->
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "reset(). removeFrameCallback deferStartAnimationCallback")
            }
            Choreographer.getInstance().removeFrameCallback(callback)
            deferStartAnimationCallback = null
        }
        // Subclass state is cleared before the base reset runs.
        super.reset()
    }

    internal fun resetCurrentAnimationStateForTileCardFirst() {
        resetCurrentAnimationState()
    }

    fun resetFactoryTargetState() {
        // set target state to null
        mAnimationFactory.setTargetState(null)
    }

    override fun resetTaskViewInterruptAlphaIfNeeded() {
        if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS
            && mStateCallback.hasAnyState(STATE_SCREENSHOT_CAPTURED)
        ) {
            // Only a RECENTS gesture that already captured a screenshot needs the interrupt alpha
            // reset.
            Executors.MAIN_EXECUTOR.execute { resetTaskViewInterruptAlpha(this) }
        }
    }

    fun resetUseRecordX() {
        mRemoteTargetHandles.forEach {
            it.taskViewSimulator.needUseRecordX = false
        }
    }

    fun restoreSfFrameIfNeed() {
        // Unfreezing happens only when a package was frozen; the name is cleared so that the
        // unfreeze runs once.
        mFreezeSFFramePkgName?.let {
            FreezeSFFrameUtils.freezeSFFrame(
                it,
                false,
                FreezeSFFrameUtils.FreezeScene.SCENE_SWIPE_TO_RECENT
            )
            mFreezeSFFramePkgName = null
        } ?: return
    }

    fun restoreStateIfNeed() {
        if (mRecentsView is OplusRecentsViewImpl<*, *>) {
            (mRecentsView as OplusRecentsViewImpl<*, *>).booster?.setIsGestureRunning(false)
        }
        (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setApproximateLineTiltAngle(null)
        (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setUseLooseTiltAngleThreshold(false)
        val stateManager = mActivity?.stateManager
        val currentState = stateManager?.state
        LogUtils.i("", TAG, "restoreStateIfNeed: currentState = $currentState, endTarget = ${mGestureState.endTarget}")
        // Only when the gesture ended with no target is the launcher state repaired.
        if (mGestureState.endTarget == null) {
            when (currentState) {
                LauncherState.BACKGROUND_APP -> {
                    val taskbarUIController = mActivityInterface?.taskbarController
                    (taskbarUIController as? LauncherTaskbarUIController)?.setSkipApplyState(true)
                    (stateManager as StateManager<LauncherState>?)?.goToState(LauncherState.NORMAL, false)
                    (taskbarUIController as? LauncherTaskbarUIController)?.setSkipApplyState(false)
                }
                LauncherState.NORMAL -> {
                    mRecentsView?.reset()
                }
            }
        }
        GestureBooster.removeExtendTimeCallbacks()
    }

    override fun resumeLastTask() {
        // The flag covers a single call: it skips this resume and then clears itself.
        if (mDontResumeLastTask) {
            mDontResumeLastTask = false
            LogUtils.i("", TAG, "resumeLastTask, don't finish recent still in interrupt gesture animation")
            return
        }
        LogUtils.i("", TAG, "resumeLastTask")
        mRecentsAnimationController?.setWillFinishToHome(false)
        mRecentsAnimationController?.finish(false) { resumeLastTaskFingerPrint(this) }
        ActiveGestureLog.INSTANCE.addLog(
            "finishRecentsAnimation swipeUpHandler.hash=${this@OplusBaseSwipeUpHandler.hashCode()}",
            false
        )
        doLogGesture(GestureState.GestureEndTarget.LAST_TASK, null)
        // reset runs after the controller finish is requested and the gesture is logged.
        reset()
        if (mActivity != null) {
            val stateManager = (mActivity as? com.android.launcher.Launcher)?.stateManager
            val isLauncherStateNormal = stateManager?.state == LauncherState.NORMAL
            if (isLauncherStateNormal) {
                // The orientation is requested only when the launcher ends in NORMAL.
                SystemAutoRotateHelper.INSTANCE.get().requestOrientation(2)
            }
        }
    }

    override fun returnToLastTask(): Boolean {
        if (LogUtils.isLoggableInfo()){
            LogUtils.i(TAG, "returnToLastTask("
                        + AppFeatureUtils.isSupportMultiTapMenu() + ", "
                        + mGestureState.endTarget + "), "
                        + "OplusAnimManager.supportInterruption:"
                        + OplusAnimManager.supportInterruption())
        }
        // The return is handled here only with the multi-tap menu feature on and a RECENTS target;
        // otherwise false lets the caller fall back.
        if (!AppFeatureUtils.isSupportMultiTapMenu() ||
            mGestureState.endTarget != GestureState.GestureEndTarget.RECENTS) {
            return false
        }
        // 动画尚未结束时，直接动画回到上一个任务
        if (!mGestureState.hasState(GestureState.STATE_RECENTS_ANIMATION_FINISHED)
            && !mStateCallback.hasAnyState(STATE_HANDLER_INVALIDATED or STATE_SCALED_CONTROLLER_RECENTS or
                    STATE_SCREENSHOT_CAPTURED or STATE_CURRENT_TASK_FINISHED)) {
            resetCurrentAnimationState()
            animateToNewEndTarget(GestureState.GestureEndTarget.LAST_TASK, MAX_SWIPE_DURATION)
            resetPageScrollState();
            return true
        }

        // 等待过渡结束后再执行返回
        LogUtils.i(TAG, "defer execute back ${mRecentsAnimationController}")
        if (mRecentsAnimationController == null) {
            return false
        }
        // The one-shot listener removes itself after re-sending back once the transition finishes.
        // It still returns false, since the return has not happened yet.
        TaskStateHelper.addGlobalTaskStateChangeListener(object : TaskStateHelper.TaskStateChangeListener {
            override fun onTransitionFinish(isRecent: Boolean) {
                LogUtils.i(TAG, "re-execute back to go back to current app")
                (mActivity as? Launcher)?.onStateBack()
                TaskStateHelper.removeGlobalTaskStateChangeListener(this)
            }
        })
        return false
    }

    override fun reverseCurrentToHomeAnim() {
        LogUtils.d(TAG, "reverseCurrentToHomeAnim")
        Executors.MAIN_EXECUTOR.execute { reverseCurrentToHomeAnimStep(this) }
    }

    // Only one listener is kept: a second call before execution replaces the first.
    fun runOnceOnApplyLoadPlanExecute(runnable: Runnable) {
        if (isNonPendingApplyData()) {
            runnable.run()
        } else {
            onApplyLoadPlanExecuteListener = runnable
        }
    }

    // Unlike runOnceOnApplyLoadPlanExecute, every pending runnable is kept in order.
    fun runOnceOnNonPendingApplyLoadPlan(runnable: Runnable) {
        if (isNonPendingApplyData()) {
            runnable.run()
        } else {
            noPendingApplyLoadPlanRunnableList.add(runnable)
        }
    }

    /**
     * Returns true only when the running task sits in an OplusGroupedTaskView whose other task has
     * a key. Both tasks are then captured here and the snapshots are applied on the main executor.
     * A missing recents view, an ungrouped task or a keyless partner returns false.
     */
    override fun screenshotGroupTask(runningTaskId: Int): Boolean {
        val mRecentsView = this.mRecentsView
        var view: OplusGroupedTaskView? = null
        if (mRecentsView == null) {
            LogUtils.i("", TAG, " mRecent is empty")
            return false
        }
        val taskViewByTaskId: TaskView? = mRecentsView.getTaskViewByTaskId(runningTaskId)
        if (taskViewByTaskId is OplusGroupedTaskView) {
            view = taskViewByTaskId
        }
        if (view == null) {
            return false
        }
        val otherTask = view.getOtherTask(runningTaskId)
        if (otherTask != null) {
            val taskKey: Task.TaskKey? = otherTask.key
            if (taskKey != null) {
                val otherTaskId = taskKey.id
                val mRecentsAnimationController: RecentsAnimationController? = this.mRecentsAnimationController
                // If the controller is null, both snapshots are null, but true is still returned
                // and the null snapshots are handed on to be applied.
                val runningTaskSnapshot: ThumbnailData? = mRecentsAnimationController?.screenshotTask(runningTaskId)
                val otherTaskSnapshot: ThumbnailData? = this.mRecentsAnimationController?.screenshotTask(otherTaskId)
                Executors.MAIN_EXECUTOR.execute(Runnable {
                    applyGroupTaskScreenshots(this, runningTaskSnapshot, runningTaskId, otherTaskId, otherTaskSnapshot)
                })
                return true
            }
        }
        return false
    }

    override fun setDividerShown(shown: Boolean, immediate: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogMessageBuilder.appendAndLog(
                LogMessageBuilder.build("setDividerShown: shown=", shown, ", immediate=", immediate, ", isTargetsNull="),
                mRecentsAnimationTargets == null, "",
                TAG
            )
        }
        // The targets field is copied to a local first, so the null check and the use see the same
        // value.
        val remoteAnimationTargets: RemoteAnimationTargets? = mRecentsAnimationTargets
        if (remoteAnimationTargets != null) {
            TaskViewUtils.setDividerShown(remoteAnimationTargets.nonApps, shown)
        }
    }

    /**
     * The completed flag is set before the window is switched, so later calls to
     * screenshotForInterrupt and skipTwiceScreenShot already see the capture as done.
     */
    override fun setScreenshotCapturedState() {
        super.setScreenshotCapturedState()
        isScreenshotCapturedCompleted = true
        switchWindowToTaskViewIfNeed()
    }

    /**
     * Only acts when the closing app is the quick search box. RECENTS springs the search box alpha
     * up to 1, LAST_TASK fades the blur out and restores alpha when it ends, and HOME cancels the
     * blur. All three force a reload, while NEW_TASK clears that need.
     */
    override fun setSearchBoxAnim(endTarget: GestureState.GestureEndTarget) {
        if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent)) {
            if (endTarget == GestureState.GestureEndTarget.RECENTS) {
                // Stiffness is 500 when the transition came from the menu key and 100 otherwise,
                // so the menu-key path settles faster. A damping ratio of 1 means there is no
                // overshoot past 1.
                val springStiffness = if (transitionFromMenuKey) 500.0f else 100.0f
                (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setNeedChangeFirstIndex(true)
                val surfaceTransactionApplier = SurfaceTransactionApplier(mRecentsView)
                SpringAnimation(this, RECENTS_VIEW_SEARCH_BOX_ALPHA_PROGRESS)
                    .setSpring(SpringForce(1.0f).setDampingRatio(1.0f).setStiffness(springStiffness))
                    .setMaxValue(1.0f).setMinimumVisibleChange(0.002f)
                    .addUpdateListener { animation, value, velocity ->
                        setSearchBoxAnimLambda277(this, surfaceTransactionApplier, animation, value, velocity)
                    }.animateToFinalPosition(1.0f)
                mNeedForceReload = true
                return
            }
            if (endTarget == GestureState.GestureEndTarget.LAST_TASK) {
                createQuickSearchBoxBlurAnimIfNeeded()
                // This is stored so that startAlphaAnima(false) runs once the blur has animated
                // down to 0.
                mQuickSearchBoxBlurAnimEndCallback = object : Runnable {
                    override fun run() {
                        startAlphaAnima(false)
                    }
                }
                mQuickSearchBoxBlurAnim?.animateToFinalPosition(0.0f)
                mNeedForceReload = true
                return
            }
            if (endTarget == GestureState.GestureEndTarget.HOME) {
                mQuickSearchBoxBlurAnim?.springAnimation?.cancel()
                mNeedForceReload = true
            } else if (endTarget == GestureState.GestureEndTarget.NEW_TASK) {
                mNeedForceReload = false
            }
        }
    }

    fun setPendingFinishToRecentsWaitingScreenshot(value: Boolean) {
        mPendingFinishToRecentsWaitingScreenshot = value
    }

    /**
     * A null point is ignored and the last velocity is kept. The point is copied into the existing
     * PointF rather than kept by reference.
     */
    fun setWrapperVelocity(pointF: PointF?) {
        if (pointF == null) {
            return
        }
        mWrapperVelocity.set(pointF)
    }

    override fun setupLauncherUiAfterSwipeUpToRecentsAnimation() {
        LogUtils.i("", TAG, "setupLauncherUiAfterSwipeUpToRecentsAnimation()")
        // The handler is detached from the recents view here only when the spring rect animation
        // is off. With it on, the view keeps its reference.
        if (!AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setSwipeUpHandler(null)
        }
        (mActivityInterface as? OplusBaseActivityInterface<*, *>)?.onSwipeUpToRecentsComplete()
        mRecentsView?.onSwipeUpAnimationSuccess()
        endLauncherTransitionController()
        if (FeatureFlags.ENABLE_QUICKSTEP_LIVE_TILE.get()) {
            // Once the live tile is no longer needed its input consumer goes away.
            mTaskAnimationManager.setLiveTileCleanUpHandler(Runnable {
                mInputConsumerProxy.unregisterInputConsumer()
            })
            mTaskAnimationManager.enableLiveTileRestartListener()
        }
        SystemUiProxy.INSTANCE.get(mContext).onOverviewShown(false, TAG)
        val gestureEndTarget = GestureState.GestureEndTarget.RECENTS
        val mRecentsView = this.mRecentsView
        doLogGesture(gestureEndTarget, mRecentsView?.currentPageTaskView)
        // The gesture is logged with RECENTS as its end target before reset() clears the handler
        // state.
        reset()
    }

    /**
     * Requires multi-tap menu support and a running recents animation. A scaled-controller-home
     * state always blocks going home. A started new task also blocks it, unless a screenshot
     * capture is pending too.
     */
    fun shouldGoBackToHome(): Boolean {
        val mStateCallback: MultiStateCallback = this.mStateCallback
        // While a screenshot for a new task is pending, a started new task does not block going home.
        val blockingStates = if (mStateCallback.hasStates(STATE_CAPTURE_SCREENSHOT or STATE_START_NEW_TASK)) {
            STATE_SCALED_CONTROLLER_HOME
        } else {
            STATE_SCALED_CONTROLLER_HOME or STATE_START_NEW_TASK
        }
        return AppFeatureUtils.isSupportMultiTapMenu() && mTaskAnimationManager.isRecentsAnimationRunning &&
            !this.mStateCallback.hasAnyState(blockingStates)
    }

    /**
     * True only for end targets other than HOME and RECENTS, while the recents animation still
     * runs and no resume, scaled-controller or invalidated state has been reached.
     */
    fun shouldGoBackToHomeWhenEndTargetNotHome(): Boolean {
        return AppFeatureUtils.isSupportMultiTapMenu() &&
            mGestureState.endTarget != GestureState.GestureEndTarget.HOME &&
            mGestureState.endTarget != GestureState.GestureEndTarget.RECENTS &&
            mTaskAnimationManager.isRecentsAnimationRunning &&
            !mStateCallback.hasAnyState(STATE_RESUME_LAST_TASK or STATE_SCALED_CONTROLLER_HOME or STATE_SCALED_CONTROLLER_RECENTS or STATE_HANDLER_INVALIDATED)
    }

    /**
     * Both flags must be set. The finish interception on its own does not suppress the window
     * spring updates.
     */
    internal fun shouldInterceptWindowSpringUpdateForQuickSwitch(): Boolean {
        return interceptToRecentAnimByFinish && isInterceptByQuickSwitchInButtonNavMode
    }

    override fun shouldInterruptAppOpenToRecents(): Boolean {
        return shouldInterruptAppOpenToRecents(this)
    }

    /**
     * The second screenshot is skipped with adaptive animation (except on Mumbai), after a
     * home-key interception, or once a capture has completed.
     */
    override fun skipTwiceScreenShot(): Boolean {
        return (LauncherAnimConfig.isAdaptiveAnimation() && !UiConfig.isMumbai()) || isInterceptByHomeKeyPressed || isScreenshotCapturedCompleted
    }

    override fun startInterceptingTouchesForGesture() {
        // During the assistant spring animation, only the input consumer is disabled instead of
        // the usual touch interception.
        if (toAssistantAnim && AssistantScreenRemoteAnimUtil.supportAssistantSpringAnima(mActivity)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "startInterceptingTouchesForGesture,assistant anim running, disableInputConsumer")
            }
            mRecentsAnimationController?.disableInputConsumer()
        } else {
            super.startInterceptingTouchesForGesture()
        }
    }

    override fun startNewTask(resultCallback: Consumer<Boolean>?) {
        // When card-first launching is active, the new task is started through launchTask instead.
        // The callback still gets true, so callers treat this as a success and do not retry.
        if (SlideUpInterruptManager.interruptHelper
                .shouldBlockStartNewTask(TileCardFirstGestureContext.from(this))
        ) {
            val session: TileCardFirstLaunchSession? = TileCardFirstLaunchGate.session(mRecentsView)
            LogUtils.i("", TAG, "startNewTask: blocked (card-first uses launchTask), " + session?.debugStateString())
            resultCallback?.accept(true)
            return
        }
        LogUtils.i("", TAG, "startNewTask(), mCanceled=$mCanceled")
        super.startNewTask(resultCallback)
    }

    override fun startQuickSearchBoxAnim() {
        if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent)) {
            LogUtils.d("", TAG, "startQuickSearchBoxAnim")
            createQuickSearchBoxBlurAnimIfNeeded()
            mQuickSearchBoxBlurAnim?.animateToFinalPosition(1.0f)
            // The closing surface is pushed to the lowest possible layer, so it draws beneath
            // everything else while the blur plays.
            if (closingTarget?.leash != null) {
                val surfaceTransactionApplier = SurfaceTransactionApplier(mRecentsView)
                val surfaceTransaction = SurfaceTransaction()
                surfaceTransaction.forSurface(closingTarget?.leash).setLayer(Int.MIN_VALUE)
                surfaceTransactionApplier.scheduleApply(surfaceTransaction)
            }
        }
    }

    fun tryReverseOpenOnActionDownInRecentEndTarget(
        lastConsumer: InputConsumer?,
        prevGestureState: GestureState?,
        inputEvent: InputEvent?,
        isCreatedOverviewConsumer: Boolean,
        slideUpToEar: Boolean
    ): TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable? {
        return if (AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
            (recentsView as? LauncherRecentsView)?.taskViewInterruptAnimTouchController?.tryReverseOpenOnActionDownInRecentEndTarget(
                inputEvent,
                this,
                lastConsumer,
                isCreatedOverviewConsumer,
                slideUpToEar
            )
        } else null
    }

    fun updateAnimationFreezeFrame(freeze: Boolean) {
        val runningTask = mGestureState?.runningTask
        var packageName : String? = null
        val runningTaskInfo = runningTask?.topTask
        val topActivity = runningTaskInfo?.topActivity
        // Without a full running task chain the package name stays null and the freeze call still
        // runs with it.
        if (runningTask != null && runningTaskInfo != null && topActivity != null) {
            packageName = topActivity.packageName
        }
        FreezeSFFrameUtils.freezeSFFrame(packageName, freeze)
    }

    override fun updateFinalShift() {
        super.updateFinalShift()
        updateTriggerPanelTransitionProgress()
    }

    override fun updateLauncherTransitionProgress() {
        // While in preview state the launcher transition and currentProgress are left untouched.
        if (isInPreviewState) {
            return
        }
        // Shift is normalised by the drag length factor; for example a shift of 1.2 with a factor
        // of 1.5 gives progress 0.8.
        currentProgress = mCurrentShift.value / mDragLengthFactor
        if (mLauncherTransitionController != null && canCreateNewOrUpdateExistingLauncherTransitionController()) {
            if (!hasLauncherTransitionControllerStarted) {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(
                        TAG,
                        "updateLauncherTransitionProgress; ${mLauncherTransitionController?.normalController?.debugFormat()}, ${mRecentsView?.isUseAbsoluteScrollX()}, ${mDragLengthFactor}, ${mCurrentShift.value}, $currentProgress"
                    )
                }
                // With absolute scroll X the scale is driven by the spring toward the progress
                // instead of jumping the controller's play fraction directly.
                if (mRecentsView?.isUseAbsoluteScrollX() == true) {
                    recentViewScaleSpring.animateToFinalPosition(currentProgress)
                } else {
                    mLauncherTransitionController?.normalController?.setPlayFraction(currentProgress)
                }

                // Menu-key transitions do not feed the interrupt spring controller.
                if (!transitionFromMenuKey) {
                    mRecentsView?.interruptSpringCtrl?.onLauncherTransitionProgressUpdated(
                        this,
                        mCurrentShift.value
                    )
                }
            }
        }
    }

    override fun updateProgressForStartRectInPip(
        outMatrix: Array<Matrix?>,
        startProgress: Float
    ): Array<RectF?> {
        val recentsViewScale: AnimatedFloat =
            mRemoteTargetHandles.get(0).taskViewSimulator.recentsViewScale
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateProgressForStartRectInPip(), scaleValue=${recentsViewScale.value}")
        }
        // A non-positive scale would collapse the start rect, so it is reset to 1 before computing
        // rects.
        if (recentsViewScale.value <= 0.0f) {
            recentsViewScale.value = 1.0f
        }
        return super.updateProgressForStartRect(outMatrix, startProgress)
    }

    fun updateRecentsViewScaleProgress(progress: Float) {
        mLauncherTransitionController?.normalController?.setPlayFraction(progress)
    }

    fun updateRecentsViewSearchBoxAlphaProgress(progress: Float) {
        mRecentsViewSearchBoxAlphaProgress = progress
    }

    override fun updateThumbnail(runningTaskId: Int, refreshView: Boolean): Boolean {
        var postDrawListener = false
        val cancelRecents =
            mGestureState.hasState(GestureState.STATE_RECENTS_ANIMATION_CANCELED)
        // No task view is refreshed when the gesture ends at home, a new task, or in a cancelled
        // recents animation, or when there is no recents view; the panorama layout is tried only
        // when the running task has no view in recents.
        val taskView =
            if ((mGestureState.endTarget === GestureState.GestureEndTarget.HOME || mGestureState.endTarget === GestureState.GestureEndTarget.NEW_TASK || mRecentsView == null) || (mGestureState.endTarget === GestureState.GestureEndTarget.RECENTS && cancelRecents)) {
                null
            } else if (mRecentsView?.getTaskViewByTaskId(runningTaskId) != null) {
                mRecentsView?.updateThumbnail(runningTaskId, mTaskSnapshot, refreshView)
            } else if (PanoramaUtil.supportPanoramic()) {
                mPanoramaLayout?.updateThumbnail(runningTaskId, mTaskSnapshot, refreshView)
            } else {
                null
            }
        ActiveGestureLog.INSTANCE.addLog(
            "updateThumbnail:  " +
                    "swipeUpHandler.hash=${hashCode()}, " +
                    "runningTaskId=$runningTaskId, " +
                    "refreshView=$refreshView, " +
                    "taskView.task=${taskView?.task?.let { OplusTaskViewImpl.simpleDesc(it) }}"
        )
        if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
            SystemAutoRotateHelper.get().requestOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
        }
        // A post-draw listener is attached only when a view exists, a refresh was asked for and
        // the handler is not cancelled; the return value reports whether one was attached.
        if (taskView != null && refreshView && !mCanceled) {
            postDrawListener = OplusViewUtils.postDrawWithLog(
                taskView,
                { onUpdatedThumbnailPostDraw() },
                { onUpdatedThumbnailDrawn() }
            )
        }
        // Marked complete even when no view was updated, so the window switch below can go ahead.
        isScreenshotCapturedCompleted = true
        switchWindowToTaskViewIfNeed()
        return postDrawListener
    }

    // Runs the requested progress animation, waiting a frame when the transition comes from the menu key.
    private fun startAnimateToProgress(
        progress: Float,
        end: Float,
        duration: Long,
        interpolator: Interpolator?,
        target: GestureState.GestureEndTarget?,
        velocityPxPerMs: PointF,
        isFling: Boolean,
        disableReverse: Boolean
    ) {
        // Menu-key transitions defer the start by a frame through deferStartAnimation; every other
        // case posts to the main handler, so the animation never starts synchronously inside this
        // call.
        if (transitionFromMenuKey) {
            LogUtils.i("", TAG, "animateToProgress: start animate after next frame, when transition is from menu key")
            deferStartAnimation(progress, end, duration, interpolator, target, velocityPxPerMs)
        } else {
            Executors.MAIN_EXECUTOR.handler.post {
                animateToProgressInternal(progress, end, duration, interpolator, target, velocityPxPerMs, isFling, disableReverse)
            }
        }
    }

    // Frame callback of a deferred start: clears the pending callback and starts on the main thread.
    private fun onDeferStartAnimationFrame(
        target: GestureState.GestureEndTarget?,
        progress: Float,
        end: Float,
        duration: Long,
        interpolator: Interpolator?,
        velocityPxPerMs: PointF,
        frameTimeNanos: Long
    ) {
        // The callback has fired, so the stored reference is cleared before posting; keeping it
        // would let a later cancel try to remove a callback that no longer exists.
        deferStartAnimationCallback = null
        Executors.MAIN_EXECUTOR.handler.post {
            startDeferredAnimation(target, progress, end, duration, interpolator, velocityPxPerMs)
        }
    }

    private fun startDeferredAnimation(
        target: GestureState.GestureEndTarget?,
        progress: Float,
        end: Float,
        duration: Long,
        interpolator: Interpolator?,
        velocityPxPerMs: PointF
    ) {
        // A deferred start is skipped only for a quick-switch interception that came from the menu
        // key, when the pending count is not exactly 1: zero means this callback is stale, more
        // than one means a later deferral superseded it. The count is read before it is
        // decremented below.
        val skipAnimBecauseOfTooManyPendingFrames =
            isInterceptByQuickSwitchInButtonNavMode &&
                transitionFromMenuKey &&
                (pendingDeferAnimCount > 1 || pendingDeferAnimCount == 0)
        val skipAnimBecauseOfHomeKey = shouldSkipDeferAnimation(target)
        // Decrement is floored at zero, so a callback arriving with no pending deferral cannot
        // drive the count negative.
        if (pendingDeferAnimCount > 0) {
            pendingDeferAnimCount--
        }
        LogUtils.d(
            TAG, """
deferStartAnimation: frame callback: skipAnim=$skipAnimBecauseOfTooManyPendingFrames
                (${isInterceptByQuickSwitchInButtonNavMode} && ${transitionFromMenuKey}
                && ($pendingDeferAnimCount > 1 || $pendingDeferAnimCount == 0) 
                skipAnimBecauseOfHomeKey = $skipAnimBecauseOfHomeKey 
                isInterceptByHomeKeyPressed = $isInterceptByHomeKeyPressed
                """.trimIndent()
        );
        if (!skipAnimBecauseOfTooManyPendingFrames &&
            !skipAnimBecauseOfHomeKey
        ) {
            animateToProgressInternal(progress, end, duration, interpolator, target, velocityPxPerMs, false, false)
        }
    }

    /**
     * Returns the first target whose "mExt" object reports getMergeBackAnimationToRecents as true.
     * The field and method are looked up reflectively, so a missing field or method, or a failed
     * call, yields null after logging.
     */
    private fun getNeedClosingTargets(targets: Array<RemoteAnimationTarget>): RemoteAnimationTarget? {
        try {
            for (app in targets) {
                val extField = app.javaClass.getDeclaredField("mExt")
                extField.isAccessible = true
                val ext = extField.get(app)
                // A target without an ext object ends the whole search with null rather than
                // moving on to the next target.
                if (ext == null) {
                    return null
                }
                val isNeedClosing = ext.javaClass.getMethod("getMergeBackAnimationToRecents").invoke(ext)
                // The reflective result is an Object; only a real Boolean true counts, any other
                // type is treated as false.
                if (isNeedClosing is Boolean && isNeedClosing) {
                    return app
                }
            }
        } catch (e: NoSuchMethodException) {
            LogUtils.e(TAG, "getNeedClosingTargets fail: NoSuchMethodException")
        } catch (e: InvocationTargetException) {
            LogUtils.e(TAG, "getNeedClosingTargets fail: InvocationTargetException")
        } catch (e: IllegalAccessException) {
            LogUtils.e(TAG, "getNeedClosingTargets fail: IllegalAccessException")
        }
        return null
    }

    /**
     * Records the start and end of scroll, running-task scale and shift on the recents view so the
     * swipe can be replayed from those values. Returns early when the recents view is not an
     * OplusRecentsViewImpl.
     */
    private fun initUseRecordXState(isSetValue: Boolean, target: GestureState.GestureEndTarget?) {
        val recentsViewImpl = mRecentsView as? OplusRecentsViewImpl<*, *> ?: return
        val diff = recentsViewImpl.getDiffBetweenRunningAndNextPage()
        val scaleVal = recentsViewImpl.getTargetRunningTaskScale()
        // Returning to the last task ends at shift 0; otherwise the shift's end value is used,
        // falling back to 1 when none is set.
        val end = if (target === GestureState.GestureEndTarget.LAST_TASK) {
            0f
        } else {
            mCurrentShift.getEndValue() ?: 1f
        }

        for (handle in mRemoteTargetHandles) {
            val taskViewSimulator = handle.taskViewSimulator
            // Recorded X is turned off only when a button-nav quick switch was intercepted and the
            // gesture is forced to recents.
            taskViewSimulator.needUseRecordX =
                !(isInterceptByQuickSwitchInButtonNavMode && forceToRecents)
            LogUtils.d(
                TAG,
                "initUserRecordXState isSetValue = $isSetValue, " +
                    "needUseRecordX = ${taskViewSimulator.needUseRecordX}, " +
                    "startScroll = ${taskViewSimulator.recentsViewScroll.value}, " +
                    "endOffset = $diff, " +
                    "startScale = ${taskViewSimulator.runningTaskViewScale.value}, " +
                    "endScale = $scaleVal, " +
                    "startShift = ${mCurrentShift.value}, " +
                    "endShift = ${mCurrentShift.getEndValue()}, " +
                    "defaultEndVal = $end"
            )
            // With isSetValue false this pass only sets needUseRecordX and logs; the swipe values
            // are written on the recents view once per remote target handle, so the last handle's
            // values win.
            if (isSetValue) {
                recentsViewImpl.setSwipeShiftVal(
                    taskViewSimulator.recentsViewScroll.value,
                    diff,
                    taskViewSimulator.runningTaskViewScale.value,
                    scaleVal,
                    mCurrentShift.value,
                    end
                )
            }
        }
    }

    override fun endLauncherTransitionController(cancel: Boolean) {
        val normalController = mLauncherTransitionController?.normalController
        val valueAnimator = normalController?.animationPlayer
        val endTarget = mGestureState.endTarget
        val isEndTargetAnimFinished = mGestureState.hasState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED)
        val currPage: Int? = mRecentsView?.currentPage
        val nextPage: Int? = mRecentsView?.nextPage
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "endLauncherTransitionController; " + (if (normalController != null) normalController.debugFormat() else null)
                    + "; isStarted:" + valueAnimator?.isStarted()
                    + "; endTarget:" + endTarget
                    + "; isEndTargetAnimationFinished:" + isEndTargetAnimFinished
                    + "; " + currPage + "->" + nextPage + "-" + mRecentsView?.mNextPage
                    + " " + (mRecentsView as? OplusRecentsViewImpl<*, *>)?.isAutoFocusToNextPageScrolling())
        }

        val isAnimStarted = valueAnimator != null && valueAnimator.isStarted()

        // When auto focus moves to the next page, a still-running transition to RECENTS is forced
        // to its end state instead of being left mid-way.
        if (AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState() && valueAnimator != null && valueAnimator.isRunning() && endTarget == GestureState.GestureEndTarget.RECENTS) {
            LogUtils.i(TAG, "LauncherTransitionController end while state transiting to RECENTS")
            valueAnimator.end()
        } else if (AppFeatureUtils.isSupportMultiTapMenu() && mDeviceState.isButtonNavMode() && endTarget == GestureState.GestureEndTarget.RECENTS && !isEndTargetAnimFinished && normalController != null && normalController.isIsDispatchStartPending()) {
            LogUtils.i(TAG, "LauncherTransitionController tap menu, end while state transiting to RECENTS")
            valueAnimator?.end()
        } else if (valueAnimator != null) {
            valueAnimator.takeIf { it.isStarted() }?.end()
        }

        // Pages may only be settled when no continuation, fling or forced window end is in progress.
        var isOverScrollerFling = !AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning
        if (isOverScrollerFling) {
            val overScrollerNonNull = mRecentsView?.mScroller
            if (overScrollerNonNull != null) {
                isOverScrollerFling = !overScrollerNonNull.isInFling()
            }
        }
        // A forced window end after input down also blocks page settling, even when no fling is
        // running.
        val isOverScrollerFlingNew = isOverScrollerFling && !mForceEndWindowAnimAfterInputDown

        var recentsViewImpl = mRecentsView as? OplusRecentsViewImpl<*, *>
        if (recentsViewImpl != null) {
            // Without interrupt spring support, page settling and scroller aborts are skipped
            // entirely while a fling or continuation is active, so they are not disturbed.
            if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim() && !isOverScrollerFlingNew) {
                recentsViewImpl = null
            }
            val impl = recentsViewImpl

            if (impl != null) {
                // The page is committed to nextPage only after the RECENTS animation has finished
                // and the target differs; -1 means no pending page.
                if (impl.isAutoFocusToNextPageScrolling() && endTarget == GestureState.GestureEndTarget.RECENTS && isEndTargetAnimFinished && nextPage != null && nextPage != -1 && currPage != nextPage
                        && isOverScrollerFlingNew) {
                    impl.setCurrentPage(nextPage)
                } else if (cancel && impl.mNextPage != -1 && isOverScrollerFlingNew) {
                    impl.setCurrentPage(impl.mNextPage)
                } else if (mLauncherTransitionController != null) {
                    impl.abortScrollerAnimation(!cancel)
                }
            }
        }

        // While simulating a swipe to recents the controller is kept unless its animator had
        // already started, so a later call can still end it.
        if (!isSimulateToRecents() || isAnimStarted) {
            mLauncherTransitionController = null
        }
        // Only cancelled ends record the termination time of the last overview command.
        if (cancel) {
            OplusOverviewCommandHelperImpl.updateLastCommandTerminationTime()
        }
    }

    override fun endRunningWindowAnim(cancel: Boolean) {
        mLaunched = false

        // Only a non-cancelled end moves a closing capsule animation to state 2; a cancelled end
        // leaves the capsule state untouched.
        if (CapsuleManager.capsuleAnimState.isCloseState() && !cancel) {
            CapsuleManager.updateAnimState(2)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "endRunningWindowAnim mIsRunningCapsuleAnim is false call=" + Debug.getCallers(5))
            }
        }
        val record = mAppToHomeAnimRecord?.animatorSet
        if (record != null) {
            // The trace section opens only when a record exists and is closed by the matching
            // check below, so begin and end always pair up.
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "end " + record.rectFSpringAnim)
        }
        // The spring animator is ended only while it runs, cancelled or ended by the cancel flag,
        // then always ended with 4 as well, so both flag paths settle before the base class tears
        // down the window animation.
        if (record != null && record.isRunning) {
            if (cancel) {
                record.cancel(2)
            } else {
                record.end(2)
            }
            record.end(4)
        }
        if (record != null) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }
        // The Oplus-owned app-to-home spring is stopped before delegating, so the base teardown
        // never races a still-running spring.
        super.endRunningWindowAnim(cancel)
    }

    fun isNotHiddenAppOnSwipeUp(isStackLayout: Boolean, runningTaskId: Int? = null): Boolean {
        val remoteAnimationTargets: RemoteAnimationTargets? = mRecentsAnimationTargets

        var runningTaskTarget: RemoteAnimationTargetCompat? = null
        if (remoteAnimationTargets != null) {
            // An explicit running task id takes priority over the gesture state's id; if no task
            // matches, the closing app target is used instead.
            runningTaskTarget = remoteAnimationTargets.findTask(runningTaskId ?: mGestureState.runningTaskId)
            if (runningTaskTarget == null) {
                runningTaskTarget = getClosingAppTarget(remoteAnimationTargets.unfilteredApps)
            }
        }

        var pkg: String? = runningTaskTarget?.taskInfo?.baseIntent?.component?.packageName

        // Falls back to the intent package when the intent has no component.
        if (runningTaskTarget != null && pkg == null) {
            pkg = runningTaskTarget.taskInfo?.baseIntent?.`package`
        }
        // -1 stands for an unknown user when no target was found.
        val userId = runningTaskTarget?.taskInfo?.userId ?: -1
        if (LogUtils.isLoggableInfo()) {
            val formattedMsg = "isNotHiddenAppOnSwipeUp: pkgName=" + pkg + ", userId=" + userId + ", runningTaskTarget=" + (runningTaskTarget == null) + ", isStackLayout=" + isStackLayout
            LogUtils.i(TAG, formattedMsg)
        }
        // Without a target the result is always false; the stack layout overrides hidden-package
        // privacy.
        return runningTaskTarget != null && (!OplusPrivacyManager.getInstance().isHiddenPkg(pkg, userId) || isStackLayout)
    }

    /**
     * The fold flag, placeholder tasks, spring scroller attachment and assistant-screen decision
     * are all set before super.onGestureStarted. The later steps, such as the interrupt manager
     * and the recents view reset, run after the base class has started the gesture.
     */
    override fun onGestureStarted(isLikelyToStartNewTask: Boolean, isForceToHome: Boolean) {
        mFoldStateHasChanged = false;
        //update placeholderTasks
        var placeholderTasks: Array<out Task>? = null
        if(mRecentsView is OplusRecentsViewImpl<*, *>) {
            if(mIsSwipeForStagedSplit) {
                // For a staged split swipe, placeholders are built only when split task ids are
                // present. Otherwise they stay null.
                placeholderTasks = TopTaskTracker.INSTANCE.get(mContext).runningSplitTaskIds?.let { splitTaskIds ->
                    mGestureState?.runningTask?.getPlaceholderTasks(splitTaskIds)
                }
            }else {
                placeholderTasks = mGestureState?.runningTask?.placeholderTasks
            }
        }
        (mRecentsView as? OplusRecentsViewImpl<*, *>)?.let { oplusRecentsView ->
            oplusRecentsView.onGestureStarted(placeholderTasks, mWasLauncherAlreadyVisible)
            oplusRecentsView.setGestureStart(true)
            if (CommonSettingsValueProxy.isStackLayout()) {
                TaskStackLayoutAlgorithm.setIsTransToStackLayout(AppFeatureUtils.enableTaskViewInterruptSpringAnim()
                        && transitionFromMenuKey)
            }
        }
        isTaskbarStashedOnGestureStarted = TaskbarStateUtils.isTaskbarStashed()
        val taskWindowSpringScrollerController =
            mTaskAnimationManager.taskWindowSpringScrollerController

        // Asynchronous spring scrolling is used only when no open animation is running and the
        // feature flag allows it.
        val asyncSpringScroll =
            isOpenAnimNotRunning() && AppFeatureUtils.enableTaskWindowAsyncSpringScroll()

        taskWindowSpringScrollerController.attach(
            this,
            mBreakOpenAnimRecord,
            asyncSpringScroll,
            mDeviceState.isButtonNavMode()
        )
        mTaskWindowSpringScrollController = taskWindowSpringScrollerController

        var toAssistantScreen = false
        val simulateUpSlide = (mGestureState as? OplusGestureState)?.isSimulateUpSlide == true
        mActivity?.let {
            val systemDisAnim = AppLaunchAnimSpeedHandler.isSystemDisableAnimation()
            val isAssistantScreenClosing = it is Launcher
                    && it.overlayManager.overlayClosing()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "AssistantScreen is closing: $isAssistantScreenClosing"
                )
            }
            // Going to the assistant screen requires that the gesture is not a simulated up-slide,
            // the screen is visible and not closing, and either animations are disabled
            // system-wide or the overlay is not scrolling.
            toAssistantScreen = !simulateUpSlide && it is com.android.launcher.Launcher
                    && it.isAssistantScreenVisible
                    && ((systemDisAnim) || !it.isOverlayScrolling)
                    && !isAssistantScreenClosing
        }
        mToAssistantScreen = toAssistantScreen
        if (mToAssistantScreen) {
            LogUtils.i(TAG, "onGestureStarted toAssistantScreen set to true")
        }
        super.onGestureStarted(isLikelyToStartNewTask, isForceToHome)

        //notify load overview recent animation
        if(TaskViewCommonUtils.canGoBackToTaskView(mActivity)) {
            OtherAppsRemoteAnimationProxy.onRecentsAnimationStart(Bundle().apply {
                putBoolean("key_gesture_start", true)
            })
        }
        FingerPrintUtils.hideFingerPrintIcon(mContext,mDeviceState)
        isWindowFirstMove = true;
        val launcher = mActivity as? com.android.launcher.Launcher

        launcher?.pullDownDetectController?.pullCancelForHomeGesture()

        launcher?.integrationUIManager?.onGestureStarted(isForceToHome)
        OplusExecutors.BACKGROUND_EXECUTOR.execute { enterFastFreezer() }
        val slideUpInterruptManager = SlideUpInterruptManager.getInterruptHelper()
        // The recents animation is treated as running if either the gesture state or the task
        // animation manager reports it.
        slideUpInterruptManager.onGestureStarted(TileCardFirstGestureContext.from(this),
            mContinuingLastGesture, mGestureState.isRecentsAnimationRunning || mTaskAnimationManager?.isRecentsAnimationRunning == true)


        (mRecentsView as? OplusRecentsViewImpl<*, *>)?.let {
            it.cancelGestureToRecentAnimation()
            if (OplusGridRecentsConfig.isEnable()) {
                it.endGridAnimOfBackgroundToOverview()
                it.setGridProgress(0f)
            }
            it.setOnApplyLoadPlanListener(this)
            // The absolute scroll X is reset only for a fresh gesture with no interrupted app-open
            // and no pending apply data.
            if(!mContinuingLastGesture && !shouldInterruptAppOpenToRecents(this) && !isNonPendingApplyData) {
                it.updateUseAbsoluteScrollX(false)
            }
            it.recentInterruptSpringCtrl.onGestureStarted(this)
        }
        isSwipeUpFromJustExitZoomTask = (recentsView as? OplusRecentsViewImpl<*, *>)?.isJustTaskExitingZoom == true
    }

    override fun setScreenshotCapturedCompleted() {
        isScreenshotCapturedCompleted = true
        switchWindowToTaskViewIfNeed()
    }

    /**
     * Maps a raw displacement onto the shift fed to mCurrentShift. The sign is flipped so that an
     * upward swipe (negative displacement) gives a positive shift before the transient-taskbar
     * override is applied.
     */
    override fun updateDisplacement(displacement: Float) {
        val shift = -displacement
        val overDisplacement = overrideDisplacementForTransientTaskbar(shift)
        // Fires once when the displacement goes from exactly zero to non-zero.
        // previousDisplacement is recorded further down, so this compares against the previous
        // call.
        if (abs(previousDisplacement) == 0f && abs(overDisplacement) != 0f) {
            //开始滑
            onDisplacementBeginMoving()
        }

        if (PanoramaUtil.supportPanoramicFold()) {
            // The dodge runnable is posted at most once per handler, with a 200 ms delay.
            // hasNotifyWindowDodge is never reset in this method.
            if((mRecentsView as? OplusRecentsViewImpl<*, *>)?.let {
                    return@let it.isAllowGoingToRecentByTiltAngle &&
                    overDisplacement > 200 &&
                    !hasNotifyWindowDodge &&
                    mIsNotifyHideZoomWindow
                } == true) {
                OplusExecutors.UI_HELPER_EXECUTOR.handler
                    .postDelayed(FlexibleWindowReflectManager.floatWindowDodgeRunnable, 200L)
                hasNotifyWindowDodge = true
            }
        }

        previousDisplacement = overDisplacement
        // Compares the raw shift, not the taskbar-adjusted value, against the three-finger home
        // threshold.
        isPassedSwipeThresholdToHome = shift > mThreeFingerSwipeToHomeThreshold
        var dragLengthFactor = 0f
        // Past mTransitionDragLength * mDragLengthFactor the shift is clamped to
        // dragLengthFactorMaxPullback. The mTransitionDragLength > 0 check keeps a zero or
        // negative length from taking this branch.
        if (overDisplacement > mTransitionDragLength * mDragLengthFactor
            && mTransitionDragLength > 0) {
            dragLengthFactor = dragLengthFactorMaxPullback
        } else {
            val amount = max(overDisplacement, 0f)
            // With a zero drag length the factor stays 0 instead of dividing by zero. A negative
            // overDisplacement is already floored to 0 above.
            if (mTransitionDragLength != 0) {
                dragLengthFactor = amount / mTransitionDragLength
            }
            // Between the start pullback factor and mDragLengthFactor the linear factor is eased
            // with DEACCEL into the range [start, max] pullback. For example, start 1.0, max 1.2
            // and an eased percentage of 0.5 give 0.1 + 1.0 = 1.1.
            if (dragLengthFactor > dragLengthFactorStartPullback) {
                val percentage = Utilities.getValidProgress(
                        dragLengthFactor,
                        dragLengthFactorStartPullback,
                        mDragLengthFactor
                )
                val interpolatedPercentage = Interpolators.DEACCEL.getInterpolation(percentage)
                // Pull back between the start and max pullback factors.
                dragLengthFactor = (dragLengthFactorMaxPullback - dragLengthFactorStartPullback) *
                        interpolatedPercentage + dragLengthFactorStartPullback
            }
        }

        // A non-finite factor is only logged and never pushed to mCurrentShift, so the shown shift
        // keeps its last value for this event.
        if (dragLengthFactor.isInfinite() || dragLengthFactor.isNaN()) {
            LogUtils.e(TAG,
                "updateDisplacement err. shift is:$dragLengthFactor!dragLengthFactorStartPullback:$dragLengthFactorStartPullback, " +
                        "dragLengthFactorMaxPullback:$dragLengthFactorMaxPullback, dragLengthFactorStartPullback:$dragLengthFactorStartPullback, " +
                        "TransitionDragLength:$mTransitionDragLength," +
                        " DragLengthFactor:$mDragLengthFactor"
            )
        } else {
            // The spring scroller may consume the shift itself. mCurrentShift is updated only when
            // it does not report true, and the value is passed with the current isDragging flag.
            if(mTaskWindowSpringScrollController?.handleUpdateDisplacementWithShift(dragLengthFactor) != true)
            mCurrentShift.updateValue(dragLengthFactor, isDragging);
        }
        // isDragging is cleared after every update, so it applies to at most one mCurrentShift
        // update.
        isDragging = false;
        // On a repeated identical factor during a two-finger swipe, the current value is re-pushed
        // with dragging true. lastShift only changes when the factor changes.
        if (lastShift == dragLengthFactor) {
            if (isTwoFingerSwipeUp) {
                mCurrentShift.updateValue(mCurrentShift.value, true);
            }
        } else {
            lastShift = dragLengthFactor
        }
    }

    /**
     * Snapshots the handler's current gesture state into params for the capsule animation; values
     * such as mCurrentShift.value and defferExecuteAnimation are read once, at call time.
     */
    private fun createCapsuleAnimationHandlerParams(
        homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
        velocityPxPerMs: PointF
    ): CapsuleAnimationController.CapsuleAnimationHandlerParams {
        // The argument order must match the params constructor, because many arguments share types
        // and a swap would still compile.
        return CapsuleAnimationController.CapsuleAnimationHandlerParams(
            mContext,
            mActivity,
            mDp,
            mDeviceState,
            mCurrentShift.value,
            mDragLengthFactor,
            mGestureState.runningTaskId,
            mClosingPkg,
            mClosingAppUserId,
            realScreenSize,
            mSwipeUpHandlerExt.isTaskLandscape(),
            mRecentsView,
            mRemoteTargetHandles,
            mGestureState,
            mRecentsAnimationController,
            mRecentsViewScrollLinked,
            defferExecuteAnimation,
            transitionFromMenuKey,
            {
                // Lambdas let the capsule controller call back into this handler without holding a
                // reference to it.
                onWindowAnimationStart()
            },
            {
                onWindowAnimationEnd(it)
            },
            {
                startWallpaperAnimation(it)
            },
            {
                getClosingSourceWinBounds(arrayOf<RemoteAnimationTargetCompat?>(*it))
            },
            {
                continueLastAnimIfNeeded(it)
            },
            {
                updateSysUiFlags(it)
            },
            {
                updateAnimationFreezeFrame(it)
            },
            {
                resolveHomeAnimEnd(it)
            },
            {
                // Passes false as the second argument on every call from the capsule animation.
                maybeUpdateRecentsAttachedState(it, false)
            },
            {
                mActivityInterface.resetForceHideBackArrow()
            },
            {
                mActivityInterface.onSwipeUpToHomeComplete(this)
            },
            mAppToHomeAnimRecord?.animationId ?: -1,
            mAnimationFactory,
            homeAnimationFactory,
            velocityPxPerMs,
            isSimulateSlideFromBack(),

        )
    }

    private fun createWindowAnimationToBracketSpace(
        startProgress: Float,
        homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
    ): Array<RectFSpringAnim> {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#createWindowAnimationToBracketSpace")

        val targetApp = mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps
        val isBackToCardPosition = RemoteAnimationUtils.shouldAnimateToRemoteViewPosition(
            TaskViewCommonUtils.findClosingAppPackage(targetApp)
        )
        // When not returning to a card position, the stored view info is cleared so a later
        // animation cannot pick up a stale target.
        if (!isBackToCardPosition) {
            RemoteAnimationUtils.setRemoteAnimationViewInfo(null)
        }
        val viewInfo: RemoteAnimationViewInfo? = if (isBackToCardPosition) {
            RemoteAnimationUtils.remoteAnimationViewInfo.get()
        } else {
            RemoteAnimationViewInfo(null, TaskViewCommonUtils.getWindowTargetRect(orientationHandler, mDp), null, null)
        }
        // When no view info is available, a degenerate animation from an empty rect to an empty
        // rect is returned so callers still get a non-empty array.
        if (viewInfo == null) {
            return arrayOf(OplusRectFSpringAnim(RectF(), RectF(), mContext, mDp, true))
        }
        updateScrimIfNeed(false, false)
        val homeAnim = homeAnimationFactory.createActivityAnimationToHome()
        val startRECT = RectF()
        val transformParams = mRemoteTargetHandles[0].transformParams
        val taskView = mRemoteTargetHandles[0].taskViewSimulator
        val targetApps = mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps

        val targetRect: RectF = RectF(viewInfo.viewLocation)
        val closingPkg = TaskViewCommonUtils.findClosingAppPackage(targetApps)
        hasClosingApps(targetApps)
        val closingOpeningApps = TaskViewCommonUtils.getOpeningAppsLeash(targetApps)
        // The overlay surface is used only while it is valid. It is reparented under the opening
        // apps' leash when that leash is valid, raised to the top layer, and shown at alpha 0;
        // each frame later sets its alpha to 1.
        val viewSurface = viewInfo.viewSurface?.takeIf { it.isValid }?.also {
            val txn = SurfaceControl.Transaction()
            if (closingOpeningApps?.isValid == true){
                txn.reparent(it,closingOpeningApps)
            }
            txn.setVisibility(it, true)
            txn.setLayer(it, Integer.MAX_VALUE)
            txn.setAlpha(it, 0f)
            txn.show(it)
            txn.apply()
        }
        val homeToWindowPositionMap = Matrix()
        val initializeMatrix = Matrix()
        val currentWindowRect = RectF()
        val currentCardRect = RectF()
        val closingSrcBounds = getClosingSourceWinBounds(targetApps)
        val startWindowRect = RectF(closingSrcBounds)
        var shouldFadeCardInQuickstep = false
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                "createWindowAnimationToBracketSpace: startProgress = $startProgress, backToCardPosition=$isBackToCardPosition",
            )
        }
        // If a previous animation is still running, startRECT continues from it; only otherwise is
        // the start computed, along with the home-to-window matrix and the card fade flag.
        if (!continueLastAnimIfNeeded(startRECT)) {
            shouldFadeCardInQuickstep = getAnimStartRectF(
                startRECT, homeToWindowPositionMap, initializeMatrix,
                startProgress, transformParams, taskView, homeAnimationFactory
            )
        }
        val cardAnim = OplusRectFSpringAnim(startRECT, targetRect, mContext, mDp, true)
        val closingAppCropRect = Rect()
        val matrix = Matrix()
        val appIconMatrix = Matrix()
        //  app icon
        val appIconCropRect = Rect()
        val appIconRectF = RectF()
        val tempPoint = PointF()
        // Difference between the closing window's height and the target height scaled by the width
        // ratio, e.g. a 1080x2400 window toward a 200x300 target gives 2400 - 300*5.4 = 780; its
        // absolute value is used as the crop corner value.
        val realSizeX = (startWindowRect.height() - targetRect.height() * (startWindowRect.width() / targetRect.width()))
        val windowCornerRadius = abs(realSizeX)
        val iconRadiusAndCenter = floatArrayOf(
            0f,
            0f,
            0f
        )
        // Index 0 holds the icon size, index 1 the card corner radius in pixels, and index 2 the
        // inset multiplier.
        iconRadiusAndCenter[0] = targetRect.width()
        iconRadiusAndCenter[1] = mContext?.resources?.getDimensionPixelSize(R.dimen.braketspace_card_view_corner_radius)!!.toFloat()
        iconRadiusAndCenter[2] = 1f
        // Index 0 was just set to the target width, so this check cannot pass as written.
        if (targetRect.width() < iconRadiusAndCenter[0]){
            LogUtils.i("", TAG, "createWindowAnimationToBracketSpace: icon width greater than the float icon width")
            iconRadiusAndCenter[0] = targetRect.width()
        }
        val isOffsetState = OplusScreenDragUtil.isOffsetState()
        // In offset drag state, corners are drawn square; otherwise the start radius is the
        // screen's rounded corner radius.
        val winRadius = if (isOffsetState) 0f
        else RoundCornerLoader.get(mContext).screenRoundCornerRadiusPx.toFloat()
        val fragmentOrientationHandler = mSwipeUpHandlerExt.getPagedOrientationHandler(startRECT)
        // The handler is adjusted for the activity's display rotation versus the cached display
        // info rotation, and falls back to the fragment handler when there is no activity.
        val newHandler = mActivity?.let {
            TaskViewCommonUtils.getPagedOrientationHandler(
                it.display.rotation, DisplayController.INSTANCE.get(it).info.rotation, fragmentOrientationHandler
            )
        } ?: fragmentOrientationHandler
        val windowRadius = if (isOffsetState) 0f else newHandler.calculateWindowRadiusToHome(
            closingSrcBounds,
            iconRadiusAndCenter[0],
            iconRadiusAndCenter[1]
        )
        val isLandscapeOrienBracketSpace =
            newHandler == PagedOrientationHandler.LANDSCAPE || newHandler == PagedOrientationHandler.SEASCAPE
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                """
                    createWindowAnimationToBracketSpace: prepare
                    defferExecuteAnimation: $defferExecuteAnimation
                    targetRect: ${targetRect.toShortString()}
                    targetRect-center(${targetRect.centerX()}, ${targetRect.centerY()})
                    startRect: ${startRECT.toShortString()}
                    closeWindowRect: ${closingSrcBounds.toShortString()}
                    iconRadius: ${iconRadiusAndCenter[1]}
                    winRadius: $winRadius
                    iconSize: ${iconRadiusAndCenter[0]}
                    progressWindowRadius: $windowRadius
                    isLandscape: $isLandscapeOrienBracketSpace
                """.trimIndent()
            )
        }
        cardAnim.addOnUpdateListener(object : RectFSpringAnim.OnUpdateListener {
            override fun onCancel() {
                homeAnimationFactory.onCancel(5)
            }

            override fun onUpdate(
                currentRect: RectF,
                progress: Float,
                assistantScale: Float,
                assistantAlpha: Float
            ) {
                super.onUpdate(currentRect, progress, assistantScale, assistantAlpha)
            }

            override fun onUpdate(currentRect: RectF, progress: Float) {
                // A NaN progress or an invalid rect would put garbage on the surfaces, so the
                // animation is ended instead of applying this frame.
                if (progress.isNaN() || isInvalidRectF(currentRect)) {
                    LogUtils.w("", TAG, "onUpdate: invalid currentRect = $currentRect")
                    cardAnim.end()
                    return
                }
                // The home animation is driven on the main thread, while surface updates are
                // applied directly in this callback.
                Executors.MAIN_EXECUTOR.execute {
                    homeAnim.setPlayFraction(progress)
                }
                val workingRect = RectF(currentRect)

                if (progress > FADE_CARD_THRESHOLD) {
                    // Past the fade threshold the full inset is applied: the card width divided by
                    // iconRadiusAndCenter[0], times iconRadiusAndCenter[2]. With index 0 equal to
                    // the target width and index 2 equal to 1, a card as wide as the target gets
                    // an inset of 1px.
                    val diff = currentRect.width() / iconRadiusAndCenter[0] *
                            iconRadiusAndCenter[2].toFloat()
                    workingRect.top = currentRect.top + diff
                    workingRect.right = currentRect.right - diff
                } else {
                    // Below the threshold the same inset is ramped in linearly, so progress 0.3
                    // gives ratio 0.5 and half the inset. Both branches match at 0.6, so the rect
                    // does not jump.
                    val ratio = Utilities.mapToRange(
                        progress,
                        0.0f,
                        FADE_CARD_THRESHOLD,
                        0.0f,
                        1f,
                        Interpolators.LINEAR
                    )
                    val diff = currentRect.width() / iconRadiusAndCenter[0] *
                            iconRadiusAndCenter[2].toFloat() * ratio
                    workingRect.top = currentRect.top + diff
                    workingRect.right = currentRect.right - diff
                }
                // The working rect is moved from home space into window space before being used
                // for the app leash.
                homeToWindowPositionMap.mapRect(
                    currentWindowRect,
                    workingRect
                )
                val transaction = SurfaceTransaction()

                targetApps.forEach {
                    val appTrackAlpha: Float
                    val appTrackRadius: Float
                    val leash = transaction.forSurface(it.leash)

                    if (RemoteAnimationTargetCompat.MODE_CLOSING == it.mode) {
                        val scale =
                            newHandler.calculateScale(
                                currentWindowRect,
                                closingSrcBounds
                            )
                        // The position is offset by the target's own position, so the window
                        // follows the card's top-left relative to its source bounds.
                        tempPoint.x =
                            currentWindowRect.left - closingSrcBounds.left + it.position.x
                        tempPoint.y =
                            currentWindowRect.top - closingSrcBounds.top + it.position.y
                        if (progress > FADE_CARD_THRESHOLD) {
                            appTrackRadius = windowRadius
                            // The closing app fades out linearly between 0.6 and 0.9 and is hidden
                            // above 0.9. For example, progress 0.75 maps to alpha 0.5.
                            appTrackAlpha =
                                if (progress > MOVE_AND_SCALE_THRESHOLD) 0f else Utilities.boundToRange(
                                    Utilities.mapToRange(
                                        progress,
                                        FADE_CARD_THRESHOLD,
                                        MOVE_AND_SCALE_THRESHOLD,
                                        1.0f,
                                        0.0f,
                                        Interpolators.LINEAR
                                    ),
                                    0.0f,
                                    1f
                                )
                            newHandler.updateTaskViewWindowCrop(
                                closingAppCropRect,
                                closingSrcBounds,
                                CROP_PROGRESS_END,
                                windowCornerRadius
                            )
                            newHandler.calculateTaskViewWindowTranslationX(
                                tempPoint,
                                currentWindowRect,
                                closingSrcBounds,
                                scale
                            )
                        } else {
                            appTrackAlpha = 1f
                            // Spring overshoot can push progress below 0, so it is clamped to 0
                            // before being mapped onto the 0 to 0.6 span.
                            val realProgress = if (progress < 0f) 0f else Utilities.boundToRange(
                                Utilities.mapToRange(
                                    progress,
                                    0.0f,
                                    FADE_CARD_THRESHOLD,
                                    0.0f,
                                    1.0f,
                                    Interpolators.LINEAR
                                ),
                                0.0f,
                                1f
                            )
                            // The crop starts from windowCropProgress rather than 0, so a gesture
                            // that already cropped the window keeps going from where it was
                            // instead of snapping back.
                            val clipVertProgress = Utilities.mapRange(
                                realProgress,
                                windowCropProgress,
                                CROP_PROGRESS_END
                            )
                            // The corner radius moves from the screen corner radius toward the
                            // home target radius in step with the crop.
                            appTrackRadius =
                                Utilities.mapRange(clipVertProgress, winRadius, windowRadius)
                            newHandler.updateTaskViewWindowCrop(
                                closingAppCropRect,
                                closingSrcBounds,
                                clipVertProgress,
                                windowCornerRadius
                            )

                            newHandler.calculateTaskViewWindowTranslationX(
                                tempPoint,
                                currentWindowRect,
                                closingSrcBounds,
                                scale
                            )
                        }

                        matrix.setScale(scale, scale)
                        matrix.postTranslate(tempPoint.x, tempPoint.y)
                    } else {
                        appTrackAlpha = 1f
                        appTrackRadius = 0f
                        // Non-closing targets stay at full alpha with square corners, placed at
                        // their local bounds (or their position when those bounds are null), with
                        // the crop covering their whole screen-space area.
                        val bound = it.localBounds
                        if (bound != null) {
                            matrix.setTranslate(bound.left.toFloat(), bound.top.toFloat())
                        } else {
                            matrix.setTranslate(it.position.x.toFloat(), it.position.y.toFloat())
                        }
                        closingAppCropRect.set(it.screenSpaceBounds)
                        closingAppCropRect.offsetTo(0, 0)
                    }

                    leash.setAlpha(appTrackAlpha)
                        .setWindowCrop(closingAppCropRect)
                        .setMatrix(matrix)
                        .setCornerRadius(appTrackRadius)
                }
                // The icon surface is scaled by card width over icon size, so it is at 1x when the
                // card reaches target width.
                val scale = currentRect.width() / iconRadiusAndCenter[0]
                val diff = abs(
                    (1 - progress) * (startRECT.height() - startRECT.width()) / 2
                )
                currentCardRect.set(currentRect)
                appIconRectF.set(
                    currentCardRect.left, currentCardRect.top + diff,
                    currentCardRect.right,
                    currentCardRect.top + diff + currentCardRect.width()
                )
                // This second set overwrites the square icon rect built just above, so only this
                // one reaches the icon surface; its bottom is the card top plus the result of
                // z9.SizeMath.smallerOf on the card width and height.
                appIconRectF.set(
                    currentCardRect.left,
                    currentCardRect.top,
                    currentCardRect.right,
                    currentCardRect.top + z9.SizeMath.smallerOf(
                        currentCardRect.width(),
                        currentCardRect.height()
                    )
                )
                viewSurface?.let {
                    // The corner radius scales with the icon's width relative to the icon size,
                    // keeping the rounding proportional.
                    val cornerRadius = iconRadiusAndCenter[1] * (appIconRectF.width() / iconRadiusAndCenter[0])
                    appIconMatrix.setScale(scale, scale)
                    if (isLandscapeOrienBracketSpace) {
                        // move the icon so that it lands in place after the rotation below
                        var dx: Float
                        var dy: Float
                        // In landscape and seascape, the rect is offset in swapped axes so that
                        // rotating by degreesRotated around its center lands the icon on the card.
                        // Seascape uses the default values; landscape mirrors them against the
                        // source width instead of the height.
                        dx = currentRect.centerY() - appIconRectF.centerX()
                        dy = closingSrcBounds.height() - currentRect.centerX() - appIconRectF.centerY()

                        if (newHandler == PagedOrientationHandler.LANDSCAPE) {
                            dx = closingSrcBounds.width() - currentRect.centerY() - appIconRectF.centerX()
                            dy = currentRect.centerX() - appIconRectF.centerY()
                        }
                        appIconRectF.offset(dx, dy)
                        appIconMatrix.postTranslate(appIconRectF.left, appIconRectF.top)
                        appIconMatrix.postRotate(newHandler.degreesRotated, appIconRectF.centerX(), appIconRectF.centerY())
                    } else {
                        appIconMatrix.postTranslate(appIconRectF.left, appIconRectF.top)
                    }
                    appIconCropRect.set(0, 0, it.width, it.height)
                    val transLeash = transaction.forSurface(it)
                    transLeash
                        .setAlpha(1f)
                        .setWindowCrop(appIconCropRect)
                        .setMatrix(appIconMatrix)
                        .setCornerRadius(cornerRadius)
                }
                transformParams.applySurfaceParams(transaction)
                // System UI flags follow whichever is further along, the spring progress or the
                // current shift.
                updateSysUiFlags(max(progress, mCurrentShift.value))
            }
        }
        )
        // The array holds only the card animation; the listener is given the closing package and
        // the overlay surface so it can handle them when the animation finishes.
        val list = arrayOf<RectFSpringAnim>(cardAnim)
        cardAnim.addAnimatorListener(
            BracketSpaceAnimatorListener(
                closingPkg, isBackToCardPosition, boolRef(shouldFadeCardInQuickstep),
                this, homeAnim, homeAnimationFactory, viewSurface
            )
        )
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        return list
    }

    /**
     * Any scrim fade still running is cancelled first, so two animators never drive the overview
     * scrim progress at the same time.
     */
    private fun updateScrimIfNeed(showScrim: Boolean, scrimAnimate: Boolean, dontFromStateElement: Boolean = false) {
        cancelScrimFadeAnimIfNeed()
        val activity: Any? = mActivity
        if (activity is Launcher) {
            val launcher = activity
            val interpolator: Interpolator
            val scrimProgress: Float
            // Showing the scrim targets the OVERVIEW scrim alpha with a linear curve. Hiding it
            // targets the BACKGROUND_APP alpha with the content-close curve.
            if (showScrim) {
                scrimProgress = LauncherState.OVERVIEW.getOverviewScrimAlpha(launcher)
                interpolator = Interpolators.LINEAR
            } else {
                scrimProgress = LauncherState.BACKGROUND_APP.getOverviewScrimAlpha(launcher)
                interpolator = OplusLauncherAppTransitionValueAnimator.CONTENT_CLOSE_SCALE
            }
            if (scrimAnimate) {
                // By default the fade is built by the state manager as a state element animation.
                // Otherwise the scrim property is animated directly.
                if (!dontFromStateElement) {
                    scrimFadeAnim = launcher.stateManager.createStateElementAnimation(
                        2,
                        scrimProgress
                    )
                    scrimFadeAnim?.interpolator = interpolator
                    scrimFadeAnim?.setDuration(350)?.start()
                } else {
                    // The current progress is read straight from the overview scrim. When it
                    // already equals the target, no animator is started and the method returns
                    // before the info log.
                    val currentValue = Scrim.SCRIM_PROGRESS[launcher.recentContainer!!.mOverviewScrim]
                    if (currentValue != scrimProgress) {
                        scrimFadeAnim = ObjectAnimator.ofFloat(launcher.recentContainer!!.mOverviewScrim,
                            Scrim.SCRIM_PROGRESS,
                            scrimProgress
                        )
                        scrimFadeAnim?.interpolator = interpolator
                        scrimFadeAnim?.setDuration(350)?.start()
                        // A listener is registered each time a direct fade starts. A transition
                        // that starts toward a state other than OVERVIEW cancels the fade, so the
                        // state change owns the scrim. The listener removes itself only when a
                        // transition completes in a state other than OVERVIEW, and stays
                        // registered while transitions keep ending in OVERVIEW.
                        launcher.stateManager.addStateListener(object : StateManager.StateListener<LauncherState> {
                            override fun onStateTransitionComplete(finalState: LauncherState) {
                                LogUtils.i("", TAG, "onStateTransitionComplete: finalState is $finalState")
                                if (finalState != LauncherState.OVERVIEW) {
                                    launcher.stateManager.removeStateListener(this)
                                }
                            }

                            override fun onStateTransitionStart(toState: LauncherState) {
                                LogUtils.i("", TAG, "onStateTransitionStart: toState is $toState")
                                if (toState != LauncherState.OVERVIEW) {
                                    cancelScrimFadeAnimIfNeed()
                                }
                            }
                        })
                    } else {
                        return
                    }
                }
            } else {
                // Without animation the progress is written at once, and only when it differs from
                // the current value. An equal value is only logged.
                val currentValue = launcher.recentContainer!!.mOverviewScrim.scrimProgress
                if (currentValue == scrimProgress) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.d("", TAG, "updateScrimIfNeed scrimProgress ignore update currentValue " +
                            launcher.recentContainer!!.mOverviewScrim.scrimProgress + "  toValue " + scrimProgress + " ")
                    }
                } else {
                    Scrim.SCRIM_PROGRESS[launcher.recentContainer!!.mOverviewScrim] = scrimProgress
                }
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "updateScrimIfNeed: showScrim=" + showScrim + ", scrimAnimate=" + scrimAnimate + ", values: " + scrimProgress + ",os =" + LauncherState.OVERVIEW.getOverviewScrimAlpha(launcher) + "bs: " + LauncherState.BACKGROUND_APP.getOverviewScrimAlpha(launcher))
            }
        }
    }

    /**
     * Per frame, this maps the gesture shift onto playback, the scrim, task scroll and the window
     * transform of every remote target.
     */
    override fun applyScrollAndTransform() {
        // For the quick search box package, only the scrim is updated and no window or scroll
        // transform is applied.
        if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent)) {
            if (canUpdateScrim()) {
                isWindowFirstMove = false
                updateScrimIfNeed(true, true)
            }
            return
        }
        val hasTargets = mRecentsAnimationTargets != null && !mIsSwipingPipToHome
        val canRunTaskViewScroll = mRecentsViewScrollLinked && mRecentsView != null
        // While an async spring from an earlier gesture is attached, it owns playback and the
        // simulator apply, so those steps are skipped below.
        val continuingPreviousGesture =
            mTaskWindowSpringScrollController != null && mTaskWindowSpringScrollController!!.isAsyncSpringAttached
        // The shift is normalised by the drag length factor. For example, a shift of 0.6 with a
        // factor of 2 gives a play fraction of 0.3.
        val curIndex = mCurrentShift.value / mDragLengthFactor
        if (!continuingPreviousGesture && mTaskWindowSpringScrollController != null) {
            mTaskWindowSpringScrollController!!.onRemoteHandlePlaybackUpdate(
                mRemoteTargetHandles,
                curIndex,
                mCurrentShift
            )
        }
        for (handle in mRemoteTargetHandles) {
            val controller: AnimatorControllerWithResistance? = handle.playbackController
            if (controller != null && !continuingPreviousGesture) {
                controller.normalController.setPlayFraction(curIndex)
            }
            // The scrim check runs once per handle. The first-move flag is cleared before the
            // scrim is shown.
            if (canUpdateScrim()) {
                isWindowFirstMove = false
                updateScrimIfNeed(true, true)
            }
            // Without animation targets, or while PiP is swiping to home, only playback and the
            // scrim are updated for this handle.
            if (!hasTargets) {
                continue
            }
            val taskViewSimulator = handle.taskViewSimulator

            if (canRunTaskViewScroll) {
                val recentsView: RecentsView<*, *>? = mRecentsView
                if (recentsView is OplusRecentsViewImpl<*, *>) {
                    val recentsViewImpl = recentsView
                    var scroll = recentsViewImpl
                        .getOffsetXForTSV(mCurrentShift.value, isNonPendingApplyData, taskViewSimulator.needUseRecordX)
                    // In grid recents, or when recorded X or forced recents is used, the
                    // simulator's translation and scale animations are seeked to the app progress
                    // for the current shift, not left to run freely.
                    if (OplusGridRecentsConfig.isEnable() &&
                        (taskViewSimulator.needUseRecordX || forceToRecents)
                    ) {
                        val appProgress = (mRecentsView as OplusRecentsViewImpl<*, *>).getFractionForTSV(mCurrentShift.value)
                        val primaryAnimation = taskViewSimulator.taskPrimaryTranslation?.currentAnimation
                        primaryAnimation?.setCurrentFraction(appProgress)
                        val secondaryAnimation = taskViewSimulator.taskSecondaryTranslation?.currentAnimation
                        secondaryAnimation?.setCurrentFraction(appProgress)
                        val scaleAnimation = taskViewSimulator.runningTaskViewScale?.currentAnimation
                        scaleAnimation?.setCurrentFraction(appProgress)
                    }
                    if (LogUtils.isLoggableVerbose()) {
                        LogUtils.v(
                            TAG, "applyScrollAndTransform, scrollOffset=$scroll," +
                                    " mCurrentShift.value=${mCurrentShift.value}," +
                                    " taskViewSimulator.needUseRecordX=${taskViewSimulator.needUseRecordX}"
                        )
                    }
                    // The running task scale is taken from the recents view only when grid, the
                    // light variant and the interrupt spring feature are all off. A plain
                    // RecentsView falls back to the task view's own scaleX.
                    if (!OplusGridRecentsConfig.isEnable() && !UiConfig.isRlmLight() &&
                        !AppFeatureUtils.enableTaskViewInterruptSpringAnim()
                    ) {
                        val taskView = mRecentsView?.runningTaskView
                        if (taskView != null) {
                            val scaleRecentsView = mRecentsView as? OplusRecentsViewImpl<*, *>
                            val runningTaskScale = if (scaleRecentsView != null) {
                                scaleRecentsView.getTaskViewScaleForTSV(mCurrentShift.value, taskView.nativeScaleX)
                            } else {
                                taskView.scaleX
                            }
                            taskViewSimulator.runningTaskViewScale.value = runningTaskScale
                        }
                    }
                    // The spring scroll controller may consume the scroll. Only when it returns
                    // false is the offset written to the simulator and transform params here.
                    if (mTaskWindowSpringScrollController != null) {
                        if (!mTaskWindowSpringScrollController!!.handleApplyScrollAndTransform(
                                scroll,
                                mGestureStarted,
                                mGestureState,
                                mBreakOpenAnimRecord
                            )
                        ) {
                            taskViewSimulator.setScroll(scroll)
                            handle.transformParams.setCurrentScrollOffset(scroll)
                        }
                    } else {
                        taskViewSimulator.setScroll(scroll)
                        handle.transformParams.setCurrentScrollOffset(scroll)
                    }
                }
            }
            if (mToRecentsAnimRecord != null) {
                // The end target of the to-recents spring follows the simulator rect. This happens
                // when quick switch intercepted in button nav mode. Otherwise it happens only when
                // the spring is not reversing to open, end-target updating is enabled, and the app
                // open record is not a task view. A corner radius of -1 is passed.
                if ((isInterceptByQuickSwitchInButtonNavMode ||
                            !(mToRecentsAnimRecord!!.isRectFSpringAnimReverseToOpen ||
                                    !mToRecentsAnimRecord!!.updateEndTargetWithSimulator ||
                                    mAppTransitionManager?.getAppTransitionHelper()?.appOpenAnimRecord?.mIsTaskView == true))
                ) {
                    val currentRect = taskViewSimulator.currentApplyRect
                    // The rect is mapped from app space into home space in place before it is used
                    // as the spring target.
                    mAppToHomeWindowMapping?.mapRect(currentRect)
                    val rectFSpringAnim =
                        mToRecentsAnimRecord?.animatorSet?.rectFSpringAnim
                    rectFSpringAnim?.updateEndTargetRectF(currentRect, -1f)
                }
            } else {
                if (mBreakOpenAnimRecord != null && mBreakOpenAnimRecord!!.isRectFSpringAnimRunning) {
                    val currentRect = taskViewSimulator.currentApplyRect
                    // The current matrix is copied into the first handle's pre-gesture-end matrix
                    // before the progress is changed below, so it holds the state from before this
                    // frame.
                    if (mRemoteTargetHandles != null && mRemoteTargetHandles[0] != null &&
                        mRemoteTargetHandles[0].taskViewSimulator != null
                    ) {
                        val originalMatrix = mRemoteTargetHandles[0]
                            .taskViewSimulator?.nonDirectApplyMatrixBeforeGestureEnd
                        originalMatrix?.set(taskViewSimulator.currentMatrix)
                    }
                    taskViewSimulator.setCurrentProgressWhenNonApply(mCurrentShift.value)
                    mAppToHomeWindowMapping?.mapRect(currentRect)
                    // A copy is taken so the landscape conversion does not alter the simulator's
                    // own rect.
                    val endRectF = RectF(currentRect)
                    if (hasTaskViewOpeningAnim) {
                        convertPortraitRectToLandscapeIfNeed(endRectF)
                    }
                    mBreakOpenAnimRecord?.animatorSet?.rectFSpringAnim?.updateEndTargetRectF(endRectF,
                        taskViewSimulator.currentCornerRadius
                    )
                } else if (!AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning) {
                    val state: OplusGestureState? = mGestureState as? OplusGestureState
                    // Once the window matrix was adjusted before a continuation, this handle is
                    // skipped entirely, including the flexible window update.
                    if (state?.isContinuationHandling == true &&
                        AppSwipeToRecentContinuationHelper.isAdjustedWindowMatrixBeforeContinue
                    ) {
                        continue
                    }
                    handle.transformParams.setCurrentProgress(mCurrentShift.value)
                    taskViewSimulator.setCurrentProgressWhenApply(mCurrentShift.value)

                    if (!continuingPreviousGesture) {
                        taskViewSimulator.apply(handle.transformParams)
                    }
                    val recentsView: RecentsView<*, *>? = getRecentsView()
                    // The recents view only receives the window matrix while the surface is shown.
                    // Its switch flags are cleared first.
                    if (recentsView != null && !taskViewSimulator.needHideSurface) {
                        recentsView.setSwitchToTaskView(false)
                        recentsView.setSwitchToRecents(false)
                        recentsView.setSwitchToHome(false)
                        taskViewSimulator.currentMatrix.getValues(recentsView.windowMatrix)
                    }
                }
                // The flexible window animation follows the panoramic app position whenever no
                // to-recents record exists, including while the break-open spring runs.
                flexibleWindowAnim?.animateToFinalPosition(taskViewSimulator
                    .getPanoramicAppApplyPosition(handle.transformParams.targetSet.panoramicApps))
            }
        }
    }

    fun cancelInvalidAnimation() {
        val endTarget: GestureState.GestureEndTarget? = mGestureState.endTarget
        val hasStates = mStateCallback.hasStates(AbsSwipeUpHandler.STATE_HANDLER_INVALIDATED)
        // Cancellation applies only to a handler that has an end target and is already
        // invalidated; in every other case the method only logs and returns.
        if (endTarget != null && hasStates) {
            val taskAnimationManager: TaskAnimationManager? = mTaskAnimationManager
            val hasListener = taskAnimationManager?.currentCallbacks?.hasListener(this) ?: false
            // If this handler is still registered in the current callbacks, the running animation
            // still belongs to it and must not be cancelled here.
            if (hasListener) {
                LogUtils.i("", TAG, "cancelInvalidAnimation(), listener in callbacks, return.")
                return
            }
            val recentsAnimationController: RecentsAnimationController? = mRecentsAnimationController
            val finishRequested = recentsAnimationController?.isFinishRequested() ?: false
            // A NEW_TASK or LAST_TASK target whose start or resume state is set and whose finish
            // was already requested is completing normally, so cancelling it would interrupt a
            // valid finish.
            if (endTarget == GestureState.GestureEndTarget.NEW_TASK
                && mStateCallback.hasStates(AbsSwipeUpHandler.STATE_START_NEW_TASK) && finishRequested) {
                LogUtils.i("", TAG, "cancelInvalidAnimation(), new task started, return.")
                return
            }
            if (endTarget == GestureState.GestureEndTarget.LAST_TASK
                && mStateCallback.hasStates(AbsSwipeUpHandler.STATE_RESUME_LAST_TASK) && finishRequested) {
                LogUtils.i("", TAG, "cancelInvalidAnimation(), last task resumed, return.")
                return
            }
            val hasController = mRecentsAnimationController != null
            val homeTarget = GestureState.GestureEndTarget.HOME
            // Only a HOME or RECENTS target with a live controller is left alone; every other
            // target, or any target without a controller, has its recents animation cancelled or
            // finished below.
            if (endTarget != homeTarget && endTarget != GestureState.GestureEndTarget.RECENTS || !hasController) {
                val animationStarted: Boolean? = mTaskAnimationManager.currentCallbacks?.isAnimationStarted
                val recentsAnimationRunning = mTaskAnimationManager.isRecentsAnimationRunning()
                val toHome = endTarget == homeTarget
                if (LogUtils.isLoggableInfo()) {
                    // willCancel is computed only for the log and mirrors the condition that leads
                    // to one of the cancel or finish branches.
                    val willCancel = recentsAnimationRunning || animationStarted != null
                    val callers = Debug.getCallers(8)
                    LogUtils.i(
                        "", TAG,
                        "cancelInvalidAnimation(), endTarget=$endTarget, recentsAnim[$animationStarted, " +
                            "$recentsAnimationRunning ,$hasController], finishRequested=$finishRequested, " +
                            "willCancel=$willCancel, caller: $callers"
                    )
                }
                // A running recents animation takes precedence: the cancel callback fires only
                // when a controller exists, then the running animation is finished toward home or
                // the app according to the end target.
                if (recentsAnimationRunning) {
                    if (hasController) {
                        onRecentsAnimationCanceled(HashMap())
                    }
                    resetStateNotQuickSwitch()
                    mTaskAnimationManager.finishRunningRecentsAnimation(toHome)
                } else if (animationStarted == false) {
                    resetStateNotQuickSwitch()
                    val launcher = mActivity as? Launcher
                    val launcherState: LauncherState? = launcher?.stateManager?.state
                    // The scrim is reset only while the launcher is in a non-overview state, so an
                    // overview scrim is not cleared during cancellation.
                    if (launcherState != null && !launcherState.overviewUi) {
                        updateScrimIfNeed(false, false)
                    }
                    mTaskAnimationManager.cancelRecentsAnimation(true, toHome)
                } else if (animationStarted == true) {
                    resetStateNotQuickSwitch()
                    val launcher = mActivity as? Launcher
                    val launcherState: LauncherState? = launcher?.stateManager?.state
                    if (launcherState != null && !launcherState.overviewUi) {
                        updateScrimIfNeed(false, false)
                    }
                    mTaskAnimationManager.finishRunningRecentsAnimationInCallback(toHome)
                }
                return
            }
            LogUtils.i("", TAG, "cancelInvalidAnimation(), $endTarget, return.")
            return
        }
        LogUtils.i("", TAG, "cancelInvalidAnimation(), $endTarget, $hasStates, return.")
    }

    fun onGestureEnded(endVelocity: Float, velocity: PointF, downPos: PointF, upPos: PointF, forceToHome: Boolean = false, forceToRecents: Boolean = false) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "", TAG,
                "onGestureEnded: endVelocity = $endVelocity, velocity = $velocity, downPos = $downPos, upPos=$upPos, UpPos=$mUpPos"
            )
        }
        val oplusRecentsViewImpl = mRecentsView as? OplusRecentsViewImpl<*, *>
        if (oplusRecentsViewImpl != null) {
            oplusRecentsViewImpl.setGestureStart(false)
            oplusRecentsViewImpl.recentInterruptSpringCtrl.onGestureEnded(this)
        }
        mUpPos = upPos
        // The saved up position is recorded before the superclass runs so that later code reading
        // mUpPos sees this gesture's value.
        super.onGestureEnded(endVelocity, velocity, downPos, false, forceToHome, forceToRecents, false)
        val launcher = mActivity as? Launcher
        if (launcher != null) {
            val depthController: OplusDepthController? = launcher.depthController
            if (depthController != null) {
                val depthAnimImpl: DepthAnimImpl? = depthController.depthAnimImpl
                if (depthAnimImpl != null) {
                    depthAnimImpl.clearWallpaperBlurHandFollowFlag(AbsAnimation.HandFollowScene.SWIPE_UP_OTHER)
                }
            }
        }
        // The booster flag is cleared on the background executor so the gesture end is not blocked
        // by it; onSettledOnEndTarget clears the same flag again synchronously.
        OplusExecutors.BACKGROUND_EXECUTOR.execute {
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.booster?.setIsGestureRunning(false)
        }
        recentViewScaleSpring.cancel()
    }

    override fun onSettledOnEndTarget() {
        // Every begin here is paired with the traceEnd at the end of the method, so an early
        // return added in between would leave the trace section open.
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#onSettledOnEndTarget(${mGestureState.endTarget})")
        val helper = AppSwipeToRecentContinuationHelper
        helper.pendingExecuteAfterContinuation {
            updateScrimIfNeed(false, false)
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onSettledOnEndTarget: mGestureState: $mGestureState")
        }
        val endTarget = mGestureState.endTarget
        val gestureEndTarget = GestureState.GestureEndTarget.RECENTS
        // Status bar visibility is restored for every target except RECENTS, unless the combined
        // app-to-home and swipe-to-recent animation is still running and owns the bar.
        if (endTarget != gestureEndTarget && !RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning) {
            SystemBarHelper.notifyStatusBarHidden(false)
        }
        val oplusRecentsViewImpl = mRecentsView as? OplusRecentsViewImpl<*, *>
        val overiewToNormalAnim: Animator? = oplusRecentsViewImpl?.overiewToNormalAnim
        val goHomeAnimateRunning = overiewToNormalAnim?.isRunning() ?: false
        val isInterruptAdjacentExit = if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            val stackPagedViewEx: StackPagedViewEx? = mRecentsView
            val interruptSpringCtrl: TaskViewInterruptSpringAnimController? = stackPagedViewEx?.interruptSpringCtrl
            interruptSpringCtrl?.isAdjacentAnimExiting() ?: false
        } else {
            false
        }
        val targetState: Any? = mActivity?.stateManager?.mConfig?.targetState
        val launcher = mActivity as? Launcher
        val shouldSuppressStaleHomeRecentsDetach = RecentsViewAnimUtil.shouldSuppressStaleHomeRecentsDetach(
            launcher, mGestureState.endTarget, goHomeAnimateRunning,
            RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning
        )
        val settledEndTarget = mGestureState.endTarget
        val appToHomeSwipeToRecentTogetherRunning = RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning
        LogUtils.i(
            "", TAG,
            "onSettledOnEndTarget(), mGestureState.endTarget: $settledEndTarget,targetState: $targetState, " +
                "isAppToHomeSwipeToRecentTogetherRunning: $appToHomeSwipeToRecentTogetherRunning, " +
                "goHomeAnimateRunning: $goHomeAnimateRunning, isInterruptAdjacentExit: $isInterruptAdjacentExit, " +
                "suppressHomeDetach: $shouldSuppressStaleHomeRecentsDetach"
        )
        // The state reset is deferred to the workspace's swipe-up-end callback, and only when no
        // go-home or adjacent-exit animation is running, the launcher is not heading to NORMAL
        // while the target is RECENTS, and a stale home detach is not suppressed.
        if (!goHomeAnimateRunning && !isInterruptAdjacentExit
            && !(targetState == LauncherState.NORMAL && mGestureState.endTarget == gestureEndTarget)
            && !shouldSuppressStaleHomeRecentsDetach && launcher != null) {
            val workspace: OplusWorkspace? = launcher.workspace
            if (workspace != null) {
                workspace.addSwipeUpEndPendingCallback("OplusBaseSwipeUpHandler#onSettledOnEndTarget") {
                    resetStateNotQuickSwitch()
                }
            }
        }
        when (mGestureState.endTarget) {
            GestureState.GestureEndTarget.RECENTS -> {
                mStateCallback.setState(
                    AbsSwipeUpHandler.STATE_SCALED_CONTROLLER_RECENTS or AbsSwipeUpHandler.STATE_CAPTURE_SCREENSHOT
                        or AbsSwipeUpHandler.STATE_SCREENSHOT_VIEW_SHOWN
                )
                SlideUpInterruptManager.getInterruptHelper().clearCardFirstAbortedIfNoStaleAppeared(mRecentsView)
                // For RECENTS the scrim update is queued a second time with the true flag, on top
                // of the update queued earlier for every target.
                helper.pendingExecuteAfterContinuation(true) {
                    updateScrimIfNeed(false, false)
                }
            }
            GestureState.GestureEndTarget.HOME -> {
                mStateCallback.setState(AbsSwipeUpHandler.STATE_SCALED_CONTROLLER_HOME)
                SlideUpInterruptManager.getInterruptHelper().clearCardFirstStaleAppearedAfterHomeSettled(mRecentsView)
                addPageTranstionEndCallback {
                    clearLaunchViewInfo()
                }
                if (!animateToSplitWindow) {
                    // The orientation request is skipped when animating to a split window.
                    SystemAutoRotateHelper.INSTANCE.get().requestOrientation(2)
                }
            }
            GestureState.GestureEndTarget.NEW_TASK -> {
                val tileCardFirstGestureContext = TileCardFirstGestureContext.from(this)
                val interruptHelper: BaseInterruptHelper = SlideUpInterruptManager.getInterruptHelper()
                // STATE_START_NEW_TASK is set only when the interrupt helper neither committed the
                // launch itself nor asked to skip this state; otherwise the task would be started
                // twice.
                if (!interruptHelper.commitLaunchOnNewTaskSettled(tileCardFirstGestureContext)
                    && !interruptHelper.shouldSkipStartNewTaskStateOnSettled(tileCardFirstGestureContext)) {
                    mStateCallback.setState(AbsSwipeUpHandler.STATE_START_NEW_TASK or AbsSwipeUpHandler.STATE_CAPTURE_SCREENSHOT)
                }
            }
            GestureState.GestureEndTarget.LAST_TASK -> {
                val view: View? = mActivityInterface.onSettledOnEndTarget(mGestureState.endTarget)
                // With the interrupt spring animation enabled, or with no view returned, the
                // resume state is set immediately without waiting for a drawn frame.
                if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim() && view != null) {
                    // The runnable clears the pending fallback and sets STATE_RESUME_LAST_TASK
                    // only if it is not set yet, because both the frame-drawn callback and the
                    // delayed task may reach this point.
                    mSetResumeStateRunnable = Runnable {
                        Executors.MAIN_EXECUTOR.handler.removeCallbacks(mResumeLastTaskTask)
                        val callback: MultiStateCallback = mStateCallback
                        val resumeState = AbsSwipeUpHandler.STATE_RESUME_LAST_TASK
                        if (!callback.hasStates(resumeState)) {
                            mStateCallback.setState(resumeState)
                        }
                    }
                    // postFrameDrawn returning true means the callback was registered; a 50 ms
                    // fallback on the main handler is then armed, and whichever path runs first
                    // removes the other's pending task, so the resume state is set at most once
                    // through the hasStates check.
                    if (ViewUtils.postFrameDrawn(view) { mSetResumeStateRunnable?.run() }) {
                        // Fallback in case the frame-drawn callback does not arrive in time
                        val executor: LooperExecutor = Executors.MAIN_EXECUTOR
                        executor.handler.removeCallbacks(mResumeLastTaskTask)
                        executor.handler.postDelayed(mResumeLastTaskTask, 50L)
                    } else {
                        // When no frame callback could be registered, the resume state is set at
                        // once instead of waiting on a draw that will never be reported.
                        mStateCallback.setState(AbsSwipeUpHandler.STATE_RESUME_LAST_TASK)
                    }
                } else {
                    mStateCallback.setState(AbsSwipeUpHandler.STATE_RESUME_LAST_TASK)
                }
            }
            else -> {}
        }
        val hidingRecentsView = mRecentsView as? OplusRecentsViewImpl<*, *>
        if (hidingRecentsView != null) {
            hidingRecentsView.setTaskViewHiddenIfNeeded(false)
        }
        val gestureRecentsView = mRecentsView as? OplusRecentsViewImpl<*, *>
        if (gestureRecentsView != null) {
            val booster: RecentsBooster? = gestureRecentsView.booster
            if (booster != null) {
                booster.setIsGestureRunning(false)
            }
        }
        // CPU boost is closed only for NEW_TASK and LAST_TASK, so HOME and RECENTS can keep their
        // boost while their own transitions finish.
        if (mGestureState.endTarget != gestureEndTarget && mGestureState.endTarget != GestureState.GestureEndTarget.HOME) {
            val boostedRecentsView = mRecentsView as? OplusRecentsViewImpl<*, *>
            if (boostedRecentsView != null) {
                val cpuBooster: RecentsBooster? = boostedRecentsView.booster
                if (cpuBooster != null) {
                    cpuBooster.closeCpu()
                }
            }
        }
        if (mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK) {
            clearLaunchViewInfo()
            OplusAnimManager.getMultiOpenPreStartHelper().reset()
        }
        ActiveGestureLog.INSTANCE.addLog("onSettledOnEndTarget swipeUpHandler.hash=${hashCode()} ${mGestureState.endTarget}")
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    override fun onStartNewTaskBefore(task: Task?) {
        if (task != null) {
            val key = task.key
            if (key != null) {
                // Tasks with a display id of 10000 or above set the flag that stops the state from
                // switching to quick switch; a null task or key leaves the previous value
                // unchanged.
                forceNotChangeStateToQuickSwitch = key.displayId >= 10000
            }
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "onStartNewTaskBefore: $forceNotChangeStateToQuickSwitch, ${task?.id}")
        }
    }

    override fun resetStateForAnimationCancel() {
        var wasVisible = mWasLauncherAlreadyVisible || mGestureStarted
        // A gesture from spruce is never treated as having had a visible launcher, whatever the
        // visibility flags say.
        wasVisible = wasVisible && !isFromSpruce
        val runningTaskView = mRecentsView?.getCurrentPageTaskView()
        val currentTask = runningTaskView?.task
        val hasTaskAppeared = currentTask?.key?.let { hasTaskPreviouslyAppeared(it.id) } ?: false
        val hasQuickSwitchedWithMenu =
            if (AppFeatureUtils.isSupportMultiTapMenu() && mDeviceState.isButtonNavMode()) {
                val taskId: Int? = currentTask?.key?.id
                taskId == (mRecentsView as? OplusRecentsViewImpl<*, *>)?.lastQuickSwitchWithMenuTaskId
            } else {
                false
            }
        val alreadyCancelAndInvalidated = mStateCallback.hasStates(
            STATE_GESTURE_CANCELLED or STATE_HANDLER_INVALIDATED
        )
        // The panorama layout has a full window task and the gesture ends on the last task
        var panoramaFullScreenTaskEndToLastTask =
            (mPanoramaLayout?.hasFullWindowTask() == true) && (mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK)
        // The running task view is held by the panorama layout instead of the recents view
        var runningTaskViewToPanoramaLayout =
            (mPanoramaLayout?.runningTaskView != null) && (mRecentsView?.runningTaskView == null)
        // A panorama layout holding the running task keeps the state, unless its full-window task
        // is returning to the last task or the gesture is already cancelled and invalidated.
        var panoramaRequestNotChangeState =
            runningTaskViewToPanoramaLayout && !panoramaFullScreenTaskEndToLastTask && !alreadyCancelAndInvalidated
        // Also keep the state when going to recents from a zoomed top window without a recents animation controller
        panoramaRequestNotChangeState = panoramaRequestNotChangeState or (alreadyCancelAndInvalidated && PanoramaUtil.supportPanoramic()
                && ZoomWindowChangeObserver.getTopWindowZoom() && (endTarget == GestureState.GestureEndTarget.RECENTS)
                && (mRecentsAnimationController == null))
        // Because of operator precedence, the panorama request alone is enough to force keeping
        // the state; the task and zoom conditions are joined by "and" only among themselves.
        val isForceNotChangeState =
            (hasTaskAppeared || hasQuickSwitchedWithMenu)
                    && ZoomWindowChangeObserver.startTaskFromTopWindowZoomState
                    && (mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK)||
                panoramaRequestNotChangeState
        when (mActivityInterface) {
            is LauncherActivityInterface -> (mActivityInterface as LauncherActivityInterface).onTransitionCancelled(
                wasVisible, mGestureState.endTarget,
                if (!isFromSpruce) {
                    // Outside the spruce path, a forced keep-state request wins; otherwise the
                    // quick-switch flag decides whether the launcher keeps its current state.
                    if(isForceNotChangeState) true else forceNotChangeStateToQuickSwitch
                } else {
                    true
                }
            )
            else -> mActivityInterface.onTransitionCancelled(wasVisible, mGestureState.endTarget)
        }
        // The divider is shown again, immediately, only when recents animation targets exist.
        if (mRecentsAnimationTargets != null) {
            setDividerShown(true /* shown */, true /* immediate */)
        }
        if (mActivity != null) {
            // Flag 1 is cleared so the activity is no longer forced invisible after the cancel.
            mActivity.clearForceInvisibleFlag(1)
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "resetStateForAnimationCancel. " +
                        "wasVisible:$wasVisible, " +
                        "mWasLauncherAlreadyVisible:$mWasLauncherAlreadyVisible, " +
                        "GestureStarted:$mGestureStarted, " +
                        "isFromSpruce:$isFromSpruce, " +
                        "hasTaskAppeared:$hasTaskAppeared, " +
                        "hasQuickSwitchedWithMenu:$hasQuickSwitchedWithMenu, " +
                        "alreadyCancelAndInvalidated:$alreadyCancelAndInvalidated, " +
                        "panoramaFullScreenTaskEndToLastTask:$panoramaFullScreenTaskEndToLastTask, " +
                        "runningTaskViewToPanoramaLayout:$runningTaskViewToPanoramaLayout, " +
                        "panoramaRequestNotChangeState:$panoramaRequestNotChangeState, " +
                        "isForceNotChangeState:$isForceNotChangeState, " +
                        "forceNotChangeStateToQuickSwitch:$forceNotChangeStateToQuickSwitch, " +
                        "currentTask:$currentTask"
            )
        }
    }

    private fun isInSplitScreenMode(targets: RecentsAnimationTargets?): Boolean {
        // With no targets, the device is reported as not in split-screen mode.
        val unfilteredApps = targets?.unfilteredApps ?: return false
        for (target in unfilteredApps) {
            // Only targets in this mode are examined; the check returns at the first match.
            if (target.mode == 1) {
                // Package of the base intent, else of the base activity
                val pkgName = target.taskInfo?.baseIntent?.component?.packageName
                    ?: target.taskInfo?.baseActivity?.packageName
                // TextUtils.equals treats two nulls as equal, but it never matches a null package
                // against this literal.
                if (TextUtils.equals(pkgName, "com.oplus.pscanvas")) {
                    return true
                }
            }
        }
        return false
    }

    fun createBreakAppOpenAnim(lastRunningAnimRecord: AnimationRecord): MultiAnimatorSet? {
        // This uses only the first remote target handle, which must exist before this is called.
        val simulator = mRemoteTargetHandles[0].taskViewSimulator
        val transformParams = mRemoteTargetHandles[0].transformParams
        val windowFullScreenBounds = simulator.mThumbnailPosition
        // These are copies, so mapping and spring updates never mutate the simulator's thumbnail
        // position.
        val springStartRect = RectF(windowFullScreenBounds)
        val endTargetRect = RectF(springStartRect)
        val startToEndMatrix = Matrix()
        // Taking into account the rotating screen
        mAppToHomeWindowMapping = Matrix()
        // The window-to-home rotation is inverted, so mAppToHomeWindowMapping maps window-space
        // rects into home space. startToEndMatrix itself is kept unchanged for the update
        // listener.
        simulator.applyWindowToHomeRotation(startToEndMatrix)
        startToEndMatrix.invert(mAppToHomeWindowMapping)
        mAppToHomeWindowMapping?.mapRect(endTargetRect)

        val rectFSpringAnim = lastRunningAnimRecord.animatorSet.rectFSpringAnim
        val startRadius: Float
        if (rectFSpringAnim != null) {
            startRadius = rectFSpringAnim.getCurrentRadius()
            Utilities.mapToRange(
                Utilities.boundToRangeCommon(
                    startRadius, rectFSpringAnim.mStartRadius,
                    rectFSpringAnim.mEndRadius
                ),
                rectFSpringAnim.mStartRadius, rectFSpringAnim.mEndRadius,
                0.99f,
                SmoothRoundedManager.getFullWindowWeight(), Interpolators.LINEAR
            )
        } else {
            // With no previous spring there is no radius to continue from, so the start radius is
            // zero.
            startRadius = 0f
        }
        val isClientAnim = lastRunningAnimRecord is ClientAnimationRecord
        val isCapsuleAnim = lastRunningAnimRecord is CapsuleAnimationRecord
        if (isCapsuleAnim) {
            (lastRunningAnimRecord as? CapsuleAnimationRecord)?.createBreakParam(
                mCapsuleAnimationController,
                springStartRect,
                mDp
            )
        }
        // Both record types wrap the same set, so ending this set also ends whatever the record
        // connected to it.
        val animatorSet = MultiAnimatorSet(CustomRectFSpringAnim.AnimType.GESTURE_TO_DRAG)
        if (isClientAnim) {
            mBreakOpenAnimRecord = ClientAnimationRecord(
                animatorSet,
                transformParams.targetSet,
                connectClientIconSf
            )
        } else {
            mBreakOpenAnimRecord = AnimationRecord(
                animatorSet,
                transformParams.targetSet,
                null
            )
            // Only the non-client record is registered with the transition manager. Client
            // animations are tracked through their own client icon surface.
            mAppTransitionManager?.recordTransition(animatorSet)
        }
        // Portrait Rect converted to horizontal screen when horizontal screen rotating animation
        if (hasTaskViewOpeningAnim) {
            // This must run before tryConnectExistingAnim, which receives endTargetRect as its
            // target.
            convertPortraitRectToLandscapeIfNeed(endTargetRect)
        }
        // The break-open record takes over the running animation and springs it toward the end
        // rect mapped into home coordinates. When hasTaskViewOpeningAnim is set, both the rect and
        // the rotation conversion are switched to landscape so that they match each other.
        val springAnim = mBreakOpenAnimRecord!!.tryConnectExistingAnim(
            lastRunningAnimRecord,
            endTargetRect,
            1f,
            mActivity as? com.android.launcher.Launcher,
            if (hasTaskViewOpeningAnim) RotationConversion.TO_LANDSCAPE else RotationConversion.NONE
        )
        // If no animation could be connected, the record is cleared so that later code does not
        // treat a break-open animation as in progress, and the connect-to-recents flag is reset.
        if (springAnim == null) {
            mBreakOpenAnimRecord = null
            isToRecentsConnectToBreakOpen = false
            return null
        }
        // Detected interaction flags left over from the previous task-view open are cleared before
        // the animation is reused.
        if (isLastAnimRecordTaskViewOpen) {
            mToRecentsAnimRecord?.clearAllDetectedInteractionFlags()
        }
        // Don't hide the launcher when the targets are only panorama tasks or hold no valid task,
        // unless forced to recents
        if (!PanoramaUtil.isOnlyPanoramaTasks(transformParams.targetSet)
            && !PanoramaUtil.noAnnyValidTask(transformParams.targetSet) || forceToRecents
        ) {
            // The drag layer is hidden only when the width changes by more than 20 px and recents
            // is not forced. For example, a 1080 px target from a 1060 px start differs by 20 px
            // and does not hide. Capsule animations always hide.
            val isHide = (abs(endTargetRect.width() - springAnim.startRect.width()) > 20f && !forceToRecents) || isCapsuleAnim
            if (OplusBlurProperties.getSysAnimBlurSwitchEnable()) {
                hideDragLayer(isHide, !forceToRecents)
            } else {
                // Without blur, hide the drag layer and the client UI directly
                (mActivity as? Launcher)?.contentViewAnimManager?.startHideDragLayerOnGestureStart(isHide, false)
                tryHideClientUI(isHide, !forceToRecents)
            }
        }
        val sourceRect = RectF()
        val activity = mActivityInterface.createdActivity
        // The simulator is refreshed with the created activity's device profile, which may be
        // null, before the listener reads it.
        simulator.checkAndUpdateDeviceProfile(activity?.deviceProfile)

        val helper = OplusDynamicSmoothCornerHelper(AnimationSceneForRadius.BREAK_APP_OPEN)
        helper.setWindowRadiusByScene(false, mActivity)
        helper.iconRadiusWeightType = lastRunningAnimRecord.mItemType
        // The spring always starts fully opaque and ends at the scene's radius computed by helper.
        springAnim.setStartAlpha(1f)
        springAnim.setEndRadius(helper.endRadius)
        val isFlexibleWorldWindow = lastRunningAnimRecord.mFlexibleWindowInfo != null
        val transactionHelper = CreateTransactionHelper()
        val rectTransformHelper =
            RectTransformHelper(springStartRect, CustomRectFSpringAnim.AnimType.GESTURE_TO_DRAG)
        val params = RectTransformHelper.TransformParams()
        params.setVerticalClip(lastRunningAnimRecord.mIsVerticalClip)
        params.setClipFromLeftOrTop(lastRunningAnimRecord.mIsClipFromLeftOrTop)
        params.setOriginWidth(lastRunningAnimRecord.mOriginWidth)
        params.setOriginHeight(lastRunningAnimRecord.mOriginHeight)
        params.setMorphIcon(lastRunningAnimRecord.mIsMorphIcon)
        // A flexible window scene is detected only by whether the last record carries
        // flexible-window info.
        params.setFlexibleWindowScene(isFlexibleWorldWindow)
        params.setToCapsuleAnim(isCapsuleAnim)
        params.setSurfaceTransactionApplier(transformParams.applier)

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "", TAG, "createBreakAppOpenAnim: windowFullScreenBounds=" + springStartRect
                        + " endTargetRect=" + endTargetRect
                        + " springStartRect=" + springAnim.startRect
                        + " springEndRect=" + springAnim.endRect
                        + " lastRecord=" + lastRunningAnimRecord.javaClass.simpleName
                        + " endRadius=" + helper.endRadius
                        + " csv=" + mCurrentShift.value
                        + " clientAnim=" + isClientAnim
            )
        }
        if (startRadius == 0f) {
            params.radiusWeight
        }
        updateSysUiFlags(mCurrentShift.value)
        // Synchronous start, so the first frame is applied as soon as the set is played.
        springAnim.setAsyncStart(false)
        // The full-window rect spans the whole display, from (0,0) to (widthPx, heightPx) of the
        // current device profile.
        val endLeft = mDp.config().widthPx
        val endTop = mDp.config().heightPx
        val finalCurrentRect = RectF()
        // These values are captured once here. The update listener sees the state as it was at
        // creation, not on each frame.
        val finalFirstTaskOnTop = TaskViewUtils.isMaximumTranslationZ(
            mRecentsView?.runningTaskView, mRecentsView
        )
        val finalMultiWindowStackDefaultOpenEnable =
            CommonSettingsValueProxy.isStackLayout()
        val finalWillNeedCorrectRotation =
            shouldCorrectRotation(simulator) && hasTaskViewOpeningAnim
        val finalFullWindowRect =
            RectF(0f, 0f, endLeft.toFloat(), endTop.toFloat())
        springAnim.addOnUpdateListener(BreakAppOpenAnimUpdateListener(
            finalCurrentRect, finalWillNeedCorrectRotation,
            this@OplusBaseSwipeUpHandler, startToEndMatrix,
            sourceRect, transactionHelper, rectTransformHelper,
            params, helper, objRef(springAnim),
            endTargetRect, finalFullWindowRect, isFlexibleWorldWindow,
            transformParams, finalMultiWindowStackDefaultOpenEnable,
            finalFirstTaskOnTop
        ))
        springAnim.addAnimatorListener(object : NullableAnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "createBreakAppOpenAnim#onEnd: finalSpringRect=" + springAnim.currentRectF)
                }
                // When handing off to a client animation, the spring is left running and only the
                // other animations are ended.
                if (toClientAnim) {
                    animatorSet.endAllAnimExceptSpringAnim()
                } else {
                    animatorSet.end(15)
                }
                // Realign the thumbnail views of the recents view
                (mRecentsView as? OplusRecentsViewImpl<*, *>)?.resetThumbnailViewInAlignment()
            }
        })
        // The returned set contains the spring, so the caller is responsible for starting it.
        animatorSet.play(springAnim)
        return animatorSet
    }

    fun createRecentsAnimationForTriggerPanel(
        reverse: Boolean, updateWindowPosition: Boolean, selectedType: Int,
        duration: Long
    ) {
        cancelAnimation()
        val recentsView = mRecentsView
        if (recentsView !is OplusRecentsViewImpl<*, *>) {
            return
        }

        // Start values are captured once; the update listener interpolates from these fixed
        // snapshots, not from live values.
        var startProgress = currentProgress
        var endProgress = 0f
        var startRunningPageScroll = mRemoteTargetHandles[0].taskViewSimulator
            .orientationState.orientationHandler.getPrimaryScroll(recentsView)
        var startRunningTaskIndex = recentsView.runningTaskIndex
        val runningTaskViewInfo = recentsView.currentPageTaskView
        // True only when there is no running task, no panoramic window, and the first page is
        // showing.
        val isAnimateRunningFloatTask =
            startRunningTaskIndex < 0 && !PanoramaUtil.hasPanoramicWindow() && recentsView.currentPage == 0
        //没有runningTaskInfo页面默认显示桌面
        startRunningTaskIndex = Math.max(startRunningTaskIndex, 0)
        var endRunningPageScroll = recentsView.getScrollForPage(startRunningTaskIndex)
        // A current page that differs from the clamped running index means the view is scrolled
        // away from the running task.
        val hasStackScroll = recentsView.currentPage != startRunningTaskIndex
        var startScaleProgress = 1f
        var endScaleProgress = 1f
        // Reversing sends the shift back to the drag-scaled current shift and the scroll to the
        // swipe-up position, with the scale shrinking from 1 to 0.
        if (reverse) {
            endProgress = mCurrentShift.value / mDragLengthFactor
            endRunningPageScroll =
                if (recentsView.isUseAbsoluteScrollX()) recentsView.swipeUpScrollX else recentsView.currentScroll
            endScaleProgress = 0f
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                LOG_TAG, TAG,
                "createRecentsAnimationForTriggerPanel: selectedType=" + selectedType
                        + ", reverse = " + reverse
                        + ", forceUseRealScroll = " + hasStackScroll
                        + ", runningTaskIndex = " + recentsView.runningTaskIndex
                        + ", start = " + startProgress
                        + ", end = " + endProgress
                        + ", startScroll = " + startRunningPageScroll
                        + ", endScroll = " + endRunningPageScroll
                        + ", startScaleProgress = " + startScaleProgress
                        + ", endScaleProgress = " + endScaleProgress
            )
        }
        val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        animator.interpolator = AnimationUtils.Interpolator.PATH_03_0_01_1_INTERPOLATOR
        animator.duration = duration
        animator.addUpdateListener { valueAnimator ->
            val progress = valueAnimator.animatedValue as Float
            // Each property is written only when its endpoints differ, so unchanged values are
            // never overwritten during the animation.
            if (endProgress != startProgress) {
                mCurrentShift.value = MathUtils.lerp(startProgress, endProgress, progress)
            }
            if (endRunningPageScroll != startRunningPageScroll) {
                recentsView.setScroll(
                    MathUtils.lerp(
                        startRunningPageScroll.toFloat(), endRunningPageScroll.toFloat(), progress
                    ).toInt()
                )
            }
            // When the scale stays fixed, the window position is driven by progress if requested,
            // otherwise by the scroll offset.
            if (startScaleProgress != endScaleProgress) {
                recentsView.updateFullScreenParams(
                    MathUtils.lerp(startProgress, endProgress, progress),
                    MathUtils.lerp(startScaleProgress, endScaleProgress, progress),
                    0.0f
                )
            } else {
                if (updateWindowPosition) {
                    recentsView.updateFullScreenParams(
                        MathUtils.lerp(startProgress, endProgress, progress),
                        1.0f,
                        0.0f
                    )
                } else if (endRunningPageScroll != startRunningPageScroll) {
                    recentsView.updateFullScreenParams(
                        1.0f,
                        0.0f,
                        MathUtils.lerp(
                            startRunningPageScroll.toFloat(), endRunningPageScroll.toFloat(), progress
                        )
                    )
                }
            }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The selection animation is over, drop the reference to it
                if (triggerPanelSelectAnimation === animation) {
                    triggerPanelSelectAnimation = null
                }
            }
        })
        // The reference is stored so the end listener can clear it only if no newer animation has
        // replaced it.
        triggerPanelSelectAnimation = animator
        animator.start()
    }

    //初始化手势应用切换桌面动画Endpoints
    override fun initTransitionEndpoints(dp: DeviceProfile) {
        mDp = dp
        // Split-screen state latches: once true it is not re-read from the multi-window config on
        // later calls.
        if (isInSplitScreenMode() == false) {
            isInSplitScreenMode = mDp.config().isMultiWindowMode
        }
        if (isInSplitScreenMode() == true
            || (mGestureState as? OplusGestureState)?.isSimulateUpSlide == true
        ) {
            // Split screen or a simulated up slide turns rapid reaction off unless the panel was
            // triggered from split and float.
            if (!isSplitAndFloatTriggerPanel) {
                canSupportedRapidReaction = false
            }
        }
        mTransitionDragLength = (mGestureState.getRawActivityInterface().getOplusSwipeUpDestinationAndLength(
            dp,
            mContext,
            SwipeUpAnimationLogic.TEMP_RECT,
            mRemoteTargetHandles[0].taskViewSimulator.orientationState
                .orientationHandler,
            mRemoteTargetHandles[0].taskViewSimulator.orientationState.displayRotation
        ))
        for (handle in mRemoteTargetHandles) {
            handle.taskViewSimulator.setDp(dp)
        }
        if (mDeviceState.isFullyGesturalNavMode) {
            // Example: a 2400 px tall screen with a 1200 px transition drag length gives a factor
            // of 2, so the shift can run to twice the transition length.
            mDragLengthFactor = dp.config().heightPx.toFloat() / mTransitionDragLength
            val fullscreenProgress = mRemoteTargetHandles[0].taskViewSimulator.fullScreenScale
            val denominator = 1 - fullscreenProgress
            // Example: with a full-screen scale of 0.5 the denominator is 0.5, so start pullback
            // is (0.75 - 0.5) / 0.5 = 0.5 and max pullback is (0.5 - 0.5) / 0.5 = 0.
            dragLengthFactorStartPullback = (0.75f - fullscreenProgress) / denominator
            dragLengthFactorMaxPullback = (0.5f - fullscreenProgress) / denominator
            // Only logs when the denominator is zero; both pullback factors above were already
            // divided by it, so they are infinite or NaN rather than guarded.
            if (denominator == 0f) {
                LogUtils.w(TAG, "initTransitionEndpoints: scaleRangeDiff is 0")
            }
        } else {
            mDragLengthFactor = 1f
            dragLengthFactorMaxPullback = 1f
            dragLengthFactorStartPullback = 1f
        }
        val rotate =
            mRemoteTargetHandles[0].taskViewSimulator.orientationState.displayRotation
        val surfaceRotate =
            mRemoteTargetHandles[0].taskViewSimulator.orientationState.recentsActivityRotation
        // This overrides the start pullback computed above: on a non-large display shown in
        // landscape while recents stays at ROTATION_0 it becomes 0.3, otherwise always 1.
        if (!ScreenUtils.isLargeDisplayDevice()
            && (rotate == Surface.ROTATION_90 || rotate == Surface.ROTATION_270)
            && surfaceRotate == Surface.ROTATION_0
        ) {
            dragLengthFactorStartPullback = 0.3f
        } else {
            dragLengthFactorStartPullback = 1f
        }
        for (handle in mRemoteTargetHandles) {
            // The pending animation spans twice the drag length, matching the doubled range that
            // the drag length factor allows.
            val transitionLength = mTransitionDragLength * 2
            val pendingAnimation: PendingAnimation = PendingAnimation(transitionLength.toLong())
            val tvs = handle.taskViewSimulator
            //触底拉动因子重新计算，依赖于初始化的DragLengthFactor
            tvs.updateDraggingMaxProgress(dragLengthFactorMaxPullback)
            // The lambda reads the field each time it is invoked, so it uses the start pullback
            // value set above.
            tvs.addAppToOverviewAnim(pendingAnimation, { f -> f * dragLengthFactorStartPullback }, true)
            handle.setPlaybackController(
                AnimatorControllerWithResistance.createForRecents(
                    pendingAnimation.createPlaybackController(),
                    mContext,
                    tvs.orientationState,
                    mDp,
                    tvs.recentsViewScale,
                    AnimatedFloat.VALUE,
                    tvs.recentsViewSecondaryTranslation,
                    AnimatedFloat.VALUE
                )
            )
            tvs.setIgnoreTranslate(transitionFromMenuKey)
        }

        //触底拉动因子重新计算，依赖于初始化的DragLengthFactor
        if (mRecentsView is OplusRecentsViewImpl<*, *>) {
            (mRecentsView as OplusRecentsViewImpl<*, *>).updateDraggingMaxProgress(
                dragLengthFactorMaxPullback
            )
            (mRecentsView as OplusRecentsViewImpl<*, *>).setIgnoreTranslate(transitionFromMenuKey)
        }
        AppToOverviewAnimationProvider.setRunningTaskViewScalePivot(true, recentsView, this)
    }

    override fun notifyInterceptKeyEvent(keyEvent: KeyEvent?): Boolean {
        LogUtils.d(
            TAG,
            "notifyInterceptKeyEvent: $keyEvent, intercept times: $currentDelayInterceptKeyEventTimes"
        )
        if (null == keyEvent) {
            return false
        }
        val isNaviMode = DisplayController.hasNavigationBar()
        // Without a navigation bar, or while the spring window animation runs, only ACTION_UP is
        // processed further; other actions go unconsumed.
        if (!isNaviMode || (mToRecentsAnimRecord != null && mToRecentsAnimRecord!!.isRectFSpringAnimRunning)) {
            //提前返回,不再响应事件
            if (keyEvent.action != KeyEvent.ACTION_UP) {
                return false
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "notifyInterceptKeyEvent: isNaviMode=" + isNaviMode
                        + ", isSupportMultiTapMenu=" + AppFeatureUtils.isSupportMultiTapMenu()
                        + ", mActivity is Launcher=" + (mActivity is Launcher)
                        + ", keyCode=" + keyEvent.keyCode
                        + ", state=" + mActivity?.stateManager?.state
                        + ", isSimulateSlideToRecents=" + mGestureState.isSimulateSlideToRecents()
                        + ", overviewToggleRecentsRunning=" + mGestureState.overviewToggleRecentsRunning
                        + ", endTarget=" + mGestureState.endTarget
                        + ", isRecentsAnimationRunning=" + mGestureState.isRecentsAnimationRunning
            )
        }
        val state: BaseState<*>? = mActivity?.stateManager?.state
        // Back on a Launcher that supports the multi-tap menu, during a simulated or toggled
        // recents transition, is handed to the popup menu. It is consumed on both down and up, but
        // the menu action runs only on up.
        if (((isNaviMode && (mGestureState.isSimulateSlideToRecents() || mGestureState.overviewToggleRecentsRunning))
                    || (!isNaviMode && mGestureState.getEndTarget() == GestureState.GestureEndTarget.RECENTS && mGestureState.isRecentsAnimationRunning))
            && AppFeatureUtils.isSupportMultiTapMenu() && (mActivity is Launcher) && keyEvent.keyCode == KeyEvent.KEYCODE_BACK
            && (LauncherState.BACKGROUND_APP == state || (LauncherState.OVERVIEW == state
                    && keyEvent.getAction() == KeyEvent.ACTION_UP))
        ) {
            val laucherStart = mActivity as? Launcher
            if (laucherStart != null) {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    Executors.MAIN_EXECUTOR.execute(Runnable {
                        laucherStart.optionManager!!
                            .getPopUpMenu().performMenuActionBackPressed(null)
                    })
                }
                //直接消耗掉这次返回操作
                return true
            }
        }

        // With a navigation bar, any non-down event ends here. If its down is still queued under
        // the same downTime, the deferred handling runs now instead of waiting for the delay.
        if (isNaviMode && keyEvent.action != KeyEvent.ACTION_DOWN) {
            if (backBlockableAnimHandler.hasEqualMessages(
                    MSG_HANDLE_INTERCEPT_KEY_EVENT, keyEvent.downTime
                )
            ) {
                LogUtils.i(
                    TAG, ("notifyInterceptKeyEvent, UP has come but event#"
                            + keyEvent.downTime + " is not handled yet, do it right now")
                )
                backBlockableAnimHandler.removeEqualMessages(
                    MSG_HANDLE_INTERCEPT_KEY_EVENT, keyEvent.downTime
                )
                handleInterceptKeyEvent(
                    progress = null, needReviseProgress = true,
                    isFromDown = false
                )
                return true
            }

            if (mAppTransitionManager != null
                && mAppTransitionManager!!.getRecentAnimRecord() != null
                && mAppTransitionManager!!.getRecentAnimRecord()!!.animatorSet != null
                && mAppTransitionManager!!.getRecentAnimRecord()!!.animatorSet!!.rectFSpringAnim != null
            ) {
                val customRectFSpringAnim: CustomRectFSpringAnim =
                    mAppTransitionManager!!.getRecentAnimRecord()!!
                        .animatorSet!!.rectFSpringAnim!!
                val canInterrupt = customRectFSpringAnim.isRunning()
                val logicEnd = customRectFSpringAnim.isLogicEnd()
                // When panoramic mode is supported and the running spring has reached its logical
                // end, the release ends the app transition and sends back on the main thread.
                if (PanoramaUtil.supportPanoramic() && canInterrupt && logicEnd) {
                    Executors.MAIN_EXECUTOR.execute { endAppTransitionAndSendBackKey() }
                    LogUtils.i(
                        TAG, "notifyInterceptKeyEvent, UP has come and event#"
                                + keyEvent.downTime + "-" + keyEvent.action
                                + " isAnimRunning=" + canInterrupt
                                + " isRunningWindowAnimLogicEnd=" + logicEnd
                    )
                    return true
                }
            }
            LogUtils.i(
                TAG, ("notifyInterceptKeyEvent, UP has come and event#"
                        + keyEvent.downTime + " is handled already, do nothing")
            )
            return false
        }

        //状态判定
        val recordAndProgress = openingRecordAndProgress
        // While the opening record has no progress, the same event is re-posted every 15 ms, up to
        // 3 times, and then processing continues even if progress is still null.
        if (isNaviMode && recordAndProgress.second == null) {
            if (currentDelayInterceptKeyEventTimes < MAX_DELAY_TIMES) {
                LogUtils.i(
                    TAG, ("notifyInterceptKeyEvent null record info, delayed times: "
                            + currentDelayInterceptKeyEventTimes)
                )
                currentDelayInterceptKeyEventTimes++
                backBlockableAnimHandler.postDelayed(
                    { this.notifyInterceptKeyEvent(keyEvent) },
                    SEND_INTERCEPT_KEY_EVENT_DELAY
                )
                return false
            }
        }
        // The retry counter is reset once the event gets past the retry stage, so the next key
        // event gets a fresh set of retries.
        currentDelayInterceptKeyEventTimes = 0
        if (isNaviMode && closeClientIfNeeded()) {
            LogUtils.d(TAG, "notifyInterceptKeyEvent, close client immediately.")
            return false
        }
        val isRectFSpringAnimRunning =
            if (recordAndProgress.first != null) recordAndProgress.first!!.isRectFSpringAnimRunning else false
        val isOpenAnimRunning =
            OplusAnimManager.getAnimController().isOpeningAnim()
        LogUtils.d(
            TAG, ("notifyInterceptKeyEvent, isNaviMode: " + isNaviMode
                    + ", isOpenAnimRunning: " + isRectFSpringAnimRunning
                    + ", " + isOpenAnimRunning)
        )
        // While an opening animation runs, navigation-bar mode defers handling by 100 ms, keyed by
        // downTime so a later ACTION_UP can find and run it early; without a navigation bar it is
        // handled immediately.
        if (isRectFSpringAnimRunning || isOpenAnimRunning) {
            if (isNaviMode) {
                val msg = Message()
                msg.what = MSG_HANDLE_INTERCEPT_KEY_EVENT
                msg.obj = keyEvent.downTime
                LogUtils.d(TAG, "notifyInterceptKeyEvent, obj: " + msg.obj)
                backBlockableAnimHandler.sendMessageDelayed(msg, ANIM_WINDOW_COMPLETED_DELAY)
                return true
            }
            handleInterceptKeyEvent(recordAndProgress.second)
            return true
        }
        // With no opening animation running, the key cancels on the main thread and is still
        // reported as consumed.
        Executors.MAIN_EXECUTOR.execute { onKeyInterceptWithoutLaunchAnim() }
        return true
    }

    override fun onRecentsAnimationStart(controller: RecentsAnimationController?, targets: RecentsAnimationTargets?) {
        LogUtils.i("", "$TAG(${Integer.toHexString(System.identityHashCode(this))})",
            "onRecentsAnimationStart: controller = $controller, targets = $targets")
        SlideUpInterruptManager.getInterruptHelper().onRecentsAnimationStart(TileCardFirstGestureContext.from(this))
        OplusAnimManager.getAnimController().cacheLocalTransInfo(null)
        OplusExecutors.BACKGROUND_EXECUTOR.execute { sendRecentsBroadcastIfOshare() }
        this.hideWindowForStackLayoutBeforeBreakOpen(targets)

        GestureBooster.openSf()
        // open gpu boost
        gpuBoostFd = LauncherBooster.gpu.openWithType("OSENSE_ACTION_GESTURE_ANIMATION")
        // Reset at the start of each recents animation so a value left from an earlier gesture
        // does not carry over; it is volatile because other threads may read or set it.
        goBackToHomeIfPossible = false

        var isZoomWindowSupported = false
        @Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        val mPkg = targets?.unfilteredApps?.let {
            closingTarget = getClosingAppTarget(it)
            isZoomWindowSupported = RapidReactionUtils.isZoomWindowSupported(closingTarget?.taskInfo, mContext.packageName, closingTarget?.taskInfo?.userId ?: UserHandle.myUserId())
            val pkg = closingTarget?.taskInfo?.baseIntent?.component?.packageName ?: closingTarget?.taskInfo?.baseActivity?.packageName
            mClosingTopActivityComponent = closingTarget?.taskInfo?.topActivity
            // -1 marks an unknown user here, while the zoom-window check above falls back to the
            // current user instead.
            mClosingAppUserId = closingTarget?.taskInfo?.userId ?: -1
            OplusAnimManager.getAnimController().checkSwipeUpPackage(pkg)
            pkg
        }
        // With no app targets the closing package falls back to "unknown", so mClosingPkg is never
        // null after this point.
        val supportHome = mPkg ?: "unknown"
        this.mClosingPkg = supportHome
        if (targets != null) {
            // A task-backed closing app that cannot use zoom windows drops the rapid-reaction
            // panel, and the cached flag is forced to false so later checks in this gesture skip
            // it. A split/float panel is left alone.
            if (!isSplitAndFloatTriggerPanel && canSupportedRapidReaction == true
                && !isZoomWindowSupported && this.closingTarget != null) {
                resetTriggerPanel()
                this.canSupportedRapidReaction = false
            }
            // The current task is shown in the recents view only when the gesture's running task
            // is not among the animation targets, and only on the first touch-tracking pass.
            if (targets.findTask(mGestureState.runningTaskId) == null) {
                val state = mGestureState as? OplusGestureState
                if (state != null && state.isFirstStartTouchTracking) {
                    val closingTarget = this.closingTarget
                    if (closingTarget != null) {
                        val runningTasks = closingTarget.getRunningTasks()
                        if (runningTasks != null) {
                            var hasPanoramaTask = false
                            for (task in runningTasks) {
                                val panoramaLayout = this.mPanoramaLayout
                                if (panoramaLayout != null && panoramaLayout.getTaskViewByTaskId(task.id) != null) {
                                    // hasPanoramaTask is overwritten on every match, so only the
                                    // last running task found in the panorama layout decides
                                    // whether showCurrentTask is skipped.
                                    hasPanoramaTask = isNonPendingApplyData()
                                    LogUtils.d(this.TAG, "check hasPanoramaTask:$hasPanoramaTask, ${task.id}, before showCurrentTask")
                                }
                            }
                            if (!hasPanoramaTask) {
                                val helper = SpecialSceneHelper.INSTANCE.get()
                                // An absent activity package is passed as an empty string rather
                                // than null.
                                val isOtherFallbackHome = helper.isOtherFallbackHome(this.closingTarget?.taskInfo, this.mActivity?.packageName ?: "")
                                mRecentsView?.showCurrentTask(runningTasks, true, !isOtherFallbackHome)
                            }
                        }
                    }
                }
            }
        }
        val mCanSupportedSplitAndFloatReaction = canSupportRapidReactionForSplitAndFloat(targets)
        // The split-screen observer is kept only while an OplusGestureState reports split-screen
        // mode; any other gesture state removes it.
        if (mGestureState !is OplusGestureState || !(mGestureState as OplusGestureState).isInSplitScreenMode) {
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.removeSplitScreenObserver()
        }
        LogUtils.i("", this.TAG, "onRecentsAnimationStart, closingTarget=$closingTarget, supportRapid=${canSupportedRapidReaction},"
            + " supportSplitAndFloatReaction=$mCanSupportedSplitAndFloatReaction, isSimulateUpSlide=${(mGestureState as? OplusGestureState)?.isSimulateUpSlide}, isDisabledSplitScreen=${CustomizeRestrictionManager.isDisabledSplitScreen()}")

        // targets is dereferenced here with !!, so a null targets throws at this point even though
        // every earlier step tolerated null; the steps above must not be reordered after this
        // call.
        superOnRecentsAnimationStart(controller!!, targets!!)
        (triggerPanel as? MultiTriggerPanelView)?.let {
            it.updateAppSupportState(mRecentsView, mCanSupportedSplitAndFloatReaction, closingTarget?.taskInfo, this.mClosingPkg,
                this.mClosingTopActivityComponent, closingTarget?.taskInfo?.userId ?: UserHandle.myUserId(), this)
            it.setTaskIdForDodge(targets.firstAppTargetTaskId)
        }

        if (AppFeatureUtils.isAdaptiveSmoothAnim()) {
            RunningTaskInfoExt.setInterrupt(true)
            LogConcatHelper.logConcat("onRecentsAnimationStart:  setTriggerPreBootLimitSize ",
                LauncherAnimConfig.getTriggerPreBootLimitSize(), "", this.TAG)
        }
        @Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        val taskViewSimulator = this.mRemoteTargetHandles?.get(0)?.taskViewSimulator
        // Both pre-gesture-end matrices are cleared so that values from a previous gesture do not
        // leak into this one.
        taskViewSimulator?.getNonDirectApplyMatrixBeforeGestureEnd()?.let {
            it.reset()
        }
        taskViewSimulator?.getActualMatrixBeforeGestureEnd()?.let {
            it.reset()
        }
        // The creator is installed only when the state machine reaches STATE_GESTURE_STARTED. The
        // lambda reads mClosingPkg at call time, so it sees the package set above.
        val runOnStateGestureStarted = { taskViewSimulator?.let { it -> mAnimationFactory.setAnimationFactoryCreator(it) { mClosingPkg } } }
        this.mStateCallback.runOnceAtState(STATE_GESTURE_STARTED) { handleRecentsAnimationStart({ runOnStateGestureStarted() }, targets) }
        TaskbarUtils.getTaskbarActivityContext()?.taskbarStashController?.let {
            // The taskbar all-apps view is hidden only while the taskbar is not stashed.
            if (!it.isStashed) {
                TaskbarUtils.hideTaskbarAllApps()
            }
        }
        TaskbarUtils.hideTaskbarFileBag(this.mActivity)
        // Called last, after every other start-of-animation step.
        AppSwipeToRecentContinuationHelper.end()
    }

    override fun quickSwitchToNextTask(
        callback: Consumer<Boolean>,
    ): Boolean {
        isFirstMenuKeyQuickSwitch = false
        if (!AppFeatureUtils.isSupportMultiTapMenu() || !mTaskAnimationManager.isRecentsAnimationRunning) {
            LogUtils.i(TAG, "quickSwitchToNextTask: don't support switch to next task")
            return false
        }

        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#quickSwitchToNextTask")
        // While the handler is resuming the last task, scaling toward home, or already
        // invalidated, the command is not run. The callback still receives whether recents scaling
        // has completed, and true is returned so the key counts as handled.
        if (mStateCallback.hasAnyState(
                STATE_RESUME_LAST_TASK or STATE_SCALED_CONTROLLER_HOME or
                        STATE_HANDLER_INVALIDATED
            )
        ) {
            LogUtils.i(TAG, "quickSwitchToNextTask: recents animation is pending to finish, defer execute this command")
            callback.accept(mStateCallback.hasStates(STATE_SCALED_CONTROLLER_RECENTS))
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return true
        }

        // Work is done only while recents scaling and the screenshot have not both been reached.
        // Once both states are set, the code falls through to the deferred branch at the end.
        if (!mStateCallback.hasStates(
                STATE_SCALED_CONTROLLER_RECENTS or
                        STATE_SCREENSHOT_CAPTURED
            )
        ) {
            val recentsView = mRecentsView
            val hasOverviewToNormalAnim =
                (recentsView as? OplusRecentsViewImpl<*, *>)?.overiewToNormalAnim != null

            // A go-home animation, or an overview-to-normal animation, is cut short so the next
            // command starts from a settled state. The current command itself is deferred.
            if (mGestureState.endTarget == GestureEndTarget.HOME || hasOverviewToNormalAnim) {
                LogUtils.i(TAG, "quickSwitchToNextTask: go home animation is running, end recent animation immediately and defer execute this command")
                endRunningWindowAnim(false)
                endLauncherTransitionController()
                callback.accept(mStateCallback.hasStates(STATE_SCALED_CONTROLLER_RECENTS))
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return true
            }

            if (mActivity is com.android.launcher.Launcher) {
                val launcher = mActivity as com.android.launcher.Launcher
                // This moves the launcher into BACKGROUND_APP before the switch starts. The
                // transition controller is then reapplied at currentProgress so the launcher does
                // not jump to the new state's end values.
                if (!launcher.isInState(LauncherState.BACKGROUND_APP)) {
                    if (launcher.isInState(LauncherState.OVERVIEW)) {
                        LogUtils.i(TAG, "quickSwitchToNextTask: already in overview state, defer execute this command")
                        callback.accept(mStateCallback.hasStates(STATE_SCALED_CONTROLLER_RECENTS))
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                        return true
                    }
                    LogUtils.i(TAG, "quickSwitchToNextTask: change the state to BACKGROUND_APP")
                    launcher.stateManager.goToState(LauncherState.BACKGROUND_APP, false)
                    mLauncherTransitionController?.let {
                        it.normalController?.setPlayFraction(currentProgress)
                    }
                }
            }
            resetCurrentAnimationState()

            // STATE_START_NEW_TASK is cleared so the new-task launch does not fire for the old
            // target. Its follow-up work is re-registered to run once the end-target animation and
            // recents scrolling both finish.
            if (mStateCallback.hasStates(STATE_START_NEW_TASK)) {
                mStateCallback.clearState(STATE_START_NEW_TASK)
                if (mStateCallback.hasStates(STATE_SCREENSHOT_CAPTURED)) {
                    mStateCallback.runOnceAtState(
                        STATE_START_NEW_TASK or STATE_SCREENSHOT_CAPTURED,
                        Runnable { startNewTask(null) }
                    )
                }
                mGestureState.runOnceAtState(
                    GestureState.STATE_END_TARGET_ANIMATION_FINISHED or GestureState.STATE_RECENTS_SCROLLING_FINISHED
                ) {
                    // As when the target changes to home: the launch is dropped, so the window
                    // transition and the recents animation end without it.
                    mWindowTransitionController.finishTransition(false, false)
                    mRecentsAnimationController?.finish(false, null, true)
                }
            }

            // Recents-reached state is cleared for the same reason. Its handling is re-queued
            // until both animation and scrolling have finished.
            if (mStateCallback.hasStates(STATE_SCALED_CONTROLLER_RECENTS)) {
                mStateCallback.clearState(STATE_SCALED_CONTROLLER_RECENTS)
                mGestureState.runOnceAtState(
                    GestureState.STATE_END_TARGET_ANIMATION_FINISHED or GestureState.STATE_RECENTS_SCROLLING_FINISHED,
                    RecreateOnLauncherDestroyRunnable(this, 10)
                )
            }

            val isTopTaskQuickSearch = getRecentsView()?.isTopTaskQuickSearch ?: false
            val isRunningTaskNotFound =
                (mRecentsView as? OplusRecentsViewImpl<*, *>)?.runningTaskIndex == -1
            val isFirstQuickSwitch: Boolean
            // This flag is set on the first switch and is never cleared in this class. Because of
            // that, only the first switch in a gesture computes isFirstQuickSwitch from the
            // feature check or a missing running task.
            if (!isInterceptByQuickSwitchInButtonNavMode) {
                isFirstQuickSwitch =
                    AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState(
                        isTopTaskQuickSearch
                    ) || isRunningTaskNotFound
                isInterceptByQuickSwitchInButtonNavMode = true
                (mRecentsView as? StackPagedViewEx)?.setJustScrollAfterFirstQuickSwitch(true)
                isFirstMenuKeyQuickSwitch = true
                isFirstSnapToNextTask = true
                // The first switch sets the starting direction: keep moving forward unless the
                // next page is already the last task view. When the view is not an
                // OplusRecentsViewImpl, both sides become 0 and -1, so the result is true.
                shouldIncrement = ((mRecentsView as? OplusRecentsViewImpl<*, *>)?.nextPage
                    ?: 0) != ((mRecentsView as? OplusRecentsViewImpl<*, *>)?.taskViewCount
                    ?: 0) - 1

                // On the first switch, window matrix adjustment is turned off for the primary
                // remote target.
                mRemoteTargetHandles?.get(0)?.taskViewSimulator?.let {
                    it.setNeedAdjustWindowMatrix(false)
                }
            } else {
                isFirstQuickSwitch = false
            }
            mAnimationFactory?.setRecentsAttachedToAppWindow(true, false)
            // If the gesture was returning to the last task, it is redirected to RECENTS; in every
            // other case the new target is NEW_TASK.
            val duration = animateToNewEndTarget(
                if (mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK) {
                    GestureState.GestureEndTarget.RECENTS
                } else {
                    GestureState.GestureEndTarget.NEW_TASK
                },
                tapToNewTaskDuration
            )
            LogUtils.i(
                TAG, "quickSwitchToNextTask: ${(mRecentsView as? OplusRecentsViewImpl<*, *>)?.nextPage}, " +
                        "pageNearestToCenterOfScreen: ${(mRecentsView as? OplusRecentsViewImpl<*, *>)?.pageNearestToCenterOfScreen}, " +
                        "curPage: ${(mRecentsView as? OplusRecentsViewImpl<*, *>)?.currentPage}, " +
                        "runningTaskIndex: ${(mRecentsView as? OplusRecentsViewImpl<*, *>)?.runningTaskIndex}" +
                        ", endT: ${mGestureState.endTarget}" +
                        ", duration=$duration" +
                        ", isFristQuickSwitch=$isFirstQuickSwitch" +
                        ", focusToNextPageAnim is null ? ${RecentsViewAnimUtil.focusToNextPageAnim == null}"
            )

            // The page stepping below runs only on repeat switches toward NEW_TASK. The first
            // switch relies on animateToNewEndTarget to pick the page, and it also seeds
            // shouldIncrement for later switches.
            if (!isFirstQuickSwitch && mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK) {
                val taskViewCount = (mRecentsView as? OplusRecentsViewImpl<*, *>)?.taskViewCount ?: 0
                (mRecentsView as? OplusRecentsViewImpl<*, *>)?.runningTaskIndex
                val curPage = (mRecentsView as? OplusRecentsViewImpl<*, *>)?.nextPage ?: 0
                val newPage: Int
                // Pages ping-pong between the ends of the list: step backward while
                // shouldIncrement is false and a lower page exists, otherwise step forward. For
                // example, with 4 task views, starting at page 1 with shouldIncrement true gives
                // 2, then 3. At 3 the flag flips, giving 2, then 1, then 0.
                if (!shouldIncrement && curPage > 0) {
                    newPage = curPage - 1
                } else {
                    newPage = curPage + 1
                }
                // Reaching the last task view turns the direction back toward lower pages.
                // Reaching the lowest page turns it forward again. The lowest page is 1 when the
                // top task is quick search, so page 0 is skipped on the way back.
                when (newPage) {
                    taskViewCount - 1 -> {
                        shouldIncrement = false
                    }

                    (if (isTopTaskQuickSearch) 1 else 0) -> {
                        shouldIncrement = true
                    }
                }
                DisplayDensityLogger.logNewPage(newPage, "newPage == ", TAG)
                // The scroll is applied only after page scrolls are initialized. When mRecentsView
                // is null, the code falls back to snapToNewPage.
                mRecentsView
                    ?.runOnPageScrollsInitialized { quickSwitchToNextTaskSnap(this, newPage) }
                    ?: snapToNewPage(newPage)
                newPageByQuickSwitch = newPage
                TaskStackLayoutAlgorithm.setIsTransToStackLayout(false)
                (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setLastQuickSwitchWithMenuTaskId(
                    mRecentsView?.getTaskViewAt(newPage)?.task?.id ?: -1
                )
            }
            if (isFirstSnapToNextTask) {
                OplusAnimManager.getAnimController().appCloseAnimStartOrEnd(true, null, null)
            }
            handleSpecialTaskQuickSwitch(isFirstQuickSwitch, isTopTaskQuickSearch, isRunningTaskNotFound)
            resetPageScrollState()
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return true
        }
        LogUtils.i(TAG, "quickSwitchToNextTask: recents animation is pending to finish, defer execute this command")
        callback.accept(mStateCallback.hasStates(STATE_SCALED_CONTROLLER_RECENTS))
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        return true
    }

    override fun animateToProgress(
        start: Float,
        end: Float,
        duration: Long,
        interpolator: Interpolator?,
        target: GestureEndTarget?,
        velocityPxPerMs: PointF,
        isFling: Boolean,
        disableReverse: Boolean,
    ) {
        // Release all icon surfaces unless the gesture ends at home
        if (target != GestureEndTarget.HOME) {
            // Icon surfaces are force-released only when the activity is a Launcher.
            if (mActivity is Launcher) {
                getIconSurfaceManager()?.forceReleaseAllIconSurface(
                    mActivity as Launcher,
                    null,
                    true,
                    false
                )
            }
        }
        if (target == GestureEndTarget.HOME || target == GestureEndTarget.RECENTS) {
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setTaskViewHiddenIfNeeded(false)
        }
        if (target == GestureEndTarget.HOME) {
            runOnRecentsAnimationAndLauncherBound { hideZoomWindowIfNeeded() }
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.booster?.setIsGestureRunning(false)
            // The client leash is restored to full opacity only when a client animation proxy
            // exists and selectedOptionsType is 0.
            if (mClientAnimProxy != null && selectedOptionsType == 0) {
                IntegrationRemoteAnimManager.INSTANCE.get().setClientAppLeashAlpha(1.0f, true)
                shouldHideClient = false
            }

        }
        val isTileInterrupt =
            (mRecentsView as? IRecentsViewDelegate)?.isTileInterrupt() == true && target == GestureEndTarget.LAST_TASK
        // Record-X state is kept for a RECENTS end, or for a LAST_TASK end during a tile
        // interrupt. Every other end target resets it.
        if (target == GestureEndTarget.RECENTS || isTileInterrupt) {
            initUseRecordXState(true, target)
        } else {
            resetUseRecordXState()
        }

        // A null target leaves the gesture state and the animation factory unchanged, but
        // endTarget below is still overwritten with null.
        target?.let {
            mGestureState.setEndTarget(it, false)
            mAnimationFactory.setEndTarget(it)
        }
        endTarget = target
        val interrupt = SlideUpInterruptManager.getInterruptHelper()
        interrupt.onGestureEndTarget(TileCardFirstGestureContext.from(this), target)
        AppWindowHelper.updateParamsNextFrame = false
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                "animateToProgress: start = $start, end = $end, currentProgress = $start, " +
                        "target = $target, mActivity: isFinishing=${mActivity?.isFinishing}, " +
                        "isDestroyed=${mActivity?.isDestroyed}, mRecentsView null ? ${mRecentsView !is StackPagedViewEx}" +
                        ", isPageInTransition${(mRecentsView as? StackPagedViewEx)?.isPageInTransition}"
            )
        }
        // Only a HOME end target or a menu-key transition takes the custom path below; every other
        // gesture end is handled entirely by the base class.
        if (target != GestureEndTarget.HOME && !transitionFromMenuKey) {
            super.animateToProgress(start, end, duration, interpolator, target, velocityPxPerMs, isFling, disableReverse)
            return
        }

        // The frame callback on the primary target is removed before the deferred animation
        // starts.
        mRemoteTargetHandles[0].transformParams.removeFrameCallback()
        // The launcher-drawn state is captured now, before the deferred animation runs, so the
        // later step sees visibility as it was at this moment.
        val wasVisible = mStateCallback.hasStates(STATE_LAUNCHER_DRAWN)
        runOnRecentsAnimationAndLauncherBound {
            animateToProgressCallback(
                this, wasVisible,
                start, end, duration,
                interpolator, target, velocityPxPerMs, isFling, disableReverse
            )
        }
    }

    // Plays the launcher transition from the current progress to end, remapping the interpolator
    // so the run starts where the gesture left off. It does nothing but log when there is no
    // normal controller.
    private fun startLauncherTransitionAnimation(start: Float, end: Float, duration: Long, interpolator: Interpolator?): Unit {
        val controller: AnimatorPlaybackController? = this.mLauncherTransitionController?.normalController
        if (controller == null) {
            LogUtils.i(TAG, "startLauncherTransitionAnimation fail, mLauncherTransitionController:" + this.mLauncherTransitionController)
            return
        }
        var startProgress: Float = this.currentProgress
        // Because && binds tighter than ||, this reads (absolute scroll X in use) OR (the spring
        // is changing the scale). In either case the controller's own fraction is a better start
        // than currentProgress.
        if (mRecentsView != null && mRecentsView.isUseAbsoluteScrollX() || mIsChangingRvScaleBySpringInTrigger) {
            startProgress = controller.progressFraction
        }
        // The start is scaled into the controller's range. For example, currentProgress 0.4 with
        // mDragLengthFactor 1.5 gives a start of 0.6.
        startProgress *= mDragLengthFactor
        // The scale spring is stopped so it does not keep driving the recents view while the
        // controller plays.
        this.recentViewScaleSpring.cancel()
        if (LogUtils.isLoggableInfo()) {
            val useAbsoluteScrollX: Boolean? = mRecentsView?.isUseAbsoluteScrollX()
            val builder = StringBuilder("startLauncherTransitionAnimation; ")
            builder.append(controller.debugFormat())
            builder.append("; startProgress=")
            builder.append(startProgress)
            builder.append(",currentProgress = ")
            FloatLogHelper.append(builder, this.currentProgress, ", mDragLengthFactor = ", mDragLengthFactor, ", isUseAbsoluteScrollX=")
            AnimLogPrinter.print(builder.append(useAbsoluteScrollX).append(", progressFraction=").append(controller.progressFraction).append(", mIsChangingRvScaleBySpringInTrigger="), mIsChangingRvScaleBySpringInTrigger, "RapidReaction", TAG)
        }
        if (startProgress == end || duration <= 0L) {
            // Nothing left to animate: hold the end value for the whole run.
            controller.dispatchSetInterpolator { end }
        } else if (CommonSettingsValueProxy.isStackLayout()) {
            // Stack layout always decelerates with factor 2 and ignores the interpolator argument.
            controller.dispatchSetInterpolator(Interpolators.mapToProgress(DecelerateInterpolator(2.0f), startProgress, end))
        } else {
            controller.dispatchSetInterpolator(Interpolators.mapToProgress(interpolator, startProgress, end))
        }
        // A negative duration is clamped to 0. That case has already fallen into the constant-end
        // branch above.
        controller.animationPlayer?.duration = Math.max(0L, duration)
        controller.animationPlayer?.start()
        // This flag is only set once the player has been told to start. An early return above
        // leaves it unchanged.
        this.hasLauncherTransitionControllerStarted = true
        createRecentsAnimationForTriggerPanel(true, false, 0, 0L)
    }

    private fun superOnRecentsAnimationStart(controller: RecentsAnimationController, targets: RecentsAnimationTargets): Unit {
        if (LogUtils.isLoggableInfo()) {
            CallerLogUtils.log(Debug.getCallers(7), TAG, StringBuilder("superOnRecentsAnimationStart swipeUpHandler=").append(hashCode()).append(" controller=").append(controller).append(" mRecentsAnimationController=").append(mRecentsAnimationController).append(" targets=").append(targets).append(", caller="))
        }
        ActiveGestureLog.INSTANCE.addLog(FormatUtils.concat("startRecentsAnimationCallback swipeUpHandler.hash=", hashCode(), " pkg=", mClosingPkg), targets.apps.size)
        mRemoteTargetHandles = mTargetGluer.assignTargetsForSplitScreen(mContext, targets)
        this.mRecentsAnimationController = controller
        this.mRecentsAnimationTargets = targets
        // The first handle is taken as the primary one, so assignTargetsForSplitScreen must return
        // at least one handle.
        val handle: RemoteTargetGluer.RemoteTargetHandle = mRemoteTargetHandles[0]
        val taskViewSimulator: TaskViewSimulator = handle.taskViewSimulator
        for (remoteAnimationTarget: RemoteAnimationTargetCompat in handle.transformParams.targetSet.unfilteredApps) {
            // Only targets with mode 1 are checked for hiding.
            if (remoteAnimationTarget.mode == 1) {
                mPanoramaLayout?.setRunningTaskViewId(remoteAnimationTarget.taskId)
                val taskKey: Task.TaskKey = Task.TaskKey(remoteAnimationTarget.taskInfo)
                val packageName: String = taskKey.packageName
                // If the task has no base activity, the base intent's component is used instead.
                // When both are absent, an empty class name is passed on.
                var baseComponent: ComponentName? = remoteAnimationTarget.taskInfo.baseActivity
                if (baseComponent == null) {
                    val intent: Intent? = remoteAnimationTarget.taskInfo.baseIntent
                    baseComponent = intent?.component
                }
                val topComponent: ComponentName? = taskKey.topComponent
                val className: String = topComponent?.className ?: ""
                val baseClassName: String = baseComponent?.className ?: ""
                val notHiddenAppOnSwipeUp: Boolean = isNotHiddenAppOnSwipeUp(CommonSettingsValueProxy.isStackLayout(), Integer.valueOf(remoteAnimationTarget.taskId))
                val isHiddenAppOnSwipeUp: Boolean = !notHiddenAppOnSwipeUp
                // Transparency only counts when panoramic apps are present, and only if the
                // package is not on the ignore list (see below).
                val isTransparentInPanorama: Boolean = targets.panoramicApps.isNotEmpty() && OplusTaskbarStashController.checkTaskIsTransparent(remoteAnimationTarget.taskInfo)
                val isForceExcludedTask: Boolean = OplusSpecialListHelper.getInstance().isForceExcludedTask(packageName, className, baseClassName)
                val ignoreTransparent: Boolean = OplusSpecialListHelper.getInstance().isPanoramaIgnoreTransparentPkg(packageName)
                // This is reassigned for every matching target, so with several such targets the
                // last one decides.
                this.isFullScreenAppHidden = !notHiddenAppOnSwipeUp || isForceExcludedTask || (isTransparentInPanorama && !ignoreTransparent)
                if (LogUtils.isLoggableInfo()) {
                    val builder: StringBuilder = com.android.common.util.LogMessageBuilder.build("full screen task hide:", ", ", ", isHiddenAppOnSwipeUp=", remoteAnimationTarget.taskId, this.isFullScreenAppHidden)
                    LogBuilderAppender.append(builder, isHiddenAppOnSwipeUp, ", isForceExcludedTask=", isForceExcludedTask, ", isTransparentInPanorama=")
                    LogBuilderAppender.append(builder, isTransparentInPanorama, ", ignoreTransparent=", ignoreTransparent, ", task=[")
                    androidx.room.BooleanInfoLogAndAppender.appendFour(builder, packageName, ", ", className, ", ")
                    LogUtils.i(TAG, builder.append(baseClassName).append("]").toString())
                }
                if (this.isFullScreenAppHidden) {
                    val activity: T? = mActivity
                    if (activity != null) {
                        // Marking the task as ignored needs the activity. Without it, the task
                        // stays in the model's list.
                        RecentsModel.INSTANCE.get(activity).mTaskList.taskNeedIgnore = remoteAnimationTarget.taskId
                    }
                }
            }
        }
        // Without an activity, the launcher profile held by the orientation state is used.
        val deviceProfile: DeviceProfile? = this.mActivity?.deviceProfile ?: taskViewSimulator.orientationState.launcherDeviceProfile
        taskViewSimulator.checkAndUpdateDeviceProfile(deviceProfile)
        // The end rect depends on isFullScreenAppHidden, so the loop above must finish first.
        taskViewSimulator.initEndRectForFullScreenAppToRecents(handle.transformParams.targetSet, this.isFullScreenAppHidden, recentsView)
        var hasAdjusted: Boolean = false
        val panoramaLayout = this.mPanoramaLayout
        if (panoramaLayout != null) {
            hasAdjusted = panoramaLayout.adjustPanoramaLayoutTasksIfNeededOnRecentsStart(mRecentsView as? OplusRecentsViewImpl<*, *>, this.isFullScreenAppHidden, taskViewSimulator, handle.transformParams.targetSet)
        }
        // The start work runs once, but only when no load plan is pending. It may therefore run
        // after this method returns.
        runOnceOnNonPendingApplyLoadPlan(RecentsStartRunnable(handle, this))
        if (LogUtils.isLoggableInfo()) {
            val unfilteredTargets: String = Utils.getRemoteTargetsString(targets.unfilteredApps)
            val panoramicTargets: String = Utils.getRemoteTargetsString(targets.panoramicApps)
            val callers: String = Debug.getCallers(7)
            val builder = StringBuilder("superOnRecentsAnimationStart swipeUpHandler=")
            builder.append(hashCode())
            builder.append(" controller=")
            builder.append(controller)
            builder.append(" mRecentsAnimationController=")
            builder.append(mRecentsAnimationController)
            builder.append(" , hasAdjusted:")
            builder.append(hasAdjusted)
            builder.append("\n, targets.unfiltered=")
            androidx.room.BooleanInfoLogAndAppender.appendFour(builder, unfilteredTargets, "\n, targets.panoramic=", panoramicTargets, "\n, caller=")
            CallerLogUtils.log(callers, TAG, builder)
        }
        // With no activity, transition endpoints are built from the target data instead.
        if (this.mActivity == null) {
            var firstAppTarget: RemoteAnimationTargetCompat? = null
            if (targets.apps.isNotEmpty()) {
                firstAppTarget = targets.apps[0]
            }
            val orientationState: RecentsOrientedState = mRemoteTargetHandles[0].taskViewSimulator.orientationState
            val launcherDeviceProfile: DeviceProfile = orientationState.launcherDeviceProfile
            val dp: DeviceProfile
            // A multi-window profile is only possible when the home bounds are minimized and at
            // least one app target exists. Otherwise a plain copy of the launcher profile is used.
            if (targets.minimizedHomeBounds != null && firstAppTarget != null) {
                dp = launcherDeviceProfile.getMultiWindowProfile(mContext, WindowBounds(this.mActivityInterface.getOverviewWindowBounds(targets.minimizedHomeBounds, firstAppTarget), targets.homeContentInsets))
            } else {
                dp = launcherDeviceProfile.copy(mContext)
            }
            // Insets are applied after the profile is chosen, so both branches get them.
            dp.updateInsets(targets.homeContentInsets)
            dp.config().updateIsSeascape(mContext)
            initTransitionEndpoints(dp)
            orientationState.setMultiWindowMode(dp.config().isMultiWindowMode)
        }
        // This runs once, after both the controller-received and gesture-started states are set.
        // Controller-received is set at the end of this method.
        mStateCallback.runOnceAtState(AbsSwipeUpHandler.STATE_APP_CONTROLLER_RECEIVED or AbsSwipeUpHandler.STATE_GESTURE_STARTED) { superOnRecentsAnimationStartLambda72(this) }
        val targetHandle: RemoteTargetGluer.RemoteTargetHandle? = mRemoteTargetHandles?.get(0)
        val transformParams: TransformParams = mRemoteTargetHandles[0].transformParams
        val preparedPanoramaAnim = this.panoramaWindowAnimRunner.prepareAnim(transformParams.targetSet.panoramicApps, AnimationFlag.SWIPE_TO_DRAG, transformParams.applier)
        // A null prepared animation, or one whose result is null, leaves flexibleWindowAnim null.
        // No panoramic window animation then runs.
        val windowAnim: FlexibleWindowAnimatorSet? = preparedPanoramaAnim?.first as FlexibleWindowAnimatorSet?
        this.flexibleWindowAnim = windowAnim
        if (windowAnim != null) {
            windowAnim.animateToFinalPosition(targetHandle?.taskViewSimulator?.getPanoramicAppApplyPosition(mRemoteTargetHandles[0].transformParams.targetSet.panoramicApps, true))
        }
        // Pending work is flushed before the state is published, so callbacks waiting on that
        // state see the flushed results.
        flushOnRecentsAnimationAndLauncherBound()
        mStateCallback.setStateOnUiThread(AbsSwipeUpHandler.STATE_APP_CONTROLLER_RECEIVED)
        // The overview threshold is re-armed for this new animation.
        mPassedOverviewThreshold = false
    }

    /**
     * Returns the first running animation record found, checked in a fixed priority order. The
     * order matters because several records can be running at once and only the first match is
     * returned. It returns null, and logs the callers, when none is found.
     */
    fun getLastRunningAnimRecord(checkApp: Boolean, checkProgress: Boolean = false, client: IBlockAnimClient? = null): AnimationRecord? {
        // Callers name the flags by what they check: the app's record (going home) and whether
        // the icon surface of a client animation is taken over.
        val toHome = checkApp
        val getIconSurface = checkProgress
        if (toHome) {
            // The break-open record is considered only when the gesture goes home.
            mBreakOpenAnimRecord?.let {
                if (it.isRectFSpringAnimRunning) {
                    LogUtils.i("", TAG, "Found running break open animation.")
                    return mBreakOpenAnimRecord
                }
            }
        }
        // While the capsule is in break-merge state, a fresh record with no targets is returned
        // instead of any running one.
        if (CapsuleManager.capsuleAnimState.isBreakMergeState()) {
            return CapsuleAnimationRecord(MultiAnimatorSet(CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME), null, null, null)
        }

        val mIntegrationRemoteAnimManager = IntegrationRemoteAnimManager.INSTANCE.get()
        mIntegrationRemoteAnimManager.runningOpenAnimRecord?.let {
            BooleanLogHelper.log("Found running client app open anim. getIconSurface=", TAG, getIconSurface)
            // Icon-surface reuse is skipped for simulated swipes to recents. The client open
            // record is still returned in that case.
            if (getIconSurface && !isSimulateToRecents()) {
                val clientRecord = it as ClientAnimationRecord
                if (clientRecord.getSupportAnimBlock()) {
                    // A running client close animation is ended first, so the reused icon surface
                    // is not driven by two animations.
                    mIntegrationRemoteAnimManager.runningCloseAnimRecord?.let {
                        if (it.isRectFSpringAnimRunning) {
                            LogUtils.i(TAG, "getLastRunningAnimRecord, close anim is running, end close anima")
                            IntegrationRemoteAnimManager.INSTANCE.get().runningCloseAnimRecord?.animatorSet?.end(15)
                        }
                    }
                    // Only the first remote target handle supplies the app leash. A null target
                    // set result leaves the leash null.
                    val targetSet = mRemoteTargetHandles[0].transformParams.targetSet
                    val remoteAppTargets = LauncherRemoteAnimUtil.getRemoteAppTargets(targetSet.unfilteredApps)
                    val sf : SurfaceControl? = if (remoteAppTargets == null) {
                        null
                    } else {
                        remoteAppTargets.appLeashForClientOpt
                    }
                    connectClientIconSf = mIntegrationRemoteAnimManager.clientIconSfHelper
                        .reuseActiveIconImmediately(false, clientRecord.iconSurfaceInfo, client, sf)
                }
            }
            return it
        }

        // A recents record counts only while its spring is both running and reversing toward open.
        mAppTransitionManager?.recentAnimRecord?.animatorSet?.rectFSpringAnim?.let {
            if (it.isReverseToOpen() && it.isRunning()) {
                LogUtils.i("", TAG, "Found running recent reverse open animation.")
                return mAppTransitionManager?.recentAnimRecord
            }
        }
        // The global reverse-to-open flag alone is not enough. The close record's own spring must
        // also be reversing to open.
        if (OplusAnimManager.isReverseToOpenAnimRunning() && mAppTransitionManager?.appCloseAnimRecord?.isRectFSpringAnimRunning == true) {
            if (mAppTransitionManager?.appCloseAnimRecord?.animatorSet?.rectFSpringAnim?.isReverseToOpen() == true) {
                LogUtils.i("", TAG, "Found running app close-to-open animation.")
                return mAppTransitionManager?.appCloseAnimRecord
            }
        }

        if (mAppTransitionManager?.appOpenAnimRecord?.isRectFSpringAnimRunning == true) {
            LogUtils.i("", TAG, "Found running app open animation.")
            return mAppTransitionManager?.appOpenAnimRecord
        }

        if (mAppTransitionManager?.toRecentsAnimRecord?.isRectFSpringAnimRunning == true && mAppTransitionManager?.toRecentsAnimRecord?.isRectFSpringAnimReverseToOpen == true) {
            LogUtils.i("", TAG, "Found ToRecents app open animation.")
            return mAppTransitionManager?.toRecentsAnimRecord
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "Failed to find the running desired animation record, toHome:" + toHome + ", caller: " + Debug.getCallers(12))
        }
        return null
    }

    /**
     * Builds a spring animation that moves the running task from startBounds into the minimized
     * split-window bounds. It drives app surfaces and the home animation together.
     */
    private fun createAnimateToSplitScreenWindow(startBounds: RectF, homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory, runningTaskTarget: RemoteAnimationTargetCompat?): OplusRapidReactionAnimator {
        (mActivity as? Launcher)?.workspaceScrim?.resetIconBlur()
        val taskViewSimulator = mRemoteTargetHandles[0].taskViewSimulator
        val mTransformParams = mRemoteTargetHandles[0].transformParams
        val startRadius = PointF()
        val matrix = Matrix()
        val windowCrop = Rect()
        val splitAnimatePosition = RectF(taskViewSimulator.mThumbnailPosition)
        // With no thumbnail position yet, the full current display size is used as the source
        // rect. For example, a 1080x2400 display gives (0,0,1080,2400).
        if (splitAnimatePosition.isEmpty) {
            val displaySize = DisplayController.INSTANCE.get(mContext).info.currentSize
            splitAnimatePosition.right = displaySize.x.toFloat()
            splitAnimatePosition.bottom = displaySize.y.toFloat()
        }
        val end = RectF(splitAnimatePosition)
        val currentCropRect = Rect()
        val endCrop = Rect()

        mSwipeUpHandlerExt.isTaskLandscape()

        val degrees = floatArrayOf(0f)
        splitAnimatePosition.roundOut(endCrop)
        val displayRotation = taskViewSimulator.orientationState.displayRotation


        val splitWindowRadius: Float = if (AppFeatureUtils.isTablet() || ScreenUtils.isFoldScreenExpanded()) {
            mContext.resources.getDimension(R.dimen.rapid_reaction_split_window_radius_large_screen)
        } else {
            mContext.resources.getDimension(R.dimen.rapid_reaction_split_window_radius_phone)
        }
        SmoothRoundedManager.getSplitMiniWindowDefaultWeight()
        val minimizedInfo = FlexibleWindowManager.getInstance().getMinimizedInfo(mContext)
        // Values from the flexible window manager override the local defaults. Radius falls back
        // to the dimen. A weight of -1 marks it as absent and selects the plain corner-radius path
        // below.
        val radius = minimizedInfo.getInt("androidx.flexible.minimized.corner.radius", splitWindowRadius.toInt())
        val location = minimizedInfo.getParcelable("androidx.flexible.minimized.location.rect", Rect::class.java)
        val weightEnd = minimizedInfo.getFloat("androidx.flexible.minimized.corner.weight", -1f)
        val mCurrentTaskViewWeight = taskViewSimulator.getCurrentFullscreenParams().mCurrentTaskViewWeight
        // May rewrite end from the reported location and rotation, so end is rounded into rect
        // only after this call.
        mSwipeUpHandlerExt.updateTargetBoundsInCreateAnimateSplit(end, splitAnimatePosition, location, displayRotation)

        // The crop animates from the previous window crop when one was recorded. Otherwise it
        // starts at the end crop, so the crop does not change.
        if (currentPreWindowCropRect.isEmpty) {
            currentCropRect.set(endCrop)
        } else {
            currentCropRect.set(currentPreWindowCropRect)
        }
        // x holds the start corner radius and y holds the end corner radius, both used for
        // interpolation in the update listener.
        startRadius.set(taskViewSimulator.currentCornerRadius, radius.toFloat())

        val rect = Rect()
        end.roundOut(rect)
        val runningTask = mGestureState.runningTaskId
        val taskId = runningTaskTarget?.let {
            // A target task id of -1 falls back to the gesture's running task id.
            if (it.taskId == -1) runningTask else it.taskId
        } ?: runningTask

        splitScreenData = SplitScreenData(
            taskId, -1, rect,
            taskViewSimulator.orientationState.displayRotation,
            radius, weightEnd, Bundle()
        )
        mTransformParams?.targetSet?.panoramicApps?.let {
            // Panoramic apps are told the minimized window is ready before the animation starts.
            if (it.isNotEmpty()) {
                val isFold = if (AppFeatureUtils.isFoldScreen()) OplusFoldStateHelper.isFold else false
                val panoramicExtras = Bundle()
                panoramicExtras.putBoolean("is_fold_state", isFold)
                panoramicExtras.putInt("minimized_type", 2)
                FlexibleWindowManager.getInstance().notifyMinimizedReady(taskId, panoramicExtras, null, null)
            }
        }

        // The pending home animation is cancelled before a fresh one is created, which is then
        // driven by this spring's progress.
        homeAnimationFactory.onCancel(7)
        val ibc = homeAnimationFactory.createActivityAnimationToHome()
        val srcAppTargets = mTransformParams?.targetSet?.unfilteredApps
        val animToSplitSpringParam = RapidReactionSpringAnimParam.getRapidToSplitScreen()

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "createAnimateToSplitScreenWindow(): closeWindowRect = ${splitAnimatePosition.toShortString()}, startBounds = ${startBounds.toShortString()}," +
                    " targetBounds = ${end.toShortString()}," +
                    " zoomWindowRect = ${rect.toShortString()}, displayRotation = ${taskViewSimulator.orientationState.displayRotation}, mRecentsView.pagedViewOrientedState.displayRotation=$displayRotation, taskId=$taskId <- [${runningTaskTarget?.taskId}, ${runningTask}]," +
                    " infoBundle=$minimizedInfo, weightStart=$mCurrentTaskViewWeight, weightEnd=$weightEnd, animToSplitSpringParam=$animToSplitSpringParam")
        }

        val SplitAnimator = OplusRapidReactionSpringAnim(startBounds, end, animToSplitSpringParam)
        SplitAnimator.initFlexibleWindowAnim(AnimationFlag.SWIPE_TO_SPLIT_WINDOW,
            mTransformParams?.targetSet?.panoramicApps,
            mTransformParams?.applier)
        SplitAnimator.addUpdateListener(object : OplusRapidReactionAnimator.OnUpdateListener {
            // Runs on each spring frame. It mirrors the current rect into the gesture state and
            // seeks the home animation to the same progress.
            override fun onUpdate(currentRect: RectF, progress: Float) {
                (mGestureState as? OplusGestureState)?.currentRect = currentRect
                ibc.setPlayFraction(progress)
                val builder = SurfaceTransaction()
                // Without app targets only the home animation advances and no surface is touched.
                if (srcAppTargets == null) {
                    return
                }
                srcAppTargets.forEach {
                    val sc = builder.forSurface(it.leash)
                    var alpha = mCurrentTaskViewWeight
                    var cornerRadius: Float
                    // Mode 1 is the closing task. It is scaled from its source position into
                    // currentRect, and its weight and corner radius are interpolated over
                    // progress. For example, at progress 0.5 with a start weight of 0.2 and an end
                    // weight of 0.6, the weight is 0.4.
                    if (1 == it.mode) {
                        val orientationHandler = taskViewSimulator.orientationState.orientationHandler
                        orientationHandler.calculatePreviewCurrentCropRect(windowCrop, currentCropRect, endCrop, progress)
                        matrix.setRectToRect(splitAnimatePosition, currentRect, Matrix.ScaleToFit.FILL)
                        // degrees[0] is always 0 here, so this rotation leaves the matrix
                        // unchanged.
                        if (isLandscape && !ScreenUtils.isTablet()) {
                            matrix.postRotate(degrees[0], currentRect.centerX(), currentRect.centerY())
                        }
                        alpha = Utilities.mapToRange(progress, 0f, 1f, mCurrentTaskViewWeight, weightEnd, Interpolators.LINEAR)
                        cornerRadius = Utilities.mapToRange(progress, 0f, 1f, startRadius.x, startRadius.y, Interpolators.LINEAR)
                    } else {
                        // Other targets stay at their own position and crop, with square corners.
                        matrix.setTranslate(it.position.x.toFloat(), it.position.y.toFloat())
                        windowCrop.set(it.sourceContainerBounds)
                        cornerRadius = 0f
                    }
                    // A negative weightEnd means no weight was reported, so only the radius is
                    // applied.
                    if (weightEnd < 0f) {
                        sc.setAlpha(1f).setWindowCrop(windowCrop).setMatrix(matrix).setCornerRadius(cornerRadius)
                    } else {
                        sc.setAlpha(1f).setWindowCrop(windowCrop).setMatrix(matrix).setCornerRadius(cornerRadius, alpha, 1)
                    }
                }
                // All target surfaces are updated in a single transaction per frame.
                mTransformParams.applySurfaceParams(builder)
            }
        })
        startWallpaperAnimation("app_exit")
        SplitAnimator.animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // The home animation is started with the spring so that setPlayFraction drives a
                // running animator.
                ibc.start()
            }

            override fun onAnimationEnd(animation: Animator) {
                homeAnimationFactory.setIsControlRecentsGestureEndDirectly(true)
            }
        })
        // Ends the spring once the gesture finishes its end-target animation, so it cannot outlive
        // the gesture.
        mGestureState.runOnceAtState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED, { SplitAnimator.end() })
        return SplitAnimator
    }

    /**
     * Creates and animates a new RectFSpringAnim for swiping from an app.
     */
    private fun createAppToHomeAnimation(startProgress: Float,
                                         velocityPxPerMs: PointF,
                                         homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
                                         disableReverse: Boolean): CustomRectFSpringAnim {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#createAppToHomeAnimation")
        // Cancels any pending float-window dodge so it cannot move windows during the home
        // animation.
        OplusExecutors.getUI_HELPER_EXECUTOR().handler.removeCallbacks(FlexibleWindowReflectManager.floatWindowDodgeRunnable)
        homeAnimationFactory.setHotseatClosingAppForTaskbar()
        VRRServiceHelper.INSTANCE.get().notifyLauncherEvent()
        val currentRectF = RectF()
        val compatCreator = mRemoteTargetHandles[0].transformParams
        val taskViewSimulator = mRemoteTargetHandles[0].taskViewSimulator

        val baseActivity: BaseActivity? = mActivityInterface.getCreatedActivity()
        taskViewSimulator.checkAndUpdateDeviceProfile(baseActivity?.deviceProfile)
        val unfilteredApps = mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps
        val panoramicApps = mRemoteTargetHandles[0].transformParams.targetSet.panoramicApps
        OplusAppWidgetUtils.updateAppWidgetBlurBg(false,
                homeAnimationFactory.workspaceView, (mActivity as? Launcher), false, false)

        val lastRunningAnimRecord = getLastRunningAnimRecord(true)
        val lastAnimRecord = getLastAnimRecord(true)
        val closeWindowRect = getClosingSourceWinBounds(unfilteredApps!!)
        val targetRect = homeAnimationFactory.windowTargetRect
        val displayRotation = mDeviceState.rotationTouchHelper.displayRotation
        val isFlexibleScene: Boolean = mAppToHomeAnimRecord?.isFlexibleWindowScene() ?: false
        // A still-running flexible window starts from its visual bounds rather than the closing
        // app's bounds.
        val startWindowRect = lastRunningAnimRecord?.mFlexibleWindowInfo?.visualBounds ?: closeWindowRect
        val transformHelper = RectTransformHelper(startWindowRect, CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME)
        val transformParams = RectTransformHelper.TransformParams()
        transformParams.setOriginHeight(targetRect.height())
        transformParams.setOriginWidth(targetRect.width())
        transformParams.setMorphIcon(homeAnimationFactory.isMorphIcon)
        transformParams.setFlexibleWindowScene(isFlexibleScene)
        transformParams.setBreenoIndicator(homeAnimationFactory.isBreenoIndicator)
        transformHelper.getWindowCropStrategy(transformParams, targetRect,
                displayRotation, homeAnimationFactory.isWidget)
        transformHelper.initIconCropStrategy(transformParams, homeAnimationFactory.isWidget)
        mAppToHomeAnimRecord = homeAnimationFactory.createToHomeAnimRecord(compatCreator.targetSet, lastAnimRecord, transformParams.isCropHeight, false, null)
        // Display rotation matrix from app to home
        val windowToHomeMatrix = Matrix()
        val transformMatrix = Matrix()
        val workspaceRect = RectF()
        // Set by the fallback start-rect calculation and read by the animator listener at the end
        // of the animation. It stays false when an existing animation was connected.
        val isOnlyPanoramaTask = Ref.BooleanRef()
        if (LogUtils.isLoggableInfo()) LogUtils.i("", TAG, "createAppToHomeAnimation, startProgress = $startProgress")


        val cornerHelper = OplusDynamicSmoothCornerHelper(AnimationSceneForRadius.SWIPE_TO_HOME)
        cornerHelper.setWindowRadiusByScene(true, mActivity)
        val proportionalCorner: Float
        // With radius animation disabled, the window keeps its real corner only at the C animation
        // level and is square otherwise. With it enabled, the radius comes from the swipe-to-home
        // corner helper.
        proportionalCorner = if (LauncherAnimConfig.isDisableRadiu()) {
            if (AppFeatureUtils.isCAnimationLevelEnabled()) {
                LauncherRemoteAnimUtil.getWindowCorner(mActivity)
            } else {
                0.0f
            }
        } else {
            cornerHelper.startRadius
        }

        val scrollY = getDrawerSearchRecyclerViewScrollY(homeAnimationFactory)
        // home animation scroll offSetY
        if (scrollY != 0.0f) {
            targetRect.offset(0f, scrollY)
        }
        var anim: CustomRectFSpringAnim? = null
        // When an earlier app-to-home animation is still running, the new spring tries to continue
        // from it instead of restarting, so a repeated swipe does not jump. The rotation is
        // inverted so the factory can map the task's full rect back into window space.
        if (lastRunningAnimRecord != null) {
            taskViewSimulator.applyWindowToHomeRotation(windowToHomeMatrix)
            windowToHomeMatrix.invert(transformMatrix)
            homeAnimationFactory.applyTaskFullRect(transformMatrix)
            // Converts to portrait only when a task-view opening animation was in progress.
            anim = mAppToHomeAnimRecord!!.tryConnectExistingAnim(
                    lastRunningAnimRecord, targetRect, 0f,
                    (mActivity as? Launcher), if (hasTaskViewOpeningAnim) RotationConversion.TO_PORTRAIT else RotationConversion.NONE)
            anim?.setAsyncStart(homeAnimationFactory.isViewSupportAsync)
        }


        mAppTransitionManager?.setRecentAnimRecord(mAppToHomeAnimRecord)

        // Runs when there was no running record to join, or when joining it returned null. Both
        // matrices are reset because the connect path may already have filled them with the
        // window-to-home rotation and its inverse.
        if (anim == null) {
            // Fallback,
            windowToHomeMatrix.reset()
            transformMatrix.reset()
            isOnlyPanoramaTask.element = getAnimStartRectF(currentRectF, windowToHomeMatrix, transformMatrix,
                    startProgress, compatCreator, taskViewSimulator, homeAnimationFactory)
            anim = CustomRectFSpringAnim(currentRectF, targetRect, PointF(1f, 0f),
                    homeAnimationFactory.isViewSupportAsync)
            anim.setStartRadius(proportionalCorner)
            anim!!.setTracking(RectTransformHelper.getTracking(mDp.config().heightPx, targetRect))
        }
        if (homeAnimationFactory.isViewSupportAsync) {
            TransitionJankTracker.createAsyncThreadTracker(LauncherJankManager.JankScene.GO_HOME, anim)
        }

        // The spring never shrinks the window below 30% of the target width. E.g. a 200px-wide
        // target keeps the window at least 60px wide.
        anim!!.setMinWidth(targetRect.width() * 0.3f)
        val activity: BaseQuickstepLauncher? = (mActivity as? Launcher)
        if (activity != null) activity.getAppTransitionManager()?.setIsAppCloseAsyncAniRunning(homeAnimationFactory.isViewSupportAsync)

        if (homeAnimationFactory.canUseWorkspaceItemView()) {
            // Fling velocity is carried into the spring only when a workspace item view can
            // receive the window. Otherwise the spring starts from rest.
            initAnimStartVelocity(anim, velocityPxPerMs)
        } else {
            anim.setVelocity(0f, 0f, 0f, 0f, 0f)
        }
        if (homeAnimationFactory.isBreenoIndicator) {
            BreenoIndicatorAnimationRunner.entryStateAnimSkipEnd()
            BreenoIndicatorAnimationRunner.modifyRectFSpringAnimParams(anim)
            val multiAnimSet = mAppToHomeAnimRecord?.animatorSet
            if (multiAnimSet != null) {
                BreenoIndicatorAnimationRunner.mLastMultiAnimSetId = multiAnimSet.getAnimationId()
            }
        }

        // The wallpaper animation is treated specially when the closing windows are flexible, are
        // only panoramic tasks, or include no valid task at all.
        startWallpaperAnimation("app_exit", (isFlexibleScene
                || PanoramaUtil.isOnlyPanoramaTasks(compatCreator.targetSet)
                        || PanoramaUtil.noAnnyValidTask(compatCreator.targetSet)))

        val handler = taskViewSimulator.orientationState.orientationHandler
        val skipSeaScapeForCompactDisplay = handler == PagedOrientationHandler.SEASCAPE || handler == PagedOrientationHandler.LANDSCAPE
        // When interruption is not supported, reversing is turned off in seascape and landscape,
        // and the caller's flag is ignored.
        if (OplusAnimManager.supportInterruption()) {
            homeAnimationFactory.setReverseDisable(disableReverse)
        } else {
            homeAnimationFactory.setReverseDisable(skipSeaScapeForCompactDisplay)
        }
        homeAnimationFactory.setAnimation(anim)
        val closingWinRect = RectF()
        val startPosition = PointF()

        val activityAnimationToHome = homeAnimationFactory.createActivityAnimationToHome()
        // [0]: icon size, [1]: icon radius
        val iconAnimSize = floatArrayOf(mDp.icon().iconSizePx.toFloat(), -1f)



        iconAnimSize[0] = transformHelper.calculateIconSize(homeAnimationFactory.isCard,
                homeAnimationFactory.isWidget, homeAnimationFactory.isMorphIcon,
                homeAnimationFactory.isBreenoIndicator, transformParams, targetRect, mDp.icon())


        iconAnimSize[1] = cornerHelper.getIconRadius(mContext, homeAnimationFactory.workspaceView,
                iconAnimSize[0], mDp.icon().iconSizePx.toFloat(),
                IconRadiusConfig(
                        homeAnimationFactory.isCard,
                        homeAnimationFactory.isMorphIcon,
                        homeAnimationFactory.isBreenoIndicator,
                        homeAnimationFactory.isAS1x2QueryCard,
                        homeAnimationFactory.isOnePlusTwoCard,
                        homeAnimationFactory.isFolder,
                        homeAnimationFactory.animRecord?.mItemType)
        )
        LogUtils.i("", TAG, "getIconVisualSize:" + iconAnimSize[0] + ", radius:" + iconAnimSize[1] +
                ", homeAnimationFactory.isMorphIcon:" + homeAnimationFactory.isMorphIcon + ", wpView:" + homeAnimationFactory.workspaceView)
        // A synchronous animation cannot draw the floating icon wider than its landing rect, so
        // the icon size is clamped to the target width. Async views are left alone.
        if (!homeAnimationFactory.isViewSupportAsync
                && targetRect.width() < iconAnimSize[0]) {
            LogUtils.i("", TAG, "createAppToHomeAnimation: icon width greater than the float icon width")
            iconAnimSize[0] = targetRect.width()
        }

        (mActivity as? Launcher)?.getWorkspaceScrim()?.setIsOpeningIconBlur(false)
        mAppToHomeAnimRecord?.mIsVerticalClip = transformParams.isVerticalClip
        mAppToHomeAnimRecord?.mIsClipFromLeftOrTop = transformParams.isClipFromLeftOrTop
        mAppToHomeAnimRecord?.mOriginWidth = transformParams.originWidth
        mAppToHomeAnimRecord?.mOriginHeight = transformParams.originHeight
        mAppToHomeAnimRecord?.mIsMorphIcon = transformParams.isMorphIcon
        mAppToHomeAnimRecord?.mFlexibleWindowInfo = lastRunningAnimRecord?.flexibleWindowInfo
        if (!homeAnimationFactory.isViewSupportAsync) transformParams.setSurfaceTransactionApplier(compatCreator.applier)
        val createTransactionHelper = CreateTransactionHelper()
        // Swaps right and bottom so a landscape-shaped closing window is measured as if portrait
        // when the launcher is not landscape and the device is not a large display, or when the
        // launcher display differs from the device display. E.g. a closing rect (0, 0, 2400, 1080)
        // becomes (0, 0, 1080, 2400). The result only feeds the orientation corner calculation.
        val launcherPosition = if (!isLandscape && closeWindowRect.width() > closeWindowRect.height() && !ScreenUtils.isLargeDisplayDevice()
                || ScreenUtils.isLauncherDisplayDiffDeviceDisplay()) {
            val rect = RectF()
            rect[closeWindowRect.left, closeWindowRect.top, closeWindowRect.bottom] = closeWindowRect.right
            rect
        } else closeWindowRect

        cornerHelper.setRadiusByOrientation(false, transformHelper.calculateOrientationHandler(
                transformParams, homeAnimationFactory.isCard, false, displayRotation),
                launcherPosition, iconAnimSize[0], iconAnimSize[1])
        val isScaleShortcut = (homeAnimationFactory.workspaceView?.tag as? WorkspaceItemInfo)?.isShortcutFromFileManager ?: false
        // File-manager shortcuts are scaled instead of clipped, so they end with square corners.
        val endRadius = if (isScaleShortcut) 0f else cornerHelper.endRadius
        anim.setEndRadius(endRadius)


        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, " createAppToHomeAnimation: prepare"
                    + ", defferExecuteAnimation: " + defferExecuteAnimation
                    + ", targetRect: " + targetRect.toShortString()
                    + ", iconRadius: " + iconAnimSize[1] + ", winRadius: " + proportionalCorner
                    + ", iconSize: " + iconAnimSize[0] + ", endRadius: " + endRadius
                    + ", closeWindowRect: " + closeWindowRect
                    + ", rotation: " + displayRotation
                    + ", reverseEnable = " + homeAnimationFactory.isReverseEnable
                    + ", homeAnimationFactory.isViewSupportAsync: " + homeAnimationFactory.isViewSupportAsync
                    + ", handler: " + getOrientationHandler()
                    + ", lastTaskToHome:" + mGestureState.lastTaskTargetChangeToHome)
        }
        val liveTile = RectF(0f, 0f,
                mDp.config().widthPx.toFloat(), mDp.config().heightPx.toFloat())
        // The same break parameter is shared by the anim controller, the record and the update
        // listener, so an interruption seen by one is seen by all.
        val breakParam = RemoteAnimationTargetCompat.BreakParam()
        OplusAnimManager.getAnimController().setRecentsAnimBreakParam(breakParam)

        // set breakParam to mAppToHomeAnimRecord
        mAppToHomeAnimRecord?.mBreakParam = breakParam
        // A speech-assistant gesture with no target plays the cancel animation only when it starts
        // at zero progress. A positive start progress keeps the speech-assistant corner treatment
        // instead.
        val startedByGesture: Boolean = isSpeechAssistantNoTarget() && !OplusAnimManager.supportBreenoTransitionAnim()
        val shouldPlaySpeechCancelAnim = startedByGesture && startProgress == 0f
        val speechAssistantCorner = startedByGesture && startProgress > 0f

        // Special panoramic animation for SWIPE_TO_GONE and SWIPE_TO_EAR
        val panoramaAnimFlg = getPanoramicAnimFlag(panoramicApps!!)
        if (panoramaAnimFlg != null) {
            // Swiping panoramic windows away hides all flexible windows. Each task's thumbnail is
            // refreshed in the background, and the panorama views are cleared so recents reloads
            // the tasks rather than showing stale ones.
            mGestureState.isFlexibleAnimateToGone = panoramaAnimFlg == AnimationFlag.SWIPE_TO_GONE
            if (mGestureState.isFlexibleAnimateToGone) {
                PanoramicReflectUtil.notifyLikelyToHideAllFlexibleWindow()
                for (taskAnimationTarget in panoramicApps) {
                    ResultLogger.log(taskAnimationTarget?.taskId, "updateThumbnail when FlexibleAnimateToGone: ", TAG)
                    taskAnimationTarget?.getRunningTasks()?.firstOrNull()?.let {
                        RecentsModel.INSTANCE.get(mActivity).thumbnailCache
                            .updateThumbnailInBackground(it, null)
                    }
                }
                mPanoramaLayout?.removeAllViews()
                if (mRecentsView != null && mRecentsView!!.isTaskValidated) {
                    mRecentsView?.mModel?.forceReloadedTasks()
                }
            }
            // Only the swipe-to-ear animation carries the finger's vertical velocity.
            // Swipe-to-gone starts from rest.
            val velocityY = if (panoramaAnimFlg == AnimationFlag.SWIPE_TO_EAR) getFlexibleWindowAnimYVelocity(velocityPxPerMs) else 0f
            anim.setFlexibleWindowAnimStartVel(velocityY)
            anim.initFlexibleWindowAnim(panoramaAnimFlg, panoramicApps)
        }
        // True for a bubble icon or a shortcut-container child whose item is neither 1x2 nor 2x1.
        // It is false when the tag is not an ItemInfo.
        val isOneHandCard = (homeAnimationFactory.workspaceView is OplusBubbleTextView
                || homeAnimationFactory.workspaceView?.parent is ShortcutContainer) &&
                ((homeAnimationFactory.workspaceView?.tag as? ItemInfo)?.let {
                    !it.hasGrid1x2()
                            && !it.hasGrid2x1()
                } ?: false)


        anim.setIsHomeSwipe(true)
        anim.addOnUpdateListener(AppToHomeUpdateListener(breakParam, this, transformParams, createTransactionHelper,
                objRef(anim), windowToHomeMatrix, workspaceRect, closeWindowRect, targetRect, shouldPlaySpeechCancelAnim,
                homeAnimationFactory, cornerHelper, liveTile, isFlexibleScene, transformHelper, startPosition,
                speechAssistantCorner, scrollY, closingWinRect, iconAnimSize, unfilteredApps, activityAnimationToHome))
        anim.addAnimatorListener(AppToHomeAnimatorListener(this, homeAnimationFactory, isOnlyPanoramaTask, objRef(anim),
                activityAnimationToHome, compatCreator, createTransactionHelper, transformHelper, unfilteredApps))

        // Register the recents anim to the anim controller
        mRecentsAnimationController?.let {
            OplusAnimManager.getAnimController().addRecentsAnim(anim, it, unfilteredApps)
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        // Play the rect anim in the record's animator set
        mAppToHomeAnimRecord?.animatorSet?.play(anim)
        // The async-started flag is set only after the anim has been handed to the animator set.
        if (homeAnimationFactory.isViewSupportAsync) {
            compatCreator.applier?.setAsyncAnimStarted(true)
        }
        return anim
    }

    /**
     * Works out which end target a swipe gesture lands on, based on velocity, thresholds and the
     * current page, and logs the result.
     */
    override fun calculateEndTarget(
        velocity: PointF?,
        endVelocity: Float,
        isFlingY: Boolean,
        isCancel: Boolean
    ): GestureEndTarget {
        // A transition started from the menu key always ends in recents, ahead of every other
        // check.
        if (transitionFromMenuKey) {
            return GestureEndTarget.RECENTS
        }
        // While the selection state is active, any gesture that is not cancelled ends at home.
        if (RecentsViewAnimUtil.isInSelected && !isCancel) {
            DualBoolLogHelper.log(
                "calculateEndTarget return GestureEndTarget.HOME isInSelected=",
                RecentsViewAnimUtil.isInSelected, ", isCancel=", isCancel, TAG
            )
            return GestureEndTarget.HOME
        }
        val isAllowGoingToNewTaskByTiltAngle: Boolean? =
            (getRecentsView() as? OplusRecentsViewImpl<*, *>)?.isAllowGoingToNewTaskByTiltAngle()
        var runningTaskIndex = -1
        val goingToNewTask =
            if ((mRecentsView != null) && !PanoramaUtil.hasPanoramicWindow()) {
                runningTaskIndex = mRecentsView?.getTaskIndexForId(mGestureState.runningTaskId) ?: -1
                // A running task missing from the recents list still counts as index 0 when its
                // package is hidden by the privacy manager, so the page comparisons below have a
                // valid index to work with.
                if (runningTaskIndex < 0 && mGestureState.runningTask != null && mGestureState.runningTask?.topTask != null) {
                    val taskKey = Task.TaskKey(mGestureState.runningTask?.topTask)
                    if (OplusPrivacyManager.getInstance().isHiddenPkg(taskKey.packageName, taskKey.userId)) {
                        runningTaskIndex = 0
                    }
                }
                // Without animation targets and with the tilt angle not forbidding a new task, the
                // gesture is treated as going to a new task. A false tilt result forces the page
                // checks even without targets.
                if (hasTargets() || isAllowGoingToNewTaskByTiltAngle == false) {
                    // A running task that could not be found in recents never counts as going to a
                    // new task.
                    if (runningTaskIndex < 0) {
                        false
                    } else if (mRecentsView?.nextPage == runningTaskIndex) {
                        false
                    } else if (isAllowGoingToNewTaskByTiltAngle == false) {
                        mRecentsView?.currentPage != runningTaskIndex
                    } else {
                        true
                    }
                } else {
                    true
                }
            } else {
                false
            }
        val currentShift = getCurrentShiftValue()
        // The taskbar threshold asks for 80% of the shift, for example currentShift 0.5 stays
        // below it, while the normal threshold is reached at 0.14.
        val reachedOverviewThreshold: Boolean =
            if (!newOtherActivityConsumeForFlexibleWindow && isUseTaskbarOverviewThreshold(isFlingY)) currentShift >= 0.8f else currentShift >= 0.14f
        // Null when there is no recents view; the check below treats that null like a page change,
        // so overview is skipped.
        val snappingToDifferentPage: Boolean? =
            if (getRecentsView() != null) getRecentsView()?.nextPage != getRecentsView()?.currentPage else null
        val isXFling = ((velocity != null) && abs(velocity.x) > mContext.resources.getDimension(R.dimen.quickstep_fling_threshold_speed))
        val recentsView = mRecentsView
        val centeringOnRunningTask = ((recentsView != null) && (recentsView.getDestinationPage() != recentsView.runningTaskIndex) && (recentsView.runningTaskIndex >= 0))
        val unstashSwipeUpDetector: UnstashSwipeUpDetector? = (mGestureState?.transientTaskbarUnstashSwipeUpDetector)
        val isTransientInterceptingAppSwipeToHome = ((mGestureState != null) && (unstashSwipeUpDetector != null) && unstashSwipeUpDetector.interceptingAppSwipeToHome() && TaskbarStateUtils.isTransientTaskbarPresent())
        var result: GestureEndTarget
        if (!isFlingY) {
            // With a slow or no vertical fling, an unknown page state or a pending page change is
            // enough to skip overview.
            val skipOverviewBecauseWasNotOnHome = goingToNewTask || (snappingToDifferentPage != false)
            result = if (isCancel) {
                GestureEndTarget.LAST_TASK
            } else if (mDeviceState.isFullyGesturalNavMode) {
                if (skipOverviewBecauseWasNotOnHome && isXFling) {
                    if (PanoramaUtil.supportPanoramicFold()) {
                        getEndTargetForTilingState()
                    } else {
                        GestureEndTarget.NEW_TASK
                    }
                } else if (mIsMotionPaused) {
                    // When paused and the tilt angle rules out recents, or the gesture uses three
                    // fingers, a shift below minProgressForOverviewInSwipeSide returns to the last
                    // task instead of recents.
                    if (((getRecentsView() as? OplusRecentsViewImpl<*, *>)?.isAllowGoingToRecentByTiltAngle() == false) || mGestureState.isThreeFingerGesture) {
                        if (skipOverviewBecauseWasNotOnHome && !mGestureState.isThreeFingerGesture) {
                            GestureEndTarget.NEW_TASK
                        } else if (currentShift < this.minProgressForOverviewInSwipeSide) {
                            GestureEndTarget.LAST_TASK
                        } else {
                            GestureEndTarget.RECENTS
                        }
                    } else {
                        GestureEndTarget.RECENTS
                    }
                } else if (skipOverviewBecauseWasNotOnHome) {
                    if (PanoramaUtil.supportPanoramicFold()) {
                        getEndTargetForTilingState()
                    } else {
                        GestureEndTarget.NEW_TASK
                    }
                } else if (!reachedOverviewThreshold) {
                    GestureEndTarget.LAST_TASK
                } else if ((runningTaskIndex >= 0) && (mRecentsView?.nextPage == runningTaskIndex) && (mRecentsView?.currentPage != runningTaskIndex) && (isAllowGoingToNewTaskByTiltAngle != false)) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG,
                            ("calculateEndTarget return " + "GestureEndTarget.LAST_TASK" + " runningTaskIndex=" + runningTaskIndex + ", nextPage=" + mRecentsView?.nextPage + ", CurrentPage=" + mRecentsView?.currentPage)
                        )
                    }
                    GestureEndTarget.LAST_TASK
                } else {
                    GestureEndTarget.HOME
                }
            } else {
                // Outside fully gestural navigation, recents needs both the threshold and a
                // started gesture.
                if (reachedOverviewThreshold && mGestureStarted) {
                    GestureEndTarget.RECENTS
                } else if (goingToNewTask) {
                    GestureEndTarget.NEW_TASK
                } else {
                    GestureEndTarget.LAST_TASK
                }
            }
        } else {
            // A negative endVelocity means the fling is heading up.
            val projectedEndAbove = endVelocity < 0
            // This only counts as a fling to the next page when the horizontal speed beats the
            // vertical one. It relies on velocity being non-null whenever isFlingY is true.
            val flingToRightPage = goingToNewTask && (abs(velocity!!.x) > abs(endVelocity))
            result = if (mDeviceState.isFullyGesturalNavMode && projectedEndAbove) {
                // When the transient taskbar catches the swipe home, the gesture goes back to the
                // app it started from, which is the new task if the previous gesture went to one.
                if (isTransientInterceptingAppSwipeToHome) {
                    if ((mGestureState as? OplusGestureState)?.isPreviousGestureToNewTask == true) {
                        GestureEndTarget.NEW_TASK
                    } else {
                        GestureEndTarget.LAST_TASK
                    }
                } else if (isPassedSwipeThresholdToHome && mGestureState.isThreeFingerGesture) {
                    GestureEndTarget.HOME
                } else if (isUpInGoHomeRegion(mUpPos) && !mGestureState.isThreeFingerGesture) {
                    GestureEndTarget.HOME
                } else if (flingToRightPage) {
                    GestureEndTarget.NEW_TASK
                } else if (mGestureState.isThreeFingerGesture) {
                    GestureEndTarget.LAST_TASK
                } else if ((runningTaskIndex >= 0) && (mRecentsView?.nextPage == runningTaskIndex) && (mRecentsView?.currentPage != runningTaskIndex) && (isAllowGoingToNewTaskByTiltAngle != false)) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG,
                            ("calculateEndTarget return " + "GestureEndTarget.LAST_TASK" + " runningTaskIndex=" + runningTaskIndex + ", nextPage=" + mRecentsView?.nextPage + ", CurrentPage=" + mRecentsView?.currentPage)
                        )
                    }
                    GestureEndTarget.LAST_TASK
                } else {
                    GestureEndTarget.HOME
                }
            } else if (projectedEndAbove) {
                // Three-finger upward flings outside full gestural mode never open recents.
                if (mGestureState.isThreeFingerGesture) {
                    if (!reachedOverviewThreshold && flingToRightPage) {
                        GestureEndTarget.NEW_TASK
                    } else {
                        GestureEndTarget.LAST_TASK
                    }
                } else if (!reachedOverviewThreshold && flingToRightPage) {
                    GestureEndTarget.NEW_TASK
                } else {
                    GestureEndTarget.RECENTS
                }
            } else if (!goingToNewTask && !centeringOnRunningTask) {
                GestureEndTarget.LAST_TASK
            } else {
                if (PanoramaUtil.supportPanoramicFold()) {
                    getEndTargetForTilingState()
                } else {
                    GestureEndTarget.NEW_TASK
                }
            }
        }
        // The empty-recents message is hidden for every result except RECENTS.
        if ((getRecentsView() != null) && (getRecentsView() is OplusRecentsViewImpl<*, *>)) {
            (getRecentsView() as? OplusRecentsViewImpl<*, *>)?.setForceHideEmptyMessage(result != GestureEndTarget.RECENTS)
        }
        // On panoramic devices a LAST_TASK or NEW_TASK result is turned into HOME whenever one of
        // the checks below holds; other results pass through untouched.
        if (PanoramaUtil.supportPanoramic() && ((result == GestureEndTarget.LAST_TASK) || (result == GestureEndTarget.NEW_TASK))) {
            // Shared by both checks, so a missing animation target redirects LAST_TASK and NEW_TASK alike
            val noValidatedAnimaTargets =
                SingleLauncherAppPredicate()
            val panoramicCheck = hashMapOf<String, Predicate<OplusBaseSwipeUpHandler<*, *, *>>>(
                Pair(
                    "onlyPanoramaTargetsAnimatingToTileLayout",
                    PanoramaDraggingPredicate()
                ),
                Pair(
                    "newOtherActivityConsumeForFlexibleWindowNotReady",
                    FlexibleWindowConsumePredicate()
                ),
                Pair(
                    "noValidatedAnimTargetsLastTask",
                    noValidatedAnimaTargets
                )
            )
            val panoramicNewTaskCheck = hashMapOf<String, Predicate<OplusBaseSwipeUpHandler<*, *, *>>>(
                Pair(
                    "noValidatedAnimTargetsNewTask",
                    noValidatedAnimaTargets
                )
            )
            val predicateMap = when (result) {
                GestureEndTarget.LAST_TASK  -> panoramicCheck
                GestureEndTarget.NEW_TASK   -> panoramicNewTaskCheck
                else                        -> null
            }
            // HashMap iteration order is unspecified, so when several LAST_TASK checks hold, which
            // key gets logged is not fixed; the outcome is HOME either way, and
            // lastTaskTargetChangeToHome is set before result is overwritten.
            predicateMap?.entries?.firstOrNull { it.value.test(this) }?.run {
                mGestureState.lastTaskTargetChangeToHome = true
                LogUtils.i(
                    "",
                    TAG,
                    "calculateEndTarget redirect to HOME from $result.. [${key}]"
                )
                result = GestureEndTarget.HOME
            }
        }
        if (LogUtils.isLoggableInfo()) LogUtils.i(
            "", TAG, ("calculateEndTarget: " + "endTarget=" + result.name + ", runningTaskId=" + mGestureState?.runningTaskId + ", nextPage=" + mRecentsView?.nextPage + ", hasTargets=" + mRecentsAnimationTargets?.hasTargets() + ", velocity=" + velocity + ", endVelocity=" + endVelocity + ", isPassedSwipeThresholdToHome=" + isPassedSwipeThresholdToHome + ", isFlingY=" + isFlingY + ",isXFling=" + isXFling + ",mUpPos=" + mUpPos + ", isInGoHomeRegion: " + this.isUpInGoHomeRegion(
                mUpPos
            ) + ", isCancel=" + isCancel + ", goingToNewTask=" + goingToNewTask + ", reachedOverviewThreshold=" + reachedOverviewThreshold + ", mGestureStarted=" + mGestureStarted + ", shiftValue=" + mCurrentShift.value + ", currentShift=" + currentShift + ", isThreeFingerGesture=" + mGestureState.isThreeFingerGesture + ", snappingToDifferentPage=" + snappingToDifferentPage + ", runningTaskIndex=" + runningTaskIndex + ", mIsMotionPaused=" + mIsMotionPaused + ", minProgressForOverviewInSwipeSide=" + this.minProgressForOverviewInSwipeSide + ", isCenteredOnNewTask=" + centeringOnRunningTask + ", mCanSlowSwipeGoHome=" + mCanSlowSwipeGoHome + ", transientTaskbarInterceptingAppSwipeToHome=" + isTransientInterceptingAppSwipeToHome
        ))
        // When overview is disabled, a RECENTS result falls back to LAST_TASK; this check runs
        // after the log above, so the logged endTarget can still read RECENTS.
        if (mDeviceState.isOverviewDisabled() && ((result == GestureEndTarget.RECENTS) || (result == GestureEndTarget.LAST_TASK))) {
            return GestureEndTarget.LAST_TASK
        }
        return result
    }

    fun createWindowAnimToClientHome(startProgress: Float,
                                     velocityPxPerMs: PointF, homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
                                     iconSurfaceInfo: IconSurfaceInfoWrapper?,
                                     homeAnim: AnimatorPlaybackController,
                                     connectedAnim: CustomRectFSpringAnim?, animRecord: ClientAnimationRecord): CustomRectFSpringAnim {
        updateScrimIfNeed(false, false)
        val useAsyncAnim = OplusBaseAppTransitionHelper.supportAsyncTransition()
        // Only item type 0 counts as an app item, which feeds the distort-scale decision; a null
        // icon info gives false.
        val isAppItem = iconSurfaceInfo?.info?.itemType == 0
        val displayedWindowFullRectF = RectF(0f, 0f, mDp.config().widthPx.toFloat(), 1f * mDp.config().heightPx)
        val windowRadiusHelper = OplusDynamicSmoothCornerHelper(AnimationSceneForRadius.SWIPE_TO_CLIENT_HOME)
        windowRadiusHelper.setWindowRadiusByScene(true, mActivity)
        val endRect = IntegrationRemoteAnimUtil.getIconRectF(iconSurfaceInfo?.info, mDp)
        val startRect = RectF()

        val transformParams = mRemoteTargetHandles[0].transformParams
        val taskViewSimulator = mRemoteTargetHandles[0].taskViewSimulator
        val unfilteredApps = transformParams.targetSet.unfilteredApps
        val panoramicApps = transformParams.targetSet.panoramicApps
        taskViewSimulator.checkAndUpdateDeviceProfile(mActivityInterface.createdActivity?.deviceProfile)
        val windowToHomeMatrix = Matrix()
        val homeToWindowMatrix = Matrix()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "createWindowAnimToClientHome: startProgress = " + startProgress + ", ConnectAnim=" + connectedAnim)
        }
        val windowAnim: CustomRectFSpringAnim
        var animStartRectResult = false
        // A connected spring is reused as-is, keeping its own start rect, so window motion
        // continues from the running animation rather than restarting.
        if (connectedAnim != null) {
            taskViewSimulator.applyWindowToHomeRotation(windowToHomeMatrix)
            // The home-to-window matrix is the inverse of window-to-home; it maps the closing
            // window bounds into scaleRectF further down.
            windowToHomeMatrix.invert(homeToWindowMatrix)
            homeAnimationFactory.applyTaskFullRect(homeToWindowMatrix)
            connectedAnim.setAsyncStart(useAsyncAnim)
            startRect.set(connectedAnim.startRect)
            windowAnim = connectedAnim
        } else {
            // With no connected spring, the start rect and both rotation matrices are computed
            // here; the returned flag is handed to the animator listener.
            animStartRectResult = getAnimStartRectF(startRect, windowToHomeMatrix, homeToWindowMatrix, startProgress, transformParams!!, taskViewSimulator!!, homeAnimationFactory)
            windowAnim = CustomRectFSpringAnim(startRect, endRect, PointF(1.0f, 0f), useAsyncAnim)
            windowAnim.setStartRadius(windowRadiusHelper.startRadius)
            windowAnim.setTracking(RectTransformHelper.getTracking(mDp.config().heightPx, endRect))
        }
        val closingSourceWinBounds = getClosingSourceWinBounds(unfilteredApps!!)

        // Both rotations are read here but not used further
        val deviceRotation = DisplayController.INSTANCE.get(mActivity).info.rotation
        val windowRotation = mActivity.display.rotation
        val type = CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME
        val closingRectTransformHelper = RectTransformHelper(closingSourceWinBounds, type)
        val closingParams = RectTransformHelper.TransformParams()
        closingParams.setOriginHeight(endRect.height())
        closingParams.setOriginWidth(endRect.width())

        val rotationState = mDeviceState.rotationTouchHelper.getDisplayRotation()
        closingRectTransformHelper.getWindowCropStrategy(closingParams, endRect,
            rotationState, homeAnimationFactory.isWidget)
        closingParams.isCropHeight = IntegrationRemoteAnimUtil.isCropHeightForClient(closingParams, iconSurfaceInfo?.info)

        // Only for the synchronous path do closing params get the transform applier; the async
        // path leaves it unset.
        if (!useAsyncAnim) {
            closingParams.surfaceTransactionApplier = transformParams.applier
        }

        val finalRadius = windowRadiusHelper.getIconRadius(mDp, iconSurfaceInfo)
        val scaleRectF = RectF()
        homeToWindowMatrix.mapRect(scaleRectF, closingSourceWinBounds)
        // The end radius depends on the scaled source bounds against the icon rect, so scaleRectF
        // must be mapped before this call.
        windowRadiusHelper.setRadiusByOrientation(false, scaleRectF, endRect,
            finalRadius, windowRadiusHelper.startRadius)
        windowAnim.setEndRadius(windowRadiusHelper.endRadius)
        windowAnim.mLimitRadioFlag = true

        // The spring never shrinks the window below 30% of the icon width, e.g. a 150px-wide icon
        // rect gives a 45px minimum.
        windowAnim.setMinWidth(endRect.width() * 0.3f)

        if (LogUtils.isLoggableInfo()) {
            LogUtils.d("", TAG, "createWindowAnimToClientHome, rotation=" + rotationState
                    + " iconRadius=" + finalRadius + ", displayedWindowFullRectF=" + closingSourceWinBounds
                    + ", " + ScreenUtils.isLauncherDisplayDiffDeviceDisplay())
        }
        val iconSurface = iconSurfaceInfo?.info?.iconSurface
        // Start velocity is seeded only when an icon surface exists to land on.
        if (iconSurface != null) {
            initAnimStartVelocity(windowAnim, velocityPxPerMs)
        }
        // Any panoramic app gives the spring its own vertical start velocity for the flexible
        // window animation.
        if (panoramicApps.size > 0) {
            windowAnim.flexibleWindowAnimStartVel = getFlexibleWindowAnimYVelocity(velocityPxPerMs)
        }
        homeAnimationFactory.setAnimation(windowAnim)
        val createTransactionHelper = CreateTransactionHelper()
        val alphaEndRect = RectF()
        val isPixelExtendedIcon = IntegrationRemoteAnimUtil.isPixelExtendedIcon(iconSurfaceInfo?.info)
        val isDistortScale = (
                LauncherRemoteAnimUtil.isDistortScale(isAppItem, false, false, false, true))
        var iconLayerUpdater = IconLayerUpdater(type, null, null, isDistortScale, false)
        iconLayerUpdater.updateDistortScaleRadius(isPixelExtendedIcon, iconSurfaceInfo?.info?.itemType)

        // A workspace view in morph form replaces the layer updater with one that always distorts
        // scale, overriding the app-item check.
        if ((homeAnimationFactory.workspaceView is IMorphIconView)
                && ((homeAnimationFactory.workspaceView as IMorphIconView).isMorphForm())) {
            iconLayerUpdater = IconLayerUpdater(type, null, null, true, false)
        }
        iconLayerUpdater.clientAnim = true

        // A null flag means panoramic windows get no flexible animation.
        val animFlag = getPanoramicAnimFlag(panoramicApps!!)
        if (animFlag != null) {
            windowAnim.initFlexibleWindowAnim(animFlag, panoramicApps)
        }
        windowAnim.addOnUpdateListener(WindowAnimToClientHomeUpdateListener(this, objRef(windowAnim), closingParams,
            windowToHomeMatrix, alphaEndRect, createTransactionHelper, homeAnim, closingRectTransformHelper, animRecord,
            windowRadiusHelper, endRect, displayedWindowFullRectF, objRef(iconLayerUpdater), isPixelExtendedIcon, unfilteredApps, scaleRectF))
        windowAnim.addAnimatorListener(WindowAnimToClientHomeAnimatorListener(boolRef(animStartRectResult), this))
        // Marked as started before handing off, so the applier knows an async animation now owns
        // the surfaces.
        transformParams.applier?.setAsyncAnimStarted(true)
        // With no recents controller the spring is not registered with the anim manager; a
        // non-null client proxy means the animation runs without the wallpaper.
        mRecentsAnimationController?.let {
            val withoutWallpaper = mClientAnimProxy != null
            OplusAnimManager.getAnimController().addRecentsAnim(windowAnim, it, unfilteredApps, withoutWallpaper)
        }
        // The type-specific parameters are applied last, after every listener and radius is set.
        windowAnim.setAnimParamByType(type)
        return windowAnim
    }

    private fun createWindowAnimationToAssistantScreen(startProgress: Float, velocityPxPerMs: PointF,
                                                       homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory)
            : CustomRectFSpringAnim {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#createWindowAnimationToAssistantScreen")
        updateScrimIfNeed(false, false)
        // This is null when the activity is not a Launcher or its overlay manager is another type.
        // Every later use is null-guarded.
        val launcherCallbacks = (mActivity as? Launcher)?.getOverlayManager() as? LauncherCallbacksImp
        if (FeatureOption.getSAssistantAlphaAnimationVersion() < 1
                && AssistantScreenState.isOnAssistantScreen() && launcherCallbacks != null) {
            launcherCallbacks.onViewAlphaChanged(0f)
        }
        // Assumes mActivity is a Launcher whenever the assistant screen is showing. The cast
        // throws otherwise.
        if (AssistantScreenState.isOnAssistantScreen()) {
            (mActivity as com.android.launcher.Launcher).workspace.scrollToAssistantScreenWithoutScroll()
        }

        val animationController = homeAnimationFactory.createActivityAnimationToHome()
        val startRectF = RectF()
        val transformParams = mRemoteTargetHandles[0].getTransformParams()
        val taskViewSimulator = mRemoteTargetHandles[0].getTaskViewSimulator()
        var targetSet = mRemoteTargetHandles[0].getTransformParams().getTargetSet()
        val allApps = targetSet.unfilteredApps
        var targetRect = RemoteAnimationUtil.getTargetRectByTargets(allApps)

        // Without app targets the rect from the targets is empty, so the factory's window target
        // is used and the spring never animates toward a zero-size rect.
        if (targetRect.isEmpty) {
            targetRect = homeAnimationFactory.getWindowTargetRect()
            LogUtils.i("", TAG, "targetRect is empty, new targetRect:$targetRect")
        }
        // 判断是否存在关闭的应用
        val hasClosingApp = hasClosingApps(allApps)
        val openingAppsLeash = TaskViewCommonUtils.getOpeningAppsLeash(allApps)
        var fadeWithThumbnail = false
        val matrix = Matrix()
        val matrixV1 = Matrix()
        val closingWindowLeash = getClosingSourceWinBounds(allApps)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "createNewWindowAnimationToAssistantScreen: startProgress = $startProgress")
        }

        // An animation still running continues from its current rect. Only a fresh start computes
        // the start rect and matrices, so fadeWithThumbnail stays false when continuing.
        if (!continueLastAnimIfNeeded(startRectF)) {
            fadeWithThumbnail = getAnimStartRectF(
                    startRectF, matrix, matrixV1, startProgress, transformParams,
                    taskViewSimulator, homeAnimationFactory
            )
        }
        val rotation = DisplayController.INSTANCE.get(mActivity).getInfo().rotation
        val orientationHandler = TaskViewCommonUtils.getPagedOrientationHandler(
                mActivity.display.rotation, rotation, mSwipeUpHandlerExt.getPagedOrientationHandler(startRectF))
        val rotationValue = orientationHandler.rotation
        val deviceProfile = mActivity.deviceProfile
        val iconLeash = AssistantScreenRemoteAnimUtil.getIconLeash(allApps, openingAppsLeash, openingAppsLeash,
                rotationValue, deviceProfile) //获取浮动图标
        val transPoint = PointF()
        val animParams = FloatArray(3)
        // animParams holds icon size, target icon radius and card padding, in that order. The size
        // falls back to a fixed width when no floating icon is found.
        animParams[0] = if (iconLeash != null) iconLeash.width.toFloat() else 478f
        val windowHandler = OplusDynamicSmoothCornerHelper(AnimationSceneForRadius.ASSISTANT_SCREEN_SPRING_CLOSING)
        windowHandler.setWindowRadiusByScene(true, mContext)
        animParams[1] = windowHandler.getIconRadius(mContext, iconLeash != null)  //目标半径
        val resources = mContext?.resources
        animParams[2] = resources!!.getDimensionPixelSize(R.dimen.assistant_screen_card_padding).toFloat()
        // The icon size is clamped to the target rect width, but only when a real icon leash
        // exists.
        if (targetRect.width() < animParams[0] && iconLeash != null) {
            LogUtils.i("", TAG, "createNewWindowAnimationToAssistantScreen: icon width greater than the float icon width")
            animParams[0] = targetRect.width()
        }

        // 计算并实例化动画
        val isOffsetState = OplusScreenDragUtil.isOffsetState()
        // In the screen-drag offset state, corners start square and the progressive radius is also
        // forced to 0.
        val windowRadius = if (isOffsetState) 0f else RoundCornerLoader.get(mContext).screenRoundCornerRadiusPx.toFloat()
        val scaleAnim = CustomRectFSpringAnim(startRectF, targetRect,
                PointF(1.0f, 0.0f), homeAnimationFactory.isViewSupportAsync()
        )

        scaleAnim.setStartRadius(windowRadius)
        scaleAnim.setTracking(RectTransformHelper.getTracking(
                mDp.config().heightPx, targetRect)
        )
        // The spring is not allowed to shrink below 30% of the target width.
        scaleAnim.setMinWidth(0.3f * targetRect.width())
        initAnimStartVelocity(scaleAnim, velocityPxPerMs)

        // 获取当前direction
        val orientation = mSwipeUpHandlerExt.getAnimOrientationHandler(closingWindowLeash, startRectF, targetRect)
        val progressWindowRadius = if (isOffsetState) 0f else orientationHandler.calculateWindowRadiusToHome(
                closingWindowLeash, animParams[0], animParams[1])
        val isLandscape = (orientation.first == PagedOrientationHandler.LANDSCAPE
                || orientation.first == PagedOrientationHandler.SEASCAPE)
        var isInputConsumerDisable = false
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, StringBuilder()
                    .append("createNewWindowAnimationToAssistantScreen: prepare")
                    .append("\ndefferExecuteAnimation: ")
                    .append(defferExecuteAnimation)
                    .append("\ntargetRect: ")
                    .append(targetRect.toShortString())
                    .append("\nstartRect: ")
                    .append(startRectF.toShortString())
                    .append("\ncloseWindowRect: ")
                    .append(closingWindowLeash.toShortString())
                    .append("\niconRadius: ")
                    .append(animParams[1])
                    .append("\nwinRadius: ")
                    .append(windowRadius)
                    .append("\niconSize: ")
                    .append(animParams[0])
                    .append("\nprogressWindowRadius: ")
                    .append(progressWindowRadius)
                    .append("\nisLandscape: ")
                    .append(isLandscape)
                    .toString()
            )
        }
        val assistantBounds = getClosingSourceWinBounds(allApps)
        val animType = CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME_ASSISTANT
        val mRectTransformHelper = RectTransformHelper(assistantBounds, animType)
        val mTransformParams = RectTransformHelper.TransformParams()
        mTransformParams.setOriginHeight(targetRect.height())
        mTransformParams.setOriginWidth(targetRect.width())
        val displayRotation = mDeviceState.rotationTouchHelper.displayRotation
        mRectTransformHelper.getWindowCropStrategy(
                mTransformParams, targetRect, displayRotation, homeAnimationFactory.isWidget()
        )
        mRectTransformHelper.initIconCropStrategy(
                mTransformParams, homeAnimationFactory.isWidget()
        )
        // Async-capable views apply surfaces themselves. Otherwise the transform params reuse the
        // remote target's applier so updates stay synchronized with it.
        if (!homeAnimationFactory.isViewSupportAsync()) {
            mTransformParams.setSurfaceTransactionApplier(transformParams.getApplier())
        }
        val animationOrientationHandler = mRectTransformHelper.calculateOrientationHandler(
                mTransformParams, true, true, displayRotation
        )
        // A landscape-shaped window outside landscape mode gets its width and height swapped
        val radiusBounds = if (!isLandscape && assistantBounds.width() > assistantBounds.height()
                && !ScreenUtils.isLargeDisplayDevice()) {
            val bounds = RectF()
            bounds[assistantBounds.left, assistantBounds.top, assistantBounds.bottom] = assistantBounds.right
            bounds
        } else {
            assistantBounds
        }
        windowHandler.setRadiusByOrientation(false, animationOrientationHandler, radiusBounds,
                animParams[0], animParams[1])
        // The end radius comes from the orientation-aware radius setup just above, so that call
        // must run before this line.
        scaleAnim.setEndRadius(windowHandler.endRadius)
        scaleAnim.mLimitRadioFlag = true
        val createTransactionHelper = CreateTransactionHelper()
        val curWindowRectF = RectF()
        OplusLauncherRadiusWeightHelper()
        var iconLayerUpdater = IconLayerUpdater(animType,
                null, null, false, false)
        // A workspace view in morph form uses the plain SWIPE_TO_HOME icon layering instead of the
        // assistant variant.
        if (homeAnimationFactory.getWorkspaceView() is IMorphIconView
                && (homeAnimationFactory.getWorkspaceView() as IMorphIconView).isMorphForm()) {
            iconLayerUpdater = IconLayerUpdater(
                    CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME, null,
                    null, true, false
            )
        }
        val isSupportAssistantOnePix = AssistantScreenRemoteAnimUtil.supportAssistantOnePix(mActivity)
        // Quick search box handling applies only when no floating icon leash was found.
        val isQuickSearchBox = OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg,
                mClosingTopActivityComponent) && iconLeash == null

        scaleAnim.addOnUpdateListener(object : CustomRectFSpringAnim.OnAnimUpdateListener {
            override fun onUpdate(currentRect: RectF, progress: Float, radio: Float, radius: Float, alpha: Float, blur: Float) {
                // A NaN progress or an invalid rect means the spring can no longer produce a
                // usable frame, so the else branch logs it and jumps the animation to its end
                // instead of applying a broken transform.
                if (!progress.isNaN() && !this@OplusBaseSwipeUpHandler.isInvalidRectF(currentRect)) {
                    var windowAlpha = alpha
                    mTransformParams.setProgress(progress)
                    // The spring runs in the start rect's space; matrix maps each frame into
                    // window space, and all progress, scale and translation below are computed
                    // from curWindowRectF, not currentRect.
                    matrix.mapRect(curWindowRectF, currentRect)
                    // Progress toward home is measured by width between the closing window and the
                    // target. For example, a 1000px window shrinking to a 200px target gives 0.5
                    // once the mapped width reaches 600px.
                    val toHomeProgress = Utilities.getProgress(
                            curWindowRectF.width(), assistantBounds.width(), targetRect.width())
                    // The launcher-side home animation is driven by the same fraction, so the
                    // workspace and the window move in step.
                    animationController.setPlayFraction(toHomeProgress)
                    val transaction = createTransactionHelper.createSurfaceTransaction()
                    if (AssistantScreenState.supportBackAnimation()) {
                        AssistantScreenState.updateBackProgress(Utilities.mapToRange(toHomeProgress, 0f, 1f, 0f, 1f,
                                Interpolators.ASSISTANT_SCREEN_BACK), false)
                    } else if (FeatureOption.getSAssistantAlphaAnimationVersion() < 1
                            && AssistantScreenState.isOnAssistantScreen()) {
                        launcherCallbacks?.onViewAlphaChanged(toHomeProgress)
                    }
                    // Quick search box closes with no floating icon. It skips the radius, scale
                    // and icon work and only fades the window, raised above the other layers.
                    if (isQuickSearchBox && (mRecentsView != null)) {
                        val currentClosingTarget = closingTarget
                        // The leash is checked here, but getClosingTarget() is called again below,
                        // so the value can be read twice within one frame.
                        if (currentClosingTarget != null && currentClosingTarget.leash != null) {
                            SurfaceTransactionApplier(mRecentsView!!).apply {
                                val transactionClosing = SurfaceTransaction()
                                transactionClosing.forSurface(closingTarget?.leash).setLayer(Int.MAX_VALUE)
                                scheduleApply(transactionClosing)
                            }
                        }
                        // If recents has scrolled away from the running task, the spring's own
                        // alpha is used. Otherwise the window fades from 1 to 0 with progress.
                        if (mRecentsView?.currentPage != mRecentsView?.runningTaskIndex) {
                            mTransformParams.setAlpha(windowAlpha)
                        } else {
                            mTransformParams.setAlpha(Utilities.mapToRange(progress, 0f, 1f, 1f, 0f,
                                    Interpolators.ACCEL_0_75))
                        }
                    } else {
                        val radiusRate = windowHandler.getRadiusWeightByWidth(
                                currentRect.width(), targetRect.width().toInt(), startRectF.width().toInt(), false, progress)
                        mTransformParams.setWindowRadiusWeight(radiusRate[0])
                        mTransformParams.setIconRadiusWeight(radiusRate[1])

                        val scale = mRectTransformHelper.calculateWindowScale(
                                mTransformParams, curWindowRectF, true)
                        // Translation is the offset of the mapped rect's top-left from the closing
                        // window's bounds, because the surface is positioned relative to where the
                        // window started.
                        transPoint[curWindowRectF.left - assistantBounds.left] = curWindowRectF.top - assistantBounds.top
                        // Only when a floating icon exists is the window alpha recomputed from the
                        // transform params. Without one it keeps the spring's alpha.
                        if (iconLeash != null) {
                            windowAlpha = RectTransformHelper.calculateWindowAlpha(mTransformParams, false)
                        }
                        // Once the animation reverses back to open, the workspace scroll no longer
                        // applies, so no extra x translation is added.
                        val xTranslation = if (!scaleAnim.isReverseToOpen()) homeAnimationFactory.calculateScrollX(windowAlpha) else 0
                        // The offset is zero when assistScrollProgress is 1 and grows to minus one
                        // full assistant screen width as it falls to 0.
                        val offsetX = (AssistantScreenRemoteAnimUtil.HomeAnimation.assistScrollProgress
                                - 1.0f) * AssistantScreenRemoteAnimUtil.asstScreenWidth
                        mTransformParams.setWorkspaceScrollOffset(xTranslation)
                        mTransformParams.setX(transPoint.x + xTranslation + offsetX)
                        mTransformParams.setY(transPoint.y)
                        mTransformParams.setAlpha(windowAlpha)
                        mTransformParams.setRadius(radius)
                        mTransformParams.setBaseAppRadius(radius)
                        mTransformParams.setScale(scale)
                        mTransformParams.setRadio(radio)
                        iconLayerUpdater.updateClientIconSurface(currentRect, mTransformParams,
                                transaction, false, iconLeash, isSupportAssistantOnePix)
                    }
                    // The last flag is false for quick search box, matching the branch above where
                    // icon and radius handling were skipped.
                    mRectTransformHelper.applySurfaceParams(mTransformParams,
                            allApps, 1, transaction, null, curWindowRectF,
                            !isQuickSearchBox)
                    // System UI flags must be changed on the main thread. The frame values are
                    // captured now, but the check for cancel and launch runs when the task
                    // executes, so a frame queued before a cancel is dropped.
                    Executors.MAIN_EXECUTOR.execute {
                        if (!scaleAnim.hasCanceled() && (!mLaunched ||
                                        !OplusAnimManager.supportInterruption())) {
                            // When the gesture ends at HOME, the larger of this progress and the
                            // current shift is used, so the flags never move back behind the
                            // gesture.
                            updateSysUiFlags(if (mGestureState.endTarget == GestureState
                                            .GestureEndTarget.HOME) Math.max(toHomeProgress, mCurrentShift.value)
                                    else toHomeProgress)
                        }
                    }
                    if (FeatureOption.getSIsSupportSwipeUpToAssistantAnimationOptimize() && hasClosingApp) {
                        // The input consumer is disabled at most once, on the first frame that
                        // reaches exactly 1.0. isInputConsumerDisable is captured per animation,
                        // not per frame.
                        if (!isInputConsumerDisable && progress == 1.0f) {
                            isInputConsumerDisable = true
                            mRecentsAnimationController?.disableInputConsumer()
                        }
                    }
                } else {
                    LogUtils.w("", TAG, "onUpdate: invalid currentRect = $currentRect")
                    scaleAnim.skipToEnd()
                }
            }
        })

        // The listener gets the same icon, callbacks and controller as the update path, so start
        // and end handling match the per-frame state.
        scaleAnim.addAnimatorListener(AssistantScreenAnimatorListener(this, iconLeash,
                launcherCallbacks, boolRef(fadeWithThumbnail), animationController,
                hasClosingApp, homeAnimationFactory)
        )
        // The anim type is set after all listeners are attached and just before the spring is
        // returned, so the caller starts an already configured spring.
        scaleAnim.setAnimParamByType(animType)
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        return scaleAnim
    }

    /**
     * Finds the workspace view for the given launch cookies and running task view.
     */
    abstract fun findWorkspaceView(
            launchCookies: ArrayList<IBinder>,
            runningTaskView: TaskView
    ): View?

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
                // The clamped factor drives the recents scale progress of the launcher transition.
                handler.updateRecentsViewScaleProgress(factor)
            }

            override fun get(handler: OplusBaseSwipeUpHandler<*, *, *>): Float {
                return handler.recentsViewScaleProgress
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

        private const val RECENTS_VIEW_ALPHA_MULTIPLIER = 0.25f

        private fun checkAnimToHomePremiseFailed(impl: OplusBaseSwipeUpHandler<*, *, *>) {
            LogUtils.e(impl.TAG, "createAppToHomeAnimation fail because mActivity is null")
            val launcher = com.android.launcher.Launcher.getLauncher(impl.mContext)
            // The recents animation is finished before blur, alpha and scale are forced to their
            // resting values (blur 0, alpha 1, scale 1) without animating, so the desktop is
            // usable even though no home animation ran.
            impl.mTaskAnimationManager.finishRunningRecentsAnimation(true)
            val mDepthController = launcher?.depthController
            val mDragLayer = launcher?.dragLayer
            mDepthController?.depthAnimImpl?.apply {
                setWallpaperBlurWithoutAnim(0f)
                setIconBlurWithoutAnim(0f)
            }
            mDragLayer?.animationImpl?.apply { setAlphaWithoutAnim(1f)
                setScaleWithoutAnim(1f)
            }
        }

        /**
         * Static entry points that forward to the instance step methods.
         */
        @JvmStatic
        fun finishCurrentTransitionToRecents2(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            handler.finishCurrentTransitionToRecentsStep(handler)
        }

        @JvmStatic
        fun notifyInterceptKeyEvent2(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            handler.notifyInterceptKeyEventStep(handler)
        }

        private fun finishRecentsAnimationWhenGoHomeAction(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>, success: Boolean) {
            if (!swipeUpHandler.shouldCancelRecentsAnimaiton) {
                return
            }
            if (swipeUpHandler.mRecentsAnimationController != null) {
                LogUtils.i(swipeUpHandler.TAG, "finish recents animation to home")
                if (!success) {
                    RecentsViewAnimUtil.setRecentsAnimEndingByHomeKey(true)
                    swipeUpHandler.isInterceptByHomeKeyPressed = true
                }

                // Finishing the running recents animation comes before cancelling the current
                // animation and reporting the cancel with an empty map, so the cancel callbacks
                // run against an already finished controller.
                swipeUpHandler.mTaskAnimationManager?.finishRunningRecentsAnimation(true)
                swipeUpHandler.cancelCurrentAnimation()
                swipeUpHandler.onRecentsAnimationCanceled(
                    HashMap()
                )
                RecentsViewAnimUtil.setRecentsAnimEndingByHomeKey(false)
            }
        }

        private fun finishToHomeAction1(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            swipeUpHandler.mStateCallback.setStateOnUiThread(AbsSwipeUpHandler.STATE_CURRENT_TASK_FINISHED)
        }

        private fun finishToHomeAction2(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            swipeUpHandler.mStateCallback.setStateOnUiThread(AbsSwipeUpHandler.STATE_CURRENT_TASK_FINISHED)
        }

        private fun finishToHomeAction3(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            swipeUpHandler.mStateCallback.setStateOnUiThread(AbsSwipeUpHandler.STATE_CURRENT_TASK_FINISHED)
        }

        private fun finishToHomeAction4(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            swipeUpHandler.mStateCallback.setStateOnUiThread(AbsSwipeUpHandler.STATE_CURRENT_TASK_FINISHED)
            // The finished state is set even when there is no activity; only the permission dialog
            // or toast is skipped in that case.
            val launcher = swipeUpHandler.mActivity ?: return
            // Without card permission the user is asked for it; with permission the high
            // temperature toast is shown instead.
            if (!CardPermissionManager.getInstance().isPermissionAllowed) {
                OnePuttUtils.launchOnePuttPermissionDialog(launcher)
            } else {
                OnePuttUtils.showHighTemperatureToast(launcher)
            }
        }

        private fun finishToRecentsAction1(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            swipeUpHandler.superFinishCurrentTransitionToRecents()
        }

        private fun finishToRecentsAction2(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>): Boolean {
            return swipeUpHandler.isPostDrawCanceled()
        }

        @JvmStatic
        private fun endTransitionAndRunningWindowAnimAction(swipeUpHandler: OplusBaseSwipeUpHandler<*,*,*>) {
            // Ends an in-flight launcher state transition before resetting animation state, and
            // detaches windowAnimListener so it does not fire for the already ended to-recents
            // animator set.
            val launcher = swipeUpHandler.mActivity as? Launcher
            val stateManager = launcher?.stateManager
            if (stateManager?.isInTransition == true) {
                stateManager.endTransition()
            }
            swipeUpHandler.resetCurrentAnimationState()
            swipeUpHandler.mToRecentsAnimRecord?.animatorSet?.removeListener(swipeUpHandler.windowAnimListener)
        }

        @JvmStatic
        private fun executeFinishRecentsLaunchTaskAction(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            // Finishes the recents animation without moving to home, passing the stored end
            // target; the success action runs from the finish callback.
            swipeUpHandler.mRecentsAnimationController?.finish(
                false, swipeUpHandler.endTarget
            ) { executeFinishRecentsLaunchTaskSuccessAction(swipeUpHandler) }
        }

        @JvmStatic
        private fun executeFinishRecentsLaunchTaskSuccessAction(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            // A newer swipe handler may have taken over while finish was pending; the launch
            // success work is then skipped so it does not act on the newer recents session.
            if (!swipeUpHandler.mActivityInterface.isSwipeHandlerSame(swipeUpHandler.hashCode())) {
                LogUtils.i("", swipeUpHandler.TAG, "executeFinishRecentsAfterLaunchTaskAppeared: skip onLaunchTaskSuccess, new recents running")
                return
            }
            LogUtils.i("", swipeUpHandler.TAG, "executeFinishRecentsAfterLaunchTaskAppeared: onLaunchTaskSuccess")
            val recentsView = swipeUpHandler.mRecentsView
            if (recentsView is OplusRecentsViewImpl<*, *>) {
                TaskViewUtils.taskLaunchEnd(recentsView)
            }

            SlideUpInterruptManager.getInterruptHelper().onRecentsLaunchFinishSuccess(
                TileCardFirstGestureContext.from(swipeUpHandler))
            swipeUpHandler.mActivityInterface.onLaunchTaskSuccess()
        }

        fun resetScreenRotationLock() {
            ScreenUtils.requestScreenRotationLockState(false)
        }

        private fun postAtFrontOfMainQueue(runnable: Runnable) {
            Utilities.postAtFrontOfQueue(Executors.MAIN_EXECUTOR.handler, runnable, true)
        }

        fun resumeLastTaskFingerPrint(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            // A multi-interruption scene skips showing the fingerprint icon; the flag is cleared
            // afterwards in both cases, so it affects only one resume.
            val canceled = swipeUpHandler.isMultiInterruptionScene
            if (!canceled) {
                FingerPrintUtils.showFingerPrintIcon(
                    swipeUpHandler.mContext,
                    swipeUpHandler.mDeviceState.systemUiStateFlags
                )
            }
            swipeUpHandler.isMultiInterruptionScene = false
        }

        fun reverseCurrentToHomeAnimStep(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            // Reverting is refused once the handler is canceled or invalidated, since its
            // animation state may already be torn down.
            if (!swipeUpHandler.mCanceled &&
                !swipeUpHandler.mStateCallback.hasStates(AbsSwipeUpHandler.STATE_HANDLER_INVALIDATED)) {
                // When the multi-app open animation cannot be prepared, the multi-open-to-home
                // animation is finished instead of reverting the current one.
                if (!OplusAnimManager.getMultiAppAnimMergeHelper().prepareMultiAppOpenAnim()) {
                    OplusAnimManager.getMultiOpenPreStartHelper().onFinishMultiOpenToHomeAnim(-1, true)
                } else {
                    // The current animation is reverted before the merged multi-app animation
                    // starts, so both never drive the windows at once.
                    swipeUpHandler.revertCurrentAnimationIfNeed()
                    OplusAnimManager.getMultiAppAnimMergeHelper().multiAppOpenAnimStart()
                }
            } else {
                LogUtils.e(
                    swipeUpHandler.TAG,
                    "Cannot revert animation for key event as the handler is invalidate"
                )
            }
        }

        // Restores the alpha of the task views launched by the last to-recents animation
        fun resetTaskViewInterruptAlpha(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            swipeUpHandler.mActivityInterface?.getAppTransitionManager()?.lastToRecentsAnimRecord
                ?.launchTaskViews?.allViews?.forEach { taskView ->
                TaskViewAlphaHelper.setAlpha(taskView, 5, 1f)
            }
        }

        private fun resolveHomeAnimEndLambda() {
            LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, false)
        }

        private fun quickSwitchToNextTaskStartNewTask(startTaskHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            startTaskHandler.startNewTask()
        }

        private fun quickSwitchToNextTaskSettled(settleHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            settleHandler.onSettledOnEndTarget()
        }

        private fun quickSwitchToNextTaskSnap(
            snapHandler: OplusBaseSwipeUpHandler<*, *, *>, originalTaskPosition: Int
        ) {
            snapHandler.snapToNewPage(originalTaskPosition)
        }

        fun showOplusRecentsControlViews(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            // Control views are shown only when the gesture ends in recents; level B or B-plus
            // devices also animate the second group.
            if (handler.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
                (handler.mRecentsView as? OplusRecentsViewImpl<*, *>)?.setControlViewVisibleWithAnimation(1)
                if (LauncherAnimConfig.isLevelBOrBPlus()) {
                    (handler.mRecentsView as? OplusRecentsViewImpl<*, *>)?.setControlViewVisibleWithAnimation(2)
                }
            }
        }

        fun sendGestureTargetHomeBroadcast(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            val intent = Intent("com.android.launcher.action.GESTURE_TARGET_HOME")
            intent.addFlags(16777248)
            handler.mContext.sendBroadcast(
                intent,
                "oplus.permission.OPLUS_COMPONENT_SAFE"
            )
        }

        private fun setupLauncherUiAfterSwipeUpToRecentsAnimationLambda222(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            // Remote targets are cleaned up before the input consumer proxy is destroyed.
            handler.mRecentsView?.cleanupRemoteTargets()
            handler.mInputConsumerProxy.destroy()
        }

        private fun superOnRecentsAnimationStartLambda72(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            handler.startInterceptingTouchesForGesture()
        }

        /**
         * The end velocity is ignored; the given factor is returned unchanged.
         */
        private fun startLauncherTransitionAnimationLambda238(endAnimationFactors: Float, endVelocity: Float): Float {
            return endAnimationFactors
        }

        private fun setSearchBoxAnimLambda277(
            handler: OplusBaseSwipeUpHandler<*, *, *>,
            searchBoxApplier: SurfaceTransactionApplier,
            damp: DynamicAnimation<*>,
            scale: Float,
            percent: Float
        ) {
            // Surface alpha follows scale through mapRange(scale, 1, 0). With no closing target
            // the transaction is given a null leash.
            val alphaValue = Utilities.mapRange(scale, 1f, 0f)
            val transaction = SurfaceTransaction()
            transaction.forSurface(handler.closingTarget?.leash).setAlpha(alphaValue)
            searchBoxApplier.scheduleApply(transaction)
        }

        private fun animateToProgressCallback(
               handler: OplusBaseSwipeUpHandler<*, *, *>,
               alreadyDraw: Boolean,
               start: Float,
               end: Float,
               duration: Long,
               interpolator: Interpolator?,
               target: GestureState.GestureEndTarget?,
               velocityPxPerMs: PointF,
               isFling: Boolean,
               disableReverse: Boolean
       ) {
               LogUtils.i(
                   "", handler.TAG,
                   "try animateToProgress mWasLauncherAlreadyVisible=${handler.mWasLauncherAlreadyVisible}, alreadyDrawFirst=${handler.alreadyDrawFirst}, alreadyDraw=${alreadyDraw}"
               )
               // Any home-key interception flag from an earlier attempt is cleared on every call.
               handler.isInterceptByHomeKeyPressed = false
               if (handler.mWasLauncherAlreadyVisible && !handler.alreadyDrawFirst) {
                   handler.deferStartAnimation(
                       start,
                       end,
                       duration,
                       interpolator,
                       target,
                       velocityPxPerMs
                   )
               } else if (alreadyDraw) {
                   if (handler.transitionFromMenuKey) {
                       LogUtils.i("", handler.TAG, "animateToProgress: start animate after next frame, when transition is from menu key")
                       handler.deferStartAnimation(
                           start,
                           end,
                           duration,
                           interpolator,
                           target,
                           velocityPxPerMs
                       )
                   } else {
                       handler.animateToProgressInternal(
                           start,
                           end,
                           duration,
                           interpolator,
                           target,
                           velocityPxPerMs,
                           isFling,
                           disableReverse
                       )
                   }
               } else {
                   LogUtils.i("", handler.TAG, "animateToProgress: start animate to home until Launcher draw")
                   // runOnceAtState defers the start until the launcher-drawn state is reached, so
                   // the animation starts only after Launcher has drawn.
                   handler.mStateCallback.runOnceAtState(AbsSwipeUpHandler.STATE_LAUNCHER_DRAWN) {
                       handler.animateToProgressInternal(
                           start,
                           end,
                           duration,
                           interpolator,
                           target,
                           velocityPxPerMs,
                           isFling,
                           disableReverse
                       )
                   }
               }
       }

        const val FADE_CARD_THRESHOLD = 0.6f

        const val CROP_PROGRESS_END = 1f

        const val MOVE_AND_SCALE_THRESHOLD = 0.9f

        const val LOG_TAG = "RapidReaction"

        const val SEND_INTERCEPT_KEY_EVENT_DELAY = 15L

        const val ANIM_WINDOW_COMPLETED_DELAY = 100L

        const val MAX_DELAY_TIMES = 3

        const val MSG_HANDLE_INTERCEPT_KEY_EVENT = 100
    }

    /**
     * Passed where the icon surface manager wants the transaction that hides the floating icon
     * surface; [onHideCompleted] runs on the main thread after that transaction has been applied.
     */
    interface HideIconSurfaceCallback : () -> android.view.SurfaceControl.Transaction {
        fun onHideCompleted()

        override fun invoke(): android.view.SurfaceControl.Transaction {
            android.os.Handler(android.os.Looper.getMainLooper()).post { onHideCompleted() }
            return android.view.SurfaceControl.Transaction()
        }
    }
}
