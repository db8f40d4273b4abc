package com.oplus.quickstep.gesture

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Debug
import android.view.SurfaceControl
import com.android.common.config.BooleanLogHelper
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.capsule.CapsuleAnimationRecord
import com.android.launcher3.capsule.CapsuleManager
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.SmoothRoundedManager
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.ISwipeUpHandlerExt
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.quickstep.integration.ClientAnimationRecord
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.rapidreaction.SplitScreenData
import com.oplus.quickstep.rapidreaction.utils.OplusRapidReactionAnimator
import com.oplus.quickstep.rapidreaction.utils.OplusRapidReactionSpringAnim
import com.oplus.quickstep.rapidreaction.utils.RapidReactionSpringAnimParam
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.systemui.shared.panoramic.AnimationFlag

/**
 * Swipe-up handler that continues an animation already in flight instead of starting a new one,
 * and can shrink the running task into a minimized split window.
 */
abstract class OplusBaseSwipeUpHandler<T, Q, S> : AbsSwipeUpHandler<T, Q, S>, OplusRecentsViewImpl.OnApplyLoadPlanListener where T : StatefulActivity<S>?, Q : RecentsView<out StatefulActivity<*>?, out BaseState<*>?>?, S : BaseState<S>? {
    private var currentPreWindowCropRect: Rect
    internal var mBreakOpenAnimRecord: AnimationRecord? = null
    private var mAppTransitionManager: QuickstepTransitionManager? = null
    val TAG = StringBuilder().append("OplusBaseSwipeUpHandler").append("#").append(this.hashCode()).toString()
    private val mSwipeUpHandlerExt: ISwipeUpHandlerExt
    private var splitScreenData: SplitScreenData?
    var isLandscape: Boolean

    /**
     * Returns the first running animation record found, checked in a fixed priority order. The
     * order matters because several records can be running at once and only the first match is
     * returned. It returns null, and logs the callers, when none is found.
     */
    fun getLastRunningAnimRecord(toHome: Boolean, getIconSurface: Boolean, client: IBlockAnimClient?): AnimationRecord? {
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
        if (CapsuleManager.INSTANCE.capsuleAnimState.isBreakMergeState) {
            return CapsuleAnimationRecord(MultiAnimatorSet(CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME), null, null, null)
        }

        val mIntegrationRemoteAnimManager = IntegrationRemoteAnimManager.INSTANCE.get()
        mIntegrationRemoteAnimManager.runningOpenAnimRecord?.let {
            BooleanLogHelper.log("Found running client app open anim. getIconSurface=", TAG, getIconSurface)
            // Icon-surface reuse is skipped for simulated swipes to recents. The client open
            // record is still returned in that case.
            if (getIconSurface && !isSimulateToRecents) {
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
            if (it.isReverseToOpen && it.isRunning) {
                LogUtils.i("", TAG, "Found running recent reverse open animation.")
                return mAppTransitionManager?.recentAnimRecord
            }
        }
        // The global reverse-to-open flag alone is not enough. The close record's own spring must
        // also be reversing to open.
        if (OplusAnimManager.isReverseToOpenAnimRunning() && mAppTransitionManager?.appCloseAnimRecord?.isRectFSpringAnimRunning == true) {
            if (mAppTransitionManager?.appCloseAnimRecord?.animatorSet?.rectFSpringAnim?.isReverseToOpen == true) {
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

        mSwipeUpHandlerExt.isTaskLandscape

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
                val isFold = if (AppFeatureUtils.isFoldScreen()) OplusFoldStateHelper.isFold() else false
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

}
