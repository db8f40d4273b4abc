/*
 * Carries the window state of one app open or close animation (progress, alpha, scale, transform
 * matrix, crop and corner radius) together with flags that describe where the launch came from.
 * initForOpeningInterrupt fills the matrix and alpha for an interrupted opening and marks the
 * object valid. applyToTaskLeashForInterrupt then writes alpha, matrix, crop and corner radius
 * onto a task leash through the given transaction. The caller owns that transaction and must apply
 * it.
 */
package com.android.systemui.shared.system

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.SurfaceControl

class AppTransitionParam(isOpening: Boolean) {

    var animProgress = 0f
    var cropOffset = 0.0f

    @Volatile
    var hasInterrupted = false

    @Volatile
    var needInterceptIconSurface = false
    var isFromFolder = false
    var isFromRecent = false
    var isHotSeatIcon = false
    var isOpening = false

    var isValid = false
    var matrix = Matrix()
    var realCropProgress = 0f
    var windowAlpha = 1f
    var windowCornerRadius = 0f
    var windowScale = 1f
    var crop: Rect = Rect()

    init {
        this.isOpening = isOpening
    }

    fun applyToTaskLeashForInterrupt(taskLeash: SurfaceControl, transaction: SurfaceControl.Transaction) {
        Log.d(TAG, "applyToTaskLeashForInterrupt, params = $this")
        // An object that is not valid leaves the transaction untouched, so the leash keeps
        // whatever state it already had.
        if (!isValid) {
            return
        }
        transaction.setAlpha(taskLeash, windowAlpha)
        // SurfaceControl.Transaction.setMatrix needs a scratch array of 9 floats to unpack the 3x3
        // matrix.
        val matrixArray = FloatArray(NUMBER_9)
        transaction.setMatrix(taskLeash, matrix, matrixArray)
        transaction.setWindowCrop(taskLeash, crop)
        transaction.setCornerRadius(taskLeash, windowCornerRadius)
    }

    fun initForOpeningInterrupt(iconRectF: RectF, screenWidth: Int) {
        Log.d(TAG, "initForOpeningInterrupt, iconRectF = $iconRectF")

        matrix.apply {
            // The scale is uniform and uses width only. Example: an icon 108 px wide on a 1080 px
            // screen gives 0.1, and the translate moves the scaled window's top-left corner onto
            // the icon's top-left corner. The scaled height therefore follows the screen's aspect
            // ratio, not the icon's height.
            val f = iconRectF.width() / screenWidth.toFloat()
            setScale(f, f)
            postTranslate(iconRectF.left, iconRectF.top)
        }
        // Alpha 0 keeps the shrunken window invisible while the matrix is applied.
        windowAlpha = 0f
        isValid = true
    }

    override fun toString(): String {
        val sb = StringBuilder()
        return sb.append("animProgress = ").append(animProgress).append(", windowScale = ")
            .append(windowScale).append(", isValid = ").append(isValid).append(", isOpening = ")
            .append(isOpening).append(", matrix = ").append(matrix)
            .append(", windowAlpha = ").append(windowAlpha).append(", crop = ").append(crop)
            .append(", windowCornerRadius = ").append(windowCornerRadius).append(", isFromRecent = ")
            .append(isFromRecent).toString()
    }

    companion object {
        private const val NUMBER_9 = 9
        private const val TAG = "AppTransitionParam"
    }
}
