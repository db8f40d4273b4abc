/*
 * A singleton that builds an OlcManager ExceptionInfo from an id, a bitmask of log sources and a
 * parameter string, stamps it with the current time and the debug level, and raises it. LogOption
 * gives each log source one bit, and values are combined with or to form atomicLogs. For example,
 * MAIN or LAUNCHER gives 0x4 | 0x80000000000 = 0x80000000004.
 */
package com.android.statistics

import android.os.olc.ExceptionInfo
import android.os.olc.OlcManager
import com.android.common.debug.LogUtils

/**
 * The private constructor means the only instance is the instance property below.
 */
class OlcManagerHelper private constructor() {

    /**
     * The level is always EXP_LEVEL_DEBUG. logParmas is passed through even when null and is left
     * out of the debug log line.
     */
    fun raiseException(id: Int, atomicLogs: Long, logParmas: String?) {
        if (LogUtils.isLogOpen()) LogUtils.d(TAG, "raiseException: exceptionId=${id} ,atomicLogs=${atomicLogs}")
        val exceptionInfo = ExceptionInfo()
        exceptionInfo.time = System.currentTimeMillis()
        exceptionInfo.id = id
        exceptionInfo.exceptionLevel = EXP_LEVEL_DEBUG
        exceptionInfo.atomicLogs = atomicLogs
        exceptionInfo.logParmas = logParmas
        OlcManager.raiseException(exceptionInfo)
    }

    /**
     * Bits 0 to 43, one distinct bit per entry. Entries from bit 32 up need a Long.
     */
    enum class LogOption(val value: Long) {
        KERNEL(0x1L),
        SYSTEM(0x1L shl 1),
        MAIN(0x1L shl 2),
        EVENTS(0x1L shl 3),
        RADIO(0x1L shl 4),
        ANDROID(0x1L shl 5),
        THEIA(0x1L shl 6),
        ADSP(0x1L shl 7),
        OBRAIN(0x1L shl 8),
        AUDIO(0x1L shl 9),
        BTHCI(0x1L shl 10),
        SYSTRACE(0x1L shl 11),
        HPROF(0x1L shl 12),
        QUALITYPROTECT(0x1L shl 13),
        OTRTA(0x1L shl 14),
        BATTERYSTATS(0x1L shl 15),
        NWATCHCALL(0x1L shl 16),
        VIDEO(0x1L shl 17),
        WIFI(0x1L shl 18),
        TCPDUMP(0x1L shl 19),
        MODEM(0x1L shl 20),
        WIFIMINIDUMP(0x1L shl 21),
        GPS(0x1L shl 22),
        SHUTDOWNDETECT(0x1L shl 23),
        BTSSRDUMP(0x1L shl 24),
        BTSWITCH(0x1L shl 25),
        PHOENIX(0x1L shl 26),
        QCOMMINIDUMP(0x1L shl 27),
        LOSTPIC(0x1L shl 28),
        UPPERSTABILITY(0x1L shl 29),
        HECATE(0x1L shl 30),
        MTKREBOOTDB(0x1L shl 31),
        INTERCONNECT(0x1L shl 32),
        MEMLEAK(0x1L shl 33),
        CAMERA(0x1L shl 34),
        FREEZE(0x1L shl 35),
        OLC(0x1L shl 36),
        PCMDUMP(0x1L shl 37),
        APLOG(0x1L shl 38),
        UTRACE(0x1L shl 39),
        TOUCHPANEL(0x1L shl 40),
        STORAGE(0x1L shl 41),
        CHARGER(0x1L shl 42),
        LAUNCHER(0x1L shl 43)
    }

    companion object {
        private const val TAG = "OlcManagerHelper"

        const val ID_BACKUP_RESTORE_STATUS = 0x10031001
        const val ID_EXCEPTION_WITH_DESCRIBE = 0x10031002
        const val EXP_LEVEL_DEBUG = 5

        /**
         * Created on first access. Kotlin's default lazy is synchronized, so concurrent first
         * calls share one instance.
         */
        val instance by lazy { OlcManagerHelper() }
    }
}
