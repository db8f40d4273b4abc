/*
 * Kotlin extension helpers that reach framework members through com.oplus.wrapper classes. Each
 * one wraps the framework object in its wrapper counterpart and delegates one call: a RenderNode
 * position update listener, SurfaceControl width and height, a Context's main-thread handler, or
 * SparseArray removal returning a value. Every call builds a fresh wrapper, and no helper keeps
 * state between calls.
 */
package com.oplus.posteffect.util

import android.content.Context
import android.graphics.RenderNode
import android.os.Handler
import android.util.SparseArray
import android.view.SurfaceControl
import com.oplus.wrapper.graphics.RenderNode.PositionUpdateListener

fun RenderNode.addPositionUpdateListenerByOSDK(listener: PositionUpdateListener) {
    com.oplus.wrapper.graphics.RenderNode(this).addPositionUpdateListener(listener)
}

fun SurfaceControl.getHeightByOSDK(): Int {
    val surfaceControl = com.oplus.wrapper.view.SurfaceControl(this)
    return surfaceControl.height
}

fun Context.getMainThreadHandlerByOSDK(): Handler {
    val context = com.oplus.wrapper.content.Context(this)
    return context.mainThreadHandler
}

fun SurfaceControl.getWidthOSDK(): Int {
    val surfaceControl = com.oplus.wrapper.view.SurfaceControl(this)
    return surfaceControl.width
}

fun <E> SparseArray<E>.removeReturnOldByOSDK(key: Int): E? {
    val sparseArray = com.oplus.wrapper.util.SparseArray(this)
    return sparseArray.removeReturnOld(key)
}
