/*
 * Singleton that registers a binder callback with the system service named OPLUSExService and
 * forwards each MotionEvent it reports to consumer on the main thread. Both register and
 * unregister return early when hasRegistered already matches, so repeated calls do nothing.
 */
package com.android.launcher3.dragndrop

import android.os.Handler
import android.os.IOplusExInputCallBack
import android.os.IOplusExService
import android.os.RemoteException
import android.os.ServiceManager
import android.view.InputEvent
import android.view.MotionEvent

import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.SingletonHolder

import java.util.function.Consumer

class OplusInputDragManager private constructor() {
    companion object INSTANCE : SingletonHolder<OplusInputDragManager>(::OplusInputDragManager) {
        private const val TAG = "OplusInputDragManager"
    }

    private val mainHandler = Handler.getMain();

    /**
     * Volatile because it may be written off the main thread, while posted events read it on the
     * main thread.
     */
    @Volatile
    var hasRegistered: Boolean = false
        @JvmName("hasRegistered") get
        private set
    var consumer: Consumer<MotionEvent>? = null

    fun registerInputEvent() {
        LogUtils.i(TAG, "registerInputEvent: mHasRegistered = $hasRegistered")
        if (hasRegistered) {
            return
        }
        try {
            exService?.registerInputEvent(inputReceiver)
            hasRegistered = true
        } catch (e: RemoteException) {
            LogUtils.w(TAG, "Failing registerInputEvent: $e")
        }
    }

    fun unregisterInputEvent() {
        LogUtils.i(TAG, "unregisterInputEvent: mHasRegistered = $hasRegistered")
        if (!hasRegistered) {
            return
        }
        try {
            exService?.unregisterInputEvent(inputReceiver)
            hasRegistered = false
        } catch (e: RemoteException) {
            LogUtils.w(TAG, "Failing unregisterInputEvent: $e")
        }
    }

    private val exService: IOplusExService? = IOplusExService.Stub.asInterface(
        ServiceManager.getService("OPLUSExService")
    )

    private val inputReceiver = InputReceiver(this)

    private class InputReceiver(val manager : OplusInputDragManager) : IOplusExInputCallBack.Stub() {

        // Binder callbacks arrive off the main thread, hence the post to the main handler.
        override fun onInputEvent(event: InputEvent) {

            if (event is MotionEvent) {
                manager.mainHandler.post {
                    // The flag is checked when the post runs, so after unregistering, any queued
                    // DOWN is dropped while later events of a gesture already begun still reach
                    // the consumer; a null consumer drops everything.
                    if (!manager.hasRegistered && event.actionMasked == MotionEvent.ACTION_DOWN) {
                        LogUtils.d(TAG, "onInputEvent -> receiver are unregistered, so we don't consume down event")
                        return@post
                    }
                    manager.consumer?.accept(event)
                }
            } else {
                LogUtils.w(TAG, "Unknown event $event")
            }
        }
    }


}
