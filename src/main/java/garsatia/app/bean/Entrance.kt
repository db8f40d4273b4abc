/*
 * Lists the places a card can appear, each with its own bit and host id. The entry's name gives
 * the client name and provider authority that reach the card service for that entrance. findByType
 * maps a stored bit back to an entry and falls back to UNKNOWN. shouldShowInEntrance decides by
 * importance whether a card appears here: above the first importance level it shows everywhere, at
 * that level only on LAUNCHER and ASSISTANT, and below it nowhere.
 */
package garsatia.app.bean

import garsatia.annotaions.ENTRANCE_HOST_ID_AOD
import garsatia.annotaions.ENTRANCE_HOST_ID_ASSISTANT
import garsatia.annotaions.ENTRANCE_HOST_ID_CAR_LAUNCHER
import garsatia.annotaions.ENTRANCE_HOST_ID_HEADSET
import garsatia.annotaions.ENTRANCE_HOST_ID_LAUNCHER
import garsatia.annotaions.ENTRANCE_HOST_ID_LAUNCHER_SEEDLING_CONTAINER
import garsatia.annotaions.ENTRANCE_HOST_ID_LOCK_SCREEN
import garsatia.annotaions.ENTRANCE_HOST_ID_NOTIFICATION
import garsatia.annotaions.ENTRANCE_HOST_ID_SECONDARY_LOCKSCREEN
import garsatia.annotaions.ENTRANCE_HOST_ID_SECONDARY_NOTIFICATION
import garsatia.annotaions.ENTRANCE_HOST_ID_STATUS_BAR
import garsatia.annotaions.ENTRANCE_HOST_ID_UNDEFINED
import garsatia.annotaions.ENTRANCE_HOST_ID_WATCH
import garsatia.annotaions.IMPORTANCE_1_SHOW_IN_LAUNCHER_ASSISTANT

/**
 * Where a card is shown. entranceType is the entrance's bit (the card sizes each one shows are
 * chosen in DecisionHelper), hostId its ENTRANCE_HOST_ID.
 */
enum class Entrance(val entranceType: Int, val hostId: Int) {
    /**
     * UNKNOWN has type 0, so findByType(0) also returns it.
     */
    UNKNOWN(0, ENTRANCE_HOST_ID_UNDEFINED),
    ASSISTANT(1, ENTRANCE_HOST_ID_ASSISTANT),
    LAUNCHER(2, ENTRANCE_HOST_ID_LAUNCHER),
    LOCK_SCREEN(4, ENTRANCE_HOST_ID_LOCK_SCREEN),
    STATUS_BAR(8, ENTRANCE_HOST_ID_STATUS_BAR),
    NOTIFICATION(16, ENTRANCE_HOST_ID_NOTIFICATION),
    SECONDARY_NOTIFICATION(64, ENTRANCE_HOST_ID_SECONDARY_NOTIFICATION),
    AOD(128, ENTRANCE_HOST_ID_AOD),
    SECONDARY_LOCKSCREEN(256, ENTRANCE_HOST_ID_SECONDARY_LOCKSCREEN),
    /**
     * Each bit is a single power of two, but the bits are not all in a row: 32, 512 and 1024 have
     * no entrance.
     */
    HEADSET(2048, ENTRANCE_HOST_ID_HEADSET),
    CAR_LAUNCHER(4096, ENTRANCE_HOST_ID_CAR_LAUNCHER),
    WATCH(32768, ENTRANCE_HOST_ID_WATCH),
    LAUNCHER_SEEDLING_CONTAINER(262144, ENTRANCE_HOST_ID_LAUNCHER_SEEDLING_CONTAINER);

    val entranceName: String get() = name
    val host: Int get() = hostId

    /** The client proxy and the channel provider authority of this entrance, e.g. the launcher's. */
    val clientName: String get() = "card_service_${name.lowercase()}"
    /**
     * Both names use the entry's name in lower case whatever the locale; SECONDARY_LOCKSCREEN, for
     * example, gives card_service_secondary_lockscreen.
     */
    val providerAuthority: String get() = "com.oplus.card.server.${name.lowercase()}.provider"

    fun isAODorHeadset(): Boolean = this == AOD || this == HEADSET

    fun isWatch(): Boolean = this == WATCH

    /** Importance 1 only shows a card on the launcher and the assistant page. */
    fun shouldShowInEntrance(importance: Int): Boolean =
        importance > IMPORTANCE_1_SHOW_IN_LAUNCHER_ASSISTANT ||
            (importance == IMPORTANCE_1_SHOW_IN_LAUNCHER_ASSISTANT && (this == LAUNCHER || this == ASSISTANT))

    companion object {
        // Scans the entries in declared order and compares the types for equality.
        fun findByType(entranceType: Int): Entrance = entries.firstOrNull { it.entranceType == entranceType } ?: UNKNOWN
    }
}
