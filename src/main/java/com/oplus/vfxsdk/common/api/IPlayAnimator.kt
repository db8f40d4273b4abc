/*
 * Declares playback control for named animations, each addressed by a string key from animKeys, to
 * be played, paused, seeked, restarted or stopped, with per-key end and progress callbacks and a
 * play mode.
 */
package com.oplus.vfxsdk.common.api

import com.oplus.vfxsdk.common.AnimEndListener
import com.oplus.vfxsdk.common.Animator

interface IPlayAnimator {
    val animKeys: List<String>

    fun playAnim(key: String)

    /**
     * Seek time here is a Double, while playAnimTo takes a Float.
     */
    fun seekAnimTo(key: String, time: Double)

    fun playAnimTo(key: String, time: Float)

    fun seekAnimNext(key: String)

    fun seekAnimToEnd(key: String)

    fun restartAnim(key: String)

    fun stopAnim(key: String)

    fun stopAllAnim()

    fun isAnimPlay(key: String): Boolean

    fun isAnimPause(key: String): Boolean

    fun pauseAnim(key: String)

     fun addAnimEndListener(key:String,animEndListener: AnimEndListener)

    fun removeAnimEndListener(key:String,animEndListener: AnimEndListener)

    fun setAnimEndListener(key:String,cb:()->Unit)

    fun setAnimUpdateListener(key: String, cb: (Float)->Unit)

    fun setAnimMode(key: String,mode: Animator.AnimMode)
}
