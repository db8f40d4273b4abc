/*
 * Keeps the last scroll state and reports it through onScroll once, using -1 to mean nothing is
 * pending.
 */
package garsatia.app.instant.internal

internal class InstantCardScrollState(private val stateChange: IScrollStateChange) :
    IInstantCardState<@ScrollState Int> {

    companion object {
        const val SCROLL_INIT_STATE = -1
    }

    interface IScrollStateChange {
        fun onScroll(state: Int)
    }

    private var value: @ScrollState Int = -1

    override fun updateValue(value: @ScrollState Int) {
        this.value = value
    }

    override fun invoke() {
        // Because of this check, onScroll never receives -1, and with updates 1 then 2 before
        // invoke, only 2 is reported.
        if (value != SCROLL_INIT_STATE) {
            stateChange.onScroll(value)
            value =
                SCROLL_INIT_STATE
        }
    }

    override fun clear() {
        value = SCROLL_INIT_STATE
    }
}
