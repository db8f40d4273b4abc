package com.android.launcher3.stack.view.edit

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.android.launcher3.Launcher
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.utils.StackCacheManager
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.Stack
import com.oplus.basecommon.log.config.LogUtilsConfig
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.ceil
import garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView

open class StackEditView(
    context: Context,
) :
    ViewGroup(context) {

    companion object {
        /**
         * Maps a raw drag offset x to a damped offset bounded by maxDistance.
         */
        fun calculateDampingCurveResult(
            curveRatio: Float,
            maxDistance: Float,
            x: Float
        ): Float {
            // Saturating damping: the result grows with |x| but never reaches maxDistance, and it
            // keeps the sign of x. Example: ratio 1, max 100, x 100 gives 100 * (1 - 1/2) = 50. A
            // maxDistance of 0 divides by zero.
            return maxDistance * Math.signum(x) *
                    (1.0f - 1.0f / (1 + (curveRatio * Math.abs(x)) / maxDistance))
        }

        @JvmStatic
        fun getCloseAlphaAnimateDelay(isWidgetOrBreeno: Boolean): Long {
            return if (isWidgetOrBreeno) 0L else 200L
        }
    }

    enum class EditState {
        NORMAL,
        SCROLLING_X,
        SCROLLING_X_PHASE1,
        SCROLLING_Y,
        DRAGGING,
        INTERCEPT_FROM_FLING;

        fun isDragging(): Boolean {
            return this == DRAGGING
        }

        fun isNormal(): Boolean {
            return this == NORMAL
        }

        fun isScrolling(): Boolean {
            // The X phase-1 state and fling interception do not count as scrolling here.
            return this == SCROLLING_X || this == SCROLLING_Y
        }
    }

    enum class LayoutState {
        STACK,
        FLAT
    }

    enum class StackType {
        TYPE_NONE,
        TYPE_2X1,
        TYPE_2X2,
        TYPE_4X2,
        TYPE_4X4
    }

    private val mProxy = Proxy()

    /**
     * Returns true when the layer lies outside the visible range. With onlyAdapter2x1 set, only
     * TYPE_2X1 stacks use the screen-derived range.
     */
    private fun meetLayerScope(layer: Int, onlyAdapter2x1: Boolean = true): Boolean {
        if ((!onlyAdapter2x1 || mStackType == StackType.TYPE_2X1) &&
            mStackEditLayout.mItemHeightInFlatState != 0
        ) {
            val stackEditSizeUtil = mStackEditLayout.mStackEditSizeUtil
            val tabStackOrPadState = Stack.isTabletOrInHalfScreenMode()
            val cacheLimit = mLayerCache.getOrDefault(tabStackOrPadState, -1)
            if (cacheLimit > 0) {
                // Layers in [-limit, limit + 1] are in scope. One extra layer is allowed on the
                // positive side. A cached limit of 0 or less is never used, so it is recomputed on
                // each call.
                if (layer > cacheLimit + 1 || layer < -cacheLimit) {
                    return true
                }
                return false
            } else {
                val vdp = stackEditSizeUtil.getVdp(if (tabStackOrPadState) 8 else 16)
                val everyOccupyHeight =
                    mStackEditLayout.mItemHeightInFlatState + vdp
                val halfScreenHeight = stackEditSizeUtil.mScreenHeight / 2.0f
                // Number of layers that fit in half the screen besides the centred item, each
                // taking one item height plus the gap. Example: half height 1000, item 400, gap 16
                // gives ceil((1000 - 200 - 16) / 416) = ceil(1.88) = 2.
                val res = ceil(
                    (halfScreenHeight - mStackEditLayout.mItemHeightInFlatState / 2.0f - vdp) /
                            everyOccupyHeight
                ).toInt()

                if (LogUtilsConfig.DEBUG_STACK) {
                    Log.d(
                        "STACK-StackEditView",
                        "enoughLayerScope everyOccupyHeight:$everyOccupyHeight mViewHeight:$mViewHeight " +
                                "mScaleInFlatState:${mStackEditLayout.mScaleInFlatState} halfScreenHeight:$halfScreenHeight " +
                                "mItemHeightInFlatState:${mStackEditLayout.mItemHeightInFlatState} res:$res"
                    )
                }
                // Only the entry for the current tablet/half-screen state is kept, so switching
                // mode forces a recompute.
                mLayerCache.clear()
                mLayerCache[tabStackOrPadState] = res

                if (layer > res + 1 || layer < -res) {
                    return true
                }
                return false
            }
        }

        // Used when the 2x1-only rule does not apply or the flat item height is still 0. It falls
        // back to the layout's fixed layer bounds.
        if (layer > mStackEditLayout.mMaxLayer || layer < mStackEditLayout.mMinLayer) {
            return true
        }
        return false
    }

    private fun setFakeViewsIfNeeded(
        layer: Int,
        containerView: StackEditContainerView,
        launcher: Launcher,
        open: Boolean,
        currentPosition: Int,
        revisionScale: Float,
        isAnimatingClosed: Boolean,
        set: StackEditAnimationSet
    ) {
        // Copy-view animations run only for the centre layer. Every other layer returns without
        // changes.
        if (layer != 0) {
            return
        }
        if (open) {
            mStack?.setupStackGroupView(true)
        }

        val animationList: MutableList<StackEditAnimationWrapper> = mutableListOf()
        val interpolator = StackEditAnimationHelper.INTERPOLATOR_EXPAND_BG
        val duration =
            if (open) 900L else 700L

        val animationParams =
            AnimationParams(
                animationList,
                containerView,
                launcher,
                open,
                currentPosition,
                revisionScale,
                duration,
                isAnimatingClosed,
                interpolator
            )
        // The indicator is animated only when the stack holds more than one item.
        if (mProxy.childCount > 1) {
            val indicatorView: View? = applyIndicatorViewProperties(animationParams)
            if (indicatorView != null) {
                animateIndicatorView(indicatorView, animationParams)
            }
        }

        val titleView: View? = applyTitleViewProperties(animationParams)
        if (titleView != null) {
            animateTitleView(titleView, animationParams)
        }
        val bgView: View? = applyBgViewProperties(animationParams)
        if (bgView != null) {
            animateBgView(bgView, animationParams)
        }
        set.addListener(object : StackEditAnimationSet.Listener {
            override fun onAnimationEnd(set: StackEditAnimationSet) {
                // Animation copies are cleared only once the stack ends up open.
                if (getMStack()?.isOpen == true) {
                    StackCacheManager.clearAnimationView()
                }
            }

            override fun onAnimationCancel(set: StackEditAnimationSet, flag: Int) {
                if (LogUtilsConfig.DEBUG_STACK) Log.d("STACK-StackEditView", "copyViewAnim, onAnimationCancel, flag: $flag")

                // Cancels with bit 2 set skip the end handling, so animation views stay cached.
                // Other cancels clean up as if the animation had ended.
                if (flag and 2 == 0) {
                    this.onAnimationEnd(set)
                }
            }
        })
        if (open) {
            set.playTogether(animationList)
            mStack?.resetPullDown()
        } else {
            // On close, the copy animations start 100 ms into a nested set, so they follow
            // whatever the outer set plays first.
            val delayedSet = StackEditAnimationSet()
            delayedSet.playTogether(
                100L,
                animationList,
            )
            set.play(StackEditAnimationWrapper(delayedSet))
        }
    }

    /**
     * Shrinks and fades the popup attached to the centre layer while moving it with the anchor
     * view.
     */
    private fun View.setupPopupViewIfNeeded(
        layer: Int,
        popupViewInfo: Stack.PopupViewInfo?,
        interpolator: TimeInterpolator,
        duration: Long,
        targetScale: Float,
        targetTranslationX: Float,
        targetTranslationY: Float,
        anchorTranslation: FloatArray
    ) {
        if (layer != 0) {
            return
        }
        // Height lost by scaling this view down to the target scale
        val shrinkHeight = (1 - targetScale) * measuredHeight
        if (popupViewInfo == null) {
            return
        }

        val popView = popupViewInfo.view ?: return

        val popAnimList: MutableList<StackEditAnimationWrapper> = mutableListOf()
        popAnimList.add(
            StackEditAnimationHelper.getSpringAlpha(
                popView,
                popView.alpha,
                0.0f,
                StackEditAnimationHelper.StackSpringType.EXPAND_POP_ALPHA,
            ),
        )
        popAnimList.add(
            StackEditAnimationHelper.getSpringAnimatorScale(
                popView, popView.scaleX, 0.2f, duration, interpolator
            ),
        )
        // The popup keeps its own offset and moves by the anchor's displacement toward the target.
        val translationX = targetTranslationX - anchorTranslation[0]
        popAnimList.add(
            StackEditAnimationHelper.getSpringAnimatorTranslationX(
                popView,
                popView.translationX,
                popupViewInfo.translationX + translationX,
                duration,
                interpolator
            ),
        )
        val translationY = targetTranslationY - anchorTranslation[1]
        val finalTransY = popupViewInfo.translationY + translationY - shrinkHeight / 2
        popAnimList.add(
            StackEditAnimationHelper.getSpringAnimatorTranslationY(
                popView,
                popView.translationY,
                finalTransY,
                duration,
                interpolator
            ),
        )

        // Any previous popup animation is cancelled first so two sets never drive the same popup.
        popupViewInfo.animationSet?.cancel()

        val set = StackEditAnimationSet()
        set.addListener(object : StackEditAnimationSet.Listener {
            override fun onAnimationEnd(set: StackEditAnimationSet) {
                // The field is cleared only if no newer set has replaced this one in the meantime.
                if (popupViewInfo.animationSet === set) {
                    popupViewInfo.animationSet = null
                }
            }
        })
        set.playTogether(popAnimList)
        // Stored after playTogether so a later call can cancel it.
        popupViewInfo.animationSet = set
    }

    private fun updateCenterX() {
        mCenterX = (left + right) / 2.0f
    }

    /**
     * Prepares the cached blurred background copy. Returns null when there is no stack, no
     * original background, or the copy is not a blur view.
     */
    open fun applyBgViewProperties(params: AnimationParams): View? {
        val copyView: View? =
            StackCacheManager.mCenterContainerView?.getCopyViewFromMap(StackEditContainerView.ViewType.BACKGROUND)

        val stack = mStack
        var bgViewInfo: View? = null
        if (stack != null) {
            stack.bgView?.let { orgView ->
                (copyView as? CarouselBlurBackgroundView)?.let { blurBackgroundView ->
                    val outerRadius = mStack?.outerRadius
                    val weight = mStack?.weight
                    if (outerRadius != null && weight != null) {
                        blurBackgroundView.setOuterRadius(
                            outerRadius,
                            weight
                        )
                    }

                    // During an in-progress close the current alpha is left untouched so the fade
                    // continues from where it is.
                    if (!params.isAnimatingClosed) {
                        blurBackgroundView.alpha = if (params.open) {
                            orgView.alpha
                        } else {
                            0.0f
                        }
                    }

                    // When opening by pull-down outside the toggle bar, undo the item's final scale
                    if (!params.open || mStack?.isMatchForOpenType(Stack.OpenStackType.PULL_DOWN) != true ||
                        StackUtils.ToggleBar.isToggleBarState()
                    ) {
                        blurBackgroundView.scaleX = orgView.scaleX
                        blurBackgroundView.scaleY = orgView.scaleY
                    } else {
                        // Inverse scale: an item final scale of 0.8 gives 1.25, so the background
                        // appears at full size.
                        val scale = 1 / (mStack?.mItemFinalScale ?: 1.0f)
                        blurBackgroundView.scaleX = scale
                        blurBackgroundView.scaleY = scale
                    }

                    bgViewInfo = blurBackgroundView
                }
            }
        }
        return bgViewInfo
    }

    private var mStackType = StackType.TYPE_NONE

    private var mStackEditLayout = StackEditLayout()

    private var mCenterX = 0.0f
    private var mClickedItemView: StackEditContainerView? = null
    private var mCurrentPosition = 0
    private var mDragDstView: CarouselBlurBackgroundView? = null
    private var mDragState: DragState? = null
    private var mDraggingExitAnimationSet: StackEditAnimationSet? = null
    private var mIsOnTouchEvent = false
    private var mStack: Stack? = null
    private var mViewHeight = 0
    private var mLayoutState: LayoutState = LayoutState.STACK

    /**
     * Position of the item clicked to close, or -1. While set, it is used
     * instead of mCurrentPosition as the current position.
     */
    private var mOnClickToClosePosition = -1
    private var mEditState: EditState = EditState.NORMAL
    private var mAnimationHelper = StackEditAnimationHelper(getContext())

    // key: whether in tablet or half-screen mode, value: cached layer limit
    private val mLayerCache: MutableMap<Boolean, Int> = mutableMapOf()
    private var mBackgroundRect: RectF? = null

    fun createContainer(itemInfo: ItemInfo): StackEditContainerView {
        val view = createContainerInstance()
        // Added as a child before it is registered with the proxy, so the proxy only holds
        // attached views.
        addView(view)
        mProxy.addItem(itemInfo, view)
        return view
    }

    open fun createContainerInstance(): StackEditContainerView {
        return StackEditContainerView(context)
    }

    /**
     * Draw order sets stacking: items nearer the edges are drawn first, then the centre item, then
     * the dragged item last so it stays on top.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val drawingTime = drawingTime

        // From front to back, drawing the focus view:
        // 1. Draging item
        // 2. Center container view.
        // 3. Background
        val dragItem = mDragState?.item
        val focusView = dragItem?.view

        canvas.enableZ()
        // 1. Draww background
        val dragDstView = mDragDstView
        // The drag target background is drawn beneath every item.
        if (dragDstView != null) {
            drawChild(canvas, dragDstView, drawingTime)
        }

        val mDrawingCenterIndex = when (mLayoutState) {
            LayoutState.STACK -> mProxy.mDrawingCenterIndexInStackState
            LayoutState.FLAT -> mProxy.mDrawingCenterIndexInFlatState
        }
        // 2. Draw items before drawing center(exclusive: x < centerIndex)
        for (i in 0 until (mDrawingCenterIndex)) {
            val item = mProxy.getItemAt(i)
            // The dragged view is skipped here so it is drawn only once, at the end.
            if (focusView != item?.view) {
                drawStackItem(canvas, item, drawingTime)
            }
        }

        // 3. Draw items after drawing center(inclusive: x >= centerIndex + 1)
        for (i in (mProxy.childCount - 1) downTo mDrawingCenterIndex + 1) {
            val item = mProxy.getItemAt(i)
            if (focusView != item?.view) {
                drawStackItem(canvas, item, drawingTime)
            }
        }

        // 4. Draw center container view
        val centerItem = mProxy.getItemAt(mDrawingCenterIndex)
        if (focusView != centerItem?.view) {
            drawStackItem(canvas, centerItem, drawingTime)
        }

        // 5. Draw focused(drag) item
        drawStackItem(canvas, dragItem, drawingTime)
        canvas.disableZ()
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // The touch helper gets the key event first. The view's default handling runs only when
        // the helper does not consume it.
        return if (!getMTouchEventHelper().dispatchKeyEvent(event)) super.dispatchKeyEvent(event) else true
    }

    /**
     * Hardware layers turn off only when no touch is active and no animation is running. Turning
     * them on is always immediate.
     */
    fun enableHardwareLayerForCachesIfNeeded(useHardware: Boolean) {
        if (useHardware) {
            mStack?.enableHardwareLayerForCaches(true)
        } else if (!mIsOnTouchEvent && !mAnimationHelper.isAnimCacheRunning() && !mAnimationHelper.isAnimSetRunning()) {
            mStack?.enableHardwareLayerForCaches(false)
        }
    }

    /**
     * In the stack layout the search goes from the centre outward: first the centre and the layers
     * before it, then the layers after it. A front item wins over the one behind it. Unless edges
     * are included, layers beyond the maximum absolute layer are ignored.
     */
    fun findView(x: Float, y: Float, isEdgeInclude: Boolean): StackEditContainerView? {
        var temp: StackEditContainerView? = null
        when (mLayoutState) {
            LayoutState.STACK -> {
                for (i in mProxy.centerLayerViewIndex downTo mProxy.firstLayerViewIndex) {
                    val layer = mProxy.getLayer(i)
                    val view = mProxy.getProxyChildAt(i)
                    if ((view != null && view.isInViewRect(x, y)) &&
                        (isEdgeInclude || abs(layer) <= mStackEditLayout.mMaxAbsoluteLayer)
                    ) {
                        temp = view
                        break
                    }
                }

                if (temp == null) {
                    for (i in (mProxy.centerLayerViewIndex + 1)..mProxy.lastLayerViewIndex) {
                        val layer = mProxy.getLayer(i)
                        val view = mProxy.getProxyChildAt(i)
                        if ((view != null && view.isInViewRect(x, y)) &&
                            (isEdgeInclude || abs(layer) <= mStackEditLayout.mMaxAbsoluteLayer)
                        ) {
                            temp = view
                            break
                        }
                    }
                }
            }

            LayoutState.FLAT ->{
                // Flat items do not overlap, so the first hit in index order is returned.
                for (i in 0 until  mProxy.childCount) {
                    val view = mProxy.getProxyChildAt(i)
                    if (view != null && view.isInViewRect(x, y)) {
                            temp = view
                            break
                    }
                }
            }
        }

        return temp
    }

    fun getAllContainerViews(): List<StackEditContainerView> {
        return mProxy.allItems.map { it.view }
    }

    /**
     * Scale the view will settle at, based on its layer and the current scroll progress.
     */
    fun getChildFinalScale(view: StackEditContainerView): Float {
        val layer = mProxy.getLayer(mProxy.indexOfProxyChild(view))
        val nextLayerInfo = StackEditLayout.getTargetLayerAndProgress(layer, mProxy.progress)
        return mLayoutState.getScaleInNormalState(nextLayerInfo.first, nextLayerInfo.second)
    }

    fun getCurrentItemView(): StackEditContainerView? {
        return mProxy.getProxyChildAt(currentPosition)
    }

    val currentPosition: Int
        get() = if (mOnClickToClosePosition == -1) {
            mCurrentPosition
        }else {
            mOnClickToClosePosition
        }

    val draggingScale: Float
        get() = mStackEditLayout.mDraggingScale
    
    fun getMAnimationHelper(): StackEditAnimationHelper {
        return mAnimationHelper
    }

    fun getMBackgroundRect(): RectF? {
        return mBackgroundRect
    }

    fun getMClickedItemView(): StackEditContainerView? {
        return mClickedItemView
    }

    fun getMDragState(): DragState? {
        return mDragState
    }

    fun getMDraggingExitAnimationSet(): StackEditAnimationSet? {
        return mDraggingExitAnimationSet
    }

    fun getMEditState(): EditState {
        return mEditState
    }

    fun getMIsOnTouchEvent(): Boolean {
        return mIsOnTouchEvent
    }

    fun getMLayoutState(): LayoutState {
        return mLayoutState
    }

    fun getMOnClickToClosePosition(): Int {
        return mOnClickToClosePosition
    }

    fun getMProxy(): Proxy {
        return mProxy
    }
}
