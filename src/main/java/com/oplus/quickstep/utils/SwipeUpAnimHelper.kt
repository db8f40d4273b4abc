/*
 * Turns the tapped icon's row and the grid's row count into two public parameter indices for the
 * swipe-up animation, with a fixed index for dock icons.
 */
package com.oplus.quickstep.utils

import kotlin.jvm.JvmStatic

object SwipeUpAnimHelper {
    private const val INVALID_COUNT = -1
    private const val CELLLAYOUT_Y_AXIS_COUNT_5 = 5
    private const val CELLLAYOUT_Y_AXIS_COUNT_6 = 6

    const val DOCK_ICON = 10

    /**
     * 点击图标在Y轴方向的参数编号，Dock栏图标为 [DOCK_ICON]
     */
    @JvmStatic
    var yAxisParamsNumber = 1

    /**
     * 点击图标的缩放参数编号，与 yAxisParamsNumber 一起更新
     */
    @JvmStatic
    var scaleParamsNumber = 1

    @JvmStatic
    private val iconPosition = intArrayOf(INVALID_COUNT, INVALID_COUNT)

    /**
     * With 6 rows, row 0 gives y 0 and scale 0, rows 1–2 give y 1 and scale 0, and rows 3–5 give y
     * 2 and scale 1; with 5 rows the row is the y index and rows above 1 get scale 1. Invalid
     * values and other row counts leave both indices unchanged.
     */
    @JvmStatic
    fun setIconPosition(cellY: Int, countY: Int, isDockIcon: Boolean = false) {
        iconPosition[0] = cellY
        iconPosition[1] = countY
        if (isDockIcon) {
            yAxisParamsNumber = DOCK_ICON
            scaleParamsNumber = DOCK_ICON
            return
        }
        if (cellY == INVALID_COUNT || countY == INVALID_COUNT) {
            return
        }
        when (countY) {
            CELLLAYOUT_Y_AXIS_COUNT_5 -> {
                yAxisParamsNumber = cellY
                scaleParamsNumber = if (cellY > 1) 1 else 0
            }
            CELLLAYOUT_Y_AXIS_COUNT_6 -> {
                yAxisParamsNumber = if (cellY == 0) {
                    0
                } else if (cellY < 3) {
                    1
                } else {
                    2
                }
                scaleParamsNumber = if (cellY > 2) 1 else 0
            }
            else -> {
            }
        }
    }
}
