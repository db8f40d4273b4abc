/*
 * Shows a row of tab labels with a rounded background and a pill-shaped indicator under the
 * selected tab, and acts as a page indicator for a pager. setTabData builds one label per tab and
 * records its measured width, and onMeasure turns those widths into fixed, clamped child widths.
 * The pager drives the view through setScroll and setActiveMarker. onDraw then slides the
 * indicator from the selected label's bounds by scrollOffset and blends label weight and colour,
 * while switchTab can instead animate the indicator with switchAnimator. A long press opens a
 * popup list that stores the default drawer page through LauncherSettingsUtils and switches to the
 * matching tab. Most paths read tabItems[0] and tabItems[1] directly, so tab data with two entries
 * must be set before the view is drawn.
 */
package com.android.launcher3.allapps

import android.animation.Animator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.PathInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.android.common.config.FeatureOption
import com.android.common.util.LauncherAnimConfig
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher.views.AGSLGradientStrokePainter
import com.android.launcher.views.AGSLGradientStrokeParam
import com.android.launcher.views.GradientStrokeShader
import com.android.launcher.views.HighlightStrokeDelegate
import com.android.launcher.views.TextureStrokeController
import com.android.launcher.views.addOplusSmoothRoundPath
import com.android.launcher.views.toShortString
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.allapps.search.SearchListUtils
import com.android.launcher3.pageindicators.PageIndicator
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.launcher3.workprofile.PersonalWorkSlidingTabStrip
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem
import com.oplus.basecommon.log.LogUtils
import graphics.MathUtils2
import kotlin.LazyThreadSafetyMode
import kotlin.math.ceil

/**
 * When the view's id is R.id.category_tabView, the indicator and background fills are transparent,
 * label text is drawn transparent and the view and its labels are kept out of focus and
 * accessibility. The drawables are picked once in init from the id the view has at construction,
 * while the draw and colour paths check the id again on each call.
 */
class OplusCategoryTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(
    context, attrs, defStyleAttr
), PageIndicator {

    /**
     * Used by updateTextColor only when a label view is disabled; like the other lazy values it is
     * resolved on first use without locking.
     */
    private val textUnselectedDisEnabledColor: Int by lazy(LazyThreadSafetyMode.NONE) { context.getColor(R.color.coui_color_label_secondary) }
    private val textSelectedDisEnabledColor: Int by lazy(LazyThreadSafetyMode.NONE) { context.getColor(R.color.coui_color_label_primary) }
    private val textSelectedColor: Int by lazy(LazyThreadSafetyMode.NONE) { context.getColor(R.color.all_apps_tab_selected_text) }
    private val textUnselectedColor: Int by lazy(LazyThreadSafetyMode.NONE) { context.getColor(R.color.all_apps_tab_unselected_text) }
    private val textHorizontalPadding: Int by lazy(LazyThreadSafetyMode.NONE) { context.resources.getDimensionPixelSize(R.dimen.floating_tab_view_item_text_horizontal_padding) }
    private val textVerticalPadding: Int by lazy(LazyThreadSafetyMode.NONE) { context.resources.getDimensionPixelSize(R.dimen.floating_tab_view_item_text_vertical_padding) }
    /**
     * Added to all four paddings in init, and counted twice in the height bounds in onMeasure, so
     * the indicator pill sits inset inside the background.
     */
    private val indicatorPadding: Int by lazy(LazyThreadSafetyMode.NONE) { context.resources.getDimensionPixelSize(R.dimen.floating_tab_view_indicator_padding) }
    /**
     * Lower bound for each tab width in onMeasure; a label narrower than this still gets this
     * width.
     */
    private val indicatorMinWidth: Int by lazy(LazyThreadSafetyMode.NONE) {
        context.resources.getDimensionPixelSize(
            R.dimen.floating_tab_view_indicator_min_width
        )
    }
    private val indicatorMaxWidth: Int by lazy(LazyThreadSafetyMode.NONE) {
        context.resources.getDimensionPixelSize(
            R.dimen.floating_tab_view_indicator_max_width
        )
    }
    /**
     * Height bounds for the whole strip in onMeasure; they already include the doubled
     * indicatorPadding.
     */
    private val indicatorMinHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        context.resources.getDimensionPixelSize(
            R.dimen.all_apps_category_tab_min_height
        )
    }
    private val indicatorMaxHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        context.resources.getDimensionPixelSize(
            R.dimen.all_apps_category_tab_max_height
        )
    }

    /**
     * Compared with curScroll to tell when a scroll has reached its far end. setScroll sets it to
     * totalScroll - 2 (1080 gives 1078), and initDrawParam sets it to 0 or 1 so that the end
     * checks fire at rest.
     */
    private var adjustedMaxScroll = 0
    /**
     * Id of the selected tab; null until refreshTextStyle, getCurrentIndex or onDraw defaults it
     * to the first tab's id.
     */
    private var currentSelectedTab: Int? = null
    /**
     * Previous selection, written by switchTab. The animation reads it to find the start label,
     * and setActiveMarker reads it to decide whether to notify its listener.
     */
    private var lastSelectedTab: Int? = null

    // 指示器当前的边界与尺寸
    private var indicatorWidth = 0
    /**
     * The bounds below are written only in onDraw, and only while textViewScale is 1.
     * drawIndicator reads them.
     */
    private var indicatorHeight = 0
    private var indicatorLeft = 0
    private var indicatorTop = 0
    private var indicatorRight = 0
    private var indicatorBottom = 0

    /**
     * True when the last setScroll moved the offset up. updateTextAlphaWhenScrolling uses it to
     * choose which label is fading in and which is fading out.
     */
    private var moveFromLeftToRight = false
    private var lastScrollOffset = 0.0f
    private var onActivePageChangedListener: PersonalWorkSlidingTabStrip.OnActivePageChangedListener? =
        null
    private var onPopupItemClickListener: OnPopupItemClickListener? = null

    private var onTabSelectedListener: OnTabSelectedListener? = null
    /**
     * Cached the first time the blurred category mode draws; onConfigurationChanged clears it
     * after a font scale change so that it is created again.
     */
    private var tabOutLineProvider: ViewOutlineProvider? = null

    /**
     * Used both as the animator's start and end values and as the drawn indicator position. Only
     * left and right are interpolated, and progress carries the animation fraction for colour
     * blending.
     */
    data class IndicatorPosition(
        var left: Int = 0,
        var right: Int = 0,
        var top: Int = 0,
        var bottom: Int = 0,
        var progress: Float = 0f
    )

    /**
     * currentScroll / totalScroll from setScroll, normally 0..1. onDraw also handles values below
     * 0 and above 1.
     */
    private var scrollOffset: Float = 0f
    private var curScroll: Int = 0
    private var tabTextSize = 0f
    /**
     * Order matters: index 0 is the tab for ITEM_ALL and index 1 the tab for ITEM_CATEGORY in
     * switchTab, in the popup handler and in the scroll code.
     */
    internal val tabItems = mutableListOf<TabItem>()
    private val currentPosition = IndicatorPosition()

    /**
     * The animator holds these exact instances, so startSwitchAnimation changes their fields in
     * place before each start instead of passing new values.
     */
    internal val targetPosition = IndicatorPosition()
    internal val startPosition = IndicatorPosition()
    /**
     * Maps a label id to the width measured in notifyDataSetChanged. onMeasure reads it and
     * measures the child itself only when the stored width is 0.
     */
    private val tabMeasuredWidths = SparseArray<Int>()
    /**
     * Popup rows. The same list instance is kept and refilled so that the popup window's reference
     * to it stays current.
     */
    private var itemList: MutableList<PopupListItem>? = null
    /**
     * Starts and stays at DEFAULT_TEXT_VIEW_SCALE; onDraw recomputes the indicator bounds only
     * while it equals 1.
     */
    private var textViewScale = DEFAULT_TEXT_VIEW_SCALE
    /**
     * Controls both the popup and the haptic feedback on a long press.
     */
    private var isLongClickEnable = true
    private var popupWindow: COUIPopupListWindow? = null
    /**
     * Font scale seen last; onConfigurationChanged rebuilds the labels only when the new scale
     * differs.
     */
    private var lastScale = 0.0f
    /**
     * Label views keyed by tab id. setTabData clears it, and notifyDataSetChanged fills it before
     * each label is added.
     */
    internal val tabItemById: SparseArray<MarqueeTextView> = SparseArray(2)

    companion object {
        private const val TAG = "OplusCategoryTabView"

        private const val ANIMATION_DURATION = 400L
        // Eased curve for the tab switch animation; the evaluator receives the eased fraction, not
        // the linear one.
        private val ANIMATION_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.1f, 1f)
        // The selected weight is 500 and the unselected weight is 400, so the scroll blend moves
        // weights across this 100-unit gap (TEXT_FONT_WEIGHT_DELTA).
        private const val TEXT_UNSELECTED_FONT_WEIGHT = 400
        private const val TEXT_SELECTED_FONT_WEIGHT = 500
        private const val CATEGORY_SNAP_PAGE_DURATION = 600
        // Line width given to the highlight stroke around the background.
        private const val TEXTURE_STROKE_WIDTH = 4.0f

        // Page ids stored by LauncherSettingsUtils: ITEM_ALL maps to tabItems[0] and ITEM_CATEGORY
        // to tabItems[1]. The popup handler also compares row positions with ITEM_ALL, which
        // rejects row 0, the heading row.
        const val ITEM_ALL = 0
        const val ITEM_CATEGORY = 2
        // Widens a label by 2% when it fell back to Typeface.DEFAULT; for example 200 px becomes
        // 204 px.
        private const val EXTRA_WIDTH_PERCENT = 0.02f
        private const val DEFAULT_TEXT_VIEW_SCALE = 1.0f
        private const val TEXT_FONT_WEIGHT_DELTA = 100
    }

    /**
     * Draws the background as a full pill with radius height / 2 over the whole view, then sizes
     * the highlight stroke to the same shape and draws it if enableTextureStroke has not turned it
     * off.
     */
    private fun drawBackground(canvas: Canvas) {
        backgroundDrawable.cornerRadius = height / 2f
        backgroundDrawable.setBounds(0, 0, width, height)
        // Clipping to the rounded outline happens only in the blurred category mode. In every
        // other case the outline provider is removed.
        if (id == R.id.category_tabView && isDynamicBlurAvailable &&
            OplusBlurProperties.isSupportDrawerBlur()) {
            if (tabOutLineProvider == null) {
                tabOutLineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View, outline: Outline?) {
                        outline?.setRoundRect(0, 0, width, height, backgroundDrawable.cornerRadius)
                    }
                }
            }
            outlineProvider = tabOutLineProvider
            clipToOutline = true
        } else {
            outlineProvider = null
        }

        backgroundDrawable.draw(canvas)

        mHighlightStrokeDelegate?.setRadius(height / 2f)
        mHighlightStrokeDelegate?.updateLeftTopRightBottom(0, 0, width, height)
        if (mIsTextureStrokeEnable) {
            mHighlightStrokeDelegate?.onDraw(canvas)
        }
    }

    /**
     * The indicator stroke path is built at the origin and rebuilt only when the indicator's width
     * or height changes, so moving the indicator sideways reuses it.
     */
    private val mIndicatorStrokeRectF = RectF()
    private val mIndicatorStrokePath = Path()

    private var mIsTextureStrokeEnable = true
    /**
     * Uses indicatorDrawable in category mode or when blur is not available. Otherwise it paints a
     * screen-blended round rect and, when the texture stroke is open, a gradient stroke along the
     * cached path.
     */
    private fun drawIndicator(canvas: Canvas) {
        if (id == R.id.category_tabView || !isDynamicBlurAvailable ||
            !OplusBlurProperties.isSupportDrawerBlur()) {
            indicatorDrawable.cornerRadius = indicatorHeight / 2f
            indicatorDrawable.setBounds(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom)
            indicatorDrawable.draw(canvas)
        } else {
            val paint = Paint()
            paint.blendMode = BlendMode.SCREEN
            paint.color = context.getColor(R.color.all_apps_tab_blur)
            val rect = Rect(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom)
            val rectF = RectF(rect)
            val radiusR = indicatorHeight / 2f
            canvas.drawRoundRect(rectF, radiusR, radiusR, paint)
            if (TextureStrokeController.isTextureStrokeOpen() &&
                LauncherAnimConfig.isLevelAOrAPlus) {
                // Translating to the indicator's top-left corner lets the origin-based path follow
                // the indicator; restore undoes the translation before the next draw.
                canvas.save()
                canvas.translate(rectF.left, rectF.top)
                if (mIndicatorStrokeRectF.width() != rectF.width() ||
                    mIndicatorStrokeRectF.height() != rectF.height()) {
                    mIndicatorStrokeRectF.set(0f, 0f, rectF.width(), rectF.height())
                    mIndicatorStrokePath.reset()
                    mIndicatorStrokePath.addOplusSmoothRoundPath(
                        mIndicatorStrokeRectF, radiusR, radiusR)
                }
                mIndicatorStrokePainter?.updateRadius(
                    radiusR, GradientStrokeShader.CornerType.FULL, 1f)
                mIndicatorStrokePainter?.updateResolution(
                    rectF.width().toInt(),
                    rectF.height().toInt()
                )
                mIndicatorStrokePainter?.draw(canvas, mIndicatorStrokePath)
                canvas.restore()
            }
        }
    }

    /**
     * Both drawables are assigned in init; their colours depend on whether the id is
     * R.id.category_tabView.
     */
    private lateinit var indicatorDrawable: GradientDrawable
    private lateinit var backgroundDrawable: GradientDrawable

    private var isRtl: Boolean = false
    /**
     * Fixed at construction; it gates creation of the stroke helpers as well as the blurred
     * drawing paths.
     */
    private var isDynamicBlurAvailable = false

    private var mHighlightStrokeDelegate: HighlightStrokeDelegate? = null
    private var mIndicatorStrokePainter: AGSLGradientStrokePainter? = null

    init {
        tabTextSize = context.resources
            .getDimension(R.dimen.floating_tab_view_item_text_size)
        textViewScale = DEFAULT_TEXT_VIEW_SCALE
        isLongClickEnable = true
        lastScale = context.resources.configuration.fontScale
        mIsTextureStrokeEnable = true
        setWillNotDraw(false)
        setForceDarkAllowed(false)
        // Adds indicatorPadding on top of any padding from attributes. onDraw uses paddingTop and
        // paddingBottom as the indicator's vertical bounds.
        setPaddingRelative(
            paddingStart + indicatorPadding,
            paddingTop + indicatorPadding,
            paddingEnd + indicatorPadding,
            paddingBottom + indicatorPadding
        )
        orientation = HORIZONTAL
        isRtl = Utilities.isRtl(resources)
        // In category mode the indicator fill is transparent; the other mode uses a solid colour.
        indicatorDrawable = if (id != R.id.category_tabView) {
            GradientDrawable().apply {
                cornerRadius =
                    context.resources.getDimension(R.dimen.floating_tab_item_background_corner_radius)
                setColor(
                    context.getColor(
                        R.color.coui_primary_text_color_dark
                    )
                )
            }
        } else {
            GradientDrawable().apply {
                cornerRadius =
                    context.resources.getDimension(R.dimen.floating_tab_item_background_corner_radius)
                setColor(Color.TRANSPARENT)
            }
        }
        backgroundDrawable = if (id != R.id.category_tabView) {
            GradientDrawable().apply {
                cornerRadius =
                    context.resources.getDimension(R.dimen.floating_tab_view_background_corner_radius)
                setColor(context.getColor(R.color.all_apps_tab_bg))
            }
        } else {
            GradientDrawable().apply {
                cornerRadius =
                    context.resources.getDimension(R.dimen.floating_tab_view_background_corner_radius)
                setColor(Color.TRANSPARENT)
            }
        }

        // In category mode the strip stays out of focus and accessibility, and
        // notifyDataSetChanged does the same for each label.
        if (id == R.id.category_tabView) {
            isFocusable = false
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        isDynamicBlurAvailable = LauncherAnimConfig.isLevelAOrAPlus
        if (isDynamicBlurAvailable) {
            // The stroke parameters are tagged with this view's short string, and both line widths
            // are set to TEXTURE_STROKE_WIDTH.
            val param = AGSLGradientStrokeParam.defaultStrokeParam(
                "${this.toShortString()}")
            param.nearLineWidth = TEXTURE_STROKE_WIDTH
            param.farLineWidth = TEXTURE_STROKE_WIDTH
            mHighlightStrokeDelegate = HighlightStrokeDelegate(this, param)
            mHighlightStrokeDelegate?.initialize()

            mIndicatorStrokePainter = AGSLGradientStrokePainter(
                AGSLGradientStrokeParam.defaultStrokeParam("TabIndicator"))
        }
    }

    /**
     * Interpolates left and right linearly and truncates them to Int. Top and bottom are taken
     * from the end value, and the fraction is passed through as progress. For example, from (0,
     * 100) to (120, 260) at 0.5 it gives left 60 and right 180.
     */
    class PointEvaluator : TypeEvaluator<IndicatorPosition> {
        override fun evaluate(
            fraction: Float,
            startValue: IndicatorPosition,
            endValue: IndicatorPosition
        ): IndicatorPosition {
            return IndicatorPosition(
                (startValue.left + fraction * (endValue.left - startValue.left)).toInt(),
                (startValue.right + fraction * (endValue.right - startValue.right)).toInt(),
                endValue.top,  // 取目标的top和bottom
                endValue.bottom,
                fraction // 进度透传
            )
        }
    }

    /**
     * Puts the scroll state at rest at one end without a real scroll. For isLeft, offset 0 with
     * curScroll 0 below adjustedMaxScroll 1 hits the curScroll <= 0 branches; otherwise curScroll
     * 1 against adjustedMaxScroll 0 hits the far-end branches.
     */
    fun initDrawParam(isLeft: Boolean) {
        if (isLeft) {
            scrollOffset = 0f
            lastScrollOffset = 0f
            moveFromLeftToRight = false
            adjustedMaxScroll = 1
            curScroll = 0
        } else {
            scrollOffset = 1f
            lastScrollOffset = 1f
            moveFromLeftToRight = true
            adjustedMaxScroll = 0
            curScroll = 1
        }
    }

    /**
     * Controls only whether the background highlight stroke is drawn; invalidate makes the change
     * show on the next frame.
     */
    fun enableTextureStroke(enable: Boolean) {
        mIsTextureStrokeEnable = enable
        invalidate()
    }

    /**
     * id becomes the label view's id and the key in tabItemById and tabMeasuredWidths.
     */
    data class TabItem(var id: Int, var title: String)

    /**
     * Created lazily; onDraw's isRunning check is enough to create it.
     */
    private val switchAnimator: ValueAnimator by lazy {
        ValueAnimator.ofObject(PointEvaluator(), startPosition, targetPosition).apply {
            interpolator = ANIMATION_INTERPOLATOR
            duration = ANIMATION_DURATION
            // Captured by both listeners and set when each run starts.
            var fromView: TextView? = null
            var toView: TextView? = null
            // Copies only left and right, so the indicator keeps the top and bottom from the last
            // non-animated onDraw pass.
            addUpdateListener { animation ->
                val position = animation.animatedValue as IndicatorPosition
                currentPosition.left = position.left
                currentPosition.right = position.right

                // Blends the incoming label towards the selected colour and the outgoing label
                // away from it using the eased progress; category mode keeps both transparent.
                if (id != R.id.category_tabView) {
                    toView?.setTextColor(
                        MathUtils2.blendColors(
                            textUnselectedColor,
                            textSelectedColor,
                            position.progress
                        )
                    )
                    fromView?.setTextColor(
                        MathUtils2.blendColors(
                            textSelectedColor,
                            textUnselectedColor,
                            position.progress
                        )
                    )
                } else {
                    toView?.setTextColor(Color.TRANSPARENT)
                    fromView?.setTextColor(Color.TRANSPARENT)
                }
                invalidate()
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Binds the current start and target instances again before the labels are
                    // looked up, so this run uses their new fields.
                    setObjectValues(
                        startPosition,
                        targetPosition
                    )
                    // Picks the label for currentSelectedTab as the target and the one for
                    // lastSelectedTab as the source. A label matching neither is left as it is.
                    tabItems.forEach { item ->
                        val textView = tabItemById[item.id]
                        if (item.id == currentSelectedTab) {
                            toView = textView
                        } else if (item.id == lastSelectedTab) {
                            fromView = textView
                        }
                    }
                }

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // When the run ends, the labels are snapped to their final colours and weights. A
                // cancel does not do this; startSwitchAnimation starts the animator again straight
                // after cancelling it.
                override fun onAnimationEnd(animation: Animator) {
                    refreshTextStyle()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    /**
     * True only while onTabItemClick runs. During that time switchTab records the new ids without
     * refreshing or invalidating, and setActiveMarker does not switch tabs.
     */
    private var fromClick = false

    /**
     * Rebuilds all labels from tabItems. Each label is measured at weight 500, so its stored width
     * has room for the selected text. The resting scroll offset is then set from the stored
     * default page, and the text styles are applied.
     */
    private fun notifyDataSetChanged() {
        removeAllViews()
        tabItems.forEach { tabItem ->
            val marqueeTextView = MarqueeTextView(context).apply {
                id = tabItem.id
                text = tabItem.title
                setTextAppearance(R.attr.couiTextBodyS)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize)
                // If creating the weighted typeface throws, Typeface.DEFAULT is used, and that
                // triggers the 2% widening below.
                val typeFace = runCatching {
                    Typeface.create(
                        null as Typeface?, TEXT_SELECTED_FONT_WEIGHT, false
                    )
                }.getOrElse { Typeface.DEFAULT }
                typeface = typeFace
                // Weight 1 with zero width splits the space evenly. onMeasure overrides this with
                // weight 0 and a fixed width when the width spec is AT_MOST.
                layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                setForceDarkAllowed(false)
                gravity = Gravity.CENTER
                setSingleLine(true)
                includeFontPadding = false
                if (this@OplusCategoryTabView.id != R.id.category_tabView) {
                    importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
                    isFocusable = true
                } else {
                    importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                    isFocusable = false
                }
                isEnabled = true
                setPaddingRelative(
                    textHorizontalPadding,
                    textVerticalPadding,
                    textHorizontalPadding,
                    textVerticalPadding
                )
                setOnClickListener { view ->
                    onTabItemClick(tabItem, view)
                }
                tabItemById.set(id, this)
                // The long-press handler returns true, so the press is consumed. Haptic feedback
                // and the popup both follow isLongClickEnable at the time of the press.
                if (FeatureOption.isNeedShowDrawerCategory()) {
                    setOnLongClickListener { view ->
                        view.isHapticFeedbackEnabled = isLongClickEnable
                        if (isLongClickEnable) {
                            showPopupMenu(this@OplusCategoryTabView)
                        }
                        true
                    }
                }
            }
            // A 0 spec is MeasureSpec.UNSPECIFIED, so the label reports its natural width.
            marqueeTextView.measure(0, 0)
            val measuredWidth =
                if (marqueeTextView.typeface == Typeface.DEFAULT) {
                    marqueeTextView.measuredWidth * (1 + EXTRA_WIDTH_PERCENT)
                } else {
                    marqueeTextView.measuredWidth
                }
            tabMeasuredWidths.put(marqueeTextView.id, measuredWidth.toInt())
            addView(marqueeTextView)
        }
        initScrollOffset()
        refreshTextStyle()
    }

    /**
     * Reuses an existing window and only moves the checked row to the stored page. Otherwise it
     * creates the window, builds the rows and sets the click handler.
     */
    private fun initColorPopListWindowCreate() {
        if (popupWindow != null) {
            updatePopListItemIndex()
            return
        }
        popupWindow = COUIPopupListWindow(mContext)
        initColorPopListWindowData()
        popupWindow?.apply {
            setItemList(this@OplusCategoryTabView.itemList)
            setDismissTouchOutside(true)
            setOnItemClickListener { _, view, position, id ->
                LogUtils.i(TAG, "onItemClick view = ${view}position = $position id $id")
                this@OplusCategoryTabView.itemList?.let { itemList ->
                    if (position !in itemList.indices || position == ITEM_ALL) {
                        LogUtils.i(
                            TAG,
                            "mItemList is null, return"
                        )
                        return@setOnItemClickListener
                    }
                    // The value is nullable; when it is null nothing is saved or switched, but the
                    // popup is still dismissed.
                    val newPageId = itemList[position].a()
                    updateSelection(this@OplusCategoryTabView.itemList, position)
                    newPageId?.let { pageId ->
                        LauncherSettingsUtils.setDrawerDefaultPageView(mContext, pageId)
                        onPopupItemClickListener?.onPopupItemClick(pageId)
                        when (pageId) {
                            ITEM_ALL -> switchTab(tabItems[0].id)
                            ITEM_CATEGORY -> switchTab(tabItems[1].id)
                        }
                    }

                    dismissPopupIfShowing()
                } ?: run {
                    LogUtils.i(
                        TAG,
                        "mItemList is null, return"
                    )
                }
            }
        }
    }

    /**
     * Refills the shared list in a fixed order: a heading row, then the all row, then the category
     * row. Indices 1 and 2 therefore line up with updatePopListItemIndex and the click handler.
     * The stored default page is read once here and compared with ITEM_ALL and ITEM_CATEGORY for
     * the two choice rows.
     */
    private fun initColorPopListWindowData() {
        val itemList: MutableList<PopupListItem> =
            itemList ?: mutableListOf()
        itemList.clear()
        this@OplusCategoryTabView.itemList = itemList
        val currentPageView = LauncherSettingsUtils.getDrawerDefaultPageView(mContext)
        val itemBuilder = PopupListItem.Builder()
        itemBuilder.j(mContext.getString(R.string.drawer_default_page_title))
        itemBuilder.h()
        itemList?.add(itemBuilder.build())

        itemBuilder.b()
        itemBuilder.j(mContext.getString(R.string.floating_tab_all))
        itemBuilder.g()
        itemBuilder.e(0)
        itemBuilder.f(currentPageView == ITEM_ALL)
        itemList?.add(itemBuilder.build())

        itemBuilder.b()
        itemBuilder.j(mContext.getString(R.string.floating_tab_category))
        itemBuilder.g()
        itemBuilder.e(2)
        itemBuilder.f(currentPageView == ITEM_CATEGORY)
        itemList?.add(itemBuilder.build())
    }

    /**
     * Snaps every label to its final colour and weight for the current selection, with no
     * blending. A null selection falls back to the first tab's id.
     */
    internal fun refreshTextStyle() {
        if (currentSelectedTab == null) {
            currentSelectedTab = tabItems[0].id
        }
        tabItems.forEach { item ->
            val textView = tabItemById[item.id]
            val isSelected = item.id == currentSelectedTab
            updateTextColor(textView, isSelected)
            updateTextAppearance(textView, isSelected)
        }
    }

    /**
     * The colour depends on both selected state and enabled state, which gives four cases. In
     * category mode the text is drawn transparent whatever the case.
     */
    private fun updateTextColor(view: TextView?, isSelected: Boolean) {
        if (view == null) return
        val textColor = when {
            isSelected && view.isEnabled -> textSelectedColor
            isSelected && !view.isEnabled -> textSelectedDisEnabledColor
            view.isEnabled -> textUnselectedColor
            !view.isEnabled -> textUnselectedDisEnabledColor
            else -> textUnselectedColor
        }
        if (id != R.id.category_tabView) {
            view.setTextColor(textColor)
        } else {
            view.setTextColor(Color.TRANSPARENT)
        }
    }

    /**
     * Casts to MarqueeTextView; every label built in notifyDataSetChanged is one.
     */
    private fun updateTextAppearance(view: TextView?, isSelected: Boolean) {
        if (view == null) return
        (view as MarqueeTextView).setCustomTypeface(Typeface.create(
            null as Typeface?,
            if (isSelected) TEXT_SELECTED_FONT_WEIGHT else TEXT_UNSELECTED_FONT_WEIGHT,
            false
        ))
    }

    /**
     * Skips the call when the label already has this weight, so repeated scroll frames at the same
     * weight do not create typefaces. A null view does nothing.
     */
    private fun setTextTypeface(view: MarqueeTextView?, fontStyle: Int) {
        val oldTypeface = view?.getCustomTypeface()
        if (oldTypeface != null && fontStyle == oldTypeface.weight) {
            return
        }
        view?.setCustomTypeface(Typeface.create(null as Typeface?, fontStyle, false))
    }

    /**
     * Does nothing when the id is already selected. Otherwise it shifts the current id into
     * lastSelectedTab before storing the new one, because the animation and setActiveMarker read
     * both.
     */
    private fun switchTab(id: Int, needAnimate: Boolean = false) {
        if (id == currentSelectedTab) {
            LogUtils.d(TAG, "switchTab selected tab is same $id skip.")
            return
        }

        LogUtils.d(
            TAG,
            "switchTab id=$id " +
                "currentSelectedTab=$currentSelectedTab, needAnimate=$needAnimate"
        )
        lastSelectedTab = currentSelectedTab
        currentSelectedTab = id
        if (needAnimate) {
            startSwitchAnimation()
        } else {
            if (!fromClick) {
                refreshTextStyle()
                invalidate()
            }
        }
    }

    /**
     * If a run is in progress, it is cancelled and the new run starts from the indicator's current
     * animated position, so the indicator does not jump. Otherwise it starts from the previous
     * label's bounds. Child left and right are in this layout's coordinates, the same space the
     * indicator is drawn in.
     */
    private fun startSwitchAnimation() {
        if (switchAnimator.isRunning) {
            switchAnimator.cancel()
            startPosition.left = currentPosition.left
            startPosition.right = currentPosition.right
        } else {
            lastSelectedTab?.let { lastId ->
                tabItemById[lastId]?.apply {
                    startPosition.left = left
                    startPosition.right = right
                }
            }
        }

        // 更新目标位置
        currentSelectedTab?.let { currentId ->
            tabItemById[currentId]?.apply {
                targetPosition.left = left
                targetPosition.right = right
            }
        }
        switchAnimator.start()
    }

    /**
     * The listener decides whether the selection changes; the tab switches only when it returns
     * true, and a null listener means no switch. Clicks are ignored while this view is disabled.
     */
    private fun onTabItemClick(tabItem: TabItem, v: View) {
        fromClick = true
        if (isEnabled) {
            if (tabItem.id != currentSelectedTab) {
                val done = onTabSelectedListener?.onTabSelected(tabItem.id, false)
                if (done == true) {
                    switchTab(tabItem.id, false)
                }
            } else {
                onTabSelectedListener?.onClickSelectedTabAgain()
            }
        }
        fromClick = false
    }

    /**
     * Page id ITEM_ALL checks row 1 and ITEM_CATEGORY checks row 2; any other stored value leaves
     * the rows as they are.
     */
    private fun updatePopListItemIndex() {
        val currentPageView = LauncherSettingsUtils.getDrawerDefaultPageView(mContext)
        when (currentPageView) {
            ITEM_ALL -> updateSelection(itemList, 1)
            ITEM_CATEGORY -> updateSelection(itemList, 2)
        }
    }

    /**
     * n becomes true for the row at index and false for every other row, so an index outside the
     * list leaves every row false.
     */
    private fun updateSelection(
        itemList: MutableList<PopupListItem>?,
        index: Int
    ) {
        if (itemList == null) return
        itemList.forEachIndexed { i, item ->
            item.n = i == index
        }
    }

    /**
     * Dropping the window makes the next showPopupMenu build it again with fresh rows.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        switchAnimator.cancel()
        popupWindow?.dismiss()
        popupWindow = null
    }

    fun dismissPopupIfShowing() {
        popupWindow?.run {
            if (isShowing) {
                LogUtils.i(
                    TAG,
                    "Dismissing popup"
                )
                dismiss()
            }
        }
    }

    /**
     * Acts only when the offset rests exactly at 0 or 1. If that end does not match the active
     * page, the end is flipped. Left to right, page 0 rests at 0 and page 1 at 1; right to left,
     * the ends are swapped. For example, left to right with page 1 active and offset 0, the offset
     * moves to 1.
     */
    fun fixScrollOffsetIfNeeded(activePage: Int) {
        if (scrollOffset != 0f && scrollOffset != 1f) return
        when (activePage) {
            0 -> {
                if (isRtl && scrollOffset == 0f) {
                    initDrawParam(false)
                } else if (!isRtl && scrollOffset == 1f) {
                    initDrawParam(true)
                }
            }

            1 -> {
                if (isRtl && scrollOffset == 1f) {
                    initDrawParam(true)
                } else if (!isRtl && scrollOffset == 0f) {
                    initDrawParam(false)
                }
            }
        }
    }

    /**
     * Returns the list position of the selected tab, defaulting the selection to the first tab;
     * returns 0 if the id is not in tabItems.
     */
    fun getCurrentIndex(): Int {
        if (currentSelectedTab == null) currentSelectedTab = tabItems[0].id
        tabItems.forEachIndexed { i, item ->
            if (item.id == currentSelectedTab) return i
        }
        return 0
    }

    /**
     * Left to right, a default page of ITEM_ALL rests at the left end and any other page at the
     * right end; right to left, this is mirrored.
     */
    fun initScrollOffset() {
        if ((isRtl && LauncherSettingsUtils.getDrawerDefaultPageView(mContext) == ITEM_ALL) ||
            (!isRtl && LauncherSettingsUtils.getDrawerDefaultPageView(mContext) != ITEM_ALL)
        ) {
            initDrawParam(false)
        } else {
            initDrawParam(true)
        }
    }

    /**
     * The pager calls this when its page settles. The tab switches without animation unless a
     * click is in progress; otherwise only the resting offset is brought back in line. The
     * listener is told unless the new id equals lastSelectedTab.
     */
    override fun setActiveMarker(activePage: Int) {
        val newId = tabItems[activePage].id
        if (isEnabled) {
            if (newId != currentSelectedTab && !fromClick) {
                switchTab(newId, false)
            } else {
                fixScrollOffsetIfNeeded(activePage)
            }
        } else {
            fixScrollOffsetIfNeeded(activePage)
        }
        if (newId != lastSelectedTab) {
            onActivePageChangedListener?.onActivePageChanged(activePage)
        }
    }

    /**
     * Tab count comes from setTabData, so the marker count is not used.
     */
    override fun setMarkersCount(numMarkers: Int) {}

    /**
     * For example, currentScroll 540 of 1080 gives offset 0.5 and adjustedMaxScroll 1078. The
     * division is done in Float, so a zero total gives NaN or infinity rather than an exception.
     */
    override fun setScroll(currentScroll: Int, totalScroll: Int) {
        val positionOffset = currentScroll.toFloat() / totalScroll
        scrollOffset = positionOffset
        adjustedMaxScroll = totalScroll - 2
        curScroll = currentScroll
        moveFromLeftToRight = positionOffset > lastScrollOffset
        lastScrollOffset = positionOffset
        invalidate()
    }

    /**
     * Returns true when SearchListUtils.canUseByTemperature() is false and curScroll is a multiple
     * of 6; the caller then skips the weight change for that frame but still updates colours.
     */
    private fun shouldBlock(): Boolean {
        val blockFix = SearchListUtils.canUseByTemperature()
        if (!blockFix && curScroll % 6 == 0) {
            return true
        }
        return false
    }

    /**
     *
     * @param from MarqueeTextView? 老元素
     * @param to MarqueeTextView? 新元素
     * @param isLeftToRight Boolean 是否从左到右
     */
    private fun updateTextAlphaWhenScrolling(
        from: MarqueeTextView?,
        to: MarqueeTextView?,
        isLeftToRight: Boolean,
        delta: Float
    ) {
        // alphaRate is how far the target label has come. For a leftward move it is 1 - delta, so
        // a given offset gives the same weights in both directions. For example, rate 0.25 gives
        // the target weight 425 and the source weight 475.
        var alphaRate = delta
        if (!isLeftToRight) {
            alphaRate = 1f - alphaRate
        }
        if (!shouldBlock()) {
            setTextTypeface(
                to,
                TEXT_SELECTED_FONT_WEIGHT - TEXT_FONT_WEIGHT_DELTA +
                    ceil(TEXT_FONT_WEIGHT_DELTA * alphaRate).toInt()
            )
            setTextTypeface(
                from,
                TEXT_SELECTED_FONT_WEIGHT -
                    ceil(TEXT_FONT_WEIGHT_DELTA * alphaRate).toInt()
            )
        }

        // Colours are set only when they change, so an idle frame does not set the text colour
        // again; category mode still forces transparent.
        val toTextColor =
            MathUtils2.blendColors(textUnselectedColor, textSelectedColor, alphaRate)
        if (to != null && toTextColor != to.currentTextColor) {
            if (id != R.id.category_tabView) {
                to.setTextColor(toTextColor)
            } else {
                to.setTextColor(Color.TRANSPARENT)
            }
        }
        val fromTextColor =
            MathUtils2.blendColors(textSelectedColor, textUnselectedColor, alphaRate)
        if (from != null && fromTextColor != from.currentTextColor) {
            if (id != R.id.category_tabView) {
                from.setTextColor(fromTextColor)
            } else {
                from.setTextColor(Color.TRANSPARENT)
            }
        }
    }

    /**
     * Chooses the source and target labels from the layout direction and the scroll direction.
     * Right to left, tabItems[0] sits on the right, so a rightward move heads towards it. At
     * either end the weights are pinned to 500 and 400; in between they are blended from
     * scrollOffset.
     */
    private fun updateTextAlphaWhenScrolling() {
        if (isRtl) {
            if (moveFromLeftToRight) {
                val from = tabItemById[tabItems[1].id]
                val to = tabItemById[tabItems[0].id]
                when {
                    curScroll >= adjustedMaxScroll -> {
                        setTextTypeface(to, TEXT_SELECTED_FONT_WEIGHT)
                        setTextTypeface(from, TEXT_UNSELECTED_FONT_WEIGHT)
                    }

                    curScroll <= 0 -> {
                        setTextTypeface(from, TEXT_SELECTED_FONT_WEIGHT)
                        setTextTypeface(to, TEXT_UNSELECTED_FONT_WEIGHT)
                    }

                    else -> updateTextAlphaWhenScrolling(from, to, true, scrollOffset)
                }
            } else {
                val from = tabItemById[tabItems[0].id]
                val to = tabItemById[tabItems[1].id]
                when {
                    curScroll >= adjustedMaxScroll -> {
                        setTextTypeface(from, TEXT_SELECTED_FONT_WEIGHT)
                        setTextTypeface(to, TEXT_UNSELECTED_FONT_WEIGHT)
                    }

                    curScroll <= 0 -> {
                        setTextTypeface(to, TEXT_SELECTED_FONT_WEIGHT)
                        setTextTypeface(from, TEXT_UNSELECTED_FONT_WEIGHT)
                    }

                    else -> updateTextAlphaWhenScrolling(from, to, false, scrollOffset)
                }
            }
        } else {
            if (moveFromLeftToRight) {
                val from = tabItemById[tabItems[0].id]
                val to = tabItemById[tabItems[1].id]
                when {
                    curScroll >= adjustedMaxScroll -> {
                        setTextTypeface(to, TEXT_SELECTED_FONT_WEIGHT)
                        setTextTypeface(from, TEXT_UNSELECTED_FONT_WEIGHT)
                    }

                    curScroll <= 0 -> {
                        setTextTypeface(from, TEXT_SELECTED_FONT_WEIGHT)
                        setTextTypeface(to, TEXT_UNSELECTED_FONT_WEIGHT)
                    }

                    else -> updateTextAlphaWhenScrolling(from, to, true, scrollOffset)
                }
            } else {
                val from = tabItemById[tabItems[1].id]
                val to = tabItemById[tabItems[0].id]
                when {
                    (curScroll == 0 && adjustedMaxScroll == 0) -> {
                        setTextTypeface(to, TEXT_SELECTED_FONT_WEIGHT)
                        setTextTypeface(from, TEXT_UNSELECTED_FONT_WEIGHT)
                    }

                    (curScroll >= adjustedMaxScroll) -> {
                        setTextTypeface(from, TEXT_SELECTED_FONT_WEIGHT)
                        setTextTypeface(to, TEXT_UNSELECTED_FONT_WEIGHT)
                    }

                    curScroll <= 0 -> {
                        setTextTypeface(to, TEXT_SELECTED_FONT_WEIGHT)
                        setTextTypeface(from, TEXT_UNSELECTED_FONT_WEIGHT)
                    }

                    else -> updateTextAlphaWhenScrolling(from, to, false, scrollOffset)
                }
            }
        }
    }

    /**
     * Inside apply, left, right, top, bottom and width belong to the selected label, not to this
     * layout. Example, left to right with the first tab selected at 10..110 and the second tab 120
     * wide, offset 0.5: left becomes 60 and right 170. At offset 1 the indicator covers 110..230.
     * A negative overscroll only pulls the right edge in.
     */
    override fun onDraw(canvas: Canvas) {
        if (!switchAnimator.isRunning) {
            if (currentSelectedTab == null) currentSelectedTab = tabItems[0].id
            currentSelectedTab?.let { currentId ->
                tabItemById[currentId]?.apply {
                    currentPosition.left = left
                    currentPosition.right = right
                    currentPosition.top = top
                    currentPosition.bottom = bottom
                    val currentIndex = getCurrentIndex()
                    if ((!isRtl && currentIndex == 0) ||
                        (isRtl && currentIndex == 1)
                    ) {
                        val target = if (!isRtl)
                            tabItemById[tabItems[1].id] else tabItemById[tabItems[0].id]
                        if (scrollOffset < 0) {
                            currentPosition.right += (width * scrollOffset).toInt()
                        } else {
                            currentPosition.left += (width * scrollOffset).toInt()
                            currentPosition.right += (target.width * scrollOffset).toInt()
                        }
                    } else {
                        val target = if (!isRtl)
                            tabItemById[tabItems[0].id] else tabItemById[tabItems[1].id]
                        // With the second tab selected, an offset above 1 pushes the left edge
                        // right. Between 0 and 1, the left edge moves back by (1 - offset) of the
                        // other label's width and the right edge by (1 - offset) of this label's
                        // width.
                        if (scrollOffset > 1) {
                            currentPosition.left += ((scrollOffset - 1) * width).toInt()
                        } else {
                            currentPosition.left -= ((1 - scrollOffset) * target.width).toInt()
                            currentPosition.right -= ((1 - scrollOffset) * width).toInt()
                        }
                    }
                }
            }
            updateTextAlphaWhenScrolling()
        }
        // The horizontal bounds follow the selected label and the vertical bounds are the padded
        // content area, so the pill fills the strip's height minus padding.
        if (textViewScale == 1f) {
            indicatorLeft = currentPosition.left
            indicatorTop = paddingTop
            indicatorRight = currentPosition.right
            indicatorBottom = height - paddingBottom
            indicatorWidth = indicatorRight - indicatorLeft
            indicatorHeight = indicatorBottom - indicatorTop
        }
        // Labels are drawn by dispatchDraw after onDraw, so they appear above the background and
        // the indicator.
        super.onDraw(canvas)
        drawBackground(canvas)
        drawIndicator(canvas)
    }

    /**
     * Builds the popup or refreshes its checked row before showing it anchored to the given view.
     */
    fun showPopupMenu(view: View) {
        initColorPopListWindowCreate()
        popupWindow?.show(view, false)
    }

    /**
     * Only for an AT_MOST width. Each child's layout params are fixed to its stored width, clamped
     * to the indicator width range with weight 0. For example, with a range of 60..200, a stored
     * width of 240 becomes 200. This view's own layout height is then set from a child's measured
     * height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            var maxViewHeight = 0
            var measuredWidth: Int
            for (childView in children) {
                measuredWidth = tabMeasuredWidths[childView.id]
                if (tabMeasuredWidths[childView.id] == 0) {
                    childView.measure(widthMeasureSpec, heightMeasureSpec)
                    measuredWidth = maxOf(childView.measuredWidth, childView.width)
                }
                measuredWidth = when {
                    measuredWidth < indicatorMinWidth -> indicatorMinWidth
                    measuredWidth > indicatorMaxWidth -> indicatorMaxWidth
                    else -> measuredWidth
                }
                val layoutParams = childView.layoutParams as? LinearLayout.LayoutParams
                layoutParams?.apply {
                    weight = 0F
                    width = measuredWidth
                }
                // Holds the measured height of the last child in the loop; labels were already
                // measured in notifyDataSetChanged.
                maxViewHeight = childView.measuredHeight
            }
            // Example with min 40, max 60 and padding 4: a child height of 30 is below 32, so the
            // strip gets 40; a child height of 45 gives 53.
            val finalMaxViewHeight = if (maxViewHeight > indicatorMaxHeight - indicatorPadding * 2) {
                indicatorMaxHeight
            } else if (maxViewHeight < indicatorMinHeight - indicatorPadding * 2) {
                indicatorMinHeight
            } else {
                // 设置LinearLayout高度时需要外加父容器的上下内边距
                maxViewHeight + (indicatorPadding * 2)
            }
            layoutParams.height = finalMaxViewHeight
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        this.onTabSelectedListener = listener
    }

    fun setOnActivePageChangedListener(
        listener: PersonalWorkSlidingTabStrip.OnActivePageChangedListener
    ) {
        this.onActivePageChangedListener = listener
    }

    fun setPopupItemClickListener(listener: OnPopupItemClickListener) {
        this.onPopupItemClickListener = listener
    }

    /**
     * Replaces all tabs and their label views. An empty list is only logged, and the rebuild still
     * runs.
     */
    fun setTabData(tabItemList: ArrayList<TabItem>) {
        if (tabItemList.isEmpty()) {
            LogUtils.w(
                TAG,
                "setTabData, tabItemList couldn't be empty."
            )
        }
        tabItems.clear()
        tabItems.addAll(tabItemList)
        tabItemById.clear()
        notifyDataSetChanged()
    }

    /**
     * The labels are rebuilt only when the font scale changed, with the text size read again from
     * resources. The popup is dismissed and dropped on every configuration change, so its rows are
     * rebuilt next time.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        newConfig?.let {
            val newFontScale = it.fontScale
            if (newFontScale != lastScale) {
                tabTextSize =
                    context.resources.getDimension(R.dimen.floating_tab_view_item_text_size)
                notifyDataSetChanged()
                lastScale = newFontScale
                tabOutLineProvider = null
            }
        }
        popupWindow?.dismiss()
        popupWindow = null
    }

    /**
     * Needs two tabs; page ids other than ITEM_ALL and ITEM_CATEGORY are ignored. The switch is
     * never animated.
     */
    fun switchTabByPageId(pageId: Int) {
        if (tabItems.size < 2) {
            return
        }
        when (pageId) {
            ITEM_ALL -> {
                switchTab(tabItems[0].id, false)
            }

            ITEM_CATEGORY -> {
                switchTab(tabItems[1].id, false)
            }
        }
    }

    /**
     * Read when a long press happens; it can be changed while the labels exist.
     */
    fun setLongClickEnabled(isEnable: Boolean) {
        isLongClickEnable = isEnable
    }

    interface OnPopupItemClickListener {
        fun onPopupItemClick(pageId: Int)
    }

    /**
     * onTabSelected returns true to let the strip move its selection. onClickSelectedTabAgain is
     * called instead when the clicked tab is already selected.
     */
    interface OnTabSelectedListener {
        fun onTabSelected(id: Int, isForced: Boolean = false): Boolean
        fun onClickSelectedTabAgain()
    }
}
