package com.android.launcher.monitor.utils

import android.annotation.SuppressLint

import kotlin.jvm.JvmStatic

/**
 * Thread relevant utils.
 *
 */
object ThreadLogUtils {

    /**
     * Get specify thread's info that relevant with monitor.
     * @param thread thread needs query info.
     * @return thread's info
     */
    @JvmStatic
    @SuppressLint("OLauncherRuleMissingMemberComment")
    fun getThreadInfo(thread: Thread?): String {
        // A null thread yields an empty string rather than an exception.
        return if (thread == null) "" else {
            val id = thread.id
            val state = thread.state
            val isAlive = thread.isAlive
            val isInterrupted = thread.isInterrupted
            "$thread-[id=$id,state=$state,alive=$isAlive,interrupted=$isInterrupted]"
        }
    }
}
