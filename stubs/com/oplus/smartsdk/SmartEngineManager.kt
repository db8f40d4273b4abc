// Stand-in for the smart card engine SDK's manager. The real one binds to the engine app and hands
// out its view API once connected; no engine app exists here, so the API is only handed out after
// one is attached with setSmartApi.
package com.oplus.smartsdk

import android.content.Context

class SmartEngineManager(private val hostContext: Context) {
    private var smartApi: ISmartViewApi? = null

    fun setSmartApi(api: ISmartViewApi?) {
        smartApi = api
    }

    fun getSmartApi(callback: (ISmartViewApi) -> Unit) {
        smartApi?.let(callback)
    }

    fun getHostContext(): Context = hostContext
}
