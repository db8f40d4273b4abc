/*
 * Callback interface with one argument-free notification, onScrollEnd.
 */
package com.android.quickstep.uioverrides.touchcontrollers.controller

interface ScrollControllerListener {
    fun onScrollEnd()
}
