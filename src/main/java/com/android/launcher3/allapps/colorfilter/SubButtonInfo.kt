/*
 * Holds the mutable state of one colored sub-button: its SubBtnColor, x positions and distances to
 * the main button, and alpha, scale and blow-alpha values with their progress fields, plus four
 * FloatValueHolder instances.
 */
package com.android.launcher3.allapps.colorfilter

import androidx.dynamicanimation.animation.FloatValueHolder

/**
 * As a data class, equals, hashCode and copy use only the constructor properties, so the value
 * holders below are ignored and not copied.
 */
data class SubButtonInfo(
    val color: SubBtnColor,
    var targetCenterX: Float = 0f,
    var currentCenterX: Float = 0f,
    var totalXDistToMainBtn: Float = 0f,
    var curXDistToMainBtn: Float = 0f,
    var currentAlpha: Float = 0f,
    var currentScale: Float = 1f,
    var currentBlowAlpha: Float = 255f,
    var positionProgress: Float = 0f,
    var alphaProgress: Float = 0f,
    var scaleProgress: Float = 0f,
    var blowAlphaProgress: Float = 0f,
    var isSelected: Boolean = false,
    var translateX: Float = 0f,
    var updateAnimAlpha: Float = 1f,
    var updateAnimScale: Float = 1f
) {
     /**
      * Each lateinit holder must be assigned before its first read, or Kotlin throws
      * UninitializedPropertyAccessException.
      */
     lateinit var positionValueHolder: FloatValueHolder
     lateinit var alphaValueHolder: FloatValueHolder
     lateinit var scaleValueHolder: FloatValueHolder
     lateinit var blowAlphaValueHolder: FloatValueHolder
}
