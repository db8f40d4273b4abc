/*
 * Computes where each card sits in the stack editing screen for a 4x2 stack: per-layer scale,
 * vertical offset, alpha, shadow and scrim strength while cards scroll between layers, plus
 * flat-list offsets, the background drag rectangle and the delete-animation offsets. init() must
 * run first: it fills mScaleList from the available card width, derives mLayerTranslationYList
 * from those scales, and builds for each list a table of inputs for the shared decelerate
 * interpolator. The normal-state getters take a signed layer (-3 to 4, with 0 the center card) and
 * a progress. They pick two neighbouring table entries by the layer's distance from center and map
 * progress between them through that interpolator. Flat-state and drag-rect methods read
 * mScaleInFlatState, which stays 0 until init() sets it.
 */
package com.android.launcher3.stack.view.edit

import android.graphics.RectF
import com.android.common.LauncherApplication
import com.android.launcher.ViewLogHelper
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.edit.InterpolatorInputChain.chain
import com.android.launcher3.stack.view.edit.InterpolatorMath.getProgress as interpolate
import com.android.launcher3.stack.view.edit.StackEditLayout.Companion.sStackEditDecelerateInterpolator
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * mValidSize, when present, supplies the width used to cap the card scale; mItemHeight and
 * mItemWidth are the unscaled card size.
 */
class StackEditLayout4X2Impl(
    override val mValidSize: IntArray?,
    override val mParentHeight: Int,
    override val mItemHeight: Int,
    override val mItemWidth: Int
) : StackEditLayout {
    override val mStackEditSizeUtil = StackEditSizeUtil(StackEditView.StackType.TYPE_4X2)
    /**
     * Ratio of the size util's 4x2 item height to the actual item height; every entry of
     * mScaleList is multiplied by it.
     */
    override val mScreenScale = mStackEditSizeUtil.itemHeight.toFloat() / mItemHeight
    /**
     * The normal-state getters clamp layers outside mMinLayer..mMaxLayer to the farthest entries,
     * so at most three cards above and four below center animate individually.
     */
    override val mMinLayer = -3
    override val mMaxLayer = 4
    /**
     * mMaxAbsoluteLayer + mRevisionAbsoluteLayer = 3, the last index of mLayerTranslationYList,
     * used wherever translation is clamped.
     */
    override val mMaxAbsoluteLayer = 2
    override val mRevisionAbsoluteLayer = 1

    /**
     * Scales for distances 0 to 4 from center; the interpolator input list keeps one entry per
     * scale.
     */
    override var mScaleList = arrayListOf(0f, 0f, 0f, 0f, 0f)
    override var mScaleInterpolatorInputList = arrayListOf(0f, 0f, 0f, 0f, 0f)
    /**
     * Translation holds only distances 0 to 3, so layer 4 and beyond reuse the entry at index 3.
     */
    override var mLayerTranslationYInterpolatorInputList = arrayListOf(0f, 0f, 0f, 0f)
    override var mLayerTranslationYList = arrayListOf(0f, 0f, 0f, 0f)
    /**
     * Starting base scale; initScaleList may lower it further so the front card fits the available
     * width.
     */
    override var mBaseScale = if (Stack.isTabletOrInHalfScreenMode()) 1f else 0.9f
    /**
     * Each layer further from center is 0.9 times the size of the one before it.
     */
    override var mScaleFactor = 0.9f

    override var mDeleteViewScale = 1f

    override var mItemHeightInFlatState = 0

    override var mScaleInFlatState = 0f

    //当stack edit 界面拖拽 卡片时, 卡片的缩放比例
    override var mDraggingScale = 0f

    /**
     * Order matters: the translation list is built from the scales, and the flat-state values read
     * mScaleList[0], so both lists must exist first.
     */
    override fun init() {
        initScaleList()
        initTranslationYList()
        mScaleInFlatState = mScaleList[0]
        mItemHeightInFlatState = (mItemHeight * mScaleInFlatState).roundToInt()
        // Dragged cards are drawn at 1.11 times the center-layer scale.
        mDraggingScale = (mScaleList[0] * 1.11f)
    }

    override fun initScaleList() {
        // Margin of 40 vdp on each side.
        val usedWidth = mStackEditSizeUtil.getVdp(40) * 2

        // The first entry of mValidSize is the available width; the screen width is used when
        // mValidSize is null or empty.
        val stackEditCardRatio = mValidSize?.getOrNull(0) ?: mStackEditSizeUtil.mScreenWidth

        val stackEditCardWidth = stackEditCardRatio - usedWidth
        // A zero available width skips fitting instead of collapsing the scale to zero.
        if (stackEditCardWidth != 0f) {
            val scaledWidth = mItemWidth * mScreenScale
            if (scaledWidth * mBaseScale > stackEditCardWidth) {
                // Rescales mBaseScale so mItemWidth * mScreenScale * mBaseScale equals the
                // available width exactly, e.g. a scaled width of 1000 at base 0.9 (900) against
                // 800 available gives base 0.8.
                mBaseScale *= (stackEditCardWidth / (mItemWidth * mScreenScale * mBaseScale))
            }
        }
        for (i in mScaleList.indices) {
            // Geometric falloff: with mScreenScale 1 and base 0.9 the list becomes 0.9, 0.81,
            // 0.729, 0.6561, 0.59049.
            mScaleList[i] = mScreenScale * mBaseScale * mScaleFactor.pow(i)
        }
        mScaleInterpolatorInputList = getInterpolatorInputList(mScaleList)
    }

    override fun initTranslationYList() {
        // mLayerTranslationYList must be assigned before getInterpolatorInputList runs, because
        // that method picks its branch by comparing its argument with this field.
        mLayerTranslationYList = calculateTranslationYList(mScaleList)
        mLayerTranslationYInterpolatorInputList =
            getInterpolatorInputList(mLayerTranslationYList)
    }

    /**
     * Negative layers index by abs(layer), mirroring the positive ones, so distance from center
     * alone sets the size.
     */
    override fun getScaleInNormalState(layer: Int, progress: Float): Float {
        // Cards beyond the animated range all get the smallest scale.
        if (layer > mMaxLayer) {
            return mScaleList[4]
        } else if (layer < mMinLayer) {
            return mScaleList[4]
        }
        return when (layer) {
            -3, -2, -1, 0 -> {
                // Steps from the input at abs(layer) toward the next one by progress. For layer 0
                // a negative progress is flipped, so the center card shrinks toward scale[1] in
                // either direction; progress -0.3 and 0.3 give the same scale.
                val progressInInterpolatorInputList = mScaleInterpolatorInputList[abs(layer)] +
                        progress *
                        (mScaleInterpolatorInputList[abs(layer) + 1] -
                                mScaleInterpolatorInputList[abs(layer)]) *
                        if (layer == 0 && progress < 0f) {
                            -1f
                        } else {
                            1f
                        }
                // mapToRange turns the position between the two inputs into a fraction, runs it
                // through the decelerate interpolator and maps that onto the matching two scales.
                Utilities.mapToRange(
                    progressInInterpolatorInputList,
                    mScaleInterpolatorInputList[abs(layer)],
                    mScaleInterpolatorInputList[abs(layer) + 1],
                    mScaleList[abs(layer)],
                    mScaleList[abs(layer) + 1],
                    sStackEditDecelerateInterpolator
                )
            }

            1, 2, 3, 4 -> {
                // Layer 4 with negative progress would need index 5, which does not exist, so it
                // stays at the smallest scale.
                if (progress < 0f && layer == 4) {
                    mScaleList[4]
                } else {
                    val startIndex: Int
                    val endIndex: Int
                    val progressInInterpolatorInputList: Float
                    // Negative progress pushes a positive layer away from center, interpolating by
                    // abs(progress) between its own entry and the next smaller one.
                    if (progress < 0f) {
                        startIndex = abs(layer)
                        endIndex = abs(layer) + 1
                        progressInInterpolatorInputList =
                            mScaleInterpolatorInputList[startIndex] +
                                    abs(progress) *
                                    (mScaleInterpolatorInputList[endIndex] -
                                            mScaleInterpolatorInputList[startIndex])
                    } else {
                        // Non-negative progress pulls it toward center, so the pair is the
                        // previous entry and its own, blended through ViewLogHelper.lerp.
                        startIndex = abs(layer) - 1
                        endIndex = abs(layer)
                        progressInInterpolatorInputList = ViewLogHelper.lerp(
                            1,
                            progress,
                            mScaleInterpolatorInputList[endIndex] -
                                    mScaleInterpolatorInputList[startIndex],
                            mScaleInterpolatorInputList[startIndex]
                        )
                    }
                    Utilities.mapToRange(
                        progressInInterpolatorInputList,
                        mScaleInterpolatorInputList[startIndex],
                        mScaleInterpolatorInputList[endIndex],
                        mScaleList[startIndex],
                        mScaleList[endIndex],
                        sStackEditDecelerateInterpolator
                    )
                }
            }

            else -> {
                1f
            }
        }
    }

    /**
     * Vertical offset relative to the center card: layers above center get a negated value and
     * layers below a positive one.
     */
    override fun getTranslationYInNormalState(layer: Int, progress: Float): Float {
        // Beyond the range, cards pile up at plus or minus the last offset.
        if (layer > mMaxLayer) {
            return mLayerTranslationYList[mMaxAbsoluteLayer + mRevisionAbsoluteLayer]
        } else if (layer < mMinLayer) {
            return -mLayerTranslationYList[mMaxAbsoluteLayer + mRevisionAbsoluteLayer]
        }
        // Layer -3 is pinned at the top offset rather than interpolated, unlike its scale.
        return when (layer) {
            -3 -> {
                -mLayerTranslationYList[mMaxAbsoluteLayer + mRevisionAbsoluteLayer]
            }

            -2,
            -1,
            0 -> {
                // Uses the same input stepping as for scale. The result is negated for layers -2
                // and -1 and for layer 0 with non-negative progress, moving them upward; layer 0
                // with negative progress moves downward instead.
                val progressInInterpolatorInputList =
                    mLayerTranslationYInterpolatorInputList[abs(layer)] +
                            (if (layer == 0 && progress < 0f) -progress else progress) *
                            (mLayerTranslationYInterpolatorInputList[abs(layer) + 1]
                                    - mLayerTranslationYInterpolatorInputList[
                                abs(layer)
                            ])
                (if (layer == 0 && progress < 0f) {
                    1f
                } else {
                    -1f
                }) * Utilities.mapToRange(
                    progressInInterpolatorInputList,
                    mLayerTranslationYInterpolatorInputList[abs(layer)],
                    mLayerTranslationYInterpolatorInputList[abs(layer) + 1],
                    mLayerTranslationYList[abs(layer)],
                    mLayerTranslationYList[abs(layer) + 1],
                    sStackEditDecelerateInterpolator
                )
            }

            1, 2, 3 -> {
                // Layer 3 with negative progress would read index 4, past the four-entry list, so
                // it stays at the last offset.
                if (progress < 0f && layer == mMaxAbsoluteLayer + mRevisionAbsoluteLayer) {
                    mLayerTranslationYList[mMaxAbsoluteLayer + mRevisionAbsoluteLayer]
                } else {
                    val startIndex: Int
                    val endIndex: Int
                    val progressInInterpolatorInputList: Float
                    if (progress < 0f) {
                        startIndex = abs(layer)
                        endIndex = abs(layer) + 1
                        progressInInterpolatorInputList =
                            (mLayerTranslationYInterpolatorInputList[startIndex] +
                                    abs(progress) *
                                    (mLayerTranslationYInterpolatorInputList[endIndex] -
                                            mLayerTranslationYInterpolatorInputList[startIndex]))
                    } else {
                        startIndex = abs(layer) - 1
                        endIndex = abs(layer)
                        progressInInterpolatorInputList = ViewLogHelper.lerp(
                            1,
                            progress,
                            mLayerTranslationYInterpolatorInputList[endIndex] -
                                    mLayerTranslationYInterpolatorInputList[startIndex],
                            mLayerTranslationYInterpolatorInputList[startIndex]
                        )
                    }

                    Utilities.mapToRange(
                        progressInInterpolatorInputList,
                        mLayerTranslationYInterpolatorInputList[startIndex],
                        mLayerTranslationYInterpolatorInputList[endIndex],
                        mLayerTranslationYList[startIndex],
                        mLayerTranslationYList[endIndex],
                        sStackEditDecelerateInterpolator
                    )
                }
            }

            // Layer 4 stays at the last offset whatever the progress.
            4 -> {
                mLayerTranslationYList[mMaxAbsoluteLayer + mRevisionAbsoluteLayer]
            }

            else -> {
                0f
            }
        }
    }

    /**
     * Only the edge layers fade. Layer -3 fades out as progress rises, layer 3 fades on negative
     * progress, and layer 4 fades in with progress (0.4 gives alpha 0.4); cards outside the range
     * are hidden.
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
                if (progress < 0f) {
                    1 + progress
                } else {
                    1f
                }
            }

            4 -> {
                progress
            }

            else -> {
                1f
            }
        }
    }

    /**
     * Negative progress is wrapped into 0..1 by adding 1, so -0.25 is treated as 0.75; there is no
     * range check, so layers outside -3..4 get 0.
     */
    override fun getShadowAlpha(layer: Int, progress: Float): Float {
        var p = progress
        p = if (p >= 0f) p else 1 + p
        return (when (layer) {
            -3 -> {
                1 - p
            }

            0,
            1 -> {
                // Layers 0 and 1 form a V: 1 at p = 0 or 1 and 0 at p = 0.5, e.g. p = 0.25 gives
                // 0.5.
                if (p < 0.5f) {
                    1 + (-p) * 2
                } else {
                    (2 * p - 1).toFloat()
                }
            }

            -2,
            -1,
            2,
            3 -> {
                1f
            }

            4 -> {
                p
            }

            else -> {
                0f
            }
        }).toFloat()
    }

    /**
     * Scrim darkness rises from nothing at the center card to 0.16 at the outer layers; layer 0
     * falls to the else branch. While dragging, 0.1 is added to every layer, layer 0 included.
     */
    override fun getMaskAlpha(layer: Int, progress: Float, isInDragging: Boolean): Float {
        val scrimAlpha = when (layer) {
            -3 -> {
                // 0.059999995f is the float result of 0.16f - 0.1f, so layer -3 matches layer 4 at
                // about 0.16.
                0.1f + 0.059999995f
            }

            -2 -> {
                0.1f + progress * 0.059999995f
            }

            -1 -> {
                progress * 0.1f
            }

            1 -> {
                if (progress < 0f) {
                    abs(progress) * 0.1f
                } else {
                    0f
                }
            }

            2 -> {
                // For example, progress -0.5 gives 0.1 + 0.5 * 0.06 = 0.13, or 0.23 while
                // dragging.
                if (progress < 0f) {
                    0.1f + abs(progress) * (0.16f - 0.1f)
                } else 0.1f * (1 - progress)

            }

            3 -> {
                ViewLogHelper.lerp(
                    1,
                    progress,
                    0.16f - 0.1f,
                    0.1f
                )
            }

            4 -> {
                0.16f
            }

            else -> {
                0f
            }
        }

        return if (isInDragging) scrimAlpha + 0.1f else scrimAlpha
    }

    /**
     * Plain 0.9^layer without base or screen scale and without clamping; negative layers exceed 1,
     * e.g. layer -1 gives about 1.11.
     */
    override fun getOriginalScale(layer: Int): Float {
        return mScaleFactor.pow(layer)
    }

    /**
     * Returns the area in which a dragged card counts as inside the stack, together with the side
     * it belongs to; the rect is always inset 44 vdp from top and bottom.
     */
    override fun getBackgroundRectF(
        originalCenterX: Float,
        pageIndex: Int?
    ): Pair<Stack.StackValidPosition, RectF> {

        val backgroundRect = RectF()

        // 上下距离
        val translateY: Float = mStackEditSizeUtil.getVdp(44)
        var side: Stack.StackValidPosition

        // 双屏模式下的上下拖拽模式
        if (pageIndex != null) {
            // Even page indexes are the left screen and odd ones the right.
            val isLeftScreen = pageIndex % 2 == 0
            // With width W, the left screen spans 0.03W to 0.47W; the right screen swaps the
            // insets and spans 0.53W to 0.97W.
            var left = mStackEditSizeUtil.mScreenWidth * 0.03f
            var right = mStackEditSizeUtil.mScreenWidth * 0.53f
            if (isLeftScreen) {
                side = Stack.StackValidPosition.LEFT_SCREEN
            } else {
                side = Stack.StackValidPosition.RIGHT_SCREEN
                left = mStackEditSizeUtil.mScreenWidth * 0.53f
                right = mStackEditSizeUtil.mScreenWidth * 0.03f
            }

            backgroundRect.set(
                left,
                translateY,
                mStackEditSizeUtil.mScreenWidth - right,
                mStackEditSizeUtil.mScreenHeight - translateY
            )
        } else {

            side = if (Stack.isTablet()) Stack.StackValidPosition.TABLET else Stack.StackValidPosition.CENTER

            // On tablets the rect shifts so its center follows originalCenterX: with width 1000,
            // center 300 and rate 0.1 the offset is 200 and the rect spans -100 to 700.
            val offsetCurrentView = if (Stack.isTablet()) {
                mStackEditSizeUtil.mScreenWidth / 2f - originalCenterX
            } else {
                0f
            }

            // Tablet portrait adds (H - W)/2 to the top and bottom insets, removing the height
            // surplus over the width.
            val offsetY: Float = if (Stack.isTablet() && !Stack.isDeviceInLandscape()) {
                val topOffset =
                    (mStackEditSizeUtil.mScreenHeight - mStackEditSizeUtil.mScreenWidth) / 2f
                topOffset.toFloat()
            } else 0f

            // Landscape tablets keep 20% of the width clear on each side; all other cases keep
            // 10%.
            val sideDragRate =
                if (Stack.isTablet() && Stack.isDeviceInLandscape()) 0.2f else 0.1f
            val translateX = mStackEditSizeUtil.mScreenWidth * sideDragRate
            backgroundRect.set(
                translateX - offsetCurrentView,
                translateY + offsetY,
                mStackEditSizeUtil.mScreenWidth - translateX - offsetCurrentView,
                mStackEditSizeUtil.mScreenHeight - translateY - offsetY
            )
        }
        return Pair(side, backgroundRect)
    }

    /**
     * With mDeleteViewScale 1 this is getHdp(193) on tablets and getHdp(124) on phones: half of a
     * 48-unit width, scaled by mDeleteViewScale, is added to the base.
     */
    override fun getDeleteViewPhase1TransX(view: StackEditContainerView): Float {
        return if (Stack.isTablet()) {
            mStackEditSizeUtil.getHdp(169 + (mDeleteViewScale * 48 / 2))
        } else {
            mStackEditSizeUtil.getHdp(100 + (mDeleteViewScale * 48 / 2))
        }
    }

    override fun getDeleteItemViewPhase1TransX(view: StackEditContainerView): Float {
        // Negative, so the item shifts left by 80 hdp on tablets or 76 hdp on phones.
        return -if (Stack.isTablet()) mStackEditSizeUtil.getHdp(80) else mStackEditSizeUtil.getHdp(76)
    }

    override fun getDeleteViewPhase2TransX(view: StackEditContainerView): Float {
        return if (Stack.isTablet()) {
            mStackEditSizeUtil.getHdp(145)
        } else {
            mStackEditSizeUtil.getHdp(76)
        }
    }

    /**
     * Flat state places cards in a column where each step is one padding plus one flat-scaled card
     * height; layer 2, progress 0.5, padding 20 and height 400 at scale 0.9 give 1.5 * 380 = 570.
     */
    override fun getTranslationYInFlatState(layer: Int, progress: Float): Float {
        val sakuraCardPaddingT =
            if (Stack.isTabletOrInHalfScreenMode()) {
                LauncherApplication.getAppContext().resources.getDimension(R.dimen.stack_edit_layer_padding_tablet)
            } else {
                LauncherApplication.getAppContext().resources.getDimension(R.dimen.stack_edit_layer_padding_phone)
            }
        return (layer - progress) * sakuraCardPaddingT +
                (layer - progress) * mItemHeight * mScaleInFlatState
    }

    /**
     * The layer terms cancel, leaving translationY / step - index, where step is the flat card
     * height plus 8 or 16 vdp. That step count is multiplied by the rounded flat card height: step
     * 380, translationY 760 and index 3 give (2 - 3) * 360 = -360.
     */
    override fun getTotalOffsetInFlatState(
        layer: Int,
        index: Int,
        translationY: Float
    ): Float {
        val sakuraCardPaddingTB = mStackEditSizeUtil.getVdp(if (Stack.isTabletOrInHalfScreenMode()) 8 else 16)
        var r = -(index - layer + (layer - translationY / (mItemHeight * mScaleInFlatState + sakuraCardPaddingTB)))
        r *= (mItemHeight * mScaleInFlatState).roundToInt()
        return r
    }

    /**
     * Places the centers of layers 0 to 3 downward from the center card at 0; only the first four
     * scales are used.
     */
    private fun calculateTranslationYList(scaleList: List<Float>): ArrayList<Float> {
        val translationYList = arrayListOf(0f, 0f, 0f, 0f)

        // 每层卡片的缩放后的高度
        val itemScaleHeightInNormalState = arrayListOf(
            scaleList[0] * mItemHeight,
            scaleList[1] * mItemHeight,
            scaleList[2] * mItemHeight,
            scaleList[3] * mItemHeight
        )

        translationYList[0] = 0f
        // Layer 1 sits below layer 0 with an 8 vdp gap between their edges.
        translationYList[1] = (translationYList[0]
                + itemScaleHeightInNormalState[0] / 2f
                + mStackEditSizeUtil.getVdp(8) + itemScaleHeightInNormalState[1] / 2f)
        // Layer 2 overlaps layer 1 by 12 vdp.
        translationYList[2] = (translationYList[1]
                + itemScaleHeightInNormalState[1] / 2f
                - mStackEditSizeUtil.getVdp(12) + itemScaleHeightInNormalState[2] / 2f)
        // Layer 3's bottom edge lies (h2 - 12 vdp)/2 below layer 2's. Heights 360, 324, 291.6 and
        // 262.44, with getVdp(n) taken as n, give offsets 0, 350, 645.8 and about 800.2.
        translationYList[3] = (translationYList[2]
                + itemScaleHeightInNormalState[2] / 2f
                + (itemScaleHeightInNormalState[2] - mStackEditSizeUtil.getVdp(12)) / 2f
                - itemScaleHeightInNormalState[3] / 2f)

        return translationYList
    }

    /**
     * The branch is chosen by content equality with the two fields, so an argument that matches
     * neither returns an empty list.
     */
    override fun getInterpolatorInputList(list: ArrayList<Float>): ArrayList<Float> {
        var interpolatorList = ArrayList<Float>()
        // 插值器的X坐标
        when (list) {
            mLayerTranslationYList -> {
                interpolatorList = arrayListOf(0f, 0f, 0f, 0f)

                val diff = list[3] - list[0]

                // Each entry goes to getProgress with the first entry and the first-to-last span,
                // and getInverse of the decelerate interpolator converts the result into an
                // interpolator input.
                val inverseInputA = interpolate(list[0], list[0], diff)
                val inverseInputB = interpolate(list[0], list[1], diff)
                val inverseInputC = interpolate(list[0], list[2], diff)
                // Index 0 is set directly. The nested chain calls, innermost first, receive the
                // list and indexes 1 and 2 with the next entry's input, and the outermost result
                // is written to index 3.
                val inverseInputD = interpolate(list[0], list[3], diff)
                // a
                interpolatorList[0] =
                    sStackEditDecelerateInterpolator.getInverse(inverseInputA)
                // d
                interpolatorList[3] = chain(
                    interpolatorList,
                    2,
                    chain(
                        interpolatorList,
                        1,
                        sStackEditDecelerateInterpolator.getInverse(inverseInputB),
                        StackEditLayout.Companion,
                        inverseInputC
                    ),
                    StackEditLayout.Companion,
                    inverseInputD
                )
            }
            mScaleList -> {
                interpolatorList = arrayListOf(0f, 0f, 0f, 0f, 0f)

                val diff = list[4] - list[0]

                val inverseInputA = interpolate(list[0], list[0], diff)
                val inverseInputB = interpolate(list[0], list[1], diff)
                val inverseInputC = interpolate(list[0], list[2], diff)
                val inverseInputD = interpolate(list[0], list[3], diff)
                // Same scheme over five entries: chain handles indexes 1 to 3 and the final result
                // goes to index 4.
                val inverseInputE = interpolate(list[0], list[4], diff)
                // a
                interpolatorList[0] =
                    sStackEditDecelerateInterpolator.getInverse(inverseInputA)
                // e
                interpolatorList[4] = chain(
                    interpolatorList,
                    3,
                    chain(
                        interpolatorList,
                        2,
                        chain(
                            interpolatorList,
                            1,
                            sStackEditDecelerateInterpolator.getInverse(inverseInputB),
                            StackEditLayout.Companion,
                            inverseInputC
                        ),
                        StackEditLayout.Companion,
                        inverseInputD
                    ),
                    StackEditLayout.Companion,
                    inverseInputE
                )
            }
        }
        return interpolatorList
    }

    /**
     * Horizontal bounds are the flat-state card width around centerX.
     */
    override fun isOutOfDragRect(
        x: Float,
        y: Float,
        topTransY: Float,
        bottomTransY: Float,
        centerX: Float
    ): StackEditLayout.Companion.OutOfRectType {
        // 是否在高度范围内
        // 是否在边界之外

        if (x < (centerX - mItemWidth * mScaleInFlatState / 2f) ||
            x > (centerX + mItemWidth * mScaleInFlatState / 2f)
        ) {
            return StackEditLayout.Companion.OutOfRectType.OUT_OF_RECT_HORIZONTAL
        }

        // Half the screen height is added to the given translations, so they count from the
        // screen's vertical center. The horizontal test runs first, so a point outside both bounds
        // reports OUT_OF_RECT_HORIZONTAL.
        if (y < (topTransY + mStackEditSizeUtil.mScreenHeight / 2f) ||
            y > (bottomTransY + mStackEditSizeUtil.mScreenHeight / 2f)
        ) {
            return StackEditLayout.Companion.OutOfRectType.OUT_OF_RECT_VERTICAL
        }
        return StackEditLayout.Companion.OutOfRectType.IN_RECT
    }

    override fun getFirstLayerViewIndex(centerLayerViewIndex: Int): Int {
        // Reaches back three views, matching mMinLayer, and clamps at 0.
        return Integer.max(centerLayerViewIndex - 3, 0)
    }

    override fun getLastLayerViewIndex(centerLayerViewIndex: Int, childCount: Int): Int {
        // Reaches forward four views, matching mMaxLayer; a childCount of 0 yields -1.
        return Integer.min(centerLayerViewIndex + 4, childCount - 1)
    }

    override val accelerateEndTranslationY: Float get() {
        return mStackEditSizeUtil.mScreenHeight / 2f
    }

    override val accelerateStartTranslationY: Float get() {
        // Starts 90 vdp above the end value, which is the screen's vertical center.
        return mStackEditSizeUtil.mScreenHeight  / 2f - (mStackEditSizeUtil.getVdp(90))
    }
}
