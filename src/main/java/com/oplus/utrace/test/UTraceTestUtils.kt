/*
 * Test helpers that throw runtime exceptions on chosen threads, post failing runnables to the
 * SDK's worker handlers, build a two-span trace and report whether the SDK is enabled.
 * startNewTrace returns a context that finishTrace takes as its parent, ending the trace as either
 * complete or go-ahead.
 */
package com.oplus.utrace.test

import android.os.Handler
import com.oplus.utrace.lib.SpanType
import com.oplus.utrace.sdk.CompletionType
import com.oplus.utrace.sdk.UTrace
import com.oplus.utrace.sdk.UTraceContext
import com.oplus.utrace.sdk.internal.SdkConfig
import com.oplus.utrace.sdk.internal.UTraceManager
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.TraceUtil

object UTraceTestUtils {
    private const val TAG = "UTrace.Sdk.Test"

    /**
     * Flag 1 throws on a new thread, 2 on the common thread's handler, 3 on the given handler, and
     * any other value on the caller's thread; for 2 or 3 nothing happens when the handler is null.
     */
    @JvmStatic
    fun simulateRuntimeException(
        flag: Int,
        msg: String = "simulated exception",
        handler: Handler? = null
    ) {
        val block = {
            Logs.i(TAG, "simulateRuntimeException(${flag}, $msg) before throw")
            throw RuntimeException(msg)
        }
        when (flag) {
            1 -> Thread { block() }.start()
            // apply returns the handler, so the second post queues the log after the throwing
            // block on the same handler.
            2 -> TraceUtil.commonThread?.handler?.apply { post { block() } }
                ?.post { Logs.i(TAG, "simulateRuntimeException(${flag}, $msg) after throw") }
            3 -> {
                handler?.post { block() }
                handler?.post { Logs.i(TAG, "simulateRuntimeException(${flag}, $msg) after throw") }
            }

            else -> block()
        }
    }

    @JvmStatic
    fun simulateThreadException(
        runnable: java.lang.Runnable? = null
    ) {
        // Without a runnable, each thread gets one that throws a test exception
        val r_ = runnable ?: Runnable {
            throw NullPointerException("simulated catchable exception for test 1")
        }
        // The same runnable instance is posted to each of the three worker handlers that currently
        // exist.
        listOf(
            TraceUtil.commonThread?.handler,
            UTraceManager.ioThread?.handler,
            UTraceManager.ipcThread?.handler
        ).filterNotNull().forEach {
            it.post(r_)
        }
    }

    @JvmStatic
    fun startNewTrace(
        spanType: SpanType = SpanType.CodeSpans,
        extras: Map<String, String> = mapOf()
    ): UTraceContext {
        // The head span is ended right away, and only its context is returned for later child
        // spans.
        val ctx = UTrace.startHead("head", "1", spanType)
        UTrace.addSpanTags(ctx, extras)
        Logs.d(TAG, "startNewTrace: $ctx")
        UTrace.end(ctx)
        return ctx
    }

    @JvmStatic
    fun finishTrace(
        parentCtx: UTraceContext,
        hasComplete: Boolean
    ) {
        // When hasComplete is false, the tail span ends with GOAHEAD instead of COMPLETE.
        val ctx = UTrace.start(parentCtx, "tail", "2")
        Logs.d(TAG, "finishTrace: $ctx")
        UTrace.end(
            ctx,
            if (hasComplete) CompletionType.COMPLETE else CompletionType.GOAHEAD
        )
    }

    @JvmStatic
    fun checkSdkConfig(): Boolean {
        // Reports SdkConfig.isEnabled unchanged.
        return SdkConfig.isEnabled
    }
}
