/*
 * As a fun interface it can be passed as a Kotlin lambda that takes isSupport.
 */
package observer

/** Hears whether the card service supports several instances of a service, when that changes. */
fun interface MultiInstanceChangeListener {
    fun onChanged(isSupport: Boolean)
}
