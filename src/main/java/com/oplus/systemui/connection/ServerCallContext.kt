package com.oplus.systemui.connection

import android.content.Context
import android.os.Bundle
import com.oplus.systemui.connection.version.HostAppInfo

/**
 * 服务端调用上下文。
 */
data class ServerCallContext(
    val providerContext: Context?,
    val hostAppInfo: HostAppInfo?,
    val callingUid: Int,
    val method: String,
    val arg: String?,
    val extras: Bundle?,
    val extForReport: MutableMap<String, Any?> = mutableMapOf(),
    val ipcReceivedAtWallClockMs: Long = System.currentTimeMillis(),
)
