/*
 * Two string constants: one names the success flag of that reply and the other its config entry.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

/**
 * Keys of the Bundle that the server answers bindServerIfNeed with.
 */
object ServerConnectExtras {
    const val BIND_SERVER_IF_NEED_SUCCESS = "bindServerIfNeedSuccess"
    const val BIND_SERVER_IF_NEED_CONFIG = "bindServerIfNeedConfig"
}
