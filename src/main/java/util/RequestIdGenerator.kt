/*
 * Returns a new random UUID string on each call: 36 characters, dashes included.
 */
package util

import java.util.UUID

/** A fresh id for each request a card sends to the card service. */
object RequestIdGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
