/*
 * Adapts the card service proxy and converters for the data channel. Typealiases and extension
 * functions forward to the manager's own calls, filling in the UIDataProto type and empty
 * callbacks, so channel code passes fewer arguments. UriUtils scans card data text for content
 * uris and takes a persistent read grant on each one.
 */
package garsatia.internal.datachannel

import android.content.Context
import android.content.Intent
import android.net.Uri
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Entrance
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.manager.ServiceManagerProxy
import garsatia.app.manager.model.getLifecycleTrackProcessCode
import garsatia.app.manager.util.CardScope
import garsatia.app.manager.util.toCardActionProto
import garsatia.app.manager.util.toUiData
import garsatia.app.nano.UIDataProto
import logging.PantanalLogger
import org.json.JSONObject

// The data channel's scope, action and proxy calls under the names this package's callers use.
internal typealias ChannelScope = CardScope
internal typealias CardAction = garsatia.app.manager.model.CardAction

/**
 * Forwards to getLifecycleTrackProcessCode with this action.
 */
internal fun CardAction.trackCodeBy(): Int = getLifecycleTrackProcessCode(this)

internal object UIDataConverter {
    /** The card service's sync request for an action that no card sent (cardType and cardId -1). */
    fun convertToSyn(action: CardAction, cardType: Int, cardId: Int, hostId: Int, cardViewInfo: CardViewInfo?, requestKey: String) =
        action.toCardActionProto(cardType, cardId, hostId, cardViewInfo, requestKey)

    // Passes the proto on unchanged; the converted data reaches the caller through cb.
    fun convert(uiData: UIDataProto, entrance: Entrance, cardType: Int, shouldParseSeedlingUIData: Boolean, cb: (GarsatiaUIData) -> Unit) =
        uiData.toUiData(entrance, cardType, shouldParseSeedlingUIData, cb)
}

/**
 * Fixes the data type to UIDataProto and falls back to this proxy when fromClient is null.
 */
internal suspend fun ServiceManagerProxy.observeWithCallbackId(
    callbackId: String, cb: (UIDataProto) -> Unit, params: JSONObject?, cardViewInfo: CardViewInfo,
    fromClient: ServiceManagerProxy?, cardUniqueKey: String,
) = observeWithCallbackId(callbackId, UIDataProto::class.java, cb, params, cardViewInfo, fromClient ?: this, cardUniqueKey)

// The proxy finds a channel's callback by its id, so these pass no callback of their own.
internal suspend fun ServiceManagerProxy.unObserveWithCallbackId(callbackId: String, cardViewInfo: CardViewInfo, cardUniqueKey: String) =
    unObserveWithCallbackId<UIDataProto>(callbackId, {}, cardViewInfo, cardUniqueKey)

/**
 * Like unObserveWithCallbackId, but through the proxy's stop call, with the empty callback in
 * third position.
 */
internal suspend fun ServiceManagerProxy.stopObserveWithCallbackId(callbackId: String, cardViewInfo: CardViewInfo, cardUniqueKey: String) =
    stopObserveWithCallbackId<UIDataProto>(callbackId, cardViewInfo, {}, cardUniqueKey)

internal suspend fun ServiceManagerProxy.requestCardAction(action: CardAction, cardViewInfo: CardViewInfo, cardUniqueKeyWithSubKey: String, startTime: Long) {
    // Logs how long the action waited since startTime before sending. For example, startTime 1000
    // and a current time of 1250 logs 250 ms.
    PantanalLogger.v("ServiceManagerProxy", "$cardUniqueKeyWithSubKey,requestCardAction after ${System.currentTimeMillis() - startTime} ms")
    sendMessageToCardServer(action, cardViewInfo, cardUniqueKeyWithSubKey)
}

/**
 * Every proxy returns the same UriUtils object.
 */
internal val ServiceManagerProxy.uriUtils: UriUtils get() = UriUtils

/** Takes the read permission of each content uri a card's data names, so its images stay readable. */
internal object UriUtils {
    private val CONTENT_URI = Regex("content://[^\\s\"'\\\\]+")

    fun takeUriPermissionIfNeed(context: Context?, data: String, cardTag: String) {
        // Without a context, no permission is taken.
        context ?: return
        CONTENT_URI.findAll(data).forEach {
            // Each uri is tried on its own. A failure, such as the SecurityException thrown when
            // no persistable grant was offered, is logged and the rest still run. A uri listed
            // twice is taken twice.
            runCatching {
                context.contentResolver.takePersistableUriPermission(Uri.parse(it.value), Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }.onFailure { e -> PantanalLogger.w("UriUtils", "$cardTag,takeUriPermission ${it.value} failed: ${e.message}") }
        }
    }
}
