/*
 * Base for the layout param classes: holds the shared ConfigParam and formats pixel values with
 * their dp equivalent for dumps.
 */
package com.android.launcher.layoutparam

import com.android.launcher3.Utilities

open class Param(config: ConfigParam) {
    val mConfig: ConfigParam = config
    fun pxToDpStr(name: String, px: Float): String {
        val dp: Float = Utilities.dpiFromPx(px, mConfig.metrics.densityDpi)
        return """	$name: ${px}px (${dp}dp)"""
    }

    fun pxToDpStr(name: String, px: Int): String = pxToDpStr(name, px.toFloat())
}
