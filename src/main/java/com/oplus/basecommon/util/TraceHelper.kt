/*
 * Thin wrappers over android.os.Trace, plus a per-thread int of flags. beginSection with flags
 * saves the old flags in a token, and endSection restores them, so sections with flags must end in
 * reverse order on the thread that began them.
 */
package com.oplus.basecommon.util

import android.os.Trace

/**
 * Systrace sections: synchronous sections handed back as tokens, tagged begin/end, async slices
 * (optionally on a named track), and per-thread flags that callers override for a stretch of code.
 */
object TraceHelper {
    /**
     * Only isTraceViewEnable checks this tag.
     */
    private const val TRACE_TAG_VIEW = 8L

    private val flags = ThreadLocal<Int>()

    @JvmStatic
    fun isTraceViewEnable(): Boolean = Trace.isTagEnabled(TRACE_TAG_VIEW)

    /** Begins a section on this thread; pass the token to [endSection]. */
    @JvmStatic
    fun beginSection(sectionName: String): Any {
        // The name itself is the token, and any non-null token makes endSection close a section.
        Trace.beginSection(sectionName)
        return sectionName
    }

    @JvmStatic
    fun beginSection(sectionName: String, flags: Int): Any {
        val previous = beginFlagsOverride(flags)
        Trace.beginSection(sectionName)
        return SectionToken(previous)
    }

    @JvmStatic
    fun endSection(token: Any?) {
        // A null token ends nothing, so a section must be closed with the token its begin
        // returned.
        if (token == null) return
        Trace.endSection()
        // Example: with flags at 0, beginSection("a", 4) sets 4 and keeps 0, and its endSection
        // sets 0 again.
        if (token is SectionToken) endFlagsOverride(token.previousFlags)
    }

    /** Sets this thread's flags; the returned token restores the previous ones. */
    @JvmStatic
    fun beginFlagsOverride(flags: Int): Int {
        // A thread that never set its flags reads 0.
        val previous = this.flags.get() ?: 0
        this.flags.set(flags)
        return previous
    }

    @JvmStatic
    fun endFlagsOverride(token: Int) {
        flags.set(token)
    }

    @JvmStatic
    fun getFlags(): Int = flags.get() ?: 0

    /** Runs a call that talks to another process, inside a section named for it. */
    @JvmStatic
    fun <T> allowIpcs(rpcName: String, supplier: () -> T): T {
        Trace.beginSection(rpcName)
        try {
            return supplier()
        } finally {
            // The section ends even when the supplier throws, so begin and end stay paired.
            Trace.endSection()
        }
    }

    @JvmStatic
    fun traceBegin(traceTag: Long, methodName: String) {
        Trace.traceBegin(traceTag, methodName)
    }

    @JvmStatic
    fun traceEnd(traceTag: Long) {
        Trace.traceEnd(traceTag)
    }

    @JvmStatic
    fun asyncTraceBegin(traceTag: Long, methodName: String, cookie: Int) {
        Trace.asyncTraceBegin(traceTag, methodName, cookie)
    }

    @JvmStatic
    fun asyncTraceEnd(traceTag: Long, methodName: String, cookie: Int) {
        Trace.asyncTraceEnd(traceTag, methodName, cookie)
    }

    @JvmStatic
    fun asyncTraceForTrackBegin(traceTag: Long, trackName: String, methodName: String, cookie: Int) {
        Trace.asyncTraceForTrackBegin(traceTag, trackName, methodName, cookie)
    }

    @JvmStatic
    fun asyncTraceForTrackEnd(traceTag: Long, trackName: String, cookie: Int) {
        Trace.asyncTraceForTrackEnd(traceTag, trackName, cookie)
    }

    private class SectionToken(val previousFlags: Int)
}
