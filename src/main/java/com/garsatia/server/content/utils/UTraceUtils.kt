/*
 * Wraps the trace SDK so that every call accepts a null context and then does nothing, which lets
 * callers trace without checks. Start and end pair up around a query, and the uri helpers carry
 * the trace and the engine version to the provider as query parameters.
 */
package com.garsatia.server.content.utils

import android.net.Uri
import com.oplus.utrace.sdk.UTrace
import com.oplus.utrace.sdk.UTraceCompat
import com.oplus.utrace.sdk.UTraceContext

/**
 * Traces of the static SDK's decision queries: a change the card service notifies starts one
 * (its uri may carry the trace it was sent in), the query adds its results and errors, and the
 * notify of the observers ends it. A query's uri carries the trace on to the card service.
 */
object UTraceUtils {
    enum class ErrorType { PROCEDURE, IPC }

    private const val PARAM_TRACE = "utrace_context"
    private const val PARAM_VERSION = "engine_version"

    /**
     * Gives null when the uri is null, lacks the parameter, or is opaque; in the last case
     * getQueryParameter throws and runCatching turns that into null.
     */
    fun parseUri(uri: Uri?): String? = runCatching { uri?.getQueryParameter(PARAM_TRACE) }.getOrNull()

    fun getTraceInfo(uri: Uri?): String? = parseUri(uri)

    fun createContext(code: String, traceInfo: String?): UTraceContext = UTrace.start(UTraceContext(), traceInfo, code)

    fun startTrace(code: String, traceInfo: String?): UTraceContext = createContext(code, traceInfo)

    fun addStartParams(context: UTraceContext?, params: Map<String, String>) {
        context?.let { UTrace.addTraceTags(it, params) }
    }

    fun addCommonParams(context: UTraceContext?, params: Map<String, String>) = addStartParams(context, params)

    fun addParams(context: UTraceContext?, params: Map<String, String>) {
        context?.let { UTrace.addSpanTags(it, params) }
    }

    fun reportError(context: UTraceContext?, type: ErrorType, message: String, code: Int) {
        context?.let { UTrace.error(it, code, "$type:$message") }
    }

    fun endTrace(context: UTraceContext?) {
        context?.let { UTrace.end(it) }
    }

    fun withTrace(context: UTraceContext?, uri: Uri): Uri {
        val trace = context?.let { UTraceCompat.writeToJsonString(it) } ?: return uri
        return uri.buildUpon().appendQueryParameter(PARAM_TRACE, trace).build()
    }

    /**
     * The version is appended even when there is no trace.
     */
    fun withTraceAndVersion(context: UTraceContext?, uri: Uri, version: String): Uri =
        withTrace(context, uri).buildUpon().appendQueryParameter(PARAM_VERSION, version).build()
}
