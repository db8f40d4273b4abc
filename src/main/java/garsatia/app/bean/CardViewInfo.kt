package garsatia.app.bean

import android.os.Bundle
import com.oplus.seedling.sdk.CardBlurHandler
import com.oplus.utrace.sdk.UTraceContext

/**
 * What the host tells the SDK about one card it wants made: where it shows (entrance, hostId),
 * which card (type, cardId, serviceId), its category and size code, and for instant cards the
 * url, pixel size, extras and blur handler.
 */
data class CardViewInfo(
    var entrance: Entrance,
    val type: Int,
    val cardId: Int,
    val hostId: Int,
    val cardCategory: CardCategory,
    val size: Int,
    val url: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val serviceId: String = "",
    val isFromUS: Boolean = false,
    val isDragFromAssistant: Boolean = false,
    val instantExtrasGarsatia: Bundle? = null,
    val instantCardBlurHandler: CardBlurHandler? = null
) {
    /** The blur handler the card draws with; a card drops it once it stops blurring. */
    var cardBlurHandler: CardBlurHandler? = instantCardBlurHandler

    /** The card's provider app and component, set from its config; the super channel needs both. */
    var componentName: String? = null
    var packageName: String? = null
    var supportSuperChannel: Boolean = false
    var isSupportMultiInstance: Boolean = false
    var serviceInstanceId: String = ""

    /** The intent trace each data delivery chains from. */
    var uTraceIntentContext: UTraceContext? = null
    internal val cardLoadEvent = LoadEvent()
    private val uTraceCodeContexts = java.util.concurrent.ConcurrentHashMap<String, UTraceContext>()

    fun getUTraceCodeContext(key: String): UTraceContext? = uTraceCodeContexts[key]

    fun setUTraceCodeContext(key: String, context: UTraceContext) {
        uTraceCodeContexts[key] = context
    }
}
