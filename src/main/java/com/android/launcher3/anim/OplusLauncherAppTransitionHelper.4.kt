package com.android.launcher3.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.appwidget.AppWidgetHostView
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppLaunchRespondTracker
import com.android.common.util.IconUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.LauncherJankManager
import com.android.common.util.OplusAppWidgetUtils
import com.android.common.util.PlatformLevelUtils
import com.android.common.util.TransitionJankTracker
import com.android.launcher.Launcher
import com.android.launcher3.LauncherAnimationRunner
import com.android.launcher3.LauncherRootView
import com.android.launcher3.OplusLauncherRootView
import com.android.launcher3.anim.iconsurfacemanager.IconHolder
import com.android.launcher3.anim.light.Utils
import com.android.launcher3.anim.radius.AnimationSceneForRadius
import com.android.launcher3.anim.radius.IconRadiusConfig
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.groupcard.GroupCardUtil
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.morphicon.IMorphIconView
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.shortcuts.DeepShortcutView
import com.android.launcher3.util.DisplayController
import com.android.launcher3.views.FloatingIconView
import com.android.launcher3.views.OplusFloatingIconView
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.IconLayerUpdater
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager
import com.oplus.quickstep.gesture.TransitionManager
import com.oplus.quickstep.integration.IntegrationRemoteAnimUtil
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.systemui.shared.panoramic.AnimationFlag
import com.oplus.systemui.shared.system.RemoteScene

open class OplusLauncherAppTransitionHelper : OplusBaseAppTransitionHelper() {


    private var mAppTransitionAnim: CustomRectFSpringAnim? = null

    fun startAppLaunchWindowAnim(
        view: View?,
        targets: RemoteAnimationTargets?,
        windowTargetBounds: Rect,
        appTargetsNotTranslucent: Boolean,
        rotationChange: Int,
        multiAnimatorSet: MultiAnimatorSet,
        result: LauncherAnimationRunner.AnimationResult?,
        preLoadIconSurfaceRecordId: Int,
        packageName: String?
    ) {
        // A second launch arriving while a pre-start animation runs is dropped only when it
        // carries no app targets; any pending thumb surface is released first so it is not left on
        // screen.
        if (OplusAnimManager.getAnimController().isPreStartAnimRunning && targets?.allApps == null) {
            ThumbSurfaceControlUtils.forceReleaseThumbSurfaceIfNeeded()
            LogUtils.w("OplusLauncherAppTransitionHelper", "preStartAnim is running ignore startAppLaunchWindowAnim ")
            return
        }
        // Marks the pre-start animation as running before any setup, so a concurrent target-less
        // call made during this setup is rejected by the check above.
        OplusAnimManager.getAnimController().isPreStartAnimRunning = true
        countStartApp(view)
        // The animator set is registered as the launch set only for the target-less pre-start
        // path; a call with targets reuses whatever set is already recorded.
        if (targets?.allApps == null) {
            setAppLaunchAnimatorSet(multiAnimatorSet)
        }
        if (mLauncher is Launcher && (mLauncher as Launcher).rootView is OplusLauncherRootView) {
            val rootView: LauncherRootView = (mLauncher as Launcher).rootView
            (rootView as OplusLauncherRootView).forceHideBackArrow = false
        }
        val displayWindowRectF = RectF(windowTargetBounds)
        val floatingWindowInfo = LauncherRemoteAnimUtil.getFloatingWindowInfo(targets)
        var taskAlpha = 1f
        // A non-null floating window info means the app opens into a floating window; its visual
        // bounds and task alpha then replace the full target bounds and the default alpha of 1.
        val floatingWindowOpenScene = floatingWindowInfo != null
        val isResidentRemoteTransition =
            result?.mRemoteScene == RemoteScene.RESIDENT_REMOTE_TRANSITION
        val remoteAnimationTargets = targets?.unfilteredApps
        val viewInfoOptions =
            (view?.tag as? WorkspaceItemInfo)?.isShortcutFromFileManager ?: false
        if (floatingWindowInfo != null) {
            displayWindowRectF.set(floatingWindowInfo.visualBounds)
            taskAlpha = floatingWindowInfo.taskAlpha
        }
        mDeviceProfile = mLauncher.deviceProfile
        // Corner radius the window ends at: zero when radius animation is disabled, the floating
        // task's own radius in the floating scene, otherwise the device window corner.
        val cornerRadius = run {
            when {
                LauncherAnimConfig.isDisableRadiu() -> 0f
                floatingWindowInfo != null -> {
                    floatingWindowInfo.taskCornerRadius
                }

                else -> {
                    LauncherRemoteAnimUtil.getWindowCorner(mLauncher, true)
                }
            }
        }

        // A view counts as clicked only if it is still attached (for a big-folder item, its parent
        // folder icon must exist); deep shortcut views are never used as the launch origin.
        val findClickedView =
            view != null && view !is DeepShortcutView && hasParent(view)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("OplusLauncherAppTransitionHelper", "findClickedView = $findClickedView, nullV = ${view == null}")
        }
        var launcherVisibilityState: AnimationController.AnimationState =
            OplusAnimManager.getAnimController().animState
        val viewRectF = RectF()
        val clickedView = if (findClickedView) view else null
        val viewIdFromView = iconSurfaceManager.getViewIdFromView(clickedView)
        val transitionInAnimThread: Boolean =
            iconSurfaceManager.isViewSupportAsync(clickedView) || isResidentRemoteTransition
        // When the result asks for a parallel open from recents, or, without a result, when
        // interruption is supported, launcher visibility handling is switched off.
        if (result?.mRecentsParallelOpen ?: OplusAnimManager.supportInterruption()) {
            launcherVisibilityState = AnimationController.AnimationState.NONE
        }
        // Without a usable clicked view the animation starts from a centered rect derived from the
        // device profile instead of an icon's bounds.
        if (!findClickedView) {
            //no find icon view
            val centerTargetBounds =
                IntegrationRemoteAnimUtil.getCenterTargetBounds(mDeviceProfile)
            viewRectF.set(centerTargetBounds)
        } else {
            FloatingIconView.getLocationBoundsForView(
                mLauncher, view, true, viewRectF, Rect()
            )
        }

        // The new record is registered as the last one before the icon layer is chosen, so later
        // open or close animations can chain from it.
        mAppOpenAnimRecord = AnimationRecord(
            multiAnimatorSet, targets, view, floatingWindowInfo
        )
        mLauncher.getAppTransitionManager()
            .setLastAnimRecord(mAppOpenAnimRecord)
        LogUtils.d(
            "OplusLauncherAppTransitionHelper",
            "mAppOpenAnimRecord is created: $mAppOpenAnimRecord, $preLoadIconSurfaceRecordId"
        )
        // Picks whichever of the close record and the recents record has the higher animation id,
        // i.e. the newer one; a missing record counts as -1, so when both are missing the recents
        // record (null) is chosen.
        val lastRecord = if ((mAppCloseAnimRecord?.animationId
                ?: -1) > (mLauncher.getAppTransitionManager().recentAnimRecord?.animationId
                ?: -1)
        ) mAppCloseAnimRecord
        else mLauncher.getAppTransitionManager().recentAnimRecord
        // If the previous animation's icon layer can be reused, no new floating icon or icon
        // holder is built, and the reused holder is marked for block reuse with its fast-finish
        // runnable cleared.
        val useLastAnimIconLayer =
            mAppOpenAnimRecord?.reuseIconLayerFromLastRecord(lastRecord, mLauncher as Launcher)
                ?: false
        var floatingIconView: FloatingIconView? = null
        if (!useLastAnimIconLayer) {
            floatingIconView = getFloatingIconViewWrapper(
                findClickedView, view, appTargetsNotTranslucent,
                viewRectF, true, transitionInAnimThread
            )
            val dp = mLauncher.deviceProfile
            val iconHolder = IconHolder(mLauncher, dp, preLoadIconSurfaceRecordId)
            // A preloaded thumb surface (record id other than -1) outside the floating scene takes
            // the place of the icon preload; the icon animation is disabled only when the app
            // targets are translucent.
            if (preLoadIconSurfaceRecordId != -1 && !floatingWindowOpenScene) {
                if (!appTargetsNotTranslucent) {
                    //有预加载的ThumbSurface, 则disable IconAnim
                    iconHolder.setDisableIconAnim(true)
                }
            } else {
                iconHolder.preLoadIcon(
                    clickedView,
                    appTargetsNotTranslucent,
                    CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME
                )
            }
            mAppOpenAnimRecord!!.iconLayerHolder = iconHolder
        } else {
            mAppOpenAnimRecord?.iconLayerHolder?.updateForBlockReuse(true)
            mAppOpenAnimRecord?.iconLayerHolder?.setFastFinishRunnable(null)
        }
        // With a panoramic window and no opening app targets, the icon animation is disabled.
        if (PanoramaUtil.hasPanoramicWindow()
            && (mAppOpenAnimRecord?.targets == null
                    || mAppOpenAnimRecord?.targets?.unfilteredApps?.isEmpty() == true)
        ) {
            mAppOpenAnimRecord?.iconLayerHolder?.setDisableIconAnim(true)
        }

        // Rotation stays 0 when there are no remote app targets; otherwise the current display
        // rotation is used to build the home/window rotation matrices.
        val rotation = if (remoteAnimationTargets == null) {
            0
        } else {
            DisplayController.INSTANCE.get(mLauncher).info.rotation
        }
        val rv = mLauncher.getOverviewPanel<RecentsView<*, *>>()
        val taskViewSimulator = TaskViewSimulator(mLauncher, rv.getSizeStrategy())
        taskViewSimulator.setDp(mLauncher.deviceProfile)
        taskViewSimulator.setLayoutRotation(rotation, rotation)
        val rotateToHome = Matrix()
        val rotateToWindow = Matrix()
        taskViewSimulator.applyWindowToHomeRotation(rotateToHome)
        // rotateToWindow is the inverse of rotateToHome; the window rect is mapped into home
        // orientation for the spring, and each frame's rect is mapped back with rotateToHome
        // before being applied to surfaces.
        rotateToHome.invert(rotateToWindow)
        val windowRectF = RectF(displayWindowRectF)
        rotateToWindow.mapRect(windowRectF)
        val launcher = mLauncher as? Launcher
        OplusAppWidgetUtils.updateAppWidgetBlurBg(
            false,
            view,
            launcher,
            true,
            true
        )
        val iconRect = RectF()
        val isAppWidgetView = view is AppWidgetHostView
        val isMorphIcon = view is IMorphIconView && (view as IMorphIconView).isMorphForm
        val isAS1x2Card = GroupCardUtil.isAS1x2QueryCard(view)
        // Widgets, the 1x2 query card and cards whose host id is not 4 are treated as workspace
        // items for sizing and radius, not as plain icons.
        val workspaceItem =
            isAppWidgetView || isAS1x2Card
                    || (view?.tag is LauncherCardInfo && (view?.tag as LauncherCardInfo).mHostId != 4)
        val iconSizePx = mDeviceProfile.icon().iconSizePx
        // A card is big only when its config size equals 5; a missing config defaults to 1, so the
        // card is then not big.
        val isBigCard: Boolean = if (view?.tag is LauncherCardInfo) {
            val carConfigInfo =
                CardManager.getInstance().getCardConfigInfo((view?.tag as LauncherCardInfo).mCardType)
            (carConfigInfo?.size ?: 1) == 5
        } else false
        val options: Int? = (view?.tag as? WorkspaceItemInfo)?.options
        val breenoIndicator = IndicatorEntry.isBreenoIndicator(clickedView)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "OplusLauncherAppTransitionHelper",
                "startAppLaunchWindowAnim--VisualSize, $iconSizePx"
            )
        }
        val handler = RectTransformHelper(
            displayWindowRectF,
            CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME
        )
        val openTransformParams = RectTransformHelper.TransformParams()
        openTransformParams.originWidth = viewRectF.width()
        openTransformParams.originHeight = viewRectF.height()
        openTransformParams.isMorphIcon = isMorphIcon
        openTransformParams.flexibleWindowScene = floatingWindowOpenScene
        openTransformParams.breenoIndicator = breenoIndicator
        openTransformParams.targetWindowAlpha = taskAlpha
        handler.getWindowCropStrategy(
            openTransformParams,
            viewRectF,
            rotation,
            isAppWidgetView
        )
        handler.initIconCropStrategy(openTransformParams, isAppWidgetView)
        val iconSize = handler.calculateIconSize(
            workspaceItem, isAppWidgetView,
            isMorphIcon, breenoIndicator, openTransformParams, viewRectF, mDeviceProfile.icon()
        )
        val cornerHelper =
            OplusDynamicSmoothCornerHelper(AnimationSceneForRadius.NORMAL_LAUNCH)
        val startCornerRadius: Float = cornerHelper.getIconRadius(
            mLauncher as? Launcher, view, iconSize, iconSizePx.toFloat(),
            IconRadiusConfig(
                workspaceItem, isMorphIcon, breenoIndicator, isAS1x2Card, isBigCard
            )
        )

        val screenOrientation =
            handler.calculateOrientationHandler(openTransformParams, workspaceItem, false, rotation)
        if (!isAS1x2Card && (!isBigCard || IconUtils.isIconRadiusRound())) {
            val appIcon = clickedView?.tag is ItemInfo
        }
        cornerHelper.setRadiusByOrientation(true, screenOrientation, windowRectF, iconSize, startCornerRadius)
        cornerHelper.setWindowRadiusByScene(false, mLauncher as? Launcher)
        val applier = SurfaceTransactionApplier(mLauncher.dragLayer)
        var iconLayerUpdater: IconLayerUpdater? = null
        val isDistortScale: Boolean
        // On the UI-thread path surfaces are applied through the drag layer applier and distort
        // scale stays off; the async path instead drives the icon layer through an
        // IconLayerUpdater.
        if (!transitionInAnimThread) {
            openTransformParams.setSurfaceTransactionApplier(applier)
            isDistortScale = false
        } else {
            isDistortScale = LauncherRemoteAnimUtil.isDistortScale(
                workspaceItem,
                view is FolderIcon,
                view is BigFolderItemIcon,
                isMorphIcon,
                false,
                options
            )
            iconLayerUpdater = IconLayerUpdater(
                multiAnimatorSet.getAnimType(),
                mAppOpenAnimRecord?.iconLayerHolder,
                iconSurfaceManager,
                isDistortScale,
                TransitionManager.isHotseatIcon(view)
            )
        }
        mAppOpenAnimRecord?.iconLayerHolder?.mDistortScale = isDistortScale
        mAppOpenAnimRecord?.iconLayerHolder?.mStartRadius = cornerHelper.getStartRadius()
        mAppOpenAnimRecord?.iconLayerHolder?.mIconType = cornerHelper.getIconRadiusWeightType()
        mAppOpenAnimRecord?.iconLayerHolder?.mDisableRadiusWeight = cornerHelper.getNoSmoothCorner()
        mLauncher.getAppTransitionManager().recordTransition(multiAnimatorSet)

        // Tries to continue a running close animation instead of starting a new spring; when that
        // succeeds, the new spring setup below is skipped and the existing icon holder is kept for
        // block reuse.
        var animation = mAppOpenAnimRecord!!.tryConnectExistingAnim(
            mAppCloseAnimRecord, windowRectF,
            taskAlpha,
            mLauncher as? Launcher
        )

        if (animation == null) {
            run {
                if (!useLastAnimIconLayer) {
                    // Distort scale here depends only on whether the starting radius is non-zero.
                    val distortScale = cornerHelper.getStartRadius() != 0f
                    mAppOpenAnimRecord?.run {
                        iconLayerHolder?.setUpFloatingIconSurface(
                            floatingIconView, clickedView,
                            openTransformParams.isCropHeight,
                            viewIdFromView, distortScale,
                            appTargetsNotTranslucent,
                            true,
                            viewRectF,
                            windowRectF,
                            openTransformParams,
                            floatingWindowOpenScene,
                            floatingWindowInfo?.visualBounds ?: RectF()
                        )
                    }
                }
            }
            animation = CustomRectFSpringAnim(
                viewRectF,
                windowRectF, PointF(0f, taskAlpha), transitionInAnimThread
            )
            // With no remote app targets there is nothing to wait for, so the spring starts at
            // once.
            if (remoteAnimationTargets == null) {
                // if there is no remote app anim, start immediately
                animation.startImmediately = true
            }
            // Rect correction during updates stays on only if it was already on and the launch is
            // neither a floating window nor from a task view rect.
            animation.needCorrectUpdateRectF = animation.needCorrectUpdateRectF
                    && !floatingWindowOpenScene && !animation.isTaskViewRect
            animation.startRadius = if (viewInfoOptions) {
                // 来自文件管理的快捷方式打开动画圆角为0
                0f
            } else cornerHelper.getStartRadius()
            // Tracking is derived from the icon rect relative to the screen height.
            animation.tracking = RectTransformHelper.getTracking(
                mDeviceProfile.config().heightPx,
                viewRectF
            )
        } else {
            mAppOpenAnimRecord?.iconLayerHolder
                ?.updateForBlockReuse(true)
            mAppOpenAnimRecord?.iconLayerHolder
                ?.setFastFinishRunnable(null)
        }
        setHotseatAnimatingAppForTaskbar(TransitionManager.isHotseatIcon(clickedView), clickedView, true)
        mLauncher.getAppTransitionManager().setIsAppCloseAsyncAniRunning(false)
        mAppOpenAnimRecord?.iconLayerHolder?.startWindowAnim(
            clickedView,
            true
        )
        animation.addAnimatorListener(
            (mAppOpenAnimRecord?.iconLayerHolder?.floatingIconView as? OplusFloatingIconView)
                ?.getAnimatorListener(true)
        )
        // The end radius is set after either branch, so it also applies to a connected close
        // animation.
        animation.endRadius = cornerRadius
        if (transitionInAnimThread) {
            TransitionJankTracker.createAsyncThreadTracker(LauncherJankManager.JankScene.LAUNCH_APP, animation)
        }
        val transitionAnim = animation
        val animationStateFinal = OplusAnimManager.getAnimController().animState
        if (LogUtils.isLoggableInfo()) {
            val startCornerRadiusFinal = cornerHelper.getStartRadius()
            val supportAsyncTransition = OplusBaseAppTransitionHelper.supportAsyncTransition()
            val remoteTargetsString = Utils.getRemoteTargetsString(remoteAnimationTargets)
            LogUtils.i(
                "OplusLauncherAppTransitionHelper",
                "startAppLaunchWindowAnim, startCornerRadius = $startCornerRadiusFinal" +
                        ", targetCornerRadius = $cornerRadius" +
                        ", isViewSupportAsync = $transitionInAnimThread" +
                        ", transitionInAnimThread = $supportAsyncTransition" +
                        ", animationState = $animationStateFinal" +
                        ", displayWindowRectF: $displayWindowRectF" +
                        ", viewInfoOptions : $options" +
                        ", targets = $remoteTargetsString" +
                        ", appTargetsNotTranslucent = $appTargetsNotTranslucent"
            )
        }

        // The applier is added as a release check on the targets, and, unless this is a parallel
        // open from recents, the targets are handed to the open merge helper.
        if (targets != null) {
            targets.addReleaseCheck(applier)
            if (result?.mRecentsParallelOpen != true) {
                OplusAnimManager.getAppOpenAnimMergeHelper().setAppOpenRemoteTargets(targets)
            }
        }
        mAppOpenAnimRecord?.apply {
            mIsVerticalClip = openTransformParams.isVerticalClip
            mIsClipFromLeftOrTop = openTransformParams.isClipFromLeftOrTop
            mOriginWidth = openTransformParams.originWidth
            mOriginHeight = openTransformParams.originHeight
            mIsMorphIcon = openTransformParams.isMorphIcon
        }
        val updaterFinal = iconLayerUpdater

        mAppOpenAnimRecord?.iconLayerUpdater = updaterFinal

        mAppOpenAnimRecord?.mBreakParam = result?.breakParam

        val curDisplayWindowRectF = RectF()
        val transactionHelper = CreateTransactionHelper()
        var isThumbSurfaceRemove = false
        val screenRectF = RectF(
            0f,
            0f,
            mLauncher.deviceProfile.config().widthPx.toFloat(),
            mLauncher.deviceProfile.config().heightPx.toFloat()
        )
        // The first frame for the break scene is initialised unless the target app list is known
        // to be empty; a null list still counts as non-empty here.
        if (targets?.unfilteredApps?.isEmpty() != true) {
            animation.initFirstFrameForBreakScene(result?.breakParam, handler, rotateToHome, openTransformParams)
        }
        // Parallel open takes precedence unless the transition is resident remote; a resident
        // remote transition goes to split screen when the targets ask for it, to full screen when
        // an opening target (mode 0) exists or the result requests it, and otherwise to normal.
        val flag = if (result?.mRecentsParallelOpen == true && !isResidentRemoteTransition) {
            AnimationFlag.PARALLEL_OPEN_TO_STAND
        } else if (isResidentRemoteTransition) {
            // target whose mode is opening
            val openingTarget = targets?.unfilteredApps?.firstOrNull { it.mode == 0 }
            val toFullScreen = openingTarget != null || result?.mResidentRemoteWithFullScreen == true
            if (targets?.isToSplitScreen == true) {
                AnimationFlag.RESIDENT_REMOTE_TO_SPLIT
            } else if (toFullScreen) {
                AnimationFlag.RESIDENT_REMOTE_TO_FULL_SCREEN
            } else {
                AnimationFlag.RESIDENT_REMOTE_TO_NORMAL
            }
        } else {
            AnimationFlag.ICON_LAUNCH_TO_STAND
        }
        val controller = if (result?.mRecentsParallelOpen == true) {
            OplusBaseTouchInteractionService.getInstance()?.mTaskAnimationManager?.controller
        } else {
            null
        }
        packageName?.let {
            AppLaunchRespondTracker.getInstance().addAppLaunchRespondTracker(it, multiAnimatorSet)
        }
        animation.initFlexibleWindowAnim(flag, targets?.panoramicApps, controller = controller)

        animation.addOnUpdateListener(object : CustomRectFSpringAnim.OnAnimUpdateListener {
            var mNotified = false
            override fun onUpdate(
                curRectF: RectF,
                progress: Float,
                radio: Float,
                radius: Float,
                alpha: Float,
                blur: Float,
            ) {
                var appAlpha = alpha
                // Notifies the system only once per animation, the first time progress reaches
                // 0.98, and only on devices that support panoramic hot-area avoidance.
                if (PanoramaUtil.supportPanoramicHotAreaAvoid(LauncherApplication.getAppContext())
                    && !mNotified && progress >= 0.98f) {
                    if(LogUtils.isLoggableDebug())
                        LogUtils.d("OplusLauncherAppTransitionHelper", "notify Wms open anim progress >= 0.98")
                    mNotified = true
                    SystemUiProxy.INSTANCE[mLauncher]
                        .notifyLauncherStateChange(100, null)
                }
                val breakParam = mAppOpenAnimRecord?.mBreakParam
                // While updates are forbidden the frame is dropped; an empty pending next-frame
                // rect is filled with the current rect so it can resume from there.
                if (breakParam != null && breakParam.needForBidUpdate) {
                    LogUtils.i("OplusLauncherAppTransitionHelper", "startAppLaunchWindowAnim, update is forbidden")
                    val nextFrameRectF = breakParam.nextFrameRectF
                    if (nextFrameRectF != null && nextFrameRectF.isEmpty) {
                        nextFrameRectF.set(curRectF)
                    }
                    return
                }
                openTransformParams.progress = progress
                rotateToHome.mapRect(curDisplayWindowRectF, curRectF)
                val surfaceTransaction = transactionHelper.createSurfaceTransaction()
                val windowScale = handler.calculateWindowScale(
                    openTransformParams,
                    curDisplayWindowRectF
                )
                // App widget views keep the spring's own alpha; all other views derive window
                // alpha from the transform params and the task alpha.
                if (view !is AppWidgetHostView) {
                    appAlpha = RectTransformHelper.calculateWindowAlpha(
                        openTransformParams, true,
                        taskAlpha
                    )
                }

                openTransformParams.alpha = appAlpha
                openTransformParams.scale = windowScale
                openTransformParams.radius = radius
                openTransformParams.baseAppRadius = radius
                openTransformParams.x = curDisplayWindowRectF.left
                openTransformParams.y = curDisplayWindowRectF.top
                openTransformParams.radio = radio
                val fs = cornerHelper.getRadiusWeight(
                    animation,
                    viewRectF, if (floatingWindowOpenScene) displayWindowRectF else screenRectF,
                    true, progress
                )
                openTransformParams.iconCornerVersion = cornerHelper.iconVersion
                openTransformParams.windowRadiusWeight = fs[0]
                openTransformParams.iconRadiusWeight = fs[1]
                // On the async path the icon layer and surfaces are updated here and the frame
                // ends; the floating icon view below is never updated in that case.
                if (transitionInAnimThread) {
                    iconLayerUpdater?.update(
                        curRectF,
                        openTransformParams, surfaceTransaction, breakParam != null && breakParam.remoteFinish
                    )
                    if (mAppOpenAnimRecord?.targets != null) {
                        mAppOpenAnimRecord?.targets?.let { openTargets ->
                            if (!isThumbSurfaceRemove) {
                                ThumbSurfaceControlUtils.removeThumbSurfaceIfNeeded(openTransformParams, surfaceTransaction)
                            }
                            isThumbSurfaceRemove = true
                            handler.applySurfaceParams(
                                openTransformParams,
                                openTargets.unfilteredApps, 0, surfaceTransaction, breakParam, curDisplayWindowRectF
                            )
                        }
                    } else {
                        handler.applyThumbSurfaceParams(
                            openTransformParams,
                            surfaceTransaction, curDisplayWindowRectF
                        )
                    }
                    animation.setClipRect(handler.clipRect)
                    // The x offset is the clip's left edge scaled by the current window scale,
                    // e.g. scale 0.5 and left 40 gives 20.
                    animation.xOffset = openTransformParams.scale * handler.clipRect.left.toFloat()
                    return
                } else if (remoteAnimationTargets != null) {
                    handler.applySurfaceParams(
                        openTransformParams,
                        remoteAnimationTargets, 0, surfaceTransaction, breakParam, curDisplayWindowRectF
                    )
                    animation.setClipRect(handler.clipRect)
                    animation.xOffset = openTransformParams.scale * handler.clipRect.left.toFloat()

                }
                iconRect.set(curRectF)
                // Scale of the current rect relative to the computed icon size; the icon corner
                // radius follows wScale times the starting radius, e.g. a 2x wide rect with start
                // radius 10 gives 20.
                val wScale = iconRect.width() / iconSize.toFloat()
                val hScale = iconRect.height() / iconSize.toFloat()
                var iconAlpha = 0f
                // On RLM devices without high-level animation the icon becomes visible only once
                // app alpha drops below 0.1; otherwise it becomes visible as soon as the app is at
                // all transparent, except when the remote has finished and app alpha is above
                // 0.15.
                if (FeatureOption.isRLMDevice && !PlatformLevelUtils.isHighLevelAnimation(
                        LauncherApplication.getAppContext()
                    )
                ) {
                    if (1 - appAlpha > 0.9f) {
                        iconAlpha = 1f
                    }
                } else if (breakParam == null || !breakParam.remoteFinish || !(appAlpha > 0.15f)) {
                    if (1 - appAlpha > 0f) {
                        iconAlpha = 1f
                    }
                }
                mAppOpenAnimRecord?.iconLayerHolder?.floatingIconView?.update(
                    iconAlpha,
                    255,
                    iconRect,
                    progress,
                    0.3f,
                    wScale * startCornerRadius,
                    true
                )
            }
        })

        transitionAnim.addAnimatorListener(
            getOpenSpringAnimListener(
                remoteAnimationTargets,
                applier, targets, transitionInAnimThread,
                null,
                {}
            )
        )
        if (isResidentRemoteTransition) {
            addResidentRemoteAnimListener(transitionAnim)
        }
        multiAnimatorSet.play(transitionAnim)
        mAppTransitionAnim = transitionAnim
        // When the whole set ends, thumb surfaces are released (only if there was a view), the
        // transform params are reset, and the icon holder ends with the record's current targets.
        multiAnimatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (view != null) {
                    ThumbSurfaceControlUtils.forceReleaseThumbSurfaceIfNeeded()
                }
                val transaction = transactionHelper.getSurfaceTransaction()
                openTransformParams.reset()
                mAppOpenAnimRecord?.iconLayerHolder?.endAnim(
                    mAppOpenAnimRecord?.targets,
                    transaction
                )
            }
        })
    }

    companion object {
        @JvmStatic
        fun hasParent(view: View?): Boolean {
            // A big-folder item is attached through its parent folder icon, not through its view
            // parent.
            return if (view is BigFolderItemIcon) {
                view.getParentFolderIcon() != null
            } else {
                view?.parent != null
            }
        }
    }
}
