/*
 * Wraps one stack item in edit mode and draws it with a shadow, a darkening mask, optional
 * background, title and indicator views, and a focus frame. It also runs a horizontal
 * swipe-to-delete gesture. onScrollingXStart creates the Lottie delete icon and a ScrollXState.
 * onScrollingXStartInit stores the animation helper and the phase1 and phase2 targets, mirrored
 * for RTL. The onScrolling* calls follow while the finger moves, and onScrollingXFinished then
 * chooses recovery, the phase1 resting point or deletion. Every scroll step goes through
 * withScrollXState, so each does nothing until the delete view, the state and the helper all
 * exist.
 */
package com.android.launcher3.stack.view.edit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.RenderNode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.OplusViewCompat
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.android.launcher.ViewLogHelper
import com.android.launcher.layout.FocusFrameView
import com.android.launcher.layout.FocusHoverAnimManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.views.RoundImageView
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.view.IMultipleSizeView
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.util.ProgressUpdateListener
import com.android.launcher3.util.ViewSpringAnimationHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Stack 编辑态下单个item布局
 */
@SuppressLint("ViewConstructor")
open class StackEditContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), IGainFocusOrHoverPainter {
    companion object {
        private const val TAG: String = "StackEditContainerView"

        /**
         * This value is shared by all instances and overwritten in each constructor. dispatchDraw
         * widens the item's save layer by this much above the item and on the right (on the left
         * in RTL).
         */
        private var DELETE_ICON_TOP_OR_RIGHT_BUFFER = 30f

        /**
         * Pixels added on every side of the delete icon hit rect, applied only when the parent
         * StackEditView reports the 4x4 stack type.
         */
        private const val CLICK_AREA_EXPANSION = 10

        const val MASK_ALPHA_DRAGGING_INCREMENT: Float = 0.1f

        const val MASK_ALPHA_LAYER2: Float = 0.1f

        const val MASK_ALPHA_LAYER3: Float = 0.16f

        /**
         * Passed with the phase2 and phase1 translations to ProgressUpdateListener.lerp in
         * onScrollingXStartInit to derive mOnDeleteTranslationX.
         */
        private const val LOTTIE_DELETE_CONFIRM_PROGRESS = 0.68f

        /**
         * Converted with getHdp and subtracted from the phase1 translation to get
         * mPhase2TranslationX.
         */
        private const val DELETE_VIEW_PHASE2_OFFSET_DP = 50

        private const val DELETE_VIEW_THRESHOLD = 1f

        /**
         * Curve ratio handed to StackEditView.calculateDampingCurveResult, together with half the
         * valid width, in onScrollingXWithDamping.
         */
        private const val SCROLL_TO_RIGHT_CURVE_RATIO = 0.65F

        /**
         * Fling threshold for a release from the initial state, converted with
         * StackEditSizeUtil.getDp.
         */
        private const val FLING_X_DELETE_VELOCITY1_DP = 5000

        /**
         * Fling threshold for a release from phase1, converted with getVerticalPixel.
         */
        private const val FLING_X_DELETE_VELOCITY2_DP = 3000

        /**
         * Blur radius of the shadow layer, converted with getVerticalPixel in ShadowDrawable.
         */
        private const val SHADOW_RADIUS_LV5_DP = 133.3f

        private const val SHADOW_ALPHA = 0.18f
    }

    /**
     * Keys for the extra views in mViewsMap: dispatchDraw draws BACKGROUND and TITLE under the
     * item and INDICATOR above it.
     */
    enum class ViewType {
        BACKGROUND,
        INDICATOR,
        TITLE
    }

    /**
     * Per-gesture state. downX is the x of the latest touch down, and isAtPhase1 marks the item
     * resting at phase1. performHapticFeedback arms the one-shot vibration in setTranslationX, and
     * isTouching is true while a finger is down.
     */
    data class ScrollXState(
        var downX: Float,
        var aligned: Boolean,
        var isAtPhase1: Boolean,
        var performHapticFeedback: Boolean,
        var isTouching: Boolean,
        var onScrollToPhase1: ((StackEditContainerView) -> Unit)? = null,
        var onDelete: ((StackEditContainerView, StackEditAnimationSet) -> Unit)? = null,
        var resetLayout: (() -> Unit)? = null,
    )

    /**
     * Read once; it flips the direction tests in onScrollingXFinished and setTranslationX and the
     * sign of every target set in onScrollingXStartInit.
     */
    val mIsRtl = Utilities.isRtl(resources)

    /**
     * Created lazily by addViewToMap and null until the first add.
     */
    private var mViewsMap: MutableMap<ViewType, View>? = null

    /**
     * All item lookups go through this getter (alpha, tag, measuring, drawing, delete-icon hit
     * test), so the item must stay at child index 0.
     */
    val itemView: View?
        get() {
            return if (childCount > 0) {
                getChildAt(0)
            } else {
                null
            }
        }

    private val mStackEditSizeUtil: StackEditSizeUtil = StackEditSizeUtil()

    /**
     * Item bounds in local coordinates. onMeasure fills it from the item's measured size and
     * onSizeChanged from the full view size; the mask, the shadow and the focus rect all use it.
     */
    private val mChildRect = Rect()

    private val mItemViewLocation = IntArray(2)

    var mScaleInFlatState = 1f

    /**
     * 绘制底部阴影
     */
    private val mShadowDrawable = ShadowDrawable()

    /**
     * The node alpha, read by mShadowAlpha and written by setShadowAlpha, is the only control of
     * the shadow's visibility.
     */
    private val mShadowRenderNode: RenderNode = OplusViewCompat.addRenderNode(this)

    /**
     * 绘制背景 mask
     */
    private val mMaskPaint: Paint = Paint()

    /**
     * The paint is opaque black, so the mask's strength comes only from this node's alpha through
     * mMaskAlpha and setMaskAlpha.
     */
    private val mMaskRenderNode: RenderNode = OplusViewCompat.addRenderNode(this)

    /**
     * Added as a child while focus or hover is flagged and laid out to fill this view;
     * dispatchDraw draws it only while the focus flag is set.
     */
    val focusFrameView: FocusFrameView = FocusFrameView(this, context)

    private var mFocusHoverAnimManager: FocusHoverAnimManager? = null

    init {
        setClipChildren(false)
        mShadowRenderNode.setUsageHint(RenderNode.USAGE_BACKGROUND)
        mShadowRenderNode.setAlpha(0f) // 默认隐藏， client 请自行主动调用显示接口

        // With SRC_ATOP, the opaque black fill only covers pixels the item already drew into the
        // shared layer, so the darkening follows the item's shape.
        mMaskPaint.setColor(Color.argb(1f, 0f, 0f, 0f))
        mMaskPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP))

        mMaskRenderNode.setUsageHint(RenderNode.USAGE_BACKGROUND)
        mMaskRenderNode.setAlpha(0f) // 默认隐藏
        // Recomputed on every construction: the larger of the remove icon's bitmap width and the
        // delete_icon_weight dimension.
        DELETE_ICON_TOP_OR_RIGHT_BUFFER = max(RoundImageView.drawableToBitmap(context.getDrawable(R.drawable.launcher_ic_widget_remove)).width.toFloat(), context.getResources()
            .getDimensionPixelSize(R.dimen.delete_icon_weight).toFloat())
        mFocusHoverAnimManager = FocusHoverAnimManager(this)
        // 子 view 不获取焦点
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS)
    }

    /**
     * A second view for the same type replaces the map entry but is not removed from this
     * container.
     */
    fun addViewToMap(viewType: ViewType, view: View) {
        val map = mViewsMap ?: mutableMapOf()
        mViewsMap = map
        map[viewType] = view
    }

    fun getCopyViewFromMap(viewType: ViewType): View? {
        return mViewsMap?.get(viewType)
    }

    /**
     * Each mapped view is detached from this container before the map is cleared.
     */
    fun removeAllViewFromMap() {
        mViewsMap?.let { viewsMap ->
            if (viewsMap.isNotEmpty()) {
                viewsMap.values.forEach {
                    removeView(it)
                }
                viewsMap.clear()
            }
        }
    }

    val mMaskAlpha: Float get() = mMaskRenderNode.getAlpha()

    private var mDrawFocusFlag = false
    override fun hasFocusFlag(): Boolean {
        return mDrawFocusFlag
    }

    /**
     * Focus and hover share one frame view: it is added when the first flag turns on and removed
     * only once both flags are off.
     */
    override fun setDrawFocusFlag(drawFocusFlag: Boolean) {
        mDrawFocusFlag = drawFocusFlag
        if (drawFocusFlag && !mDrawHoverFlag) {
            addFocusFrameView()
        } else if (!drawFocusFlag && !mDrawHoverFlag) {
            removeView(focusFrameView)
        }
    }

    private var mDrawHoverFlag = false

    override fun hasHoverFlag(): Boolean {
        return mDrawHoverFlag
    }

    /**
     * Mirror of setDrawFocusFlag for hover.
     */
    override fun setDrawHoverFlag(drawHoverFlag: Boolean) {
        mDrawHoverFlag = drawHoverFlag
        if (drawHoverFlag && !mDrawFocusFlag) {
            addFocusFrameView()
        } else if (!mDrawFocusFlag && !drawHoverFlag) {
            removeView(focusFrameView)
        }
    }

    /**
     * The frame is detached from any current parent first, because addView refuses a view that
     * already has one. Calling this twice still leaves a single frame, at the end of the child
     * list.
     */
    fun addFocusFrameView() {
        if (focusFrameView.parent is ViewGroup) {
            (focusFrameView.parent as ViewGroup).removeView(focusFrameView)
        }
        addView(focusFrameView)
    }

    /**
     * Negative values are ignored, and no upper clamp is applied here.
     */
    fun setMaskAlpha(alpha: Float) {
        if (alpha >= 0) {
            mMaskRenderNode.setAlpha(alpha)
        }
    }

    val mShadowAlpha: Float get() = mShadowRenderNode.getAlpha()

    fun setShadowAlpha(alpha: Float) {
        if (alpha >= 0) {
            mShadowRenderNode.setAlpha(alpha)
        }
    }

    /**
     * Forwards to the item view, so the container's own alpha never changes. With no item view the
     * call does nothing, and an unchanged value skips the write.
     */
    override fun setAlpha(alpha: Float) {
        if (getAlpha() != alpha) {
            itemView?.setAlpha(alpha)
        }
    }

    /**
     * Reads the item's alpha so reads match what setAlpha writes, falling back to the container's
     * own alpha when there is no item.
     */
    override fun getAlpha(): Float {
        return itemView?.alpha ?: super.getAlpha()
    }

    /**
     * Returns the item's tag first and falls back to this view's own tag.
     */
    override fun getTag(): Any? {
        return itemView?.tag ?: super.getTag()
    }

    /**
     * Returning false disables the delete-icon hit test and makes every release from the initial
     * state recover.
     */
    open fun isSupportDelete() = true

    /**
     * When false, a release toward the delete side never deletes and settles at phase1 instead.
     */
    open fun isSupportTwoPhasesToDelete() = true

    /**
     * Created on the first onScrollingXStart. It is detached and nulled when a delete-view set
     * ends, so a later gesture builds a new one.
     */
    var mDeleteView: LottieAnimationView? = null

    var mDeleteViewAnimSet: StackEditAnimationSet? = null

    /**
     * While true, every scroll entry point returns at once.
     */
    var mIsPlayingDeleteAnim = false

    /**
     * Set by onScrollingXStart and cleared by onScrollingXFinishedToRecover. While null,
     * withScrollXState skips its block.
     */
    var mScrollXState: ScrollXState? = null

    var mAnimationHelper: StackEditAnimationHelper? = null

    var mPhase1TranslationX = 0f

    /**
     * Phase1 minus the converted DELETE_VIEW_PHASE2_OFFSET_DP. A release beyond it on the delete
     * side deletes, and crossing it vibrates in setTranslationX.
     */
    var mPhase2TranslationX = 0f

    /**
     * Delete icon positions: the phase ends come from onScrollingXStartInit's caller, and the
     * start is the phase1 end plus getHdp(24). All three are negated in RTL.
     */
    private var mDeleteViewStartTranslationX = 0f
    private var mDeleteViewPhase1EndTranslationX = 0f
    private var mDeleteViewPhase2EndTranslationX = 0f
    var mOnDeleteTranslationX = 0f
    /**
     * Distance from mPhase2TranslationX to mOnDeleteTranslationX, negated in RTL along with the
     * rest.
     */
    var mOnPhase1SqueezeDistance = 0f
    /**
     * Passes progress, the phase1 end and the start position to ViewLogHelper.lerp. The recovery
     * paths ask for progress 0.
     */
    fun getDeleteViewTranslationXAtPhase1(progress: Float) = ViewLogHelper.lerp(mDeleteViewPhase1EndTranslationX, mDeleteViewStartTranslationX, progress, mDeleteViewStartTranslationX)
    /**
     * Same lerp between the phase2 and phase1 ends; setupScrollingToDeleteAnim asks for progress
     * 1.
     */
    fun getDeleteViewTranslationXAtPhase2(progress: Float) = ViewLogHelper.lerp(mDeleteViewPhase2EndTranslationX, mDeleteViewPhase1EndTranslationX, progress, mDeleteViewPhase1EndTranslationX)
    /**
     * Linear from 0.5 at progress 0 to 1 at progress 1, so 0.6 gives 0.8. The no-argument call
     * gives 0.5, the size the icon starts at in onScrollingXStart.
     */
    fun getDeleteViewScaleX(progress: Float = 0f) = progress * 0.5f + 0.5f
    fun getDeleteViewScaleY(progress: Float = 0f) = progress * 0.5f + 0.5f

    /**
     * Horizontal size from Stack.getScreenSize(); the item slides this far on delete.
     */
    private var mScreenWidth: Int = 0

    private var mValidWidth: Int = 0

    /**
     * Called once when the delete view is built, before onFirstAdd receives it.
     */
    open fun onCreateDeleteView(view: LottieAnimationView) {}

    /**
     * The event's x and y are compared against a rect offset by this view's left, top and
     * translation, so they are expected in the parent's coordinates.
     */
    fun isTouchInDeleteIconRect(event: MotionEvent): Boolean {
        if (!isSupportDelete()) {
            return false
        }
        return isInViewDelRect(event.x, event.y)
    }

    /**
     * Scales deleteIconRect on both axes by scaleX and grows it for 4x4 stacks. It then offsets
     * the rect by translation, left/top and half the size lost to centre scaling. Example: width
     * 200 at scaleX 0.8 shifts by 20, so left 100, translation 0 and rect.left 150 (scaled to 120)
     * start the box at x 240.
     */
    private fun View.isInViewDelRect(x: Float, y: Float): Boolean {
        val multipleSizeView = itemView as? IMultipleSizeView ?: return false
        val deleteIconRect = Rect(multipleSizeView.deleteIconRect)
        deleteIconRect.scale(scaleX)
        val stackEditView = (parent as? StackEditView)?.takeIf { it.getStackType() == StackEditView.StackType.TYPE_4X4 }
        if (stackEditView != null) {
            deleteIconRect.inset(-CLICK_AREA_EXPANSION, -CLICK_AREA_EXPANSION)
        }
        val deltaSizeXAfterScale = (width - scaleX * width) * 0.5f
        val deltaSizeYAfterScale = (height - scaleY * height) * 0.5f
        val startX: Float = translationX + (left + deltaSizeXAfterScale) + deleteIconRect.left
        val startY: Float = translationY + (top + deltaSizeYAfterScale) + deleteIconRect.top
        return x >= startX && x <= startX + deleteIconRect.width() &&
                y >= startY && y <= startY + deleteIconRect.height()
    }

    /**
     * Ignored while a delete animation plays. Otherwise OnScrollingXAction runs as the
     * withScrollXState block, with the current x and the caller's squeeze callback.
     */
    fun onScrollingX(
        motionX: Float,
        onScrollingXSqueeze: (
            helper: StackEditAnimationHelper, view: StackEditContainerView, transX: Float
        ) -> Unit,
    ) = Unit.also {
        if (!mIsPlayingDeleteAnim) {
            withScrollXState(OnScrollingXAction(motionX, this@StackEditContainerView, onScrollingXSqueeze))
        }
    }

    /**
     * Marks the state and cancels the helper's running sets. It then springs the container to
     * mPhase1TranslationX and the icon to full phase1 progress, and finally notifies
     * onScrollToPhase1.
     */
    fun onScrollingXFinishedToPhase1() {
        if (mIsPlayingDeleteAnim) {
            return
        }
        withScrollXState { view, _, scrollXState ->
            scrollXState.isAtPhase1 = true
            // 滑到二折
            setViewSpringAnimTraceType(TracePrintUtil.Type.STACK_SCROLLING_FINISH_PHASE1)
            cancelAndClearSets()
            view.animateSpringTranslationXTo(mPhase1TranslationX, StackEditAnimationHelper.StackSpringType.SCROLL_X)
            onScrollingDeleteViewInPhase1(1f, StackEditAnimationHelper.StackSpringType.SCROLL_X)
            scrollXState.onScrollToPhase1?.invoke(view)
        }
    }

    /**
     * Hook called only for deletes that start from the initial state.
     */
    open fun statsRemoveCard() {}

    /**
     * Receives the direction sign after a release from the initial state that recovers.
     */
    open fun onScrollingXFinishedToRecoverFromInitialState(direction: Float) {}

    /**
     * Subclass hook that performs the deletion with the release velocity.
     */
    open fun onScrollingXFinishedToDelete(velocity: Float = 0f) {}

    /**
     * The default spring type is SCROLL for drag updates; onScrollingXFinishedToPhase1 passes
     * SCROLL_X for the settle.
     */
    fun onScrollingDeleteViewInPhase1(
        progress: Float,
        springType: ViewSpringAnimationHelper.SpringType = StackEditAnimationHelper.StackSpringType.SCROLL
    ) {
        if (mIsPlayingDeleteAnim) return
        withScrollXState(OnScrollingDeleteViewInPhase1Action(progress, springType, this))
    }

    fun onScrollingDeleteViewInPhase2(progress: Float) {
        if (mIsPlayingDeleteAnim) return
        withScrollXState(OnScrollingDeleteViewInPhase2Action(progress, this))
    }

    fun onScrollingXToDelete(target: Float) {
        if (mIsPlayingDeleteAnim) return
        withScrollXState(OnScrollingXToDeleteAction(target, this))
    }

    /**
     * The target passes through the damping curve before the container springs, and the delete
     * icon is sent back toward its hidden state.
     */
    fun onScrollingXWithDamping(targetTransX: Float) {
        if (mIsPlayingDeleteAnim) return
        withScrollXState { _, _, _ ->
            setViewSpringAnimTraceType(null)
            this@StackEditContainerView.animateSpringTranslationXTo(
                StackEditView.calculateDampingCurveResult(
                    SCROLL_TO_RIGHT_CURVE_RATIO, mValidWidth / 2f, targetTransX
                ),
                StackEditAnimationHelper.StackSpringType.SCROLL
            )
            animateDeleteViewToRecover()
        }
    }

    /**
     * sign is the movement since downX, reversed in RTL, so a negative sign always means toward
     * the delete side. A delete-side release past phase2 or faster than the fling threshold
     * deletes if two phases are supported; otherwise the item goes to phase1. Any other release
     * recovers. The result is true only for recovery or when the call is skipped.
     */
    fun onScrollingXFinished(motionX: Float, velocity: Float): Boolean {
        var cancel = true
        if (!mIsPlayingDeleteAnim) {
            withScrollXState { _, _, scrollXState ->
                val sign = Math.signum(
                    if (mIsRtl) {
                        scrollXState.downX - motionX
                    } else {
                        motionX - scrollXState.downX
                    }
                )
                if (scrollXState.isAtPhase1) {
                    // A zero sign (no net movement) also falls through to recovery.
                    if (sign < 0) {
                        // 判断是向左移动
                        val flingVelocity = mStackEditSizeUtil.getVerticalPixel(FLING_X_DELETE_VELOCITY2_DP)
                        val translateToDelete = if (mIsRtl) {
                            translationX > mPhase2TranslationX || (velocity > flingVelocity)
                        } else {
                            translationX < mPhase2TranslationX || (velocity < -flingVelocity)
                        }
                        if ((isSupportTwoPhasesToDelete() && translateToDelete)) {
                            // 移动到三折
                            onScrollingXFinishedToDelete(velocity)
                            cancel = false
                        } else {
                            // 移动回二折
                            onScrollingXFinishedToPhase1()
                            cancel = false
                        }
                    } else {
                        // 移动回初始状态
                        onScrollingXFinishedToRecover()
                    }
                } else {
                    // From the initial state deletion also needs isSupportDelete; with it false,
                    // every release recovers.
                    if (sign < 0 && isSupportDelete()) {
                        // 判断是向左移动
                        val translateToDelete = if (mIsRtl) {
                            translationX > mPhase2TranslationX || (velocity > StackEditSizeUtil.getDp(
                                FLING_X_DELETE_VELOCITY1_DP
                            ))
                        } else {
                            translationX < mPhase2TranslationX || (velocity < -StackEditSizeUtil.getDp(FLING_X_DELETE_VELOCITY1_DP))
                        }
                        if ((isSupportTwoPhasesToDelete() && translateToDelete)) {
                            // 移动到三折
                            onScrollingXFinishedToDelete(velocity)
                            statsRemoveCard()
                            cancel = false
                        } else {
                            // 移动回二折
                            onScrollingXFinishedToPhase1()
                            cancel = false
                        }
                    } else {
                        // 移动回初始状态
                        onScrollingXFinishedToRecover()
                        onScrollingXFinishedToRecoverFromInitialState(sign)
                    }
                }
                // isTouching stays true only on recovery, so setTranslationX cannot vibrate during
                // a phase1 or delete settle.
                scrollXState.isTouching = cancel
            }
        }
        return cancel
    }

    /**
     * 滑动删除的动画操作
     */
    fun setupScrollingToDeleteAnim(velocity: Float) {
        // Needs both the helper and the icon, and replaces any running delete-view set. All
        // springs start together. The container slides a screen width toward the delete side at
        // the release velocity while it, its mask and its shadow fade. The icon fades, completes
        // its Lottie progress, shrinks to 0.5 and moves to the phase2 end.
        mAnimationHelper ?: return
        val deleteView = mDeleteView ?: return
        mDeleteViewAnimSet?.cancel()
        mDeleteViewAnimSet = StackEditAnimationSet()
        val deleteAnimList = ArrayList<StackEditAnimationWrapper>().also { list ->
            with(StackEditAnimationHelper) {
                val translation = if (!mIsRtl) -mScreenWidth.toFloat() else mScreenWidth.toFloat()
                list.add(
                    this@StackEditContainerView.getSpringTranslationX(
                        translationX,
                        translation,
                        StackEditAnimationHelper.StackSpringType.DELETE_MOVE_TO_LEFT,
                        startVelocity = velocity
                    )
                )
                list.add(
                    this@StackEditContainerView.getSpringAlpha(
                        alpha,
                        0f,
                        StackEditAnimationHelper.StackSpringType.DELETE_MOVE_TO_LEFT
                    )
                )
                list.add(
                    this@StackEditContainerView.getSpringMaskAlpha(
                        mMaskAlpha,
                        0f,
                        StackEditAnimationHelper.StackSpringType.DELETE_MOVE_TO_LEFT
                    )
                )
                list.add(
                    this@StackEditContainerView.getSpringShadowAlpha(
                        mShadowAlpha,
                        0f,
                        StackEditAnimationHelper.StackSpringType.DELETE_MOVE_TO_LEFT
                    )
                )
                list.add(
                    deleteView.getSpringAlpha(
                        deleteView.alpha,
                        0f,
                        StackEditAnimationHelper.StackSpringType.DELETE_SCALE_TO_DISAPPEAR
                    )
                )
                list.add(
                    deleteView.getSpringLottieProgress(
                        deleteView.progress,
                        1f,
                        StackEditAnimationHelper.StackSpringType.DELETE_SCALE_TO_DISAPPEAR
                    )
                )
                val scale = getDeleteViewScaleX()
                list.add(
                    deleteView.getSpringScale(
                        deleteView.scaleX,
                        scale,
                        StackEditAnimationHelper.StackSpringType.DELETE_SCALE_TO_DISAPPEAR
                    )
                )
                list.add(
                    deleteView.getSpringTranslationX(
                        deleteView.translationX,
                        getDeleteViewTranslationXAtPhase2(1f),
                        StackEditAnimationHelper.StackSpringType.DELETE_SCALE_TO_DISAPPEAR
                    )
                )
            }
        }
        // Cancel is routed to the end handler, so the icon is detached and both fields cleared
        // however the set stops.
        val listener = object : StackEditAnimationSet.Listener {
            override fun onAnimationCancel(set: StackEditAnimationSet, endValue: Int) {
                onAnimationEnd(set)
            }

            override fun onAnimationEnd(set: StackEditAnimationSet) {
                // 移除当前删除view
                (mDeleteView?.parent as? ViewGroup)?.removeView(mDeleteView)
                mDeleteView = null
                mDeleteViewAnimSet = null
            }
        }
        mDeleteViewAnimSet?.addListener(listener)
        mDeleteViewAnimSet?.playTogether(deleteAnimList)
    }

    /**
     * 直接回到初始状态的操作
     */
    fun onScrollingXFinishedToRecover() {
        if (mIsPlayingDeleteAnim) return
        // Without a helper nothing happens, and the state is not cleared. Otherwise the container
        // springs to 0 and the icon's recovery set starts. mScrollXState is cleared, so scroll
        // calls are skipped until the next onScrollingXStart.
        val helper = mAnimationHelper
        helper?.let {
            it.setViewSpringAnimTraceType(null)
            with(it) {
                this@StackEditContainerView.animateSpringTranslationXTo(
                    0f, StackEditAnimationHelper.StackSpringType.SCROLL_X
                )
            }
            setDeleteViewRecoveryAnim(StackEditAnimationHelper.StackSpringType.SCROLL_X)?.apply {
                start(TracePrintUtil.Type.STACK_SCROLLING_RIGHT)
            }
            mScrollXState = null
        }
    }

    /**
     * 重置delete view的透明度，移动距离，大小
     */
    private fun animateDeleteViewToRecover() {
        if (mIsPlayingDeleteAnim) return
        val helper = mAnimationHelper ?: return
        val deleteView = mDeleteView ?: return
        with(helper) {
            // Alpha and scale springs are skipped when already at their targets; progress and
            // translation are always animated.
            if (deleteView.alpha != 0f) {
                deleteView.animateSpringAlphaTo(0f, StackEditAnimationHelper.StackSpringType.SCROLL)
            }
            deleteView.animateSpringLottieProgressTo(0f)

            val scaleX = getDeleteViewScaleX()
            val scaleY = getDeleteViewScaleY()
            if (deleteView.scaleX != scaleX || deleteView.scaleY != scaleY) {
                deleteView.animateSpringScaleTo(scaleX, StackEditAnimationHelper.StackSpringType.SCROLL)
            }
            deleteView.animateSpringTranslationXTo(
                getDeleteViewTranslationXAtPhase1(0f),
                StackEditAnimationHelper.StackSpringType.SCROLL
            )
        }
    }

    /**
     * Must run before the scroll calls, because it supplies the helper that withScrollXState
     * requires. Targets are computed for LTR and then all negated for RTL. If phase1 is -300 and
     * getHdp(50) returns 150, phase2 is -450; RTL turns these into 300 and 450.
     */
    fun onScrollingXStartInit(
        validWidth: Int,
        phase1TranslationX: Float,
        deleteViewPhase1TranslationX: Float,
        deleteViewPhase2TranslationX: Float,
        helper: StackEditAnimationHelper
    ) {
        with(mStackEditSizeUtil) {
            mAnimationHelper = helper
            this@StackEditContainerView.mScreenWidth = Stack.getScreenSize()[0]
            mValidWidth = validWidth
            mPhase1TranslationX = phase1TranslationX
            mPhase2TranslationX = phase1TranslationX - mStackEditSizeUtil.getHdp(DELETE_VIEW_PHASE2_OFFSET_DP)
            mOnDeleteTranslationX =
                ProgressUpdateListener.lerp(mPhase2TranslationX, mPhase1TranslationX, LOTTIE_DELETE_CONFIRM_PROGRESS, mPhase2TranslationX)
            mOnPhase1SqueezeDistance = mOnDeleteTranslationX - mPhase2TranslationX
            mDeleteViewPhase1EndTranslationX = deleteViewPhase1TranslationX
            mDeleteViewPhase2EndTranslationX = deleteViewPhase2TranslationX
            mDeleteViewStartTranslationX = deleteViewPhase1TranslationX + mStackEditSizeUtil.getHdp(24)
            if (mIsRtl) {
                mPhase1TranslationX = -mPhase1TranslationX
                mPhase2TranslationX = -mPhase2TranslationX
                mOnDeleteTranslationX = -mOnDeleteTranslationX
                mOnPhase1SqueezeDistance = -mOnPhase1SqueezeDistance
                mDeleteViewStartTranslationX = -mDeleteViewStartTranslationX
                mDeleteViewPhase1EndTranslationX = -mDeleteViewPhase1EndTranslationX
                mDeleteViewPhase2EndTranslationX = -mDeleteViewPhase2EndTranslationX
            }
        }
    }

    /**
     * Runs the block with the helper as receiver only when the delete view, the scroll state and
     * the helper all exist. Otherwise it returns silently, which is how scroll steps are skipped
     * before setup or after recovery.
     */
    fun withScrollXState(
        block: StackEditAnimationHelper.(StackEditContainerView, LottieAnimationView, ScrollXState) -> Unit
    ) {
        mDeleteView ?: return
        mScrollXState ?: return
        val helper = mAnimationHelper ?: return
        helper.block(this, mDeleteView!!, mScrollXState!!)
    }

    /**
     * Cancelling a set from setupScrollingToDeleteAnim detaches the icon through its listener, so
     * a new icon is then built here. It is sized 48 (through getVerticalPixel) times
     * mDeleteViewScale. Unless the item rests at phase1, the icon resets to hidden and half scale
     * at its start position, level with the container. An existing state keeps its flags and only
     * gets a new downX and isTouching.
     */
    fun onScrollingXStart(stackEditLayout: StackEditLayout,
                          motionX: Float,
                          onFirstAdd: (LottieAnimationView) -> Unit,
                          onScrollToPhase1: (StackEditContainerView) -> Unit,
                          onDelete: (StackEditContainerView, StackEditAnimationSet) -> Unit,
                          resetLayout: () -> Unit) {
        mDeleteViewAnimSet?.cancel()
        with(mStackEditSizeUtil) {
            if (mDeleteView == null) {
                val deleteView = LottieAnimationView(context)
                mDeleteView = deleteView
                deleteView.setForceDarkAllowed(false)
                // 长宽需要根据额外缩放系数进行缩放
                val size: Int = (stackEditLayout.mDeleteViewScale * getVerticalPixel(48)).roundToInt()
                val params = LayoutParams(size, size)
                deleteView.layoutParams = params
                onCreateDeleteView(deleteView)
                onFirstAdd(deleteView)
            }
            if (mScrollXState == null || !mScrollXState!!.isAtPhase1) {
                mDeleteView?.apply {
                    alpha = 0f
                    scaleX = 0.5f
                    scaleY = 0.5f
                    translationX = mDeleteViewStartTranslationX
                    translationY = this@StackEditContainerView.translationY
                }
            }
            if (mScrollXState == null) {
                mScrollXState = ScrollXState(
                    motionX,
                    false,
                    false,
                    true,
                    true,
                    onScrollToPhase1 = onScrollToPhase1,
                    onDelete = onDelete,
                    resetLayout = resetLayout
                )
            } else {
                mScrollXState!!.downX = motionX
                mScrollXState?.isTouching = true
            }
        }
    }

    /**
     * Without a helper or icon, returns whatever set already exists, possibly null. Otherwise
     * plays a fresh set: fade if visible, Lottie progress to 0, scale to 0.5 if different, and
     * translation to the phase1 start. When the set ends, the icon is detached and both fields are
     * cleared.
     */
    private fun setDeleteViewRecoveryAnim(springType: ViewSpringAnimationHelper.SpringType): StackEditAnimationSet? {
        mAnimationHelper ?: return mDeleteViewAnimSet
        val deleteView = mDeleteView ?: return mDeleteViewAnimSet
        mDeleteViewAnimSet?.cancel()
        mDeleteViewAnimSet = StackEditAnimationSet()
        val deleteAnimList = ArrayList<StackEditAnimationWrapper>().also { list ->
            with(StackEditAnimationHelper) {
                if (deleteView.alpha != 0f) {
                    list.add(
                        deleteView.getSpringAlpha(deleteView.alpha, 0f, springType)
                    )
                }
                list.add(
                    deleteView.getSpringLottieProgress(
                        deleteView.progress,
                        0f,
                        springType
                    )
                )
                val scaleXTarget = getDeleteViewScaleX()
                val scaleYTarget = getDeleteViewScaleY()
                if (deleteView.scaleX != scaleXTarget || deleteView.scaleY != scaleYTarget) {
                    list.add(
                        deleteView.getSpringScale(
                            deleteView.scaleX,
                            scaleXTarget,
                            springType
                        )
                    )
                }
                list.add(
                    deleteView.getSpringTranslationX(
                        deleteView.translationX,
                        getDeleteViewTranslationXAtPhase1(0f),
                        springType
                    )
                )
            }
        }
        // 移除当前删除view
        mDeleteViewAnimSet?.addListener(object : StackEditAnimationSet.Listener {
            override fun onAnimationEnd(set: StackEditAnimationSet) {
                (mDeleteView?.parent as? ViewGroup)?.removeView(mDeleteView)
                mDeleteView = null
                mDeleteViewAnimSet = null
            }
        })
        mDeleteViewAnimSet?.playTogether(deleteAnimList)
        return mDeleteViewAnimSet
    }

    /**
     * Enter with focus is consumed and tracked. onKeyUp then consumes the tracked release and
     * onKeyLongPress swallows long presses, so Enter never reaches the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER && hasFocus()) {
            event?.startTracking()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_ENTER) {
            true
        } else super.onKeyLongPress(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event != null && event.isTracking && hasFocus()) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Gaining focus re-adds the frame at the end of the children. Every change starts the
     * manager's frame animation with !gainFocus.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (gainFocus) {
            if (focusFrameView.parent is ViewGroup) {
                (focusFrameView.parent as ViewGroup).removeView(focusFrameView)
            }
            addView(focusFrameView)
        }
        mFocusHoverAnimManager?.startFocusFrameAnim(!gainFocus)
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    open fun reqAccessibilityFocus() {}

    /**
     * Claims hover enter, move and exit so children never receive them; enter also calls the
     * reqAccessibilityFocus hook.
     */
    override fun onInterceptHoverEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_HOVER_ENTER -> {
                reqAccessibilityFocus()
                return true
            }
            MotionEvent.ACTION_HOVER_MOVE -> {
                return true
            }
            MotionEvent.ACTION_HOVER_EXIT -> {
                return true
            }
            else -> return super.onInterceptHoverEvent(event)
        }
    }

    /**
     * When a manager exists, its result replaces the default dispatch; super runs only without
     * one.
     */
    override fun dispatchHoverEvent(ev: MotionEvent?): Boolean {
        return mFocusHoverAnimManager?.handleHoverEvent(ev) ?: super.dispatchHoverEvent(ev)
    }

    override fun getFocusFrameAnimManager(): FocusHoverAnimManager? {
        return mFocusHoverAnimManager
    }

    /**
     * Takes the radius from the item when it implements the interface, otherwise 0.
     */
    override fun getItemFocusOrHoverRadius(): Float {
        return (getChildAt(0) as? IGainFocusOrHoverPainter)?.getItemFocusOrHoverRadius() ?: 0f
    }

    override fun getItemFocusRadiusWeight(info: ItemInfo?): Float {
        return (getChildAt(0) as? IGainFocusOrHoverPainter)?.getItemFocusRadiusWeight(info) ?: super.getItemFocusRadiusWeight(info)
    }

    /**
     * Uses the scale the parent StackEditView assigns to this child, and falls back to the
     * interface default elsewhere.
     */
    override fun getHoverOriginScale(): Float {
        return (parent as? StackEditView)?.getChildFinalScale(this) ?: super.getHoverOriginScale()
    }

    /**
     * Returns a new RectF each call, so callers cannot change mChildRect.
     */
    override fun getItemFocusOrHoverRect(): RectF {
        return RectF(mChildRect)
    }
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, getLeft(), getTop(), getRight(), getBottom())
        // The frame view is stretched over this whole view after FrameLayout lays out the
        // children.
        focusFrameView.layout(0, 0, getWidth(), getHeight())
    }

    /**
     * Runs only when the size changes, and then replaces the item rect stored by onMeasure with
     * the full view size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mChildRect.left = 0
        mChildRect.top = 0
        mChildRect.right = w
        mChildRect.bottom = h
    }

    /**
     * Measures all children with the given specs and records the item's measured size in
     * mChildRect. Under AT_MOST the view shrinks to the item; other modes keep the spec size.
     * AT_MOST 500 with a 320 item measures 320, while EXACTLY 500 stays 500.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val childLeft: Int
        val childTop: Int
        var childWidth: Int
        var childHeight: Int
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        if (childCount > 0) {
            var child: View? = null
            if (childCount > 0) {
                child = itemView
            }
            if (child != null) {
                childWidth = child.measuredWidth
                childHeight = child.measuredHeight
                childLeft = 0
                childTop = 0
                mChildRect.left = childLeft
                mChildRect.top = childTop
                mChildRect.right = childLeft + child.measuredWidth
                mChildRect.bottom = childTop + child.measuredHeight
            } else {
                childWidth = widthSize
                childHeight = heightSize
            }
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = childWidth
            }
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = childHeight
            }
        }
        setMeasuredDimension(widthSize, heightSize)
    }

    /**
     * super is not called, so only the views named here are drawn: shadow, BACKGROUND, TITLE, then
     * the item with its mask, then INDICATOR, then the frame if focus is flagged. Any other child
     * is measured and laid out but never drawn.
     */
    override fun dispatchDraw(canvas: Canvas) {
        // 添加阴影逻辑
        drawShadow(canvas)
        mViewsMap?.get(ViewType.BACKGROUND)?.let { dispatchDrawView(canvas, it) }
        mViewsMap?.get(ViewType.TITLE)?.let { dispatchDrawView(canvas, it) }
        itemView?.let { child ->
            val right = right
            val left = left
            val bottom = bottom
            val top = top
            // The layer spans the view plus the buffer above and on the right (left in RTL), so
            // item content that far outside the bounds is kept. The mask drawn into the same layer
            // only darkens what the item drew there.
            val saveCount = if (mIsRtl) {
                canvas.saveLayer(-DELETE_ICON_TOP_OR_RIGHT_BUFFER, -DELETE_ICON_TOP_OR_RIGHT_BUFFER, right - left.toFloat(), (bottom - top).toFloat(), null)
            } else {
                canvas.saveLayer(0f, -DELETE_ICON_TOP_OR_RIGHT_BUFFER, right - left + DELETE_ICON_TOP_OR_RIGHT_BUFFER, (bottom - top).toFloat(), null)
            }
            dispatchDrawView(canvas, child)
            drawMask(canvas)
            canvas.restoreToCount(saveCount)
        }
        mViewsMap?.get(ViewType.INDICATOR)?.let { dispatchDrawView(canvas, it) }
        if (mDrawFocusFlag) {
            dispatchDrawView(canvas, focusFrameView)
        }
    }

    private fun dispatchDrawView(canvas: Canvas, view: View) {
        drawChild(canvas, view, drawingTime)
    }

    /**
     * On a hardware canvas the shadow node is recorded only when it has no display list, then
     * reused and offset by the scroll. Otherwise the drawable is drawn directly.
     */
    private fun drawShadow(canvas: Canvas) {
        if (canvas.isHardwareAccelerated) {
            // 通过 RenderThread 绘制
            if (!mShadowRenderNode.hasDisplayList()) {
                updateShadowDisplayList()
            }
            if (mShadowRenderNode.hasDisplayList()) {
                mShadowRenderNode.setTranslationX(scrollX.toFloat())
                mShadowRenderNode.setTranslationY(scrollY.toFloat())
                canvas.drawRenderNode(mShadowRenderNode)
                return
            }
        }
        // 软件绘制的 fallback 方案
        if ((scrollX or scrollY) == 0) {
            mShadowDrawable.draw(canvas)
        } else {
            val transX = scrollX.toFloat()
            val transY = scrollY.toFloat()
            canvas.translate(transX, transY)
            mShadowDrawable.draw(canvas)
            canvas.translate(-transX, -transY)
        }
    }

    /**
     * 添加阴影RenderNode
     */
    private fun updateShadowDisplayList() {
        // Records at the bounds' origin (canvas shifted by -left/-top) and then places the node at
        // the bounds, so content lands where a direct draw would. endRecording sits in finally so
        // the node is closed even if drawing throws. The node is unclipped so the blur can spread,
        // is a projection receiver, and projects backwards when the drawable is projected.
        val bounds = mShadowDrawable.getBounds()
        val width = bounds.width()
        val height = bounds.height()
        mShadowRenderNode.clearStretch()
        val canvas = mShadowRenderNode.beginRecording(width, height)
        canvas.translate(-bounds.left.toFloat(), -bounds.top.toFloat())
        try {
            mShadowDrawable.draw(canvas)
        } finally {
            mShadowRenderNode.endRecording()
        }
        mShadowRenderNode.setLeftTopRightBottom(bounds.left, bounds.top, bounds.right, bounds.bottom)
        mShadowRenderNode.setProjectBackwards(mShadowDrawable.isProjected())
        mShadowRenderNode.setProjectionReceiver(true)
        mShadowRenderNode.setClipToBounds(false)
    }

    /**
     * 添加 mask RenderNode
     */
    private fun updateMaskDisplayList() {
        // Same recording scheme over mChildRect, but clipped to its bounds so the mask stays
        // inside the item rect.
        val bounds = mChildRect
        val width = bounds.width()
        val height = bounds.height()
        mMaskRenderNode.clearStretch()
        val canvas = mMaskRenderNode.beginRecording(width, height)
        canvas.translate(-bounds.left.toFloat(), -bounds.top.toFloat())
        try {
            canvas.drawRect(mChildRect, mMaskPaint)
        } finally {
            mMaskRenderNode.endRecording()
        }
        mMaskRenderNode.setLeftTopRightBottom(bounds.left, bounds.top, bounds.right, bounds.bottom)
        mMaskRenderNode.setClipToBounds(true)
    }

    /**
     * Mirror of drawShadow; the software fallback draws mChildRect with the mask paint.
     */
    private fun drawMask(canvas: Canvas) {
        if (canvas.isHardwareAccelerated) {
            // 通过 RenderThread 绘制
            if (!mMaskRenderNode.hasDisplayList()) {
                updateMaskDisplayList()
            }
            if (mMaskRenderNode.hasDisplayList()) {
                mMaskRenderNode.setTranslationX(scrollX.toFloat())
                mMaskRenderNode.setTranslationY(scrollY.toFloat())
                canvas.drawRenderNode(mMaskRenderNode)
                return
            }
        }
        // 软件绘制的 fallback 方案
        if ((scrollX or scrollY) == 0) {
            canvas.drawRect(mChildRect, mMaskPaint)
        } else {
            val transX = scrollX.toFloat()
            val transY = scrollY.toFloat()
            canvas.translate(transX, transY)
            canvas.drawRect(mChildRect, mMaskPaint)
            canvas.translate(-transX, -transY)
        }
    }

    /**
     * Past phase1 on the delete side, a value between phase1 and phase2 re-arms feedback, and
     * going beyond phase2 vibrates once while touching, then disarms. With phase1 -200 and phase2
     * -250 in LTR: -230 arms, -260 vibrates, and -270 stays silent. RTL mirrors the comparisons.
     */
    override fun setTranslationX(translationX: Float) {
        super.setTranslationX(translationX)
        if ((!mIsRtl && translationX < mPhase1TranslationX) || (mIsRtl && translationX > mPhase1TranslationX)) {
            if ((!mIsRtl && translationX >= mPhase2TranslationX) || (mIsRtl && translationX <= mPhase2TranslationX)) {
                mScrollXState?.performHapticFeedback = true
            } else if (mScrollXState?.performHapticFeedback == true && mScrollXState?.isTouching == true) { // 只有触摸屏幕后才能震动
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                mScrollXState?.performHapticFeedback = false
            }
        }
    }

    override fun setTranslationY(translationY: Float) {
        super.setTranslationY(translationY)
        // Keeps the delete icon level with the container vertically.
        mDeleteView?.translationY = translationY
    }

    /**
     * Passes 0 as the middle argument. The error is logged when there is no item view or it is not
     * an IMultipleSizeView.
     */
    fun applySwitchState(show: Boolean, withAnimate: Boolean) {
        itemView?.let { child ->
            (child as? IMultipleSizeView)?.applySwitchState(show, 0, withAnimate)
        } ?: LogUtils.e(TAG, "updateItemDeleteIcon applySwitchState failed, getItemView: $itemView ")
    }

    /**
     * Fraction variant of the call above, with the same logging.
     */
    fun applySwitchState(endFraction: Float, withAnimate: Boolean) {
        itemView?.let { child ->
            // 图标态 0f 不展示 widget 删除按钮, 1f 展示widget删除按钮
            (child as? IMultipleSizeView)?.applySwitchState(endFraction, 0, withAnimate)
        } ?: LogUtils.e(TAG, "updateItemDeleteIcon applySwitchState failed, getItemView: $itemView ")
    }

    /**
     * Stops the current delete-view set without replacing it; the set's own listener decides what
     * happens to the icon.
     */
    fun cancelDeleteAnimSet() {
        mDeleteViewAnimSet?.cancel()
        mDeleteViewAnimSet = null
    }

    /**
     * 绘制背景阴影
     */
    inner class ShadowDrawable : Drawable() {
        /**
         * The paint colour is transparent, so only the shadow layer shows: black at SHADOW_ALPHA
         * with no offset.
         */
        private val mShadowPaint = Paint()
        override fun setAlpha(alpha: Int) {
            mShadowPaint.alpha = alpha
        }

        override fun getOpacity(): Int {
            return PixelFormat.UNKNOWN
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            mShadowPaint.setColorFilter(colorFilter)
        }

        override fun draw(canvas: Canvas) {
            // Draws mChildRect rather than getBounds, so the shadow follows the item rect.
            canvas.drawRect(mChildRect, mShadowPaint)
        }

        override fun getIntrinsicWidth(): Int {
            return mChildRect.width()
        }

        override fun getIntrinsicHeight(): Int {
            return mChildRect.height()
        }

        /**
         * This init reads mStackEditSizeUtil during the outer constructor, so that field must stay
         * declared before mShadowDrawable.
         */
        init {
            mShadowPaint.color = 0
            mShadowPaint.setShadowLayer(
                mStackEditSizeUtil.getVerticalPixel(SHADOW_RADIUS_LV5_DP),
                0f,
                0f,
                Color.argb(SHADOW_ALPHA, 0f, 0f, 0f)
            )
        }
    }
}
