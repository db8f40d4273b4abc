/*
 * Declares brand-specific launcher hooks for glass-style backgrounds, the dock bar background, the
 * resize frame and switch status, and gives every hook a default body. The defaults do nothing or
 * return null, false, -1 or an empty string. An implementer such as OplusToolUtils therefore
 * overrides only what it needs, and callers must handle those empty results.
 */
package com.android.launcher.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.android.launcher3.Launcher
import com.android.launcher3.OplusHotseat
import com.android.launcher3.folder.big.ConvertBgParams

interface IBrandExt {

    /**
     * Index constants 1 to 3. The getStringId hook below takes an Int index, and its default
     * returns -1 for any value.
     */
    companion object {
        /**
         * Index to display glass title
         */
        const val INDEX_DISPLAY_GLASS_TITLE = 1
        /**
         * Index to display docker bar background and title.
         */
        const val INDEX_ENABLE_DOCKER_BG_TITLE = 2
        const val INDEX_DISPLAY_FOLDER_BG = 3
    }

    fun getGlassBgDrawable(invalidateDelegate: View, context: Context): GradientDrawable? { return null }

    fun drawGlassBg(
        glassDrawable: Drawable,
        invalidateDelegate: View,
        bgParams: ConvertBgParams,
        canvas: Canvas
    ) { }

    /**
     * An overload keyed by an Int type and a new-blur flag. Like the View-based overload, it
     * returns null by default.
     */
    fun getGlassBgDrawable(
        context: Context,
        type: Int,
        supportNewBlur: Boolean
    ): GradientDrawable? {
        return null
    }

    fun updateFoldType(
        drawable: Drawable,
        invalidateDelegate: View,
        scale: Float
    ) { }

    fun getStringId(context: Context?, index: Int): Int { return -1 }

    fun getDockerBgDrawable(context: Context): Drawable? { return null }

    fun isSupportDockerBg(context: Context?): Boolean { return false }

    fun setGlassDrawableVisible(drawable: Drawable?, visibility: Boolean) { }

    fun updateBottomMargin(launcher: Launcher?) { }

    fun getResizeFrameBgDrawable(context: Context): Drawable? { return null }

    fun setBrowserSupportDockerBGValue(context: Context?, value: Int) { }

    fun enableGlassTheme(context: Context?): Boolean { return false }

    fun supportGlassTheme(): Boolean { return false }

    /**
     * The default is an empty string rather than null, so a caller that checks only for null still
     * receives a non-null, empty name.
     */
    fun getJumpClass(): String? { return "" }

    fun drawDockerBack(canvas: Canvas, hotseat: OplusHotseat, launcher: Launcher) { }

    fun initSwithStatus(context: Context, isOTA: Boolean) { }

    fun recoverySwitch(context: Context?) { }

    fun uploadSwitchStatus(context: Context) { }
}
