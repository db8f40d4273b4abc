/*
 * Bundles the crop, matrix, alpha and radius passed to trySetIconSurfaceProp.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.graphics.Matrix
import android.graphics.Rect

data class IconTransitionParam(val windowCrop: Rect, val matrix: Matrix, val alpha: Float, val radius: Float)
