package com.android.launcher3.stack.view.edit

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.RectF
import android.os.Debug
import android.util.AttributeSet
import android.view.ViewGroup
import com.android.launcher3.Launcher
import com.android.launcher3.anim.spirit.HoverUtils
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.view.BreenoStack
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.util.ViewSpringAnimationHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import kotlin.jvm.JvmStatic
import garsatia.app.groupcard.stack.ItemViewModel

open class StackEditView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {
    enum class EditState {
        NORMAL, SCROLLING_X, SCROLLING_X_PHASE1, SCROLLING_Y, DRAGGING, INTERCEPT_FROM_FLING;

        val isDragging get() = this == DRAGGING
        val isScrolling get() = this == SCROLLING_X || this == SCROLLING_Y

        val isNormal get() = this == NORMAL

    }

    enum class LayoutState {
        STACK, FLAT
    }

    enum class StackType { TYPE_NONE, TYPE_2X1, TYPE_2X2, TYPE_4X2, TYPE_4X4 }

    private var mValidSize = Stack.screenSize
    private var mCurrentPosition = 0

    private var mStack: Stack? = null
    private var mBackgroundRect = RectF()

    val mProxy = Proxy()
    open val mTouchEventHelper = TouchEventHelper()
    private val mSpringScroller = COUISpringOverScroller(context).apply {
        // Each spring scroll step pushes the new offset into the proxy first. Children are then
        // laid out again, using the fling spring type that matches the current layout state, with
        // fling alpha turned on.
        setOnScrollEvent { offset ->
            mProxy.onUpdateTotalOffset { offset }
            onLayoutChildren(
                when (mLayoutState) {
                    LayoutState.STACK -> StackEditAnimationHelper.StackSpringType.FLING_LAYOUT_STACK
                    LayoutState.FLAT -> StackEditAnimationHelper.StackSpringType.FLING_LAYOUT_FLAT
                },
                needFlingAlpha = true
            )
        }

    }

    private val mSpringAutoScroller = SpringAutoScroller()
    var mAnimationHelper: StackEditAnimationHelper = StackEditAnimationHelper().apply {
        // Hardware layers stay on from the start of an animation set until every animation cache
        // has finished, and are switched off after that.
        setOnAnimationSetsStart { enableHardwareLayerForCachesIfNeeded(true) }
        setOnAllAnimCachesEnd { enableHardwareLayerForCachesIfNeeded(false) }
    }
        private set

    var mLayoutState = LayoutState.STACK
        private set

    private lateinit var mEditState: EditState
    private var mOnClickToClosePosition = -1
    private var mStackType: StackType = StackType.TYPE_NONE
    private var mStackEditLayout: StackEditLayout = StackEditLayoutNoneImpl()
    private var mPreviousScreenSize = Stack.screenSize
    init {
        mEditState = EditState.NORMAL
        // Children are not clipped, so scaled or translated cards can draw outside their slots
        // while animating.
        clipChildren = false
        // This container is hidden from accessibility; its children are still exposed.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }


    fun setCurrentPosition(position: Int?) {
        // A null position or an unchanged position does nothing, so the hover state is only reset
        // on a real change.
        if (position != null && mCurrentPosition != position) {
            HoverUtils.resetCurrentHover()
            mCurrentPosition = position
            if (LogUtilsConfig.DEBUG_STACK) LogUtils.d( "STACK-StackEditView", "setCurrentPosition position:$position, caller:${Debug.getCallers(5)}")
        }
    }

    fun createContainer(itemViewModel: ItemViewModel): StackEditContainerView {
        return createContainerInstance().apply {
            // Only Breeno containers get the view model and group card. Other container types are
            // added without them.
            if(this is BreenoStackEditContainerView) {
                setItemViewModel(itemViewModel)
                (mStack as? BreenoStack)?.breenoGroupView?.groupCard?.let { setGroupCard(it) }
            }
            // The container is attached to this view before the proxy learns about it.
            this@StackEditView.addView(this)
            // The proxy tracks children by ItemInfo. A fresh placeholder ItemInfo is paired with
            // each container so it can join the proxy's ordering.
            mProxy.addItem(ItemInfo(),this); // a dummy ItemInfo
        }
    }

    fun playOnAddAnim(item: StackEditContainerView, springType: ViewSpringAnimationHelper.SpringType, alphaSpringType: ViewSpringAnimationHelper.SpringType) {
        val proxy = mProxy
        item.mScaleInFlatState = mStackEditLayout.mScaleInFlatState
        // Any touch in progress is reset, so gesture handling cannot fight the add animation.
        mTouchEventHelper.resetTouchState()
        // This index is the new item's slot among the proxy children. It controls which child is
        // treated as the entering item in the loop.
        val index = proxy.indexOfProxyChild(item)
        // This scroll has to happen before the loop. The loop reads proxy.progress, and each
        // child's target depends on it.
        scrollToPosition(index)
        var playAfterSetsEndAction: (() -> Unit)? = null
        val animSet = StackEditAnimationSet()
        val animWrapperList = ArrayList<StackEditAnimationWrapper>()
        var i = 0
        val childCount = proxy.childCount
        while (i < childCount) {
            val child = proxy.getProxyChildAt(i)
            val layer = proxy.getLayer(i)
            // The target layer and progress come from the layer index combined with the proxy's
            // overall scroll progress. The new item's target pose therefore follows the position
            // it was scrolled to.
            val (targetLayer, progress) = StackEditLayout.getTargetLayerAndProgress(
                layer,
                proxy.progress
            )
            val targetAlpha = getAlphaInNormalState(mLayoutState, targetLayer, progress)
            val targetShadowAlpha = getShadowAlpha(mLayoutState, targetLayer, progress)
            val targetMaskAlpha = getMaskAlpha(mLayoutState, targetLayer, progress)
            val targetTranslationY =
                getTranslationYInNormalState(mLayoutState, targetLayer, progress)
            val targetScale = getScaleInNormalState(mLayoutState, targetLayer, progress)
            if (child != null) {
                // Children that are hidden but should become visible, and the new item itself,
                // start at 1/256 instead of 0. Spring alpha animations then begin from a non-zero
                // value.
                if (child.alpha == 0f && targetAlpha > 0f || i == index) {
                    child.alpha = 1 / 256f
                }
                if (i == index) {
                    child.setShadowAlpha(targetShadowAlpha)
                    child.setMaskAlpha(targetMaskAlpha)
                    child.translationX = 0f
                    child.translationY = targetTranslationY
                    child.scaleX = 0f
                    child.scaleY = 0f
                    // The new item is not part of the animation set. It stays at scale 0 and only
                    // springs to full alpha and its target scale after every other child has
                    // settled, so the others move aside first.
                    playAfterSetsEndAction = {
                        mAnimationHelper.apply {
                            animateSpringAlphaTo(item, 1f, springType)
                            animateSpringScaleTo(item, targetScale, springType)
                        }
                    }
                } else {
                    animWrapperList.apply {
                        add(StackEditAnimationHelper.getSpringAlpha(child, child.alpha, targetAlpha, alphaSpringType))
                        add(StackEditAnimationHelper.getSpringShadowAlpha(child, child.mShadowAlpha, targetShadowAlpha, alphaSpringType))
                        add(StackEditAnimationHelper.getSpringMaskAlpha(child, child.mMaskAlpha, targetMaskAlpha, alphaSpringType))
                        add(StackEditAnimationHelper.getSpringTranslationX(child, child.translationX, 0f, springType))
                        add(StackEditAnimationHelper.getSpringTranslationY(child, child.translationY, targetTranslationY, springType))
                        add(StackEditAnimationHelper.getSpringScale(child, child.scaleX, targetScale, springType))
                    }
                }
            }
            i++
        }
        animSet.playTogether(animWrapperList)
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                playAfterSetsEndAction?.invoke()
            }
        })
        mAnimationHelper.playSet(animSet, null)
        postInvalidateOnAnimation()
    }

    private val mLayerCache = HashMap<Boolean, Int>(1)

    data class AnimationParams(
        val copyViewAnimList: List<StackEditAnimationWrapper>,
        val stackEditContainer: StackEditContainerView?,
        val launcher: Launcher?,
        val open: Boolean,
        val currentPosition: Int,
        val finalScale: Float,
        val duration: Long,
        val isAnimatingClosed: Boolean,
        var interpolator:TimeInterpolator
    )

    companion object {
        // Damped offset that approaches maxDistance as |x| grows, keeping the sign of x.
        fun calculateDampingCurveResult(curveRatio: Float, maxDistance: Float, x: Float): Float {
            // Example with curveRatio 1, maxDistance 100 and x 100: 1 - 1/(1+1) = 0.5, giving 50.
            // At x 300 the result is 75. It only nears 100 and never reaches it, and x of 0 gives
            // 0.
            val signum = Math.signum(x)
            return (1f - 1f / (Math.abs(x) * curveRatio / maxDistance + 1)) * maxDistance * signum
        }

        @JvmStatic
        fun getCloseAlphaAnimateDelay(isWidgetOrBreeno: Boolean): Long = if (isWidgetOrBreeno) 0L else 200L
    }

}
