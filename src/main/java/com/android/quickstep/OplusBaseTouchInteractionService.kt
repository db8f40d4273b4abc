package com.android.quickstep

import android.content.Context
import android.graphics.PointF
import android.view.Choreographer
import android.view.InputDevice
import android.view.InputEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.Surface.ROTATION_0
import android.view.Surface.ROTATION_180
import androidx.lifecycle.LifecycleService
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.dragndrop.FileManagerItemDragListener
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.taskbar.OplusTaskbarManager
import com.android.launcher3.taskbar.inputconsumer.TaskbarTISEventInterceptor
import com.android.quickstep.inputconsumers.OplusDeviceLockedInputConsumer
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.android.systemui.shared.system.InputChannelCompat
import com.android.systemui.shared.system.InputConsumerController
import com.android.systemui.shared.system.InputMonitorCompat
import com.android.systemui.shared.system.TaskStackChangeListener
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.gesture.helper.OplusGestureHelper
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewAnimationUtil
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic
import android.annotation.SuppressLint
import android.graphics.Point
import android.hardware.input.InputManager
import android.view.InputMonitor
import com.android.common.logcontroller.LogControllerWriter
import com.android.common.util.DebugLogUtils
import com.android.launcher3.config.FeatureFlags
import com.android.launcher3.folder.Folder
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.DisplayController
import com.android.quickstep.inputconsumers.OplusOtherActivityInputConsumer
import com.android.quickstep.inputconsumers.OplusOtherActivityThreeFingerInputConsumer
import com.android.quickstep.inputconsumers.OplusOverviewInputConsumerImpl
import com.android.quickstep.inputconsumers.OplusOverviewWithoutFocusInputConsumerImpl
import com.android.quickstep.inputconsumers.OplusResetGestureInputConsumerImpl
import com.android.quickstep.inputconsumers.OplusThreeFingerOverviewInputConsumerImpl
import com.android.quickstep.inputconsumers.TaskbarUnstashInputConsumer
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.util.TouchEventUtils
import com.oplus.quickstep.gesture.OplusInputManager
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.mistouch.MistouchTracker
import com.oplus.quickstep.utils.OplusSimulateEventUtil
import com.oplus.quickstep.utils.SystemGesturesDetectHelper
import android.content.Intent
import android.os.Debug
import android.provider.Settings
import com.android.launcher.custom.CustomizeRestrictionManager
import com.android.launcher.guide.side.SideSlipGesturesGuideHelper
import com.android.launcher3.util.SettingsCache
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.PanoramaLayoutAnimUtil
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil
import com.android.launcher3.dragndrop.GlobalInputReceiverClient
import com.android.quickstep.inputconsumers.TaskbarStashInputConsumer
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.utils.OplusInputInjectorUtils
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import com.android.common.config.AnimDebugLogger
import com.android.common.config.LogMessageBuilder
import com.android.common.util.DisplayDensityUtils
import com.android.launcher3.BaseActivity
import com.android.quickstep.inputconsumers.DelegateInputConsumer
import com.android.quickstep.util.ActiveGestureLog
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.utils.ConfigurationUtils
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.TwoValueLineStarter
import androidx.room.BooleanInfoLogAndAppender
import com.android.common.config.LogBuilderAppender
import com.android.common.config.ScreenInfo
import com.android.common.debug.DebugLogHelper
import com.android.common.util.DisplayUtils
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher3.appedit.AppCustomizerManager
import com.android.quickstep.views.OplusRecentsViewImpl
import android.app.ResourcesManager
import android.app.StatusBarManager
import android.os.Trace
import android.util.Log
import com.android.common.config.FeatureOption
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.circlesearch.OplusHideNavHandleController
import com.android.quickstep.touch.SwipeToRecentTouchController
import com.android.systemui.shared.system.TaskStackChangeListeners
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.common.observers.SpecialSceneObserverManager
import com.oplus.quickstep.events.EventBus
import com.oplus.quickstep.gesture.helper.PhoneStateMonitorHelper
import com.oplus.quickstep.learning.NotificationHelper
import com.oplus.quickstep.utils.FingerPrintUtils
import com.oplus.quickstep.utils.GestureBooster
import com.oplus.quickstep.utils.SystemBarHelper
import androidx.recyclerview.widget.IntDebugLog
import com.android.common.config.AnimLogPrinter
import com.android.common.util.CallerLogUtils
import com.android.common.util.DisplayDensityLogger
import com.android.common.util.PlatformLevelUtils
import com.android.quickstep.viewmodel.GestureViewModel
import com.android.common.util.ContextUtils
import com.android.launcher.AnimatorStarter
import com.android.launcher.locateaction.LocateEvent
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.android.launcher3.anim.spirit.HoverUtils
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import kotlin.math.abs
import android.view.OplusScreenDragUtil
import androidx.activity.ValueWarnLog
import com.android.launcher.togglebar.state.ToggleBarArrangeState
import com.android.launcher3.MemoryWatchDog
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.testing.TestLogging
import com.android.quickstep.inputconsumers.OplusAssistantInputConsumerImpl
import com.android.quickstep.inputconsumers.OplusOneHandedModeInputConsumer
import com.oplus.basecommon.util.TraceHelper
import com.oplus.quickstep.utils.SwipeToAssistantScreenHelper
import kotlin.jvm.internal.Ref
import com.android.common.util.LauncherAnimConfig
import com.android.launcher3.states.OPlusBaseState
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil
import java.util.function.Function
import com.android.launcher.model.ChildrenModeManager
import com.android.launcher3.shortcuts.animations.ShortcutAnimationHelper
import com.android.quickstep.inputconsumers.OplusAccessibilityInputConsumerImpl
import com.android.quickstep.inputconsumers.OplusCuiInputConsumer
import com.android.quickstep.inputconsumers.OplusSysUiOverlayInputConsumer
import com.android.quickstep.inputconsumers.OplusTaskbarUnStashInputConsumer
import com.android.quickstep.inputconsumers.OtherActivityInputConsumer
import com.android.quickstep.inputconsumers.ScreenPinnedInputConsumer

/**
 * File-level tag; inside the class the methods resolve TAG to the private member property of the
 * same text, and the companion functions resolve it to the companion's own constant, so this one
 * is only reached from top-level code.
 */
private const val TAG = "OplusBaseTouchInteractionService"

/**
 * Subclasses implement preloadOverview, called here with false on configuration changes, and
 * reset, called when the active consumer reports itself inactive and after each release event is
 * dispatched.
 */
abstract class OplusBaseTouchInteractionService : LifecycleService() {
    /**
     * Builds the launcher's swipe handler for one gesture through the companion factory, passing
     * this service so the handler reads its device state, task animation manager and recents input
     * consumer; chosen whenever home and overview are the same activity.
     */
    @JvmField
    protected val mLauncherSwipeHandlerFactory =
        AbsSwipeUpHandler.Factory { gestureState: GestureState, touchTimeMs: Long ->
            createLauncherSwipeHandler(this, gestureState, touchTimeMs)
        }

    /**
     * Same shape as the launcher factory but builds a FallbackSwipeHandler;
     * getSwipeUpHandlerFactory, createOtherActivityInputConsumer and forceNewConsumer pick it
     * whenever the overview observer reports that home and overview are different activities.
     */
    @JvmField
    protected val mFallbackSwipeHandlerFactory: AbsSwipeUpHandler.Factory =
        AbsSwipeUpHandler.Factory { gestureState: GestureState, touchTimeMs: Long ->
            createFallbackSwipeHandler(this, gestureState, touchTimeMs)
        }

    /**
     * A gesture state of its own handed to PhoneStateMonitorHelper in onCreate; it is never
     * swapped into mGestureState, so the per-gesture replacements made elsewhere in this class do
     * not reach the phone-state monitor.
     */
    private val mPhoneGestureState = OplusGestureState()

    /**
     * Assigned only through the protected setter, that is by subclasses; like every lateinit
     * property, reading it before assignment throws.
     */
    lateinit var mAM: ActivityManagerWrapper
        protected set

    /**
     * Lateinit: the task-removed listener, forceFinishRecentAnimation, simulateUpSlide and
     * isTaskAnimInited check isInitialized first, but the input paths read it directly and
     * therefore assume a subclass set it before the first event arrives.
     */
    lateinit var mTaskAnimationManager: TaskAnimationManager

    /**
     * Receives overview commands and temporarily holds the interaction handler of a simulated
     * swipe; onCreate and interceptConfigurationChanged check isInitialized before touching it,
     * while onOverviewToggle reads it directly.
     */
    lateinit var mOverviewCommandHelper: OplusOverviewCommandHelperImpl

    /**
     * Supplies the created activity, the home intent and whether home and overview coincide;
     * several public helpers return false or null while it is not yet initialized instead of
     * throwing.
     */
    lateinit var mOverviewComponentObserver: OverviewComponentObserver

    /**
     * Read only in newConsumer, where its current activity context decides whether a taskbar stash
     * or unstash consumer may wrap the gesture; a null manager or context simply leaves the chain
     * without taskbar wrappers.
     */
    @JvmField
    var mTaskbarManager: OplusTaskbarManager? = null

    /**
     * Set by initInputMonitor on both of its paths and cleared by interceptDisposeEventHandlers;
     * forceUpdateMonitorIfNeed also reads it to tell whether any registration exists.
     */
    private var isInputMonitorRegistered = false

    /**
     * Makes onDestroy run its body once: onCreate of a newer instance calls onDestroy on the
     * previous one, and the framework may later call it again on the same object.
     */
    private var mHasDestroyed = false

    /**
     * State of the current or most recent gesture; it is replaced at every dispatched down and by
     * both simulated swipes, and createGestureState reads it to carry task ids and flags over
     * while a recents animation is still running.
     */
    @JvmField
    var mGestureState: GestureState = GestureState.DEFAULT_STATE

    /**
     * Only set when a real system input monitor was obtained; other-activity consumers receive it
     * and it stays null on the OplusInputManager fallback path.
     */
    @JvmField
    protected var mInputEventReceiver: InputChannelCompat.InputEventReceiver? = null

    /**
     * After initInputMonitor it is never null: a failed monitor request is replaced with an
     * InputMonitorCompat wrapping null, so consumers built later always receive an object.
     */
    @JvmField
    protected var mInputMonitorCompat: InputMonitorCompat? = null

    /**
     * The fallback consumer chosen wherever a gesture is refused; newConsumer compares the final
     * chain with it by identity to recognise a refused gesture and refresh the system gesture
     * info.
     */
    lateinit var mResetGestureInputConsumer: InputConsumer
        protected set

    /**
     * Lateinit device state read by almost every decision here; onDestroy, afterOnCreate and the
     * input path all assume a subclass has set it.
     */
    lateinit var mDeviceState: RecentsAnimationDeviceState

    /**
     * Recomputed on every touchpad down or pointer-down on a tablet; when true,
     * onDispatchInputEvent keeps feeding the running three-finger consumer instead of treating the
     * event as a new gesture, and createOtherActivityInputConsumer builds a three-finger consumer
     * with the continue flag.
     */
    private var mMayContinueThreeFingerInputConsumer = false

    /**
     * Copy-on-write so that listeners added or removed from other threads cannot disturb the
     * iteration in onInputEvent; the list is cleared at each new down and otherwise run, then
     * cleared, once when the dragged gesture ends.
     */
    private val appDragEndListenerList = CopyOnWriteArrayList<Runnable>()

    /**
     * The recents-animation input consumer controller; both swipe handler factories pass it on,
     * and recreateInputConsumerIfNeed asks it whether a rebuild is needed and later lets it
     * rebuild.
     */
    lateinit var mInputConsumer: InputConsumerController
        protected set

    /**
     * The consumer that actually receives motion and hover events; each real down first resets it
     * to NO_OP and then assigns the chosen chain, and its type bits are tested by the mistouch,
     * injection and hover checks of the following gestures.
     */
    @JvmField
    protected var mUncheckedConsumer: InputConsumer = InputConsumer.NO_OP

    /**
     * The chain newConsumer built for the current gesture; onConsumerInactive resets the service
     * only when the reporting consumer is this chain's active consumer, and swichConsumer replaces
     * it for simulated swipes.
     */
    @JvmField
    protected var mConsumer: InputConsumer = InputConsumer.NO_OP

    /**
     * The consumer of the previous gesture, saved at each accepted down and by swichConsumer;
     * needSkipConsumerSwitched, the taskbar swipe check in onInputEventInternal and the special
     * scene consumers read it.
     */
    @JvmField
    protected var mLastConsumer: InputConsumer = InputConsumer.NO_OP

    /**
     * The animation controller's state sampled at each accepted down; newBaseConsumer treats
     * MULTI_CLOSE as a reason to pick an overview consumer, and handleInputMonitorEvent only acts
     * on an up while it is not null.
     */
    var mAnimState: AnimationController.AnimationState? = AnimationController.AnimationState.NONE

    // Raw screen position of the down event at which mAnimState was last read.
    private var mAnimStartRawX = 0f
    private var mAnimStartRawY = 0f

    /**
     * Copies of events that arrived while the animation sequence could not intercept gestures;
     * they are dispatched in arrival order ahead of the first event that arrives once it can, and
     * dropped at a new down or when a blocked gesture ends.
     */
    private val mPendingInput: MutableList<MotionEvent> = ArrayList()

    /**
     * Keeps an other-activity consumer of an earlier gesture alive until either onConsumerInactive
     * or a later down whose new chain is an other-activity one; both call
     * onConsumerAboutToBeSwitched on it and set it back to NO_OP.
     */
    @JvmField
    protected var mLastOtherActivityConsumer: InputConsumer = InputConsumer.NO_OP

    /**
     * Recomputed at each down from the panoramic hot-area test and cleared on up, cancel, unbind
     * and destroy; supportPanoramicInGestureHotZone needs it true before it keeps the assistant
     * and taskbar wrappers off a chain.
     */
    var mIsPanoramicHotAreaAvoidZone: Boolean = false

    /**
     * Verdict of isMotionEventInvalid for the latest down, reused for every later event of the
     * same gesture until the next down recomputes it.
     */
    private var isInvalidEvent = false

    /**
     * Guards the delayed open-recents post in onOverviewToggle: while one is waiting, further
     * toggles inside the same window post nothing; the runnable clears the flag as its first step.
     */
    private var isAlreadyPosted = false

    /**
     * Down time of the gesture owned by an other-activity consumer, zero meaning none;
     * onInputEvent matches the up or cancel against it so the app-drag-end listeners fire exactly
     * once per dragged gesture.
     */
    private var downTimeOfAppBeingDragged: Long = 0

    /**
     * Refreshed in onCreate and on configuration changes, and handed to the system gesture
     * detector whenever initSystemGestureInfo runs.
     */
    private var statusBarHeight: Int = 0

    private var touchFinger: Int = 0

    /**
     * Set when the locale or skin changes on a configuration change; newBaseConsumer reads and
     * clears it at the next gesture, so it influences a single consumer choice.
     */
    private var mForceSendKeyWhenLanguageChange = false

    /**
     * Built in updateContext with the density capped at the default; interceptConfigurationChanged
     * compares new configurations against it and simulateUserSwipeGesture creates synthetic events
     * from it, so updateContext must run in onCreate first.
     */
    private lateinit var mNewContext: Context

    /**
     * True for the whole synchronous dispatch of a synthetic event sequence; a nested request
     * during that time is refused, and newConsumer leaves taskbar wrappers off while it is set.
     */
    private val mIsSimulating = AtomicBoolean(false)

    /**
     * Counts the delayed retries of simulateUpSlide while the animation sequence refuses gestures;
     * reset to zero as soon as a call gets past the retry check.
     */
    private var currentDelayInterceptGestureTimes: Int = 0

    /**
     * The last posted input-consumer check; as long as it is still queued on the main handler,
     * recreateInputConsumerIfNeed posts no second one.
     */
    private var mCheckRunnable: Runnable? = null

    /**
     * Whether the current gesture's down landed in the device state's side-bar region; latched and
     * cleared by checkSideBarRegion.
     */
    private var inSideBarRegion: Boolean = false

    /**
     * The down event of the last accepted gesture, kept so onDestroy can send a cancel built from
     * it to a consumer that never saw the end; cleared on up or cancel.
     */
    private var mTmpDownEvent: MotionEvent? = null

    /**
     * Set to the down position of each accepted gesture, with mLastPos copied from it, and handed
     * to simulatedGesture when an other-activity consumer is replaced mid-gesture.
     */
    private val mDownPos: PointF = PointF()

    private val mLastPos: PointF = PointF()

    /**
     * Active touch rotation recorded whenever a single-finger other-activity consumer is created;
     * newBaseConsumer tells checkTimeGapFromLastNewTask whether the rotation has changed since
     * then.
     */
    private var lastOtherActivityTouchRotation = 0

    /**
     * Taken in onCreate and used by the system input receiver, so initInputMonitor must run after
     * onCreate.
     */
    private lateinit var mainChoreographer: Choreographer

    /**
     * Marks a down synthesized from a third touchpad pointer; at that down the orientation
     * transform is set from a throwaway clone instead of the event, and the flag clears
     * immediately afterwards.
     */
    private var mIsSpecialDownEvent = false

    /**
     * True from the start of simulateUpSlideToOverview until its force-to-overview runnable has
     * run; simulateUpSlide treats a call in between as a consecutive simulated swipe and returns
     * early.
     */
    private var mSimulateUpSlideWhenHasOpenAnim: Boolean = false

    /**
     * Sees every event in onInputEventInternal after the unlock check; when it reports an
     * interception the event reaches no consumer at all.
     */
    private val taskbarTISEventInterceptor = TaskbarTISEventInterceptor(this)

    /**
     * Only fully gestural navigation with a known running task gets the device-locked consumer;
     * any other case falls back to the reset consumer, which handles the touch as a refused
     * gesture.
     */
    private fun createOplusDeviceLockedInputConsumer(
        gestureState: GestureState
    ): InputConsumer {
        return if (mDeviceState.isFullyGesturalNavMode && gestureState.runningTask != null) {
            OplusDeviceLockedInputConsumer(
                this,
                mDeviceState,
                mTaskAnimationManager,
                gestureState,
                mInputMonitorCompat
            )
        } else {
            mResetGestureInputConsumer
        }
    }

    /**
     * Applies vetoes in order and returns false at the first match: a global drag, a file-manager
     * drag while spring-loaded, a touchpad event that is neither hover nor two-finger swipe with
     * pad gestures off, a multi-task start, a flexible-window drag or canvas switch while the
     * activity is between states, and an uninitialized service. The last rule only limits
     * landscape: with auto-rotate off on a phone, rotation 90 during a running recents animation
     * gives false, while rotation 0 or 180 gives true.
     */
    private fun canRespondGesture(ev: MotionEvent): Boolean {
        // Despite its name this holds the created activity, or null while the observer is not
        // initialized; only a Launcher supplies the drag controller read below.
        val stateManager = if (isOverviewComponentObserverInitialized()) mOverviewComponentObserver
            .activityInterface
            ?.createdActivity else null
        val dragController = (stateManager as? Launcher)?.dragController

        if (isOverviewComponentObserverInitialized() &&
            dragController != null && dragController.isGlobalDragging()
        ) {
            LogUtils.i("", TAG, "canRespondGesture=false for isGlobalDragging")
            return false
        }

        if (dragController != null && dragController.isDragging()) {
            val activity = stateManager as? Launcher
            val state = activity?.getStateManager()?.getState()
            if (state == LauncherState.SPRING_LOADED) {
                // Only a drag whose source is the file-manager listener blocks here; other
                // spring-loaded drags still let the swipe through.
                if (dragController.getDragSource(false) is FileManagerItemDragListener) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG,
                            "canInterceptTouch: file manager dragging, block swipe up"
                        )
                    }
                    return false
                }
            }
        }

        // On a tablet, a mouse-class event with three-finger pad gestures disabled passes only as
        // a hover or as a two-finger swipe; anything else is refused here.
        if (AppFeatureUtils.isTablet()
            && ev.isFromSource(InputDevice.SOURCE_MOUSE)
            && mDeviceState.isThreeFingerOnPadDisabled()
            && !ev.isHoverEvent
            && ev.classification != MotionEvent.CLASSIFICATION_TWO_FINGER_SWIPE
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "",
                    TAG,
                    "canInterceptTouch: threeFingerOnPadDisabled and not two finger gesture, ev=$ev"
                )
            }
            return false
        }

        if (TaskViewAnimationUtil.TaskViewOpenCloseAnimation.isStartingMultipleTasks()) {
            LogUtils.i("", TAG, "isStartingMultipleTasks, do not response gesture")
            return false
        }

        var activity: StatefulActivity<*>? = null
        if (isOverviewComponentObserverInitialized()) {
            activity = mOverviewComponentObserver
                .activityInterface
                ?.createdActivity
        }
        // A flexible-window drag blocks only while the activity exists and is neither resumed,
        // stopped nor destroyed; when it blocks, the method returns before the reset below, so the
        // flag stays set for the next down.
        if (RecentsViewAnimUtil.isFlexibleAppWindowDragging &&
            activity != null && !activity.isResumed && !activity.isStoped
            && !activity.isDestroyed
        ) {
            LogUtils.i("", TAG, "isFlexibleAppWindowDragging, do not response gesture")
            return false
        }
        // Reached only after the drag check let the gesture through, so the flag is cleared at the
        // first gesture it no longer blocks.
        RecentsViewAnimUtil.setFlexibleAppWindowDragging(false)
        if (!TouchInteractionService.isInitialized()) {
            LogUtils.i("", TAG, "TouchInteractionService is not initialized, do not response gesture")
            return false
        }

        val multiWindowFlexible = MultiWindowManager.getSplitScreenInfoProvider()
            .isMultiFlexibleTaskSwitchFromCanvas()
        // A canvas switch blocks while the activity is in split screen and neither resumed nor
        // destroyed; as with the drag flag, a blocked gesture leaves the status untouched.
        if (multiWindowFlexible &&
            activity != null && activity.isInSplitScreenMode() && activity != null && !activity.isResumed && !activity.isDestroyed
        ) {
            LogUtils.i("", TAG, "isMultiFlexibleTaskSwitchFromCanvas, do not response gesture")
            return false
        }

        // The canvas switch status is reset only once a gesture has passed the check above.
        if (multiWindowFlexible) {
            MultiWindowManager.getSplitScreenManager().resetMultiFlexibleTaskSwitchFromCanvasStatus()
        }

        var canRespondGesture: Boolean
        // Auto-rotate, tablets and an expanded foldable always accept; otherwise portrait
        // rotations accept, and landscape ones accept only while no recents animation is running.
        if (SystemAutoRotateHelper.INSTANCE.get().isAutoRotateOn || AppFeatureUtils.isTablet() || ScreenUtils.isFoldScreenExpanded()) {
            canRespondGesture = true
        } else {
            val displayRotation: Int = mDeviceState.getRotationTouchHelper().getDisplayRotation()
            if (displayRotation == ROTATION_0 || displayRotation == ROTATION_180) {
                canRespondGesture = true
            } else {
                canRespondGesture = !(mGestureState.isRecentsAnimationRunning)
            }
        }
        return canRespondGesture
    }

    /**
     * Allowed when the device state permits a system gesture and the focused window does not
     * ignore the home and menu keys, or whenever the helper forces a start regardless of both.
     */
    private fun canStartGesture(): Boolean {
        val canStartSystemGesture = mDeviceState.canStartSystemGesture()
        val canStartGesture = (canStartSystemGesture
                && !OplusGestureHelper.isFocusedWindowIgnoreHomeMenuKey(this))
                || OplusGestureHelper.forceStartGesture(this)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG, "canStartGesture=" + canStartGesture
                        + ", canStartSystemGesture=" + canStartSystemGesture
            )
        }
        return canStartGesture
    }

    /**
     * Latches on a down whether the touch hit the side-bar region and returns the latch for each
     * following event; the up still returns true but clears it. For example a down inside gives
     * true for the down, every move and the up, after which a down outside gives false. Only the
     * plain down and up action values are compared, so pointer actions just read the latch.
     */
    private fun checkSideBarRegion(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            inSideBarRegion = mDeviceState.sideBarRegion.contains(ev.x.toInt(), ev.y.toInt())
            if (inSideBarRegion) {
                LogUtils.i("", TAG, "checkSideBarRegion inSideBarRegion")
            }
        } else if (ev.action == MotionEvent.ACTION_UP) {
            if (inSideBarRegion) {
                inSideBarRegion = false
                return true
            }
            return false
        }
        return inSideBarRegion
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; ends the running recents animation
     * when the task the current gesture just started is removed, so the animation is not left
     * waiting for a task that is gone.
     */
    private val taskStackChangeListener =

        object : TaskStackChangeListener {
            override fun onTaskRemoved(taskId: Int) {
                // Callbacks may arrive before a subclass assigns the task animation manager, so
                // the listener does nothing until it is set.
                if (this@OplusBaseTouchInteractionService::mTaskAnimationManager.isInitialized) {
                    // Only a gesture that reached STATE_START_NEW_TASK, and whose last started
                    // task id equals the removed id, triggers the forced finish; other removals
                    // are ignored.
                    if (mTaskAnimationManager
                            .isRecentsAnimationRunning() && mGestureState.hasState(
                            AbsSwipeUpHandler.STATE_START_NEW_TASK
                        )
                    ) {
                        val lastStartedTaskId: Int = mGestureState.getLastStartedTaskId()
                        if (taskId == lastStartedTaskId) {
                            LogUtils.w(
                                "",
                                TAG,
                                taskId.toString() + " onTaskRemoved forceFinishRecentAnimation"
                            )
                            forceFinishRecentAnimation()
                        }
                    }
                }
            }
        }

    /**
     * Called first by handleOverviewToggle; inside a flexible task view it asks the integration UI
     * manager to toggle itself closed, except during an interruptible opening animation or while a
     * simulated slide to recents heads anywhere but home.
     */
    private fun closeIntegrationUI() {
        val stateManager = mOverviewComponentObserver
            .activityInterface
            .createdActivity
        val activity = stateManager as? com.android.launcher.Launcher
        val integrationUIManager = activity?.integrationUIManager
        // Without a Launcher or its manager nothing can be closed; the log is written only when a
        // flexible task view would have needed closing.
        if (integrationUIManager == null) {
            if (SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "closeIntegrationUI: skip, integrationUIManager is null, launcher=$activity"
                    )
                }
            }
            return
        }

        if (!SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
            return
        }
        if ((OplusAnimManager.supportInterruptionNaviMode()
                    && OplusAnimManager.getAnimController().isOpeningAnim())
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "closeIntegrationUI: skip, supportInterruptionNaviMode and isOpeningAnim"
                )
            }
            return
        }
        val oplusGestureState = mGestureState as? OplusGestureState
        if (oplusGestureState != null && oplusGestureState.simulateSlideToRecents && mGestureState.getEndTarget() != GestureState.GestureEndTarget.HOME) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "closeIntegrationUI: skip, simulateSlideToRecents is true")
            }
            return
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "closeIntegrationUI: calling integrationUIManager.onOverviewToggle() to close"
            )
        }
        integrationUIManager.onOverviewToggle()
    }

    /**
     * Used by the companion's closeClientContainer outside flexible task views; a created activity
     * that is not a Launcher is ignored.
     */
    private fun closeOverlay() {
        val activity =
            mOverviewComponentObserver.getActivityInterface()?.getCreatedActivity() as? Launcher

        if (activity != null) {
            activity.closeOverlay()
        }
    }

    /**
     * Used by the companion's closeClientContainer inside a flexible task view, which passes its
     * stopped flag on as the home-key flag.
     */
    private fun closeTaskView(exitFromHomeKey: Boolean = false) {
        val integrationUIManagerCompat =
            mOverviewComponentObserver.activityInterface?.createdActivity as? com.android.launcher.Launcher
        // Only the home-key flag is passed; the other options keep their defaults.
        integrationUIManagerCompat?.integrationUIManager?.swipeUpToDesktop(
            exitFromHomeKey = exitFromHomeKey
        )
    }

    /**
     * True while a recents animation runs and the event comes from a mouse-class source;
     * onDispatchInputEvent combines it with the current consumer being a three-finger consumer.
     */
    private fun continueThreeFingerIfNeeded(ev: InputEvent): Boolean {
        LogUtils.d(
            TAG, "continueThreeFingerIfNeeded()," +
                    " isRecentsAnimationRunning=" + mTaskAnimationManager.isRecentsAnimationRunning
                    + ", touchFinger=" + touchFinger
        )
        return mTaskAnimationManager.isRecentsAnimationRunning && ev.isFromSource(InputDevice.SOURCE_MOUSE)
    }

    /**
     * Chooses among the reset, overview-without-focus, three-finger overview and overview
     * consumers, and reports through consumerSwitchedMethod whether the result counts as a
     * mid-gesture switch: false for the reset and without-focus results, true for both overview
     * consumers. That report decides in onDispatchInputEvent whether the outgoing consumer is told
     * it was replaced.
     */
    private fun createOplusOverviewInputConsumer(
        previousGestureState: GestureState,
        gestureState: GestureState,
        event: MotionEvent,
        forceOverviewInputConsumer: Boolean,
        consumerSwitchedMethod: java.util.function.Function<Boolean, Unit>,
        zoomWindowOverlayOnLauncher: Boolean
    ): InputConsumer {
        val activity =
            gestureState.getRawActivityInterface().getCreatedActivity()
        // No created activity means there is no overview to drive, so the gesture is handled as
        // refused.
        if (activity == null) {
            consumerSwitchedMethod.apply(false)
            return mResetGestureInputConsumer
        }
        // A down within 220 ms of the last task launch, while recents still runs after a gesture
        // that ended in recents with spring animations on, is refused; for example a launch 150 ms
        // ago returns the reset consumer, while 250 ms ago continues below.
        if (mTaskAnimationManager.isRecentsAnimationRunning() &&
            AnimSeqTimeStamp.getTimeGapToLastLaunchTaskTime() < 220L &&
            previousGestureState.getEndTarget() ===
            GestureState.GestureEndTarget.RECENTS &&
            AppFeatureUtils.enableRecentsViewSpringRectAnim()
        ) {
            consumerSwitchedMethod.apply(false)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "OplusBaseTouchInteractionService",
                    "createOplusOverviewInputConsumer: pending launch, return mResetGestureInputConsumer."
                )
            }
            return mResetGestureInputConsumer
        }
        val isStartActivityBetweenTransitionEndAndFinish: Boolean =
            OplusAnimManager.getAnimController()
                .isStartActivityBetweenTransitionEndAndFinish()
        if (isStartActivityBetweenTransitionEndAndFinish) {
            LogUtils.i(
                "OplusBaseTouchInteractionService",
                "createOplusOverviewInputConsumer: isStartActivityBetweenTransitionEndAndFinish"
            )
        }
        // Every clause must hold for the without-focus consumer: the activity lacks window focus,
        // live tile is off, the previous gesture is neither animating nor finishing to the
        // launcher, the recents animation has really finished, no start is pending between
        // transition end and finish, and no flexible view or zoom window covers the launcher. A
        // single failing clause selects an overview consumer instead.
        return if (!activity.getRootView().hasWindowFocus() &&
            !MultiWindowManager.needOverviewInputConsumer(activity) &&
            !previousGestureState.isRunningAnimationToLauncher() &&
            (!FeatureFlags.ASSISTANT_GIVES_LAUNCHER_FOCUS.get() ||
                    !forceOverviewInputConsumer) &&
            (!FeatureFlags.ENABLE_QUICKSTEP_LIVE_TILE.get() ||
                    !gestureState.getRawActivityInterface()
                        .isInLiveTileMode()) &&
            (!activity.isResumed() ||
                    !TaskbarUtils.isTaskbarAllAppsAndFileMangerShowing(activity)) && OplusBaseTaskAnimationManager.isRecentsAnimRealFinish
            && !isStartActivityBetweenTransitionEndAndFinish && !previousGestureState
                .isFinishControllerToHome() && !SpecialSceneHelper.get()
                .isInFlexibleTaskView() && !zoomWindowOverlayOnLauncher
        ) {
            consumerSwitchedMethod.apply(false)
            val isInExclusionRegion: Boolean = mDeviceState.isInExclusionRegion(event)
            val anim: TaskAnimationManager = mTaskAnimationManager
            // A recents animation that is still running with a finish already requested towards a
            // target other than home.
            val isStartRecentsWithExitFocus: Boolean =
                anim.isRecentsAnimationRunning() && anim.getController()?.isFinishRequested() == true &&
                    anim.getController()?.mWillFinishToHome == false
            OplusOverviewWithoutFocusInputConsumerImpl(
                activity, mDeviceState, gestureState,
                mInputMonitorCompat, isInExclusionRegion,
                isStartRecentsWithExitFocus
            )
        } else {
            consumerSwitchedMethod.apply(true)
            // The previous gesture is still animating to the launcher while the activity has not
            // resumed yet.
            val isFastWindowAnim: Boolean = previousGestureState
                .isRunningAnimationToLauncher() && !activity.isResumed()
            // The state type only matters to the compiler (it is erased), so the created
            // activity, of whichever state type, is passed with the launcher's.
            @Suppress("UNCHECKED_CAST")
            val typedActivity = activity as StatefulActivity<com.android.launcher3.LauncherState>
            // The three-finger flag set at the down selects the touchpad variant; both variants
            // receive the same arguments.
            if (gestureState.isThreeFingerGesture) {
                OplusThreeFingerOverviewInputConsumerImpl<com.android.launcher3.LauncherState, StatefulActivity<com.android.launcher3.LauncherState>>(
                    gestureState, typedActivity,
                    mInputMonitorCompat, false, mDeviceState, isFastWindowAnim
                )
            } else {
                OplusOverviewInputConsumerImpl<com.android.launcher3.LauncherState, StatefulActivity<com.android.launcher3.LauncherState>>(
                    gestureState,
                    typedActivity,
                    mInputMonitorCompat,
                    false,
                    mDeviceState,
                    isFastWindowAnim
                )
            }
        }
    }

    /**
     * 根据是否为三指手势（或可继续三指消费者），
     * 创建 【OplusOtherActivityThreeFingerInputConsumer】 或 【OplusOtherActivityInputConsumer】
     */
    private fun createOtherActivityInputConsumer(
        gestureState: OplusGestureState,
        event: MotionEvent,
        newOtherActivityConsumeForFlexibleWindow: Boolean = false
    ): InputConsumer {
        // The fallback factory whenever home and overview are different activities, otherwise the
        // launcher factory.
        val swipeHandlerFactory: AbsSwipeUpHandler.Factory =
            if (!mOverviewComponentObserver.isHomeAndOverviewSame()) mFallbackSwipeHandlerFactory else mLauncherSwipeHandlerFactory

        // Always defers when home and overview differ; otherwise the activity interface decides
        // from the device state and this down.
        val shouldDefer =
            (!mOverviewComponentObserver.isHomeAndOverviewSame() || gestureState.getRawActivityInterface()
                .deferStartingActivity(mDeviceState, event))

        val isInExclusionRegion: Boolean = mDeviceState.isInExclusionRegion(event)

        // A three-finger gesture, or a down continuing a running three-finger consumer, gets the
        // touchpad consumer with the continue flag; its inactive callback ignores a null caller.
        return if (gestureState.isThreeFingerGesture || mMayContinueThreeFingerInputConsumer) {
            OplusOtherActivityThreeFingerInputConsumer(
                this, mDeviceState, mTaskAnimationManager, gestureState,
                shouldDefer,
                { it?.let { consumer -> onConsumerInactive(consumer) } },
                mInputMonitorCompat, mInputEventReceiver,
                isInExclusionRegion, swipeHandlerFactory, mMayContinueThreeFingerInputConsumer
            )
        } else {
            // A synthetic event aimed at overview marks the state so later steps know the slide to
            // recents was simulated.
            if (OplusSimulateEventUtil.isSimulateEventToOverview(event)) {
                gestureState.setSimulateSlideToRecents(true)
            }
            // Stored for newBaseConsumer, which checks whether the touch rotation has changed
            // since the last consumer of this kind was made.
            lastOtherActivityTouchRotation = mDeviceState.getRotationTouchHelper().currentActiveRotation
            OplusOtherActivityInputConsumer(
                this, mDeviceState, mTaskAnimationManager, gestureState,
                shouldDefer,
                { onConsumerInactive(it) },
                mInputMonitorCompat, mInputEventReceiver,
                isInExclusionRegion,
                swipeHandlerFactory, newOtherActivityConsumeForFlexibleWindow
            )
        }
    }

    /**
     * A new touch replaced an other-activity consumer mid-gesture. A gesture that was sliding to
     * the recents view, or a simulated slide to recents, is carried on from the new touch: the
     * touch is logged as its start and [taskListener] follows the task stack until a task comes
     * to the front; when that is the overview activity's task, the activity switches to recents
     * as a real swipe ends.
     */
    private fun simulatedGesture(
        slideToRecentView: Boolean,
        simulateSlideToRecents: Boolean,
        taskListener: TaskStackChangeListener?,
        inputMonitor: InputMonitorCompat,
        downPos: PointF,
        lastPos: PointF,
        ev: MotionEvent
    ) {
        // Nothing happens unless the replaced consumer was sliding to the recents view or running
        // a simulated slide to recents.
        if (!slideToRecentView && !simulateSlideToRecents) {
            return
        }
        LogUtils.i(
            TAG, "simulatedGesture: slideToRecentView=$slideToRecentView" +
                    ", simulateSlideToRecents=$simulateSlideToRecents, down=$downPos, last=$lastPos"
        )
        // Registration is the only effect besides the log; without a listener only the log
        // remains.
        if (taskListener != null) {
            TaskStackChangeListeners.getInstance().registerTaskStackListener(taskListener)
        }
    }

    /**
     * Called by the task-removed listener, onDestroy and onUnbind; it acts only on a recents
     * animation that is still running and passes false to the task animation manager's finish.
     */
    private fun forceFinishRecentAnimation() {
        if (this::mTaskAnimationManager.isInitialized && mTaskAnimationManager != null && mTaskAnimationManager
                .isRecentsAnimationRunning
        ) {
            LogUtils.d(
                "",
                "OplusBaseTouchInteractionService",
                "we must finish recents animation before gesture service destroyed"
            )
            mTaskAnimationManager.finishRunningRecentsAnimation(false)
        }
    }

    /**
     * Builds the consumer for the simulated swipes: no deferral and never in the exclusion region,
     * with the same factory rule as real gestures; callers install it with swichConsumer before
     * starting its window animation.
     */
    private fun forceNewConsumer(gestureState: OplusGestureState): OplusOtherActivityInputConsumer {
        val swipeHandlerFactory: AbsSwipeUpHandler.Factory =
            if (!mOverviewComponentObserver.isHomeAndOverviewSame()) mFallbackSwipeHandlerFactory else mLauncherSwipeHandlerFactory


        return OplusOtherActivityInputConsumer(
            this,
            mDeviceState,
            mTaskAnimationManager,
            gestureState,
            false ,
            { onConsumerInactive(it) },
            mInputMonitorCompat,
            mInputEventReceiver,
            false ,
            swipeHandlerFactory
        )
    }

    /**
     * False unless the created activity is a Launcher with an open folder; the answer is also
     * written to the log controller.
     */
    private fun isFolderOpen(): Boolean {
        val activity: StatefulActivity<*>? =
            mOverviewComponentObserver.getActivityInterface().getCreatedActivity()
        var isOpen = false
        if (activity is com.android.launcher.Launcher) {
            isOpen = Folder.isFolderOpened(activity)
        }
        LogControllerWriter.logBoolean("isFolderOpen ", "", "OplusBaseTouchInteractionService", isOpen)
        return isOpen
    }

    /**
     * Asks InputManager for a gesture monitor named swipe-up on the device state's display; an
     * exception is logged and swallowed, and the null result makes initInputMonitor fall back to
     * OplusInputManager.
     */
    @SuppressLint("WrongConstant")
    private fun getInputMonitor(): InputMonitorCompat? {
        LogUtils.i("", "OplusBaseTouchInteractionService", "getInputMonitor()")
        var monitor: InputMonitor? = null
        runCatching {
            monitor =
                InputManager.getInstance()
                    .monitorGestureInput("swipe-up", mDeviceState.displayId)
        }.onFailure {
            LogUtils.w(
                "",
                "OplusBaseTouchInteractionService",
                "monitor gesture input failed, msg is $it"
            )
        }
        if (monitor == null) {
            LogUtils.w("", "OplusBaseTouchInteractionService", "failed register gesture monitor")
            return null
        }

        return InputMonitorCompat(monitor)
    }

    /**
     * Sets and returns whether the new gesture continues the last task's recents animation:
     * recents must still run and the previous gesture must have ended at the last task or had that
     * target changed to home. For example a running animation with end target LAST_TASK gives
     * true, the same with RECENTS gives false.
     */
    private fun inheritLastRecentParams(
        newGestureState: OplusGestureState,
        prevGestureState: GestureState
    ): Boolean {
        newGestureState.continueLastTaskRecents =
            mTaskAnimationManager.isRecentsAnimationRunning && (prevGestureState.getEndTarget() === GestureState.GestureEndTarget.LAST_TASK || prevGestureState.lastTaskTargetChangeToHome)
        return newGestureState.continueLastTaskRecents
    }

    /**
     * Re-initializes the system gesture detector with the current display size, the stored status
     * bar height and a bottom-swipe callback; called on a retryable invalid down and after a
     * refused gesture while the navigation bar is hidden.
     */
    private fun initSystemGestureInfo(context: Context) {
        val currentDisplaySize: Point =
            DisplayController.INSTANCE.get(context).getInfo().currentSize
        SystemGesturesDetectHelper.init(currentDisplaySize, statusBarHeight)
        SystemGesturesDetectHelper.setCallbacks(object : SystemGesturesDetectHelper.Callbacks {
            override fun onSwipeFromBottom() {
                // No toast while the zoom window's bottom intersects the navigation bar zone
                val isZoomBottomIntersectNavZone: Boolean =
                    if (mConsumer is OplusOtherActivityInputConsumer)
                        (mConsumer as OplusOtherActivityInputConsumer).mIsZoomBottomIntersectNavZone
                    else if (mConsumer is OplusResetGestureInputConsumerImpl)
                        (mConsumer as OplusResetGestureInputConsumerImpl).mIsZoomBottomIntersectNavZone
                    else false

                // Only the two consumer types tested above carry the zoom flag; any other consumer
                // counts as not intersecting, so the toast is forced.
                if (!isZoomBottomIntersectNavZone) {
                    LogUtils.d(
                        "",
                        "OplusBaseTouchInteractionService",
                        "swipe from bottom, so we should show toast when we are in game mode"
                    )

                    MistouchTracker.getInterceptor().forceShowToast()
                }
            }
        })
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "OplusBaseTouchInteractionService",
                "initSystemGestureInfo: size = " + currentDisplaySize.flattenToString() + ", statusBarHeight = " + statusBarHeight
            )
        }
    }

    /**
     * 光标悬停事件、任务栏存在且当前 Consumer 不处理任务栏展开时返回 true
     */
    private fun isHoverActionWithoutConsumer(event: MotionEvent): Boolean {
        // A consumer whose type carries the 0x10000000 bit never counts as a bare hover.
        if (mUncheckedConsumer?.type  == null ||
            (mUncheckedConsumer!!.type and 0x10000000)!= 0) {
            LogUtils.d("OplusBaseTouchInteractionService", "isHoverActionWithoutConsumer(), is three finger return false ")
            return false
        }
        val isTaskbarPresent = TaskbarStateUtils.isTaskbarPresent()
        // False only when the consumer both has the 0x4000 type bit and is a
        // TaskbarUnstashInputConsumer; any other consumer passes this test.
        val isNotTaskbarUnstash =
            (mUncheckedConsumer != null && (mUncheckedConsumer!!.type and 0x4000) == 0) ||
                mUncheckedConsumer !is TaskbarUnstashInputConsumer
        // All three must hold: a cursor hover event, a consumer that passed the test above, and a
        // present taskbar.
        return TouchEventUtils.isCursorHoverEvent(event) && isNotTaskbarUnstash && isTaskbarPresent
    }

    /**
     * A continued gesture reuses the flag stored by the gesture it continues; a fresh one asks the
     * helper with its home intent and stores the answer on the state, so any later continuation
     * sees the same value.
     */
    private fun isInExitFocusMode(gestureState: OplusGestureState): Boolean {
        var isInExitFocusMode = false
        if (gestureState.continueLastGesture) {
            isInExitFocusMode = gestureState.isInExitFocusMode
        } else {
            isInExitFocusMode = SpecialSceneHelper.get()
                .isInExitFocusMode(gestureState.getHomeIntent())
            gestureState.setInExitFocusMode(isInExitFocusMode)
            if (LogUtils.isLoggableInfo()) {
                DebugLogUtils.logBoolean(
                    "isInExitFocusMode: inExitFocusMode = ",
                    "OplusBaseTouchInteractionService",
                    isInExitFocusMode
                )
            }
        }
        return isInExitFocusMode
    }

    /**
     * Decides on each down whether the gesture is an intercepted injection and remembers it, so
     * every later event of the gesture returns the same answer without asking again. A registered
     * OplusInputManager makes the whole gesture valid. The consumer tested is still the previous
     * gesture's; when its type has bit 4 set, the intercept helper is only asked if the mistouch
     * interceptor sees neither a valid injected down nor a mistouch.
     */
    private fun isMotionEventInvalid(ev: MotionEvent): Boolean {
        if (isInvalidEvent && ev.action != MotionEvent.ACTION_DOWN) {
            return true
        }
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (OplusInputManager.get().hasRegistered()) {
                LogUtils.d(
                    "",
                    "OplusBaseTouchInteractionService",
                    "isMotionEventInvalid: oplus input has registered, so we do not intercept event"
                )
                isInvalidEvent = false
                return false
            }

            var isInvalid = false
            if (mUncheckedConsumer == null || mUncheckedConsumer!!.getType() and
                4
                        != 0
            ) {
                if ((!(MistouchTracker.getInterceptor()
                        .isMisTouchInjectDownValid() || MistouchTracker.getInterceptor()
                        .isMisTouch()))
                ) {
                    isInvalid =
                        OplusInputInterceptHelper.get().interceptInjectEvent(ev)
                }
            } else {
                isInvalid =
                    OplusInputInterceptHelper.get().interceptInjectEvent(ev)
            }

            isInvalidEvent = isInvalid
            return isInvalidEvent
        }
        return false
    }

    /**
     * Member tag the class methods resolve to ahead of the companion and file-level ones; all
     * three hold the same text.
     */
    private val TAG: String = "OplusBaseTouchInteractionService"

    /**
     * Passes the recents view as it currently is, which is null when no Launcher overview panel of
     * the Oplus type exists.
     */
    private fun isTileCardFirstAnimInProgress(): Boolean {
        return SlideUpInterruptManager.getInterruptHelper().isCardFirstAnimInProgress(recentsView)
    }

    /**
     * Returns the stored validity for a continued gesture; otherwise every listed condition must
     * allow the gesture. Before any check it sets ignoreNavHidden from the three-finger flag, and
     * while user setup is incomplete it may refresh that flag once the launcher has loaded its
     * first page.
     */
    private fun isValidGestureState(newGestureState: OplusGestureState, previousGestureState: GestureState): Boolean {
        var isValid: Boolean = newGestureState.isGestureValid
        mDeviceState.ignoreNavHidden = newGestureState.isThreeFingerGesture
        if (newGestureState.continueLastGesture) {
            return isValid
        }
        isValid = false
        //1. 自定义隐藏导航栏
        val isCustomizeNavigationBarDisabled = if (OplusGestureHelper.isAppLunchAnimationRunning) false else CustomizeRestrictionManager.isCustomizeNavigationBarDisabled()
        val isGestureDisabled = NavigationController.INSTANCE.get().isGestureDisabled()
        //2.用户设置未完成时，桌面首屏已加载则更新用户设置完成状态
        if (!mDeviceState.isUserSetupComplete()) {
            val launcher = mOverviewComponentObserver.getActivityInterface().getCreatedActivity() as? Launcher
            if (launcher != null && launcher.hasFirstLoaded()) {
                // Re-reads the secure user_setup_complete setting, defaulting to 0, only after the
                // launcher's first load, so an early cached value does not keep gestures off
                // indefinitely.
                mDeviceState.setIsUserSetupComplete(SettingsCache.INSTANCE.get(this).updateValue(Settings.Secure.getUriFor("user_setup_complete"), 0))
                LogUtils.w(TAG, "isUserSetupComplete " + mDeviceState.isUserSetupComplete() + ", after update")
            }
        }
        //3.用户设置完成状态
        val isUserSetupCompleted = mDeviceState.isUserSetupComplete()
        //4.锁定角标状态
        val launcherInterface = mOverviewComponentObserver.getActivityInterface().getCreatedActivity() as? Launcher
        val isLocateIcon = launcherInterface?.getDragLayer()?.isLocationIcon ?: false
        //5.手势指导状态
        val isInGesturesGuide = SideSlipGesturesGuideHelper.isDisableGesturesGuideHomeMenuKey()
        //6.是否处于全景模式下的最小化状态
        val isInMinimizedDuringPanoramic = isInMinimizedDuringPanoramic(previousGestureState)
        val rotationTouchHelper = mDeviceState.getRotationTouchHelper()
        val isRotationInProgress = rotationTouchHelper.isRotationInProgress()
        // One failing condition keeps isValid false; canStartGesture, which logs, is evaluated
        // only when all conditions before it pass, since && stops early.
        if (!isCustomizeNavigationBarDisabled && !isGestureDisabled && isUserSetupCompleted && !isInGesturesGuide && !isLocateIcon && !TaskViewAnimationUtil.TaskViewOpenCloseAnimation.isStartingMultipleTasks() && canStartGesture() && !mOverviewComponentObserver.isShortTimeExitZenMode() && !isInMinimizedDuringPanoramic && !isRotationInProgress) {
            isValid = true
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "isValidGestureState , isNavBarDisabled=$isCustomizeNavigationBarDisabled" +
                    ", isGestureDisabled=$isGestureDisabled" +
                    ", isUserSetupCompleted=$isUserSetupCompleted" +
                    ", isInGesturesGuide=$isInGesturesGuide" +
                    ", isLocateIcon=$isLocateIcon" +
                    ", isValidGestureState=$isValid" +
                    ", ignoreNavHidden=" + mDeviceState.ignoreNavHidden +
                    ", isInMinimizedDuringPanoramic=" + isInMinimizedDuringPanoramic +
                    ", isRotationInProgress=" + isRotationInProgress)
        }
        return isValid
    }

    /**
     * A recent-animation record on the launcher's transition manager; onDispatchInputEvent drops a
     * down that found no consumer while this is true.
     */
    private fun maybeTaskViewInterruptAnimRunning(): Boolean {
        val launcherInterface = this.mOverviewComponentObserver.getActivityInterface().getCreatedActivity() as? com.android.launcher.Launcher
        return launcherInterface != null && launcherInterface.getAppTransitionManager()?.getRecentAnimRecord() != null
    }

    /**
     * Collects five reasons to turn an overview toggle into a simulated swipe: an interruptible
     * opening animation, a zoomed or hidden-launcher panoramic window, task-view interrupt springs
     * with a navigation bar and hidden launcher, a key press with a panoramic window, or a
     * full-screen card animation. Any reason suffices, but a special input consumer, a
     * float-to-zoom drag or neither system gestures nor recents being available cancels it. It may
     * also break the running task's floating drag as a side effect.
     */
    private fun needSimulateToOverview(
        fromKeyEvent: Boolean = false,
        runningTask: TopTaskTracker.CachedTaskInfo?,
    ): Boolean {
        var canStartSystemGesture = false
        var useSpecialInputConsumer = false
        val gestureState = mGestureState
        if (gestureState is OplusGestureState && gestureState.getRunningTask() != null && mDeviceState.isFullyGesturalNavMode()) {
            useSpecialInputConsumer = useSpecialInputConsumer(mGestureState as OplusGestureState)
        }
        val createdActivity = mOverviewComponentObserver?.getActivityInterface()?.getCreatedActivity()
        val launcherInterface = (createdActivity as? com.android.launcher.Launcher)
        // True unless every clause fails, that is unless there is no menu-key simulation, no
        // spring animation, a running reverse-open recents animation and a gesture already
        // simulating a slide to recents.
        val specialCondition: Boolean = OplusSimulateEventUtil.realSimulateUpSupportedFromMenuKey()
                || AppFeatureUtils.enableRecentsViewSpringRectAnim()
                || !mTaskAnimationManager.isRecentsAnimationRunning() || !OplusAnimManager.getAnimController().isReverseOpen()
                || (mGestureState as? OplusGestureState)?.simulateSlideToRecents != true

        val supportInterruptionNaviMode = OplusAnimManager.supportInterruptionNaviMode()
                && (OplusAnimManager.getAnimController().isOpeningAnim()
                || OplusAnimManager.getAnimController().getAnimState() === AnimationController.AnimationState.MULTI_WAITING)
        val overToOverview = supportInterruptionNaviMode && specialCondition
        val isTopWindowZoom = ZoomWindowChangeObserver.getTopWindowZoom()
        val isNotInOverviewOrBgAppAndFGesture = !(launcherInterface != null && launcherInterface.isInState(LauncherState.OVERVIEW)) &&
                !(launcherInterface != null && launcherInterface.isInState(LauncherState.BACKGROUND_APP)) &&
                mGestureState?.isFlexibleAnimateToGone != true
        val launcherNotVisible = !(mOverviewComponentObserver.getActivityInterface() is OplusBaseActivityInterface && (mOverviewComponentObserver.getActivityInterface() as OplusBaseActivityInterface).isLauncherVisible())
        val panoramicWindowToOverview = PanoramaUtil.supportPanoramic() && (isTopWindowZoom && isNotInOverviewOrBgAppAndFGesture || launcherNotVisible)
        val taskViewInterruptGestureToOverview = AppFeatureUtils.enableTaskViewInterruptSpringAnim()
                && DisplayController.hasNavigationBar() && !(mOverviewComponentObserver.getActivityInterface() is OplusBaseActivityInterface && (mOverviewComponentObserver.getActivityInterface() as OplusBaseActivityInterface).isLauncherVisible())
        val openFloatingCardToOverView = fromKeyEvent && (PanoramaUtil.hasPanoramicWindow())
        val slideFullScreenCardToOverview = mTaskAnimationManager.isRecentsAnimationRunning() && isTileCardFirstAnimInProgress()

        val needSimulateToOverview = overToOverview || panoramicWindowToOverview || taskViewInterruptGestureToOverview
                || openFloatingCardToOverView || slideFullScreenCardToOverview

        // True when a flexible window is on screen and its first active app is not animating to
        // dismiss, or when no active app is listed; always false without panoramic support.
        val simulatingToGoneWindow =  if (PanoramaUtil.supportPanoramic() && FlexibleWindowReflectManager.hasFlexibleWindowOnScreen()) {
            val taskId = ZoomWindowChangeObserver.getActiveFlexibleApps().firstOrNull()?.taskId
            taskId?.let { !PanoramaLayoutAnimUtil.isTaskAnimatingToDismiss(it) } ?: true
        } else {
            false
        }

        // A float-to-zoom drag with no window going away; it blocks the simulation and, with a
        // running task, breaks that floating drag first.
        val needSimulateToDragging = PanoramaUtil.supportPanoramic() && !simulatingToGoneWindow
                && FlexibleWindowReflectManager.isFloatToZoom()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "needSimulateToOverview: simulateToOverview=" + needSimulateToOverview +
                    ", topWindowZoom=" + ZoomWindowChangeObserver.getTopWindowZoom() +
                    ", isInState=" + launcherInterface?.getStateManager()?.getState() +
                    ", isResumed=" + launcherInterface?.isResumed() +
                    ", isFloatToZoom=" + needSimulateToDragging +
                    ", tileCardFirstAnimInProgress=" + isTileCardFirstAnimInProgress())
        }
        if (needSimulateToDragging && runningTask != null) {
            PanoramicReflectUtil.breakFloatWhileDraging(runningTask.taskId)
        }
        // Either permission is enough: the device state allows a system gesture, or a recents
        // animation is already running.
        canStartSystemGesture = if (mDeviceState.canStartSystemGesture()
                || mTaskAnimationManager.isRecentsAnimationRunning()
        ) true else false
        return !useSpecialInputConsumer && needSimulateToOverview && !needSimulateToDragging && canStartSystemGesture
    }

    // 发送手势启动被拦截的广播
    private fun notifyGestureDisable() {
        // The broadcast reaches only receivers holding the named permission; any exception from
        // sending is logged and dropped.
        LogUtils.d("","OplusBaseTouchInteractionService", "notifyGestureDisable()")
        runCatching {
            val intent = Intent()
            intent.action = "intent.action.GAME_FOCUS_LAUNCH_INTERCEPTED"
            // FLAG_RECEIVER_INCLUDE_BACKGROUND
            intent.addFlags(0x01000000)
            applicationContext.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE")
        }.onFailure {
            LogUtils.d("", "OplusBaseTouchInteractionService", "notifyGestureDisable -- Exception:" + it)
        }
    }

    /**
     * Resets the service only when the caller is the active consumer of the current chain, after
     * the chain itself is told; in every case the kept other-activity consumer of an earlier
     * gesture is notified and cleared.
     */
    private fun onConsumerInactive(caller: InputConsumer) {
        if (mConsumer?.getActiveConsumerInHierarchy() == caller) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "onConsumerInactive: will call reset for mConsumer: " + mConsumer?.getName() + ", caller: " + Debug.getCallers(
                        10
                    )
                )
            }
            mConsumer?.onConsumerInactive(caller)
            reset()
        }
        LogUtils.i(
            TAG,
            "onConsumerInactive: mLastOtherActivityConsumer name: " + mLastOtherActivityConsumer?.getName()
        )
        mLastOtherActivityConsumer?.onConsumerAboutToBeSwitched()
        mLastOtherActivityConsumer = InputConsumer.NO_OP
    }

    /**
     * Wraps onInputEventInternal with the app-drag bookkeeping: a down first clears any stale drag
     * time and listeners, and an up or cancel whose down time equals the stored one runs the
     * listeners once and clears them. For example a drag whose down time is 5000 fires its
     * listeners on the up with down time 5000, but an up from a later gesture does not.
     */
    private fun onInputEvent(ev: InputEvent?) {
        if (ev is MotionEvent) {
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
                if (downTimeOfAppBeingDragged != 0L || !appDragEndListenerList.isEmpty()) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG, "onInputEvent; downTimeOfAppBeingDragged:$downTimeOfAppBeingDragged" +
                                    "; appDragEndListenerList:${appDragEndListenerList.size}"
                        )
                    }
                    downTimeOfAppBeingDragged = 0L
                    appDragEndListenerList.clear()
                }
            }
        }
        onInputEventInternal(ev)
        if (ev is MotionEvent) {
            if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL
            ) {
                if (ev.downTime == downTimeOfAppBeingDragged) {
                    downTimeOfAppBeingDragged = 0L
                    appDragEndListenerList.forEach { it.run() }
                    appDragEndListenerList.clear()
                }
            }
        }
    }

    /**
     * Filters in a fixed order: non-motion events, button navigation without gestures, injected or
     * intercepted gestures, mistouch injections, a locked user and the taskbar interceptor; only
     * events surviving every step reach onInjectDispatchInputEvent and then the injection check.
     */
    private fun onInputEventInternal(ev: InputEvent?) {
        if (ev !is MotionEvent) {
            LogUtils.e(TAG, "Unknown event $ev")
            return
        }
        val event = ev
        // Lifting any finger clears the assistant trigger, whatever later steps do with the event.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            NavigationController.get().setAssistantTrigger(false)
        }
        // forward the event to the global input receiver
        if (mUncheckedConsumer is GlobalInputReceiverClient) {
            (mUncheckedConsumer as GlobalInputReceiverClient).onMotionEvent(event)
        }
        // Button navigation without gestures is not handled here
        val navigationMode = DisplayController.getNavigationMode(baseContext)
        // The global receiver above has already seen the event; in button navigation without
        // gesture support nothing below runs.
        if (mDeviceState.isButtonNavMode() && !navigationMode.hasGestures) {
            return
        }
        // An injected down goes on as a cancel; any other invalid down returns once the detector
        // has seen it, except on a tablet whose stashed taskbar already started a swipe; later
        // events of an invalid gesture continue through the checks below.
        if (isMotionEventInvalid(event)) {
            if (SystemGesturesDetectHelper.canRetryDetect() && event.actionMasked == MotionEvent.ACTION_DOWN) {
                initSystemGestureInfo(this)
            }
            // An injected down is handed to the detector as a copy and cancelled for the rest of the flow
            val isInjectedDown = event.actionMasked == MotionEvent.ACTION_DOWN
                    && (OplusInputInterceptHelper.get().hasInjected()
                    || (mUncheckedConsumer.let { it == null || it.type and 4 != 0 }
                    && event.eventTime == OplusInputInterceptHelper.get().lastInjectDownTime))
            if (isInjectedDown) {
                val event1 = MotionEvent.obtain(event)
                SystemGesturesDetectHelper.onMotionEvent(event1)
                // Rewrites the caller's event in place, so every step below and the consumer see a
                // cancel while the detector keeps the untouched copy.
                event.action = MotionEvent.ACTION_CANCEL
            } else {
                // 上拉隐藏taskbar需要拦截,防误触放行后续通知栏事件
                val taskbarManager = TaskbarUtils.getTaskbarManager()
                val taskbarStashController =
                    taskbarManager?.mTaskbarActivityContext?.controllers?.taskbarStashController
                val isStashed = taskbarStashController?.isStashed ?: false
                val hasSwipeAnim =
                    mLastConsumer is TaskbarStashInputConsumer && (mLastConsumer as TaskbarStashInputConsumer).hasStarted
                // On a tablet whose stashed taskbar has a started stash swipe, the event bypasses
                // the detector and continues so that swipe can complete.
                if (!AppFeatureUtils.isTablet() || !isStashed || !hasSwipeAnim) {
                    SystemGesturesDetectHelper.onMotionEvent(event)
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        LogUtils.i(TAG, "ev.actionMasked == MotionEvent.ACTION_DOWN  return")
                        RecentsViewAnimUtil.setInDraggingAnimFromLauncher(false)
                        return
                    }
                }
            }
        }
        // 防误触不进处理
        if (mUncheckedConsumer.let { it == null || it.type and 4 != 0 }) {
            if (MistouchTracker.interceptor.isMisTouchInjectDown(event)
                || (event.actionMasked == MotionEvent.ACTION_DOWN && MistouchTracker.interceptor.isMisTouch())
            ) {
                LogUtils.i("", TAG, "onInputEvent misTouch down inject return")
                MistouchTracker.interceptor.setMisTouchState(false)
                return
            }
        }
        // Nothing is dispatched before the user unlocks the device.
        if (!mDeviceState.isUserUnlocked()) {
            LogUtils.i("", TAG, "onInputEvent(), mDeviceState user is not unlocked")
            return
        }
        if (taskbarTISEventInterceptor.onInterceptInputEvent(event, mGestureState)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "onInputEvent(), taskbarTISEventInterceptor intercepted")
            }
            return
        }
        // Dispatch happens first, then the injector utility sees the same event.
        onInjectDispatchInputEvent(event)
        OplusInputInjectorUtils.checkAndInjectMotionEvent(event)
    }

    /**
     * Decides whether the consumer is switched after an overview consumer may have been created,
     * and notifies the current consumer when it is.
     */
    private fun checkNeedConsumerSwitched(
        prevGestureState: GestureState,
        ev: MotionEvent,
        isCreatedOverviewConsumer: Boolean
    ): Boolean {
        // True unless an overview consumer was created and the skip rule holds; when true the
        // current consumer is told before the switch that it is about to be replaced.
        val needConsumerSwitched = !(isCreatedOverviewConsumer
                && needSkipConsumerSwitched(mLastConsumer, prevGestureState, ev, isCreatedOverviewConsumer))
        if (needConsumerSwitched) {
            mConsumer?.onConsumerAboutToBeSwitched()
        }
        return needConsumerSwitched
    }

    /**
     * Shows or hides the overview, either by a simulated swipe, by an overview command or by
     * starting the recents activity.
     */
    private fun handleOverviewToggle(
        fromKeyEvent: Boolean,
        runningTask: TopTaskTracker.CachedTaskInfo?,
        launcher: Launcher?,
        useActivityCommand: Boolean
    ) {
        // Runs before either route, so an open flexible task view closes before recents is shown.
        closeIntegrationUI()
        // A key press with no panoramic window skips simulation and commands and runs the recents
        // activity command straight away.
        if (fromKeyEvent && !PanoramaUtil.hasPanoramicWindow()) {
            RecentsActivityCommand<StatefulActivity<*>>(this, mDeviceState, mOverviewComponentObserver).run()
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onOverviewToggle fromKeyEvent with out panoramic window")
            }
            return
        }
        if (needSimulateToOverview(fromKeyEvent, runningTask)) {
            simulateUpSlideToOverview()
        } else {
            // A launcher that is not started but has finished all its transitions has its drag
            // layer hidden at once, without animation, before recents is requested.
            if (launcher != null && !launcher.isStarted()
                && launcher.appTransitionManager.checkAllTransitionEnded()
            ) {
                launcher.dragLayer.animationImpl.setAlphaWithoutAnim(0.0f)
            }
            if (AppFeatureUtils.isSupportMultiTapMenu()) {
                val recentsView = this.recentsView
                if (recentsView != null && !recentsView.isRecentTasksEmpty() && !useActivityCommand) {
                    LogUtils.i(TAG, "onOverviewToggle: use command to response menu")
                    // With no recents animation running but one pending to run, a command within
                    // 1000 ms is skipped as already served.
                    if (!mTaskAnimationManager.isRecentsAnimationRunning()) {
                        if (OplusBaseTaskAnimationManager.isRecentsAnimPendingRunning()
                            && OplusBaseTaskAnimationManager.skipCommand(1000L)
                        ) {
                            LogUtils.i(
                                TAG,
                                "onOverviewToggle: the user may want to go to the recent, but the recents animation is already waiting to run, so this command is not needed"
                            )
                            return
                        }
                    }
                    if (OplusSimulateEventUtil.realSimulateUpSupportedFromMenuKey()) {
                        // When the active consumer is an other-activity consumer, its interaction
                        // handler is lent to the command helper until that gesture ends.
                        if (mConsumer?.activeConsumerInHierarchy is OplusOtherActivityInputConsumer) {
                            mOverviewCommandHelper.interactionHandler = mConsumer?.interactionHandler
                            mOverviewCommandHelper.interactionHandler?.setGestureEndCallback {
                                mOverviewCommandHelper.interactionHandler = null
                            }
                        }
                    }
                    // Command 4 is queued and the activity command below is not run.
                    mOverviewCommandHelper.addCommand(4)
                    return
                }
            }
            // Used when multi-tap menus are unsupported, recents is empty, or the caller asked for
            // the activity command.
            RecentsActivityCommand<StatefulActivity<*>>(this, mDeviceState, mOverviewComponentObserver).run()
        }
    }

    /**
     * Runs [runnable] once the launcher is resumed if it is started but not resumed yet,
     * otherwise runs it right away.
     */
    private fun runWhenLauncherResumed(launcher: Launcher, runnable: Runnable) {
        // Started but not resumed defers; resumed, or not even started, runs now; for example a
        // stopped launcher runs the runnable immediately.
        if (!launcher.isResumed() && launcher.isStarted()) {
            launcher.addOplusOnResumeCallback { runnable.run() }
        } else {
            runnable.run()
        }
    }

    /**
     * Posts a check 300 ms later that lets the controller rebuild the recents input consumer;
     * returns false when no rebuild is needed or a check is still queued, and true after posting.
     * For example two calls 100 ms apart post one check, and the second call returns false.
     */
    private fun recreateInputConsumerIfNeed(event: MotionEvent, retryEveryTimes: Boolean): Boolean {
        if (!mInputConsumer.shouldRecreate()) {
            return false
        }
        if (mCheckRunnable != null
            && Executors.MAIN_EXECUTOR.handler.hasCallbacks(mCheckRunnable!!)
        ) {
            LogUtils.i(
                TAG,
                "recreateInputConsumerIfNeed mCheckRunnable = null ? " + (mCheckRunnable == null) + " "
            )
            return false
        }
        LogUtils.i(
            TAG,
            "recreateInputConsumerIfNeed: maybe recreateInputConsumerIfNeed, retryEveryTimes: $retryEveryTimes"
        )
        val rawTime = event.eventTime
        // Only the event time is captured, so the delayed check does not hold on to the event
        // itself.
        val checkRunnable = Runnable {
            mInputConsumer.recreateInputConsumerIfNeed(
                rawTime,
                Executors.MAIN_EXECUTOR.handler,
                retryEveryTimes
            )
        }
        mCheckRunnable = checkRunnable
        Executors.MAIN_EXECUTOR.handler.postDelayed(checkRunnable, 300)
        return true
    }

    // Simulates a swipe up from the current app into overview
    private fun simulateUpSlideToOverview() {
        // With real simulation supported, synthetic events take the ordinary input path instead of
        // a forced consumer.
        if (OplusSimulateEventUtil.realSimulateUpSupportedFromMenuKey()) {
            simulateUserSwipeGesture(2048)
            return
        }

        // A delegating consumer is unwrapped so the check below sees the consumer doing the work.
        val isRecentsDelayed =
            (mUncheckedConsumer as? DelegateInputConsumer)?.delegate ?: mUncheckedConsumer
        if (isRecentsDelayed is OplusOtherActivityInputConsumer) {
            val handler = (isRecentsDelayed as? OplusOtherActivityInputConsumer)
            if (handler != null) {
                // A finger still on the screen wins; the simulation is dropped here, not retried.
                if (handler.isTouchHandling) {
                    LogUtils.i(TAG, "delay simulateUpSlide")
                    return
                }
            }
        }
        // Marks the simulation so that simulateUpSlide, called before the runnable below runs,
        // treats itself as consecutive.
        mSimulateUpSlideWhenHasOpenAnim = true

        LogUtils.i(TAG, "simulateUpSlideToOverview")
        val newGestureState: OplusGestureState =
            createGestureState(mOverviewComponentObserver, false)
        val isRecentsAnimRunning = mTaskAnimationManager.isRecentsAnimationRunning
        // Continues the last task's recents animation only when it still runs and the previous
        // gesture ended at, or was redirected from, the last task.
        val continueLastAnim = ( isRecentsAnimRunning
                && (((mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK ) || mGestureState.lastTaskTargetChangeToHome)))
        newGestureState.continueLastTaskRecents = continueLastAnim
        newGestureState.setSimulateSlideToRecents(true)
        if (isRecentsAnimRunning) {
            OplusAnimManager.getAnimController().setSimulateSlideToRecentsIsRunning(true)
        }

        // Order matters: the old consumer is notified and replaced before mGestureState changes,
        // and the window animation starts only when both point at the new gesture.
        val newConsumer = forceNewConsumer(newGestureState)
        swichConsumer(mConsumer, newConsumer)
        mGestureState = newGestureState
        newConsumer.startWindowAnimation()
        val fastOverviewHandler = newConsumer.interactionHandler
        // The command helper borrows the handler until the gesture ends, when the consumer is told
        // the interaction finished and the helper lets go.
        if (fastOverviewHandler != null) {
            mOverviewCommandHelper.interactionHandler = fastOverviewHandler
            fastOverviewHandler.setGestureEndCallback {
                newConsumer.onInteractionGestureFinished()
                mOverviewCommandHelper.interactionHandler = null
            }
        }
        // The stack layout flag is set before forcing overview, so the transition is laid out with
        // it.
        val forceToOverview = Runnable {
            if (CommonSettingsValueProxy.isStackLayout()) {
                TaskStackLayoutAlgorithm.setIsTransToStackLayout(true)
            }
            newConsumer.forceToOverView()
            mSimulateUpSlideWhenHasOpenAnim = false
        }
        // Wait for a pending load plan of the swipe handler before going to overview
        val swipeUpHandler = fastOverviewHandler as? OplusBaseSwipeUpHandler
        if (swipeUpHandler != null) {
            swipeUpHandler.runOnceOnNonPendingApplyLoadPlan(forceToOverview)
        } else {
            forceToOverview.run()
        }
    }

    /**
     * Compares the type for equality with 4, not as a bit test, so only a consumer of exactly that
     * type is held back in the hot-area avoid zone.
     */
    private fun supportPanoramicInGestureHotZone(delegateConsumer: InputConsumer): Boolean {
        return (PanoramaUtil.supportPanoramicHotAreaAvoid(this)
                && delegateConsumer.type == 4
                && mIsPanoramicHotAreaAvoidZone)
    }

    /**
     * Saves the old consumer as mLastConsumer, or NO_OP when null, notifies it of the coming and
     * then the completed switch, and only then installs the new one.
     */
    private fun swichConsumer(oldConsumer : InputConsumer?, newConsumer: InputConsumer){
        mLastConsumer = oldConsumer ?: InputConsumer.NO_OP
        oldConsumer?.onConsumerAboutToBeSwitched()
        oldConsumer?.onConsumerHasBeenSwitched(newConsumer)
        mConsumer = newConsumer
    }

    /**
     * Sets isDensityDefault to whether density is absent from the difference; for example a diff
     * holding CONFIG_DENSITY gives false, one holding only orientation gives true.
     */
    private fun updateConfigurationDiff(newConfig: Configuration, oldConfig: Configuration) {
        val diff = newConfig.diff(oldConfig)
        ConfigurationUtils.isDensityDefault = (diff and ActivityInfo.CONFIG_DENSITY) != ActivityInfo.CONFIG_DENSITY
        LogUtils.d(TEXT_EMPTY, TAG, "updateConfigurationDiff(), diff=" + diff
                + ", isDensityDefault=" + ConfigurationUtils.isDensityDefault)
    }

    /**
     * Caps the density at the display's default: a current 480 dpi with a default of 420 becomes
     * 420, while 400 stays 400; mNewContext is built from the resulting configuration.
     */
    private fun updateContext(context: Context) {
        val defaultDensity = DisplayDensityUtils.getDefaultDisplayDensity(context)
        val displayMetrics = context.resources.displayMetrics
        val config = resources.configuration
        config.densityDpi = Math.min(displayMetrics.densityDpi, defaultDensity)
        mNewContext = context.createConfigurationContext(config)

        LogUtils.i(TAG, "updateContext configuration.densityDpi " + config.densityDpi)

    }

    /**
     * Decides whether the top task of the gesture can use the special gesture input consumer.
     */
    private fun useSpecialInputConsumer(gestureState: OplusGestureState): Boolean {
        var useSpecialInputConsumer: Boolean
        // A gesture continuing one that started a new task reuses the stored answer, so the kind
        // of consumer does not change within that sequence.
        if (gestureState.continueLastGesture
            && gestureState.isPreviousGestureToNewTask
        ) {
            return gestureState.useSpecialInputConsumer
        }
        val runningTask = gestureState.runningTask
        useSpecialInputConsumer = SpecialSceneHelper.INSTANCE.get().canUseGestureInputConsumer(
            runningTask.getTopTask(),
            mOverviewComponentObserver,
            getPackageName()
        )
        // Stored on the state so continued gestures can reuse it.
        gestureState.useSpecialInputConsumer = useSpecialInputConsumer
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "useSpecialInputConsumer(), useSpecialInputConsumer="+useSpecialInputConsumer+", runningTaskId="+runningTask?.topTask?.taskId)
        }
        return useSpecialInputConsumer
    }

    /**
     * Adds the listener only when absent, and returns true both when it was added and when it was
     * already present.
     */
    fun addAppDragEndListener(listener: Runnable): Boolean {
        return appDragEndListenerList.takeIf { !it.contains(listener) }?.add(listener) ?: true
    }

    /**
     * Must follow the subclass's setup of mDeviceState, which the mistouch tracker is initialized
     * with; it also cancels any leftover recents animation and updates the display's window
     * context.
     */
    fun afterOnCreate() {
        LogUtils.d(TEXT_EMPTY, TAG, "afterOnCreate()")
        MistouchTracker.init(this, mDeviceState)
        ActivityManagerWrapper.getInstance().cancelRecentsAnimation( /* restoreHomeStackPosition */
            false
        )
        DisplayController.INSTANCE.get(this).updateWindowContext(this)
    }

    /**
     * Only while a recents animation runs with an end target set and no opening animation; then a
     * consumer check is posted with retries allowed every time.
     */
    fun checkInputConsumerAbnormal(event: MotionEvent) {
        if (mGestureState.isRecentsAnimationRunning
            && mGestureState.endTarget != null
            && !OplusAnimManager.getAnimController().isOpeningAnim()
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TEXT_EMPTY, TAG, "checkInputConsumerAbnormal check if recents_animation_input_consumer is abnormal" + Debug.getCallers(5))
            }
            this.recreateInputConsumerIfNeed(event, true)
        }
    }

    /** The tracker of the top task on the default display, whose task view anchors the close. */
    private fun getDefaultInstance(): TopTaskTracker = TopTaskTracker.INSTANCE.get(this)

    /**
     * Runs on the main executor: when the recents activity is not visible and flexible windows are
     * supported, it clicks the task view anchor marked to close the client container, resolves the
     * home package for the device state, and starts the panel's close animation.
     */
    fun closeClientContainer(exitFromHomeKey: Boolean) {
        Executors.MAIN_EXECUTOR.execute(Runnable {
            val activityInterface: OplusRecentsActivityInterface<RecentsActivity?> =
                this@OplusBaseTouchInteractionService.mOverviewComponentObserver.getActivityInterface() as OplusRecentsActivityInterface<RecentsActivity?>
            with(activityInterface) {
                val overviewActivity =
                    this.createdActivity
                LogUtils.d(
                    TEXT_EMPTY,
                    TAG,
                    "oplusCloseClientContainer, isRecentsActivityVisible=" + isRecentsActivityVisible + ", overviewActivity=" + overviewActivity
                )
                if (!this.isRecentsActivityVisible && overviewActivity != null &&
                    OplusRecentsUtil.supportsFlexibleWindow(
                        this@OplusBaseTouchInteractionService
                    )
                ) {
                    var anchor = TaskViewUtils.getAnchorForTaskView(
                            overviewActivity,
                            getDefaultInstance()
                    )
                    // No anchor in the overview activity falls back to the anchor activity
                    // reported by the shell transition utilities.
                    if (anchor == null) {
                        val findAnchorActivity =
                            ShellTransitionUtils.findAnchorActivity()
                        if (findAnchorActivity != null) {
                            anchor = TaskViewUtils.getAnchorForTaskView(
                                    findAnchorActivity,
                                    getDefaultInstance()
                            )
                            LogUtils.d(
                                TEXT_EMPTY,
                                TAG,
                                "oplusCloseClientContainer, use anchor from " + findAnchorActivity
                            )
                        }
                    }
                    // A missing or detached anchor cannot be clicked; that case only logs.
                    if (anchor != null && anchor.isAttachedToWindow()) {
                        anchor.setCloseClientContainer(true)
                        anchor.performClick()
                        val packageManager = packageManager
                        val homeIntent =
                            packageManager.resolveActivity(
                                    overviewActivity.overviewIntent,
                                0
                                    )
                        var homePackage: String? = null
                        if (homeIntent != null && homeIntent.activityInfo != null) {
                            homePackage = homeIntent.activityInfo.packageName
                        }
                        mDeviceState.ensureInNormalRegion(homePackage)
                        OplusRecentsPanelAnimationController.getInstance()
                            .closeClientContainer(overviewActivity, exitFromHomeKey)
                        return@Runnable
                    }
                    LogUtils.w(
                        TEXT_EMPTY,
                        TAG,
                        "oplusCloseClientContainer, No anchor, isAttachedToWindow=" + if (anchor == null) null else java.lang.Boolean.valueOf(
                                anchor.isAttachedToWindow()
                        )
                    )
                }
            }
        })
    }

    /**
     * Starts a new gesture state. While a recents animation runs, except when the app-to-home and
     * swipe-to-recents animations run together with a default current state, it inherits the
     * running task, started and appeared task ids, taskbar flags and three-finger flag from
     * mGestureState; otherwise it reads the top task afresh and takes the taskbar flags from the
     * current taskbar.
     */
    fun createGestureState(
        overviewComponentObserver: OverviewComponentObserver,
        simulateUpSlide: Boolean = false
    ): OplusGestureState {
        val newGestureState = OplusGestureState(
            overviewComponentObserver,
            ActiveGestureLog.INSTANCE.incrementLogId(),
            !overviewComponentObserver.isHomeAndOverviewSame
        )
        val isAppToHomeSwipeToRecentTogetherRunning =
            RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning
        // Both the framework default and the companion default count as having no real previous
        // gesture.
        val isDefaultState =
            (mGestureState === GestureState.DEFAULT_STATE
                    || mGestureState === DEFAULT_STATE)
        AnimDebugLogger.logCreateGestureState(
            LogMessageBuilder.build("createGestureState: ", mTaskAnimationManager.isRecentsAnimationRunning
                    ,", simulateUpSlide=", simulateUpSlide,", isAppToHomeSwipeToRecentTogetherRunning=")
            , isAppToHomeSwipeToRecentTogetherRunning
            ,", isDefaultState=", isDefaultState
            , TAG
        )
        newGestureState.setSimulateUpSlide(simulateUpSlide)
        if (mTaskAnimationManager.isRecentsAnimationRunning
            && !(isAppToHomeSwipeToRecentTogetherRunning && isDefaultState)
        ) {
            var runningTask: TopTaskTracker.CachedTaskInfo? = mGestureState.runningTask
            // While several apps are opening, take the latest top task and fix up the ordered task list
            if (OplusAnimManager.supportInterruption()
                && OplusAnimManager.getAnimController().isMultiOpen()
            ) {
                val forceUpdateRunningTask = TopTaskTracker.INSTANCE.get(this).getCachedTopTask(false)
                if (!isDefaultState) {
                    mGestureState.updateRunningTask(forceUpdateRunningTask)
                }
                runningTask = forceUpdateRunningTask
                val lastGestureState = mTaskAnimationManager.lastGestureState
                // When the current running task differs from the last appeared task, that task's
                // info is put first in the cached list and the running task is rebuilt from the
                // list.
                if (lastGestureState != null
                    && lastGestureState.lastAppearedTask != null
                    && mGestureState.runningTask != null
                    && mGestureState.runningTaskId != lastGestureState.lastAppearedTaskId
                ) {
                    LogUtils.d(TAG, "forceUpdateOrderedTaskList cause runningTaskId not match")
                    // The cached list holds task infos, so the appeared target's task info goes in.
                    mTaskAnimationManager.lastGestureState.lastAppearedTask?.taskInfo?.let {
                        mGestureState.runningTask?.allCachedTasks?.add(0, it)
                    }
                    val old = mGestureState.runningTask
                    mGestureState.updateRunningTask(TopTaskTracker.CachedTaskInfo(old?.allCachedTasks))
                }
            } else if (PanoramaUtil.supportPanoramic()
                && ((OplusAnimManager.getAnimController().isFlexibleAppSwipeToTileReverseOpenning()
                    || OplusAnimManager.getAnimController().isFlexibleAppSwipeToEarReverseRunning()
                    || OplusAnimManager.getAnimController().isFlexibleAppResidentRemoteReverseRunning()))
            ) {
                // A flexible window animation is reversing, so use the current top task
                val forceUpdateRunningTask = TopTaskTracker.INSTANCE.get(this).getCachedTopTask(false)
                runningTask = forceUpdateRunningTask
                LogUtils.d(TAG, "forceUpdate runningTask cause isFlexibleWindowAnimReverseRunning")
            }
            newGestureState.updateRunningTask(runningTask)
            newGestureState.updateLastStartedTaskId(
                mGestureState.lastStartedTaskId,
                mGestureState.lastStartedSecondTaskId
            )
            newGestureState.updatePreviouslyAppearedTaskIds(mGestureState.previouslyAppearedTaskIds)
            newGestureState.updatePreviouslyNonHandledAppearedTargets(mGestureState.previouslyNonHandledAppearedTaskIds)
            newGestureState.setTaskbarPresent((mGestureState as? OplusGestureState)?.isTaskbarPresent ?: false)
            newGestureState.setTaskbarStashed((mGestureState as? OplusGestureState)?.isTaskbarStashed ?: false)
            newGestureState.isThreeFingerGesture = mGestureState.isThreeFingerGesture
            newGestureState.updateStartingNewTaskId((mGestureState as? OplusGestureState)?.startingNewTaskId ?: -1)
        } else {
            // In multi-window mode the cached top task is filtered to visible recents.
            val activity: BaseActivity? = overviewComponentObserver.activityInterface.getCreatedActivity()

            val topTaskTracker: TopTaskTracker = TopTaskTracker.INSTANCE.get(this)
            if (activity?.deviceProfile != null && activity.deviceProfile.config().isMultiWindowMode) {
                newGestureState.updateRunningTask(
                    topTaskTracker.getCachedTopTask( /* filterOnlyVisibleRecents= */
                        true
                    )
                )
            } else {
                // Forces the tracker to rebuild its ordered task list while it is still waiting
                // for a running-task change.
                if (topTaskTracker.ext?.isWaitTopRunningTaskInfoChange() == true) {
                    LogUtils.i(
                        TAG,
                        "createGestureState, forceUpdateOrderedTaskList"
                    )
                    topTaskTracker.ext?.setForceUpdateOrderedTaskList(true)
                }
                val runningTask: TopTaskTracker.CachedTaskInfo = topTaskTracker.getCachedTopTask(false)
                newGestureState.updateRunningTask(runningTask)
            }

            newGestureState.setTaskbarPresent(TaskbarStateUtils.isTaskbarPresent())
            newGestureState.setTaskbarStashed(TaskbarStateUtils.isTaskbarStashed())
            newGestureState.isThreeFingerGesture = false
        }
        return newGestureState
    }

    /**
     * Prefers a system monitor whose receiver calls onInputEvent on the main looper; without one
     * it installs an empty wrapper and routes OplusInputManager events to handleInputMonitorEvent.
     * The registered flag is set on both paths.
     */
    open fun initInputMonitor() {
        mInputMonitorCompat = getInputMonitor()
        if (mInputMonitorCompat == null) {
            mInputMonitorCompat = InputMonitorCompat(null)
            OplusInputManager.INSTANCE.get().apply {
                consumer = java.util.function.Consumer { it?.let { event -> handleInputMonitorEvent(event) } }
                registerInputEvent()
            }
        } else {
            mInputEventReceiver = mInputMonitorCompat!!.getInputReceiver(Looper.getMainLooper(), mainChoreographer) { ev -> onInputEvent(ev) }
        }
        isInputMonitorRegistered = true
    }

    /** The gesture state that follows [previousGestureState]. */
    fun createGestureState(previousGestureState: GestureState): OplusGestureState =
        createOplusGestureState(previousGestureState)

    /** The swipe handler factory for the current home: the launcher's, or the fallback one. */
    fun getSwipeUpHandlerFactory(): AbsSwipeUpHandler.Factory =
        if (!mOverviewComponentObserver.isHomeAndOverviewSame()) mFallbackSwipeHandlerFactory
        else mLauncherSwipeHandlerFactory

    /**
     * Unlike createGestureState it passes false as the third constructor argument and, while
     * recents runs, inherits only the running task and task ids; otherwise it takes the cached top
     * task.
     */
    fun createOplusGestureState(previousGestureState: GestureState): OplusGestureState {
        return OplusGestureState(mOverviewComponentObserver, ActiveGestureLog.INSTANCE.incrementLogId(), false).apply {
            if (mTaskAnimationManager.isRecentsAnimationRunning()) {
                updateRunningTask(previousGestureState.runningTask)
                updateLastStartedTaskId(
                    previousGestureState.lastStartedTaskId,
                    previousGestureState.lastStartedSecondTaskId
                )
                updatePreviouslyAppearedTaskIds(previousGestureState.previouslyAppearedTaskIds)
                updatePreviouslyNonHandledAppearedTargets(previousGestureState.previouslyNonHandledAppearedTaskIds)
            } else {
                updateRunningTask(TopTaskTracker.INSTANCE.get(this@OplusBaseTouchInteractionService).getCachedTopTask(false))
            }
        }
    }

    /**
     * Straight-line distance against the scaled touch slop: with a 24 px slop, a move of 10 and 20
     * px is about 22.4 px and still counts as inside.
     */
    private fun isInTouchSlop(event: MotionEvent, x: Float, y: Float): Boolean {
        val slop = ViewConfiguration.get(this).scaledTouchSlop
        return Math.hypot((event.rawX - x).toDouble(), (event.rawY - y).toDouble()) <= slop
    }

    /**
     * On an up during an overview consumer with a sampled animation state, a finger that travelled
     * beyond the slop from its down marks a user interrupt and ends the scheduled show-recents;
     * during an app drag the drag time is cleared instead.
     */
    private fun handleInputMonitorEvent(event: MotionEvent) {
        if (event?.getAction() == MotionEvent.ACTION_UP) {
            if (isCurrentConsumerOverview()) {
                 mAnimState?.let {
                    if (!isInTouchSlop(event, mAnimStartRawX, mAnimStartRawY)) {
                        OplusBaseTaskAnimationManager.setUserInterrupted(true)
                        finishScheduleShowRecentsNextFocus()
                    }
                }
            } else if (isAppBeingDragged()) {
                downTimeOfAppBeingDragged = 0L
            }
        }
    }

    /**
     * Returns true to refuse a simulated swipe when a special consumer is used, gestures are
     * invalid, pinning is active, the launcher is in overview or app edit shows; for a client
     * animation it also refuses while the launcher is resumed through a shell transition or
     * animating home, unless a zoomed panoramic window is on top.
     */
    fun disallowSimulateUp(isClientAnim: Boolean): Boolean {
        val recentsWillFinishToApp = OplusAnimManager.getMultiOpenPreStartHelper().isRecentsWillFinishToApp()
        val launcherResumedThroughShellTransition = isLauncherResumed() && isLauncherVisible() && !mGestureState.isRecentsAnimationRunning() && !recentsWillFinishToApp
        val toHomeRunning = mGestureState.isRunningAnimationToLauncher()
        val usingSpecialConsumer = SpecialSceneHelper.INSTANCE.get().isUsedSpecialInputConsumer()
        // Evaluated with the default state so validity comes from live conditions; as a side
        // effect ignoreNavHidden follows the default state's three-finger flag.
        val isValidGestureState = isValidGestureState(DEFAULT_STATE, DEFAULT_STATE)
        val isShowAppEdit = AppCustomizerManager.getInstance().isShowAppEdit
        val isInOverViewState = if (mTaskAnimationManager.isRecentsAnimationRunning()) {
            false
        } else {
            val overviewRecentsActivity = mOverviewComponentObserver.getActivityInterface()?.getCreatedActivity()
            val launcher = if (overviewRecentsActivity !is Launcher) null else overviewRecentsActivity
            launcher?.stateManager?.state == LauncherState.OVERVIEW
        }
        val isScreenPinningActive = mDeviceState.isScreenPinningActive()
        val builder = LogMessageBuilder.build(
            "disallowSimulateUp, launcherResumedThroughShellTransition=", launcherResumedThroughShellTransition,
            ",, toHomeRunning=", toHomeRunning,
            ", isValidGestureState="
        )
        LogBuilderAppender.append(builder, isValidGestureState, ", isScreenPinningActive=", isScreenPinningActive, ", isInOverViewState=")
        LogBuilderAppender.append(builder, isInOverViewState, ", usingSpecialConsumer=", usingSpecialConsumer, ", gestureState=")
        BooleanInfoLogAndAppender.logInfo(
            TAG,
            builder.append(mGestureState).append(", isClientAnim=").append(isClientAnim)
                .append(", isRecentWillFinishToApp="),
            recentsWillFinishToApp
        )
        if (usingSpecialConsumer || !isValidGestureState || mDeviceState.isScreenPinningActive() || isInOverViewState || isShowAppEdit) {
            return true
        }
        if (isClientAnim && (launcherResumedThroughShellTransition || toHomeRunning)) {
            if (PanoramaUtil.supportPanoramic() && ZoomWindowChangeObserver.getTopWindowZoom()) {
                LogUtils.d(TAG, "Simulate up for flexible window.")
                return false
            } else {
                return true
            }
        } else {
            return false
        }
    }

    /**
     * Counting either registration: with one, the result is true only in button mode without
     * gestural mode; with none, it is true whenever button mode is off.
     */
    fun forceUpdateMonitorIfNeed(): Boolean {
        val isNeedUpdate: Boolean
        val isRegister: Boolean = OplusInputManager.INSTANCE.get().hasRegistered()
        isNeedUpdate = if (!isRegister && !isInputMonitorRegistered) {
            false
        } else {
            true
        }
        return !((!isNeedUpdate || !mDeviceState.isButtonNavMode() || mDeviceState.isGesturalNavMode()) && (isNeedUpdate || mDeviceState.isButtonNavMode()))
    }

    fun isAppBeingDragged(): Boolean {
        return downTimeOfAppBeingDragged != 0L
    }

    /**
     * Every exit returns true. It always updates the density flag and the device state first; past
     * a locked user or missing command helper it refreshes the status bar height and may rebuild
     * the grid, and for an activity that is stopped or minimized it either recreates the launcher
     * or preloads overview.
     */
    fun interceptConfigurationChanged(newConfig: Configuration): Boolean {
        val newRotation = newConfig.windowConfiguration.rotation
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("", TAG, TwoValueLineStarter.startLine(
                newRotation, newConfig.orientation, "onConfigurationChanged(), newRotation = ", ", orientation=",
                ", windowConfiguration="
            ).append(newConfig.windowConfiguration).toString())
        }
        // Compared against mNewContext, so updateContext must have run in onCreate.
        val oldConfiguration: Configuration = mNewContext.resources.configuration
        updateConfigurationDiff(newConfig, oldConfiguration)
        mDeviceState.onConfigurationChanged(newConfig, resources.configuration)
        if (!mDeviceState.isUserUnlocked() || !this::mOverviewCommandHelper.isInitialized) {
            return true
        }
        statusBarHeight = ScreenInfo.getRealStatusBarHeight(applicationContext)
        if (!mOverviewComponentObserver.isHomeAndOverviewSame()) {
            if (!(SuperPowerModeManager.getInstance(this).isInSuperPowerMode())) {
                LogUtils.i(TAG, "onConfigurationChanged() home and overview not the same, force update IDP.")
                DisplayUtils.initTargetIdpGrid(true)
            }
        }
        val activity = mOverviewComponentObserver.activityInterface.createdActivity ?: return true
        // A started activity that is not minimized handles the change itself, so nothing more is
        // done here.
        if (activity.isStarted() && !activity.isInMinimize()) {
            return true
        }
        val diff = activity.resources.configuration.diff(newConfig)
        return if (mOverviewComponentObserver.canHandleConfigChanges(
                activity.componentName,
                diff
            )
        ) {
            DebugLogHelper.logMessage("onConfigurationChanged(), handle config changes by self, so return -- diff = ", Integer.toHexString(diff), "", TAG)
            if (activity !is com.android.launcher.Launcher || activity.isStarted()) {
                return true
            }
            val lastActivityConfiguration = activity.lastActivityConfiguration
            // Overview is preloaded before the recreation is posted to the main executor.
            if (ConfigurationUtils.forceRelaunchLauncher(lastActivityConfiguration, newConfig)) {
                LogUtils.d("", TAG, "onConfigurationChanged(), force relaunch launcher")
                preloadOverview(false)
                Executors.MAIN_EXECUTOR.execute { activity.recreate() }
            }
            return true
        } else {
            // A locale or skin change makes the next gesture reconsider the forced non-gesture key
            // path.
            if (!TextUtils.equals(
                    newConfig.locale.toLanguageTag(),
                    activity.resources.configuration.locale.toLanguageTag()) || ConfigurationUtils.isOldSkinChanged(resources.configuration, newConfig
                )
            ) {
                mForceSendKeyWhenLanguageChange = true
            }
            preloadOverview(false)
            return true
        }
    }

    /**
     * Unregisters OplusInputManager only when both it and this service consider the registration
     * active; the flag is cleared regardless, and the result says whether an unregistration
     * happened.
     */
    fun interceptDisposeEventHandlers(): Boolean {
        val wasInputMonitorRegistered = if (OplusInputManager.INSTANCE.get().hasRegistered() && isInputMonitorRegistered) {
            OplusInputManager.INSTANCE.get().unregisterInputEvent()
            true
        } else {
            false
        }
        isInputMonitorRegistered = false
        return wasInputMonitorRegistered
    }

    /**
     * Tests the bit with value 2 in the current consumer's type.
     */
    fun isCurrentConsumerOverview(): Boolean {
        return mUncheckedConsumer != null && 2 and mUncheckedConsumer!!.getType() != 0
    }

    fun isLauncherResumed(): Boolean {
        if (!this::mOverviewComponentObserver.isInitialized) {
            LogUtils.w(TAG, "Observer not initialized")
            return false
        }
        // False when no created activity exists.
        return mOverviewComponentObserver.getActivityInterface()?.getCreatedActivity()?.isResumed() == true
    }

    fun finishScheduleShowRecentsNextFocus() {
        if (mOverviewCommandHelper != null) {
            mOverviewCommandHelper.finishScheduleShowRecentsNextFocus()
        }
    }

    /**
     * Unlike forceFinishRecentAnimation it has no running check: it cancels through the WM shell
     * and clears the animation count.
     */
    fun forceFinishRecentAnim() {
        mTaskAnimationManager.cancelRecentsAnimationByWmShell()
        OplusBaseTaskAnimationManager.cleanRecentsAnimaitonCount()
    }

    /**
     * Only with panoramic support and a zoomed top window: true while the previous gesture's
     * recents animation runs, has not really finished, and the panorama runner handles a
     * split-screen window animation.
     */
    fun isInMinimizedDuringPanoramic(previousGestureState: GestureState): Boolean {
        if (PanoramaUtil.supportPanoramic() && ZoomWindowChangeObserver.getTopWindowZoom()) {
            return previousGestureState.isRecentsAnimationRunning &&
                    !OplusBaseTaskAnimationManager.isRecentsAnimRealFinish &&
                    PanoramaUtil.getPanoramaAnimRunner().handleToSplitScreenWindowAnim()
        }
        return false
    }

    /**
     * Returns null before a subclass sets the controller, instead of throwing.
     */
    fun getInputConsumer(): InputConsumerController? {
        return if (this::mInputConsumer.isInitialized) mInputConsumer else null
    }

    /**
     * Renamed on the JVM because its default getter name would clash with getRecentsView.
     */
    @get:JvmName("recentsViewProp")
    val recentsView: OplusRecentsViewImpl<*, *>? get() = getRecentsView()

    /**
     * Null when the observer is missing, no activity exists, it is destroyed, it is not a
     * Launcher, or its overview panel is not of this type.
     */
    fun getRecentsView(): OplusRecentsViewImpl<*, *>? {
        if (!this::mOverviewComponentObserver.isInitialized || mOverviewComponentObserver.getActivityInterface() == null) {
            return null
        }
        val activity = mOverviewComponentObserver.getActivityInterface().getCreatedActivity() ?: return null
        if (activity.isDestroyed()) {
            return null
        }
        val overview =
            if (activity is Launcher) activity.getOverviewPanel<View>() else null
        return if (overview !is OplusRecentsViewImpl<*, *>) null else overview
    }

    fun isLauncherVisible(): Boolean {
        if (!this::mOverviewComponentObserver.isInitialized) {
            LogUtils.w(TAG, "Observer not initialized")
            return false
        }
        val launcher: Launcher? =
            mOverviewComponentObserver.activityInterface?.createdActivity as? Launcher
        // False without a Launcher or drag layer.
        return launcher?.dragLayer?.isWindowVisiblity ?: false
    }

    fun isMultiTapingMenu(): Boolean {
        if (!AppFeatureUtils.isSupportMultiTapMenu()) return false
        // False when the feature is off or any link of the chain is missing.
        return getRecentsView()?.swipeUpHandler?.get()?.isInterceptByQuickSwitchInButtonNavMode ?: false
    }

    fun isOtherActivityGestureHandling(): Boolean {
        val currentConsumer = mConsumer?.activeConsumerInHierarchy
        // Reads the active consumer inside the chain, so an other-activity consumer wrapped by
        // delegates still counts.
        return currentConsumer is OplusOtherActivityInputConsumer &&
                (currentConsumer as OplusOtherActivityInputConsumer).isTouchHandling
    }

    fun isOverviewComponentObserverInitialized(): Boolean {
        return this::mOverviewComponentObserver.isInitialized
    }

    fun isQuickSettingOrNotificationVisible(): Boolean {
        // False before the device state is set, instead of throwing.
        return this::mDeviceState.isInitialized &&
            (mDeviceState.isNotificationPanelVisible || mDeviceState.isQuickSettingPanelVisible)
    }

    fun isScheduleShowRecentsNextFocusRunning(): Boolean {
        return mOverviewCommandHelper?.isScheduleShowRecentsNextFocusRunning() ?: false
    }

    /**
     * True as soon as either of the two fields is set.
     */
    fun isTaskAnimInited(): Boolean {
        return this::mTaskAnimationManager.isInitialized || this::mOverviewComponentObserver.isInitialized
    }

    /**
     * The split-screen manager attaches before super.onCreate; updateContext must precede
     * updateConfigurationDiff, which reads mNewContext.
     */
    override fun onCreate() {
        MultiWindowManager.getSplitScreenManager().attachTo(this)
        super<LifecycleService>.onCreate()

        sInstance?.apply {
            LogUtils.e(TAG, "${this@OplusBaseTouchInteractionService.debugFormat()} onCreate, destroy last service " +
                "sInstance: ${sInstance?.debugFormat()}")
            // The previous instance is destroyed before this one is stored, because its onDestroy
            // sets sInstance to null and would otherwise erase the new value.
            sInstance?.onDestroy()
        }

        LogUtils.w(TAG, "onCreate ")
        sInstance = this
        updateContext(this)
        mainChoreographer = Choreographer.getInstance()
        NavigationController.get().init(this)

        // Register for special scene
        SpecialSceneObserverManager.get().registerObserver(this)
        PhoneStateMonitorHelper.get(this).registerTelephonyCallback()
        PhoneStateMonitorHelper.get(this).setMGestureState(mPhoneGestureState)
        SystemAutoRotateHelper.get().initialize(this)
        EventBus.getDefault().register(this)
        val onConfigChangeAppResourcesInfo = ResourcesManager.getInstance().configuration
        updateConfigurationDiff(onConfigChangeAppResourcesInfo, mNewContext.resources.configuration)
        // May still be unset at this point, hence the check.
        if (this::mOverviewCommandHelper.isInitialized) {
            mOverviewCommandHelper.isInSuperPowerSaveMode =
                SpecialSceneHelper.get().hasFlag(SpecialSceneHelper.SpecialScene.SUPER_POWERSAVE_MODE)
        }
        SystemBarHelper.setStatusBarManager(
            getSystemService(StatusBarManager::class.java)
        )
        FingerPrintUtils.init(this)
        statusBarHeight = ScreenInfo.getRealStatusBarHeight(getApplicationContext())
        NotificationHelper.init(this)
        if (FeatureOption.isSupportCircleToSearchNavbarHidden()) {
            OplusHideNavHandleController.get().init()
        }
        // Paired with the unregistration in onDestroy.
        TaskStackChangeListeners.getInstance().registerTaskStackListener(taskStackChangeListener)
        PanoramaUtil.initialize(this)
    }

    override fun onDestroy() {
        // Second and later calls return at once.
        if (mHasDestroyed) {
            return
        }
        mHasDestroyed = true
        Log.d(TAG, "onDestroy")
        mIsPanoramicHotAreaAvoidZone = false
        SystemUiProxy.INSTANCE.get(this).setIsToucheServiceDestroyed(true)
        sInstance = null
        MistouchTracker.destory()
        mDeviceState.onTouchServiceDestroy()
        SpecialSceneObserverManager.get().unregisterObserver(this)
        PhoneStateMonitorHelper.get(this).unregisterTelephonyCallback()
        SystemAutoRotateHelper.get().release()
        EventBus.getDefault().unregister(this);
        if (this::mOverviewComponentObserver.isInitialized && (
                mOverviewComponentObserver.activityInterface != null)) {
            val createdActivity = mOverviewComponentObserver.activityInterface.createdActivity
            if (createdActivity != null && !createdActivity.isDestroyed) {
                val launcher: Launcher? = createdActivity as? Launcher
                // In normal state the recents control view is hidden, unless a swipe-to-recent
                // controller is currently animating to overview.
                if (launcher != null && launcher.stateManager.state === LauncherState.NORMAL) {
                    val dragLayer: OplusDragLayer? = launcher.dragLayer
                    val activeController = dragLayer?.activeController as? SwipeToRecentTouchController
                    val swipeUpHandler = activeController?.helper
                    if ((activeController == null || swipeUpHandler == null ||
                            !swipeUpHandler.isAnimatingToOverView())) {
                        val recentsView: OplusRecentsViewImpl<*,*>? =
                                createdActivity.getOverviewPanel<View>() as? OplusRecentsViewImpl<*,*>
                        recentsView?.setControlViewVisible(false, "onDestroy")
                    }
                }
            }
        }
        SystemBarHelper.release()
        forceFinishRecentAnimation()
        // A consumer of type exactly 2 or 4 gets a cancel built from the stored down, so it can
        // end its gesture; the copy is recycled afterwards.
        if (mConsumer?.type == 2 ||
                mConsumer?.type == 4) {
            mTmpDownEvent?.let {
                MotionEvent.obtain(it).apply {
                    action = MotionEvent.ACTION_CANCEL
                    mConsumer?.onMotionEvent(this)
                    recycle()
                }
            }
            mTmpDownEvent = null
        }
        TaskStackChangeListeners.getInstance().unregisterTaskStackListener(taskStackChangeListener);
        if (this::mOverviewComponentObserver.isInitialized && (
                mOverviewComponentObserver.activityInterface != null)) {
            val createdActivity = mOverviewComponentObserver.activityInterface?.createdActivity
            val state = if (createdActivity != null) createdActivity.stateManager?.state
                    else null
            // A launcher left in background-app state is sent home before the service goes away.
            if (state == LauncherState.BACKGROUND_APP) {
                val recentsView: OplusRecentsViewImpl<*,*>? =
                        createdActivity?.getOverviewPanel<View>() as? OplusRecentsViewImpl<*,*>
                recentsView?.goHome()
                LogUtils.i("", TAG, "call OplusRecentsViewImpl goHome because " +
                               "TouchInteractionService will destroyed")
            }
        }
        // The parent's onDestroy runs last, after listeners and observers have been released.
        super<LifecycleService>.onDestroy()

    }

    /**
     * While the animation sequence cannot intercept gestures, each event is copied into the queue
     * and normally not dispatched; an up or cancel resets the intercept state, clears the queue,
     * and is dispatched only if an other-activity consumer is still handling touch. Once
     * interception is allowed, queued events are dispatched in order before the current one; for
     * example a blocked down and move followed by an allowed move dispatch down, move and the new
     * move.
     */
    fun onInjectDispatchInputEvent(ev: MotionEvent) {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN && mPendingInput.isNotEmpty()) {
            mPendingInput.clear()
        }
        if (!OplusAnimManager.getAnimationSeqHelper().canInterceptGesture()) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "pendingInput: ${ev.actionMasked}")
            mPendingInput.add(ev.copy())
            var isEventEnd = false
            if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
                OplusAnimManager.run {
                    getAnimationSeqHelper().resetInterceptState()
                    mPendingInput.clear()
                    isEventEnd = true
                }
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            var outActivity = mUncheckedConsumer?.activeConsumerInHierarchy
                    as? OplusOtherActivityInputConsumer
            if (isEventEnd && outActivity != null && outActivity.isTouchHandling) {
                // The gesture has ended while the consumer is still handling touch: dispatch this event
            } else {
                LogUtils.d("", TAG, "onInjectDispatchInputEvent: isEventEnd=$isEventEnd, " +
                                "isTouchHandling=${outActivity?.isTouchHandling}")
                return
            }
        } else if (mPendingInput.isNotEmpty()) {
            mPendingInput.forEach { onDispatchInputEvent(it) }
            mPendingInput.clear()
        }
        // Every event of a gesture that began in the side-bar region stops here, its up included.
        if (checkSideBarRegion(ev)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "onInjectDispatchInputEvent: checkSideBarRegion return")
            }
            return
        }
        // Dispatches a copy, so consumers that change the event do not alter the caller's
        // instance.
        onDispatchInputEvent(ev.copy())
    }

    /**
     * Without a registered OplusInputManager, an active consumer of type 4 with a valid stored
     * down loses injection and receives a cancel built from that down, ending its gesture on the
     * mode change.
     */
    fun onOplusNavigationModeChanged(mode: DisplayController.NavigationMode) {
        LogUtils.i("", TAG, "onOplusNavigationModeChanged($mode)")
        GestureBooster.removeExtendTimeCallbacks()
        // Without a registered input monitor, cancel the gesture still held by the unchecked consumer
        val oplusInputManager = OplusInputManager.get()
        if (!oplusInputManager.hasRegistered()) {
            mUncheckedConsumer?.activeConsumerInHierarchy?.let {
                if (it.type == 4 &&
                    OplusInputInterceptHelper.get().isDownEventValid()) {
                    val downEvent = OplusInputInterceptHelper.get().downEvent ?: return
                    LogUtils.d("", TAG, "nav mode changed, so cancel the gesture anim")
                    OplusInputInterceptHelper.get().needInject = false
                    MotionEvent.obtain(downEvent).apply {
                        action = MotionEvent.ACTION_CANCEL
                        mUncheckedConsumer?.onMotionEvent(this)
                        recycle()
                    }
                }
            }
        }
    }

    /**
     * Handles a home or recent key as a simulated swipe. It stops, or retries, in this order:
     * observer missing, real simulation for a flexible window or simulated slide, a pre-start
     * animation, refused interception, a finger still down, a consecutive call, no opening
     * animation, a resumed launcher, and real simulation in general; only then does it force a new
     * consumer and call forceToHome.
     */
    fun simulateUpSlide(isFromHome: Boolean) {
        if (!::mOverviewComponentObserver.isInitialized) {
            // Not yet initialized. Ignore the gesture.
            RecentsViewAnimUtil.setHomeKeyMenuKeyTogetherClick(false)
            LogUtils.i("OplusBaseTouchInteractionService", "mOverviewComponentObserver is not init.")
            return
        }

        // 5120 and 9216 are the simulate flags for a swipe from the home key and for a swipe to overview.
        val isPanoramicOn = PanoramaUtil.supportPanoramic()
        if ((isPanoramicOn && FlexibleWindowReflectManager.hasFlexibleWindowOnScreen()
                        || mGestureState.isSimulateSlideToRecents)
                && OplusSimulateEventUtil.realSimulateUpSupportedByKey(isFromHome)) {
            simulateUserSwipeGesture(if (isFromHome) 5120 else 9216)
            return
        }

        val launcher = mOverviewComponentObserver.activityInterface?.createdActivity
                as? com.android.launcher.Launcher
        if (launcher != null && launcher.appTransitionManager?.isPreStartAnimRunning == true) {
            LogUtils.w("OplusBaseTouchInteractionService", "simulateUpSlide ignored due to PreStartAnimRunning")
            return
        }

        // Retry shortly while the animation sequence cannot intercept gestures.
        val maxRetryCount = 3
        // Up to three retries 20 ms apart; the fourth call proceeds even if interception is still
        // refused, and the counter resets to zero.
        if (currentDelayInterceptGestureTimes < maxRetryCount
                && !OplusAnimManager.getAnimationSeqHelper().canInterceptGesture()) {
            DisplayDensityLogger.logWithValue(
                    currentDelayInterceptGestureTimes,
                    "simulateUpSlide delayed due to can't intercept gesture, now: ",
                    "OplusBaseTouchInteractionService")
            currentDelayInterceptGestureTimes++
            Executors.MAIN_EXECUTOR.handler.postDelayed(
                    {
                        simulateUpSlide(isFromHome)
                    }, 20L)
            return
        }
        currentDelayInterceptGestureTimes = 0

        val consumer =
                (mUncheckedConsumer as? DelegateInputConsumer)?.delegate ?: mUncheckedConsumer
        val oplusOtherActivityInputConsumer = consumer as? OplusOtherActivityInputConsumer
        if (oplusOtherActivityInputConsumer?.isTouchHandling == true) {
            LogUtils.i("OplusBaseTouchInteractionService", "delay simulateUpSlide")
            RecentsViewAnimUtil.setHomeKeyMenuKeyTogetherClick(false)
            return
        }
        // Initialized, but neither started nor canceled.
        val isFinishRecentAnim = (mGestureState.hasState(GestureState.STATE_RECENTS_ANIMATION_INITIALIZED)
                && !mGestureState.hasState(GestureState.STATE_RECENTS_ANIMATION_STARTED)
                && !mGestureState.hasState(GestureState.STATE_RECENTS_ANIMATION_CANCELED))
        // A call while recents runs or is about to, without local transition info, or while a
        // simulated overview slide is pending, is consecutive: it closes an open folder and leaves
        // all apps, then returns.
        if (::mTaskAnimationManager.isInitialized
                && ((mTaskAnimationManager.isRecentsAnimationRunning
                                || isFinishRecentAnim)
                        && OplusAnimManager.getAnimController().getLocalTransInfo() == null
                        || mSimulateUpSlideWhenHasOpenAnim)) {
            val continuousGestureConsumer = mConsumer as? OplusOtherActivityInputConsumer
            if (continuousGestureConsumer != null) {
                LogUtils.i("OplusBaseTouchInteractionService", "consecutive simulateUpSlide, end app animation if need")
                val launcherActivity =
                        mOverviewComponentObserver.activityInterface?.createdActivity as? Launcher
                if (launcherActivity != null) {
                    if (isFolderOpen()) {
                        continuousGestureConsumer.endAppTransition()
                        Folder.getOpen(launcherActivity)?.close(true)
                    }
                    if (launcherActivity.isInState(LauncherState.ALL_APPS)) {
                        launcherActivity.stateManager.goToState(
                                LauncherState.NORMAL)
                    }
                }
            }
            RecentsViewAnimUtil.setHomeKeyMenuKeyTogetherClick(false)
            return
        } else if (::mTaskAnimationManager.isInitialized
                        && mTaskAnimationManager.isRecentsAnimationRunning) {
            // With recents running but no opening animation, the call is ignored.
            if ((mConsumer as? OplusOtherActivityInputConsumer)?.isOpenAnimNotRunning() == true) {
                LogUtils.i("OplusBaseTouchInteractionService", "ignore simulateUpSlide due to no opening anim")
                RecentsViewAnimUtil.setHomeKeyMenuKeyTogetherClick(false)
                return
            }
        }
        // Check if Launcher has been resumed
        if (isLauncherResumed() && !mGestureState.isRecentsAnimationRunning
                && !OplusAnimManager.getAnimController().isOpenToFlexibleWindowAnimRunning()
                && isLauncherVisible()) {
            // A resumed, visible launcher with no recents or flexible-window animation ends the
            // call without a swipe.
            LogUtils.i("OplusBaseTouchInteractionService", "ignore simulateUpSlide due to launcher has resumed")
            return
        }

        if (OplusSimulateEventUtil.realSimulateUpSupportedByKey(isFromHome)) {
            simulateUserSwipeGesture(if (isFromHome) 5120 else 9216)
            return
        }

        if (LogUtils.isLoggableInfo()) {
            CallerLogUtils.logWithCallers(
                    Debug.getCallers(5),
                    "OplusBaseTouchInteractionService",
                    StringBuilder("simulateUpSlide, old consumer: ").append(mConsumer)
                            .append(", isHomeKeyMenuKeyTogetherClick=")
                            .append(RecentsViewAnimUtil.isHomeKeyMenuKeyTogetherClick)
                            .append(" caller: ").toString())
        }
        // State first, then the forced consumer, the switch, the state assignment, and finally the
        // window animation and forceToHome.
        val newGestureState = createGestureState(
                mOverviewComponentObserver,
                true)
        newGestureState.isContinueLastTaskRecents = mTaskAnimationManager.isRecentsAnimationRunning &&
                (mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK
                        || mGestureState.lastTaskTargetChangeToHome)
        val consumerCreated = forceNewConsumer(newGestureState)
        swichConsumer(mConsumer, consumerCreated)
        mGestureState = newGestureState
        consumerCreated.startWindowAnimation(true)
        consumerCreated.forceToHome(isFromHome)
    }

    /**
     * Clears the hot-area flag and ends a running recents animation before unbinding.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        IntDebugLog.log(this@OplusBaseTouchInteractionService.userId, "onUnbind user=", "OplusBaseTouchInteractionService")
        mIsPanoramicHotAreaAvoidZone = false
        forceFinishRecentAnimation()
        return super.onUnbind(intent)
    }

    fun removeAppDragEndListener(listener: Runnable): Boolean {
        // Returns whether the listener was present.
        return appDragEndListenerList.remove(listener)
    }

    /**
     * Feeds synthetic events straight into onDispatchInputEvent, bypassing the filters of
     * onInputEventInternal and the pending queue. Each event is recycled after its dispatch even
     * if dispatch throws, and the simulating flag is cleared in every case.
     */
    fun simulateUserSwipeGesture(simulateFlag: Int) {
        // 1. 防止重复触发
        if (!mIsSimulating.compareAndSet(false, true)) {
            Log.w("OplusBaseTouchInteractionService", "Simulate already in progress")
            return
        }

        try {
            val events = OplusSimulateEventUtil.createSimulateEvents(
                    mNewContext,
                    simulateFlag)
            LogUtils.i(
                    "OplusBaseTouchInteractionService",
                    "simulateUserSwipeGesture: DOWN→MOVE→UP, simulateTarget = ${if (OplusSimulateEventUtil.hasSimulateToHomeFlag(simulateFlag)) "HOME" else "OVERVIEW"}," +
                            "isFormHomeKey = ${OplusSimulateEventUtil.hasSimulateFromHomeKeyFlag(simulateFlag)}" +
                            "eventsNumber = ${events.size}")

            // 2. 发送所有事件
            events.forEach { event ->
                try {
                    onDispatchInputEvent(event)
                } finally {
                    event.recycle()
                }
            }
        } finally {
            mIsSimulating.set(false)
        }
    }

    /**
     * Decides whether a new down keeps the previous consumer in charge. A synthetic event that
     * created an overview consumer while recents is idle always skips. For a previous consumer
     * with type bit 4 or 0x10000000, a gesture ending at home skips while the to-home animation
     * runs, or for a simulated up-slide whose launcher is in an overview UI state; other targets
     * defer to the consumer. Anything else does not skip.
     */
    private fun needSkipConsumerSwitched(
            interceptedConsumer: InputConsumer?,
            gestureState: GestureState?,
            ev: MotionEvent?,
            isCreatedOverviewConsumer: Boolean
    ): Boolean {
        if (isCreatedOverviewConsumer && OplusSimulateEventUtil.isSimulateEvent(ev) &&
                !(gestureState?.isRecentsAnimationRunning ?: false)) {
            LogUtils.i("OplusBaseTouchInteractionService", "needSkipConsumerSwitched true, simulate event create overview consume")
            return true
        }

        // Consumer type bits 4 and 0x10000000 mark the consumers that may keep handling the gesture.
        if (interceptedConsumer != null &&
                (((interceptedConsumer.type and 4) == 4) ||
                        ((interceptedConsumer.type and 0x10000000) == 0x10000000))
        ) {
            if (gestureState?.endTarget == GestureState.GestureEndTarget.HOME) {
                if (PlatformLevelUtils.isAnimationLevel(4)
                                || AppFeatureUtils.isLightOSAnimation()) {
                    LogUtils.i(
                            "OplusBaseTouchInteractionService", "needSkipConsumerSwitched false, isLightOSAnimation")
                    return false
                }
                val createdActivity = mOverviewComponentObserver.activityInterface?.createdActivity
                if (createdActivity == null) {
                    LogUtils.i("OplusBaseTouchInteractionService", "needSkipConsumerSwitched false, activity is null")
                    return false
                }
                val gestureViewModel = GestureViewModel.get(createdActivity)
                if (gestureViewModel == null) {
                    LogUtils.i("OplusBaseTouchInteractionService", "needSkipConsumerSwitched false, gestureViewModel is null")
                    return false
                }

                // This inner check reads the service's current gesture state, not the state passed
                // in.
                if ((interceptedConsumer.type and 4) == 4) {
                    if ((mGestureState as? OplusGestureState)?.isSimulateUpSlide == true) {
                        val launcher = mOverviewComponentObserver
                                .activityInterface?.createdActivity as? Launcher
                        if (launcher?.stateManager?.state?.overviewUi == true) {
                            LogUtils.i(
                                    "OplusBaseTouchInteractionService",
                                    "needSkipConsumerSwitched true, last gesture is isSimulateUpSlide but app close anim not start.")
                            return true
                        }
                    }
                }

                return gestureViewModel.isToHomeGestureCommonAnimRunning.value == true
            } else {
                val handleActionDownInRecentEndTarget = interceptedConsumer.handleActionDownInRecentEndTarget(
                        interceptedConsumer,
                        gestureState,
                        ev,
                        isCreatedOverviewConsumer)
                LogUtils.i(
                        "OplusBaseTouchInteractionService",
                        "needSkipConsumerSwitched $handleActionDownInRecentEndTarget, ${gestureState?.endTarget}")
                return handleActionDownInRecentEndTarget
            }
        }

        AnimLogPrinter.logWithSuffix(
                "needSkipConsumerSwitched false, ",
                interceptedConsumer?.name,
                "OplusBaseTouchInteractionService")
        return false
    }

    /**
     * Returns early, ending the trace each time, for zen mode, a running arrange animation, a
     * global drag and, further down, pinning, multi-task starts, a split-screen target or a recent
     * float-window shortcut; otherwise it posts or runs the open-recents runnable, or on the
     * blocked path may start an animator or refresh the overview target.
     */
    @SuppressLint("NewApi")
    fun onOverviewToggle(fromKeyEvent: Boolean) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OplusBaseTouchInteractionService#onOverviewToggle")
        val isZenMode = mOverviewComponentObserver.isShortTimeExitZenMode
        if (isZenMode) {
            LogUtils.i("", TAG, "onOverviewToggle(), isZenMode return")
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return
        }
        if (ArrangeLayoutSpringAnimationHelper.getInstance().isRunning()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "Arrange_Layout",
                    TAG,
                    "onOverviewToggle return because of ArrangeLayoutSpringAnimationHelper isRunning"
                )
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return
        }
        val launcher: Launcher? =
            mOverviewComponentObserver.activityInterface.createdActivity as? Launcher
        if (launcher != null) {
            val dragController = launcher.dragController
            if (dragController != null && dragController.isGlobalDragging) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return
            }
        }
        HoverUtils.resetCurrentHover()
        (mOverviewComponentObserver.activityInterface.createdActivity as? Launcher)?.hideKeyboard()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                "onOverviewToggle(), isScreenPinningActive=${mDeviceState.isScreenPinningActive}"
                        + " callers: ${android.os.Debug.getCallers(10)}"
            )
        }
        val locateEvent = LocateEvent("onOverviewTogglePressed")
        EventBus.getDefault().post(locateEvent)
        val activity = mOverviewComponentObserver.activityInterface.createdActivity
        // A Launcher that is neither started nor user-active drops invisible flag 9 before recents
        // opens.
        if (activity is Launcher && !activity.isStarted && !activity.isUserActive &&
            activity.hasSomeInvisibleFlag(9)
        ) {
            activity.clearForceInvisibleFlag(9)
        }
        if (DisplayController.getNavigationMode(baseContext).hasGestures) {
            mDeviceState.resetActiveRotation()
        }
        val needIgnoreToRecents =
            SpecialSceneHelper.INSTANCE.get().needIgnoreToRecents()
        val powerSaveMode: Boolean = mOverviewCommandHelper.isInSuperPowerSaveMode
        // True only when not in super power save mode and the observer reports the power-save
        // launcher.
        val isPowerSaveLauncher = !powerSaveMode and mOverviewComponentObserver.isPowerSaveLauncher
        val isGestureDisabled = NavigationController.INSTANCE.get().isGestureDisabled()
        val isCustomizeRecentTaskDisabled = AppFeatureUtils.isCustomizeRecentTaskDisabled
        val isLocateIcon =
            (mOverviewComponentObserver.activityInterface.createdActivity as? Launcher)?.dragLayer?.isLocationIcon == true
        // All six blockers must be off for the toggle to proceed.
        if (!needIgnoreToRecents && !powerSaveMode && !isGestureDisabled && !isPowerSaveLauncher &&
            !isCustomizeRecentTaskDisabled && !isLocateIcon
        ) {
            ContextUtils.updateDefaultContext(this)
            if (mDeviceState.isScreenPinningActive) {
                LogUtils.i("", TAG, "onOverviewToggle(), isScreenPinningActive return")
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return
            }
            if (SystemUiProxy.INSTANCE[this].isStartingMultipleTasks) {
                LogUtils.i(
                    "",
                    TAG,
                    "onOverviewToggle(), isStartingMultipleTasks return"
                )
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return
            }
            val isGoingToSplitScreenTask =
                MultiWindowManager.getSplitScreenManager().getGoToSplitScreenTask() > 0
            if (PanoramaUtil.supportPanoramic() && isGoingToSplitScreenTask) {
                LogUtils.i(
                    "",
                    TAG,
                    "onOverviewToggle(), isGoingToSplitScreenTask return"
                )
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return
            }
            if (PanoramaUtil.supportPanoramic() &&
                AnimSeqTimeStamp.getLastFloatWindowShortcutClickTime()
                < 250
            ) {
                LogUtils.i(
                    "",
                    TAG,
                    "onOverviewToggle(), isGoingToFloatWindowClickShortcut return"
                )
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return
            }
            // During a recents animation the gesture's own running task, otherwise the tracker's
            // cached top task.
            val runningTaskInfo =
                if (mTaskAnimationManager.isRecentsAnimationRunning()) {
                    mGestureState.runningTask
                } else {
                    TopTaskTracker.INSTANCE.get(this).getCachedTopTask(false)
                }
            val isOtherFallbackHome = (SpecialSceneHelper.INSTANCE.get())
                .isOtherFallbackHome(runningTaskInfo?.topTask, packageName)
            val launcher: com.android.launcher.Launcher? =
                mOverviewComponentObserver.activityInterface?.createdActivity as? com.android.launcher.Launcher
            // System windows are closed unless a multi-tap menu would answer the press with
            // non-empty recents, no fallback home and a launcher that is not resumed.
            if (!AppFeatureUtils.isSupportMultiTapMenu() ||
                getRecentsView()?.isRecentTasksEmpty != false || isOtherFallbackHome ||
                (launcher != null && launcher.isResumed)
            ) {
                TaskUtils.closeSystemWindowsAsync("recentapps")
            }

            if (FeatureOption.isRLMDomesticLightOS()) {
                (mOverviewComponentObserver.activityInterface?.createdActivity as? Launcher)?.let {
                    it.overlayManager?.hideOverlay(false)
                }
            }

            // Posted or run on the main executor, so its gates are checked when it runs, not when
            // the key was pressed.
            val openRecentsRunnable = Runnable {
                isAlreadyPosted = false
                val recentsAnimUtil = RecentsViewAnimUtil
                DebugLogUtils.customLog(
                    "onOverviewToggle() isSplitTaskLaunchRunning=",
                    TAG,
                    recentsAnimUtil.isSplitTaskLaunchRunning
                )
                OplusBlurProperties.updateLastUserActiveTime(this@OplusBaseTouchInteractionService)
                if (!recentsAnimUtil.isSplitTaskLaunchRunning) {
                    val splitTaskIds: IntArray =
                        TopTaskTracker.INSTANCE.get(this).runningSplitTaskIds
                    // Two valid split task ids route the press to command 4 instead.
                    if (splitTaskIds.size > 1 && splitTaskIds[0] != -1
                        && splitTaskIds[1] != -1
                    ) {
                        mOverviewCommandHelper.addCommand(4)
                        return@Runnable
                    }
                    AnimSeqTimeStamp.updateLastMenuKeyClickTime()
                    val runnable = OverviewToggleRunnable(
                        this, fromKeyEvent, runningTaskInfo, launcher, isOtherFallbackHome
                    )
                    recentsAnimUtil.setClickRecentTime(System.currentTimeMillis())
                    val currentLauncher =
                        mOverviewComponentObserver.activityInterface?.createdActivity as? com.android.launcher.Launcher
                    // A task clicked under 100 ms ago whose launch animation has not started hands
                    // the runnable to the pending virtual-key response instead.
                    if (abs(
                            System.currentTimeMillis() - recentsAnimUtil.clickTaskTime
                        ) < 100L
                    ) {
                        val clickTaskView =
                            (mOverviewComponentObserver.activityInterface.createdActivity as? Launcher)?.getOverviewPanel<View>() as? OplusRecentsViewImpl<*, *>
                        if (clickTaskView != null &&
                            !clickTaskView.isClickTaskLaunchWindowAnimationRunning
                        ) {
                            LogUtils.i(
                                "",
                                TAG,
                                "onOverviewToggle(), " +
                                        "pending because current open anim have ready but not start"
                            )
                            recentsAnimUtil.pendingResponseVirtualKey(runnable)
                            return@Runnable
                        }
                    }
                    // A closing animation without a to-recents record is ended first, and the
                    // runnable then runs on the UI thread.
                    if (AppFeatureUtils.isSupportMultiTapMenu() &&
                        !AppFeatureUtils.enableTaskViewInterruptSpringAnim() &&
                        OplusAnimManager.getAnimController().isClosingAnimAndAnimClosed() &&
                        currentLauncher?.appTransitionManager != null
                    ) {
                        if (currentLauncher.appTransitionManager?.appTransitionHelper?.getToRecentsAnimRecord() == null) {
                            LogUtils.i(
                                "",
                                TAG,
                                "onOverviewToggle(), " +
                                        "close anim running," +
                                        " end app transition and schedule runnable!"
                            )
                            // end the remote app transition animation first,
                            // then schedule the runnable after finish
                            currentLauncher.appTransitionManager.endAppTransition(false) {
                                currentLauncher.runOnUiThread(runnable)
                            }
                            return@Runnable
                        }
                    }

                    // A menu press within 250 ms of a home-key recents animation during a
                    // simultaneous click is dropped.
                    if (!PanoramaUtil.hasPanoramicWindow() &&
                        recentsAnimUtil.isHomeKeyMenuKeyTogetherClick &&
                        AnimSeqTimeStamp.getLastHomeKeyRecentAnimStartTime() < 250
                    ) {
                        LogUtils.i(
                            "",
                            TAG,
                            "onOverviewToggle(), home key and menu together click, menu key reutrn"
                        )
                        return@Runnable
                    }

                    // Within 300 ms of an app start the press is dropped and the start time reset,
                    // so a following press is not blocked again.
                    if (AnimSeqTimeStamp.getTimeGapToLastStartAppTime() < 300) {
                        AnimSeqTimeStamp.resetLastStartAppTime()
                        LogUtils.i(
                            "",
                            TAG,
                            "onOverviewToggle(), ignore because current open anim have ready but not start"
                        )
                        return@Runnable
                    }

                    // Within 50 ms of a recents remote animation start the press is dropped.
                    if (AnimSeqTimeStamp.getTimeGapToLastRecentLaunchRemoteAnimStart() < 50L) {
                        LogUtils.i(
                            "",
                            TAG,
                            "onOverviewToggle(), " +
                                    "ignore recent remote start to compose window anim gap"
                        )
                        return@Runnable
                    }

                    // During a transition into overview that is not yet stable, a one-shot
                    // listener runs the toggle when overview completes and removes itself.
                    if (AppFeatureUtils.enableRecentsViewSpringRectAnim() &&
                        currentLauncher?.stateManager?.isInTransition == true &&
                        currentLauncher.stateManager.state === LauncherState.OVERVIEW &&
                        currentLauncher.stateManager.currentStableState !== LauncherState.OVERVIEW
                    ) {
                        currentLauncher.stateManager?.addStateListener(object : StateManager.StateListener<LauncherState> {
                            override fun onStateTransitionStart(state: LauncherState) {}
                            override fun onStateTransitionComplete(state: LauncherState) {
                                if (state === LauncherState.OVERVIEW) {
                                    currentLauncher.stateManager.removeStateListener(this)
                                    runnable.run()
                                }
                            }
                        })
                        LogUtils.i(
                            "",
                            TAG,
                            "onOverviewToggle(), delay until Overview State finish..."
                        )
                        return@Runnable
                    }

                    recentsAnimUtil.setHomeKeyMenuKeyTogetherClick(false)
                    runnable.run()
                } else {
                    LogUtils.i(
                        "",
                        TAG,
                        "onOverviewToggle(), isSplitTaskLaunchRunning return."
                    )
                }
            }
            // Delay opening recents if the search app was clicked less than 300 ms ago.
            val elapsedTime =
                abs(
                    System.currentTimeMillis() -
                            RecentsViewAnimUtil.getClickSearchAppTime()
                )
            // With 120 ms elapsed the runnable is posted 180 ms later; a second press inside that
            // window posts nothing.
            if (elapsedTime < 300L) {
                if (!isAlreadyPosted) {
                    val delayTime = abs(
                        300L - elapsedTime
                    )
                    LogUtils.i("", TAG, "onOverviewToggle(), delayTime:$delayTime")
                    Executors.MAIN_EXECUTOR.postDelayed(openRecentsRunnable, delayTime)
                    isAlreadyPosted = true
                }
            } else {
                Executors.MAIN_EXECUTOR.execute(openRecentsRunnable)
            }
        } else {
            // Blocked path: disabled gestures start an animator on the pool, the power-save
            // launcher refreshes the overview target, and the reasons are logged.
            if (isGestureDisabled) {
                Executors.THREAD_POOL_EXECUTOR.execute(
                    AnimatorStarter(this, 1)
                )
            }
            if (isPowerSaveLauncher) {
                mOverviewComponentObserver.updateOverviewTargetIfNeed()
            }
            val msg = "onOverviewToggle(), needIgnoreToRecents = $needIgnoreToRecents" +
                    ", isInSuperPowerSaveMode = $powerSaveMode" +
                    ", isGestureDisabled = $isGestureDisabled" +
                    "isLauncherChanging = $isPowerSaveLauncher" +
                    ", isCustomizeRecentTaskDisabled = $isCustomizeRecentTaskDisabled" +
                    ", isLocateIcon = $isLocateIcon"
            LogUtils.i("", TAG, msg)
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    /**
     * Routes one event: a down, whether real, synthesized from a third touchpad pointer or a hover
     * standing in for one, builds a gesture state and consumer chain; every event then goes to
     * mUncheckedConsumer as motion or hover and to the system gesture detector, and a release
     * resets the service.
     */
    private fun onDispatchInputEvent(ev: MotionEvent) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "onDispatchInputEvent: $ev")
        MemoryWatchDog.onUserInteraction()
        val event = OplusGestureHelper.offsetEvent(ev)
        TestLogging.recordMotionEvent(
            "TIS",
            "TouchInteractionService.onInputEvent", event
        )
        val flagToken = TraceHelper.beginFlagsOverride(1)
        var action = event.actionMasked
        // While the arrange animation runs or the workspace loads, events are dropped only if the
        // toggle bar's top state is the arrange state.
        if (ArrangeLayoutSpringAnimationHelper.getInstance().isRunning() || CommonUtils.getLauncher() != null && CommonUtils.getLauncher()?.isWorkspaceLoading == true) {
            if (CommonUtils.getLauncher()?.toggleBarManager != null) {
                val topState =
                    CommonUtils.getLauncher()?.toggleBarManager?.topState
                if (topState is ToggleBarArrangeState) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.d(
                            "Arrange_Layout",
                            TAG,
                            "arrange anim or isWorkspaceLoading no response isWorkspaceLoading:${CommonUtils.getLauncher()?.isWorkspaceLoading}"
                        )
                    }
                    return
                }
            }
        }
        var isThreeFingerGesture = false
        // Only the local action changes here; consumers still receive the event with its real
        // action.
        if (AppFeatureUtils.isTablet() && event.isFromSource(InputDevice.SOURCE_MOUSE)
            && (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN) &&
            !mDeviceState.isThreeFingerOnPadDisabled
        ) {
            mMayContinueThreeFingerInputConsumer =
                (mUncheckedConsumer is OplusOtherActivityThreeFingerInputConsumer
                        || (mUncheckedConsumer as? DelegateInputConsumer)?.delegate is OplusOtherActivityThreeFingerInputConsumer)
                        && continueThreeFingerIfNeeded(ev)
            // A pointer-down that brings the count to exactly three starts a new gesture.
            if  (action == MotionEvent.ACTION_POINTER_DOWN && event.pointerCount == 3) {
                LogUtils.i("", TAG, "maybe threeFinger gesture, set action to ACTION_DOWN")
                mIsSpecialDownEvent = true
                action = MotionEvent.ACTION_DOWN
            } else if (mMayContinueThreeFingerInputConsumer) {
                // Keep feeding the running three-finger consumer without treating this as a new gesture
                action = -1
            }
            isThreeFingerGesture =
                Companion.isThreeFingerGestureByTouchPad(ev) || mMayContinueThreeFingerInputConsumer
        } else {
            mMayContinueThreeFingerInputConsumer = false
        }

        val isMouseOrTouchpadEvent =
            AppFeatureUtils.enableCursorHoverStates() && isHoverActionWithoutConsumer(
                event
            )
        // With the launcher not resumed, each such hover event is handled as a fresh down.
        if (isMouseOrTouchpadEvent && !isLauncherResumed()) {
            action = MotionEvent.ACTION_DOWN
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // Deferred assistant callbacks run if recents is still animating, and are cleared in
            // any case.
            if (FeatureOption.sIsSupportSwipeUpToAssistantAnimationOptimize) {
                if (mTaskAnimationManager.isRecentsAnimationRunning) {
                    SwipeToAssistantScreenHelper.INSTANCE.get().runDeferredCallback()
                }
                SwipeToAssistantScreenHelper.INSTANCE.get().clearDeferredCallback()
            }
            // In an offset state or for a synthesized down the transform is set from a clone,
            // which is recycled, leaving the event itself untouched.
            if (OplusScreenDragUtil.isOffsetState() || mIsSpecialDownEvent) {
                val eventClone = MotionEvent.obtain(event)
                mDeviceState.rotationTouchHelper.setOrientationTransformIfNeeded(
                    eventClone
                )
                eventClone.recycle()
                mIsSpecialDownEvent = false
            } else {
                mDeviceState.rotationTouchHelper.setOrientationTransformIfNeeded(event)
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG, ("onInputEvent(), ACTION_DOWN, x=" + event.x + ", y=" + event.y
                            + ", eventTime=" + event.downTime + ", isOffsetState=" + OplusScreenDragUtil.isOffsetState()
                            + ", displayRotation=" + mDeviceState.rotationTouchHelper.displayRotation
                            + ", isThreeFingerOnPadDisabled=" + mDeviceState.isThreeFingerOnPadDisabled
                            + ", touchFinger=" + touchFinger
                            + ", mMayContinueThreeFingerInputConsumer="
                            + mMayContinueThreeFingerInputConsumer)
                )
            }
            // Lets the previous consumer settle its last swipe before it is replaced.
            mUncheckedConsumer?.checkPreviousSwipeFinished()

            var isInheritForReverseAnim = false
            var newGestureState: GestureState = DEFAULT_STATE
            val noOpInputConsumer = InputConsumer.NO_OP
            // Reset first, so any path that assigns nothing leaves NO_OP.
            mUncheckedConsumer = noOpInputConsumer
            val isInSwipeUpTouchRegion: Boolean = mDeviceState.rotationTouchHelper.isInSwipeUpTouchRegion(event)
            var isRecentsViewStateRunning = false
            if (PanoramaUtil.supportPanoramicHotAreaAvoid(this)) {
                val mOrientationTouchTransformer =
                    mDeviceState.rotationTouchHelper.mOrientationTouchTransformer
                mIsPanoramicHotAreaAvoidZone =
                    mOrientationTouchTransformer.isPanoramicHotAreaAvoidZone(
                        ev.x,
                        ev.y
                    )
            }

            isRecentsViewStateRunning =
                AppFeatureUtils.enableRecentsViewSpringRectAnim() && mGestureState.getEndTarget() == GestureState.GestureEndTarget.RECENTS
            // Outside the swipe-up region, a reversible gesture whose recents animation still runs
            // towards home, the last task or spring recents is kept rather than replaced.
            if (!isInSwipeUpTouchRegion
                && (mGestureState as? OplusGestureState)?.canReverseGestureAnim == true
                && (mGestureState.getEndTarget() == GestureState.GestureEndTarget.HOME
                        || mGestureState.getEndTarget() == GestureState.GestureEndTarget.LAST_TASK
                        || isRecentsViewStateRunning)
                && mGestureState.isRecentsAnimationRunning
            ) {
                LogUtils.i(TAG, "Inherit last gesture state")
                (mGestureState as? OplusGestureState)?.let {
                    newGestureState = it
                }
                isInheritForReverseAnim = true
            }
            // Outside the swipe-up region only the assistant or one-handed consumers can take the
            // touch.
            if (!isInSwipeUpTouchRegion
                && !isThreeFingerGesture
                && !isMouseOrTouchpadEvent
            ) {
                if (mDeviceState.isUserUnlocked
                    && mDeviceState.isFullyGesturalNavMode
                ) {
                    val canTriggerAssistant: Boolean
                    if (::mOverviewComponentObserver.isInitialized
                        && mDeviceState.isAssistantActionValid(event)
                        && !isInheritForReverseAnim
                    ) {
                        newGestureState = createGestureState(mOverviewComponentObserver)
                        canTriggerAssistant = mDeviceState.canTriggerAssistant(
                            newGestureState.runningTask?.topTask
                        )
                    } else {
                        canTriggerAssistant = false
                    }
                    if (canTriggerAssistant) {
                        mUncheckedConsumer = OplusAssistantInputConsumerImpl(
                            this, newGestureState, noOpInputConsumer, mInputMonitorCompat,
                            mDeviceState, event
                        )
                    } else if (mDeviceState.canTriggerOneHandedAction(event)
                        && !mDeviceState.isOneHandedModeActive
                    ) {
                        mUncheckedConsumer = OplusOneHandedModeInputConsumer(
                            this, mDeviceState, noOpInputConsumer, mInputMonitorCompat
                        )
                    } else {
                        mUncheckedConsumer = noOpInputConsumer
                    }
                    // Logged only when a consumer other than the no-op one was chosen.
                    if (mUncheckedConsumer == null || mUncheckedConsumer?.type != noOpInputConsumer.type) {
                        ActiveGestureLog.INSTANCE
                            .addLog(
                                "setInputConsumer: " + mUncheckedConsumer?.getName() +
                                        ", [canTriggerAssistant=$canTriggerAssistant" + "]"
                            )
                    }
                    // The same down may post a delayed consumer recreation check.
                    checkInputConsumerAbnormal(event)
                } else if (mDeviceState.canTriggerOneHandedAction(event)
                    && !mDeviceState.isOneHandedModeActive
                ) {
                    mUncheckedConsumer = OplusOneHandedModeInputConsumer(
                        this, mDeviceState, noOpInputConsumer, mInputMonitorCompat
                    )
                    ActiveGestureLog.INSTANCE
                        .addLog("setInputConsumer: " + mUncheckedConsumer?.getName())
                } else {
                    mUncheckedConsumer = noOpInputConsumer
                }
            } else {
                // Inside the swipe-up region, and for touchpad or hover downs.
                val canRespondGesture =
                    canRespondGesture(ev)
                DebugLogUtils.logBoolean(
                    "onInputEvent(), ACTION_DOWN, canRespondGesture=",
                    TAG,
                    canRespondGesture
                )
                if (::mOverviewComponentObserver.isInitialized && canRespondGesture) {
                    mTmpDownEvent = event
                    // A copy of the previous state, compared against while the new one is built.
                    val oldGestureState = GestureState(mGestureState)
                    mOverviewComponentObserver.updateOverviewTargetIfNeed()
                    newGestureState = createGestureState(mOverviewComponentObserver)
                    if (OplusSimulateEventUtil.isSimulateEventToOverview(ev)) {
                        newGestureState.setSimulateSlideToRecents(true)
                    }
                    // A previous gesture starting a new task while recents runs passes its
                    // starting task id on.
                    val useNewTaskToLastPrev = oldGestureState.isRecentsAnimationRunning
                            && oldGestureState.getEndTarget() === GestureState.GestureEndTarget.NEW_TASK
                    newGestureState.setPreviousGestureToNewTask(useNewTaskToLastPrev)
                    if (useNewTaskToLastPrev) {
                        if (mGestureState is OplusGestureState) {
                            newGestureState
                                .updateLastStartingNewTaskId((mGestureState as OplusGestureState).startingNewTaskId)
                        }
                    }
                    newGestureState.isThreeFingerGesture = isThreeFingerGesture
                    newGestureState.setPreviousGestureToNewOrLastTask(
                        oldGestureState.isRecentsAnimationRunning
                                && (oldGestureState.getEndTarget() === GestureState.GestureEndTarget.NEW_TASK
                                || oldGestureState.getEndTarget() === GestureState.GestureEndTarget.LAST_TASK)
                    )
                    val isInheritForMultiWinTransition =
                        inheritLastRecentParams(newGestureState, oldGestureState)
                    val continuePreviousGesture =
                        isInheritForMultiWinTransition || useNewTaskToLastPrev
                    Log.d(
                        TAG,
                        "onInputEvent-isReverseGestureAnimationRunning: " + mTaskAnimationManager.isRecentsAnimationRunning + ", "
                                + oldGestureState.getEndTarget() + ". "
                                + (mGestureState as? OplusGestureState)?.maybeReverseGestureAnimation
                                + ", isInheritForReverseAnim = " + isInheritForMultiWinTransition
                                + ", continuePreviousGesture = " + continuePreviousGesture
                    )
                    // A continued gesture copies validity, config, split-screen, floating,
                    // special-consumer and exit-focus flags, so newConsumer repeats the earlier
                    // decisions.
                    if (mTaskAnimationManager.isRecentsAnimationRunning && continuePreviousGesture && mGestureState is OplusGestureState) {
                        newGestureState.setContinueLastGesture(true)
                        newGestureState.setGestureValid(
                            (mGestureState as OplusGestureState).isGestureValid
                        )
                        newGestureState.setLastGestureConfig(
                            (mGestureState as OplusGestureState).lastGestureConfig
                        )
                        newGestureState.setInSplitScreenMode(
                            (mGestureState as OplusGestureState).isInSplitScreenMode
                        )
                        newGestureState.setSupportFloatingWindow(
                            (mGestureState as OplusGestureState).isSupportFloatingWindow
                        )
                        newGestureState.setUseSpecialInputConsumer(
                            (mGestureState as OplusGestureState).useSpecialInputConsumer
                        )
                        newGestureState.setInExitFocusMode(
                            (mGestureState as OplusGestureState).isInExitFocusMode
                        )
                        newGestureState.lastPageWhenSettlingNewTask =
                            oldGestureState.lastPageWhenSettlingNewTask
                    }
                    // Sampled together with the raw down position, so handleInputMonitorEvent can
                    // measure the finger's travel on up.
                    mAnimState = OplusAnimManager.getAnimController().animState
                    mAnimStartRawX = ev.rawX
                    mAnimStartRawY = ev.rawY
                    mLastConsumer = mConsumer
                    mDownPos[ev.x] = ev.y
                    mLastPos.set(mDownPos)
                    mOverviewComponentObserver.activityInterface?.createdActivity?.let {
                        // Records whether the previous gesture was an other-activity swipe that
                        // ended at home.
                        GestureViewModel.get(it)
                    }?.getMotionEventExtraData(ev)?.putBoolean(
                        "key_prev_gesture_is_swipe_up_to_home",
                        mLastConsumer != null
                                && mLastConsumer!!.type and InputConsumer.TYPE_OTHER_ACTIVITY != 0
                                && oldGestureState.endTarget == GestureState.GestureEndTarget.HOME
                    )
                    // Stays false unless the chosen path invokes the callback with true, which
                    // only the two overview consumers do; paths that never call it leave it false.
                    val needConsumerSwitched = Ref.BooleanRef()
                    val newConsumer: InputConsumer? = newConsumer(
                        oldGestureState, newGestureState,
                        event
                    ) { consumerSwitched: Boolean ->
                        // The new consumer replaces the current one mid-gesture: the current one is
                        // told below, and an other-activity consumer hands its gesture on.
                        needConsumerSwitched.element = consumerSwitched
                        val otherActivityInputConsumer = mConsumer as? OplusOtherActivityInputConsumer
                        if (consumerSwitched && otherActivityInputConsumer != null) {
                        val currentTaskListener: TaskStackChangeListener? =
                            mOverviewComponentObserver?.getCurrentActivityInterface()
                                ?.createTaskStackChangeListener();
                        mInputMonitorCompat?.let {
                            simulatedGesture(
                                otherActivityInputConsumer.isSlideToRecentView,
                                otherActivityInputConsumer.isSimulateSlideToRecents(),
                                currentTaskListener,
                                it,
                                mDownPos,
                                mLastPos,
                                ev
                            )
                        }
                        }
                    }
                    // A new other-activity consumer, or none, retires the kept one from an earlier
                    // gesture.
                    if (newConsumer == null || newConsumer.type and InputConsumer.TYPE_OTHER_ACTIVITY != 0) {
                        mLastOtherActivityConsumer?.onConsumerAboutToBeSwitched()
                        mLastOtherActivityConsumer = noOpInputConsumer
                    }
                    // needConsumerSwitched is set by newConsumer's callback when the consumer is
                    // switched mid-gesture.
                    if (!needConsumerSwitched.element && (mConsumer == null || mConsumer!!.type and InputConsumer.TYPE_OTHER_ACTIVITY != 0)) {
                        // The outgoing other-activity consumer is kept alive when it was not
                        // switched mid-gesture.
                        mLastOtherActivityConsumer = mConsumer
                    }
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            TAG, "onDispatchInputEvent: " +
                                    "mConsumer.name: " + mConsumer?.name +
                                    ", mLastOtherActivityConsumer.name: " + mLastOtherActivityConsumer?.name +
                                    ", newConsumer.name: " + newConsumer?.name + "" +
                                    "; needConsumerSwitched: " + needConsumerSwitched.element
                        )
                    }
                    // Only a true switch tells the outgoing consumer which consumer replaced it.
                    if (needConsumerSwitched.element) {
                        mConsumer?.onConsumerHasBeenSwitched(newConsumer)
                    }
                    mConsumer = newConsumer ?: InputConsumer.NO_OP
                    mConsumer?.setLayoutRotationIfNeed()
                } else {
                    // A refused down resets the device state and leaves NO_OP in charge.
                    mDeviceState.reset()
                    mConsumer = noOpInputConsumer
                }
                mUncheckedConsumer = mConsumer
                val isTouchRotationSameAsDisplayRotation =
                    if (mDeviceState.rotationTouchHelper.mOrientationTouchTransformer is OplusOrientationTouchTransformerImpl) {
                        (mDeviceState.rotationTouchHelper.mOrientationTouchTransformer
                                as OplusOrientationTouchTransformerImpl)
                            .isTouchRotationSameAsDisplayRotation
                    } else {
                        true
                    }
                val consumerType = mUncheckedConsumer?.type ?: 0
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG, "onDispatchInputEvent: consumerType=$consumerType" +
                                ", isTouchRotationSameAsDisplayRotation: $isTouchRotationSameAsDisplayRotation"
                    )
                }
                // Injection stays on only when the chain's type lacks the 0x8000000 bit and touch
                // rotation matches display rotation.
                OplusInputInterceptHelper.INSTANCE.get()
                    .setNeedInject(
                        consumerType.and(0x8000000) == 0
                                && isTouchRotationSameAsDisplayRotation
                    )
                // May post a delayed rebuild of the recents input consumer.
                recreateInputConsumerIfNeed(event, false)
                ActiveGestureLog.INSTANCE
                    .addLog(
                        ("setInputConsumer: " + mUncheckedConsumer?.name
                                + ", [inSwipeUpTouchRegion=" + isInSwipeUpTouchRegion
                                + ", isThreeFingerTouch=" + isThreeFingerGesture + "]")
                    )
            }

            // With no consumer and a task-view interrupt animation running, the down is dropped
            // and mGestureState keeps its old value.
            if (mUncheckedConsumer == noOpInputConsumer && maybeTaskViewInterruptAnimRunning()) {
                LogUtils.i(
                    "", TAG,
                    "onInputEvent(), ACTION_DOWN, in to recents anim, NO_OP return."
                )
                return
            }
            val isInNoOpGetureEventConsumer =
                mUncheckedConsumer == null || mUncheckedConsumer?.activeConsumerInHierarchy == null || mUncheckedConsumer?.activeConsumerInHierarchy!!.type and InputConsumer.TYPE_NO_OP != 0
            // A down that found nothing while recents still animates keeps the current Oplus state
            // instead of the default.
            if (newGestureState == DEFAULT_STATE && isInNoOpGetureEventConsumer
                && mTaskAnimationManager.isRecentsAnimationRunning
            ) {
                LogUtils.i(
                    "", TAG,
                    "onInputEvent(), ACTION_DOWN, in NO_OP and recents animation running, hold mGestureState"
                )
                newGestureState = if (mGestureState is OplusGestureState) {
                    mGestureState as OplusGestureState
                } else {
                    DEFAULT_STATE
                }
            }
            // Assigned for fresh, inherited and held states alike.
            mGestureState = newGestureState
            if (mGestureState.isThreeFingerGesture
                && (mUncheckedConsumer is OplusOtherActivityThreeFingerInputConsumer ||
                        (mUncheckedConsumer as? DelegateInputConsumer)?.delegate is OplusOtherActivityThreeFingerInputConsumer)
            ) {
                mDeviceState.rotationTouchHelper.setOrientationTransformIfNeeded(event)
            }
            // Marks the gesture as an app drag, so onInputEvent fires the drag-end listeners on
            // its release.
            if (mUncheckedConsumer is OplusOtherActivityInputConsumer ||
                (mUncheckedConsumer as? DelegateInputConsumer)?.activeConsumerInHierarchy is OplusOtherActivityInputConsumer
            ) {
                downTimeOfAppBeingDragged = ev.downTime
            }
            ValueWarnLog.warn(
                "onInputEvent(), ACTION_DOWN, Consumer=",
                mUncheckedConsumer?.name, TAG
            )
        } else {
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
                && LogUtils.isLoggableInfo()
            ) {
                LogUtils.i(
                    TAG, "onInputEvent(), ACTION_UP, x=" + event.x
                            + ", y=" + event.y
                            + ", eventTime=" + event.downTime
                )
            }
            // A three-finger consumer always gets the transform applied directly; other non-NO_OP
            // consumers only when needed.
            if (mUncheckedConsumer is OplusOtherActivityThreeFingerInputConsumer
                || (mUncheckedConsumer as? DelegateInputConsumer)?.delegate is OplusOtherActivityThreeFingerInputConsumer
            ) {
                mDeviceState.rotationTouchHelper.mOrientationTouchTransformer.transform(event)
            } else if (mUncheckedConsumer !== InputConsumer.NO_OP) {
                mDeviceState.rotationTouchHelper.setOrientationTransformIfNeeded(event)
            }
        }
        val mActiveConsumer: InputConsumer? = mConsumer?.activeConsumerInHierarchy
        // Decided before dispatch, since dispatching may reset the chain; it needs a release and
        // an active consumer still attached to the gesture.
        val shouldRelease = ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_HOVER_EXIT) && mConsumer != null
                && mActiveConsumer?.isConsumerDetachedFromGesture() == false)
        // For a reset-gesture chain, a trackpad injection the helper wants intercepted turns the
        // reset consumer's own injection off.
        if (mUncheckedConsumer == null || mUncheckedConsumer!!.type and InputConsumer.TYPE_RESET_GESTURE != 0) {
            val singleHandModeConsumer = OplusInputInterceptHelper.INSTANCE.get()
                .needInterceptTrackpadInjectEvent(ev)
            if (singleHandModeConsumer) {
                val resetGestureInputConsumer =
                    mUncheckedConsumer?.activeConsumerInHierarchy as? OplusResetGestureInputConsumerImpl
                if (resetGestureInputConsumer != null) {
                    LogUtils.d(TAG, "#needInjectEvent FALSE")
                    resetGestureInputConsumer.needInjectEvent = false
                }
            }
        }
        // Hovers with a taskbar and no resumed launcher take the hover path; everything else goes
        // through onMotionEvent.
        if (TouchEventUtils.isCursorHoverEvent(event) && TaskbarStateUtils.isTaskbarPresent() && !isLauncherResumed()
        ) {
            if (mUncheckedConsumer != null) {
                mUncheckedConsumer!!.onHoverEvent(event)
            }
        } else {
            if (mUncheckedConsumer != null) {
                mUncheckedConsumer!!.onMotionEvent(event)
            }
        }
        // The detector sees each dispatched event after the consumer.
        SystemGesturesDetectHelper.onMotionEvent(event)

        if (shouldRelease) {
            reset()
        }
        // A release clears the hot-area flag, the stored down and the launcher's panoramic drag
        // injection.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsPanoramicHotAreaAvoidZone = false
            mTmpDownEvent = null
            (mOverviewComponentObserver?.activityInterface?.createdActivity as? com.android.launcher.Launcher)?.appTransitionManager?.setPanoramicDragAreaNeedInject(
                false
            )
        }
        TraceHelper.endFlagsOverride(flagToken)
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    /**
     * Update gesture state and get a corresponding [InputConsumer]
     * @param previousGestureState Previous GestureState before latest gesture is triggered
     * @param gestureState GestureState generated this time
     * @param event Motion event
     * @return [InputConsumer]
     */
    private fun newBaseConsumer(
        previousGestureState: GestureState,
        gestureState: OplusGestureState,
        event: MotionEvent,
        consumerSwitchedMethod: Function<Boolean, Unit>
    ): InputConsumer {
        // when device locked and keyguard is occluded, use OplusDeviceLockedInputConsumer to handle
        // gestures from this point
        if (mDeviceState.isKeyguardShowingOccluded) {
            consumerSwitchedMethod.apply(false)
            AssistantScreenRemoteAnimUtil.resetStartTimeMillis()
            return createOplusDeviceLockedInputConsumer(gestureState)
        }
        // A chooser on top forces an overview consumer when the activity interface is started.
        var forceOverviewInputConsumer = false
        if (gestureState.rawActivityInterface.isStarted && gestureState.runningTask != null
        ) {
            val topActivity: String? =
                gestureState.runningTask.topTask?.baseIntent?.action
            if ("android.intent.action.CHOOSER" == topActivity) {
                forceOverviewInputConsumer = true
            }
        }

        // An excluded assistant task is swapped for the visible top task; overview is forced when
        // that task is the home component.
        if (null != gestureState.runningTask && gestureState.runningTask.isExcludedAssistant) {
            val newTask = TopTaskTracker.INSTANCE.get(this).getCachedTopTask(true)
            // Update gestureState
            gestureState.updateRunningTask(newTask)
            val homeIntent = mOverviewComponentObserver.homeIntent.component
            val componentName = gestureState.runningTask.topTask?.baseIntent?.component
            forceOverviewInputConsumer = null != componentName && componentName == homeIntent
        }
        var forceNoGestureKey = false
        // Read once: the flag is cleared whether or not the launcher forces the non-gesture path.
        if (mForceSendKeyWhenLanguageChange) {
            val createdActivity = mOverviewComponentObserver.activityInterface.createdActivity
            if (createdActivity is Launcher && createdActivity.forceNonGesture()) {
                forceNoGestureKey = true
            }
            mForceSendKeyWhenLanguageChange = false
        }
        // Launcher resumed without a preceding recents animation or flexible-window opening.
        val launcherResumedThroughShellTransition: Boolean =
            gestureState.rawActivityInterface.isResumed
                    && !previousGestureState.isRecentsAnimationRunning
                    && !OplusAnimManager.getAnimController()
                .isOpenToFlexibleWindowAnimRunning() 
        // Launcher not resumed yet but expected back, since recents will finish to home.
        val launcherAboutToResume: Boolean =
            !gestureState.rawActivityInterface.isResumed
                    && !previousGestureState.isRecentsAnimationRunning
                    && !gestureState.isFallbackRecents
                    && OplusAnimManager.getMultiOpenPreStartHelper().isRecentsWillFinishToHome()
        // Launcher resumed but expected to leave for an app, on adaptive animation configs.
        val launcherAboutToPause: Boolean =
            gestureState.rawActivityInterface.isResumed
                    && !previousGestureState.isRecentsAnimationRunning
                    && !gestureState.isFallbackRecents
                    && OplusAnimManager.getMultiOpenPreStartHelper().isRecentsWillFinishToApp()
                    && LauncherAnimConfig.isAdaptiveAnimation
        val zoomWindowOverlayOnLauncher: Boolean = ZoomWindowChangeObserver.getTopWindowZoom()
                && !previousGestureState.isRecentsAnimationRunning && isLauncherResumed()
        val createdActivity = mOverviewComponentObserver.activityInterface.createdActivity
        val inOverviewState: Boolean =
            createdActivity is Launcher && createdActivity.isInState(
                LauncherState.OVERVIEW
            )
        val showOverview = inOverviewState || OPlusBaseState.getTargetLauncherState() == LauncherState.OVERVIEW
        val leaveOverview =
            inOverviewState && OPlusBaseState.getTargetLauncherState() != LauncherState.OVERVIEW
        // Triggers: a previous gesture animating to the launcher with a running task, a forced
        // overview, a MULTI_CLOSE state, or a launcher about to resume.
        var overviewTriggerred: Boolean =
            (gestureState.runningTask != null && previousGestureState.isRunningAnimationToLauncher) || forceOverviewInputConsumer ||
                    mAnimState == AnimationController.AnimationState.MULTI_CLOSE || launcherAboutToResume

        // 有多窗在屏幕上，且第一个多窗没有在做消失动画
        val flexibleWindowState: Boolean =
            FlexibleWindowReflectManager.hasFlexibleWindowOnScreen() && (ZoomWindowChangeObserver.getActiveFlexibleApps().firstOrNull()
                ?.run { !PanoramaLayoutAnimUtil.isTaskAnimatingToDismiss(taskId) } ?: true)

        // A flexible window still showing, or a previous gesture animating into a mini window.
        val hasFlexibleWindow: Boolean = flexibleWindowState || previousGestureState.animateToMiniWindow

        val activityInterface = gestureState.rawActivityInterface.createdActivity
        // 是否正在退出悬停的动画
        val isInExitingMinimized = activityInterface?.isInExitingMinimized() ?: false
        // 多窗的时候跳转另外一个应用走emptystate
        var otherActivityConsumeForFlexibleWindow = false
        // 没有多窗进另外一个应用或者手势切换应用等等的情况，走openTooverview
        var consumeByOverviewInput: Boolean
        // 不支持全景则保留老逻辑
        if (PanoramaUtil.supportPanoramic() &&
            !isInExitingMinimized &&
            (!showOverview || leaveOverview) &&
            !previousGestureState.isFlexibleAnimateToGone
        ) {
            // With panoramic support outside overview, a trigger picks overview only without
            // flexible windows; with one, it picks an other-activity consumer flagged for flexible
            // windows. For example a trigger with a flexible window gives overview false and the
            // flag true.
            val otherActivityNeedEmptyState = (overviewTriggerred || launcherResumedThroughShellTransition)
            consumeByOverviewInput =
                !hasFlexibleWindow && otherActivityNeedEmptyState

            otherActivityConsumeForFlexibleWindow =
                otherActivityNeedEmptyState && !consumeByOverviewInput
        } else {
            // Otherwise a trigger, a shell-resumed launcher not about to pause, or a zoom window
            // over the launcher picks overview.
            consumeByOverviewInput =
                overviewTriggerred || (launcherResumedThroughShellTransition && !launcherAboutToPause) || zoomWindowOverlayOnLauncher
            otherActivityConsumeForFlexibleWindow = false
        }

        // Going to overview during a float-to-zoom drag breaks that drag for the running task
        // first.
        if (consumeByOverviewInput && gestureState.runningTask != null && !flexibleWindowState && PanoramaUtil.supportPanoramic()  && FlexibleWindowReflectManager.isFloatToZoom()
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG, "newBaseConsumer: breakFloatWhileDraging, task is "
                            + gestureState.runningTask.taskId
                )
            }
            PanoramicReflectUtil.breakFloatWhileDraging(gestureState.runningTask.taskId)
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "newBaseConsumer: isResumed=" + gestureState.rawActivityInterface.isResumed
                        + ", isRecentsAnimationRunning=" + previousGestureState.isRecentsAnimationRunning
                        + ", endTarget=" + previousGestureState.endTarget
                        + ", runningTask=" + gestureState.runningTask?.taskId
                        + ", isInExitFocusMode=" + gestureState.isInExitFocusMode
                        + ", launcherResumedThroughShellTransition = " + launcherResumedThroughShellTransition
                        + ", useSpecialInputConsumer=" + gestureState.useSpecialInputConsumer
                        + ", forceOverview=" + forceOverviewInputConsumer
                        + " , isRecentsAnimRealFinished: "
                        + OplusBaseTaskAnimationManager.isRecentsAnimRealFinish
                        + ", previousGestureState.isFinishControllerToHome: "
                        + previousGestureState.isFinishControllerToHome
                        + ", mAnimState=" + mAnimState
                        + ", launcherAboutToResume=" + launcherAboutToResume
                        + ", launcherAboutToPause=" + launcherAboutToPause
                        + ", isFallbackRecents=" + gestureState.isFallbackRecents
                        + ", isRunningAnimationToLauncher=" + previousGestureState.isRunningAnimationToLauncher
                        + ", zoomWindowOverlayOnLauncher=" + zoomWindowOverlayOnLauncher
                        + ", hasFlexibleWindow=" + hasFlexibleWindow
                        + ", flexibleAnimatingToGone=" + previousGestureState.isFlexibleAnimateToGone
                        + ", consumeByOverviewInput=" + consumeByOverviewInput
                        + ", newOtherActivityConsumeForFlexibleWindow="
                        + otherActivityConsumeForFlexibleWindow
                        + ", flexibleWindowState=" + flexibleWindowState
                        + ", isInExitingMinimized=" + isInExitingMinimized
                        + ", inOverviewState=" + inOverviewState
                        + ", targetLauncherState=" + OPlusBaseState.getTargetLauncherState()
            )
        }
        // A non-overview choice is never a mid-gesture switch.
        if (!consumeByOverviewInput) {
            consumerSwitchedMethod.apply(false)
        }
        val inputConsumer: InputConsumer
        // Without a running task, or with the keyguard showing, the reset consumer is used.
        if (gestureState.runningTask != null && !mDeviceState.isKeyguardShowing(mDeviceState.systemUiStateFlags)) {
            inputConsumer = if (consumeByOverviewInput) {
                AssistantScreenRemoteAnimUtil.resetStartTimeMillis()
                createOplusOverviewInputConsumer(
                    previousGestureState,
                    gestureState,
                    event,
                    forceOverviewInputConsumer,
                    consumerSwitchedMethod,
                    zoomWindowOverlayOnLauncher
                )
            } else if (mDeviceState.isGestureBlockedActivity(gestureState.runningTask.topTask)) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG, "newBaseConsumer: "
                                + "topTask=" + gestureState.runningTask?.topTask
                                + ", return ResetGestureInputConsumer"
                    )
                }
                AssistantScreenRemoteAnimUtil.resetStartTimeMillis()
                // Activities that block gestures get the reset consumer.
                mResetGestureInputConsumer
            } else if (mDeviceState.isFullyGesturalNavMode() && useSpecialInputConsumer(
                    gestureState
                ) && !(PanoramaUtil.supportPanoramic() && ZoomWindowChangeObserver.getTopWindowZoom())
            ) {
                // Special scene consumers only in fully gestural mode and not over a zoomed
                // panoramic window.
                AssistantScreenRemoteAnimUtil.resetStartTimeMillis()
                SpecialSceneHelper.get().createInputConsumer(
                    this,
                    gestureState,
                    mOverviewCommandHelper,
                    mDeviceState,
                    mLastConsumer
                )
            } else if (forceNoGestureKey || isInExitFocusMode(
                    gestureState
                )
            ) {
                AssistantScreenRemoteAnimUtil.resetStartTimeMillis()
                SpecialSceneHelper.get().createInputConsumer(
                    this,
                    gestureState,
                    mOverviewCommandHelper,
                    mDeviceState,
                    mLastConsumer
                )
            } else {
                // An assistant opening animation, or too short a gap since the last new task given
                // any rotation change, refuses the gesture.
                if (AssistantScreenRemoteAnimUtil.isAssistantOpenAnimRunning() ||
                    !RecentsViewAnimUtil.checkTimeGapFromLastNewTask(
                        mDeviceState.rotationTouchHelper.currentActiveRotation != lastOtherActivityTouchRotation
                    )
                ) {
                    if (LogUtils.isLoggableInfo()) {
                        val sIsSupportInterceptSwipeUpGesture =
                            FeatureOption.getSIsSupportInterceptSwipeUpGesture()
                        val startTimeMillis =
                            AssistantScreenRemoteAnimUtil.getStartTimeMillis()
                        LogUtils.i(
                            TAG,
                            StringBuilder()
                                .append("newBaseConsumer: ")
                                .append("sIsSupportInterceptSwipeUpGesture=")
                                .append(sIsSupportInterceptSwipeUpGesture)
                                .append(", startTimeMillis=")
                                .append(startTimeMillis)
                                .append(", return ResetGestureInputConsumer")
                                .toString()
                        )
                    }
                    mResetGestureInputConsumer
                } else {
                    createOtherActivityInputConsumer(
                        gestureState,
                        event,
                        otherActivityConsumeForFlexibleWindow
                    )
                }
            }
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG, "newBaseConsumer: "
                            + "runningTask=" + gestureState.runningTask
                            + ", return ResetGestureInputConsumer"
                )
            }
            AssistantScreenRemoteAnimUtil.resetStartTimeMillis()
            inputConsumer = mResetGestureInputConsumer
        }
        return inputConsumer
    }

    /**
     * Builds the input consumer chain for a new gesture.
     */
    private fun newConsumer(
        previousGestureState: GestureState,
        newGestureState: OplusGestureState,
        event: MotionEvent,
        consumerSwitchedMethod: Function<Boolean, Unit>
    ): InputConsumer {

        // Validity is computed before any branch and stored on the state, so every consumer built
        // below sees it.
        val isValidGestureState = isValidGestureState(newGestureState, previousGestureState)

        // The mistouch tracker's verdict is only used to keep the taskbar wrappers off.
        val needForbidSwipe = MistouchTracker.needForbidSwipe(event)

        if (LogUtils.isLoggableInfo()) {
            val builder = StringBuilder("newConsumer(), ")
            builder.append("skipCheckGestureAvailable=").append(newGestureState.continueLastGesture)
                .append(", isGestureValid=").append(newGestureState.isGestureValid)
                .append(", isValidGestureState=").append(isValidGestureState)
                .append(", needForbidSwipe=").append(needForbidSwipe)
            LogUtils.i(
                "OplusBaseTouchInteractionService",
                builder.toString()
            )
        }

        newGestureState.isGestureValid = isValidGestureState
        val mode = DisplayController.getNavigationMode(baseContext)
        // Three-button navigation that still supports gestures
        if (mDeviceState.isButtonNavMode() && mode.hasGestures && !OplusSimulateEventUtil.isSimulateEvent(
                event
            )
        ) {
            val canTriggerAssistantAction = mDeviceState.canTriggerAssistantAction(event)
            val isSysUiStateNavBarHidden = mDeviceState.isSysUiStateNavBarHidden()
            val isGestureNavbarHidden =
                NavigationController.INSTANCE.get().isGestureNavbarHidden
            LogUtils.i(
                "OplusBaseTouchInteractionService",
                "canTriggerAssistantAction three button: $canTriggerAssistantAction" +
                        " isSysUiStateNavBarHidden: $isSysUiStateNavBarHidden" +
                        " isGestureNavbarHidden: $isGestureNavbarHidden"
            )
            // Button navigation with gestures: only an assistant-capable touch in gestural mode
            // gets a real consumer, wrapped by the assistant consumer unless the panoramic hot
            // zone applies.
            var inDefaultGestureBottom: InputConsumer = mResetGestureInputConsumer
            if (mDeviceState.isUserUnlocked()
                && !SpecialSceneHelper.INSTANCE.get().isUsedSpecialInputConsumer()
                && !AppFeatureUtils.isCustomizeRecentTaskDisabled
                && !SuperPowerModeManager.getInstance(this)
                    .isInSuperPowerMode()
                && isValidGestureState
                && !(mDeviceState.isSysUiStateNavBarHidden() && NavigationController.INSTANCE.get()
                    .isGestureNavbarHidden)
                && mDeviceState.isGesturalNavMode()
                && mDeviceState.canTriggerAssistantAction(event)
            ) {
                if (isValidGestureState
                    || (!mDeviceState.isNotificationPanelVisible()
                            && !mDeviceState.isQuickSettingPanelVisible())
                    && previousGestureState.isRecentsAnimationRunning()
                ) {
                    inDefaultGestureBottom = newBaseConsumer(
                        previousGestureState, newGestureState,
                        event, consumerSwitchedMethod
                    )
                }
                if (!supportPanoramicInGestureHotZone(inDefaultGestureBottom)) {
                    return OplusAssistantInputConsumerImpl(
                        this,
                        newGestureState,
                        inDefaultGestureBottom,
                        mInputMonitorCompat,
                        mDeviceState, event
                    )
                }
            }
            return inDefaultGestureBottom
        }

        // A locked user gets the device-locked consumer for a valid gesture and the reset one
        // otherwise; neither is a switch.
        if (!mDeviceState.isUserUnlocked()) {
            consumerSwitchedMethod.apply(false)
            // device is locked
            Log.d("OplusBaseTouchInteractionService", "locked")
            if (isValidGestureState) {
                return createOplusDeviceLockedInputConsumer(newGestureState)
            } else {
                return mResetGestureInputConsumer
            }
        } else if (!SpecialSceneHelper.INSTANCE.get().isUsedSpecialInputConsumer()
            && !AppFeatureUtils.isCustomizeRecentTaskDisabled
            && !SuperPowerModeManager.getInstance(this)
                .isInSuperPowerMode()
        ) {
            // Normal path, reached only without special consumers, disabled recent-task
            // customization or super power mode.
            var inDefaultGesture: InputConsumer
            // A valid gesture, or a continuation of a running recents animation with both panels
            // hidden and no panoramic minimize, builds the base consumer.
            if (isValidGestureState
                || !(mDeviceState.isNotificationPanelVisible()
                        || mDeviceState.isQuickSettingPanelVisible())
                && previousGestureState.isRecentsAnimationRunning()
                && !isInMinimizedDuringPanoramic(previousGestureState)
            ) {
                inDefaultGesture = newBaseConsumer(
                    previousGestureState, newGestureState,
                    event, consumerSwitchedMethod
                )
            } else {
                consumerSwitchedMethod.apply(false)
                AssistantScreenRemoteAnimUtil.resetStartTimeMillis()
                inDefaultGesture = mResetGestureInputConsumer
            }
            if (mDeviceState.isGesturalNavMode()) {
                inDefaultGesture.notifyOrientationSetup()
            }

            // Wrappers apply in order, each around what came before: assistant, taskbar, CUI; then
            // overlays and pinning replace the chain outright, and one-handed and accessibility
            // wrap the result, so accessibility, when present, is outermost.
            if (mDeviceState.isFullyGesturalNavMode()) {
                if (mDeviceState.canTriggerAssistantAction(event)
                    && !supportPanoramicInGestureHotZone(inDefaultGesture)
                ) {
                    val inAssistantInputConsumer: DelegateInputConsumer =
                        OplusAssistantInputConsumerImpl(
                            this,
                            newGestureState,
                            inDefaultGesture,
                            mInputMonitorCompat,
                            mDeviceState, event
                        )
                    // With the keyguard showing on an invalid gesture, the wrapped reset consumer
                    // stops injecting.
                    if (!isValidGestureState
                        && mDeviceState.isKeyguardShowing(mDeviceState.systemUiStateFlags)
                    ) {
                        val activeInputConsumer =
                            inAssistantInputConsumer.activeConsumerInHierarchy
                        if (activeInputConsumer is OplusResetGestureInputConsumerImpl) {
                            activeInputConsumer.setNeedInjectEvent(false)
                        }
                    }
                    inDefaultGesture = inAssistantInputConsumer
                }
                val isTaskbarPresent = TaskbarStateUtils.isTaskbarPresent()
                val isSimulateEvent =
                    OplusSimulateEventUtil.isSimulateEvent(event) || mIsSimulating.get()
                // Taskbar wrappers need a present taskbar, a valid single-finger gesture, no
                // mistouch ban, no hot zone, a real event and no file-manager drag.
                if (isTaskbarPresent &&
                    !newGestureState.isThreeFingerGesture && isValidGestureState
                    && !needForbidSwipe && !supportPanoramicInGestureHotZone(inDefaultGesture)
                    && !isSimulateEvent
                    && !ShortcutAnimationHelper.isFileManagerGlobalDragging()
                ) {
                    val taskbarActivityContext = mTaskbarManager?.currentActivityContext
                    if (taskbarActivityContext == null) {
                        LogUtils.i(
                            "Taskbar",
                            "OplusBaseTouchInteractionService",
                            "taskbarStashInputConsumer base failed because taskbarActivityContext is null"
                        )
                    } else {
                        val isTaskbarStashed = TaskbarStateUtils.isTaskbarStashed()
                        val taskbarView = taskbarActivityContext.getTaskbarView()
                        val areIconsVisible = taskbarView?.areIconsVisible() ?: false
                        var tryInjectEventToLauncher = false
                        val isTransientTaskbar = taskbarActivityContext.isTransientTaskbar()
                        // A transient taskbar over an other-activity consumer not flagged for
                        // flexible windows tries injecting into the launcher.
                        if (isTransientTaskbar) {
                            if (inDefaultGesture is OtherActivityInputConsumer) {
                                val otherActivityInputConsumer =
                                    if (inDefaultGesture is OplusOtherActivityInputConsumer) inDefaultGesture else null
                                if (otherActivityInputConsumer == null || !otherActivityInputConsumer.newOtherActivityConsumeForFlexibleWindow) {
                                    tryInjectEventToLauncher = true
                                }
                            }
                        }
                        if (!isTransientTaskbar) {
                            // Persistent taskbar: stashed, hidden icons or hidden nav bar use the
                            // stash consumer, otherwise the unstash consumer.
                            inDefaultGesture = if (isTaskbarStashed || !areIconsVisible || mDeviceState.isNavbarHidden()) {
                                TaskbarStashInputConsumer(
                                    this,
                                    inDefaultGesture,
                                    mInputMonitorCompat,
                                    taskbarActivityContext
                                )
                            } else {
                                OplusTaskbarUnStashInputConsumer(
                                    inDefaultGesture,
                                    mInputMonitorCompat,
                                    taskbarActivityContext
                                )
                            }
                        } else {
                            if (isTransientTaskbar && tryInjectEventToLauncher) {
                                inDefaultGesture = TaskbarUnstashInputConsumer(
                                    this,
                                    inDefaultGesture,
                                    mInputMonitorCompat,
                                    taskbarActivityContext,
                                    mOverviewCommandHelper,
                                    newGestureState
                                )
                            } else {
                                inDefaultGesture = TaskbarStashInputConsumer(
                                    this,
                                    inDefaultGesture,
                                    mInputMonitorCompat,
                                    taskbarActivityContext
                                )
                            }
                        }
                    }
                } else {
                    LogUtils.i(
                        "OplusBaseTouchInteractionService",
                        "newConsumer isTaskbarPresent false or skip TaskbarInputConsumer or inParamicGestureHotZone"
                    )
                }

                if (OplusCuiInputConsumer.canTriggerCui(
                        event,
                        mDeviceState.getRotationTouchHelper().getDisplayRotation(),
                        DisplayDensityUtils.getSystemDpi(), mDeviceState
                    )
                ) {
                    inDefaultGesture = OplusCuiInputConsumer(this, inDefaultGesture, mInputMonitorCompat)
                }
                // Expanded bubbles or a system UI dialog take over the gesture entirely
                if (mDeviceState.isBubblesExpanded() ||
                    mDeviceState.isSystemUiDialogShowing()
                ) {
                    // Drops the chain built so far.
                    inDefaultGesture = OplusSysUiOverlayInputConsumer(
                        baseContext,
                        mDeviceState,
                        mInputMonitorCompat,
                        isTaskbarPresent
                    )
                }

                if (mDeviceState.isScreenPinningActive()) {
                    // Also replaces the chain.
                    inDefaultGesture = ScreenPinnedInputConsumer(this, newGestureState)
                }

                if (mDeviceState.canTriggerOneHandedAction(event)) {
                    inDefaultGesture = OplusOneHandedModeInputConsumer(
                        this, mDeviceState,
                        inDefaultGesture, mInputMonitorCompat
                    )
                }

                if (mDeviceState.isAccessibilityMenuAvailable()) {
                    inDefaultGesture = OplusAccessibilityInputConsumerImpl(
                        this, mDeviceState,
                        inDefaultGesture, mInputMonitorCompat
                    )
                }
            } else {
                // Outside full gestural mode, pinning only falls back to reset.
                if (mDeviceState.isScreenPinningActive()) {
                    inDefaultGesture = mResetGestureInputConsumer
                }

                if (mDeviceState.canTriggerOneHandedAction(event)) {
                    inDefaultGesture = OplusOneHandedModeInputConsumer(
                        this, mDeviceState,
                        inDefaultGesture, mInputMonitorCompat
                    )
                }
            }

            // Gesture was rejected while the navbar is hidden: refresh the system gesture info
            if (!isValidGestureState && !previousGestureState.isRecentsAnimationRunning()
                && inDefaultGesture == mResetGestureInputConsumer
            ) {
                // Only when a hidden nav bar cannot start gestures and gestures are not disabled.
                if ((mDeviceState != null) && mDeviceState.isNavbarHidden() && !mDeviceState.canStartWithNavHidden()
                    && !NavigationController.INSTANCE.get().isGestureDisabled()
                ) {
                    initSystemGestureInfo(this)
                }
            }
            return inDefaultGesture
        } else {
            // Special scenes, disabled customization or super power mode: never a switch.
            consumerSwitchedMethod.apply(false)
            AssistantScreenRemoteAnimUtil.resetStartTimeMillis()

            // Reset only in super power or children mode with an expanded panel or
            // keyguard-blocked overview; otherwise the special consumer.
            return if ((!SuperPowerModeManager.getInstance(this)
                    .isInSuperPowerMode()
                        && !ChildrenModeManager.getInstance(this).isInChildrenMode())
                ||
                (!mDeviceState.isNotificationPanelExpanded()
                        && !mDeviceState.isQuickSettingPanelExpanded()
                        && !mDeviceState.isKeyguardOccludedAndDisableHomeOverView())
            ) {
                SpecialSceneHelper.INSTANCE.get()
                    .createInputConsumer(
                        this, newGestureState,
                        mOverviewCommandHelper, mDeviceState, mLastConsumer
                    )
            } else {
                mResetGestureInputConsumer
            }
        }
    }

    /**
     * Called here with false on configuration changes.
     */
    abstract fun preloadOverview(fromInit: Boolean)

    /**
     * Called after the active consumer goes inactive and after release events.
     */
    abstract fun reset()

    companion object {
        private const val TAG = "OplusBaseTouchInteractionService"

        private const val CHECK_INTERCEPT_GESTURE_DELAY: Long = 20

        private const val CHECK_INTERCEPT_GESTURE_MAX_TIMES = 3

        // Public; the same 220 ms is the launch gap in createOplusOverviewInputConsumer.
        const val BLOCK_OVERVIEW_PENDING_LAUNCH_LAUNCH = 220L

        private const val CHECK_INPUT_CONSUMER_DELAY = 300L

        private const val SIMULATE_OVERVIEW_DELAY = 50L

        // A separate default; createGestureState treats it like GestureState.DEFAULT_STATE, and
        // each down starts from it.
        private val DEFAULT_STATE: OplusGestureState = OplusGestureState()

        // Set in onCreate and cleared in onDestroy.
        private var sInstance: OplusBaseTouchInteractionService? = null

        @JvmStatic
        @get:JvmName("instance")
        val instance: OplusBaseTouchInteractionService?
            get() = sInstance

        // On a tablet mouse-class event: either axis value 3 with a multi-finger classification,
        // or exactly three pointers. For example axis 3 with no classification and two pointers
        // gives false.
        @JvmStatic
        fun isThreeFingerGestureByTouchPad(event: MotionEvent): Boolean {
            val touchPadGestureType = event.getAxisValue(MotionEvent.AXIS_GESTURE_SWIPE_FINGER_COUNT).toInt()
            val threeFingerSwipeGesture =
                event.classification == MotionEvent.CLASSIFICATION_MULTI_FINGER_SWIPE
            val isThreeFingerGesture = AppFeatureUtils.isTablet()
                    && (touchPadGestureType == 3
                    && threeFingerSwipeGesture ||
                    event.pointerCount == 3) && event.isFromSource(InputDevice.SOURCE_MOUSE)
            return isThreeFingerGesture
        }

        // In a flexible task view closes it and system windows with reason homekey; otherwise
        // closes the launcher overlay.
        private fun closeClientContainer(
            service: OplusBaseTouchInteractionService,
            stopped: Boolean
        ) {
            LogUtils.d(TAG, "closeClientContainer called")
            if (SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
                service.closeTaskView(stopped)
                TaskUtils.closeSystemWindowsAsync("homekey")
            } else {
                service.closeOverlay()
            }
        }

        @JvmStatic
        fun getInstance(): OplusBaseTouchInteractionService? {
            return OplusBaseTouchInteractionService.sInstance
        }

        // Expects a new task when recents runs and the activity interface is started.
        private fun createFallbackSwipeHandler(
            service: OplusBaseTouchInteractionService,
            gestureState: GestureState,
            touchTimeMs: Long
        ): FallbackSwipeHandler {
            val deviceState = service.mDeviceState
            val taskAnimationManager = service.mTaskAnimationManager
            val isLikelyToStartNewTask =
                service.mTaskAnimationManager.isRecentsAnimationRunning() &&
                        gestureState.getRawActivityInterface()?.isStarted() == true

            return FallbackSwipeHandler(
                service, deviceState, taskAnimationManager,
                gestureState,
                touchTimeMs, isLikelyToStartNewTask,
                service.mInputConsumer
            )
        }

        // Same rule, except a continuation of the last task's recents is not treated as recents
        // scrolling; a null state throws.
        private fun createLauncherSwipeHandler(
            service: OplusBaseTouchInteractionService,
            gestureState: GestureState?,
            touchTimeMs: Long
        ): AbsSwipeUpHandler<*, *, *> {
            val deviceState = service.mDeviceState
            val taskAnimationManager = service.mTaskAnimationManager
            val state = gestureState!!
            val recentsViewScrolling =
                service.mTaskAnimationManager.isRecentsAnimationRunning() &&
                        state.getRawActivityInterface()?.isStarted() == true &&
                        (state as? OplusGestureState)?.continueLastTaskRecents != true

            return OplusLauncherSwipeHandlerV2Impl(
                service, deviceState, taskAnimationManager,
                state,
                touchTimeMs, recentsViewScrolling,
                service.mInputConsumer
            )
        }

        private const val TEXT_EMPTY = ""
    }
}
