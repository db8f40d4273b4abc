package com.android.launcher3.anim.floatingdrawable

/**
 * Width and height, in pixels, of a floating drawable.
 */
data class DrawableSize(val width: Int, val height: Int)
