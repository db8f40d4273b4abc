package trace

import java.util.concurrent.atomic.AtomicLong

/** Keys that prefix a card's log lines: one per card, and a sub key per action of it. */
object TraceIdGenerator {
    private val subKeys = AtomicLong()

    /** e.g. "2&7&1" of service "53" with random key "ab" gives "[2&7&1_53_ab]". */
    fun generateCardUniqueKey(cardTag: String, serviceId: String, randomKey: String): String = "[${cardTag}_${serviceId}_$randomKey]"

    fun generateSubKey(): String = subKeys.incrementAndGet().toString()
}
