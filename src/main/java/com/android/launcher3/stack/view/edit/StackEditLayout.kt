/*
 * Defines the contract for laying out a stack in edit mode: per-layer scale, translation, alpha,
 * mask and shadow values computed from a layer index plus a fractional progress, drag-bounds
 * checks, delete-animation offsets and a background rectangle. The companion holds helpers shared
 * by every implementation: named layer indexes, one decelerate interpolator that can also be
 * inverted, and a function that folds whole steps of progress into the layer. Scale and
 * translation lookups are backed by the mutable lists that implementations build in their init
 * methods.
 */
package com.android.launcher3.stack.view.edit

import android.graphics.RectF
import android.view.animation.DecelerateInterpolator
import com.android.launcher3.stack.view.Stack
import kotlin.math.pow

interface StackEditLayout {

    companion object {
        private const val DECELERATE_FACTOR = 0.52f

        const val ACCELERATE_START_TRANSLATION_Y_REVISION = 0
        const val ACCELERATE_END_TRANSLATION_Y_REVISION = 0

        const val LAYER_NEGATIVE_4 = -4

        const val LAYER_NEGATIVE_3 = -3

        const val LAYER_NEGATIVE_2 = -2

        const val LAYER_NEGATIVE_1 = -1

        const val LAYER_0 = 0

        const val LAYER_1 = 1

        const val LAYER_2 = 2
        const val LAYER_3 = 3
        const val LAYER_4 = 4
        const val LAYER_5 = 5

        /**
         * A single shared instance, so all layouts use the same curve and can invert it with
         * getInverse.
         */
        val sStackEditDecelerateInterpolator = StackEditDecelerateInterpolator(DECELERATE_FACTOR)

        /**
         * Moves the integer part of a progress outside [-1, 1] into the layer, subtracting it, so
         * the returned progress keeps the sign and falls in (-1, 1). Example: layer 2, progress
         * 2.3 gives offset 2, layer 0, progress about 0.3; layer 2, progress -1.5 gives offset -1,
         * layer 3, progress -0.5. Exactly 1 or -1 is returned unchanged.
         */
        fun getTargetLayerAndProgress(layer: Int, progress: Float): Pair<Int, Float> {
            var matrixLayer = layer
            var relativeProgress = progress
            if (relativeProgress > 1f || relativeProgress < -1f) {
                val offsetLayer = relativeProgress.toInt()
                matrixLayer -= offsetLayer
                relativeProgress -= offsetLayer
            }
            return matrixLayer to relativeProgress
        }

        class StackEditDecelerateInterpolator(private val mFactor: Float) : DecelerateInterpolator(mFactor) {
            /**
             * Returns the input x that the decelerate curve maps to y, so a known output fraction
             * can be turned back into animation time; y is clamped to [0, 1] first.
             */
            fun getInverse(y: Float): Float {
                if (y < 0) {
                    return 0f
                }
                if (y > 1) {
                    return 1f
                }

                return if (mFactor == 0f) {
                    y
                } else {
                    // Solves y = 1 - (1 - x)^(2 * factor) for x; a zero factor is handled above
                    // because the exponent 1 / (2 * factor) would divide by zero.
                    1f - (1 - y).toDouble().pow(1.0 / (2 * mFactor)).toFloat()
                }
            }
        }

        enum class OutOfRectType {
            IN_RECT,                    // 没有超出
            OUT_OF_RECT_VERTICAL,       // 垂直超出
            OUT_OF_RECT_HORIZONTAL      // 水平超出
        }
    }

    val mParentHeight: Int

    val mItemHeight: Int

    val mItemWidth: Int

    val mMinLayer: Int

    val mMaxLayer: Int

    val mMaxAbsoluteLayer: Int

    val mRevisionAbsoluteLayer: Int

    val mScreenScale: Float

    var mBaseScale: Float

    var mScaleFactor: Float

    var mItemHeightInFlatState: Int

    var mScaleInFlatState: Float

    var mDeleteViewScale: Float

    var mDraggingScale: Float

    var mScaleList: ArrayList<Float>

    var mScaleInterpolatorInputList: ArrayList<Float>

    var mLayerTranslationYInterpolatorInputList: ArrayList<Float>

    var mLayerTranslationYList: ArrayList<Float>

    val mValidSize: IntArray?

    val mStackEditSizeUtil: StackEditSizeUtil

    val accelerateStartTranslationY: Float

    val accelerateEndTranslationY: Float

    fun init()

    fun initScaleList()

    fun initTranslationYList()

    fun getInterpolatorInputList(list: ArrayList<Float>): ArrayList<Float>

    fun isOutOfDragRect(x: Float, y: Float, topTransY: Float, bottomTransY: Float, centerX: Float): Companion.OutOfRectType

    fun getOriginalScale(layer: Int): Float

    fun getTranslationYInNormalState(layer: Int, progress: Float): Float

    fun getTranslationYInFlatState(layer: Int, progress: Float): Float

    fun getAlphaInNormalState(layer: Int, progress: Float): Float

    fun getScaleInNormalState(layer: Int, progress: Float): Float

    fun getMaskAlpha(layer: Int, progress: Float, isInDragging: Boolean = false): Float

    fun getShadowAlpha(layer: Int, progress: Float): Float

    fun getFirstLayerViewIndex(centerLayerViewIndex: Int): Int

    fun getLastLayerViewIndex(centerLayerViewIndex: Int, childCount: Int): Int

    fun getTotalOffsetInFlatState(layer: Int, index: Int, translationY: Float): Float

    fun getDeleteViewPhase1TransX(view: StackEditContainerView): Float

    fun getDeleteViewPhase2TransX(view: StackEditContainerView): Float

    fun getDeleteItemViewPhase1TransX(view: StackEditContainerView): Float

    fun getBackgroundRectF(originalCenterX: Float, pageIndex: Int?): Pair<Stack.StackValidPosition?, RectF>

    /**
     * Covers only size, screen scale, scale list and translation list; the other fields are not
     * included in the string.
     */
    fun dumpProperties(): String {
        return "mParentHeight: $mParentHeight, mItemHeight: $mItemHeight, mItemWidth: $mItemWidth" +
            ", mScreenScale: $mScreenScale, mScaleList: $mScaleList, mLayerTranslationYList: $mLayerTranslationYList"
    }

}
