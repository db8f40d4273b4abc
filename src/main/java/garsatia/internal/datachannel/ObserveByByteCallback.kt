/*
 * Wraps a byte-array callback so that each chunk arriving on the normal channel is logged with its
 * keys and size, then passed on unchanged.
 */
package garsatia.internal.datachannel

import logger.PantanalLogger

internal class ObserveByByteCallback(
    private val cardUniqueKey: String,
    private val observerKey: String,
    private val cb: (data: ByteArray) -> Unit
) : (ByteArray) -> Unit {
    companion object {
        private const val TAG = "ServiceManagerProxy"
    }

    override fun invoke(bs: ByteArray) {
        PantanalLogger.v(
            TAG,
            "$cardUniqueKey,ObserverKey: $observerKey new data come by normal channel ,byte size =${bs.size}"
        )
        cb.invoke(bs)
    }
}
