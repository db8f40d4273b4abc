/*
 * Keeps an in-memory pool of ads for a host and talks to a server through content-resolver calls
 * to bind, refill that pool and report clicks, exposures and blocked apps. The host starts a list
 * request with requestAdList, or getAdList schedules a background prefetch. A flag allows one list
 * call in flight at a time, and a returned payload whose requestId differs from the latest
 * submitted one is dropped. getAdList hands out as many pooled ads as there are cached slot
 * positions and removes them from the pool. Pool contents, the layout they were built for and the
 * in-flight flag are guarded by poolLock, and every getAdList call reports a numeric trace code to
 * GetAdListTraceHelper.
 */
package com.oplus.systemui.bridge.shortlived.client.v1

import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import com.oplus.common.log.SearchLog
import com.oplus.systemui.GlobalSearchAdServer
import com.oplus.systemui.bridge.GlobalSearchAdServerApi
import com.oplus.systemui.bridge.shortlived.client.v1.connect.ConnectRecordHelper
import com.oplus.systemui.bridge.shortlived.client.v1.connect.GetAdListTraceHelper
import com.oplus.systemui.bridge.shortlived.client.v1.connect.ServerConnectHelper
import com.oplus.systemui.bridge.shortlived.client.v1.ctrl.ClientBusinessConfig
import com.oplus.systemui.bridge.shortlived.client.v1.ctrl.ConfigStorage
import com.oplus.systemui.bridge.shortlived.client.v1.ctrl.FrequencyControl
import com.oplus.systemui.bridge.shortlived.client.v1.exception.FrequencyControlException
import com.oplus.systemui.connection.CallResult
import com.oplus.systemui.connection.ClientCallContext
import com.oplus.systemui.connection.ClientContentResolver
import com.oplus.systemui.connection.protocol.business.v1.BusinessProtocolV1
import com.oplus.systemui.connection.protocol.business.v1.DrawerLaunchTimesCodec
import com.oplus.systemui.connection.protocol.business.v1.parcel.PkgIndex
import com.oplus.systemui.log.SystemUiClientLog
import com.oplus.systemui.parcel.AdListPoolPayload
import com.oplus.systemui.parcel.SystemUiAdEntity
import com.oplus.systemui.parcel.SystemUiAdList
import com.oplus.systemui.util.AdaptiveSmallExecutor
import com.oplus.systemui.util.BundleLog
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * [GlobalSearchAdServerApi] 的 V1 客户端实现：维护内存广告池，并通过 [ServerConnectHelper] 与服务端通信。
 */
internal object ClientV1 : GlobalSearchAdServerApi {
    /**
     * Log tag shared by every log line in this object.
     */
    private const val TAG = "launcher_sa_client.ClientV1"
    /**
     * Prefix on ad-flow log lines so the request, pool and hand-out steps can be followed as one
     * trace.
     */
    private const val AD_FLOW = "[AdFlow]"
    /**
     * 70 * 60 * 1000 = 4,200,000 ms, or 70 minutes. bindServerIfNeed compares it with
     * SystemClock.elapsedRealtime(), so no bind is tried during the first 70 minutes after boot.
     */
    private const val STARTUP_TIME_DELAY = 70 * 60 * 1000

    /** 交给宿主的广告 intent 上的跳转 DP 标记。 */
    private const val EXTRA_IS_JUMP_DP = "isJumpDp"

    /**
     * [prefetchAdList]/[requestAdList] 最近一次提交的 requestId；IPC 回调仅在 payload.requestId 与其一致时应用到 pool。
     */
    private var latestSubmittedRequestId: String? = null

    /** 最近一次用 [getAdList] 交给宿主的广告快照，用于点击时按 (requestId, pkgName) 查询链接。 */
    @Volatile
    private var lastHandedOutAdLinks: HandedOutAdLinkSnapshot? = null
    /**
     * Result of the most recent bind attempt. It is written by the bind result callback and read
     * back when frequency control rejects a bind, so the host still gets an answer. While it is
     * true and no resync is requested, the bind sends an empty prohibit list.
     */
    val lastBindServerSuccess = AtomicBoolean(false)

    /**
     * Set from the server config after a successful bind. While true, the next bind asks the host
     * for its prohibited apps even if the last bind succeeded.
     */
    val serverRequestsProhibitListResync = AtomicBoolean(false)

    /**
     * 客户端 **pool（内存广告池 + 槽位列表）** 的同步锁。
     *
     * 保护 [systemUiAdList]、[cachedServerPositionList]、[poolLayoutColumn]/[poolLayoutRow]、
     * [adListIpcInFlight]、[latestSubmittedRequestId] 的读写，以及 [lastHandedOutAdLinks] 的写入。
     */
    val poolLock = Any()

    /**
     * 当前 pool 对应的业务槽位列数，由最后一次 [applyPoolFromPayload] 写入。
     * 未初始化时为 -1（初始值或处理过 [clearPoolForLayoutChange] 后）。
     * [isPoolSufficientForSkip] 用它做"是否真能跳 IPC"的判定。
     *
     * **必须在 [poolLock] 内读写**。
     */
    private var poolLayoutColumn: Int = -1
    /**
     * Row count paired with poolLayoutColumn; both are written together and reset to -1 together.
     */
    private var poolLayoutRow: Int = -1
    /**
     * Volatile so reads outside poolLock still see the latest reference, but all writes happen
     * under poolLock.
     */
    @Volatile
    private var systemUiAdList: SystemUiAdList? = null
    /**
     * Copy of the server's slot positions for the current pool; its size is the number of ads one
     * getAdList call can hand out. It is cleared whenever the pool is dropped so that a stale list
     * never pairs with a new pool.
     */
    private var cachedServerPositionList: IntArray? = null

    /**
     * 客户端全局 1 并发：同一时刻只允许 1 条广告列表 IPC 在途。
     * 由 [requestAdList] / [prefetchAdList] 置位，由传给 [submitAdListIpcOrRelease] 的 releaseIpc 释放。
     */
    @Volatile
    private var adListIpcInFlight: Boolean = false

    /**
     * 按槽位数从内存 pool 摘取广告并写入各自位置，已摘取的条目从 [systemUiAdList] 中移除；摘空后 pool 置 null。
     *
     * [poolLock] 内调用。
     *
     * @return 分发给 host 的 `SystemUiAdList`；pool 为空/过期/无位置缓存/无非 null 条目时返回 null
     */
    private fun takeAdsForVisibleSlotsLocked(): SystemUiAdList? {
        // No pool means nothing to hand out; trace reasons are left to the caller.
        val pool = systemUiAdList ?: return null
        val nowMs = System.currentTimeMillis()
        // An ad list at exactly expiredTime is still used; only a strictly later time discards it.
        if (nowMs > pool.expiredTime) {
            if (SearchLog.isLoggable()) {
                SystemUiClientLog.d(TAG,
                    "$AD_FLOW takeAds skip: pool expired, discard entire pool" +
                        " requestId=${pool.requestId} expiredTime=${pool.expiredTime} now=$nowMs")
            }
            // The whole pool and its positions are dropped, but the layout snapshot is kept, so a
            // later prefetch for the same layout is still allowed.
            systemUiAdList = null
            cachedServerPositionList = null
            GetAdListTraceHelper.setStickyReason(3)
            return null
        }
        // Without positions no slot can be assigned, so the pool is left untouched for a later
        // call.
        val positions = cachedServerPositionList
        if (positions == null || positions.isEmpty()) {
            SystemUiClientLog.w(TAG, "takeAdsForVisibleSlots: no cachedServerPositionList")
            return null
        }
        val entities = pool.entityArray
        if (entities == null || entities.isEmpty()) return null

        // The slot count alone decides how many ads go out; N is the same value as K.
        val K = positions.size
        val N = K
        val handedOut = ArrayList<SystemUiAdEntity>(N)
        val remaining = ArrayList<SystemUiAdEntity>()
        // Null entries are skipped and do not use up a slot. Example: positions [3,5,8] and
        // entities [A,null,B,C,D] give A→3, B→5 and C→8, while D stays in the pool.
        for (entity in entities) {
            if (entity == null) continue
            if (handedOut.size < N) {
                // Each handed-out entity gets the position of the slot it fills, in order, so the
                // host knows where to place it.
                entity.position = positions[handedOut.size]
                handedOut.add(entity)
            } else {
                remaining.add(entity)
            }
        }
        if (handedOut.isEmpty()) return null

        // Once the pool is empty, the positions are cleared with it. Otherwise the same position
        // list stays cached, so in the example D would go to position 3 on the next call.
        if (remaining.isEmpty()) {
            systemUiAdList = null
            cachedServerPositionList = null
        } else {
            // The pool keeps only the leftover non-null entities, in their original order.
            pool.entityArray = remaining.toTypedArray()
        }

        // A new list object is handed out with the pool's requestId and expiry, so later clicks
        // can be matched to that requestId.
        val handedOutList = SystemUiAdList().apply {
            requestId = pool.requestId
            expiredTime = pool.expiredTime
            entityArray = handedOut.toTypedArray()
        }
        if (SearchLog.isLoggable()) {
            val poolCleared = remaining.isEmpty()
            val handedPkgs = handedOut.map { poolSummaryOrderedPkgLabel(it) }
            val remainingPkgs = remaining.map { poolSummaryOrderedPkgLabel(it) }
            SystemUiClientLog.d(
                TAG,
                buildString {
                    append("$AD_FLOW takeAds requestId=${pool.requestId} slotCount=$K handedOut=${handedOut.size} remainingNonNull=${remaining.size} poolCleared=$poolCleared")
                },
            )
            SystemUiClientLog.d(
                TAG,
                buildString {
                    append("$AD_FLOW takeAdsPkgTrace requestId=${pool.requestId} handedOutToHost=[${formatClientAdPkgSummariesForLog(handedPkgs)}]")
                    append(" remainingInPool=[${formatClientAdPkgSummariesForLog(remainingPkgs)}]")
                },
            )
        }
        return handedOutList
    }

    /**
     * What getAdList last handed out: the trimmed requestId and the first intent data string seen
     * for each trimmed package name.
     */
    data class HandedOutAdLinkSnapshot(
        val requestId: String,
        val linksByPackage: Map<String, String>,
    )

    /**
     * 布局变化时清空 pool 与布局快照，并记录 sticky reason。
     */
    private fun clearPoolForLayoutChange() {
        /**
         * The layout is reset to -1 as well, so later checks treat the layout as unknown rather
         * than matching the old one.
         */
        systemUiAdList = null
        cachedServerPositionList = null
        poolLayoutColumn = -1
        poolLayoutRow = -1
        GetAdListTraceHelper.setStickyReason(6)
    }

    /**
     * 若槽位列数/行数发生变化，销毁旧广告计划及对应的槽位数量缓存，
     * 避免新 size 槽位数错误命中旧的位置列表后返回旧广告。
     *
     * - [systemUiAdList] 与 [cachedServerPositionList] 均需在此统一清空，防止二者不同步
     * - **必须在 [poolLock] 内调用**：会写 [poolLayoutColumn]/[poolLayoutRow]/
     *   [systemUiAdList]/[cachedServerPositionList]；入口由 [prefetchAdList] / [requestAdList] 保护。
     *
     * @see clearPoolForLayoutChange
     */
    private fun ensurePoolMatchesLayoutOrClear(columnCount: Int, rowCount: Int) {
        // A layout change alone clears nothing. There must be a pool or position list and a
        // recorded layout, and only a differing column or row count clears them. Example: a pool
        // built for 4x2 asked for 5x2 is cleared.
        val hasPool = systemUiAdList != null || cachedServerPositionList != null
        val oldLayoutClosed = poolLayoutColumn >= 0 && poolLayoutRow >= 0
        if (!hasPool || !oldLayoutClosed) return
        if (columnCount != poolLayoutColumn || rowCount != poolLayoutRow) {
            clearPoolForLayoutChange()
        }
    }

    /**
     * 在 [getAdList] 之后回传 SA 的 onClick 使用：需与最近一次发往宿主的快照 **requestId 一致**，再按 [pkgName] 取链。
     */
    private fun findAdLinkForClick(requestId: String?, pkgName: String?): String {
        // Blank or missing inputs give an empty link rather than null, so the click report always
        // has a string.
        val rid = requestId?.trim().orEmpty()
        val pkg = pkgName?.trim().orEmpty()
        if (rid.isEmpty() || pkg.isEmpty()) return ""
        val handed = lastHandedOutAdLinks ?: return ""
        // A click carrying any requestId other than the latest handed-out one gets no link, even
        // if the package matches.
        if (handed.requestId != rid) return ""
        return handed.linksByPackage[pkg].orEmpty()
    }

    /**
     * Packages the user blocked. Entries are only added, in onProhibitRecommendApp; nothing in
     * this object removes them. applyPoolFromPayload filters every new payload against this set.
     */
    private val prohibitPkgs: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()

    /**
     * Maximum number of package labels printed per list in a log line.
     */
    private const val CLIENT_AD_PKG_LOG_LIMIT = 16

    /**
     * Example: 20 labels print the first 16 joined by commas, followed by ",+more=4".
     */
    private fun formatClientAdPkgSummariesForLog(pkgs: List<String>): String {
        if (pkgs.isEmpty()) return "<empty>"
        val show = pkgs.take(CLIENT_AD_PKG_LOG_LIMIT)
        var s = show.joinToString(",")
        if (pkgs.size > show.size) s += ",+more=${pkgs.size - show.size}"
        return s
    }

    /**
     * 同步调用 [ClientContentResolver.call] 并取回回调结果；未回调时返回失败结果。
     */
    private fun callForResult(call: ClientCallContext): CallResult {
        // Only a result delivered through the callback before ClientContentResolver.call returns
        // is seen here. If none has arrived, a failure result carrying an IllegalStateException is
        // built instead.
        val holder = AtomicReference<CallResult?>(null)
        ClientContentResolver.call(call) { holder.set(it) }
        return holder.get() ?: CallResult.failure(
            call,
            IllegalStateException("ClientV1.callForResult got null CallResult")
        )
    }

    /**
     * Installed by init as the call-result callback of ServerConnectHelper; it does nothing unless
     * logging is enabled.
     */
    private fun logCallResult(callResult: CallResult) {
        if (SearchLog.isLoggable()) {
            SystemUiClientLog.d(
                TAG,
                "[logCall] " +
                        "method: ${callResult.clientCallContext.method}:" +
                        (if (callResult.success) "success" else "failure") +
                        ", result: [${BundleLog.bundleContentString(callResult.result)}]" +
                        ", error: ${callResult.error?.message}"
            )
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun init(context: Context) {
        val config = ConfigStorage.load(context) ?: BusinessProtocolV1.defaultConfig
        ClientBusinessConfig.config = config
        ConnectRecordHelper.init(context, ClientV1::callForResult)
        ConnectRecordHelper.updateRetryPolicyFromServer(config.retry)
        ServerConnectHelper.setCallResultCallback { result -> logCallResult(result) }
        ClientContentResolver.init(context)
        GetAdListTraceHelper.init(context)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun bindServerIfNeed(
        context: Context?,
        isFirstBind: Boolean,
        looper: Looper?,
        callback: GlobalSearchAdServer.BindServiceCallback?
    ) {
        // Without a context nothing can be initialised, so the host is told the bind failed.
        if (context == null) {
            SystemUiClientLog.w(TAG, "bindServerIfNeed skip. context==null")
            callback?.onBindServiceCallback(false)
            return
        }
        try {
            // Init runs before the startup-delay and frequency checks, so the config and helpers
            // are set up even when the bind itself is skipped.
            init(context)
            try {
                SystemUiClientLog.d(TAG, "not loggable model, check STARTUP_TIME_DELAY check")
                val systemClock = SystemClock.elapsedRealtime()
                // While the device has been up for less than 70 minutes, the bind is refused and
                // reported as failed.
                if (systemClock < STARTUP_TIME_DELAY) {
                    SystemUiClientLog.d(
                        TAG, "not meet STARTUP_TIME_DELAY, skip. systemClock=$systemClock")
                    callback?.onBindServiceCallback(false)
                    return
                }
                // The bind goes through frequency control; a rejection surfaces as
                // FrequencyControlException, caught below.
                FrequencyControl.checkAndExecute(BusinessProtocolV1.Method.BindServerIfNeed, true) {
                    ServerConnectHelper.bindServerIfNeed(
                        context,
                        {
                            // The prohibit list is resent only when the last bind failed or the
                            // server asked for a resync; otherwise an empty array is sent. A null
                            // host callback also gives an empty array.
                            if (lastBindServerSuccess.get() && !serverRequestsProhibitListResync.get()) {
                                emptyArray()
                            } else {
                                callback?.onNeedProhibitAppsToGs() ?: emptyArray()
                            }
                        },
                        { success, configV1 ->
                            lastBindServerSuccess.set(success)
                            // lastBindServerSuccess is set before the config is handled, so a
                            // rejected bind later on reports this outcome.
                            if (success) {
                                GetAdListTraceHelper.onBindSucceeded()
                            }
                            // A returned config is saved, installed and applied to the retry
                            // policy even when the bind failed, but the resync flag is only taken
                            // from a successful bind.
                            if (configV1 != null) {
                                if (success) {
                                    serverRequestsProhibitListResync.set(configV1.requireProhibitListResync)
                                }
                                ConfigStorage.save(context, configV1)
                                ClientBusinessConfig.config = configV1
                                ConnectRecordHelper.updateRetryPolicyFromServer(configV1.retry)
                            }
                            // The host learns the bind result only after the config is stored.
                            callback?.onBindServiceCallback(success)
                        }
                    )
                }
            } catch (e: FrequencyControlException) {
                // A frequency-control rejection is not a failure; the host receives the outcome of
                // the previous bind instead.
                SystemUiClientLog.d(TAG, "bindServerIfNeed rejected by frequency control: ${e.message}")
                callback?.onBindServiceCallback(lastBindServerSuccess.get())
            }
        } catch (e: Throwable) {
            // Any other error is logged and rethrown to the host.
            SystemUiClientLog.w(TAG, "bindServerIfNeed.err", e)
            throw e
        }
    }

    override fun dailyUpdate(settings: Map<String, String>) {
        // The settings are passed through DrawerLaunchTimesCodec before being sent; send errors
        // are logged and not thrown.
        val trimmedSettings = DrawerLaunchTimesCodec.truncateLaunchTimeListInSettings(settings)
        runCatching {
            ServerConnectHelper.dailyUpdate(trimmedSettings)
        }.onFailure { SystemUiClientLog.w(TAG, "updateSettings.err", it) }
    }

    /**
     * 从内存 pool 按槽位摘取广告交给宿主；pool 为空/过期时返回 null。
     * 配置开启且 pool 不足、无在途 IPC 时，在后台调度一次 [prefetchAdList]。
     */
    override fun getAdList(): SystemUiAdList? {
        // The layout and the prefetch decision are captured inside the lock so that the prefetch
        // can be started after the lock is released.
        var layoutCol = -1
        var layoutRow = -1
        var handOut: SystemUiAdList? = null
        var didScheduleSidePrefetch = false
        synchronized(poolLock) {
            val nowMs = System.currentTimeMillis()
            // These counts are taken before any ads are removed, because the trace reason is
            // derived from the pool state as it was before this call.
            val poolBeforeSize = systemUiAdList?.entityArray?.count { item ->
                item != null
            } ?: 0
            val positions = cachedServerPositionList
            val positionSize = positions?.size ?: 0
            val positionMissing = positions == null || positions.isEmpty()
            // False when there is no pool at all, so a missing pool is not reported as an all-null
            // pool.
            val poolEntriesAllNull = systemUiAdList?.let { pool ->
                val arr = pool.entityArray
                arr == null || arr.isEmpty() || arr.all { it == null }
            } ?: false
            val hoGet = takeAdsForVisibleSlotsLocked()
            // Every ad given to the host is tagged with the jump-DP extra on its intent.
            hoGet?.entityArray?.forEach { entity ->
                entity?.intent?.putExtra(EXTRA_IS_JUMP_DP, true)
            }
            // The link snapshot is replaced only when something was handed out; an empty call
            // keeps the previous snapshot, so clicks on earlier ads still resolve.
            if (hoGet != null) {
                lastHandedOutAdLinks = buildAdLinkSnapshot(hoGet)
            }
            handOut = hoGet
            val handedCount = hoGet?.entityArray?.size ?: 0
            val remainingNonNull = systemUiAdList?.entityArray?.count { it != null } ?: 0
            // gotAd is 1 when at least one ad went out and 0 otherwise.
            val gotAd = if (handedCount > 0) 1 else 0
            val reason = resolveGetAdListReason(
                gotAd,
                poolBeforeSize,
                positionMissing,
                poolEntriesAllNull,
                adListIpcInFlight,
            )
            GetAdListTraceHelper.enqueue(
                nowMs,
                gotAd,
                poolBeforeSize,
                handedCount,
                remainingNonNull,
                positionSize,
                reason,
            )
            // 本次摘取把 pool 摘空时记录 sticky reason
            if (handedCount > 0 && remainingNonNull == 0) {
                GetAdListTraceHelper.setStickyReason(2)
            }

            layoutCol = poolLayoutColumn
            layoutRow = poolLayoutRow
            // 仅在配置开启、布局已知、pool 不足且无在途 IPC 时调度 prefetch
            val enablePrefetchFromCloudConfig = ClientBusinessConfig.config?.enableGetAdListPrefetch == true
            // Checked after ads were taken, so an emptied pool counts as insufficient and leads to
            // a prefetch.
            val poolSufficientForDraw = layoutCol >= 0 && layoutRow >= 0 &&
                isPoolSufficientForSkip(layoutCol, layoutRow)
            val ipcInFlight = adListIpcInFlight
            // A prefetch needs the config flag, a known layout, a pool too small for that layout
            // and no list call in flight. Example: a 4x2 pool emptied by this call with no call in
            // flight schedules a prefetch for 4x2.
            didScheduleSidePrefetch = enablePrefetchFromCloudConfig &&
                layoutCol >= 0 && layoutRow >= 0 &&
                !poolSufficientForDraw &&
                !ipcInFlight

            if (SearchLog.isLoggable()) {
                val outToHost = hoGet?.entityArray?.size ?: 0
                val remainingInPool = systemUiAdList?.entityArray?.count { it != null } ?: 0
                SystemUiClientLog.d(
                    TAG,
                    "$AD_FLOW getAdList outToHost=$outToHost remainingInPoolNonNull=$remainingInPool" +
                        " slotCount=${cachedServerPositionList?.size ?: -1}" +
                        " col=$layoutCol row=$layoutRow" +
                        " schedulePrefetch=$didScheduleSidePrefetch" +
                        " enablePrefetchConfig=$enablePrefetchFromCloudConfig" +
                        " poolSufficient=$poolSufficientForDraw" +
                        " ipcInFlight=$ipcInFlight" +
                        " trace={gotAd=$gotAd taken=$handedCount remaining=$remainingNonNull" +
                        " reason=$reason poolBefore=$poolBeforeSize}"
                )
            }
        }
        // The prefetch runs on the executor outside poolLock, because prefetchAdList takes the
        // lock itself and makes an IPC.
        if (didScheduleSidePrefetch) {
            AdaptiveSmallExecutor.execute {
                runCatching {
                    // prefetchAdList re-checks the in-flight flag under the lock, so a request
                    // started after this decision makes the prefetch skip.
                    prefetchAdList(layoutCol, layoutRow)
                }.onFailure {
                    SystemUiClientLog.w(TAG, "getAdList.triggerPrefetch.err", it)
                }
            }
        }
        return handOut
    }

    /**
     * 计算本次 [getAdList] 的 trace reason：拿到广告为 0，有在途 IPC 为 10，
     * 否则优先使用 sticky reason，再按位置缺失/pool 全空推断。
     */
    private fun resolveGetAdListReason(
        gotAd: Int,
        poolBefore: Int,
        positionsMissing: Boolean,
        allNullOrEmpty: Boolean,
        requestInFlight: Boolean,
    ): Int {
        // Reason codes are checked in order: 0 when an ad went out, 10 when a list call was in
        // flight, then a listed sticky code, then what can be inferred from the pool. Example: no
        // sticky code, two pooled entries and no positions give 4; no pool and no sticky code give
        // 1.
        if (gotAd == 1) return 0
        if (requestInFlight) return 10
        val stickyReason = GetAdListTraceHelper.peekStickyReason()
        return when (stickyReason) {
            // A sticky code in this set wins over any inferred reason.
            2, 3, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16 -> stickyReason
            else -> when {
                // Code 4 needs entries in the pool but no positions. An all-null or empty pool
                // gives 5, and any other positive sticky code comes before the fallback 1.
                positionsMissing && poolBefore > 0 -> 4
                allNullOrEmpty -> 5
                stickyReason > 0 -> stickyReason
                else -> 1
            }
        }
    }

    override fun onClick(requestId: String?, position: Int, packageName: String?, jumpDp: Boolean) {
        if (SearchLog.isLoggable()) {
            SystemUiClientLog.d(
                TAG,
                "$AD_FLOW onClick requestId=$requestId position=$position pkg=$packageName jumpDp=$jumpDp"
            )
        }
        // A click with a blank package or a negative position is still reported, but without a
        // package index.
        val pi: ArrayList<PkgIndex>? = if (packageName.isNullOrBlank() || position < 0) {
            null
        } else {
            arrayListOf(PkgIndex(packageName.trim(), position))
        }
        // The link is looked up with the untrimmed package name; findAdLinkForClick trims it.
        val link = findAdLinkForClick(requestId, packageName)
        runCatching {
            // Report failures are logged and never reach the host.
            ServerConnectHelper.onClick(requestId, pi, jumpDp, link)
        }.onFailure {
            SystemUiClientLog.w(TAG, "onClick.err", it)
        }
    }

    override fun onExposureStart(saOpened: Boolean, requestId: String?, packageNames: Array<String?>?) {
        if (SearchLog.isLoggable()) {
            val names = packageNames ?: emptyArray()
            val pkgsDesc = if (names.isEmpty()) "<empty>" else names.contentToString()
            SystemUiClientLog.d(
                TAG,
                "$AD_FLOW onExposureStart requestId=$requestId pkgs=$pkgsDesc saOpened=$saOpened"
            )
        }
        // Exposures are reported with indexes built from the host's array; a null or fully blank
        // array is reported as null.
        val pi = buildExposurePkgIndexesForReport(packageNames)
        runCatching {
            ServerConnectHelper.onExposureStart(saOpened, requestId, pi)
        }.onFailure {
            SystemUiClientLog.w(TAG, "onExposureStart.err", it)
        }
    }

    /**
     * 非 null [pkgNames] 逐项 trim 成 [PkgIndex]（索引为数组下标），过滤空白。无有效条目返回 null。
     */
    private fun buildExposurePkgIndexesForReport(pkgNames: Array<String?>?): ArrayList<PkgIndex>? {
        if (pkgNames == null) return null
        if (pkgNames.isEmpty()) return null
        val n = pkgNames.size
        // The initial capacity is capped at 32, but the list still grows to hold every valid
        // entry.
        val out = ArrayList<PkgIndex>(if (n > 32) 32 else n)
        for (i in 0 until n) {
            // Each index is the original array slot, so gaps stay visible. Example: ["a", null, "
            // b "] gives (a,0) and (b,2).
            val raw = pkgNames[i]?.trim() ?: continue
            if (raw.isEmpty()) continue
            out.add(PkgIndex(raw, i))
        }
        return if (out.isEmpty()) null else out
    }

    override fun onExposureEnd() {}

    override fun onProhibitRecommendApp(requestId: String?, position: Int, pkg: String?) {
        if (SearchLog.isLoggable()) {
            SystemUiClientLog.d(TAG,
                "onProhibitRecommendApp requestId=$requestId position=$position pkg=$pkg")
        }
        // A blocked package is added to the filter set and removed from the current pool before
        // the server is told. A null package skips both steps but is still reported.
        pkg?.let {
            prohibitPkgs.add(it)
            removeAdInCache(it)
        }
        runCatching {
            ServerConnectHelper.onProhibitRecommendApp(requestId, position, pkg)
        }.onFailure {
            SystemUiClientLog.w(TAG, "onProhibitRecommendApp.err", it)
        }
    }

    /**
     * 收到 onProhibitRecommendApp 或 onRemoveAdAppCache 后将广告移除。
     * [pkgName] 为 null 时直接 return。
     * [poolLock] 内执行；移除后 pool 无非 null 条目时清空 pool。
     */
    private fun removeAdInCache(pkgName: String?) {
        if (pkgName == null) return
        // Runs under poolLock because it changes the pool, which getAdList and the payload
        // callback also change.
        synchronized(poolLock) {
            systemUiAdList?.removeEntityByPkgName(pkgName)
            val remain = systemUiAdList?.entityArray?.count { it != null } ?: 0
            // This is also reached when there was no pool, because a missing pool counts as zero
            // remaining; sticky reason 8 is then set as well.
            if (remain <= 0) {
                systemUiAdList = null
                cachedServerPositionList = null
                GetAdListTraceHelper.setStickyReason(8)
            }
        }
    }

    override fun onRemoveAdAppCache(pkg: String?) {
        if (SearchLog.isLoggable()) {
            SystemUiClientLog.d(TAG, "onRemoveAdAppCache pkg=$pkg")
        }
        // Unlike a blocked app, this package is only dropped from the current pool and is not
        // added to prohibitPkgs, so a later payload can bring it back.
        removeAdInCache(pkg)
    }

    /**
     * 通过 [ServerConnectHelper.requestAdList] 发起广告列表 IPC；payload 回调时仅当 requestId 仍是
     * [latestSubmittedRequestId] 才写入 pool，否则丢弃。
     *
     * @param isPrefetch 是否由 [prefetchAdList] 触发，用于日志
     * @return `true` 表示已提交
     */
    private fun submitAdListIpcOrRelease(
        requestId: String,
        columnCount: Int,
        rowCount: Int,
        isPrefetch: Boolean,
        releaseIpc: () -> Unit,
    ): Boolean {
        if (SearchLog.isLoggable()) {
            SystemUiClientLog.d(
                TAG,
                "$AD_FLOW submitAdListIpc start requestId=$requestId col=$columnCount" +
                    " row=$rowCount prefetch=$isPrefetch",
            )
        }
        // The payload callback returns an Int: 0 for a dropped payload, or the pool size after
        // filtering.
        val requestAdList = ServerConnectHelper.requestAdList(
            requestId,
            columnCount,
            rowCount,
            isPrefetch,
            releaseIpc,
            { payload ->
                synchronized(poolLock) {
                    val latest = latestSubmittedRequestId
                    if (latest != null && payload.requestId != latest) {
                        // 不是最近一次提交的请求，丢弃
                        if (SearchLog.isLoggable()) {
                            SystemUiClientLog.w(
                                TAG,
                                "$AD_FLOW payloadDropped requestId=${payload.requestId}" +
                                    " latestRequestId=$latest reason=notLatest" +
                                    " prefetch=$isPrefetch col=$columnCount row=$rowCount",
                            )
                        }
                        GetAdListTraceHelper.setStickyReason(9)
                        // A dropped payload leaves the existing pool unchanged and records sticky
                        // reason 9.
                        0
                    } else {
                        // The layout passed in when the call was submitted becomes the pool's
                        // layout snapshot.
                        applyPoolFromPayload(payload, columnCount, rowCount)
                    }
                }
            },
        )
        if (SearchLog.isLoggable()) {
            SystemUiClientLog.d(
                TAG,
                "$AD_FLOW submitAdListIpc submitted=$requestAdList requestId=$requestId prefetch=$isPrefetch",
            )
        }
        return requestAdList
    }

    /**
     * 按当前布局主动拉取广告填充内存 pool（不经频控）。
     *
     * @return 已提交请求的 requestId；布局不匹配、已有在途 IPC、未提交或出错时为 `null`
     */
    private fun prefetchAdList(columnCount: Int, rowCount: Int): String? {
        return try {
            // The layout check and the claim on the in-flight flag happen under one lock, so only
            // one caller can set the flag.
            val acquired = synchronized(poolLock) {
                // A pool built for another layout is cleared first; the check below then only
                // fails when no pool remains but an old layout is still recorded, for example
                // after the pool was emptied by getAdList.
                ensurePoolMatchesLayoutOrClear(columnCount, rowCount)
                if (poolLayoutColumn >= 0 &&
                    (columnCount != poolLayoutColumn || rowCount != poolLayoutRow)) {
                    if (SearchLog.isLoggable()) {
                        SystemUiClientLog.d(
                            TAG,
                            "$AD_FLOW prefetchAdList skip: layoutMismatch" +
                                " col=$columnCount row=$rowCount" +
                                " poolCol=$poolLayoutColumn poolRow=$poolLayoutRow",
                        )
                    }
                    return@synchronized false
                }
                if (adListIpcInFlight) {
                    if (SearchLog.isLoggable()) {
                        SystemUiClientLog.d(TAG,
                            "$AD_FLOW prefetchAdList skip: ipcInFlight")
                    }
                    return@synchronized false
                }
                // The flag is claimed before the IPC is submitted; it is cleared through the
                // releaseIpc passed below or by onDelegateDeactivated.
                adListIpcInFlight = true
                true
            }
            if (!acquired) return null

            // A new random requestId is made for every prefetch, and it becomes the latest
            // submitted id before the IPC starts, so only this call's payload can fill the pool.
            val requestId = UUID.randomUUID().toString()
            synchronized(poolLock) {
                latestSubmittedRequestId = requestId
            }
            if (SearchLog.isLoggable()) {
                SystemUiClientLog.d(TAG,
                    "$AD_FLOW prefetchAdList start requestId=$requestId col=$columnCount row=$rowCount")
            }
            // Unlike requestAdList, the prefetch skips frequency control.
            val submitted = submitAdListIpcOrRelease(
                requestId = requestId,
                columnCount = columnCount,
                rowCount = rowCount,
                isPrefetch = true,
                releaseIpc = { synchronized(poolLock) { adListIpcInFlight = false } },
            )
            // Whether or not the submit worked, the trace helper is told the outcome.
            if (submitted) {
                GetAdListTraceHelper.noteRequestSubmitted(requestId, true)
            } else {
                GetAdListTraceHelper.noteRequestSubmitFailed()
            }
            if (SearchLog.isLoggable()) {
                SystemUiClientLog.d(TAG,
                    "$AD_FLOW prefetchAdList finished submitted=$submitted requestId=$requestId")
            }
            // A failed submit yields null, the same as a skipped prefetch.
            if (submitted) requestId else null
        } catch (t: Throwable) {
            SystemUiClientLog.w(TAG, "prefetchAdList.err", t)
            null
        }
    }

    override fun requestAdList(columnCount: Int, rowCount: Int): String? {
        return runCatching {
            // The first lock block is a cheap early exit, and it ends before frequency control
            // runs.
            synchronized(poolLock) {
                ensurePoolMatchesLayoutOrClear(columnCount, rowCount)
                if (adListIpcInFlight) {
                    if (SearchLog.isLoggable()) {
                        SystemUiClientLog.d(TAG,
                            "$AD_FLOW requestAdList skip: ipcInFlight col=$columnCount row=$rowCount")
                    }
                    return@runCatching null
                }
                // A pool sufficient for this exact layout answers with its existing requestId and
                // makes no IPC or trace note. The returned id can be null if the pool has none.
                if (isPoolSufficientForSkip(columnCount, rowCount)) {
                    // pool 足够当前布局，复用现有 requestId，不发起 IPC
                    val reuseRequestId = systemUiAdList?.requestId
                    val poolNonNull = systemUiAdList?.entityArray?.count { it != null } ?: 0
                    val positionListLen = cachedServerPositionList?.size ?: -1
                    if (SearchLog.isLoggable()) {
                        SystemUiClientLog.d(
                            TAG,
                            "$AD_FLOW requestAdList skip: poolSufficient reuseRequestId=$reuseRequestId" +
                                " poolNonNull=$poolNonNull positionListLen=$positionListLen" +
                                " col=$columnCount row=$rowCount",
                        )
                    }
                    return@runCatching reuseRequestId
                }
            }

            // The id is created before frequency control, so the rejection and not-launched logs
            // can name it.
            val requestId = UUID.randomUUID().toString()
            if (SearchLog.isLoggable()) {
                SystemUiClientLog.d(TAG,
                    "$AD_FLOW requestAdList start requestId=$requestId col=$columnCount row=$rowCount")
            }
            val releaseIpc: () -> Unit = { synchronized(poolLock) { adListIpcInFlight = false } }
            val launched = try {
                FrequencyControl.checkAndExecute(
                    BusinessProtocolV1.Method.RequestAdList,
                    commitRecordIf = { this },
                ) {
                    // The flag is checked again inside frequency control, because another caller
                    // could set it after the first lock block was released.
                    synchronized(poolLock) {
                        if (adListIpcInFlight) {
                            if (SearchLog.isLoggable()) {
                                SystemUiClientLog.d(TAG,
                                    "$AD_FLOW requestAdList skip: ipcInFlight inside freq requestId=$requestId")
                            }
                            return@checkAndExecute false
                        }
                        adListIpcInFlight = true
                        // The flag and the latest id are set together under the lock, before the
                        // IPC is submitted.
                        latestSubmittedRequestId = requestId
                    }
                    submitAdListIpcOrRelease(requestId, columnCount, rowCount, false, releaseIpc)
                } ?: false
            } catch (e: FrequencyControlException) {
                if (SearchLog.isLoggable()) {
                    SystemUiClientLog.d(
                        TAG,
                        "$AD_FLOW requestAdList rejected by frequency control requestId=$requestId" +
                            " reason=${e.message}",
                    )
                }
                // A frequency-control rejection returns null to the caller, as a skipped request
                // does.
                false
            }
            if (launched) {
                GetAdListTraceHelper.noteRequestSubmitted(requestId, false)
                if (SearchLog.isLoggable()) {
                    SystemUiClientLog.d(TAG,
                        "$AD_FLOW requestAdList ipcSubmitted requestId=$requestId (await onAdListReady for payload)")
                }
            } else {
                GetAdListTraceHelper.noteRequestSubmitFailed()
                if (SearchLog.isLoggable()) {
                    SystemUiClientLog.d(TAG,
                        "$AD_FLOW requestAdList notLaunched requestId=$requestId col=$columnCount row=$rowCount")
                }
            }
            // Any exception in the whole request path is logged and turned into null by getOrNull.
            if (launched) requestId else null
        }.onFailure {
            SystemUiClientLog.w(TAG, "requestAdList.err", it)
        }.getOrNull()
    }

    /**
     * pool 是否足以覆盖指定布局：布局需与 pool 快照一致、pool 未过期且有非 null 条目；
     * 配置 adPoolSufficientPolicy == 1 时还要求非 null 条目数不少于槽位数。
     * 须在 [poolLock] 内调用。
     */
    private fun isPoolSufficientForSkip(
        columnCount: Int,
        rowCount: Int,
    ): Boolean {
        // A pool built for another column or row count never counts as sufficient, even when it
        // holds ads.
        if (poolLayoutColumn != columnCount || poolLayoutRow != rowCount) return false
        val pool = systemUiAdList ?: return false
        val positions = cachedServerPositionList
        if (positions == null || positions.isEmpty()) return false
        // As in takeAdsForVisibleSlotsLocked, a pool whose expiredTime equals the current time
        // still counts.
        if (System.currentTimeMillis() > pool.expiredTime) return false
        val validCount = pool.entityArray?.count { it != null } ?: 0
        if (validCount <= 0) return false
        // Policy 1 compares non-null entries with the slot count. Example: 3 positions and 2
        // entries give false, so a new request goes out; under any other policy those 2 entries
        // are enough.
        val allowSingleClientRefill = (ClientBusinessConfig.config?.adPoolSufficientPolicy ?: 0) == 1
        return if (allowSingleClientRefill) {
            validCount >= positions.size
        } else {
            // 默认策略：只要 pool 非空即视为足够。
            true
        }
    }

    /**
     * 将 [payload] 解析为 [SystemUiAdList]，移除 [prohibitPkgs] 中的包后写入 [systemUiAdList]，
     * 并记录位置列表与布局快照。
     *
     * **调用方必须已持 [poolLock]**。
     *
     * @return 过滤后 pool 的条目数
     */
    fun applyPoolFromPayload(
        payload: AdListPoolPayload,
        columnCount: Int,
        rowCount: Int,
    ): Int {
        // The log-only snapshots are taken before filtering so that the removed packages can be
        // listed afterwards. When logging is off they are -1 or empty.
        val parsed = payload.toSystemUiAdList()
        val poolBeforeParseNonNull = if (SearchLog.isLoggable()) (parsed.entityArray?.size ?: 0) else -1
        val poolSummaryPkgsAfterParse =
            if (SearchLog.isLoggable()) orderedPkgLabelsFromAdList(parsed) else emptyList()
        val prohibitedPkgsSnapshotForLog =
            if (SearchLog.isLoggable()) prohibitPkgs.toList() else emptyList()
        // Every blocked package is removed from each new payload, so blocked apps stay out of
        // later pools too.
        for (pkg in prohibitPkgs) {
            parsed.removeEntityByPkgName(pkg)
        }
        // The whole pool is replaced, not merged; ads left over from an older payload are
        // discarded.
        systemUiAdList = parsed
        // The position list is copied, so later changes to the payload's array do not affect the
        // cached slots.
        cachedServerPositionList = payload.positionList?.copyOf()
        poolLayoutColumn = columnCount
        poolLayoutRow = rowCount
        // This is the entityArray size after filtering; it is the value returned to the payload
        // callback and the basis of the sticky-reason decision.
        val poolEntityAfterTailFilterSize = parsed.entityArray?.size ?: 0
        if (SearchLog.isLoggable()) {
            val remainingToExpiredMs = payload.expiredTime - System.currentTimeMillis()
            val remainingPkgs = orderedPkgLabelsFromAdList(parsed)
            val removedByClient = multisetRemovedPkgLabels(poolSummaryPkgsAfterParse, remainingPkgs)
            val fromServerSet = poolSummaryPkgsAfterParse.toSet()
            // 移除队列中本次服务端未下发的包
            val queuedNotInServer = prohibitedPkgsSnapshotForLog.map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()
                .filter { !fromServerSet.contains(it) }
            val positionSize = payload.positionList?.size ?: -1
            val expiredTime = payload.expiredTime
            SystemUiClientLog.d(
                TAG,
                "$AD_FLOW poolApplied requestId=${payload.requestId}" +
                    " parsedNonNull=$poolBeforeParseNonNull afterRemovePkgFilter=$poolEntityAfterTailFilterSize" +
                    " col=$columnCount row=$rowCount" +
                    " positionListLen=$positionSize expiredTime=$expiredTime remainingMs=$remainingToExpiredMs",
            )
            val summaryFromServer = formatClientAdPkgSummariesForLog(poolSummaryPkgsAfterParse)
            val removeQueueDistinct = formatClientAdPkgSummariesForLog(
                prohibitedPkgsSnapshotForLog.map { it.trim() }.filter { it.isNotEmpty() }.distinct(),
            )
            val queueTail = if (queuedNotInServer.isEmpty()) {
                ""
            } else {
                " removeQueuedNotInServer=[${formatClientAdPkgSummariesForLog(queuedNotInServer)}]"
            }
            SystemUiClientLog.d(
                TAG,
                "$AD_FLOW poolPkgTrace requestId=${payload.requestId}" +
                    " fromServer=[$summaryFromServer] removeQueueSize=${prohibitedPkgsSnapshotForLog.size}" +
                    " removeQueueDistinct=[$removeQueueDistinct]" +
                    " removedByClient=[${formatClientAdPkgSummariesForLog(removedByClient)}]" +
                    " remainingAfterClient=[${formatClientAdPkgSummariesForLog(remainingPkgs)}]" +
                    queueTail,
            )
        }
        // A pool emptied by the filter sets sticky reason 7; a non-empty one clears any sticky
        // reason left by earlier events.
        markPoolEmptyAfterProhibitFilterIfNeeded(poolEntityAfterTailFilterSize)
        return poolEntityAfterTailFilterSize
    }

    /**
     * 过滤后 pool 为空时记录 sticky reason，否则清除 sticky reason。
     */
    private fun markPoolEmptyAfterProhibitFilterIfNeeded(afterFilter: Int) {
        if (afterFilter <= 0) {
            GetAdListTraceHelper.setStickyReason(7)
        } else {
            GetAdListTraceHelper.clearStickyReason()
        }
    }

    /** 多重集差：返回 [beforeOrdered] 中按次数计未出现在 [afterOrdered] 里的标签。 */
    private fun multisetRemovedPkgLabels(
        beforeOrdered: List<String>,
        afterOrdered: List<String>,
    ): List<String> {
        // Each label in the after-list cancels one matching label in the before-list. Example:
        // before [a,b,a,c] and after [a,c] give removed [b,a].
        val remainingCurrent = afterOrdered.groupingBy { it }.eachCount().toMutableMap()
        // The capacity is only a hint; it is never negative.
        val removed = ArrayList<String>(maxOf(0, beforeOrdered.size - afterOrdered.size))
        for (x in beforeOrdered) {
            val c = remainingCurrent[x] ?: 0
            if (c > 0) remainingCurrent[x] = c - 1 else removed += x
        }
        return removed
    }

    override fun unbindServer() {}

    @JvmStatic
    fun onDelegateDeactivated() {
        // Every piece of pool state is reset under one lock, so no reader sees a half-cleared
        // pool. prohibitPkgs is not cleared.
        synchronized(poolLock) {
            // 清空 pool 的同时清空快照、布局与在途状态
            systemUiAdList = null
            lastHandedOutAdLinks = null
            cachedServerPositionList = null
            poolLayoutColumn = -1
            poolLayoutRow = -1
            // The in-flight flag is cleared here without waiting for releaseIpc, so a new request
            // can start right away.
            adListIpcInFlight = false
            latestSubmittedRequestId = null
        }
        if (SearchLog.isLoggable()) {
            SystemUiClientLog.d(TAG, "[Route] onDelegateDeactivated pool cleared")
        }
    }

    /**
     * 按数组顺序收集非 null 条目的包名标签（空包名记为 `(empty_pkg)`），用于 pool trace 日志。
     */
    private fun orderedPkgLabelsFromAdList(list: SystemUiAdList): List<String> {
        // Labels keep array order and skip null entries, so the list of labels matches the order
        // of the ads.
        val arr = list.entityArray ?: return emptyList()
        return arr.mapNotNull { entity -> entity?.let { poolSummaryOrderedPkgLabel(it) } }
    }

    private fun poolSummaryOrderedPkgLabel(entity: SystemUiAdEntity): String {
        // Package names are trimmed, and a blank name becomes a fixed placeholder so it still
        // shows in the log.
        val p = entity.pkgName?.trim()
        return if (p.isNullOrEmpty()) "(empty_pkg)" else p
    }

    private fun orderedPkgLabelsFromEntityArray(entities: Array<SystemUiAdEntity?>?): List<String> {
        return entities?.mapNotNull { entity -> entity?.let { poolSummaryOrderedPkgLabel(it) } }
            .orEmpty()
    }

    private fun buildAdLinkSnapshot(source: SystemUiAdList): HandedOutAdLinkSnapshot {
        val map = LinkedHashMap<String, String>()
        // Entities without a package name are skipped. For a duplicate package, the first entity's
        // link is kept.
        source.entityArray.orEmpty().forEach { entity ->
            val pkgName = entity?.pkgName?.trim().orEmpty()
            if (pkgName.isEmpty()) return@forEach
            // The link is the intent's data string, or empty when there is no intent or no data.
            val link = entity?.intent?.dataString ?: ""
            map.putIfAbsent(pkgName, link)
        }
        // The requestId is trimmed the same way findAdLinkForClick trims its input, so the two
        // compare equal.
        return HandedOutAdLinkSnapshot(
            requestId = source.requestId?.trim().orEmpty(),
            linksByPackage = map.toMap(),
        )
    }

}
