package com.oplus.quickstep.utils

/**
 * Settings of the input monitor the touch service uses.
 */
object OplusInputMonitorCompat {

    /** Whether the monitor reports when it becomes active; off while an animation owns input. */
    @JvmStatic
    var sEnableActiveListener = true
}
