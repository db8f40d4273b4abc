/*
 * Holds one process-wide overlay flag and a list of listeners. init stores the application
 * context; initOverlayState and startCheckAvailable set the flag by checking that context, the
 * latter on the main executor, where it then calls every listener. checkAvailableWithContext
 * answers for any other context by comparing its configuration with the application's.
 * clearIsOverlayEnable lowers the flag until the next check.
 */
package com.oplus.launcher.overlay

import android.content.Context
import com.android.common.debug.LogUtils
import com.android.launcher3.util.Executors
import java.io.PrintWriter
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps track of runtime resource overlays applied to the launcher package.
 *
 * An overlay change reaches the app as a configuration change carrying the assets-paths bit
 * (0x80000000). Until a context has been recreated it still holds resources from before the
 * change; such a context is reported as not available, so layout parameters computed from it are
 * treated as invalid and recomputed.
 */
object RROverlayManager {

    private const val TAG = "RROverlayManager"

    /** Configuration diff bit set when the asset paths (and so the overlays) changed. */
    private const val CONFIG_ASSETS_PATHS = 0x80000000.toInt()

    /**
     * Called on the main executor after each check, with no arguments; a listener reads whatever
     * state it needs itself.
     */
    fun interface OnOverlayChangedListener {
        fun onOverlayChanged()
    }

    /**
     * Set by init; while it is null, every check counts as available.
     */
    private var appContext: Context? = null

    /** Last known state; false after a context was found stale, until the next check. */
    @Volatile
    private var isOverlayEnable = true

    /**
     * Counts calls to startCheckAvailable, including those made through checkDynamicEnabledState;
     * only dump reads it.
     */
    @Volatile
    private var checkCount = 0

    /**
     * Copy-on-write, so the main-thread loop can iterate while other threads register or
     * unregister.
     */
    private val listeners = CopyOnWriteArrayList<OnOverlayChangedListener>()

    @JvmStatic
    fun init(context: Context) {
        // Falls back to the given context when that context has no application context.
        appContext = context.applicationContext ?: context
    }

    fun initOverlayState() {
        val context = appContext
        isOverlayEnable = context == null || checkAvailableWithContext(context)
        LogUtils.i(TAG, "initOverlayState: isOverlayEnable=$isOverlayEnable")
    }

    /**
     * Called after an overlay change. The state is re-evaluated against the application context
     * and the listeners are told on the main thread.
     */
    fun startCheckAvailable() {
        checkCount++
        Executors.MAIN_EXECUTOR.execute {
            val context = appContext
            // The context checked is appContext itself, so the identity test makes this true
            // whenever init has run; only clearIsOverlayEnable sets the flag false in between.
            isOverlayEnable = context == null || checkAvailableWithContext(context)
            LogUtils.i(TAG, "startCheckAvailable: isOverlayEnable=$isOverlayEnable, " +
                    "listeners=${listeners.size}")
            // Runs on the main executor, so listeners are called there in registration order.
            for (listener in listeners) {
                listener.onOverlayChanged()
            }
        }
    }

    /** Checks the overlay state now (e.g. when a listener has just registered) and tells the listeners. */
    fun checkDynamicEnabledState() {
        startCheckAvailable()
    }

    /**
     * Whether [context] already carries the current overlays: its configuration must not differ
     * from the application's in the asset paths.
     */
    @JvmStatic
    fun checkAvailableWithContext(context: Context?): Boolean {
        if (context == null) {
            // A null context gets the last known flag, which is false after clearIsOverlayEnable
            // and true again after the next check.
            return isOverlayEnable
        }
        // Without init there is nothing to compare with, so any context counts as available.
        val app = appContext ?: return true
        if (app === context) {
            return true
        }
        // Configuration.diff returns a mask of the fields that differ between the two
        // configurations.
        val diff = app.resources.configuration.diff(context.resources.configuration)
        // The infix and binds tighter than ==, so this tests the masked bits: a diff of 0x80000004
        // gives false, and a diff of 0x4 gives true.
        val available = diff and CONFIG_ASSETS_PATHS == 0
        if (!available) {
            LogUtils.i(TAG, "checkAvailableWithContext: stale resources in $context")
        }
        return available
    }

    @JvmStatic
    fun clearIsOverlayEnable() {
        isOverlayEnable = false
    }

    @JvmStatic
    fun registerChangedListener(listener: OnOverlayChangedListener) {
        // Registering the same listener twice keeps one entry, so it is called once per check.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    @JvmStatic
    fun unregisterChangedListener(listener: OnOverlayChangedListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun dump(prefix: String, writer: PrintWriter) {
        writer.println("$prefix$TAG: isOverlayEnable=$isOverlayEnable, checkCount=$checkCount, " +
                "listeners=${listeners.size}")
    }
}
