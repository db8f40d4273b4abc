/*
 * Animator listener that tracks whether its animation is running and forwards start, end and
 * cancel events to its own listeners. Attach it to an Animator. isAnimating turns true on start
 * and false on end or cancel, and it changes before listeners are called, so they read the new
 * value.
 */
package com.android.launcher3.taskbar

import android.animation.Animator
import com.android.launcher3.anim.NullableAnimatorListenerAdapter

class AnimatorWatcher : NullableAnimatorListenerAdapter() {

    private companion object {

        private const val TAG = "AnimatorWatcher"
    }

    private val mListeners = ArrayList<Listener>()

    private var mIsAnimating = false

    val isAnimating: Boolean
        get() = mIsAnimating

    fun addListener(listener: Listener) {
        // Duplicate adds are ignored, so each listener is called once per event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener)
        }
    }

    fun removeListener(listener: Listener) {
        mListeners.remove(listener)
    }

    fun removeAllListeners() {
        mListeners.clear()
    }

    private fun dispatchAnimatorStart(){
        if(mListeners.isNotEmpty()) {
            // Dispatch iterates over a copy, so listeners may add or remove listeners during the
            // callback.
            val list = ArrayList(mListeners)
            list.forEach { it.onAnimationStart() }
        }
    }

    private fun dispatchAnimatorEnd(){
        if(mListeners.isNotEmpty()) {
            val list = ArrayList(mListeners)
            list.forEach { it.onAnimationEnd() }
        }
    }

    private fun dispatchAnimationCancel(){
        if(mListeners.isNotEmpty()) {
            val list = ArrayList(mListeners)
            list.forEach { it.onAnimationCancel() }
        }
    }

    override fun onAnimationStart(animation: Animator?) {
        super.onAnimationStart(animation)
        mIsAnimating = true
        dispatchAnimatorStart()
    }

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        mIsAnimating = false
        dispatchAnimatorEnd()
    }

    override fun onAnimationCancel(animation: Animator?) {
        super.onAnimationCancel(animation)
        mIsAnimating = false
        dispatchAnimationCancel()
    }


    /**
     * All callbacks default to empty, so implementers override only the ones they need.
     */
    interface Listener {
        fun onAnimationStart(){

        }

        fun onAnimationCancel(){

        }

        fun onAnimationEnd(){

        }
    }
}
