/*
 * Names from-to transitions among UNKNOWN, RUS and CONFIG; UNKNOWN appears only as a source.
 */
package com.oplus.quickstep.applock

enum class Change {
    UNKNOWN_TO_RUS,
    UNKNOWN_TO_CONFIG,
    RUS_TO_RUS,
    RUS_TO_CONFIG,
    CONFIG_TO_RUS,
    CONFIG_TO_CONFIG
}
