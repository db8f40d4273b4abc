/*
 * Tablet rotation rule: SCREEN_ORIENTATION_LOCKED passes through and any other request becomes
 * SCREEN_ORIENTATION_USER. After the first such call, the base class therefore drops repeats
 * unless forced.
 */
package com.android.launcher3.states

import android.content.pm.ActivityInfo

class RotationHelperExtTableImpl: RotationHelperExtOplusImpl() {
    override fun onNotifyChange(activityFlags: Int, forceNotify: Boolean, postAtFrontOfQueue: Boolean) {
        if (activityFlags == ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
            super.onNotifyChange(activityFlags, forceNotify, postAtFrontOfQueue)
        } else {
            super.onNotifyChange(ActivityInfo.SCREEN_ORIENTATION_USER, forceNotify, postAtFrontOfQueue)
        }
    }
}
