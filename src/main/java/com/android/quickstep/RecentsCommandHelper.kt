package com.android.quickstep

/**
 * Records the last time the recents screen was toggled.
 */
object RecentsCommandHelper {
    /**
     * Holds a millisecond-style timestamp, where 0 means no toggle yet.
     */
    var lastToggleTime = 0L
}
