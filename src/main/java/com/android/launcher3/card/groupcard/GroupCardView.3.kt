package com.android.launcher3.card.groupcard

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.view.MotionEvent
import androidx.lifecycle.lifecycleScope
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.card.CardCreator
import com.android.launcher3.card.CardModelWrapper
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.cache.FoldDeviceCardRecorder
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.stack.utils.GroupCardStackCacheManager
import com.android.launcher3.stack.utils.StackIndicatorHelper
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.BreenoStack
import com.android.launcher3.stack.view.IStackGroup
import com.android.launcher3.stack.view.IVerticallyScrollableView
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.statemanager.StateManager
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.graphics.OplusPath
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import garsatia.app.groupcard.IGroupCardCallback
import garsatia.app.groupcard.plugininterface.AnimAction

open class GroupCardView : LauncherCardView,
    StateManager.StateListener<LauncherState>, IGroupCardCallback,
    IVerticallyScrollableView, androidx.lifecycle.d_2, IStackGroup {

    private var unsubscribedMark: Boolean = false
    private var isBgFadeIn: Boolean = false
    private var mIsInDragMode = false
    private var mIsDrawPicForDrag = false

    private var cardModelWrapper = CardModelWrapper()

    private val mPaddingCache = Rect()

    private var mBgWidth = resources.getDimensionPixelSize(R.dimen.carousel_bg_padding)

    private var mCurrentVibrateJob: Job? = null

    private var mStackGroupLifecycleScope: CoroutineScope? = null

    private var mSystemShortcutList: MutableList<SystemShortcut<Launcher>>

    private fun vibrate() {
        // Cancelling first keeps at most one pending vibration; a fast second call replaces the
        // first instead of stacking.
        mCurrentVibrateJob?.cancel()
        mCurrentVibrateJob = getLauncher()?.let { launcher ->
            mStackGroupLifecycleScope?.launch {
                // Launched in the stack-group scope, so the vibration is dropped when no scope is
                // set and stops when that scope is cancelled.
                val repository = Repository.getRepository(launcher)
                BreenoStackUtils.vibrate(repository)
            }
        }
    }

    fun adjustOnMeasure(width: Int, height: Int) {
        // Stays all zero when there is no cell layout or launcher; the layout then pads by
        // -mBgWidth on every side and requests another pass to pick up real values.
        val padding = Rect()
        getCellLayoutParent()?.let { cellLayout ->
            getLauncher()?.let { calculatePaddingRect(it, cellLayout, width, padding) } ?: run {
                requestLayout()
                invalidate()
            }
        } ?: run {
            requestLayout()
            invalidate()
        }

        var titleMarginStart = 0
        var titleMarginEnd = 0
        if (isSupportSceneAbility()) {
            // Positive when the child card's end margin exceeds the right padding; the view's end
            // padding is set to its negation, so the content reaches further toward the end edge.
            val moveLength: Int = GroupCardUtil.getChildCardMarginEnd() - padding.right
            titleMarginEnd = if (Utilities.isRtl(resources)) {
                setPadding(
                    -moveLength,
                    padding.top - mBgWidth,
                    padding.right - mBgWidth,
                    padding.bottom - mBgWidth
                )
                // Only a positive shift widens the title's start margin; a zero or negative shift
                // adds nothing there.
                val gap = if (moveLength <= 0) 0 else moveLength
                // Cancels the reduced right padding so the title lines up with the card edge
                // rather than the padded content.
                titleMarginStart = -(padding.right - mBgWidth) + gap
                // In RTL the title end margin takes only a negative shift, so a positive one is
                // applied once, on the start side.
                if (moveLength < 0) moveLength else 0
            } else {
                setPadding(
                    padding.left - mBgWidth,
                    padding.top - mBgWidth,
                    -moveLength,
                    padding.bottom - mBgWidth
                )
                titleMarginStart = -(padding.left - mBgWidth)
                moveLength
            }
        } else {
            titleMarginEnd = 0
            setPadding(
                padding.left - mBgWidth,
                padding.top - mBgWidth,
                padding.right - mBgWidth,
                padding.bottom - mBgWidth
            )
        }
        adjustTitle(titleMarginStart, titleMarginEnd)
        mPaddingCache.set(padding)

        getDefaultCard()?.let {
            // Uses the view's left and right positions, not its padding; for example width 400
            // with left 10 and right 410 gives -20.
            val parentWidthLeftSpace = width - (left + right)
            val parentHeightLeftSpace = height - (top + bottom)
            it.setCustomMeasuredDimension(
                parentWidthLeftSpace,
                parentHeightLeftSpace
            )
        }

        getGroupCard()?.setMargin(mBgWidth)

        val colCountCellLayout = getCellLayoutParent()
        val cellCount = colCountCellLayout?.countX
        // Narrower grids get a reduced gap between child cards
        val groupChildSpace = if (cellCount == 4 || cellCount == 5) {
            padding.left + padding.right
        } else {
            // Other column counts use 55% of the combined side padding, for example (24 + 24) *
            // 0.55 = 26.4, rounded to 26.
            val factor = 0.55
            ((padding.left + padding.right) * factor).roundToInt()
        }
        val groupCard = getGroupCard()
        groupCard?.setGap(groupChildSpace)

        val newStackBgBorderWidth = StackIndicatorHelper.getStackBgBorderWidth()
        val newIndicatorMarginStart = StackIndicatorHelper.getIndicatorMarginStart()
        val newIndicatorWidth = StackIndicatorHelper.getIndicatorWidth()
        // The -1 initial values make the first pass always sync; later passes sync only when one
        // of the three metrics changes.
        if (newStackBgBorderWidth != mStackBgBorderWidth || newIndicatorMarginStart != mIndicatorMarginStart || newIndicatorWidth != mIndicatorWidth) {
            if (LogUtils.isLoggableDebug()) LogUtils.d(
                "GroupCardView",
                "adjustOnMeasure: syncGroupCardViewIndicator newStackBgBorderWidth:" + newStackBgBorderWidth + ", newIndicatorMarginStart:" + newIndicatorMarginStart + ", newIndicatorWidth:" + newIndicatorWidth
            )
            GroupCardUtil.syncGroupCardViewIndicator(
                newStackBgBorderWidth,
                newIndicatorMarginStart,
                newIndicatorWidth
            )
            mStackBgBorderWidth = newStackBgBorderWidth
            mIndicatorMarginStart = newIndicatorMarginStart
            mIndicatorWidth = newIndicatorWidth
        }
        setIsBright()
    }

    fun animBg(animIn: Boolean) {
        LogUtils.d("GroupCardView", "animBg  animIn: $animIn, isBgFadeIn:$isBgFadeIn")

        val appearValue = AnimAction(
            AnimAction.Target.BACKGROUND,
            if (animIn) AnimAction.Action.IN else AnimAction.Action.OUT,
            if (animIn) 250L else 550L,
            COUIMoveEaseInterpolator()
        )

        if (animIn) {
            LogUtils.d("GroupCardView", "onBackgroundChange: appear")
            // When fading in, the indicator is shown outside NORMAL only in TOGGLE_BAR.
            if (getLauncher()?.stateManager?.state != LauncherState.NORMAL) {
                if (getLauncher()?.stateManager?.state == LauncherState.TOGGLE_BAR) {
                    hideIndicator(false)
                }
            } else {
                hideIndicator(false)
            }
        } else {
            if (getLauncher()?.stateManager?.state == LauncherState.NORMAL) {
                getLauncher()?.let { launcher ->
                    launcher.lifecycleScope.launch(Dispatchers.Main) {
                        // Show the indicator again only if the background stayed hidden
                        delay(600)
                        if (!isBgFadeIn) {
                            LogUtils.d("GroupCardView", "onBackgroundChange: disappear && Normal")
                            showIndicator(false)
                        }
                    }
                }
            }
        }
        getGroupCard()?.playAnimation(appearValue)
        // Recorded after the animation starts so the delayed check above sees the latest
        // direction.
        isBgFadeIn = animIn
    }


    fun animCardAlpha(maskDisappear: Boolean, dragStarted: Boolean) {
        LogUtils.i(
            "GroupCardView", "animCardAlpha  maskDisappear: " + maskDisappear +
                    ", dragStarted: " + dragStarted
        )
        val launcher = getLauncher()
        // Mask animations are skipped while in toggle-bar or page-preview state.
        if (launcher != null
            && (launcher.isInState(LauncherState.TOGGLE_BAR) || launcher.isInState(LauncherState.PAGE_PREVIEW))
        ) {
            return
        }
        val duration = (if (maskDisappear) {
            // Durations in ms: 667 when the mask leaves because a drag started, 600 otherwise, 550
            // when the mask comes back.
            if (dragStarted) 667 else 600
        } else {
            550
        }).toLong()

        val cardOpValue = AnimAction(
            AnimAction.Target.MASK,
            if (maskDisappear) AnimAction.Action.OUT else AnimAction.Action.IN,
            duration,
            COUIMoveEaseInterpolator()
        )

        getGroupCard()?.playAnimation(cardOpValue)
    }

    override fun applySwitchState(isFadeIn: Boolean, animatorDelay: Int, animate: Boolean) {
        super.applySwitchState(isFadeIn, animatorDelay, animate)
        getLauncher()?.let { launcher ->
            LogUtils.i(
                "Card", "GroupCardView",
                "applySwitchState: isFadeIn = $isFadeIn, mIsInDragMode:$mIsInDragMode"
            )
            // The background fades only in toggle-bar, preview or overview, and never during drag
            // mode or the toggle-bar effect state.
            if (!isInToggleBarEffectState() && !mIsInDragMode && (launcher.isInState(LauncherState.TOGGLE_BAR)
                        || launcher.isInState(LauncherState.PAGE_PREVIEW) || launcher.isInState(LauncherState.OVERVIEW))
            ) {
                animBg(isFadeIn)
            }
        }
    }

    fun clickEvent(event: MotionEvent?) {
        // The builder exists only when debug logging is on, so the appends below cost nothing
        // otherwise.
        val SB = if (LogUtils.isLoggableDebug()) StringBuilder() else null
        val isToggleState: Boolean = StackUtils.ToggleBar.isToggleBarState
        val thisStackClosed = isAnimatingClosed()

        SB?.append("click action:"
                + event?.let { it.action }
                + " isToggleState:"
                + isToggleState
                + " isAnimatingClosed:"
                + thisStackClosed)
        // stack closing
        if (thisStackClosed) {
            if (mStack != null) {
                val pi = mStack?.popupViewInfo
                if (pi != null) {
                    val floatingView = pi.view
                    floatingView?.close(false)
                }
            }
            SB?.append("->perform close")
        }

        if (isTouchInDeleteIconRect(event)) {
            deleteSizeVariableView(itemInfo)
            SB?.append("->perform delete")
        } else if (((isTouchInTitleRect(event) || isToggleState) && thisStackClosed && !mCacheManager.itemList.isEmpty())) {
            openStackEditView(Stack.OpenStackType.BLOCKING_SCENES, true)
            SB?.append("->perform quick open")
        } else if (isTouchInTitleRect(event)) {
            openStack(if (isToggleState) Stack.OpenStackType.CLICK_STACK_NAME_TOGGLE_BAR.description else Stack.OpenStackType.CLICK_STACK_NAME_NORMAL.description)
            SB?.append("->perform click title")
        } else if (isToggleState) {
            openStack(Stack.OpenStackType.CLICK_ICON_TOGGLE_BAR.description)
            SB?.append("->perform toggle click icon")
        } else {
            performSimClick(event, thisStackClosed)
            SB?.append("->perform performSimClick")
        }
        SB?.let {
            LogUtils.d("GroupCardView", it.toString())
        }
    }

    private var mStack: BreenoStack? = null

    private var mIndicatorWidth = -1

    private var mIndicatorMarginStart = -1

    private var mStackBgBorderWidth = -1

    private val mCacheManager: GroupCardStackCacheManager

    fun clearSystemShortCutList() {
        mSystemShortcutList.clear()
    }

    override fun clipSmoothRoundCorner(canvas: Canvas) {
        // The smooth-corner clip applies only while drawing the drag image in toggle-bar arrange
        // state.
        if (mIsDrawPicForDrag && getLauncher()?.inToggleBarArrangeState() == true) {
            // A zero-sized card would give an empty clip path and hide everything, so clipping is
            // skipped then.
            if (defaultCard != null && defaultCard.getWidth() > 0 && defaultCard.getHeight() > 0) {
                val path = Path()
                val oplusPath = OplusPath(path)
                val rectF = RectF(
                    defaultCard.getLeft().toFloat(),
                    defaultCard.getTop().toFloat(),
                    defaultCard.getRight().toFloat(),
                    defaultCard.getBottom().toFloat()
                )
                oplusPath.addSmoothRoundRect(
                    rectF,
                    mRadius.toFloat(),
                    mRadius.toFloat(),
                    1.1f,
                    Path.Direction.CCW
                )
                canvas.clipPath(path)
            }
        }
    }

    private var mUpdateDatabaseRunnable: Runnable? = null
    fun destroyAndRelease() {
        LogUtils.i("GroupCardView", "destroyAndRelease:this:" + this)
        // The pending retry is removed so a released view never writes to the database.
        mUpdateDatabaseRunnable?.let {
            (OplusExecutors.UTILS_EXECUTOR.handler as Handler).removeCallbacks(it)
        }
        mUpdateDatabaseRunnable = null
        cardModelWrapper.pause()
        cardModelWrapper.destroy()

        cardModelWrapper.unSubscribed()
        // Release comes after pause, destroy and unsubscribe so the model is stopped before its
        // resources are freed.
        hasReleased = cardModelWrapper.release(false)
        clearCardCachedElement()
        defaultCard = null
        unsubscribedMark = false
        // Clearing the shared instance stops any later updateDatebase from writing for this view.
        attachedInstance = null
        CardCreator.getCallBack()?.setInnerCallback(null)
        releaseStack()
    }

    override fun clearCardCachedElement() {
        FoldDeviceCardRecorder.cacheGroupCardDataInfo(null)
    }

    override fun cacheCardElement() {
        val groupChildCardDataInfos = getGroupCard()?.getChildCardDataInfo(true)
        if (groupChildCardDataInfos != null) {
            FoldDeviceCardRecorder.cacheGroupCardDataInfo(groupChildCardDataInfos)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The clip is set before children draw so it covers them.
        clipSmoothRoundCorner(canvas)
        super.dispatchDraw(canvas)
    }

    private fun updateDatebase(cardInfo: ItemInfo) {
        // Removing the previous retry first keeps only the newest cardInfo pending.
        mUpdateDatabaseRunnable?.let {
            (OplusExecutors.UTILS_EXECUTOR.handler as Handler).removeCallbacks(it)
        }
        val isLoading = getLauncher()?.isWorkspaceLoading()
        LogUtils.i("GroupCardView", "updateDatebase isLoading:$isLoading, cardinfo:$cardInfo")
        // A null launcher counts as not loading and moves on to the write path.
        if (isLoading == true) {
            // Retry once the workspace has finished loading
            val runnable = Runnable { updateDatebase(cardInfo) }
            mUpdateDatabaseRunnable = runnable
            (OplusExecutors.UTILS_EXECUTOR.handler as Handler).postDelayed(runnable, 500L)
        } else {
            // Only the currently attached instance writes, so a stale view cannot overwrite the
            // stored item.
            if (this == attachedInstance) {
                val oplusModelWriter = getLauncher()?.getModelWriter()
                oplusModelWriter?.updateItemInDatabase(cardInfo, false)
            }
        }
    }

    companion object : Any() {
        /**
         * Shared across all instances; set to the view that may write to the database and cleared
         * on release.
         */
        var attachedInstance: GroupCardView? = null
    }

}
