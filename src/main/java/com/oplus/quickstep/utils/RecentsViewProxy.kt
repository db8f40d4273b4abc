package com.oplus.quickstep.utils

/**
 * What the recents animation helpers set on the recents view through a narrow interface; the
 * recents view implementation implements it.
 */
interface RecentsViewProxy {
    /**
     * Sets how strongly the task modal state moves tasks vertically; the helpers use 2 to
     * restore the default after an app-to-overview transition.
     */
    fun setTaskModalnessTransYCoefficient(coefficient: Int)
}
