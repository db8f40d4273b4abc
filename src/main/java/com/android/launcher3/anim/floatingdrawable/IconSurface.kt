/*
 * Immutable bundle of an optional surface control, the original icon size, and flags for icon
 * cropping and corner handling.
 */
package com.android.launcher3.anim.floatingdrawable

import android.view.SurfaceControl

data class IconSurface(
    val sc: SurfaceControl?,
    val originalIconSize: DrawableSize,
    val supportIconExtended: Boolean = true,
    val matchDevice: Boolean = true,
    val cropOffset: Int,
    val needAdjustCornerRadius :Boolean,
    val cropWidthDirection: IconCropWidthDirection)
