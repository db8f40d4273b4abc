/*
 * Maps each tracked no-response event to the app id, log tag and string event id that OplusTracker
 * passes to OplusFrameworkStatsLog.write. Every constant uses the same string for eventID and
 * desc.
 */
package com.oplus.quickstep.utils.noresoponsemonitor

/**
 * 无响应事件类型
 */
enum class ObusEventType(
    val appId: Int,
    val logTag: String,
    val eventID: String,
    val desc: String
) {

    //点击图标启动应用
    NORESOPONSE_CLICK_ICON_TO_START_APP(
        APPID,
        LOGTAG,
        "noresoponse_click_icon_to_start_app",
        "noresoponse_click_icon_to_start_app"
    ),

    //桌面滑动切换屏幕
    NORESOPONSE_SLIDE_ON_WORKSPACE(
        APPID,
        LOGTAG,
        "noresoponse_slide_workspace",
        "noresoponse_slide_workspace"
    ),

    //上滑到桌面
    NORESOPONSE_SWIPE_UP_TO_LAUNCHER(
        APPID,
        LOGTAG,
        "noresoponse_swipe_up_to_launcher",
        "noresoponse_swipe_up_to_launcher"
    ),

    UNFINISH_RECENT_ANIM(
        APPID,
        LOGTAG,
        "unfinish_recent_anim",
        "unfinish_recent_anim"
    )

}


/**
 * Shared by all four constants, so every event is reported under the same app id and log tag.
 */
private const val APPID = 20110
private const val LOGTAG = "201101"
