/*
 * Two callbacks for an icon surface action: onBlockable with a blur flag, and onFinish.
 */
package com.android.launcher3.anim.iconsurfacemanager

interface IconSurfaceOnFivAction {
    fun onBlockable(suppressBlur: Boolean)
    fun onFinish()
}
