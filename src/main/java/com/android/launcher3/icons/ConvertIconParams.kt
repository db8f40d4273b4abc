/*
 * Holds the mutable radius, current and fallen-end scales for an icon conversion, implementing the
 * fields declared by BaseConvertParams and adding reset scales and dot scales.
 */
package com.android.launcher3.icons

import com.android.launcher3.BaseConvertParams

/**
 * curScaleX and curScaleY default to 1.0f, so callers may omit them; the other seven values must
 * always be passed.
 */
data class ConvertIconParams(
    override var radius: Float,
    override var curScaleX: Float = 1.0f,
    override var curScaleY: Float = 1.0f,
    override var fallenEndScaleX: Float,
    override var fallenEndScaleY: Float,

    var resetFallenScaleX: Float,
    var resetFallenScaleY: Float,

    var curDotScale: Float,
    var dotFallenEndScale: Float
) : BaseConvertParams() {

    override fun toString(): String {
        return "ConvertIconParams(" +
                "radius=$radius, curScaleX=$curScaleX, curScaleY=$curScaleY," +
                " FallenEndScaleX=$fallenEndScaleX, FallenEndScaleY=$fallenEndScaleY," +
                " FallenEndScaleX=$resetFallenScaleX, FallenEndScaleY=$resetFallenScaleY," +
                " curDotScale=$curDotScale, dotFallenEndScale=$dotFallenEndScale" + ")"
    }

}
