/*
 * Wraps a no-argument action as a plain () -> Unit, discarding its nullable result.
 */
package garsatia.app.seedling

internal class HideAction(private val doAction: () -> Unit?) : () -> Unit {

    override fun invoke() {
        doAction.invoke()
    }
}
