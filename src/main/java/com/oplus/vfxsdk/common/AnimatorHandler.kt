/*
 * Runs a per-frame loop on the Choreographer and reports to registered listeners the milliseconds
 * elapsed since play() was called. play() starts the loop, and the callback posts itself again for
 * each frame while playing stays true. stop(), reset() and onDestroy() end the loop and empty the
 * listener list, so listeners must be registered again before the next play().
 */
package com.oplus.vfxsdk.common

import android.view.Choreographer

class AnimatorHandler {
    private var lastTime: Long = 0L
    private var playing: Boolean = false
    private val frameListeners = ArrayList<FrameListener>()

    val TAG = "AnimatorHandler"

    /**
     * Passes wall-clock milliseconds since play() rather than the Choreographer's frame time, then
     * reposts itself only while playing, so clearing the flag ends the loop after the current
     * frame.
     */
    private val frameCallback: Choreographer.FrameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            onDrawFrame(System.currentTimeMillis() - lastTime)
            if (playing) {
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
    }

    fun onDestroy() {
        playing = false
        Choreographer.getInstance().removeFrameCallback(frameCallback)
        frameListeners.clear()
    }

    /**
     * Receives the elapsed milliseconds computed in frameCallback and notifies listeners in
     * registration order.
     */
    fun onDrawFrame(frameTimeNanos: Long) {
        for (listener in frameListeners) {
            listener.doFrame(frameTimeNanos)
        }
    }

    fun play() {
        playing = true
        // Sets the zero point that frameCallback subtracts from.
        lastTime = System.currentTimeMillis()
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    fun registerFrameListener(listener: FrameListener) {
        frameListeners.add(listener)
    }

    fun reset() {
        stop()
    }

    fun stop() {
        playing = false
        frameListeners.clear()
        Choreographer.getInstance().removeFrameCallback(frameCallback)
    }

    fun unregisterFrameListener(listener: FrameListener) {
        frameListeners.remove(listener)
    }
}
