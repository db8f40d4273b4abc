/*
 * Stores a pending visibility change and fires onVisible or onInvisible when invoke runs.
 */
package garsatia.app.instant.internal

internal class InstantCardVisibilityState(private val stateChange: IVisibilityStateChange) :
    IInstantCardState<VisibilityState> {
    interface IVisibilityStateChange {
        fun onVisible()
        fun onInvisible()
    }

    private var value: VisibilityState? = null
    override fun updateValue(value: VisibilityState) {
        this.value = value
    }

    override fun invoke() {
        // Null, INIT or any other value fires nothing.
        when (value) {
            VisibilityState.VISIBLE -> stateChange.onVisible()
            VisibilityState.INVISIBLE -> stateChange.onInvisible()
            else -> {
            }
        }
        // Resetting to INIT after every invoke keeps a repeated invoke silent until updateValue
        // sets a new value.
        this.value = VisibilityState.INIT
    }

    override fun clear() {
        value = null
    }
}
