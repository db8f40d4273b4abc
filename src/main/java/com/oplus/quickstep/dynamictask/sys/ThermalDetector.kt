/*
 * Reports when the helper's isThermalLevelReached10 check holds, through the callback set in
 * register. The listener only ever sends true; a level change while the check fails sends nothing,
 * so callers see a drop only by calling isActive.
 */
package com.oplus.quickstep.dynamictask.sys

import android.content.Context
import com.oplus.quickstep.receiver.OplusHoraeThermalHelper
import com.oplus.quickstep.receiver.OplusHoraeThermalHelper.OnThermalLevelChangedListener

class ThermalDetector: ISystemDetector {

    companion object {
        private const val TAG = "RDT_ThermalDetector"
    }

    private var onChangedAction: ((ISystemDetector, Boolean) -> Unit)? = null

    override fun isActive(): Boolean {
        return OplusHoraeThermalHelper.isThermalLevelReached10()
    }

    override fun register(context: Context, onChanged: (ISystemDetector, Boolean) -> Unit): Boolean {
        onChangedAction = onChanged
        OplusHoraeThermalHelper.addListener(thermalLevelChangedListener)
        return true
    }

    private val thermalLevelChangedListener = object : OnThermalLevelChangedListener {
        // The level argument is not used; the helper is asked again instead.
        override fun onlevelChanged(level: Int) {
            if (OplusHoraeThermalHelper.isThermalLevelReached10()) {
                onChangedAction?.invoke(this@ThermalDetector, true)
            }
        }
    }

    override fun name() =
        "RDT_ThermalDetector"

    override fun type() =
        SystemDetectorCamp.THERMAL

}
