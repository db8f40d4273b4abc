/*
 * Hook that receives a gesture end target and an activity interface and returns a Boolean.
 */
package com.android.quickstep

interface IRotationTouchHelperExt {
    fun injectOnEndTargetCalculated(
        endTarget: GestureState.GestureEndTarget,
        activityInterface: BaseActivityInterface<*, *>
    ): Boolean
}
