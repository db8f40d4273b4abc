/*
 * Computes the geometry of a 2x2 stack being edited: per-layer scale, vertical offset, mask,
 * shadow and content alpha, the background card rectangle, drag bounds and delete-animation
 * offsets. init must run before the getters. It fills mScaleList from mBaseScale, mScreenScale and
 * powers of mScaleFactor, derives mLayerTranslationYList from those scales, and for each list
 * builds a matching interpolator input list through getInterpolatorInputList. The normal-state
 * getters take a layer from mMinLayer to mMaxLayer plus a progress fraction. They blend
 * neighbouring list entries with Utilities.mapToRange and the shared decelerate interpolator. The
 * flat-state getters instead space layers linearly, using mScaleInFlatState, which init copies
 * from the first scale entry.
 */
package com.android.launcher3.stack.view.edit

import android.graphics.RectF
import com.android.common.LauncherApplication
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.stack.view.Stack
import rounding.AlphaRounder
import kotlin.math.abs
import kotlin.math.pow

/**
 * Layers run from -3 (mMinLayer) to 4 (mMaxLayer), with 0 as the centre item; mItemWidth and
 * mItemHeight are the item's unscaled size.
 */
class StackEditLayout2X2Impl (override val mValidSize: IntArray?,
                              override val mParentHeight: Int, override val mItemHeight: Int,
                              override val mItemWidth: Int) : StackEditLayout {
    override val mStackEditSizeUtil = StackEditSizeUtil(StackEditView.StackType.TYPE_2X2)

    /**
     * Ratio of the reference item height from mStackEditSizeUtil to the real item height, folded
     * into every entry of mScaleList.
     */
    override val mScreenScale : Float = mStackEditSizeUtil.getItemHeight().toFloat() / mItemHeight.toFloat()

    /**
     * Lowest layer with its own values; the getters treat anything below it like the outermost
     * layer or give it zero alpha.
     */
    override val mMinLayer = -3

    /**
     * Highest layer; mScaleList has mMaxLayer + 1 entries and the translation list mMaxLayer
     * entries, so index mMaxLayer - 1 is the last translation offset.
     */
    override val mMaxLayer = 4

    /**
     * Sets the child view window (centre - 3 to centre + 4) and the top index, mMaxAbsoluteLayer +
     * 1 = 3, of the translation lists.
     */
    override val mMaxAbsoluteLayer = 2

    /**
     * Index 1 of the translation interpolator input list.
     */
    override val mRevisionAbsoluteLayer = 1

    /**
     * Scale per absolute layer 0 to 4, filled by initScaleList; all entries are zero until init
     * runs.
     */
    override var mScaleList = arrayListOf(0f, 0f, 0f, 0f, 0f)

    /**
     * Built by getInterpolatorInputList with the same indexing as mScaleList.
     */
    override var mScaleInterpolatorInputList = arrayListOf(0f, 0f, 0f, 0f, 0f)

    /**
     * Interpolator inputs for the four translation offsets, indexed like mLayerTranslationYList.
     */
    override var mLayerTranslationYInterpolatorInputList = arrayListOf(0f, 0f, 0f, 0f)

    /**
     * Offset magnitudes for absolute layers 0 to 3; getTranslationYInNormalState applies the sign.
     */
    override var mLayerTranslationYList = arrayListOf(0f, 0f, 0f, 0f)


    /**
     * Centre-layer scale before mScreenScale; initScaleList shrinks it in place for items wider
     * than tall.
     */
    override var mBaseScale: Float = if (Stack.isTabletOrInHalfScreenMode()) {
        1.15f
    } else {
        1.1f
    }

    /**
     * Ratio between neighbouring layers' scales, so absolute layer n gets mScaleFactor^n of the
     * centre scale.
     */
    override var mScaleFactor = 0.9f

    /**
     * Multiplies the 48 dp delete view width in getDeleteViewPhase1TransX.
     */
    override var mDeleteViewScale = 1F

    override var mDraggingScale: Float = 0f

    override var mItemHeightInFlatState: Int = 0

    override var mScaleInFlatState: Float = 0f

    /**
     * Order matters: initTranslationYList reads mScaleList, and the flat-state values read
     * mScaleList[0]. Example: mItemHeight 400 with flat scale 1.1 gives mItemHeightInFlatState as
     * the rounding of 440 and mDraggingScale 1.32.
     */
    override fun init() {
        initScaleList()
        initTranslationYList()
        mScaleInFlatState = mScaleList[0]
        mItemHeightInFlatState = AlphaRounder.round(mItemHeight.times(mScaleInFlatState))
        mDraggingScale = mScaleInFlatState * 1.2f
    }

    /**
     * First child index that needs layout: three before the centre, clamped to 0, so centre 1
     * gives 0 and centre 5 gives 2.
     */
    override fun getFirstLayerViewIndex(centerLayerViewIndex: Int): Int {
        return (centerLayerViewIndex - mMaxAbsoluteLayer - 1).coerceAtLeast(0)
    }

    /**
     * Last child index: four after the centre, so layer mMaxLayer is included, clamped to the last
     * child; centre 5 with 8 children gives 7 rather than 9.
     */
    override fun getLastLayerViewIndex(centerLayerViewIndex: Int, childCount: Int): Int {
        return (centerLayerViewIndex + mMaxAbsoluteLayer + 2).coerceAtMost(childCount - 1)
    }

    /**
     * With a page index the card fills one half of a two-page spread; otherwise it is centred on
     * originalCenterX (tablet) or on the screen. The returned position names which case was used.
     */
    override fun getBackgroundRectF(originalCenterX: Float, pageIndex: Int?): Pair<Stack.StackValidPosition, RectF> {
        val backgroundRectF = RectF()

        // Top and bottom inset shared by every case.
        val verticalSpace = mStackEditSizeUtil.getVdp(44)

        var horizontalSpaceStart: Float

        var horizontalSpaceEnd: Float

        if (pageIndex != null) {

            // Even pages are the left half. On a 1000 px width a left page spans 75 to 425 and a
            // right page 575 to 925, because the end inset is subtracted from the width.
            val isLeftScreen = pageIndex % 2 == 0

            horizontalSpaceStart =
                if (isLeftScreen) {
                    0.075f * mStackEditSizeUtil.getMScreenWidth()
                } else {
                    0.575f * mStackEditSizeUtil.getMScreenWidth()
                }

            horizontalSpaceEnd =
                if (isLeftScreen) {
                    0.575f * mStackEditSizeUtil.getMScreenWidth()
                } else {
                    0.075f * mStackEditSizeUtil.getMScreenWidth()
                }

            backgroundRectF.set(horizontalSpaceStart, verticalSpace,
                mStackEditSizeUtil.getMScreenWidth() - horizontalSpaceEnd,
                mStackEditSizeUtil.getMScreenHeight() - verticalSpace)
            val validPosition = if (isLeftScreen) {
                Stack.StackValidPosition.LEFT_SCREEN
            } else {
                Stack.StackValidPosition.RIGHT_SCREEN
            }
            return Pair(validPosition, backgroundRectF)
        } else {

            val isTabletOrInHalfScreenMode = Stack.isTablet()

            val isLandScape = Stack.isDeviceInLandscape()

            // Moves the rectangle so its horizontal centre, width/2 - xOffset, lands on
            // originalCenterX.
            val xOffset = if (isTabletOrInHalfScreenMode) {
                (mStackEditSizeUtil.getMScreenWidth() / 2f) - originalCenterX
            } else {
                0f
            }

            // In tablet portrait, trims (height - width)/2 from both top and bottom, so the
            // rectangle's height becomes the width minus twice the vertical inset.
            val yOffset = if (isTabletOrInHalfScreenMode && !isLandScape) {
                (mStackEditSizeUtil.getMScreenHeight() - mStackEditSizeUtil.getMScreenWidth()) / 2f
            } else 0f

            // Side inset as a fraction of screen width: 20% in tablet landscape, 10% otherwise, so
            // on a 1000 px phone the card spans 100 to 900.
            val horizontalScale = if (isTabletOrInHalfScreenMode && isLandScape) {
                0.2f
            } else 0.1f

            horizontalSpaceStart = horizontalScale * mStackEditSizeUtil.getMScreenWidth()

            horizontalSpaceEnd = horizontalScale * mStackEditSizeUtil.getMScreenWidth()

            backgroundRectF.set(
                horizontalSpaceStart - xOffset,
                verticalSpace + yOffset,
                mStackEditSizeUtil.getMScreenWidth() - horizontalSpaceEnd - xOffset,
                mStackEditSizeUtil.getMScreenHeight() - verticalSpace - yOffset)

            val validPosition = if (isTabletOrInHalfScreenMode) {
                Stack.StackValidPosition.TABLET
            } else {
                Stack.StackValidPosition.CENTER
            }

            return Pair(validPosition, backgroundRectF)
        }
    }

    override fun initScaleList() {
        // An item wider than tall shrinks the base scale by height/width, e.g. a 200x100 item
        // turns 1.1 into 0.55.
        if (mItemWidth > mItemHeight && mItemWidth != 0) {
            mBaseScale *= (mItemHeight.toFloat() / mItemWidth)
        }
        // Entry i = mBaseScale * mScreenScale * 0.9^i; with a product of 1.1 the list is about
        // 1.1, 0.99, 0.891, 0.802, 0.722.
        mScaleList.onEachIndexed { index, _ ->
            mScaleList[index] = mBaseScale.times(mScreenScale).times(
                mScaleFactor.toDouble().pow(index.toDouble()).toFloat())
        }
        // getInterpolatorInputList picks its branch by list equality; five entries cannot equal
        // the four-entry translation list, so the scale branch runs.
        mScaleInterpolatorInputList = getInterpolatorInputList(mScaleList)
    }

    override fun initTranslationYList() {
        // Must be assigned before the next call, because getInterpolatorInputList matches its
        // argument against this field.
        mLayerTranslationYList = calculateTranslationYList(mScaleList)
        mLayerTranslationYInterpolatorInputList = getInterpolatorInputList(
            mLayerTranslationYList)
    }

    /**
     * Positive progress moves items toward lower layers and negative progress toward higher ones;
     * offsets above the centre are negative and offsets below are positive.
     */
    override fun getTranslationYInNormalState(layer: Int, progress: Float): Float {
        return when {
            // Layers past either end are clamped to the outermost offset, plus or minus
            // mLayerTranslationYList[3].
            layer > mMaxLayer -> {
                mLayerTranslationYList[mMaxLayer - 1]
            }
            layer < mMinLayer -> {
                -mLayerTranslationYList[mMaxLayer - 1]
            }
            else -> {
                when (layer) {
                    mMinLayer -> {
                        -mLayerTranslationYList[mMaxLayer - 1]
                    }
                    // For layers -2, -1 and 0, the input moves from input[|layer|] toward
                    // input[|layer| + 1], and mapToRange turns it into an offset between those
                    // list entries. Because the inputs are inverse-interpolated, progress 0 and 1
                    // land on the list values.
                    mMinLayer + 1, mMinLayer + 2, 0 -> {
                        val interP1Index = abs(layer)
                        val interP2Index = abs(layer) + 1
                        val layerTY =
                            (mLayerTranslationYInterpolatorInputList[interP1Index] +
                                    (mLayerTranslationYInterpolatorInputList[interP2Index] - mLayerTranslationYInterpolatorInputList[interP1Index]) *
                                    if (layer == 0 && progress < 0) {
                                        abs(progress)
                                    } else progress)
                        // Layers above the centre are negated. Layer 0 with negative progress
                        // heads downward, so its sign is positive. Example: layer -1 at progress
                        // 0.5 lies between -list[1] and -list[2].
                        val direction = if (layer == 0 && progress < 0) {
                            1
                        } else -1
                        direction * Utilities.mapToRange(layerTY,
                            mLayerTranslationYInterpolatorInputList[interP1Index],
                            mLayerTranslationYInterpolatorInputList[interP2Index],
                            mLayerTranslationYList[interP1Index],
                            mLayerTranslationYList[interP2Index],
                            StackEditLayout.sStackEditDecelerateInterpolator)
                    }
                    1, 2, 3 -> {
                        // Layer 3 has no entry beyond index 3 to move toward, so with negative
                        // progress it stays at the last offset.
                        if (progress < 0 && layer == mMaxLayer - 1) {
                            mLayerTranslationYList[mMaxLayer - 1]
                        } else {
                            var layerTY: Float
                            val interP1Index: Int
                            val interP2Index: Int
                            // Negative progress moves toward the next index using |progress|.
                            // Positive progress blends from index layer back toward layer - 1 with
                            // 1 - progress, so layer 2 at progress 1 reaches list[1].
                            if (progress < 0) {
                                interP1Index = abs(layer)
                                interP2Index = abs(layer) + 1
                                layerTY = (mLayerTranslationYInterpolatorInputList[interP1Index]) + abs(
                                    progress) * (mLayerTranslationYInterpolatorInputList[interP2Index] - mLayerTranslationYInterpolatorInputList[interP1Index])
                            } else {
                                interP1Index = abs(layer) - 1
                                interP2Index = abs(layer)
                                layerTY = mLayerTranslationYInterpolatorInputList[interP1Index] + (1 - progress) *
                                        (mLayerTranslationYInterpolatorInputList[interP2Index] - mLayerTranslationYInterpolatorInputList[interP1Index])
                            }
                            Utilities.mapToRange(layerTY,
                                mLayerTranslationYInterpolatorInputList[interP1Index],
                                mLayerTranslationYInterpolatorInputList[interP2Index],
                                mLayerTranslationYList[interP1Index],
                                mLayerTranslationYList[interP2Index],
                                StackEditLayout.sStackEditDecelerateInterpolator)
                        }
                    }
                    mMaxLayer -> {
                        mLayerTranslationYList[mMaxLayer - 1]
                    }
                    else -> {
                        0f
                    }
                }
            }
        }
    }

    /**
     * Centre distance of each absolute layer from layer 0, where each height is mItemHeight times
     * that layer's scale. With heights 100, 90, 81, 72.9 and 1 dp = 1 px, the results are 0, 103
     * (8 dp gap), 116.5 (72 dp overlap) and 125.05. For layer 3, its bottom edge sits (h2 - 72
     * dp)/2 below layer 2's bottom edge.
     */
    private fun calculateTranslationYList(scaleList: List<Float>): ArrayList<Float> {
        val finalTranslationYList = arrayListOf(0f, 0f, 0f, 0f)
        val layerList = arrayListOf(0f, 0f, 0f, 0f)
        layerList.onEachIndexed { index, _ ->
            val translationY = mItemHeight.toFloat() * when (index) {
                0 -> {
                    scaleList[0]
                }
                1 -> {
                    scaleList[1]
                }
                2 -> {
                    scaleList[2]
                }
                3 -> {
                    scaleList[3]
                }
                else -> {
                    1f
                }
            }
            layerList[index] = translationY
            when (index) {
                0 -> {
                    finalTranslationYList[0] = 0f
                }
                1 -> {
                    finalTranslationYList[index] =
                        layerList[index - 1] / 2f + finalTranslationYList[index - 1] + mStackEditSizeUtil.getVdp(
                            8) + translationY / 2f
                }
                2 -> {
                    finalTranslationYList[index] =
                        finalTranslationYList[index - 1] + layerList[index - 1] / 2f - mStackEditSizeUtil.getVdp(
                            72) + translationY / 2f
                }
                3 -> {
                    finalTranslationYList[index] =
                        (layerList[index - 1] - mStackEditSizeUtil.getVdp(
                            72)) / 2f + (finalTranslationYList[index - 1] + layerList[index - 1] / 2f) - translationY / 2f
                }
            }
        }
        return finalTranslationYList
    }

    /**
     * Scale blends the same way as getTranslationYInNormalState but has no sign, since it depends
     * only on |layer|. Out-of-range layers take the smallest scale, mScaleList[4].
     */
    override fun getScaleInNormalState(layer: Int, progress: Float): Float {
        return when {
            layer > mMaxLayer -> {
                mScaleList[mMaxLayer]
            }
            layer < mMinLayer -> {
                mScaleList[mMaxLayer]
            }
            else -> {
                when (layer) {
                    // Layer -3 is interpolated here, between indices 3 and 4, whereas the
                    // translation getter pins it.
                    mMinLayer, mMinLayer + 1, mMinLayer + 2, 0 -> {
                        val interP2Index = abs(layer) + 1
                        val interP1Index = abs(layer)
                        val layerScale =
                            (mScaleInterpolatorInputList[interP1Index] + (mScaleInterpolatorInputList[interP2Index] - mScaleInterpolatorInputList[interP1Index]) * if (layer == 0 && progress < 0) {
                                abs(progress)
                            } else progress)

                        Utilities.mapToRange(layerScale,
                            mScaleInterpolatorInputList[interP1Index],
                            mScaleInterpolatorInputList[interP2Index],
                            mScaleList[interP1Index],
                            mScaleList[interP2Index],
                            StackEditLayout.sStackEditDecelerateInterpolator)
                    }
                    1, 2, 3, 4 -> {
                        // Layer 4 has no smaller scale to move toward, so with negative progress
                        // it keeps the last entry.
                        if (progress < 0 && layer == mMaxLayer) {
                            mScaleList[mMaxLayer]
                        } else {
                            var layerScale: Float
                            val interP1Index: Int
                            val interP2Index: Int
                            // Index choice matches the translation getter; e.g. layer 1 at
                            // progress 0.5 blends halfway in input space between indices 0 and 1.
                            if (progress < 0) {
                                interP1Index = abs(layer)
                                interP2Index = abs(layer) + 1
                                layerScale = mScaleInterpolatorInputList[interP1Index] + abs(
                                    progress) * (mScaleInterpolatorInputList[interP2Index] - mScaleInterpolatorInputList[interP1Index])
                            } else {
                                interP1Index = abs(layer) - 1
                                interP2Index = abs(layer)
                                layerScale = mScaleInterpolatorInputList[interP1Index] + (1 - progress) *
                                        (mScaleInterpolatorInputList[interP2Index] - mScaleInterpolatorInputList[interP1Index])
                            }
                            Utilities.mapToRange(layerScale,
                                mScaleInterpolatorInputList[interP1Index],
                                mScaleInterpolatorInputList[interP2Index],
                                mScaleList[interP1Index],
                                mScaleList[interP2Index],
                                StackEditLayout.sStackEditDecelerateInterpolator)
                        }
                    }
                    else -> {
                        1f
                    }
                }
            }
        }
    }

    /**
     * Dark mask alpha: 0 at the centre, 0.1 one layer away and 0.16 from two away outward, blended
     * by progress. Example: layer 2 at 0.5 gives 0.05 and layer -2 at 0.5 gives 0.13. Dragging
     * adds 0.1 to every layer, including the centre.
     */
    override fun getMaskAlpha(layer: Int, progress: Float, isInDragging: Boolean): Float {
        var alpha = when (layer) {
            -3 -> {
                0.16F
            }
            -2 -> {
                0.1F + progress * (0.16f - 0.1f)
            }
            -1 -> {
                0.1F * progress
            }
            1 -> {
                if (progress < 0) {
                    0.1F * abs(progress)
                } else 0F
            }
            2 -> {
                if (progress < 0) {
                    0.1F + (0.16f - 0.1f) * abs(progress)
                } else 0.1F * (1 - progress)
            }
            3 -> {
                0.1F + (0.16f - 0.1f) * (1 - progress)
            }
            4 -> {
                0.16F
            }
            else -> {
                0F
            }
        }
        if (isInDragging) {
            alpha += 0.1f
        }
        return alpha
    }

    override fun getShadowAlpha(layer: Int, progress: Float): Float {

        var progress = progress
        // Negative progress is folded into the 0 to 1 range, so -0.25 acts like 0.75.
        if (progress < 0) {
            progress = 1 + progress
        }
        return when (layer) {
            // mMinLayer fades out and mMaxLayer fades in as progress grows.
            mMinLayer -> {
                1.0f - progress
            }
            mMaxLayer -> {
                progress
            }
            -2, -1, 2, 3 -> {
                1.0f
            }
            // Layers 0 and 1 are 1 at both ends and dip to 0 at progress 0.5; progress 0.25 gives
            // 0.5.
            0, 1 -> {
                if (progress < 0.5f) {
                    1.0f + -progress * 2
                } else {
                    progress * 2 - 1.0f
                }
            }
            else -> {
                0f
            }
        }
    }

    /**
     * 0.9^layer without mBaseScale or mScreenScale, so layer 2 gives 0.81 and layer -1 about
     * 1.111.
     */
    override fun getOriginalScale(layer: Int): Float {
        return mScaleFactor.toDouble().pow(layer.toDouble()).toFloat()
    }

    /**
     * Horizontal bounds are half the flat-state item width plus 32 dp on each side of centerX.
     * Vertical bounds are topTransY and bottomTransY measured from the screen's vertical centre.
     * The horizontal test comes first, so a point outside both reports OUT_OF_RECT_HORIZONTAL.
     */
    override fun isOutOfDragRect(
        x: Float,
        y: Float,
        topTransY: Float,
        bottomTransY: Float,
        centerX: Float
    ): StackEditLayout.Companion.OutOfRectType {
        if (x < centerX - (mItemWidth.toFloat() * mScaleInFlatState / 2f + mStackEditSizeUtil.getHdp(
                32))) {
            return StackEditLayout.Companion.OutOfRectType.OUT_OF_RECT_HORIZONTAL
        }
        if (x > centerX + (mItemWidth.toFloat() * mScaleInFlatState / 2f + mStackEditSizeUtil.getHdp(
                32))) {
            return StackEditLayout.Companion.OutOfRectType.OUT_OF_RECT_HORIZONTAL
        }
        if (y < topTransY + mStackEditSizeUtil.getMScreenHeight() / 2F) {
            return StackEditLayout.Companion.OutOfRectType.OUT_OF_RECT_VERTICAL
        }
        if (y > bottomTransY + mStackEditSizeUtil.getMScreenHeight() / 2F) {
            return StackEditLayout.Companion.OutOfRectType.OUT_OF_RECT_VERTICAL
        }
        return StackEditLayout.Companion.OutOfRectType.IN_RECT
    }

    /**
     * Negative, so the item slides left: 48 dp on tablets, 36 dp otherwise.
     */
    override fun getDeleteItemViewPhase1TransX(view: StackEditContainerView): Float {
        return -if (Stack.isTablet()) {
            mStackEditSizeUtil.getHdp(48)
        } else {
            mStackEditSizeUtil.getHdp(36)
        }
    }

    /**
     * Half the delete view's scaled 48 dp width plus 112 dp on tablets or 100 dp otherwise; with
     * mDeleteViewScale 1 that is 136 or 124 dp.
     */
    override fun getDeleteViewPhase1TransX(view: StackEditContainerView): Float {
        return if (Stack.isTablet()) {
            mStackEditSizeUtil.getHdp(mDeleteViewScale * 48 / 2 + 112)
        } else {
            mStackEditSizeUtil.getHdp(mDeleteViewScale * 48 / 2 + 100)
        }
    }

    /**
     * Second-phase offset: 88 dp on tablets, 76 dp otherwise.
     */
    override fun getDeleteViewPhase2TransX(view: StackEditContainerView): Float {
        return if (Stack.isTablet()) {
            mStackEditSizeUtil.getHdp(88)
        } else {
            mStackEditSizeUtil.getHdp(76)
        }
    }

    /**
     * Only the edge layers fade. mMinLayer fades out as progress goes from 0 to 1, and mMaxLayer
     * fades in. Layer 3 fades with negative progress as it moves toward layer 4, e.g. -0.3 gives
     * 0.7.
     */
    override fun getAlphaInNormalState(layer: Int, progress: Float): Float {
        if (layer > mMaxLayer || layer < mMinLayer) {
            return 0f
        }
        return when (layer) {
            -3 -> {
                1 - progress
            }
            3 -> {
                if (progress < 0) {
                    1 + progress
                } else 1f
            }
            mMaxLayer -> {
                progress
            }
            else -> {
                1f
            }
        }
    }

    /**
     * Each entry is normalised to 0..1 between the first and last entries, then passed through the
     * decelerate interpolator's inverse, so the interpolator maps each input back to its fraction.
     * Any list equal to neither field gives an empty result.
     */
    override fun getInterpolatorInputList(list: ArrayList<Float>) : ArrayList<Float> {
        when (list) {
            mLayerTranslationYList -> {
                val finalList = arrayListOf(0f, 0f, 0f, 0f)
                // The last translation index is mMaxAbsoluteLayer + 1 = 3. Offsets 0, 103, 116.5,
                // 125.05 normalise to 0, about 0.824, about 0.932 and 1 before inversion.
                val maxRefValue = list[mMaxAbsoluteLayer + 1]
                val minRefValue = list[0]
                val modify1 = (minRefValue - minRefValue) / (maxRefValue - minRefValue)
                val modify2 = (list[1] - minRefValue) / (maxRefValue - minRefValue)
                val modify3 = (list[2] - minRefValue) / (maxRefValue - minRefValue)
                val modifyOut = (list[3] - minRefValue) / (maxRefValue - minRefValue)
                finalList[0] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(modify1)
                finalList[mRevisionAbsoluteLayer] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(modify2)
                finalList[mMaxAbsoluteLayer] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(modify3)
                finalList[mMaxAbsoluteLayer + 1] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(modifyOut)
                return finalList
            }
            mScaleList -> {

                val finalList = arrayListOf(0f, 0f, 0f, 0f, 0f)
                // Scales decrease, so numerator and denominator are both negative and fractions
                // still run from 0 at index 0 to 1 at index 4; 1.1, 0.99 down to 0.722 gives about
                // 0.291 for index 1.
                val maxRefValue = list[mMaxLayer]
                val minRefValue = list[0]
                val modify1 = (minRefValue - minRefValue) / (maxRefValue - minRefValue)
                val modify2 = (list[1] - minRefValue) / (maxRefValue - minRefValue)
                val modify3 = (list[2] - minRefValue) / (maxRefValue - minRefValue)
                val modify4 = (list[3] - minRefValue) / (maxRefValue - minRefValue)
                val modifyOut = (list[4] - minRefValue) / (maxRefValue - minRefValue)
                finalList[0] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(modify1)
                finalList[mMaxLayer - 3] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(modify2)
                finalList[mMaxLayer - 2] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(modify3)
                finalList[mMaxLayer - 1] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(modify4)
                finalList[mMaxLayer] = StackEditLayout.sStackEditDecelerateInterpolator.getInverse(modifyOut)
                return finalList
            }
            else -> {
                return arrayListOf()
            }
        }
    }

    override val accelerateStartTranslationY: Float get() {
        // Half the screen height less 90 dp; the end value is the full half height, so the span is
        // 90 dp.
        return mStackEditSizeUtil.getMScreenHeight() / 2F - mStackEditSizeUtil.getVdp(90)
    }

    override val accelerateEndTranslationY: Float get() {
        return mStackEditSizeUtil.getMScreenHeight() / 2F
    }

    /**
     * Layers are evenly spaced by the flat item height plus a padding, read from resources on each
     * call. Example: layer 2 at progress 0.5 is 1.5 steps from the centre.
     */
    override fun getTranslationYInFlatState(layer: Int, progress: Float): Float {
        val layerPadding = if (Stack.isTabletOrInHalfScreenMode()) {
            LauncherApplication.getAppContext().resources.getDimension(
                R.dimen.stack_edit_layer_padding_tablet)
        } else {
            LauncherApplication.getAppContext().resources.getDimension(
                R.dimen.stack_edit_layer_padding_phone)
        }
        return (layer - progress).times(mItemHeight).times(mScaleInFlatState) + (layer - progress).times(
            layerPadding)
    }

    override fun getTotalOffsetInFlatState(layer: Int, index: Int, translationY: Float): Float {
        val space = mStackEditSizeUtil.getVdp(if (Stack.isTabletOrInHalfScreenMode()) {
            8
        } else {
            16
        })
        // The layer terms cancel, leaving -(index - translationY / step) times the rounded flat
        // height, where step is the flat height plus 8 dp (tablet or half-screen) or 16 dp.
        // Example: index 3 with translationY of two steps gives minus one flat height.
        return -(index - layer + (layer - translationY / (mItemHeight.times(
            mScaleInFlatState) + space))) * AlphaRounder.round(mItemHeight.times(mScaleInFlatState))
    }

}
