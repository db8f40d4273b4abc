package garsatia.app.bean

/** The load steps a card's data channel went through, in order (1 observe asked, 2 observed). */
class LoadEvent {
    val steps = mutableListOf<Int>()

    fun o(step: Int) {
        synchronized(steps) { steps += step }
    }
}

val CardViewInfo.loadEvent: LoadEvent get() = cardLoadEvent
