/*
 * Holds the shared layout state for a cluster of all-apps items filtered to one section: column
 * count, row count, item size, pixel offsets and the section label rectangle. init stores the
 * layout and the full app list and filters items by section name; setLayoutParam supplies the
 * pixel size and triggers a full recompute. Every dp constant goes through convertToLayoutPx,
 * which scales by the ratio of the layout width to a per-device reference width, so sizes only
 * mean something after setLayoutParam. Each recompute ends by asking the layout to relayout and
 * show the cluster, and release drops the layout and list.
 */
package com.android.launcher3.allapps.cluster

import logging.DebugLogger
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.text.TextUtils
import androidx.fragment.app.LineAndLogHelper
import androidx.recyclerview.widget.TwoValueLineStarter
import com.android.common.config.ConfigLogUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.FloatLogHelper
import com.android.common.util.ScreenUtils
import com.android.launcher.UiConfig
import com.android.launcher.controller.AnimLogHelper
import com.android.launcher3.Utilities
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.oplus.basecommon.log.LogUtils
import kotlin.math.max

object ClusterLayoutData {
    /**
     * Values below are in dp and become pixels through convertToLayoutPx, except on tablets, where
     * refreshItemSize uses Utilities.dpToPx.
     */
    private const val ICON_MAX_MARGIN_BOTTOM:Float = 80f
    private const val FADE_HEIGHT:Float = 180f
    private const val SCROLL_DP_PER_SECOND:Float = 480f
    private const val MASK_HEIGHT:Float = 16f
    private const val OVER_SCROLLER_DP:Float = 130f

    // basic layout param
    private const val LAYOUT_WIDTH: Float = 360f
    /**
     * Compared against mNumColumn. Five columns selects the wider row and the smaller left margin;
     * four columns counts as the standard count.
     */
    private const val COLUMN_COUNT_5 = 5
    private const val COLUMN_COUNT_4 = 4
    /**
     * Marks mNumColumn as not yet read; init only reads the device profile while mNumColumn still
     * equals this.
     */
    private const val EMPTY_ITEM = 0
    /**
     * Row widths chosen by refreshItemSize. Each item's width is the row width divided by the
     * column count.
     */
    private const val RAW_4_WIDTH_DP: Float = 258f
    private const val RAW_4_WIDTH_DP_IVY: Float = 280f
    private const val RAW_5_WIDTH_DP: Float = 280f
    private const val MARGIN_LEFT_RAW4_DP: Float = 74f
    private const val MARGIN_LEFT_RAW5_DP: Float = 52f
    /**
     * Size of the section label box. refreshSectionLayout hangs the box so that its top sits
     * SECTION_MAX_HEIGHT above mOffsetY.
     */
    private const val SECTION_WIDTH: Float = 37f
    private const val SECTION_HEIGHT: Float = 42f
    private const val SECTION_MAX_HEIGHT: Float = 56f
    private const val SECTION_MARGIN_LEFT_DP: Float = 295f
    /**
     * In RTL both the icon block and the section box start at this X, chosen by
     * hasLargeDisplayFeatures.
     */
    private const val RTL_START_X_NORMAL: Float = 28f
    private const val RTL_START_X_LARGE_SCREEN: Float = 36f
    /**
     * The top area is a distance from the top edge. The bottom area is subtracted from the layout
     * height and also serves as the bottom margin in refreshOffsetY.
     */
    private const val TOP_AUTO_SCROLL_AREA: Float = 143f
    private const val BOTTOM_AUTO_SCROLL_AREA: Float = 72f

    // basic fold param
    private const val LAYOUT_WIDTH_FOLD_V: Float = 698f
    /**
     * Reference widths used as divisors in covertDpToPixelOnFolder; the fold margins and section
     * lefts that follow are measured against them.
     */
    private const val LAYOUT_WIDTH_FOLD_H: Float = 751f
    private const val MARGIN_LEFT_FOLDER_V_DP: Float = 404f
    private const val MARGIN_LEFT_FOLDER_H_DP: Float = 457f
    private const val SECTION_LEFT_FOLD_V = 625f
    private const val SECTION_LEFT_FOLD_H = 678f

    // basic tablet param
    private const val LAYOUT_WIDTH_TABLET_V: Float = 800f
    /**
     * Reference widths used as divisors in covertDpToPixelOnPad; the tablet margins and section
     * lefts are measured against them.
     */
    private const val LAYOUT_WIDTH_TABLET_H: Float = 1120f
    private const val MARGIN_LEFT_TABLET_V_DP: Float = 506.2f
    private const val MARGIN_LEFT_TABLET_H_DP: Float = 826.41f
    private const val SECTION_LEFT_TAB_V = 727.2f
    private const val SECTION_LEFT_TAB_H = 1047.41f
    private const val FULL_SCREEN_BOTTOM_DP: Float = 40f

    private const val VIRTUAL_NAV_BOTTOM_DP: Float = 72f
    /**
     * refreshOffsetY subtracts this from the item height, so the first row starts less than one
     * full row above the section middle.
     */
    private const val TUN_HEIGHT_DP: Float = 15f
    private const val SMALL_ICON: Float = 42.72f
    private const val ICON_TITLE_LENGTH: Float = 48.06f
    /**
     * Returned by getDpiMode. DPI_BIG together with four columns makes isInBigMode true.
     */
    private const val DPI_SMALL = 1
    private const val DPI_STAND = 2
    private const val DPI_BIG = 3
    private const val ITEM_HEIGHT_DP: Float = 84f
    private const val ITEM_HEIGHT_DP_IVY: Float = 94f
    /**
     * Together with SECTION_MAX_HEIGHT, this is the lowest mOffsetY allowed when the icon block
     * has to shift up.
     */
    private const val MIN_MARGIN_TOP: Float = 120f
    private const val MARGIN_TOP_AND_RIGHT: Float = 5f
    /**
     * Fallback rate for scrollSpeed when the display mode cannot be read.
     */
    private const val REFRESH_RATE_60: Float = 60F

    private const val TAG = "ClusterLayoutData"

    /**
     * Items of mApps whose section name matches the current section, kept in mApps order. The list
     * is refilled in place, so itemAdapter callers keep the same instance.
     */
    private val mAdapterItems: ArrayList<BaseAllAppsAdapter.AdapterItem> = ArrayList()
    /**
     * Null before init and after release; refreshAdapterItem does nothing while it is null.
     */
    private var mApps: List<BaseAllAppsAdapter.AdapterItem>? = null
    /**
     * Set only by setLayoutParam. While either size is 0, refreshLayoutParam skips, and every dp
     * conversion returns 0.
     */
    private var mLayoutWidthPx: Float = 0f
    private var mLayoutHeightPx: Float = 0f
    private var mItemWidth: Float = 0f
    private var mItemHeight: Float = 0f
    /**
     * Top-left corner of the icon block in layout pixels.
     */
    private var mOffsetX: Float = 0f
    private var mOffsetY: Float = 0f
    /**
     * Stays 0 until the first init. refreshRawMum divides by it using integer division, so it must
     * be non-zero before any row count is computed.
     */
    private var mNumColumn: Int = 0
    private var mRawWidth: Float = 0f
    private var mRawCount: Int = 0
    /**
     * Snapshot of the DPI mode and RTL setting, which isProfileChange compares against fresh
     * values.
     */
    private var mCurDpiMode = 0
    private var mIsRtl: Boolean = false
    private var mIsInitialized: Boolean = false

    //@formatter:off
    private var mLayout: OplusClusterLayout? = null

    //@formatter:on
    private var mSectionRect: Rect? = null


    /**
     * Recomputed on every refreshSectionLayout.
     */
    private var mSectionMaxHeight: Float = 0f

    //@formatter:off
    private var mCurRefreshRate:Float = REFRESH_RATE_60
    //@formatter:on

    fun init(layout: OplusClusterLayout, appList: List<BaseAllAppsAdapter.AdapterItem>, sectionName: String) {
        // The profile is read only while mNumColumn is still EMPTY_ITEM, so later init calls keep
        // the old column count, DPI mode and RTL until profileChange updates them. mLayout is
        // assigned first because getColumnNumProfile and getDpiMode read its activity context.
        LogUtils.d(TAG, "init()")
        mLayout = layout
        mApps = appList
        if (mNumColumn == EMPTY_ITEM) {
            mNumColumn = getColumnNumProfile()
            mCurDpiMode = getDpiMode()
            mIsRtl = getSystemRtl()
        }
        // Only refreshes the filtered items and the row count; sizes and offsets are recomputed by
        // setLayoutParam or profileChange.
        refreshAdapterItem(sectionName)
        mIsInitialized = true
    }

    val offsetX: Float
        get() = mOffsetX

    val offsetY: Float
        get() = mOffsetY

    val columnNum: Int
        get() = mNumColumn
    val itemWidth: Float
        get() = mItemWidth

    /**
     * Re-filters for the section the layout currently reports. With zero rows it returns before
     * touching the offsets or the section rect, so the previous ones stay in place. Otherwise it
     * recomputes Y and the section rect, then relays out; X and the item size stay unchanged.
     */
    fun onSectionChange() {
        val sectionName = mLayout?.sectionName
        if (sectionName != null) {
            refreshAdapterItem(sectionName)
            if (mRawCount == 0) {
                return
            }
            refreshOffsetY()
            refreshSectionLayout()
            refreshUI()
        }
    }

    val overScroll:Float
        get() {
            return convertToLayoutPx(OVER_SCROLLER_DP)
        }

    fun getBottomMaskHeight(isVirtualKeyNav:Boolean):Float {
        return if(isVirtualKeyNav) convertToLayoutPx(VIRTUAL_NAV_BOTTOM_DP) else convertToLayoutPx(FULL_SCREEN_BOTTOM_DP)
    }

    /**
     * Pixels scrolled per frame. With a 1080 px phone layout, 1080/360*480 = 1440 px per second,
     * which at 120 Hz is 12 px per frame. The rate falls back to 60 when the context, display or
     * mode is missing, and the cached rate is logged whenever it changes.
     */
    val scrollSpeed: Float
        get() {
            val refreshRate:Float = (mLayout?.activityContext as? Context)?.display?.mode?.refreshRate ?: REFRESH_RATE_60
            if (mCurRefreshRate != refreshRate) {
                android.window.PairDebugLog.logPair("refresh rate change from ", mCurRefreshRate, " to ", refreshRate, TAG)
                mCurRefreshRate = refreshRate
            }
            return convertToLayoutPx(SCROLL_DP_PER_SECOND)/ mCurRefreshRate
        }
    val layoutHeight: Float
        get() {
            return mLayoutHeightPx
        }
    /**
     * Re-filters the items and recomputes the rows and Y, but does not update the section rect or
     * request a layout. Unlike onSectionChange, it has no zero-row early return.
     */
    fun onItemRemoved() {
        mLayout?.sectionName?.let { sectionName ->
            refreshAdapterItem(sectionName)
            refreshOffsetY()
        }
    }
    /**
     * Returns the live list, which refreshAdapterItem clears and refills.
     */
    val itemAdapter:ArrayList<BaseAllAppsAdapter.AdapterItem>
        get() {
            return mAdapterItems
        }
    val layoutBeyondMargin:Float
        get() {
            return convertToLayoutPx(MARGIN_TOP_AND_RIGHT)
        }
    private fun getBottomMargin():Float {
        return convertToLayoutPx(BOTTOM_AUTO_SCROLL_AREA)
    }

    /**
     * A Y coordinate, not a height: with height 2000 and width 1080, the result is 2000 - 72*3 =
     * 1784.
     */
    val bottomAutoScrollArea:Float
        get() {
            return mLayoutHeightPx - convertToLayoutPx(BOTTOM_AUTO_SCROLL_AREA)
        }

    val topAutoScrollArea: Float
        get() {
            return convertToLayoutPx(TOP_AUTO_SCROLL_AREA)
        }

    val maxMarginBottom: Float
        get() {
            return mLayoutHeightPx - convertToLayoutPx(ICON_MAX_MARGIN_BOTTOM)
        }
    val sectionRect: Rect?
        get() {
            return mSectionRect
        }
    val itemHeight: Float
        get() {
            return mItemHeight
        }

    val isInBigMode: Boolean
        get() {
            return mCurDpiMode == DPI_BIG && mNumColumn == COLUMN_COUNT_4
        }
    /**
     * Four columns give ICON_TITLE_LENGTH; any other count gives SMALL_ICON, each scaled to the
     * layout.
     */
    val titleLength: Float
        get() {
            return if (isStandColumNum) convertToLayoutPx(ICON_TITLE_LENGTH) else convertToLayoutPx(SMALL_ICON)
        }
    val iconLayoutWidth: Float
        get() {
            return  mRawWidth
        }
    val iconLayoutHeight: Float
        get() {
            return mRawCount * mItemHeight
        }

    val isStandColumNum: Boolean
        get() {
            return mNumColumn == COLUMN_COUNT_4
        }
    val topMaskHeight:Float
        get() {
            return convertToLayoutPx(FADE_HEIGHT)
        }
    val maskBuffHeight:Float
        get() {
            return convertToLayoutPx(MASK_HEIGHT)
        }

    /**
     * Stores the fresh values when they differ, so a second call returns false until the profile
     * changes again.
     */
    private fun isProfileChange(): Boolean {
        val curNumColumn: Int = getColumnNumProfile()
        val curMode: Int = getDpiMode()
        val isRtl: Boolean = getSystemRtl()
        DebugLogger.logWithBoolean(
            TAG,
            TwoValueLineStarter.startLine(curNumColumn, curMode, "isProfileChange() columnNum=", " dpiMode=", " isRtl="),
            isRtl
        )
        val isChane: Boolean = (curNumColumn != mNumColumn) || (curMode != mCurDpiMode) || (isRtl != mIsRtl)
        if (isChane) {
            LogUtils.d(TAG, "isProfileChange() config change!!")
            mNumColumn = curNumColumn
            mCurDpiMode = curMode
            mIsRtl = isRtl
        }
        return isChane
    }

    /**
     * forceRefresh recomputes even without a profile change; refreshLayoutParam still skips while
     * no size has been set.
     */
    fun profileChange(forceRefresh: Boolean = false) {
        if (isProfileChange() || forceRefresh) {
            refreshLayoutParam()
        }
    }

    /**
     * Reads the system resources, not the activity's.
     */
    private fun getSystemRtl(): Boolean {
        return Utilities.isRtl(Resources.getSystem())
    }

    /**
     * Must run before any dp conversion gives non-zero results. Passing 0 for either size stores
     * it but skips the recompute.
     */
    fun setLayoutParam(layoutWidth: Float, layoutHeight: Float) {
        mLayoutWidthPx = layoutWidth
        mLayoutHeightPx = layoutHeight
        android.window.PairDebugLog.logPair(
            "setLayoutParam() mLayoutWidthPx=",
            layoutWidth,
            " mLayoutHeightPx=",
            layoutHeight,
            TAG
        )
        refreshLayoutParam()
    }

    val isRtl:Boolean
        get() {
            return mIsRtl
        }
    val isInit:Boolean
        get() {
            return mIsInitialized
        }
    val rawCount:Int
        get() {
            return mRawCount
        }

    /**
     * When mApps is null, the old items and row count are kept. TextUtils.equals treats two nulls
     * as equal, so a null section name matches items without a section.
     */
    private fun refreshAdapterItem(sectionName: String) {
        if(mApps == null) {
            return
        }
        mAdapterItems.clear()
        for (item in this.mApps!!) {
            if (TextUtils.equals(sectionName, item.sectionName)) {
                mAdapterItems.add(item)
            }
        }
        refreshRawMum()
    }

    /**
     * The order matters: refreshOffsetY needs mItemHeight and mRawCount, and the section rect
     * hangs from mOffsetY, so the item size and rows come before Y, and Y comes before the rect.
     */
    private fun refreshLayoutParam() {
        LogUtils.d(TAG, "refreshLayoutParam()")
        if (mLayoutWidthPx == 0f || mLayoutHeightPx == 0f) {
            LogUtils.d(TAG, "refreshLayoutParam() has not init layout params")
            return
        }
        refreshItemSize()
        refreshOffsetX()
        refreshRawMum()
        refreshOffsetY()
        refreshSectionLayout()
        refreshUI()
    }

    /**
     * An expanded foldable is checked before tablets, so it uses the fold margins even if it also
     * counts as a tablet.
     */
    private fun getNormalOffsetX(): Float {
        if (ScreenUtils.isFoldScreenExpanded()) {
            return if (ScreenUtils.isDeviceInLandscape()) convertToLayoutPx(MARGIN_LEFT_FOLDER_H_DP) else convertToLayoutPx(MARGIN_LEFT_FOLDER_V_DP)
        } else if (ScreenUtils.isTablet()) {
            return if (ScreenUtils.isDeviceInLandscape()) convertToLayoutPx(MARGIN_LEFT_TABLET_H_DP) else convertToLayoutPx(MARGIN_LEFT_TABLET_V_DP)
        } else {
            val margin: Float = convertToLayoutPx(MARGIN_LEFT_RAW4_DP)
            return if (mNumColumn == COLUMN_COUNT_5) convertToLayoutPx(MARGIN_LEFT_RAW5_DP) else margin
        }
    }

    /**
     * In RTL, the section box starts at the same X as the icon block.
     */
    private fun getSectionLeft():Float {
        if (isRtl) {
            return getRtlStartX()
        }
        return getNormalSectionLeft()
    }

    private fun getNormalSectionLeft():Float {
        if (ScreenUtils.isFoldScreenExpanded()) {
            return if (ScreenUtils.isDeviceInLandscape()) convertToLayoutPx(SECTION_LEFT_FOLD_H) else convertToLayoutPx(
                SECTION_LEFT_FOLD_V
            )
        } else if (ScreenUtils.isTablet()) {
            return if (ScreenUtils.isDeviceInLandscape()) convertToLayoutPx(SECTION_LEFT_TAB_H) else convertToLayoutPx(
                SECTION_LEFT_TAB_V
            )
        } else {
            return convertToLayoutPx(SECTION_MARGIN_LEFT_DP)
        }
    }

    private fun getRtlStartX():Float {
        return if (ScreenUtils.hasLargeDisplayFeatures()) {
            convertToLayoutPx(RTL_START_X_LARGE_SCREEN)
        } else {
            convertToLayoutPx(RTL_START_X_NORMAL)
        }
    }

    private fun refreshOffsetX() {
        val curOffsetX = if (mIsRtl) {
            getRtlStartX()
        } else {
            getNormalOffsetX()
        }
        mOffsetX = curOffsetX
        LogUtils.d(TAG, "refreshOffsetX rtl=" + mIsRtl + " mOffsetX=" + mOffsetX)
    }


    /**
     * Ceiling division: 10 items in 4 columns give 10/4 = 2 with remainder 2, so 3 rows. With no
     * items there are 0 rows.
     */
    private fun refreshRawMum() {
        mRawCount = mAdapterItems.size / mNumColumn
        if (mAdapterItems.size % mNumColumn != 0) {
            mRawCount++
        }
        ConfigLogUtils.logInt(mRawCount, "refreshRawMum() rawCount=", TAG)
    }

    /**
     * Five columns or Ivy use the wider row. On a 1080 px phone with four columns, the row is
     * 258*3 = 774 px, each item is 193.5 px wide and 84*3 = 252 px tall. Tablets use system
     * density instead of layout scaling.
     */
    private fun refreshItemSize() {
        val orgWidth = if (mNumColumn == COLUMN_COUNT_5 || UiConfig.isIvy()) {
            RAW_5_WIDTH_DP
        } else {
            RAW_4_WIDTH_DP
        }
        mRawWidth = if (AppFeatureUtils.isTablet()) {
            Utilities.dpToPx(orgWidth)
        } else {
            convertToLayoutPx(orgWidth)
        }
        mItemWidth = mRawWidth / mNumColumn
        mItemHeight = if (AppFeatureUtils.isTablet()) {
            if (UiConfig.isIvy()) {
                Utilities.dpToPx(ITEM_HEIGHT_DP_IVY)
            } else {
                Utilities.dpToPx(ITEM_HEIGHT_DP)
            }
        } else {
            convertToLayoutPx(ITEM_HEIGHT_DP)
        }
    }

    /**
     * An expanded foldable is checked first, then tablets; the phone path scales by layout
     * width/360, so a 1080 px layout gives a factor of 3.
     */
    private fun convertToLayoutPx(itemDp: Float): Float {
        return if (ScreenUtils.isFoldScreenExpanded()) {
            covertDpToPixelOnFolder(itemDp)
        } else if (AppFeatureUtils.isTablet()) {
            covertDpToPixelOnPad(itemDp)
        } else {
            convertDpToPixel(itemDp)
        }
    }

    /**
     * Example with factor 3, sectionMid 1000 and item height 252: startY = 1000-(252-45) = 793.
     * Three rows give 793+756 = 1549, under the limit 2000-216 = 1784, so mOffsetY is 793. Five
     * rows give 2053, so the block shifts up 269 to 524, but the floor (120+56)*3 = 528 wins. A
     * missing sectionMid counts as 0.
     */
    private fun refreshOffsetY() {
        val sectionPos:Float = mLayout?.sectionMid ?: 0f
        val startY:Float = sectionPos - (mItemHeight - convertToLayoutPx(TUN_HEIGHT_DP))
        val iconsHeight = mRawCount * mItemHeight
        val maxCapHeight: Float = convertToLayoutPx(SECTION_MAX_HEIGHT)
        val totalHeight = startY + iconsHeight
        val offset: Float = convertToLayoutPx(MIN_MARGIN_TOP)
        if (totalHeight > mLayoutHeightPx - getBottomMargin()) {
            mOffsetY = max(startY - (totalHeight - (mLayoutHeightPx - getBottomMargin())), offset + maxCapHeight)
        } else {
            mOffsetY = startY
        }
        val builder = LineAndLogHelper.lineWithTwoValues(
            "refreshLayoutOffset()  sectionPos=", sectionPos, " startY=", startY, " mRawCount="
        )
        androidx.constraintlayout.widget.TwoValueLines.appendReversedPair(mItemHeight, mRawCount, " mItemHeight=", " iconsHeight=", builder)
        FloatLogHelper.appendTwoFloats(builder, iconsHeight, " totalHeight=", totalHeight, " getHeight()=")
        AnimLogHelper.appendFloatsAndLog(builder, mLayoutHeightPx, " mOffsetY=", mOffsetY, TAG)
    }

    /**
     * Continuing the example with mOffsetY 793: the top is 793-168 = 625 and the bottom is 625+126
     * = 751. Coordinates are truncated with toInt.
     */
    private fun refreshSectionLayout() {
        val startX = getSectionLeft()
        mSectionMaxHeight = convertToLayoutPx(SECTION_MAX_HEIGHT)
        val maxSectionHeight: Float = convertToLayoutPx(SECTION_HEIGHT)
        val maxSectionWidth: Float = convertToLayoutPx(SECTION_WIDTH)
        if (mSectionRect == null) {
            mSectionRect = Rect()
        }
        mSectionRect?.left = startX.toInt()
        mSectionRect?.top = (mOffsetY - mSectionMaxHeight).toInt()
        mSectionRect?.right = (startX + maxSectionWidth).toInt()
        mSectionRect?.bottom = (mOffsetY - mSectionMaxHeight + maxSectionHeight).toInt()
    }

    private fun refreshUI() {
        //refresh layout after param refresh
        mLayout?.requestLayout()
        //show all item
        mLayout?.showClusterWithAnima()
    }

    /**
     * Large display devices always use four columns. Otherwise the device profile's all-apps
     * column count is used, falling back to four when the layout, context or profile is missing.
     */
    private fun getColumnNumProfile(): Int {
        return if (ScreenUtils.isLargeDisplayDevice()) {
            COLUMN_COUNT_4
        } else {
            mLayout?.activityContext?.let { activityContext ->
                activityContext.deviceProfile?.allapps()?.getNumAllAppsColumns(activityContext)
            } ?: COLUMN_COUNT_4
        }
    }

    /**
     * Keeps the column count, DPI mode, RTL, sizes and section rect, so the next init does not
     * re-read the profile.
     */
    fun release() {
        LogUtils.d(TAG, "release()")
        mLayout = null
        mApps = null
        mAdapterItems.clear()
        mIsInitialized = false
    }

    /**
     * Compares the current system density with the default display density: for example, 480
     * against 440 gives DPI_BIG, and equal values give DPI_STAND.
     */
    private fun getDpiMode(): Int {
        val systemDpi = Resources.getSystem().displayMetrics.densityDpi
        val realDpi = DisplayDensityUtils.getDefaultDisplayDensity(mLayout?.activityContext as? Context)
        return if (systemDpi < realDpi) {
            DPI_SMALL
        } else if (systemDpi > realDpi) {
            DPI_BIG
        } else {
            DPI_STAND
        }
    }

    /**
     * convert the dp value to px based on the real-display-width as commonConvert
     */
    private fun convertDpToPixel(itemDp: Float): Float {
        return mLayoutWidthPx / LAYOUT_WIDTH * itemDp
    }

    /**
     * Landscape and portrait use different reference widths, and the density is logged on every
     * call.
     */
    private fun covertDpToPixelOnFolder(itemDp: Float): Float {
        val density: Float = mLayoutWidthPx / if (ScreenUtils.isDeviceInLandscape()) LAYOUT_WIDTH_FOLD_H else LAYOUT_WIDTH_FOLD_V
        LogUtils.d(TAG, "covertDpToPixelOnFolder dp=$itemDp density=$density")
        return itemDp * density
    }

    private fun covertDpToPixelOnPad(itemDp: Float): Float {
        val density: Float = mLayoutWidthPx / if (ScreenUtils.isDeviceInLandscape()) LAYOUT_WIDTH_TABLET_H else LAYOUT_WIDTH_TABLET_V
        LogUtils.d(TAG, "covertDpToPixelOnPad dp=$itemDp density=$density")
        return itemDp * density
    }

}
