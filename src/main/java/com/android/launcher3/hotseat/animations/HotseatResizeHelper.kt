/*
 * Computes hotseat layout metrics (icon size, horizontal and vertical padding, cell width and
 * height, divider size and a centred background rect) from the icon count, divider count and
 * screen width. The results go into companion-object fields, so every instance and every static
 * reader sees the last values written by updateHotseat or updateBarPhoneIcon. updateHotseat
 * chooses one of three sizing tiers by comparing the icon count with two capacity limits that
 * updateConfigurationIfNeed recomputes from the screen width. updateBarPhoneIcon takes the cell
 * width and edge padding from the live launcher's device profile instead. Both methods refresh the
 * screen and icon sizes first.
 */
package com.android.launcher3.hotseat.animations

import android.content.Context
import android.graphics.Rect
import android.os.Debug
import com.android.common.LauncherApplication
import com.android.common.config.ScreenInfo
import com.android.launcher.Launcher
import com.android.launcher.layoutparam.ConfigParam
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher3.DeviceProfile
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import kotlin.math.roundToInt

class HotseatResizeHelper(context: Context) {

    private val mContext = context
    /**
     * Screen width in px. It is read at construction and again on every updateConfigurationIfNeed
     * call, and every width formula here subtracts from it.
     */
    var mScreenWidth = ScreenInfo.getDisplayScreenSize(mContext)[0]
    private var mScreenHeight = ScreenInfo.getDisplayScreenSize(mContext)[1]
    var mDividerCount: Int = 0
    private var mDesktopIconSize: Int = LauncherIconConfig.getInstance().calculateIconSizeByUxDesign()
    /**
     * Number of icons that fit at the desktop icon size, leaving room for two dividers. It stays
     * zero until the init block computes it.
     */
    private var mMaxCountSameSizeWithDesktopIcon: Int = 0
    /**
     * Number of icons that fit at LauncherIconConfig's minimum icon size, leaving room for two
     * dividers. Past this count, updateAndGetHotseatParams shrinks padding and icon together.
     */
    private var mMaxCountForMinIconSize: Int = 0
    val dividerWidth =  LauncherApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.hotseat_divider_bg_width)
    private val hotseatDefaultMinPaddingHor = LauncherApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.hotseat_min_padding)
    private val normalIconPadding = LauncherApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.hotseat_icon_padding_horizontal)
    var mBgRect: Rect = Rect()

    /**
     * caculateMaxCountForGivenIconSize reads the shared hotseatMinPaddingHor, so it is reset to
     * the default before the capacities are computed. The property initializers above run earlier,
     * so mScreenWidth and mDesktopIconSize are already set here.
     */
    init {
        hotseatMinPaddingHor = hotseatDefaultMinPaddingHor
        mMaxCountForMinIconSize =
            caculateMaxCountForGivenIconSize(mScreenWidth, LauncherIconConfig.getInstance().minIconSize.toInt())
        mMaxCountSameSizeWithDesktopIcon =
            caculateMaxCountForGivenIconSize(mScreenWidth, mDesktopIconSize)
    }

    companion object {
        var mIconCount: Int = 0

        var mIconPaddingHor: Float = LauncherApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.hotseat_icon_padding_horizontal).toFloat()
            private set

        /**
         * The vertical padding defaults to twice the horizontal padding, the same rule
         * updateAndGetHotseatParams applies after an update.
         */
        var mIconPaddingVer: Float = LauncherApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.hotseat_icon_padding_horizontal).toFloat() * NUM_2

        var mHotseatIconSize: Float = LauncherIconConfig.getInstance().calculateIconSizeByUxDesign().toFloat()
            private set

        var mHotseatItemWidth: Float = 0f

        var mHotseatItemHeight: Float = 0f

        /**
         * Default divider view width: the divider background plus one normal icon padding on each
         * side. This is the same shape dividerViewWidth has after updateHotseat.
         */
        var dividerViewWidth: Int   = LauncherApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.hotseat_icon_padding_horizontal) * NUM_2 +  LauncherApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.hotseat_divider_bg_width)
            private set

        var dividerHeight: Int = LauncherApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.hotseat_divider_bg_height)

        /**
         * Shared edge inset on each side. updateHotseat resets it to the default,
         * updateBarPhoneIcon replaces it with the device profile's adaptive value, and the
         * capacity formulas use whatever value it holds at the time.
         */
        var hotseatMinPaddingHor = 0

        const val TAG = "HotseatResizeHelper"
        private const val MIN_ICON_SIZE_TOP_ADDING_RATIO = 8
        private const val ICON_PROPORTION = 0.8F
        private const val NUM_2 = 2
        private const val DIVIDER_HEIGHT_FACTOR = 2f / 3f

        /**
         * Returns the launcher activity the tracker has created, or null when there is none.
         */
        @JvmStatic
        val launcher: Launcher?
        get() {
            return com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        }

        @JvmStatic
        val hotseatIconSize:Int
        get() {
            return mHotseatIconSize.roundToInt()
        }

        /** The same as [hotseatIconSize], in the form Kotlin callers use. */
        @JvmStatic
        @JvmName("hotseatIconSizeOf")
        fun getHotseatIconSize(): Int = hotseatIconSize
    }

    /**
     * The usable width is split into units of one padding: 10 per icon (8 for the icon, 1 on each
     * side), 2 per divider and 2 for the ends, after two divider widths are removed. Example:
     * width 1080, inset 40, divider 2, 8 icons, 1 divider gives (1000 - 4) / 84 ≈ 11.86.
     */
    private fun caculateAdaptiveIconPaddingHor(iconCount: Int, dividerCount: Int): Float {
        val hotseatWidthMax = mScreenWidth - hotseatMinPaddingHor * NUM_2
        val dividerSize = dividerWidth * NUM_2
        val numPaddingHor = dividerCount * NUM_2 + iconCount * (MIN_ICON_SIZE_TOP_ADDING_RATIO + NUM_2) + NUM_2
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG, "caculateAdaptiveIconPaddingHor---hotseatWidthMax:" +
                        hotseatWidthMax + ",dividerSize:" + dividerSize +
                        ",mScreenWidth:" + mScreenWidth + ",hotseatMinPaddingHor：" + hotseatMinPaddingHor +
                        ",numPaddingHor:" + numPaddingHor +
                        ",iconCount：" + iconCount + ",dividerCount:" + dividerCount + ",MIN_ICON_SIZE_TOP_ADDING_RATIO:" + MIN_ICON_SIZE_TOP_ADDING_RATIO
            )
        }
        return (hotseatWidthMax - dividerSize).toFloat() / numPaddingHor
    }

    /**
     * Keeps the normal padding and gives each icon an equal share of the width left after insets,
     * dividers and the end paddings. Example: width 1080, inset 40, divider 2, padding 12, 1
     * divider, 7 icons gives (1080 - 80 - 26 - 24) / 7 - 24 ≈ 111.7.
     */
    private fun caculateAdaptiveIconSize(iconCount: Int, dividerCount: Int): Float {
        val marginLeftRight = dividerWidth + normalIconPadding * 2
        return ((mScreenWidth - hotseatMinPaddingHor * 2 - marginLeftRight * dividerCount - normalIconPadding * 2).toFloat() / iconCount - normalIconPadding * 2)
    }

    /**
     * Integer division truncates to whole icons, and two dividers are always reserved. Example:
     * width 1080, inset 40, divider 2, padding 12, icon 120 gives 924 / 144 = 6.
     */
    private fun caculateMaxCountForGivenIconSize(screenWidth : Int, iconSize : Int): Int {
        val marginLeftRight = dividerWidth + normalIconPadding * 2
        return (screenWidth - hotseatMinPaddingHor * 2 - marginLeftRight * 2 - normalIconPadding * 2) / (iconSize + normalIconPadding * 2)
    }

    private fun getMaxCountFor48dp(): Int {
        return mMaxCountForMinIconSize
    }

    private fun getScreenHeight(context: Context): Int {
        return mScreenHeight
    }

    private fun getMaxCountSameSizeWithDesktopIcon(): Int {
        return mMaxCountSameSizeWithDesktopIcon
    }

    private fun getIconSize(): Int {
        return mDesktopIconSize
    }

    private fun getScreenWidth(): Int {
        return mScreenWidth
    }

    /**
     * These getters round the shared companion values, so they report the last update made through
     * any instance.
     */
    val hotseatItemHeight: Int
    get() = mHotseatItemHeight.roundToInt()

    val iconPaddingHor: Int
    get() = mIconPaddingHor.roundToInt()

    val iconPaddingVer: Int
    get() = mIconPaddingVer.roundToInt()

    val hotseatItemWidth: Int
    get() = mHotseatItemWidth.roundToInt()

    /**
     * Despite its name, this recomputes every call: it rereads the display and icon sizes, then
     * derives both capacities using the inset current at call time.
     */
    fun updateConfigurationIfNeed() {
        mScreenWidth = ScreenInfo.getDisplayScreenSize(mContext)[0];
        mScreenHeight = ScreenInfo.getDisplayScreenSize(mContext)[1];
        mDesktopIconSize = LauncherIconConfig.getInstance().calculateIconSizeByUxDesign();
        mMaxCountForMinIconSize =
            caculateMaxCountForGivenIconSize(mScreenWidth, LauncherIconConfig.getInstance().minIconSize.toInt())
        mMaxCountSameSizeWithDesktopIcon =
            caculateMaxCountForGivenIconSize(mScreenWidth, mDesktopIconSize)

        if(LogUtils.isLoggableInfo()){
            LogUtils.i(TAG,"updateConfigurationIfNeed----mScreenWidth:"+ mScreenWidth +
                    ",mScreenHeight:"+mScreenHeight+",mDesktopIconSize:"+mDesktopIconSize+",mMaxCountForMinIconSize:"+mMaxCountForMinIconSize+
                    ",mMaxCountSameSizeWithDesktopIcon:"+mMaxCountSameSizeWithDesktopIcon)
        }
    }

    /**
     * The inset is reset before computing so the capacities and formulas use the default edge
     * padding. The computed values are then published to the shared fields that the getters and
     * static readers use.
     */
    fun updateHotseat(iconCount: Int, dividerCount: Int) {
        hotseatMinPaddingHor = hotseatDefaultMinPaddingHor
        val paramsData = updateAndGetHotseatParams(iconCount, dividerCount)

        mIconCount = paramsData.mIconCount
        mDividerCount = paramsData.mDividerCount
        mIconPaddingHor = paramsData.mIconPaddingHor
        mHotseatIconSize = paramsData.mHotseatIconSize
        mHotseatItemWidth = paramsData.mHotseatItemWidth
        mIconPaddingVer = paramsData.mIconPaddingVer
        mHotseatItemHeight = paramsData.mHotseatItemHeight

        dividerViewWidth = paramsData.mDividerViewWidth
        dividerHeight = paramsData.mDividerHeight

        mBgRect = paramsData.mBgRect
    }

    /**
     * Computes and returns the parameters without writing the shared fields; only the screen and
     * icon caches are refreshed.
     */
    fun updateAndGetHotseatParams(iconCount: Int, dividerCount: Int): HotseatParamsData {

        updateConfigurationIfNeed()
        val defaultMinPaddingHor = hotseatDefaultMinPaddingHor
        //icon紧挨着位置的marginLeft或者marginRight
        val normalIconPadding = normalIconPadding
        val iconPaddingHor: Float
        val iconSize: Float
        val iconCellWidth: Float
        if (iconCount <= mMaxCountSameSizeWithDesktopIcon) {
            //当iconCount小于等于该图标正常情况下能放置的数量时，按/正常方案处理
            iconPaddingHor = normalIconPadding.toFloat()
            iconSize = mDesktopIconSize.toFloat()
            iconCellWidth = normalIconPadding * 2 + iconSize
        } else if (iconCount <= mMaxCountForMinIconSize) {
            //图标紧凑摆放
            iconPaddingHor = normalIconPadding.toFloat()
            iconSize = caculateAdaptiveIconSize(iconCount, dividerCount)
            iconCellWidth = iconSize + iconPaddingHor * 2
        } else {
            //图标大小与间距按同一比例缩小
            iconPaddingHor = caculateAdaptiveIconPaddingHor(iconCount, dividerCount)
            // With padding p, the icon is 8p and the cell is 10p, which matches the 10 units per
            // icon counted in caculateAdaptiveIconPaddingHor.
            iconSize = MIN_ICON_SIZE_TOP_ADDING_RATIO * iconPaddingHor
            iconCellWidth = (MIN_ICON_SIZE_TOP_ADDING_RATIO + 2) * iconPaddingHor
        }

        //hotseat内部可以放置Icon的实际高度以及width
        val iconPaddingVer = iconPaddingHor * NUM_2
        val maxCellHeight = iconCellWidth + iconPaddingVer
        // The padding is rounded before it is doubled, so the divider width is always an integer.
        val dividerViewWidth = iconPaddingHor.roundToInt() * NUM_2 + dividerWidth
        val dividerHeight = (iconSize * DIVIDER_HEIGHT_FACTOR).roundToInt()
        // The icon cells, the divider views and one padding at each end. Example: padding 12, icon
        // 120, 5 icons, 1 divider gives 720 + 26 + 24 = 770, so each side is left with (1080 -
        // 770) / 2 = 155.
        val occupiedWidth = iconCount * iconCellWidth + dividerCount * dividerViewWidth + iconPaddingVer
        val freeWidthSize = ((mScreenWidth - occupiedWidth) / NUM_2).toInt()
        val bgRect = Rect()

        // Kotlin's indexed assignment calls Rect.set(left, top, right, bottom). This gives a rect
        // centred horizontally, for example [155, 0, 925, 168], with the cell height as its bottom
        // edge.
        bgRect[freeWidthSize, 0, mScreenWidth - freeWidthSize] = maxCellHeight.toInt()
        // The arguments are positional: the cell width goes into mHotseatItemWidth and
        // maxCellHeight into mHotseatItemHeight.
        val paramsData = HotseatParamsData(iconCount, dividerCount, iconPaddingHor, iconPaddingVer, iconSize, iconCellWidth, maxCellHeight, defaultMinPaddingHor, dividerWidth, dividerHeight, dividerViewWidth, bgRect)

        if (LogUtils.isLoggableDebug()) {
            val s = Debug.getCallers(7)
            LogUtils.toFile(TAG, "HotseatParamsData:" + paramsData + ",cell:" + s)
        }
        return paramsData
    }

    val bgRect: Rect
    get() = mBgRect

    fun getHotseatMinPaddingHor(): Int {
        return hotseatMinPaddingHor
    }

    data class HotseatParamsData(
        val mIconCount: Int, val mDividerCount: Int, val mIconPaddingHor: Float, val mIconPaddingVer: Float, val mHotseatIconSize: Float, val mHotseatItemWidth: Float,
        val mHotseatItemHeight: Float, val mHotseatMinPaddingHor: Int, val mDividerWidth: Int, val mDividerHeight: Int, val mDividerViewWidth: Int, val mBgRect: Rect
    )

    /**
     * Sizes the hotseat from the device profile's cell width. Without a launcher,
     * mHotseatItemWidth keeps its previous value. The divider sizes and mBgRect are left
     * unchanged.
     */
    fun updateBarPhoneIcon(iconCount: Int, dividerCount: Int) {
        updateConfigurationIfNeed()

        mIconCount = iconCount
        mDividerCount = dividerCount
        val currentLauncher = launcher
        var split4Col = false;
        if (currentLauncher != null) {
            mDesktopIconSize = currentLauncher.deviceProfile.icon().iconSizePx
            hotseatMinPaddingHor = currentLauncher.deviceProfile.hotseat().getAdaptivePaddingHor(iconCount)
            mHotseatItemWidth = currentLauncher.deviceProfile.hotseat().getAdaptiveHotseatCellWidth(iconCount).toFloat()
            // A 5-column grid sets split4Col, which forces the desktop icon size below.
            val widgetNeedChangeForSplit4Col = currentLauncher.getDeviceProfile().config().numColumns == 5;
            split4Col = widgetNeedChangeForSplit4Col

        }
        val itemPaddingWidthSize = mHotseatItemWidth
        /**
         * The icon takes 80% of the cell unless that would exceed the desktop icon size. Example:
         * cell 130 and desktop 120 give an icon of 104 and padding of 13; cell 160 gives an icon
         * of 120 and padding of 20.
         */
        if (itemPaddingWidthSize * ICON_PROPORTION <= mDesktopIconSize && !split4Col) {
            mHotseatIconSize = itemPaddingWidthSize * ICON_PROPORTION
        } else {
            mHotseatIconSize = mDesktopIconSize.toFloat()
        }
        mIconPaddingHor = (mHotseatItemWidth - mHotseatIconSize) / NUM_2

        /**
         * Big simple mode and gesture mode (or a missing config) use fixed dimension heights;
         * otherwise the cell is square, with its height equal to its width.
         */
        if (LauncherModeManager.getInstance().isInBigSimpleMode) {
            mHotseatItemHeight = mContext.resources.getDimensionPixelSize(R.dimen.dynamic_grid_big_simple_hotseat_height).toFloat()
        } else {
            val deviceProfile: DeviceProfile? = launcher?.deviceProfile
            val param: ConfigParam? = deviceProfile?.config()
            if (param == null || param.isGestureMode) {
                mHotseatItemHeight = mContext.resources.getDimensionPixelSize(R.dimen.dynamic_grid_hotseat_new_height).toFloat()
            } else {
                mHotseatItemHeight = mHotseatItemWidth
            }
        }

        /**
         * The icon is centred vertically in the chosen cell height.
         */
        mIconPaddingVer = (mHotseatItemHeight - mHotseatIconSize) / NUM_2

        if(LogUtils.isLoggableDebug()){

            LogUtils.toFile(TAG,"updateBarPhoneIcon----mIconCount:$mIconCount, mDividerCount:$mDividerCount" +
                ", mIconPaddingHor:${mIconPaddingHor}, mHotseatIconSize:$mHotseatIconSize, mHotseatItemWidth:$mHotseatItemWidth, mIconPaddingVer:$mIconPaddingVer" +
                ", mHotseatItemHeight:$mHotseatItemHeight, dividerViewWidth:$dividerViewWidth, hotseatMinPaddingHor$hotseatMinPaddingHor")
        }
    }
}
