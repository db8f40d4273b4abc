/*
 * Answers theme questions from three sources: boolean resources, a launcher shared preference and
 * the night bits of the configuration's uiMode.
 */
package com.android.common.util

import android.content.Context
import android.content.res.Configuration
import com.android.launcher3.R

class ThemeUtils {
    companion object {
        private const val TAG = "ThemeUtils"

        const val DARK_MODE_RANK_MAX = 0.0f
        const val DARK_MODE_RANK_MIDDLE = 8.0f
        const val DARK_MODE_RANK_MIN = 20.0f

        @JvmStatic
        fun getImmersiveTheme(context: Context): Boolean {
            return context.resources.getBoolean(R.bool.is_immsersive_theme)
        }

        @JvmStatic
        fun getStatusWhite(context: Context): Boolean {
            return context.resources.getBoolean(R.bool.is_status_white)
        }

        @JvmStatic
        fun isDarkIconMode(context: Context): Boolean {
            // The flag is stored as an int, and only 1 means dark icons; a missing value defaults
            // to 0, giving false.
            return LauncherSharedPrefs.getInt(context, "icon_dark_flag", 0) == 1
        }

        @JvmStatic
        fun isDarkMode(context: Context): Boolean {
            return isDarkMode(context.resources.configuration)
        }

        @JvmStatic
        fun isDarkMode(configuration: Configuration): Boolean {
            // Masking isolates the night bits, so both night-no and undefined yield false.
            return (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }
    }
}
