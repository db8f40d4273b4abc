/*
 * Lazily builds a string for one protocol method by passing the store and that method's name to
 * buildDroppedPayloadForMethod; nothing is computed until invoke.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.oplus.systemui.bridge.shortlived.storage.IStorage
import com.oplus.systemui.connection.protocol.business.v1.BusinessProtocolV1

internal class DroppedPayloadSnapshotAction(
    private val store: IStorage,
    private val method: BusinessProtocolV1.Method
): () -> String {
    override fun invoke(): String = ConnectRecordHelper.buildDroppedPayloadForMethod(store, method.method)
}
