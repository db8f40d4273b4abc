/*
 * Keeps a stored queue of failed OnExposureStart and OnClick calls and sends them again in
 * batches. record() updates per-method failure counters for every call; for a failed target call
 * it posts recordInternal to ShortLivedStorageScheduler, which saves a RetryRecord as JSON and
 * adds its id to an ordered pending-id array that maxPendingRecords caps. retry() posts
 * retryInternal, which applies a rate limit and builds a RetryPlan on the scheduler. Building the
 * plan evicts stale, over-count or unusable records and counts each drop. retryBinderWorker then
 * makes the RetryBatchReport IPC calls, and applyRetryResults runs back on the scheduler to
 * remove, update or evict each record. init must run first: until then storage is null and the
 * storage steps return early.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import android.content.Context

import com.oplus.common.log.SearchLog
import com.oplus.systemui.bridge.shortlived.client.v1.ctrl.FrequencyControl
import com.oplus.systemui.bridge.shortlived.storage.IStorage
import com.oplus.systemui.bridge.shortlived.storage.StorgeUtil
import com.oplus.systemui.connection.CallResult
import com.oplus.systemui.connection.ClientCallContext
import com.oplus.systemui.connection.protocol.business.v1.BusinessProtocolV1
import com.oplus.systemui.connection.protocol.business.v1.Retry
import com.oplus.systemui.connection.protocol.business.v1.parcel.PkgIndex
import com.oplus.systemui.connection.protocol.business.v1.parcel.RetryBatchItem
import com.oplus.systemui.log.SystemUiClientLog

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONArray
import org.json.JSONObject

object ConnectRecordHelper {
    private const val TAG = "launcher_sa_client.ConnectRecordHelper"
    private const val RECORD_FLOW = "[Record]"

    /**
     * Name of the single IStorage created in init. Pending ids, records, dropped counters and fail
     * stats all share it, so resetForTest's clear() wipes all of them together.
     */
    private const val STORAGE_NAME = "connect_retry_v1"

    /**
     * Holds a JSON array of pending ids in insertion order, oldest first; applyCap relies on this
     * order when it removes from index 0.
     */
    private const val KEY_PENDING_IDS = "pending_retry_ids"
    private const val KEY_RECORD_PREFIX = "pending_retry_record_"
    /**
     * Followed by an event tag and a reason value, e.g. tag 'c' gives "pending_retry_dropped_c_"
     * plus the reason's value; see droppedKey.
     */
    private const val KEY_DROPPED_PREFIX = "pending_retry_dropped_"

    /**
     * Per-method fail stats are written under these prefixes only for OnExposureStart and OnClick,
     * and restoreMethodFailStatsFromStorage parses the method name back out of them.
     */
    private const val KEY_METHOD_FAIL_COUNT_TOTAL_PREFIX = "method_fail_count_total_"
    private const val KEY_METHOD_LAST_FAIL_REASON_PREFIX = "method_last_fail_reason_"

    private const val DEFAULT_MAX_RETRY_COUNT = 15
    private const val DEFAULT_MAX_KEEP_DAYS = 7
    private const val DEFAULT_MAX_PENDING_RECORDS = 25
    private const val DEFAULT_RETRY_ERROR_INFO_LEVEL = 2
    private const val DEFAULT_MIN_RETRY_INTERVAL_MS = 1000L
    /**
     * executeRetryPlan sends attempts in chunks of this size; 12 pending attempts become three
     * RetryBatchReport calls carrying 5, 5 and 2 items.
     */
    private const val MAX_ITEMS_PER_IPC = 5
    /**
     * One day in ms; with 7 keep days a record is evicted once now - firstFailedAtMs exceeds
     * 604,800,000 ms.
     */
    private const val DAY_MS = 86_400_000L

    /**
     * A record is evicted once its retryCount reaches this value; 0 turns retry off through
     * isRetryDisabled. Volatile because the scheduler writes it while record() reads it on caller
     * threads.
     */
    @Volatile
    internal var retryMaxCount: Int = DEFAULT_MAX_RETRY_COUNT

    @Volatile
    internal var retryMaxDays: Int = DEFAULT_MAX_KEEP_DAYS

    /**
     * 1 yields empty error summaries, 2 yields "Name:message", 3 adds up to five stack frames.
     * applyRetryFrom rejects other values, and errorSummary reads any other value as 2.
     */
    @Volatile
    internal var retryErrorInfoLevel: Int = DEFAULT_RETRY_ERROR_INFO_LEVEL

    /**
     * Upper bound enforced by applyCap; 0 turns retry off and makes applyCap delete every listed
     * record.
     */
    @Volatile
    internal var maxPendingRecords: Int = DEFAULT_MAX_PENDING_RECORDS

    /**
     * A negative value means retryInternal uses DEFAULT_MIN_RETRY_INTERVAL_MS. The setter gets a
     * JVM name so that it does not clash with the explicit setMinRetryIntervalMsOverride function,
     * which has the same JVM signature.
     */
    @Volatile
    @set:JvmName("assignMinRetryIntervalMsOverride")
    internal var minRetryIntervalMsOverride: Long = -1L

    /**
     * Holds System.currentTimeMillis() from the last retryInternal that passed the rate limit;
     * resetForTestInternal sets it back to 0.
     */
    @Volatile
    internal var lastRetryKickElapsedMs: Long = 0L

    /**
     * Guards init with compareAndSet, so only the first call sets the caller and storage; later
     * calls, even with a different RetryCaller, are ignored.
     */
    internal val init = AtomicBoolean(false)
    @Volatile
    internal var storage: IStorage? = null
    @Volatile
    internal var retryCaller: RetryCaller = object : RetryCaller {
        override fun call(callContext: ClientCallContext): CallResult {
            logW("default retryCaller called but need to register a real retryCaller")
            return CallResult.failure(
                callContext,
                IllegalStateException("default retryCaller called but need to register a real retryCaller")
            )
        }
    }

    /**
     * In-memory consecutive failure count and last reason per method name. It fills for any method
     * seen by record() or executeRetryPlan, but only the two target methods are stored.
     */
    internal val methodFailStates = ConcurrentHashMap<String, MethodFailState>()

    /**
     * 重试的跨进程调用在独立 worker 线程执行，与 ShortLivedStorageScheduler 隔离；
     * 结果回写仍通过 ShortLivedStorageScheduler 执行。
     */
    internal val retryBinderWorker: BinderWorker by lazy {
        // Created on first use; the thread itself starts lazily inside BinderWorker.
        BinderWorker(threadName = "launcher_sa_client-RetryWorker")
    }

    /**
     * One pending failed event. id has the form "exposure|requestId|eventBatchId" or
     * "click|requestId|eventBatchId". retryCount together with lastFailedAtMs acts as the
     * generation that applyRetryResults compares before it writes.
     */
    data class RetryRecord(
        val id: String,
        val method: String,
        val requestId: String?,
        val eventBatchId: String,
        val pkgIndexes: List<PkgIndex>,
        val saOpened: Boolean?,
        val eventTimestampMs: Long,
        val jumpDp: Boolean,
        val adLink: String,
        val retryCount: Int,
        val firstFailedAtMs: Long,
        val lastFailedAtMs: Long,
        val lastErrorSummary: String
    ) {
        /**
         * Serializes every field. org.json's put with a null value leaves the key out, so a null
         * requestId or saOpened is absent from the JSON; fromJson turns that absence back into
         * null.
         */
        fun toJson(): JSONObject {
            return JSONObject().apply {
                put(KEY_ID, id)
                put(KEY_METHOD, method)
                put(KEY_REQUEST_ID, requestId)
                put(KEY_EVENT_BATCH_ID, eventBatchId)
                // Stored as a nested array of {pkg, indexBase0} objects, because PkgIndex is a
                // parcel type and is not JSON.
                put(KEY_PKG_INDEXES, JSONArray().apply {
                    pkgIndexes.forEach { pkgIndex ->
                        put(JSONObject().apply {
                            put(KEY_PKG, pkgIndex.pkg)
                            put(KEY_INDEX_BASE0, pkgIndex.indexBase0)
                        })
                    }
                })
                put(KEY_SA_OPENED, saOpened)
                put(KEY_EVENT_TIMESTAMP_MS, eventTimestampMs)
                put(KEY_JUMP_DP, jumpDp)
                put(KEY_AD_LINK, adLink)
                put(KEY_RETRY_COUNT, retryCount)
                put(KEY_FIRST_FAILED_AT_MS, firstFailedAtMs)
                put(KEY_LAST_FAILED_AT_MS, lastFailedAtMs)
                put(KEY_LAST_ERROR_SUMMARY, lastErrorSummary)
            }
        }

        companion object {
            private const val KEY_ID = "id"
            private const val KEY_METHOD = "method"
            private const val KEY_REQUEST_ID = "requestId"
            private const val KEY_EVENT_BATCH_ID = "eventBatchId"
            private const val KEY_PKG_INDEXES = "pkgIndexes"
            private const val KEY_PKG = "pkg"
            private const val KEY_INDEX_BASE0 = "indexBase0"
            private const val KEY_SA_OPENED = "saOpened"
            private const val KEY_EVENT_TIMESTAMP_MS = "eventTimestampMs"
            private const val KEY_JUMP_DP = "jumpDp"
            private const val KEY_AD_LINK = "adLink"
            private const val KEY_RETRY_COUNT = "retryCount"
            private const val KEY_FIRST_FAILED_AT_MS = "firstFailedAtMs"
            private const val KEY_LAST_FAILED_AT_MS = "lastFailedAtMs"
            private const val KEY_LAST_ERROR_SUMMARY = "lastErrorSummary"

            /**
             * Takes the third '|' part of the id when eventBatchId is blank. "click|r1|b1" gives
             * "b1", and "exposure|a|b|c" gives "b". A click id with more than three parts, a wrong
             * prefix or any other method gives "".
             */
            private fun deriveEventBatchIdFromLegacyId(id: String, method: String): String {
                val parts = id.split('|')
                if (method == BusinessProtocolV1.Method.OnExposureStart.method) {
                    return if (parts.size >= 3 && parts[0] == "exposure") parts[2] else ""
                }
                if (method == BusinessProtocolV1.Method.OnClick.method) {
                    return if (parts.size == 3 && parts[0] == "click") parts[2] else ""
                }
                return ""
            }

            /**
             * Returns null when id or method is blank, or when no usable package entry remains.
             * Entries with a blank pkg or a negative indexBase0 (the default is -1 when the key is
             * missing) are skipped, not rejected. Other fields fall back to defaults: jumpDp true,
             * retryCount 0, summary "unknown".
             */
            fun fromJson(json: JSONObject): RetryRecord? {
                val id = json.optString(KEY_ID)
                val method = json.optString(KEY_METHOD)
                if (id.isBlank() || method.isBlank()) return null
                // A missing key and a value that is not an array both reject the record.
                if (!json.has(KEY_PKG_INDEXES)) return null
                val pkgIndexArray = json.optJSONArray(KEY_PKG_INDEXES) ?: return null
                val pkgIndexes = buildList(pkgIndexArray.length()) {
                    for (i in 0 until pkgIndexArray.length()) {
                        val item = pkgIndexArray.optJSONObject(i) ?: continue
                        val pkg = item.optString(KEY_PKG).trim()
                        val indexBase0 = item.optInt(KEY_INDEX_BASE0, -1)
                        if (pkg.isEmpty() || indexBase0 < 0) continue
                        add(
                            PkgIndex(
                                pkg = pkg,
                                indexBase0 = indexBase0
                            )
                        )
                    }
                }
                if (pkgIndexes.isEmpty()) return null
                // A stored eventBatchId that is blank after trimming is rebuilt from the id parts.
                val eventBatchId = json.optString(KEY_EVENT_BATCH_ID).trim()
                    .ifBlank { deriveEventBatchIdFromLegacyId(id, method) }
                val firstFailedAtMs = json.optLong(KEY_FIRST_FAILED_AT_MS, 0L)
                // A missing or non-positive event time uses firstFailedAtMs; a stored 0 with
                // firstFailedAtMs 1000 gives 1000.
                val eventTimestampMs = json.optLong(KEY_EVENT_TIMESTAMP_MS, 0L).takeIf { it > 0L } ?: firstFailedAtMs
                return RetryRecord(
                    id = id,
                    method = method,
                    requestId = json.optString(KEY_REQUEST_ID).ifBlank { null },
                    eventBatchId = eventBatchId,
                    pkgIndexes = pkgIndexes,
                    saOpened = if (json.has(KEY_SA_OPENED)) json.optBoolean(KEY_SA_OPENED) else null,
                    eventTimestampMs = eventTimestampMs,
                    jumpDp = json.optBoolean(KEY_JUMP_DP, true),
                    adLink = json.optString(KEY_AD_LINK, ""),
                    retryCount = json.optInt(KEY_RETRY_COUNT, 0),
                    firstFailedAtMs = firstFailedAtMs,
                    lastFailedAtMs = json.optLong(KEY_LAST_FAILED_AT_MS, 0L),
                    lastErrorSummary = json.optString(KEY_LAST_ERROR_SUMMARY, "unknown")
                )
            }
        }
    }

    /**
     * Built on the scheduler thread and handed whole to the retry worker; isEmpty tells
     * retryInternal to skip dispatch.
     */
    data class RetryPlan(
        val attempts: List<RetryAttempt>
    ) {
        val isEmpty: Boolean get() = attempts.isEmpty()
    }

    /**
     * Pairs the record snapshot read while planning (its generation) with the count it will have
     * after this attempt and the item actually sent.
     */
    data class RetryAttempt(
        val retryRecord: RetryRecord,
        val nextRetryCount: Int,
        val batchItem: RetryBatchItem
    )

    /**
     * All attempts in one chunk share the same retryResult. appliedAtMs becomes the new
     * lastFailedAtMs when the attempt failed.
     */
    data class RetryAppliedResult(
        val attempt: RetryAttempt,
        val retryResult: CallResult?,
        val appliedAtMs: Long
    )

    /**
     * Updated from caller threads and the retry worker, hence the AtomicInteger count and the
     * volatile reason.
     */
    class MethodFailState {
        val countTotal = AtomicInteger(0)
        @Volatile
        var lastFailReason: String = ""
    }

    /**
     * Performs the actual retry IPC call; the instance passed to init replaces the default
     * placeholder.
     */
    fun interface RetryCaller {
        fun call(callContext: ClientCallContext): CallResult
    }

    /**
     * Does nothing for methods other than the two target methods, because they have no event tag.
     */
    internal fun clearDroppedCountsForMethod(
        store: IStorage,
        method: String
    ) {
        val tag = eventTagFromMethod(method) ?: return
        clearDroppedCountsForTag(store, tag)
    }

    /**
     * Reads one counter per DroppedReason under the method's tag and returns "" when they sum to
     * zero or the method has no tag. Otherwise it returns "d=<total>" followed by each non-zero
     * "<reasonValue>=<count>". With counts 2 and 1 for reasons valued A and B the payload is
     * "d=3;A=2|B=1".
     */
    internal fun buildDroppedPayloadForMethod(
        store: IStorage,
        method: String
    ): String {
        val tag = eventTagFromMethod(method) ?: return ""
        val reasons = BusinessProtocolV1.Retry.DroppedReason.entries
        val counts = LongArray(reasons.size) { index ->
            store.getLong(droppedKey(tag = tag, reasonValue = reasons[index].value), 0L)
        }
        val droppedTotal = counts.sum()
        if (droppedTotal <= 0L) return ""
        val payload = buildString(capacity = 48) {
            append("d=")
            append(droppedTotal)
            var firstReason = true
            reasons.forEachIndexed { index, reason ->
                val count = counts[index]
                if (count <= 0L) return@forEachIndexed
                // The first listed reason follows ';' and each later one follows '|', which keeps
                // the total separate from the breakdown.
                append(if (firstReason) ';' else '|')
                firstReason = false
                append(reason.value)
                append('=')
                append(count)
            }
        }
        return payload
    }

    /**
     * Uses the application context so the storage does not hold an Activity. retryCaller is
     * assigned before storage becomes non-null, and storage is what lets the scheduler steps
     * proceed. Restoring goes through a blocking scheduler call, so stats are loaded before init
     * returns.
     */
    fun init(context: Context, retryCaller: RetryCaller) {
        if (!init.compareAndSet(false, true)) return
        this.retryCaller = retryCaller
        storage = StorgeUtil.createStorage(context.applicationContext, STORAGE_NAME)
        restoreMethodFailStatsFromStorage()
        logD("init.done")
    }

    /**
     * 记录一次调用结果：更新失败统计，目标方法的结果交给 scheduler 线程落盘。
     */
    fun record(callResult: CallResult) {
        // Fail stats are updated on the caller's thread for every method; only the two target
        // methods go on to be queued.
        val method = callResult.clientCallContext.method
        val isTargetMethod = isTargetMethod(method)
        updateMethodFailStats(callResult)
        if (SearchLog.isLoggable()) {
            logD(
                "record method=" + method + ", success=" + callResult.success +
                        ", isTargetMethodToRetry=" + isTargetMethod
            )
        }
        if (!isTargetMethod) {
            return
        }
        // When retry is turned off, a failure is not queued at all. A success still goes through,
        // though recordInternal only logs it.
        if (!callResult.success && isRetryDisabled()) {
            logD("record.skip.retryDisabled method=" + method)
            return
        }
        // Storage work is moved to the scheduler, so record() never blocks on disk.
        ShortLivedStorageScheduler.post { recordInternal(callResult) }
    }

    /**
     * Asynchronous; retryInternal may still skip because of the rate limit, an empty plan or
     * missing init.
     */
    fun retry() {
        ShortLivedStorageScheduler.post { retryInternal() }
    }

    /**
     * Blocks until the limits are applied. Any clearing of pending records that follows is posted
     * as a separate scheduler task.
     */
    fun updateRetryPolicyFromServer(retry: Retry) {
        ShortLivedStorageScheduler.call { updateRetryPolicyFromServerInternal(retry) }
    }

    /**
     * At error info level 1 reasons are hidden even if memory still holds one; the value comes
     * from memory, not storage.
     */
    internal fun getLastFailReason(method: BusinessProtocolV1.Method): String {
        if (retryErrorInfoLevel == 1) return ""
        return methodFailStates[method.method]?.lastFailReason.orEmpty()
    }

    /**
     * Counts consecutive failures since the last success, because a success resets countTotal to
     * 0; a method never seen returns 0.
     */
    internal fun getFailCountTotal(method: BusinessProtocolV1.Method): Int {
        return methodFailStates[method.method]?.countTotal?.get() ?: 0
    }

    /**
     * A negative value restores the default interval.
     */
    internal fun setMinRetryIntervalMsOverride(ms: Long) {
        minRetryIntervalMsOverride = ms
    }

    internal fun resetForTest(context: Context) {
        // Runs on the scheduler and blocks until the limits are restored and the whole storage is
        // cleared.
        ShortLivedStorageScheduler.call { resetForTestInternal() }
    }

    internal fun getDroppedPayloadSnapshot(method: BusinessProtocolV1.Method): String {
        // Returns "" before init; otherwise reads the counters on the scheduler so the read is
        // ordered with pending writes.
        val store = storage ?: return ""
        return ShortLivedStorageScheduler.call { buildDroppedPayloadForMethod(store, method.method) }
    }

    internal fun awaitIdleForTest() {
        // An empty call returns only after the tasks queued ahead of it finish; the scheduler is
        // drained first, then the retry worker.
        ShortLivedStorageScheduler.call { }
        retryBinderWorker.call { }
    }

    /**
     * Runs on the scheduler. A success never removes a pending record; a failure is converted and
     * saved, and one that cannot be converted is dropped with a warning.
     */
    internal fun recordInternal(callResult: CallResult) {
        val store = storage ?: run {
            logD("recordInternal.skip.notInit")
            return
        }
        val method = callResult.clientCallContext.method
        val extras = callResult.clientCallContext.extras
        if (callResult.success) {
            if (isTargetMethod(method)) {
                // 上游成功不删除 pending：pending 只在重试成功或策略淘汰时移除，这里仅打日志。
                val requestId = extras?.getString("requestId").orEmpty()
                logD(
                    "record.success.skipPendingRemove " +
                        "method=" + method + " " +
                        "requestId=" + requestId + " " +
                        "reason=upstreamSuccessDoesNotClearPending_onlyRetrySuccessOrPolicyEviction"
                )
            }
            return
        }

        // A null result means the extras lacked a requestId or a valid package index, so nothing
        // is stored.
        val record = toFailureRecord(callResult) ?: return
        writeRecord(store, record)
        logD(
            "record.failure.saved " +
                "id=${record.id} " +
                "requestId=${record.requestId} " +
                "eventBatchId=${record.eventBatchId} " +
                "method=$method"
        )
    }

    /**
     * The "exposure|" and "click|" prefixes are what incrementDroppedCapCountById and
     * deriveEventBatchIdFromLegacyId parse back out.
     */
    private fun buildExposureId(requestId: String, eventBatchId: String): String {
        return "exposure|$requestId|$eventBatchId"
    }

    private fun buildClickId(requestId: String, eventBatchId: String): String {
        return "click|$requestId|$eventBatchId"
    }

    /**
     * Builds a new record with retryCount 0 and both fail times set to now. Each failure gets a
     * fresh UUID eventBatchId, so two failures with the same requestId become two separate
     * records. Methods other than the two targets return null.
     */
    private fun toFailureRecord(callResult: CallResult): RetryRecord? {
        val clientCallContext = callResult.clientCallContext
        val method = clientCallContext.method
        val now = System.currentTimeMillis()
        val summary = errorSummary(callResult.error)
        if (method == BusinessProtocolV1.Method.OnExposureStart.method) {
            val extras = clientCallContext.extras ?: run {
                logW("toFailureRecord skip. OnExposureStart extras==null, record dropped")
                return null
            }
            val requestId = extras.getString("requestId")
            // Trims names, drops blank names and negative indexes, and keeps the first entry per
            // pkg: [(" a ",0), ("a",2), ("",1)] becomes [("a",0)].
            val pkgIndexes = extras.getParcelableArrayList<PkgIndex>("pkgIndexes")
                ?.asSequence()
                ?.map { pkgIndex -> PkgIndex(pkg = pkgIndex.pkg?.trim().orEmpty(), indexBase0 = pkgIndex.indexBase0) }
                ?.filter { pkgIndex -> pkgIndex.pkg.isNotEmpty() && pkgIndex.indexBase0 >= 0 }
                ?.distinctBy { pkgIndex -> pkgIndex.pkg }
                ?.toList()
                ?: emptyList()
            if (requestId.isNullOrBlank() || pkgIndexes.isEmpty()) {
                if (SearchLog.isLoggable()) {
                    logW("toFailureRecord skip. OnExposureStart requestId=$requestId pkgIndexes=$pkgIndexes, record dropped")
                }
                return null
            }
            // A missing "saOpened" reads as false.
            val saOpened = extras.getBoolean("saOpened")
            // A missing or non-positive "evtTime" uses the failure time instead.
            val eventTimestampMs = extras.getLong("evtTime", 0L).takeIf { it > 0L } ?: now
            val eventBatchId = UUID.randomUUID().toString()
            return RetryRecord(
                id = buildExposureId(requestId, eventBatchId),
                method = method,
                requestId = requestId,
                eventBatchId = eventBatchId,
                pkgIndexes = pkgIndexes,
                saOpened = saOpened,
                eventTimestampMs = eventTimestampMs,
                jumpDp = true,
                adLink = "",
                retryCount = 0,
                firstFailedAtMs = now,
                lastFailedAtMs = now,
                lastErrorSummary = summary
            )
        } else if (method == BusinessProtocolV1.Method.OnClick.method) {
            val extras = clientCallContext.extras ?: run {
                logW("toFailureRecord skip. OnClick extras==null, record dropped")
                return null
            }
            val requestId = extras.getString("requestId")
            // A click keeps only the first package index in the list.
            val pkgIndex = extras.getParcelableArrayList<PkgIndex>("pkgIndexes")?.firstOrNull()
            val pkg = pkgIndex?.pkg?.trim()
            val indexBase0 = pkgIndex?.indexBase0 ?: -1
            if (!requestId.isNullOrBlank() && !pkg.isNullOrBlank() && indexBase0 >= 0) {
                val eventTimestampMs = extras.getLong("evtTime", 0L).takeIf { it > 0L } ?: now
                val jumpDp = extras.getBoolean("jumpDp", true)
                val adLink = extras.getString("adLink") ?: ""
                val eventBatchId = UUID.randomUUID().toString()
                return RetryRecord(
                    id = buildClickId(requestId, eventBatchId),
                    method = method,
                    requestId = requestId,
                    eventBatchId = eventBatchId,
                    pkgIndexes = listOf(PkgIndex(pkg = pkg, indexBase0 = indexBase0)),
                    saOpened = null,
                    eventTimestampMs = eventTimestampMs,
                    jumpDp = jumpDp,
                    adLink = adLink,
                    retryCount = 0,
                    firstFailedAtMs = now,
                    lastFailedAtMs = now,
                    lastErrorSummary = summary
                )
            }
            // Reached when the click extras fail validation; control then falls through to return
            // null.
            logW("toFailureRecord skip. OnClick requestId=$requestId pkgIndex=$pkgIndex, record dropped")
        }
        return null
    }

    private fun isTargetMethod(method: String): Boolean {
        return method == BusinessProtocolV1.Method.OnExposureStart.method || method == BusinessProtocolV1.Method.OnClick.method
    }

    /**
     * Applies each field on its own: negative counts and error levels outside 1..3 are ignored and
     * the rest keep their current values. If retry ends up disabled, every pending record and
     * dropped counter is wiped in a posted task; fail stats are kept. A null store skips the wipe.
     */
    internal fun applyRetryFrom(retry: Retry, store: IStorage?) {
        if (retry.maxCount >= 0) {
            retryMaxCount = retry.maxCount
            logD("policy.update.maxRetryCount=" + retry.maxCount)
        } else {
            logD("policy.ignore.invalid.maxRetryCount=" + retry.maxCount)
        }
        if (retry.maxDays >= 0) {
            retryMaxDays = retry.maxDays
            logD("policy.update.maxKeepDays=" + retry.maxDays)
        } else {
            logD("policy.ignore.invalid.maxKeepDays=" + retry.maxDays)
        }
        val errorInfoLevel = retry.errorInfoLevel
        if (isValidErrorInfoLevel(errorInfoLevel)) {
            retryErrorInfoLevel = errorInfoLevel
            logD("policy.update.retryErrorInfoLevel=" + errorInfoLevel)
        } else {
            logD("policy.ignore.invalid.retryErrorInfoLevel=" + errorInfoLevel)
        }
        val newMaxPendingRecords = retry.maxPendingRecords
        var reason: String? = null
        if (newMaxPendingRecords >= 0) {
            maxPendingRecords = newMaxPendingRecords
            logD("policy.update.maxPendingRecords=" + newMaxPendingRecords)
            if (newMaxPendingRecords == 0) {
                reason = "policy.maxPendingRecordsDisabled"
            }
        } else {
            logD("policy.ignore.invalid.maxPendingRecords=" + newMaxPendingRecords)
        }
        // isRetryDisabled reads the current values, so a Retry that changes nothing still triggers
        // the wipe while an earlier update has left retry off.
        if (isRetryDisabled() && reason == null) {
            reason = "policy.retryDisabled"
        }
        if (reason == null || store == null) {
            return
        }
        ShortLivedStorageScheduler.post { clearAllPendingRecordsInternal(store, reason) }
    }

    /**
     * Runs on the scheduler and walks pending ids from oldest to newest. Missing or unreadable
     * records, evicted records and records that cannot form a batch item are removed from both the
     * index and storage. The index is saved only if something was removed, and the dropped
     * payloads are attached at the end.
     */
    internal fun buildRetryPlan(store: IStorage): RetryPlan {
        val now = System.currentTimeMillis()
        val pendingIds = loadPendingIds(store)
        if (pendingIds.isEmpty()) return RetryPlan(emptyList())
        val preparedBatchItems = ArrayList<RetryAttempt>()
        val iterator = pendingIds.iterator()
        var changed = false
        while (iterator.hasNext()) {
            val id = iterator.next()
            // readRecord also returns null for JSON that fails to parse, so such entries are
            // cleaned here.
            val record = readRecord(store, id) ?: run {
                changed = true
                // 为什么：record 缺失仍需移除索引，避免 pending_ids 持续残留。
                iterator.remove()
                // 为什么：record 文件缺失也需要删除，避免残留脏 record。
                store.remove(recordKey(id))
                continue
            }

            // Eviction is checked before sending, so a record past its limits is counted under its
            // DroppedReason and never sent again.
            val evictReason = evictReason(record, now)
            if (evictReason != null) {
                changed = true
                iterator.remove()
                store.remove(recordKey(id))
                incrementDroppedCountByMethod(
                    store = store,
                    method = record.method,
                    reason = evictReason
                )
                continue
            }

            val nextRetryCount = record.retryCount + 1

            // 无法生成 batchItem 的记录直接移出 pending，并计入 dropped 统计。
            val batchItem = record.copy(retryCount = nextRetryCount).toBatchItemForRetry()
            if (batchItem == null) {
                changed = true
                iterator.remove()
                store.remove(recordKey(id))
                incrementDroppedCountByMethod(
                    store = store,
                    method = record.method,
                    reason = BusinessProtocolV1.Retry.DroppedReason.INVALID_METHOD_TO_CREATE_EXTRAS
                )
                continue
            }
            preparedBatchItems += RetryAttempt(
                retryRecord = record,
                nextRetryCount = nextRetryCount,
                batchItem = batchItem
            )
        }
        // Saved before the plan is used, so the removals stick even if the retry IPC never
        // happens.
        if (changed) {
            savePendingIds(store, pendingIds)
        }
        if (preparedBatchItems.isEmpty()) {
            return RetryPlan(preparedBatchItems)
        }

        // Single-element arrays act as mutable flags inside the map lambda, so only the first
        // attempt of each method carries the payload. For [click, exposure, click] with both
        // payloads, attempt 0 gets the click payload, attempt 1 the exposure payload and attempt 2
        // none.
        val attachedDroppedToOnExposure = BooleanArray(1) { false }
        val attachedDroppedToOnClick = BooleanArray(1) { false }
        val droppedPayloadForOnExposureStart =
            buildDroppedPayloadForMethod(store, BusinessProtocolV1.Method.OnExposureStart.method)
                .takeIf { it.isNotBlank() }
        val droppedPayloadForOnClick =
            buildDroppedPayloadForMethod(store, BusinessProtocolV1.Method.OnClick.method)
                .takeIf { it.isNotBlank() }
        // With no dropped counts to report, the attempts are returned unchanged.
        if (droppedPayloadForOnExposureStart == null && droppedPayloadForOnClick == null) {
            return RetryPlan(preparedBatchItems)
        }

        return RetryPlan(
            attempts = preparedBatchItems.map { attempt ->
                val baseBatchItem = attempt.batchItem
                val updatedBatchItem =
                    when {
                        attachedDroppedToOnExposure[0].not()
                            && attempt.retryRecord.method == BusinessProtocolV1.Method.OnExposureStart.method
                            && droppedPayloadForOnExposureStart != null -> {
                            attachedDroppedToOnExposure[0] = true
                            baseBatchItem.copy(droppedPayload = droppedPayloadForOnExposureStart)
                        }

                        attachedDroppedToOnClick[0].not()
                            && attempt.retryRecord.method == BusinessProtocolV1.Method.OnClick.method
                            && droppedPayloadForOnClick != null -> {
                            attachedDroppedToOnClick[0] = true
                            baseBatchItem.copy(droppedPayload = droppedPayloadForOnClick)
                        }

                        else -> baseBatchItem
                    }
                attempt.copy(batchItem = updatedBatchItem)
            }
        )
    }

    /**
     * Each chunk becomes one RetryBatchReport whose batch items, adLinks and jumpDps lists line up
     * by index. Every attempt in a chunk receives that chunk's result. Attempts after a chunk
     * blocked by frequency control get no result, so their records stay as they are until a later
     * round.
     */
    internal fun executeRetryPlan(store: IStorage, plan: RetryPlan) {
        // 为什么：该函数运行在 binder worker 线程，只做“取景 -> 调用 -> 汇总结果”，不做 storage 写入。
        val appliedResults = ArrayList<RetryAppliedResult>(plan.attempts.size)
        for (chunk in plan.attempts.chunked(MAX_ITEMS_PER_IPC)) {
            val batchItems = chunk.map { attempt ->
                attempt.batchItem
            }
            val adLinks = chunk.map { attempt -> attempt.retryRecord.adLink }
            val jumpDps = chunk.map { attempt -> attempt.retryRecord.jumpDp }.toBooleanArray()

            val bundle = ConnectExtrasFactory.Retry.retryBatchReport(ArrayList(batchItems), ArrayList(adLinks), jumpDps)
            val batchMethod = BusinessProtocolV1.Method.RetryBatchReport
            val batchCallClientCallContext = ClientCallContext(
                BusinessProtocolV1.CONTENT_URI,
                batchMethod.method,
                null,
                bundle
            )

            val batchResult = FrequencyControl.checkAndExecute(
                batchMethod,
                false,
                { success },
                { retryCaller.call(batchCallClientCallContext) }
            )

            if (batchResult == null) {
                // 为什么：同一轮 executeRetryPlan 若 chunk 被频控拦截，直接终止该轮外发，等待下一轮重试窗口。
                logD("retryBatchReport.skip.byFreqControl chunkSize=${chunk.size}")
                break
            }

            // The batch result feeds fail stats under the RetryBatchReport method name; being
            // outside the target methods, it stays in memory only.
            updateMethodFailStats(batchResult)
            val appliedAtMs = System.currentTimeMillis()
            chunk.forEach { attempt -> appliedResults += RetryAppliedResult(attempt, batchResult, appliedAtMs) }
        }

        // Posted even when the list is empty; applyRetryResults then returns at once.
        ShortLivedStorageScheduler.post { applyRetryResults(store, appliedResults) }
    }

    /**
     * 只有 scheduler 线程重新读取的 record 与 capture 时的 retryCount / lastFailedAtMs 一致，
     * 才应用本次重试结果，避免乱序回写覆盖或移除更新的版本。
     */
    internal fun applyRetryResults(store: IStorage, results: List<RetryAppliedResult>) {
        // Runs on the scheduler; the pending index is loaded once and saved once at the end if any
        // id was removed.
        if (results.isEmpty()) return
        val pendingIds = loadPendingIds(store)
        var changed = false
        results.forEach { current ->
            val retryRecord = current.attempt.retryRecord
            /**
             * 只有重试成功且本次 batchItem 携带了非空 droppedPayload 时，才清理对应 method 的 dropped 计数，
             * 确保 dropped 信息已经随成功的重试外发出去。
             */
            if (current.retryResult?.success == true) {
                // Wrapped so a storage error while clearing dropped counts only logs and the
                // result is still applied. This runs before the record lookup, so counts already
                // reported are cleared even if the record itself is gone.
                runCatching {
                    val droppedPayload = current.attempt.batchItem.droppedPayload
                    if (droppedPayload.isNullOrBlank().not()) {
                        when (current.attempt.batchItem.method) {
                            BusinessProtocolV1.Method.OnExposureStart.method -> {
                                clearDroppedCountsForMethod(
                                    store = store,
                                    method = BusinessProtocolV1.Method.OnExposureStart.method
                                )
                            }
                            BusinessProtocolV1.Method.OnClick.method -> {
                                clearDroppedCountsForMethod(
                                    store = store,
                                    method = BusinessProtocolV1.Method.OnClick.method
                                )
                            }
                            else -> Unit
                        }
                    }
                }.onFailure { throwable ->
                    logW("retry.clearDroppedCounts.err", throwable)
                }
            }

            // The record may have been removed since planning, for example by the cap or a policy
            // wipe; its result is then discarded.
            val appliedRecord = readRecord(store, retryRecord.id) ?: run {
                logW("applyRetryResults skip. record not found id=${retryRecord.id}, result discarded")
                return@forEach
            }
            // Example: planned with retryCount 2 and lastFailedAtMs T; if storage now holds
            // another count or time, a newer write exists and this result must not overwrite or
            // remove it.
            if (appliedRecord.retryCount != retryRecord.retryCount
                || appliedRecord.lastFailedAtMs != retryRecord.lastFailedAtMs
            ) {
                logW("applyRetryResults skip. generation mismatch id=${retryRecord.id}")
                return@forEach
            }

            val nextRetryCount =
                current.attempt.nextRetryCount
            val failure = current.retryResult
            if (failure?.success == true) {
                // A successful retry removes both the index entry and the record.
                changed = pendingIds.remove(retryRecord.id) || changed
                store.remove(recordKey(retryRecord.id))
                if (SearchLog.isLoggable()) {
                    logD("retry.success id=${retryRecord.id}, retryCount=$nextRetryCount")
                }
            } else {
                // A null result is treated as a failure too; errorSummary(null) gives
                // "noThrowable" at levels 2 and 3.
                val retryError = failure?.error
                val updated = retryRecord.copy(
                    retryCount = nextRetryCount,
                    lastFailedAtMs = current.appliedAtMs,
                    lastErrorSummary = errorSummary(retryError)
                )
                // Eviction uses the incremented count: with retryMaxCount 15, a record planned at
                // count 14 fails to 15 and is dropped with RETRY_MAX_COUNT.
                val evictReason = evictReason(updated, current.appliedAtMs)
                if (evictReason != null) {
                    changed = pendingIds.remove(retryRecord.id) || changed
                    store.remove(recordKey(retryRecord.id))
                    incrementDroppedCountByMethod(
                        store = store,
                        method = retryRecord.method,
                        reason = evictReason
                    )
                    if (SearchLog.isLoggable()) {
                        logD(
                            "retry.fail.evict id=${retryRecord.id}, " +
                                    "retryCount=$nextRetryCount, " +
                                    "reason=${updated.lastErrorSummary}"
                        )
                    }
                    return@forEach
                }
                // A kept record is overwritten in place; its position in the pending order does
                // not change.
                store.putString(recordKey(retryRecord.id), updated.toJson().toString())
                if (SearchLog.isLoggable()) {
                    logD(
                        "retry.fail.keep id=${retryRecord.id}, " +
                                "retryCount=$nextRetryCount, " +
                                "reason=${updated.lastErrorSummary}"
                    )
                }
            }
        }
        if (changed) {
            // The cap is applied again here because maxPendingRecords may have been lowered since
            // the records were queued.
            savePendingIds(store, applyCap(store, pendingIds))
        }
    }

    /**
     * Deletes the records listed in the index, then the index and both tags' dropped counters;
     * per-method fail stats are left alone.
     */
    internal fun clearAllPendingRecordsInternal(store: IStorage, reason: String) {
        val pendingIds = loadPendingIds(store)
        pendingIds.forEach { id -> store.remove(recordKey(id)) }
        store.remove(KEY_PENDING_IDS)
        clearDroppedCountsInternal(store)
        logD("records.clear.all.internal reason=$reason")
    }

    /**
     * Restores every policy default and the rate-limit stamp, clears in-memory fail stats and
     * wipes the whole storage.
     */
    private fun resetForTestInternal() {
        lastRetryKickElapsedMs = 0L
        methodFailStates.clear()
        retryMaxCount = DEFAULT_MAX_RETRY_COUNT
        retryMaxDays = DEFAULT_MAX_KEEP_DAYS
        retryErrorInfoLevel = DEFAULT_RETRY_ERROR_INFO_LEVEL
        maxPendingRecords = DEFAULT_MAX_PENDING_RECORDS
        minRetryIntervalMsOverride = -1L
        storage?.clear()
    }

    /**
     * Runs on the scheduler. With an interval of 1000, a last kick at 5000 and now 5800, it skips;
     * at 6000 it proceeds. The stamp is set before the plan is built, so a plan that turns out
     * empty still uses up the window.
     */
    private fun retryInternal() {
        val store = storage ?: run {
            logD("retryInternal.skip.notInit")
            return
        }
        val now = System.currentTimeMillis()
        val interval = if (minRetryIntervalMsOverride >= 0L) {
            minRetryIntervalMsOverride
        } else {
            DEFAULT_MIN_RETRY_INTERVAL_MS
        }
        if (now - lastRetryKickElapsedMs < interval) {
            logD("retryInternal.skip.rateLimit minIntervalMs=$interval")
            return
        }
        lastRetryKickElapsedMs = now
        val retryExecutePlan = buildRetryPlan(store)
        if (retryExecutePlan.isEmpty) {
            logD("retryInternal.skip.pendingCountZero")
            return
        }
        logD(
            "retryInternal.dispatch " +
                    "attemptSize=${retryExecutePlan.attempts.size} "
        )

        // 跨进程重试调用放到 binder worker 线程执行，结果由 executeRetryPlan 回写到 scheduler。
        retryBinderWorker.post { executeRetryPlan(store, retryExecutePlan) }
    }

    private fun updateRetryPolicyFromServerInternal(retry: Retry) {
        // Reads storage here so a null store, before init, only updates limits and skips clearing.
        applyRetryFrom(retry, storage)
    }

    /**
     * Runs on whichever thread reports the result. A success resets the count and reason and
     * clears stored target stats. A failure increments the count and posts a write of that total
     * and the new summary.
     */
    private fun updateMethodFailStats(callResult: CallResult) {
        val method = callResult.clientCallContext.method
        val state = methodFailStates.computeIfAbsent(method) { MethodFailState() }
        if (callResult.success) {
            // getAndSet returns the old count, so a method that never failed causes no storage
            // write.
            val hadFail = state.countTotal.getAndSet(0) != 0
            val hadReason = state.lastFailReason.isNotEmpty()
            state.lastFailReason = ""
            // 成功时清理存储中的失败统计（异步，不阻塞当前 CallResult 生成流程）。
            if (isTargetMethod(method)) {
                ShortLivedStorageScheduler.post {
                    clearFailStats(method)
                }
            }
            if (hadFail || hadReason) {
                // 只有“内存状态真的变化”才触发一次 persist（保存 lastFailReason=""）。
                ShortLivedStorageScheduler.post { persistFailReason(method) }
            }
            return
        }
        // The total is captured now and passed to the posted task, so each write stores the count
        // as of its own failure.
        val total = state.countTotal.incrementAndGet()
        val summary = errorSummary(callResult.error)
        state.lastFailReason = summary
        ShortLivedStorageScheduler.post { persistFailStats(method, total, summary) }
    }

    /**
     * For each stored fail-stat key of a target method, it loads both the count and the reason. A
     * method with both keys is processed twice with the same result. This blocks until done.
     */
    private fun restoreMethodFailStatsFromStorage() {
        val store = storage ?: run {
            logW("restoreMethodFailStatsFromStorage skip. storage==null")
            return
        }
        ShortLivedStorageScheduler.call {
            store.getAllKeys().forEach { key ->
                val method = when {
                    key.startsWith(KEY_METHOD_FAIL_COUNT_TOTAL_PREFIX) -> key.removePrefix(KEY_METHOD_FAIL_COUNT_TOTAL_PREFIX)
                    key.startsWith(KEY_METHOD_LAST_FAIL_REASON_PREFIX) -> key.removePrefix(KEY_METHOD_LAST_FAIL_REASON_PREFIX)
                    else -> null
                } ?: return@forEach
                if (!isTargetMethod(method)) return@forEach

                val state = methodFailStates.computeIfAbsent(method) { MethodFailState() }
                val loadedCount = store.getInt(methodFailCountKey(method), 0)
                state.countTotal.set(loadedCount)

                val loadedReason = store.getString(methodLastFailReasonKey(method)).orEmpty()
                state.lastFailReason = loadedReason
            }
        }
    }

    /**
     * Storage counterpart of a success; only target methods have stored stats.
     */
    private fun clearFailStats(method: String) {
        val store = storage ?: return
        if (!isTargetMethod(method)) return
        store.remove(methodFailCountKey(method))
        store.remove(methodLastFailReasonKey(method))
    }

    /**
     * Writes the count and reason together so a restore sees a matching pair.
     */
    private fun persistFailStats(method: String, totalFailCount: Int, lastFailReason: String) {
        val store = storage ?: return
        if (!isTargetMethod(method)) return
        store.putInt(methodFailCountKey(method), totalFailCount)
        store.putString(methodLastFailReasonKey(method), lastFailReason)
    }

    /**
     * Writes the current in-memory reason, which is "" after a success.
     */
    private fun persistFailReason(method: String) {
        val store = storage ?: return
        if (!isTargetMethod(method)) return
        val reason = methodFailStates[method]?.lastFailReason.orEmpty()
        store.putString(methodLastFailReasonKey(method), reason)
    }

    internal fun methodFailCountKey(method: String): String = KEY_METHOD_FAIL_COUNT_TOTAL_PREFIX + method

    internal fun methodLastFailReasonKey(method: String): String = KEY_METHOD_LAST_FAIL_REASON_PREFIX + method

    /**
     * Any one of the three limits at zero turns retry off: record() stops queueing and
     * applyRetryFrom wipes the pending data.
     */
    internal fun isRetryDisabled(): Boolean {
        return retryMaxCount == 0 || retryMaxDays == 0 || maxPendingRecords == 0
    }

    private fun isValidErrorInfoLevel(level: Int): Boolean {
        return level == 1 ||
                level == 2 ||
                level == 3
    }

    private fun normalizeErrorInfoLevel(level: Int): Int {
        return if (isValidErrorInfoLevel(level)) level else DEFAULT_RETRY_ERROR_INFO_LEVEL
    }

    /**
     * At level 2 an IOException with message "broken\n  pipe" becomes "IOException:broken pipe".
     * Whitespace is collapsed and the message is cut to 200 characters. Level 3 appends up to five
     * stack frames joined by "; ". A blank simpleName, as for anonymous classes, becomes
     * "UnknownThrowable".
     */
    private fun errorSummary(error: Throwable?): String {
        val level = normalizeErrorInfoLevel(retryErrorInfoLevel)
        if (level == 1) return ""
        if (error == null) return "noThrowable"

        val exceptionName = error::class.java.simpleName.ifBlank { "UnknownThrowable" }
        val exceptionMessage = error.message ?: "noMessage"
        val normalizedMessage = exceptionMessage
            .replace(Regex("\\s+"), " ")
            .trim()
            .take(200)
        if (level == 2) {
            return "$exceptionName:$normalizedMessage"
        }

        val topFrames = error.stackTrace
            .asSequence()
            .take(5)
            .joinToString(
                prefix = "",
                postfix = "",
                separator = "; ",
                truncated = "..."
            ) { frame ->
                frame.toString()
            }

        // A throwable with no stack frames falls back to the level 2 form.
        if (topFrames.isBlank()) {
            return "$exceptionName:$normalizedMessage"
        }
        return "$exceptionName:$normalizedMessage | $topFrames"
    }

    /**
     * The count is checked first, so a record over both limits reports RETRY_MAX_COUNT. The age
     * test is strict: with 7 days, exactly 604,800,000 ms old is still kept, and one millisecond
     * more is evicted.
     */
    private fun evictReason(
        record: RetryRecord,
        nowMs: Long
    ): BusinessProtocolV1.Retry.DroppedReason? {
        if (record.retryCount >= retryMaxCount) {
            return BusinessProtocolV1.Retry.DroppedReason.RETRY_MAX_COUNT
        }
        if (nowMs - record.firstFailedAtMs > retryMaxDays * DAY_MS) {
            return BusinessProtocolV1.Retry.DroppedReason.RETRY_MAX_DAYS
        }
        return null
    }

    /**
     * Moves the id to the end so it counts as newest, applies the cap, which drops the oldest ids,
     * saves the index and then writes the record body.
     */
    private fun writeRecord(store: IStorage, record: RetryRecord) {
        val pendingIds = loadPendingIds(store)
        pendingIds.remove(record.id)
        pendingIds.add(record.id)
        val capped = applyCap(store, pendingIds)
        savePendingIds(store, capped)
        store.putString(recordKey(record.id), record.toJson().toString())
    }

    /**
     * Returns null when the key is missing, the JSON fails to parse or fromJson rejects the
     * content; parse errors are logged.
     */
    private fun readRecord(store: IStorage, id: String): RetryRecord? {
        val raw = store.getString(recordKey(id)) ?: return null
        return runCatching {
            RetryRecord.fromJson(JSONObject(raw))
        }.onFailure { throwable ->
            logW("readRecord.err id=$id", throwable)
        }.getOrNull()
    }
    /**
     * Returns null when requestId is blank after trimming or there are no package indexes. At
     * error level 1 the reason is blanked. droppedPayload starts as null and buildRetryPlan may
     * attach one.
     */
    private fun RetryRecord.toBatchItemForRetry(): RetryBatchItem? {
        val normalizedRequestId = requestId?.trim().orEmpty()
        if (normalizedRequestId.isBlank()) return null
        val normalizedPkgIndexes = pkgIndexes
        if (normalizedPkgIndexes.isEmpty()) return null
        val summary = if (retryErrorInfoLevel == 1) {
            ""
        } else {
            lastErrorSummary.trim()
        }
        return RetryBatchItem(
            method = this.method,
            requestId = normalizedRequestId,
            pkgIndexes = ArrayList(normalizedPkgIndexes),
            evtTime =
                if (eventTimestampMs > 0L) {
                    eventTimestampMs
                } else {
                    this.firstFailedAtMs
                },
            lastFailReason = summary,
            droppedPayload = null
        )
    }

    /**
     * Always returns a new mutable list the caller may change; blank entries are skipped. Corrupt
     * JSON is logged and treated as no pending ids.
     */
    private fun loadPendingIds(store: IStorage): MutableList<String> {
        val raw = store.getString(KEY_PENDING_IDS) ?: return mutableListOf()
        return runCatching {
            val array = JSONArray(raw)
            buildList(array.length()) {
                for (i in 0 until array.length()) {
                    val id = array.optString(i)
                    if (id.isNotBlank()) add(id)
                }
            }
                .toMutableList()
        }.onFailure { throwable ->
            logW("loadPendingIds.err", throwable)
        }.getOrDefault(mutableListOf())
    }

    /**
     * An empty list removes the key instead of storing "[]", so loadPendingIds sees no key.
     */
    private fun savePendingIds(store: IStorage, ids: List<String>) {
        if (ids.isEmpty()) {
            store.remove(KEY_PENDING_IDS)
            return
        }
        val array = JSONArray()
        ids.forEach { id ->
            array.put(id)
        }
        store.putString(KEY_PENDING_IDS, array.toString())
    }

    /**
     * Removes the distinct ids from the index, saving it only if something changed, then deletes
     * their record bodies.
     */
    private fun removeRecords(store: IStorage, idsToRemove: List<String>) {
        if (idsToRemove.isEmpty()) return
        val distinct = idsToRemove.distinct()
        var changed = false
        val pendingIds = loadPendingIds(store)
        distinct.forEach { id ->
            changed = pendingIds.remove(id) || changed
        }
        if (changed) {
            savePendingIds(store, pendingIds)
        }
        distinct.forEach { id ->
            store.remove(recordKey(id))
        }
    }

    /**
     * Mutates and returns the given list. A limit of 0 or less deletes every listed record and the
     * index. Otherwise the oldest ids are removed from the front: with a cap of 25 and 27 ids, the
     * first two go and each adds one CAP drop under its tag.
     */
    private fun applyCap(store: IStorage, ids: MutableList<String>): List<String> {
        val maxPendingRecords = maxPendingRecords
        if (maxPendingRecords <= 0) {
            ids.forEach { id -> store.remove(recordKey(id)) }
            store.remove(KEY_PENDING_IDS)
            return mutableListOf()
        }
        while (ids.size > maxPendingRecords) {
            val removeId = ids.removeAt(0)
            incrementDroppedCapCountById(store = store, id = removeId)
            store.remove(recordKey(removeId))
        }
        return ids
    }

    private fun recordKey(id: String) = KEY_RECORD_PREFIX + id

    /**
     * Example: tag 'e' gives "pending_retry_dropped_e_" followed by the reason's value.
     */
    private fun droppedKey(tag: Char, reasonValue: Int): String {
        return "$KEY_DROPPED_PREFIX${tag}_$reasonValue"
    }

    /**
     * Derives the tag from the id prefix because the record body is not read; ids without a known
     * prefix are not counted.
     */
    private fun incrementDroppedCapCountById(
        store: IStorage,
        id: String
    ) {
        val tag = when {
            id.startsWith("exposure|") -> 'e'
            id.startsWith("click|") -> 'c'
            else -> return
        }
        incrementDroppedCount(
            store = store,
            tag = tag,
            reasonValue = BusinessProtocolV1.Retry.DroppedReason.CAP.value
        )
    }

    /**
     * Methods without an event tag are not counted.
     */
    private fun incrementDroppedCountByMethod(
        store: IStorage,
        method: String,
        reason: BusinessProtocolV1.Retry.DroppedReason
    ) {
        val tag = eventTagFromMethod(method) ?: return
        incrementDroppedCount(
            store = store,
            tag = tag,
            reasonValue = reason.value
        )
    }

    /**
     * Increments by reading then writing the stored counter; in this file it is reached from tasks
     * that run on ShortLivedStorageScheduler.
     */
    private fun incrementDroppedCount(
        store: IStorage,
        tag: Char,
        reasonValue: Int
    ) {
        val key = droppedKey(tag = tag, reasonValue = reasonValue)
        val prev = store.getLong(key, 0L)
        store.putLong(key, prev + 1)
    }

    /**
     * Removes the counter for every DroppedReason under the tag, including counters that were
     * never written.
     */
    private fun clearDroppedCountsForTag(
        store: IStorage,
        tag: Char
    ) {
        BusinessProtocolV1.Retry.DroppedReason.entries.forEach { reason ->
            store.remove(droppedKey(tag = tag, reasonValue = reason.value))
        }
    }

    private fun clearDroppedCountsInternal(store: IStorage) {
        clearDroppedCountsForTag(store = store, tag = 'e')
        clearDroppedCountsForTag(store = store, tag = 'c')
    }

    /**
     * These single-letter tags are shared by the dropped-counter keys and the cap accounting;
     * every other method yields null and is skipped there.
     */
    private fun eventTagFromMethod(method: String): Char? {
        return when (method) {
            BusinessProtocolV1.Method.OnExposureStart.method -> 'e'
            BusinessProtocolV1.Method.OnClick.method -> 'c'
            else -> null
        }
    }

    internal fun logD(msg: String) {
        // Every message is prefixed with RECORD_FLOW so this class's entries can be filtered in
        // the log.
        SystemUiClientLog.d(TAG, "$RECORD_FLOW $msg")
    }

    internal fun logW(msg: String, throwable: Throwable? = null) {
        if (throwable != null) {
            SystemUiClientLog.w(TAG, "$RECORD_FLOW $msg", throwable)
        } else {
            SystemUiClientLog.w(TAG, "$RECORD_FLOW $msg")
        }
    }

    /**
     * 单线程 worker：
     * - call 如果已在 worker 线程中调用，直接执行 block，避免自派发等待自身；
     * - post 只用于异步执行，按 FIFO 进入同一线程。
     */
    class BinderWorker(private val threadName: String) {
        /**
         * Set by the thread factory each time a new worker thread starts, which is how call
         * detects that it is already running on the worker.
         */
        @Volatile
        private var workerThread: Thread? = null

        /**
         * With zero core threads, a maximum of one and an unbounded queue, at most one thread runs
         * tasks in FIFO order. It exits after 60 idle seconds and a new one starts on the next
         * task.
         */
        private val executor = ThreadPoolExecutor(
            0,
            1,
            60L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue()
        ) { runnable ->
            Thread(runnable, threadName).also { thread ->
                workerThread = thread
            }
        }.apply {
            allowCoreThreadTimeOut(true)
        }

        /**
         * Blocks on FutureTask.get, so an exception thrown by block reaches the caller wrapped in
         * an ExecutionException.
         */
        fun <T> call(block: () -> T): T {
            if (workerThread === Thread.currentThread()) {
                return block()
            }
            val future = FutureTask<T> { block() }
            executor.execute(future)
            return future.get()
        }

        /**
         * Fire-and-forget: the block is queued behind earlier tasks and the caller does not wait.
         */
        fun post(block: () -> Unit) {
            executor.execute { block() }
        }
    }
}
