/*
 * Manages one client input consumer in the window manager, identified by a private Binder token
 * and id 0, and the OplusInputChannel it delivers into. registerInputConsumer creates the consumer
 * for a touch region. registerInputConsumerIfNeed recreates it only when the region differs or no
 * channel exists. setClientInputConsumerEnable toggles it on the UX executor.
 * unRegisterInputConsumer destroys it. The registered flag gates enable calls and makes repeated
 * unregisters no-ops.
 */
package com.oplus.quickstep.integration

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Binder
import android.os.Handler
import android.os.Looper
import android.view.IWindowManager
import android.view.OplusWindowManager

import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.view.OplusInputChannel

class ClientInputConsumerCtrl(private val iWm: IWindowManager, private val oplusWm: OplusWindowManager) {
    var inputChannel: OplusInputChannel? = null
        private set
    private var registered = false
    /**
     * Records only the last requested state; it is used here just for logging.
     */
    private var enable = false

    /**
     * One token per controller ties together its create, enable and destroy calls.
     */
    private val token = Binder()

    private var touchRegion: Rect? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    @SuppressLint("PrivateApi")
    fun registerInputConsumer(touchRegion: Rect?) {
        try {
            LogUtils.d(TAG, "registerInputConsumer, touchRegion=$touchRegion")
            val channel = OplusInputChannel()
            InputReflectUtil.createClientInputConsumer(oplusWm, token,
                0, channel, touchRegion)
            this.touchRegion = touchRegion
            inputChannel = channel
            registered = true
            // Posted at the front of the main queue, so it runs before already queued main-thread
            // messages.
            mainHandler.postAtFrontOfQueue { onRegisterSuccess() }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "Fail to create input channel, $e")
        }
    }

    fun registerInputConsumerIfNeed(touchRegion: Rect?) {
        // Rect equality compares coordinates, so a new Rect(0,0,100,100) matching the stored one
        // causes no re-registration, and null matches null.
        if (touchRegion != this.touchRegion || inputChannel == null) {
            if (inputChannel != null) {
                unRegisterInputConsumer()
            }
            registerInputConsumer(touchRegion)
        }
    }

    @SuppressLint("PrivateApi")
    fun setClientInputConsumerEnable(enable: Boolean) {
        val lastState= this.enable
        LogUtils.d(TAG, "setClientInputConsumerEnable: $enable" +
                ", lastState: $lastState, registered:$registered")
        // Calls before registration are dropped and do not update the stored state.
        if (!registered) {
            LogUtils.e(TAG, "Input channel had not been registered.")
            return
        }

        // Stored before the asynchronous call, so it reflects the request even if that call later
        // fails.
        this.enable = enable
        OplusExecutors.UX_TASK_EXECUTOR.execute {
            try {
                InputReflectUtil.setClientConsumerEnable(oplusWm,
                    token, 0, enable)
            } catch (e: Throwable) {
                LogUtils.e(TAG, "Fail to setClientInputConsumerEnable: $enable" +
                        ", exception:$e")
            }
        }
    }

    fun unRegisterInputConsumer() {
        if (!registered) {
            return
        }

        // Cleared before destroying, so if destroy throws, the channel and region keep their old
        // values while registered is already false.
        registered = false
        try {
            LogUtils.d(TAG, "unRegisterInputConsumer")
            iWm.destroyInputConsumer(token, 0)
            inputChannel = null
            touchRegion = null
        } catch (e: Throwable) {
            LogUtils.e(TAG, "Fail to unRegister input channel, $e")
        }
    }

    private fun onRegisterSuccess() {
        LogUtils.d(TAG, "onRegisterSuccess")
        registered = true
    }

    companion object {
        private const val TAG = "ClientInputConsumerController"
        private const val NAME = "recents_animation_client_input_consumer"
    }
}
