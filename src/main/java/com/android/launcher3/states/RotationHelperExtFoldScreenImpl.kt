/*
 * Fold-screen rotation rule: while the device is not folded, every request except
 * SCREEN_ORIENTATION_LOCKED is rewritten before the base class deduplicates and applies it.
 */
package com.android.launcher3.states

import android.content.pm.ActivityInfo
import com.android.common.util.ScreenUtils
import com.android.quickstep.OplusBaseTouchInteractionService

class RotationHelperExtFoldScreenImpl: RotationHelperExtOplusImpl() {
    override fun onNotifyChange(activityFlags: Int, forceNotify: Boolean, postAtFrontOfQueue: Boolean) {
        var activityFlags = activityFlags
        // Example: when unfolded, a PORTRAIT request becomes USER if the touch interaction service
        // instance exists, and BEHIND otherwise; when folded, PORTRAIT passes through unchanged.
        if (!ScreenUtils.isFoldScreenFolded() && activityFlags != ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
            if (OplusBaseTouchInteractionService.instance == null) {
                activityFlags = ActivityInfo.SCREEN_ORIENTATION_BEHIND
            } else {
                activityFlags = ActivityInfo.SCREEN_ORIENTATION_USER
            }
        }
        super.onNotifyChange(activityFlags, forceNotify, postAtFrontOfQueue)
    }

}
