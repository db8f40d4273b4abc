// Stands in for the seedling card SDK's plugin update observer.
package com.oplus.seedling.sdk.seedling

interface IPluginUpdateObserver {
    fun onPluginCheckUpdateResult(previousResult: Int, updateResult: Int, failedCode: Int, version: Long) {}
    fun onPluginCheckUpdateResult(status: Int, pluginType: Int) {}
}
