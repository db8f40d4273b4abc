/*
 * Sends business requests from this client to a server over a content-provider style call
 * (ClientContentResolver.call on BusinessProtocolV1.CONTENT_URI), each on a background IO
 * coroutine. Each public entry point builds an extras Bundle through ConnectExtrasFactory.Normal
 * and passes it to the private launch. launch calls once, retries once if the result is null,
 * flushes pending ad-list trace items after a non-null result, then hands the result to a block.
 * requestAdList also registers a binder the server calls back with the ad list; the client parses
 * it, lets the caller filter it, replies with a handshake and releases the request once, whether
 * by result, failure or a 60-second timeout.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import com.oplus.common.log.SearchLog
import com.oplus.systemui.bridge.shortlived.client.v1.exception.ScheduleException
import com.oplus.systemui.connection.CallResult
import com.oplus.systemui.connection.CallResultCallback
import com.oplus.systemui.connection.ClientCallContext
import com.oplus.systemui.connection.ClientContentResolver
import com.oplus.systemui.connection.protocol.ResponseCode
import com.oplus.systemui.connection.protocol.business.v1.BusinessProtocolV1
import com.oplus.systemui.connection.protocol.business.v1.ConfigV1
import com.oplus.systemui.connection.protocol.business.v1.IAdListResultCallback
import com.oplus.systemui.connection.protocol.business.v1.parcel.PkgIndex
import com.oplus.systemui.connection.version.VersionRouter
import com.oplus.systemui.log.SystemUiClientLog
import com.oplus.systemui.parcel.AdListPoolPayload
import com.oplus.systemui.util.getBundleParcelable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ServerConnectHelper {

    private const val TAG = "launcher_sa_client.ServerConnectHelper"

    private const val REQUEST_AD_LIST_TIMEOUT_MS = 60_000L

    private const val AD_FLOW = "[AdFlow]"

    /**
     * The SupervisorJob keeps one failing request coroutine from cancelling the others.
     * Dispatchers.IO is used because call blocks on the IPC. The scope is created lazily on first
     * use.
     */
    private val coroutineScope: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
    /**
     * Passed to every call and to recordScheduleFailure. It reads callResultCallback at the moment
     * each result arrives, so a callback set later still receives later results.
     */
    private val doRecord: CallResultCallback by lazy {
        object : CallResultCallback {
            override fun onResult(result: CallResult) {
                callResultCallback?.onResult(result)
            }
        }
    }

    /**
     * Stays null until setCallResultCallback is called; while it is null, results reaching
     * doRecord are dropped.
     */
    internal var callResultCallback: CallResultCallback? = null

    /**
     * Asks the server to bind and reports success plus an optional ConfigV1 through callback on
     * the IO coroutine; config is null on any failure path.
     */
    fun bindServerIfNeed(
        context: Context?,
        onNeedProhibitAppsToGs: () -> Array<String>,
        callback: (success: Boolean, config: ConfigV1?) -> Unit
    ) {

        // A throwing supplier does not abort the bind; the request goes out with an empty
        // prohibited-app list instead.
        val prohibitApps = try {
            onNeedProhibitAppsToGs()
        } catch (t: Throwable) {
            SystemUiClientLog.w(TAG, "onNeedProhibitAppsToGs.err", t)
            arrayOf<String>()
        }

        val extras = ConnectExtrasFactory.Normal.bindServerIfNeed(prohibitApps)
        launch(
            BusinessProtocolV1.Method.BindServerIfNeed,
            extras,
            onFailure = {
                SystemUiClientLog.w(TAG, "bindServerIfNeed.err", it)
                safeInvokeBindCallback(callback, false, null)
            },
            block = {
                if (it == null) {
                    // A null result here means both attempts in launch returned null, so success
                    // is decided by a fresh version check. Only SHORT_LIVED counts as usable, and
                    // no config is available on this path.
                    SystemUiClientLog.d(
                        TAG,
                        "$AD_FLOW bindServerIfNeedBlock.blockParam.null"
                    )
                    // 未拿到结果时再检查一次服务端是否可用
                    val newResult = try {
                        val result = VersionRouter.getVersionType(context)
                        SystemUiClientLog.w(
                            TAG, "bindServerIfNeed failure. check server again ret=$result"
                        )
                        VersionRouter.VersionType.SHORT_LIVED == result
                    } catch (t: Throwable) {
                        SystemUiClientLog.w(TAG, "checkServerCanBeUsed.err", t)
                        false
                    }
                    safeInvokeBindCallback(callback, newResult, null)
                } else {
                    // Without this class loader the ConfigV1 parcelable in the reply may not
                    // resolve when the Bundle is unparcelled.
                    it.classLoader = ConfigV1::class.java.classLoader

                    // A missing key reads as false, so a reply without the flag is treated as a
                    // failed bind.
                    val success = it.getBoolean(
                        ServerConnectExtras.BIND_SERVER_IF_NEED_SUCCESS,
                        false
                    )
                    val config = it.getBundleParcelable(
                        ServerConnectExtras.BIND_SERVER_IF_NEED_CONFIG,
                        ConfigV1::class.java
                    )
                    SystemUiClientLog.d(
                        TAG,
                        "$AD_FLOW bindServerIfNeedBlock. success=$success, config=$config"
                    )
                    safeInvokeBindCallback(callback, success, config)
                }
            }
        )
    }

    /**
     * Swallows exceptions from the caller's callback. If one escaped inside block, launch's catch
     * would run onFailure and the callback would fire a second time with false.
     */
    internal fun safeInvokeBindCallback(
        callback: (success: Boolean, config: ConfigV1?) -> Unit,
        isSuccess: Boolean,
        config: ConfigV1?
    ) {
        try {
            callback(isSuccess, config)
        } catch (t: Throwable) {
            SystemUiClientLog.w(TAG, "bindServerIfNeed.callback.err", t)
        }
    }

    /**
     * Returns true only when the IPC was scheduled, not when ads arrived. onAdResultProcessed runs
     * exactly once through releaseOnce on every path. callback receives the parsed payload and
     * returns how many entries remain after its own filtering.
     */
    fun requestAdList(
        requestId: String,
        columnCount: Int, rowCount: Int,
        isPrefetch: Boolean = false,
        onAdResultProcessed: () -> Unit = {},
        callback: (AdListPoolPayload) -> Int
    ): Boolean {
        // cleared makes releaseOnce idempotent across the binder thread, the timeout coroutine and
        // the IPC coroutine; callbackCalled tells the timeout that the server already answered.
        val cleared = AtomicBoolean(false)
        val callbackCalled = AtomicBoolean(false)
        val requestStartMs = SystemClock.elapsedRealtime()
        // An AtomicReference is used because releaseOnce is defined before the job exists and may
        // run on another thread.
        val timeoutJobRef = AtomicReference<Job?>(null)

        // 只释放一次：取消超时任务并通知调用方
        val releaseOnce: () -> Unit = {
            if (cleared.compareAndSet(false, true)) {
                // getAndSet(null) ensures the job is cancelled at most once. On the uninitialized
                // early return no job exists yet, so nothing is cancelled.
                timeoutJobRef.getAndSet(null)?.cancel()
                onAdResultProcessed()
            }
        }

        // The request exits before any binder or timer is created, but it still releases so the
        // caller's completion hook fires.
        if (!ClientContentResolver.isInitialized()) {
            if (SearchLog.isLoggable()) {
                SystemUiClientLog.w(
                    TAG,
                    "$AD_FLOW requestAdList skip: ClientContentResolver not initialized requestId=$requestId"
                )
            } else {
                SystemUiClientLog.w(
                    TAG,
                    "requestAdListWithCallback skip. ClientContentResolver not initialized"
                )
            }
            releaseOnce()
            return false
        }

        val method = BusinessProtocolV1.Method.RequestAdList

        // The server invokes this stub on a binder thread, possibly after launch's coroutine has
        // already finished.
        val resultCallback = object : IAdListResultCallback.Stub() {
            override fun onAdListReady(result: Bundle?) {
                // Set before processing, so a timeout firing mid-processing returns without
                // releasing; the release then happens in the finally below.
                callbackCalled.set(true)
                if (SearchLog.isLoggable()) {
                    SystemUiClientLog.d(
                        TAG,
                        "$AD_FLOW onAdListReady requestId=$requestId " +
                            "elapsedMs=${SystemClock.elapsedRealtime() - requestStartMs}"
                    )
                }
                try {
                    // dealWithAdResult never throws and always yields a reply Bundle. The
                    // handshake is only scheduled here, and it logs its own failures.
                    adListReadyHandShake(dealWithAdResult(result, callback))
                } finally {
                    releaseOnce()
                }
            }
        }

        val extras = ConnectExtrasFactory.Normal.requestAdList(
            requestId, columnCount, rowCount, isPrefetch
        ).apply {
            // The server finds the callback binder under this key.
            putBinder("adListResultCallback", resultCallback.asBinder())
        }

        // Written in block and read in onComplete; both run one after the other in the same
        // coroutine.
        var isLaunched = false
        // Started before the IPC, so the 60_000 ms window covers the whole round trip, including
        // the server's later callback.
        val timeoutJob = coroutineScope.launch {
            delay(REQUEST_AD_LIST_TIMEOUT_MS)
            // Returns if the result already arrived or the request was released; releaseOnce
            // normally cancels this job first.
            if (callbackCalled.get() || cleared.get()) {
                return@launch
            }

            SystemUiClientLog.w(
                TAG,
                "requestAdListWithCallback timeout requestId=$requestId " +
                    "isPrefetch=$isPrefetch columnCount=$columnCount rowCount=$rowCount " +
                    "timeoutMs=$REQUEST_AD_LIST_TIMEOUT_MS"
            )
            releaseOnce()
        }
        timeoutJobRef.set(timeoutJob)

        // launch throws ScheduleException when the coroutine cannot be started. By then it has
        // already run onComplete, which released, so the releaseOnce in the catch is a no-op.
        return try {
            launch(
                method, extras,
                onComplete = {
                    // 调用未返回结果时直接释放，否则等待结果回调
                    if (!isLaunched) {
                        releaseOnce()
                    }
                },
                block = {
                    isLaunched = it != null
                    if (SearchLog.isLoggable()) {
                        SystemUiClientLog.d(TAG, "$AD_FLOW requestAdList ipc returned requestId=$requestId")
                    }
                }
            )
            true
        } catch (t: Throwable) {
            if (SearchLog.isLoggable()) {
                SystemUiClientLog.w(
                    TAG,
                    "$AD_FLOW requestAdList launch failed requestId=$requestId err=${t.message}",
                    t
                )
            } else {
                SystemUiClientLog.w(TAG, "requestAdList.launch.err", t)
            }
            releaseOnce()
            false
        }
    }

    /**
     * Sends the client's parse and filter outcome back to the server; a null argument becomes an
     * empty Bundle. A scheduling failure surfaces as ScheduleException from launch and is only
     * logged.
     */
    internal fun adListReadyHandShake(arg: Bundle?) {
        val extras = ConnectExtrasFactory.Normal.adListReadyHandShake(arg ?: Bundle())
        try {
            launch(BusinessProtocolV1.Method.AdListReadyHandShake, extras)
        } catch (t: Throwable) {
            SystemUiClientLog.w(
                TAG,
                "adListReadyHandShake.err",
                t
            )
        }
    }

    /**
     * Fire-and-forget report. callback runs as onComplete after the call finishes, whether it
     * succeeded or threw, and also on a scheduling failure before launch rethrows.
     */
    fun onExposureStart(
        saOpened: Boolean,
        requestId: String?,
        pkgIndexes: ArrayList<PkgIndex>?,
        callback: () -> Unit = {}
    ) {
        val extras = ConnectExtrasFactory.Normal.onExposureStart(
            saOpened, requestId, pkgIndexes
        )
        launch(
            BusinessProtocolV1.Method.OnExposureStart,
            extras,
            onComplete = callback
        )
    }

    /**
     * Same pattern as onExposureStart: the failure handler is the default no-op, so errors are
     * visible only through doRecord and logs.
     */
    fun onClick(
        requestId: String?,
        pkgIndexes: ArrayList<PkgIndex>?,
        jumpDp: Boolean,
        adLink: String,
        callback: () -> Unit = {}
    ) {
        val extras = ConnectExtrasFactory.Normal.onClick(
            requestId, pkgIndexes, jumpDp, adLink
        )
        launch(
            BusinessProtocolV1.Method.OnClick,
            extras,
            onComplete = callback
        )
    }

    /**
     * Reports an app the user blocked at position. callback runs on completion regardless of
     * outcome.
     */
    fun onProhibitRecommendApp(
        requestId: String?,
        position: Int,
        pkg: String?,
        callback: () -> Unit = {}
    ) {
        val extras = ConnectExtrasFactory.Normal.onProhibitRecommendApp(requestId, position, pkg)
        launch(
            BusinessProtocolV1.Method.OnProhibitRecommendApp,
            extras,
            onComplete = callback
        )
    }

    /**
     * Replaces any previously set callback; there is no way to clear it back to null.
     */
    fun setCallResultCallback(callback: CallResultCallback) {
        this.callResultCallback = callback
    }

    /**
     * Sends the settings map as one request; completion is signalled through callback in the same
     * way as the other report methods.
     */
    fun dailyUpdate(
        settings: Map<String, String>,
        callback: () -> Unit = {}
    ) {
        val extras = ConnectExtrasFactory.Normal.dailyUpdate(settings)
        launch(BusinessProtocolV1.Method.DailyUpdate, extras, onComplete = callback)
    }

    /**
     * Exceptions thrown by call or block go to onFailure, and onComplete always runs afterwards.
     * If the coroutine cannot be scheduled, the failure is recorded (when allowed), onComplete
     * runs, and the error is rethrown wrapped in ScheduleException.
     */
    private fun launch(
        method: BusinessProtocolV1.Method,
        extras: Bundle?,
        autoRetry: Boolean = true,
        shouldRecordScheduleFailure: Boolean = true,
        onFailure: (Throwable) -> Unit = {},
        onComplete: () -> Unit = {},
        block: (bundle: Bundle?) -> Unit = {}
    ) {
        try {
            coroutineScope.launch {
                try {
                    var result = call(method, extras)
                    // Retries exactly once. For example, null then a Bundle gives block the
                    // Bundle, while null twice gives block null.
                    if (result == null && autoRetry) {
                        result = call(method, extras)
                    }
                    if (result != null) {
                        // Any non-null business reply is taken as a sign that the server is
                        // reachable, and pending trace items are uploaded on the same coroutine.
                        flushGetAdListTraceAfterBusinessSuccess(method)
                    }
                    block(result)
                } catch (t: Throwable) {
                    onFailure(t)
                } finally {
                    onComplete()
                }
            }
        } catch (t: Throwable) {
            SystemUiClientLog.w(TAG, "$method.launch.err", t)
            val scheduleException = ScheduleException(t)
            if (shouldRecordScheduleFailure) {
                recordScheduleFailure(method, extras, scheduleException)
            }
            // Completion runs before rethrowing, so callers that release resources in onComplete,
            // such as requestAdList, are not left waiting.
            onComplete()
            throw scheduleException
        }
    }

    internal fun call(
        method: BusinessProtocolV1.Method,
        extras: Bundle? = null
    ): Bundle? {
        // Blocks the calling thread for the IPC, with arg always null. doRecord receives the
        // outcome reported by the resolver.
        return ClientContentResolver.call(
            ClientCallContext(
                BusinessProtocolV1.CONTENT_URI,
                method.method, arg = null, extras
            ),
            doRecord
        )
    }

    private fun recordScheduleFailure(
        method: BusinessProtocolV1.Method,
        extras: Bundle?,
        throwable: Throwable
    ) {
        // Builds the same ClientCallContext that call would have used, so the listener sees
        // scheduling failures in the same shape as IPC failures.
        doRecord.onResult(
            CallResult.failure(
                ClientCallContext(
                    BusinessProtocolV1.CONTENT_URI,
                    method.method, arg = null, extras
                ),
                throwable
            )
        )
    }

    /**
     * 解析 SA 返回的 Bundle，经 [callback] 过滤后生成回给 SA 的结果 Bundle。
     */
    internal fun dealWithAdResult(bundle: Bundle?, callback: (AdListPoolPayload) -> Int): Bundle {
        // Maps each outcome to clientAdResultResponse: 6001 for a null bundle, 6002 for a non-zero
        // server code, 6003 when reading the payload throws, 6004 for a null payload, 6005 for no
        // non-null entities, 6006 when the callback returns 0, 0 plus clientAdCntAfterFilter on
        // success, and 6007 for any other throwable. Every failure except 6006 also sets a sticky
        // trace reason.
        return try {
            if (bundle == null) {
                if (SearchLog.isLoggable()) {
                    SystemUiClientLog.d(
                        TAG,
                        "$AD_FLOW dealWithAdResult parseFail reason=resultNull clientCode=6001"
                    )
                }
                markAdResultSticky(12)
                Bundle().apply {
                    putInt("clientAdResultResponse", 6001)
                }
            } else {
                // Falls back to the thread context loader if the payload class has no class
                // loader, so the parcelable can still be unmarshalled.
                bundle.classLoader =
                    AdListPoolPayload::class.java.classLoader ?: Thread.currentThread()
                        .contextClassLoader
                // A missing code reads as -1, which takes the non-success branch.
                val serverCode = bundle.getInt("serverResponseCode", -1)
                val reqId = reqIdFrom(bundle)
                if (serverCode != 0) {
                    if (SearchLog.isLoggable()) {
                        SystemUiClientLog.d(
                            TAG,
                            "$AD_FLOW dealWithAdResult serverBundleNotSuccess requestId=$reqId serverCode=$serverCode"
                        )
                    }
                    markAdResultSticky(11)
                    Bundle().apply {
                        putInt("clientAdResultResponse", 6002)
                    }
                } else {
                    val poolPayload = try {
                        bundle.getBundleParcelable(
                            "adListPoolPayload",
                            AdListPoolPayload::class.java
                        )
                    } catch (t: Throwable) {
                        SystemUiClientLog.e(
                            TAG,
                            "onAdListReady.getBundleParcelable.err:${t.message}",
                            t
                        )
                        if (SearchLog.isLoggable()) {
                            SystemUiClientLog.d(
                                TAG,
                                "$AD_FLOW dealWithAdResult parseFail requestId=$reqId getParcelableThrowable clientCode=6003"
                            )
                        }
                        markAdResultSticky(13)
                        // Returns from the whole function, so the outer catch and its 6007 code
                        // are not used for this case.
                        return Bundle().apply {
                            putInt("clientAdResultResponse", 6003)
                        }
                    }

                    if (poolPayload == null) {
                        if (SearchLog.isLoggable()) {
                            SystemUiClientLog.d(
                                TAG,
                                "$AD_FLOW dealWithAdResult parseFail requestId=$reqId poolPayloadNull clientCode=6004"
                            )
                        }
                        markAdResultSticky(14)
                        Bundle().apply {
                            putInt("clientAdResultResponse", 6004)
                        }
                    } else {
                        // Null entries are skipped and a null list counts as 0. For example,
                        // entities [a, null, b] give nonNullEntities = 2.
                        val nonNullEntities =
                            poolPayload.entities?.count {
                                it != null
                            } ?: 0
                        if (nonNullEntities == 0) {
                            if (SearchLog.isLoggable()) {
                                SystemUiClientLog.d(
                                    TAG,
                                    "$AD_FLOW dealWithAdResult parseOk but emptyEntities requestId=${poolPayload.requestId} clientCode=6005"
                                )
                            }
                            markAdResultSticky(15)
                            Bundle().apply {
                                putInt("clientAdResultResponse", 6005)
                            }
                        } else {
                            if (SearchLog.isLoggable()) {
                                SystemUiClientLog.d(
                                    TAG,
                                    "$AD_FLOW dealWithAdResult parseOk requestId=${poolPayload.requestId} nonNullEntities=$nonNullEntities positionListLen=${poolPayload.positionList?.size ?: -1}"
                                )
                            }
                            // The caller's return value is sent to the server unchanged as the
                            // count after filtering. If the callback throws, the outer catch
                            // replies 6007.
                            val filterIndex = callback(poolPayload)
                            if (SearchLog.isLoggable()) {
                                SystemUiClientLog.d(
                                    TAG,
                                    "$AD_FLOW dealWithAdResult afterClientFilter requestId=${poolPayload.requestId} nonNullBeforeFilter=$nonNullEntities afterRemovePkg=$filterIndex"
                                )
                            }
                            // Everything being filtered out is reported as 6006 but, unlike the
                            // other failures, sets no sticky trace reason.
                            if (filterIndex == 0) {
                                if (SearchLog.isLoggable()) {
                                    SystemUiClientLog.d(
                                        TAG,
                                        "$AD_FLOW dealWithAdResult allFiltered requestId=${poolPayload.requestId} clientCode=6006"
                                    )
                                }
                                Bundle().apply {
                                    putInt("clientAdResultResponse", 6006)
                                }
                            } else {
                                Bundle().apply {
                                    putInt("clientAdResultResponse", 0)
                                    putInt("clientAdCntAfterFilter", filterIndex)
                                }
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            SystemUiClientLog.e(
                TAG,
                "onAdListReady.err:${t.message}",
                t
            )
            if (SearchLog.isLoggable()) {
                SystemUiClientLog.d(
                    TAG,
                    "$AD_FLOW dealWithAdResult exception clientCode=6007 err=${t.message}"
                )
            }
            markAdResultSticky(16)
            Bundle().apply {
                putInt("clientAdResultResponse", 6007)
            }
        }
    }

    /**
     * Used only for log text; a missing id becomes an empty string.
     */
    private fun reqIdFrom(bundle: Bundle?): String =
        bundle?.getString("requestId") ?: ""

    private fun markAdResultSticky(reason: Int) {
        // Tags the trace helper with a reason code, which is presumably reported with later trace
        // items.
        GetAdListTraceHelper.setStickyReason(reason)
    }

    internal fun flushGetAdListTraceAfterBusinessSuccess(method: BusinessProtocolV1.Method) {
        // Skipped for the trace-report method itself, so a successful trace upload sent through
        // launch does not start another flush.
        if (method == BusinessProtocolV1.Method.GetAdListTraceReport) {
            return
        }
        // Uploads the items synchronously through call. The helper is told SUCCESS only when
        // serverResponseCode equals ResponseCode.SUCCESS; a null reply or a missing code (-1)
        // gives RETRY_LATER.
        GetAdListTraceHelper.flushAfterBusinessIpcSuccess { items ->
            val result = call(
                BusinessProtocolV1.Method.GetAdListTraceReport,
                ConnectExtrasFactory.Normal.getAdListTraceReport(items)
            )
            if (result?.getInt("serverResponseCode", -1) == ResponseCode.SUCCESS) {
                GetAdListTraceHelper.FlushOutcome.SUCCESS
            } else {
                GetAdListTraceHelper.FlushOutcome.RETRY_LATER
            }
        }
    }
}
