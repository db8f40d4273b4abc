/*
 * Drives the spring animations that resize a launcher item's resize frame, both while a frame
 * corner is dragged and when a size is picked from a menu. Drag deltas enter through
 * doBlockAnimation, which places the dragged corner in a coordinate space rooted at the last
 * stable size (FrameCoordinatesInfo), clamps it to a one-cell box and sorts it into one of four
 * regions that choose a target span. A changed span reaches doResizeSizeSpringAnim, which builds
 * or retargets one shared spring set whose property setters feed updateItemFrameLayout, moving the
 * blur child and the host icon layout together. setup must supply the CellLayout before any drag,
 * and animTo, saveStableRect and the two running flags tie the drag, forward and reverse
 * animations together.
 */
package com.android.launcher.layout.resizeframeanim

import android.graphics.Point
import android.graphics.Rect
import android.os.Debug
import android.widget.LinearLayout
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.recyclerview.widget.SpringForces
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layout.ItemResizeFrame
import com.android.launcher.layout.WrapCardViewContainerBase
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.WrapWidgetViewContainer
import com.android.launcher3.accessibility.DragViewStateAnnouncer
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.folder.big.ConvertBgParams
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.util.CellAndSpan
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.card.manager.domain.CardManager
import com.oplus.launchercommon.statistics.StatisticsHelper
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.tan
import com.android.launcher.layout.resizeframeanim.ItemResizeFrameAnimUtils.LayoutParamType

/**
 * Holds the resize state for a single frame; the host view can be swapped through updateHostView,
 * but springs already built stay bound to the host they were created with.
 */
class ResizeFrameAnimManager(
    val mLauncher: Launcher,
    private var mHostView: IVariableSizeHostView,
    private val mResizeFrame: IItemResizeFrameInterface
) {

    /**
     * Canvas offset last written by canvasProperty, truncated to an int, so the spring reads back
     * a whole-pixel value (for example 12.7 is stored and returned as 12).
     */
    private var mCanvasTansX = 0

    /**
     * Target canvas offset of the latest forward resize; doResizeSizeSpringAnim compares the new
     * target against it to tell whether a running canvas spring needs re-seeding.
     */
    private var mInitCanvasTransX = 0f

    /**
     * Set by setup; getLimitedArea dereferences it with !!, so a drag before setup throws.
     */
    private var mCellLayout: CellLayout? = null

    /**
     * Single-entry span maps compared by equality against the entries of the host's spanList() to
     * test whether a card offers that size; the 4-column maps are rebuilt by initCradSpan.
     */
    private val cardTwoAndTwoMap: Map<Int, Int> = mapOf(2 to 2)
    private var cardFourAndTwoMap: Map<Int, Int> = mapOf(4 to 2)
    private var cardFourAndFourMap: Map<Int, Int> = mapOf(4 to 4)

    /**
     * Card column count used by the region logic; starts at the device profile's columns and is
     * replaced by initCradSpan.
     */
    private var mCardNumColumns = mLauncher.getDeviceProfile().mConfig.numColumns

    /**
     * Sum of complementary card widths used in region 3 (width becomes this minus the start
     * width); it is 6 until initCradSpan sets columns + 2.
     */
    private var mMaxCardSpanXNum = CARD_MAX_SPAN_Y_NUM

    /**
     * Each animation's end handler checks the other flag, so the drag state is reported as
     * finished only when neither forward nor reverse springs are running.
     */
    var isResizeAnimRunning = false
    var isReverseAnimRunning = false
    private var mIsRtl = false
    /**
     * Rebuilt on every activeReverseToFrameAnim call rather than reused.
     */
    private var mReverseSpringAnimSet: ResizeSpringAnimationSet? = null

    /**
     * doBlockAnimation returns at once when this is false.
     */
    private val mBlockAnimSwitch = true
    /**
     * Start and end corner radii recorded when a fresh forward spring set is built; they are not
     * updated when a running set is retargeted.
     */
    var startRadiusValue = 0f
    var endRadiusValue = 0f

    /**
     * One set reused for every forward resize; while it runs, new targets restart its tagged
     * springs instead of adding new ones.
     */
    private val mWidthHeightSpringAnimSet = ResizeSpringAnimationSet()

    /**
     * Icon bounds captured after the last completed resize; its width and height become the init
     * point for drag classification.
     */
    private var saveStableRect = Rect()

    /**
     * Target cell and span of the current or last forward resize; both drag and menu paths compare
     * a requested span to it, and onAnimEnd writes it into the layout params.
     */
    val animTo = CellAndSpan()
    /**
     * Icon bounds for the target span, refreshed after updateSizeRanges; changeBlockRegionParam
     * uses its width and height as the corner the finger is heading toward.
     */
    private var toItemIconBounds = Rect()

    /**
     * Translation written by the menu-only trans springs; onAnimEnd folds non-zero values into the
     * frame size and then resets them to 0.
     */
    private var transXValue = 0f
    private var transYValue = 0f

    /**
     * Shared by doBlockAnimation, changeBlockRegionParam and getRegionForTouchPointInfo; its
     * toSpan survives between calls, so a branch that sets nothing leaves the previous target in
     * place.
     */
    private val mFrameCoordinatesInfo: FrameCoordinatesInfo = FrameCoordinatesInfo()

    /**
     * Callbacks queued by postDelayAnimEndRunnable; whichever forward or reverse set ends next
     * runs them all once and clears the list.
     */
    private val mResizeAnimEndRunnables: MutableList<Runnable> = ArrayList<Runnable>()

    /**
     * Canvas spring property: the setter keeps its own copy of the offset because nothing on the
     * host reports it back.
     */
    private val canvasProperty: FloatPropertyCompat<IVariableSizeHostView> =
        object : FloatPropertyCompat<IVariableSizeHostView>("canvasProperty") {
            override fun setValue(view: IVariableSizeHostView, v: Float) {
                mCanvasTansX = v.toInt()
                updateItemFrameLayout(v, LayoutParamType.CANVAS_TRANS_X)
            }

            override fun getValue(view: IVariableSizeHostView): Float {
                return mCanvasTansX.toFloat()
            }
        }

    /**
     * Width, height, left and top properties read their current value from the host's
     * resizeFrameBounds but write only through updateItemFrameLayout, so their readings depend on
     * the host applying each update.
     */
    private val widthProperty: FloatPropertyCompat<IVariableSizeHostView> =
        object : FloatPropertyCompat<IVariableSizeHostView>("widthProperty") {
            override fun setValue(view: IVariableSizeHostView, v: Float) {
                updateItemFrameLayout(v, LayoutParamType.WIDTH)
            }

            override fun getValue(view: IVariableSizeHostView): Float {
                return view.resizeFrameBounds.width().toFloat()
            }
        }

    private val heightProperty: FloatPropertyCompat<IVariableSizeHostView> =
        object : FloatPropertyCompat<IVariableSizeHostView>("heightProperty") {
            override fun setValue(view: IVariableSizeHostView, v: Float) {
                updateItemFrameLayout(v, LayoutParamType.HEIGHT)
            }

            override fun getValue(view: IVariableSizeHostView): Float {
                return view.resizeFrameBounds.height().toFloat()
            }
        }

    private val leftProperty: FloatPropertyCompat<IVariableSizeHostView> =
        object : FloatPropertyCompat<IVariableSizeHostView>("leftProperty") {
            override fun setValue(view: IVariableSizeHostView, v: Float) {
                updateItemFrameLayout(v, LayoutParamType.LEFT_MARGIN)
            }

            override fun getValue(view: IVariableSizeHostView): Float {
                return view.resizeFrameBounds.left.toFloat()
            }
        }

    private val topProperty: FloatPropertyCompat<IVariableSizeHostView> =
        object : FloatPropertyCompat<IVariableSizeHostView>("topProperty") {
            override fun setValue(view: IVariableSizeHostView, v: Float) {
                updateItemFrameLayout(v, LayoutParamType.TOP_MARGIN)
            }

            override fun getValue(view: IVariableSizeHostView): Float {
                return view.resizeFrameBounds.top.toFloat()
            }
        }

    /**
     * Reads the frame radius from the host and writes through the same RADIUS path as the other
     * properties.
     */
    private val radiusProperty: FloatPropertyCompat<IVariableSizeHostView> =
        object : FloatPropertyCompat<IVariableSizeHostView>("radiusProperty") {
            override fun setValue(view: IVariableSizeHostView, v: Float) {
                updateItemFrameLayout(v, LayoutParamType.RADIUS)
            }

            override fun getValue(view: IVariableSizeHostView): Float {
                return view.resizeFrameRadius
            }
        }

    /**
     * Returns the velocity's magnitude capped at 10000, so the sign is dropped: -15000 gives 10000
     * and -300 gives 300.
     */
    private fun boundVelocityToRange(velocity: Float): Float {
        return Utilities.boundToRange(abs(velocity), -10000f, 10000f)
    }

    /**
     * Menu-only translation properties keep their values in transXValue and transYValue, which
     * onAnimEnd reads to adjust the frame.
     */
    private val transXProperty: FloatPropertyCompat<IVariableSizeHostView> =
        object : FloatPropertyCompat<IVariableSizeHostView>("transXProperty") {
            override fun setValue(view: IVariableSizeHostView, v: Float) {
                transXValue = v
                updateItemFrameLayout(v, LayoutParamType.TRANS_X)
            }

            override fun getValue(view: IVariableSizeHostView): Float {
                return transXValue
            }
        }
    private val transYProperty: FloatPropertyCompat<IVariableSizeHostView> =
        object : FloatPropertyCompat<IVariableSizeHostView>("transYProperty") {
            override fun setValue(view: IVariableSizeHostView, v: Float) {
                transYValue = v
                updateItemFrameLayout(v, LayoutParamType.TRANS_Y)
            }

            override fun getValue(view: IVariableSizeHostView): Float {
                return transYValue
            }
        }

    /**
     * Announces a size change for accessibility; it is created for the resize frame's view.
     */
    private var mStateAnnouncer: DragViewStateAnnouncer? = null

    init {
        mStateAnnouncer = DragViewStateAnnouncer.createFor(mResizeFrame.getFrame())
    }

    /**
     * Drag-driven entry point; it calls the full overload with fromMenu false, so no translation
     * springs are added.
     */
    fun doPreviewPositionChangeAnim(
        cellX: Int,
        cellY: Int,
        spanX: Int,
        spanY: Int,
        velocityX: Float,
        velocityY: Float
    ) {
        doPreviewPositionChangeAnim(cellX, cellY, spanX, spanY, velocityX, velocityY, fromMenu = false)
    }

    /**
     * Called repeatedly during a corner drag: it converts the delta into a drag point, rebases the
     * origin when the finger nears the target corner, sorts the point into a region and starts a
     * spring only when the resulting span differs from animTo. mCellLayout must already be set.
     */
    fun doBlockAnimation(
        mItemView: IVariableSizeHostView,
        deltaX: Int,
        deltaY: Int,
        baselineXForFinger: ItemResizeFrame.IntRange,
        baselineYForFinger: ItemResizeFrame.IntRange,
        threshold: Float
    ) {
        if (mFrameCoordinatesInfo == null || !mBlockAnimSwitch) {
            LogUtils.i(TAG, "doBlockAnimation: mBlockAnimSwitch is false")
            return
        }

        // The drag point is the frame's size plus the finger delta, mirrored in RTL: a baseline
        // size of 200 and deltaX 30 give 230 in LTR and 170 in RTL.
        val curDragPointX = (if (mIsRtl) -deltaX else deltaX) + baselineXForFinger.size()
        val curDragPointY = deltaY + baselineYForFinger.size()

        // Half the threshold is the dead-zone radius: inside it the start span is kept, and
        // changeBlockRegionParam rebases within 0.8 of it. For example, a threshold of 100 gives
        // 50 and 40 px.
        val radius = (threshold * 0.5f).toDouble()

        // 更新当前拖动路径中的点
        mFrameCoordinatesInfo.setDragPoint(curDragPointX, curDragPointY)

        // Order matters: the limited area is built from the old init point, the rebase may then
        // move that point, and classification uses the rebased point with the earlier area.
        val limitedArea = getLimitedArea(mItemView, mFrameCoordinatesInfo)
        changeBlockRegionParam(mFrameCoordinatesInfo, toItemIconBounds, radius, limitedArea)
        getRegionForTouchPointInfo(mItemView, mFrameCoordinatesInfo, radius, limitedArea)

        // Compares the region's choice with the current animation target, not with the layout
        // params, so the same target is never animated twice.
        val isSpanChange =
            animTo.spanX != mFrameCoordinatesInfo.toSpanX || animTo.spanY != mFrameCoordinatesInfo.toSpanY
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "doBlockAnimation,dragPointXY:[$curDragPointX,$curDragPointY], radius=$radius" +
                        ", isSpanChange=$isSpanChange" +
                        ", update SpanXY:[${animTo.spanX},${animTo.spanY}]" +
                        "-->[${mFrameCoordinatesInfo.toSpanX},${mFrameCoordinatesInfo.toSpanY}]"
            )
        }
        // A zero toSpan means no region has chosen a size yet; the cell layout must also agree to
        // make room at animTo's cell, otherwise nothing animates.
        if (isSpanChange &&
            mFrameCoordinatesInfo.toSpanX != 0 &&
            mFrameCoordinatesInfo.toSpanY != 0 &&
            createAreaForResize(
                animTo.cellX, animTo.cellY, mFrameCoordinatesInfo.toSpanX, mFrameCoordinatesInfo.toSpanY, false
            )
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "doBlockAnimation: mFrameCoordinatesInfo=$mFrameCoordinatesInfo, mAnimToCellSpanXY=$animTo" +
                            ", mAnimToSpanXY-->toSpanXY"
                )
            }
            // The block flag stays set until onAnimEnd or either width or height end listener
            // clears it.
            mItemView.getParams().setMisAnimBlock(true)
            // animTo must hold the new span before the spring starts, because onAnimEnd copies
            // animTo into the layout params and the next call compares against it.
            setAnimTo(animTo.cellX, animTo.cellY, mFrameCoordinatesInfo.toSpanX, mFrameCoordinatesInfo.toSpanY)
            doResizeSizeSpringAnim(mFrameCoordinatesInfo.toSpanX, mFrameCoordinatesInfo.toSpanY)
        }
    }

    /**
     * For a card, the item's current cell plus the span must fit the grid; any other view passes
     * as long as it has CellLayoutLayoutParams. Example: with 4 columns, cellX 2 and spanX 4 gives
     * 6 > 4, so it is rejected.
     */
    fun isCanResize(mItemView: IVariableSizeHostView, spanX: Int, spanY: Int): Boolean {
        if (mItemView.itemView.getLayoutParams() !is CellLayoutLayoutParams) {
            LogUtils.w(
                TAG,
                "resizeItemViewIfNeeded: mItemView.getLayoutParams() is not CellLayoutLayoutParams "
            )
            return false
        }
        val numColumns = LauncherAppState.getIDP(mLauncher).numColumns
        val numRows = LauncherAppState.getIDP(mLauncher).numRows
        val lp = mItemView.itemView.getLayoutParams() as CellLayoutLayoutParams
        if (mItemView is WrapCardViewContainerBase &&
            (lp.cellX + spanX > numColumns || lp.cellY + spanY > numRows)
        ) {
            LogUtils.e(TAG, " isCanResize")
            return false
        }
        return true
    }

    /**
     * Starts a resize to an explicit cell and span, used for drags and menu picks; nothing happens
     * unless the span differs from animTo and the cell layout can make room.
     */
    fun doPreviewPositionChangeAnim(
        cellX: Int,
        cellY: Int,
        spanX: Int,
        spanY: Int,
        velocityX: Float,
        velocityY: Float,
        fromMenu: Boolean
    ) {
        if ((animTo.spanX != spanX || animTo.spanY != spanY)
            && createAreaForResize(cellX, cellY, spanX, spanY, false)
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "doPreviewPositionChangeAnim,mAnimToCellSpan=$animTo"
                            + "-->CellSpan=($cellX,$cellY,$spanX,$spanY)"
                            + "," + "change isResizeAnimRunning=" + isResizeAnimRunning
                )
            }
            // Rebases the drag coordinates on the host's recorded span and the last stable rect,
            // so later block classification starts from the size before this resize.
            markFrameCoordinatesInitPoint(
                mHostView.hostViewInfo.spanX,
                mHostView.hostViewInfo.spanY,
                saveStableRect
            )

            setAnimTo(cellX, cellY, spanX, spanY)

            // Velocities lose their sign through boundVelocityToRange before reaching the width
            // and height springs.
            doResizeSizeSpringAnim(
                spanX,
                spanY,
                boundVelocityToRange(velocityX),
                boundVelocityToRange(velocityY),
                fromMenu
            )
        }
    }

    /**
     * Returns false, and so blocks every span change, when mCellLayout is null or is not the
     * subclass that provides createAreaForResizeVariableSizeHostView.
     */
    private fun createAreaForResize(x: Int, y: Int, spanX: Int, spanY: Int, onDismiss: Boolean): Boolean {
        return (mCellLayout as? OplusCellLayout)?.createAreaForResizeVariableSizeHostView(
            mHostView.itemView,
            mHostView.hostViewInfo.lastCellAndSpan, CellAndSpan(x, y, spanX, spanY),
            onDismiss
        )
            ?: false
    }

    /**
     * Shared factory for every resize spring: bounce and response go to SpringForces, and the
     * animation is tied to the current mHostView and the given property.
     */
    private fun createResizeAnim(
        bounce: Float,
        response: Float,
        starValue: Float,
        finalPosition: Float,
        propertyCompat: FloatPropertyCompat<IVariableSizeHostView>
    ): COUISpringAnimation {
        val force: COUISpringForce = SpringForces.withBounceAndResponse(bounce, response)
        // 弹簧的最终位置
        force.i = finalPosition
        val animation = COUISpringAnimation(mHostView, propertyCompat)
        animation.A = force
        animation.m(starValue)
        return animation
    }

    /**
     * Builds a one-cell-pitch box next to the init point that the dragged corner is clamped into.
     * Its side depends on the start span: the smallest sizes grow right or down, the largest
     * shrink left or up. Spans not listed leave an empty Rect with all bounds 0.
     */
    private fun getLimitedArea(mItemView: IVariableSizeHostView, info: FrameCoordinatesInfo): Rect {
        val borderSpace = mLauncher.getDeviceProfile().cellLayout().cellLayoutBorderSpacePx
        // One cell plus border spacing; for example, a cell width of 200 and spacing of 20 give a
        // 220 px pitch.
        val itemIconWidth: Int = mCellLayout!!.cellWidth + borderSpace.x
        val itemIconHeight: Int = mCellLayout!!.cellHeight + borderSpace.y

        val initPoint = info.initPoint
        val left = initPoint.x
        val top = initPoint.y

        val initSpanX = info.initSpanX
        val initSpanY = info.initSpanY

        val limitedArea = Rect()

        if (mItemView.itemView !is WrapCardViewContainerBase) {
            // Icons: 1x1 extends right and down from the corner, 2x1 extends left, 1x2 extends up,
            // and 2x2 extends left and up.
            if (initSpanX == 1 && initSpanY == 1) {
                limitedArea.set(left, top, (left + itemIconWidth).toInt(), (top + itemIconHeight).toInt())
            } else if (initSpanX == 2 && initSpanY == 1) {
                limitedArea.set(
                    (left - itemIconWidth).toInt(),
                    top,
                    left,
                    (top + itemIconHeight).toInt()
                )
            } else if (initSpanX == 1 && initSpanY == 2) {
                limitedArea.set(
                    left,
                    (top - itemIconHeight).toInt(),
                    (left + itemIconWidth).toInt(),
                    top
                )
            } else if (initSpanX == 2 && initSpanY == 2) {
                limitedArea.set(
                    (left - itemIconWidth).toInt(),
                    (top - itemIconHeight).toInt(),
                    left,
                    top
                )
            }
        } else if (mItemView.itemView is WrapCardViewContainerBase) {
            // Cards use the same four directions with 2x2 as the smallest size and the full column
            // count (or 4) with height 4 as the largest.
            if (initSpanX == 2 && initSpanY == 2) {
                limitedArea.set(left, top, (left + itemIconWidth).toInt(), (top + itemIconHeight).toInt())
            } else if ((initSpanX == mLauncher.getDeviceProfile()?.mConfig?.numColumns || initSpanX == 4) && initSpanY == 2) {
                limitedArea.set(
                    (left - itemIconWidth).toInt(),
                    top,
                    left,
                    (top + itemIconHeight).toInt()
                )
            } else if (initSpanX == 2 && initSpanY == 4) {
                limitedArea.set(
                    left,
                    (top - itemIconHeight).toInt(),
                    (left + itemIconWidth).toInt(),
                    top
                )
            } else if ((initSpanX == mLauncher.getDeviceProfile()?.mConfig?.numColumns || initSpanX == 4) && initSpanY == 4) {
                limitedArea.set(
                    (left - itemIconWidth).toInt(),
                    (top - itemIconHeight).toInt(),
                    left,
                    top
                )
            }
        }
        return limitedArea
    }

    /**
     * Rebases the coordinate origin once the clamped finger comes within 0.8 of the radius of the
     * target size's corner while a span change is pending, so the next classification is made
     * relative to the new size.
     */
    private fun changeBlockRegionParam(
        info: FrameCoordinatesInfo,
        toItemIconBounds: Rect,
        radius: Double,
        limitedArea: Rect
    ) {
        val dragPoint = info.dragPoint
        // Clamping into limitedArea keeps an overshooting finger on the one-cell box, so the
        // distance test measures from its edge.
        val touchPointX =
            Utilities.boundToRange(dragPoint.x, limitedArea.left, limitedArea.right).toDouble()
        val touchPointY =
            Utilities.boundToRange(dragPoint.y, limitedArea.top, limitedArea.bottom).toDouble()

        // 判断是否处于 AREA_INDEX_0 中的类似逻辑
        val w0Point = Math.pow(touchPointX - toItemIconBounds.width(), 2.0)

        // Example: with a target size of (420,200) and a radius of 50, a touch at (400,210) gives
        // 400 + 100 = 500 < 1600 (40 squared), so the origin is rebased.
        val isInAreaIndex0 =
            w0Point + Math.pow(
                touchPointY - toItemIconBounds.height(),
                2.0
            ) < Math.pow(radius * 0.8f, 2.0)

        // Without a pending change, rebasing would only reset to the span already in use.
        val isSpanChange =
            info.initSpanX != animTo.spanX || info.initSpanY != animTo.spanY


        if (isInAreaIndex0 && isSpanChange) {
            markFrameCoordinatesInitPoint(
                animTo.spanX,
                animTo.spanY,
                toItemIconBounds
            )
            if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
                LogUtils.d(
                    TAG,
                    "changeBlockRegionParam, animTo=" + animTo +
                            ", toItemIco1nBounds=" + toItemIconBounds +
                            ", mFrameCoordinatesInfo=" + mFrameCoordinatesInfo
                )
            }
        }
    }

    /**
     * Classifies the clamped drag point around the init point using two lines at 22.5 and 67.5
     * degrees plus a dead-zone circle, writes the chosen span to info.toSpan and returns the
     * region code.
     */
    private fun getRegionForTouchPointInfo(
        mItemView: IVariableSizeHostView,
        info: FrameCoordinatesInfo,
        radius: Double,
        limitedArea: Rect
    ): Int {
        val dragPoint = info.dragPoint
        val initPoint = info.initPoint
        val initSpanX = info.initSpanX
        val initSpanY = info.initSpanY

        // Unequal start spans flip both slopes negative, mirroring the lines for boxes that lie
        // left of or above the corner.
        var isOneKeY = initSpanX != initSpanY
        // A full-width card with height 4 has unequal spans but keeps positive slopes, matching
        // its left-and-up box.
        if (mItemView is WrapCardViewContainerBase && initSpanX == mCardNumColumns && initSpanY == 4) {
            //卡片列数和4*4对称处理(左上、右下)
            isOneKeY = false
        }
        //对称处理(左下、右上)
        val keY = if (isOneKeY) -1 else 1
        val rootX = initPoint.x.toDouble()
        val rootY = initPoint.y.toDouble()
        // Example with keY 1 (slopes about 0.414 and 2.414) for a 1x1 icon and a radius of 50:
        // relative (100,30) is below both lines, giving region 2 and span 2x1; (30,100) is above
        // both, giving region 1 and 1x2; (100,100) is above only the 22.5 line, giving region 3
        // and 2x2.
        val tan22 = keY * tan(Math.toRadians(22.5))
        val tan67 = keY * tan(Math.toRadians(67.5))


        val touchPointX = Utilities.boundToRange(dragPoint.x, limitedArea.left, limitedArea.right).toDouble()
        val touchPointY = Utilities.boundToRange(dragPoint.y, limitedArea.top, limitedArea.bottom).toDouble()
        var touchExceedArea = AREA_INDEX_0
        // Screen y grows downward, so being greater means below the line.
        val isTouchExceedXLine22 = touchPointY > rootY + tan22 * (touchPointX - rootX)
        val isTouchExceedYLine67 = touchPointY > rootY + tan67 * (touchPointX - rootX)

        // 判断是否处于 AREA_INDEX_0 中的类似逻辑
        val isInAreaIndex0 =
            Math.pow(touchPointX - rootX, 2.0) + Math.pow(touchPointY - rootY, 2.0) <
                    Math.pow(radius, 2.0)

        // Icons only use spans 1 and 2, so 3 minus a span swaps 1 and 2; for example, region 3
        // from 1x1 gives 2x2 and from 2x1 gives 1x2.
        if (!(mItemView is WrapCardViewContainerBase)) {
            if (isInAreaIndex0) {
                info.setToSpan(initSpanX, initSpanY)

                touchExceedArea = AREA_INDEX_0
            } else if (isTouchExceedXLine22 && isTouchExceedYLine67) {
                //对称处理(左下、左上、右下、右上)
                val targetX = if (isOneKeY) 2 else 1
                info.setToSpan(targetX, 2)

                touchExceedArea = AREA_INDEX_1
            } else if (isTouchExceedYLine67 || isTouchExceedXLine22) {
                val spanX = 3 - initSpanX
                info.setToSpan(spanX, 3 - initSpanY)

                touchExceedArea = AREA_INDEX_3
            } else {
                val targetX = if (isOneKeY) 1 else 2
                info.setToSpan(targetX, 1)

                touchExceedArea = AREA_INDEX_2
            }
        } else {
            if (isInAreaIndex0) {
                // Even in the dead zone a card keeps its start span only if that span still fits
                // the grid; otherwise toSpan is left as it was.
                if (isCanResize(mItemView, initSpanX, initSpanY)) {
                    info.setToSpan(initSpanX, initSpanY)
                }
                touchExceedArea = AREA_INDEX_0
            } else if (isTouchExceedXLine22 && isTouchExceedYLine67 &&
                (mItemView.spanList().any(cardFourAndFourMap::equals)
                        && mItemView.spanList().any(cardTwoAndTwoMap::equals))
            ) {
                // Region 1 for cards is only considered when the card offers both the
                // full-width-by-4 and the 2x2 sizes.
                if (isOneKeY && isCanResize(mItemView, mCardNumColumns, 4)) {
                    info.setToSpan(mCardNumColumns, 4)
                } else if (!isOneKeY && isCanResize(mItemView, 2, 4)) {
                    info.setToSpan(2, 4)
                }
                // A 2x4 result is remapped by start width: from a start width of 2 it becomes full
                // width by 4, and from full width it becomes 2x2.
                if (info.toSpanX == 2 && info.toSpanY == 4){
                    if (initSpanX == 2 && isCanResize(mItemView, mCardNumColumns, 4)) {
                        info.setToSpan(mCardNumColumns, 4)
                    } else if (initSpanX == mCardNumColumns && isCanResize(mItemView, 2, 2)) {
                        info.setToSpan(2, 2)
                    }
                }
                touchExceedArea = AREA_INDEX_1
            } else if (isTouchExceedYLine67 || isTouchExceedXLine22) {
                // With 4 columns (sum 6): 2x2 gives 4x4, 4x2 gives 2x4, 2x4 gives 4x2 and 4x4
                // gives 2x2.
                val spanX = mMaxCardSpanXNum - initSpanX
                val spanY = CARD_MAX_SPAN_Y_NUM - initSpanY

                if (isCanResize(mItemView, spanX, spanY)) {
                    // The swapped size is taken when the card lists it, or when the start span no
                    // longer fits; otherwise the previous toSpan stays.
                    if (mItemView.spanList()
                            .any(mapOf(mMaxCardSpanXNum - initSpanX to CARD_MAX_SPAN_Y_NUM - initSpanY)::equals)
                        || !isCanResize(mItemView, initSpanX, initSpanY)
                    ) {
                        info.setToSpan(spanX, spanY)//更新
                    } else {
                        LogUtils.d(TAG, "AREA_INDEX_3, initSpanX:$initSpanX initSpanY:$initSpanY")
                    }
                }

                // Starting at full width and height 2, this override turns the 2x4 result into
                // full width by 4 when the card offers it.
                if (mItemView.spanList().any(cardFourAndFourMap::equals)
                    && mMaxCardSpanXNum - initSpanX == 2 && spanY == 4
                    && isCanResize(mItemView, mCardNumColumns, 4)) {
                    //4*4拆分
                    info.setToSpan(mCardNumColumns, 4)
                }

                touchExceedArea = AREA_INDEX_3
            } else {
                // Region 2 shrinks an unequal-span card to 2x2 or widens an equal-span card to
                // full width by 2, each only if listed and fitting.
                if (isOneKeY && mItemView.spanList().any(cardTwoAndTwoMap::equals) &&
                    isCanResize(mItemView, 2, 2)
                ) {
                    info.setToSpan(2, 2)
                    touchExceedArea = AREA_INDEX_2
                } else if (!isOneKeY && mItemView.spanList().any(cardFourAndTwoMap::equals) &&
                    isCanResize(mItemView, mCardNumColumns, 2)
                ) {
                    info.setToSpan(mCardNumColumns, 2)
                }

                touchExceedArea = AREA_INDEX_2
            }
        }
        if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
            LogUtils.d(
                TAG,
                "getRegionForTouchPointInfo:$touchExceedArea, touchPoint=($touchPointX,$touchPointY)"
            )
        }
        // doBlockAnimation ignores this code and reads info.toSpan instead.
        return touchExceedArea
    }

    /**
     * Drag path with zero velocity and fromMenu false.
     */
    private fun doResizeSizeSpringAnim(
        spanX: Int,
        spanY: Int
    ) {
        doResizeSizeSpringAnim(spanX, spanY, 0f, 0f)
    }

    /**
     * 单指响应缩放弹簧动画（从小卡到大卡或者从大卡到小卡）
     */
    private fun doResizeSizeSpringAnim(
        spanX: Int,
        spanY: Int,
        velocityX: Float,
        velocityY: Float,
        fromMenu: Boolean = false
    ) {
        // Without CellLayoutLayoutParams nothing animates, and animTo keeps the span that was
        // already set.
        if (mHostView.itemView.getLayoutParams() !is CellLayoutLayoutParams) {
            LogUtils.w(
                TAG,
                "resizeItemViewIfNeeded: mHostView.getLayoutParams() is not CellLayoutLayoutParams "
            )
            return
        }
        val lp = mHostView.itemView.getLayoutParams() as CellLayoutLayoutParams
        // In RTL, growing by one span with a cell width of 200 gives a canvas offset of 200 that
        // the canvas spring then brings back to 0; in LTR it is always 0.
        val targetTransX =
            if (mIsRtl) (spanX - lp.cellHSpan) * mCellLayout!!.cellWidth else 0
        val isCanvasChanged = mInitCanvasTransX != targetTransX.toFloat()
        if (isCanvasChanged) {
            mInitCanvasTransX = targetTransX.toFloat()
        }

        //真正的缩放图标变化逻辑
        val initHostViewBounds = mHostView.itemIconBounds

        // Must run before getItemIconBounds, since the target bounds are read from the host after
        // it adopts the new span.
        mHostView.updateSizeRanges(mLauncher, true, spanX, spanY)

        // 按元素类型上报调整大小的统计事件
        if(mHostView.hostViewInfo.itemType == 0 || mHostView.hostViewInfo.itemType == 225){
            // Reports a resize statistic with a category chosen by itemType; other item types
            // report nothing.
            StatisticsHelper.getInstance(mHostView.itemView.context)
                .onEventChangeElement("1", "2")
        }else if(mHostView.hostViewInfo.itemType == 100){
            StatisticsHelper.getInstance(mHostView.itemView.context)
                .onEventChangeElement("2", "2")
        }else if(mHostView.hostViewInfo.itemType == 3){
            StatisticsHelper.getInstance(mHostView.itemView.context)
                .onEventChangeElement("3", "2")
        }
        toItemIconBounds = mHostView.getItemIconBounds()

        val itemResizeFrameTargetWidth = toItemIconBounds.width().toFloat()
        val itemResizeFrameTargetHeight = toItemIconBounds.height().toFloat()
        val dragLayerRect = Rect()
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(mHostView.itemView, dragLayerRect)

        if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
            LogUtils.i(
                TAG,
                "doResizeSizeSpringAnim: itemResizeFrameTargetWidth=" + itemResizeFrameTargetWidth +
                        ", itemResizeFrameTargetHeight=" + itemResizeFrameTargetHeight +
                        ", left:" + initHostViewBounds.left + "-->" + toItemIconBounds.left +
                        ", top:" + initHostViewBounds.top + "-->" + toItemIconBounds.top +
                        ",, spanXY=[$spanX,$spanY], isResizeAnimRunning=$isResizeAnimRunning" +
                        "Caller=" + Debug.getCallers(10)
            )
        }

        // A set already running is retargeted in place so the motion stays continuous instead of
        // restarting from scratch.
        if (isResizeAnimRunning) {
            val animations = mWidthHeightSpringAnimSet.animations
            var animation: COUISpringAnimation? = null
            if (animations.containsKey("canvasSpring")) {
                animation = animations["canvasSpring"]
                // A changed canvas target is added to the current offset before restarting toward
                // 0; otherwise the current offset alone is used.
                animation?.m(if (isCanvasChanged) targetTransX + mCanvasTansX.toFloat() else mCanvasTansX.toFloat())
                mWidthHeightSpringAnimSet.restartAnimToFinalPosition(animation, 0f)
            }
            if (animations.containsKey("widthSpring")) {
                animation = animations["widthSpring"]
                mWidthHeightSpringAnimSet.restartAnimToFinalPosition(animation, itemResizeFrameTargetWidth)
            }
            if (animations.containsKey("heightSpring")) {
                animation = animations["heightSpring"]
                mWidthHeightSpringAnimSet.restartAnimToFinalPosition(animation, itemResizeFrameTargetHeight)
            }
            if (animations.containsKey("leftSpring")) {
                animation = animations["leftSpring"]
                mWidthHeightSpringAnimSet.restartAnimToFinalPosition(animation, toItemIconBounds.left.toFloat())
            }
            if (animations.containsKey("topSpring")) {
                animation = animations["topSpring"]
                mWidthHeightSpringAnimSet.restartAnimToFinalPosition(animation, toItemIconBounds.top.toFloat())
            }
            if (animations.containsKey("radiusSpring")) {
                animation = animations["radiusSpring"]
                mWidthHeightSpringAnimSet.restartAnimToFinalPosition(animation, mHostView.itemRadius)
            }
            // Passes the running set so the host can retarget its own preview springs alongside
            // the frame.
            mHostView.doPreviewPositionChangeAnim(
                spanX, spanY, 0f, 0f, true,
                mWidthHeightSpringAnimSet
            )
            return
        }

        // 以下为开始缩放动画释放弹簧动画的逻辑
        val canvasSpringAnimation = createResizeAnim(
            0.2f,
            0.35f,
            targetTransX.toFloat(),
            0.toFloat(),
            canvasProperty
        )

        // Each fresh spring starts from the frame's current bounds or radius, so a resize begun
        // mid-drag continues from where the frame is.
        val widthSpringAnimation: COUISpringAnimation = createResizeAnim(
            0.2f,
            0.35f,
            mHostView.resizeFrameBounds.width().toFloat(),
            itemResizeFrameTargetWidth,
            widthProperty
        )
        // The width and height springs receive the capped velocity divided by 150.
        widthSpringAnimation.n(velocityX / 150F)

        val heightSpringAnimation: COUISpringAnimation = createResizeAnim(
            0.2f,
            0.35f,
            mHostView.resizeFrameBounds.height().toFloat(),
            itemResizeFrameTargetHeight,
            heightProperty
        )
        heightSpringAnimation.n(velocityY / 150F)

        val radiusSpringAnimation: COUISpringAnimation = createResizeAnim(
            0.2f,
            0.35f,
            mHostView.resizeFrameRadius,
            mHostView.itemRadius,
            radiusProperty
        )
        startRadiusValue = mHostView.resizeFrameRadius
        endRadiusValue = mHostView.itemRadius

        val leftSpringAnimation: COUISpringAnimation = createResizeAnim(
            0.2f,
            0.35f,
            mHostView.resizeFrameBounds.left.toFloat(),
            toItemIconBounds.left.toFloat(),
            leftProperty
        )

        val topSpringAnimation: COUISpringAnimation = createResizeAnim(
            0.2f,
            0.35f,
            mHostView.resizeFrameBounds.top.toFloat(),
            toItemIconBounds.top.toFloat(),
            topProperty
        )
        // Menu picks may also move the cell: the frame slides by the cell delta times the cell
        // size; for example, from cellX 3 to 1 with a 200 px cell gives -400, or +400 in RTL.
        if (fromMenu) {
            val transX =
                (animTo.cellX - lp.cellX) * (mCellLayout?.cellWidth ?: 0).toFloat()
            val transY =
                (animTo.cellY - lp.cellY) * (mCellLayout?.cellHeight ?: 0).toFloat()

            val finalTransX = if (mIsRtl) -transX else transX
            if (finalTransX != 0f) {
                val transXSpringAnimation: COUISpringAnimation = createResizeAnim(
                    0.2f,
                    0.35f,
                    0f,
                    finalTransX,
                    transXProperty
                )
                mWidthHeightSpringAnimSet.addAnimationWithTag(transXSpringAnimation, "transXSpring")
            }

            if (transY != 0f) {
                val transYSpringAnimation: COUISpringAnimation = createResizeAnim(
                    0.2f,
                    0.35f,
                    0f,
                    transY,
                    transYProperty
                )
                mWidthHeightSpringAnimSet.addAnimationWithTag(transYSpringAnimation, "transYSpring")
            }

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "mWidthHeightSpringAnimSet transX:$finalTransX transY:$transY"
                )
            }
        }

        // Tags let a later call find each spring through the running branch above.
        mWidthHeightSpringAnimSet.addAnimationWithTag(canvasSpringAnimation, "canvasSpring")

        mWidthHeightSpringAnimSet.addAnimationWithTag(radiusSpringAnimation, "radiusSpring")
        mWidthHeightSpringAnimSet.addAnimationWithTag(leftSpringAnimation, "leftSpring")
        // The top spring is added only for widget containers, so other views keep their top edge
        // during the resize.
        if (mHostView is WrapWidgetViewContainer) {
            val topWidgetSpringAnimation: COUISpringAnimation = createResizeAnim(
                0.2f,
                0.35f,
                mHostView.resizeFrameBounds.top.toFloat(),
                toItemIconBounds.top.toFloat(),
                topProperty
            )
            mWidthHeightSpringAnimSet.addAnimationWithTag(topWidgetSpringAnimation, "topSpring")
        }

        mWidthHeightSpringAnimSet.addAnimationWithTag(widthSpringAnimation, "widthSpring")
        mWidthHeightSpringAnimSet.addAnimationWithTag(heightSpringAnimation, "heightSpring")
        // The listener is attached each time a fresh set is built.
        mWidthHeightSpringAnimSet.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
            override fun onAnimStart() {
                // Set on start rather than at build time, so the flag reflects springs that are
                // actually moving.
                isResizeAnimRunning = true
                mResizeFrame.setFling(false)
                if (fromMenu) {
                    if ((mHostView.itemView as? BubbleTextView) != null) {
                        (mHostView.itemView as BubbleTextView).setTextVisibility(false)
                    }
                }
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "mWidthHeightSpringAnimSet onAnimStart")
                }
                mHostView.onDragStateChange(false, true)
            }

            override fun onAnimEnd(
                animation: COUIDynamicAnimation<*>,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "mWidthHeightSpringAnimSet onAnimEnd")
                }
                // announce compares the layout params' current span with animTo, so it runs before
                // setSpanXY writes the new span.
                announce()
                lp.setTmpCellXY(animTo.cellX, animTo.cellY)
                lp.setSpanXY(animTo.spanX, animTo.spanY)
                mHostView.updateItemIconPreview()
                if (fromMenu) {
                    // Menu translation is turned into a frame size change, then both the icon and
                    // the frame translation are reset to 0 so the next resize starts without an
                    // offset.
                    if (transXValue != 0f || transYValue != 0f) {
                        mResizeFrame.getFrame()?.setFrameWidthAndHeight(transXValue, transYValue)
                    }
                    if (transXValue != 0f) {
                        transXValue = 0f
                        mHostView.updateItemIconLayout(
                            0f,
                            LayoutParamType.TRANS_X
                        )
                        mResizeFrame.getFrame()?.setTranslationX(0f)
                    }
                    if (transYValue != 0f) {
                        transYValue = 0f
                        mHostView.updateItemIconLayout(
                            0f,
                            LayoutParamType.TRANS_Y
                        )
                        mResizeFrame.getFrame()?.setTranslationY(0f)
                    }
                    if ((mHostView.itemView as? BubbleTextView) != null) {
                        (mHostView.itemView as BubbleTextView).setTextVisibility(true)
                    }
                    // Only the menu path commits the resize to the cell layout here.
                    if (mCellLayout != null) {
                        mCellLayout!!.commitViewResizeState(mHostView.itemView)
                    }
                }
                //更新当前的mSaveStableRect为稳定的值
                saveStableRect()
                // Rebases the drag origin on the size just reached, so a drag that continues is
                // measured from the new stable bounds.
                mResizeFrame.changeDownPoint()
                markFrameCoordinatesInitPoint(
                    lp.cellHSpan,
                    lp.cellVSpan,
                    saveStableRect
                )
                // Runs queued callbacks once, then clears them so they never run again on a later
                // end.
                if (!mResizeAnimEndRunnables.isEmpty()) {
                    for (mResizeAnimEndRunnable in mResizeAnimEndRunnables) {
                        mResizeAnimEndRunnable.run()
                    }
                    mResizeAnimEndRunnables.clear()
                }
                isResizeAnimRunning = false
                // The drag state is reported finished only when no reverse animation is running
                // and no new drag has begun.
                if (!isReverseAnimRunning && !mResizeFrame.isStartDragging()) {
                        mHostView.onDragStateChange(false, false)
                }
                mResizeFrame.getItemView()?.getParams()?.setMisAnimBlock(false)
            }
        })

        // Width and height each clear the block flag on their own end, which can be before the
        // whole set finishes.
        widthSpringAnimation.a(object : COUIDynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(
                animation: COUIDynamicAnimation<*>?,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                mResizeFrame.getItemView()?.getParams()?.setMisAnimBlock(false)
                widthSpringAnimation.i(this)
            }
        })
        heightSpringAnimation.a(object : COUIDynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(
                animation: COUIDynamicAnimation<*>?,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                mResizeFrame.getItemView()?.getParams()?.setMisAnimBlock(false)
                heightSpringAnimation.i(this)
            }
        })

        // 大小卡移动至预览位置
        mHostView.doPreviewPositionChangeAnim(
            spanX, spanY, velocityX, velocityY, false,
            mWidthHeightSpringAnimSet
        )
        // Starts every tagged spring together, including any the host added in
        // doPreviewPositionChangeAnim.
        mWidthHeightSpringAnimSet.startAnimations()
    }

    /**
     * The init point is the rect's width and height, not its position; for example, a rect of
     * (10,10,210,210) gives (200,200), the same frame-size space the drag point uses.
     */
    fun markFrameCoordinatesInitPoint(
        initSpanX: Int,
        initSpanY: Int,
        initPointRect: Rect
    ) {
        mFrameCoordinatesInfo.setInitPoint(initPointRect.width(), initPointRect.height())
        mFrameCoordinatesInfo.setInitSpan(initSpanX, initSpanY)
        if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
            val initPoint = mFrameCoordinatesInfo.initPoint
            val initSpanX = mFrameCoordinatesInfo.initSpanX
            val initSpanY = mFrameCoordinatesInfo.initSpanY
            LogUtils.d(
                TAG,
                "markFrameCoordinatesInitPoint: " + "getInitPoint=" + initPoint +
                        ", initSpanX=" + initSpanX +
                        ", initSpanY=" + initSpanY +
                        ", caller=" + Debug.getCallers(5)
            )
        }
    }

    /**
     * Stores the host's current icon bounds by reference as the stable size for later rebasing.
     */
    fun saveStableRect() {
        val rect = mHostView.getItemIconBounds()
        saveStableRect = rect
        if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
            LogUtils.i(
                TAG,
                "saveStableRect: mSaveStableRect=" + rect + "caller=" + Debug.getCallers(5)
            )
        }
    }

    /**
     * Springs the frame back from its current bounds to the host's icon bounds, with no bounce and
     * a slower response, and on end restores the layout params to the host's recorded cell and
     * span.
     */
    fun activeReverseToFrameAnim() {
        //真正的缩放图标变化逻辑
        val itemIconBounds = mHostView.itemIconBounds

        val itemResizeWidth = mHostView.getResizeFrameBounds().width().toFloat()
        val itemResizeHeight = mHostView.getResizeFrameBounds().height().toFloat()
        val widthSpringAnimation: COUISpringAnimation = createResizeAnim(
            0f,
            0.45f,
            itemResizeWidth,
            itemIconBounds.width().toFloat(),
            widthProperty
        )
        val heightSpringAnimation: COUISpringAnimation = createResizeAnim(
            0f,
            0.45f,
            itemResizeHeight,
            itemIconBounds.height().toFloat(),
            heightProperty
        )
        val leftSpringAnimation: COUISpringAnimation = createResizeAnim(
            0f,
            0.45f,
            mHostView.getResizeFrameBounds().left.toFloat(),
            itemIconBounds.left.toFloat(),
            leftProperty
        )
        // A new set each call means an earlier reverse set is not retargeted here.
        mReverseSpringAnimSet = ResizeSpringAnimationSet()
        mReverseSpringAnimSet?.addAnimationWithTag(widthSpringAnimation, "reverseWidthSpring")
        mReverseSpringAnimSet?.addAnimationWithTag(heightSpringAnimation, "reverseHeightSpring")
        mReverseSpringAnimSet?.addAnimationWithTag(leftSpringAnimation, "reverseLeftSpring")
        if (mHostView is WrapWidgetViewContainer) {
            val topWidgetSpringAnimation: COUISpringAnimation = createResizeAnim(
                0f,
                0.45f,
                mHostView.getResizeFrameBounds().top.toFloat(),
                itemIconBounds.top.toFloat(),
                topProperty
            )
            mReverseSpringAnimSet?.addAnimationWithTag(topWidgetSpringAnimation, "reverseTopSpring")
        }
        mReverseSpringAnimSet?.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
            override fun onAnimStart() {
                isReverseAnimRunning = true
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "mReverseSpringAnimSet onAnimStart")
                }
                mHostView.onDragStateChange(false, true)
            }

            override fun onAnimEnd(
                animation: COUIDynamicAnimation<*>,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "mReverseSpringAnimSet onAnimEnd")
                }
                // The reverse end restores the original span rather than animTo, and shares the
                // queued callbacks with the forward set.
                val lp = mHostView.itemView.getLayoutParams() as? CellLayoutLayoutParams
                lp?.setTmpCellXY(mHostView.hostViewInfo.cellX, mHostView.hostViewInfo.cellY)
                lp?.setSpanXY(mHostView.hostViewInfo.spanX, mHostView.hostViewInfo.spanY)
                mHostView.updateItemIconPreview()
                if (!mResizeAnimEndRunnables.isEmpty()) {
                    for (mResizeAnimEndRunnable in mResizeAnimEndRunnables) {
                        mResizeAnimEndRunnable.run()
                    }
                    mResizeAnimEndRunnables.clear()
                }
                isReverseAnimRunning = false
                if (!isResizeAnimRunning && !mResizeFrame.isStartDragging()) {
                    mHostView.onDragStateChange(false, false)
                }
            }
        })

        // The host adds its own reverse preview springs to the set before it starts.
        mHostView.doPreviewReverseAnim(true, mReverseSpringAnimSet)
        mReverseSpringAnimSet?.startAnimations()
    }

    val widthHeightSpringAnimSet: ResizeSpringAnimationSet
        get() = mWidthHeightSpringAnimSet

    /**
     * Cancels only a running set; an idle set is left untouched.
     */
    fun endWidthHeightSpringAnimSet() {
        mWidthHeightSpringAnimSet?.takeIf { it.isRunning }?.cancelAnimations()
    }

    fun setAnimTo(cellX: Int, cellY: Int, spanX: Int, spanY: Int) {
        animTo.setCellAndSpan(cellX, cellY, spanX, spanY)
    }

    /**
     * Must be called before any drag: it supplies the cell size used for limits and offsets and
     * the RTL direction used to mirror deltas.
     */
    fun setup(cellLayout: CellLayout) {
        mCellLayout = cellLayout
        mIsRtl = Utilities.isRtl(cellLayout.resources)
    }

    fun updateHostView(hostView: IVariableSizeHostView) {
        mHostView = hostView
    }

    /**
     * Speaks the new span only when it differs from the layout params, so a resize that ends at
     * the same size stays silent.
     */
    fun announce() {
        if (mHostView.itemView.getLayoutParams() !is CellLayoutLayoutParams) {
            LogUtils.w(
                TAG,
                "resizeItemViewIfNeeded: mItemView.getLayoutParams() is not CellLayoutLayoutParams "
            )
            return
        }
        val lp = mHostView.itemView.getLayoutParams() as CellLayoutLayoutParams
        if (lp.cellHSpan != animTo.spanX || lp.cellVSpan != animTo.spanY) {
            mStateAnnouncer?.announce(
                mLauncher.getString(R.string.widget_resized, animTo.spanX, animTo.spanY)
            )
        }
    }

    /**
     * Resizes the blur child to follow the frame, but only when the frame's first child is a
     * BlurView with LinearLayout params; width and height are rounded up, so 120.2 becomes 121.
     */
    private fun updateBlurParams(value: Float, type: LayoutParamType?) {
        if (mResizeFrame.getFrame().childCount == 0) {
            return
        }

        // 更新模糊范围
        if (mResizeFrame.getFrame().getChildAt(0) is ItemResizeFrame.BlurView) {
            if (mResizeFrame.getFrame().getChildAt(0).layoutParams is LinearLayout.LayoutParams) {
                val lp = mResizeFrame.getFrame().getChildAt(0)
                    .layoutParams as LinearLayout.LayoutParams
                when (type) {
                    LayoutParamType.LEFT_MARGIN -> lp.setMarginStart(value.toInt())
                    LayoutParamType.TOP_MARGIN -> lp.topMargin = value.toInt()
                    LayoutParamType.WIDTH -> lp.width = ceil(value).toInt()
                    LayoutParamType.HEIGHT -> lp.height = ceil(value).toInt()
                    else -> {
                    }
                }
                mResizeFrame.getFrame().getChildAt(0).layoutParams = lp
            }
        }
    }

    /**
     * Places the blur child at the icon's top-left corner with the frame's size and applies the
     * translation from bgParams; unlike the overload above, it casts the params without checking
     * their type.
     */
    fun updateBlurParams(bgParams: ConvertBgParams) {
        if (mResizeFrame.getFrame().getFrame().childCount == 0) {
            LogUtils.d(TAG, "updateBlurParams bgParams mResizeFrame.frame.frame.childCount == 0")
            return
        }
        val lp = mResizeFrame.getFrame().getFrame().getChildAt(0).layoutParams as LinearLayout.LayoutParams
        lp.leftMargin = mHostView.itemIconBounds.left
        lp.topMargin = mHostView.itemIconBounds.top
        lp.width = mHostView.resizeFrameBounds.width()
        lp.height = mHostView.resizeFrameBounds.height()
        val childAt = mResizeFrame.getFrame().getFrame().getChildAt(0)
        childAt.translationX = bgParams.tranX
        childAt.translationY = bgParams.tranY
        childAt.layoutParams = lp
    }

    /**
     * Single sink for every spring property: the blur is updated before the host icon, and all of
     * it is skipped while the drag layer or workspace is missing.
     */
    fun updateItemFrameLayout(value: Float, params: LayoutParamType?) {
        val dl = mLauncher.getDragLayer()
        val ws = mLauncher.getWorkspace()
        if (dl == null || ws == null) {
            return
        }

        // 更新模糊范围
        updateBlurParams(value, params)

        // 更新图标位置和范围
        when (params) {
            // A null type updates neither the blur nor the icon.
            LayoutParamType.CANVAS_TRANS_X,
            LayoutParamType.LEFT_MARGIN,
            LayoutParamType.TOP_MARGIN,
            LayoutParamType.WIDTH,
            LayoutParamType.HEIGHT,
            LayoutParamType.RADIUS,
            LayoutParamType.TRANS_X,
            LayoutParamType.TRANS_Y -> mHostView.updateItemIconLayout(value, params)
            else -> {
            }
        }
    }

    /**
     * Queues a callback for the next end of the forward or reverse animation; while the item view
     * is a card in its convert animation, the callback is also handed to CardManager.
     */
    fun postDelayAnimEndRunnable(endRunnable: Runnable) {
        LogUtils.d(
            TAG,
            "postDelayAnimEndRunnable endRunnable:" +
                    endRunnable +
                    "}"
        )
        mResizeAnimEndRunnables.add(endRunnable)
        (mResizeFrame.getItemView() as? WrapCardViewContainerBase)?.apply {
            if (isInConvertAnim) {
                CardManager.getInstance().postDelayAnimEndRunnable(endRunnable)
            }
        }
    }

    /**
     * Rebuilds the card size maps for the grid: a layout with fixed spans uses 4 columns,
     * otherwise the grid's own count. Example: 5 columns, not fixed, gives a maximum width of 7,
     * so region 3 turns 2x2 into 5x4.
     */
    fun initCradSpan() {
        val spanX = LauncherAppState.getIDP(mLauncher).getNumColumns()
        val spanY = LauncherAppState.getIDP(mLauncher).getNumRows()
        val currentNumColumns =
            if (LauncherCardUtil.isFixedSpanXYByLayout(spanX, spanY)) 4 else spanX
        cardFourAndTwoMap = mapOf(currentNumColumns to 2)
        cardFourAndFourMap = mapOf(currentNumColumns to 4)
        mCardNumColumns = currentNumColumns
        mMaxCardSpanXNum = currentNumColumns + 2
    }

    companion object {

        private const val TAG: String = "ResizeFrameAnimManager"

        /**
         * Region codes returned by getRegionForTouchPointInfo: 0 is the dead zone, 1 lies beyond
         * both lines, 3 beyond one line, and 2 beyond neither.
         */
        private const val AREA_INDEX_0 = 0
        private const val AREA_INDEX_1 = 1
        private const val AREA_INDEX_2 = 2
        private const val AREA_INDEX_3 = 3

        /**
         * Heights sum to 6 so region 3 swaps card heights 2 and 4.
         */
        private const val CARD_MAX_SPAN_Y_NUM = 6
        private const val MAX_SPAN_NUM = 3
    }

    /**
     * Working coordinates for one drag: the origin and span of the last stable size, the current
     * dragged corner in the same frame-size space, and the span last chosen by the region logic.
     */
    inner class FrameCoordinatesInfo {
        var initPoint: Point = Point()
        var initSpanX: Int = 0
        var initSpanY: Int = 0
        /**
         * Stays 0 until a region sets it, which doBlockAnimation treats as no target.
         */
        var toSpanX: Int = 0
        var toSpanY: Int = 0
        var dragPoint: Point = Point()

        fun setDragPoint(x: Int, y: Int) {
            dragPoint.set(x, y)
        }

        fun setInitPoint(x: Int, y: Int) {
            initPoint.set(x, y)
        }

        fun setInitSpan(initSpanX: Int, initSpanY: Int) {
            this.initSpanX = initSpanX
            this.initSpanY = initSpanY
        }

        fun setToSpan(toSpanX: Int, toSpanY: Int) {
            this.toSpanX = toSpanX
            this.toSpanY = toSpanY
        }

        override fun toString(): String {
            return "FrameCoordinatesInfo{" +
                    "initPoint=" + initPoint +
                    ", initSpanXY=(" + initSpanX + "/" + initSpanY +
                    ")" +
                    ", toSpanXY=(" + toSpanX + "/" + toSpanY +
                    ")" +
                    ", dragPoint=" + dragPoint
        }
    }
}
