/*
 * Keeps a disk-backed queue of request summaries and hands them in chunks to a caller-supplied
 * batch sender. noteRequestSubmitted and noteRequestSubmitFailed store the latest request id and
 * state. Each enqueued summary is stamped with that id and the prefetch flag, given a random UUID
 * and stored as JSON under a per-id key, while the ordered ids are kept as a JSON array.
 * flushAfterBusinessIpcSuccess reads chunks on the storage scheduler, runs the sender on the
 * calling thread, and then deletes, clears or keeps the records according to its outcome. init
 * must run first; before that, storage work is skipped.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import android.content.Context
import com.oplus.common.log.SearchLog
import com.oplus.systemui.bridge.shortlived.client.v1.ctrl.ClientBusinessConfig
import com.oplus.systemui.bridge.shortlived.storage.IStorage
import com.oplus.systemui.bridge.shortlived.storage.StorgeUtil
import com.oplus.systemui.connection.protocol.business.v1.BusinessProtocolV1
import com.oplus.systemui.connection.protocol.business.v1.parcel.GetAdListTraceItem
import com.oplus.systemui.log.SystemUiClientLog
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import org.json.JSONArray
import org.json.JSONObject

/**
 * GetAdList 流程摘要追踪：条目先按 [GetAdListTraceItem] 落盘到本地 [IStorage] 待上报队列，
 * 业务 IPC 成功后经 [flushAfterBusinessIpcSuccess] 分批上报。
 *
 * **线程策略**：
 * - 全部 [IStorage] 读写经 [ShortLivedStorageScheduler] 单线程执行。
 * - [storage] 只在 [init] 中写一次，以 `@Volatile` 保证可见。
 * - 服务端不支持时写 [KEY_SERVER_UNSUPPORTED] 并清空本地队列，后续落盘跳过，直至 [onBindSucceeded] 清位。
 */
object GetAdListTraceHelper {

    private const val TAG = "launcher_sa_client.GetAdListTrace"

    /**
     * Name passed to StorgeUtil.createStorage; every key below lives in this one store.
     */
    private const val STORAGE_NAME = "get_ad_list_trace_v1"

    /**
     * Written only by noteRequestSubmitted, always with a trimmed non-empty id.
     */
    private const val KEY_LAST_REQ_ID = "last_req_id"

    /**
     * Holds one of the REQ_STATE_* values; resolveReqId reads it with KEY_LAST_REQ_ID to choose
     * the id stamped on each record.
     */
    private const val KEY_REQ_STATE = "req_state"

    private const val KEY_LAST_IS_PREFETCH = "last_is_prefetch"

    /**
     * Absence means unset: peekStickyReason maps it to -1, and enqueue removes the key whenever
     * gotAd is 1.
     */
    private const val KEY_STICKY_REASON = "sticky_reason"

    /**
     * Also the default for a fresh store, which therefore resolves the request id to "-1".
     */
    private const val REQ_STATE_NEVER = 0

    /**
     * Set without touching KEY_LAST_REQ_ID, so an id from an earlier success is still used.
     */
    private const val REQ_STATE_FAILED = 1

    private const val REQ_STATE_OK = 2

    private val initialized = AtomicBoolean(false)

    /**
     * Null until init; each reader checks it and skips its storage work while it is null.
     */
    @Volatile
    private var storage: IStorage? = null

    /**
     * 1 stops records from being persisted or flushed; onBindSucceeded removes the key rather than
     * writing 0.
     */
    private const val KEY_SERVER_UNSUPPORTED = "server_unsupported"

    private const val TRACE = "[AdTrace]"

    /**
     * JSON array of record ids in insertion order; index 0 is the oldest, which applyCap drops
     * first and drainChunk reads first.
     */
    private const val KEY_PENDING_IDS = "pending_ids"

    private const val KEY_RECORD_PREFIX = "record_"

    /**
     * What a batch sender returns: SUCCESS deletes the sent chunk and continues, DROP_ALL clears
     * the whole local queue and stops, RETRY_LATER keeps everything and stops.
     */
    enum class FlushOutcome {
        SUCCESS,
        DROP_ALL,
        RETRY_LATER,
    }

    /**
     * Claimed by compareAndSet at the start of a flush and released in its finally block, so a
     * concurrent flush returns at once instead of sending the same chunk twice.
     */
    private val flushInFlight = AtomicBoolean(false)

    private fun recordKey(id: String): String = "$KEY_RECORD_PREFIX$id"

    /**
     * Checked on the caller thread before any task is posted.
     */
    private fun isEnabled(): Boolean =
        ClientBusinessConfig.config?.enableGetAdListTrace
            ?: BusinessProtocolV1.defaultConfig.enableGetAdListTrace

    /**
     * Without config the cap is 500; a value of 0 or less makes applyCap discard every pending
     * record.
     */
    private fun maxPending(): Int =
        ClientBusinessConfig.config?.maxPendingGetAdListTrace ?: 500

    /**
     * Floored at 1 so a chunk is never empty: a configured 0 or -5 gives 1, and a missing config
     * gives 50.
     */
    private fun maxItemsPerIpc(): Int =
        max(1, ClientBusinessConfig.config?.maxItemsPerGetAdListTraceIpc ?: 50)

    /**
     * The keys here must match the ones readItem parses; a mismatched key reads back as 0 or an
     * empty string through the opt getters.
     */
    private fun itemToJson(item: GetAdListTraceItem): JSONObject {
        return JSONObject()
            .put("evtTime", item.evtTime)
            .put("gotAd", item.gotAd)
            .put("poolBefore", item.poolBefore)
            .put("taken", item.taken)
            .put("remaining", item.remaining)
            .put("slotCount", item.slotCount)
            .put("reason", item.reason)
            .put("reqId", item.reqId)
            .put("isPrefetch", item.isPrefetch)
    }

    /** 须在 [ShortLivedStorageScheduler] 线程调用。 */
    private fun readItem(store: IStorage, id: String): GetAdListTraceItem? {
        // A missing record gives null, and drainChunk then removes its id from the queue.
        val raw = store.getString(recordKey(id)) ?: return null
        // Unparseable JSON also gives null instead of throwing, so a corrupt record is pruned the
        // same way as a missing one.
        return try {
            val o = JSONObject(raw)
            GetAdListTraceItem(
                evtTime = o.optLong("evtTime"),
                gotAd = o.optInt("gotAd"),
                poolBefore = o.optInt("poolBefore"),
                taken = o.optInt("taken"),
                remaining = o.optInt("remaining"),
                slotCount = o.optInt("slotCount"),
                reason = o.optInt("reason"),
                reqId = o.optString("reqId"),
                isPrefetch = o.optInt("isPrefetch"),
            )
        } catch (_: Throwable) {
            null
        }
    }

    /** 须在 [ShortLivedStorageScheduler] 线程调用。 */
    private fun loadPendingIds(store: IStorage): MutableList<String> {
        val raw = store.getString(KEY_PENDING_IDS).orEmpty()
        if (raw.isBlank()) return ArrayList()
        return try {
            val arr = JSONArray(raw)
            val out = ArrayList<String>(arr.length())
            for (i in 0 until arr.length()) {
                out.add(arr.optString(i))
            }
            // Blank entries are dropped, so a stored ["a","","b"] loads as [a, b].
            out.filterTo(ArrayList()) { it.isNotBlank() }
        } catch (_: Throwable) {
            // Malformed JSON is treated as an empty queue.
            ArrayList()
        }
    }

    /** 须在 [ShortLivedStorageScheduler] 线程调用。 */
    private fun savePendingIds(store: IStorage, ids: List<String>) {
        val arr = JSONArray()
        ids.forEach { arr.put(it) }
        store.putString(KEY_PENDING_IDS, arr.toString())
    }

    /**
     * 超出 [maxPending] 时按 FIFO 丢弃最旧条目及其记录。
     * 上限不大于 0 时清空全部待写集合。须在 [ShortLivedStorageScheduler] 线程调用。
     */
    private fun applyCap(store: IStorage, ids: MutableList<String>): List<String> {
        // Example: with a cap of 500 and 501 ids after an add, one loop pass removes the id at
        // index 0 and its record, leaving 500.
        val max = maxPending()
        // persistItem then saves an empty array and writes no record for the new id.
        if (max <= 0) {
            ids.forEach { store.remove(recordKey(it)) }
            store.remove(KEY_PENDING_IDS)
            return mutableListOf()
        }
        while (ids.size > max) {
            val dropped = ids.removeAt(0)
            store.remove(recordKey(dropped))
        }
        return ids
    }

    /** 须在 [ShortLivedStorageScheduler] 线程调用。仅清本地待写队列，不改 [KEY_SERVER_UNSUPPORTED]。 */
    private fun clearAllPending(store: IStorage, reason: String) {
        // The queue is read first so that each listed id's record can be removed before the list
        // key itself.
        val ids = loadPendingIds(store)
        ids.forEach { store.remove(recordKey(it)) }
        store.remove(KEY_PENDING_IDS)
        if (SearchLog.isLoggable()) {
            SystemUiClientLog.d(
                TAG,
                "$TRACE clearAllPending reason=$reason dropped=${ids.size}",
            )
        }
    }

    /** 须在 [ShortLivedStorageScheduler] 线程调用。无有效 reqId 时返回 0。 */
    private fun resolveIsPrefetch(store: IStorage, reqId: String): Int {
        // "-1" and "-2" are resolveReqId's fallbacks, so a record without a real id always reports
        // prefetch 0.
        if (reqId == "-1" || reqId == "-2") return 0
        // A stored value outside 0..1 is clamped; for example, 5 becomes 1.
        return store.getInt(KEY_LAST_IS_PREFETCH, 0).coerceIn(0, 1)
    }

    /**
     * Runs on the scheduler thread. It returns the stored id only in the OK or FAILED state with a
     * non-blank id; any other state gives "-1", even if an id is stored.
     */
    private fun resolveReqId(store: IStorage): String {
        return when (store.getInt(KEY_REQ_STATE, REQ_STATE_NEVER)) {
            REQ_STATE_OK -> {
                val r = store.getString(KEY_LAST_REQ_ID)
                if (r.isNullOrBlank()) "-1" else r
            }

            // Example: a success with "r1" followed by a failure leaves state FAILED and id "r1",
            // so "r1" is returned; a failure with no earlier success returns "-2".
            REQ_STATE_FAILED -> {
                val r = store.getString(KEY_LAST_REQ_ID)
                // 至少有过一次 failed，但仍无 reqId
                if (r.isNullOrBlank()) "-2" else r
            }

            else -> "-1"
        }
    }

    /**
     * 记录一条摘要到待上报队列。功能关闭时直接跳过；落盘经 [ShortLivedStorageScheduler.post] 异步执行。
     */
    fun enqueue(
        evtTime: Long,
        gotAd: Int,
        poolBefore: Int,
        taken: Int,
        remaining: Int,
        slotCount: Int,
        reason: Int,
    ) {
        if (!isEnabled()) {
            if (SearchLog.isLoggable()) {
                SystemUiClientLog.d(TAG, "$TRACE enqueue skip: disabled")
            }
            return
        }
        // The arguments are captured now, but reqId and prefetch are read when the task runs on
        // the scheduler thread.
        ShortLivedStorageScheduler.post {
            // Before init the task ends and the summary is not kept.
            val store = storage ?: return@post
            if (store.getInt(KEY_SERVER_UNSUPPORTED, 0) == 1) {
                if (SearchLog.isLoggable()) {
                    SystemUiClientLog.d(TAG, "$TRACE enqueue skip: serverUnsupported")
                }
                return@post
            }
            val reqId = resolveReqId(store)
            val prefetch = resolveIsPrefetch(store, reqId)
            val item = GetAdListTraceItem(
                evtTime = evtTime,
                gotAd = gotAd,
                poolBefore = poolBefore,
                taken = taken,
                remaining = remaining,
                slotCount = slotCount,
                reason = reason,
                reqId = reqId,
                isPrefetch = prefetch,
            )
            // A summary that got an ad clears the sticky reason, so the next peekStickyReason
            // returns -1.
            if (gotAd == 1) {
                store.remove(KEY_STICKY_REASON)
            }
            if (SearchLog.isLoggable()) {
                SystemUiClientLog.d(
                    TAG,
                    "$TRACE enqueue gotAd=$gotAd reason=$reason poolBefore=$poolBefore taken=$taken " +
                        "remaining=$remaining slot=$slotCount reqId=$reqId prefetch=$prefetch evtTime=$evtTime",
                )
            }
            // Storage errors are logged and swallowed so they do not propagate out of the posted
            // task.
            try {
                persistItem(store, item)
            } catch (t: Throwable) {
                SystemUiClientLog.w(TAG, "$TRACE enqueue.persist.err", t)
            }
        }
    }

    /** 须在 [ShortLivedStorageScheduler] 线程调用。 */
    private fun persistItem(store: IStorage, item: GetAdListTraceItem) {
        if (store.getInt(KEY_SERVER_UNSUPPORTED, 0) == 1) {
            return
        }
        // A fresh UUID per record means removal by id touches exactly one record.
        val id = UUID.randomUUID().toString()
        val ids = loadPendingIds(store)
        ids.add(id)
        val beforeCap = ids.size
        val effectiveIds = applyCap(store, ids)
        // The capped list is saved before the record is written.
        savePendingIds(store, effectiveIds)
        // 仅当本条仍在队列中才写 record，避免被 cap 丢弃后仍写 JSON
        if (id in effectiveIds) {
            store.putString(recordKey(id), itemToJson(item).toString())
        }
        if (SearchLog.isLoggable()) {
            val dropped = beforeCap - effectiveIds.size
            SystemUiClientLog.d(
                TAG,
                "$TRACE persist ok idKept=${id in effectiveIds} gotAd=${item.gotAd} reason=${item.reason} " +
                    "reqId=${item.reqId} pending=${effectiveIds.size}" +
                    (if (dropped > 0) " capDropped=$dropped" else ""),
            )
        }
    }

    /**
     * 将已上报成功的 id 从待上报队列与记录中删除；须在 [ShortLivedStorageScheduler] 线程调用。
     */
    private fun removeRecords(store: IStorage, idsToRemove: List<String>) {
        if (idsToRemove.isEmpty()) return
        // The queue is reloaded rather than taken from the drained chunk, so ids added between
        // draining and removal stay queued.
        val pending = loadPendingIds(store)
        var listChanged = false
        for (id in idsToRemove) {
            if (pending.remove(id)) listChanged = true
            store.remove(recordKey(id))
        }
        // The list is rewritten only if at least one id was in it; records are removed either way.
        if (listChanged) {
            savePendingIds(store, pending)
        }
    }

    /**
     * 按 [maxItemsPerIpc] 分块读出待上报的 (id, 条目)，缺记录的 id 顺带从队列移除；无有效条目时返回 null。
     * 须在 [ShortLivedStorageScheduler] 线程调用。
     */
    private fun drainChunk(store: IStorage): List<Pair<String, GetAdListTraceItem>>? {
        val pending = loadPendingIds(store)
        if (pending.isEmpty()) return null
        val chunkMax = maxItemsPerIpc()
        val result = ArrayList<Pair<String, GetAdListTraceItem>>(chunkMax)
        val it = pending.iterator()
        // Example: with chunkMax 2, pending [a, b, c] and b's record missing, the chunk is [a, c]
        // and b's key is removed; a fourth id would wait for the next round.
        while (it.hasNext() && result.size < chunkMax) {
            val id = it.next()
            val one = readItem(store, id)
            if (one != null) {
                result.add(id to one)
            } else {
                store.remove(recordKey(id))
                it.remove()
            }
        }
        // The pruned list is saved only when nothing readable was found. When a chunk is returned,
        // pruned ids stay in the stored list until a later drain finds them missing again.
        if (result.isEmpty()) {
            savePendingIds(store, pending)
            return null
        }
        return result
    }

    /**
     * 分段取出待上报条目并调用 [callBatch]；成功则删除该段记录并继续，[FlushOutcome.DROP_ALL] 清空队列，
     * [FlushOutcome.RETRY_LATER] 或 [callBatch] 抛出异常时停止，留待下次。同一时刻只允许一轮 flush。
     *
     * @param callBatch 在调用线程上完成批量上报，返回最终 [FlushOutcome]。
     */
    fun flushAfterBusinessIpcSuccess(callBatch: (ArrayList<GetAdListTraceItem>) -> FlushOutcome) {
        if (!isEnabled()) {
            if (SearchLog.isLoggable()) {
                SystemUiClientLog.d(TAG, "$TRACE flush skip: disabled")
            }
            return
        }
        // Read off the scheduler, since storage is assigned only once, in init.
        if (storage == null) {
            return
        }
        // call returns the block's value, so this waits until the scheduler thread has read the
        // flag.
        if (ShortLivedStorageScheduler.call {
                storage?.getInt(KEY_SERVER_UNSUPPORTED, 0) == 1
            }
        ) {
            if (SearchLog.isLoggable()) {
                SystemUiClientLog.d(TAG, "$TRACE flush skip: serverUnsupported")
            }
            return
        }
        if (!flushInFlight.compareAndSet(false, true)) {
            if (SearchLog.isLoggable()) {
                SystemUiClientLog.d(TAG, "$TRACE flush skip: inFlight")
            }
            return
        }
        try {
            var round = 0
            while (true) {
                // Each round reloads the queue, so records removed after a SUCCESS are not
                // returned again.
                val pairs = ShortLivedStorageScheduler.call {
                    storage?.let { drainChunk(it) }
                }
                if (pairs == null) break
                round++
                if (SearchLog.isLoggable()) {
                    // Computed only when logging is on, at the cost of one extra queue read per
                    // round.
                    val pendingApprox = ShortLivedStorageScheduler.call {
                        storage?.let { loadPendingIds(it).size } ?: 0
                    }
                    SystemUiClientLog.d(
                        TAG,
                        "$TRACE flush start round=$round chunk=${pairs.size} pendingApprox=$pendingApprox",
                    )
                }
                // callBatch runs on the calling thread, outside the scheduler; a thrown exception
                // counts as RETRY_LATER, so the chunk stays queued.
                val outcome = try {
                    callBatch(ArrayList(pairs.map { it.second }))
                } catch (t: Throwable) {
                    SystemUiClientLog.w(TAG, "$TRACE flush.call.err", t)
                    FlushOutcome.RETRY_LATER
                }
                if (SearchLog.isLoggable()) {
                    SystemUiClientLog.d(TAG, "$TRACE flush outcome=$outcome round=$round")
                }
                when (outcome) {
                    // The loop continues until drainChunk returns null.
                    FlushOutcome.SUCCESS -> {
                        ShortLivedStorageScheduler.call {
                            val store = storage ?: return@call
                            removeRecords(store, pairs.map { it.first })
                        }
                    }

                    // Clears every queued record, including ones this flush never sent; the
                    // unsupported flag is left unchanged.
                    FlushOutcome.DROP_ALL -> {
                        ShortLivedStorageScheduler.call {
                            val store = storage ?: return@call
                            clearAllPending(store, "flush.dropAll")
                        }
                        break
                    }

                    FlushOutcome.RETRY_LATER -> break
                }
            }
        } finally {
            // Released even if a storage call throws, so a later flush can run.
            flushInFlight.set(false)
        }
    }

    /** 幂等，仅首次调用创建 [storage]。 */
    fun init(context: Context) {
        // Later calls return at once, even with a different context.
        if (!initialized.compareAndSet(false, true)) return
        storage = StorgeUtil.createStorage(context.applicationContext, STORAGE_NAME)
        if (SearchLog.isLoggable()) {
            SystemUiClientLog.d(TAG, "$TRACE init ok")
        }
    }

    /**
     * 设 [KEY_SERVER_UNSUPPORTED]、丢弃本地 pending，后续 [enqueue] 跳过直至 [onBindSucceeded] 清位。
     */
    fun markServerUnsupportedAndClear(reason: String) {
        // call, not post, so the flag is set and the queue is emptied before this returns.
        ShortLivedStorageScheduler.call {
            val store = storage ?: return@call
            // The flag is written before the queue is cleared, so persist tasks that run
            // afterwards skip their write.
            store.putInt(KEY_SERVER_UNSUPPORTED, 1)
            clearAllPending(store, "unsupported:$reason")
        }
    }

    /**
     * 丢弃**本地**未上报 pending，不改 [KEY_SERVER_UNSUPPORTED]。本方法**自带** [ShortLivedStorageScheduler.call]。
     */
    fun clearAllPendingForSaClosed() {
        ShortLivedStorageScheduler.call {
            val store = storage ?: return@call
            clearAllPending(store, "saNotOpen")
        }
    }

    /**
     * 绑定成功后调用：清除 [KEY_SERVER_UNSUPPORTED] 标志，不删 pending。
     */
    fun onBindSucceeded() {
        // Asynchronous: the flag is cleared on the scheduler thread after this method returns.
        ShortLivedStorageScheduler.post {
            val store = storage ?: return@post
            val wasUnsupported = store.getInt(KEY_SERVER_UNSUPPORTED, 0) == 1
            // Removed unconditionally; wasUnsupported only decides whether to log.
            store.remove(KEY_SERVER_UNSUPPORTED)
            if (SearchLog.isLoggable() && wasUnsupported) {
                SystemUiClientLog.d(
                    TAG,
                    "$TRACE onBindSucceeded clear serverUnsupported",
                )
            }
        }
    }

    /**
     * 记录已提交请求的 reqId 与是否预取，供后续 [enqueue] 落盘使用。空白 reqId 忽略。
     */
    fun noteRequestSubmitted(requestId: String, isPrefetch: Boolean) {
        // Example: "  " is ignored, and " r1 " is stored as "r1".
        val id = requestId.trim()
        if (id.isEmpty()) return
        ShortLivedStorageScheduler.post {
            val store = storage ?: return@post
            // All three keys are written in one scheduler task, so an enqueue task never sees a
            // new id paired with an old state.
            store.putInt(KEY_REQ_STATE, REQ_STATE_OK)
            store.putString(KEY_LAST_REQ_ID, id)
            store.putInt(KEY_LAST_IS_PREFETCH, if (isPrefetch) 1 else 0)
            if (SearchLog.isLoggable()) {
                SystemUiClientLog.d(TAG, "$TRACE noteRequestSubmitted reqId=$id prefetch=$isPrefetch")
            }
        }
    }

    /** 标明请求提交失败。 */
    fun noteRequestSubmitFailed() {
        ShortLivedStorageScheduler.post {
            val store = storage ?: return@post
            // Only the state changes; the last id and prefetch flag remain for resolveReqId.
            store.putInt(KEY_REQ_STATE, REQ_STATE_FAILED)
            if (SearchLog.isLoggable()) {
                SystemUiClientLog.d(TAG, "$TRACE noteRequestSubmitFailed")
            }
        }
    }

    /**
     * 读取粘性 reason，由 [setStickyReason] 写入、[clearStickyReason] 或取到广告时清除。
     *
     * @return 未设置时返回 `-1`。
     */
    fun peekStickyReason(): Int {
        // Blocks the caller until the scheduler thread reads the value.
        return ShortLivedStorageScheduler.call {
            // Int.MIN_VALUE marks absence, so a stored -1 reads the same as no value.
            val value = storage?.getInt(KEY_STICKY_REASON, Int.MIN_VALUE) ?: Int.MIN_VALUE
            if (value == Int.MIN_VALUE) -1 else value
        }
    }

    /** 写入粘性 reason。 */
    fun setStickyReason(reason: Int) {
        ShortLivedStorageScheduler.post {
            storage?.putInt(KEY_STICKY_REASON, reason)
            if (SearchLog.isLoggable()) {
                SystemUiClientLog.d(TAG, "$TRACE setStickyReason=$reason")
            }
        }
    }

    /** 清除粘性 reason。 */
    fun clearStickyReason() {
        ShortLivedStorageScheduler.post {
            val store = storage ?: return@post
            // Removing an absent key leaves the store unchanged, so repeated calls have the same
            // effect as one.
            store.remove(KEY_STICKY_REASON)
        }
    }
}
