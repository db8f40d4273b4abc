/*
 * Runs a callback after a given number of Choreographer frames by reposting one frame callback
 * until its countdown reaches zero.
 */
package com.oplus.quickstep.utils

import android.view.Choreographer
import com.android.common.config.ConfigLogger

object ChoreographerUtil {

    private const val TAG = "ChoreographerUtil"

    @JvmStatic
    fun postFrameCallbackDelay(callback: Runnable, count: Int) {
        var num = count
        val frameCallback = object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                ConfigLogger.logWithValue("postFrameCallbackDelay: num = ", num, "Common", TAG)
                // With count 3, num drops to 2 and then 1 on the first two frames, and the
                // callback runs on the third; a count of 1 or less runs it on the first frame.
                num--
                if (num <= 0) {
                    callback.run()
                    return
                }
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }
}
