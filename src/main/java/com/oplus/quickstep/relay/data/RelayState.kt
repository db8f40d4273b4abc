/*
 * Enumerates the events that drive the relay view and its tips as singleton states. Each state
 * passes, in declaration order, a log description, four view flags (attach, detach, show, hide),
 * whether to act immediately, and three tips flags. saveTipsDismiss is false in every state shown.
 */
package com.oplus.quickstep.relay.data

sealed class RelayState(
    val desc: String,
    val attachView: Boolean,
    val detachView: Boolean,
    val showView: Boolean,
    val hideView: Boolean,
    val immediately: Boolean = false,
    val showTips: Boolean,
    val dismissTips: Boolean,
    val saveTipsDismiss: Boolean
) {

    /**
     * The only states that show tips are this and EnterRecent, and only this one attaches.
     */
    object RelayDataStart : RelayState(
        "relay data start",
        true, false, true, false,
        false,
        true, false, false
    )

    object RelayDataEnd : RelayState(
        "relay data end",
        false, true, false, true,
        false,
        false, true, false
    )

    object LayoutChangeStart : RelayState(
        "LayoutChangeStart",
        false, false, false, true,
        true,
        false, true, false
    )

    /**
     * Attaches the view but keeps it hidden, acting immediately like LayoutChangeStart.
     */
    object LayoutChangeEnd : RelayState(
        "LayoutChangeEnd",
        true, false, false, true,
        true,
        false, true, false
    )

    object EnterRecent : RelayState(
        "enter recent",
        false, false, true, false,
        false,
        true, false, false
    )

    /**
     * Shares the desc and every flag with ClickClearAll.
     */
    object FoldExpand : RelayState(
        "clear all",
        false, true, false, true,
        false,
        false, true, false
    )

    object ExitRecent : RelayState(
        "exit recent",
        false, false, false, true,
        false,
        false, true, false
    )

    object ClickClearAll : RelayState(
        "clear all",
        false, true, false, true,
        false,
        false, true, false
    )

    /**
     * Matches ExitRecent except that immediately is true.
     */
    object ExitRecentImmediately : RelayState(
        "exit recent immediately",
        false, false, false, true,
        true,
        false, true, false
    )
}
