/*
 * Builds and tracks the animators that scale, fade and blur the launcher's content while an app
 * opens or closes. createContentAnim returns a ValueAnimator that scales and fades either the
 * whole drag layer or only the workspace and its page indicator. createDepthAnim adds a depth,
 * blur and icon-blur animator to an AnimatorSet that the caller supplies. Both animators save
 * their progress in shared fields, so when the interrupt-scene flag is set, the next animator
 * resumes from 1 minus that progress. End listeners restore views and depth unless
 * mInterruptByOtherOpenOrClose is set, and advanceHideDragLayerIfNeed can fade the drag layer out
 * before any of this runs.
 */
package com.oplus.quickstep.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import com.android.common.config.ConfigLogger
import com.android.common.config.DebugLogger
import com.android.common.debug.LogUtils
import com.android.common.multiapp.MultiAppLogger
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.launcher.custom.OplusGameBounceUtils
import com.android.launcher.togglebar.ToggleBarAppTransitionManager
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusLauncherAnimUtils
import com.android.launcher3.OplusLauncherAppTransitionValueAnimator
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.RemoteAnimInterrupter
import com.android.launcher3.anim.light.AppLaunchAnimUtil
import com.android.launcher3.appedit.AppCustomizerManager
import com.android.launcher3.graphics.Scrim
import com.android.launcher3.states.OplusBaseLauncherState
import com.android.launcher3.views.getDynamicBlurProgress
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.OplusRectFSpringAnim
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager

/**
 * Launcher content anim factory
 */
class LauncherContentAnimFactory(private val mLauncher: BaseQuickstepLauncher) {

    companion object {
        private const val TAG = "LauncherContentAnimFactory"
        /**
         * Duration of the fade that brings the overview scrim progress back to 0 when a content
         * animation is created outside OVERVIEW.
         */
        private const val SCRIM_FADE_ANIM_DURATION = 350L
        /**
         * Content scales between 1 and this value, so an opening app shrinks the launcher to 90
         * percent and a closing app grows it back.
         */
        private const val MIN_SCALE = 0.9f
    }

    /**
     * Read once at construction. If the overview panel is not an OplusRecentsViewImpl this is
     * null, and every spring or drag check in isOverviewShowing evaluates to false.
     */
    private var mRecentsView: OplusRecentsViewImpl<*, *>? = mLauncher.getOverviewPanel() as? OplusRecentsViewImpl<*, *>

    /**
     * `&&` binds tighter than `||`, so a paused spring animation only counts when a recents drag
     * is also in progress. Either OVERVIEW, BACKGROUND_APP or a running spring animation is enough
     * on its own.
     */
    private fun isOverviewShowing(): Boolean {
        return (mLauncher.isInState(LauncherState.OVERVIEW)
                || mLauncher.isInState(LauncherState.BACKGROUND_APP)
                || mRecentsView?.springAnimToRecent == true
                || mRecentsView?.springAnimToRecentMotionPaused == true
                && mRecentsView?.recentAnimateDragging == true)
    }

    /**
     * Invoked on every content-animation frame, but only for an opening app. It is cleared when
     * that animation ends, so it has to be set again for each transition.
     */
    internal var mOnContentChangeListener: Runnable? = null
    /**
     * Holds the content animator from creation until its end listener clears it.
     * cancelLauncherContentAnim cancels it through this field.
     */
    internal var mLauncherViewAnim: ValueAnimator? = null
    private var mDepthAnim: ValueAnimator? = null
    private var advanceFadeDragLayerAnim: ObjectAnimator? = null
    /**
     * While true, end listeners skip restoring views and depth. It is cleared when a content
     * animator is built and when a depth animator ends.
     */
    internal var mInterruptByOtherOpenOrClose = false
    /**
     * When true, new content and depth animators start at 1 minus the last recorded progress
     * instead of at 0.
     */
    private var mInterruptScene = false
    private val mLauncherContentParam = AbsLauncherContentAnim.LauncherContentAnimParam()
    /**
     * Last animated value of the content animator. For example, if it stopped at 0.3, an
     * interrupt-scene animator starts at 0.7.
     */
    private var mContentAnimProgress = 0f
    private var mDepthAnimProgress = 0f
    /**
     * Fixed at construction. When the new wallpaper animation is enabled, depth is never written
     * by this class, but blur and icon blur still are.
     */
    private var mDepthAnimEnable = !LauncherAnimConfig.isNewWallPaperAnimationEnable()
    /**
     * Cancelled and cleared when a depth animation starts, so only one of the two drives the
     * launcher content.
     */
    internal var mSwipeUpToHomeAnim: OplusRectFSpringAnim? = null

    /**
     * Acts only in NORMAL state and only when not interrupted. Depth and blur are zeroed only when
     * no folder is open or an app is opening, while icon blur is zeroed in every case that passes
     * the first check. Invalidating the drag layer redraws it with the new blur.
     */
    internal fun resetDepth(isOpeningApp: Boolean) {
        LogUtils.d(TAG, "resetDepth, "
                + "isOpeningApp = " + isOpeningApp
                + " isInterrupt=" + mInterruptByOtherOpenOrClose
                + " launcherState=" + mLauncher.stateManager?.state)
        if (!mInterruptByOtherOpenOrClose && mLauncher.isInState(LauncherState.NORMAL)) {
            val depthController = mLauncher.getDepthController()
            val folder = AbstractFloatingView.getOpenFolder(mLauncher)
            if (folder == null || isOpeningApp) {
                if (mDepthAnimEnable) {
                    depthController.setDepthWithoutAnim(0f)
                }
                depthController.setBlurWithoutAnim(0f)
                mLauncher.getDragLayer().invalidate()
            }
            depthController.setIconBlurWithoutAnim(0f)
        }
    }

    /**
     * Resets RemoteAnimInterrupter, then restores scale and alpha to 1 on whichever target the
     * content animation drove. When the drag layer was the target, it is left untouched while the
     * overview is showing.
     */
    internal fun resetViews(animDragLayer: Boolean) {
        val isOverviewShowing = isOverviewShowing()
        MultiAppLogger.log("resetViews.animDragLayer=", animDragLayer, ", isOverviewShowing=",
                isOverviewShowing, TAG)
        RemoteAnimInterrupter.INSTANCE.get().reset()
        if (animDragLayer) {
            if (!isOverviewShowing) {
                setViewScale(1f, mLauncher.dragLayer)
                setViewAlpha(1f, mLauncher.dragLayer)
            }
        } else {
            setViewScale(1f, mLauncher.workspace, mLauncher.workspace.pageIndicator)
            setViewAlpha(1f, mLauncher.workspace, mLauncher.workspace.pageIndicator)
        }
    }

    /**
     * Null views are skipped.
     */
    private fun setViewAlpha(alpha: Float, vararg views: View?) {
        for (view in views) {
            view?.alpha = alpha
        }
    }

    private fun setViewScale(scale: Float, vararg views: View) {
        for (view in views) {
            LauncherAnimUtils.SCALE_PROPERTY.setValue(view, scale)
        }
    }

    /**
     * Returns null when a fade is already running, when the content animation type is WORKSPACE,
     * when the activity is not a Launcher, or when the drag layer is already transparent.
     * Otherwise it starts and returns a 200 ms linear fade of the drag layer to alpha 0.
     */
    fun advanceHideDragLayerIfNeed(mActivity: Activity): ObjectAnimator? {
        if (advanceFadeDragLayerAnim?.isRunning == true) {
            return null
        }
        val launcherContentAnimType = AbsLauncherContentAnim.getLauncherContentAnimType()
        if (launcherContentAnimType == LauncherContentAnimType.WORKSPACE) {
            return null
        }
        val launcher = mActivity as? Launcher
        if (launcher != null) {
            if (launcher.dragLayer.alpha == 0f) {
                return null
            }
            LogUtils.i("QuickStep", TAG, "advanceHideDragLayerIfNeed: Start hiding DragLayer.")
            val animator = ObjectAnimator.ofFloat(launcher.dragLayer, OplusLauncherAnimUtils.ALPHA, 0f).apply {
                duration = 200L
                interpolator = Interpolators.LINEAR
                addListener(object : AnimatorListenerAdapter() {
                    // Clearing the field on end lets a later call start a new fade, and resetting
                    // icon blur restores the workspace scrim.
                    override fun onAnimationEnd(animation: Animator) {
                        (mLauncher as? com.android.launcher.Launcher)?.workspaceScrim?.resetIconBlur()
                        advanceFadeDragLayerAnim = null
                    }
                })
            }
            advanceFadeDragLayerAnim = animator
            animator.start()
            return animator
        }
        return null
    }

    /**
     * Cancels only the animators that are running. On Android, cancel also delivers
     * onAnimationEnd, so the content animator's end listener still runs its reset logic.
     */
    fun cancelLauncherContentAnim() {
        val isViewAnimating = mLauncherViewAnim?.isRunning == true
        val isDepthAnimating = mDepthAnim?.isRunning == true
        val isAdvanceAnimating = advanceFadeDragLayerAnim?.isRunning == true
        LogUtils.i(TAG, "cancelLauncherContentAnim, isViewAnimating = $isViewAnimating, " +
                "isDepthAnimating = $isDepthAnimating")
        if (isViewAnimating) {
            mLauncherViewAnim?.cancel()
        }
        if (isDepthAnimating) {
            mDepthAnim?.cancel()
        }
        if (isAdvanceAnimating) {
            advanceFadeDragLayerAnim?.cancel()
        }
    }

    fun createContentAnim(isOpeningApp: Boolean): Animator {
        // The early fade is dropped only when closing, and the drag layer is set back to fully
        // opaque. When opening, the fade is left to continue.
        if (advanceFadeDragLayerAnim?.isRunning == true && !isOpeningApp) {
            LogUtils.i(TAG, "createContentAnim advanceHideDragLayerIfNeed cancel")
            advanceFadeDragLayerAnim?.cancel()
            mLauncher.dragLayer.alpha = 1f
        }
        // Outside OVERVIEW, any gesture toward recents is cancelled, and a visible overview scrim
        // fades to 0 over SCRIM_FADE_ANIM_DURATION.
        if (!mLauncher.isInState(LauncherState.OVERVIEW)) {
            mRecentsView?.cancelGestureToRecentAnimation()
            val mOverviewScrim = (mLauncher as? com.android.launcher.Launcher)?.recentContainer?.mOverviewScrim
            if (mOverviewScrim != null && mOverviewScrim.scrimProgress != 0f) {
                ObjectAnimator.ofFloat(mOverviewScrim, Scrim.SCRIM_PROGRESS, 0f)
                        ?.setDuration(SCRIM_FADE_ANIM_DURATION)?.start()
            }
        }
        var animDragLayer = true
        val dragLayer = mLauncher.dragLayer
        // The toggle-bar and light-animation branches return animators that are never stored in
        // mLauncherViewAnim, so cancelLauncherContentAnim cannot reach them.
        if (mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR)) {
            return ToggleBarAppTransitionManager.createLauncherContentAnim(false,
                    mLauncher as com.android.launcher.Launcher)
        }
        if (LauncherAnimConfig.isAppTransitionByLightAnim()) {
            return AppLaunchAnimUtil.getLightLauncherContentAnimation(dragLayer, isOpeningApp, MIN_SCALE, mLauncher, mLauncher.isInState(LauncherState.ALL_APPS))
        } else if (AppFeatureUtils.isSupportGameBounce() && OplusGameBounceUtils.getInstance().isGameOpenPackage(dragLayer.tag)) {
            // The game bounce package is cleared before returning, so only the next transition for
            // that package takes this branch.
            OplusGameBounceUtils.getInstance().resetGameBouncePackage()
            return AppLaunchAnimUtil.getLightLauncherContentAnimation(dragLayer, isOpeningApp, MIN_SCALE, mLauncher, mLauncher.isInState(LauncherState.ALL_APPS))
        }
        // Only the workspace is animated when no floating view of these types is open
        if (!LauncherAnimConfig.isAppTransitionByLightAnim()
                && mLauncher.isInState(LauncherState.NORMAL)
                && AbsLauncherContentAnim.getLauncherContentAnimType() == LauncherContentAnimType.WORKSPACE
                && AbstractFloatingView.getTopOpenViewWithType(mLauncher, 8388351) == null) {
            animDragLayer = false
        }
        // Without an interrupt scene the animator runs from 0 to 1. With one, for example after a
        // previous progress of 0.25, it runs from 0.75 to 1.
        val startValue = (if (mInterruptScene) 1 - mContentAnimProgress else 0).toFloat()
        val animator = ValueAnimator.ofFloat(startValue, 1f)
        animator.duration = OplusLauncherAppTransitionValueAnimator.getAppLaunchContentAnimDuration(
                isOpeningApp)
        animator.interpolator = OplusLauncherAppTransitionValueAnimator.getAppLaunchAnimInterpolator(
                isOpeningApp)
        val mAnimController = OplusAnimManager.getAnimController()
        val currentAnimState = mAnimController.animState
        // In these states an opening animation starts from the scale and alpha saved in
        // AbsLauncherContentAnim.mCurrentContentAnimParam rather than from 1, so it continues from
        // where the interrupted launcher content was.
        val isMultiInterruptScene = currentAnimState == AnimationController.AnimationState.MULTI_OPEN ||
                currentAnimState == AnimationController.AnimationState.CLOSE ||
                currentAnimState == AnimationController.AnimationState.MULTI_CLOSE ||
                mAnimController.isMultiLaunchForceFinish
        val params = AbsLauncherContentAnim.mCurrentContentAnimParam
        // When the workspace scrim supports icon blur, the drag layer keeps alpha 1 and only its
        // scale animates.
        val isSupportIconBlur = (mLauncher as? com.android.launcher.Launcher)?.workspaceScrim?.isSupportIconBlur
                ?: false
        // A newly built content animator starts out not interrupted. A later
        // setInterruptByOtherOpenOrClose call marks it before it ends.
        mInterruptByOtherOpenOrClose = false
        LogUtils.d(TAG, "createContentAnim, isOpeningApp = " + isOpeningApp + ", animDragLayer=" +
                animDragLayer + ", mInterruptScene=" + mInterruptScene +
                ", isMultiInterruptScene=" + isMultiInterruptScene + ", currentAnimState=" + currentAnimState +
                ", contentAnimParams=" + params)
        animator.addUpdateListener { animation: ValueAnimator ->
            if (!animation.isRunning) {
                return@addUpdateListener
            }
            var scale: Float
            var alpha: Float
            val animProgress = animation.animatedValue as Float
            mContentAnimProgress = animProgress
            // Utilities.mapRange interpolates from its second argument to its third. For example,
            // with a saved scale of 0.97 at progress 0.5, the scale becomes 0.935.
            if (isMultiInterruptScene && isOpeningApp) {
                scale = Utilities.mapRange(animProgress, params.scale, MIN_SCALE)
                alpha = Utilities.mapRange(animProgress, params.alpha, 0f)
            } else {
                // At progress 0.5 an opening app gives scale 0.95 and alpha 0.5. A closing app
                // also gives scale 0.95, but alpha rises from 0 toward 1.
                if (isOpeningApp) {
                    scale = Utilities.mapRange(animProgress, 1f, MIN_SCALE)
                    alpha = Utilities.mapRange(animProgress, 1f, 0f)
                } else {
                    scale = Utilities.mapRange(animProgress, MIN_SCALE, 1f)
                    alpha = Utilities.mapRange(animProgress, 0f, 1f)
                }
            }
            // The shared parameters are updated even on frames where the views are left alone, so
            // readers of contentAnimParam always see the latest computed values.
            mLauncherContentParam.scale = scale
            mLauncherContentParam.alpha = alpha
            if (animDragLayer) {
                // In OVERVIEW or BACKGROUND_APP the drag layer is not touched, and the frame
                // returns before the content change listener runs.
                if (mLauncher.isInState(LauncherState.OVERVIEW) ||
                        mLauncher.isInState(LauncherState.BACKGROUND_APP)) {
                    return@addUpdateListener
                }
                setViewScale(scale, dragLayer)
                setViewAlpha(if (isSupportIconBlur) 1f else alpha, dragLayer)
            } else {
                setViewScale(scale,
                        mLauncher.workspace, mLauncher.workspace.pageIndicator)
                setViewAlpha(alpha,
                        mLauncher.workspace, mLauncher.workspace.pageIndicator)
            }
            if (isOpeningApp) {
                mOnContentChangeListener?.run()
            }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                LogUtils.d(TAG, "Content view animation end, isOpeningApp = " + isOpeningApp +
                        ", mInterruptByOtherOpenOrClose=" + mInterruptByOtherOpenOrClose)
                // If not interrupted, views are reset at once. If an interrupted animation was
                // opening an app, the view and depth resets are deferred to RemoteAnimInterrupter.
                // If an interrupted animation was closing, nothing is reset.
                if (!mInterruptByOtherOpenOrClose) {
                    resetViews(animDragLayer)
                } else if (isOpeningApp) {
                    RemoteAnimInterrupter.INSTANCE.get().setDelayResetView(Runnable {
                        resetViews(animDragLayer)
                        // resetDepth re-checks the interrupt flag and the launcher state when the
                        // deferred runnable runs, not when it is queued.
                        resetDepth(true)
                    })
                }
                mOnContentChangeListener = null
                mLauncherViewAnim = null
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                // Starting a new content animation drops any deferred reset that is still pending,
                // so the reset cannot overwrite this animation's frames.
                RemoteAnimInterrupter.INSTANCE.get().cancelResetView()
            }
        })
        val view = if (animDragLayer) mLauncher.dragLayer else mLauncher.workspace
        // The layer-type listener is attached to the same view that this animation scales.
        animator.addListener(LauncherRemoteAnimUtil.createAnimListenerForLayerType(view))
        mLauncherViewAnim = animator
        return mLauncherViewAnim!!
    }

    fun createDepthAnim(isOpeningApp: Boolean, animatorSet: AnimatorSet): ValueAnimator? {
        // Because `&&` binds tighter than `||`, app edit mode only blocks the depth animation when
        // shell transitions are enabled.
        if (mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR) ||
                mLauncher.isInState(LauncherState.ALL_APPS) ||
                mLauncher.isInState(LauncherState.BACKGROUND_APP) ||
                LauncherAnimConfig.isAppTransitionByLightAnim() ||
                TaskViewCommonUtils.canGoBackToTaskView(mLauncher) ||
                AppCustomizerManager.getInstance().isShowAppEdit &&
                TaskAnimationManager.ENABLE_SHELL_TRANSITIONS) {
            return null
        }
        // The wallpaper animation is started even when the function later returns null because
        // depth and blur would not change.
        if (LauncherAnimConfig.isNewWallPaperAnimationEnable()) {
            if (isOpeningApp) {
                mLauncher.getDepthController().startWallpaperAnimation(
                        true, "app_launch")
            } else {
                mLauncher.getDepthController().startWallpaperAnimation(
                        false, "app_exit")
            }
        }
        val depthController = mLauncher.getDepthController()
        val openFolder = AbstractFloatingView.getOpenFolder(mLauncher)
        // An open folder forces the target depth and blur to 1. Otherwise the current launcher
        // state supplies them.
        val launcherDepth = if ((openFolder != null)) {
            1f
        } else {
            (mLauncher.stateManager.state as LauncherState).getDepth(mLauncher)
        }
        // Opening goes from the current depth, blur and icon blur up to 1. Closing goes from 1
        // down to the state's values, and icon blur falls to 0.
        val startDepth = if (isOpeningApp) depthController.getCurrentDepth() else 1f
        val endDepth = if (isOpeningApp) 1f else launcherDepth
        val launcherBlur = if ((openFolder != null)) {
            1f
        } else {
            (mLauncher.stateManager.state as LauncherState).getBlur(mLauncher)
        }
        val startBlur = if (isOpeningApp) depthController.getCurrentBlur() else 1f
        val endBlur = if (isOpeningApp) 1f else launcherBlur
        val startIconBlur = if (isOpeningApp) depthController.getCurrentIconBlur() else 1f
        val endIconBlur = if (isOpeningApp) 1f else 0f
        val isSupportIconBlur = (mLauncher as? com.android.launcher.Launcher)?.workspaceScrim?.isSupportIconBlur
                ?: false
        val animDuration = OplusLauncherAppTransitionValueAnimator.getAppLaunchDepthAnimDuration(
                mLauncher as? com.android.launcher.Launcher, isOpeningApp)
        if (LogUtils.isLogOpen()) {
            LogUtils.d(TAG, "createDepthAnim, isOpeningApp = " + isOpeningApp
                    + ", startDepth = " + startDepth + ", endDepth = " + endDepth
                    + ", startBlur = " + startBlur + ", endBlur = " + endBlur
                    + ", animDuration = " + animDuration
                    + ", isSupportIconBlur = " + isSupportIconBlur
                    + ", IconBlur = " + startIconBlur + "->" + endIconBlur)
        }
        // For example, opening while depth and blur are both already 1 yields no animator. Icon
        // blur is not part of this check.
        if (startDepth == endDepth && startBlur == endBlur) {
            return null
        }
        (mLauncher as? com.android.launcher.Launcher)?.workspaceScrim?.setIsOpeningIconBlur(isOpeningApp)
        // Resumes from 1 minus the last depth progress when an interrupt scene is set, the same
        // way the content animator does.
        val startValue = (if (mInterruptScene) 1 - mDepthAnimProgress else 0).toFloat()
        val animator = ValueAnimator.ofFloat(startValue, 1f)
        animator.duration = animDuration
        animator.interpolator = OplusLauncherAppTransitionValueAnimator.getAppLaunchAnimDepthInterpolator(
                isOpeningApp)
        animator.addUpdateListener { animation: ValueAnimator ->
            if (!animation.isRunning) {
                return@addUpdateListener
            }
            val animProgress = animation.animatedValue as Float
            mDepthAnimProgress = animProgress
            val depth = Utilities.mapRange(animProgress, startDepth, endDepth)
            val blur = Utilities.mapRange(animProgress, startBlur, endBlur)
            val iconBlur = Utilities.mapRange(animProgress, startIconBlur, endIconBlur)
            mLauncherContentParam.depth = depth
            mLauncherContentParam.blur = blur
            if (mDepthAnimEnable) {
                depthController.setDepthWithoutAnim(depth)
            }
            // Blur values pass through getDynamicBlurProgress before being applied. Depth is
            // applied directly.
            depthController.setBlurWithoutAnim(getDynamicBlurProgress(mLauncher, blur))
            depthController.setIconBlurWithoutAnim(getDynamicBlurProgress(mLauncher, iconBlur))
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                ConfigLogger.logWithValue(StringBuilder().append("Depth animation end, isOpeningApp = "), isOpeningApp, TAG)
                // Listeners fire in the order they were added, so resetDepth runs here before the
                // second listener clears the interrupt flag. An interrupted depth animation
                // therefore does not reset depth.
                resetDepth(isOpeningApp)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                ConfigLogger.logWithValue(StringBuilder().append("Depth animation start, isOpeningApp = "), isOpeningApp, TAG)
                // Starting a depth animation cancels and drops any swipe-up-to-home spring
                // animation that is still driving the launcher content.
                mSwipeUpToHomeAnim?.cancelLauncherContentAnim()
                mSwipeUpToHomeAnim = null
            }
        })
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // Clears the interrupt flag and the stored animator after the reset decision above
                // has been made.
                mInterruptByOtherOpenOrClose = false
                mDepthAnim = null
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        mDepthAnim = animator
        // The animator is only added to the caller's set. It runs when the caller starts that set.
        animatorSet.play(mDepthAnim)
        return mDepthAnim
    }

    /**
     * Returns the live parameter object, which both animators keep updating frame by frame, not a
     * copy.
     */
    val contentAnimParam: AbsLauncherContentAnim.LauncherContentAnimParam
        get() = mLauncherContentParam

    fun setInterruptByOtherOpenOrClose(interrupt: Boolean) {
        DebugLogger.log("setInterruptByOtherOpenOrClose, ", interrupt, TAG)
        mInterruptByOtherOpenOrClose = interrupt
    }

    /**
     * Read when createContentAnim or createDepthAnim builds its animator, so it must be set before
     * those calls to take effect.
     */
    fun setInterruptScene(interrupt: Boolean) {
        DebugLogger.log("setInterruptScene, ", interrupt, TAG)
        mInterruptScene = interrupt
    }

    /**
     * The runnable is called on each opening-app content frame and is cleared when the content
     * animation ends.
     */
    fun setOnContentChangeListener(runnable: Runnable?) {
        LogUtils.i(TAG, "setOnContentChangeListener: runnable=$runnable")
        mOnContentChangeListener = runnable
    }

    fun setSwipeToHomeAnimation(swipeToHome: OplusRectFSpringAnim?) {
        mSwipeUpToHomeAnim = swipeToHome
    }

    interface IAnimListenerToken {
        var listenerToken: Int
    }
}
