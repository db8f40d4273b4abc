/*
 * Passes each value it receives into the simulator's full-screen progress through updateValue.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.util.TaskViewSimulator

internal class FullScreenProgressUpdater(private val simulator: TaskViewSimulator) : (Float) -> Unit {
    override fun invoke(v: Float) {
        simulator.fullScreenProgress.updateValue(v)
    }
}
