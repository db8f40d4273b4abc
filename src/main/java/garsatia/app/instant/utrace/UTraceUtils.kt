/*
 * Wraps the UTrace SDK for card views. startUTrace opens a child span under the context stored on
 * a CardViewInfo, and the other two calls close a span, recording an error first in the case of
 * reportError. Each call does nothing when it is given no context or finds none.
 */
package garsatia.app.instant.utrace

import com.oplus.utrace.sdk.CompletionType
import com.oplus.utrace.sdk.UTrace
import com.oplus.utrace.sdk.UTraceContext
import logging.Instant
import garsatia.app.bean.CardViewInfo

object UTraceUtils {

    private const val TAG = "UTraceUtils"

    @JvmStatic
    fun startUTrace(
        spanName: String,
        cardViewInfo: CardViewInfo,
        where: String = "",
    ): UTraceContext? {
        val serviceId = cardViewInfo.serviceId
        val entrance = cardViewInfo.entrance.entranceName
        val cardCategory = cardViewInfo.cardCategory.name

        val parentUTraceContext = cardViewInfo.getUTraceCodeContext("SecondTermTraceContext")
        // With no stored parent context nothing is started and null is returned; where only
        // appears in the log line.
        val sdkUTraceContext = parentUTraceContext?.run {
            Instant.v(TAG, "startUTrace$spanName $where, parentCtx=$this serviceId=$serviceId entrance=$entrance")
            UTrace.start(this, spanName = spanName).apply {
                UTrace.addSpanTags(
                    this,
                    mapOf(
                        "service_id" to serviceId,
                        "entrance" to entrance,
                        "card_category" to cardCategory,
                    ),
                )

                // The new span replaces its parent under the same key the parent was read from.
                cardViewInfo.setUTraceCodeContext("SecondTermTraceContext", this)
            }
        }

        return sdkUTraceContext
    }

    @JvmStatic
    fun stopUTrace(
        uTraceContext: UTraceContext?,
        completionType: CompletionType = CompletionType.GOAHEAD,
    ) {
        uTraceContext?.run {
            UTrace.end(this, completionType)
        }
    }

    @JvmStatic
    fun reportError(
        uTraceContext: UTraceContext?,
        errorCode: Int,
        errorMessage: String,
    ) {
        uTraceContext?.run {
            UTrace.error(this, errorCode, errorMessage)
            // The span is ended here with COMPLETE, so recording an error also closes it.
            UTrace.end(this, CompletionType.COMPLETE)
        }
    }
}
