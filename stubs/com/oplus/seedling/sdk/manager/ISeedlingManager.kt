// Stands in for the seedling card SDK's manager: it starts seedlings and, in place of the system
// service, hands the data posted for a service id to the seedlings started for it.
package com.oplus.seedling.sdk.manager

import android.content.Context
import android.view.View
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import com.oplus.seedling.sdk.seedling.SeedlingUIData

interface ISeedlingManager {
    fun startSeedling(context: Context, intent: SeedlingIntent, callback: SeedlingCallback)
    fun postData(id: String, data: SeedlingUIData)
}

class SeedlingManager : ISeedlingManager {
    private val started = ArrayList<Pair<Seedling, SeedlingCallback>>()

    override fun startSeedling(context: Context, intent: SeedlingIntent, callback: SeedlingCallback) {
        val seedling = Seedling(context, intent)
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
}
