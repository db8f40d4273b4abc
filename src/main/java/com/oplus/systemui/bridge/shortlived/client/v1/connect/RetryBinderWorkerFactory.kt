/*
 * Creates a new BinderWorker with a fixed name string on every invoke.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

internal object RetryBinderWorkerFactory: () -> ConnectRecordHelper.BinderWorker {
    override fun invoke(): ConnectRecordHelper.BinderWorker = ConnectRecordHelper.BinderWorker("SystemUiShortLived-RetryBinder")
}
