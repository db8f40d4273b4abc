/*
 * Carries one card crash report as four strings, with the report-map keys and the card-type names
 * used alongside it.
 */
package com.android.launcher.monitor.exception.data

/**
 * @Description: 卡片Crash的 上报数据实体类
 */
data class CardCrashInfo(
        /** app版本*/
        val appVersion: String,
        /** 卡片类型 */
        val cardType: String,
        /** 卡片Crash发生时间 */
        val crashTime: String,
        /** 卡片Crash堆栈 */
        val stackTrace: String) {
    companion object {
        /** 上报数据的键 */
        const val KEY_APP_VERSION = "app_version"
        /**
         * GarsatiaErrCaughtStrategy stores the crash time under this key, formatted
         * yyyy-MM-dd-HH-mm-ss.
         */
        const val KEY_HAPPEN_TIME = "happen_time"

        /** 卡片类型 */
        const val TYPE_GARSATIA = "garsatia"
        const val TYPE_QUICKAPP = "quickapp"
    }
}
