/*
 * A do-nothing layout that keeps the StackEditLayout contract: every size, layer and scale field
 * is zero, every list starts empty, mValidSize is null and the init methods have no body. Every
 * query returns a fixed neutral value (0 or 0f, a new empty list, IN_RECT, or a null position
 * paired with an empty RectF) without reading its arguments. Callers can hold this object when no
 * stack type applies and call any method without a null check, but values read from it are not
 * usable layout results.
 */
package com.android.launcher3.stack.view.edit

import android.graphics.RectF
import com.android.launcher3.stack.view.Stack

class StackEditLayoutNoneImpl : StackEditLayout {
    override var mScaleFactor: Float = 0f

    override val mParentHeight: Int = 0

    override val mItemHeight: Int = 0

    override val mItemWidth: Int = 0

    override val mMinLayer: Int = 0

    override val mMaxLayer: Int = 0

    override val mMaxAbsoluteLayer: Int = 0

    override val mRevisionAbsoluteLayer: Int = 0

    override val mScreenScale: Float = 0f

    override var mBaseScale: Float = 0f

    override var mItemHeightInFlatState: Int = 0

    override var mScaleInFlatState: Float = 0f

    override var mDeleteViewScale: Float = 0f

    override var mDraggingScale: Float = 0f

    override var mScaleList: ArrayList<Float> = arrayListOf()

    override var mScaleInterpolatorInputList: ArrayList<Float> = arrayListOf()

    override var mLayerTranslationYInterpolatorInputList: ArrayList<Float> = arrayListOf()

    override var mLayerTranslationYList: ArrayList<Float> = arrayListOf()

    /**
     * Null rather than an empty array, so callers reading the valid size must handle the null
     * case.
     */
    override val mValidSize: IntArray? = null

    /**
     * Built for TYPE_NONE, so size lookups through it match the empty stack type rather than a
     * real one.
     */
    override val mStackEditSizeUtil: StackEditSizeUtil = StackEditSizeUtil(
        StackEditView.StackType.TYPE_NONE
    )

    override val accelerateStartTranslationY: Float
        get() = 0f

    override val accelerateEndTranslationY: Float
        get() = 0f

    override fun init() {
    }

    override fun initScaleList() {
    }

    override fun initTranslationYList() {
    }

    /**
     * Ignores the given list and returns a new empty list on each call, so the result never
     * aliases the argument.
     */
    override fun getInterpolatorInputList(list: ArrayList<Float>): ArrayList<Float> {
        return arrayListOf()
    }

    override fun isOutOfDragRect(
        x: Float,
        y: Float,
        topTransY: Float,
        bottomTransY: Float,
        centerX: Float
    ): StackEditLayout.Companion.OutOfRectType {
        // Always reports the point as inside, so a drag against this layout never takes the
        // out-of-rect branch.
        return StackEditLayout.Companion.OutOfRectType.IN_RECT
    }

    /**
     * Zero, like every scale getter here; a caller that applies it directly to a view scale would
     * shrink the view to nothing.
     */
    override fun getOriginalScale(layer: Int): Float {
        return 0f
    }

    override fun getTranslationYInNormalState(layer: Int, progress: Float): Float {
        return 0f
    }

    override fun getTranslationYInFlatState(layer: Int, progress: Float): Float {
        return 0f
    }

    override fun getAlphaInNormalState(layer: Int, progress: Float): Float {
        return 0f
    }

    override fun getScaleInNormalState(layer: Int, progress: Float): Float {
        return 0f
    }

    /**
     * The isInDragging flag makes no difference; the result is 0 in both cases.
     */
    override fun getMaskAlpha(layer: Int, progress: Float, isInDragging: Boolean): Float {
        return 0f
    }

    override fun getShadowAlpha(layer: Int, progress: Float): Float {
        return 0f
    }

    /**
     * Both the first and last index are 0 regardless of centre index or child count.
     */
    override fun getFirstLayerViewIndex(centerLayerViewIndex: Int): Int {
        return 0
    }

    override fun getLastLayerViewIndex(
        centerLayerViewIndex: Int,
        childCount: Int
    ): Int {
        return 0
    }

    override fun getTotalOffsetInFlatState(
        layer: Int,
        index: Int,
        translationY: Float
    ): Float {
        return 0f
    }

    override fun getDeleteViewPhase1TransX(view: StackEditContainerView): Float {
        return 0f
    }

    override fun getDeleteViewPhase2TransX(view: StackEditContainerView): Float {
        return 0f
    }

    override fun getDeleteItemViewPhase1TransX(view: StackEditContainerView): Float {
        return 0f
    }

    override fun getBackgroundRectF(
        originalCenterX: Float,
        pageIndex: Int?
    ): Pair<Stack.StackValidPosition?, RectF> {
        // No valid position, and a RectF whose four edges are all 0.
        return null to RectF()
    }

}
