/*
 * Passes each value it receives into the simulator's recents view scale through updateValue.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.util.TaskViewSimulator

internal class RecentsViewScaleUpdater(private val simulator: TaskViewSimulator) : (Float) -> Unit {
    override fun invoke(v: Float) {
        simulator.recentsViewScale.updateValue(v)
    }
}
