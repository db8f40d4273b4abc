/*
 * A lazily built singleton with two concurrent maps: load events keyed by a "type&cardId&hostId"
 * string, and one TrackEventHandler per entrance type that lives as long as the manager. Several
 * members are aliases: getInstance and get, track and getTrackEventHandler, unregisterEvent and
 * clearCardEvents.
 */
package com.garsatia.fundation.internal.track

import android.content.Context
import garsatia.app.bean.LoadEvent
import java.util.concurrent.ConcurrentHashMap

/** Holds the track event of each card's current load, by "type&cardId&hostId", until the card is released. */
class TrackEventManager private constructor() {
    var context: Context? = null
    val appContext: Context? get() = context
    val cardEvents = ConcurrentHashMap<String, LoadEvent>()

    fun getCurTrackEvent(cardKey: String): LoadEvent? = cardEvents[cardKey]

    fun clearCardEvents(type: Int, cardId: Int, hostId: Int) {
        // Callers of getCurTrackEvent must build the key the same way, e.g. type 1, card 20, host
        // 3 gives "1&20&3".
        cardEvents.remove("$type&$cardId&$hostId")
    }

    fun unregisterEvent(type: Int, cardId: Int, hostId: Int) = clearCardEvents(type, cardId, hostId)

    /**
     * Handlers are created on demand and never removed, so every caller for one entrance type
     * shares its data.
     */
    private val handlers = ConcurrentHashMap<Int, TrackEventHandler>()

    /** The card config tracking of the entrance type. */
    fun getTrackEventHandler(entranceType: Int): TrackEventHandler =
        handlers.getOrPut(entranceType) { TrackEventHandler(entranceType) }

    fun track(entranceType: Int): TrackEventHandler = getTrackEventHandler(entranceType)

    companion object {
        private val INSTANCE by lazy { TrackEventManager() }

        @JvmStatic
        fun getInstance() = INSTANCE

        fun get() = INSTANCE
    }
}
