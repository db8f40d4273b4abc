package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.oplus.systemui.bridge.shortlived.storage.IStorage

/**
 * 执行 retry plan：由 [RetryAction] post 到 retryBinderWorker 后调用 [ConnectRecordHelper.executeRetryPlan]。
 */
internal class ExecuteRetryPlanAction(
    private val store: IStorage,
    private val plan: ConnectRecordHelper.RetryPlan
): () -> Unit {
    override fun invoke() {
        // Unlike the other actions, exceptions are not caught here.
        ConnectRecordHelper.executeRetryPlan(store, plan)
    }
}
