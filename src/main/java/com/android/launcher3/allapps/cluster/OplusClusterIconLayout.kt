/*
 * Lays out cluster app icons in a fixed grid sized by ClusterLayoutData and reuses its
 * OplusBubbleTextView children by grid index. The grid scrolls vertically by changing its own
 * translationY, not its scroll offset. onInterceptTouchEvent takes over a gesture once it passes
 * the touch slop. onTouchEvent then moves translationY with the finger, and on release either
 * animates a rebound or starts an OverScroller fling stepped by FlingRunnable. A letter-index fast
 * scroll helper, wired in setData, drives a second path: hovering zooms and vibrates an icon, edge
 * areas post AutoScrollRunnable, and release opens the hovered icon. dispatchDraw fades icons
 * scrolled past the top with an unclipped layer and a DST_OUT gradient paint that reloadIconView
 * rebuilds.
 */
package com.android.launcher3.allapps.cluster

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.OverScroller

import com.android.common.config.ScreenInfo
import com.android.common.util.IconUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.VibrationUtils
import com.android.launcher.Launcher
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.allapps.LetterIndexFastScrollHelper
import com.android.launcher3.icons.FastBitmapUtils
import com.android.launcher3.keyboard.FocusIndicatorHelper
import com.android.launcher3.keyboard.FocusedItemDecorator
import com.android.launcher3.touch.ItemLongClickListener
import com.android.launcher3.util.DisplayController
import com.android.launcher3.views.ActivityContext
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.vibrateutil.VibrateUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable
import com.oplus.icons.OplusFastBitmapDrawable
import com.oplus.quickstep.utils.OplusAnimManager

import java.util.ArrayList
import kotlin.math.absoluteValue

class OplusClusterIconLayout(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {
    companion object {
        private const val TAG = "OplusClusterIconLayout"
        private const val VIBRATION_TYPE_307 = 307

        /**
         * Codes returned by getAutoScrollState. AUTO_SCROLL_DOWN raises translationY and
         * AUTO_SCROLL_UP lowers it.
         */
        private const val AUTO_SCROLL_DOWN = 1
        private const val AUTO_SCROLL_UP = 2
        private const val NO_AUTO_SCROLL = 0

        /**
         * Gradient colors for the top fade, paired one to one with the PROCESS_* stop positions in
         * initPaint.
         */
        private const val COLOR_MASK_START = -0x1000000
        private const val COLOR_MASK_HALF = -0x34000000
        private const val COLOR_MASK_END = 0x00000000
        private const val COLOR_MASK_BOTTOM_HALF = 0xeb000000.toInt()
        private const val PROCESS_START = 0.0f
        private const val PROCESS_22 = 0.22f
        private const val PROCESS_78 = 0.78f
        private const val PROCESS_END = 1f

        /**
         * The title truncation limits below depend on ClusterLayoutData.isStandColumNum. Each
         * minimum length is larger than its matching start index.
         */
        private const val MIN_TITLE_LENGTH_3 = 3
        private const val MIN_TITLE_LENGTH_4 = 4
        private const val START_INDEX_2 = 2
        private const val START_INDEX_3 = 3

        /**
         * Compared with the absolute value of getFlingSpeed, in pixels per second, to choose
         * between a rebound and a fling.
         */
        private const val MIN_FLING_SPEED = 7000
        private const val REBOUND_ANIMA_DURATION = 500L

        /**
         * BEYOND_SCROLL_SPEED damps finger movement past the scroll bounds. For example, a 30px
         * drag past a bound moves the view 9.9px.
         */
        private const val REBOUND_SPEED_MULTI = 1.5f
        private const val BEYOND_SCROLL_SPEED = 0.33f
        private const val SCROLL_TOUCH_INTERVAL = 100L
        private const val PER_SECONDS = 1000
        private const val SINGLE_RAW = 1
    }

    /**
     * The scroller's Y position stands for translationY. FlingRunnable copies currY into
     * translationY each frame.
     */
    private val mScroller: OverScroller
    /**
     * Baseline for the average release velocity. It is reset on the first down and on each extra
     * pointer down.
     */
    private var mFlingStartY = 0f
    private var mFlingStartTime: Long = 0

    /**
     * Assigned only in initPaint, which reloadIconView runs. It must exist before drawMaskLayer
     * composites with it.
     */
    private lateinit var mPaint: Paint
    private var mTopFadeShader: Shader? = null
    private var mInterceptDownX = 0f
    private var mInterceptDownY = 0f
    /**
     * Set false on an intercepted down and recomputed on each intercepted move. Its value decides
     * whether move, up and cancel events are stolen from the children.
     */
    private var mIsTouchMove = true
    /**
     * Stays true until the first onLayout. While true, reloadIconView does nothing.
     */
    private var mIsLayoutFirstTime = true
    private var mDefIconRect: Rect? = null
    private var mTrackingPointId = 0 // 记录当前跟踪手指的pointerId
    private var mLastScrollY = 0f // 滑动时记录的Y的坐标，是rawY

    private var mFocusHelper: FocusIndicatorHelper.SimpleFocusIndicatorHelper? = null // 聚焦view的帮助类

    /**
     * Checked by FlingRunnable before every frame. cancelFling sets it on a new down and
     * startFling clears it.
     */
    private var mCancelFling = false
    private var mLastScrollTouchTime: Long = 0 // SCROLL_TOUCH_INTERVAL间隔前一次scroll

    /**
     * The icon that was last clicked, long-pressed or hovered during a letter scroll.
     * onUpEventClick and zoomOutViewToNormal act on it.
     */
    private var mCurActiveIcon: OplusBubbleTextView? = null
    private var mActivityContext: ActivityContext? = null

    /**
     * Spring animations returned by ClusterIconScaleAnimator for the hovered icon.
     * cancelZoomInAnima stops them before a zoom out.
     */
    private var mZoomInXAnima: COUISpringAnimation? = null
    private var mZoomInYAnima: COUISpringAnimation? = null
    private var mTransTopAnima: ObjectAnimator? = null
    private var mTransBottomAnima: ObjectAnimator? = null

    private var mZoomInView: OplusBubbleTextView? = null // 最近一次执行缩小动画的view
    /**
     * One runnable is reused for every auto scroll. Its own flag keeps it from being posted as two
     * loops at once.
     */
    private var mAutoScrollRunnable: AutoScrollRunnable = AutoScrollRunnable()

    init {
        mScroller = OverScroller(context)
    }

    /**
     * Stores the activity context and registers the letter-index helper callbacks. It also creates
     * the focus helper that loadBubbleTvInfo assigns to each icon, so it should run before icons
     * load.
     */
    fun setData(context: ActivityContext?, scrollHelper: LetterIndexFastScrollHelper<*>?) {
        mActivityContext = context
        scrollHelper?.let { helper ->
            helper.setScrollTouchCallBack { action, x, y ->
                when (action) {
                    // While the finger is inside an edge area, the view auto scrolls. Elsewhere
                    // any auto scroll stops, and the icon under the finger is looked up.
                    MotionEvent.ACTION_MOVE -> {
                        val autoStatus = getAutoScrollState(y)
                        if (autoStatus != NO_AUTO_SCROLL) {
                            startAutoScroll(autoStatus)
                        } else {
                            stopAutoScroll()
                            val timeNow = System.currentTimeMillis()
                            // Hit testing is throttled to one per SCROLL_TOUCH_INTERVAL ms. With
                            // moves at 1000, 1060 and 1120 ms, only 1000 and 1120 are tested.
                            // Because mLastScrollTouchTime starts at 0, the first move is always
                            // tested.
                            if ((timeNow - mLastScrollTouchTime).absoluteValue > SCROLL_TOUCH_INTERVAL) {
                                onLetterScrollTouch(x, y)
                                mLastScrollTouchTime = timeNow
                            }
                        }
                    }
                    // On release, the hovered icon is opened if the finger is still inside it, and
                    // shrunk back otherwise.
                    MotionEvent.ACTION_UP -> {
                        LogUtils.d(TAG, "Scroll touch action up")
                        stopAutoScroll()
                        onUpEventClick(x, y)
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        LogUtils.d(TAG, "Scroll touch action cancel")
                        stopAutoScroll()
                        zoomOutViewToNormal()
                    }
                }
            }
        }
        scrollHelper?.setScrollLayoutChangeCallBack {
            ClusterLayoutData.profileChange(true)
        }
        mFocusHelper = FocusIndicatorHelper.SimpleFocusIndicatorHelper(this)
    }

    /**
     * layout第一次完成加载
     */
    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // 只做首次加载
        if (mIsLayoutFirstTime) {
            // The flag is cleared before the call because reloadIconView returns at once while it
            // is true. Later layout passes do not touch the children; addViewIfNeed positions them
            // directly.
            mIsLayoutFirstTime = false
            reloadIconView()
        }
    }

    /**
     * 根据layoutData传入的图标尺寸，设置view的measure
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The incoming measure specs are ignored, and the float sizes are truncated by toInt.
        val layoutWidth = ClusterLayoutData.iconLayoutWidth
        val layoutHeight = ClusterLayoutData.iconLayoutHeight
        LogUtils.d(TAG, "onMeasure() width=$layoutWidth height=$layoutHeight")
        setMeasuredDimension(layoutWidth.toInt(), layoutHeight.toInt())
    }

    fun setActivityContext(activityCtx: ActivityContext?) {
        mActivityContext = activityCtx
    }

    /**
     * 移除所有图标并释放ActivityContext
     */
    fun releaseIcon() {
        LogUtils.d(TAG, "releaseIcon()")
        // With no children left, the next reload inflates a fresh view for every grid slot.
        removeAllViews()
        mActivityContext = null
    }

    /**
     * 重新加载并布局图标，首次layout之前不执行
     */
    fun reloadIconView() {
        // Icons are never laid out before this view has been through its first layout.
        if (mIsLayoutFirstTime) return

        LogUtils.d(TAG, "reloadIconView()")
        // Running rebounds are cancelled first so they cannot write translationY after it is
        // reset. recycleView must run before layoutIcons so that children can be reused by index,
        // and initPaint rebuilds the mask paint after every reload.
        cancelTransAnima()
        resetTranslate()
        recycleView()
        layoutIcons()
        initPaint()
    }

    /**
     * 复位
     */
    private fun resetTranslate() {
        LogUtils.d(TAG, "resetTranslate()")
        // Skips a redundant property write when the view is already untranslated.
        if (translationY != 0.0f) {
            translationY = 0.0f
        }
    }

    /**
     * 布局icon区域的icon
     */
    private fun layoutIcons() {
        val layoutData = ClusterLayoutData
        val itemHeight = layoutData.itemHeight
        val layoutRawNum = layoutData.rawCount
        val colNum = layoutData.columnNum
        val adapterItems = layoutData.itemAdapter
        val beyondMarin = layoutData.layoutBeyondMargin
        mDefIconRect = null // 一并清理掉默认位置的图标
        // With a single row, every adapter item goes into that row at the top margin.
        if (layoutRawNum == 1) {//只有一行
            layoutSingleRaw(beyondMarin, 0, adapterItems.size, adapterItems)
        } else {
            // Each row takes a slice of colNum items. For example, with colNum 4, 10 items and
            // rawCount 3, the rows are [0,4), [4,8) and [8,10), and row r starts at beyondMarin +
            // r * itemHeight.
            for (raw in 0..<layoutRawNum) {
                val startY = beyondMarin + raw * itemHeight // 每行的起始Y坐标
                val startIndex = colNum * raw
                var endIndex = startIndex + colNum
                if (endIndex > adapterItems.size) {
                    endIndex = adapterItems.size // 数量不够取总数做循环的结束
                }
                layoutSingleRaw(startY, startIndex, endIndex, adapterItems)
            }
        }
    }

    /**
     * 绘制每行的icon的信息
     * @param offsetY 布局的y坐标
     * @param startIndex 循环开始的下标
     * @param endIndex 循环结束的下标
     * @param adapterItems 资源队列
     */
    private fun layoutSingleRaw(offsetY: Float, startIndex: Int, endIndex: Int, adapterItems: ArrayList<BaseAllAppsAdapter.AdapterItem>) {
        val layoutData = ClusterLayoutData
        val iconWidth = layoutData.itemWidth
        val iconHeight = layoutData.itemHeight
        val colNum = layoutData.columnNum
        // In LTR, a short row is pushed to the right. With colNum 4, two items and width 100, offX
        // is 200, so the icons sit at x 200 and 300. In RTL, offX is 0 and the items are reversed.
        val offX = if (layoutData.isRtl) 0f else (colNum - (endIndex - startIndex)).toFloat() * iconWidth
        for (index in (startIndex..<endIndex)) {
            // For RTL, slot 0 takes the row's last item. In a row [8,10), item 9 is placed at x 0
            // and item 8 at x 100.
            val adapterItem = if (layoutData.isRtl) adapterItems[endIndex - (index - startIndex + 1)] else adapterItems[index]
            // The child view is picked by grid index, not by item. The view at index i is reused
            // for whatever item lands in slot i.
            val bubbleTv = loadBubbleTvInfo(adapterItem!!, index)
            val startX = offX + (index - startIndex) * iconWidth.toFloat()
            addViewIfNeed(startX.toInt(), offsetY.toInt(), (startX + iconWidth).toInt(), (offsetY + iconHeight).toInt(), bubbleTv)
        }
    }

    /**
     * 添加bubbleTv到view tree
     */
    private fun addViewIfNeed(left: Int, top: Int, right: Int, bottom: Int, bubbleTv: OplusBubbleTextView) {
        // A reused view already at the target rectangle is neither re-measured nor re-laid out.
        // Otherwise it is measured exactly at item size and placed here, since onLayout never
        // positions children.
        if (Rect(bubbleTv.left, bubbleTv.top, bubbleTv.right, bubbleTv.bottom) != Rect(left, top, right, bottom)) {
            val lFlexMeasureSpecW = MeasureSpec.makeMeasureSpec(ClusterLayoutData.itemWidth.toInt(), MeasureSpec.EXACTLY)
            val lFlexMeasureSpecH = MeasureSpec.makeMeasureSpec(ClusterLayoutData.itemHeight.toInt(), MeasureSpec.EXACTLY)
            bubbleTv.measure(lFlexMeasureSpecW, lFlexMeasureSpecH)
            bubbleTv.layout(left, top, right, bottom)
            // Newly inflated views have no parent and get attached here. Reused children are
            // already attached and are not added twice.
            if (bubbleTv.parent == null) {
                addView(bubbleTv)
            }
        }
    }

    /**
     * 从资源中加载文字，快捷方式，图标信息
     */
    private fun loadBubbleTvInfo(adapterItem: BaseAllAppsAdapter.AdapterItem, index: Int): OplusBubbleTextView {
        val bubbleTv = getBubbleTextView(index)
        bubbleTv.setMaxLines(1)
        val itemInfo = adapterItem.itemInfo
        // For a fancy icon, the cached morph drawable's bounds are copied before
        // applyFromApplicationInfo and changeBubbleIconIfNeed run. They are written back
        // afterwards, so any change those calls make to the cached drawable's bounds is undone.
        if (itemInfo.mIsFancyIcon) { //特殊图标，另作处理
            val size = IconUtils.switchInfo2IconSpe(itemInfo.spanX, adapterItem.itemInfo.spanY)
            var fancyDrawable: Drawable? = null
            var oldBounds: Rect? = null
            // When switchInfo2IconSpe returns -1, no cached drawable is looked up and no bounds
            // are saved or restored.
            if (size != -1) {
                fancyDrawable = adapterItem.itemInfo.mFancyMorphIconCache[size]
            }
            if (fancyDrawable != null) {
                oldBounds = Rect()
                fancyDrawable.copyBounds(oldBounds)
            }
            bubbleTv.applyFromApplicationInfo(adapterItem.itemInfo)
            changeBubbleIconIfNeed(bubbleTv)
            // 恢复缓存drawable原来的bounds
            if (oldBounds != null && fancyDrawable != null) {
                fancyDrawable.bounds = oldBounds
            }
        } else {
            bubbleTv.applyFromApplicationInfo(itemInfo)
        }
        bubbleTv.setIconVisibleForFIView(true, false)
        val title = adapterItem.itemInfo.title.toString()
        setBubbleTvTitle(bubbleTv, title)
        setBubbleTvListener(bubbleTv)
        val textColor = context.resources.getColor(com.android.launcher3.R.color.drawer_icon_text_color)
        bubbleTv.setTextColor(textColor)
        bubbleTv.setTextVisibility(true)
        bubbleTv.setTextAlpha(1f)
        // This runs after setBubbleTvListener, so the icon's final focus listener is mFocusHelper.
        // The decorator's listener set there is replaced, and the value is null if setData was
        // never called.
        bubbleTv.onFocusChangeListener = mFocusHelper
        return bubbleTv
    }

    /**
     * 将IconFancyDrawable替换为静态图标
     */
    private fun changeBubbleIconIfNeed(bubbleTv: OplusBubbleTextView) {
        // Only an IconFancyDrawable is swapped, for a static bitmap snapshot of itself. Other icon
        // drawables stay as they are.
        val orignalDrawable = bubbleTv.icon
        if (orignalDrawable is IconFancyDrawable) {
            LogUtils.d(TAG, "change bubble icon, original icon is $orignalDrawable")
            val staticBitmap = FastBitmapUtils.fancyDrawable2Bitmap(orignalDrawable)
            val staticDrawable = OplusFastBitmapDrawable(staticBitmap)
            bubbleTv.setIcon(staticDrawable)
        }
    }

    /**
     * 获取一个bubbleTv用于复用
     */
    private fun getBubbleTextView(index: Int): OplusBubbleTextView {
        // Children hidden by recycleView are made visible again here. recycleView may remove
        // fancy-icon children, which shifts indexes, so later views can fill the freed slots.
        if (index < childCount) {
            val bubbleTv = getChildAt(index) as OplusBubbleTextView
            bubbleTv.visibility = VISIBLE
            return bubbleTv
        }
        val viewLayout = com.android.launcher3.R.layout.cluster_apps_icon
        // The inflated view is not attached yet. addViewIfNeed attaches it after layout.
        val bubbleTv = LayoutInflater.from(context).inflate(viewLayout, this, false) as OplusBubbleTextView
        if (ScreenUtils.isTablet()) {
            bubbleTv.setCompoundDrawablePadding(0)
        }
        return bubbleTv
    }

    /**
     * 设置icon的点击、长按和焦点监听
     */
    private fun setBubbleTvListener(bubbleTv: OplusBubbleTextView) {
        // A new decorator is created for every icon on every load. Its focus listener is
        // overwritten by loadBubbleTvInfo right after this call.
        val focusedItemDecorator = FocusedItemDecorator(this)
        bubbleTv.setLongPressTimeoutFactor(1f)
        bubbleTv.onFocusChangeListener = focusedItemDecorator.getFocusListener()
        //正常图标点击
        bubbleTv.setOnClickListener { v: View -> onItemOnCLick(v) }
        bubbleTv.setOnLongClickListener { v: View -> onItemLongClick(v) }
    }

    private fun onItemOnCLick(v: View) {
        // The icon's bottom plus this view's translation gives its bottom relative to this view's
        // untranslated top. For example, bottom 300 with translationY -350 gives -50, so the tap
        // returns to the drawer instead of launching.
        val launcherHeight = v.bottom + translationY
        if (launcherHeight < 0.0f) { // 图标在抽屉上方会触发点击，需要拦截
            backToDrawerLayout()
            return
        }
        mCurActiveIcon = v as OplusBubbleTextView
        LogUtils.d(TAG, "onItemOnCLick() app=" + mCurActiveIcon!!.mInfo?.title)
        // With no activity context set, the click is dropped.
        mActivityContext?.getItemOnClickListener()?.onClick(v)
    }

    private fun onItemLongClick(v: View): Boolean {
        val launcherHeight = v.bottom + translationY
        if (launcherHeight < 0.0f) { // 图标在抽屉上方会触发点击，需要拦截
            backToDrawerLayout()
            return false
        }
        // Lets the parent intercept again, undoing the requestDisallowInterceptTouchEvent(true)
        // that onInterceptTouchEvent makes on every event.
        parent.requestDisallowInterceptTouchEvent(false)
        mCurActiveIcon = v as OplusBubbleTextView
        LogUtils.d(TAG, "onItemLongClick() app=" + mCurActiveIcon!!.mInfo?.title)
        return ItemLongClickListener.INSTANCE_ALL_APPS.onLongClick(v)
    }

    /**
     * Short titles are returned unchanged. Otherwise the first startTitleIndex chars are always
     * kept, and each further char is appended and the whole prefix measured. The first prefix
     * wider than maxTitleWidth minus the ellipsis width is saved without its last char, plus the
     * ellipsis. Measuring continues to the end of the title.
     */
    private fun interceptTitleIfNeed(titleSrc: String, textPaint: TextPaint): String {
        val minLimit = minTitleLength()
        if (titleSrc.length <= minLimit) return titleSrc
        val titleTarget = StringBuilder()
        val maxTitleWidth = ClusterLayoutData.titleLength
        val suffix = "\u2026"
        val spaceWidth = textPaint.measureText(suffix)
        var textWidth = 0
        var result = ""
        // Worked example: max 100, ellipsis width 10, every char 12 wide, 12-char title. The
        // 8-char prefix measures 96, which is over 90, so the result is 7 chars plus the ellipsis.
        // The full title measures 144, over 100, so that result is returned.
        for ((index, char: Char) in titleSrc.toCharArray().withIndex()) {
            if (index < startTitleIndex()) {
                titleTarget.append(char)
                continue
            }
            titleTarget.append(char)
            textWidth = textPaint.measureText(titleTarget.toString()).toInt()
            if (textWidth > maxTitleWidth - spaceWidth) {
                if (result.isEmpty()) {
                    // The builder length is always index + 1 here, so deleteCharAt(index) removes
                    // the char just added. The second deleteCharAt removes the ellipsis again, and
                    // the char is put back so measuring continues on the real title.
                    titleTarget.deleteCharAt(index)
                    titleTarget.append(suffix)
                    result = titleTarget.toString()
                    titleTarget.deleteCharAt(index)
                    titleTarget.append(char)
                }
            }
        }

        // The ellipsized result is used only when the whole title is too wide. An 8-char title of
        // 96 under the example above crosses the 90 threshold but fits 100, so it is returned in
        // full.
        return result.takeIf { textWidth > maxTitleWidth } ?: titleTarget.toString()
    }

    /**
     * With the standard column count, 3 leading chars are always kept and truncation needs more
     * than 4 chars. Otherwise 2 chars are kept and truncation needs more than 3.
     */
    private fun startTitleIndex(): Int {
        return if (ClusterLayoutData.isStandColumNum) START_INDEX_3 else START_INDEX_2
    }

    private fun minTitleLength(): Int {
        return if (ClusterLayoutData.isStandColumNum) MIN_TITLE_LENGTH_4 else MIN_TITLE_LENGTH_3
    }

    private fun setBubbleTvTitle(bubbleTv: OplusBubbleTextView, srcTitle: String) {
        val paint = bubbleTv.paint
        bubbleTv.setTitleForCluster(interceptTitleIfNeed(srcTitle, paint))
    }

    /**
     * 移除无用View
     */
    private fun recycleView() {
        // Every visible child is hidden and reset, and children showing an IconFancyDrawable are
        // collected for removal. Removal runs after the loop because removing while indexing
        // children would shift indexes and skip views.
        val count = childCount
        val mNeedRemoveViews = ArrayList<OplusBubbleTextView>()
        for (i in 0..<count) {
            val view = getChildAt(i)
            if (view is OplusBubbleTextView) {
                if (view.visibility == VISIBLE) {
                    view.visibility = GONE
                    val iconDrawable = view.icon
                    if (iconDrawable is IconFancyDrawable) {
                        LogUtils.d(TAG, "recycleView ${view.mInfo.title} IconFancyDrawable need remove")
                        mNeedRemoveViews.add(view)
                    }
                    view.reset()
                }
            }
        }
        for (v in mNeedRemoveViews) {
            removeView(v)
        }
    }

    /**
     * 可滚动时，图标超出顶部或底部区域则绘制遮罩
     */
    public override fun dispatchDraw(canvas: Canvas) {
        // Masks are drawn only while the grid is taller than the screen.
        if (!canScrollVertical()) {
            super.dispatchDraw(canvas)
            return
        }
        val fadeBgHeight = ClusterLayoutData.maskBuffHeight
        val topFadeHeight = ClusterLayoutData.topMaskHeight
        val bottomFadeHeight = ClusterLayoutData.getBottomMaskHeight(isVirtualKeyNav())
        LogUtils.d(TAG, "dispatchDraw() translationY=$translationY clearance=$fadeBgHeight")
        // The top mask is used once the view has scrolled up past the buffer. For example, with a
        // buffer of 80, translationY -120 qualifies and -50 does not.
        val showTopMask = (translationY < 0 && translationY.absoluteValue > fadeBgHeight)
        val fadeStartToScreenBottom = ClusterLayoutData.layoutHeight - top - bottomFadeHeight
        LogUtils.d(TAG, "dispatchDraw() bottom=$bottom bottomFadeHeight=$bottomFadeHeight fadeTop=$fadeStartToScreenBottom")
        val layoutBottom = bottom + translationY
        // For example, with layoutHeight 2000, top 100 and a bottom fade of 150, the line is 1750.
        // Then bottom 2200 with translationY -300 gives 1900, which is past the line.
        val showBottomMask = (layoutBottom > fadeStartToScreenBottom)
        // setTranslucentMask only logs showBottomMask. With only the bottom flag set, no layer is
        // saved and the children draw without a fade.
        if (showTopMask || showBottomMask) {
            // 图标超出头部和尾部的mask才需要重绘
            setTranslucentMask(canvas, topFadeHeight, bottomFadeHeight, showTopMask, showBottomMask)
        } else {
            super.dispatchDraw(canvas)
        }
    }

    /**
     * 绘制子view并在顶部叠加半透明遮罩
     */
    private fun setTranslucentMask(canvas: Canvas, topFadeHeight: Float, bottomFadeHeight: Float, showTopMask: Boolean, showBottomMask: Boolean) {
        LogUtils.d(
            TAG,
            "setTranslucentMask() topFadeHeight=$topFadeHeight bottomHeight=$bottomFadeHeight showTopMask=$showTopMask, showBottomMask=$showBottomMask"
        )
        // Captured before any layer is saved, so restoreToCount pops everything pushed here.
        val saveCount = canvas.saveCount
        //超出了顶部，且超过了清晰区域，视图顶部需用mask遮罩
        val fadeTopStart = (Math.abs(translationY.toDouble()) - topFadeHeight).toFloat()
        val unClippedLayer = getUnClippedLayer(canvas, showTopMask, fadeTopStart.toInt(), topFadeHeight.toInt())
        super.dispatchDraw(canvas)
        // The shader is created by initPaint, which must have run before a masked draw.
        drawMaskLayer(canvas, topFadeHeight, fadeTopStart, mTopFadeShader!!, unClippedLayer)
        canvas.restoreToCount(saveCount)
    }

    /**
     * 需要遮罩时保存一个不裁剪的图层，否则返回-1
     */
    private fun getUnClippedLayer(canvas: Canvas, shouldClip: Boolean, top: Int, height: Int): Int {
        // -1 marks that no layer was saved, and drawMaskLayer then returns without compositing.
        if (!shouldClip) return -1
        return canvas.saveUnclippedLayer(0, top, width, height + top)
    }

    /**
     * 1,setLocalMatrix(matrix)为shader设置矩阵变换
     * 2,canvas.restoreUnclippedLayer用带shader的画笔合成保存的图层
     */
    private fun drawMaskLayer(canvas: Canvas, fadeHeight: Float, fadeStart: Float, shader: Shader, saveCount: Int) {
        LogUtils.d(TAG, "drawMaskLayer() height=$fadeHeight dy=$fadeStart saveCount=$saveCount")
        if (saveCount == -1) return
        // The gradient is defined over y 0 to 1 and is mapped onto the band. With fadeStart 200
        // and height 100, the 0.22 stop lands at y 222 and the 0.78 stop at y 278.
        val matrix = Matrix()
        matrix.setScale(1f, fadeHeight)
        matrix.postTranslate(0f, fadeStart)
        shader.setLocalMatrix(matrix)
        mPaint.setShader(shader)
        // The saved layer is composited with the DST_OUT paint, so content in the band is erased
        // in proportion to the gradient's alpha at each y.
        canvas.restoreUnclippedLayer(saveCount, mPaint)
    }

    /**
     * 向下回弹允许的最大translationY
     */
    private val maxTranslationYWithOver: Float
        get() = ClusterLayoutData.overScroll

    /**
     * 当前区域translationY的最小值
     */
    private val minTranslationY: Float
        get() = ClusterLayoutData.maxMarginBottom - getBottom()

    /**
     * 当前区域translationY的最小值，再减去回弹预留的距离
     */
    private val minTranslationYWithOver: Float
        get() = minTranslationY - ClusterLayoutData.overScroll

    /**
     * Shifts the grid so that a newly focused child sits between the top mask and the screen
     * height minus the bottom mask, in screen coordinates. For example, with a top mask of 200, a
     * child top of 150 and padding of 20, translateView(30) is called. Beyond the bounds,
     * translateView applies only a damped part of that shift.
     */
    override fun requestChildFocus(child: View?, focused: View?) {
        val topHeight = ClusterLayoutData.topMaskHeight
        val bottomHeight = ClusterLayoutData.getBottomMaskHeight(isVirtualKeyNav())
        val position = IntArray(2)
        child?.getLocationOnScreen(position)
        val childY = position[1] // 获取聚焦图标top
        val maxLocationY = ScreenInfo.getDisplayScreenSize(context)[1] - bottomHeight
        val focusedHeight = (child?.paddingTop ?: 0) + childY // 聚焦区域的起始坐标(顶部)
        val focusedBottom = childY + (child?.height ?: 0) // 聚焦区域的终点坐标(底部)

        if (focusedHeight < topHeight) {
            translateView((topHeight - focusedHeight).toFloat())
        } else if (focusedBottom > maxLocationY) {
            translateView((maxLocationY - focusedBottom).toFloat())
        }
        super.requestChildFocus(child, focused)
    }

    /**
     * 拦截时的Down事件
     */
    private fun onInterceptDown(motionEvent: MotionEvent) {
        // Stores the starting points for three checks: the slop test, the per-move scroll delta
        // and the release velocity.
        mTrackingPointId = motionEvent.getPointerId(0) // 记录DOWN事件的pointerId
        mInterceptDownX = motionEvent.rawX
        mInterceptDownY = motionEvent.rawY
        mLastScrollY = motionEvent.rawY
        mFlingStartY = motionEvent.rawY
        mFlingStartTime = System.currentTimeMillis()
        mIsTouchMove = false
    }

    /**
     * 是否是三虚拟按钮的导航
     */
    private fun isVirtualKeyNav(): Boolean {
        return DisplayController.INSTANCE.get(context).isInThreeButtonMode()
    }

    /**
     * 拦截的Move事件
     */
    private fun onInterceptMove(motionEvent: MotionEvent) {
        val moveX = motionEvent.rawX
        val moveY = motionEvent.rawY
        val touchSlop = ViewConfiguration.get(context).scaledTouchSlop //touchSlop是系统判定滑动的最小阈值
        val movedX = (moveX - mInterceptDownX).absoluteValue
        val movedY = (moveY - mInterceptDownY).absoluteValue
        // Movement past the slop on either axis counts. With a slop of 24, a move of x 30 and y 5
        // is stolen from the children.
        val isMove = (movedX > touchSlop || movedY > touchSlop)
        mIsTouchMove = isMove
        LogUtils.d(TAG, "onInterceptMove() touchSlop=$touchSlop mIsTouchMove=$mIsTouchMove")
    }

    /**
     * 计算手指抬起时的速度
     * @param motionEvent 触摸事件
     */
    private fun getFlingSpeed(motionEvent: MotionEvent): Float {
        // This is the average speed from the down, or from the last pointer down, to the release,
        // not the instantaneous speed. For example, 600px in 200ms gives 3 px/ms, times 1000,
        // times 1.5, for 4500 px/s.
        val spendTime = (System.currentTimeMillis() - mFlingStartTime)
        val flingDistance = motionEvent.rawY.toInt() - mFlingStartY // 计算手指按下到手指抬起的距离
        return (flingDistance.toFloat() / spendTime.toFloat()) * PER_SECONDS * REBOUND_SPEED_MULTI
    }

    /**
     * fling，并计算fling的滑动范围更新滚动
     * @param velocityY 抬起事件的滚动速度
     */
    private fun startFling(velocityY: Float) {
        LogUtils.d(TAG, "startFling() velocityY=$velocityY")
        val layoutData = ClusterLayoutData
        // The fling range runs from minTranslationY - overScroll up to overScroll, the same band
        // that the WithOver limits check. The X range does not matter because the X velocity is 0.
        val scrollMinY = (layoutData.maxMarginBottom - getBottom()).toInt()
        val scrollMaxY = layoutData.overScroll.toInt() // 回弹预留距离
        // Without this reset, a flag set by a previous down would stop the new FlingRunnable on
        // its first frame.
        mCancelFling = false // 启动fling前，重新赋值为false
        mScroller.fling(0, translationY.toInt(), 0, velocityY.toInt(), 0, width, scrollMinY - scrollMaxY, scrollMaxY)
        postOnAnimation(FlingRunnable()) // 调度下一帧绘制
    }

    /**
     * 可滚动时，根据滑动阈值决定是否拦截事件
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        LogUtils.d(TAG, "onInterceptTouchEvent() action=${ev.action}")
        // The parent is blocked from intercepting on every event this view sees. onItemLongClick
        // is the only place that lifts the block.
        parent.requestDisallowInterceptTouchEvent(true)
        when (ev.action) {
            // A down stops any fling or rebound so the finger takes over at the current
            // translation. The down itself is never stolen, so children still receive it.
            MotionEvent.ACTION_DOWN -> {
                if (canScrollVertical()) {
                    onInterceptDown(ev)
                    cancelFling()
                    mTransBottomAnima?.let {
                        if (it.isRunning) {
                            LogUtils.d(TAG, "cancel TransBottomAnima")
                            it.cancel()
                        }
                    }
                    mTransTopAnima?.let {
                        if (it.isRunning) {
                            LogUtils.d(TAG, "cancel mTransTopAnima")
                            it.cancel()
                        }
                    }
                    return false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (canScrollVertical()) {
                    onInterceptMove(ev)
                    // Once the slop is passed, later events go to onTouchEvent. Its first scroll
                    // delta covers the whole distance since the down, slop included.
                    return mIsTouchMove
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (canScrollVertical()) {
                    LogUtils.d(TAG, "onInterceptTouchEvent() action=${ev.action} mIsTouchMove=$mIsTouchMove")
                    // A release without movement is not stolen, so a tap still reaches the icon.
                    return mIsTouchMove // 阈值判断是否拦截
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * 当前view是否能滚动
     */
    private fun canScrollVertical(): Boolean {
        // 竖直方向不足以容纳图标则可滚动
        val virtualHeight = ScreenInfo.getNavigationBarHeight(context, false)
        // The grid scrolls when its bottom plus the navigation bar height exceeds the screen
        // height. For example, bottom 2300 plus a 120 bar is 2420, which exceeds 2400.
        val screenH = ScreenInfo.getDisplayScreenSize(context)[1]
        val validHeight: Int = bottom + virtualHeight
        return validHeight > screenH
    }

    /**
     * 处理滚动、多指切换以及抬起后的fling和回弹
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked != MotionEvent.ACTION_MOVE) {
            LogUtils.d(TAG, "onTouchEvent() action=${event.action}")
        }
        // When the grid cannot scroll, this view does not consume the event.
        if (!canScrollVertical()) {
            return false
        }
        // A new finger becomes the tracked one, and the scroll and velocity baselines are reset to
        // its position.
        if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            LogUtils.d(TAG, "onTouchEvent() MotionEvent.ACTION_POINTER_DOWN")
            val index = event.actionIndex
            mTrackingPointId = event.getPointerId(index)
            mLastScrollY = event.getRawY(index)
            mFlingStartY = event.getRawY(index)
            mFlingStartTime = System.currentTimeMillis()
        }
        if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            val moveRawY = event.findPointerIndex(mTrackingPointId).let { pointerIndex ->
                event.getRawY(pointerIndex)
            }
            scrollVertical(moveRawY)
            return true
        }
        // When the tracked finger lifts, tracking moves to the last pointer, or to the
        // second-to-last if the last one is lifting. With 3 pointers, lifting index 2 gives index
        // 1, and lifting index 0 gives index 2.
        if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            val index = event.actionIndex
            val pointerId = event.getPointerId(index)
            if (pointerId == mTrackingPointId) {
                mTrackingPointId =
                    event.getPointerId(if (index == event.pointerCount - 1) event.pointerCount - 2 else event.pointerCount - 1)
            }
        }
        // Positions past the overscroll band rebound at once. Any other position is left to
        // doFlingIfNeed.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            val flingSpeed = getFlingSpeed(event) // 计算手指抬起的速度
            LogUtils.d(TAG, "onTouchEvent action=${event.actionMasked} flingSpeed=$flingSpeed translationY=$translationY")
            if (isBeyondBottomLimitWithOver) { //超出回弹后的底部
                doBeyondBottomAnima()
            } else if (isBeyondTopLimitWithOver) { //超出回弹后的顶部
                doBeyondTopAnima()
            } else { //没有超出范围或者小于回弹范围
                doFlingIfNeed(flingSpeed)
            }
        }
        return true
    }

    /**
     * 点击事件
     */
    private fun onUpEventClick(x: Float, y: Float) {
        LogUtils.d(TAG, "onUpEventClick()")
        // Without a hovered icon, the release does nothing.
        if (mCurActiveIcon == null) return
        if (isPointInsideIcon(mCurActiveIcon!!, x, y)) {
            LogUtils.d(TAG, "onUpEventClick() open app=${mCurActiveIcon?.mInfo?.title}")
            // callOnClick goes through onItemOnCLick, so the check for icons above this layout
            // applies here too.
            mCurActiveIcon?.callOnClick()
        } else {
            zoomOutViewToNormal()
        }
    }

    /**
     * 判断点击区域是否在icon点击区域
     */
    private fun isPointInsideIcon(icon: OplusBubbleTextView, x: Float, y: Float): Boolean {
        val iconRect = Rect()
        icon.getBoundsInWindow(iconRect, false)
        // The helper's coordinates are compared with the icon's bounds in window coordinates.
        return iconRect.contains(x.toInt(), y.toInt())
    }

    /**
     * 正在运行的放大动画需先取消
     */
    private fun cancelZoomInAnima() {
        mZoomInXAnima?.let {
            if (it.j) {
                it.c()
            }
        }
        mZoomInYAnima?.let {
            if (it.j) {
                it.c()
            }
        }
    }

    /**
     * 将当前放大的view缩小到正常大小
     */
    private fun zoomOutViewToNormal() {
        // The zoom-in springs are stopped first so they do not keep pulling the scale up while the
        // icon shrinks.
        cancelZoomInAnima()
        if (mCurActiveIcon == null) {
            // Clearing the record lets the next icon shrink even if it was the one shrunk last.
            mZoomInView = null
            return
        }
        val scaleX = mCurActiveIcon!!.scaleX
        val scaleY = mCurActiveIcon!!.scaleY
        // The icon shrinks only while it is enlarged and was not the last icon shrunk. Repeated
        // calls for the same icon do not restart the animation.
        if ((scaleX > 1 || scaleY > 1) && mZoomInView != mCurActiveIcon) {
            ClusterIconScaleAnimator.zoomOutViewX(mCurActiveIcon!!, mCurActiveIcon!!.scaleX)
            ClusterIconScaleAnimator.zoomOutViewY(mCurActiveIcon!!, mCurActiveIcon!!.scaleY)
            mZoomInView = mCurActiveIcon
        }
    }

    /**
     * 字母Touch移动到当前区域的回调
     */
    private fun onLetterScrollTouch(x: Float, y: Float) {
        val child = getTargetChild(x, y)
        // Recycled GONE children keep their old bounds and can still match a point, so they are
        // treated like a miss.
        if (child == null || child.visibility == GONE) {
            LogUtils.d(TAG, "onLetterScrollTouch child == null")
            zoomOutViewToNormal()
            mCurActiveIcon = null
            return
        }
        // Staying over the same icon does nothing. Moving to another icon shrinks the old one,
        // zooms the new one and vibrates once.
        if (mCurActiveIcon != child) {
            zoomOutViewToNormal()
            mCurActiveIcon = child
            LogUtils.d(TAG, "onLetterScrollTouch() mCurActiveIcon=${mCurActiveIcon!!.mInfo.title}")
            mZoomInXAnima = ClusterIconScaleAnimator.zoomInViewX(child)
            mZoomInYAnima = ClusterIconScaleAnimator.zoomInViewY(child)
            performVibrateFeedBack()
        }
    }

    /**
     * 从view tree中选择出对应x，y坐标的view
     * @param x 手指触摸的x坐标
     * @param y 手指触摸的y坐标
     * @return 元素maybe null
     */
    private fun getTargetChild(x: Float, y: Float): OplusBubbleTextView? {
        // Returns the first child, in child order, whose window bounds contain the point, or null
        // when none does.
        val childCount = childCount
        var targetChild: OplusBubbleTextView? = null
        for (index in 0..<childCount) {
            val child = getChildAt(index)
            if (child is OplusBubbleTextView) {
                if (isPointInsideIcon(child, x, y)) {
                    targetChild = child
                    break
                }
            }
        }
        return targetChild
    }

    /**
     * Touch到当前item的振动反馈
     */
    private fun performVibrateFeedBack() {
        if (VibrateUtils.c()) {
            VibrationUtils.vibrate(context, 1)
        }
    }

    /**
     * 返回抽屉布局
     */
    private fun backToDrawerLayout() {
        // The parent must be an OplusClusterLayout; any other parent makes the cast throw.
        LogUtils.d(TAG, "backToDrawerLayout()")
        (parent as OplusClusterLayout).backToDrawerLayout()
    }

    /**
     * The WithOver limits decide what happens on release: positions past them always rebound.
     */
    private val isBeyondBottomLimitWithOver: Boolean
        get() {
            return translationY > this.maxTranslationYWithOver
        }

    private val isBeyondTopLimitWithOver: Boolean
        get() {
            return translationY < this.minTranslationYWithOver
        }

    /**
     * For example, with maxMarginBottom 1800, bottom 2400 and overScroll 100, minTranslationY is
     * -600 and the WithOver limit is -700. Rest positions run from 0 to -600, and the rebound
     * zones are (0,100] and [-700,-600).
     */
    private val isBeyondTopLimit: Boolean
        get() {
            return translationY < minTranslationY
        }
    private val isBeyondBottomLimit: Boolean
        get() {
            return translationY > 0
        }

    /**
     * 符合回弹条件触发回弹，否则fling
     */
    private fun doFlingIfNeed(flingSpeed: Float) {
        // Inside a rebound zone, a slow release rebounds and a fast one flings; only the speed's
        // magnitude counts. For example, at translationY 40, a speed of -3000 rebounds and -9000
        // flings. A fling that ends out of bounds rebounds in FlingRunnable.
        if (isBeyondBottomLimit && flingSpeed.absoluteValue < MIN_FLING_SPEED) {
            doBeyondBottomAnima()
        } else if (isBeyondTopLimit && flingSpeed.absoluteValue < MIN_FLING_SPEED) {
            doBeyondTopAnima()
        } else {
            startFling(flingSpeed)
        }
    }

    /**
     * view滑动最底部需要回弹的情况
     */
    private fun doBeyondBottomAnima() {
        val startTransY = translationY
        LogUtils.d(TAG, "doBeyondBottomAnima() startTransY=$startTransY")
        performHapticFeedback(VIBRATION_TYPE_307)
        // Animates back to 0, the bottom rest position, over REBOUND_ANIMA_DURATION.
        mTransBottomAnima = ObjectAnimator.ofFloat(this, "translationY", startTransY, 0f)
        // 设置动画插值器
        mTransBottomAnima?.interpolator = COUIMoveEaseInterpolator()
        // 设置动画时长
        mTransBottomAnima?.duration = REBOUND_ANIMA_DURATION
        mTransBottomAnima?.start()
    }

    /**
     * view滑动最顶部需要回弹的情况
     */
    private fun doBeyondTopAnima() {
        val startTransY = translationY
        // The target is read once at start, so the animation ends at the top bound as it was when
        // it began.
        val targetTransY = minTranslationY
        LogUtils.d(TAG, "doBeyondTopAnima() startTransY=$startTransY targetTransY=$targetTransY")
        performHapticFeedback(VIBRATION_TYPE_307)
        mTransTopAnima = ObjectAnimator.ofFloat(this, "translationY", startTransY, targetTransY)
        // 设置动画插值器
        mTransTopAnima?.interpolator = COUIMoveEaseInterpolator()
        // 设置动画时长
        mTransTopAnima?.duration = REBOUND_ANIMA_DURATION
        // Invalidates each frame so the top mask is redrawn as the grid moves.
        mTransTopAnima?.addUpdateListener { invalidate() }
        mTransTopAnima?.start()

    }

    /**
     * 取消回弹动画
     */
    private fun cancelTransAnima() {
        // Only running animations are cancelled; finished or never-created ones are skipped.
        mTransTopAnima?.let {
            if (it.isRunning) {
                LogUtils.d(TAG, "cancelTransAnima() cancel TransTopAnima")
                it.cancel()
            }
        }
        mTransBottomAnima?.let {
            if (it.isRunning) {
                LogUtils.d(TAG, "cancelTransAnima() cancel TransBottomAnima")
                it.cancel()
            }
        }
    }

    /**
     * 取消fling
     */
    private fun cancelFling() {
        // Only a flag is set. A posted FlingRunnable sees it on its next frame and exits without
        // rebounding. The scroller itself is left as it is.
        mCancelFling = true
    }

    private fun initPaint() {
        // Excludes this view from the platform's force-dark recoloring.
        this.isForceDarkAllowed = false
        mPaint = Paint()
        // DST_OUT uses the paint's alpha to erase what is already drawn beneath it.
        mPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_OUT))
        // The gradient runs vertically in a unit space that drawMaskLayer scales to the band.
        // CLAMP repeats the end colors outside it.
        mTopFadeShader = LinearGradient(
            0.0f, 0.0f, 0.0f, 1.0f,
            intArrayOf(COLOR_MASK_START, COLOR_MASK_START, COLOR_MASK_HALF, COLOR_MASK_END),
            floatArrayOf(PROCESS_START, PROCESS_22, PROCESS_78, PROCESS_END),
            Shader.TileMode.CLAMP,
        )
    }

    /**
     * view滚动
     */
    private fun scrollVertical(scrollY: Float) {
        // The delta is measured from the last processed raw Y, so each move applies only the
        // movement since the previous one.
        val offsetY = scrollY - mLastScrollY
        mLastScrollY = scrollY
        stopFloatIconViewAnima()
        translateView(offsetY)
    }

    /**
     * 平移view，超出上下边界时按BEYOND_SCROLL_SPEED减速
     */
    private fun translateView(distance: Float) {
        val targetTransY = translationY + distance
        // When a step would land out of bounds, the whole step is damped, not just the part past
        // the bound. For example, at -590 with a minimum of -600, a -30 step lands at -599.9
        // instead of -620.
        if (targetTransY > 0f || targetTransY < minTranslationY) {
            translationY = distance * BEYOND_SCROLL_SPEED + translationY
            invalidate()
        } else {
            translationY = targetTransY
            invalidate()
        }
    }

    /**
     * 关闭应用的动画仍在进行时，隐藏浮动图标
     */
    fun stopFloatIconViewAnima() {
        (mActivityContext as? Launcher)?.let { launcher ->
            val isStopRemoteCloseAnim = OplusAnimManager.getAnimController().isClosingAnimAndAnimClosed()
            // Hides the floating icon when either close-animation check reports true. A null
            // appTransitionManager counts as false, and a context that is not a Launcher skips the
            // check.
            val isStopFloatIcon = launcher.appTransitionManager?.isAppCloseAsyncAnimRunning()
            if (isStopRemoteCloseAnim || isStopFloatIcon == true) {
                launcher.getFloatingIconContainer()?.hideFloatingIconView()
            }
        }
    }

    /**
     * Scroller滑动
     */
    inner class FlingRunnable : Runnable {

        /**
         * Each frame copies the scroller's Y into translationY and reposts itself. When the fling
         * ends, the plain limits, not the WithOver ones, decide whether a rebound starts.
         */
        override fun run() {
            // A cancelled fling stops without reposting and without a rebound.
            if (mCancelFling) return
            if (mScroller.computeScrollOffset()) {
                translationY = mScroller.currY.toFloat()
                invalidate()
                postOnAnimation(this) // 调度下一帧绘制
            } else { // fling动画结束后，检查越界，以实现上下回弹
                if (isBeyondBottomLimit) {
                    LogUtils.d(TAG, "FlingRunnable doBottomRebound")
                    doBeyondBottomAnima()
                }
                if (isBeyondTopLimit) {
                    LogUtils.d(TAG, "FlingRunnable doBeyondTopAnima")
                    doBeyondTopAnima()
                }
            }
        }
    }


    /**
     * 支持的自动滚动状态，无、向下滚动、向上滚动
     */
    private fun getAutoScrollState(eventY: Float): Int {
        // An edge area near the top raises translationY, and one near the bottom lowers it.
        // Comparisons use the Y passed in by the letter-index helper.
        if (!canScrollVertical()) { // 完整显示不需要滚动
            return NO_AUTO_SCROLL
        }
        val maxTopHeight = ClusterLayoutData.topAutoScrollArea
        val maxBottomHeight = ClusterLayoutData.bottomAutoScrollArea
        return if (eventY < maxTopHeight) {
            AUTO_SCROLL_DOWN
        } else if (eventY > maxBottomHeight) {
            AUTO_SCROLL_UP
        } else {
            NO_AUTO_SCROLL
        }
    }

    /**
     * 开启对应方向的移动
     */
    private fun startAutoScroll(autoStatus: Int) {
        when (autoStatus) {
            AUTO_SCROLL_DOWN -> autoScrollDown()
            AUTO_SCROLL_UP -> autoScrollUp()
            else -> stopAutoScroll()
        }
    }

    private fun autoScrollDown() {
        // A running auto scroll keeps its direction until stopAutoScroll is called, even if the
        // finger enters the other edge area.
        if (mAutoScrollRunnable.isScrolling()) {
            return
        }
        // When already at or past 0, the view snaps to 0 and no scroll starts.
        if (fixScrollBeyondBottom(translationY)) return // 已到底部边界，修正位置后不再滚动
        mAutoScrollRunnable.prepareScrollDown()
        postOnAnimation(mAutoScrollRunnable)
    }

    private fun autoScrollUp() {
        if (mAutoScrollRunnable.isScrolling()) {
            return
        }
        if (fixScrollBeyondTop(translationY)) return // 已到顶部边界，修正位置后不再滚动
        mAutoScrollRunnable.prepareScrollUp()
        postOnAnimation(mAutoScrollRunnable)
    }

    private fun stopAutoScroll() {
        mAutoScrollRunnable.stopScroll()
    }

    inner class AutoScrollRunnable : Runnable {
        /**
         * Written by the touch callbacks and read by run on each posted frame.
         */
        @Volatile
        private var stopScroll = true

        @Volatile
        private var scrollDirection = NO_AUTO_SCROLL

        fun isScrolling(): Boolean {
            return !stopScroll
        }

        fun prepareScrollDown() {
            LogUtils.d(TAG, "prepareScrollDown()")
            scrollDirection = AUTO_SCROLL_DOWN
            stopScroll = false
        }

        fun prepareScrollUp() {
            LogUtils.d(TAG, "prepareScrollUp()")
            scrollDirection = AUTO_SCROLL_UP
            stopScroll = false
        }

        fun stopScroll() {
            stopScroll = true
        }

        /**
         * Each frame moves translationY by scrollSpeed in the chosen direction and clamps at
         * either bound, which also stops the loop. For example, at -10 with a speed of 25
         * downward, the target 15 is at least 0, so the view snaps to 0 and stops. If stopScroll
         * was already set, a pending run does nothing.
         */
        override fun run() {
            if (!stopScroll) {
                val tempTranslationY = translationY
                val currentTransY: Float
                val scrollSpeed = ClusterLayoutData.scrollSpeed
                currentTransY = when (scrollDirection) {
                    AUTO_SCROLL_DOWN -> tempTranslationY + scrollSpeed
                    else -> tempTranslationY - scrollSpeed
                }
                if (fixScrollBeyondBottom(currentTransY)) {
                    stopScroll()
                } else if (fixScrollBeyondTop(currentTransY)) {
                    stopScroll()
                } else {
                    translationY = currentTransY
                    invalidate()
                }
                // The runnable reposts only while still scrolling, so clamping or stopScroll ends
                // the loop.
                if (isScrolling()) {
                    postOnAnimation(this)
                }
            }
        }
    }

    /**
     * auto scroll translationY值修订, 避免露出background
     */
    private fun fixScrollBeyondBottom(translate: Float): Boolean {
        // The bound is inclusive: a value of exactly 0 also snaps and reports true.
        if (translate >= 0) { // 已超出底部边界
            translationY = 0f
            invalidate()
            return true
        }
        return false
    }

    /**
     * The bound is inclusive as well: a value equal to minTranslationY is clamped there and
     * reports true, so no further auto scroll step runs.
     */
    private fun fixScrollBeyondTop(translate: Float): Boolean {
        val minTranslationY = this.minTranslationY
        if (translate <= minTranslationY) { // 已超出顶部边界
            translationY = minTranslationY
            invalidate()
            return true
        }
        return false
    }
}
