/*
 * Converts sizes measured on fixed design canvases into pixels for the current screen, for use by
 * the stack edit view. At construction it reads the screen size from Stack and picks one of four
 * reference canvases: half-screen mode first, then tablet landscape or portrait, else phone. It
 * stores one pixels-per-design-unit ratio per axis, and every hdp, vdp, getHdp, getVdp and
 * get…Pixel accessor simply multiplies by that ratio. getItemHeight chooses a design height by
 * stack type and device mode and scales it vertically. The ratios are fixed once init runs, while
 * getItemHeight re-reads the device mode on each call.
 */
package com.android.launcher3.stack.view.edit

import com.android.common.LauncherApplication
import com.android.launcher3.stack.view.Stack

/**
 * The primary no-argument constructor leaves the stack type as TYPE_NONE, so getItemHeight returns
 * 0 unless the secondary constructor is used.
 */
class StackEditSizeUtil() {

    /**
     * The getter is renamed for the JVM because its default name, getMScreenWidth, would clash
     * with the explicit function of that name below; the same holds for the height.
     */
    @get:JvmName("screenWidth")
    val mScreenWidth: Int
    @get:JvmName("screenHeight")
    val mScreenHeight: Int
    /**
     * Screen pixels per design unit on the vertical axis; for example, a 2400 px tall phone over
     * the 800-unit canvas gives 3.0.
     */
    private val mVerticalDensity: Float
    private val mHorizontalDensity: Float
    /**
     * Set only by the secondary constructor and read only by getItemHeight.
     */
    private var mStackType: StackEditView.StackType = StackEditView.StackType.TYPE_NONE

    /**
     * Delegating to this() runs init before the type is assigned, which is harmless because init
     * does not read mStackType.
     */
    constructor(stackType: StackEditView.StackType) : this() {
        this.mStackType = stackType
    }

    init {
        val stackSize = Stack.getScreenSize()
        mScreenWidth = stackSize[0]
        mScreenHeight = stackSize[1]

        // Half-screen mode is tested before the tablet check, so a tablet in half-screen mode uses
        // the fold canvas, not a tablet one.
        if (Stack.isInHalfScreenMode()) {
            // Multiplying by 1.0f forces float division; with two Ints, 1200 / 360 would truncate
            // to 3 instead of giving about 3.33.
            mVerticalDensity = mScreenHeight * 1.0f / FIGMA_FOLD_SCREEN_HEIGHT_DP
            mHorizontalDensity = mScreenWidth * 1.0f / FIGMA_FOLD_SCREEN_WIDTH_DP
        } else {
            if (Stack.isTablet()) {
                if (Stack.isDeviceInLandscape()) {
                    mVerticalDensity = mScreenHeight * 1.0f / FIGMA_TABLET_LANDSCAPE_HEIGHT_DP
                    mHorizontalDensity = mScreenWidth * 1.0f / FIGMA_TABLET_LANDSCAPE_WIDTH_DP
                } else {
                    mVerticalDensity = mScreenHeight * 1.0f / FIGMA_TABLET_PORTRAIT_HEIGHT_DP
                    mHorizontalDensity = mScreenWidth * 1.0f / FIGMA_TABLET_PORTRAIT_WIDTH_DP
                }
            } else {
                mVerticalDensity = mScreenHeight * 1.0f / FIGMA_SCREEN_HEIGHT_DP
                mHorizontalDensity = mScreenWidth * 1.0f / FIGMA_SCREEN_WIDTH_DP
            }
        }
    }

    /**
     * Scale a design dp value to horizontal pixels for the current screen
     */
    val Int.hdp: Float
        /**
         * The renamed getter matters because Int.hdp would otherwise compile to getHdp(int),
         * clashing with getHdp(dp: Int); the extension is usable only inside this class or within
         * a scope that has an instance as receiver.
         */
        @JvmName("hdpOfInt") get() = this * mHorizontalDensity

    fun getMScreenWidth(): Int = mScreenWidth

    fun getMScreenHeight(): Int = mScreenHeight

    /** [dp] design units in horizontal pixels. */
    fun getHdp(dp: Int): Float = dp * mHorizontalDensity

    /** [dp] design units in vertical pixels. */
    fun getVdp(dp: Int): Float = dp * mVerticalDensity

    /** Fractional [dp] design units in horizontal pixels. */
    fun getHdp(dp: Float): Float = dp * mHorizontalDensity

    /** Fractional [dp] design units in vertical pixels. */
    fun getVdp(dp: Float): Float = dp * mVerticalDensity

    /** [getItemHeight] as a property. */
    val itemHeight: Float
        /**
         * Renamed because the default getter name, getItemHeight, would clash with the function it
         * calls.
         */
        @JvmName("itemHeightValue") get() = getItemHeight()

    /**
     * Scale a design dp value to horizontal pixels for the current screen
     */
    fun getHorizontalPixel(dp: Int): Float {
        return dp * mHorizontalDensity
    }

    /**
     * Scale a design dp value to vertical pixels for the current screen
     */
    val Int.vdp: Float
        @JvmName("vdpOfInt") get() = this * mVerticalDensity

    /**
     * Scale a design dp value to vertical pixels for the current screen
     */
    fun getVerticalPixel(dp: Int): Float {
        return dp * mVerticalDensity
    }

    val Float.hdp: Float
        /**
         * Float receivers need their own JVM name for the same reason, since getHdp(float) is
         * already declared.
         */
        @JvmName("hdpOfFloat") get() = this * mHorizontalDensity

    fun getHorizontalPixel(dp: Float): Float {
        return dp * mHorizontalDensity
    }

    val Float.vdp: Float
        @JvmName("vdpOfFloat") get() = this * mVerticalDensity

    fun getVerticalPixel(dp: Float): Float {
        return dp * mVerticalDensity
    }

    /**
     * Get item height in stack edit view.
     */
    fun getItemHeight(): Float {
        // Each branch returns, and the mode checks use the same precedence as init: half-screen
        // first, then tablet orientation, else phone.
        when (mStackType) {
            StackEditView.StackType.TYPE_NONE -> {
                // Scaling 0 still yields 0, so TYPE_NONE has no height.
                return getVerticalPixel(0)
            }
            StackEditView.StackType.TYPE_2X1 -> {
                // Example: on a 2400 px tall phone with a ratio of 3.0, the phone 2X1 height of 54
                // gives 162 px.
                return getVerticalPixel(when {
                    Stack.isInHalfScreenMode() -> FIGMA_FOLD_SCREEN_ITEM_2X1_HEIGHT_DP
                    Stack.isTablet() -> {
                        if (Stack.isDeviceInLandscape()) {
                            FIGMA_TABLET_LANDSCAPE_ITEM_2X1_HEIGHT_DP
                        } else {
                            FIGMA_TABLET_PORTRAIT_ITEM_2X1_HEIGHT_DP
                        }
                    }
                    else -> FIGMA_ITEM_2X1_HEIGHT_DP
                })
            }
            StackEditView.StackType.TYPE_2X2 -> {
                return getVerticalPixel(when {
                    Stack.isInHalfScreenMode() -> FIGMA_FOLD_SCREEN_ITEM_2X2_HEIGHT_DP
                    Stack.isTablet() -> {
                        if (Stack.isDeviceInLandscape()) {
                            FIGMA_TABLET_LANDSCAPE_ITEM_2X2_HEIGHT_DP
                        } else {
                            FIGMA_TABLET_PORTRAIT_ITEM_2X2_HEIGHT_DP
                        }
                    }
                    else -> FIGMA_ITEM_2X2_HEIGHT_DP
                })
            }
            StackEditView.StackType.TYPE_4X2 -> {
                // In half-screen mode a 4X2 item uses 142 design units, while the phone value is
                // 148.
                return getVerticalPixel(when {
                    Stack.isInHalfScreenMode() -> FIGMA_FOLD_SCREEN_ITEM_4X2_HEIGHT_DP
                    Stack.isTablet() -> {
                        if (Stack.isDeviceInLandscape()) {
                            FIGMA_TABLET_LANDSCAPE_ITEM_4X2_HEIGHT_DP
                        } else {
                            FIGMA_TABLET_PORTRAIT_ITEM_4X2_HEIGHT_DP
                        }
                    }
                    else -> FIGMA_ITEM_4X2_HEIGHT_DP
                })
            }
            StackEditView.StackType.TYPE_4X4 -> {
                return getVerticalPixel(when {
                    Stack.isInHalfScreenMode() -> FIGMA_FOLD_SCREEN_ITEM_4X4_HEIGHT_DP
                    Stack.isTablet() -> {
                        if (Stack.isDeviceInLandscape()) {
                            FIGMA_TABLET_LANDSCAPE_ITEM_4X4_HEIGHT_DP
                        } else {
                            FIGMA_TABLET_PORTRAIT_ITEM_4X4_HEIGHT_DP
                        }
                    }
                    else -> FIGMA_ITEM_4X4_HEIGHT_DP
                })
            }
        }
    }

    companion object {
        /**
         * The phone design canvas is 360 wide by 800 tall.
         */
        private const val FIGMA_SCREEN_WIDTH_DP = 360
        private const val FIGMA_SCREEN_HEIGHT_DP = 800

        private const val FIGMA_FOLD_SCREEN_WIDTH_DP = 692
        private const val FIGMA_FOLD_SCREEN_HEIGHT_DP = 763

        /**
         * The tablet portrait and landscape canvases swap the same two numbers.
         */
        private const val FIGMA_TABLET_PORTRAIT_WIDTH_DP = 808
        private const val FIGMA_TABLET_PORTRAIT_HEIGHT_DP = 1143
        private const val FIGMA_TABLET_LANDSCAPE_WIDTH_DP = 1143
        private const val FIGMA_TABLET_LANDSCAPE_HEIGHT_DP = 808

        /**
         * Unlike hdp/vdp, these use the system display density rather than the canvas ratio, and
         * they fetch the application context on every access; for example, at density 2.75, 16.dp
         * is 44 px.
         */
        val Int.dp: Float get() = this * LauncherApplication.getAppContext().resources.displayMetrics.density
        val Float.dp: Float get() = this * LauncherApplication.getAppContext().resources.displayMetrics.density

        /** [dp] in pixels of the system display density, as a plain call. */
        @JvmStatic
        @JvmName("dpOf")
        fun getDp(dp: Int): Float = dp.dp

        /**
         * The public constants from here on are plain numbers; nothing in this class scales them,
         * so a caller must convert any design-unit value itself.
         */
        const val DIVISOR_2 = 2f
        const val DIVISOR_3 = 3f
        const val DIVISOR_4 = 4f
        const val DIVISOR_6 = 6f

        /**
         * Tablet item heights are the same in both orientations, so their pixel heights differ
         * only through the vertical ratio; for example, 336 scales by height/1143 in portrait but
         * by height/808 in landscape.
         */
        private const val FIGMA_TABLET_PORTRAIT_ITEM_2X1_HEIGHT_DP = 53
        private const val FIGMA_TABLET_PORTRAIT_ITEM_2X2_HEIGHT_DP = 147
        private const val FIGMA_TABLET_PORTRAIT_ITEM_4X2_HEIGHT_DP = 149
        private const val FIGMA_TABLET_PORTRAIT_ITEM_4X4_HEIGHT_DP = 336
        private const val FIGMA_TABLET_LANDSCAPE_ITEM_2X1_HEIGHT_DP = 53
        private const val FIGMA_TABLET_LANDSCAPE_ITEM_2X2_HEIGHT_DP = 147
        private const val FIGMA_TABLET_LANDSCAPE_ITEM_4X2_HEIGHT_DP = 149
        private const val FIGMA_TABLET_LANDSCAPE_ITEM_4X4_HEIGHT_DP = 336

        /**
         * Phone 2X2 and 4X2 items share the same design height of 148.
         */
        private const val FIGMA_ITEM_2X1_HEIGHT_DP = 54
        private const val FIGMA_ITEM_2X2_HEIGHT_DP = 148
        private const val FIGMA_ITEM_4X2_HEIGHT_DP = 148
        private const val FIGMA_ITEM_4X4_HEIGHT_DP = 336

        /**
         * Fold heights match the phone for 2X1 and 2X2 but are lower for 4X2 and 4X4.
         */
        private const val FIGMA_FOLD_SCREEN_ITEM_2X1_HEIGHT_DP = 54
        private const val FIGMA_FOLD_SCREEN_ITEM_2X2_HEIGHT_DP = 148
        private const val FIGMA_FOLD_SCREEN_ITEM_4X2_HEIGHT_DP = 142
        private const val FIGMA_FOLD_SCREEN_ITEM_4X4_HEIGHT_DP = 323

        const val FIGMA_BACKGROUND_MARGIN_DP_44 = 44

        /**
         * The _LARGE variants below differ from these only for 2X2 (1.15 versus 1.1) and 4X2 (1
         * versus 0.9).
         */
        const val SCALE_BASE_2X1 = 1.4f
        const val SCALE_BASE_2X2 = 1.1f
        const val SCALE_BASE_4X2 = 0.9f
        const val SCALE_BASE_4X4 = 0.68f

        const val SCALE_BASE_2X1_LARGE = 1.4f
        const val SCALE_BASE_2X2_LARGE = 1.15f
        const val SCALE_BASE_4X2_LARGE = 1f
        const val SCALE_BASE_4X4_LARGE = 0.68f

        const val SCALE_DRAGGING_2X1 = 1.2f
        const val SCALE_DRAGGING_2X2 = 1.2f
        const val SCALE_DRAGGING_4X2 = 1.11f
        const val SCALE_DRAGGING_4X4 = 1.1f

        const val PROGRESS_HALF = 0.5f
        const val SCALE_FACTOR_2X1 = 0.95f
        const val SCALE_FACTOR_2X2 = 0.9f
        const val SCALE_FACTOR_4X2 = 0.9f
        const val SCALE_FACTOR_4X4_LARGE = 0.9f
        const val SCALE_FACTOR_4X4 = 0.86f


        const val VALID_LEFT_OR_RIGHT_HORIZONTAL_FACTOR_70 = 0.15f
        const val VALID_LEFT_OR_RIGHT_HORIZONTAL_FACTOR_88 = 0.06f
        const val VALID_IN_CENTER_HORIZONTAL_FACTOR_60 = 0.2f
        const val VALID_IN_CENTER_HORIZONTAL_FACTOR_80 = 0.1f

        /**
         * Each phase-1 distance is 24 more than its phase-2 counterpart, for example 100 against
         * 76 and 169 against 145.
         */
        const val DELETE_VIEW_PHASE1_TRANSLATION_X_DP_2X1 = 100
        const val DELETE_VIEW_PHASE1_TRANSLATION_X_DP_2X2 = 100
        const val DELETE_VIEW_PHASE1_TRANSLATION_X_DP_4X2 = 100
        const val DELETE_VIEW_PHASE1_TRANSLATION_X_DP_4X4 = 100
        const val DELETE_VIEW_PHASE1_TRANSLATION_X_DP_2X1_LARGE = 112
        const val DELETE_VIEW_PHASE1_TRANSLATION_X_DP_2X2_LARGE = 112
        const val DELETE_VIEW_PHASE1_TRANSLATION_X_DP_4X2_LARGE = 169
        const val DELETE_VIEW_PHASE1_TRANSLATION_X_DP_4X4_LARGE = 138

        const val DELETE_VIEW_PHASE2_TRANSLATION_X_DP_2X1 = 76
        const val DELETE_VIEW_PHASE2_TRANSLATION_X_DP_2X2 = 76
        const val DELETE_VIEW_PHASE2_TRANSLATION_X_DP_4X2 = 76
        const val DELETE_VIEW_PHASE2_TRANSLATION_X_DP_4X4 = 76
        const val DELETE_VIEW_PHASE2_TRANSLATION_X_DP_2X1_LARGE = 88
        const val DELETE_VIEW_PHASE2_TRANSLATION_X_DP_2X2_LARGE = 88
        const val DELETE_VIEW_PHASE2_TRANSLATION_X_DP_4X2_LARGE = 145
        const val DELETE_VIEW_PHASE2_TRANSLATION_X_DP_4X4_LARGE = 114

        /**
         * Phase-1 item distances exist only for 2X2, 4X2 and 4X4; 2X1 has the separate OVER values
         * below.
         */
        const val DELETE_ITEM_VIEW_PHASE1_TRANSLATION_X_DP_2X2 = 36
        const val DELETE_ITEM_VIEW_PHASE1_TRANSLATION_X_DP_4X2 = 76
        const val DELETE_ITEM_VIEW_PHASE1_TRANSLATION_X_DP_4X4 = 40
        const val DELETE_ITEM_VIEW_PHASE1_TRANSLATION_X_DP_2X2_LARGE = 48
        const val DELETE_ITEM_VIEW_PHASE1_TRANSLATION_X_DP_4X2_LARGE = 80
        const val DELETE_ITEM_VIEW_PHASE1_TRANSLATION_X_DP_4X4_LARGE = 45

        const val DELETE_ITEM_VIEW_PHASE1_OVER_DP_2X1 = 40
        const val DELETE_ITEM_VIEW_PHASE1_OVER_DP_2X1_LARGE = 52

        const val START_TRANSLATION_MARGIN_2X1 = 90
        const val START_TRANSLATION_MARGIN_2X2 = 90
        const val START_TRANSLATION_MARGIN_4X2 = 90
        /**
         * Only 4X4 uses a larger start margin; the other three types share 90.
         */
        const val START_TRANSLATION_MARGIN_4X4 = 148

        const val RECOMMEND_MORE_BTN_HEIGHT_DP = 28

        const val FIGMA_DELETE_VIEW_PADDING_DP = 8
        const val FIGMA_DELETE_VIEW_SIZE_DP = 48

        /**
         * Each constant's name carries its own value, so renaming is required whenever a value
         * changes.
         */
        const val LAYER_PADDING_8 = 8
        const val LAYER_PADDING_6 = 6
        const val LAYER_PADDING_18 = 18
        const val LAYER_PADDING_16 = 16
        const val LAYER_PADDING_12 = 12
        const val LAYER_PADDING_32 = 32
        const val LAYER_PADDING_40 = 40
        const val LAYER_PADDING_72 = 72
        const val LAYER_PADDING_24 = 24
    }

}
