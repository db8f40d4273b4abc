/*
 * Makes a fresh MethodFailState for each key; the method name is ignored and exists only to fit
 * computeIfAbsent's mapping-function shape.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

internal object NewMethodFailStateFactory : (String) -> ConnectRecordHelper.MethodFailState {
    override fun invoke(methodName: String): ConnectRecordHelper.MethodFailState {
        return ConnectRecordHelper.MethodFailState()
    }
}
