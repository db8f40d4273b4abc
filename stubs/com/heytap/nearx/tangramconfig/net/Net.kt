// Stands in for the cloud-config SDK's network hooks (outside code; the config server is outside).
package com.heytap.nearx.tangramconfig.net

/** The client requests go through; none is made, the server being outside. */
interface ICloudHttpClient {
    companion object {
        val DEFAULT = object : ICloudHttpClient {}
    }
}

/** Tells whether a network can be used; a host that says nothing gives none. */
fun interface INetworkCallback {
    fun isNetworkAvailable(): Boolean

    companion object {
        val DEFAULT = INetworkCallback { false }
    }
}
