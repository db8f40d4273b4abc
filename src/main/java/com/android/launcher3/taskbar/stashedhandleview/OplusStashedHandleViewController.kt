/*
 * Shows, hides and animates the taskbar's stashed handle. It keeps a bitmask of hide reasons in
 * mState. Each applied change builds one AnimatorSet that moves the handle, shifts the taskbar
 * icons and changes the background height offset together. The handle's translationY is always
 * rebuilt from two AnimatedFloats plus a burn-in offset, so separate animations on it never
 * overwrite one another. init must run first: it wires the controllers, seeds the flags and
 * registers the hidden-switch, region-darkness and burn-in listeners, and onDestroy removes them.
 * Darkness changes tint the handle at once, then a delayed message fades it.
 */
package com.android.launcher3.taskbar.stashedhandleview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.android.common.config.DebugLog2
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.taskbar.ScreenBurnInProtector
import com.android.launcher3.taskbar.StashedHandleView
import com.android.launcher3.taskbar.StashedHandleViewController
import com.android.launcher3.taskbar.StashedHandleViewGuidHelper
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TaskbarControllers
import com.android.launcher3.taskbar.TaskbarProfile
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.taskbar.navbar.RegionSamplingUtils
import com.android.quickstep.AnimatedFloat
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.IObserverListener
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import java.io.PrintWriter
import java.util.function.Consumer

class OplusStashedHandleViewController(
    activity: TaskbarActivityContext,
    stashedHandleView: StashedHandleView
) : StashedHandleViewController(activity, stashedHandleView) {
    /**
     * The set from the latest onStateChange; it is cancelled before the next one is built, so two
     * state animations never run at once.
     */
    private var mAnimator: android.animation.Animator? = null
    /**
     * Stash or unstash part of the handle offset; its callback rebuilds the whole translation so
     * the other parts are kept.
     */
    private val mHandleViewTransYAnim = AnimatedFloat(Runnable { updateTransY() })
    /**
     * Last seen visibility, so onHandleViewVisibilityChange fires only on a real change.
     */
    private var mHandleViewVisibility = 0
    /**
     * Set when a move-down request arrives while a move is running; the move-up end listener then
     * runs the reset.
     */
    private var mIsEndDownAnim = false
    /**
     * True from start to end of the move-up and reset animators; while set, startUpstashHandleView
     * starts no new one.
     */
    private var mIsTranslateYAniming = false
    /**
     * Current burn-in shift in pixels, added to every translation this class computes.
     */
    private var mLastBurnInProtectMove = 0.0f
    /**
     * Where an interrupted press stopped, as value and elapsed time; the restore animation runs
     * back from there over that same time.
     */
    private var mLongPressAnimateTime = LONG_PRESS_TO_TURN_WHITE_ANIMATOR_DURATION
    private var mLongPressAnimateValue = 1.0f
    private var mLongPressAnimation: ValueAnimator? = null
    private var mRestorePressAnimation: ValueAnimator? = null
    private val mStashedHandleTranslateY by lazy {
        mStashedHandleView.resources.getDimensionPixelSize(
            R.dimen.stashed_handle_y_translate
        )
    }
    private val mTaskbarTranslateY by lazy {
        mStashedHandleView.resources.getDimensionPixelSize(
            R.dimen.taskbar_y_translate
        )
    }
    /**
     * Third part of the translation, driven during enable changes through
     * createHandleViewTransYAnim.
     */
    val mHandleViewTransYForEnableChange = AnimatedFloat(Runnable { updateTransY() })
    /**
     * Last sampled darkness of the region behind the handle, seeded from prefs in init.
     */
    internal var mIsBgDark = false
    private val mBgDarkChangeListener: IObserverListener = object : IObserverListener {
        override fun onChange(isRegionDark: Boolean) {
            DebugLog2.logBoolean("onChange isRegionDark: ", "OplusStashedHandleViewController", isRegionDark)
            // Repeated reports of the same darkness are ignored; a real change tints with
            // animation and restarts the fade timer.
            if (this@OplusStashedHandleViewController.mIsBgDark != isRegionDark) {
                this@OplusStashedHandleViewController.mIsBgDark = isRegionDark
                updateHandleViewBg(this@OplusStashedHandleViewController.mIsBgDark, true)
                postFadeColorTask()
            }
        }
    }
    /**
     * Main-looper handler whose only message, 1, is the delayed fade that re-tints with isFaded
     * true.
     */
    private val uiHandler: Handler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == 1) {
                    this@OplusStashedHandleViewController.updateHandleViewBg(
                        this@OplusStashedHandleViewController.mIsBgDark,
                        true,
                        true
                    )
                }
            }
        }
    }
    /**
     * -1 means state was never applied, so the first applyState treats every flag as changed.
     */
    private var mPrevState = -1
    private var mState = 0
    private var mTaskbarBgHeightOffsetForHandleView: AnimatedFloat? = null
    private var mTaskbarTransYAnimForHandleView: AnimatedFloat? = null
    private val mStashedHandlerHiddenListener = Consumer<Boolean> { hidden ->
        // Outside a resumed launcher the pinned taskbar only records the flag without animating
        val skipApplyState = !mActivity.isTransientTaskbar &&
            Launcher.ACTIVITY_TRACKER.createdActivity?.let { launcher -> !launcher.isResumed } == true &&
            !hidden && !AppFeatureUtils.isTablet()
        // When skipApplyState is true the flag is only recorded, and the animation waits for the
        // next applyState.
        onHandleViewVisibilitySwitchChange(FLAG_HIDE_IN_SWITCH_OFF, hidden, !skipApplyState)
    }

    companion object {
        /**
         * 7 covers flags 1, 2 and 4; 15 also covers FLAG_HIDE_IN_PINNED_MODE (8), so pinned mode
         * hides the handle only on non-tablets.
         */
        private val FLAGS_HIDE: Int =
            if (AppFeatureUtils.isTablet()) 7 else 15
        private const val FLAGS_HIDE_OLD: Int = 7
        private const val FLAGS_ALL = -1
        private const val FLAG_HIDE_IN_NAV_BUTTON = 1
        private const val FLAG_HIDE_IN_SMALL_SCREEN = 4
        private const val FLAG_HIDE_IN_SWITCH_OFF = 2
        const val FLAG_HIDE_IN_PINNED_MODE = 8
        private const val TRANSLATE_Y_DURATION: Long = 300L
        const val DOWN_TRANSLATE_Y_DURATION: Long = 400L
        const val UP_TRANSLATE_Y_DURATION = 200L
        const val UP_TRANSLATE_Y = -15.0f
        private const val MSG_FADE_COLOR = 1
        private const val FADE_COLOR_TASK_DELAY: Long = 2000L
        private const val LONG_PRESS_TO_TURN_WHITE_ANIMATOR_DURATION: Long = 450L
        private const val LONG_PRESS_SCALE_VALUE = 0.8f
        const val SHARED_PREFS_STASHED_KEY = "taskbar_is_stashed"
        private const val TAG: String = "OplusStashedHandleViewController"
    }

    private val mBurnInProtectChangeListener = object : ScreenBurnInProtector.OnBurnInPreventCallback {
        override fun onBurnInPreventTrigger(move: Float) {
            if (LogUtils.isLoggableDebug()) {
                android.window.PairDebugLog.logPair("calculateRealMove: currentMove=", this@OplusStashedHandleViewController.mLastBurnInProtectMove, ", move=", move, TAG)
            }
            // Steps toward the new value by 1 px per trigger when the gap is larger, else jumps to
            // it; e.g. stored 0, move 3 gives 1, then 2, then 3.
            val previousMove = this@OplusStashedHandleViewController.mLastBurnInProtectMove
            // Shift by at most one pixel per trigger
            this@OplusStashedHandleViewController.mLastBurnInProtectMove = if (!(Math.abs(move - previousMove) <= 1.0f)) {
                if (move < this@OplusStashedHandleViewController.mLastBurnInProtectMove) {
                    this@OplusStashedHandleViewController.mLastBurnInProtectMove - 1.0f
                } else {
                    this@OplusStashedHandleViewController.mLastBurnInProtectMove + 1.0f
                }
            } else {
                move
            }
            // Adds only the delta to translationY, so any running stash offset in the view is
            // kept; later updateTransY calls include the new stored value.
            this@OplusStashedHandleViewController.mStashedHandleView.let { view ->
                view.translationY += (this@OplusStashedHandleViewController.mLastBurnInProtectMove - previousMove)
            }
        }
    }

    /**
     * Returns null when nothing changed since the last apply; otherwise changedFlags is the XOR,
     * e.g. previous 2 and state 10 give 8, or -1 on the first call.
     */
    private fun applyState(duration: Long, start: Boolean): android.animation.Animator? {
        if (mPrevState != -1 && mPrevState == mState) {
            return null
        }
        val changedFlags = if (mPrevState != -1) mState xor mPrevState else -1
        mPrevState = mState
        return onStateChange(changedFlags, duration, start)
    }

    /**
     * Linear map: fraction 0 gives scaleX 1, 1 gives 0.8, 0.5 gives 0.9.
     */
    private fun invalidateStashedHandleView(fraction: Float) {
        val scaleX = Utilities.mapRange(fraction, 1.0f, LONG_PRESS_SCALE_VALUE)
        mStashedHandleView.scaleX = scaleX
    }

    /**
     * Clears the press animator so the next press builds a new one, and restores the default start
     * value and duration.
     */
    private fun longPressReset() {
        mLongPressAnimation = null
        mLongPressAnimateValue = 1.0f
        mLongPressAnimateTime = LONG_PRESS_TO_TURN_WHITE_ANIMATOR_DURATION
    }

    /**
     * Targets come only from the current state; changedFlags is used just for logging.
     */
    private fun onStateChange(changedFlags: Int, duration: Long, start: Boolean): android.animation.Animator? {
        mAnimator?.cancel()
        val animatorSet = AnimatorSet()
        mAnimator = animatorSet
        val isStashViewInHiddenState = isStashViewInHiddenState()
        LogUtils.d(TAG, "onStateChange isHide: $isStashViewInHiddenState, duration: $duration, start: $start, changedFlags: $changedFlags, isTransientTaskbar: ${mActivity.isTransientTaskbar}")

        // Hidden moves the handle down by mStashedHandleTranslateY, visible returns it to 0; a
        // part already heading to its target is left alone so repeated applies don't restart it.
        val handleViewTranslationY = if (isStashViewInHiddenState) mStashedHandleTranslateY.toFloat() else 0f
        if (!mHandleViewTransYAnim.isAnimatingToValue(handleViewTranslationY)) {
            mHandleViewTransYAnim.cancelAnimation()
            animatorSet.play(mHandleViewTransYAnim.animateToValue(handleViewTranslationY))
        }

        val taskbarTransYAnimForHandleView = mTaskbarTransYAnimForHandleView
        if (taskbarTransYAnimForHandleView != null) {
            // Icons rest at 0 while the handle is hidden and lift by mTaskbarTranslateY while it
            // shows.
            val taskbarTranslationY = if (isStashViewInHiddenState) 0f else -mTaskbarTranslateY.toFloat()
            if (!taskbarTransYAnimForHandleView.isAnimatingToValue(taskbarTranslationY)) {
                taskbarTransYAnimForHandleView.cancelAnimation()
                animatorSet.play(taskbarTransYAnimForHandleView.animateToValue(taskbarTranslationY))
            }
        }

        // Background height offset goes to 1 when hidden and 0 when shown; unlike the two moves
        // above, it is always replayed.
        mTaskbarBgHeightOffsetForHandleView?.let { heightOffset ->
            animatorSet.play(heightOffset.animateToValue(if (isStashViewInHiddenState) 1f else 0f))
        }

        animatorSet.interpolator = Interpolators.MOVE_EASE_INTERPOLATOR
        animatorSet.duration = duration
        // Alpha turns on at start and off only at end, so the handle stays visible while it slides
        // in either direction.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: android.animation.Animator) {
                if (!isStashViewInHiddenState) {
                    mTaskbarStashedHandleAlpha.getProperty(0).value = 1f
                }
            }

            override fun onAnimationEnd(animation: android.animation.Animator) {
                if (isStashViewInHiddenState) {
                    mTaskbarStashedHandleAlpha.getProperty(0).value = 0f
                }
                RecentsViewAnimUtil.isToQuickSwitchAnimationRunning = false
            }
        })
        // With start false the caller gets the set unstarted and can run it inside its own
        // animation.
        if (start) {
            animatorSet.start()
        }
        return animatorSet
    }

    /**
     * Drops any pending fade, so it fires 2000 ms after the latest trigger only.
     */
    private fun postFadeColorTask() {
        uiHandler.removeMessages(1)
        uiHandler.sendEmptyMessageDelayed(1, FADE_COLOR_TASK_DELAY)
    }

    internal fun updateHandleViewBg(isBgDark: Boolean, animate: Boolean, isFaded: Boolean = false) {
        mStashedHandleView.updateHandleColor(isBgDark, animate, isFaded)
    }

    /**
     * Sets or clears one bit, e.g. state 3 with flag 2 cleared becomes 1.
     */
    private fun updateStateForFlag(flag: Int, enable: Boolean) {
        mState = if (enable) {
            mState or flag
        } else {
            mState and flag.inv()
        }
    }

    private fun updateTransY() {
        mStashedHandleView.translationY = mHandleViewTransYAnim.value + mHandleViewTransYForEnableChange.value + mLastBurnInProtectMove
    }

    /**
     * When opening, the enable-change part jumps to stashTransY before the animator is built.
     */
    fun createHandleViewTransYAnim(open: Boolean, stashTransY: Float, unStashTransY: Float): Animator {
        if (open) {
            mHandleViewTransYForEnableChange.updateValue(stashTransY)
        }
        return TaskbarUtils.createTaskbarTransYAnimForEnableChange(open, stashTransY, unStashTransY, mHandleViewTransYForEnableChange)
    }

    override fun dumpLogs(prefix: String, pw: PrintWriter) {
        super.dumpLogs(prefix, pw)
        val subPrefix = "$prefix\t"
        pw.println("${subPrefix}Animators:")
        pw.println("$subPrefix\tmHandleViewTransYAnim:${mHandleViewTransYAnim.value}")
        pw.println("$subPrefix\tmHandleViewTransYForEnableChange:${mHandleViewTransYForEnableChange.value}")
    }

    /**
     * If the press is mid-run, records its value and play time before cancelling, e.g. 0.4 at 200
     * ms, so the restore goes from 0.4 to 0 over 200 ms; a restore runs whenever a press animator
     * exists.
     */
    fun endLongPressAnimation() {
        mLongPressAnimation?.let { animation ->
            if (animation.isRunning) {
                val currentAnimatedValue = animation.animatedValue as Float
                mLongPressAnimateValue = currentAnimatedValue
                mLongPressAnimateTime = animation.currentPlayTime
                animation.cancel()
            }
            startPressRestoreAnimation()
        }
    }

    override fun init(controllers: TaskbarControllers) {
        // The background height offset is read before super.init; the icon offset is read after
        // it, from mControllers.
        mTaskbarBgHeightOffsetForHandleView = controllers.taskbarDragLayerController.getTaskbarBgHeightOffsetForHandleView()
        super.init(controllers)
        mTaskbarTransYAnimForHandleView = mControllers.taskbarViewController.taskbarIconTranslationYForStashHandle
        mHandleViewVisibility = mStashedHandleView.visibility
        // Each of the three alpha properties checks the view's visibility on every update and
        // reports only real changes.
        for (i in 0 until 3) {
            mTaskbarStashedHandleAlpha.getProperty(i).setConsumer { _ ->
                val newVisibility = mStashedHandleView.visibility
                if (newVisibility != mHandleViewVisibility) {
                    mHandleViewVisibility = newVisibility
                    onHandleViewVisibilityChange(newVisibility)
                }
            }
        }
        // Seeds the hide flags from the current navigation mode, screen size and the pinned
        // taskbar before anything is applied.
        val navigationController = NavigationController.INSTANCE.get()!!
        updateStateForFlag(FLAG_HIDE_IN_SWITCH_OFF, navigationController.isGestureNavbarHidden)
        updateStateForFlag(FLAG_HIDE_IN_NAV_BUTTON, mActivity.isThreeButtonNav)
        updateStateForFlag(FLAG_HIDE_IN_SMALL_SCREEN, mActivity.taskbarProfile.isSmallScreen())
        if (!mActivity.isTransientTaskbar) {
            updateStateForFlag(FLAG_HIDE_IN_PINNED_MODE, true)
        }
        NavigationController.INSTANCE.get()!!.addStashedHandlerHiddenListener(mStashedHandlerHiddenListener)

        // Starts from the saved darkness, tints without animation, then schedules the fade.
        mIsBgDark = mPrefs.getBoolean("taskbar_region_is_dark", false)
        updateHandleViewBg(mIsBgDark, animate = false)
        postFadeColorTask()
        RegionSamplingUtils.addNavbarDarkChangeListener(mBgDarkChangeListener)
        onTaskbarProfileChange(mActivity.taskbarProfile)
        // Burn-in shifting applies only outside three-button navigation; the manual trigger sets
        // the first offset.
        if (!mActivity.isThreeButtonNav) {
            ScreenBurnInProtector.addCallback(mBurnInProtectChangeListener)
            ScreenBurnInProtector.triggerBurnInPreventManually(mActivity)
        }
    }

    /**
     * E.g. state 8 is visible on a tablet (8 and 7 is 0) but hidden elsewhere (8 and 15 is 8).
     */
    fun isStashViewInHiddenState(): Boolean = (mState and FLAGS_HIDE) != 0

    /**
     * Undoes each registration from init and drops a pending fade so none runs after destruction.
     */
    override fun onDestroy() {
        NavigationController.INSTANCE.get()!!.removeStashedHandlerHiddenListener(mStashedHandlerHiddenListener)
        RegionSamplingUtils.removeNavbarDarkChangeListener(mBgDarkChangeListener)
        for (i in 0 until 3) {
            mTaskbarStashedHandleAlpha.getProperty(i).consumer = null
        }
        ScreenBurnInProtector.removeCallback(mBurnInProtectChangeListener)
        uiHandler.removeMessages(1)
    }

    /**
     * Updates one flag, applies it now only if asked, and refreshes insets and window layout only
     * when enabling on a fold screen in small-screen mode.
     */
    fun onHandleViewVisibilitySwitchChange(flag: Int, enable: Boolean, applyState: Boolean, duration: Long = 300L) {
        updateStateForFlag(flag, enable)
        if (applyState) {
            applyState(duration, true)
        }

        var shouldUpdateWindowLayout = enable && AppFeatureUtils.isFoldScreen()
        shouldUpdateWindowLayout = shouldUpdateWindowLayout && mActivity?.taskbarProfile?.isSmallScreen() == true

        if (shouldUpdateWindowLayout) {
            mControllers?.taskbarInsetsController?.onTaskbarWindowHeightOrInsetsChanged()
            mActivity?.updateWindowLayout("onHandleViewVisibilitySwitchChange")
        }
    }

    override fun onIsStashedChanged(isStashed: Boolean) {
        if (isStashed) {
            // The guide shows only when both stash-controller flags 1 and 2 are set, and never on
            // tablets.
            val taskbarStashController = mControllers.taskbarStashController ?: return
            if (taskbarStashController.hasAnyFlag(2L) &&
                taskbarStashController.hasAnyFlag(1L)
            ) {
                if (!AppFeatureUtils.isTablet()) {
                    StashedHandleViewGuidHelper.showStashedHandleViewGuideIfNecessary(mActivity.taskbarView)
                }
            }
        }
    }

    /**
     * Small screen clears the pinned flag; a pinned taskbar in an app sets it; otherwise the flag
     * is left as it was. The state is then applied with duration 0, so it jumps.
     */
    fun onTaskbarProfileChange(profile: TaskbarProfile) {
        updateStateForFlag(FLAG_HIDE_IN_SMALL_SCREEN, profile.isSmallScreen())
        if (profile.isSmallScreen()) {
            updateStateForFlag(FLAG_HIDE_IN_PINNED_MODE, false)
        } else if (!mActivity.isTransientTaskbar && mActivity.controllers.taskbarStashController.isInApp) {
            updateStateForFlag(FLAG_HIDE_IN_PINNED_MODE, true)
        }
        mStashedHandleView.layoutParams.height = mActivity.deviceProfile.taskbar().taskbarViewHeight
        applyState(0L, true)
    }

    fun resetTranslateYHandlerViewAnim() {
        // Moves back to the burn-in offset alone over 400 ms, keeping mIsTranslateYAniming set
        // meanwhile.
        val resetAnim = ObjectAnimator.ofFloat(mStashedHandleView, LauncherAnimUtils.VIEW_TRANSLATE_Y, 0f + mLastBurnInProtectMove)
        resetAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                mIsTranslateYAniming = false
            }

            override fun onAnimationStart(animation: android.animation.Animator) {
                mIsTranslateYAniming = true
            }
        })
        resetAnim.duration = DOWN_TRANSLATE_Y_DURATION
        resetAnim.interpolator = Interpolators.HANDLE_RESET_MOVE_INTERPOLATOR
        resetAnim.start()
    }

    fun setBrightColorIfNeeded() {
        // Runs only outside three-button navigation, and a null profile counts as present, because
        // of != false.
        if (!mActivity.isThreeButtonNav && mActivity.taskbarProfile?.isTaskbarPresent() != false) {
            updateHandleViewBg(mIsBgDark, true, false)
            postFadeColorTask()
        }
    }

    /**
     * Ends any earlier press first, builds a 0 to 1 animator of 450 ms if none is set, ends a
     * running restore, then starts the press animator if one is still set.
     */
    fun startPressAnimation() {
        endLongPressAnimation()
        if (mLongPressAnimation == null) {
            val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
            animator!!.duration = LONG_PRESS_TO_TURN_WHITE_ANIMATOR_DURATION
            animator!!.interpolator = COUIMoveEaseInterpolator()
            animator!!.addUpdateListener {
                val f = animator!!.animatedValue as Float
                invalidateStashedHandleView(f)
            }
            mLongPressAnimation = animator
        }
        mRestorePressAnimation?.let { restore ->
            if (restore.isRunning) {
                restore.end()
            }
        }
        mLongPressAnimation?.start()
    }

    /**
     * The restore animator is built once and reused; on reuse it only gets the new start value and
     * duration.
     */
    fun startPressRestoreAnimation() {
        if (mLongPressAnimation != null) {
            if (mRestorePressAnimation == null) {
                val animator = ValueAnimator.ofFloat(mLongPressAnimateValue, 0.0f)
                animator!!.duration = mLongPressAnimateTime
                animator!!.interpolator = COUIMoveEaseInterpolator()
                animator!!.addUpdateListener {
                    val f = animator!!.animatedValue as Float
                    invalidateStashedHandleView(f)
                }
                animator!!.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: android.animation.Animator) {
                        this@OplusStashedHandleViewController.longPressReset()
                    }
                })
                animator!!.start()
                mRestorePressAnimation = animator
            } else {
                mRestorePressAnimation?.let { restore ->
                    restore.setFloatValues(mLongPressAnimateValue, 0.0f)
                    restore.duration = mLongPressAnimateTime
                    restore.start()
                }
            }
        }
    }

    /**
     * Does nothing while a hide flag is set; a move-down requested during a move is deferred
     * through mIsEndDownAnim.
     */
    fun startUpstashHandleView(animateUp: Boolean) {
        if ((mState and FLAGS_HIDE) != 0) {
            return
        }
        if (animateUp) {
            if (!mIsTranslateYAniming) {
                mIsEndDownAnim = false
                translateYHandlerViewAnim()
            }
        } else if (!mIsTranslateYAniming) {
            mIsEndDownAnim = false
            resetTranslateYHandlerViewAnim()
        } else {
            mIsEndDownAnim = true
        }
    }

    fun translateYHandlerViewAnim() {
        // Lifts the handle 15 px above its burn-in offset over 200 ms, then runs any deferred
        // reset.
        val upAnim = ObjectAnimator.ofFloat(mStashedHandleView, LauncherAnimUtils.VIEW_TRANSLATE_Y, -15.0f + mLastBurnInProtectMove)
        upAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                mIsTranslateYAniming = false
                if (mIsEndDownAnim) {
                    resetTranslateYHandlerViewAnim()
                }
            }

            override fun onAnimationStart(animation: android.animation.Animator) {
                mIsTranslateYAniming = true
            }
        })
        upAnim.duration = UP_TRANSLATE_Y_DURATION
        upAnim.interpolator = Interpolators.MOVE_EASE_INTERPOLATOR
        upAnim.start()
    }

    override fun updateStateForSysuiFlags(systemUiStateFlags: Long) {
        super.updateStateForSysuiFlags(systemUiStateFlags)
        // Any bit of mask 576 in the system UI flags counts as a match.
        val sysuiFlagsMatched = (systemUiStateFlags and 576L).toInt() != 0
        val isInApp = !mActivity.isTransientTaskbar && mActivity.controllers.taskbarStashController.isInApp()
        // For a pinned taskbar in an app, a match shows the handle over the default 300 ms; no
        // match hides it at once with 0.
        if (isInApp && sysuiFlagsMatched) {
            onHandleViewVisibilitySwitchChange(FLAG_HIDE_IN_PINNED_MODE, false, true)
        } else if (isInApp) {
            onHandleViewVisibilitySwitchChange(FLAG_HIDE_IN_PINNED_MODE, true, true, 0L)
        }
    }

    /**
     * Insets are refreshed on every visibility change, while the window layout updates only in
     * gesture navigation and not on a fold screen in small-screen mode.
     */
    private fun onHandleViewVisibilityChange(newVisibility: Int) {
        DebugLog2.logBoolean("onHandleViewVisibilityChange visible: ", TAG, newVisibility == 0)
        mControllers.let { controllers ->
            val taskbarInsetsController = controllers.taskbarInsetsController
            taskbarInsetsController.onTaskbarWindowHeightOrInsetsChanged()
        }
        if (!AppFeatureUtils.isFoldScreen() || !mActivity.taskbarProfile.isSmallScreen()) {
            if (TaskbarUtils.getTaskbarActivityContext()?.isGestureNav == true) {
                mActivity.updateWindowLayout("onHandleViewVisibilityChange")
            }
        }
    }
}
