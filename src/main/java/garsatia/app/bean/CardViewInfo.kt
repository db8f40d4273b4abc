/*
 * Carries one card's creation request through the SDK: the constructor values fix the card's
 * identity, and the mutable properties collect settings and state filled in later. As a data
 * class, equals, hashCode, copy and toString use only the constructor values. copy reruns every
 * initializer, so cardBlurHandler, instantUri and sizeCode start over from the new arguments and
 * the other mutable properties return to their defaults. Because entrance is a var, reassigning it
 * changes equals and hashCode of an instance already held in a hash set or map.
 */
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
    /** The instant card's quick app uri; a load with new UI data replaces it. */
    var instantUri: String = url
    /** Whether the instant engine leaves the card's visibility to the host's show and hide calls. */
    var changeVisibilityManually: Boolean = false

    /** The card's provider app and component, set from its config; the super channel needs both. */
    var componentName: String? = null
    var packageName: String? = null
    var supportSuperChannel: Boolean = false
    var isSupportMultiInstance: Boolean = false
    var serviceInstanceId: String = ""

    /** The seedling card's service as the recommend list gave it; null for a card not recommended. */
    var serviceInfo: com.garsatia.server.content.recommendlist.ServiceInfo? = null
    var isRecommend: Boolean = false
    var isDragging: Boolean = false
    var isLocalCard: Boolean = false
    var isAbnormal: Boolean = false
    var isEntranceTriggerCardClick: Boolean = false
    var allowReceiveUIDataBackground: Boolean = false
    var allowUIBackground: Boolean = false
    var enableQueryUpkPathForEngine: Boolean = false
    /** Seconds a loaded card waits for its data before it reports a partial success; <= 0 waits not. */
    var waitCardDataTimeOut: Long = 0L
    /** The card's own load timeout in ms; -1 takes the configuration's. */
    var loadCardTimeOut: Int = -1
    var initData: String = ""
    var timestamp: Long = 0L
    /**
     * Starts at size but, unlike size, can be reassigned, after which the two differ.
     */
    var sizeCode: Int = size
    var sizeList: List<Int> = emptyList()
    var extraData: android.util.ArrayMap<String, Any?>? = null
    var extraDataToEngine: String? = null
    var extraDataToEngineList: List<String>? = null
    var cardUiData: String? = null
    var cardLaunchInterceptor: garsatia.app.CardLaunchInterceptor? = null

    /** The intent trace each data delivery chains from. */
    var uTraceIntentContext: UTraceContext? = null
    /**
     * Made once per instance with a key from generateUniqueCardKey; a copy builds its own.
     */
    internal val cardLoadEvent = LoadEvent(generateUniqueCardKey())
    /**
     * A ConcurrentHashMap lets threads read and set contexts at once; setting a key again replaces
     * its context, and the map accepts no nulls.
     */
    private val uTraceCodeContexts = java.util.concurrent.ConcurrentHashMap<String, UTraceContext>()

    /**
     * Null for a key that was never set.
     */
    fun getUTraceCodeContext(key: String): UTraceContext? = uTraceCodeContexts[key]

    fun setUTraceCodeContext(key: String, context: UTraceContext) {
        uTraceCodeContexts[key] = context
    }
}
