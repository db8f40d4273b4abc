/*
 * Prints log lines to standard output as the short level name, tag and message, joined by single
 * spaces.
 */
package com.oplus.garsatia.log.printer

import com.oplus.garsatia.log.common.OLogLevel

class SystemOutPrinter(override var logConfig: PrinterConfig) : IPrinter {
    override fun doPrint(logLevel: Int, tag: String, msg: String, throwable: Throwable?) {
        val logMsg = buildMsg(logLevel, tag, msg)
        System.out.println(logMsg)
    }

    private fun buildMsg(logLevel: Int, tag: String, msg: String): String {
        return "${OLogLevel.getShortLevelName(logLevel)} $tag $msg"
    }

    /**
     * Built from the calling thread's name, so the main thread gives [t-main].
     */
    override fun formatThreadInfo(): String {
        return "[t-${Thread.currentThread().name}]"
    }
}
