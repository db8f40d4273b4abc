// Stands in for the span calls of the system trace SDK (outside code): it keeps each span it
// starts, with its parent, name, tags, error and how it ended.
package com.oplus.utrace.sdk

import org.json.JSONObject
import java.util.WeakHashMap

enum class CompletionType { GOAHEAD, COMPLETE }

object UTrace {
    class Span(val parent: UTraceContext?, val name: String) {
        val spanTags = mutableMapOf<String, String>()
        val traceTags = mutableMapOf<String, String>()
        var error: Pair<Int, String>? = null
        var completion: CompletionType? = null
    }

    private val spans = WeakHashMap<UTraceContext, Span>()

    fun span(context: UTraceContext): Span? = synchronized(spans) { spans[context] }

    fun start(parent: UTraceContext, traceName: String? = null, spanName: String): UTraceContext =
        UTraceContext().also { synchronized(spans) { spans[it] = Span(parent, spanName) } }

    fun addSpanTags(context: UTraceContext, tags: Map<String, String>) {
        span(context)?.spanTags?.putAll(tags)
    }

    fun addTraceTags(context: UTraceContext, tags: Map<String, String>) {
        span(context)?.traceTags?.putAll(tags)
    }

    fun error(context: UTraceContext, code: Int, message: String) {
        span(context)?.error = code to message
    }

    fun end(context: UTraceContext, completionType: CompletionType = CompletionType.COMPLETE) {
        span(context)?.completion = completionType
    }
}

object UTraceCompat {
    /** The span as JSON for another process, or null for a context this SDK did not start. */
    fun writeToJsonString(context: UTraceContext): String? = UTrace.span(context)?.let {
        JSONObject().put("spanName", it.name).put("tags", JSONObject(it.spanTags as Map<*, *>)).toString()
    }
}
