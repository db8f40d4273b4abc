/*
 * Ignores the method name and returns a new default MethodFailState on every call.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

/** 为尚无记录的 method 创建初始失败状态。 */
internal object MethodFailStateFactory : (String) -> ConnectRecordHelper.MethodFailState {
    override fun invoke(it: String): ConnectRecordHelper.MethodFailState = ConnectRecordHelper.MethodFailState()
}
