/*
 * Builds a NotificationViewInfo with size -1 and the given entrance; all other fields keep their
 * defaults.
 */
package garsatia.app.notification

import garsatia.app.bean.Entrance

internal fun NotificationViewInfo.generateDefaultCardViewInfo(entrance: Entrance, cardType: Int): NotificationViewInfo =
    NotificationViewInfo(size = -1, entrance = entrance)
