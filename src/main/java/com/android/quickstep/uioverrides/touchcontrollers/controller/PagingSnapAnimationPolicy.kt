/*
 * Holds the rule that decides the page scroll positions left after a card is dismissed from the
 * recents layout.
 */
package com.android.quickstep.uioverrides.touchcontrollers.controller

/**
 * How the pages of the fixed-width recents layout settle when a card is dismissed.
 */
object PagingSnapAnimationPolicy {

    /** Where the remaining pages are placed. */
    object PagePlacementPolicy {

        /**
         * One page fewer: the scroll positions of the remaining pages keep their places from the
         * first page on, so the last position is dropped.
         */
        @JvmStatic
        fun adjustPages(pageScrolls: MutableList<Int>) {
            // An empty list is left as is, since removeAt on lastIndex (-1) would throw; with
            // scrolls [0, 500, 1000] the result is [0, 500].
            if (pageScrolls.isNotEmpty()) {
                pageScrolls.removeAt(pageScrolls.lastIndex)
            }
        }
    }
}
