/*
 * As a fun interface, it can be given as a lambda.
 */
package garsatia.app.groupcard.scene

/** A host hearing whether its entrance may show several instances of a service. */
fun interface SceneMultiInstanceSupportObserver {
    fun onChanged(isSupportMultiInstance: Boolean)
}
