package com.android.launcher3.stack.config

import android.graphics.Rect

/**
 * Stack view layout values; outerRadius and withoutSmooth are mutable, unlike the rest, so they
 * can change after construction.
 */
data class StackViewConfig(
    // bg img rect
    val bgImgRect: Rect,
    var withoutSmooth: Boolean = false,
    var outerRadius: Float,
    val innerRadius: Float,
    // bg Padding
    val bgPadding: Int,
    // group margin end
    val groupMarginEnd: Int,
    // support blur
    val supportBlur: Boolean = true,
)
