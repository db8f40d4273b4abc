/*
 * Receives the IconSurface, which may be null, once it is drawn.
 */
package com.android.launcher3.anim.iconsurfacemanager

import com.android.launcher3.anim.floatingdrawable.IconSurface

interface IconSurfaceCallback {

    fun onIconSurfaceDrawn(iconSurface: IconSurface?)
}
