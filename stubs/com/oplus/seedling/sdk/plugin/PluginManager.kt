// Stands in for the seedling card SDK's plugin manager, which loads the engine plugin the system
// provides. It keeps whether the plugin was released and whether its manager was quit.
package com.oplus.seedling.sdk.plugin

class PluginManager {
    var isReleased = false
        private set
    var isQuit = false
        private set

    fun release() {
        isReleased = true
    }

    fun quit() {
        isQuit = true
    }

    companion object {
        val sInstance = PluginManager()
    }
}
