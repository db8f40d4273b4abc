package com.android.launcher3.viewcontainer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.h_2
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ItemTouchHelper
import com.android.common.multiapp.MultiAppManager
import com.android.launcher.SpringForceFactory
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.IResizeFramePainter
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layout.resizeframeanim.ResizeFrameAnimManager
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher3.BubbleTextView
import com.android.launcher3.ICreateFolderBaseView
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.LongClickEffectHandler
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.folder.OplusPreviewBackground
import com.android.launcher3.folder.big.ConvertBgParams
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.iconrender.impl.ISelectRender
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.iconrender.impl.SelectStateIconRenderer
import com.android.launcher3.icons.ConvertIconParams
import com.android.launcher3.icons.DotRenderer
import com.android.launcher3.icons.OplusDotRenderer
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.morphicon.MorphIconLoader
import com.android.launcher3.pm.AppArchiveManager
import com.android.launcher3.popup.FeatureShortCutPipe
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.TouchController
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable

class ShortcutContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), IAreaWidget,
    DraggableView, IResizeFramePainter, IVariableSizeHostView, TouchController,
    OplusPopupContainerWithArrow.OnClosePopupContainerListener,
    DragController.DragListener, ISelectRender, ISelectable<View>, WordlessDesktopNotifiable,
    StateManager.StateListener<LauncherState>, ICreateFolderBaseView, StateRestorer, IGainFocusOrHoverPainter {

    enum class ContainerState {
        NORMAL,
        ACTIVE,
        EDITING,
        REPLACE,
        DRAGGING
    }

    private var mTransitionImg = ImageView(this.context)
    internal var pendingClickEvent: Runnable? = null

    internal var animatingToBubbleTextView: BubbleTextView? = null
    private var currentHeight = 0
    private var currentWidth = 0
    private var gestureDetectorForAnimatingView: GestureDetector? = null
    private var longClickEffectHandler: LongClickEffectHandler? = null
    private var mBadge: Drawable? = null
    private var mBadgeSize = 0
    private var mBgParams: ConvertBgParams? = null
    private var mBubbleTextViewFallBack: BubbleTextView? = null
    lateinit var mContainerName: OplusBubbleTextView
    private var mConvertIconParams: ConvertIconParams? = null
    private var mCopyICon: Drawable? = null
    private var mDelayRunnable: Runnable? = null
    private var mDisableResizeFrame = false
    private var mDotRenderer: OplusDotRenderer? = null
    private var mFallenClick = false
    private var mGridItemTouchHelperCallback: GridItemTouchHelperCallback? = null
    private var mGridTouchHelper: ItemTouchHelper? = null
    internal var mHasInitDefaultShortcut = false
    internal var mInfo: ShortcutContainerInfo? = null
    private var mInitShapeArea: Pair<Int, Int>? = null
    private var mInitSpan: Pair<Int, Int>? = null
    private var mIsDraggingOrAnim = false
    private var mIsResizeFrameShow = false
    private var mIsTemp = false
    private var mLimitedPaint: Paint? = null
    private var mPipe: Array<FeatureShortCutPipe>? = null
    lateinit var mRecyclerView: GridRecyclerView
    private var mResizeAnimManager: ResizeFrameAnimManager? = null
    private var mSelectStateIconRenderer: SelectStateIconRenderer? = null
    private var mStrokeManager: ResizeFrameStrokeManager? = null
    internal var mWaitingCleanUpFancyDrawable: IconFancyDrawable? = null
    private var previewBackground: OplusPreviewBackground? = null
    internal var mDotPrams = DotRenderer.DrawParams()
    private val mMainHandler = Handler(Looper.getMainLooper())

    /**
     * Volatile because the flag is read and written across threads; mWorkHandle posts to the model
     * executor's looper.
     */
    @Volatile
    private var mLoadClusterIconComplete = true
    private var mState = ContainerState.NORMAL
    private var mWorkHandle = Handler(OplusExecutors.MODEL_EXECUTOR.looper)

    private var mChangeEndListener: COUIDynamicAnimation.OnAnimationEndListener? = null

    private var mChangeAnimation: COUISpringAnimation? = null


    private val emptyAnimation = object : COUISpringAnimation(h_2()) {}
    private var mDotScaleSpringAnim: COUISpringAnimation? = null
    private var mDotAlphaSpringAnim: COUISpringAnimation? = null

    private var isShowBadge = true
    private var mInBadgeAnimating = false


    /**
     * 更换icon, 播放alpha渐变动画
     *
     * @param showContent 是否为展示新内容
     * @param endRunnable 动画结束后要执行的任务
     */
    private fun createChangeAnim(
        showContent: Boolean,
        endRunnable: Runnable?,
        isIconChange: Boolean
    ): COUISpringAnimation {
        // A fresh change animation only replaces a running one when the icon itself changes;
        // otherwise the old one keeps its end listener and runs on.
        mChangeAnimation?.let {
            // 图标更换时取消正在运行中的动画
            if (it.f() && isIconChange) {
                LogUtils.d(
                    TAG,
                    "createChangeAnim: cancel it!!! caller = ${Debug.getCallers(5)}"
                )
                // The end listener is detached first so the cancelled animation does not hide the
                // image or run the previous end task.
                mChangeAnimation?.i(mChangeEndListener)
                mChangeAnimation?.c()
            }
        }

        // 图标更换时按是否处于 REPLACE 状态选择动画参数
        val stiffness: Float = if (isIconChange) {
            if (instate(ContainerState.REPLACE)) {
                ICON_TRANSFER_RESPONSE * 0.625f
            } else {
                ICON_TRANSFER_RESPONSE
            }
        } else {
            ICON_TRANSFER_RESPONSE * 0.5f
        }

        // The property ignores the view passed in and always reads and writes mTransitionImg. The
        // container is invalidated on each step because the image's alpha shows up through this
        // view's own drawing.
        val alphaProperty: FloatPropertyCompat<View> = object : FloatPropertyCompat<View>("alphaProperty") {
            override fun getValue(view: View): Float {
                return mTransitionImg.alpha
            }

            override fun setValue(view: View, value: Float) {
                mTransitionImg.alpha = value
                this@ShortcutContainer.invalidate()
            }
        }

        // Showing new content fades the transition image out to 0. Otherwise it fades back to
        // fully opaque.
        val finalAlpha = if (showContent) {
            MIN_ALPHA
        } else {
            1f
        }

        val spring = COUISpringForce()
        spring.a(MIN_SCALE)
        spring.d(stiffness)
        spring.c(finalAlpha)

        val change = COUISpringAnimation(mTransitionImg, alphaProperty)
        change.t(spring)
        // The animation starts from the image's current alpha, so an interrupted fade continues
        // from where it stopped.
        change.m(mTransitionImg.alpha)
        change.k(0.00390625f)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "createChangeAnim: mTransitionImg.alpha = ${mTransitionImg.alpha}" +
                        ", endAlpha = $finalAlpha, parent = ${mTransitionImg.parent}, " +
                        "caller = ${Debug.getCallers(3)}"
            )
        }

        // The image is hidden only if it ended below full opacity. Scale is reset to 1 either way,
        // and endRunnable runs last, after the image state is settled.
        mChangeEndListener =
            COUIDynamicAnimation.OnAnimationEndListener { _, _, _, _ ->
                if (mTransitionImg.alpha < 1f) {
                    mTransitionImg.visibility = View.INVISIBLE
                }
                mTransitionImg.scaleX = MAX_SCALE
                mTransitionImg.scaleY = MAX_SCALE

                endRunnable?.run()
            }

        change.a(mChangeEndListener)
        // The animation is kept so a later icon change can find it and cancel it.
        mChangeAnimation = change

        return change
    }

    private var transferAnimSet = ResizeSpringAnimationSet()
    private var mClusterIconLoader: MorphIconLoader<*>? = null

    /**
     * alpha响应动画
     */
    private fun createTransferAlphaAnimation(endAlpha: Float): COUISpringAnimation {
        // The recycler and the transition image crossfade: when the value is 0.3, the recycler is
        // at 0.3 and the image at 0.7, so together they always sum to 1.
        val newTransAnim: COUISpringAnimation = COUISpringAnimation(
            object : h_2() {
                override fun getValue(): Float {
                    return mRecyclerView.alpha
                }

                override fun setValue(value: Float) {
                    super.setValue(value)
                    mRecyclerView.alpha = value
                    mTransitionImg.alpha = 1 - value
                }
            }
        )
        // The spring is built with a bounce of MIN_SCALE (0) and a response of 0.4, and it targets
        // endAlpha.
        val endForce = SpringForceFactory.create(endAlpha, MIN_SCALE, ICON_TRANSFER_RESPONSE)
        newTransAnim.A = endForce
        newTransAnim.k(SPRING_MINIMUM_CHANGE)
        return newTransAnim
    }

    /**
     * 绘制 badge
     */
    private fun drawBadge(canvas: Canvas) {
        mInfo?.getApplicationItem()?.apply {
            val user = this.user
            // With no user there is no badge.
            if (user == null) return
            user?.let {
                // A badge is drawn only for a multi-app user or when the archived-app badge
                // applies. A missing target package is passed as an empty string.
                if (!(MultiAppManager.getInstance()
                        .isMultiAppUserEquals(it) || AppArchiveManager.isShowAppArchivedBadge(
                        mInfo?.getTargetPackage() ?: "", it)
                    )) {
                    return
                }
            }
            // Nothing is drawn while the recycler has no children or is not visible.
            if (mRecyclerView.getChildCount() == 0 || mRecyclerView.visibility != VISIBLE) return
            if (!isShowBadge) return

            val bgBounds = getBackgroundBounds()
            // The zero-scale check guards the divisions below. Without icon params, or at zero
            // scale, the badge uses its plain size, pinned to the bottom-right corner of the
            // background. While a badge animation runs, its bounds are left as they are.
            if (mConvertIconParams == null || scaleX == 0.0f || scaleY == 0.0f) {
                if (!mInBadgeAnimating) {
                    mBadge?.setBounds(
                        bgBounds.right - mBadgeSize,
                        bgBounds.bottom - mBadgeSize,
                        bgBounds.right,
                        bgBounds.bottom
                    )
                }
            } else {
                mConvertIconParams?.apply {
                    // The size is divided by the view scale so it stays constant on screen after
                    // scaling. For example, a badge size of 40 at scaleX 0.5 with dot scale 1
                    // gives 80, which draws as 40.
                    val badgeWidth = ((mBadgeSize / this@ShortcutContainer.scaleX) * this.getCurDotScale()).toInt()
                    val badgeHeight = ((mBadgeSize / this@ShortcutContainer.scaleY) * this.getCurDotScale()).toInt()
                    mBadge?.setBounds(
                        bgBounds.right - badgeWidth,
                        bgBounds.bottom - badgeHeight,
                        bgBounds.right,
                        bgBounds.bottom
                    )
                }
            }

            mBadge?.draw(canvas)
        }
    }

    /**
     * 绘制红点
     */
    private fun drawDot(canvas: Canvas) {

        val launcher =getLauncher()
        var topState = launcher?.getToggleBarManager()?.getTopState()
        // No dot is drawn while the toggle bar's top state is a ToggleBarLayoutState.
        if (topState is ToggleBarLayoutState) {
            return
        }
        if (mRecyclerView.getChildCount() > 0 && mRecyclerView.visibility == View.VISIBLE) {
            val dotInfo =getApplicationChild()?.mDotInfo
            dotInfo?.apply {
                var useChangeButton: GridRecyclerView? = null
                var iconBounds = getBackgroundBounds()
                // While hovered, the dot follows the hover area rather than the plain background
                // bounds.
                if (mRecyclerView.hasHoverFlag()) {
                    useChangeButton = mRecyclerView
                }
                useChangeButton?.getFocusFrameAnimManager()?.let { focusFrameAnimManager ->
                    iconBounds = focusFrameAnimManager.getHoverAreaRect(getBackgroundBounds())
                }
                mDotPrams.iconBounds = iconBounds

                var dotBadgeType = this.getBadgeType()
                // A plain dot needs canShowDot and a positive scale. Failing that, badge type 1
                // draws a number at scale 1.
                if (this.canShowDot() && mDotPrams.scale > 0f) {
                    mDotRenderer?.setDrawDotView(mRecyclerView.getParent() as View)
                    mDotRenderer?.draw(canvas, mDotPrams)
                } else if (dotBadgeType == 1) {
                    mDotRenderer?.setNumberDotScale(1f)
                    mDotRenderer?.drawNumber(
                        canvas,
                        this.getNumberCount(),
                        mDotPrams,
                        false,
                        this@ShortcutContainer
                    )
                }
            }
        }
    }

    /**
     * The last argument is the target and the first is the start, so a single argument makes both
     * the same. An empty call throws an IndexOutOfBoundsException.
     */
    private fun animateDotAlpha(vararg args: Float) {
        startDotAlphaSpring(args[args.size - 1], ALPHA_RESPONSE, 0f, args[0])
    }

    private val launcherLifecycleObserver = object :
        DefaultLifecycleObserver {
        // Ending the change animation on pause keeps it from being left half-finished while the
        // launcher is not in front.
        override fun onPause(owner: LifecycleOwner) {
            // Launcher 暂停时结束更换动画
            endChangeAnim()
        }
    }

    companion object {
        @JvmField
        val TAG = "ShortcutContainer"
        const val TAG_CLUSTER = "Cluster_Icon"

        const val SPRING_MINIMUM_CHANGE = 0.001f

        /**
         * Negative values mark a position outside the recycler, and 0 means inside it with no
         * padding.
         */
        const val AREA_NOT_IN_RECYCLER = -1
        const val CHILD_NOT_IN_RECYCLER = -2
        const val AREA_IN_RECYCLER_PADDING = 0

        const val MAX_SCALE = 1f
        const val MIN_SCALE = 0f
        /**
         * Alpha is on a 0 to 255 scale here, unlike the 0 to 1 scale that MIN_ALPHA is used with
         * on the transition image.
         */
        const val MAX_ALPHA = 255f
        const val MIN_ALPHA = 0f
        const val SCALE_RESPONSE = 0.2f
        const val ALPHA_RESPONSE = 0.2f
        const val ICON_TRANSFER_RESPONSE = 0.4f
        const val ICON_TRANSFER_BOUNCE = 0.0f

        private const val ALPHA = "alpha"
        private const val SCALE_X = "scaleXSpring"
        private const val SCALE_Y = "scaleYSpring"
        private const val TRANS_X = "transXSpring"
        private const val TRANS_Y = "transYSpring"
        private const val SCALE_X_IMG = "scaleXSpringImg"
        private const val SCALE_Y_IMG = "scaleYSpringImg"
        private const val TRANS_X_IMG = "transXSpringImg"
        private const val TRANS_Y_IMG = "transYSpringImg"

        /**
         * The list holds every spring tag, for both the container and the image.
         */
        private val ANIM_TAGS = listOf(
            ALPHA, SCALE_X, SCALE_Y, TRANS_Y, TRANS_X,
            SCALE_X_IMG, SCALE_Y_IMG, TRANS_Y_IMG, TRANS_X_IMG
        )


        /**
         * The recycler is drawn at alpha 1 and scale 1 regardless of its current animation. Its
         * values are saved first and restored after drawing so the live view keeps its animated
         * state.
         */
        private fun drawRecyclerAtFullScale(
            folder: ShortcutContainer,
            c: Canvas
        ) {

            // 先重置 recyclerView 的 alpha 和 scale 再绘制,
            // 绘制完以后再恢复
            val alpha = folder.mRecyclerView.getAlpha()
            val scaleX = folder.mRecyclerView.getScaleX()
            val scaleY = folder.mRecyclerView.getScaleY()

            folder.mRecyclerView.setAlpha(1f)
            folder.mRecyclerView.scaleX = 1f
            folder.mRecyclerView.scaleY = 1f
            // Draw must happen between the reset and the restore; restoring earlier would draw the
            // animated alpha and scale.
            folder.mRecyclerView.draw(c)

            folder.mRecyclerView.setAlpha(alpha)
            folder.mRecyclerView.scaleX = scaleX
            folder.mRecyclerView.scaleY = scaleY
        }
    }

}
