/*
 * Integer codes that choose how an icon is redrawn while it animates, plus a helper that names
 * them.
 */
package com.oplus.blocksdk.common

import kotlin.jvm.JvmStatic

/**
 * 图标变化动画策略，用于icon动画渲染
 */
object IconStrategy {

    /** 居中重绘 */
    const val CENTER_CROP = 0

    /** 底部扩展重绘 */
    const val BOTTOM_EXPANSION = 1

    /** 右边扩展重绘 */
    const val RIGHT_EXPANSION = 2

    /**
     * Used for readable logs; any value outside 0 to 2, for example 5, returns "Unknown".
     */
    @JvmStatic
    fun strategyOrdinalToString(strategy: Int): String {
        return when (strategy) {
            CENTER_CROP -> "CENTER_CROP"
            BOTTOM_EXPANSION -> "BOTTOM_EXPANSION"
            RIGHT_EXPANSION -> "RIGHT_EXPANSION"
            else -> "Unknown"
        }
    }
}
