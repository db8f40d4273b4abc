/*
 * Picks the folder animation parameter set; isSuperLight wins over isBigFolder, and the plain
 * light set is the fallback.
 */
package com.android.launcher3.anim.light.animparams

object FolderAnimParamsFactory {

    @JvmStatic
    fun getFolderAnimParams(
        isSuperLight: Boolean,
        isBigFolder: Boolean,
        isOpening: Boolean
    ): FolderAnimParams = when {
        isSuperLight -> SuperLightFolderAnimParams(isOpening)
        isBigFolder -> LightBigFolderAnimParams(isOpening)
        else -> LightFolderAnimParams(isOpening)
    }
}
