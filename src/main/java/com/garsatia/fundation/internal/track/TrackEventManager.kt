package com.garsatia.fundation.internal.track

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/** Holds the track events of each card, by "type&cardId&hostId", until the card is released. */
class TrackEventManager private constructor() {
    var context: Context? = null
    val cardEvents = ConcurrentHashMap<String, MutableList<String>>()

    fun clearCardEvents(type: Int, cardId: Int, hostId: Int) {
        cardEvents.remove("$type&$cardId&$hostId")
    }

    companion object {
        private val INSTANCE by lazy { TrackEventManager() }

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
