package com.oplus.systemui.connection

import android.os.Bundle

/**
 * 通信链路统计上报回调。
 */
interface ConnectionCallReport {
    /**
     * @param serverCallContext 服务端调用上下文。
     * @param result            业务处理结果（失败场景也可能为空）。
     * @param dur               call 内部耗时（毫秒）。
     */
    fun report(serverCallContext: ServerCallContext, result: Bundle?, dur: Long)
}
