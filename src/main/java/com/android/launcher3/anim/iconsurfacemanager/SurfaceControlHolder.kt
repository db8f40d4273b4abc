/*
 * Pairs a SurfaceControl with its Surface, a use flag, a z-order and a last-use time that defaults
 * to -1.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.view.Surface
import android.view.SurfaceControl

data class SurfaceControlHolder(
    var sc: SurfaceControl,
    var surface: Surface,
    var isUsed: Boolean,
    var zOrder: Int,
    var lastUsedTimeStamp: Long = -1
)
