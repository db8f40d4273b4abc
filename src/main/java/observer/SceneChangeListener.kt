/*
 * Being a fun interface, it accepts a Kotlin lambda given the new isSupport value.
 */
package observer

/** Hears whether the card service supports scenes, when that changes. */
fun interface SceneChangeListener {
    fun onChanged(isSupport: Boolean)
}
