@file:JvmName("HighlightStrokeDelegateKt")

package com.android.launcher.views

import android.graphics.Path
import android.graphics.RectF
import com.oplus.basecommon.log.LogUtils
import com.oplus.graphics.OplusPathAdapter

/**
 * Appends a rounded rectangle to this path; isFullConner uses the plain platform round rect
 * instead of the smooth one.
 */
fun Path.addOplusSmoothRoundPath(
    rectF: RectF,
    rx: Float,
    ry: Float,
    dir: Path.Direction = Path.Direction.CW,
    weight: Float = 1.1f,
    isFullConner: Boolean = false,
) {
    if (isFullConner) addRoundRect(rectF, rx, ry, dir)
    else {
        try {
            val smoothPathAdapter = OplusPathAdapter(this, 1)
            smoothPathAdapter.addSmoothRoundRect(rectF, rx, ry, weight, dir)
        } catch (e: IllegalArgumentException) {
            LogUtils.e("PathToRound", "Path.addOplusSmoothRoundPath error->${e.message}")
            addRoundRect(rectF, rx, ry, dir)
        }
    }
}

fun Any.getHexId(): String = Integer.toHexString(hashCode())

fun Any.toShortString(): String = "${javaClass.simpleName}@${getHexId()}"

/**
 * Appends a rounded rectangle whose top corners have [leftTopRadius] and bottom corners
 * [leftBottomRadius]; [fullCorner] uses plain platform corners instead of smooth ones of
 * [cornerWeight].
 */
fun Path.addOplusSmoothRoundPath(
    rect: RectF,
    leftTopRadius: Float,
    leftBottomRadius: Float,
    cornerWeight: Float,
    fullCorner: Boolean,
    dir: Path.Direction = Path.Direction.CW,
) {
    val radii = floatArrayOf(
        leftTopRadius, leftTopRadius, leftTopRadius, leftTopRadius,
        leftBottomRadius, leftBottomRadius, leftBottomRadius, leftBottomRadius
    )
    if (fullCorner) {
        addRoundRect(rect, radii, dir)
        return
    }
    try {
        OplusPathAdapter(this, 1).addSmoothRoundRect(rect, radii, dir, cornerWeight)
    } catch (e: IllegalArgumentException) {
        LogUtils.e("PathToRound", "Path.addOplusSmoothRoundPath error->${e.message}")
        addRoundRect(rect, radii, dir)
    }
}
