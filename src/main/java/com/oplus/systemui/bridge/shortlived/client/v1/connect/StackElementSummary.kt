/*
 * Builds a one-line summary of a stack frame, with fallbacks for a missing file name or line
 * number.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.android.launcher.AnimationRecordFormatter

/** Format a single stack element as "class.method(file:line)". */
internal object StackElementSummary : (StackTraceElement) -> String {
    override fun invoke(element: StackTraceElement): String {
        // A null file name becomes "UnknownSource", so a frame with no file and line -1 gives
        // "Foo.bar(UnknownSource)".
        val fileName = element.fileName ?: "UnknownSource"
        val lineNumber = element.lineNumber
        // A line of zero or less is shown as the file name alone, without a separator or number.
        val loc = if (lineNumber > 0) AnimationRecordFormatter.formatLocation(lineNumber, fileName, ":") else fileName
        return "${element.className}.${element.methodName}($loc)"
    }
}
