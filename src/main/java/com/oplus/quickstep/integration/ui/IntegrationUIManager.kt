/*
 * Hosts an embedded task, either a shelf intent or the global search activity, inside a
 * full-screen SurfaceView container laid over the launcher's root view, and fades that container
 * in and out. startShelf, startGlobalSearch and startGlobalSearchByAutoAnim all go through
 * startPresent, which attaches the container, starts the UIShellContainer, sets scene flags and
 * arms a close timeout. Gesture, back, new-intent, overview, overlay and task callbacks end in
 * closeFlexibleTaskView or closeTaskViewWithoutAnim, which end in stopPresent. The container alpha
 * comes from either pull-down progress or a spring, and a spring reaching exactly 0 with an exit
 * runner set calls stopPresent. Alpha, visibility and surface layering are guarded by myLock,
 * which is shared with UIShellContainer, and most entry points move their work onto the main
 * executor.
 */
package com.oplus.quickstep.integration.ui

import android.app.SearchManager
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.ContentObserver
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemProperties
import android.provider.Settings
import android.text.TextUtils
import android.util.FloatProperty
import android.view.SurfaceControl
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import com.android.common.LauncherApplication
import com.android.common.config.ContextFetcher
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.PlatformLevelUtils
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.Launcher
import com.android.launcher.MinorsStateManager
import com.android.launcher.touch.PullDownAnimator
import com.android.launcher3.LauncherState
import com.android.launcher3.allapps.branch.BranchSearchHelper
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.capsule.CapsuleManager
import com.android.quickstep.GestureState
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.util.animation.SpringForce
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.integration.ClientAnimationRecord
import com.oplus.quickstep.integration.ClientUtil
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.integration.RemoteClientManager
import com.oplus.quickstep.integration.gesture.IntegrationPullDownAnimator
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Floor alpha used while a swipe gesture or pull-down progress controls the container. It is not
 * 0, so fading to it never triggers the spring end listener's exit path.
 */
private const val MIN_CONTAINER_ALPHA = 0.01f
private const val WAITE_FRACTION_TIME = 1000L

private const val TAG = "IntegrationUIManager"
/**
 * Settings.System key that swipeUpToDesktop stamps with the current time. It is written only when
 * the client asked to be notified and no assist leash is set.
 */
private const val SWIPE_TO_LAUNCHER_CALL_TIME = "swipe_to_launcher_call_time"
/**
 * Settings.System key that closeFlexibleTaskView stamps with the current time every time it runs
 * on the main executor.
 */
private const val CLOSE_TASK_VIEW_CALL_TIME = "close_task_view_call_time"
/**
 * Delay before mHandleCloseTaskTimeOutRunnable forces an exit if no task was created. The init
 * block picks the 3000 ms value on level B or B+ animation configs.
 */
private const val HANDLE_CLOSE_TASK_TIME_OUT = 1000L
private const val HANDLE_CLOSE_TASK_TIME_OUT_LEVEL_B = 3000L
/**
 * handleForcedExit treats any call within this many milliseconds of the last startPresent as an
 * invalid start and closes the view.
 */
private const val INVALID_OPERATION_JUDGMENT_TIME = 200L // 200ms

/**
 * Settings.System key watched by mActionUnbindObserver. A timestamp here that is less than 1000 ms
 * old closes the view without animation.
 */
private const val KEY_NOTIFY_DESKTOP_UNBIND = "notify_desktop_unbind"
/**
 * Boolean extra read in onNewIntent. When absent, it falls back to whether the launcher activity
 * is visible.
 */
private const val KEY_LAUNCHER_IS_RESUMED_BEFORE_ON_NEW_INTENT = "launcher_is_resumed"
/**
 * Boolean extra read in onNewIntent. When true, it prevents the resumed-launcher close path.
 */
private const val BACK_TO_HOME_SCENE = "is_back_to_home_scene"
private const val DEBUG_DEPTH = 5

/**
 * Read once at class load. When true, updateBaseContainerAlpha logs every alpha change with 10
 * callers, and updateTaskViewAlpha logs calls it ignores.
 */
private val DEBUG = SystemProperties.getBoolean("integration_debug", false)

/**
 * Receives surface callbacks for the container, shell container callbacks and container view
 * callbacks. mLauncher is nulled in onLauncherDestroy, so every later launcher access goes through
 * safe calls.
 */
class IntegrationUIManager(
    private var mLauncher: Launcher?,
    private val mUiExecutor: Executor
) : SurfaceHolder.Callback, UIShellContainer.OnListener,
    ContainerSurfaceView.Listener {

    // Root of the view passed to startPresent. The base container is added to it as a match-parent
    // child.
    private var mRootView: ViewGroup? = null
    private var mShellContainer: UIShellContainer? = null
    private var mBaseContainer: ContainerSurfaceView? = null
    // Optional surface passed to startPresent. The container is layered relative to it, and its
    // presence also decides whether swipeUpToDesktop writes its timestamp and whether
    // onOverlayClosed acts.
    private var mAssistLeash: SurfaceControl? = null
    // Lock object handed to UIShellContainer as well, so alpha, visibility and layer updates here
    // are serialized with the shell's own locked work.
    private val myLock = Object()

    // True from a successful startPresent until stopPresent. Most callbacks return early when it
    // is false.
    private var mIsPresent = false
    // Last alpha applied through updateBaseContainerAlpha. The spring reads it through
    // CONTAINER_ALPHA as its start value.
    private var mContainerAlpha: Float = 0f

    private var mContainerAlphaAnim: SpringAnimation? = null
    // Non-null only while an exit fade is pending. isInExiting uses this, and
    // resetContainerAlphaAnim clears it so a cancelled spring cannot stop the presentation.
    private var mExitAnimationEndRunner: Runnable? = null
    // True between onGestureStarted and onGestureEnded. While it is set, pull-down progress no
    // longer drives the container alpha.
    private var mSwipeGestureStarted = false

    private var mLastStartPresentTime: Long = 0
    // Set in onTaskCreated and cleared on release or removal. handleForcedExit closes the view
    // while it is false.
    private var mTaskCreated = AtomicBoolean(false)

    private val mAnimTransactionHelper: CreateTransactionHelper = CreateTransactionHelper()

    // Created on mUiExecutor with the launcher's main looper, so it stays null until that block
    // runs. All uses go through safe calls.
    private var mHandler: Handler? = null
    private var mHandleCloseTaskTimeOut: Long = HANDLE_CLOSE_TASK_TIME_OUT
    // Fires mHandleCloseTaskTimeOut ms after startPresent unless onTaskCreated, stopPresent or
    // handleForcedExit removes it first.
    private val mHandleCloseTaskTimeOutRunnable = Runnable {
        LogUtils.w(TAG, "time out and close integration")
        handleForcedExit(true)
    }

    // Taken from the intent component's package, or else the intent's package. Used for client
    // enabling and the minors-mode limit check, and cleared in stopPresent.
    private var mPackageName: String? = null
    // Set when the shell reports a successful start. A false value lets handleForcedExit close the
    // view.
    private var mAppStarted: Boolean = false

    private var mActionUnbindObserver: ContentObserver? = null


    // Only entering minimize mode closes the view, using closeFlexibleTaskView's defaults (keep
    // task, stiffness 200). Leaving minimize mode does nothing.
    fun onSplitMinimizeModeChanged(isInMinimize: Boolean) {
        if (isInMinimize) {
            LogUtils.d(TAG, "onSplitMinimizeModeChanged, isInMinimize close FlexibleTaskView!")
            closeFlexibleTaskView()
        }
    }

    // Registered on the IntegrationPullDownAnimator in startPresent and removed in stopPresent, so
    // box progress only reaches this manager while presenting.
    private val mBoxAnimListener = object : IntegrationPullDownAnimator.IBoxAnimListener {
        override fun notifyBoxProgressAnimEnd(endProgress: Float) {
            LogUtils.i(TAG, "notifyBoxProgressAnimEnd: endProgress:" + endProgress)
            // An end progress of exactly 0 means the box collapsed fully, so the presentation
            // stops without keeping the task.
            if (endProgress == 0.0f) {
                stopPresent()
            }
        }

        override fun updateAnimProgress(progress: Float) {
            // During a swipe gesture the gesture owns the alpha, so box progress is ignored.
            if (!mSwipeGestureStarted) {
                updateTaskViewAlpha(progress)
            }
        }

        override fun forceDisableBoxInterceptEvent() {
            mShellContainer?.disableTaskViewInput()
        }
    }

    // The container is built right away, but the shell container and handler are built later on
    // mUiExecutor. Calls made before that block runs find them null and do nothing.
    init {
        LogUtils.i(TAG, "create IntegrationUIManager() mLauncher:" + mLauncher)
        initBaseContainer()
        mUiExecutor.execute {
            mBaseContainer?.let {
                val launcherTemp = mLauncher
                if (launcherTemp != null) {
                    mShellContainer = UIShellContainer(
                        launcherTemp, it,
                        mUiExecutor = mUiExecutor,
                        mListener = this, myLock = myLock
                    )
                    mHandler = Handler(launcherTemp.mainLooper)
                }
            }
        }

        initObserver()

        // Chooses the close timeout once per instance: 3000 ms on level B or B+ animation configs,
        // otherwise 1000 ms.
        mHandleCloseTaskTimeOut = if (LauncherAnimConfig.isLevelBOrBPlus()) {
            HANDLE_CLOSE_TASK_TIME_OUT_LEVEL_B
        } else {
            HANDLE_CLOSE_TASK_TIME_OUT
        }
    }

    fun isActivityStarted(): Boolean {
        return mAppStarted
    }

    // Only builds the container once. Z-order on top puts its surface above the launcher window,
    // focusability lets it take key focus for back handling, and the holder callback makes
    // surfaceCreated retry the layer placement.
    private fun initBaseContainer() {
        if (mBaseContainer == null) {
            mBaseContainer = ContainerSurfaceView(mLauncher)
            mBaseContainer?.setListener(this)
            mBaseContainer?.setZOrderOnTop(true)
            mBaseContainer?.isFocusable = true
            mBaseContainer?.isFocusableInTouchMode = true
            mBaseContainer?.holder?.addCallback(this)
        }

    }

    // Makes the container visible before the parent check, so a container still attached but left
    // GONE by stopPresent is shown again without being added twice. The -1, -1 sizes are
    // MATCH_PARENT.
    private fun attachBaseContainer() {
        setBaseContainerVisible(true)
        if (mBaseContainer != null && mBaseContainer?.parent == null) {
            LogUtils.i(TAG, "attachBaseContainer")
            mRootView?.addView(mBaseContainer, -1, -1)
        }
    }

    // Only removes the container when it has a parent, so repeated calls do nothing.
    private fun detachBaseContainer() {
        LogUtils.i(TAG, "detachBaseContainer")
        if (mBaseContainer?.parent != null) {
            mRootView?.removeView(mBaseContainer)
        }
    }

    // Creates the spring once per presentation, since stopPresent nulls it. The end listener runs
    // the exit runner only when the final value is exactly 0, so fades to 1 or MIN_CONTAINER_ALPHA
    // never stop the presentation.
    private fun initContainerSpringAnim() {
        if (mContainerAlphaAnim == null) {
            mContainerAlphaAnim = SpringAnimation(this, CONTAINER_ALPHA).apply {
                setSpring(SpringForce())
                setMinimumVisibleChange(0.05f)
                addEndListener { _, isCanceled, value, _ ->
                    LogUtils.i(
                        TAG,
                        "Container Alpha Spring anim end. isCanceled=$isCanceled, value=$value"
                    )
                    if (value == 0f) {
                        mExitAnimationEndRunner?.run()
                    }
                }
            }
        }
    }

    // Weak references keep the registered observer from holding the launcher or this manager
    // alive. If the launcher has been collected, the observer unregisters itself, through the
    // manager when it still exists or else through the ContextFetcher context.
    private fun initObserver() {

        val mLauncherRef = WeakReference(mLauncher)
        val mIntegrationUIManagerRef = WeakReference(this)

        mLauncherRef.get()?.let {
            mActionUnbindObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
                override fun onChange(selfChange: Boolean) {

                    val launcherRef: Launcher? = mLauncherRef.get()
                    val managerRef: IntegrationUIManager? = mIntegrationUIManagerRef.get()
                    if (launcherRef == null) {
                        LogUtils.w(TAG, "mActionUnbindObserver onChange launcher is null, removeObserver")
                        if (managerRef != null) {
                            managerRef.removeObserver()
                        } else {
                            LogUtils.w(TAG, "mActionUnbindObserver onChange manager is also null, unregister directly")
                            val launcher = ContextFetcher.getInstance()?.context
                            launcher?.contentResolver?.unregisterContentObserver(this)
                        }
                        return
                    }

                    super.onChange(selfChange)
                    // With the key missing, the default of 0 makes the gap huge, so nothing
                    // closes. For example, callTime 10000 and currentTime 10600 give 600 < 1000,
                    // which closes the view without animation.
                    val callTime: Long = Settings.System.getLong(
                        launcherRef.contentResolver,
                        KEY_NOTIFY_DESKTOP_UNBIND, 0
                    )
                    val currentTime: Long = System.currentTimeMillis()
                    LogUtils.i(
                        TAG, "mActionUnbindObserver onChange callTime: $callTime  " +
                                "currentTime$currentTime"
                    )
                    if (currentTime - callTime < 1000 && managerRef != null) {
                        managerRef.closeTaskViewWithoutAnim()
                    }

                }
            }
            // Registered asynchronously, with descendants notified, on the launcher's content
            // resolver.
            it.contentResolver.run {
                asyncRegisterContentObserverPurely(
                    Settings.System.getUriFor(
                        KEY_NOTIFY_DESKTOP_UNBIND
                    ), true, mActionUnbindObserver
                )
            }

        }
    }

    // Synchronized so concurrent calls from the observer and from onLauncherDestroy run one at a
    // time. Falls back to the ContextFetcher context's resolver once mLauncher is gone, then drops
    // the observer reference.
    @Synchronized
    fun removeObserver() {
        LogUtils.i(
            TAG,
            "removeObserver: mActionUnbindObserver mLauncher: $mLauncher"
        )

        var contentResolver: ContentResolver? = null
        if (mLauncher != null) {
            contentResolver = mLauncher?.contentResolver
        } else {
            ContextFetcher.getInstance()?.context?.contentResolver?.let {
                contentResolver = it
            }
        }
        contentResolver.asyncUnregisterObserverPurely(mActionUnbindObserver)
        mActionUnbindObserver = null

    }

    // View tree changes must happen on the main thread, so the detach is posted to the main
    // executor.
    private fun resetAnimationAndContainer() {
        Executors.MAIN_EXECUTOR.execute {
            detachBaseContainer()
        }
    }

    // Clears the runner before cancelling, so if cancel delivers an end value of 0 to the
    // listener, stopPresent does not run.
    private fun resetContainerAlphaAnim() {
        mExitAnimationEndRunner = null
        mContainerAlphaAnim?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
    }

    // Runs under myLock. mContainerAlpha is stored only when a container exists. Outside debug, a
    // change is logged only when it differs from the previous value and OplusTaskUtils.isKeyValue
    // accepts it.
    private fun updateBaseContainerAlpha(value: Float) {
        synchronized(myLock) {
            mContainerAlpha = value
            mBaseContainer?.let {
                if (DEBUG) {
                    LogUtils.i(
                        TAG, "updateBaseContainerAlpha=" + value + ", caller="
                                + android.os.Debug.getCallers(10)
                    )
                } else if (mOldContainerAlpha != value && OplusTaskUtils.isKeyValue(value)) {
                    LogUtils.i(
                        TAG, "updateBaseContainerAlpha=" + value + ", caller="
                                + android.os.Debug.getCallers(6)
                    )
                }
                mOldContainerAlpha = mContainerAlpha
                it.alpha = value
            }
        }
    }

    // Previous alpha, kept only to avoid logging the same alpha twice.
    private var mOldContainerAlpha = 0f

    // Places the container one layer above mAssistLeash, and only when the leash, the shell's task
    // surface and the container surface are all valid. Several callbacks call this because any one
    // of them may come before the surfaces exist.
    private fun updateSurfaceLayerIfNeed() {
        synchronized(myLock) {
            val shellSurface = if (mAssistLeash != null && mAssistLeash?.isValid == true) {
                mShellContainer?.getTaskSurface()
            } else {
                null
            }
            val containerSc = if (shellSurface != null && shellSurface.isValid) {
                mBaseContainer?.surfaceControl
            } else {
                null
            }
            if (containerSc == null) {
                return@synchronized
            }
            if (!containerSc.isValid) {
                LogUtils.i(
                    TAG,
                    "updateSurfaceLayerIfNeed, mBaseContainer.surfaceControl is inValid"
                )

                return@synchronized
            }
            val t: SurfaceControl.Transaction =
                mAnimTransactionHelper.createSurfaceTransaction().transaction
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "updateSurfaceLayerIfNeed, caller=" + android.os.Debug.getCallers(5)
                )
            }
            // The transaction is applied with the launcher's next frame, and postInvalidate makes
            // sure such a frame is drawn.
            t.setRelativeLayer(containerSc, mAssistLeash, 1)
            mLauncher?.rootView?.viewRootImpl?.applyTransactionOnDraw(t)
            mLauncher?.rootView?.postInvalidate()
        }
    }

    // Returns false without touching any state when lockState is 2 (logged as screen locked),
    // after cancelling the pull-down. It does not check mIsPresent itself;
    // startGlobalSearchByAutoAnim does.
    private fun startPresent(
        view: View, intent: Intent, needWindowAnimation: Boolean = false,
        relativeLeash: SurfaceControl? = null
    ): Boolean {
        if (mLauncher?.curScreenLockState?.lockState == 2) {
            LogUtils.w(TAG, "startPresent: screen is locked return!")
            mLauncher?.pullDownDetectController?.pullCancel()
            return false
        }
        mLastStartPresentTime = System.currentTimeMillis()
        mAssistLeash = relativeLeash
        mPackageName = intent.component?.packageName ?: intent.getPackage()
        LogUtils.d(TAG, "startPresent, mAssistLeash=" + mAssistLeash)
        // Throws ClassCastException if the view's root is not a ViewGroup.
        mRootView = view.rootView as ViewGroup

        attachBaseContainer()

        // The shell start comes after attaching, so the container is visible and parented when the
        // embedded task is launched into it.
        mShellContainer?.startPresent(intent, needWindowAnimation)

        SpecialSceneHelper.INSTANCE.get()
            .addFlag(SpecialSceneHelper.SpecialScene.FLEXIBLE_TASK_VIEW_MODE)
        RemoteClientManager.setClientEnable(
            0,
            true,
            mPackageName
        )
        mLauncher?.run {
            CommonSettingsValueProxy.addLauncherOverlayScene(
                this,
                1
            )
        }
        mIsPresent = true
        initContainerSpringAnim()
        // The listener registration and the timeout run on the UI executor, the same executor that
        // creates mHandler. The timeout is therefore posted only if the handler already exists.
        mUiExecutor.execute {
            (mLauncher?.pullDownDetectController?.pullDownAnimator
                    as? IntegrationPullDownAnimator)?.setListener(mBoxAnimListener)
            mHandler?.postDelayed(
                mHandleCloseTaskTimeOutRunnable, mHandleCloseTaskTimeOut
            )
        }
        return true
    }

    // Acts only on the first start while presenting, and not during an exit. Unless heading home
    // is forced, the blur is cancelled and reset to 0. On animation level 1 without a capsule
    // break-merge, the container fades to the non-closing floor alpha.
    fun onGestureStarted(isForceToHome: Boolean) {
        if (mIsPresent && !mSwipeGestureStarted) {
            if (isInExiting()) {
                LogUtils.i(TAG, "onGestureStarted: isInExiting, do nothing!")
                return
            }
            mSwipeGestureStarted = true
            LogUtils.i(TAG, "onGestureStarted")
            if (!isForceToHome) {
                mLauncher?.pullDownDetectController?.pullDownAnimator?.run {
                    cancelBlurAnima()
                    forceResetBlurProgress(0F)
                }
            }
            if (PlatformLevelUtils.isAnimationLevel(1) &&
                !CapsuleManager.capsuleAnimState.isBreakMergeState()
            ) {
                animateContainerAlphaToValue(MIN_CONTAINER_ALPHA, false)
            }
        }
    }

    // HOME toward the client restores blur 1 and fades back to full alpha at stiffness 600.
    // LAST_TASK leaves the alpha as it is. Any other target cancels the pull-down and fades to 0
    // with an exit runner, which stops the presentation and keeps the task.
    fun onGestureEnded(endTarget: GestureState.GestureEndTarget?, isToClientHome: Boolean) {
        if (mIsPresent && mSwipeGestureStarted) {
            if (isInExiting()) {
                LogUtils.i(TAG, "onGestureEnded: isInExiting, do nothing!")
                return
            }
            mSwipeGestureStarted = false
            LogUtils.i(
                TAG,
                "onGestureEnded: endTarget=$endTarget, isToClientHome=$isToClientHome"
            )
            if (endTarget == GestureState.GestureEndTarget.HOME && isToClientHome) {
                mLauncher?.pullDownDetectController?.pullDownAnimator?.forceResetBlurProgress(1F)
                animateContainerAlphaToValue(1f, false, stiffness = 600f)
            } else if (endTarget != GestureState.GestureEndTarget.LAST_TASK) {
                forceCancelPullDownAnim(
                    endTarget == GestureState.GestureEndTarget.HOME,
                    resetScreenStatus = true, neededCreateNewAnim = false
                )
                animateContainerAlphaToValue(0f, true)
            }
        }
    }

    // Returns at once when not presenting, so repeated calls do nothing. The task is kept only
    // when both keepTask and the global sIsValidType are true. The container stays attached but
    // GONE; only onLauncherDestroy detaches it. Nulling the spring makes the next startPresent
    // build a fresh one.
    private fun stopPresent(keepTask: Boolean = false, isFromRecentCancel: Boolean = false) {
        if (!mIsPresent) return
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "stopPresent, keepTask=" + keepTask + ", sIsValidType=" + sIsValidType +
                        ", isFromRecentCancel=" + isFromRecentCancel + " caller=" + android.os.Debug.getCallers(5)
            )
        }
        mHandler?.let {
            if (it.hasCallbacks(mHandleCloseTaskTimeOutRunnable)) {
                it.removeCallbacks(mHandleCloseTaskTimeOutRunnable)
            }
        }
        RemoteClientManager.setClientEnable(
            0, false, mPackageName
        )
        mIsPresent = false
        mSwipeGestureStarted = false

        mShellContainer?.stopPresent(keepTask && sIsValidType)
        if (isFromRecentCancel) {
            (IntegrationRemoteAnimManager.INSTANCE.get().runningCloseAnimRecord
                    as? ClientAnimationRecord)?.recentCancelHideIconSurface(
                mBaseContainer
            )
        }
        updateBaseContainerAlpha(0F)
        setBaseContainerVisible(false)
        SpecialSceneHelper.INSTANCE.get().removeFlag(SpecialSceneHelper.SpecialScene.FLEXIBLE_TASK_VIEW_MODE)
        mLauncher?.run {
            CommonSettingsValueProxy.removeLauncherOverlayScene(
                this,
                1
            )
        }

        (mLauncher?.pullDownDetectController?.pullDownAnimator as? IntegrationPullDownAnimator)?.run {
            setListener(null as IntegrationPullDownAnimator.IBoxAnimListener?)
            onAppClosed()
        }

        mAppStarted = false
        mAssistLeash = null
        resetContainerAlphaAnim()
        mContainerAlphaAnim = null
        mPackageName = null
    }

    // Unless the desktop-to-recents animation is running, the pull-down is cancelled with a new
    // exit animator and the screen status is left unchanged. The view is then closed with default
    // parameters.
    fun onOverviewToggle() {
        LogUtils.i(TAG, "onOverviewToggle")
        Executors.MAIN_EXECUTOR.execute {
            if (!RecentsViewAnimUtil.isDeskGoRecentsAnim) {
                forceCancelPullDownAnim(
                    resetAlphaAndScale = true, resetScreenStatus = false,
                    neededCreateNewAnim = true
                )
            }
            closeFlexibleTaskView()
        }
    }

    // Handles the case onGestureStarted skips (not level 1, or capsule break-merge): it fades to 0
    // without an exit runner, so the presentation stays active.
    fun onMotionPauseDetected() {
        if (!PlatformLevelUtils.isAnimationLevel(1) ||
            CapsuleManager.capsuleAnimState.isBreakMergeState()
        ) {
            LogUtils.i(TAG, "onMotionPauseDetected hide container")
            animateContainerAlphaToValue(0f)
        }
    }

    fun onRecentsAnimationCanceled() {
        closeTaskViewWithoutAnim(true)
        LogUtils.e(TAG, "exit search box, reason: onRecentsAnimationCanceled")
    }

    // The mIsPresent check runs inside the posted block, because the state may change before the
    // main executor gets to it. The task is kept, subject to sIsValidType.
    fun closeTaskViewWithoutAnim(isFromRecentCancel: Boolean) {
        LogUtils.i(
            TAG, "closeTaskViewWithoutAnim caller=" + android.os.Debug.getCallers(5)
        )
        Executors.MAIN_EXECUTOR.execute {
            if (!mIsPresent) return@execute
            forceCancelPullDownAnim(resetAlphaAndScale = true, resetScreenStatus = true)
            stopPresent(true, isFromRecentCancel)
        }
    }

    // Closes without keeping the task, at stiffness 1000.
    fun closeUIShell() {
        closeFlexibleTaskView(false, 1000f)
    }

    // Returns early when an app started under 300 ms ago (the timestamp is reset first), while an
    // opening animation runs, or while the pull-down is being dragged (the drag is cancelled). For
    // example, neededReset true and neededCreateNewAnim true reset alpha and scale, skip the
    // screen-status reset and build an exit animator.
    @JvmOverloads
    fun swipeUpToDesktop(
        neededReset: Boolean = false,
        neededCreateNewAnim: Boolean = false,
        needNotifyClient: Boolean = false,
        exitFromHomeKey: Boolean = false
    ) {
        val timeGapToLastStartAppTime: Long = AnimSeqTimeStamp.getTimeGapToLastStartAppTime()
        if (timeGapToLastStartAppTime < 300L) {
            AnimSeqTimeStamp.resetLastStartAppTime()
            LogUtils.i(
                TAG,
                "not close integration UI, CAUSE pre-anim not ready!"
            )
            return
        } else if (OplusAnimManager.getAnimController().isOpeningAnim()) {
            LogUtils.i(
                TAG,
                "swipeUpToDesktop not close integration UI, cause isOpeningAnim!"
            )
            return
        } else if (mLauncher?.pullDownDetectController?.pullDownAnimator?.isInDragging == true) {
            mLauncher?.pullDownDetectController?.pullCancel()
            return
        }
        if (neededReset) {
            forceCancelPullDownAnim(true, !neededCreateNewAnim, neededCreateNewAnim)
        }
        LogUtils.i(
            TAG,
            "swipeUpToDesktop, neededReset: $neededReset, neededCreateNewAnim: $neededCreateNewAnim, " +
                "needNotifyClient: $needNotifyClient"
        )
        mLauncher?.let {
            if (needNotifyClient && mAssistLeash == null) {
                Settings.System.putLong(
                    it.contentResolver, SWIPE_TO_LAUNCHER_CALL_TIME,
                    System.currentTimeMillis()
                )
            }
        }
        // Uses stiffness 1500 under adaptive animation and 500 otherwise. keepTask stays at its
        // default of true.
        closeFlexibleTaskView(
            stiffness = if (LauncherAnimConfig.isAdaptiveAnimation()) 1500f else 500f,
            exitFromHomeKey = exitFromHomeKey
        )
    }

    // The shell is told not to start the embedded task synchronously, before the rest is posted to
    // the main executor. Running remote transitions are ended unless the close animation contains
    // only the panoramic window.
    private fun closeFlexibleTaskView(
        keepTask: Boolean = true,
        stiffness: Float = 200f,
        velocity: Float = 0f,
        exitFromHomeKey: Boolean = false
    ) {
        mShellContainer?.setNoNeedStartEmbedded(true)
        Executors.MAIN_EXECUTOR.execute {


            var needWaitAnimEnd = IntegrationRemoteAnimManager.INSTANCE.get().existingAnimClient()
            if (needWaitAnimEnd && !IntegrationRemoteAnimManager.INSTANCE.get().closeAnimOnlyContainPanoramicWindow()) {
                IntegrationRemoteAnimManager.INSTANCE.get().endAppTransitions(
                    SpringAnimConstants.ReasonEndTransition.UNKNOWN
                )
            }

            mShellContainer?.disableTaskViewInput()
            mLauncher?.let {
                Settings.System.putLong(
                    it.contentResolver,
                    CLOSE_TASK_VIEW_CALL_TIME,
                    System.currentTimeMillis()
                )
            }

            val iPullDownAnimator = mLauncher?.pullDownDetectController?.pullDownAnimator
            if (iPullDownAnimator is IntegrationPullDownAnimator) {
                iPullDownAnimator.playCloseAppContentAnim()
            }

            // When the launcher is in ALL_APPS, seamless global search animation is supported and
            // the exit is not from the home key, the spring is skipped. The alpha jumps to 0 and
            // stopPresent runs immediately.
            var needPlayCloseSearchAnim =
                (mLauncher?.isInState(LauncherState.ALL_APPS) == true &&
                        BranchSearchHelper.isGlobalSearchSupportSeamlessAnim(
                            LauncherApplication.getAppContext()) && !exitFromHomeKey
                        )

            animateContainerAlphaToValue(0f, true, keepTask = keepTask, stiffness = stiffness,
                disableLauncherAnim = needPlayCloseSearchAnim)
        }
    }

    // Ignored while an app opening animation runs. Otherwise the view closes without keeping the
    // task, at stiffness 1000.
    override fun onBackPressed() {
        val isAppOpening = OplusAnimManager.getAnimController().isOpeningAnim()
        LogUtils.i(
            TAG,
            "onBackPressed, isAppOpening=" + isAppOpening + ", uiState: " + mShellContainer?.getUiState()
        )
        if (!isAppOpening) {
            closeFlexibleTaskView(false, 1000f)
        }
    }

    // A drag in progress is only cancelled. Otherwise the view closes when the launcher was
    // resumed, no opening animation runs and it is not a back-to-home scene. A multi-close
    // animation closes the view regardless, for example a visible launcher with no extra and no
    // opening animation.
    fun onNewIntent(intent: Intent) {
        if (mLauncher?.pullDownDetectController?.pullDownAnimator?.isInDragging == true) {
            LogUtils.i(TAG, "onNewIntent, isInDragging, pullCancel")
            mLauncher?.pullDownDetectController?.pullCancel()
            return
        }
        val animState = OplusAnimManager.getAnimController().animState
        val hasValue = intent.hasExtra(
            KEY_LAUNCHER_IS_RESUMED_BEFORE_ON_NEW_INTENT
        )
        val value = intent.getBooleanExtra(
            KEY_LAUNCHER_IS_RESUMED_BEFORE_ON_NEW_INTENT,
            mLauncher?.isActivityVisible == true
        )
        val backToHomeScene = intent.getBooleanExtra(BACK_TO_HOME_SCENE, false)
        LogUtils.i(
            TAG,
            "onNewIntent, IsResumedBeforeOnNewIntent: hasValue=" + hasValue
                    + ", value=" + value + ", animState=" + animState + ", backToHomeScene=" + backToHomeScene
        )

        if ((value && !OplusAnimManager.getAnimController().isOpeningAnim() &&
                    !backToHomeScene) || OplusAnimManager.getAnimController().isMultiClose()
        ) {
            closeFlexibleTaskView()
        }
    }

    fun onConfigurationChanged(config: Configuration) {
        LogUtils.i(TAG, "onConfigurationChanged")
        mShellContainer?.onConfigurationChanged(config)
    }

    // stopPresent runs while mLauncher is still set, because it uses the launcher for scene
    // removal and the animator. removeObserver runs before the launcher is nulled so it can use
    // the launcher's resolver. The detach is only posted.
    fun onLauncherDestroy() {
        stopPresent()
        SpecialSceneHelper.INSTANCE.get().clearPullDownScene()
        resetAnimationAndContainer()
        (mLauncher?.pullDownDetectController?.pullDownAnimator as? IntegrationPullDownAnimator)?.onDestroy()
        mShellContainer?.onDestroy()
        removeObserver()
        mRootView = null
        mShellContainer = null
        mBaseContainer = null
        mLauncher = null
    }

    // Pauses or resumes the shell with the window's visibility, and only while presenting.
    override fun onWindowVisibilityChanged(visible: Int) {
        if (!mIsPresent) return
        LogUtils.i(TAG, "onWindowVisibilityChanged, visible: $visible")
        if (visible == View.VISIBLE) {
            mShellContainer?.resumePresent()
        } else {
            mShellContainer?.pausePresent()
        }
    }

    // Posted to the main executor. A false result from startPresent (locked screen) is dropped.
    fun startShelf(view: View, intent: Intent) {
        Executors.MAIN_EXECUTOR.execute {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "startShelf " + android.os.Debug.getCallers(
                        5
                    )
                )
            }
            startPresent(view, intent)
        }
    }

    fun startGlobalSearch(
        view: View,
        initialQuery: String?,
        selectInitialQuery: Boolean,
        appSearchData: Bundle?,
        sourceBounds: Rect?
    ) {
        Executors.MAIN_EXECUTOR.execute {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "startGlobalSearch " + android.os.Debug.getCallers(
                        5
                    )
                )
            }
            startPresent(
                view, createSearchIntent(
                    view.context, initialQuery,
                    selectInitialQuery, appSearchData, sourceBounds
                )
            )
        }
    }

    private fun setBaseContainerVisible(visible: Boolean) {
        synchronized(myLock) {
            if (visible) {
                mBaseContainer?.visibility = View.VISIBLE
            } else {
                mBaseContainer?.visibility = View.GONE
            }
        }
    }

    // A SearchManager that throws IllegalStateException leaves the component null. appSearchData
    // is copied into a new Bundle, and "source" defaults to this package. The query extra is added
    // only when non-empty, and select_query only when true.
    private fun createSearchIntent(
        context: Context,
        initialQuery: String?, selectInitialQuery: Boolean,
        appSearchData: Bundle?, sourceBounds: Rect?
    ): Intent {
        LogUtils.d(
            TAG, "startGlobalSearch: " + initialQuery + ", "
                    + selectInitialQuery + ", " + appSearchData
        )
        val globalSearchActivity: ComponentName? =
            (context.getSystemService(
                Context.SEARCH_SERVICE
            ) as? SearchManager)?.run {
                try {
                    this.globalSearchActivity
                } catch (ex: IllegalStateException) {
                    LogUtils.e(TAG, "startGlobalSearch ex: " + ex.message)
                    null
                }
            }
        val intent: Intent =
            Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setComponent(globalSearchActivity)
        val appSearchDataContainer: Bundle? = appSearchData?.let { Bundle(it) } ?: Bundle()
        appSearchDataContainer?.let {
            if (!it.containsKey("source")) {
                it.putString(
                    "source",
                    context.getPackageName()
                )
            }
            intent.putExtra(SearchManager.APP_DATA, it)
        }
        if (!TextUtils.isEmpty(initialQuery)) {
            intent.putExtra(SearchManager.QUERY, initialQuery)
        }
        if (selectInitialQuery) {
            intent.putExtra("select_query", selectInitialQuery)
        }
        intent.sourceBounds = sourceBounds
        return intent
    }

    fun closeTaskViewWithoutAnim() {
        closeTaskViewWithoutAnim(false)
    }

    // The minors-mode limit check runs first and, when it matches, closes the view without
    // animation. A failed start closes with animation. A successful start reapplies full alpha, in
    // case the spring already reached 1, and tells the animator.
    override fun onInitialized(isStartSuccess: Boolean) {
        if (checkFlexibleTaskAppIsLimited()) {
            return
        }
        if (isStartSuccess) {
            mAppStarted = true
            if (mContainerAlpha == 1f) {
                updateBaseContainerAlpha(1f)
            }
            (mLauncher?.pullDownDetectController?.pullDownAnimator
                    as? IntegrationPullDownAnimator)?.onAppStarted()
        } else {
            closeFlexibleTaskView()
        }
    }

    // Only applies in minors mode, with mPackageName from the current startPresent. A null
    // launcher skips the check.
    private fun checkFlexibleTaskAppIsLimited(): Boolean {
        //Check whether the limited apps cannot be opened in minors mode.
        if (MinorsStateManager.INSTANCE.isMinorsModeEnable()) {
            val launcher = mLauncher
            if (launcher != null
                && AppLimitedStartUpManager.getInstance(launcher).isAppLimited(mPackageName)
            ) {
                LogUtils.w(
                    TAG, "checkFlexibleTaskAppIsLimited: app is limited, close task view"
                )
                closeTaskViewWithoutAnim()
                return true
            }
        }
        return false
    }

    // Full alpha is reapplied here too, because the task surface may appear after the spring
    // reached 1. Layering is retried now that a task surface exists, and the close timeout is
    // removed.
    override fun onTaskCreated(taskId: Int) {
        LogUtils.i(TAG, "onTaskCreated, mContainerAlpha=$mContainerAlpha")
        mTaskCreated.set(true)
        if (mContainerAlpha == 1f) {
            updateBaseContainerAlpha(1f)
        }

        (mLauncher?.pullDownDetectController?.pullDownAnimator as?
                IntegrationPullDownAnimator)?.onTaskCreated()
        updateSurfaceLayerIfNeed()
        mHandler?.let {
            if (mHandler?.hasCallbacks(mHandleCloseTaskTimeOutRunnable) == true) {
                mHandler?.removeCallbacks(mHandleCloseTaskTimeOutRunnable)
            }
        }
    }

    override fun onTaskReleased() {
        LogUtils.i(TAG, "onTaskReleased...")
        mTaskCreated.set(false)
    }

    // During a drag, removal only cancels the pull-down. Otherwise it closes the view at stiffness
    // 1000 when presenting. Both paths clear mTaskCreated.
    override fun onTaskRemoved() {
        if (mLauncher?.pullDownDetectController?.pullDownAnimator?.isInDragging == true) {
            LogUtils.i(TAG, "onTaskRemoved, cancel Drag")
            mLauncher?.pullDownDetectController?.pullCancel()
            mTaskCreated.set(false)
            return
        }
        if (mIsPresent) {
            closeFlexibleTaskView(stiffness = 1000f)
        }
        mTaskCreated.set(false)
    }

    override fun onTaskVisibilityChanged(visible: Boolean) {
        if (visible) {
            updateSurfaceLayerIfNeed()
        }
    }

    // The container takes focus, and the shell resumes its focus, only when focus is gained while
    // the shell is in STATE_RESUME.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        LogUtils.i(
            TAG,
            "onWindowFocusChanged, hasFocus : $hasFocus, uiState : ${mShellContainer?.getUiState()}"
        )
        mShellContainer?.run {
            if (hasFocus && isInState(UIShellContainer.UIState.STATE_RESUME)) {
                mBaseContainer?.requestFocus()
                resumeFocus()
            }
        }
    }

    override fun onShellHostVisibilityChanged(visibility: Int) {
        LogUtils.i(
            TAG,
            "onShellHostVisibilityChanged, visibility : $visibility"
        )
    }

    override fun onShellAttach() {
        LogUtils.i(TAG, "onShellAttach")
    }

    override fun onShellDetach() {
        LogUtils.i(TAG, "onShellDetach")
    }

    // The container surface now exists, so the relative layer placement may succeed if the leash
    // and task surface are already valid.
    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        val containerSc: SurfaceControl? =
            mBaseContainer?.surfaceControl
        val assistLeash = mAssistLeash
        LogUtils.d(
            TAG, (("mBaseContainer surfaceCreated, " + "containerSc: ") + containerSc) +
                    ", assist: " + assistLeash
        )
        updateSurfaceLayerIfNeed()
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
        LogUtils.i(TAG, "surfaceChanged reparent dim layer")
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        LogUtils.i(TAG, "surfaceDestroyed")
    }

    // True while the spring runs toward an exit with a runner pending, or while the pull-down
    // animator reports an app exit. Several entry points use it to ignore input during a fade-out.
    fun isInExiting(): Boolean {
        var isInExiting = false
        mContainerAlphaAnim?.let {
            if (it.isRunning && null != mExitAnimationEndRunner) isInExiting = true
        }
        if (!isInExiting) {
            if ((mLauncher?.pullDownDetectController?.pullDownAnimator
                        as? IntegrationPullDownAnimator)?.isInExitingApp == true) {
                isInExiting = true
            }
        }
        return isInExiting
    }

    // Builds a default search intent when none is given. Refuses when already presenting or when
    // startPresent fails, and ends any running launcher app-window transition before animating in.
    fun startGlobalSearchByAutoAnim(
        launcher: Launcher,
        intent: Intent? = null,
        doDefaultWindowAnim: Boolean = false,
        assistLeash: SurfaceControl? = null,
        disableLauncherAnim: Boolean = false
    ) {
        val intentTemp = intent ?: createSearchIntent(
            launcher,
            null, false, null, null
        )

        if (mIsPresent) {
            LogUtils.i(
                TAG,
                "startGlobalSearchByAutoAnim: fail has started"
            )
            return
        }
        if (!startPresent(launcher.dragLayer, intentTemp, doDefaultWindowAnim, assistLeash)) {
            LogUtils.w(
                TAG,
                "startGlobalSearchByAutoAnim fail"
            )
            return
        }
        LogUtils.i(
            TAG,
            "startGlobalSearchByAutoAnim: intent=$intent"
        )
        mLauncher?.run {
            if (LauncherRemoteAnimUtil.isAppWindowAnimRunning(this)) {
                appTransitionManager?.endAppTransition(
                    SpringAnimConstants.ReasonEndTransition.PULL_DOWN_TO_GLOBAL_SEARCH,
                    false, null
                )
            }
        }
        if (isInExiting()) {
            resetContainerAlphaAnim()
        }

        // The default window animation path clears the animator's exiting state and springs the
        // container to 1. Otherwise the pull-down animator plays its automatic start animation.
        if (doDefaultWindowAnim) {
            (mLauncher?.pullDownDetectController?.pullDownAnimator
                    as? IntegrationPullDownAnimator)?.resetInExitingState()
            animateContainerAlphaToValue(1f, disableLauncherAnim = disableLauncherAnim)
        } else {
            (mLauncher?.pullDownDetectController?.pullDownAnimator
                    as? IntegrationPullDownAnimator)?.playStartAppAutoAnim()
        }
    }

    // Disabled system animations or disableLauncherAnim make the alpha jump to the target, and
    // stopPresent runs right away when an end runner was requested. Otherwise the spring acts only
    // between startPresent and stopPresent. For example, target 0 with doEndRunner springs to 0
    // and the end listener calls stopPresent(keepTask).
    fun animateContainerAlphaToValue(
        targetValue: Float,
        doEndRunner: Boolean = false,
        keepTask: Boolean = true,
        stiffness: Float = 400f,
        disableLauncherAnim: Boolean = false
    ) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "animateContainerAlphaToValue" + ", targetValue=" +
                        targetValue + ", doEndRunner=" +
                        doEndRunner + ", stiffness=" +
                        stiffness + ", mContainerAlphaAnim=" +
                        mContainerAlphaAnim + ", disableLauncherAnim=" + disableLauncherAnim +
                        ", caller=" + android.os.Debug.getCallers(5)
            )
        }
        if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation() || disableLauncherAnim) {
            updateBaseContainerAlpha(targetValue)
            if (doEndRunner) {
                LogUtils.i(
                    TAG, "mExitAnimationEndRunner, no anima"
                )
                stopPresent(keepTask)
            }
            return
        }
        mContainerAlphaAnim?.let {
            // A non-exit request replaces the runner with null, so retargeting upward cancels a
            // pending exit.
            mExitAnimationEndRunner = if (doEndRunner) {
                Runnable {
                    LogUtils.i(
                        TAG, "mExitAnimationEndRunner run"
                    )
                    stopPresent(keepTask)
                }
            } else null
            it.spring.setStiffness(stiffness)
            // A damping ratio of 1 is critically damped, so the alpha approaches the target
            // without overshoot.
            it.spring.setDampingRatio(1f)
            it.animateToFinalPosition(targetValue)
        }
    }

    // Used after a close animation to bring a partly faded container back to full alpha, but only
    // while presenting.
    fun closeAnimResetContainerAlpha() {
        if (mIsPresent && mContainerAlpha != 1f) {
            animateContainerAlphaToValue(1f, false)
        }
    }

    // With neededCreateNewAnim, the progress listener is removed first and an
    // IntegrationPullDownAnimator gets a new exit animator instead of a blur reset to 0. The drag
    // layer's alpha and scale are reset only when its alpha is not already 1.
    private fun forceCancelPullDownAnim(
        resetAlphaAndScale: Boolean = false,
        resetScreenStatus: Boolean = true,
        neededCreateNewAnim: Boolean = false
    ) {
        val iPullDownAnimator: PullDownAnimator? =
            mLauncher?.pullDownDetectController?.pullDownAnimator
        iPullDownAnimator?.let {
            if (neededCreateNewAnim) it.removeProgressListener()
            it.cancelAllAnimator()
            if (neededCreateNewAnim && it is IntegrationPullDownAnimator) {
                it.createExitAnimator()
            } else it.forceResetBlurProgress(0f)

            if (LogUtils.isLoggableInfo()) {
                val state: LauncherState? = mLauncher?.stateManager?.state
                LogUtils.i(
                    TAG,
                    "resetAlphaAndScale=" + resetAlphaAndScale + ", state=" +
                            state + android.os.Debug.getCallers(7)
                )
            }
            if (resetAlphaAndScale) {
                mLauncher?.dragLayer?.run {
                    if (this.alpha != 1f) {
                        // The target is 0 in BACKGROUND_APP or OVERVIEW and 1 otherwise. Below,
                        // lockState 2 forces 0 unless the unlock animation is disabled; for
                        // example, OVERVIEW gives 0, and WORKSPACE on an unlocked screen gives 1.
                        val targetAlpha = if (mLauncher?.isInState(
                                LauncherState.BACKGROUND_APP
                            ) == true) 0f else if (mLauncher?.isInState(
                                LauncherState.OVERVIEW
                            ) == true) 0f else 1f
                        animationImpl.setAlphaWithoutAnim(
                            mLauncher?.curScreenLockState?.let { lockingScreenInfo ->
                                if (LauncherAnimConfig.isUnLockAnimDisable()
                                    || lockingScreenInfo.lockState != 2
                                ) targetAlpha else 0.0f
                            } ?: targetAlpha
                        )
                        animationImpl.setScaleWithoutAnim(1f)
                    }
                }
            }
            if (resetScreenStatus) it.resetScreenStatus(false)
        }
    }

    // Acts only when presenting with an assist leash. After 50 ms it checks again and skips the
    // close if an exit has already begun.
    fun onOverlayClosed() {
        if (mIsPresent && mAssistLeash != null) {
            Executors.MAIN_EXECUTOR.postDelayed({
                if (!isInExiting()) {
                    forceCancelPullDownAnim(resetAlphaAndScale = true, resetScreenStatus = true)
                    closeFlexibleTaskView(stiffness = 1000f)
                }
            }, 50)
        }
    }

    // Progress is clamped before use: 0 becomes 0.01 and 1.3 becomes 1. Any running spring and its
    // exit runner are cancelled, so box progress overrides an animated fade. An unchanged alpha is
    // skipped.
    private fun updateTaskViewAlpha(progress: Float) {
        val alpha = progress.coerceIn(MIN_CONTAINER_ALPHA, 1f)
        if (!mIsPresent) {
            if (DEBUG) {
                LogUtils.d(TAG, "updateTaskViewAlpha - is not present")
            }
            return
        }
        if (mContainerAlpha == alpha) {
            return
        }
        resetContainerAlphaAnim()
        updateBaseContainerAlpha(alpha)
    }

    // Sends the client a task_start_timeout call carrying the timeout length and the time it
    // fired.
    private fun timeOutNotifyClient() {
        LogUtils.d(
            TAG, "timeOutNotifyClient notify client."
        )
        val bundle = Bundle()
        bundle.putString("call_method_name", "task_start_timeout")
        bundle.putLong("getTimeOut", mHandleCloseTaskTimeOut)
        bundle.putLong("getTimeOutTriggerTime", System.currentTimeMillis())
        ClientUtil.notifyCommon(IntegrationRemoteAnimManager.INSTANCE.get().blockAnimClientProxy, bundle)
    }

    companion object {
        /**
         * Global flag shared by all instances. stopPresent keeps the task only while it is true.
         */
        var sIsValidType = false

        /**
         * Property the spring animates. get returns mContainerAlpha, so a spring started after
         * direct alpha updates begins from the current value.
         */
        private val CONTAINER_ALPHA: FloatProperty<IntegrationUIManager> =
            object : FloatProperty<IntegrationUIManager>("CONTAINER_ALPHA") {
                override fun get(uiManager: IntegrationUIManager): Float {
                    return uiManager.mContainerAlpha
                }

                override fun setValue(uiManager: IntegrationUIManager, value: Float) {
                    uiManager.updateBaseContainerAlpha(value)
                }
            }
    }

    // Exits when the app has not started, when started under 200 ms ago, or when no task exists.
    // For example, the timeout firing after 1000 ms with the app started but no task created
    // notifies the client and closes the view; with both done, it does nothing.
    fun handleForcedExit(fromTimeOut: Boolean = false) {
        val invalidStart: Boolean =
            (System.currentTimeMillis() - mLastStartPresentTime) < INVALID_OPERATION_JUDGMENT_TIME
        LogUtils.i(
            TAG, "handleForcedExit" +
                    " mAppStarted : " + mAppStarted + " , invalidStart : " +
                    invalidStart + " , mTaskCreated : " + mTaskCreated +
                    ", fromTimeOut:" + fromTimeOut
        )
        if (!mAppStarted || invalidStart || !mTaskCreated.get()) {
            if (fromTimeOut) {
                timeOutNotifyClient()
            }
            mLauncher?.pullDownDetectController?.pullCancel()
            closeTaskViewWithoutAnim()
            mHandler?.let {
                if (it.hasCallbacks(mHandleCloseTaskTimeOutRunnable)) {
                    it.removeCallbacks(mHandleCloseTaskTimeOutRunnable)
                }
            }
        }
    }

}
