package com.oplus.garsatia.log.printer

/**
 * Internal to the module. No use of it appears here.
 */
internal const val TRACE_DIFF = 3

/** The settings a log printer is made with. */
class PrinterConfig

/** Writes the log lines of the card SDK somewhere. */
interface IPrinter {
    var logConfig: PrinterConfig

    fun doPrint(logLevel: Int, tag: String, msg: String, throwable: Throwable?)

    fun formatThreadInfo(): String = ""
}
