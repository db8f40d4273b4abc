/*
 * Turns readings from one device sensor into requested screen orientations for the launcher
 * activity. init stores the launcher, looks up the sensor and builds the orientation callback, so
 * it must run before registerSensorListener, which otherwise finds a null sensor and registers
 * nothing. Register and unregister requests are queued on the task-view transaction executor, and
 * release tears everything down. On each qualifying reading the listener writes newOrientation and
 * posts the callback to that same executor. The callback applies the value to the activity only
 * while the fold screen is expanded and the suppression flag is off.
 */
package com.oplus.quickstep.taskviewremoteanim

import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import com.android.common.debug.DebugLogger
import com.android.common.logcontroller.LogControllerWriter
import com.android.common.util.ScreenUtils
import com.android.launcher3.Launcher
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import java.util.concurrent.atomic.AtomicBoolean

public object DeviceOrientationHelper {
    private const val TAG: String = "DeviceOrientationHelper"
    /**
     * Passed to getDefaultSensor with wakeUp false in init; if no such sensor exists,
     * viceScreenSensor stays null and registerSensorListener never registers a listener.
     */
    private const val TYPE_QTI_SENSOR_VICE_SCREEN: Int = 268369947
    /**
     * Set true by unregisterSensorListener and false by registerSensorListener; both the listener
     * and the callback check it, so a callback already running after an unregister still skips
     * setRequestedOrientation.
     */
    private val forceNotChangeOrientation: AtomicBoolean
    private var activity: Launcher? = null
    private var changeOrientationCallback: Runnable? = null
    /**
     * Written by the listener and read later by the callback on the executor; -1 until the first
     * qualifying reading.
     */
    @Volatile
    private var newOrientation: Int
    /**
     * Holds the result of registerListener and is changed only inside executor tasks, so a second
     * register request while registered does nothing.
     */
    private val registered: AtomicBoolean
    private val sensorEventListener: SensorEventListener
    private var sensorManager: SensorManager? = null
    private var viceScreenSensor: Sensor? = null

    init {
        this.forceNotChangeOrientation = AtomicBoolean(false)
        this.registered = AtomicBoolean(false)
        this.newOrientation = -1
        this.sensorEventListener = object : SensorEventListener {
            override fun onAccuracyChanged(p0: Sensor?, p1: Int) {
            }

            override fun onSensorChanged(event: SensorEvent?) {
                Log.d("DeviceOrientationHelper", "onSensorChanged: " + event?.values)
                if (event?.values != null && !forceNotChangeOrientation.get()) {
                    if (event.values.size == 0) {
                        return
                    }

                    // The first value is truncated to an Int, so a reading of 3.0 gives 3.
                    val orientation: Int = event.values[0].toInt()
                    LogUtils.d("TaskView", "DeviceOrientationHelper", "onSensorChanged: $orientation")
                    val launcher: Launcher = activity ?: run {
                        LogUtils.d("TaskView", "DeviceOrientationHelper", "onSensorChanged: launcher is null, so return")
                        return
                    }

                    // Only sensor values 3 and 4 lead to an orientation change
                    var requestedOrientation: Int = 1
                    if (orientation != 3 && orientation != 4) {
                        return
                    }

                    val screenPhysicsHeightLessThanWidth: Boolean =
                        TaskViewCommonUtils.isScreenPhysicsHeightLessThanWidth(launcher)
                    // Using ActivityInfo constants: value 3 gives 8 (reverse landscape) when the
                    // physical height is not less than the width, otherwise stays 1 (portrait);
                    // value 4 gives 9 (reverse portrait) when height is less than width, otherwise
                    // 0 (landscape).
                    if (orientation != 3) {
                        if (orientation != 4) {
                            if (!screenPhysicsHeightLessThanWidth) {
                                requestedOrientation = 0
                            }
                        } else if (screenPhysicsHeightLessThanWidth) {
                            requestedOrientation = 9
                        } else {
                            requestedOrientation = 0
                        }
                    } else if (!screenPhysicsHeightLessThanWidth) {
                        requestedOrientation = 8
                    }

                    // Only the latest value is kept, so if several readings arrive before a queued
                    // callback runs, it applies the newest.
                    newOrientation = requestedOrientation
                    val callback: Runnable? = changeOrientationCallback
                    // Re-reads activity and the callback because release may have cleared them
                    // between readings.
                    if (activity != null && callback != null) {
                        OplusExecutors.TASK_VIEW_TRANSACTION_EXECUTOR.execute(callback)
                    }
                }
            }
        }
    }

    /**
     * Removes only posts of the current callback that are still pending on the executor's handler;
     * a run already in progress is not stopped.
     */
    private fun clearAllChangeOrientationCallbacks() {
        LogUtils.d("TaskView", "DeviceOrientationHelper", "clearAllChangeOrientationCallbacks")
        val callback: Runnable? = changeOrientationCallback
        if (callback != null) {
            OplusExecutors.TASK_VIEW_TRANSACTION_EXECUTOR.handler.removeCallbacks(callback)
        }
    }

    public fun init(launcher: Launcher) {
        activity = launcher
        sensorManager = launcher.getApplication().getSystemService(SensorManager::class.java)
        viceScreenSensor = sensorManager?.getDefaultSensor(TYPE_QTI_SENSOR_VICE_SCREEN, false)
        // The callback reads newOrientation when it runs, not when it was posted.
        changeOrientationCallback = Runnable {
            DebugLogger.log(
                "onSensorChanged: change orientation to ",
                ActivityInfo.screenOrientationToString(newOrientation),
                "TaskView",
                "DeviceOrientationHelper"
            )
            // When the fold screen is not expanded the reading is dropped too, although the log
            // line below mentions only the flag.
            if (!forceNotChangeOrientation.get() && ScreenUtils.isFoldScreenExpanded()) {
                val currentActivity: Launcher? = activity
                if (currentActivity != null) {
                    currentActivity.setRequestedOrientation(newOrientation)
                }
            } else {
                Log.d("DeviceOrientationHelper", "we don't change orientation, when forceNotChangeOrientation is true")
            }
        }
    }

    public fun registerSensorListener() {
        LogControllerWriter.log(
            "registerSensorListener: registered = ",
            "TaskView",
            "DeviceOrientationHelper",
            registered.get()
        )
        // The flag is cleared synchronously, before the queued registration, so readings act as
        // soon as the listener is attached.
        setNotChangeOrientation(false)
        OplusExecutors.TASK_VIEW_TRANSACTION_EXECUTOR.execute {
            val sensor: Sensor? = viceScreenSensor
            LogUtils.d(
                "TaskView",
                "DeviceOrientationHelper",
                "registerSensorListener-execute: viceScreenSensor = " + sensor + ", registered = " + registered.get()
            )
            if (sensor != null && !registered.get()) {
                val manager: SensorManager? = sensorManager
                if (manager != null) {
                    // Delay 3 is SensorManager.SENSOR_DELAY_NORMAL; a false result leaves
                    // registered false, so a later call tries again.
                    val registerResult: Boolean = manager.registerListener(sensorEventListener, sensor, 3)
                    registered.set(registerResult)
                    Log.d("DeviceOrientationHelper", "registerSensorListener: register listener " + registerResult)
                }
            }
        }
    }

    public fun release() {
        LogUtils.d("TaskView", "DeviceOrientationHelper", "release()")
        // Unregister and callback removal happen while changeOrientationCallback and sensorManager
        // are still set; the queued unregister uses the sensorManager captured when it was called.
        unregisterSensorListener()
        clearAllChangeOrientationCallbacks()
        // After these fields are nulled, a reading still delivered before the queued unregister
        // runs returns early at the null activity check.
        changeOrientationCallback = null
        activity = null
        sensorManager = null
        viceScreenSensor = null
    }

    private fun setNotChangeOrientation(isNotChange: Boolean) {
        LogControllerWriter.log(
            "setNotChangeOrientation: notChange = ",
            "TaskView",
            "DeviceOrientationHelper",
            isNotChange
        )
        forceNotChangeOrientation.set(isNotChange)
    }

    public fun unregisterSensorListener() {
        LogControllerWriter.log(
            "unregisterSensorListener: registered = ",
            "TaskView",
            "DeviceOrientationHelper",
            registered.get()
        )
        // Raised synchronously, so readings delivered before the queued unregister runs are
        // ignored at once.
        setNotChangeOrientation(true)
        clearAllChangeOrientationCallbacks()
        val managerAtCall: SensorManager? = sensorManager
        OplusExecutors.TASK_VIEW_TRANSACTION_EXECUTOR.execute {
            LogUtils.d(
                "TaskView",
                "DeviceOrientationHelper",
                "unregisterSensorListener-execute: registered = " + registered.get()
            )
            if (registered.get()) {
                val manager: SensorManager? = managerAtCall
                if (manager != null) {
                    manager.unregisterListener(sensorEventListener)
                }

                // Reset even when the captured manager was null, so a later registerSensorListener
                // can register again.
                registered.set(false)
            }
        }
    }
}
