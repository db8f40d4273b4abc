/*
 * A shared four-argument recents animation callback that ignores every call.
 */
package com.oplus.quickstep.rapidreaction.widget

internal object RecentsAnimatorCallback : (Boolean, Boolean, Int, Long) -> Unit {
    override fun invoke(finished: Boolean, cancelled: Boolean, type: Int, duration: Long) {
        /*no op*/
    }
}
