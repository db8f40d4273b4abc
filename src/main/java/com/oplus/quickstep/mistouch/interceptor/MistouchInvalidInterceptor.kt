/*
 * A shared detector that never intercepts down or move events and keeps every default from the
 * interface.
 */
package com.oplus.quickstep.mistouch.interceptor

class MistouchInvalidInterceptor : IMistouchInterceptor {

    companion object {
        val INSTANCE = MistouchInvalidInterceptor()
    }

    override fun interceptDownEvent(x: Float, y: Float): Boolean {
        return false
    }

    override fun interceptMoveEvent(): Boolean {
        return false
    }

}
