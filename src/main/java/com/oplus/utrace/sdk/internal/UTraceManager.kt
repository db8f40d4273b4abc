/*
 * Declares file-private constants: an agent service class name, a metadata key, a log tag, a
 * timestamp pattern, a cache size and several Long timing values.
 */
package com.oplus.utrace.sdk.internal

private const val AGENT_SERVICENAME = "com.oplus.utrace.core.UTraceService"
private const val BIND_TIMEOUT = 10000L
private const val CACHE_SIZE: Int = 20
private const val FLUSH_DELAY = 100L
private const val META_SEND_DBS = "com.oplus.utrace.core.senddbs"
private const val RANDOM_WINDOW_DELAY = 3000L
private const val TAG = "UTrace.Sdk.Manager"
private const val TIMESTAMP_FORMAT = "yyyy_MM_dd_HH_mm"
