/*
 * Draws two smooth-cornered white backgrounds, one per side, and moves, scales and fades each one
 * on its own as callers animate it. For the current view size, rotation and layout direction it
 * builds a set of reference rects: a resting rect per side, and for the split and float targets an
 * expanded rect and a half-size rect parked just outside the view. These are rebuilt only on the
 * next draw after a rotation, height or configuration change marks them stale. Callers read target
 * offsets and scale ratios relative to the resting rects and feed them back through the translate,
 * scale and alpha setters, and each onDraw moves the resting rect and scales it about its center.
 * The alpha and scale setters also push values to registered Consumer callbacks: a white-to-black
 * color for alpha changes, and a pixel width or height for scale changes.
 */
package com.oplus.quickstep.rapidreaction.widget

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Surface
import android.view.View

import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.launcher.R
import com.android.launcher3.Utilities
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TaskbarStashController
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.graphics.OplusPath
import com.oplus.quickstep.rapidreaction.utils.DoubleRapidReachAnimationHelper

import java.util.function.Consumer

import kotlin.math.max

class DoubleRectangleBackgroundView : View {
    companion object {
        private const val TAG = "DoubleRectangleBackgroundView"
    }

    /**
     * Last value passed to notifyWindowAnimationStateChange; updateConfiguration puts it back to
     * false.
     */
    private var isWindowAnimationStarted = false
    /**
     * Resting-rect insets: the portrait value is the distance from the top edge in rotations 0 and
     * 180, and the landscape value is the distance from the right edge in rotation 90 and from the
     * left edge in rotation 270.
     */
    private val topOffsetInNormalPortrait: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_double_rect_background_portrait_top_offset
    )
    private val topOffsetInNormalLandscape: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_double_rect_background_landscape_top_offset
    )
    /**
     * Gap between the two resting rects on phones in rotations 0 and 180, where the pair is
     * centred; tablets and the fold state use the two margins below instead.
     */
    private val horizontalIntervalSizeInNormal: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_double_rect_background_horizontal_interval
    )
    /**
     * Edge distances for the resting rects. On tablets or in the fold state in rotations 0 and 180
     * they are measured from the left and right edges. In rotation 90 the left rect sits
     * leftMargin from the top and the right rect rightMargin from the bottom, and rotation 270
     * swaps those two edges.
     */
    private val leftMarginInNormal: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_double_rect_background_normal_left_margin
    )
    private val rightMarginInNormal: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_double_rect_background_normal_right_margin
    )
    /**
     * Used for both the x and y corner radius of every drawn background.
     */
    private val smoothCornerRadiusBgRect: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_double_rect_background_smooth_corner_radius
    )
    private val smoothCornerWeightBgRect = 0.99f
    /**
     * Reassigned on every rect rebuild, which picks the large-screen dimension on tablets or in
     * the fold state, so this initial value only holds until the first draw.
     */
    private var leftOrRightBgWidthInNormal: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_double_rect_background_normal_width
    )
    /**
     * Java-style getter kept next to the property below, which renames its own JVM getter with
     * JvmName so the two signatures do not clash.
     */
    fun getLeftOrRightBgHeightInNormal(): Float = leftOrRightBgHeightInNormal

    /**
     * Resting-rect extent on the axis other than leftOrRightBgWidthInNormal. It starts at -1 and
     * changes only through setLeftOrRightBgHeightInNormalIfNeed, so rects built before that call
     * use -1.
     */
    @get:JvmName("leftOrRightBgHeightInNormalValue")
    var leftOrRightBgHeightInNormal: Float = -1f
        private set
    /**
     * Split target for phones in rotations 0 and 180: it spans the view width minus the left and
     * right offsets, has a fixed height and starts at the top offset.
     */
    private val splitWindowExpandTopOffsetPortPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_top_offset_portrait_phone
    )
    private val splitWindowExpandLeftOffsetPortPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_left_offset_portrait_phone
    )
    private val splitWindowExpandRightOffsetPortPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_right_offset_portrait_phone
    )
    private val splitWindowExpandHeightPortPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_height_portrait_phone
    )
    /**
     * Landscape split dimensions, used in rotations 90 and 270 for every device type, because
     * those rotation branches have no tablet or fold case.
     */
    private val splitWindowExpandTopOffsetLandPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_top_offset_landscape_phone
    )
    private val splitWindowExpandLeftOffsetLandPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_left_offset_landscape_phone
    )
    private val splitWindowExpandBottomOffsetLandPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_bottom_offset_landscape_phone
    )
    private val splitWindowExpandWidthLandPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_width_landscape_phone
    )
    /**
     * Float target for phones in rotations 0 and 180: a fixed-size rect anchored to the right edge
     * by the right offset.
     */
    private val floatWindowExpandTopOffsetPortPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_top_offset_portrait_phone
    )
    private val floatWindowExpandRightOffsetPortPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_right_offset_portrait_phone
    )
    private val floatWindowExpandWidthPortPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_width_portrait_phone
    )
    private val floatWindowExpandHeightPortPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_height_portrait_phone
    )
    /**
     * Landscape float dimensions, used in rotations 90 and 270 for every device type; the width
     * runs along the y axis there.
     */
    private val floatWindowExpandTopOffsetLandPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_top_offset_landscape_phone
    )
    private val floatWindowExpandRightOffsetLandPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_right_offset_landscape_phone
    )
    private val floatWindowExpandWidthLandPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_width_landscape_phone
    )
    private val floatWindowExpandHeightLandPhone: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_height_landscape_phone
    )
    /**
     * Fold-state targets, used in rotations 0 and 180 whenever isSmallCoverScreen is true, ahead
     * of both the tablet and the phone dimensions.
     */
    private val splitWindowExpandTopOffsetFold: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_top_offset_fold
    )
    private val splitWindowExpandLeftOffsetFold: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_left_offset_fold
    )
    private val splitWindowExpandBottomOffsetFold: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_bottom_offset_fold
    )
    private val splitWindowExpandWidthFold: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_width_fold
    )
    private val floatWindowExpandTopOffsetFold: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_top_offset_fold
    )
    private val floatWindowExpandRightOffsetFold: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_right_offset_fold
    )
    private val floatWindowExpandWidthFold: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_width_fold
    )
    private val floatWindowExpandHeightFold: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_height_fold
    )
    /**
     * Tablet split targets, chosen by currentAppRotation: the portrait set for app rotations 0 and
     * 180, the landscape set for 90 and 270.
     */
    private val splitWindowExpandTopOffsetTabletPort: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_top_offset_portrait_tablet
    )
    private val splitWindowExpandLeftOffsetTabletPort: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_left_offset_portrait_tablet
    )
    private val splitWindowExpandRightOffsetTabletPort: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_right_offset_portrait_tablet
    )
    private val splitWindowExpandHeightTabletPort: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_height_portrait_tablet
    )
    private val splitWindowExpandTopOffsetTabletLand: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_top_offset_landscape_tablet
    )
    private val splitWindowExpandLeftOffsetTabletLand: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_left_offset_landscape_tablet
    )
    private val splitWindowExpandBottomOffsetTabletLand: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_bottom_offset_landscape_tablet
    )
    private val splitWindowExpandWidthTabletLand: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_split_window_expand_width_landscape_tablet
    )
    /**
     * Tablet float targets, chosen the same way: app rotations 0 and 180 take the portrait set and
     * every other value takes the landscape set.
     */
    private val floatWindowExpandTopOffsetTabletPort: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_top_offset_portrait_tablet
    )
    private val floatWindowExpandRightOffsetTabletPort: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_right_offset_portrait_tablet
    )
    private val floatWindowExpandWidthTabletPort: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_width_portrait_tablet
    )
    private val floatWindowExpandHeightTabletPort: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_height_portrait_tablet
    )
    private val floatWindowExpandTopOffsetTabletLand: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_top_offset_landscape_tablet
    )
    private val floatWindowExpandRightOffsetTabletLand: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_right_offset_landscape_tablet
    )
    private val floatWindowExpandWidthTabletLand: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_width_landscape_tablet
    )
    private val floatWindowExpandHeightTabletLand: Float = DimensionResolver.resolve(
        this,
        R.dimen.rapid_reaction_float_window_expand_height_landscape_tablet
    )

    /**
     * Current alpha per side, from 0 to 1. getHintTextAndIconColor reads these to produce the
     * color sent to the alpha consumers.
     */
    private var leftBgAlpha: Float = 0f
    private var rightBgAlpha: Float = 0f
    /**
     * Each side has its own paint so that its alpha can change without affecting the other side.
     */
    private var leftBgPaint: Paint = Paint()
    private var rightBgPaint: Paint = Paint()
    /**
     * Each Path is wrapped in an OplusPath at construction. onDraw resets the Path, adds the
     * smooth round rect through the wrapper and then draws the Path itself, so the two objects in
     * each pair have to be replaced together.
     */
    private var leftBgPath = Path()
    private var oplusDrawLeftBgPath = OplusPath(leftBgPath)
    private var rightBgPath = Path()
    private var oplusDrawRightBgPath = OplusPath(rightBgPath)
    /**
     * Scratch rects, refilled on every onDraw from the resting rect plus the current translation
     * and scale.
     */
    private var leftBgRect = RectF()
    private var rightBgRect = RectF()
    /**
     * Offset of each background from its resting position in pixels. These are the same kind of
     * value that getTargetBgCenter returns.
     */
    private var mLeftBgTranslateX = 0f
    private var mLeftBgTranslateY = 0f
    private var mRightBgTranslateX = 0f
    private var mRightBgTranslateY = 0f
    /**
     * Scale of each background about its own center, where 1 is the resting size. They are written
     * only through the setters that reject NaN and infinity.
     */
    var mLeftBgScaleX = 1f
        private set
    var mLeftBgScaleY = 1f
        private set
    var mRightBgScaleX = 1f
        private set
    var mRightBgScaleY = 1f
        private set
    /**
     * Active flags read by the alpha-target methods. When a flag is false, the 0.6 and 0.2 targets
     * drop to 0.06; the hidden 0 case is unaffected.
     */
    private var isLeftBgStateActive = true
    private var isRightBgStateActive = true
    /**
     * currentRotation selects the layout branch in initBgAllRectValues; currentAppRotation only
     * selects the tablet target dimensions inside the rotation 0 and 180 branch.
     */
    private var currentRotation = 0
    private var currentAppRotation = 0
    /**
     * Callbacks fed by the setters: the alpha lists receive an ARGB color, and the width and
     * height lists receive pixel sizes from updateBgScaleLinkList. Entries are appended without a
     * duplicate check and stay until clearLinkedConsumer.
     */
    private var mLeftBgAlphaLinkedList = ArrayList<Consumer<Int>>()
    private var mRightBgAlphaLinkedList = ArrayList<Consumer<Int>>()
    private var mLeftBgWidthLinkedList = ArrayList<Consumer<Int>>()
    private var mRightBgWidthLinkedList = ArrayList<Consumer<Int>>()
    private var mLeftBgHeightLinkedList = ArrayList<Consumer<Int>>()
    private var mRightBgHeightLinkedList = ArrayList<Consumer<Int>>()
    /**
     * One evaluator is shared by both sides for the hint color blend.
     */
    private var colorInterpolator = ArgbEvaluator()

    /**
     * Built with this view. updateConfiguration and notifyWindowAnimationStateChange forward their
     * work to it.
     */
    val mBGPropertiesController = DoubleRapidReachAnimationHelper.BGPropertiesController(this)

    /**
     * Resting rects, one per side, laid out for the current rotation; every translation and scale
     * is measured from them.
     */
    private var leftBgNormalRect = RectF()
    private var rightBgNormalRect = RectF()
    /**
     * Split and float targets: an expanded rect each, plus a half-size rect parked just outside
     * the view. These objects are filled in place and the RTL pass returns the same instances, so
     * the four aliases below always see current values.
     */
    private var splitBgExpandRect = RectF()
    private var floatBgExpandRect = RectF()
    private var splitBgZoomOutRect = RectF()
    private var floatBgZoomOutRect = RectF()
    /**
     * Aliases set by updateLeftAndRightRectRef. Without RTL the left side targets the split rects
     * and the right side targets the float rects; RTL swaps them.
     */
    private var leftZoomRect = RectF()
    private var rightZoomRect = RectF()
    private var leftExpandRect = RectF()
    private var rightExpandRect = RectF()
    private var isRtl = false
    /**
     * Starts true so that the first onDraw builds the rects. Rotation changes, height changes and
     * updateConfiguration set it again.
     */
    private var needInitRect = true

    /**
     * Both constructors run the same property initializers and init block.
     * DimensionResolver.resolve receives this during construction, after the View superclass
     * constructor has run.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Runs after every property initializer above, because Kotlin runs initializers and init
     * blocks in declaration order. Moving the block higher would call updateConfiguration before
     * the paints, rects and controller exist.
     */
    init {
        // Keeps the system force-dark pass from recoloring the white fills.
        setForceDarkAllowed(false)
        leftBgPaint.isAntiAlias = true
        leftBgPaint.style = Paint.Style.FILL
        leftBgPaint.color = resources.getColor(R.color.white)
        rightBgPaint.isAntiAlias = true
        rightBgPaint.style = Paint.Style.FILL
        rightBgPaint.color = resources.getColor(R.color.white)
        // Applies the layout direction at construction so that the target aliases and the
        // mirroring pass agree from the first draw.
        updateConfiguration(isLayoutRtl())
    }

    // RTL 下按旋转方向镜像矩形
    private fun adjustRectForRtl(
        width: Float,
        height: Float,
        rectF: RectF,
        currentRotation: Int,
        currentIsRtl: Boolean
    ): RectF {
        // Works in place and returns the same RectF, so callers that reassign the result keep the
        // objects that leftZoomRect and the other aliases point to. For example, with width 1080
        // in rotation 0, left 100 and right 400 become left 680 and right 980. Rotations 90 and
        // 270 flip top and bottom against the height instead. If isRtl is false or the rotation is
        // none of the four values, the rect is unchanged.
        if (currentIsRtl) {
            when (currentRotation) {
                Surface.ROTATION_0 -> {
                    val left: Float = rectF.left
                    val right: Float = rectF.right
                    rectF.left = width - right // 翻转左右边界
                    rectF.right = width - left // 翻转左右边界
                }

                Surface.ROTATION_270 -> {
                    val top: Float = rectF.top
                    val bottom: Float = rectF.bottom
                    rectF.top = height - bottom // 翻转上下边界
                    rectF.bottom = height - top // 翻转上下边界
                }

                Surface.ROTATION_90 -> {
                    val top: Float = rectF.top
                    val bottom: Float = rectF.bottom
                    rectF.top = height - bottom // 翻转上下边界
                    rectF.bottom = height - top // 翻转上下边界
                }

                Surface.ROTATION_180 -> {
                    val left: Float = rectF.left
                    val right: Float = rectF.right
                    rectF.left = width - right // 翻转左右边界
                    rectF.right = width - left // 翻转左右边界
                }
            }
        }

        LogUtils.d(
            "RapidReaction",
            TAG,
            "adjustRectForRtl(), width=${width}, height=$height, rectF=${rectF}，" +
                    " currentRotation=$currentRotation, isRtl=$currentIsRtl"
        )
        return rectF
    }

    /**
     * Maps the side's alpha onto a progress between 0.2 and 0.6 and blends white toward black by
     * it. The resting alpha 0.2 gives progress 0, which is white, and the highlighted alpha 0.6
     * gives progress 1, which is black.
     */
    private fun getHintTextAndIconColor(forLeft: Boolean): Int {
        val targetAlpha = if (forLeft) leftBgAlpha else rightBgAlpha
        val progress: Float = Utilities.getProgress(targetAlpha, 0.2f, 0.6f)
        return colorInterpolator.evaluate(progress, Color.WHITE, Color.BLACK) as Int
    }

    /**
     * Writes every reference rect with set and offset on the existing RectF objects instead of
     * allocating new ones, so the aliases made by updateLeftAndRightRectRef stay valid across
     * rebuilds.
     */
    private fun initBgAllRectValues(width: Float, height: Float, currentRotation: Int) {
        // Rect values depend only on size, rotation and height; onDraw calls this every frame, so
        // skipping keeps drawing cheap. A rotation change sets needInitRect through
        // onRotationChange, so rects are rebuilt for the new rotation.
        if (!needInitRect) {
            return
        }
        needInitRect = false

        // Selects the fold dimensions for both targets in rotations 0 and 180 and, together with
        // the tablet check, the large-screen resting width.
        val isSmallCoverScreen = OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()
        // The taskbar height is subtracted from the full-height targets (fold, and tablet with app
        // rotation 90 or 270). It is taken only when a taskbar context and stash controller exist
        // and the taskbar is neither transient nor stashed; otherwise it stays 0.
        var taskBarHeight = 0
        val context: TaskbarActivityContext? = TaskbarUtils.getTaskbarActivityContext()
        if (context != null) {
            val stashController: TaskbarStashController? = context.getTaskbarStashController()
            if (stashController != null && !TaskbarStateUtils.isTransientTaskbarPresent() && !stashController.isStashed()) {
                taskBarHeight = stashController.unstashedHeight
            }
        }
        leftOrRightBgWidthInNormal = if (!isSmallCoverScreen && !AppFeatureUtils.isTablet()) {
            DimensionResolver.resolve(
                this,
                R.dimen.rapid_reaction_double_rect_background_normal_width
            )
        } else {
            DimensionResolver.resolve(
                this,
                R.dimen.rapid_reaction_double_rect_background_normal_width_large_screen
            )
        }
        // Rotations 0 and 180 share one layout. Rotations 90 and 270 lay the rects sideways,
        // swapping the resting width and height so that the width runs along the y axis.
        when (currentRotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                leftBgNormalRect.set(
                    0f, 0f,
                    leftOrRightBgWidthInNormal, leftOrRightBgHeightInNormal
                )
                rightBgNormalRect.set(
                    0f, 0f,
                    leftOrRightBgWidthInNormal, leftOrRightBgHeightInNormal
                )
                // The zoom rects start as copies of the resting size at the origin. scale
                // multiplies all four edges, so at the origin it halves the width and the height.
                splitBgZoomOutRect.set(leftBgNormalRect)
                floatBgZoomOutRect.set(rightBgNormalRect)
                splitBgZoomOutRect.scale(0.5f)
                floatBgZoomOutRect.scale(0.5f)
                leftBgNormalRect.set(
                    0f, 0f,
                    leftOrRightBgWidthInNormal, leftOrRightBgHeightInNormal
                )
                // 平板和折叠态，左右均等间距
                if (AppFeatureUtils.isTablet() || OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {
                    leftBgNormalRect.offset(leftMarginInNormal, topOffsetInNormalPortrait)
                    rightBgNormalRect.offset(
                        width - rightMarginInNormal - leftOrRightBgWidthInNormal,
                        topOffsetInNormalPortrait
                    )
                } else {
                    // 小屏：中间对齐，两边均等
                    leftBgNormalRect.offset(
                        (width - horizontalIntervalSizeInNormal) / 2f - leftOrRightBgWidthInNormal,
                        topOffsetInNormalPortrait
                    )
                    // Example: view width 1080, interval 40 and rect width 300 give a left rect at
                    // x 220..520 and a right rect at x 560..860, so there is a 40 gap and a 220
                    // margin on each side.
                    rightBgNormalRect.offset(
                        (width + horizontalIntervalSizeInNormal) / 2f,
                        topOffsetInNormalPortrait
                    )
                }

                // Parks the split zoom rect just past the left edge, with its right edge at x 0,
                // and the float zoom rect just past the right edge. Each is level with the top of
                // its resting rect.
                splitBgZoomOutRect.offset(
                    -splitBgZoomOutRect.width(),
                    leftBgNormalRect.top
                )
                floatBgZoomOutRect.offset(
                    width,
                    rightBgNormalRect.top
                )
                // Fold state: a fixed width, with a height that fills the view minus the top
                // offset, the bottom offset and the taskbar.
                if (isSmallCoverScreen) {
                    splitBgExpandRect.set(
                        0f, 0f,
                        splitWindowExpandWidthFold, height - splitWindowExpandTopOffsetFold -
                                splitWindowExpandBottomOffsetFold - taskBarHeight
                    )
                    splitBgExpandRect.offset(
                        splitWindowExpandLeftOffsetFold,
                        splitWindowExpandTopOffsetFold
                    )
                } else {
                    // The tablet layout follows currentAppRotation, not currentRotation. App
                    // rotations 0 and 180 span the width at a fixed height, and 90 and 270 use a
                    // fixed width spanning the height. Any other value leaves splitBgExpandRect as
                    // it was after the previous build.
                    if (AppFeatureUtils.isTablet()) {
                        when (currentAppRotation) {
                            Surface.ROTATION_0 -> {
                                splitBgExpandRect.set(
                                    0f, 0f,
                                    width - splitWindowExpandLeftOffsetTabletPort -
                                            splitWindowExpandRightOffsetTabletPort,
                                    splitWindowExpandHeightTabletPort
                                )
                                splitBgExpandRect.offset(
                                    splitWindowExpandLeftOffsetTabletPort,
                                    splitWindowExpandTopOffsetTabletPort
                                )
                            }

                            Surface.ROTATION_90 -> {
                                splitBgExpandRect.set(
                                    0f, 0f,
                                    splitWindowExpandWidthTabletLand,
                                    height - splitWindowExpandTopOffsetTabletLand -
                                            splitWindowExpandBottomOffsetTabletLand - taskBarHeight
                                )
                                splitBgExpandRect.offset(
                                    splitWindowExpandLeftOffsetTabletLand,
                                    splitWindowExpandTopOffsetTabletLand
                                )
                            }

                            Surface.ROTATION_270 -> {
                                splitBgExpandRect.set(
                                    0f, 0f,
                                    splitWindowExpandWidthTabletLand,
                                    height - splitWindowExpandTopOffsetTabletLand -
                                            splitWindowExpandBottomOffsetTabletLand - taskBarHeight
                                )
                                splitBgExpandRect.offset(
                                    splitWindowExpandLeftOffsetTabletLand,
                                    splitWindowExpandTopOffsetTabletLand
                                )
                            }

                            Surface.ROTATION_180 -> {
                                splitBgExpandRect.set(
                                    0f, 0f,
                                    width - splitWindowExpandLeftOffsetTabletPort -
                                            splitWindowExpandRightOffsetTabletPort,
                                    splitWindowExpandHeightTabletPort
                                )
                                splitBgExpandRect.offset(
                                    splitWindowExpandLeftOffsetTabletPort,
                                    splitWindowExpandTopOffsetTabletPort
                                )
                            }
                        }
                    } else {
                        // Phone: spans the width minus both side offsets, with a fixed height.
                        splitBgExpandRect.set(
                            0f, 0f,
                            width - splitWindowExpandLeftOffsetPortPhone -
                                    splitWindowExpandRightOffsetPortPhone,
                            splitWindowExpandHeightPortPhone
                        )
                        splitBgExpandRect.offset(
                            splitWindowExpandLeftOffsetPortPhone,
                            splitWindowExpandTopOffsetPortPhone
                        )
                    }
                }

                // Float target dimensions are chosen with the same priority: fold first, then
                // tablet by currentAppRotation, then phone. The rect is then anchored to the right
                // edge.
                val targetSplitWindowExpandWidth: Float
                val targetSplitWindowExpandHeight: Float
                val targetSplitWindowExpandTopOffset: Float
                val targetSplitWindowExpandRightOffset: Float
                if (isSmallCoverScreen) {
                    targetSplitWindowExpandWidth = floatWindowExpandWidthFold
                    targetSplitWindowExpandHeight = floatWindowExpandHeightFold
                    targetSplitWindowExpandTopOffset = floatWindowExpandTopOffsetFold
                    targetSplitWindowExpandRightOffset = floatWindowExpandRightOffsetFold
                } else {
                    if (AppFeatureUtils.isTablet()) {
                        when (currentAppRotation) {
                            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                                targetSplitWindowExpandWidth = floatWindowExpandWidthTabletPort
                                targetSplitWindowExpandHeight = floatWindowExpandHeightTabletPort
                                targetSplitWindowExpandTopOffset = floatWindowExpandTopOffsetTabletPort
                                targetSplitWindowExpandRightOffset =
                                    floatWindowExpandRightOffsetTabletPort
                            }

                            else -> {
                                targetSplitWindowExpandWidth = floatWindowExpandWidthTabletLand
                                targetSplitWindowExpandHeight = floatWindowExpandHeightTabletLand
                                targetSplitWindowExpandTopOffset =
                                    floatWindowExpandTopOffsetTabletLand
                                targetSplitWindowExpandRightOffset =
                                    floatWindowExpandRightOffsetTabletLand
                            }
                        }
                    } else {
                        targetSplitWindowExpandWidth = floatWindowExpandWidthPortPhone
                        targetSplitWindowExpandHeight = floatWindowExpandHeightPortPhone
                        targetSplitWindowExpandTopOffset = floatWindowExpandTopOffsetPortPhone
                        targetSplitWindowExpandRightOffset = floatWindowExpandRightOffsetPortPhone
                    }
                }
                floatBgExpandRect.set(
                    0f, 0f,
                    targetSplitWindowExpandWidth, targetSplitWindowExpandHeight
                )
                // Example: view width 1080, float width 400 and right offset 40 place the rect at
                // x 640..1040, starting at the top offset.
                floatBgExpandRect.offset(
                    width - targetSplitWindowExpandWidth - targetSplitWindowExpandRightOffset,
                    targetSplitWindowExpandTopOffset
                )
            }

            // Rotation 90: the resting rects end topOffsetInNormalLandscape in from the right
            // edge, with the left rect near the top and the right rect near the bottom.
            Surface.ROTATION_90 -> {
                leftBgNormalRect.set(
                    0f, 0f,
                    leftOrRightBgHeightInNormal, leftOrRightBgWidthInNormal
                )
                rightBgNormalRect.set(
                    0f, 0f,
                    leftOrRightBgHeightInNormal, leftOrRightBgWidthInNormal
                )
                splitBgZoomOutRect.set(leftBgNormalRect)
                floatBgZoomOutRect.set(rightBgNormalRect)
                splitBgZoomOutRect.scale(0.5f)
                floatBgZoomOutRect.scale(0.5f)
                leftBgNormalRect.offset(
                    width - topOffsetInNormalLandscape - leftOrRightBgHeightInNormal,
                    leftMarginInNormal
                )
                rightBgNormalRect.offset(
                    width - topOffsetInNormalLandscape - leftOrRightBgHeightInNormal,
                    height - rightMarginInNormal - leftOrRightBgWidthInNormal
                )
                // The split zoom rect sits just above the view and the float zoom rect just below
                // it, each right-aligned with its resting rect.
                splitBgZoomOutRect.offset(
                    leftBgNormalRect.right - splitBgZoomOutRect.width(),
                    -splitBgZoomOutRect.height()
                )
                floatBgZoomOutRect.offset(
                    rightBgNormalRect.right - floatBgZoomOutRect.width(),
                    height
                )
                // The split target starts bottomOffset from the left edge, ends topOffset from the
                // right edge and sits leftOffset from the top. The float target ends topOffset
                // from the right edge and rightOffset from the bottom.
                splitBgExpandRect.set(
                    0f, 0f,
                    width - splitWindowExpandTopOffsetLandPhone -
                            splitWindowExpandBottomOffsetLandPhone,
                    splitWindowExpandWidthLandPhone
                )
                splitBgExpandRect.offset(
                    splitWindowExpandBottomOffsetLandPhone,
                    splitWindowExpandLeftOffsetLandPhone
                )
                floatBgExpandRect.set(
                    0f, 0f,
                    floatWindowExpandHeightLandPhone,
                    floatWindowExpandWidthLandPhone
                )
                floatBgExpandRect.offset(
                    width - floatWindowExpandTopOffsetLandPhone - floatWindowExpandHeightLandPhone,
                    height - floatWindowExpandWidthLandPhone - floatWindowExpandRightOffsetLandPhone
                )
            }

            // Rotation 270 mirrors rotation 90: the resting rects start topOffsetInNormalLandscape
            // from the left edge, with the left rect near the bottom and the right rect near the
            // top.
            Surface.ROTATION_270 -> {
                leftBgNormalRect.set(
                    0f, 0f,
                    leftOrRightBgHeightInNormal, leftOrRightBgWidthInNormal
                )
                rightBgNormalRect.set(
                    0f, 0f,
                    leftOrRightBgHeightInNormal, leftOrRightBgWidthInNormal
                )
                splitBgZoomOutRect.set(leftBgNormalRect)
                floatBgZoomOutRect.set(rightBgNormalRect)
                splitBgZoomOutRect.scale(0.5f)
                floatBgZoomOutRect.scale(0.5f)
                leftBgNormalRect.offset(
                    topOffsetInNormalLandscape,
                    height - leftMarginInNormal - leftOrRightBgWidthInNormal
                )
                rightBgNormalRect.offset(
                    topOffsetInNormalLandscape,
                    rightMarginInNormal
                )
                // The split zoom rect starts one of its own heights below the bottom edge instead
                // of touching it; the float zoom rect sits just above the top edge.
                splitBgZoomOutRect.offset(
                    leftBgNormalRect.left,
                    splitBgZoomOutRect.height() + height
                )
                floatBgZoomOutRect.offset(
                    rightBgNormalRect.left,
                    -floatBgZoomOutRect.height()
                )
                // The split target starts topOffset from the left edge and sits leftOffset from
                // the bottom. The float target sits topOffset from the left edge and rightOffset
                // from the top.
                splitBgExpandRect.set(
                    0f, 0f,
                    width - splitWindowExpandTopOffsetLandPhone -
                            splitWindowExpandBottomOffsetLandPhone,
                    splitWindowExpandWidthLandPhone
                )
                splitBgExpandRect.offset(
                    splitWindowExpandTopOffsetLandPhone,
                    height - splitWindowExpandWidthLandPhone - splitWindowExpandLeftOffsetLandPhone
                )
                floatBgExpandRect.set(
                    0f, 0f,
                    floatWindowExpandHeightLandPhone,
                    floatWindowExpandWidthLandPhone
                )
                floatBgExpandRect.offset(
                    floatWindowExpandTopOffsetLandPhone,
                    floatWindowExpandRightOffsetLandPhone
                )
            }
        }
        // Only the split and float targets are mirrored; the resting rects keep their positions.
        // Which side uses which target is decided separately by the aliases from
        // updateLeftAndRightRectRef.
        if (isRtl) {
            splitBgZoomOutRect =
                adjustRectForRtl(width, height, splitBgZoomOutRect, currentRotation, isRtl)
            splitBgExpandRect =
                adjustRectForRtl(width, height, splitBgExpandRect, currentRotation, isRtl)
            floatBgZoomOutRect =
                adjustRectForRtl(width, height, floatBgZoomOutRect, currentRotation, isRtl)
            floatBgExpandRect =
                adjustRectForRtl(width, height, floatBgExpandRect, currentRotation, isRtl)
        }

        LogUtils.d(
            "RapidReaction", TAG, "initBgAllRectValues()," +
                    " needInitRect=$needInitRect, isRtl=$isRtl, currentRotation=$currentRotation," +
                    " currentAppRotation=$currentAppRotation, " +
                    "width=$width, height=$height, taskBarHeight=$taskBarHeight, " +
                    "leftOrRightBgWidthInNormal=$leftOrRightBgWidthInNormal, " +
                    "leftBgNormalRect=$leftBgNormalRect, rightBgNormalRect=$rightBgNormalRect, " +
                    "splitBgZoomOutRect=$splitBgZoomOutRect, splitBgExpandRect=$splitBgExpandRect," +
                    " floatBgZoomOutRect=$floatBgZoomOutRect, floatBgExpandRect=$floatBgExpandRect"
        )
    }

    /**
     * Reads everything it needs from source before writing dst, so onDraw can pass the same rect
     * as both. Example: a rect 0..100 wide with scale 1.5 becomes -25..125, and the center stays
     * at 50.
     */
    private fun scaleWithCenter(source: RectF, dst: RectF, wScale: Float, hScale: Float) {
        val targetWidth = source.width() * wScale
        val targetHeight = source.height() * hScale
        val sourceCenterX = source.centerX()
        val sourceCenterY = source.centerY()
        dst.left = sourceCenterX - targetWidth / 2f
        dst.top = sourceCenterY - targetHeight / 2f
        dst.right = dst.left + targetWidth
        dst.bottom = dst.top + targetHeight
    }

    /**
     * Turns a scale into a pixel size for the registered consumers. Any scale below 1 counts as 1,
     * so shrinking never reports less than the resting size. Only scale setters call this; a
     * translation change alone reaches the consumers on the next scale call. In rotations 0 and
     * 180 an X scale feeds the width lists: 1.5 times a resting width of 300 gives 450.
     */
    private fun updateBgScaleLinkList(heightScaleOrWidthScale: Float, isLeft: Boolean, isTopOrLeftBg: Boolean) {
        if (isTopOrLeftBg) {
            when (currentRotation) {
                Surface.ROTATION_0, Surface.ROTATION_180 -> {
                    if (isLeft) {
                        for (consumer in mLeftBgWidthLinkedList) {
                            consumer.accept(
                                (max(heightScaleOrWidthScale, 1f) * leftBgNormalRect.width()).toInt()
                            )
                        }
                    } else {
                        for (consumer in mRightBgWidthLinkedList) {
                            consumer.accept(
                                (max(heightScaleOrWidthScale, 1f) * rightBgNormalRect.width()).toInt()
                            )
                        }
                    }
                }

                // In sideways rotations an X scale goes to the height lists. The value is the
                // translation plus the distance from the resting rect's left edge to the scaled
                // right edge: scale 2, width 100 and translation 0 give 150.
                Surface.ROTATION_90, Surface.ROTATION_270 -> {
                    if (isLeft) {
                        for (consumer in mLeftBgHeightLinkedList) {
                            consumer.accept(
                                (mLeftBgTranslateX + (max(
                                    heightScaleOrWidthScale,
                                    1f
                                ) + 1) * leftBgNormalRect.width() / 2).toInt()
                            )
                        }
                    } else {
                        for (consumer in mRightBgHeightLinkedList) {
                            consumer.accept(
                                (mRightBgTranslateX + (max(
                                    heightScaleOrWidthScale,
                                    1f
                                ) + 1) * rightBgNormalRect.width() / 2).toInt()
                            )
                        }
                    }
                }
            }
        } else {
            // Y scales mirror this. In rotations 0 and 180 the height lists get translateY plus
            // (scale + 1) times the resting height over 2, so scale 1 and height 200 give 200. In
            // sideways rotations the width lists get the scale times the resting height.
            when (currentRotation) {
                Surface.ROTATION_0, Surface.ROTATION_180 -> {
                    if (isLeft) {
                        for (consumer in mLeftBgHeightLinkedList) {
                            consumer.accept(
                                (mLeftBgTranslateY + (max(
                                    heightScaleOrWidthScale,
                                    1f
                                ) + 1) * leftBgNormalRect.height() / 2).toInt()
                            )
                        }
                    } else {
                        for (consumer in mRightBgHeightLinkedList) {
                            consumer.accept(
                                (mRightBgTranslateY + (max(
                                    heightScaleOrWidthScale,
                                    1f
                                ) + 1) * rightBgNormalRect.height() / 2).toInt()
                            )
                        }
                    }
                }

                Surface.ROTATION_90, Surface.ROTATION_270 -> {
                    if (isLeft) {
                        for (consumer in mLeftBgWidthLinkedList) {
                            consumer.accept(
                                (max(heightScaleOrWidthScale, 1f) * leftBgNormalRect.height()).toInt()
                            )
                        }
                    } else {
                        for (consumer in mRightBgWidthLinkedList) {
                            consumer.accept(
                                (max(heightScaleOrWidthScale, 1f) * rightBgNormalRect.height()).toInt()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Swaps references only. The rects are filled later in place by initBgAllRectValues, so
     * calling this before or after a rebuild gives the same result.
     */
    private fun updateLeftAndRightRectRef(isRtl: Boolean) {
        if (!isRtl) {
            this.leftZoomRect = splitBgZoomOutRect
            this.leftExpandRect = splitBgExpandRect
            this.rightZoomRect = floatBgZoomOutRect
            this.rightExpandRect = floatBgExpandRect
        } else {
            this.leftZoomRect = floatBgZoomOutRect
            this.leftExpandRect = floatBgExpandRect
            this.rightZoomRect = splitBgZoomOutRect
            this.rightExpandRect = splitBgExpandRect
        }
    }

    /**
     * Empties all six callback lists; consumers must link again to receive further colors and
     * sizes.
     */
    fun clearLinkedConsumer() {
        mLeftBgAlphaLinkedList.clear()
        mRightBgAlphaLinkedList.clear()
        mLeftBgWidthLinkedList.clear()
        mRightBgWidthLinkedList.clear()
        mLeftBgHeightLinkedList.clear()
        mRightBgHeightLinkedList.clear()
    }

    /**
     * Returns the current translation rather than a screen coordinate, so the result can be
     * compared with or interpolated toward getTargetBgCenter.
     */
    fun getCurrentBgCenter(forLeft: Boolean): PointF {
        return if (forLeft) {
            PointF(mLeftBgTranslateX, mLeftBgTranslateY)
        } else {
            PointF(mRightBgTranslateX, mRightBgTranslateY)
        }
    }

    /**
     * The counterpart of getTargetBgScale, read from the same fields that onDraw uses.
     */
    fun getCurrentScale(forLeft: Boolean): PointF {
        return if (forLeft) {
            PointF(mLeftBgScaleX, mLeftBgScaleY)
        } else {
            PointF(mRightBgScaleX, mRightBgScaleY)
        }
    }

    /**
     * Stores the alpha and scales it to the paint's 0..255 range, truncating: 0.6 gives 153, 0.2
     * gives 51 and 0.06 gives 15. It then sends the matching hint color to the consumers and
     * redraws.
     */
    var leftBackgroundAlpha: Float
        get() = leftBgAlpha
        set(value) {
            leftBgAlpha = value
            leftBgPaint.alpha = (value * 255).toInt()
            // 通知关联的提示文字和图标颜色
            val color = getHintTextAndIconColor(true)
            for (consumer in mLeftBgAlphaLinkedList) {
                consumer.accept(color)
            }
            invalidate()
        }

    /**
     * Alpha this side should move to for a selection point. When y is 2, x -1 gives 0.6 and any
     * other x gives 0.2, and both become 0.06 when the side is inactive. When y is 3, x -1 behaves
     * as for y 2, x 1 hides the side with 0, and any other x gives 0.2 or 0.06. Any other y gives
     * 0.2 whatever the active flag.
     */
    fun getLeftBackgroundAlphaTarget(currentSelectedAreaAxis: Point): Float {
        return when (currentSelectedAreaAxis.y) {
            2 -> {
                if (isLeftBgStateActive) {
                    when (currentSelectedAreaAxis.x) {
                        -1 -> 0.6f
                        else -> 0.2f
                    }
                } else {
                    0.06f
                }
            }

            3 -> {
                when (currentSelectedAreaAxis.x) {
                    -1 -> {
                        if (isLeftBgStateActive) {
                            0.6f
                        } else {
                            0.06f
                        }
                    }

                    1 -> {
                        0f
                    }

                    else -> {
                        if (isLeftBgStateActive) {
                            0.2f
                        } else {
                            0.06f
                        }
                    }
                }
            }

            else -> {
                0.2f
            }
        }
    }

    /**
     * Java-style accessors. The property below renames its own getter and setter with JvmName so
     * that these names stay free on the JVM.
     */
    fun getLeftBgState(): Boolean = leftBgState

    fun setLeftBgState(value: Boolean) {
        leftBgState = value
    }

    /**
     * Thin wrapper over isLeftBgStateActive, the flag read by getLeftBackgroundAlphaTarget.
     */
    @get:JvmName("leftBgStateValue")
    @set:JvmName("setLeftBgStateValue")
    var leftBgState: Boolean
        get() {
            return isLeftBgStateActive
        }
        set(value) {
            isLeftBgStateActive = value
        }

    /**
     * Translation that moves this side's resting center onto its target center; it applies only
     * when y is 3. For x -1 the left side goes to its expanded rect and the right side to its zoom
     * rect, and x 1 reverses this. Any other input returns zero, which means back to rest. The
     * rects come from the last rebuild, which happens in onDraw.
     */
    fun getTargetBgCenter(forLeft: Boolean, selectedType: Point): PointF {
        if (selectedType.y == 3) {
            return when (selectedType.x) {
                -1 -> {
                    if (forLeft) {
                        PointF(
                            leftExpandRect.centerX() - leftBgNormalRect.centerX(),
                            leftExpandRect.centerY() - leftBgNormalRect.centerY()
                        )
                    } else {
                        PointF(
                            rightZoomRect.centerX() - rightBgNormalRect.centerX(),
                            rightZoomRect.centerY() - rightBgNormalRect.centerY()
                        )
                    }
                }

                1 -> {
                    if (forLeft) {
                        PointF(
                            leftZoomRect.centerX() - leftBgNormalRect.centerX(),
                            leftZoomRect.centerY() - leftBgNormalRect.centerY()
                        )
                    } else {
                        PointF(
                            rightExpandRect.centerX() - rightBgNormalRect.centerX(),
                            rightExpandRect.centerY() - rightBgNormalRect.centerY()
                        )
                    }
                }

                else -> {
                    PointF(0f, 0f)
                }
            }
        } else {
            return PointF(0f, 0f)
        }
    }

    /**
     * Uses the same selection and returns the target-to-resting ratios for width and height. An
     * expanded rect 900 wide over a resting 300 gives 3, and a zoom rect gives 0.5 on both axes
     * because it is half the resting size.
     */
    fun getTargetBgScale(forLeft: Boolean, selectedType: Point): PointF {
        if (selectedType.y == 3) {
            return when (selectedType.x) {
                -1 -> {
                    if (forLeft) {
                        PointF(
                            leftExpandRect.width() / leftBgNormalRect.width(),
                            leftExpandRect.height() / leftBgNormalRect.height()
                        )
                    } else {
                        PointF(
                            rightZoomRect.width() / rightBgNormalRect.width(),
                            rightZoomRect.height() / rightBgNormalRect.height()
                        )
                    }
                }

                1 -> {
                    if (forLeft) {
                        PointF(
                            leftZoomRect.width() / leftBgNormalRect.width(),
                            leftZoomRect.height() / leftBgNormalRect.height()
                        )
                    } else {
                        PointF(
                            rightExpandRect.width() / rightBgNormalRect.width(),
                            rightExpandRect.height() / rightBgNormalRect.height()
                        )
                    }
                }

                else -> {
                    PointF(1f, 1f)
                }
            }
        } else {
            return PointF(1f, 1f)
        }
    }

    /**
     * Registration does not call the callback; its first color arrives with the next alpha set on
     * that side.
     */
    fun linkWithBgAlpha(callback: Consumer<Int>, isLeft: Boolean) {
        if (isLeft) {
            mLeftBgAlphaLinkedList.add(callback)
        } else {
            mRightBgAlphaLinkedList.add(callback)
        }
    }

    /**
     * Height callbacks receive the pixel values computed in updateBgScaleLinkList, so they update
     * only when a scale setter runs.
     */
    fun linkWithBgHeight(callback: Consumer<Int>, isLeft: Boolean) {
        if (isLeft) {
            mLeftBgHeightLinkedList.add(callback)
        } else {
            mRightBgHeightLinkedList.add(callback)
        }
    }

    /**
     * Width callbacks are fed the same way, and a callback linked twice is called twice.
     */
    fun linkWithBgWidth(callback: Consumer<Int>, isLeft: Boolean) {
        if (isLeft) {
            mLeftBgWidthLinkedList.add(callback)
        } else {
            mRightBgWidthLinkedList.add(callback)
        }
    }

    /**
     * Stores the flag and passes it as all three arguments of disallowAnimWithHand on the
     * controller.
     */
    fun notifyWindowAnimationStateChange(isWindowAnimationStarted: Boolean) {
        this.isWindowAnimationStarted = isWindowAnimationStarted
        mBGPropertiesController.disallowAnimWithHand(
            isWindowAnimationStarted,
            isWindowAnimationStarted,
            isWindowAnimationStarted
        )
    }

    /**
     * The paths are reset first so that they hold only this frame's shapes. The rect rebuild runs
     * here, before any rect is read, because it depends on the measured size.
     */
    override fun onDraw(canvas: Canvas) {
        leftBgPath.reset()
        rightBgPath.reset()
        // 按需初始化各状态下的矩形
        initBgAllRectValues(measuredWidth.toFloat(), measuredHeight.toFloat(), currentRotation)
        // 左侧矩形位置更新
        leftBgRect.set(leftBgNormalRect)
        // Translation is applied before scaling, so the scale pivots on the moved center and not
        // on the resting one.
        leftBgRect.offset(mLeftBgTranslateX, mLeftBgTranslateY)
        // 左侧矩形缩放处理
        scaleWithCenter(leftBgRect, leftBgRect, mLeftBgScaleX, mLeftBgScaleY)
        // The shape is added through the OplusPath wrapper, but leftBgPath is what gets drawn
        // below.
        oplusDrawLeftBgPath.addSmoothRoundRect(
            leftBgRect,
            smoothCornerRadiusBgRect,
            smoothCornerRadiusBgRect,
            smoothCornerWeightBgRect,
            Path.Direction.CCW
        )
        // 右侧矩形位置更新
        rightBgRect.set(rightBgNormalRect)
        rightBgRect.offset(mRightBgTranslateX, mRightBgTranslateY)
        // 右侧矩形缩放处理
        scaleWithCenter(rightBgRect, rightBgRect, mRightBgScaleX, mRightBgScaleY)
        oplusDrawRightBgPath.addSmoothRoundRect(
            rightBgRect,
            smoothCornerRadiusBgRect,
            smoothCornerRadiusBgRect,
            smoothCornerWeightBgRect,
            Path.Direction.CCW
        )

        // The left background is drawn first, so where the two overlap the right background paints
        // over it.
        canvas.drawPath(leftBgPath, leftBgPaint)
        canvas.drawPath(rightBgPath, rightBgPaint)
    }

    /**
     * Stores rotation, marks the rects for rebuild and redraws.
     */
    fun onRotationChange(currentRotation: Int, currentAppRotation: Int) {
        // Only a real change marks the rects stale, so repeated calls with unchanged rotations do
        // not trigger a rebuild.
        if (this.currentRotation != currentRotation || this.currentAppRotation != currentAppRotation) {
            this.currentRotation = currentRotation
            this.currentAppRotation = currentAppRotation
            needInitRect = true
            invalidate()
        }
    }

    /**
     * Goes through the setters so that the size consumers are told. Translations are zeroed before
     * the scales, so the sizes sent by the scale setters already use zero translation and equal
     * the resting width and height.
     */
    fun reset() {
        LogUtils.d("RapidReaction", TAG, "reset()")
        setLeftBgTranslateX(0f)
        setLeftBgTranslateY(0f)
        setRightBgTranslateX(0f)
        setRightBgTranslateY(0f)
        setLeftBgScaleX(1f)
        setLeftBgScaleY(1f)
        setRightBgScaleX(1f)
        setRightBgScaleY(1f)
    }

    /**
     * NaN and infinite values are dropped without changing state or notifying anyone. A valid
     * value notifies the width or height consumers before the redraw request.
     */
    fun setLeftBgScaleX(leftBgScaleX: Float) {
        if (leftBgScaleX.isNaN() || leftBgScaleX.isInfinite()) {
            return
        }
        this.mLeftBgScaleX = leftBgScaleX
        updateBgScaleLinkList(leftBgScaleX, true, true)
        invalidate()
    }

    fun setLeftBgScaleY(leftBgScaleY: Float) {
        if (leftBgScaleY.isNaN() || leftBgScaleY.isInfinite()) {
            return
        }
        this.mLeftBgScaleY = leftBgScaleY
        updateBgScaleLinkList(leftBgScaleY, true, false)
        invalidate()
    }

    /**
     * Translation setters only redraw; consumers whose sizes include the translation see it on the
     * next scale call.
     */
    fun setLeftBgTranslateX(translateX: Float) {
        this.mLeftBgTranslateX = translateX
        invalidate()
    }

    fun setLeftBgTranslateY(translateY: Float) {
        this.mLeftBgTranslateY = translateY
        invalidate()
    }

    /**
     * Rejects NaN and infinity, then marks the rects stale even if the height is unchanged, so
     * every accepted call causes a full rebuild on the next draw.
     */
    fun setLeftOrRightBgHeightInNormalIfNeed(bgHeight: Float) {
        if (bgHeight.isNaN() || bgHeight.isInfinite()) {
            return
        }
        this.leftOrRightBgHeightInNormal = bgHeight
        needInitRect = true
        invalidate()
    }

    /**
     * Same steps as leftBackgroundAlpha, applied to the right paint and the right alpha consumers.
     */
    var rightBackgroundAlpha: Float
        get() = rightBgAlpha
        set(value) {
            this.rightBgAlpha = value
            rightBgPaint.alpha = (value * 255).toInt()
            // 通知关联的提示文字和图标颜色
            val color = getHintTextAndIconColor(false)
            for (consumer in mRightBgAlphaLinkedList) {
                consumer.accept(color)
            }
            invalidate()
        }
    /**
     * The left table with x mirrored. When y is 2 the side is highlighted at x 1. When y is 3, x
     * -1 hides the side with 0 and x 1 highlights it. The inactive flag lowers the non-zero
     * targets to 0.06.
     */
    fun getRightBackgroundAlphaTarget(selectedAreaAxis: Point): Float {
        return when (selectedAreaAxis.y) {
            2 -> {
                if (isRightBgStateActive) {
                    when (selectedAreaAxis.x) {
                        1 -> 0.6f
                        else -> 0.2f
                    }
                } else {
                    0.06f
                }
            }

            3 -> {
                when (selectedAreaAxis.x) {
                    -1 -> {
                        0f
                    }

                    1 -> {
                        if (isRightBgStateActive) {
                            0.6f
                        } else {
                            0.06f
                        }
                    }

                    else -> {
                        if (isRightBgStateActive) {
                            0.2f
                        } else {
                            0.06f
                        }
                    }
                }
            }

            else -> {
                0.2f
            }
        }
    }

    /**
     * Java-style accessors, kept apart from the JvmName-renamed property below in the same way as
     * the left side.
     */
    fun getRightBgState(): Boolean = rightBgState

    fun setRightBgState(value: Boolean) {
        rightBgState = value
    }

    @get:JvmName("rightBgStateValue")
    @set:JvmName("setRightBgStateValue")
    var rightBgState: Boolean
        get() {
            return isRightBgStateActive
        }
        set(value) {
            isRightBgStateActive = value
        }

    /**
     * Same validation and notification as the left X scale, sent to the right-side lists.
     */
    fun setRightBgScaleX(rightBgScaleX: Float) {
        if (rightBgScaleX.isNaN() || rightBgScaleX.isInfinite()) {
            return
        }
        this.mRightBgScaleX = rightBgScaleX
        updateBgScaleLinkList(rightBgScaleX, false, true)
        invalidate()
    }

    /**
     * Same validation and notification as the left Y scale, sent to the right-side lists.
     */
    fun setRightBgScaleY(rightBgScaleY: Float) {
        if (rightBgScaleY.isNaN() || rightBgScaleY.isInfinite()) {
            return
        }
        this.mRightBgScaleY = rightBgScaleY
        updateBgScaleLinkList(rightBgScaleY, false, false)
        invalidate()
    }

    fun setRightBgTranslateX(translateX: Float) {
        this.mRightBgTranslateX = translateX
        invalidate()
    }

    fun setRightBgTranslateY(translateY: Float) {
        this.mRightBgTranslateY = translateY
        invalidate()
    }

    /**
     * Overrides View.setScaleX without calling super, so the view keeps its own scale and both
     * backgrounds take the value instead. A SCALE_X property animation on this view therefore
     * drives the two rects.
     */
    override fun setScaleX(scaleX: Float) {
        if (scaleX.isNaN() || scaleX.isInfinite()) {
            return
        }
        setLeftBgScaleX(scaleX)
        setRightBgScaleX(scaleX)
    }

    /**
     * Like setScaleX: the value goes to both backgrounds' Y scale and the view's own scale is left
     * alone.
     */
    override fun setScaleY(scaleY: Float) {
        if (scaleY.isNaN() || scaleY.isInfinite()) {
            return
        }
        setLeftBgScaleY(scaleY)
        setRightBgScaleY(scaleY)
    }

    fun updateConfiguration(isRtl: Boolean) {
        // isRtl is stored here so the mirroring pass in initBgAllRectValues matches the
        // left/right reference swap below.
        this.isRtl = isRtl
        // Clears the window-animation flag, swaps the aliases, updates the controller, returns
        // both backgrounds to rest and schedules a rebuild. The rects themselves are rebuilt on
        // the next draw, not in this call.
        notifyWindowAnimationStateChange(false)
        updateLeftAndRightRectRef(isRtl)
        mBGPropertiesController.updateConfiguration()
        reset()
        needInitRect = true
        invalidate()
    }


}
