/*
 * Default methods that forward every animation call to the AbsAnimator returned by getAnimator.
 * Each one uses a safe call, so when that returns null the getters yield null and the play, seek,
 * pause and listener calls do nothing. Implementers only need to supply getAnimator.
 */
package com.oplus.vfxsdk.common

interface BaseAnimator {

    /**
     * Each default method calls this afresh, so changing the returned animator redirects all later
     * calls.
     */
    fun getAnimator(): AbsAnimator?

    fun getAllTrigers(): HashMap<String, Array<PassParams>?>? {
        return getAnimator()?.getAllTrigers()
    }

    fun getAnimators(): HashMap<String, Animator>? {
        return getAnimator()?.getAnimators()
    }

    fun getTriger(stateKey: String): Array<PassParams>? {
        return getAnimator()?.getTriger(stateKey)
    }

    /**
     * By default this triggers in non-seek mode with no end callback.
     */
    fun onTriger(stateKey: String, isSeekMode: Boolean = false, endCb: (()->Unit)? = null) {
        getAnimator()?.onTriger(stateKey, isSeekMode, endCb)
    }

    fun pauseAnim(key: String) {
        getAnimator()?.pauseAnim(key)
    }

    fun playAnim(key: String) {
        getAnimator()?.playAnim(key)
    }

    fun playAnimTo(key: String, time: Float) {
        getAnimator()?.playAnimTo(key, time)
    }

    fun restartAnim(key: String) {
        getAnimator()?.restartAnim(key)
    }

    fun seekAnimNext(key: String) {
        getAnimator()?.seekAnimNext(key)
    }

    fun seekAnimTo(key: String, time:Float) {
        getAnimator()?.seekAnimTo(key, time)
    }

    fun setAnimEndListener(key: String, cb: () -> Unit) {
        getAnimator()?.setAnimEndListener(key, cb)
    }

    fun setAnimMode(key: String, mode: Animator.AnimMode) {
        getAnimator()?.setAnimMode(key, mode)
    }

    fun setAnimUpdateListener(key: String, cb: (Float) -> Unit) {
        getAnimator()?.setAnimUpdateListener(key, cb)
    }
}
