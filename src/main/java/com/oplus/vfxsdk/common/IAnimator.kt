/*
 * Every member forwards its arguments unchanged to the same-named call on one nullable
 * AbsAnimator, so implementers supply only animator. While animator is null, each action does
 * nothing and each query returns null.
 */
package com.oplus.vfxsdk.common

interface IAnimator {
    /**
     * The getter is read on every call, so whatever it returns at that moment receives the
     * forwarded call.
     */
    val animator: AbsAnimator?

    /** 所有添加的状态机组件Map(key -> animator) */
    val animators: HashMap<String, Animator>?
        get() = animator?.animators

    /** 所有状态机key(key -> 需要触发的状态机key) */
    val allTrigers: HashMap<String, Array<PassParams>>?
        get() = animator?.allTrigers

    /** 获取状态机key对应的触发参数
     * @param  stateKey 定义的状态机key
     */
    fun getTriger(stateKey: String): Array<PassParams>? = animator?.getTriger(stateKey)

    /** 重置动画播放
     * @param key 状态机key
     */
    fun restartAnim(key: String) {
        animator?.restartAnim(key)
    }

    /** 暂停某个动画
     * @param key 状态机key
     */
    fun pauseAnim(key: String) {
        animator?.pauseAnim(key)
    }

    /** 设置动画跳转到某一帧播放 */
    fun seekAnimTo(key: String, time: Float) {
        animator?.seekAnimTo(key, time)
    }

    /** 设置动画立马跳转到末尾 */
    fun seekAnimToEnd(key: String){
        animator?.seekAnimToEnd(key)
    }


    /**
     * Takes no time argument; the animator decides which position counts as next.
     */
    fun seekAnimNext(key: String) {
        animator?.seekAnimNext(key)
    }

    /** 动画播放到某一帧 */
    fun playAnimTo(key: String, time: Float) {
        animator?.playAnimTo(key, time)
    }

    /** 调整动画的播放模式 */
    fun setAnimMode(key: String, mode: Animator.AnimMode) {
        animator?.setAnimMode(key, mode)
    }

    /** 播放某个动画
     * @param key 状态机key
     */
    fun playAnim(key: String) {
        animator?.playAnim(key)
    }

    /** 播放结束回调 */
    fun setAnimEndListener(key: String, cb: () -> Unit) {
        animator?.setAnimEndListener(key, cb)
    }

    /** 动画播放回调 */
    fun setAnimUpdateListener(key: String, cb: (Float) -> Unit) {
        animator?.setAnimUpdateListener(key, cb)
    }

    /** 设置动画触发时回调 */
    fun setAnimatorStartCb(cb: () -> Unit) {
        // Unlike the per-key listeners above, this callback and the end callback take no key and
        // apply to the animator as a whole.
        animator?.setAnimatorStartCb(cb)
    }

    /** 设置动画播放结束时回调 */
    fun setAnimatorEndCb(cb: () -> Unit) {
        animator?.setAnimatorEndCb(cb)
    }

    /**
     * 触发某个状态机播放动画
     * @param stateKey 状态机key
     * @param isSeekMode 是否为跳转模式
     * @param endCb 动画结束后的回调
     */
    @Throws(CloneNotSupportedException::class)
    fun onTriger(stateKey: String, isSeekMode: Boolean = false, endCb: (() -> Unit)? = null) {
        // If animator is null, nothing runs and endCb is never called.
        animator?.onTriger(stateKey, isSeekMode, endCb)
    }

    /** 停止动画 */
    fun stopAnim(key: String) {
        animator?.stopAnim(key)
    }
}
