/*
 * Drives the workspace, page indicator and, when available, the hotseat through a launcher remote
 * animation, scaling and fading them from the animation progress and setting depth and blur
 * through the depth controller. createAnimatorListener decides once whether the hotseat joins
 * animateViews; until it runs, animateViews is null and update only touches depth and blur. When
 * the animation starts the views are hidden, unless this is a recents reverse scene or an
 * interrupted open/recents animation. When it ends, resetViews restores alpha and scale to 1 and
 * sets blur from the current launcher state, except in multi-open scenes or interrupted reverse
 * scenes.
 */
package com.oplus.quickstep.anim

import android.animation.Animator
import android.view.View
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.Hotseat
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherState.ALL_APPS
import com.android.launcher3.OplusHotseat
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.anim.RemoteAnimInterrupter
import com.android.launcher3.anim.RemoteAnimInterrupter.AnimationType.OPEN_ANIM
import com.android.launcher3.anim.RemoteAnimInterrupter.AnimationType.RECENT_ANIM
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.uioverrides.states.OplusDepthController
import com.android.launcher3.views.getDynamicBlurProgress
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.AnimationController.AnimationState.MULTI_OPEN
import com.oplus.quickstep.utils.AnimationController.AnimationState.MULTI_WAITING
import com.oplus.quickstep.utils.OplusAnimManager

class WorkspaceContentAnim(private var mLauncher: Launcher) : AbsLauncherContentAnim(mLauncher) {
    companion object {
        private const val TAG = "WorkspaceContentAnim"
    }

    /**
     * These views and the controller are fetched once in init and are never refreshed.
     */
    private var mWorkspace: OplusWorkspace
    private var mPageIndicator: View
    private var mHotseat: OplusHotseat
    private var mDepthController: OplusDepthController
    /**
     * Stays null until createAnimatorListener fills it.
     */
    private var animateViews: Array<View>? = null
    private var shouldAnimateWithHotseat: Boolean = false

    private fun getAnimateViews(shouldAnimateHotseat: Boolean): Array<View> {
        return if (shouldAnimateHotseat) arrayOf(
            mWorkspace, mPageIndicator, mHotseat
        ) else arrayOf(mWorkspace, mPageIndicator)
    }

    init {
        mWorkspace = mLauncher.workspace
        mPageIndicator = (mLauncher.workspace?.pageIndicator as OplusPageIndicator?) as View
        mHotseat = mLauncher.hotseat
        mDepthController = mLauncher.depthController
        // Force-finish the scroller of the recents view.
        mLauncher.getOverviewPanel<RecentsView<*, *>>().mScroller.forceFinished(true)
    }


    /**
     * Returns without restoring anything in two cases: a reverse recents scene whose open/recents
     * animation was interrupted, or a multi-window open or waiting state.
     */
    private fun resetViews() {
        val currentAnimState = OplusAnimManager.getAnimController().animState
        val isMultiSceneNotNeedReset = (currentAnimState == MULTI_OPEN
                || currentAnimState == MULTI_WAITING)
        LogUtils.d(
            TAG, "onEnd, mIsRecentReverseScene = $mIsRecentReverseScene, currentAnimState="
                    + currentAnimState + ", isMultiSceneNotNeedReset=" + isMultiSceneNotNeedReset
        )
        if (mIsRecentReverseScene && RemoteAnimInterrupter.INSTANCE.get().isInterruptAnimation(OPEN_ANIM, RECENT_ANIM)
                    || isMultiSceneNotNeedReset
        ) {
            return
        }
        setViewAlpha(1f, animateViews)
        setViewScale(1f, animateViews)
        // Blur is 0 while the workspace is switching into ALL_APPS; otherwise it is the current
        // state's blur, or 0 when there is no state.
        mDepthController.setBlurWithoutAnim(
            if (mLauncher.workspace.isSwitchingState && mLauncher.stateManager.state == ALL_APPS
            ) 0f else mLauncher.stateManager?.state?.getBlur(mLauncher) ?: 0f
        )
    }

    /**
     * The hotseat check runs on every call, so a hotseat already in views is still skipped if icon
     * alignment has started since then.
     */
    private fun setViewAlpha(alpha: Float, views: Array<View>?) {
        views?.forEach {
            if (TaskbarUtils.iconAlignmentAnimationRunningWithHotseat() && it is Hotseat) {
                // The hotseat is skipped while the icon alignment animation runs with it
            } else {
                it.alpha = alpha
            }
        }
    }

    private fun setViewScale(scale: Float, views: Array<View>?) {
        views?.forEach {
            if (TaskbarUtils.iconAlignmentAnimationRunningWithHotseat() && it is Hotseat) {
                // The hotseat is skipped while the icon alignment animation runs with it
            } else {
                LauncherAnimUtils.SCALE_PROPERTY.setValue(it, scale)
            }
        }
    }

    override fun createAnimatorListener(): NullableAnimatorListenerAdapter {
        // Snapshot taken once per listener; the hotseat is animated only if icon alignment was not
        // running with it at this moment.
        shouldAnimateWithHotseat = TaskbarUtils.iconAlignmentAnimationRunningWithHotseat().not()
        animateViews = getAnimateViews(shouldAnimateWithHotseat)
        LogUtils.d(
            TAG,
            "shouldAnimateHotseat:$shouldAnimateWithHotseat,viewSize=${animateViews?.size}"
        )
        return object : NullableAnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                LogUtils.d(TAG, "onStart, mIsRecentReverseScene = $mIsRecentReverseScene")
                // Any pending view reset is cancelled before the start logic runs.
                RemoteAnimInterrupter.INSTANCE.get().cancelResetView()
                if (mIsRecentReverseScene) {
                    return
                }
                // The drag layer is made fully visible and unscaled, even when the open/recents
                // animation was interrupted; only a reverse scene skips this.
                mLauncher.dragLayer?.alpha = 1f
                LauncherAnimUtils.SCALE_PROPERTY.setValue(mLauncher.dragLayer, 1f)
                if (RemoteAnimInterrupter.INSTANCE.get().isInterruptAnimation(
                        OPEN_ANIM,
                        RECENT_ANIM
                    )
                ) {
                    return
                }
                // Views stay hidden until the first update sets their alpha from progress.
                setViewAlpha(0.0f, animateViews)
            }

            override fun onAnimationEnd(animation: Animator) {
                resetViews()
            }
        }
    }

    override fun update(animProgress: Float, isReverse: Boolean) {
        val wsAnimProgress = getAnimParams(animProgress)
        // The parameters are computed first, but a frame whose direction no longer matches
        // mIsReversing is dropped before anything is applied.
        if (mIsReversing != isReverse) {
            LogUtils.w(TAG, "the reverse state is changed, abandoned this update")
            return
        }
        setViewScale(wsAnimProgress.scale, animateViews)
        setViewAlpha(wsAnimProgress.alpha, animateViews)

        // Applied directly on every frame; the same dynamic blur value drives both background blur
        // and icon blur.
        mDepthController.setDepthWithoutAnim(wsAnimProgress.depth)
        mDepthController.setBlurWithoutAnim(
            getDynamicBlurProgress(
                mLauncher, wsAnimProgress.blur
            )
        )
        mDepthController.setIconBlurWithoutAnim(
            getDynamicBlurProgress(
                mLauncher, wsAnimProgress.blur
            )
        )
    }

    /**
     * Blur and scale are both applied in update, so these overrides are left empty.
     */
    override fun updateBlur(animProgress: Float) {

    }

    override fun updateScale(animProgress: Float) {

    }


}
