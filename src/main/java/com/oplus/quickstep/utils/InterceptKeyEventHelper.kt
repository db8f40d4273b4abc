/*
 * Toggles system-side key interception and injects back and home key events for the launcher.
 * Interception is reached by reflection: an OplusWindowManager instance is created lazily, and
 * setInterceptKeyEventEnabled is looked up in two forms. The newer form takes a boolean, an int
 * and an IRemoteTransitionInputCallback, and the older form takes a boolean and an
 * IRecentsAnimationRunner. Every reflective call is posted to OplusExecutors.UX_TASK_EXECUTOR, so
 * it runs after the public method returns. The runner-based entry prefers the newer form and falls
 * back to the older one, and the callback last passed to the newer form is kept in inputCallback
 * to decide who may turn interception off.
 */
package com.oplus.quickstep.utils

import android.content.Context
import android.hardware.input.InputManager
import android.os.Debug
import android.os.SystemClock
import android.util.Log
import android.view.IRecentsAnimationRunner
import android.view.KeyEvent
import android.window.IRemoteTransitionInputCallback
import com.android.common.util.CallerLogger
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import java.lang.reflect.Method

class InterceptKeyEventHelper : DefalutInterceptKeyEventHelper() {

    /**
     * Built by reflection on first use with the public no-argument constructor; all three method
     * lookups below and every invoke go through this single instance.
     */
    private val oplusWindowManager: Any by lazy {
        val oplusWindowManagerClass =
            Class.forName("android.view.OplusWindowManager")
        oplusWindowManagerClass.getConstructor().newInstance()
    }

    /**
     * Null when the runtime lacks the newer three-argument signature; the runner-based
     * setInterceptKeyEventEnabled uses that null to fall back to oldInterceptKeyMethod.
     */
    private val interceptKeyMethod by lazy {
        try {
            oplusWindowManager.javaClass.getMethod(
                METHOD_INTERCEPT_KEY_EVENT,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                IRemoteTransitionInputCallback::class.java
            )
        } catch (e: NoSuchMethodException) {
            Log.e(TAG, "no such method: $METHOD_INTERCEPT_KEY_EVENT(new api)")
            null
        }
    }

    /**
     * Resolves the same name and parameter types as interceptKeyMethod; setInterceptHomeEvent
     * passes 2 as the int argument where the back path passes 1, and does nothing when this is
     * null.
     */
    private val interceptHomeKeyMethod by lazy {
        try {
            oplusWindowManager.javaClass.getMethod(
                METHOD_INTERCEPT_KEY_EVENT,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                IRemoteTransitionInputCallback::class.java
            )
        } catch (e: NoSuchMethodException) {
            Log.e(TAG, "no such method: interceptHomeKeyMethod(new api)")
            null
        }
    }

    /**
     * Older two-argument signature, used only when interceptKeyMethod is null.
     */
    private val oldInterceptKeyMethod by lazy {
        try {
            oplusWindowManager.javaClass.getMethod(
                METHOD_INTERCEPT_KEY_EVENT,
                Boolean::class.javaPrimitiveType,
                IRecentsAnimationRunner::class.java
            )
        } catch (e: NoSuchMethodException) {
            Log.e(TAG, "no such method: $METHOD_INTERCEPT_KEY_EVENT")
            null
        }
    }

    /**
     * Written only inside executor tasks and not cleared when interception is turned off, so a
     * later disable must present this same callback to pass the guard.
     */
    private var inputCallback: IRemoteTransitionInputCallback? = null

    override fun sendBackKeyEvent(context: Context) {
        LogUtils.i(TAG, "sendBackKeyEvent called")
        // Both events use this one uptime as down time and event time, with repeat count 0; if
        // InputManager is unavailable nothing is injected.
        val eventTime = SystemClock.uptimeMillis()
        val downEvent = KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0)
        val upEvent = KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0)
        val inputManager = context.getSystemService(InputManager::class.java)
        // The two marker flags are OR-ed onto each event's existing flags, so any flags already
        // set are kept.
        downEvent.flags = downEvent.flags or FLAG_DISPATCH_BACKPRESSED or FLAG_INJECT_FROM_LAUNCHER
        upEvent.flags = upEvent.flags or FLAG_DISPATCH_BACKPRESSED or FLAG_INJECT_FROM_LAUNCHER

        // Down is injected before up, and both use injection mode 0.
        inputManager?.injectInputEvent(downEvent, 0)
        inputManager?.injectInputEvent(upEvent, 0)
    }


    override fun sendHomeKeyEvent(inputmanager: InputManager?, ev: KeyEvent?) {
        LogUtils.i(TAG, "sendHomeKeyEvent called")
        if (ev != null) {
            // The caller's event is changed in place before injection; a null event is ignored and
            // a null InputManager skips injection.
            ev.flags = ev.flags or FLAG_INJECT_FROM_LAUNCHER_V2
            inputmanager?.injectInputEvent(ev, 0)
        }
    }


    override fun setInterceptHomeEvent(intercept: Boolean, inputCallback: IRemoteTransitionInputCallback?) {
        LogUtils.i(
            TAG,
            "setInterceptHomeEvent by new api, $intercept, $inputCallback, $interceptHomeKeyMethod"
        )
        // The reflective call runs later on the executor, but the log above reads
        // interceptHomeKeyMethod and so triggers its lazy lookup on the calling thread.
        OplusExecutors.UX_TASK_EXECUTOR.execute {
            interceptHomeKeyMethod?.let {
                LogUtils.i(TAG, "realsetInterceptHomeEvent by new api $inputCallback")
                it.invoke(oplusWindowManager, intercept, 2, inputCallback)
            }
        }
    }

    override fun setInterceptKeyEventEnabled(
        intercept: Boolean,
        runner: IRecentsAnimationRunner,
        inputCallback: IRemoteTransitionInputCallback
    ) {

        LogUtils.i(TAG, "setInterceptKeyEventEnabled: $intercept, $inputCallback")
        // Checked on the executor: with the newer method present this delegates to the
        // two-argument overload, which queues a further task and ignores runner; otherwise the
        // older method receives runner and inputCallback is unused.
        OplusExecutors.UX_TASK_EXECUTOR.execute {
            if (interceptKeyMethod != null) {
                setInterceptKeyEventEnabled(intercept, inputCallback)
            } else {
                LogUtils.i(TAG, "realSetInterceptKeyEventEnabled: $intercept, $inputCallback")
                oldInterceptKeyMethod?.let {
                    it.invoke(oplusWindowManager, intercept, runner)
                }
            }
        }
    }

    override fun setInterceptKeyEventEnabled(
        intercept: Boolean,
        inputCallback: IRemoteTransitionInputCallback
    ) {
        // The caller stack is gathered only when debug logging is on, so the stack walk and
        // StringBuilder are skipped otherwise.
        if (LogUtils.isLoggableDebug()) {
            CallerLogger.logWithCallers(
                Debug.getCallers(5), TAG,
                StringBuilder("setInterceptKeyEventEnabled by new api: ").append(intercept).append(", ")
                    .append(inputCallback).append(", caller: ")
            )
        }
        OplusExecutors.UX_TASK_EXECUTOR.execute {
            // Guard for turning interception off: if a callback is stored and differs from the one
            // given, the request is only logged. Example: A enables, then B's disable is refused,
            // then A's disable passes.
            if (!intercept && this.inputCallback != null && inputCallback != this.inputCallback) {
                LogUtils.i(
                    TAG,
                    "setInterceptKeyEventEnabled fail: $inputCallback, ${this.inputCallback}"
                )
            } else {
                interceptKeyMethod?.let {
                    LogUtils.i(
                        TAG,
                        "realSetInterceptKeyEventEnabled by new api: $intercept, $inputCallback"
                    )
                    // Stored before invoking, on both enable and an accepted disable; if
                    // interceptKeyMethod is null nothing is stored or invoked.
                    this.inputCallback = inputCallback
                    it.invoke(oplusWindowManager, intercept, 1, inputCallback)
                }
            }
        }
    }

    companion object {
        const val TAG = "InterceptKeyEventHelper"
        private const val FLAG_DISPATCH_BACKPRESSED = 0x00001000
        private const val FLAG_INJECT_FROM_LAUNCHER = 0x00002000
        private const val FLAG_INJECT_FROM_LAUNCHER_V2 = 0x00004000

        //interceptKeyType
        private const val TYPE_KEY_BACK: Int = 1
        private const val TYPE_KEY_HOME: Int = 2

        //method
        private const val METHOD_INTERCEPT_KEY_EVENT = "setInterceptKeyEventEnabled"
    }
}
