/*
 * Holds a fixed set of system detectors and fans their changes out to listeners that subscribed by
 * type. init registers every detector once with one shared callback, which passes a change only to
 * listeners whose registerType bitmask shares a bit with the detector's type.
 */
package com.oplus.quickstep.dynamictask.sys

import com.android.common.LauncherApplication
import com.android.common.debug.LogUtils
import java.util.concurrent.CopyOnWriteArrayList

object SystemDetectorCamp {

    private const val TAG = "RDT_LowPowerDetector"

    const val LOW_POWER = 0x0001

    const val PHONE_STATE = 0x0002

    const val THERMAL = 0x0004

    const val AUDIO = 0x0008

    private val detectors = arrayOf(
        LowPowerDetector(),
        PhoneStateDetector(),
        ThermalDetector(),
        AudioDetector(),
    )

    private val listeners = CopyOnWriteArrayList<ISystemListener>()

    fun getDetector(type: Int): ISystemDetector? {
        return detectors.find { it.type() == type }
    }

    fun getActiveDetector(): ISystemDetector? {
        // Array order sets priority: when low power and a call are both active, the low-power
        // detector is returned.
        return detectors.find { it.isActive() }
    }

    fun addListener(listener: ISystemListener) {
        if (listeners.contains(listener)) return
        listeners.add(listener)
        LogUtils.d(TAG, "addListener(), listener=$listener")
    }

    fun removeListener(listener: ISystemListener) {
        if (listeners.isEmpty()) return
        listeners.remove(listener)
    }

    @Volatile
    private var inited = false
    fun init() {
        if (inited) return
        inited = true
        val context = LauncherApplication.getAppContext()
        detectors.forEach {
            it.register(context, detectorChangeCallback)
        }
    }

    private val detectorChangeCallback: (ISystemDetector, Boolean) -> Unit = { detector, value ->
        listeners.forEach {
            // Example: registerType 0x5 (LOW_POWER or THERMAL) receives thermal changes, since 0x5
            // and 0x4 is 0x4, but not phone changes, since 0x5 and 0x2 is 0.
            if ((it.registerType() and detector.type()) != 0) {
                it.onChanged(detector, value)
            }
        }
    }

    interface ISystemListener {
        fun onChanged(detector: ISystemDetector, value: Boolean)
        fun registerType(): Int
    }

}
