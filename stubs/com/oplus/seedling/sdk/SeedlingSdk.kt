// Stands in for the seedling card SDK's entry point, whose engine the system's seedling plugin
// provides and brings up asynchronously. It keeps the engine type and context given at init and one manager per entrance.
package com.oplus.seedling.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.oplus.seedling.sdk.callback.InitCallback
import com.oplus.seedling.sdk.decision.PluginServiceDecision
import com.oplus.seedling.sdk.entity.EngineType
import com.oplus.seedling.sdk.manager.ISeedlingManager
import com.oplus.seedling.sdk.manager.SeedlingManager

object SeedlingSdk {
    var entrancePkgName: String? = null
        private set
    var engineType: EngineType? = null
        private set
    private val managers = HashMap<Int, SeedlingManager>()
    private val decisions = HashMap<Int, PluginServiceDecision>()

    /** The engine comes up after init returns: the callback hears it on the main thread. */
    fun init(context: Context, engineType: EngineType, callback: InitCallback) {
        entrancePkgName = context.packageName
        this.engineType = engineType
        Handler(Looper.getMainLooper()).post { callback.onSuccess() }
    }

    /** Drops the managers and the engine: the SDK must be inited again. */
    fun release() {
        engineType = null
        synchronized(managers) {
            managers.clear()
            decisions.clear()
        }
    }

    fun quit() = release()

    /** Whether a card that already shows should stop refreshing while data is missing; the host sets it. */
    var interruptCreatingCard = false

    fun shouldInterruptCreatingCard(): Boolean = interruptCreatingCard

    fun notifyInterruptLoadingCard(interrupt: Boolean) {
        interruptCreatingCard = interrupt
    }

    /** Null until init has run. */
    fun gainSeedlingManager(entranceType: Int): ISeedlingManager? =
        if (engineType == null) null else synchronized(managers) { managers.getOrPut(entranceType) { SeedlingManager() } }

    /** The plugin's service decision for the entrance; null until init has run. */
    fun gainServiceDecision(entranceType: Int): PluginServiceDecision? =
        if (engineType == null) null else synchronized(managers) { decisions.getOrPut(entranceType) { PluginServiceDecision(entranceType) } }
}
