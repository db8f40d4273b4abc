/*
 * Forwards a remote animation's velocity and type to the platform dynamic frame rate service.
 * setFrameRateTarget checks the device's frame rate type on the caller's thread, then runs the
 * service call on a lazily built IO-queue executor, so the caller never waits and failures only
 * reach the log.
 */
package com.oplus.systemui.shared.system

import com.oplus.dispatch.OCDExecutorService
import com.oplus.dispatch.QueueAttr
import com.oplus.dynamicframerate.DynamicFrameRateManager
import com.oplus.flexibletask.utils.LogUtils
import java.util.concurrent.ExecutorService
import kotlin.jvm.JvmStatic

object RemoteAnimFrameRateManager {

    private const val TAG = "RemoteAnimFrameRateManager"

    /**
     * Built on the first call that passes the type check, so unsupported devices never create it.
     */
    private val ioExecutor: ExecutorService by lazy {
        OCDExecutorService("RemoteAnimFrameRateManager", QueueAttr.QUEUE_IO, null)
    }

    /**
     * default to launch default type animation
     */
    const val DEFAULT_TYPE = 20201

    /**
     * unlock launch
     */
    const val UNLOCK_ANIM_TYPE = 20202

    @JvmStatic
    fun setFrameRateTarget(velocity: Int, type: Int) {
        val dynamicFrameRateType = DynamicFrameRateManager.getDynamicFrameRateType()
        // Only dynamic frame rate types 1 and 2 are supported
        if (dynamicFrameRateType != 1 && dynamicFrameRateType != 2) {
            LogUtils.w(TAG , "this os is not support dynamic frame rate .")
            return
        }
        ioExecutor.execute {
            // Catches any exception from the service so it is logged rather than thrown on the
            // executor thread.
            runCatching {
                val result = DynamicFrameRateManager.setFrameRateNoContext(
                    this.javaClass,
                    null,
                    type,
                    velocity,
                    null
                )
                LogUtils.d(
                    TAG, "setFrameRateTarget velocity: $velocity , frame rate " +
                        "result : $result , " + "dynamicFrameRateType : " +
                        "$dynamicFrameRateType"
                )
            }.onFailure { e -> LogUtils.e(TAG, "setFrameRateTarget : error:$e") }
        }
    }
}
