package com.android.launcher3.anim

import android.appwidget.AppWidgetHostView
import android.content.ComponentName
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherJankManager
import com.android.common.util.OplusAppWidgetUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.TransitionJankTracker
import com.android.launcher.Launcher
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.LauncherAnimationRunner
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.OplusQuickstepTransitionManagerImpl
import com.android.launcher3.anim.iconsurfacemanager.IconHolder
import com.android.launcher3.anim.light.Utils
import com.android.launcher3.anim.radius.AnimationSceneForRadius
import com.android.launcher3.anim.radius.IconRadiusConfig
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.groupcard.GroupCardUtil
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.morphicon.IMorphIconView
import com.android.launcher3.search.BreenoIndicatorAnimationRunner
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.uioverrides.states.OverviewState
import com.android.launcher3.util.DisplayController
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.android.launcher3.views.FloatingIconView
import com.android.launcher3.views.OplusFloatingIconView
import com.android.quickstep.LauncherBackParams
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.IconLayerUpdater
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.viewmodel.GestureViewModel
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager
import com.oplus.quickstep.gesture.TransitionManager
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Supplier

open class OplusLauncherAppTransitionHelper : OplusBaseAppTransitionHelper() {

    private var mAppTransitionAnim: CustomRectFSpringAnim? = null

    fun startAppCloseWindowAnim(
        targets: RemoteAnimationTargets, windowRectF: RectF,
        appIconView: View, multiAnimatorSet: MultiAnimatorSet, result: LauncherAnimationRunner.AnimationResult?,
        launcherBackParams: LauncherBackParams?
    ) {
        OplusAnimManager.getAnimController().setOnAppExit(mLauncher)
        mDeviceProfile = mLauncher.deviceProfile
        LauncherRemoteAnimUtil.getWindowCorner(mLauncher)
        val isViewSupportAsync: Boolean = iconSurfaceManager.isViewSupportAsync(appIconView)
        // Copies are made so the spring animation and the inverse-rotation mapping below can
        // mutate their rects without touching launcherBackParams or windowRectF.
        val startRect = RectF(launcherBackParams?.possibleStartRect ?: windowRectF)
        // possibleStartRect is mapped through the inverse home rotation later, while startRect
        // stays in window space for RectTransformHelper.
        val possibleStartRect = RectF(startRect)
        // Without back-gesture params the window starts at full scale and full opacity.
        val startScale: Float = launcherBackParams?.possibleStartScale ?: 1f
        val startAlpha: Float = launcherBackParams?.possibleStartAlpha ?: 1f
        val cropRect = RectF()
        FloatingIconView.getLocationBoundsForView(
            mLauncher, appIconView, false,
            cropRect, Rect()
        )

        var isSupportCorner: Boolean
        val isWidget: Boolean = appIconView is AppWidgetHostView
        val isAS1x2WidgetInCard = GroupCardUtil.isAS1x2QueryCard(appIconView)
        isSupportCorner = (isWidget || isAS1x2WidgetInCard)

        // A card counts as a card icon only when it is neither a widget nor an AS 1x2 query card
        // and its host id is not 4; the corner flag is then recomputed to include it.
        val isCardIcon = !isSupportCorner &&
                appIconView.tag is LauncherCardInfo && (appIconView.tag as LauncherCardInfo).mHostId != 4

        // Corner support is recomputed here because isCardIcon depends on the first value;
        // widgets, AS 1x2 query cards and qualifying cards all take the corner path.
        isSupportCorner = (isWidget || isAS1x2WidgetInCard || isCardIcon)

        val isMorphIcon = appIconView is IMorphIconView && (appIconView as IMorphIconView).isMorphForm()
        val isSize5Card = appIconView.tag is LauncherCardInfo && CardManager.getInstance().getCardConfigInfo(
            (appIconView.tag as LauncherCardInfo).mCardType
        )?.size == 5

        val isFileManagerShortcut = (appIconView.tag as? WorkspaceItemInfo)?.isShortcutFromFileManager ?: false

        val options = (appIconView.tag as? WorkspaceItemInfo)?.options

        val isBreenoIndicator = IndicatorEntry.isBreenoIndicator(appIconView)

        val rectTransformHelper = RectTransformHelper(
            startRect,
            windowRectF,
            CustomRectFSpringAnim.AnimType.REMOTE_CLOSE_TO_HOME
        )
        val rotation: Int = DisplayController.INSTANCE.get(mLauncher).info.rotation
        val recentsView = mLauncher.overviewPanel as RecentsView<*, *>
        val taskViewSimulator = TaskViewSimulator(
            mLauncher,
            recentsView.sizeStrategy
        )
        taskViewSimulator.setDp(mLauncher.deviceProfile)
        taskViewSimulator.setLayoutRotation(rotation, rotation)

        val transformParams = RectTransformHelper.TransformParams()
        transformParams.apply {
            originWidth = cropRect.width()
            originHeight = cropRect.height()
            this.isMorphIcon = isMorphIcon
            this.isBreenoIndicator = isBreenoIndicator
            launcherBackCropRect = launcherBackParams?.possibleStartCropRect
        }
        rectTransformHelper.getWindowCropStrategy(
            transformParams, cropRect,
            rotation, isWidget
        )
        rectTransformHelper.initIconCropStrategy(transformParams, isWidget)

        val targetIconSize = mDeviceProfile.icon().iconSizePx
        val fastClose = mDeviceProfile.icon()
        val iconSize = rectTransformHelper.calculateIconSize(
            isSupportCorner, isWidget, isMorphIcon,
            isBreenoIndicator, transformParams, cropRect, fastClose
        )

        val dynamicSmoothCornerHelper = OplusDynamicSmoothCornerHelper(
            AnimationSceneForRadius.NORMAL_CLOSE
        )
        val radiusInOverview = dynamicSmoothCornerHelper.getIconRadius(
            mLauncher as? Launcher,
            appIconView,
            iconSize,
            targetIconSize.toFloat(),
            IconRadiusConfig(
                isSupportCorner, isMorphIcon,
                isBreenoIndicator, isAS1x2WidgetInCard, isSize5Card
            )
        )
        dynamicSmoothCornerHelper.setWindowRadiusByScene(true, mLauncher)
        val startRadius =
            if (mDeviceProfile.config().isMultiWindowMode &&
                !ScreenUtils.isLargeDisplayDevice()
            ) {
                0f
            } else {
                dynamicSmoothCornerHelper.startRadius
            }

        val mToHomeMatrix = Matrix()
        val inverseToHomeMatrix = Matrix()
        // The window-to-home matrix is inverted so the start rect and the screen-space bounds of
        // the result can be expressed in launcher coordinates; the forward matrix is still handed
        // to the update listener for each frame.
        taskViewSimulator.applyWindowToHomeRotation(mToHomeMatrix)
        mToHomeMatrix.invert(inverseToHomeMatrix)

        inverseToHomeMatrix.mapRect(possibleStartRect)
        if (result != null) {
            result.adjustScreenSpaceBounds(inverseToHomeMatrix)
        }

        val orientationHandler = rectTransformHelper.calculateOrientationHandler(
            transformParams, isSupportCorner,
            false, rotation
        )

        var lastRect = windowRectF
        // When the launcher display differs from the device display, a separate rect is built so
        // windowRectF itself is left unchanged.
        if (ScreenUtils.isLauncherDisplayDiffDeviceDisplay()) {
            lastRect = RectF()
            lastRect[windowRectF.left, windowRectF.top, windowRectF.bottom] = windowRectF.right
        }
        dynamicSmoothCornerHelper.setRadiusByOrientation(
            false, orientationHandler,
            lastRect, iconSize, radiusInOverview
        )

        // Both flags are handed to the update listener; the supplier only reads isIconGot through
        // checkIconGotImmediately.
        val isIconGotFlag = AtomicBoolean(false)
        val isIconGot = AtomicBoolean(false)
        val iconTetchSupplier = Supplier {
            checkIconGotImmediately(
                isIconGot
            )
        }

        val isHotseatIcon = TransitionManager.isHotseatIcon(appIconView)
        val isDrawerIcon = TransitionManager.isDrawerIcon(appIconView)
        val isDrawerIconDarkMode =
            TransitionManager.isDrawerColorFilterIcon(appIconView, mLauncher as? Launcher)

        setHotseatAnimatingAppForTaskbar(isHotseatIcon, appIconView, opening = false)

        // Scroll offsets are refreshed and captured before the animation starts so the update
        // listener can compensate for any scrolling that happens while it runs.
        mLauncher.workspace.updateWorkSpaceScrollX()

        val workspaceScrollX = mLauncher.workspace.scrollX
        val workspaceCurrentPage = mLauncher.workspace.mCurrentPage
        val appDrawerSrollX = mLauncher.appsView.contentView.scrollX
        val drawerColorFilterScrollX =
            TransitionManager.getDrawerColorFilterScrollX(mLauncher as? Launcher)
        OplusAppWidgetUtils.updateAppWidgetBlurBg(
            false, appIconView,
            mLauncher as? Launcher, false, false
        )
        // The close record still running a reverse-to-open animation, which the new animation connects to.
        var runningCloseRecord: AnimationRecord? = null
        if (mAppCloseAnimRecord?.animatorSet?.isRunning() == true) {
            val rectFSpringAnim: CustomRectFSpringAnim? = mAppCloseAnimRecord?.animatorSet?.rectFSpringAnim
            if (rectFSpringAnim != null && rectFSpringAnim.isReverseToOpen) {
                LogUtils.d(
                    "OplusLauncherAppTransitionHelper",
                    "startAppCloseWindowAnim, reverse to open anim is running, delay end to connecting"
                )
                runningCloseRecord = mAppCloseAnimRecord
            } else {
                LogUtils.d("OplusLauncherAppTransitionHelper", "startAppCloseWindowAnim endAllAnimExceptSpringAnim")
                mAppCloseAnimRecord?.animatorSet?.endAllAnimExceptSpringAnim()
            }
        }
        LogUtils.d("OplusLauncherAppTransitionHelper", "startAppCloseWindowAnim, mAppCloseAnimRecord is set")
        val remoteTargets = targets.unfilteredApps
        // The record is replaced only after the check above, because that check reads the previous
        // record.
        mAppCloseAnimRecord = AnimationRecord(multiAnimatorSet, targets, appIconView)
        mLauncher.appTransitionManager.lastAnimRecord = mAppCloseAnimRecord
        mLauncher.appTransitionManager.recordTransition(multiAnimatorSet)

        val needCorner = dynamicSmoothCornerHelper.endRadius != 0f

        // Connection is tried against the reverse-to-open close record when one exists, otherwise
        // against the last open record; a null result means a fresh spring animation must be
        // built.
        var activeListener: CustomRectFSpringAnim? = mAppCloseAnimRecord!!.tryConnectExistingAnim(
            runningCloseRecord ?: mAppOpenAnimRecord, cropRect,
            0f, mLauncher as? Launcher
        )

        if (activeListener == null) {
            val closeRecord = mLauncher.appTransitionManager.launcherBackAnimRecord
            var iconLayerHolder = closeRecord?.iconLayerHolder
            // The back-gesture icon layer is reused only when the back gesture supplied a start
            // rect and the layer is still valid; otherwise it is released so two icon surfaces
            // never coexist.
            if (launcherBackParams?.possibleStartRect != null && iconLayerHolder != null && !iconLayerHolder.isInvalidIconLayer) {
                mAppCloseAnimRecord?.iconLayerHolder = iconLayerHolder
                mAppCloseAnimRecord?.iconLayerHolder?.updateForBlockReuse(false)
            } else {
                if (iconLayerHolder != null) {
                    iconLayerHolder.releaseIconSurface()
                    iconLayerHolder = null
                }
                val icon: Int = iconSurfaceManager.getViewIdFromView(appIconView)
                val floatingIconView = getFloatingIconViewWrapper(
                    true, appIconView, true, cropRect, false, isViewSupportAsync
                )
                // An id of -1 means no icon was recorded by the back gesture, so the icon is
                // preloaded here instead.
                val iconRecordId = launcherBackParams?.iconRecordId ?: -1
                iconLayerHolder = IconHolder(mLauncher, mLauncher.deviceProfile, iconRecordId)
                if (iconRecordId == -1) {
                    iconLayerHolder.preLoadIcon(
                        appIconView, true,
                        CustomRectFSpringAnim.AnimType.REMOTE_CLOSE_TO_HOME
                    )
                }
                iconLayerHolder.setUpFloatingIconSurface(
                    floatingIconView, appIconView,
                    transformParams.isCropHeight, icon, needCorner, true, false
                )
                mAppCloseAnimRecord!!.iconLayerHolder = iconLayerHolder
            }

            // A fresh spring runs from the possibly rotated start rect to the icon crop rect.
            val animationDirection = PointF(1f, 0f)
            activeListener =
                CustomRectFSpringAnim(possibleStartRect, cropRect, animationDirection, isViewSupportAsync)
            activeListener.apply {
                this.startRadius =
                    if ((launcherBackParams?.possibleStartCornerRadius == -1f) || launcherBackParams == null) {
                        startRadius
                    } else {
                        launcherBackParams.possibleStartCornerRadius
                    }
                this.tracking = RectTransformHelper.getTracking(
                    mDeviceProfile.config().heightPx, cropRect
                )
            }

            if (isViewSupportAsync) {
                TransitionJankTracker.createAsyncThreadTracker(
                    LauncherJankManager.JankScene.GO_HOME,
                    activeListener
                )
            }
        } else {
            // When connecting to an existing animation, a missing or invalid icon layer is
            // finished and rebuilt; a valid one is kept and only the floating container's original
            // view is pointed at this icon.
            if (mAppCloseAnimRecord?.iconLayerHolder == null ||
                (mAppCloseAnimRecord?.iconLayerHolder != null && mAppCloseAnimRecord?.iconLayerHolder!!.isInvalidIconLayer)
            ) {
                val icon: Int = iconSurfaceManager.getViewIdFromView(appIconView)
                mAppCloseAnimRecord?.iconLayerHolder?.fastFinish()
                val floatingIconView = getFloatingIconViewWrapper(
                    true, appIconView, true,
                    cropRect, false, isViewSupportAsync
                )

                val iconLayerHolder = IconHolder(mLauncher, mLauncher.deviceProfile)
                iconLayerHolder.preLoadIcon(
                    appIconView, true,
                    CustomRectFSpringAnim.AnimType.REMOTE_CLOSE_TO_HOME
                )
                iconLayerHolder.setUpFloatingIconSurface(
                    floatingIconView, appIconView,
                    transformParams.isCropHeight, icon, needCorner, true,
                    false
                )
                mAppCloseAnimRecord?.iconLayerHolder = iconLayerHolder
            } else {
                val launcher: Launcher? = mLauncher as? Launcher
                val floatingIconContainer = launcher?.floatingIconContainer
                if (floatingIconContainer != null) {
                    floatingIconContainer.mOriginalView = appIconView
                }
            }

            mAppCloseAnimRecord?.iconLayerHolder?.updateForBlockReuse(false)
        }

        // The result is true only when some translucent target is neither in the
        // supported-translucent list nor in NO_ICON_ANIMATION_PACKAGES; a supported-translucent
        // target ends the scan with false at once. With no translucent targets it is false.
        val translucent = run {
            for (target in remoteTargets!!) {
                if (!target.isTranslucent) {
                    continue
                }
                val component: ComponentName? = OplusQuickstepTransitionManagerImpl.findComponent(target)
                if (component != null &&
                    OplusSpecialListHelper.getInstance().isSupportTranslucentPkg(component.packageName, null)
                ) {
                    return@run false
                }

                if (component != null &&
                    OplusQuickstepTransitionManagerImpl.NO_ICON_ANIMATION_PACKAGES
                        .contains(component.packageName)
                ) {
                    continue
                }

                return@run true
            }
            false
        }
        // Icon animation is disabled for translucent closing windows, where the app beneath would
        // show through.
        mAppCloseAnimRecord?.iconLayerHolder?.setDisableIconAnim(translucent)
        mLauncher.appTransitionManager.setIsAppCloseAsyncAniRunning(isViewSupportAsync)
        GestureViewModel.get(mLauncher)?.setToHomeGestureCommonAnimRunning(isViewSupportAsync)
        mAppCloseAnimRecord?.iconLayerHolder?.startWindowAnim(appIconView, false)
        val velocity = launcherBackParams?.velocity
        if (velocity != null) {
            swipeToBackCalculateVelocity(activeListener!!, velocity)
        }
        // File manager shortcuts land with square corners.
        activeListener!!.endRadius = if (isFileManagerShortcut) {
            0f
        } else {
            dynamicSmoothCornerHelper.endRadius
        }
        // Lets the icon layer finish the transition early by ending the spring.
        mAppCloseAnimRecord?.iconLayerHolder?.fastFinishRunnable = Runnable {
            activeListener?.end()
        }
        val round = RectF()
        mAppCloseAnimRecord?.iconLayerHolder?.floatingIconView?.let {
            activeListener?.addAnimatorListener((it as? OplusFloatingIconView)?.getAnimatorListener(true))
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "OplusLauncherAppTransitionHelper",
                "startAppCloseWindowAnim, targets = ${Utils.getRemoteTargetsString(remoteTargets)}" +
                        ", startCornerRadius = $startRadius" +
                        ", endCornerRadius = ${dynamicSmoothCornerHelper.endRadius}" +
                        ", rotation = $rotation" +
                        ", startScale = $startScale" +
                        ", possibleStartRect = ${launcherBackParams?.possibleStartRect}" +
                        ", possibleCorner = ${launcherBackParams?.possibleStartCornerRadius}" +
                        ", viewInfoOptions = $options" +
                        " , isViewSupportAsync = $isViewSupportAsync" +
                        ", transitionInAnimThread = ${OplusBaseAppTransitionHelper.supportAsyncTransition()}"
            )
        }
        OplusAnimManager.getAppOpenAnimMergeHelper().setAppCloseRemoteTargets(targets)
        val transactionApplier = SurfaceTransactionApplier(mLauncher.dragLayer)
        targets.addReleaseCheck(transactionApplier)


        val endState = mLauncher.stateManager.state as LauncherState

        // Any gesture toward recents is cancelled outside overview; the referrer is set only when
        // the spring-rect recents animation is enabled and no recents animation is running.
        if (!mLauncher.isInState(LauncherState.OVERVIEW)) {
            var cancelReferrer: String? = null
            if (AppFeatureUtils.enableRecentsViewSpringRectAnim() &&
                !RecentsViewAnimUtil.isRecentsAnimationRunning()
            ) {
                cancelReferrer = "GO_HOME_REFERRER_CANCEL_BY_START_APP_CLOSE_WINDOW_ANIM"
            }
            mLauncher.dragLayer?.cancelGestureToRecentIfNeed(cancelReferrer)
        }

        // Closing an app must not leave the launcher in an overview-like or toggle-bar state, so
        // it is corrected to all apps when overview came from there, else to normal, without
        // animation.
        if (endState.overviewUi || mLauncher.isInState(LauncherState.TOGGLE_BAR)) {
            if (PanoramaUtil.supportPanoramicFold()
                && mLauncher.isInState(LauncherState.OVERVIEW)
            ) {
                // On panoramic folds, WMS is told that recents is being left.
                FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(
                    3,
                    "quitRecentsFlag",
                    1
                )
            }

            if ((endState as? OverviewState)?.isLastStateAllApps == true) {
                mLauncher.stateManager.goToState(LauncherState.ALL_APPS, false)
            } else {
                LogUtils.e(
                    "LauncherRemoteAnim",
                    "Current error state: $endState, correct it to NORMAL"
                )
                mLauncher.stateManager.goToState(LauncherState.NORMAL, false)
            }
        } else if (!LauncherModeManager.getInstance().isInDrawerMode) {
            mLauncher.depthController.state = endState
        }

        val mClipRect =
            RectF()
        mAppCloseAnimRecord?.let {
            it.mIsVerticalClip = transformParams.isVerticalClip
            it.mIsClipFromLeftOrTop = transformParams.isClipFromLeftOrTop
            it.mOriginWidth = transformParams.originWidth
            it.mOriginHeight = transformParams.originHeight
            it.mIsMorphIcon = transformParams.isMorphIcon
        }
        // The synchronous path applies surface transactions through the applier; the async path
        // uses an icon layer updater instead and leaves the applier unset.
        val iconLayerUpdater = if (!isViewSupportAsync) {
            transformParams.surfaceTransactionApplier = transactionApplier
            null
        } else {
            val isDistortScale = LauncherRemoteAnimUtil.isDistortScale(
                isSupportCorner, appIconView is FolderIcon, appIconView is BigFolderItemIcon,
                isMorphIcon, false, options
            )
            IconLayerUpdater(
                multiAnimatorSet.animType, mAppCloseAnimRecord?.iconLayerHolder,
                iconSurfaceManager, isDistortScale, isHotseatIcon
            )
        }
        mAppCloseAnimRecord?.iconLayerUpdater = iconLayerUpdater
        mAppCloseAnimRecord?.mBreakParam = result?.breakParam

        val helper = CreateTransactionHelper()
        // -1 means no folder is open; otherwise the open folder's page is captured for the update
        // listener.
        var openFolderPage = -1
        Folder.getOpen(mLauncher)?.let {
            openFolderPage = it.content.currentPage
        }
        OplusLauncherRadiusWeightHelper()
        // Radius limits must be set before the first frame is initialized below.
        limitSpringAnimRadio(appIconView, activeListener!!)
        val fromWidth = mLauncher.deviceProfile.config().widthPx
        val fromHeight = mLauncher.deviceProfile.config().heightPx

        val fullScreenRect = RectF(0f, 0f, fromWidth.toFloat(), fromHeight.toFloat())

        val itemInfo = appIconView.tag as? ItemInfo
        if ((appIconView is OplusBubbleTextView || appIconView.parent is ShortcutContainer)
            && (itemInfo?.hasGrid1x2() == true || itemInfo?.hasGrid2x1() == true)
        ) {
        }

        // Breeno indicators skip the end of their entry state animation and use their own spring
        // parameters.
        if (isBreenoIndicator) {
            BreenoIndicatorAnimationRunner.entryStateAnimSkipEnd()
            BreenoIndicatorAnimationRunner.modifyRectFSpringAnimParams(activeListener!!)
        }

        // 针对打断动画的场景进行修改，设定初始帧
        activeListener!!.initFirstFrameForBreakScene(
            result?.breakParam, rectTransformHelper,
            mToHomeMatrix, transformParams
        )

        // The update listener receives every value captured above; the scroll offsets and pages
        // were captured before the animation started.
        activeListener!!.addOnUpdateListener(
            CloseAnimUpdateListener(
                result, isIconGotFlag, isIconGot,
                transformParams, mToHomeMatrix, mClipRect,
                helper, isSupportCorner, isDrawerIconDarkMode, drawerColorFilterScrollX,
                this, isDrawerIcon, appDrawerSrollX, isHotseatIcon, workspaceScrollX, openFolderPage, workspaceCurrentPage,
                isBreenoIndicator, rectTransformHelper, startScale, startAlpha, dynamicSmoothCornerHelper,
                activeListener!!, cropRect,
                fullScreenRect, isViewSupportAsync, iconLayerUpdater, remoteTargets,
                round, iconSize, radiusInOverview, iconTetchSupplier
            )
        )

        activeListener!!.addAnimatorListener(
            getCloseSpringAnimListener(
                remoteTargets, transactionApplier, targets, isViewSupportAsync, null,
                CloseSpringAnimListener(iconLayerUpdater, this)
            )
        )

        // The back animation listener is added last so it runs after the close listeners.
        activeListener!!.addAnimatorListener(mLauncher?.appTransitionManager?.backAnimationController?.backAnimationListener)

        multiAnimatorSet.addListener(CloseAnimBackListener(appIconView, this))
        multiAnimatorSet.play(activeListener)
        // The spring is kept so later calls can reach the running close animation.
        mAppTransitionAnim = activeListener
    }

}
