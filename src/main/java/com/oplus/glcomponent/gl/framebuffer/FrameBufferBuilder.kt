/*
 * Passes width and height to GLFrameBufferBuilder; build makes a FrameBuffer from this builder.
 */
package com.oplus.glcomponent.gl.framebuffer

/** The builder of a plain [FrameBuffer]. */
class FrameBufferBuilder(width: Int, height: Int) : GLFrameBufferBuilder(width, height) {
    override fun build(): FrameBuffer = FrameBuffer(this)
}
