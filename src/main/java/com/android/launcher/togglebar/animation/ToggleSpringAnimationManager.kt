/*
 * Scales the hotseat and workspace through one shared scale target, using two lazily created
 * springs: an enter spring whose force can be retuned on each call and a recover spring with a
 * fixed force. springState links them: enterToggleStateWithSpring sets it to starting, the enter
 * spring's first update frame moves it to started and begins the TOGGLE_BAR state transition, and
 * the end listener moves it to end. Every update frame of either spring copies the workspace scale
 * onto the page indicator and the bottom search bar. When a spring ends, applyCellLayoutsAlpha
 * restores page visibility and, under state checks, resetTargetScale sets the scales back to 1.
 */
package com.android.launcher.togglebar.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import com.android.launcher.Launcher
import com.android.launcher.batchdrag.SpringForceFactory
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.CompatScaleTarget
import com.android.launcher3.anim.ripple.ItemsRippleAnimator
import com.android.launcher3.stack.view.Stack
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.SystemBarHelper

/**
 * Drives the spring scale of the workspace and hotseat when entering the toggle bar state
 * ([enterToggleSpringAnimScale]) and when recovering from it ([startRecoverScaleSpring]).
 */
class ToggleSpringAnimationManager(launcher: Launcher) {

    companion object {
        const val TAG = "ToggleSpringAnimationManager"

        const val SCALE_TOGGLE_BAR = 0.89f
        /**
         * Response and bounce pairs passed to SpringForceFactory; the FAST pair is the starting
         * setting of the shared enter force until setSpringForceArgs changes it.
         */
        const val FOLLOW_HAND_SCALE_RESPONSE = 0.15f
        const val FOLLOW_HAND_SCALE_BOUNCE = 0.15f
        const val FAST_SCALE_RESPONSE = 0.5f
        const val FAST_SCALE_BOUNCE = 0.4f

        /**
         * Values of springState; this class sets STARTING, STARTED and END in that order during an
         * enter, and DEFAULT again when the state transition is cancelled.
         */
        private const val STATE_DEFAULT = -1
        private const val STATE_STARTING = 1
        private const val STATE_STARTED = 2
        private const val STATE_END = 3

        /**
         * Fixed pair for the recover spring, applied once when that spring is created.
         */
        private const val RECOVERY_RESPONSE = 0.35f
        private const val RECOVERY_BOUNCE = 0f
    }

    var mLauncher: Launcher = launcher
    /**
     * This one object becomes the enter spring's force, so retuning it through setSpringForceArgs
     * changes the enter spring too.
     */
    private var mCOUISpringForce: COUISpringForce? =
        SpringForceFactory.createSpringForce(FAST_SCALE_RESPONSE, FAST_SCALE_BOUNCE).apply {
            // Reads mLauncher, which works because Kotlin runs property initializers in
            // declaration order and mLauncher is declared above; moving this property higher would
            // read it before it is assigned.
            this.i = LauncherState.TOGGLE_BAR.getWorkspaceScaleAndTranslation(mLauncher).scale
        }
    private var mToggleSpringAnimScale: COUISpringAnimation? = null
    private var mRecoverSpringAnimScale: COUISpringAnimation? = null
    /**
     * Keeps the end listener from the last enter call so the next call can hand it to `i` before
     * building a new one.
     */
    private var mEnterEndListener: COUIDynamicAnimation.OnAnimationEndListener? = null
    var springState = STATE_DEFAULT

    /**
     * Shared by both springs, so they drive the same hotseat and workspace scale; it is built at
     * construction, so the launcher's hotseat and workspace must already exist.
     */
    private val mScaleTarget = CompatScaleTarget(mLauncher.hotseat, mLauncher.workspace)

    /**
     * Only arms the enter: the switch to TOGGLE_BAR waits for the spring's first update frame, and
     * workSpaceSpringContinue stays true from here until a started spring ends.
     */
    fun enterToggleStateWithSpring(response: Float, bounce: Float, finalPosition: Float) {
        setSpringForceArgs(response, bounce)
        springState = STATE_STARTING
        mLauncher.toggleBarManager.workSpaceSpringContinue = true
        // The previous listener goes to `i` and the new one to `a` below, so mEnterEndListener
        // always refers to the one most recently added.
        mEnterEndListener?.let { enterToggleSpringAnimScale.i(it) }
        mEnterEndListener = object : COUIDynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(
                p0: COUIDynamicAnimation<*>,
                p1: Boolean,
                p2: Float,
                p3: Float
            ) {
                // The end listener is added on every enter call in place of the previous one, so
                // it acts only when the first frame has moved the state to STATE_STARTED and then
                // removes itself; an end before any frame leaves the state at STATE_STARTING and
                // keeps the listener until the next enter replaces it.
                if (springState == STATE_STARTED) {
                    mLauncher.toggleBarManager.workSpaceSpringContinue = false
                    springState = STATE_END
                    applyCellLayoutsAlpha()
                    // The scale snaps back to 1 only if the launcher has already returned to
                    // NORMAL while workSpaceScaling is false; otherwise the spring's final scale
                    // is kept.
                    if (mLauncher.isInState(LauncherState.NORMAL) && !mLauncher.toggleBarManager.workSpaceScaling) {
                        resetTargetScale()
                    }
                    enterToggleSpringAnimScale.i(this)
                }
            }
        }.also { enterToggleSpringAnimScale.a(it) }
        enterToggleSpringAnimScale.p(finalPosition)
    }

    /**
     * Created on first access and then cached; the force is the shared mCOUISpringForce, so
     * setSpringForceArgs must run before p for new arguments to apply.
     */
    val enterToggleSpringAnimScale: COUISpringAnimation
        get() {
            if (mToggleSpringAnimScale == null) {
                mToggleSpringAnimScale = COUISpringAnimation(
                    mScaleTarget, CompatScaleTarget.SCALE_TARGET
                ).apply {
                    this.A = mCOUISpringForce
                    this.k(0.002f)
                    // The scale sync runs on every frame, while the STARTING check lets only the
                    // first frame after an enter call start the state transition, so it begins
                    // once the spring has produced a frame.
                    this.b(COUIDynamicAnimation.OnAnimationUpdateListener { _, _, _ ->
                        syncPageIndicatorWithWorkspace()
                        syncBottomSearchWithWorkspace()
                        if (springState == STATE_STARTING) {
                            springState = STATE_STARTED
                            mLauncher.stateManager.goToToggleStateWithSpringStart(
                                LauncherState.TOGGLE_BAR, 0, object : AnimatorListenerAdapter() {
                                    // On cancel, springState returns to DEFAULT, so the enter end
                                    // listener, which acts only on STARTED, does nothing for this
                                    // run.
                                    override fun onAnimationCancel(animation: Animator) {
                                        enterToggleSpringAnimScale.c()
                                        // Reading this property creates the recover spring if it
                                        // did not exist yet.
                                        startRecoverScaleSpring.c()
                                        springState = STATE_DEFAULT
                                    }
                                })
                        }
                    })
                }
            }
            return mToggleSpringAnimScale!!
        }

    /**
     * Built once with the RECOVERY pair, which setSpringForceArgs does not touch; its end listener
     * is added only at creation and, unlike the enter listener, checks no springState.
     */
    val startRecoverScaleSpring: COUISpringAnimation
        get() {
            if (mRecoverSpringAnimScale == null) {
                mRecoverSpringAnimScale = COUISpringAnimation(
                    mScaleTarget, CompatScaleTarget.SCALE_TARGET
                ).apply {
                    this.A =
                        SpringForceFactory.createSpringForce(RECOVERY_RESPONSE, RECOVERY_BOUNCE)
                    this.k(0.002f)
                    this.b(COUIDynamicAnimation.OnAnimationUpdateListener { _, _, _ ->
                        syncPageIndicatorWithWorkspace()
                        syncBottomSearchWithWorkspace()
                    })
                    this.a(object : COUIDynamicAnimation.OnAnimationEndListener {
                        override fun onAnimationEnd(
                            p0: COUIDynamicAnimation<*>, p1: Boolean, p2: Float, p3: Float
                        ) {
                            // Page alpha is left as it is while a stack is open or the launcher is
                            // in ALL_APPS.
                            if (!Stack.isAnyStackOpen() && !mLauncher.isInState(LauncherState.ALL_APPS)) {
                                applyCellLayoutsAlpha()
                            }

                            // The status bar is shown again only if the launcher has not moved
                            // into TOGGLE_BAR or PAGE_PREVIEW by the time the spring ends.
                            if (!mLauncher.isInState(LauncherState.TOGGLE_BAR)
                                && !mLauncher.isInState(LauncherState.PAGE_PREVIEW)
                            ) {
                                SystemBarHelper.showStatusBar(mLauncher.window)
                            }

                            // Same reset rule as the enter end listener, plus no stack may be
                            // open.
                            if (mLauncher.isInState(LauncherState.NORMAL)
                                && !mLauncher.toggleBarManager.workSpaceScaling
                                && !Stack.isAnyStackOpen()
                            ) {
                                resetTargetScale()
                            }
                        }
                    })
                }
            }
            return mRecoverSpringAnimScale!!
        }

    /**
     * Sets the values directly, with no animation; the bottom search bar is not reset here,
     * although both sync methods scale it.
     */
    fun resetTargetScale() {
        mLauncher.workspace.scaleX = 1f
        mLauncher.workspace.scaleY = 1f

        mLauncher.workspace.pageIndicator.apply {
            this.scaleX = 1f
            this.scaleY = 1f
        }

        mLauncher.hotseat.apply {
            this.scaleX = 1f
            this.scaleY = 1f
        }
    }

    /**
     * Page indicator alpha is 0 when a folder is open or the state is PAGE_PREVIEW, else 1; then
     * every page becomes fully visible, except that in TOGGLE_BAR or PAGE_PREVIEW only visible
     * pages keep their items shown.
     */
    fun applyCellLayoutsAlpha() {
        val folder = AbstractFloatingView.getAnyFolder(mLauncher)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "applyCellLayoutsAlpha but workSpaceScaling, state:"
                        + " ${mLauncher.stateManager?.state}, mIsOpen = ${folder?.mIsOpen}"
            )
        }

        if (folder != null && folder.mIsOpen) {
            mLauncher.workspace.pageIndicator.alpha = 0f
        } else {
            val currentState = mLauncher.stateManager?.state
            if (currentState != LauncherState.PAGE_PREVIEW) { // 全屏预览态禁显
                mLauncher.workspace.pageIndicator.alpha = 1f
            } else {
                mLauncher.workspace.pageIndicator.alpha = 0f
            }
        }

        val currentPage = mLauncher.workspace.visiblePageIndices
        // Every workspace child is cast to CellLayout; a child of any other type throws
        // ClassCastException.
        for (i in 0..<mLauncher.workspace.childCount) {
            val cellLayout = mLauncher.workspace.getChildAt(i) as CellLayout
            // Since && binds tighter than ||, this reads (not TOGGLE_BAR and not PAGE_PREVIEW) or
            // visible. Example: in TOGGLE_BAR with pages 0 to 3 and visible indices 1 and 2, pages
            // 1 and 2 get item alpha 1 and pages 0 and 3 get 0; in NORMAL all four get 1.
            if (!mLauncher.isInState(LauncherState.TOGGLE_BAR) && !mLauncher.isInState(LauncherState.PAGE_PREVIEW) ||
                currentPage.contains(i)
            ) {
                cellLayout.shortcutsAndWidgets.alpha = 1f
            } else {
                cellLayout.shortcutsAndWidgets.alpha = 0f
            }
            cellLayout.alpha = 1f
        }
    }

    /**
     * Passes response to `d` and bounce to `a` on the shared enter force only; does nothing if
     * that force is null.
     */
    fun setSpringForceArgs(response: Float, bounce: Float) {
        mCOUISpringForce?.let {
            it.d(response)
            it.a(bounce)
        }
    }

    /**
     * Returns early if there is no workspace, no bottom view, or if ItemsRippleAnimator asks to
     * defer; otherwise copies the workspace scale and lets the workspace set the bar's pivot.
     */
    fun syncBottomSearchWithWorkspace() {
        val oplusWorkspace = mLauncher.workspace ?: return
        val mBottomBar = BottomSearchManager.getBottomView() ?: return

        if (ItemsRippleAnimator.shouldDeferNearbyRipplePinchSync(mBottomBar)) {
            return
        }

        mBottomBar.scaleX = oplusWorkspace.scaleX
        mBottomBar.scaleY = oplusWorkspace.scaleY
        oplusWorkspace.setPivotToScaleWithSelf(mBottomBar)
    }

    fun syncPageIndicatorWithWorkspace() {
        val oplusWorkspace = mLauncher.workspace ?: return
        val pageIndicator = oplusWorkspace.pageIndicator ?: return

        // As for the bottom bar, a deferred pinch sync skips both the scale copy and the pivot
        // update for this frame.
        if (ItemsRippleAnimator.shouldDeferPageIndicatorPinchSync(pageIndicator)) {
            return
        }

        pageIndicator.scaleX = oplusWorkspace.scaleX
        pageIndicator.scaleY = oplusWorkspace.scaleY
        oplusWorkspace.setPivotToScaleWithSelf(pageIndicator)
    }
}
