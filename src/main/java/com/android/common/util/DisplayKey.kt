/*
 * Holds a snapshot of display state (fold mode, density, rotation, font scale, navigation mode and
 * window bounds) that serves as a value key. Equals and hashCode cover all six fields, so two keys
 * match only when every one agrees. The companion factories fill the key from a Configuration plus
 * two global sources: the fold helper and the navigation controller.
 */
package com.android.common.util

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import com.android.launcher3.util.DisplayController
import com.oplus.quickstep.navigation.NavigationController
import kotlin.jvm.JvmStatic

class DisplayKey {
    var foldingMode = 0

    var densityDpi = 0

    var rotation = 0

    var fontScale = 0f

    var navigationMode: DisplayController.NavigationMode? = null

    var bounds: Rect? = null

    override fun hashCode(): Int {
        var result: Int = foldingMode
        result = 31 * result + densityDpi
        result = 31 * result + rotation
        // Hashes the float by its bit pattern. For example, foldingMode 1 and densityDpi 480 give
        // 31 * 1 + 480 = 511 before rotation is mixed in.
        result = 31 * result + fontScale.toBits()
        result = 31 * result + (navigationMode?.hashCode() ?: 0)
        result = 31 * result + (bounds?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return StringBuilder()
            .append("DisplayKey(")
            .append("foldingMode=").append(foldingMode)
            .append(", densityDpi=").append(densityDpi)
            .append(", rotation=").append(rotation)
            .append(", fontScale=").append(fontScale)
            .append(", navigationMode=").append(navigationMode)
            .append(", bounds=").append(bounds)
            .append(')')
            .toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares classes exactly rather than using an is-check, so only DisplayKey instances can
        // be equal.
        if (other == null || this::class != other::class) return false
        val displayKey = other as DisplayKey
        if (foldingMode != displayKey.foldingMode) return false
        if (densityDpi != displayKey.densityDpi) return false
        if (rotation != displayKey.rotation) return false
        if (fontScale != displayKey.fontScale) return false
        if (navigationMode != displayKey.navigationMode) return false
        if (bounds != displayKey.bounds) return false
        return true
    }

    companion object {
        @JvmStatic
        fun from(context: Context): DisplayKey {
            val config: Configuration? = context.resources.configuration
            // Throws NullPointerException if the resources report no configuration.
            return from(config!!)
        }

        @JvmStatic
        fun from(config: Configuration): DisplayKey {
            return DisplayKey().apply {
                // Read from the fold helper rather than the configuration, so the key mixes config
                // values with global state as it stands at this moment.
                foldingMode = OplusFoldStateHelper.foldingMode
                densityDpi = config.densityDpi
                fontScale = config.fontScale
                rotation = config.windowConfiguration.rotation
                // Copies the rectangle so later changes to the configuration's bounds cannot alter
                // the key.
                bounds = Rect(config.windowConfiguration.bounds)
                navigationMode = NavigationController.INSTANCE.get().calculateSpecificNavigationMode()
            }
        }
    }
}
