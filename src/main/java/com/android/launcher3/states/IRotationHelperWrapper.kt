/*
 * Lets rotation extensions read the host activity and its last applied orientation flags.
 */
package com.android.launcher3.states

interface IRotationHelperWrapper {

    val activity: Any?

    fun getLastActivityFlags(): Int

    fun setLastActivityFlags(activityFlags: Int)

}
