/*
 * Animates the launcher's drag layer, together with depth and blur, during app open and recent
 * transitions. The base class turns progress into params, and this class applies them: update,
 * updateScale and updateBlur set scale, alpha and blur each frame. The listener sets the starting
 * look when the animation starts, and resetViews restores the views when it ends. Start and end
 * both consult RemoteAnimInterrupter, so that an interrupted open or recent animation does not
 * reset views that the next animation still uses.
 */
package com.oplus.quickstep.anim

import android.animation.Animator
import android.view.View

import com.android.common.util.LauncherAnimConfig
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.Hotseat
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.anim.RemoteAnimInterrupter
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.uioverrides.states.OplusDepthController
import com.android.launcher3.views.getDynamicBlurProgress
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.OplusAnimManager

class DragLayerContentAnim(mLauncher: Launcher) : AbsLauncherContentAnim(mLauncher) {
    private val mLauncher: Launcher
    private val mDragLayer: OplusDragLayer?
    private val mDepthController: OplusDepthController

    companion object {
        private const val TAG = "DragLayerContentAnim"
        private const val ALPHA_MIN = 0.0f
    }

    init {
        this.mLauncher = mLauncher
        this.mDragLayer = mLauncher.dragLayer
        this.mDepthController = mLauncher.depthController
        // Any recents scroll still in progress is finished at once when this object is built.
        val recentsView = mLauncher.getOverviewPanel<RecentsView<*, *>>()
        recentsView.mScroller.forceFinished(true)
    }

    private fun setViewAlpha(alpha: Float, vararg views: View?) {
        for (view in views) {
            // While the pinned taskbar icon alignment animation runs, the Hotseat is left to it;
            // null views are skipped.
            if (TaskbarUtils.isPinnedIconAlignmentAnimRunning() && view is Hotseat)
                continue
            view?.alpha = alpha
        }
    }

    /**
     * Same Hotseat rule as setViewAlpha, applied through SCALE_PROPERTY.
     */
    private fun setViewScale(scale: Float, vararg views: View?) {
        for (view in views) {
            if (TaskbarUtils.isPinnedIconAlignmentAnimRunning() && view is Hotseat)
                continue
            view?.let {
                LauncherAnimUtils.SCALE_PROPERTY.setValue(it, scale)
            }
        }
    }

    override fun createAnimatorListener(): NullableAnimatorListenerAdapter {
        return object : NullableAnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                LogUtils.d(TAG, "onStart, mIsRecentReverseScene = $mIsRecentReverseScene")

                RemoteAnimInterrupter.INSTANCE.get().cancelResetView()
                // With a taskbar present, the workspace and page indicator go back to full scale
                // and alpha before the drag layer animates.
                if (TaskbarStateUtils.isTaskbarPresent()) {
                    setViewScale(
                        1f, mLauncher.workspace,
                        mLauncher.workspace?.pageIndicator as OplusPageIndicator?
                    )
                    setViewAlpha(
                        1f, mLauncher.workspace,
                        mLauncher.workspace?.pageIndicator as OplusPageIndicator?
                    )
                }
                // The drag layer starts at alpha 0 and scale 0.9 only for a forward animation that
                // does not interrupt another open or recent animation.
                if (!mIsRecentReverseScene && !RemoteAnimInterrupter.INSTANCE.get()
                        .isInterruptAnimation(
                            RemoteAnimInterrupter.AnimationType.OPEN_ANIM,
                            RemoteAnimInterrupter.AnimationType.RECENT_ANIM
                        )
                ) {
                    mLauncher.dragLayer?.alpha = ALPHA_MIN
                    LauncherAnimUtils.SCALE_PROPERTY.setValue(mLauncher.dragLayer, 0.9f)
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                resetViews()
            }
        }
    }

    override fun setReversing(isReverse: Boolean) {
        super.setReversing(isReverse)
        (mLauncher as? com.android.launcher.Launcher)?.workspaceScrim?.setIsOpeningIconBlur(
            isReverse
        )
    }

    override fun updateBlur(progress: Float) {
        // Background blur and icon blur take the same dynamic value derived from progress.
        mDepthController.setBlurWithoutAnim(getDynamicBlurProgress(mLauncher,
            getAnimParamBlur(progress)))
        mDepthController.setIconBlurWithoutAnim(getDynamicBlurProgress(mLauncher,
            getAnimParamBlur(progress)))
    }

    override fun updateScale(progress: Float) {
        setViewScale(
            getAnimParamScale(progress),
            mDragLayer
        )
    }

    private fun resetViews() {
        val currentAnimState = OplusAnimManager.getAnimController().animState
        // In the multi open or multi waiting state the views are left as they are.
        val isMultiSceneNotNeedReset =
            (currentAnimState == AnimationController.AnimationState.MULTI_OPEN
                    || currentAnimState == AnimationController.AnimationState.MULTI_WAITING)
        LogUtils.d(
            TAG, "onEnd, mIsRecentReverseScene = $mIsRecentReverseScene" +
                    ", currentAnimState=$currentAnimState" +
                    ", isMultiSceneNotNeedReset=$isMultiSceneNotNeedReset"
        )
        // A reversed recent scene that interrupts an open or recent animation also keeps the
        // views, leaving them to the interrupting animation.
        if ((mIsRecentReverseScene && RemoteAnimInterrupter.INSTANCE.get().isInterruptAnimation(
                RemoteAnimInterrupter.AnimationType.OPEN_ANIM,
                RemoteAnimInterrupter.AnimationType.RECENT_ANIM
            )) || isMultiSceneNotNeedReset
        ) {
            return
        }
        setViewAlpha(1f, mDragLayer)
        setViewScale(1f, mDragLayer)

        // Blur returns to the current state's blur, except while the workspace is switching into
        // ALL_APPS, where it is 0; a null state also gives 0.
        val blur =
            if (!mLauncher.workspace.isSwitchingState
                || mLauncher.stateManager.state != LauncherState.ALL_APPS
            ) {
                mLauncher.stateManager?.state?.getBlur(mLauncher)
            } else {
                0f
            } ?: 0f
        mDepthController.setBlurWithoutAnim(blur)
    }

    override fun update(progress: Float, isReversing: Boolean) {
        val params = getAnimParams(progress)
        // A frame computed for the other direction is dropped so it cannot undo the reversed
        // animation.
        if (mIsReversing != isReversing) {
            LogUtils.w(TAG, "the reverse state is changed, abandoned this update")
            return
        }
        setViewScale(params.scale, mDragLayer)
        var alpha = params.alpha

        // When the scrim supports icon blur, the drag layer stays opaque and only scale and blur
        // animate.
        alpha =
            if ((mLauncher as? com.android.launcher.Launcher)?.workspaceScrim?.isSupportIconBlur == true) 1f else alpha
        setViewAlpha(alpha, mDragLayer)
        // Depth is driven here only when the new wallpaper animation is off.
        if (!LauncherAnimConfig.isNewWallPaperAnimationEnable) {
            mDepthController.setDepthWithoutAnim(params.depth)
        }
        mDepthController.setBlurWithoutAnim(
            getDynamicBlurProgress(
                mLauncher,
                params.blur
            )
        )
        mDepthController.setIconBlurWithoutAnim(
            getDynamicBlurProgress(
                mLauncher,
                params.blur
            )
        )
    }
}
