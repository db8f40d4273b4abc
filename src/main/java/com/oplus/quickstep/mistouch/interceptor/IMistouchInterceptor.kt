/*
 * Defines how a detector for accidental touches answers the gesture input path: down and move
 * events ask whether to swallow the touch. The other hooks have do-nothing defaults, so an
 * implementation overrides only the state it tracks.
 */
package com.oplus.quickstep.mistouch.interceptor

import android.view.MotionEvent

import com.android.quickstep.GestureState

/**
 * Desc: 防误触检测接口
 */
interface IMistouchInterceptor {

    /**
     * 对down事件进行拦截
     * @param x, y: 手指按下的位置
     * @return 该事件是否被防误触拦截下来
     */
    fun interceptDownEvent(x: Float, y: Float): Boolean

    /**
     * 对move事件进行拦截
     * @return 该事件是否被防误触拦截下来
     */
    fun interceptMoveEvent(): Boolean

    fun isMisTouch(): Boolean {
        return false
    }

    /**
     * 销毁防误触检测器
     */
    fun destory() {}

    fun onGestureEnded(endTarget: GestureState.GestureEndTarget?) {         //手势结束，记录防误触点击次数
    }

    fun reset(removeResetTasks: Boolean = true) {
    }

    /**
     * 保存被拦截的 down 事件副本，供之后判断与释放
     */
    fun setMisTouchInjectDown(ev: MotionEvent) {}
    /**
     * By default no injected down copy is held or matched, so callers see an inactive detector
     * unless these are overridden.
     */
    fun isMisTouchInjectDown(ev: MotionEvent): Boolean {
        return false
    }
    fun isMisTouchInjectDownValid(): Boolean {
        return false
    }
    fun releaseMisTouchInjectDown() {}

    fun setMisTouchState(state: Boolean) {
    }

    fun forceShowToast() {         //显示toast
    }
}
