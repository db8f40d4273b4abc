package com.android.launcher3.stack.view.edit

import android.content.Context
import android.content.res.TypedArray
import android.os.Debug
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.core.view.doOnPreDraw
import com.android.common.util.CallerLogger
import com.android.launcher.R
import com.android.launcher3.LauncherState
import com.android.launcher3.stack.config.StackViewConfig
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.Stack.StackValidPosition
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.StackSpringType
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.quickstep.utils.TracePrintUtil
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref
import kotlin.math.abs

open class StackEditView @JvmOverloads constructor(
    context: Context, attr: AttributeSet?, mDefStyleAttr: Int = 0
) : ViewGroup(context, attr, mDefStyleAttr) {

    enum class LayoutState {
        STACK,
        FLAT
    }

    enum class StackType {
        TYPE_NONE,
        TYPE_2X1, // 预览时大小为2*1
        TYPE_2X2, // 预览时大小为2*2
        TYPE_4X2, // 预览时大小为4*2
        TYPE_4X4; // 预览时大小为4*4
    }

    private var mStackType: StackType = StackType.TYPE_NONE
    private var mOnChildRemoveEvent: ((StackItem) -> Unit)? = null
    private var mOnChildSwapEvent: ((srcPos: Int /* 被拖曳的位置 */,dstPos: Int /* 替换后的位置 */)->Unit)? = null
    val mProxy: Proxy = createProxy()
    val mSpringScroller: COUISpringOverScroller
    val mSpringAutoScroller: SpringAutoScroller = createSpringAutoScroller(context)
    var mAnimationHelper: StackEditAnimationHelper = createAnimationHelper()
    var mDraggingExitAnimationSet: StackEditAnimationSet? = null
    var mFillingOnDeleteAnim: StackEditAnimationSet? = null
    private var mStackValidPosition: StackValidPosition = StackValidPosition.CENTER
    lateinit var mValidSize : IntArray
    var mLayoutState: LayoutState
    var mOnClickToClosePosition: Int = -1
    var mStack: Stack? = null

    /**
     * 匹配每个Widget/Hortus在相应的Layer的显示效果。上下滑动影响Y轴偏移，放缩影响缩放系数。
     */
    var mStackEditLayout = createStackEditLayout()

    init {

        mLayoutState = LayoutState.STACK

        // Styled attributes are only read when XML attributes are supplied. Nothing is read from
        // them yet, and the array is recycled right away.
        if (attr != null) {
            val arr: TypedArray? = context.obtainStyledAttributes(attr, R.styleable.StackEditorView, mDefStyleAttr, 0)
            arr?.let {
                // reserve for style attrs.
                it.recycle()
            }
        }

        setStackType(StackType.TYPE_2X2)

        // The animation helper is rebuilt here after the property initializer already created one,
        // so the earlier instance is replaced.
        mAnimationHelper = createAnimationHelper()
        mSpringScroller = createSpringScroller(context)

        registerListeners()
    }

    fun setStackType(stackType: StackType): StackType {
        LogUtils.i("STACK-StackEditView", "setStackType: $stackType")
        // Repeated calls with the same type keep the current value. The current type is always
        // returned.
        if (mStackType != stackType) {
            mStackType = stackType
        }
        return mStackType
    }

    fun setOnChildRemoveEvent(block: (removeItem: StackItem) -> Unit) {
        mOnChildRemoveEvent = block
    }

    fun setOnChildSwapEvent(block: (srcPos: Int /* 被拖曳的位置 */,dstPos: Int /* 替换后的位置 */)-> Unit) {
        mOnChildSwapEvent = block
    }

    fun setStack(stack: Stack) {
        mStack = stack
    }

    fun setValidPosition(validPosition: StackValidPosition) {
        mStackValidPosition = validPosition
        val result = when (validPosition) {
            StackValidPosition.CENTER -> {
                Stack.getScreenSize()
            }
            else -> {
                val screenSize = Stack.getScreenSize()
                // For non-centre positions the valid width is halved, for example a 1080 px wide
                // screen gives 540. The array returned by getScreenSize is changed in place.
                screenSize[0] = screenSize[0] / 2
                screenSize
            }
        }
        mValidSize = result
    }

    fun unbindItems() {
        // Animations and scrollers are stopped before views are removed, so no running animation
        // keeps touching detached children.
        mSpringScroller.abortAnimation()
        mSpringAutoScroller.stop()
        mAnimationHelper.onDestroy()
        mProxy.clearDeletingViews()
        removeAllViews()
        mProxy.removeAllItems()
    }

    /**
     * 调整子View的大小，先添加View再传入StackViewConfig。
     */
    fun updateStackViewConfig(cfg: StackViewConfig?) {
        // A null config leaves child sizes unchanged. Children must already have been added,
        // because only existing item views are resized.
        if (cfg == null) return
        for (i in 0 until mProxy.getChildCount()) {
            mProxy.getProxyChildAt(i)?.getItemView()?.let {
                it.layoutParams.apply {
                    width = cfg.getBgImgRect().width()
                    height = cfg.getBgImgRect().height()
                }.also { layout ->
                    it.layoutParams = layout
                }
            }
        }
    }

    fun onLauncherStateChanged(state: LauncherState?, anim: Boolean) {
        if (LogUtilsConfig.DEBUG_STACK) {
            CallerLogger.logWithCallers(
                Debug.getCallers(20), "STACK-StackEditView",
                StringBuilder("onLauncherStateChanged: state: ").append(state).append(", anim: ").append(anim)
                    .append(", ")
            )
        }

        if (state == null) return

        // The toggle-bar state lays items out flat. Every other non-null state uses the stacked
        // layout.
        val newState = if (StackUtils.ToggleBar.isToggleBarState(state)) LayoutState.FLAT else LayoutState.STACK
        if (mLayoutState != newState) {
            //arrange stack data correspondingly
            mDraggingExitAnimationSet?.cancel()
            mSpringScroller.abortAnimation()
            mSpringAutoScroller.stop()
            mAnimationHelper.onDestroy()
            getMTouchEventHelper().resetTouchState()
            mProxy.updateDrawingCenterLayerViewIndexInFlatState()

            mLayoutState = newState
            mProxy.onUpdateOffsets()

            onLauncherStateChanged(state)
            if (anim) {
                // Offsets jump to their final values before the animations are built, so
                // getOnLayoutChildrenAnimList reads targets for the new state.
                mProxy.onUpdateTotalOffset(animStart = false, finish = true, endSpecFlat = false)
                postInvalidate()

                val playTranslationAnim : () -> Unit = {
                    val animSet = StackEditAnimationSet()
                    // 边界平移动画
                    val initialValues = mProxy.getOnLayoutChildrenAnimList(StackSpringType.DRAG_SWAP, StackSpringType.DRAGGING_START_MASK_ALPHA, newState, true).apply {
                        animSet.addListener(PlayTranslationListener(this@StackEditView))
                    }
                    animSet.playTogether(initialValues)
                    mAnimationHelper.playSet(animSet, executionPostHook = null)
                }

                // Entering FLAT first plays a shrink to 0.9, then springs back to 1 and runs the
                // translation animation. Leaving FLAT plays only the translation.
                if (newState == LayoutState.FLAT) {
                    // 进入编辑态
                    val animScale = StackEditAnimationSet().apply {
                        play(StackEditAnimationHelper.getSpringScale(this@StackEditView, scaleX, 0.9f, StackSpringType.TO_FLAT_SCALE))
                        addListener(object : StackEditAnimationSet.Listener {
                            // If the shrink is cancelled, offsets are still finalised and the
                            // scale restored to 1, but no translation animation is played.
                            override fun onAnimationCancel(set: StackEditAnimationSet, flag: Int) {
                                mProxy.onUpdateTotalOffset(animStart = false, finish = true)
                                postInvalidate()
                                StackEditAnimationSet().apply {
                                    play(StackEditAnimationHelper.getSpringScale(this@StackEditView, scaleX, 1f, StackSpringType.TO_FLAT_SCALE))
                                    start()
                                }
                            }

                            override fun onAnimationEnd(set: StackEditAnimationSet) {
                                mProxy.onUpdateTotalOffset(false, finish = true)
                                postInvalidate()
                                StackEditAnimationSet().apply {
                                    play(StackEditAnimationHelper.getSpringScale(this@StackEditView, scaleX, 1f, StackSpringType.TO_FLAT_SCALE))
                                    start()
                                }
                                // 先播放微缩动画，在播放底部平移动画
                                playTranslationAnim()
                            }
                        })
                    }

                    mAnimationHelper.playSet(animScale, executionPostHook = null)
                } else {
                    // 退出编辑态
                    playTranslationAnim()
                }
            }
        } else {
            // When the state is unchanged, only the offset data is refreshed, with no animation or
            // reset.
            mProxy.onUpdateOffsets() //just refresh offset data inner
        }
    }


    open fun playOpenOrCloseAnim(
        open: Boolean, // open/close
        isAnimatingClosed: Boolean, // 关闭时的开启动画
        anchorTranslation: FloatArray, // Widget点击起始
        anchorScale: Float, // Widget其实点击起始缩放
        listeners: List<StackEditAnimationSet.Listener>,
        popupViewInfo: Stack.PopupViewInfo?,
        forEachItem: ((item: StackEditContainerView, layer: Int) -> Unit)?,
        onPreDraw: (() -> Unit)?
    ) {
        val launcher = CommonUtils.getLauncher()
        // Held in an IntRef because the onAnim lambda reassigns it when a click-to-close position
        // was recorded. The lambda runs later, in doOnPreDraw.
        val currPosition = Ref.IntRef()
        currPosition.element = getCurrentPosition()


        val onAnim: () -> Unit = {
            // 动画时，本身状态还不为关闭态
            val openOrCloseProxy = mProxy
            mSpringScroller.abortAnimation()
            mSpringAutoScroller.stop()
            openOrCloseProxy.onUpdateTotalOffset(finish = true)
            if (mOnClickToClosePosition != -1) {
                // A pending click-to-close position wins over the nearest centre layer. It is
                // consumed once by resetting it to -1, and currPosition is re-read so the rest of
                // the pass uses it.
                setCurrentPosition(mOnClickToClosePosition)
                mOnClickToClosePosition = -1
                currPosition.element = getCurrentPosition()
            } else {
                setCurrentPosition(openOrCloseProxy.getNearestCenterLayerViewIndex())
            }
            invalidate()

            if (open) {
                // Opening scrolls to the chosen position first, so the layer offsets computed
                // below are relative to it.
                scrollToPosition(currPosition.element)
                openOrCloseProxy.updateDrawingCenterLayerViewIndexInFlatState(currPosition.element)
            } else {
                openOrCloseProxy.updateDrawingCenterLayerViewIndexInFlatState()
            }
            mDraggingExitAnimationSet?.cancel()
            mFillingOnDeleteAnim?.cancel()
            mAnimationHelper.clearAllViewSpringAnim()
            mAnimationHelper.cancelAndClearSets(2)

            val animationSet = StackEditAnimationSet()
            val animList = mutableListOf<StackEditAnimationWrapper>()
            val interpolator = if (open) {
                if (mStack?.isMatchForOpenType(Stack.OpenStackType.PULL_DOWN) == true) StackEditAnimationHelper.INTERPOLATOR_PULL_DOWN_OPEN
                else StackEditAnimationHelper.INTERPOLATOR_OPEN
            } else StackEditAnimationHelper.INTERPOLATOR_CLOSE
            val totalDuration = if (open) {
                // OPEN_DURATION
                900L
            }else {
                // CLOSE_DURATION
                800L
            }
            val isWidgetOrBreeno = mStack?.isWidgetOrBreeno() ?: false
            val(firstIndex, lastIndex) = getLayerIndex(openOrCloseProxy.getFirstLayerViewIndex(), openOrCloseProxy.getLastLayerViewIndex())

            for (index in 0 until openOrCloseProxy.getChildCount()) {
                // 子View对应的位置
                val localIndex = openOrCloseProxy.getLayer(index, currPosition.element)
                // index 数据关联的位置
                val proxyLayerIndex = openOrCloseProxy.getLayer(index)
                // 子View
                val child = openOrCloseProxy.getProxyChildAt(index)?.apply {
                    //进入Hortus之后不受到Folder的影响修改Scale
                    this.setMScaleInFlatState(mStackEditLayout.getMScaleInFlatState())
                    //hortus custom function
                    forEachItem?.invoke(this, localIndex)
                } ?: null

                // Children before the first visible layer get no animation. They are only placed
                // at their normal-state translation and then skipped.
                if (index in 0 until firstIndex) {
                    // 处理进入第一层上方的入场动画
                    val (normalPosition, normalProgress) = StackEditLayout.getTargetLayerAndProgress(localIndex, openOrCloseProxy.getProgress())
                    openOrCloseProxy.setInvisibleViewsInNormalState(index, getTranslationYInNormalState(mLayoutState, normalPosition, normalProgress))
                    continue
                } else if (index < openOrCloseProxy.getChildCount() && lastIndex + 1 <= index) {
                    // 处理进入最后一层下方的入场动画
                    val (normalPosition, normalProgress) = StackEditLayout.getTargetLayerAndProgress(localIndex, openOrCloseProxy.getProgress())
                    openOrCloseProxy.setInvisibleViewsInNormalState(index, getTranslationYInNormalState(mLayoutState, normalPosition, normalProgress))
                    continue
                }

                // When every item should use the focus layer scale, layer 0's scale is used for
                // all items. Otherwise the scale depends on distance from the centre layer, using
                // abs, so layers above and below match.
                val scale = if (mStack?.allUseFocusLayerScale() == true) {
                    mStackEditLayout.getOriginalScale(0)
                } else {
                    mStackEditLayout.getOriginalScale(abs(localIndex))
                }

                // The layer scale is multiplied by the anchor scale of the clicked widget, so the
                // animation starts from its on-screen size.
                val realScale: Float = scale * anchorScale
                if (child != null) {

                    // A fresh open (not reversing a close) snaps the child to the clicked widget's
                    // scale and position before animating out. In FLAT state its mask also starts
                    // at the STACK value.
                    if (open && !isAnimatingClosed) {
                        // click widget open offsets.
                        child.scaleX = realScale
                        child.scaleY = realScale
                        child.translationX = anchorTranslation[0]
                        child.translationY = anchorTranslation[1]
                        if (mLayoutState == LayoutState.FLAT) {
                            child.setMaskAlpha(getMaskAlpha(LayoutState.STACK, localIndex, openOrCloseProxy.getProgress()))
                        }
                    }

                    // 打开转换的Scale
                    val openScale = if (open) getScaleInNormalState(mLayoutState, localIndex, openOrCloseProxy.getProgress()) else realScale
                    val openTX: Float = if (open) 0f else anchorTranslation[0]
                    // 打开转换位移时不受Hortus Folder的影响
                    val openTY: Float = if (open) getTranslationYInNormalState(mLayoutState, proxyLayerIndex, openOrCloseProxy.getProgress()) else anchorTranslation[1]

                    val openShadowAlpha: Float = getShadowAlpha(mLayoutState, localIndex, openOrCloseProxy.getProgress())
                    val openMaskAlpha: Float = getMaskAlpha(mLayoutState, localIndex, openOrCloseProxy.getProgress())

                    // add Scale anim.
                    animList.add(StackEditAnimationHelper.getSpringAnimatorScale(child, child.scaleX, openScale, totalDuration, interpolator))
                    // add TranslationX anim.
                    animList.add(StackEditAnimationHelper.getSpringAnimatorTranslationX(child, child.translationX, openTX, totalDuration, interpolator))
                    // add TranslationY anim.
                    animList.add(StackEditAnimationHelper.getSpringAnimatorTranslationY(child, child.translationY, openTY, totalDuration, interpolator))
                    // add Shadow Alpha anim.
                    animList.add(StackEditAnimationHelper.getSpringShadowAlpha(child, child.getMShadowAlpha(),
                        if (open) openShadowAlpha else 0f, null))
                    // add Mask Alpha anim.
                    animList.add(StackEditAnimationHelper.getSpringMaskAlpha(child, child.getMMaskAlpha(),
                        if (open) openMaskAlpha else  (if (mLayoutState == LayoutState.FLAT) getMaskAlpha(LayoutState.STACK, localIndex, openOrCloseProxy.getProgress()) else 0f), null))
                    // add Alpha anim.
                    // not do animation alpha in position 0.
                    if (localIndex != 0) {
                        if (open) {
                            // set alpha
                            val openAlpha: Float = getAlphaInNormalState(mLayoutState, localIndex, openOrCloseProxy.getProgress())
                            animList.add(StackEditAnimationWrapper(
                                StackEditAnimationSet().apply {
                                    play(
                                        StackEditAnimationHelper.getSpringAnimatorAlpha(child,
                                            0.00390625f, openAlpha,
                                            duration = 200L,
                                            StackEditAnimationHelper.INTERPOLATOR_CLOSE_ALPHA
                                        )
                                    )
                                }
                            ))
                        } else {
                            animList.add(StackEditAnimationWrapper(
                                StackEditAnimationSet().apply {
                                    play(
                                        getCloseAlphaAnimateDelay(isWidgetOrBreeno),
                                        StackEditAnimationHelper.getSpringAnimatorAlpha(child,
                                            child.alpha, 0f,
                                            totalDuration - getCloseAlphaAnimateDelay(isWidgetOrBreeno),
                                            StackEditAnimationHelper.getInterpolatorCloseAlpha(isWidgetOrBreeno)
                                        )
                                    )
                                }
                            ))
                        }
                    } else {
                        child.alpha = getAlphaInNormalState(mLayoutState, localIndex, openOrCloseProxy.getProgress())
                    }

                    setupPopupViewIfNeeded(child, localIndex, popupViewInfo, interpolator, totalDuration, openScale, openTX, openTY, anchorTranslation)
                }

                // handle Filling views alpha.
                setFakeViewsIfNeeded(localIndex, child, launcher, open, currPosition.element, realScale, isAnimatingClosed, animationSet)
            }

            listeners.forEach {
                animationSet.addListener(it)
            }
            animationSet.playTogether(animList)
            mAnimationHelper.playSet(animationSet, executionPostHook = if (open) {
                TracePrintUtil.Type.STACK_OPEN
            } else TracePrintUtil.Type.STACK_CLOSE)

            popupViewInfo?.getAnimationSet()?.start()
        }
        // The open/close animation is deferred until just before the next draw, so start values
        // such as scaleX and translation are read after layout has run. onPreDraw runs only after
        // onAnim has queued every animation.
        doOnPreDraw {
            onAnim()
            onPreDraw?.invoke()
        }
    }

    companion object {
        /**
         * 阻尼曲线：随 |x| 增大逐渐逼近 maxDistance，保留 x 的符号。
         */
        fun calculateDampingCurveResult(curveRatio: Float, maxDistance: Float, x: Float): Float {
            // Math.signum keeps the sign of x, so negative drags damp symmetrically. It returns 0
            // for x = 0 and NaN for NaN input.
            val signum = Math.signum(x)
            // Damping curve: (1 - 1/(|x|*curveRatio/maxDistance + 1)) * maxDistance * sign(x). The
            // result is 0 at x = 0, grows with |x|, and never reaches maxDistance. Example:
            // curveRatio = 1, maxDistance = 100, x = 100 gives (1 - 1/2) * 100 = 50; x = -300
            // gives -(1 - 1/4) * 100 = -75. A maxDistance of 0 divides by zero.
            return (1.0f - 1.0f / (Math.abs(x) * curveRatio / maxDistance + 1)) * maxDistance * signum
        }

        @JvmStatic
        fun getCloseAlphaAnimateDelay(isWidgetOrBreeno: Boolean): Long {
            return if (isWidgetOrBreeno) 0L else 200L
        }
    }

}
