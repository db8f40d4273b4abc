/*
 * Builds the Bundles that carry each business Method's arguments over the v1 connection; it only
 * returns data and sends nothing. Normal holds the first-attempt builders and Retry holds the
 * batch-retry builder. Each builder fills a Bundle with its fields and an evtTime, then hands it
 * to decorate. decorate adds the per-Method failure statistics from ConnectRecordHelper and a
 * request timestamp. It also adds Method-specific extras: the route phase from
 * DelegateRouteTracker for RequestAdList, and a dropped-payload snapshot for exposure and click.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import android.os.Bundle
import com.oplus.systemui.bridge.route.DelegateRouteTracker
import com.oplus.systemui.connection.protocol.business.v1.BusinessProtocolV1.Method
import com.oplus.systemui.connection.protocol.business.v1.parcel.GetAdListTraceItem
import com.oplus.systemui.connection.protocol.business.v1.parcel.PkgIndex
import com.oplus.systemui.connection.protocol.business.v1.parcel.RetryBatchItem

/**
 * ClientV1 Connect 承载数据构造器。
 *
 * 责任边界：
 * 1. 承载 Method + Connect Bundle 构造。
 * 2. 仅返回数据，不直接调用业务入口。
 * 3. 按 Method 区分 Normal / Retry。
 * 4. 提供通用“统计字段补齐”能力：
 *    - 统计字段注入：所有 Method 都补齐 4 个统计字段。
 */
internal object ConnectExtrasFactory {

    /**
     * 创建普通请求承载包（Normal）。
     *
     * 聚合普通请求 Method 的 Bundle 构造逻辑。
     *
     * 映射 Method：
     * - OnExposureStart
     * - RequestAdList
     * - DailyUpdate
     * - BindServerIfNeed
     * - OnClick
     * - OnProhibitRecommendApp
     * - GetAdListTraceReport
     * - AdListReadyHandShake
     *
     * 统计字段：
     * - 普通请求：4 个统计字段补齐，clientIsRetry 不注入
     */
    internal object Normal {
        /**
         * Unlike the other builders, this one fills in and returns the caller's own Bundle rather
         * than a new one. An evtTime above zero is kept, and a missing, zero or negative one is
         * replaced with the current time.
         */
        fun adListReadyHandShake(bundle: Bundle): Bundle {
            if (bundle.getLong("evtTime", 0L) <= 0L) {
                bundle.putLong(
                    "evtTime",
                    System.currentTimeMillis()
                )
            }
            return decorate(
                method = Method.AdListReadyHandShake,
                isRetry = false,
                bundle = bundle,
            )
        }

        /**
         * The array may be null and is stored as-is under onNeedProhibitAppsToGs.
         */
        fun bindServerIfNeed(onNeedProhibitAppsToGs: Array<String>?): Bundle =
            decorate(
                method = Method.BindServerIfNeed,
                isRetry = false,
                bundle = Bundle().apply {
                    putStringArray("onNeedProhibitAppsToGs", onNeedProhibitAppsToGs)
                    putLong("evtTime", System.currentTimeMillis())
                },
            )

        fun dailyUpdate(settings: Map<String, String>): Bundle =
            decorate(
                method = Method.DailyUpdate,
                isRetry = false,
                bundle = Bundle().apply {
                    // The map is copied into a HashMap because putSerializable needs a
                    // Serializable value, and the Map interface does not guarantee one.
                    putSerializable("settings", HashMap(settings))
                    putLong("evtTime", System.currentTimeMillis())
                },
            )

        fun getAdListTraceReport(items: ArrayList<GetAdListTraceItem>): Bundle =
            decorate(
                method = Method.GetAdListTraceReport,
                isRetry = false,
                bundle = Bundle().apply {
                    putParcelableArrayList("getAdListTraceItems", items)
                    putLong("evtTime", System.currentTimeMillis())
                },
            )

        /**
         * The clock is read here and passed into buildOnClickExtras, so evtTime is already
         * positive when decorate checks it and is kept.
         */
        fun onClick(
            requestId: String?,
            pkgIndexes: ArrayList<PkgIndex>?,
            jumpDp: Boolean,
            adLink: String,
        ): Bundle =
            decorate(
                method = Method.OnClick,
                isRetry = false,
                bundle = buildOnClickExtras(requestId, pkgIndexes, jumpDp, adLink, System.currentTimeMillis()),
            )

        /**
         * Like onClick, the event time is fixed here before decoration.
         */
        fun onExposureStart(
            saOpened: Boolean,
            requestId: String?,
            pkgIndexes: ArrayList<PkgIndex>?,
        ): Bundle =
            decorate(
                method = Method.OnExposureStart,
                isRetry = false,
                bundle = buildExposureStartExtras(saOpened, requestId, pkgIndexes, System.currentTimeMillis()),
            )

        fun onProhibitRecommendApp(requestId: String?, position: Int, pkg: String?): Bundle =
            decorate(
                method = Method.OnProhibitRecommendApp,
                isRetry = false,
                bundle = Bundle().apply {
                    putString("requestId", requestId)
                    putInt("position", position)
                    putString("packageName", pkg)
                    putLong("evtTime", System.currentTimeMillis())
                },
            )

        /** 构造 requestAdList 请求 Bundle。 */
        fun requestAdList(
            requestId: String,
            columnCount: Int,
            rowCount: Int,
            isPrefetch: Boolean = false,
        ): Bundle =
            decorate(
                method = Method.RequestAdList,
                isRetry = false,
                bundle = Bundle().apply {
                    putString("requestId", requestId)
                    putInt("columnCount", columnCount)
                    putInt("rowCount", rowCount)
                    // isPrefetch defaults to false, so callers that omit it send a non-prefetch
                    // request.
                    putBoolean("isPrefetch", isPrefetch)
                    putLong("evtTime", System.currentTimeMillis())
                },
            )
    }

    /** 创建重试承载包（Retry）。 */
    internal object Retry {
        /**
         * 构造重试批量上报 Bundle。
         *
         * 统计字段：
         * - retryBatchReport：4 个统计字段补齐 + clientIsRetry=true
         */
        fun retryBatchReport(
            items: ArrayList<RetryBatchItem>,
            adLinks: ArrayList<String>,
            jumpDpFlags: BooleanArray,
        ): Bundle =
            decorate(
                method = Method.RetryBatchReport,
                isRetry = true,
                bundle = Bundle().apply {
                    // Items, ad links and jump flags are stored as three parallel collections
                    // under separate keys, and no check here compares their sizes.
                    putParcelableArrayList(
                        "retryBatchItems",
                        items
                    )
                    putStringArrayList(
                        "retryBatchAdLinks",
                        adLinks
                    )
                    putBooleanArray(
                        "retryBatchJumpDpFlags",
                        jumpDpFlags
                    )
                    putLong("evtTime", System.currentTimeMillis())
                },
            )
    }

    // ========== 业务 Bundle 内部构造（仅本对象可见） ==========

    private fun buildExposureStartExtras(
        saOpened: Boolean,
        requestId: String?,
        pkgIndexes: ArrayList<PkgIndex>?,
        evtTimeMs: Long,
    ): Bundle =
        Bundle().apply {
            putBoolean("saOpened", saOpened)
            putString("requestId", requestId)
            putParcelableArrayList("pkgIndexes", pkgIndexes)
            putLong("evtTime", evtTimeMs)
        }

    /**
     * adLink is nullable here, although onClick always passes a non-null String. Both private
     * helpers take evtTimeMs from their caller instead of reading the clock.
     */
    private fun buildOnClickExtras(
        requestId: String?,
        pkgIndexes: ArrayList<PkgIndex>?,
        jumpDeeplink: Boolean,
        adLink: String?,
        evtTimeMs: Long,
    ): Bundle =
        Bundle().apply {
            putString("requestId", requestId)
            putParcelableArrayList("pkgIndexes", pkgIndexes)
            putBoolean("jumpDp", jumpDeeplink)
            putString("adLink", adLink)
            putLong("evtTime", evtTimeMs)
        }

    /**
     * 统计字段补齐封装。
     */
    private fun decorate(method: Method, isRetry: Boolean, bundle: Bundle): Bundle {
        // ---- 4 个统计字段：全部 Method 必补 ----
        bundle.putInt("clientFailCountTotal", ConnectRecordHelper.getFailCountTotal(method))
        // Both statistics are looked up by Method, so each Method reports its own failure count
        // and last reason.
        bundle.putString("clientLastFailReason", ConnectRecordHelper.getLastFailReason(method))
        // Normal requests leave clientIsRetry absent rather than false, so a reader that defaults
        // to false sees the same result.
        if (isRetry) {
            bundle.putBoolean("clientIsRetry", true)
        }
        // requestTimestamp is always overwritten at decoration time, while evtTime is filled only
        // when missing or not positive, so the two can differ when the builder set evtTime
        // earlier.
        bundle.putLong("requestTimestamp", System.currentTimeMillis())
        if (bundle.getLong("evtTime", 0L) <= 0L) {
            bundle.putLong("evtTime", System.currentTimeMillis())
        }

        // ---- 方法特化字段注入 ----
        when (method) {
            // The phase is read when the Bundle is built, so a phase change after this call is not
            // reflected in an already-built request.
            Method.RequestAdList -> {
                // RequestAdList：携带路由阶段标签，0（缺省）不注入。
                DelegateRouteTracker.routePhaseForReport
                    .takeIf { it > 0 }
                    ?.let { bundle.putInt("delegateRoutePhase", it) }
            }
            // Only these two Methods read a dropped-payload snapshot; a snapshot made only of
            // whitespace is treated as nothing to send.
            Method.OnExposureStart, Method.OnClick -> {
                // 快照非空白时附带被丢弃的 payload 快照
                val snapshot = ConnectRecordHelper.getDroppedPayloadSnapshot(method)
                if (!snapshot.isBlank()) {
                    bundle.putString("clientDroppedPayloadSnapshot", snapshot)
                }
            }
            else -> { /* 其他 Method 无特化字段 */ }
        }
        // The returned Bundle is the same instance that was passed in, changed in place.
        return bundle
    }
}
