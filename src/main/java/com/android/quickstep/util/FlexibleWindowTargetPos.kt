package com.android.quickstep.util

import android.graphics.RectF

/**
 * HotspotMode模式目标位置属性
 * @param targetRectF 目标rect
 * @param targetRadius 目标圆角半径
 * @param targetAlpha 目标透明度
 */
data class FlexibleWindowTargetPos(
    val targetRectF: RectF,
    var targetRadius: Float,
    var targetAlpha: Float,
    var targetAngel: Float
)
