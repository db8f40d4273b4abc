/*
 * Holds the rotation, windowing mode and dock position as plain ints. A caller derives a changed
 * copy through a mutable Builder, and two instances are compared field by field in a Diff.
 */
package com.oplus.quickstep.utils

import android.content.res.Configuration

/**
 * The parts of a [Configuration] that the recents layout follows: the display rotation, the
 * windowing mode and the dock position (the dock stands below the tasks in portrait and beside
 * them in landscape, so it follows the orientation).
 */
class ConfigurationV2(
    private val rotation: Int,
    private val windowingMode: Int,
    private val dockPos: Int
) {
    fun rotation(): Int = rotation

    fun windowingMode(): Int = windowingMode

    /** A copy with the values [block] changes. */
    fun copy(block: Builder.() -> Unit): ConfigurationV2 =
        Builder(rotation, windowingMode, dockPos).apply(block).build()

    /** Which values differ from [other]. */
    fun diff(other: ConfigurationV2): Diff = Diff(
        rotation != other.rotation,
        windowingMode != other.windowingMode,
        dockPos != other.dockPos
    )

    /**
     * The builder starts from the source values, so a block that sets only rotation keeps the
     * other two.
     */
    class Builder(var rotation: Int, var windowingMode: Int, var dockPos: Int) {
        fun build(): ConfigurationV2 = ConfigurationV2(rotation, windowingMode, dockPos)
    }

    /**
     * Example: rotation 0 against rotation 1, with equal modes and docks, gives hasRotation true
     * and the other two false.
     */
    class Diff(val hasRotation: Boolean, val hasWindowingMode: Boolean, val hasDockPos: Boolean)
}

/** The recents values of this configuration, changed by [block]. */
fun Configuration.v2(block: ConfigurationV2.Builder.() -> Unit): ConfigurationV2 =
    ConfigurationV2.Builder(windowConfiguration.rotation, windowConfiguration.windowingMode, orientation)
        .apply(block).build()
