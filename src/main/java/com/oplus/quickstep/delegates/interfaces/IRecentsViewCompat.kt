package com.oplus.quickstep.delegates.interfaces

/**
 * What gesture code asks of a recents view without knowing its concrete layout. The recents view
 * base class already has this method (from PagedView), so it only needs to declare the interface.
 */
interface IRecentsViewCompat {
    /** Runs [callback] once page scroll positions are known; at once if they already are. */
    fun runOnPageScrollsInitialized(callback: Runnable)
}
