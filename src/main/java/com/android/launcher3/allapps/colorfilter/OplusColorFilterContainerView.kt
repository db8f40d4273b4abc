/*
 * Runs a colour-filter bar made of one main button, a row of colour sub buttons and a blurred
 * background, and switches it between a collapsed state and an expanded state. init picks one of
 * two child layouts by LauncherAnimConfig.isLevelAOrAPlus: a background view plus a buttons view
 * on that path, or two low-end views otherwise. Most later methods branch on the same flag so that
 * they only touch the children that were created. Touch, hover, key and accessibility input are
 * hit-tested here against the geometry in subButtonInfoList. They update currentColorFilterState,
 * lastSelectedSubButtonIndex, keyboardSelectedIndex and hoveredButtonIndex, and are reported
 * through the listeners set near the end. setup or setSubButtonColors has to fill the list and
 * compute each button's target position from colorFilterTotalWidth before sub buttons can be hit
 * or drawn in place.
 */
package com.android.launcher3.allapps.colorfilter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Debug
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.recyclerview.widget.SpringForces

import com.android.common.config.FeatureOption
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.VibrationUtils
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.compat.AccessibilityManagerCompat
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.pageindicators.PageIndicator
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.statistics.DrawerStatisticsManager
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.shouldPrintAlphaLog
import com.oplus.view.OplusViewBackgroundRenderEffect

/**
 * 取色栏容器类：取色按钮+几个子按钮+背景
 */
class OplusColorFilterContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr), PageIndicator {
    /**
     * 取色主按钮展开状态下显示的清除图标
     */
    val clearIcon: Drawable = context.getDrawable(R.drawable.ic_main_btn_clear)!!

    /**
     * 取色主按钮收起状态下显示的取色图标
     */
    val colorFilterIcon: Drawable = context.getDrawable(R.drawable.ic_main_btn_color_filter)!!

    /**
     * 取色子按钮中彩色按钮的图标
     */
    val colorfulButtonIcon: Drawable =
        context.getDrawable(R.drawable.ic_sub_btn_colorful)!!

    /**
     * 彩色子按钮裁剪为圆形后的bitmap
     */
    var colorfulButtonCircleBitmap: Bitmap? = null

    /**
     * 主按钮View
     */
    lateinit var mainBtnView: MainButtonContainerView

    /**
     * 低端机主按钮及背景View
     */
    lateinit var lowEndDeviceMainBtnAndBgView: LowEndDeviceMainBtnAndBg

    /**
     * 低端机几个子按钮及背景的View
     */
    lateinit var lowEndDeviceSubBtnsAndBgView: LowEndDeviceSubBtnsAndBg

    /**
     * 取色栏的按钮容器（主按钮和子按钮）
     */
    lateinit var btnsView: ButtonsContainerView
        /**
         * Assigned only in init and only when isLevelAOrAPlus is true; on the other path it stays
         * uninitialized, and reading it throws.
         */
        private set

    /**
     * 取色栏的背景（高斯模糊背景）
     */
    lateinit var bgView: BackgroundContainerView
        /**
         * Like btnsView, this exists only on the isLevelAOrAPlus path. The colorFilterBgBlur
         * setter writes to it without checking the flag, so that setter belongs to this path only.
         */
        private set

    /**
     * Taken from btnsView in init. On the isLevelAOrAPlus path it receives the sub-button blur,
     * the hover scale updates and the redraw requests.
     */
    internal lateinit var subBtnsView: SubButtonsContainerView

    /**
     * 上次点击或者滑过的子按钮的下标。
     */
    var lastSelectedSubButtonIndex: Int = -1

    /**
     * 上次按下时的X坐标
     */
    private var scrollStartX = 0f

    /**
     * 上次按下时的Y坐标
     */
    private var scrollStartY = 0f

    /**
     * 是否是UI从左向右显示
     */
    var isLTR = true
        /**
         * Read by the centre-X and position helpers. Changing it through setUseLTRLayout does not
         * move buttons that are already positioned, so initSubButtonsPositionProperties has to run
         * afterwards for targetCenterX to follow the new direction.
         */
        private set

    /**
     * 当前取色栏容器的整体状态
     */
    var currentColorFilterState = ColorFilterState.COLLAPSED

    /**
     * 内容区域中心点Y值
     */
    val contentCenterY: Float
        get() = contentTop + containerHeight / 2f

    /**
     * Left edge of the content box in this view's own coordinates. Sub-button target centres are
     * offsets from this edge.
     */
    val contentLeft: Float
        get() = paddingLeft.toFloat()

    /**
     * Right edge of the content box; in LTR the main button sits flush against it, see
     * getMainButtonCenterX.
     */
    val contentRight: Float
        get() = width - paddingRight.toFloat()

    /**
     * 内容区域的顶部
     */
    private val contentTop: Int
        get() = paddingTop

    /**
     * 当前是展开状态还是收起状态的监听
     */
    private var onMainBtnClickedListener: OnMainButtonClickedListener? = null

    /**
     * 点击子按钮的监听
     */
    private var onSubButtonClickListener: OnSubButtonClickListener? = null

    /**
     * Notified at the end of setSubButtonColors, after the list, the positions and the
     * expand/collapse animations have been rebuilt.
     */
    internal var onSubButtonColorsUpdateListener: OnSubButtonColorsUpdateListener? = null

    /**
     * 取色栏的整体宽度
     */
    var colorFilterTotalWidth = 0f

    /**
     * 取色栏高度，也是收起时的初始宽度
     */
    val colorFilterHeight =
        resources.getDimensionPixelSize(R.dimen.color_filter_height)

    /**
     * 取色栏容器宽度
     */
    var currentColorFilterWidth = colorFilterHeight

    /**
     * 取色栏与搜索框之间的空隙
     */
    val colorFilterSearchBoxGapWidth =
        resources.getDimensionPixelSize(R.dimen.color_filter_search_box_gap_width)

    /**
     * 取色栏子按钮子区域和主按钮之间的gap
     */
    private val subAreaMainBtnGapWidth =
        resources.getDimensionPixelSize(R.dimen.color_filter_sub_area_main_btn_gap_width)

    /**
     * 取色栏主按钮半径
     */
    var mainButtonRadius: Float = colorFilterHeight / 2f

    /**
     * 取色子按钮半径
     */
    var subButtonRadius: Float =
        resources.getDimensionPixelSize(R.dimen.color_filter_sub_btn_size) / 2f

    /**
     * 子按钮可交互的宽度（包括了按钮和间隔区）
     */
    var subBtnInteractiveWidth: Int =
        resources.getDimensionPixelSize(R.dimen.color_filter_sub_btn_interactive_area_width)

    /**
     * 子按钮可交互的高度
     */
    var subBtnInteractiveHeight: Int =
        resources.getDimensionPixelSize(R.dimen.color_filter_sub_btn_interactive_area_height)

    /**
     * 取色栏容器高度
     */
    private val containerHeight =
        resources.getDimensionPixelSize(R.dimen.color_filter_container_view_height)

    /**
     * 是否启用取色栏
     */
    var colorFilterEnabled: Boolean = FeatureOption.isSupportColorFilter()

    /**
     * 按下主按钮时为true，抬起时执行展开或收起
     */
    private var hasClickedMainButton = false

    /**
     * Last blur radius handed to subBtnsView by setSubButtonsBlur. It starts at 50, the same value
     * resetToCollapseState applies.
     */
    private var subButtonsBlur = 50f

    /**
     * Blurs the bar as a whole. Below level A the value is only stored, which also means the
     * setter never touches btnsView, a view that does not exist on that path.
     */
    var colorFilterBlur = 50f
        set(blur) {
            field = blur
            if (LauncherAnimConfig.isLevelAOrAPlus) {
                // With the system material blur switch on at level A+, only btnsView is blurred,
                // with CLAMP edges; otherwise the whole container gets a DECAL blur. A value of
                // zero or less removes the render effect instead of creating a zero-radius blur.
                if (LauncherAnimConfig.isLevelAPlus && OplusBlurProperties.sysMaterialBlurSwitchEnable) {
                    val effect = if (blur > 0f) RenderEffect.createBlurEffect(blur, blur, Shader.TileMode.CLAMP) else null
                    btnsView.setRenderEffect(effect)
                } else {
                    val effect = if (blur > 0f) RenderEffect.createBlurEffect(blur, blur, Shader.TileMode.DECAL) else null
                    setRenderEffect(effect)
                }
            }
        }

    var colorFilterBgBlur = 0f
        set(blur) {
            field = blur
            // The value is passed on unchanged as a progress for bgView; no render effect is built
            // here.
            OplusBlurProperties.setBlurProgress(bgView, blur)
        }

    /**
     * Touch slop in pixels. handleActionMove compares it with the straight-line distance from the
     * ACTION_DOWN point, so with a slop of 8 a move of (6, 6) gives about 8.49 and starts a drag.
     */
    private val scrollThreshold: Int = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * Set from the first move past scrollThreshold in the expanded state until ACTION_UP or
     * ACTION_CANCEL. While it is set, the parent is asked not to intercept.
     */
    private var isScrolling = false

    /**
     * Sub button hit at ACTION_DOWN; it is applied on ACTION_UP only if no drag happened, and -1
     * means none.
     */
    private var clickedSubButtonIndex = -1

    /**
     * Sub button under the finger during a drag; -1 otherwise.
     */
    private var scrolledSubButtonIndex = -1

    /**
     * 当前悬停在哪个按钮上
     * -1: 主按钮
     * 0及以上: 子按钮索引
     * -2: 无悬停
     */
    var hoveredButtonIndex = HOVERED_INDEX_NONE
        /**
         * Changed only by onHoverEvent. While it is not -2, invalidateKeyboardSelection returns
         * early, so mouse hover visuals take precedence over the keyboard focus ring.
         */
        private set

    /**
     * 正在被移除的子按钮信息列表
     */
    val removingSubButtonInfoList: MutableList<SubButtonInfo> = ArrayList()

    companion object {
        private const val TAG = "OplusColorFilterContainerView"

        const val SUB_BUTTON_DROP_SHADOW_BLUR_RADIUS = 20.0f

        /**
         * 子按钮显示的阈值
         */
        private const val VISIBLE_ALPHA = 0.1f

        // 低端机子按钮显示进度超过该值后才可点击
        private const val LOW_END_DEVICE_SUB_BUTTON_CLICKABLE_PROGRESS_THRESHOLD: Float = 0.2f

        // 高端机展开宽度进度超过该值后子按钮才可点击
        private const val HIGH_END_DEVICE_SUB_BUTTON_CLICKABLE_PROGRESS_THRESHOLD: Float = 0.90f

        // no hover
        private const val HOVERED_INDEX_NONE = -2

        private const val SHADOW_COLOR_VALUE = 0x0A000000
    }

    /**
     * Scale spring for the whole container on hover. It is created lazily on the first scale
     * change and dropped in onDetachedFromWindow.
     */
    private var mSpringScale: COUISpringAnimation? = null
    /**
     * Target of the last hover scale request. Because it starts at 1.0, a hover change that also
     * wants 1.0 is ignored and builds no spring.
     */
    private var mTargetScale = 1.0f

    /**
     * Supplies the colour list that setup passes to setSubButtonColors.
     */
    val colorFilterHelper = ColorFilterHelper()

    /** 取色数据未加载完成时显示的提示 */
    private var appDataNotLoadedToast: Toast? = null

    /**
     * 应用取色数据是否已加载完成
     */
    @Volatile
    var appDataLoaded = false

    /**
     * 取色数据加载监听: the load state and, once the icons are parsed, the sub buttons' colours
     */
    private val colorDataLoadListener = ColorDataLoadListener(this)

    /**
     * 取色栏动画管理类
     */
    val animManager = ColorFilterAnimManager(this)

    /**
     * 子按钮列表，各子按钮对应的数据信息
     */
    val subButtonInfoList = animManager.subButtonInfoList

    /**
     * Keyboard cursor: 0 to size-1 are sub buttons, subButtonInfoList.size is the main button, and
     * -1 means the view has lost focus. With 7 sub buttons, 7 selects the main button.
     */
    var keyboardSelectedIndex: Int = 0
        private set

    /**
     * Handed to the child views in init, so they all draw the same hover and focus shadow. The
     * stroke colour itself is transparent; what shows is the shadow layer around the circle being
     * drawn.
     */
    private val shadowPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.TRANSPARENT
        strokeWidth = 18f
        setShadowLayer(18f, 0f, 0f, SHADOW_COLOR_VALUE)
    }

    // 键盘焦点边框画笔
    private val focusBorderPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // This one Paint instance is handed to the main button view or to the low-end sub view in
        // init, so changing it here changes their focus rings as well.
        style = Paint.Style.STROKE
        color = context.getColor(R.color.focus_frame_color_dark_wallpaper)
        // The stroke width also sets the ring offset in onDraw: the ring is drawn half this width
        // outside the main button radius.
        strokeWidth =
            resources.getDimensionPixelSize(R.dimen.focus_stroke_width).toFloat()
    }

    /**
     * Assigned after initAccessibility runs in init. Code reached from init therefore checks
     * isInitialized before using it.
     */
    private lateinit var accessibilityHelper: ColorFilterAccessibilityHelper

    /**
     * Page-indicator hook: when a colour page becomes active, the highlighted sub button follows
     * it. Nothing happens until some button has been selected (-1 means none), and
     * needSwitchColorPage is false, so the listener is not called back for the page that is
     * already showing.
     */
    override fun setActiveMarker(activePage: Int) {
        LogUtils.d(TAG, "setActiveMarker activePage $activePage")
        if (lastSelectedSubButtonIndex != -1) {
            setSelectedSubButtonIndex(activePage, true, false, true, true)
        }
    }

    /**
     * Only logged; nothing in the bar depends on the scroll position.
     */
    override fun setScroll(currentScroll: Int, totalScroll: Int) {
        LogUtils.d(
            TAG,
            "setScroll currentScroll $currentScroll totalScroll $totalScroll"
        )
    }

    /**
     * Only logged; the number of sub buttons comes from setSubButtonColors, not from the marker
     * count.
     */
    override fun setMarkersCount(numMarkers: Int) {
        LogUtils.d(TAG, "setMarkersCount numMarkers $numMarkers")
    }

    /**
     * Exactly one pair of children is created, chosen by isLevelAOrAPlus. The lateinit properties
     * of the other pair stay unset for the life of the view.
     */
    init {
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            bgView = BackgroundContainerView(this, context)
            btnsView = ButtonsContainerView(this, context)
            // subBtnsView and mainBtnView are references into btnsView, not separate children of
            // this container.
            subBtnsView = btnsView.subBtnsView
            mainBtnView = btnsView.mainBtnView
            // 取色栏的高斯模糊背景
            addView(bgView)
            // 取色栏的按钮
            addView(btnsView)
        } else {
            lowEndDeviceMainBtnAndBgView = LowEndDeviceMainBtnAndBg(this, context)
            lowEndDeviceSubBtnsAndBgView = LowEndDeviceSubBtnsAndBg(this, context)

            addView(lowEndDeviceMainBtnAndBgView)
            addView(lowEndDeviceSubBtnsAndBgView)
        }

        // The circle bitmap is made here, and made again in onAttachedToWindow if a detach has
        // recycled it.
        prepareColorfulButtonCircleBitmap()
        // Runs before accessibilityHelper is assigned, so updateAccessibilityState skips
        // invalidateRoot this time.
        initAccessibility()

        // 无障碍虚拟节点辅助
        accessibilityHelper = ColorFilterAccessibilityHelper(this)
        // From here on, accessibility queries for this view go through the helper.
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper)

        setFocusable(true)
        // 关闭系统默认焦点高亮，焦点效果由自绘边框实现
        setDefaultFocusHighlightEnabled(false)
        // 必须调用此方法，ViewGroup才会执行onDraw()
        setWillNotDraw(false)

        // 关闭暗黑强制反转
        setForceDarkAllowed(false)

        // Both paints are the ones created above, so the children draw shadows and focus rings
        // with the same settings. The main button view is made non-focusable, so keyboard focus
        // lands on this container, which tracks the cursor in keyboardSelectedIndex.
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            // 高端机模式：View 自绘制
            mainBtnView.setFocusable(false)
            mainBtnView.focusBorderPaint = focusBorderPaint
            mainBtnView.shadowPaint = shadowPaint
            subBtnsView.shadowPaint = shadowPaint
        } else {
            lowEndDeviceSubBtnsAndBgView.setFocusBorderPaint(focusBorderPaint)
            lowEndDeviceSubBtnsAndBgView.setShadowPaint(shadowPaint)
        }
    }

    /**
     * 取色栏主按钮的中心点X值
     */
    fun getMainButtonCenterX(): Float {
        // In LTR the main button sits at the right end of the content, in RTL at the left end.
        // With width 420, padding 10 on each side and radius 20, LTR gives 410 - 20 = 390 and RTL
        // gives 10 + 20 = 30.
        return if (isLTR) {
            contentRight - mainButtonRadius
        } else {
            contentLeft + mainButtonRadius
        }
    }

    /**
     * Uses half the full height, while touch handling and drawing use contentCenterY (paddingTop +
     * containerHeight / 2). The two values agree only when paddingTop equals paddingBottom.
     */
    fun getMainButtonCenterY(): Float {
        return (height / 2).toFloat()
    }

    /**
     * The main button's width equals the bar height, so it is a circle of diameter
     * colorFilterHeight.
     */
    fun getMainBtnWidth(): Int {
        return colorFilterHeight
    }

    /**
     * 获取子按钮的中心点Y值
     */
    fun getSubButtonCenterY(): Float {
        return getMainButtonCenterY()
    }

    // 获取子按钮中心X坐标
    fun getSubButtonCenterX(index: Int): Float {
        // Out-of-range indices return 0 instead of throwing.
        if (index < 0 || index >= subButtonInfoList.size)
            return 0f

        val subButtonInfo = subButtonInfoList[index]
        val mainBtnCenterX = getMainButtonCenterX()

        // On the animated path the centre follows curXDistToMainBtn, measured from the main button
        // toward the sub-button side, so it tracks the expand animation. The low-end path has no
        // per-button motion and uses the fixed targetCenterX.
        return when (LauncherAnimConfig.isLevelAOrAPlus) {
            true -> if (isLTR)
                mainBtnCenterX - subButtonInfo.curXDistToMainBtn
            else
                mainBtnCenterX + subButtonInfo.curXDistToMainBtn
            false -> contentLeft + subButtonInfo.targetCenterX
        }
    }

    // 按目标位置计算的子按钮中心X坐标
    private fun getSubButtonCenterX(subButtonInfo: SubButtonInfo): Float {
        // Final, fully expanded position. Every hit test uses this one, not the animated position
        // from the public overload.
        return contentLeft + subButtonInfo.targetCenterX
    }

    /**
     * 设置选中的子按钮下标
     */
    fun setSelectedSubButtonIndex(
        index: Int,
        needAnimation: Boolean = true,
        needSwitchColorPage: Boolean = true,
        needPageSwitchAnim: Boolean = true,
        setWhenIndexChanged: Boolean = true,
        isEnterColorMode: Boolean = false
    ) {
        // Indices outside the list are ignored, so -1 cannot be used here to clear the selection;
        // clearSubButtonsSelectionState does that.
        if (index !in subButtonInfoList.indices) return

        // With setWhenIndexChanged true, reselecting the current button does nothing: no
        // animation, vibration or listener call. onKeyDown does its own equality check and passes
        // false.
        if (setWhenIndexChanged && index == lastSelectedSubButtonIndex) return

        LogUtils.d(
            TAG,
            "setSelectedSubButtonIndex: " +
                    "needAnimation = $needAnimation, needSwitchColorPage = $needSwitchColorPage, " +
                    "needPageSwitchAnim = $needPageSwitchAnim, "
        )
        // 更新所有子按钮的选中状态
        subButtonInfoList.forEachIndexed { i, subButtonInfo ->
            subButtonInfo.isSelected = index == i
        }

        // 执行缩放动画或直接设置缩放值
        if (needAnimation) {
            // While a select animation is still running, several buttons may be partly enlarged.
            // The set is therefore cancelled and rebuilt with an unselect animation for every
            // other button above scale 1, not just for the previous selection.
            if (animManager.selectSubButtonAnimSet.isRunning) {
                animManager.selectSubButtonAnimSet.cancelAnimations()
                animManager.selectSubButtonAnimSet = ResizeSpringAnimationSet()
                subButtonInfoList.forEachIndexed { i, subButtonInfo ->
                    if (i != index && subButtonInfo.currentScale > 1.0f) {
                        animManager.createSubButtonUnselectAnim(i)
                    }
                }
                animManager.createSubButtonSelectAnim(index)
                animManager.selectSubButtonAnimSet.startAnimations()
            } else {
                // Idle case: only the previous selection, if there is one, needs to shrink back.
                animManager.selectSubButtonAnimSet = ResizeSpringAnimationSet()
                // 为上个选中按钮创建取消选中动画
                if (lastSelectedSubButtonIndex != -1) {
                    animManager.createSubButtonUnselectAnim(lastSelectedSubButtonIndex)
                }
                animManager.createSubButtonSelectAnim(index)
                animManager.selectSubButtonAnimSet.startAnimations()
            }
            VibrationUtils.vibrate(mContext, 0)
        } else {
            // Without animation, the end values are written directly: 1 and 0 for the old button,
            // 1.5 and 255 for the new one.
            if (lastSelectedSubButtonIndex != -1
                && lastSelectedSubButtonIndex < subButtonInfoList.size
            ) {
                subButtonInfoList[lastSelectedSubButtonIndex].currentScale = 1f
                subButtonInfoList[lastSelectedSubButtonIndex].currentBlowAlpha = 0f
            }
            subButtonInfoList[index].currentScale = 1.5f
            subButtonInfoList[index].currentBlowAlpha = 255f
            if (LauncherAnimConfig.isLevelAOrAPlus) {
                subBtnsView.invalidate()
            } else {
                lowEndDeviceSubBtnsAndBgView.invalidate()
            }
        }
        // Updated before the listener call, so a listener that reads lastSelectedSubButtonIndex
        // already sees the new index.
        lastSelectedSubButtonIndex = index
        // Under touch exploration, the content-changed event and the relayout let the
        // accessibility tree pick up the new selection.
        if (AccessibilityManagerCompat.isTouchExplorationEnabled(context)) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)

            invalidate()
            requestLayout()
        }
        // 通知回调
        if (needSwitchColorPage) {
            // The colour is read from the list at the given index, so the listener receives the
            // index and its matching colour together.
            val color = subButtonInfoList[index].color
            onSubButtonClickListener?.onSubButtonClick(index, color, needPageSwitchAnim, isEnterColorMode)
        }
    }

    //region UI Draw
    //第一步：onMeasure测量自身大小和子View的大小
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 固定容器高度为配置值
        val containerHeightSpec = MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.EXACTLY)

        // 1. 测量背景容器
        val contentWidth = when {
            // The width follows currentColorFilterWidth, which only this method reads. Whatever
            // changes that value must call requestLayout for the bar to resize.
            LauncherAnimConfig.isLevelAOrAPlus -> {
                // 动态背景宽度，根据用户操作变化
                currentColorFilterWidth
            }

            // 低端机使用完整宽度
            else -> {
                // The low-end path always measures the full width. Its collapsed and expanded
                // looks differ only in the alpha of the two children, as resetToCollapseState and
                // resetToExpandState show.
                colorFilterTotalWidth.toInt()
            }
        }
        // Both children get the same exact size, because they are laid out on top of each other.
        val contentWidthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY)
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            // 测量背景容器和按钮容器
            bgView.measure(contentWidthSpec, containerHeightSpec)
            btnsView.measure(contentWidthSpec, containerHeightSpec)
        } else {
            lowEndDeviceMainBtnAndBgView.measure(contentWidthSpec, containerHeightSpec)
            lowEndDeviceSubBtnsAndBgView.measure(contentWidthSpec, containerHeightSpec)
        }

        // 2. 设置自身测量尺寸（宽度=背景宽度+左右padding，高度=containerHeight+上下padding）
        val measuredWidth = addHorizontalPadding(contentWidth)
        // Example: containerHeight 56 with padding 8 at top and bottom measures 72 high; a content
        // width of 400 with padding 10 on each side measures 420 wide.
        val measuredHeight = getContainerHeightWithPadding()
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * 计算自身的左右边距
     */
    private fun getHorizontalPadding(): Int {
        return paddingLeft + paddingRight
    }

    /**
     * 宽度加上左右边距
     */
    private fun addHorizontalPadding(clipWidth: Int): Int {
        return clipWidth + getHorizontalPadding()
    }

    /**
     * 计算容器的上下边距
     */
    private fun getVerticalPadding(): Int {
        return paddingTop + paddingBottom
    }

    /**
     * 计算容器的高度
     */
    private fun getContainerHeightWithPadding(): Int {
        return containerHeight + getVerticalPadding()
    }

    /**
     * onLayout确定子View的位置
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are placed at the content origin with their measured size, so child-local (0,
        // 0) is (paddingLeft, paddingTop) here. handleActionDown relies on this when it subtracts
        // the padding.
        val contentLeft = paddingLeft
        val contentTop = this.contentTop

        // bgView was added first, so it is drawn beneath btnsView.
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            // 1. 布局背景容器
            bgView.layout(
                contentLeft,
                contentTop,
                contentLeft + bgView.measuredWidth,
                contentTop + bgView.measuredHeight
            )

            // 2. 布局按钮容器（与背景容器重叠，共享坐标系）
            btnsView.layout(
                contentLeft,
                contentTop,
                contentLeft + btnsView.measuredWidth,
                contentTop + btnsView.measuredHeight
            )
        } else {
            lowEndDeviceMainBtnAndBgView.layout(
                contentLeft,
                contentTop,
                contentLeft + lowEndDeviceMainBtnAndBgView.measuredWidth,
                contentTop + lowEndDeviceMainBtnAndBgView.measuredHeight
            )

            // 2. 布局按钮容器（与背景容器重叠，共享坐标系）
            lowEndDeviceSubBtnsAndBgView.layout(
                contentLeft,
                contentTop,
                contentLeft + lowEndDeviceSubBtnsAndBgView.measuredWidth,
                contentTop + lowEndDeviceSubBtnsAndBgView.measuredHeight
            )
        }
    }
    //endregion

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn here in the expanded state; only the collapsed main button gets a
        // shadow or a focus ring.
        super.onDraw(canvas)
        val mainButtonCenterX = getMainButtonCenterX()
        val mainButtonCenterY = contentCenterY
        if (currentColorFilterState == ColorFilterState.COLLAPSED) {
            // A mouse hover on the main button draws only the shadow.
            if (hoveredButtonIndex == -1) {
                canvas.drawCircle(mainButtonCenterX, mainButtonCenterY, mainButtonRadius, shadowPaint)
            } else if (hasFocus() && keyboardSelectedIndex == subButtonInfoList.size
                && hoveredButtonIndex == HOVERED_INDEX_NONE
            ) {
                // 键盘焦点在主按钮上：绘制阴影和焦点边框
                val focusRadius = focusBorderPaint.strokeWidth / 2 + mainButtonRadius
                // The focus ring is centred on its stroke. With stroke width 4 and radius 20 it is
                // drawn at 22, so the stroke covers 20 to 24 and touches the button's edge without
                // overlapping it.
                canvas.drawCircle(mainButtonCenterX, mainButtonCenterY, mainButtonRadius, shadowPaint)
                canvas.drawCircle(mainButtonCenterX, mainButtonCenterY, focusRadius, focusBorderPaint)
            }
        }
    }

    /**
     * Returns -1 for the main button, a sub-button index, or -2 for nothing. The main-button test
     * uses its bounding square, not the circle, and runs first, so a point inside both areas
     * counts as the main button.
     */
    fun getHoveredButtonIndex(
        x: Float,
        y: Float,
        mainButtonCenterX: Float,
        mainButtonCenterY: Float
    ): Int {
        // Uses colorFilterHeight / 2 rather than the mainButtonRadius property, so changing that
        // property does not move the hit area.
        val mainButtonRadius = colorFilterHeight / 2f

        // 检查主按钮区域
        if (x >= mainButtonCenterX - mainButtonRadius &&
            x <= mainButtonCenterX + mainButtonRadius &&
            y >= mainButtonCenterY - mainButtonRadius &&
            y <= mainButtonCenterY + mainButtonRadius
        ) {
            return -1
        }

        // 检查子按钮区域
        if (currentColorFilterState == ColorFilterState.EXPANDED && isSubButtonClickable()) {
            // Sub buttons count only once the bar is expanded and past the clickable progress.
            // They are tested at their final target centres, and the first match in list order
            // wins.
            subButtonInfoList.forEachIndexed { index, subButtonInfo ->
                val subButtonCenterX = getSubButtonCenterX(subButtonInfo)

                val halfWidth = subBtnInteractiveWidth / 2f
                val halfHeight = subBtnInteractiveHeight / 2f

                if (x >= subButtonCenterX - halfWidth &&
                    x <= subButtonCenterX + halfWidth &&
                    y >= mainButtonCenterY - halfHeight &&
                    y <= mainButtonCenterY + halfHeight
                ) {
                    return index
                }
            }
        }
        return -2
    }

    /**
     * 收起态悬停主按钮时更新整体缩放动画
     */
    private fun updateHoverScale() {
        // Only the collapsed bar grows on hover, to 1.2; every other combination targets 1.
        val targetScale =
            if (currentColorFilterState == ColorFilterState.COLLAPSED && hoveredButtonIndex == -1) 1.2f else 1f
        // Hover moves that keep the same target are ignored, so the spring is not re-targeted on
        // every event.
        if (mTargetScale == targetScale) return

        mTargetScale = targetScale
        val springScale = mSpringScale
        // The first change builds the animation; later changes go to the stored instance.
        if (springScale == null) {
            mSpringScale = getScaleSpringAnimation(this, floatPropertyScale, targetScale)
        } else {
            springScale.p(targetScale)
        }
    }

    /**
     * Builds a spring on the given property for the given view, heading to endVal, from
     * SpringForces.withBounceAndResponse with bounce 0 and response 0.3.
     */
    private fun getScaleSpringAnimation(
        widget: View,
        property: FloatPropertyCompat<View>,
        endVal: Float
    ): COUISpringAnimation {
        val animation = COUISpringAnimation(widget, property, endVal)
        val spring: COUISpringForce =
            SpringForces.withBounceAndResponse(0f, 0.3f).apply {
                this.i = (endVal) // 目标缩放值
            }
        animation.A = spring
        animation.k(0.001f)
        animation.m(property.getValue(widget))

        return animation
    }

    // 缩放属性，同时作用于X和Y
    private val floatPropertyScale: FloatPropertyCompat<View> =
        object : FloatPropertyCompat<View>("scale") {
            // Reads only scaleX. Because setValue writes both axes, X and Y stay equal as long as
            // nothing else scales the view.
            override fun getValue(target: View): Float = target.scaleX

            override fun setValue(target: View, value: Float) {
                target.scaleX = value
                target.scaleY = value
            }
        }

    /**
     * 主按钮点击
     */
    fun handleMainButtonClicked() {
        // Until the colour data has loaded, a click changes no state; one of two toasts shows
        // instead.
        if (appDataLoaded) {
            if (currentColorFilterState == ColorFilterState.COLLAPSED) {
                changeStateAndRunExpandAnim(true)
                // Statistics are recorded only for expanding, not for collapsing.
                DrawerStatisticsManager.instance.onColorClick()
            } else if (currentColorFilterState == ColorFilterState.EXPANDED) {
                changeStateAndRunCollapseAnim(true)
            }
        } else {
            // When the theme does not support the feature, a new toast is created on every click.
            // The data-not-ready toast is created once and reused, so repeated taps show the same
            // Toast object.
            if (!FeatureOption.isSupportColorFilterForTheme()
            ) {
                // 当前主题不支持取色时，无障碍播报提示
                announceForAccessibility(context.getString(R.string.drawer_color_disable_msg))
                Toast.makeText(
                    context,
                    context.getString(R.string.color_filter_theme_not_support),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                if (appDataNotLoadedToast == null) {
                    appDataNotLoadedToast = Toast.makeText(
                        context,
                        context.getString(R.string.color_filter_data_not_ready),
                        Toast.LENGTH_SHORT
                    )
                }
                appDataNotLoadedToast?.setDuration(Toast.LENGTH_SHORT)
                appDataNotLoadedToast?.show()
            }
        }
    }

    /**
     * 执行展开动画并切换到取色器模式
     */
    fun changeStateAndRunExpandAnim(needEnterColorMode: Boolean) {
        // 切换到取色器模式
        currentColorFilterState = ColorFilterState.EXPANDED

        // The state was set just above, so the accessibility update already sees EXPANDED.
        if (AccessibilityManagerCompat.isTouchExplorationEnabled(context)) {
            updateAccessibilityState()
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
        }
        // 键盘焦点操作
        if (hasFocus()) {
            // With focus, the cursor starts on the first sub button; without focus, it is parked
            // on the main-button index, subButtonInfoList.size.
            keyboardSelectedIndex = 0
        } else {
            keyboardSelectedIndex = subButtonInfoList.size
        }
        // This is a no-op while the mouse hovers a button. After it, the expand itself is handed
        // to onExpandStart.
        invalidateKeyboardSelection()
        // 通知监听器
        onMainBtnClickedListener?.onExpandStart(needEnterColorMode)
    }

    /**
     * 执行收缩动画并关闭取色器模式
     */
    fun changeStateAndRunCollapseAnim(needExitColorMode: Boolean) {
        // 切换到正常模式
        currentColorFilterState = ColorFilterState.COLLAPSED
        // 立刻停止正在运行的动画
        cancelSubButtonsAnimations()

        if (AccessibilityManagerCompat.isTouchExplorationEnabled(context)) {
            updateAccessibilityState()
        }
        // The keyboard cursor returns to the main button, the only button of the collapsed bar.
        keyboardSelectedIndex = subButtonInfoList.size
        invalidateKeyboardSelection()
        // 通知监听器
        onMainBtnClickedListener?.onCollapseStart(needExitColorMode)
    }

    /**
     * 仅切换到收起状态，不回调监听器
     */
    fun changeStateToCollapsedWithoutCallback() {
        // Same state changes as changeStateAndRunCollapseAnim, without the listener call.
        // updateAccessibilityState returns early unless touch exploration is on, so calling it
        // without a check changes nothing in that case.
        currentColorFilterState = ColorFilterState.COLLAPSED
        cancelSubButtonsAnimations()
        updateAccessibilityState()
        keyboardSelectedIndex = subButtonInfoList.size
        invalidateKeyboardSelection()
    }

    /**
     * Selection animations are cancelled where they stand, but a running colour update is skipped
     * to its end so colours are not left halfway.
     */
    private fun cancelSubButtonsAnimations() {
        if (animManager.selectSubButtonAnimSet.isRunning) {
            animManager.selectSubButtonAnimSet.cancelAnimations()
        }
        if (animManager.colorUpdateAnimSet.isRunning) {
            animManager.colorUpdateAnimSet.skipToEnd()
        }
    }

    /**
     * Restores every button to the values the non-animated path of setSelectedSubButtonIndex gives
     * a deselected button. It does not redraw; callers invalidate if they need to.
     */
    fun clearSubButtonsSelectionState() {
        subButtonInfoList.forEach { info ->
            info.isSelected = false
            info.currentScale = 1.0f
            info.currentBlowAlpha = 0.0f
        }
        lastSelectedSubButtonIndex = -1
    }

    /**
     * Coordinates are in this view's space, and the main-button centre uses contentCenterY.
     * Actions other than the four handled ones are consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        val mainButtonCenterX = getMainButtonCenterX()
        val mainButtonCenterY = contentCenterY

        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                handleActionDown(x, y, mainButtonCenterX, mainButtonCenterY)
            }

            MotionEvent.ACTION_MOVE -> {
                handleActionMove(x, y, mainButtonCenterX, mainButtonCenterY)
            }

            MotionEvent.ACTION_UP -> {
                handleActionUp(x, y, mainButtonCenterX, mainButtonCenterY)
            }

            MotionEvent.ACTION_CANCEL -> {
                handleActionCancel(x, y, mainButtonCenterX, mainButtonCenterY)
            }

            else -> true
        }
    }

    /**
     * 判断子按钮是否可点击（百分比动画达到一定值）
     */
    private fun isSubButtonClickable(): Boolean {
        // Sub buttons cannot be hit while the bar is still opening. On the animated path the width
        // animation's progress must exceed 0.9; on the low-end path the alpha progress must exceed
        // 0.2. Both values come from the animation manager, looked up by a name key.
        return if (LauncherAnimConfig.isLevelAOrAPlus) {
            animManager.getProgressOrDefault("width") > HIGH_END_DEVICE_SUB_BUTTON_CLICKABLE_PROGRESS_THRESHOLD
        } else {
            animManager.getProgressOrDefault("subBtnsAndBgViewAlpha") > LOW_END_DEVICE_SUB_BUTTON_CLICKABLE_PROGRESS_THRESHOLD
        }
    }

    private fun handleActionDown(
        x: Float,
        y: Float,
        mainButtonCenterX: Float,
        mainButtonCenterY: Float
    ): Boolean {
        // Per-gesture state is cleared on every down, so leftovers from an earlier gesture, such
        // as clickedSubButtonIndex after a drag, never carry over.
        hasClickedMainButton = false
        isScrolling = false
        scrolledSubButtonIndex = -1
        clickedSubButtonIndex = -1
        scrollStartX = x
        scrollStartY = y

        // 检查是否点击了主按钮
        val mainButtonRadius = colorFilterHeight / 2f
        val mainButtonRectLeft = mainButtonCenterX - mainButtonRadius
        val mainButtonRectTop = mainButtonCenterY - mainButtonRadius
        val mainButtonRectRight = mainButtonCenterX + mainButtonRadius
        val mainButtonRectBottom = mainButtonCenterY + mainButtonRadius
        // The main-button hit uses its bounding square, and the click fires on ACTION_UP. A strip
        // subAreaMainBtnGapWidth wide just left of the square is refused by returning false, which
        // ends this view's part in the gesture. With a left edge of 360 and a gap of 10, x in
        // [350, 360) falls there. The strip is always on the left, whatever isLTR is.
        if (x >= mainButtonRectLeft &&
            x <= mainButtonRectRight &&
            y >= mainButtonRectTop &&
            y <= mainButtonRectBottom
        ) {
            hasClickedMainButton = true
            invalidate()
            return true
        } else if (x >= mainButtonRectLeft - subAreaMainBtnGapWidth &&
            x < mainButtonRectLeft &&
            y >= mainButtonRectTop &&
            y <= mainButtonRectBottom
        ) {
            // 主按钮与子按钮区域之间的间隙不处理事件
            return false
        }

        // 检查是否点击了子按钮
        if (currentColorFilterState == ColorFilterState.EXPANDED && isSubButtonClickable()) {
            // A hit only records the index; the selection happens on ACTION_UP unless the gesture
            // turns into a drag.
            subButtonInfoList.forEachIndexed { index, subButtonInfo ->
                val subButtonCenterX = getSubButtonCenterX(subButtonInfo)

                val halfWidth: Float = subBtnInteractiveWidth / 2f
                val halfHeight: Float = subBtnInteractiveHeight / 2f

                if (x >= subButtonCenterX - halfWidth &&
                    x <= subButtonCenterX + halfWidth &&
                    y >= mainButtonCenterY - halfHeight &&
                    y <= mainButtonCenterY + halfHeight
                ) {
                    clickedSubButtonIndex = index
                    invalidate()
                    return true
                }
            }
        }

        // Past the button checks, the animated path consumes every down inside the view, including
        // those on the background.
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            // 高端机：非按钮区域（如背景区）也消费事件
            return true
        } else {
            // Low-end path: when collapsed, the down is consumed only if the main view reports the
            // point inside the bar, after the point is shifted into its coordinates by the
            // padding. When expanded, every down is consumed.
            return when (currentColorFilterState) {
                // 收缩状态时，仅在事件落在取色栏范围内时消费
                ColorFilterState.COLLAPSED -> {
                    lowEndDeviceMainBtnAndBgView?.let { mainBtnView ->
                        val localX = x - paddingLeft
                        val localY = y - paddingTop
                        mainBtnView.isEventWithinColorFilter(localX, localY)
                    } ?: false
                }
                // 展开状态时，消费取色栏区域事件，避免漏点到下层界面
                ColorFilterState.EXPANDED -> {
                    true
                }
            }
        }
    }

    private fun handleActionMove(
        x: Float,
        y: Float,
        mainButtonX: Float,
        mainButtonY: Float
    ): Boolean {
        // Distance is measured from the down point, not from the previous move, so once the finger
        // is past the slop every later move also counts.
        val dx: Float = x - scrollStartX
        val dy: Float = y - scrollStartY
        val distance = Math.hypot(dx.toDouble(), dy.toDouble()).toFloat()

        if (currentColorFilterState == ColorFilterState.EXPANDED
            && distance > scrollThreshold
        ) {
            if (!isScrolling) {
                isScrolling = true
                // 通知父View不要拦截事件
                parent?.requestDisallowInterceptTouchEvent(true)
            }

            // Each move over a sub button selects it with the default arguments: animated,
            // switching the colour page, and skipped if that button is already selected.
            if (getSubButtonIndexAtPosition(x, y, mainButtonX, mainButtonY) != -1) {
                isScrolling = true
                // 通知父View不要拦截事件
                parent?.requestDisallowInterceptTouchEvent(true)

                scrolledSubButtonIndex =
                    getSubButtonIndexAtPosition(x, y, mainButtonX, mainButtonY)
                setSelectedSubButtonIndex(scrolledSubButtonIndex)
            }
        }

        return true
    }

    /**
     * The main-button press fires on up without rechecking where the finger lifted.
     */
    private fun handleActionUp(x: Float, y: Float, mainButtonX: Float, mainButtonY: Float): Boolean {
        if (hasClickedMainButton) {
            handleMainButtonClicked()
            hasClickedMainButton = false
            invalidate()
            return true
        }

        if (currentColorFilterState == ColorFilterState.EXPANDED) {
            // A drag has already selected buttons as it went, so the tap index recorded at down is
            // not applied.
            if (isScrolling) {
                // 允许父View拦截事件
                parent?.requestDisallowInterceptTouchEvent(false)
                isScrolling = false
                scrolledSubButtonIndex = -1
                return true
            }

            if (clickedSubButtonIndex != -1) {
                setSelectedSubButtonIndex(clickedSubButtonIndex)
                clickedSubButtonIndex = -1
                invalidate()
            }
        }

        return true
    }

    private fun handleActionCancel(
        x: Float,
        y: Float,
        mainButtonX: Float,
        mainButtonY: Float
    ): Boolean {
        // Cancel drops any pending click of either kind and releases the parent if a drag was in
        // progress.
        if (isScrolling) {
            // 允许父View拦截事件
            parent?.requestDisallowInterceptTouchEvent(false)
            isScrolling = false
            scrolledSubButtonIndex = -1
        }

        hasClickedMainButton = false
        clickedSubButtonIndex = -1
        invalidate()

        return true
    }

    /**
     * Same rectangle test as getHoveredButtonIndex, but returns -1 both for no hit and for a bar
     * that is not yet clickable. The interactive size is read from the same resources the
     * subBtnInteractive fields start from, so later changes to those fields do not apply here.
     */
    private fun getSubButtonIndexAtPosition(
        x: Float,
        y: Float,
        mainButtonX: Float,
        mainButtonY: Float
    ): Int {
        if (currentColorFilterState != ColorFilterState.EXPANDED || !isSubButtonClickable()) {
            return -1
        }

        subButtonInfoList.forEachIndexed { index, subButtonInfo ->
            val subButtonCenterX = getSubButtonCenterX(subButtonInfo)
            val subBtnWidth =
                resources.getDimensionPixelSize(R.dimen.color_filter_sub_btn_interactive_area_width)
            val subBtnHeight =
                resources.getDimensionPixelSize(R.dimen.color_filter_sub_btn_interactive_area_height)

            val halfWidth = subBtnWidth / 2f
            val halfHeight = subBtnHeight / 2f

            if (x >= subButtonCenterX - halfWidth &&
                x <= subButtonCenterX + halfWidth &&
                y >= mainButtonY - halfHeight &&
                y <= mainButtonY + halfHeight
            ) {
                return index
            }
        }

        return -1
    }

    /**
     * Builds the round icon for the colourful sub button. The drawable is rendered at the button
     * diameter, then drawn with SRC_IN over a filled white circle, so only pixels inside the
     * circle remain. A radius of 12 gives 24x24 bitmaps; the size is truncated, so a radius of
     * 12.7 gives 25, and a diameter that truncates to 0 makes createBitmap throw.
     */
    private fun prepareColorfulButtonCircleBitmap() {
        // 1. 按子按钮直径确定尺寸
        val iconWidth = (subButtonRadius * 2).toInt()
        val iconHeight = (subButtonRadius * 2).toInt()
        // 2. 将 Drawable 渲染到 Bitmap
        val originalBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888)
        val originalCanvas = Canvas(originalBitmap)
        // 设置 Drawable 的边界为目标尺寸
        colorfulButtonIcon.setBounds(0, 0, iconWidth, iconHeight)
        colorfulButtonIcon.draw(originalCanvas)
        // 3. 创建圆形 Bitmap
        val circleBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888)
        val circleCanvas = Canvas(circleBitmap)
        // 4. 绘制白色圆形作为遮罩
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        circleCanvas.drawCircle(
            subButtonRadius,
            subButtonRadius,
            subButtonRadius,
            paint
        )
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // 5. 应用遮罩（只保留与圆形重叠的部分）
        circleCanvas.drawBitmap(originalBitmap, 0f, 0f, paint)
        // Assigned before the temporary bitmap is recycled; only the circle bitmap is kept.
        colorfulButtonCircleBitmap = circleBitmap
        // 清理原始bitmap
        originalBitmap.recycle()
    }

    /**
     * 更新无障碍状态
     */
    private fun updateAccessibilityState() {
        // Does nothing unless touch exploration is on, so callers need not check it themselves.
        if (!AccessibilityManagerCompat.isTouchExplorationEnabled(context)) {
            return
        }
        val isLevelAOrAPlus = LauncherAnimConfig.isLevelAOrAPlus
        // Expanded: the container is not a clickable node itself. Collapsed: on the animated path
        // the container acts as the main button, clickable and with its description; on the
        // low-end path it stays non-clickable.
        when (currentColorFilterState) {
            ColorFilterState.EXPANDED -> {
                setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES)
                setClickable(false)
                setContentDescription(null)
            }

            ColorFilterState.COLLAPSED -> {
                if (isLevelAOrAPlus) {
                    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES)
                    setClickable(true)
                    setContentDescription(resources.getString(R.string.drawer_color_main_btn_select_msg))
                } else {
                    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES)
                    setClickable(false)
                    setContentDescription(null)
                }
            }
        }
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
        // This guard is needed because initAccessibility calls this method from init before
        // accessibilityHelper is assigned.
        if (this::accessibilityHelper.isInitialized) {
            accessibilityHelper.invalidateRoot()
        }
    }

    /**
     * Turns mouse hover into changes of hoveredButtonIndex. Collapsed, only the container's own
     * scale reacts. Expanded, the main button view and the sub buttons get enter and leave
     * updates, with -2 passed when nothing is hovered.
     */
    override fun onHoverEvent(event: MotionEvent): Boolean {
        // 仅处理指针类输入源（如鼠标）
        if ((event.source and 0x00000002) == 0) {
            return super.onHoverEvent(event)
        }

        val hoverX = event.x
        val hoverY = event.y

        val mainButtonCenterX = getMainButtonCenterX()
        val mainButtonCenterY = contentCenterY

        when (event.action) {
            MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_HOVER_MOVE -> {
                val newIndex =
                    getHoveredButtonIndex(
                        hoverX,
                        hoverY,
                        mainButtonCenterX,
                        mainButtonCenterY
                    )
                // Work is done only when the hovered target changes, not on every move.
                if (newIndex != hoveredButtonIndex) {
                    val oldIndex = hoveredButtonIndex
                    hoveredButtonIndex = newIndex

                    if (currentColorFilterState == ColorFilterState.COLLAPSED) {
                        updateHoverScale()
                    } else if (currentColorFilterState == ColorFilterState.EXPANDED) {
                        // 离开主按钮
                        if (oldIndex == -1 && newIndex != -1) {
                            if (LauncherAnimConfig.isLevelAOrAPlus) {
                                mainBtnView.updateHoverScale(false)
                            } else {
                                lowEndDeviceSubBtnsAndBgView.updateMainButtonHoverScale(false)
                            }

                        } else if (oldIndex != -1 && newIndex == -1) {
                            // 悬浮到主按钮
                            if (LauncherAnimConfig.isLevelAOrAPlus) {
                                mainBtnView.updateHoverScale(true)
                            } else {
                                lowEndDeviceSubBtnsAndBgView.updateMainButtonHoverScale(true)
                            }

                        }
                        // Sub buttons receive the old and the new index on every change, and
                        // either can be -1 or -2 as well as a sub-button index.
                        if (LauncherAnimConfig.isLevelAOrAPlus) {
                            subBtnsView.updateSubButtonHoverScale(
                                oldIndex,
                                newIndex
                            )
                        } else {
                            lowEndDeviceSubBtnsAndBgView.updateSubButtonHoverScale(
                                oldIndex,
                                newIndex
                            )
                        }
                    }
                }
            }

            // The index is cleared before the visuals are reset, so updateHoverScale sees -2 and
            // targets scale 1.
            MotionEvent.ACTION_HOVER_EXIT -> {
                val oldIndex = hoveredButtonIndex
                hoveredButtonIndex = HOVERED_INDEX_NONE
                // 清除悬停效果
                if (currentColorFilterState == ColorFilterState.COLLAPSED) {
                    updateHoverScale()
                } else if (currentColorFilterState == ColorFilterState.EXPANDED) {
                    if (oldIndex == -1) {
                        if (LauncherAnimConfig.isLevelAOrAPlus) {
                            mainBtnView.updateHoverScale(false)
                        } else {
                            lowEndDeviceSubBtnsAndBgView.updateMainButtonHoverScale(false)
                        }
                    } else if (oldIndex in subButtonInfoList.indices) {
                        // 鼠标离开子按钮区域的逻辑
                        if (LauncherAnimConfig.isLevelAOrAPlus) {
                            subBtnsView.updateSubButtonHoverScale(oldIndex, -2)
                        } else {
                            lowEndDeviceSubBtnsAndBgView.updateSubButtonHoverScale(oldIndex, -2)
                        }
                    }
                }
            }
        }

        // Pointer hover is always consumed here.
        return true
    }

    /**
     * A click action toggles the bar only in the collapsed state; in the expanded state actions go
     * to the default handling.
     */
    override fun performAccessibilityAction(action: Int, arguments: Bundle?): Boolean {
        if (currentColorFilterState == ColorFilterState.COLLAPSED) {
            if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                handleMainButtonClicked()
                return true
            }
        }
        return super.performAccessibilityAction(action, arguments)
    }

    /**
     * Sets the baseline node properties; updateAccessibilityState then overrides them for the
     * current state when touch exploration is on.
     */
    private fun initAccessibility() {
        setClickable(true)
        setFocusable(true)
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES)

        // 按当前状态初始化无障碍信息
        updateAccessibilityState()
    }

    /**
     * Mirrors updateAccessibilityState: the node is clickable and carries a click action only for
     * the collapsed bar on the animated path.
     */
    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)

        info.setClassName(OplusColorFilterContainerView::class.java.getName())
        val isLevelAOrAPlus = LauncherAnimConfig.isLevelAOrAPlus
        when (currentColorFilterState) {
            ColorFilterState.COLLAPSED -> {
                if (isLevelAOrAPlus) {
                    info.setClickable(true)
                    info.addAction(
                        AccessibilityNodeInfo.AccessibilityAction(
                            AccessibilityNodeInfo.ACTION_CLICK,
                            ""
                        )
                    )
                } else {
                    info.setClickable(false)
                    info.setContentDescription(null)
                }
            }

            ColorFilterState.EXPANDED -> {
                info.setClickable(false)
                info.setContentDescription(null)
            }
        }

    }

    /**
     * Redraws the keyboard focus visuals. It is skipped entirely while the mouse hovers something,
     * that is, while the index is not -2.
     */
    private fun invalidateKeyboardSelection() {
        val currentHoverIndex = hoveredButtonIndex
        if (currentHoverIndex != -2) return

        // 只使用当前活跃的视图
        when {
            // The animated path always redraws both child views; the low-end path redraws only the
            // sub view, and only while expanded.
            LauncherAnimConfig.isLevelAOrAPlus -> {
                mainBtnView.invalidate()
                subBtnsView.invalidate()
            }
            currentColorFilterState == ColorFilterState.EXPANDED -> {
                lowEndDeviceSubBtnsAndBgView.invalidate()
            }
        }
        // 取色栏顶层View刷新
        when (currentColorFilterState) {
            // The top-level view is always redrawn when collapsed, because onDraw draws the
            // main-button focus ring only then. When expanded, it is redrawn only while the cursor
            // is on a sub button.
            ColorFilterState.COLLAPSED -> invalidate()
            ColorFilterState.EXPANDED -> {
                if (keyboardSelectedIndex != subButtonInfoList.size) {
                    invalidate()
                }
            }
        }

    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // On focus gain the cursor resumes at the last selected sub button if that index is still
        // in range, otherwise at the main button. On loss it becomes -1, which matches no button,
        // so onDraw draws no ring.
        if (gainFocus) {
            when (currentColorFilterState) {
                ColorFilterState.EXPANDED -> {
                    // 记忆上次选中的子按钮，否则选中主按钮
                    keyboardSelectedIndex = if (lastSelectedSubButtonIndex in 0..<subButtonInfoList.size) {
                        lastSelectedSubButtonIndex
                    } else {
                        subButtonInfoList.size
                    }
                }

                ColorFilterState.COLLAPSED -> {
                    // 收缩态：选中主按钮
                    keyboardSelectedIndex = subButtonInfoList.size
                }
            }
            invalidateKeyboardSelection()
        } else {
            keyboardSelectedIndex = -1
            invalidateKeyboardSelection()
        }

        LogUtils.d(
            TAG,
            "onFocusChanged: gainFocus=$gainFocus, keyboardSelectedIndex=$keyboardSelectedIndex"
        )
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (!this.hasFocus()) {
            return super.onKeyDown(keyCode, event)
        }

        if (event == null || event.action != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event)
        }

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Arrow keys move the cursor only while the bar is expanded.
                if (currentColorFilterState != ColorFilterState.EXPANDED) {
                    return super.onKeyDown(keyCode, event)
                }

                // 获取移动步长：左键为-1（逐个移动），右键为+1
                var step = if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -1 else 1

                // 计算新的选中索引（取色子按钮数量+1包含主按钮）
                val newIndex = if (isLTR) {
                    // In RTL the step is mirrored, so an arrow still moves toward the same screen
                    // side. LTR with 7 sub buttons: RIGHT from 6 gives 7, the main button; RIGHT
                    // again gives 8, which is out of range and falls through to super, so focus
                    // can move on.
                    keyboardSelectedIndex + step
                } else {
                    keyboardSelectedIndex - step
                }

                val curHoverIndexLimit = subButtonInfoList.size
                // 保证新的选中索引在有效范围内
                if (newIndex !in 0..curHoverIndexLimit) {
                    return super.onKeyDown(keyCode, event)
                }

                if (newIndex >= subButtonInfoList.size) {
                    // 移动到主按钮时：仅更新键盘焦点，不影响当前子按钮状态
                    keyboardSelectedIndex = newIndex
                    invalidateKeyboardSelection()
                    return true
                } else {
                    // 移动到子按钮时：更新选中子按钮
                    keyboardSelectedIndex = newIndex
                    // 只有当新位置与原选中位置不同时，才更新
                    if (newIndex != this.lastSelectedSubButtonIndex) {
                        // Arrow moves select immediately, with animation and a page switch. The
                        // equality check is done here, so setWhenIndexChanged is passed as false.
                        setSelectedSubButtonIndex(newIndex, true, true, true, false)
                    }
                    invalidateKeyboardSelection()
                    return true
                }
            }

            KeyEvent.KEYCODE_ENTER -> {
                // Enter on the main button toggles the bar in either state. On a sub button it is
                // consumed without further action, because arrowing onto the button already
                // selected it.
                if (keyboardSelectedIndex == subButtonInfoList.size) {
                    handleMainButtonClicked()
                    return true
                }

                if (keyboardSelectedIndex in 0..subButtonInfoList.size - 1
                    && currentColorFilterState == ColorFilterState.EXPANDED
                ) {
                    // 展开态子按钮：消费事件
                    return true
                }

                return super.onKeyDown(keyCode, event)
            }

            else -> {}
        }

        return super.onKeyDown(keyCode, event)
    }


    /**
     * With touch exploration on, hover goes first to the accessibility helper. The exception is
     * the collapsed bar on the animated path, where the container itself is the only node.
     */
    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        return if (AccessibilityManagerCompat.isTouchExplorationEnabled(context)
            && this::accessibilityHelper.isInitialized
        ) {
            when {
                LauncherAnimConfig.isLevelAOrAPlus &&
                        currentColorFilterState != ColorFilterState.EXPANDED -> {
                    // 高端机收缩态：只处理主按钮
                    super.dispatchHoverEvent(event)
                }

                else -> {
                    // 展开态或低端机：处理所有按钮
                    accessibilityHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event)
                }
            }
        } else {
            super.dispatchHoverEvent(event)
        }
    }

    /**
     * 获取背景容器在屏幕中的实际边界
     * @return 背景容器的屏幕坐标边界
     */
    fun getBackgroundContainerBounds(): Rect {
        // Returns the screen bounds of the visible bar, narrowed vertically to a centred band
        // colorFilterHeight tall. Example: a child 56 high, colorFilterHeight 40 and a visible top
        // of 1000 give top 1008 and bottom 1048.
        val rect = Rect()

        if (LauncherAnimConfig.isLevelAOrAPlus) {
            // 高端机：获取背景容器在屏幕的位置
            bgView.getGlobalVisibleRect(rect)

            // 计算容器在垂直方向上的居中位置
            val heightDiff = bgView.height - colorFilterHeight
            val verticalOffset = heightDiff / 2
            rect.top += verticalOffset
            rect.bottom = rect.top + colorFilterHeight
        } else {
            // 低端机：根据当前状态获取正确的视图
            when {
                // The low-end path measures whichever child is showing in the current state.
                currentColorFilterState == ColorFilterState.EXPANDED -> {
                    // 低端机展开态：使用子按钮+背景容器
                    lowEndDeviceSubBtnsAndBgView.getGlobalVisibleRect(rect)
                    // 同样考虑垂直偏移
                    val heightDiff =
                        lowEndDeviceSubBtnsAndBgView.height - colorFilterHeight
                    val verticalOffset = heightDiff / 2
                    rect.top += verticalOffset
                    rect.bottom = rect.top + colorFilterHeight
                }

                else -> {
                    // 低端机收起态：使用主按钮+背景容器
                    lowEndDeviceMainBtnAndBgView.getGlobalVisibleRect(rect)
                    // 考虑垂直偏移
                    val heightDiff =
                        lowEndDeviceMainBtnAndBgView.height - colorFilterHeight
                    val verticalOffset = heightDiff / 2
                    rect.top += verticalOffset
                    rect.bottom = rect.top + colorFilterHeight
                }
            }
        }

        return rect
    }

    /**
     * 获取主按钮取色图标在屏幕中的边界
     */
    fun getColorFilterIconBounds(): Rect {
        // Centres the icon at the main view's width minus the main-button radius and at half its
        // height, then offsets by the view's screen position. Example: a view at (100, 500), 300
        // wide and 56 high, radius 20 and a 24x24 icon give (368, 516, 392, 540).
        val rect = Rect()
        val mainButtonView: View = if (LauncherAnimConfig.isLevelAOrAPlus) {
            mainBtnView
        } else {
            lowEndDeviceMainBtnAndBgView
        }
        val location = IntArray(2)
        mainButtonView.getLocationOnScreen(location)
        val iconCenterX = mainButtonView.width - mainButtonRadius
        val iconCenterY = (mainButtonView.height / 2).toFloat()
        val halfWidth = colorFilterIcon.intrinsicWidth.toFloat() / 2f
        val halfHeight = colorFilterIcon.intrinsicHeight.toFloat() / 2f
        val left = location[0]
        val top = location[1]
        rect.set(
            (left + (iconCenterX - halfWidth)).toInt(),
            (top + (iconCenterY - halfHeight)).toInt(),
            (left + (iconCenterX + halfWidth)).toInt(),
            (top + (iconCenterY + halfHeight)).toInt()
        )
        return rect
    }

    // 低端机返回主按钮及背景View，否则返回null
    fun getLowEndMainBtnAndBgViewOrNull(): LowEndDeviceMainBtnAndBg? {
        // The isInitialized check keeps these from throwing on the animated path, where the
        // low-end views were never created.
        return if (!LauncherAnimConfig.isLevelAOrAPlus && this::lowEndDeviceMainBtnAndBgView.isInitialized) {
            lowEndDeviceMainBtnAndBgView
        } else null
    }

    // 低端机返回子按钮及背景View，否则返回null
    fun getLowEndSubBtnsAndBgViewOrNull(): LowEndDeviceSubBtnsAndBg? {
        return if (!LauncherAnimConfig.isLevelAOrAPlus && this::lowEndDeviceSubBtnsAndBgView.isInitialized) {
            lowEndDeviceSubBtnsAndBgView
        } else null
    }

    /**
     * Falls back to the first button's colour when none is selected. It needs a non-empty list,
     * because index 0 is read first.
     */
    fun getSelectedColor(): SubBtnColor {
        var result = subButtonInfoList[0].color
        subButtonInfoList.forEach {
            if (it.isSelected) {
                result = it.color
            }
        }
        return result
    }

    /**
     * 获取颜色的无障碍播报名称
     */
    fun getColorNameForAccessibility(color: SubBtnColor): String {
        // The when is exhaustive over SubBtnColor, so a new colour constant will not compile until
        // it gets a name here.
        return when (color) {
            SubBtnColor.RED -> resources.getString(R.string.red_type)
            SubBtnColor.YELLOW -> resources.getString(R.string.yellow_type)
            SubBtnColor.GREEN -> resources.getString(R.string.green_type)
            SubBtnColor.BLUE -> resources.getString(R.string.blue_type)
            SubBtnColor.GRAY -> resources.getString(R.string.gray_type)
            SubBtnColor.WHITE -> resources.getString(R.string.white_type)
            SubBtnColor.COLORFUL -> resources.getString(R.string.colorful_type)
        }
    }

    fun getSelectedColorNameForAccessibility(): String {
        return getColorNameForAccessibility(getSelectedColor())
    }

    /**
     * Called by the per-button value holders, so every animated step of scale or blow alpha
     * redraws the sub buttons.
     */
    fun invalidateSubButtons() {
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            subBtnsView.invalidate()
        } else {
            lowEndDeviceSubBtnsAndBgView.invalidate()
        }
    }

    fun hideColorSelectBar() {
        setVisibility(View.GONE)
    }

    /**
     * Shows the bar only while it is enabled; hiding does not check the flag.
     */
    fun showColorSelectBar() {
        if (colorFilterEnabled) {
            setVisibility(View.VISIBLE)
        }
    }

    /**
     * 初始化取色栏背景颜色
     */
    fun initBackgroundContainerColor() {
        // Both paths start from the default search background colour. On the animated path with
        // system material blur, the buttons view is made transparent and the background blur
        // progress is set to 1 instead.
        var color = context.getColor(R.color.drawer_search_default_bg_color)
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            // 开启系统材质模糊时背景透明
            if (LauncherAnimConfig.isLevelAPlus && OplusBlurProperties.sysMaterialBlurSwitchEnable) {
                color = Color.TRANSPARENT
            }
            btnsView.setBackgroundColor(color)
            btnsView.setForceDarkAllowed(false)
            invalidate()
            btnsView.invalidate()
            bgView.invalidate()
            if (LauncherAnimConfig.isLevelAPlus && OplusBlurProperties.sysMaterialBlurSwitchEnable) {
                OplusBlurProperties.setBlurProgress(bgView, 1.0f)
            }
        } else {
            // The low-end path starts in the collapsed look: main view opaque, sub view fully
            // transparent, and no background render effect on either.
            lowEndDeviceMainBtnAndBgView.setBackgroundColor(color)
            lowEndDeviceMainBtnAndBgView.alpha = 1.0f
            lowEndDeviceSubBtnsAndBgView.setBackgroundColor(color)
            lowEndDeviceSubBtnsAndBgView.alpha = 0.0f
            OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(null, lowEndDeviceMainBtnAndBgView)
            OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(null, lowEndDeviceSubBtnsAndBgView)
            lowEndDeviceMainBtnAndBgView.invalidate()
            lowEndDeviceSubBtnsAndBgView.invalidate()
        }
    }

    /**
     * 根据取色栏总宽度计算各子按钮的目标位置
     */
    fun initSubButtonsPositionProperties() {
        LogUtils.d(TAG, "initSubButtonsPositionProperties()")
        // The width left after the main button and the gap is split evenly between the sub
        // buttons, each centred in its slot. Example: total 400, main radius 20, gap 10, 7 buttons
        // and sub radius 12 give slot 50, itemGap 26 and centres 25, 75 and so on; RTL mirrors 25
        // to 375. totalXDistToMainBtn is then 400 - 20 - 25 = 355, the distance from the
        // main-button centre at 380.
        val itemWidth =
            (colorFilterTotalWidth - mainButtonRadius * 2 - subAreaMainBtnGapWidth) / subButtonInfoList.size
        val itemGap = itemWidth - subButtonRadius * 2
        // With an empty list the float division gives Infinity, but the loop does not run, so
        // nothing is written.
        for (i in subButtonInfoList.indices) {
            val info = subButtonInfoList[i]
            val centerX = itemGap / 2 + i * itemWidth + subButtonRadius
            if (isLTR) {
                info.targetCenterX = centerX
            } else {
                info.targetCenterX = colorFilterTotalWidth - centerX
            }
            // Computed from the unmirrored centre, so the distance is the same for LTR and RTL;
            // getSubButtonCenterX applies the direction.
            info.totalXDistToMainBtn = colorFilterTotalWidth - mainButtonRadius - centerX
        }
    }

    /**
     * 新颜色列表是否比当前多出一个颜色，是则返回新的选中下标，否则返回-1
     */
    fun isAddOneNewSubBtnColor(new: List<SubBtnColor>): Int {
        // Two-pointer walk: matching colours advance both lists, while a mismatch marks the
        // inserted colour and advances only the new list; a second mismatch means more than one
        // change. Example: [R, Y, G] to [R, B, Y, G] inserts at 1, so a selection at 2 becomes 3
        // and a selection at 0 stays 0.
        if (new.size != subButtonInfoList.size + 1) {
            return -1
        }
        // Both helpers compare against the list still in place, so they must run before
        // setSubButtonColors rebuilds it; afterwards the sizes no longer differ by one.
        var oldIndex = 0
        var newIndex = 0
        var diffCount = 0
        var insertIndex = -1
        while (oldIndex < subButtonInfoList.size && newIndex < new.size) {
            if (subButtonInfoList[oldIndex].color == new[newIndex]) {
                oldIndex++
                newIndex++
                continue
            }
            if (++diffCount > 1) {
                return -1
            }
            insertIndex = newIndex
            newIndex++
        }
        // 新颜色在末尾
        if (diffCount == 0) {
            // No mismatch during the walk means the extra colour is the last one in the new list.
            insertIndex = new.size - 1
            diffCount = 1
        }
        if (diffCount == 1) {
            // With nothing selected (-1) the result stays -1, because -1 is always below the
            // insert index.
            return if (lastSelectedSubButtonIndex < insertIndex) {
                lastSelectedSubButtonIndex
            } else {
                lastSelectedSubButtonIndex + 1
            }
        }
        return -1
    }

    /**
     * 新颜色列表是否比当前少一个颜色，是则返回新的选中下标，否则返回-1
     */
    fun isDeleteOneSubBtnColor(new: List<SubBtnColor>): Int {
        // Same walk, but a mismatch skips the old entry as the removed one. Example: [R, Y, G, B]
        // to [R, G, B] removes index 1: a selection at 3 becomes 2, one at 0 stays 0, and a
        // selection on the removed button moves to its left neighbour, 0.
        if (new.size != subButtonInfoList.size - 1) {
            return -1
        }
        var oldIndex = 0
        var newIndex = 0
        var diffCount = 0
        var removeIndex = -1
        while (oldIndex < subButtonInfoList.size && newIndex < new.size) {
            if (subButtonInfoList[oldIndex].color == new[newIndex]) {
                oldIndex++
                newIndex++
                continue
            }
            if (++diffCount > 1) {
                return -1
            }
            removeIndex = oldIndex
            oldIndex++
        }
        // 被删除的颜色在末尾
        if (diffCount == 0) {
            // No mismatch means the last old colour is the one removed.
            removeIndex = subButtonInfoList.size - 1
            diffCount = 1
        }
        if (diffCount == 1) {
            // A removed first button maps to 0, the new first button.
            if (removeIndex == lastSelectedSubButtonIndex) {
                return if (lastSelectedSubButtonIndex > 0) lastSelectedSubButtonIndex - 1 else 0
            }
            return if (lastSelectedSubButtonIndex < removeIndex) {
                lastSelectedSubButtonIndex
            } else {
                lastSelectedSubButtonIndex - 1
            }
        }
        return -1
    }

    /**
     * Order-sensitive: the same colours in a new order count as a change and cause a full rebuild.
     */
    internal fun isSubButtonColorsChanged(colors: List<SubBtnColor>): Boolean {
        if (subButtonInfoList.size != colors.size) {
            return true
        }
        for (i in subButtonInfoList.indices) {
            if (subButtonInfoList[i].color != colors[i]) {
                return true
            }
        }
        return false
    }

    /**
     * On the animated path each button's alpha is on a 0 to 255 scale, so 0.1 is barely above
     * fully transparent. On the low-end path the whole sub view's 0 to 1 alpha must exceed 0.1,
     * and the bar must be expanded.
     */
    fun isSubButtonVisible(index: Int): Boolean {
        return index in subButtonInfoList.indices && (if (LauncherAnimConfig.isLevelAOrAPlus) {
            subButtonInfoList[index].currentAlpha > VISIBLE_ALPHA
        } else {
            currentColorFilterState == ColorFilterState.EXPANDED
                    && lowEndDeviceSubBtnsAndBgView.alpha > VISIBLE_ALPHA
        })
    }

    /**
     * Registration is paired with the unregister in onDetachedFromWindow. The circle bitmap is
     * rebuilt here when a detach has recycled it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        DrawerIconPalette.registerColorUpdateListener(colorDataLoadListener)
        if (colorfulButtonCircleBitmap == null) {
            prepareColorfulButtonCircleBitmap()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DrawerIconPalette.unregisterColorUpdateListener(colorDataLoadListener)
        // The circle bitmap is recycled on detach and recreated on reattach.
        colorfulButtonCircleBitmap?.let { bitmap ->
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
            colorfulButtonCircleBitmap = null
        }
        // The hover spring is dropped; after reattach, the next hover change builds a new one
        // through getScaleSpringAnimation.
        mSpringScale?.let { animation ->
            if (animation.j) {
                animation.c()
            }
            mSpringScale = null
        }
    }

    /**
     * Sub-button animations are stopped before the selection is cleared. The skipped colour update
     * writes its end values first, and the clear then wins.
     */
    fun resetSubButtonsStateImmediately() {
        cancelSubButtonsAnimations()
        clearSubButtonsSelectionState()
    }

    /**
     * 立即重置为收起状态
     */
    fun resetToCollapseState() {
        // Jumps straight to the collapsed end state without animation. The width returns to the
        // main-button diameter, the icons swap back, and the sub buttons sit on the main button
        // with alpha 0 and blur 50. requestLayout is needed because onMeasure reads
        // currentColorFilterWidth.
        LogUtils.d(TAG, "resetToCollapseState()")
        resetSubButtonsStateImmediately()
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            subBtnsView.clearHoverAnimations()
        }
        currentColorFilterState = ColorFilterState.COLLAPSED
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            currentColorFilterWidth = (mainButtonRadius * 2).toInt()
            mainBtnView.colorFilterIconScale = 1.0f
            mainBtnView.colorFilterIconAlpha = 255.0f
            mainBtnView.clearIconScale = 0.7f
            mainBtnView.clearIconAlpha = 0.0f
            setSubButtonsBlur(50.0f)
            for (info in subButtonInfoList) {
                info.curXDistToMainBtn = 0.0f
                info.currentAlpha = 0.0f
            }
        } else {
            lowEndDeviceMainBtnAndBgView.alpha = 1.0f
            lowEndDeviceSubBtnsAndBgView.alpha = 0.0f
        }
        updateAccessibilityState()
        requestLayout()
    }

    /**
     * 立即重置为展开状态
     */
    fun resetToExpandState() {
        // Counterpart of resetToCollapseState: full width, clear icon shown, and sub buttons at
        // their total distance, opaque and unblurred. colorFilterTotalWidth and the distances from
        // initSubButtonsPositionProperties must already be set.
        LogUtils.d(TAG, "resetToExpandState()")
        currentColorFilterState = ColorFilterState.EXPANDED
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            currentColorFilterWidth = colorFilterTotalWidth.toInt()
            mainBtnView.colorFilterIconScale = 0.8f
            mainBtnView.colorFilterIconAlpha = 0.0f
            mainBtnView.clearIconScale = 1.0f
            mainBtnView.clearIconAlpha = 255.0f
            setSubButtonsBlur(0.0f)
            for (info in subButtonInfoList) {
                info.curXDistToMainBtn = info.totalXDistToMainBtn
                info.currentAlpha = 255.0f
            }
        } else {
            lowEndDeviceMainBtnAndBgView.alpha = 0.0f
            lowEndDeviceSubBtnsAndBgView.alpha = 1.0f
        }
        updateAccessibilityState()
        requestLayout()
    }

    /**
     * Logs alpha changes with Debug.getCallers(5) when info logging is on and shouldPrintAlphaLog
     * accepts the old and new values.
     */
    override fun setAlpha(alpha: Float) {
        val oldAlpha = getAlpha()
        super.setAlpha(alpha)
        if (LogUtils.isLoggableInfo() && shouldPrintAlphaLog(alpha, oldAlpha)) {
            LogUtils.i(
                TAG,
                "setAlpha: oldAlpha=$oldAlpha, newAlpha=$alpha, caller:" + Debug.getCallers(5)
            )
        }
    }

    /**
     * Visibility changes are logged only when the value actually differs.
     */
    override fun setVisibility(visibility: Int) {
        val oldVisibility = getVisibility()
        super.setVisibility(visibility)
        if (LogUtils.isLoggableInfo() && visibility != oldVisibility) {
            LogUtils.i(
                TAG,
                "setVisibility: oldVisibility=$oldVisibility, newVisibility=$visibility, caller:" +
                        Debug.getCallers(5)
            )
        }
    }

    /**
     * The flag is stored first, because showColorSelectBar checks it.
     */
    fun setColorFilterEnable(enable: Boolean) {
        colorFilterEnabled = enable
        if (enable) {
            showColorSelectBar()
        } else {
            hideColorSelectBar()
        }
    }

    /**
     * Positions depend on the total width, so they are recomputed before the relayout.
     */
    fun setColorFilterTotalWidthAndInvalidate(totalWidth: Float) {
        LogUtils.d(TAG, "setColorFilterTotalWidth totalWidth $totalWidth")
        colorFilterTotalWidth = totalWidth
        initSubButtonsPositionProperties()
        requestLayout()
        invalidate()
    }

    fun setOnButtonStateChangeListener(listener: OnMainButtonClickedListener?) {
        onMainBtnClickedListener = listener
    }

    fun setOnSubButtonClickListener(listener: OnSubButtonClickListener?) {
        onSubButtonClickListener = listener
    }

    fun setOnSubButtonColorsUpdateListener(listener: OnSubButtonColorsUpdateListener) {
        onSubButtonColorsUpdateListener = listener
    }

    /**
     * subBtnsView exists only on the animated path, so this method belongs to that path. When the
     * helper decides to skip the update, subButtonsBlur keeps its old value.
     */
    fun setSubButtonsBlur(blur: Float) {
        if (OplusBlurProperties.shouldSkipBlurUpdate(subButtonsBlur, blur, 4.0f, 50.0f)) {
            return
        }
        subButtonsBlur = blur
        val effect = if (blur > 0f) RenderEffect.createBlurEffect(blur, blur, Shader.TileMode.CLAMP) else null
        subBtnsView.setRenderEffect(effect)
    }

    /**
     * Only stores the direction; see isLTR for what has to run after it.
     */
    fun setUseLTRLayout(useLTRLayout: Boolean) {
        isLTR = useLTRLayout
        LogUtils.d(TAG, "useLTRLayout = $useLTRLayout")
    }

    /**
     * Order matters here. The enable flag comes first, so visibility follows it. The direction is
     * set before setSubButtonColors computes positions. Nothing else runs when the bar is
     * disabled.
     */
    fun setup(enable: Boolean) {
        setColorFilterEnable(enable)
        if (enable) {
            appDataLoaded = DrawerIconPalette.loadFinished()
            setUseLTRLayout(!Utilities.isRtl(context.resources))
            initBackgroundContainerColor()
            setSubButtonColors(colorFilterHelper.getEnumViewColors())
        }
    }

    /**
     * 设置子按钮颜色，颜色有变化时重建子按钮信息
     */
    fun setSubButtonColors(colors: List<SubBtnColor>) {
        // When the colours are unchanged, the existing SubButtonInfo objects keep their selection
        // and animation state.
        if (!isSubButtonColorsChanged(colors)) {
            return
        }
        LogUtils.d(TAG, "setSubButtonColors()")
        subButtonInfoList.clear()
        for (color in colors) {
            val info = SubButtonInfo(color)
            // Each value holder reads and writes its own info's field and redraws on every write,
            // so spring animations driven through these holders update the drawing.
            info.scaleValueHolder = object : FloatValueHolder() {
                override fun getValue(): Float = info.currentScale

                override fun setValue(value: Float) {
                    info.currentScale = value
                    invalidateSubButtons()
                }
            }
            info.blowAlphaValueHolder = object : FloatValueHolder() {
                override fun getValue(): Float = info.currentBlowAlpha

                override fun setValue(value: Float) {
                    info.currentBlowAlpha = value
                    invalidateSubButtons()
                }
            }
            subButtonInfoList.add(info)
        }
        // Positions are computed before the animations are rebuilt and before the listener is
        // told.
        initSubButtonsPositionProperties()
        animManager.createExpandCollapseAnimations()
        onSubButtonColorsUpdateListener?.onSubButtonColorsUpdate()
        invalidate()
        requestLayout()
    }

    /**
     * There is no in-between value: the change methods set the destination state first, so during
     * an expand or collapse the state already holds where the bar is heading.
     */
    enum class ColorFilterState {
        EXPANDED,
        COLLAPSED
    }

    /**
     * Called after currentColorFilterState has been set, with the flag given to
     * changeStateAndRunExpandAnim or changeStateAndRunCollapseAnim.
     */
    interface OnMainButtonClickedListener {
        fun onCollapseStart(needExitColorMode: Boolean)

        fun onExpandStart(needEnterColorMode: Boolean)
    }

    /**
     * Called from setSelectedSubButtonIndex after lastSelectedSubButtonIndex is updated, and only
     * when needSwitchColorPage is true.
     */
    interface OnSubButtonClickListener {
        fun onSubButtonClick(
            index: Int,
            color: SubBtnColor,
            needPageSwitchAnim: Boolean,
            isEnterColorMode: Boolean
        )
    }

    /**
     * onSubButtonColorsUpdate fires after each rebuild in setSubButtonColors.
     */
    interface OnSubButtonColorsUpdateListener {
        fun isExpandOrCollapseRunning(): Boolean

        fun onSubButtonColorsUpdate()
    }
}
