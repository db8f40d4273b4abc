package com.oplus.uxicon.ui.morphicon

/**
 * 记录当前使用的风格名字
 */

internal data class StylePrefix(val iconConfigTheme: Int, val foreground: String?, val background: String?)
