/*
 * Adds subscription calls and a state enum to the basic lifecycle; only onForceUpdate has a body,
 * so implementers must supply the rest.
 */
package garsatia.app

/** The lifecycle a card goes through beyond the view's, and the states it reports. */
interface ICardLifecycle : ILifecycle {
    enum class LifeCycleValue { Unknown, Create, Subscribe, Show, Hide, Unsubscribe, Destroy }

    fun onSubscribe()
    fun onUnsubscribe()

    /** Empty by default: a card that does not refresh when the host forces it ignores the call. */
    fun onForceUpdate(lifecycle: LifeCycleValue) {}
}
