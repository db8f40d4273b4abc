/*
 * A fun interface, so Kotlin callers may pass a lambda taking CardConfigsData.
 */
package garsatia.app.bean

/** Receives each card config list the card service delivers. */
fun interface CardConfigCallback {
    fun onCardConfigChanged(data: CardConfigsData)
}
