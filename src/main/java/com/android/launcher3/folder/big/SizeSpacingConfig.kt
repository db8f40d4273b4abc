/*
 * Computes the pixel geometry of a launcher big-folder or card preview from one grid cell's size,
 * its span and the device profile. Construction reads the cell's icon size, then fills the
 * background insets in a fixed order: top and bottom first, because the horizontal inset is
 * derived from them, then the content padding, label height and preview size, which also feed the
 * number-badge renderer. The span-based methods share one layout model: one side of the card holds
 * n preview icons, each wrapped by getFactor times a content padding on both sides, plus one
 * content padding at each outer edge. getContentPadding solves that model for the padding and
 * getPreviewIconSize solves it for the icon size, so the two must change together.
 */
package com.android.launcher3.folder.big

import android.content.Context
import android.content.res.Resources
import android.graphics.PointF
import android.util.Log
import com.android.common.util.AppFeatureUtils
import com.android.common.util.IconUtils
import com.android.common.util.OplusAppWidgetUtils
import com.android.launcher.layoutparam.ConfigParam
import com.android.launcher.layoutparam.IconParam
import com.android.launcher3.DeviceProfile
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.view.IGroupView
import com.oplus.basecommon.log.LogUtils
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Equality and hashing cover the nine constructor properties only; the padding fields assigned in
 * init are not compared. WeakReference does not override equals or hashCode, so two configs are
 * equal only when they hold the same reference object.
 */
data class SizeSpacingConfig(
    val context: WeakReference<Context>,
    val deviceProfile: DeviceProfile,
    val cellWidth: Float, val cellHeight: Float,
    val icon: IconParam,
    val config: ConfigParam,
    val cellRow: Int, val cellCol: Int,
    val appWidgetScale: PointF
) {
    companion object {
        const val TAG = "SizeSpacingConfig"
        const val COLUMN = 3
        const val ROW = 3
        const val TOTAL_PERCENT = 100
        const val FACTOR = 1 / 3f
        /**
         * Evaluated once, when the companion is first initialized, so later icon-shape changes do
         * not reach it; getItemIconSize scales the bubble icon by it for previews three items
         * across.
         */
        val ICON_SCALE_FACTOR = if (IconUtils.isIconRadiusRound()) {
            0.63f
        } else {
            0.67f
        }
        /**
         * Shared by every instance and reassigned by each constructor, so it follows the icon
         * shape current at the latest construction; getItemIconSize uses it when a preview shows
         * one item.
         */
        var SMALL_FOLDER_ICON_SCALE_FACTOR = if (IconUtils.isIconRadiusRectangle()) {
            0.2f
        } else {
            0.36f / 2
        }
        /**
         * Per-icon padding multipliers that getFactor picks from the larger of the item row and
         * column counts: 2 uses FACTOR_2, 3 uses FACTOR_3_BIG_FOLDER, and 1 uses a shape-dependent
         * small-folder value.
         */
        const val FACTOR_2 = 0.75f
        const val FACTOR_3_BIG_FOLDER = 2 / 3f
        const val FACTOR_3_SMALL_FOLDER_RECTANGLE = 0.38f
        const val FACTOR_3_SMALL_FOLDER_OVAL_OR_CIRCLE = 0.2f
        @JvmField
        var DEL_ICON_NUM = 3
        const val SMALL_FOLDER_ICON_SCALE_FACTOR_SIMPLE_MODE = 0.35f

        const val ICON_RADIUS_OVAL_ROUND_PADDING = 2f

        /**
         * PHONE_COL_3 also serves as the number of icons laid across a 1x1 folder preview in
         * getContentPadding and getPreviewIconSize.
         */
        const val PHONE_COL_3 = 3
        const val PHONE_COL_5 = 5
        const val PHONE_ROW_5 = 5
        const val STACKED_COLUMN = 2
        const val STACKED_ROW = 2
        const val STACKED_COUNT = 4
        /** Items a big folder previews one by one; the slot after them shows the rest stacked. */
        const val MAX_PREVIEW_NOT_STACKED = COLUMN * ROW - 1
        /** Preview slots of a big folder, the stacked slot included. */
        const val MAX_PREVIEW_AND_STACKED = COLUMN * ROW
        /** Items a big folder's page can show: the previewed ones and those in the stack. */
        const val MAX_ALL_PREVIEW_AND_STACKED = MAX_PREVIEW_NOT_STACKED + STACKED_COUNT
        const val MIN_COLUMN_ROW = 1// 1行或1列最小值
        const val DRAWABLE_MIN_ALPHA = 0
        const val DRAWABLE_MAX_ALPHA = 255
        const val SHORTCUT_CONTAINER_REMOVE_ICON_SCALE_FACTOR = 0.8f
        private const val DEFAULT_COLUMN_ROW_NUM = 0
        const val DOT_ANIMATION_FLOAT_1 = 1
        /**
         * Both overloads return false for any argument; getBgPaddingBottomBySpan and getTextHeight
         * branch on this result.
         */
        @JvmStatic
        fun shouldShowFolderNameInBackground(context: Context?) = false
        @JvmStatic
        fun shouldShowFolderNameInBackground() = false
    }

    /**
     * Read once during construction and before init runs, since Kotlin runs property initializers
     * and init blocks in declaration order; every inset and size method below measures against it.
     */
    val bubbleIconSize: Int = deviceProfile.cellLayout().getIconSizeTmp(
        cellCol,
        cellRow
    )

    /**
     * Kotlin's as throws ClassCastException when the profile is any other DeviceProfile type.
     */
    val odp: com.android.launcher3.OplusDeviceProfile
        get() = deviceProfile as com.android.launcher3.OplusDeviceProfile
    /**
     * Not cached: each read reruns getPreviewIconSize with the default 2x2, non-four-grid folder
     * span, and yields 0 once the context has been collected.
     */
    val mIconUnitSize: Float
        get() = getPreviewIconSize(context.get(), mCellWidth, mCellHeight)

    /**
     * Rounded to nearest, so 219.5 becomes 220; declared before init, so the value is already set
     * when init passes it to the inset methods.
     */
    @JvmField
    var mCellWidth = cellWidth.roundToInt()
    @JvmField
    var mCellHeight = cellHeight.roundToInt()
    var mStackedIconPadding: Int = 0
    /**
     * Lower bounds for the solved content padding in getContentPadding; the four-grid value
     * applies only to square four-grid spans.
     */
    var smallestPaddingInBigFolder: Int = 0
    var smallestPaddingInBigFolderFourGrid: Int = 0
    var mIsRTL: Boolean = false
    var mIsLandscape: Boolean = false
    var mWorkspaceIconSize: Int = 0

    /**
     * Background insets of one cell. They stay 0 when init cannot get a context, and
     * mBgPaddingHorizontal depends on the other two through getBgHorizontal.
     */
    var mBgPaddingTop: Int = 0
    var mBgPaddingBottom: Int = 0
    var mBgPaddingHorizontal: Int = 0
    var mContentPaddingVertical: Float = 0f
    var mTextViewHeight: Int = 0
    var mContentPaddingHorizontal: Float = 0f
    var mBgRadius: Float = 0f

    // previewIcon Number Badge Render
    var mDotRendererBigFolder: BigFolderNumBadgeRender? = null

    init {
        // Re-evaluated on every construction so the shared factor reflects the icon shape at the
        // time this config is built.
        SMALL_FOLDER_ICON_SCALE_FACTOR = if (IconUtils.isIconRadiusRectangle()) {
            0.2f
        } else {
            0.36f / 2
        }
        // The local shadows the property, while this.context still names the WeakReference. If
        // either the context or its resources is null, every field below keeps its default and
        // mDotRendererBigFolder stays null.
        val context = context.get()
        val tempRes = this.context.get()?.resources
        if (context != null && tempRes != null) {
            mStackedIconPadding =
                tempRes.getDimensionPixelSize(R.dimen.bf_Stacked_sub_icon_preview_padding)
            smallestPaddingInBigFolder =
                tempRes.getDimensionPixelSize(R.dimen.smallest_padding_in_big_folder)
            smallestPaddingInBigFolderFourGrid =
                tempRes.getDimensionPixelSize(R.dimen.smallest_padding_in_big_folder_four_grid)
            mIsRTL = Utilities.isRtl(tempRes)
            Log.d(
                TAG,
                "init: cellRow = $cellRow, cellCol = $cellCol, cellWidth = $cellWidth, " +
                        "cellHeight = $cellHeight, bubbleIconSize = $bubbleIconSize,ROW = $ROW"
            )
            // Assigned before the inset calls, which read mIsLandscape to choose between
            // icon-aligned and vertically centered insets.
            mIsLandscape = config.isLandscape
            mWorkspaceIconSize = bubbleIconSize

            val textHeight = icon.mIconTextHeight
            val iconUx =
                IconUtils.getIconUx(deviceProfile, cellWidth.toInt(), cellHeight.toInt(), cellCol, cellRow)
            if (LogUtils.isLoggableDebug()) {
                val iconSize = icon.iconSizePx
                val iconDrawablePaddingPx = icon.iconDrawablePaddingPx
                LogUtils.d(
                    TAG,
                    "init mCellHeight = $mCellHeight, textHeight = $textHeight, iconSize = $bubbleIconSize, top = ${iconUx.top}" +
                            ", , iconSizePx = $iconSize, iconDrawablePaddingPx = $iconDrawablePaddingPx"
                )
            }

            // Top and bottom must be assigned before getBgHorizontal, which derives the horizontal
            // inset from them; reversing these steps would size the card as if both vertical
            // insets were 0.
            mBgPaddingTop = getBgPaddingTopBySpan(context, mCellWidth, mCellHeight)
            // With three arguments, Kotlin prefers the overload that needs no default values, so
            // this resolves to the getIconUx version at the constructor's own column and row.
            mBgPaddingBottom =
                getBgPaddingBottomBySpan(context, mCellWidth, cellHeight.toInt())
            // Passes the constructor's cellCol and cellRow as the column and row counts that bound
            // the upper clamp in clipBgHorizontal.
            mBgPaddingHorizontal = getBgHorizontal(tempRes, cellCol, cellRow)
            mContentPaddingVertical =
                tempRes.getDimensionPixelSize(R.dimen.big_folder_content_padding).toFloat()
            mTextViewHeight = getTextHeight(context, cellWidth.toInt(), cellHeight.toInt(), deviceProfile, null)
            // Phones reuse the vertical content padding horizontally; only tablets read a separate
            // dimension.
            mContentPaddingHorizontal = if (AppFeatureUtils.isTablet()) {
                tempRes.getDimensionPixelSize(R.dimen.big_folder_content_padding_tablet).toFloat()
            } else {
                mContentPaddingVertical
            }
            mBgRadius = IconUtils.getBigFolderOrCardRadius(this.context.get(), bubbleIconSize)
            // Computed after everything above because it reads the insets and the smallest-padding
            // fields.
            val previewItemSize = getPreviewIconSize(context, mCellWidth, mCellHeight)
            mDotRendererBigFolder = BigFolderNumBadgeRender(
                tempRes, previewItemSize.toInt(),
                mWorkspaceIconSize
            )

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "init mTextViewHeight=$mTextViewHeight, previewItemSize = $previewItemSize" +
                            ", mBgPaddingHorizontal=$mBgPaddingHorizontal, mBgPaddingTop = $mBgPaddingTop" +
                            ", mBgPaddingBottom = $mBgPaddingBottom, mContentPaddingVertical = $mContentPaddingVertical" +
                            ", mContentPaddingHorizontal = $mContentPaddingHorizontal" +
                            ", 2x2 card Width = ${cellWidth * 2 - mBgPaddingHorizontal - mBgPaddingHorizontal}" +
                            ", 2x2 card Height = ${cellHeight * 2 - mBgPaddingTop - mBgPaddingBottom}"
                )
            }
        } else {
            LogUtils.e(TAG, "init fail, context is null")
        }
    }

    /**
     * Calls getPreviewIconSize, so building the string reruns the whole padding computation.
     */
    override fun toString(): String {
        return "SizeSpacingConfig={cellRow=$cellRow, cellCol=$cellCol,cellWidth=$cellWidth, " +
                "cellHeight=$cellHeight, bubbleIconSize=$bubbleIconSize, mTextViewHeight=$mTextViewHeight ," +
                "mIconUnitSize=${getPreviewIconSize(context.get(),mCellWidth, mCellHeight)}, " +
                "mBgPaddingHorizontal=$mBgPaddingHorizontal, mBgPaddingTop=$mBgPaddingTop, " +
                "mBgPaddingBottom=$mBgPaddingBottom, mContentPaddingVertical=$mContentPaddingVertical, " +
                "mContentPaddingHorizontal=$mContentPaddingHorizontal}"
    }

    /**
     * Combines the constructor properties in declaration order with the usual 31 multiplier,
     * matching the properties the data-class equals compares.
     */
    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + deviceProfile.hashCode()
        result = 31 * result + cellWidth.hashCode()
        result = 31 * result + cellHeight.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + config.hashCode()
        result = 31 * result + cellRow
        result = 31 * result + cellCol
        result = 31 * result + appWidgetScale.hashCode()
        return result
    }

    /**
     * A 0 for either value stands for the constructor's own cellCol or cellRow, so (0, 2) resolves
     * to (cellCol, 2).
     */
    private fun resolveColumnRow(column: Int, row: Int): Pair<Int, Int> {
        val resolvedColumn = if (column == DEFAULT_COLUMN_ROW_NUM) cellCol else column
        val resolvedRow = if (row == DEFAULT_COLUMN_ROW_NUM) cellRow else row
        return resolvedColumn to resolvedRow
    }

    fun getTargetCellBgPaddingHorizontal(numColumns: Int = config.numColumns, numRows: Int = config.numRows): Int {
        // Falls back to the inset computed in init when the context or its resources are gone.
        val appContext = context.get() ?: return mBgPaddingHorizontal
        val resources = appContext.resources ?: return mBgPaddingHorizontal
        return getBgHorizontal(resources, numColumns, numRows)
    }

    fun getBgHorizontal(resources: Resources): Int {
        // Chooses the horizontal inset that makes a 2x2 background square. With cellWidth 220,
        // cellHeight 230, top 20 and bottom 50, the card is 460 − 70 = 390 tall, so each side gets
        // (440 − 390) / 2 = 25 before clipBgHorizontal clamps it.
        val outsideBorder = (cellWidth * 2 - (cellHeight * 2 - mBgPaddingTop - mBgPaddingBottom)) / 2
        val bgPaddingHorizontal = outsideBorder.roundToInt()
        return clipBgHorizontal(resources, bgPaddingHorizontal)
    }

    fun getBgHorizontal(
        resources: Resources,
        numColumns: Int = config.numColumns,
        numRows: Int = config.numRows
    ): Int {
        // Same square-card rule as the single-argument overload, but the upper clamp is looked up
        // for the given column and row counts.
        val outsideBorder = (cellWidth * 2 - (cellHeight * 2 - mBgPaddingTop - mBgPaddingBottom)) / 2
        val bgPaddingHorizontal = outsideBorder.roundToInt()
        return clipBgHorizontal(resources, bgPaddingHorizontal, numColumns, numRows)
    }

    fun clipBgHorizontal(
        resources: Resources,
        bgPaddingHorizontal: Int,
        numColumns: Int = config.numColumns,
        numRows: Int = config.numRows
    ): Int {
        val minBgPaddingHorizontal =
            resources.getDimensionPixelSize(R.dimen.min_area_icon_padding_horizontal)

        val bgMaxPaddingHorizontal = OplusAppWidgetUtils.getPaddingHorForAlignWithIcon(
            deviceProfile,
            numColumns,
            numRows
        )
        // Clamps into the range from the minimum dimension to the maximum from
        // OplusAppWidgetUtils. minOf is applied last, so when the minimum exceeds the maximum, the
        // maximum wins.
        return minOf(
            bgMaxPaddingHorizontal,
            maxOf(minBgPaddingHorizontal, bgPaddingHorizontal)
        )
    }

    fun clipBgHorizontal(resources: Resources, bgPaddingHorizontal: Int): Int {
        val minBgPaddingHorizontal =
            resources.getDimensionPixelSize(R.dimen.min_area_icon_padding_horizontal)

        // Same clamp, with the maximum taken from the lookup that uses only the device profile.
        val bgMaxPaddingHorizontal = OplusAppWidgetUtils.getPaddingHorForAlignWithIcon(deviceProfile)
        return minOf(
            bgMaxPaddingHorizontal,
            maxOf(minBgPaddingHorizontal, bgPaddingHorizontal)
        )
    }

    fun getBgPaddingTopBySpan(context: Context, cellWidth: Int, cellHeight: Int): Int {
        val iconUx = IconUtils.getIconUx(deviceProfile, cellWidth, cellHeight, cellCol, cellRow)
        val top = iconUx.top
        // In portrait, the inset equals the icon's top offset from IconUtils.getIconUx, floored at
        // 0. In landscape, it centers the bubble icon vertically, for example (230 − 100) / 2 =
        // 65.
        return if (!mIsLandscape) {
            (max(0, top))
        } else {
            (cellHeight - bubbleIconSize) / 2
        }
    }

    /**
     * 根据给定的列数和行数动态计算背景顶部的内边距
     *
     * 此方法根据是否为横向模式计算背景顶部的内边距它首先获取单元格的行列信息，
     * 然后根据这些信息确定图标的顶部位置最后，根据是否为横向模式，
     * 计算并最大化背景顶部的内边距
     *
     * @param column 单元格的列数
     * @param row 单元格的行数
     * @return 背景顶部的内边距
     */
    fun getBgPaddingTopBySpan(cellWidth: Int, cellHeight: Int, column: Int = DEFAULT_COLUMN_ROW_NUM , row: Int = DEFAULT_COLUMN_ROW_NUM): Int {
        // Unlike the context overload, this one reads getPreviewIconUx at the resolved column and
        // row and takes no context.
        val (columnX, rowX) = resolveColumnRow(column, row)
        val iconUx = IconUtils.getPreviewIconUx(deviceProfile, cellWidth, cellHeight,columnX, rowX)
        val top = iconUx.top
        return if (!mIsLandscape) {
            (max(0, top))
        } else {
            (cellHeight - bubbleIconSize) / 2
        }
    }

    fun getBgPaddingBottomBySpan(context: Context, cellWidth: Int, cellHeight: Int): Int {
        val iconUx = IconUtils.getIconUx(deviceProfile, cellWidth, cellHeight, cellCol, cellRow)
        val top = iconUx.top
        // This is the space under the icon. In portrait with labels shown, it is raised to at
        // least the label height: 230 − 20 − 100 = 110 against a text height of 40 stays 110.
        // Text-free mode keeps the raw space, and landscape mirrors the top inset so the icon
        // stays centered.
        val padding = cellHeight - top - bubbleIconSize
        val textHeight = icon.mIconTextHeight
        return if (!mIsLandscape) {
            if (shouldShowFolderNameInBackground(context)) {
                padding - textHeight
            } else if (!config.isTextFreeMode) {
                (max(textHeight, padding))
            } else {
                padding
            }
        } else {
            getBgPaddingTopBySpan(context, cellWidth, cellHeight)
        }
    }

    /**
     * 根据单元格的宽度、高度、列数和行数，计算背景底部内边距
     *
     * 此方法根据是否为横向模式、是否应在背景中显示文件夹名称、
     * 以及图标和文本的高度来动态调整背景的底部内边距
     *
     * @param cellWidth 单元格的宽度
     * @param cellHeight 单元格的高度
     * @param column 单元格的列数，默认不传则使用cellCol
     * @param row 单元格的行数，默认不传则使用cellRow
     * @return 背景底部的内边距
     */
    fun getBgPaddingBottomBySpan(
        context: Context,
        cellWidth: Int,
        cellHeight: Int,
        column: Int = DEFAULT_COLUMN_ROW_NUM,
        row: Int = DEFAULT_COLUMN_ROW_NUM
    ): Int {
        // Preview variant: reads the preview icon offset, the preview label height and the preview
        // text-free flag instead of the cell ones, while landscape still delegates to the context
        // overload of the top inset.
        val (columnX, rowX) = resolveColumnRow(column, row)
        val iconUx = IconUtils.getPreviewIconUx(deviceProfile, cellWidth, cellHeight, columnX, rowX)
        val top = iconUx.top
        val padding = cellHeight - top - bubbleIconSize
        val textHeight = icon.mIconTextHeightForPreview
        return if (!mIsLandscape) {
            if (shouldShowFolderNameInBackground(context)) {
                padding - textHeight
            } else if (!deviceProfile.mIconParam.isTextFreeModeForPreview()) {
                (max(textHeight, padding))
            } else {
                padding
            }
        } else {
            getBgPaddingTopBySpan(context, cellWidth, cellHeight)
        }
    }

    fun getBgHorizontalBySpan(context: Context,cellWidth: Int,spanX: Int = 2,spanY: Int): Int {

        // A one-column span centers the bubble icon, for example (220 − 100) / 2 = 60. Wider spans
        // reuse the square-card inset of getBgHorizontal for the constructor's column and row
        // counts, computed from the constructor's cell size rather than the cellWidth argument.
        val outsideBorder = when(spanX) {
            1 -> {
                (cellWidth - bubbleIconSize) / 2
            }
            else -> {
                getBgHorizontal(context.resources, cellCol, cellRow)
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "init mCellHeight getBgHorizontalBySpan=$outsideBorder}")
        }
        return outsideBorder
    }

    /**
     * Per-icon padding as a multiple of the content padding, chosen by the larger grid dimension:
     * a 2x2 four-grid gives 0.75 and a 3x3 grid gives 2/3.
     */
    fun getFactor(spanX: Int, spanY: Int, isFourGrid: Boolean) = when (getItemRowBySpan(spanX,spanY,isFourGrid).coerceAtLeast(getItemColumnBySpan(spanX,spanY,isFourGrid))) {
        2 -> FACTOR_2
        1 -> {
            if (IconUtils.isIconRadiusRectangle()) {
                FACTOR_3_SMALL_FOLDER_RECTANGLE
            } else {
                FACTOR_3_SMALL_FOLDER_OVAL_OR_CIRCLE
            }
        }
        else -> {
            FACTOR_3_BIG_FOLDER
        }
    }

    /**
     * Returns how many content paddings fill one side: n icons, each padded by getFactor on both
     * sides, plus one padding at each edge, that is 2·n·factor + 2. Three across gives 2·3·(2/3) +
     * 2 = 6, a 2x2 four-grid gives 2·2·0.75 + 2 = 5, and a 1x1 folder laid out three across gives
     * 2·3·0.38 + 2 = 4.28 for rectangular icons.
     */
    fun getContentPaddingFactor(
        spanX: Int,
        spanY: Int,
        isFourGrid: Boolean,
        isFolder: Boolean = true
    ): Float {
        val row = getItemRowBySpan(spanX, spanY, isFourGrid)
        val column = getItemColumnBySpan(spanX, spanY, isFourGrid)
        val maxOf = maxOf(row, column)
        val factor = when (maxOf) {
            2 -> 2 * maxOf * FACTOR_2
            1 -> {
                if (isFolder) {
                    2 * PHONE_COL_3 * if (IconUtils.isIconRadiusRectangle()) {
                    FACTOR_3_SMALL_FOLDER_RECTANGLE
                } else {
                    FACTOR_3_SMALL_FOLDER_OVAL_OR_CIRCLE
                }
                } else {
                    // A 1x1 item that is not a folder uses the big-folder multiplier with one
                    // icon: 2·1·(2/3) + 2 ≈ 3.33.
                    2 * maxOf * FACTOR_3_BIG_FOLDER
                }
            }
            else -> {
                2 * maxOf * FACTOR_3_BIG_FOLDER
            }
        }
        return factor + 2
    }

    // 与 getContentPaddingFactor 相同，但不包含外侧两边的内边距
    private fun getContentPaddingFactorInGrid(
        spanX: Int,
        spanY: Int,
        isFourGrid: Boolean,
        isFolder: Boolean
    ): Float {
        // Same sum without the +2, so it counts only the gaps around icons; the public
        // getContentPadding uses it to leave the two outer edges to be solved.
        val maxOf = maxOf(
            getItemRowBySpan(spanX, spanY, isFourGrid),
            getItemColumnBySpan(spanX, spanY, isFourGrid)
        )
        return if (maxOf == 2) {
            2 * maxOf * FACTOR_2
        } else if (maxOf == 1 && isFolder) {
            2 * PHONE_COL_3 * if (IconUtils.isIconRadiusRectangle()) {
                FACTOR_3_SMALL_FOLDER_RECTANGLE
            } else {
                FACTOR_3_SMALL_FOLDER_OVAL_OR_CIRCLE
            }
        } else {
            2 * maxOf * FACTOR_3_BIG_FOLDER
        }
    }

    /**
     * Returns 0 without a context. Otherwise it measures from the icon's top offset. The normal
     * result is cellHeight − top − (bubbleIconSize + iconDrawablePaddingPx −
     * folder_icon_title_padding_top): the room under the icon and its drawable padding, with the
     * title's top padding added back.
     */
    fun getTextHeight(context: Context?,cellWidth: Int,cellHeight: Int, deviceProfile: DeviceProfile,groupView: IGroupView?): Int {
        if (context == null) {
            return 0
        }
        val textPaddingTop = context.resources.getDimensionPixelSize(R.dimen.folder_icon_title_padding_top)
        val iconUx = IconUtils.getIconUx(deviceProfile, cellWidth, cellHeight, cellCol, cellRow)
        val top = iconUx.top
        val bubbleHeight = cellHeight - top - bubbleIconSize
        val textHeight = bubbleHeight - deviceProfile.icon().mIconTextHeight
        val bottomPadding = context.resources.getDimensionPixelSize(R.dimen.big_folder_content_padding)
        val defaultTextSize = context.resources.getDimensionPixelSize(R.dimen.big_folder_text_size)
        val defaultBubbleHeight = bubbleIconSize + deviceProfile.icon().iconDrawablePaddingPx - textPaddingTop
        // When the name is drawn in the background, regular groups get the space below the label
        // plus the content padding and text size. Groups that CommonUtils reports as small use the
        // normal formula, with the drawable padding taken from mIconParam.
        val textHeightInner = if (shouldShowFolderNameInBackground(context)) {
            if (groupView != null && CommonUtils.isGroupSmall(groupView)) {
                val textPaddingTopSmall =
                    context.resources.getDimensionPixelSize(R.dimen.folder_icon_title_padding_top)
                cellHeight - top - (bubbleIconSize + deviceProfile.mIconParam.iconDrawablePaddingPx - textPaddingTopSmall)
            } else {
                textHeight + bottomPadding + defaultTextSize
            }
        } else {
            cellHeight - top - defaultBubbleHeight
        }
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                TAG,
                "getTextHeight: cellWidth = $cellWidth, cellHeight = $cellHeight, " +
                        "textHeight = $textHeightInner"
            )
        }
        return textHeightInner
    }

    /**
     * Rows of preview items for a span: one for a single-row span, two only for a 2x2 four-grid,
     * otherwise three. getItemColumnBySpan mirrors this on the other axis, so 2x1 gives 1 row by 3
     * columns and a 2x2 span without four-grid gives 3x3.
     */
    private fun getItemRowBySpan(spanX: Int, spanY: Int, isFourGrid: Boolean) = when (spanY) {
        1 -> 1
        2 -> if (spanX == 2 && isFourGrid) 2 else 3
        else -> 3
    }

    fun getItemColumnBySpan(spanX: Int, spanY: Int, isFourGrid: Boolean) = when (spanX) {
        1 -> 1
        2 -> if (spanY == 2 && isFourGrid) 2 else 3
        else -> 3
    }

    /**
     * 预览图标的内边距：内容内边距按 getFactor 缩放
     */
    fun getPreviewIconPadding(
        context: Context,
        cellWidth: Int,
        cellHeight: Int,
        spanX: Int = 2,
        spanY: Int = 2,
        isFourGrid: Boolean = false,
        isFolder: Boolean = true
    ): Int {
        val pair =
            getContentPadding(context, cellWidth, cellHeight, spanX, spanY, isFourGrid, isFolder)
        // Wide spans use the horizontal padding and all others the vertical one; the result is the
        // per-icon padding of the model, for example 32 × 2/3 truncates to 21.
        val contentPadding = if (spanX > spanY) pair.first else pair.second
        return (getFactor(spanX, spanY, isFourGrid) * contentPadding).toInt()
    }


    /**
     * Solves the layout model for the icon size: (side − factor·contentPadding) / n. For a 2x2
     * non-four-grid folder with both available sides 400, bubbleIconSize 100 and ICON_SCALE_FACTOR
     * 0.67, getContentPadding gives round((400 − 3·67) / 6) = 33, so the size is (400 − 6·33) / 3
     * ≈ 67.3.
     */
    fun getPreviewIconSize(
        context: Context?,
        cellWidth: Int,
        cellHeight: Int,
        spanX: Int = 2,
        spanY: Int = 2,
        isFourGrid: Boolean = false,
        isFolder: Boolean = true
    ): Float {
        if (context == null) {
            return 0f
        } else {
            val itemRowBySpan = getItemRowBySpan(spanX, spanY, isFourGrid)
            val itemColumnBySpan =getItemColumnBySpan(spanX, spanY,isFourGrid)
            val maxItemCount = maxOf(itemRowBySpan,itemColumnBySpan)
            val availWidth = cellWidth * spanX - getBgHorizontalBySpan(context, cellWidth, spanX, spanY).times(2f)
            // The height subtracts single-cell top and bottom insets from spanY cells.
            val availHeight = (cellHeight * spanY
                    - getBgPaddingTopBySpan(context, cellWidth, cellHeight)
                    - getBgPaddingBottomBySpan(context, cellWidth, cellHeight)).toFloat()
            val pair = getContentPadding(context, cellWidth, cellHeight, spanX, spanY, isFourGrid, isFolder)
            val contentPadding = if (spanX > spanY) pair.first else pair.second
            // Square spans take the shorter side, a 1x1 folder lays its icons across its width,
            // and other spans lay icons along their longer side.
            val previewIconSize = if (spanX == spanY && spanX != MIN_COLUMN_ROW) {
                min(availWidth, availHeight)
            } else  if (spanX == spanY && spanX == MIN_COLUMN_ROW && isFolder){
                availWidth
            } else {
                max(availWidth, availHeight)
            }
            // A 1x1 folder divides by three icons across even though its item count is 1, matching
            // the three-icon padding solved in getContentPadding.
            val factor = if (spanX == spanY && spanX == MIN_COLUMN_ROW && isFolder) PHONE_COL_3 else maxItemCount
            val iconDrawablePaddingPx = getContentPaddingFactor(spanX, spanY, isFourGrid,isFolder) * contentPadding
            return (previewIconSize - iconDrawablePaddingPx) / factor
        }
    }

    /**
     * @return Pair<Horizontal 内边距 , vertical 内边距>
     */
    private fun getContentPadding(
        context: Context,
        cellWidth: Int,
        cellHeight: Int,
        spanX: Int = 2,
        spanY: Int = 2,
        isFourGrid: Boolean = false,
        isFolder: Boolean = true
    ): Pair<Int, Int> {
        // Solves the same model for the padding: the side left after n icons of getItemIconSize,
        // divided by getContentPaddingFactor.
        val rowSize = getItemRowBySpan(spanX, spanY, isFourGrid)
        val columnSize = getItemColumnBySpan(spanX, spanY, isFourGrid)
        val availWidth = cellWidth * spanX - getBgHorizontalBySpan(context, cellWidth, spanX, spanY).times(2f)
        val availHeight = (cellHeight * spanY
                - getBgPaddingTopBySpan(context, cellWidth, cellHeight)
                - getBgPaddingBottomBySpan(context, cellWidth, cellHeight)).toFloat()
        val dimension = maxOf(rowSize,columnSize)
        // Square spans use the shorter side and floor the result at the four-grid or the regular
        // smallest padding.
        return if (spanX == spanY && spanX != MIN_COLUMN_ROW) {
            val side = min(availWidth, availHeight) - dimension * getItemIconSize(context, spanX, spanY, isFourGrid)
            val contentPadding = (side / getContentPaddingFactor(spanX, spanY, isFourGrid, isFolder)).roundToInt()

            val smallestPadding = if (isFourGrid) {
                smallestPaddingInBigFolderFourGrid
            } else {
                smallestPaddingInBigFolder
            }
            if (contentPadding < smallestPadding) {
                 Pair(smallestPadding, smallestPadding)
            } else {
                 Pair(contentPadding, contentPadding)
            }
        } else if (spanX == spanY && spanX == MIN_COLUMN_ROW){
            // A 1x1 folder fits three small icons across its width, while other 1x1 items get no
            // content padding.
            if (isFolder) {
                val horizontalPadding = availWidth - PHONE_COL_3 * getItemIconSize(context, spanX, spanY, isFourGrid)
                val contentPadding = (horizontalPadding / getContentPaddingFactor(spanX, spanY, isFourGrid, isFolder)).roundToInt()
                return  Pair(contentPadding, contentPadding)
            } else {
                 Pair(0, 0)
            }
        } else {
            // Other spans solve along the longer side and floor the result at
            // smallestPaddingInBigFolder.
            val factor = maxOf(availWidth, availHeight) - dimension * getItemIconSize(context, spanX, spanY, isFourGrid)
            var padding = (factor / getContentPaddingFactor(spanX, spanY, isFourGrid, isFolder)).roundToInt()
            padding = if (padding < smallestPaddingInBigFolder) {
                smallestPaddingInBigFolder
            } else {
                padding
            }
            if (spanX > spanY) {
                 // The cross axis is padded so one row of cells is centered. Each cell is
                 // (availWidth − 2p) / columnSize, and half of what remains of availHeight goes on
                 // each side. With availWidth 400, availHeight 200, p 20 and 3 columns, the cell
                 // is 120 and the vertical padding is (200 − 120) / 2 = 40.
                 val verticalPadding = ((availHeight - (availWidth - padding * 2f).div(columnSize)) / 2).toInt()
                 Pair(padding, verticalPadding)
            } else {
                 val horizontalPadding = ((availWidth - (availHeight - padding * 2f).div(rowSize)) / 2).toInt()
                 Pair(horizontalPadding, padding)
            }
        }
    }

    /**
     * 根据给定的图标大小，重新计算网格中正方形卡片的内容内边距
     *
     * @return Pair<Horizontal 内边距 , vertical 内边距>
     */
    fun getContentPadding(
        context: Context,
        cellWidth: Int,
        cellHeight: Int,
        iconSize: Float,
        spanX: Int = 2,
        spanY: Int = 2,
        isFourGrid: Boolean = false,
        isFolder: Boolean = true
    ): Pair<Int, Int> {
        // Non-square and 1x1 spans keep the solved paddings. Square spans recompute the outer
        // edges for the given iconSize: the inner gaps at the solved padding and the icons are
        // subtracted, and half of the rest goes to each edge. With availWidth 400, padding 32 and
        // three icons of 60, 400 − 32·4 − 180 = 92, so each edge gets 46.
        val contentPadding = getContentPadding(context, cellWidth, cellHeight, spanX, spanY, isFourGrid, isFolder)
        if (spanX == spanY && spanX != MIN_COLUMN_ROW) {
            val availWidth = cellWidth * spanX - getBgHorizontalBySpan(context, cellWidth, spanX, spanY).times(2f)
            val availHeight = (cellHeight * spanY
                    - getBgPaddingTopBySpan(context, cellWidth, cellHeight)
                    - getBgPaddingBottomBySpan(context, cellWidth, cellHeight)).toFloat()
            val horizontalSpace = availWidth - contentPadding.first.toFloat() *
                    getContentPaddingFactorInGrid(spanX, spanY, isFourGrid, isFolder) -
                    getItemColumnBySpan(spanX, spanY, isFourGrid) * iconSize
            val verticalSpace = availHeight - contentPadding.second.toFloat() *
                    getContentPaddingFactorInGrid(spanX, spanY, isFourGrid, isFolder) -
                    getItemRowBySpan(spanX, spanY, isFourGrid) * iconSize
            return Pair((horizontalSpace / 2).roundToInt(), (verticalSpace / 2).roundToInt())
        }
        return contentPadding
    }

    fun getBigContainerRemoveIconScale(
        spanX: Int,
        spanY: Int,
        isFourGrid: Boolean
    ): Float {
        // Only previews three items across are scaled by 0.8; grids one or two across keep full
        // scale.
        return if (maxOf(
                getItemRowBySpan(spanX, spanY, isFourGrid),
                getItemColumnBySpan(spanX, spanY, isFourGrid)
            ) == PHONE_COL_3 - 1 ||
            maxOf(
                getItemRowBySpan(spanX, spanY, isFourGrid),
                getItemColumnBySpan(spanX, spanY, isFourGrid)
            ) == PHONE_COL_3 - 2
        ) {
            1f
        } else {
            SHORTCUT_CONTAINER_REMOVE_ICON_SCALE_FACTOR
        }
    }

    /**
     * Edge length of one preview item: the full bubble icon for two across,
     * SMALL_FOLDER_ICON_SCALE_FACTOR of it for a single item, and ICON_SCALE_FACTOR of it for
     * three across, for example 100 × 0.67 = 67.
     */
    fun getItemIconSize(
        context: Context,
        spanX: Int,
        spanY: Int,
        isFourGrid: Boolean
    ) = when (maxOf(
        getItemRowBySpan(spanX, spanY, isFourGrid),
        getItemColumnBySpan(spanX, spanY, isFourGrid)
    )) {
        2 -> bubbleIconSize.toFloat()
        1 -> bubbleIconSize * SMALL_FOLDER_ICON_SCALE_FACTOR
        else -> {
            bubbleIconSize * ICON_SCALE_FACTOR
        }
    }
}
