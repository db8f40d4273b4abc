/*
 * Builds log text and decides which view state changes are worth logging. It provides context and
 * Configuration summaries, alpha and layer-type change checks, and an identity tag for any object.
 */
package com.oplus.basecommon.util

import android.content.Context
import android.content.res.Configuration

/**
 * 用于记录printInfo的上下文
 */
fun getPrintInfo(context: Context): String {
    val resources = context.resources

    val display = context.resources.impl

    val configuration = context.resources.configuration

    return "$context+ $resources+ $display+ ${getPrintInfo(configuration)}"
}

/**
 * 用以记录Configuration的信息
 */
fun getPrintInfo(config: Configuration): String {
    return "{fontScale=${config.fontScale} sw${config.smallestScreenWidthDp}dp w${config.screenWidthDp}dp " +
            "h${config.screenHeightDp}dp ${config.densityDpi}dpi orien=${config.orientation} " +
            "winConfig=${config.windowConfiguration}}"
}

/**
 * 用以判断是否是重要Alpha的值
 */
fun isKeyAlphaValue(alpha: Float): Boolean {
    // Only exactly 0 and 1 count; an in-between value such as 0.999 does not.
    return alpha == 1F || alpha == 0F
}

/**
 * 是否需要打印alpha的变化的log信息
 */
fun shouldPrintAlphaLog(alpha: Float, oldAlpha: Float): Boolean {
    // Example: 0.5 to 1 logs, and 0 to 0.3 logs, but 0.3 to 0.5 does not; an unchanged value never
    // logs.
    return when {
        oldAlpha == alpha -> { false }
        oldAlpha == 0F -> { true }
        isKeyAlphaValue(alpha) -> { true }
        else -> { false }
    }
}

/**
 * 是否需要打印layerType的变化的log信息
 */
fun shouldPrintLayerTypeLog(layerType: Int, oldLayerType: Int): Boolean {
    return oldLayerType != layerType
}

/**
 * 获取debug类的标签信息
 */
fun Any?.debugFormat() = this?.run {
    "${this.javaClass.simpleName}#${Integer.toHexString(System.identityHashCode(this))}"
} ?: "null"
