/*
 * Handles touches and long presses on pending card previews in a popup container and turns them
 * into either a system drag-and-drop or a direct add to the current workspace page. onTouch passes
 * every event to a press-effect helper and to a CheckLongPressHelper, which is rebuilt whenever a
 * different view receives ACTION_DOWN. That helper calls back into onLongClick, which starts a
 * drag after 200 ms unless an UP or CANCEL has set mIsDragCanceled in the meantime. A tap on an
 * ImageView that stays within touch slop closes the popup and, 200 ms later, pins the shown card
 * through addCardToCurPageByPin. The drag path and the pin path both check isAllowAddToScreen
 * first, and mIconLastTouchPos, recorded on DOWN, feeds both the slop test and the drag shadow's
 * touch point.
 */
package com.android.launcher3.popup.pendingcard

import com.android.launcher3.card.reorder.CardCellsMeasurer.vacantCellsCount
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.os.PersistableBundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView

import com.android.common.util.BrandComponentUtils
import com.android.common.util.ToastUtils
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.CheckLongPressHelper
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherModel
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.R
import com.android.launcher3.card.LauncherCardHost
import com.android.launcher3.card.PendingAddCardInfo
import com.android.launcher3.card.reorder.CardCellsMeasurer
import com.android.launcher3.dragndrop.DragCardInfo
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.statistics.WidgetCardStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.card.config.domain.model.CardConfigInfo

/**
 * Acts as both the long-click and touch listener, so a single instance can serve several card
 * views and shares its state across them.
 */
class PendingCardTouchHandler(val container: OplusPopupContainerWithArrow) : View.OnLongClickListener,
    View.OnTouchListener {
    /**
     * Kept as Double because isCanResponseClick compares a squared distance against its square.
     */
    private val mTouchSlop: Double = ViewConfiguration.get(container.context).scaledTouchSlop.toDouble()
    private var mLongPressHelper: CheckLongPressHelper? = null
    /**
     * A new long-press helper and effect target are created only when a different view is touched;
     * repeated touches on the same view reuse them.
     */
    private var mLastRespondView: View? = null
    private var mPendingCardClickEffectHandler: PendingCardTouchEffect?
    private var mIsDragCanceled = false
    /**
     * Set from outside; while true, long presses start no drag, and the flag is also passed to the
     * press effect on each event.
     */
    private var mIsOverSlide = false

    private val mLauncher: com.android.launcher.Launcher = com.android.launcher.Launcher.getLauncher(container.context)

    private val mIconShift = Point()
    /**
     * View-local touch position captured on ACTION_DOWN.
     */
    private val mIconLastTouchPos = Point()
    private var mDragView: DragView<Launcher>? = null

    /**
     * Stops at the first PendingCardContainer child, even when its list or current card is null;
     * returns null if the container holds no such child.
     */
    val visualCard: PendingCardView?
        get() {
            var pendingCardView: PendingCardView? = null
            val count = container.childCount
            for (i in 0 until count) {
                val pendingContainerView = container.getChildAt(i)
                if (pendingContainerView is PendingCardContainer) {
                    val pendingViewList = pendingContainerView.pendingCardRV
                    val record = pendingViewList?.getCurCard()
                    pendingCardView = record?.mPendingCardView
                    break
                }
            }
            return pendingCardView
        }

    init {
        mPendingCardClickEffectHandler = PendingCardTouchEffect(container)
    }

    /**
     * Always returns false; any drag starts later from the posted runnable and never from this
     * return value.
     */
    override fun onLongClick(v: View?): Boolean {
        if (v is PendingCardView && !mIsOverSlide) {
            if (!isAllowAddToScreen(v)) {
                return false
            }
            mIsDragCanceled = false
            // The 200 ms delay gives a following UP or CANCEL time to set mIsDragCanceled and so
            // suppress the drag.
            Executors.MAIN_EXECUTOR.handler.postDelayed(
                Runnable {
                    if (!mIsDragCanceled) {
                        LogUtils.d(TAG, "start drag by long press card $v")
                        WidgetCardStatisticsManager.getInstance().statPendingCardLongClickCard((v as PendingCardView).tag as? CardConfigInfo)
                        addPendingCardByDrag(v)
                        PendingCardContainer.apply {
                            // Runs only when the lowest bit of the flag is set: it clears the flag
                            // and then adds 2.
                            if ((firstCardPreviewAfterEnterSimpleMode and 1) != 0) {
                                resetFirstCardPreviewAfterEnterSimpleMode()
                                addFirstCardPreviewAfterEnterSimpleMode(2)
                            }
                        }
                        container.mIsLongClickPreviewCard = true
                    }
                },
                200
            )
            return false
        }

        return false
    }

    /**
     * Consumes every event, including a null one, so the view receives no other touch handling.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) return true

        if (event.action == MotionEvent.ACTION_DOWN) {
            if (mLastRespondView == null || mLastRespondView != v!!) {
                mLastRespondView = v!!
                mPendingCardClickEffectHandler?.initTarget(v)
                mLongPressHelper = CheckLongPressHelper(v, this)
            }
        }

        // Both helpers see each event before the per-action handling below, so the long-press
        // timer and the press effect stay in step with the gesture.
        mPendingCardClickEffectHandler?.onTouchEvent(event, mIsOverSlide)
        mLongPressHelper?.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Drops any pending click response before a new gesture begins.
                LauncherModel.removeCallback(mResponseForClickCard)
                mIconLastTouchPos.set(event.x.toInt(), event.y.toInt())
                if (v != null) {
                    // Puts the pivot at the view's centre so any scaling applied to it stays
                    // centred.
                    v.pivotX = v.width / 2.0f
                    v.pivotY = v.height / 2.0f
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                mLongPressHelper?.cancelLongPress()
                mIsDragCanceled = true
            }

            MotionEvent.ACTION_UP -> {
                val ct = System.currentTimeMillis()
                // Debounces taps: only an UP more than 800 ms after the last accepted one is
                // handled. For example, UPs at 1000, 1500 and 1900 ms are accepted, ignored and
                // accepted, because the timestamp moves only on acceptance.
                if (ct - mLastUpEventTime > INTERVAL_BETWEEN_CLICK_EVENT) {
                    mLastUpEventTime = ct
                    // A tap counts only if it ends inside the view's visible area and within touch
                    // slop of where it started.
                    if (isTouchInVisibleRect(event, v!!)) {
                        if (isCanResponseClick(event.x.toInt(), event.y.toInt())) {
                            if (v is ImageView) {
                                AbstractFloatingView.closeOpenContainer(mLauncher, 2)
                                // 点击图标后延迟将当前预览卡片添加到当前页
                                Executors.MAIN_EXECUTOR.handler.postDelayed(
                                    Runnable {
                                        visualCard?.let { addCardToCurPageByPin(it) }
                                    }, 200
                                )
                            }
                        }
                    }
                }
                // Runs on every UP, handled or not, so a long press in progress cannot start a
                // drag after the finger lifts.
                mLongPressHelper?.cancelLongPress()
                mIsDragCanceled = true
            }

            else -> {
                // do nothing
            }
        }
        return true
    }

    /**
     * Assigned in onClickCardView and removed on each ACTION_DOWN.
     */
    private var mResponseForClickCard: Runnable? = null

    fun interruptPressAnim(): View? {
        return mPendingCardClickEffectHandler?.cancelAnim()
    }

    fun setIsOverSlide(isOverSlide: Boolean) {
        mIsOverSlide = isOverSlide
    }

    fun startDrag(card: PendingCardView, dragInfo: PendingAddCardInfo) {
        LogUtils.d(
            "Drag", TAG, "startDrag card:$card, dragInfo:$dragInfo"
        )
        // In page preview the workspace is scaled, so the drag size matches what is on screen. For
        // example, a 400x200 card at scale 0.8 is reported as 320x160.
        val scale = if (mLauncher.isInState(LauncherState.PAGE_PREVIEW)) mLauncher.workspace.scaleX else 1f
        val x = mIconLastTouchPos.x
        val y = mIconLastTouchPos.y
        val data = DragCardInfo(
            dragInfo.mCardType, dragInfo.mCardId,
            dragInfo.container,
            (card.getCardWidth() * scale).toInt(),
            (card.getCardHeigh() * scale).toInt(),
            x.toFloat(), y.toFloat(),
            card.left, card.top, 2,
            1
        )

        val dragEventHandler = mLauncher.dragEventHandler
        // No drag starts without a drag event handler.
        if (dragEventHandler == null) {
            LogUtils.d("Drag", TAG, "startDrag mLauncher.dragEventHandler == null")
            return
        }
        // In page preview the shadow is drawn and sized with the same workspace scale, and its
        // touch point is set to the raw DOWN coordinates.
        val shadow: View.DragShadowBuilder = object : View.DragShadowBuilder(card) {
            override fun onDrawShadow(canvas: Canvas) {
                if (mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
                    val scale = mLauncher.workspace.scaleX
                    canvas.save()
                    canvas.scale(scale, scale)
                    super.onDrawShadow(canvas)
                    canvas.restore()
                } else {
                    super.onDrawShadow(canvas)
                }
            }

            override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
                super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint)
                if (mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
                    val scale = mLauncher.workspace.scaleX
                    outShadowSize.set(
                        (outShadowSize.x * scale).toInt(), (outShadowSize.y * scale).toInt()
                    )
                }
                outShadowTouchPoint.x = x
                outShadowTouchPoint.y = y
            }
        }
        val clipData = assembleClipData(data)
        dragEventHandler.originalView = null
        val started = card.startDragAndDrop(
            clipData, shadow, null,
            View.DRAG_FLAG_OPAQUE
        )
        // A failed start is only logged, and no other state is rolled back.
        if (!started) {
            LogUtils.d(
                "Drag", TAG,
                "startDrag: fail, check log by inputDispatcher"
            )
        }
    }

    private fun assembleClipData(dragCardInfo: DragCardInfo): ClipData {
        val description = ClipDescription("", arrayOf("card/*"))
        val extras = PersistableBundle()
        extras.putString("drag_config", dragCardInfo.toString())
        description.extras = extras
        return ClipData(description, ClipData.Item(""))
    }

    /**
     * Compares squared distances to avoid a square root. With a slop of 8, a move of (5,6) gives
     * 61 < 64 and counts as a click, while (6,6) gives 72 and does not.
     */
    private fun isCanResponseClick(x: Int, y: Int): Boolean {
        return ((mIconLastTouchPos.x - x) * (mIconLastTouchPos.x - x) + (mIconLastTouchPos.y - y) * (mIconLastTouchPos.y - y)) < mTouchSlop * mTouchSlop
    }

    /**
     * Event coordinates are relative to the view, which matches the local visible rect returned
     * here.
     */
    private fun isTouchInVisibleRect(event: MotionEvent, v: View): Boolean {
        val rect = Rect()
        v.getLocalVisibleRect(rect)
        if (rect.contains(event.x.toInt(), event.y.toInt())) {
            return true
        }
        return false
    }

    /**
     * Records statistics and then opens the card add panel on the worker thread after 260 ms.
     */
    private fun onClickCardView(v: View) {
        LogUtils.d(TAG, "open assistant screen card add panel by click card $v")
        val key = v.tag as CardConfigInfo
        WidgetCardStatisticsManager.getInstance().statPendingCardClickCard(key)
        mResponseForClickCard = Runnable { openAssistantScreenCardAddPanel(key) }
        LauncherModel.runOnWorkerThreadDelayed(
            Runnable { openAssistantScreenCardAddPanel(key) },
            CARD_STORE_SHOW_DELAY_TIME
        )
    }

    /**
     * Stops silently for a null config, or after the lock check has shown its toast; a missing
     * target activity is only logged.
     */
    private fun openAssistantScreenCardAddPanel(cardInfo: CardConfigInfo?) {
        if (LauncherSettingsUtils.checkLauncherLockedAndToast(mLauncher)) {
            return
        }
        if (cardInfo == null) {
            return
        }
        val intent = Intent("com.oplus.cardStore.ACTION_CARD_STORE")
        intent.setPackage(BrandComponentUtils.getString(BrandComponentUtils.PKG_ASSISTANT_SCREEN))
        val bundle = Bundle()
        bundle.putInt("host_key", 1)
        bundle.putInt("group_id_key", cardInfo.groupId)
        bundle.putInt(TYPE_KEY, cardInfo.type)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtras(bundle)
        try {
            mLauncher.startActivityForResult(intent, 10006)
        } catch (e: ActivityNotFoundException) {
            LogUtils.e(TAG, e.toString())
        }
    }

    /**
     * Shared by every view this handler serves, so the debounce applies across cards and not per
     * card.
     */
    private var mLastUpEventTime: Long = 0

    /**
     * The drag payload comes from the tag of the inner card view, not from the outer view's
     * CardConfigInfo tag, and its itemType is set to 100 before the drag starts.
     */
    fun addPendingCardByDrag(card: PendingCardView) {
        val tag = card.tag
        if (tag is CardConfigInfo) {
            val cardInfo = card.getCardView()!!.tag as PendingAddCardInfo
            cardInfo.itemType = 100
            startDrag(card, cardInfo)
        }
    }

    /**
     * Returns false when there is no effect handler.
     */
    fun isPressAnimStarted(): Boolean {
        return if (mPendingCardClickEffectHandler != null) {
            mPendingCardClickEffectHandler!!.isPressAnimStarted()
        } else {
            false
        }
    }

    companion object {
        private const val CARD_STORE_SHOW_DELAY_TIME: Long = 260
        private const val PENDING_CARD_ADD_DELAY_TIME: Long = 200

        private const val TAG = "PendingCardTouchHandler"
        private const val TYPE_KEY = "type_key"

        private const val START_DRAG_DELAY: Long = 200

        /**
         * Milliseconds, compared against differences of System.currentTimeMillis in onTouch.
         */
        private const val INTERVAL_BETWEEN_CLICK_EVENT = 800
    }

    /**
     * Runs the same permission checks as the drag path. The card is added through
     * addWidgetFromToggleItemOps, with mFromDrop set to false, only when findCellToAddWidget
     * returns false for the current page, and statistics are recorded only in that case.
     */
    fun addCardToCurPageByPin(card: PendingCardView) {
        if (!isAllowAddToScreen(card)) {
            return
        }
        LogUtils.d(TAG, "click pin to add card $card")
        val tag = card.tag
        if (tag is CardConfigInfo) {
            val cardInfo = card.getCardView()!!.tag as PendingAddCardInfo
            cardInfo.itemType = 100
            val launcher = this.mLauncher
            val isFound = launcher.findCellToAddWidget(cardInfo, launcher.workspace.currentPage)
            if (!isFound) {
                cardInfo.mFromDrop = false
                this.mLauncher.addWidgetFromToggleItemOps(cardInfo, false, true)
                WidgetCardStatisticsManager.getInstance().statPendingCardClickPin(cardInfo)
            }
        }

    }

    /**
     * 判断当前页剩余空位是否足够放下当前预览卡片
     */
    fun isSqueezeAndAddCurCellLayout(): Boolean {
        // Compares only the number of vacant cells on the current page with the card's area. For
        // example, a 4x2 card needs at least 8, and the method returns false when no card is
        // shown.
        val view: PendingCardView? = visualCard
        if (view != null) {
            val cardInfo = view.getCardView()!!.tag as PendingAddCardInfo
            val currentCell = mLauncher.workspace.getPageAt(
                mLauncher.workspace.currentPage
            ) as OplusCellLayout
            val occupied = currentCell.mOccupied
            if (occupied.vacantCellsCount() >= (cardInfo.spanX * cardInfo.spanY)) {
                return true
            }
        }
        return false
    }

    /**
     * Checks run in order: a locked launcher, then a protected source package (which shows its own
     * toast), then the card host's per-type check. Each failing check returns false before the
     * next one runs.
     */
    fun isAllowAddToScreen(card: PendingCardView): Boolean {
        val cardInfo = card.getCardView()!!.tag as PendingAddCardInfo
        if (LauncherSettingsUtils.checkLauncherLockedAndToast(mLauncher)) {
            return false
        }
        //检查卡片的应用是否被隐藏保护
        if (DeepProtectedAppsManager.getInstance(mLauncher).isPackageProtected(cardInfo.cardConfigInfo.packageName)) {
            ToastUtils.toastSingle(
                mLauncher,
                card.resources.getString(R.string.app_hidden_forbidden_appwidget_tips)
            )
            return false
        }

        return LauncherCardHost.getInstance().checkCardAddAble(mLauncher, cardInfo.mCardType)
    }

}
