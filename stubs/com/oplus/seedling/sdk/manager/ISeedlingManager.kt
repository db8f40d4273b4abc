// Stands in for the seedling card SDK's manager: it starts seedlings and, in place of the system
// service, hands the data posted for a service id to the seedlings started for it.
package com.oplus.seedling.sdk.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Bundle
import android.view.View
import com.oplus.seedling.sdk.SeedlingSdk
import com.oplus.seedling.sdk.callback.ParseDataByEngineCallback
import com.oplus.seedling.sdk.callback.StartActivityCallback
import com.oplus.seedling.sdk.entity.EngineType
import com.oplus.seedling.sdk.seedling.IViewStatusListener
import com.oplus.seedling.sdk.seedling.SeedlingCardEngineType
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import com.oplus.seedling.sdk.seedling.SeedlingUIData

interface ISeedlingManager {
    fun startSeedling(context: Context, intent: SeedlingIntent, callback: SeedlingCallback)
    fun postData(id: String, data: SeedlingUIData)
    fun interceptStartActivity(callback: StartActivityCallback)
}

class SeedlingManager : ISeedlingManager {
    private val started = ArrayList<Pair<Seedling, SeedlingCallback>>()
    /** The host's screen of card launches, given to each seedling started afterwards. */
    var startActivityCallback: StartActivityCallback? = null
        private set

    override fun interceptStartActivity(callback: StartActivityCallback) { startActivityCallback = callback }

    /** The engine makes its card's view and calls back on the main thread, as the system's engine does. */
    override fun startSeedling(context: Context, intent: SeedlingIntent, callback: SeedlingCallback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { startSeedling(context, intent, callback) }
            return
        }
        val seedling = Seedling(context, intent)
        startActivityCallback?.let { seedling.interceptStartActivity(it) }
        synchronized(started) { started.add(seedling to callback) }
        callback.onLoadFinished(seedling)
    }

    override fun postData(id: String, data: SeedlingUIData) {
        synchronized(started) { started.filter { it.first.intent.id == id && !it.first.isDestroyed } }
            .forEach { (seedling, callback) -> callback.onReceiveData(seedling, data) }
    }
}

/** A started card: a plain view, and the state the host sets on it. */
class Seedling(context: Context, val intent: SeedlingIntent) : ISeedling {
    private val mView: View = View(context)
    override fun getView(): View = mView
    var isShown = false
        private set
    var isScreenLocked = false
        private set
    var widgetColor = 0
        private set
    var isDestroyed = false
        private set

    override fun onShow() { isShown = true }
    override fun onHide() { isShown = false }
    override fun setScreenLocked(locked: Boolean) { isScreenLocked = locked }
    override fun setWidgetColor(color: Int) { widgetColor = color }
    override fun destroy() { isDestroyed = true }
    override fun getCurrentPageId(): String? = null
    override fun getUpkVersion(): String? = null
    /** The last data the host gave the card. */
    var data: ByteArray? = null
        private set
    override fun updateData(data: ByteArray) { this.data = data }

    override fun getCodeContext(): String = intent.cardUniqueKey
    override fun getServiceId(): String = intent.id
    override fun getTimestamp(): Long = intent.timeStamp
    override fun getCardEngineType(): SeedlingCardEngineType = when (SeedlingSdk.engineType) {
        EngineType.STANDARD -> SeedlingCardEngineType.ENGINE_TYPE_STANDARD
        EngineType.LITE -> SeedlingCardEngineType.ENGINE_TYPE_LITE
        null -> SeedlingCardEngineType.ENGINE_TYPE_UNKNOWN
    }
    override fun getViewBySize(cardSize: Int): View? = if (cardSize in intent.size) mView else null
    override fun getViewListBySize(cardSize: Int): List<View> = listOfNotNull(getViewBySize(cardSize))
    override fun getViewProperty(view: View, key: String): Any? = properties[key]
    override fun setViewStatusListener(view: View, listener: IViewStatusListener?) { viewStatusListener = listener }
    override fun setDynamicConfiguration(view: View, configurations: Bundle) { properties.putAll(configurations.keySet().associateWith { configurations.get(it) }) }
    override fun notifyCanStartAnimation(view: View, canStartAnimation: Boolean) { this.canStartAnimation = canStartAnimation }
    override fun notifyLiteReload() { data?.let { updateData(it) } }
    override fun onTrimMemory(level: Int) { trimMemoryLevel = level }
    /** The stand-in has no card engine to parse with. */
    override fun parseDataByEngine(data: String, callback: ParseDataByEngineCallback) { callback.onFailed(-1, "no seedling engine") }
    /** Hands the click to the host's launch screen, without intents: the stand-in card holds none. */
    override fun performCardClickAction(params: Map<String, Any>?): Boolean = startActivityCallback?.onStartActivity(this, emptyList()) ?: false
    override fun setAODStatus(status: Boolean) { isAod = status }
    override fun setAllowCardRefreshable(refreshable: Boolean) { isRefreshable = refreshable }
    override fun setMaxHeight(view: View, maxHeight: Int) { this.maxHeight = maxHeight }
    override fun setMaxHeight(maxHeight: Int) { this.maxHeight = maxHeight }
    override fun setMaxWidth(view: View, maxWidth: Int) { this.maxWidth = maxWidth }
    override fun setMaxWidth(maxWidth: Int) { this.maxWidth = maxWidth }
    override fun setSecondaryScreenCapsuleDarkMode(isDarkMode: Boolean, isNeedAnimation: Boolean, duration: Int) { isCapsuleDark = isDarkMode }
    override fun setWidgetColor(color: Int, isColorReversed: Boolean) { widgetColor = color }
    override fun interceptStartActivity(callback: StartActivityCallback) { startActivityCallback = callback }

    /** What the host set on the card, as the card keeps it. */
    val properties = HashMap<String, Any?>()
    var viewStatusListener: IViewStatusListener? = null
        private set
    var canStartAnimation = false
        private set
    var trimMemoryLevel = 0
        private set
    var isAod = false
        private set
    var isRefreshable = true
        private set
    var maxHeight = 0
        private set
    var maxWidth = 0
        private set
    var isCapsuleDark = false
        private set
    var startActivityCallback: StartActivityCallback? = null
        private set
}
