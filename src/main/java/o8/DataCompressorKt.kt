/*
 * Lets a byte array call decompress directly, passing itself to utils.DataCompressor.
 */
package o8

fun ByteArray.decompress(): ByteArray = utils.DataCompressor.decompress(this)
