/*
 * Watches the system device state and, when the device newly becomes half-opened with the
 * bracket-space switch and mode on, samples the fold angle until it settles and then fires the
 * start or stop callback. init registers the observer and release removes it, clearing the
 * callbacks, the held launcher and any pending sample. Sampling runs through angleRunnable on the
 * main executor's handler, with lastDeviceState and lastAngle shared between observer calls and
 * samples. Leaving the half-opened state cancels sampling and fires the stop callback.
 */
package com.oplus.quickstep.bracketspace

import android.os.Process
import android.os.UserHandle
import com.android.common.config.FeatureOption
import com.android.launcher.Launcher
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.common.AbsSettingsValueProxy
import com.oplus.quickstep.common.IObserverListener
import com.oplus.quickstep.navigation.NavigationController

object BracketModeHelper {
    private const val TAG = "BracketModeHelper"

    /**
     * Gap between two angle samples; the angle counts as settled when two samples this far apart
     * match.
     */
    private const val DELAY_TIME = 500L

    /**
     * Placeholder before any report, so the first half-opened report after init or release counts
     * as a transition.
     */
    private const val DEVICE_STATE_DEFAULT = -1
    private const val STATE_HALF_OPENED = 2
    private const val STATE_CLOSE = 0

    private const val SYSTEM_FOLDING_ANGLE_MIN = 45
    private const val SYSTEM_FOLDING_ANGLE_MAX = 150

    private var activity: Launcher? = null
    private var lastDeviceState: Int = DEVICE_STATE_DEFAULT
    private var lastAngle = 0
    private var bracketSpaceStartCallback: (()-> Unit)? = null
    private var bracketSpaceStopCallback: (()-> Unit)? = null


    /**
     * Checks only the current state and switches, without the transition, angle or launcher checks
     * that checkIfNeedStartBracketSpace applies.
     */
    fun canEnterBracketSpace(): Boolean {
        val isBracketSpaceEnabled = NavigationController.INSTANCE.get().isBracketSpaceSwitchOpen() &&
                NavigationController.INSTANCE.get().isInBracketSpaceMode()
        val systemDeviceState = NavigationController.INSTANCE.get().getSystemDeviceState()
        return systemDeviceState == STATE_HALF_OPENED && isBracketSpaceEnabled
    }

    fun init(launcher: Launcher) {
        LogUtils.d(TAG, "init()")
        this.activity = launcher
        NavigationController.INSTANCE.get().addOplusSystemDeviceStateChangeListener(systemDeviceStateObserver)
    }

    fun release() {
        LogUtils.d(TAG, "release()")
        this.bracketSpaceStartCallback = null
        this.bracketSpaceStopCallback = null
        this.activity = null
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(angleRunnable)
        // Resetting this lets the first half-opened report after a new init start sampling again.
        lastDeviceState = DEVICE_STATE_DEFAULT
        NavigationController.INSTANCE.get().removeOplusSystemDeviceStateChangeListener(systemDeviceStateObserver)
    }

    private val systemDeviceStateObserver = object : IObserverListener {
        override fun onChange(selfChange: Boolean) {
            checkIfNeedStartBracketSpace()
        }
    }

    private fun checkIfNeedStartBracketSpace(): Boolean {
        val systemDeviceState = NavigationController.INSTANCE.get().getSystemDeviceState()
        val currentUserId = Process.myUserHandle().identifier
        val systemUserId = UserHandle.SYSTEM.identifier
        val isBracketSpaceEnabled = NavigationController.INSTANCE.get().isBracketSpaceSwitchOpen() &&
                NavigationController.INSTANCE.get().isInBracketSpaceMode()
        // True only on the change into half-opened; repeated reports while already half-opened
        // leave this false, so no second sample is posted beside a pending one.
        val isDeviceStateEnabled = lastDeviceState != STATE_HALF_OPENED && systemDeviceState == STATE_HALF_OPENED
        val isResumed = activity?.isResumed

        LogUtils.d(TAG, "checkIfNeedStartBracketSpace:" +
                " deviceState = $systemDeviceState" +
                ", isBracketSpaceEnabled = $isBracketSpaceEnabled" +
                ", isDeviceStateEnabled = $isDeviceStateEnabled" +
                ", isResumed = $isResumed" +
                ", currentUserId = $currentUserId" +
                ", systemUserId = $systemUserId"
        )

        // Every condition must hold to begin sampling; otherwise nothing starts here, though the
        // stop branch below can still run.
        if (activity != null &&
            isDeviceStateEnabled &&
            isBracketSpaceEnabled &&
            !activity!!.isInSplitScreenMode() &&
            activity!!.taskViewContainer != null &&
            currentUserId == systemUserId &&
            FeatureOption.getSIsSupportTaskViewRemoteAnimation()) {
            judgeAngleChangeFinished()
        }

        // Runs whether or not sampling started above; any state other than half-opened cancels a
        // pending sample and stops bracket space.
        if (systemDeviceState != STATE_HALF_OPENED) {
            LogUtils.d(TAG, "checkIfNeedStartBracketSpace: the device isn't in half open,"
                    + " so remove the callbacks and stop bracket-space")
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(angleRunnable)
            bracketSpaceStopCallback?.invoke()
        }
        lastDeviceState = systemDeviceState
        return false
    }

    private fun getCurrentAngle(): Int{
        val context = activity
        var angle = 0
        if(context != null){
            // Falls back to 0 when no launcher is held or the setting is unset, and 0 is outside
            // the accepted range, so sampling goes on.
            angle = AbsSettingsValueProxy.getGlobalIntValue(context, "system_folding_angle_for_oplus", 0)
        }
        return angle
    }

    private fun isAroundBracketAngel(angel: Int): Boolean {
        // until with MAX + 1 makes the range inclusive: 45 and 150 pass, 44 and 151 fail.
        return angel in SYSTEM_FOLDING_ANGLE_MIN until SYSTEM_FOLDING_ANGLE_MAX + 1
    }

    // Starts bracket space once the fold angle is in range and unchanged since the last check,
    // otherwise checks again after a delay
    var angleRunnable: Runnable = Runnable {
        val currentAngle = getCurrentAngle()
        LogUtils.d(TAG, "angleRunnable running lastAngle: $lastAngle currentAngle: $currentAngle")
        // Example: samples 90 then 90 start; 90 then 100 resample with 100 as the new reference;
        // 30 then 30 keep sampling because 30 is out of range.
        if (isAroundBracketAngel(currentAngle) && lastAngle == currentAngle) {
            startBracketSpaceIfNeed()
        }else {
            judgeAngleChangeFinished()
        }
    }

    private fun judgeAngleChangeFinished(){
        LogUtils.d(TAG, "judgeAngleChangeFinished()")
        // Reference angle that angleRunnable compares against after DELAY_TIME.
        lastAngle = getCurrentAngle()
        Executors.MAIN_EXECUTOR.handler.postDelayed(angleRunnable, DELAY_TIME)
    }

    private fun startBracketSpaceIfNeed(){
        val isDeviceHalfOn: Boolean = NavigationController.INSTANCE.get().isDeviceInHalfOn
        val isResumed = activity?.isResumed

        LogUtils.d(TAG, "startBracketSpaceIfNeed: isDeviceHalfOn=$isDeviceHalfOn, isResumed = $isResumed")

        // Even after the angle settles, the stop callback runs instead if the device is not
        // reported half-on or the launcher is not resumed.
        if (isDeviceHalfOn && (activity?.isResumed == true)) {
            bracketSpaceStartCallback?.invoke()
        }else {
            bracketSpaceStopCallback?.invoke()
        }
    }

    fun setBracketStartCallback(callback: (() -> Unit)?) {
        this.bracketSpaceStartCallback = callback
    }

    fun setBracketStopCallback(callback: (() -> Unit)?) {
        this.bracketSpaceStopCallback = callback
    }
}
