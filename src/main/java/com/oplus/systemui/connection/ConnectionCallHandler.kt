package com.oplus.systemui.connection

import android.os.Bundle

/**
 * 服务端调用处理器。
 *
 */
interface ConnectionCallHandler {
    /**
     * 服务端调用处理入口。
     *
     * @param serverCallContext 服务端上下文。
     * @return 回传给调用方的业务数据。
     */
    fun onCall(serverCallContext: ServerCallContext): Bundle?
}
