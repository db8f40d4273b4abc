package com.android.launcher3.anim.floatingdrawable

import android.graphics.drawable.Drawable

/**
 * The left, middle and right pieces of a stretched card, with where the middle piece starts and
 * ends horizontally.
 */
data class ExtentedDrawableSet(
    val leftDrawable: Drawable?,
    val middleDrawable: Drawable?,
    val rightDrawable: Drawable?,
    val middleStartLeft: Int,
    val middleEndRight: Int
)
