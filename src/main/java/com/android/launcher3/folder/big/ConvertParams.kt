/*
 * Holds the preview layout and animation values for a conversion, and overrides the radius, fallen
 * end scale and current scale properties of BaseConvertParams.
 */
package com.android.launcher3.folder.big

import com.android.launcher3.BaseConvertParams

/**
 * The current scales default to 1 when omitted. Because they are constructor properties, they
 * still count in the generated equals, hashCode and copy.
 */
data class ConvertParams(
    var previewPaddingX:  Float,
    var previewPaddingY:  Float,

    var previewSubIconGapX:  Float,
    var previewSubIconGapY:  Float,
    var animOffsetX:  Float,
    var animOffsetY:  Float,
    var baselineIconScale:  Float,
    var baselineIconSize:  Float,

    override var radius:  Float,

    var previewSizeX:  Float,
    var previewSizeY:  Float,
    var previewX:  Float,
    var previewY:  Float,

    var previewOffsetX:  Float,
    var previewOffsetY:  Float,

    override var fallenEndScaleX:  Float,
    override var fallenEndScaleY:  Float,

    override var curScaleX: Float = 1f,
    override var curScaleY:  Float = 1f,
):BaseConvertParams() {

    // curScaleX and curScaleY are left out of the string form
    override fun toString(): String {
        // This hand-written string replaces the generated one, so any property added to the
        // constructor appears here only if it is also added to this template.
        return "ConvertParams(previewPaddingX=$previewPaddingX, previewPaddingY=$previewPaddingY, " +
            "previewSubIconGapX=$previewSubIconGapX, previewSubIconGapY=$previewSubIconGapY, " +
            "animOffsetX=$animOffsetX, animOffsetY=$animOffsetY, baselineIconScale=$baselineIconScale, " +
            "baselineIconSize=$baselineIconSize, radius=$radius, previewSizeX=$previewSizeX, " +
            "previewSizeY=$previewSizeY, previewX=$previewX, previewY=$previewY, " +
            "previewOffsetX=$previewOffsetX, previewOffsetY=$previewOffsetY, " +
            "fallenEndScaleX=$fallenEndScaleX, fallenEndScaleY=$fallenEndScaleY)"
    }
}
