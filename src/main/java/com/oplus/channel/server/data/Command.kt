package com.oplus.channel.server.data

/**
 * One command queued for a client. methodType: 0 request, 1 request once, 2 observe,
 * 3 replace observe, 4 stop observe.
 */
data class Command(
    val methodType: Int,
    val callbackId: String,
    val params: ByteArray?,
    val businessTag: Any? = null
)
