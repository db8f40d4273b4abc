/*
 * Turns touches, Enter key presses and clicks on a multi-cell folder icon into page swipes of its
 * preview, folder opening and launches of single preview apps. onTouchEvent records the down and
 * up points and decides on ACTION_DOWN whether the gesture may be intercepted. Horizontal moves
 * past the paging slop drive computeScroll, which sets the icon's scroll distance directly inside
 * the page range and through damped overscroll beyond it. On release scrollEndAction picks a
 * target page from distance and velocity, and snapToPageWithFloat animates there with one
 * ValueAnimator whose end listener commits the page. The click listener set in init reuses the
 * recorded points to launch a preview app, open the folder, or drop the click after a swipe.
 */
package com.android.launcher3.folder.big

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.os.Debug
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration

import com.android.common.LauncherApplication
import com.android.common.config.AnimationConstant
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.AppLaunchRespondTracker
import com.android.common.util.IconUtils
import com.android.launcher.Launcher
import com.android.launcher.OplusSpringOverScroller
import com.android.launcher.backup.util.BackupRestorePeriodDisableAppsHelper
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager
import com.android.launcher.layout.ItemResizeFrame
import com.android.launcher.togglebar.state.ToggleBarWidgetState
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.AiEngineFastStart
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.Utilities
import com.android.launcher3.allapps.OplusExitDrawerCanBeBlockedUtils
import com.android.launcher3.anim.IconPressAnimManager
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.big.stacked.BFPreviewItemDrawingParams
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.celllayout.CellInfo
import com.android.launcher3.dragndrop.DragOptions
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.touch.ItemClickHandler
import com.android.launcher3.touch.ItemLongClickListener
import com.android.launcher3.touch.OplusItemClickHandler
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.statistics.FolderStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil

import callback.RecentClickCallback
import callback.RecentTouchCallback

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min

/**
 * big folder touch controller
 */
class BigFolderTouchController(launcher: Launcher, folderIcon: FlexibleFolderIcon?) {

    companion object {
        const val TAG = "BigFolderTouchController"

        /**
         * How far, in pixels, a still-running snap may be from its target page's scroll offset for
         * a new ACTION_DOWN to catch and continue the scroll instead of resetting it.
         */
        private const val SCROLL_CONTINUE_THRESHOLD = 20.0f

        private const val SCROLL_STATE_DRAGGING = 1

        private const val SCROLL_STATE_SETTLING = 2

        /**
         * Divisor in calcRealOverScrollDist: each overscroll increment is cut to a third before
         * the remaining-room factor is applied.
         */
        private const val OVERSCROLL_RIGIDITY = 3

        /**
         * Drag distance in dp, scaled by screen density in init, beyond which a release moves to
         * mNextPage; with density 3 it is 60 px.
         */
        private const val FOLDER_PAGE_SNAP_THRESHOLD_DP = 20.0f

        private const val FOLDER_PAGE_SNAP_SPEED_DP = 0.5f

        /**
         * Used in the page-end test of the snap animator: page * 10 % 10 is zero only for whole
         * pages, so the 0.5 target of snapHalfPage never commits a page.
         */
        private const val FLOAT_FACTOR = 10

        private const val RESIZE_HOT_THRESHOLD = 10

        /**
         * 根据阻尼系数和已越界值、文件夹内容总宽度，得到本次越界的实际值
         * @param delta 本次越界的增量
         * @param scroll 当前已越界的值
         * @param total 文件夹内容总宽度，即为文件夹的PreviewBackground的mPreviewSizeX
         * @return 已越界值的绝对值越接近total，返回值越接近0
         */
        fun calcRealOverScrollDist(
            delta: Int,
            scroll: Float,
            total: Int
        ): Int {
            // Worked example: delta 60, scroll 0, total 200 gives (1 - 0) * 60 / 3 = 20; with
            // scroll 100 it gives 0.5 * 60 / 3 = 10. The result truncates toward zero, so small
            // increments late in an overscroll can add nothing.
            return ((1.0f - abs(scroll) / total) * delta / OVERSCROLL_RIGIDITY).toInt()
        }

        const val CALLER_DEPTH = 4

        /**
         * Open-type codes passed by openFolderByClick to the folder statistics call, telling which
         * area of the icon opened the folder.
         */
        const val BIG_FOLDER_OPEN_BY_NAME = "0"
        const val BIG_FOLDER_OPEN_BY_STACK = "1"
        const val BIG_FOLDER_OPEN_BY_BLANK_AREA = "2"
        const val BIG_FOLDER_OPEN_BY_TALKBACK = "3"

        private fun invalidateOnDownAnimUpdate(
            bigFolderTouchController: BigFolderTouchController,
            animation: ValueAnimator
        ) {
            bigFolderTouchController.mFlexibleFolderIcon!!.invalidate()
        }

        private fun invalidateOnResetAnimUpdate(
            bigFolderTouchController: BigFolderTouchController,
            animation: ValueAnimator
        ) {
            bigFolderTouchController.mFlexibleFolderIcon?.invalidate()
        }

        /**
         * Shared -1 sentinel for both the active pointer id and downIconIndex when no pointer or
         * no preview icon is set.
         */
        const val INVALID_POINT = -1

        /**
         * Bounds and fixed lengths, in milliseconds, for the snap animator; snapToPageWithFloat
         * picks among them for the overscroll, touch-following and other cases.
         */
        const val SNAP_PAGE_MIN_DURATION = 150

        const val SNAP_ICON_PAGE_DURATION = 500

        const val SNAP_ICON_HALF_PAGE_DURATION = 550

        const val ICON_PAGE_OVER_SCROLL_DURATION = 400
    }

    /**
     * Created by the first doPressAnim call that has a touched icon, then reused.
     */
    private var pressAnimManager: IconPressAnimManager? = null

    /**
     * The only page snap animator; every new snap cancels the running one first, and that cancel
     * still runs its end listener.
     */
    private var mSnapPageAnimator: ValueAnimator? = null
    /**
     * Only used by abortScroll; the page animation itself runs through mSnapPageAnimator.
     */
    private var mOverScroller: OplusSpringOverScroller

    private val mFlexibleFolderIcon: FlexibleFolderIcon? = folderIcon
    /**
     * Touch coordinates of the last ACTION_DOWN or Enter key; mUpPoint starts as a copy and the
     * click listener compares the two to detect a moved touch.
     */
    private val mDownPoint = PointF(0f, 0f)
    private val mUpPoint = PointF(mDownPoint)

    /**
     * Scroll distance of the page edge the current overscroll is measured from: 0 before the first
     * page, (iconPageNum - 1) * page width after the last.
     */
    private var mOverScrollStartX = 0

    /**
     * Pixel thresholds computed once in init from dp values and ViewConfiguration; see
     * scrollEndAction and the ACTION_MOVE branch.
     */
    private val mSnapPageThreshold: Float
    private var mPageFlingSpeed: Float
    private val mSwipeThreshold: Float
    private val mLauncher: Launcher

    private var mIsRtl = false
    /**
     * Decided on each ACTION_DOWN from the swipe and resize hot areas and kept for the whole
     * gesture; while false, onTouchEvent returns false for every later event.
     */
    private var mCanIntercept = false

    /**
     * Page the drag is heading into, or -1 while the drag is past the first or last page, which
     * makes scrollEndAction fall back to leftPage, rightPage or the current page.
     */
    private var mNextPage = -1

    /**
     * mLastScrollMount is the accumulated damped overscroll shown on screen; mTemptMount is the
     * raw overscroll at the previous move, so each move damps only its own increment.
     */
    private var mLastScrollMount = 0f

    private var mTemptMount = 0f

    /**
     * Icon scroll distance when the current page swipe began; computeScroll offsets it by the
     * finger's travel.
     */
    private var mScrollStartX = 0f

    /**
     * Set by every in-range move in computeScroll and cleared by resetScroll; when still set at
     * snap time it selects ICON_PAGE_OVER_SCROLL_DURATION.
     */
    private var mIsOverScroll = false

    /**
     * One-shot callback run and cleared at the end, or cancel, of the next snap animation.
     */
    private var mScrollEndRunnable: Runnable? = null

    private var mCurrentPage = 0

    /**
     * Page the swipe is leaving, used by scrollEndAction as the target when the release is neither
     * far nor fast enough.
     */
    private var mPrePage = 0

    /**
     * True once a page swipe started in this gesture; the click listener ignores the click while
     * it is set, and ACTION_DOWN clears it.
     */
    private var isScrolled = false

    /**
     * 是否已开始翻页滑动
     */
    private var mScrollStart = false

    var touchIconAnim: TouchIconAnim = TouchIconAnim()

    /**
     * based on mDownPoint, the point where the page scroll starts
     */
    private var mScrollStartPoint = PointF(0f, 0f)

    /**
     * Target page of the last snap request, possibly fractional (0.5 for the half page);
     * ACTION_DOWN compares the live scroll distance against it.
     */
    private var mTargetPageInAnimation = 0f

    /**
     * Pointer id whose x drives the swipe; replaced in onSecondaryPointerUp when that pointer
     * lifts.
     */
    private var mActivePoint = INVALID_POINT

    /**
     * Fed on ACTION_DOWN and cleared on ACTION_UP and ACTION_CANCEL; scrollEndAction reads its x
     * velocity for the fling test.
     */
    private val mVelocityTracking: VelocityTracker = VelocityTracker.obtain()

    /**
     * for recent anim reverse of big folder
     */
    private var mDownTouchOptsForRecentReverse: RecentTouchCallback<MotionEvent>? = null

    private var mClickOptsForRecentReverse: RecentClickCallback<Any>? = null

    /**
     * Preview index whose touches go first to the recent-reverse callbacks; -1 when none are
     * bound.
     */
    private var mIndexOfAnimApp: Int = -1

    /**
     * Preview icon index under the last ACTION_DOWN, or -1 outside the icons; gates the press
     * animation and picks the parameters to darken.
     */
    private var downIconIndex: Int = -1

    /**
     * touched big folder, add current touch point with big folder
     * @param ev ev
     * @return consumed
     */
    fun onTouchEvent(ev: MotionEvent): Boolean {
        // Without an icon or its preview item manager no event is handled.
        val itemManager = mFlexibleFolderIcon?.previewItemManager ?: return false
        when (ev.action) {
            // The down and up points are stored before the closing and resize checks below, so the
            // click listener sees the real touch positions even when this method refuses the
            // gesture.
            MotionEvent.ACTION_DOWN -> {
                mDownPoint.x = ev.x
                mDownPoint.y = ev.y
                mUpPoint.set(mDownPoint)
                downIconIndex = mFlexibleFolderIcon.inIconsRectArea(mDownPoint.x, mDownPoint.y)
                // Only a down on an icon binds the press animation to that icon's drawing
                // parameters on the current preview page.
                if (downIconIndex > INVALID_POINT) {
                    touchIconAnim.updateObjectForDarkenPreview(
                        itemManager.getCurrentPageParams()[downIconIndex],
                        downIconIndex
                    )
                }
                // A down on the preview index bound by prepareForRecentAnimReverse is also handed
                // to the recents down callback.
                if (downIconIndex == mIndexOfAnimApp) {
                    mDownTouchOptsForRecentReverse?.accept(ev)
                }
            }

            MotionEvent.ACTION_UP -> mUpPoint.set(ev.x, ev.y)
        }

        // While the folder closes or the icon resizes, touches are left to other handlers.
        if (mFlexibleFolderIcon.previewVerifier.doClosingAnim ||
            mFlexibleFolderIcon.folder?.isAnimateClosing == true || mFlexibleFolderIcon.isResizeAnimating
        ) {
            if (LogUtils.isLoggableDebug()) {
                val isAnimateClosing = mFlexibleFolderIcon.folder?.isAnimateClosing
                val doClosingAnim = mFlexibleFolderIcon.previewVerifier.doClosingAnim
                val isResizing = mFlexibleFolderIcon.isResizeAnimating
                LogUtils.d(
                    TAG,
                    "onTouchEvent return false, doClosingAnim: $doClosingAnim , isAnimateClosing: $isAnimateClosing, isResizeAnimating = $isResizing"
                )
            }
            return false
        }

        if (ev.action == MotionEvent.ACTION_DOWN) {
            // check if the down point is in swipe area or resize hot area
            mCanIntercept = (mFlexibleFolderIcon.inSwipeArea(ev.x, ev.y)
                    || mFlexibleFolderIcon.inResizeHotAndToggleBar(ev.x, ev.y))
            // A new gesture clears the swipe flag, so a click is allowed again unless this gesture
            // swipes.
            isScrolled = false
        }
        if (!mCanIntercept) {
            return false
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mVelocityTracking.addMovement(ev)
                // The first pointer becomes the one that drives the swipe.
                mActivePoint = ev.getPointerId(0)
                doPressAnim(true)
                //进入resize热区，拦截点击
                if (mFlexibleFolderIcon.inResizeHotAndToggleBar(ev.x, ev.y) && mFlexibleFolderIcon.parent?.parent is CellLayout) {
                    // A down on the resize hot area shows the resize frame and is not consumed;
                    // mCanIntercept stays true for the rest of the gesture.
                    ItemResizeFrame.showForResizeableItemView(
                        mFlexibleFolderIcon,
                        mFlexibleFolderIcon.parent?.parent as CellLayout, false
                    )
                    return false
                }
                // Catching a running snap, example with page width 200 and target page 1: scroll
                // distance 150 differs by 50 > 20, so the swipe continues from 150 and the down is
                // consumed; at 190 the scroll is reset and the snap runs on.
                val consumed = if (mFlexibleFolderIcon.isScrolling &&
                    abs(
                        mFlexibleFolderIcon.scrollDistance -
                                mTargetPageInAnimation * mFlexibleFolderIcon.previewBackground.mPreviewSizeX
                    ) > SCROLL_CONTINUE_THRESHOLD
                ) {
                    scrollStartAction()
                    true
                } else {
                    resetScroll()
                    false
                }
                checkTouchDownAnim()
                return consumed
            }

            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = ev.findPointerIndex(mActivePoint)
                if (pointerIndex == -1) { // active pointer does not exist. don't intercept
                    return false
                }
                // Deltas are from the down point, so the slop test below uses the whole travel
                // since ACTION_DOWN.
                val deltaX = ev.getX(pointerIndex) - mDownPoint.x
                val deltaY = ev.getY(pointerIndex) - mDownPoint.y
                if (!mScrollStart) {
                    // A swipe can start only with more than one preview page and hasGrid2x2; each
                    // move until then tells the workspace whether the motion is
                    // horizontal-dominant, and the swipe starts once it is and |deltaX| reaches
                    // the paging slop.
                    if (snapPageValid() && mFlexibleFolderIcon.folderInfo.hasGrid2x2()) {
                        val canConsume = (abs(deltaX) > abs(deltaY))
                        // tell workspace whether big folder intercepts the event
                        mLauncher.workspace.setMBigFolderIntercept(canConsume)
                        mScrollStart = canConsume && abs(deltaX) >= mSwipeThreshold
                    }
                    if (mScrollStart) {
                        clearFloatingIconIfNeed()
                        // Cancelling runs the snap end listener, which aborts the scroll because
                        // mScrollStart is already true; onScrollPageStart below starts it again.
                        if (mSnapPageAnimator != null && mSnapPageAnimator!!.isRunning) {
                            mSnapPageAnimator!!.cancel()
                        }
                        mPrePage = itemManager.mPreviewPage
                        mScrollStartX = mFlexibleFolderIcon.scrollDistance
                        // The swipe origin is the point where the slop was passed, so the page
                        // follows the finger without jumping by the slop distance.
                        mScrollStartPoint.set(ev.getX(pointerIndex), ev.getY(pointerIndex))
                        mCurrentPage = itemManager.mPreviewPage
                        mFlexibleFolderIcon.onScrollPageStart()
                        mFlexibleFolderIcon.indicator
                    }
                }
                isScrolled = mScrollStart
                // Returns true only while a swipe is active, which consumes the move.
                val valid = computeScroll(ev.getX(pointerIndex) - mScrollStartPoint.x)
                checkTouchResetAnim(ev)
                return valid

            }

            MotionEvent.ACTION_CANCEL -> {
                doPressAnim(false)
                // Cancel returns to the page the item manager shows, discarding the drag.
                if (mScrollStart) {
                    // snap back to the current page, then reset
                    snapToPageWithTouch(itemManager.mPreviewPage)
                    resetScroll()
                }
                checkTouchResetAnim(ev)
                mVelocityTracking.clear()
            }

            MotionEvent.ACTION_UP -> {
                doPressAnim(false)
                var consumed = false
                // Only an active swipe consumes the up; otherwise the click listener may still
                // fire.
                if (mScrollStart) {
                    scrollEndAction(ev)
                    consumed = true
                }
                checkTouchResetAnim(ev)
                mVelocityTracking.clear()
                return consumed
            }

            // Lifting the driving finger hands the swipe to another pointer or ends it.
            MotionEvent.ACTION_POINTER_UP -> onSecondaryPointerUp(ev)
        }
        return false
    }

    private fun checkTouchDownAnim() {
    }

    private fun checkTouchResetAnim(ev: MotionEvent) {
    }

    fun onKeyDown(keyCode: Int, event: KeyEvent?) {
        // An Enter key down stands in for a touch one pixel inside the preview's base offset, so
        // the following click resolves its icon index from that point; mUpPoint equals it, so the
        // cross-icon check passes.
        if (KeyEvent.KEYCODE_ENTER == keyCode && event != null && event.action == KeyEvent.ACTION_DOWN) {
            mFlexibleFolderIcon?.let {
                mFlexibleFolderIcon.previewBackground?.let {
                    mDownPoint.x = mFlexibleFolderIcon.previewBackground.basePreviewOffsetX + 1.0f
                    mDownPoint.y = mFlexibleFolderIcon.previewBackground.basePreviewOffsetY + 1.0f
                    mUpPoint.set(mDownPoint)
                }
            }
        }
    }

    /**
     * Turns a click on the icon into one of: ignoring it, launching the tapped preview app, or
     * opening the folder; it relies on mDownPoint and mUpPoint recorded by onTouchEvent or
     * onKeyDown.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener clickView@{ v ->
        if (v.alpha == 0f || ((mFlexibleFolderIcon != null
                    && mFlexibleFolderIcon.previewBackground != null
                    && mFlexibleFolderIcon.previewBackground.mBgView != null))
            && mFlexibleFolderIcon.previewBackground.mBgView.visibility == View.INVISIBLE
            && !mFlexibleFolderIcon.iconVisible
        ) {
            // alpha is 0 or icon invisible, ignore click event
            LogUtils.i(TAG, "alpha is 0f || INVISIBLE, ignore click")
            return@clickView
        }
        // Clicks on a view without a window token are dropped.
        if (v.windowToken == null) {
            LogUtils.i(TAG, "windowToken is null, ignore click")
            return@clickView
        }
        // If we are in the middle of a spring, prevent clicks on the folder.
        if (mLauncher.isInState(LauncherState.SPRING_LOADED) || mLauncher.inToggleBarArrangeState()) {
            LogUtils.i(TAG, "launcher state is SPRING_LOADED || ToggleBarArrangeState, ignore click")
            return@clickView
        }
        if (OplusExitDrawerCanBeBlockedUtils.isInterceptClickForFolderOrIcon(mLauncher)) {
            LogUtils.i(TAG, "workspace is switching state, ignore click")
            return@clickView
        }
        // A page swipe in this gesture, or one still animating, turns the release into no click.
        if (mFlexibleFolderIcon!!.isScrolling || isScrolled) {
            LogUtils.i(
                TAG,
                "folder icon page flipping has been performed, " +
                        "ignore click, isScrolled=$isScrolled"
            )
            return@clickView
        }
        if (OplusItemClickHandler.isFastClick()) {
            LogUtils.i(TAG, "onClickListener, isFastClick, ignore click")
            return@clickView
        }

        // The click counts only when down and up land on the same preview index.
        var downIndex = mFlexibleFolderIcon.inIconsRectArea(mDownPoint.x, mDownPoint.y)
        var upIndex = downIndex
        // map the up point back by the folder icon's scale
        if (mUpPoint != mDownPoint) {
            // The up point is scaled by the icon's scale around its center before the lookup; the
            // down point is not. Example: scale 0.9, width 200, up x 150 maps to 100 + 50 * 0.9 =
            // 145.
            val transNow = Matrix()
            val transForUpPoint = Matrix()
            transNow.postScale(
                1 / mFlexibleFolderIcon.scaleX,
                1 / mFlexibleFolderIcon.scaleY,
                mFlexibleFolderIcon.width / 2f, mFlexibleFolderIcon.height / 2f
            )
            transNow.invert(transForUpPoint)
            val pts = floatArrayOf(mUpPoint.x, mUpPoint.y)
            transForUpPoint.mapPoints(pts)
            upIndex = mFlexibleFolderIcon.inIconsRectArea(pts[0], pts[1])
        }
        if (downIndex != upIndex) {
            LogUtils.i(
                TAG, "touch cross different icon, ignore click, " +
                        "downIndex =$downIndex, upIndex = $upIndex"
            )
            return@clickView
        }

        // Indexes below this count are single preview apps and the index equal to it is the stack;
        // see calculateIconClickableSize.
        val iconClickableSize = calculateIconClickableSize()

        // A down index of -1, outside the icons, also opens the folder through the else branch
        // below.
        if (downIndex > -2) {
            //根据downIndex进行分别判断是否是合法的点击
            when {
                downIndex > -1 && downIndex < iconClickableSize -> {
                    // click on a small icon
                    val clickedSmallIcon = isClickedSmallIcon(downIndex)
                    // False from isClickedSmallIcon, meaning nothing was launched, falls through
                    // to opening the folder.
                    if (clickedSmallIcon) {
                        // if the icon has been clicked, return
                        return@clickView
                    }
                    openFolderByClick(BIG_FOLDER_OPEN_BY_BLANK_AREA)
                }

                downIndex == iconClickableSize -> {
                    openFolderByClick(BIG_FOLDER_OPEN_BY_STACK)
                }

                else -> {
                    openFolderByClick(BIG_FOLDER_OPEN_BY_BLANK_AREA)
                }
            }

        }
    }

    /** Takes the launcher into spring-loaded mode for a drag of the folder icon. */
    fun enterSpringLoadedMode() {
        mLauncher.stateManager.goToState(LauncherState.SPRING_LOADED)
    }

    /**
     * Starts dragging the folder icon on a long press, from its cell as an app icon's drag starts;
     * false when no drag may start.
     */
    fun onLongClick(view: View?): Boolean {
        val info = view?.tag as? ItemInfo
        if (info == null || !ItemLongClickListener.canStartDrag(mLauncher)) {
            return false
        }
        mLauncher.workspace.startDrag(CellInfo(view, info), DragOptions())
        return true
    }

    /** Whether a click on the icon is a single click that opens the folder at once (a 1x1 icon). */
    fun dispatchSingeClick(v: View?): Boolean {
        return v === mFlexibleFolderIcon && mFlexibleFolderIcon?.isBigFolderIcon() == false
    }

    /** Handles a click on the big folder icon as its click listener does; false without an icon. */
    fun onClick(): Boolean {
        val icon = mFlexibleFolderIcon ?: return false
        onClickListener.onClick(icon)
        return true
    }

    /**
     * Opens the folder unless launcher state forbids it, passes type (one of the
     * BIG_FOLDER_OPEN_BY_ codes) to statistics, then clears the icon's green point and redraws its
     * name.
     */
    fun openFolderByClick(type: String) {
        if (mLauncher.isStoped() && mLauncher.getCurScreenLockState().lockState == 2) {
            // launcher 处于非resume状态且锁定时，拦截处理
            LogUtils.w(TAG, "onClickListener, click Folder, but launcher is stop && locked")
            return
        }

        //应用关闭动画运行时不重置图标高斯模糊
        if (mLauncher.appTransitionManager.isAppCloseAsyncAnimRunning) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "openFolderByClick called, do not reset icon blue due to app close anim is running"
                )
            }
        } else {
            mLauncher.workspaceScrim.resetIconBlur()
        }
        if (mLauncher.isInState(LauncherState.TOGGLE_BAR) && mLauncher.toggleBarManager.topState is ToggleBarWidgetState) {
            //当前TopState为ToggleBarWidgetState时，不允许点击文件夹，直接返回
            mLauncher.toggleBarManager.onBackPressed(true)
            return
        }
        // With a recents transition still running, the open is deferred into the transition end
        // callback; the green point below is still cleared at once in both cases.
        if (LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(mLauncher)) {
            //等待recent动画播放结束后在进行点击操作
            mLauncher.appTransitionManager.endAppTransition(
                SpringAnimConstants.ReasonEndTransition.OPEN_FOLDER, false
            ) {
                mFlexibleFolderIcon?.let { icon ->
                    LogUtils.d(TAG, "onClick - ${icon.logInfo()}")
                    ItemClickHandler.onClickFolderIcon(icon)
                    FolderStatisticsManager.getInstance()
                        .statOpenBigFolderByDifferentType(icon.info, type)
                }
            }
        } else {
            mFlexibleFolderIcon?.let {
                LogUtils.d(TAG, "onClick - ${it.logInfo()}")
                // Open floating views matching this flag are closed without animation before the
                // folder opens.
                AbstractFloatingView.closeOpenViews(mLauncher,
                    false,
                    8388608
                )
                ItemClickHandler.onClickFolderIcon(it)
                FolderStatisticsManager.getInstance()
                    .statOpenBigFolderByDifferentType(it.info, type)
            }
        }
        mFlexibleFolderIcon?.let {
            mFlexibleFolderIcon.mShouldDrawGreenPoint = false
        }
        mFlexibleFolderIcon?.let {
            val flexibleFolderIconNameView = mFlexibleFolderIcon.folderName
            flexibleFolderIconNameView?.invalidate()
        }
    }


    /**
     * verify whether the small icon at downIndex is clicked and launch it
     *
     * @return if the iconView has been clicked, return true
     */
    fun isClickedSmallIcon(downIndex: Int): Boolean {
        if (mScrollStart) {
            LogUtils.i(TAG, "mScrollStart || (!LauncherState.NORMAL && !isDrawerIsExiting)")
            return false
        }
        if (!mLauncher.isInState(LauncherState.NORMAL)
            && !OplusExitDrawerCanBeBlockedUtils.isDrawerExiting(mLauncher)
        ) {
            LogUtils.i(TAG, "mScrollStart || (!LauncherState.NORMAL && !isDrawerIsExiting)")
            return false
        }
        // Launching needs extended grids and laid-out item rects; otherwise the click is left to
        // the folder.
        val rectArray = mFlexibleFolderIcon?.previewItemManager?.mItemRectArray
        val info = mFlexibleFolderIcon?.folderInfo
        if (mFlexibleFolderIcon == null || info?.hasExtendedGrids() == false || rectArray == null || rectArray.size() == 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "mFlexibleFolderIcon==null || " +
                            "!hasExtendedGrids || " +
                            "rectArray==null || " +
                            "rectArray.size()==0"
                )
            }
            return false
        }

        val upPoint = PointF().apply { set(mDownPoint) }
        val itemList: MutableList<WorkspaceItemInfo> = ArrayList()
        // Stack parameters are skipped, so itemList holds only single preview apps in display
        // order and downIndex indexes it directly.
        for (previewItemDrawingParams in mFlexibleFolderIcon.previewItemManager.currentPageParams) {
            if (previewItemDrawingParams !is BFPreviewItemDrawingParams) {
                previewItemDrawingParams.item?.let { itemList.add(it) }
            }
        }

        if (downIndex < itemList.size) {
            // The recents click callback is used at most once: it is cleared here, and a true
            // result counts as the click handled.
            if (downIndex == mIndexOfAnimApp) {
                mClickOptsForRecentReverse?.let { clickOpts ->
                    val event = clickOpts.apply(null)
                    LogUtils.i(TAG, "Reverse recent anim click, result=$event")
                    mClickOptsForRecentReverse = null
                    if (event) {
                        return true
                    }
                }
            }

            AppLaunchRespondTracker.instance.updateClickUpTime()
            val workspaceItemInfo = itemList[downIndex]
            // Tapping the app whose package matches the zoom window package returns false, which
            // lets the caller open the folder instead.
            if (!TextUtils.isEmpty(IconUtils.getZoomWindowPackage()) &&
                workspaceItemInfo.targetComponent?.packageName.equals(
                    IconUtils.getZoomWindowPackage(),
                    false
                )
            ) {
                val packageName = if (workspaceItemInfo.targetComponent != null) {
                    workspaceItemInfo.targetComponent!!.getPackageName()
                } else {
                    null
                }
                //点击正在使用的三方聚焦悬浮窗， 不做任何处理
                LogUtils.d(
                    TAG, "big folder same app onClick zoomWindow $packageName"
                )
                return false
            }

            // During an old-phone backup such apps are blocked: a toast shows and true keeps the
            // folder from opening.
            if (BackupRestorePeriodDisableAppsHelper.isNotSupportClickAppsWhenOldPhoneBackingup(
                    workspaceItemInfo
                )
            ) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "isClickedSmallIcon : the apps is freeze, can't click")
                }
                BackupRestorePeriodDisableAppsHelper.showToast(mLauncher, true)
                return true
            }

            // A temporary icon view stands in for the tapped preview app, so the click handler
            // gets its drawable, its bounds within the folder icon, its item info and its index.
            val appIcon = BigFolderItemIcon(mLauncher)
            appIcon.drawable = mFlexibleFolderIcon.previewItemManager.getNewIcon(
                workspaceItemInfo, 0
            )
            appIcon.iconRectBounds.set(
                mFlexibleFolderIcon.previewItemManager.mItemRectArray[downIndex].left.toInt(),
                mFlexibleFolderIcon.previewItemManager.mItemRectArray[downIndex].top.toInt(),
                mFlexibleFolderIcon.previewItemManager.mItemRectArray[downIndex].right.toInt(),
                mFlexibleFolderIcon.previewItemManager.mItemRectArray[downIndex].bottom.toInt()
            )
            appIcon.setParentFolderIcon(mFlexibleFolderIcon)
            appIcon.itemInfo = workspaceItemInfo
            appIcon.tag = workspaceItemInfo
            appIcon.setIndex(downIndex)

            LogUtils.d(TAG, "ClickedSmallIcon, info = $workspaceItemInfo")
            // The package comes from the intent's component, else from the intent's package; null
            // when there is no intent.
            val packageName: String? = if (workspaceItemInfo.intent?.getComponent() != null) {
                if (workspaceItemInfo.intent != null) {
                    workspaceItemInfo.intent!!.getComponent()!!.getPackageName()
                } else {
                    null
                }
            } else {
                if (workspaceItemInfo.intent != null) {
                    workspaceItemInfo.intent!!.getPackage()
                } else {
                    null
                }
            }
            // On matching devices a common package is warmed up on a pool thread before the
            // launch.
            if (FeatureOption.isRLMDevice && AppFeatureUtils.isSupportAiEngine()) {
                val aiEngineFastStart =
                    AiEngineFastStart.getInstance(LauncherApplication.getAppContext())
                if (aiEngineFastStart.isInCommonPkgList(packageName)) {
                    Executors.THREAD_POOL_EXECUTOR.execute {
                        aiEngineFastStart.enterFastStart(packageName)
                    }
                }
            }
            // Without a package name nothing launches and false lets the folder open.
            if (packageName != null) {
                return OplusItemClickHandler.onClickBigFolderSmallIcon(
                    appIcon, workspaceItemInfo, mLauncher, packageName
                )
            }
        }
        return false
    }

    /**
     * Runs the press feedback for the touched preview icon, down true on press and false on
     * release or cancel, unless no icon was hit or the folder is in a state rejected below.
     */
    private fun doPressAnim(down: Boolean) {
        if (downIconIndex <= INVALID_POINT) {
            return
        }
        val folder = mFlexibleFolderIcon?.folder
        if (folder != null && (folder.state == 1 || folder.state == 2)) {
            // animating to open or close, stop press anim.
            return
        }
        // Its listener writes the color filter into the drawable of whatever parameters
        // touchIconAnim holds at update time, and for a stack into every stacked drawable, except
        // under high-temperature protection.
        if (pressAnimManager == null) {
            pressAnimManager = mFlexibleFolderIcon?.let {
                IconPressAnimManager(object :
                    IconPressAnimManager.PressAnimUpdateListener {
                    override fun onUpdate(
                        scale: Float,
                        filterColor: PorterDuffColorFilter
                    ) {
                        if (!HighTemperatureProtectionManager.getInstance(mFlexibleFolderIcon.context)
                                .isHighTempProtectedEnable
                        ) {
                            val params = touchIconAnim.param
                            if (params is BFPreviewItemDrawingParams) {
                                for (stackedParams in params.currentStackedParams) {
                                    if (stackedParams.drawable == null) {
                                        continue
                                    }
                                    stackedParams.drawable.colorFilter = filterColor
                                }
                            }
                            val drawable = params?.drawable
                            drawable?.colorFilter = filterColor
                        }
                    }
                }, mFlexibleFolderIcon)
            }

        }
        pressAnimManager?.doPressFeedBackAnimForBigfolder(down)
    }

    /**
     * True on the last preview page when it is only partly filled. Example: 19 apps, 8 per page
     * without stacking, on page index 2 of 3: 19 % 8 = 3, so true.
     */
    fun FlexibleFolderIcon.inNoSufficedPage(): Boolean {
        return previewItemManager.mPreviewPage == iconPageNum - 1 &&
                info.contents.size % info.maxPreviewIconWithoutStacked != 0
    }

    /**
     * start is mScrollStartX minus deltaX, plus in RTL; floor and ceil of start / page width are
     * swapped by direction so mount is the page being left and rightPage the page entered.
     * Example, LTR, width 200, from 200: deltaX -50 gives start 250 and pages 1 then 2; deltaX +50
     * gives start 150, and after the swap page 1 is left for page 0.
     */
    fun computeScroll(deltaX: Float): Boolean {
        val previewBackGround = mFlexibleFolderIcon?.previewBackground ?: return false
        val folderColunmNum = previewBackGround.mPreviewSizeX
        if (mScrollStart) {
            val start = if (mIsRtl) mScrollStartX + deltaX else mScrollStartX - deltaX
            var mount =
                Math.floor((start / folderColunmNum).toDouble()).toFloat().toInt()
            var rightPage = ceil((start / folderColunmNum).toDouble()).toFloat().toInt()
            if (!((deltaX < 0) xor mIsRtl)) {
                val temp = rightPage
                rightPage = mount
                mount = temp
            }
            // left
            if (mount >= 0) {
                if (mount < mFlexibleFolderIcon.iconPageNum) {
                    mPrePage = mount
                }
            }
            // right
            if (rightPage >= 0) {
                // in bound, set mIsOverScroll and update UI
                if (rightPage < mFlexibleFolderIcon.iconPageNum) {
                    mNextPage = rightPage
                    mIsOverScroll = true
                    mFlexibleFolderIcon.updateScrollDistance(start)
                } else {
                    // Past the last page the overscroll is measured from the last page's offset.
                    mOverScrollStartX = (mFlexibleFolderIcon.iconPageNum - 1) * folderColunmNum
                    mNextPage = -1
                    computeOverScroll(deltaX)
                }
            } else {
                if (rightPage < 0) {
                    // Before the first page the overscroll is measured from 0; from page 0, deltaX
                    // +50 gives start -50 and rightPage -1.
                    mOverScrollStartX = 0
                }
                mNextPage = -1
                computeOverScroll(deltaX)
            }
            mFlexibleFolderIcon.invalidate()
            return true
        }
        return false
    }

    /**
     * When the driving pointer lifts, index 1 takes over if index 0 lifted and index 0 otherwise;
     * inside the preview bounds the swipe is rebased to it, else an active swipe ends as if
     * released.
     */
    fun onSecondaryPointerUp(ev: MotionEvent) {
        val pointId = ev.actionIndex
        if (ev.getPointerId(pointId) == mActivePoint) {
            val newPointerIndex = if (pointId == 0) 1 else 0
            val rect = Rect()
            val pointX = ev.getX(newPointerIndex)
            val pointY = ev.getY(newPointerIndex)
            mFlexibleFolderIcon?.getPreviewBounds(rect)
            if (rect.contains(pointX.toInt(), pointY.toInt())) {
                mScrollStartX = mFlexibleFolderIcon?.scrollDistance ?: 0f
                mScrollStartPoint.set(ev.getX(newPointerIndex), ev.getY(newPointerIndex))
                mActivePoint = ev.getPointerId(newPointerIndex)
            } else if (mScrollStart) {
                scrollEndAction(ev)
            }

        }
    }

    /**
     * Resumes a page swipe from the live scroll distance when a down catches a running snap, and
     * tells the workspace the folder intercepts.
     */
    fun scrollStartAction() {
        mScrollStart = true
        if (mSnapPageAnimator != null && mSnapPageAnimator!!.isRunning) {
            mSnapPageAnimator!!.cancel()
        }
        mScrollStartX = mFlexibleFolderIcon?.scrollDistance ?: 0f
        // This assigns the mDownPoint object itself, not a copy, so afterwards both fields name
        // one PointF and a later set on either changes both.
        mScrollStartPoint = mDownPoint
        if (mFlexibleFolderIcon != null) {
            mFlexibleFolderIcon.onScrollPageStart()
        }
        mLauncher.workspace.setMBigFolderIntercept(true)
    }

    /**
     * Clears swipe and overscroll bookkeeping; it must run before a new swipe so computeOverScroll
     * starts its damping from zero.
     */
    private fun resetScroll() {
        mTemptMount = 0f
        mLastScrollMount = 0f
        mScrollStart = false
        mIsOverScroll = false
    }

    /**
     * mount is the raw overscroll; each call damps only its increment since mTemptMount and
     * scrolls the icon to mOverScrollStartX minus the sum, plus in RTL. Example, page 0, width
     * 200: deltaX 60 gives raw 60, sum 20, scroll -20; deltaX 90 then adds 30 damped by 0.9 to 9,
     * scroll -29.
     */
    private fun computeOverScroll(deltaX: Float) {
        if (mFlexibleFolderIcon == null) return
        val previewBackGround = mFlexibleFolderIcon.previewBackground ?: return
        val folderColunmNum = previewBackGround.mPreviewSizeX
        val mount = mOverScrollStartX - (mScrollStartX - deltaX)
        if (mScrollStart) {
            val iMount = (mount - mTemptMount).toInt()
            mLastScrollMount += calcRealOverScrollDist(
                iMount, mLastScrollMount,
                folderColunmNum
            )
            mTemptMount = mount
            var viewScroll = (mOverScrollStartX - mLastScrollMount)
            if (mIsRtl) {
                viewScroll = (mOverScrollStartX + mLastScrollMount)
            }
            mFlexibleFolderIcon.updateScrollDistance(viewScroll)
        }
    }

    /**
     * Animates the icon's scroll distance from its current value to page * page width;
     * isFollowTouch picks the touch interpolator and duration, and animate false jumps to the end
     * at once.
     */
    private fun snapToPageWithFloat(page: Float, isFollowTouch: Boolean, animate: Boolean) {
        val previewBackGround = mFlexibleFolderIcon?.previewBackground ?: return
        val folderColunmNum = previewBackGround.mPreviewSizeX
        // Set before cancelling, so an ACTION_DOWN during the new snap compares against the new
        // target.
        mTargetPageInAnimation = page
        if (mSnapPageAnimator != null && mSnapPageAnimator!!.isRunning) {
            //强制停止动画
            mSnapPageAnimator?.cancel()
        }
        // -1 means no target page; the scroll is only ended.
        if (page == -1f) {
            mFlexibleFolderIcon.onScrollPageEnd()
            return
        }
        val scrollMount = mFlexibleFolderIcon.scrollDistance
        val dstMount = folderColunmNum * page
        // Already at the target: no animator is built, so mScrollEndRunnable does not run for this
        // call.
        if (scrollMount == dstMount) {
            mFlexibleFolderIcon.onScrollPageEnd()
            return
        }

        // Touch-snap example, page width 200: the division is on integers, so 150 px left gives 0
        // and the 150 ms floor, while 200 px or more gives 500, capped at 300.
        val animDuration: Int = if (mIsOverScroll) {
            ICON_PAGE_OVER_SCROLL_DURATION
        } else if (isFollowTouch) {
            Math.max(
                SNAP_PAGE_MIN_DURATION,
                min(
                    300,
                    abs(scrollMount - dstMount)
                        .toInt() / folderColunmNum * SNAP_ICON_PAGE_DURATION
                )
            )
        } else {
            SNAP_ICON_HALF_PAGE_DURATION
        }
        mSnapPageAnimator = ValueAnimator.ofFloat(scrollMount, dstMount)
        mSnapPageAnimator?.interpolator =
            if (isFollowTouch) Interpolators.DEACCEL_2 else AnimationConstant.PATH_INTERPOLATOR_1
        mSnapPageAnimator?.duration = animDuration.toLong()
        mSnapPageAnimator?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue as Float
            mFlexibleFolderIcon.updateScrollDistance(value)
            mFlexibleFolderIcon.invalidate()
        })
        // When the animation begins, page scroll state starts again and the target page is passed
        // to the indicator.
        mSnapPageAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mFlexibleFolderIcon.onScrollPageStart()
                mFlexibleFolderIcon.indicator?.b(mTargetPageInAnimation.toInt())
            }

            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        mSnapPageAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Runs on normal end and also after cancel, since Animator.cancel calls
            // onAnimationEnd; the page is committed only with no active swipe, a whole target
            // page, and the icon not dragging or already there. A swipe restarted during the snap
            // aborts instead.
            override fun onAnimationEnd(animation: Animator) {
                mFlexibleFolderIcon.previewVerifier.doClosingAnim = false
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "mSnapPageAnimator doClosingAnim = false, mScrollStart = $mScrollStart"
                    )
                }
                if (!mScrollStart) {
                    val notDraggingOrEnd =
                        !mFlexibleFolderIcon.inDragging() || dstMount == mFlexibleFolderIcon.scrollDistance
                    val pageEnd = (page * FLOAT_FACTOR) % FLOAT_FACTOR == 0f
                    if (pageEnd && notDraggingOrEnd) {
                        mFlexibleFolderIcon.onScrollPageEnd()
                        mFlexibleFolderIcon.updateCurPage(page.toInt())
                        mFlexibleFolderIcon.updateScrollDistance(dstMount, false)
                        mFlexibleFolderIcon.invalidate()
                    } else {
                        LogUtils.toFile(
                            TAG,
                            "notDraggingOrEnd = ${notDraggingOrEnd}, inDragging = " +
                                    "${mFlexibleFolderIcon.inDragging()}, endValue = $dstMount, nextPage = $page",
                            true
                        )
                    }
                } else {
                    abortScroll()
                }
                // The one-shot end callback runs whichever branch was taken.
                if (mScrollEndRunnable != null) {
                    mScrollEndRunnable?.run()
                    mScrollEndRunnable = null
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        mSnapPageAnimator?.start()
        if (!animate) {
            // This ensures that onAnimationEnd is called.
            mSnapPageAnimator?.end()
        }
    }

    /**
     * Snap after a touch: the duration follows the remaining distance and the deceleration
     * interpolator is used.
     */
    private fun snapToPageWithTouch(page: Int) {
        LogUtils.d(TAG, "snapToPageWithTouch： " +
                "${mFlexibleFolderIcon?.logInfo()}, nextPage = $page")
        snapToPageWithFloat(page.toFloat(), true, true)
    }

    /**
     * Snaps to half a page over the fixed 550 ms; the end listener commits no page because 0.5 is
     * not whole.
     */
    fun snapHalfPage() {
        snapToPageWithFloat(0.5f, false, true)
    }

    /**
     * Programmatic snap to a whole page; animate false applies it at once and runs the end
     * listener synchronously.
     */
    fun snapToPage(nextPage: Int, animate: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "folderSnapToPage： ${mFlexibleFolderIcon?.logInfo()}, nextPage = $nextPage, caller = " +
                        Debug.getCallers(5)
            )
        }
        snapToPageWithFloat(nextPage.toFloat(), false, animate)
    }

    /**
     * When a floating icon started from this folder's preview is still shown, a swipe dismisses
     * it: matching floating views close, its icon surface is released, the container finishes, the
     * taskbar alignment ends and the original view shows again.
     */
    private fun clearFloatingIconIfNeed() {
        val originalView = mLauncher.floatingIconContainer.mOriginalView
        if (originalView is BigFolderItemIcon && originalView.getParentFolderIcon() == mFlexibleFolderIcon) {
            AbstractFloatingView.closeOpenViews(
                mLauncher, false,
                256
            )
            IconSurfaceManager.INSTANCE.get()
                .releaseIconSurfaceForView(originalView)
            mLauncher.floatingIconContainer.finish()
            TaskbarUtils.getTaskbarLauncherStateController()?.finishIconAlignmentAnimation()
            originalView.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Picks the snap target at release. Example, density 3: the distance threshold is 60 px, so a
     * 70 px drag goes to mNextPage, and a 40 px drag does too only when its x velocity exceeds
     * mPageFlingSpeed.
     */
    fun scrollEndAction(ev: MotionEvent) {
        val itemManager = mFlexibleFolderIcon?.previewItemManager ?: return
        val mount = ev.x - mDownPoint.x
        val speed = mVelocityTracking.getXVelocity(mActivePoint)
        if (mNextPage != -1) {
            // if the scroll distance or the fling speed exceeds the threshold, scroll to next page, otherwise scroll back to prePage
            snapToPageWithTouch(
                if (abs(mount) > mSnapPageThreshold || abs(speed) > mPageFlingSpeed)
                    mNextPage else mPrePage
            )
        } else {
            //mNextPage = -1时优先取leftPage、rightPage,否则取当前页
            snapToPageWithTouch(
                if (mFlexibleFolderIcon.leftPage != -1) mFlexibleFolderIcon.leftPage
                else if (mFlexibleFolderIcon.rightPage != -1) mFlexibleFolderIcon.rightPage
                else itemManager.mPreviewPage
            )
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "scrollEndAction: leftPage: ${mFlexibleFolderIcon.leftPage} rightPage: ${mFlexibleFolderIcon.rightPage}" +
                        " distance: $mount speed: $speed"
            )
        }
        // resetScroll runs after the snap starts, so mIsOverScroll still affects the chosen
        // duration.
        resetScroll()
    }

    /**
     * Stops the over-scroller and ends the page scroll; the snap end listener calls it when a
     * swipe restarted during the snap.
     */
    fun abortScroll() {
        mOverScroller.abortAnimation()
        mNextPage = -1
        mFlexibleFolderIcon?.onScrollPageEnd()
    }

    /**
     * Count of single-app slots on the current page. Example: 8 slots without stacking and no
     * highlight deletions gives 8 when the page has stacked items, indexes 0 to 7 being apps and 8
     * the stack; with no stacked items it gives 9. Returns -1 without an icon.
     */
    fun calculateIconClickableSize(): Int {
        var size = -1
        if (mFlexibleFolderIcon != null) {
            val stackedItems = mFlexibleFolderIcon.mPreviewVerifier.getStackedItems(
                mFlexibleFolderIcon.previewItemManager.mPreviewPage,
                mFlexibleFolderIcon.folderInfo.contents
            )
            val delNum = mFlexibleFolderIcon.folderInfo
                .getHighLightGridDelNum(mFlexibleFolderIcon.previewItemManager.mPreviewPage)
            size = if (stackedItems.isNotEmpty()) {
                //非空堆叠 iconClickableSize需要减去1
                mFlexibleFolderIcon.folderInfo.maxPreviewIconWithoutStacked -
                        delNum
            } else {
                mFlexibleFolderIcon.folderInfo.maxPreviewIconWithoutStacked - delNum + 1
            }
        }
        return size
    }

    /**
     * Cancels a running snap and ends the page scroll; the cancel still runs the end listener and
     * any mScrollEndRunnable.
     */
    fun cancelScrollAnim() {
        if (mSnapPageAnimator != null && mSnapPageAnimator!!.isRunning) {
            mSnapPageAnimator?.cancel()
            mFlexibleFolderIcon?.onScrollPageEnd()
        }
    }

    /**
     * Cancels the snap animator if one was ever created, without the explicit scroll end.
     */
    fun cancelSnapPageAnim() {
        if (mSnapPageAnimator != null) {
            mSnapPageAnimator!!.cancel()
        }
    }

    val isSnapPageAnimRunning: Boolean
        get() = mSnapPageAnimator != null && mSnapPageAnimator?.isRunning == true

    /**
     * Sets a one-shot action for the end of the next snap; the end listener clears it after
     * running.
     */
    fun setMScrollEndRunnable(mScrollEndRunnable: Runnable?) {
        this.mScrollEndRunnable = mScrollEndRunnable
    }

    fun getMScrollEndRunnable(): Runnable? {
        return mScrollEndRunnable
    }

    /**
     * Registers the click listener and converts dp thresholds to pixels: with density 2.5, 20 dp
     * gives a 50 px distance and 0.5 dp a 1.25 fling speed; the swipe slop is the paging touch
     * slop.
     */
    init {
        mFlexibleFolderIcon?.setOnClickListener(onClickListener)
        mLauncher = launcher
        val res = launcher.resources
        mSnapPageThreshold =
            FOLDER_PAGE_SNAP_THRESHOLD_DP * res.displayMetrics.density
        mOverScroller = OplusSpringOverScroller(launcher)
        mPageFlingSpeed = FOLDER_PAGE_SNAP_SPEED_DP * res.displayMetrics.density
        mSwipeThreshold =
            ViewConfiguration.get(launcher).scaledPagingTouchSlop.toFloat()
        mIsRtl = Utilities.isRtl(launcher.resources)
    }

    private fun isKeyBoardEnterPressed(pointF: PointF): Boolean {
        return mFlexibleFolderIcon?.let {
            mFlexibleFolderIcon.previewBackground?.let {
                mFlexibleFolderIcon.previewBackground.mIconsRect?.left == pointF.x &&
                        mFlexibleFolderIcon.previewBackground.mIconsRect.top == pointF.y
            }
        } ?: false
    }

    /**
     * Page swiping needs more than one preview page.
     */
    fun snapPageValid(): Boolean {
        return mFlexibleFolderIcon?.iconPageNum!! > 1
    }

    private fun editState(): Boolean {
        return mLauncher.isInState(LauncherState.PAGE_PREVIEW) || mLauncher.isInState(
            LauncherState.TOGGLE_BAR
        )
    }

    /**
     * use for recent anim reverse
     */
    fun prepareForRecentAnimReverse(
        downTouchOps: RecentTouchCallback<MotionEvent>?,
        clickOpts: RecentClickCallback<Any>?,
        appIndex: Int
    ) {
        LogUtils.d(TAG, "prepareForRecentAnimReverse, appIndex = $appIndex")
        // The down callback fires on ACTION_DOWN at this index; the click callback is used at most
        // once, in isClickedSmallIcon.
        mIndexOfAnimApp = appIndex
        mDownTouchOptsForRecentReverse = downTouchOps
        mClickOptsForRecentReverse = clickOpts
    }

    /**
     * Unbinds both callbacks and the index, so later touches on that preview app are handled
     * normally.
     */
    fun resetRecentReverseOpts() {
        LogUtils.d(TAG, "resetRecentReverseOpts")
        mIndexOfAnimApp = -1
        mDownTouchOptsForRecentReverse = null
        mClickOptsForRecentReverse = null
    }

}
