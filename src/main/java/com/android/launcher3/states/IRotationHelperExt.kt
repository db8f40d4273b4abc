/*
 * Extension hook that every rotation helper orientation request passes through; postAtFrontOfQueue
 * defaults to false.
 */
package com.android.launcher3.states

interface IRotationHelperExt {
    fun onNotifyChange(activityFlags: Int, forceNotify: Boolean, postAtFrontOfQueue: Boolean = false)
}
