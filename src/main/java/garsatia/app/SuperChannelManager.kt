/*
 * Turns card data pushed over a super channel into UIDataProto messages and manages who receives
 * them. observeBySuperChannel stores one callback per observerKey in a shared map, waits, and only
 * then asks a client proxy to start observing. unObserveBySuperChannel removes that entry and
 * tells the proxy to stop. Each pushed payload goes through jsonToPB, which reads JSON fields and
 * inflates the data when it is flagged as compressed. The map links the two calls: an observe
 * whose entry is removed or replaced during the wait is never forwarded.
 */
package garsatia.app

import android.util.Base64
import com.google.protobuf.nano.MessageNano
import java.io.ByteArrayOutputStream
import java.util.zip.DataFormatException
import java.util.zip.Inflater
import kotlinx.coroutines.delay
import m8.GarsatiaLogger
import o8.TraceUtil
import org.json.JSONObject
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.SuperChannelInfo
import garsatia.app.nano.UIDataProto

internal object SuperChannelManager {

    /**
     * Chunk size for each inflate call and the starting capacity of the output buffer; larger
     * payloads just take more loop turns.
     */
    private const val DECOMPRESS_SIZE = 1024

    private const val TAG = "SuperChannelManager"
    private const val TAG_COMPRESS = "compress"
    private const val TAG_CARD_DATA = "data"
    private const val TAG_WIDGET_CODE = "cardId"
    private const val TAG_FORCE_CHANGE = "forceChangeCardUI"
    private const val OBSERVE = "observe:"
    private const val DELAY_OBSERVE_TIME = 200L

    private const val KEY_SUPPORT_SUPER_CHANNEL = "supportSuperChannel"

    /**
     * Holds one callback per observerKey, so a repeated observe with the same key overwrites the
     * earlier callback. The earlier call then fails its identity check after the delay, and
     * unObserve only ever receives the latest callback.
     */
    private val superChannelObserveMap = mutableMapOf<String, (byte: ByteArray) -> Unit>()

    /**
     * Base64-decodes the input (no padding), then zlib-inflates it in DECOMPRESS_SIZE chunks until
     * the stream reports finished. The result is decoded with the platform default charset, and
     * inflate errors are logged and return null.
     */
    private fun decompressData(srcData: String): String? {
        GarsatiaLogger.i(TAG, "+ deCompress src size is ${srcData.length}")
        val input = Base64.decode(srcData, Base64.NO_PADDING)
        val decompressor = Inflater().also {
            it.setInput(input)
        }
        val tmp = ByteArray(DECOMPRESS_SIZE)
        val bos = ByteArrayOutputStream(DECOMPRESS_SIZE)
        try {
            while (!decompressor.finished()) {
                val size = decompressor.inflate(tmp)
                // A zero-byte inflate while more input or a dictionary is needed means the stream
                // is truncated; finished() would never turn true, so the loop would spin forever
                // without this throw.
                if (size == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
                    throw DataFormatException("incomplete compressed data")
                }
                bos.write(tmp, 0, size)
            }
            decompressor.end()
            return bos.toString()
        } catch (t: Throwable) {
            GarsatiaLogger.i(TAG, "deCompress has error: ${t.message}")
        }
        return null
    }

    /**
     * Missing keys fall back to the org.json defaults. For example, {"cardId":5,"data":"abc"} has
     * no compress flag, so optInt gives 0 and data stays raw. The result has cardId 5, the bytes
     * of "abc" and forceChangeCardUI false.
     */
    fun jsonToPB(params: ByteArray): UIDataProto {
        val jsonObj = JSONObject(String(params))
        val uiDataProto = UIDataProto()
        var data: String? = jsonObj.optString(TAG_CARD_DATA)
        val compress = jsonObj.optInt(TAG_COMPRESS)
        if (compress == 1) {
            // optString returns a non-null String, so the assertion does not throw here; only
            // compress == 1 triggers inflating.
            data = decompressData(data!!)
        }
        uiDataProto.cardId = jsonObj.optInt(TAG_WIDGET_CODE)
        uiDataProto.data = data?.toByteArray()
        uiDataProto.forceChangeCardUI =
            jsonObj.optBoolean(TAG_FORCE_CHANGE)
        GarsatiaLogger.i(
            TAG,
            "get UIDataProto. params size:  ${params.size}" +
                "  data size is: ${uiDataProto.data.size}"
        )
        return uiDataProto
    }

    suspend fun <T : MessageNano> observeBySuperChannel(
        callbackId: String,
        observerKey: String,
        cb: (T) -> Unit,
        superChannelInfo: SuperChannelInfo,
        cardUniqueKey: String
    ) {
        val cardViewInfo = superChannelInfo.cardViewInfo
        // Nothing is stored in the map on this path, so a later unObserve for this key only logs a
        // miss.
        if (!cardViewInfo.supportSuperChannel) {
            GarsatiaLogger.i(
                TAG,
                "$cardUniqueKey,observeBySuperChannel, not support super channel."
            )
            return
        }
        val serverBusiness = superChannelInfo.serverBusiness
        if (serverBusiness != null) {
            SuperChannelProxyManager.setServerBusiness(serverBusiness)
        }
        superChannelInfo.jsonObject?.put(
            KEY_SUPPORT_SUPER_CHANNEL, superChannelInfo.cardViewInfo.supportSuperChannel
        )
        // Runs for every push from the proxy. The cast to T is unchecked because T is erased, so a
        // type mismatch surfaces inside cb, where this catch still logs it instead of letting it
        // reach the proxy.
        val superChannelCallbackCb = fun(bytes: ByteArray) {
            GarsatiaLogger.v(
                TAG,
                "$cardUniqueKey,observeBySuperChannel,new data come by super channel," +
                    "step1,byte size =${bytes.size},  observerKey = $observerKey refresh data"
            )
            try {
                val pbData = jsonToPB(bytes)
                GarsatiaLogger.i(
                    TAG, "$cardUniqueKey,transform json to proto data", false, pbData.toString()
                )
                cb.invoke(pbData as T)
            } catch (e: Throwable) {
                GarsatiaLogger.i(
                    TAG, "$cardUniqueKey,super channel invoke callback error: $e" +
                        "   observerKey:  $observerKey"
                )
            }
        }

        superChannelObserveMap[observerKey] = superChannelCallbackCb

        val entranceType = superChannelInfo.cardViewInfo.entrance.entranceType
        val clientProxyName = SuperChannelProxyManager.getClientProxyName(
            superChannelInfo.cardViewInfo.componentName ?: "",
            entranceType
        )
        val clientProxy = SuperChannelProxyManager.getClientProxy(
            clientProxyName, entranceType, superChannelInfo.cardViewInfo
        )
        GarsatiaLogger.v(
            TAG,
            "$cardUniqueKey,super channel send data to support sdk: " +
                " callbackId: $callbackId   cardViewInfo:  ${superChannelInfo.cardViewInfo}  " +
                "has json params:   ${superChannelInfo.jsonObject != null}"
        )
        // Params are serialized before the delay so later changes to the json are not sent
        val paramsBytes = superChannelInfo.jsonObject?.toString()?.toByteArray()
        // The wait happens after the callback is registered in the map, so an unObserve arriving
        // during the delay removes it; the later observe is then skipped.
        delay(DELAY_OBSERVE_TIME)
        // Compares by identity rather than by key presence, so both an unObserve and a newer
        // observe with the same key cancel this pending request.
        if (superChannelObserveMap[observerKey] !== superChannelCallbackCb) {
            return
        }
        superChannelInfo.jsonObject.also {
            GarsatiaLogger.i(
                TAG,
                "$cardUniqueKey,start observe after delay. callbackId: $callbackId,clientProxy = $clientProxy,json params:  $it"
            )
        }
        // When no proxy is found the request is only logged, and the callback stays registered in
        // the map.
        clientProxy?.run {
            TraceUtil.beginSection("panta:sdk:SuperChannelManager.observe $observerKey")
            observe(
                callbackId, paramsBytes,
                superChannelCallbackCb, true, cardUniqueKey
            )
            TraceUtil.endSection()
        } ?: GarsatiaLogger.i(
            TAG,
            "$cardUniqueKey,super channel clientProxy is null:  callbackId: $callbackId" +
                "   cardViewInfo:  ${superChannelInfo.cardViewInfo}    callback:  $superChannelCallbackCb"
        )
    }

    fun unObserveBySuperChannel(
        componentName: String,
        observerKey: String,
        entranceType: Int,
        cardViewInfo: CardViewInfo,
        cardUniqueKey: String,
    ) {
        if (!superChannelObserveMap.containsKey(observerKey)) {
            GarsatiaLogger.w(
                TAG,
                "$cardUniqueKey,unObserveBySuperChannel failed,not contains observeKey:$observerKey"
            )
            return
        }
        // The entry is removed before the proxy lookup, so it is gone even when the proxy is null
        // and the early return below is taken.
        val unObserveCallbackCb = superChannelObserveMap.remove(observerKey)
        unObserveCallbackCb?.run {
            GarsatiaLogger.i(
                TAG,
                "$cardUniqueKey,unObserveBySuperChannel:  componentName  $componentName  observerKey  $observerKey" +
                    "  entranceType    $entranceType   callback:  $this"
            )
            val clientProxyName = SuperChannelProxyManager.getClientProxyName(componentName, entranceType)
            val clientProxy = SuperChannelProxyManager.getClientProxy(
                clientProxyName,
                entranceType,
                cardViewInfo
            )
            if (clientProxy == null) {
                GarsatiaLogger.w(
                    TAG,
                    "$cardUniqueKey,unObserveBySuperChannel failed, client proxy is null. " +
                        " componentName  $componentName  observerKey  $observerKey" +
                        "  entranceType    $entranceType   callback:  $this"
                )
                return
            }
            TraceUtil.beginSection("panta:sdk:SuperChannelManager.observe $observerKey")
            // Passes the exact function instance that observe handed to the proxy, so the proxy
            // can match the registration it holds.
            clientProxy.unObserve(this, true)
            TraceUtil.endSection()
            GarsatiaLogger.w(
                TAG,
                "$cardUniqueKey,unObserveBySuperChannel done. componentName  $componentName" +
                    "  entranceType    $entranceType   callback:  $this"
            )
        }
    }
}
