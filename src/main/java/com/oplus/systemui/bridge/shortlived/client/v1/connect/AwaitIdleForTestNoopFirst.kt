/*
 * Empty () -> Unit singleton; invoking it does nothing and returns immediately.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

internal object AwaitIdleForTestNoopFirst : () -> Unit {
    override fun invoke() { }
}
