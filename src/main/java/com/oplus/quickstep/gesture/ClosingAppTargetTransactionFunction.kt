/*
 * Turns the gesture-start runnable into a no-argument function that returns the runnable's
 * closing-app target transaction on each call.
 */
package com.oplus.quickstep.gesture

import android.view.SurfaceControl

internal class ClosingAppTargetTransactionFunction(
    private val receiver: RunOnStateGestureStartedRunnable
) : Function0<SurfaceControl.Transaction> {

    override operator fun invoke(): SurfaceControl.Transaction {
        return receiver.createClosingAppTargetTransaction()
    }
}
