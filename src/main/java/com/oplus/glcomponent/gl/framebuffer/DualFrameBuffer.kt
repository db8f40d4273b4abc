/*
 * Keeps two same-sized framebuffers and alternates between them, so one frame can be drawn while
 * the previous one stays readable. Calls between begin and end render into slot 1. end then swaps
 * the slots, and read returns the color texture of slot 0, which holds the frame that was finished
 * last. Both buffers are created in init and created again on the next begin after dispose.
 */
package com.oplus.glcomponent.gl.framebuffer

import com.oplus.glcomponent.gl.data.PixelFormat
import com.oplus.glcomponent.gl.texture.Texture
import com.oplus.glcomponent.gl.utils.Disposable
import com.oplus.glcomponent.utils.Debugger

class DualFrameBuffer(
    private val mFormat: PixelFormat,
    width: Int,
    height: Int,
    private val mHasDepth: Boolean
) : Disposable {

    companion object {
        private const val TAG = "DualFrameBuffer"
    }

    /**
     * Slot 0 holds the last completed frame and slot 1 is the current render target. dispose nulls
     * both slots, which is what lets validateFrameBuffer build fresh buffers later.
     */
    private val mTargets: Array<FrameBuffer?> = Array(2) { null }
    val width: Int
    val height: Int

    init {
        if (width < 1 || width > 5000) {
            Debugger.e(TAG, "Width is out of range: $width")
        }
        if (height < 1 || height > 5000) {
            Debugger.e(TAG, "Height is out of range: $height")
        }
        // Out-of-range sizes are logged and clamped rather than rejected: a width of 6000 is
        // stored as 5000, and a width of 0 is stored as 1.
        this.width = width.coerceIn(1, 5000)
        this.height = height.coerceIn(1, 5000)
        validateFrameBuffer()
    }

    private fun swap() {
        val temp = mTargets[0]
        mTargets[0] = mTargets[1]
        mTargets[1] = temp
    }

    /**
     * Only empty slots are rebuilt, so after the first call this costs nothing unless dispose has
     * run since.
     */
    private fun validateFrameBuffer() {
        if (mTargets[0] == null || mTargets[0]?.getColorBufferTexture() == null) {
            mTargets[0] = FrameBuffer(mFormat, width, height, mHasDepth)
        }
        if (mTargets[1] == null || mTargets[1]?.getColorBufferTexture() == null) {
            mTargets[1] = FrameBuffer(mFormat, width, height, mHasDepth)
        }
    }

    fun begin() {
        validateFrameBuffer()
        mTargets[1]?.begin()
    }

    override fun dispose() {
        mTargets[0]?.dispose()
        mTargets[1]?.dispose()
        mTargets[0] = null
        mTargets[1] = null
    }

    /**
     * The arguments are the viewport to restore for the default framebuffer, not this buffer's
     * size.
     */
    fun end(x: Int, y: Int, width: Int, height: Int) {
        mTargets[1]?.end(x, y, width, height)
        // The swap has to come after end, so that read returns the frame that was just drawn and
        // the next begin targets the older buffer.
        swap()
    }

    fun getAspectRatio(): Float {
        return width.toFloat() / height
    }

    fun read(): Texture? {
        return mTargets[0]?.getColorBufferTexture()
    }

    fun setFilter(minFilter: Texture.TextureFilter, magFilter: Texture.TextureFilter) {
        mTargets[0]?.getColorBufferTexture()?.setFilter(minFilter, magFilter)
        mTargets[1]?.getColorBufferTexture()?.setFilter(minFilter, magFilter)
    }
}
