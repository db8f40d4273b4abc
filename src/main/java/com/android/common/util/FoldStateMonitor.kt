/*
 * Tracks whether a foldable device is folded and relays each change to registered listeners. Init
 * starts a dedicated looper thread and registers a DeviceStateManager fold listener on it. Each
 * change updates the volatile flag and posts a dispatch to the main executor, then refreshes
 * fold-dependent features and configs on the looper thread. Listeners live in two lists, one
 * holding them strongly and one only through weak references. Every add, remove and init call does
 * nothing on non-fold devices, and one instance per process is built lazily from the application
 * context.
 */
package com.android.common.util

import android.content.Context
import android.hardware.devicestate.DeviceStateManager
import android.os.Handler
import android.os.HandlerExecutor
import android.os.Process
import com.android.common.config.FeatureOption
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig
import com.oplus.quickstep.panorama.PanoramaUtil
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import kotlin.jvm.JvmStatic

class FoldStateMonitor(private val mContext: Context) {
    private var mHandler: Handler? = null
    /**
     * Looked up on first use; it is null when the service is unavailable, and every use goes
     * through a safe call.
     */
    private val mDeviceStateManager: DeviceStateManager? by lazy {
        mContext.getSystemService(DeviceStateManager::class.java)
    }

    private val mDeviceStateCallback: DeviceStateManager.FoldStateListener = DeviceStateManager
        .FoldStateListener(
        mContext,
        Consumer { isFolded: Boolean? -> onFoldStateChange(isFolded!!) }
    )

    private val mCallbacks = CopyOnWriteArrayList<Consumer<Boolean>>()
    private val mCallbacksWithWeakRef = CopyOnWriteArrayList<WeakReference<Consumer<Boolean>>>()

    /**
     * Starts as true; it is written on the looper thread while other threads read it, hence
     * volatile.
     */
    @Volatile
    private var mIsFold: Boolean = true

    val isFold: Boolean
        get() = mIsFold

    private fun dispatchFoldChange(isFold: Boolean) {
        Executors.MAIN_EXECUTOR.post(Runnable {
            // Copies both lists into a local snapshot, so callbacks added or removed mid-dispatch
            // do not affect this round. Weak entries whose listener has been collected are
            // skipped.
            val callbacks = ArrayList<Consumer<Boolean>>()

            callbacks.addAll(mCallbacks)

            val it = mCallbacksWithWeakRef.iterator()
            while (it.hasNext()) {
                val weakRef = it.next()
                val consumer = weakRef?.get()
                if (consumer != null) {
                    callbacks.add(consumer)
                }
            }
            for (callback in callbacks) {
                // Stop if the fold state changed again before this dispatch ran.
                if (isFold != mIsFold) {
                    LogUtils.w(
                        TAG,
                        "dispatchFoldChange interrupted. fold state changed before dispatch. " +
                                "mIsFold: " + mIsFold
                    )
                    break
                }
                callback.accept(isFold)
            }
        })
    }

    private fun onFoldStateChange(isFold: Boolean) {
        LogUtils.d(TAG, "onFoldStateChange isFold: $isFold")
        // Set before posting so the queued runnable can compare its captured value with the latest
        // one. After a quick fold then unfold, the first dispatch sees mIsFold false and stops.
        mIsFold = isFold
        dispatchFoldChange(isFold)
        FeatureOption.updateSupportIconFallen()
        refreshStackRecentConfig()
        PanoramaUtil.initialize(mContext)
        DisplayUtils.setWindowCornerRadius(null)
    }

    private fun refreshStackRecentConfig() {
        if (OplusStackRecentsConfig.isContextInitialized()) {
            OplusStackRecentsConfig.refresh()
        } else {
            val applicationContext = mContext.applicationContext
            OplusStackRecentsConfig.initialize(applicationContext)
        }
    }

    fun addCallback(callback: Consumer<Boolean>) {
        if (!AppFeatureUtils.isFoldScreen()) return
        // Ignores duplicate adds, so a listener fires once per change.
        if (mCallbacks.contains(callback)) return
        mCallbacks.add(callback)
    }

    fun addCallbackInWeakRefs(callback: Consumer<Boolean>) {
        if (!AppFeatureUtils.isFoldScreen()) return
        for (ref in mCallbacksWithWeakRef) {
            // Compares against live referents by equals; cleared entries are not purged here.
            if (ref?.get() == callback) return
        }
        mCallbacksWithWeakRef.add(WeakReference<Consumer<Boolean>>(callback))
    }

    fun destroy() {
        val handler = mHandler
        // Cleared first, so a second destroy finds no handler and does not quit the looper again.
        mHandler = null
        if (handler != null) {
            val looper = handler.getLooper()
            looper?.quit()
        }
        mDeviceStateManager?.unregisterCallback(mDeviceStateCallback)
    }

    fun init() {
        if (!AppFeatureUtils.isFoldScreen()) return
        val handler = Handler(
            OplusExecutors.createAndStartNewLooper(
                "FoldStateObserver",
                Process.THREAD_PRIORITY_DISPLAY,
                -1
            )
        )
        mHandler = handler

        OplusStackRecentsConfig.initialize(mContext)
        // Registering with an executor on the new handler makes the fold callback and the
        // follow-up refreshes run on that looper, not on the caller's thread.
        mDeviceStateManager?.registerCallback(HandlerExecutor(handler), mDeviceStateCallback)
    }

    fun removeCallback(callback: Consumer<Boolean>) {
        if (!AppFeatureUtils.isFoldScreen()) return
        mCallbacks.remove(callback)
    }

    fun removeCallbackFromWeakRefs(callback: Consumer<Boolean>) {
        if (!AppFeatureUtils.isFoldScreen()) return
        mCallbacksWithWeakRef.removeIf { ref: WeakReference<Consumer<Boolean>> -> ref.get() == callback }
    }

    companion object {
        private const val TAG = "FoldStateMonitor"

        private var mInstance: FoldStateMonitor? = null

        @JvmStatic
        fun getInstance(context: Context): FoldStateMonitor {
            if (mInstance == null) {
                // Uses double-checked creation and keeps the application context, so the singleton
                // is tied to the application rather than to the caller's context.
                synchronized(FoldStateMonitor::class.java) {
                    if (mInstance == null) {
                        val applicationContext = context.applicationContext
                        mInstance = FoldStateMonitor(applicationContext)
                    }
                }
            }
            return mInstance!!
        }
    }
}
