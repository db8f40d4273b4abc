/*
 * Moves the taskbar between its stashed (hidden) and unstashed positions, on top of the base stash
 * controller. The transient taskbar uses a spring-driven translation and the pinned taskbar uses a
 * timed scale, translate and background sequence. TransitionCallback receives drag events and
 * moves the shared translation value while the finger is down. On release it chooses the end state
 * and hands off to createTransientAnimToIsStashed or updateAndAnimateTransientTaskbar. Each built
 * AnimatorSet is stored in mAnimator, and a new one cancels the old one; springs are tied to that
 * set through a 2000 ms keep-alive animator and a one-shot end listener. The companion object
 * hides or shows the whole taskbar by alpha for the top running task, using per-task enable and
 * disable lists kept on the activity context.
 */
package com.android.launcher3.taskbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.TaskInfo
import android.content.res.Configuration
import android.os.Debug
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import androidx.core.animation.addListener
import androidx.core.animation.doOnEnd
import com.android.common.LauncherApplication
import com.android.common.util.LauncherAnimConfig
import com.android.launcher.Launcher
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher3.DeviceProfile
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.taskbar.guide.TaskbarGuideHelper
import com.android.launcher3.taskbar.taskbarfilter.HideTaskbarAppListManager
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.MultiValueAlpha
import com.android.quickstep.AnimatedFloat
import com.android.quickstep.MultiStateCallback
import com.android.quickstep.TopTaskTracker
import com.android.quickstep.util.animation.DynamicAnimation
import com.android.quickstep.util.animation.SpringAnimation
import com.android.systemui.animation.Interpolators
import com.oplus.basecommon.log.LogUtils
import com.oplus.launcher.lifecycle.LauncherOccludesActivityWatchEvent
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.TracePrintUtil
import java.io.PrintWriter
import java.util.function.Consumer
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.sign

/**
 * Also listens for device profile changes so the unstashed height follows the current profile;
 * init registers the listener and onDestroy removes it.
 */
class OplusTaskbarStashController(activity: TaskbarActivityContext) :
    TaskbarStashController(activity), DeviceProfile.OnDeviceProfileChangeListener {

    /**
     * Private and only set here, so it stays 0, and every branch below that returns it reports a
     * height of 0.
     */
    private var mContentHeightNon: Int = 0
    /**
     * Assigned in init, so before init the zen alpha step in onZenModeChange is skipped through
     * the safe call and only the drag layer state is updated.
     */
    private var mHideTaskbarInZenModeAlpha: MultiValueAlpha.AlphaProperty? = null
    /**
     * Background height offset taken from the drag layer controller in init; it stays null until
     * then, and both pinned animation paths check for that before using it.
     */
    private var mTaskbarBgHeightOffsetForStash: AnimatedFloat? = null
    /**
     * Last AnimatorSet built by onTaskbarHidden for this controller. It is kept so that a later
     * call, which finds the alpha already at its target, can cancel an animation that is still
     * pending.
     */
    private var taskbarAlphaAnimOnHidden: AnimatorSet? = null
    /**
     * Snapshot of isStashedInApp(). After each flag update it is compared with the new value, so
     * insets are refreshed only when that state actually flips.
     */
    private var mOldIsStashedInApp = isStashedInApp()
    internal val mHandler: Handler = activity.getMainThreadHandler()
    /**
     * Reads mIsStashed when it runs, not when it is created, so a posted run reports the stash
     * state current at that moment.
     */
    internal val mStashTask = Runnable { onIsStashedChanged(this.mIsStashed) }
    private val mZenModeMonitor: ZenModeMonitor
    private val mZenModeListener: Consumer<Boolean>
    /**
     * Declared as the interface type but always built as TransitionCallback;
     * createTransientAnimToIsStashed casts it back to read and reset the spring velocity left over
     * from a drag.
     */
    val transitionCallback: TaskbarTranslationController.ITransitionCallback
    val iconTranslationYForSpringStashEndListener: IconTranslationYForSpringStashEndListener
    /**
     * Density-dependent taskbar height. It is recomputed in init and on every configuration
     * change, and used as the IME content height for three-button navigation in portrait
     * small-screen mode.
     */
    private var mUnStashHeightFollowDensity: Int
    /**
     * One-shot guide dismissal. onActionMove calls it once the taskbar view translation drops
     * below the unstashed height, then clears it so it never fires twice.
     */
    private var dismissListenerForGuide: Consumer<Boolean>? = null

    init {
        mZenModeMonitor = ZenModeMonitor(activity)
        // The listener force-unwraps the value, so a null zen state from the monitor throws
        // instead of being treated as false.
        mZenModeListener = Consumer { aBoolean -> onZenModeChange(aBoolean!!) }
        transitionCallback = TransitionCallback()
        iconTranslationYForSpringStashEndListener = IconTranslationYForSpringStashEndListener()
        mUnStashHeightFollowDensity = TaskbarUtils.getTaskbarHeightPx(activity, true)
        // The guide helper calls back into startGuideSwipeAnimIfNeeded, which only plays when the
        // taskbar is stashed.
        TaskbarGuideHelper.init(activity) { isGuideToUnstash, animRunnable, needReset ->
            startGuideSwipeAnimIfNeeded(isGuideToUnstash, animRunnable, needReset)
        }
        dismissListenerForGuide = TaskbarGuideHelper.getDismissUpAnimListener(activity)
    }

    private fun createGuideAnimToIsStashed(
        isStashed: Boolean,
        animDuration: Long,
        animateBg: Boolean,
        startVelocity: Float,
        isGuideToUnStash: Boolean
    ) {
        // Cancel any running stash animation first, so two sets never drive the same translation
        // at once.
        if (mAnimator != null) {
            mAnimator!!.cancel()
        }
        val taskbarLauncherStateController: TaskbarLauncherStateController? =
            TaskbarUtils.getTaskbarLauncherStateController()
        val isIconAlignmentAnimating =
            taskbarLauncherStateController != null && taskbarLauncherStateController.isIconAlignmentAnimating
        LogUtils.i(
            "TaskbarStashController", "createGuideAnimToIsStashed isStashed: " + isStashed +
                    ", duration:" + animDuration +
                    ", animateBg:" + animateBg +
                    ", mState:" + TaskbarStashController.getStateString(mState) +
                    ", isIconAlignmentAnimating:" + isIconAlignmentAnimating +
                    ", startVelocity:" + startVelocity +
                    ", isGuideToUnStash:" + isGuideToUnStash +
                    ", isTransientTaskbar:" + mActivity.isTransientTaskbar
        )
        // The new set is stored in mAnimator before the transient check. A pinned taskbar is left
        // with an empty set that has no listener, and starting it ends at once.
        val animatorSet = AnimatorSet()
        mAnimator = animatorSet
        if (!mActivity.isTransientTaskbar) {
            return
        }
        createTransientSwipeUpGuideAnim(animatorSet, isStashed, startVelocity, isGuideToUnStash)
        val type = TracePrintUtil.Type.TASKBAR_STASH_ANIMATION
        animatorSet.addListener(GuideAnimStashListener(type, this, isStashed))
    }

    /**
     * Builds the swipe-up guide animation of the transient taskbar.
     */
    private fun createTransientSwipeUpGuideAnim(
        animator: AnimatorSet, isStashed: Boolean, startVelocity: Float,
        isGuideToUnStash: Boolean = false
    ): Animator {
        // The guide starts from the current stash translation. For the stash case it ends at the
        // full stash translation; for unstash it ends at half the measured view height plus the
        // bottom margin, for example 120 / 2 + 20 = 80.
        val startTransY = mIconTranslationYForStash.value
        val endTransY =
            if (isGuideToUnStash) {
                val taskbarView: View = mActivity.taskbarView
                (mActivity.taskbarView.measuredHeight / 2).toFloat() +
                        ((taskbarView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
            } else {
                yAxisStashAnimMaxTranslation.toFloat()
            }
        val inApp: Boolean = isInApp()
        LogUtils.i("TaskbarStashController",
            "createAnimToStashTransientTaskbar. endTransY=$endTransY, startTransY=$startTransY, startVelocity=$startVelocity, inApp=$inApp")

        // Default path: a 300 ms tween of the translation value. It is replaced by the spring
        // keep-alive animator whenever a spring is available.
        var transAnim: Animator = mIconTranslationYForStash.animateToValue(startTransY, endTransY)
        transAnim.setDuration(300)
        if (mIconTranslationYForSpringStash != null) {
            // The guide always uses the bouncier unstash spring parameters, whichever direction it
            // moves.
            SpringTransitionParams.TO_UNSTASH.apply(mIconTranslationYForSpringStash!!)
            // Release the animation tracked by the previous proxy before replacing it.
            iconTranslationYForSpringStashEndListener.proxy?.accept(true)
            // When the spring ends, the proxy ends the guide set, or cancels it if the spring was
            // canceled. It does this only if the set is started, so a spring ending before the set
            // starts has no effect on it.
            iconTranslationYForSpringStashEndListener.proxy =
                Consumer<Boolean?> { canceled ->
                    if (animator.isStarted) {
                        if (canceled!!) {
                            animator.cancel()
                        } else {
                            animator.end()
                        }
                    }
                }
            iconTranslationYForSpringStashEndListener.currentAnimation = mIconTranslationYForSpringStash

            // Drives the spring animation and keeps the animator set running while it settles.
            val velocityAnimation = ValueAnimator.ofFloat(0f, 1f)
            // 2000 ms is only an upper bound. Normally the spring ending calls the proxy, which
            // ends the set earlier.
            velocityAnimation.setDuration(2000)

            velocityAnimation.addListener(object : AnimationSuccessListener() {
                // Canceling the keep-alive animator, for example through mAnimator.cancel(), also
                // stops the spring so the icons don't keep moving after the set is gone.
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    val springAnim = mIconTranslationYForSpringStash
                    if (springAnim != null && springAnim.isRunning) {
                        springAnim.cancel()
                    }
                }

                // The spring is started from the animator's start callback, so a start delay or a
                // deferred start on the set also delays the spring.
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    val springAnim = mIconTranslationYForSpringStash!!
                    springAnim.addEndListener(iconTranslationYForSpringStashEndListener)
                    springAnim.animateToFinalPosition(endTransY)
                }

                // Reached only when the keep-alive animator ran its full 2000 ms without a cancel.
                // A spring still running then is snapped to its end if that is allowed.
                override fun onAnimationSuccess(animator: Animator?) {
                    val springAnim = mIconTranslationYForSpringStash
                    if (springAnim != null && springAnim.canSkipToEnd() && springAnim.isRunning) {
                        springAnim.finishToEndImmediately()
                    }
                }
            })

            transAnim = velocityAnimation
        }

        if (startTransY == endTransY) {
            // No change in position, end the animation manually immediately.
            val els: List<Animator.AnimatorListener?>? = transAnim.listeners
            if (els != null) {
                for (el in els) {
                    if (el != null) {
                        el.onAnimationStart(transAnim)
                    }
                }
                for (el in els) {
                    if (el != null) {
                        el.onAnimationEnd(transAnim)
                    }
                }
            }
        } else {
            animator.play(transAnim)
        }
        return animator
    }

    /**
     * Only an unstash starts the auto-stash timeout; a finished stash needs none.
     */
    internal fun onStashAnimatorEnd(isStashed: Boolean) {
        if (!isStashed) {
            tryStartTaskbarTimeout()
        }
    }

    /**
     * Zen mode fades the icon alpha to 0, or back to 1, and passes the same state to the drag
     * layer controller under its own flag.
     */
    private fun onZenModeChange(inZenMode: Boolean) {
        LogUtils.i("TaskbarStashController", "onZenModeChange inZenMode: $inZenMode")
        val alpha = if (inZenMode) 0f else 1f
        mHideTaskbarInZenModeAlpha?.animateToValue(alpha)?.start()
        mControllers.taskbarDragLayerController.updateAndApplyState(32L, inZenMode)
    }

    /**
     * Forgets every task classified by updateTaskbarHiddenStateWithRunningTask, so the next
     * top-task update classifies each task again from its current conditions.
     */
    fun clearUpdateTaskbarHiddenStateTasks() {
        TaskbarUtils.getTaskbarActivityContext()?.let { context ->
            context.enableUpdateTaskbarHiddenStateTasks.clear()
            context.disableUpdateTaskbarHiddenStateTasks.clear()
        }
    }

    /**
     * Builds the transient stash or unstash animation into the given set without starting it and
     * returns the same set. When a spring exists the tween is replaced by the spring keep-alive
     * animator.
     */
    fun createTransientAnimToIsStashed(
        animator: AnimatorSet,
        isStashed: Boolean,
        startVelocity: Float
    ): Animator {
        val startTransY = mIconTranslationYForStash.value
        // Stashed means translated down by the full stash distance; unstashed means translation 0.
        val endTransY = if (isStashed) yAxisStashAnimMaxTranslation.toFloat() else 0f
        // Derive the animation duration from the start velocity
        val remainDistance: Float = endTransY - startTransY
        // The start velocity is clamped to ±3 px/ms, and the duration is distance over velocity,
        // capped at 300 ms. For example 150 px at 2 px/ms gives 75 ms, 150 px at 5 px/ms is
        // clamped to 3 and gives 50 ms, and 600 px at 1 px/ms is capped to 300 ms. Zero velocity
        // uses 300 ms, and abs() keeps opposite-sign ratios positive.
        val signum = sign(startVelocity)
        val finalStartVelocity: Float =
            if (abs(startVelocity) > MAX_START_VELOCITY_FOR_TRANSIENT_ANIM_STASHED) signum * MAX_START_VELOCITY_FOR_TRANSIENT_ANIM_STASHED else startVelocity
        val animaDuration =
            (if (finalStartVelocity == 0f) 300L else abs((remainDistance / finalStartVelocity).toLong()))
                .coerceAtMost(300L)

        // The spring velocity at the end of the gesture is used as the spring start velocity, then reset.
        val transitionCallbackActionEndSpringVelocity: Float? =
            (transitionCallback as? OplusTaskbarStashController.TransitionCallback)?.actionEndSpringVelocity
        (transitionCallback as? OplusTaskbarStashController.TransitionCallback)?.actionEndSpringVelocity =
            0f

        val inApp: Boolean = isInApp()
        LogUtils.i(
            "TaskbarStashController",
            "createAnimToStashTransientTaskbar. isStashed=" + isStashed + ", endTransY=" + endTransY + ", startTransY=" + startTransY +
                    ", startVelocity=" + startVelocity + ", finalStartVelocity=" + finalStartVelocity +
                    " remainDistance=" + remainDistance + ", animaDuration=" + animaDuration + ", inApp=" + inApp + ", transitionCallbackActionEndPrimaryVelocity:" + transitionCallbackActionEndSpringVelocity
        )

        var transAnim: Animator =
            mIconTranslationYForStash.animateToValue(
                startTransY,
                endTransY
            )
        transAnim.setDuration(animaDuration)

        // With a launcher state controller, the listener clears the manual stash-transition state
        // when the animation ends. Without one, a do-nothing adapter keeps the code below uniform.
        val stashAdapter: AnimatorListenerAdapter =
            mControllers.taskbarLauncherStateController?.let {
                IconAlignmentStashAdapter(
                    it.iconAlignmentStateCallback
                )
            } ?: DefaultStashAdapter()
        val springAnim = mIconTranslationYForSpringStash
        if (springAnim != null) {
            // Stashing uses the stiffer, non-overshooting spring, and unstashing the softer one
            // with damping 0.75, which overshoots slightly.
            if (isStashed) {
                SpringTransitionParams.TO_STASH.apply(springAnim)
            } else {
                SpringTransitionParams.TO_UNSTASH.apply(springAnim)
            }
            // A zero velocity is skipped, so the spring keeps whatever start velocity it already
            // has; onActionDown resets it to 0 when a drag begins.
            if (transitionCallbackActionEndSpringVelocity != null && transitionCallbackActionEndSpringVelocity != 0.0f) {
                springAnim.setStartVelocity(transitionCallbackActionEndSpringVelocity)
            }

            // Release the animation tracked by the previous proxy before replacing it.
            iconTranslationYForSpringStashEndListener.proxy?.accept(true)
            iconTranslationYForSpringStashEndListener.proxy =
                Consumer<Boolean?> { canceled ->
                    if (animator.isStarted) {
                        if (canceled!!) {
                            animator.cancel()
                        } else {
                            animator.end()
                        }
                    }
                }
            iconTranslationYForSpringStashEndListener.currentAnimation = springAnim

            // Drives the spring animation and keeps the animator set running while it settles.
            val velocityAnimation = ValueAnimator.ofFloat(0f, 1f)
            velocityAnimation.setDuration(2000)
            // SpringStashEndListener starts the spring toward endTransY when the keep-alive
            // animator starts, and stops or settles it when that animator is canceled or
            // completes.
            velocityAnimation.addListener(
                SpringStashEndListener(
                    springAnim,
                    this,
                    endTransY
                )
            )
            transAnim = velocityAnimation
        }

        // The adapter is attached to the animator that actually runs (the keep-alive animator when
        // a spring exists), so the state is cleared on its end even in the instant
        // start-equals-end path.
        transAnim.addListener(stashAdapter)
        if (startTransY == endTransY) {
            // No change in position, end the animation manually immediately.
            val els: List<Animator.AnimatorListener?>? = transAnim.listeners
            if (els != null) {
                for (el in els) {
                    if (el != null) {
                        el.onAnimationStart(transAnim)
                    }
                }
                for (el in els) {
                    if (el != null) {
                        el.onAnimationEnd(transAnim)
                    }
                }
            }
        } else {
            animator.play(transAnim)
        }
        return animator
    }

    /**
     * Adds the density-dependent unstash height to the base dump.
     */
    public override fun dumpLogs(prefix: String, pw: PrintWriter) {
        super.dumpLogs(prefix, pw)
        pw.println(prefix + "\tmUnStashHeightFollowDensity=" + mUnStashHeightFollowDensity)
    }

    /**
     * Builds the caller trace only when info logging is on, because collecting the callers costs a
     * stack walk.
     */
    public override fun finishCurrentStashAnimation() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "TaskbarStashController",
                "finishCurrentStashAnimation. mAnimator:" + mAnimator + ", springStash:" + mIconTranslationYForSpringStash +
                        ", springStashVal:" + mIconTranslationYForStash.value + ", springRunning:" + (if (mIconTranslationYForSpringStash != null) mIconTranslationYForSpringStash!!.isRunning else null) +
                        ", caller:" + Debug.getCallers(10)
            )
        }

        super.finishCurrentStashAnimation()
        if (mIconTranslationYForSpringStash != null) {
            // The base class only finishes mAnimator. The spring runs separately and is snapped to
            // its final position here, so the translation matches the finished state.
            mIconTranslationYForSpringStash!!.finishToEndImmediately()
        }
    }

    /**
     * IME content height. In small-screen mode, three-button navigation reports 0 in landscape and
     * the density height in portrait; gesture navigation reports the stashed height only while the
     * handle is visible. Outside small-screen mode, gesture navigation reports 0 and three-button
     * navigation falls back to the reported app content height.
     */
    override fun getContentHeightForIme(): Int {
        if (isSmallScreenMode()) {
            if (mActivity.isThreeButtonNav) {
                return if (mActivity.getTaskbarProfile().isLandscape()) mContentHeightNon else mUnStashHeightFollowDensity
            } else {
                return if (mControllers.stashedHandleViewController.isStashedHandleVisible) {
                    mStashedHeight
                } else {
                    mContentHeightNon
                }
            }
        } else if (!mActivity.isThreeButtonNav) {
            return mContentHeightNon
        }
        return this.contentHeightToReportToApps
    }

    /**
     * Suggests what values to report to apps for contentHeight.
     */
    override fun getContentHeightToReportToApps(): Int {
        isSmallScreenMode()

        // After setup, the transient taskbar reports 0 when the taskbar is absent or flag 16 is
        // set. It reports 0 when the gesture navbar is hidden, and the stashed height otherwise.
        if (mActivity.isUserSetupComplete
            && DisplayController.isTransientTaskbar(mActivity)
        ) {
            val isTaskbarPresent = TaskbarStateUtils.isTaskbarPresent()
            if (!isTaskbarPresent) {
                return 0
            }
            if (hasAnyFlag(16L) && isTaskbarPresent) {
                return 0
            }
            val gestureNavbarHidden =
                NavigationController.INSTANCE.get().isGestureNavbarHidden
            return if (gestureNavbarHidden) {
                mContentHeightNon
            } else {
                stashedHeight
            }
        }

        if (!supportsVisualStashing() || !hasAnyFlag(2550156830L)) {
            // not a case where we need to check flags to determine height, use unstashed value
            return this.unstashedHeight
        }

        val profile: TaskbarProfile = mActivity.getTaskbarProfile()
        // Flag 16 in portrait with the taskbar present reports the full unstashed height, ahead of
        // the handle checks below.
        if ((hasAnyFlag(16L)
                    && profile.isTaskbarPresent()
                    && !profile.isLandscape())
        ) {
            LogUtils.d(
                "TaskbarStashController",
                "getContentHeightToReportToApps 1, $unstashedHeight"
            )
            return unstashedHeight
        }

        // With the stashed handle hidden, the stashed height is reported only when sysui flag bit
        // 0x40 is set and the gesture navbar is shown; any other combination reports 0.
        if (!mControllers.stashedHandleViewController.isStashedHandleVisible) {
            val sharedState = mControllers.mSharedState
            val gestureNavbarHidden = NavigationController.INSTANCE.get().isGestureNavbarHidden
            if (sharedState != null && (sharedState.sysuiStateFlags and 0x40L) != 0L && !gestureNavbarHidden) {
                LogUtils.d(
                    "TaskbarStashController",
                    "getContentHeightToReportToApps 2, $mStashedHeight"
                )
                return mStashedHeight
            } else {
                LogUtils.d("TaskbarStashController", "getContentHeightToReportToApps 3, 0")
                return mContentHeightNon
            }
        }

        val isAnimatorStarted = mAnimator != null && mAnimator!!.isStarted
        return if (!mControllers.stashedHandleViewController.isStashedHandleVisible
            && this.isInApp && !isAnimatorStarted
        ) {
            LogUtils.d(
                "TaskbarStashController",
                "getContentHeightToReportToApps 3， 0"
            )
            mContentHeightNon
        } else {
            LogUtils.d(
                "TaskbarStashController",
                "getContentHeightToReportToApps 4, $mStashedHeight"
            )
            mStashedHeight
        }
    }

    /**
     * No extra delay before stashing for the IME.
     */
    public override fun getTaskbarStashStartDelayForIme(): Long {
        return 0
    }

    /**
     * Touchable height. Small-screen mode is never touchable; in the stashed states only the
     * handle is, or the unstashed area for flag 16 in portrait. Otherwise it is the unstashed
     * height plus the bottom margin.
     */
    override fun getTouchableHeight(): Int {
        if (isSmallScreenMode()) {
            LogUtils.i("TaskbarStashController", "getTouchableHeight 0, in small screen mode")
            return 0
        } else {
            val supportsVisualStashing = supportsVisualStashing()
            // The transient taskbar decides by its actual stash state. The pinned taskbar decides
            // by visual-stashing support together with the same flag mask used for the reported
            // content height.
            val isAdjacentTransientState = if (mActivity.isTransientTaskbar) {
                isStashed
            } else {
                supportsVisualStashing && hasAnyFlag(2550156830L)
            }
            if (isAdjacentTransientState) {
                val profile: TaskbarProfile = this.mActivity.getTaskbarProfile()
                if ((hasAnyFlag(16L)
                            && profile.isTaskbarPresent()
                            && !profile.isLandscape())
                ) {
                    LogUtils.d(
                        "TaskbarStashController",
                        "getTouchableHeight 1, $unstashedHeight"
                    )
                    return unstashedHeight
                }
                if (!mControllers.stashedHandleViewController.isStashedHandleVisible()) {
                    LogUtils.d("TaskbarStashController", "getTouchableHeight 2, 0")
                    return 0
                }
                return mStashedHeight
            } else {
                // The unstashed touch area also covers the gap below the bar given by the
                // profile's bottom margin.
                return unstashedHeight + this.mActivity.getDeviceProfile().taskbar().taskbarBottomMargin
            }
        }
    }

    /**
     * Full stash distance. For the transient taskbar this is just the unstashed height, for
     * example 200; the pinned taskbar adds mAdditionTranslateYForStash so the icons move further
     * off screen.
     */
    val yAxisStashAnimMaxTranslation: Int
        get() {
            if (mActivity.isTransientTaskbar) {
                return unstashedHeight
            } else {
                return unstashedHeight + mAdditionTranslateYForStash
            }
        }

    /**
     * The background offset and the taskbar params are set before super.init. updateTaskbarParams
     * checks mControllers for null and defers its insets work through runAfterInit, so it can run
     * this early.
     */
    public override fun init(controllers: TaskbarControllers, setupUIVisible: Boolean, sharedState: TaskbarSharedState) {
        mTaskbarBgHeightOffsetForStash =
            controllers.taskbarDragLayerController.getTaskbarBgHeightOffsetForStash()
        mUnStashHeightFollowDensity = TaskbarUtils.getTaskbarHeightPx(this.mActivity, true)
        updateTaskbarParams(
            InvariantDeviceProfile.INSTANCE.get(this.mActivity)
                .getDeviceProfile(this.mActivity)
        )

        super.init(controllers, setupUIVisible, sharedState)

        // Channel 7 of the icon alpha is reserved here for zen mode, separate from channel 6 used
        // by onTaskbarHidden, so the two fades don't override each other.
        mHideTaskbarInZenModeAlpha =
            controllers.taskbarViewController.taskbarIconAlpha.getProperty(7)
        // The current zen state is applied before registering, so the taskbar starts in the right
        // alpha without waiting for a change.
        onZenModeChange(mZenModeMonitor.isZenMode())
        mZenModeMonitor.register(mZenModeListener)
        mActivity.addOnDeviceProfileChangeListener(this)
    }

    override fun injectAfterInit() {
        super.injectAfterInit()
    }

    /**
     * Also counts a running spring as animating, since the spring can run after the base animator
     * has finished.
     */
    override fun isAnimating(): Boolean {
        val isSuperAnimating = super.isAnimating()
        val springStashAnimating =
            if (mIconTranslationYForSpringStash != null) mIconTranslationYForSpringStash!!.isRunning else null
        return isSuperAnimating || springStashAnimating == true
    }

    override fun onConfigurationChanged(configChanges: Int) {
        super.onConfigurationChanged(configChanges)

        // Recomputed for every configuration change, pinned or transient, before the
        // transient-only handling below.
        mUnStashHeightFollowDensity = TaskbarUtils.getTaskbarHeightPx(this.mActivity, true)
        if (!this.mActivity.isTransientTaskbar) {
            return
        }

        // Each check needs every bit of its mask. For example, the 0x900 test is true only when
        // both of its bits changed, not either one alone.
        val orientationChanged = (configChanges and 0x80) == 0x80
        val screenLayoutChanged = (configChanges and 0x900) == 0x900
        val screenSizeChanged = (configChanges and 0x400) == 0x400
        LogUtils.i(
            "TaskbarStashController",
            "onConfigurationChanged: diff=" + Configuration.configurationDiffToString(
                configChanges
            ) + "."
        )
        if (screenLayoutChanged || orientationChanged || screenSizeChanged) {
            // After a rotation or size change the transient taskbar is forced to stashed, with
            // zero velocity.
            updateAndAnimateTransientTaskbar(true, true, true, 0f)
            // Finish the stash animation so the taskbar settles in the stashed position.
            finishCurrentStashAnimation()
        }
    }

    /**
     * Undoes the two registrations made in init so the monitor and the activity hold no reference
     * to this controller.
     */
    override fun onDestroy() {
        super.onDestroy()
        mZenModeMonitor.unregister(mZenModeListener)
        mActivity.removeOnDeviceProfileChangeListener(this)
    }

    override fun onDeviceProfileChanged(dp: DeviceProfile?) {
        updateTaskbarParams(dp)
    }

    /**
     * Sets flag 67108864 when behavior is exactly 2 and clears it for any other value.
     */
    fun onOplusSystemBarAttributesChanged(behavior: Int) {
        updateStateForFlag(67108864L, behavior == 2)
    }

    /**
     * Pinned taskbar only, and it pauses the stash animator rather than canceling it, so the
     * animator can still be resumed or ended later.
     */
    fun pausePinnedTaskbarStashAnimator() {
        if (mActivity.isTransientTaskbar) return
        LogUtils.i("TaskbarStashController", "Stash animator onPause")
        if (mAnimator != null) mAnimator!!.pause()
    }

    /**
     * Finds every icon view that is still scaled and resets its press animation. This clears icons
     * that were left pressed or shrunk, for example after a long-press stash hint.
     */
    fun resetBubbleTextViewState() {
        val taskbarView = this.mActivity.getTaskbarView()
        if (taskbarView != null) {
            val iconViews = taskbarView.getIconViews()
            if (iconViews != null) {
                val btvList: MutableList<OplusBubbleTextView> = ArrayList()
                for (iconView in iconViews) {
                    if (iconView is OplusBubbleTextView) {
                        btvList.add(iconView)
                    }
                }
                for (btv in btvList) {
                    // Icons already at scale 1 need no reset.
                    if (btv.getScaleX() == 1.0f) {
                        continue
                    }
                    // The tag is used only for the log line; a non-ItemInfo tag logs null.
                    val info = btv.getTag()

                    val iteminfo: ItemInfo? = if (info is ItemInfo) info else null

                    LogUtils.d(
                        "TaskbarStashController",
                        "resetBubbleTextViewState info:" + iteminfo
                    )

                    btv.mOPlusBtvExtV2.resetPressAnimatorStateForTouch(false)
                }
            }
        }
    }

    /**
     * Plays the swipe-up guide animation of the stashed transient taskbar.
     *
     * @param animRunnable run when the guide animation ends
     */
    fun startGuideSwipeAnimIfNeeded(
        isGuideToUnstash: Boolean, animRunnable: Runnable,
        needReset: Boolean
    ) {
        LogUtils.i(
            "TaskbarStashController",
            "startGuideSwipeAnimIfNeeded: mIsStashed=" + mIsStashed + ", needReset=" + needReset
        )
        // The guide only moves a stashed taskbar; with the taskbar unstashed, the runnable is
        // never called.
        if (!mIsStashed) return

        createGuideAnimToIsStashed(mIsStashed, 300, true, 0f, isGuideToUnstash)
        if (mAnimator != null) {
            // The runnable is added as an end listener, so it also runs when the set is canceled,
            // and right away for the empty pinned set.
            mAnimator!!.addListener(onEnd = { animRunnable.run() })
        }
        if (mAnimator != null) {
            // Deferred until the controllers finish init. mAnimator is read when this runs, so if
            // another animation replaced it meanwhile, that newer animator is the one started.
            mControllers.runAfterInit(Runnable {
                if (needReset) {
                    // A zero duration jumps the guide straight to its end state instead of playing
                    // the swipe.
                    mAnimator!!.setDuration(0)
                }
                mAnimator!!.start()
            })
        }
    }

    /**
     * Long-press stash hint for the pinned taskbar only. It is skipped when stashed, when manual
     * stashing is unsupported or long-press stashing is disabled, or when flag 8 is set.
     */
    public override fun startStashHint(animateForward: Boolean) {
        if (mActivity.isTransientTaskbar) return
        if (this.isStashed || !supportsManualStashing()) return
        if (TaskbarUtils.isDisableTaskbarLongClickToStash()) return
        if (hasAnyFlag(8L)) return
        if (!animateForward && mIconScaleForStash.isStarted() && !mIconScaleForStash.isRunning()) {
            // Cancel the animation before it starts, and reverse the scale
            mIconScaleForStash.cancelAnimation()
            return
        }

        // The forward hint shrinks the icons to 0.9 over 300 ms after a 100 ms delay; the reverse
        // returns them to 1.
        val anim = mIconScaleForStash.animateToValue(if (animateForward) TASKBAR_HINT_SCALE else 1.0f)
            .setDuration(300)
        anim.setStartDelay(TASKBAR_STASH_HINT_START_DELAY)
        anim.setInterpolator(Interpolators.FAST_OUT_SLOW_IN)
        anim.start()
    }

    /**
     * The unstash hint is deliberately disabled.
     */
    public override fun startUnstashHint(animateForward: Boolean) {
        // No-op
    }

    public override fun updateStateForSysuiFlags(changeFlags: Long, systemUiStateFlags: Long, skipAnim: Boolean) {
        super.updateStateForSysuiFlags(changeFlags, systemUiStateFlags, skipAnim)
    }

    /**
     * Reads the unstash height from the profile's taskbar params. A null profile or params leaves
     * the current height unchanged.
     */
    fun updateTaskbarParams(dp: DeviceProfile?) {
        if (dp == null) {
            return
        }

        val taskbarParams = dp.taskbar()
        if (taskbarParams == null) {
            return
        }
        val oldUnstashedHeight = unstashedHeight
        setUnstashedHeight(taskbarParams.unstashHeight)
        if (mControllers != null) {
            // The insets refresh and snap wait until the controllers are initialized. The outer
            // null check only guards the call made before super.init sets mControllers.
            mControllers.runAfterInit(Runnable {
                mControllers.taskbarInsetsController.onTaskbarWindowHeightOrInsetsChanged()
                // A stashed transient taskbar must stay fully hidden at the new height. For
                // example, a change from 180 to 200 finishes the running animation and sets the
                // translation to 200.
                if ((mActivity.isTransientTaskbar && (oldUnstashedHeight != unstashedHeight) && this.isStashed)) {
                    LogUtils.i(
                        "TaskbarStashController",
                        "unstash height change from:" + oldUnstashedHeight + " to:" + unstashedHeight
                    )
                    finishCurrentStashAnimation()
                    mIconTranslationYForStash.updateValue(unstashedHeight.toFloat())
                }
            })
        }
    }

    /**
     * Applies one stash flag change and refreshes insets when the in-app stash state or the in-app
     * flag changes. The value of flag 1 before the change is captured only when the changed flag
     * includes that bit.
     */
    public override fun updateStateForFlag(flag: Long, enabled: Boolean) {
        // 1L is the in-app flag
        val oldIsInAppFlag = if (hasAnyFlag(flag, 1L)) hasAnyFlag(1L) else false
        super.updateStateForFlag(flag, enabled)

        // Insets are refreshed only on a real change of isStashedInApp, skipped for flag 2, and
        // any exception from the insets controller is logged and swallowed.
        if (isStashedInApp() != mOldIsStashedInApp) {
            mOldIsStashedInApp = isStashedInApp()
            LogUtils.i("TaskbarStashController", "updateStateForFlag isStashedInApp:" + isStashedInApp())
            if (flag != 2L) {
                try {
                    mControllers.taskbarInsetsController.onTaskbarWindowHeightOrInsetsChanged()
                } catch (e: Exception) {
                    LogUtils.i("TaskbarStashController", "updateStateForFlag e:$e")
                }
            }
        }

        // Refreshes insets only when the in-app bit is part of the change and its new value
        // differs from the old one.
        if (hasAnyFlag(flag, 1L) && oldIsInAppFlag != enabled) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "TaskbarStashController", "updateStateForFlag: FLAG_IN_APP enabled: " +
                            enabled + ", oldIsInAppFlag=" + oldIsInAppFlag
                )
            }
            mControllers.taskbarInsetsController.onTaskbarWindowHeightOrInsetsChanged()
        }
    }

    /**
     * Builds the stash or unstash animation into a new AnimatorSet stored in mAnimator, without
     * starting it. The transient taskbar ignores duration and startDelay and uses its
     * velocity-derived timing.
     */
    public override fun createAnimToIsStashed(
        isStashed: Boolean,
        duration: Long,
        startDelay: Long,
        animateBg: Boolean,
        changedFlags: Long,
        startVelocity: Float,
    ) {
        if (mAnimator != null) {
            mAnimator!!.cancel()
        }
        val taskbarLauncherStateController: OplusTaskbarLauncherStateController? =
            TaskbarUtils.getTaskbarLauncherStateController()
        val isIconAlignmentAnimating =
            (TaskbarUtils.getTaskbarLauncherStateController() != null && TaskbarUtils.getTaskbarLauncherStateController()!!.isIconAlignmentAnimating)
        // 2L is the manually stashed flag
        val manuallyStashedFlag = hasAnyFlag(changedFlags, 2L)
        LogUtils.i(
            "TaskbarStashController", "createAnimToIsStashed isStashed: " + isStashed +
                    ", duration: " + duration +
                    ", startDelay: " + startDelay +
                    ", animateBg: " + animateBg +
                    ", changedFlags: " + TaskbarStashController.getStateString(changedFlags) +
                    ", mState:" + TaskbarStashController.getStateString(mState) + ", isIconAlignmentAnimating: " + isIconAlignmentAnimating +
                    ", startVelocity: " + startVelocity +
                    ", runningAnimator:" + (mAnimator ?: "null") +
                    ", taskbarDraglayer: [visibility=" + mActivity.getDragLayer().getVisibility() + ", alpha=" + mActivity.getDragLayer().getAlpha() + "], " +
                    "taskbarView: [visibility=" + mActivity.getTaskbarView().getVisibility() + ", alpha=" + mActivity.getTaskbarView().getAlpha() + "]"
        )
        val animatorSet = AnimatorSet()
        mAnimator = animatorSet

        // The transient path derives its own duration from startVelocity; the pinned path uses the
        // given duration and delay.
        if (mActivity.isTransientTaskbar) {
            createTransientAnimToIsStashed(
                animatorSet, isStashed, startVelocity
            )
        } else {
            createAnimToStashPinnedTaskbar(
                animatorSet,
                isStashed,
                duration,
                startDelay,
                changedFlags,
                manuallyStashedFlag,
                taskbarLauncherStateController
            )
        }

        // The trace type only tells manual hide and show apart from ordinary stash animations; it
        // doesn't affect the animation.
        val stashTypeWithParams = if (manuallyStashedFlag) {
            if (isStashed) {
                TracePrintUtil.Type.TASKBAR_MANUAL_HIDE
            } else {
                TracePrintUtil.Type.TASKBAR_MANUAL_SHOW
            }
        } else {
            TracePrintUtil.Type.TASKBAR_STASH_ANIMATION
        }

        // Attached to the whole set, so onStashAnimatorEnd runs after every child, including the
        // spring keep-alive animator.
        animatorSet.addListener(AnimToIsStashedListener(
            stashTypeWithParams,
            this,
            isStashed,
            manuallyStashedFlag,
            startDelay))
    }

    /**
     * Pinned taskbar. Stashing plays an optional scale-back, then a delayed translate and
     * background change; unstashing plays scale, translate and alpha together over the full
     * duration. The set's start delay is applied at the end.
     */
    private fun createAnimToStashPinnedTaskbar(
        animator: AnimatorSet,
        isStashed: Boolean, duration: Long,
        startDelay: Long, changedFlags: Long,
        isStashedForManualChanged: Boolean,
        taskbarLauncherStateController: OplusTaskbarLauncherStateController?
    ): Animator {

        // Flags from the launcher state controller that mark a delayed state change; a missing
        // controller counts as none.
        val isStateChangeDelay = taskbarLauncherStateController?.hasAnyFlag(268435458) ?: false
        val isVisualStashingAndInApp = (hasAnyFlag(64L)
                && hasAnyFlag(1L))
        // When set, the stash/unstash change is applied without easing.
        val needChangeDuration = !((taskbarLauncherStateController != null
                && taskbarLauncherStateController.isInHotseatOnTopStates)
                || isStashedForManualChanged
                || isStateChangeDelay
                || isVisualStashingAndInApp)

        // A manual stash or unstash asks the launcher UI controller to skip applying its state, so
        // the launcher state does not override the manual change.
        if (isStashedForManualChanged) {
            val taskbarUIController: TaskbarUIController? = mControllers.uiController
            (taskbarUIController as? LauncherTaskbarUIController)?.setSkipApplyState(true)
            LogUtils.i(
                "TaskbarStashController",
                "onStateTransitionComplete skip " +
                        " isStashedForManualChanged : " + isStashedForManualChanged + " ，setSkipApplyState(true)"
            )
        }
        // True when this change toggles the in-app flag in step with the direction: entering an
        // app while stashing, or leaving one while unstashing. The background then jumps instead
        // of easing.
        val isStashedInApp = hasAnyFlag(changedFlags, 1L) &&
                ((hasAnyFlag(1L) && isStashed)
                        || (!hasAnyFlag(1L) && !isStashed))

        val nextGeometricProgress = if (isStashed) 1.0f else 0.0f
        if (isStashed) {
            if (isStashedForManualChanged) {
                // During a manual stash the icons first return to full scale over 0.434 of the
                // duration, which is 340 ms of 783.
                val scaleToUnstashed = mIconScaleForStash.animateToValue(1f)
                scaleToUnstashed.interpolator = PathInterpolator(0.0f, 0.0f, 0.62f, 1.0f)
                scaleToUnstashed.duration = (duration * TASKBAR_MANUAL_STASH_SCALE_UP_FRACTION).toLong()
                animator.play(scaleToUnstashed)
            }
            // 333 / 783 and 450 / 783 of the manual stash duration
            val transYDelay =
                if (isStashedForManualChanged) duration * 0.42528735632183906 else 0
            val transYDuration =
                if (isStashedForManualChanged) duration * 0.5747126436781609 else duration
            val anim =
                mIconTranslationYForStash.animateToValue(
                    yAxisStashAnimMaxTranslation.toFloat()
                )
            anim.setStartDelay(transYDelay.toLong())
            anim.setDuration(transYDuration.toLong())
            val interpolator = com.android.launcher3.anim.Interpolators.MOVE_EASE_INTERPOLATOR
            anim.setInterpolator(interpolator)
            animator.play(anim)

            // The background height offset follows the same delay and duration as the icon
            // translation.
            if (mTaskbarBgHeightOffsetForStash != null) {
                val taskbarBgAnimStashed =
                    mTaskbarBgHeightOffsetForStash!!.animateToValue(nextGeometricProgress)
                taskbarBgAnimStashed.setStartDelay(transYDelay.toLong())
                taskbarBgAnimStashed.setDuration(transYDuration.toLong())
                taskbarBgAnimStashed.setInterpolator(
                    if (isStashedInApp) com.android.launcher3.anim.Interpolators.INSTANT else interpolator
                )
                animator.play(taskbarBgAnimStashed)
            }

            if (needChangeDuration) {
                animator.interpolator = com.android.launcher3.anim.Interpolators.INSTANT
            }
        } else {
            // Unstash restores scale, translation and alpha together.
            val stashChanges = AnimatorSet()
            stashChanges.playTogether(
                mIconScaleForStash.animateToValue(1f),
                mIconTranslationYForStash.animateToValue(0.0f),
                mIconAlphaForStash.animateToValue(1.0f)
            )
            // FINAL_FRAME holds each value until the very end, so the unstash appears as a single
            // jump instead of an eased motion.
            stashChanges.interpolator = if (needChangeDuration) com.android.launcher3.anim.Interpolators.FINAL_FRAME
                else com.android.launcher3.anim.Interpolators.MOVE_EASE_INTERPOLATOR
            animator.play(stashChanges)
            if (mTaskbarBgHeightOffsetForStash != null) {
                val unStashedAnim =
                    mTaskbarBgHeightOffsetForStash!!.animateToValue(nextGeometricProgress)
                unStashedAnim.interpolator =
                    if (isStashedInApp) com.android.launcher3.anim.Interpolators.FINAL_FRAME
                    else com.android.launcher3.anim.Interpolators.MOVE_EASE_INTERPOLATOR
                animator.play(unStashedAnim)
            }
            // Only the unstash path sets a duration on the whole set; the stash path times each
            // child itself.
            animator.duration = duration
        }
        animator.startDelay = startDelay
        return animator
    }

    /**
     * One-shot bridge from a spring end to the AnimatorSet waiting on it. Each new animation first
     * fires the old proxy with true, then installs its own.
     */
    inner class IconTranslationYForSpringStashEndListener :
        DynamicAnimation.OnAnimationEndListener {
        var proxy: Consumer<Boolean?>? = null
        var currentAnimation: SpringAnimation? = null

        override fun onAnimationEnd(
            animation: DynamicAnimation<*>?,
            canceled: Boolean,
            value: Float,
            velocity: Float
        ) {
            // The proxy is run and then the listener detaches and clears both fields, so a later
            // spring end can't end an old set again.
            if (this.proxy != null) this.proxy!!.accept(canceled)
            if (this.currentAnimation != null) this.currentAnimation!!.removeEndListener(this)
            this.proxy = null
            this.currentAnimation = null
        }
    }

    /**
     * Stiffness and damping for the stash spring. A damping ratio of 1 settles without overshoot,
     * and 0.75 overshoots slightly; dragging uses the stiffest spring so the icons track the
     * finger closely.
     */
    class SpringTransitionParams(
        val stiffness: Float,
        val dampingRatio: Float
    ) {
        fun apply(animation: SpringAnimation) {
            val sf = animation.spring
            sf.setStiffness(this.stiffness)
            sf.setDampingRatio(this.dampingRatio)
        }

        companion object {
            val DRAGGING: SpringTransitionParams = SpringTransitionParams(300f, 1f)
            val TO_STASH: SpringTransitionParams = SpringTransitionParams(250f, 1f)
            val TO_UNSTASH: SpringTransitionParams =
                SpringTransitionParams(200f, 0.75f)
        }
    }

    /**
     * Drag handling for the transient taskbar. Down prepares the spring and the state, move
     * follows the finger, and end chooses stashed or unstashed and starts the settle. A cancel
     * ends the gesture once, and later moves and ends are ignored until the next down.
     */
    inner class TransitionCallback : TaskbarTranslationController.ITransitionCallback,
        DynamicAnimation.OnAnimationEndListener {
        /**
         * Spring velocity recorded by onAnimationEnd while this listener is attached during a
         * drag; createTransientAnimToIsStashed consumes it and resets it to 0.
         */
        internal var actionEndSpringVelocity = 0f
        private var canResponseTransition = false
        private var hasCanceled = false
        private var hasCatchUpStashTransY = false
        private var moveEndValue: Float? = null
        /**
         * Release thresholds as fractions of the unstashed height. When stashed, a release must
         * lie below 0.515 of the height to unstash; when unstashed, a release beyond 0.094 of the
         * height stashes.
         */
        private val goingToUnStashTransYThreshold = 0.515f
        private val goingToStashTransYThreshold = 0.094f

        /**
         * Runs at most once per gesture. It blocks further moves and ends, then settles to the
         * requested state, or to the current one when it is unchanged.
         */
        override fun cancelActionToStashAnimated(toStashed: Boolean, isImmediately: Boolean) {
            if (hasCanceled) {
                LogUtils.w(
                    "TaskbarStashController",
                    "Has canceled. cancelActionToStashAnimated:$toStashed"
                )
                return
            }

            val stashStateChanged = (toStashed != this@OplusTaskbarStashController.isStashed)
            hasCanceled = true
            canResponseTransition = false
            LogUtils.i(
                "TaskbarStashController",
                "cancelActionToStashAnimated:" + toStashed + ",stashStateChanged:" + stashStateChanged + ", isImmediately:" + isImmediately
            )
            animateTaskbarStashState(stashStateChanged, toStashed, 0f, isImmediately)
        }

        /**
         * A refused gesture leaves canResponseTransition false, so every move and end of that
         * gesture returns early.
         */
        override fun onActionDown() {
            if (!canResponseTransition()) {
                canResponseTransition = false
                LogUtils.i(
                    "TaskbarStashController",
                    "Icon alignment or window animating, do not handle touch transition!"
                )
                return
            }
            canResponseTransition = true

            this.hasCanceled = false
            moveEndValue = null

            val iconAlignmentStateCallback =
                mControllers?.taskbarLauncherStateController
                    ?.iconAlignmentStateCallback
            // Marks the manual transition so icon alignment does not interfere. It is cleared in
            // onActionEnd or by the stash animation's end adapter.
            iconAlignmentStateCallback?.setState(TaskbarLauncherStateController.STATE_HANDLING_STASH_TRANSITION_MANUALLY)
            val hardwareAccelerationController = mControllers?.transientTaskbarBackgroundController
            hardwareAccelerationController?.let {
                it.backgroundView?.let {
                    // Prepare the hardware layer of the shadow before the drag starts
                    it.shadowLayer?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    it.base.tryRenewBackgroundViewFallbackState()
                }
            }

            hasCatchUpStashTransY = false

            // The spring is stopped and zeroed, switched to the dragging parameters, and observed
            // through this callback, so the velocity of the drag spring can be recorded.
            val springAnim = mIconTranslationYForSpringStash
            if (springAnim != null) {
                // Cancel IconTranslationYForStash spring animation if in progress.
                springAnim.cancel()
                springAnim.setStartVelocity(0f)
                SpringTransitionParams.DRAGGING.apply(springAnim)
                springAnim.addEndListener(this)
            }

            // Any swipe-up guide animation or upgrade panel is dismissed as soon as the finger
            // touches down.
            TaskbarGuideHelper.dismissGuide(
                mActivity,
                true,
                "OplusTaskbarStashController: TransitionCallback#onActionDown",
                arrayOf(TaskbarGuideHelper.GuideType.SWIPE_UP_GUIDE_ANIM,
                TaskbarGuideHelper.GuideType.UPGRADE_PANEL)
            )
            LogUtils.i(
                "TaskbarStashController",
                "TransitionCallback#onActionDown, curTransY:" + mIconTranslationYForStash.value
            )
        }

        /**
         * Records the velocity the spring had when it ended, which becomes the start velocity of
         * the next settle animation.
         */
        override fun onAnimationEnd(
            animation: DynamicAnimation<*>?,
            canceled: Boolean,
            value: Float,
            velocity: Float
        ) {
            actionEndSpringVelocity = velocity
        }

        /**
         * A pause in motion reports the app-close animation as ended to the icon alignment runner,
         * if one exists.
         */
        override fun onMotionPauseDetected() {
            val taskbarLauncherStateController: OplusTaskbarLauncherStateController? =
                TaskbarUtils.getTaskbarLauncherStateController()
            if (taskbarLauncherStateController != null) {
                val iconAlignmentRunnerInterface =
                    taskbarLauncherStateController.iconAlignmentRunnerInterface
                if (iconAlignmentRunnerInterface != null) iconAlignmentRunnerInterface.onAppCloseAnimEnd(
                    "motion_pause"
                )
            }
        }

        /**
         * Maps the drag offset to a stash translation. For an upward drag it adds the full stash
         * distance; for example, with a 200 distance, dY -50 gives 150. A downward dY is used as
         * is.
         */
        override fun onActionMove(dY: Float) {
            if (!canResponseTransition) {
                return
            }
            if (hasCanceled) {
                return
            }
            val dragUp: Boolean = (dY < 0f)
            val curTransY: Float = mIconTranslationYForStash.value
            var moveValue = dY
            if (dragUp) {
                moveValue = (moveValue + this@OplusTaskbarStashController.yAxisStashAnimMaxTranslation)
            }

            // An upward drag that starts while the translation is already below the finger's
            // position is ignored until the finger catches up. For example, with the current
            // translation at 100 and a move value of 150, the offset 50 is positive and the move
            // is dropped.
            if (dragUp && !hasCatchUpStashTransY) {
                val offsetValue = moveValue - curTransY
                if (offsetValue > 0f) {
                    // Ignore the move until the finger catches up with the current translation
                    return
                }
            }

            if (dragUp) {
                hasCatchUpStashTransY = true
            }

            // A running stash animation would fight the finger, so it is canceled before each
            // applied move.
            mAnimator?.cancel()

            // With a spring the icons chase the finger; without one the translation jumps straight
            // to it.
            if (mIconTranslationYForSpringStash != null) {
                mIconTranslationYForSpringStash!!.animateToFinalPosition(moveValue)
            } else {
                mIconTranslationYForStash.updateValue(moveValue)
            }

            // Kept as the release position, because the spring may still be behind the finger when
            // it lifts.
            moveEndValue = moveValue

            if (dismissListenerForGuide != null
                && mControllers.taskbarViewController.taskbarViewTranslationY
                < this@OplusTaskbarStashController.unstashedHeight
            ) {
                dismissListenerForGuide?.accept(true)
                dismissListenerForGuide = null
            }
        }

        /**
         * Decides the final state from the release position and velocity, settles the taskbar, and
         * in the finally block always detaches the spring listener, clears the manual-transition
         * state and ends the gesture.
         */
        override fun onActionEnd(velocityYPxPerMs: Float) {
            if (!canResponseTransition) {
                LogUtils.i(
                    "TaskbarStashController",
                    "Icon alignment or window animating, do not handle touch end transition!"
                )
                return
            }
            try {
                if (hasCanceled) {
                    return
                }
                // Falls back to the current translation when there was no applied move.
                val endValue = if ((moveEndValue != null)) moveEndValue!! else mIconTranslationYForStash.value
                // The stash state at release serves as the starting side for the threshold choice
                // and for detecting a change.
                val inAppWhenActionEnd = this@OplusTaskbarStashController.isStashed
                // The fling threshold, 0.975 px/ms, is the same value as the two fling constants
                // in the companion.
                val isFling = Math.abs(velocityYPxPerMs) > 0.975f
                val shouldEndToStash: Boolean = calculateEndToStash(endValue, velocityYPxPerMs, isFling, inAppWhenActionEnd)

                // An unchanged state replays the settle animation toward the current state; a
                // changed one goes through updateAndAnimateTransientTaskbar.
                val stashStateChanged = (shouldEndToStash != inAppWhenActionEnd)
                val viewTranslationY = mControllers.taskbarViewController.getTaskbarViewTranslationY()
                LogUtils.i(
                    "TaskbarStashController","onActionEnd. stashed=" + shouldEndToStash + ", stashStateChanged=" + stashStateChanged +
                            ", velocityYPxPerMs=" + velocityYPxPerMs + ", isFling=" + isFling + ", springVelocity=" + actionEndSpringVelocity +
                            ", viewTransY=" + viewTranslationY + ", moveEndValue=" + moveEndValue +
                            ", transYForStash:" + mIconTranslationYForStash.value
                )

                // Then, animate the stash/unstash, using the sweep velocity as the initial velocity.
                if (mIconTranslationYForSpringStash != null) {
                    mIconTranslationYForSpringStash!!.cancel()
                }
                // A changed stash state, from a fling or a drag, goes through
                // updateAndAnimateTransientTaskbar.
                animateTaskbarStashState(
                    stashStateChanged,
                    shouldEndToStash,
                    velocityYPxPerMs,
                    false,
                    false
                )
            } finally {
                // Runs even on the early return for a canceled gesture, so the drag listener never
                // stays attached to the spring.
                if (mIconTranslationYForSpringStash != null) {
                    mIconTranslationYForSpringStash!!.removeEndListener(this)
                }

                if (mControllers != null) {
                    val taskbarLauncherStateController =
                        mControllers.taskbarLauncherStateController
                    if (taskbarLauncherStateController != null) {
                        val iconAlignmentStateCallback =
                            taskbarLauncherStateController.iconAlignmentStateCallback
                        if (iconAlignmentStateCallback != null) {
                            iconAlignmentStateCallback.clearState(
                                TaskbarLauncherStateController.STATE_HANDLING_STASH_TRANSITION_MANUALLY
                            )
                        }
                    }
                }
                canResponseTransition = false
            }
        }

        /**
         * A fling follows its direction: positive, downward velocity stashes. Otherwise position
         * decides; with an unstashed height of 200, a stashed release stays stashed above 103
         * (0.515), and an unstashed release stashes above 18.8 (0.094).
         */
        private fun calculateEndToStash(
            endValue: Float,
            velocityYPxPerMs: Float,
            isFling: Boolean,
            inAppWhenActionEnd: Boolean
        ): Boolean {
            if (isFling) {
                return velocityYPxPerMs > 0
            } else {
                return endValue > this@OplusTaskbarStashController.getUnstashedHeight() *
                        (if (inAppWhenActionEnd) goingToUnStashTransYThreshold else goingToStashTransYThreshold)
            }
        }

        /**
         * Returns the running animator, or whatever updateAndAnimateTransientTaskbar returns, and
         * clears the shadow hardware layer set in onActionDown when it ends.
         */
        private fun animateTaskbarStashState(
            stashStateChanged: Boolean, stashed: Boolean,
            velocityToStash: Float,
            isEndImmediately: Boolean = false,
            // true when a fling towards the stashed state should only settle the current state
            needWithoutFling: Boolean = false
        ): Animator? {
            // With no state change, the current state is re-animated from wherever the drag left
            // the translation, using the release velocity.
            val animator: Animator?
            if (!stashStateChanged || needWithoutFling) {
                if (mAnimator != null) {
                    mAnimator!!.cancel()
                }
                val animatorSet = AnimatorSet()
                animator = animatorSet
                mAnimator = animatorSet
                createTransientAnimToIsStashed(
                    animatorSet,
                    this@OplusTaskbarStashController.isStashed,
                    velocityToStash
                )

                // A zero duration snaps straight to the end, as used by an immediate cancel.
                if (isEndImmediately) {
                    // to end the animation immediately
                    animatorSet.setDuration(0)
                }

                animatorSet.start()
            } else {
                // A changed state goes through the base update path; the alignment runner then
                // hears that the app-close animation ended.
                animator = this@OplusTaskbarStashController.updateAndAnimateTransientTaskbar(
                    stashed, true, true, velocityToStash
                )
                val taskbarLauncherStateController =
                    TaskbarUtils.getTaskbarLauncherStateController()
                if (taskbarLauncherStateController != null) {
                    taskbarLauncherStateController.iconAlignmentRunnerInterface?.onAppCloseAnimEnd(
                        "taskbar_stash_state_changed"
                    )
                }
            }

            // Returns the shadow to a normal layer once the settle finishes, pairing with the
            // hardware layer set in onActionDown.
            animator?.doOnEnd {
                mControllers?.transientTaskbarBackgroundController?.backgroundView?.shadowLayer
                    ?.setLayerType(View.LAYER_TYPE_NONE, null)
            }
            return animator
        }

        /**
         * A drag is accepted only in an app with at least one taskbar child view. At level B or
         * above, icon alignment must also be idle and every launcher app transition ended; a
         * missing launcher counts as not ended.
         */
        override fun canResponseTransition(): Boolean {
            val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as? Launcher
            val iconAlignmentAnimating =
                (mControllers?.uiController as? LauncherTaskbarUIController)
                    ?.taskbarLauncherStateController?.isIconAlignmentAnimating == true

            // The empty callback is passed only to get the boolean result.
            val allTransitionEnded = launcher?.appTransitionManager?.checkAllTransitionEnded {} == true
            val windowAnimating = !allTransitionEnded

            val isInApp = hasAnyFlag(1L)
            val taskbarViewChildCount = mActivity?.taskbarView?.childCount
            val isLauncherStop = launcher != null && launcher.isStoped()
            val isOpeningAnim = OplusAnimManager.getAnimController().isOpeningAnim()
            LogUtils.i(
                "TaskbarStashController",
                "canResponseTransition. iconAlignmentAnimating:" + iconAlignmentAnimating +
                        ", windowAnimating:" + windowAnimating + ", inApp:" + isInApp +
                        ", taskbarViewChildCount:" + taskbarViewChildCount + ", launcherStop:" + isLauncherStop +
                        ", isOpen=" + isOpeningAnim
            )
            if (LauncherAnimConfig.isLevelBOrBPlus()) {
                return !iconAlignmentAnimating && allTransitionEnded && isInApp
                        && (taskbarViewChildCount != null && taskbarViewChildCount > 0)
            } else {
                return isInApp
                        && (taskbarViewChildCount != null && taskbarViewChildCount > 0)
            }
        }
    }

    /**
     * Ties a spring to the keep-alive ValueAnimator in the set. Start launches the spring toward
     * targetTransY, cancel stops it, and a full run without cancel snaps it to the end if it can
     * be skipped.
     */
    class SpringStashEndListener(
        private val springAnim: SpringAnimation,
        private val stashController: OplusTaskbarStashController,
        private val targetTransY: Float
    ) : AnimationSuccessListener() {
        override fun onAnimationCancel(animation: Animator) {
            super.onAnimationCancel(animation)
            if (springAnim.isRunning) {
                springAnim.cancel()
            }
        }

        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            springAnim.addEndListener(stashController.iconTranslationYForSpringStashEndListener)
            springAnim.animateToFinalPosition(targetTransY)
        }

        override fun onAnimationSuccess(animator: Animator?) {
            if (springAnim.canSkipToEnd() && springAnim.isRunning) {
                springAnim.finishToEndImmediately()
            }
        }
    }

    /**
     * Calls onStashAnimatorEnd when the set ends. Since the framework also calls onAnimationEnd
     * after a cancel, a canceled unstash still starts the timeout.
     */
    internal class AnimToIsStashedListener(
        private val stashType: TracePrintUtil.Type,
        private val stashController: OplusTaskbarStashController,
        private val isStashed: Boolean,
        private val stashedForManualChanged: Boolean,
        private val startDelay: Long
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            stashController.onStashAnimatorEnd(isStashed)
        }
    }

    /**
     * Clears the manual stash-transition state when the transient animation ends, including after
     * a cancel, so icon alignment can resume.
     */
    internal inner class IconAlignmentStashAdapter(private val callback: MultiStateCallback) :
        AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            callback.clearState(TaskbarLauncherStateController.STATE_HANDLING_STASH_TRANSITION_MANUALLY)
        }
    }

    /**
     * No-op listener used when no launcher state controller exists.
     */
    internal inner class DefaultStashAdapter : AnimatorListenerAdapter()

    /**
     * Same end handling as AnimToIsStashedListener for the guide set, so an unstash started by the
     * guide also starts the timeout.
     */
    internal class GuideAnimStashListener(
        private val stashType: TracePrintUtil.Type,
        private val mController: OplusTaskbarStashController,
        private val mIsStashed: Boolean
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            mController.onStashAnimatorEnd(mIsStashed)
        }
    }

    /**
     * Records the transparent-task hidden state when the alpha set ends. A cancel of the set also
     * cancels the separately started drag layer animator held in the shared reference.
     */
    internal class TaskbarHiddenListener(
        private val isHidden: Boolean,
        private val isTransparentTask: Boolean,
        private val dragLayerAnimator: Ref.ObjectRef<Animator?>
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // True only when hiding for a transparent task; a show, or a hide for another reason,
            // resets it to false.
            hiddenOrAnimatingInTransparentTask = this.isHidden && this.isTransparentTask
        }

        override fun onAnimationCancel(animation: Animator) {
            dragLayerAnimator.element?.cancel()
        }
    }

    companion object {
        private const val ALWAYS_USE_SPRING_TRANSITION_STASH = true
        private const val APP_WINDOW_MODE_FULLSCREEN_MINIMUM_SIZE_RATIO = 0.8f
        const val GOING_TO_STASH_FLING_THRESHOLD: Float = 0.975f
        const val GOING_TO_UNSTASH_FLING_THRESHOLD: Float = 0.975f
        private const val MAX_START_VELOCITY_FOR_TRANSIENT_ANIM_STASHED = 3.0f
        private const val STASH_DELAY_TIME = 380L
        private const val TASKBAR_HINT_SCALE = 0.9f
        const val TASKBAR_MANUAL_STASH_DURATION = 783L
        private const val TASKBAR_MANUAL_STASH_SCALE_UP_DURATION = 340L
        /**
         * 340 / 783 of the manual stash duration, used for the scale-back phase.
         */
        private const val TASKBAR_MANUAL_STASH_SCALE_UP_FRACTION = 0.4342273307790549
        private const val TASKBAR_MANUAL_STASH_TRANS_DELAY = 333L
        private const val TASKBAR_STASH_HINT_START_DELAY = 100L
        const val TASKBAR_STASH_TRANS_DURATION = 450L
        private const val UNSTASH_DELAY_TIME = 50L

        /**
         * Process-wide state, set by TaskbarHiddenListener and by onTaskbarHidden's early exits.
         */
        var hiddenOrAnimatingInTransparentTask: Boolean = false

        private var mStashedInSpecialPage = false

        /**
         * The static flag is stored even with no controller, so isStashedInSpecialPage reflects
         * the request. A live controller then updates flag 268435456 and applies it over 450 ms.
         */
        @JvmStatic
        fun updateStateFlagForSpecialPage(stashed: Boolean) {
            LogUtils.i("TaskbarStashController", "updateStateFlagForSpecialPage stashed: $stashed")
            mStashedInSpecialPage = stashed
            val taskbarController: OplusTaskbarStashController? =
                TaskbarUtils.getTaskbarActivityContext()?.taskbarStashController
            if (taskbarController == null) {
                return
            }
            taskbarController.updateStateForFlag(268435456L, stashed)
            taskbarController.applyState(TASKBAR_STASH_TRANS_DURATION, 0L)
        }

        @JvmStatic
        fun isStashedInSpecialPage(): Boolean {
            return mStashedInSpecialPage
        }

        /**
         * 783 ms for a manual stash and 450 ms for a manual unstash.
         */
        @JvmStatic
        fun getTaskbarManualStashDuration(isStashed: Boolean): Long {
            return if (isStashed) TASKBAR_MANUAL_STASH_DURATION else TASKBAR_STASH_TRANS_DURATION
        }

        /**
         * Same as the full overload with no delay and a non-transparent task.
         */
        @JvmStatic
        fun onTaskbarHidden(isHidden: Boolean, skipAnim: Boolean): AnimatorSet {
            return onTaskbarHidden(isHidden, skipAnim, 0L)
        }

        @JvmStatic
        fun onTaskbarHidden(isHidden: Boolean, skipAnim: Boolean, startDelay: Long): AnimatorSet {
            return onTaskbarHidden(isHidden, skipAnim, startDelay, false)
        }

        /**
         * @param isTransparentTask whether the hidden state is requested by a transparent task
         */
        @JvmStatic
        fun onTaskbarHidden(isHidden: Boolean, skipAnim: Boolean, startDelay: Long, isTransparentTask: Boolean): AnimatorSet {
            // With no controller, only the transparent-task flag is reset and an empty, unstarted
            // set is returned.
            val animatorSet = AnimatorSet()
            val stashController = TaskbarUtils.getTaskbarActivityContext()?.taskbarStashController
            if (stashController == null) {
                hiddenOrAnimatingInTransparentTask = false
                return animatorSet
            }
            // The stash flag is updated even when the alpha needs no animation.
            stashController.updateStateForFlag(536870912L, isHidden)

            val valueToAnimateTo = if (isHidden) 0f else 1f
            val property = TaskbarUtils.getTaskbarActivityContext()?.taskbarViewController
                ?.taskbarIconAlpha?.getProperty(6)
            val currentAlpha: Float? = property?.value
            if (LogUtils.isLoggableDebug()) {
                val callers = Debug.getCallers(7)
                LogUtils.d("TaskbarStashController", "onTaskbarHidden isHidden: ${isHidden}, startDelay:${startDelay}, skipAnim:${skipAnim}, currentAlpha:${currentAlpha}" + ", callers: " + callers)
            }
            // When alpha is already at the target, any earlier pending alpha set is canceled so it
            // can't later undo this state, and an empty set is returned. A show also clears the
            // transparent-task flag.
            if (currentAlpha != null && currentAlpha == valueToAnimateTo) {
                stashController.taskbarAlphaAnimOnHidden?.cancel()
                stashController.taskbarAlphaAnimOnHidden = null
                if (!isHidden)
                    hiddenOrAnimatingInTransparentTask = false
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v("TaskbarStashController", "onTaskbarHidden but alpha value not changed!")
                }
                return animatorSet
            }
            animatorSet.play(property?.animateToValue(valueToAnimateTo))

            val dragLayerController = TaskbarUtils.getTaskbarActivityContext()?.dragLayerController
            val dragLayerAnimator = Ref.ObjectRef<Animator?>()
            if (dragLayerController != null) {
                // The drag layer gets its own flag and an unstarted animator, which is started and
                // ended alongside the alpha set.
                dragLayerController.updateFlag(4L, isHidden)
                dragLayerAnimator.element = dragLayerController.applyStateWithoutStart(-1L)
            }

            // The listener sees the drag layer animator through the shared reference, so canceling
            // the alpha set also cancels it.
            animatorSet.addListener(TaskbarHiddenListener(isHidden, isTransparentTask, dragLayerAnimator))
            animatorSet.startDelay = startDelay
            dragLayerAnimator.element?.startDelay = startDelay
            animatorSet.start()
            dragLayerAnimator.element?.start()
            // Skipping the animation starts both animators and ends them at once, so every end
            // listener still runs.
            if (skipAnim) {
                animatorSet.end()
                dragLayerAnimator.element?.end()
            }
            // Stored so a later call that finds no alpha change can cancel this set.
            stashController.taskbarAlphaAnimOnHidden = animatorSet
            return animatorSet
        }

        /**
         * Uses the cached top task without refreshing it; with no cached top task nothing happens.
         */
        @JvmStatic
        fun updateTaskbarHiddenStateWithRunningTask() {
            TopTaskTracker.INSTANCE.get(LauncherApplication.getAppContext())
                .getCachedTopTask(false).topTask?.apply {
                    updateTaskbarHiddenStateWithRunningTask(this)
                }
        }

        /**
         * Updates the taskbar hidden state according to the top running task.
         */
        @JvmStatic
        fun updateTaskbarHiddenStateWithRunningTask(taskInfo: TaskInfo) {
            // Handled only for a present, pinned taskbar outside super power mode, and only for
            // the two windowing modes below.
            if (!TaskbarStateUtils.isTaskbarPresent() || TaskbarUtils.isTransientTaskbar()) {
                return
            }
            if (SuperPowerModeManager.getInstance(LauncherApplication.getAppContext()).isInSuperPowerMode()) {
                return
            }
            // Only fullscreen (1) and multi-window (120) tasks are handled
            if (taskInfo.getWindowingMode() != 1 && taskInfo.getWindowingMode() != 120) {
                return
            }

            val stashController = TaskbarUtils.getTaskbarActivityContext()?.taskbarStashController
            if (stashController == null) {
                LogUtils.e("TaskbarStashController", "stashController is NULL")
                return
            }
            val displayController = DisplayController.INSTANCE.get(LauncherApplication.getAppContext())
            // Rotations 0 and 2 count as portrait. A missing task rotation, or missing display
            // info, counts as 0.
            val rotation = taskInfo.configuration.windowConfiguration?.rotation ?: 0
            val curRotation = displayController?.info?.rotation ?: 0
            val isPortraitA = rotation == 0 || rotation == 2
            val isPortraitB = curRotation == 0 || curRotation == 2

            val bounds = taskInfo.configuration.windowConfiguration?.bounds
            if (bounds != null) {
                val screenSize = displayController?.info?.currentSize
                // Without the display size no fullscreen check is possible, so the update is
                // skipped entirely.
                if (screenSize == null) {
                    LogUtils.d("TaskbarStashController", "screenSize is null, skip size comparison")
                    return
                }
                // A task narrower or shorter than 0.8 of the screen is not fullscreen, and its
                // size is compared in the display's own orientation. For example, on a 1000x2000
                // screen in the same orientation, a 900x1500 task fails on height, since 1500 <
                // 1600.
                val sameOrientation = isPortraitA == isPortraitB
                val widthTooSmall = bounds.width() <
                        (if (sameOrientation) screenSize.x else screenSize.y) * APP_WINDOW_MODE_FULLSCREEN_MINIMUM_SIZE_RATIO
                val heightTooSmall = bounds.height() <
                        (if (sameOrientation) screenSize.y else screenSize.x) * APP_WINDOW_MODE_FULLSCREEN_MINIMUM_SIZE_RATIO
                if (widthTooSmall || heightTooSmall) {
                    LogUtils.i(
                        "TaskbarStashController",
                        "updateTaskbarHiddenStateWithRunningTask is NOT Fullscreen window[" + bounds.width() +
                                "x" + bounds.height() + " ]  return!"
                    )
                    return
                }
            }

            // Missing activity names become "null" and match no list.
            val packageName = taskInfo.topActivity?.packageName ?: "null"
            val className = taskInfo.topActivity?.className ?: "null"
            val isTransparentTask = checkTaskIsTransparent(taskInfo)
            val inHideTaskbarList = HideTaskbarAppListManager.getList().contains(className)
            val supportHiddenInApp = TaskbarUtils.getSupportHiddenInAppTaskList().contains(className)
            val requestShowStashedHandleViewTask = TaskbarUtils.getRequestShowStashedHandleViewTask().contains(className)
            val stashWhenHide = TaskbarUtils.getStashWhenHideByRunningTaskList().contains(className)
            // Null when no launcher activity exists, which counts like a stopped launcher below.
            val launcherStopped: Boolean? =
                com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity()?.isStoped()

            // If the activity context is gone, there are no lists to record in and nothing is
            // changed.
            val enableTasks = TaskbarUtils.getTaskbarActivityContext()?.enableUpdateTaskbarHiddenStateTasks
                ?: return
            val disableTasks = TaskbarUtils.getTaskbarActivityContext()?.disableUpdateTaskbarHiddenStateTasks
                ?: return

            // Each task is classified once, the first time it is seen. A task in the supported
            // list, or one seen while the launcher is not stopped, may hide the taskbar; any other
            // task is disabled until the lists are cleared.
            if (!enableTasks.contains(taskInfo.taskId) && !disableTasks.contains(taskInfo.taskId)) {
                if (!supportHiddenInApp) {
                    if (launcherStopped == false) {
                        enableTasks.add(taskInfo.taskId)
                    } else {
                        disableTasks.add(taskInfo.taskId)
                    }
                } else {
                    enableTasks.add(taskInfo.taskId)
                }
            }

            var skipAnim = false
            var needHide = false
            val handleTaskChanged: Boolean
            // Only enabled transparent tasks can hide the taskbar here; every other case falls
            // through to the list-only update below.
            if (enableTasks.contains(taskInfo.taskId) && isTransparentTask) {
                val iconAlignment: Float? =
                    TaskbarUtils.getTaskbarLauncherStateController()?.iconAlignment?.value
                // The hide is instant when icon alignment is complete, at 1, and animated
                // otherwise.
                skipAnim = iconAlignment == 1.0f
                // Hides when the activity is in the occludes list or its class is in the hide
                // list; a transparent task matching neither leaves the taskbar unchanged.
                needHide = LauncherOccludesActivityWatchEvent.checkOccludesActivityNameList(
                    packageName, className, false
                ) or inHideTaskbarList
                if (needHide) {
                    LogUtils.i(
                        "TaskbarStashController",
                        "updateTaskbarHiddenStateWithRunningTask. Need hide, taskInfo:$taskInfo"
                    )
                    // Tasks in the stash-when-hide list also set flag 2147483648 and refresh
                    // insets, and may hide the stashed handle view.
                    if (stashWhenHide) {
                        stashController.updateStateForFlag(2147483648L, true)
                        if (requestShowStashedHandleViewTask) {
                            TaskbarUtils.animateStashedHandleView(8, false, false)
                        }
                        TaskbarUtils.getTaskbarActivityContext()?.controllers?.taskbarInsetsController
                            ?.onTaskbarWindowHeightOrInsetsChanged()
                    }
                    onTaskbarHidden(true, skipAnim, 0L, true)
                }
                handleTaskChanged = true
            } else {
                handleTaskChanged = false
            }

            // Any other task first undoes the stash-when-hide flag and restores the handle for the
            // current in-app state, then hides only if its class is in the hide list.
            if (!handleTaskChanged) {
                if (stashController.hasAnyFlag(2147483648L)) {
                    stashController.updateStateForFlag(2147483648L, false)
                    TaskbarUtils.animateStashedHandleView(8, stashController.isInApp(), false)
                    TaskbarUtils.getTaskbarActivityContext()?.controllers?.taskbarInsetsController
                        ?.onTaskbarWindowHeightOrInsetsChanged()
                }
                onTaskbarHidden(inHideTaskbarList, false)
            }

            if (LogUtils.isLoggableDebug()) {
                val taskId = taskInfo.taskId
                LogUtils.d(
                    "TaskbarStashController",
                    "updateTaskbarHiddenStateWithRunningTask. taskId:" + taskId +
                            ", resumePkg:" + packageName +
                            ", resumeActivity:" + className +
                            ", actNum:" + taskInfo.numActivities +
                            ", topIsTransparent:" + taskInfo.isTopActivityTransparent +
                            ", isTransparentTask:" + isTransparentTask +
                            ", supportHiddenInApp:" + supportHiddenInApp +
                            ", requestShowStashedHandleViewTask:" + requestShowStashedHandleViewTask +
                            ", stashedInSpecialPage:" + stashWhenHide +
                            ", inHideTaskbarList:" + inHideTaskbarList +
                            ", inEnableList:" + enableTasks.contains(taskId) +
                            ", inDisableList:" + disableTasks.contains(taskInfo.taskId) +
                            ", skipAnim:" + skipAnim +
                            ", needHide:" + needHide +
                            ", handleTaskChanged:" + handleTaskChanged
                )
            }
        }

        /**
         * A task counts as transparent if its only activity is transparent, if its whole activity
         * stack is transparent, or if a transparent activity sits on a task whose base activity is
         * the launcher. A null task gives false.
         */
        @JvmStatic
        fun checkTaskIsTransparent(runningTask: TaskInfo?): Boolean {
            // A single transparent activity on top of the task
            val topRootResumed = (runningTask?.topActivity != null &&
                    runningTask.isTopActivityTransparent && runningTask.numActivities == 1)

            // A transparent activity on top of a task based on the launcher
            val isTransparentLauncher = (runningTask?.topActivity != null &&
                    runningTask.isTopActivityTransparent &&
                    runningTask.baseActivity?.className == Launcher::class.qualifiedName)

            val isActivityStackTransparent = runningTask != null && runningTask.isActivityStackTransparent

            return topRootResumed || isActivityStackTransparent || isTransparentLauncher
        }
    }
}
