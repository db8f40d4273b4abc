/*
 * Adjusts a RotationTouchHelper host when a gesture ends on a new task. It applies wherever this
 * fold-screen extension is registered.
 */
package com.android.quickstep

import com.oplus.ext.core.IExtCreator

class RotationTouchHelperExtFoldScreenImpl :
    IRotationTouchHelperExt, IExtCreator<IRotationTouchHelperExt> {
    private var mHost: RotationTouchHelper? = null

    override fun injectOnEndTargetCalculated(
        endTarget: GestureState.GestureEndTarget,
        activityInterface: BaseActivityInterface<*, *>
    ): Boolean {
        // Only NEW_TASK is handled and returns true. The current active rotation is sent to sysui
        // unless the starting rotation is -1, and device-rotation priority is cleared.
        if (endTarget == GestureState.GestureEndTarget.NEW_TASK) {
            mHost?.let {
                if (it.mOrientationTouchTransformer.quickStepStartingRotation != -1) {
                    it.notifySysuiOfCurrentRotation(
                        it.mOrientationTouchTransformer.currentActiveRotation
                    )
                }
                it.mPrioritizeDeviceRotation = false
            }
            return true
        }
        return false
    }

    override fun createExtWith(base: Any?): IRotationTouchHelperExt {
        // A base of any other type leaves mHost null, so the hook then does nothing beyond its
        // return value.
        mHost = base as? RotationTouchHelper
        return this
    }
}
