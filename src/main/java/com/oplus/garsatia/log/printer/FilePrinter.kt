/*
 * Prints each log call to standard output as level, tag, message and throwable, separated by
 * commas.
 */
package com.oplus.garsatia.log.printer

class FilePrinter(override var logConfig: PrinterConfig) : IPrinter {

    override fun doPrint(logLevel: Int, tag: String, msg: String, throwable: Throwable?) {
        println("$logLevel,$tag,$msg,$throwable")
    }
}
