package com.oplus.quickstep.gesture

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.Trace
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.LauncherJankManager
import com.android.common.util.OplusAppWidgetUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.TransitionJankTracker
import com.android.common.util.VRRServiceHelper
import com.android.launcher.Launcher
import com.android.launcher.backup.statistics.ResultLogger
import com.android.launcher3.BaseActivity
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.anim.radius.AnimationSceneForRadius
import com.android.launcher3.anim.radius.IconRadiusConfig
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.search.BreenoIndicatorAnimationRunner
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.RecentsModel
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.util.animation.RotationConversion
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.systemui.shared.panoramic.AnimationFlag
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil
import kotlin.jvm.internal.Ref

abstract class OplusBaseSwipeUpHandler<
        T : StatefulActivity<S>,
        Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>,
        S : BaseState<S>>

    : AbsSwipeUpHandler<T, Q, S>(), OplusRecentsViewImpl.OnApplyLoadPlanListener {

    private var isLandscape = false
    val TAG = "OplusBaseSwipeUpHandler#" + hashCode()
    var mAppToHomeAnimRecord: AnimationRecord? = null
    private var defferExecuteAnimation = false
    private var hasTaskViewOpeningAnim = false
    private var mAppTransitionManager: QuickstepTransitionManager? = null

    /**
     * Creates and animates a new RectFSpringAnim for swiping from an app.
     */
    private fun createAppToHomeAnimation(startProgress: Float,
                                         velocityPxPerMs: PointF,
                                         homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
                                         disableReverse: Boolean): CustomRectFSpringAnim {
        Trace.traceBegin(8L, "$TAG#createAppToHomeAnimation")
        // Cancels any pending float-window dodge so it cannot move windows during the home
        // animation.
        OplusExecutors.getUI_HELPER_EXECUTOR().handler.removeCallbacks(FlexibleWindowReflectManager.floatWindowDodgeRunnable)
        homeAnimationFactory.setHotseatClosingAppForTaskbar()
        VRRServiceHelper.INSTANCE.get().notifyLauncherEvent()
        val currentRectF = RectF()
        val compatCreator = mRemoteTargetHandles[0].transformParams
        val taskViewSimulator = mRemoteTargetHandles[0].taskViewSimulator

        val baseActivity: BaseActivity? = mActivityInterface.getCreatedActivity()
        taskViewSimulator.checkAndUpdateDeviceProfile(baseActivity?.deviceProfile)
        val unfilteredApps = mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps
        val panoramicApps = mRemoteTargetHandles[0].transformParams.targetSet.panoramicApps
        OplusAppWidgetUtils.updateAppWidgetBlurBg(false,
                homeAnimationFactory.workspaceView, (mActivity as? Launcher), false, false)

        val lastRunningAnimRecord = getLastRunningAnimRecord(true)
        val lastAnimRecord = getLastAnimRecord(true)
        val closeWindowRect = getClosingSourceWinBounds(unfilteredApps!!)
        val targetRect = homeAnimationFactory.windowTargetRect
        val displayRotation = mDeviceState.rotationTouchHelper.displayRotation
        val isFlexibleScene: Boolean = mAppToHomeAnimRecord?.isFlexibleWindowScene ?: false
        // A still-running flexible window starts from its visual bounds rather than the closing
        // app's bounds.
        val startWindowRect = lastRunningAnimRecord?.mFlexibleWindowInfo?.visualBounds ?: closeWindowRect
        val transformHelper = RectTransformHelper(startWindowRect, CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME)
        val transformParams = RectTransformHelper.TransformParams()
        transformParams.setOriginHeight(targetRect.height())
        transformParams.setOriginWidth(targetRect.width())
        transformParams.setMorphIcon(homeAnimationFactory.isMorphIcon)
        transformParams.setFlexibleWindowScene(isFlexibleScene)
        transformParams.setBreenoIndicator(homeAnimationFactory.isBreenoIndicator)
        transformHelper.getWindowCropStrategy(transformParams, targetRect,
                displayRotation, homeAnimationFactory.isWidget)
        transformHelper.initIconCropStrategy(transformParams, homeAnimationFactory.isWidget)
        mAppToHomeAnimRecord = homeAnimationFactory.createToHomeAnimRecord(compatCreator.targetSet, lastAnimRecord, transformParams.isCropHeight, false, null)
        // Display rotation matrix from app to home
        val windowToHomeMatrix = Matrix()
        val transformMatrix = Matrix()
        val workspaceRect = RectF()
        // Set by the fallback start-rect calculation and read by the animator listener at the end
        // of the animation. It stays false when an existing animation was connected.
        val isOnlyPanoramaTask = Ref.BooleanRef()
        if (LogUtils.isLoggableInfo()) LogUtils.i("", TAG, "createAppToHomeAnimation, startProgress = $startProgress")


        val cornerHelper = OplusDynamicSmoothCornerHelper(AnimationSceneForRadius.SWIPE_TO_HOME)
        cornerHelper.setWindowRadiusByScene(true, mActivity)
        val proportionalCorner: Float
        // With radius animation disabled, the window keeps its real corner only at the C animation
        // level and is square otherwise. With it enabled, the radius comes from the swipe-to-home
        // corner helper.
        proportionalCorner = if (LauncherAnimConfig.isDisableRadiu()) {
            if (AppFeatureUtils.isCAnimationLevelEnabled()) {
                LauncherRemoteAnimUtil.getWindowCorner(mActivity)
            } else {
                0.0f
            }
        } else {
            cornerHelper.startRadius
        }

        val scrollY = getDrawerSearchRecyclerViewScrollY(homeAnimationFactory)
        // home animation scroll offSetY
        if (scrollY != 0.0f) {
            targetRect.offset(0f, scrollY)
        }
        var anim: CustomRectFSpringAnim? = null
        // When an earlier app-to-home animation is still running, the new spring tries to continue
        // from it instead of restarting, so a repeated swipe does not jump. The rotation is
        // inverted so the factory can map the task's full rect back into window space.
        if (lastRunningAnimRecord != null) {
            taskViewSimulator.applyWindowToHomeRotation(windowToHomeMatrix)
            windowToHomeMatrix.invert(transformMatrix)
            homeAnimationFactory.applyTaskFullRect(transformMatrix)
            // Converts to portrait only when a task-view opening animation was in progress.
            anim = mAppToHomeAnimRecord!!.tryConnectExistingAnim(
                    lastRunningAnimRecord, targetRect, 0f,
                    (mActivity as? Launcher), if (hasTaskViewOpeningAnim) RotationConversion.TO_PORTRAIT else RotationConversion.NONE)
            anim?.setAsyncStart(homeAnimationFactory.isViewSupportAsync)
        }


        mAppTransitionManager?.setRecentAnimRecord(mAppToHomeAnimRecord)

        // Runs when there was no running record to join, or when joining it returned null. Both
        // matrices are reset because the connect path may already have filled them with the
        // window-to-home rotation and its inverse.
        if (anim == null) {
            // Fallback,
            windowToHomeMatrix.reset()
            transformMatrix.reset()
            isOnlyPanoramaTask.element = getAnimStartRectF(currentRectF, windowToHomeMatrix, transformMatrix,
                    startProgress, compatCreator, taskViewSimulator, homeAnimationFactory)
            anim = CustomRectFSpringAnim(currentRectF, targetRect, PointF(1f, 0f),
                    homeAnimationFactory.isViewSupportAsync)
            anim.setStartRadius(proportionalCorner)
            anim!!.setTracking(RectTransformHelper.getTracking(mDp.config().heightPx, targetRect))
        }
        if (homeAnimationFactory.isViewSupportAsync) {
            TransitionJankTracker.createAsyncThreadTracker(LauncherJankManager.JankScene.GO_HOME, anim)
        }

        // The spring never shrinks the window below 30% of the target width. E.g. a 200px-wide
        // target keeps the window at least 60px wide.
        anim!!.setMinWidth(targetRect.width() * 0.3f)
        val activity: BaseQuickstepLauncher? = (mActivity as? Launcher)
        if (activity != null) activity.getAppTransitionManager()?.setIsAppCloseAsyncAniRunning(homeAnimationFactory.isViewSupportAsync)

        if (homeAnimationFactory.canUseWorkspaceItemView()) {
            // Fling velocity is carried into the spring only when a workspace item view can
            // receive the window. Otherwise the spring starts from rest.
            initAnimStartVelocity(anim, velocityPxPerMs)
        } else {
            anim.setVelocity(0f, 0f, 0f, 0f, 0f)
        }
        if (homeAnimationFactory.isBreenoIndicator) {
            BreenoIndicatorAnimationRunner.entryStateAnimSkipEnd()
            BreenoIndicatorAnimationRunner.modifyRectFSpringAnimParams(anim)
            val multiAnimSet = mAppToHomeAnimRecord?.animatorSet
            if (multiAnimSet != null) {
                BreenoIndicatorAnimationRunner.setMLastMultiAnimSetId(multiAnimSet.animationId)
            }
        }

        // The wallpaper animation is treated specially when the closing windows are flexible, are
        // only panoramic tasks, or include no valid task at all.
        startWallpaperAnimation("app_exit", (isFlexibleScene
                || PanoramaUtil.isOnlyPanoramaTasks(compatCreator.targetSet)
                        || PanoramaUtil.noAnnyValidTask(compatCreator.targetSet)))

        val handler = taskViewSimulator.orientationState.orientationHandler
        val skipSeaScapeForCompactDisplay = handler == PagedOrientationHandler.SEASCAPE || handler == PagedOrientationHandler.LANDSCAPE
        // When interruption is not supported, reversing is turned off in seascape and landscape,
        // and the caller's flag is ignored.
        if (OplusAnimManager.supportInterruption()) {
            homeAnimationFactory.setReverseDisable(disableReverse)
        } else {
            homeAnimationFactory.setReverseDisable(skipSeaScapeForCompactDisplay)
        }
        homeAnimationFactory.setAnimation(anim)
        val closingWinRect = RectF()
        val startPosition = PointF()

        val activityAnimationToHome = homeAnimationFactory.createActivityAnimationToHome()
        // [0]: icon size, [1]: icon radius
        val iconAnimSize = floatArrayOf(mDp.icon().iconSizePx, -1f)



        iconAnimSize[0] = transformHelper.calculateIconSize(homeAnimationFactory.isCard,
                homeAnimationFactory.isWidget, homeAnimationFactory.isMorphIcon,
                homeAnimationFactory.isBreenoIndicator, transformParams, targetRect, mDp.icon())


        iconAnimSize[1] = cornerHelper.getIconRadius(mContext, homeAnimationFactory.workspaceView,
                iconAnimSize[0], mDp.icon().iconSizePx,
                IconRadiusConfig(
                        homeAnimationFactory.isCard,
                        homeAnimationFactory.isMorphIcon,
                        homeAnimationFactory.isBreenoIndicator,
                        homeAnimationFactory.isAS1x2QueryCard,
                        homeAnimationFactory.isOnePlusTwoCard,
                        homeAnimationFactory.isFolder,
                        homeAnimationFactory.animRecord?.mItemType)
        )
        LogUtils.i("", TAG, "getIconVisualSize:" + iconAnimSize[0] + ", radius:" + iconAnimSize[1] +
                ", homeAnimationFactory.isMorphIcon:" + homeAnimationFactory.isMorphIcon + ", wpView:" + homeAnimationFactory.workspaceView)
        // A synchronous animation cannot draw the floating icon wider than its landing rect, so
        // the icon size is clamped to the target width. Async views are left alone.
        if (!homeAnimationFactory.isViewSupportAsync
                && targetRect.width() < iconAnimSize[0]) {
            LogUtils.i("", TAG, "createAppToHomeAnimation: icon width greater than the float icon width")
            iconAnimSize[0] = targetRect.width()
        }

        (mActivity as? Launcher)?.getWorkspaceScrim()?.setIsOpeningIconBlur(false)
        mAppToHomeAnimRecord?.setMIsVerticalClip(transformParams.isVerticalClip)
        mAppToHomeAnimRecord?.setMIsClipFromLeftOrTop(transformParams.isClipFromLeftOrTop)
        mAppToHomeAnimRecord?.setMOriginWidth(transformParams.originWidth)
        mAppToHomeAnimRecord?.setMOriginHeight(transformParams.originHeight)
        mAppToHomeAnimRecord?.setMIsMorphIcon(transformParams.isMorphIcon)
        mAppToHomeAnimRecord?.setMFlexibleWindowInfo(lastRunningAnimRecord?.flexibleWindowInfo)
        if (!homeAnimationFactory.isViewSupportAsync) transformParams.setSurfaceTransactionApplier(compatCreator.applier)
        val createTransactionHelper = CreateTransactionHelper()
        // Swaps right and bottom so a landscape-shaped closing window is measured as if portrait
        // when the launcher is not landscape and the device is not a large display, or when the
        // launcher display differs from the device display. E.g. a closing rect (0, 0, 2400, 1080)
        // becomes (0, 0, 1080, 2400). The result only feeds the orientation corner calculation.
        val launcherPosition = if (!isLandscape && closeWindowRect.width() > closeWindowRect.height() && !ScreenUtils.isLargeDisplayDevice()
                || ScreenUtils.isLauncherDisplayDiffDeviceDisplay()) {
            val rect = RectF()
            rect[closeWindowRect.left, closeWindowRect.top, closeWindowRect.bottom] = closeWindowRect.right
            rect
        } else closeWindowRect

        cornerHelper.setRadiusByOrientation(false, transformHelper.calculateOrientationHandler(
                transformParams, homeAnimationFactory.isCard, false, displayRotation),
                launcherPosition, iconAnimSize[0], iconAnimSize[1])
        val isScaleShortcut = (homeAnimationFactory.workspaceView?.tag as? WorkspaceItemInfo)?.isShortcutFromFileManager ?: false
        // File-manager shortcuts are scaled instead of clipped, so they end with square corners.
        val endRadius = if (isScaleShortcut) 0f else cornerHelper.endRadius
        anim.setEndRadius(endRadius)


        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, " createAppToHomeAnimation: prepare"
                    + ", defferExecuteAnimation: " + defferExecuteAnimation
                    + ", targetRect: " + targetRect.toShortString()
                    + ", iconRadius: " + iconAnimSize[1] + ", winRadius: " + proportionalCorner
                    + ", iconSize: " + iconAnimSize[0] + ", endRadius: " + endRadius
                    + ", closeWindowRect: " + closeWindowRect
                    + ", rotation: " + displayRotation
                    + ", reverseEnable = " + homeAnimationFactory.isReverseEnable
                    + ", homeAnimationFactory.isViewSupportAsync: " + homeAnimationFactory.isViewSupportAsync
                    + ", handler: " + getOrientationHandler()
                    + ", lastTaskToHome:" + mGestureState.lastTaskTargetChangeToHome)
        }
        val liveTile = RectF(0f, 0f,
                mDp.config().widthPx.toFloat(), mDp.config().heightPx.toFloat())
        // The same break parameter is shared by the anim controller, the record and the update
        // listener, so an interruption seen by one is seen by all.
        val breakParam = RemoteAnimationTargetCompat.BreakParam()
        OplusAnimManager.getAnimController().setRecentsAnimBreakParam(breakParam)

        // set breakParam to mAppToHomeAnimRecord
        mAppToHomeAnimRecord?.setMBreakParam(breakParam)

        // A speech-assistant gesture with no target plays the cancel animation only when it starts
        // at zero progress. A positive start progress keeps the speech-assistant corner treatment
        // instead.
        val startedByGesture: Boolean = isSpeechAssistantNoTarget() && !OplusAnimManager.supportBreenoTransitionAnim()
        val shouldPlaySpeechCancelAnim = startedByGesture && startProgress == 0f
        val speechAssistantCorner = startedByGesture && startProgress > 0f

        // Special panoramic animation for SWIPE_TO_GONE and SWIPE_TO_EAR
        val panoramaAnimFlg = getPanoramicAnimFlag(panoramicApps!!)
        if (panoramaAnimFlg != null) {
            // Swiping panoramic windows away hides all flexible windows. Each task's thumbnail is
            // refreshed in the background, and the panorama views are cleared so recents reloads
            // the tasks rather than showing stale ones.
            mGestureState.isFlexibleAnimateToGone = panoramaAnimFlg == AnimationFlag.SWIPE_TO_GONE
            if (mGestureState.isFlexibleAnimateToGone) {
                PanoramicReflectUtil.notifyLikelyToHideAllFlexibleWindow()
                for (taskAnimationTarget in panoramicApps) {
                    ResultLogger.log(taskAnimationTarget?.taskId, "updateThumbnail when FlexibleAnimateToGone: ", TAG)
                    RecentsModel.INSTANCE.get(mActivity).thumbnailCache
                            .updateThumbnailInBackground(
                                    if (taskAnimationTarget != null) getRunningTasks(taskAnimationTarget)?.let { kotlin.collections.m_2.w(it) } else null, null)
                }
                mPanoramaLayout?.removeAllViews()
                if (mRecentsView != null && mRecentsView!!.isTaskValidated) {
                    mRecentsView?.mModel?.forceReloadedTasks()
                }
            }
            // Only the swipe-to-ear animation carries the finger's vertical velocity.
            // Swipe-to-gone starts from rest.
            val velocityY = if (panoramaAnimFlg == AnimationFlag.SWIPE_TO_EAR) getFlexibleWindowAnimYVelocity(velocityPxPerMs) else 0f
            anim.setFlexibleWindowAnimStartVel(velocityY)
            anim.initFlexibleWindowAnim(panoramaAnimFlg, panoramicApps)
        }
        // True for a bubble icon or a shortcut-container child whose item is neither 1x2 nor 2x1.
        // It is false when the tag is not an ItemInfo.
        val isOneHandCard = (homeAnimationFactory.workspaceView is OplusBubbleTextView
                || homeAnimationFactory.workspaceView?.parent is ShortcutContainer) &&
                ((homeAnimationFactory.workspaceView?.tag as? ItemInfo)?.let {
                    !it.hasGrid1x2()
                            && !it.hasGrid2x1()
                } ?: false)


        anim.setIsHomeSwipe(true)
        anim.addOnUpdateListener(AppToHomeUpdateListener(breakParam, this, transformParams, createTransactionHelper,
                anim, windowToHomeMatrix, workspaceRect, closeWindowRect, targetRect, shouldPlaySpeechCancelAnim,
                homeAnimationFactory, cornerHelper, liveTile, isFlexibleScene, transformHelper, startPosition,
                speechAssistantCorner, scrollY, closingWinRect, iconAnimSize, unfilteredApps, activityAnimationToHome))
        anim.addAnimatorListener(AppToHomeAnimatorListener(this, homeAnimationFactory, isOnlyPanoramaTask, anim,
                activityAnimationToHome, compatCreator, createTransactionHelper, transformHelper, unfilteredApps))

        // Register the recents anim to the anim controller
        mRecentsAnimationController?.let {
            OplusAnimManager.getAnimController().addRecentsAnim(anim, it, unfilteredApps)
        }
        Trace.traceEnd(8L)
        // Play the rect anim in the record's animator set
        mAppToHomeAnimRecord?.animatorSet?.play(anim)
        // The async-started flag is set only after the anim has been handed to the animator set.
        if (homeAnimationFactory.isViewSupportAsync) {
            compatCreator.applier?.setAsyncAnimStarted(true)
        }
        return anim
    }
}
