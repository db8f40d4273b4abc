/*
 * Compresses and restores byte arrays in gzip format, all in memory.
 */
package utils

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** The card service sends card configs gzip-compressed. */
object DataCompressor {
    /**
     * use closes the gzip stream before toByteArray runs, which writes the gzip trailer; reading
     * the bytes inside use would cut the output short.
     */
    fun compress(data: ByteArray): ByteArray =
        ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(data) } }.toByteArray()

    /**
     * Input that is not in gzip format throws an IOException.
     */
    fun decompress(data: ByteArray): ByteArray = GZIPInputStream(data.inputStream()).use { it.readBytes() }
}
