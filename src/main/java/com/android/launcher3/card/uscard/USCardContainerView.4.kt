package com.android.launcher3.card.uscard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import com.android.common.debug.LogUtils
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherSettings
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.card.CardCreator
import com.android.launcher3.card.CommonCardView
import com.android.launcher3.card.DefaultCardView
import com.android.launcher3.card.EngineMannerFactory
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.seed.SeedCardClient
import com.android.launcher3.card.seed.SeedEntranceHelper
import com.android.launcher3.card.seed.SeedParams
import com.android.launcher3.card.seed.SelectedServiceInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.OplusBaseLauncherState
import com.android.launcher3.util.GridOccupancy
import com.android.launcher3.views.BaseDragLayer
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.roundRect.COUIRoundRectUtil
import com.garberex.appcompat.roundRect.COUIShapePath
import com.oplus.card.manager.domain.CardManager
import com.oplus.card.manager.domain.ICardView
import kotlinx.coroutines.launch

class USCardContainerView: LauncherCardView, StateManager.StateListener<LauncherState>, DefaultLifecycleObserver {
    companion object {
        private const val TAG = "LauncherCardView-USCardContainerView"
    }

    private var mIsTouching: Boolean = false
    private var mBgWidth: Int = 0
    private var mOuterRadius: Float = 0f
    private val coroutineScope: LifecycleCoroutineScope
    private var mLongPressedView: View? = null
    private var mTempLongPressedView: View? = null
    private var mIsInDragMode: Boolean = false
    private var cardName: OplusBubbleTextView? = null
    private val mBgDrawRectOnAnimStart = Rect()
    private val mBgDrawRectOnAnimEnd = Rect()
    private val mTouchDownPos = Point()
    private val mCardEdge = Rect()
    private var mPath = Path()
    private val mPaddingCache = Rect()
    private var mBgAnimator: ValueAnimator? = null
    private var mCardAlphaAnim: ValueAnimator? = null
    private var mCardAlpha = 0f
    private var mItemList = listOf<View>()
    private var mScaleFractionDuringRecovery = 0f
    private var defaultCard : DefaultCardView? = null
    private val mCardBoundsMarginForShortCut: Int
    private var isLoadTimeout = false
    private var mOccupied: GridOccupancy

    fun findCellToAddChildCard(itemInfo: ItemInfo): Boolean {
        // Only itemType 100 is placed here; any other type is logged and rejected without changing
        // cellX or cellY.
        if (itemInfo.itemType != 100) {
            LogUtils.usError(TAG, "itemType incorrect: ${itemInfo.itemType}")
            return false
        }

        // The container is searched as a fixed 4x2 grid, whatever the size of mOccupied.
        val countY = 2
        val currentCountX = 4
        for (yPos in 0 until countY) {
            // Columns step by two, so a 4-column grid tries xPos 0 and 2 only; every card starts
            // on an even column.
            for (xPos in 0..currentCountX - 2 step 2) {
                // single-row cards are only placed from column 2 onwards
                if (((countY - yPos) >= itemInfo.spanY) && (currentCountX - xPos) >= itemInfo.spanX && !(itemInfo.spanY == 1 && xPos < countY)) {
                    if (mOccupied.isRegionVacant(xPos, yPos, itemInfo.spanX, itemInfo.spanY)) {
                        itemInfo.cellX = xPos
                        itemInfo.cellY = yPos
                        // The first vacant slot in row-major order wins, so the upper rows fill
                        // before the lower ones.
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun executeCardDestroy(b: Boolean) {
        mItemList.forEach { (it as? CommonCardView)?.executeCardDestroy(b) }
    }

    override fun cacheCardElement() {
        mItemList.mapNotNull { it as? ICardView }.forEach { child ->
          child.cacheCardElement()
        }
    }

    override fun clearCardCachedElement() {
        mItemList.mapNotNull { it as? ICardView }.forEach { child ->
          child.clearCardCachedElement()
        }
    }

    override fun endDrag() {
        super.endDrag()
        USCardManager.checkRejectAlarm()
        mIsInDragMode = false
        requestLayout()
    }

    fun cardLoadFailTip() {
        LogUtils.usDebug(TAG, "cardLoadFailTip")
        // The local tip list is shown only when nothing else has loaded, so cards that already
        // loaded are kept.
        if (isContentEmpty()) {
            isLoadTimeout = true
            preformCardsRefresh(SeedEntranceHelper.assembleLocalTipCardList())
        }
    }

    fun getBackupChild(): View? {
        return children.firstOrNull { child -> child.id == R.id.card_backup_view }
    }

    fun animBg(animIn: Boolean) {
        LogUtils.usDebug(TAG, "animBg  animIn: $animIn")
        var startValue: Float
        var endValue: Float
        var duration: Long
        if (animIn) {
            // Both directions start from the current fraction, so reversing in mid-animation
            // carries on from the visible state with no jump.
            startValue = mScaleFractionDuringRecovery
            endValue = 1f
            duration = 250
        } else {
            startValue = mScaleFractionDuringRecovery
            endValue = 0f
            duration = 550
        }
        mBgDrawRectOnAnimEnd.set(mCardEdge)
        mBgDrawRectOnAnimStart.set(mBgDrawRectOnAnimEnd)
        // The start rect is the card edge shrunk by mBgWidth on every side, so the background
        // grows outward to mCardEdge as the fraction rises.
        mBgDrawRectOnAnimStart.inset(mBgWidth, mBgWidth)
        // Cancelling first keeps two animators from writing mScaleFractionDuringRecovery at once.
        mBgAnimator?.cancel()
        mBgAnimator = ValueAnimator.ofFloat(startValue, endValue).apply {
            setDuration(duration)
            setInterpolator(COUIMoveEaseInterpolator())
            addUpdateListener { animation ->
                mScaleFractionDuringRecovery = animation.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    setIsNeedShowBg(true)
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Only the fade-out hides the background and drops the long-pressed view; a
                    // fade-in keeps both.
                    if (!animIn) {
                        setIsNeedShowBg(false)
                        mLongPressedView = null
                    }
                }
            })
        }
        mBgAnimator?.start()
    }

    fun createUSChildCard(
        info: ItemInfo, selectedServiceInfo: SelectedServiceInfo?, preload: Boolean
    ): View? {
        if (info is LauncherCardInfo) {
            val cardInfo = info as LauncherCardInfo
            val cardView = CardCreator.inflateCardView(this, true, false) as USCardView
            cardView.tag = info
            // Host id 3 is set before createCard, which receives it along with the card type and
            // id.
            cardInfo.mHostId = 3
            // With a selected service the card is built from it; otherwise it is built from the
            // card info with create type 2.
            val createCard = if (selectedServiceInfo != null) {
                CardManager.getInstance().createCard(
                    cardInfo.mCardType,
                    cardInfo.mCardId,
                    cardInfo.mHostId,
                    SeedParams(selectedServiceInfo),
                    info,
                    cardView.context,
                    createCardModelCallback1(cardView)
                )
            } else {
                CardManager.getInstance().createCard(
                    cardInfo.mCardType,
                    cardInfo.mCardId,
                    cardInfo.mHostId,
                    SeedParams(cardInfo)
                        .updateCreateType(2),
                    info,
                    cardView.context,
                    createCardModelCallback2(cardView)
                )
            }

            cardView.setEngineManner(EngineMannerFactory.createEngineManner(
                cardView.context,
                info,
                SeedParams(cardInfo)
            ))
            cardView.setTag(R.id.selected_service_info_tag_key, selectedServiceInfo)
            cardView.cardModel = createCard

            cardView.container = this
            Log.d(TAG, "createUSChildCard success info = ${cardView.logCardInfo()}, useCache = $preload")

            // Each new child is registered with the load checker before it is returned.
            getCardLoadChecker().addPreLoadCard(cardView)
            return cardView
        }

        return null
    }

    override fun getCardBounds(): Rect {
        return mCardEdge
    }

    fun checkDragCardState(): Int {
        // With no state tag, or a tag that is not an Int, the state reads as 0.
        return getTag(R.integer.card_state_tag_key) as? Int ?: 0
    }

    override fun getAreaType(): IAreaWidget.WIDGET_TYPE {
        return IAreaWidget.WIDGET_TYPE.CARD
    }

    override fun findCardView(ints: IntArray): LauncherCardView? {
        // Child cards are searched first; the container itself is returned only when none of them
        // matches.
        mItemList.filterIsInstance<LauncherCardView>().firstOrNull { it.findCardView(ints) != null }?.let { return it }

        return super.findCardView(ints)
    }

    fun animCardAlpha(fadeIn: Boolean, isDrag: Boolean) {
        LogUtils.usDebug(TAG, "animCardAlpha  fadeIn: $fadeIn, dragStarted: $isDrag")
        // No alpha animation runs in the toggle-bar or page-preview states.
        if (mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR) or mLauncher.isInState(OplusBaseLauncherState.PAGE_PREVIEW)) return
        var startValue: Float
        var endValue: Float
        var duration: Long
        if (fadeIn) {
            startValue = mCardAlpha
            endValue = 1f
            duration = if (isDrag) 667L else 600
        } else {
            // The fade-out always starts from full opacity, while the fade-in resumes from the
            // last mCardAlpha.
            startValue = 1f
            endValue = 0.3f
            duration = 550L
        }

        val view = getLongPressedView()
        // The target view is reset to opaque before the animator takes over its alpha.
        view?.alpha = 1f
        mCardAlphaAnim?.cancel()
        mCardAlphaAnim = ValueAnimator.ofFloat(startValue, endValue).apply {
            setDuration(duration)
            setInterpolator(COUIMoveEaseInterpolator())
            addUpdateListener { animation ->
                val fraction  = animation.animatedValue as Float
                mCardAlpha = fraction
                view?.alpha = fraction
                // Only a USCardView also passes the alpha on to its children.
                if (view !is USCardView) return@addUpdateListener

              view.setChildAlpha(fraction)
            }
        }
        mCardAlphaAnim?.start()
    }

    override fun applySwitchState(disable: Boolean, type: Int, animation: Boolean) {
        super.applySwitchState(disable, type, animation)
        // State switches during a drag leave the background alone; endDrag clears the flag.
        if (mIsInDragMode) return
        if (mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR) or mLauncher.isInState(OplusBaseLauncherState.PAGE_PREVIEW)) {
            // An empty container shows the recommendation list first, and the background only
            // animates afterwards.
            if (isContentEmpty() && disable) {
                coroutineScope.launch {
                    val pageAt = mLauncher.workspace.getPageAt(mLauncher.workspace.currentPage) as? CellLayout
                    SeedCardClient.useRecommendList(pageAt)
                    delayWhenInteractive(100)
                    // The state is checked again after the delay, since the launcher may have left
                    // toggle-bar or page preview in the meantime.
                    if (mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR) || mLauncher.isInState(OplusBaseLauncherState.PAGE_PREVIEW)) {
                        animBg(disable)
                    }
                }
            } else {
                animBg(disable)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when(ev?.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mIsTouching = false
            }
            MotionEvent.ACTION_DOWN -> {
                mIsTouching = true
                // The down position is stored as truncated integer coordinates.
                mTouchDownPos.set(ev.x.toInt(), ev.y.toInt())
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun dispatchUnsubscribed() {
        mItemList.forEach {
            (it as? CommonCardView)?.markUnsubscribedOnDetach()
        }
    }

    override fun executeCardOnDragStart() {
        mItemList.forEach {
            (it as? CommonCardView)?.executeCardOnDragStart()
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        // With no canvas nothing is drawn, not even the background.
        canvas ?: return

        drawBackgroundIfNecessary(canvas)

        canvas.apply {
            // draw card content
            save()
            mPath.reset()
            val rectF = RectF(mCardEdge)
            // Content is clipped to the card edge inset by mBgWidth with corner radius
            // mOuterRadius, so the background ring drawn first stays visible around it.
            rectF.inset(mBgWidth.toFloat(), mBgWidth.toFloat())
            val roundRectPath = COUIRoundRectUtil.a().a
            COUIShapePath.a(roundRectPath, rectF, mOuterRadius)
            mPath.addPath(roundRectPath)
            clipPath(mPath)
            super.dispatchDraw(canvas)
            // The default card is drawn inside the same clip, after the regular children.
            defaultCard?.let {
                drawChild(canvas, it, drawingTime)
            }
            // The clip is restored before the delete icon and title, so these may draw outside the
            // rounded content area.
            restore()

            if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                // draw delete icon
                drawDeleteIconIfNecessary(canvas)
            }

            // draw card name
            if (!drawTitleFlgWhenDrag) return@apply
            cardName?.run {
                save()
                drawChild(canvas, this, this@USCardContainerView.drawingTime)
                restore()
            }
        }
    }

    fun getCardBoundsForPopupShortCut(outPos: Rect, dragLayer: BaseDragLayer<*>, popUpContainer: OplusPopupContainerWithArrow) {
        dragLayer.getDescendantRectRelativeToSelf(this, outPos)
        mTempLongPressedView?.let {
            (it.tag as? ItemInfo)?.let { info ->
                // 获取选中widget的bound
                val layoutParams = it.layoutParams as FrameLayout.LayoutParams
                val boundRect = Rect()
                // Half the width the popup exceeds the card by; the sign flips in RTL. A popup 600
                // wide over a 400-wide card gives 100, or -100 in RTL.
                val deltaOffset = if (Utilities.isRtl(resources)) {
                    -(popUpContainer.measuredWidth - layoutParams.width) / 2
                } else {
                    (popUpContainer.measuredWidth - layoutParams.width) / 2
                }
                dragLayer.getDescendantRectRelativeToSelf(it, boundRect)
                // Full-width cards (spanX 4) are not shifted; others move by deltaOffset when rank
                // is 0 and by the negated offset otherwise.
                if (info.spanX != 4 ) {
                    if (info.rank == 0) {
                        boundRect.offset(deltaOffset, 0)
                    } else {
                        boundRect.offset(-deltaOffset, 0)
                    }
                }
                outPos.left = boundRect.left
                outPos.right = boundRect.right
            }
        }
        // Top and bottom follow the container's padding corrected by mBgWidth, with the bottom
        // also adjusted by mCardBoundsMarginForShortCut; only left and right come from the pressed
        // card.
        outPos.top += (mPaddingCache.top - mBgWidth)
        outPos.bottom -= (mPaddingCache.bottom - mCardBoundsMarginForShortCut + mBgWidth)
        // A running alpha animation is stopped before the pressed view is handed over for the
        // popup.
        mCardAlphaAnim?.cancel()
        this.setRealLongPressedView(mTempLongPressedView)
    }
}
