/*
 * Holds the parallel animation config: a version, an enabled flag that defaults to true, and
 * nullable whitelist, new-task and blacklist arrays.
 */
package com.android.common.rus

class ParallelAnimApps {
        var version: Int = 0
        var enabled: Boolean = true
        var whitelist: Array<ParallelAnimApp>? = null
        var newtasklist: Array<String>? = null
        var blacklist: Array<ParallelAnimApp>? = null

        /**
         * Prints only list sizes, which show as null when a list is absent.
         */
        override fun toString(): String {
            return "ParallelAnimApps(version=${version}, enabled=${enabled}, " +
                    "whitelistSize=${whitelist?.size} , newtasklistSize=${newtasklist?.size}, " +
                    "blacklistSize=${blacklist?.size})"
        }
    }
