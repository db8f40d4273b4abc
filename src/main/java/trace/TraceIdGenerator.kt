/*
 * Builds the bracketed keys that tag a card's log lines: a random eight-character id per load, a
 * process-wide counter for sub keys, and one "[tag_service_key]" format shared by card, request
 * and trace tags.
 */
package trace

import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/** Keys that prefix a card's log lines: one per card, and a sub key per action of it. */
object TraceIdGenerator {
    /**
     * Shared by every caller of generateSubKey; incrementAndGet gives concurrent calls distinct
     * values, starting from 1.
     */
    private val subKeys = AtomicLong()

    /** e.g. "2&7&1" of service "53" with random key "ab" gives "[2&7&1_53_ab]". */
    fun generateCardUniqueKey(cardTag: String, serviceId: String, randomKey: String): String = "[${cardTag}_${serviceId}_$randomKey]"

    /**
     * Each call returns the next count as text, so the first sub key is "1".
     */
    fun generateSubKey(): String = subKeys.incrementAndGet().toString()

    /** A new random key for one card load (the third part of its unique key). */
    fun generateId(): String = UUID.randomUUID().toString().substring(0, 8)

    /**
     * Same as generateId: eight characters from a random UUID, such as "3f2a9c1d", which are the
     * hex digits before its first dash.
     */
    fun generate(): String = generateId()

    /**
     * Same as generateCardUniqueKey; tag "k", service "53" and sub key "3" give "[k_53_3]".
     */
    fun generate(cardTag: String, serviceId: String, randomKey: String): String = generateCardUniqueKey(cardTag, serviceId, randomKey)

    /** The sub key of a request, as a card's actions get one. */
    fun getSkParam(): String = generateSubKey()

    /** The tag of a request of the card config channel, built as a card's unique key is. */
    fun generateRequestUniqueKey(key: String, serviceId: String, subKey: String): String =
        generateCardUniqueKey(key, serviceId, subKey)

    /** The tag of a card load's log lines, the same as its unique key. */
    fun buildTraceTag(cardKey: String, serviceId: String, traceId: String): String =
        generateCardUniqueKey(cardKey, serviceId, traceId)
}
