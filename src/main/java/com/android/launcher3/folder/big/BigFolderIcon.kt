/*
 * Shows a folder on the workspace as a large, paged preview grid. Each page holds up to
 * MAX_PREVIEW_NOT_STACKED items, and the user swipes between pages while a dot indicator fades in
 * and the folder name fades out. fromXml builds the view and wires the folder, the grid organizer,
 * the touch controller and the listeners. BigFolderTouchController then drives paging through
 * onScrollPageStart, updateScrollDistance, updateCurPage and onScrollPageEnd, which move
 * previewItemManager.mPreviewPage and load the params for neighbouring pages. During a drag,
 * onDragStart records originalPage, onDragEnter snaps to a destination page, onDrop inserts the
 * item and flies the drag view to its slot, and onDragExit or a state change snaps back.
 */
package com.android.launcher3.folder.big

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.PathInterpolator
import android.widget.FrameLayout

import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart

import com.android.common.config.AnimationConstant
import com.android.common.config.ScreenInfo
import com.android.common.debug.LogUtils
import com.android.common.debug.TraceLog
import com.android.common.util.AppFeatureUtils
import com.android.common.util.CacheUtils
import com.android.common.util.FolderNameHelper
import com.android.common.util.IconUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.batchdrag.BatchDragView
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.Alarm
import com.android.launcher3.CellLayout
import com.android.launcher3.DeviceProfile
import com.android.launcher3.DropTarget
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusDeviceProfile
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.allapps.ActivityAllAppsContainerView
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.LongClickEffectHandler
import com.android.launcher3.config.FeatureFlags
import com.android.launcher3.dot.DotInfo
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DragLayer
import com.android.launcher3.dragndrop.DragOptions
import com.android.launcher3.folder.FolderNameInfos
import com.android.launcher3.folder.OplusFolder
import com.android.launcher3.folder.OplusFolderIcon
import com.android.launcher3.folder.PreviewItemDrawingParams
import com.android.launcher3.folder.big.stacked.BFPreviewItemDrawingParams
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.OplusBaseLauncherState
import com.android.launcher3.util.Executors
import com.android.statistics.LauncherStatistics
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.indicator.COUIPageIndicator2

import java.util.function.Predicate
import java.util.stream.Collectors

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Acts as a workspace area widget, a drag listener, an app-limit callback and a launcher state
 * listener. Detach removes the drag, state and app-limit registrations, and the next attach
 * re-adds them, with mListenersReleased tracking that round trip.
 */
class BigFolderIcon : OplusFolderIcon, IAreaWidget,
    DragController.DragListener, AppLimitedStartUpManager.AppLimitedStateCallback,
    StateManager.StateListener<LauncherState?> {

    companion object {
        private const val TAG = "BigFolderIcon"
        /**
         * Start delay for the fade-in half of each cross-fade: the indicator when a scroll starts
         * and the folder name when a scroll ends.
         */
        const val SCROLL_SHOW_CONTENT_DELAY = 67L
        const val SCROLL_TO_ORIGINAL_PAGE_DELAY = 433L
        const val SCROLL_HIDE_CONTENT_DURATION = 300L // 将上半区域滑上去的时长
        const val DOT_ANIMATION_DURATION = 400L // 角标动画的时长
        /**
         * Wait between onScrollPageEnd and scrollEndActionRunnable, so the indicator stays visible
         * briefly after the last swipe; longer when isRmSearchEntrySupport is on.
         */
        private val SCROLL_END_ANIMATION_DELAY: Long = if (AppFeatureUtils.isRmSearchEntrySupport()) 950 else 500
        /**
         * Also the indicator fade-in duration in scrollStartAnimation, so both fade-ins share one
         * timing.
         */
        val SCROLL_SHOW_CONTENT_DURATION: Long =
            if (AppFeatureUtils.isRmSearchEntrySupport()) 250 else 350 // 将上半区域滑下来的时长
        /**
         * Shared by all four indicator and name fades, in and out.
         */
        val SCROLL_INDICATOR_SHOW_PATH = PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)
        private const val FLOAT_0 = 0.0f
        private const val FLOAT_1 = 1.0f
        /**
         * Passed to openFolderByClick when the folder is opened by tapping the name or the
         * indicator rather than the preview grid.
         */
        private const val BIG_FOLDER_OPEN_BY_NAME = "0"
        /**
         * inIconsRectArea returns this and AREA_NOT_AT_FOLDER_ICON; both are negative, so they can
         * never collide with a preview index, which is 0 or greater.
         */
        const val AREA_NOT_IN_FOLDER_BG = -2
        const val AREA_NOT_AT_FOLDER_ICON = -1
        const val AREA_AT_STACKED_ICON = 8
        /**
         * Equal to the -1 that checkPageValid returns, so one comparison catches both "never set"
         * and "out of range".
         */
        const val INVALID_PAGE = -1
        const val INDICATOR_TAG = "FolderIndicator"
        const val GUIDE_TAG = "BigFolderGuide"
        const val DEBUG_INDICATOR = false
        const val DEBUG_LAYOUT = false

        /**
         * Order matters here. The name view and indicator are looked up before relayoutOnAttached
         * can call placeFolderName. mInfo and mLauncher are set before the folder binds. initTouch
         * creates the lateinit touchController before the click listeners or any touch can reach
         * it.
         */
        @JvmStatic
        fun fromXml(resId: Int, launcher: com.android.launcher.Launcher, group: ViewGroup?, folderInfo: FolderInfo): BigFolderIcon {
            // The title is swapped for its display form first, so the text and the content
            // description below both use the same string.
            folderInfo.title = FolderNameHelper.getDisplayName(launcher, folderInfo.title)
            val dp: OplusDeviceProfile = launcher.deviceProfile as OplusDeviceProfile
            val icon = LayoutInflater.from(launcher).inflate(resId, group, false) as BigFolderIcon
            icon.clipToPadding = false
            icon.isForceDarkAllowed = false

            icon.mFolderName = icon.findViewById(R.id.folder_icon_name)
            icon.mFolderName.mOPlusBtvExtV2.setTitleShadowEnable(true)

            icon.indicator = icon.findViewById<COUIPageIndicator2>(R.id.folder_icon_indicator)
            val indicator: COUIPageIndicator2 = icon.indicator!!

            // Dot colours follow the wallpaper brightness at inflation time only.
            updatePageIndicator(indicator)

            icon.mFolderName.text = folderInfo.title
            icon.mFolderName.compoundDrawablePadding = 0

            // Registers a global layout listener, so the name height and the indicator margin are
            // recomputed after every layout pass.
            relayoutOnAttached(icon, dp, launcher)

            icon.mFolderName.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp.iconTextSizePx.toFloat())
            if (FolderManager.folderNameSwitchOff()) {
                // With folder names switched off, the text stays hidden, and the scroll fades
                // below also skip the name.
                icon.setTextVisible(false)
            }
            icon.tag = folderInfo
            icon.mInfo = folderInfo
            icon.mLauncher = launcher
            icon.mActivity = launcher
            icon.mDotRenderer = dp.icon().mDotRendererWorkSpace
            icon.contentDescription = launcher.getString(R.string.folder_name_format, folderInfo.title)
            // The organizer decides which contents land on each preview page and in the stacked
            // area (see getCurrentPreviewAndStackedItems); it needs the folder info before any
            // preview is built.
            icon.mPreviewVerifier = BigFolderGridOrganizer(dp.inv)
            icon.mPreviewVerifier.setFolderInfo(folderInfo)

            val folder = OplusFolder.fromXml(launcher)
            // If the folder layout fails to inflate, this only logs, and the icon is returned
            // without a folder.
            if (folder != null) {
                folder.setDragController(launcher.dragController)
                folder.setFolderIcon(icon)
                folder.bind(folderInfo)
                icon.setFolder(folder)
            } else {
                LogUtils.d(TAG, "folder xml file inflate error")
            }
            // Starts with one dot per preview page and selects the first dot.
            icon.initPageIndicator(getPreviewPageCount(folderInfo))
            icon.accessibilityDelegate = launcher.accessibilityDelegate
            icon.applyDotState()

            folderInfo.addListener(icon)
            icon.onFocusChangeListener = launcher.mFocusHandler
            icon.initTouch()

            icon.updatePreviewItems(false)
            // The paging Alarm exists only once the contents exceed one page; onItemSizeChanged
            // creates it later if the folder grows past one page.
            if (folderInfo.contents.size > SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED) {
                icon.alarm = Alarm()
            }
            // A tap on the name is ignored while the workspace is still switching state or a page
            // scroll is in progress; a tap on the indicator has no such checks.
            icon.getFolderName().setOnClickListener {
                if (!launcher.workspace.isFinishedSwitchingState) return@setOnClickListener
                if (icon.isScrolling) return@setOnClickListener
                icon.touchController.openFolderByClick(BIG_FOLDER_OPEN_BY_NAME)
            }
            icon.indicator?.setOnClickListener {
                icon.touchController.openFolderByClick(BIG_FOLDER_OPEN_BY_NAME)
            }
            // Feeds onStateTransitionComplete; the registration is undone in onDetachedFromWindow
            // and restored on the next attach.
            launcher.stateManager.addStateListener(icon)
            LogUtils.d(TAG, "fromXml: bigFolder")
            return icon
        }

        /**
         * Ceiling division of the item count by the page size. For example, with a page size of 8,
         * 17 items give ceil(2.125) = 3 pages, 16 items give 2, and an empty folder gives 0.
         */
        fun getPreviewPageCount(folderInfo: FolderInfo): Int {
            return ceil(folderInfo.contents.size.toFloat() / SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED).toInt()
        }

        /**
         * Sizes the name TextView and places the indicator above its bottom edge. The height is
         * chosen by device form: landscape tablet, portrait tablet or phone. In every branch, a
         * height from mWidgetSizeConfig wins when present.
         */
        fun placeFolderName(icon: BigFolderIcon, launcher: com.android.launcher.Launcher, grid: OplusDeviceProfile) {
            // 文件夹名称TextView的上边距
            val textViewTopPadding = launcher.resources.getDimensionPixelSize(R.dimen.folder_icon_title_padding_top)
            // 设置文件夹名称TextView的上下左右边界的padding
            icon.mFolderName.setPadding(
                icon.mFolderName.paddingLeft,
                textViewTopPadding,
                icon.mFolderName.paddingRight,
                icon.mFolderName.paddingBottom
            )

            val inv = grid.inv
            // Cell height of the workspace grid; every height below is carved out of it.
            val cellY = grid.getCellSize(inv.numColumns, inv.numRows).y
            // 图标垂直居中后的top位置
            val icZoneTop: Int = if (ScreenUtils.isTabletInLongSize()) {
                ((cellY - (grid.iconSizePx + grid.iconDrawablePaddingPx + grid.mIconTextHeight)) / 2f).roundToInt()
            } else {
                ((cellY - (grid.iconSizePx + grid.iconDrawablePaddingPx + grid.mIconTextHeight)) * (1f/ 3f) * 2).roundToInt()
            }

            // 图标可见区域上下两侧各自的空白
            val iconPadding: Int = (grid.iconSizePx - grid.mIconVisiableSizePx) / 2

            // Space left in the cell below the visible icon and its label once the top offset and
            // both transparent icon margins are taken out.
            val targetTvHeight = cellY - (icZoneTop + iconPadding) - grid.mIconVisiableSizePx - grid.mIconTextHeight - iconPadding
            // 文件夹内容上边距
            val bigFolderContentPadding = launcher.resources.getDimensionPixelSize(R.dimen.big_folder_content_padding)
            // 大图标文件夹字体尺寸
            val bigFolderTextSize = launcher.resources.getDimensionPixelSize(R.dimen.big_folder_text_size)
            // 文本区域的padding
            val textPadding: Int = bigFolderContentPadding + bigFolderTextSize

            // Height of the icon plus its drawable gap, reduced by the name's top padding;
            // subtracted from the cell in the portrait-tablet branch.
            val lessPadding = grid.iconSizePx + grid.iconDrawablePaddingPx - textViewTopPadding

            // 文件夹名称TextView的最终高度
            val nameTvHeight = if (AppFeatureUtils.isTablet() && grid.widthPx > grid.heightPx) {
                // Landscape tablet: the free space below the icon plus room for the content
                // padding and one line of big-folder text.
                grid.mWidgetSizeConfig?.mTextViewHeight ?: (targetTvHeight + textPadding)
            } else {
                if (AppFeatureUtils.isTablet()) {
                    // Portrait tablet: everything below the icon block's top, less the icon height
                    // and gap, with the name's top padding added back.
                    grid.mWidgetSizeConfig?.mTextViewHeight ?: ((cellY - icZoneTop - lessPadding))
                } else {
                    // Phone: one third of the cell height, rounded; for example 200 px gives 67.
                    grid.mWidgetSizeConfig?.mTextViewHeight ?: (grid.getCellSize(inv.numColumns, inv.numRows).y * (1f/ 3f)).roundToInt()
                }
            }
            // Skipped when the name has no layout params yet; the next layout pass retries through
            // the global layout listener.
            icon.mFolderName.layoutParams?.apply {
                height = nameTvHeight
            }
            icon.indicator?.layoutParams
                ?.let { it as? FrameLayout.LayoutParams }
                ?.apply {
                    // The margin is the name height minus the label text size, e.g. 67 - 36 = 31
                    // px. It only applies when the indicator sits in a FrameLayout.
                    bottomMargin = nameTvHeight - grid.iconTextSizePx
                }
        }

        /**
         * Sets both the selected-dot colour and the other dots' colour from the bright or dark
         * wallpaper palette.
         */
        fun updatePageIndicator(indicator: COUIPageIndicator2) {
            if (WallpaperResolver.isWorkspaceWpBright()) {
                indicator.setTraceDotColor(indicator.resources.getColor(R.color.folder_page_indicator_dot_selected_bright, null))
                indicator.setPageIndicatorDotsColor(indicator.resources.getColor(R.color.folder_page_indicator_dot_default_bright, null))
            } else {
                indicator.setTraceDotColor(indicator.resources.getColor(R.color.folder_page_indicator_dot_selected, null))
                indicator.setPageIndicatorDotsColor(indicator.resources.getColor(R.color.folder_page_indicator_dot_default, null))
            }
        }

        /**
         * The listener object is created once and reused. onDetachedFromWindow removes it and
         * nulls the field, so the next attach builds and registers a fresh one.
         */
        private fun relayoutOnAttached(fi: BigFolderIcon, grid: OplusDeviceProfile, launcher: com.android.launcher.Launcher) {
            if (fi.mGlobalLayoutListener == null) {
                // 布局完成后重新摆放文件夹名称
                fi.mGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        placeFolderName(fi, launcher, grid)
                    }
                }
            }
            fi.viewTreeObserver.addOnGlobalLayoutListener(fi.mGlobalLayoutListener)
        }
    }

    /**
     * Preview page shown when the current drag began; snapToOriginalPage returns here and first
     * clamps it to the last existing page.
     */
    var originalPage: Int = 0
    /**
     * Only written by updateNextPageStatus.
     */
    var nextPage = INVALID_PAGE
    /**
     * leftPage and rightPage are the pages whose params were last loaded by updateScrollDistance.
     * Resetting them to INVALID_PAGE forces the next scroll to reload both.
     */
    var leftPage = INVALID_PAGE
    var rightPage = INVALID_PAGE

    /**
     * While its isConvertAnimating is true, dispatchDraw draws the background from its bgParams
     * instead of the normal path.
     */
    var convertAnimBuilder: ConvertAnimationBuilder? = null
    var indicator: COUIPageIndicator2? = null
    /**
     * True from scrollStartAnimation until scrollEndActionRunnable runs. It keeps the name at
     * alpha 0 after a drag ends, and stops onScrollPageStart from replaying the indicator fade-in.
     */
    var indicatorShowing: Boolean = false
    /**
     * Takes the custom draw path in dispatchDraw only when mBgParams is also set.
     */
    var isIconFalling: Boolean = false
    /**
     * Set by onAppsLimitedStateChange and consumed once, at the next scroll start, by
     * updatePageParamsForLimitChanged.
     */
    private var mIsLimitAppChanged = false
    /**
     * Stops exposureForWorkspace from snapping back to page 0 while an item is being dragged over
     * this icon.
     */
    private var mInDragging = false
    private var mListenersReleased = false
    /**
     * Created only for multi-page contents and cancelled at every scroll start and drag snap.
     */
    private var alarm: Alarm? = null
    var longClickEffectHandler: LongClickEffectHandler? = null
    var mBgParams: ConvertBgParams? = null
    /**
     * Drop animation kept so onScrollPageStart can end it at once if the user swipes while an item
     * is still flying in.
     */
    var mDropAnim: Animator? = null
    @JvmField
    var mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    lateinit var touchController: BigFolderTouchController
    /**
     * Reused by getBgRectInDragLayer, which returns this same instance; callers that keep the rect
     * see later overwrites.
     */
    var bgRect = Rect()
    /**
     * Replaced by each playItemDotAnimation call.
     */
    var dotAnim = ValueAnimator()
    /**
     * Posted at scroll end with SCROLL_END_ANIMATION_DELAY. It always clears indicatorShowing, but
     * fades the indicator out and the name back in only if no new scroll has started meanwhile.
     */
    private var scrollEndActionRunnable: Runnable = Runnable {
        indicatorShowing = false
        if (!isScrolling) {
            indicator?.animate()?.apply {
                duration = SCROLL_HIDE_CONTENT_DURATION
                startDelay = 0L
                interpolator = SCROLL_INDICATOR_SHOW_PATH
                alpha(FLOAT_0)
                start()
            }
            if (FolderManager.folderNameSwitchOff()) {
                return@Runnable
            }
            mFolderName?.animate()?.apply {
                duration = SCROLL_SHOW_CONTENT_DURATION
                startDelay = SCROLL_SHOW_CONTENT_DELAY
                interpolator = SCROLL_INDICATOR_SHOW_PATH
                alpha(FLOAT_1)
                start()
            }
        }
    }
    /**
     * True between onScrollPageStart and onScrollPageEnd. It blocks taps on the name, freezes
     * originalPage in onDragStart and changes getScrollDesPage.
     */
    var isScrolling = false
    /**
     * Horizontal scroll offset in pixels, where page n sits at n * iconWidth.
     */
    var scrollDistance = 0f

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, set: AttributeSet?) : super(context, set) {}

    /**
     * Page width for all scroll math, read from the background's preview width on every access.
     */
    var iconWidth: Int = 0
        get() = (folderBackground as BigFolderBackground).mPreviewSizeX

    /**
     * Same ceiling division as getPreviewPageCount, applied to this icon's folder.
     */
    val iconPageNum: Int
        get() = ceil(folderInfo.contents.size.toFloat() / SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED).toInt()

    val previewVerifier: BigFolderGridOrganizer
        get() = mPreviewVerifier as BigFolderGridOrganizer

    /**
     * Debug text: the current page, the item count, the widget size config and the title of each
     * current preview param.
     */
    private fun logForever(): String {
        val sb = StringBuffer()
        val previewItemManager: BigFolderPreviewItemManager = previewItemManager
        for (para in previewItemManager.getCurrentPreviewParams()) {
            sb.append("title = ${para?.item?.title} | ")
        }
        var widgetSizeConfig = ""
        mLauncher?.deviceProfile?.mWidgetSizeConfig?.also {
            widgetSizeConfig = it.toString()
        }

        return ", BF-toString [ mPreviewPage = ${previewItemManager.mPreviewPage}," +
                "count = ${mInfo?.contents?.size}, sizeSpacingConfig {${widgetSizeConfig}}," + " preViewItem = {${sb}}"
    }

    //交换，删除，添加时刷新folderIcon
    private fun onItemSizeChanged() {
        // Cleared first because the items are re-added only after the page is rebuilt.
        mCurrentPreviewItems.clear()
        // 1）取当前页的预览数据
        var items = getPreviewItemsOnPage(previewItemManager.mPreviewPage)
        // 2）若页面为空，刷新页码，并重新获取当前页的预览数据
        if ( items.size == 0 && previewItemManager.mPreviewPage > 0){
            // Captured before the decrement, so originalPage follows the user down only if the
            // page that emptied was the one the drag started on. Example: page size 8, 9 items on
            // page 1; removing one empties page 1, so the page drops to 0 and the scroll moves to
            // 0 px.
            val resetOriginalPage = originalPage == previewItemManager.mPreviewPage
            previewItemManager.mPreviewPage--
            items = getPreviewItemsOnPage(previewItemManager.mPreviewPage)
            // needIndicator is false so the dots don't move here; this only reloads the
            // neighbour-page params for the new offset.
            updateScrollDistance((previewItemManager.mPreviewPage * iconWidth).toFloat(), false)
            if (resetOriginalPage) {
                originalPage = previewItemManager.mPreviewPage
            }
        }
        // 3）重建当前页
        previewItemManager.recreateCurrentPage()
        // 4）挂载数据
        mCurrentPreviewItems.addAll(items)

        // The dot count is recomputed from the new size, which also drops any extra dot added
        // during a drag.
        indicator?.dotsCount = getPreviewPageCount(mInfo)
        if (alarm == null && indicator?.dotsCount?.compareTo(1)!! > 0) {
            alarm = Alarm()
        }
        // Forces updateScrollDistance to reload both neighbour pages, since their contents may
        // have shifted.
        leftPage = INVALID_PAGE
        rightPage = INVALID_PAGE
        invalidate()
        requestLayout()
    }

    // 通过增加小圆点防止在拖拽时出现进入空白页的现象。
    private fun snapDesPageForDrag() {
        alarm?.cancelAlarm()
        // Count before the dragged item is added.
        val curContentSize = mInfo.contents.size.toFloat()
        // +1 为即将拖入的图标
        // MAX_PREVIEW_NOT_STACKED:停靠区以外的预览图标数量
        val dragCount = curContentSize + 1
        val allPreview = SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED

        // If everything, including the new item, fits on one page, no snap or extra dot is needed.
        if (dragCount <= allPreview) return
        indicator?.let {
            // When the contents exactly fill their pages, the incoming item would open a new page,
            // so one extra dot is shown. The check caps it at one above the page count. Example:
            // page size 8, 16 items, 2 dots become 3.
            if (mInfo.contents.size % allPreview == 0) {
                if (it.dotsCount < (getPreviewPageCount(info) + 1)) {
                    it.dotsCount = it.dotsCount + 1
                }
            }
        }

        // Starts as the current page and may become the destination page below.
        var allPreviewAndStackedItemSize = previewItemManager.mPreviewPage

        val itemsSize = previewVerifier.getCurrentPreviewAndStackedItems(
            allPreviewAndStackedItemSize,
            info.contents
        ).size

        // When the current page's preview and stacked slots are full, the target becomes the page
        // where item count + 1 falls. dragCount is a Float, so this is not integer division.
        // Example: 16 items give ceil(17 / 8) - 1 = 2.
        if (itemsSize >= SizeSpacingConfig.MAX_ALL_PREVIEW_AND_STACKED) {
            allPreviewAndStackedItemSize = ceil(dragCount / allPreview).toInt() - 1
        }
        LogUtils.d(TAG, "snapDesPageForDrag: desPage = $allPreviewAndStackedItemSize")
        // Never snaps backwards: the larger of the current and destination pages wins.
        touchController.snapToPage(max(previewItemManager.mPreviewPage, allPreviewAndStackedItemSize), true)
    }

    /**
     * Reloads the params of the left and right pages using the current page index; does nothing
     * unless a limit change was flagged.
     */
    private fun updatePageParamsForLimitChanged() {
        if (LogUtils.isLogOpen()) LogUtils.d(TAG, "updatePageParamsForLimitChanged mPreviewPage:${previewItemManager.mPreviewPage}, mIsLimitAppChanged:$mIsLimitAppChanged")
        if (mIsLimitAppChanged) {
            mIsLimitAppChanged = false
            previewItemManager.updateLeftPageParams(previewItemManager.mPreviewPage)
            previewItemManager.updateRightPageParams(previewItemManager.mPreviewPage)
        }
    }

    /**
     * Returns the page unchanged if it exists, otherwise -1. With 2 pages, 0 and 1 pass and 2
     * gives -1; with no items every page gives -1.
     */
    fun checkPageValid(page: Int): Int {
        return if (page in 0 until iconPageNum) page else -1
    }

    override fun getViewType(): Int {
        return 1
    }


    /**
     * 根据itemInfo获取对应的图标
     */
    public fun createItemIcon(itemInfo: WorkspaceItemInfo): BigFolderItemIcon? {
        // Builds a standalone item view for an item on the current preview page, sized and placed
        // by that item's preview rect.
        val items = getPreviewItemsOnPage(previewItemManager.mPreviewPage)

        val rectArray = previewItemManager.mItemRectArray
        // Rects that exist but have zero width have not been computed yet, so they are recomputed;
        // with no rects at all there is nothing to place against, so the method returns null.
        if (rectArray.size() != 0 && rectArray[0].width() <= 0.0F) {
            previewItemManager.recomputePreviewDrawingParams()
        } else if (rectArray.size() == 0) {
            return null
        }

        // Matching uses ==, that is equals, and position i selects rect i.
        for (i in items.indices) {
            if (items[i] == itemInfo) {
                // 文件夹内部图标
                val rectMoveToZero = (mPreviewItemManager as BigFolderPreviewItemManager).mItemRectArray
                val icon = BigFolderItemIcon(mContext)
                val newIcon = mPreviewItemManager.getNewIcon(itemInfo, 1)
                icon.setDrawable(newIcon)
                icon.iconRectBounds.set(
                    rectMoveToZero[i].left.toInt(),
                    rectMoveToZero[i].top.toInt(),
                    rectMoveToZero[i].right.toInt(),
                    rectMoveToZero[i].bottom.toInt()
                )
                // 按预览图标尺寸重建角标
                if ((itemInfo.bitmap.flags and 4) != 0) {
                    // Only a FastBitmapDrawable that already has a badge gets its badge rebuilt.
                    // The replacement is the CacheUtils.getCloneAppDrawable image for the item's
                    // user, scaled by 1/uxScalar to the rect width.
                    if (newIcon is FastBitmapDrawable && newIcon.getBadge() != null) {
                        val uxScalar = LauncherIconConfig.getUXScalar(mContext.resources)
                        val iconBitmap: Bitmap = IconUtils.createIconBitmap(
                            CacheUtils.getCloneAppDrawable(itemInfo.user)?.mutate(), 1/uxScalar,icon.iconRectBounds.width(),
                            Bitmap.Config.ARGB_8888, mContext
                        )
                        val drawable = BitmapDrawable(iconBitmap)
                       newIcon.setBadge(drawable)
                    }
                }
                icon.setParentFolderIcon(this)
                icon.setIndex(i)
                icon.setItemInfo(items[i])
                icon.setTag(itemInfo)
                return icon
            }
        }
        // The item is not on the current preview page.
        return null
    }

    /**
     * onDraw和dispatchDraw是两个独立的方法，因此对于一般的draw事件，onDraw和dispatchDraw是同时触发的
     * background的绘制是由onDraw触发的，而实际显示的内容是由dispatchDraw触发的
     * 这里统一由dispatchDraw触发，并且在预览图标的draw之前调用背景的draw方法
     */
    override fun dispatchDraw(canvas: Canvas) {
        // The falling path needs both the flag and mBgParams.
        val falling: Boolean = isIconFalling && mBgParams != null
        if (convertAnimBuilder?.isConvertAnimating == true || falling) {
            // While converting or falling with the icon hidden, nothing is drawn at all, including
            // the children.
            if (!iconVisible) {
                LogUtils.d(TAG, "dispatchDraw: !iconVisible")
                return
            }
            // The background is drawn after superDispatchDraw and before the preview items, so it
            // sits between them.
            superDispatchDraw(canvas)
            val bgParams = when {
                falling -> mBgParams
                else -> convertAnimBuilder?.bgParams
            }
            (mBackground as BigFolderBackground).drawBackground(canvas, bgParams)
            // Preview params are refreshed every frame because the background geometry changes
            // during the animation.
            updatePreviewItemDrawingParams()
            // The items are shifted by the same translation as the background so they move
            // together; save and restoreToCount leave the canvas as it was.
            if (bgParams != null && (bgParams.tranX != 0f || bgParams.tranY != 0f)) {
                val count: Int = canvas.save()
                canvas.translate(bgParams.tranX, bgParams.tranY)
                mPreviewItemManager.draw(canvas, false)
                canvas.restoreToCount(count)
            } else {
                mPreviewItemManager.draw(canvas, false)
            }
            // Each frame requests the next one, keeping the redraw loop alive for as long as the
            // conversion or fall lasts.
            invalidate()
            return
        }
        super.dispatchDraw(canvas)
    }

    /**
     * The parent's dot drawing is suppressed; dot alpha and scale are instead fed to
     * previewItemManager and each param by the dot animations below.
     */
    override fun drawDot(canvas: Canvas) {}

    /**
     * 触摸控制器消耗了按下或移动事件时直接返回true，同时交给长按效果处理
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The touch controller sees every event first. Only a consumed DOWN or MOVE ends dispatch
        // here; UP and CANCEL still reach super, so the click and long-press handling still
        // finish.
        if (touchController.onTouchEvent(ev) && (MotionEvent.ACTION_MOVE == ev.action || MotionEvent.ACTION_DOWN == ev.action)) {
            longClickEffectHandler?.onTouchEvent(ev)
            return true
        }
        // Unconsumed events reach the long-click effect only when super handled them.
        val handled: Boolean = super.dispatchTouchEvent(ev)
        if (handled) {
            longClickEffectHandler?.onTouchEvent(ev)
        }
        return handled
    }

    /**
     * Only touches inside the background's icon rect count as valid.
     */
    override fun isEventInValidTouchArea(ev: MotionEvent): Boolean {
        return (mBackground as BigFolderBackground).mIconsRect.contains(ev.x, ev.y)
    }

    /**
     * The background, layout rule and preview manager are assigned before super.init() runs. The
     * app-limit callback registered here is removed on detach.
     */
    override fun init() {
        mBackground = BigFolderBackground()
        mPreviewLayoutRule = BigFolderIconLayoutRule()
        mPreviewItemManager = BigFolderPreviewItemManager(this)
        longClickEffectHandler = LongClickEffectHandler(this)
        AppLimitedStartUpManager.getInstance(context).addCallback(this)
        super.init()
    }

    /**
     * Sets the dot count and selects dot 0.
     */
    private fun initPageIndicator(dotCount: Int) {
        indicator?.dotsCount = dotCount
        indicator?.setCurrentPosition(0)
    }

    /**
     * Creates the lateinit touchController. It must run before any touch, key, drag or click
     * handler reaches the controller; fromXml calls it.
     */
    fun initTouch() {
        touchController = BigFolderTouchController(mLauncher as com.android.launcher.Launcher, this as? com.android.launcher3.folder.FlexibleFolderIcon)
    }

    /**
     * Refreshes the pages before setting the two guide flags.
     */
    override fun onAdd(item: WorkspaceItemInfo, rank: Int) {
        super.onAdd(item, rank)
        onItemSizeChanged()

        FolderFunctionGuide.disableLongClickIconFlag()
        FolderFunctionGuide.setBigFolderAddItemFlag()
    }

    /**
     * The flag is set only if a limited app is on the current page; its params are reloaded at the
     * next scroll start, not here.
     */
    override fun onAppsLimitedStateChange(appLimitedList: java.util.ArrayList<AppInfo>?) {
        if (appLimitedList.isNullOrEmpty()) {
            return
        }
        LogUtils.d(TAG, "onAppsLimitedStateChange")
        val componentNames = appLimitedList.stream().map { it.componentName }.collect(Collectors.toList())
        for (para in previewItemManager.getCurrentPageParams()) {
            if (componentNames.contains(para.item.targetComponent)) {
                mIsLimitAppChanged = true
                break
            }
        }
    }

    /**
     * The drag listener is added on every attach. The state, app-limit and layout listeners are
     * re-added only after a detach released them.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val dragController = mLauncher.dragController
        dragController?.addDragListener(this)
        if (mListenersReleased) {
            mListenersReleased = false
            mLauncher.stateManager?.addStateListener(this)
            AppLimitedStartUpManager.getInstance(context).addCallback(this)
            relayoutOnAttached(this, mLauncher.deviceProfile as OplusDeviceProfile, mLauncher as com.android.launcher.Launcher)
        }
        // The indicator always starts hidden after attach.
        indicator?.alpha = 0f
        // The grandparent is compared with the CellLayout of the workspace's current page.
        val attachedToMainWorkspace = parent?.parent == mLauncher.workspace.getChildAt(mLauncher.workspace.currentPage)
        // On the visible page, a name left at alpha 0 by a scroll is restored and the indicator
        // state is reset. On other pages this happens only on fold screens, and only when no
        // indicator is showing.
        if (attachedToMainWorkspace) {
            if (mFolderName?.visibility == VISIBLE &&
                mFolderName?.alpha == 0f) {
                indicatorShowing = false
                mFolderName.alpha = 1f
            }
        } else if (AppFeatureUtils.isFoldScreen() && !indicatorShowing) {
            if (mFolderName?.visibility == VISIBLE &&
                mFolderName?.alpha == 0f) {
                mFolderName.alpha = 1f
            }
        }
        // Shadow and text alpha are reapplied because the name may have been re-styled while
        // detached.
        mFolderName.mOPlusBtvExtV2.setTitleShadowEnable(true)
        mFolderName.setTextAlpha(mFolderName.mTextAlpha)
    }

    /**
     * Removes every registration and sets mListenersReleased, so onAttachedToWindow restores them.
     * The layout listener is nulled so a new one is built.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (mLauncher.dragController?.hasDragListener(this) == true) {
            mLauncher.dragController?.removeDragListener(this)
        }
        mLauncher.stateManager?.removeStateListener(this)
        AppLimitedStartUpManager.getInstance(context).removeCallBack(this)
        mListenersReleased = true
        mGlobalLayoutListener?.let {
            viewTreeObserver.removeOnGlobalLayoutListener(it)
            mGlobalLayoutListener = null
        }
    }

    fun logInfo(): String {
        return "BF-" +
                "${mInfo?.title ?: ""}-${mInfo?.cellX}-${mInfo?.cellY}," +
                "page=${previewItemManager.mPreviewPage}," +
                "count=${mInfo?.contents?.size}"
    }

    /**
     * A drag that starts mid-scroll keeps the page recorded earlier, not the page passing
     * underneath.
     */
    override fun onDragStart(dragObject: DropTarget.DragObject, options: DragOptions) {
        if (!isScrolling) {
            originalPage = previewItemManager.mPreviewPage
        }
        LogUtils.d(
            TAG,
            "onDragStart originalPage = $originalPage, isscrolling = $isScrolling "
        )
    }

    /**
     * Acts only if the folder still exists and accepts the item. The snap happens before the
     * accept animation. Assumes the grandparent is a CellLayout and the layout params are
     * CellLayout params.
     */
    override fun onDragEnter(item: ItemInfo) {
        if (!folder.isDestroyed && willAcceptItem(item)) {
            mInDragging = true
            val lp: CellLayout.LayoutParams = layoutParams as CellLayout.LayoutParams
            val cl: CellLayout = parent.parent as CellLayout
            snapDesPageForDrag()
            mBackground.animateToAccept(cl, lp.cellX, lp.cellY)
        }
    }

    /**
     * This overload snaps without checking willAcceptItem.
     */
    override fun onDragEnter(item: ItemInfo, page: Int) {
        super.onDragEnter(item, page)
        mInDragging = true
        snapDesPageForDrag()
    }

    /**
     * Returns to originalPage only when the drag has moved on to another layout or into overview,
     * and no drop is pending in dropItem.
     */
    override fun onDragExit() {
        if ((mLauncher.workspace?.dragTargetLayout != null ||
                    mLauncher.isInState(LauncherState.OVERVIEW)) && previewItemManager.dropItem.isEmpty()
        ) {
            snapToOriginalPage(false)
        }
        super.onDragExit()
        mInDragging = false
    }

    /**
     * 将拖拽的图标放入文件夹，并播放飞入对应预览位置的动画
     */
    override fun onDrop(
        item: WorkspaceItemInfo,
        d: DropTarget.DragObject,
        finalRect: Rect?,
        scaleRelativeToDragLayer: Float,
        index: Int,
        optimize: Boolean
    ) {
        // The item now lives in the folder, so its workspace cell is cleared.
        item.cellX = -1
        item.cellY = -1

        val dragNode = d.dragView
        // The animated path needs a drag view and a Launcher host; otherwise the item is added
        // directly.
        if (dragNode != null && mActivity is Launcher) {
            val launcher: Launcher = mActivity as Launcher
            val dragLayer: OplusDragLayer = launcher.getDragLayer()
            var finalPos: Rect? = finalRect
            val scale: Float
            // With no target rect, this icon's rect is measured at the workspace's final transform
            // and at scale 1, and then both are restored. The measurement must sit between the set
            // and the reset.
            if (finalPos == null) {
                finalPos = Rect()
                val workspace = launcher.getWorkspace()
                workspace.setFinalTransitionTransform()
                val oldScaleX = scaleX
                val oldScaleY = scaleY
                scaleX = 1.0f
                scaleY = 1.0f
                scale = dragLayer.getDescendantRectRelativeToSelf(this, finalPos)
                scaleX = oldScaleX
                scaleY = oldScaleY
                ScreenInfo.getWindowBounds()
                workspace.resetTransitionTransform()
            } else {
                scale = scaleRelativeToDragLayer
            }
            // Number of preview slots in use after the drop, capped at one page. For example,
            // index 2 gives 3 and index 20 gives MAX_PREVIEW_NOT_STACKED.
            val size = SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED.coerceAtMost(index + 1)
            /** 添加数据 */
            mInfo.add(item, index, false)
            // The item is added before this, so the slot lookup sees it. loc receives the slot
            // centre in icon coordinates; the pair's second value is the slot scale.
            val loc = IntArray(2)
            val integerFloatKpair: Pair<Int, Float> =
                getLocalCenterAndIndexForBig(item,index,index,size,loc)
            val pos = integerFloatKpair.second

            // Converts the centre from icon coordinates to drag-layer coordinates.
            loc[0] = Math.round(loc[0] * scale)
            loc[1] = Math.round(loc[1] * scale)

            // Offsets the target by half the drag view size so the view's centre lands on the slot
            // centre.
            finalPos.offset(loc[0] - dragNode.measuredWidth / 2, loc[1] - dragNode.measuredHeight / 2)

            LogUtils.d(TAG, "onDrop: Index = $integerFloatKpair, scale = $pos")
            // Final scale of the drag view: the layer scale times the slot scale.
            var toValue = scale * pos

            if (d.dragSource is ActivityAllAppsContainerView<*>) {
                // 从所有应用拖入时，按桌面图标与所有应用图标的尺寸比例缩放
                val deviceProfile = mActivity.deviceProfile
                // Example: a 144 px workspace icon over a 120 px all-apps icon gives 1.2,
                // enlarging the smaller all-apps drag view to match.
                val allAppsPadRatioWhenDropFolder =
                     deviceProfile.iconSizePx *1.0f /deviceProfile.allAppsIconSizePx
                toValue *= allAppsPadRatioWhenDropFolder
            }
            val interpolator = COUIMoveEaseInterpolator()

            //拖拽释放的动画
            if (dragNode is BatchDragView) {
                // A batch drag view animates itself from its current rect in the drag layer, over
                // 560 ms.
                val from = Rect()
                dragLayer.getViewRectRelativeToSelf(dragNode, from)
                mDropAnim = dragNode.animateView(from, finalPos, 1f,
                    1f, 1f, toValue, toValue,
                    560,
                    interpolator, {
                        // Both paths reveal the item in the folder and in the preview only when
                        // the flight ends.
                        mFolder.showItem(item)
                        showPreviewItems(item, true)
                    },
                    0, false)
                mDropAnim?.start()
            } else {
                dragLayer.animateView(
                    dragNode,
                    finalPos,
                    1f,
                    toValue,
                    toValue,
                    560,
                    interpolator,
                    {
                        mFolder.showItem(item)
                        showPreviewItems(item, true)
                    }, 0, null
                )

                // Keeps the drag layer's animator so onScrollPageStart can end it early.
                val dl = launcher.dragLayer
                if (dl != null) {
                    val anim = dl.getDragAnim()
                    if (anim != null) {
                        mDropAnim = anim
                    }
                }
            }
            // Hidden until the drop animation finishes.
            mFolder.hideItem(item)
            val namePairs = FolderNameInfos()
            // With name suggestions on, both the suggestion and showFinalView run on
            // MODEL_EXECUTOR; otherwise showFinalView runs at once with empty name infos. The
            // index is reduced to a position within a page, e.g. 19 % 8 = 3.
            if (FeatureFlags.FOLDER_NAME_SUGGEST.get()) {
                Executors.MODEL_EXECUTOR.post {
                    d.folderNameProvider.getSuggestedFolderName(context, mInfo.contents, namePairs)
                    showFinalView(index % SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED, item, namePairs, d.logInstanceId)
                }
            } else {
                showFinalView(index % SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED, item, namePairs, d.logInstanceId)
            }
        } else {
            // No drag view or no Launcher host: add without animation.
            addItem(item)
        }

        TraceLog.traceAction("onDrop", item, "to FolderIcon{title=${mFolderName}," +
                "id=${mFolder.mInfo.id}}")
    }

    /**
     * Finds where an item ends up and how large it is drawn. The destination page comes from
     * getScrollDesPage. The item is then located among that page's preview and stacked items. Not
     * found uses stacked slot 3; an index in the stacked range uses a stacked slot; otherwise a
     * regular slot clamped to the page is used.
     */
    fun getLocalCenterAndIndexForBig(
        workspaceItemInfo: WorkspaceItemInfo,
        fromIndex: Int,
        newIndex: Int,
        prevItemSize: Int,
        recycle: IntArray
    ): Pair<Int, Float> {
        // In onDrop, fromIndex equals newIndex, so this is size - 1, which is the last index once
        // the item has been added.
        val previewPage: Int = getScrollDesPage(mInfo.contents.size - (newIndex - fromIndex + 1))
        LogUtils.d(TAG, "getLocalCenterAndIndexForBig: destPreviewPage = $previewPage")
        val items = previewVerifier.getCurrentPreviewAndStackedItems(previewPage, info.contents)
        val index = items.indexOf(workspaceItemInfo)
        return if (index < 0) {  // 堆叠图标
            val localCenterForIndex = getLocalCenterForIndexStacked(3, prevItemSize, recycle)
            Pair(
                SizeSpacingConfig.MAX_ALL_PREVIEW_AND_STACKED,
                localCenterForIndex
            )
        } else if (index < SizeSpacingConfig.MAX_ALL_PREVIEW_AND_STACKED && SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED <= index) {
            // Stacked positions reuse the within-page index, capped at 3.
            val localCenterForIndex =
                getLocalCenterForIndexStacked(min(index % SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED, 3), prevItemSize, recycle)
            Pair(
                index,
                localCenterForIndex
            )
        } else {
            // Regular slots never exceed the last slot of a page.
            val clampedIndex: Int = index.coerceAtMost(SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED - 1)
            val localCenterForIndex = super.getLocalCenterForIndex(clampedIndex, prevItemSize, recycle)
            Pair(
                clampedIndex,
                localCenterForIndex
            )
        }
    }

    // 滑动中取滑动目标页与当前页中较大的一页
    fun getScrollDesPage(index: Int): Int {
        // While scrolling, the page holding index is used if it is further right. Example: page
        // size 8, index 16 gives ceil(17 / 8) - 1 = 2, then max(current, 2).
        return if (isScrolling) {
            val page = ceil((index + 1).toFloat() / SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED).toInt() - 1
            max(previewItemManager.mPreviewPage, page)
        } else {
            previewItemManager.mPreviewPage
        }
    }

    fun snapToClosingPage(index: Int) {
        // Integer division: index 9 with page size 8 gives page 1.
        val page = index / SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED
        touchController.snapToPage(page, false)
    }

    /**
     * Only the current page is rebuilt; the animate flag is not used.
     */
    override fun onItemsChanged(animate: Boolean) {
        previewItemManager.recreateCurrentPage()
    }

    /**
     * Indexes past the first page wrap to their position within a page, e.g. 10 with page size 8
     * becomes 2.
     */
    override fun getLocalCenterForIndex(index: Int, prevItemSize: Int, recycle: IntArray?): Float {
        if (index >= SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED) {
            return super.getLocalCenterForIndex(index % SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED, prevItemSize, recycle)
        }
        return super.getLocalCenterForIndex(index, prevItemSize, recycle)
    }

    /**
     * The name comes back unless names are switched off. It is kept at alpha 0 if the indicator is
     * still showing from a scroll, so the two never overlap.
     */
    override fun onDragEnd() {
        if (!FolderManager.folderNameSwitchOff()) {
            setTextVisible(true)
        }
        if (indicatorShowing) {
            mFolderName?.alpha = 0f
        }
        mInDragging = false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The controller sees each key first, but only super's result is returned.
        touchController.onKeyDown(keyCode, event)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRecommendContentChanged() {
        LogUtils.d(TAG, "onRecommendContentChanged")
        onItemSizeChanged()
    }

    override fun onRemove(items: MutableList<ItemInfo>) {
        super.onRemove(items)
        onItemSizeChanged()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
    }

    /**
     * Clears isScrolling before scheduling, so the runnable fades the indicator out. Any pending
     * run is removed first, so only one delayed run exists; the external callback fires right
     * away.
     */
    fun onScrollPageEnd() {
        isScrolling = false
        cancelExeScrollEndAction()
        handler?.postDelayed(scrollEndActionRunnable, SCROLL_END_ANIMATION_DELAY)
        onScrollPageEndCallback?.onScrollPageEnd()
    }

    /**
     * Linear mapping; for example, fraction 0.5 from 0 to 255 gives 127.5.
     */
    private fun mapRange(fraction: Float, fromLow: Float, fromHigh: Float): Float {
        return fromLow + (fromHigh - fromLow) * fraction
    }

    /**
     * Animates the shared dot alpha from 0 to 255 and the scale from 0 to 1 on previewItemManager
     * over 400 ms, invalidating each frame.
     */
    fun playItemDotAnimation() {
        dotAnim = ValueAnimator.ofFloat(0F, 1F).apply {
            addUpdateListener { anim ->
                val factor = anim.animatedValue as Float
                with(previewItemManager) {
                    mDotAlpha = mapRange(factor, 0f, 255f)
                    mDotScale = factor
                }
                invalidate()
            }
            duration = DOT_ANIMATION_DURATION
            interpolator = AnimationConstant.PATH_INTERPOLATOR_1
            doOnStart {
                LogUtils.d(TAG, "play item dot animation start")
            }
            doOnEnd {
                LogUtils.d(TAG, "play item dot animation end")
            }
            start()
        }
    }

    /**
     * Animates one param's own dot. Params of type BFPreviewItemDrawingParams get no dot info, so
     * they return. The method also returns when there is no dot info, or when badgeType is 1 with
     * a count of 0 or less (&& binds tighter than ||).
     */
    fun playSingleItemDotAnimation(param: PreviewItemDrawingParams) {
        val curLauncher: com.android.launcher.Launcher = mLauncher as? com.android.launcher.Launcher ?: return
        val dotInfo: DotInfo? = when (param) {
            is BFPreviewItemDrawingParams -> null
            else -> curLauncher.getDotInfoForItem(param.item)
        }
        if (dotInfo == null ||
            dotInfo.badgeType == 1 &&
            dotInfo.numberCount <= 0) {
            return
        }
        ValueAnimator.ofFloat(0F, 1F).apply {
            addUpdateListener { anim ->
                val factor = anim.animatedValue as Float

                param.mSingeDotAlpha = mapRange(factor, 0f, 255f)
                param.mSingeDotScale = factor
                invalidate()
            }
            duration = DOT_ANIMATION_DURATION
            interpolator = AnimationConstant.PATH_INTERPOLATOR_1
            // The start and end listeners pin the exact end values, so the dot never rests at a
            // partial frame value.
            doOnStart {
                param.mSingeDotAlpha = 0F
                param.mSingeDotScale = 0F
            }
            doOnEnd {
                param.mSingeDotAlpha = 255F
                param.mSingeDotScale = 1F
            }
            start()
        }
    }

    /**
     * The order matters. Limit-change params are reloaded before neighbour pages are drawn, and a
     * running drop or batch drop is finished so the item is placed before paging. Only then is
     * isScrolling set. The pending alarm and the end runnable are cancelled, and a hidden
     * indicator is made visible at alpha 0 before it fades in.
     */
    fun onScrollPageStart() {
        // 拖动内部时，先结束拖动动画
        updatePageParamsForLimitChanged()
        mDropAnim?.takeIf { it.isRunning }?.apply { end() }
        if (this.isBatchDropping) {
            endBatchDropping()
        }
        isScrolling = true
        alarm?.cancelAlarm()
        cancelExeScrollEndAction()

        if (indicator != null) {
            if (!indicatorShowing) { //防止用户滑动过快indicator没有显示，直接执行animate
                if (indicator!!.visibility != VISIBLE) {
                    indicator?.visibility = VISIBLE
                    indicator?.alpha = 0f
                }
                scrollStartAnimation()
            }
        }

    }

    /**
     * 页面滑动开始
     */
    fun scrollStartAnimation() {
        indicatorShowing = true
        indicator?.animate()?.apply {
            duration = SCROLL_SHOW_CONTENT_DURATION
            startDelay = SCROLL_SHOW_CONTENT_DELAY
            interpolator = SCROLL_INDICATOR_SHOW_PATH
            alpha(FLOAT_1)
            start()
        }
        if (FolderManager.folderNameSwitchOff()) {
            return
        }

        mFolderName?.animate()?.apply {
            duration = SCROLL_HIDE_CONTENT_DURATION
            startDelay = 0L
            interpolator = SCROLL_INDICATOR_SHOW_PATH
            alpha(FLOAT_0)
            start()
        }
    }

    /**
     * Without a handler (the view is not attached) there is nothing to remove.
     */
    private fun cancelExeScrollEndAction() {
        handler?.takeIf { it.hasCallbacks(scrollEndActionRunnable) }?.apply {
            removeCallbacks(scrollEndActionRunnable)
        }
    }

    /**
     * The page is stored and rebuilt even when unchanged. The dot position, statistics and
     * recommendation report run only on a real change; any exception from that block is logged,
     * not thrown.
     */
    fun updateCurPage(pageIndex: Int) {
        val oldPage: Int = previewItemManager.mPreviewPage
        val newPage: Int = pageIndex
        previewItemManager.mPreviewPage = newPage
        previewItemManager.recreateCurrentPage()
        runCatching {
            if (oldPage != newPage) {
                indicator?.setCurrentPosition(newPage)
                LauncherStatistics.getInstance(context).statScrollBigFolder(info, oldPage, newPage, folder?.sOPlusFolderExtV2?.isFolderRealOpened == true)
                if (FolderRecommendUtils.isSupportFolderContentRecommend() && mInfo.mRecommendId > 0) {
                    // Re-arming restarts the 1000 ms wait, so quick page flips produce a single
                    // report after paging settles.
                    if (mReportAlarm.alarmPending()) mReportAlarm.cancelAlarm()
                    mReportAlarm.setOnAlarmListener(mReportAlarmListener)
                    mReportAlarm.setAlarm(1000L)
                }
            }
        }.exceptionOrNull()?.let {
            Log.w(TAG, "updateCurPage : IndexOutOfBoundsException ", it)
        }
    }

    fun updateNextPageStatus(index: Int) {
        if (index != nextPage) {
            nextPage = index
        }
    }

    fun updatePreviewItemDrawingParams() {
        (mPreviewItemManager as BigFolderPreviewItemManager).updatePreviewItemDrawingParams()
    }

    fun updatePreviewItemPara() {
        updatePreviewItems(false)
    }

    override fun updatePreviewItems(markDirty: Predicate<WorkspaceItemInfo>?) {
        mPreviewItemManager.updatePreviewItems(markDirty)
    }

    /**
     * Loads params for the two pages that straddle the offset and moves the dots. Example:
     * iconWidth 300 and a 450 px offset give rightPage ceil(1.5) = 2 and leftPage floor(1.5) = 1,
     * swapped under RTL. Params load only when a page changes; an invalid page loads nothing.
     */
    fun updateScrollDistance(scrollDistance: Float, needIndicator: Boolean = true) {
        var rightPage = checkPageValid(ceil(scrollDistance / iconWidth).toInt())
        var leftPage = checkPageValid(floor(scrollDistance / iconWidth).toInt())
        if (isLayoutRtl) {
            val tmpPage = leftPage
            leftPage = rightPage
            rightPage = tmpPage
        }
        this.scrollDistance = scrollDistance
        if (rightPage != this.rightPage) {
            this.rightPage = rightPage
            if (rightPage != INVALID_PAGE) {
                rightPage.also { previewItemManager.updateRightPageParams(it) }
            }
        }
        if (leftPage != this.leftPage) {
            this.leftPage = leftPage
            if (leftPage != INVALID_PAGE) {
                leftPage.also { previewItemManager.updateLeftPageParams(it) }
            }
        }
        // diff is the fraction of the way from page to the next; the 450 px example gives page 1
        // and diff 0.5.
        var page: Int = floor(scrollDistance / iconWidth).toInt()
        var diff = (this.scrollDistance - page * iconWidth) / iconWidth
        // 在左滑到left = page时，根据diff依旧要显示原来的page
        if (diff < 0 && page > 0) {
            diff += 1
            page -= 1
        }
        indicator?.apply {
            // The indicator is updated only for a page with a dot, and only when needIndicator is
            // true.
            if (page in 0..dotsCount-1 && needIndicator) a(page, abs(diff))
        }
    }

    /**
     * With one page or fewer, the name is forced visible and the indicator hidden.
     */
    override fun exposureForWorkspace(exposure: Boolean) {
        super.exposureForWorkspace(exposure)
        indicator?.dotsCount = getPreviewPageCount(mInfo)
        if (indicator?.dotsCount?.compareTo(1)!! <= 0) {
            if (visibility == VISIBLE) {
                if (folderName?.alpha == 0f) folderName?.alpha = FLOAT_1
                if (indicator?.alpha == FLOAT_1) indicator?.alpha = 0f
            }
        } else {
            LogUtils.d(TAG + logInfo(), "exposureForWorkspace exposure = $exposure, folderName.alpha = ${folderName?.alpha}")
            // With several pages, every pending fade, the end runnable and the alarm are
            // cancelled, and the view is reset to name visible with the indicator at alpha 0.
            if (visibility == VISIBLE) {
                cancelExeScrollEndAction()
                mFolderName?.animate()?.cancel()
                indicator?.animate()?.cancel()
                alarm?.cancelAlarm()
                indicator?.visibility = VISIBLE
                indicatorShowing = false
                indicator?.alpha = 0f
                folderName?.alpha = FLOAT_1
                if (exposure) {
                    // On exposure away from page 0, and not during a drag, the indicator is shown
                    // and the name hidden while the icon snaps back to page 0.
                    if (previewItemManager.mPreviewPage != 0 && !mInDragging){
                        indicatorShowing = true
                        indicator?.alpha = 1f
                        folderName?.alpha = 0f
                        touchController.snapToPage(0, true)
                    }
                }
            }
        }
    }

    fun snapToOriginalPage(moveToOriginalPage: Boolean) {
        val previewPageCount = getPreviewPageCount(info)
        // The page may no longer exist after removals; for example, originalPage 2 with 2 pages
        // clamps to 1. An empty folder clamps to -1, which is INVALID_PAGE, and nothing happens.
        originalPage = originalPage.coerceAtMost(previewPageCount - 1)
        if (originalPage != INVALID_PAGE) {
            // With moveToOriginalPage false, the snap runs even when already on the page; with
            // true, it runs only when the page differs.
            if (previewItemManager.mPreviewPage != originalPage || !moveToOriginalPage) {
                touchController.snapToPage(originalPage, true)
            }
        }
    }

    override fun toString(): String {
        return super.toString() + logForever()
    }

    override fun getFolderViewBounds(outBounds: Rect) {
        (mBackground as BigFolderBackground).getBounds(outBounds)
    }

    override fun getWorkspaceVisualDragBounds(bounds: Rect) {
        (mBackground as BigFolderBackground).getBounds(bounds)
    }

    /**
     * Never reports any inset.
     */
    override fun getWidgetInset(grid: DeviceProfile, out: Rect) {
        out.setEmpty()
    }

    fun getBgRectInDragLayer(dragLayer: DragLayer): Rect? {
        // Starts from this view's rect in the drag layer, then narrows it to the background
        // preview. Left and top move in by the spacing padding, and the size comes from the
        // preview dimensions.
        dragLayer.getDescendantRectRelativeToSelf(this, bgRect)
        val background = mBackground as BigFolderBackground
        // Without a spacing config the rect cannot be derived, so null is returned.
        val spacingConfig = background.mSpacingConfig ?: return null
        bgRect.left = spacingConfig.mBgPaddingHorizontal + bgRect.left
        bgRect.top = spacingConfig.mBgPaddingTop + bgRect.top
        bgRect.right = background.mPreviewSizeX + bgRect.left
        bgRect.bottom = background.mPreviewSizeY + bgRect.top
        return bgRect
    }

    override fun getAreaType(): IAreaWidget.WIDGET_TYPE {
        return IAreaWidget.WIDGET_TYPE.BIG_FOLDER
    }

    override fun isBigFolderIcon(): Boolean {
        return true
    }

    override fun isSmallIcon(): Boolean {
        return false
    }

    /**
     * Padding requests are ignored, so any code that sets padding on this view leaves it
     * unchanged.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {}

    /**
     * Rect index i maps to the i-th item on the current preview page.
     */
    fun getItemWithPosition(position: FloatArray): WorkspaceItemInfo? {
        val rectArray = (mPreviewItemManager as BigFolderPreviewItemManager).mItemRectArray
        val items = getPreviewItemsOnPage(previewItemManager.mPreviewPage)
        for (i in 0 until rectArray.size()) {
            val r = rectArray[i]
            // The first rect containing the point wins. getOrNull gives null when there are more
            // rects than items on the page.
            if (r.contains(position[0], position[1])) {
                return items.getOrNull(i)
            }
        }
        return null
    }

    // 返回点击位置所在的预览图标序号，不在背景内返回 AREA_NOT_IN_FOLDER_BG，不在图标上返回 AREA_NOT_AT_FOLDER_ICON
    fun inIconsRectArea(x: Float, y: Float): Int {
        if (!(mBackground as BigFolderBackground).mIconsRect.contains(x, y)) {
            LogUtils.d(TAG, "inIconsRectArea: AREA_NOT_IN_FOLDER_BG")
            return AREA_NOT_IN_FOLDER_BG
        }
        val rectArray = previewItemManager.mItemRectArray
        LogUtils.d(TAG, "inIconsRectArea: rectArray = $rectArray, x = $x, y = $y")
        if (rectArray.size() == 0) {
            return AREA_NOT_AT_FOLDER_ICON
        }
        // Only the first getCurrentPageParams().size rects are tested, in order.
        for (i in 0 until previewItemManager.getCurrentPageParams().size) {
            if (rectArray[i].contains(x, y)) {
                LogUtils.d(TAG, "inIconsRectArea x = $x, y = $y, index = $i")
                return i
            }
        }
        return AREA_NOT_AT_FOLDER_ICON
    }

    // 可滑动区域为图标区域去掉预览内边距与图标间距
    fun inSwipeArea(x: Float, y: Float): Boolean {
        val rect = RectF((mBackground as BigFolderBackground).mIconsRect)
        if (!rect.contains(x, y)) {
            return false
        }
        // The swipe area is the icon rect shrunk on each side by padding plus gap. For example, a
        // 300 px width with padding 10 and gap 5 leaves 270 px.
        val rule = layoutRule as BigFolderIconLayoutRule
        rect.left = rule.mPreviewPaddingX + rule.mPreviewSubIconGapX + rect.left
        rect.top = rule.mPreviewPaddingY + rule.mPreviewSubIconGapY + rect.top
        rect.right = rect.right - (rule.mPreviewPaddingX + rule.mPreviewSubIconGapX)
        rect.bottom = rect.bottom - (rule.mPreviewPaddingY + rule.mPreviewSubIconGapY)
        LogUtils.d(TAG, "inSwipeArea: rect = $rect, x = $x, y = $y")
        return rect.contains(x, y)
    }

    /**
     * Only one listener is kept at a time; it is called at the end of onScrollPageEnd, and passing
     * null clears it.
     */
    private var onScrollPageEndCallback: OnScrollPageEndCallback? = null

    fun interface OnScrollPageEndCallback {
        fun onScrollPageEnd()
    }

    fun setOnScrollPageEndCallback(callback: OnScrollPageEndCallback?) {
        onScrollPageEndCallback = callback
    }

    // 计算堆叠区域中第 index 个图标的中心点，返回其相对缩放
    fun getLocalCenterForIndexStacked(index: Int, itemSize: Int, recycle: IntArray): Float {
        // Base params for slot MAX_PREVIEW_NOT_STACKED, the first slot past the regular previews,
        // go into mTmpParams; the stacked offsets for index go into a separate params object.
        mTmpParams = mPreviewItemManager.computePreviewItemDrawingParams(SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED, itemSize, mTmpParams)
        val getPositionAndWidthForRow = PreviewItemDrawingParams(FLOAT_0, FLOAT_0, FLOAT_0)

        previewItemManager.computeStackedPreviewItemDrawingParams(index, getPositionAndWidthForRow)

        // Moves from preview space into icon space using the background's preview offset.
        mTmpParams.transX += mBackground.basePreviewOffsetX.toFloat()
        mTmpParams.transY += mBackground.basePreviewOffsetY.toFloat()

        // isBigFolderIcon always returns true here, so the bound offset is always subtracted.
        if (isBigFolderIcon) {
            val boundOffset = (mPreviewLayoutRule as BigFolderIconLayoutRule).previewStyleBoundOffset
            mTmpParams.transX -= boundOffset
            mTmpParams.transY -= boundOffset
        }

        val profile = InvariantDeviceProfile.INSTANCE[context] as OplusInvariantDeviceProfile?
        val dp = profile?.getDeviceProfile(context) as? com.android.launcher3.OplusDeviceProfile
        // Transparent margin of the icon, the full icon size minus its visible size; 0 when no
        // profile is available.
        val iconDrawablePaddingOriginalPx = if (dp != null) {
            val iconZoneSize: Int = dp.iconSizePx - dp.mIconVisiableSizePx
            iconZoneSize
        } else {
            0
        }

        // The origin moves in by half that margin at the combined scale.
        val originX: Float = mTmpParams.transX + iconDrawablePaddingOriginalPx * mTmpParams.scale * getPositionAndWidthForRow.scale / 2f

        val originY = mTmpParams.transY + iconDrawablePaddingOriginalPx * mTmpParams.scale * getPositionAndWidthForRow.scale / 2f

        // The stacked offset is scaled by the base scale, while half the baseline stacked icon
        // size is added unscaled.
        val centerX = originX + ((getPositionAndWidthForRow.transX * mTmpParams.scale) + (mPreviewLayoutRule as BigFolderIconLayoutRule).mStackedBaselineSubIconSize / 2f)

        val centerY = originY + ((getPositionAndWidthForRow.transY * mTmpParams.scale) + (mPreviewLayoutRule as BigFolderIconLayoutRule).mStackedBaselineSubIconSize / 2f)

        recycle.apply {
            this[0] = Math.round(centerX)
            this[1] = Math.round(centerY)
        }
        // Combined scale; for example, a base of 0.5 and a stacked factor of 0.8 give 0.4.
        return mTmpParams.scale * getPositionAndWidthForRow.scale
    }

    override fun showPreviewItems(info: WorkspaceItemInfo, hidden: Boolean) {
        previewItemManager.showPreviewItems(info, hidden)
    }

    override fun isOfAreaWidgetType(type: Int): Boolean {
        // True for any type with the 4 bit set; the other bits are ignored.
        return (type and 4) != 0
    }

    override fun getPreviewItemManager(): BigFolderPreviewItemManager {
        return mPreviewItemManager as BigFolderPreviewItemManager
    }

    /**
     * After leaving spring-loaded or page-preview, or on reaching normal or overview, a dot count
     * that differs from the page count sends the icon back to originalPage. The extra dot from
     * snapDesPageForDrag is one source of that mismatch.
     */
    override fun onStateTransitionComplete(finalState: LauncherState?) {
        val colorState: LauncherState = mLauncher.stateManager.lastColorState as LauncherState
        if (colorState == LauncherState.SPRING_LOADED || colorState == OplusBaseLauncherState.PAGE_PREVIEW
            || finalState == LauncherState.NORMAL || finalState == LauncherState.OVERVIEW
        ) {
            val allIndicatorPageReady = indicator?.dotsCount == getPreviewPageCount(info)
            if (!allIndicatorPageReady) {
                snapToOriginalPage(false)
            }
        }
        indicator?.apply {
            // On normal, the dot count is reset to the real page count; this runs after the snap
            // check above, which reads the old count.
            if (LauncherState.NORMAL == finalState) {
                dotsCount = getPreviewPageCount(info)
            }
        }
    }
}
