package com.oplus.systemui.connection.protocol

/**
 * 接口返回的 responseCode
 *
 * ### ResponseCode 范围说明
 * - [SUCCESS] `0`：成功
 * - `1xxx`：鉴权错误
 * - `2xxx`：权限错误
 * - `3xxx`：校验错误
 * - `4xxx`：广告相关问题
 * - `5xxx`：接口数据异常
 * - `6xxx`：客户端上报错误
 * - `9xxx`：内部错误
 */
object ResponseCode {
    /**
     * 成功
     */
    const val SUCCESS = 0

    /**
     * 鉴权错误
     */
    object Authentication {
        /**
         * The header gives each group its own thousands block, so a new code should stay inside
         * its group's block. This 1001 is a separate code from AccessControl.CONTEXT_IS_NULL
         * (2001), even though the names are the same.
         */
        const val CONTEXT_IS_NULL = 1001
        const val HOST_APP_INFO_IS_NULL = 1002
        /**
         * Unlike HOST_APP_INFO_IS_NULL (1002), this code covers host info that is present but has
         * an empty package name.
         */
        const val HOST_PACKAGE_NAME_IS_EMPTY = 1003
        const val PERMISSION_REQUIRED = 1004
        const val PACKAGE_NOT_ALLOWED = 1005
    }

    /**
     * 权限错误
     */
    object AccessControl {
        /**
         * This has the same name as Authentication.CONTEXT_IS_NULL but a different value, so
         * always write it with its group prefix to keep the two apart.
         */
        const val CONTEXT_IS_NULL = 2001
        /**
         * 用户未授权
         */
        const val USER_CONSENT_REQUIRED = 2002
        /**
         * SA 关闭
         */
        const val LAUNCHER_SA_DISABLE = 2003
        /**
         * SA 离线
         */
        const val LAUNCHER_SA_OFFLINE = 2004
        /**
         * 机型不支持
         */
        const val LAUNCHER_SA_DISABLE_BY_MODEL = 2005
    }

    /**
     * 校验错误
     */
    object Verify {
        /**
         * systemUiConfig 没有任何广告位设置
         */
        const val SYSTEM_UI_CONFIG_HAVE_NO_POSITION_LIST = 3002
        /**
         * SA 开关未开启
         */
        const val LAUNCH_SA_NOT_OPEN = 3001
        /**
         * 全部广告被屏蔽过滤
         */
        const val ALL_AD_FILTERED_BY_PROHIBIT = 3004
        /**
         * 媒体广告请求 ID 为空
         */
        const val MEDIA_REQ_ID_IS_BLANK = 3005
        /**
         * 包名列表为空
         */
        const val PACKAGE_NAMES_IS_EMPTY = 3006
        /**
         * 包名为空字符串
         */
        const val PACKAGE_NAME_IS_BLANK = 3007
        /**
         * 广告列表结果回调为空
         */
        const val NULL_OF_AD_LIST_RESULT_CALLBACK = 3008
        /**
         * 广告因 BOT DP 类型被过滤
         */
        const val AD_FILTERED_BECAUSE_IS_BOT_DP_TYPE = 3003
    }

    /**
     * 接口数据错误
     */
    object Server {
        /**
         * 方法调用出错
         */
        const val SERVER_ON_CALL_ERROR = 5001
        /**
         * 方法不支持
         */
        const val METHOD_NOT_SUPPORTED = 5002
    }

    /**
     * 客户端上报错误
     */
    object Client {
        // ====================== 数据量校验 ======================
        /**
         * 广告列表为 null
         */
        const val SYSTEM_UI_AD_LIST_IS_NULL = 6004
        /**
         * 广告列表数为 0
         */
        const val SYSTEM_UI_AD_LIST_SIZE_IS_ZERO = 6005
        /**
         * 广告过滤后列表为 0
         */
        const val ALL_AD_IS_FILTERED = 6006
        /**
         * 等待广告列表就绪超时
         */
        const val AD_LIST_READY_TIMEOUT = 6008

        // ====================== 服务端结果 ======================
        /**
         * 服务端响应码不是成功
         */
        const val SERVER_RESPONSE_NOT_SUCCESS = 6002
        /**
         * 服务端返回的广告结果为 null
         */
        const val AD_RESULT_IS_NULL = 6001

        /**
         * 处理广告结果时发生了异常
         */
        const val DEAL_WITH_AD_RESULT_EXCEPTION = 6007
        /**
         * Parcelable 数据解析异常
         */
        const val PARCELABLE_EXCEPTION = 6003


    }

    /**
     * 内部错误
     */
    object InnerError {
        /**
         * 服务端 ContentProvider 的处理器处理 call 时发生异常
         */
        const val SERVER_CONTENT_PROVIDER_HANDLER_CALL_EXCEPTION = 9001
        /**
         * Separate from the handler-level 9001; the neighbouring groups declare values out of
         * order, so check every entry in a group before picking a new number.
         */
        const val SERVER_CONTENT_PROVIDER_CALL_EXCEPTION = 9002
        /**
         * 服务端路由发生异常
         */
        const val SERVER_ROUTER_EXCEPTION = 9003

        /**
         * 结果中缺少 responseCode（正常不应出现）
         */
        const val MISSING_RESPONSE_CODE_BUT_SHOULD_NOT_HAPPEN = 9005

        /**
         * 上报时本地快照缺失（正常不应出现）
         */
        const val AD_REPORT_SNAPSHOT_MISSING_BUT_SHOULD_NOT_HAPPEN = 9004
    }

    /**
     * 广告相关问题
     */
    object Ad {
        /**
         * AD SDK 没有填充广告
         */
        const val AD_SDK_NOT_FILL_ADS = 4001
        /**
         * 广告 SDK 回调的 AD List 为空
         */
        const val AD_DATA_LIST_IS_EMPTY = 4002
        /**
         * 处理 AD List 时发生异常（一般不应该出现）
         */
        const val DEAL_WITH_AD_LIST_EXCEPTION_BUT_SHOULD_NOT_HAPPEN = 4003

        /** IPC 上报链：POOL 缺失 */
        const val AD_REPORT_POOL_MISSING = 4004
        /** IPC 上报链：POOL 为空 */
        const val AD_REPORT_POOL_EMPTY = 4005
        /** IPC 上报链：非商业广告，跳过上报 */
        const val AD_REPORT_SKIPPED_NON_COMMERCIAL = 4006
        /** IPC 上报链：POOL 中无对应包名 */
        const val AD_REPORT_PKG_NOT_IN_POOL = 4007
        /** IPC 上报链：SDK 调用失败 */
        const val AD_REPORT_SDK_CALL_FAILED = 4008
        /** IPC 上报链：`requestId` 为空 */
        const val AD_REPORT_REQUEST_ID_BLANK = 4009
        /** IPC 上报链：`pkgIndexes` 为空 */
        const val AD_REPORT_PKG_INDEXES_EMPTY = 4010
        /** IPC 上报链：曝光包名列表无有效项 */
        const val AD_REPORT_EXPOSURE_PKG_LIST_ALL_BLANK = 4011
        /** IPC 上报链：点击上报缺少 `pkgIndex` */
        const val AD_REPORT_CLICK_PKG_INDEX_MISSING = 4012
        /** IPC 上报链：点击上报 `packageName` 为空 */
        const val AD_REPORT_CLICK_PACKAGE_NAME_BLANK = 4013
    }

}
