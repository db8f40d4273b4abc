/*
 * Wraps a HardwareBuffer as a texture source that native code uploads into the bound texture. It
 * always reports itself prepared, reads its size live from the buffer, and has no Bitmap path.
 */
package com.oplus.glcomponent.gl.texture.texturedata

import android.graphics.Bitmap
import android.hardware.HardwareBuffer
import com.oplus.glcomponent.utils.Debugger

class HwBufferTextureData(private val hwBuffer: HardwareBuffer) : TextureData {

    override fun getType(): TextureData.TextureDataType {
        return TextureData.TextureDataType.CUSTOM
    }

    override fun isPrepared(): Boolean {
        return true
    }

    override fun prepare() {
    }

    override val width: Int
        get() = hwBuffer.width

    override val height: Int
        get() = hwBuffer.height

    override fun consumeBitmap(): Bitmap? {
        return null
    }

    override fun disposeBitmap(): Boolean {
        return false
    }

    override fun consumeCustomData(target: Int) {
        // A false result from the native upload becomes an exception that carries the current GL
        // error text.
        if(!nativeTexImage2D(hwBuffer)) {
            throw RuntimeException("tex image data error: " + Debugger.checkGlError())
        }
    }

    override fun dispose() {
        // Checking isClosed avoids closing the buffer twice. The native cleanup runs afterwards in
        // either case.
        if(!hwBuffer.isClosed) {
            hwBuffer.close()
        }
        nativeDispose()
    }

    override fun useMipMaps(): Boolean {
        return false
    }


    private external fun nativeTexImage2D(hardwareBuffer: HardwareBuffer): Boolean
    private external fun nativeDispose()
}
