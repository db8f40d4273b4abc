package com.android.launcher3.anim

import android.animation.Animator
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.compose.runtime.h1_2
import androidx.room.h_2
import com.android.common.util.AppFeatureUtils
import com.android.common.util.IndexLogger
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.Utilities
import com.android.launcher3.ViewStateHelper
import com.android.launcher3.anim.light.AppLaunchAnimUtil
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.RemoteTargetGluer
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.util.animation.RotationConversion
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.convertPortraitRectToLandscapeIfNeed
import com.oplus.quickstep.utils.shouldCorrectRotation
import com.oplus.systemui.shared.panoramic.AnimationFlag
import kotlin.math.min

open class OplusLauncherAppTransitionHelper() : OplusBaseAppTransitionHelper() {
    companion object {

        @JvmStatic
        fun hasParent(view: View?): Boolean {
            return if (view == null) {
                false
            } else if (view is BigFolderItemIcon) {
                view.parentFolderIcon != null
            } else {
                view.parent != null
            }
        }
    }

    fun createToRecentsAnimRecord(
        breakOpenAnimRecord: AnimationRecord?,
        runningTaskView: TaskView?,
        remoteTargetHandles: Array<RemoteTargetGluer.RemoteTargetHandle>?,
        appToHomeWindowMapping: Matrix?,
        recentsAnimationController: RecentsAnimationController?,
        isFullScreenAppHidden: Boolean,
        recentsView: LauncherRecentsView?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>
    ): ToRecentsAnimationRecord? {
        // Only the first remote target handle drives this animation; an empty array would throw
        // here, since only a null array is handled.
        val handle = if (remoteTargetHandles != null) remoteTargetHandles[0] else null
        // Without a simulator or transform params there is no geometry to animate from or to, so
        // the record is not created and callers receive null.
        if (handle == null || handle.taskViewSimulator == null || handle.transformParams == null) {
            LogUtils.e(
                "OplusLauncherAppTransitionHelper",
                "createToRecentsAnimRecord failed, firstRemoteTargetHandle is NULL!"
            )
            return null
        }
        if (recentsAnimationController == null) {
            LogUtils.e(
                "OplusLauncherAppTransitionHelper",
                "createToRecentsAnimRecord failed, recentsAnimationController is NULL!"
            )
            return null
        }
        val taskViewSimulator = handle.taskViewSimulator
        val transformParams = handle.transformParams
        val thumbnailPosition = RectF(taskViewSimulator.mThumbnailPosition)
        // Map the thumbnail rect with the inverse of the window-to-home rotation
        val toDisplayWindowMapping = RectF(thumbnailPosition)
        // This matrix maps the recents (home) frame to the display window frame; its inverse is
        // used each frame to bring rects back into recents coordinates.
        val recentsToDisplayWindowMatrix = Matrix()
        taskViewSimulator.applyWindowToHomeRotation(recentsToDisplayWindowMatrix)
        if (appToHomeWindowMapping != null) {
            // The caller's matrix is overwritten, not combined: it ends up holding the inverse of
            // the window-to-home rotation.
            appToHomeWindowMapping.reset()
            recentsToDisplayWindowMatrix.invert(appToHomeWindowMapping)
            appToHomeWindowMapping.mapRect(toDisplayWindowMapping)
        }
        val displayToRecentsMatrix = Matrix()
        recentsToDisplayWindowMatrix.invert(displayToRecentsMatrix)
        val taskViewRadiusWeight = taskViewSimulator.currentFullscreenParams.mCurrentTaskViewWeight
        // The spring's current radius is read here but not used; the start radius below comes from
        // the task view simulator instead.
        breakOpenAnimRecord?.animatorSet?.rectFSpringAnim?.currentRadius
        val appToRecentAnimSet: MultiAnimatorSet =
            MultiAnimatorSet(CustomRectFSpringAnim.AnimType.SWIPE_TO_RECENTS)
        val apps = transformParams.targetSet
        val toRecentsAnimRecord = ToRecentsAnimationRecord(
            appToRecentAnimSet,
            apps,
            runningTaskView
        )
        // The set is registered with the transition manager before any animator is played into it.
        mLauncher.appTransitionManager?.recordTransition(appToRecentAnimSet)
        // Get start params for appToRecentRectSpringAnim
        val startRectSpring = breakOpenAnimRecord?.animatorSet?.rectFSpringAnim?.currentRectF
        // Start rect priority: the live rect of an interrupted open animation, then the
        // simulator's current rect if its layout is valid and non-empty, then the closing app
        // window bounds.
        val rectF: RectF?
        if (startRectSpring != null) {
            rectF = startRectSpring
        } else {
            if (handle.taskViewSimulator.isLayoutValid == true && !handle.taskViewSimulator.getCurrentRect().isEmpty()) {
                rectF = handle.taskViewSimulator.getCurrentRect()
            } else {
                rectF = AppLaunchAnimUtil.getClosingSourceWinBounds(
                    transformParams.targetSet.unfilteredApps,
                    mDeviceProfile
                )
            }
        }

        // Get end params for appToRecentRectSpringAnim
        val quickSnapRect = updateToRecentEndTarget(
            toRecentsAnimRecord,
            runningTaskView,
            handle,
            recentsView
        )
        val quickSnapLandscapeRect = RectF(quickSnapRect)
        // The end rect is taken in portrait and converted, matching the TO_LANDSCAPE conversion
        // passed when connecting an existing animation.
        quickSnapLandscapeRect.convertPortraitRectToLandscapeIfNeed()
        val scaleRatio: Float
        // A hidden full-screen app in grid recents animates to zero scale so it shrinks away
        // instead of landing on a thumbnail.
        if (isFullScreenAppHidden && recentsView != null && recentsView.isGrid) {
            scaleRatio = 0.0f
        } else {
            scaleRatio = 1.0f
        }
        // Reuses the interrupted open animation when possible so the window continues from its
        // current motion; null means a fresh spring is built below.
        var appToRecentRectSpringAnim = toRecentsAnimRecord.tryConnectExistingAnim(
            breakOpenAnimRecord,
            quickSnapLandscapeRect,
            scaleRatio,
            mLauncher,
            RotationConversion.TO_LANDSCAPE
        )
        val startRadiusRect = taskViewSimulator.currentCornerRadius
        val endRadiusRect = taskViewSimulator.getFullScreenAppToRecentEndRadius(runningTaskView)
        if (appToRecentRectSpringAnim == null) {
            val scales: PointF

            if (isFullScreenAppHidden && recentsView != null && recentsView.isGrid) {
                scales = PointF(0.0f, 0.0f)
            } else {
                scales = PointF(1.0f, 1.0f)
            }
            // rectF is never null here in practice, because every branch above assigns it.
            appToRecentRectSpringAnim =
                CustomRectFSpringAnim(rectF!!, quickSnapLandscapeRect, scales, !CommonSettingsValueProxy.isStackLayout)
            // Only a fresh spring gets the simulator's start radius; a connected one keeps its own
            // current radius.
            appToRecentRectSpringAnim.setStartRadius(startRadiusRect)
        } else {
            // In stack layout the spring does not start asynchronously, for both new and reused
            // springs.
            appToRecentRectSpringAnim.isAsyncStart = !CommonSettingsValueProxy.isStackLayout
        }
        appToRecentRectSpringAnim.setEndRadius(endRadiusRect)
        appToRecentRectSpringAnim.isTaskViewRect = true
        val createTransactionHelper = CreateTransactionHelper()
        val rectTransformHelper =
            RectTransformHelper(thumbnailPosition, CustomRectFSpringAnim.AnimType.SWIPE_TO_RECENTS)
        val surfaceParams = RectTransformHelper.TransformParams()
        // Async springs apply transactions elsewhere, so a view-bound applier is only attached for
        // synchronous ones.
        if (recentsView != null && !appToRecentRectSpringAnim.isAsyncAnim) {
            surfaceParams.surfaceTransactionApplier = SurfaceTransactionApplier(recentsView)
        }
        // Clip direction and origin size are carried over from the open animation so the window
        // clip stays continuous across the interruption.
        if (breakOpenAnimRecord != null) {
            surfaceParams.verticalClip = breakOpenAnimRecord.mIsVerticalClip
            surfaceParams.clipFromLeftOrTop = breakOpenAnimRecord.mIsClipFromLeftOrTop
            surfaceParams.originWidth = breakOpenAnimRecord.mOriginWidth
            surfaceParams.originHeight = breakOpenAnimRecord.mOriginHeight
            surfaceParams.setTaskView(breakOpenAnimRecord.mIsTaskView)
        } else {
            surfaceParams.setTaskView(true)
        }
        surfaceParams.usePassedWindowCornerWeight = true
        val curDisplayWindowRectF = RectF()
        val oplusLauncherRadiusWeightHelper = OplusLauncherRadiusWeightHelper()
        val issStackLayout = CommonSettingsValueProxy.isStackLayout
        val shouldConvertRectF = shouldCorrectRotation(taskViewSimulator)
        val cropF = RectF()
        appToRecentRectSpringAnim.initFlexibleWindowAnim(
            AnimationFlag.SWIPE_TO_TILE,
            transformParams.targetSet.panoramicApps
        )
        // Computed once before any frame so every update compares against the same starting
        // intersection state.
        val taskViewIsIntersectingWithStart =
            alignThumbnailViewOnFrame(
                recentsView,
                runningTaskView,
                false,
                rectF,
                issStackLayout,
                false
            )
        appToRecentRectSpringAnim.addOnUpdateListener(object : CustomRectFSpringAnim.OnAnimUpdateListener {
            override fun onUpdate(
                curRectF: RectF,
                progress: Float,
                radio: Float,
                radius: Float,
                alpha: Float,
                blur: Float
            ) {
                // Frames are dropped while the swipe handler intercepts; no surface transaction is
                // made for them.
                if (interceptUpdateToRecentAnim(swipeUpHandler)) return
                cropF.set(curRectF)
                if (shouldConvertRectF) {
                    // When rotation must be corrected the spring rect is first taken into recents
                    // space, then mapped to display space below.
                    displayToRecentsMatrix.mapRect(cropF)
                }
                recentsToDisplayWindowMatrix.mapRect(curDisplayWindowRectF, cropF)
                val appToRecentAnimSurfaceTransaction =
                    createTransactionHelper.createSurfaceTransaction()
                val scale = rectTransformHelper.calculateWindowScale(
                    surfaceParams,
                    curDisplayWindowRectF
                )
                // While reversing to open with dimming on, only alpha is updated; e.g. progress
                // 0.8 gives 1 - 0.8 = 0.2, inside 0..0.5, so alpha is 1 - 0.2 / 0.5 = 0.6, and
                // alpha reaches 0 once progress falls to 0.5.
                if (toRecentsAnimRecord.dimOutRectAnimTarget &&
                    (appToRecentRectSpringAnim as CustomRectFSpringAnim).isReverseToOpen()
                ) {
                    // Fade the window out while the animation reverses to open
                    val alpha = Utilities.mapBoundToRange(
                        1.0f - progress,
                        0.0f,
                        min(0.5f, 1.0f),
                        1.0f,
                        0.0f,
                        LinearInterpolator()
                    )
                    surfaceParams.alpha = alpha
                } else {
                    surfaceParams.progress = progress
                    // The window corner weight moves from the simulator's weight captured at
                    // creation toward its end value as progress grows.
                    surfaceParams.windowRadiusWeight =
                        oplusLauncherRadiusWeightHelper.updateRadiusWeightByProgress(
                            progress,
                            taskViewRadiusWeight,
                            1.1f
                        )
                    surfaceParams.scale = scale
                    surfaceParams.alpha = alpha
                    surfaceParams.radius = radius
                    surfaceParams.baseAppRadius = radius
                    surfaceParams.radio = radio
                    surfaceParams.x = curDisplayWindowRectF.left
                    surfaceParams.y = curDisplayWindowRectF.top
                    surfaceParams.backgroundBlur = blur
                    if ((appToRecentRectSpringAnim as CustomRectFSpringAnim).isReverseToOpen()) {
                        surfaceParams.setTaskView(true)
                    }

                    // cropF is reused: it now holds the display rect, mapped back to recents space
                    // for the stack intersection check.
                    cropF.set(curDisplayWindowRectF)
                    if (shouldConvertRectF) {
                        displayToRecentsMatrix.mapRect(cropF)
                    }
                    checkIntersectionForStackToRecents(
                        surfaceParams,
                        issStackLayout,
                        recentsView,
                        runningTaskView,
                        cropF,
                        taskViewIsIntersectingWithStart
                    )
                }
                rectTransformHelper.applySurfaceParams(
                    surfaceParams,
                    transformParams.targetSet.unfilteredApps,
                    1,
                    appToRecentAnimSurfaceTransaction,
                    null,
                    curDisplayWindowRectF
                )
            }
        })

        val launchTaskViews = QuickstepTransitionManager.getLaunchTaskViewsCompat(
            mLauncher,
            transformParams.targetSet,
            1
        )
        toRecentsAnimRecord.launchTaskViews = launchTaskViews
        val allLaunchTaskViews = launchTaskViews.allViews
        // Hide all launched task views during a simulated panoramic slide to recents
        if (PanoramaUtil.supportPanoramic() && swipeUpHandler.getGestureState().isSimulateSlideToRecents) {
            val panoramaLaunchTaskViews = launchTaskViews.panoramaTaskList
            if (!panoramaLaunchTaskViews.isEmpty() && !AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                for (taskView in allLaunchTaskViews) {
                    ViewStateHelper.setVisibilityAndAlpha(
                        taskView,
                        View.INVISIBLE,
                        0f
                    )
                }
            }
        }

        appToRecentRectSpringAnim.addAnimatorListener(
            CreateToRecentsAnimRecordListener(
                swipeUpHandler,
                launchTaskViews,
                allLaunchTaskViews,
                toRecentsAnimRecord,
                recentsView
            )
        )
        appToRecentAnimSet.addListener(object : NullableAnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // A missing record gets -1 so the id match fails when no record is current.
                val toRecentsAnimRecordAnimId = mToRecentsAnimRecord?.animationId ?: -1
                val listenerAnimId = getAnimationId()
                // An end callback from an older set is ignored so it cannot clear or reset state
                // that belongs to a newer record.
                if (!OplusAnimManager.matchAnimationId(
                        toRecentsAnimRecordAnimId,
                        listenerAnimId
                    )
                ) {
                    IndexLogger.logIds(
                        toRecentsAnimRecordAnimId,
                        listenerAnimId,
                        "toRecentsAnimSet listener onEnd, anim id not match. toRecentsAnimRecordAnimId:",
                        ", listenerAnimId:",
                        "OplusLauncherAppTransitionHelper"
                    )
                    return
                }
                LogUtils.i(
                    "OplusLauncherAppTransitionHelper",
                    "toRecentsAnimSet listener onEnd"
                )
                if (recentsView != null) {
                    val runningTaskViewAlignAnimator =
                        recentsView.getRecentInterruptSpringCtrl()?.runningTaskViewAlignAnimator
                    if (runningTaskViewAlignAnimator != null && !runningTaskViewAlignAnimator.isRunning) {
                        // Alignment is left alone while the user is still dragging the running
                        // task in recents.
                        if (!(recentsView.isInAppToRecentsDraggingState && recentsView.runningTaskIndex == recentsView.indexOfChild(
                                runningTaskView
                            ))
                        ) {
                            if (runningTaskView != null) {
                                runningTaskView.resetAlignmentParams()
                            }
                        }
                    }
                }
                // Only the current record is cleared; lastToRecentsAnimRecord keeps the reference.
                mToRecentsAnimRecord = null
            }
        })
        appToRecentAnimSet.play(appToRecentRectSpringAnim)
        // Interrupt spring parameters are set after play() because rectFSpringAnim is only
        // available once the spring is in the set.
        appToRecentAnimSet.rectFSpringAnim?.animParams =
            RecentInterruptAnimConfig.InterruptSceneSet.get(true).appToRecent.windowAnimParams
        val remoteAnimTargetGroup = toRecentsAnimRecord.animTaskTargets
        // Without remote animation targets the spring is not registered with the animation
        // controller.
        if (remoteAnimTargetGroup != null) {
            OplusAnimManager.getAnimController().addRecentsAnim(
                appToRecentRectSpringAnim,
                recentsAnimationController,
                remoteAnimTargetGroup,
                false
            )
        }
        // Stored before returning so the end listener's id check compares against this record.
        mToRecentsAnimRecord = toRecentsAnimRecord
        lastToRecentsAnimRecord = toRecentsAnimRecord
        val allLaunchTaskViewsCount = allLaunchTaskViews.size
        val builder = StringBuilder("createToRecentsAnimRecord. breakOpenAnimRecord:")
        builder.append(breakOpenAnimRecord)
        builder.append(", runningTaskView:")
        builder.append(runningTaskView)
        builder.append(", isFullScreenAppHidden:")
        h1_2.b(
            allLaunchTaskViewsCount,
            ", allLaunchTaskViews:",
            ", isStartRectIntersecting:",
            builder,
            isFullScreenAppHidden
        )
        h_2.a("OplusLauncherAppTransitionHelper", builder, taskViewIsIntersectingWithStart)
        return toRecentsAnimRecord
    }

}
