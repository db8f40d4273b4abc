// Stands in for the cloud-config SDK's kit mode (outside code): kit mode asks a config kit service
// of the phone maker, which is outside and never bound here, so kit mode is never used.
package com.heytap.nearx.tangramconfig.strategy

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.kit.DataCallback

class KitHelper(private val cloudConfig: TangramConfigCtrl, private val dirConfig: DirConfig) {
    fun init() {}

    fun canUseKitMode() = false

    /** With no kit there is no news of the product: nothing is passed back. */
    fun notifyProductUpdated(version: Int, callback: DataCallback<String>) = callback.callback(null)
}
