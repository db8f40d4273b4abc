package com.oplus.channel.server

/**
 * How the server reaches one client: its package, the authority of its provider, its service,
 * and aliveType, which picks the puller (see PullerFactory).
 */
data class ClientConfig(
    val clientPackage: String,
    val providerAuthority: String,
    val serviceName: String,
    val aliveType: Int,
    val needNotify: Boolean = true,
    val isHost: Boolean = false,
    val isLite: Boolean = false
)
