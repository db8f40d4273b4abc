/*
 * Wraps a no-argument action whose Unit? result is discarded, so callers get plain Unit.
 */
package garsatia.app.seedling

internal class ShowAction(private val doAction: () -> Unit?) : () -> Unit {

    override fun invoke() {
        doAction.invoke()
    }
}
