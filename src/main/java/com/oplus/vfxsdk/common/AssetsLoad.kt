/*
 * Reads files from the app's assets as bitmaps or byte buffers and compresses bitmaps into ETC1
 * textures. The file-name ETC1 overload chains loadBitmap into the bitmap overload. loadBitmap
 * wraps IO failures in a new IOException and throws it, while readAssetToByteBuffer logs any
 * failure and returns null.
 */
package com.oplus.vfxsdk.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.ETC1Util
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel

class AssetsLoad {
    companion object {
        @Throws(IOException::class)
        fun loadBitmap(context: Context, fileName: String): Bitmap? {
            try {
                val ims = context.assets.open(fileName)
                val bitmap = BitmapFactory.decodeStream(ims)
                ims.close()
                return bitmap
            } catch (e: IOException) {
                // The original IOException becomes the cause of the new one.
                throw IOException(e)
            }
        }

        fun loadETC1Texture(context: Context, bitmap: Bitmap): ETC1Util.ETC1Texture? {
            val width = bitmap.width
            val height = bitmap.height
            // Each pixel becomes three RGB bytes and alpha is dropped; a 4x2 bitmap gives 8 pixels
            // and 24 bytes.
            val size = width * height
            val pixels = IntArray(size)
            val data = ByteArray(size * 3)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            for (i in 0 until size) {
                // An ARGB int such as 0xFF336699 yields the bytes 0x33, 0x66 and 0x99 for red,
                // green and blue.
                data[i * 3] = (pixels[i] shr 16 and 0xff).toByte()
                data[i * 3 + 1] = (pixels[i] shr 8 and 0xff).toByte()
                data[i * 3 + 2] = (pixels[i] and 0xff).toByte()
            }
            val rawBuffer = ByteBuffer.allocateDirect(data.size).order(ByteOrder.nativeOrder())
            // The position is reset to 0 so the encoder reads from the first byte.
            rawBuffer.put(data).position(0)
            // Encode this pixel data into ETC1 compressed format
            return ETC1Util.compressTexture(rawBuffer, width, height, 3, 3 * width)
        }

        fun readAssetToByteBuffer(context: Context, assetFileName: String): ByteBuffer? {
            val assets = context.assets
            try {
                val inputStream: InputStream = assets.open(assetFileName)
                val channel: ReadableByteChannel = Channels.newChannel(inputStream)
                // The buffer is sized from available() and filled by a single read.
                val byteBuffer: ByteBuffer = ByteBuffer.allocateDirect(inputStream.available())
                channel.read(byteBuffer)
                // Flipping sets the limit to the bytes read and the position back to 0 for the
                // caller.
                byteBuffer.flip()
                channel.close()
                inputStream.close()
                return byteBuffer
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        @Throws(IOException::class)
        fun loadETC1Texture(context: Context, fileName: String): ETC1Util.ETC1Texture? {
            val bitmap = loadBitmap(context, fileName)
            // BitmapFactory returns null when decoding fails, so a null bitmap here throws
            // NullPointerException rather than producing a null result.
            return loadETC1Texture(context, bitmap!!)
        }
    }
}
