/*
 * Shows a pageable list of app cards inside a launcher popup and moves the popup's shortcut rows
 * as the cards scale or slide. The companion keeps the full card configuration list, fed by the
 * card manager callback once registerCardConfigCallback runs. getCardConfigListForIcon filters
 * that list into a shared static card list. The static list must be filled before the view
 * inflates and before initCardPager runs, because the indicator dots and the adapter both read it.
 * onFinishInflate finds the child views and fills the size map; initCardPager then works out the
 * alignment and builds the RecyclerView. translateShortcutWithScaled and reMarginShortCut turn a
 * scaled card's bounds into clip values and translate or resize the sibling views.
 */
package com.android.launcher3.popup.pendingcard

import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.common.util.AppFeatureUtils
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherSettings.Favorites
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.garberex.appcompat.indicator.COUIPageIndicator2
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.manager.domain.CardManager
import java.util.stream.Collectors

/**
 * Class: PendingCardContainer <br></br>
 * Description: Card Pager Container. <br></br>
 */
class PendingCardContainer : FrameLayout {

    /**
     * 卡片检索的最大的卡片size
     */
    private var mMaxCardSize = -1
    /**
     * Cached pixel size of the first card, filled on the first read of minCardSize and never
     * refreshed after that.
     */
    private var mMinCardSize: Point? = null
    private var mPin: ImageView? = null
    private var mIsAboveIcon = false
    private var mPendingCardRV: PendingCardRecyclerView? = null
    private var mIndicator: COUIPageIndicator2? = null
    /** Pixel size of each supported card size, keyed by the card size. */
    private val mSupportCardSizeList: MutableMap<Int, Point> = HashMap()
    private var mPendingCardRVFourSpanXBg: ImageView? = null
    /**
     * Column and row counts of the workspace page shown when initCardPager ran. Hotseat icons use
     * the hotseat child count instead.
     */
    private var mCellCount: Point? = null
    private var mPopContainer: OplusPopupContainerWithArrow? = null
    private var mPressViewItemInfo: ItemInfo? = null
    private var mPressLocation: Point? = null
    /**
     * Upper limit on how far the card itself may translate. viewTranslationY moves any distance
     * beyond it into shortcut height.
     */
    private var mPendingCardDistanceCanMoved = 0
    private var mShortcutInitialHeight = 0 // 快捷方式初始高度
    private var mShortcutReservedMaxHeight = 0 // 快捷方式保留最大高度

    // 4格和2格卡片的像素尺寸
    private val mSpanFourPx =
        resources.getDimensionPixelSize(R.dimen.pending_card_size_FOUR_SPAN)
    private val mSpanTwoPx =
        resources.getDimensionPixelSize(R.dimen.pending_card_size_TWO_SPAN)

    // 判断卡片是否是RTL布局
    private val mIsRtl = Utilities.isRtl(resources)

    //快捷方式向上或者下平移时,是否需要强制收起整个浮窗
    private var mNeedForceClosePopContainer = false
    /**
     * Both alignment states start as NONE and stay NONE until initCardPager sets them.
     */
    private var mInnerAlignStateHorizontal: InnerHorizontalAlignState =
        InnerHorizontalAlignState.ALIGN_HORIZONTAL_NONE
    private var mInnerAlignStateVertical: InnerVerticalAlignState =
        InnerVerticalAlignState.ALIGN_VERTICAL_NONE

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Init Card Pager.
     */
    fun initCardPager(popUpContainer: OplusPopupContainerWithArrow, originalInfo: ItemInfo) {
        // The pressed item and the current page must be captured before the alignment calls below,
        // because both read mPressViewItemInfo and mCellCount.
        val allCellLayout = Launcher.getLauncher(
            context
        ).workspace
        val currentCellLayout = allCellLayout.getPageAt(allCellLayout.currentPage) as CellLayout
        mCellCount = Point(
            currentCellLayout.countX,
            currentCellLayout.countY
        )
        mPopContainer = popUpContainer
        // Takes its value from the shared list, so getCardConfigListForIcon must have filtered
        // cards for this icon first.
        mCardCount = mCardList.size
        mPressLocation = Point(originalInfo.cellX, originalInfo.cellY)
        mPressViewItemInfo = originalInfo
        mInnerAlignStateHorizontal = initInnerAlignState()
        setInnerAlignStateVertical(mPressViewItemInfo!!)
        updateIndicatorColor()
        // Needs mPopContainer set above, because the adapter and recycler init dereference it with
        // !!.
        initCardPagerState()
    }

    /**
     * 根据按压图标所在列计算水平对齐状态:
     * 只有一列时居中; 偶数列时按左右半区靠左或靠右; 奇数列时中间列居中
     * Hotseat在RTL布局下左右结果互换
     */
    private fun initInnerAlignState(): InnerHorizontalAlignState {
        // An empty row (gridX of 0) leaves NONE. The hotseat RTL swap below only flips START and
        // END.
        var alignState: InnerHorizontalAlignState =
            InnerHorizontalAlignState.ALIGN_HORIZONTAL_NONE

        //获取区域宽度
        val gridX: Int =
            if (mPressViewItemInfo!!.container == Favorites.CONTAINER_HOTSEAT) {
                // In the hotseat the column count is the number of icons actually placed, not the
                // workspace grid width.
                Launcher.getLauncher(context).hotseat.shortcutsAndWidgets.childCount
            } else {
                mCellCount!!.x
            }

        // 全部是中
        if (gridX == 1) {
            alignState = InnerHorizontalAlignState.ALIGN_HORIZONTAL_CENTER
        }

        // 多列
        if (gridX > 1) {
            // Example with gridX 4: widthBase is 2, so cellX 0 and 1 give START and cellX 2 and 3
            // give END. With gridX 5, cellX 2 gives CENTER, lower columns give START and higher
            // ones give END.
            val widthBase = gridX / 2

            // 偶数列
            if (gridX % 2 == 0) {
                alignState =
                    if (mPressViewItemInfo!!.cellX < widthBase) {
                        InnerHorizontalAlignState.ALIGN_HORIZONTAL_START
                    } else {
                        InnerHorizontalAlignState.ALIGN_HORIZONTAL_END
                    }
            } else {
                // 奇数
                if (mPressViewItemInfo!!.cellX < widthBase) {
                    alignState = InnerHorizontalAlignState.ALIGN_HORIZONTAL_START
                } else if (mPressViewItemInfo!!.cellX > widthBase) {
                    alignState = InnerHorizontalAlignState.ALIGN_HORIZONTAL_END
                } else {
                    alignState = InnerHorizontalAlignState.ALIGN_HORIZONTAL_CENTER
                }
            }
        }

        // Only hotseat results are mirrored for RTL. Workspace results keep their computed side.
        if (mPressViewItemInfo!!.container == Favorites.CONTAINER_HOTSEAT) {
            // 底部开启RTL
            if (Utilities.isRtl(resources)) {
                alignState =
                    when (alignState) {
                        InnerHorizontalAlignState.ALIGN_HORIZONTAL_START -> {
                            InnerHorizontalAlignState.ALIGN_HORIZONTAL_END
                        }

                        InnerHorizontalAlignState.ALIGN_HORIZONTAL_END -> {
                            InnerHorizontalAlignState.ALIGN_HORIZONTAL_START
                        }

                        else -> {
                            alignState
                        }
                    }
            }
        }

        return alignState
    }

    /**
     * 根据按压图标所在容器设置垂直对齐状态
     */
    private fun setInnerAlignStateVertical(info: ItemInfo) {

        // 桌面
        if (info.container == Favorites.CONTAINER_DESKTOP) {
            // On the desktop, row 0 gives TOP and any other row gives CENTER. A container that is
            // neither desktop nor hotseat leaves the previous vertical state in place.
            mInnerAlignStateVertical =
                if (info.cellY == 0) {
                    InnerVerticalAlignState.ALIGN_VERTICAL_TOP
                } else {
                    InnerVerticalAlignState.ALIGN_VERTICAL_CENTER
                }
        }

        // 底部
        if (info.container == Favorites.CONTAINER_HOTSEAT) {
            mInnerAlignStateVertical = InnerVerticalAlignState.ALIGN_VERTICAL_BOTTOM
        }
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
        mPin = findViewById(R.id.card_pin)
        mPendingCardRV = findViewById(R.id.card_page)
        mIndicator = findViewById(R.id.card_page_indicator)
        mPendingCardRVFourSpanXBg = findViewById(R.id.card_page_bg)
        // The background drawable follows the wallpaper brightness at inflate time. Unlike the
        // dots, it is not refreshed by updateIndicatorColor.
        val wpState: Boolean = WallpaperResolver.isWorkspaceWpBright()
        if (wpState) {
            mPendingCardRVFourSpanXBg?.background =
                context.getDrawable(R.drawable.pending_card_img_bg_bright)
        } else {
            mPendingCardRVFourSpanXBg?.background =
                context.getDrawable(R.drawable.pending_card_img_bg)
        }

        // 背景的Z轴高度低于容器
        mPendingCardRVFourSpanXBg!!.translationZ =
            translationZ - resources.getDimensionPixelSize(R.dimen.pending_card_item_translation_z)
        // Reads the static mCardCount, so the dot count reflects whatever getCardConfigListForIcon
        // last stored.
        initIndicatorState(mIndicator!!)
        // Fills the size map here, because the getValue readers such as originMaxCardSize throw
        // NoSuchElementException on an empty map.
        initSupportCardSizeList()
    }

    /**
     * 初始化指示点,卡片数量不超过一个时隐藏
     */
    private fun initIndicatorState(indicator: COUIPageIndicator2) {
        // Caps the dots at 10, even though getCardConfigListForIcon may keep up to 11 cards.
        indicator.setDotsCount(if (mCardCount > MAX_CARD_INDEX) MAX_CARD_INDEX else mCardCount)
        if (!isNeedShowIndicator) {
            indicator.setVisibility(View.INVISIBLE)
        } else {
            // With more than one card the indicator stays visible but fully transparent, so its
            // alpha must be raised elsewhere for it to show.
            indicator.setAlpha(0.0f)
        }
    }

    /**
     * 根据壁纸亮暗设置指示点颜色
     */
    fun updateIndicatorColor() {
        // Does nothing if called before inflation has found the indicator.
        val indicator = mIndicator ?: return
        if (WallpaperResolver.isWorkspaceWpBright()) {
            indicator.setPageIndicatorDotsColor(
                indicator.resources.getColor(R.color.pending_card_indicator_unselect_color, null)
            )
            indicator.setTraceDotColor(
                indicator.resources.getColor(R.color.pending_card_indicator_select_color, null)
            )
        } else {
            indicator.setPageIndicatorDotsColor(
                indicator.resources.getColor(R.color.pending_card_indicator_unselect_color_dark, null)
            )
            indicator.setTraceDotColor(
                indicator.resources.getColor(R.color.pending_card_indicator_select_color_dark, null)
            )
        }
    }

    /**
     * The method creates the CardPager RV adapter whenever it is null.
     *
     * @return PendingCardAdapter, CardPager RV adapter.
     */
    fun getPendingCardAdapter(): PendingCardAdapter {
        // Builds the layout manager, decoration and adapter lazily if initCardPager has not done
        // so yet. That path still needs mPopContainer to be set.
        if (mPendingCardRV?.adapter == null) {
            initCardPagerState()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, "getPendingCardAdapter mPendingCardRV: " + mPendingCardRV
                            + "  adapter: " + mPendingCardRV?.adapter
                )
            }
        }
        // The cast to a non-null type throws if the RecyclerView was not inflated, so callers need
        // a laid-out container.
        return mPendingCardRV?.adapter as PendingCardAdapter
    }

    /**
     * 设置刷新卡片是否需要根据边界情况强制关闭浮窗
     */
    fun setForceClosePopContainerFlag(flag: Boolean) {
        mNeedForceClosePopContainer = flag
    }

    fun getIsAboveIcon(): Boolean {
        return mIsAboveIcon
    }

    fun setIsAboveIcon(isAboveIcon: Boolean) {
        mIsAboveIcon = isAboveIcon
    }

    fun setPendingCardDistanceCanMoved(pendingCardDistanceCanMoved: Int) {
        mPendingCardDistanceCanMoved = pendingCardDistanceCanMoved
    }

    fun setShortcutInitialHeight(shortcutInitialHeight: Int) {
        mShortcutInitialHeight = shortcutInitialHeight
    }

    fun setShortcutReservedMaxHeight(shortcutReservedMaxHeight: Int) {
        mShortcutReservedMaxHeight = shortcutReservedMaxHeight
    }

    val indicator: COUIPageIndicator2?
        get() = mIndicator

    val innerAlignStateHorizontal: InnerHorizontalAlignState
        get() = mInnerAlignStateHorizontal

    val innerAlignStateVertical: InnerVerticalAlignState
        get() = mInnerAlignStateVertical

    val pendingCardRV: PendingCardRecyclerView?
        get() = mPendingCardRV

    /**
     * Throws if read before onFinishInflate has found the pin view.
     */
    val pin: ImageView
        get() = mPin!!

    val pressViewItemInfo: ItemInfo?
        get() = mPressViewItemInfo

    /**
     * 卡片背景,未初始化时从布局中获取
     */
    val pendingCardRVBackground: ImageView
        get() {
            // Fallback for reads that come before onFinishInflate. It applies the same Z offset so
            // the background stays beneath the card list.
            if (mPendingCardRVFourSpanXBg == null) {
                mPendingCardRVFourSpanXBg = findViewById(R.id.card_page_bg)
                mPendingCardRVFourSpanXBg!!.translationZ =
                    translationZ - resources.getDimensionPixelSize(R.dimen.pending_card_item_translation_z)
            }
            return mPendingCardRVFourSpanXBg!!
        }

    /**
     * Reset card Pager.
     */
    private fun initCardPagerState() {
        if (mPendingCardRV != null) {
            mPendingCardRV!!.addItemDecoration(
                PendingCardItemDecoration(
                    context,
                    this
                )
            )
            val layoutManager: PendingCardLayoutManager =
                PendingCardLayoutManager(
                    context,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            layoutManager.init(mPendingCardRV!!)
            mPendingCardRV!!.layoutManager = layoutManager
            // The adapter gets the shared companion list object itself, while the size map goes in
            // as a copy from supportCardSizeList.
            mPendingCardRV!!.adapter =
                PendingCardAdapter(
                    mCardList,
                    supportCardSizeList,
                    mPopContainer!!,
                    this
                )
            mPendingCardRV!!.init(this, mPopContainer!!)
            // Hides this container's own background drawable once the pager is set up. A missing
            // background is skipped.
            background?.alpha = 0
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "initCardPagerState mPendingCardRV: " + mPendingCardRV
                        + "  adapter: " + mPendingCardRV?.adapter
            )
        }
    }

    /**
     * 关闭浮窗之前检测卡片列表是否允许关闭
     *
     * @return true 表示可以关闭浮窗
     */
    fun canClosePopContainer(): Boolean {
        // Short-circuits: when the force flag is set or there is no list,
        // resetBeforeClosePopupView is not called at all.
        return (mNeedForceClosePopContainer
                || mPendingCardRV == null
                || mPendingCardRV!!.resetBeforeClosePopupView())
    }

    /**
     * 根据浮窗裁剪区域平移卡片和快捷方式
     *
     * @param container  浮窗
     * @param clipPath  浮窗本体和图标范围
     * @param isNeedTranslationX 是否需要水平平移快捷方式
     * @param isFingerSlide 是否是手指滑动
     */
    fun reMarginShortCut(
        container: OplusPopupContainerWithArrow,
        clipPath: FloatArray,
        isNeedTranslationX: Boolean = false,
        isFingerSlide: Boolean = false
    ) {
        // 卡片
        val childCount = container.childCount
        // Walks every popup child. The card container gets a vertical shift; every other child is
        // treated as a shortcut row and gets the computed offset.
        for (index in 0 until childCount) {
            val child = container.getChildAt(index)
            if (child is PendingCardContainer) {
                // Passes the popup itself rather than the child, because the card branch of
                // viewTranslationY casts it to resize the popup's other children.
                viewTranslationY(
                    /* isCardView = */ true,
                    /* isFingerSlide = */ isFingerSlide,
                    /* view = */ container,
                    /* clipPath = */ clipPath,
                )
            } else {

                // 计算快捷方式翻折后，Y轴方向的偏移距离
                val translateY = getSlideOffsetY(clipPath).toInt()
                // On a finger slide where the card does not move, this resizes the shortcut. The
                // translation on the next line is applied in every case.
                viewTranslationY(
                    /* isCardView = */ false,
                    /* isFingerSlide = */ isFingerSlide,
                    /* view = */ child,
                    /* clipPath = */ clipPath,
                    /* offsetY = */ translateY
                )

                setViewTranslationY(child, translateY)
                // clipPath[0] holds the horizontal offset computed in translateShortcutWithScaled,
                // so the shortcut tracks the card's shrunken edge.
                if (isNeedTranslationX) child.translationX = clipPath[0]
            }
        }
    }

    /**
     * 根据目标View的缩放和锚点计算快捷方式的偏移,并平移快捷方式
     *
     * @param followedView 缩放的View
     */
    fun translateShortcutWithScaled(followedView: View) {
        // Example: height 400, scaleY 0.9 and pivotY 200 give deltaY 40 and pivotYPercent 0.5. The
        // top edge then moves in by 20 and the bottom edge moves up by 20.
        val deltaY = (1 - followedView.scaleY) * followedView.height
        val pivotYPercent = followedView.pivotY / followedView.height
        val deltaX = (1 - followedView.scaleX) * followedView.width
        val pivotXPercent = followedView.pivotX / followedView.width
        // Only index 0 (x offset), 1 (top) and 3 (bottom) are filled. The remaining entries stay 0
        // and are not read by reMarginShortCut.
        val clipPath = FloatArray(6)
        if (mIsRtl) {
            // In RTL, START means the right side. A START card shifts by the part of the shrink on
            // the far side of the pivot, negated. An END card adds the gap between this container
            // and the list width.
            clipPath[0] = when (mInnerAlignStateHorizontal) {
                InnerHorizontalAlignState.ALIGN_HORIZONTAL_START -> {
                    (1 - pivotXPercent) * -Math.abs(deltaX)
                }

                InnerHorizontalAlignState.ALIGN_HORIZONTAL_END -> {
                    Math.abs(deltaX) * pivotXPercent + (width - mPendingCardRV!!.width)
                }

                else -> {
                    0.0f
                }
            }
        } else {
            // LTR example: width 300, scaleX 0.9 and pivotX 150 give deltaX 30. START yields 15,
            // END yields -15 minus the width gap, and CENTER or NONE keeps 0.
            clipPath[0] = when (mInnerAlignStateHorizontal) {
                InnerHorizontalAlignState.ALIGN_HORIZONTAL_START -> {
                    Math.abs(deltaX) * pivotXPercent
                }

                InnerHorizontalAlignState.ALIGN_HORIZONTAL_END -> {
                    (1 - pivotXPercent) * -Math.abs(deltaX) - (width - mPendingCardRV!!.width)
                }

                else -> {
                    0.0f
                }
            }
        }
        val top = mPendingCardRV!!.getClipPathRect().top
        // The visible top and bottom are the list's clip rectangle pulled inward by the part of
        // the vertical shrink above and below the pivot.
        clipPath[1] = Math.abs(deltaY) * pivotYPercent + top
        val bottom = mPendingCardRV!!.getClipPathRect().bottom
        clipPath[3] = bottom - (1 - pivotYPercent) * Math.abs(deltaY)
        // Does nothing when initCardPager has not stored a popup yet.
        mPopContainer?.let { reMarginShortCut(it, clipPath) }
    }

    /**
     * 计算快捷方式翻折后，Y轴方向的偏移距离
     *
     * @param clipPathRect 浮窗本体和图标范围
     * @return 平移距离
     */
    private fun getSlideOffsetY(clipPathRect: FloatArray): Float {
        var initSlideOffsetY = 0f
        // Above the icon, the offset is the clip top. Below it, the offset is the list height (or
        // the four-span size if there is no list) minus the clip bottom.
        initSlideOffsetY = if (mIsAboveIcon) {
            // 上方 = 浮窗顶部
            clipPathRect[1]
        } else {
            // 下方 = 浮窗底部位置 - 图标位置
            val height: Int = if (
                mPendingCardRV != null
            ) mPendingCardRV!!.height
            else mSpanFourPx


            height - clipPathRect[3]
        }
        // The 0.5 px added here makes the later toInt() round rather than truncate for
        // non-negative values. For example, 19.6 becomes 20.1, then 20.
        return initSlideOffsetY + COMPENSATIONVALUE_OFFSET_Y
    }

    /**
     * 手指滑动时设置卡片或快捷方式在Y轴方向的平移和高度
     *
     * @param isCardView - 是否是卡片
     * @param isFingerSlide - 是否是手指滑动
     * @param view - 目标View
     * @param clipPath - 浮窗本体和图标范围
     * @param offsetY - Y轴方向偏移距离
     */
    private fun viewTranslationY(
        isCardView: Boolean,
        isFingerSlide: Boolean,
        view: View,
        clipPath: FloatArray,
        offsetY: Int = 0
    ) {
        // Programmatic updates skip this and leave heights alone; only finger slides resize or
        // shift here.
        if (!isFingerSlide) {
            return
        }
        if (isCardView && isCardMove) {
            val slideOffsetY = getSlideOffsetY(clipPath).toInt()
            // Example: with four-span 300 and two-span 140, originOffsetUnit is 80. A slide offset
            // of 30 gives translateY 50.
            val translateY = originOffsetUnit - slideOffsetY
            // If the card may move 40 while the unit is 80, the card moves 40/80 × 50 = 25 and the
            // other children shrink by the remaining 25.
            if (originOffsetUnit <= mPendingCardDistanceCanMoved) {
                setViewTranslationY(view, translateY)
            } else {
                // 卡片只能移动有限距离,其余部分由快捷方式高度补偿
                val cardTranslateY =
                    (mPendingCardDistanceCanMoved.toFloat() / originOffsetUnit * translateY).toInt()
                setViewTranslationY(view, cardTranslateY)
                setViewHeight(view as OplusPopupContainerWithArrow, translateY - cardTranslateY)
            }
        } else if (!isCardView && !isCardMove) {
            // When the card stays put, the shortcut absorbs the whole offset as height, starting
            // from originOffset.
            setViewLayoutParams(view, originOffset - offsetY)
        }
    }

    /**
     * 按压图标在桌面且不在第一行时卡片需要移动
     */
    private val isCardMove: Boolean
        get() = mPressViewItemInfo?.container == Favorites.CONTAINER_DESKTOP
                && (mPressViewItemInfo?.cellY ?: 0) > 0

    /**
     * viewTranslationY only reads this when isCardMove is false, so there it always yields twice
     * originOffsetUnit.
     */
    private val originOffset: Int
        get() = if (mPressViewItemInfo?.container == Favorites.CONTAINER_DESKTOP
            && (mPressViewItemInfo?.cellY ?: 0) > 0
        ) originOffsetUnit else originOffsetUnit * 2

    /**
     * 根据浮窗在图标上方或下方设置Y轴平移
     *
     * @param translationY Y轴平移距离,单位PX
     */
    private fun setViewTranslationY(targetView: View, translationY: Int) {
        // The same distance moves the view down when the popup sits above the icon, and up when it
        // sits below.
        targetView.translationY =
            if (mIsAboveIcon) translationY.toFloat() else -translationY.toFloat()
    }

    /**
     * 对浮窗内除卡片外的子View设置高度补偿
     *
     * @param translateY Y轴平移距离,单位PX
     */
    private fun setViewHeight(container: OplusPopupContainerWithArrow, translateY: Int) {
        // Applies the leftover slide distance as a height change to every child except the card
        // container.
        val childCount = container.childCount
        for (index in 0 until childCount) {
            val child = container.getChildAt(index)
            if (child is PendingCardContainer) {
                continue
            }
            setViewLayoutParams(child, translateY)
        }
    }

    /**
     * 设置View的高度
     * @param targetView - 快捷方式
     * @param translateY - 上下变化时候，高度Y方向的偏移距离
     */
    private fun setViewLayoutParams(targetView: View, translateY: Int) {
        // Example: initial 200, reserved 260, translateY 80. The gap of 60 is below 80, so the
        // height becomes 180. With translateY 40 the height is left unchanged.
        val lp = targetView.layoutParams

        // 根据预留高度调整快捷方式高度
        if (mShortcutReservedMaxHeight == mShortcutInitialHeight) {
            lp.height = mShortcutInitialHeight - translateY
        } else if (mShortcutReservedMaxHeight > mShortcutInitialHeight
            && mShortcutReservedMaxHeight - mShortcutInitialHeight < translateY
        ) {
            lp.height = mShortcutReservedMaxHeight - translateY
        }

        // The params are reassigned even when unchanged, which still requests a new layout.
        targetView.layoutParams = lp
    }

    /**
     * 卡片size对应的像素大小
     */
    private fun initSupportCardSizeList() {
        // Size 1 is two-span square, size 2 is four-span wide by two-span high, and sizes 3 and 4
        // are both four-span square.
        mSupportCardSizeList[1] = Point(mSpanTwoPx, mSpanTwoPx)
        mSupportCardSizeList[2] = Point(mSpanFourPx, mSpanTwoPx)
        mSupportCardSizeList[3] = Point(mSpanFourPx, mSpanFourPx)
        mSupportCardSizeList[4] = Point(mSpanFourPx, mSpanFourPx)
    }

    /**
     * 卡片size和像素大小的映射副本
     */
    val supportCardSizeList: Map<Int, Point>
        get() {
            if (mSupportCardSizeList.isEmpty()) {
                initSupportCardSizeList()
            }
            // Returns a snapshot, so callers cannot change the map that the getValue readers use.
            return mSupportCardSizeList.toMap()
        }

    /**
     * 获取原始的宽高
     *
     * @return Point - (maxWidth,maxHeight)
     */
    val originMaxCardSize: Point
        get() = mSupportCardSizeList.getValue(3)

    /**
     * 获取原始的宽高
     *
     * @return Point - (minWidth,minHeight)
     */
    val originMinCardSize: Point
        get() = mSupportCardSizeList.getValue(1)

    /**
     * 4格与2格卡片尺寸差值的一半
     */
    val originOffsetUnit: Int
        get() = (mSpanFourPx - mSpanTwoPx) / 2

    /**
     * 获取最小的卡片大小,即列表中第一张卡片的大小
     */
    val minCardSize: Point
        get() {
            // Throws if the card list is empty, and also if the first card's size is not a key in
            // the map (1 to 4).
            if (mMinCardSize == null) {
                mMinCardSize =
                    mSupportCardSizeList.getValue(mCardList[0].size)
            }
            return mMinCardSize as Point
        }

    /**
     * 获取最大的卡片size,即列表中最后一张卡片的size
     */
    val maxCardSize: Int
        get() {
            // -1 marks that the value is not yet computed. Because the list is sorted ascending,
            // the last card has the largest size.
            if (mMaxCardSize == -1) {
                mMaxCardSize = mCardList[mCardList.lastIndex].size
            }
            return mMaxCardSize
        }

    /**
     * Reads the live list size, whereas mCardCount only changes in initCardPager and
     * getCardConfigListForIcon.
     */
    val cardCount: Int
        get() = mCardList.size

    /**
     * 获取卡片列表的副本
     *
     * @return 卡片列表
     */
    val cardList: List<CardConfigInfo>
        get() = mCardList.toList()

    /**
     * Throws when there are no cards or when the first size is missing from the map.
     */
    val firstCardHeight: Int
        get() = mSupportCardSizeList.getValue(cardList[0].size).y

    /**
     * 获取当前的卡片列表是否需要显示指示点
     *
     * @return boolean 是否需要显示
     */
    private val isNeedShowIndicator: Boolean
        get() = mCardCount > 1

    /**
     * START and END are resolved against layout direction by the code that reads them, not by
     * screen side alone.
     */
    enum class InnerHorizontalAlignState {
        ALIGN_HORIZONTAL_NONE,  //无

        ALIGN_HORIZONTAL_START,  //左

        ALIGN_HORIZONTAL_END,  // 右

        ALIGN_HORIZONTAL_CENTER // 中

    }

    enum class InnerVerticalAlignState {
        ALIGN_VERTICAL_NONE,  //无

        ALIGN_VERTICAL_TOP,  //顶部

        ALIGN_VERTICAL_BOTTOM,  //底部

        ALIGN_VERTICAL_CENTER //中部

    }

    companion object {
        /**
         * Bit flags OR-ed into mIsFirstCardPreviewAfterEnterSimpleMode, so both can be recorded at
         * once (value 3).
         */
        const val OP_ENTER_SIMPLE_MODE: Int = 1 shl 0 // 第一次进入Simple模式显示卡片

        const val OP_FIRST_CARD_DRAG_IN_SIMPLE_MODE: Int = 1 shl 1 // 第一次进入Simple模式拖动icon显示卡片

        /**
         * Caps the indicator dots at 10 and the filtered card list at 11 entries.
         */
        const val MAX_CARD_INDEX = 10

        /**
         * Added before the toInt() conversions to round slide offsets.
         */
        private const val COMPENSATIONVALUE_OFFSET_Y = 0.5f //px
        /**
         * Bit mask of OP_ flags. It is cleared only by resetFirstCardPreviewAfterEnterSimpleMode.
         */
        var mIsFirstCardPreviewAfterEnterSimpleMode = 0 // 第一次进入Simple模式显示卡片的状态

        /**
         * Shared by every container instance. Each getCardConfigListForIcon call clears and
         * refills it.
         */
        private val mCardList: MutableList<CardConfigInfo> = ArrayList<CardConfigInfo>()
        /**
         * Static count shared by all instances. It drives the dot count and whether the indicator
         * shows.
         */
        private var mCardCount = 0

        private const val TAG = "PendingCardContainer"
        private var mSupportCardSizeList: MutableMap<Int, Point> = LinkedHashMap()
        /**
         * Full configuration list, replaced as a whole whenever the card manager callback fires.
         */
        val mTotalCardList: MutableList<CardConfigInfo> = ArrayList()

        /**
         * 卡片配置变化时更新全部卡片列表
         */
        private val cardConfigCallback: (List<CardConfigInfo>) -> Unit =
            { list: List<CardConfigInfo> ->
                LogUtils.d(TAG, "CardConfigInfo list has changed")
                mTotalCardList.clear()
                mTotalCardList.addAll(list)
            }

        /**
         * 记录进入Simple模式后的卡片预览操作
         *
         * @param flag 操作的种类:
         * 1:<第一次进入Simple模式显示卡片>
         * 2:<第一次进入Simple模式拖动icon显示卡片>
         */
        @JvmStatic
        fun addFirstCardPreviewAfterEnterSimpleMode(flag: Int) {
            // OR-ing keeps earlier flags, and repeating a flag has no effect.
            mIsFirstCardPreviewAfterEnterSimpleMode =
                mIsFirstCardPreviewAfterEnterSimpleMode or flag
        }

        /**
         * 检测卡片是否属于按压的图标:
         * 包名一致、显示区域为桌面、size不为5、类别为1或2、保留标志不含2
         *
         * @param iconInfo 按压的图标信息
         * @param cardInfo 卡片配置信息
         * @return Boolean 是否符合此图标的条件
         */
        @JvmStatic
        fun isValidInfoForPressedIcon(iconInfo: ItemInfo, cardInfo: CardConfigInfo): Boolean {
            // In Kotlin, the infix `and` binds tighter than `==`, so the last check tests the 2
            // bit. A flag of 3 is rejected and a flag of 1 passes.
            return TextUtils.equals(
                cardInfo.packageName,
                iconInfo.targetPackage
            ) && CardManager.getInstance().isLauncherCardDisplayArea(cardInfo.displayArea)
                    && cardInfo.size != 5
                    && (cardInfo.category == 1 || cardInfo.category == 2)
                    && (cardInfo.reservedFlag and 2 == 0)
        }

        /**
         * 根据目标缩放值和View的锚点计算偏移量
         *
         * @return Pair.first - 偏移量x
         * @return Pair.second - 偏移量y
         */
        @JvmStatic
        fun calculateAnimValueBaseTargetScale(
            followedView: View,
            endScale: Float,
            isRtl: Boolean = false
        ): Pair<Float, Float> {
            // An unmeasured view has no size to scale, so this returns zero offsets instead of
            // dividing by zero.
            if (followedView.width == 0 || followedView.height == 0) {
                return Pair(0.0f, 0.0f)
            }

            val deltaX = followedView.width * (1 - endScale)
            val deltaY = followedView.height * (1 - endScale)

            // In LTR the share is measured from the right edge, in RTL from the left, mirroring
            // which side the view shrinks toward.
            val pivotXPercent = if (isRtl) {
                followedView.pivotX / followedView.width
            } else {
                1 - followedView.pivotX / followedView.width
            }
            val pivotYPercent = followedView.pivotY / followedView.height

            // Example: width 200, endScale 0.8 and pivotX 50 in LTR give deltaX 40 and a share of
            // 0.75, so the X offset is 30.
            val sunBgTranslateXPx = Math.abs(deltaX) * pivotXPercent
            val sunBgTranslateYPx = Math.abs(deltaY) * pivotYPercent

            return Pair(sunBgTranslateXPx, sunBgTranslateYPx)
        }

        @JvmStatic
        fun unregisterCardConfigCallback() {
            // Registration and unregistration are skipped together when the feature is off.
            if (!AppFeatureUtils.isSupportPendingCardPreview) return
            LogUtils.d(TAG, "unregisterCardConfigCallback")
            // Passes the same lambda instance that was registered, so the manager can match and
            // remove it.
            CardManager.getInstance()
                .cardConfigInfoManager
                .unregisterCardConfigCallback(cardConfigCallback)
        }

        @JvmStatic
        val firstCardPreviewAfterEnterSimpleMode: Int
            get() = mIsFirstCardPreviewAfterEnterSimpleMode

        @JvmStatic
        fun resetFirstCardPreviewAfterEnterSimpleMode() {
            // Clears every recorded flag at once.
            mIsFirstCardPreviewAfterEnterSimpleMode = 0
        }

        @JvmStatic
        fun registerCardConfigCallback() {
            // Until this runs, mTotalCardList stays empty and no icon gets any cards.
            if (!AppFeatureUtils.isSupportPendingCardPreview) return
            LogUtils.d(TAG, "registerCardConfigCallback")
            CardManager.getInstance()
                .cardConfigInfoManager
                .registerCardConfigCallback(cardConfigCallback)
        }

        /**
         * 从全部卡片中筛选属于此图标的卡片,按size升序排列
         */
        @JvmStatic
        fun getCardConfigListForIcon(originalInfo: ItemInfo): List<CardConfigInfo> {
            // With the feature off, this returns a new empty list and leaves mCardList and
            // mCardCount as they were.
            if (!AppFeatureUtils.isSupportPendingCardPreview) return mutableListOf()
            mCardList.clear()
            // Streams over a copy, so a callback that replaces mTotalCardList during filtering
            // does not change what is read. The sort is stable for this ordered stream, so cards
            // of equal size keep their original order.
            val cardList = ArrayList(mTotalCardList)
                .stream()
                .parallel()
                .filter { info: CardConfigInfo ->
                    isValidInfoForPressedIcon(
                        originalInfo,
                        info
                    )
                }
                .sorted { first: CardConfigInfo, second: CardConfigInfo -> first.size - second.size }
                .limit((MAX_CARD_INDEX + 1).toLong())
                .collect(Collectors.toList())
            // Fills the shared list and the count that later containers read at inflate and in
            // initCardPager.
            mCardList.addAll(cardList)
            mCardCount = cardList.size
            LogUtils.d(TAG, "getCardConfigListForIcon cardList: $cardList")
            return cardList
        }

        /**
         * 只有size为1时按对齐状态计算水平偏移
         */
        @JvmStatic
        fun getHorizontalOffset(size: Int, alignState: InnerHorizontalAlignState, offsetUnit: Float): Float {
            var deltaOffsetX = 0.0f
            // Only size-1 cards shift. Example: unit 80 gives END 160, CENTER 80, and START or
            // NONE 0. Any other size always gives 0.
            val unit = if (size == 1) offsetUnit else 0.0f
            when (alignState) {
                InnerHorizontalAlignState.ALIGN_HORIZONTAL_START, InnerHorizontalAlignState.ALIGN_HORIZONTAL_NONE -> {}
                InnerHorizontalAlignState.ALIGN_HORIZONTAL_END -> {
                    deltaOffsetX = unit * 2
                }

                InnerHorizontalAlignState.ALIGN_HORIZONTAL_CENTER -> {
                    deltaOffsetX = unit
                }
            }
            return deltaOffsetX
        }
    }


}
