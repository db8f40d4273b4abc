/*
 * Four abstract calls with no defaults; ICardLifecycle extends it.
 */
package garsatia.app

/** The host's lifecycle events that a card service follows. */
interface ILifecycle {
    fun onCreate()
    fun onShow()
    fun onHide()
    fun onDestroy()
}
