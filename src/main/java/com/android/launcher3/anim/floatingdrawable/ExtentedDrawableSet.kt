/*
 * Carries one extension result: optional left, middle and right drawables, plus the integers
 * middleStartLeft and middleEndRight.
 */
package com.android.launcher3.anim.floatingdrawable

import android.graphics.drawable.Drawable

/**
 * The JvmName renames keep the generated property getters from clashing on the JVM with the
 * explicit getX functions below.
 */
data class ExtentedDrawableSet(
    @get:JvmName("leftDrawableValue") val leftDrawable: Drawable?,
    @get:JvmName("middleDrawableValue") val middleDrawable: Drawable?,
    @get:JvmName("rightDrawableValue") val rightDrawable: Drawable?,
    @get:JvmName("middleStartLeftValue") val middleStartLeft: Int,
    @get:JvmName("middleEndRightValue") val middleEndRight: Int
) {
    // The getter forms that the drawable views call.
    fun getLeftDrawable(): Drawable? = leftDrawable
    fun getMiddleDrawable(): Drawable? = middleDrawable
    fun getRightDrawable(): Drawable? = rightDrawable
    fun getMiddleStartLeft(): Int = middleStartLeft
    fun getMiddleEndRight(): Int = middleEndRight
}
