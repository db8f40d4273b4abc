/*
 * All four methods are abstract. Engine results carry the engine type, and a failure adds a code
 * and message; plugin reports carry a status and plugin type.
 */
package dc

import garsatia.app.bean.PantaCardEngineType

/** Told by the card SDK client how its engines and plugins come up. */
interface PantaSdkInitCallBack {
    fun onSuccess(engineType: PantaCardEngineType)
    fun onFailed(engineType: PantaCardEngineType, errorCode: Int, errorMsg: String)
    fun onNewPluginFound(status: Int, pluginType: Int, extraMap: Map<String, Any>?)
    fun onNewSeedlingPluginFound(status: Int, pluginType: Int, pluginVersion: Int, timeMillis: Long)
}
