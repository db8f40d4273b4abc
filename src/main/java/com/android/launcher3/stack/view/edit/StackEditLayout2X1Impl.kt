/*
 * Computes the edit-mode layout of a stack of 2x1 items: per-layer scale, vertical offset, alpha,
 * shadow and mask values, the drag bounds, the delete-view offsets and the background area. init()
 * must run before the getters. It fills the scale table and its interpolator inputs first, then
 * builds the offset table from those scales, then sets the flat-state scale and sizes from the
 * first scale. The normal-state getters take a signed layer relative to the centre item and a
 * progress. They interpolate between two adjacent interpolator-input entries and map the result
 * back, through the decelerate interpolator, onto the real scale or offset table.
 */
package com.android.launcher3.stack.view.edit

import android.graphics.RectF
import clamping.FloatMath
import com.android.common.LauncherApplication
import com.android.launcher.ViewLogHelper
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.edit.StackEditLayout.Companion.OutOfRectType
import com.android.launcher3.stack.view.edit.StackEditLayout.Companion.sStackEditDecelerateInterpolator
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import rounding.AlphaRounder

/**
 * mValidSize's first entry, when present, is the width the stack may use; otherwise the size
 * util's screen width is used. mItemWidth and mItemHeight are unscaled item sizes that every scale
 * in the tables multiplies.
 */
class StackEditLayout2X1Impl(override val mValidSize: IntArray?, override val mParentHeight: Int,
                             override val mItemHeight: Int,
                             override val mItemWidth: Int) : StackEditLayout {
    override val mStackEditSizeUtil = StackEditSizeUtil(StackEditView.StackType.TYPE_2X1)

    override var mDraggingScale = 0f

    override var mScaleInFlatState = 0f

    /**
     * Ratio of the size util's item height to mItemHeight, folded into every entry of mScaleList.
     */
    override val mScreenScale = mStackEditSizeUtil.itemHeight / mItemHeight.toFloat()

    /**
     * Layers run from -4 to 5 around the centre item (layer 0); every getter returns end values
     * for layers outside this range.
     */
    override val mMinLayer: Int = -4

    override val mMaxLayer: Int = 5

    /**
     * getTranslationYInNormalState interpolates positive layers only up to mMaxAbsoluteLayer + 1,
     * the last offset entry.
     */
    override val mMaxAbsoluteLayer: Int = 3

    override val mRevisionAbsoluteLayer: Int = 2

    override var mItemHeightInFlatState: Int = 0

    /**
     * Six scales indexed by |layer|, so layers -4 to 5 all land on a valid pair index / index + 1.
     */
    override var mScaleList: ArrayList<Float> = arrayListOf(0f, 0f, 0f, 0f, 0f, 0f)

    override var mScaleInterpolatorInputList: ArrayList<Float> = arrayListOf(0f, 0f, 0f, 0f, 0f, 0f)

    /**
     * Five entries, one per offset in mLayerTranslationYList; rebuilt together with it in
     * initTranslationYList.
     */
    override var mLayerTranslationYInterpolatorInputList: ArrayList<Float> = arrayListOf(0f, 0f, 0f, 0f, 0f)

    override var mLayerTranslationYList: ArrayList<Float> = arrayListOf(0f, 0f, 0f, 0f, 0f)

    /**
     * initScaleList may shrink this in place to fit the target width, so a repeated call starts
     * from the reduced value.
     */
    override var mBaseScale = 1.4f

    /**
     * Each layer past layer 1 is this factor smaller than the one before it.
     */
    override var mScaleFactor = 0.95f

    override var mDeleteViewScale = 1.0f

    init {
        Stack.isTabletOrInHalfScreenMode()
    }

    /**
     * Builds layer centre offsets. Layers 1 and 2 each sit a gap of getVdp(8) below the previous
     * layer's bottom edge. Layers 3 and 4 sit behind layer 2, so their bottom edges show 2/3 and
     * all of height1 below it. Example, with height 100 scaled by [1, 1, 0.95, 0.9025, 0.857] and
     * g = getVdp(8): list[1] = g + 100, list[2] = 2g + 197.5, list[3] ≈ 2g + 266.5, list[4] ≈ 2g +
     * 302.1.
     */
    private fun calculateTranslationYList(scaleList: List<Float>): ArrayList<Float> {
        return mStackEditSizeUtil.run {
            val list = arrayListOf(0f, 0f, 0f, 0f, 0f)
            val height0 = scaleList[0] * mItemHeight
            val height1 = scaleList[1] * mItemHeight
            val height2 = scaleList[2] * mItemHeight
            val height3 = scaleList[3] * mItemHeight
            val height4 = scaleList[4] * mItemHeight
            list[0] = 0f
            list[1] = getVdp(8) + (height0 / 2 + list[0]) + height1 / 2
            list[2] = getVdp(8) + (list[1] + height1 / 2) + height2 / 2
            // Places layer 3 so its bottom edge lies two thirds of height1 below layer 2's bottom
            // edge.
            list[3] = height1 / 3 * 2 + (list[2] + height2 / 2) - height3 / 2
            // Places layer 4's bottom edge a full height1 below layer 2's bottom edge.
            list[4] = list[2] + height2 / 2 + height1 - height4 / 2
            list
        }
    }

    /**
     * 获取第一个视觉层的 viewIndex
     */
    override fun getFirstLayerViewIndex(centerLayerViewIndex: Int): Int {
        // Example: a centre of 2 gives max(-2, 0) = 0; a centre of 10 gives 6.
        return max(centerLayerViewIndex + mMinLayer, 0)
    }

    /**
     * 获取最后一个视觉层的 viewIndex
     */
    override fun getLastLayerViewIndex(centerLayerViewIndex: Int, childCount: Int): Int {
        // Example: a centre of 2 with 5 children gives min(7, 4) = 4.
        return min(centerLayerViewIndex + mMaxLayer, childCount - 1)
    }

    /**
     * Turns a table into the interpolator inputs the normal-state getters interpolate over. Each
     * entry becomes a progress from getProgress, using the first entry and the first-to-last span.
     * The first progress is mapped through the decelerate interpolator's getInverse. The nested
     * chain calls handle the rest.
     */
    override fun getInterpolatorInputList(list: ArrayList<Float>): ArrayList<Float> {
        var inputList: ArrayList<Float> = arrayListOf()
        // `when` compares with ArrayList equality, so the branch is picked by content. The 5-entry
        // offset table and the 6-entry scale table can never match each other. A list matching
        // neither table yields an empty list.
        when (list) {
            mLayerTranslationYList -> {
                inputList = arrayListOf(0f, 0f, 0f, 0f, 0f)
                val range = list[4] - list[0]
                val yInput0 = InterpolatorMath.getProgress(list[0], list[0], range)
                val yInput1 = InterpolatorMath.getProgress(list[0], list[1], range)
                val yInput2 = InterpolatorMath.getProgress(list[0], list[2], range)
                val yInput3 = InterpolatorMath.getProgress(list[0], list[3], range)
                val yInput4 = InterpolatorMath.getProgress(list[0], list[4], range)
                inputList[0] = sStackEditDecelerateInterpolator.getInverse(yInput0)
                // The innermost chain call handles index 1 and the outermost handles index n-2,
                // each paired with the next raw progress. The outermost result is stored in the
                // last slot.
                inputList[4] = InterpolatorInputChain.chain(inputList, 3,
                        InterpolatorInputChain.chain(inputList, 2,
                                InterpolatorInputChain.chain(inputList, 1,
                                        sStackEditDecelerateInterpolator.getInverse(yInput1),
                                        StackEditLayout.Companion, yInput2),
                                StackEditLayout.Companion, yInput3),
                        StackEditLayout.Companion, yInput4)
            }
            this.mScaleList -> {
                inputList = arrayListOf(0f, 0f, 0f, 0f, 0f, 0f)
                val range = list[5] - list[0]
                val scaleInput0 = InterpolatorMath.getProgress(list[0], list[0], range)
                val scaleInput1 = InterpolatorMath.getProgress(list[0], list[1], range)
                val scaleInput2 = InterpolatorMath.getProgress(list[0], list[2], range)
                val scaleInput3 = InterpolatorMath.getProgress(list[0], list[3], range)
                val scaleInput4 = InterpolatorMath.getProgress(list[0], list[4], range)
                val scaleInput5 = InterpolatorMath.getProgress(list[0], list[5], range)
                inputList[0] = sStackEditDecelerateInterpolator.getInverse(scaleInput0)
                inputList[5] = InterpolatorInputChain.chain(inputList, 4,
                        InterpolatorInputChain.chain(inputList, 3,
                                InterpolatorInputChain.chain(inputList, 2,
                                        InterpolatorInputChain.chain(inputList, 1,
                                                sStackEditDecelerateInterpolator.getInverse(scaleInput1),
                                                StackEditLayout.Companion, scaleInput2),
                                        StackEditLayout.Companion, scaleInput3),
                                StackEditLayout.Companion, scaleInput4),
                        StackEditLayout.Companion, scaleInput5)
            }
        }
        return inputList
    }

    /**
     * The scale table must be filled before the offset table, because calculateTranslationYList
     * reads the scales.
     */
    override fun init() {
        initScaleList()
        initTranslationYList()

        // The flat state uses the scale of layers 0 and 1, which initScaleList sets to the same
        // value.
        mScaleInFlatState = mScaleList[0]
        mItemHeightInFlatState = AlphaRounder.round(mScaleInFlatState * mItemHeight)
        // A dragged item is drawn 20% larger than a flat item.
        mDraggingScale = mScaleInFlatState * 1.2f
        // The delete-view scale is derived from how much of the flat item height, minus getVdp(8),
        // a getVdp(48) unit covers, passed through FloatMath.clampFloat with 1.0f.
        // getDeleteViewPhase1TransX uses it.
        mDeleteViewScale = FloatMath.clampFloat(
                (mItemHeightInFlatState - mStackEditSizeUtil.getVdp(8)) / mStackEditSizeUtil.getVdp(48), 1.0f)
    }

    override fun initTranslationYList() {
        mLayerTranslationYList = calculateTranslationYList(mScaleList)
        mLayerTranslationYInterpolatorInputList = getInterpolatorInputList(mLayerTranslationYList)
    }

    /**
     * Example: item width 200, mScreenScale 1 and target width 240 give 1.4 × 200 = 280, which is
     * over 240, so mBaseScale becomes 1.4 × 240/280 = 1.2. The scales are then 1.2, 1.2, 1.14,
     * 1.083, 1.029, 0.977.
     */
    override fun initScaleList() {
        mStackEditSizeUtil.run {
            // Falls back to the screen width when mValidSize is null or empty.
            val maxWidth = mValidSize?.getOrNull(0) ?: mScreenWidth
            val targetWidth = maxWidth - getVdp(40) * 2
            // A zero target width skips the shrink and leaves mBaseScale as it is.
            if (targetWidth != 0f) {
                if (mBaseScale * mItemWidth * mScreenScale > targetWidth) {
                    mBaseScale *= ((targetWidth / (mBaseScale * mItemWidth * mScreenScale)))
                }
            }
            // Indices 0 and 1 share the base scale, and index i ≥ 2 is reduced by
            // mScaleFactor^(i-1). The table therefore never grows with depth while mScaleFactor
            // stays below 1.
            for (index in mScaleList.indices) {
                mScaleList[index] = when (index) {
                    0, 1 -> mBaseScale * mScreenScale
                    else -> mBaseScale * mScreenScale * mScaleFactor.pow(index - 1)
                }
            }
            // Must follow the loop, because the inputs are derived from the scales just written.
            mScaleInterpolatorInputList = getInterpolatorInputList(mScaleList)
        }
    }

    /**
     * 获取非原始缩放的y轴移动距离
     */
    override fun getTranslationYInNormalState(layer: Int, progress: Float): Float {
        // Negative layers get negative (upward) offsets and positive layers get positive ones;
        // layers beyond the range are pinned to ±mLayerTranslationYList[4].
        val index = abs(layer)
        return when {
            layer > mMaxLayer -> mLayerTranslationYList[4]
            layer < mMinLayer -> -mLayerTranslationYList[4]
            else -> when (layer) {
                -4 -> -mLayerTranslationYList[4]
                in -3..0 -> {
                    // For layers -3 to 0, progress moves the point from input[|layer|] toward
                    // input[|layer|+1]. Layer 0 with negative progress uses |progress|, so -0.5
                    // moves it as far as 0.5 does.
                    val value = mLayerTranslationYInterpolatorInputList[index] +
                            (mLayerTranslationYInterpolatorInputList[index + 1] -
                                    mLayerTranslationYInterpolatorInputList[index]) *
                            if (layer == 0 && progress < 0) abs(progress) else progress
                    // Layer 0 pulled with negative progress moves downward; every other case in
                    // this branch goes upward. Example: layer -1 at progress 0.5 lands between
                    // list[1] and list[2] and is negated.
                    val sign = if (layer == 0 && progress < 0) 1f else -1f
                    val translationY = mLayerTranslationYInterpolatorInputList[index]
                    val next = mLayerTranslationYInterpolatorInputList[index + 1]
                    sign * Utilities.mapToRange(value, translationY, next, mLayerTranslationYList[index],
                            mLayerTranslationYList[index + 1], sStackEditDecelerateInterpolator)
                }
                in 1..mMaxAbsoluteLayer + 1 -> {
                    // Layer 4 cannot move further down, so negative progress keeps it at the last
                    // offset.
                    val translationY = if (progress < 0 && layer == mMaxAbsoluteLayer + 1) {
                        mLayerTranslationYList[4]
                    } else {
                        val value: Float
                        val subtractIndex: Int
                        val addIndex: Int
                        // With negative progress a positive layer moves down from slot |layer|
                        // toward |layer|+1, scaled by |progress|. Example: layer 2 at -0.5 lands
                        // halfway between input[2] and input[3], then maps between list[2] and
                        // list[3].
                        if (progress < 0) {
                            subtractIndex = abs(layer)
                            addIndex = abs(layer) + 1
                            value = mLayerTranslationYInterpolatorInputList[subtractIndex] +
                                    (mLayerTranslationYInterpolatorInputList[addIndex] -
                                            mLayerTranslationYInterpolatorInputList[subtractIndex]) *
                                    abs(progress)
                        } else {
                            // With non-negative progress a positive layer interpolates between
                            // slot |layer|-1 and |layer|, sliding up toward the previous layer's
                            // place.
                            subtractIndex = abs(layer) - 1
                            addIndex = abs(layer)
                            value = ViewLogHelper.lerp(
                                    1, progress,
                                    mLayerTranslationYInterpolatorInputList[
                                            addIndex]
                                            - mLayerTranslationYInterpolatorInputList[subtractIndex],
                                    mLayerTranslationYInterpolatorInputList[subtractIndex])
                        }
                        Utilities.mapToRange(value, mLayerTranslationYInterpolatorInputList[subtractIndex],
                                mLayerTranslationYInterpolatorInputList[addIndex],
                                mLayerTranslationYList[subtractIndex],
                                mLayerTranslationYList[addIndex], sStackEditDecelerateInterpolator)
                    }
                    translationY
                }
                5 -> mLayerTranslationYList[4]
                else -> 0f
            }
        }
    }

    /**
     * The horizontal test comes first, so a point outside both ways reports
     * OUT_OF_RECT_HORIZONTAL. The band is half the flat item width plus getHdp(32) on each side of
     * centerX. The vertical band is topTransY..bottomTransY, shifted down by half the screen
     * height.
     */
    override fun isOutOfDragRect(x: Float, y: Float, topTransY: Float,
                                 bottomTransY: Float,
                                 centerX: Float): OutOfRectType {
        return mStackEditSizeUtil.run {
            if (x < centerX - (mItemWidth * mScaleInFlatState / 2f + getHdp(32)) ||
                    x > centerX + (mItemWidth * mScaleInFlatState / 2f +
                            getHdp(32))) {
                OutOfRectType.OUT_OF_RECT_HORIZONTAL
            } else if (y < topTransY + mScreenHeight / 2f || y > bottomTransY + mScreenHeight / 2f) {
                OutOfRectType.OUT_OF_RECT_VERTICAL
            } else {
                OutOfRectType.IN_RECT
            }
        }
    }

    /**
     * 拖动item
     * 第一阶段
     */
    override fun getDeleteViewPhase1TransX(view: StackEditContainerView): Float {
        // Half the delete view's scaled width (48 × mDeleteViewScale / 2), plus a fixed 112 on
        // tablets or 100 otherwise, converted by getHdp.
        return if (Stack.isTablet()) {
            mStackEditSizeUtil.getHdp(48 * mDeleteViewScale / 2 + 112)
        } else {
            mStackEditSizeUtil.getHdp(48 * mDeleteViewScale / 2 + 100)
        }
    }

    /**
     * The result is never positive. Example: a view 300 wide at scaleX 1 gives -|150 - getHdp(40)|
     * on a phone.
     */
    override fun getDeleteItemViewPhase1TransX(view: StackEditContainerView): Float {
        return mStackEditSizeUtil.run {
            val widthHalf = if (Stack.isTablet()) {
                getHdp(52)
            } else {
                getHdp(40)
            }
            -abs(view.width * view.scaleX / 2 - widthHalf)
        }
    }

    /**
     * 第二阶段
     */
    override fun getDeleteViewPhase2TransX(view: StackEditContainerView): Float {
        // Fixed offset for the second phase: 88 on tablets, 76 otherwise, converted by getHdp.
        return if (Stack.isTablet()) {
            mStackEditSizeUtil.getHdp(88)
        } else {
            mStackEditSizeUtil.getHdp(76)
        }
    }

    /**
     * Only the edge layers fade. With progress 0.3, layer -4 gets 0.7 and layer 5 gets 0.3. Layer
     * 4 fades only under negative progress: -0.3 gives 0.7. Layers out of range are invisible.
     */
    override fun getAlphaInNormalState(layer: Int, progress: Float): Float {
        return when {
            layer <= mMaxLayer && layer >= mMinLayer ->
                when (layer) {
                    -4 -> {
                        1 - progress
                    }
                    4 -> {
                        if (progress < 0) {
                            1 + progress
                        } else {
                            1f
                        }
                    }
                    5 -> {
                        progress
                    }
                    else -> 1f
                }
            else -> 0f
        }
    }

    override fun getShadowAlpha(layer: Int, progress: Float): Float {
        // Negative progress is shifted by one, so -0.25 is treated as 0.75 and all layers read
        // from the same 0..1 scale.
        val adjustedProgress = if (progress >= 0) progress else progress + 1
        return when {
            layer <= mMaxLayer && layer >= mMinLayer -> {
                when (layer) {
                    -4 -> {
                        1 - adjustedProgress
                    }
                    -3, -2, -1, 2, 3, 4 -> {
                        1f
                    }
                    // Layers 0 and 1 follow a V: 1 at progress 0, 0 at 0.5, back to 1 at 1. For
                    // example, 0.25 and 0.75 both give 0.5.
                    0, 1 -> {
                        if (adjustedProgress < 0.5f) {
                            1 + (-adjustedProgress) * 2
                        } else {
                            adjustedProgress * 2 - 1
                        }
                    }
                    else -> {
                        adjustedProgress
                    }
                }
            }
            else -> 0f
        }
    }

    /**
     * The mask darkens with depth, from 0 at the centre through 0.1 to 0.16 at the edges. Every
     * branch adds 0.1 while dragging. 0.059999995f is the float gap between 0.16 and 0.1.
     */
    override fun getMaskAlpha(layer: Int, progress: Float, isInDragging: Boolean): Float {
        return when (layer) {
            -4, -3 -> {
                val value = 0.16f
                if (isInDragging) value + 0.1f else value
            }
            -2 -> {
                // Layer -2 goes from 0.1 at progress 0 to 0.16 at progress 1.
                val value = 0.1f + progress * 0.059999995f
                if (isInDragging) value + 0.1f else value
            }
            -1 -> {
                val value = 0.1f * progress
                if (isInDragging) value + 0.1f else value
            }
            0 -> {
                val value = 0f
                if (isInDragging) value + 0.1f else value
            }
            1 -> {
                // Layer 1 darkens only when pulled down: progress -1 gives 0.1, and any
                // non-negative progress gives 0.
                val value = if (progress < 0) {
                    0.1f * abs(progress)
                } else {
                    0f
                }
                if (isInDragging) value + 0.1f else value
            }
            2 -> {
                val value = if (progress < 0) {
                    0.1f + abs(progress) * 0.059999995f
                } else {
                    (1 - progress) * 0.1f
                }
                if (isInDragging) value + 0.1f else value
            }
            3 -> {
                val value = ViewLogHelper.lerp(1, progress, 0.059999995f, 0.1f)
                if (isInDragging) value + 0.1f else value
            }
            4, 5 -> {
                val value = 0.16f
                if (isInDragging) value + 0.1f else value
            }
            else -> {
                val value = 0f
                if (isInDragging) value + 0.1f else value
            }
        }
    }

    /**
     * Example: layer 2 gives 0.95² = 0.9025; negative layers give values above 1.
     */
    override fun getOriginalScale(layer: Int): Float {
        return mScaleFactor.pow(layer)
    }

    /**
     * The layer terms cancel, so the result is -(index - translationY / (h + distance)) × h, with
     * h = mItemHeightInFlatState. Example: h 100, index 3 and translationY = 2 × (100 + distance)
     * give -100.
     */
    override fun getTotalOffsetInFlatState(layer: Int, index: Int, translationY: Float): Float {
        val distance = if (Stack.isTabletOrInHalfScreenMode()) mStackEditSizeUtil.getVdp(8)
        else mStackEditSizeUtil.getVdp(16)
        return -(index - layer +
                (layer - translationY / (mItemHeightInFlatState + distance))) *
                mItemHeightInFlatState
    }

    /**
     * 获取平铺状态下 layer 的 translationY
     */
    override fun getTranslationYInFlatState(layer: Int, progress: Float): Float {
        // Flat items are spaced by a scaled item height plus a padding from resources, so the
        // offset grows linearly with (layer - progress).
        val distance = if (Stack.isTabletOrInHalfScreenMode()) {
            LauncherApplication.getAppContext().resources.getDimension(R.dimen.stack_edit_layer_padding_tablet)
        } else {
            LauncherApplication.getAppContext().resources.getDimension(R.dimen.stack_edit_layer_padding_phone)
        }
        // Example: layer 2, progress 0.5, item height 100, flat scale 1.2 and padding 16 give 1.5
        // × (120 + 16) = 204.
        return (layer - progress) * mItemHeight * mScaleInFlatState + distance * (layer - progress)
    }

    /**
     * Without a page index the area is the screen inset by getVdp(44) top and bottom and by 10% of
     * the width on each side. Tablets in landscape use 20%. With a page index it is one half of a
     * two-page spread.
     */
    override fun getBackgroundRectF(originalCenterX: Float,
                                    pageIndex: Int?): Pair<Stack.StackValidPosition, RectF> {
        run {
            val rect = RectF()
            val radius = mStackEditSizeUtil.getVdp(44)
            // On tablets the rect is shifted by half the screen width minus originalCenterX, so it
            // follows the stack's own centre. Phones keep it unshifted.
            if (pageIndex == null) {
                val isTablet = Stack.isTablet()
                val inLandscape = Stack.isDeviceInLandscape()
                val centerX = if (isTablet) {
                    mStackEditSizeUtil.mScreenWidth / 2f - originalCenterX
                } else {
                    0f
                }
                // Tablets in portrait lose (height - width) / 2 at the top and at the bottom.
                val heightOffset = if (isTablet && !inLandscape) {
                    (mStackEditSizeUtil.mScreenHeight - mStackEditSizeUtil.mScreenWidth) / 2f
                } else {
                    0f
                }
                // Example: a phone 1080 wide gets horizontal bounds 108 and 972.
                val scale = when {
                    isTablet && inLandscape -> {
                        0.2f
                    }
                    else -> {
                        0.1f
                    }
                }
                val horizontalInset = mStackEditSizeUtil.mScreenWidth * scale
                val leftBound = horizontalInset - centerX
                val rightBound = mStackEditSizeUtil.mScreenWidth - horizontalInset - centerX
                rect.set(leftBound,
                        radius + heightOffset,
                        rightBound,
                        mStackEditSizeUtil.mScreenHeight - radius - heightOffset)
                return Pair(if (isTablet) Stack.StackValidPosition.TABLET else Stack.StackValidPosition.CENTER, rect)
            } else {
                // Even pages span 0.075W to 0.425W and odd pages span 0.575W to 0.925W, so both
                // halves are 0.35W wide.
                val isLeftPage = pageIndex % 2 == 0
                val leftBound = if (isLeftPage) {
                    mStackEditSizeUtil.mScreenWidth * 0.075f
                } else {
                    mStackEditSizeUtil.mScreenWidth * 0.575f
                }
                val rightInset = if (isLeftPage) {
                    mStackEditSizeUtil.mScreenWidth * 0.575f
                } else {
                    0.075f * mStackEditSizeUtil.mScreenWidth
                }
                rect.set(leftBound,
                        radius,
                        mStackEditSizeUtil.mScreenWidth - rightInset,
                        mStackEditSizeUtil.mScreenHeight - radius)
                return Pair(if (isLeftPage) Stack.StackValidPosition.LEFT_SCREEN
                else Stack.StackValidPosition.RIGHT_SCREEN, rect)
            }
        }
    }

    /**
     * Half the screen height, the point where the acceleration range ends.
     */
    override val accelerateEndTranslationY: Float
        get() = mStackEditSizeUtil.mScreenHeight / 2f

    /**
     * The acceleration range starts getVdp(90) before its end.
     */
    override val accelerateStartTranslationY: Float
        get() = accelerateEndTranslationY - mStackEditSizeUtil.getVdp(90)

    /**
     * Same pair selection as getTranslationYInNormalState, but unsigned and over the six-entry
     * scale table. Layers beyond the range take the smallest table value, mScaleList[5].
     */
    override fun getScaleInNormalState(layer: Int, progress: Float): Float {
        val index = abs(layer)
        return when {
            // Layers outside -4..5 take mScaleList[5], the last and smallest scale.
            layer > mMaxLayer || layer < mMinLayer -> {
                mScaleList[5]
            }
            else -> {
                when (layer) {
                    in -4..0 -> {
                        // Layer -4 reads index 4 and index 5, both valid in the six-entry table.
                        // Layer 0 with negative progress uses |progress| between slots 0 and 1.
                        // Those two slots hold equal scales, so the result stays at mScaleList[0].
                        val value = mScaleInterpolatorInputList[index] + (mScaleInterpolatorInputList[index + 1] -
                                mScaleInterpolatorInputList[index]) *
                                if (layer == 0 && progress < 0) {
                                    abs(progress)
                                } else {
                                    progress
                                }
                        Utilities.mapToRange(value, mScaleInterpolatorInputList[index],
                                mScaleInterpolatorInputList[index + 1], mScaleList[index],
                                mScaleList[index + 1], sStackEditDecelerateInterpolator)
                    }
                    in 1..mMaxLayer -> {
                        // Layer 5 is already the farthest layer, so negative progress holds it at
                        // the smallest scale.
                        if (progress < 0 && layer == mMaxLayer) {
                            mScaleList[5]
                        } else {
                            val value: Float
                            val subtractIndex: Int
                            val addIndex: Int
                            // Example: layer 2 at progress -0.5 lands halfway between input[2] and
                            // input[3]. Mapped back, that gives a scale between 1.14 and 1.083 in
                            // the table above.
                            if (progress < 0) {
                                subtractIndex = abs(layer)
                                addIndex = abs(layer) + 1
                                value = mScaleInterpolatorInputList[subtractIndex] +
                                        (mScaleInterpolatorInputList[addIndex] -
                                                mScaleInterpolatorInputList[subtractIndex]) *
                                        abs(progress)
                            } else {
                                // With non-negative progress, a layer grows toward the scale of
                                // layer |layer|-1. Layer 5 uses slots 4 and 5.
                                subtractIndex = abs(layer) - 1
                                addIndex = abs(layer)
                                value = ViewLogHelper.lerp(
                                        1, progress,
                                        mScaleInterpolatorInputList[addIndex]
                                                -
                                                mScaleInterpolatorInputList[subtractIndex],
                                        mScaleInterpolatorInputList[subtractIndex])
                            }
                            Utilities.mapToRange(value, mScaleInterpolatorInputList[subtractIndex],
                                    mScaleInterpolatorInputList[addIndex], mScaleList[subtractIndex],
                                    mScaleList[addIndex], sStackEditDecelerateInterpolator)
                        }
                    }
                    else -> {
                        1f
                    }
                }
            }
        }
    }
}
