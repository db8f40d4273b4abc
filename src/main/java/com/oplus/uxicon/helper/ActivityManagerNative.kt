package com.oplus.uxicon.helper

import android.content.res.Configuration
import android.util.Log
import com.oplus.wrapper.app.IActivityManager
import com.oplus.wrapper.os.ServiceManager

/**
 * Usage: To get or update the configuration according ActivityManagerNative
 */
object ActivityManagerNative {
    private const val TAG = "ActivityManagerNative"

    /**
     * To get the configuration from ActivityManagerService
     *
     * @return The configuration
     */
    @JvmStatic
    fun getConfiguration(): Configuration {
        // Any failure, including a missing "activity" service, is logged and answered with an
        // empty Configuration, so callers never get an exception from here.
        try {
            return IActivityManager.Stub.asInterface(ServiceManager.getService("activity")).configuration
        } catch (e: Exception) {
            Log.e(TAG, "getConfiguration exception: " + e.message.toString())
        }

        return Configuration()
    }

    /**
     * To update the configuration to ActivityManagerService
     *
     * @param configuration  To be updated configuration
     */
    @JvmStatic
    fun updateConfiguration(configuration: Configuration) {
        // Failures are only logged; the caller gets no signal that the update was not applied.
        try {
            IActivityManager.Stub.asInterface(ServiceManager.getService("activity")).updateConfiguration(
                configuration
            )
        } catch (e: Exception) {
            Log.e(TAG, "updateConfiguration exception: " + e.message)
        }
    }
}
