/*
 * Has one abstract method, so Kotlin callers may pass a lambda.
 */
package garsatia.app.groupcard.scene

/** A host hearing whether group cards of its entrance may show scenes. */
fun interface PantaSceneSupportObserver {
    fun onChanged(isSupportSceneAbility: Boolean)
}
