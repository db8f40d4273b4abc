/*
 * Decides where the fallback recents activity goes once an app container shown over it closes. One
 * lazily built instance serves every caller through getInstance.
 */
package com.android.quickstep

import com.android.quickstep.fallback.RecentsState

/**
 * Animates the recents panel of the fallback recents activity when a client container (an app
 * shown over recents) is closed.
 */
class OplusRecentsPanelAnimationController private constructor() {

    /**
     * The client container over recents was closed: recents goes home when the home key closed
     * it, and back to its overview state otherwise.
     */
    fun closeClientContainer(activity: RecentsActivity, exitFromHomeKey: Boolean) {
        if (exitFromHomeKey) {
            activity.startHome()
        } else {
            activity.stateManager.goToState(RecentsState.DEFAULT, true)
        }
    }

    companion object {
        /**
         * lazy builds the instance on first use, and by default that first build is synchronized
         * across threads.
         */
        private val sInstance by lazy { OplusRecentsPanelAnimationController() }

        @JvmStatic
        fun getInstance(): OplusRecentsPanelAnimationController = sInstance
    }
}
