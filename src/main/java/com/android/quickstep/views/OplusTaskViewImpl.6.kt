package com.android.quickstep.views

import android.animation.TimeInterpolator
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewDebug
import android.view.accessibility.AccessibilityNodeInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayDensityUtils
import com.android.launcher.Launcher
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.R
import com.android.launcher3.compat.AccessibilityManagerCompat
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.ProgressUpdateListener
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.android.quickstep.touch.SwipeToRecentTouchController
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.RunnableList
import com.oplus.quickstep.anim.TaskHeaderViewAnimation
import com.oplus.quickstep.anim.TaskViewPressedAnimation
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.events.EventBus
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.StackRecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchSession
import java.util.function.Consumer

open class OplusTaskViewImpl @JvmOverloads constructor(
    context: Context,
) : TaskView(context), View.OnTouchListener, OplusBasePagedOrientationHandler.PageCallbacks {
    companion object {
        private val CURVE_INTERPOLATOR: TimeInterpolator = CosineEaseInterpolator()
    }

    @ViewDebug.ExportedProperty(category = "launcher")
    var dispatchDrawVisible = false

    private var mIsTaskViewDragging = false
    private var thumbnailTopMargin = 0
    private var mPressedAnimation: TaskViewPressedAnimation? = null
    private var headerAnimation: TaskHeaderViewAnimation? = null
    private var mLockEventListener: LockEventListener? = null
    private var onGlobalLayoutListener: WeakReferenceViewTreeObserver? = null
    var isInAdjacentPageAnimation = false
        private set
    var isGridTaskDragAnimatorRunning = false
        private set
    var isTaskLaunchAnimationRunning = false
    private var maxDismissScale = 0f
    private var minDismissScale = 0f

    open val viewOnClickListener: View.OnClickListener get() = View.OnClickListener { handleTaskLaunch() }

    fun handleTaskLaunch() {
        val shellTransitionRecentSupported =
            mActivity.takeIf { activity -> activity is Launcher }
                ?.let { activity ->
                    LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(activity as BaseQuickstepLauncher)
                } == true
        val isHorizontal =
            getRecentsView()?.mOrientationHandler
                ?.let { handler ->
                    val rotation: Int = handler.rotation
                    rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
                } == true
        val isCurrentTaskHorizontal =
            DisplayController.INSTANCE.get(mActivity).info.rotation.let { rotation ->
                rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
            }
        // Counts as landscape if either the recents orientation handler or the display rotation is
        // 90 or 270 degrees, and only when multi-tap menu is supported.
        val isHorizontalScreen = AppFeatureUtils.isSupportMultiTapMenu()
                && (isHorizontal || isCurrentTaskHorizontal)
        // With a shell-transition recents animation running, the launch is driven by task-state
        // changes instead of launching directly here.
        if (shellTransitionRecentSupported) {
            val listener = TaskStateChangedListener(this, isHorizontalScreen)
            TaskStateHelper.addGlobalTaskStateChangeListener(listener)
            getOplusRecentsView()
                ?.takeIf { view ->
                    AppFeatureUtils.isSupportMultiTapMenu()
                            && DisplayController.getNavigationMode(mContext) !== DisplayController.NavigationMode.NO_BUTTON
                }?.let { view ->
                    view.setQuickSwitchToNextListener(QuickSwitchToNextListener(listener, view))
                }
        } else {
            // Time since the last running-window animation ended, on the uptime clock so
            // wall-clock changes can't skew it.
            val timeGap = SystemClock.uptimeMillis() - RecentsViewAnimUtil.endRunningWindowAnimTime
            // In landscape with multi-tap menu support, a launch within 100 ms of that animation
            // ending is pushed back by 100 ms, so it starts after the window animation has
            // settled.
            if (isHorizontalScreen && timeGap < 100L) {
                postDelayed({ launchTaskAnimatedAsync() }, 100L)
            } else {
                launchTaskAnimatedAsync()
            }
        }
    }

    override fun interceptOnLayout(): Boolean = getRecentsView()?.interceptOnLayout(this) ?: false

    open override fun isDispatchDrawVisible(): Boolean = dispatchDrawVisible

    override fun isGridTask(): Boolean {
        if (OplusGridRecentsConfig.isEnable()) {
            return true
        }
        return super.isGridTask()
    }

    val isLocked: Boolean
        get() = mLockManager.isAppsExistLocking(this)

    override fun isRunningTask(): Boolean = false

    fun isSupportQuickStartup(): Boolean = mTask?.isSupportQuickStartup == true

    val isTaskViewDragging: Boolean
        get() = mIsTaskViewDragging

    val isViewPressed: Boolean
        get() = mPressedAnimation?.isPressed() == true

    var isEnterAnimationRunning = false
    var isEnterStateAnimRunningCache = false
    var isThumbnailViewInAlignment = false

    override fun launchTask(
        startCallback: Consumer<Boolean>?,
        endCallback: Consumer<Boolean>,
    ) {
        // Launches arriving too soon after the previous one are dropped without calling either
        // callback.
        if (!RecentsViewAnimUtil.checkLaunchTaskViewTimeGap()) {
            return
        }
        TileCardFirstLaunchGate.session(this.getRecentsView())
            ?.run<TileCardFirstLaunchSession, Unit> {
                // A blocked launch still reports failure to both callbacks, so callers waiting on
                // them are released.
                if (shouldBlockLaunchTask()) {
                    LogUtils.i(
                        "",
                        "OplusTaskView",
                        "launchTask: blocked tile card-first ${debugStateString()}",
                    )
                    startCallback?.accept(false)
                    endCallback.accept(false)
                    return
                }
            }
        // The launch time is recorded only once the launch goes ahead, so a blocked attempt does
        // not restart the time-gap window.
        RecentsViewAnimUtil.setLastLaunchTaskTime(SystemClock.uptimeMillis())
        super.launchTask(startCallback, endCallback)
    }

    override fun launchTaskAnimated(): RunnableList {
        // Panoramic launches carry an options bundle built from the model's flexible task ids;
        // otherwise no options are passed.
        if (PanoramaUtil.supportPanoramic() && getRecentsView() != null) {
            val options: Bundle =
                ActivityManagerWrapper.getInstance().createPanoramaBundle(
                    2,
                    getRecentsView()?.mModel?.getPanoramaFlexibleTaskIdArray(),
                )
            return launchTaskAnimated(options)
        }
        return launchTaskAnimated(null)
    }

    fun makeTaskHeaderForceShown() {
        headerAnimation?.animateToShow()
    }

    fun makeTaskHeaderHidden() {
        LogUtils.d("", "OplusTaskView", "makeTaskHeaderHidden()")
        headerAnimation?.takeIf { taskHeaderViewAnimation ->
            !taskHeaderViewAnimation.isHidden
        }?.animateToHide()
    }

    fun makeTaskHeaderHideWithoutAnimation() {
        LogUtils.d("", "OplusTaskView", "makeTaskHeaderHideWithoutAnimation()")
        headerAnimation?.takeIf { taskHeaderViewAnimation ->
            !taskHeaderViewAnimation.isHidden
        }?.hideHeaderWithoutAnimation()
    }

    fun makeTaskHeaderQuickHidden() {
        LogUtils.d("", "OplusTaskView", "makeTaskHeaderQuickHidden()")
        headerAnimation?.takeIf { taskHeaderViewAnimation ->
            !taskHeaderViewAnimation.isHidden
        }?.animateToHide(true)
    }

    fun makeTaskHeaderShown() {
        LogUtils.d("", "OplusTaskView", "makeTaskHeaderShown()")
        headerAnimation?.takeIf { taskHeaderViewAnimation -> taskHeaderViewAnimation.isHidden }
            ?.animateToShow()
    }

    fun makeTaskHeaderShownWithoutAnimation() {
        LogUtils.d("", "OplusTaskView", "makeTaskHeaderShownWithoutAnimation()")
        headerAnimation?.apply {
            setForceNotShowHeader(false)
            if (isHidden) {
                showHeaderWithoutAnimation()
            }
        }
    }

    /**
     * Maps a drag-down scale so that at curScale == maxDismissScale the result is maxDismissScale
     * itself. The third argument is the progress at which the output reaches 1, e.g. max 1.2 and
     * min 0.8 give (1.2 - 1) / (1.2 - 0.8) = 0.5. maxDismissScale must differ from
     * minDismissScale, or the division yields NaN or infinity.
     */
    fun mappingDismissScaleWhenDragToDown(curScale: Float): Float =
        ProgressUpdateListener.interpolate(
            maxDismissScale,
            curScale,
            (maxDismissScale - 1) / (maxDismissScale - minDismissScale),
            maxDismissScale,
        )

    open override fun offerTouchToChildren(event: MotionEvent): Boolean = false

    /**
     * The click listener and lock-event registration are set on attach and undone on detach, so a
     * detached view holds no bus registration.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setOnClickListener(viewOnClickListener)
        EventBus.getDefault().register(mLockEventListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(mLockEventListener)
        // The global layout listener is removed only if one was set.
        if (onGlobalLayoutListener != null) {
            viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        }
        clearAppIcon()
        setOnClickListener(null)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mHeader = findViewById(R.id.oplus_task_header)
        mStackMenuBtn = findViewById(R.id.oplus_task_header_menu_button_stack)
        // Hover backgrounds for the menu button are installed only on tablets with accessibility
        // off at inflate time.
        if (AppFeatureUtils.isTablet() &&
            !AccessibilityManagerCompat.isAccessibilityEnabled(mContext)
        ) {
            mHeader.menuBtn.setOnHoverListener(
                object : View.OnHoverListener {
                    override fun onHover(
                        view: View?,
                        event: MotionEvent?,
                    ): Boolean {
                        // Accessibility is checked again on every hover, since it can be turned on
                        // after inflation; returning false leaves the event to default handling.
                        if (AccessibilityManagerCompat.isAccessibilityEnabled(mContext)) {
                            return false
                        }
                        LogUtils.d("OplusTaskView", "view=$view, event=$event")
                        when (event?.action) {
                            MotionEvent.ACTION_HOVER_ENTER -> {
                                view?.background =
                                    if (WallpaperResolver.isWorkspaceWpBright) {
                                        mContext.getDrawable(R.drawable.recent_task_menu_hover_bg)
                                    } else {
                                        mContext.getDrawable(R.drawable.recent_task_menu_hover_bg_dark_wallpaper)
                                    }
                                return true
                            }
                            MotionEvent.ACTION_HOVER_EXIT -> {
                                view?.background = mContext.getDrawable(R.drawable.oplus_task_shortcut_bg)
                                return true
                            }
                            else -> return false
                        }
                    }
                },
            )
        }
        DisplayDensityUtils.getFixedDensityContext(context)
        thumbnailTopMargin =
            if (AppFeatureUtils.isFoldScreen()) {
                OplusTaskUtils.convertDpToPixel(
                    context.resources,
                    context.resources.getInteger(R.integer.color_task_thumbnail_top_margin_dp),
                )
            } else {
                context.resources.getDimension(R.dimen.color_task_thumbnail_top_margin).toInt()
            }
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        if (getRecentsView() != null) {
            val oplusRecentsViewImpl = getRecentsView() as? OplusRecentsViewImpl<*, *>
            if (oplusRecentsViewImpl != null) {
                // While recents or its dock is scrolling, node info is left unfilled, so no
                // accessibility node info is populated mid-scroll.
                if (oplusRecentsViewImpl.isScrolling) {
                    return
                }
                if (oplusRecentsViewImpl.dockView?.isScrolling == true) {
                    return
                }
            }
        }
        super.onInitializeAccessibilityNodeInfo(info)
    }

    override fun onPageScroll(
        scrollState: OplusBasePagedOrientationHandler.ScrollState,
        gridEnabled: Boolean,
    ) {
        // Views in any modal state ignore page scroll.
        if (mModalness > 0) return
        // Off-screen views are skipped, except in stack layout when the view one index earlier is
        // still drawing, since this view can be visible behind it.
        if (!dispatchDrawVisible &&
            (
                !CommonSettingsValueProxy.isStackLayout ||
                    (getRecentsView()?.getChildAt(taskViewIndex - 1) as? OplusTaskViewImpl)?.dispatchDrawVisible != true
            )
        ) {
            return
        }
        animateToNormalIfNeed()
        // Tablets stop here, after the reset to normal, without applying curve scale or dim.
        if (AppFeatureUtils.isTablet()) {
            return
        } else if ((
                AppSwipeToRecentContinuationHelper.isContinuationHandling ||
                    AppSwipeToRecentContinuationHelper.isContinuationScrollAnimRunning
            ) &&
            taskViewIndex == 0
        ) {
            // don't respond to the pagescroll event of background taskview when
            // appswipe transition in progress.
            return
        }

        // while switching to the stack layout, size and alpha follow the current translation
        if (CommonSettingsValueProxy.isStackLayout &&
            TaskStackLayoutAlgorithm.getIsTransToStackLayout()
        ) {
            if (StackRecentsViewAnimUtil.isEnterStateAnimRunningInVirtualBtn(mActivity)) {
                // While the enter-state animation runs in virtual-button mode, size and alpha
                // follow the translation minus the task offset.
                updateTaskViewSizeAndAlphaInDynamic(
                    getBenchmarkTransXMethod = {
                        translationX.minus(taskOffsetTranslationX)
                    },
                    getBenchmarkTransYMethod = {
                        translationY.minus(taskOffsetTranslationY)
                    },
                )
            } else {
                updateTaskViewSizeAndAlpha(false)
            }
            return
        }

        // Stack layout does not use curve scaling.
        if (CommonSettingsValueProxy.isStackLayout) return
        val boundedProgress = scrollState.linearInterpolation
        val curveInterpolation = CURVE_INTERPOLATOR.getInterpolation(boundedProgress)
        val scale: Float = getCurveScaleForCurveInterpolation(curveInterpolation)
        if (isNeedDimAlpha()) {
            val startDimAlpha = 0.4f
            // Dim grows with the curve, from 0 up to 0.4 at full interpolation.
            mSnapshotView.setDimAlpha(startDimAlpha * curveInterpolation)
        } else {
            mSnapshotView.setDimAlpha(0f)
            mHeader?.taskIcon?.setDimAlpha(0f)
        }
        // An active pressed animation owns the scale, so the curve scale is passed to it instead
        // of being set on the view.
        if (mPressedAnimation?.isNormalStarted() == true) {
            mPressedAnimation!!.setNormalScale(scale)
        } else {
            val controller =
                (
                    getRecentsView()?.mActivity?.dragLayer as? OplusDragLayer
                )?.findTouchController(SwipeToRecentTouchController::class.java)
            // The scale is left alone while swipe-to-recents is dragging or the launch animation
            // runs, so page scroll does not fight those animations.
            if ((controller?.isDraggingState != true) && !isTaskLaunchAnimationRunning) {
                // With the C animation level enabled the scale is held at 1, giving no curve
                // scaling.
                if (AppFeatureUtils.isCAnimationLevelEnabled()) {
                    setCurveScale(1f)
                } else {
                    setCurveScale(scale)
                }
            }
        }
        updateCurveInterpolation(curveInterpolation)
    }

    override fun onRecycle() {
        // Recycled views reset the panorama alpha and the app-to-recents translation before the
        // base recycle, so a reused view starts unshifted.
        resetMultiAlphaPanoramaGesture()
        setAppToRecentsTranslationX(0f)
        super.onRecycle()
    }
}
