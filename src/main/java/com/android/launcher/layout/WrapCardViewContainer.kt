/*
 * Drives the resizing of a launcher card between the sizes its service offers. The span list and
 * the step lookups come from the card configuration entries fetched for the item's service id.
 * When a chosen span pair maps to a card type not yet held, a new card view is inflated, scaled to
 * zero and registered beside the current one. The multi-size manager's map from card type to view
 * is the shared state: load seeds it with the current view, apply adds or reuses the target view,
 * preview and name animation look views up by the item's current card type, and remove detaches
 * every view of another type and then clears the map. Each time the frame attaches, the card's
 * bitmap is sampled on a background executor, and getDominantColor returns the colour it records.
 */
package com.android.launcher.layout

import android.content.Context
import android.graphics.Color
import android.os.Debug
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.launcher.db.DbTracker
import com.android.launcher3.Utilities
import com.android.launcher3.appedit.AppEditDBManager
import com.android.launcher3.appedit.AppEditInfo
import com.android.launcher3.appedit.AppEditModelLoader
import com.android.launcher3.card.CardCreator
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.MultiSizeViewManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.manager.domain.CardManager

class WrapCardViewContainer : WrapCardViewContainerBase {

    /**
     * Maps card type to the card views kept during one resize session; it is cleared at the start
     * of load and at the end of remove.
     */
    private val multiSizeViewManager: MultiSizeViewManager = MultiSizeViewManager()

    /**
     * Returned by getCardConfigInfoByService when non-empty; while it is empty, every call fetches
     * a fresh list from CardManager.
     */
    private var mCardConfigInfoList: List<CardConfigInfo> = ArrayList()

    /**
     * Written on the utils executor thread and read by getDominantColor on other threads, hence
     * volatile; it stays 0 until a bitmap has been sampled.
     */
    @Volatile
    private var mDominantColor: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * A null service id on the current item is passed as an empty id, and initSpans runs on each
     * fetched entry before the list is returned.
     */
    private fun getCardConfigInfoByService(): List<CardConfigInfo> {
        if (mCardConfigInfoList.isEmpty()) {
            return CardManager.getInstance()
                .getCardConfigInfoList(curItemInfo().mServiceId ?: "")
                .map { it.apply { initSpans() } }
        }
        return mCardConfigInfoList
    }

    /**
     * Both widget codes are split on "&" into type then id; a code with fewer than two parts
     * leaves both empty. The title stored under the old tag is copied to the new tag in the
     * app-edit database and cache, and the current item's renamed entry is then deleted. Example:
     * old "3&17" and new "5&22" move the title from "cardType:3,cardId:17" to
     * "cardType:5,cardId:22". The method returns "" when there is no title, so the caller keeps
     * its own.
     */
    private fun getUpdateAppEditCardName(newWidgetCode: String, oldWidgetCode: String): String {
        var cardId = ""
        var cardType = ""
        val list = oldWidgetCode.split("&")
        if (list.size >= 2) {
            cardType = list[0]
            cardId = list[1]
        }

        var newCardId = ""
        var newCardType = ""
        val newCodeParts = newWidgetCode.split("&")
        if (newCodeParts.size >= 2) {
            newCardType = newCodeParts[0]
            newCardId = newCodeParts[1]
        }

        val cardItemTag = "cardType:$cardType,cardId:$cardId"
        val title =
            AppEditModelLoader.getInstance().mapEntry(context, cardItemTag)?.title.orEmpty()
        // A title that is the literal text "null" is treated like a missing one, and nothing is
        // written.
        if (title.isEmpty() || "null" == title) {
            return ""
        }

        val changedNewItemTag = "cardType:$newCardType,cardId:$newCardId"
        // Logs the update reason and up to ten callers before the app-edit database is written.
        DbTracker.i(
            TAG,
            DbTracker.getDbUpdateReason("resizeCard getUpdateAppEditCardName", Debug.getCallers(10))
        )
        AppEditDBManager.dbUpdate(context, changedNewItemTag, title, 0, 1)
        AppEditModelLoader.putCacheInfo(
            changedNewItemTag,
            AppEditInfo(-1, changedNewItemTag, "", 0, 0, title, 0, 1)
        )

        getLauncher()?.modelWriter?.deleteRenamedCardOrWidgetFromAppEdit(
            curItemInfo(),
            context
        )
        return title
    }

    /**
     * Each entry becomes a one-key map from spanX to spanY, kept in config order, so two sizes of
     * the same width stay in separate maps; every pair is also passed to updateMinAndMaxSpan.
     */
    override fun spanList(): ArrayList<HashMap<Int, Int>> {
        val cardConfigInfoList = getCardConfigInfoByService()
        val spanList = ArrayList<HashMap<Int, Int>>()
        cardConfigInfoList.forEach { item ->
            val spanMap = HashMap<Int, Int>()
            spanMap[item.spanX] = item.spanY
            spanList.add(spanMap)
            updateMinAndMaxSpan(item.spanX, item.spanY)
        }
        return spanList
    }

    /**
     * Only the signs of the increments matter. Width is filtered first, then the first entry that
     * moves height the requested way is chosen, and the result is the step from the current span.
     * Example: current 2x2 with configs [2x2, 4x2, 4x4] and both increments 1: the width filter
     * keeps 4x2 and 4x4, the first with spanY > 2 is 4x4, and the result is [2, 2]. With vSpanInc
     * 0 it picks 4x2 and gives [2, 0].
     */
    override fun spanAddOn(
        hSpanInc: Int,
        vSpanInc: Int,
        curSpanX: Int,
        curSpanY: Int
    ): IntArray {
        val initSpans = getCardConfigInfoByService()
        val spanXArrayList: List<CardConfigInfo> = when {
            hSpanInc > 0 -> {
                initSpans.filter { it.spanX > curSpanX }
            }

            hSpanInc < 0 -> {
                initSpans.filter { it.spanX < curSpanX }
            }

            else -> {
                initSpans.filter { it.spanX == curSpanX }
            }
        }

        // Because firstOrNull is used, config order decides between several candidates, not
        // nearness to the current size.
        var targetSpan: CardConfigInfo? = null
        when {
            vSpanInc > 0 -> {
                targetSpan = spanXArrayList.firstOrNull { it.spanY > curSpanY }
            }

            vSpanInc < 0 -> {
                targetSpan = spanXArrayList.firstOrNull { it.spanY < curSpanY }
            }

            else -> {
                targetSpan = spanXArrayList.firstOrNull { it.spanY == curSpanY }
            }
        }

        // When no entry matches, [0, 0] is returned, a zero step on both axes.
        return if (targetSpan != null) {
            intArrayOf(targetSpan.spanX - curSpanX, targetSpan.spanY - curSpanY)
        } else {
            intArrayOf(0, 0)
        }
    }

    /**
     * Colour sampling runs on each attach, never on detach.
     */
    override fun notifyFrameAttachedToWindow(isFrameAttachedToWindow: Boolean) {
        super.notifyFrameAttachedToWindow(isFrameAttachedToWindow)
        if (isFrameAttachedToWindow) {
            extractCardColor()
        }
    }

    /**
     * The work runs on the utils executor, so mDominantColor may change after this returns; with
     * no card view or no bitmap, the previous colour is kept.
     */
    private fun extractCardColor() {
        OplusExecutors.UTILS_EXECUTOR.post {
            if (curCardView() != null) {
                val bitmap = curCardView().getCardViewBitmap()
                if (bitmap != null) {
                    val entropy = BitmapUtils.calculateColorEntropy(bitmap)
                    // Both colourful and simple bitmaps take their most frequent colour; only the log differs
                    if (entropy > 0.6) {
                        // The dominant colour of a colourful card: its most populous colour,
                        // worked out here on the utils thread (the bitmap is not used after).
                        mDominantColor = BitmapUtils.getMostFrequentColor(bitmap)
                        bitmap.recycle()
                        LogUtils.d(
                            TAG,
                            "extractCardColor getDominantColor mDominantColor=" + Integer.toHexString(
                                mDominantColor
                            ) + ",entropy:" + entropy + ", curCardView:" + curCardView()
                        )
                    } else {
                        mDominantColor = BitmapUtils.getMostFrequentColor(bitmap)
                        bitmap.recycle()
                        LogUtils.d(
                            TAG,
                            "extractCardColor getMostFrequentColor mDominantColor=" + Integer.toHexString(
                                mDominantColor
                            ) + ",entropy:" + entropy + ", curCardView:" + curCardView()
                        )
                    }
                }
            }
        }
    }

    /**
     * Leaves the target unchanged when the manager holds no view for the item's current card type.
     */
    override fun updateTargetView() {
        val changeView = multiSizeViewManager.getViewsByCardType(curItemInfo().mCardType)
        if (changeView != null) {
            setTargetView(changeView)
        }
    }

    /**
     * Starts a session. Views left from an earlier session are dropped from the map but not from
     * the layout, and only the current card view is registered under the item's type. The other
     * configured sizes are just logged here; their views are inflated later in
     * applyItemInfoToIconParams.
     */
    override fun loadOtherMultiSizeViewsIfNeed() {
        if (!multiSizeViewManager.isEmpty()) {
            multiSizeViewManager.clearAllViews()
        }
        val cardConfigInfoList = getCardConfigInfoByService()
        val cardType = curItemInfo().mCardType
        if (curCardView() != null) {
            multiSizeViewManager.addView(cardType, curCardView())
        }
        if (LogUtils.isLoggableInfo()) {
            val tmpList = cardConfigInfoList.filter { item ->
                item.type != cardType
            }
            LogUtils.i(
                TAG,
                "multiSizeView cardConfigList=" + tmpList
            )
        }
    }

    /**
     * If the type is already registered, the child of that type is replaced in place at its index
     * and the map entry updated; when no child matches, nothing changes. Otherwise the current
     * view is resized to its configured size, and both views get right-angle corners. The new view
     * is sized from its config, removed from any old parent and added at index 0 so it draws under
     * existing children. It starts scaled to zero and transparent, pivoting at the top leading
     * corner (the right edge in RTL).
     */
    private fun prepareMultiSizeViews(view: LauncherCardView) {
        val cardType = view.cardType
        if (multiSizeViewManager.isContain(cardType)) {
            for (i in 0 until childCount) {
                val itemView = getChildAt(i) as LauncherCardView
                if (itemView.cardType == cardType) {
                    removeViewAt(i)
                    addView(view, i)
                    multiSizeViewManager.addView(cardType, view)
                    return
                }
            }
            return
        } else {
            curCardView()?.let {
                val cardConfigInfo = CardManager.getInstance().getCardConfigInfo(it.cardType)
                val curViewSize =
                    calculateMultiSizeViewParam(cardConfigInfo?.size)
                curCardView().layoutParams?.width = curViewSize[0]
                curCardView().layoutParams?.height = curViewSize[1]
                curCardView().setUseRightAngleCard(true)
            }
            view.setUseRightAngleCard(true)
            val cardConfigInfo = CardManager.getInstance().getCardConfigInfo(cardType)
            val viewSize = calculateMultiSizeViewParam(cardConfigInfo?.size)
            val params = FrameLayout.LayoutParams(viewSize[0], viewSize[1])
            view.pivotX = if (Utilities.isRtl(getResources())) {
                viewSize[0].toFloat()
            } else {
                0f
            }
            view.pivotY = 0f
            view.scaleX = 0f
            view.scaleY = 0f
            view.alpha = 0f
            val parent = view.parent
            if (parent is ViewGroup) {
                parent.removeView(view)
            }
            addView(view, 0, params)
            multiSizeViewManager.addView(cardType, view)
        }
    }

    /**
     * Ends the session: each registered view whose type differs from the item's current type is
     * marked to unsubscribe on detach and removed from the layout. The view of the current type
     * stays a child, and the whole map is then cleared.
     */
    override fun removeOtherMultiSizeViewsIfNeed() {
        multiSizeViewManager.getAllViews().forEach { view ->
            val cardView = view as LauncherCardView
            if (cardView.cardType != curItemInfo().mCardType) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "multiSizeView, remove view =" + cardView.cardType + ", itemInfo.mCardType=" + curItemInfo().mCardType
                    )
                }
                cardView.markUnsubscribedOnDetach()
                removeView(view)
            }
        }
        multiSizeViewManager.clearAllViews()
    }

    /**
     * The running name animation is cancelled first, so it cannot raise the alpha again after it
     * is set to 0.
     */
    override fun hideAllCardName() {
        multiSizeViewManager.getAllViews().forEach { view ->
            val cardView = view as LauncherCardView
            cardView.cardName?.animate()?.cancel()
            cardView.cardName?.alpha = 0f
        }
    }

    /**
     * Centres the current card view's pivot on its measured width and height.
     */
    private fun resetCardViewPivot() {
        curCardView().pivotX = curCardView().width / 2f
        curCardView().pivotY = curCardView().height / 2f
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "resetCardViewPivot pivotX:" + curCardView().pivotX + ", pivotY:" + curCardView().pivotY
            )
        }
    }

    /**
     * The pivot sits at the icon bounds' top-left corner, or in RTL at its top-right, with
     * sizeParam[0] used as the width.
     */
    override fun updateItemIconPivot(view: View, sizeParam: FloatArray) {
        view.pivotX = if (Utilities.isRtl(getResources())) {
            getItemIconBounds().left + sizeParam[0]
        } else {
            getItemIconBounds().left.toFloat()
        }
        view.pivotY = getItemIconBounds().top.toFloat()
    }

    /**
     * The view of the current type is brought to the front after the pivot reset;
     * resetMultiSizeAlpha(false) and requestLayout run even when no such view exists.
     */
    override fun updateItemIconPreview() {
        val changeView = multiSizeViewManager.getViewsByCardType(curItemInfo().mCardType)
        if (changeView != null) {
            resetCardViewPivot()
            setTargetView(changeView)
            changeView.bringToFront()
        }
        resetMultiSizeAlpha(false)
        requestLayout()
    }

    /**
     * Animates only the first registered view of the item's card type; when the map is empty it
     * falls back to the target view if that is a card view.
     */
    override fun animCardNameToShow() {
        if (multiSizeViewManager.getAllViews().isNotEmpty()) {
            multiSizeViewManager.getAllViews().forEach { view ->
                val cardView = view as LauncherCardView
                if (cardView.cardType == curItemInfo().mCardType) {
                    LogUtils.d(
                        TAG,
                        "animCardNameToShow mCardType:" + curItemInfo().mCardType
                    )
                    animCardNameToShow(cardView)
                    return
                }
            }
        } else {
            if (targetView is LauncherCardView) {
                animCardNameToShow(targetView as LauncherCardView)
            }
        }
    }

    /**
     * After the base class applies item info, the item's new span pair selects the configured card
     * type; with no match the switch is marked unfinished. A registered view of that type is
     * reused. Otherwise a copy of the item info gets the new type, a new card id and the old
     * widget code, and its title is carried over from the app-edit store. The new-to-old code pair
     * is written to secure settings, and the inflated view is prepared beside the current one.
     * Only when both views exist are the item's type and id taken from the target's model.
     */
    override fun applyItemInfoToIconParams() {
        super.applyItemInfoToIconParams()
        val cardConfigInfoList = getCardConfigInfoByService()
        val cardType = cardConfigInfoList.firstOrNull { cardInfoRes ->
            cardInfoRes.spanX == curItemInfo().spanX && cardInfoRes.spanY == curItemInfo().spanY
        }?.type

        if (cardType == null) {
            LogUtils.e(TAG, "cardType error")
            mIsFinishSwitch = false
            return
        }

        val changeView: View? = if (multiSizeViewManager.isContain(cardType)) {
            multiSizeViewManager.getViewsByCardType(cardType)
        } else {
            val cardInfo = curItemInfo().obtain()
            cardInfo.mCardType = cardType
            cardInfo.mCardId = CardManager.getInstance().allocateCardId(cardType)
            cardInfo.mIsUseRightAngleCard = true

            // Widget code of the current card, stored as a view tag
            val oldWidgetCode = curCardView()?.smartView?.getTag(0x7FFF00FF).toString()
            cardInfo.mOldWidgetCode = oldWidgetCode
            cardInfo.mIsInflateWhenMorphing = true
            val newWidgetCode: String = cardInfo.createCardName()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "applyItemInfoToIconParams: newWidgetCode=" + newWidgetCode + ", oldWidgetCode=" + oldWidgetCode
                )
            }
            // The title is replaced only when the returned name is non-empty, is not "null" and
            // differs from the current title.
            getUpdateAppEditCardName(newWidgetCode, oldWidgetCode).let {
                if (it.isNotEmpty() && "null" != it && cardInfo.title != it) {
                    cardInfo.title = it
                }
            }
            // The key is the new widget code and the value is the old one.
            Settings.Secure.putString(
                context.contentResolver,
                newWidgetCode,
                oldWidgetCode
            )
            // Without a launcher no view is inflated, so changeView is null and the switch is
            // marked unfinished below.
            val inflateView = getLauncher()?.let {
                CardCreator.inflateCardViewWithInfo(
                    cardInfo,
                    it.workspace
                )
            }
            inflateView?.let {
                prepareMultiSizeViews(it)
                it.showLoadingIfNeed()
            }
            inflateView
        }
        if (curCardView() != null && changeView != null) {
            val cardModel = (changeView as LauncherCardView).cardModel
            cardModel.cardModel?.let {
                curItemInfo().mCardType = it.type
                curItemInfo().mCardId = it.cardId
            }

            mIsFinishSwitch = true
            resetMultiSizeAlpha(true)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "multiSizeView applyItemInfoToIconParams curCardView=" + curCardView().getCardType() + ",alpha=" + curCardView().alpha + ", changeView=" + changeView.getCardType() + ",alpha=" + changeView.alpha
                )
            }
        } else {
            LogUtils.e(
                TAG,
                "multiSizeView changeView=null"
            )
            mIsFinishSwitch = false
        }
    }

    fun getDominantColor(): Int {
        return mDominantColor
    }

    override fun getAllViews(): List<View> {
        return multiSizeViewManager.getAllViews()
    }

    /**
     * After applyItemInfoToIconParams has updated mCardType, this returns the view just switched
     * to.
     */
    override fun getFutureView(): View? {
        return multiSizeViewManager.getViewsByCardType(curItemInfo().mCardType)
    }

    /**
     * True for every key except the item's current card type, so the only view not counted is the
     * one the item now points to.
     */
    override fun isFutureView(key: Int): Boolean {
        return key != curItemInfo().mCardType
    }

    /**
     * Returns the manager's map as is, not a copy made here.
     */
    override fun getMultiSizeViewMap(): Map<Int, View> {
        return multiSizeViewManager.getViewMap()
    }

    companion object {
        private const val TAG = "WrapCardViewContainer"
    }
}
