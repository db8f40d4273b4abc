/*
 * Receives the UI data parsed by the engine, or an error code and message on failure.
 */
package com.oplus.seedling.sdk.callback

import com.oplus.seedling.sdk.seedling.SeedlingUIData

interface ParseDataByEngineCallback {
    companion object {
        /**
         * Throwable：
         *  server返回的数据为空
         */
        const val ERROR_CODE_DATA_IS_NULL = 1
    }

    fun onSuccess(uiData: SeedlingUIData)

    fun onFailed(errorCode: Int, errorMsg: String)
}
