/*
 * A callback interface that receives each frame's timestamp in nanoseconds.
 */
package com.oplus.vfxsdk.common

/** Told of each frame that an [AnimatorHandler] plays. */
interface FrameListener {
    fun doFrame(frameTimeNanos: Long)
}
