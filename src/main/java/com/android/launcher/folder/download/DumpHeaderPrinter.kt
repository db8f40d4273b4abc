/*
 * Prints one line of a dump made of the prefix followed by the title.
 */
package com.android.launcher.folder.download

import java.io.PrintWriter

/**
 * Writes the title line of a dump section: the prefix, then the title.
 */
object DumpHeaderPrinter {

    @JvmStatic
    fun printHeader(prefix: StringBuilder, title: String, writer: PrintWriter) {
        // append changes the caller's prefix, so after this call the prefix ends with the title.
        writer.println(prefix.append(title).toString())
    }
}
