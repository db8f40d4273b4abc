/*
 * Drives the launcher side of window transitions: opening an app from an icon, widget or card,
 * closing an app back onto its icon, moving a full-screen app into recents, and launching a task
 * from recents. Each start method works out start and end rects, corner radii and rotation
 * matrices. It then either continues a still-running spring through tryConnectExistingAnim or
 * builds a new CustomRectFSpringAnim, attaches per-frame listeners that write surface transforms,
 * and plays it in the caller's MultiAnimatorSet. The open, close and to-recents records are the
 * shared state that lets a later animation pick up an interrupted one. The stack-layout helpers
 * swap visibility between a moving window and the thumbnail it overlaps.
 */
package com.android.launcher3.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.appwidget.AppWidgetHostView
import android.content.ComponentName
import android.content.Intent
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Debug
import android.os.Looper
import android.view.VelocityTracker
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.compose.runtime.ReversedPairAppender
import androidx.room.BooleanInfoLogAndAppender
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.AppLaunchRespondTracker
import com.android.common.util.IconUtils
import com.android.common.util.IndexLogger
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.LauncherJankManager
import com.android.common.util.OplusAppWidgetUtils
import com.android.common.util.PlatformLevelUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.TransitionJankTracker
import com.android.launcher.Launcher
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherAnimationRunner
import com.android.launcher3.LauncherRootView
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.OplusLauncherRootView
import com.android.launcher3.OplusQuickstepTransitionManagerImpl
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.Utilities
import com.android.launcher3.ViewStateHelper
import com.android.launcher3.anim.iconsurfacemanager.IconHolder
import com.android.launcher3.anim.light.AppLaunchAnimUtil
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
import com.android.launcher3.shortcuts.DeepShortcutView
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.taskbar.TaskbarIconAlignmentRunner
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.uioverrides.states.OverviewState
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.SellOpenAppCountManager
import com.android.launcher3.util.SmoothRoundedManager
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.android.launcher3.views.FloatingIconView
import com.android.launcher3.views.OplusFloatingIconView
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.LauncherBackParams
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.RemoteTargetGluer
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.touch.TaskViewInterruptAnimTouchController
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimParamProvider
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.IconLayerUpdater
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.util.animation.RotationConversion
import com.android.quickstep.viewmodel.GestureViewModel
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusPanoramaLayout
import com.android.quickstep.views.OplusPanoramaTaskView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.VelocityUtils
import com.oplus.card.manager.domain.CardManager
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.gesture.TransitionManager
import com.oplus.quickstep.integration.IntegrationRemoteAnimUtil
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.utils.TaskViewInterruptSpringAnimController
import com.oplus.quickstep.utils.addAdjacentPageAnimIfTaskInvisible
import com.oplus.quickstep.utils.convertPortraitRectToLandscapeIfNeed
import com.oplus.quickstep.utils.shouldCorrectRotation
import com.oplus.systemui.shared.panoramic.AnimationFlag
import com.oplus.systemui.shared.system.RemoteScene
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Supplier
import kotlin.math.min

/**
 * The launcher, device profile, icon surface manager and the open, close and to-recents animation
 * records used throughout are inherited members, not declared here. The open methods that return
 * null, false or Unit are hooks with no behaviour in this class.
 */
open class OplusLauncherAppTransitionHelper(launcher: BaseQuickstepLauncher, deviceProfile: DeviceProfile) :
    OplusBaseAppTransitionHelper(launcher, deviceProfile) {
    companion object {
        private const val TAG = "OplusLauncherAppTransitionHelper"
        private const val END_TIME_OUT: Long = 100

        // default value of factor
        const val FACTOR: Float = 0.5f

        const val FACTOR_CUSTOM: Float = 1.0f

        const val FACTOR_DOCK : Float = 0.45f

        /**
         * Same value as the literal scale that getScale receives for resident-remote start bounds
         * in startTaskViewLaunchWindowAnim.
         */
        const val START_SCALE_FROM_RESIDENT_REMOTE: Float = 0.6f

        /**
         * Activity class whose launches get no icon animation: getFloatingIconViewWrapper forces
         * appTargetsNotTranslucent to false when the clicked item targets this class.
         */
        const val TRANSLCENT_CLASSNAME =
            "com.coloros.childrenspace.view.ChildrenShortCutActivity"

        /**
         * Ceiling of the horizontal start velocity that amendStartVelocityForToRecentsAnim maps
         * onto; the mapped value runs from 0 up to this.
         */
        private const val TO_RECENTS_START_VELOCITY_MAX = 4.0f

        /**
         * Fraction of the second page's scroll position used as the lower bound of that mapping; a
         * remaining distance below it adds no velocity.
         */
        private const val TO_RECENTS_START_VELOCITY_SCROLL_THRESHOLD_FACTOR = 0.55f

        /**
         * Reports whether a view is still attached. A BigFolderItemIcon counts as attached when it
         * has a parent folder icon, any other view when its parent is non-null, and a null view
         * returns false. startAppLaunchWindowAnim uses it to decide whether the clicked view can
         * serve as the start of the animation.
         */
        @JvmStatic
        fun hasParent(view: View?) : Boolean {
            return view?.let {
                if (it is BigFolderItemIcon) {
                    it.parentFolderIcon != null
                } else {
                    it.parent != null
                }
            } ?: false
        }
    }

    /**
     * The spring that the last open or close start method played. isAppTransitionAnimRunning reads
     * it, and it stays set after the animation ends until another start method replaces it.
     */
    var mAppTransitionAnim: CustomRectFSpringAnim? = null

    /**
     * Backing field for updateRate120Success; it starts false and is only changed through that
     * property's setter.
     */
    private var isUpdateRate120Success: Boolean = false

    /** The same flag under the name the V2 helper uses. */
    var updateRate120Success: Boolean
        get() = isUpdateRate120Success
        set(value) {
            isUpdateRate120Success = value
        }

    /**
     * Scratch rects reused by alignThumbnailViewOnFrame to avoid per-frame allocation: tempRect1
     * holds a thumbnail's screen bounds or the animated rect, tempRect2 the rounded window rect,
     * and tempRect3 the recents view's bounds. Because they are instance fields, two overlapping
     * calls would overwrite each other's values.
     */
    private val tempRect1: Rect = Rect()

    private val tempRect2: Rect = Rect()

    private val tempRect3: Rect = Rect()

    /**
     * Java-callable setter for pendingTileReverseToAnim. The property's own accessors are renamed
     * with JvmName so that their JVM signatures don't clash with this function and
     * getPendingTileReverseToAnim.
     */
    fun setPendingTileReverseToAnim(value: TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable?) {
        pendingTileReverseToAnim = value
    }

    fun getPendingTileReverseToAnim(): TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable? = pendingTileReverseToAnim

    /**
     * Volatile, so a runnable stored on one thread is seen by a reader on another. Each read and
     * write is a single reference; no compound update is done on it here.
     */
    @Volatile
    @set:JvmName("setPendingTileReverseToAnimProp")
    @get:JvmName("pendingTileReverseToAnimProp")
    var pendingTileReverseToAnim: TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable? = null

    /**
     * 根据当前滚动位置与二屏位置的距离，为进入最近任务的动画补充起始速度。
     */
    private fun amendStartVelocityForToRecentsAnim(
        rectAnim: CustomRectFSpringAnim?,
        recentsView: OplusRecentsViewImpl<*, *>?,
        runningTaskView: TaskView?
    ) {
        // Does nothing unless the recent-optimization feature is on. Every early return leaves the
        // spring's current velocity untouched.
        if (!AppFeatureUtils.isSupportRecentOptimization()) return

        if (rectAnim == null || recentsView == null || runningTaskView == null) return

        // Index 0 is the bottom task of the vertical stack; only a launch from that card can get a
        // start velocity.
        val isClickVerticalBottomTask = runningTaskView.taskViewIndex == 0

        // The scroll position of page 1 is the reference distance. With a single child there is no
        // second page, the value stays 0, and the method returns.
        val curAppCardScroll = if (recentsView.childCount > 1) recentsView.getScrollForPage(1).toFloat() else 0f //首次二屏的位置
        if (curAppCardScroll == 0f) return

        // Remaining distance between the current scroll and that second-page position.
        val curTaskCardToAppCardScroll: Float = curAppCardScroll - recentsView.currentScroll

        val thresholdScroll = curAppCardScroll * TO_RECENTS_START_VELOCITY_SCROLL_THRESHOLD_FACTOR //二屏位置的0.55作为滑动阈值
        // Worked case: page-1 scroll 1000 and current scroll 100 give a remaining 900 and a
        // threshold of 550; the clamped 900 maps linearly from [550, 1000] onto [0, 4], about
        // 3.11. With a current scroll of 500 the remaining 500 is below 550, so the velocity stays
        // 0.
        val velocityX: Float =  if (isClickVerticalBottomTask && recentsView.childCount > 1
            && curTaskCardToAppCardScroll >= thresholdScroll && curAppCardScroll >= thresholdScroll
        ) {
            Utilities.mapToRange(
                curTaskCardToAppCardScroll.coerceIn(thresholdScroll, curAppCardScroll),
                thresholdScroll, //toFullStartValue
                curAppCardScroll, //toFullEndValue
                0f,
                TO_RECENTS_START_VELOCITY_MAX,
                Interpolators.LINEAR
            )
        } else {
            0f
        }

        // A zero result keeps whatever velocity the spring already had instead of overwriting it
        // with zeros.
        if (velocityX == 0f) return
        // Only the horizontal component is set; every other component passed is zero.
        rectAnim.setVelocity(velocityX, 0f, 0f, 0f, 0f)
    }

    /**
     * 堆叠布局下，通过alpha值和alignThumbnailViewOnFrame方法调整截图与应用窗口的显示。
     */
    internal fun checkIntersectionForStackTaskStart(
        transformParams: RectTransformHelper.TransformParams,
        isStackLayout: Boolean,
        recentsView: RecentsView<*, *>,
        runningTaskView: TaskView?,
        isMaximumTranslationZ: Boolean,
        curDisplayWindowRectF: RectF?
    ) {
        // Only a stack layout with a running task view is handled. A task already in its
        // adjacent-page animation is left alone, so the two animations don't both set its alpha.
        if (runningTaskView == null) return
        if (!isStackLayout) return
        if (runningTaskView is OplusTaskViewImpl && runningTaskView.isInAdjacentPageAnimation) {
            return
        }

        // While the user drags the app back toward recents, or once the open record has been
        // chained to a following record, alignment is not recomputed. The visibility chosen
        // earlier, kept in mIsTaskViewAppTargetHidden, is only applied again.
        val isDragToTopRecent: Boolean = recentsView.isInAppToRecentsDraggingState()
        if (isDragToTopRecent || mAppOpenAnimRecord?.nextConnectRecord != null) {
            // When the target is hidden, the task view shows through its second alpha channel and
            // the window becomes transparent. Otherwise the window is shown, the task view hidden
            // and its alignment reset.
            if (mAppOpenAnimRecord?.mIsTaskViewAppTargetHidden == true) {
                runningTaskView.multiAlpha[1].value = 1f
                transformParams.setAlpha(0f)
            } else {
                runningTaskView.multiAlpha[1].value = 0f
                transformParams.setAlpha(1f)
                runningTaskView.resetAlignmentParams()
            }
            return
        }

        // Passing isTaskLaunch = true skips the off-screen check and lets
        // alignThumbnailViewOnFrame fall back to testing the to-recents spring's current rect.
        val isAlign: Boolean = alignThumbnailViewOnFrame(
            recentsView, runningTaskView, isMaximumTranslationZ,
            curDisplayWindowRectF, isStackLayout, true
        )
        // When aligned, the thumbnail takes over from the window. The record marks the app target
        // hidden only if the record was made for a task view, so an icon launch records false on
        // this path.
        if (isAlign) {
            runningTaskView.multiAlpha[1].value = 1f
            transformParams.setAlpha(0f)

            mAppOpenAnimRecord?.mIsTaskViewAppTargetHidden = mAppOpenAnimRecord?.mIsTaskView == true
        } else {
            // Not aligned: the task view's second alpha channel is hidden and the hidden mark is
            // cleared. transformParams alpha isn't touched here, so the window keeps the alpha set
            // elsewhere.
            runningTaskView.multiAlpha[1].value = 0f
            mAppOpenAnimRecord?.mIsTaskViewAppTargetHidden = false
        }
    }

    /**
     * Counts the click for the item behind the view; null views and views whose tag isn't an
     * ItemInfo are ignored.
     */
    private fun countStartApp(v: View?) {
        val itemInfo: ItemInfo? = v?.tag as? ItemInfo
        itemInfo?.let {
            SellOpenAppCountManager.startClickCount(it)
        }
    }

    private fun getFloatingIconViewWrapper(
        findClickedView: Boolean,
        v: View?,
        appTargetsNotTranslucent: Boolean,
        startRect: RectF,
        isOpening: Boolean,
        iconInSurface: Boolean = false,
    ): FloatingIconView? {
        LogUtils.i(TAG, "getFloatingIconViewWrapper, isOpening: $isOpening, iconInSurface: $iconInSurface")
        val targetClassName: String? = (v?.tag as? ItemInfo)?.getTargetComponent()?.className
        // Both branches call getFloatingIconView with the same arguments except
        // appTargetsNotTranslucent, which is forced to false for the listed activity class. A null
        // view or tag yields a null class name and takes the second branch.
        if (TRANSLCENT_CLASSNAME == targetClassName) {
            //对于透明页面不创建icon动画。
            LogUtils.i(TAG, "getFloatingIconViewWrapper, transparent pages do not create icon animations")
            return getFloatingIconView(
                findClickedView,
                v,
                false,
                startRect,
                isOpening,
                iconInSurface
            )
        } else {
            return getFloatingIconView(
                findClickedView,
                v,
                appTargetsNotTranslucent,
                startRect,
                isOpening,
                iconInSurface
            )
        }
    }

    /**
     * Tells the to-recents frame listener to skip a frame. It returns true only when the
     * interrupt-spring feature is on and quick switch in button navigation mode intercepted the
     * swipe. The handler must then either have asked to intercept by finishing, or the recent
     * animation record must be running a swipe-to-home spring.
     */
    private fun interceptUpdateToRecentAnim(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>): Boolean {
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return false
        }

        if (swipeUpHandler.isInterceptByQuickSwitchInButtonNavMode) {
            if (swipeUpHandler.interceptToRecentAnimByFinish) {
                return true
            }

            val animRecord = mLauncher.appTransitionManager?.recentAnimRecord
            if (animRecord != null && animRecord.animatorSet.animType == CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME
                && animRecord.isRectFSpringAnimRunning) {
                return true
            }
        }
        return false
    }

    /** 跨度大于1的特定类型项目，限制弹簧动画的比例变化。 */
    private fun limitSpringAnimRadio(appIconView: View, rectFSpringAnim: CustomRectFSpringAnim) {
        val itemInfo: ItemInfo? = appIconView.tag as? ItemInfo
        // Example: an item with spanX 2, spanY 1 and itemType 5 sets the flag, while a 1x1 item,
        // or a 2x2 item of any other type, leaves it as it was. The flag is only set here, never
        // cleared.
        if (itemInfo != null &&
            (itemInfo.spanX > 1 || itemInfo.spanY > 1)
            && (itemInfo.itemType == 5 ||
            itemInfo.itemType == 99 ||
            itemInfo.itemType == 100)
        ) {
            rectFSpringAnim.mLimitRadioFlag = true
        }
    }

    /**
     * 手势速度为0时，使用backAnimationController提供的速度作为兜底，并按缩放比例限制各方向的速度。
     */
    private fun swipeToBackCalculateVelocity(rectFSpringAnim: CustomRectFSpringAnim, velocity: VelocityTracker) {
        var xVelocity = velocity.xVelocity
        var yVelocity = velocity.yVelocity
        // If either axis reads zero, both components are replaced by the back animation
        // controller's velocity when it has one, so a tracker reading of (1200, 0) loses its
        // horizontal 1200 too. Without a fallback the zeros stay.
        if (xVelocity == 0f || yVelocity == 0f) {
            val velocityValue = mLauncher.appTransitionManager.backAnimationController.wrapperVelocity
            if (velocityValue != null) {
                xVelocity = velocityValue.x
                yVelocity = velocityValue.y
            }
        }

        // The caps depend on how large the rect currently is relative to the screen height, so the
        // same configured pair gives different limits to a window near full size and to one
        // already shrunk.
        val param = AnimParamProvider.getSwipeToBackVelocityParam()
        val scale = rectFSpringAnim.getScaleInScreen(mDeviceProfile.config().heightPx)
        val maxXVelocity = VelocityUtils.getVelocityWithScale(param.maxXVelocity[0], param.maxXVelocity[1], scale)
        val correctXVelocity = VelocityUtils.limitVelocity(xVelocity, maxXVelocity)

        val maxYVelocity = VelocityUtils.getVelocityWithScale(param.maxYVelocity[0], param.maxYVelocity[1], scale)
        val correctYVelocity = VelocityUtils.limitVelocity(yVelocity, maxYVelocity)

        // The width velocity comes from the corrected vertical velocity, multiplied by a strategy
        // factor computed with 1 - scale and then capped by maxWidthVelocity. The ratio velocity
        // is derived from that width velocity.
        val widthVelocityStrategy = VelocityUtils.getVelocityWithScale(
            param.widthVelocityStrategy[0], param.widthVelocityStrategy[1], (1 - scale))
        val xWidthVelocity = correctYVelocity * widthVelocityStrategy
        val widthVelocity = VelocityUtils.limitVelocity(xWidthVelocity, param.maxWidthVelocity)
        val radioVelocity = rectFSpringAnim.mapRatioVelocity(widthVelocity, param.maxRadioVelocity)

        LogUtils.i(TAG, "swipeToBackCalculateVelocity scale" +
            "\uFF1A$scale xVelocityParams:$xVelocity maxXVelocity:$maxXVelocity " +
            "yVelocityParams:$yVelocity maxYVelocity:$maxYVelocity widthVelocityStrategy:$widthVelocityStrategy")
        // Argument order is x, y, width, a zero fourth component, then ratio;
        // amendStartVelocityForToRecentsAnim uses the same order with only x non-zero.
        rectFSpringAnim.setVelocity(
            correctXVelocity, correctYVelocity, widthVelocity, 0f, radioVelocity
        )
    }

    /**
     * Hooks with default results: no launch animator set, no pre-start animation, and an empty
     * direct window show. Subclasses may override them.
     */
    open fun getAppLaunchAnimatorSet(): MultiAnimatorSet? = null

    open fun isPreStartAnimRunning(): Boolean = false

    /**
     * False until a start method has stored a spring.
     */
    fun isAppTransitionAnimRunning(): Boolean {
        return mAppTransitionAnim?.isRunning() ?: false
    }

    open fun setAppLaunchAnimatorSet(animatorSet: MultiAnimatorSet) {}

    open fun showAppWindowDirectly(
        appTargets: Array<RemoteAnimationTargetCompat>,
        wallpaperTargets: Array<RemoteAnimationTargetCompat>,
        nonAppTargets: Array<RemoteAnimationTargetCompat>,
        multiAnimatorSet: MultiAnimatorSet
    ) {
    }

    /**
     * Drops every animation record, so a start method called later finds nothing to connect to or
     * chain from.
     */
    fun onActivityDestroy() {
        mAppOpenAnimRecord = null
        mAppCloseAnimRecord = null
        mToRecentsAnimRecord = null
        lastToRecentsAnimRecord = null
    }

    /**
     * What runs once the interrupt screenshot is captured: the same as when it already was, the
     * header hidden and the running activity shown while the thumbnail is aligned.
     */
    private fun RectTransformHelper.TransformParams.runAfterScreenshotCaptured(oplusTaskView: OplusTaskViewImpl, showActRunnable: Runnable?) = Runnable {
        // The alignment flag is read when the runnable runs, after the screenshot arrives, so
        // nothing is shown if the window stopped overlapping in the meantime. The header is hidden
        // only while it is fully opaque and before the app-to-overview end action has run.
        if (oplusTaskView.isThumbnailViewInAlignment) {
            if (oplusTaskView.headerView.alpha == 1f &&
                !RecentsViewAnimUtil.appToOverviewEndActionExecuted.get()
            ) {
                oplusTaskView.makeTaskHeaderHideWithoutAnimation()
            }
            showActRunnable?.run()
        }
    }

    /** Whether the closing window's update listener asked for the icon to be fetched now. */
    private fun checkIconGotImmediately(isIconGot: AtomicBoolean): Boolean = isIconGot.get()

    private fun updateRunningTaskWindowTargetRectF(
        recentsView: OplusRecentsViewImpl<*, *>,
        adjacentPageOffsetFinalValue: Float,
        actualTaskView: TaskView?
    ) {
        // Retargets the to-recents window spring onto the running task's slot when another task is
        // being launched. It returns early unless the interrupt spring is on, a task view is
        // given, the running tile is hidden, and the to-recents record has not already hidden all
        // targets.
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return
        }
        actualTaskView ?: return

        if (!recentsView.isRunningTaskTileHidden) {
            return
        }

        val animRecord = mToRecentsAnimRecord
        if (animRecord != null && animRecord.hasHideAllTargets) {
            return
        }

        val runningTaskIndex = recentsView.runningTaskIndex
        // The window moves away from the launching task: a running task at a higher index than the
        // launching one gets -1, otherwise +1.
        val offset = if (runningTaskIndex > recentsView.launchingTaskIndex) -1f else 1f
        val runningTaskView = recentsView.runningTaskView ?: return

        val primary = recentsView.mOrientationHandler.getPrimaryValue(
            runningTaskView.left, runningTaskView.top
        )
        val adjacentOffset = recentsView.getAdjacentPageOffsets(
            adjacentPageOffsetFinalValue, actualTaskView, runningTaskIndex
        )
        // The stack layout uses the running task's stack-to-tile translation scaled by the
        // full-screen scale. The tile layout adds the adjacent page offset to the running task's
        // position plus one page spacing in the chosen direction.
        val primaryTanslation = if (CommonSettingsValueProxy.isStackLayout()) {
            val tileLayoutToStackTranslation = recentsView.interruptSpringCtrl
                .getStackToTileLayoutFinalTranslation(runningTaskView, runningTaskIndex)
            tileLayoutToStackTranslation * recentsView.maxScaleForFullScreen
        } else {
            recentsView.mOrientationHandler.getPrimaryValue(
                adjacentOffset.x, adjacentOffset.y
            ) + (primary + recentsView.pageSpacing) * offset
        }

        // Example: width 1080, height 2400 and translation -1200 give (-1200, 0, -120, 2400), a
        // full-screen rect moved left by the translation.
        val windowTargetRectF = RectF(
            primaryTanslation,
            0f,
            mDeviceProfile.config().widthPx + primaryTanslation,
            mDeviceProfile.config().heightPx.toFloat()
        )

        // The spring is switched to the launch-task window parameters before its end target moves,
        // so the retargeted motion follows those parameters.
        mToRecentsAnimRecord?.animatorSet?.rectFSpringAnim
            ?.setAnimParams(
                RecentInterruptAnimConfig.InterruptSceneSet.get(true).launchTask.windowAnimParams
            )
        mToRecentsAnimRecord?.animatorSet?.rectFSpringAnim?.let { rectFSpringAnim ->
            rectFSpringAnim.updateEndTargetRectF(
                windowTargetRectF, LauncherRemoteAnimUtil.getWindowCorner(mLauncher)
            )
            // The running task is marked hidden only when a spring exists to carry the window.
            recentsView.setRunningTaskHidden(true)
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "updateRunningTaskWindowTargetRectF: windowTargetRectF = $windowTargetRectF")
        }
    }

    /**
     * Attaches a ResidentRemoteAnimListener bound to the same spring; startAppLaunchWindowAnim
     * calls this for resident-remote transitions.
     */
    fun addResidentRemoteAnimListener(rectFSpringAnim: CustomRectFSpringAnim) {
        rectFSpringAnim.addAnimatorListener(ResidentRemoteAnimListener(rectFSpringAnim))
    }

    /**
     * Accessors that give tile-card-first code the launcher and transition recording.
     */
    internal fun getLauncherForTileCardFirst(): BaseQuickstepLauncher {
        return mLauncher
    }

    internal fun recordTransitionForTileCardFirst(animSet: MultiAnimatorSet) {
        mLauncher.appTransitionManager?.recordTransition(animSet)
    }

    /**
     * Registers the app with the taskbar's icon alignment runner so that its hotseat slot is
     * handled as animating. Only hotseat items with a runner present are handled. On opening, a
     * TaskbarIconAlignmentRunner is skipped, while a close always registers. The item's cellX is
     * passed as the slot.
     */
    fun setHotseatAnimatingAppForTaskbar(hotseatItem: Boolean, appView: View?, opening: Boolean) {
        val taskbarController = TaskbarUtils.getTaskbarLauncherStateController()
        val iconAlignmentRunner = taskbarController?.iconAlignmentRunnerInterface
        if (iconAlignmentRunner != null && hotseatItem) {
            if (opening && iconAlignmentRunner is TaskbarIconAlignmentRunner) {
                return
            }
            (appView?.tag as? ItemInfo)?.let { iconAlignmentRunner.setHotseatAnimatingApp(it.cellX, it) }
        }
    }

    /**
     * Scales about the centre. Example: (0, 0, 100, 200) at 0.6 keeps the centre (50, 100) and
     * becomes 60x120, that is (20, 40, 80, 160). The input rect isn't modified.
     */
    fun getScale(originalRect: RectF, scale: Float): RectF {
        val scaleRect = RectF()
        val centerX = originalRect.centerX()
        val centerY = originalRect.centerY()
        val scaleWidth = originalRect.width() * scale
        val scaleHeight = originalRect.height() * scale
        scaleRect.set(
            centerX - scaleWidth / 2f, centerY - scaleHeight / 2f,
            centerX + scaleWidth / 2f, centerY + scaleHeight / 2f
        )
        return scaleRect
    }

    /**
     * An extension on TransformParams, so the screenshot callback can be built from the receiver.
     * It runs once per to-recents frame, and each guard below returns without touching visibility.
     */
    internal fun RectTransformHelper.TransformParams.checkIntersectionForStackToRecents(
        isStackLayout: Boolean,
        recentsView: LauncherRecentsView?,
        runningTaskView: TaskView?,
        curDisplayWindowRectF: RectF,
        isStartRectIntersecting: Boolean
    ) {
        if (!isStackLayout) {
            return
        }

        // This also covers a null running task view.
        if (runningTaskView is OplusTaskViewImpl == false) {
            return
        }

        // -1 means recents has no running task; a null recents view passes this check.
        if (recentsView?.runningTaskViewId == -1) {
            return
        }

        // While the spring reverses back to open and the task is in its adjacent-page animation,
        // that animation is left in charge of the task view.
        val isRectFSpringAnimReverseToOpen = mToRecentsAnimRecord?.isRectFSpringAnimReverseToOpen ?: false
        if (isRectFSpringAnimReverseToOpen && (runningTaskView as OplusTaskViewImpl).isInAdjacentPageAnimation) {
            return
        }

        // 仅在主线程中处理
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            return
        }

        // No alignment is done while recents itself is dragged or flinging, because its thumbnails
        // are moving under the window.
        if (recentsView?.isBeingDragged == true || (recentsView?.mScroller?.isInFling == true)) {
            return
        }

        // When the record reports one of the interaction flags in this mask and the spring is not
        // reversing to open, all targets are hidden once and no alignment is tried.
        // hasHideAllTargets prevents hiding them again.
        val interrupHideAllTargets = mToRecentsAnimRecord?.hasAnyDetectedInteractionFlag(126)
        if (interrupHideAllTargets == true && !isRectFSpringAnimReverseToOpen) {
            if (mToRecentsAnimRecord?.hasHideAllTargets != true) {
                recentsView?.switchTargetsVisibilityForToRecents(false)
            }
            return
        }

        val oplusTaskView: OplusTaskViewImpl = runningTaskView as OplusTaskViewImpl
        val isIntersecting = alignThumbnailViewOnFrame(
            oplusTaskView.recentsView,
            runningTaskView, false, curDisplayWindowRectF, isStackLayout
        )

        // Three outcomes. Newly overlapping, but not at the start: a screenshot is requested if
        // none is captured yet, and the header hide and activity show then run once
        // STATE_SCREENSHOT_CAPTURED is reached; if a screenshot already exists they run at once.
        // Overlapping from the start: they run immediately. Not overlapping: the window targets
        // are shown again.
        if (isIntersecting && !isStartRectIntersecting) {
            val showActRunnable: Runnable? = recentsView?.showRunningTaskActWithSequenceGuarded
            (recentsView?.oplusSwipeUpHandler)?.let { handler ->
                if (!handler.stateCallback.hasStates(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED)
                    && !handler.isScreenshotCapturedCompleted()
                ) {
                    handler.screenshotForInterrupt(false)
                    handler.stateCallback.runOnceAtState(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED, this.runAfterScreenshotCaptured(oplusTaskView, showActRunnable))
                } else {
                    if (oplusTaskView.isThumbnailViewInAlignment) {
                        if (oplusTaskView.headerView.alpha == 1f &&
                            !RecentsViewAnimUtil.appToOverviewEndActionExecuted.get()
                        ) {
                            oplusTaskView.makeTaskHeaderHideWithoutAnimation()
                        }
                        showActRunnable?.run()
                    }
                }
            }
            // Set now even when the reveal is deferred; the deferred runnable checks the flag
            // again when it runs.
            oplusTaskView.isThumbnailViewInAlignment = true
        } else if (isIntersecting) {
            if (oplusTaskView.headerView.alpha == 1f &&
                !RecentsViewAnimUtil.appToOverviewEndActionExecuted.get()
            ) {
                oplusTaskView.makeTaskHeaderHideWithoutAnimation()
            }
            recentsView?.showRunningTaskActWithSequenceGuarded?.run()
            oplusTaskView.isThumbnailViewInAlignment = true
        } else if ((recentsView != null && !recentsView.runningTaskTileHidden) || oplusTaskView.alpha != 0f) {
            if (SlideUpInterruptManager.interruptHelper.shouldBlockShowTargetsForCardFirst(recentsView)) {
                return
            }
            recentsView?.switchTargetsVisibilityForToRecents(true)
            oplusTaskView.isThumbnailViewInAlignment = false
        }
    }

    /**
     * Decides whether the moving window overlaps the thumbnail of a task placed before taskView in
     * recents. If it does, taskView is aligned to the window; if not, its alignment is reset.
     * Returns that decision.
     */
    fun alignThumbnailViewOnFrame(
        recentsView: RecentsView<*, *>?,
        taskView: TaskView?,
        isMaxTranslationZ: Boolean,
        curDisplayWindowRectF: RectF?,
        isStackLayout: Boolean,
        isTaskLaunch: Boolean = false
    ): Boolean {
        // Non-stack layouts and a task at maximum translation Z never align. These early returns,
        // like the two below, leave alignment params as they were.
        if (!isStackLayout || isMaxTranslationZ) {
            return false
        }
        if (recentsView == null || taskView == null || curDisplayWindowRectF == null) {
            return false
        }

        // Index 0 has no earlier task to overlap, and -1 means taskView isn't a child.
        val runningTaskIndex = recentsView.indexOfChild(taskView)
        if (runningTaskIndex <= 0) {
            return false
        }

        var isIntersecting = false
        curDisplayWindowRectF.round(tempRect2)
        // When a navigation bar is present and this isn't a task launch, a window already past the
        // leading screen edge skips the thumbnail search: left < 0, or right > screen width in
        // RTL. The animated-rect fallback below applies only to launches.
        val screenWidth = ScreenInfo.getDisplayScreenSize(recentsView.context)[0]
        // 屏幕外正方形布局不进行聚拢对齐操作
        val skipAlignment = !isTaskLaunch &&
            DisplayController.hasNavigationBar() &&
            (if (recentsView.isRtl()) tempRect2.right > screenWidth else tempRect2.left < 0)
        if (!skipAlignment) {
            // A thumbnail must overlap both the window and the recents view's own bounds, so a
            // thumbnail scrolled outside recents doesn't count. The search walks from the nearest
            // earlier task toward index 0 and stops at the first hit.
            recentsView.getBoundsOnScreen(tempRect3)
            // 判断当前窗口矩形区域是否与某个任务缩略图区域相交
            for (i in runningTaskIndex - 1 downTo 0) {
                val taskViewAt = recentsView.getTaskViewAt(i)
                val frame = taskViewAt?.thumbnail ?: continue
                frame.getBoundsOnScreen(tempRect1)
                isIntersecting = Rect.intersects(tempRect1, tempRect2) &&
                        Rect.intersects(tempRect1, tempRect3)
                if (isIntersecting) {
                    break
                }
            }
        }

        // 判断动画当前矩形区域与窗口矩形区域是否相交
        if (!isIntersecting && isTaskLaunch &&
            mToRecentsAnimRecord != null && mToRecentsAnimRecord?.hasHideAllTargets == false
        ) {
            // For launches only, while the to-recents record still shows its targets, the spring's
            // current rect is tested against the window in place of a thumbnail.
            val animatedRectF = mToRecentsAnimRecord?.animatorSet?.rectFSpringAnim?.currentRectF
            if (animatedRectF != null) {
                animatedRectF.round(tempRect1)
                curDisplayWindowRectF.round(tempRect2)
                isIntersecting = Rect.intersects(tempRect1, tempRect2)
            }
        }

        // Only a call that gets this far resets alignment when nothing overlaps.
        if (isIntersecting) {
            AppSwipeToRecentContinuationHelper.alignRunningTaskView(recentsView, curDisplayWindowRectF, taskView)
        } else {
            taskView.resetAlignmentParams()
        }
        return isIntersecting
    }

    /**
     * Animates an app window closing back onto appIconView. It either continues a running open or
     * reverse-to-open spring toward the icon rect, or builds a new spring from the back gesture's
     * rect or the whole window. It also sets up the floating icon layer, corrects the launcher
     * state, and plays the spring in multiAnimatorSet, with per-frame work done by
     * CloseAnimUpdateListener.
     */
    fun startAppCloseWindowAnim(
        targets: RemoteAnimationTargets, windowRectF: RectF,
        appIconView: View, multiAnimatorSet: MultiAnimatorSet, result: LauncherAnimationRunner.AnimationResult?,
        launcherBackParams: LauncherBackParams?
    ) {
        OplusAnimManager.getAnimController().setOnAppExit(mLauncher)
        // The device profile is read again so that the sizes below match the launcher's current
        // configuration.
        mDeviceProfile = mLauncher.deviceProfile
        LauncherRemoteAnimUtil.getWindowCorner(mLauncher)
        // Async views have their surfaces written from the animation thread through an
        // IconLayerUpdater; other frames go through a SurfaceTransactionApplier on the drag layer.
        val isViewSupportAsync: Boolean = iconSurfaceManager.isViewSupportAsync(appIconView)
        // A back gesture may already have shrunk the window, so its rect, scale and alpha become
        // the start state; without back params these are the full window rect, scale 1 and alpha
        // 1. Copies are taken because possibleStartRect is mapped in place later.
        val startRect = RectF(launcherBackParams?.possibleStartRect ?: windowRectF)
        val possibleStartRect = RectF(startRect)
        val startScale: Float = launcherBackParams?.possibleStartScale ?: 1f
        val startAlpha: Float = launcherBackParams?.possibleStartAlpha ?: 1f
        val cropRect = RectF()
        // cropRect becomes the icon's on-screen bounds, the rect the window closes into.
        FloatingIconView.getLocationBoundsForView(
            mLauncher, appIconView, false,
            cropRect, Rect()
        )

        // Corners follow the target for widgets, AS1x2 query cards, and card items whose mHostId
        // isn't 4. isCardIcon is evaluated only when the first two don't match and is then folded
        // in.
        var isSupportCorner: Boolean
        val isWidget: Boolean = appIconView is AppWidgetHostView
        val isAS1x2WidgetInCard = GroupCardUtil.isAS1x2QueryCard(appIconView)
        isSupportCorner = (isWidget || isAS1x2WidgetInCard)

        val isCardIcon = !isSupportCorner &&
                appIconView.tag is LauncherCardInfo && (appIconView.tag as LauncherCardInfo).mHostId != 4

        isSupportCorner = (isWidget || isAS1x2WidgetInCard || isCardIcon)

        val isMorphIcon = appIconView is IMorphIconView && (appIconView as IMorphIconView).isMorphForm()
        val isSize5Card = appIconView.tag is LauncherCardInfo && CardManager.getInstance().getCardConfigInfo(
            (appIconView.tag as LauncherCardInfo).mCardType
        )?.size == 5

        // File-manager shortcuts end with square corners; see the end radius below.
        val isFileManagerShortcut = (appIconView.tag as? WorkspaceItemInfo)?.isShortcutFromFileManager ?: false

        val options = (appIconView.tag as? WorkspaceItemInfo)?.options

        val isBreenoIndicator = IndicatorEntry.isBreenoIndicator(appIconView)

        // The calls that follow on this helper fill transformParams in a fixed order: window crop,
        // then icon crop, then icon size, each reading what the previous one stored.
        val rectTransformHelper = RectTransformHelper(
            startRect,
            windowRectF,
            CustomRectFSpringAnim.AnimType.REMOTE_CLOSE_TO_HOME
        )
        // The simulator uses the display rotation for both layout rotations so that it can build
        // the window-to-home matrix used to map rects.
        val rotation: Int = DisplayController.INSTANCE.get(mLauncher).info.rotation
        val recentsView = mLauncher.getOverviewPanel<RecentsView<*, *>>()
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
        // The radius the icon has at its target size, passed on as the overview radius when radii
        // are set by orientation.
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
        // In multi-window mode, on devices that aren't large displays, the window starts with
        // square corners.
        val startRadius =
            if (mDeviceProfile.config().isMultiWindowMode &&
                !ScreenUtils.isLargeDisplayDevice()
            ) {
                0f
            } else {
                dynamicSmoothCornerHelper.startRadius
            }

        val toHomeMatrix = Matrix()
        val inverseToHomeMatrix = Matrix()
        taskViewSimulator.applyWindowToHomeRotation(toHomeMatrix)
        toHomeMatrix.invert(inverseToHomeMatrix)

        // The back-gesture start rect and the runner's screen-space bounds move into window
        // coordinates through the inverse matrix; frames are later mapped back with toHomeMatrix.
        inverseToHomeMatrix.mapRect(possibleStartRect)
        if (result != null) {
            result.adjustScreenSpaceBounds(inverseToHomeMatrix)
        }

        val orientationHandler = rectTransformHelper.calculateOrientationHandler(
            transformParams, isSupportCorner,
            false, rotation
        )

        var lastRect = windowRectF
        // The indexed assignment calls RectF.set(left, top, right, bottom) with its last two
        // arguments taken from bottom and right. The resulting rect therefore has
        // windowRectF.bottom as its right edge and windowRectF.right as its bottom edge.
        if (ScreenUtils.isLauncherDisplayDiffDeviceDisplay()) {
            lastRect = RectF()
            lastRect[windowRectF.left, windowRectF.top, windowRectF.bottom] = windowRectF.right
        }
        dynamicSmoothCornerHelper.setRadiusByOrientation(
            false, orientationHandler,
            lastRect, iconSize, radiusInOverview
        )

        // isIconGot is read lazily through iconTetchSupplier. Both flags start false and are
        // handed to CloseAnimUpdateListener, the only code here that can change them.
        val isIconGotFlag = AtomicBoolean(false)
        val isIconGot = AtomicBoolean(false)
        val iconTetchSupplier = Supplier {
            checkIconGotImmediately(
                isIconGot
            )
        }

        // Icon classification and scroll positions are captured once before the animation, so
        // every frame works from the layout as it was when closing began.
        val isHotseatIcon = TransitionManager.isHotseatIcon(appIconView)
        val isDrawerIcon = TransitionManager.isDrawerIcon(appIconView)
        val isDrawerIconDarkMode =
            TransitionManager.isDrawerColorFilterIcon(appIconView, mLauncher as? Launcher)

        // opening = false, so a hotseat close registers the app even when the runner is a
        // TaskbarIconAlignmentRunner.
        setHotseatAnimatingAppForTaskbar(isHotseatIcon, appIconView, opening = false)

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
        // A close set still running a reverse-to-open spring is kept, so the new close can
        // continue from it. Any other running close set has everything except its spring ended.
        if (mAppCloseAnimRecord?.animatorSet?.isRunning == true) {
            val rectFSpringAnim: CustomRectFSpringAnim? = mAppCloseAnimRecord?.animatorSet?.rectFSpringAnim
            if (rectFSpringAnim != null && rectFSpringAnim.isReverseToOpen()) {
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
        // The new record replaces the old one before connecting, so runningCloseRecord holds the
        // only reference to the previous close.
        mAppCloseAnimRecord = AnimationRecord(multiAnimatorSet, targets, appIconView)
        mLauncher.appTransitionManager.lastAnimRecord = mAppCloseAnimRecord
        mLauncher.appTransitionManager.recordTransition(multiAnimatorSet)

        val needCorner = dynamicSmoothCornerHelper.endRadius != 0f

        // Returns the earlier record's spring retargeted to cropRect when that spring can be
        // continued, or null otherwise. A running reverse-to-open close record is preferred, with
        // the open record as the fallback.
        var activeListener: CustomRectFSpringAnim? = mAppCloseAnimRecord!!.tryConnectExistingAnim(
            runningCloseRecord ?: mAppOpenAnimRecord, cropRect,
            0f, mLauncher as? Launcher
        )

        // Not connected: the back gesture's icon layer is reused when the back gesture supplied a
        // start rect and that layer is still valid. Otherwise the layer is released and a fresh
        // IconHolder is built. An iconRecordId of -1 means nothing was preloaded, so the icon is
        // loaded here.
        if (activeListener == null) {
            val closeRecord = mLauncher.appTransitionManager.launcherBackAnimRecord
            var iconLayerHolder = closeRecord?.iconLayerHolder
            if (launcherBackParams?.possibleStartRect != null && iconLayerHolder != null && !iconLayerHolder.isInvalidIconLayer()) {
                mAppCloseAnimRecord?.setIconLayerHolder(iconLayerHolder)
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
                mAppCloseAnimRecord!!.setIconLayerHolder(iconLayerHolder)
            }

            val animationDirection = PointF(1f, 0f)
            activeListener =
                CustomRectFSpringAnim(possibleStartRect, cropRect, animationDirection, isViewSupportAsync)
            activeListener.apply {
                // Back params supply the start corner unless they are absent or hold -1, which
                // falls back to the computed start radius.
                this.setStartRadius(
                    if ((launcherBackParams?.possibleStartCornerRadius == -1f) || launcherBackParams == null) {
                        startRadius
                    } else {
                        launcherBackParams.possibleStartCornerRadius
                    })
                this.setTracking(RectTransformHelper.getTracking(
                    mDeviceProfile.config().heightPx, cropRect
                ))
            }

            if (isViewSupportAsync) {
                TransitionJankTracker.createAsyncThreadTracker(
                    LauncherJankManager.JankScene.GO_HOME,
                    activeListener
                )
            }
        } else {
            if (mAppCloseAnimRecord?.iconLayerHolder == null ||
                (mAppCloseAnimRecord?.iconLayerHolder != null && mAppCloseAnimRecord?.iconLayerHolder!!.isInvalidIconLayer())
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
                mAppCloseAnimRecord?.setIconLayerHolder(iconLayerHolder)
            } else {
                val launcher: Launcher? = mLauncher as? Launcher
                val floatingIconContainer = launcher?.floatingIconContainer
                if (floatingIconContainer != null) {
                    floatingIconContainer.mOriginalView = appIconView
                }
            }

            // Both paths mark the icon layer with updateForBlockReuse(false), unlike the open
            // path, which passes true.
            mAppCloseAnimRecord?.iconLayerHolder?.updateForBlockReuse(false)
        }

        // Translucent detection walks the targets in order and the first translucent one decides:
        // false if its package is on the supported-translucent list, skipped if it is in
        // NO_ICON_ANIMATION_PACKAGES, true otherwise. No deciding target gives false. Example:
        // [opaque A, translucent B in the no-icon list, translucent C] gives true because of C.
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
        // A translucent target, as decided above, disables the icon animation.
        mAppCloseAnimRecord?.iconLayerHolder?.disableIconAnim = translucent
        mLauncher.appTransitionManager.setIsAppCloseAsyncAniRunning(isViewSupportAsync)
        GestureViewModel.get(mLauncher)?.setToHomeGestureCommonAnimRunning(isViewSupportAsync)
        mAppCloseAnimRecord?.iconLayerHolder?.startWindowAnim(appIconView, false)
        // When the back gesture supplies a velocity tracker, its velocity seeds the spring after
        // being capped by scale.
        val velocity = launcherBackParams?.velocity
        if (velocity != null) {
            swipeToBackCalculateVelocity(activeListener!!, velocity)
        }
        activeListener!!.setEndRadius(if (isFileManagerShortcut) {
            0f
        } else {
            dynamicSmoothCornerHelper.endRadius
        })
        // Fast-finishing the icon layer jumps the spring to its end.
        mAppCloseAnimRecord?.iconLayerHolder?.setFastFinishRunnable(Runnable {
            activeListener?.skipToEnd()
        })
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
        // The close targets go to the merge helper, and the applier is registered with the targets
        // for their release check.
        OplusAnimManager.getAppOpenAnimMergeHelper().setAppCloseRemoteTargets(targets)
        val transactionApplier = SurfaceTransactionApplier(mLauncher.dragLayer)
        targets.addReleaseCheck(transactionApplier)

        // Captured before any state change below; it is read both for the overview correction and
        // by the depth controller.
        val endState = mLauncher.stateManager.state as LauncherState

        // Outside overview, a gesture to recents still in progress is cancelled. The referrer
        // string is passed only when the spring rect recents animation feature is on and no
        // recents animation is running.
        if (!mLauncher.isInState(LauncherState.OVERVIEW)) {
            var cancelReferrer: String? = null
            if (AppFeatureUtils.enableRecentsViewSpringRectAnim() &&
                !RecentsViewAnimUtil.isRecentsAnimationRunning()
            ) {
                cancelReferrer = "GO_HOME_REFERRER_CANCEL_BY_START_APP_CLOSE_WINDOW_ANIM"
            }
            mLauncher.dragLayer?.cancelGestureToRecentIfNeed(cancelReferrer)
        }

        // Closing while the launcher sits in an overview-like state or the toggle bar returns it
        // without animation: to All Apps if overview was entered from there, to NORMAL otherwise,
        // logged as a correction. In any other state the depth controller follows the current
        // state unless drawer mode is on.
        if (endState.overviewUi || mLauncher.isInState(LauncherState.TOGGLE_BAR)) {
            if (PanoramaUtil.supportPanoramicFold()
                && mLauncher.isInState(LauncherState.OVERVIEW)
            ) {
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
            mLauncher.depthController.setState(endState)
        }

        val clipRect =
            RectF()
        // Clip and origin values are stored on the record because a later connecting animation,
        // such as the one built in createToRecentsAnimRecord, copies them from the interrupted
        // record.
        mAppCloseAnimRecord?.let {
            it.mIsVerticalClip = transformParams.isVerticalClip
            it.mIsClipFromLeftOrTop = transformParams.isClipFromLeftOrTop
            it.mOriginWidth = transformParams.originWidth
            it.mOriginHeight = transformParams.originHeight
            it.mIsMorphIcon = transformParams.isMorphIcon
        }
        // Sync frames write through the applier stored in transformParams. Async frames go through
        // the IconLayerUpdater, which needs the distort-scale decision for this kind of view.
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
        // Current page of an open folder, or -1 when none is open, captured for the update
        // listener.
        var openFolderPage = -1
        Folder.getOpen(mLauncher)?.let {
            openFolderPage = it.content.currentPage
        }
        OplusLauncherRadiusWeightHelper()
        limitSpringAnimRadio(appIconView, activeListener!!)
        val fromWidth = mLauncher.deviceProfile.config().widthPx
        val fromHeight = mLauncher.deviceProfile.config().heightPx

        // Full-screen rect at the launcher's current size, passed to the update listener.
        val fullScreenRect = RectF(0f, 0f, fromWidth.toFloat(), fromHeight.toFloat())

        val itemInfo = appIconView.tag as? ItemInfo
        if ((appIconView is OplusBubbleTextView || appIconView.parent is ShortcutContainer)
            && (itemInfo?.hasGrid1x2() == true || itemInfo?.hasGrid2x1() == true)
        ) {
        }

        // The Breeno indicator's own entry animation is skipped to its end, and its spring
        // parameters are applied to this spring.
        if (isBreenoIndicator) {
            BreenoIndicatorAnimationRunner.entryStateAnimSkipEnd()
            BreenoIndicatorAnimationRunner.modifyRectFSpringAnimParams(activeListener!!)
        }

        // 针对打断动画的场景进行修改，设定初始帧
        activeListener!!.initFirstFrameForBreakScene(
            result?.breakParam, rectTransformHelper,
            toHomeMatrix, transformParams
        )

        // All per-frame work is done by CloseAnimUpdateListener from the values collected above.
        activeListener!!.addOnUpdateListener(
            CloseAnimUpdateListener(
                result, isIconGotFlag, isIconGot,
                transformParams, toHomeMatrix, clipRect,
                helper, isSupportCorner, isDrawerIconDarkMode, drawerColorFilterScrollX,
                this, isDrawerIcon, appDrawerSrollX, isHotseatIcon, workspaceScrollX, openFolderPage, workspaceCurrentPage,
                isBreenoIndicator, rectTransformHelper, startScale, startAlpha, dynamicSmoothCornerHelper,
                activeListener!!, cropRect,
                fullScreenRect, isViewSupportAsync, iconLayerUpdater, remoteTargets,
                round, iconSize, radiusInOverview, iconTetchSupplier
            )
        )

        // End handling comes from getCloseSpringAnimListener, with AppCloseBlurResetCallback
        // passed as its completion.
        activeListener!!.addAnimatorListener(
            getCloseSpringAnimListener(
                remoteTargets, transactionApplier, targets, isViewSupportAsync, null,
                AppCloseBlurResetCallback(iconLayerUpdater, this)
            )
        )

        activeListener!!.addAnimatorListener(mLauncher?.appTransitionManager?.backAnimationController?.backAnimationListener)

        // The set, not the spring, gets the AppCloseWindowAnimListener; the spring played here
        // becomes mAppTransitionAnim.
        multiAnimatorSet.addListener(AppCloseWindowAnimListener(appIconView, this))
        multiAnimatorSet.play(activeListener)
        mAppTransitionAnim = activeListener
    }

    /**
     * Animates an app window opening from view, which may be an icon, widget, card or null. It
     * builds or reuses the icon layer, maps the window rect into window coordinates, and continues
     * a close spring when possible. It then plays a spring whose update listener writes window and
     * icon state on each frame.
     */
    fun startAppLaunchWindowAnim(
        view: View?,
        targets: RemoteAnimationTargets?,
        windowTargetBounds: Rect,
        appTargetsNotTranslucent: Boolean,
        rotationChange: Int,
        multiAnimatorSet: MultiAnimatorSet,
        result: LauncherAnimationRunner.AnimationResult?,
        preLoadIconSurfaceRecordId: Int,
        packageName: String? = null
    ) {
        // While a pre-start animation runs, a call without app targets is ignored after releasing
        // any thumb surface; a call carrying targets continues.
        if (OplusAnimManager.getAnimController().isPreStartAnimRunning() && targets?.allApps == null) {
            ThumbSurfaceControlUtils.forceReleaseThumbSurfaceIfNeeded()
            LogUtils.w("OplusLauncherAppTransitionHelper", "preStartAnim is running ignore startAppLaunchWindowAnim ")
            return
        }
        // Marked before any other work, so a repeated call without targets hits the check above.
        OplusAnimManager.getAnimController().setPreStartAnimRunning(true)
        countStartApp(view)
        // Without targets the animator set is handed to setAppLaunchAnimatorSet, which does
        // nothing in this class.
        if (targets?.allApps == null) {
            setAppLaunchAnimatorSet(multiAnimatorSet)
        }
        if (mLauncher is Launcher && (mLauncher as Launcher).rootView is OplusLauncherRootView) {
            val rootView: LauncherRootView = (mLauncher as Launcher).rootView
            (rootView as OplusLauncherRootView).setForceHideBackArrow(false)
        }
        // A floating window replaces the target bounds with its visual bounds and supplies the
        // task alpha; otherwise the alpha stays 1.
        val displayWindowRectF = RectF(windowTargetBounds)
        val floatingWindowInfo = LauncherRemoteAnimUtil.getFloatingWindowInfo(targets)
        var taskAlpha = 1f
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
        // End corner radius: 0 when radii are disabled, otherwise the floating window's own
        // radius, otherwise the window corner.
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

        // Deep shortcut views and detached views aren't used as the start. The start rect is then
        // a centred target bounds, and clickedView stays null for the lookups below.
        val findClickedView =
            view != null && view !is DeepShortcutView && hasParent(view)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("OplusLauncherAppTransitionHelper", "findClickedView = $findClickedView, nullV = ${view == null}")
        }
        var launcherVisibilityState: AnimationController.AnimationState? =
            OplusAnimManager.getAnimController().animState
        val viewRectF = RectF()
        val clickedView = if (findClickedView) view else null
        val viewIdFromView = iconSurfaceManager.getViewIdFromView(clickedView)
        // Resident-remote transitions run in the animation thread even when the view can't.
        val transitionInAnimThread: Boolean =
            iconSurfaceManager.isViewSupportAsync(clickedView) || isResidentRemoteTransition
        if (result?.mRecentsParallelOpen ?: OplusAnimManager.supportInterruption()) {
            launcherVisibilityState = AnimationController.AnimationState.NONE
        }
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

        mAppOpenAnimRecord = AnimationRecord(
            multiAnimatorSet, targets, view, floatingWindowInfo
        )
        mLauncher.getAppTransitionManager()
            .setLastAnimRecord(mAppOpenAnimRecord)
        LogUtils.d(
            "OplusLauncherAppTransitionHelper",
            "mAppOpenAnimRecord is created: $mAppOpenAnimRecord, $preLoadIconSurfaceRecordId"
        )
        // Picks the newer of the close record and the recents record by animation id, treating
        // null as -1; on a tie the recents record wins. Example: close id 7 and recents id 5
        // choose the close record.
        val lastRecord = if ((mAppCloseAnimRecord?.animationId
                ?: -1) > (mLauncher.getAppTransitionManager().recentAnimRecord?.animationId
                ?: -1)
        ) mAppCloseAnimRecord
        else mLauncher.getAppTransitionManager().recentAnimRecord
        // Reusing the last record's icon layer skips creating a floating icon view. The reused
        // layer is blocked from reuse and loses its fast-finish runnable.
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
            // A preloaded thumb surface (a record id other than -1) outside a floating window
            // means no icon preload, and translucent targets also disable the icon animation. In
            // every other case the icon is preloaded for the clicked view.
            if (preLoadIconSurfaceRecordId != -1 && !floatingWindowOpenScene) {
                if (!appTargetsNotTranslucent) {
                    //有预加载的ThumbSurface, 则disable IconAnim
                    iconHolder.disableIconAnim = true
                }
            } else {
                iconHolder.preLoadIcon(
                    clickedView,
                    appTargetsNotTranslucent,
                    CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME
                )
            }
            mAppOpenAnimRecord!!.setIconLayerHolder(iconHolder)
        } else {
            mAppOpenAnimRecord?.iconLayerHolder?.updateForBlockReuse(true)
            mAppOpenAnimRecord?.iconLayerHolder?.setFastFinishRunnable(null)
        }
        // A panoramic window with no app targets gets no icon animation.
        if (PanoramaUtil.hasPanoramicWindow()
            && (mAppOpenAnimRecord?.targets == null
                    || mAppOpenAnimRecord?.targets?.unfilteredApps?.isEmpty() == true)
        ) {
            mAppOpenAnimRecord?.iconLayerHolder?.disableIconAnim = true
        }

        // Without remote targets rotation 0 is used. The window rect is then mapped by the inverse
        // of the window-to-home matrix into window coordinates for the spring's end rect.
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
        val isMorphIcon = view is IMorphIconView && (view as IMorphIconView).isMorphForm()
        val isAS1x2Card = GroupCardUtil.isAS1x2QueryCard(view)
        // Widgets, AS1x2 cards, and cards whose mHostId isn't 4 are treated like the close path's
        // corner-supporting items.
        val workspaceItem =
            isAppWidgetView || isAS1x2Card
                    || (view?.tag is LauncherCardInfo && (view?.tag as LauncherCardInfo).mHostId != 4)
        val iconSizePx = mDeviceProfile.icon().iconSizePx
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
        openTransformParams.isFlexibleWindowScene = floatingWindowOpenScene
        openTransformParams.isBreenoIndicator = breenoIndicator
        openTransformParams.targetWindowAlpha = taskAlpha
        handler.getWindowCropStrategy(
            openTransformParams,
            viewRectF,
            rotation,
            isAppWidgetView
        )
        handler.initIconCropStrategy(openTransformParams, isAppWidgetView)
        // Icon size and start radius come from the same helpers the close path uses, here in the
        // NORMAL_LAUNCH scene.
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
        // Sync mode writes through an applier on the drag layer with no distortion. Async mode
        // builds an IconLayerUpdater with a distort-scale decision.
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
        // The icon layer receives the corner helper's results, so its surface uses the same radius
        // settings as the spring.
        mAppOpenAnimRecord?.iconLayerHolder?.mDistortScale = isDistortScale
        mAppOpenAnimRecord?.iconLayerHolder?.mStartRadius = cornerHelper.startRadius
        mAppOpenAnimRecord?.iconLayerHolder?.mIconType = cornerHelper.iconRadiusWeightType
        mAppOpenAnimRecord?.iconLayerHolder?.mDisableRadiusWeight = cornerHelper.noSmoothCorner
        mLauncher.getAppTransitionManager().recordTransition(multiAnimatorSet)

        // Tries to continue the close spring toward windowRectF, for example when an app is opened
        // again while it is still closing.
        var animation = mAppOpenAnimRecord!!.tryConnectExistingAnim(
            mAppCloseAnimRecord, windowRectF,
            taskAlpha,
            mLauncher as? Launcher
        )

        // New spring: the floating icon surface is set up only when the layer isn't reused, with
        // distortScale true whenever the start radius isn't zero. The spring runs from the icon
        // rect to the window rect.
        if (animation == null) {
            run {
                if (!useLastAnimIconLayer) {
                    val distortScale = cornerHelper.startRadius != 0f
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
            if (remoteAnimationTargets == null) {
                // if there is no remote app anim, start immediately
                animation.setStartImmediately(true)
            }
            // Update-rect correction stays on only if it was already on, the open isn't into a
            // floating window, and the spring doesn't animate a task view rect.
            animation.needCorrectUpdateRectF = animation.needCorrectUpdateRectF
                    && !floatingWindowOpenScene && !animation.isTaskViewRect
            animation.setStartRadius(if (viewInfoOptions) {
                // 来自文件管理的快捷方式打开动画圆角为0
                0f
            } else cornerHelper.startRadius)
            animation.setTracking(RectTransformHelper.getTracking(
                mDeviceProfile.config().heightPx,
                viewRectF
            ))
        } else {
            mAppOpenAnimRecord?.iconLayerHolder
                ?.updateForBlockReuse(true)
            mAppOpenAnimRecord?.iconLayerHolder
                ?.setFastFinishRunnable(null)
        }
        // opening = true, so a TaskbarIconAlignmentRunner isn't told about the app.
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
        // The end radius is set on both new and continued springs.
        animation.setEndRadius(cornerRadius)
        if (transitionInAnimThread) {
            TransitionJankTracker.createAsyncThreadTracker(LauncherJankManager.JankScene.LAUNCH_APP, animation)
        }
        val transitionAnim = animation
        val animationStateFinal = OplusAnimManager.getAnimController().animState
        if (LogUtils.isLoggableInfo()) {
            val startCornerRadiusFinal = cornerHelper.startRadius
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

        // The merge helper receives the open targets unless this open runs in parallel from
        // recents.
        if (targets != null) {
            targets.addReleaseCheck(applier)
            if (result?.mRecentsParallelOpen != true) {
                OplusAnimManager.getAppOpenAnimMergeHelper().setAppOpenRemoteTargets(targets)
            }
        }
        // Stored for a later animation that connects to this record.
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

        // Per-frame scratch shared with the listener. isThumbSurfaceRemove limits thumb-surface
        // removal to the first async frame that has targets.
        val curDisplayWindowRectF = RectF()
        val transactionHelper = CreateTransactionHelper()
        var isThumbSurfaceRemove = false
        val screenRectF = RectF(
            0f,
            0f,
            mLauncher.deviceProfile.config().widthPx.toFloat(),
            mLauncher.deviceProfile.config().heightPx.toFloat()
        )
        // Skipped only when the app list exists and is empty. With null targets the comparison is
        // null != true, so the break-scene first frame is still set.
        if (targets?.unfilteredApps?.isEmpty() != true) {
            animation.initFirstFrameForBreakScene(result?.breakParam, handler, rotateToHome, openTransformParams)
        }
        // A parallel open from recents that isn't resident remote gives PARALLEL_OPEN_TO_STAND.
        // Resident remote gives split, full screen (an opening target with mode 0 exists, or the
        // result asks for it) or normal. A plain icon launch gives ICON_LAUNCH_TO_STAND.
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
        // Only a parallel open passes the recents animation controller.
        val controller = if (result?.mRecentsParallelOpen == true) {
            OplusBaseTouchInteractionService.getInstance()?.mTaskAnimationManager?.controller
        } else {
            null
        }
        packageName?.let {
            AppLaunchRespondTracker.instance.addAppLaunchRespondTracker(it, multiAnimatorSet)
        }
        animation.initFlexibleWindowAnim(flag, targets?.panoramicApps, recentsController = controller)

        // mNotified limits the panoramic hot-area notification to one per animation, sent on the
        // first frame whose progress reaches 0.98.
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
                if (PanoramaUtil.supportPanoramicHotAreaAvoid(LauncherApplication.getAppContext())
                    && !mNotified && progress >= 0.98f) {
                    if(LogUtils.isLoggableDebug())
                        LogUtils.d("OplusLauncherAppTransitionHelper", "notify Wms open anim progress >= 0.98")
                    mNotified = true
                    SystemUiProxy.INSTANCE[mLauncher]
                        .notifyLauncherStateChange(100, null)
                }
                // A break param that forbids updates freezes the window: the current rect becomes
                // its next frame if that frame was empty, and nothing else is written.
                val breakParam = mAppOpenAnimRecord?.mBreakParam
                if (breakParam != null && breakParam.needForBidUpdate) {
                    LogUtils.i("OplusLauncherAppTransitionHelper", "startAppLaunchWindowAnim, update is forbidden")
                    val nextFrameRectF = breakParam.nextFrameRectF
                    if (nextFrameRectF != null && nextFrameRectF.isEmpty) {
                        nextFrameRectF.set(curRectF)
                    }
                    return
                }
                openTransformParams.progress = progress
                // curRectF is in window coordinates; it is mapped back to home coordinates for the
                // scale, position and surface params.
                rotateToHome.mapRect(curDisplayWindowRectF, curRectF)
                val surfaceTransaction = transactionHelper.createSurfaceTransaction()
                val windowScale = handler.calculateWindowScale(
                    openTransformParams,
                    curDisplayWindowRectF
                )
                // App widgets keep the spring's alpha; everything else takes the alpha
                // RectTransformHelper derives from progress and the task alpha.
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
                // Radius weights are computed against the floating window's bounds or the full
                // screen, depending on the open scene.
                val fs = cornerHelper.getRadiusWeight(
                    animation,
                    viewRectF, if (floatingWindowOpenScene) displayWindowRectF else screenRectF,
                    true, progress
                )
                openTransformParams.iconCornerVersion = cornerHelper.iconVersion
                openTransformParams.windowRadiusWeight = fs[0]
                openTransformParams.iconRadiusWeight = fs[1]
                // Async path: the updater writes the icon layer. Then either the app targets get
                // their surfaces, with the thumb surface removed once, or, with no targets yet,
                // the thumb surface gets them. It returns before the floating icon view update,
                // which only the sync path performs.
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
                    animation.clipRect = handler.clipRect
                    animation.xOffset = openTransformParams.scale * handler.clipRect.left.toFloat()
                    return
                } else if (remoteAnimationTargets != null) {
                    handler.applySurfaceParams(
                        openTransformParams,
                        remoteAnimationTargets, 0, surfaceTransaction, breakParam, curDisplayWindowRectF
                    )
                    animation.clipRect = handler.clipRect
                    animation.xOffset = openTransformParams.scale * handler.clipRect.left.toFloat()

                }
                iconRect.set(curRectF)
                // Icon scale relative to the icon size; for example, a frame 336 pixels wide with
                // an icon size of 168 gives 2.0.
                val wScale = iconRect.width() / iconSize.toFloat()
                val hScale = iconRect.height() / iconSize.toFloat()
                var iconAlpha = 0f
                // On isRLMDevice devices without high-level animation, the icon shows only once
                // app alpha drops below 0.1. Elsewhere it shows whenever the app isn't fully
                // opaque, unless the remote already finished and app alpha is above 0.15. Example:
                // app alpha 0.5 gives icon alpha 1 normally and 0 on such a device.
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

        // End handling comes from getOpenSpringAnimListener with an empty completion.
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
        // When the whole set ends, the thumb surface is released if a view was passed, the params
        // are reset, and the icon layer ends against the record's targets at that moment.
        multiAnimatorSet.addListener(object : NullableAnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (view != null) {
                    ThumbSurfaceControlUtils.forceReleaseThumbSurfaceIfNeeded()
                }
                val transaction = transactionHelper.createSurfaceTransaction()
                openTransformParams.reset()
                mAppOpenAnimRecord?.iconLayerHolder?.endAnim(
                    mAppOpenAnimRecord?.targets,
                    transaction
                )
            }
        })
    }

    /**
     * No-op hooks for the icon-surface start, the launch update and light window targets.
     */
    open fun startIconSurfaceAnim(intent: Intent, multiAnimatorSet: MultiAnimatorSet, view: View?, runner: Runnable) = Unit

    open fun updateAppLaunchWindowAnim(view: View?, targets: RemoteAnimationTargets, windowTargetBounds: Rect, appTargetsNotTranslucent: Boolean, multiAnimatorSet: MultiAnimatorSet, result: LauncherAnimationRunner.AnimationResult?, preLoadIconSurfaceRecordId: Int) = Unit

    open fun updateLightWindowAnimTargets(targets: Array<RemoteAnimationTargetCompat>) = Unit

    /**
     * Chooses the end rect of the to-recents spring and records in updateEndTargetWithSimulator
     * whether later frames keep following the simulator. The order is: the interrupt spring
     * controller's target; with panoramic apps, the task's rect in the panorama layout or the
     * simulator's full-screen-to-recents rect; without panoramic apps, that simulator rect; and
     * last, the simulator's current rect.
     */
    private fun updateToRecentEndTarget(
        record: ToRecentsAnimationRecord ,
        runningTaskView: com.android.quickstep.views.TaskView?,
        remoteHandle: RemoteTargetGluer.RemoteTargetHandle,
        recentsView: LauncherRecentsView?
    ): RectF {
        // Starts true and is cleared whenever the end comes from somewhere other than the
        // simulator. Taking the simulator rect without panoramic apps leaves it true.
        record.updateEndTargetWithSimulator = true
        val panoramicApps = remoteHandle.transformParams
            .targetSet.panoramicApps
        val rect = remoteHandle.taskViewSimulator.endRectForFullScreenAppToRecents
        LogUtils.d(
            "OplusLauncherAppTransitionHelper",
            "updateToRecentEndTarget. endRectForFullScreenAppToRecents=$rect"
        )
        val recentInterruptSpringCtrl = recentsView?.recentInterruptSpringCtrl
        val newEndTarget =
            recentInterruptSpringCtrl?.getToRecentsEndTarget(record, rect!!, runningTaskView, remoteHandle)
        if (newEndTarget != null) {
            record.updateEndTargetWithSimulator = false
            LogUtils.d(
                "OplusLauncherAppTransitionHelper",
                "updateToRecentEndTarget. newEndTarget=$newEndTarget"
            )
            return newEndTarget
        } else if (panoramicApps!!.isNotEmpty()) {
            // With panoramic apps, a task inside the panorama layout ends on its own rect there
            if (runningTaskView is OplusPanoramaTaskView && runningTaskView.parent is OplusPanoramaLayout) {
                // A panorama task whose stored rect is missing or invalid falls through to the
                // simulator's current rect, not to the full-screen-to-recents rect.
                val rectInPanorama =
                    (runningTaskView.getParent() as? OplusPanoramaLayout)?.taskRectMap?.get(runningTaskView.task)
                if (rectInPanorama != null && rectInPanorama.isValid) {
                    record.updateEndTargetWithSimulator = false
                    LogUtils.d(
                        "OplusLauncherAppTransitionHelper",
                        "getToRecentEndTarget from PanoramaLayout=$rectInPanorama, runningTaskView:$runningTaskView"
                    )
                    return RectF(rectInPanorama)
                }
            } else if (!rect.isEmpty) {
                record.updateEndTargetWithSimulator = false
                return rect!!
            }
        } else if (!rect.isEmpty) {
            return rect!!
        }
        return remoteHandle.taskViewSimulator.currentRect
    }

    /**
     * Animates recents itself when a task launches. The header is hidden, then either the
     * adjacent-page animation handles an invisible task, or a page scroll or spring brings the
     * task into place together with a scale spring to 0. It runs only for Oplus task and recents
     * views with the interrupt spring on.
     */
    fun startTaskViewLaunchViewAnim(view: TaskView?, multiAnimatorSet: MultiAnimatorSet, recentsView: RecentsView<*, *>?) {
        if (view !is OplusTaskViewImpl || recentsView !is OplusRecentsViewImpl ||
            !AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return
        }
        val taskViewImpl = view
        taskViewImpl.makeTaskHeaderHideWithoutAnimation()
        // If the task isn't visible, the adjacent-page animation was added and nothing else is set
        // up, not even the launching id.
        if(addAdjacentPageAnimIfTaskInvisible(recentsView, view, multiAnimatorSet)){
            return
        }
        recentsView.setLaunchingTaskViewId(taskViewImpl.taskViewId)
        val interruptDispatcher: SlideUpInterruptManager = SlideUpInterruptManager
        // Three ways to move recents: a light snap scrolls to the task's page, the tile layout
        // springs adjacent pages to 1, and the stack layout springs from stack to tile with the
        // task's index as the next page.
        if(interruptDispatcher.interruptHelper.shouldLightSnapOnLaunchAnim(recentsView)){
            interruptDispatcher.interruptHelper
                .configureLaunchTaskPageScroll(recentsView,taskViewImpl.taskViewIndex)
        } else if (!CommonSettingsValueProxy.isStackLayout()) {
            multiAnimatorSet.play(
                recentsView.recentInterruptSpringCtrl.getAdjacentPageOffsetSpringAnim(
                    RecentInterruptAnimConfig.InterruptSceneSet.get(true).launchTask, toValue = 1f
                )
            )
        } else {
            TaskStackLayoutAlgorithm.setIsTransToStackLayout(false)
            recentsView.mInterruptAnimNextPage = recentsView.indexOfChild(view)
            (recentsView.recentInterruptSpringCtrl.getInitializedStackToTileSpringAnim(true))?.let {
                multiAnimatorSet.play(it)
            }
        }
        // TaskViewLaunchEndListener is added before the scale spring but listens to the whole set.
        multiAnimatorSet.addListener(TaskViewLaunchEndListener(recentsView, this))
        multiAnimatorSet.play(recentsView.recentInterruptSpringCtrl.getRecentsViewScaleSpringAnim(
            RecentInterruptAnimConfig.InterruptSceneSet.get(true).launchTask,
            toValue = 0f
        ))
        LogUtils.i("OplusLauncherAppTransitionHelper", "startTaskViewLaunchViewAnim, task is: " + taskViewImpl.task)
    }

    /**
     * Builds the spring that carries a full-screen app into its recents slot, continuing an
     * interrupted open when there is one. It returns null when the first target handle, its
     * simulator or its params are missing, or when there is no recents animation controller. The
     * new record becomes both mToRecentsAnimRecord and lastToRecentsAnimRecord; the former is
     * cleared when its set ends with a matching id.
     */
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
        val handle = if (remoteTargetHandles != null) remoteTargetHandles[0] else null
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
        val recentsToDisplayWindowMatrix = Matrix()
        taskViewSimulator.applyWindowToHomeRotation(recentsToDisplayWindowMatrix)
        // appToHomeWindowMapping is an out parameter: it is reset, filled with the inverse
        // rotation, and then used to map the thumbnail copy.
        if (appToHomeWindowMapping != null) {
            appToHomeWindowMapping.reset()
            recentsToDisplayWindowMatrix.invert(appToHomeWindowMapping)
            appToHomeWindowMapping.mapRect(toDisplayWindowMapping)
        }
        // Two directions: recentsToDisplayWindowMatrix maps frames into display space, and
        // displayToRecentsMatrix undoes that for crop rects when the rotation needs correcting.
        val displayToRecentsMatrix = Matrix()
        recentsToDisplayWindowMatrix.invert(displayToRecentsMatrix)
        val taskViewRadiusWeight = taskViewSimulator.currentFullscreenParams.mCurrentTaskViewWeight
        breakOpenAnimRecord?.animatorSet?.rectFSpringAnim?.getCurrentRadius()
        val appToRecentAnimSet: MultiAnimatorSet =
            MultiAnimatorSet(CustomRectFSpringAnim.AnimType.SWIPE_TO_RECENTS)
        val apps = transformParams.targetSet
        val toRecentsAnimRecord = ToRecentsAnimationRecord(
            appToRecentAnimSet,
            apps,
            runningTaskView
        )
        mLauncher.appTransitionManager?.recordTransition(appToRecentAnimSet)
        // Get start params for appToRecentRectSpringAnim
        val startRectSpring = breakOpenAnimRecord?.animatorSet?.rectFSpringAnim?.currentRectF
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
        // The end rect is converted to landscape when needed, and that converted rect is also the
        // target when connecting.
        val quickSnapLandscapeRect = RectF(quickSnapRect)
        convertPortraitRectToLandscapeIfNeed(quickSnapLandscapeRect)
        val scaleRatio: Float
        // A hidden full-screen app in grid recents shrinks to scale 0; otherwise the scale is 1.
        if (isFullScreenAppHidden && recentsView != null && recentsView.isGrid()) {
            scaleRatio = 0.0f
        } else {
            scaleRatio = 1.0f
        }
        var appToRecentRectSpringAnim = toRecentsAnimRecord.tryConnectExistingAnim(
            breakOpenAnimRecord,
            quickSnapLandscapeRect,
            scaleRatio,
            mLauncher,
            RotationConversion.TO_LANDSCAPE
        )
        val startRadiusRect = taskViewSimulator.currentCornerRadius
        val endRadiusRect = taskViewSimulator.getFullScreenAppToRecentEndRadius(runningTaskView)
        // A new spring starts at the simulator's corner radius. A connected one only has async
        // start changed, which is off in stack layout.
        if (appToRecentRectSpringAnim == null) {
            val scales: PointF

            if (isFullScreenAppHidden && recentsView != null && recentsView.isGrid()) {
                scales = PointF(0.0f, 0.0f)
            } else {
                scales = PointF(1.0f, 1.0f)
            }
            appToRecentRectSpringAnim =
                CustomRectFSpringAnim(rectF!!, quickSnapLandscapeRect, scales, !CommonSettingsValueProxy.isStackLayout)
            appToRecentRectSpringAnim.setStartRadius(startRadiusRect)
        } else {
            appToRecentRectSpringAnim.setAsyncStart(!CommonSettingsValueProxy.isStackLayout)
        }
        appToRecentRectSpringAnim.setEndRadius(endRadiusRect)
        appToRecentRectSpringAnim.isTaskViewRect = true
        val createTransactionHelper = CreateTransactionHelper()
        val rectTransformHelper =
            RectTransformHelper(thumbnailPosition, CustomRectFSpringAnim.AnimType.SWIPE_TO_RECENTS)
        val surfaceParams = RectTransformHelper.TransformParams()
        // Sync springs write through an applier on the recents view.
        if (recentsView != null && !appToRecentRectSpringAnim.isAsyncAnim()) {
            surfaceParams.surfaceTransactionApplier = SurfaceTransactionApplier(recentsView)
        }
        // Clip and origin values come from the interrupted open record, so the continued window
        // keeps its crop. Without such a record the params are treated as a task view.
        if (breakOpenAnimRecord != null) {
            surfaceParams.isVerticalClip = breakOpenAnimRecord.mIsVerticalClip
            surfaceParams.isClipFromLeftOrTop = breakOpenAnimRecord.mIsClipFromLeftOrTop
            surfaceParams.originWidth = breakOpenAnimRecord.mOriginWidth
            surfaceParams.originHeight = breakOpenAnimRecord.mOriginHeight
            surfaceParams.isTaskView = breakOpenAnimRecord.mIsTaskView
        } else {
            surfaceParams.isTaskView = true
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
        // Overlap at the start rect, computed once before any frame.
        // checkIntersectionForStackToRecents uses it to tell frames that newly overlap from ones
        // that overlapped from the start.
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
                if (interceptUpdateToRecentAnim(swipeUpHandler)) return
                cropF.set(curRectF)
                if (shouldConvertRectF) {
                    displayToRecentsMatrix.mapRect(cropF)
                }
                recentsToDisplayWindowMatrix.mapRect(curDisplayWindowRectF, cropF)
                val appToRecentAnimSurfaceTransaction =
                    createTransactionHelper.createSurfaceTransaction()
                val scale = rectTransformHelper.calculateWindowScale(
                    surfaceParams,
                    curDisplayWindowRectF
                )
                // Reversing to open with dimming: the window alpha follows progress, so progress 1
                // gives 1, 0.75 gives 0.5, and 0.5 or less gives 0. No other surface param changes
                // in that branch.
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
                    // On normal frames the radius weight changes with progress starting from the
                    // task view's weight, and a reversing spring marks the params as a task view.
                    surfaceParams.progress = progress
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
                        surfaceParams.isTaskView = true
                    }

                    cropF.set(curDisplayWindowRectF)
                    if (shouldConvertRectF) {
                        displayToRecentsMatrix.mapRect(cropF)
                    }
                    surfaceParams.checkIntersectionForStackToRecents(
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

        // Launch task views are stored on the record. In a simulated panoramic slide they are
        // hidden only when panorama tasks exist and the interrupt spring is off.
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
            ToRecentsAnimListener(
                swipeUpHandler,
                launchTaskViews,
                allLaunchTaskViews,
                toRecentsAnimRecord,
                recentsView
            )
        )
        // A mismatched id means a newer record replaced this one, so nothing is reset. Otherwise
        // alignment is reset unless the align animator is running or the user is dragging this
        // task back as the running task.
        appToRecentAnimSet.addListener(object : NullableAnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val toRecentsAnimRecordAnimId = mToRecentsAnimRecord?.animationId ?: -1
                val listenerAnimId = getAnimationId()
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
                        if (!(recentsView.isInAppToRecentsDraggingState() && recentsView.runningTaskIndex == recentsView.indexOfChild(
                                runningTaskView
                            ))
                        ) {
                            if (runningTaskView != null) {
                                runningTaskView.resetAlignmentParams()
                            }
                        }
                    }
                }
                mToRecentsAnimRecord = null
            }
        })
        appToRecentAnimSet.play(appToRecentRectSpringAnim)
        // Set after play, so the set's spring is the one just played, whether new or connected.
        appToRecentAnimSet.rectFSpringAnim?.setAnimParams(
            RecentInterruptAnimConfig.InterruptSceneSet.get(true).appToRecent.windowAnimParams)
        // Registers with the anim controller only when the record exposes task targets; null
        // entries are dropped.
        val remoteAnimTargetGroup = toRecentsAnimRecord.animTaskTargets
        if (remoteAnimTargetGroup != null) {
            OplusAnimManager.getAnimController().addRecentsAnim(
                appToRecentRectSpringAnim,
                recentsAnimationController,
                remoteAnimTargetGroup.filterNotNull().toTypedArray(),
                false
            )
        }
        mToRecentsAnimRecord = toRecentsAnimRecord
        lastToRecentsAnimRecord = toRecentsAnimRecord
        val allLaunchTaskViewsCount = allLaunchTaskViews.size
        val builder = StringBuilder("createToRecentsAnimRecord. breakOpenAnimRecord:")
        builder.append(breakOpenAnimRecord)
        builder.append(", runningTaskView:")
        builder.append(runningTaskView)
        builder.append(", isFullScreenAppHidden:")
        ReversedPairAppender.appendReversedPair(
            allLaunchTaskViewsCount,
            ", allLaunchTaskViews:",
            ", isStartRectIntersecting:",
            builder,
            isFullScreenAppHidden
        )
        BooleanInfoLogAndAppender.logInfo("OplusLauncherAppTransitionHelper", builder, taskViewIsIntersectingWithStart)
        return toRecentsAnimRecord
    }

    /**
     * on start TaskView launch window anim
     * [isViewSupportAsync] 传入该参数对应位置的 view 是否支持，并承载异步动画
     */
    fun startTaskViewLaunchWindowAnim(
        view: TaskView?,
        targets: RemoteAnimationTargets, windowTargetBounds: Rect,
        multiAnimatorSet: MultiAnimatorSet,
        result: LauncherAnimationRunner.AnimationResult?,
        isViewSupportAsync: Boolean,
        recentsView: RecentsView<*, *>,
        fromRecentsParallelOpen: Boolean
    ): AnimationRecord? {
        val unfilteredApps = targets.unfilteredApps

        // The record is set before any early return, so a null return still leaves
        // mAppOpenAnimRecord pointing at this record.
        mAppOpenAnimRecord = AnimationRecord(multiAnimatorSet, targets, view)
        mLauncher.appTransitionManager.lastAnimRecord = mAppOpenAnimRecord
        // On end, the record's icon layer is released when its id matches, and only then is
        // mAppOpenAnimRecord cleared.
        multiAnimatorSet.addListener(object : NullableAnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val willReset =
                    mAppOpenAnimRecord?.releaseIconLayerIfNeeded(animationId) ?: false
                LogUtils.i(
                    TAG,
                    "App open animator set end. #${this.animationId}, result: $willReset" +
                            ", mAppOpenAnimRecord will be reset: $mAppOpenAnimRecord"
                )
                if (willReset) {
                    mAppOpenAnimRecord = null
                }
            }
        })

        LogUtils.i(
            TAG,
            "TaskView AppOpenAnimRecord is created: $mAppOpenAnimRecord, ToRecentsAnimRecord:$mToRecentsAnimRecord" +
                    ", isViewSupportAsync:$isViewSupportAsync, fromRecentsParallelOpen:$fromRecentsParallelOpen" +
                    "\n, view:$view"
        )
        val shouldUseResidentRemote = result != null &&
                result.mRemoteScene == RemoteScene.RESIDENT_REMOTE_TRANSITION

        // Without resident remote, a missing view or thumbnail returns null after the record and
        // its listener are already in place.
        if (!shouldUseResidentRemote && (view == null || view.getThumbnail() == null)) {
            return null
        }
        val toRecentsAnimRecord = mToRecentsAnimRecord
        // A pending to-recents record is chained to this open record through nextConnectRecord.
        if (toRecentsAnimRecord != null) {
            toRecentsAnimRecord.nextConnectRecord = mAppOpenAnimRecord
        }

        val startBounds = RectF()
        var hasAdjustedStartBounds = false

        if (view != null) {
            val launchCurrentlyInOverview: Boolean =
                mLauncher.isInState(LauncherState.OVERVIEW) ||
                        OPlusBaseState.getTargetLauncherState() == LauncherState.OVERVIEW
            val thumbnailBounds: Rect = Rect()
            view.getThumbnail()?.getBoundsOnScreen(thumbnailBounds)
            // Outside overview, and when this isn't a parallel open, the thumbnail is recentred on
            // recents. Example: recents of 1080x2400 at the origin has its centre at (540, 1200),
            // so a thumbnail centred at (300, 900) moves by (240, 300).
            val keepOriginalViewMiddlePoint =
                fromRecentsParallelOpen || launchCurrentlyInOverview
            if (!keepOriginalViewMiddlePoint) {
                // Move the thumbnail bounds so that they are centered in the recents view
                val x: Float =
                    recentsView.left + recentsView.width / 2f
                val y: Float =
                    recentsView.top + recentsView.height / 2f
                val deltaX: Float = x - thumbnailBounds.centerX()
                val deltaY: Float = y - thumbnailBounds.centerY()
                startBounds.set(thumbnailBounds)
                startBounds.offset(deltaX, deltaY)
                hasAdjustedStartBounds = true
            } else {
                startBounds.set(thumbnailBounds)
                hasAdjustedStartBounds = false
            }
        }

        // With panoramic support, a resident-remote launch starts from 60% of the window when
        // there is no view or the task isn't in the panorama layout's rect map. Example: window
        // (0, 0, 1000, 2000) gives (200, 400, 800, 1600).
        if (PanoramaUtil.supportPanoramic() && shouldUseResidentRemote) {
            val panoramaLayout: OplusPanoramaLayout? =
                mLauncher.oplusPanoramaLayout
            val shouldAdjustStartBounds: Boolean = if (view == null) {
                true
            } else {
                panoramaLayout != null && !panoramaLayout.taskRectMap.containsKey(view.mTask)
            }

            if (shouldAdjustStartBounds) {
                LogUtils.i(TAG, "ResidentRemote, adjust startBounds")
                hasAdjustedStartBounds = true
                val windowRect: RectF = RectF(windowTargetBounds)
                startBounds.set(getScale(windowRect, 0.6f))
            }
        }
        val appBounds = RectF(windowTargetBounds)
        var currentWindowTargetRotation = 0
        if (unfilteredApps != null) {
            currentWindowTargetRotation =
                DisplayController.INSTANCE.get(mLauncher).info.rotation
        }

        val overviewPanel: RecentsView<*, *> = mLauncher.getOverviewPanel<RecentsView<*, *>>()
        val taskViewSimulator: TaskViewSimulator =
            TaskViewSimulator(mLauncher, overviewPanel.sizeStrategy)
        taskViewSimulator.setDp(mLauncher.deviceProfile)
        taskViewSimulator.setLayoutRotation(
            currentWindowTargetRotation,
            currentWindowTargetRotation
        )
        // homeToWindowMatrix receives the window-to-home rotation, and its inverse maps the window
        // bounds into endRectF.
        val homeToWindowMatrix: Matrix = Matrix()
        val windowToHomeMatrix: Matrix = Matrix()
        taskViewSimulator.applyWindowToHomeRotation(homeToWindowMatrix)
        homeToWindowMatrix.invert(windowToHomeMatrix)

        val endRectF: RectF = RectF(appBounds)
        windowToHomeMatrix.mapRect(endRectF)

        val rectTransformHelper =
            RectTransformHelper(appBounds, CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME)
        val transformParams = RectTransformHelper.TransformParams()
        transformParams.originWidth = startBounds.width()
        transformParams.originHeight = startBounds.height()
        transformParams.isVerticalClip = false
        transformParams.isTaskView = true
        transformParams.usePassedWindowCornerWeight = true
        val nonWindowWeight: Float = SmoothRoundedManager.getNonWindowWeight()
        val taskViewRadius: Float = SmoothRoundedManager.getTaskViewRadius()

        // Adjusted start bounds use the window corner. Otherwise the radius is derived from the
        // thumbnail relative to the end rect and the task view radius.
        val startRadius: Float = if (hasAdjustedStartBounds) {
            LauncherRemoteAnimUtil.getWindowCorner(mLauncher)
        } else {
            recentsView.pagedOrientationHandler.calculateWindowRadiusToHome(
                endRectF, startBounds, taskViewRadius
            )
        }
        val endRadius: Float = LauncherRemoteAnimUtil.getWindowCorner(mLauncher, true)
        val rectFSpringAnim: CustomRectFSpringAnim
        val endWeightHelper = OplusLauncherRadiusWeightHelper()
        mLauncher.appTransitionManager.recordTransition(multiAnimatorSet)
        // A close spring that is still running can be continued toward endRectF with scale 1.
        val existingAnim: CustomRectFSpringAnim? =
            mAppOpenAnimRecord!!.tryConnectExistingAnim(
                mAppCloseAnimRecord, endRectF, 1.0f,
                mLauncher as? Launcher
            )
        if (existingAnim != null) {
            rectFSpringAnim = existingAnim
        } else {
            // The first component is 0 for adjusted bounds and 1 for a start from the thumbnail;
            // the second is 1 in both cases.
            val xFraction = if (hasAdjustedStartBounds) 0.0f else 1.0f
            rectFSpringAnim = CustomRectFSpringAnim(
                startBounds, endRectF,
                PointF(xFraction, 1.0f), isViewSupportAsync
            )
            rectFSpringAnim.setStartRadius(startRadius)
            val tracking: Int =
                RectTransformHelper.getTracking(mDeviceProfile.config().heightPx, startBounds)
            rectFSpringAnim.setTracking(tracking)
        }
        mLauncher.appTransitionManager.setIsAppCloseAsyncAniRunning(false)
        rectFSpringAnim.clampedLeftWhenAnimationUpdate = false
        rectFSpringAnim.setEndRadius(endRadius)
        if (LogUtils.isLoggableInfo()) {
            val transitionInAnimThread: Boolean =
                OplusBaseAppTransitionHelper.supportAsyncTransition()
            val targetsString: String = Utils.getRemoteTargetsString(unfilteredApps)
            LogUtils.i(
                TAG,
                "startTaskViewLaunchWindowAnim, startCornerRadius = $startRadius" +
                        ", endCornerRadius = $endRadius" +
                        ", isViewSupportAsync = $isViewSupportAsync" +
                        ", transitionInAnimThread = $transitionInAnimThread" +
                        ", , displayWindowRectF: $appBounds" +
                        ", targets = $targetsString"
            )
        }

        val transactionApplier: SurfaceTransactionApplier =
            SurfaceTransactionApplier(mLauncher.dragLayer)
        mAppOpenAnimRecord?.let {
            it.mIsVerticalClip = transformParams.isVerticalClip
            it.mIsClipFromLeftOrTop = transformParams.isClipFromLeftOrTop
            it.mOriginWidth = transformParams.originWidth
            it.mOriginHeight = transformParams.originHeight
            it.mIsTaskView = transformParams.isTaskView
        }

        if (!isViewSupportAsync) {
            transformParams.surfaceTransactionApplier = transactionApplier
        }
        mAppOpenAnimRecord?.mBreakParam = result?.breakParam

        val tempRectF: RectF = RectF()
        val transactionHelper = CreateTransactionHelper()
        if (targets.unfilteredApps.isNotEmpty()) {
            rectFSpringAnim.initFirstFrameForBreakScene(
                result?.breakParam, rectTransformHelper, homeToWindowMatrix, transformParams
            )
        }
        val useSeparateStackTexture: Boolean = CommonSettingsValueProxy.isStackLayout()
        // True when the task view is at maximum translation Z or invisible to the user; it is
        // handed to the update listener.
        val shouldAppLaunch: Boolean = TaskViewUtils.isMaximumTranslationZ(
            view,
            overviewPanel
        ) || TaskViewUtils.isTaskViewInvisibleToUser(
            view,
            overviewPanel,
            true
        )

        val shouldCorrectRotation: Boolean =
            shouldCorrectRotation(taskViewSimulator)
        var cloneHomeToWindowRect: RectF = RectF()
        rectFSpringAnim.addOnUpdateListener(
            LaunchWindowAnimUpdateListener(
                result, transformParams, homeToWindowMatrix,
                tempRectF, transactionHelper, rectTransformHelper, isViewSupportAsync,
                this, unfilteredApps, endWeightHelper,
                1.1f, nonWindowWeight, cloneHomeToWindowRect, shouldCorrectRotation,
                windowToHomeMatrix,
                useSeparateStackTexture, recentsView, view,
                shouldAppLaunch
            )
        )

        rectFSpringAnim.addAnimatorListener(
            getOpenSpringAnimListener(
                unfilteredApps, transactionApplier,
                targets, isViewSupportAsync, null,
                LaunchWindowAnimCompletion(
                    this,
                    recentsView, view
                )
            )
        )
        multiAnimatorSet.play(rectFSpringAnim)
        // With the interrupt spring on, the launch-task window params are applied to the set's
        // spring.
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            multiAnimatorSet.getRectFSpringAnim()?.setAnimParams(
                RecentInterruptAnimConfig.InterruptSceneSet.get(true).launchTask
                    .windowAnimParams
            )
        }
        mAppTransitionAnim = rectFSpringAnim
        // The record is returned both when the spring was continued and when it was newly built.
        return mAppOpenAnimRecord
    }
}
