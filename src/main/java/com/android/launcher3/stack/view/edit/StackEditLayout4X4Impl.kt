/*
 * Computes the per-layer geometry for editing a 4x4 stack: scale, vertical offset, mask, fade and
 * shadow alpha for each layer, plus delete-animation offsets, the background bounds and the drag
 * hit area. init builds the layer scales first, then the vertical offsets from those scales, then
 * the flat-state scale, so that order matters. Each offset list gets a parallel list of
 * decelerate-interpolator inputs. The normal-state getters blend adjacent entries of both lists by
 * a signed scroll progress, so a layer eases toward its neighbour's size and position.
 */
package com.android.launcher3.stack.view.edit

import android.graphics.RectF
import com.android.common.LauncherApplication
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.Stack.StackValidPosition
import com.android.launcher3.stack.view.edit.StackEditLayout.Companion.OutOfRectType
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Layers run from mMinLayer to mMaxLayer; the normal-state getters index both lists by the layer's
 * absolute value, so layer -1 and layer 1 share entries.
 */
class StackEditLayout4X4Impl(override val mValidSize: IntArray?,
                             override val mParentHeight: Int,
                             override val mItemHeight: Int,
                             override val mItemWidth: Int) : StackEditLayout {
    override val mStackEditSizeUtil = StackEditSizeUtil(StackEditView.StackType.TYPE_4X4)
    /**
     * Ratio of the size util's reference item height to the real item height, so a taller real
     * item gets a smaller factor.
     */
    override val mScreenScale = mStackEditSizeUtil.getItemHeight().toFloat() / mItemHeight
    /**
     * Together with mMaxLayer this bounds the layers that have their own branches in the alpha,
     * scale and translation getters.
     */
    override val mMinLayer: Int = -2
    override val mMaxLayer: Int = 3
    override val mMaxAbsoluteLayer: Int = 1
    override val mRevisionAbsoluteLayer = 1

    /**
     * One entry per layer distance 0..3, filled in place by initScaleList.
     */
    override var mScaleList = arrayListOf(0f, 0f, 0f, 0f)

    /**
     * Interpolator inputs parallel to mScaleList, rebuilt whenever the scales change.
     */
    override var mScaleInterpolatorInputList = arrayListOf(0f, 0f, 0f, 0f)

    override var mLayerTranslationYInterpolatorInputList = arrayListOf(0f, 0f, 0f, 0f)

    /**
     * Vertical centre offsets for layer distances 0..2; distance 3 reuses the last entry.
     */
    override var mLayerTranslationYList = arrayListOf(0f, 0f, 0f)

    override var mScaleInFlatState: Float = 0f

    override var mDraggingScale: Float = 0f

    override var mItemHeightInFlatState: Int = 0

    /**
     * Base scale of layer 0 before [mScreenScale] is applied. It is reduced in [initScaleList]
     * when the item is wider than it is tall.
     */
    override var mBaseScale = if (Stack.isTabletOrInHalfScreenMode()) 0.68f else 0.68f

    /**
     * The scale factor for layers below layer 0.
     */
    override var mScaleFactor: Float = if (Stack.isTabletOrInHalfScreenMode()) 0.9f else 0.86f

    /**
     * Scale of the delete view, used for its translation in [getDeleteViewPhase1TransX].
     */
    override var mDeleteViewScale = 1f

    /**
     * initTranslationYList reads mScaleList, so the scales must be built first; the flat-state
     * values then copy the front layer's scale.
     */
    override fun init() {
        initScaleList()
        initTranslationYList()
        mScaleInFlatState = mScaleList[0]
        mItemHeightInFlatState = (mScaleInFlatState * mItemHeight).roundToInt()
        mDraggingScale = 1.1f * mScaleInFlatState
    }

    /**
     * Spaces layer centres from the scaled heights: layer 1 sits 8 vdp below layer 0's bottom
     * edge, and layer 2's bottom edge sits 24 vdp below layer 1's bottom edge, so layer 2 peeks
     * out from behind it.
     */
    private fun calculateTranslationYList(scaleList: List<Float>): ArrayList<Float> {
        val translationYList = arrayListOf(0f, 0f, 0f)
        val scaledHeightLayer0 = scaleList[0] * mItemHeight
        val scaledHeightLayer1 = scaleList[1] * mItemHeight
        val scaledHeightLayer2 = scaleList[2] * mItemHeight
        translationYList[0] = 0f
        translationYList[1] = translationYList[0] + scaledHeightLayer0 / 2 + mStackEditSizeUtil.getVdp(8) +
                scaledHeightLayer1 / 2
        // Adding half of layer 1 and subtracting half of layer 2 places layer 2's bottom exactly
        // 24 vdp past layer 1's bottom.
        translationYList[2] = translationYList[1] + scaledHeightLayer1 / 2 + mStackEditSizeUtil.getVdp(24) -
                scaledHeightLayer2 / 2
        return translationYList
    }

    override fun initScaleList() {
        // For a wide item the base scale is cut by height over width; for example, 200 wide by 100
        // high turns 0.68 into 0.34.
        if (mItemWidth > mItemHeight && mItemWidth != 0) {
            val heightWidthRatio = mItemHeight.toFloat() / mItemWidth.toFloat()
            mBaseScale *= heightWidthRatio
        }

        // Each deeper layer is mScaleFactor times smaller; with base 0.68, screen scale 1 and
        // factor 0.86 this gives about 0.68, 0.585, 0.503 and 0.433.
        mScaleList.forEachIndexed { index, _ ->
            mScaleList[index] = mBaseScale * mScreenScale * mScaleFactor.pow(index)
        }

        // The inputs must be recomputed after the scales change, or the normal-state interpolation
        // would use stale endpoints.
        mScaleInterpolatorInputList = getInterpolatorInputList(mScaleList)
    }

    override fun initTranslationYList() {
        mLayerTranslationYList = calculateTranslationYList(mScaleList)
        mLayerTranslationYInterpolatorInputList = getInterpolatorInputList(mLayerTranslationYList)
    }

    /**
     * With the default delete view scale of 1, the extra term adds 24, giving hdp(124) on phones
     * and hdp(162) on tablets.
     */
    override fun getDeleteViewPhase1TransX(view: StackEditContainerView): Float =
            if (Stack.isTablet()) {
                mStackEditSizeUtil.getHdp(138 + 48 * mDeleteViewScale / 2)
            } else {
                mStackEditSizeUtil.getHdp(100 + 48 * mDeleteViewScale / 2)
            }

    override fun getDeleteViewPhase2TransX(view: StackEditContainerView): Float =
            if (Stack.isTablet()) {
                mStackEditSizeUtil.getHdp(114)
            } else {
                mStackEditSizeUtil.getHdp(76)
            }

    /**
     * The leading minus moves the item in the opposite direction from the delete view.
     */
    override fun getDeleteItemViewPhase1TransX(view: StackEditContainerView): Float =
            -if (Stack.isTablet()) {
                mStackEditSizeUtil.getHdp(45)
            } else {
                mStackEditSizeUtil.getHdp(40)
            }

    override val accelerateEndTranslationY: Float get() =
            mStackEditSizeUtil.getMScreenHeight() / 2f

    /**
     * The start point lies 148 vdp above the screen's vertical centre, where the end point sits.
     */
    override val accelerateStartTranslationY: Float get() =
            mStackEditSizeUtil.getMScreenHeight() / 2f - mStackEditSizeUtil.getVdp(148)

    /**
     * The visible window reaches three views past the centre, matching mMaxLayer, clamped to the
     * last child; with no children it returns -1.
     */
    override fun getLastLayerViewIndex(centerLayerViewIndex: Int, childCount: Int): Int =
            minOf(centerLayerViewIndex + 3, childCount - 1)

    /**
     * Two views before the centre, matching mMinLayer, clamped at index 0.
     */
    override fun getFirstLayerViewIndex(centerLayerViewIndex: Int): Int =
            maxOf(centerLayerViewIndex - 2, 0)

    override fun getBackgroundRectF(originalCenterX: Float, pageIndex: Int?): Pair<StackValidPosition, RectF> {
        val rectF = RectF()
        val paddingTop = mStackEditSizeUtil.getVdp(44)
        var validPosition = StackValidPosition.CENTER
        pageIndex?.let {
            // Even pages take the left half and odd pages the right half; with width 1000 an even
            // page spans 30 to 470 and an odd page 530 to 970.
            val isLeft = (pageIndex % 2 == 0)

            val rectLeft = if (isLeft) {
                mStackEditSizeUtil.getMScreenWidth() * 0.03f
            } else {
                mStackEditSizeUtil.getMScreenWidth() * 0.53f
            }

            val rightRect = if (isLeft) {
                mStackEditSizeUtil.getMScreenWidth() * 0.53f
            } else {
                mStackEditSizeUtil.getMScreenWidth() * 0.03f
            }

            // Top and bottom are inset by the same 44 vdp paddingTop in both branches.
            rectF.set(rectLeft, paddingTop, mStackEditSizeUtil.getMScreenWidth() - rightRect,
                    mStackEditSizeUtil.getMScreenHeight() - paddingTop)
            validPosition = if (isLeft) StackValidPosition.LEFT_SCREEN else StackValidPosition.RIGHT_SCREEN
        } ?: run {
            // The let block ends in an assignment and so returns Unit, which means this fallback
            // runs only when pageIndex is null.
            val isTablet = Stack.isTablet()
            val isLandScape = Stack.isDeviceInLandscape()
            var tabletPadding = 0f
            var avoidCutout = 0f
            if (isTablet) {
                // Subtracting this shift from both edges centres the rect on originalCenterX
                // rather than on the screen.
                avoidCutout = mStackEditSizeUtil.getMScreenWidth() / 2f - originalCenterX
            }

            // In tablet portrait the vertical inset removes the height beyond the width, leaving a
            // rect only 88 vdp shorter than the screen width.
            if (isTablet && !isLandScape) {
                tabletPadding = (mStackEditSizeUtil.getMScreenHeight() - mStackEditSizeUtil.getMScreenWidth()) / 2f
            }

            // Each side keeps 10 percent blank, or 20 percent on a tablet in landscape; a
            // 1000-wide phone gets edges at 100 and 900.
            val padding = if (isTablet && isLandScape) 0.2f else 0.1f
            val sideBlank = mStackEditSizeUtil.getMScreenWidth() * padding
            rectF.set(sideBlank - avoidCutout, paddingTop + tabletPadding,
                    mStackEditSizeUtil.getMScreenWidth() - sideBlank - avoidCutout,
                    mStackEditSizeUtil.getMScreenHeight() - paddingTop - tabletPadding)
            validPosition = if (isTablet) StackValidPosition.TABLET else StackValidPosition.CENTER
        }
        return Pair<StackValidPosition, RectF>(validPosition, rectF)
    }

    /**
     * Progress blends each layer's dim toward its neighbour's; layer 0 stays undimmed, and for
     * example layer 2 at progress -0.5 gives 0.1 + 0.06 * 0.5 = 0.13.
     */
    override fun getMaskAlpha(layer: Int, progress: Float, isInDragging: Boolean): Float {
        var alpha = 0f
        when (layer) {
            -2 -> alpha = 0.1f + (0.16f - 0.1f) * progress
            -1 -> alpha = 0.1f * progress
            1 -> if (progress < 0) alpha = 0.1f * abs(progress)
            2 -> alpha = if (progress < 0) 0.1f + (0.16f - 0.1f) * abs(progress) else 0.1f * (1 - progress)
            3 -> alpha = 0.1f + (0.16f - 0.1f) * (1 - progress)
        }

        // Dragging darkens every layer by a flat 0.1, including layer 0 and layers outside -2..3.
        if (isInDragging) alpha += 0.1f

        return alpha
    }

    /**
     * The outer layers cross-fade: layer -2 fades out while layer 3 fades in as progress rises,
     * and layer 2 fades only for negative progress.
     */
    override fun getAlphaInNormalState(layer: Int, progress: Float): Float {
        if (layer !in -2..3) return 0f

        return when (layer) {
            -2 -> 1 - progress
            -1, 0, 1 -> 1f
            2 -> if (progress < 0) 1 + progress else 1f
            3 -> progress
            else -> 0f
        }
    }

    override fun getShadowAlpha(layer: Int, progress: Float): Float {
        // Negative progress is wrapped into 0..1, so -0.25 is treated like 0.75.
        val p = if (progress >= 0) progress else 1 + progress
        when (layer) {
            -2 -> return 1 - p
            -1 -> return 1f
            // V-shaped curve: full shadow at p 0 and 1 and none at 0.5; p 0.25 gives 0.5.
            0, 1 -> return if (p < 0.5) 1 - 2 * p else 2 * p - 1
            2 -> return 1f
            3 -> return p
            else -> return 0f
        }
    }

    /**
     * Negative layers get factors above 1; with factor 0.86, layer -1 gives about 1.163.
     */
    override fun getOriginalScale(layer: Int): Float = (mScaleFactor.pow(layer))

    override fun getScaleInNormalState(layer: Int, progress: Float): Float {
        // Layers outside the modelled range take the smallest scale.
        if (layer !in -2..3) return mScaleList[3]

        return when (layer) {
            0, -1, -2 -> {
                // Layer 0 uses the magnitude of progress, so it shrinks toward layer 1's scale
                // whichever way the stack scrolls; layers -1 and -2 ease toward the next smaller
                // entry.
                val fadingIn = if (layer == 0 && progress < 0) abs(progress) else progress
                // Moves linearly between the two interpolator inputs; mapToRange is given those
                // inputs as the source range and the two scales as the target range, with the
                // decelerate interpolator.
                val interpolatedInput = (mScaleInterpolatorInputList[abs(layer) + 1] -
                        mScaleInterpolatorInputList[abs(layer)]) * fadingIn + mScaleInterpolatorInputList[abs(layer)]

                Utilities.mapToRange(interpolatedInput,
                        mScaleInterpolatorInputList[abs(layer)], mScaleInterpolatorInputList[abs(layer) + 1],
                        mScaleList[abs(layer)], mScaleList[abs(layer) + 1],
                        StackEditLayout.sStackEditDecelerateInterpolator)
            }

            1, 2, 3 -> {
                // Layer 3 has no deeper entry to move toward, so negative progress holds its
                // scale.
                if (progress < 0 && layer == 3) return mScaleList[3]
                val fadingIn = progress < 0

                // Negative progress eases toward the next smaller scale; positive progress runs
                // from this layer's input at 0 back to the previous layer's input at 1, growing
                // the layer.
                val interpolatedInput = if (progress < 0) {
                    mScaleInterpolatorInputList[abs(layer)] + abs(progress) *
                            (mScaleInterpolatorInputList[abs(layer) + 1] - mScaleInterpolatorInputList[abs(layer)])
                } else {
                    (1 - progress) * (mScaleInterpolatorInputList[abs(layer)] -
                            mScaleInterpolatorInputList[abs(layer) - 1]) + mScaleInterpolatorInputList[abs(layer) - 1]
                }

                Utilities.mapToRange(interpolatedInput,
                        mScaleInterpolatorInputList[if (fadingIn) abs(layer) else abs(layer) - 1],
                        mScaleInterpolatorInputList[if (fadingIn) abs(layer) + 1 else abs(layer)],
                        mScaleList[if (fadingIn) abs(layer) else abs(layer) - 1],
                        mScaleList[if (fadingIn) abs(layer) + 1 else abs(layer)],
                        StackEditLayout.sStackEditDecelerateInterpolator)
            }

            else -> 1f
        }
    }

    override fun getTranslationYInNormalState(layer: Int, progress: Float): Float {
        // Layers below the window are pinned at the last offset and layers above it at its
        // negation.
        if (layer > 3) return mLayerTranslationYList[2]

        if (layer < -2) return -mLayerTranslationYList[2]

        return when (layer) {
            -2 -> -mLayerTranslationYList[2]

            0, -1 -> {
                // The sign is +1 only for layer 0 with negative progress; otherwise the result is
                // negated, so layers -1 and -2 and a forward-scrolling layer 0 move up.
                val fadingIn = if (layer == 0 && progress < 0) 1 else -1
                val interpolatedInput = (mLayerTranslationYInterpolatorInputList[abs(layer) + 1] -
                        mLayerTranslationYInterpolatorInputList[abs(layer)]) * (if (layer == 0 && progress < 0) abs(progress) else progress) +
                        mLayerTranslationYInterpolatorInputList[abs(layer)]

                fadingIn * Utilities.mapToRange(interpolatedInput,
                        mLayerTranslationYInterpolatorInputList[abs(layer)],
                        mLayerTranslationYInterpolatorInputList[abs(layer) + 1],
                        mLayerTranslationYList[abs(layer)], mLayerTranslationYList[abs(layer) + 1],
                        StackEditLayout.sStackEditDecelerateInterpolator)
            }

            1, 2 -> {
                // Layer 2 is the last offset entry, so negative progress holds it there, like
                // layer 3 below.
                if (progress < 0 && layer == 2) return mLayerTranslationYList[2]
                val fadingIn = progress < 0

                val interpolatedInput = if (progress < 0) {
                    (mLayerTranslationYInterpolatorInputList[abs(layer)] + abs(progress) *
                            (mLayerTranslationYInterpolatorInputList[abs(layer) + 1] -
                                    mLayerTranslationYInterpolatorInputList[abs(layer)]))
                } else {
                    (1 - progress) * (mLayerTranslationYInterpolatorInputList[abs(layer)] -
                            mLayerTranslationYInterpolatorInputList[abs(layer) - 1]) +
                            mLayerTranslationYInterpolatorInputList[abs(layer) - 1]
                }

                Utilities.mapToRange(interpolatedInput,
                        mLayerTranslationYInterpolatorInputList[if (fadingIn)
                                abs(layer) else abs(layer) - 1],
                        mLayerTranslationYInterpolatorInputList[if (fadingIn)
                                abs(layer) + 1 else abs(layer)],
                        mLayerTranslationYList[if (fadingIn) abs(layer) else abs(layer) - 1],
                        mLayerTranslationYList[if (fadingIn) abs(layer) + 1 else abs(layer)],
                        StackEditLayout.sStackEditDecelerateInterpolator)
            }

            // Layer 3 never moves and stays aligned with layer 2's resting offset.
            3 -> mLayerTranslationYList[2]

            else -> 0f
        }
    }

    /**
     * Flat state lays layers out in a column, each step being the interline spacing plus one
     * scaled item height.
     */
    override fun getTranslationYInFlatState(layer: Int, progress: Float): Float {
        val interlineSpacing = if (Stack.isTabletOrInHalfScreenMode()) {
            LauncherApplication.getAppContext().resources
                    .getDimension(R.dimen.stack_edit_layer_padding_tablet)
        } else {
            LauncherApplication.getAppContext().resources
                    .getDimension(R.dimen.stack_edit_layer_padding_phone)
        }
        // For example, layer 2 at progress 0.5 with spacing 10 and a 204-pixel scaled item gives
        // 1.5 * 214 = 321.
        val abs = layer - progress
        return abs * interlineSpacing + abs * mItemHeight * mScaleInFlatState
    }

    /**
     * The layer terms cancel out, so the result depends only on index and translationY.
     */
    override fun getTotalOffsetInFlatState(layer: Int, index: Int, translationY: Float): Float {
        val spaceBetweenItem = mStackEditSizeUtil.getVdp(
                if (Stack.isTabletOrInHalfScreenMode()) {
                    8
                } else {
                    16
                })
        // The divisor is the flat-state row pitch, which turns translationY into a number of rows.
        val layerOffset = layer - translationY / (mItemHeight * mScaleInFlatState + spaceBetweenItem)
        val offset = index - layer + layerOffset
        // The result is multiplied by the rounded item height without the spacing; for example
        // index 2 at translationY 0 with a 204-pixel item gives -408.
        return -offset * mItemHeight.times(mScaleInFlatState).roundToInt()
    }

    /**
     * Normalizes each value over the span of [list] and maps it through the inverse of the
     * decelerate interpolator.
     */
    override fun getInterpolatorInputList(list: ArrayList<Float>): ArrayList<Float> {
        // A list matching neither branch gets an empty result.
        var result: ArrayList<Float> = ArrayList()
        // Matching uses list equality, and the two lists differ in length (3 and 4), so each input
        // reaches its own branch.
        when (list) {
            mLayerTranslationYList -> {
                val inputList = arrayListOf(0f, 0f, 0f)
                // Each entry becomes its fraction of the first-to-last span, which also works for
                // the decreasing scale list because both differences are negative.
                val total = list[2] - list[0]
                val fraction0 = (list[0] - list[0]) / total
                val fraction1 = (list[1] - list[0]) / total
                val fraction2 = (list[2] - list[0]) / total

                inputList[0] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(fraction0)
                inputList[1] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(fraction1)
                inputList[2] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(fraction2)
                result = inputList
            }

            mScaleList -> {
                val inputList = arrayListOf(0f, 0f, 0f, 0f)
                // For the example scales the fractions are 0, about 0.385, 0.71 and 1 before the
                // inverse is applied.
                val total = list[3] - list[0]
                val fraction0 = (list[0] - list[0]) / total
                val fraction1 = (list[1] - list[0]) / total
                val fraction2 = (list[2] - list[0]) / total
                val fraction3 = (list[3] - list[0]) / total

                inputList[0] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(fraction0)
                inputList[1] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(fraction1)
                inputList[2] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(fraction2)
                inputList[3] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(fraction3)
                result = inputList
            }
        }

        // Passing an interpolator input back through the decelerate interpolator returns the exact
        // list entry, so each layer rests on its stored value.
        return result
    }

    /**
     * Horizontal bounds are checked first, so a point outside both ways reports horizontal.
     */
    override fun isOutOfDragRect(x: Float, y: Float, topTransY: Float, bottomTransY: Float,
                                 centerX: Float): OutOfRectType {
        // Allows 12 hdp beyond half the flat-state item width on each side of centerX.
        if (x < centerX - (mStackEditSizeUtil.getHdp(12) + mItemWidth * mScaleInFlatState / 2.0f) ||
                x > mStackEditSizeUtil.getHdp(12) + mItemWidth * mScaleInFlatState / 2.0f + centerX) {
            return OutOfRectType.OUT_OF_RECT_HORIZONTAL
        }

        // topTransY and bottomTransY are offsets from the screen's vertical centre, so half the
        // screen height is added before comparing with y.
        return if (y < topTransY + mStackEditSizeUtil.getMScreenHeight() / 2.0f
                || y > bottomTransY + mStackEditSizeUtil.getMScreenHeight() / 2.0f) {
            OutOfRectType.OUT_OF_RECT_VERTICAL
        } else {
            OutOfRectType.IN_RECT
        }
    }
}
