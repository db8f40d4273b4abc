/*
 * Decides when a stack group's blurred background and page indicator are shown or hidden. It
 * reacts to launcher state transitions, card scrolling, workspace page swipes, long presses,
 * keyguard dismissal, icon fall, attach/detach and the stack create animation. Each public handler
 * records a flag, then routes to a few guarded primitives: showIndicatorAutoHide,
 * showIndicatorSafely, hideIndicatorSafely, hideBackground and their delayed forms. These refuse
 * to act while blocking flags or launcher states are set. A hide refused during the stack create
 * animation is remembered as a pending reason, and onStackCreateAnimEnd carries it out later.
 * Indicator sizes live in the companion object, so every instance shares them.
 */
package com.android.launcher3.stack.utils

import android.content.Context
import android.os.Debug
import android.view.View
import com.android.common.LauncherApplication
import com.android.common.util.ThemeUtils
import com.android.keyguardservice.KeyGuardDismissedUtils
import com.android.launcher.Launcher
import com.android.launcher.layoutparam.WorkspaceParam
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherState
import com.android.launcher3.stack.view.StackGroupView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import garsatia.appplugin.groupcard.widget.IndicatorCarouselView

/**
 * Description : 堆叠窗口显示、隐藏的辅助类
 */
class StackIndicatorHelper constructor(private val mStackGroupView: StackGroupView?) {

    /**
     * Read from the activity tracker at construction and may be null. Every use is null-safe, so
     * state checks written as "== true" read false without a launcher.
     */
    private var mLauncher: Launcher? = null
    /**
     * The carousel that owns the blur background and the indicator; every show or hide ends in a
     * call on it, so with a null stack group view they all do nothing.
     */
    private var mCarouselGroupContentView: IndicatorCarouselView? = null
    /**
     * Set by onLongPress. While true, a scroll stop leaves background and indicator visible, and
     * keyguard dismissal may force a show.
     */
    private var mIsOnLongPress: Boolean = false //是否onLongPress状态
    /**
     * Card scrolling inside the stack, set by onScrollStateChanged. It blocks
     * showIndicatorAutoHide, and hideBackground skips its fade while it is true.
     */
    private var mIsScrolling: Boolean = false
    /**
     * Workspace page swipe, set by pageScrollStateChange before any of its early returns.
     */
    private var mIsPageScrolling: Boolean = false
    private var mIsIconFalling: Boolean = false
    /**
     * Non-null means a background hide was put off because the create animation was running;
     * onStackCreateAnimEnd then hides the background. Any completed show or hide sets it back to
     * null.
     */
    private var mPendingHideBgReason: DelayHideBgReason? = null //延时隐藏背景的原因
    /**
     * Same pattern as the background reason, but for the indicator. It is checked in
     * onStackCreateAnimEnd.
     */
    private var mPendingHideIndicatorReason: DelayHideIndicatorReason? =
        null //延时隐藏Indicator的原因
    /**
     * While true, showIndicatorSafely refuses to show. Set through
     * getInLimitIndicatorTargetAlphaWhenStackCreate and cleared by
     * resetIsHideIndicatorAndHasExtraTranslation.
     */
    private var mIsHideIndicatorWhenStackCreate: Boolean = false
    /**
     * Padding from the last size update, starting at 0. isIndicatorStateChange and
     * updateIndicatorSize compare against it, so sizes are recomputed only when it changes.
     */
    private var mLastBgPaddingHorizontal: Int = 0
    /**
     * True between onStateTransitionStart and the matching complete or cancel callback.
     */
    private var mIsStateTransitionAnimating: Boolean = false
    /**
     * Blocks both show primitives. Set on detach; cleared on attach or when card scrolling starts.
     */
    private var mIsStackGroupDetach: Boolean = false

    init {
        mLauncher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
        mCarouselGroupContentView = mStackGroupView?.recyclerView
    }

    /**
     * During the create animation the hide is only recorded as pending. Otherwise the fade is
     * skipped while scrolling, but the pending reason is cleared in both cases.
     */
    private fun hideBackground(isNeedAnime: Boolean = true) {
        if (noNeedHideBackground()) {
            mPendingHideBgReason = DelayHideBgReason.STATE_STACK_ANIM_RUNNING
            return
        }

        if (!mIsScrolling) {
            mCarouselGroupContentView?.fadeOutBlurBackground(isNeedAnime)
        }
        mPendingHideBgReason = null
    }

    /**
     * During the create animation only the indicator is scheduled and the background hide is
     * marked pending. Otherwise the carousel's auto-hide schedules both. The indicator reason is
     * cleared either way, since it is scheduled on both paths.
     */
    private fun hideBgAndIndicatorDelay(delay: Long = VERIFY_TIMING) {
        if (noNeedHideBackground()) {
            mPendingHideBgReason = DelayHideBgReason.STATE_STACK_ANIM_RUNNING
            mCarouselGroupContentView?.scheduleIndicatorHide(delay)
            mPendingHideIndicatorReason = null
        } else {
            mCarouselGroupContentView?.scheduleAutoHide(delay)
            mPendingHideIndicatorReason = null
            mPendingHideBgReason = null
        }

    }

    /**
     * Uses the narrower accept/drop check, so the delayed indicator hide is held back only during
     * those phases.
     */
    private fun hideIndicatorDelay(delay: Long = VERIFY_TIMING) {
        if (noNeedHideIndicator()) {
            mPendingHideIndicatorReason = DelayHideIndicatorReason.STATE_STACK_ANIM_RUNNING
        } else {
            mCarouselGroupContentView?.scheduleIndicatorHide(delay)
            mPendingHideIndicatorReason = null
        }
    }

    /**
     * 堆叠卡片是否处于接收体态转场动画过程中, 在接受转场以及释放转场时为true
     */
    private fun isStackAcceptAndDropCreating(): Boolean {
        mStackGroupView?.previewBackground?.let {
            //精确判断当前是否正在做接受和释放的卡片体态转场动画
            if (it.isStackCreating(true)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "isStackAcceptAndDropCreating!"
                    )
                }
                return true
            }
        }

        // Reached with no stack view, no preview background, or no accept/drop phase running.
        return false
    }

    /**
     * 堆叠卡片是否处于创建体态转场动画过程中, 在接收到转场初始到释放结束都为true
     */
    private fun isStackCreating(): Boolean {
        mStackGroupView?.previewBackground?.let {
            //判断当前是否正在做卡片体态转场动画
            if (it.isStackCreating()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "isStackCreating!"
                    )
                }
                return true
            }
        }

        // Reached with no stack view, no preview background, or no create animation running.
        return false
    }

    /**
     * Background hides wait for the whole create animation (the broader check). Indicator hides
     * wait only for the accept/drop phases, so the indicator can hide while the background is
     * still held.
     */
    private fun noNeedHideBackground(): Boolean {
        return isStackCreating()
    }

    private fun noNeedHideIndicator(): Boolean {
        return isStackAcceptAndDropCreating()
    }

    private fun showBackground() {
        var needShowBg: Boolean

        val isStackAnimating = isStackCreating()

        // A missing info reads as 0 cards. The background appears only with two or more cards and
        // no create animation; one card never shows it.
        val contentsSize = mStackGroupView?.mInfo?.contentsSize ?: 0
        needShowBg = if (contentsSize > 1) {
            //当前是否正在做卡片体态转场动画
            !isStackAnimating
        } else {
            false
        }

        if (needShowBg) {
            mCarouselGroupContentView?.run {
                showBlurBackground(7)
            }
        }
        // Cleared even when nothing was shown, so a deferred background hide is dropped by any
        // show attempt.
        mPendingHideBgReason = null
    }

    /**
     * 操作到屏幕状态, 默认动画显示Indicator,并隐藏Indicator
     * @param isNeedAnime 是否需要动画
     * @param delay 延时隐藏时间
     */
    private fun showIndicatorAutoHide(isNeedAnime: Boolean = true, delay: Long = VERIFY_TIMING) {
        // all apps is startVisible state, we only check workspace state.
        val isInAllAppsState = mLauncher?.isInState(LauncherState.ALL_APPS) ?: false
        // Scrolling blocks this path, but the hide-on-create flag does not; showIndicatorSafely
        // has the opposite pair.
        val unlockAnimRunning = KeyGuardDismissedUtils.getUnlockAnimRunning()
        if (mIsWallPaperScreenshotting
            || mIsIconFalling
            || isInAllAppsState
            || unlockAnimRunning
            || mIsStackGroupDetach
            || mIsScrolling
        ) {
            LogUtils.w(
                TAG,
                "showIndicatorAutoHide failed! " +
                        " Because mIsWallPaperScreenshotting:$mIsWallPaperScreenshotting," +
                        " mIsIconFalling:$mIsIconFalling," +
                        " isInAllAppsState:$isInAllAppsState," +
                        " isUnlockAnimRunning:$unlockAnimRunning," +
                        " mIsStackGroupDetach:$mIsStackGroupDetach," +
                        " mIsScrolling:$mIsScrolling"
            )
            return
        }


        // During accept/drop the indicator is shown without auto-hide and a pending reason is
        // kept, so onStackCreateAnimEnd hides it afterwards.
        if (noNeedHideIndicator()) {
            //保持stack不可隐藏的情况下, 仍然显示出Indicator
            mCarouselGroupContentView?.showIndicatorDefault(7)
            mPendingHideIndicatorReason = DelayHideIndicatorReason.STATE_STACK_ANIM_RUNNING
        } else {
            // With one card or none, nothing is shown, but the pending reason is still cleared.
            if ((mStackGroupView?.mInfo?.contentsSize ?: 0) > 1) {
                mCarouselGroupContentView?.showIndicatorWithAutoHide(isNeedAnime, true, delay)
            }
            mPendingHideIndicatorReason = null
        }
    }

    /**
     * 同步当前状态, 默认显示带背景Indicator
     */
    private fun showIndicatorSafely() {
        // all apps is startVisible state, we only check workspace state.
        val isInAllAppsState = mLauncher?.isInState(LauncherState.ALL_APPS) ?: false
        val unlockAnimRunning = KeyGuardDismissedUtils.getUnlockAnimRunning()
        // Scrolling is not among these checks, so this path can show the indicator mid-scroll.
        if (mIsWallPaperScreenshotting || mIsHideIndicatorWhenStackCreate || mIsIconFalling || isInAllAppsState
            || unlockAnimRunning || mIsStackGroupDetach
        ) {
            LogUtils.w(
                TAG,
                "showIndicatorSafely failed!" +
                        " Because mIsWallPaperScreenshotting:$mIsWallPaperScreenshotting," +
                        " mIsHideIndicatorWhenStackCreate:$mIsHideIndicatorWhenStackCreate," +
                        " mIsIconFalling:$mIsIconFalling," +
                        " isInAllAppsState:$isInAllAppsState," +
                        " isUnlockAnimRunning:$unlockAnimRunning," +
                        " mIsStackGroupDetach:$mIsStackGroupDetach"
            )
            return
        }

        // Light/dark colouring is applied VERIFY_TIMING (1000 ms) later on the main dispatcher in
        // the stack group's scope. Wallpaper brightness and dark mode are read at that later
        // moment, after the indicator below is already shown.
        mStackGroupView?.stackGroupLifecycleScope?.launch(Dispatchers.Main) {
            delay(VERIFY_TIMING)
            val isWpBright = WallpaperResolver.isWorkspaceWpBright()
            val isNightMode = ThemeUtils.isDarkMode(mStackGroupView.context)
            mCarouselGroupContentView?.indicator?.setBrightAndDarkMode(
                isWpBright,
                isNightMode
            )
        }

        // Shown at once with the same two-card minimum as showBackground.
        if ((mStackGroupView?.mInfo?.contentsSize ?: 0) > 1) {
            mCarouselGroupContentView?.showIndicatorDefault(7)
        }
        mPendingHideIndicatorReason = null
    }

    /**
     * In NORMAL the indicator follows the swipe: shown while swiping, hidden with animation when
     * it stops. In other states a swipe start hides it at once, with animation only in the limit
     * condition and ignoring the create animation. An idle swipe in a showable state shows it.
     */
    private fun updateIndicatorForPageChange(mPreIndex: Int, stackIndex: Int) {
        // A local copy shadows the field for the state checks below.
        val mLauncher = this.mLauncher
        val isInAnimationState = mLauncher?.isInState(LauncherState.TOGGLE_BAR) == true
                || mLauncher?.isInState(LauncherState.SPRING_LOADED) == true
                || mLauncher?.isInState(LauncherState.PAGE_PREVIEW) == true
        // Comparisons with false mean a null stack view or launcher makes this false.
        val isInCanShowState = isInAnimationState
                && mStackGroupView?.isInToggleBarEffectState() == false
                && this.mLauncher?.inToggleBarArrangeState() == false

        if (LogUtilsConfig.DEBUG_STACK) {
            val sb = StringBuilder("pageScrollStateChange")
            sb.append(" mIsPageScrolling:").append(mIsPageScrolling)
            sb.append(", state:").append(this.mLauncher?.stateManager?.state)
            sb.append(", lastState:").append(this.mLauncher?.stateManager?.lastState)
            sb.append(", isInCanShowState:").append(isInCanShowState)
            sb.append(", mIsInLimitCondition:").append(mIsInLimitCondition)
            sb.append(", isIndicatorShowing:").append(isIndicatorShowing())
            sb.append(", isStackAcceptAndDropCreating:").append(isStackAcceptAndDropCreating())
            sb.append(", preIndex: ").append(mPreIndex)
            sb.append("  stackIndex: ").append(stackIndex)
            LogUtils.dump(TAG, sb.toString())
        }

        if (mLauncher?.isInState(LauncherState.NORMAL) == true) {
            if (mIsPageScrolling) {
                showIndicatorSafely()
            } else {
                hideIndicatorSafely(true)
            }
        } else if (mIsPageScrolling) {
            //非NORMAL状态，开始滚动时直接隐藏Indicator
            hideIndicatorSafely(mIsInLimitCondition, true)
        } else if (isInCanShowState) {
            showIndicatorSafely()
        }
    }

    /**
     * Width + margin + border by default; after the limit branch of updateIndicatorSizeAndMargin,
     * width + margin only.
     */
    fun getChildCardMarginEnd(): Int {
        return mContentMarginEnd
    }

    /**
     * Three outcomes. Reset with two or more cards gives 1f. Reset with fewer gives null. No reset
     * gives 0f and sets the hide-on-create flag, which blocks showIndicatorSafely. A running alpha
     * animation has c() called on it on both non-null paths.
     */
    fun getInLimitIndicatorTargetAlphaWhenStackCreate(isAcceptReset: Boolean): Float? {
        var targetAlpha: Float? = null
        if (isAcceptReset) {
            setIsHideIndicatorWhenStackCreate(false)
            if ((mStackGroupView?.mInfo?.contentsSize ?: 0) > 1) {
                //卡片开始从创建状态后退，手动处理正在运行的透明度动画
                val current = mCarouselGroupContentView?.indicator?.alphaAnimation
                if (current?.isRunning == true) {
                    current.c()
                }
                targetAlpha = 1.0f
            }
        } else {
            setIsHideIndicatorWhenStackCreate(true)
            val current = mCarouselGroupContentView?.indicator?.alphaAnimation
            if (current?.isRunning == true) {
                current.c()
            }
            targetAlpha = 0.0f
        }
        return targetAlpha
    }

    /**
     * -1 unless updateIndicatorSizeAndMargin computed a translation.
     */
    fun getIndicatorTranslateXWhenCreate(): Int {
        return mIndicatorTranslateXWhenCreate
    }

    fun getIsInLimitCondition(): Boolean {
        return mIsInLimitCondition
    }

    fun getNoNeedBgScaleWhenCreate(): Boolean {
        return mNoNeedBgScaleWhenCreate
    }

    /**
     * Unlike the private hideBackground, this always fades with animation. It ignores the create
     * animation and scrolling and leaves the pending reason untouched.
     */
    fun hideBackGround() {
        mCarouselGroupContentView?.run {
            fadeOutBlurBackground(true)
        }
    }

    fun hideBgAndIndicator(withAnim: Boolean = true) {
        hideBackground(withAnim)
        hideIndicatorSafely(withAnim)
    }

    fun hideIndicatorSafely(
        withAnim: Boolean = true,
        ignoreStackCreating: Boolean = false
    ) {
        val isStackGroupDragging = StackUtils.Views.isStackGroupDragging(mStackGroupView)
        // The check groups as (not ignored and accept/drop running) or dragging. Dragging
        // therefore defers the hide even when ignoreStackCreating is true.
        if (!ignoreStackCreating && noNeedHideIndicator() || isStackGroupDragging) {
            if (LogUtils.isLoggableDebug() && isStackGroupDragging) {
                LogUtils.d(TAG, "StackGroupView is dragging, do not hide indicator ")
            }
            mPendingHideIndicatorReason =
                DelayHideIndicatorReason.STATE_STACK_ANIM_RUNNING
            return
        }

        mCarouselGroupContentView?.run {
            hideIndicator(withAnim, false)
        }
        mPendingHideIndicatorReason = null
    }

    /**
     * The flag is stored first, so the show at fall end is no longer blocked by it. A fall start
     * hides without animation.
     */
    fun iconFallenStateChanged(iconFallenState: Boolean) {
        mIsIconFalling = iconFallenState
        if (iconFallenState) {//图标开始洒下来
            hideIndicatorSafely(false)
        } else {
            showIndicatorAutoHide()
        }
    }

    fun initializeState() {
        // Shows only in the toggle bar state outside its effect/layout and arrange states, with no
        // create animation. A null launcher fails the last check.
        if (StackUtils.ToggleBar.isToggleBarState()
            && !StackUtils.ToggleBar.isToggleBarEffectOrLayoutState(mLauncher)
            && !isStackCreating()
            && mLauncher?.inToggleBarArrangeState() == false
        ) {
            showBgAndIndicator()
        }
    }

    fun isBackgroundShowing(): Boolean {
        return mCarouselGroupContentView?.blurBackground?.isShowing ?: false
    }

    /**
     * Needs both the indicator's own showing flag and View.VISIBLE.
     */
    fun isIndicatorShowing(): Boolean {
        return mCarouselGroupContentView?.indicator?.isShowing == true
                && mCarouselGroupContentView?.indicator?.getVisibility() == View.VISIBLE
    }

    fun isIndicatorStateChange(deviceProfile: DeviceProfile?): Boolean {
        // A null profile compares as 0, so with the initial cached 0 it reports no change.
        val originExtraMargin = deviceProfile?.areaIcon()?.areaIconSizeConfig?.mBgPaddingHorizontal ?: 0
        return mLastBgPaddingHorizontal != originExtraMargin
    }

    /**
     * 关闭操作后的回调
     */
    fun onCloseComplete() {
        // Needs a stable NORMAL state outside the toggle bar. The show is then immediate and
        // auto-hides after 200 ms.
        if (mLauncher?.isInStableState(LauncherState.NORMAL) == true
            && !StackUtils.ToggleBar.isToggleBarState()
        ) {
            if (mLauncher?.isInState(LauncherState.SPRING_LOADED) == false) {
                showIndicatorAutoHide(false, 200)
            }
        }
    }

    /**
     * 锁屏状态改变
     */
    fun onKeyGuardDismissed(hardwareLayerEnable: Boolean) {
        // With a hardware layer the indicator is hidden. Otherwise an idle NORMAL screen gets the
        // auto-hide show. If the indicator is still not visible while in the toggle bar or while
        // the user is scrolling, swiping or long-pressing, the safe show is tried as well.
        if (hardwareLayerEnable){
            hideIndicatorSafely()
        } else {
            if (mLauncher?.isInState(LauncherState.NORMAL) == true
                && !mIsOnLongPress
                && !mIsScrolling
                && !mIsPageScrolling
            ) {
                showIndicatorAutoHide()
            }
            if (!isIndicatorShowing()) {
                if (mLauncher?.isInState(LauncherState.TOGGLE_BAR) == true
                    || mIsScrolling
                    || mIsOnLongPress
                    || mIsPageScrolling
                ) {
                    showIndicatorSafely()
                }
            }
        }
    }

    /**
     * 长按状态变化
     */
    fun onLongPress(isOnLongPress: Boolean) {
        // Only a press start acts; releasing just clears the flag and leaves hiding to later
        // events such as a scroll stop.
        mIsOnLongPress = isOnLongPress
        if (isOnLongPress) {
            showBgAndIndicator()
        }
    }

    fun onMainToggleBarStateChange(isHide: Boolean, withAnim: Boolean = true) {
        if (isHide) {
            // This hide path skips the guarded primitives: it hides even during the create
            // animation or a drag, and leaves pending reasons as they are.
            mCarouselGroupContentView?.fadeOutBlurBackground(withAnim)
            mCarouselGroupContentView?.hideIndicator(withAnim, true)
        } else {
            showBgAndIndicator()
        }
    }

    fun onPageSwitched() {
        if (mLauncher?.isInState(LauncherState.NORMAL) == true
            && !mIsPageScrolling
        ) {
            showIndicatorAutoHide()
        }
    }

    /**
     * Acts only in NORMAL, and not while the stack edit view is open. A group on the current page
     * gets the auto-hide show; any other is hidden.
     */
    fun onResume() {
        if (mLauncher?.isInState(LauncherState.NORMAL) == true) {
            if (mStackGroupView?.getIsStackEditViewOpen() == true) {
                return
            }
            if (mStackGroupView?.isShownOnCurrentPage() == true) {
                showIndicatorAutoHide()
            } else {
                hideIndicatorSafely()
            }
        }
    }

    fun onScrollStateChanged(isScrolling: Boolean) {
        // Stored before routing so the primitives below see the new state.
        mIsScrolling = isScrolling

        if (LogUtilsConfig.DEBUG_STACK) {
            val sb = StringBuilder("onScrollStateChanged")
            sb.append(" isScrolling:").append(isScrolling)
            sb.append(", mIsPageScrolling:").append(mIsPageScrolling)
            sb.append(", state:").append(this.mLauncher?.stateManager?.state)
            sb.append(", lastState:").append(this.mLauncher?.stateManager?.lastState)
            sb.append(", isIndicatorShowing:").append(isIndicatorShowing())
            sb.append(", isStackCreating:").append(isStackCreating())
            sb.append(", isStackAcceptAndDropCreating:").append(isStackAcceptAndDropCreating())
            LogUtils.d(TAG, sb.toString())
        }

        if (isScrolling) {
            showBgAndIndicator()
        } else {
            // On scroll stop in NORMAL with the edit view open or a page swipe, only the
            // background fades. Toggle bar, page preview, spring loaded or a long press keep both
            // visible. Otherwise both hide after 200 ms.
            if (mLauncher?.isInState(LauncherState.NORMAL) == true
                && (mStackGroupView?.getIsStackEditViewOpen() == true
                        || mIsPageScrolling)
            ) {
                hideBackGround()
                return
            }

            if (mLauncher?.isInState(LauncherState.TOGGLE_BAR) == true) {
                return
            }

            if (mLauncher?.isInState(LauncherState.PAGE_PREVIEW) == true) {
                return
            }

            if (mLauncher?.isInState(LauncherState.SPRING_LOADED) == true
                || mIsOnLongPress
            ) {
                return
            }
            hideBgAndIndicatorDelay(200L)
        }

        // This reset runs after the show above, so that show was still blocked by the detach flag.
        if (mIsStackGroupDetach && isScrolling){
            mIsStackGroupDetach = false
        }
    }

    fun onStackCreateAnimEnd(
        launcher: Launcher?,
        isAccept: Boolean = false,
        isDrop: Boolean = false
    ) {
        val state = launcher?.stateManager?.state
        // Deferred hides are carried out only in NORMAL. The flag reset at the end runs in every
        // state.
        if (state == LauncherState.NORMAL) {
            // A drop in the limit condition hides after the default 1000 ms. Any other drop, or a
            // pending indicator reason, hides at once, unless a drag defers it again.
            if (isDrop && mIsInLimitCondition) {
                //的确要去做Indicator的平移操作
                hideIndicatorDelay()
            } else if (isDrop || mPendingHideIndicatorReason != null) {
                hideIndicatorSafely()
            }

            if (isDrop || mPendingHideBgReason != null) {
                if (isBackgroundShowing()) {
                    hideBackground()
                }
            }
        }

        resetIsHideIndicatorAndHasExtraTranslation()
    }

    /**
     * Marks the indicator so it handles the create animation with the extra translation; reset by
     * resetIsHideIndicatorAndHasExtraTranslation.
     */
    fun onStackCreateAnimStart() {
        //标志在卡片创建或销毁动画过程中，此时Indicator是平移而不是缩放
        mCarouselGroupContentView?.indicator?.setHasExtraTranslationWhenStackCreate(true)
    }

    fun onStateTransitionCancel(toState: LauncherState?) {
        mIsStateTransitionAnimating = false
    }

    fun onStateTransitionComplete(finalState: LauncherState?) {
        mIsStateTransitionAnimating = false
        // Only NORMAL is handled. During accept/drop nothing changes, so pending reasons stay for
        // onStackCreateAnimEnd.
        if (finalState == LauncherState.NORMAL) {
            if (!isStackAcceptAndDropCreating()) {
                if (mStackGroupView?.isShownOnCurrentPage() == true) {
                    showIndicatorAutoHide()
                } else {
                    hideIndicatorSafely()
                }
            } else {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "Stack is accepting or dropping, do not show or hide indicator."
                    )
                }
            }
        }
    }

    fun pageScrollStateChange(isPageScrollStart: Boolean, preIndex: Int) {
        // The flag is always stored; the early returns below only skip the indicator update.
        mIsPageScrolling = isPageScrollStart
        val screenId = mStackGroupView?.mInfo?.screenId ?: return
        val stackIndex = mLauncher?.workspace?.getPageIndexForScreenId(
            screenId
        ) ?: return
        val panelCount = mLauncher?.workspace?.panelCount ?: return
        // Example with panelCount 2: preIndex 3 gives 2 and stackIndex 4 gives 4, so |2−4| = 2 ≤ 2
        // and the update runs. preIndex 9 gives 8, and |8−4| = 4 skips it. With panelCount 1 only
        // neighbouring pages pass.
        val a = if (preIndex % panelCount == 0) preIndex else (preIndex - (panelCount - 1))
        val b = if (stackIndex % panelCount == 0) stackIndex else (stackIndex - (panelCount - 1))
        // 滑动操作发生在同一个panel范围内时才生效
        if (stackIndex != -1 && abs(a - b) <= panelCount) {
            updateIndicatorForPageChange(preIndex, stackIndex)
        }
    }

    /**
     * Called at the end of every onStackCreateAnimEnd, so the hide-on-create flag never outlives
     * the animation.
     */
    fun resetIsHideIndicatorAndHasExtraTranslation() {
        setIsHideIndicatorWhenStackCreate(false)
        mCarouselGroupContentView?.indicator?.setHasExtraTranslationWhenStackCreate(false)
    }

    fun setIsHideIndicatorWhenStackCreate(isHide: Boolean) {
        mIsHideIndicatorWhenStackCreate = isHide
    }

    /**
     * Background first, then indicator, each under its own guards, so one can appear without the
     * other.
     */
    fun showBgAndIndicator() {
        showBackground()
        showIndicatorSafely()
    }

    /**
     * Stack-create variant. It skips the blocking flags of showIndicatorSafely, and it shows the
     * background whatever the card count. Only a page swipe blocks the indicator, and an indicator
     * already visible returns early.
     */
    fun showBgAndIndicatorWhenStackCreate() {
        if (!(mCarouselGroupContentView?.blurBackground?.isShowing ?: false)) {
            mCarouselGroupContentView?.run {
                showBlurBackground(6)
            }
        }

        if (mCarouselGroupContentView?.indicator?.isShowing == true
            && mCarouselGroupContentView?.indicator?.getVisibility() == View.VISIBLE
        ) {
            return
        }

        if ((mStackGroupView?.mInfo?.contentsSize ?: 0) > 1) {
            if (mIsPageScrolling) {
                LogUtils.i(
                    TAG,
                    "showBgAndIndicatorWhenStackCreate showIndicator failed, because pageScrolling!"
                )
                return
            }
            mCarouselGroupContentView?.run {
                showIndicatorDefault(6)
            }
        }
    }

    /**
     * 卡片创建时特殊显示
     */
    fun showIndicatorWhenStackCreate() {
        // Goes through showIndicatorSafely, so the hide-on-create and detach flags still block it.
        showIndicatorSafely()
    }

    fun updateIndicatorSize(deviceProfile: DeviceProfile): Boolean {
        val bgPaddingHorizontal = deviceProfile.areaIcon().areaIconSizeConfig.mBgPaddingHorizontal
        // An unchanged padding skips the recompute; both paths return the shared limit flag.
        if (mLastBgPaddingHorizontal == bgPaddingHorizontal) {
            if (LogUtils.isLoggableDebug()){
                LogUtils.d(TAG, "updateIndicatorSize return, bgPaddingHorizontal no change:$bgPaddingHorizontal")
            }
            return mIsInLimitCondition
        }

        // Cached per instance, but the recomputed sizes are shared by all instances.
        mLastBgPaddingHorizontal = bgPaddingHorizontal
        updateIndicatorSizeAndMargin(
            mStackGroupView?.context,
            deviceProfile
        )
        return mIsInLimitCondition
    }

    fun onStackGroupAttach() {
        // Cleared before the shows below so the detach flag no longer blocks them.
        mIsStackGroupDetach = false
        if (LogUtils.isLoggableInfo()) {
            StringBuilder("onStackGroupAttach, mIsStackGroupDetach = false")
                .append(" caller: ")
                .append(Debug.getCallers(5))
                .append(" ")
                .apply {
                    LogUtils.i(TAG, toString())
                }
        }

        // In the toggle bar the indicator stays up without auto-hide; in NORMAL it auto-hides.
        if (!isIndicatorShowing()) {
            if (mLauncher?.isInState(LauncherState.TOGGLE_BAR) == true) {
                showIndicatorSafely()
            }
        }

        if (mLauncher?.isInState(LauncherState.NORMAL) == true) {
            showIndicatorAutoHide()
        }
    }

    fun onStackGroupDetach() {
        mIsStackGroupDetach = true
        if (LogUtils.isLoggableInfo()) {
            StringBuilder("onStackGroupDetach, mIsStackGroupDetach = true ")
                .append(" caller: ")
                .append(Debug.getCallers(5))
                .apply {
                    LogUtils.i(TAG, toString())
                }
        }
        // Hidden without animation; a drag in progress still defers it.
        hideIndicatorSafely(false)
    }

    fun onStateTransitionStart(toState: LauncherState?) {
        mIsStateTransitionAnimating = true
        if (LogUtilsConfig.DEBUG_STACK) {
            val sb = StringBuilder("onStateTransitionStart")
            sb.append(" toState:").append(toState)
            sb.append(" lastState:").append(this.mLauncher?.stateManager?.lastState)
            sb.append(", mIsScrolling:").append(mIsScrolling)
            sb.append(", mIsPageScrolling:").append(mIsPageScrolling)
            sb.append(", isIndicatorShowing:").append(isIndicatorShowing())
            sb.append(", isStackCreating:").append(isStackCreating())
            sb.append(", isStackAcceptAndDropCreating:").append(isStackAcceptAndDropCreating())
            LogUtils.d(TAG, sb.toString())
        }

        // ALL_APPS hides the indicator at once. NORMAL fades only the background, unless
        // scrolling. TOGGLE_BAR shows both unless swiping or in its effect/layout state.
        // PAGE_PREVIEW and SPRING_LOADED show both unless swiping.
        if (toState == LauncherState.ALL_APPS) {
            hideIndicatorSafely(false)
        } else if (toState == LauncherState.NORMAL) {
            if (!mIsScrolling) {
                hideBackground()
            }
        } else if (toState == LauncherState.TOGGLE_BAR) {
            if (!mIsPageScrolling
                && !StackUtils.ToggleBar.isToggleBarEffectOrLayoutState(mLauncher)
            ) {
                showBgAndIndicator()
            }
        } else if (toState == LauncherState.PAGE_PREVIEW
            || toState == LauncherState.SPRING_LOADED
        ) {
            if (!mIsPageScrolling) {
                showBgAndIndicator()
            }
        }
    }

    /**
     * Single-constant enums: only null versus non-null of the pending fields matters.
     */
    enum class DelayHideBgReason {
        STATE_STACK_ANIM_RUNNING,
    }
    enum class DelayHideIndicatorReason {
        STATE_STACK_ANIM_RUNNING,
    }

    companion object {
        private const val TAG: String = "StackIndicatorHelper"
        /**
         * Shared by all instances. When true, the size update takes the negative-margin branch,
         * and a drop ends with a delayed indicator hide.
         */
        private var mIsInLimitCondition: Boolean = false
        /**
         * Set through setIsWallpaperScreenshotting; blocks both show primitives in every instance.
         */
        private var mIsWallPaperScreenshotting: Boolean = false
        private var mNoNeedBgScaleWhenCreate: Boolean = false
        private var mIndicatorWidth: Int = Dimens.INDICATOR_SIZE_NORMAL
        private var mIndicatorMarginStart: Int = Dimens.INDICATOR_MARGIN_START_NORMAL
        private val mStackBgBorderWidth: Int = Dimens.BACKGROUND_BORDER_WIDTH
        /**
         * Starting value; it holds until the first size update.
         */
        private var mContentMarginEnd: Int = mIndicatorWidth + mIndicatorMarginStart + mStackBgBorderWidth
        private var mIndicatorTranslateXWhenCreate: Int = -1
        /**
         * Default delay in milliseconds for delayed hides, and the wait before the indicator's
         * colour update.
         */
        private const val VERIFY_TIMING = 1000L

        @JvmStatic
        fun getIndicatorWidth(): Int {
            return mIndicatorWidth
        }

        @JvmStatic
        fun getIndicatorMarginStart(): Int {
            return mIndicatorMarginStart
        }

        @JvmStatic
        fun getStackBgBorderWidth(): Int {
            return mStackBgBorderWidth
        }

        @JvmStatic
        fun setIsWallpaperScreenshotting(isScreenshotting: Boolean) {
            mIsWallPaperScreenshotting = isScreenshotting
        }

        /** Before a wallpaper screenshot: a stack group's indicator is hidden at once. */
        @JvmStatic
        fun updateIndicator(areaWidget: com.android.launcher3.card.IAreaWidget?) {
            if (areaWidget is StackGroupView) {
                areaWidget.indicatorHelper.hideIndicatorSafely(false)
            }
        }

        /**
         * Recomputes the shared indicator width, start margin, content end margin,
         * background-scale flag and create-time translation from the profile's horizontal padding.
         * With no resources it logs and leaves every value unchanged.
         */
        @JvmStatic
        fun updateIndicatorSizeAndMargin(
            context: Context?,
            deviceProfile: DeviceProfile,
        ) {
            val resources = context?.resources
            if(resources == null) {
                LogUtils.e(TAG, "updateIndicatorSizeAndMargin failed, resources is null")
                return
            }

            val hasLargeDisplayFeatures = WorkspaceParam.hasLargeDisplayFeatures(deviceProfile.mConfig)
            val originExtraMargin = deviceProfile.areaIcon().areaIconSizeConfig.mBgPaddingHorizontal
            val currentExtraMargin = originExtraMargin - mStackBgBorderWidth
            val minExtraMargin = resources.getDimensionPixelSize(com.android.launcher3.R.dimen.min_area_icon_padding_horizontal)
            val middleExtraMargin = resources.getDimensionPixelSize(com.android.launcher3.R.dimen.stack_group_padding_horizontal_normal)
            // Padding left after the border and scale width, capped at the cell layout's right
            // padding, then added to the original padding. Example: original 20, border 2, scale
            // 3, right padding 10 gives min(15, 10) + 20 = 30.
            val bgPaddingHorizontal = (currentExtraMargin - Dimens.BACKGROUND_SCALE_EXTRA_WIDTH)
                .coerceAtMost(deviceProfile.mCellLayoutParam.getPaddingRight()) + originExtraMargin
            // The limit branch uses normal width with the negative margin. Its content end margin
            // leaves out the border, and its translation is 0.
            if (mIsInLimitCondition) {
                mIndicatorWidth = Dimens.INDICATOR_SIZE_NORMAL
                mIndicatorMarginStart = Dimens.INDICATOR_MARGIN_START_NEGATIVE
                mContentMarginEnd = mIndicatorWidth + mIndicatorMarginStart
                mNoNeedBgScaleWhenCreate = false
                mIndicatorTranslateXWhenCreate = 0
            } else {
                // Three bands by padding: at or below the minimum, between minimum and middle, and
                // at or above middle.
                if (bgPaddingHorizontal <= minExtraMargin) {
                    mIndicatorWidth = Dimens.INDICATOR_SIZE_MIN
                    mIndicatorMarginStart = Dimens.INDICATOR_MARGIN_START_MIN
                } else if (bgPaddingHorizontal > minExtraMargin && bgPaddingHorizontal < middleExtraMargin) {
                    // Growth order: width up to middle, then margin up to normal, then width up to
                    // normal. Example with min 10, SIZE_MIN 4, MIDDLE 6, NORMAL 8, MARGIN_MIN 2,
                    // MARGIN_NORMAL 5, padding 19: widthDiff 9 gives width 6; marginDiff 7 gives
                    // margin 5; widthDiff2 4 gives width 8.
                    val widthDiff =
                        bgPaddingHorizontal - minExtraMargin
                    mIndicatorWidth = (Dimens.INDICATOR_SIZE_MIN + widthDiff)
                        .coerceAtMost(Dimens.INDICATOR_SIZE_MIDDLE)
                    val marginDiff =
                        widthDiff - (Dimens.INDICATOR_SIZE_MIDDLE - Dimens.INDICATOR_SIZE_MIN)
                    mIndicatorMarginStart = (Dimens.INDICATOR_MARGIN_START_MIN + if (marginDiff > 0) marginDiff else 0)
                        .coerceAtMost(Dimens.INDICATOR_MARGIN_START_NORMAL)
                    val widthDiff2 =
                        marginDiff - (Dimens.INDICATOR_MARGIN_START_NORMAL - Dimens.INDICATOR_MARGIN_START_MIN)
                    mIndicatorWidth = (mIndicatorWidth + if (widthDiff2 > 0) widthDiff2 else 0)
                        .coerceAtMost(Dimens.INDICATOR_SIZE_NORMAL)
                } else {
                    mIndicatorWidth = Dimens.INDICATOR_SIZE_NORMAL
                    mIndicatorMarginStart = Dimens.INDICATOR_MARGIN_START_NORMAL
                }

                mContentMarginEnd = mIndicatorWidth + mIndicatorMarginStart + mStackBgBorderWidth

                // True when the margin is narrower than the background scale width.
                mNoNeedBgScaleWhenCreate = mIndicatorMarginStart < Dimens.BACKGROUND_SCALE_EXTRA_WIDTH
                val bgMarginStart =
                    bgPaddingHorizontal - middleExtraMargin
                // Translation is the clamped leftover above middle, only when scaling is allowed
                // and that leftover is under the scale width; otherwise -1.
                if (!mNoNeedBgScaleWhenCreate && bgMarginStart < Dimens.BACKGROUND_SCALE_EXTRA_WIDTH) {
                    mIndicatorTranslateXWhenCreate = bgMarginStart.coerceAtLeast(0)
                } else {
                    mIndicatorTranslateXWhenCreate = -1
                }
            }

            if (LogUtils.isLoggableDebug()) {
                val stackTraceString = Debug.getCallers(5)
                val stringBuilder = StringBuilder("updateIndicatorSizeAndMargin bgPaddingHorizontal:")
                    .append(bgPaddingHorizontal)
                    .append(", originBgPaddingHorizontal:").append(originExtraMargin)
                    .append(", hasLargeDisplayFeatures:").append(hasLargeDisplayFeatures)
                    .append(", mIsInLimitCondition:").append(mIsInLimitCondition)
                    .append(", mIndicatorWidth:").append(mIndicatorWidth)
                    .append(", mIndicatorMarginStart:").append(mIndicatorMarginStart)
                    .append(", mStackBgBorderWidth:").append(mStackBgBorderWidth)
                    .append(", mContentMarginEnd:").append(mContentMarginEnd)
                    .append(", mNoNeedBgScaleWhenCreate:").append(mNoNeedBgScaleWhenCreate)
                    .append(", mIndicatorTranslateXWhenCreate:").append(mIndicatorTranslateXWhenCreate)
                    .append(", caller:").append(stackTraceString)
                LogUtils.d(TAG, stringBuilder.toString())
            }
        }
    }

    /**
     * Pixel sizes read once, from the application context's resources, when Dimens is first
     * accessed.
     */
    object Dimens {
        val INDICATOR_SIZE_NORMAL: Int = getPixelSize(com.android.launcher3.R.dimen.stack_group_indicator_width_normal)
        val INDICATOR_SIZE_MIDDLE: Int = getPixelSize(com.android.launcher3.R.dimen.stack_group_indicator_width_middle)
        val INDICATOR_SIZE_MIN: Int = getPixelSize(com.android.launcher3.R.dimen.stack_group_indicator_width_min)
        val INDICATOR_MARGIN_START_NORMAL: Int = getPixelSize(com.android.launcher3.R.dimen.stack_group_indicator_margin_start_normal)
        val INDICATOR_MARGIN_START_MIN: Int = getPixelSize(com.android.launcher3.R.dimen.stack_group_indicator_margin_start_min)
        val INDICATOR_MARGIN_START_NEGATIVE: Int = getPixelSize(com.android.launcher3.R.dimen.stack_group_indicator_margin_start_negative)
        val BACKGROUND_BORDER_WIDTH: Int = getPixelSize(com.android.launcher3.R.dimen.carousel_bg_padding)
        val BACKGROUND_SCALE_EXTRA_WIDTH: Int = getPixelSize(com.android.launcher3.R.dimen.stack_background_scale_extra_width)

        @JvmStatic
        private fun getPixelSize(resId: Int): Int {
            return LauncherApplication.getAppContext().resources.getDimensionPixelSize(resId)
        }
    }
}
