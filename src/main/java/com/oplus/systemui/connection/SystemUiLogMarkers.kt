/*
 * Holds bracketed prefix strings that tag log messages as client, server or version-router output.
 */
package com.oplus.systemui.connection

/**
 * 日志前缀。
 */
object SystemUiLogMarkers {
    const val CLIENT = "[Client] "
    const val SERVER = "[Server] "
    const val VERSION_ROUTER = "[VersionRouter] "
    const val CLIENT_VERSION_ROUTER = "[ClientVersionRouter] "
}
