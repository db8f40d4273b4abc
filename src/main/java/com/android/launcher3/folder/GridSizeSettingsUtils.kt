/*
 * Reads an icon's horizontal and vertical span from shared preferences under two fixed keys. A
 * null preferences object or a missing key gives a span of 1; stored values are returned
 * unchecked.
 */
package com.android.launcher3.folder

import android.content.SharedPreferences

/** The icon span chosen in the grid size settings, kept in the launcher's preferences. */
object GridSizeSettingsUtils {

    const val KEY_ICON_SPAN_X = "grid_size_icon_span_x"
    const val KEY_ICON_SPAN_Y = "grid_size_icon_span_y"

    /** An icon takes one cell unless the settings stored another span. */
    private const val DEFAULT_ICON_SPAN = 1

    @JvmStatic
    fun getIconSpanX(prefs: SharedPreferences?): Int =
        prefs?.getInt(KEY_ICON_SPAN_X, DEFAULT_ICON_SPAN) ?: DEFAULT_ICON_SPAN

    @JvmStatic
    fun getIconSpanY(prefs: SharedPreferences?): Int =
        prefs?.getInt(KEY_ICON_SPAN_Y, DEFAULT_ICON_SPAN) ?: DEFAULT_ICON_SPAN
}
