/*
 * report looks up the lifecycle trace context on the card, starts a span under it, tags the span
 * with spanTags and runs block inside it.
 */
package o2

import com.oplus.utrace.sdk.UTrace
import garsatia.app.bean.CardViewInfo

/**
 * Reports a card's request as a trace span named by its report code, under the card's lifecycle
 * trace; without that trace, or with an empty code, the work just runs.
 */
object CardReporter {
    const val LIFECYCLE_TRACE_KEY = "lifeCycleTraceContext"

    inline fun report(spanName: String, cardViewInfo: CardViewInfo, block: () -> Unit) {
        val span = cardViewInfo.getUTraceCodeContext(LIFECYCLE_TRACE_KEY)
            ?.takeIf { spanName.isNotEmpty() }
            ?.let { UTrace.start(it, null, spanName) }
        span?.let { UTrace.addSpanTags(it, spanTags(cardViewInfo)) }
        // The finally ends the span even when block throws or, since report is inline, returns
        // from the calling function.
        try {
            block()
        } finally {
            span?.let { UTrace.end(it) }
        }
    }

    fun spanTags(cardViewInfo: CardViewInfo): Map<String, String> = mapOf(
        "service_id" to cardViewInfo.serviceId,
        "entrance" to cardViewInfo.entrance.entranceName,
        "card_category" to cardViewInfo.cardCategory.name,
    )
}
