/*
 * Holds the client version together with the host package's name and version, as carried in Bundle
 * extras.
 */
package com.oplus.systemui.connection.version

data class HostAppInfo(
    val clientVersion: ShortLiveVersion,
    val hostPackageName: String,
    val hostVersionCode: Long,
    val hostVersionName: String
)
