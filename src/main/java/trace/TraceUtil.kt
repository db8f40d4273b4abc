/*
 * Wraps android.os.Trace sections. Each begin needs an end on the same thread, and each end closes
 * the innermost open section.
 */
package trace

import android.os.Trace

/** The card SDK's systrace sections, under the names its packages call them by. */
object TraceUtil {
    /**
     * Android rejects section names longer than 127 characters, so longer names are cut to
     * MAX_NAME.
     */
    fun beginSection(name: String) = Trace.beginSection(name.take(MAX_NAME))
    fun endSection() = Trace.endSection()
    fun begin(name: String) = beginSection(name)
    fun end() = endSection()
    fun traceBegin(name: String) = beginSection(name)
    fun traceEnd() = endSection()

    private const val MAX_NAME = 127
}
