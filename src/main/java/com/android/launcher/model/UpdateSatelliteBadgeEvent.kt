/*
 * Carries a nullable string tag; UpdateSatelliteBadgeTask posts one on the event bus after
 * refreshing badges in super power saving mode.
 */
package com.android.launcher.model

import com.oplus.quickstep.events.EventBus

/**
 * 用于更新卫星徽章的事件类。
 */
class UpdateSatelliteBadgeEvent(updateEvent: String?) : EventBus.Event() {
    private var updateEvent: String? = null

    fun getUpdateEvent(): String? {
        return updateEvent
    }

    fun setUpdateEvent(updateEvent: String?) {
        this.updateEvent = updateEvent
    }

    init {
        this.updateEvent = updateEvent
    }
}
