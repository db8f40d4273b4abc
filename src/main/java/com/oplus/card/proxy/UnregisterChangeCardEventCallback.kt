/*
 * Drops the observation on the fixed id change_card_event_to_launcher, and does nothing when the
 * callback is null.
 */
package com.oplus.card.proxy

import com.oplus.card.manager.domain.model.nano.ChangeCardEventProto

internal suspend fun unregisterChangeCardEventCallback(changeCardEventCallback: ((ChangeCardEventProto) -> Unit)?) {
    changeCardEventCallback?.let {
        CardServiceProxyImpl.unObserveWithCallbackId("change_card_event_to_launcher", it)
    }
}
