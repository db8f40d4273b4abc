/*
 * Decides whether to start a retry round and hands the calls to the retry binder worker. Guards
 * run in order: storage present, retry enabled, minimum gap since the last kick, then a non-empty
 * plan. Only after all of them pass is the kick time stamped and ExecuteRetryPlanAction posted.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import android.os.SystemClock

internal object RetryAction: () -> Unit {
    override fun invoke() {
        try {
            val store = ConnectRecordHelper.storage
            if (store == null) {
                ConnectRecordHelper.logD("retry.skip.notInit")
                return
            }
            if (ConnectRecordHelper.isRetryDisabled()) {
                // retry 关闭 → 清所有 pending 并返回
                ConnectRecordHelper.clearAllPendingRecordsInternal(store, "retry.disabled")
                return
            }
            // 最小间隔
            val minGapMs = if (ConnectRecordHelper.minRetryIntervalMsOverride >= 0) ConnectRecordHelper.minRetryIntervalMsOverride else 1000L
            if (minGapMs > 0) {
                val now = SystemClock.elapsedRealtime()
                val last = ConnectRecordHelper.lastRetryKickElapsedMs
                // Example: with last=5000, now=5600 and a 1000 ms gap, 600 < 1000 so this round is
                // skipped; last=0 means there has been no kick yet.
                if (last != 0L && now - last < minGapMs) {
                    ConnectRecordHelper.logD("retry.skip.tooSoon elapsedSinceLastMs=${now - last} minGapMs=$minGapMs")
                    return
                }
            }
            val plan = ConnectRecordHelper.buildRetryPlan(store)
            if (plan.isEmpty) {
                ConnectRecordHelper.logD("retry.plan.empty, no pending records")
                return
            }
            // Stamped only when a plan is actually posted, so skips and empty plans don't delay
            // the next kick.
            ConnectRecordHelper.lastRetryKickElapsedMs = SystemClock.elapsedRealtime()
            // plan 构建完后，实际调用交给 retryBinderWorker 执行
            val workerThread = ConnectRecordHelper.retryBinderWorker
            workerThread.post(ExecuteRetryPlanAction(store, plan))
        } catch (t: Throwable) {
            ConnectRecordHelper.logW("retry.plan.err", t)
        }
    }

}
