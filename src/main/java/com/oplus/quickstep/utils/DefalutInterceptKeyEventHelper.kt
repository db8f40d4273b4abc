/*
 * Declares interception hooks for home and back key events with empty bodies, so they have no
 * effect until a subclass overrides them.
 */
package com.oplus.quickstep.utils

import android.content.Context
import android.hardware.input.InputManager
import android.view.IRecentsAnimationRunner
import android.view.KeyEvent
import android.window.IRemoteTransitionInputCallback

open class DefalutInterceptKeyEventHelper {
    open fun setInterceptHomeEvent(intercept: Boolean, inputCallback: IRemoteTransitionInputCallback?) {

    }


    open fun setInterceptKeyEventEnabled(
        intercept: Boolean,
        runner: IRecentsAnimationRunner,
        inputCallback: IRemoteTransitionInputCallback
    ) {
    }
    open fun sendBackKeyEvent(context: Context) {

    }
    open fun sendHomeKeyEvent(inputmanager: InputManager?, ev: KeyEvent?) {

    }
    /**
     * Overload without the IRecentsAnimationRunner argument, likewise a no-op here.
     */
    open fun setInterceptKeyEventEnabled(
        intercept: Boolean,
        inputCallback: IRemoteTransitionInputCallback
    ) {

    }
}
