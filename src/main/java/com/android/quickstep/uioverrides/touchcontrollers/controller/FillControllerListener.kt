/*
 * Receives a FillController's start-of-fill and end-of-fill notifications.
 */
package com.android.quickstep.uioverrides.touchcontrollers.controller

interface FillControllerListener {
    fun onStartNewFill(fillController: FillController)
    fun onFillEnd(fillController: FillController)
}
