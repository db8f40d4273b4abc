/*
 * Describes the timing and scale values of a folder open or close animation and turns them into
 * PropertyValuesHolder steps for the folder panel and its icon. Getters return zero here and
 * subclasses override them. The builder methods read those getters, so one subclass instance fixes
 * both the durations and the end values. Each builder takes isOpening as an argument and uses it
 * instead of the constructor property.
 */
package com.android.launcher3.anim.light.animparams

import android.animation.PropertyValuesHolder
import android.view.View

import com.android.launcher3.LauncherAnimUtils

/**
 * 文件夹动画参数
 */
open class FolderAnimParams(val isOpening: Boolean) {

    open fun getFolderIconOpenAlphaDuration(): Long = 0

    open fun getFolderIconOpenScaleDuration(): Long = 0

    open fun getFolderContentOpenAlphaDuration(): Long = 0

    open fun getFolderContentOpenScaleDuration() = 0L

    open fun getFolderContentOpenTransDuration() = 0L

    open fun getFolderIconCloseAlphaDelay(): Long = 0

    open fun getFolderIconCloseAlphaDuration(): Long = 0

    open fun getFolderIconCloseScaleDuration(): Long = 0

    open fun getFolderContentCloseAlphaDuration(): Long = 0

    open fun getFolderContentCloseTransDuration(): Long = 0

    open fun getFolderContentCloseScaleDuration() = 0L

    open fun getMaxFolderIconScale(): Float = 0f

    open fun getMinFolderContentScale(): Float = 0f

    /**
     * With a single value, the animator starts from the view's current alpha and ends at 1 when
     * opening or 0 when closing.
     */
    fun getLightFolderAlphaProp(isOpening: Boolean): PropertyValuesHolder {
        val isOpen = if (isOpening) 1f else 0f
        return PropertyValuesHolder.ofFloat(View.ALPHA, isOpen)
    }

    /**
     * The icon grows from 1 to the max scale on open and shrinks back on close; with
     * LightFolderAnimParams that is 1 to 3, then 3 to 1.
     */
    fun getLightFolderIconScaleProp(isOpening: Boolean): PropertyValuesHolder {
        val scales = if (isOpening)
            floatArrayOf(
                1f,
                getMaxFolderIconScale(),
            )
        else floatArrayOf(
            getMaxFolderIconScale(),
            1f
        )
        return PropertyValuesHolder.ofFloat(LauncherAnimUtils.SCALE_PROPERTY, scales[0], scales[1])
    }

    /**
     * This is the inverse of the panel alpha: the icon fades to 0 while the folder opens and back
     * to 1 while it closes.
     */
    fun getLightFolderIconAlphaProp(isOpening: Boolean): PropertyValuesHolder {
        val alpha = if (isOpening) 0f else 1f
        return PropertyValuesHolder.ofFloat(View.ALPHA, alpha)
    }

    fun getLightFolderScaleProp(isOpening: Boolean): PropertyValuesHolder {
        val scales = if (isOpening) {
            floatArrayOf(getMinFolderContentScale(), 1f)
        } else {
            floatArrayOf(1f, getMinFolderContentScale())
        }
        return PropertyValuesHolder.ofFloat(
            LauncherAnimUtils.SCALE_PROPERTY,
            scales[0],
            scales[1],
        )
    }

    /**
     * Opening runs from translationX to 0 and closing from 0 to translationX; for -120 that is
     * -120 to 0, then 0 to -120. The Y builder below follows the same rule.
     */
    fun getLightFolderTranslationXProp(isOpening: Boolean, translationX: Int): PropertyValuesHolder {
        val openTransX = if (isOpening) translationX.toFloat() else 0f
        val closeTransX = if (!isOpening) translationX.toFloat() else 0f
        return PropertyValuesHolder.ofFloat(
            LauncherAnimUtils.VIEW_TRANSLATE_X,
            openTransX,
            closeTransX
        )
    }

    fun getLightFolderTranslationYProp(isOpening: Boolean, translationY: Int): PropertyValuesHolder {
        val openTransY = if (isOpening) translationY.toFloat() else 0f
        val closeTransY = if (!isOpening) translationY.toFloat() else 0f
        return PropertyValuesHolder.ofFloat(
            LauncherAnimUtils.VIEW_TRANSLATE_Y,
            openTransY,
            closeTransY
        )
    }
}
