/*
 * Keeps a launcher card and a map from card size to the view shown at that size, so the card can
 * move between its supported morph sizes during a resize. loadOtherMultiSizeViewsIfNeed fills the
 * map with the card's current smart view. While a resize runs, updateItemIconLayout stretches the
 * current-size view's parent to fill the background rectangle. updateItemIconPreview and
 * applyItemInfoToIconParams move the card to the target size held in the init item info, and
 * removeOtherMultiSizeViewsIfNeed drops non-target views and empties the map. spanList and
 * spanAddOn turn the card's supported morph sizes into spans for resize steps.
 */
package com.android.launcher.layout

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.common.config.DumpSizeLogHelper
import com.android.launcher.R
import com.android.launcher.layout.resizeframeanim.ItemResizeFrameAnimUtils
import com.android.launcher3.Utilities
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.MultiSizeAdaptiveViewManager
import com.android.launcher3.card.theme.util.ThemeCardUtils
import com.android.launcher3.util.CellAndSpan
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import java.util.Arrays

class WrapAdaptiveCardViewContainer : WrapCardViewContainerBase {
    /**
     * Holds views keyed by card size. It is filled by loadOtherMultiSizeViewsIfNeed, emptied by
     * removeOtherMultiSizeViewsIfNeed, and read by the layout, preview and future-view methods.
     */
    val multiSizeViewManager = MultiSizeAdaptiveViewManager()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    )

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(
        context, attrs, defStyleAttr, defStyleRes
    )

    /**
     * Asks the card to change size by sending a bundle with scene "morph_card" and the target
     * size. applyItemInfoToIconParams calls this only when the map has no view for the target
     * size.
     */
    fun onSizeChange(size: Int) {
        val bundle = Bundle()
        bundle.putString("scene", "morph_card")
        bundle.putInt("target_size", size)
        curCardView().onSizeChange(bundle)
    }

    /**
     * A plain cast, so it throws ClassCastException if initItemInfo is not a LauncherCardInfo.
     * Every read of targetCardSize in this class goes through it.
     */
    fun curInitItemInfo(): LauncherCardInfo {
        return initItemInfo as LauncherCardInfo
    }

    /**
     * Sets the scale back to 1 so a scale left from the animation does not combine with the new
     * layout size.
     */
    private fun resetCardViewScale() {
        curCardView().scaleX = 1f
        curCardView().scaleY = 1f
        LogUtils.d(TAG, "resetCardViewScale")
    }

    private fun resetCardViewPivot(pivotX: Float, pivotY: Float) {
        curCardView().pivotX = pivotX
        curCardView().pivotY = pivotY
        LogUtils.d(TAG, "resetCardViewPivot pivotX:$pivotX, pivotY:$pivotY")
    }

    /**
     * Makes the view fill its parent again before it is removed from the card or handed back to
     * it.
     */
    private fun resetLayout(view: View) {
        val layoutParams = view.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        view.layoutParams = layoutParams
    }

    override fun getAllViews(): List<View> {
        return multiSizeViewManager.getAllViews()
    }

    /**
     * Clears the map first so views from an earlier pass are not kept. It then stores the current
     * smart view under its theme card size; if the smart view is null, the map stays empty.
     */
    override fun loadOtherMultiSizeViewsIfNeed() {
        if (!multiSizeViewManager.isEmpty()) {
            multiSizeViewManager.clearAllViews()
        }
        val frontSize = ThemeCardUtils.getThemeCardSize(curCardView().smartView)
        val frontView = curCardView().smartView
        if (null != frontView) {
            multiSizeViewManager.addView(frontSize, frontView)
        }
    }

    override fun animCardNameToShow() {
        val cardView = curCardView()
        cardView?.let {
            animCardNameToShow(it)
        }
    }

    override fun getFutureView(): View? {
        // -1 means no target size yet, so the current size is used
        val futureSize =
            if (curInitItemInfo().targetCardSize == -1) curCardView().currentCardSize else curInitItemInfo().targetCardSize
        // Returns null when the map holds no view for that size.
        return multiSizeViewManager.getViewsByCardSize(futureSize)
    }

    /**
     * Returns true for any key other than the target, so when the target is -1 every key counts.
     * For example, with target 2, key 2 gives false and key 4 gives true.
     */
    override fun isFutureView(key: Int): Boolean {
        return curInitItemInfo().targetCardSize != key
    }

    override fun getMultiSizeViewMap(): Map<Int, View> {
        return multiSizeViewManager.getViewMap()
    }

    override fun removeOtherMultiSizeViewsIfNeed() {
        multiSizeViewManager.getViewMap().iterator().forEach { next ->
            val key = next.key
            val view = next.value
            resetLayout(view)
            // When a target is set, views for other sizes are taken off the card. The target-size
            // view, or every view when no target is set, is passed to handleGetViewCallback.
            if (curInitItemInfo().targetCardSize != -1 && curInitItemInfo().targetCardSize != key) {
                LogUtils.d(
                    TAG,
                    "removeOtherMultiSizeViewsIfNeed targetCardSize:${curInitItemInfo().targetCardSize}, size:${key}, view:${view}, view tag:${view.getTag(R.id.view_tag_item_info_id)}"
                )
                curCardView().removeView(view)
            } else {
                curCardView().handleGetViewCallback(view, 1000)
            }
        }
        // The map is emptied after the loop so the next pass starts fresh; views not removed above
        // stay attached to the card.
        multiSizeViewManager.clearAllViews()
    }

    /**
     * If a view exists for the target size, the card takes that size's width and height and a
     * centred pivot. For example, a size of [400, 200] puts the pivot at (200, 100). The target
     * view is then brought to front and becomes the smart view. The alpha and scale resets below
     * run even when there is no target view.
     */
    override fun updateItemIconPreview() {
        val toCardSize = curInitItemInfo().targetCardSize
        val toView = multiSizeViewManager.getViewsByCardSize(toCardSize)
        toView?.let {
            val curCardView = curCardView()
            val toCardViewP = calculateMultiSizeViewParam(toCardSize)
            LogUtils.d(
                TAG,
                "updateItemIconPreview targetSize:$toCardSize, targetCardViewP:${toCardViewP.contentToString()}" + ",curCardView:$curCardView"
            )
            curCardView.layoutParams?.let { params ->
                params.width = toCardViewP[0]
            }
            curCardView.layoutParams?.let { params ->
                params.height = toCardViewP[1]
            }
            resetCardViewPivot(toCardViewP[0] / 2f, toCardViewP[1] / 2f)
            it.bringToFront()
            curCardView().smartView = toView
        }
        resetMultiSizeAlpha(false)
        resetCardViewScale()
        val curView = curItemInfo().mCardType
        val changeView = getTargetView() as LauncherCardView
        val changeType = changeView.cardType
        val curSize = curCardView().currentCardSize
        LogUtils.d(
            TAG,
            "updateItemIconPreview multiSizeView cur view=${curView}, targetView type:$changeType, targetSize:${toCardSize}, curentSize:${curSize}, changeView:$toView"
        )
    }

    /**
     * Sets the pivot at the top-start corner: in RTL x is the width value so the view grows
     * leftward, and in LTR x is 0.
     */
    override fun updateItemIconPivot(view: View, sizeParam: FloatArray) {
        view.pivotX = if (Utilities.isRtl(resources)) {
            sizeParam[0]
        } else {
            0f
        }
        view.pivotY = 0f
    }

    override fun updateItemIconLayout(value: Float, params: ItemResizeFrameAnimUtils.LayoutParamType?) {
        super.updateItemIconLayout(value, params)
        val viewMap = multiSizeViewManager.getViewMap()
        val resizeManager = resizeAnimManager
        val isResizeRunning = resizeManager?.isResizeAnimRunning == true
        viewMap.forEach { (size, view) ->
            val sizeParam = calculateMultiSizeViewChildParam(size)
            val sizeParamF = sizeParam.map { it.toFloat() }.toFloatArray()
            // Sizes with a zero or negative dimension are skipped, which also keeps the divisions
            // below from dividing by zero.
            if (sizeParamF[0] <= 0f || sizeParamF[1] <= 0f) {
                LogUtils.i(
                    TAG, "updateItemIconLayout sizeParam:${sizeParamF.contentToString()}, size:$size, view:$view"
                )
                return@forEach
            }
            // The scale is the background size divided by the view size, never below 1. For
            // example, a background width of 600 over a view width of 400 gives 1.5, while a
            // background width of 300 gives 1.
            val scaleX =
                if (mBgParamsRect.width() / sizeParamF[0].toFloat() > 1) mBgParamsRect.width() / sizeParamF[0].toFloat() else 1f
            val scaleY =
                if (mBgParamsRect.height() / sizeParamF[1].toFloat() > 1) mBgParamsRect.height() / sizeParamF[1].toFloat() else 1f
            // Outside of a resize animation, stretch the parent so the current size fills the background
            if (!isResizeRunning && (scaleX > 1 || scaleY > 1)) {
                val curentsize = curCardView().currentCardSize
                // Only the view for the current size is stretched. Its parent gets the scale and
                // the view itself is set back to 1, so the scale is not applied twice.
                if (size == curentsize) {
                    if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
                        val curentsize = curCardView().currentCardSize
                        LogUtils.d(
                            TAG, "updateItemIconLayout view.parent, size:$size, curentsize:$curentsize"
                        )
                    }
                    (view.parent as? View)?.pivotX = if (Utilities.isRtl(resources)) {
                        // The parent's pivot sits at the icon bounds' left edge (plus the view
                        // width in RTL) and at their top, so the parent grows from the icon's
                        // top-start corner. Missing bounds count as 0.
                        sizeParamF[0] + (itemIconBounds?.left ?: 0).toFloat()
                    } else {
                        (itemIconBounds?.left ?: 0).toFloat()
                    }
                    (view.parent as? View)?.pivotY = (itemIconBounds?.top ?: 0).toFloat()
                    if (scaleX > 1) {
                        (view.parent as? View)?.scaleX = scaleX
                        view.scaleX = 1f
                    }
                    if (scaleY > 1) {
                        (view.parent as? View)?.scaleY = scaleY
                        view.scaleY = 1f
                    }
                }
            }
            if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
                LogUtils.d(
                    TAG,
                    "updateItemIconLayout size:${size}, sizeParam:${sizeParamF.contentToString()}, pivotX:${view.pivotX},pivotY:${view.pivotY}, scaleX:${view.scaleX}, scaleY:${view.scaleY}, translationX:${view.translationX},translationY:${view.translationY}, " + "view:${view}, view tag:${view.getTag(R.id.view_tag_item_info_id)},width:${view.width}, height:${view.height},alpha:${view.alpha}" + ",parent width:${(view.parent as? View)?.width},parent height:${(view.parent as? View)?.height}, parent scalex:${(view.parent as? View)?.scaleX},parent scaleY:${(view.parent as? View)?.scaleY}, parent:${view.parent}"
                )
            }
        }
    }

    /**
     * After the base class runs, the card info takes the item's span and a target size derived
     * from that span.
     */
    override fun applyItemInfoToIconParams() {
        super.applyItemInfoToIconParams()
        val cardView = curCardView()
        cardView.setUseRightAngleCard(true)
        cardView.itemInfo.setSpanXY(curItemInfo().spanX, curItemInfo().spanY)
        cardView.itemInfo.targetCardSize =
            LauncherCardUtil.getSizeBySpan(curItemInfo().spanX, curItemInfo().spanY)
        resetCardViewScale()
        val curSize = cardView.currentCardSize
        val curSpan = LauncherCardUtil.sizeToSpan(curSize)
        val newVewParam = LauncherCardUtil.calculateMultiSizeViewParamThemeCard(
            curSize,
            itemInfo.screenId,
            cardView
        )
        val lp = FrameLayout.LayoutParams(newVewParam[0], newVewParam[1])
        // When the map holds at most one view, the smart view is added again with layout params
        // for the current size.
        if (multiSizeViewManager.getAllViews().size <= 1) {
            cardView.removeView(cardView.smartView)
            cardView.addView(cardView.smartView, lp)
            DumpSizeLogHelper.appendAndLog(
                StringBuilder("applyItemInfoToIconParams newVewParam:").append(Arrays.toString(newVewParam))
                    .append(", smartView:").append(cardView.smartView).append(",curSize:"),
                curSize,
                TAG
            )
        }
        // If the current size's span is smaller than the new span on either axis, the card is
        // widened or heightened to the target size plus its end and bottom padding. For example, a
        // 2x2 current span with a 4x2 item span enlarges it, since 2 < 4.
        if (curSpan.spanX < curItemInfo().spanX || curSpan.spanY < curItemInfo().spanY) {
            val targetCardViewP =
                calculateMultiSizeViewParam(curInitItemInfo().targetCardSize)
            val toCardSize = curInitItemInfo().targetCardSize
            LogUtils.d(
                TAG,
                "applyItemInfoToIconParams curSize:${curSize},targetCardSize:$toCardSize, targetCardViewP:${targetCardViewP.contentToString()}" + ",spanx:${curItemInfo().spanX}, spany:${curItemInfo().spanY}, paddingEnd:${curCardView().getPaddingEnd()}, paddingBottom:${curCardView().getPaddingBottom()}, curCardView:$cardView"
            )
            cardView.layoutParams?.let { params ->
                params.width = targetCardViewP[0] + curCardView().getPaddingEnd()
            }
            cardView.layoutParams?.let { params ->
                params.height = targetCardViewP[1] + curCardView().getPaddingBottom()
            }
        }
        val toCardSize = curInitItemInfo().targetCardSize
        if (!multiSizeViewManager.isContain(toCardSize)) {
            onSizeChange(toCardSize)
        }
        // The switch is marked finished before alpha is reset with true.
        mIsFinishSwitch = true
        resetMultiSizeAlpha(true)
        val curView = cardView.cardType
        val curAlpha = cardView.alpha
        val curViewTag = cardView.tag
        LogUtils.i(
            TAG,
            "multiSizeView applyItemInfoToIconParams curCardView=${curView},alpha=${curAlpha}, toCardSize=${toCardSize}, curCardViewTag=${curViewTag}"
        )
    }

    /**
     * Cancels any running name animation before setting alpha to 0, so the animation cannot raise
     * the alpha again.
     */
    override fun hideAllCardName() {
        curCardView().cardName?.animate()?.let {
            it.cancel()
        }
        curCardView().cardName?.let {
            it.alpha = 0F
        }
    }

    /**
     * Each supported morph size becomes a span, added as a one-entry map of spanX to spanY and
     * passed to updateMinAndMaxSpan. A null size list gives an empty result, and duplicate spans
     * give duplicate entries.
     */
    override fun spanList(): ArrayList<HashMap<Int, Int>> {
        val spanList = ArrayList<HashMap<Int, Int>>()
        val morphSpanList = ArrayList<CellAndSpan>()
        val sizeList = curCardView().getSupportedMorphSizeList()
        sizeList?.forEach { size ->
            val itemSpan = LauncherCardUtil.sizeToSpan(size)
            morphSpanList.add(itemSpan)
        }
        morphSpanList.forEach { itemSpan ->
            spanList.add(hashMapOf(itemSpan.spanX to itemSpan.spanY))
            updateMinAndMaxSpan(itemSpan.spanX, itemSpan.spanY)
        }
        return spanList
    }

    // Picks the first supported morph span in the requested direction and returns the span delta
    override fun spanAddOn(
        hSpanInc: Int, vSpanInc: Int, curSpanX: Int, curSpanY: Int
    ): IntArray {
        val morphSpanList = ArrayList<CellAndSpan>()
        val sizeList = curCardView().getSupportedMorphSizeList()
        sizeList?.forEach { size ->
            val itemSpan = LauncherCardUtil.sizeToSpan(size)
            morphSpanList.add(itemSpan)
        }
        // Filters by the sign of the horizontal step: larger spanX, smaller spanX, or the same
        // spanX when the step is 0.
        val morphSpanListH = if (hSpanInc > 0) {
            morphSpanList.filter {
                it.spanX > curSpanX
            }
        } else if (hSpanInc < 0) {
            morphSpanList.filter {
                it.spanX < curSpanX
            }
        } else {
            morphSpanList.filter {
                it.spanX == curSpanX
            }
        }
        // The vertical filter runs on the horizontal result and takes the first match in the order
        // of the supported list, not the nearest. For example, from 2x2 with steps (1, 0) and
        // spans [4x2, 4x4], it picks 4x2 and returns [2, 0].
        val morphSpanListV = (if (vSpanInc > 0) {
            morphSpanListH.filter {
                it.spanY > curSpanY
            }
        } else if (vSpanInc < 0) {
            morphSpanListH.filter {
                it.spanY < curSpanY
            }
        } else {
            morphSpanListH.filter {
                it.spanY == curSpanY
            }
        }).firstOrNull()
        return if (null != morphSpanListV) {
            intArrayOf(
                morphSpanListV.spanX - curSpanX, morphSpanListV.spanY - curSpanY
            )
        } else {
            // When no supported span matches, it returns a zero step and the span stays as it is.
            intArrayOf(0, 0)
        }
    }

    /**
     * Before detaching, copies the item's current span into the card's tag when that tag is a
     * LauncherCardInfo.
     */
    override fun onDetachedFromWindow() {
        (curCardView().tag as? LauncherCardInfo)?.let {
            it.setSpanXY(curItemInfo().spanX, curItemInfo().spanY)
        }
        super.onDetachedFromWindow()
    }

    companion object {
        private const val TAG = "WrapAdaptiveCardViewContainer"
    }
}
