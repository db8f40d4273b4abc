/*
 * Receives motion events from a system extension service through a binder callback, filters them
 * and passes the rest to `consumer` on the main thread. The callback drops non-motion events and
 * drops any non-down event while no valid gesture is active. It also drops events that
 * `OplusInputInterceptHelper` reports as injected; that helper sets the valid-gesture flag through
 * a lambda. The registration flag stops repeated register or unregister calls, and dispatch checks
 * it again on the main thread. Instances come only from the companion singleton holder.
 */
package com.oplus.quickstep.gesture

import android.os.Handler
import android.os.IOplusExInputCallBack
import android.os.IOplusExService
import android.os.RemoteException
import android.os.ServiceManager
import android.view.InputEvent
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN

import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.utils.SingletonHolder

import java.util.function.Consumer

/**
 * Description: Monitor input event
 */
class OplusInputManager private constructor() {

    /**接收base传来的motion event事件**/
    var consumer: Consumer<MotionEvent?>? = null
    /**
     * Read during main-thread dispatch and written by register and unregister, so it is volatile
     * to keep reads across threads current.
     */
    @Volatile
    private var hasRegistered = false
    /**
     * Written only through the intercept helper's callback on the binder thread; while false, only
     * `ACTION_DOWN` can start a new gesture.
     */
    @Volatile
    private var isValidTouchEvent = false
    private val mainHandler: Handler = Handler.getMain()
    /**
     * Looked up once at construction; the calls below use ?. so a null lookup skips the binder
     * call.
     */
    private val exService = IOplusExService.Stub.asInterface(ServiceManager.getService("OPLUSExService"))
    private val inputReceiver : IOplusExInputCallBack.Stub = object : IOplusExInputCallBack.Stub(){
        override fun onInputEvent(inputEvent: InputEvent) {
            if(inputEvent !is MotionEvent) {
                LogUtils.w(TAG, "Unknown event ${inputEvent}")
                return
            }
            if (!isValidTouchEvent && inputEvent.action != ACTION_DOWN) {
                LogUtils.v(TAG, "onInputEvent -> drop invalid event")
                return
            }
            // The helper decides validity through the lambda and returns true for injected events,
            // which are then dropped.
            if (OplusInputInterceptHelper.INSTANCE.get().interceptInjectEvent(inputEvent) { isValidTouchEvent = it }) {
                LogUtils.v(TAG, "onInputEvent -> drop the event, because it's an injected event")
                return
            }
            if (inputEvent.action == ACTION_DOWN){
                LogUtils.i(TAG, "onInputEvent -> ACTION_DOWN, rawX = ${inputEvent.rawX} ,rawY = ${inputEvent.rawY}")
            }
            // `onInputEvent` runs on a binder thread, so delivery is posted to the main thread
            // where `consumer` runs.
            mainHandler.post { dispatchInputEvent(this@OplusInputManager, inputEvent) }
        }
    }

    fun hasRegistered() = hasRegistered

    fun registerInputEvent(){
        LogUtils.d(TAG,"registerInputEvent: mHasRegistered = $hasRegistered")
        if (hasRegistered){
            return
        }
        try {
            exService?.registerInputEvent(inputReceiver)
            // Set only after the remote call returns; a `RemoteException` leaves it false so a
            // later call tries again.
            hasRegistered = true
        } catch (re: RemoteException) {
            LogUtils.w(TAG, "Failing registerInputEvent: " + re)
        }
    }

    fun unregisterInputEvent(){
        LogUtils.d(TAG,"unregisterInputEvent: mHasRegistered = $hasRegistered")
        if (!hasRegistered){
            return
        }
        try {
            exService?.unregisterInputEvent(inputReceiver)
            hasRegistered = false
        } catch (re: RemoteException) {
            LogUtils.w(TAG, "Failing unregisterInputEvent: " + re)
        }
    }

    /**
     *  实现单例
     */
    companion object INSTANCE : SingletonHolder<OplusInputManager>(::OplusInputManager) {
        private const val TAG = "OplusInputManager"

        private fun dispatchInputEvent(inputManager:OplusInputManager,inputEvent: InputEvent){
            // An unregister can land between the post and this run; a queued down is then dropped,
            // but other actions still reach the consumer so an ongoing gesture completes.
            if (!inputManager.hasRegistered && (inputEvent as MotionEvent).actionMasked == ACTION_DOWN){
                LogUtils.d(TAG, "onInputEvent -> receiver are unregistered, so we don't consume down event")
                return
            }
            inputManager.consumer?.accept(inputEvent as MotionEvent?)
        }
    }
}
