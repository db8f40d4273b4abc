package com.oplus.systemui.connection

import android.net.Uri
import android.os.Bundle

/**
 * 客户端调用上下文。
 */
data class ClientCallContext(
    val uri: Uri,
    val method: String,
    val arg: String?,
    val extras: Bundle?,
)
