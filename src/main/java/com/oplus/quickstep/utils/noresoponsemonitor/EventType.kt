package com.oplus.quickstep.utils.noresoponsemonitor

/**
 * 事件类型
 */
enum class EventType(
    val  eventID : Int,
    val  desc : String,
    val  obusType : ObusEventType
) {
    /**
     * Each eventID is also the token of this type's timeout message in OplusTracker, so the ids
     * must stay distinct.
     */
    NORESOPONSE_CLICK_ICON_TO_START_APP(
        101001,
        "NORESOPONSE_CLICK_ICON_TO_START_APP",
        ObusEventType.NORESOPONSE_CLICK_ICON_TO_START_APP
    ),
    NORESOPONSE_SWIPE_UP_TO_LAUNCHER(
        101002,
        "NORESOPONSE_SWIPE_UP_TO_LAUNCHER",
        ObusEventType.NORESOPONSE_SWIPE_UP_TO_LAUNCHER
    ),
    NORESOPONSE_SLIDE_ON_WORKSPACE(
        ID_SLIDE_ON_WORKSPACE_NO_RESPON,
        "NORESOPONSE_SLIDE_ON_WORKSPACE",
        ObusEventType.NORESOPONSE_SLIDE_ON_WORKSPACE
    ),
    UNFINISH_RECENT_ANIM(
        ID_RECENT_ANIM_UN_FINISH,
        "UNFINISH_RECENT_ANIM",
        ObusEventType.UNFINISH_RECENT_ANIM
    )
}

/**
 * Kept next to 101001 and 101002 so every entry stays in the same 1010xx range.
 */
private const val ID_RECENT_ANIM_UN_FINISH = 101004
private const val ID_SLIDE_ON_WORKSPACE_NO_RESPON = 101003
