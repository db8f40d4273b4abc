/*
 * Builds the animation that carries a closing app back into a launcher view, such as an icon,
 * folder, widget or card, at the end of a swipe-home gesture, extending LauncherSwipeHandlerV2.
 * createHomeAnimationFactory does the main work in a fixed order. It resolves the task view and
 * the target launcher view, then decides whether the home gesture should land in all apps. It
 * sorts the target into view-type flags and runs shouldPlayAnim through a chain of vetoes. It then
 * records scroll and page positions and passes the results to a HomeAnimationFactory, some of them
 * inside mutable Ref holders. mIconLayerUpdater supplies the floating icon view, and
 * mRunningTaskFullscreenBounds keeps the running task's start bounds for later use.
 */
package com.android.quickstep

import android.appwidget.AppWidgetHostView
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.os.IBinder
import android.view.View

import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.custom.OplusGameBounceUtils
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.BubbleTextView
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherSettings
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusQuickstepTransitionManagerImpl
import com.android.launcher3.allapps.OplusAllAppsTransitionController
import com.android.launcher3.anim.IAppTransitionAnimaDelegateTarget
import com.android.launcher3.capsule.CapsuleManager
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.groupcard.GroupCardUtil
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.morphicon.IMorphIconView
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.uioverrides.states.OverviewState
import com.android.launcher3.views.FloatingIconView
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.IconLayerUpdater
import com.android.quickstep.util.animation.LauncherAnimWindowRectUtils
import com.android.quickstep.viewmodel.GestureViewModel
import com.android.systemui.shared.system.InputConsumerController
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager
import com.oplus.quickstep.anim.OplusStaggeredWorkspaceAnim
import com.oplus.quickstep.gesture.TransitionManager
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.rapidreaction.ZoomWindowData
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.SwipeUpAnimHelper

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

class OplusLauncherSwipeHandlerV2Impl(
    context: Context,
    deviceState: RecentsAnimationDeviceState,
    taskAnimationManager: TaskAnimationManager,
    gestureState: GestureState,
    touchTimeMs: Long,
    continuingLastGesture: Boolean,
    inputConsumer: InputConsumerController,
) :
    LauncherSwipeHandlerV2(
        context,
        deviceState,
        taskAnimationManager,
        gestureState,
        touchTimeMs,
        continuingLastGesture,
        inputConsumer
    ) {

    /**
     * The instance hashCode is part of the tag, so log lines from different handler instances can
     * be told apart.
     */
    override val TAG: String = hashCode().let { "OplusLauncherSwipeHandlerV2Impl#$it" }
    val mForceEndAnim = AtomicBoolean(false)

    /**
     * Source of the floating icon view; while it is null, getFloatingIconView returns null.
     */
    var mIconLayerUpdater: IconLayerUpdater? = null
    /**
     * Set in createHomeAnimationFactory from the running target's start bounds, and null when
     * there was no running target.
     */
    var mRunningTaskFullscreenBounds: Rect? = null

    /**
     * The JVM name is changed because the default getter name would clash with the explicit
     * getFloatingIconView() method, which has the same signature.
     */
    @get:JvmName("floatingIconViewProp")
    val floatingIconView: FloatingIconView? get() = getFloatingIconView()

    /**
     * Follows updater, then holder, then view; a null at any link gives null.
     */
    fun getFloatingIconView(): FloatingIconView? {
        return mIconLayerUpdater?.iconLayerHolder?.floatingIconView
    }

    /**
     * Returns null unless findClickedView is set. When iconInSurface is true, it only calls
     * FloatingIconView.getViewPosition with the same view, direction and startRect, and still
     * returns null. Only the remaining case creates and returns a floating icon view.
     */
    fun releaseIconSurfaceAndGetFIV(
        findClickedView: Boolean,
        view: View?,
        appTargetsNotTranslucent: Boolean,
        startRect: RectF?,
        isOpening: Boolean,
        iconInSurface: Boolean = false
    ): FloatingIconView? {
        var floatingIconView: FloatingIconView? = null
        LogUtils.i(TAG, "swipeHandlerV2Impl releaseIconSurfaceAndGetFIV, set iconSurfaceHolder to null")
        if (findClickedView) {
            if (iconInSurface) {
                FloatingIconView.getViewPosition(
                    mActivity,
                    view,
                    isOpening,
                    startRect,
                )
            } else {
                floatingIconView = FloatingIconView.getFloatingIconView(
                    mActivity,
                    view,
                    appTargetsNotTranslucent,
                    startRect,
                    isOpening
                )
            }
        }
        return floatingIconView
    }

    /**
     * Decides whether to animate into a launcher view and collects everything the factory needs.
     * Later steps read flags computed by earlier ones, so the order of the steps matters.
     */
    override fun createHomeAnimationFactory(
        launchCookies: ArrayList<IBinder>,
        duration: Long,
        isTargetTranslucent: Boolean,
        appCanEnterPip: Boolean,
        runningTaskTarget: RemoteAnimationTargetCompat?,
        lastRunningTaskId: Int
    ): HomeAnimationFactory {
        // Without an activity it falls back to the parent and passes Int.MIN_VALUE as
        // lastRunningTaskId, which is the same value the all-apps decision below treats as no last
        // task.
        if (mActivity == null) {
            return super.createHomeAnimationFactory(
                launchCookies,
                duration,
                isTargetTranslucent,
                appCanEnterPip,
                runningTaskTarget,
                Int.MIN_VALUE
            )
        }

        // taskView is a var because the loop below may replace it with the view found for a
        // recents target.
        var taskView = mRecentsView?.getRunningTaskView()
        val runningTaskIndex: Int? = mRecentsView?.getRunningTaskIndex()
        val currentPage = mRecentsView?.currentPage
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "createHomeAnimationFactory: , runningTaskIndex= $runningTaskIndex, " +
                        "currentPage= $currentPage, runningTaskViewKeyId= ${taskView?.task?.key?.id}, " +
                        "runningTaskTargetTaskId= ${runningTaskTarget?.taskId}, currentPageTaskView= " +
                        "${mRecentsView?.currentPageTaskView?.task?.key?.id}"
            )
        }
        val launcherView: View?
        var hasValidToHomeApp = runningTaskTarget != null
        // A match on the running task view's id, or any task view found in recents for an app
        // target, marks a valid destination. Each failed lookup assigns its null result to
        // taskView, so if nothing matches, taskView ends up null.
        mRecentsAnimationTargets?.apps?.let { apps ->
            for (app in apps) {
                if (taskView?.task?.key?.id == app.taskId || (mRecentsView?.getTaskViewByTaskId(
                        app.taskId
                    ).also { view -> taskView = view }) != null
                ) {
                    hasValidToHomeApp = true
                    break
                }
            }
        }

        val toHomeAllApps = mActivity.isBackToAllApps
        // allAppsToNormal being true means the gesture does not stay in all apps, and the first
        // matching branch wins. The flexible-task and capsule break-merge cases give the opposite
        // of toHomeAllApps.
        val allAppsToNormal = when {
            mGestureState.lastTaskTargetChangeToHome -> false
            SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()
                    || CapsuleManager.getCapsuleAnimState().isBreakMergeState() -> !toHomeAllApps
            isSimulateSlideFromHome() -> true
            // Example: toHomeAllApps is true and lastRunningTaskId is 42. A task view with id 42
            // gives false and stays in all apps; id 17 gives true. When toHomeAllApps is false,
            // this branch always yields false.
            !getSimulateSlide() && lastRunningTaskId != Int.MIN_VALUE -> {
                if (taskView != null) {
                    toHomeAllApps && taskView?.task?.key?.id != lastRunningTaskId
                } else {
                    toHomeAllApps && runningTaskTarget?.taskId != lastRunningTaskId
                }
            }
            getSimulateSlide() && toHomeAllApps -> false
            else -> true
        }
        // The overview state is told the last state was all apps exactly when the gesture stays
        // there.
        if (toHomeAllApps) {
            val l1Stateful = mActivity as BaseQuickstepLauncher
            (l1Stateful.stateManager.state as? OverviewState)?.setIsLastStateAllApps(!allAppsToNormal)
        }
        // Clears an ALL_APPS rest state whenever the gesture leaves all apps.
        if (allAppsToNormal && (mActivity as BaseQuickstepLauncher).stateManager.restState == LauncherState.ALL_APPS) {
            (mActivity as BaseQuickstepLauncher).stateManager.setRestState(null)
        }
        // With a task view, the launcher view is searched using the launch cookies; without one,
        // it is looked up from the running target.
        if (taskView != null) {
            launcherView = findWorkspaceView(launchCookies, taskView!!)
        } else {
            launcherView = mActivity.appTransitionManager.findLauncherView(runningTaskTarget)
        }

        // A view may name a delegate for its transition. When it does, the delegate is used for
        // every check and for the animation below.
        val delegateView = (launcherView as? IAppTransitionAnimaDelegateTarget)?.getAppTransitionDelegateView()
        val workspaceView = delegateView ?: launcherView
        // True only for a normal hotseat-type workspace item while the hotseat expand animator
        // runs or the hotseat is moving.
        val shouldFinishHotSeatExpand =
            ((workspaceView?.tag is WorkspaceItemInfo) && HotseatItemUtils.isNormalItem(workspaceView.tag as WorkspaceItemInfo))
                    && (TaskbarUtils.getHotseatExpandAnimatorRunning()
                    || (mActivityInterface?.getCreatedActivity() as? BaseQuickstepLauncher)?.hotseat?.isMoving == true)
        // The expansion is finished before the view's bounds are read below, so the measured
        // location does not come from a half-finished expansion.
        if (shouldFinishHotSeatExpand) {
            LogUtils.d(TAG, "force finish HotSeat Expand Animate!")
            (mActivityInterface?.getCreatedActivity() as? BaseQuickstepLauncher)?.hotseat?.finishHotseatExpandAnimate()
        }
        // True for a hotseat item while the hotseat moves, or for itemType 202 with
        // mIsPocketStudioVersion set. It only clears the size branch of shouldPlayAnim, so a valid
        // big folder item still animates.
        val skipToIconAnim = ((workspaceView?.tag as? WorkspaceItemInfo)?.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                && (mActivityInterface?.getCreatedActivity() as? BaseQuickstepLauncher)?.hotseat?.isMoving == true)
                || ((workspaceView?.tag as? WorkspaceItemInfo)?.itemType == 202
                && (workspaceView?.tag as? WorkspaceItemInfo)?.mIsPocketStudioVersion == true)

        //获取目标icon相对LA的位置
        val iconLocation = RectF()
        // The Rect argument is a scratch value that is dropped. Only iconLocation is kept, and it
        // must later be at least 1x1.
        FloatingIconView.getLocationBoundsForView(
            mActivity,
            workspaceView,
            false,
            iconLocation,
            Rect()
        )
        if (LogUtils.isLoggableDebug()) {
            if (workspaceView is BubbleTextView) {
                LogUtils.d(
                    TAG,
                    " mIconSize:" + workspaceView.mIconSize +
                            ", getWidth:" + workspaceView.width +
                            ", getHeight:" + workspaceView.height +
                            ", getScrollX:" + workspaceView.scrollX +
                            ", getScrollY:" + workspaceView.scrollY +
                            ", icon.left:" + workspaceView.left +
                            ", icon.top:" + workspaceView.top +
                            ", paddingLeft:" + workspaceView.paddingLeft +
                            ", paddingTop:" + workspaceView.paddingTop
                )
            }

        }
        val isAppWidget = workspaceView is AppWidgetHostView
        val isAS1x2QueryCard = GroupCardUtil.isAS1x2QueryCard(workspaceView)
        val isBreenoIndicator = IndicatorEntry.isBreenoIndicator(workspaceView)
        // Despite the name, plain icons give false. App widgets and the 1x2 query card give true,
        // and a card gives true unless its mHostId is 4. The flag is used later to block landing
        // animations that stay in all apps.
        val isNormalIcon = when {
            isAppWidget -> {
                true
            }
            isAS1x2QueryCard -> {
                true
            }
            (workspaceView != null) && (workspaceView?.tag as? LauncherCardInfo != null) -> {
                val cardLableInfo = workspaceView?.tag as LauncherCardInfo
                cardLableInfo.mHostId != 4
            }
            else -> {
                false
            }
        }
        // Only a card view tagged with card info can qualify, and only when its config reports
        // size 5; a missing config gives false.
        val isCardSize5 = if (workspaceView is LauncherCardView && workspaceView.tag is LauncherCardInfo) {
            val info = workspaceView.tag as LauncherCardInfo
            val cardType = info.mCardType
            val configInfo = CardManager.getInstance().getCardConfigInfo(cardType)
            configInfo != null && configInfo.size == 5
        } else {
            false
        }
        val isDrawerIcon = TransitionManager.isDrawerIcon(workspaceView)
        val isSpecialDrawerIcon = //原生抽屉图标或裁剪后的图标
            TransitionManager.isDrawerColorFilterIcon(
                workspaceView,
                mActivity as? Launcher
            )
        // The elvis operator binds tighter than >, so this reads (size ?: 0) > 1. A null handle
        // list counts as zero, and two or more handles block the animation.
        val hasSecondaryHandle = mRemoteTargetHandles?.size ?: 0 > 1
        // A big folder item with no parent folder icon counts as valid; with one, the parent must
        // have a nonzero measured width.
        val isValidBigFolderItem =
            if (workspaceView is BigFolderItemIcon) {
                workspaceView.getParentFolderIcon()?.let { it.measuredWidth != 0 } ?: true
            } else {
                false
            }

        val viewInfoOptions = (workspaceView?.tag as? WorkspaceItemInfo)?.options
        // This lets a translucent target still animate when its package is on the supported list
        // and its class is not in NO_ANIMATION_PACKAGES. Without a task key the result is false.
        val isSupportTranslucentPkg = taskView?.task?.key?.let {
            OplusSpecialListHelper.getInstance()
                .isSupportTranslucentPkg(it.packageName, null)
                    && !OplusQuickstepTransitionManagerImpl.NO_ANIMATION_PACKAGES.contains(it.component?.className)
        } ?: false
        // A controller of another type counts as not expanded.
        val isAllAppsExpanded =
            (mActivity.allAppsController as? OplusAllAppsTransitionController)?.isAllAppsExpanded
                ?: false
        LogUtils.d(
            TAG, "createHomeAnimationFactory: , runningTaskIndex= $runningTaskIndex, " +
                    "currentPage= $currentPage, hasValidToHomeApp= $hasValidToHomeApp, " +
                    "runningTaskViewId= ${mRecentsView?.getRunningTaskViewId()}, " +
                    "runningTaskView= ${taskView?.task?.key?.id}, " +
                    "currentPageTaskView= ${mRecentsView?.currentPageTaskView?.task?.key?.id}, " +
                    "hasSecondaryHandle= $hasSecondaryHandle, " +
                    "hotseatExpandAnimatorRunning= ${TaskbarUtils.getHotseatExpandAnimatorRunning()}, " +
                    "skipToIconAnim= $skipToIconAnim, " +
                    "finishHotSeatExpandAnim= $shouldFinishHotSeatExpand, " +
                    "workspaceView= $workspaceView, " +
                    "isValidBigFolderItem = $isValidBigFolderItem, " +
                    "workspaceTransition = ${mActivity.workspace.isPageInTransition}, " +
                    "isRemovingExtraEmptyScreen = ${mActivity.workspace.isRemovingExtraEmptyScreen}, " +
                    "isBackToAllApps = $toHomeAllApps, " +
                    "lastRunningTaskId = $lastRunningTaskId, " +
                    "allAppsToNormal = $allAppsToNormal, " +
                    "viewInfoOptions = $viewInfoOptions, " +
                    "simulateSlide = $simulateSlide" +
                    ", isTargetTranslucent=$isTargetTranslucent" +
                    ", isSupportTranslucentPkg = $isSupportTranslucentPkg" +
                    ", iconLocation=$iconLocation" +
                    ", isBreenoIndicator=$isBreenoIndicator" +
                    ", isAllAppsExpanded=$isAllAppsExpanded"
        )
        // A big folder item may animate even without a laid-out view; other views need a real size
        var shouldPlayAnim = (isValidBigFolderItem ||
                (workspaceView != null && workspaceView.height > 0 && workspaceView.width > 0 && !skipToIconAnim)) &&
                (!isTargetTranslucent || isSupportTranslucentPkg) &&
                (!appCanEnterPip) &&
                (!hasSecondaryHandle) &&
                (!mActivity.workspace.isPageInTransition || (isAllAppsExpanded || ((workspaceView?.tag as? WorkspaceItemInfo)?.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT))) &&
                !(mActivity.workspace.isRemovingExtraEmptyScreen) &&
                !(LauncherAnimConfig.isAdaptiveLowAnimation() && toHomeAllApps && allAppsToNormal)
        // From here on, each step only clears shouldPlayAnim, except the indicator step, which
        // replaces the value outright and can turn it back on.
        if (AppFeatureUtils.isHomeGestureLightAnimation()) {
            shouldPlayAnim = false
        }
        // The bottom-search flag is stored in the inherited field for later use and also vetoes
        // the animation.
        mIsStartFromBottomSearch = OplusSpecialListHelper.getInstance().consumeBottomSearchStartFlag()
        shouldPlayAnim = shouldPlayAnim && !mIsStartFromBottomSearch
        // Irregular widgets and custom widgets marked non-seamless never get the landing
        // animation.
        if (workspaceView is LauncherAppWidgetHostView && workspaceView.isIrregularWidget) {
            shouldPlayAnim = false
        }
        if (workspaceView is CustomLauncherAppWidgetHostView && workspaceView.isNonSeamlessAnimation) {
            shouldPlayAnim = false
        }

        // When the task's package is the one recorded for game bounce, the animation is skipped
        // and the record is reset, so the skip applies only once.
        if (AppFeatureUtils.isSupportGameBounce()) {
            val gameBounceUtils = OplusGameBounceUtils.getInstance()
            val packageName = taskView?.task?.key?.component?.packageName
            if (gameBounceUtils.isGameOpenPackage(packageName)) {
                shouldPlayAnim = false
                OplusGameBounceUtils.getInstance().resetGameBouncePackage()
            }
        }
        // No landing animation when the drag layer sits on a different display.
        val isDiffDisplay = ScreenUtils.isDragLayerDiffDeviceDisplay(mActivity)
        if (isDiffDisplay) {
            shouldPlayAnim = false
        }
        // When the gesture stays in all apps, widgets, cards and launcher cards have no workspace
        // position to land on.
        if ((isNormalIcon || GroupCardUtil.isLauncherASCard(workspaceView)) && toHomeAllApps && !allAppsToNormal) {
            shouldPlayAnim = false
        }
        // For the indicator, animation depends only on no folder being open and its rect being
        // valid. This can override earlier vetoes, but the two checks after it still apply.
        if (isBreenoIndicator) {
            shouldPlayAnim = !Folder.isFolderOpened(mActivity)
                    && IndicatorEntry.isIndicatorRectValid(iconLocation, null)
        }
        if (!hasValidToHomeApp) {
            shouldPlayAnim = false
        }
        // A view with a positive size can still give a location smaller than one pixel in either
        // dimension. That case is logged as an error and not animated.
        if (shouldPlayAnim) {
            if (iconLocation.width() < 1 || iconLocation.height() < 1) {
                shouldPlayAnim = false
                LogUtils.e(
                    TAG,
                    "workspaceView size : " + workspaceView?.width + " , " + workspaceView?.height + " is normal ,but iconLocation size :" + iconLocation.width() + " , " + iconLocation.height()
                )
            }
        }
        // The view handed to the factory as the landing target, or null when there is no
        // animation.
        val fullIconChildView = if (shouldPlayAnim) workspaceView else null
        // -1 stands for no surface manager or no view.
        val viewId = getIconSurfaceManager()?.getViewIdFromView(fullIconChildView) ?: -1
        // Example: when shouldPlayAnim is false the view is null, so isTaskLaunch is true; a real
        // view counts only if the surface manager supports it asynchronously.
        val isTaskLaunch =
            (getIconSurfaceManager()?.isViewSupportAsync(fullIconChildView) == true) || fullIconChildView == null
        // Registers the widget's id with the animation controller before the remote animation
        // runs.
        if (fullIconChildView is CustomLauncherAppWidgetHostView) {
            OplusAnimManager.getAnimController().setOpeningRemoteAnimWidgetId(fullIconChildView.widgetId)
        }
        // Despite the name, this is true only when the animated view's tag is an ItemInfo in the
        // hotseat container.
        val isFolderLaunch = (fullIconChildView?.tag is ItemInfo)
                && ((fullIconChildView?.tag as? ItemInfo)?.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT)
        // Shared between the factory and its callbacks; both start false.
        val finished = AtomicBoolean(false)
        val cancelled = AtomicBoolean(false)

        val isFolderIcon = workspaceView is FolderIcon
        val isMorphLauncher = (workspaceView is IMorphIconView)
                && (workspaceView as? IMorphIconView)?.isMorphForm() ?: false
        mActivity.getRootView().setForceHideBackArrow(true)
        if (!TaskAnimationManager.ENABLE_SHELL_TRANSITIONS) {
            mActivity.setHintUserWillBeActive()
        }
        (mActivity as? Launcher)?.run {
            pullDownDetectController.pullCancelForHomeGesture()
            appTransitionManager.setIsAppCloseAsyncAniRunning(isTaskLaunch)
            GestureViewModel.get(mActivity)
                ?.setToHomeGestureCommonAnimRunning(isTaskLaunch || (mClientAnimProxy != null))
        }
        val isHotseatIcon = TransitionManager.isHotseatIcon(workspaceView)
        // These scroll and page values are read before updateWorkSpaceScrollX runs, so the factory
        // gets the positions from before that update.
        val workspaceScrollX = mActivity.workspace.scrollX
        val workspaceCurrentPage = mActivity.workspace.mCurrentPage
        val appsContentScrollX = (mActivity as BaseQuickstepLauncher).appsView.contentView.scrollX
        val appsColorFilterScrollX =
            (mActivity as? BaseQuickstepLauncher)?.appsView?.colorFilterContentView?.scrollX ?: 0

        mActivity.workspace.updateWorkSpaceScrollX()
        val workspaceItemInfo = workspaceView?.tag as? ItemInfo
        // Stores the item's row and the first page's row count, or -1 for the count when that page
        // is not the expected cell layout type. Without an animation or item info, both values are
        // -1.
        if (shouldPlayAnim && workspaceItemInfo != null) {
            val workspace = mActivity.workspace
            val firstPage = if (workspace != null && workspace.childCount != 0) workspace.getChildAt(0) else null
            SwipeUpAnimHelper.setIconPosition(
                workspaceItemInfo.cellY, (firstPage as? OplusCellLayout)?.countY ?: -1, isHotseatIcon
            )
        } else {
            SwipeUpAnimHelper.setIconPosition(-1, -1)
        }
        // -1 when no folder is open.
        val openFolderPage = Folder.getOpen(mActivity)?.content?.currentPage ?: -1
        // The Rect copy constructor is used, so later changes to the target's bounds do not show
        // in this field.
        mRunningTaskFullscreenBounds = runningTaskTarget?.startScreenSpaceBounds?.let(::Rect)
        // The factory shares these as mutable holders with its callbacks; they start from the
        // values worked out here.
        return com.android.quickstep.HomeAnimationFactory(
            this, kotlin.jvm.internal.Ref.ObjectRef<View?>().apply { element = workspaceView },
            kotlin.jvm.internal.Ref.BooleanRef().apply { element = shouldPlayAnim },
            iconLocation, toHomeAllApps, allAppsToNormal,
            fullIconChildView, isBreenoIndicator, isTaskLaunch, viewId, isFolderIcon,
            isNormalIcon, isValidBigFolderItem, isMorphLauncher, viewInfoOptions, isFolderLaunch,
            kotlin.jvm.internal.Ref.ObjectRef<com.android.quickstep.views.TaskView>().apply { element = taskView },
            isAS1x2QueryCard, isAppWidget,
            kotlin.jvm.internal.Ref.BooleanRef().apply { element = isCardSize5 }, isDrawerIcon,
            isSpecialDrawerIcon, finished, cancelled,
            kotlin.jvm.internal.Ref.BooleanRef().apply { element = isHotseatIcon }, workspaceScrollX,
            openFolderPage, workspaceCurrentPage, appsContentScrollX, appsColorFilterScrollX,
            runningTaskTarget
        )
    }

    /**
     * Gives the zoom data and callback to the recents controller; with no controller, nothing
     * happens and the callback never runs.
     */
    override fun finishRecentsControllerToZoom(data: ZoomWindowData, onFinishZoomCallback: Runnable) {
        mRecentsAnimationController?.finishZoomController(true, onFinishZoomCallback, true, data)
    }

    /**
     * Derived from the activity's current device profile, so the result follows profile changes
     * such as rotation.
     */
    fun getOplusWindowTargetRect(): RectF {
        val dp: DeviceProfile = mActivity.getDeviceProfile()
        return LauncherAnimWindowRectUtils.getOplusWindowTargetRect(dp)
    }

    /**
     * Only unregisters lifecycle callbacks when the activity is a BaseQuickstepLauncher; for any
     * other activity it does nothing.
     */
    fun releaseObject(){
        (mActivity as? BaseQuickstepLauncher)?.unregisterActivityLifecycleCallbacks(
            mLifecycleCallbacks
        )
    }

    private companion object
    {
        private const val PACKAGE_NAME_CAMERA = "com.oplus.camera"
    }

    /**
     * Inherited state that this class overrides, all starting cleared: the flags are false and the
     * record and workspace animation are null.
     */
    override var mDisableReturnToViewPosition = false
    var mAnimationRecord: AnimationRecord? = null
    override var toClientAnim = false

    override var mReverseDisable = false
    override var workspaceAnim: OplusStaggeredWorkspaceAnim? = null
}
