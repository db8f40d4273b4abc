/*
 * Stores the launcher's arrange settings in one private SharedPreferences file. The arrange mode
 * is saved as an ArrangeMode ordinal under one of two keys. The key depends on whether
 * LauncherModeManager reports drawer mode at the time of the call, so standard and drawer layouts
 * keep separate modes. An ArrangeState is saved by first mapping it through convertArrangeMode. A
 * separate boolean records whether the arrange tips have been shown.
 */
package com.android.launcher.togglebar.arrange.category.utils

import android.content.Context
import androidx.core.content.edit
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.togglebar.controller.ArrangeState
import kotlin.jvm.JvmStatic

object ArrangeSPUtils {
    private const val ARRANGE_SP_NAME = "arrange_sp"
    private const val ARRANGE_MODE_STANDARD = "arrange_mode_standard"
    private const val ARRANGE_MODE_DRAWER = "arrange_mode_drawer"
    private const val ARRANGE_TIPS_SHOWED = "arrange_tips_showed"

    @JvmStatic
    fun setCurrentArrangeMode(context: Context, arrangeMode: ArrangeMode) {
        // The key is chosen at call time, so if the launcher mode changes between a set and a get,
        // the get reads the other layout's value.
        val key = if (!LauncherModeManager.getInstance().isInDrawerMode) {
            ARRANGE_MODE_STANDARD
        } else {
            ARRANGE_MODE_DRAWER
        }
        val sharedPreferences = context.getSharedPreferences(ARRANGE_SP_NAME, Context.MODE_PRIVATE)
        sharedPreferences.edit {
            // Only the ordinal is stored, so reordering the ArrangeMode constants changes the
            // meaning of values already saved.
            putInt(key, arrangeMode.ordinal)
        }
    }

    @JvmStatic
    fun getCurrentArrangeMode(context: Context): ArrangeMode {
        val key = if (!LauncherModeManager.getInstance().isInDrawerMode) {
            ARRANGE_MODE_STANDARD
        } else {
            ARRANGE_MODE_DRAWER
        }
        val sharedPreferences = context.getSharedPreferences(ARRANGE_SP_NAME, Context.MODE_PRIVATE)
        // A missing key returns ORIGINAL, and any stored int other than these three ordinals also
        // falls back to ORIGINAL.
        return when (sharedPreferences.getInt(key, ArrangeMode.ORIGINAL.ordinal)) {
            ArrangeMode.ORIGINAL.ordinal -> ArrangeMode.ORIGINAL
            ArrangeMode.Color.ordinal -> ArrangeMode.Color
            ArrangeMode.Category.ordinal -> ArrangeMode.Category
            else -> ArrangeMode.ORIGINAL
        }
    }

    @JvmStatic
    fun setCurrentArrangeMode(context: Context, arrangeState: ArrangeState) {
        val key = if (!LauncherModeManager.getInstance().isInDrawerMode) {
            ARRANGE_MODE_STANDARD
        } else {
            ARRANGE_MODE_DRAWER
        }
        val sharedPreferences = context.getSharedPreferences(ARRANGE_SP_NAME, Context.MODE_PRIVATE)
        sharedPreferences.edit {
            putInt(key, convertArrangeMode(arrangeState).ordinal)
        }
    }

    @JvmStatic
    fun convertArrangeMode(arrangeState: ArrangeState): ArrangeMode {
        return when (arrangeState) {
            ArrangeState.Category -> ArrangeMode.Category
            ArrangeState.Color -> ArrangeMode.Color
            else -> {
                ArrangeMode.ORIGINAL
            }
        }
    }

    @JvmStatic
    fun isArrangeTipsShowed(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences(ARRANGE_SP_NAME, Context.MODE_PRIVATE)
        // This returns false until recordArrangeTipsShow has run; the edit block applies its write
        // asynchronously.
        return sharedPreferences.getBoolean(ARRANGE_TIPS_SHOWED, false)
    }

    @JvmStatic
    fun recordArrangeTipsShow(context: Context) {
        val sharedPreferences = context.getSharedPreferences(ARRANGE_SP_NAME, Context.MODE_PRIVATE)
        sharedPreferences.edit {
            putBoolean(ARRANGE_TIPS_SHOWED, true)
        }
    }
}
