/*
 * Lists the download event kinds, each carrying the int id named by a top-level constant of this
 * package.
 */
package com.oplus.uxicon.ui.download

/**
 * Types of icon download events; id is the event id the remote service sends (see EventTypeKt).
 */
enum class EventType(val id: Int) {
    ALL_EVENTS(ALL_EVENTS_ID),
    ILLEGAL_EVENT(ILLEGAL_EVENT_ID),
    CHECK_UPDATE(CHECK_UPDATE_ID),
    DOWNLOAD_STATES_CHANGE(DOWNLOAD_STATES_CHANGE_ID),
    ICON_DISUSED(ICON_DISUSED_ID)
}
