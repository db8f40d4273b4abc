/*
 * Turns each received byte array into a UIDataProto and hands it to the callback. It builds an
 * empty message, merges the bytes into it, and casts the result. Any parse or cast failure is
 * logged and swallowed, so the callback only sees messages that parsed.
 */
package garsatia.internal.datachannel

import com.google.protobuf.nano.MessageNano
import logger.PantanalLogger
import garsatia.app.nano.UIDataProto

internal class ObserveWithCallbackIdCallback(
    private val cardUniqueKey: String,
    private val cb: (data: Any) -> Unit,
    private val proxy: ServiceManagerProxy
) : (ByteArray) -> Unit {

    private val clazz: Class<UIDataProto> = UIDataProto::class.java

    companion object {
        private const val TAG = "ServiceManagerProxy"
    }

    override fun invoke(bs: ByteArray) {
        try {
            // Create an empty message reflectively and merge the received bytes into it
            val constructor = clazz.getDeclaredConstructor()
            // This lets the no-argument constructor be invoked even when it is not public.
            constructor.isAccessible = true
            val newInstance = constructor.newInstance()
            val result = MessageNano.mergeFrom(newInstance as MessageNano, bs)
            PantanalLogger.v(
                TAG,
                "$cardUniqueKey, receive data  from UIDateChannel",
                msg = "${result}"
            )
            // This runs inside the try, so an exception thrown by the callback itself is also
            // caught and logged as a parse error.
            cb.invoke(result as UIDataProto)
        } catch (e: Throwable) {
            PantanalLogger.e(
                TAG,
                "$cardUniqueKey,observeWithCallbackId parse data error: ${e.message}"
            )
        }
    }
}
