package com.android.launcher3.stack.view.edit

import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.core.view.forEachIndexed
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.android.launcher3.R
import com.android.launcher3.accessibility.DragViewStateAnnouncer
import com.android.launcher3.anim.spirit.HoverUtils
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringAlpha
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringMaskAlpha
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringScale
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringShadowAlpha
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringTranslationX
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringTranslationY
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.StackSpringType
import com.android.launcher3.util.ViewSpringAnimationHelper.Companion.setSpringType
import com.android.launcher3.util.ViewSpringAnimationHelper.SpringType
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.quickstep.utils.TracePrintUtil
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.round
import kotlin.math.sign

open class StackEditView(context: Context?) : ViewGroup(context) {
    private var mViewHeight = 0
    private var mOnChildRemoveEvent: ((StackItem?) -> Unit)? = null

    var mFillingOnDeleteAnim: StackEditAnimationSet? = null

    companion object {
        @JvmStatic
        fun getCloseAlphaAnimateDelay(isWidgetOrBreeno: Boolean): Long {
            // Widgets and the other content named in the flag get no close fade delay; everything
            // else waits 200 ms.
            return if (isWidgetOrBreeno) 0 else 200
        }

        @VisibleForTesting
        fun calculateDampingCurveResult(curveRatio: Float, maxDistance: Float, x: Float): Float {
            val s = sign(x)
            val delta = abs(x)
            // Saturating curve: the result grows with |x| but never reaches maxDistance, and keeps
            // the sign of x. With curveRatio 1, maxDistance 100 and x = 100 it gives (1 - 1/2) *
            // 100 = 50; x = -300 gives -75.
            return (1 - 1.0f / (delta * curveRatio / maxDistance + 1)) * maxDistance * s
        }
    }

    enum class LayoutState {
        STACK, FLAT
    }

    enum class StackType {
        TYPE_NONE,
        TYPE_2X1,
        TYPE_2X2,
        TYPE_4X2,
        TYPE_4X4
    }

    enum class ScrollDirection {
        X, Y
    }

    data class StackItem(
        val itemInfo: ItemInfo, val view: StackEditContainerView,
        val drawBefore: MutableList<StackEditContainerView> = mutableListOf(),
        val drawAfter: MutableList<StackEditContainerView> = mutableListOf()
    )

    inner class Proxy {

        val childCount: Int
            get() = this@StackEditView.childCount
        val minOffset: Float
            get() = (getStackBottom() - getFinalHeightInStack() * indexInMaxLayer).toFloat()
        val maxOffset: Float
            get() = 0f
        val progress: Float
            get() = if (mLayoutState == LayoutState.STACK) totalOffset / -getFinalHeightInStack() else 1f
        val totalOffset: Float
            get() = mTotalOffset
        val mergeTMinValue: Float
            get() = this@StackEditView.mergeTMinValue
        /**
         * The deepest reachable layer: the smaller of maxIndex - 1 and childCount - 1.
         */
        val indexInMaxLayer: Int get() = (maxIndex - 1).coerceAtMost((maxIndex - 1).coerceAtMost(childCount - 1))

        open fun indexOfProxyChild(child: StackEditContainerView?): Int {
            return indexOfChild(child)
        }

        open fun getProxyChildAt(index: Int): StackEditContainerView? {
            return getChildAt(index) as? StackEditContainerView
        }

        open fun onDeletingView(view: StackEditContainerView) {
        }

        open fun isOverScroll(): Boolean {
            // Disable overScroll when single item
            return (maxIndex > 0) && (totalOffset < 0 || totalOffset > minOffset)
        }

        /**
         * This is a compatible method for mTotalOffset, it will setup this@StackEditView.mTotalOffset too.
         * @param overScroll, will be used in [DraggingCardViewInFlat.isOverscrolling]
         * @param onStackLayer, onStackLayer = true means cell in stack layout.
         * @param onAutoScroller, onAutoScroller = true means onAutoScroller will be update.
         */
        @VisibleForTesting
        open fun onUpdateTotalOffset(
            overScroll: Boolean,
            onStackLayer: Boolean = false,
            onAutoScroller: Boolean = false,
            onAutoScrollerRun: ((StackEditContainerView?) -> Unit)? = null
        ) {
            overScrolling = overScroll
            // Clamps only when called for the stack layer and the offset is already out of range;
            // otherwise the offset is written back unchanged.
            mTotalOffset =
                if (onStackLayer && isOverScroll()) totalOffset.coerceAtMost(maxOffset)
                    .coerceAtLeast(
                        minOffset
                    ) else totalOffset
            if (onAutoScroller) {
                val visibleRange =
                    if (minOffset - totalOffset > 2f * maxOffset) 2 else 1
                getProxyChildren(visibleRange).forEach {
                    onAutoScrollerRun?.invoke(it)
                }
            }
        }

        open fun playFillingAnimOnDeleting(
            deletingView: StackEditContainerView,
            anim: StackEditAnimationSet,
            springType: SpringType
        ) {
            // With exactly two children the relayout springs and the filling listener are skipped,
            // and only the close icon animation runs.
            val hasSkipAnim = childCount == 2
            val animSet = StackEditAnimationSet()
            val oldSet = mFillingOnDeleteAnim
            // Any filling animation still running from an earlier delete is cancelled before this
            // one replaces it in mFillingOnDeleteAnim.
            oldSet?.cancel()

            mFillingOnDeleteAnim = animSet

            val animList = mutableListOf<StackEditAnimationWrapper?>()

            // Index, item and layer are read before removeItem, because afterwards the deleted
            // view no longer has a place in the proxy.
            val deletedIndex: Int = mProxy.indexOfProxyChild(deletingView)
            val deletedItem: StackItem? = mProxy.getItemAt(deletedIndex)
            val deletedLayer: Int = mProxy.getLayer(deletedIndex)
            mProxy.onDeletingView(deletingView)
            // The next item fills the gap. The deleting view is drawn after it on a non-negative
            // layer and before it otherwise, so it stays visible over or under the filler while it
            // closes.
            var fillingItem = mProxy.getItemAt(deletedIndex + 1)?.apply {
                if (deletedLayer >= 0) drawAfter.add(deletingView) else drawBefore.add(deletingView)
            }
            // When the last item is deleted there is no next item, so the previous one fills the
            // gap and always draws the deleting view after itself.
            if (fillingItem == null) {
                fillingItem = mProxy.getItemAt(deletedIndex - 1)?.apply {
                    drawAfter.add(deletingView)
                }
            }
            mProxy.removeItem(deletedItem)
            // The offset is clamped to the stack bounds only in STACK layout, once the item list
            // has shrunk and minOffset has changed.
            onUpdateTotalOffset(false, mLayoutState == LayoutState.STACK)
            if (!hasSkipAnim) animList.addAll(
                getOnLayoutChildrenAnimList(springType)
            )
            mAnimationHelper.onDestroy()
            mTouchEventHelper.resetTouchState()
            animSet.playTogether(animList)
            mAnimationHelper.playSet(
                animSet,
                TracePrintUtil.Type.STACK_SCROLLING_FINISH_DELETE
            )
            val closeIconAnim = StackEditAnimationSet()
            closeIconAnim.play(StackEditAnimationWrapper(anim))
            if (!hasSkipAnim) closeIconAnim.addListener(
                FillingAnimOnDeletingListener(
                    this@StackEditView,
                    deletingView, Ref.ObjectRef<StackItem?>().apply {
                        element = fillingItem
                    })
            )
            closeIconAnim.start()

            // Removal listeners are told about the item after the animations have started, and the
            // item may be null when the index is not found.
            mOnChildRemoveEvent?.invoke(deletedItem)
        }

        open fun getOnLayoutChildrenAnimList(
            springType: SpringType,
            alphaSpringType: SpringType = StackSpringType.CELL_ALPHA_CHANGE,
            layoutState: LayoutState = mLayoutState,
            isTranslation: Boolean = false,
            shadowTranslation: Boolean = false,
            onEachTransYProgress: ((StackEditContainerView, Int) -> ((Float) -> Unit)?)? = null
        ): MutableList<StackEditAnimationWrapper?> {
            val animLists = mutableListOf<StackEditAnimationWrapper?>()
            forEachIndexed { index, _ ->
                getProxyChildAt(index)?.apply {
                    val originalLayer = getLayer(index)
                    val layerAndProgress =
                        StackEditLayout.getTargetLayerAndProgress(originalLayer, progress)
                    val layer = layerAndProgress.first
                    val progressInLayer = layerAndProgress.second

                    val targetAlpha: Float = when {
                        // While overscrolling, the child at the deepest layer is hidden.
                        mProxy.isOverScroll() && isEqualMaxLayer(layer) -> 0f
                        meetLayerScope(layer) -> 0f
                        else -> mLayoutState.getAlphaInNormalState(
                            layer,
                            progressInLayer
                        )
                    }
                    val shadowAlpha: Float = layoutState.getShadowAlpha(layer, progressInLayer)
                    val maskAlpha: Float = layoutState.getMaskAlpha(layer, progressInLayer)
                    val targetTransY = getTranslationYInNormalState(
                        layoutState, layer, progressInLayer
                    )
                    val targetScale = layoutState.getScaleInNormalState(layer, progressInLayer)
                    if (alpha == 0f && targetAlpha > 0) {
                        // Lifts a fully transparent child to 1/256 before the alpha spring starts,
                        // so the spring does not begin at exactly 0 when it has to fade the child
                        // in.
                        alpha = 0.00390625f
                    }
                    var currentTransY = translationY
                    // When isTranslation is set, children inside the layer scope jump straight to
                    // their targets instead of animating.
                    if (meetLayerScope(layer) && isTranslation) {
                        alpha = targetAlpha
                        setShadowAlpha(shadowAlpha)
                        setMaskAlpha(maskAlpha)
                        scaleX = targetScale
                        scaleY = targetScale
                        translationX = 0f
                        translationY = targetTransY
                    } else {
                        animLists += getSpringAlpha(
                            this,
                            alpha,
                            targetAlpha,
                            alphaSpringType
                        )
                        // The shadow alpha is animated only on request; mask, translation and
                        // scale are always animated.
                        if (shadowTranslation) animLists += getSpringShadowAlpha(
                            this,
                            mShadowAlpha,
                            shadowAlpha,
                            alphaSpringType
                        )
                        animLists += getSpringMaskAlpha(this, mMaskAlpha, maskAlpha, alphaSpringType)
                        animLists += getSpringTranslationX(this, translationX, 0f, springType)
                        animLists += getSpringTranslationY(
                            this,
                            currentTransY,
                            targetTransY,
                            springType,
                            onUpdateAction = onEachTransYProgress?.invoke(this, originalLayer)
                        )
                        animLists += getSpringScale(
                            this,
                            scaleX,
                            targetScale,
                            springType
                        )
                    }
                }
            }
            // Asks for a redraw so that changes applied above without animation also show up.
            postInvalidateOnAnimation()
            return animLists
        }
    }

    @VisibleForTesting
    inner class SpringAutoScroller : Runnable {

        private var mMaxOffset = 0f
        private var mMinOffset = 0f
        private var mIsOverScrollStarted = false
        private var mAllowOverscroll = false
        private var mIsRunning = false

        private var mSpringAnim =
            COUISpringAnimation(this, this.property).apply {
                setSpringType(StackSpringType.AUTO_SCROLL_SPEED)
            }

        private var mOverScrollSpringAnim: COUISpringAnimation? = null

        @VisibleForTesting
        internal var mSpeed = 0f

        init {
            mMaxOffset = mProxy.maxOffset
            mMinOffset = mProxy.minOffset
        }

        val isRunning: Boolean
            get() = mIsRunning

        private val property: FloatPropertyCompat<SpringAutoScroller>
            get() = PropertyCompatForScroller(this)

        override fun run() {
            if (!mIsRunning) {
                mIsRunning = true
            }
            // Overscroll starts once per run, when the offset first reaches either bound. The main
            // speed spring is then stopped and the overscroll spring is driven 50 units in the
            // direction of the current speed.
            if (!mIsOverScrollStarted && mAllowOverscroll) {
                if (mProxy.totalOffset >= mMaxOffset || mProxy.totalOffset <= mMinOffset) {
                    mIsOverScrollStarted = true
                    val overDrag = sign(mSpeed) * 50f
                    mSpringAnim.c()
                    mOverScrollSpringAnim?.p(overDrag)
                }
            }
            mProxy.onUpdateTotalOffset(
                mAllowOverscroll,
                onAutoScrollerRun = RunOffsetListener(this@StackEditView, this@SpringAutoScroller)
            )
            // While a card is being dragged, each frame also swaps views and lays out the flat
            // state so the dragged card keeps up with the scroll.
            mDragState?.let {
                mTouchEventHelper.dragAndSwapViewsDuringAutoScrolling()
                mProxy.onLayoutChildrenInFlatState()
                invalidate()
            }
            // Reschedules itself every frame until stop() clears mIsRunning.
            postOnAnimation()
        }

        fun postOnAnimation() {
            if (mIsRunning) {
                // Removes any pending post first, so the runnable is never queued twice in one
                // frame.
                removeCallbacks(this)
                postOnAnimation(
                    this
                )
            }
        }

        fun resetSpeed() {
            mSpeed = 0f
        }

        fun setOverScroll(allow: Boolean) {
            mAllowOverscroll = allow
            if (allow) {
                // A new overscroll spring is made on every enable. Disabling cancels it and drops
                // it.
                mOverScrollSpringAnim = COUISpringAnimation(
                    this, property
                ).apply {
                    setSpringType(StackSpringType.AUTO_SCROLL_SPEED_OVER_SCROLL)
                }
            } else {
                mOverScrollSpringAnim?.c()
                mOverScrollSpringAnim = null
            }
        }

        fun setSpeed(speed: Float) {
            mSpringAnim.p(speed)
        }

        fun start() {
            mMaxOffset = mProxy.maxOffset
            mMinOffset = mProxy.minOffset
            mIsRunning = true
            mIsOverScrollStarted = false
            // Each start begins with overscroll off, so callers must call setOverScroll(true)
            // again after start().
            mAllowOverscroll = false
            postOnAnimation()
        }

        fun stop() {
            removeCallbacks(this)
            mIsRunning = false
            mIsOverScrollStarted = false
            mAllowOverscroll = false
        }
    }

    open inner class TouchEventHelper {
        private var mDownMotionY = 0f
        private var mDownMotionX = 0f
        private var mDownTotalOffset = 0f
        private var mLastMotionY = 0f
        private var mLastMotionX = 0f
        private var mLastTotalOffset = 0f
        private var mScrollDirection = ScrollDirection.X
        private var mLongClickHelper: StackEditLongClickHelper? = null
        private var mVelocityTracker: VelocityTracker? = null

        private val invalidPointer = -1
        private var mActivePointerId = -1

        private val viewConfiguration: ViewConfiguration =
            ViewConfiguration.get(this@StackEditView.context)
        private val mTouchSlop: Int = viewConfiguration.getScaledTouchSlop()
        private val mMaximumVelocity: Int = viewConfiguration.getScaledMaximumFlingVelocity()

        fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            acquireVelocityTrackerAndAddMovement(ev)
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    initTouchState(ev)
                    // A new touch down stops any scrolling that is still in progress.
                    mAnimationHelper.finishScrolling()
                    mLongClickHelper = StackEditLongClickHelper(this@StackEditView)
                    mLongClickHelper?.checkForLongPress(ev)
                }

                MotionEvent.ACTION_MOVE -> {
                    // While the scroller is still moving, every move is intercepted so the child
                    // cannot take over the gesture.
                    if (!mTouchScroller.isFinished) {
                        return true
                    }
                    determineScrollingStart(ev)
                    mLongClickHelper?.checkForClearTapUp(ev)
                }

                MotionEvent.ACTION_POINTER_UP -> onSecondaryPointerUp(ev)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    mLongClickHelper?.clearForLongPress(ev)
                    mTouchScroller.stopOverScroller()
                    mTouchScroller.stopScroller()
                    mTouchScroller.onPointUp()
                    resetTouchState()
                }
            }
            return false
        }

        fun onTouchEvent(ev: MotionEvent): Boolean {
            acquireVelocityTrackerAndAddMovement(ev)
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> initTouchState(ev)
                MotionEvent.ACTION_MOVE -> onScroll(ev)
                MotionEvent.ACTION_POINTER_DOWN -> {}
                MotionEvent.ACTION_POINTER_UP -> onSecondaryPointerUp(ev)
                MotionEvent.ACTION_UP -> {
                    mLongClickHelper?.clearForLongPress(ev)
                    onFling(ev)
                    resetTouchState()
                }

                MotionEvent.ACTION_CANCEL -> {
                    mLongClickHelper?.clearForLongPress(ev)
                    mTouchScroller.stopOverScroller()
                    mTouchScroller.stopScroller()
                    mTouchScroller.onPointUp()
                    resetTouchState()
                }
            }
            return true
        }

        private fun acquireVelocityTrackerAndAddMovement(ev: MotionEvent) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain()
            }
            mVelocityTracker?.addMovement(ev)
        }

        private fun announceSwapPosition(dragView: View, position: Int) {
            val announcer = DragViewStateAnnouncer.createFor(dragView)
            val message = String.format(
                this@StackEditView.context.resources.getString(R.string.move_to_position),
                position
            )
            announcer?.announce(message)
        }

        private fun determineScrollingStart(ev: MotionEvent) {
            val pointerIndex = ev.findPointerIndex(mActivePointerId)
            if (pointerIndex == invalidPointer) return
            val x = ev.getX(pointerIndex)
            val y = ev.getY(pointerIndex)
            val xDiff = abs((x - mLastMotionX)).toInt()
            val yDiff = abs((y - mLastMotionY)).toInt()
            val touchSlop = mTouchSlop
            val touchRoundSlop = round(touchSlop.toFloat())
            // Scrolling starts only once the pointer moves more than the touch slop from the last
            // position on either axis.
            if (yDiff > touchRoundSlop || xDiff > touchRoundSlop) {
                onScrollingStart(xDiff, yDiff, x, y)
            }
        }

        private fun getSwapTargetInFlat(dragState: DragState): Int {
            val dragIndex: Int = dragState.index
            val nextView: StackEditContainerView? = mProxy.getProxyChildAt(dragIndex + 1)
            val preView: StackEditContainerView? = mProxy.getProxyChildAt(dragIndex - 1)
            if (nextView != null) {
                val nextParentClientY = dragState.view.translationY
                val nextChildClientY = nextView.translationY
                // A swap happens once the dragged card passes a point one sixth of the scaled view
                // height above the next card's translationY, or below the previous card's. Returns
                // -1 when neither limit is crossed.
                val offset = mViewHeight.toFloat() * nextView.scaleY / 6
                val nextViewCenterClientY = nextChildClientY - offset
                if (nextParentClientY > nextViewCenterClientY) {
                    return dragIndex + 1
                }
            }
            if (preView != null) {
                val preParentClientY = dragState.view.translationY
                val preChildClientY = preView.translationY
                val offset = mViewHeight * preView.scaleY / 6
                val prevViewCenterClientY = preChildClientY + offset
                if (preParentClientY < prevViewCenterClientY) {
                    return dragIndex - 1
                }
            }
            return -1
        }

        private fun initTouchState(ev: MotionEvent) {
            mDownMotionX = ev.x
            mDownMotionY = ev.y
            mDownTotalOffset = mProxy.totalOffset
            mLastTotalOffset = mDownTotalOffset

            mLastMotionX = mDownMotionX
            mLastMotionY = mDownMotionY

            // Only the first pointer of the down event is tracked as the active pointer.
            mActivePointerId = ev.getPointerId(0)

        }

        private fun navigationToPosition(targetPosition: Int) {
            var position = targetPosition
            // Focus navigation wraps around: going below 0 lands on the last child, going past the
            // end lands on the first.
            if (position < 0) {
                position = childCount - 1
            } else if (position >= childCount) {
                position = 0
            }
            HoverUtils.resetCurrentHover()
            mProxy.getProxyChildAt(position)?.reqAccessibilityFocus()
            scrollToPosition(position)
            onLayoutChildren(StackSpringType.FOCUS_NAVIGATION_SCROLL)
        }

        private fun onSecondaryPointerUp(ev: MotionEvent) {
            // The pointer index is taken from the action bits, not from getActionIndex.
            val pointerIndex =
                ev.action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
            val pointerId = ev.getPointerId(pointerIndex)
            if (pointerId != mActivePointerId) return
            // todo if it is   called from STACK , should  initTouchState(ev)
            //  we should consider STACK layer slide to new LayoutState change.
        }
    }
}
