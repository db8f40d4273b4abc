/*
 * Defines the V1 contract for the ad content-provider connection: method names, argument and
 * result keys, enum wire values and a default ConfigV1. Method and LinkType turn wire strings back
 * into enums. Method.from returns null on an unknown name, while LinkType falls back to
 * PERSISTENT. The lazy defaultConfig is assembled from the Config.Default constants, so editing a
 * default there changes the config every caller gets. That one lazy instance is the only state
 * kept here.
 */
package com.oplus.systemui.connection.protocol.business.v1

import android.net.Uri
import com.oplus.systemui.connection.protocol.Protocol

/**
 * V1 业务协议
 *
 * 包括所有 V1 版本的方法，传递的参数，配置类参数
 */
object BusinessProtocolV1 {
    val CONTENT_URI: Uri
        get() = Protocol.connectUri

    /**
     * V1 默认配置
     */
    val defaultConfig: ConfigV1 by lazy {
        // The arguments are positional: retry limits, a frequency map, four literal flags or
        // values, then the trace limits of 500 and 50. Retry is fully qualified because, inside
        // this object, the bare name would resolve to the nested Retry object rather than the
        // Retry class of this package. Only BindServerIfNeed and RequestAdList get a frequency
        // entry; the other seven methods have none in the default map.
        ConfigV1(
            com.oplus.systemui.connection.protocol.business.v1.Retry(
                Config.Default.RETRY_MAX_COUNT,
                Config.Default.RETRY_MAX_DAYS,
                Config.Default.RETRY_ERROR_INFO_LEVEL,
                Config.Default.RETRY_MAX_PENDING_RECORDS
            ),
            mapOf(
                Method.BindServerIfNeed to Config.Default.METHOD_FREQUENCY,
                Method.RequestAdList to Config.Default.METHOD_FREQUENCY
            ),
            false,
            0,
            false,
            true,
            Config.Default.GET_AD_LIST_TRACE_MAX_PENDING,
            Config.Default.GET_AD_LIST_TRACE_MAX_ITEMS_PER_IPC
        )
    }

    /**
     * 广告列表就绪相关的 key
     */
    object AdListReady {
        /**
         * All six keys share the client prefix, matching the client-side keys in Retry.Report.
         */
        const val CLIENT_AD_CNT_AFTER_FILTER = "clientAdCntAfterFilter"
        const val CLIENT_AD_IPC_TIMED_OUT = "clientAdIpcTimedOut"
        const val CLIENT_AD_IPC_TIMEOUT_MS = "clientAdIpcTimeoutMs"
        const val CLIENT_AD_IPC_WAIT_MS = "clientAdIpcWaitMs"
        const val CLIENT_AD_ORIGINAL_RESULT_CODE = "clientAdOriginalResultCode"
        const val CLIENT_AD_RESULT_RESPONSE = "clientAdResultResponse"
    }

    /**
     * 接口的名字
     */
    enum class Method(val method: String) {
        /**
         * 按需绑定服务端
         */
        BindServerIfNeed("bindServerIfNeed"),

        /**
         * 请求广告列表
         */
        RequestAdList("requestAdList"),

        /**
         * 广告列表就绪握手
         */
        AdListReadyHandShake("adListReadyHandShake"),

        /**
         * 曝光上报
         */
        OnExposureStart("onExposureStart"),

        /**
         * 点击上报
         */
        OnClick("onClick"),

        /**
         * 屏蔽推荐应用
         */
        OnProhibitRecommendApp("onProhibitRecommendApp"),

        /**
         * 每日更新
         */
        DailyUpdate("dailyUpdate"),

        /**
         * 批量重试上报
         */
        RetryBatchReport("retryBatchReport"),

        /**
         * 获取广告列表的链路追踪上报
         */
        GetAdListTraceReport("getAdListTraceReport");

        companion object {
            /**
             * Linear search that needs an exact, case-sensitive match on the wire string. All nine
             * strings are distinct, so at most one entry matches. For example, "requestAdList"
             * gives RequestAdList, while "RequestAdList" gives null.
             */
            fun from(methodString: String): Method? =
                entries.find { it.method == methodString }
        }
    }

    /**
     * Wire values are the strings "0" and "1", not integers.
     */
    enum class LinkType(val value: String) {
        PERSISTENT("0"),
        SHORT_LIVED("1");

        /**
         * Only the exact string "1" yields SHORT_LIVED; inputs such as "01", " 1" or "true" all
         * end up PERSISTENT.
         */
        companion object {
            /**
             * [value] 和 [LinkType.value] 匹配
             *
             * 默认长期链接 [LinkType.PERSISTENT]
             *
             * @param value 对应的字符串值
             *
             * @return 对应的 LinkType，若未找到或传入 null 则返回默认值 [LinkType.PERSISTENT]
             */
            fun fromValue(value: String?): LinkType =
                entries.find { it.value == value } ?: PERSISTENT
        }
    }

    object Config {

        /**
         * V1 默认配置值
         */
        object Default {
            const val RETRY_MAX_COUNT = 15
            const val RETRY_MAX_DAYS = 7
            /**
             * A const can reference Retry.ErrorInfoLevel.SUMMARY (value 2) because that member is
             * itself a compile-time constant.
             */
            const val RETRY_ERROR_INFO_LEVEL = Retry.ErrorInfoLevel.SUMMARY
            const val RETRY_MAX_PENDING_RECORDS = 25

            /**
             * 待上报的广告列表链路追踪条数上限
             */
            const val GET_AD_LIST_TRACE_MAX_PENDING = 500

            /**
             * 单次 IPC 携带的最大链路追踪条数
             */
            const val GET_AD_LIST_TRACE_MAX_ITEMS_PER_IPC = 50

            /**
             * This is a val rather than a const because Frequency is an object instance. The same
             * single instance is placed in both defaultConfig map entries.
             */
            val METHOD_FREQUENCY = Frequency(6, 1, 0L)
        }
    }

    /**
     * 获取广告列表的链路追踪
     */
    object GetAdListTrace {
        /**
         * Both sentinels are strings so that they fit wherever a real request id string is
         * expected. They are negative-looking so they can be told apart from real ids.
         */
        const val REQ_ID_NEVER_SUBMITTED = "-1"
        const val REQ_ID_SUBMIT_FAILED = "-2"

        /**
         * 结果原因
         */
        object Reason {
            /**
             * OK is 0 and each code from 1 to 16 names a different empty-result cause. Because the
             * values are unique plain ints, a reader can switch on them directly.
             */
            const val OK = 0
            const val EMPTY_NEVER_FILLED = 1
            const val EMPTY_AFTER_CONSUME = 2
            const val EMPTY_EXPIRED = 3
            const val EMPTY_NO_POSITION_LIST = 4
            const val EMPTY_ALL_NULL_ENTITIES = 5
            const val EMPTY_LAYOUT_CLEARED = 6
            const val EMPTY_PROHIBIT_FILTER_ON_APPLY = 7
            const val EMPTY_PROHIBIT_REMOVE = 8
            const val EMPTY_PAYLOAD_DROPPED_NOT_LATEST = 9
            const val EMPTY_REQUEST_IN_FLIGHT = 10
            const val EMPTY_SERVER_FILL_FAILED = 11
            const val EMPTY_SERVER_RESULT_NULL = 12
            const val EMPTY_SERVER_PAYLOAD_PARCEL_EXCEPTION = 13
            const val EMPTY_SERVER_PAYLOAD_NULL = 14
            const val EMPTY_SERVER_ENTITIES_EMPTY = 15
            const val EMPTY_DEAL_WITH_AD_RESULT_EXCEPTION = 16
        }
    }

    /**
     * Call 重试机制的配置
     */
    object Retry {
        /**
         * 重试记录被剔除的原因
         */
        enum class DroppedReason(val value: Int) {
            /**
             * 缓存达上限，最旧一条被踢出
             */
            CAP(1),

            /**
             * 无法构造可重放的 call
             */
            INVALID_METHOD_TO_CREATE_EXTRAS(2),

            /**
             * 达到最大重试次数
             */
            RETRY_MAX_COUNT(3),

            /**
             * 达到最大天数
             */
            RETRY_MAX_DAYS(4),
        }

        /**
         * The numeric order is DISABLE 1 < SUMMARY 2 < DETAIL 3, so levels can be compared with <
         * or >. The default level is SUMMARY.
         */
        object ErrorInfoLevel {
            const val DISABLE = 1
            const val SUMMARY = 2
            const val DETAIL = 3
        }

        /**
         * 结果 Bundle 上与重试相关的 key
         */
        object Report {
            /**
             * 请求时间戳
             */
            const val REQUEST_TIMESTAMP = "requestTimestamp"

            /**
             * client 视角的累计失败次数
             */
            const val FAIL_COUNT_TOTAL = "clientFailCountTotal"

            /**
             * client 视角的本次失败是否由重试路径触发
             */
            const val IS_RETRY = "clientIsRetry"

            /**
             * client 视角的本次失败原因
             */
            const val LAST_FAIL_REASON = "clientLastFailReason"

            /**
             * Unlike the other Report keys, this one carries no client prefix in either its name
             * or its value.
             */
            const val DELEGATE_ROUTE_PHASE = "delegateRoutePhase"

            /**
             * 被剔除记录的 payload 快照
             */
            const val DROPPED_PAYLOAD_SNAPSHOT = "clientDroppedPayloadSnapshot"
        }
    }

    /**
     * V1 版 call 所使用参数与配置
     */
    object Args {
        /**
         * Each key string is distinct. A duplicate value would make two arguments overwrite each
         * other under one key.
         */
        const val PACKAGE_NAME: String = "packageName"

        const val AD_LINK: String = "adLink"
        const val POSITION_LIST = "positionList"
        const val PKG_INDEXES: String = "pkgIndexes"
        const val POSITION: String = "position"
        const val REQUEST_ID = "requestId"
        const val JUMP_DP: String = "jumpDp"
        const val CONFIG: String = "config"
        const val SETTINGS: String = "settings"
        const val PACKAGE_NAMES: String = "packageNames"
        const val IS_PREFETCH: String = "isPrefetch"

        const val ON_NEED_PROHIBIT_APPS_TO_GS: String = "onNeedProhibitAppsToGs"
        const val COLUMN_COUNT: String = "columnCount"
        const val SA_OPENED: String = "saOpened"
        const val ROW_COUNT: String = "rowCount"
        const val EVT_TIME: String = "evtTime"

        const val AD_LIST_RESULT_CALLBACK: String = "adListResultCallback"
        const val AD_LIST_POOL_PAYLOAD: String = "adListPoolPayload"
        const val SYSTEM_UI_AD_LIST: String = "systemUiAdList"

        const val GET_AD_LIST_TRACE_ITEMS: String = "getAdListTraceItems"
        /**
         * These three retry-batch keys are separate from RETRY_BATCH_ITEMS, so links, jump-dp
         * flags and items travel under different keys.
         */
        const val RETRY_BATCH_AD_LINKS: String = "retryBatchAdLinks"
        const val RETRY_BATCH_JUMP_DP_FLAGS: String = "retryBatchJumpDpFlags"
        const val RETRY_BATCH_ITEMS: String = "retryBatchItems"
        const val ENABLE_GET_AD_LIST_TRACE: String = "enableGetAdListTrace"
        /**
         * The name parallels Config.Default.GET_AD_LIST_TRACE_MAX_PENDING (500).
         */
        const val MAX_PENDING_GET_AD_LIST_TRACE: String = "maxPendingGetAdListTrace"
        /**
         * The name parallels Config.Default.GET_AD_LIST_TRACE_MAX_ITEMS_PER_IPC (50).
         */
        const val MAX_ITEMS_PER_GET_AD_LIST_TRACE_IPC: String = "maxItemsPerGetAdListTraceIpc"
    }
}
