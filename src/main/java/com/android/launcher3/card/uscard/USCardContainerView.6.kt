package com.android.launcher3.card.uscard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Rect
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.children
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.android.common.config.AnimationConstant
import com.android.common.debug.LogUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.R
import com.android.launcher3.card.CommonCardView
import com.android.launcher3.card.DefaultCardView
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.cache.FoldDeviceCardRecorder
import com.android.launcher3.card.seed.SeedContentResult
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.OplusBaseLauncherState
import com.android.launcher3.util.GridOccupancy
import com.oplus.card.manager.domain.CardManager
import com.oplus.card.manager.domain.ICardView
import com.oplus.quickstep.utils.TracePrintUtil
import kotlin.math.round

class USCardContainerView : LauncherCardView, StateManager.StateListener<LauncherState>,
    DefaultLifecycleObserver {

    private var cardName: OplusBubbleTextView? = null

    var defaultCard: DefaultCardView? = null

    var isLoadTimeout = false

    private var mCardAlphaAnim: ValueAnimator? = null

    private var mDragView: DragView<*>? = null

    private var mIsTouching = false

    private var mRefreshAnimSet: AnimatorSet? = null

    private val mPaddingCache = Rect()

    private var mCardRefreshAnimatorList = ArrayList<Animator>()

    var mItemList: MutableList<View> = ArrayList()

    private val mCardNamePaddingTop: Int

    private var mOccupied: GridOccupancy

    val isContentEmpty: Boolean
        get() = childCount == 0 || children.any { it.id == R.id.card_backup_view || it is DefaultCardView }

    private var mStoreContentResultForRefresh: SeedContentResult? = null

    val isForbidUpdateRecommendCards: Boolean
        get() = !mLauncher.dragController.isGlobalDragging && !DragSurfaceAnimHelper.isSurfaceAnimRunning()
                && (mDragView != null || mIsTouching || mCardAlphaAnim?.isRunning == true
                || mRefreshAnimSet?.isRunning == true)

    override fun isShowingInVisiblePage(): Boolean {
        val workspace = mLauncher.workspace
        val currentPage = workspace.currentPage
        val attachedCellLayout = USCardManager.cellLayoutParent
        var atPage = if (attachedCellLayout is OplusCellLayout) {
            workspace.getPageIndexForScreenId(attachedCellLayout.screenId)
        } else if (itemInfo != null) {
            workspace.getPageIndexForScreenId(itemInfo!!.screenId)
        } else {
            currentPage
        }
        if (!workspace.visiblePageIndices.contains(atPage)) {
            LogUtils.usDebug(TAG, "resumeCard but card is NOT at this page, atPage = $atPage, currentPage = $currentPage")
            return false
        }
        return true
    }

    override fun isViewScreenshotValid(): Boolean {
        return (0 until childCount).all { (getChildAt(it) as? USCardView)?.isViewScreenshotValid() ?: false }
    }

    override fun logCardInfo(): String {
        return StringBuilder("$TAG, cellXY-").append(itemInfo?.cellX).append('-').append(itemInfo?.cellY).toString()
    }

    override fun markDrawWithPic(asyncDrawWithPic: Boolean) {
        mItemList.forEach { (it as? CommonCardView)?.markDrawWithPic(asyncDrawWithPic) }
    }

    override fun markKeepResumedStateOnDetach() {
        mItemList.forEach { (it as? CommonCardView)?.markKeepResumedStateOnDetach() }
    }

    override fun markUnsubscribedOnDetach() {
        mItemList.forEach {
            (it as? CommonCardView)?.markUnsubscribedOnDetach()
            removeView(it)
        }
        FoldDeviceCardRecorder.clearSpecifiedUSCardContainer(this)
        CardManager.getInstance().removeCardConfigInfoOfInnerCard(222220070)
        mOccupied.clear()
        mItemList.clear()
        mStatisticsRecorder?.reportCacheEventsSync()
    }

    internal fun notifyAnimationEnd(type: TracePrintUtil.Type) {
        if (!AVOID_ANIM_TYPES.contains(type)) {
            return
        }
        post(AnimEndTask(type, this))
    }

    private class AnimEndTask(private val type: TracePrintUtil.Type, private val view: USCardContainerView) : Runnable {
        override fun run() {
            if (TraceTestCase.isIdleAfter500ms(type, view.asIterable())) {
                if (DataCollector.isDataCollectOpen) {
                    LogUtils.usDebug(TAG, "collect segment time start")
                    DataCollector.endPoint("tracePrint_card_update", "status", "success")
                    DataCollector.beginPoint("tracePrint_card_update")
                }
                if (LogCatUtil.sDebug) {
                    LogUtils.usDebug(TAG, "TracePrint, View: " + view + " remove listener")
                }
                TracePrintUtil.onAnimationEnd(type, "real")
                view.removeCallbacks(this)
            } else {
                view.post(this)
            }
        }
    }

    override fun onAttachedToWindow() {
        USCardManager.onCreateUSCardContainer(this)
        super.onAttachedToWindow()
        mLauncher.lifecycle.addObserver(this)
        mLauncher.stateManager.addStateListener(this)
        if (mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR)) {
            postDelayed({ pauseCard() }, 100)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mLauncher.lifecycle.removeObserver(this)
        mLauncher.stateManager.removeStateListener(this)
        USCardManager.apply {
            onRemoveUSCardContainer()
            cancelRejectAlarm()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (isTouchInDeleteIconRect(ev)) {
                return true
            }
            if (mItemList.size == 1 && mItemList[0].id == R.id.card_backup_view) {
                mItemList[0].findViewById<View>(R.id.card_xiaobu_advice_btn)?.let {
                    val xiaobuAdviceBtnRect = Rect()
                    xiaobuAdviceBtnRect.left = it.left + paddingLeft
                    xiaobuAdviceBtnRect.top = it.top + paddingTop
                    xiaobuAdviceBtnRect.right = xiaobuAdviceBtnRect.left + it.width
                    xiaobuAdviceBtnRect.bottom = xiaobuAdviceBtnRect.top + it.height
                    return !xiaobuAdviceBtnRect.contains(ev.x.toInt(), ev.y.toInt())
                }
                return true
            }
        }
        return false
    }

    override fun onLongClick(v: View?): Boolean {
        LogUtils.usDebug(TAG, "onLongClick")
        return if (trySetLongPressedView(null)) {
            super.onLongClick(v)
        } else {
            true
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        applyPadding(width, height)
        updateCardSizeMap(width, height, mPaddingCache)

        cardName?.apply {
            (layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                val fullIDP = LauncherAppState.getIDP(mLauncher)
                val oldCellSize = mLauncher.getDeviceProfile().getCellSize(fullIDP.numColumns, fullIDP.numRows)
                val cellSize = fullIDP.getDeviceProfile(mLauncher).let { fullDP ->
                    fullDP.getCellSize(fullDP.inv.numColumns, fullDP.inv.numRows)
                }
                params.height = if (ScreenUtils.isTabletInLongSize()) {
                    cellSize.y - this@USCardContainerView.top - params.topMargin
                } else {
                    // 1/3 of cell height
                    round(oldCellSize.y * (1f / 3)).toInt()
                }
                params.bottomMargin = -(params.height + mCardNamePaddingTop)
                setPadding(paddingLeft, mCardNamePaddingTop, paddingRight, paddingBottom)
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onPause(owner: LifecycleOwner) {
        pauseCard()
    }

    override fun onResume(owner: LifecycleOwner) {
        mStoreContentResultForRefresh?.let {
            LogUtils.usDebug(TAG, "onResume, preform pending Cards Refresh when launcher destory")
            mStoreContentResultForRefresh = null
            preformCardsRefresh(it)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        mStoreContentResultForRefresh?.let {
            LogUtils.usDebug(TAG, "onStart, preform pending Cards Refresh when launcher destory")
            mStoreContentResultForRefresh = null
            preformCardsRefresh(it)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        mLongPressHelper.onTouchEvent(event)
        mLongClickEffectHandler.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    override fun pauseCard() {
        if (cardLoadChecker.isLoadingState()) {
            Log.d(TAG, "pauseCard: isLoadingState, ignore.")
        }
        mStatisticsRecorder?.beginReportExposeEvents()
        mItemList.map { it as? ICardView }.forEach { it?.pauseCard() }
        mStatisticsRecorder?.endReportExposeEvents()
    }

    private class AlphaUpdateListener(private val view: USCardContainerView) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val arg = animation.animatedValue as Float
            val count = view.mItemList.size
            for (i in 0 until count) {
                val childView = view.mItemList[i]
                childView.alpha = arg
            }
            view.invalidate()
        }
    }

    fun playCardsRefreshAnim() {
        LogUtils.usDebug(TAG, "playCardsRefreshAnim is real started")
        if (mCardRefreshAnimatorList.isEmpty()) {
            mItemList.forEach { if (it.alpha == 0f) it.apply {
                isClickable = true
                alpha = 1f
            } }
            invalidateChildren()
            clearStatusAfterRefresh()
        } else {
            LogUtils.usDebug(TAG, "play AnimatorSet ${mCardRefreshAnimatorList}")
            AnimatorSet().apply {
                mRefreshAnimSet = this
                playTogether(mCardRefreshAnimatorList)
                duration = 500
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.CARD_US_CONTAINER_CHILDREN_REFRESH)
                        mItemList.forEach { it.alpha = 1f }
                        invalidateChildren()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        mItemList.forEach { it.isClickable = true }
                        clearStatusAfterRefresh(true)
                        FoldDeviceCardRecorder.recordUSCardContainerInfo(this@USCardContainerView)
                        mRefreshAnimSet = null
                        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.CARD_US_CONTAINER_CHILDREN_REFRESH)
                    }
                })
                start()
            }
        }
    }

    fun playLoadingToContentAnimator() {
        val oldView: View = defaultCard ?: return
        val newCardViews = mItemList
        newCardViews.forEach { it.alpha = 0f }
        LogUtils.usDebug(TAG, "playSmartCardAnimator: ${newCardViews.size}, oldView = $oldView")
        ValueAnimator.ofFloat(0f, 1f).apply {
            startDelay = 16
            duration = 300
            interpolator = AnimationConstant.PATH_INTERPOLATOR_7
            addUpdateListener(AlphaUpdateListener(this@USCardContainerView))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.CARD_US_CONTAINER_CHILDREN_REFRESH)
                    setUSCardViewContentVisible(View.VISIBLE)
                    initCardName(itemInfo!!)
                }

                override fun onAnimationEnd(animation: Animator) {
                    clearStatusAfterRefresh()
                    removeView(defaultCard)
                    defaultCard?.let {
                        removeView(it)
                        defaultCard = null
                    }
                    invalidate()
                    FoldDeviceCardRecorder.recordUSCardContainerInfo(this@USCardContainerView)
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.CARD_US_CONTAINER_CHILDREN_REFRESH)
                }
            })
            start()
            // jump to the final state while the drag surface animation is running
            if (DragSurfaceAnimHelper.isSurfaceAnimRunning()) {
                end()
            }
        }
    }

    companion object {
        private const val TAG = "LauncherCardView-USCardContainerView"
    }
}
