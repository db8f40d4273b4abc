/*
 * Hosts the grid of shortcut items inside a ShortcutContainer parent, painting a clipped rounded
 * background behind the children and routing touch, hover and focus for that grid. Layout records
 * the drawing rect and rebuilds a rounded mask bitmap when size or radius changes. Draw clips
 * backDrawable to the same rounded shape, whose form depends on the parent's ItemInfo spans. On
 * each down it checks whether a live, clickable icon lies under the finger; if none does, a
 * GestureDetector turns a tap on empty space into a click on the container's application child.
 * Callbacks for the recent-task reverse animation are stored by prepareForRecentAnimReverse and
 * cleared by resetRecentReverseOpts, or after one use by clickForRecentAnimReverse.
 */
package com.android.launcher3.viewcontainer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Debug
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.core.view.children
import androidx.recyclerview.widget.CustomRecyclerView

import com.android.common.util.IconUtils
import com.android.launcher.Launcher
import com.android.launcher.layout.FocusHoverAnimManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher3.BubbleTextView
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.icons.anim.IIconViewPressAnimator
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.morphicon.IMorphIconView
import com.android.launcher3.views.FloatingIconViewContainer
import com.oplus.basecommon.log.LogUtils
import com.oplus.graphics.OplusPath

import callback.RecentClickCallback
import callback.RecentTouchCallback

class GridRecyclerView : CustomRecyclerView, IMorphIconView, IGainFocusOrHoverPainter {

    /**
     * 异形圆角矩形半径
     */
    private var mRadius = 0f

    private val mPath = Path()

    //异型圆角背景绘制
    private var mMaskBitmapPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Filled by getDrawingRect in onLayout, so it carries the scroll offset; both the mask and the
     * background clip are built from it, and it stays empty until the first layout.
     */
    private var mRect: Rect = Rect()

    private var mBitmap: Bitmap? = null

    /**
     * Size and radius at the last mask build; onLayout compares against them to skip rebuilding
     * when nothing changed.
     */
    private var mLastWidth = 0
    private var mLastHeight = 0
    private var mLastRadius = 0f

    /**
     * Parent container used for state, resize, drag and launcher lookups; while it is null,
     * dispatchTouchEvent never creates a gesture detector.
     */
    var attachedShortcutContainer: ShortcutContainer? = null
    var backDrawable: Drawable? = null
    private var mDownTouchOptsForRecentReverse: RecentTouchCallback<MotionEvent>? = null
    private var mClickOptsForRecentReverse: RecentClickCallback<Any>? = null
    /**
     * Exists only between a down that hit no clickable icon and the following UP or CANCEL.
     */
    private var mGestureDetector: GestureDetector? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    private val mGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // Fires for a tap that started on empty grid space and forwards it as a click on the
        // container's application child; the return value is ignored by dispatchTouchEvent.
        override fun onSingleTapUp(ev: MotionEvent): Boolean {
            val applicationChild: View? = attachedShortcutContainer?.getApplicationChild()
            if (applicationChild != null) {
                applicationChild.performClick()
            }
            return false
        }
    }


    /**
     * @return 圆角mask
     */
    private fun createClipSmoothRoundBitmap(): Bitmap? {

        // A zero-sized view cannot back a bitmap, so null is returned and onLayout tries again on
        // a later layout because mBitmap stays null.
        if (width <= 0 || height <= 0) {
            LogUtils.i(
                "ShortcutContainer",
                "createClipSmoothRoundBitmap  bitmap is null "
            )
            return null
        }

        val clip = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(clip)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        val paint = Paint()
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL_AND_STROKE

        val path = Path()
        // Shapes added through the OplusPath wrapper land in path, which is what gets drawn below.
        val oPlusPath = OplusPath(path)
        val parent = parent
        val scView = if (parent is ShortcutContainer) parent else null

        // When the parent is not a ShortcutContainer the tag is null, fails the ItemInfo check and
        // the span becomes 0.
        val spanX = scView?.tag.let {
            if (it is ItemInfo) {
                it.spanX
            } else {
                0
            }
        } ?: 0

        val spanY = scView?.tag.let {
            if (it is ItemInfo) {
                it.spanY
            } else {
                0
            }
        } ?: 0

        //绘制任意形圆角
        if (IconUtils.isIconRadiusRound() && IconUtils.isMiddle(spanX, spanY)) {
            // A plain rounded rect is used only when IconUtils reports round radius and isMiddle
            // for these spans; every other case gets the smooth rounded rect with factor 1.1.
            path.addRoundRect(RectF(mRect), mRadius, mRadius, Path.Direction.CCW)
        } else {
            oPlusPath.addSmoothRoundRect(
                RectF(mRect), mRadius, mRadius, 1.1f,
                Path.Direction.CCW
            )

        }

        canvas.drawPath(path, paint)

        return clip

    }

    /**
     * Clips backDrawable to the same rounded shape as the mask, choosing the shape with the same
     * span rules, then restores the canvas so children are not clipped by it.
     */
    private fun drawBackground(canvas: Canvas) {

        val parent = this.parent
        val scView = if (parent is ShortcutContainer) parent else null

        // The save count lets restoreToCount drop the clip even though clipPath changes canvas
        // state.
        val save = canvas.save()

        val path = Path()
        val oPlusPath = OplusPath(path)

        val spanX = scView?.tag.let {
            if (it is ItemInfo) {
                it.spanX
            } else {
                0
            }
        } ?: 0

        val spanY = scView?.tag.let {
            if (it is ItemInfo) {
                it.spanY
            } else {
                0
            }
        } ?: 0
        if (IconUtils.isIconRadiusRound() && IconUtils.isMiddle(spanX, spanY)) {
            //canvas设置异型圆角剪切rect
            path.addRoundRect(RectF(mRect), mRadius, mRadius, Path.Direction.CCW)
        } else {
            //canvas设置异型圆角剪切rect
            oPlusPath.addSmoothRoundRect(
                RectF(mRect), mRadius, mRadius, 1.1f,
                Path.Direction.CCW
            )
        }
        canvas.clipPath(path)


        // Bounds cover the whole view while the clip follows mRect, so only the rounded area of
        // the drawable shows.
        backDrawable?.setBounds(0, 0, width, height)
        backDrawable?.draw(canvas)

        canvas.restoreToCount(save)
    }

    // 返回坐标所在的可见子view
    private fun getViewByPoint(pointX: Float, pointY: Float): View? {
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            if (childView.visibility == View.VISIBLE) {
                val localX = pointX - childView.left
                val localY = pointY - childView.top
                if (0f <= localX && localX <= childView.width
                    && 0f <= localY && localY <= childView.height
                ) {
                    return childView
                }
            }
        }
        return null
    }

    /**
     * Unlike the down check in dispatchTouchEvent, this ignores child transforms, icon state and
     * listeners; any visible child under the point counts.
     */
    fun inItemArea(event: MotionEvent): Boolean {
        return getViewByPoint(event.x, event.y) != null
    }

    /**
     * Sets no invalidation; drawBackground picks up the new radius on the next draw and onLayout
     * rebuilds the mask next time because it differs from mLastRadius.
     */
    fun setRadius(radius: Float) {
        this.mRadius = radius
    }

    private var mDrawFocusFlag = false
    private var mDrawHoverFlag = false

    override fun setDrawFocusFlag(drawFocusFlag: Boolean) {
        this.mDrawFocusFlag = drawFocusFlag
    }

    override fun setDrawHoverFlag(drawHoverFlag: Boolean) {
        this.mDrawHoverFlag = drawHoverFlag
    }

    override fun hasFocusFlag(): Boolean {
        return mDrawFocusFlag
    }

    override fun hasHoverFlag(): Boolean {
        return mDrawHoverFlag
    }

    override fun getFocusFrameAnimManager(): FocusHoverAnimManager? {
        return mFocusHoverAnimManager
    }

    /**
     * Built during construction with this view as its owner; dispatchHoverEvent feeds it every
     * hover event.
     */
    var mFocusHoverAnimManager: FocusHoverAnimManager? = FocusHoverAnimManager(this)


    override fun getItemFocusOrHoverRadius(): Float {
        return mRadius
    }

    /**
     * Local bounds with the same radius as the background, so the focus or hover frame matches the
     * rounded grid.
     */
    override fun getItemFocusOrHoverRect(): RectF {
        return RectF(
            0f,
            0f,
            width.toFloat(),
            height.toFloat()
        )
    }

    override fun getHoverScale(): Float {
        val parent = this.parent
        val scView = if (parent is ShortcutContainer) parent else null

        // Scale 1.2 applies only when the parent container's host info exists and has no extended
        // grids; otherwise the interface default is used.
        if (scView != null
            && scView.getHostViewInfo() != null
            && !scView.getHostViewInfo()!!.hasExtendedGrids()
        ) {
            return 1.2f
        }
        return super<IGainFocusOrHoverPainter>.getHoverScale()
    }

    override fun setVisibility(visibility: Int) {
        // Logs with seven callers only on a real change and only when info logging is on, so
        // repeated calls with the same value stay silent.
        if (LogUtils.isLoggableInfo()) {
            val oldVisibility = this.visibility
            if (oldVisibility != visibility) {
                val caller = Debug.getCallers(7)
                val s = StringBuilder(
                    "setVisibility oldVisible:"
                ).append(oldVisibility)
                    .append(" ,newVisibility:")
                    .append(visibility)
                    .append(" ,caller:").append(caller)
                LogUtils.i(LOG_TAG, s.toString())
            }
        }
        super.setVisibility(visibility)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        // isSupportCancelItemAnim(false) is in effect only during the base detach; afterwards it
        // is set to true whatever it was before.
        attachedShortcutContainer?.isSupportCancelItemAnim(false)
        super.onDetachedFromWindow()
        attachedShortcutContainer?.isSupportCancelItemAnim(true)
    }

    /**
     * Besides this view, each bound GridViewHolder's BubbleTextView loses focus, pressed state and
     * its floating press animation state; children with other holders are skipped.
     */
    override fun clearFocus() {
        super.clearFocus()
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            val childViewHolder = getChildViewHolder(childView)
            if (childViewHolder is GridViewHolder) {
                val btv = childViewHolder.bubbleTextView
                if (btv != null) {
                    btv.clearFocus()
                    btv.isPressed = false
                    btv.mOPlusBtvExtV2.resetPressAnimStateForFloating()
                }
            }
        }
    }

    /**
     * Children whose holder is not a GridViewHolder or has no BubbleTextView are skipped.
     */
    fun resetPressAnimStateForLongClick() {
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            val childViewHolder = getChildViewHolder(childView)
            if (childViewHolder is GridViewHolder) {
                val btv: BubbleTextView? = childViewHolder.bubbleTextView
                if (btv != null) {
                    val pressAnimator: IIconViewPressAnimator? = btv.mOPlusBtvExtV2
                    pressAnimator?.resetPressAnimStateForLongClick()
                }
            }
        }
    }

    override fun dispatchHoverEvent(event: MotionEvent?): Boolean {
        // The manager sees each hover event before normal dispatch to children, and the event is
        // dispatched whatever the manager does with it.
        mFocusHoverAnimManager?.handleHoverEvent(event)
        return super.dispatchHoverEvent(event)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity
        // Taken on every layout, even when the mask is not rebuilt, so the background clip tracks
        // the current size and scroll.
        getDrawingRect(mRect)
        if (launcher != null) {
            val dragController = launcher.dragController
            // Mask rebuilding is skipped while a launcher drag runs and when no launcher activity
            // is created; the stale values remain and the check reruns on the next layout.
            if (dragController != null && !dragController.isDragging) {
                if (width != mLastWidth || height != mLastHeight || mBitmap == null || mRadius != mLastRadius) {
                    // The old mask is recycled before the replacement is built, which may leave
                    // mBitmap null for a zero size.
                    mBitmap?.recycle()
                    mBitmap = createClipSmoothRoundBitmap()
                    mLastWidth = width
                    mLastHeight = height
                    mLastRadius = mRadius
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            //最近任务反向动画期间的按下事件回调
            mDownTouchOptsForRecentReverse?.accept(event)

            if (attachedShortcutContainer?.getResizeAnimManager() == null) {
                // A null container gives null here, which is not NORMAL, so no detector is made.
                if (attachedShortcutContainer?.state == ShortcutContainer.ContainerState.NORMAL) {

                    val actionIndex = event.actionIndex
                    val eventX: Float = event.getXDispatchLocation(actionIndex)
                    val eventY: Float = event.getYDispatchLocation(actionIndex)

                    val launcher: Launcher? = attachedShortcutContainer?.launcher
                    val appTransitionManager: QuickstepTransitionManager? =
                        launcher?.appTransitionManager

                    val inAppTransition =
                        appTransitionManager != null && !appTransitionManager.checkAllTransitionEnded()
                    val iconContainer: FloatingIconViewContainer? =
                        launcher?.floatingIconContainer
                    val floatingView: View? = iconContainer?.mOriginalView

                    // Finds the first child whose BubbleTextView would really react: visible,
                    // alpha above 0, icon alpha not 0, icon set, icon visible and having a click
                    // or long-click listener, with the down inside the child after its transform.
                    val downOverChildView: View? =
                        children.firstOrNull {
                            val holder = getChildViewHolder(it)
                            if (holder !is GridViewHolder) {
                                // A child without a GridViewHolder or without a BubbleTextView
                                // is not counted as hit.
                                return@firstOrNull false
                            }
                            val btv: BubbleTextView = holder.bubbleTextView ?: return@firstOrNull false

                            var visible = btv.visibility == View.VISIBLE &&
                                    btv.alpha > 0f
                            visible = visible and (BubbleTextView.ICON_ALPHA_PROPERTY.get(btv) != 0f)
                            visible = visible and (btv.icon != null)
                            // During an app transition the icon shown by the floating container is
                            // hidden on purpose, so its iconVisible flag is not required for it to
                            // count as hit.
                            if (inAppTransition && floatingView == btv) {
                                // 跳转动画中的浮动图标不判断图标可见性
                            } else {
                                visible = visible and btv.iconVisible
                            }
                            visible = visible and ((btv.hasOnClickListeners() || btv.hasOnLongClickListeners()))
                            if (visible && isTransformedTouchPointInView(eventX, eventY, it, null)) {
                                return@firstOrNull true
                            }
                            false
                        }

                    val isDownOverChildView = downOverChildView != null
                    LogUtils.i(
                        LOG_TAG, "dispatchTouchEvent ACTION_DOWN ["
                                + eventX + "," + eventY + "],"
                                + ", inAppTransition:" + inAppTransition
                                + ", isDownOverChildView:" + isDownOverChildView
                                + ", downOverChildView:" + downOverChildView
                                + ", floatingView:" + floatingView
                    )
                    // Only a down on empty space gets a detector, so taps on real icons go to
                    // their own listeners and are not also forwarded to the application child.
                    if (!isDownOverChildView) {
                        mGestureDetector = GestureDetector(context, mGestureListener)
                    }
                }
            }
        }
        //手势处理
        mGestureDetector?.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP
            || event.action == MotionEvent.ACTION_CANCEL
        ) {
            mGestureDetector = null
        }
        if (event.action == MotionEvent.ACTION_DOWN) {
            val touchCallback: GridItemTouchHelperCallback? =
                attachedShortcutContainer?.touchCallback
            // While an item drag is running, a new down is refused before RecyclerView sees it;
            // the detector, already fed by then, is dropped.
            if (touchCallback != null && touchCallback.isDragging) {
                val er = "ShortcutContainer"
                val er1 = "onControllerTouchEvent: return isDragging"
                LogUtils.i(er, er1)
                mGestureDetector = null
                return false
            }
        }
        // Every other event, and a down not refused above, goes through the normal RecyclerView
        // dispatch.
        return super.dispatchTouchEvent(event)
    }

    override fun draw(canvas: Canvas) {
        // The background is painted first, so the children drawn by super.draw appear on top of
        // it.
        drawBackground(canvas)
        super.draw(canvas)
    }

    override fun isMorphForm(): Boolean {
        // Reads this view's own tag, while the background shape reads the parent container's tag.
        val itemInfo = tag as? ItemInfo ?: return false
        return itemInfo.hasExtendedGrids()
    }

    companion object {
        const val LOG_TAG = "GridRecyclerView"
        const val ANIMATION_DELAY: Long = 300
    }

    /**
     * The down callback then runs on every ACTION_DOWN until resetRecentReverseOpts; the click
     * callback is used at most once by clickForRecentAnimReverse.
     */
    fun prepareForRecentAnimReverse(
        downTouchOps: RecentTouchCallback<MotionEvent>?,
        clickOpts: RecentClickCallback<Any>?
    ) {
        if (LogUtils.isLoggableInfo()) {
            val caller = Debug.getCallers(15)
            LogUtils.i(LOG_TAG, "$this" + "prepareForRecentAnimReverse callers:" + caller)
        }
        this.mDownTouchOptsForRecentReverse = downTouchOps
        this.mClickOptsForRecentReverse = clickOpts
    }


    fun resetRecentReverseOpts() {
        LogUtils.i(LOG_TAG, "resetRecentReverseOpts")
        this.mDownTouchOptsForRecentReverse = null
        this.mClickOptsForRecentReverse = null
    }

    /**
     * The click callback is cleared after one call whatever it returns; with no callback stored
     * the result is false.
     */
    fun clickForRecentAnimReverse(): Boolean {
        val recentClickCallback: RecentClickCallback<Any>? = this.mClickOptsForRecentReverse
        if (recentClickCallback != null) {
            val handled: Boolean = recentClickCallback.onClick(null)
            this.mClickOptsForRecentReverse = null
            return handled
        }
        return false
    }

    override fun toString(): String {
        // Appends the tag so log lines such as the one in prepareForRecentAnimReverse show which
        // item this grid belongs to.
        return super.toString() + "tag=" + tag
    }

    /**
     * Marks the icon visible for each child bound to a GridViewHolder with a BubbleTextView; other
     * children are left untouched.
     */
    fun showAllChildren() {
        if (childCount == 0) {
            return
        }
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            val childViewHolder = getChildViewHolder(childView)
            if (childViewHolder is GridViewHolder) {
                val btv = childViewHolder.bubbleTextView
                if (btv != null) {
                    btv.setIconVisibleForFIView(true)
                }

            }
        }
    }
}
