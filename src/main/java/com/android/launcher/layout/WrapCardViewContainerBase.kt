/*
 * Wraps a launcher card view in a resize frame and keeps the card's other sizes in step with the
 * frame as it is resized. It builds on the multi-size container. `curCardView` and `curItemInfo`
 * cast the container's target view and item info to card types, so both must hold card objects
 * before most methods run. During a resize, `updateItemIconLayout` scales each other-size view to
 * the background rect, and `doPreviewPositionChangeAnim` adds spring animations for those views to
 * the shared animation set. Subclasses supply the size-to-view map, the future view and the
 * card-name animations through open hooks, which default here to empty results or no-ops.
 */
package com.android.launcher.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.SpringForces
import com.android.common.config.AnimationConstant
import com.android.common.config.ConfigLogger
import com.android.common.util.AppFeatureUtils
import com.android.common.util.IconUtils
import com.android.launcher.guide.tabletupgrade.TabletUpgradeNewLayoutHelper
import com.android.launcher.layout.resizeframeanim.ItemResizeFrameAnimUtils
import com.android.launcher3.LauncherAppState
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.Utilities
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.CellAndSpan
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager

open class WrapCardViewContainerBase : WrapMultiSizeViewContainer {

    companion object {
        private const val TAG = "WrapCardViewContainerBase"
    }

    /**
     * Zero means "not yet set". `updateMinAndMaxSpan` folds each reported span into these four
     * fields, and `getSpanRange` returns them; the shown code never resets them.
     */
    private var mMinHSpan = 0
    private var mMaxHSpan = 0
    private var mMinVSpan = 0
    private var mMaxVSpan = 0
    /**
     * While true, `updateItemIconLayout` copies the background params' translation onto any scaled
     * multi-size view.
     */
    var isInConvertAnim = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attributeSet, defStyleAttr, defStyleRes)

    /**
     * Children that are not card views are ignored without logging. The drag-picture flag is set
     * before the base add and cleared in a runnable posted to the card, so it stays on until after
     * the current message has run.
     */
    override fun addContainer(child: View?) {
        if (child == null) {
            LogUtils.e(TAG, "addContainer child is null")
            return
        }
        val cardChild = child as? LauncherCardView
        cardChild?.let {
            it.setDrawPicForDrag(true)
            super.addContainer(it)
            it.post { it.setDrawPicForDrag(false) }
        }
    }

    /**
     * After the base applies the item info, the card span is copied into the cell layout params.
     * The parent container then re-measures the view so its measured size matches the new span.
     */
    override fun applyItemInfoToIconParams() {
        super.applyItemInfoToIconParams()
        val iconLayoutParams = itemView.layoutParams
        (iconLayoutParams as? CellLayoutLayoutParams)?.setSpanXY(
            curItemInfo().spanX,
            curItemInfo().spanY
        )
        (itemView.parent as? ShortcutAndWidgetContainer)?.measureChild(itemView)
    }

    /**
     * Returns true only when every supported morph size maps to 2x2, full-width x2 or full-width
     * x4. A null or empty size list also gives true, but a missing launcher gives false. For
     * example, with 5 columns the spans [2x2, 5x2] give true and [2x2, 2x1] give false.
     */
    override fun cardDoBlockAnim(): Boolean {
        val supportedSpans = ArrayList<CellAndSpan>()
        curCardView().supportedMorphSizeList?.forEach {
            supportedSpans.add(LauncherCardUtil.sizeToSpan(it))
        }
        if (launcher == null) {
            return false
        }
        var numColumns = LauncherAppState.getIDP(mContext).getNumColumns()
        // Layouts with fixed spans treat full width as 4 columns, so on such a layout [4x4] passes
        // even when the grid is wider.
        if (LauncherCardUtil.isFixedSpanXYByLayout(numColumns, LauncherAppState.getIDP(mContext).getNumRows())) {
            numColumns = 4
        }
        // block anim only when every supported size is 2x2, full-width x2 or full-width x4
        var doBlockAnim = true
        supportedSpans.forEach { span ->
            val isBlockSize = (span.spanX == 2 && span.spanY == 2) ||
                    (span.spanX == numColumns && span.spanY == 2) ||
                    (span.spanX == numColumns && span.spanY == 4)
            if (!isBlockSize) {
                doBlockAnim = false
            }
        }
        return doBlockAnim
    }

    override fun disableResizeFrame(): Boolean {
        return AppFeatureUtils.isResizeCardDisable() || TabletUpgradeNewLayoutHelper.isOldLayout()
    }

    /**
     * The frame is drawn to the canvas before the children, so the children paint over it.
     */
    override fun dispatchDraw(canvas: Canvas) {
        drawResizeFrame(canvas, launcher, curItemInfo(), this)
        super.dispatchDraw(canvas)
    }

    /**
     * Keeps the smallest and largest spans seen on each axis. For example, calls with (2,2), (4,2)
     * and (2,1) leave the minimum at 2x1 and the maximum at 4x2.
     */
    fun updateMinAndMaxSpan(spanX: Int, spanY: Int) {
        if (mMinHSpan == 0) {
            mMinHSpan = spanX
        } else if (mMinHSpan > spanX) {
            mMinHSpan = spanX
        }
        if (mMinVSpan == 0) {
            mMinVSpan = spanY
        } else if (mMinVSpan > spanY) {
            mMinVSpan = spanY
        }

        if (mMaxHSpan == 0) {
            mMaxHSpan = spanX
        } else if (mMaxHSpan < spanX) {
            mMaxHSpan = spanX
        }
        if (mMaxVSpan == 0) {
            mMaxVSpan = spanY
        } else if (mMaxVSpan < spanY) {
            mMaxVSpan = spanY
        }
    }

    /**
     * Packs the range as left = min horizontal, top = min vertical, right = max horizontal and
     * bottom = max vertical, not as pixel bounds.
     */
    override fun getSpanRange(): Rect = Rect(mMinHSpan, mMinVSpan, mMaxHSpan, mMaxVSpan)

    override fun drawHandleInView(): Boolean {
        return false
    }

    /**
     * The card screenshot is refreshed before the base removal runs. Afterwards focus returns to
     * the card, and the drag-picture flag set in `addContainer` is cleared on a posted runnable.
     */
    override fun removeContainer() {
        LauncherCardUtil.refreshLauncherCardScreenShot(curCardView())
        super.removeContainer()
        targetView.requestFocus()
        curCardView().post { curCardView().setDrawPicForDrag(false) }
    }

    /**
     * Only the card-name hook runs here; the base implementation is not called.
     */
    override fun removeResizeFrame() {
        animCardNameToShow()
    }

    /**
     * 2x1 cards pass true and, under the round or default-round icon radius settings, a radius
     * enlarged by 2dp. Every other size uses the given radius and false.
     */
    override fun getCardDragClipPath(
        itemRealFrame: Rect,
        radius: Float
    ): Path? {
        return if (curItemInfo().spanX == 2 && curItemInfo().spanY == 1) {
            LauncherCardUtil.getCardDragClipPath(
                if (IconUtils.isIconRadiusRound() || IconUtils.isOOSDefaultRoundRadius()) radius + Utilities.dpToPx(
                    2f
                ) else radius,
                itemRealFrame,
                true
            )
        } else {
            LauncherCardUtil.getCardDragClipPath(radius, itemRealFrame, false)
        }
    }

    /**
     * Returns 0 when there is no launcher. Otherwise the radius comes from the icon size, using
     * the 2x1 formula for 2x1 cards and the big folder or card formula for every other span.
     */
    override fun getItemRadius(): Float {
        ConfigLogger.logIntPair(curItemInfo().spanX, curItemInfo().spanY, "getItemRadius: spanX:", ", spanY:", TAG)

        val deviceProfile = launcher?.deviceProfile ?: return 0f
        return if (curItemInfo().spanX == 2 && curItemInfo().spanY == 1) {
            IconUtils.getOnePlusTwoCardRadius(context, deviceProfile.icon().iconSizePx)
        } else {
            IconUtils.getBigFolderOrCardRadius(context, deviceProfile.icon().iconSizePx)
        }
    }

    /**
     * The base call updates `mIsDraggingOrAnim` first. While dragging or animating, outline
     * clipping is off, the container is forced visible and card names are hidden; otherwise
     * clipping is restored and the names are shown again.
     */
    override fun onDragStateChange(isDragging: Boolean, hasAnimation: Boolean) {
        super.onDragStateChange(isDragging, hasAnimation)
        if (mIsDraggingOrAnim) {
            setClipToOutline(false)
            visibility = VISIBLE
            hideAllCardName()
        } else {
            setClipToOutline(true)
            animCardNameToShow()
        }
    }

    /**
     * Child cards return to rounded corners and the subclass drops extra size views before
     * clipping is restored and the base state is reset.
     */
    override fun resetState() {
        val count = this@WrapCardViewContainerBase.childCount
        for (i in 0 until count) {
            when (val view = this@WrapCardViewContainerBase.getChildAt(i)) {
                is LauncherCardView -> view.setUseRightAngleCard(false)
            }
        }
        this.removeOtherMultiSizeViewsIfNeed()
        setClipToOutline(true)
        super.resetState()
    }

    /**
     * Every time the container becomes visible, the stroke manager is pointed back at it.
     */
    override fun setVisibility(visible: Int) {
        super.setVisibility(visible)
        if (visible == VISIBLE) {
            mStrokeManager?.updateHostView(this)
        }
    }

    open fun animCardNameToShow() {}

    open fun removeOtherMultiSizeViewsIfNeed() {}

    /**
     * For each multi-size view, the reference size is the card config size for card views, looked
     * up by card type, or the map key otherwise. That size is converted to the card's natural size
     * minus padding. A non-positive width or height is only logged, which covers a null size, an
     * unknown span and a missing screen. Otherwise the scale is the background rect over the
     * natural size; for example, a 300px-wide rect over a 150px natural width gives scaleX 2.
     */
    override fun updateItemIconLayout(value: Float, params: ItemResizeFrameAnimUtils.LayoutParamType?) {
        super.updateItemIconLayout(value, params)
        getMultiSizeViewMap().forEach { (key, value) ->
            var viewInfo = value
            val sizeForCalculate = if (value is LauncherCardView) {
                val cardDesInfo = CardManager.getInstance().getCardConfigInfo(value.cardType)
                cardDesInfo?.size
            } else {
                key
            }
            val sizeParam = calculateMultiSizeViewChildParam(sizeForCalculate)
            val sizeParamFloat = sizeParam.map { it.toFloat() }.toFloatArray()
            if (sizeParamFloat[0] <= 0 || sizeParamFloat[1] <= 0) {
                LogUtils.i(
                    TAG,
                    "updateItemIconLayout sizeParam:${sizeParamFloat.contentToString()}, size:$sizeForCalculate, view:$viewInfo"
                )
            } else {
                updateItemIconPivot(viewInfo, sizeParamFloat)
                viewInfo.scaleX = mBgParamsRect.width() / sizeParamFloat[0]
                viewInfo.scaleY = mBgParamsRect.height() / sizeParamFloat[1]

                mBgParams?.let {
                    val bgParams = it
                    // During a convert animation, translation is copied only on an axis whose
                    // scale is not 1.
                    if (isInConvertAnim) {
                        if (viewInfo.scaleX != 1f) {
                            viewInfo.translationX = bgParams.tranX
                        }
                        if (viewInfo.scaleY != 1f) {
                            viewInfo.translationY = bgParams.tranY
                        }
                    }
                }
            }
        }
    }

    open fun updateItemIconPivot(view: View, sizeParam: FloatArray) {}

    /**
     * Returns span times cell size, without padding, or (0,0) for a null size, a missing screen or
     * an unknown span. For example, a 2x2 span with 200x220 cells gives 400x440.
     */
    fun calculateMultiSizeViewParam(cardSize: Int?): IntArray {
        if (cardSize == null) {
            return intArrayOf(0, 0)
        }
        val cardSpan = LauncherCardUtil.sizeToSpan(cardSize)
        val cellLayout = launcher?.workspace?.getScreenWithId(itemInfo.screenId)
            ?: return intArrayOf(0, 0)
        return if (cardSpan != null) {
            intArrayOf(
                cardSpan.spanX * cellLayout.cellWidth,
                cardSpan.spanY * cellLayout.cellHeight
            )
        } else {
            intArrayOf(0, 0)
        }
    }

    /**
     * Same as `calculateMultiSizeViewParam`, but the target card's padding is subtracted for every
     * view measured. For example, a 2-cell width of 200px each with 10px padding on both sides
     * gives 380.
     */
    fun calculateMultiSizeViewChildParam(cardSize: Int?): IntArray {
        if (cardSize == null) {
            return intArrayOf(0, 0)
        }
        val cardSpan = LauncherCardUtil.sizeToSpan(cardSize)
        val cellLayout = launcher?.workspace?.getScreenWithId(itemInfo.screenId)
        return if (cardSpan != null && cellLayout != null) {
            intArrayOf(
                cardSpan.spanX * cellLayout.cellWidth - curCardView().paddingLeft - curCardView().paddingRight,
                cardSpan.spanY * cellLayout.cellHeight - curCardView().paddingTop - curCardView().paddingBottom
            )
        } else {
            intArrayOf(0, 0)
        }
    }

    /**
     * The cast fails with an exception if the target view is not a `LauncherCardView`, so callers
     * depend on the container wrapping a card.
     */
    fun curCardView(): LauncherCardView {
        return targetView as LauncherCardView
    }

    fun curItemInfo(): LauncherCardInfo {
        return itemInfo as LauncherCardInfo
    }

    /**
     * The screen is looked up from the card view's own item info, while the span comes from
     * `curItemInfo`. When the screen is missing, or the card is a suggestion card without a
     * background, the card's content bounds are used instead of the padded span rect.
     */
    override fun getItemIconBounds(): Rect {
        val cellLayout = launcher?.workspace?.getScreenWithId(curCardView().itemInfo.screenId)
        return if (cellLayout != null && !curCardView().isSuggestCardNoBg) {
            Rect(
                curCardView().paddingLeft,
                curCardView().paddingTop,
                curItemInfo().spanX * cellLayout.cellWidth - curCardView().paddingRight,
                curItemInfo().spanY * cellLayout.cellHeight - curCardView().paddingBottom
            )
        } else {
            curCardView().cardContentBounds
        }
    }

    /**
     * The default is empty, so the multi-size loops in this class do nothing until a subclass
     * supplies views keyed by card size. A linked map keeps insertion order.
     */
    open fun getMultiSizeViewMap(): Map<Int, View> = linkedMapOf()

    open fun getViewSize(): Int {
        return -1
    }

    open fun loadOtherMultiSizeViewsIfNeed() {}

    open fun hideAllCardName() {}

    override fun getHostViewInfo(): ItemInfo {
        return curItemInfo()
    }

    /**
     * Nothing is added beyond the base call when there is no animation set or before
     * `mIsFinishSwitch` is true. Each other-size view targets 0 if `isFutureView` says it is the
     * future view and 1 otherwise. In the current log line, that target is logged next to the
     * view's alpha.
     */
    override fun doPreviewPositionChangeAnim(
        toSpanX: Int,
        toSpanY: Int,
        velocityX: Float,
        velocityY: Float,
        isDoBlockAnim: Boolean,
        springAnimationSet: ResizeSpringAnimationSet?
    ) {
        super.doPreviewPositionChangeAnim(
            toSpanX,
            toSpanY,
            velocityX,
            velocityY,
            isDoBlockAnim,
            springAnimationSet
        )

        if (springAnimationSet == null) {
            return
        }
        if (!mIsFinishSwitch) {
            return
        }
        val otherMultiSizeViewMap = getMultiSizeViewMap()
        // With block animation, an existing entry under key + "CARD" is restarted toward the
        // target. If there is none, a new spring animation built with response 0.2 is added under
        // that key. This path's key format differs from the "CARD" + key tag used below.
        if (isDoBlockAnim) {
            otherMultiSizeViewMap.forEach { (key, value) ->
                (value as? LauncherCardView)?.cardType
                val cardAnimKey = key.toString() + "CARD"
                if (springAnimationSet.animations.containsKey(cardAnimKey)) {
                    val cardAnim = springAnimationSet.animations[cardAnimKey]
                    springAnimationSet.restartAnimToFinalPosition(
                        cardAnim,
                        if (isFutureView(key)) 0f else 1f
                    )
                    if (isFutureView(key) || cardAnim?.q() == true) {
                        cardAnim?.u()
                    }
                } else {
                    val spring = SpringForces.withBounceAndResponse(0f, 0.2f)
                    spring.i = if (isFutureView(key)) 0f else 1f
                    val cardAnim = COUISpringAnimation(
                        value,
                        COUIDynamicAnimation.z
                    )
                    cardAnim.A = spring
                    cardAnim.d = value.alpha
                    cardAnim.e = true
                    springAnimationSet.addAnimToFinalPosition(
                        cardAnim,
                        cardAnimKey,
                        if (isFutureView(key)) 0f else 1f
                    )
                    if (isFutureView(key) || cardAnim.q() == true) {
                        cardAnim.u()
                    }
                }
            }
        } else {
            // Without block animation, every view gets a fresh spring animation with response
            // 0.35, tagged "CARD" + key, whatever the set already holds.
            otherMultiSizeViewMap.forEach { (key, value) ->
                val begin = value.alpha
                val end = if (isFutureView(key)) 0f else 1f
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "doPreviewPositionChangeAnim startAlpha:$begin, " +
                                "final:$end, " +
                                "toSpanX:$toSpanX, " +
                                "toSpanY:$toSpanY" +
                                ",view:$value, view tag:${value.getTag(50331648)}"
                    )
                }
                val spring = SpringForces.withBounceAndResponse(0f, 0.35f)
                spring.i = end

                val cardAnim = COUISpringAnimation(
                    value,
                    COUIDynamicAnimation.z
                )
                cardAnim.A = spring
                cardAnim.d = value.alpha
                cardAnim.e = true
                springAnimationSet.addAnimationWithTag(cardAnim, "CARD$key")
            }
        }
    }

    /**
     * With this default, no view is treated as the future view, so every other-size view targets
     * 1.
     */
    open fun isFutureView(key: Int): Boolean {
        return false
    }

    /**
     * `View.animate()` returns the same animator for a view, so the cancel stops any running name
     * fade before the 120ms fade-in starts. A card without a name view is skipped.
     */
    fun animCardNameToShow(view: LauncherCardView) {
        // cancel
        val animator1 = view.cardName?.animate()
        animator1?.cancel()
        // anim to show
        val animator = view.cardName?.animate()
        animator?.apply {
            setDuration(120)
            setStartDelay(0)
            setInterpolator(AnimationConstant.PATH_INTERPOLATOR_2)
            alpha(1f)
            start()
        }
    }

    /**
     * When the frame attaches, outline clipping is turned off and the subclass loads its
     * other-size views; detaching changes nothing here.
     */
    override fun notifyFrameAttachedToWindow(isFrameAttachedToWindow: Boolean) {
        super.notifyFrameAttachedToWindow(isFrameAttachedToWindow)
        if (isFrameAttachedToWindow) {
            setClipToOutline(false)
            loadOtherMultiSizeViewsIfNeed()
        }
    }

    override fun shouldDrawResizeFrame(): Boolean {
        return true
    }

    open fun getFutureView(): View? {
        return null
    }

    open fun getAllViews(): List<View> = arrayListOf()

    /**
     * When `start` is true, the current card and the future view get alpha 1, other views keep
     * their alpha, and the names of all cards except the current one are hidden. When `start` is
     * false, the future view gets 1 and every other view gets 0. For example, with current card A,
     * future view B and another view C, a start call gives A 1, B 1 and C unchanged, and an end
     * call gives A 0, B 1 and C 0.
     */
    fun resetMultiSizeAlpha(start: Boolean) {
        val allViews = getAllViews()
        val futureView = getFutureView()
        allViews.forEach { view ->
            view.run {
                alpha = if (start && (view == curCardView() || view == futureView)) {
                    1f
                } else if (!start && view == futureView) {
                    1f
                } else {
                    if (start) {
                        view.alpha
                    } else {
                        0f
                    }
                }
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "resetMultiSizeAlpha start:$start, alpha:$alpha, view:$view,view tag:${
                            view.getTag(50331648)
                        }"
                    )
                }
                if (start && view != curCardView()) {
                    (view as? LauncherCardView)?.cardName?.alpha = 0f
                }
                // At the end of a finished switch, each view's pivot is moved back to its centre.
                if (!start && mIsFinishSwitch) {
                    pivotX = view.width / 2f
                    pivotY = view.height / 2f
                }
            }
        }
    }
}
