@file:JvmName("EventTypeKt")

package com.oplus.uxicon.ui.download

/**
 * Ids of icon download event types, used for handling remote icon download
 * service response events.
 *
 * @see AbstractIconEventHandler
 * @see RequestCache
 * @see IIconDisusedListener
 */
const val ALL_EVENTS_ID = 0
/**
 * Kept apart from real event ids so it never matches a handler's interest list.
 */
const val ILLEGAL_EVENT_ID = -1
const val CHECK_UPDATE_ID = 100
const val DOWNLOAD_STATES_CHANGE_ID = 101
const val ICON_DISUSED_ID = 102
