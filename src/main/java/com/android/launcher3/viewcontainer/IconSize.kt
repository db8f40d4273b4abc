/*
 * Maps an item's cell span to one of four sizes and gives each size a scale factor for long press.
 */
package com.android.launcher3.viewcontainer

import com.android.launcher3.model.data.ItemInfo

enum class IconSize {
    SIZE_1X1, SIZE_1X2, SIZE_2X1, SIZE_2X2;

    val longPressScale: Float
        get() = when (this) {
            SIZE_1X1 -> LONG_PRESS_SCALE_1X1
            SIZE_1X2 -> LONG_PRESS_SCALE_1X2
            SIZE_2X1 -> LONG_PRESS_SCALE_2X1
            SIZE_2X2 -> LONG_PRESS_SCALE_2X2
        }

    companion object {
        const val LONG_PRESS_SCALE_1X1 = 0.85f
        const val LONG_PRESS_SCALE_1X2 = 0.95f
        const val LONG_PRESS_SCALE_2X1 = 0.95f
        const val LONG_PRESS_SCALE_2X2 = 0.95f

        /**
         * 根据ItemInfo的SpanX和SpanY的大小判断IconSize
         */
        @JvmStatic
        fun of(itemInfo: ItemInfo?): IconSize? = when {
            // A null item, and any span outside 1..2 in either direction such as 3x1, gives null.
            itemInfo == null -> null
            itemInfo.spanX == 1 && itemInfo.spanY == 1 -> SIZE_1X1
            itemInfo.spanX == 1 && itemInfo.spanY == 2 -> SIZE_1X2
            itemInfo.spanX == 2 && itemInfo.spanY == 1 -> SIZE_2X1
            itemInfo.spanX == 2 && itemInfo.spanY == 2 -> SIZE_2X2
            else -> null
        }
    }
}
